/*
 * Keeps a display-capable detector refreshed while it stays connected. doInBackground loops once
 * per update period from ConstantCodes. When no alert has been written within that period (tracked
 * by LBAThreatDetectorRecord.lastBTSendDate), it broadcasts the current location for a speed-limit
 * check, if the speed-limit delay has passed, and writes an update-display packet. The loop ends
 * once the device disconnects or loses display capability.
 */
package com.dorneRa.bluetooth.protocol;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

public class SendScreenPeriodicUpdatesAsyncTask extends AsyncTask<Void, Void, Void> {

    CobraApplication mainApp;
    final String TAG = "SendScreenPeriodicUpdatesAsyncTask";


    public SendScreenPeriodicUpdatesAsyncTask() {
        mainApp = (CobraApplication) CobraApplication.getAppContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Thread.currentThread().setName("SendScreenPeriodicUpdatesAsyncTask");

        Logger.i(TAG, "SendScreenPeriodicUpdatesAsyncTask Started");

        // Both conditions are checked only after each sleep, so the task can keep running up to
        // one period after a disconnect.
        while (BTData.isDeviceConnected() && (DetectorData.getDisplayCapability())) {
            // Math.abs keeps the comparison positive even if the stored send time is ahead of the
            // current elapsed time.
            if ((Math.abs(SystemClock.elapsedRealtime() - LBAThreatDetectorRecord.lastBTSendDate.get()) > ConstantCodes.getIradarWithDisplayTimerUpdate() )) {
                // Uses wall-clock time, unlike the elapsed-realtime check above, because
                // timeOflastSpeedlimitsent is compared with System.currentTimeMillis.
                if (System.currentTimeMillis() - ConstantCodes.timeOflastSpeedlimitsent >= ConstantCodes.SPEEDLIMITALERTDELAY) {
                    Intent intent = new Intent("com.dorneRa.GPS.Speed_Limit");
                    intent.putExtra("Location", CobraLocationManager.getInstance().getCurrentLocation());
                    CobraApplication.getAppContext().sendBroadcast(intent);
                }
                sendUpdateMessage();
            }
            // wait for the next update period and repeat
            try {
                Thread.sleep(ConstantCodes.getIradarWithDisplayTimerUpdate());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private void sendUpdateMessage() {
        try {
            Logger.i(TAG, "sendUpdateMessage");
            byte[] packetSend;
            // Builds an update-display command packet from the arguments 85 and 0; failures while
            // building or writing it are swallowed, so the loop keeps running.
            packetSend = PacketProcessing.constructUpdateDisplayCommandModePacket(85, 0);
            BTManager.getInstance().write(packetSend);
        } catch (Exception e) {
        }

    }


    @Override
    protected void onProgressUpdate(Void... values) {
        Logger.i(TAG, "onProgressUpdate");

    }
}
