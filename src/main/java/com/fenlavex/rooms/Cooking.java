package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Kitchen;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Tools;

/**
 * Bakery. Tap one of the pastries to bake it; when the oven is done the plate drops onto the
 * table and the pastry goes to the kitchen, where the pet can eat it.
 */
public class Cooking extends AppHandler {

	static final String folder = "cooking";
	static final float BAKE_TIME = 3, OVEN_Y = 470, TABLE_Y = 290;

	AssetManager manager = new AssetManager();
	TextureRegion backgroundR, ovenR, slotR;
	Circle exitCirc = new Circle(432, 660, 40);
	Circle[] pastryCirc = new Circle[a.pastryR.length];

	// The pastry in the oven or on the plate, -1 for none
	int pastry = -1;
	float bakeT, plateY;
	boolean plateFalling;

	public Cooking(Game game) {
		super(game);
		// Two rows of five under the table
		for (int i = 0; i < pastryCirc.length; i++)
			pastryCirc[i] = new Circle(48 + i % 5 * 96, 170 - i / 5 * 96, 42);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (bakeT > 0) {
			bakeT -= delta;
			if (bakeT <= 0) {
				plateFalling = true;
				plateY = OVEN_Y;
			}
		} else if (plateFalling) {
			plateY -= 900 * delta;
			if (plateY <= TABLE_Y) {
				plateY = TABLE_Y;
				plateFalling = false;
				g.playSound(a.plate_fallS);
				g.mainRoom.kitchen.addFood(Kitchen.PASTRY, pastry);
			}
		}

		// The 0.5 s timer stops a held BACK key from leaving again.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = .5f;
			leave();
		}
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				leave();
				return;
			}
			// A new bake starts only once the last pastry is on the table.
			if (bakeT <= 0 && !plateFalling)
				for (int i = 0; i < pastryCirc.length; i++)
					if (pastryCirc[i].contains(x, y)) {
						pastry = i;
						bakeT = BAKE_TIME;
						g.playSound(a.menuButton1S);
					}
		}
	}

	@Override
	public void load() {
		g.m.setOrientation(true);
		g.app = this;
		pastry = -1;
		bakeT = 0;
		plateFalling = false;
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			ovenR = atlas.findRegion("oven");
			slotR = atlas.findRegion("slot");
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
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
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();

		m.drawTexture(ovenR, 240, OVEN_Y);
		if (bakeT > 0)
			// The pastry rises in the oven as it bakes.
			m.drawTexture(a.pastryR[pastry], 240, OVEN_Y, .5f + .5f * (1 - bakeT / BAKE_TIME), 0);
		else if (pastry >= 0) {
			m.drawTexture(a.plateR, 240, plateY);
			m.drawTexture(a.pastryR[pastry], 240, plateY + 15);
		}

		for (int i = 0; i < pastryCirc.length; i++) {
			m.drawTexture(slotR, pastryCirc[i].x, pastryCirc[i].y);
			m.drawTexture(a.pastryR[i], pastryCirc[i].x, pastryCirc[i].y, .7f, 0);
		}
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.end();
	}
}
