package com.dorneRa.settings;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.R;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;

/**
 * PreferenceActivity and the android.preference widgets are deprecated platform APIs; the warning
 * is silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity {
/**
 * Log tag taken from the class name.
 */
private String TAG = Preferences.class.getSimpleName();
CheckBoxPreference chkPreference_cop_moving;
CheckBoxPreference chkPreference_cop_stationary;
CheckBoxPreference chkPreference_audio_alerts;
CheckBoxPreference chkPreference_visual_notifications;
CheckBoxPreference chkPreference_car_finder;
CheckBoxPreference chkPreference_disable_auto_lock;

private SharedPreferences spSettings;

/**
 * Holds the generated speed-limit checkboxes; list index equals entry position and screen
 * position.
 */
ArrayList<CheckBoxPreference> arrayListCheckBoxPreference;

PreferenceScreen preference_speed_limits;
PreferenceScreen preference_speed_units;

/**
* @description : <h1>Cop In Your Area checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default value and checked the checkBox
* <h3> else
* <p> only display the saved key value</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/
private void onChangedCopMovingPreference() {

	if (!spSettings.contains(getString(R.string.key_enable_cop_moving))) {
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_cop_moving), true);
		chkPreference_cop_moving.setChecked(true);
	} else {
		chkPreference_cop_moving.setChecked(spSettings.getBoolean(getString(R.string.key_enable_cop_moving),
				true));
	}

}

/**
* @description : <h1>Cop Near Your Location checkBox Setting </h1>
* <p>
* if key not exist in SharedPreference then save key with default value and checked the checkBox
* <h3> else
* <p> only display the saved key value</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/

private void onChangedCopStationaryPreference() {
	if (!spSettings.contains(getString(R.string.key_enable_cop_stationary))) {
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_cop_stationary), true);
		chkPreference_cop_stationary.setChecked(true);
	} else {
		chkPreference_cop_stationary.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_cop_stationary), true));
	}
}


/**
* @description : <h1>Audio Alerts checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default value and checked the checkBox
* <h3> else
* <p> only display the saved key value</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/

private void onChangedAudioAlertsPreference() {
	if (!spSettings.contains(getString(R.string.key_enable_audio_alerts))) {
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_audio_alerts), true);
		chkPreference_audio_alerts.setChecked(true);
	} else {
		chkPreference_audio_alerts.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_audio_alerts), true));
	}

}



/**
* @description : <h1>Visual Notifications checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default value false and unchecked the checkBox
* <h3> else
* <p> only display the saved key value</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/
private void onChangedVisualNotificationsPreference() {
	if (!spSettings.contains(getString(R.string.key_enable_visual_notifications))) {
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_visual_notifications), false);
		chkPreference_visual_notifications.setChecked(false);
	} else {
		// The key is known to exist here, so the fallback true does not decide the result.
		chkPreference_visual_notifications.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_visual_notifications), true));
	}

}

/**
* @description : <h1>Car Finder checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default value and checked the checkBox and save value in PersistentStoreHelper
* <h3> else
* <p> display the saved key value and save the matching value in PersistentStoreHelper</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/
private void onChangedCarFinderPreference() {
	// Every run rewrites the persistent-store setting from the shared preference, so the two agree
	// after this method, not only after a change.
	if (!spSettings.contains(getString(R.string.key_enable_car_finder))) {
		// car check box value will be saved to shared preference
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car_finder), true);
		chkPreference_car_finder.setChecked(true);
		// car finder check box value will be saved in data base
		PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
		// Called on every run while enabled, not only when the setting flips.
		RoutingState.addCarFinderAutomatically();
	} else {
		chkPreference_car_finder.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_car_finder), true));
		// car finder check box value will be saved in data base
		if (spSettings.getBoolean(getString(R.string.key_enable_car_finder), true)) {

			PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),
					111);
			RoutingState.addCarFinderAutomatically();
		} else {
			PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),
					102);

			RoutingState.removeCarFinderAutomatically();
		}

	}
}

/**
* @description : <h1>Disable Auto Lock checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default
* value and checked the checkBox and call the WakeLockManager's registerDisableAutoLock method
* <h3> else
* <p> display the saved key value</p>
* if the key value is on call the WakeLockManager's registerDisableAutoLock method
* else
* call the WakeLockManager's unRegisterDisableAutoLock method
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/
private void onChangedAutoLockPreference() {
	// A missing key means auto lock stays disabled by default, and the wake lock manager is
	// registered at once.
	if (!spSettings.contains(getString(R.string.key_enable_disable_auto_lock))) {

		// auto lock check box value will be saved to shared preference
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_disable_auto_lock), true);
		chkPreference_disable_auto_lock.setChecked(true);
		WakeLockManager.getInstance().registerDisableAutoLock();

	} else {

		chkPreference_disable_auto_lock.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_disable_auto_lock), true));
		// register or unregister the auto lock according to the saved value
		if (spSettings.getBoolean(getString(R.string.key_enable_disable_auto_lock), true)) {
			WakeLockManager.getInstance().registerDisableAutoLock();

		} else {
			WakeLockManager.getInstance().unRegisterDisableAutoLock();

		}

	}
}

/**
* @description : <h1>Over Speed Limit preference setting</h1>
* <p>
* <h3>if shared preference key not contain in the shared preference</h3> the key will be added and
* the default value saved into the shared preference file.
* <h3>else</h3> the saved value is read from the shared preference file.
* <p>overspeed_entries provide the overspeed limit names.</p>
* <p>overspeed_values provide the overspeed limit values.</p>
* <h3>if the speed limit screen already holds preferences</h3> and the saved one is not checked,
* the saved one is checked and disabled and all others are unchecked and enabled.
* <h3>else </h3>
* the screen and the arrayList of preferences are cleared,
* the CheckBoxes are created at runtime and added to the arrayList and the screen.
* A listener on each of them disables the clicked one, unchecks and enables all others
* and changes the over speed limit alert.
* <p>
*/
private void onChangedSpeedLimitPreference() {

	// The resource default is written on first run, so later reads find the key.
	String OverSpeedLimitValueString = getResources().getString(R.string.overspeed_values_default);
	//if key not exist then save will save the key in shared preference.
	if (!spSettings.contains(getString(R.string.key_preference_speed_limits))) {
		// overspeed limitvalue will be saved to shared preference
		saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits), OverSpeedLimitValueString);
	} else {
		OverSpeedLimitValueString = spSettings.getString(getString(R.string.key_preference_speed_limits),
				OverSpeedLimitValueString);
	}

	// Entry i takes names_os_limits[i] and values_os_limits[i], so overspeed_values needs at least
	// as many items as overspeed_entries.
	String[] names_os_limits = getResources().getStringArray(R.array.overspeed_entries);
	String[] values_os_limits = getResources().getStringArray(R.array.overspeed_values);

	Logger.e(TAG, "onChangedSpeedLimitPreference: " + preference_speed_limits.getPreferenceCount());

	// An already built screen is only re-synced, and only when the saved entry is not checked;
	// otherwise the checkboxes are created once.
	if (preference_speed_limits.getPreferenceCount() > 0) {

		// The saved speed-limit string is used as a position, not a key: "2" selects the third
		// checkbox on the screen. It must parse as an int (Integer.parseInt throws otherwise) and
		// stay below the number of entries.
		if (!((CheckBoxPreference) preference_speed_limits.getPreference(Integer
				.parseInt(OverSpeedLimitValueString))).isChecked()) {

			// Walks the list but checks through the screen, so both must hold the same rows in the
			// same order.
			for (int i = 0; i < arrayListCheckBoxPreference.size(); i++) {
				if (Integer.parseInt(OverSpeedLimitValueString) == i) {
					arrayListCheckBoxPreference.get(i).setEnabled(false);
					((CheckBoxPreference) preference_speed_limits.getPreference(Integer
							.parseInt(OverSpeedLimitValueString))).setChecked(true);
				} else {
					arrayListCheckBoxPreference.get(i).setChecked(false);
					arrayListCheckBoxPreference.get(i).setEnabled(true);
				}
			}

		}
	} else {
		// Screen and list are emptied together so a rebuild never duplicates rows and both stay in
		// the same order.
		preference_speed_limits.removeAll();
		arrayListCheckBoxPreference.clear();
		for (int i = 0; i < names_os_limits.length; i++) {

			CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
			// Not persistent, so checking a box writes nothing under its own key; the chosen
			// position leaves this screen only through changeOverSpeedLimitAlert.
			checkBoxPreference.setPersistent(false);
			checkBoxPreference.setTitle(names_os_limits[i]);
			checkBoxPreference.setKey(values_os_limits[i]);
			// Orders 0..n-1 added in sequence keep screen position i equal to list entry i, which
			// the index lookups above rely on.
			checkBoxPreference.setOrder(i);
			checkBoxPreference.setWidgetLayoutResource(R.layout.custom_preference_radio_checkbox);

			arrayListCheckBoxPreference.add(checkBoxPreference);
			preference_speed_limits.addPreference(checkBoxPreference);

			// A box starts checked when the saved string equals its position, e.g. "0" checks the
			// first one.
			if (spSettings.getString(getString(R.string.key_preference_speed_limits),
					OverSpeedLimitValueString)
					.equalsIgnoreCase(i + "")) {
				checkBoxPreference.setChecked(true);
				checkBoxPreference.setEnabled(false);
			} else {
				checkBoxPreference.setChecked(false);
				checkBoxPreference.setEnabled(true);
			}

		}

		Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Stays 0 if no key matches, so an unmatched key selects the first entry.
				int posClicked = 0;
				// Only a check counts. The selected box is disabled, so a row is never unchecked
				// by the user and the group acts like radio buttons.
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): " + preference.getKey());
					for (int i = 0; i < arrayListCheckBoxPreference.size(); i++) {
						// Keys are compared ignoring case, so two entries in overspeed_values that
						// differ only in case would both match.
						if (arrayListCheckBoxPreference.get(i).getKey().equalsIgnoreCase(preference.getKey() + "")) {
							arrayListCheckBoxPreference.get(i).setEnabled(false);
							Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): Clicked "
									+ arrayListCheckBoxPreference.get(i).getKey());
							posClicked = i;
						} else {
							arrayListCheckBoxPreference.get(i).setChecked(false);
							arrayListCheckBoxPreference.get(i).setEnabled(true);
							Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): Not Clicked "
									+ arrayListCheckBoxPreference.get(i).getKey());
						}
					}

					changeOverSpeedLimitAlert(posClicked);
					Logger.e(TAG, "onChangedSpeedLimitPreference: posClicked: " + posClicked);
					String state = DetectorData.getConnectionText();
					Logger.e(TAG, "onChangedSpeedLimitPreference: state: " + state);

				}
				// Returning true lets the clicked box keep its new checked state.
				return true;
			}
		};

		for (int i = 0; i < arrayListCheckBoxPreference.size(); i++) {
			arrayListCheckBoxPreference.get(i).setOnPreferenceChangeListener(onPreferenceChangeListener);
		}

	}

}



