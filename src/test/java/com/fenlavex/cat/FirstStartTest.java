/*
 * Drives one headless first start through its steps, relying on the method-name order because each
 * test continues from the state the previous one left: consent, hatching and naming, the bath, the
 * first feeding, the lamp, then a second start. Static fields carry the state between tests: the
 * Main, a Phone that keeps the consent callback instead of answering it, and the name dialog's
 * listener, caught by a replaced text input. The introduction's private fields stage, needSponge
 * and staticBubbles are read by reflection to tell when a step is finished. Only the last test
 * boots a second Main, on the preferences the first run saved.
 */
package com.fenlavex.cat;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.Headless;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.interfaces.ConfirmInterface;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new user's first start, in order: consent, the introduction by touches, the main room; then a second start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstStartTest {

	static Main main;
	/**
	 * Created statically so that start can pass it to boot and the first test can read how often
	 * consent was asked.
	 */
	static Phone phone = new Phone();
	/**
	 * Stays null until the game asks for the pet's name; the hatching test polls for that.
	 */
	static TextInputListener nameDialog;

	/** The desktop communicator, with the consent dialog held open for the test to answer. */
	static class Phone extends DesktopLauncher {
		ConfirmInterface consent;
		int consentShown;

		@Override
		public void showGDPR(ConfirmInterface ci) {
			// The callback is kept but not answered, so loading waits on the dialog until the test
			// calls yes.
			consent = ci;
			consentShown++;
		}
	}

	@BeforeClass
	public static void start() {
		Headless.start();
		// The override records the listener without answering it, so the test chooses what is
		// typed and when.
		Gdx.input = Headless.input = new Headless.Touch() {
			@Override
			public void getTextInput(TextInputListener listener, String title, String text, String hint) {
				nameDialog = listener;
			}
		};
		// Booted only after the input is replaced, so the game uses the test's input from its
		// first frame.
		main = Headless.boot(phone);
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	/**
	 * Reads a private field of the introduction app; a reflective failure becomes an
	 * AssertionError, so the test fails without a throws clause.
	 */
	static Object field(String name) {
		try {
			Field f = main.g.introduction.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(main.g.introduction);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int stage() {
		return (Integer) field("stage");
	}

	/** Presses at (x, y), drags to (tx, ty) over the given frames and holds there. */
	static void drag(float x, float y, float tx, float ty, int frames) {
		Headless.input.x = x;
		Headless.input.y = y;
		Headless.input.down = Headless.input.just = true;
		Headless.frames(main, 1);
		// Moves linearly: from x 96 to 240 over 10 frames, each frame adds 14.4, and step i ==
		// frames lands exactly on tx. The touch is never lifted, so the caller must call release.
		for (int i = 1; i <= frames; i++) {
			Headless.input.x = x + (tx - x) * i / frames;
			Headless.input.y = y + (ty - y) * i / frames;
			Headless.frames(main, 1);
		}
	}

	static void release() {
		// Two frames after lifting, so the game has handled the release before the next assertion.
		Headless.input.down = false;
		Headless.frames(main, 2);
	}

	@Test
	public void a_loadingWaitsForConsentThenShowsTheGame() {
		assertEquals(1, phone.consentShown);
		assertTrue(Headless.until(main, () -> main.a.done));
		// Ninety frames after the assets finish, the screen is still LOADING, which shows the wait
		// is on the consent answer.
		Headless.frames(main, 90);
		assertEquals("the game waits for the answer", Main.LOADING, main.screen);
		phone.consent.yes();
		assertTrue(Headless.until(main, () -> main.screen == Main.GAME));
		assertTrue(main.prefs.getBoolean("shownGDPR"));
		assertTrue(main.introduction);
		assertSame(main.g.introduction, main.g.app);
	}

	@Test
	public void b_eggHatchesOnTapsAndThePetIsNamed() {
		assertTrue("the egg hatches", Headless.until(main, () -> {
			// Taps the egg once per polled frame until the game asks for a name.
			Headless.tap(main, 240, 304);
			return nameDialog != null;
		}));
		assertEquals(0, stage());
		// Empty input keeps the default name; a ten-letter name is cut to its first eight letters.
		// The stage only advances after a frame.
		nameDialog.input("");
		assertEquals("Oliver", main.g.name);
		nameDialog.input("Whiskerton");
		assertEquals("Whiskert", main.g.name);
		Headless.frames(main, 1);
		assertEquals(1, stage());
	}

	@Test
	public void c_bathWithSpongeAndShower() {
		Headless.frames(main, 40); // the bath slides in
		// Drags the sponge onto the pet and keeps holding it. The loop then scrubs inside a 50 by
		// 80 box, using periods of 7 and 11 so the positions keep changing, until needSponge
		// clears or 600 frames pass.
		drag(96, 131, 240, 270, 10);
		for (int i = 0; i < 600 && (Boolean) field("needSponge"); i++) {
			Headless.input.x = 215 + 50 * (i % 7) / 6f;
			Headless.input.y = 230 + 80 * (i % 11) / 10f;
			Headless.frames(main, 1);
		}
		assertTrue(main.g.stats.stat[Stats.HYGIENE] >= .5f);
		release();
		// Drags the shower up from the bottom, then sweeps it across 80 pixels until hygiene is
		// full and no bubbles are left, giving up after 3000 frames.
		drag(240, 600, 240, 478, 10);
		for (int i = 0; i < 3000 && (main.g.stats.stat[Stats.HYGIENE] < 1 || ((Array<?>) field("staticBubbles")).size > 0); i++) {
			Headless.input.x = 200 + 80 * (i % 9) / 8f;
			Headless.frames(main, 1);
		}
		release();
		assertTrue(Headless.until(main, () -> stage() == 2));
	}

	@Test
	public void d_firstFeeding() {
		Headless.frames(main, 40); // the plate slides in
		for (int food = 0; food < 2; food++) {
			// Each piece goes from the plate to the mouth, and the next one waits until the
			// chewing ends.
			drag(240, 86, 240, 266, 10);
			release();
			assertTrue("chewing", main.g.pet.isAnimationActive("food_chew"));
			Headless.until(main, () -> !main.g.pet.isAnimationActive("food_chew"));
		}
		assertEquals(1, main.g.stats.stat[Stats.HUNGER], 0);
		assertTrue(Headless.until(main, () -> stage() == 3));
	}

	@Test
	public void e_lampOffSleepsIntoTheMainRoom() {
		// Tapping the lamp ends the introduction; the room then closes and the game saves
		// introductionCompleted.
		Headless.tap(main, 381, 160);
		assertTrue(Headless.until(main, () -> main.g.app == null && !main.g.appTransition.active()));
		assertTrue(main.prefs.getBoolean("introductionCompleted"));
		assertFalse(main.introduction);
		assertEquals(MainRoom.BEDROOM, main.g.mainRoom.room);
		Headless.tap(main, 240, 600); // any touch ends the hint and shows coins and stats
		Headless.frames(main, 30);
		assertFalse(main.g.mainRoom.introduction);
		assertTrue(main.g.stats.statsVisible);
		assertTrue(main.g.coinsVisible);
	}

	@Test
	public void f_secondStartSkipsConsentAndIntroduction() {
		// Pause saves the state; a new Phone counts consent requests from zero.
		main.pause();
		Phone second = new Phone();
		main = Headless.boot(second);
		assertTrue(Headless.until(main, () -> main.screen == Main.GAME));
		// Consent is not asked again because shownGDPR was saved on the first start.
		assertEquals(0, second.consentShown);
		assertFalse(main.introduction);
		assertNull(main.g.app);
		assertEquals("Whiskert", main.g.name);
	}
}
