package com.dorneRa.settings;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import com.dorneRa.utils.Logger;

/**
 * Settings screen that builds enumerated list preferences from label and value arrays supplied by
 * RadarSettingsManager.
 */
public class Preferences extends PreferenceActivity {

	/**
	 * Same steps as addvalues, using the voice enumeration arrays from rsm. A change to the rules
	 * in addvalues is not picked up here.
	 */
	private void voiceEnumerationPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getVoiceEnumerationEntries();
		String vals[] = rsm.getVoiceEnumerationValues();
		
		if (Logger.isDebug()) Log.d("voiceEnumerationPreference", "voiceEnumerationPreference");
		
		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					// Integer.MIN_VALUE marks no stored selection. Only then is defaultValue used,
					// and it also serves as the index into entries.
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Same steps as addvalues, using the auto volume arrays from rsm. A change to the rules in
	 * addvalues is not picked up here.
	 */
	private void autoVolumePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getAutoVolumeEntries();
		String vals[] = rsm.getAutoVolumeValues();

		if (Logger.isDebug()) Log.d("AutoVolumeEntries", "AutoVolumeEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Same steps as addvalues, using the dark mode arrays from rsm. A change to the rules in
	 * addvalues is not picked up here.
	 */
	private void darkModePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getDarkModeEntries();
		String vals[] = rsm.getDarkModeValues();

		if (Logger.isDebug()) Log.d("darkModeEntries", "darkModeEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Same steps as addvalues, using the power-on sequence arrays from rsm. A change to the rules
	 * in addvalues is not picked up here.
	 */
	private void powerOnSequencePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getPowerOnSequenceEntries();
		String vals[] = rsm.getPowerOnSequenceValues();

		if (Logger.isDebug()) Log.d("PowerOnSequenceEntries", "PowerOnSequenceEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Same steps as addvalues, using the scanning bar arrays from rsm. A change to the rules in
	 * addvalues is not picked up here.
	 */
	private void scanningBarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getScanningBarEntries();
		String vals[] = rsm.getScanningBarValues();

		if (Logger.isDebug()) Log.d("scanningBarEntries", "scanningBarEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * This method and the ones below it only fetch their arrays from rsm and pass them to
	 * addvalues. Null or empty arrays are handled there.
	 */
	private void detailModePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getDetailModeEntries();
		String vals[] = rsm.getDetailModeValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);


	}

	private void screensaverPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getscreensaverEntries();
		String vals[] = rsm.getscreensaverValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	private void smartpowerPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getsmartpowerEntries();
		String vals[] = rsm.getsmartpowerValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	private void vehiclevoltagePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getvehiclevoltageEntries();
		String vals[] = rsm.getvehiclevoltageValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}
	private void lowvoltagePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getlowvoltageEntries();
		String vals[] = rsm.getlowvoltageValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}
	private void QuitedrivePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getquitedriveEntries();
		String vals[] = rsm.getquitedriveValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}
	private void KnotchPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getknotchEntries();
		String vals[] = rsm.getknotchValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	private void bluetoothenablePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getbluetoothenableEntries();
		String vals[] = rsm.getbluetoothenableValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	private void wifiuenablePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getwifienableEntries();
		String vals[] = rsm.getwifienableValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

   private void autoupdatePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getautoupdateEntries();
		String vals[] = rsm.getautoupdatValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	/**
	 * Fills listPref from the paired label and value arrays and adds it to enumeratedSettingsCat.
	 * Integer.MIN_VALUE in selectedValue means no stored selection, so defaultValue is used
	 * instead. A null or empty array, or a null listPref, leaves the category unchanged.
	 */
	private void addvalues(String[] entries,String vals[], ListPreference listPref,int selectedValue, int defaultValue,PreferenceCategory enumeratedSettingsCat){
		// Every caller logs this same tag, so it does not show which setting is being built.
		if (Logger.isDebug()) Log.d("detailmodeEntries", "detailmodeEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				// Entry values must be set before findIndexOfValue below, because it searches
				// these values.
				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				// The dialog reuses the preference title.
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						// The loop does not stop at the first match. A repeated value only redoes
						// the same assignments.
						for( int i = 0; i < vals.length; i++ ) {
							// A selection is matched as text against vals, so selectedValue 2
							// matches "2" but not "02". If no value matches, neither the default
							// nor the summary is set.
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								// The lengths of entries and vals are never compared, so the index
								// is checked against entries before use. With vals {"0","1","2"}
								// and selectedValue 2, the index is 2 and the summary is
								// entries[2].
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						// Here defaultValue is used both as a stored value and as an index into
						// entries. With defaultValue 1, the default becomes "1" and the summary
						// becomes entries[1]. An index outside entries throws after the default is
						// already set; the catch below handles it, and the summary stays unset.
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}

	/**
	 * Same steps as addvalues, using the frequency arrays from rsm. A change to the rules in
	 * addvalues is not picked up here.
	 */
	private void frequencyPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getFrequencyEntries();
		String vals[] = rsm.getFrequencyValues();
		
		if (Logger.isDebug()) Log.d("frequencyEntries", "frequencyEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}

}
