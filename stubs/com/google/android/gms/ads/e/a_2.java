// Stand-in for Google Mobile Ads, which no registry here serves: the request builder RewardDialog
// calls; d() builds the request.
package com.google.android.gms.ads.e;

import com.google.android.gms.ads.AdRequest;

public class a_2 {

    public AdRequest d() {
        return new AdRequest();
    }
}
