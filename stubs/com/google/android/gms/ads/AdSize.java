// Stand-in for Google Mobile Ads' AdSize: the anchored adaptive banner size AndroidLauncher asks for,
// the given width in dp by the standard 50 dp banner height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	final int width, height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width, 50);
	}
}
