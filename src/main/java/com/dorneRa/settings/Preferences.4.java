package com.dorneRa.settings;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;

/**
 * Settings screen for three groups where one option is meant to be picked: location icon (car,
 * dot, arrow), day/night mode (day, night, auto) and alert audio (auto, phone). The checkbox state
 * is mirrored into spSettings by hand for each group. The option just picked is disabled so it
 * cannot be unticked directly.
 */
public class Preferences extends PreferenceActivity {


	CheckBoxPreference  chkPreference_disable_auto_lock;	
	PreferenceScreen preference_current_location_icon ;
	PreferenceScreen preference_day_night_mode;
	PreferenceScreen preferences_alert_audio;
	/**
	 * Must be set, along with editorSettings, before any of the group methods or
	 * saveValuesInSharedPreference run. Every read and write here goes through them.
	 */
	private SharedPreferences spSettings = null;
	private SharedPreferences.Editor editorSettings = null;
	String type_integer;

	private PreferenceCategory mRadarCategory;

	private String TAG;

	/**
	 * Loads the icon choice, rewrites the stored flags so only one is true, then attaches
	 * listeners that keep the three boxes exclusive.
	 */
	private void onCurrentLocationIcon() {

		final CheckBoxPreference clIcon_car_chkPre = (CheckBoxPreference) preference_current_location_icon
				.findPreference(getString(R.string.key_enable_car));
		final CheckBoxPreference clIcon_dot_chkPre = (CheckBoxPreference) preference_current_location_icon
				.findPreference(getString(R.string.key_enable_dot));
		final CheckBoxPreference clIcon_arrow_chkPre = (CheckBoxPreference) preference_current_location_icon
				.findPreference(getString(R.string.key_enable_arrow));

		// To enable the checkbox at launch
		if (!spSettings.contains(getString(R.string.key_enable_car))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
			clIcon_car_chkPre.setChecked(true);
			clIcon_dot_chkPre.setChecked(false);
			clIcon_arrow_chkPre.setChecked(false);

			clIcon_car_chkPre.setEnabled(false);
			clIcon_dot_chkPre.setEnabled(true);
			clIcon_arrow_chkPre.setEnabled(true);
		} else {

			// Precedence on load is dot, then arrow, then car. For example, stored dot=true and
			// arrow=true resolves to dot, and arrow is rewritten as false.
			if (spSettings.getBoolean(getString(R.string.key_enable_dot), false)) {
				clIcon_dot_chkPre.setChecked(true);
				clIcon_car_chkPre.setChecked(false);
				clIcon_arrow_chkPre.setChecked(false);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);

				clIcon_car_chkPre.setEnabled(true);
				clIcon_dot_chkPre.setEnabled(false);
				clIcon_arrow_chkPre.setEnabled(true);

			} else if (spSettings.getBoolean(getString(R.string.key_enable_arrow), false)) {
				clIcon_dot_chkPre.setChecked(false);
				clIcon_car_chkPre.setChecked(false);
				clIcon_arrow_chkPre.setChecked(true);

				// To save the value set in the shared preference
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), true);