private String turnon() {

	return getString(R.string.key_turn_on);
}

private String turnoff() {

	return getString(R.string.key_turn_off);
}


/**
* @description : <h1>Speed Display Setting</h1>
* <p>
* <ul>
* <li>First find the key_enable_mph and key_enable_km_h checkboxes
* <li>if key_enable_mph is not saved, save mph TRUE and km/h FALSE, check and disable the mph check box
* <li>else if the saved mph value is TRUE, check and disable the mph check box and enable the km/h check box
* <li>else check and disable the km/h check box and enable the mph check box
* <li>        <p>Then set the listeners
* <ul>
* <li> mph listener
* <li>     if checked: uncheck km/h, disable mph, enable km/h
* <li>     and save the value to the shared preference with unit mph.
* <li> else
* <li>     uncheck mph, disable km/h, enable mph
* <li>     and save the value to the shared preference with unit kph.
* <li>
* <li> km/h listener
* <li>     if checked: uncheck mph, disable km/h, enable mph
* <li>     and save the value to the shared preference with unit kph.
* <li> else
* <li>     uncheck km/h, disable mph, enable km/h
* <li>     and save the value to the shared preference with unit mph.
* </ul>
* </ul>
*/
private void onChangedSpeedUnitPreference() {
	// Both checkboxes must be declared under preference_speed_units with these keys; a missing one
	// leaves null and fails on first use.
	final CheckBoxPreference alert_mph_chkPre = (CheckBoxPreference) preference_speed_units.findPreference(getString(R.string.key_enable_mph));
	final CheckBoxPreference alert_km_h_chkPre = (CheckBoxPreference) preference_speed_units.findPreference(getString(R.string.key_enable_km_h));

	// Only the mph key is checked. When it is absent, mph becomes the default and the km/h key is
	// written as its opposite.
	if (!spSettings.contains(getString(R.string.key_enable_mph))) {

		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);

		alert_km_h_chkPre.setChecked(false);
		alert_mph_chkPre.setChecked(true);

		alert_mph_chkPre.setEnabled(false);
		alert_km_h_chkPre.setEnabled(true);

		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);
		PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));

	} else {
		// The key exists here, so the fallback false is not used. Both keys are rewritten as
		// opposites and the persistent store unit follows mph.
		if (spSettings.getBoolean(getString(R.string.key_enable_mph), false)) {
			alert_mph_chkPre.setChecked(true);
			alert_km_h_chkPre.setChecked(false);

			saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
			saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);

			alert_mph_chkPre.setEnabled(false);
			alert_km_h_chkPre.setEnabled(true);
			PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));

		} else {

			alert_km_h_chkPre.setChecked(true);
			alert_mph_chkPre.setChecked(false);

			alert_mph_chkPre.setEnabled(true);
			alert_km_h_chkPre.setEnabled(false);

			saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
			saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);
			PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));

		}

	}

	// mph and km/h are kept mutually exclusive: the checked one is disabled, so switching happens
	// only by checking the other.
	Preference.OnPreferenceChangeListener mphOPCListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			// Any value whose string form is "true" counts as checked, whatever its case.
			boolean mphcheckable = newValue.toString().toLowerCase().equalsIgnoreCase("true");
			if (mphcheckable) {
				// Analytics is logged only when mph becomes checked, not when it is cleared.
				FlurryManager.Flurrychangesettings(getString(R.string.preference_speed_units), getString(R.string.preference_mph),
						"Changed App Setting");
				alert_km_h_chkPre.setChecked(false);
				alert_mph_chkPre.setEnabled(false);
				alert_km_h_chkPre.setEnabled(true);

				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);

				PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));

			} else {
				alert_mph_chkPre.setChecked(false);
				alert_km_h_chkPre.setEnabled(false);
				alert_mph_chkPre.setEnabled(true);

				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);
				PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
			}
			return true;
		}
	};
	Preference.OnPreferenceChangeListener kmOPCListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean kmcheckable = newValue.toString().toLowerCase().equalsIgnoreCase("true");
			if (kmcheckable) {
				// Analytics is logged only when km/h becomes checked.
				FlurryManager
						.Flurrychangesettings(getString(R.string.preference_speed_units), getString(R.string.preference_km_h),
								"Changed App Setting");
				alert_mph_chkPre.setChecked(false);
				alert_km_h_chkPre.setEnabled(false);
				alert_mph_chkPre.setEnabled(true);

				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);

				PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
			} else {
				alert_km_h_chkPre.setChecked(false);
				alert_mph_chkPre.setEnabled(false);
				alert_km_h_chkPre.setEnabled(true);

				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);

				PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));
			}
			return true;
		}
	};
	alert_mph_chkPre.setOnPreferenceChangeListener(mphOPCListener);
	alert_km_h_chkPre.setOnPreferenceChangeListener(kmOPCListener);
}

}
