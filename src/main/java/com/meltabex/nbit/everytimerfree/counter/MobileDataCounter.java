/*
 * Keeps one shared count in a single static instance; callers read and write its public field
 * directly.
 */
package com.meltabex.nbit.everytimerfree.counter;

/**
 * Rows of the older add screen's mobiledata table, as counted at its last save.
 */
public class MobileDataCounter {

    private static final MobileDataCounter instance = new MobileDataCounter();

    public int count;

    public static MobileDataCounter getInstance() {
        return instance;
    }
}
