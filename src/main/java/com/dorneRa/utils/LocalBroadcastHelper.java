package com.dorneRa.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * class used to send broadcast,
 * which are sent automatically after certain millisec
 *
 */
public class LocalBroadcastHelper {
	/** debugging */
	private static String TAG = LocalBroadcastHelper.class.getSimpleName();
	
	/**
	 * send broadcast-action using {@link LocalBroadcastManager},
	 * in specified milliseconds
	 * @param msDelay The number of milliseconds to delay broadcast send
	 * @param broadcast The broadcast intent to send
	 */
	public static void sendDelayedLocalBroadcast(final int msDelay, final Intent broadcast) {
		// The application context is taken once on the calling thread and reused when the timer
		// fires.
		final CobraApplication mainApp = ((CobraApplication)CobraApplication.getAppContext());
		Logger.i(TAG, String.format("send %d ms delayed broadcast(%s) START", msDelay, broadcast.getAction()));
		
		// Each call starts a new Timer with its own thread. The broadcast is sent from that
		// thread, not the main thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				Logger.i(TAG, String.format("send %d ms delayed broadcast(%s) SEND", msDelay, broadcast.getAction()));
				LocalBroadcastManager.getInstance(mainApp).sendBroadcast(broadcast);
			}
		}, msDelay);
	}
}
