/*
 * A portrait mini-game where the pet, holding an umbrella near the top of the screen, must avoid
 * pairs of pipes that rise from below and swing open and shut. Each frame, update reads touch
 * input, finishes asset loading, and handles exit and the instructions panel. It then moves the
 * pipes, pays coins for passed pairs, spawns the next pair and tests for hits. Draw places the
 * umbrella and pet and sets their hit rectangles, so update always tests against rectangles from
 * the previous draw. A hit starts a transition whose listener calls reset once the transition
 * finishes.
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Umbrella extends AppHandler {

    static final String folder = "umbrella";

    static final int MUSIC = 20;

    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;

    CoinManager coinManager;

    Transition transition;

    /**
     * The rain arrays below are sized from this value when the object is built, so changing it
     * later does not resize them.
     */
    int MAX_RAIN = 30;

    float x, y;

    boolean isTouched;
    boolean justTouched;
    boolean gameOver;
    boolean instructions;
    boolean dropping;
    float delta;
    float instrAlpha;
    float swayDeg;
    float fallSpeed;
    int score;

    Sound sound;

    private float[] rainX = new float[MAX_RAIN];
    private float[] rainY = new float[MAX_RAIN];

    private int[] rainType = new int[MAX_RAIN];

    /**
     * Parallel cloud arrays, where index i describes one cloud; all three start at x -200 so they
     * drift in from the left.
     */
    private float[] cloudsY = {600, 400, 500};
    private float[] cloudsX = {-200, -200, -200};
    private float[] cloudsSpeed = {3, 5, 10};
    private float[] cloudsSize = {0.5f, 0.8f, 1};

    TextureRegion[] dropR = new TextureRegion[2];

    TextureRegion backgroundR, instructionsR, cloudR, umbrellaR, umbrellaOpenR, pipeR;

    Random gen = new Random();

    /**
     * Hit areas on the instructions panel, checked by updateInstructions only once the panel is
     * almost fully faded in.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168,245,60);

    Circle exitCirc = new Circle(443, 660, 34);

    Rectangle umbrellaRect = new Rectangle();
    Rectangle umbrellaTopRect =  new Rectangle();
    Rectangle bounds = new Rectangle();

    Array<Pipe> pipes = new Array<>();


    public Umbrella(Game g) {
        super(g);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();
        manager = new AssetManager();

        coinManager = new CoinManager(g);

        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);

        transition.setListener(listener);

        // Drops are scattered over WIDTH+100 horizontally because they drift left as they fall.
        for(int i = 0; i < MAX_RAIN; i++){
            rainY[i] = gen.nextFloat() * HEIGHT;
            rainX[i] = gen.nextFloat() * (WIDTH + 100);
            rainType[i] = gen.nextInt(2);
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // Pins the exit button to y 765 every frame.
        exitCirc.y = HEIGHT - 35;

        // Load assets if not already
        if(loadingAssets){
            updateAssets();
            return;
        }

        transition.update(delta);

        if(justTouched) {
            // While instructions are shown, the exit button is ignored and the panel's own circles
            // handle taps.
            if(exitCirc.contains(x, y) && !instructions) {
                leave();
            }
        }

        updateInstructions();

        // Pipes freeze here, but the transition has already been updated above, so a game-over
        // transition can still finish and trigger reset.
        if(instructions || gameOver) return;

        dropping = isTouched;
        coinManager.update(delta);

        // Holding a touch closes the umbrella and makes pipes rise at 600 units per second instead
        // of 80.
        if(dropping) fallSpeed = 600;
        else fallSpeed = 80;

        if(!dropping) swayDeg += 150 * delta;

        // Iterates backwards so that removeIndex does not skip the next pipe.
        for(int i = pipes.size - 1; i >= 0; i--){
            Pipe p = pipes.get(i);

            p.update(fallSpeed);
            // Only the right half of a pair is valuable, so each pair pays 10 coins once.
            if(p.posY > 627 && p.valuable) {
                g.addCoins(10);
                g.playSound(a.coinS);
                coinManager.addCoins(10, 240, p.posY + p.pipeBound.height / 2);
                p.valuable = false;
            }

            // Spawn the next pair once this pair is far enough up
            if(p.posY > 400 && p.canSpawnPipe) {
                spawnPipe();
                p.canSpawnPipe = false;
            }

            // The gameOver guard keeps one collision from triggering gameOver() more than once.
            if(!gameOver && (Intersector.overlaps(bounds, p.pipeBound) || Intersector.overlaps(umbrellaRect, p.pipeBound) || Intersector.overlaps(umbrellaTopRect, p.pipeBound)))
                gameOver();

            // Remove when they're off screen
            if(p.posY > HEIGHT + 5)
                pipes.removeIndex(i);
        }

    }

    /**
     * One half of a pipe pair; both halves share pipeDeg and openSpeed, so they open and close as
     * mirror images.
     */
    private class Pipe{
        float posX, posY;
        float pipeDeg, openSpeed, xOffset;
        boolean rightSide, valuable, canSpawnPipe;
        Rectangle pipeBound;

        Pipe(float posX, boolean rightSide, float pipeDeg, float openSpeed){
            pipeBound = new Rectangle();

            this.openSpeed = openSpeed;
            this.pipeDeg = pipeDeg;

            this.posX = posX;
            // Starts 100 units below the visible area.
            this.posY = -100;
            if(rightSide) {
                valuable = true;
                canSpawnPipe = true;
            }
            this.rightSide = rightSide;

        }

        void update(float speed){
            posY += speed * delta;
            pipeDeg += openSpeed * delta;
            // xOffset swings between -102 and 102. At pipeDeg 0, the left right edge is 140+102 =
            // 242 and the right left edge is 340-102 = 238, so the halves overlap and the gap is
            // closed. At 180 they sit at 38 and 442, leaving a 404-wide gap.
            xOffset = MathUtils.cosDeg(pipeDeg) * 102;

            if(!rightSide)
                pipeBound.set(posX + xOffset - a.w(pipeR), posY, a.w(pipeR), a.h(pipeR));
            else
                pipeBound.set(posX - xOffset, posY, a.w(pipeR), a.h(pipeR));
        }

        void draw(){
            if(!rightSide)
                b.draw(pipeR, posX + xOffset, posY, -a.w(pipeR), a.h(pipeR));
            else
                b.draw(pipeR, posX - xOffset, posY);
        }
    }

    /**
     * Picks a swing speed of 140 to 260 degrees per second and a random phase, then places the
     * halves at x 140 and 340.
     */
    void spawnPipe(){
        float openSpeed = 140 + gen.nextFloat()*120;
        float pipeDeg = gen.nextFloat()*360;
        pipes.add(new Pipe(WIDTH/2 - 100, false, pipeDeg, openSpeed));
        pipes.add(new Pipe(WIDTH/2 + 100, true, pipeDeg, openSpeed));
    }

    /**
     * Clouds drift right and upward at half their horizontal speed. When one leaves the right or
     * top edge, it gets a new height below 700, a new scale of 0.3 to 0.7 and a new speed of 2 to
     * 10, and is placed just off the left edge by its scaled width.
     */
    public void drawClouds(){
        for(int i = 0; i < 3; i++){
            cloudsX[i] += cloudsSpeed[i] * delta;
            cloudsY[i] += cloudsSpeed[i]*delta/2;

            if(cloudsX[i] > WIDTH + 5 || cloudsY[i] > HEIGHT + 5){
                cloudsY[i] = gen.nextFloat() * (HEIGHT - 100);
                cloudsSize[i] = 0.3f + gen.nextFloat()*0.4f;
                cloudsSpeed[i] = 2 + gen.nextFloat()*8;
                cloudsX[i] = -a.w(cloudR) * cloudsSize[i];
            }

            b.draw(cloudR, cloudsX[i], cloudsY[i], a.w(cloudR)*cloudsSize[i], a.h(cloudR)*cloudsSize[i]);
        }
    }

    /**
     * Drops fall 650 and drift left 280 per second, drawn tilted -20 degrees. Recycled drops
     * reappear above the top at x up to WIDTH+270, so the leftward drift still covers the right
     * side.
     */
    void drawRain(){
        for(int i = 0; i < MAX_RAIN; i++) {
            rainY[i] -= 650 * delta;
            rainX[i] -= 280 * delta;

            if (rainY[i] < -a.h(dropR[rainType[i]])) {
                rainY[i] = HEIGHT + a.h(dropR[rainType[i]]);
                rainX[i] = gen.nextFloat() * (WIDTH + 270);
            }

            TextureRegion t = dropR[rainType[i]];
            b.draw(t, rainX[i], rainY[i], a.w(t)/2, a.h(t)/2,  a.w(t), a.h(t), 1, 1, -20);
        }
    }

    @Override
    public void draw() {

        b.setProjectionMatrix(cam.combined);
        b.begin();
        // The background is the first full-frame draw, so blending is skipped for it and restored
        // straight after.
        b.disableBlending();
        b.draw(backgroundR, 0,0);
        b.enableBlending();

        drawClouds();

        // Sway offset in the range -30 to 30, shared by the umbrella, the pet and their hit boxes.
        float pX = MathUtils.cosDeg(swayDeg)*30;

        // The open umbrella uses two hit boxes. When closed, the main box narrows to 35 wide and
        // the top box shrinks to 1 by 1 at the umbrella's lower left.
        if(!dropping) {
            b.draw(umbrellaOpenR, WIDTH/2 + pX - a.w(umbrellaOpenR)/2, 650);
            umbrellaTopRect.set(WIDTH/2 -34+pX, 708, 68, 21);
            umbrellaRect.set(WIDTH/2 -52+pX, 685, 104, 25);
        }else{
            b.draw(umbrellaR, WIDTH/2 + pX - a.w(umbrellaR)/2, 650);
            umbrellaRect.set(WIDTH / 2 - 17.5f + pX, 680, 35, a.h(umbrellaR) * 0.6f);
            umbrellaTopRect.set(WIDTH / 2 - a.w(umbrellaR) / 2 + pX, 650, 1, 1);
        }

        g.pet.setSize(0.35f);
        g.pet.draw(WIDTH/2 + pX, 600, delta);
        g.pet.moveEyesRandomly(delta);

        bounds.set(WIDTH/2 -22.5f + pX, 600, 45, 85);

        for(Pipe p : pipes)
            p.draw();

        coinManager.draw();
        drawRain();

        drawDefaultUI();
        drawInstructions();

        // The batch must end here because drawGameOver draws the transition and then begins its
        // own batch.
        b.end();

        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.rect(umbrellaRect.x, umbrellaRect.y, umbrellaRect.width, umbrellaRect.height);
        debug.rect(umbrellaTopRect.x, umbrellaTopRect.y, umbrellaTopRect.width, umbrellaTopRect.height);

        setDebugColor(Color.MAGENTA);
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);

        setDebugColor(Color.BLUE);
        for(Pipe p : pipes)
            debug.rect(p.pipeBound.x, p.pipeBound.y, p.pipeBound.width, p.pipeBound.height);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color c){
        debug.setColor(c.r, c.g, c.b, 0.6f);
    }

    /**
     * Fades instrAlpha at 2 per second toward 1 or 0, clamped, so a full fade takes 0.5 s.
     */
    void updateInstructions(){
        if(instructions)
            if(instrAlpha < 1)
                if((instrAlpha += 2*delta) > 1)
                    instrAlpha = 1;
        if(!instructions)
            if(instrAlpha > 0)
                if((instrAlpha -= 2*delta) < 0)
                    instrAlpha = 0;

        if(justTouched) {
            // Taps during the fade are ignored, so a tap cannot hit buttons that are still
            // invisible.
            if (instrAlpha < 0.95f) return;
            if (playCirc.contains(x, y))
                instructions = false;
            else if(closeCirc.contains(x, y))
                leave();
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    /**
     * Clears the round and seeds a single pipe pair; later pairs come from the spawn check in
     * update.
     */
    void reset(){
        gameOver = false;
        score = 0;
        pipes.clear();

        spawnPipe();

        coinManager.clear();
    }

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int state) {
            reset();
        }
    };

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        com.showBanners(false);

        // The panel starts fully visible, so its buttons respond at once.
        instrAlpha = 1;
        instructions = true;

        reset();

        loadAssets();
    }

    /**
     * Queues loads on the AssetManager; updateAssets polls them each frame while loadingAssets is
     * true.
     */
    private void loadAssets(){
        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
    }

    private void updateAssets(){
        loadingProgress = manager.getProgress();

        // update() returns true only when every queued asset is loaded; only then are the regions
        // looked up.
        if(manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            cloudR = atlas.findRegion("cloud");

            instructionsR = atlas.findRegion("instructions");

            umbrellaR = atlas.findRegion("umbrella");
            umbrellaOpenR = atlas.findRegion("umbrellaOpen");
            pipeR = atlas.findRegion("pipe");


            Tools.loadArray(atlas, dropR, "drop");

            loadingAssets = false;
        }
    }

    private void gameOver(){
        g.playSound(a.ouchS);
        gameOver = true;
        // Gameplay stays frozen until this transition completes and the listener resets the round.
        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
        manager.dispose();
        debug.dispose();
    }

    private void drawGameOver(){
        transition.draw();

        if(gameOver) {
            b.begin();

            a.font.setColor(1,1,1,1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, HEIGHT*0.575f, WIDTH, 1, true);

            b.end();
        }
    }

    void drawDefaultUI(){
        // The exit button fades out as the instructions fade in.
        b.setColor(1,1,1,1 - instrAlpha);
        // Draw buttons
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        // Draw coins
        b.setColor(1,1,1,1);
        g.drawCoins(-2, 265);
    }

    void drawInstructions() {
        if(instrAlpha == 0) return;

        // The panel is also scaled by instrAlpha, so it grows as it appears. The colour is reset
        // afterwards so that later draws are not tinted.
        b.setColor(1,1,1,instrAlpha);
        b.draw(instructionsR, WIDTH/2.0f + 5 - a.w(instructionsR)/2, HEIGHT/4.0f, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1,1,1,1);
    }
}
