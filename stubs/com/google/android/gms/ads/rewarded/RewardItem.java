// Stand-in for Google Mobile Ads, which no registry here serves: the reward a watched rewarded
// ad grants.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here, whereas the library's RewardItem gives getType and getAmount.
 */
public interface RewardItem {
}
