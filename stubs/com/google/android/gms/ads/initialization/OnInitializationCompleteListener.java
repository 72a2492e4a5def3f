// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (the lambda AndroidLauncher hands
// to MobileAds.initialize).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus status);
}
