/*
 * Covers level-up, the menu's app window, the mini-game reward bar, interstitials, saving across a
 * restart, and the coin and experience accounting, on one headless Main started by Rooms. The
 * tests share that Main and have no fixed order, so each test that opens an app leaves it with
 * leave, and the random override is undone in a finally block. The Phone counts interstitial
 * requests instead of showing them; stateKeptAcrossRestart replaces both main and phone with a
 * fresh boot. openGame loads a game by id through the app loader and waits until its assets are
 * loaded and the transition has ended.
 */
package com.fenlavex.cat;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.fenlavex.Headless;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.games.Burgers;
import com.fenlavex.rooms.Closet;
import com.fenlavex.utils.Storage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Level-up, the menu's app window, the reward bar, the interstitial and state across a restart. */
public class ProgressTest {

	static class Phone extends DesktopLauncher {
		int interstitials;

		@Override
		public void showInterstitial() {
			// Only counts; it does not call the launcher's own method.
			interstitials++;
		}
	}

	static Main main;
	static Phone phone;

	@BeforeClass
	public static void start() {
		// The assignment inside the call keeps phone pointing at the communicator of the current
		// Main.
		main = Rooms.start(phone = new Phone());
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	static boolean home() {
		return main.g.app == null && !main.g.appTransition.active();
	}

	static void openGame(int id) {
		main.g.appLoader.loadGame(id);
		assertTrue(Headless.until(main, () -> main.g.app != null && !main.g.app.loadingAssets && !main.g.appTransition.active()));
	}

	static void leave() {
		main.g.app.leave();
		assertTrue(Headless.until(main, ProgressTest::home));
	}

	@Test
	public void experienceLevelsUpAndThePetGrows() {
		Game g = main.g;
		Stats s = g.stats;
		assertEquals(1, s.level);
		assertEquals(0.5f, g.pet.size, 0);
		// Polled each frame: while the level-up app is showing, the largest pet size seen is kept.
		// The poll ends once that screen has been shown and the game is home again.
		s.addExperience((int) (s.targetExperience - s.experience) + 100); // 100 past the first 1100
		float[] grown = {0};
		boolean[] shown = {false};
		assertTrue(Headless.until(main, () -> {
			if (g.app == g.levelUp) {
				shown[0] = true;
				grown[0] = Math.max(grown[0], g.pet.size);
			}
			return shown[0] && home();
		}));
		assertEquals(2, s.level);
		assertEquals("the rest carries over", 100, s.experience, 0);
		// At level 2 the target is 1800, and the 100 beyond the old target carries over.
		assertEquals(1800, s.targetExperience, 0);
		assertEquals("grows on the level-up screen", 0.6f, grown[0], 0.001f);
		assertEquals(0.6f, g.pet.size, 0.001f);
	}

	@Test
	public void menuShowsAppsByCategoryAndOpensThem() {
		Game g = main.g;
		Menu menu = g.menu;
		// Opens the menu and waits until it is more than 90 percent open.
		Headless.tap(main, 416, 84);
		assertTrue(Headless.until(main, () -> menu.menuTween.getValue() > 0.9f));
		Headless.tap(main, 439, 340);
		assertTrue(Headless.until(main, () -> menu.appWindowOpen));
		// The category tabs along the top switch both the order array and the icon atlas: x 140 is
		// actions, 450 rooms and 40 casual games.
		Headless.tap(main, 140, 30);
		assertSame(Menu.actionOrder, menu.appOrder);
		Headless.tap(main, 450, 30);
		assertSame(Menu.roomOrder, menu.appOrder);
		assertSame(main.a.roomIconR, menu.appIconsR);
		Headless.tap(main, 40, 30);
		assertSame(Menu.casualOrder, menu.appOrder);
		assertSame(main.a.gameIconR, menu.appIconsR);
		Headless.tap(main, 60, 135); // the first casual game, 37
		assertTrue(g.appToLoad instanceof Burgers);
		assertTrue(Headless.until(main, () -> g.app instanceof Burgers && !g.app.loadingAssets && !g.appTransition.active()));
		leave();
		// Closes the app window and waits until its tween is fully back.
		Headless.tap(main, 445, 765);
		assertTrue(Headless.until(main, () -> !menu.appWindowOpen && menu.appWindowTween.getValue() == 0));
	}

	@Test
	public void rewardBarGivesCoinsCardsOrStickers() {
		Game g = main.g;
		int[] kind = {0};
		// Only nextInt(3) is forced, and it returns kind[0], which picks the prize; any other
		// bound stays random.
		MathUtils.random = new RandomXS128() {
			@Override
			public int nextInt(int n) {
				return n == 3 ? kind[0] : super.nextInt(n);
			}
		};
		try {
			openGame(37);
			for (kind[0] = 0; kind[0] < 3; kind[0]++) {
				int coins = g.coins, cards = g.cards.cardsAvailable, stickers = g.stickers.stickersAvailable;
				// Inside a game, 300 coins fill the bar. The prize is 100 extra coins for kind 0,
				// a card for kind 1 and a sticker for kind 2.
				g.addCoins(300); // fills the bar
				assertEquals(1, g.miniGameProgress, 0);
				// Waits for the reset to begin and then to end, so the prize has been handed out
				// before the counts are checked.
				assertTrue(Headless.until(main, () -> g.resettingProgressBar));
				assertTrue(Headless.until(main, () -> !g.resettingProgressBar));
				assertEquals("coins " + kind[0], coins + 300 + (kind[0] == 0 ? 100 : 0), g.coins);
				assertEquals("cards " + kind[0], cards + (kind[0] == 1 ? 1 : 0), g.cards.cardsAvailable);
				assertEquals("stickers " + kind[0], stickers + (kind[0] == 2 ? 1 : 0), g.stickers.stickersAvailable);
			}
		} finally {
			MathUtils.random = new RandomXS128();
		}
		leave();
	}

	@Test
	public void interstitialAfterAnApp() {
		Game g = main.g;
		// A timer of -1 counts as run down, so leaving the game shows one interstitial and
		// restarts the timer near 150.
		g.adTimer = -1;
		int shown = phone.interstitials;
		openGame(37);
		leave();
		assertEquals("no listing server: the network's interstitial", shown + 1, phone.interstitials);
		assertEquals(150, g.adTimer, 1);

		// With the timer near 150, this call shows nothing; at -1 with ads removed, nothing is
		// shown either, so the count stays shown + 1.
		g.showInterstitial(); // not yet run down
		g.adTimer = -1;
		g.removedAds = true;
		g.showInterstitial();
		g.removedAds = false;
		assertEquals(shown + 1, phone.interstitials);
	}

	@SuppressWarnings("unchecked")
	static Storage closetStorage() throws Exception {
		// Closet keeps its storage in a private field, so it is read by reflection.
		Field f = Closet.class.getDeclaredField("storage");
		f.setAccessible(true);
		return (Storage) f.get(main.g.closet);
	}

	@Test
	public void stateKeptAcrossRestart() throws Exception {
		Game g = main.g;
		g.coins = 1234;
		// Floor 5 is unlocked while floor 4 is equipped, so the check can tell what is saved as
		// unlocked from what is saved as equipped.
		g.mainRoomShop.storage[MainRoom.BEDROOM].unlock(MainShop.FLOOR, 5);
		g.mainRoom.interior[MainRoom.BEDROOM][MainShop.FLOOR] = 4;
		closetStorage().unlock(Closet.HAT, 3);
		g.pet.hat = 3;
		g.pet.hatVisible = true;
		// Pause saves the state; the reboot reads it back into a new Game.
		main.pause();
		main = Rooms.boot(phone = new Phone());
		g = main.g;
		assertEquals(1234, g.coins);
		assertTrue(g.mainRoomShop.storage[MainRoom.BEDROOM].isUnlocked(MainShop.FLOOR, 5));
		assertEquals(4, g.mainRoom.interior[MainRoom.BEDROOM][MainShop.FLOOR]);
		assertTrue(closetStorage().isUnlocked(Closet.HAT, 3));
		assertEquals(3, g.pet.hat);
		assertTrue(g.pet.hatVisible);
	}

	@Test
	public void coinAndExperienceAccounting() {
		Game g = main.g;
		Stats s = g.stats;
		int coins = g.coins, earned = g.coinsEarned, level = s.level;
		float exp = s.experience, bar = g.miniGameProgress;
		// Fifty coins give 100 experience; outside a game the bar does not move.
		g.addCoins(50);
		assertEquals(coins + 50, g.coins);
		assertEquals(earned + 50, g.coinsEarned);
		assertEquals("two experience a coin", exp + 100, s.experience, 0);
		assertEquals("the gift bar fills only in a game", bar, g.miniGameProgress, 0);

		// Adds one less than the target, then waits for the displayed value to catch up; the level
		// must not change.
		s.addExperience((int) (s.targetExperience - s.experience) - 1);
		assertTrue(Headless.until(main, () -> s.displayExperience == s.experience));
		assertEquals("one short of the target", level, s.level);

		// Pairs of level and size in percent, for example level 5 gives 0.70. Levels 14 and 40
		// both give 1.0.
		int[][] sizes = { { 1, 50 }, { 2, 60 }, { 4, 60 }, { 5, 70 }, { 14, 100 }, { 40, 100 } };
		for (int[] ls : sizes) {
			s.level = ls[0];
			g.pet.setLevelSize();
			assertEquals("level " + ls[0], ls[1] / 100f, g.pet.size, 0.001f);
		}
		// Puts back the level and the size, so later tests see the pet as before.
		s.level = level;
		g.pet.setLevelSize();
	}
}
