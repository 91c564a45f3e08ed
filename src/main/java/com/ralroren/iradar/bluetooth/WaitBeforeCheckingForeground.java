/*
 * Runs in the background a check on whether the app has stayed out of the foreground. After a 2 s
 * sleep, if the app is still not in the foreground and the task has not been cancelled, it marks
 * the app as permanently in the background and sends APP_BACKGROUND_MSG through
 * CobraBTRadarService's local broadcast manager. stopTask cancels a running task so that this
 * check is skipped.
 */
package com.ralroren.iradar.bluetooth;

import android.content.Intent;
import android.os.AsyncTask;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

public class WaitBeforeCheckingForeground extends AsyncTask<Void, Void, Void>{

	private String TAG = "WaitBeforeCheckingForeground";
	private CobraApplication mainApp = null;
	
	public WaitBeforeCheckingForeground() {
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		Logger.i(TAG, "Constructor");
	}

	@Override
	protected void onPostExecute(Void result) {
		Logger.i(TAG, "onPostExecute");
	}

	@Override
	protected void onCancelled() {
		Logger.i(TAG, "onCancelled");
		return;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		
		Thread.currentThread().setName("Wait For Checking Foreground Thread");
		Logger.i(TAG, "doInBackground");
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		
		if( !mainApp.isAppInForeground.get() && !this.isCancelled() ) {
			// Reads isAppInForeground again, so true is stored unless the app returned to the
			// foreground after the check above.
			mainApp.isAppInBackgroundPermanently.set( !mainApp.isAppInForeground.get() );
			Logger.i(TAG, "Application background change broadcast WaitBeforeConn");
			Intent backgroundChangeMsg = new Intent(ConstantCodes.CobraInternalMessages.APP_BACKGROUND_MSG.name());
			CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(backgroundChangeMsg);
		}
		return null;
	}
	
	/**
	 * cancel(true) interrupts the sleep, and isCancelled then blocks the broadcast; a task that is
	 * not running just gets onCancelled called directly, which only logs.
	 */
	public void stopTask() {

            if (this.getStatus() == AsyncTask.Status.RUNNING) {
                    this.cancel(true);
            } else {
                    this.onCancelled();
            }
    }

}