				clIcon_car_chkPre.setEnabled(true);
				clIcon_dot_chkPre.setEnabled(true);
				clIcon_arrow_chkPre.setEnabled(false);

			} else {
				clIcon_dot_chkPre.setChecked(false);
				clIcon_car_chkPre.setChecked(true);
				clIcon_arrow_chkPre.setChecked(false);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);

				clIcon_car_chkPre.setEnabled(true);
				clIcon_dot_chkPre.setEnabled(true);
				clIcon_arrow_chkPre.setEnabled(false);
			}

		}

		Preference.OnPreferenceChangeListener clIcon_car_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// For a CheckBoxPreference, newValue is a Boolean, so this matches only a tick.
				// Unticks skip the block but still return true, so the framework accepts them.
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					clIcon_dot_chkPre.setChecked(false);
					clIcon_arrow_chkPre.setChecked(false);

					// To enable the checkbox
					clIcon_car_chkPre.setEnabled(false);
					clIcon_dot_chkPre.setEnabled(true);
					clIcon_arrow_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);

					// Flips the auto-lock box and sets it back, so its final state is unchanged.
					// Only the side effects of each setChecked call come out of this pair.
					if(chkPreference_disable_auto_lock.isChecked()){
						chkPreference_disable_auto_lock.setChecked(false);
						chkPreference_disable_auto_lock.setChecked(true);
					}else{
						chkPreference_disable_auto_lock.setChecked(true);
						chkPreference_disable_auto_lock.setChecked(false);
					}
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_current_location_icon),
							getString(R.string.preference_car),
							"Changed App Setting");

				}
				// Returning true lets the framework store newValue under this box's key as well as
				// the values written above.
				return true;
			}
		};

		Preference.OnPreferenceChangeListener clIcon_dot_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					clIcon_car_chkPre.setChecked(false);
					clIcon_arrow_chkPre.setChecked(false);
					
					// To enable the checkbox
					clIcon_car_chkPre.setEnabled(true);	
					clIcon_dot_chkPre.setEnabled(false);
					clIcon_arrow_chkPre.setEnabled(true);
			
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
				
					// Same flip-and-restore of the auto-lock box as in the car listener, leaving
					// its state as it was.
					if(chkPreference_disable_auto_lock.isChecked()){
						chkPreference_disable_auto_lock.setChecked(false);
						chkPreference_disable_auto_lock.setChecked(true);
					}else{
						chkPreference_disable_auto_lock.setChecked(true);
						chkPreference_disable_auto_lock.setChecked(false);
					}
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_current_location_icon),
							getString(R.string.preference_dot),
							"Changed App Setting");
	
				}

				return true;
			}
		};

		Preference.OnPreferenceChangeListener clIcon_arrow_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					clIcon_car_chkPre.setChecked(false);
					clIcon_dot_chkPre.setChecked(false);
					
					// To enable the checkbox
					clIcon_car_chkPre.setEnabled(true);	
					clIcon_dot_chkPre.setEnabled(true);
					clIcon_arrow_chkPre.setEnabled(false);
			
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), true);
				
					// Same flip-and-restore of the auto-lock box as in the car listener, leaving
					// its state as it was.
					if(chkPreference_disable_auto_lock.isChecked()){
						chkPreference_disable_auto_lock.setChecked(false);
						chkPreference_disable_auto_lock.setChecked(true);
					}else{
						chkPreference_disable_auto_lock.setChecked(true);
						chkPreference_disable_auto_lock.setChecked(false);
					}
	
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_current_location_icon),
							getString(R.string.preference_arrow),
							"Changed App Setting");
	
				}

				return true;
			}

		};

		clIcon_car_chkPre.setOnPreferenceChangeListener(clIcon_car_listener);
		clIcon_dot_chkPre.setOnPreferenceChangeListener(clIcon_dot_listener);
		clIcon_arrow_chkPre.setOnPreferenceChangeListener(clIcon_arrow_listener);
	}

	/**
	 * Same scheme as the location icon group, for day, night and auto. These listeners do not
	 * touch the auto-lock box.
	 */
	private void onChangedDayNightMode() {

		final CheckBoxPreference mode_day_chkPre = (CheckBoxPreference) preference_day_night_mode
				.findPreference(getString(R.string.key_enable_day));
		final CheckBoxPreference mode_night_chkPre = (CheckBoxPreference) preference_day_night_mode
				.findPreference(getString(R.string.key_enable_night));
		final CheckBoxPreference mode_auto_chkPre = (CheckBoxPreference) preference_day_night_mode
				.findPreference(getString(R.string.key_enable_auto));

		// To enable the checkbox at launch
		if (!spSettings.contains(getString(R.string.key_enable_day))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
			mode_day_chkPre.setChecked(true);
			mode_night_chkPre.setChecked(false);
			mode_auto_chkPre.setChecked(false);

			mode_day_chkPre.setEnabled(false);
			mode_night_chkPre.setEnabled(true);
			mode_auto_chkPre.setEnabled(true);
		} else {

			// Precedence on load is night, then auto, then day. Whatever wins is written back so
			// the three stored flags agree.
			if (spSettings.getBoolean(getString(R.string.key_enable_night), false)) {
				mode_night_chkPre.setChecked(true);
				mode_day_chkPre.setChecked(false);
				mode_auto_chkPre.setChecked(false);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);

				mode_day_chkPre.setEnabled(true);
				mode_night_chkPre.setEnabled(false);
				mode_auto_chkPre.setEnabled(true);

			} else if (spSettings.getBoolean(getString(R.string.key_enable_auto), false)) {
				mode_night_chkPre.setChecked(false);
				mode_day_chkPre.setChecked(false);
				mode_auto_chkPre.setChecked(true);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), true);

				mode_day_chkPre.setEnabled(true);
				mode_night_chkPre.setEnabled(true);
				mode_auto_chkPre.setEnabled(false);

			} else {
				mode_night_chkPre.setChecked(false);
				mode_day_chkPre.setChecked(true);
				mode_auto_chkPre.setChecked(false);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);

				mode_day_chkPre.setEnabled(false);
				mode_night_chkPre.setEnabled(true);
				mode_auto_chkPre.setEnabled(true);
			}

		}

		Preference.OnPreferenceChangeListener mode_day_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Only a tick is handled. The two other boxes are cleared, and day is disabled so
				// it stays selected until another box is picked.
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
										
					// To enable the checkbox
					mode_night_chkPre.setChecked(false);
					mode_auto_chkPre.setChecked(false);

					mode_day_chkPre.setEnabled(false);
					mode_night_chkPre.setEnabled(true);
					mode_auto_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
				
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_day_night),
							getString(R.string.preference_day),
							"Changed App Setting");

				}
				return true;
			}
		};

		Preference.OnPreferenceChangeListener mode_night_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
									
					// To enable the checkbox
					mode_day_chkPre.setChecked(false);
					mode_auto_chkPre.setChecked(false);

					mode_day_chkPre.setEnabled(true);
					mode_night_chkPre.setEnabled(false);
					mode_auto_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
				
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_day_night),
							getString(R.string.preference_night),
							"Changed App Setting");
	
				}

				return true;
			}
		};

		Preference.OnPreferenceChangeListener mode_auto_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
										
					// To enable the checkbox
					mode_day_chkPre.setChecked(false);
					mode_night_chkPre.setChecked(false);

					mode_day_chkPre.setEnabled(true);
					mode_night_chkPre.setEnabled(true);
					mode_auto_chkPre.setEnabled(false);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), true);
				
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_day_night),
							getString(R.string.preference_auto),
							"Changed App Setting");
	
				}

				return true;
			}

		};

		mode_day_chkPre.setOnPreferenceChangeListener(mode_day_listener);
		mode_night_chkPre.setOnPreferenceChangeListener(mode_night_listener);
		mode_auto_chkPre.setOnPreferenceChangeListener(mode_auto_listener);
	}

	/**
	 * Two-way choice between auto and phone audio. Each path also pushes the matching voice mode
	 * into PersistentStoreHelper, so that store follows the checkboxes whenever this screen loads.
	 */
	private void onChangedAlertAudioPreference() {

		final CheckBoxPreference alert_audio_auto_chkPre = (CheckBoxPreference) preferences_alert_audio
				.findPreference(getString(R.string.key_enable_alert_audio_auto));
		final CheckBoxPreference alert_audio_phone_chkPre = (CheckBoxPreference) preferences_alert_audio
				.findPreference(getString(R.string.key_enable_alert_audio_phone));

		// To enable the checkbox at launch
		if (!spSettings.contains(getString(R.string.key_enable_alert_audio_auto))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), false);
			alert_audio_phone_chkPre.setChecked(false);
			alert_audio_auto_chkPre.setChecked(true);

			alert_audio_auto_chkPre.setEnabled(false);
			alert_audio_phone_chkPre.setEnabled(true);
			PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
		} else {

			// Only the auto flag is read. Anything but a stored true for auto selects phone.
			// Unlike the other groups, the flags are not rewritten here.
			if (spSettings.getBoolean(getString(R.string.key_enable_alert_audio_auto), false)) {
				alert_audio_auto_chkPre.setChecked(true);
				alert_audio_phone_chkPre.setChecked(false);

				alert_audio_auto_chkPre.setEnabled(false);
				alert_audio_phone_chkPre.setEnabled(true);
				PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
			} else {
				alert_audio_phone_chkPre.setChecked(true);
				alert_audio_auto_chkPre.setChecked(false);
				alert_audio_auto_chkPre.setEnabled(true);
				alert_audio_phone_chkPre.setEnabled(false);
				PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));
			}
		}
		Preference.OnPreferenceChangeListener alert_audio_listener_auto = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Ticking auto clears phone, stores both flags and switches the voice mode.
				// Unticks are accepted without further action.
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					
					// To disable the checkbox
					alert_audio_phone_chkPre.setChecked(false);

					alert_audio_auto_chkPre.setEnabled(false);
					alert_audio_phone_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), false);
					PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
				}
				return true;
			}
		};

		Preference.OnPreferenceChangeListener alert_audio_listener_phone = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Mirror of the auto listener for phone.
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					
					// To disable the checkbox
					alert_audio_auto_chkPre.setChecked(false);
					
					alert_audio_phone_chkPre.setEnabled(false);
					alert_audio_auto_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), true);
					PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));
				}
				return true;
			}

		};

		alert_audio_auto_chkPre
				.setOnPreferenceChangeListener(alert_audio_listener_auto);
		alert_audio_phone_chkPre
				.setOnPreferenceChangeListener(alert_audio_listener_phone);
	}

	/**
	 * type is matched case-insensitively. Types other than "boolean" and "string" write nothing.
	 */
	private void saveValuesInSharedPreference(String type, String key,
			Object value) {

		if (type.equalsIgnoreCase("boolean")) {
			// value must be a Boolean. Any other type throws ClassCastException, and null throws
			// NullPointerException on unboxing.
			editorSettings.putBoolean(key, (Boolean) value);
			// apply() queues the write in the background; commit() then writes synchronously. The
			// write has finished before this method returns.
			editorSettings.apply();
			editorSettings.commit();
		} else if (type.equalsIgnoreCase("string")){
			// Stores the value's text form. A null value throws NullPointerException here.
			editorSettings.putString(key, value.toString() + "");
			editorSettings.apply();
			editorSettings.commit();
		} else if (type.equalsIgnoreCase(type_integer)){
		
		}
	}

	/**
	 * Logs the number and keys of the preferences in the radar category.
	 */
	private void noDeviceConnectedHierarchy() {
		// An empty category logs "0" and skips the loop.
		final int numPrefs = mRadarCategory.getPreferenceCount();
		Logger.e(TAG, numPrefs + "");

		for (int i = 0; i < numPrefs; i++) {
			// Every child of mRadarCategory must be a PreferenceScreen. Any other Preference type
			// throws ClassCastException.
			final PreferenceScreen pref = (PreferenceScreen) mRadarCategory.getPreference(i);

			Logger.e(TAG, pref.getKey());

		}
	}
}
