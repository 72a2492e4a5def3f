/*
 * A flower-defence tap game: bees spawn off either side of the screen, fly toward the flower
 * centre and eat its ten petals, while the player taps bees to knock them down for coins. load()
 * resets state and queues assets, and update() then polls the AssetManager each frame until
 * loading ends. After that, each frame fades the instructions, grows the stem and centre, and only
 * then spawns bees and updates bees and petals. Bee and Leaf are inner classes that share the
 * enclosing delta, touch state and leaves list. Ten fallen petals or a tapped radioactive bee
 * start a transition whose listener calls reset().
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

/**
 * Game coordinates are a fixed 480x800 portrait space set on the camera, and every hard-coded
 * position below assumes it.
 */
public class Bees extends AppHandler {
	final static boolean PORTRAIT = true;
	final static int WIDTH = 480;
	final static int HEIGHT = 800;

	AssetManager manager = new AssetManager();
	TextureAtlas atlas, beesA;
	Texture backgroundT, instructionsT;
	OrthographicCamera cam;
	TextureRegion instructionsR, backgroundR, flowerR, flowerFallenR, potR, stemR, flowerCenterR;
	Sound bee_smackS;
	Circle playCirc, closeCirc, exitCirc;
	Transition transition;
	/**
	 * Picks the track path, giving "music/music5.mp3".
	 */
	final static int MUSIC = 5;
	SkeletonData beesD;

	Array<Bee> bees;
	Array<Leaf> leaves;

	float stemGrow, instrAlpha, spawnBeeT, timePlayed, centerSize;
	boolean instructions, gameOver;
	Random gen;
	int leavesConsumed;

	/**
	 * Per-frame copies of delta and touch input, read by the inner classes without parameters.
	 */
	float x, y, delta;
	boolean isTouched, justTouched;

	ShapeRenderer debug;

