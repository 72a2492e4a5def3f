/*
 * Starts one headless Main whose launcher stores each notification's minutesFromNow in notifyIn,
 * then drives main.g.stats directly. The tests push the three stats past both ends and check that
 * mood follows. They also make loadData read hand-written prefs whose last-played time lies in the
 * future.
 */
package com.fenlavex.cat;

import static org.junit.Assert.*;

import com.fenlavex.Headless;
import com.fenlavex.desktop.DesktopLauncher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Stats' values stay within their bounds, however much is added, taken or waited. */
public class StatsRulesTest {

	static Main main;
	/**
	 * Written only by the launcher override, and read after setNotification.
	 */
	static int notifyIn;

	@BeforeClass
	public static void start() {
		main = Rooms.start(new DesktopLauncher() {
			@Override
			public void setNotification(String title, String text, int minutesFromNow, int type) {
				notifyIn = minutesFromNow;
			}
		});
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	@Test
	public void statsAndMoodStayWithinBounds() {
		Stats s = main.g.stats;
		for (int i = 0; i < 3; i++) s.modifyStat(i, 5);
		assertArrayEquals(new float[] { 1, 1, 1 }, s.stat, 0);
		assertEquals("mood tops out at 2", 2, main.g.pet.mood);
		s.mins[Stats.HUNGER] = 100 * Stats.TICKS_HUNGER + 3; // 100 ticks would take 5
		s.statUpdate();
		assertEquals(0, s.stat[Stats.HUNGER], 0);
		// Only whole ticks are spent, so the 3 leftover minutes stay for the next update.
		assertEquals(3, s.mins[Stats.HUNGER]);
		s.modifyStat(Stats.HYGIENE, -5);
		s.modifyStat(Stats.SLEEP, -5);
		assertArrayEquals(new float[] { 0, 0, 0 }, s.stat, 0);
		assertEquals(0, main.g.pet.mood);
		s.setNotification();
		assertEquals("an empty stat notifies no sooner than 30 minutes", 30, notifyIn);
	}

	@Test
	public void aClockSetBackCountsAsNoTimeAway() {
		Stats s = main.g.stats;
		main.g.save(false);
		for (int i = 0; i < 3; i++) main.prefs.putInteger("mins" + i, 0).putFloat("stat" + i, .5f);
		// This is minutes since the epoch, 1000 ahead of now; no time may elapse and the stats
		// stay at .5.
		main.prefs.putLong("lastTimePlayed", System.currentTimeMillis() / 60000 + 1000);
		s.loadData();
		assertEquals(0, s.time_elapsed);
		assertArrayEquals(new float[] { .5f, .5f, .5f }, s.stat, 0);
	}
}
