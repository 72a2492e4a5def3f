package com.fenlavex.rooms.terraria;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.fenlavex.Headless;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Inventory;
import com.fenlavex.rooms.terraria.utils.Inventory.Category;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Room 20 on the tiny map (fresh prefs): ground row 2, logs at columns 6-8, grass at 12,1. */
public class TerrariaTest {

	@BeforeClass
	public static void start() {
		Rooms.start();
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	static int qty(Terraria t, Category c, int type) {
		Inventory.Item i = t.inventory.get(c, type);
		return i == null ? 0 : i.quantity;
	}

	static void hold(float x, float y, int frames) {
		Headless.press(Rooms.main, x, y);
		Headless.frames(Rooms.main, frames - 1);
		Headless.release(Rooms.main);
	}

	/** Walk, jump, dig a log with the joystick, craft a door from wood and place it, all by touch. */
	@Test
	public void walkJumpGatherCraftPlace() {
		Main main = Rooms.main;
		Terraria t = main.g.terraria;
		Rooms.open(20, t);
		assertEquals("landscape", 800, Gdx.graphics.getWidth());
		Headless.frames(main, 30);
		assertTrue(t.player.onGround);
		float x0 = t.player.bounds.x, ground = t.player.bounds.y;

		hold(170, 60, 90); // right arrow until the log at column 6 stops the player
		assertEquals("walked to the log", 6 * 70 - 50, t.player.bounds.x, .5f);
		assertTrue(t.player.bounds.x > x0 + 100);

		hold(750, 55, 5); // jump
		assertTrue("jumped", t.player.bounds.y > ground + 20);
		Headless.frames(main, 60);
		assertTrue("landed", t.player.onGround && t.player.bounds.y == ground);

		int wood = qty(t, Category.MAT, 0);
		hold(700, 110, 25); // joystick aimed right, held past one 0.6 s dig
		assertEquals("dug a log into wood", wood + 1, qty(t, Category.MAT, 0));
		assertTrue(t.th.tileEmpty(6, 2));

		t.lootTile(7, 2);
		t.lootTile(8, 2);
		Headless.tap(main, 600, 440); // crafting screen
		assertTrue(t.crafting.active);
		Headless.tap(main, 400, 330); // the door row: 3 wood
		Headless.tap(main, 600, 440);
		assertFalse(t.crafting.active);
		assertEquals("door crafted", 1, qty(t, Category.TILE, 26));
		assertEquals("wood used", wood, qty(t, Category.MAT, 0));

		Headless.tap(main, 250 + 60 * t.inventory.get(Category.TILE, 26).slot, 30); // the door in the hotbar
		assertNotNull(t.placingItem);
		Headless.tap(main, 640, 240); // place, aimed right where the log was
		assertEquals(26, t.th.getTileId(6, 2));
		assertEquals(27, t.th.getTileId(6, 3));
		assertNull("the last door is used", t.inventory.get(Category.TILE, 26));
		assertNull(t.placingItem);
	}

	/**
	 * Position and inventory are kept across leaving and reopening, and across a restart whose
	 * save runs before the room is loaded again (which must write nothing).
	 */
	@Test
	public void keepsPositionAndInventory() {
		Terraria t = Rooms.main.g.terraria;
		Rooms.open(20, t);
		t.lootTile(12, 1); // two grass blocks
		t.lootTile(13, 1);
		t.player.bounds.x -= 70;
		Headless.frames(Rooms.main, 30);
		float x = t.player.bounds.x, y = t.player.bounds.y;
		int grass = qty(t, Category.TILE, 1);
		assertEquals(2, grass);
		for (int visit = 0; visit < 2; visit++) {
			Headless.input.back = true;
			Headless.frames(Rooms.main, 2);
			Headless.input.back = false;
			assertTrue(Headless.until(Rooms.main, () -> Rooms.main.g.app == null && !Rooms.main.g.appTransition.active()));
			if (visit == 1) {
				Rooms.restart(0);
				Rooms.main.pause(); // saves every room, this Terraria not loaded yet
				assertEquals(x, Rooms.main.prefs.getFloat("terrariaPlayerX"), 0);
				t = Rooms.main.g.terraria;
			}
			Rooms.open(20, t);
			assertEquals("x on visit " + visit, x, t.player.bounds.x, 0);
			assertEquals(y, t.player.bounds.y, 0);
			assertEquals("grass on visit " + visit, grass, qty(t, Category.TILE, 1));
		}
		// After the restart the grass still cycles through its variants when picked for placing.
		Headless.tap(Rooms.main, 250 + 60 * t.inventory.get(Category.TILE, 1).slot, 30);
		assertSame(t.inventory.get(Category.TILE, 1), t.placingItem);
		assertNotNull(t.possibleTiles);
	}
}
