package com.fenlavex.cat;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fenlavex.Headless;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.utils.shop.Prices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Kitchen: the fridge and its shop, feeding, the window and the microphone, by touches. */
public class KitchenTest {

	static Main main;
	static Game g;
	static Kitchen k;
	static int micRequests;

	@BeforeClass
	public static void start() {
		Headless.start();
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).putBoolean("shownGDPR", true).flush();
		main = Headless.boot(new DesktopLauncher() {
			@Override
			public void requestPermissionMicrophone() {
				micRequests++;
				super.requestPermissionMicrophone();
			}
		});
		assertTrue(Headless.until(main, () -> main.screen == Main.GAME));
		Headless.frames(main, 30);
		g = main.g;
		k = g.mainRoom.kitchen;
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	@Before
	public void reset() {
		Headless.frames(main, 60);
		k.food.clear();
		k.currentFood = null;
	}

	/** A touch as the backend gives it: the input state and the events to the input processor. */
	static void touch(float x, float y) {
		Headless.input.x = x;
		Headless.input.y = y;
		Headless.input.down = Headless.input.just = true;
		if (Gdx.input.getInputProcessor() != null) Gdx.input.getInputProcessor().touchDown((int) x, (int) (800 - y), 0, 0);
		Headless.frames(main, 1);
		Headless.input.down = false;
		if (Gdx.input.getInputProcessor() != null) Gdx.input.getInputProcessor().touchUp((int) x, (int) (800 - y), 0, 0);
		Headless.frames(main, 1);
	}

	/** Presses at (x, y), drags to (tx, ty) and lets go there. */
	static void drag(float x, float y, float tx, float ty) {
		Headless.input.x = x;
		Headless.input.y = y;
		Headless.input.down = Headless.input.just = true;
		Headless.frames(main, 2);
		Headless.input.x = tx;
		Headless.input.y = ty;
		Headless.frames(main, 2);
		Headless.input.down = false;
		Headless.frames(main, 1);
	}

	@Test
	public void fridgeOpensBuysFoodAndCloses() {
		g.coins = 1000;
		touch(60, 450);
		assertTrue(Headless.until(main, () -> k.fridgeOpen && Gdx.input.getInputProcessor() == k.detector));
		touch(150, 500); // the first shelf, item 0
		assertEquals(1000 - Prices.FOOD[0], g.coins);
		assertEquals(1, k.getFoodQuantity(0));
		touch(240, 574);
		assertTrue(Headless.until(main, () -> !k.fridgeActive()));
		assertFalse(k.fridgeOpen);
	}
}
