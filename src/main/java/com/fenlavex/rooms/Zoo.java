/*
 * A zoo mini-game: habitats are horizontally swiped pages of wandering animals that drop tappable
 * coins, and a lottery overlay holds a Box2D wheel of balls that the player stops by paying a
 * rising coin cost, winning an animal for the matching environment. load() sets the gesture input
 * and queues assets, and update() only polls loading until every asset is ready. After that,
 * update() handles the back key, swipe physics, wheel slowdown, the prize sequence, button taps
 * and a fixed physics step, and draw() renders the pages, then the overlay. The frame delta, touch
 * flags and touch position are copied into fields each update and read by the inner Ball, Habitat,
 * Animal and Coin classes. Progress is stored in prefs under keys prefixed with savePrep.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

/**
 * Two coordinate spaces are in use: screen pixels on a 480 by 800 portrait layout, and Box2D
 * meters, which are pixels divided by SCL.
 */
public class Zoo extends AppHandler {

    static final int HEIGHT = 800;
    static final boolean PORTRAIT = true;

    Box2DDebugRenderer debugRenderer = new Box2DDebugRenderer();

    /**
     * Pixels per physics meter: body positions are multiplied by SCL for drawing and pixel values
     * are divided by it when creating bodies, e.g. the 140.5 px wheel radius becomes about 4.68 m.
     */
    static float SCL = 30;

    /**
     * Angular velocity in radians per second. When the wheel is stopped, update() raises it by
     * 0.25 per second, so coming to rest from -1.2 takes 4.8 s.
     */
    final static float DEF_WHEEL_SPEED = -1.2f;
    /**
     * The cost grows by 100 per spin only while below 1500, so it rises 400, 500, ... 1500 and
     * then stays at 1500.
     */
    final static int INITIAL_ANIMAL_COST = 400;
    final static float WIN_BALL_Y = 62;
    final static int WIDTH = 480;
    int wheelCost = INITIAL_ANIMAL_COST;

    Habitat currentHabitat;
    /**
     * Prize countdown in seconds, started at 3. Drawing clamps it to 1, so the won animal is fully
     * opaque for about 2 s and fades over the last second. Reaching 0 calls resetWheel, and a
     * negative value means no countdown is running.
     */
    float wonAnimalAlpha;
    float wheelSpeed = DEF_WHEEL_SPEED;
    int winningEnvironment;
    /**
     * Index into the won environment's texture array, set to -1 by resetWheel to mean no prize is
     * shown.
     */
    int wonAnimal;

    float x, y;
    float wheelOffset;

    Ball winningBall;
    /**
     * Delay in seconds between picking the winning ball and revealing the prize.
     */
    float particleTimer;
    Tweenable lotteryTween = new Tweenable();
    boolean stoppedWheel, isTouched, justTouched, lotteryActive, lotteryTweenActive;


    ShapeRenderer debug;
    ParticleEffect smoke = new ParticleEffect();
    Sort sorter = new Sort();

    /**
     * Horizontal scroll offset in pixels: page i rests at -530 * i, and overscroll past either end
     * is limited to 50 px.
     */
    float menuPos;
    Rectangle spakenBounds;
    Circle lotteryBounds, exitCirc;
    Vector2 wheelCenter, tmpBall;

    /**
     * Starting pixel positions of the ten balls, before the wheelOffset shift is applied.
     */
    float[] ball_x, ball_y;

    protected static final String folder = "zoo";
    static final String savePrep = "Zoo_";

    Array<Ball> balls;
    Array<Habitat> habitats;
    World world;
    Body wheel;
    CoinManager coinManager;
    OrthographicCamera cam;
    GestureDetector detector;
    AssetManager manager;

    float flingVel, delta, wheelPieces, wheelRadius;


    TextureRegion spakenR, machineR, wheelR, shadowR, fenceR, pageDotR;
    TextureRegion[] ballR = new TextureRegion[3];
    TextureRegion[] backgroundR = new TextureRegion[3];

    TextureRegion[] grassR = new TextureRegion[5];
    TextureRegion[] desertR = new TextureRegion[5];
    TextureRegion[] iceR = new TextureRegion[5];
    TextureRegion[][] animalR = {grassR, desertR, iceR};

    TextureAtlas atlas;
    Sound horseS, pigS, cowS, elephantS;

