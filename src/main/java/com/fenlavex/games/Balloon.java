/*
 * Runs a vertical-scrolling balloon mini-game in a 480x800 world. The player steers the balloon
 * sideways by touching the left or right half of the screen. Two columns of wall pieces, one per
 * side, scroll downward and are recycled to the top of their column with a new random shape, while
 * islands and coin runs are placed in the gap between the columns. Seven points on the balloon
 * outline are tested against every wall piece and island, and a hit ends the run; the game-over
 * transition's listener then calls reset. The call order is load (reset, then queue assets), then
 * update, which only polls the asset manager until everything has loaded and afterwards runs the
 * game, then draw.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Balloon extends AppHandler{

	/**
	 * Subfolder under "arcade/" that holds this game's atlas, terrain textures and crash sound.
	 */
	static final String folder = "balloon";

	OrthographicCamera cam;
	AssetManager manager;
	ShapeRenderer debug;
	ParticleEffect trail;
	Random gen = new Random();

	/**
	 * Five regions are cut from each terrain texture once assets load: 0, 1 and 2 are the 100-tall
	 * flat LOW, MID and HIGH pieces, and 3 and 4 are the 200-tall slope pieces that Terrain.draw
	 * uses for both slope directions.
	 */
	TextureRegion[] terrainRightR = new TextureRegion[5], terrainLeftR = new TextureRegion[5];
	TextureRegion backgroundR, instructionsR, islandR, balloonR;
	boolean isTouched, justTouched, gameOver, instructions;
	/**
	 * All circles are in world units of the 480x800 camera. playCirc and closeCirc are only
	 * checked while the instructions panel is nearly opaque, and balloonBounds is rebuilt every
	 * played frame as the coin pickup area.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle (443, 660, 34), balloonBounds = new Circle();
	/**
	 * Points on the balloon outline, rotated with the balloon about (posX, posY + 125) by
	 * updateCollisionPoints and read by Terrain.update and Island.update.
	 */
	Vector2[] collisionPoint = new Vector2[7];
	Array<Terrain> terrain = new Array<Terrain>();
	Array<Island> islands = new Array<Island>();
	Array<BalloonCoin> coins = new Array<BalloonCoin>();
	Transition transition;
	/**
	 * lastChangedLeft and lastChangedRight are the topmost piece of each column, and each new
	 * piece stacks on them. terrainToSpawnIsland is the most recently placed piece, held until
	 * spawnIsland uses it or gives it up.
	 */
	Terrain lastChangedRight, lastChangedLeft, terrainToSpawnIsland;
	Sound crashS;
	ObjectShaker shaker;

	/**
	 * posY is set only in the constructor, so the balloon keeps a fixed height while the world
	 * scrolls past it. x and y hold the touch position copied from g.m each frame, and speed is
	 * horizontal speed clamped to plus or minus 200 units per second.
	 */
	float delta, posY, spawnIslandCD, speed, x, y, timePlayed, instrAlpha, posX, rotation, createCoinsCD;
	int coinsToCreate;

	boolean createCoinsLeft;

	/**
	 * Registered on the game-over transition, so a new round starts only after that transition
	 * finishes.
	 */
	TransitionListener listener = new TransitionListener(){

		@Override
		public void transitionDone(int transitionID) {
			reset();
		}

	};

	/**
	 * Shape codes for Terrain.type. The names give the start and end height of a piece, and
	 * LOW_MID, for example, rises from level 0 to level 1.
	 */
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final int LOW_MID = 1;
	static final int HIGH_MID = 6;
	static final int MID_HIGH = 3;
	static final int MID_LOW = 4;
	static final int LOW = 0;
	static final int HIGH = 5;
	static final int MID = 2;
	/**
	 * Number in the music file name that is loaded for this game.
	 */
	static final int MUSIC = 7;

	public Balloon(Game game){
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false,WIDTH,HEIGHT);
		debug = new ShapeRenderer();
		debug.setAutoShapeType(true);
		manager = new AssetManager();
		shaker = new ObjectShaker();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		trail = new ParticleEffect();
		trail.load(Gdx.files.internal("particles/balloonTrail"), Gdx.files.internal("particles"));

		for (int i = 0; i < collisionPoint.length; i++)
			collisionPoint[i] = new Vector2();

		// reset leaves posY unchanged, so this value stays in force for the whole session.
		posY = 100;
	}

	/**
	 * Fades instrAlpha at 2 per second, so a full fade in or out takes about half a second. The
	 * buttons respond only once alpha reaches 0.95, which keeps a tap from landing during the
	 * fade.
	 */
	void updateInstructions(){
		if (instructions && instrAlpha < 1){
			instrAlpha += 2 * delta;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0){
			instrAlpha -= 2 * delta;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}

		if (justTouched && instrAlpha >= 0.95f){
			if (playCirc.contains(x, y)){
				instructions = false;
				return;
			}
			if (closeCirc.contains(x, y)) leave();
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	void reset(){
		// The column anchors must be cleared before the pieces are rebuilt, so that the first
		// piece on each side starts at posY 0 and is not stacked on a piece from the last round.
		lastChangedLeft = lastChangedRight = terrainToSpawnIsland = null;
		gameOver = false;
		trail.reset();

		speed = 0;
		instrAlpha = 1;
		instructions = true;
		// The island cooldown only counts down while the game is being played, so no island
		// appears during the first 5 seconds of a round.
		spawnIslandCD = 5;
		islands.clear();
		timePlayed = 0;
		coins.clear();
		coinsToCreate = 0;
		createCoinsCD = 0;

		terrain.clear();
		// Builds 10 flat LOW pieces per side, with left pieces at indices 0 to 9 and right pieces
		// at 10 to 19. At 100 units each, a column is 1000 units tall and covers the 800-unit
		// screen with one spare piece.
		for (int i = 0; i < 20; i++){
			boolean left = true;
			if (i >= 10) left = false;
			terrain.add(new Terrain(left, true));
		}

		rotation = 0;
		posX = 240;

		updateCollisionPoints();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// Until the asset manager reports completion, the regions and sound are not assigned, so
		// nothing else may run.
		if (loadingAssets){
			updateAssets();
			return;
		}

		shaker.update(delta);
		transition.update(delta);

		if (!gameOver && !instructions){

			timePlayed += delta;

			// Coins are placed in runs. When a run is used up, this timer counts down, then 3 to 5
			// coins are queued for the next recycled pieces and the timer restarts at 1.5 to 3
			// seconds.
			if (coinsToCreate <= 0) {
				createCoinsCD -= delta;
				if (createCoinsCD < 0) {
					coinsToCreate = MathUtils.random(3, 5);
					createCoinsCD = MathUtils.random(1.5f, 3f);
					createCoinsLeft = MathUtils.randomBoolean();
				}
			}

			int fingerLeft = -1;
			int fingerRight = -1;

			// Checks up to five pointers and maps screen x to world x. If several fingers rest on
			// one side, the highest pointer index is the one kept.
			for (int finger = 0; finger < 5; finger++){
				float x = Gdx.input.getX(finger) * (float) WIDTH / Gdx.graphics.getWidth();
				if (Gdx.input.isTouched(finger)){
					if (x > WIDTH / 2)
						fingerRight = finger;
					else 
						fingerLeft = finger;
				}
			}

			// Only one side held accelerates toward that side at 350 units per second squared.
			// Both sides held matches neither branch, so speed is kept as it is.
			if (fingerLeft > -1 && fingerRight == -1){
				speed -= 350 * delta;
				if (speed < -200){
					speed = -200;
				}
			}
			else if (fingerRight > -1 && fingerLeft == -1){
				speed += 350 * delta;
				if (speed > 200){
					speed = 200;
				}
			}

			// With no finger down, speed eases back to zero at the same rate. From 200 this takes
			// about 0.57 seconds.
			if (fingerLeft == -1 && fingerRight == -1){
				if (speed > 0){
					speed -= 350 * delta;
					if (speed < 0)
						speed = 0;
				}
				if (speed < 0){
					speed += 350 * delta;
					if (speed > 0)
						speed = 0;
				}
			}

			posX += speed * delta;

			spawnIslandCD -= delta;
			// The balloon tilts 1 degree per 10 units of speed, so at speed 200 the rotation is
			// -20, a clockwise lean toward the right.
			rotation = -speed / 10;

			// The trail is placed 58 units from the pivot along rotation - 90, which at rotation 0
			// is (posX, posY + 67), just under the balloon.
			trail.setPosition(posX + MathUtils.cosDeg(rotation - 90) * 58,
					posY + 125 + MathUtils.sinDeg(rotation - 90) * 58);
			trail.update(delta);

			// The pickup circle is pushed ahead in the direction of travel, by 16 units at full
			// speed.
			balloonBounds.set(posX + speed * 0.08f, posY + 175, 40);

			// Scroll distance per frame, in whole units. The base rate is 250 per second and it
			// grows by 2 per second played, up to 450 after 100 seconds. At 60 frames per second
			// it starts at round(250 * 0.0167) = 4.
			int terrainSpeed = MathUtils.round((250 + Math.min(timePlayed * 2, 200)) * delta);

			for (Terrain t : terrain)
				t.update(terrainSpeed);

			if (terrainToSpawnIsland != null)
				spawnIsland();

			// Coins are walked backward so that removeIndex does not skip the element that slides
			// into the freed slot. The islands loop below works the same way.
			for (int i = coins.size - 1; i >= 0; i--){
				BalloonCoin c = coins.get(i);
				c.update(terrainSpeed);
				if (c.collected || c.bounds.y < -100){
					coins.removeIndex(i);
				}
			}

			for (int i = islands.size - 1; i >= 0; i--){
				Island island = islands.get(i);
				island.update(terrainSpeed);
				if (island.posY < - 100)
					islands.removeIndex(i);
			}

			// Runs after the terrain and island checks, so those checks use the points from the
			// end of the previous frame.
			updateCollisionPoints();

		} //game not over check

		// The exit button is ignored while instructions show, because the panel has its own close
		// button.
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();

		updateInstructions();

	} //update END

	private void updateCollisionPoints(){
		int i = 0;
		// Three points at radius 81 to 84 cover the top of the balloon, two at radius 38 to 40
		// cover the sides, and two at radius 55 cover the bottom. At rotation 0, the first point
		// is (posX, posY + 209).
		collisionPoint[i++].set(posX + MathUtils.cosDeg(rotation + 90) * 84, posY + 125 + MathUtils.sinDeg(rotation + 90) * 84);
		collisionPoint[i++].set(posX + MathUtils.cosDeg(rotation + 70) * 81, posY + 125 + MathUtils.sinDeg(rotation + 70) * 81);
		collisionPoint[i++].set(posX + MathUtils.cosDeg(rotation + 110) * 81, posY + 125 + MathUtils.sinDeg(rotation + 110) * 81);
		collisionPoint[i++].set(posX + MathUtils.cosDeg(rotation + 140) * 40, posY + 125 + MathUtils.sinDeg(rotation + 140) * 40);
		collisionPoint[i++].set(posX + MathUtils.cosDeg(rotation + 40) * 38, posY + 125 + MathUtils.sinDeg(rotation + 40) * 38);
		collisionPoint[i++].set(posX + MathUtils.cosDeg(rotation - 64) * 55, posY + 125 + MathUtils.sinDeg(rotation - 64) * 55);
		collisionPoint[i++].set(posX + MathUtils.cosDeg(rotation + 245) * 55, posY + 125 + MathUtils.sinDeg(rotation + 245) * 55);

	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);

		// reset runs before any asset is loaded. It only builds geometry and does not touch
		// textures.
		reset();
		loadAssets();
	}

	/**
	 * Only queues the files. The loading itself is driven by updateAssets each frame, and
	 * loadingAssets holds update there until loading is done.
	 */
	private void loadAssets(){
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		//Music
		manager.load("music/music" + MUSIC + ".mp3", Music.class);

		//Graphics
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/terrainLeft.png", Texture.class);
		manager.load("arcade/" + folder + "/terrainRight.png", Texture.class);

		//Sounds
		manager.load("arcade/" + folder + "/crash.mp3", Sound.class);
	}

	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset has loaded, and only then can the
		// regions be fetched.
		if (manager.update()){

			//Music
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			//Graphics
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);

			Texture t = manager.get("arcade/" + folder + "/terrainLeft.png", Texture.class);
			terrainLeftR[0] = new TextureRegion(t, 0, 0, 70, 100);
			terrainLeftR[1] = new TextureRegion(t, 80, 0, 140, 100);
			terrainLeftR[2] = new TextureRegion(t, 230, 0, 180, 100);
			terrainLeftR[3] = new TextureRegion(t, 420, 0, 138, 200);
			terrainLeftR[4] = new TextureRegion(t, 570, 0, 178, 200);

			t = manager.get("arcade/" + folder + "/terrainRight.png", Texture.class);
			terrainRightR[0] = new TextureRegion(t, 0, 0, 70, 100);
			terrainRightR[1] = new TextureRegion(t, 80, 0, 140, 100);
			terrainRightR[2] = new TextureRegion(t, 230, 0, 180, 100);
			terrainRightR[3] = new TextureRegion(t, 420, 0, 138, 200);
			terrainRightR[4] = new TextureRegion(t, 570, 0, 178, 200);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			islandR = atlas.findRegion("island");
			balloonR = atlas.findRegion("balloon");

			//Sounds
			crashS = manager.get("arcade/" + folder + "/crash.mp3", Sound.class);

			loadingAssets = false;
			g.pet.setSize(0.23f);
		}
	}

	/**
	 * Many collision points can hit in the same frame. The guard makes sure the transition, shake
	 * and sound start only once.
	 */
	private void gameOver(){
		if (gameOver) return;
		gameOver = true;
		transition.start(0);
		shaker.shake(1f, 5f);
		g.playSound(crashS, 1);
	}

	@Override
	public void dispose() {
		// clear unloads every loaded asset before the manager itself is disposed.
		manager.clear();
		manager.dispose();
		debug.dispose();
	}

	@Override
	public void draw() {

		// While a shake is active, the camera is moved by the shaker offset from the screen
		// center.
		if (shaker.active){
			cam.position.set(shaker.x + WIDTH / 2, shaker.y + HEIGHT / 2, 0);
			cam.update();
		}
		b.setProjectionMatrix(cam.combined);

		b.begin();

		// The background is drawn with blending off, so it is drawn opaque over the whole frame.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Draw order sets layering. The background comes first, then the trail, coins, islands and
		// walls, then the pet, then the balloon over the pet, and the UI comes last.
		trail.draw(b);

		for (BalloonCoin c : coins)
			c.draw();

		for (Island i : islands)
			i.draw();

		for (Terrain t : terrain)
			t.draw();

		float x = posX + MathUtils.cosDeg(rotation - 90) * 24;
		float y = posY + 102.115f + MathUtils.sinDeg(rotation - 90) * 24;
		g.pet.moveEyesRandomly(delta);
		g.pet.setRotation(rotation);
		g.pet.draw(x, y, delta);

		// The balloon is drawn at half scale, with its origin 125 units up from the region's
		// bottom edge. It therefore rotates about (posX, posY + 125), the same pivot used by the
		// collision points.
		b.draw(balloonR, posX - a.w(balloonR) / 2, posY, a.w(balloonR) / 2, 125, a.w(balloonR), a.h(balloonR), 0.5f, 0.5f, rotation);

		g.renderFlyingCoins();

		drawDefaultUI();
		drawInstructions();

		// The batch is ended here because drawGameOver opens and closes it on its own.
		b.end();

		drawGameOver();

	}

	/**
	 * Tries to put an island between the newest piece and the opposite-side piece level with that
	 * piece's coin height. If no such piece is found, the candidate is dropped. If the gap is too
	 * narrow, the candidate is kept and retried each frame until the next piece replaces it.
	 */
	private void spawnIsland(){
		if (spawnIslandCD > 0) return;

		float y = terrainToSpawnIsland.posY + terrainToSpawnIsland.coinOffset.y;

		Terrain t = null;

		for (Terrain terrain : terrain)
			if (terrainToSpawnIsland != terrain && terrainToSpawnIsland.left != terrain.left)
				if (y > terrain.posY && y < terrain.posY + terrain.height) {
					t = terrain;
					break;
				}

		if (t == null) {
			terrainToSpawnIsland = null;
			return;
		}

		// Spawns only where both walls are low enough to leave room, meaning LOW against LOW or
		// MID, or MID against LOW.
		if ((terrainToSpawnIsland.type == LOW && (t.type == LOW || t.type == MID)) ||
		    (terrainToSpawnIsland.type == MID && t.type == LOW)) {

			// Puts the island halfway between the two middle points. With a left LOW piece at 100
			// and a right LOW piece at 380, it lands at 240, plus a jitter of up to 20.
			float xSpawn = t.middlePointX + (terrainToSpawnIsland.middlePointX - t.middlePointX) / 2;

			if (terrainToSpawnIsland.left) //which terrain the island should spawn
				xSpawn = terrainToSpawnIsland.middlePointX + (t.middlePointX - terrainToSpawnIsland.middlePointX) / 2;

			islands.add(new Island(xSpawn + MathUtils.random(-20f, 20f), y));

			spawnIslandCD = MathUtils.random(2.5f, 4.5f);
			terrainToSpawnIsland = null;
		}
	}

	private void drawGameOver(){
		transition.draw();
		if (gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			// Centers the text across the full 480 width with wrapping on, so the line break
			// splits it over two lines.
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
			b.end();
		}
	}

	@SuppressWarnings("unused")
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.begin(ShapeType.Filled);

		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.circle(balloonBounds.x, balloonBounds.y, balloonBounds.radius);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		for (BalloonCoin coin : coins)
			debug.circle(coin.bounds.x, coin.bounds.y, coin.bounds.radius);
		for (int i = 0; i < collisionPoint.length; i++)
			debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.set(ShapeType.Line);
		for (Terrain t : terrain){
			if (!flat(t.type))
				debug.polygon(t.polyBounds.getTransformedVertices());
			else
				debug.rect(t.rectBounds.x, t.rectBounds.y, t.rectBounds.width, t.rectBounds.height);
		}
		for (Island island : islands)
			debug.polygon(island.bounds.getTransformedVertices());

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void drawDefaultUI(){

		// The exit button fades out as the instructions fade in.
		b.setColor(1, 1, 1, 1 - instrAlpha);

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions(){
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The panel's scale equals its alpha, so it grows from its center as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	/**
	 * One wall piece in the left or right column. Flat shapes use rectBounds for collisions, and
	 * slope shapes use polyBounds.
	 */
	class Terrain {

		Polygon polyBounds = new Polygon();
		Rectangle rectBounds = new Rectangle();
		Vector2 coinOffset = new Vector2();

		float posX, posY, height, middlePointX;
		int type, level;
		boolean left;

		TextureRegion[] texture;

		Terrain(boolean left, boolean forceFlat){

			this.left = left;
			texture = left ? terrainLeftR : terrainRightR;

			changeType(forceFlat);
		}

		/**
		 * Picks the next shape for this side. The level field is a height level (0 low, 1
		 * mid, 2 high) copied from the last piece placed on the same side, so each new piece
		 * starts at the level where the one below it ended. LOW_MID raises 0 to 1, MID_HIGH raises
		 * 1 to 2, HIGH_MID lowers 2 to 1 and MID_LOW lowers 1 to 0. Each change has a 30% chance.
		 */
		void changeType(boolean forceFlat){
			Terrain lastChanged = left ? lastChangedLeft : lastChangedRight; 
			if (lastChanged != null)
				level = lastChanged.level;
			else
				level = 0;

			boolean roundedCorner = MathUtils.randomBoolean(0.3f);

			switch (level){
			case 0:
				if (roundedCorner){
					type = LOW_MID;
					level = 1;
				}
				else {
					type = LOW;
				}
				break;
			case 1:
				if (roundedCorner){
					boolean higheredCorner = MathUtils.randomBoolean();
					type = higheredCorner ? MID_HIGH : MID_LOW;
					level = higheredCorner ? 2 : 0;
				}
				else
					type = MID;
				break;
			case 2:
				if (roundedCorner){
					type = HIGH_MID;
					level = 1;
				}
				else type = HIGH;
				break;
			default:
				break;
			}

			// While instructions show, or when forced, pieces stay flat and low, so the opening
			// corridor is straight.
			if (instructions || forceFlat){
				type = LOW;
				level = 0;
			}

			float w = 0;

			switch (type){
			case LOW:
				rectBounds.set(0, 0, w = 70, 100);
				coinOffset.set(120, 50);
				break;
			case LOW_MID:
				if (left)
					polyBounds.setVertices(new float[]{0, 0, 70, 0, 140, 200, 0, 200});
				else 
					polyBounds.setVertices(new float[]{70, 0, 140, 0, 140, 200, 0, 200});

				coinOffset.set(155, 100);
				w = 69.1f * 2;
				break;
			case MID:
				rectBounds.set(0, 0, w = 140, 100);
				coinOffset.set(190, 50);
				break;
			case HIGH_MID:
				if (left)
					polyBounds.setVertices(new float[]{0, 0, 180, 0, 140, 200, 0, 200});
				else 
					polyBounds.setVertices(new float[]{0, 0, 180, 0, 180, 200, 40, 200});

				coinOffset.set(210, 100);
				w = 173.5f;
				break;
			case MID_LOW:
				if (left)
					polyBounds.setVertices(new float[]{0, 0, 140, 0, 70, 200, 0, 200});
				else 
					polyBounds.setVertices(new float[]{0, 0, 140, 0, 140, 200, 70, 200});

				coinOffset.set(155, 100);
				w = 69.1f * 2;
				break;
			case HIGH:
				rectBounds.set(0, 0, w = 180, 100);
				coinOffset.set(230, 50);
				w = 88.3f * 2;
				break;
			case MID_HIGH:
				if (left)
					polyBounds.setVertices(new float[]{0, 0, 140, 0, 180, 200, 0, 200});
				else 
					polyBounds.setVertices(new float[]{40, 0, 180, 0, 180, 200, 0, 200});

				coinOffset.set(210, 100);
				w = 173.5f;
				break;
			}

			height = flat(type) ? 100 : 200;

			// w is the drawn width. Right pieces are aligned to the right edge, so a right LOW
			// piece starts at 480 - 70 = 410.
			posX = left ? 0 : WIDTH - w;
			posY = 0;

			if (lastChanged != null)
				posY = lastChanged.posY + lastChanged.height;

			// The middle point is the inner side of the corridor next to this piece. For a left
			// LOW piece it is 0 + 120 - 20 = 100, and for a right LOW piece it is 410 - 120 + 70 +
			// 20 = 380.
			if (left)
				middlePointX = posX + coinOffset.x - 20;
			else
				middlePointX = posX - coinOffset.x + w + 20;

			// Each recycled piece uses up one queued coin, placed at its middle point and coin
			// height.
			if (coinsToCreate > 0){
				coins.add(new BalloonCoin(middlePointX, posY + coinOffset.y));
				coinsToCreate--;
			}

			terrainToSpawnIsland = this;

			if (left)
				lastChangedLeft = this;
			else
				lastChangedRight = this;
		}

		/**
		 * A piece is recycled to the top only after it is fully below the screen (posY <=
		 * -height). The new piece is stacked on the last one as it stands after this frame's
		 * scroll.
		 */
		void update(int terrainSpeed){
			// For example, a 100-tall LOW piece is recycled once posY reaches -100.
			if (posY <= -height) {
				Terrain previous = left ? lastChangedLeft : lastChangedRight;
				changeType(false);
				// A predecessor earlier in the list has already scrolled this frame.
				if (terrain.indexOf(previous, true) < terrain.indexOf(this, true)) posY += terrainSpeed;
			}

			posY -= terrainSpeed;

			rectBounds.x = posX;
			rectBounds.y = posY;
			polyBounds.setPosition(posX, posY);

			// Any of the seven points inside the bounds ends the game. gameOver ignores repeat
			// hits.
			for (int i = 0; i < collisionPoint.length; i++)
				if (flat(type)){
					if (rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) gameOver();
				}
				else {
					if (polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) gameOver();
				}
		}

		void draw(){
			switch (type){
			case LOW:
				b.draw(texture[0], posX, posY);
				break;
			case LOW_MID:
				b.draw(texture[3], posX, posY);
				break;
			case MID:
				b.draw(texture[1], posX, posY);
				break;
			case MID_LOW:
				// Downward slopes reuse the upward slope regions, flipped vertically about their
				// center.
				b.draw(texture[3], posX, posY, a.w(texture[3]) / 2, a.h(texture[3]) / 2, a.w(texture[3]), a.h(texture[3]), 1, -1, 0);
				break;
			case HIGH:
				b.draw(texture[2], posX, posY);
				break;
			case HIGH_MID:
				b.draw(texture[4], posX, posY, a.w(texture[4]) / 2, a.h(texture[4]) / 2, a.w(texture[4]), a.h(texture[4]), 1, -1, 0);
				break;
			case MID_HIGH:
				b.draw(texture[4], posX, posY);
				break;
			}
		}
	}

	/**
	 * Flat shapes are 100-tall rectangles, and all other shapes are 200-tall slopes.
	 */
	boolean flat(int type){
		return type == LOW || type == MID || type == HIGH;
	}

	class Island {

		Polygon bounds = new Polygon();
		float posX, posY;

		Island(float x, float y){
			posX = x;
			posY = y;

			// Outline in a local box 92 wide and 64 tall. update offsets it by half the region
			// size, so posX and posY act as the island's center.
			bounds.setVertices(new float[]{18, 13, 43, 1, 74, 9, 92, 41, 92, 64, 0, 64, 9, 31});
		}

		/**
		 * Removal happens in the caller once posY drops below -100.
		 */
		void update(float terrainSpeed){
			posY -= terrainSpeed;
			bounds.setPosition(posX - a.w(islandR) / 2, posY - a.h(islandR) / 2);

			for (int i = 0; i < collisionPoint.length; i++)
				if (bounds.contains(collisionPoint[i].x, collisionPoint[i].y)) gameOver();
		}

		void draw(){
			m.drawTexture(islandR, posX, posY, false, false, 1, 0);
		}
	}

	class BalloonCoin {

		Circle bounds = new Circle();
		int coinFrame;
		float coinTime;
		boolean collected;

		BalloonCoin(float x, float y){
			bounds.set(x, y, 20);
		}

		void update(float terrainSpeed){
			bounds.y -= terrainSpeed;

			// A collected coin is removed by the caller in the same loop pass, so it pays out only
			// once. It adds 3 coins and releases 5 flying coins from its spot.
			if (Intersector.overlaps(bounds, balloonBounds)){
				collected = true;
				g.addCoins(3);
				g.playSound(a.coinS);

				for (int i = 0; i < 5; i++)
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
			}

			coinTime += delta;

			// The animation advances one frame every 0.04 seconds through frames 0 to 19, so a
			// full cycle takes about 0.8 seconds. Any time left over when the timer resets is
			// dropped.
			if (coinTime >= 0.04f){
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19)
					coinFrame = 0;
			}
		}

		void draw(){
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 1f, 0f);
		}
	}
}
