package com.fenlavex;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.fenlavex.cat.Main;
import com.fenlavex.desktop.DesktopLauncher;

/**
 * Runs the program's own Main on libGDX's headless backend: a GL20 that reports success and hands
 * out ids, a 480x800 screen stepped at 30 frames a second, and touches given by the test.
 */
public class Headless {

	public static final float FRAME = 1 / 30f;
	public static HeadlessApplication app;
	public static Touch input;
	static String prefsDir;

	/** Touches in the portrait 480x800 space (or landscape 800x480 while Main is landscape). */
	public static class Touch extends MockInput {
		public float x, y;
		public boolean down, just, back;
		InputProcessor processor;

		@Override
		public void setInputProcessor(InputProcessor processor) {
			this.processor = processor;
		}

		@Override
		public InputProcessor getInputProcessor() {
			return processor;
		}

		@Override
		public int getX() {
			return (int) (x * Gdx.graphics.getWidth() / w());
		}

		@Override
		public int getY() {
			return (int) ((h() - y) * Gdx.graphics.getHeight() / h());
		}

		static float w() {
			return Gdx.graphics.getWidth() > Gdx.graphics.getHeight() ? 800 : 480;
		}

		static float h() {
			return Gdx.graphics.getWidth() > Gdx.graphics.getHeight() ? 480 : 800;
		}

		@Override
		public boolean isTouched() {
			return down;
		}

		// Joysticks read pointer 0 by index.
		@Override
		public int getX(int pointer) {
			return pointer == 0 ? getX() : 0;
		}

		@Override
		public int getY(int pointer) {
			return pointer == 0 ? getY() : 0;
		}

		@Override
		public boolean isTouched(int pointer) {
			return pointer == 0 && down;
		}

		@Override
		public boolean justTouched() {
			return just;
		}

		@Override
		public boolean isKeyPressed(int key) {
			return back && key == Keys.BACK;
		}
	}

	public static class Screen extends MockGraphics {
		public int width = 480, height = 800;

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public GL20 getGL20() {
			return Gdx.gl20;
		}

		@Override
		public float getDeltaTime() {
			return FRAME;
		}

		@Override
		public boolean setWindowedMode(int width, int height) {
			this.width = width;
			this.height = height;
			return true;
		}
	}

	/** A GL20 that reports success for compile and link status and hands out ids. */
	static GL20 gl() {
		AtomicInteger ids = new AtomicInteger(1);
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (p, m, args) -> {
			String n = m.getName();
			if (args == null) {
			} else if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
				int pname = (Integer) args[1];
				((IntBuffer) args[2]).put(0, pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES ? 0 : 1);
			} else if (n.equals("glGetIntegerv")) {
				((IntBuffer) args[1]).put(0, 4096);
			} else if (n.startsWith("glGen") && args.length == 2 && args[1] instanceof IntBuffer) {
				IntBuffer b = (IntBuffer) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) b.put(b.position() + i, ids.getAndIncrement());
			}
			Class<?> r = m.getReturnType();
			if (r == int.class) return n.startsWith("glGet") && n.endsWith("Location") ? 0 : ids.getAndIncrement();
			if (r == boolean.class) return true;
			if (r == String.class) return "";
			if (r == float.class) return 0f;
			return null;
		});
	}

	/** Starts a headless application with fresh preferences; the test steps Main itself. */
	public static void start() {
		HeadlessApplicationConfiguration c = new HeadlessApplicationConfiguration();
		c.updatesPerSecond = -1;
		prefsDir = ".prefs-cat-test-" + System.nanoTime() + "/";
		c.preferencesDirectory = prefsDir;
		app = new HeadlessApplication(new ApplicationAdapter() {}, c);
		Gdx.gl = Gdx.gl20 = gl();
		Gdx.graphics = new Screen();
		Gdx.input = input = new Touch();
	}

	/** The program's own Main with the desktop communicator, past its loading screen. */
	public static Main boot(DesktopLauncher launcher) {
		Main main = new Main(launcher);
		launcher.main = main;
		main.create();
		main.resize(480, 800);
		return main;
	}

	public static void frames(Main main, int n) {
		for (int i = 0; i < n; i++) {
			app.executeRunnables();
			main.render();
			input.just = false;
		}
	}

	/** Steps frames until done holds, for at most 30 s of wall time (assets load on other threads). */
	public static boolean until(Main main, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			frames(main, 1);
			Thread.yield();
		}
		return true;
	}

	/** A touch as the backend gives it: the input state, and the events to the input processor. */
	public static void press(Main main, float x, float y) {
		input.x = x;
		input.y = y;
		input.down = input.just = true;
		if (input.processor != null) input.processor.touchDown(input.getX(), input.getY(), 0, 0);
		frames(main, 1);
	}

	public static void moveTo(Main main, float x, float y) {
		input.x = x;
		input.y = y;
		if (input.processor != null) input.processor.touchDragged(input.getX(), input.getY(), 0);
		frames(main, 1);
	}

	public static void release(Main main) {
		input.down = false;
		if (input.processor != null) input.processor.touchUp(input.getX(), input.getY(), 0, 0);
		frames(main, 1);
	}

	public static void tap(Main main, float x, float y) {
		press(main, x, y);
		release(main);
	}

	public static void stop() {
		deleteAll(new File(System.getProperty("user.home"), prefsDir));
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) deleteAll(c);
		f.delete();
	}
}
