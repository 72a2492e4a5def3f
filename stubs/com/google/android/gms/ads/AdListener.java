// Stand-in for Google Mobile Ads' AdListener: the banner events AndroidLauncher overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdImpression() {
	}
}
