// Stand-in for Google Mobile Ads, which no registry here serves: the callback of a shown rewarded
// ad, under the names RewardDialog calls: a() opened, c() failed to show, d() closed, e() reward.
package com.google.android.gms.ads.a0;

import com.google.android.gms.ads.a_2;

public abstract class c_2 {

    public void a() {
    }

    public void c(a_2 error) {
    }

    public void d() {
    }

    public void e(com.google.android.gms.ads.a0.a_2 rewardItem) {
    }
}
