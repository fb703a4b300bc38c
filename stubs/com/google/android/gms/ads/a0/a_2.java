// Stand-in for Google Mobile Ads, which no registry here serves: the reward a watched rewarded
// ad grants, under the name RewardDialog calls.
package com.google.android.gms.ads.a0;

public class a_2 {
}
