package com.fenlavex.cat;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.fenlavex.Headless;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.handlers.AppHandler;

/** The tests' common start: the program's own Main past its introduction, rooms opened as the Menu does. */
public class Rooms {

	public static Main main;

	/** The preferences as the introduction and the consent dialog leave them, not yet flushed. */
	public static Preferences introduced() {
		return Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).putBoolean("shownGDPR", true);
	}

	public static Main start() {
		return start(new DesktopLauncher());
	}

	/** A fresh headless start past the introduction, with the given communicator. */
	public static Main start(DesktopLauncher launcher) {
		Headless.start();
		introduced().flush();
		return boot(launcher);
	}

	/** Starts the program's own Main again on the same preferences, as after the app was closed. */
	public static Main boot() {
		return boot(new DesktopLauncher());
	}

	public static Main boot(DesktopLauncher launcher) {
		main = Headless.boot(launcher);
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
}
