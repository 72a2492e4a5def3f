// Stand-in for Google Mobile Ads' RewardedAd, no network: load delivers an ad at once; show reports
// it shown, then the reward, then dismissed, as if it was watched to the end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		loadCallback.onAdLoaded(new RewardedAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		callback.onAdShowedFullScreenContent();
		listener.onUserEarnedReward(new RewardItem() {});
		callback.onAdDismissedFullScreenContent();
	}
}
