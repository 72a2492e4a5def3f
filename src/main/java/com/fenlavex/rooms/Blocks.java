/*
 * Shows one background from the atlas under folder and leaves through the exit button or BACK.
 * Subclasses pass their own folder to the protected constructor. landscape, set by AppHandler or a
 * subclass, picks the input coordinates, the orientation and the background's drawn size.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Tools;

/**
 * Blocks room: its background, the exit button and BACK. Garage, Toys and Platformer are the same
 * plain room with their own folder.
 */
public class Blocks extends AppHandler {

	/**
	 * Names the asset folder; the atlas is read from folder/items.atlas.
	 */
	final String folder;

	AssetManager manager = new AssetManager();
	TextureRegion backgroundR;
	protected Circle exitCirc = new Circle(432, 660, 40);

	public Blocks(Game game) {
		this(game, "blocks");
	}

	protected Blocks(Game game, String folder) {
		super(game);
		this.folder = folder;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		// Landscape rooms take m's xLand and yLand instead of x and y.
		x = landscape ? m.xLand : m.x;
		y = landscape ? m.yLand : m.y;

		// Until the atlas is in, backgroundR is unset, so input waits.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		// The 0.5 s timer stops a held BACK key from leaving again.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = .5f;
			leave();
		}
		if (justTouched && exitCirc.contains(x, y))
			leave();
	}

	@Override
	public void load() {
		// setOrientation(true) is portrait, as Aquarium passes PORTRAIT to it.
		g.m.setOrientation(!landscape);
		g.app = this;
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			backgroundR = manager.get(folder + "/items.atlas", TextureAtlas.class).findRegion("background");
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		// Unloads the atlas; the next load queues it again.
		manager.clear();
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		// The background is stretched to 800x480 or 480x800, depending on orientation.
		b.draw(backgroundR, 0, 0, landscape ? 800 : 480, landscape ? 480 : 800);
		b.enableBlending();
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.end();
	}
}
