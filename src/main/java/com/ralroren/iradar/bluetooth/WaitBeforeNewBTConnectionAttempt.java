/*
 * Waits BTManager.sleepDuration milliseconds after construction on a background thread, then
 * broadcasts BT_CONNECT_REQUEST through the service's local broadcast manager so a new Bluetooth
 * connection attempt starts. Calling stopTask during the wait ends it early, and then no request
 * is sent.
 */
package com.ralroren.iradar.bluetooth;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class WaitBeforeNewBTConnectionAttempt extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "WaitBeforeNewBTConnectionAttempt";
    /**
     * Start of the wait, stamped by the constructor; because the field is public, setting it later
     * pushes the deadline out.
     */
    public AtomicLong lastConnectCallTime = new AtomicLong(0);
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    /**
     * Cleared only by stopTask; clearing it ends the polling loop and blocks the broadcast.
     */
    AtomicBoolean keepAlive = new AtomicBoolean(true);

    public WaitBeforeNewBTConnectionAttempt(){
        Logger.i(TAG, "constructor");
        this.lastConnectCallTime.set(SystemClock.elapsedRealtime());
    }

    @Override
    protected void onPostExecute(Void s) {
        Logger.i(TAG, "onPostExecute");
        // Skips the connect request if the task was cancelled or stopTask cleared keepAlive.
        if (isCancelled() || (keepAlive.get() == false)) {
            Logger.i(TAG, "onPostExecute does NOT send Connect request" + Boolean.toString(isCancelled()) + Boolean.toString(keepAlive.get()));
        } else {//Send Connect...request to establish a BT connection to the Detector
            Logger.i(TAG, "onPostExecute send Connect request");
            Intent connectMsg = new Intent(ConstantCodes.CobraInternalMessages.BT_CONNECT_REQUEST.name());
            CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(connectMsg);
        }
    }

    @Override
    protected void onCancelled() {
        Logger.i(TAG, "onCancelled");
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.i(TAG, "doInBackground");
        Thread.currentThread().setName ( "Wait Before New BT Connection Attempt Thread" );
        // Polls once a second, so the wait rounds up to whole seconds: with 2500 ms the check
        // passes at about 0, 1000 and 2000 and fails at about 3000. sleepDuration is reread on
        // each pass, so changing it affects a wait already running.
        while((keepAlive.get()) && (SystemClock.elapsedRealtime() - this.lastConnectCallTime.get() < BTManager.sleepDuration.get())) {
            try {
                Thread.sleep( 1000 );
            } catch (InterruptedException e1) {
                Logger.i(TAG, "Interrupt exception ignore thread" + e1.toString());
            }
        }
        return null;
    }

    public void stopTask(){
        Logger.i(TAG, "stopTask");
        keepAlive.set(false);
        this.cancel(true);
    }
}
