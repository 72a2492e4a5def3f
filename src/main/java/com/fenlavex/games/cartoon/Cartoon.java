/*
 * A side-scrolling arcade minigame in which holding a touch lifts a car with a propeller hat
 * against gravity, while enemies, coins and mountains scroll in from the right. load() shows the
 * instructions, resets the round and queues assets; update() polls the AssetManager until it
 * finishes and then runs the instructions panel, followed by either the crash sequence or normal
 * play (car physics, spawning, and object update and collision). draw() renders the world with the
 * camera, then the UI with a fixed 800x480 projection, then the transition and game-over text.
 * Spawned objects get this instance in their constructors, so they share its fields, regions and
 * sounds.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

public class Cartoon extends AppHandler {

	protected static final float SCALE_LOW = 0.85f;
	protected static final float SCALE_HIGH = 1.05f;
	protected static final int ALPHA_MAIN = 0, ALPHA_MENU = 1, ALPHA_FONT = 2, ALPHA_START = 3, ALPHA_SCALE = 4,
			ALPHA_POWERUP = 5;
	/**
	 * GRAVITY and ASCEND are per-frame amounts at 60 fps; callers scale them by delta * 60.
	 * GROUND_COLLISION and TOP_COLLISION clamp carY, and WHEEL_RETARDATION eases wheelAcc back
	 * toward SLOWEST_WHEEL_ACC. PROP_RET is a float, so PROP_RET / 20 is 0.1 rather than integer
	 * zero.
	 */
	protected static final float START_Y = 200, MIN_ROT_SPEED = 8, ROT_SPEED_UP = 130, ROT_SPEED_DOWN = 80,
			ROT_SPEED = -450, GRAVITY = -12.6f, ASCEND = 16,
			GROUND_COLLISION = 60, TOP_COLLISION = 410, WHEEL_RETARDATION = 122, SLOWEST_WHEEL_ACC = -82,
			STONE_TARGET = 20, PROP_RET = 2;
	/**
	 * Picks the music file, giving "music/music13.mp3" in both loadAssets and updateAssets.
	 */
	static final int MUSIC = 13;
	protected static final int NORMAL_COST = 10000;
	static final String folder = "cartoon";
	/**
	 * Each pattern is a flat list of x,y offset pairs added to a spawn point of 850 and a random
	 * baseY. COIN_GROUP gives 6 coins, and COIN_LINES gives 9 coins spanning x 850 to 1250.
	 */
	protected static final float[] COIN_GROUP = new float[] { 0, 200, 0, 150, 50, 200, 50, 150, 100, 200, 100, 150 },
			COIN_HOLE = new float[] { 0, 250, 0, 200, 0, 150, 50, 250, 50, 150, 100, 250, 100, 200, 100, 150 },
			COIN_CROSS = new float[] { 0, 250, 0, 150, 50, 200, 100, 250, 100, 150, 150, 200, 200, 250, 200, 150 },
			COIN_UU = new float[] { 0, 250, 0, 200, 0, 150, 50, 200, 100, 250, 100, 200, 100, 150, 150, 200, 200, 250,
					200, 200, 200, 150 },
			COIN_FULL = new float[] { 0, 250, 0, 200, 0, 150, 50, 250, 50, 200, 50, 150, 100, 250, 100, 200, 100, 150,
					150, 250, 150, 200, 150, 150 },
			COIN_FLAG = new float[] { 0, 200, 50, 200, 100, 250, 100, 200, 100, 150, 150, 200, 200, 200 },
			COIN_LINES = new float[] { 0, 250, 50, 250, 100, 250, 150, 200, 200, 200, 250, 200, 300, 150, 350, 150, 400,
					150 };
	/**
	 * update picks one of these seven with gen.nextInt(length), so each is equally likely.
	 */
	protected static final float[][] COIN_PATTERN = new float[][] { COIN_GROUP, COIN_HOLE, COIN_CROSS, COIN_UU,
			COIN_FULL, COIN_FLAG, COIN_LINES };

	/**
	 * Assigned in updateAssets once the manager has finished loading.
	 */
	TextureRegion jungleVegLeftR, jungleTransR, jungleVegRightR, jungleTreeR, jungleTreeLargeR, carR,
			propellerR, wheelR, jungleGroundR, jungleTopR, bkBackR, bkFrontR, blinkR, trainWheelR, trainWheelLargeR,
			instructionsR, spikeR, swordR, flyR[] = new TextureRegion[2], cloudR, spikeBlackR, spiderR, spiderEyeR,
			trainR[] = new TextureRegion[2],
			beeR[] = new TextureRegion[2], flyBrownR[] = new TextureRegion[2], mountainR, rocketR[] = new TextureRegion[4],
			trapR[] = new TextureRegion[4], barrelR, diamondR[] = new TextureRegion[4];
	/**
	 * Three variants of each sound; controlCar picks a random propeller sound on each play.
	 */
	Sound[] propS = new Sound[3], coinS = new Sound[3];
	Sound diamondS, trainS, carHitS, rockImpactS, crashedS, carSwitchS, counterS, flapS, wobbleS, crownS,
			trophyS, barrelS, carLandS;
	OrthographicCamera cam;
	SkeletonRenderer renderer;
	Particles particle;
	/**
	 * fatsoCounter grows by one for each Fatso spawned and is zeroed in reset; while it is above
	 * zero, no Train is spawned.
	 */
	int distance, fatsoCounter, transWorld, backToLoad, mountain;
	boolean instructions, gameOver, gameOverTransition, crashed, clearedpipe, tutorial, startMenu, justTouched,
			isTouched, blingUp, playedCrashedS, hatUp;
	/**
	 * bkFront1 and bkBack1 start at 800 so the two copies of each layer tile side by side.
	 * spawnEnemyT = 3 holds back the first enemy for three seconds.
	 */
	float crashAccY, crashMoyY, crashCarY, resultFloat, propCD, distanceFloat, timePlayed, blingA, x, y,
			counterSoundT, instrAlpha, spawnDiamondT, spawnPowerUpT, mountainCD, crashedT, wheelRot, bkFront1 = 800,
			delta, accY, carY = START_Y, bkBack1 = 800, bkFront0, bkBack0, hatRot, wheelAcc = SLOWEST_WHEEL_ACC,
			hatRotSpeed = MIN_ROT_SPEED, spawnCoinsT, spawnEnemyT = 3, speed = -340, stoneY = 500, stoneAcc,
			mountainX = -500, mountainY;
	/**
	 * Recomputed from carY by updateBounds: carBounds covers the chassis and wheels, and
	 * bodyBounds covers the rider.
	 */
	Rectangle carBounds = new Rectangle(), bodyBounds = new Rectangle(), mountainBounds = new Rectangle();
	float tweenX;
	Transition transition;
	/**
	 * Hit circles in 800x480 UI coordinates; playCirc and closeCirc are the instruction panel's
	 * buttons.
	 */
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60),
			exitCirc = new Circle(760, 370, 34);
	SkeletonData powerUpData, fatsoData, fatsoRedData, fatsoPinkData;
	ScreenShaker shaker;
	Random gen = new Random();
	AssetManager manager = new AssetManager();
	/**
	 * Holds the package's own Object game type, which has update, collided, destroy and active,
	 * not java.lang.Object.
	 */
	ArrayList<Object> objects = new ArrayList<Object>();
	/**
	 * Whatever type the transition reports, the round is reset.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};

	/**
	 * The camera spans 800x480 world units with y pointing up. The first diamond, power-up and
	 * mountain timers are randomised to 40–100 s, 20–25 s and 10–30 s.
	 */
	public Cartoon(Game game) {
		super(game);
		landscape = true;
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800, 480);
		shaker = new ScreenShaker(cam, false);
		renderer = new SkeletonRenderer();
		particle = new Particles(this);
		particle.removeSmoke();
		startMenu = true;
		spawnDiamondT = gen.nextFloat() * 60 + 40;
		spawnPowerUpT = gen.nextFloat() * 5 + 20;
		mountainCD = gen.nextFloat() * 20 + 10;

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

	}

	/**
	 * Restores round state but leaves distance, timePlayed, wheelAcc and the instructions flags
	 * alone. spawnPowerUpT is re-rolled to 3–8 s only when under 5, so a longer pending countdown
	 * survives. mountainX = -300 hides the mountain, because draw only handles it above -200.
	 * updateBounds runs last so the hitboxes match carY = START_Y right away.
	 */
	public void reset() {
		gameOver = false;
		gameOverTransition = false;
		crashed = false;
		shaker.reset();
		fatsoCounter = 0;
		bkBack0 = 0;
		hatRot = 0.5f;

		bkBack1 = 800;
		spawnEnemyT = 3;
		bkFront0 = 0;
		bkFront1 = 800;
		stoneAcc = 0;
		crashCarY = 0;
		crashMoyY = 0;
		mountainX = -300;
		stoneY = 500;
		mountainCD = gen.nextFloat() * 20 + 10;
		spawnDiamondT = gen.nextFloat() * 50 + 30;
		if (spawnPowerUpT < 5)
			spawnPowerUpT = gen.nextFloat() * 5 + 3;
		hatRotSpeed = MIN_ROT_SPEED;
		clearedpipe = false;
		tutorial = true;
		accY = 0;
		carY = START_Y;
		objects.clear();
		updateBounds();
	}

	/**
	 * Input is copied from g.m into fields once per frame so every helper reads the same touch
	 * state. While assets load, nothing else updates.
	 */
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		if (loadingAssets) {
			updateAssets();
			return;
		}
		shaker.update(delta);

		transition.update(delta);

		// The exit button is ignored while the instructions flag is set.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}

		updateInstructions();
		// Play stays paused until the instructions' play circle is tapped.
		if (instructions)
			return;
		// Crash sequence: crashAccY grows more negative each frame (about -12.6 per frame, so near
		// -756 after one second at 60 fps). The rider and propeller use crashMoyY -= crashAccY *
		// delta * 0.8, which makes them rise, while the car falls by crashCarY.
		if (crashed) {

			crashedT -= delta;
			// crashedT starts at 1 in hasCrashed, so this plays the sound once, about 0.05 s after
			// impact.
			if (!playedCrashedS && crashedT < 0.95f) {
				crashedS.play();
				playedCrashedS = true;
			}
			crashAccY += GRAVITY * delta * 60;
			// Rider motion and smoke stop once the rider passes y 800, above the 480-high view.
			if (carY + crashMoyY <= 800) {
				crashMoyY -= crashAccY * delta * 0.8f;
				hatRotSpeed = 50;
				rotateHatPropeller();
				particle.setSmokePos(22 + 110, carY + crashMoyY + 60);
			}

			if (carY + crashCarY > GROUND_COLLISION) {
				crashCarY += crashAccY * delta;
				// The car is clamped to the ground. A landing with crashAccY below -380 also
				// shakes the screen.
				if (carY + crashCarY <= GROUND_COLLISION) {
					crashCarY = GROUND_COLLISION - carY;
					if (crashAccY < -380)
						rumbleScreen(0.1f, 5);
				}
			}

			if (crashedT <= 0) {
				// Game over needs the one-second timer to be done, the car grounded and the rider
				// off-screen. gameOverTransition makes the transition start only once.
				if (carY + crashCarY <= GROUND_COLLISION && carY + crashMoyY > 800) {
					tweenX = 0;
					gameOver = true;
					if (!gameOverTransition) {
						gameOverTransition = true;
						transition.start();
					}
				}
			}

			return;

		} else {

			// In the air, the wheel speed eases from the landing value of -450 toward -82 by 122
			// per second, which takes about 3 s, then stays clamped at -82.
			if (carY > GROUND_COLLISION && wheelAcc < -10) {
				wheelAcc += WHEEL_RETARDATION * delta;
				if (wheelAcc > SLOWEST_WHEEL_ACC)
					wheelAcc = SLOWEST_WHEEL_ACC;
			}
			wheelRot += wheelAcc * delta;

			// updateBounds runs before controlCar moves the car, so this frame's collision checks
			// use the car's position from before the move.
			rotateHatPropeller();
			updateBounds();
			controlCar();
			updateBackground();

			// 10 distance units per second; 12.34 s of play rounds to 123.
			distance = Math.round(distanceFloat += delta * 10);
			timePlayed += delta;

			if (mountainCD > 0)
				mountainCD -= delta;

			// A spawn comes every 1.85–2.8 s. Rolls give 10% each for fly, spider, bee and rocket,
			// 8% sword, then barrel, trap and spike bands with random extras. If the mountain
			// cooldown is still running, a roll in 0.70–0.76 falls to the next test: 0.73 gives a
			// Train when fatsoCounter is 0, and a Fatso group otherwise.
			if ((spawnEnemyT -= delta) < 0) {

				spawnEnemyT = gen.nextFloat() * 0.95f + 1.85f;
				float roll = gen.nextFloat();
				if (roll < 0.1f)
					objects.add(new Fly(this));
				else if (roll < 0.2f)
					objects.add(new Spider(this));
				else if (roll < 0.3f)
					objects.add(new Bee(this));
				else if (roll < 0.4f)
					objects.add(new Rocket(this));
				else if (roll < 0.48f)
					objects.add(new Sword(this));
				else if (roll < 0.55f) {
					objects.add(new Barrel(this));
					if (gen.nextFloat() < 0.2f)
						objects.add(new Rocket(this));
				} else if (roll < 0.62f) {
					objects.add(new Trap(this));
					if (gen.nextFloat() < 0.3f)
						objects.add(new Fly(this));
				} else if (roll < 0.7f) {
					objects.add(new Spike(this));
					if (gen.nextFloat() < 0.3f)
						objects.add(new Rocket(this));
				} else if (roll < 0.76f && mountainCD <= 0) {
					mountainCD = gen.nextFloat() * 20 + 10;
					mountainX = 820;
					mountainY = gen.nextFloat() * 96 + -100;
				} else if (roll < 0.84f && fatsoCounter <= 0) {
					objects.add(new Train(this));
				} else {

					// A group of 1–4 Fatsos; each next one sits 4–12 lower and 40–70 further
					// right, so three start near x 850, 905 and 960.
					int amount = gen.nextInt(4) + 1;

					float baseY = gen.nextFloat() * 4 + 40, baseX = 850;
					for (int i = 0; i < amount; i++) {

						objects.add(new Fatso(this, baseX, baseY, gen.nextInt(3), renderer));

						fatsoCounter++;

						baseY -= gen.nextFloat() * 8 + 4;
						baseX = baseX + gen.nextFloat() * 30 + 40;

					}
				}

			}

			// Coins come every 3–6 s. With baseY in 0–150 and y offsets of 150–250, coins land
			// between y 150 and 400.
			if ((spawnCoinsT -= delta) <= 0) {

				spawnCoinsT = gen.nextFloat() * 3 + 3;
				float[] coinPattern = COIN_PATTERN[gen.nextInt(COIN_PATTERN.length)];
				float baseY = gen.nextFloat() * 150;
				for (int i = 0; i < coinPattern.length; i += 2)
					objects.add(new Coin(this, 850 + coinPattern[i], baseY + coinPattern[i + 1]));

			}

			// Iterating backwards lets remove(i) run without skipping the next element. A collided
			// object is destroyed and, once inactive, removed in the same pass.
			for (int i = objects.size() - 1; i >= 0; i--) {
				Object o = objects.get(i);
				o.update(delta);

				if (o.collided(carBounds, bodyBounds))
					o.destroy();

				if (!o.active)
					objects.remove(i);
			}

		}
	}

	/**
	 * 22 is the car's left x used throughout: carBounds spans x 58–178 and y carY-14 to carY+30,
	 * while bodyBounds spans x 85–140 and y carY to carY+59.
	 */
	public void updateBounds() {

		carBounds.set(22 + 36, carY - 14, 120, 44);
		bodyBounds.set(22 + 63, carY, 55, 59);

	}

	/**
	 * Parallax: the front moves at speed (340 px/s to the left) and the back at a third of that. A
	 * copy reaching -800 jumps forward by 1600, so -801 becomes 799 and the pair keeps tiling.
	 */
	public void updateBackground() {

		bkBack0 += delta * speed / 3;
		bkBack1 += delta * speed / 3;
		bkFront0 += delta * speed;
		bkFront1 += delta * speed;

		if (bkBack0 <= -800)
			bkBack0 += 800 * 2;
		if (bkBack1 <= -800)
			bkBack1 += 800 * 2;
		if (bkFront0 <= -800)
			bkFront0 += 800 * 2;
		if (bkFront1 <= -800)
			bkFront1 += 800 * 2;
	}

	/**
	 * Draw order is layer order, so the mountain covers particles and objects. The UI pass resets
	 * the batch projection to a fixed 800x480 instead of the camera's matrix, and drawGameOver
	 * comes after b.end() because it opens its own batch.
	 */
	public void draw() {

		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.draw(bkBackR, bkBack0, 0);
		b.draw(bkBackR, bkBack1, 0);

		drawFront(bkFront0);
		drawFront(bkFront1);
		drawCar();

		for (Object o : objects)
			o.draw();

		particle.drawParticles(delta);
		// Mountain movement and collision live in drawMountain, so once it drifts past -200 it is
		// neither moved nor drawn until the next spawn.
		if (mountainX > -200)
			drawMountain();
		b.end();
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		drawDefaultUI();
		drawInstructions();

		b.end();

		drawGameOver();

	}

	/**
	 * The panel is scaled by instrAlpha as well as tinted by it, so fading in grows it from
	 * nothing to full size, centred on x 405.
	 */
	void drawInstructions() {

		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25,
				a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha,
				instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	/**
	 * The exit button fades opposite to the instructions panel.
	 */
	void drawDefaultUI() {

		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, -124);

	}

	/**
	 * The transition is drawn first and the game-over text on top. The shared font's scale is set
	 * to 1 before use.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);
			b.end();
		}
	}

	/**
	 * Shows the instructions at full alpha at once, resets the round, then starts asynchronous
	 * loading that update() polls.
	 */
	public void load() {
		g.app = this;

		g.m.setOrientation(false);

		instrAlpha = 1;
		instructions = true;
		reset();

		loadAssets();

	}

	/**
	 * Only queues assets; none can be read until updateAssets sees manager.update() return true.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class);

		String source = "arcade/" + folder + "/";

		manager.load(source + "items.atlas", TextureAtlas.class);
		manager.load(source + "background/background.png", Texture.class);
		manager.load(source + "powerUp/skeleton.atlas", TextureAtlas.class);
		manager.load(source + "fatso/skeleton.atlas", TextureAtlas.class);
		manager.load(source + "fatsoRed/skeleton.atlas", TextureAtlas.class);
		manager.load(source + "fatsoPink/skeleton.atlas", TextureAtlas.class);

		manager.load(source + "diamond.ogg", Sound.class);
		manager.load(source + "train.ogg", Sound.class);
		manager.load(source + "car_hit.ogg", Sound.class);
		manager.load(source + "rock_impact.ogg", Sound.class);
		manager.load(source + "crashed.ogg", Sound.class);
		manager.load(source + "car_switch.ogg", Sound.class);
		manager.load(source + "counter.ogg", Sound.class);
		manager.load(source + "flap0.ogg", Sound.class);
		manager.load(source + "wobble.ogg", Sound.class);
		manager.load(source + "trophy.ogg", Sound.class);
		manager.load(source + "barrel.ogg", Sound.class);
		manager.load(source + "crown.ogg", Sound.class);
		manager.load(source + "carLand.mp3", Sound.class);

		for (int i = 0; i < 3; i++) {
			manager.load(source + "prop" + i + ".ogg", Sound.class);
			manager.load(source + "coin" + i + ".ogg", Sound.class);
		}

	}

	public void drawMountain() {
		if (!gameOver && !crashed) {
			mountainX += delta * speed;

			// the second mountain shape has a narrower hit box on its left side
			if (mountain == 1)
				mountainBounds.set(mountainX + 15, mountainY, a.w(mountainR) - 15, a.h(mountainR));
			else
				mountainBounds.set(mountainX, mountainY, a.w(mountainR), a.h(mountainR));

			if (Intersector.overlaps(mountainBounds, carBounds) || Intersector.overlaps(mountainBounds, bodyBounds))
				hasCrashed();
		}
		b.draw(mountainR, mountainX, mountainY);
	}

	/**
	 * manager.update() advances loading and returns true when everything queued is ready;
	 * loadingProgress feeds the loading screen. The background texture supplies the 800x480 back
	 * layer plus ground and top strips cut from fixed pixel rows, and the red and pink skeletons
	 * are scaled to 0.6 and 0.8 when read.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			String source = "arcade/" + folder + "/";

			TextureAtlas atlas = manager.get(source + "items.atlas", TextureAtlas.class);
			jungleVegLeftR = atlas.findRegion("jungleVegLeft");
			jungleTransR = atlas.findRegion("jungleTrans");
			jungleVegRightR = atlas.findRegion("jungleVegRight");
			jungleTreeR = atlas.findRegion("jungleTree");
			jungleTreeLargeR = atlas.findRegion("jungleTreeLarge");
			carR = atlas.findRegion("car");
			propellerR = atlas.findRegion("propeller");
			wheelR = atlas.findRegion("wheel0");

			Texture background = manager.get(source + "background/background.png", Texture.class);
			bkBackR = new TextureRegion(background, 800, 480);
			jungleGroundR = new TextureRegion(background, 0, 674, 800, 83);
			jungleTopR = new TextureRegion(background, 0, 534, 800, 68);

			blinkR = atlas.findRegion("blink");
			trainWheelR = atlas.findRegion("trainWheel");
			trainWheelLargeR = atlas.findRegion("trainWheelLarge");
			instructionsR = atlas.findRegion("instructions");
			spikeR = atlas.findRegion("spike");
			cloudR = atlas.findRegion("cloud");
			swordR = atlas.findRegion("sword");
			spikeBlackR = atlas.findRegion("spikeBlack");
			spiderR = atlas.findRegion("spider");
			spiderEyeR = atlas.findRegion("spiderEye");
			barrelR = atlas.findRegion("barrel");

			TextureAtlas powerUpAtlas = manager.get(source + "powerUp/skeleton.atlas", TextureAtlas.class);
			powerUpData = new SkeletonJson(powerUpAtlas)
					.readSkeletonData(Gdx.files.internal(source + "powerUp/skeleton.json"));

			TextureAtlas fatsoAtlas = manager.get(source + "fatso/skeleton.atlas", TextureAtlas.class);
			fatsoData = new SkeletonJson(fatsoAtlas)
					.readSkeletonData(Gdx.files.internal(source + "fatso/skeleton.json"));

			TextureAtlas fatsoRedAtlas = manager.get(source + "fatsoRed/skeleton.atlas", TextureAtlas.class);
			SkeletonJson fatsoRedJson = new SkeletonJson(fatsoRedAtlas);
			fatsoRedJson.setScale(0.6f);
			fatsoRedData = fatsoRedJson.readSkeletonData(Gdx.files.internal(source + "fatsoRed/skeleton.json"));

			TextureAtlas fatsoPinkAtlas = manager.get(source + "fatsoPink/skeleton.atlas", TextureAtlas.class);
			SkeletonJson fatsoPinkJson = new SkeletonJson(fatsoPinkAtlas);
			fatsoPinkJson.setScale(0.8f);
			fatsoPinkData = fatsoPinkJson.readSkeletonData(Gdx.files.internal(source + "fatsoPink/skeleton.json"));

			for (int i = 0; i < 2; i++) {
				flyR[i] = atlas.findRegion("fly" + i);
				trainR[i] = atlas.findRegion("train" + i);
				beeR[i] = atlas.findRegion("bee" + i);
				flyBrownR[i] = atlas.findRegion("flyBrown" + i);
			}
			mountainR = atlas.findRegion("mountain0");
			for (int i = 0; i < 4; i++) {
				rocketR[i] = atlas.findRegion("rocket" + i);
				trapR[i] = atlas.findRegion("trap" + i);
				diamondR[i] = atlas.findRegion("diamond" + i);
			}
			for (int i = 0; i < 3; i++) {
				propS[i] = manager.get(source + "prop" + i + ".ogg", Sound.class);
				coinS[i] = manager.get(source + "coin" + i + ".ogg", Sound.class);
			}

			diamondS = manager.get(source + "diamond.ogg", Sound.class);
			trainS = manager.get(source + "train.ogg", Sound.class);
			carHitS = manager.get(source + "car_hit.ogg", Sound.class);
			crashedS = manager.get(source + "crashed.ogg", Sound.class);
			rockImpactS = manager.get(source + "rock_impact.ogg", Sound.class);
			carSwitchS = manager.get(source + "car_switch.ogg", Sound.class);
			counterS = manager.get(source + "counter.ogg", Sound.class);
			flapS = manager.get(source + "flap0.ogg", Sound.class);
			trophyS = manager.get(source + "trophy.ogg", Sound.class);
			wobbleS = manager.get(source + "wobble.ogg", Sound.class);
			barrelS = manager.get(source + "barrel.ogg", Sound.class);
			crownS = manager.get(source + "crown.ogg", Sound.class);
			carLandS = manager.get(source + "carLand.mp3", Sound.class);

			// Cleared only after every field is assigned, so update starts the game with all
			// regions and sounds set.
			loadingAssets = false;
		}
	}

	/**
	 * Fading at 2 per second takes half a second. Taps count only at alpha 0.95 or more, and the
	 * return after play keeps the same tap from reaching closeCirc.
	 */
	void updateInstructions() {
		// fade the instructions panel in or out
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}

		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
				return;
			}
			if (closeCirc.contains(x, y))
				leave();
		}
	}

	/**
	 * clear() unloads every asset the manager holds before the manager itself is disposed.
	 */
	public void dispose() {
		manager.clear();
		manager.dispose();
	}

	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * The rider and propeller follow crashMoyY, and the car body and both wheels follow crashCarY,
	 * so they separate in a crash. The propeller's x scale is hatRot (0–1), which makes it look as
	 * if it is spinning.
	 */
	public void drawCar() {

		g.pet.setSize(0.3f);
		g.pet.draw(22 + 98, carY - 15 + crashMoyY, delta);
		b.draw(carR, 22 + 40, carY - 22 + crashCarY);

		b.draw(wheelR, 22 + 138 - a.w(wheelR) / 2, carY + crashCarY - 16 - a.h(wheelR) / 2, a.w(wheelR) / 2,
				a.h(wheelR) / 2, a.w(wheelR), a.h(wheelR), 1, 1, wheelRot);
		b.draw(wheelR, 22 + 64 - a.w(wheelR) / 2, carY + crashCarY - 16 - a.h(wheelR) / 2, a.w(wheelR) / 2,
				a.h(wheelR) / 2, a.w(wheelR), a.h(wheelR), 1, 1, wheelRot);

		b.draw(propellerR, 22 + 74.5f, carY + 47 + crashMoyY, a.w(propellerR) / 2, a.h(propellerR) / 2,
				a.w(propellerR), a.h(propellerR), hatRot, 1, 0);

	}

	/**
	 * Called for both front copies; the copy at bkFront0 gets the large tree at 1.5x size at x+55,
	 * and the other gets it at normal size at x+160.
	 */
	void drawFront(float xPos) {
		b.draw(jungleVegLeftR, xPos, 25, a.w(jungleVegLeftR), a.h(jungleVegLeftR));
		b.draw(jungleVegRightR, 366 + xPos, 50, a.w(jungleVegRightR), a.h(jungleVegRightR));

		if (xPos == bkFront0)
			b.draw(jungleTreeLargeR, 55 + xPos, 45, a.w(jungleTreeLargeR) * 1.5f, a.h(jungleTreeLargeR) * 1.5f);

		else
			b.draw(jungleTreeLargeR, 160 + xPos, 45, a.w(jungleTreeLargeR), a.h(jungleTreeLargeR));

		b.draw(jungleTreeR, 443 + xPos, 45, a.w(jungleTreeR), a.h(jungleTreeR));

		b.draw(jungleGroundR, xPos, 0, a.w(jungleGroundR), a.h(jungleGroundR));
		b.draw(jungleTopR, xPos, 414, a.w(jungleTopR), a.h(jungleTopR));
	}

	/**
	 * Holding adds ASCEND * delta * 60 to accY (16 per frame at 60 fps), and the propeller sound
	 * repeats at most every 0.1 s. Released and airborne, gravity is added only while accY is
	 * above -800, which caps the fall speed. The top clamp at 410 zeroes upward speed; landing at
	 * 60 spins the wheels at -450, and a landing faster than -380 shakes the screen and plays
	 * carLandS.
	 */
	public void controlCar() {

		if (isTouched) {

			if (propCD <= 0) {
				propCD = PROP_RET / 20;
				g.playSound(propS[gen.nextInt(3)]);
			}

			particle.setSmokePos(22 + 110, carY + 60);
			accY += ASCEND * delta * 60;
			// 130 - 80 gives a propeller sweep rate of 50 while holding, which decays by 2 per
			// frame down to MIN_ROT_SPEED once released.
			hatRotSpeed = ROT_SPEED_UP - ROT_SPEED_DOWN;

		} else if (carY >= GROUND_COLLISION) {
			if (accY > -800) {
				accY += GRAVITY * delta * 60;

				if (hatRotSpeed > MIN_ROT_SPEED) {
					hatRotSpeed -= 2;
					if (hatRotSpeed < MIN_ROT_SPEED)
						hatRotSpeed = MIN_ROT_SPEED;
				}

			}
		}
		propCD -= delta;

		carY += accY * delta;
		if (carY > TOP_COLLISION) {
			carY = TOP_COLLISION;
			accY = 0;
		}

		if (carY <= GROUND_COLLISION) {
			wheelAcc = -450;
			carY = GROUND_COLLISION;

			if (accY < -380) {
				rumbleScreen(0.1f, 5);
				g.playSound(carLandS);
			}

			accY = 0;
			particle.setSmokePos(80, carY - 35);
		} else {

			if (!isTouched)
				particle.removeSmoke();

		}

	}

	/**
	 * hatRot goes back and forth between 0 and 1 at hatRotSpeed per second: one sweep takes 0.02 s
	 * at 50 and 0.125 s at 8.
	 */
	public void rotateHatPropeller() {
		if (hatUp) {
			hatRot += delta * hatRotSpeed;
			if (hatRot >= 1) {
				hatRot = 1.0f;
				hatUp = false;
			}
		} else {
			hatRot -= delta * hatRotSpeed;
			if (hatRot <= 0) {
				hatRot = 0;
				hatUp = true;
			}
		}
	}

	/**
	 * Repeat hits during a crash are ignored. crashedT = 1 sets the one second that must pass
	 * before game over.
	 */
	public void hasCrashed() {
		if (crashed) return;
		crashedT = 1;
		g.playSound(carHitS);
		playedCrashedS = false;
		crashAccY = 0;
		crashed = true;
		rumbleScreen(0.5f, 14);
	}

	public void rumbleScreen(float time, float intensity) {
		shaker.rumbleScreen(time, intensity);
	}
}
