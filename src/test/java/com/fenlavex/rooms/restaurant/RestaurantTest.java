package com.fenlavex.rooms.restaurant;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Circle;
import com.fenlavex.Headless;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The restaurant (room 18, landscape): a customer is served and pays; an interior item is bought in its shop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestaurantTest {

	static Main main;
	static Game g;
	static Restaurant r;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
		g = main.g;
		r = g.restaurant;
		g.appLoader.loadRoom(18);
		assertTrue(Headless.until(main, () -> g.app == r && !r.loadingAssets && !g.appTransition.active()));
		assertFalse(main.portrait);
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	static void tap(Circle c) {
		Headless.tap(main, c.x, c.y);
	}

	static void back() {
		Headless.input.back = true;
		Headless.frames(main, 1);
		Headless.input.back = false;
	}

	@Test
	public void aCustomerIsServedAndPays() {
		Customer c = r.customers[0];
		assertTrue(Headless.until(main, () -> c.waitingToOrder));
		Headless.tap(main, 260, 230); // takes the order
		assertSame(c, r.player.customer);
		int[] steps = Player.DISHES[c.dishToOrder];
		for (int s : steps) {
			if (s >= 7) {
				tap(r.ingredientCirc[s - 7]);
				continue;
			}
			Timer t = r.timers[s - 3];
			tap(r.applianceCirc[s - 3]);
			assertTrue(t.active);
			assertTrue(Headless.until(main, () -> t.completed));
			tap(r.applianceCirc[s - 3]); // takes the cooked step back
		}
		assertEquals(steps.length, c.step);
		Headless.tap(main, 260, 230); // serves the dish
		assertTrue(c.eatingDish);
		assertTrue(Headless.until(main, () -> c.readyToPay));
		int coins = g.coins;
		Headless.tap(main, 260, 230); // pays: 15 and a smile of 2 for a short wait
		assertEquals(coins + 17, g.coins);
		assertTrue(c.leaving);
		assertFalse(c.usingAppliance || c.cuttingUsed); // its appliances are free for the next orders
		// The smile falls with the wait: 1 under two minutes, 0 after.
		c.timeWaited = 90;
		c.chargeCustomer();
		c.timeWaited = 130;
		c.chargeCustomer();
		assertEquals(coins + 17 + 16 + 15, g.coins);
	}

	@Test
	public void anInteriorItemIsBoughtWithCoinsAndLevel() {
		Shop shop = r.shop;
		int stove = Restaurant.Category.STOVEL.ordinal();
		g.stats.level = 1;
		g.coins = 1000;
		tap(r.shopCirc);
		assertTrue(Headless.until(main, () -> shop.shopOpen));
		tap(shop.rightArrow); // item 1: 400 coins, level 2
		assertEquals(1, r.interior[stove]);
		Headless.tap(main, 400, 50);
		assertEquals(1000, g.coins);
		g.stats.level = 5;
		g.coins = 399;
		tap(shop.leftArrow);
		tap(shop.rightArrow);
		Headless.tap(main, 400, 50);
		assertEquals(399, g.coins);
		assertFalse(shop.unlocked);
		g.coins = 1000;
		Headless.tap(main, 400, 50);
		assertEquals(600, g.coins);
		assertTrue(shop.unlocked && shop.equipped && r.storage.isUnlocked(stove, 1));
		// An unbought preview is put back when BACK closes the shop; the next BACK leaves.
		tap(shop.rightArrow);
		assertEquals(2, r.interior[stove]);
		back();
		assertTrue(Headless.until(main, () -> !shop.shopOpen && !shop.tweenActive));
		assertEquals(1, r.interior[stove]);
		assertSame(r, g.app);
		Headless.frames(main, 20);
		back();
		assertTrue(Headless.until(main, () -> g.app == null && !g.appTransition.active()));
		assertTrue(main.portrait);
	}
}
