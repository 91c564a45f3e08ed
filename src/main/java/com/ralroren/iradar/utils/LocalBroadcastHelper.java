/*
 * Sends an Intent through the app's LocalBroadcastManager after a delay in milliseconds, logging
 * when the wait starts and when the broadcast goes out.
 */
package com.ralroren.iradar.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.iradar.CobraApplication;

import java.util.Timer;
import java.util.TimerTask;

public class LocalBroadcastHelper 
{
	private static String TAG = "LocalBroadcastHelper";
	public static void sendDelayedLocalBroadcast(final int delay, final Intent intent)
	{
		final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
		String s = String.format("send %d ms delayed broadcast(%s) START", delay, intent.getAction());
		Logger.i(TAG, s);
	    // Each call creates a new Timer, and the task runs on that timer's background thread, not
	    // the caller's.
	    Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
	         public void run() 
	         {
	    		Logger.i(TAG, String.format("send %d ms delayed broadcast(%s) SEND", delay, intent.getAction()));
    		    LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);          
	         }
	    }, delay);
	}
}
