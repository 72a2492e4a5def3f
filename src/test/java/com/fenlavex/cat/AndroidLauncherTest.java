/*
 * Starts the Android activity under Robolectric and checks each Communicator call it answers:
 * dialogs, toasts, alarms and notifications, permissions, orientation, banners, ads and package
 * queries. Each test gets a fresh activity from start, calls one method, then idles the main
 * looper so work posted to the UI thread has run before asserting. Results are read back through
 * Robolectric shadows, and private fields are read by reflection with field. The answers listener
 * writes the pressed button into answer, which start clears.
 */
package com.fenlavex.cat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.misc.Language;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Android start under Robolectric: onCreate finishes and each Communicator job is done there. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	AndroidLauncher launcher;
	/**
	 * Set only by the answers callbacks; null means no dialog button has been pressed yet.
	 */
	String answer;

	ConfirmInterface answers = new ConfirmInterface() {
		public void yes() {
			answer = "yes";
		}

		public void no() {
			answer = "no";
		}
	};

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so main, layout and
		// bannerView are already built when a test begins.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		answer = null;
	}

	void idle() {
		// Runs every task queued on the main looper; a dialog, toast or banner change posted to
		// the UI thread is not visible until this has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onCreateShowsTheGameWithItsBanner() {
		assertNotNull(launcher.main);
		// The layout holds exactly two children, and the banner must be the second one.
		assertEquals(2, launcher.layout.getChildCount());
		assertSame(launcher.bannerView, launcher.layout.getChildAt(1));
	}

	@Test
	public void consentDialogShowsThePromptAndAnswersYes() {
		launcher.showGDPR(answers);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The prompt is looked up by id in the dialog's own view, not read from the dialog's
		// message.
		TextView text = dialog.findViewById(R.id.textView);
		assertTrue(text.getText().toString().contains("Privacy Policy"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("yes", answer);
	}

	@Test
	public void confirmAsksInTheSetLanguage() {
		Language.setLanguage("es");
		launcher.confirm(answers, "?");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button's label must equal Language.NO after switching to Spanish, so the
		// label follows the language set before the dialog opens.
		assertEquals(Language.NO, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("no", answer);
	}

	@Test
	public void toastShowsTheMessage() {
		launcher.showToast("hello", true);
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationIsScheduledPostedAndCancelled() {
		long before = System.currentTimeMillis();
		launcher.setNotification("Gift", "Find it", 30, 5);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm must fire at least 30 minutes ahead: 30 * 60000 ms = 1,800,000 ms after the
		// time taken before the call.
		assertTrue(alarm.getTriggerAtMs() >= before + 30 * 60000L);
		// The alarm does not fire on its own here, so the intent saved in its PendingIntent is
		// handed to the receiver by hand.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();

		new AlarmReceiver().onReceive(launcher, intent);
		NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(5321547);
		assertEquals("Gift", shadowOf(n).getContentTitle().toString());
		assertEquals(R.drawable.notif_gift, n.getSmallIcon().getResId());

		// The same intent with "type" set to 2 is posted under another id and with the sleep icon,
		// so the type selects both.
		intent.putExtra("type", 2);
		new AlarmReceiver().onReceive(launcher, intent);
		assertEquals(R.drawable.notif_sleep, shadowOf(nm).getNotification(6548465).getSmallIcon().getResId());

		launcher.cancelNotification();
		// After the cancel no notification is left, including both posted above.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aSecondReminderPostsItsOwnTextAndIcon() {
		launcher.setNotification("Oliver", "Whiskers is hungry!", 280, 0);
		launcher.setNotification("Oliver", "Whiskers is tired!", 30, 2);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE));
		// A second call replaces the first alarm instead of adding one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Only the second alarm remains, so its text and icon are the ones posted.
		new AlarmReceiver().onReceive(launcher, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(6548465);
		assertEquals("Whiskers is tired!", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.notif_sleep, n.getSmallIcon().getResId());
	}

	@Test
	public void microphoneIsAskedOnlyUntilGranted() {
		launcher.requestPermissionMicrophone();
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The grant is made on the application, so a newly built activity sees it and makes no
		// request at all.
		AndroidLauncher granted = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		granted.requestPermissionMicrophone();
		assertNull(shadowOf(granted).getLastRequestedPermission());
	}

	@Test
	public void orientationChangeRebuildsTheBanner() {
		// false asks for landscape; the requested orientation is sensor landscape.
		launcher.setOrientation(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.getRequestedOrientation());
		Object old = launcher.bannerView;
		// Robolectric does not rotate the activity, so a landscape configuration is passed to
		// onConfigurationChanged directly; after idling, the banner must be a new view attached to
		// the same layout.
		Configuration c = new Configuration(launcher.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		launcher.onConfigurationChanged(c);
		idle();
		assertNotSame(old, launcher.bannerView);
		assertSame(launcher.layout, launcher.bannerView.getParent());
	}

	/** Calls showBanners as the game does, from its GL thread: all calls of one frame, then the UI thread runs. */
	void showBannersInOneFrame(boolean... shows) throws Exception {
		// The calls run off the main thread, as the game's would; join makes sure all of them are
		// queued before idle runs the UI thread.
		Thread gl = new Thread(() -> {
			for (boolean show : shows) launcher.showBanners(show);
		});
		gl.start();
		gl.join();
		idle();
	}

	@Test
	public void theLastBannerCallOfAFrameWins() throws Exception {
		showBannersInOneFrame(false);
		// Within one frame true then false leaves the banner detached, and false then true leaves
		// it attached and visible: only the last call of the frame counts.
		showBannersInOneFrame(true, false);
		assertNull(launcher.bannerView.getParent());
		showBannersInOneFrame(true);
		showBannersInOneFrame(false, true);
		assertSame(launcher.layout, launcher.bannerView.getParent());
		assertEquals(android.view.View.VISIBLE, launcher.bannerView.getVisibility());
	}

	Object field(String name) throws Exception {
		// getDeclaredField finds only fields declared on AndroidLauncher itself; setAccessible
		// lets private ones be read.
		java.lang.reflect.Field f = AndroidLauncher.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(launcher);
	}

	@Test
	public void adsAreShownAndTheRewardGoesToTheGameThread() throws Exception {
		Object interstitial = field("interstitial");
		launcher.showInterstitial();
		idle();
		assertNotSame("shown, then a new one loaded", interstitial, field("interstitial"));

		// Size of the libGDX runnable queue; a reward must add exactly one runnable for the game
		// thread.
		int queued = launcher.getRunnables().size;
		launcher.showRewardedVideo(3);
		idle();
		assertEquals(3, launcher.videoAdType);
		assertEquals(queued + 1, launcher.getRunnables().size);

		java.lang.reflect.Field rewarded = AndroidLauncher.class.getDeclaredField("rewardedVideoAd");
		rewarded.setAccessible(true);
		// With rewardedVideoAd cleared, the call shows the loading toast and queues nothing, so
		// the size stays at queued + 1.
		rewarded.set(launcher, null);
		launcher.showRewardedVideo(3);
		idle();
		assertEquals("Loading video ad...", ShadowToast.getTextOfLatestToast());
		assertEquals(queued + 1, launcher.getRunnables().size);
	}

	@Test
	public void urlsPackagesAndPlatform() {
		launcher.openURL("market://details?id=x");
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=x", started.getDataString());
		// True for the app's own package, false for one that is not installed.
		assertTrue(launcher.isPackageInstalled(launcher.getPackageName()));
		assertFalse(launcher.isPackageInstalled("no.such.app"));
		assertEquals("com.fenlavex.cat", launcher.getPackage());
		assertEquals(35, launcher.getAPI());
		assertEquals(java.util.Locale.getDefault().getLanguage(), launcher.getLanguage());
	}
}
