/*
 * Runs an endless frog-hopping arcade screen in which the world scrolls upward as worldY
 * decreases, while strips of grass, water and road are built ahead of the frog and dropped once
 * they fall below the screen. Each frame, update takes a snapshot of touch state and finishes
 * asset loading first. After that it moves the auto-scroll, the frog hop, the terrain, the moving
 * objects and the coins, and draw renders those layers with worldY added to every y. Gestures call
 * jump, which sets up a 60-unit hop that moveFrog uses up over several frames. Drowning, being hit
 * or scrolling off the bottom calls gameOver, which starts a transition; when that transition
 * finishes, its listener calls reset to rebuild the course. The inner classes read and write the
 * outer fields (delta, worldY, frogBounds, nextPosX, nextPosY, lastTerrainType) directly, so reset
 * can only run once the texture regions have loaded.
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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Frogger extends AppHandler {
    /**
     * GRASS to TRAIN are both terrain types and object types, and FORWARD to BACK are the values
     * kept in direction and queueJump. Lanes are 60 units tall and the frog moves on a 60-unit
     * grid.
     */
    static final int HEIGHT = 800, WIDTH = 480, MUSIC = 9, GRASS = 0, WATER = 1, ROAD = 2, TRAIN = 3, FORWARD = 0, LEFT = 1, RIGHT = 2, BACK = 3;
    static final String folder = "frogger";

    TextureRegion backgroundR, grassR[] = new TextureRegion[2], waterR, sidewalkR, roadR, stripesR, trainTrackR,
            roadWaterR, waterRoadR, grassWaterR, waterGrassR, carR[] = new TextureRegion[6], mowerR[] = new TextureRegion[3], instructionsR, trainR[] = new TextureRegion[2],
            waveR, leafR[] = new TextureRegion[3], frogR[] = new TextureRegion[3], stockR;
    Sound carS, mowerS, jumpS[] = new Sound[3], splashS, runOverS;
    /**
     * A value of -1 means no mower loop is playing; any other value is the id returned by
     * mowerS.loop.
     */
    long mowerSound = -1;
    Random gen = new Random();
    float delta, checkNoiseyObjectsT, honkCD, rotation, targetRotation, xToLandOn, instrAlpha, moveAcc, frogFrameT, frogScale;
    boolean instructions, lastTextureSideWalk, runOver, carOnScreen, mowerOnScreen, waterObjectDirection, drowned;
    /**
     * Holds the water object the frog is riding, or null; each frame that object's actualSpd is
     * added to the frog's x.
     */
    Object frogFloater;
    /**
     * queueJump is -1 when no jump is waiting. yToMove is the scroll still owed after forward
     * hops, and yToRecover counts scroll or backward distance that the next forward hop has to
     * make up first.
     */
    int nextPosX, frogFrame, lastTerrainType, direction, queueJump, yToMove, yToRecover;
    boolean moving, started, gameOver;
    Circle playCirc, closeCirc, exitCirc, frogBounds;
    float dstToMove, nextPosY;
    Array<Terrain> terrain;
    Array<Object> objects;
    Array<FroggerCoin> coins;
    int worldY;

    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    boolean isTouched, justTouched, performedGesture;
    float x, y;
    GestureDetector detector;
    Transition transition;
    /**
     * The pools hand out particle effects to cars, trains and mowers; Object.freeParticle gives
     * them back when the object is removed.
     */
    ParticleEffectPool carSmokePool, trainSmokePool, grassPool;

    /**
     * The only transition started here is the one from gameOver, so when it completes the course
     * is rebuilt.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int transitionId) {
            reset();
        }
    };

    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean tap(float x, float y, int count, int button) {
            // A forward tap is ignored only when the frog is riding a floater outside the 0 to 480
            // screen span.
            if (started && (frogBounds.x >= 0 && frogBounds.x <= 480 || frogFloater == null)) {
                jump(FORWARD);
            }

            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            // pan fires many times during one drag, so performedGesture lets each drag trigger
            // only one jump; update clears it on the next fresh touch. Each delta is divided by
            // Tools.Sx or Tools.Sy and compared with 20. deltaY is negated because screen y grows
            // downward, so dragging up gives FORWARD. The 60 and 420 limits keep sideways hops
            // inside the outer columns.
            if (started && !performedGesture) {
                if (deltaX / Tools.Sx < -20 && frogBounds.x > 60) {
                    performedGesture = true;
                    jump(LEFT);

                } else if (deltaX / Tools.Sx > 20 && frogBounds.x < 420) {
                    performedGesture = true;
                    jump(RIGHT);

                } else if (-deltaY / Tools.Sy > 20) {
                    performedGesture = true;
                    jump(FORWARD);

                } else if (-deltaY / Tools.Sy < -20) {
                    performedGesture = true;
                    jump(BACK);

                }

            }

            return false;
        }
    };

    /**
     * The camera covers a fixed 480 by 800 world, and every position below is in those units. The
     * particle effects load here straight from internal files rather than through the
     * AssetManager.
     */
    public Frogger(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        playCirc = new Circle(312f, 245f, 60f);
        closeCirc = new Circle(168f, 245f, 60f);
        exitCirc = new Circle(443f, 660f, 34f);
        frogBounds = new Circle();
        frogBounds.radius = 20;
        terrain = new Array<Terrain>();
        objects = new Array<Object>();
        coins = new Array<FroggerCoin>();
        detector = new GestureDetector(adapter);
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);


        ParticleEffect carSmoke = new ParticleEffect();
        carSmoke.load(Gdx.files.internal("particles/carSmoke"), Gdx.files.internal("particles"));
        // Pool sizes are an initial count and a maximum (5 and 15 here). Each road or grass object
        // takes one effect while it exists.
        carSmokePool = new ParticleEffectPool(carSmoke, 5, 15);

        ParticleEffect trainSmoke = new ParticleEffect();
        trainSmoke.load(Gdx.files.internal("particles/froggerTrainSmoke"), Gdx.files.internal("particles"));
        trainSmokePool = new ParticleEffectPool(trainSmoke, 1, 4);

        ParticleEffect grass = new ParticleEffect();
        grass.load(Gdx.files.internal("particles/froggerGrass"), Gdx.files.internal("particles"));
        grassPool = new ParticleEffectPool(grass, 5, 15);
    }

    /**
     * If the frog is still mid-hop, the direction is stored in queueJump, overwriting any earlier
     * one, and moveFrog replays it when the hop ends. Otherwise the 60-unit hop starts with the
     * take-off frame 2, which moveFrog steps back down to 0.
     */
    void jump(int dir) {
        if (moving) {
            queueJump = dir;
            return;
        }

        if (dir == RIGHT && frogBounds.x >= 420 || dir == LEFT && frogBounds.x <= 60) {
            return;
        }

        direction = dir;
        setTargetRotation();

        frogFrame = 2;
        dstToMove = 60;
        frogFrameT = 0f;
        moving = true;
        if (dir == FORWARD) {
            // A forward hop scrolls the world only by the part the auto-scroll hasn't already
            // covered. For example, if yToRecover is 20, yToMove grows by 40. If yToRecover is
            // above 60, yToMove drops, and update only scrolls while it is positive.
            yToMove += 60 - yToRecover;
            frogFloater = null;
            yToRecover = 0;

            // When hopping from water onto land, the frog is pulled to the nearest grid column so
            // it doesn't land at the off-grid x its floater left it at.
            if (inWater(frogBounds.y) && !inWater(frogBounds.y + 60)) {
                getClosestLandX();
            }

        } else if (dir == BACK) {
            // Backward hops never scroll the world back; they add 60 to the scroll debt instead,
            // so a later forward hop scrolls that much less.
            yToRecover += 60;
            frogFloater = null;

            if (inWater(frogBounds.y) && !inWater(frogBounds.y - 60)) {
                getClosestLandX();
            }
        }

        g.playSound(jumpS[MathUtils.random(2)], 1f);
    }

    /**
     * Angles are in degrees, with 0 facing forward, 90 left, -90 right and ±180 back. The code
     * picks whichever equivalent angle makes the shorter turn from the current rotation. For
     * example, facing back at -180, LEFT targets -270 rather than 90. Facing -270, FORWARD targets
     * -360, which updateRotation then wraps to 0.
     */
    void setTargetRotation() {
        switch (direction) {
            case FORWARD:
                if (rotation == -270) {
                    targetRotation = -360;
                } else if (rotation == 270) {
                    targetRotation = 360;
                } else {
                    targetRotation = 0;
                }

                break;

            case LEFT:
                if (rotation != -270 && rotation != 90) {
                    if (rotation == -180) {
                        targetRotation = -270;
                    } else {
                        targetRotation = 90;
                    }
                }

                break;

            case RIGHT:
                if (rotation != 270 && rotation != -90) {
                    if (rotation == 180) {
                        targetRotation = 270;
                    } else {
                        targetRotation = -90;
                    }
                }

                break;

            case BACK:
                if (rotation == -90 || rotation == -270) {
                    targetRotation = -180;
                } else {
                    targetRotation = 180;
                }
        }
    }

    /**
     * Turns at 900 degrees per second and clamps at the target. At 60 fps that is 15 degrees a
     * frame, so a 90-degree turn takes 6 frames.
     */
    void updateRotation() {
        if (rotation < targetRotation) {
            rotation += delta * 900;

            if (rotation > targetRotation) {
                rotation = targetRotation;

                // Wrap a full turn back to 0
                if (targetRotation == 360) {
                    targetRotation = 0;
                    rotation = 0;
                }
            }

        } else if (rotation > targetRotation) {
            rotation -= delta * 900;

            if (rotation < targetRotation) {
                rotation = targetRotation;

                // Wrap a full turn back to 0
                if (targetRotation == -360) {
                    targetRotation = 0;
                    rotation = 0;
                }
            }
        }
    }

    /**
     * Searches the columns 60, 120, up to 420. Because the comparison is strict, a tie keeps the
     * lower column. For example, x = 270 is 30 away from both 240 and 300 and gets 240. The result
     * is always 60 or more, so moveFrog treats an xToLandOn of 0 as meaning no snap is pending.
     */
    void getClosestLandX() {
        float closestX = 999;
        float closest = 999;

        for (int i = 60; i <= 420; i += 60) {
            if (Math.abs(frogBounds.x - i) < closest) {
                closest = Math.abs(frogBounds.x - i);
                closestX = i;
            }
        }

        xToLandOn = closestX;
    }

    /**
     * Fades the instructions in or out at 2 per second, which is half a second end to end. Their
     * two buttons only respond once alpha reaches 0.95.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            if ((instrAlpha += delta * 2) > 1) {
                instrAlpha = 1;
            }
        }

        if (!instructions && instrAlpha > 0) {
            if ((instrAlpha -= delta * 2) < 0) {
                instrAlpha = 0;
            }
        }

        if (!justTouched || instrAlpha < 0.95f) {
            return;
        }

        if (playCirc.contains(x, y)) {
            instructions = false;

        } else if (closeCirc.contains(x, y)) {
            leave();
        }
    }

    /**
     * Clears the input processor so gestures stop reaching this screen once it leaves.
     */
    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
        Gdx.input.setInputProcessor(null);
        if (mowerS != null) {
            mowerS.stop();
        }
        mowerSound = -1;
    }

    /**
     * Returns every piece of run state to its start values, with the frog at (240, 150). nextPosY
     * and lastTerrainType must be set before createInitialTerrain, because each Terrain
     * constructor reads them. queueJump is set to its -1 sentinel.
     */
    void reset() {
        gameOver = false;
        terrain.clear();
        objects.clear();
        moving = false;
        started = false;
        drowned = false;
        frogScale = 1;
        mowerSound = -1;
        lastTextureSideWalk = false;
        lastTerrainType = GRASS;
        frogFloater = null;
        dstToMove = 0;
        runOver = false;
        direction = FORWARD;
        coins.clear();
        frogBounds.x = WIDTH / 2;
        performedGesture = false;
        queueJump = -1;
        frogBounds.y = 150;
        honkCD = MathUtils.random(3f, 7f);
        frogFrame = 0;
        xToLandOn = 0;
        yToMove = 0;
        rotation = targetRotation = 0;
        nextPosY = 0;
        yToRecover = 0;
        worldY = 0;
        moveAcc = 0;
        createInitialTerrain();
    }

    /**
     * Builds seven sections up front; each one adds 2 to 4 terrain pieces.
     */
    private void createInitialTerrain() {
        for (int i = 0; i < 7; i++) {
            createTerrainSection();
        }
    }

    /**
     * The very first section on an empty list is grass. After that the type is drawn from GRASS,
     * WATER and ROAD (0 to 2) and redrawn until it differs from the last one, so trains only
     * appear inside grass pieces. A length of 1 to 3 produces length + 1 pieces; piece 0 is the
     * transition piece, and the last piece is flagged so that removing it creates the next
     * section.
     */
    private void createTerrainSection() {
        int type = GRASS;
        if (terrain.size > 0) {
            type = MathUtils.random(2);
            while (type == lastTerrainType) {
                type = MathUtils.random(2);
            }
        }

        int length = MathUtils.random(1, 3);

        for (int i = 0; i < length + 1; i++) {
            terrain.add(new Terrain(type, i, i == length));
        }
    }

    /**
     * Each frame reads the shared touch state before doing anything else, and returns early while
     * assets are still loading.
     */
    @Override
    public void update(float delta) {
        this.delta = delta;

        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        if (!gameOver) {
            updateRotation();
        }

        transition.update(delta);

        if (!gameOver && !instructions && started) {
            // The auto-scroll moves the world down by 1 unit roughly every eighth of a second
            // (moveAcc goes up by 8 per second and any remainder is dropped), which is about 8
            // units per second. Each step also adds to the scroll debt.
            if ((moveAcc += delta * 8) > 1) {
                moveAcc = 0;
                yToRecover++;
                worldY--;
            }

            // The owed forward scroll is paid at up to 4 units a frame, so a full 60 takes 15
            // frames.
            if (yToMove > 0) {
                if (yToMove >= 4) {
                    worldY -= 4;
                    yToMove -= 4;

                } else {
                    worldY--;
                    yToMove--;
                }
            }

            // The frog dies once its screen y drops below -20, meaning the scroll has overtaken
            // it.
            if (frogBounds.y + worldY < -20) {
                gameOver();
            }

            // Checks for cars and mowers on screen once a second. The mower loop starts only when
            // none is playing (id of -1) and stops when no mower is visible.
            if ((checkNoiseyObjectsT -= delta) < 0) {
                checkNoiseyObjectsT = 1f;
                carOnScreen = itemOnScreen(ROAD);

                if ((mowerOnScreen = itemOnScreen(GRASS)) && g.soundOn && mowerSound == -1) {
                    mowerSound = mowerS.loop(0.2f);
                }

                if (!mowerOnScreen) {
                    mowerS.stop();
                    mowerSound = -1;
                }
            }

            // The honk countdown only runs while a car is on screen, then restarts at a random 4
            // to 12 seconds.
            if (carOnScreen && (honkCD -= delta) < 0) {
                honkCD = MathUtils.random(4f, 12f);
                g.playSound(carS, 1f);
            }

            // The floater's drift is applied before moveFrog, so a hop that starts this frame
            // begins from the drifted position.
            if (frogFloater != null) {
                frogBounds.x += frogFloater.actualSpd;
            }

            moveFrog();

            // Update terrain
            for (int i = terrain.size - 1; i >= 0; i--) {
                Terrain t = terrain.get(i);
                t.update();

                if (t.posY + worldY < -140) {
                    terrain.removeIndex(i);

                    if (t.lastSegment) {
                        createTerrainSection();
                    }
                }
            }

            // Update objects
            for (int i = objects.size - 1; i >= 0; i--) {
                Object o = objects.get(i);
                o.update();

                // The pooled particle has to be returned before the object is removed, or the pool
                // loses that effect.
                if (o.bounds.y + worldY < -140) {
                    o.freeParticle();
                    objects.removeIndex(i);
                }
            }

            // Update coins
            for (int i = coins.size - 1; i >= 0; i--) {
                FroggerCoin coin = coins.get(i);
                coin.update();

                if (coin.collected || coin.bounds.y + worldY < -140) {
                    coins.removeIndex(i);
                }
            }
        }

        // These scale animations run even after gameOver. Drowning shrinks the frog to 0 in half a
        // second, and being run over grows it to 1.4 times its size.
        if (drowned && (frogScale -= delta * 2) < 0) {
            frogScale = 0;
        }

        if (runOver && (frogScale += delta * 2.5f) > 1.4f) {
            frogScale = 1.4f;
        }

        // This check runs before updateInstructions, so the touch that closes the instructions
        // doesn't also start the game; the next touch does.
        if (!gameOver && !instructions && !started && justTouched) {
            started = true;
        }

        if (performedGesture && justTouched) {
            performedGesture = false;
        }

        if (justTouched && exitCirc.contains(x, y)) {
            if (!instructions) {
                leave();
            }
        }

        updateInstructions();
    }

    /**
     * A match needs the object's bottom edge, in screen space, to be strictly between 0 and 800.
     * The parameter named terrain hides the field of the same name.
     */
    boolean itemOnScreen(int terrain) {
        for (Object o : objects) {
            if (o.type == terrain && o.bounds.y + worldY > 0 && o.bounds.y + worldY < HEIGHT) {
                return true;
            }
        }

        return false;
    }

    /**
     * A queued jump only starts once the current hop has ended.
     */
    void moveFrog() {
        if (!moving && queueJump > -1) {
            jump(queueJump);
            queueJump = -1;
        }

        frogFrameT += delta;
        // The frame goes down from 2 to 0 at one step every 0.1 seconds, which gives the take-off
        // pose after each jump.
        if (frogFrame > 0 && frogFrameT > 0.1f) {
            frogFrame--;
            frogFrameT = 0;
        }

        if (!moving) {
            return;
        }

        // The hop moves at 250 units per second, so a 60-unit hop takes about 0.24 seconds.
        float spd = 250 * delta;
        float overshoot = 0;

        // On the last frame, overshoot trims the step to the distance left. For example, with
        // dstToMove = 5 and spd = 8, overshoot is 3 and the frog moves exactly 5. The landing
        // check happens in the same frame.
        if (dstToMove - spd <= 0) {
            moving = false;
            overshoot = spd - dstToMove;

            // Landing on a water piece is only safe if the frog's centre lies inside a water
            // object's rectangle. The check uses the rectangle without the bob offset, and a miss
            // drowns the frog.
            boolean landedInWater = inWater(frogBounds.y);
            frogFloater = null;

            if (landedInWater) {
                for (Object o : objects) {
                    if (o.type == WATER) {
                        if (o.bounds.contains(frogBounds.x, frogBounds.y)) {
                            frogFloater = o;
                            break;
                        }
                    }
                }

                if (frogFloater == null) {
                    drowned = true;
                    g.playSound(splashS, 1f);
                    gameOver();
                }
            }
        }

        // The snap towards a column runs at the same speed as the hop and at the same time, so a
        // diagonal landing ends on the grid. It resets to 0 when reached.
        if (xToLandOn > 0) {
            if (frogBounds.x < xToLandOn) {
                frogBounds.x += spd;

                if (frogBounds.x >= xToLandOn) {
                    frogBounds.x = xToLandOn;
                    xToLandOn = 0;
                }

            } else if (frogBounds.x > xToLandOn) {
                frogBounds.x -= spd;

                if (frogBounds.x <= xToLandOn) {
                    frogBounds.x = xToLandOn;
                    xToLandOn = 0;
                }
            }
        }

        dstToMove -= spd;

        switch (direction) {
            case FORWARD:
                frogBounds.y += spd - overshoot;

                break;

            case LEFT:
                frogBounds.x -= spd - overshoot;
                break;

            case RIGHT:
                frogBounds.x += spd - overshoot;
                break;

            case BACK:
                frogBounds.y -= spd - overshoot;
                break;
        }
    }

    /**
     * Only full water pieces (waterR, 120 tall) count, so the 60-tall shore transition strips are
     * land. The bounds are strict, so a y exactly on a piece's edge is not water.
     */
    boolean inWater(float y) {
        for (Terrain t : terrain) {
            if (t.texture == waterR && y > t.posY && y < t.posY + 120) {
                return true;
            }
        }

        return false;
    }

    /**
     * The screen opens with the instructions fully visible, and the assets begin loading.
     */
    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        loadAssets();
    }

    /**
     * Queues the assets for asynchronous loading; updateAssets then drives them to completion
     * frame by frame.
     */
    private void loadAssets() {
        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/frogger/items.atlas", TextureAtlas.class);
        manager.load("arcade/frogger/terrain.png", Texture.class);
        manager.load("arcade/frogger/frogger_car.mp3", Sound.class);
        manager.load("arcade/frogger/frogger_mower.ogg", Sound.class);
        manager.load("arcade/frogger/splash.mp3", Sound.class);
        manager.load("arcade/frogger/runOver.mp3", Sound.class);
        for (int i = 0; i < 3; i++)
            manager.load("arcade/frogger/jump" + i + ".mp3", Sound.class);
    }

    /**
     * manager.update is called every frame and returns true once everything has loaded. Only then
     * are the regions and sounds read, the course built and gestures enabled. The order matters
     * because reset builds Terrain objects that need the regions.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            // Setup music
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            // Setup texture regions
            TextureAtlas atlas = manager.get("arcade/frogger/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            waveR = atlas.findRegion("wave");
            stockR = atlas.findRegion("stock");
            stripesR = atlas.findRegion("stripes");
            Tools.loadArray(atlas, leafR, "leaf");
            Tools.loadArray(atlas, mowerR, "mower");
            Tools.loadArray(atlas, trainR, "train");
            Tools.loadArray(atlas, carR, "car");
            Tools.loadArray(atlas, frogR, "frog");

            Texture t = manager.get("arcade/frogger/terrain.png", Texture.class);
            // terrain.png holds full 480 by 120 strips (two grass variants, water, road) and
            // half-height 480 by 60 strips (sidewalk, track and the four shoreline transitions).
            grassR[0] = new TextureRegion(t, 0, 0, 480, 120);
            grassR[1] = new TextureRegion(t, 544, 0, 480, 120);
            waterR = new TextureRegion(t, 0, 137, 480, 120);
            roadR = new TextureRegion(t, 544, 137, 480, 120);
            sidewalkR = new TextureRegion(t, 544, 277, 480, 60);
            trainTrackR = new TextureRegion(t, 0, 277, 480, 60);
            roadWaterR = new TextureRegion(t, 0, 357, 480, 60);
            waterRoadR = new TextureRegion(t, 0, 427, 480, 60);
            grassWaterR = new TextureRegion(t, 544, 357, 480, 60);
            waterGrassR = new TextureRegion(t, 544, 427, 480, 60);

            // Setup sound
            carS = manager.get("arcade/frogger/frogger_car.mp3", Sound.class);
            mowerS = manager.get("arcade/frogger/frogger_mower.ogg", Sound.class);
            splashS = manager.get("arcade/frogger/splash.mp3", Sound.class);
            runOverS = manager.get("arcade/frogger/runOver.mp3", Sound.class);
            for (int i = 0; i < 3; i++)
                jumpS[i] = manager.get("arcade/frogger/jump" + i + ".mp3", Sound.class);

            loadingAssets = false;

            reset();

            Gdx.input.setInputProcessor(detector);
        }
    }

    /**
     * Starting transition 0 leads to reset through the listener once the transition completes.
     */
    private void gameOver() {
        gameOver = true;
        transition.start(0);
        mowerS.stop();
        mowerSound = -1;
    }

    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        mowerS.stop();
        mowerSound = -1;
        manager.clear();
        manager.dispose();
        debug.dispose();
    }

    @Override
    public void draw() {
        // Everything is drawn in back-to-front order: terrain, coins, waves and stripes, floating
        // objects, then the frog, then land vehicles with their smoke, then flying coins and the
        // UI.
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // Terrain
        for (Terrain t : terrain) {
            // Non-grass strips are drawn with blending off, and blending is turned back on after
            // each one; grass strips are drawn with blending left on.
            if (t.type != GRASS) {
                b.disableBlending();
            }

            t.draw();

            if (t.type != GRASS) {
                b.enableBlending();
            }
        }

        // Coins
        for (FroggerCoin coin : coins) {
            coin.draw();
        }

        // Waves and road stripes
        for (Terrain t : terrain) {
            t.drawObjects();
        }

        // Objects - Below
        for (Object o : objects) {
            o.drawBelow();
        }

        drawFrog();

        // Objects - Above
        for (Object o : objects) {
            o.drawOnTop();
        }

        g.renderFlyingCoins(worldY);

        drawDefaultUI();
        drawInstructions();

        b.end();

        drawGameOver();
    }

    private void drawFrog() {
        // The hop pulse is 0.2 × sin(dstToMove / 60 × 180°). It is 0 at take-off and landing and
        // peaks at dstToMove = 30, giving a scale of 1.1 × frogScale. The origin (w/2, 52) matches
        // the -52 y offset, so frogBounds is the pivot for both rotation and scaling.
        float scl = 0.2f * MathUtils.sinDeg((dstToMove / 60f) * 180);
        float off = 0;

        if (frogFloater != null) {
            off = frogFloater.offset;
        }

        // While drowning, the frog also turns by 360 × frogScale degrees, so it spins as it
        // shrinks.
        b.draw(frogR[frogFrame], frogBounds.x - a.w(frogR[0]) / 2, frogBounds.y + worldY - 52 + off, a.w(frogR[0]) / 2, 52, a.w(frogR[0]), a.h(frogR[0]), (0.9f + scl) * frogScale, (0.9f + scl) * frogScale, rotation + (drowned ? 360 * frogScale : 0));
    }

    private void drawGameOver() {
        // The transition draws outside the main batch, and the Game Over text opens its own batch
        // pass after it so the text sits on top.
        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, HEIGHT / 2 + 60, WIDTH, Align.center, true);
            b.end();
        }
    }

    /**
     * Fills one 60-unit lane at y. Land lanes get no obstacles until the terrain list holds at
     * least 4 pieces, which keeps the starting area clear; water lanes are always filled so they
     * can be crossed. The parameter named terrain hides the field.
     */
    void createObjects(int terrain, float y) {
        // Skip objects until there are at least 4 terrain pieces, except on water
        if (!(this.terrain.size >= 4) && terrain != WATER) {
            return;
        }

        float spd;
        int max = 3;
        int min = 0;
        boolean direction = MathUtils.randomBoolean();

        if (terrain == WATER) {
            direction = waterObjectDirection;
        }

        // The flag flips on every call, and water lanes are created in consecutive pairs, so the
        // two lanes of one water piece drift in opposite directions.
        waterObjectDirection = !waterObjectDirection;
        spd = MathUtils.random(60f, 100f);

        // Water lanes get 2 to 5 floaters so there is something to land on. Train lanes get at
        // most 1 train, and other lanes 0 to 3 objects.
        if (terrain == WATER) {
            max = 5;
            min = 2;
        }

        if (terrain == ROAD) {
            spd = MathUtils.random(70f, 130f);

        } else if (terrain == TRAIN) {
            max = 1;
            spd = MathUtils.random(120f, 160f);
        }

        // Right-moving lanes start off the left edge (-120 to 20) and left-moving lanes off the
        // right edge (420 to 490). Each Object constructor then moves nextPosX on.
        if (direction) {
            nextPosX = MathUtils.random(-120, 20);
        } else {
            nextPosX = MathUtils.random(420, 490);
        }

        int count = MathUtils.random(min, max);
        for (int i = 0; i < count; i++) {
            // Object placement stops early once the next slot would start beyond 320 going right
            // or below 0 going left, so the count is only an upper bound.
            if (direction && nextPosX <= 320 || !direction && nextPosX >= 0) {
                Object obstacle = new Object(terrain, y, direction, spd);
                objects.add(obstacle);
                continue;
            }

            break;
        }

        // Each grass or road lane also gets one coin, centred in the lane on a random column from
        // 60 to 420.
        if (terrain == GRASS || terrain == ROAD) {
            coins.add(new FroggerCoin(MathUtils.random(1, 7) * 60, y + 30));
        }
    }

    /**
     * Draws the frog circle, the object rectangles and the coin circles as translucent yellow
     * shapes in screen space.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.circle(frogBounds.x, frogBounds.y + worldY, frogBounds.radius);

        for (Object o : objects) {
            debug.rect(o.bounds.x, o.bounds.y + worldY + o.offset, o.bounds.width, o.bounds.height);
        }

        for (FroggerCoin coin : coins) {
            debug.circle(coin.bounds.x, coin.bounds.y + worldY, coin.bounds.radius);
        }

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out, and update ignores it while the
        // instructions are up.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        if (instrAlpha == 0) {
            return;
        }

        b.setColor(1, 1, 1, instrAlpha);
        // The panel scales and fades with instrAlpha, and its horizontal centre is 5 units right
        // of the screen centre.
        b.draw(instructionsR, WIDTH / 2 + 5 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * A single moving lane item (mower, floater, car or train), typed with the terrain constants.
     * It scrolls sideways and wraps round off-screen, and water floaters bob by offset.
     */
    class Object {
        Rectangle bounds;
        TextureRegion texture;
        float deg, degSpd, speed, actualSpd, offset;
        int flipX, flipY = 1, type;
        ParticleEffectPool.PooledEffect particle;
        boolean moveRight;

        /**
         * Places itself at the outer nextPosX and then moves it on for the next object in the
         * lane. Right-moving sprites are mirrored with flipX = -1, and their emitter angles are
         * turned to about 150 to 210 degrees. Water items flip at random on both axes.
         */
        Object(int type, float y, boolean direction, float speed) {
            bounds = new Rectangle();
            this.moveRight = direction;
            this.speed = speed;
            this.type = type;
            flipX = direction ? -1 : 1;

            if (type == GRASS) {
                texture = mowerR[MathUtils.random(2)];

                particle = grassPool.obtain();
                particle.reset();

                if (moveRight) {
                    for (int i = 0; i < particle.getEmitters().size; i++) {
                        particle.getEmitters().get(i).getAngle().setHigh(150, 210);
                    }
                }

            } else if (type == WATER) {
                texture = MathUtils.randomBoolean() ? stockR : leafR[MathUtils.random(2)];

                flipX = MathUtils.randomBoolean() ? 1 : -1;
                flipY = MathUtils.randomBoolean() ? 1 : -1;

            } else if (type == ROAD) {
                texture = carR[MathUtils.random(5)];

                particle = carSmokePool.obtain();
                particle.reset();

                if (moveRight) {
                    for (int i = 0; i < particle.getEmitters().size; i++) {
                        ParticleEmitter emitter = particle.getEmitters().get(i);
                        emitter.getAngle().setHigh(150, 210);
                        emitter.getAngle().setLow(180);
                    }
                }

            } else if (type == TRAIN) {
                texture = trainR[MathUtils.random(1)];

                particle = trainSmokePool.obtain();
                particle.reset();

                if (moveRight) {
                    for (int i = 0; i < particle.getEmitters().size; i++) {
                        particle.getEmitters().get(i).getAngle().setHigh(180);
                    }
                }
            }

            bounds.width = texture.getRegionWidth();
            bounds.height = texture.getRegionHeight();
            // Left-moving objects are shifted back by their width, so nextPosX marks their right
            // edge. The y centres the sprite in its 60-unit lane, for example 30 - 40/2 = 10 above
            // y for a 40-tall sprite.
            bounds.x = nextPosX + (direction ? 0 : -bounds.width);
            bounds.y = y + 30 - bounds.height / 2;
            degSpd = MathUtils.random(50, 130);

            // Floaters are packed with 10 to 50 unit gaps so they can be hopped across; other
            // objects get gaps of 15 to 165.
            if (type == WATER) {
                nextPosX += (bounds.width + 10 + MathUtils.random(40f)) * (direction ? 1 : -1);

            } else {
                nextPosX += (bounds.width + 15 + MathUtils.random(150f)) * (direction ? 1 : -1);
            }
        }

        /**
         * Water items are skipped here because drawBelow has already drawn them under the frog.
         * Grass and road smoke goes behind the sprite and train smoke goes in front; the offsets
         * depend on the travel direction.
         */
        public void drawOnTop() {
            if (type == WATER) return;

            if (particle != null) {
                if (type == GRASS) {
                    if (moveRight) {
                        particle.setPosition(bounds.x + 20, bounds.y + worldY + 10);

                    } else {
                        particle.setPosition(bounds.x + 40, bounds.y + worldY + 10);
                    }
                    particle.draw(b);

                } else if (type == ROAD) {
                    if (moveRight) {
                        particle.setPosition(bounds.x + 5, bounds.y + worldY + 34);

                    } else {
                        particle.setPosition(bounds.x + 70, bounds.y + worldY + 13);
                    }
                    particle.draw(b);
                }
            }

            b.draw(texture, bounds.x, bounds.y + worldY, a.w(texture) / 2, a.h(texture) / 2, a.w(texture), a.h(texture), flipX, flipY, 0);

            if (particle != null) {
                if (type == TRAIN) {
                    if (moveRight) {
                        particle.setPosition(bounds.x + 75, bounds.y + worldY + 25);

                    } else {
                        particle.setPosition(bounds.x + 32, bounds.y + worldY + 25);
                    }
                    particle.draw(b);
                }
            }
        }

        void freeParticle() {
            if (particle != null) particle.free();
        }

        /**
         * actualSpd is this frame's displacement, and the outer update adds it to the frog when
         * the frog is riding this object. Water items bob up to 2.5 units on a sine of deg.
         */
        void update() {
            if (particle != null) particle.update(delta);

            deg += delta * degSpd;

            if (type == WATER) {
                offset = MathUtils.sinDeg(deg) * 2.5f;
            }

            actualSpd = delta * speed * (moveRight ? 1 : -1);
            bounds.x += actualSpd;

            // Any non-water object touching the frog ends the game, once: later frames skip this
            // loop once gameOver is set.
            if (!gameOver && type != WATER && Intersector.overlaps(frogBounds, bounds)) {
                runOver = true;
                g.playSound(runOverS, 1f);
                gameOver();
            }

            // Objects wrap across the 670-unit span from -180 to 490. A riding frog is moved by
            // the same 670, so it stays on its floater even though it ends up off screen.
            if (moveRight && bounds.x > 490) {
                bounds.x -= 670;

                if (frogFloater == this) {
                    frogBounds.x -= 670;
                }

            } else if (!moveRight && bounds.x < -180) {
                bounds.x += 670;

                if (frogFloater == this) {
                    frogBounds.x += 670;
                }
            }
        }

        /**
         * Only water items draw in this pass, which runs before drawFrog so the frog appears on
         * top of them.
         */
        void drawBelow() {
            if (type == WATER) {
                b.draw(texture, bounds.x, bounds.y + offset + worldY, a.w(texture) / 2, a.h(texture) / 2, a.w(texture), a.h(texture), flipX, flipY, 0);
            }
        }
    }

    /**
     * A horizontal strip 60 or 120 units tall. It takes its posY from the outer nextPosY, advances
     * nextPosY by its texture height, and uses lastTerrainType to choose a transition texture for
     * segment 0 before setting it to its own type.
     */
    class Terrain {
        TextureRegion texture;
        int type;
        boolean lastSegment, drawStripes;
        float posY, wave0X, wave1X = 480, waterDeg, trainY = -1;
        int flipX = 1, flipY = 1, segment;

        Terrain(int type, int segment, boolean lastSegment) {
            this.type = type;
            this.segment = segment;
            this.lastSegment = lastSegment;
            posY = nextPosY;

            switch (type) {
                case GRASS:
                    // Segment 0 following water or road becomes a 60-tall shore strip with no
                    // objects. The only other segment 0 is the first piece after reset, which
                    // becomes plain grass with no objects.
                    if (segment == 0 && lastTerrainType != GRASS) {
                        if (lastTerrainType == WATER) {
                            texture = waterGrassR;

                        } else if (lastTerrainType == ROAD) {
                            texture = sidewalkR;
                        }

                    } else {
                        texture = grassR[MathUtils.random(1)];
                        flipX = MathUtils.randomBoolean() ? 1 : -1;

                        if (segment > 0) {
                            createObjects(GRASS, posY);
                            // A grass piece covers two lanes. There is a 20% chance that the upper
                            // lane becomes a train lane, with its track drawn at trainY, instead
                            // of a mower lane.
                            if (MathUtils.randomBoolean(0.2f)) {
                                trainY = posY + 60;
                                createObjects(TRAIN, posY + 60);

                            } else {
                                createObjects(GRASS, posY + 60);
                            }
                        }
                    }

                    break;

                case WATER:
                    // Segment 0 following grass or road is a 60-tall shore strip with no floaters,
                    // which inWater treats as land. Later pieces are full 120-tall water with two
                    // floater lanes.
                    if (segment != 0 || lastTerrainType == WATER) {
                        texture = waterR;

                        if (segment > 0) {
                            createObjects(WATER, posY);
                            createObjects(WATER, posY + 60);
                        }

                    } else {
                        if (lastTerrainType == GRASS) {
                            texture = grassWaterR;

                        } else if (lastTerrainType == ROAD) {
                            texture = roadWaterR;
                        }
                    }

                    break;

                case ROAD:
                    // Segment 0 is a sidewalk, or a shore strip after water, which also asks for
                    // stripes. lastTextureSideWalk is shared so the next road piece knows whether
                    // a sidewalk is directly below it.
                    if (segment == 0) {
                        if (lastTerrainType == WATER) {
                            texture = waterRoadR;
                            drawStripes = true;

                        } else {
                            texture = sidewalkR;
                            lastTextureSideWalk = true;
                        }

                    } else {
                        // The lower stripe row is drawn only when the piece below isn't a
                        // sidewalk. The section's last road piece leaves its upper lane empty.
                        if (!lastTextureSideWalk) {
                            drawStripes = true;
                        }

                        lastTextureSideWalk = false;

                        texture = roadR;
                        flipX = MathUtils.randomBoolean() ? 1 : -1;

                        createObjects(ROAD, posY);

                        if (!lastSegment) {
                            createObjects(ROAD, posY + 60);
                        }
                    }

                    break;
            }

            // Stacks the pieces with no gaps. For example, a 60-tall strip at posY 0 puts the next
            // piece at 60.
            nextPosY += texture.getRegionHeight();
            lastTerrainType = type;
        }

        /**
         * Three rows of waves sit at +10, +50 and +100, each with its own sine phase, and bob up
         * to 5 units vertically and 2 horizontally. Road pieces always draw the upper stripe row.
         */
        public void drawObjects() {
            if (texture == waterR) {
                float off = MathUtils.sinDeg(waterDeg) * 5;
                b.draw(waveR, wave0X + (off * 0.4f), posY + worldY + off + 10);
                b.draw(waveR, wave1X + (off * 0.4f), posY + worldY + off + 10);

                off = MathUtils.sinDeg(90 + waterDeg * 0.5f) * 5;
                b.draw(waveR, wave0X + (off * 0.4f), posY + worldY + off + 50);
                b.draw(waveR, wave1X + (off * 0.4f), posY + worldY + off + 50);

                off = MathUtils.sinDeg(waterDeg - 45) * 5;
                b.draw(waveR, wave0X + (off * 0.4f), posY + worldY + off + 100);
                b.draw(waveR, wave1X + (off * 0.4f), posY + worldY + off + 100);
            }

            if(texture == roadR) {
                if(drawStripes) {
                    b.draw(stripesR, 30, posY + worldY);
                }

                b.draw(stripesR, 30, posY + worldY + 60);
            }
        }

        /**
         * Two wave copies start 480 apart, drift left at 20 units per second and jump 960 to the
         * right after passing -480, so together they cover the width without a gap.
         */
        void update() {
            waterDeg += delta * 100;
            wave0X -= delta * 20;
            wave1X -= delta * 20;

            if (wave0X < -480) wave0X += 960;
            if (wave1X < -480) wave1X += 960;
        }

        void draw() {
            // Using an origin at x = 240, the centre of the 480-wide strip, lets flipX mirror the
            // strip in place.
            b.draw(texture, 0, posY + worldY, 240, a.h(texture) / 2, 480, a.h(texture), flipX, flipY, 0);

            if (trainY > -1) {
                b.draw(trainTrackR, 0, trainY + worldY);
            }
        }
    }

    /**
     * A 25-radius pickup. The outer update removes it in the same frame that collected is set.
     */
    class FroggerCoin {
        Circle bounds;
        boolean collected;

        FroggerCoin(float x, float y) {
            bounds = new Circle();
            bounds.set(x, y, 25);
        }

        void update() {
            // Touching the frog adds 7 coins and spawns 7 flying Coin sprites at the pickup point.
            if (Intersector.overlaps(bounds, frogBounds)) {
                collected = true;
                g.addCoins(7);
                g.playSound(a.coinS);

                for (int i = 0; i < 7; i++)
                    g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
            }
        }

        void draw() {
            m.drawTexture(a.coinR[0], bounds.x, bounds.y + worldY, false, false, 1f, 0f);
        }
    }
}
