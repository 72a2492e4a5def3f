/*
 * Drives the main-room shop, the closet, the settings window and the rate prompt by taps on a
 * headless Main. Its preferences are set as the introduction leaves them, with shirt 15 worn. The
 * Phone answers every confirm with yes and records opened URLs, questions asked, notifications and
 * video requests; the replaced text input answers any name request at once with typedName. Tests
 * share the Main and set the level and coins themselves before each purchase. boot replaces both
 * main and phone, so the phone's records start empty after every reboot. RIGHT, LEFT and BUY are
 * the tap positions of the bottom buttons, used by both the shop and the closet.
 */
package com.fenlavex.cat;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.fenlavex.Headless;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.interfaces.ConfirmInterface;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shop, the closet, the settings window and the rate prompt, driven by touches. */
public class ShopTest {

	/** The phone answers yes to questions and records what the game asks of it. */
	static class Phone extends DesktopLauncher {
		/**
		 * Kept in order, so a test can compare the exact sequence of what the game asked for.
		 */
		List<String> urls = new ArrayList<>(), asked = new ArrayList<>();
		int notifications, videos;

		@Override
		public void confirm(ConfirmInterface ci, String question) {
			asked.add(question);
			ci.yes();
		}

		@Override
		public void openURL(String url) {
			urls.add(url);
		}

		@Override
		public void setNotification(String title, String text, int minutes, int type) {
			notifications++;
		}

		@Override
		public void showRewardedVideo(int type) {
			videos++;
			// Calls through so the desktop launcher's own handling still runs; the unlock and the
			// coin reward in the video test depend on it.
			super.showRewardedVideo(type);
		}
	}

	static Main main;
	static Phone phone;
	static String typedName = "Tom";

	@BeforeClass
	public static void start() {
		Headless.start();
		Gdx.input = Headless.input = new Headless.Touch() {
			@Override
			public void getTextInput(TextInputListener listener, String title, String text, String hint) {
				// Answers synchronously, so the name is already set when the tap returns.
				listener.input(typedName);
			}
		};
		Rooms.introduced().putInteger("shirt", 15).putBoolean("shirtVisible", true).flush(); // as the introduction leaves it
		boot();
	}

