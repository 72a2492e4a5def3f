/*
 * Runs a vertical jumping mini-game on a 480 by 800 view. After assets load and the instructions
 * close, a first tap launches the pet. updatePlay then applies gravity and touch steering, or pins
 * the pet to a ridden rocket, and scrolls the world whenever the pet rises above SCROLL_Y. Each
 * frame's scroll, vDelta, is taken off items, coins, the next spawn height and the background,
 * while spawnItems keeps the space above the screen filled. Touching an item calls its activate,
 * and falling off the bottom starts a game-over transition whose listener calls reset.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Pet;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Vertical jumper: the pet bounces up from item to item while the world scrolls down under it.
 * Touching steers it sideways; falling off the bottom ends the round.
 */
public class Jump extends AppHandler {

	final static String folder = "jump";

	final static int WIDTH = 480, HEIGHT = 800, SCROLL_Y = 450;
	/**
	 * Numbers of the music files that newSong cycles through.
	 */
	final static int[] SONGS = {2, 9, 26};
	/**
	 * A jump at 1500 against GRAVITY rises 1500 squared over 5000, which is 450 pixels.
	 * ROCKET_CHANCE is the share of spawned items that are rockets.
	 */
	final static float GRAVITY = -2500, SIDE_SPD = 0.8f, FG_SPD = 1.3f, BK_SPD = 0.25f, ROCKET_CHANCE = 0.04f;

	TextureRegion instructionsR, snowR, starR, springR, springTopR, rocketR, jukeboxR,
		bouncyR[] = new TextureRegion[3], sideItemR[] = new TextureRegion[4], bkItemR[] = new TextureRegion[2],
		backgroundR[] = new TextureRegion[4];
	Sound jelly_jumpS, spring_jumpS, rocketS, rocket_finishS;
	Music[] songs = new Music[SONGS.length];

	AssetManager manager = new AssetManager();
	Transition transition;
	Foreground foreground;
	Array<Item> items = new Array<Item>();
	Array<Circle> coins = new Array<Circle>();
	/**
	 * The item being ridden, or null while the pet moves by itself.
	 */
	Item rocket;
	/**
	 * A 36 by 16 strip at the pet's feet, used for item and coin contact.
	 */
	Rectangle petBounds = new Rectangle();

	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
		exitCirc = new Circle(443, 660, 34);

