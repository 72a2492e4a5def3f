/*
 * Runs a brick-breaking arcade game on a fixed 480 by 800 camera, where a touch-steered paddle
 * returns balls into a 6-column by 8-row brick grid built from one of eleven random patterns.
 * load() shows the instruction card, builds a level through reset() and queues assets. update()
 * only polls the asset manager until loading finishes; after that, each frame moves the paddle,
 * then advances balls, projectiles, falling items and bricks in that order, removing inactive
 * entries by iterating backwards. The inner classes share the outer frame delta, entity arrays and
 * particle pools, so brick collision checks read the live ball list and destroyed bricks drop
 * items into the outer list. Losing every ball starts a transition whose listener calls reset(),
 * and clearing every brick resets at once.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class BrickBreaker extends AppHandler {

    /**
     * Selects the track file: with 5, the path built in loadAssets and updateAssets is
     * "music/music5.mp3", and both places must build the same string for manager.get to find the
     * loaded asset.
     */
    static final int MUSIC = 5;

    // Main Graphics
    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    Transition transition;
    /**
     * Set once the last ball is gone, so gameOver() starts the transition only once; reset()
     * clears it.
     */
    boolean gameOver;
    /**
     * Opacity of the instruction card, moved toward 1 or 0 by updateInstructions; drawDefaultUI
     * draws the exit icon at 1 - instrAlpha.
     */
    float instrAlpha;
    /**
     * False after every reset; balls only move and the paddle only follows touches once a tap sets
     * it.
     */
    boolean gameStarted;

    // Transition Listener
    TransitionListener listener = new TransitionListener() {

        @Override
        public void transitionDone(int id) {
            // Called when the transition started by gameOver() completes, so a fresh level
            // replaces the lost one; the id is not read.
            reset();
        }
    };

    // Asset Management
    TextureRegion backgroundR, instructionsR, ballR, powerBallR;
    /**
     * Brick.updateTexture picks indices 0 to 5 from this array, two variants per health level.
     */
    TextureRegion[] brickR = new TextureRegion[6];
    TextureRegion paddleR, powerPaddleR, projectileR, powerFireR;
    Sound bounceS;
    /**
     * Every bounce picks index 0 or 1 with MathUtils.random(1).
     */
    Sound[] impactS = new Sound[2];

    // Game World Mechanics
    static final int WIDTH = 480, HEIGHT = 800;

    // Ball
    protected static final float BALL_R = 10;
    static final float BOUNCE_VOL = 0.9f;

    // Paddle
    float paddleX = 240;
    /**
     * Touches only steer the paddle inside the bottom 3/8 of the screen: HEIGHT * 3 / 8 = 300, so
     * y from 0 to 300.
     */
    Rectangle paddleAreaRect = new Rectangle(0, 0, WIDTH, HEIGHT * 3 / 8);
    protected static final float PADDLE_W = 125, PADDLE_H = 19;
    /**
     * Bottom edge is PADDLE_H * 3 + 13.5 = 70.5 and top is 89.5, so the centre is y 80, where
     * draw() centres the paddle texture; update() rebuilds the rectangle with the same values.
     */
    Rectangle paddleRect = new Rectangle(paddleX - PADDLE_W / 2, PADDLE_H * 3 + 13.5f, PADDLE_W, PADDLE_H);

    // Bricks
    protected static final float BRICK_W = 80, BRICK_H = 40;

    // Touch Controls
    boolean isTouched;
    boolean justTouched;
    float x, y;

    // Buttons
    Circle playCirc = new Circle(312, 245, 60); // 120 x 120
    Circle closeCirc = new Circle(168, 245, 60); // 120 x 120
    Circle exitCirc = new Circle(450, 670, 35);

    // Lists
    Array<Ball> ballArray = new Array<Ball>();
    Array<Brick> brickArray = new Array<Brick>();
    Array<Item> items = new Array<Item>();
    Array<Projectile> projectiles = new Array<Projectile>();

    /**
     * cannonTimer is the power-up time left, set to 5 by a caught FIRE item; cannonCD is the time
     * until the next shot, set to 0.6 after each one and kept across resets.
     */
    float cannonTimer, cannonCD;

    // Misc
    static final String folder = "brickBreaker";
    /**
     * Whether the instruction card should show; updateInstructions fades instrAlpha toward this
     * state.
     */
    boolean instructions;
    /**
     * Frame time copied at the start of update(); the inner classes read it for movement, ghost
     * fading and particle drawing.
     */
    float delta;
    Particles particles;

    public BrickBreaker(Game game) {

        super(game);

        // Main Graphics
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        // Particles reads its eight effect files here, outside the AssetManager queue used by
        // loadAssets.
        particles = new Particles();

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    /**
     * Appends bricks for one of eleven patterns chosen by MathUtils.random(10), which returns 0 to
     * 10 inclusive. In every pattern i is the column (0-5) and j the row counted from the top
     * (0-7), passed as Brick's gridX and gridY, so a full grid spans the 480 width. It only
     * appends, so reset() clears brickArray first.
     */
    public void populateGrid() {

        // Selects random level pattern
        switch (MathUtils.random(10)) {

            case 0: {

                // Horizontal Stripe
                for (int i = 0; i < 6; i++) {

                    // Fills columns 0, 2 and 4 completely, 24 bricks; the row sets health, 1 on
                    // even rows and 2 on odd rows.
                    if (i % 2 == 0) {

                        for (int j = 0; j < 8; j++) {

                            int health = 1;

                            if (j % 2 == 0) {

                                health = 1;

                            } else {

                                health = 2;
                            }

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 1: {

                // Vertical Stripe
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        // Fills rows 0, 2, 4 and 6 across all columns, 24 bricks; the column sets
                        // health, 1 for even and 2 for odd.
                        if (j % 2 == 0) {

                            int health = 1;

                            if (i % 2 == 0) {

                                health = 1;

                            } else {

                                health = 2;
                            }

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 2: {

                // Box
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        // Columns 1-4 of rows 2-5 stay empty, leaving a 32-brick frame of health 2
                        // around a 4 by 4 hole.
                        if (i >= 1 && i <= 4 && j >= 2 && j <= 5) {

                        } else {

                            int health = 2;

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 3: {

                // Big Dots
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        // Only cells with both coordinates even, 12 bricks; rows 0 and 4 get
                        // health 3, rows 2 and 6 health 1.
                        if (i % 2 == 0 && j % 2 == 0) {

                            int health = 1;

                            if (j % 4 == 0) {

                                health = 3;

                            } else {

                                health = 1;
                            }

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 4: {

                // Wall
                for (int i = 1; i < 5; i++) {

                    for (int j = 0; j < 8; j++) {

                        // Columns 1-4 only, in the two top and two bottom rows, 16 bricks; columns
                        // 1 and 4 get health 3, columns 2 and 3 get 2.
                        if ((j >= 0 && j <= 1) || (j >= 6 && j <= 7)) {

                            int health = 2;

                            if (i != 1 && i != 4) {

                                health = 2;

                            } else {

                                health = 3;
                            }

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 5: {

                // Sparse Dots
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        // Bricks go where column times row is a multiple of 3, so all of row 0,
                        // column 0, column 3 and rows 3 and 6: column 2 row 3 gives 6 and gets a
                        // brick, while column 2 row 2 gives 4 and stays empty.
                        if ((j * i) % 3 == 0) {

                            brickArray.add(new Brick(i, j, 1));
                        }
                    }
                }

                break;
            }

            case 6: {

                // Dots
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        int product = j * i;

                        // Even products get a brick, so every cell of an even column or even row;
                        // multiples of 4 get health 2 and the rest 3. For example, column 1 row 2
                        // gives 2 and health 3, column 2 row 2 gives 4 and health 2, and column 0
                        // gives 0 and health 2.
                        if (product % 2 == 0) {

                            int health = 3;

                            if (product % 4 == 0) {

                                health = 2;
                            } else {

                                health = 3;
                            }

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 7: {

                // Ellipse
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        int product = j * i;

                        // Products from 13 to 35 exclusive fill the lower right of the grid, with
                        // 21 to 27 at health 3: column 4 row 6 gives 24 and health 3, column 3 row
                        // 5 gives 15 and health 2, and column 5 row 7 gives 35, which is left out.
                        if (product > 12 && product < 36) {

                            int health = 2;

                            if (product > 20 && product < 28) {

                                health = 3;

                            } else {

                                health = 2;
                            }

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 8: {

                // Double Line
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        // Integer divides here are intentional
                        if (j / 2 == i || j / 2 == i - 3 || j / 2 == i - 6 || j / 2 == i + 3 || j / 2 == i + 6) {

                            // j / 2 pairs rows into bands 0 to 3, so each brick here covers two
                            // rows of a column; within these ranges only the i, i - 3 and i + 3
                            // tests can match. Column 1 rows 2-3 (band 1) and column 4 rows 2-3
                            // (band 4 - 3) get health 1, while column 0 rows 6-7 (band 0 + 3) get
                            // health 2.
                            int health = 1;

                            if (j / 2 == i || j / 2 == i - 3) {

                                health = 1;

                            } else {

                                health = 2;
                            }

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 9: {

                // Collision Course
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        // Within the grid, column minus row can only be -6, -4, -2, 0, 2 or 4
                        // among the tested offsets, giving a checkerboard of cells with matching
                        // parity. A difference of 2 or 4 either way gets health 3, and 0 or -6
                        // gets health 1: column 1 row 3 gives 3, column 2 row 2 gives 1, and
                        // column 0 row 6 gives 1.
                        if (i == j || i == j - 2 || i == j - 4 || i == j - 6 || i == j - 8 || i == j + 2 || i == j + 4
                                || i == j + 6 || i == j + 8) {

                            int health = 1;

                            if (i == j - 2 || i == j - 4 || i == j + 2 || i == j + 4) {

                                health = 3;

                            } else {

                                health = 1;
                            }

                            brickArray.add(new Brick(i, j, health));
                        }
                    }
                }

                break;
            }

            case 10: {

                // Angled Dots
                for (int i = 0; i < 6; i++) {

                    for (int j = 0; j < 8; j++) {

                        // The product is halved with integer division before the modulo: column 1
                        // row 1 gives 0 and a brick, column 1 row 3 gives 1 and none, column 2 row
                        // 3 gives 3 and a brick; all have health 2.
                        if (((j * i / 2) % 3) == 0) {

                            brickArray.add(new Brick(i, j, 2));
                        }
                    }
                }

                break;
            }
        }
    }

    /**
     * Runs last in update(). instrAlpha moves toward the instructions state at 2 per second, so a
     * full fade takes 0.5 s, and is clamped to 0..1. Taps only reach the buttons once the card is
     * at least 0.95 opaque, so they cannot be pressed while it is mostly faded.
     */
    void updateInstructions() {

        if (instructions) {

            if (instrAlpha < 1) {

                instrAlpha += delta * 2;

                if (instrAlpha > 1) {

                    instrAlpha = 1;
                }
            }
        }

        if (!instructions) {

            if (instrAlpha > 0) {

                instrAlpha -= delta * 2;

                if (instrAlpha < 0) {

                    instrAlpha = 0;
                }
            }
        }

        if (justTouched) {

            if (instrAlpha >= 0.95f) {

                // The gameStarted check in update() already ran this frame, so the tap that hides
                // the card does not also start play.
                if (playCirc.contains(x, y)) {

                    instructions = false;

                } else if (closeCirc.contains(x, y)) {

                    leave();
                }
            }
        }
    }

    @Override
    public void leave() {

        g.appTransition.start(Game.APP_TO_MAIN);
    }

    /**
     * Builds a fresh level and is called from load(), from the transition listener after a loss,
     * and from update() when every brick is gone. The paddle returns to x 240, one straight ball
     * spawns, and gameStarted goes false, so play waits for a tap. Instruction state and cannonCD
     * are left as they are.
     */
    void reset() {

        // Bricks
        brickArray.clear();
        // brickArray must be empty first, since populateGrid only appends.
        populateGrid();

        // Items
        projectiles.clear();
        items.clear();
        // Ends a running cannon power-up; draw() then switches back to the plain paddle texture,
        // because it tests cannonTimer.
        cannonTimer = 0;

        // Paddle
        paddleX = 240;
        paddleRect.x = paddleX - PADDLE_W / 2;

        // Ball
        ballArray.clear();
        spawnBall();
        gameStarted = false;
        gameOver = false;
    }

    @Override
    public void update(float delta) {

        // Delta
        this.delta = delta;

        // Input
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // While loading, only the asset manager advances; the level from load()'s reset() stays
        // still until updateAssets reports completion.
        if (loadingAssets) {

            updateAssets();

            return;
        }

        // With the card hidden, a tap starts play; until then balls stay put and the paddle
        // ignores touches.
        if (!instructions) {

            if (justTouched) {

                if (!gameStarted) {

                    gameStarted = true;
                }
            }
        }

        // Paddle Position
        if (isTouched) {

            // The paddle moves toward the touch x at 2200 units per second and snaps onto x if the
            // step overshoots. With delta 0.016 the step is 35.2, so from 240 toward a touch at
            // 260 it would reach 275.2 and is set to 260.
            if (paddleAreaRect.contains(x, y)) {

                if (gameStarted) {

                    if (x > paddleX) {

                        paddleX += 2200 * delta;

                        if (paddleX > x) {

                            paddleX = x;
                        }

                    } else if (x < paddleX) {

                        paddleX -= 2200 * delta;

                        if (paddleX < x) {

                            paddleX = x;
                        }
                    }

                    paddleRect.set(paddleX - PADDLE_W / 2, PADDLE_H * 3 + 13.5f, PADDLE_W, PADDLE_H);
                }
            }
        }

        // Cannons
        cannonTimer -= delta;

        // cannonTimer keeps falling below zero. While it is positive, a shot leaves the top centre
        // of the paddle every 0.6 s, and the first fires at once when cannonCD is already below
        // zero.
        if (cannonTimer > 0) {

            cannonCD -= delta;

            if (cannonCD < 0) {

                cannonCD = 0.6f;
                projectiles.add(new Projectile(paddleRect.x + paddleRect.width / 2, paddleRect.y));
            }
        }

        // Balls
        if (gameStarted) {

            // Iterating backwards lets removeIndex drop a finished ball without skipping the next
            // one; projectiles, items and bricks use the same pattern.
            for (int i = ballArray.size - 1; i >= 0; i--) {

                Ball b = ballArray.get(i);

                if (b.active) {

                    b.update();

                    if (Intersector.overlaps(b.bounds, paddleRect)) {

                        g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);

                        // velY is only flipped while the ball moves down, so a ball that overlaps
                        // the paddle for several frames is not sent back down.
                        if (b.velY < 0) {

                            b.velY *= -1;
                        }

                        // Horizontal speed comes from the hit point: offset / 125 / 2 * 800, or
                        // 3.2 per unit from the paddle centre. A ball 50 units right gets 160, an
                        // edge hit at 62.5 gets 200, and a centre hit goes straight up.
                        b.velX = ((b.bounds.x - paddleX) / PADDLE_W / 2) * 800;

                        // The effect is placed on the paddle's top edge, 70.5 + 19 = 89.5.
                        particles.create(b.bounds.x, PADDLE_H * 3 + 13.5f + PADDLE_H, particles.paddle);
                    }

                } else {

                    ballArray.removeIndex(i);
                }
            }
        }

        // Projectiles
        for (int i = projectiles.size - 1; i >= 0; i--) {

            Projectile p = projectiles.get(i);
            p.update();

            if (p.active == false) {

                projectiles.removeIndex(i);
            }
        }

        // Items
        for (int i = items.size - 1; i >= 0; i--) {

            Item item = items.get(i);
            item.update(delta);

            if (item.active) {

                // A coin adds 4 coins, an extra-ball item spawns an angled ball at the item's x,
                // and any other item restarts the cannon timer at 5 s.
                if (Intersector.overlaps(item.bounds, paddleRect)) {

                    if (item.isCoin) {

                        g.addCoins(4);
                        g.playSound(a.coinS);

                    } else {

                        if (item.type == Item.EXTRA_BALL) {

                            spawnBall(item.bounds.x);

                        } else {

                            cannonTimer = 5;
                        }
                    }

                    // Marking the item inactive lets the check below remove it in this same pass.
                    item.active = false;
                }
            }

            if (!item.active) {

                items.removeIndex(i);
            }
        }

        // Bricks
        for (int i = brickArray.size - 1; i >= 0; i--) {

            Brick b = brickArray.get(i);
            // Brick.update tests every ball against this brick, so brick collisions use the
            // positions the balls just moved to; a brick at zero health spawns its item and is
            // removed here.
            b.update();

            if (!b.active) {

                brickArray.removeIndex(i);
            }
        }

        // gameOver() starts the transition once; the gameOver flag stops a restart each frame
        // until the listener's reset() clears it.
        if (ballArray.size <= 0) {

            if (!gameOver) {

                gameOver();
            }
        }

        // Wins and Losses
        if (brickArray.size == 0) {

            // Clearing the board builds a new random level at once, with a new ball and the paddle
            // recentred, waiting for a tap.
            reset();
        }

        transition.update(delta);

        if (justTouched) {

            if (exitCirc.contains(x, y)) {

                if (!instructions) {

                    leave();
                }
            }
        }

        updateInstructions();
    }

    /**
     * Starts at x 240, y 97.5 with no horizontal speed, so it rises straight up at 250 once play
     * begins.
     */
    public void spawnBall() {

        ballArray.add(new Ball(WIDTH / 2, 97.5f, false));
    }

    // Random ball angle
    public void spawnBall(float bx) {

        // Placed at the caught item's x, 5 units higher than the starting ball, with a random
        // horizontal speed between -180 and 180.
        ballArray.add(new Ball(bx, 102.5f, true));
    }

    @Override
    public void load() {

        g.app = this;
        g.m.setOrientation(true);

        // Instruction Text
        instrAlpha = 1;
        // Starting fully opaque lets updateInstructions accept taps on the card's buttons as soon
        // as loading ends.
        instructions = true;

        // The first level exists before loading begins; update() leaves it untouched until the
        // assets are ready.
        reset();
        loadAssets();
    }

    /**
     * Only queues files; none can be fetched until manager.update() in updateAssets returns true,
     * and the paths must match those passed to manager.get there.
     */
    private void loadAssets() {

        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        // Music Loading
        manager.load("music/music" + MUSIC + ".mp3", Music.class);

        // Graphics Loading
        manager.load("arcade/brickBreaker/items.atlas", TextureAtlas.class);

        // Sound Loading
        manager.load("arcade/brickBreaker/bounce.mp3", Sound.class);
        manager.load("arcade/brickBreaker/impact0.mp3", Sound.class);
        manager.load("arcade/brickBreaker/impact1.mp3", Sound.class);
    }

    private void updateAssets() {

        // Progress is read before this frame's loading step, so it lags by one step.
        loadingProgress = manager.getProgress();

        // AssetManager.update loads a step and returns true once every queued asset is in memory;
        // only then are regions and sounds looked up. loadingAssets is cleared last, so update()
        // keeps returning early until they are set.
        if (manager.update()) {

            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            // Sprite Sheet
            TextureAtlas atlas = manager.get("arcade/brickBreaker/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            ballR = atlas.findRegion("ball");
            Tools.loadArray(atlas, brickR, "brick");
            paddleR = atlas.findRegion("paddle");
            powerPaddleR = atlas.findRegion("powerPaddle");
            projectileR = atlas.findRegion("projectile");
            powerBallR = atlas.findRegion("powerBall");
            powerFireR = atlas.findRegion("powerFire");

            // Sound Files
            bounceS = manager.get("arcade/brickBreaker/bounce.mp3", Sound.class);
            impactS[0] = manager.get("arcade/brickBreaker/impact0.mp3", Sound.class);
            impactS[1] = manager.get("arcade/brickBreaker/impact1.mp3", Sound.class);

            loadingAssets = false;
        }
    }

    /**
     * Transition id 0 is not read by the listener, which resets the level; drawGameOver shows the
     * text while the flag stays set.
     */
    private void gameOver() {

        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {

        // clear() unloads every asset this manager loaded before it is disposed; the particle
        // effects were not loaded through it.
        manager.clear();
        manager.dispose();
        debug.dispose();
    }

    @Override
    public void draw() {

        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        // The paddle uses the power texture while cannonTimer is positive and is centred on
        // paddleX and y 80, the centre of paddleRect.
        b.enableBlending();

        // Paddle
        b.draw(cannonTimer > 0 ? powerPaddleR : paddleR, paddleX - a.w(paddleR) / 2, 80 - a.h(paddleR) / 2);

        // Entities
        for (Ball ball : ballArray) {

            ball.draw();
        }

        for (Projectile projectile : projectiles) {

            projectile.draw();
        }

        // Later draws land on top: bricks cover balls and projectiles, items and particles cover
        // bricks, and the instruction card comes last.
        for (Brick brick : brickArray) {

            brick.draw();
        }

        for (Item item : items) {

            item.draw();
        }

        // Particles
        particles.draw();

        // HUD
        drawDefaultUI();
        drawInstructions();

        b.end();

        // Runs after the main pass has ended and opens its own pass for the text.
        drawGameOver();
    }

    /**
     * The transition is drawn every frame; while gameOver is set, the text is centred across the
     * full width at y HEIGHT - 340 = 460, wrapping at the newline.
     */
    private void drawGameOver() {

        transition.draw();

        if (gameOver) {

            b.begin();

            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, HEIGHT - 340, WIDTH, Align.center, true);

            b.end();
        }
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

    void drawDefaultUI() {

        // The exit icon fades in as the instruction card fades out; the colour returns to opaque
        // white so the coin display and later sprites are not tinted.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 168);
    }

    void drawInstructions() {

        if (instrAlpha == 0) {

            return;
        }

        b.setColor(1, 1, 1, instrAlpha);

        // The card's x is 245 minus half the region width and its y is HEIGHT / 4 = 200;
        // instrAlpha is also passed in the two arguments after the region size.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, HEIGHT / 4, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

        b.setColor(1, 1, 1, 1);
    }

    /**
     * Called from Brick.update, so each item starts at the centre of the brick that broke.
     */
    public void spawnItem(float x, float y) {

        items.add(new Item(x, y));
    }

    /**
     * A circle of radius BALL_R moved each frame by velX and velY units per second, using the
     * outer delta. update() moves it and records a trail of up to GHOSTS fading copies drawn
     * behind it. Below y -100 it marks itself inactive and the outer ball loop removes it.
     */
    public class Ball {

        Circle bounds;
        public float velY, velX;
        protected static final int GHOSTS = 45;
        Vector2[] ghostBalls = new Vector2[GHOSTS];
        float[] ghostAlpha = new float[GHOSTS];
        public boolean active;

        public Ball(float x, float y, boolean angled) {

            bounds = new Circle();
            a = g.a;
            // Every ball starts moving up at 250 units per second; without angled, velX stays 0.
            velY = 250;

            if (angled) {

                velX = MathUtils.random(-180f, 180f);
            }

            bounds.set(x, y, BALL_R);
            active = true;

            // The trail slots are allocated once; ghostAlpha starts at 0, so every slot starts
            // free.
            for (int i = 0; i < GHOSTS; i++) {

                ghostBalls[i] = new Vector2(0, 0);
            }
        }

        public void update() {

            move();
            updateGhosts();
        }

        /**
         * Walls are tested on the position from the last step, before moving. x is held to 10..470
         * (radius 10 inside the 480 width) and y to at most 646, and the matching velocity
         * component reverses, so a ball at x 475 is set to 470 and velX changes sign. The bottom
         * has no wall.
         */
        public void move() {

            // Bounds
            if (bounds.x > WIDTH - 10) {

                g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
                bounds.x = WIDTH - 10;
                velX *= -1;

                particles.create(WIDTH + BALL_R / 4, bounds.y, particles.rightWall);
            }

            if (bounds.x < 10) {

                g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
                bounds.x = 10;
                velX *= -1;

                particles.create(-BALL_R / 4, bounds.y, particles.leftWall);
            }

            if (bounds.y > 646) {

                g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
                bounds.y = 646;
                velY *= -1;

                particles.create(bounds.x, 666, particles.topWall);
            }

            bounds.x += velX * delta;
            bounds.y += velY * delta;

            // Destroy ball
            if (bounds.y < -100) {

                // With no bottom wall the ball leaves through the floor; once the outer loop
                // removes the last one, game over follows.
                active = false;
            }
        }

        /**
         * Each live ghost loses 0.3 alpha per second, so one started at 0.2 lasts about 0.67 s;
         * then the first free slot takes the ball's current position. At 60 frames per second
         * about 40 of the 45 slots are in use, and with none free no ghost is added that frame.
         */
        public void updateGhosts() {

            // Tailing Ghosts
            for (int i = 0; i < GHOSTS; i++) {

                if (ghostAlpha[i] > 0) {

                    ghostAlpha[i] -= delta * 0.3f;
                }
            }

            // Create new ghost
            for (int i = 0; i < GHOSTS; i++) {

                if (ghostAlpha[i] <= 0) {

                    ghostAlpha[i] = 0.2f;
                    ghostBalls[i].x = bounds.x;
                    ghostBalls[i].y = bounds.y;
                    // Returning after one slot adds at most one ghost per frame.
                    return;
                }
            }
        }

        public void drawGhosts() {

            for (int i = 0; i < GHOSTS; i++) {

                if (ghostAlpha[i] > 0) {

                    // A new ghost at alpha 0.2 gets colour 1 - 0.6 = 0.4 and brightens toward 1 as
                    // alpha falls; the value passed after the flip flags, alpha * 2.5, goes from
                    // 0.5 toward 0.
                    g.b.setColor(1 - ghostAlpha[i] * 3, 1 - ghostAlpha[i] * 3, 1 - ghostAlpha[i] * 3, ghostAlpha[i]);
                    m.drawTexture(ballR, ghostBalls[i].x, ghostBalls[i].y, false, false, ghostAlpha[i] * 0.5f * 5, 0);
                }
            }

            // Resetting to white keeps the ball and later sprites from taking the last ghost's
            // colour.
            g.b.setColor(Color.WHITE);
        }

        public void removeGhosts() {

            for (int i = 0; i < GHOSTS; i++) {

                if (ghostAlpha[i] > 0) {

                    ghostAlpha[i] = 0;
                }
            }
        }

        public void draw() {

            // The ghosts are drawn first, so the ball sits over its own trail.
            drawGhosts();
            m.drawTexture(ballR, bounds.x, bounds.y, false, false, 1, 0);
        }

    }

    /**
     * Occupies one grid cell and absorbs hits; its own update() compares every ball with its
     * bounds and picks a face to bounce from. Each hit removes one health and rerolls the texture,
     * and at zero health the brick deactivates and drops an item.
     */
    public class Brick {

        Vector2 pos;
        Rectangle bounds;
        int gridX, gridY, health;
        boolean active;
        int textureIndex;

        Brick(int gridX, int gridY, int health) {

            pos = new Vector2();
            bounds = new Rectangle();
            this.gridX = gridX;
            this.gridY = gridY;
            this.health = health;
            active = true;
            // The centre is column * 80 + 40 across and 610 - row * 40 up, so column 2 row 1 sits
            // at (200, 570) and rows run downward from y 610 to 330.
            pos.set(gridX * BRICK_W + BRICK_W / 2, 610 - gridY * BRICK_H);
            updateTexture();
            // Bounds are inset by 1 on each side to 78 by 38, so the brick at (200, 570) collides
            // over x 161-239 and y 551-589, and neighbours' bounds do not touch.
            bounds.set(pos.x - BRICK_W / 2 + 1, pos.y - BRICK_H / 2 + 1, BRICK_W - 2, BRICK_H - 2);
        }

        /**
         * Chooses one of two variants per health level: health 3 uses 4 or 5, health 2 uses 2 or
         * 3, and anything else, including 1 or below, uses 0 or 1. The roll repeats after every
         * hit, so the variant can change even when health stays in the same level.
         */
        private void updateTexture() {

            if (health == 2) {

                textureIndex = MathUtils.random(2, 3);

            } else if (health == 3) {

                textureIndex = MathUtils.random(4, 5);

            } else {

                textureIndex = MathUtils.random(1);
            }
        }

        public void update() {

            checkCollisions();

            // The outer loop removes this brick in the same pass it deactivates, so spawnItem runs
            // once per brick.
            if (health <= 0) {

                active = false;
                spawnItem(pos.x, pos.y);
            }
        }

        /**
         * Acts only while the ball moves up into the bottom face, so an overlap lasting several
         * frames reverses and damages once; the other three faces guard their own axis the same
         * way.
         */
        public void bounceBottom(Ball b) {

            if (b.velY > 0) {

                g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
                b.velY *= -1;

                particles.create(b.bounds.x, pos.y - BRICK_H / 2, particles.brickBottom);

                impact();
            }
        }

        public void bounceRight(Ball b) {

            if (b.velX < 0) {

                g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
                b.velX *= -1;

                particles.create(pos.x + BRICK_W / 2, b.bounds.y, particles.brickRight);

                impact();
            }
        }

        public void bounceTop(Ball b) {

            if (b.velY < 0) {

                g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
                b.velY *= -1;

                particles.create(b.bounds.x, pos.y + BRICK_H / 2, particles.brickTop);

                impact();
            }
        }

        public void bounceLeft(Ball b) {

            if (b.velX > 0) {

                g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
                b.velX *= -1;

                particles.create(pos.x - BRICK_W / 2, b.bounds.y, particles.brickLeft);

                impact();
            }
        }

        void impact() {

            health--;
            updateTexture();
        }

        /**
         * Projectile hits count as bottom hits: the effect appears on the bottom face at the
         * shot's x, and damage is one point, as with a ball.
         */
        void impactProjectile(float p) {

            particles.create(p, pos.y - BRICK_H / 2, particles.brickBottom);
            impact();
        }

        /**
         * Coordinates outside columns 0-5 or rows 0-7 count as empty; otherwise a linear scan of
         * brickArray, so bricks already removed this frame no longer count.
         */
        public boolean brickExists(int x, int y) {

            // Check game world bounds
            if (x < 0 || x > 5 || y < 0 || y > 7) {

                return false;
            }

            for (Brick b : brickArray) {

                if (b.gridX == x && b.gridY == y) {

                    return true;
                }
            }

            return false;
        }

        /**
         * For each overlapping ball, the quadrant of the ball centre relative to the brick centre
         * picks two candidate faces; a centre exactly on pos.x counts as left, and exactly on
         * pos.y counts as top.
         */
        public void checkCollisions() {

            for (Ball ball : ballArray) {

                if (Intersector.overlaps(ball.bounds, bounds)) {

                    if (ball.bounds.x > pos.x && ball.bounds.y < pos.y) {

                        if (ball.bounds.x - (pos.x + BRICK_W / 2 - BALL_R * 2) <= pos.y - ball.bounds.y
                                && ball.velY > 0 && !brickExists(gridX, gridY + 1)) {

                            bounceBottom(ball);

                        } else {

                            // With the bottom ruled out, the right face is tried, and it does
                            // nothing unless the ball moves left.
                            bounceRight(ball);
                        }

                    } else if (ball.bounds.x > pos.x && ball.bounds.y >= pos.y) {

                        // The same comparison against the distance above the centre; the top face
                        // needs a falling ball and no brick in row gridY - 1, since rows count
                        // downward.
                        if (ball.bounds.x - (pos.x + BRICK_W / 2 - BALL_R * 2) <= ball.bounds.y - pos.y && ball.velY < 0
                                && !brickExists(gridX, gridY - 1)) {

                            bounceTop(ball);

                        } else {

                            bounceRight(ball);
                        }

                    } else if (ball.bounds.x <= pos.x && ball.bounds.y < pos.y) {

                        if ((pos.x - BRICK_W / 2 + BALL_R * 2) - ball.bounds.x <= pos.y - ball.bounds.y && ball.velY > 0
                                && !brickExists(gridX, gridY + 1)) {

                            bounceBottom(ball);

                        } else {

                            bounceLeft(ball);
                        }

                    } else if (ball.bounds.x <= pos.x && ball.bounds.y >= pos.y) {

                        if ((pos.x - BRICK_W / 2 + BALL_R * 2) - ball.bounds.x <= ball.bounds.y - pos.y && ball.velY < 0
                                && !brickExists(gridX, gridY - 1)) {

                            bounceTop(ball);

                        } else {

                            bounceLeft(ball);
                        }
                    }
                }
            }
        }

        public void draw() {

            m.drawTexture(brickR[textureIndex], pos.x, pos.y);
        }

    }

    /**
     * A pickup dropped where a brick breaks, falling at 150 units per second. 96% are coins; of
     * the rest, 80% are extra balls and 20% cannon power-ups, about 3.2% and 0.8% of all drops.
     * The outer update removes it once the paddle catches it.
     */
    public class Item {

        static final int EXTRA_BALL = 0, FIRE = 1;

        Circle bounds;
        /**
         * delta stores the value passed to update for move(), and hides the outer delta field
         * inside this class.
         */
        float velY, delta;
        boolean isCoin;
        int type;
        boolean active;
        float coinTime;
        int coinFrame;

        public Item(float x, float y) {

            bounds = new Circle();
            isCoin = MathUtils.randomBoolean(0.96f);
            velY = -150;

            if (!isCoin) {

                type = MathUtils.randomBoolean(0.8f) ? EXTRA_BALL : FIRE;
            }

            bounds.set(x, y, BALL_R);
            active = true;
        }

        public void update(float delta) {

            this.delta = delta;
            move();

            // The coin frame advances every 0.04 s through frames 0-19, a cycle every 0.8 s;
            // resetting coinTime to 0 drops any time beyond 0.04. The counter also runs for
            // power-ups, whose draw does not use it.
            coinTime += delta;

            if (coinTime >= 0.04f) {

                coinTime = 0;
                coinFrame++;

                if (coinFrame > 19) {

                    coinFrame = 0;
                }
            }
        }

        public void move() {

            bounds.y += delta * velY;
        }

        public void draw() {

            if (isCoin) {

                m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 0.6f, 0);

            } else {

                if (type == EXTRA_BALL) {

                    m.drawTexture(powerBallR, bounds.x, bounds.y, false, false, 0.9f, 0);

                } else {

                    m.drawTexture(powerFireR, bounds.x, bounds.y, false, false, 0.9f, 0);
                }
            }
        }
    }

    /**
     * A shot of radius 7 fired from the paddle and rising at 500 units per second on the outer
     * delta; on its first overlap with a brick it damages that brick once and deactivates.
     */
    class Projectile {

        Circle bounds;
        boolean active;

        Projectile(float x, float y) {

            bounds = new Circle();
            bounds.set(x, y, 7);
            active = true;
        }

        void update() {

            bounds.y += delta * 500;

            for (Brick b : brickArray) {

                if (Intersector.overlaps(bounds, b.bounds)) {

                    b.impactProjectile(bounds.x);
                    active = false;
                    // Stopping at the first overlapping brick in list order means a shot
                    // straddling two bricks damages only one.
                    break;
                }
            }
        }

        void draw() {

            // The region is centred on the circle's position.
            b.draw(projectileR, bounds.x - a.w(projectileR) / 2, bounds.y - a.h(projectileR) / 2,

                    a.w(projectileR) / 2, a.h(projectileR) / 2, a.w(projectileR), a.h(projectileR), 1, 1, 1);
        }
    }

    /**
     * Holds one pool per impact location, each built from an effect file under
     * arcade/brickBreaker, plus the list of running effects. create() starts an effect at a point,
     * and draw() advances and draws every effect with the frame delta, returning finished ones to
     * their pool.
     */
    public class Particles {

        static final int MAX_EFFECTS = 40;
        ParticleEffectPool topWall, rightWall, leftWall;
        ParticleEffectPool paddle;
        ParticleEffectPool brickLeft, brickTop, brickRight, brickBottom;
        Array<ParticleEffectPool.PooledEffect> effects;

        public Particles() {

            effects = new Array<>();

            ParticleEffect rEffect = new ParticleEffect();
            // The second argument is the directory the effect's images are read from.
            rEffect.load(Gdx.files.internal("arcade/brickBreaker/rightWall"),
                    Gdx.files.internal("arcade/brickBreaker"));
            // Each pool starts with 2 free effects and keeps at most 10 free ones, per
            // ParticleEffectPool's initial capacity and max arguments.
            rightWall = new ParticleEffectPool(rEffect, 2, 10);

            rEffect = new ParticleEffect();
            rEffect.load(Gdx.files.internal("arcade/brickBreaker/brickBottom"),
                    Gdx.files.internal("arcade/brickBreaker"));
            brickBottom = new ParticleEffectPool(rEffect, 2, 10);

            rEffect = new ParticleEffect();
            rEffect.load(Gdx.files.internal("arcade/brickBreaker/brickLeft"), Gdx.files.internal("arcade/brickBreaker"));
            brickLeft = new ParticleEffectPool(rEffect, 2, 10);

            rEffect = new ParticleEffect();
            rEffect.load(Gdx.files.internal("arcade/brickBreaker/brickRight"),
                    Gdx.files.internal("arcade/brickBreaker"));
            brickRight = new ParticleEffectPool(rEffect, 2, 10);

            rEffect = new ParticleEffect();
            rEffect.load(Gdx.files.internal("arcade/brickBreaker/brickTop"), Gdx.files.internal("arcade/brickBreaker"));
            brickTop = new ParticleEffectPool(rEffect, 2, 10);

            rEffect = new ParticleEffect();
            rEffect.load(Gdx.files.internal("arcade/brickBreaker/topWall"), Gdx.files.internal("arcade/brickBreaker"));
            topWall = new ParticleEffectPool(rEffect, 2, 10);

            rEffect = new ParticleEffect();
            rEffect.load(Gdx.files.internal("arcade/brickBreaker/leftWall"), Gdx.files.internal("arcade/brickBreaker"));
            leftWall = new ParticleEffectPool(rEffect, 2, 10);

            rEffect = new ParticleEffect();
            rEffect.load(Gdx.files.internal("arcade/brickBreaker/paddle"), Gdx.files.internal("arcade/brickBreaker"));
            paddle = new ParticleEffectPool(rEffect, 2, 10);
        }

        void create(float x, float y, ParticleEffectPool pool) {

            // With 40 effects running, further requests are dropped, so no more than 40 run at
            // once.
            if (effects.size >= MAX_EFFECTS) {

                return;
            }

            ParticleEffectPool.PooledEffect effect = pool.obtain();
            effect.setPosition(x, y);
            effect.start();
            effects.add(effect);
        }

        void draw() {

            for (int i = effects.size - 1; i >= 0; i--) {

                ParticleEffectPool.PooledEffect effect = effects.get(i);
                // Drawing with delta also advances the effect; completed effects are freed to
                // their pool and removed, iterating backwards so a removal does not skip the next
                // one.
                effect.draw(b, delta);

                if (effect.isComplete()) {

                    effect.free();
                    effects.removeIndex(i);
                }
            }
        }

    }
}
