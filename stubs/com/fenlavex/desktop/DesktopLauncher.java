/*
 * Stand-in for the phone: the desktop start of the game. It implements Communicator as
 * AndroidLauncher does and runs Main on libGDX's LWJGL3 backend. What the Android side shows in
 * its own UI (toasts, notifications, dialogs, URLs) is printed, and dialogs are answered on the
 * terminal. Ads are a service that is not rebuilt: banners and interstitials are printed, and a
 * rewarded video is reported as watched, so the game's reward code runs as after an ad.
 * Escape is the phone's BACK key, and the system property cat.microphone names a WAV file that
 * FileMicrophone records in place of a microphone.
 */
package com.fenlavex.desktop;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.function.Consumer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.audio.Lwjgl3Audio;
import com.badlogic.gdx.files.FileHandle;
import com.fenlavex.cat.Main;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import org.lwjgl.glfw.GLFW;

public class DesktopLauncher implements Communicator {

	static final BufferedReader terminal = new BufferedReader(new InputStreamReader(System.in));
	public Main main;

	public static void main(String[] args) {
		DesktopLauncher launcher = new DesktopLauncher();
		launcher.main = new Main(launcher);
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Cat");
		config.setWindowedMode(480, 800);
		config.setForegroundFPS(60);
		new Lwjgl3Application(launcher.main, config) {
			@Override
			public Lwjgl3Audio createAudio(Lwjgl3ApplicationConfiguration config) {
				Lwjgl3Audio audio = super.createAudio(config);
				String microphone = System.getProperty("cat.microphone");
				if (microphone == null) return audio;
				// The file stands in for the microphone; all else is the backend's own audio.
				return new Lwjgl3Audio() {
					@Override
					public AudioRecorder newAudioRecorder(int rate, boolean mono) {
						return new FileMicrophone(microphone, rate);
					}

					@Override
					public AudioDevice newAudioDevice(int rate, boolean mono) {
						return audio.newAudioDevice(rate, mono);
					}

					@Override
					public Sound newSound(FileHandle file) {
						return audio.newSound(file);
					}

					@Override
					public Music newMusic(FileHandle file) {
						return audio.newMusic(file);
					}

					@Override
					public void update() {
						audio.update();
					}

					@Override
					public void dispose() {
						audio.dispose();
					}
				};
			}

			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				// The backend's own text dialog cancels at once; the pet's name is asked here.
				return new DefaultLwjgl3Input(window) {
					@Override
					public int getGdxKeyCode(int key) {
						return key == GLFW.GLFW_KEY_ESCAPE ? Keys.BACK : super.getGdxKeyCode(key);
					}

					@Override
					public void getTextInput(Input.TextInputListener listener, String title, String text, String hint) {
						ask(title + (text.isEmpty() ? "" : " [" + text + "]") + ": ", line -> {
							if (line == null) listener.canceled();
							else listener.input(line.isEmpty() ? text : line);
						});
					}
				};
			}
		};
	}

	/** Asks on the terminal off the render thread and answers on it; null when input has ended. */
	static void ask(String question, Consumer<String> answer) {
		System.out.print(question);
		System.out.flush();
		new Thread(() -> {
			String line;
			try {
				line = terminal.readLine();
			} catch (Exception e) {
				line = null;
			}
			final String l = line == null ? null : line.trim();
			Gdx.app.postRunnable(() -> answer.accept(l));
		}).start();
	}

	@Override
	public void showGDPR(ConfirmInterface ci) {
		// As on Android, accepting or dismissing the consent dialog both answer yes.
		ask("We care about your data privacy and keep this app free by showing you non-personalized ads.\n"
				+ "Privacy Policy: http://www.privacy-site.example/privacy-policy\nReady to Play? Press Enter to accept: ",
				line -> ci.yes());
	}

	boolean micGranted;

	@Override
	public void requestPermissionMicrophone() {
		// Granted once, as on Android a granted permission is not asked again; so a machine with
		// no microphone fails once more and stops instead of retrying forever.
		if (micGranted) return;
		micGranted = true;
		main.g.mainRoom.kitchen.onMicPermissionGranted();
	}

	@Override
	public void showInterstitial() {
		System.out.println("[ad] interstitial");
	}

	@Override
	public void postConstruct() {
	}

	@Override
	public void showBanners(boolean show) {
		System.out.println("[ad] banner " + (show ? "shown" : "hidden"));
	}

	@Override
	public boolean isPackageInstalled(String name) {
		return false;
	}

	@Override
	public void setOrientation(boolean portrait) {
		Gdx.graphics.setWindowedMode(portrait ? 480 : 800, portrait ? 800 : 480);
	}

	@Override
	public void confirm(ConfirmInterface ci, String question) {
		ask(question + " (y/n): ", line -> {
			if (line != null && line.toLowerCase().startsWith("y")) ci.yes();
			else ci.no();
		});
	}

	@Override
	public void openURL(String url) {
		System.out.println("[url] " + url);
	}

	@Override
	public String getPackage() {
		return "com.fenlavex.cat";
	}

	@Override
	public void showToast(String msg, boolean longDuration) {
		System.out.println("[toast] " + msg);
	}

	@Override
	public void setNotification(String title, String text, int minutesFromNow, int type) {
		System.out.println("[notification in " + minutesFromNow + " min, type " + type + "] " + title + ": " + text);
	}

	@Override
	public void cancelNotification() {
		System.out.println("[notifications cancelled]");
	}

	@Override
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void showRewardedVideo(int type) {
		System.out.println("[ad] rewarded video watched");
		Gdx.app.postRunnable(() -> main.g.onCompletedVideoAd(type));
	}

	@Override
	public int getAPI() {
		return 34;
	}
}
