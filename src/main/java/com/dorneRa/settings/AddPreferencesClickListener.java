/*
 * Button handler that closes the preference screen's dialog and then adds the four check-box
 * preferences held by Preferences (laser, ka, k and x) to that screen.
 */
package com.dorneRa.settings;

import android.content.DialogInterface;
import android.preference.PreferenceScreen;

class AddPreferencesClickListener implements DialogInterface.OnClickListener {

	final Preferences preferences;
	final PreferenceScreen preferenceScreen;
	
	AddPreferencesClickListener(final Preferences preferences, final PreferenceScreen preferenceScreen){
		this.preferences = preferences;
		this.preferenceScreen = preferenceScreen;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The screen must be showing its dialog here, since getDialog() is dereferenced directly.
		preferenceScreen.getDialog().dismiss();
		
		
		preferenceScreen.addPreference(preferences.chkPreference_laser);
		preferenceScreen.addPreference(preferences.chkPreference_ka);
		preferenceScreen.addPreference(preferences.chkPreference_k);
		preferenceScreen.addPreference(preferences.chkPreference_x);
	}

}
