/*
 * Platform services the shared game calls through one interface: consent and yes-or-no dialogs,
 * ads and rewarded videos, notifications, orientation, links, toasts, microphone permission and
 * device queries such as package, language and API level.
 */
package com.fenlavex.interfaces;

public interface Communicator {

	void showGDPR(ConfirmInterface ci);

	void requestPermissionMicrophone();

	void showInterstitial();

	void postConstruct();

	void showBanners(boolean show);

	boolean isPackageInstalled(String name);

	void setOrientation(boolean portrait);

	void confirm(ConfirmInterface ci, String question);

	void openURL(String url);

	String getPackage();

	void showToast(String msg, boolean longDuration);

	/** Schedules a notification minutesFromNow minutes ahead; type picks the icon (0 hunger, 1 hygiene, 2 sleep, 5 gift). */
	void setNotification(String title, String text, int minutesFromNow, int type);

	void cancelNotification();

	String getLanguage();

	void showRewardedVideo(int type);

	int getAPI();
}
