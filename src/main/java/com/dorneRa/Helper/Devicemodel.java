package com.dorneRa.Helper;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the device lists: the device, its connection state (BTManager state values) and
 * the list it belongs to (0 paired, 1 other).
 */
public class Devicemodel {

    private BluetoothDevice btdevice;
    private int state;
    private int type;

    public Devicemodel(BluetoothDevice btdevice, int state, int type) {
        this.btdevice = btdevice;
        this.state = state;
        this.type = type;
    }

    public BluetoothDevice getBtdevice() {
        return btdevice;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }
}
