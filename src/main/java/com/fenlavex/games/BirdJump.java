/*
 * Runs a vertical jumping minigame in which a bird bounces between two tree walls and each tap
 * flaps it upward past branches and coins, leaving a star trail behind it. update copies touch
 * input from g.m and, once the AssetManager has finished loading, advances physics, branch and
 * coin recycling, the camera follow and collisions. draw renders a fixed background, a
 * camera-space world layer and a fixed UI layer. Branch construction shares the
 * nextBranchLeft/nextBranchRight cursors and the static branchesCreated counter with
 * increaseBranchGap, which also spawns the coins. A crash or fall starts a Transition whose
 * listener calls reset to rebuild the level.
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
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

public class BirdJump extends AppHandler {

	/**
	 * Passed to g.m.setOrientation in load.
	 */
	static final boolean PORTRAIT = true;

	/**
	 * WIDTH and HEIGHT are the virtual view size used by the camera and the screen-space
	 * projections; MUSIC is concatenated into the music file path.
	 */
	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 2;

	TextureRegion backgroundR, starR, instructionsR, treeRightR,
			treeLeftR, bushesR;
	TextureRegion[] birdR = new TextureRegion[4];
	TextureRegion[] branchLeftR = new TextureRegion[2],
			branchRightR = new TextureRegion[2];

	/**
	 * velY is the bird's upward speed in px/s; x and y hold this frame's touch position; the
	 * nextBranch values are the y where the next branch on each side goes; gameOverCamX/Y keep the
	 * camera position at a crash for shaking.
	 */
	float delta, velY, y, x, nextBranchLeft, nextBranchRight, gameOverCamX,
			gameOverCamY;
	/**
	 * birdF is the wing frame index 0 to 3; wingFlaps counts queued wing animations, capped at 2
	 * by flap.
	 */
	int tree1Y, tree0Y, birdF, wingFlaps;
	boolean goingRight, isTouched, justTouched, waitingToStart,
			gameOver;
	float birdT, trailCD, instrAlpha;
	boolean instructions;
	/**
	 * Camera target height, ratcheted upward only, so the view never scrolls back down.
	 */
	float maxY;
	/**
	 * The button circles are in 480x800 screen coordinates, while the bird's circle is in world
	 * coordinates.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168,
			245, 60), exitCirc = new Circle(443, 632, 34), bird = new Circle(0,
			0, 28);
	/**
	 * Scratch vector reused every frame for the camera lerp target.
	 */
	Vector3 lerp = new Vector3();

	OrthographicCamera cam;
	ShapeRenderer debug;
	ObjectShaker shaker;
	Transition transition;

	Random gen = new Random();
	Array<Branch> branches = new Array<Branch>();
	Array<BirdCoin> coins = new Array<BirdCoin>();
	Array<Trail> trail = new Array<Trail>();

	Sound bird_jumpS, crashS;

	TransitionListener listener = new TransitionListener(){

		@Override
		public void transitionDone(int i) {
			// Rebuilds the level when the game-over transition reports it is done.
			reset();			
		}
		
	};

	AssetManager manager = new AssetManager();

	public BirdJump(Game g) {
		super(g);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = new ShapeRenderer();

		shaker = new ObjectShaker();
		
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);		
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1f) {
			// Fades at 2 per second, so a full fade takes about 0.5 s.
			instrAlpha += delta * 2;
			if (instrAlpha > 1f) {
				instrAlpha = 1f;
			}
		}
		if (!instructions && instrAlpha > 0f) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0f) {
				instrAlpha = 0f;
			}
		}

		// Buttons respond only when the panel is nearly opaque, so taps during a fade are ignored.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Called after loading and after every game-over transition; camera y 400 puts the view's
	 * bottom at world y 0.
	 */
	void reset() {		
		trail.clear();
		gameOver = false;
		goingRight = true;
		coins.clear();
		waitingToStart = true;
		bird.x = 100;
		bird.y = 180;
		trailCD = 0f;
		tree0Y = 0;
		velY = 0;
		wingFlaps = 0;
		tree1Y = 800;
		// The counter and both cursors must be reset before createBranches, because each Branch
		// constructor reads and advances them.
		branchesCreated = 0;
		nextBranchLeft = MathUtils.random(300f, 500f);
		nextBranchRight = MathUtils.random(50f, 200f);
		cam.position.y = 400;
		cam.update();
		maxY = 400;
		branches.clear();
		createBranches(30);
	}

	void createBranches(int n) {
		for (int i = 0; i < n; i++) {

			branches.add(new Branch());
		}
	}

	@Override
	public void update(float delta) {
		// Input is copied once so every check in this frame sees the same touch state.
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// Nothing else runs until all assets are loaded.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		shaker.update(delta);
		transition.update(delta);
		// While shaking after a crash, the camera is pinned to the saved position plus the shake
		// offset.
		if (gameOver && shaker.active) {
			cam.position.set(gameOverCamX + shaker.x, gameOverCamY
					+ shaker.y, 0);			
		}

		if (!instructions && !gameOver) {
			if (waitingToStart) {
				// Excluding the exit circle keeps a tap on exit from starting a run.
				if (justTouched && !exitCirc.contains(x, y)) {
					waitingToStart = false;
					flap();
				}
			} else {
				// Gravity of 780 px/s²; a flap's 450 px/s rise is used up after about 0.58 s.
				velY -= 60 * delta * 13;
				bird.y += velY * delta;

				trailCD -= delta;
				if (trailCD < 0) {
					// A star is spawned every 0.2 s.
					trailCD = 0.2f;
					trail.add(new Trail());
				}

				// branches that scroll below the screen are replaced by new ones above
				for (int i = branches.size - 1; i >= 0; i--) {
					Branch b = branches.get(i);
					b.update();
					// Branches are dropped 80 px below the view's bottom; iterating backwards
					// keeps removeIndex from skipping entries, and the appended replacement is not
					// visited this pass.
					if (b.bounds.y < cam.position.y - 400 - 80) {
						branches.removeIndex(i);
						branches.add(new Branch());
					}
				}

				// x stays at 240 and y moves 8% of the way toward maxY each frame, rounded to
				// whole pixels.
				lerp.set(240, maxY, 0);
				cam.position.lerp(lerp, 0.08f);
				cam.position.y = MathUtils.round(cam.position.y);

				bird.x += delta * 220 * (goingRight ? 1 : -1);
				// Keeps the camera target 150 px above the bird's highest point.
				if (bird.y + 150 > maxY) {
					maxY = bird.y + 150;
				}

				// The two 800-high tree strips leapfrog. When a strip's top reaches the bottom of
				// the view, it moves 1600 up, above the other strip. For example, with tree0Y = 0
				// and the camera at 1200, the view's bottom is 1200 - 400 = 800, the top of tree0
				// (0 + 800), so tree0Y becomes 1600.
				if (tree0Y <= cam.position.y - 400 - 800) {
					tree0Y += 1600;
				}
				if (tree1Y <= cam.position.y - 400 - 800) {
					tree1Y += 1600;
				}
				// Wall limits: the bird is clamped there and reverses direction.
				if (bird.x > 397.5f) {
					bird.x = 397.5f;
					goingRight = false;
				} else if (bird.x < 82.5f) {
					bird.x = 82.5f;
					goingRight = true;
				}

				for (int i = trail.size - 1; i >= 0; i--) {
					Trail t = trail.get(i);
					t.update();
					// Alpha runs out first (2 / 1.9 ≈ 1.05 s, against 0.8 / 0.7 ≈ 1.14 s for
					// scale).
					if (t.scale <= 0 || t.alpha <= 0) {
						trail.removeIndex(i);
					}
				}
				

				for (int i = coins.size - 1; i >= 0; i--) {
					BirdCoin c = coins.get(i);
					c.update();
					if (c.collected || c.bounds.y < cam.position.y - 400 -50) {
						coins.removeIndex(i);
					}
				}				
				
				// Falling 38 px below the view's bottom ends the run.
				if(bird.y < cam.position.y - 400 - 38){
					gameOver();
				}

				flapWings();

				if (justTouched && !exitCirc.contains(x, y)) {
					flap();
				}
			}
		}
		// Exit works whenever the instructions are hidden, including while waiting or after a game
		// over.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}

		updateInstructions();
	}

	private void flapWings() {
		// While flaps are queued, the frame advances every 0.05 s; one flap runs four ticks
		// (frames 1, 2, 3, then back to 0), about 0.2 s.
		birdT -= delta;
		if (birdT < 0 && wingFlaps > 0) {
			birdT = 0.05f;
			birdF++;
			if (birdF == 3 && waitingToStart) {
				velY = 100;
			}
			if (birdF > 3) {
				birdF = 0;
				wingFlaps--;
			}
		}
	}

	private void flap() {
		g.playSound(bird_jumpS, 1f);
		// The upward speed is set, not added, so a flap works the same whatever the current fall
		// speed.
		velY = 450;
		wingFlaps++;
		if (wingFlaps > 2) {
			wingFlaps = 2;
		}
	}

	@Override
	public void load(){
		// Registers this as the active app and shows the instructions fully opaque before loading
		// starts.
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}
	
	private void loadAssets() {
		// This flag routes update to updateAssets until loading completes.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("arcade/birdJump/items.atlas", TextureAtlas.class);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("arcade/birdJump/bird_jump.mp3", Sound.class);
		manager.load("arcade/birdJump/crash.mp3", Sound.class);		
		manager.load("arcade/birdJump/trees.png", Texture.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is loaded; then regions are
		// extracted and the level is built.
		if (manager.update()) {
			TextureAtlas atlas = manager.get("arcade/birdJump/items.atlas",
					TextureAtlas.class);
			
			backgroundR = atlas.findRegion("background");			
			instructionsR = atlas.findRegion("instructions");
			
			Texture treesT = manager.get("arcade/birdJump/trees.png",
					Texture.class);
			treesT.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			// Both tree strips are cut as 56x800 regions from one texture.
			treeLeftR = new TextureRegion(treesT, 0, 0, 56, 800);
			treeRightR = new TextureRegion(treesT, 66, 0, 56, 800);

			starR = atlas.findRegion("star");
			bushesR = atlas.findRegion("bushes");			

			Tools.loadArray(atlas, birdR, "bird");
			Tools.loadArray(atlas, branchLeftR, "branchLeft");
			Tools.loadArray(atlas, branchRightR, "branchRight");

			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));	
			
			crashS = manager.get("arcade/birdJump/crash.mp3", Sound.class);
			bird_jumpS = manager.get("arcade/birdJump/bird_jump.mp3", Sound.class);
			loadingAssets = false;
			reset();
		}
	}
	
	private void gameOver(){
		gameOver = true;
		// Reached from a branch hit or a fall; once the transition finishes, the listener resets
		// the level.
		transition.start(0);
	}
	
	@Override
	public void dispose(){
		manager.clear();
		manager.dispose();
		debug.dispose();
	}

	/**
	 * Static, so the count is shared by every instance; it drives the gap ranges and coin counts.
	 */
	static int branchesCreated;

	// the gap between branches shrinks as more branches are created
	private void increaseBranchGap(boolean right) {
		// Gap ranges tighten with the count; for example, at 45 branches the gap is drawn from 240
		// to 380. A coin sits halfway into the gap, plus a second one 40 px inward and 20 px lower
		// after 50 branches.
		float min = 0, max = 0;
		if (branchesCreated > 70) {
			min = 175;
			max = 220;
		} else if (branchesCreated > 60) {
			min = 180;
			max = 250;
		} else if (branchesCreated > 50) {
			min = 210;
			max = 320;
		} else if (branchesCreated > 40) {
			min = 240;
			max = 380;
		} else {
			min = 260;
			max = 450;			
		}
		float size = MathUtils.random(min, max);
		if (right) {
			if (branchesCreated > 50) {
				coins.add(new BirdCoin(WIDTH - 80, nextBranchRight + size / 2));
				coins.add(new BirdCoin(WIDTH - 120, nextBranchRight + size / 2
						- 20));
			}

			else {
				coins.add(new BirdCoin(WIDTH - 80, nextBranchRight + size / 2));
			}
			nextBranchRight += size;
		} else {
			if (branchesCreated > 50) {
				coins
						.add(new BirdCoin(80, nextBranchLeft + size / 2));
				coins.add(new BirdCoin(120, nextBranchLeft + size / 2
						- 20));
			}

			else {
				coins
						.add(new BirdCoin(80, nextBranchLeft + size / 2));
			}
			nextBranchLeft += size;
		}
	}

	private int getBranchesOnRight() {
		// A linear scan, run once per Branch construction.
		int n = 0;
		for (Branch b : branches) {
			if (b.rightSide) {
				n++;
			}
		}
		return n;
	}

	private void drawGameOver() {
		// The transition is drawn every frame; the text uses its own batch begin/end after the
		// main layers.
		transition.draw();
		
		if (gameOver) {
			b.begin();
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	@Override
	public void draw() {

		// The background is drawn in screen coordinates with the shake offset, with blending off
		// only for this draw.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0 + shaker.x, 0 + shaker.y);
		b.enableBlending();
		b.end();

		cam.update();

		// The world layer follows the camera.
		b.setProjectionMatrix(cam.combined);
		b.begin();

		for (Branch br : branches) {
			br.draw();
		}

		for (Trail trail2 : trail) {
			trail2.draw();
		}
		

		for (BirdCoin c : coins) {
			c.draw();
		}

		// Each tree strip is drawn at both leapfrog heights; the right one overhangs the right
		// edge by 10 px.
		b.draw(treeLeftR, -10, tree0Y);
		b.draw(treeRightR, WIDTH + 10 - a.w(treeRightR), tree0Y);
		b.draw(treeLeftR, -10, tree1Y);
		b.draw(treeRightR, WIDTH + 10 - a.w(treeRightR), tree1Y);

		// Drawn 8 px behind the bird's direction of travel and mirrored when going left; the tilt
		// is velY/20 + 30 degrees, mirrored too, so velY 450 gives 52.5 and velY -600 gives 0.
		m.drawTexture(birdR[birdF], bird.x + (goingRight ? -8 : 8),
				bird.y + 3, !goingRight, false, 1f, (((velY / 20f) + 30))
						* (goingRight ? 1 : -1));

		g.renderFlyingCoins();

		b.end();

		// Back to screen coordinates for the bushes and UI.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

		b.begin();
		b.draw(bushesR, 0 + shaker.x, 0 + shaker.y);
		drawDefaultUI();
		drawInstructions();
		b.end();

		drawGameOver();
	}

	private void drawDebug() {
		// Draws the bird and branch hit circles in translucent red in world coordinates.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(bird.x, bird.y, bird.radius);
		for (Branch b : branches) {
			debug.circle(b.bounds.x, b.bounds.y, b.bounds.radius);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void drawDefaultUI() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2f, 165f);
	}

	void drawInstructions() {
		if (instrAlpha == 0f) {
			return;
		}
		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha around its centre, so the panel shrinks as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a
				.w(instructionsR) / 2, a.h(instructionsR) / 2, a
				.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha,
				0);

		b.setColor(1, 1, 1, 1);
	}

	/**
	 * Star particle left at the bird's position when it is spawned.
	 */
	class Trail {
		float alpha, posX, posY, scale, rotation;

		Trail() {
			posX = bird.x;
			posY = bird.y;
			// Alpha starts at 2 and is clamped to 1 when drawn, so the star stays fully opaque for
			// about the first 0.5 s.
			alpha = 2f;
			scale = 0.8f;
		}

		void update() {
			alpha -= 1.9f * delta;
			scale -= 0.7f * delta;
			rotation += 200 * delta;
		}

		void draw() {
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(starR, posX, posY, false, false, scale, rotation);
			b.setColor(Color.WHITE);
		}
	}

	class BirdCoin {
		Circle bounds;
		float coinTime;
		int coinFrame;
		boolean collected;

		BirdCoin(float x, float y) {
			bounds = new Circle();
			bounds.set(x, y, 30);
		}

		void update() {
			// Each collection adds 3 coins and spawns 5 flying coin effects.
			if (Intersector.overlaps(bounds, bird)) {
				collected = true;
				g.addCoins(3);
				g.playSound(a.coinS);
				for (int i = 0; i < 5; i++) {
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}
			}
			coinTime += delta;
			// 20 frames at 0.04 s each give a 0.8 s animation loop.
			if (coinTime >= 0.04f) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19) {
					coinFrame = 0;
				}
			}
		}

		void draw() {
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false,
					1f, 0);
		}
	}

	class Branch {
		Circle bounds;
		boolean rightSide;
		TextureRegion t;

		Branch() {
			bounds = new Circle();
			// Counted before the side is chosen, so the gap tier in increaseBranchGap includes
			// this branch.
			branchesCreated++;
			// keep between 10 and 20 branches on the right side
			int rightCount = getBranchesOnRight();
			if (rightCount >= 20) {
				rightSide = false;
			} else if (rightCount <= 10) {
				rightSide = true;
			} else {
				rightSide = MathUtils.randomBoolean();
			}
			t = rightSide ? branchRightR[0] : branchLeftR[0];
			// This position and radius are replaced by update's collision values on the first
			// update.
			bounds.x = rightSide ? WIDTH - 38 - a.w(t) : 38;
			bounds.y = rightSide ? nextBranchRight
					: nextBranchLeft;
			bounds.radius = 22;

			// Advances the chosen side's cursor after this branch has taken its y.
			increaseBranchGap(rightSide);
		}

		void update() {
			// The hit circle shrinks to radius 18 at x 397 or 83, next to the bird's wall limits,
			// so a hit happens when the bird reaches that wall at the branch's height.
			bounds.radius = 18f;
			bounds.x = rightSide ? 397 : 83;
			if (Intersector.overlaps(bird, bounds)) {
				g.playSound(crashS, 1f);
				shaker.shake(1, 10);		
				gameOverCamX = cam.position.x;
				gameOverCamY = cam.position.y;
				gameOver();
			}
		}

		void draw() {

			if (!rightSide) {
				// Drawn at 80% size, 24 px below the hit circle's y.
				b.draw(t, 32, bounds.y - 24, a.w(t) * 0.8f, a.h(t) * 0.8f);
			} else {
				b.draw(t, WIDTH - 106, bounds.y - 24, a.w(t) * 0.8f, a.h(t) * 0.8f);
			}
		}
	}

}