	int bkLow, bkHigh, song, coinF;
	/**
	 * vDelta is this frame's scroll, height is the total climbed, and nextItemY is the screen y of
	 * the next item to spawn.
	 */
	float delta, x, y, instrAlpha, vDelta, vSpeed, petX, petY, backgroundY, jukeboxCD, nextItemY, height, coinT;
	/**
	 * True while the pet waits at the start for its first tap.
	 */
	boolean isTouched, justTouched, gameOver, instructions, moyIdle;

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int transitionId) {
			reset();
		}
	};

	public Jump(Game game) {
		super(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		// reset calls foreground.reset, so the foreground must exist before load runs.
		foreground = new Foreground(this);
	}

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

		transition.update(delta);
		// Zeroed every frame, so nothing scrolls while play is idle, paused or over.
		vDelta = 0;

		if (!instructions && !gameOver) {
			if (moyIdle) {
				if (justTouched && !exitCirc.contains(x, y)) {
					moyIdle = false;
					jump(1500);
				}
			} else
				updatePlay();
		}

		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();

		updateInstructions();
	}

	private void updatePlay() {
		jukeboxCD -= delta;
		for (Item i : items) i.update(delta);

		if (rocket != null) {
			// Riding: the pet sits on the rocket, which climbs by itself.
			petX = rocket.bounds.x + 20;
			petY = rocket.bounds.y + 70;
		} else {
			vSpeed += GRAVITY * delta;
			petY += vSpeed * delta;
			// The pet steers toward the touch at up to 700 pixels per second and is kept 25 pixels
			// inside each side.
			if (isTouched && !exitCirc.contains(x, y))
				petX += MathUtils.clamp(x - petX, -700 * delta, 700 * delta);
			petX = MathUtils.clamp(petX, 25, WIDTH - 25);
		}

		// Above SCROLL_Y the world moves down instead of the pet moving up.
		if (petY > SCROLL_Y) {
			// For example, petY 470 gives a vDelta of 20, holds the pet at 450 and adds 20 to
			// height.
			vDelta = petY - SCROLL_Y;
			petY = SCROLL_Y;
			height += vDelta;
		}
		foreground.update(delta);
		scrollBackground();

		petBounds.set(petX - 18, petY, 36, 16);
		// The loop runs backwards so removeIndex skips nothing. The ridden rocket is kept even
		// after it drops below -200.
		for (int i = items.size - 1; i >= 0; i--) {
			Item it = items.get(i);
			it.bounds.y -= vDelta;
			if (rocket == null && it.active && it.bounds.overlaps(petBounds)) it.activate();
			if (it.bounds.y < -200 && it != rocket) items.removeIndex(i);
		}
		updateCoins();
		nextItemY -= vDelta;
		spawnItems();

		// The round ends once the pet is 60 pixels below the screen.
		if (petY < -60) gameOver();
	}

	private void updateCoins() {
		// Steps the coin frame through 20 frames, 25 times a second.
		if ((coinT += delta) >= 0.04f) {
			coinT = 0;
			if (++coinF > 19) coinF = 0;
		}
		for (int i = coins.size - 1; i >= 0; i--) {
			Circle c = coins.get(i);
			c.y -= vDelta;
			// A picked coin pays 2 and throws three flying coins from where it was.
			if (Intersector.overlaps(c, petBounds)) {
				g.addCoins(2);
				g.playSound(a.coinS);
				for (int j = 0; j < 3; j++) g.coinArray.add(new Coin(g, c.x, c.y, 0.8f, true));
				coins.removeIndex(i);
			} else if (c.y < -50) coins.removeIndex(i);
		}
	}

	private void spawnItems() {
		// Items are added until the next slot reaches 1000, 200 above the top, so they exist
		// before scrolling into view. The extra gap is height over 200: height 20000 gives gaps of
		// 240 to 300, and the extra stops growing at 200 from height 40000.
		while (nextItemY < HEIGHT + 200) {
			float ix = MathUtils.random(10, WIDTH - 90);
			items.add(new Item(this, ix, nextItemY, MathUtils.random() < ROCKET_CHANCE ? Item.ROCKET : Item.NORMAL));
			// 35 percent of items get a coin 40 right of and 130 above their corner.
			if (MathUtils.randomBoolean(0.35f)) coins.add(new Circle(ix + 40, nextItemY + 130, 20));
			// Gaps widen with height, up to just under the 450 a bounce reaches.
			nextItemY += MathUtils.random(140, 200) + Math.min(height / 200, 200);
		}
	}

	/**
	 * The background is a stack of 1024-high pictures; bkLow is drawn at backgroundY and bkHigh
	 * above it. The last one repeats.
	 */
	private void scrollBackground() {
		// The background moves at a quarter of the world's scroll.
		backgroundY -= BK_SPD * vDelta;
		// With four pictures, the drawn pairs go 0/1, 1/2, 2/3 and then 3/3. The 1024 shift keeps
		// backgroundY within one picture.
		if (backgroundY < -1024) {
			backgroundY += 1024;
			bkLow = bkHigh;
			bkHigh = Math.min(bkHigh + 1, backgroundR.length - 1);
		}
	}

	void jump(float speed) {
		// The jump animation plays once, and idle is queued after it.
		vSpeed = speed;
		g.pet.setAnimation("jump", Pet.ANIMS_JUMP, false);
		g.pet.queueIdle();
	}

	void activateRocket(Item item) {
		rocket = item;
		vSpeed = 0;
	}

	void deactivateRocket() {
		rocket = null;
		// Leaving a rocket gives an upward kick of 800, a rise of 128 pixels.
		vSpeed = 800;
	}

	void newSong() {
		song = (song + 1) % songs.length;
		a.setMusic(songs[song], false);
	}

	void reset() {
		gameOver = false;
		// Each round starts with the pet idle at 240, 100, height zero and the first two
		// backgrounds.
		moyIdle = true;
		rocket = null;
		items.clear();
		coins.clear();
		petX = WIDTH / 2f;
		petY = 100;
		vSpeed = vDelta = height = backgroundY = 0;
		bkLow = 0;
		bkHigh = 1;
		jukeboxCD = 10;
		nextItemY = 250;
		foreground.reset();
		// Starting from 250, this fills the screen with items before the first jump.
		spawnItems();
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void draw() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR[bkLow], 0, backgroundY);
		b.draw(backgroundR[bkHigh], 0, backgroundY + 1024);
		b.enableBlending();
		foreground.drawStars();
		foreground.drawSideItem();
		// Drawn bottom to top: items, coins, pet, foreground, then snow, so the foreground passes
		// in front of the pet.
		for (Item i : items) i.draw();
		for (Circle c : coins) m.drawTexture(a.coinR[coinF], c.x, c.y, 0.7f);
		g.pet.setSize(0.3f);
		g.pet.draw(petX, petY, delta);
		foreground.draw();
		foreground.drawSnow();
		g.renderFlyingCoins();

		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.5f);
		// The score is height divided by 10 and cut to an integer, so height 1234 shows 123.
		a.font.draw(b, Integer.toString((int) (height / 10)), 0, 780, WIDTH, Align.center, false);
		drawDefaultUI();
		drawInstructions();
		b.end();

		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		// Every song in SONGS is queued up front, so newSong switches tracks without loading.
		for (int i : SONGS) manager.load("music/music" + i + ".mp3", Music.class);
		String source = "arcade/" + folder + "/";
		manager.load(source + "items.atlas", TextureAtlas.class);
		manager.load(source + "jelly_jump.mp3", Sound.class);
		manager.load(source + "spring_jump.mp3", Sound.class);
		manager.load(source + "rocket.mp3", Sound.class);
		manager.load(source + "rocket_finish.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			String source = "arcade/" + folder + "/";
			for (int i = 0; i < SONGS.length; i++) songs[i] = manager.get("music/music" + SONGS[i] + ".mp3", Music.class);
			song = 0;
			a.setMusic(songs[0]);

			TextureAtlas atlas = manager.get(source + "items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			snowR = atlas.findRegion("snow");
			starR = atlas.findRegion("star");
			springR = atlas.findRegion("spring");
			springTopR = atlas.findRegion("springTop");
			rocketR = atlas.findRegion("rocket");
			jukeboxR = atlas.findRegion("jukebox");
			Tools.loadArray(atlas, bouncyR, "bouncy");
			Tools.loadArray(atlas, sideItemR, "sideItem");
			Tools.loadArray(atlas, bkItemR, "bkItem");
			Tools.loadArray(atlas, backgroundR, "background");

			jelly_jumpS = manager.get(source + "jelly_jump.mp3", Sound.class);
			spring_jumpS = manager.get(source + "spring_jump.mp3", Sound.class);
			rocketS = manager.get(source + "rocket.mp3", Sound.class);
			rocket_finishS = manager.get(source + "rocket_finish.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	void updateInstructions() {
		// Alpha changes by 2 per second, so a full fade takes half a second.
		if (instructions) if (instrAlpha < 1) if ((instrAlpha += delta * 2) > 1) instrAlpha = 1;
		if (!instructions) if (instrAlpha > 0) if ((instrAlpha -= delta * 2) < 0) instrAlpha = 0;

		// The buttons only respond at nearly full alpha, so taps during a fade are ignored.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

	void drawDefaultUI() {
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by its alpha about its own centre, so the picture shrinks while fading out.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, HEIGHT / 4f, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
			a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
		// Unloads every asset, then releases the manager.
		manager.clear();
		manager.dispose();
	}
}
