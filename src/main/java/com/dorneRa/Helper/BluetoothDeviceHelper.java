/*
 * Decides whether a Bluetooth device qualifies for connection. LE-only devices are accepted
 * outright. Other devices need one of four MAC prefixes, unless SMARTCORD_DEVICES_ONLY is false,
 * plus a name containing one of a set of keywords. isPairedEligibleDevice skips the address check
 * and accepts a longer keyword list.
 */
package com.dorneRa.Helper;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

public class BluetoothDeviceHelper {

    /**
     * Public and non-final, so setting it false at runtime lets any non-LE device past the address
     * check, leaving only the name test.
     */
    public static boolean SMARTCORD_DEVICES_ONLY = true;

    /**
     * The prefixes are matched with startsWith, so the comparison is case-sensitive.
     */
    public static String SMARTCORD_MAC_ADDRESS_PATTERN_1 = "D8:76:0A";
    public static String SMARTCORD_MAC_ADDRESS_PATTERN_2 = "B0:B4:48";
    public static String SMARTCORD_MAC_ADDRESS_PATTERN_3 = "00:25:CA";
    public static String SMARTCORD_MAC_ADDRESS_PATTERN_4 = "24:71:89";

    public static boolean isEligibleDevice(BluetoothDevice device) {

        if (isBLE(device)) {
            return isEligibleBLEDevice(device);

        } else {

            if (!SMARTCORD_DEVICES_ONLY ||
                    device.getAddress().startsWith(BluetoothDeviceHelper.SMARTCORD_MAC_ADDRESS_PATTERN_1) ||
                    device.getAddress().startsWith(BluetoothDeviceHelper.SMARTCORD_MAC_ADDRESS_PATTERN_2) ||
                    device.getAddress().startsWith(BluetoothDeviceHelper.SMARTCORD_MAC_ADDRESS_PATTERN_3) ||
                    device.getAddress().startsWith(BluetoothDeviceHelper.SMARTCORD_MAC_ADDRESS_PATTERN_4)) {

                // Devices with no name are rejected even when the address matches.
                if (device.getName() == null) {
                    return false;
                }
                String deviceName = device.getName().toLowerCase();
                // Matching is by substring of the lowercased name, so "ix" or "gt" anywhere in the
                // name is enough.
                if (deviceName.contains("smartcord") || deviceName.contains("live") || deviceName.contains("escort") || deviceName.contains("max 360")
                        || deviceName.contains("max ci") || deviceName.contains("ix") || deviceName.contains("smartradar") ||  deviceName.contains("passport")
                        || deviceName.contains("redline") || deviceName.contains("gt")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPairedEligibleDevice(BluetoothDevice device) {
        // Only the name is checked here, so a device with no name always returns false.
        if (device.getName() != null) {
            String name = device.getName().toLowerCase();
            if ( name.contains("smartcord") || name.contains("live") || name.contains("escort") || name.contains("max 360")
                    || name.contains("max ci") || name.contains("ix") || name.contains("smartradar") ||  name.contains("passport")
                    || name.contains("redline") || name.contains("gt") || name.contains("rx65") || name.contains("gx65") || name.contains("sti")
                    || name.contains("bel") || name.contains("escort") || name.contains("dsp") || name.contains("drive") || name.contains("iradar") || name.contains("cdr")
                    || name.contains("irad") || name.contains("29lx") || name.contains("max") || name.contains("smartcord") ) {
                return true;
            }
        }
            return false;

    }

    public static boolean isBLE(BluetoothDevice device) {

        //BLE devices are only considered on API 18 and higher
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                && device.getType() == BluetoothDevice.DEVICE_TYPE_LE && device.getType() != 3;
    }

    /**
     * Every LE device is accepted, whatever its address or name.
     */
    private static boolean isEligibleBLEDevice(BluetoothDevice device) {
        return true;
    }
}
