/*
 * Keeps one flag in the private "FirstRun" preferences saying whether the intro is still to be
 * shown; every instance reads the same stored file, so any number of instances agree.
 */
package com.meltabex.nbit.everytimerfree.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the intro has been finished once.
 */
public class FirstRunPrefs {

    private static final String PREF_NAME = "FirstRun";
    private static final String IS_FIRST_TIME_LAUNCH = "isFirstTimeLaunch";

    private final SharedPreferences prefs;

    public FirstRunPrefs(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        prefs.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install or cleared data counts as a first launch until
        // setFirstTimeLaunch(false) is stored.
        return prefs.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
