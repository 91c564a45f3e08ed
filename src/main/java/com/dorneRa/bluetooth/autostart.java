/*
 * Starts both CobraBTRadarService and RadarService whenever this receiver fires, but only if the
 * auto-connect-via-Bluetooth setting is on; otherwise it just logs, and any exception is
 * swallowed.
 */
package com.dorneRa.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorneRa.utils.Logger;

public class autostart extends BroadcastReceiver {

    public static String TAG = "autostart";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (BTData.getAutoConnectViaBluetooth()) {
                Logger.i(TAG, "autostart iRadar");
                context.startService(new Intent(context, CobraBTRadarService.class));
                context.startService(new Intent(context, RadarService.class));
            } else {
                Logger.i(TAG, "autostart iRadar not allowed, auto-launch setting off");
            }
        } catch (Exception e) {
        }
    }
}
