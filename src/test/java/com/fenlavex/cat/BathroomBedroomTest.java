/*
 * Shares one Main booted by Rooms.start over all tests, so room, stats and pet state carry from
 * one test to the next. Each test first goes to its room, sets the stat it checks to 0.3, acts
 * with Headless touches and waits for results with until. Tests that change the pet put it back at
 * the end.
 */
package com.fenlavex.cat;

import static org.junit.Assert.*;

import com.fenlavex.Headless;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bathroom: shower, sponge and bubbles, toilet, washer; bedroom: lamp, sleep, dream; by touches. */
public class BathroomBedroomTest {

	static Main main;
	static Game g;
	static Bathroom b;
	static Bedroom bed;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
		g = main.g;
		b = g.mainRoom.bathroom;
		bed = g.mainRoom.bedroom;
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	/** Taps the room's icon and waits for the slide to end. */
	static void go(int room) {
		// Room icons sit 120 apart from x 63 at y 83: room 2 is tapped at (303, 83).
		Headless.tap(main, 63 + 120 * room, 83);
		assertTrue(Headless.until(main, () -> g.mainRoom.room == room && !g.mainRoom.changingRoom));
	}

	/** Drags to (x, y) and holds there for the given frames. */
	static void move(float x, float y, int frames) {
		Headless.moveTo(main, x, y);
		// moveTo already steps one frame, so frames - 1 more makes the hold last exactly frames.
		Headless.frames(main, frames - 1);
	}

	@Test
	public void spongeMakesBubblesAndRaisesHygiene() {
		go(MainRoom.BATHROOM);
		g.stats.stat[1] = 0.3f;
		// Pressing at (96, 171) and dragging for 30 frames must raise the stat and leave bubbles
		// behind.
		Headless.press(main, 96, 171);
		move(240, 240, 30);
		assertTrue(g.stats.stat[1] > 0.3f);
		assertTrue(b.staticBubbles.size > 0);
		Headless.release(main);
		assertTrue(Headless.until(main, () -> b.sponge.atOrigin()));
	}

	@Test
	public void showerWashesTheBubblesOff() {
		go(MainRoom.BATHROOM);
		b.staticBubbles.clear();
		// A single known bubble, so the test can wait for the shower to remove it.
		b.staticBubbles.add(b.new StaticBubble(240, 300));
		g.stats.stat[1] = 0.3f;
		Headless.press(main, 346, 632);
		move(240, 600, 1);
		assertTrue(Headless.until(main, () -> b.staticBubbles.size == 0));
		assertTrue(b.showerDrops.size > 0);
		assertTrue(g.stats.stat[1] > 0.3f);
		Headless.release(main);
		assertTrue(Headless.until(main, () -> b.shower.atOrigin()));
	}

	@Test
	public void toiletFlushes() {
		go(MainRoom.BATHROOM);
		Headless.tap(main, 130, 560);
		// The flush tween starts on the tap itself and ends back at 0.
		assertTrue(b.toiletTween.getValue() > 0);
		assertTrue(Headless.until(main, () -> b.toiletTween.getValue() == 0));
	}

	@Test
	public void washerWashesTheClothes() {
		go(MainRoom.BATHROOM);
		g.pet.shirtVisible = true;
		g.stats.stat[1] = 0.3f;
		Headless.tap(main, 400, 350);
		assertTrue(Headless.until(main, () -> b.washerActive));
		// While the wash runs with a shirt on, the clothes are fully hidden.
		assertEquals(0, b.clothesAlpha, 0);
		assertTrue(Headless.until(main, () -> !b.washerActive() ));
		assertTrue(g.stats.stat[1] > 0.6f);
		// Reset because later tests see the same pet.
		g.pet.shirtVisible = false;
	}

	@Test
	public void lampSwitchesSleepOnAndOff() {
		go(MainRoom.BEDROOM);
		Headless.tap(main, 60, 450);
		assertTrue(bed.sleeping);
		assertTrue(Headless.until(main, () -> bed.sleepAlpha >= 0.6f));
		// A tap at (400, 600) wakes the pet at once; the dim then fades out over frames.
		Headless.tap(main, 400, 600);
		assertFalse(bed.sleeping);
		assertTrue(Headless.until(main, () -> bed.sleepAlpha <= 0));
	}

	@Test
	public void sleepRaisesTheSleepStatAndDreams() {
		go(MainRoom.BEDROOM);
		g.stats.stat[2] = 0.3f;
		Headless.tap(main, 60, 450);
		Headless.frames(main, 30);
		assertTrue(g.stats.stat[2] > 0.3f);
		assertTrue(Headless.until(main, () -> bed.dream.active()));
		Headless.tap(main, 400, 600);
		assertFalse(bed.dream.active());
	}

	@Test
	public void bathroomAndBedroomRules() {
		// With no clothes on the wash starts at once and cleans nothing; the room cannot be left
		// while the washer runs.
		go(MainRoom.BATHROOM);
		g.stats.stat[1] = 0.3f;
		Headless.tap(main, 400, 350);
		assertTrue(b.washerActive);
		// The first room icon is tapped mid-wash; 40 frames later the room and the stat (exactly
		// 0.3) are unchanged.
		Headless.tap(main, 63, 83);
		Headless.frames(main, 40);
		assertEquals(MainRoom.BATHROOM, g.mainRoom.room);
		assertEquals(0.3f, g.stats.stat[1], 0);
		assertTrue(Headless.until(main, () -> !b.washerActive()));

		// Leaving the bedroom wakes the pet.
		go(MainRoom.BEDROOM);
		Headless.tap(main, 60, 450);
		// Going to the kitchen after switching the lamp on ends the sleep.
		go(MainRoom.KITCHEN);
		assertFalse(bed.sleeping);
	}
}
