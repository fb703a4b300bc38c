/*
 * Holds one shared count in a single static instance whose public field callers read and write
 * directly.
 */
package com.meltabex.nbit.everytimerfree.counter;

/**
 * Rows of the older add screen's sound table, as counted at its last save.
 */
public class SoundCounter {

    private static final SoundCounter instance = new SoundCounter();

    public int count;

    public static SoundCounter getInstance() {
        return instance;
    }
}
