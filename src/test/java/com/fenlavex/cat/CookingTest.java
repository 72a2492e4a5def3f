package com.fenlavex.cat;

import static org.junit.Assert.*;

import com.fenlavex.Headless;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Cooking: a baked pastry goes to the kitchen's food and the pet eats it there. */
public class CookingTest {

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
	public void bakedPastryGoesToTheKitchenAndIsEaten() {
		Game g = main.g;
		Kitchen k = g.mainRoom.kitchen;
		k.food.clear();
		k.currentFood = null;
		Rooms.open(12, g.cooking);
		Headless.tap(main, 336, 170); // pastry 3
		assertTrue(Headless.until(main, () -> k.food.size == 1));
		Kitchen.Food f = k.food.first();
		assertEquals(Kitchen.PASTRY, f.category);
		assertEquals(3, f.index);
		Rooms.exit(432, 660);

		assertEquals(MainRoom.KITCHEN, g.mainRoom.room);
		g.stats.stat[0] = .2f;
		Headless.frames(main, 5);
		Headless.press(main, 240, 159); // the food under the pet
		Headless.moveTo(main, 240, 302); // its mouth
		Headless.release(main);
		assertEquals(0, k.food.size);
		Headless.frames(main, 30);
		assertTrue(g.stats.stat[0] > .25f);
	}
}
