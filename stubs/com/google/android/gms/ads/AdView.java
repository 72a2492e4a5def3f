// Stand-in for Google Mobile Ads' banner AdView: a plain android View with no network; loadAd
// reports the banner loaded and then an impression to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		listener.onAdLoaded();
		listener.onAdImpression();
	}

	public void destroy() {
		listener = null;
	}
}
