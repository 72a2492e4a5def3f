/*
 * Exercises the kitchen of a headless Main started past its introduction; the Main, Game and
 * Kitchen are shared by all the tests. Before each test, reset puts back the real audio backend,
 * runs 60 frames so earlier animations settle, and empties the food, so each test adds only what
 * it needs. The microphone tests replace Gdx.audio with MockAudio subclasses whose recorder and
 * device block on CountDownLatches; this lets the test see the recording and playback states
 * before it lets those threads finish. The communicator counts microphone permission requests, to
 * show when the kitchen asks again.
 */
package com.fenlavex.cat;

import static org.junit.Assert.*;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudioDevice;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudioRecorder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fenlavex.Headless;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.utils.shop.Prices;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Kitchen: the fridge and its shop, feeding, the window and the microphone, by touches. */
public class KitchenTest {

	static Main main;
	static Game g;
	static Kitchen k;
	/**
	 * Counts requestPermissionMicrophone calls; each microphone test sets it to zero first.
	 */
	static int micRequests;
	/**
	 * The backend from startup, kept so that reset can restore it after a test has swapped it.
	 */
	static Audio audio;

	@BeforeClass
	public static void start() {
		main = Rooms.start(new DesktopLauncher() {
			@Override
			public void requestPermissionMicrophone() {
				micRequests++;
				super.requestPermissionMicrophone();
			}
		});
		g = main.g;
		k = g.mainRoom.kitchen;
		audio = Gdx.audio;
	}

	@AfterClass
	public static void stop() {
		Headless.stop();
	}

	@Before
	public void reset() {
		Gdx.audio = audio;
		Headless.frames(main, 60);
		k.food.clear();
		k.currentFood = null;
	}

	/** Presses at (x, y), drags to (tx, ty) and lets go there. */
	static void drag(float x, float y, float tx, float ty) {
		// Press, move and release fall in separate frames, so the kitchen sees the pickup, the
		// movement and the drop one at a time.
		Headless.press(main, x, y);
		Headless.frames(main, 1);
		Headless.moveTo(main, tx, ty);
		Headless.frames(main, 1);
		Headless.release(main);
	}

	static void openFridge() {
		Headless.tap(main, 60, 450);
		// Also waits until the kitchen's detector holds input, so later taps reach the fridge
		// rather than the room.
		assertTrue(Headless.until(main, () -> k.fridgeOpen && Gdx.input.getInputProcessor() == k.detector));
	}

	@Test
	public void fridgeOpensBuysFoodAndCloses() {
		g.coins = 1000;
		openFridge();
		Headless.tap(main, 150, 500); // the first shelf, item 0
		// A single tap on the first shelf buys item 0 at its listed price.
		assertEquals(1000 - Prices.FOOD[0], g.coins);
		assertEquals(1, k.getFoodQuantity(0));
		Headless.tap(main, 240, 574);
		assertTrue(Headless.until(main, () -> !k.fridgeOpen));
		// Closing the fridge hands input back to the main room's detector.
		assertSame(g.mainRoom.detector, Gdx.input.getInputProcessor());
	}

	@Test
	public void feedingRaisesHungerAndUsesTheFood() {
		k.addFood(Kitchen.FRIDGE, 0);
		g.stats.stat[0] = 0.5f;
		// Drags from the food's place below the pet to the mouth circle.
		drag(240, 159, k.mouthCircle.x, k.mouthCircle.y);
		Headless.frames(main, 30);
		assertTrue(g.stats.stat[0] > 0.5f);
		assertEquals(0, k.food.size);
		assertNull(k.currentFood);
	}

	@Test
	public void knockingOnTheWindow() {
		Headless.tap(main, 350, 540);
		assertTrue(k.windowTween.getValue() > 0);
		// The knock raises the window tween, and it runs back down to 0 by itself.
		assertTrue(Headless.until(main, () -> k.windowTween.getValue() == 0));
	}

