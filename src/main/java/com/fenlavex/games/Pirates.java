/*
 * A top-down naval arcade round on a 2048x1024 sea. The player steers with a left on-screen
 * joystick and fires with a right one while drifting debris and pirate ships move around, and most
 * things wrap at the map edges. load() builds a round and queues assets, and update() polls the
 * AssetManager until loading finishes before any game logic runs. Each frame then moves the
 * player, updates every entity list and makes the camera follow the ship. The inner classes read
 * and write shared outer fields (delta, playerPos, playerBounds, islands, waves, explosions,
 * cannonBalls), so they must only run inside update() or draw() after delta is set. gameOver()
 * starts a transition whose listener calls reset() to start a new round.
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
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Pirates extends AppHandler{

    /**
     * WIDTH and HEIGHT are the world units shown by the camera and used for the UI pass. MUSIC
     * selects the track path, for example "music/music" + 11 + ".mp3" gives "music/music11.mp3".
     */
    static final int WIDTH = 800;
    static final int HEIGHT = 480;
    static final int MUSIC = 11;

    static final String folder = "pirates";

    /**
     * Each array is indexed by a random or counted value elsewhere: debrisR by Debris.size (0..2),
     * explosionR by Explosion.stage (0..6), islandR by Island.type (0..2), shipR by Pirate.type
     * (0..4) and cloudR by Cloud.type (0..1).
     */
    TextureRegion[] debrisR = new TextureRegion[3];
    TextureRegion[] explosionR = new TextureRegion[7];
    TextureRegion[] islandR = new TextureRegion[3];
    TextureRegion[] shipR = new TextureRegion[5];
    TextureRegion[] cloudR = new TextureRegion[2];
    TextureRegion hpBarR, hpBkR, hpSkullR, waveR, waterR, cannonR, cannonBallR, instructionsR, joystickBkR, moveR, shootR, playerShipR;

    Sound cannonS, explosionS;

    /**
     * These touch areas are in 800x480 UI coordinates, not world coordinates. The two joystick
     * circles have radius 300, so each covers most of its half of the screen, and they meet at x =
     * 400.
     */
    Circle playCirc = new Circle(478, 65, 60);
    Circle closeCirc = new Circle(332, 65, 60);
    Circle exitCirc = new Circle(760, 370, 34);
    Circle leftJoystick = new Circle(100, 90, 300), rightJoystick = new Circle(700, 90, 300);

    /**
     * cannonPos stays 40 units ahead of playerPos along shipAngle and is refreshed through
     * updateCannonPosition().
     */
    Vector2 playerPos = new Vector2(), cannonPos = new Vector2();

    boolean gameOver, victory, instructions, justTouched, isTouched;
    /**
     * visualHp is the displayed health that drains toward playerHp. gameStartT is a short freeze
     * after each reset. shipSpeed and shootDst are joystick deflections, 0..60, that also place
     * the knobs in draw().
     */
    float x, y, gameStartT, shipSpeed, visualHp, instrAlpha, waveCD, playerHp, shipAngle, shootCD, shootAngle, shootDst, delta;
    /**
     * The hull outline is set once in the constructor; each frame only its position and rotation
     * change.
     */
    Polygon playerBounds = new Polygon();

    Array<CannonBall> cannonBalls = new Array<>();
    Array<Debris> debris = new Array<>();
    Array<Explosion> explosions = new Array<>();
    Array<Wave> waves = new Array<>();
    Array<Island> islands = new Array<>();
    Array<Pirate> pirates = new Array<>();
    Array<Cloud> clouds = new Array<>();

    /**
     * The circle at the map centre where the player starts. Islands, pirates and large debris are
     * placed outside it so a new round does not begin in a collision.
     */
    Circle playerStartArea = new Circle(1024, 512, 130);

    Transition transition;

    /**
     * When the game-over transition reports done, a fresh round is built. The id passed by
     * gameOver() is ignored here.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    CamHandler camHandler;
    ShapeRenderer debug;

    AssetManager manager;

    /**
     * Sets up an 800x480 camera that CamHandler keeps inside the 2048x1024 map. The player's hull
     * is a pentagon 50 wide, running from y = -50 to a tip at y = 55, so it points along +y until
     * rotated.
     */
    public Pirates(Game g){

        super(g);
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        camHandler = new CamHandler(cam, true);
        camHandler.setScreenLimits(0,2048,0,1024);

        debug = new ShapeRenderer();
        manager = new AssetManager();
        super.landscape = true;

        transition = new Transition(g); transition.setSpeed(0.7f); transition.setBlackoutDuration(.6f);
        transition.setListener(listener);

        playerBounds.setVertices(new float[]{-25,-50, 25,-50, 25,25, 0,55, -25,25});
        playerBounds.setPosition(1024, 512);

    }

    /**
     * Rebuilds a round. Islands are created before pirates and debris because both of those spawn
     * checks read the islands list. Each Island also checks the islands already added.
     * MathUtils.random(int, int) is inclusive, so a round has 1-2 islands, 3-6 pirates, 7-11 large
     * debris and 4-9 clouds.
     */
    void reset(){

        gameOver = false; victory = false;
        gameStartT = 0.5f;

        playerPos.x = 1024; playerPos.y = 512;
        // Snaps the camera to the start position so the new round does not pan over from where the
        // last one ended.
        camHandler.setValues(playerPos.x, playerPos.y, 1); camHandler.update();

        debris.clear(); clouds.clear(); explosions.clear(); waves.clear(); pirates.clear();
        cannonBalls.clear(); islands.clear();
        updateCannonPosition();

        visualHp = 100; playerHp = 100;

        for(int i = 0, n = MathUtils.random(1, 2); i < n; i++){
            islands.add(new Island());
        }
        for(int i = 0, n = MathUtils.random(3, 6); i < n; i++){
            pirates.add(new Pirate());
        }
        for(int i = 0, n = MathUtils.random(7, 11); i < n; i++){
            // All starting debris has size 2; the Debris constructor moves size-2 pieces out of
            // the start area and island zones.
            debris.add(new Debris(MathUtils.random(0f, 2048f), MathUtils.random(0f, 1024f), 2));
        }
        for(int i = 0, n = MathUtils.random(4, 9); i < n; i++){
            clouds.add(new Cloud());
        }


    }

    @Override
    public void update(float delta) {

        // Input is copied every frame, even while loading, so x, y and justTouched are current
        // when the game starts.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;

        if(loadingAssets){
            updateAssets();
            return ;
        }

        updateInstructions();
        transition.update(delta);



        // The exit button only responds once the instructions are dismissed, matching the button
        // fading in as instrAlpha falls.
        if(justTouched && exitCirc.contains(x, y) && !instructions){
            leave();
        }

        if(!gameOver && !instructions){

            // During the half-second start delay nothing moves, including the camera.
            if(gameStartT > 0){
                gameStartT -= delta;
                return ;
            }

            // The health bar drains toward playerHp at 60 points per second, and death happens
            // when the displayed bar hits zero. For example, a size-2 debris hit takes 30 HP, so
            // the bar needs 0.5 s to catch up.
            if(visualHp > playerHp){
                visualHp -= delta * 60;
                if(visualHp <= 0){
                    visualHp = 0;
                    gameOver();
                }
            }

            // Victory needs every debris piece and every pirate gone. Pirates stay in the list
            // until their sinking fade ends.
            if(debris.size == 0 && pirates.size == 0){
                victory = true;
                gameOver();
            }

            shootCD -= delta;
            shootDst = 0;

            boolean moveTouched = false;

            // Reads up to five pointers directly from Gdx.input so movement and shooting can be
            // held at once. Each position is divided by Tools.Sx and Tools.Sy, and y is flipped
            // because input y runs from the top of the screen.
            for(int i = 0; i < 5; i++){

                float pointerX = Gdx.input.getX(i)/Tools.Sx, pointerY = (Gdx.graphics.getHeight()-Gdx.input.getY(i))/Tools.Sy;

                if(Gdx.input.isTouched(i)){

                    if(leftJoystick.contains(pointerX, pointerY)){

                        moveTouched = true;
                        // Speed is the finger's distance from the stick centre, capped at 60. The
                        // step below is speed×delta×3, so full deflection moves at 180 units per
                        // second.
                        shipSpeed = MathUtils.clamp(Vector2.dst(leftJoystick.x, leftJoystick.y, pointerX, pointerY), 0, 60);
                        shipAngle = Tools.getAngle(leftJoystick.x, leftJoystick.y, pointerX, pointerY);

                        // The same step is checked against islands, including a probe 35 steps
                        // ahead. When blocked, speed is zeroed so no wake is emitted and the move
                        // knob returns to centre.
                        if(!islandCollision(playerPos.x, playerPos.y, (MathUtils.cosDeg(shipAngle)*shipSpeed)*delta*3,
                                (MathUtils.sinDeg(shipAngle)*shipSpeed)*delta*3)){


                            playerPos.x += (MathUtils.cosDeg(shipAngle)*shipSpeed)*delta*3;
                            playerPos.y += (MathUtils.sinDeg(shipAngle)*shipSpeed)*delta*3;

                        } else{
                            shipSpeed = 0;
                        }

                    }

                    if(rightJoystick.contains(pointerX, pointerY)){

                        shootDst = MathUtils.clamp(Vector2.dst(rightJoystick.x, rightJoystick.y, pointerX, pointerY), 0, 60);
                        shootAngle = Tools.getAngle(rightJoystick.x, rightJoystick.y, pointerX, pointerY);

                        // Fires at most once per 0.35 s while the right stick is held. The shot
                        // starts 6 units out from the cannon tip and carries the ship's
                        // displacement for this frame.
                        if(shootCD < 0){
                            shootCD = 0.35f;
                            float speedX = (MathUtils.cosDeg(shipAngle)*shipSpeed)*3*delta;
                            float speedY = (MathUtils.sinDeg(shipAngle)*shipSpeed)*3*delta;
                            cannonBalls.add(new CannonBall(cannonPos.x + (MathUtils.cosDeg(shootAngle)*6), cannonPos.y + (MathUtils.sinDeg(shootAngle)*6), shootAngle, true, speedX, speedY));
                        }
                    }

                }

            }

            // Releasing the left stick stops the ship at once but keeps shipAngle, so the hull and
            // cannon stay facing the last direction.
            if(!moveTouched){
                shipSpeed = 0;
            }

            waveCD -= delta;
            // While moving, a wake is spawned every 0.3 s, 35 units behind the ship (shipAngle -
            // 180), travelling along the heading at 1.5 × shipSpeed.
            if(waveCD < 0 && shipSpeed > 0){
                waveCD = 0.3f;
                waves.add(new Wave(playerPos.x + (MathUtils.cosDeg(shipAngle-180)*35), playerPos.y + (MathUtils.sinDeg(shipAngle-180)*35),
                        shipAngle, shipSpeed*1.5f, 1, 1));
            }

            // Lists are walked backwards so removeIndex does not skip the next element. Fragments
            // appended here land past index i, so they are first updated next frame.
            for(int i = debris.size-1; i >= 0; i--){
                Debris e = debris.get(i);
                e.update();
                if(!e.active){
                    // split is only set by a player cannonball, so a size-2 piece splits into two
                    // size-1 pieces, and each of those into two size-0 pieces. That gives up to 7
                    // hits per large piece. Pieces destroyed by ramming the player do not split.
                    if(e.size > 0 && e.split){
                        for(int o = 0; o < 2; o++){
                            debris.add(new Debris(e.bounds.x, e.bounds.y, e.size-1));
                        }
                    }
                    debris.removeIndex(i);
                }
            }

            for(Cloud cloud : clouds){
                cloud.update();
            }

            for(int i = pirates.size-1; i >= 0; i--){
                Pirate e = pirates.get(i);
                e.update();
                if(!e.active){
                    pirates.removeIndex(i);
                }
            }

            for(int i = cannonBalls.size-1; i >= 0; i--){
                CannonBall e = cannonBalls.get(i);
                e.update();
                if(!e.active) cannonBalls.removeIndex(i);
            }

            for(int i = waves.size-1; i >= 0; i--){
                Wave e = waves.get(i);
                e.update();
                if(!e.active) waves.removeIndex(i);
            }

            for(Island i: islands){
                i.update();
            }

            for(int i = explosions.size-1; i >= 0; i--){
                Explosion e = explosions.get(i);
                e.update();
                // Stage advances every 0.07 s, so an explosion lives about 6 × 0.07 = 0.42 s and
                // is removed in the same update that reaches stage 6.
                if(e.stage >= 6) explosions.removeIndex(i);
            }

            // Bounds follow the final position of this frame. The -90 offset turns the +y-pointing
            // outline to face shipAngle, the same offset used when drawing the sprite.
            playerBounds.setPosition(playerPos.x, playerPos.y);
            playerBounds.setRotation(shipAngle - 90);
            updateCannonPosition();

            // wrap the player around the map edges
            if(playerPos.y < -60){
                // The wrap limits sit 60 units beyond the map, so the ship leaves the view fully
                // before reappearing on the opposite side.
                playerPos.y = 1084;
            } else if(playerPos.y > 1084){
                playerPos.y = -60;
            }

            if(playerPos.x > 2108){
                playerPos.x = -60;
            } else if(playerPos.x < -60){
                playerPos.x = 2108;
            }

            // The camera is only moved inside the running-game branch, so it stays put during game
            // over and the instructions.
            camHandler.setTarget(playerPos.x, playerPos.y, 1);
            camHandler.update();

        }


    }

    /**
     * The player's cannon pivot sits 40 units ahead of the ship centre along its heading.
     */
    private void updateCannonPosition(){
        cannonPos.set( playerPos.x + (MathUtils.cosDeg(shipAngle)*40),  playerPos.y + (MathUtils.sinDeg(shipAngle)*40));
    }

    // checks the next position and a point further ahead along the movement against all islands
    private boolean islandCollision(float posX, float posY, float sX, float sY){

        // For the player at 60 fps and full speed, a step is 60×3/60 = 3 units, so the probe point
        // sits 105 units ahead. This stops the ship before the hull reaches the coast.
        float x = posX + sX;
        float y = posY + sY;
        float x2 = posX + sX*35;
        float y2 = posY + sY*35;

        for(Island i : islands){
            if(i.bounds.contains(x, y) || i.bounds.contains(x2,y2)){
                return true;
            }
        }

        return false;

    }

    /**
     * Draws in two passes. The world pass uses the follow camera and draws back to front: water,
     * wakes, islands, debris, pirates, the player, cannonballs, cannons, coins, explosions, then
     * clouds on top. The UI pass then uses fixed 800x480 coordinates.
     */
    @Override
    public void draw() {

        b.setProjectionMatrix(camHandler.getCam().combined);
        b.begin();
        // The four water tiles are opaque, so blending is turned off just for them and restored
        // before the sprites.
        b.disableBlending();
        // waterR is a 1024x512 region, so four copies cover the 2048x1024 map.
        b.draw(waterR, 0, 0);
        b.draw(waterR, 1024, 0);
        b.draw(waterR, 0, 512);
        b.draw(waterR, 1024, 512);
        b.enableBlending();

        for(Wave wave : waves){
            wave.draw();
        }

        for(Island i: islands){
            i.draw();
        }

        for(Debris e: debris){
            e.draw();
        }

        for(Pirate p: pirates){
            p.draw();
        }

        m.drawTexture(playerShipR, playerPos.x, playerPos.y, false, false, 1, shipAngle-90);

        for(CannonBall ball: cannonBalls){
            ball.draw();
        }

        b.draw(cannonR, cannonPos.x - a.w(cannonR)/2, cannonPos.y - 3, a.w(cannonR)/2, 3, a.w(cannonR), a.h(cannonR), 1,1, shootAngle - 90);

        for(Pirate p: pirates){
            p.drawCannon();
        }

        g.renderFlyingCoins();

        for(Explosion e: explosions){
            e.draw();
        }

        for(Cloud cloud : clouds){
            cloud.draw();
        }

        b.end();
        // The batch matrix is changed in place between end() and begin(), so the next pass draws
        // in screen units.
        b.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
        b.begin();

        drawDefaultUI();
        // Joystick centres are reset to fixed spots each frame so the touch areas always match the
        // drawn backgrounds.
        rightJoystick.setPosition(700, 90);
        leftJoystick.setPosition(100, 90);

        b.draw(hpBkR, 400-a.w(hpBkR)/2, 420);
        // Crops the bar region instead of scaling it, so both the drawn width and the source width
        // shrink by visualHp/100. At 50 HP, half of the bar image is shown.
        b.draw(hpBarR.getTexture(), 400-a.w(hpBarR)/2, 432, 0, 0, (int)(a.w(hpBarR) * (visualHp/100)), a.h(hpBarR), 1, 1, 0,
                hpBarR.getRegionX(), hpBarR.getRegionY(), (int)(hpBarR.getRegionWidth() * (visualHp/100)),
                hpBarR.getRegionHeight(), false, false);
        m.drawTexture(hpSkullR, 292, 438, 0.8f, 0);
        m.drawTexture(joystickBkR, leftJoystick.x, leftJoystick.y);
        m.drawTexture(joystickBkR, rightJoystick.x, rightJoystick.y);
        // Each knob is offset from its stick centre by the current deflection, up to 60 units,
        // along the stick's angle.
        m.drawTexture(moveR, leftJoystick.x + (MathUtils.cosDeg(shipAngle)*shipSpeed), leftJoystick.y + (MathUtils.sinDeg(shipAngle)*shipSpeed));
        m.drawTexture(shootR, rightJoystick.x + (MathUtils.cosDeg(shootAngle)*shootDst), rightJoystick.y + (MathUtils.sinDeg(shootAngle)*shootDst));
        drawInstructions();
        b.end();

        // Called after b.end() because it opens its own batch pass when the end text is shown.
        drawGameOver();

    }

    /**
     * Outlines the player, island and pirate collision polygons in world coordinates. GL blending
     * is enabled so the 0.6 alpha red is translucent.
     */
    private void drawDebug(){
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(camHandler.getCam().combined);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Line);

        if(playerBounds.getVertices().length > 0){
            debug.polygon(playerBounds.getTransformedVertices());
        }

        for(Island i : islands){
            if(i.bounds.getVertices().length > 0){
                debug.polygon(i.bounds.getTransformedVertices());
            }
        }

        for(Pirate i : pirates){
            if(i.bounds.getVertices().length > 0){
                debug.polygon(i.bounds.getTransformedVertices());
            }
        }

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * The instructions overlay fades in or out at 2 alpha per second, about 0.5 s. Its buttons
     * only respond once it is at least 95% opaque, so taps during a fade are ignored.
     */
    void updateInstructions(){
        if(instructions && instrAlpha < 1){
            instrAlpha += delta*2;
            if(instrAlpha > 1) instrAlpha = 1;
        }
        if(!instructions && instrAlpha > 0){
            instrAlpha -= delta*2;
            if(instrAlpha < 0) instrAlpha = 0;
        }
        if(justTouched && instrAlpha >= 0.95f){
            if(playCirc.contains(x,y)){
                instructions = false;
            } else if(closeCirc.contains(x,y)){
                leave();
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    /**
     * Each entry starts with the instructions fully shown. reset() can run before loading because
     * it only builds game state, not textures.
     */
    @Override
    public void load() {
        g.app = this;
        g.com.showBanners(false);
        g.m.setOrientation(false);
        instrAlpha = 1; instructions = true;
        reset();
        loadAssets();
    }

    /**
     * Each path queued here must be fetched in updateAssets() with the identical string.
     */
    private void loadAssets(){
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load( "arcade/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load( "arcade/" + folder + "/water.png", Texture.class);
        manager.load( "arcade/" + folder + "/cannon.mp3", Sound.class);
        manager.load( "arcade/" + folder + "/explosion.mp3", Sound.class);

    }

    private void updateAssets(){

        loadingProgress = manager.getProgress();
        // manager.update() returns true only after every queued asset is loaded. Until then only
        // loadingProgress changes, and regions stay unset.
        if(manager.update()){
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas t = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);

            cannonS = manager.get("arcade/" + folder + "/cannon.mp3", Sound.class);
            explosionS = manager.get("arcade/" + folder + "/explosion.mp3", Sound.class);

            hpBarR = t.findRegion("hpBar"); instructionsR = t.findRegion("instructions");
            cannonR = t.findRegion("cannon"); cannonBallR = t.findRegion("cannonBall");
            joystickBkR = t.findRegion("joystickBk"); moveR = t.findRegion("move"); shootR = t.findRegion("shoot");
            waveR = t.findRegion("wave"); playerShipR = t.findRegion("playerShip");
            hpBkR = t.findRegion("hpBk"); hpSkullR = t.findRegion("hpSkull");

            Tools.loadArray(t, debrisR, "debris"); Tools.loadArray(t, explosionR, "explosion");
            Tools.loadArray(t, islandR, "island"); Tools.loadArray(t, shipR, "ship");
            Tools.loadArray(t, cloudR, "cloud");

            // Takes a 1024x512 region from the water texture, sized for the four-tile layout in
            // draw().
            waterR = new TextureRegion(manager.get("arcade/" + folder + "/water.png", Texture.class), 1024, 512);

            loadingAssets = false;

        }

    }

    /**
     * Stops game logic through the gameOver flag and starts the transition. When it finishes, the
     * listener resets the round.
     */
    private void gameOver(){
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        debug.dispose();
        manager.dispose();
    }

    private void drawGameOver(){
        transition.draw();
        if(gameOver){
            b.begin();
            a.font.setColor(1,1,1,1);
            a.font.getData().setScale(1);
            // The text is centred across the full 800-unit width and wrapped, so "Game\nOver"
            // prints on two lines.
            a.font.draw(b, (victory) ? "Victory!" : "Game\nOver", 0 , 280, WIDTH, 1, true);
            b.end();
        }
    }

    void drawDefaultUI(){
        // The exit button fades in as the instructions fade out, using the complementary alpha.
        float alpha = 1 - instrAlpha;
        b.setColor(1,1,1,alpha);
        // Keeps the exit touch circle at the height where the button is drawn.
        exitCirc.y = 442;
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1, 0);
        b.setColor(1,1,1,1);
        g.drawCoins(-2, -58);
    }

    void drawInstructions(){
        if(instrAlpha == 0) return;
        b.setColor(1,1,1,instrAlpha);
        b.draw(instructionsR, 405-a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR),
                a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1,1,1,1);
    }

    /**
     * Each size unit costs 10 HP. Enemy cannonballs pass 1 (10 HP), and debris passes size + 1
     * (10, 20 or 30 HP).
     */
    public void playerHit(int size) {
        playerHp -= size * 10;
    }

    // true if any polygon edge touches the circle or the circle's center lies inside the polygon
    public static boolean overlaps(Polygon polygon, Circle circle) {
        float[] vertices = polygon.getTransformedVertices();
        Vector2 center = new Vector2(circle.x, circle.y);
        float squareRadius = circle.radius * circle.radius;
        // Pairs each vertex with the one before it. For i == 0 it uses the last vertex, so the
        // closing edge is tested too. intersectSegmentCircle takes the squared radius.
        for (int i = 0; i < vertices.length; i+=2){
            if (i == 0){
                if (Intersector.intersectSegmentCircle(new Vector2(vertices[vertices.length - 2], vertices[vertices.length - 1]),
                        new Vector2(vertices[i], vertices[i + 1]), center, squareRadius))
                    return true;
            } else {
                if (Intersector.intersectSegmentCircle(new Vector2(vertices[i - 2], vertices[i - 1]),
                        new Vector2(vertices[i], vertices[i + 1]), center, squareRadius))
                    return true;
            }
        }
        // Catches a circle fully inside the polygon, where no edge touches it.
        return polygon.contains(circle.x, circle.y);
    }

    /**
     * Credits the coins at once, then spawns one flying Coin per unit at the given world position
     * as a visual effect.
     */
    public void earnedCoins(int value, float x, float y){
        g.addCoins(value);
        g.playSound(a.coinS);
        for(int i = 0; i < value; i++){
            g.coinArray.add(new Coin(g, x, y, 0.8f, true));
        }
    }

    /**
     * Islands keep 220-unit exclusion circles, so rejecting any overlap keeps island centres at
     * least 440 units apart. The island being placed is skipped by identity.
     */
    boolean islandOverlap(Island i1){
        for(int i = islands.size-1; i >= 0; i--){
            Island i2 = islands.get(i);
            if(i2 == i1) continue;
            if(Intersector.overlaps(i2.restrictedArea, i1.restrictedArea)) return true;
        }
        return false;
    }

    /**
     * Type picks one of five ship sprites. Only type 2 hunts the player and shoots; the other
     * types wander on random headings and wrap around the map.
     */
    class Pirate{

        boolean active = true, turnRight, sinking;
        float cannonCD, waveCD, cannonAngle, attackAngle, changeAngleCD, newAngle, attackDistance, size = 1,
                alpha = 1, shipAngle, origSpeed, speed, collisionT;
        Vector2 pos = new Vector2(), cannonPos = new Vector2(), attackPos = new Vector2();
        Polygon bounds = new Polygon();
        int type, hp;

        /**
         * Starts with a random heading, speed, turning side, orbit distance and 5-8 HP. It
         * re-rolls the position until possibleSpawn() passes, checked with the unrotated hull.
         */
        Pirate(){
            turnRight = MathUtils.randomBoolean();
            type = MathUtils.random(4);
            shipAngle = newAngle = MathUtils.random(360);
            origSpeed = speed = MathUtils.random(50f, 120f);
            changeAngleCD = MathUtils.random(5f, 10f);
            attackDistance = MathUtils.random(220f, 240f);
            hp = MathUtils.random(5, 8);
            bounds.setVertices(new float[]{-25,-50, 25,-50, 25,25, 0,55, -25,25});
            pos.set(MathUtils.random(0, 2048), MathUtils.random(0,1024));
            bounds.setPosition(pos.x, pos.y);
            while(!possibleSpawn()){
                pos.set(MathUtils.random(0, 2048), MathUtils.random(0,1024));
                bounds.setPosition(pos.x, pos.y);
            }
        }

        /**
         * Rejects positions where the hull overlaps any island outline or touches the player's
         * start circle.
         */
        boolean possibleSpawn(){
            for(Island i : islands){
                if(Intersector.overlapConvexPolygons(i.bounds, bounds)){
                    return false;
                }
            }
            return !overlaps(bounds, playerStartArea);
        }

        void update(){
            // A sinking ship shrinks at 0.5 per second and fades at 1 alpha per second. It goes
            // inactive after 1 s and is then removed by the outer loop.
            if(sinking){
                size -= delta*0.5f;
                alpha -= delta;
                if(alpha <= 0){
                    active = false;
                }
                return ;
            }
            // Bounds are placed before this frame's move, so collision tests below use the
            // previous pose.
            bounds.setPosition(pos.x, pos.y);
            bounds.setRotation(shipAngle - 90);
            pos.x += (MathUtils.cosDeg(shipAngle)*speed)*delta;
            pos.y += (MathUtils.sinDeg(shipAngle)*speed)*delta;
            collisionT -= delta;
            // Each frame an island lies ahead, the target heading is nudged 10° to the ship's
            // turning side. collisionT then speeds up turning for 1 s.
            if(Pirates.this.islandCollision(pos.x, pos.y, (MathUtils.cosDeg(shipAngle)*50)*speed*delta,
                    (MathUtils.sinDeg(shipAngle)*50)*speed*delta)){
                collisionT = 1;
                newAngle += (turnRight) ? 10 : -10;
            }

            // attack point circles around the player
            attackAngle += delta * 10 * ((turnRight) ? -1 : 1);
            attackPos.set(playerPos.x + (MathUtils.cosDeg(attackAngle)*attackDistance),
                    playerPos.y + (MathUtils.sinDeg(attackAngle)*attackDistance));
            waveCD -= delta;
            if(waveCD < 0 && speed > 0){
                waveCD = 0.3f;
                waves.add(new Wave(pos.x + (MathUtils.cosDeg(shipAngle-180)*35), pos.y + (MathUtils.sinDeg(shipAngle-180)*35),
                        shipAngle, speed*0.5f, 1, 1));
            }

            float dst = Vector2.dst(pos.x, pos.y, attackPos.x, attackPos.y);

            // Hunters steer toward the orbit point and slow within 20 units of it. At 10 units
            // away, speed is half of origSpeed. Within 1 unit they stop.
            if(type == 2){
                if(dst > 1){
                    newAngle = Tools.getAngle(pos.x, pos.y, attackPos.x, attackPos.y);
                    speed = origSpeed * MathUtils.clamp(dst/20, 0, 1);
                } else {
                    speed = 0;
                }
            } else {
                // Wanderers pick a new random heading after 5-10 s at first, then every 10-20 s.
                changeAngleCD -= delta;
                if(changeAngleCD < 0){
                    changeAngleCD = MathUtils.random(10f, 20f);
                    newAngle = MathUtils.random(360);
                }
            }

            // Heading moves toward newAngle at 30° per second, ×4 during a collision turn and ×2
            // for hunters, and is clamped so it never overshoots.
            if(shipAngle > newAngle){
                shipAngle -= delta*30*((collisionT > 0) ? 4 : 1)*((type == 2) ? 2 : 1);
                if(shipAngle < newAngle) shipAngle = newAngle;
            } else if(shipAngle < newAngle){
                shipAngle += delta*30*((collisionT > 0) ? 4 : 1)*((type == 2) ? 2 : 1);
                if(shipAngle > newAngle) shipAngle = newAngle;
            }

            // Touching a pirate hull ends the round at once, regardless of remaining HP.
            if(Intersector.overlapConvexPolygons(playerBounds, bounds)){
                gameOver();
            }

            if(type == 2){
                // The hunter's cannon sits 40 units ahead, always aims at the player and fires
                // every 2.2 s. Enemy shots do not inherit the ship's motion.
                cannonPos.set(pos.x + (MathUtils.cosDeg(shipAngle)*40),  pos.y + (MathUtils.sinDeg(shipAngle)*40));
                cannonAngle = Tools.getAngle(cannonPos.x, cannonPos.y, playerPos.x, playerPos.y);
                cannonCD -= delta;
                if(cannonCD < 0){
                    cannonCD = 2.2f;
                    cannonBalls.add(new CannonBall(cannonPos.x + (MathUtils.cosDeg(cannonAngle)*6),
                            cannonPos.y + (MathUtils.sinDeg(cannonAngle)*6), cannonAngle, false, 0, 0));
                }
            } else {

                // Wanderers wrap 65 units beyond the map edges. Hunters are not wrapped because
                // they stay near the player's orbit point.
                if(pos.y < -65){
                    pos.y = 1089;
                } else if(pos.y > 1089){
                    pos.y = -65;
                }

                if(pos.x > 2113){
                    pos.x = -65;
                } else if(pos.x < -65){
                    pos.x = 2113;
                }

            }

        }

        void draw(){
            b.setColor(1,1,1,MathUtils.clamp(alpha, 0,1));
            m.drawTexture(shipR[type], pos.x, pos.y, false, false, size, shipAngle-90);
            b.setColor(Color.WHITE);
        }

        void drawCannon(){

            if(type == 2){
                b.setColor(1,1,1,MathUtils.clamp(alpha, 0,1));
                b.draw(cannonR, cannonPos.x - a.w(cannonR)/2, cannonPos.y - 3, a.w(cannonR)/2, 3,
                        a.w(cannonR), a.h(cannonR), size, size, cannonAngle - 90);
                b.setColor(Color.WHITE);
            }

        }

        /**
         * Each player hit removes 1 HP. Reaching zero starts sinking and pays 5 coins, on top of
         * the 1 coin the cannonball already pays.
         */
        public void takeDmg() {
            hp--;
            if(hp <= 0){
                sinking = true;
                earnedCoins(5, pos.x, pos.y);
            }
        }
    }

    /**
     * A wake mark that drifts with a velocity fixed at creation while growing and fading.
     */
    class Wave{

        float angle, size, posX, posY, alpha, velX, velY;
        boolean active = true;

        Wave(float posX, float posY, float angle, float speed, float size, float alpha){
            this.angle = angle;
            this.alpha = alpha;
            this.size = size;
            this.posX = posX;
            this.posY = posY;
            // Velocity is set once from the angle and speed. A negative speed, as debris uses,
            // sends the mark backwards.
            velX = MathUtils.cosDeg(angle)*speed;
            velY = MathUtils.sinDeg(angle)*speed;
        }

        /**
         * Grows 1.5 scale per second and fades 0.5 alpha per second. It lives 2 s from alpha 1, or
         * 1 s from debris's 0.5.
         */
        void update(){
            posX += velX * delta;
            posY += velY * delta;
            size += delta*1.5f;
            alpha -= delta*0.5f;
            if(alpha <= 0){
                active = false;
            }
        }

        void draw(){
            b.setColor(1,1,1,MathUtils.clamp(alpha, 0,1));
            m.drawTexture(waveR, posX, posY, false, false, size, angle-90);
            b.setColor(Color.WHITE);
        }

    }

    /**
     * A static island with one of three hand-drawn outlines around its centre. It also has a
     * 220-radius exclusion circle used only for spawn spacing.
     */
    class Island{

        Polygon bounds = new Polygon();
        Circle restrictedArea = new Circle();
        Vector2 pos = new Vector2();
        int type;

        Island(){
            int r = MathUtils.random(2);
            type = r;
            if(r == 0){
                bounds.setVertices(new float[]{-80,-130, 0,-105, 110,-140, 150,-50, 150,-10, 100,40, 50,130, -10,140, -100,80, -150,20, -120,-80});
            } else if(r == 1){
                bounds.setVertices(new float[]{-130,-120, 0,-110, 50,-115, 150,-50, 160,10, 100,45, 50,80, -10,120, -60,110, -160,40, -160,-80});
            } else if(r == 2){
                bounds.setVertices(new float[]{20,-65, 60,-75, 95,60, 50,85, -85,30, -85,10});
            }
            // Centres are kept at least 300 units from every map edge. The position is re-rolled
            // until the exclusion circle clears the start area and every earlier island.
            pos.set(MathUtils.random(300f, 1748f), MathUtils.random(300f, 724f));
            restrictedArea.set(pos.x, pos.y, 220);
            while(Intersector.overlaps(playerStartArea, restrictedArea) || islandOverlap(this)){
                pos.set(MathUtils.random(300f, 1748f), MathUtils.random(300f, 724f));
                restrictedArea.setPosition(pos.x, pos.y);
            }
            // The outline is positioned only after the final position is chosen.
            bounds.setPosition(pos.x, pos.y);
        }

        void update(){
            bounds.setPosition(pos.x, pos.y);
        }

        void draw(){
            m.drawTexture(islandR[type], pos.x, pos.y);
        }

    }

    class Cloud{

        float posX, posY, speed, size;
        int type;

        /**
         * Clouds start anywhere from 100 units left of the map to 100 right of it, at scale 0.6-1.
         */
        Cloud(){
            type = MathUtils.random(1);
            size = MathUtils.random(0.6f, 1);
            posX = MathUtils.random(-100,2148);
            posY = MathUtils.random(50, 974);
            speed = MathUtils.random(0.5f, 1);
        }

        void update(){
            // Drifts right at 10-20 units per second, then wraps to x = -100 with a new random
            // height.
            posX += delta*speed*20;
            if(posX > 2148){
                posX = -100;
                posY = MathUtils.random(50, 974);
            }
        }

        void draw(){
            m.drawTexture(cloudR[type], posX, posY, false, false, size, 0);
        }

    }

    /**
     * A 10-radius shot flagged as either the player's or an enemy's. The flag decides its speed
     * and which targets it can hit.
     */
    class CannonBall{

        boolean active = true, player;
        Circle bounds = new Circle();
        float velX, velY, shipVelX, shipVelY, speed;

        CannonBall(float posX, float posY, float angle, boolean player, float shipVelX, float shipVelY){
            this.player = player;
            this.shipVelX = shipVelX;
            this.shipVelY = shipVelY;
            velX = MathUtils.cosDeg(angle);
            velY = MathUtils.sinDeg(angle);

            // enemy shots are only heard when fired on screen
            if(player || posX > Pirates.this.camHandler.getCam().position.x - 400 && posX < Pirates.this.camHandler.getCam().position.x + 400 &&
                    posY > Pirates.this.camHandler.getCam().position.y - 240 && posY < Pirates.this.camHandler.getCam().position.y + 240){
                g.playSound(cannonS, 0.7f);
            }

            bounds.set(posX, posY, 10);
            // Player shots travel at 300 units per second, enemy shots at 200.
            speed = (player) ? 300 : 200;
        }

        void update(){
            // The ship displacement is added unscaled every frame. It was already one frame's
            // movement when captured at firing.
            bounds.x += velX*speed*delta + shipVelX;
            bounds.y += velY*speed*delta + shipVelY;

            // Shots are deactivated once 10 units outside the 800x480 view around the camera
            // centre.
            if(bounds.x < Pirates.this.camHandler.getCam().position.x - 410 || bounds.x > Pirates.this.camHandler.getCam().position.x + 410 ||
                    bounds.y < Pirates.this.camHandler.getCam().position.y - 250 || bounds.y > Pirates.this.camHandler.getCam().position.y + 250){
                active = false;
            }

            for(Debris d : debris){
                // Only player shots hit debris. Checking active stops one ball from hitting
                // several pieces after it explodes, and each hit pays 1 coin.
                if(player && active && d.active && Intersector.overlaps(bounds, d.bounds)){
                    d.split = true;
                    d.active = false;
                    earnedCoins(1, bounds.x, bounds.y);
                    explode();
                }
            }

            for(Pirate p : pirates){
                // Player shots skip pirates that are already sinking. Each hit deals 1 damage and
                // pays 1 coin.
                if(player && p.active && !p.sinking && overlaps(p.bounds, bounds)){
                    p.takeDmg();
                    earnedCoins(1, bounds.x, bounds.y);
                    explode();
                }
            }

            // Enemy shots only hurt the player: 10 HP per hit.
            if(!player && overlaps(playerBounds, bounds)){
                playerHit(1);
                explode();
            }
        }

        /**
         * Deactivating here makes the outer loop remove the ball this frame. The explosion takes
         * over at the impact point.
         */
        private void explode(){
            active = false;
            explosions.add(new Explosion(bounds.x, bounds.y));
        }

        void draw(){
            m.drawTexture(cannonBallR, bounds.x, bounds.y);
        }

    }

    class Explosion{

        int stage;
        float timer, posX, posY;

        /**
         * The sound plays as soon as the explosion is created, before its first frame is drawn.
         */
        Explosion(float posX, float posY){
            this.posX = posX;
            this.posY = posY;
            g.playSound(explosionS, 1);
        }

        /**
         * Advances one frame every 0.07 s. The stage is clamped at 6 so explosionR[stage] stays
         * within its 7 entries.
         */
        void update(){
            timer+=delta;
            if(timer > 0.07f){
                timer = 0;
                stage++;
                if(stage > 6) stage = 6;
            }
        }

        void draw(){
            m.drawTexture(explosionR[stage], posX, posY);
        }

    }

    /**
     * A drifting piece in three sizes, 0-2, with collision radii 15, 20 and 32.
     */
    class Debris{

        boolean active = true, split;
        float angle, speed, rotation, rotationSpd, velX, velY, waveCD, islandCollisionCD;
        Circle bounds = new Circle();
        int size;
        float[] radii = new float[]{15,20,32};

        Debris(float posX, float posY, int size){

            this.size = size;
            // Only size-2 pieces are moved away from the start area and island exclusion circles.
            // Split fragments stay at their parent's position.
            bounds.set(posX, posY, radii[size]);
            if(size == 2){
                while(restrictedOverlap()){
                    bounds.setPosition(MathUtils.random(0f, 2048f), MathUtils.random(0f, 1024f));
                }
            }
            rotation = MathUtils.random(360);
            rotationSpd = MathUtils.random(-1f, 1f);
            angle = MathUtils.random(360);
            velX = MathUtils.cosDeg(angle);
            velY = MathUtils.sinDeg(angle);
            // smaller debris moves faster
            int spd = (2 - size) * 10;
            speed = MathUtils.random(10 + spd, 30 + spd);

        }

        /**
         * Used only when spawning. It tests the 220-unit exclusion circles, not the coastlines.
         */
        boolean restrictedOverlap() {
            if (Intersector.overlaps(playerStartArea, bounds)) {
                return true;
            }
            for (Island i : islands) {
                if (Intersector.overlaps(i.restrictedArea, bounds)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Used while moving. It tests the real island outlines.
         */
        boolean islandOverlap(){
            for(Island i : islands){
                if(overlaps(i.bounds, bounds)){
                    return true;
                }
            }
            return false;
        }

        void update(){
            rotation += rotationSpd*delta*20;
            bounds.x += velX*delta*speed;
            bounds.y += velY*delta*speed;
            // Wraps 40 units beyond each map edge, matching the largest radius so pieces leave the
            // view before reappearing.
            if(bounds.y < -40){
                bounds.y = 1064;
            } else if(bounds.y > 1064){
                bounds.y = -40;
            }
            if(bounds.x > 2088){
                bounds.x = -40;
            } else if(bounds.x < -40){
                bounds.x = 2088;
            }
            islandCollisionCD -= delta;
            // On touching a coast, the piece reverses direction. The 2 s cooldown stops it
            // flipping back while it is still overlapping.
            if(islandCollisionCD <= 0 && islandOverlap()){
                velX *= -1;
                velY *= -1;
                angle += 180;
                islandCollisionCD = 2;
            }
            // Ramming the player costs (size + 1) × 10 HP and destroys the piece without splitting
            // it or paying coins.
            if(overlaps(playerBounds, bounds)){
                playerHit(size + 1);
                active = false;
                explosions.add(new Explosion(bounds.x, bounds.y));
            }
            waveCD -= delta;
            if(waveCD < 0){
                waveCD = 0.4f;
                // The wake moves backward at half speed, scaled to radius/32: 1 for large pieces
                // and about 0.47 for the smallest, starting at half alpha.
                waves.add(new Wave(bounds.x, bounds.y, angle, -speed*0.5f, radii[size]/32, 0.5f));
            }
        }

        void draw(){
            // Sprite rotation is cosmetic: it changes at up to 20° per second and does not affect
            // the heading.
            m.drawTexture(debrisR[size], bounds.x, bounds.y, false, false, 1, rotation);
        }

    }

}
