package com.fenlavex.rooms;

import com.fenlavex.cat.Main;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Tools;

/**
 * One octave, C to C: eight white and five black keys, each playing its own note. Keys are kept in
 * pitch order, so key i plays piano/sounds/note<i>.mp3.
 */
public class Piano extends AppHandler {

	static final int KEYS = 13;
	// Pitch positions of the black keys (C#, D#, F#, G#, A#)
	static final int[] BLACK = {1, 3, 6, 8, 10};
	static final float WHITE_W = 100, WHITE_H = 340, BLACK_W = 60, BLACK_H = 200;

	TextureRegion backgroundR, whiteKeyR, blackKeyR;
	Sound[] noteS = new Sound[KEYS];
	Rectangle[] keyRect = new Rectangle[KEYS];
	float[] pressT = new float[KEYS];
	Circle exitCirc = new Circle(752, 423, 40);
	AssetManager manager = new AssetManager();

	InputAdapter input = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// screen coordinates to the 800x480 world
			float x = screenX / Tools.Sx, y = (Gdx.graphics.getHeight() - screenY) / Tools.Sy;
			// Black keys lie on top of the white ones, so they are tried first.
			for (int pass = 0; pass < 2; pass++)
				for (int i = 0; i < KEYS; i++)
					if (isBlack(i) == (pass == 0) && keyRect[i].contains(x, y)) {
						noteS[i].play();
						pressT[i] = .2f;
						return false;
					}
			return false;
		}
	};

	public Piano(Game game) {
		super(game);
		landscape = true;
		int white = 0;
		for (int i = 0; i < KEYS; i++) {
			if (isBlack(i))
				keyRect[i] = new Rectangle(white * WHITE_W - BLACK_W / 2, WHITE_H - BLACK_H, BLACK_W, BLACK_H);
			else
				keyRect[i] = new Rectangle(white++ * WHITE_W, 0, WHITE_W, WHITE_H);
		}
	}

	static boolean isBlack(int i) {
		return Tools.arrayContainsValue(BLACK, i);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		x = m.xLand;
		y = m.yLand;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		for (int i = 0; i < KEYS; i++)
			pressT[i] -= delta;

		// backInputT keeps one back press from firing again within 0.5 s.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = .5f;
			leave();
		}
		if (justTouched && exitCirc.contains(x, y))
			leave();
	}

	@Override
	public void load() {
		g.m.setOrientation(false);
		g.app = this;
		// Music is silenced while in this room; leave and dispose restore it to 0.4.
		m.MUSIC_VOLUME = 0;
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("piano/items.atlas", TextureAtlas.class);
		for (int i = 0; i < KEYS; i++)
			manager.load("piano/sounds/note" + i + ".mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get("piano/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			whiteKeyR = atlas.findRegion("whiteKey");
			blackKeyR = atlas.findRegion("blackKey");
			for (int i = 0; i < KEYS; i++)
				noteS[i] = manager.get("piano/sounds/note" + i + ".mp3", Sound.class);
			loadingAssets = false;
			// Keys take touches only once every note is loaded.
			Gdx.input.setInputProcessor(input);
		}
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
		manager.clear();
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
		// Input is dropped here, so taps during the transition play no notes.
		Gdx.input.setInputProcessor(null);
		m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();
		for (int pass = 0; pass < 2; pass++)
			for (int i = 0; i < KEYS; i++)
				if (isBlack(i) == (pass == 1)) {
					Rectangle r = keyRect[i];
					// A pressed key is shaded for 0.2 s.
					if (pressT[i] > 0) b.setColor(.75f, .75f, .75f, 1);
					b.draw(isBlack(i) ? blackKeyR : whiteKeyR, r.x, r.y, r.width, r.height);
					b.setColor(Color.WHITE);
				}
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.end();
	}
}
