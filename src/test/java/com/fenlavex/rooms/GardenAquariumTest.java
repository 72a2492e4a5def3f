package com.fenlavex.rooms;

import static org.junit.Assert.*;

import com.fenlavex.Headless;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;
import com.fenlavex.utils.shop.Prices;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Garden and aquarium, opened through AppLoader and driven by touches. */
public class GardenAquariumTest {

	static Main main;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	@Test
	public void gardenPlantsWatersGrowsAndHarvests() {
		Garden garden = main.g.garden;
		Rooms.open(1, garden);
		Garden.Plot plot = garden.plots[0], other = garden.plots[1];
		Headless.tap(main, 140, 180); // plot 0
		assertTrue(plot.planted);
		Headless.tap(main, 140, 180);
		assertEquals(Garden.WATER_TIME, plot.water, 1);
		Headless.frames(main, 30); // real time: a second of growth
		assertTrue(plot.growth > 0 && plot.water < Garden.WATER_TIME);

		int coins = main.g.coins = 100;
		garden.elapseTime(60); // time away: only the wet part of it counts
		assertEquals(Garden.WATER_TIME, plot.growth, 1);
		Headless.tap(main, 140, 180); // not ripe yet: waters, pays nothing
		assertEquals(coins, main.g.coins);
		garden.elapseTime(10);
		Headless.tap(main, 140, 180);
		garden.elapseTime(10);
		assertTrue(plot.ripe());
		Headless.tap(main, 140, 180);
		Headless.frames(main, 60); // once, with the flying coins landed
		assertEquals(coins + Garden.HARVEST_COINS, main.g.coins);
		assertFalse(plot.planted);

		// A watered plot keeps its state across a restart and grows for the time away.
		Headless.tap(main, 340, 180); // plot 1
		Headless.tap(main, 340, 180);
		float growth = other.growth;
		main = Rooms.restart(5);
		other = main.g.garden.plots[1];
		assertTrue(other.planted);
		// minutes are whole, so a minute boundary during the restart may add one
		assertEquals(growth + 5 * 60 + 31, other.growth, 32);
		assertFalse(main.g.garden.plots[0].planted);
	}

	@Test
	public void aquariumFishDecorationsCareAndRestart() {
		Aquarium aq = main.g.aquarium;
		main.g.coins = 1000;
		Rooms.open(2, aq);
		Headless.tap(main, 390, 135); // the fish category
		Headless.tap(main, 240, 50); // buy the browsed fish
		assertEquals(1000 - Prices.FISH[aq.shopFishType], main.g.coins);
		assertEquals(1, aq.fish.size);

		aq.elapseTime(24 * 60);
		assertEquals(1, aq.fish.first().hunger, 0);
		assertEquals(1, aq.dirt, 0);
		Headless.tap(main, 240, 660); // food
		assertEquals(0, aq.fish.first().hunger, 0.001f);
		Headless.tap(main, 336, 660); // sponge
		assertTrue(aq.dirt < 0.001f);
		Headless.frames(main, 5); // the glass dirties while open too
		assertTrue(aq.dirt > 0);

		// Left decorations: preview item 1, buy it (equipped), then preview item 2 unbought.
		int coins = main.g.coins;
		Headless.tap(main, 90, 135);
		Headless.tap(main, 395, 50);
		assertEquals(1, aq.left);
		Headless.tap(main, 240, 50);
		assertEquals(coins - Prices.AQ_LEFT[1], main.g.coins);
		assertTrue(aq.unlocked && aq.equipped);
		Headless.tap(main, 395, 50);
		assertEquals(2, aq.left);
		assertFalse(aq.equipped);

		main = Rooms.restart(0); // onPause puts back the unbought preview before the save
		aq = main.g.aquarium;
		assertEquals(1, aq.left);
		assertTrue(aq.storage.isUnlocked(Aquarium.LEFT, 1));
		assertEquals(1, aq.fish.size);
	}
}
