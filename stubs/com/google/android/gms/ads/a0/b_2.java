// Stand-in for Google Mobile Ads, which no registry here serves: a rewarded ad that shows nothing
// and reaches no server. b() loads it; c() then reports what a watched ad would: opened, the
// reward, closed.
package com.google.android.gms.ads.a0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class b_2 {

    private boolean loaded;

    public b_2(Context context, String adUnitId) {
    }

    public boolean a() {
        return loaded;
    }

    public void b(AdRequest request, Object loadCallback) {
        loaded = true;
    }

    public void c(Activity activity, c_2 callback) {
        callback.a();
        callback.e(new a_2());
        callback.d();
    }
}
