/*
 * Keeps the detector's display refreshed by writing an update-display command packet about once a
 * second while Bluetooth is connected and the detector reports display capability. Any second in
 * which LBAThreatDetectorRecord has just sent an alert packet is skipped.
 */
package com.ralroren.iradar.bluetooth.protocol;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.utils.Logger;

public class SendScreenPeriodicUpdatesAsyncTask extends AsyncTask<Void, Void, Void> {
	final String TAG = "SendScreenPeriodicUpdatesAsyncTask";
	CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();


    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setName("SendScreenPeriodicUpdatesAsyncTask");
        Logger.i(TAG, "SendScreenPeriodicUpdatesAsyncTask Started");
        // The loop never checks isCancelled, so cancel(true) only interrupts a sleep; the task
        // runs until the connection or display capability goes away.
        while (BTData.isDeviceConnected() && DetectorData.getDisplayCapability()) {
            if (Math.abs(SystemClock.elapsedRealtime() - LBAThreatDetectorRecord.lastBTSendDate.get()) > 1000) {
                sendUpdateMessage();
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

  	private void sendUpdateMessage(){
  		try {
  			Logger.i(TAG, "sendUpdateMessage");
			// Any exception from building or writing the packet is swallowed, so one failed write
			// does not end the loop.
			byte[] command = PacketProcessing.constructUpdateDisplayCommandModePacket(85, 0);
			BTManager.getInstance().write(command);
		} catch (Exception e) {

		}
  	}

    @Override
    protected void onProgressUpdate(Void... values) {
    	Logger.i(TAG, "onProgressUpdate");
    }
}
