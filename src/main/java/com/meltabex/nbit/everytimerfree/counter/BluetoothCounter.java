/*
 * Keeps a single static instance whose public count callers read and write directly, shared across
 * the app.
 */
package com.meltabex.nbit.everytimerfree.counter;

/**
 * Rows of the older add screen's bluetooth table, as counted at its last save.
 */
public class BluetoothCounter {

    private static final BluetoothCounter instance = new BluetoothCounter();

    public int count;

    public static BluetoothCounter getInstance() {
        return instance;
    }
}
