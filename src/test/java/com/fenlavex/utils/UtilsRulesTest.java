/*
 * Checks the small rules the utilities keep, using one Game shared by all tests from a single
 * Rooms.start() boot. Transition is driven by explicit update steps to pin its fade rate, its
 * callback id and its restart behaviour. Tools is checked on angles in each quadrant, on distance
 * and on not-found results, and DragableObject on a single release and a glide back. Coin removal
 * runs through real frames of main, and that test clears coinArray so the shared Game is left
 * without coins.
 */
package com.fenlavex.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import com.fenlavex.Headless;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: Transition's order, Tools' angles and look-ups, DragableObject, Coin. */
public class UtilsRulesTest {

	static Main main;
	static Game g;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
		assertTrue(Headless.until(main, () -> !main.assetTransition.active()));
		g = main.g;
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	@Test
	public void transitionFadesCallsWhenBlackRestartsThenFadesBack() {
		List<Float> doneAt = new ArrayList<>();
		// A one-slot holder lets the callback read the Transition while it is still being built.
		Transition[] t = new Transition[1];
		t[0] = new Transition(g, id -> {
			assertEquals(9, id);
			doneAt.add(t[0].alpha);
		});
		assertFalse(t[0].started());
		t[0].start(7);
		t[0].update(0.25f);
		// 0.25 s reaches alpha 0.5, so the fade to black takes 0.5 s.
		assertEquals(0.5f, t[0].alpha, 1e-4);
		t[0].start(9); // restarts with the new id, from the darkness reached
		t[0].update(0.2f);
		assertTrue(doneAt.isEmpty());
		t[0].update(0.1f);
		// 0.5 + 0.2 + 0.1 reaches black: the callback runs once, at alpha 1, with the newest id 9.
		assertEquals(List.of(1f), doneAt);
		t[0].update(0.3f);
		t[0].start(9); // in the fade back: black again, and called again
		t[0].update(0.5f);
		assertEquals(2, doneAt.size());
		doneAt.clear();
		t[0].update(0.15f); // blackout of 0.2 s holds the black
		assertEquals(1f, t[0].alpha, 0);
		// A full second more finishes the fade back without another callback.
		for (int i = 0; i < 10; i++) t[0].update(0.1f);
		assertEquals(0, doneAt.size());
		assertFalse(t[0].active());
		assertTrue(t[0].started());
		t[0].reset();
		assertFalse(t[0].started());
	}

	@Test
	public void toolsAnglesDistanceAndNotFound() {
		assertEquals(0, Tools.getAngle(0, 0, 5, 0), 1e-3);
		// Degrees counter-clockwise from the positive x axis, kept in 0..360, so the last case is
		// 315, not -45.
		assertEquals(45, Tools.getAngle(0, 0, 1, 1), 1e-3);
		assertEquals(135, Tools.getAngle(0, 0, -1, 1), 1e-3);
		assertEquals(225, Tools.getAngle(0, 0, -1, -1), 1e-3);
		assertEquals(315, Tools.getAngle(0, 0, 1, -1), 1e-3);
		assertEquals(5, Tools.dst(1, 1, 4, 5), 1e-5);
		// The first match wins among duplicates; a missing value gives -1.
		assertEquals(1, Tools.getPositionInArray(new int[] { 3, 5, 5 }, 5));
		assertEquals(-1, Tools.getPositionInArray(new int[] { 3, 5 }, 7));
		assertFalse(Tools.arrayContainsValue(new int[] { 3, 5 }, 7));
		assertFalse(Tools.arrayContainsValue(new String[] { "a", "b" }, "c"));
	}

	@Test
	public void dragableReleasesOnceThenReturnsToOrigin() {
		List<float[]> released = new ArrayList<>();
		DragableObject d = new DragableObject(g, 100, 100);
		d.setListener((x, y) -> released.add(new float[] { x, y }));
		d.startDraging();
		d.update(0.03f, 200, 300, true);
		assertTrue(released.isEmpty());
		// The release reports the last held point, 200,300, not the release frame's 250,350.
		d.update(0.03f, 250, 350, false);
		assertEquals(1, released.size());
		assertArrayEquals(new float[] { 200, 300 }, released.get(0), 0);
		assertFalse(d.draging());
		d.update(0.03f, 0, 0, false); // glides one step of 36
		assertFalse(d.atOrigin());
		// From 200,300 towards 100,100 the direction is (-1,-2)/sqrt 5, so one step of 36 moves x
		// by about 16.1, to about 183.9.
		assertEquals(200 - 36 / Math.sqrt(5), d.getX(), 0.01);
		d.update(1, 0, 0, false); // within one step: snaps
		assertTrue(d.atOrigin());
		assertFalse(d.draging());
		assertEquals(1, released.size());
	}

	@Test
	public void gameDropsCoinsAtZeroAlphaOrScale() {
		Coin flying = new Coin(g, 240, 300), gone = new Coin(g, 240, 400, 0), fading = new Coin(g, 240, 400, 1, false),
				stays = new Coin(g, 240, 400, 1, false, false, false);
		g.coinArray.addAll(flying, gone, fading, stays);
		Headless.frames(main, 1);
		// gone is dropped in the first frame; fading survives that frame but is dropped within 60
		// frames.
		assertFalse(g.coinArray.contains(gone, true));
		assertTrue(g.coinArray.contains(fading, true));
		Headless.frames(main, 60);
		assertFalse(g.coinArray.contains(flying, true));
		assertFalse(g.coinArray.contains(fading, true));
		assertTrue(g.coinArray.contains(stays, true));
		// The flying coin ends at the counter's x, within 1.
		assertEquals(Coin.counterX, flying.pos.x, 1);
		g.coinArray.clear();
	}
}
