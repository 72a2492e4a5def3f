package com.fenlavex.games;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Function;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.Headless;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;
import com.fenlavex.games.cartoon.*;
import com.fenlavex.handlers.AppHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jump 53, Basket 52 and Cartoon 6, each opened by its Menu id and played to its game over. */
public class NewGamesTest {

	static Main main;
	static Game g;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
		g = main.g;
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	static AppHandler open(int id) {
		g.appLoader.loadGame(id);
		assertTrue(Headless.until(main, () -> g.app != null && !g.app.loadingAssets && !g.appTransition.active()));
		assertTrue(g.appLoader.inApp);
		return g.app;
	}

	static void exit(float x, float y) {
		Headless.tap(main, x, y);
		assertTrue(Headless.until(main, () -> g.app == null && !g.appTransition.active()));
	}

	static boolean until(java.lang.Object o, String field, boolean value) {
		return Headless.until(main, () -> get(o, field).equals(value));
	}

	/** Package fields of the games in other packages. */
	@SuppressWarnings("unchecked")
	static <T> T get(java.lang.Object o, String name) {
		try {
			return (T) field(o.getClass(), name).get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(java.lang.Object o, String name, java.lang.Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	static Field field(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new AssertionError("no field " + name);
	}

	@Test
	public void jumpEndsWhenThePetFallsOffTheBottom() throws Exception {
		AppHandler jump = open(53);
		Headless.tap(main, 312, 245); // play
		Headless.tap(main, 240, 400); // the first jump
		assertFalse(get(jump, "moyIdle"));
		// Nothing left to land on.
		((Array<?>) get(jump, "items")).clear();
		set(jump, "nextItemY", Float.MAX_VALUE);
		assertTrue(until(jump, "gameOver", true));
		assertTrue((Float) get(jump, "height") > 0);
		// The round restarts behind its own transition, the pet idle again.
		assertTrue(until(jump, "gameOver", false));
		assertTrue(get(jump, "moyIdle"));
		assertSame(jump, g.app);
		exit(443, 660);
	}

	/** Taps when the swinging power meter is within [lo, hi]; the pet's "basket" event throws. */
	static void shoot(Basket b, float lo, float hi) {
		assertTrue(Headless.until(main, () -> b.power >= lo && b.power <= hi));
		Headless.tap(main, 240, 400);
		assertTrue(b.throwing);
		assertTrue("the throw's basket event", Headless.until(main, () -> b.flying));
		assertTrue(Headless.until(main, () -> !b.flying));
	}

	@Test
	public void basketScoresPayAndThreeMissesEndTheRound() {
		Basket b = (Basket) open(52);
		assertSame(b, g.appLoader.basket);
		Headless.tap(main, 312, 245);
		int coins = g.coins;
		shoot(b, 0.54f, 0.62f); // this power drops the ball through the ring
		assertEquals(1, b.score);
		assertEquals(coins + 3, g.coins);
		assertEquals(Basket.LIVES, b.lives);
		for (int i = 0; i < Basket.LIVES; i++)
			shoot(b, 0, 0.1f); // too weak to reach the hoop
		assertTrue(b.gameOver);
		assertEquals(coins + 3, g.coins);
		assertTrue(Headless.until(main, () -> !b.gameOver));
		assertEquals(0, b.score);
		assertEquals(Basket.LIVES, b.lives);
		exit(443, 660);
	}

	@Test
	public void cartoonCoinsPayAndHazardsCrashTheCar() {
		Cartoon c = (Cartoon) open(6);
		Headless.tap(main, 478, 65); // play, landscape
		assertTrue(Headless.until(main, () -> (Float) get(c, "carY") <= 60));
		List<java.lang.Object> objects = get(c, "objects");

		int coins = g.coins;
		objects.add(new Coin(c, 140, 80));
		Headless.frames(main, 2);
		assertEquals(coins + 1, g.coins);
		assertFalse(get(c, "crashed"));

		// Each hazard of the spawn table enters from the right, drawn, hurts on overlap and leaves at the left edge.
		Rectangle screen = new Rectangle(0, 0, 800, 480);
		for (Function<Cartoon, com.fenlavex.games.cartoon.Object> make : java.util.Arrays.<Function<Cartoon, com.fenlavex.games.cartoon.Object>>asList(
				Rocket::new, Trap::new, Train::new, Sword::new, Spider::new, Bee::new, Barrel::new)) {
			c.reset();
			com.fenlavex.games.cartoon.Object h = make.apply(c);
			objects.add(h);
			Headless.frames(main, 20);
			String name = h.getClass().getSimpleName();
			assertTrue(name, objects.contains(h) && h.collided(screen, screen));
			assertFalse(name, h.collided(new Rectangle(-500, -500, 1, 1), new Rectangle(-500, -500, 1, 1)));
			h.destroy();
			assertTrue(name, get(c, "crashed"));
			for (int i = 0; i < 300 && (Boolean) get(h, "active"); i++)
				h.update(Headless.FRAME);
			assertFalse(name, get(h, "active"));
		}

		// Through the loop: a train runs into the grounded car, which crashes; the round ends and restarts.
		c.reset();
		objects.add(new Train(c));
		assertTrue(until(c, "crashed", true));
		assertTrue(until(c, "gameOver", true));
		assertTrue(until(c, "gameOver", false));
		assertFalse(get(c, "crashed"));
		exit(760, 370);
	}
}
