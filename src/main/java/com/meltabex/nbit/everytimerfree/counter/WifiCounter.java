/*
 * Holds one shared count in a single static instance whose public field callers read and write
 * directly.
 */
package com.meltabex.nbit.everytimerfree.counter;

/**
 * Rows of the older add screen's wifi table, as counted at its last save.
 */
public class WifiCounter {

    private static final WifiCounter instance = new WifiCounter();

    public int count;

    public static WifiCounter getInstance() {
        return instance;
    }
}
