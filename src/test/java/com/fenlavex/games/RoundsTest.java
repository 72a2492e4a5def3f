/*
 * Plays games through their round cycle on one shared headless Main. play opens a game, waits out
 * loading and the transition, then taps Play. The tests cover BirdJump losing twice, GoldMiner
 * opened three times, and Match3 won by swapping its hinted pair. Match3 is also given a fixed
 * Random so its dealt board has no move.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import java.util.Random;

import com.badlogic.gdx.Gdx;
import com.fenlavex.Headless;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A game's round from its start to the next: game over, the fade and a fresh round. */
public class RoundsTest {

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

	/** Opens game id from the Menu's loader and taps Play on its instructions. */
	static void play(int id) {
		g.appLoader.loadGame(id);
		// Waits until the app exists, its assets are loaded and the opening transition has
		// finished, so the Play tap reaches the instructions.
		assertTrue(Headless.until(main, () -> g.app != null && !g.app.loadingAssets && !g.appTransition.active()));
		Headless.frames(main, 30);
		Headless.tap(main, 312, 245);
		Headless.frames(main, 30);
	}

	@Test
	public void aSecondGameOverDuringTheFadeBackStartsANewRound() {
		play(35);
		BirdJump bird = (BirdJump) g.app;
		Headless.tap(main, 240, 400);
		assertTrue(Headless.until(main, () -> bird.gameOver));
		assertTrue(Headless.until(main, () -> !bird.gameOver));
		Headless.tap(main, 240, 400);
		assertTrue(Headless.until(main, () -> bird.gameOver));
		// The second game over must land while the fade back is still running, which is the case
		// under test.
		assertTrue("lost again while the fade runs", bird.transition.active());
		assertTrue(Headless.until(main, () -> !bird.gameOver && !bird.transition.active()));
		Headless.tap(main, 240, 400);
		assertFalse(bird.waitingToStart);
		Rooms.exit(443, 632);
	}

	/**
	 * Guards three full open-and-exit cycles.
	 */
	@Test(timeout = 120000)
	public void goldMinerDealsFreshStonesOnEachOpening() {
		for (int i = 0; i < 3; i++) {
			play(34);
			GoldMiner miner = (GoldMiner) g.app;
			assertTrue(miner.stones.size >= 8 && miner.stones.size <= 15);
			Headless.tap(main, 240, 400);
			// The tap must start the rope, proving the fresh opening accepts input.
			assertTrue(miner.extendingRope);
			Rooms.exit(443, 660);
		}
	}

	@Test
	public void match3RoundEndsSavesTheRecordAndDealsANewBoard() {
		play(26);
		Match3 m3 = (Match3) g.app;
		assertTrue(Headless.until(main, () -> m3.hintCandy1 != null));
		// These are the grid coordinates of the two candies the idle hint proposes swapping.
		int[] a = cell(m3, m3.hintCandy1), b = cell(m3, m3.hintCandy2);
		int coins = g.coins;
		Headless.press(main, centreX(a[0]), centreY(a[1]));
		Headless.moveTo(main, centreX(b[0]), centreY(b[1]));
		Headless.release(main);
		assertTrue(Headless.until(main, () -> g.coins > coins));
		assertTrue(Headless.until(main, () -> m3.gameOverT > 0));
		// Coins earned this round, which the saved "candyRecord" must equal.
		int score = g.coins - coins;
		assertTrue(Headless.until(main, () -> m3.gameOverT <= 0));
		assertEquals(score, Gdx.app.getPreferences("cat").getInteger("candyRecord"));
		assertEquals(Match3.TOTAL_TIME, m3.time_remaining, 0.1f);
		// A fresh 8 by 8 board of 64 candies.
		assertEquals(64, m3.candy.size());
	}

	/** A board dealt with no move is dealt anew when the idle hint finds none, and no hint shows. */
	@Test
	public void match3BoardWithNoMoveIsDealtAgain() {
		play(26);
		Match3 m3 = (Match3) g.app;
		m3.gen = new Random() {
			int k;

			@Override
			public int nextInt(int bound) {
				// k counts calls, and the result is (k % 8 + k / 8 % 8) % bound, so k = 9 gives (1
				// + 1) % 5 = 2 when bound is 5.
				return (k % 8 + k++ / 8 % 8) % bound; // diagonal stripes of five colours
			}
		};
		m3.rePopulateGrid();
		Object corner = m3.grid[0][0];
		// A new object in the corner shows the board was dealt again.
		assertTrue(Headless.until(main, () -> m3.grid[0][0] != corner));
		Headless.frames(main, 30);
		assertFalse(m3.showingHint);
		Rooms.exit(443, 658);
	}

	static int[] cell(Match3 m3, Object candy) {
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				if (m3.grid[x][y] == candy) return new int[] {x, y};
		// Reached only if the candy is on none of the 64 cells.
		throw new AssertionError("not on the board");
	}

	static float centreX(int tx) {
		// Centre of column tx, so tx = 0 gives X_OFFSET plus half of TILE_W.
		return Match3.X_OFFSET + (tx + 0.5f) * Match3.TILE_W;
	}

	static float centreY(int ty) {
		return Match3.Y_OFFSET + (ty + 0.5f) * Match3.TILE_H;
	}
}
