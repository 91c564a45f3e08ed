/*
 * After a two-second pause on a background thread, checks whether the app is still out of the
 * foreground. If it is, and the task was not cancelled, it marks the app as permanently in the
 * background and broadcasts APP_BACKGROUND_MSG through CobraBTRadarService's
 * LocalBroadcastManager.
 */
package com.dorneRa.bluetooth;

import android.content.Intent;
import android.os.AsyncTask;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

public class WaitBeforeCheckingForeground extends AsyncTask<Void, Void, Void> {

    private String TAG = WaitBeforeCheckingForeground.class.getSimpleName();
    private CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    public WaitBeforeCheckingForeground() {
        Logger.i(TAG, "Constructor");
    }

    @Override
    protected void onPostExecute(Void arg0) {
        Logger.i(TAG, "onPostExecute");
    }

    @Override
    protected void onCancelled() {
        Logger.i(TAG, "onCancelled");
    }

    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setName("Wait For Checking Foreground Thread");
        Logger.i(TAG, "doInBackground");

        try {
            // cancel(true) from stopTask interrupts this sleep; the exception is ignored and the
            // isCancelled check below stops the broadcast.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        if (!mainApp.isAppInForeground.get() && !isCancelled()) { // Application may go to background after this not sure hence cross check again
            // Reads the foreground flag again, because the app may have returned to the foreground
            // since the condition was checked.
            mainApp.isAppInBackgroundPermanently.set(!mainApp.isAppInForeground.get());

            // Set the status to background processing mode.
            Logger.i(TAG, "Application background change broadcast WaitBeforeConn");
            final Intent intent = new Intent(ConstantCodes.CobraInternalMessages.APP_BACKGROUND_MSG.name());
            CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(intent);

            return null;
        }

        return null;
    }

    public void stopTask() {
        // Only a running task is cancelled; otherwise just the onCancelled logging runs.
        if (getStatus() == AsyncTask.Status.RUNNING) {
            cancel(true);
        } else {
            onCancelled();
        }
    }


}
