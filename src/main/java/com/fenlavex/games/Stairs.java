/*
 * A sheep climbs a stair of randomly offset steps: each tap on the up button hops it to the next
 * step, and each tap on the turn button first flips its facing. Landing works only when the facing
 * matches the side the next step lies on; otherwise the sheep falls and the round ends. load
 * starts asset loading, and update polls the assets until they are ready before any gameplay runs.
 * Step construction reads and advances the shared lastX, lastStepRight and stepIndex, so steps
 * must be built in index order. At game over a transition runs, and its listener calls reset.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Stairs extends AppHandler {

    /**
     * MUSIC is appended to the track path, giving "music/music2.mp3"; every touch circle below is
     * in this 480x800 screen space.
     */
    static final int WIDTH = 480, HEIGHT = 800, MUSIC = 2;
    static final String folder = "stairs";
    OrthographicCamera cam;

    AssetManager manager;
    Transition transition;

    boolean gameOver;

    float delta, instrAlpha, acc, lastX, bkY;

    /**
     * sheepFlip false means facing right: a landing succeeds when the step's right equals
     * !sheepFlip.
     */
    boolean instructions, justTouched, isTouched, falling, lastStepRight, sheepFlip, prevFlip;
    float x, y, sheepT;
    /**
     * sheepStep is the index of the step the next hop lands on; stepIndex is the index the next
     * constructed Step receives.
     */
    int stepIndex, sheepStep;

    // DEBUG
    ShapeRenderer debug;

    TextureRegion[] stepR = new TextureRegion[2];
    TextureRegion[] sheepR = new TextureRegion[2];
    TextureRegion backgroundR, instructionsR, cloudR, btnUpR, btnTurnR;

    Sound jumpS, dieS;

    Circle upBounds = new Circle(120, 60, 50);
    Circle turnBounds = new Circle(360, 60, 50);
    Circle playCirc = new Circle(480 - 168, 800 - 555, 60);
    Circle closeCirc = new Circle(168, 800 - 555, 60);
    Circle exitCirc = new Circle(480 - 37, 800 - 140, 34);

    Vector2 sheepPos = new Vector2();
    Vector2 camLerp = new Vector2(), camTarget = new Vector2();
    Vector2 prevPos = new Vector2();

    Array<Step> steps = new Array<Step>();
    Array<Cloud> clouds = new Array<Cloud>();

    /**
     * The code passed by the transition is ignored; any completed transition restarts the round.
     */
    TransitionListener listener = new TransitionListener() {
        @Override public void transitionDone(int code) {
            reset();
        }
    };

    public Stairs(Game g) {
        super(g);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1f;
        instructions = true;
        // Runs while jumpS is still null, so the initial placement plays no sound.
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("arcade/" + folder + "/die.mp3", Sound.class);
        manager.load("arcade/" + folder + "/jump.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // AssetManager.update returns true only once every queued asset is loaded; until then each
        // frame records progress and returns early from update.
        if (manager.update()) {
            a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            cloudR = atlas.findRegion("cloud");
            btnUpR = atlas.findRegion("btnUp");
            btnTurnR = atlas.findRegion("btnTurn");
            Tools.loadArray(atlas, sheepR, "sheep");
            Tools.loadArray(atlas, stepR, "step");

            dieS = manager.get("arcade/" + folder + "/die.mp3", Sound.class);
            jumpS = manager.get("arcade/" + folder + "/jump.mp3", Sound.class);

            loadingAssets = false;
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        if (loadingAssets){
            updateAssets();
            return;
        }

        // While gameOver is set, only the transition advances; its listener's reset clears the
        // flag.
        if (gameOver){
            transition.update(delta);
            return;
        }

        sheepT += delta;

        if (justTouched && !falling && !instructions && !gameOver) {
            if (upBounds.contains(x, y))
                moveToNextStep(false);
            else if (turnBounds.contains(x, y))
                moveToNextStep(true);
        }

        // The camera target stays 150 px above the sheep; once falling, only x follows, so the
        // sheep drops out of view.
        if (!falling) {
            camTarget.set(sheepPos.x, sheepPos.y + 150);
        }
        else {
            camTarget.x = sheepPos.x;
            // Speed grows linearly: after t seconds acc is 20t and the drop rate is 1200t px/s, so
            // the fall covers 600t² px. The 500 px limit below the camera (plus the 150 offset) is
            // passed after roughly one second.
            acc += delta * 20f;
            sheepPos.y -= delta * 60 * (acc);
            if (sheepPos.y < cam.position.y - 500){
                g.playSound(dieS, 1f);
                gameOver();
            }
        }
        // A fixed 0.6 blend per frame, so camera smoothing depends on frame rate.
        camLerp.lerp(camTarget, 0.6f);

        transition.update(delta);

        if (justTouched){
            if (exitCirc.contains(x, y) && !instructions)
                leave();
        }

        updateInstructions();
    }

    @Override
    public void draw() {
        // The camera is moved here from camLerp, so draw uses the value update produced.
        cam.position.set(camLerp.x, camLerp.y, 0);
        cam.update();

        Gdx.gl.glClearColor(99/255f, 214/255f, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        b.begin();
        // The batch still holds the screen projection set at the end of the previous draw, so the
        // background and clouds ignore the camera; bkY and the cloud shifts in moveToNextStep
        // simulate the climb instead.
        b.draw(backgroundR, 0, bkY);
        for (Cloud c : clouds) c.render();
        b.end();

        b.setProjectionMatrix(cam.combined);
        b.begin();
        for (Step s : steps) s.draw();
        // A ghost at the previous position fades over 0.2 s after each real hop: alpha 0.5 at t=0,
        // 0.25 at t=0.1, 0 at t=0.2. Frame 1 shows for the first 0.1 s, then frame 0.
        if (sheepStep > 1 && sheepT < 0.2f){
            b.setColor(1, 1, 1, MathUtils.clamp((1 - sheepT * 5) * 0.5f, 0, 1));
            m.drawTexture(sheepR[sheepT > 0.1f ? 0 : 1], prevPos.x - 2, prevPos.y - 15, prevFlip, false, 0.8f, 0);
            b.setColor(Color.WHITE);
        }
        int index = sheepT > 0.1f ? 0 : 1;
        m.drawTexture(sheepR[index], sheepPos.x - 2, sheepPos.y - 15, sheepFlip, false, 0.8f, 0);
        for (Step s : steps) s.drawCoin();
        b.end();

        // Restores screen space for the UI; the next frame's background relies on this.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        drawDefaultUI();
        drawInstructions();
        b.end();
        // Called outside begin/end because it begins the batch itself.
        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void updateInstructions(){
        if (instructions){
            // Fades at 2 per second, so a full fade in or out takes 0.5 s.
            if (instrAlpha < 1){
                instrAlpha += delta * 2f;
                if (instrAlpha > 1f)
                    instrAlpha = 1f;
            }
        }
        if (!instructions) {
            if (instrAlpha > 0f){
                instrAlpha -= delta * 2f;
                if (instrAlpha < 0f)
                    instrAlpha = 0f;
            }
        }

        // Buttons react only when the panel is nearly opaque, so taps during a fade do nothing.
        if (justTouched && instrAlpha >= 0.95f){
            if (playCirc.contains(x, y))
                instructions = false;
            else if (closeCirc.contains(x, y))
                leave();
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    /**
     * stepIndex and lastX must be reset before building steps because the Step constructor reads
     * and advances them. lastStepRight and sheepFlip carry over between rounds.
     */
    void reset(){
        gameOver = false;
        steps.clear();
        acc = 0;
        bkY = 0;
        falling = false;
        sheepStep = 0;
        stepIndex = 0;
        lastX = WIDTH / 2;

        for (int i = 0; i < 30; i++) {
            steps.add(new Step(stepIndex));
        }
        // With sheepStep 0 this places the sheep on step 0 and advances sheepStep to 1.
        moveToNextStep(false);

        clouds.clear();
        for (int i = 0; i < 4; i++) {
            clouds.add(new Cloud());
        }
    }

    private void moveToNextStep(boolean turn) {
        Step activeStep = null;
        // Steps are stored in index order, but removal and re-adding can reorder them, so the step
        // is found by index rather than position.
        for (Step s : steps) {
            if (s.index == sheepStep) {
                activeStep = s;
                break;
            }
        }

        if (jumpS != null && sheepStep > 0)
            g.playSound(jumpS, 1f);

        prevFlip = sheepFlip;
        // A copy, because sheepPos is mutated in place below.
        prevPos = sheepPos.cpy();
        sheepT = 0;
        if (turn)
            sheepFlip = !sheepFlip;
        if (sheepStep == 0){
            // The first placement faces step 1, so the first up tap succeeds unless the player
            // turns.
            sheepFlip = !steps.get(1).right;
            sheepPos.set(activeStep.pos.x, activeStep.pos.y + 50);
        }
        else {
            if (activeStep.right == !sheepFlip) {
                sheepPos.set(activeStep.pos.x, activeStep.pos.y + 50);
                activeStep.collectCoin();
            }
            else {
                falling = true;
                // On a miss the sheep moves 80 px away from the step's side at the step's height:
                // if the step lies 80 px right of the previous one, the sheep ends 80 px left of
                // it, in mid-air.
                sheepPos.set(sheepPos.x + (activeStep.right ? -80 : 80), activeStep.pos.y + 50);
            }
        }
        sheepStep++;
        bkY -= 5f;

        // Clouds shift twice as far as the background per hop, a simple parallax.
        for (Cloud c : clouds) c.posY -= 10f;

        removeObsoleteSteps();
    }

    /**
     * Replaces steps more than 10 below the sheep with new ones at the top, keeping 30 in the
     * list. Example: at sheepStep 15, indexes below 5 go. Iterating backward keeps removeIndex
     * from skipping elements. Appended steps lie past i and are never revisited.
     */
    private void removeObsoleteSteps() {
        int index = sheepStep - 10;
        for (int i = steps.size - 1; i >= 0; i--)
            if (steps.get(i).index < index) {
                steps.removeIndex(i);
                steps.add(new Step(stepIndex));
            }
    }

    @Override
    public void dispose() {
        // clear unloads every asset the manager loaded before it is disposed.
        manager.clear();
        manager.dispose();
        debug.dispose();
    }

    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, HEIGHT - 340, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI(){
        // The exit button fades in as the instructions fade out.
        b.setColor(1,1,1,1 - instrAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0f);
        b.setColor(1,1,1,1);

        g.drawCoins(-2, 500 - 335);
        m.drawTexture(btnUpR, upBounds.x, upBounds.y);
        m.drawTexture(btnTurnR, turnBounds.x, turnBounds.y);
    }

    void drawInstructions(){
        if (instrAlpha == 0) return;
        b.setColor(1,1,1,instrAlpha);
        // Centered on x 245 with its origin at the region's center, so the panel also grows with
        // instrAlpha.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
                a.w(instructionsR) / 2, a.h(instructionsR) / 2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1,1,1,1);
    }

    class Step {
        int index;
        int type;
        boolean flip, right;
        Vector2 pos = new Vector2();

        Coin c;
        boolean coinCollected;

        /**
         * Keeps the previous direction 70% of the time. Step 10 sits at y 550, offset 80 px from
         * the previous step's x. Coins go on steps 2, 4, 6 and so on, never step 0.
         */
        Step(int i){
            index = i;
            type = MathUtils.random(1);
            flip = MathUtils.randomBoolean();
            right = MathUtils.randomBoolean(0.7f) ? lastStepRight : !lastStepRight;

            pos.y = index * 45 + 100;
            pos.x = lastX + (right ? 80 : -80);
            lastX = pos.x;

            if (stepIndex % 2 == 0 && stepIndex > 0)
                c = new Coin(g, pos.x, pos.y + 20);

            stepIndex++;
            lastStepRight = right;
        }

        /**
         * Pays 2 coins once per step; later landings on the same step add nothing.
         */
        void collectCoin(){
            if (c != null && !coinCollected) {
                g.addCoins(2);
                g.playSound(a.coinS);
                coinCollected = true;
            }
        }

        void draw(){
            m.drawTexture(stepR[type], pos.x, pos.y, flip, false, 1f, 0f);
        }

        /**
         * Uncollected coins render in place; a collected coin keeps advancing through update and
         * draw.
         */
        void drawCoin(){
            if (c != null) {
                if (!coinCollected) {
                    c.render(0, delta);
                }
                else {
                    c.update(delta);
                    c.draw();
                }
            }
        }
    }

    class Cloud {
        float posX, posY, size, speed;

        Cloud(){
            // Clouds start anywhere across the width, between heights 400 and 900.
            posX = MathUtils.random(WIDTH);
            posY = MathUtils.random(400, 900);
            size = MathUtils.random(0.6f, 1f);
            speed = MathUtils.random(0.3f, 1f);
        }

        void render() {
            // Drifts left at 3 to 10 px/s. Past -140 it re-enters at the right edge with new
            // random height, size and speed.
            posX -= delta * 10 * speed;
            if (posX < -140) {
                posX = WIDTH + 140;
                posY = MathUtils.random(400, 900);
                size = MathUtils.random(0.6f, 1f);
                speed = MathUtils.random(0.3f, 1f);
            }
            // Hops push clouds down 10 px each, so one below -51 wraps to the top at 851.
            if (posY < -51)
                posY = 851;
            draw();
        }

        void draw(){
            b.setColor(1,1,1, 0.7f);
            m.drawTexture(cloudR, posX, posY, size, 0);
            b.setColor(Color.WHITE);
        }
    }
}
