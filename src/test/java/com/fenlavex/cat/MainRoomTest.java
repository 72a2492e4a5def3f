package com.fenlavex.cat;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.Headless;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main room after the introduction: rooms, poking the pet, stats over time, the gift. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainRoomTest {

	static Main main;
	static long now; // event time in ns, for the gesture detector's fling speed

	@BeforeClass
	public static void start() {
		Headless.start();
		Gdx.input = Headless.input = new Headless.Touch() {
			@Override
			public long getCurrentEventTime() {
				return now;
			}
		};
		Rooms.introduced().flush();
		main = Rooms.boot();
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	/** A touch from (x, y) to (tx, ty), seen both by polling and by the room's gesture detector. */
	static void gesture(float x, float y, float tx, float ty, int steps) {
		GestureDetector d = main.g.mainRoom.detector;
		Headless.input.x = x;
		Headless.input.y = y;
		Headless.input.down = Headless.input.just = true;
		Headless.frames(main, 1);
		d.touchDown(x, 800 - y, 0, 0);
		for (int i = 1; i <= steps; i++) {
			now += 16_000_000;
			Headless.input.x = x + (tx - x) * i / steps;
			Headless.input.y = y + (ty - y) * i / steps;
			d.touchDragged(Headless.input.x, 800 - Headless.input.y, 0);
			Headless.frames(main, 1);
		}
		now += 16_000_000;
		Headless.input.down = false;
		d.touchUp(tx, 800 - ty, 0, 0);
		Headless.frames(main, 1);
	}

	static void settle() {
		assertTrue(Headless.until(main, () -> !main.g.mainRoom.changingRoom));
	}

	static final float[] ICON_X = {63, 183, 303}; // kitchen, bathroom, bedroom buttons, at y 83

	static void goTo(int room) {
		if (main.g.mainRoom.room != room) Headless.tap(main, ICON_X[room], 83);
		settle();
		assertEquals(room, main.g.mainRoom.room);
	}

	@Test
	public void a_pokedPetReacts() {
		Pet pet = main.g.pet;
		assertTrue(Headless.until(main, () -> pet.isAnimationTypeActive(Pet.idleAnimations)));
		Vector2 c = Pet.BOUNDS.getBoundingRectangle().getCenter(new Vector2());
		Headless.tap(main, c.x, c.y);
		assertTrue(pet.isAnimationTypeActive(Pet.pokeAnimations));
	}

	@Test
	public void b_roomsChangeByButtonsAndSwipes() {
		goTo(MainRoom.BATHROOM);
		goTo(MainRoom.BEDROOM);
		goTo(MainRoom.KITCHEN);
		gesture(400, 400, 100, 400, 5); // swipe left: the next room
		settle();
		assertEquals(MainRoom.BATHROOM, main.g.mainRoom.room);
		gesture(100, 400, 400, 400, 5); // swipe right: back
		settle();
		assertEquals(MainRoom.KITCHEN, main.g.mainRoom.room);
	}

	@Test
	public void c_statsFallWithTimeAndTimeAway() {
		Stats s = main.g.stats;
		for (int i = 0; i < 3; i++) s.modifyStat(i, 1);
		for (int f = 0; f < 38 * 60 * 25; f++) s.update(.04f); // 38 minutes of frames
		float[] before = s.stat.clone();
		for (int i = 0; i < 3; i++) assertEquals("stat " + i, .95f, before[i], 1e-4);
		main.pause();
		main.prefs.putLong("lastTimePlayed", main.prefs.getLong("lastTimePlayed") - 120).flush();
		main = Rooms.boot(); // two hours later
		for (int i = 0; i < 3; i++) assertTrue("stat " + i, main.g.stats.stat[i] < before[i] - .1f);
	}

	@Test
	public void d_giftIsFoundAndGivesOnePrizeInEveryRoom() {
		MainRoom r = main.g.mainRoom;
		for (int room = 0; room < 3; room++) {
			do { // half a day away brings a gift to a random room
				r.gift.active = false;
				r.elapseTime(12 * 60);
			} while (r.gift.room != room);
			goTo(room);
			Game g = main.g;
			int coins = g.coins, cards = g.cards.cardsAvailable, stickers = g.stickers.stickersAvailable;
			gesture(r.gift.bounds.x, r.gift.bounds.y, r.gift.bounds.x, r.gift.bounds.y, 0);
			assertTrue("opened in room " + room, r.gift.opened);
			assertTrue(Headless.until(main, () -> !r.gift.active));
			// one prize: a card pack, a sticker pack or 100 coins
			assertEquals(1, (g.coins - coins) / 100 + g.cards.cardsAvailable - cards + g.stickers.stickersAvailable - stickers);
			assertTrue(g.coins == coins || g.coins == coins + 100);
		}
	}
}
