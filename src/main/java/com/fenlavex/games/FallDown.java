package com.fenlavex.games;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class FallDown extends AppHandler implements ContactListener {

    TextureRegion ballR, backgroundR, platformR, instructionsR;

    //Pixels per box2D world unit
    static float worldScl = 30;
    //The name of the dirctory where all the assets for this game are
    static final String folder = "fallDown";
    //The index of the ambient music track
    static final int MUSIC = 13;

    float nextY;
    private Body ball, leftWall, rightWall;
    Random gen = new Random();
    Sound[] impactS = new Sound[3];
    boolean justTouched, isTouched, gameOver;
    Array<Platform> platforms = new Array<Platform>();
    Array<Particle> particles = new Array<Particle>();
    /**
     * Box2D does not allow bodies to be created while the world is stepping, and postSolve runs
     * inside world.step, so impact particles wait here until the step has finished.
     */
    Array<QueuedParticle> particleQueue = new Array<QueuedParticle>();

    //For updated parameters
    float delta, x, y;

    //Collectable coins
    Array<Coin> coins = new Array<Coin>();

    boolean instructions;
    float instrAlpha;

    //Touch areas of the buttons
    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
        exitCirc = new Circle(443, 660, 34);

    ObjectShaker shaker;
    CoinManager coinManager;

    /* Simulation variables */
    World world;
    OrthographicCamera cam;
    //Debugging tool for box2D debugging rendering
    Box2DDebugRenderer debugRenderer;
    ShapeRenderer debug;
    AssetManager manager;

    //Interpolates camera values for desired effects
    CamHandler camHandler;
    Transition transition;
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int type) {
            //After transitionDone completes, setup the level
            reset();
        }
    };

    public FallDown(final Game game) {
        super(game);
        cam = new OrthographicCamera();
        // The view is 480 x 800 px at 30 px per unit, which is 16 x 26.67 world units.
        cam.setToOrtho(false, 480 / worldScl, 800 / worldScl);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        debugRenderer = new Box2DDebugRenderer();
        camHandler = new CamHandler(cam, true);
        shaker = new ObjectShaker();
        coinManager = new CoinManager(game);

        /* Set up simulation and dispose shapes used to create objects */
        world = new World(new Vector2(0, -9.8f), true);
        world.setContactListener(this);

        /* Setup transition */
        transition = new Transition(game);
        //Set dithering speed
        transition.setSpeed(0.7f);
        //The world is instantly blacked out once the dithering is done and
        //it remains blacked out for the specified amount of time.
        transition.setBlackoutDuration(0.6f);
        //Reset the level once the transition is done.
        transition.setListener(listener);

        /* Setup walls that do not move */
        BodyDef def = new BodyDef();
        def.position.set(0, 400 / worldScl);
        def.type = BodyType.StaticBody;
        PolygonShape shape = new PolygonShape();
        // Half sizes: the wall is 0.2 units thick and 40 units (1200 px) tall.
        shape.setAsBox(0.1f, 600 / worldScl);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        leftWall = world.createBody(def);
        leftWall.createFixture(fixture);
        def.position.set((480) / worldScl, 400 / worldScl);
        rightWall = world.createBody(def);
        rightWall.createFixture(fixture);
        shape.dispose();

        /* Create dynamic ball */
        def.type = BodyType.DynamicBody;
        // The ball starts at the screen centre, (8, 13.33) units.
        def.position.set(240 / worldScl, 400 / worldScl);
        CircleShape circle = new CircleShape();
        circle.setRadius(30 / worldScl);
        fixture.shape = circle;
        fixture.restitution = 0.4f;
        fixture.friction = 0.7f;
        fixture.density = 1;

        ball = world.createBody(def);
        ball.createFixture(fixture);
    }

    //Initiates or resets all data in level
    void reset() {
        gameOver = false;

        // Bodies are destroyed before the list is cleared. Once cleared, the Platform objects are
        // the only reference to them.
        for (Platform platform : platforms) {
            world.destroyBody(platform.leftPlatform);
            world.destroyBody(platform.rightPlatform);
        }
        platforms.clear();

        //Starting height of the first platform pair
        nextY = 200 / worldScl;

        ball.setTransform(240 / worldScl, 400 / worldScl, 0);
        ball.setLinearVelocity(0, 0);
        ball.setAngularVelocity(0);
        camHandler.setValues(240 / worldScl, ball.getPosition().y, 1);
        for (int i = 0; i < 8; i++) {
            platforms.add(new Platform());
        }
    }

    @Override
    public void update(float delta) {
        //Update tracking variables
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        if (loadingAssets) {
            //Update assetManager
            updateAssets();
        } else {

            coinManager.update(delta);
            //Update transition envent if it's playing
            transition.update(delta);

            //Update intro instructions
            updateInstructions();

            //Call the leave() method when user clicks exit button
            if (justTouched && exitCirc.contains(x, y) && !instructions) {
                leave();
            }

            //Don't track user interaction if the game is over or instructions are playing
            if (!gameOver && !instructions) {

                //Update each platform pair
                for (Platform platform : platforms) {
                    platform.update();
                }

                //Update shaking effect
                shaker.update(delta);

                /* Scroll camera down */
                if (ball.getPosition().y + 2 >= cam.position.y) {
                    //The ball isn't below the camera so the camera keeps scrolling on its own
                    cam.position.y -= delta * 4;
                    camHandler.setValues(cam.position.x, cam.position.y, 1);
                    // The top edge is 400 px above the centre. At 450 px the 30 px ball is fully
                    // off screen, and that ends the round.
                    if (ball.getPosition().y > cam.position.y + 450 / worldScl) {
                        //The ball left the top of the screen so the gameOver method is called
                        gameOver();
                    }
                } else {
                    //The ball is in a good position so the cam is set to track it
                    camHandler.setTarget(240 / worldScl, ball.getPosition().y);
                    camHandler.update();
                }

                //Handle input (left & right motion)
                handleInput();

                //Advance the world
                world.step(1 / 30f, 4, 6);

                //Update particles
                for (int i = particles.size - 1; i >= 0; i--) {
                    Particle particle = particles.get(i);
                    particle.update();

                    //Remove the particle once it's invisible
                    if (particle.alpha <= 0) {
                        //Remove the associated body
                        world.destroyBody(particle.body);
                        //Remove the particle
                        particles.removeIndex(i);
                    }
                }

                //Create particles queued from postSolve callback
                for (QueuedParticle particle : particleQueue) {
                    particles.add(new Particle(particle.pos, particle.force, particle.angle));
                }
                particleQueue.clear();

                /* Keep the screen walls aligned with the camera */
                cam.position.x = 240 / worldScl;
                // The walls are 40 units tall against a 26.67-unit view and are re-centred on the
                // camera every frame, so they always cover the screen edges.
                leftWall.setTransform(0, cam.position.y, 0);
                rightWall.setTransform(480 / worldScl, cam.position.y, 0);
            }
        }
    }

    //Called when the user looses or screws sum thin up
    private void gameOver() {
        gameOver = true;
        // When the transition finishes, the listener calls reset(), which clears gameOver and
        // restarts play.
        transition.start(0);
    }

    //Handles user interaction (moves ball left & right)
    private void handleInput() {
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            if (Gdx.input.isKeyPressed(Keys.DPAD_LEFT)) {
                // On desktop the arrow keys give a fixed ±20, just under the tilt cap.
                ball.applyForceToCenter(-20, 0, true);
            }
            if (Gdx.input.isKeyPressed(Keys.DPAD_RIGHT)) {
                ball.applyForceToCenter(20, 0, true);
            }
        } else {
            float accelX = Gdx.input.getAccelerometerX();
            // The tilt reading is inverted and scaled. A reading of 1.5 gives a force of -18, and
            // readings beyond about 2.08 hit the ±25 limit.
            float accel = accelX * -12;
            accel = MathUtils.clamp(accel, -25, 25);
            ball.applyForceToCenter(accel, 0, true);
        }
    }

    /**
     * Note: This is where all the setup is done for the level!
     * The load method is called once the level is first loaded.
     * This is used to set certain non-default values.
     * Anything to do with assets is also done here inside the
     * loadAssets() method.
     */
    @Override
    public void load() {
        /* Setup variables */
        g.app = this;
        g.m.setOrientation(true);
        //Start with the instructions fully visible
        instrAlpha = 1;
        instructions = true;
        reset();

        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        //Queue up the only music track
        manager.load("music/music" + MUSIC + ".mp3", Music.class);

        //Load all textures
        manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);

        //Queue up all impact sounds
        for (int i = 0; i < impactS.length; i++) {
            manager.load("arcade/" + folder + "/impact" + i + ".mp3", Sound.class);
        }
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // getProgress is read before update, and update returns true only once every queued asset
        // has finished loading.
        if (manager.update()) {
            //Retreive music track and set that to the global music track
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            //Retrieve all textures and create necessary texture regions
            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            ballR = atlas.findRegion("ball");
            platformR = atlas.findRegion("platform");

            //Retreive all impact sounds
            for (int i = 0; i < impactS.length; i++) {
                impactS[i] = manager.get("arcade/" + folder + "/impact" + i + ".mp3", Sound.class);
            }

            //Tell update(float delta) method that the assets are loaded
            loadingAssets = false;
        }
    }

    //Unloads all assets of the AssetManager
    @Override
    public void dispose() {
        manager.clear();
        manager.dispose();
        debug.dispose();
        world.dispose();
        debugRenderer.dispose();
    }

    @Override
    public void draw() {
        /* Draw background */
        b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        b.begin();
        // The background is the first layer, so there is nothing behind it to blend with.
        b.disableBlending();
        m.drawTexture(backgroundR, 240 + shaker.x, 400 + shaker.y);
        b.enableBlending();
        b.end();

        /* Apply camera shake */
        float lastY = cam.position.y;
        cam.position.y += shaker.y / worldScl;
        cam.position.x = (240f + shaker.x) / worldScl;
        cam.update();

        /* Draw box2D objects */
        b.setProjectionMatrix(cam.combined);
        b.begin();

        //Draw platforms
        for (Platform platform : platforms) {
            platform.draw();
        }

        //Draw ball
        m.drawTexture(ballR, ball.getPosition().x, ball.getPosition().y, 1 / worldScl, ball.getAngle() * MathUtils.radiansToDegrees);

        //Draw particles
        for (Particle particle : particles) {
            particle.draw();
        }

        coinManager.draw();
        b.end();

        cam.position.y = lastY;

        /* Draw ui */
        b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        b.begin();

        drawDefaultUI();
        //Instructions are drawn above the ui
        drawInstructions();

        b.end();

        /* Draw game over & transition */
        drawGameOver();
    }

    // ==================================================
    // Drawing Methods
    // ==================================================

    //Draw the default UI (coins and exit button)
    void drawDefaultUI() {
        //Draw exit tutton
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        //Draw coins
        g.drawCoins(-2, 165);
    }

    //Draw instructions
    void drawInstructions() {
        // At alpha 0 nothing is drawn. Otherwise the panel is scaled by its alpha, so it grows as
        // it fades in.
        if (instrAlpha == 0)
            return;
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR),
            a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * This opens its own batch, so it must be called after b.end().
     */
    private void drawGameOver() {
        transition.draw();

        //Draw game over if it has been determined
        if (gameOver) {
            b.begin();
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(1f);
            // The text is centred across the 480 px width.
            a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
            b.end();
        }
    }

    // ==================================================
    // Particles
    // ==================================================

    class QueuedParticle {
        Vector2 pos = new Vector2();
        float force, angle;

        QueuedParticle(Vector2 pos, float force, float angle) {
            this.pos.set(pos);
            this.force = force;
            this.angle = angle;
        }
    }

    class Particle {
        /**
         * alpha starts at 2.5 but is clamped to 1 when drawn. A particle stays fully opaque for
         * 1.5 s, fades over 1 s, and is removed when alpha reaches 0.
         */
        float x, y, alpha = 2.5f, scale;
        Body body;

        Particle(Vector2 pos, float force, float angle) {
            BodyDef def = new BodyDef();
            def.position.set(pos);
            def.type = BodyType.DynamicBody;
            CircleShape shape = new CircleShape();
            scale = MathUtils.random(0.7f, 1.8f);
            // The radius is 5 px times 0.7 to 1.8, so 3.5 to 9 px.
            shape.setRadius(5 / worldScl * scale);
            FixtureDef fix = new FixtureDef();
            fix.density = 0.5f;
            fix.restitution = 0.6f;
            fix.friction = 0.5f;
            fix.shape = shape;
            body = world.createBody(def);
            body.createFixture(fix);
            shape.dispose();
            body.applyForceToCenter(MathUtils.cosDeg(angle) * force, force * MathUtils.sinDeg(angle), true);
        }

        void update() {
            alpha -= delta;
        }

        void draw() {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            // 1/6 matches the 5 px particle radius against the 30 px ball radius, so the ball
            // sprite is reused at particle size.
            m.drawTexture(ballR, body.getPosition().x, body.getPosition().y, scale * 1 / 6f / worldScl, body.getAngle() * MathUtils.radiansToDegrees);
            b.setColor(Color.WHITE);
        }
    }

    // ==================================================
    // Objects
    // ==================================================

    class Platform {
        Body leftPlatform, rightPlatform;
        float leftOrigX, rightOrigX;
        /**
         * setAsBox takes half sizes, so each piece is 12 units (360 px) wide and 0.83 units (25
         * px) tall.
         */
        final float width = 180 / worldScl, height = 12.5f / worldScl;
        boolean valuable = true;
        float moveDeg, movementSpd;
        boolean moving;

        Platform() {
            //Set speed
            movementSpd = MathUtils.random(100, 200);
            //Determine if the platform is supposed to move at all
            moving = MathUtils.randomBoolean(0.4f);
            //Get a random x position to place the left platform at
            float pos = MathUtils.random(-140 / worldScl, 140 / worldScl);
            //Decide how much distance there is consistant with the width of the level and the width of the platform
            float dist = MathUtils.random(470, 520) / worldScl;
            leftOrigX = pos;
            rightOrigX = pos + dist;

            BodyDef def = new BodyDef();
            def.type = BodyType.StaticBody;
            def.position.set(leftOrigX, nextY);
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(width, height);
            FixtureDef fix = new FixtureDef();
            fix.shape = shape;
            leftPlatform = world.createBody(def);
            leftPlatform.setUserData(this);
            leftPlatform.createFixture(fix);

            def.position.set(rightOrigX, nextY);
            rightPlatform = world.createBody(def);
            rightPlatform.setUserData(this);
            rightPlatform.createFixture(fix);
            shape.dispose();

            // Each new pair sits 180 to 250 px (6 to 8.33 units) below the previous one. nextY
            // always marks the slot below the lowest pair.
            nextY -= MathUtils.random(180, 250) / worldScl;
        }

        void reposition() {
            valuable = true;
            //Get a new movement speed
            movementSpd = MathUtils.random(100, 200);
            //See if the platform has decided to move anymore
            moving = MathUtils.randomBoolean(0.4f);
            //Again get a random x-position for the left platform
            float pos = MathUtils.random(-140 / worldScl, 140 / worldScl);
            //Get a random distance between the two platforms again
            float dist = MathUtils.random(470, 520) / worldScl;
            leftOrigX = pos;
            rightOrigX = pos + dist;
            leftPlatform.setTransform(leftOrigX, nextY, 0);
            rightPlatform.setTransform(rightOrigX, nextY, 0);
            nextY -= MathUtils.random(180, 250) / worldScl;
        }

        void update() {
            // The camera's half height is 400 px (13.33 units). A pair more than 500 px above the
            // camera centre is 100 px off the top of the screen, so it is moved to the bottom
            // slot.
            if (leftPlatform.getPosition().y > cam.position.y + 500 / worldScl)
                reposition();

            //Collect the coin
            if (ball.getPosition().y < leftPlatform.getPosition().y && valuable) {
                valuable = false;
                coinManager.addCoins(2, ball.getPosition().x, ball.getPosition().y, 1 / worldScl);
                g.playSound(a.coinS);
                g.addCoins(2);
            }

            if (moving) {
                // movementSpd is 100 to 200 degrees per second, so one back-and-forth cycle takes
                // 1.8 to 3.6 s.
                moveDeg += delta * movementSpd;
                // The (cos + 1) * 60 px offset runs from 0 to 120 px, always toward the middle.
                // Both pieces get the same offset, so the opening keeps its width.
                if (leftOrigX > 0) {//Move to the left
                    leftPlatform.setTransform(leftOrigX + (MathUtils.cosDeg(moveDeg) + 1) * -60 / worldScl, leftPlatform.getPosition().y, 0);
                    rightPlatform.setTransform(rightOrigX + (MathUtils.cosDeg(moveDeg) + 1) * -60 / worldScl, rightPlatform.getPosition().y, 0);
                } else {//Move to the right
                    leftPlatform.setTransform(leftOrigX + (MathUtils.cosDeg(moveDeg) + 1) * 60 / worldScl, leftPlatform.getPosition().y, 0);
                    rightPlatform.setTransform(rightOrigX + (MathUtils.cosDeg(moveDeg) + 1) * 60 / worldScl, rightPlatform.getPosition().y, 0);
                }
            }
        }

        void draw() {
            m.drawTexture(platformR, leftPlatform.getPosition().x, leftPlatform.getPosition().y, 1 / worldScl, 0);
            m.drawTexture(platformR, rightPlatform.getPosition().x, rightPlatform.getPosition().y, 1 / worldScl, 0);
        }
    }

    class Coin {
        //Position of the coin
        float posX, posY;
        //Physical body that is a sensor
        Body body;
        //Determines if a coin has been collected or not
        boolean active = true;

        Coin(float x, float y) {
            posX = x;
            posY = y;
            BodyDef def = new BodyDef();
            def.type = BodyType.StaticBody;
            //Create the physical hitbox body
            body = world.createBody(def);
            //Shape of the hitbox
            CircleShape shape = new CircleShape();
            //Set position
            shape.setPosition(new Vector2(x, y));
            //Scale size
            shape.setRadius(15f / worldScl);
            //Create a FixtureDef object and assign it to the shape above
            FixtureDef fix = new FixtureDef();
            fix.shape = shape;
            //Makes it a sensor so that it acts like a coin
            fix.isSensor = true;
            body.createFixture(fix);
            //Sets userdata of the body to this object so when a collision is made, objects can be identified
            body.setUserData(this);
            shape.dispose();
        }

        void update() {
            if (posX < cam.position.x - 1000 / worldScl)
                active = false;
        }

        void draw() {
        }

        //Called when the ball collects the coin
        public void collected() {
            //Deactivates coin
            active = false;
        }
    }

    // ==================================================
    // BOX 2D CONTACT LISTENER
    // ==================================================

    @Override
    public void beginContact(Contact contact) {
        //Retrieve the two objects that collided
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
    }

    @Override
    public void endContact(Contact contact) {
        //Retrieve the two objects that stopped touching
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    Vector2 tmp = new Vector2();

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        //Get both bodies
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();

        //Get the first normal impulse value
        float force = impulse.getNormalImpulses()[0];

        //Get a positon, a point, where the two colliders touched
        Vector2 pos = contact.getWorldManifold().getPoints()[0];

        //Weed out low values
        if (force < 10) {
            return;
        }
        if (bodyA == ball) {
            shakeScreen(force);
            //Makes the impact sound quieter on lower forces
            g.playSound(impactS[MathUtils.random(impactS.length - 1)], force / 50);
            if (bodyB == leftWall) {
                // The sentinel starts far to the right so the loop keeps the leftmost contact
                // point on the left wall.
                tmp.set(999, -999);
                for (int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); i++) {
                    if (contact.getWorldManifold().getPoints()[i].x < tmp.x) {
                        tmp = contact.getWorldManifold().getPoints()[i];
                    }
                }
                createParticles(tmp, force, 0);
                return;
            }
            if (bodyB == rightWall) {
                // The sentinel starts far to the left so the loop keeps the rightmost contact
                // point on the right wall.
                tmp.set(-999, -999);
                for (int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); i++) {
                    if (contact.getWorldManifold().getPoints()[i].x > tmp.x) {
                        tmp = contact.getWorldManifold().getPoints()[i];
                    }
                }
                createParticles(tmp, force, 180);
                return;
            }
            if (bodyB.getUserData() != null && bodyB.getUserData() instanceof Platform) {

                Platform platform = (Platform) bodyB.getUserData();
                if (bodyB == platform.leftPlatform) {//If the ball hit the left platform
                    //Determine if the impact came from the side or top
                    if (ball.getPosition().x > platform.leftPlatform.getPosition().x + platform.width) {
                        createParticles(pos, force, 0);
                        return;
                    } else {
                        createParticles(pos, force, 90);
                        return;
                    }
                } else if (bodyB == platform.rightPlatform) {//If the ball hit the right platform
                    // This mirrors the left-piece test: a side hit sends particles left at 180°.
                    if (ball.getPosition().x < platform.rightPlatform.getPosition().x - platform.width) {
                        createParticles(pos, force, 180);
                        return;
                    } else {
                        createParticles(pos, force, 90);
                        return;
                    }
                }

            }
        } else if (bodyB == ball) {
            shakeScreen(force);
            g.playSound(impactS[MathUtils.random(impactS.length - 1)], force / 50);
            if (bodyA == leftWall) {
                tmp.set(999, -999);
                for (int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); i++) {
                    if (contact.getWorldManifold().getPoints()[i].x < tmp.x) {
                        tmp = contact.getWorldManifold().getPoints()[i];
                    }
                }
                createParticles(tmp, force, 0);
                return;
            }
            if (bodyA == rightWall) {
                tmp.set(-999, -999);
                for (int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); i++) {
                    if (contact.getWorldManifold().getPoints()[i].x > tmp.x) {
                        tmp = contact.getWorldManifold().getPoints()[i];
                    }
                }
                createParticles(tmp, force, 180);
                return;
            }
            if (bodyA.getUserData() != null && bodyA.getUserData() instanceof Platform) {
                Platform platform = (Platform) bodyA.getUserData();
                if (bodyA == platform.leftPlatform) {//If the ball hit the left platform
                    if (ball.getPosition().x > platform.leftPlatform.getPosition().x + platform.width) {
                        createParticles(pos, force, 0);
                        return;
                    } else {
                        createParticles(pos, force, 90);
                        return;
                    }
                } else if (bodyA == platform.rightPlatform) {//If the ball hit the right platform
                    if (ball.getPosition().x < platform.rightPlatform.getPosition().x - platform.width) {
                        createParticles(pos, force, 180);
                        return;
                    } else {
                        createParticles(pos, force, 90);
                        return;
                    }
                }

            }
        }
    }

    void createParticles(Vector2 pos, float force, float angle) {
        // postSolve only passes impulses of 10 or more, so givenCount is at least 1.25. For
        // example, an impulse of 40 gives 5 particles, each pushed with force 5. The count stops
        // at 12 from impulse 96 up.
        float givenCount = force / 8;
        if (givenCount <= 1)
            return;
        int count = MathUtils.clamp((int) (givenCount), 2, 12);
        for (int i = 0; i < count; i++) {
            // Each particle is spread up to 40 degrees either side of the base angle.
            particleQueue.add(new QueuedParticle(pos, givenCount, MathUtils.random(-40, 40) + angle));
        }
    }

    private void shakeScreen(float force) {
        //Makes the screen shake depending on the given force
        float shakeMag = force / 14;
        if (shakeMag > 4) {
            //Cap the max shake intensity
            shakeMag = MathUtils.clamp(shakeMag * 0.7f, 0, 8);
            //Reset  each object's shaking to the given variables
            shaker.shake(0.5f, shakeMag);
        }
    }

    // ==================================================
    // Miscellaneous Methods
    // ==================================================

    void updateInstructions() {
        //Fade instructions in when playing
        if (instructions)
            if (instrAlpha < 1) {
                // A rate of 2 per second means a full fade takes 0.5 s.
                instrAlpha += delta * 2;
                if (instrAlpha > 1) instrAlpha = 1;
            }
        //Fade instruction out when not playing
        if (!instructions)
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) instrAlpha = 0;
            }
        //Check for touch on instructions if they're visible
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y))
                instructions = false;
            else if (closeCirc.contains(x, y))
                //If the player chooses the leave the game before it even started
                leave();
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

}
