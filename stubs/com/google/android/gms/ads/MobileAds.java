// Stand-in for Google Mobile Ads' MobileAds (not served by any registry here): no network, no ad
// service; initialize reports completion at once so AndroidLauncher's ad loads run.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	public static void setRequestConfiguration(RequestConfiguration config) {
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		listener.onInitializationComplete(new InitializationStatus() {});
	}
}
