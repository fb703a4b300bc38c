// Stand-in for Google Mobile Ads, which no registry here serves: the error an ad reports when it
// can't be shown, under the name RewardDialog calls.
package com.google.android.gms.ads;

public class a_2 {
}
