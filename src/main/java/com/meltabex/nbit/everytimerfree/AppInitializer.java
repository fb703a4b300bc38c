/*
 * Starts the Google Mobile Ads SDK with the given context; nothing else runs here.
 */
package com.meltabex.nbit.everytimerfree;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Start-up work of the home screen.
 */
public class AppInitializer {

    public static void init(Context context) {
        MobileAds.initialize(context);
    }
}
