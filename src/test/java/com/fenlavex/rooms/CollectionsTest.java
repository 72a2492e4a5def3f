package com.fenlavex.rooms;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.Headless;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Cards (room 7) and Stickers (room 8): a pack is taken, ripped open, and what comes out is dragged onto its slot. */
public class CollectionsTest {

	static Main main;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	/** Takes a pack from the pile and rips it with a fast pan to the right across it. */
	static void takeAndRip() {
		Headless.tap(main, 50, 50);
		Headless.press(main, 100, 400);
		Headless.moveTo(main, 200, 400);
		Headless.release(main);
	}

	/** Swipes the pages left until page p shows. */
	static void turnTo(int p) {
		for (int i = 0; i < p; i++) {
			Headless.press(main, 400, 400);
			Headless.moveTo(main, 100, 400);
			Headless.release(main);
			Headless.frames(main, 60);
		}
	}

	/** Drags the resting card (bobbing at 420, 40) onto the centre of slot r. */
	static void drag(Rectangle r) {
		Headless.press(main, 420, 40);
		Headless.moveTo(main, r.x + r.width / 2, r.y + r.height / 2);
		Headless.release(main);
	}

	@Test
	public void aCardFromAPackIsPlacedOnItsSlot() {
		Cards c = main.g.cards;
		Rooms.open(7, c);
		takeAndRip();
		assertTrue(Headless.until(main, () -> c.cardBeingPlaced != Cards.NO_CARD && !c.spine.active()));
		Headless.frames(main, 30);
		int card = c.cardBeingPlaced;
		turnTo(card / 9);
		assertEquals(card / 9, c.page);
		drag(c.placeCardRect[card % 9]);
		assertTrue(c.cardObtained[card]);
		assertEquals(Cards.NO_CARD, c.cardBeingPlaced);

		Headless.frames(main, 60);
		Headless.tap(main, 50, 50);
		assertEquals(1, c.cardsAvailable);
		assertTrue(c.spine.isAnimationActive("idle"));
	}

	@Test
	public void aStickerFromAPackIsPlacedOnItsSlot() {
		Stickers s = main.g.stickers;
		Rooms.open(8, s);
		takeAndRip();
		assertTrue(Headless.until(main, () -> s.stickerBeingPlaced != -1 && !s.spine.active()));
		Headless.frames(main, 30);
		int sticker = s.stickerBeingPlaced;
		turnTo(sticker / 7);
		assertEquals(sticker / 7, s.page);
		drag(s.pageBounds[sticker / 7][sticker % 7]);
		assertTrue(s.stickerObtained[sticker]);
		assertEquals(-1, s.stickerBeingPlaced);

		Headless.frames(main, 60);
		Headless.tap(main, 50, 50);
		assertEquals(1, s.stickersAvailable);
		assertTrue(s.spine.isAnimationActive("idle"));
	}
}
