/*
 * A room screen that loads its texture atlas in the background, then shows a background and an
 * exit button, and returns to the main screen on the back key or a tap on the exit circle. load()
 * sets the orientation, registers the room as g.app and queues the atlas. Each update first copies
 * the touch state from m. While loadingAssets is set, update only advances the AssetManager. draw
 * uses the background region that is looked up once loading has finished.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Tools;

public class TEMPLATE extends AppHandler {

	static final boolean PORTRAIT = true;
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	protected static final String folder = "replace";
	float x, y, delta;
	boolean isTouched, justTouched;

	AssetManager manager;
	TextureAtlas atlas;
	TextureRegion backgroundR;

	Circle exitCirc;
	ShapeRenderer debug;

	public TEMPLATE(Game game) {
		super(game);

		// Exit button centre (432, 660) with radius 40, in the 480x800 portrait layout; draw
		// centres the exit texture on this point.
		exitCirc = new Circle(432, 660, 40);

		manager = new AssetManager();
		debug = new ShapeRenderer();
		// Inverse of PORTRAIT, so landscape is true only when PORTRAIT is false.
		landscape = !PORTRAIT;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;

		// Returning here means the back key and exit taps are ignored until the atlas is ready.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		// The back key acts only while backInputT is below zero; setting it to .5 stops a held key
		// from calling leave again until the timer drops below zero again.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = .5f;
			leave();
		}

		if (justTouched)
			if (exitCirc.contains(x, y)) {
				leave();
			}
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		// Progress is read before update(), so it shows the state from the previous step.
		loadingProgress = manager.getProgress();
		// update() returns true only once every queued asset has loaded, and get would fail before
		// that, so the region lookup waits for it.
		if (manager.update()) {
			// Done loading
			backgroundR = manager.get(folder + "/items.atlas", TextureAtlas.class)
					.findRegion("background");
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		// clear() unloads every asset this manager holds, the atlas included.
		manager.clear();
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void draw() {
		b.begin();
		// The background is drawn as opaque; blending is turned back on for the exit button.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y
				- a.h(a.button_exitR) / 2);

		b.end();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeType.Filled);
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

}
