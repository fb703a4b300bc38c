/*
 * Holds one shared count in a single static instance whose public field callers read and write
 * directly.
 */
package com.meltabex.nbit.everytimerfree.counter;

/**
 * Rows of the older add screen's mute table, as counted at its last save.
 */
public class MuteCounter {

    private static final MuteCounter instance = new MuteCounter();

    public int count;

    public static MuteCounter getInstance() {
        return instance;
    }
}
