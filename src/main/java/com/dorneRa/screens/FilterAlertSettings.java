package com.dorneRa.screens;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorneRa.R;

/**
 * Alert filter setting: how long, in minutes, community radar and scout alerts stay shown.
 * RadarMarkedLocation reads it to mark an alert's age band when sending it to the detector. It is
 * a plain object, not an activity, since that caller creates it on its own thread.
 */
public class FilterAlertSettings {

	/** Minutes an alert stays shown while the user has not chosen otherwise. */
	public static final int SHOW_ALERTS_DEFAULT_MINUTES = 30;

	/**
	 * The stored show-alerts time in minutes, from the app's default preferences.
	 */
	public int get_show_alerts_value(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(context.getString(R.string.key_show_alerts), SHOW_ALERTS_DEFAULT_MINUTES);
	}
}
