package com.fenlavex.handlers;

import com.fenlavex.cat.Game;
import com.fenlavex.utils.BaseClass;

/**
 * Every mini-game and room. Main reads loadingAssets, loadingProgress and landscape to draw the
 * loading screen while an app loads its assets.
 */
public abstract class AppHandler extends BaseClass {

	public boolean loadingAssets, landscape;
	public float loadingProgress;

	public AppHandler(Game g) {
		super(g);
	}

	abstract public void update(float delta);

	abstract public void draw();

	abstract public void load();

	abstract public void leave();

	abstract public void dispose();
}
