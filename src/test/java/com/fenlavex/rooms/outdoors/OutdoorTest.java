package com.fenlavex.rooms.outdoors;

import static org.junit.Assert.*;

import com.fenlavex.Headless;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Outdoor's theme shop: preview, buy once the level allows, select, kept across a restart. */
public class OutdoorTest {

	static Main main;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	static final float LEFT = 85, RIGHT = 395, BAR = 240, Y = 50;

	@Test
	public void themesArePreviewedBoughtSelectedAndKept() {
		Outdoor o = main.g.outdoor;
		main.g.stats.level = Level.OUTDOOR_THEME[1] - 1;
		main.g.coins = 100000;
		Rooms.open(0, o);
		Headless.tap(main, RIGHT, Y);
		assertEquals(1, o.theme);
		Headless.tap(main, BAR, Y); // level too low
		assertEquals(100000, main.g.coins);
		assertFalse(o.storage.isUnlocked(1));

		main.g.stats.level = Level.OUTDOOR_THEME[1];
		main.g.coins = Prices.OUTDOOR_THEME[1] - 1;
		Headless.tap(main, LEFT, Y);
		Headless.tap(main, RIGHT, Y);
		Headless.tap(main, BAR, Y); // too few coins
		assertEquals(Prices.OUTDOOR_THEME[1] - 1, main.g.coins);
		assertFalse(o.storage.isUnlocked(1));

		main.g.coins = Prices.OUTDOOR_THEME[1];
		Headless.tap(main, BAR, Y);
		assertEquals(0, main.g.coins);
		assertTrue(o.unlocked && o.equipped);

		// select the owned free theme, then the bought one again, for nothing
		Headless.tap(main, LEFT, Y);
		Headless.tap(main, BAR, Y);
		assertTrue(o.equipped);
		Headless.tap(main, RIGHT, Y);
		assertFalse(o.equipped);
		Headless.tap(main, BAR, Y);
		assertTrue(o.equipped);
		assertEquals(0, main.g.coins);

		Headless.tap(main, RIGHT, Y); // an unbought preview, put back on pause
		assertEquals(2, o.theme);
		main = Rooms.restart(0);
		o = main.g.outdoor;
		assertEquals(1, o.theme);
		assertTrue(o.storage.isUnlocked(1));
	}
}