	public Bees(Game g) {
		super(g);
		gen = new Random();
		bees = new Array<Bee>();
		leaves = new Array<Leaf>();
		// Play and close hit areas on the instructions panel, and the exit button, whose centre is
		// also where it is drawn.
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 632, 34);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();

		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		// The listener field initializer runs before this constructor body, so it is already
		// non-null here.
		transition.setListener(listener);
	}

	/**
	 * instrAlpha moves 2 per second toward 1 or 0, so a full fade takes 0.5 s; buttons answer only
	 * once alpha reaches 0.95.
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
	 * Spawn timer starts at 1, so the first bee appears one second into play.
	 */
	void reset() {
		leaves.clear();
		for (int i = 0; i < 10; i++) {
			leaves.add(new Leaf(i));
		}
		stemGrow = 0f;
		timePlayed = 0f;
		gameOver = false;
		centerSize = 0f;
		spawnBeeT = 1f;
		bees.clear();
		leavesConsumed = 0;
	}

	@Override
	public void update(float delta) {
		// Cached before the loading check so input fields stay current even during loading.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if(loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);

		if (justTouched) {
			// Exit is ignored while the instructions are showing, and its button is drawn at alpha
			// 1 - instrAlpha.
			if (exitCirc.contains(x, y) && !instructions) {
				leave();
			}
		}
		updateInstructions();
		if (!instructions) {
			// Play is staged: the stem rises at 220/s for about 0.73 s, then the centre scales in
			// over 0.5 s; each stage returns early, so no bees spawn or move until both finish.
			if (stemGrow < 160f) {
				stemGrow += delta * 220;
				if (stemGrow > 160f) {
					stemGrow = 160f;
				}
				return;
			}
			if (centerSize < 1f) {
				centerSize += delta * 2;
				if (centerSize > 1f) {
					centerSize = 1f;
				}
				return;
			}

			timePlayed += delta;
			spawnBeeT -= delta;
			if (spawnBeeT < 0f) {
				bees.add(new Bee());
				// bees spawn faster the longer the game runs
				spawnBeeT = Math.max(5f - timePlayed / 5f, 0.5f);
			}

			boolean smackedBee = false;
			// Iterating backwards lets removeIndex run safely and tests the newest bee first,
			// which is drawn on top.
			for (int i = bees.size - 1; i >= 0; i--) {
				Bee b = bees.get(i);
				b.update();

				if (justTouched) {
					// smackedBee limits one tap to one bee.
					if (b.bounds.contains(x, y) && !smackedBee && !b.smacked && !gameOver) {
						b.smack();
						// Radioactive bees give no coin; smack() ends the game instead.
						if (!b.radioActive) {
							g.playSound(a.coinS);
							g.addCoins(1);
							g.coinArray.add(new Coin(g, b.bounds.x, b.bounds.y));
						}
						smackedBee = true;
					}
				}
				// The x limits match radioactive targets and spawn points (-100 and 580), so bees
				// are dropped once past the far edge.
				if (b.bounds.y < -100f || (b.fromRightSide && b.bounds.x < -100f)
						|| (!b.fromRightSide && b.bounds.x > 580f)) {
					bees.removeIndex(i);
				}
			}
			for (int i = leaves.size - 1; i >= 0; i--) {
				Leaf l = leaves.get(i);
				l.update();
				if (l.posY < -100f) {
					leaves.removeIndex(i);
				}
			}

			if (leavesConsumed >= 10) {
				if (!gameOver) {
					gameOver();
				}
			}

		}

	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		instrAlpha = 1f;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("arcade/bees/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/bees/bee_smack.mp3", Sound.class);
		manager.load("arcade/bees/animation/skeleton.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		if(manager.update()) {
			TextureAtlas atlas = manager.get("arcade/bees/items.atlas", TextureAtlas.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");

			flowerR = atlas.findRegion("flower");
			flowerCenterR = atlas.findRegion("flowerCenter");
			flowerFallenR = atlas.findRegion("flowerFallen");
			potR = atlas.findRegion("pot");
			stemR = atlas.findRegion("stem");

			TextureAtlas skeletonAtlas = manager.get("arcade/bees/animation/skeleton.atlas", TextureAtlas.class);
			// a.createSkeletonData receives the skeleton atlas; the resulting data is shared by
			// every SpineObject created in Bee.
			beesD = a.createSkeletonData(skeletonAtlas, "arcade/bees/animation", 1f);

			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			bee_smackS = manager.get("arcade/bees/bee_smack.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		manager.clear();
		manager.dispose();
		debug.dispose();
	}

	@Override
	public void draw() {

		b.setProjectionMatrix(cam.combined);
		b.begin();
		{
			// The background is drawn without blending; blending is turned back on for everything
			// layered above it.
			b.disableBlending();
			{
				b.draw(backgroundR, 0, 0);
			}
			b.enableBlending();
			{
				b.draw(stemR, 206, 125 + stemGrow);
				b.draw(potR, 130, 100);
			}
			// Attached petals are drawn under the flower centre and fallen ones over it, so
			// falling petals pass in front.
			for (Leaf l : leaves) {
				if (!l.fallen) {
					l.draw();
				}
			}
			{
				m.drawTexture(flowerCenterR, 230, 466, false, false, centerSize, 0);
			}
			for (Leaf l : leaves) {
				if (l.fallen) {
					l.draw();
				}
			}
			for (Bee bb : bees) {
				bb.draw();
			}
			drawDefaultUI();
			drawInstructions();
			g.renderFlyingCoins();
		}
		b.end();

		// Runs after the batch ends because it draws the transition first and then opens its own
		// batch for the text.
		drawGameOver();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			{
				a.font.setColor(1, 1, 1, 1);
				a.font.getData().setScale(1f);
				a.font.draw(b, "Game\nOver", 0, HEIGHT - 340, WIDTH, 1, true);
			}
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
		float buttonA = 1f - instrAlpha;
		b.setColor(1, 1, 1, buttonA);
		{
			m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		}
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}

	/**
	 * transition.start(0) passes id 0, and transitionDone ignores the id and resets the round.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	void drawInstructions() {
		if (instrAlpha == 0) {
			return;
		}
		b.setColor(1, 1, 1, instrAlpha);
		{
			// Scaled by instrAlpha around its centre as well as faded, so the panel shrinks while
			// it disappears.
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
					a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR),
					instrAlpha, instrAlpha, 0);
		}
		b.setColor(1, 1, 1, 1);

	}

	/**
	 * Normal bees stop near the flower centre and claim one free petal at a time; radioactive bees
	 * never stop.
	 */
	class Bee {
		Circle bounds;
		float speed, angle, startX, startY, targetX, targetY, accY;
		boolean fromRightSide, eaten, smacked, radioActive;
		SpineObject spine;
		Leaf eatingLeaf;

		Bee() {
			bounds = new Circle();
			radioActive = MathUtils.randomBoolean(0.2f);
			// Speed rises 3 per second played, capped at 240 from 60 s on; radioactive bees fly
			// 1.5 times faster, up to 360.
			speed = Math.min(240f, 60f + timePlayed * 3);
			speed *= radioActive ? 1.5f : 1f;
			fromRightSide = MathUtils.randomBoolean();

			// radioactive bees fly straight across instead of heading for the flower
			if (radioActive) {
				targetX = fromRightSide ? -100 : 580;
			} else {
				targetX = 228 + MathUtils.random(-15f, 15f);
			}
			targetY = 465 + MathUtils.random(-15f, 15f);
			// Spawn x of 580 or -100 is just off screen on the chosen side.
			bounds.x = fromRightSide ? 580 : -100;
			bounds.y = MathUtils.random(100, 600);
			startX = bounds.x;
			startY = bounds.y;
			spine = new SpineObject(g, beesD, "fly", 0f, radioActive ? "Radio" : "Normal");
			spine.setFlipX(!fromRightSide);
			angle = Tools.getAngle(startX, startY, targetX, targetY);
			// The sprite faces left unless flipped, so right-side bees rotate by angle - 180, and
			// flipped ones by -angle.
			spine.setRotation(fromRightSide ? angle - 180 : -angle);
			bounds.radius = 40f;
		}

		/**
		 * Releasing eatingLeaf lets another bee claim the petal, since beingEaten would otherwise
		 * stay set.
		 */
		public void smack() {
			if (radioActive) {
				gameOver();
			}
			if (eatingLeaf != null) {
				eatingLeaf.beingEaten = false;
				eatingLeaf = null;
			}
			g.playSound(bee_smackS, 1f);
			smacked = true;
			spine.setAnimation("hit", false);
			spine.setRotation(0);
		}

		void update() {
			if (smacked) {
				// A hit bee falls with acceleration 600/s² until its speed passes -700, then drops
				// off the bottom.
				if (accY > -700) {
					accY -= delta * 60 * 10;
				}
				bounds.y += accY * delta;
			} else {
				// Moves along the fixed heading until within 4 units of the target; eaten bees
				// keep that heading past the flower and fly off.
				if (eaten || radioActive || Tools.dst(bounds.x, bounds.y, targetX, targetY) >= 4) {
					bounds.x += speed * delta * MathUtils.cosDeg(angle);
					bounds.y += speed * delta * MathUtils.sinDeg(angle);
				} else {
					// Takes the first petal that is neither claimed nor fallen; if none is free,
					// the bee waits and retries each frame.
					if (eatingLeaf == null) {
						for (int i = 0; i < leaves.size; i++) {
							Leaf l = leaves.get(i);
							if (!l.beingEaten) {
								if (l.fallen) {
									continue;
								}
								eatingLeaf = l;
								l.beingEaten = true;
								break;
							}
						}
					} else {
						// The petal falls after more than one second of being eaten, and then the
						// bee leaves.
						eatingLeaf.consume();
						if (eatingLeaf.fallen) {
							eatingLeaf = null;
							eaten = true;
						}
					}
				}
			}
			spine.setPosition(bounds.x, bounds.y);
		}

		/**
		 * Delta 0 freezes the animation while the bee is eating.
		 */
		void draw() {
			float delta = Bees.this.delta;
			if (eatingLeaf != null) {
				delta = 0f;
			}

			spine.render(delta);
		}
	}

	class Leaf {
		float accY, angle, size, posX, posY, deg, consumeT;
		boolean fallen, beingEaten;

		Leaf(int ind) {
			// 360 / 10 is integer division giving 36, so petal 3 sits at 108° on an ellipse of
			// radii 40 by 35 around the centre.
			angle = ind * (360 / 10);
			posX = 205 + MathUtils.cosDeg(angle) * 40;
			posY = 465 + MathUtils.sinDeg(angle) * 35;
		}

		void update() {
			if (fallen) {
				if (accY > -300) {
					accY -= delta * 60 * 2;
				}
				posY += accY * delta;
				deg += delta * 140;
			}
			if (size < 1) {
				size += delta * 2;
				if (size > 1) {
					size = 1;
				}
			}
		}

		void draw() {
			TextureRegion r = fallen ? flowerFallenR : flowerR;
			// The origin at the bottom centre makes petals point outward; the sideways sway grows
			// with fall speed up to 80 units at accY -300.
			b.draw(r, posX + MathUtils.sinDeg(deg) * (-accY * 80 / 300), posY, a.w(r) / 2, 0, a.w(r), a.h(r), size,
					size, angle - 90 + MathUtils.sinDeg(deg) * 30);
		}

		/**
		 * Counts each petal once, because fallen is set together with the leavesConsumed
		 * increment.
		 */
		public void consume() {
			consumeT += delta;
			if (consumeT > 1f && !fallen) {
				fallen = true;
				leavesConsumed++;
			}
		}
	}
}