	static void boot() {
		// Each boot makes a new Phone, so counts and lists begin empty.
		main = Rooms.boot(phone = new Phone());
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	static void openMenu() {
		Headless.tap(main, 416, 84);
		assertTrue(Headless.until(main, () -> main.g.menu.menuTween.getValue() > 0.9f));
	}

	/** Taps a room's icon in the stats bar: 0 kitchen, 1 bathroom, 2 bedroom. */
	static void room(int r) {
		// The icons sit 120 pixels apart, starting at x 63.
		Headless.tap(main, 63 + r * 120, 83);
		assertTrue(Headless.until(main, () -> main.g.mainRoom.room == r && !main.g.mainRoom.changingRoom));
	}

	static MainShop openShop() {
		openMenu();
		Headless.tap(main, 439, 180);
		assertTrue(Headless.until(main, () -> main.g.mainRoomShop.active));
		return main.g.mainRoomShop;
	}

	static void closeShop() {
		Headless.tap(main, 440, 667);
		// Also waits until the stats bar is visible again and its tween has ended, so the next
		// taps reach the room.
		assertTrue(Headless.until(main, () -> !main.g.mainRoomShop.active && !main.g.mainRoomShop.tweenActive
				&& main.g.stats.statsVisible && !main.g.stats.tweenActive));
	}

	static final float[] RIGHT = {395, 50}, LEFT = {85, 50}, BUY = {240, 50};

	static void tap(float[] at, int times) {
		for (int i = 0; i < times; i++) Headless.tap(main, at[0], at[1]);
	}

	@Test
	public void buyAndEquipRoomItemByRoomAndCategory() {
		Game g = main.g;
		room(MainRoom.BATHROOM);
		g.stats.level = 10;
		g.coins = 2000;
		MainShop shop = openShop();
		Headless.tap(main, 433, 375); // right-hand item (washer)
		assertEquals(MainShop.RIGHT, shop.currentCategory);
		// Moving the arrow previews the item in the room, so interior already shows washer 2
		// before anything is bought.
		tap(RIGHT, 2); // past the free washer and the video washer: washer 2, 500 coins, level 4
		assertEquals(2, g.mainRoom.interior[1][3]);
		tap(BUY, 1);
		// 2000 minus the 500-coin price.
		assertEquals(1500, g.coins);
		assertTrue(shop.storage[1].isUnlocked(3, 2));
		assertTrue(shop.equipped);
		tap(LEFT, 2); // back to the free washer, equipped for nothing
		tap(BUY, 1);
		assertEquals(1500, g.coins);
		tap(RIGHT, 1); // only previewed, so leaving puts the equipped one back
		closeShop();
		// Closing restores the last item that was equipped, not the one only previewed.
		assertEquals(12, g.mainRoom.interior[1][3]);
	}

	@Test
	public void rewardedVideosUnlockItemsAndPayCoins() {
		Game g = main.g;
		g.stats.level = 10;
		room(MainRoom.KITCHEN);
		MainShop shop = openShop();
		Headless.tap(main, 210, 603); // wall
		tap(RIGHT, 1); // wall 1, after the free one, is unlocked by a video
		// A price of -1 marks an item unlocked by a video.
		assertEquals(-1, shop.price);
		int coins = g.coins, videos = phone.videos;
		tap(BUY, 1);
		assertEquals(videos + 1, phone.videos);
		assertTrue(shop.storage[0].isUnlocked(MainShop.WALL, 1));
		assertTrue(shop.equipped);
		// A video unlock costs no coins.
		assertEquals(coins, g.coins);
		closeShop();
		assertEquals(1, g.mainRoom.interior[0][MainShop.WALL]);

		// A rewarded video of type 0 pays 100 coins within one frame.
		phone.showRewardedVideo(0);
		Headless.frames(main, 1);
		assertEquals(coins + 100, g.coins);
	}

	@Test
	public void shopChecksLevelThenVideoThenCoins() {
		Game g = main.g;
		g.stats.level = 1;
		g.coins = 5000;
		room(MainRoom.KITCHEN);
		MainShop shop = openShop();
		Headless.tap(main, 87, 481); // left-hand item
		int videos = phone.videos;
		tap(RIGHT, 1); // left 1: a video item of level 2
		tap(BUY, 1);
		// Below the item's level, BUY does not even request the video.
		assertEquals("too low for the video", videos, phone.videos);
		tap(RIGHT, 1); // left 2: 500 coins, level 4
		tap(BUY, 1);
		// Level 4 is required, so at level 1 nothing is charged or unlocked.
		assertEquals(5000, g.coins);
		assertFalse(shop.storage[0].isUnlocked(MainShop.LEFT, 2));

		g.stats.level = 4;
		g.coins = 499;
		// LEFT and then RIGHT show left item 2 again. BUY then fails at 499 coins and succeeds at
		// exactly 500, leaving 0.
		tap(LEFT, 1);
		tap(RIGHT, 1);
		tap(BUY, 1);
		assertEquals("not enough coins", 499, g.coins);
		assertFalse(shop.storage[0].isUnlocked(MainShop.LEFT, 2));
		g.coins = 500;
		tap(BUY, 1);
		assertEquals(0, g.coins);
		assertTrue(shop.storage[0].isUnlocked(MainShop.LEFT, 2));

		tap(LEFT, 3); // past the first item the arrows wrap to the last: left 11, a video item of level 22
		assertEquals(11, shop.currentItem);
		closeShop();
		// The bought item stays equipped after the shop closes.
		assertEquals(2, g.mainRoom.interior[0][MainShop.LEFT]);
	}

	@Test
	public void closetBuysAndEquipsClothes() throws Exception {
		Game g = main.g;
		g.coins = 3000;
		g.stats.level = 11;
		openMenu();
		Headless.tap(main, 397, 260);
		assertTrue(Headless.until(main, () -> g.app == g.closet && !g.closet.loadingAssets && !g.appTransition.active()));
		tap(RIGHT, 1); // shirt 16: 2700 coins, level 11
		tap(BUY, 1);
		// 3000 minus the 2700 the shirt costs.
		assertEquals(300, g.coins);
		assertEquals(16, g.pet.shirt);
		tap(RIGHT, 1); // shirt 17 is tried on, but it needs level 12 (and a video)
		assertEquals(17, g.pet.shirt);
		int videos = phone.videos;
		tap(BUY, 1);
		assertEquals(videos, phone.videos);
		// Leaving the closet puts back shirt 16, the last one bought, rather than the shirt only
		// tried on.
		Headless.tap(main, 432, 660);
		assertTrue(Headless.until(main, () -> g.app == null && !g.appTransition.active()));
		assertEquals(16, g.pet.shirt);
		assertTrue(g.pet.shirtVisible);
	}

	@Test
	public void settingsToggleNameAndLinks() {
		Game g = main.g;
		openMenu();
		Headless.tap(main, 397, 420);
		assertTrue(Headless.until(main, () -> g.settingsTween.getValue() == 1));
		boolean sound = g.soundOn, music = g.musicOn;
		// The three switches on one row: sound, music and notifications.
		Headless.tap(main, 139, 329);
		Headless.tap(main, 240, 329);
		Headless.tap(main, 341, 329);
		assertEquals(!sound, g.soundOn);
		assertEquals(!music, g.musicOn);
		assertFalse(g.notifOn);
		phone.notifications = 0;
		// Pausing would set notifications if they were on; the count stays 0.
		main.pause();
		assertEquals("no notification once they are off", 0, phone.notifications);

		// Tapping the name field: the text input answers with "Tom" at once.
		Headless.tap(main, 200, 500);
		assertEquals("Tom", g.name);

		phone.urls.clear();
		phone.asked.clear();
		// The rate button asks exactly one question; the automatic yes records the store URL, and
		// the next tap adds the privacy policy URL before it.
		Headless.tap(main, 372, 540);
		assertEquals(1, phone.asked.size());
		Headless.tap(main, 140, 256);
		assertEquals("[http://www.studio.example/privacy-policy, market://details?id=YOUR_APP_ID]", phone.urls.toString());
		assertTrue(g.rated);

		Headless.tap(main, 240, 569);
		assertTrue(Headless.until(main, () -> g.settingsTween.getValue() == 0));
	}

	@Test
	public void ratePromptAfterHalfAnHourPlayed() {
		// timePlayed is counted in seconds, so 29 minutes is one minute below the threshold.
		main.g.timePlayed = 29 * 60;
		main.g.rated = false;
		main.pause();
		boot();
		assertFalse(main.g.showRatePrompt);
		main.g.timePlayed = 30 * 60;
		main.pause();
		boot();
		assertTrue(main.g.showRatePrompt);
		// Tapping the prompt hides it and opens a single URL; the list is new because boot made a
		// new Phone.
		Headless.tap(main, 240, 272);
		assertFalse(main.g.showRatePrompt);
		assertEquals("[market://details?id=YOUR_APP_ID]", phone.urls.toString());
	}
}
