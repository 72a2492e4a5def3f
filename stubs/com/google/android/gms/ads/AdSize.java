// Stand-in for Google Mobile Ads' AdSize: the anchored adaptive banner size AndroidLauncher asks for;
// with no ad service nothing reads it.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize();
	}
}