	/** Holds the recording or playback thread until the test lets it go on. */
	static void hold(CountDownLatch latch) {
		try {
			// Waits at most 30 seconds, so a test that fails before counting down still lets the
			// audio thread end; an interrupt is recorded again on the thread.
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Test
	public void microphoneRecordsAndPlaysBack() {
		// The pet records, then plays back every second recorded sample, and the music comes back.
		micRequests = 0;
		CountDownLatch recorded = new CountDownLatch(1), played = new CountDownLatch(1);
		// A one-element array, so the anonymous device can hand out the samples it was given.
		short[][] playback = new short[1][];
		Gdx.audio = new MockAudio() {
			@Override
			public AudioRecorder newAudioRecorder(int rate, boolean mono) {
				return new MockAudioRecorder() {
					@Override
					public void read(short[] samples, int offset, int numSamples) {
						// Fills each read with the index within that read, then blocks until the
						// test counts down recorded.
						for (int i = 0; i < numSamples; i++) samples[offset + i] = (short) i;
						hold(recorded);
					}
				};
			}

			@Override
			public AudioDevice newAudioDevice(int rate, boolean mono) {
				return new MockAudioDevice() {
					@Override
					public void writeSamples(short[] samples, int offset, int numSamples) {
						// Copies only the written range, since the buffer may be longer.
						playback[0] = Arrays.copyOfRange(samples, offset, offset + numSamples);
						hold(played);
					}
				};
			}
		};
		// Tapping the microphone mutes the music at once.
		Headless.tap(main, 410, 320);
		assertEquals(0, main.MUSIC_VOLUME, 0);
		assertTrue(Headless.until(main, () -> k.spineMic.isAnimationActive("rec")));
		recorded.countDown();
		assertTrue(Headless.until(main, () -> k.spineMic.isAnimationActive("play")));
		assertTrue(g.pet.isAnimationActive("talking"));
		played.countDown();
		assertTrue(Headless.until(main, () -> main.MUSIC_VOLUME == Main.DEFAULT_MUSIC_VOLUME));
		assertTrue(k.spineMic.isAnimationActive("idle"));
		// 88200 samples are played, and sample i holds 2i, so each played value is the recorded
		// value at twice its position. No permission was requested because the recorder worked.
		assertEquals(88200, playback[0].length);
		for (int i = 0; i < playback[0].length; i++) assertEquals((short) (2 * i), playback[0][i]);
		assertEquals(0, micRequests);
	}

	@Test
	public void kitchenRules() {
		// Too few coins buy nothing; a second purchase adds to the same food; back closes the fridge.
		g.coins = Prices.FOOD[0] - 1;
		// With one coin too few, the tap on the shelf below must change neither the coins nor the
		// food.
		openFridge();
		Headless.tap(main, 150, 500);
		assertEquals(Prices.FOOD[0] - 1, g.coins);
		assertEquals(0, k.getFoodQuantity(0));
		g.coins = 1000;
		Headless.tap(main, 150, 500);
		Headless.tap(main, 150, 500);
		// Two purchases of the same item keep a single food entry with quantity 2.
		assertEquals(1, k.food.size);
		assertEquals(2, k.getFoodQuantity(0));
		// Back is held for exactly one frame and then cleared, so it is not handled twice.
		Headless.input.back = true;
		Headless.frames(main, 1);
		Headless.input.back = false;
		assertTrue(Headless.until(main, () -> !k.fridgeOpen));

		// A full pet refuses the food, and food let go away from the mouth is kept.
		g.stats.stat[0] = 1;
		// A full pet refuses the food. The drop at y 500 is away from the mouth, so both portions
		// remain and hunger stays at 0.5.
		drag(240, 159, k.mouthCircle.x, k.mouthCircle.y);
		g.stats.stat[0] = 0.5f;
		drag(240, 159, 240, 500);
		Headless.frames(main, 30);
		assertEquals(2, k.getFoodQuantity(0));
		assertEquals(0.5f, g.stats.stat[0], 0);

		// The arrows step through the foods and wrap around.
		k.addFood(Kitchen.FRIDGE, 1);
		// With two foods, the right arrow goes from 0 to 1, and a second tap wraps around to 0.
		Headless.tap(main, 325, 167);
		assertEquals(1, k.currentFood.index);
		Headless.tap(main, 325, 167);
		assertEquals(0, k.currentFood.index);

		// With no microphone the recorder fails quietly: one granted retry, then it stops.
		micRequests = 0;
		Gdx.audio = new MockAudio() {
			@Override
			public AudioRecorder newAudioRecorder(int rate, boolean mono) {
				// Failing in the constructor stands for a device with no microphone.
				throw new GdxRuntimeException("Error creating JavaSoundAudioRecorder.");
			}
		};
		Headless.tap(main, 410, 320);
		Headless.frames(main, 90);
		// Two permission requests, then no more attempts, and the music volume is back to the
		// default.
		assertEquals(2, micRequests);
		assertEquals(Main.DEFAULT_MUSIC_VOLUME, main.MUSIC_VOLUME, 0);
	}
}
