/*
 * Keeps a single static instance whose public count callers read and write directly, shared across
 * the app.
 */
package com.meltabex.nbit.everytimerfree.counter;

/**
 * Rows of the older add screen's vibrate table, as counted at its last save.
 */
public class VibrateCounter {

    private static final VibrateCounter instance = new VibrateCounter();

    public int count;

    public static VibrateCounter getInstance() {
        return instance;
    }
}
