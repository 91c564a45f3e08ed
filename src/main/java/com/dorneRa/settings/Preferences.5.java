package com.dorneRa.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.WiFiSettingActivity;
import com.dorneRa.utils.Logger;
import com.flurry.android.FlurryAgent;

/**
 * Settings screen that builds radar setting items at runtime from values read through
 * RadarSettingsManager, and opens the device list and Wi-Fi screens from their preference keys.
 */
public class Preferences extends PreferenceActivity {
	private PreferenceCategory mRadarCategory;
	/**
	 * Member object for the radar service
	 */
	private RadarService mRadarService;
	PreferenceScreen preference_speed_limits;
	ListPreference psRadarEnableDisable;
	boolean isEnableremoved;

	private Preference.OnPreferenceChangeListener mRadarEnableDisablePreferenceChangedListener;
	private Preference.OnPreferenceChangeListener mRadarSettingPreferenceChangedListener;

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		try {
			if (preference instanceof PreferenceScreen) {
				// Nested screens are set up unless the parent screen's key equals the speed-limits
				// fragment name. Failures here are printed and the click is still handled below.
				if (!preferenceScreen.getKey().equalsIgnoreCase(preference_speed_limits.getFragment())) {
					setUpNestedScreen((PreferenceScreen) preference);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Opening Wi-Fi settings does not consume the click; super.onPreferenceTreeClick still
		// runs afterwards.
		if (getString(com.dorneRa.R.string.wifioption).equals(preference.getKey())) {
			Intent mainscreenIntent = new Intent(Preferences.this, WiFiSettingActivity.class);
			startActivity(mainscreenIntent);
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager !=null)
		    connectivityManager.getActiveNetworkInfo();

		if (getString(com.dorneRa.R.string.preference_devices).equals(preference.getKey())) {
			Intent serverIntent = new Intent();
			serverIntent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
			overridePendingTransition(R.anim.rightto, R.anim.left);
			startActivity(serverIntent);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onStart() {
		super.onStart();
		 new FlurryAgent.Builder()
		 .withLogEnabled(true)
		 .build(this, "YOUR_FLURRY_API_KEY");

	}
	@Override
	protected void onStop() {
		// Ends the analytics session and releases the radar service binding before the activity
		// stops.
		FlurryAgent.onEndSession(this);
		unbindRadarService();
		super.onStop();
	}

	/**
	 * Recursively sets each list's summary to its current entry label. Categories are searched
	 * only for nested screens, so lists placed directly inside a category keep their summary.
	 */
	private void loadSummary(PreferenceScreen ps, SharedPreferences sp) {

		for (int i = 0; i < ps.getPreferenceCount(); i++) {

			Preference p = ps.getPreference(i);

			if (p instanceof PreferenceScreen)
				loadSummary((PreferenceScreen) p, sp);

			else {

				if ((p instanceof ListPreference) || (p instanceof SoundsPreference)) {
					// This cast requires SoundsPreference to be a ListPreference.
					ListPreference listPref = (ListPreference) p;
					p.setSummary(listPref.getEntry());

				} else if (p instanceof PreferenceCategory)
					loadSummary((PreferenceCategory) p, sp);
			}

		}
	}

	private void loadSummary(PreferenceCategory p, SharedPreferences sp) {

		for (int i = 0; i < p.getPreferenceCount(); i++) {

			Preference pref = p.getPreference(i);

			if (pref instanceof PreferenceScreen)
				loadSummary((PreferenceScreen) pref, sp);
		}

	}

	private void createEnableDisableRadarHierarchy(PreferenceScreen ps) {
		// Only the device category builds this hierarchy. Any other category title returns before
		// psRadarEnableDisable is touched.
		if (!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle()))
		{
			return;
		}

		// state 3: radar connected
		if (mRadarService == null || mRadarService.getState() != 3) {

			psRadarEnableDisable.setSummary(R.string.preference_not_radar_enable_disable);
			psRadarEnableDisable.setEnabled(false);
			// removePreference reports whether the item was removed, so the flag prevents repeated
			// removals while the radar is not connected.
			if(!isEnableremoved)
				isEnableremoved = mRadarCategory.removePreference(psRadarEnableDisable);
		} else {
			psRadarEnableDisable.setSummary(R.string.preference_radar_enable_disable);
			isEnableremoved=false;

			// With no screen, only the summary is reset; the value, enabled state and listeners
			// are left as they were.
			if (ps == null)
			{
				return;
			}


			// A disabled radar selects index 1 and an enabled one index 0, so entry 0 of this list
			// stands for enabled and entry 1 for disabled.
			boolean v = mRadarService.isRadarDisabled ;
			int vi = v?1:0;
			psRadarEnableDisable.setValueIndex(vi);
			if (!mRadarService.isEnableDisableSupported) {
				psRadarEnableDisable.setEnabled(false);
				// When the radar cannot toggle itself, the item is removed from this screen and
				// the removal result is recorded in isEnableremoved.
				isEnableremoved = ps.removePreference(psRadarEnableDisable);

			} else {
				ps.addPreference(psRadarEnableDisable);
				psRadarEnableDisable.setEnabled(true);

			}
			String currentValue = psRadarEnableDisable.getEntries()[vi].toString();
			psRadarEnableDisable.setSummary(currentValue);
			psRadarEnableDisable.setOnPreferenceChangeListener(mRadarEnableDisablePreferenceChangedListener);
			ps.setEnabled(true);
		}

		// Set after the branch above, this listener replaces
		// mRadarEnableDisablePreferenceChangedListener and is the one that actually runs.
		psRadarEnableDisable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					int valueIndex = psRadarEnableDisable.findIndexOfValue((String) newValue);
					String selectedEntry = psRadarEnableDisable.getEntries()[valueIndex].toString();
					psRadarEnableDisable.setSummary(selectedEntry);
					// The list position, not the stored value, is sent to the radar as a byte. Any
					// failure is swallowed, and returning true still accepts the new value.
					mRadarService.radarEnableDisableChange((byte) valueIndex);
				} catch (Exception e) {
				}
				return true;
			}
		});

	}

	private void setCheckPreferenceSetting(PreferenceCategory radarPreferencesCategory, int callerKey, int prefTitleResId, int valueId) {

		CheckBoxPreference mCheckBox = new CheckBoxPreference(this);
		// Not persistent, so the checked state comes only from valueId each time the item is
		// built.
		mCheckBox.setPersistent(false);
		mCheckBox.setTitle(getResources().getString(prefTitleResId));
		// Every created item carries callerKey as its key, while all of them share one change
		// listener.
		mCheckBox.setKey(String.valueOf(callerKey));
		// Both Integer.MIN_VALUE (no value read) and 0 show the box unchecked with "Turn On"; any
		// other value checks it.
		if (Integer.MIN_VALUE == valueId) {
			mCheckBox.setChecked(false);
			mCheckBox.setSummary("Turn On");
		} else {
			if (valueId == 0) {
				mCheckBox.setChecked(false);
				mCheckBox.setSummary("Turn On");
			} else {
				mCheckBox.setChecked(true);
				mCheckBox.setSummary("Turn Off");
			}
		}
		radarPreferencesCategory.addPreference(mCheckBox);
		mCheckBox.setOnPreferenceChangeListener(mRadarSettingPreferenceChangedListener);
	}
	/***
	 * Creates a list radar setting preference.
	 * 
	 * @param radarSettingsManager
	 *            to query for radar setting data
	 * @param radarPreferencesCategory
	 *            to add the created list preference setting
	 * @param callerKey
	 *            for the created preferences' callback listener
	 * @param radarSetting
	 *            containing an unique rid pointing to radar property setting label
	 * @param prefTitleResId
	 *            defining the preference setting title pointer label
	 * @param valueId
	 *            current radar setting value the currently displayed one
	 */
	private void setListRadarPreferencesSetting(RadarSettingsManager radarSettingsManager, PreferenceCategory radarPreferencesCategory, int callerKey,
			RadarSetting radarSetting, int prefTitleResId, int defaultValue, int valueId) {
		ListPreference mListPref = new ListPreference(this);
		// Not persistent, so the shown value is rebuilt from valueId or defaultValue each time
		// rather than read from SharedPreferences.
		mListPref.setPersistent(false);
		mListPref.setTitle(getResources().getString(prefTitleResId));
		mListPref.setKey(String.valueOf(callerKey));
		// Each branch's helper fills in and adds mListPref itself. A type without a branch leaves
		// the item unadded.
		if (radarSetting.type == RadarSetting.Type.SENSITIVITY) {
			sensitivityRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.BRIGHTNESS) {
			brightnessRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.PILOT) {
			pilotRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.METER_MODE) {
			meterModeRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.ARROW_MODE) {
			arrowModeRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.AUTO_MUTE) {
			autoMuteRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.LANGUAGE) {
			languageRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.COLOR) {
			colorRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.USER_MODE) {
			userModeRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.AUTO_POWER) {
			userAutoPowerRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.VEHICLE_SPEED) {
			userVehicleSpeedRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.AUDIO_TONES) {
			userAudioTonesPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.UNITS) {
			userUnitsPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		} else if (radarSetting.type == RadarSetting.Type.CRUISE_ALERT) {
			// This title replaces the one taken from prefTitleResId.
			mListPref.setTitle("Speed Mute");
			userCruiseAlertPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		} else if (radarSetting.type == RadarSetting.Type.OVER_SPEED_ALERT) {
			mListPref.setTitle("Speed Alert");
			userOverSpeedAlertPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		} else if (radarSetting.type == RadarSetting.Type.ZR3_MODE) {

			userZr3Preference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		} else if (radarSetting.type == RadarSetting.Type.OVER_SPEED_LIMIT_ALERT) {
			// Only values -1 through 7 reach overSpeedLimitAlertPreference; this branch never adds
			// mListPref here.
			if (valueId < 8 && valueId > -2) {
				overSpeedLimitAlertPreference(valueId);
			}

		} else if (radarSetting.type == RadarSetting.Type.RADAR_UNABLE_DISABLE) {
			radarEnableDisablePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}

		else if (radarSetting.type == RadarSetting.Type.VOICE) {
			voiceEnumerationPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}

		else if (radarSetting.type == RadarSetting.Type.AUTO_VOLUME) {
			autoVolumePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}

		else if (radarSetting.type == RadarSetting.Type.DARK_MODE) {
			darkModePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}
		else if (radarSetting.type == RadarSetting.Type.SCANNING_BAR) {
			scanningBarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.FREQUENCY) {
			frequencyPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.ALERT_RING) {
			alertRingPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.INTERFACE_MODE) {
			interfaceModePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.DETAIL_MODE) {
			detailModePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.SCREEN_SAVER) {
			screensaverPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.SMART_POWER) {
			smartpowerPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.VEHICLE_VOLTAGE_DISPLAY) {
			vehiclevoltagePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.LOW_VOLTAGE_ALERT) {
			lowvoltagePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.QIUET_DRIVE) {
			QuitedrivePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.K_NOTCH_FILTER) {
			KnotchPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.BLUETOOTH_ENABLE) {
			bluetoothenablePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.WIFI_ENABLE) {
			wifiuenablePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.AUTO_UPDATE) {
			autoupdatePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}
		// The listener is attached even when the helper returned early without adding the item.
		mListPref.setOnPreferenceChangeListener(mRadarSettingPreferenceChangedListener);
	}


	private void userOverSpeedAlertPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarPreferencesCategory, int defaultValue, int valueId,
			ListPreference mListPref) {

		String[] entries = radarSettingsManager.getOverSpeedAlertEntries();
		String[] vals = radarSettingsManager.getOverSpeedAlertValues();
		if (Logger.isDebug()) {

			Log.d("userOverSpeed", "userOverSpeedAlertPreference");
		}
		// If either list is missing or empty, the preference is never added, so this setting does
		// not appear on screen at all.
		if (entries == null || vals == null || mListPref == null) {
			if (Logger.isDebug()) {

				Log.d("null", "null");
			}
			return;
		}
		if (vals.length == 0 || entries.length == 0) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}
		if (Logger.isDebug()) {

			for (int i = 0; i < entries.length; i++) {
				Log.d("entries[i]", entries[i] + "");

			}
			for (int i = 0; i < vals.length; i++) {
				Log.d("vals[i]", vals[i] + "");

			}
			Log.d("selectedValue", valueId + "");
			Log.d("defaultValue", defaultValue + "");
		}
		mListPref.setEntries(entries);
		// Entry values are the entry labels themselves, so a number is matched by its text; for
		// example, valueId 65 matches only an entry that reads "65".
		mListPref.setEntryValues(entries);
		mListPref.setDialogTitle(mListPref.getTitle());

		try {
			// Integer.MIN_VALUE means no value was read. In that case defaultValue is used as an
			// index into entries, so it must lie in 0..entries.length-1; otherwise the catch
			// swallows the error and no summary is set.
			if (Integer.MIN_VALUE != valueId) {
				for (int i = 0; i < entries.length; i++) {

					// A valueId of 0 matches on the first pass whatever entries[0] holds; the
					// summary then shows entries[0] and the default becomes "Off".
					if (String.valueOf(valueId).equalsIgnoreCase(entries[i]) || valueId == 0) {
						int valueIndex = 0;

						if (valueId == 0) {
							mListPref.setDefaultValue("Off");

						} else {
							valueIndex = mListPref.findIndexOfValue(String.valueOf(valueId));
							mListPref.setDefaultValue(String.valueOf(valueId));
						}

						if (valueIndex >= 0 && valueIndex < entries.length) {

							mListPref.setSummary(entries[valueIndex]);
						}
						// Stop at the first match so that a later entry cannot overwrite the
						// summary.
						break;
					}
				}
			} else {

				mListPref.setDefaultValue(String.valueOf(defaultValue));
				mListPref.setSummary(entries[defaultValue]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Added even when no summary was set, for example when valueId matched no entry.
		radarPreferencesCategory.addPreference(mListPref);
	}


	private void userUnitsPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarPreferencesCategory, int defaultValue, int valueId,
			ListPreference mListPref) {

		String[] entries = radarSettingsManager.getUpdateUnitsEntries();
		String[] vals = radarSettingsManager.getUpdateUnitsValues();

		if (Logger.isDebug()) {

			Log.d("userUnitsPreference", "userUnitsPreference");
		}
		if (entries == null || vals == null || mListPref == null) {
			if (Logger.isDebug()) {

				Log.d("null", "null");
			}
			return;
		}
		if (vals.length == 0 || entries.length == 0) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}
		if (Logger.isDebug()) {

			for (int i = 0; i < entries.length; i++) {
				Log.d("entries[i]", entries[i] + "");

			}
			for (int i = 0; i < vals.length; i++) {
				Log.d("vals[i]", vals[i] + "");

			}
			Log.d("selectedValue", valueId + "");
			Log.d("defaultValue", defaultValue + "");
		}
		mListPref.setEntries(entries);
		// Unlike the over-speed list, values and labels are separate arrays, so valueId is matched
		// against vals and shown from entries at the same index.
		mListPref.setEntryValues(vals);
		mListPref.setDialogTitle(mListPref.getTitle());

		try {
			if (Integer.MIN_VALUE != valueId) {
				// There is no break here, so every matching value rewrites the summary and the
				// last match wins. With unique values only one entry matches.
				for (int i = 0; i < vals.length; i++) {

					if (String.valueOf(valueId).equalsIgnoreCase(vals[i])) {

						int valueIndex = mListPref.findIndexOfValue(String.valueOf(valueId));
						mListPref.setDefaultValue(String.valueOf(valueId));
						if (valueIndex >= 0 && valueIndex < entries.length) {

							mListPref.setSummary(entries[valueIndex]);
						}

					}
				}
			} else {

				mListPref.setDefaultValue(String.valueOf(defaultValue));
				mListPref.setSummary(entries[defaultValue]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		radarPreferencesCategory.addPreference(mListPref);
	}

	private void userZr3Preference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarPreferencesCategory, int defaultValue, int valueId,
			ListPreference mListPref) {

		String[] entries = radarSettingsManager.getZr3Entries();
		String[] vals = radarSettingsManager.getZr3Values();

		if (Logger.isDebug()) {

			Log.d("userZr3Preference", "userZr3Preference");
		}
		if (entries == null || vals == null || mListPref == null) {
			if (Logger.isDebug()) {

				Log.d("null", "null");
			}
			return;
		}
		if (vals.length == 0 || entries.length == 0) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}
		if (Logger.isDebug()) {

			for (int i = 0; i < entries.length; i++) {
				Log.d("entries[i]", entries[i] + "");

			}
			for (int i = 0; i < vals.length; i++) {
				Log.d("vals[i]", vals[i] + "");

			}
			Log.d("selectedValue", valueId + "");
			Log.d("defaultValue", defaultValue + "");
		}
		mListPref.setEntries(entries);
		// Values and labels are separate arrays; vals and entries must line up index by index for
		// the summary to show the right label.
		mListPref.setEntryValues(vals);
		mListPref.setDialogTitle(mListPref.getTitle());

		try {
			if (Integer.MIN_VALUE != valueId) {
				for (int i = 0; i < vals.length; i++) {

					if (String.valueOf(valueId).equalsIgnoreCase(vals[i])) {

						int valueIndex = mListPref.findIndexOfValue(String.valueOf(valueId));
						mListPref.setDefaultValue(String.valueOf(valueId));
						if (valueIndex >= 0 && valueIndex < entries.length) {

							mListPref.setSummary(entries[valueIndex]);
						}

					}
				}
			} else {

				mListPref.setDefaultValue(String.valueOf(defaultValue));
				mListPref.setSummary(entries[defaultValue]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		radarPreferencesCategory.addPreference(mListPref);
	}

}
