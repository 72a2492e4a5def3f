/*
 * Runs a scrolling ski arcade game: the world moves up the screen at a fixed speed while the pet
 * steers left or right along a 1024-unit-wide slope, dodging obstacles, hitting ramps to jump and
 * collecting coins. update() first polls the AssetManager until the queued assets finish, then
 * onAssetsLoaded() and reset() build the starting field, and every later frame scrolls the
 * backgrounds, obstacles, coins and ski trail by the same distance. Obstacles and coins are laid
 * out on a grid of 256-unit tiles, four per row, and new rows are spawned below the screen as old
 * ones scroll off the top. A collision sets gameOver, which freezes scrolling until the transition
 * finishes and its listener calls reset(). Drawing runs in two batch passes: one through the
 * following camera for the world, one in fixed 480x800 screen space for the UI and instructions.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Skiis extends AppHandler{
    /**
     * Direction values for turnDir; JUMP also serves as the obstacle type that marks a ramp, so
     * obstacle types 0 to 3 are hazards.
     */
    static final int NONE = 0, LEFT = 1, RIGHT = 2, JUMP = 4;
    static final int MUSIC = 24;
    static final int WIDTH = 480, HEIGHT = 800;
    static final float MAX_TURN_SPEED = 280f;
    static final float SPEED = 260f;

    /**
     * The world is cut into tiles of OBJ_HOR_GAP by OBJ_VERT_GAP; four tiles of 256 span the
     * 1024-unit playfield width.
     */
    static final float OBJ_HOR_GAP = 256f;
    static final float OBJ_VERT_GAP = 256f;
    static final float OBJ_PER_ROW = 4f;

    static final String folder = "skiis";

    TextureRegion[] obstacleR = new TextureRegion[4];
    TextureRegion jumpR, trailR, backgroundR;
    Sound hitS;

    /**
     * Player hit circle; x is the steered world position, and y stays at the value set by reset().
     */
    Circle playerBounds = new Circle(0, 0, 25);
    Array<Obstacle> obstacles = new Array<>();
    Array<Trail> trail = new Array<>();
    Array<SkiCoin> coins = new Array<>();
    /**
     * The newest obstacle's tileY tracks scrolling, so spawnObstacles() uses it to place the next
     * row directly below it.
     */
    Obstacle lastCreatedObstacle;
    /**
     * Origin of the tile currently being filled; areaStartY moves down one row each time
     * areaStartX wraps past 1024.
     */
    float areaStartX, areaStartY;
    float jumpTurnMult, jumpDeg, jumpHeight;

    OrthographicCamera cam;
    CamHandler camHandler;
    CoinManager coinManager;
    Transition transition;

    /**
     * Distance scrolled since the last row was spawned; one new row is added per OBJ_VERT_GAP
     * scrolled.
     */
    float screenScrolled;
    float bk0Y, bk1Y, bk2Y;

    int turnDir;

    static final float PLAYER_OFFSET = -5f;

    AssetManager manager;

    ShapeRenderer debug;

    boolean isTouched, justTouched;
    float x, y, delta;

    /**
     * Touch areas in screen coordinates for the instruction panel's play and close buttons and the
     * exit button.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(443, 660, 34);

    float instrAlpha;
    boolean instructions;
    TextureRegion instructionsR;
    boolean jumping, gameOver;
    int trailF;


    /**
     * Sets up a 480x800 camera that follows the player across 0 to 1024, and a transition whose
     * listener calls reset() when it finishes.
     */
    public Skiis(Game g) {
        super(g);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        camHandler = new CamHandler(cam, true);
        camHandler.setHorizontalLimit(0, 1024);
        coinManager = new CoinManager(g);
        debug = new ShapeRenderer();
        manager = new AssetManager();

        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);


    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // While assets are loading, nothing else is updated; updateAssets() clears the flag once
        // the manager reports completion.
        if(loadingAssets) {
            updateAssets();
            return;
        }

        // Scrolling, steering and collisions run only while playing; the instruction screen and
        // game over both freeze the field.
        if(!instructions && !gameOver){

            float distTravelled = SPEED * delta;

            // all three backgrounds move first, then the ones out of view wrap above the others
            bk0Y += distTravelled;
            bk1Y += distTravelled;
            bk2Y += distTravelled;
            // Each 512-unit tile is moved 512 below the tile that follows it once it passes the
            // top; from the start values 512, 0, -512, after 288 units bk0Y reaches 800 and jumps
            // to -224 - 512 = -736. The checks run in this order so that each wrap uses a position
            // already updated this frame.
            if(bk0Y >= HEIGHT) bk0Y = bk2Y - 512;
            if(bk1Y >= HEIGHT) bk1Y = bk0Y - 512;
            if(bk2Y >= HEIGHT) bk2Y = bk1Y - 512;

            screenScrolled += distTravelled;
            if(screenScrolled >= OBJ_VERT_GAP){
                screenScrolled -= OBJ_VERT_GAP;
                spawnObstacles(false);
            }

            // Keeps the spawn origin in step with the field so that the first-time layout lines up
            // with the scrolled obstacles.
            areaStartY += distTravelled;

            // During a jump, steering strength stays at the value captured at take-off and turnDir
            // keeps its last value.
            float turnMult = jumping ? jumpTurnMult : 1;

            if(!jumping) {
                if (isTouched) {
                    // Steering strength grows with distance from the screen centre: a touch at x =
                    // 360 gives |360 - 240| / 240 = 0.5, a sideways speed of 140 per second.
                    turnMult = Math.abs(x - WIDTH / 2f) / (WIDTH / 2f);
                    if (x >= WIDTH / 2f)
                        turnDir = RIGHT;
                    else turnDir = LEFT;
                } else if(!g.pet.spine.isAnimationActive("ski_jump")){
                    // Idle only resets once the non-looping jump animation has finished, so a jump
                    // from straight running plays to its end.
                    g.pet.spine.setAnimation("ski_idle", true);
                    turnDir = NONE;
                }
            }

            // Left and right use the same magnitude with opposite sign for both the lean pose and
            // the movement.
            if(turnDir == RIGHT){
                setSpineLean(turnMult);
                playerBounds.x += delta * MAX_TURN_SPEED * turnMult;
                g.pet.spine.setAnimation("ski_right", true);
            }else if(turnDir == LEFT){
                setSpineLean(-turnMult);
                playerBounds.x -= delta * MAX_TURN_SPEED * turnMult;
                g.pet.spine.setAnimation("ski_left", true);
            }else{
                setSpineLean(0);
            }

            // Keeps the player's 25-unit circle inside the 1024-unit slope.
            playerBounds.x = MathUtils.clamp(playerBounds.x, 24, 1000);

            // jumpDeg rises 180 per second, so a jump lasts one second and its height follows a
            // sine arc peaking at 1 after half a second.
            if(jumping){
                jumpDeg += delta * 180;
                jumpHeight = MathUtils.sinDeg(jumpDeg);
                if(jumpDeg >= 180){
                    jumping = false;
                    jumpHeight = 0;
                }
            }


            // Iterating backwards lets items be removed by index during the loop without skipping
            // the next one.
            for (int i = obstacles.size - 1; i >= 0; i--) {
                Obstacle o = obstacles.get(i);
                o.update(distTravelled);
                if (o.outOfScreen) obstacles.removeIndex(i);
            }

            for (int i = coins.size-1; i >= 0; i--) {
                SkiCoin c = coins.get(i);
                c.update(distTravelled);
                if(!c.active) coins.removeIndex(i);
            }

            // Trail marks scrolled past the top are returned to the pool as well as removed from
            // the list, so they can be reused.
            for (int i = trail.size - 1; i >= 0; i--) {
                Trail t = trail.get(i);
                t.update(distTravelled);
                if(t.posY > HEIGHT + 10) {
                    trail.removeIndex(i);
                    trailPool.free(t);
                }
            }

            // trailF is reset to 1, so while on the ground a new pair of ski marks is dropped at
            // the player's position every frame.
            if(--trailF <= 0) {
                if(!jumping){
                trailF = 1;
                Trail t = trailPool.obtain();
                t.init();
                trail.add(t);
                }
            }

            // Floating coin effects scroll with the field, while coinManager.update() below keeps
            // running even when the game is frozen.
            coinManager.move(0, distTravelled);
        }

        coinManager.update(delta);
        camHandler.setTarget(playerBounds.x, HEIGHT / 2f);
        camHandler.update();
        transition.update(delta);

        // The exit button ignores touches while the instruction panel is up, where the close
        // button handles leaving instead.
        if(justTouched && exitCirc.contains(x, y) && !instructions){
            leave();
        }

        updateInstructions();
    }

    /**
     * Poses the pet's skeleton for a turn; turnMult runs from -1 (full left) to 1 (full right).
     * For 0.5 the shoes shear by 20, the arms rotate to 205.5, the body to 96.5, and the eyes turn
     * to -67.5.
     */
    private void setSpineLean(float turnMult){
        float diff = turnMult * 40;
        Skeleton skeleton = g.pet.spine.getSkel();
        skeleton.findBone("Shoe_Left").setShearX(diff);
        skeleton.findBone("Shoe_Right").setShearX(diff);
        float arms = 178 + turnMult * 55;
        skeleton.findBone("Arm_Left").setRotation(arms);
        skeleton.findBone("Arm_Right").setRotation(arms);
        skeleton.findBone("Body").setRotation(90 + turnMult * 13);
        g.pet.moveEyes(-90 + turnMult * 45, 6.19f);
    }

    /**
     * Called by a ramp while the player is over it; the early return stops the ramp from
     * restarting a jump every frame.
     */
    private void jump(){
        if(jumping) return;
        if(turnDir == NONE) {
            g.pet.spine.setAnimation("ski_jump", false);
        }
        g.playSound(a.jumpS[MathUtils.random(2)]);
        jumping = true;
        // Steering strength during the jump is fixed from the touch x at take-off, using the same
        // centre-distance formula as normal steering.
        jumpTurnMult = Math.abs(x - WIDTH / 2f) / (WIDTH / 2f);
        jumpDeg = 0;
    }


    @Override
    public void draw() {
        // First pass draws the world through the following camera; blending is off for the opaque
        // background tiles and back on for everything else.
        b.setProjectionMatrix(cam.combined);
        b.begin();
        {
            b.disableBlending();
            b.draw(backgroundR, 0, MathUtils.round(bk0Y));
            b.draw(backgroundR, 0, MathUtils.round(bk1Y));
            b.draw(backgroundR, 0, MathUtils.round(bk2Y));
            b.enableBlending();

            for (Trail t : trail) {
                t.draw();
            }

            // Ramps and obstacles above the player's line are drawn before the pet so that it
            // covers them; the rest are drawn after it.
            for (Obstacle o : obstacles) if(o.type == JUMP || o.bounds.y > 500) o.draw();

            // Pet and shadow react to jump height: the pet grows from 0.3 to 0.5 while the shadow
            // drops 30 lower and shrinks to 40 percent of its size.
            g.pet.setSize(jumpHeight * 0.2f + 0.3f);
            m.drawTexture(a.petShadowR, playerBounds.x, playerBounds.y - 5f - 30f * jumpHeight, 0.3f * (1 - jumpHeight * 0.6f), 0);
            g.pet.draw(playerBounds.x, playerBounds.y + PLAYER_OFFSET, delta);

            for (Obstacle o : obstacles) if(o.type != JUMP && o.bounds.y <= 500) o.draw();

            for (SkiCoin c : coins) c.draw();
            coinManager.draw();
        }
        b.end();

        // Second pass switches to fixed screen coordinates, so the UI does not move with the
        // camera.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        {
            drawDefaultUI();
            drawInstructions();
        }
        b.end();

        drawGameOver();
    }

    private void drawDebug(){
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        setDebugColor(Color.RED);

        debug.begin(ShapeRenderer.ShapeType.Filled);
        {
            for (Obstacle o : obstacles) o.debug();
            setDebugColor(Color.BLUE);
            debug.circle(playerBounds.x, playerBounds.y, playerBounds.radius);
            for(SkiCoin c : coins) c.debug();
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color){
        debug.setColor(color.r, color.g, color.b, 0.6f);
    }

    /**
     * The panel fades in or out at 2 per second, clamped to 0 to 1; its buttons react only once it
     * is almost fully visible (alpha at least 0.95).
     */
    void updateInstructions(){
        if(instructions){
            if(instrAlpha < 1 && (instrAlpha += delta * 2) > 1) instrAlpha = 1;
        }
        if(!instructions){
            if(instrAlpha > 0 && (instrAlpha -= delta * 2) < 0) instrAlpha = 0;
        }
        if(justTouched && instrAlpha >= 0.95f){
            if(playCirc.contains(x, y)){
                instructions = false;
            }
            else if(closeCirc.contains(x, y)){
                leave();
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    /**
     * Rebuilds the starting field: player at x 512, y 500, camera snapped there, three background
     * tiles stacked from 512 down to -512, and all lists cleared, with trail marks returned to the
     * pool first.
     */
    void reset(){
        jumping = false;
        gameOver = false;

        playerBounds.setPosition(512, 500);
        bk0Y = 512;
        bk1Y = 0;
        bk2Y = -512;
        setSpineLean(0);
        camHandler.setValues(playerBounds.x, HEIGHT / 2f, 1);
        areaStartX = 0;
        jumpHeight = jumpDeg = 0;
        areaStartY = -512;
        obstacles.clear();
        screenScrolled = 0;
        for(Trail t : trail){
            trailPool.free(t);
        }
        trail.clear();
        coins.clear();
        coinManager.clear();
        // The first spawn fills four rows starting at areaStartY = -512, below the screen.
        spawnObstacles(true);
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        loadAssets();
    }

    /**
     * Walks one row of four tiles, or four rows on the first call. Each tile has a 20 percent
     * chance of staying empty; otherwise it gets one obstacle placed at least 56 units from the
     * tile's side edges, 40 from its lower edge and 80 from its upper edge.
     */
    public void spawnObstacles(boolean firstTime){
        int rows = firstTime ? 4 : 1;
        // Places the new row one tile height below the newest obstacle's tileY, which has kept
        // scrolling with the field.
        if(!firstTime && lastCreatedObstacle != null) areaStartY = lastCreatedObstacle.tileY - OBJ_VERT_GAP;
        areaStartX = 0;
        for (int i = 0; i < rows * OBJ_PER_ROW; i++) {
            if(MathUtils.randomBoolean(0.2f)) {
                incrementTile();
                continue;
            }

            float newX = MathUtils.random(areaStartX + 56f, areaStartX + OBJ_HOR_GAP - 56f);
            float newY = MathUtils.random(areaStartY + 40f, areaStartY + OBJ_VERT_GAP - 80f);
            lastCreatedObstacle = new Obstacle(newX, newY, areaStartY);
            obstacles.add(lastCreatedObstacle);
            incrementTile();
        }

        // Later rows also get one to four coins on a shared line; with 4 coins the gap is 256 and
        // coin 1 lands between 281 and 487. Coins that overlap an obstacle or another coin
        // deactivate themselves.
        if(!firstTime && lastCreatedObstacle != null){
            int numOfCoins = MathUtils.random(1, 4);
            float newY = lastCreatedObstacle.tileY + 128f;
            float coinGap = 1024f / numOfCoins;
            for (int i = 0; i < numOfCoins; i++) {
                float newX = MathUtils.random(i * coinGap + 25, (i + 1) * coinGap - 25);
                coins.add(new SkiCoin(newX, newY, 1f));
            }
        }

    }

    /**
     * Moves to the next tile and wraps to the start of the next row down after the fourth column.
     */
    void incrementTile(){
        areaStartX += OBJ_HOR_GAP;
        if (areaStartX >= 1024) {
            areaStartX = 0;
            areaStartY -= OBJ_VERT_GAP;
        }
    }

    /**
     * Reuses Trail objects, since a new one is requested almost every frame.
     */
    private final Pool<Trail> trailPool = new Pool<Trail>() {
        @Override
        protected Trail newObject() {
            return new Trail();
        }
    };

    /**
     * Queues the music, atlas, background and hit sound; update() then keeps calling
     * updateAssets() until all are loaded.
     */
    private void loadAssets(){
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("arcade/" + folder + "/background.png", Texture.class);
        manager.load("arcade/" + folder + "/hit.mp3", Sound.class);
    }

    private void updateAssets(){
        loadingProgress = manager.getProgress();
        // AssetManager.update() returns true only once everything queued has loaded, so the
        // regions are fetched exactly once.
        if(manager.update()){
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
            hitS = manager.get("arcade/skiis/hit.mp3", Sound.class);
            // The background region spans 1024 by 512, matching the playfield width and the
            // 512-unit wrap step used in update().
            backgroundR = new TextureRegion(manager.get("arcade/skiis/background.png", Texture.class), 1024, 512);
            instructionsR = atlas.findRegion("instructions");
            jumpR = atlas.findRegion("jump");
            trailR = atlas.findRegion("trail");
            Tools.loadArray(atlas, obstacleR, "obstacle");
            loadingAssets = false;
            onAssetsLoaded();
        }
    }

    /**
     * Swaps ski attachments onto the pet's shoe slots before the first field is built.
     */
    private void onAssetsLoaded(){
        g.pet.spine.setAnimation("ski_idle", true);
        Skeleton skeleton = g.pet.spine.getSkel();
        skeleton.findSlot("Shoe_Left").setAttachment(skeleton.getAttachment("Shoe_Left", "ski"));
        skeleton.findSlot("Shoe_Right").setAttachment(skeleton.getAttachment("Shoe_Right", "ski"));
        reset();
    }

    /**
     * Releases the loaded assets and restores the pet's pose and empty shoe slots.
     */
    @Override
    public void dispose() {
        manager.clear();
        manager.dispose();
        debug.dispose();
        Skeleton skeleton = g.pet.spine.getSkel();
        setSpineLean(0);
        skeleton.findSlot("Shoe_Left").setAttachment(null);
        skeleton.findSlot("Shoe_Right").setAttachment(null);
    }

    /**
     * An obstacle or ramp, stored in world coordinates that move up with the scroll.
     */
    class Obstacle{
        Circle bounds;
        Rectangle rectBounds, nonCoinBounds;
        float paddingX = 5f, paddingY = 15f;
        float tileY;
        boolean outOfScreen;
        int type;

        /**
         * Per-type drawing offsets between the hit shape and the sprite; index 4 belongs to ramps.
         * rad holds hit radii for types 0 to 3 only.
         */
        float[] xOffset = new float[]{0, 0, 0, -10, 0},
        yOffset = new float[]{-54, -54, -36, -22, 10};

        float[] rad = new float[]{27, 27, 30, 18};

        /**
         * Gives 75 percent type 0 or 1, 15 percent type 2 or 3, and 10 percent a ramp.
         */
        Obstacle(float posX, float posY, float tileY){
            bounds = new Circle();
            rectBounds = new Rectangle();
            nonCoinBounds = new Rectangle();
            this.tileY = tileY;

            float rand = MathUtils.random();
            if(rand < 0.75f) {
                type = MathUtils.random(1);
            }else if(rand < 0.9f) type = MathUtils.random(2, 3);
            else{
                type = JUMP;
            }

            // Hazards use a circle for collisions and a sprite-sized box to keep coins away; any
            // existing coin inside that box is deactivated.
            if(type < 4) {
                bounds.set(posX, posY, rad[type]);
                nonCoinBounds.set(posX - a.w(obstacleR[type]) / 2 - xOffset[type],
                        posY - a.h(obstacleR[type]) / 2 - yOffset[type],
                        a.w(obstacleR[type]), a.h(obstacleR[type]));

                for(int i = 0; i < coins.size; i++){
                    SkiCoin c = coins.get(i);
                    if(Intersector.overlaps(c.bounds, nonCoinBounds)){
                        c.active = false;
                    }
                }
            }else{
                // A ramp's trigger box is its sprite shrunk by the paddings, and it spawns three
                // coins down its centre line, 260/3 units apart, with scales 1.15, 1.05 and 0.95.
                rectBounds.set(posX - a.w(jumpR) / 2, posY - a.h(jumpR) / 2, a.w(jumpR) - paddingX * 2, a.h(jumpR) - paddingY * 2);
                nonCoinBounds.set(posX - a.w(jumpR) / 2 - paddingX, posY - a.h(jumpR) / 2 - yOffset[type] - paddingY, a.w(jumpR), a.h(jumpR));
                for(int i = 0; i < 3; i++){
                    float newX = rectBounds.x + rectBounds.width / 2;
                    float newY = rectBounds.y + rectBounds.height / 2 - 25;
                    float s = 1.15f - 0.1f * i;
                    coins.add(new SkiCoin(newX, newY - 260f / 3 * i, s));
                }
            }
        }

        /**
         * The argument is the scroll distance for this frame, not a time step.
         */
        void update(float delta){
            bounds.y += delta;
            rectBounds.y += delta;
            nonCoinBounds.y += delta;
            tileY += delta;
            if(type == JUMP){
                // A ramp jumps the player when its centre enters the trigger box, while hazards
                // end the game on any circle overlap.
                if(rectBounds.contains(playerBounds.x, playerBounds.y)) jump();
                if(rectBounds.y > HEIGHT + 10){
                    outOfScreen = true;
                }
            }else {
                if (Intersector.overlaps(playerBounds, bounds)) gameOver();
                if (bounds.y > HEIGHT + 75) {
                    outOfScreen = true;
                }
            }

        }

        /**
         * Sprites are drawn at the hit shape's position shifted by the per-type offsets.
         */
        void draw(){
            if(type < 4) {
                m.drawTexture(obstacleR[type], bounds.x - xOffset[type], bounds.y - yOffset[type]);
            }else m.drawTexture(jumpR, rectBounds.x + rectBounds.width / 2, rectBounds.y + rectBounds.height / 2 - yOffset[type]);
        }

        public void debug(){
            setDebugColor(Color.RED);
            if(type < 4) debug.circle(bounds.x, bounds.y, bounds.radius);
            else {
                debug.rect(rectBounds.x, rectBounds.y, rectBounds.width, rectBounds.height);
            }
            setDebugColor(Color.YELLOW);
            debug.rect(nonCoinBounds.x, nonCoinBounds.y, nonCoinBounds.width, nonCoinBounds.height);
        }
    }

    /**
     * A collectable coin whose circle scales with the given size; it removes itself once collected
     * or scrolled off.
     */
    class SkiCoin{
        final float SCL = 1;
        Circle bounds;
        Coin coin;
        boolean active, shrinking;
        float scale;

        SkiCoin(float posX, float posY, float scl){
            bounds = new Circle();
            this.scale = scl;
            bounds.setRadius(23 * scl);
            bounds.setPosition(posX, posY);
            coin = new Coin(g, posX, posY);
            boolean tooClose = false;
            for(int i = 0; i < obstacles.size; i++){
                Obstacle o = obstacles.get(i);
                // Coins with a scale other than 1, which only ramps create, skip the overlap test
                // against ramps.
                if(scl != SCL && o.type == JUMP) continue;
                if(Intersector.overlaps(bounds, o.nonCoinBounds)){
                    tooClose = true;
                    break;
                }
            }
            for(int i = 0; i < coins.size; i++){
                SkiCoin c = coins.get(i);
                if(c != this && Intersector.overlaps(bounds, c.bounds)){
                    tooClose = true;
                    break;
                }
            }
            // A coin placed too close to an obstacle or another coin starts inactive and is
            // removed on the next update pass.
            active = !tooClose;
        }

        void update(float dy){
            bounds.y += dy;
            coin.pos.set(bounds.x, bounds.y);
            // shrinking marks the coin as collected, so the five coins are awarded only once;
            // after that the coin shrinks by delta per second until its scale reaches zero.
            if(!shrinking && Intersector.overlaps(bounds, playerBounds)){
                shrinking = true;
                coinManager.addCoins(5, bounds.x, bounds.y, scale * 0.8f);
                g.addCoins(5);
                g.playSound(a.coinS);
            }

            if(shrinking) scale -= delta;
            if(scale <= 0 || coin.pos.y > HEIGHT + 25) active = false;
        }

        void draw(){
            if(!active) return;
            coin.render(0, gameOver ? 0 : delta, Math.max(scale * SCL, 0));
        }

        void debug(){
            setDebugColor(Color.BROWN);
            debug.circle(bounds.x, bounds.y, bounds.radius);
        }
    }

    /**
     * Freezes the field through gameOver and starts the transition; its listener resets the game
     * when it completes.
     */
    private void gameOver(){
        g.pet.setAnimation("food_refuse", false);
        g.playSound(hitS);
        g.playSound(a.ouchS);
        gameOver = true;
        transition.start(0);
    }

    /**
     * The transition is drawn every frame, and the text is drawn in its own batch pass, after the
     * UI pass ends.
     */
    private void drawGameOver(){
        transition.draw();
        if(gameOver){
            b.begin();
            a.font.setColor(1,1,1,1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            b.end();
        }
    }

    /**
     * A pair of ski marks left at the player's position that then scrolls with the field.
     */
    class Trail implements Pool.Poolable{
        boolean active;
        float posX, posY;

        void init(){
            active = true;
            posX = playerBounds.x;
            posY = playerBounds.y + PLAYER_OFFSET;
        }

        void update(float distTravelled){
            posY += distTravelled;
        }

        void draw(){
            m.drawTexture(trailR, posX - 9, posY + 2);
            m.drawTexture(trailR, posX + 9, posY + 2);
        }

        /**
         * Called when the pool takes the mark back; it moves the mark far off screen and marks it
         * inactive.
         */
        @Override
        public void reset() {
            active = false;
            posX = posY = 9999;
        }
    }


    /**
     * UI Methods
     */

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int type) {
            reset();
        }
    };

    /**
     * The exit button fades in as the instruction panel fades out, since its alpha is 1 -
     * instrAlpha.
     */
    void drawDefaultUI(){
        b.setColor(1, 1, 1, 1 - instrAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 165);
    }

    /**
     * The panel scales with its alpha around its own centre, so it grows in and shrinks away while
     * fading.
     */
    void drawInstructions(){
        if(instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 490 / 2f - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha,0);

        b.setColor(1, 1, 1, 1);
    }
}
