package com.fenlavex.rooms.bomber;

import static org.junit.Assert.*;

import com.fenlavex.Headless;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The bomber room (room 15): a crate blocks its tile; a power-up is collected by walking over it. */
public class BomberTest {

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
	public void aCrateBlocksAndAPowerUpIsCollectedByWalkingOverIt() {
		Game g = main.g;
		Bomber b = g.bomber;
		g.appLoader.loadRoom(15);
		assertTrue(Headless.until(main, () -> g.app == b && !b.loadingAssets && !g.appTransition.active()));
		Headless.tap(main, 400, 289); // play
		assertFalse(b.menu);
		assertTrue(Headless.until(main, () -> b.startCountdown <= 0));
		// A crate two tiles right of the player's corner (the layout may have removed it).
		b.removeCrate(2, 0);
		Block crate = new Block(b, 2, 0, 1);
		b.blocks.add(crate);
		assertTrue(b.tileBlocked[2][0]);

		Player p = b.player;
		Headless.input.x = 200; // joystick pushed right
		Headless.input.y = 100;
		Headless.input.down = true;
		Headless.frames(main, 45);
		assertEquals(250, p.pos.x, 0); // stopped at the centre of tile 1 by the crate
		crate.powerupToDrop = 1; // bomb power
		crate.destroyed = true;
		Headless.frames(main, 1);
		assertFalse(b.tileBlocked[2][0]);
		assertEquals(1, b.powerups.size);
		assertTrue(Headless.until(main, () -> b.powerups.size == 0));
		Headless.input.down = false;
		assertTrue(p.pos.x > 250); // walked on into the freed tile
		assertEquals(Player.DEFAULT_BOMB_POWER + 1, p.bombPower);
	}
}
