/*
 * Hosts the libGDX game and serves it as its platform layer, through the Communicator methods that
 * the game core calls. onCreate sets up the Mobile Ads SDK and stacks the game view under an
 * adaptive banner, top-centred in one RelativeLayout. The interstitial and rewarded ads are first
 * loaded in the SDK's init callback. Each is reloaded by its full-screen callback after it is
 * dismissed, and the rewarded ad also after a failed show. The banner first loads when the game
 * calls postConstruct. setOrientation and onConfigurationChanged share a flag so the banner is
 * rebuilt at the new width. Dialogs, toasts, alarms and the microphone permission are further
 * services.
 */
package com.fenlavex.cat;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.misc.Language;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidLauncher extends AndroidApplication implements Communicator {
	/**
	 * Ad unit ids for the three formats; the banner id is set again on each AdView that
	 * changeBannerOrientation builds.
	 */
	static final String ADMOB_BANNER_ID = "ADMOB_BANNER_ID_PLACEHOLDER";
	static final String ADMOB_INTERSTITIAL_ID = "ADMOB_INTERSTITIAL_ID_PLACEHOLDER";
	static final String ADMOB_REWARDED = "ADMOB_REWARDED_ID_PLACEHOLDER";

	/**
	 * Passed to RequestConfiguration so that ad requests from these devices are served as test
	 * ads.
	 */
	static final String[] testDevices = new String[]{
			"37A6BA99490A90270338DF9E63D7D0C4",
			"AD2CDCFE72DC1DA93B5AB405BBCC1C7B",
			"4D5D8D5B4683117B8C92F553AD6DCDF8",
			"DBBEAB4E43A6D95AEACF2E368F4C50B5",
			"26A67047F3F751F4B6598A27F1B52B06",
			"A78EDD4DA7E2CCC84DB0BB07199D41D5"
	};
	Main main;
	Context context;
	/**
	 * Null until a load succeeds and set back to null once shown, so showInterstitial shows each
	 * loaded ad once at most.
	 */
	private InterstitialAd interstitial;
	AdView bannerView;
	/**
	 * Last wish passed to showBanners; adListener and changeBannerOrientation read it because a
	 * banner load can finish after the wish changed.
	 */
	boolean displayBannerAds = true;
	View gameView;
	RelativeLayout layout;
	/**
	 * Raised only by setOrientation and cleared by changeBannerOrientation, so other configuration
	 * changes leave the banner alone.
	 */
	boolean shouldChangeBannerOrientation;
	/**
	 * The same params are used for every re-add, keeping the banner top-centred.
	 */
	RelativeLayout.LayoutParams adParams;
	private RewardedAd rewardedVideoAd;
	/**
	 * Set just before a rewarded ad is shown, so the reward listener can report which type was
	 * earned.
	 */
	int videoAdType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		layout = new RelativeLayout(this);

		List<String> testDeviceIds = Arrays.asList(testDevices);
		// The child-directed tag and test ids are set before initialize and before any load, so
		// they apply to every request.
		RequestConfiguration configuration =
				new RequestConfiguration.Builder()
						.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
						.setTestDeviceIds(testDeviceIds)
						.build();
		MobileAds.setRequestConfiguration(configuration);

		MobileAds.initialize(this, status -> {
			OnMobileAdsInitialized();
		});

		main = new Main(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useImmersiveMode = true;
		// initializeForView returns the game's View rather than making it the content, so it can
		// share the layout with the banner.
		gameView = initializeForView(main, config);

		bannerView = new AdView(this);
		bannerView.setAdUnitId(ADMOB_BANNER_ID);
		bannerView.setAdSize(getAdSize());
		bannerView.setAdListener(adListener);

		adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The game view is added first and the banner second, so the banner is drawn on top of the
		// game.
		layout.addView(gameView);
		layout.addView(bannerView, adParams);
		setContentView(layout);
	}

	private void OnMobileAdsInitialized() {
		loadInterstitialAd();
		loadRewardedVideoAd();
	}

	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(this, ADMOB_INTERSTITIAL_ID, adRequest, new InterstitialAdLoadCallback() {

			@Override
			public void onAdLoaded(InterstitialAd ad) {
				// The callback is attached at load, so showing clears this field and dismissing
				// starts the next load.
				interstitial = ad;
				ad.setFullScreenContentCallback(interstitialCallback);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// A failed load leaves the field null, so showInterstitial does nothing.
				interstitial = null;
			}
		});
	}

	private void loadRewardedVideoAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		RewardedAd.load(this, ADMOB_REWARDED, adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				rewardedVideoAd = null;
			}

			@Override
			public void onAdLoaded(RewardedAd rewardedAd) {
				rewardedVideoAd = rewardedAd;
			}
		});
	}

	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// The banner spans the full width in portrait and half of it in landscape, in dp. Example:
		// 1080 px at density 2.75 in portrait gives 392 dp; 2340 px in landscape gives 1170 / 2.75
		// = 425.45, cut to 425.
		int adWidth = (int) (widthPixels * (isPortrait ? 1.0f : 0.5f) / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	@Override
	public void requestPermissionMicrophone() {
		// Asks only when the permission is not yet held; the answer comes back to
		// onRequestPermissionsResult under PERM_MIC.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, PERM_MIC);
		}
	}

	private static final int PERM_MIC = 48939593;

	/**
	 * The match is a regex, and every match in the text becomes a link to the same target, because
	 * the transform filter ignores the matched text.
	 */
	public static void addLink(TextView textView, String match, String link) {
		Linkify.TransformFilter f = new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher m, String s) {
				return link;
			}
		};
		Pattern p = Pattern.compile(match);
		Linkify.addLinks(textView, p, null, null, f);
	}

	@Override
	public void showGDPR(final ConfirmInterface ci) {
		// Posted to the game view so that the dialog is built on the UI thread.
		gameView.post(new Runnable() {
			public void run() {
				LayoutInflater inflater = LayoutInflater.from(AndroidLauncher.this);
				View view = inflater.inflate(R.layout.prompts, null);
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
				builder.setView(view);

				TextView textView = view.findViewById(R.id.textView);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setTextColor(0xff000000);
				textView.setText("We care about your data privacy and keep this app free by showing you non-personalized ads.\n" +
						 "Please accept that our partners will obtain a unique identifier to show you ads.\n" +
						"Learn more by reading our Privacy Policy\n\n");

				// The link is added on every API level except 19, where the sentence stays plain
				// text.
				if (getAPI() != 19) addLink(textView, "Privacy Policy", "http://www.privacy-site.example/privacy-policy");

				builder.setTitle("Ready to Play?");
				// Closing the dialog with back or an outside tap counts as acceptance, just as the
				// button does.
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ci.yes();
					}
				}).setPositiveButton("I Accept", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ci.yes();
						dialog.cancel();
					}
				}).show();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERM_MIC:
				// One permission was requested, so only the first result is checked.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						main.g.mainRoom.kitchen.onMicPermissionGranted();
					} catch (Exception e) {
					}
				}
				break;
		}
	}

	@Override
	public void showInterstitial() {
		try {
			// Shown on the UI thread; with no loaded ad nothing happens.
			runOnUiThread(() -> {
				if (interstitial != null)
					interstitial.show(AndroidLauncher.this);
			});
		} catch (Exception e) {

		}
	}

	@Override
	public void postConstruct() {
		// The banner's first request waits until the game calls this, not onCreate.
		loadBannerAd();
	}

	private void removeBannerView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout.removeView(bannerView);
			}
		});
	}

	@Override
	public void showBanners(boolean show) {
		// Stored before the UI work so that banner callbacks arriving later use the new value.
		displayBannerAds = show;
		// The parent is checked on the UI thread, where the add and the remove then run at once,
		// so calls made in one frame keep their order and the last one wins.
		runOnUiThread(() -> {
			if (bannerView != null) {
				if (!show) {
					if (bannerView.getParent() != null) {
						removeBannerView();
					}
				} else {
					if (bannerView.getParent() == null) {
						addBannerView();
					}
					// VISIBLE is set again because adListener may have made the view GONE while
					// banners were off.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bannerView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
	}

	private void addBannerView() {
		runOnUiThread(() -> layout.addView(bannerView, adParams));
	}

	void loadBannerAd() {
		// Each call sends a fresh request, whose outcome reaches adListener.
		runOnUiThread(() -> bannerView.loadAd(new AdRequest.Builder().build()));
	}

	/**
	 * Shared by the first AdView and every rebuilt one; it reads the bannerView field, so it
	 * always acts on the current view.
	 */
	AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if (displayBannerAds) {
				// The banner goes through GONE before VISIBLE, so it ends up shown even if it was
				// hidden earlier.
				bannerView.setVisibility(View.GONE);
				bannerView.setVisibility(View.VISIBLE);
			} else {
				bannerView.setVisibility(View.GONE);
				if (bannerView.getParent() != null) {
					removeBannerView();
				}
			}
		}

		@Override
		public void onAdImpression() {
			super.onAdImpression();
			// An impression can still arrive after banners were turned off, so the view is hidden
			// and detached again.
			if (!displayBannerAds) {
				bannerView.setVisibility(View.GONE);
				if (bannerView.getParent() != null) {
					removeBannerView();
				}
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (shouldChangeBannerOrientation) {
			changeBannerOrientation();
		}
	}

	/**
	 * Called from onConfigurationChanged on the UI thread, so the removal runs at once and still
	 * sees the old view before the field is replaced. getAdSize then reads the new orientation.
	 */
	public void changeBannerOrientation() {
		removeBannerView();
		shouldChangeBannerOrientation = false;
		bannerView.destroy();
		bannerView = null;
		bannerView = new AdView(this);
		bannerView.setAdUnitId(ADMOB_BANNER_ID);
		bannerView.setAdSize(getAdSize());
		bannerView.setAdListener(adListener);
		// The new view is attached only while banners are wanted, but it is loaded either way.
		if (displayBannerAds) addBannerView();
		loadBannerAd();
	}

	@Override
	public boolean isPackageInstalled(String name) {
		try {
			// A missing package throws, and any exception here means false.
			context.getPackageManager().getPackageInfo(name, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void setOrientation(boolean portrait) {
		int currentOrientation = getResources().getConfiguration().orientation;
		// When the screen is already in the asked orientation, no configuration change will
		// follow, so the flag stays down.
		if (currentOrientation == (portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE))
			return;
		shouldChangeBannerOrientation = true;

		// Landscape uses the sensor variant, so both landscape rotations are allowed, while
		// portrait is fixed.
		setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	public void confirm(final ConfirmInterface ci, final String question) {
		gameView.post(new Runnable() {
			public void run() {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this);
				builder.setMessage(question);

				// Language.YES and Language.NO supply the button labels; each button reports to
				// ci, then closes the dialog.
				builder.setPositiveButton(Language.YES, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ci.yes();
						dialog.cancel();
					}
				});

				builder.setNegativeButton(Language.NO, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ci.no();
						dialog.cancel();
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	@Override
	public void openURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public String getPackage() {
		// The Java package of this class, not a value read from the manifest.
		return getClass().getPackage().getName();
	}

	@Override
	public void showToast(final String msg, final boolean longDur) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, longDur ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void setNotification(String title, String text, int minutesFromNow, int type) {
		Calendar cal = Calendar.getInstance();
		// An RTC alarm whose time has already passed fires at once.
		cal.add(Calendar.MINUTE, minutesFromNow);

		// Title, text and type travel to AlarmReceiver as extras.
		Intent intent = new Intent(this, AlarmReceiver.class);

		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("type", type);
		// Type 5 gets its own request code, so its alarm is kept apart from the one shared by all
		// other types. FLAG_UPDATE_CURRENT puts this call's title, text and type into the matching
		// PendingIntent, and AlarmManager.set replaces the earlier alarm for it.
		PendingIntent sender = PendingIntent.getBroadcast(this, type == 5 ? 5321548 : 6548466,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device when due; from API 19 on, set() lets the system deliver the
		// alarm inexactly.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	@Override
	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes notifications already shown under these two ids.
		notificationManager.cancel(6548465);
		notificationManager.cancel(5321547);
	}

	@Override
	public String getLanguage() {
		// The two- or three-letter language code of the default locale, such as "en".
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void showRewardedVideo(final int type) {
		runOnUiThread(() -> {
			if (rewardedVideoAd != null) {
				// The callback and the type are set before show, so dismissal triggers a reload
				// and the reward maps to this type.
				rewardedVideoAd.setFullScreenContentCallback(rewardedCallback);
				videoAdType = type;
				rewardedVideoAd.show(AndroidLauncher.this, rewardedVideoAdListener);
			} else {
				// No ad is ready yet, and this branch starts no new load.
				showToast("Loading video ad...", false);
			}
		});
	}

	OnUserEarnedRewardListener rewardedVideoAdListener = new OnUserEarnedRewardListener() {

		@Override
		public void onUserEarnedReward(RewardItem reward) {
			// The reward arrives on the UI thread and is handed to the game's render thread, where
			// game state is changed.
			Gdx.app.postRunnable(() -> {
				main.g.onCompletedVideoAd(videoAdType);
			});
		}
	};

	@Override
	public int getAPI() {
		return android.os.Build.VERSION.SDK_INT;
	}

	FullScreenContentCallback interstitialCallback = new FullScreenContentCallback() {
		@Override
		public void onAdShowedFullScreenContent() {
			// Cleared as soon as it shows, so the same ad is never shown twice; the next load
			// starts on dismissal.
			interstitial = null;
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			loadInterstitialAd();
		}
	};

	FullScreenContentCallback rewardedCallback = new FullScreenContentCallback() {
		@Override
		public void onAdDismissedFullScreenContent() {
			// After a dismissal or a failed show the used ad is dropped and one new load begins.
			rewardedVideoAd = null;
			loadRewardedVideoAd();
		}
		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			rewardedVideoAd = null;
			loadRewardedVideoAd();
		}
	};
}
