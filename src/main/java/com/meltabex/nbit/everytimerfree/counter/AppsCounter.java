/*
 * Holds one shared count in a single static instance whose public field callers read and write
 * directly.
 */
package com.meltabex.nbit.everytimerfree.counter;

/**
 * Rows of the older add screen's apps table, as counted at its last save.
 */
public class AppsCounter {

    private static final AppsCounter instance = new AppsCounter();

    public int count;

    public static AppsCounter getInstance() {
        return instance;
    }
}
