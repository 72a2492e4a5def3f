package com.fenlavex.rooms;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.fenlavex.Headless;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Paint, pet evolution and piano, opened through AppLoader and driven by touches. */
public class CreativeRoomsTest {

	static Main main;

	@BeforeClass
	public static void start() {
		main = Rooms.start();
		Gdx.files.local(Paint.FILE).delete(); // the app's local storage is the working directory here
	}

	@AfterClass
	public static void stop() {
		Gdx.files.local(Paint.FILE).delete();
		Headless.stop();
	}

	static final int BLACK = Paint.COLORS[0], RED = Paint.COLORS[2], WHITE = 0xffffffff;

	/** Canvas pixel under the screen point (x, y). */
	static int pixel(float x, float y) {
		return main.g.paint.canvas.getPixel((int) x, (int) (Paint.CANVAS_Y + Paint.CANVAS_H - y));
	}

	static void stroke(float x0, float x1, float y) {
		Headless.press(main, x0, y);
		Headless.moveTo(main, x1, y);
		Headless.release(main);
	}

	@Test
	public void paintDrawsFillsClearsAndKeepsTheDrawing() {
		Rooms.open(4, main.g.paint);
		assertEquals(WHITE, pixel(150, 400));
		stroke(100, 200, 400);
		assertEquals(BLACK, pixel(150, 400));
		Headless.tap(main, 256, 760); // bucket
		Headless.tap(main, 240, 118); // red
		Headless.tap(main, 400, 300);
		assertEquals(RED, pixel(400, 300));
		assertEquals(RED, pixel(10, 700));
		assertEquals(BLACK, pixel(150, 400));
		Headless.tap(main, 344, 760); // bin
		assertEquals(WHITE, pixel(150, 400));
		assertEquals(WHITE, pixel(400, 300));

		Headless.tap(main, 256, 760); // back to the brush, still red
		stroke(100, 200, 500);
		Rooms.exit(432, 760);
		Rooms.open(4, main.g.paint);
		assertEquals(RED, pixel(150, 500));
		assertEquals(WHITE, pixel(150, 400));

		// the GL context goes with a pause: the texture is dropped and rebuilt from the Pixmap
		main.pause();
		assertNull(main.g.paint.canvasT);
		main.resume();
		assertNotNull(main.g.paint.canvasT);
		Headless.frames(main, 2);

		main = Rooms.restart(0);
		Rooms.open(4, main.g.paint);
		assertEquals(RED, pixel(150, 500));
	}

	@Test
	public void petsOfOneLevelMergeIntoTheNext() {
		PetEvolution room = main.g.petEvolve;
		Rooms.open(5, room);
		// the tutorial shows on the first visit and closes by its button once in place
		assertTrue(Headless.until(main, () -> room.promptTutorial.getValue() == PetEvolutionWater.TUTORIAL_DST));
		Headless.tap(main, 392, 562);
		assertTrue(Headless.until(main, () -> room.promptTutorial.getValue() == 0));

		PetEvolutionWater.Fish[] pair = new PetEvolutionWater.Fish[2];
		assertTrue(Headless.until(main, () -> pairOnScreen(room, pair)));
		PetEvolutionWater.Fish a = pair[0], b = pair[1];
		Headless.press(main, a.bounds.x, a.bounds.y);
		Headless.moveTo(main, a.bounds.x + 30, a.bounds.y);
		assertSame(a, room.fishBeingDragged);
		Headless.moveTo(main, b.bounds.x, b.bounds.y);
		Headless.release(main);
		assertTrue(Headless.until(main, () -> a.level == 1 && !room.pets.contains(b, true)));
		assertEquals(1, room.evolutionsUnlocked);

		// the land room keeps its own state, apart from its water twin
		main = Rooms.restart(0);
		assertEquals(1, main.g.petEvolve.evolutionsUnlocked);
		assertEquals(0, main.g.petEvolveWater.evolutionsUnlocked);
	}

	/** Two level-0 pets well inside the screen, with no other pet over the first one's centre. */
	static boolean pairOnScreen(PetEvolutionWater room, PetEvolutionWater.Fish[] pair) {
		com.badlogic.gdx.utils.Array<PetEvolutionWater.Fish> pets = room.pets;
		for (int i = 0; i < pets.size; i++)
			for (int j = 0; j < pets.size; j++) {
				PetEvolutionWater.Fish a = pets.get(i), b = pets.get(j);
				if (i == j || a.level != 0 || b.level != 0 || !inside(a) || !inside(b)) continue;
				boolean alone = true;
				for (int k = 0; k < pets.size; k++)
					if (k != i && pets.get(k).bounds.contains(a.bounds.x, a.bounds.y)) alone = false;
				if (!alone || b.bounds.contains(a.bounds.x + 30, a.bounds.y)) continue;
				pair[0] = a;
				pair[1] = b;
				return true;
			}
		return false;
	}

	static boolean inside(PetEvolutionWater.Fish f) {
		return f.bounds.x > 80 && f.bounds.x < 400 && f.bounds.y > 200;
	}

	@Test
	public void pianoKeysPlayInLandscapeWithTheMusicMuted() {
		Piano piano = main.g.piano;
		Rooms.open(10, piano);
		assertEquals(800, Gdx.graphics.getWidth());
		assertEquals(0, main.MUSIC_VOLUME, 0);
		Headless.tap(main, 50, 100); // the first white key, C
		assertTrue(piano.pressT[0] > 0);
		Headless.frames(main, 10);
		Headless.tap(main, 100, 300); // where C# lies over C and D: only C# plays
		assertTrue(piano.pressT[1] > 0);
		assertTrue(piano.pressT[0] <= 0 && piano.pressT[2] <= 0);

		Rooms.exit(752, 423);
		assertEquals(480, Gdx.graphics.getWidth());
		assertEquals(Main.DEFAULT_MUSIC_VOLUME, main.MUSIC_VOLUME, 0);
	}
}
