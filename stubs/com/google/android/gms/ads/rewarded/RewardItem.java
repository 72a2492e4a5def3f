// Stand-in for Google Mobile Ads' RewardItem: the reward handed to OnUserEarnedRewardListener;
// AndroidLauncher reads none of it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
