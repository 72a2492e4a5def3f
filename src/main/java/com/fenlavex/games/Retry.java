/*
 * A side-scrolling flying game in which touch holds a plane up while rows of terrain along the top
 * and bottom scroll left, and coins appear near the terrain. load() shows the instructions and
 * queues assets, and update() polls updateAssets() until everything is loaded, which then calls
 * reset() to build the starting terrain. After that, each update() applies lift or fall, scrolls
 * the terrain, coins and background by per-frame pixel amounts, and tests the plane's collision
 * points against each terrain piece, while draw() renders the world and then the UI. A crash
 * starts a transition, and its listener calls reset() for the next round. Terrain pieces chain
 * through lastChangedTop and lastChangedBottom and share coinsToCreate with update().
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Retry extends AppHandler {
	
	Random gen = new Random();
	
	/**
	 * The codes serve two roles: Terrain.height holds a level, which is only ever LOW, LOW_MID or
	 * MID, while Terrain.type holds the piece drawn. The flat types LOW, MID and HIGH sit at
	 * levels LOW, LOW_MID and MID, and the other four types are 200-wide slopes between levels.
	 */
	final static int LOW = 0, LOW_MID = 1, MID = 2, MID_HIGH = 3, MID_LOW = 4, HIGH = 5, HIGH_MID = 6;
	
	final static int MUSIC = 5;
	
	final static int WIDTH = 800, HEIGHT = 480;
	final static boolean PORTRAIT = false;
	OrthographicCamera cam;
	ShapeRenderer debug;
	ObjectShaker shaker;
	ParticleEffect smoke;
	
	AssetManager manager;
	
	Sound propellerS, crashS;
	long propSound;
	
	Transition transition;
	
	TextureRegion[] bottomR = new TextureRegion[5], topR = new TextureRegion[5];
	
	TextureRegion instructionsR, backgroundR, planeR, propellerR;
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(760, 370, 34);
	
	/**
	 * X offsets of two background copies placed one screen width apart; each jumps 2*WIDTH to the
	 * right once it is fully off the left edge.
	 */
	int bk0, bk1 = WIDTH;
	
	/**
	 * Holds 20 pieces, the first 10 on the top row and the rest on the bottom row, recycled in
	 * place rather than recreated.
	 */
	Array <Terrain> terrain = new Array();
	/**
	 * Holds the rightmost piece of each row; a recycled piece attaches to its right edge and
	 * starts its random level walk from its height.
	 */
	Terrain lastChangedTop, lastChangedBottom;
	
	/**
	 * rotation is derived as velY * 2 degrees, propThrottle is the propeller pitch clamped to
	 * 1.4..2.4, and velY is added to the plane's y once per frame.
	 */
	float rotation, propThrottle, propRot, velY;
	boolean waitingToStart;
	/**
	 * planeBounds (radius 25 at fixed x 150) is used for coin pickup; the four collisionPoint
	 * centres are tested against terrain.
	 */
	Circle planeBounds = new Circle(), collisionPoint[] = new Circle[4];
	
	boolean isTouched, justTouched, instructions, gameOver;
	float x, y, instrAlpha, delta, createCoinsCD;
	
	/**
	 * Number of coins still to place in the current batch; Terrain.changeType consumes it as
	 * pieces are recycled on the row chosen by createCoinsTop.
	 */
	int coinsToCreate;
	boolean createCoinsTop;
	Array <RetryCoin> coins = new Array();
	
	TransitionListener listener = new TransitionListener() {
		public void transitionDone (int type) {
			// Starts a fresh round once the game-over transition reports completion; the type
			// argument is ignored.
			reset();
		}
	};

	public Retry(Game g) {
		super(g);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		debug.setAutoShapeType(true);
		
		shaker = new ObjectShaker();
		
		manager = new AssetManager();
		landscape = true;
		
		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("particles/planeSmoke"), Gdx.files.internal("particles"));
		
		planeBounds.x = 150;
		planeBounds.radius = 25;
		// The array starts with null elements, so each Circle must be created before
		// updateCollisionPoints() uses it.
		for (int i = 0; i < 4; i++) collisionPoint[i] = new Circle();
		    
        transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	/**
	 * Alpha moves 2 per second, so a full fade takes 0.5 s; the buttons respond only when alpha is
	 * at least 0.95, so taps during a fade are ignored.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
	
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
		propellerS.stop();
	}
	
	void reset() {
    	// The links are cleared first so the new pieces chain from x 0. With first=true each piece
    	// is a 100-wide LOW piece, so each row of 10 spans 0..1000, which is wider than the
    	// 800-pixel view.
    	lastChangedTop = lastChangedBottom = null;
    	gameOver = false;
		waitingToStart = true;
		smoke.reset();
		propRot = 90;
		coins.clear();
		coinsToCreate = 0;
		createCoinsCD = 0;
		
		terrain.clear();
		for (int i = 0; i < 20; i++) {
			terrain.add(new Terrain(i < 10, true));
		}
		rotation = 0;
		propThrottle = 1.4f;
		planeBounds.y = HEIGHT / 2;
		velY = 1;
    	// Places the collision points for the reset pose before the first terrain check.
    	updateCollisionPoints();
	}
	
	private void updateCollisionPoints() {
		// Points sit at angles relative to the plane's rotation: 42 px ahead (nose), 34 px at
		// +85°, 30 px at -30° and 17 px straight below. At rotation 0 the nose point is at (192,
		// y).
		collisionPoint[0].setPosition(planeBounds.x + MathUtils.cosDeg(rotation) * 42, planeBounds.y + MathUtils.sinDeg(rotation) * 42);
		collisionPoint[1].setPosition(planeBounds.x + MathUtils.cosDeg(rotation + 85) * 34, planeBounds.y + MathUtils.sinDeg(rotation + 85) * 34);
		collisionPoint[2].setPosition(planeBounds.x + MathUtils.cosDeg(rotation - 30) * 30, planeBounds.y + MathUtils.sinDeg(rotation - 30) * 30);
		collisionPoint[3].setPosition(planeBounds.x + MathUtils.cosDeg(rotation - 90) * 17, planeBounds.y + MathUtils.sinDeg(rotation - 90) * 17);
	}

	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		// While loading, only asset polling runs, because the textures and sounds are still null.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		shaker.update(delta);
		transition.update(delta);
		
		if (waitingToStart && justTouched && !instructions && !gameOver) {
			waitingToStart = false;
			// The loop id is kept so that later setPitch calls target this playing instance.
			if (g.soundOn) propSound = propellerS.loop(0.4f);
		}
		
		if (!gameOver && !instructions && !waitingToStart) {
			// Holding climbs by adding 15 per second to velY while it is below 4; releasing falls
			// by 7 per second while velY is above -5, so velY settles just past those limits.
			if (isTouched) {
				propThrottle += delta * 1.4f;
				
				propellerS.setPitch(propSound, 1.2f);
				propRot += 2800 * delta;
				if (velY < 4) velY += 15 * delta;
			} else {
				if (velY > -5) {
					propThrottle -= delta;
					velY -= 7 * delta;
					propRot += 1400 * delta;
				}
			}
			planeBounds.y += velY;
			
			// Once a batch is used up, a countdown runs; when it expires, 3..5 coins are
			// scheduled, the next gap is set to 1.5..3 s, and a row is picked at random.
			if (coinsToCreate <= 0) {
				createCoinsCD -= delta;
				if (createCoinsCD < 0) {
					coinsToCreate = MathUtils.random(3, 5);
					createCoinsCD = MathUtils.random(1.5f, 3.0f);
					createCoinsTop = MathUtils.randomBoolean();
				}
			}
		}
		
		if (!gameOver && !waitingToStart) {
			propThrottle = MathUtils.clamp(propThrottle, 1.4f, 2.4f);
			propellerS.setPitch(propSound, propThrottle);
			
			// Pixels scrolled this frame at 300 px/s; at delta 1/60 this is 5. Terrain and coins
			// share it, so they move together.
			int diff = MathUtils.round(300 * delta);
			for (Terrain t : terrain) t.update(diff);
			rotation = velY * 2;
			// Walks backwards so that removeIndex does not skip the element shifted into place.
			for (int i = coins.size - 1; i >= 0; i--) {
				RetryCoin c = coins.get(i);
				c.update(diff);
				if (c.collected || c.bounds.x < -100) {
					coins.removeIndex(i);
				}
			}
			if (instructions) propRot += 1400 * delta;
			
			// Emits smoke from the same nose offset as collisionPoint[0].
			smoke.setPosition(planeBounds.x + MathUtils.cosDeg(rotation) * 42, planeBounds.y + MathUtils.sinDeg(rotation) * 42);
			smoke.update(delta);
			
			// The background scrolls at 155 px/s, slower than the terrain; at delta 1/60 this
			// rounds 2.58 to 3 px.
			int diff2 = MathUtils.round(delta * 155);
			bk0 -= diff2;
			bk1 -= diff2;
			if (bk0 <= -WIDTH) bk0 += WIDTH * 2;
			if (bk1 <= -WIDTH) bk1 += WIDTH * 2;
			
			updateCollisionPoints();
		}
		// The exit button also works while waiting to start or after a crash, but not while the
		// instructions are shown.
		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();

		updateInstructions();
	}

	public void load() {
		g.app = this;
    	g.m.setOrientation(PORTRAIT);
    	
    	instrAlpha = 1;
    	// The instructions start fully opaque; reset() later sets waitingToStart, so flight begins
    	// only after Play and a further tap.
    	instructions = true;

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/retry/background.png", Texture.class);
		manager.load("arcade/retry/bottom.png", Texture.class);
		manager.load("arcade/retry/top.png", Texture.class);
		manager.load("arcade/retry/items.atlas", TextureAtlas.class);
		manager.load("arcade/retry/propeller.ogg", Sound.class);
		manager.load("arcade/retry/crash.mp3", Sound.class);
		
	}
	
	private void updateAssets() {
    	loadingProgress = manager.getProgress();
    	
    	// Returns true only once every queued asset has loaded; until then loadingProgress reports
    	// the fraction done.
    	if (!manager.update()) return;
    	a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
    	
    	TextureAtlas atlas = manager.get("arcade/retry/items.atlas", TextureAtlas.class);
    	
    	instructionsR = atlas.findRegion("instructions");
    	planeR = atlas.findRegion("plane");
    	propellerR = atlas.findRegion("propeller");
    	
    	backgroundR = new TextureRegion(manager.get("arcade/retry/background.png", Texture.class), 0, 0, WIDTH, HEIGHT);

    	Texture t = manager.get("arcade/retry/bottom.png", Texture.class);
    	t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    	// The regions are three flat pieces 100 wide and 70, 140 and 180 high, then two 200-wide
    	// slopes 140 and 180 high, matching the indices used in Terrain.draw().
    	bottomR[0] = new TextureRegion(t, 0, 0, 100, 70);
    	bottomR[1] = new TextureRegion(t, 110, 0, 100, 140);
    	bottomR[2] = new TextureRegion(t, 220, 0, 100, 180);
    	bottomR[3] = new TextureRegion(t, 330, 0, 200, 140);
    	bottomR[4] = new TextureRegion(t, 540, 0, 200, 180);

    	Texture t2 = manager.get("arcade/retry/top.png", Texture.class);
    	t2.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    	topR[0] = new TextureRegion(t2, 0, 0, 100, 70);
    	topR[1] = new TextureRegion(t2, 110, 0, 100, 140);
    	topR[2] = new TextureRegion(t2, 220, 0, 100, 180);
    	topR[3] = new TextureRegion(t2, 330, 0, 200, 140);
    	topR[4] = new TextureRegion(t2, 540, 0, 200, 180);
    	
    	propellerS = manager.get("arcade/retry/propeller.ogg", Sound.class);
    	crashS = manager.get("arcade/retry/crash.mp3", Sound.class);
    	
    	// Cleared before reset() so that the next update() runs the game instead of polling.
    	loadingAssets = false;
    	g.pet.setSize(0.2f);
    	reset();
	}
	
	private void gameOver() {
		// Several collision points or pieces can hit in the same frame, and the guard keeps the
		// shake, sound and transition to a single run.
		if (gameOver) return;
		gameOver = true;
		shaker.shake(1, 15);
		g.playSound(crashS, 0.7f);
		transition.start(0);
		propellerS.stop();
	}

	public void dispose() {
		propellerS.stop();
		manager.clear();
		manager.dispose();
		debug.dispose();
	}

	public void draw() {
		if (shaker.active) {
			cam.position.set(shaker.x + WIDTH / 2, shaker.y +  HEIGHT / 2, 0);
			cam.update();
		}
		
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, bk0, 0);
		b.draw(backgroundR, bk1, 0);
		b.enableBlending();
		
		for (RetryCoin c : coins) c.draw();
		
		for (Terrain t : terrain) t.draw();		
		
		g.pet.lookAt(x, y);
		// Passes 0 instead of delta while waiting to start.
		g.pet.draw(planeBounds.x + MathUtils.cosDeg(rotation + 79) * 20, planeBounds.y - 19.9f + MathUtils.sinDeg(rotation + 79) * 20, waitingToStart ? 0 : delta);
		g.pet.setRotation(rotation);
				
		m.drawTexture(planeR, planeBounds.x, planeBounds.y, false, false, 1, rotation);
		
		// Centres the propeller 43 px ahead along rotation-2. Its x scale is sin(propRot), which
		// swings between -1 and 1 as propRot grows; at the reset value of 90 the scale is 1.
		b.draw(propellerR, planeBounds.x + MathUtils.cosDeg(rotation - 2) * 43 - a.w(propellerR) / 2, planeBounds.y + MathUtils.sinDeg(rotation - 2) * 43 - a.h(propellerR) / 2, a.w(propellerR) / 2, a.h(propellerR) / 2, a.w(propellerR), a.h(propellerR), 1, MathUtils.sinDeg(propRot), rotation);
		
		smoke.draw(b);
		
		g.renderFlyingCoins();
		
		cam.position.set(WIDTH / 2, HEIGHT / 2, 0);
		cam.update();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();

		// Called after the batch has ended; the game-over text opens its own begin/end pair.
		drawGameOver();
	}
	
	private void drawGameOver() {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	/**
	 * Outlines only the sloped pieces, since only their polygons are set; flat pieces use
	 * rectBounds.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for (int i = 0; i < 4; i++) {
			debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);
		}
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		for (Terrain t : terrain) if (!flat(t.type)) {
			
			debug.set(ShapeRenderer.ShapeType.Line);
			debug.polygon(t.polyBounds.getTransformedVertices());
		
		}
		debug.end();
		Gdx.gl.glDisable(Gdx.gl.GL_BLEND);
	}
	
	void drawDefaultUI() {
		// The exit button fades opposite to the instructions, so only one of them is fully visible
		// at a time.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, -124);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// Scales by instrAlpha about the image's centre, so it grows while fading in; it is
		// centred on x 405 and its bottom sits at y 25.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	boolean flat(int t) {
		return t == LOW || t == MID || t == HIGH;
	}
	
	class Terrain {
		
		float posX, posY, width;
		int type, height;
		
		TextureRegion[] texture;
		Polygon polyBounds = new Polygon();
		Rectangle rectBounds = new Rectangle();
		Vector2 coinOffset = new Vector2();
		boolean top;
		
		Terrain(boolean top, boolean first) {
			this.top = top;
			texture = top ? topR : bottomR;
			changeType(first);
		}
		
		/**
		 * Takes a random walk from the previous piece's level with a 30% chance of changing. For
		 * example, a previous height of LOW_MID with a change gives a MID_HIGH slope (height MID)
		 * or a MID_LOW slope (height LOW) with equal odds.
		 */
		void changeType(boolean first) {
			float h = 0;
			Terrain previous = top ? lastChangedTop : lastChangedBottom;
			if (previous != null) height = previous.height;
			else height = LOW;
			
			boolean changeLevel = MathUtils.randomBoolean(0.3f);
			switch (height) {
			case LOW:
				if (changeLevel) {
					// Rise to low-mid level.
					type = LOW_MID;
					height = LOW_MID;
				} else {
					// Stay low.
					type = LOW;
				}
				break;
			case LOW_MID:
				if (changeLevel) {
					// Rise to mid or drop to low.
					boolean mid = MathUtils.randomBoolean();
					type = mid ? MID_HIGH : MID_LOW;
					height = mid ? MID : LOW;
				} else {
					// Stay low-mid.
					type = MID;
				}
				break;
			case MID:
				if (changeLevel) {
					// Drop to low-mid.
					type = HIGH_MID;
					height = LOW_MID;
				} else {
					// Stay mid.
					type = HIGH;
				}
				break;
			}
			// During the instructions and the initial fill, pieces are forced to flat LOW.
			if (instructions || first) {
				type = LOW;
				height = LOW;
			}
			
			// h is the piece's height, and the polygons are local-space outlines mirrored for the
			// top row. Bounds are positioned later, in update().
			switch (type) {
			case LOW:
				rectBounds.set(0, 0, 100, 70);
				coinOffset.set(50, 120);
				h = 70;
				break;
			case LOW_MID:
				// Sloped bounds.
				if (top) polyBounds.setVertices(new float[] {0, 70f, 200, 0f, 200f, 140, 0f, 140f});
				else  polyBounds.setVertices(new float[] {0f, 0f, 200, 0f, 200f, 140, 0f, 70f});
				coinOffset.set(100, 155);
				h = 140;
				break;
			case MID:
				rectBounds.set(0, 0, 100, 140);
				coinOffset.set(50, 190);
				h = 140;
				break;
			case MID_HIGH:
				// Sloped bounds.
				if (top) polyBounds.setVertices(new float[] {0, 40f, 200, 0f, 200f, 180, 0f, 180f});
				else  polyBounds.setVertices(new float[] {0f, 0f, 200, 0f, 200f, 180, 0f, 140f});
				coinOffset.set(100, 210);
				h = 180;
				break;
			case MID_LOW:
				// Sloped bounds.
				if (top) polyBounds.setVertices(new float[] {0f, 0f, 200, 70f, 200f, 140, 0f, 140f});
				else  polyBounds.setVertices(new float[] {0f, 0f, 200, 0f, 200f, 70, 0f, 140f});
				coinOffset.set(100, 155);
				h = 140;
				break;
			case HIGH:
				rectBounds.set(0, 0, 100, 180);
				coinOffset.set(50, 230);
				h = 180;
				break;
			case HIGH_MID:
				// Sloped bounds.
				if (top) polyBounds.setVertices(new float[] {0f, 0f, 200, 40f, 200f, 180, 0f, 180f});
				else  polyBounds.setVertices(new float[] {0f, 0f, 200, 0f, 200f, 140, 0f, 180f});
				coinOffset.set(100, 210);
				h = 180;
				break;
			}
			
			width = flat(type) ? 100 : 200;
			// A piece with no predecessor starts at 0; otherwise it abuts the previous piece's
			// right edge.
			posX = previous == null ? 0 : previous.posX + previous.width;
			posY = top ? HEIGHT - h : 0;
			
			// Set coins.
			if (coinsToCreate > 0) {
				if (createCoinsTop && this.top) {
					coins.add(new RetryCoin(posX + coinOffset.x, posY + h - coinOffset.y + 10));
					coinsToCreate--;
				} else if (!createCoinsTop && !this.top) {
					coins.add(new RetryCoin(posX + coinOffset.x, posY + coinOffset.y - 10));
					coinsToCreate--;
				}
			}
			
			if (top) lastChangedTop = this;
			else lastChangedBottom = this;
		}
		
		void update(int diff) {
			// A piece is recycled only once it is entirely off the left edge (posX <= -width).
			if (posX <= -width) {
				// Captured before changeType, which replaces the lastChanged link with this piece.
				Terrain previous = top ? lastChangedTop : lastChangedBottom;
				changeType(false);
				// A predecessor earlier in the list has already scrolled this frame, so the new
				// position is already in this frame's coordinates.
				if (terrain.indexOf(previous, true) < terrain.indexOf(this, true)) posX += diff;
			}
			posX -= diff;
			
			rectBounds.x = posX;
			rectBounds.y = posY;
			polyBounds.setPosition(posX, posY);
			
			// Any of the four points inside this piece's bounds ends the round; flat pieces test
			// the rectangle and slopes test the polygon.
			for (int i = 0; i < 4; i++) {
				if (flat(type)) {
					if (rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) {
						gameOver();
					};
				} else {
					if (polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) {
						gameOver();
					};
				}
			}
		}
		
		void draw() {
			switch (type) {
			case LOW: b.draw(texture[0], posX, posY); break;
			case LOW_MID: b.draw(texture[3], posX, posY); break;
			case MID: b.draw(texture[1], posX, posY); break;
			case MID_HIGH: b.draw(texture[4], posX, posY); break;
			// Both falling slopes reuse the rising slope textures, mirrored with an x scale of -1
			// about their centre.
			case MID_LOW: b.draw(texture[3], posX, posY, a.w(texture[3]) / 2, a.h(texture[3]) / 2, a.w(texture[3]), a.h(texture[3]), -1, 1, 0); break;
			case HIGH: b.draw(texture[2], posX, posY); break;
			case HIGH_MID: b.draw(texture[4], posX, posY, a.w(texture[4]) / 2, a.h(texture[4]) / 2, a.w(texture[4]), a.h(texture[4]), -1, 1, 0); break;
			}
		}
	}
	
	class RetryCoin {
		
		Circle bounds = new Circle();
		boolean collected;
		float coinTime;
		int coinFrame;
		
		RetryCoin(float x, float y) {
			bounds.set(x, y, 30);
		}
		
		/**
		 * speed is the frame's scroll in pixels. Overlapping the plane marks the coin collected,
		 * awards 3 coins and spawns five flying coins; Retry.update removes it after this call.
		 */
		void update(float speed) {
			bounds.x -= speed;
			
			// Overlap.
			if (Intersector.overlaps(bounds, planeBounds)) {
				collected = true;
				g.addCoins(3);
				g.playSound(a.coinS);
				
				// Flying coins.
				for (int i = 0; i < 5; i++) {
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}
			}
			
			//Scroll animation.
			coinTime += delta;
			// The animation advances one of 20 frames every 0.04 s, a 0.8 s cycle, wrapping back
			// to 0 after frame 19.
			if (coinTime >= 0.04f) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19) coinFrame = 0;
			}
		}
		
		void draw() {
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
		}
	}
}
