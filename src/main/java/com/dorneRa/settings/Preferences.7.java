package com.dorneRa.settings;

import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import com.dorneRa.utils.Logger;

/**
 * Settings screen that fills ListPreferences from RadarSettingsManager. Each helper adds its
 * preference to the given category only when the entries and values arrays are non-null and
 * non-empty.
 */
public class Preferences extends PreferenceActivity {

	/**
	 * Fills listPref with the alert ring choices, sets its default and summary from selectedValue
	 * or defaultValue, then adds it to enumeratedSettingsCat.
	 */
	private void alertRingPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] alertRingEntries = rsm.getAlertRingEntries();
		final String[] alertRingValues = rsm.getAlertRingValues();

		if (Logger.isDebug()) {
			Log.d("alertRingEntries", "alertRingEntries");
		}

		// A null array or listPref returns before addPreference, so nothing is added to the
		// category.
		if ((alertRingEntries == null) || (alertRingValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		// Empty arrays are treated like missing ones, so the list is never shown with no choices.
		if ((alertRingValues.length == 0) || (alertRingEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < alertRingEntries.length; i++) {
				Log.d("entries[i]", "" + alertRingEntries[i]);
			}

			for (int i = 0; i < alertRingValues.length; i++) {
				Log.d("vals[i]", "" + alertRingValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(alertRingEntries);
		listPref.setEntryValues(alertRingValues);

		// The choice dialog reuses the preference's own title.
		listPref.setDialogTitle(listPref.getTitle());
		try {

			// Integer.MIN_VALUE means no stored selection. Any other value is matched by its
			// decimal text against the values. For example, selectedValue 3 with values
			// {"1","3","5"} and entries {"A","B","C"} gives default "3" and summary "B". A value
			// with no match sets neither.
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < alertRingValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							alertRingValues[i])) {
						// findIndexOfValue searches the entry values set above, so setEntryValues
						// must run before this lookup.
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						// Entries and values are separate arrays that may differ in length, so the
						// index is checked against entries before use.
						if ((index >= 0) && (index < alertRingEntries.length)) {
							listPref.setSummary(alertRingEntries[index]);
						}
					}
				}
			} else {
				// defaultValue serves both as the stored value and as an index into entries. For
				// example, defaultValue 2 gives default "2" and the third entry as summary. An
				// index outside entries throws, the catch below absorbs it, and no summary is set.
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(alertRingEntries[defaultValue]);
			}
		} catch (final Exception e) {
			// A failure while setting default or summary is only printed, and the preference is
			// still added below.
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Fills listPref with the interface mode choices through addvalues and adds it after that call
	 * returns. It takes the same null and empty early returns as the other helpers.
	 */
	private void interfaceModePreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] interfaceModeEntries = rsm.getInterfaceModeEntries();
		final String[] interfaceModeValues = rsm.getInterfaceModeValues();

		if ((interfaceModeEntries == null) || (interfaceModeValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((interfaceModeValues.length == 0)
				|| (interfaceModeEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		addvalues(interfaceModeEntries, interfaceModeValues, listPref,
				selectedValue, defaultValue, enumeratedSettingsCat);
		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Same flow as alertRingPreference, for the language choices. Null or empty arrays return
	 * without logging.
	 */
	private void languageRadarPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] languageEntries = rsm.getLanguageEntries();
		final String[] languageValues = rsm.getLanguageValues();

		if ((languageEntries == null) || (languageValues == null)
				|| (listPref == null)) {
			return;
		}

		if ((languageValues.length == 0) || (languageEntries.length == 0)) {
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < languageEntries.length; i++) {
				Log.d("entries[i]", "" + languageEntries[i]);
			}

			for (int i = 0; i < languageValues.length; i++) {
				Log.d("vals[i]", "" + languageValues[i]);
			}
		}

		listPref.setEntries(languageEntries);
		listPref.setEntryValues(languageValues);

		listPref.setDialogTitle(listPref.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < languageValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							languageValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < languageEntries.length)) {
							listPref.setSummary(languageEntries[index]);
						}
					}
				}
			} else {
				// With no stored selection, defaultValue must be a valid index into
				// languageEntries, or the summary stays unset.
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(languageEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Same flow as alertRingPreference, for the radar enable/disable choices.
	 */
	private void radarEnableDisablePreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] radarEnableDisableEntries = rsm
				.getRadarEnableDisableEntries();
		final String[] radarEnableDisableValues = rsm
				.getRadarEnableDisableValues();

		if (Logger.isDebug()) {
			Log.d("userZr3Preference", "userZr3Preference");
		}

		if ((radarEnableDisableEntries == null)
				|| (radarEnableDisableValues == null) || (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((radarEnableDisableValues.length == 0)
				|| (radarEnableDisableEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < radarEnableDisableEntries.length; i++) {
				Log.d("entries[i]", "" + radarEnableDisableEntries[i]);
			}

			for (int i = 0; i < radarEnableDisableValues.length; i++) {
				Log.d("vals[i]", "" + radarEnableDisableValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(radarEnableDisableEntries);
		listPref.setEntryValues(radarEnableDisableValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < radarEnableDisableValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							radarEnableDisableValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0)
								&& (index < radarEnableDisableEntries.length)) {
							listPref.setSummary(radarEnableDisableEntries[index]);
						}
					}
				}
			} else {
				// With no stored selection, defaultValue must be a valid index into
				// radarEnableDisableEntries, or the summary stays unset.
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(radarEnableDisableEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Same flow as alertRingPreference, for the audio tone choices.
	 */
	private void userAudioTonesPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {

		final String[] audioTonesEntries = rsm.getAudioTonesEntries();
		final String[] audioTonesValues = rsm.getAudioTonesValues();
		if (Logger.isDebug()) {
			Log.d("userAudio", "userAudioTonesPreference");
		}

		if ((audioTonesEntries == null) || (audioTonesValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((audioTonesValues.length == 0) || (audioTonesEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < audioTonesEntries.length; i++) {
				Log.d("entries[i]", "" + audioTonesEntries[i]);
			}

			for (int i = 0; i < audioTonesValues.length; i++) {
				Log.d("vals[i]", "" + audioTonesValues[i]);
			}

		}

		listPref.setEntries(audioTonesEntries);
		listPref.setEntryValues(audioTonesValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < audioTonesValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							audioTonesValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));
						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < audioTonesEntries.length)) {
							listPref.setSummary(audioTonesEntries[index]);
						}
					}
				}
			} else {
				// With no stored selection, defaultValue must be a valid index into
				// audioTonesEntries, or the summary stays unset.
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(audioTonesEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);
	}

	/**
	 * Same flow as alertRingPreference, for the auto power choices.
	 */
	private void userAutoPowerRadarPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		findPreference("setting_inner");

		final String[] autoPowerEntries = rsm.getAutoPowerEntries();
		final String[] autoPowerValues = rsm.getAutoPowerValues();
		if (Logger.isDebug()) {
			Log.d("userAutoPower", "userAutoPowerRadarPreference");
		}

		if ((autoPowerEntries == null) || (autoPowerValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((autoPowerValues.length == 0) || (autoPowerEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < autoPowerEntries.length; i++) {
				Log.d("entries[i]", "" + autoPowerEntries[i]);
			}

			for (int i = 0; i < autoPowerValues.length; i++) {
				Log.d("vals[i]", "" + autoPowerValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(autoPowerEntries);
		listPref.setEntryValues(autoPowerValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < autoPowerValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							autoPowerValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));
						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < autoPowerEntries.length)) {
							listPref.setSummary(autoPowerEntries[index]);
						}
					}
				}
			} else {
				// With no stored selection, defaultValue must be a valid index into
				// autoPowerEntries, or the summary stays unset.
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(autoPowerEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);
	}

	/**
	 * Like the other helpers, but it matches against the entry labels and treats 0 as "Off".
	 */
	private void userCruiseAlertPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {

		final String[] updateCruiseAlertEntries = rsm
				.getUpdateCruiseAlertEntries();
		final String[] updateCruiseAlertValues = rsm
				.getUpdateCruiseAlertValues();

		if (Logger.isDebug()) {
			Log.d("userCruise", "userCruiseAlertPreference");
		}

		if ((updateCruiseAlertEntries == null)
				|| (updateCruiseAlertValues == null) || (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((updateCruiseAlertValues.length == 0)
				|| (updateCruiseAlertEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < updateCruiseAlertEntries.length; i++) {
				Log.d("entries[i]", "" + updateCruiseAlertEntries[i]);
			}

			for (int i = 0; i < updateCruiseAlertValues.length; i++) {
				Log.d("vals[i]", "" + updateCruiseAlertValues[i]);
			}
			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(updateCruiseAlertEntries);
		// Here the entry labels also serve as entry values. findIndexOfValue below therefore
		// matches selectedValue against the label text, not against updateCruiseAlertValues.
		listPref.setEntryValues(updateCruiseAlertEntries);

		listPref.setDialogTitle(listPref.getTitle());

		try {
			// Starts at 0 so that the selectedValue 0 case shows the first entry as its summary.
			int index = 0;
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < updateCruiseAlertEntries.length; i++) {
					// The test also passes whenever selectedValue is 0, so 0 always stops on the
					// first pass. The default becomes "Off" and, with index still 0, the summary
					// becomes the first entry.
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							updateCruiseAlertEntries[i])
							|| selectedValue == 0) {
						// a value of 0 means the cruise alert is off
						if (selectedValue == 0) {
							listPref.setDefaultValue("Off");
						} else {

							index = listPref
									.findIndexOfValue(String
											.valueOf(selectedValue));
							listPref.setDefaultValue(String
									.valueOf(selectedValue));
						}

						if ((index >= 0)
								&& (index < updateCruiseAlertEntries.length)) {
							listPref.setSummary(updateCruiseAlertEntries[index]);
						}

						// Stops at the first match, so a later duplicate label cannot override the
						// default or summary.
						break;
					}
				}
			} else {
				// With no stored selection, defaultValue must be a valid index into
				// updateCruiseAlertEntries, or the summary stays unset.
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(updateCruiseAlertEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);
	}

	/**
	 * Same flow as alertRingPreference, for the user mode choices.
	 */
	private void userModeRadarPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] userModeEntries = rsm.getUserModeEntries();
		final String[] userModeValues = rsm.getUserModeValues();

		if (Logger.isDebug()) {
			Log.d("userModeRadarPreference", "userModeRadarPreference");
		}

		if ((userModeEntries == null) || (userModeValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((userModeValues.length == 0) || (userModeEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < userModeEntries.length; i++) {
				Log.d("entries[i]", "" + userModeEntries[i]);
			}

			for (int i = 0; i < userModeValues.length; i++) {
				Log.d("vals[i]", "" + userModeValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(userModeEntries);
		listPref.setEntryValues(userModeValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < userModeValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							userModeValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < userModeEntries.length)) {
							listPref.setSummary(userModeEntries[index]);
						}
					}
				}
			} else {
				// With no stored selection, defaultValue must be a valid index into
				// userModeEntries, or the summary stays unset.
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(userModeEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Same flow as alertRingPreference, for the vehicle speed choices.
	 */
	private void userVehicleSpeedRadarPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {

		final String[] vehicleSpeedEntries = rsm.getVehicleSpeedEntries();
		final String[] vehicleSpeedValues = rsm.getVehicleSpeedValues();
		if (Logger.isDebug()) {
			Log.d("userVehicle", "userVehicleSpeedRadarPreference");
		}

		if ((vehicleSpeedEntries == null) || (vehicleSpeedValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((vehicleSpeedValues.length == 0)
				|| (vehicleSpeedEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < vehicleSpeedEntries.length; i++) {
				Log.d("entries[i]", "" + vehicleSpeedEntries[i]);
			}

			for (int i = 0; i < vehicleSpeedValues.length; i++) {
				Log.d("vals[i]", "" + vehicleSpeedValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(vehicleSpeedEntries);
		listPref.setEntryValues(vehicleSpeedValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < vehicleSpeedValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							vehicleSpeedValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0)
								&& (index < vehicleSpeedEntries.length)) {
							listPref.setSummary(vehicleSpeedEntries[index]);
						}
					}
				}
			} else {
				// With no stored selection, defaultValue must be a valid index into
				// vehicleSpeedEntries, or the summary stays unset.
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(vehicleSpeedEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);
	}

}
