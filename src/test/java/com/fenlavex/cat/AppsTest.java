/*
 * Opens each room id from 0 to 20 and each game id in GAMES through AppLoader, runs it 60 frames,
 * leaves and waits until Main is back in the main room. A failure is added to one string instead
 * of ending the loop, so a single assertion reports every failed id. recover puts the state back
 * so later ids can still open.
 */
package com.fenlavex.cat;

import static org.junit.Assert.*;

import com.fenlavex.Headless;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every room and game of the Menu opens through AppLoader, runs, and returns to the main room. */
public class AppsTest {

	static Main main;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	static final int[] GAMES = {52, 37, 4, 38, 1, 21, 18, 53, 35, 3, 40, 25, 28, 12, 6, 19, 13, 16, 23, 48, 20, 26, 5, 34};

	void open(boolean room, int id) {
		Game g = main.g;
		if (room) g.appLoader.loadRoom(id);
		else g.appLoader.loadGame(id);
		// until gives up after 30 s of wall time; the asserts that follow then report which step
		// did not finish.
		Headless.until(main, () -> g.app != null && !g.app.loadingAssets && !g.appTransition.active());
		assertNotNull("opened " + id, g.app);
		assertFalse("loaded " + id, g.app.loadingAssets);
		Headless.frames(main, 60);
		g.app.leave();
		Headless.until(main, () -> g.app == null && !g.appTransition.active());
		assertNull("left " + id, g.app);
		Headless.frames(main, 10);
	}

	/**
	 * A throw can leave the batch drawing, and begin on a drawing SpriteBatch throws, so it is
	 * ended first. When app was never set, appToLoad is used so transitionDone(APP_TO_MAIN) has an
	 * app to close.
	 */
	static void recover() {
		if (main.b.isDrawing()) main.b.end();
		main.g.appTransition.reset();
		if (main.g.app == null) main.g.app = main.g.appToLoad;
		main.g.transitionDone(Game.APP_TO_MAIN);
	}

	@Test
	public void everyRoomOpensAndReturns() {
		StringBuilder failed = new StringBuilder();
		for (int id = 0; id <= 20; id++) {
			try {
				open(true, id);
			} catch (Throwable t) {
				failed.append("room " + id + ": " + t + " at " + (t.getStackTrace().length > 0 ? t.getStackTrace()[0] : "") + "\n");
				t.printStackTrace();
				recover();
			}
		}
		assertEquals("", failed.toString());
	}

	@Test
	public void everyGameOpensAndReturns() {
		StringBuilder failed = new StringBuilder();
		for (int id : GAMES) {
			try {
				open(false, id);
			} catch (Throwable t) {
				failed.append("game " + id + ": " + t + " at " + (t.getStackTrace().length > 0 ? t.getStackTrace()[0] : "") + "\n");
				t.printStackTrace();
				recover();
			}
		}
		assertEquals("", failed.toString());
	}
}