    /**
     * Every gesture is ignored unless the lottery overlay is fully hidden. Returning false leaves
     * each event unconsumed.
     */
    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            if (canSwipeMenu()) {
                menuPos += deltaX / Tools.Sx;
            }
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            if (canSwipeMenu()) {
                // The fling speed is scaled down here, and updateSwipe then adds it to menuPos
                // each frame while it stays above 3.5, decaying it by 0.93 per frame.
                flingVel = (velocityX / 35f) / Tools.Sx;
            }
            return false;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if (canSwipeMenu()) {
                // A new touch cancels fling momentum so the finger can hold the pages in place.
                flingVel = 0;
            }
            return false;
        }
    };

    public Zoo(Game game) {
        super(game);

        exitCirc = new Circle(432, 660, 40);
        lotteryBounds = new Circle(40, 593, 40);
        wheelOffset = -95f;
        // The wheel sits 95 px below screen center: (240 / 30, (400 - 95) / 30) gives about (8,
        // 10.17) m.
        wheelCenter = new Vector2(WIDTH / 2f / SCL, (wheelOffset + HEIGHT / 2f) / SCL);
        ball_x = new float[]{159, 159, 256, 249, 325, 287, 231, 332, 204, 280};
        ball_y = new float[]{444, 381, 473, 395, 443, 339, 324, 376, 424, 430};
        balls = new Array<Ball>();
        habitats = new Array<Habitat>();
        spakenBounds = new Rectangle(347, 256, 133, 282);
        wheelRadius = 140.5f;
        wheelPieces = 24;
        tmpBall = new Vector2();

        world = new World(new Vector2(0, -9.8f), true);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH / SCL, HEIGHT / SCL);
        manager = new AssetManager();
        debug = new ShapeRenderer();
        landscape = !PORTRAIT;

        coinManager = new CoinManager(game);

        // With 24 pieces each segment spans 15 degrees.
        float wheelAngleRad = (MathUtils.PI * 2) / wheelPieces;

        // Half-length of each rim box, r * tan(7.5 degrees) / SCL = 140.5 * 0.1317 / 30, about
        // 0.62 m. Adjacent boxes therefore meet and close a 24-sided ring.
        float pieceHeight = (float) (wheelRadius * Math.tan(wheelAngleRad / 2f) / SCL);
        float pieceAngle;
        BodyDef def = new BodyDef();
        int i;
        def.position.set(wheelCenter);
        // The wheel is kinematic, so the angular velocity set each frame drives it exactly and the
        // balls cannot push it.
        def.type = BodyDef.BodyType.KinematicBody;
        wheel = world.createBody(def);
        detector = new GestureDetector(adapter);


        PolygonShape shape = new PolygonShape();
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.restitution = 0.8f;
        fixtureDef.friction = 0.8f;
        fixtureDef.density = 1f;
        fixtureDef.shape = shape;

        for (i = 0; i < wheelPieces; i++) {
            pieceAngle = (MathUtils.PI * 2) / wheelPieces * i;

            // The local angle pieceAngle lays each thin box tangent to the rim at its own angle.
            shape.setAsBox(0.1f, pieceHeight, new Vector2(wheelRadius / SCL * MathUtils.cos(pieceAngle), wheelRadius / SCL * MathUtils.sin(pieceAngle)), pieceAngle);
            wheel.createFixture(fixtureDef);

            // ceil(24 / 3) = 8, so pieces 0, 8 and 16 each add a paddle 120 degrees apart. Turned
            // 90 degrees from the rim piece, its 136 px length runs radially across the rim and
            // stirs the balls.
            if (i % MathUtils.ceil(wheelPieces / 3f) == 0) {
                shape.setAsBox(12.5f / SCL, 68 / SCL, new Vector2(wheelRadius / SCL * MathUtils.cos(pieceAngle), wheelRadius / SCL * MathUtils.sin(pieceAngle)), pieceAngle + MathUtils.PI / 2);
                wheel.createFixture(fixtureDef);
            }
        }

        // Box2D copies the shape into each fixture, so the shape can be disposed once all rim
        // fixtures exist.
        shape.dispose();

        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(15/ SCL);

        // The same BodyDef and FixtureDef are reused for the balls: the type becomes dynamic, and
        // the restitution is raised while the friction and density are kept.
        def.type = BodyDef.BodyType.DynamicBody;
        fixtureDef.restitution = 0.9f;
        fixtureDef.shape = circleShape;

        for (i = 0; i < ball_x.length; i++) {

            // The same wheelOffset used for the wheel center is added to y, so the balls start
            // inside the shifted wheel.
            def.position.set((ball_x[i]) / SCL, (ball_y[i] + wheelOffset) / SCL);

            Body ball = world.createBody(def);
            ball.createFixture(fixtureDef);

            // The index decides each ball's environment in the Ball constructor: indices 0-3 get
            // 0, 4-6 get 1 and 7-9 get 2.
            balls.add(new Ball(ball, i));
        }
        circleShape.dispose();

        smoke.load(Gdx.files.internal("particles/zoo"), Gdx.files.internal("particles"));

        // This must run after habitats is created, because loading goes through addAnimal.
        loadData();
    }

    private void loadData() {

        // When nothing is saved, the count reads as 0, so no habitat is rebuilt and the default
        // habitat below is added.
        wheelCost = prefs.getInteger(savePrep + "wheelCost", INITIAL_ANIMAL_COST);
        int i, j;

        int habCount = prefs.getInteger(savePrep + "habitatSize");

        for (i = 0; i < habCount; i++) {

            int environment = prefs.getInteger(savePrep + "habitat" + i + "Environment");
            int animal = prefs.getInteger(savePrep + "habitat" + i + "Animal");
            int quantity = prefs.getInteger(savePrep + "habitat" + i + "Quantity");

            // Each saved habitat is rebuilt by calling addAnimal quantity times. The first call
            // creates the Habitat, which already holds one animal, and later calls add to it, so
            // the saved count comes back. Passing false keeps the menu from scrolling.
            for (j = 0; j < quantity; j++) {
                addAnimal(environment, animal, false);
            }
        }

        if (habitats.size == 0) {
            // A fresh zoo starts with one grass habitat of a random animal type.
            habitats.add(new Habitat(0, MathUtils.random(grassR.length - 1)));
        }

    }

    /**
     * Writes one key triple per habitat index, e.g. Zoo_habitat0Environment, Zoo_habitat0Animal
     * and Zoo_habitat0Quantity, in the same index order loadData reads back.
     */
    public void saveData() {

        prefs.putInteger(savePrep + "wheelCost", wheelCost);

        prefs.putInteger(savePrep + "habitatSize", habitats.size);

        for (int i = 0; i < habitats.size; i++) {
            Habitat habitat = habitats.get(i);

            prefs.putInteger(savePrep + "habitat" + i + "Environment", habitat.environment);
            prefs.putInteger(savePrep + "habitat" + i + "Animal", habitat.animalType);
            prefs.putInteger(savePrep + "habitat" + i + "Quantity", habitat.animals.size);

        }
    }

    /**
     * Ends a prize cycle: the wheel spins again, and the hidden winning ball is reactivated and
     * dropped at (240, 301) px, just below the wheel center at 305 px.
     */
    void resetWheel() {
        wheelSpeed = DEF_WHEEL_SPEED;
        stoppedWheel = false;

        if (winningBall != null) {
            winningBall.body.setActive(true);
            winningBall.body.setTransform(240 / SCL, 301 / SCL, 0);
        }
        winningBall = null;

        wonAnimal = -1;
    }

    /**
     * Runs separately from update(). Each Animal.updateAlways still returns early while the
     * overlay is visible at all.
     */
    public void updateAlways(float delta) {

        for (Habitat hab : habitats) {
            hab.updateAlways(delta);
        }

    }

    @Override
    public void update(float delta) {

        // Stored in fields so the inner classes read the same frame's delta and touch state.
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        // While assets load nothing else runs, so texture fields stay null until updateAssets
        // finishes.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // The back key acts only while backInputT is negative, and it is set to 0.5 here.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            leave();
        }

        updateSwipe();

        // The winner is picked exactly once: after wheelSpeed is clamped to 0, this branch no
        // longer runs.
        if (stoppedWheel && wheelSpeed < 0) {
            wheelSpeed += 0.25f * delta;

            if (wheelSpeed >= 0) {
                wheelSpeed = 0;
                checkForWinningBall();
            }
        }

        coinManager.update(delta);

        // Habitats run their coin and sound logic only when the overlay tween is exactly 0, i.e.
        // fully closed.
        if (lotteryTween.getValue() == 0) {
            for (Habitat hab : habitats) {
                hab.update();
            }
        }

        // Holding a finger on the current page steers its animals toward it, but not while the
        // pages are still moving with |flingVel| of 1 or more.
        if (currentHabitat != null && isTouched && canSwipeMenu() && Math.abs(flingVel) < 1) {
            currentHabitat.moveAnimalsToward(x, y);
        }

        if (particleTimer > 0) {
            particleTimer -= delta;

            // The reveal happens when the 1 s timer runs out: the ball is moved far off-screen,
            // the smoke burst starts, the prize type comes from the ball's environment, and the 3
            // s display countdown starts. That countdown ends in resetWheel.
            if (particleTimer <= 0) {

                winningBall.body.setTransform(-999, -999, 0);
                smoke.reset();
                smoke.start();

                winningEnvironment = winningBall.type;
                wonAnimal = getWonAnimal();
                wonAnimalAlpha = 3f;

                addAnimal(winningEnvironment, wonAnimal, true);

            }
        }

        // Set every frame because the body is kinematic and keeps whatever velocity it was given
        // last.
        wheel.setAngularVelocity(wheelSpeed);

        // Taps are ignored while the overlay is sliding.
        if (justTouched && !lotteryTweenActive) {

            // The exit circle also serves as the return button. While the lottery is open it
            // closes the overlay, except between paying and resetWheel, when stoppedWheel is true.
            if (exitCirc.contains(x, y)) {

                if (!lotteryActive) {
                    leave();
                } else if (!stoppedWheel) {
                    toggleLotteryMachine();
                }

            } else if (!lotteryActive && lotteryBounds.contains(x, y)) {

                toggleLotteryMachine();

            } else if (lotteryActive && !stoppedWheel && spakenBounds.contains(x, y) && g.coins >= wheelCost) {
                stoppedWheel = true;
                g.coins -= wheelCost;
                if (wheelCost < 1500) {
                    wheelCost += 100;
                }
            }
        }

        updateWinningAlpha();
        // A fixed 1/30 s step with 4 velocity and 6 position iterations, independent of the real
        // frame delta.
        world.step(1 / 30f, 4, 6);
    }

    private void updateWinningAlpha() {
        if (wonAnimalAlpha < 0) {
            return;
        }

        wonAnimalAlpha -= delta;

        if (wonAnimalAlpha <= 0) {
            resetWheel();
        }
    }

    /**
     * Picks a random index within the won environment's five-entry texture array.
     */
    private int getWonAnimal() {
        switch (winningEnvironment) {
            case 0:
                return MathUtils.random(grassR.length - 1);
            case 1:
                return MathUtils.random(desertR.length - 1);
            case 2:
                return MathUtils.random(iceR.length - 1);
            default:
                return 0;
        }
    }

    /**
     * Distances are compared in pixels to (240, 180), a point 125 px below the wheel center near
     * the bottom of the rim. The nearest ball wins.
     */
    private void checkForWinningBall() {
        winningBall = null;
        // the ball closest to the machine's outlet wins
        for (Ball ball : balls) {
            tmpBall.set(ball.body.getPosition().x * SCL, ball.body.getPosition().y * SCL);
            if (winningBall == null || tmpBall.dst(240f, 180f) < winningBall.body.getPosition().scl(SCL).dst(240f, 180f)) {
                winningBall = ball;
            }
        }
        particleTimer = 1f;

        // Deactivated so the physics no longer moves it, and parked where the prize is drawn.
        winningBall.body.setActive(false);
        winningBall.body.setTransform(WIDTH / 2f / SCL, WIN_BALL_Y / SCL, 0);

    }

    @Override
    public void load() {
        g.m.setOrientation(PORTRAIT);
        g.app = this;
        // The gesture detector becomes the input processor, which is what routes pans and flings
        // into the adapter.
        Gdx.input.setInputProcessor(detector);

        loadAssets();
    }

    private void loadAssets() {

        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/pig.mp3", Sound.class);
        manager.load(folder + "/cow.mp3", Sound.class);
        manager.load(folder + "/horse.mp3", Sound.class);
        manager.load(folder + "/elephant.mp3", Sound.class);
    }

    /**
     * Progress is read every frame for the loading screen. manager.update() returns true once all
     * queued assets are ready, and only then are the regions and sounds fetched.
     */
    private void updateAssets() {

        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);

            spakenR = atlas.findRegion("spaken");
            machineR = atlas.findRegion("machine");
            wheelR = atlas.findRegion("wheel");
            fenceR = atlas.findRegion("fence");
            shadowR = atlas.findRegion("shadow");
            pageDotR = atlas.findRegion("pageDot");

            Tools.loadArray(atlas, ballR, "ball");
            Tools.loadArray(atlas, backgroundR, "background");
            Tools.loadArray(atlas, grassR, "grass");
            Tools.loadArray(atlas, iceR, "ice");
            Tools.loadArray(atlas, desertR, "desert");

            pigS = manager.get(folder + "/pig.mp3", Sound.class);
            cowS = manager.get(folder + "/cow.mp3", Sound.class);
            horseS = manager.get(folder + "/horse.mp3", Sound.class);
            elephantS = manager.get(folder + "/elephant.mp3", Sound.class);

            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void draw() {
        b.begin();

        for (Habitat habitat : habitats) {
            habitat.draw(menuPos);
        }

        coinManager.draw();

        // The current page's dot brightens as menuPos nears its rest position: alpha is 1 at the
        // rest point and falls to 0.3 at 265 px away. The other dots stay at 0.3.
        for (int i = 0; i < habitats.size; i++) {

            if (currentHabitat == habitats.get(i)) {
                float alpha = (1 - Math.abs((i * -530) - menuPos) / 265f) * 0.7f + 0.3f;
                b.setColor(1, 1, 1, alpha);
            } else {
                b.setColor(1, 1, 1, 0.3f);
            }

            // The dots are 30 px apart and centered. For example, with 3 habitats the offsets are
            // -30, 0 and 30 around the middle.
            b.draw(pageDotR, MathUtils.round(WIDTH / 2f - a.w(pageDotR) / 2 + i * 30 - (habitats.size - 1) * 30 / 2), 15);

            b.setColor(Color.WHITE);
        }

        drawLotteryMachine();

        // The tween value cross-fades the buttons: the shop and exit buttons shrink and spin away
        // as the return button scales in, spinning the opposite way.
        m.drawTexture(a.button_shopR, lotteryBounds.x, lotteryBounds.y, 1 - lotteryTween.getValue(), lotteryTween.getValue() * 360f);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - lotteryTween.getValue(), lotteryTween.getValue() * 360f);
        m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, lotteryTween.getValue(), lotteryTween.getValue() * -360f);

        g.drawCoins(0, 160);
        b.end();
    }

    /**
     * Slides the overlay in or out over 1 s. lotteryActive flips only in the completion callback,
     * so it keeps its old value during the slide, and lotteryTweenActive blocks re-entry.
     */
    void toggleLotteryMachine() {

        if (lotteryTweenActive) {
            return;
        }

        lotteryTweenActive = true;

        Tween.to(lotteryTween, 0, 1f).target(lotteryActive ? 0 : 1).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                lotteryActive = !lotteryActive;
                lotteryTweenActive = false;
            }
        }).ease(TweenEquations.easeOutCubic).start(m.tweenManager);

    }

    /**
     * The whole machine slides down from above: off is 800 px at value 0 and 0 at value 1, e.g.
     * value 0.5 gives 400.
     */
    private void drawLotteryMachine() {

        float value = lotteryTween.getValue();
        if (value <= 0) {
            return;
        }

        m.drawOverlay(Colors.OVERLAY_GREEN, 0.7f * value);

        float off = HEIGHT - value * HEIGHT;

        // The lever is mirrored vertically around a pivot 11 px from its base while the wheel is
        // stopping, which shows it as pulled.
        b.draw(spakenR, 355, 300 + off, a.w(spakenR) / 2, 11, a.w(spakenR), a.h(spakenR), 1, stoppedWheel ? -1 : 1, 0);
        m.drawTexture(machineR, 226, 330 + off);

        a.font.setColor(Color.WHITE);
        a.font.getData().setScale(0.45f);
        // The cost is centered across the full 480 px width.
        a.font.draw(b, Integer.toString(wheelCost), 0, 524 + off, WIDTH, 1, false);


        // Box2D angles are radians, so they are converted to degrees to rotate the wheel texture.
        m.drawTexture(wheelR, wheelCenter.x * SCL, wheelCenter.y * SCL + off, 1, wheel.getAngle() * MathUtils.radiansToDegrees);

        for (Ball ball : balls) {
            ball.draw(off);
        }

        if (wonAnimal > -1) {
            b.setColor(1, 1, 1, MathUtils.clamp(wonAnimalAlpha, 0, 1));
            switch (winningEnvironment) {
                case 0:
                    m.drawTexture(grassR[wonAnimal], WIDTH / 2f, WIN_BALL_Y + off, 0.8f, 0);
                    break;
                case 1:
                    m.drawTexture(desertR[wonAnimal], WIDTH / 2f, WIN_BALL_Y + off, 0.8f, 0);
                    break;
                case 2:
                    m.drawTexture(iceR[wonAnimal], WIDTH / 2f, WIN_BALL_Y + off, 0.8f, 0);
                    break;
            }

            b.setColor(Color.WHITE);
        }

        // The smoke is drawn until it completes, and drawing it also advances it by delta.
        if (!smoke.isComplete()) {
            smoke.setPosition(WIDTH / 2f, WIN_BALL_Y + off);
            smoke.draw(b, delta);
        }
    }

    /**
     * Animals of the same environment and type share one habitat page, and only a new combination
     * adds a page. With newPos the view jumps to that new page and any fling stops.
     */
    void addAnimal(int environment, int type, boolean newPos) {

        for (Habitat habitat : habitats) {
            if (habitat.environment == environment && habitat.animalType == type) {
                habitat.addAnimal();
                return;
            }
        }

        habitats.add(new Habitat(environment, type));

        if (newPos) {
            menuPos = -530 * (habitats.size - 1);
            flingVel = 0f;
        }

        System.out.println("new habitat");
    }

    /**
     * Applies fling momentum, clamps overscroll to 50 px past either end, picks the page nearest
     * menuPos as current, then eases back to that page once the finger is up and the motion is
     * slow.
     */
    void updateSwipe() {

        if (flingVel > 3.5f || flingVel < -3.5f) {

            menuPos += flingVel;

        }
        flingVel *= 0.93f;

        int size = habitats.size;

        if (menuPos > 50) {
            menuPos = 50;
            flingVel = 0;
        }
        if (menuPos < -530 * (size - 1) - 50) {
            menuPos = -530 * (size - 1) - 50;
            flingVel = 0;
        }

        int nearestPage = -1;
        float nearestDistance = 999;

        for (int i = 0; i < size; i++) {

            if (Math.abs(menuPos - i * -530) < nearestDistance) {
                nearestPage = i;
                nearestDistance = Math.abs(menuPos - i * -530);
            }

        }

        // Habitats are only ever appended, so each one's order matches its index and the nearest
        // page index finds it.
        for (Habitat habitat : habitats) {
            if (habitat.order == nearestPage) {
                currentHabitat = habitat;
                break;
            }
        }

        if (!isTouched && flingVel >= -3.5f && flingVel <= 3.5f) {

            float targetPos = nearestPage * -530;
            if (menuPos > targetPos) {

                // The step grows with distance. At 60 fps a page 100 px away moves 0.3 + 10 = 10.3
                // px this frame, and it is clamped so it never overshoots.
                menuPos -= delta * 60 * (.3f + Math.abs(targetPos - menuPos) / 10);
                if (menuPos < targetPos) {
                    menuPos = targetPos;
                }

            } else if (menuPos < targetPos) {
                menuPos += delta * 60 * (.3f + Math.abs(targetPos - menuPos) / 10);
                if (menuPos > targetPos) {
                    menuPos = targetPos;
                }
            }
        }
    }

    boolean canSwipeMenu() {
        return lotteryTween.getValue() == 0;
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

    /**
     * The type indexes ballR and becomes the prize environment.
     */
    class Ball {
        int type;
        Body body;

        Ball(Body body, int index) {
            this.body = body;

            if (index < 4) {
                this.type = 0;
            } else if (index < 7) {
                this.type = 1;
            } else {
                this.type = 2;
            }
        }

        void draw(float off) {
            // The winning ball is drawn larger than the others.
            m.drawTexture(ballR[type], body.getPosition().x * SCL, body.getPosition().y * SCL + off, winningBall == this ? 0.8f : 0.5f, body.getAngle() * MathUtils.radiansToDegrees);
        }

    }

    /**
     * One swipeable page holding every animal of a single environment and type, plus the coins
     * they drop.
     */
    class Habitat {
        static final float INITIAL_SOUND_TIME = 30;

        Array<Animal> animals;
        Array<Coin> coins;

        int environment, animalType, order;
        float animalSoundT = MathUtils.random(15, INITIAL_SOUND_TIME), arrangeT;

        Habitat(int environment, int animalType) {
            animals = new Array<Animal>();
            coins = new Array<Coin>();
            this.animalType = animalType;
            this.environment = environment;

            // Read before the constructor returns, so it equals this habitat's page index once it
            // is appended.
            order = habitats.size;

            addAnimal();
        }

        /**
         * Sorts by descending y so animals lower on screen are drawn last and appear in front. The
         * int cast makes differences under 1 px compare as equal.
         */
        void arrangeDrawOrder() {

            sorter.sort(animals, new Comparator<Animal>() {
                @Override
                public int compare(Animal animal1, Animal animal2) {
                    return (int) (animal2.pos.y - animal1.pos.y);
                }
            });

        }

        void addAnimal() {
            animals.add(new Animal(this, environment, animalType));
        }

        void update() {

            arrangeT += delta;
            // Re-sorting every 0.3 s instead of every frame.
            if (arrangeT > 0.3f) {
                arrangeT = 0;
                arrangeDrawOrder();
            }

            for (Animal animal : animals) {
                animal.update();
            }

            // Iterating backward keeps removeIndex from skipping a coin. Coins are collectable
            // only on the page in view, and each is removed once its shrink finishes.
            for (int i = coins.size - 1; i >= 0; i--) {
                Coin coin = coins.get(i);
                coin.update();

                if (currentHabitat == this && justTouched && coin.bounds.contains(x, y)) {
                    coin.collect();
                }

                if (coin.scale <= 0) {
                    coins.removeIndex(i);
                }
            }

            animalSoundT -= delta;
            if (animalSoundT < 0) {
                // Only some types have a sound. The timer is re-randomized to 15-30 s either way.
                switch (environment) {

                    case 0: // grass

                        switch (animalType) {

                            case 2: // horse
                                g.playSound(horseS);
                                break;

                            case 3: // pig
                                g.playSound(pigS);
                                break;

                            case 4: // cow
                                g.playSound(cowS);
                                break;
                        }
                        break;

                    case 1: // desert

                        switch (animalType) {

                            case 3: // elephant
                                g.playSound(elephantS);
                                break;
                        }

                        break;

                }

                animalSoundT = MathUtils.random(15, INITIAL_SOUND_TIME);
            }
        }

        /**
         * The background and fence are drawn with blending off. Pages sit 530 px apart (480 px of
         * content plus a 50 px fence), and page 0 also gets a fence at its left edge.
         */
        void draw(float menuPos) {

            b.disableBlending();

            if (order == 0) {
                b.draw(fenceR, -50 + menuPos, 0);
            }

            b.draw(backgroundR[environment], order * 530 + menuPos, 0);
            b.draw(fenceR, order * 530 + WIDTH + menuPos, 0);

            b.enableBlending();

            for (Animal animal : animals) {
                animal.draw(order * 530 + menuPos);
            }

            for (Coin coin : coins) {
                coin.draw(order * 530 + menuPos);
            }
        }

        public void updateAlways(float delta) {

            for (Animal animal : animals) {
                animal.updateAlways(delta);
            }
        }

        public void spawnCoin(float x, float y) {

            // At most two coins per animal can be on the page.
            if (coins.size >= animals.size * 2) {
                return;
            }

            coins.add(new Coin(x, y));
        }

        public void moveAnimalsToward(float x, float y) {

            for (Animal animal : animals) {
                animal.moveTowards(x, y);
            }
        }
    }

    /**
     * Alternates between walking and resting phases of random length, using page-local pixel
     * coordinates and a heading in degrees.
     */
    class Animal {
        static final float SIZE = 0.4f;

        Habitat habitat;
        int environment, type;
        float walkDuration = MathUtils.random(5f, 8f);
        float restDurationT = MathUtils.random(3f, 6f);
        float restT, walkT, deg, walkAngle = MathUtils.random(360), spawnCoinT = MathUtils.random(35, 55), speed = MathUtils.random(20f, 40f);
        boolean walking;
        Vector2 pos = new Vector2();

        Animal(Habitat habitat, int environment, int type) {
            this.habitat = habitat;
            this.environment = environment;
            this.type = type;
            this.walking = MathUtils.randomBoolean();

            pos.set(MathUtils.random(80, 400), MathUtils.random(80, 600));
        }

        /**
         * Resting resets deg so the walk wobble stops, and after 3-6 s it starts a walk in a
         * random direction.
         */
        private void rest(float delta) {

            if (walking) {
                return;
            }

            deg = 0;

            restT += delta;

            if (restT >= restDurationT) {
                restDurationT = MathUtils.random(3f, 6f);
                restT = 0;
                walking = true;
                walkAngle = MathUtils.random(360);
            }

        }

        private void walk(float delta) {

            if (!walking) {
                return;
            }

            float hw, hh;

            // deg drives the ±8 degree sway in draw, with 900 degrees per second giving 2.5 sways
            // each second.
            deg += 900f * delta;
            pos.add(MathUtils.cosDeg(walkAngle) * delta * speed, MathUtils.sinDeg(walkAngle) * delta * speed);

            // A 150 px placeholder is used before the textures load. The half-extents are scaled
            // by SIZE, e.g. a 200 px wide image gives hw = 40.
            hw = (animalR[0][0] == null ? 150 : a.w(animalR[environment][type])) / 2f * SIZE;
            hh = (animalR[0][0] != null ? a.h(animalR[environment][type]) : 150) / 2f * SIZE;

            // turn away from the habitat's edges
            if (pos.x + hw >= WIDTH) {
                pos.x = WIDTH - hw;
                walkAngle += (walkAngle >= 0 && walkAngle <= 90 ? 90 : -90);
            } else if (pos.x - hw <= 0) {
                pos.x = hw;
                walkAngle += (walkAngle >= 90 && walkAngle <= 180 ? -90 : 90);
            } else if (pos.y + hh * 2 >= 700) {
                pos.y = 700 - hh * 2;
                walkAngle += (walkAngle >= 0 && walkAngle <= 90 ? -90 : 90);
            } else if (pos.y <= 0) {
                pos.y = 0;
                walkAngle += (walkAngle >= 180 && walkAngle <= 270 ? -90 : 90);
            }

            // Keeps the heading within 0 to 360 so the range checks above and in draw still hold.
            if (walkAngle > 360) {
                walkAngle -= 360;
            } else if (walkAngle < 0) {
                walkAngle += 360;
            }

            walkT += delta;
            if (walkT >= walkDuration) {
                walkT = 0;
                walkDuration = MathUtils.random(5f, 8f);
                walking = false;
            }

        }

        void draw(float menuPos) {

            TextureRegion region = animalR[environment][type];

            // Mirrored horizontally while heading left (between 90 and 270 degrees), with the
            // origin at the bottom center of the image.
            b.draw(region, pos.x + menuPos - a.w(region) / 2f, pos.y, a.w(region) / 2f, 0f, a.w(region), a.h(region), (walkAngle > 90 && walkAngle < 270 ? -1 : 1) * SIZE, SIZE, MathUtils.sinDeg(deg) * 8f);
        }

        void update() {

        }

        public void updateAlways(float delta) {

            if (lotteryTween.getValue() != 0) {
                return;
            }

            this.walk(delta);
            this.rest(delta);

            spawnCoinT -= delta;

            // The first coin comes after 35-55 s, and each later one 45-85 s after the previous.
            if (spawnCoinT < 0) {
                spawnCoinT = MathUtils.random(45, 85);
                habitat.spawnCoin(pos.x, pos.y);
            }
        }

        /**
         * Ignores targets within 5 px. Setting walkT one second short of the duration means the
         * walk ends about 1 s after steering stops.
         */
        public void moveTowards(float x2, float y2) {

            if (Vector2.dst(x2, y2, pos.x, pos.y) > 5) {
                walking = true;
                restT = 0;
                walkT = walkDuration - 1;
                walkAngle = Tools.getAngle(pos.x, pos.y, x2, y2);
            }

        }
    }

    /**
     * Pops out of an animal in an arc, lands back at the spawn y, and shrinks away after being
     * tapped.
     */
    class Coin {

        static final float SIZE = 0.9f;

        int coinFrame;
        boolean collected, flying = true;
        float coinTime, targetY, velX, velY, scale = 1;

        Circle bounds;

        Coin(float x, float targetY) {
            bounds = new Circle();
            bounds.setRadius(25f);
            bounds.setPosition(x, targetY);
            this.targetY = targetY;
            // Thrown toward the page center, so a coin spawned right of x = 240 moves left.
            velX = MathUtils.random(40f, 120f) * (x > WIDTH / 2f ? -1 : 1);
            velY = MathUtils.random(250f, 350f);
        }

        void update() {

            spinCoin();

            if (flying) {
                bounds.x += delta * velX;
                bounds.y += delta * velY;
                // Gravity of 600 px/s². With an upward start of 300 px/s the coin lands after
                // about 1 s.
                velY -= delta * 60 * 10;
            }

            // Lands only while falling, so the first frame at the spawn y does not stop it.
            if (bounds.y < targetY && velY < 0) {
                bounds.y = targetY;
                flying = false;
            }

            // Shrinks at 4 per second, so it disappears 0.25 s after collection.
            if (collected && scale > 0) {
                scale -= delta * 4;
            }
        }

        /**
         * Advances one of 20 frames every 0.04 s, completing a spin in 0.8 s.
         */
        void spinCoin() {
            coinTime += delta;
            if (coinTime >= 0.04f) {
                coinTime = 0;
                coinFrame++;

                if (coinFrame > 19) {
                    coinFrame = 0;
                }
            }
        }

        void draw(float menuPos) {
            // The scale can dip below zero on the last shrink step, so it is clamped.
            m.drawTexture(a.coinR[coinFrame], bounds.x + menuPos, bounds.y, Math.max(0, scale * SIZE), 0);
        }

        public void collect() {
            // Repeated taps during the shrink do not pay out twice.
            if (collected) {
                return;
            }

            collected = true;
            g.playSound(a.coinS);
            g.addCoins(5);
            coinManager.addCoins(5, bounds.x, bounds.y, 0.71999997f);
        }
    }
}
