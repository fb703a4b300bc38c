// Stand-in for Google Mobile Ads, which no registry here serves: a rewarded ad that shows nothing
// and reaches no server. loadAd() loads it; show() then reports what a watched ad would: opened,
// the reward, closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads at once and ignores loadCallback; the library loads asynchronously and reports to that
     * callback.
     */
    public void loadAd(AdRequest request, Object loadCallback) {
        loaded = true;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
