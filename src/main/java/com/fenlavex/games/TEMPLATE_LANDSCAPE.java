/*
 * A landscape game screen at 800x480 that shows an instructions card first and then a background
 * with an exit button. load() makes this screen the active app, shows the instructions at full
 * opacity and queues music and a texture atlas. update() copies touch input from g.m into fields
 * and polls loading until it is done. After loading it advances the transition and handles the
 * exit, play and close buttons. draw() renders one batch and then the transition layer, and the
 * transition's listener clears game-over when it finishes.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TEMPLATE_LANDSCAPE extends AppHandler {

	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;

	static final int MUSIC = 6;
	float delta;
	boolean isTouched, justTouched;
	float x, y;

	/**
	 * The atlas is loaded from "arcade/" + folder + "/items.atlas", so this value picks the asset
	 * directory.
	 */
	static final String folder = "replace";

	// graphics
	TextureRegion backgroundR, instructionsR;

	// sounds
	Sound sound;

	// variables
	boolean gameOver;

	// UI elements
	Circle playCirc = new Circle(478, 65, 60);
	/**
	 * Centre and radius are in camera units, and y grows upward because setToOrtho uses false.
	 */
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 370, 34);
	Transition transition;
	boolean instructions;
	/**
	 * Moves toward 1 while instructions is true and toward 0 otherwise, at 2 per second, so a full
	 * fade takes half a second.
	 */
	float instrAlpha;

	public TEMPLATE_LANDSCAPE(Game g) {
		super(g);

		// initialize variables
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;

		// initialize other classes
		transition = new Transition(g);

		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		// Field initializers run before the constructor body, so listener is already set here.
		transition.setListener(listener);
	}

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int state) {
			reset();
		}
	};

	void reset() {
		gameOver = false;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		// Input is copied once per frame so every check in this update sees the same touch.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		if (loadingAssets) {
			updateAssets();
			// Returning early keeps the transition and buttons idle until the atlas regions exist.
			return;
		}

		transition.update(delta);

		// leave when the exit button is touched
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();

		updateInstructions();
	}

	@Override
	public void draw() {

		// draw background
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn opaque with blending off and is then turned back on for the UI.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		drawDefaultUI();
		drawInstructions();

		b.end();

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

	void updateInstructions() {
		if (instructions)
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}

		if (!instructions)
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}

		// The card's buttons react only at 0.95 opacity or more. After play is pressed, alpha
		// drops below that within about 0.025 s, so later taps miss them.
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

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);

		// Starting at 1 shows the card at once, with no fade-in.
		instrAlpha = 1;
		instructions = true;

		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		// load music
		manager.load("music/music" + MUSIC + ".mp3", Music.class);

		// load graphics
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// update() returns true only after every queued asset has loaded, so the regions are read
		// once.
		if (manager.update()) {

			// assign music
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));

			// get texture references
			TextureAtlas ta = manager.get("arcade/" + folder + "/items.atlas",
					TextureAtlas.class);
			backgroundR = ta.findRegion("background");
			instructionsR = ta.findRegion("instructions");

			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;

		// When the transition completes, the listener calls reset() and clears gameOver again. The
		// state argument is ignored.
		transition.start(0);
	}

	@Override
	public void dispose() {
		// Unloads every asset this manager loaded and releases the manager and debug renderer.
		manager.dispose();
		debug.dispose();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}

	private void drawDefaultUI() {
		// The exit button fades in as the instructions fade out. At instrAlpha 1 it is invisible.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1,
				0);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, -124);
	}

	private void drawInstructions() {
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);

		// Centred on x 405, and scaled by instrAlpha about its centre, so the card shrinks as it
		// fades.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25,
				a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha,
				0);

		b.setColor(1, 1, 1, 1);
	}

}
