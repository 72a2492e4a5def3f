/*
 * A timed fishing minigame in which a boat bobs on scrolling water while a rope swings back and
 * forth; a tap casts the rope until it hooks a fish or nears a screen edge, then it reels back in.
 * update caches input, advances the timers, rope and fish, and handles hooking and payouts. draw
 * renders the scene and recomputes hookBound from stretch and angle, and Fish.update tests
 * overlaps against that value on the next frame. Assets load through the AssetManager, and update
 * returns early until updateAssets has assigned every region and sound. When the countdown runs
 * out a Transition starts, and its listener calls reset to begin a new round.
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
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Fisherman extends AppHandler {

    static final int MUSIC = 26;
    /**
     * Round length in seconds; it is also the cap on time added by a catch and the divisor for the
     * timer bar width.
     */
    static final float GAME_T_START = 12;
    static final int WIDTH = 800, HEIGHT = 480;
    /**
     * loadAssets writes "fisherman" literally for most paths while updateAssets builds them from
     * this field, so the AssetManager keys match only while this value stays "fisherman".
     */
    static final String folder = "fisherman";

    // Game objects
    float stretch = 1, angle = 270, delta;
    float returnMultiplier = 200, gameT;
    float spawnFishT;
    float x, y, boatMovement;
    boolean ropeRight, readyToExtend = true, isTouched, justTouched,
            gameOver, playedSplashS, instructions;
    /**
     * Each array holds the x offsets of two 800-wide tiles; when one tile scrolls fully off the
     * left it jumps 1600 to the right, behind the other.
     */
    final float[] water = {0, 800}, surface = {0, 800};
    boolean extendingRope;
    SkeletonData[] fishD = new SkeletonData[5];
    Circle playCirc = new Circle(478, 65, 60);
    Circle closeCirc = new Circle(332, 65, 60);
    Circle exitCirc = new Circle(760, 440, 34);
    /**
     * A radius-15 circle at the bait, rewritten on every draw and read by Fish.update for hooking.
     */
    Circle hookBound = new Circle();
    /**
     * Set from the moment a fish is hit until the reel-in finishes; while it is set, no other fish
     * can be hooked and the rope stops extending.
     */
    Fish hookedFish;
    Array<Fish> fishes = new Array<>();

    // Transition listener
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int code) {
            reset();
        }
    };

    // Assets
    final String[] fishNames = {"blue", "elvis", "piranha", "purple", "stripes"};
    Sound splashS, reelS, hitS;
    float instrAlpha;
    TextureRegion backgroundR, waterR, baitR, ropeR, boatR, boatBkR, instructionsR, barR, timerR;
    OrthographicCamera cam;
    ShapeRenderer debug;
    Transition transition;
    AssetManager manager;
    PolygonSpriteBatch polyBatch;

    public Fisherman(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        landscape = true;

        polyBatch = new PolygonSpriteBatch();
        polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    /**
     * Restores round state only; the instructions flag, instrAlpha, rope angle and water offsets
     * keep their values.
     */
    void reset() {
        gameT = GAME_T_START;
        gameOver = false;
        spawnFishT = 0;
        stretch = 1;
        returnMultiplier = 1;
        fishes.clear();
        readyToExtend = true;
        extendingRope = false;
        playedSplashS = false;
        hookedFish = null;
    }

    @Override
    public void update(float delta) {
        // Input is cached per frame so Fish and the instruction buttons read the same touch state
        // as the rest of update.
        this.delta = delta;
        isTouched = game.m.isTouched;
        justTouched = game.m.justTouched;
        x = game.m.xLand;
        y = game.m.yLand;

        // While loading, nothing else runs, not even the transition.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        transition.update(delta);

        // Gameplay freezes during game over and while instructions show; the exit button and
        // instruction handling below still run.
        if (!gameOver && !instructions) {
            for (int i = 0; i < 2; i++) {
                water[i] -= 20 * delta;
                surface[i] -= 60 * delta;
                if (water[i] <= -WIDTH) water[i] += WIDTH * 2;
                if (surface[i] <= -WIDTH) surface[i] += WIDTH * 2;
            }

            // At 180 degrees per second the sine bob in draw completes a cycle every 2 seconds,
            // with a 3-pixel amplitude.
            boatMovement += 180 * delta;

            // The rope swings only while idle, at 60 degrees per second between roughly 200 and
            // 340, so one sweep takes about 2.3 seconds.
            if (readyToExtend) {
                if (ropeRight) {
                    angle += 60 * delta;
                    if (angle > 340) ropeRight = false;
                } else {
                    angle -= 60 * delta;
                    if (angle < 200) ropeRight = true;
                }
            }

            gameT -= delta;
            // gameOver only sets flags and starts the transition, so the rest of this frame's
            // update still runs.
            if (gameT <= 0) gameOver();

            spawnFishT -= delta;
            // A new fish arrives every 1 to 3 seconds, with a 30% chance of a second fish at the
            // same moment.
            if (spawnFishT <= 0) {
                spawnFishT = MathUtils.random(1f, 3f);
                fishes.add(new Fish());
                if (MathUtils.randomBoolean(0.3f))
                    fishes.add(new Fish());
            }

            // A tap casts only when idle; taps while the rope is out are ignored.
            if (justTouched && readyToExtend) {
                extendingRope = true;
                readyToExtend = false;
            }

            // Iterating backwards lets removeIndex drop inactive fish without skipping the next
            // one.
            for (int i = fishes.size - 1; i >= 0; i--) {
                Fish fish = fishes.get(i);
                fish.update();

                if (!fish.active)
                    fishes.removeIndex(i);
            }

            if (extendingRope) {
                stretch += 240 * delta;

                // The bait has reached the water once hookBound.y drops below 335; playedSplashS
                // limits the splash to one per cast.
                if (hookBound.y < 335 && !playedSplashS) {
                    playedSplashS = true;
                    game.playSound(splashS);
                }

                // Extension stops on a hook or within 10 pixels of the left, right or bottom edge;
                // the top is never checked because the swing range points the rope downward.
                if (hookedFish != null
                        || hookBound.x < 10 || hookBound.x > WIDTH - 10 || hookBound.y < 10) {
                    extendingRope = false;
                    game.playSound(reelS);
                }
            }

            // The rope reels in at 240 pixels per second times returnMultiplier.
            if (!extendingRope && stretch > 1) {
                stretch -= 240 * delta * returnMultiplier;

                // Clamping to 1 re-arms the cast and stops the reel sound; only at this point does
                // a hooked fish pay out.
                if (stretch <= 1) {
                    stretch = 1;
                    returnMultiplier = 1;
                    reelS.stop();
                    playedSplashS = false;
                    readyToExtend = true;

                    if (hookedFish != null) {
                        final int coins = hookedFish.value;
                        if (coins > 0) {
                            game.addCoins(coins);
                            game.playSound(assets.coinS);

                            // One flying coin is spawned for each coin earned, starting at the
                            // fish's position.
                            for (int i = 0; i < coins; i++)
                                game.coinArray.add(new Coin(game, hookedFish.bounds.x, hookedFish.bounds.y, 1, true));
                        }

                        hookedFish.active = false;
                        hookedFish = null;

                        // A catch adds 5 seconds, capped at the start value: with 9 seconds left,
                        // 14 becomes 12.
                        gameT += 5;
                        if (gameT > GAME_T_START)
                            gameT = GAME_T_START;
                    }
                }
            }
        }


        if (justTouched && exitCirc.contains(x, y) && !instructions)
            leave();

        updateInstructions();
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        // The background is drawn with blending off as the opaque base layer.
        b.draw(backgroundR, (int) water[0], 0);
        b.draw(backgroundR, (int) water[1], 0);
        b.enableBlending();

        float bob = MathUtils.sinDeg(boatMovement) * 3;
        b.draw(boatBkR, 314, 349 + bob);

        // Player
        game.pet.setSize(0.3f);
        game.pet.lookAt(x, y);
        game.pet.draw(380, 335 + bob, delta);

        b.draw(boatR, 400 - assets.width(boatR) / 2, 400 - assets.height(boatR) + bob);
        // The rope rotates about its left-middle edge at the pivot (450, 388+bob), and its width
        // grows with stretch.
        b.draw(ropeR, 450 - assets.height(ropeR) / 2, 388 + bob,
                0, assets.height(ropeR) / 2, assets.width(ropeR) + stretch - 1 + 25, assets.height(ropeR), 1, 1, angle);

        // The bait sits stretch+32 pixels from the pivot along angle, matching hookBound below.
        b.draw(baitR,
                450 - assets.width(baitR) / 2 - assets.height(ropeR) / 2 + (stretch + 32) * MathUtils.cosDeg(angle),
                388 - assets.height(baitR) / 2 + bob + (stretch + 32) * MathUtils.sinDeg(angle),
                assets.width(baitR) / 2, assets.height(baitR) / 2,
                assets.width(baitR), assets.height(baitR), 1, 1, angle);

        // Because the hook position is computed in draw, update always tests hooking against the
        // previous frame's bait position.
        hookBound.set(450 + (stretch + 32) * MathUtils.cosDeg(angle), 388 + bob + (stretch + 32) * MathUtils.sinDeg(angle), 15);

        // Fish are drawn before the surface strip and the blue tint so they appear underwater.
        for (Fish fish : fishes) fish.draw();

        b.draw(waterR, (int) surface[0], 296);
        b.draw(waterR, (int) surface[1], 296);

        b.setColor(0, 107f / 255, 209f / 255, 100f / 255);
        b.draw(assets.whiteR, 0, 0, 800, 296);
        b.setColor(Color.WHITE);

        main.drawTexture(timerR, 400, 450);
        // The bar width scales with the time left: 6 of 12 seconds gives half width.
        b.draw(barR, 400 - assets.width(barR) / 2, 447, assets.width(barR) * gameT / GAME_T_START, assets.height(barR));

        game.renderFlyingCoins();

        drawDefaultUI();
        drawInstructions();
        b.end();

        // drawGameOver begins and ends its own batch, so it must run after b.end.
        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color) {
        debug.setColor(color.r, color.g, color.b, 0.6f);
    }

    /**
     * instrAlpha fades at 2 per second, a half-second fade; the buttons respond only once the
     * panel is at least 0.95 opaque.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1 && (instrAlpha += delta * 2) > 1)
            instrAlpha = 1;
        if (!instructions && instrAlpha > 0 && (instrAlpha -= delta * 2) < 0)
            instrAlpha = 0;
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) instructions = false;
            else if (closeCirc.contains(x, y)) leave();
        }
    }

    @Override
    public void leave() {
        game.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void load() {
        game.app = this;
        // Instructions start fully shown, and reset runs before assets are queued so the round
        // begins clean once loading ends.
        ads.showBanners(false);
        game.m.setOrientation(false);
        instrAlpha = 1;
        instructions = true;

        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(game.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/fisherman/items.atlas", TextureAtlas.class);
        manager.load("arcade/fisherman/background.png", Texture.class);
        manager.load("arcade/fisherman/splash.mp3", Sound.class);
        manager.load("arcade/fisherman/reel.mp3", Sound.class);
        manager.load("arcade/fisherman/hit.mp3", Sound.class);

        for (int i = 0; i < fishNames.length; i++)
            manager.load("arcade/" + folder + "/fishy/" + fishNames[i] + "/skeleton.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        // Progress is read before update so the loading screen shows the value from before this
        // step.
        loadingProgress = manager.getProgress();

        // manager.update returns true only once every queued asset has finished loading.
        if (manager.update()) {
            assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);

            splashS = manager.get("arcade/" + folder + "/splash.mp3", Sound.class);
            reelS = manager.get("arcade/" + folder + "/reel.mp3", Sound.class);
            hitS = manager.get("arcade/" + folder + "/hit.mp3", Sound.class);

            baitR = atlas.findRegion("bait");
            ropeR = atlas.findRegion("rope");
            boatR = atlas.findRegion("boat");
            boatBkR = atlas.findRegion("boatBk");
            instructionsR = atlas.findRegion("instructions");
            barR = atlas.findRegion("bar");
            timerR = atlas.findRegion("timer");

            // fishD is filled in fishNames order, so Fish.type indexes both arrays consistently.
            for (int i = 0; i < fishNames.length; i++)
                fishD[i] = assets.createSkeletonData(manager.get("arcade/" + folder + "/fishy/" + fishNames[i] + "/skeleton.atlas", TextureAtlas.class),
                        "arcade/" + folder + "/fishy/" + fishNames[i], 1);

            // Create texture regions
            Texture texture = manager.get("arcade/" + folder + "/background.png", Texture.class);

            // One texture holds the 800x480 background at the top and a 52-pixel water strip at y
            // 572.
            backgroundR = new TextureRegion(texture, 0, 0, 800, 480);
            waterR = new TextureRegion(texture, 0, 572, 800, 52);

            // The flag is cleared only after every field is assigned, since draw and update use
            // them right away.
            loadingAssets = false;
        }
    }

    /**
     * reset is not called here; it runs from the listener once the transition finishes.
     */
    private void gameOver() {
        gameOver = true;
        reelS.stop();

        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
        manager.dispose();
        debug.dispose();
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            assets.font.setColor(1, 1, 1, 1);
            assets.font.getData().setScale(1);
            assets.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
            b.end();
        }
    }

    private void drawDefaultUI() {
        // The exit button fades inversely to the instructions panel.
        b.setColor(1, 1, 1, 1 - instrAlpha);
        main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        b.setColor(1, 1, 1, 1);
        game.drawCoins(-2, -55);
    }

    private void drawInstructions() {
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        // The panel is scaled by instrAlpha, so it grows as it fades in and shrinks as it fades
        // out.
        b.draw(instructionsR, 405 - assets.width(instructionsR) / 2, 25,
                assets.width(instructionsR) / 2, assets.height(instructionsR) / 2,
                assets.width(instructionsR), assets.height(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    class Fish {
        int type, value;
        /**
         * Coin values by type, in fishNames order.
         */
        int[] fValue = {3, 5, 6, 4, 5};
        boolean active = true;
        float velocity, size;
        Circle bounds = new Circle();
        SpineObject spine;

        Fish() {
            // MathUtils.random(4) is inclusive, giving types 0 to 4.
            type = MathUtils.random(4);
            value = fValue[type];
            // Spawn depth runs from 35 to 250 below the surface line; the hit radius of 25*size
            // ranges from 15 to 25.
            float y = MathUtils.random(35f, 250f);
            size = MathUtils.random(0.6f, 1f);
            velocity = MathUtils.random(80f, 130f);
            // The spine is created while bounds is still at the origin; draw moves it to bounds on
            // every frame.
            spine = new SpineObject(game, fishD[type], bounds.x, bounds.y, "swim", 0.5f, null);
            spine.setFlipX(true);
            spine.setSize(size);
            // Fish start off-screen at x 900 and deactivate at -100: at 100 pixels per second that
            // is 10 seconds on screen.
            bounds.set(900, y, 25 * size);
        }

        void update() {
            bounds.x -= delta * velocity;

            if (bounds.x <= -100) active = false;

            // Only an active fish can be hooked, and only while no other fish holds the hook.
            if (active && hookedFish == null && Intersector.overlaps(bounds, hookBound)) {
                hookedFish = this;
                game.playSound(hitS);
            }

            // Set fish position
            // A hooked fish follows the hook until the rope is back in.
            if (hookedFish == this) {
                // This overwrites the leftward move above, so a hooked fish tracks the bait during
                // the reel-in.
                bounds.x = hookBound.x;
                bounds.y = hookBound.y;
            }
        }

        void draw() {
            spine.setPosition(bounds.x, bounds.y);
            // Animation time scales with swim speed, a velocity of 100 giving normal speed, and a
            // hooked fish animates six times faster.
            int mul = (hookedFish == this ? 6 : 1);
            // Type 1 is drawn through draw with both batches; the other types use render.
            if (type == 1)
                spine.draw(b, polyBatch, delta * velocity / 100 * mul);
            else
                spine.render(delta * velocity / 100 * mul);
        }
    }

}
