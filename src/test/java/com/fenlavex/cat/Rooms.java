package com.fenlavex.cat;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.fenlavex.Headless;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.handlers.AppHandler;

/** The room tests' start: the program's own Main past its introduction, rooms opened as the Menu does. */
public class Rooms {

	public static Main main;

	public static Main start() {
		Headless.start();
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).putBoolean("shownGDPR", true).flush();
		return boot();
	}

	/** Starts the program's own Main again on the same preferences, as after the app was closed. */
	public static Main boot() {
		main = Headless.boot(new DesktopLauncher());
		assertTrue(Headless.until(main, () -> main.screen == Main.GAME));
		Headless.frames(main, 30);
		return main;
	}

	/** Pauses as Android does (which saves), moves the last save back by minutes, and starts again. */
	public static Main restart(int minutesAway) {
		main.pause();
		Preferences p = Gdx.app.getPreferences("cat");
		p.putLong("lastTimePlayed", p.getLong("lastTimePlayed") - minutesAway).flush();
		return boot();
	}

	/** Opens room id through the Menu's loader and waits until it is loaded and showing. */
	public static void open(int id, AppHandler room) {
		Game g = main.g;
		g.appLoader.loadRoom(id);
		assertTrue("opened " + id, Headless.until(main, () -> g.app == room && !room.loadingAssets && !g.appTransition.active()));
		Headless.frames(main, 5);
	}

	/** Leaves by the room's exit button at (x, y) and waits for the main room. */
	public static void exit(float x, float y) {
		Headless.tap(main, x, y);
		assertTrue(Headless.until(main, () -> main.g.app == null && !main.g.appTransition.active()));
	}

	/** A touch as the backend gives it: the input state, and the events to the input processor. */
	public static void touch(float x, float y) {
		press(x, y);
		release();
	}

	public static void press(float x, float y) {
		Headless.input.x = x;
		Headless.input.y = y;
		Headless.input.down = Headless.input.just = true;
		InputProcessor p = Gdx.input.getInputProcessor();
		if (p != null) p.touchDown(Headless.input.getX(), Headless.input.getY(), 0, 0);
		Headless.frames(main, 1);
	}

	public static void moveTo(float x, float y) {
		Headless.input.x = x;
		Headless.input.y = y;
		InputProcessor p = Gdx.input.getInputProcessor();
		if (p != null) p.touchDragged(Headless.input.getX(), Headless.input.getY(), 0);
		Headless.frames(main, 1);
	}

	public static void release() {
		Headless.input.down = false;
		InputProcessor p = Gdx.input.getInputProcessor();
		if (p != null) p.touchUp(Headless.input.getX(), Headless.input.getY(), 0, 0);
		Headless.frames(main, 1);
	}
}
