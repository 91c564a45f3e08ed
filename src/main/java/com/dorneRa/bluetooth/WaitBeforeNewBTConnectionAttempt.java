/*
 * Delays a Bluetooth reconnect: the task is built, run, and then asks for a new connection over
 * the local broadcast manager once BTManager.sleepDuration has passed since the task was
 * constructed. The constructor stamps the start time, doInBackground polls the elapsed time on a
 * worker thread, and onPostExecute sends the BT_CONNECT_REQUEST broadcast. stopTask can end the
 * wait early and suppress the request by clearing keepAlive and cancelling the task.
 */
package com.dorneRa.bluetooth;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

// waits out BTManager.sleepDuration, then requests a new BT connection via broadcast
public class WaitBeforeNewBTConnectionAttempt extends AsyncTask<Void, Void, Void> {

    CobraApplication mainApp;
    public static final String TAG = "WaitBeforeNewBTConnectionAttempt";
    /**
     * Cleared only by stopTask; the background loop and onPostExecute both check it, so clearing
     * it both ends the wait and blocks the connect request.
     */
    AtomicBoolean keepAlive;
    /**
     * Elapsed-realtime stamp taken at construction, so the wait counts from when the task was
     * created, not from when execute was called.
     */
    public AtomicLong lastConnectCallTime = new AtomicLong(0);


    public WaitBeforeNewBTConnectionAttempt() {
        Logger.i(TAG, "constructor");
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        keepAlive = new AtomicBoolean(true);
        // SystemClock.elapsedRealtime is monotonic and keeps counting during deep sleep, so
        // wall-clock changes cannot shorten or stretch the wait.
        lastConnectCallTime.set( SystemClock.elapsedRealtime() );
    }

    @Override
    protected void onPostExecute(Void result) {
        Logger.i(TAG, "onPostExecute" );
        if ( !isCancelled() && keepAlive.get() ) {
            Logger.i(TAG, "onPostExecute send Connect request" );
            Intent intents = new Intent( ConstantCodes.CobraInternalMessages.BT_CONNECT_REQUEST.name());
            CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(intents);
        } else {
            Logger.i(TAG, "onPostExecute does NOT send Connect request" + Boolean.toString(isCancelled()) + Boolean.toString(keepAlive.get()) );
        }
    }

    @Override
    protected void onCancelled() {
        Logger.i(TAG, "onCancelled" );
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.i(TAG, "doInBackground" );
        Thread.currentThread().setName("Wait Before New BT Connection Attempt Thread" );
        // sleepDuration is re-read on each pass, so a change to it while waiting takes effect
        // within about one second; with a sleepDuration of 5000 the loop runs about five
        // one-second sleeps.
        while ( keepAlive.get() && (SystemClock.elapsedRealtime() - lastConnectCallTime.get() < BTManager.sleepDuration.get() ) ) {
            try {
                Thread.sleep(1000 );
            } catch (InterruptedException e) {
                // cancel(true) from stopTask interrupts this sleep; the loop then re-checks
                // keepAlive, which is already false, and exits.
                Logger.i(TAG, "Interrupt exception ignore thread" + e.toString());
            }
        }
        return null;
    }

    public void stopTask(){
        Logger.i(TAG, "stopTask" );
        keepAlive.set(false);
        cancel(true);
    }
}
