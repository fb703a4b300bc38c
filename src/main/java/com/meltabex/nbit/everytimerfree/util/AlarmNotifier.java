/*
 * Holds one partial wake lock at a time in a static field and replaces any earlier one. Each lock
 * has a timeout, so it ends even if release is never called.
 */
package com.meltabex.nbit.everytimerfree.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while a fired alarm is carried out.
 */
public class AlarmNotifier {

    // Long enough for AlarmService to act; the lock goes by itself after that
    private static final long TIMEOUT_MILLIS = 10 * 1000;

    private static PowerManager.WakeLock wakeLock;

    public static void notifyAlarm(Context context) {
        release();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EveryTimer:alarm");
        wakeLock.acquire(TIMEOUT_MILLIS);
    }

    public static void release() {
        // A timed lock may already have expired, and releasing a lock that is no longer held
        // throws, so the check comes first.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
