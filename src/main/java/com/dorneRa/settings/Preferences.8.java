package com.dorneRa.settings;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import com.dorneRa.R;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.SafeBroadcastReceiver;

/**
 * Settings screen whose radar lists are filled from RadarSettingsManager label and value arrays,
 * plus a Bluetooth connection delay screen that is shown only while not connected.
 */
public class Preferences extends PreferenceActivity {
    
    private RadarService mRadarService;
    private PreferenceCategory mRadarCategory;
    /**
     * Holds "delayIndex" and "delay" for the Bluetooth connection delay; the index is read back
     * when the delay screen is rebuilt.
     */
    public SharedPreferences mSettings;
    
    PreferenceScreen psBTSetting;
    ListPreference bluetoothPref;
    private SharedPreferences.OnSharedPreferenceChangeListener mChangelistener;
    private Preference.OnPreferenceChangeListener mBluetoothConnectionDelayPreferenceChangedListener;
    private SafeBroadcastReceiver mBroadcastReceiver;

    /**
     * Entries are display labels and vals the stored values at the same index, so the two arrays
     * must be parallel; the other list builders below follow the same steps.
     */
    private void colorRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, 
            int selectedValue, ListPreference listPref) {
        String[] entries = rsm.getColorEntries();
        String[] vals = rsm.getColorValues();
        if ((entries == null) || (vals == null) || (listPref == null)) {
            return;
        }
        // Empty lists are only skipped in debug builds
        if (((vals.length == 0) || (entries.length == 0)) && Logger.isDebug()) {
            return;
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            // Integer.MIN_VALUE means no selected value; then defaultValue is both the stored
            // default and an index into entries, so it must lie in 0..entries.length-1, e.g.
            // defaultValue 2 shows entries[2].
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    // A selected value that matches nothing in vals leaves default and summary
                    // unset; the list is still added below.
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        // idx comes from the values just set on listPref, so it points into
                        // entries only because the arrays are parallel; the bound check covers
                        // vals being longer than entries.
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }

    private void meterModeRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String[] entries = rsm.getMeterModeEntries();
        String[] vals = rsm.getMeterModeValues();
        if ((entries == null) || (vals == null) || (listPref == null)) {
            return;
        }
        // Empty lists are only skipped in debug builds
        if (((vals.length == 0) || (entries.length == 0)) && Logger.isDebug()) {
            return;
        }
        if (Logger.isDebug()) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }

    private void arrowModeRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String[] entries = rsm.getArrowModeEntries();
        String[] vals = rsm.getArrowModeValues();
        if (Logger.isDebug()) {
            Log.d("arrowMode", "arrowModeRadarPreference");
        }
        if ((entries == null) || (vals == null) || (listPref == null)) {
            if (Logger.isDebug()) {
                Log.d("null", "null");
            }
            return;
        }
        // Unlike the color and meter-mode builders, empty lists are skipped in every build, so the
        // preference is not added.
        if ((vals.length == 0) || (entries.length == 0)) {
            if (Logger.isDebug()) {
                Log.d("==0", "==0");
            }
            return;
        }
        if (Logger.isDebug()) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }
    
    private void autoMuteRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, 
            int selectedValue, ListPreference listPref) {
        String[] entries = rsm.getAutoMuteEntries();
        if (Logger.isDebug()) {
            Log.d("autoMuteRadarPreference", "autoMuteRadarPreference");
        }
        if (listPref == null) {
            if (Logger.isDebug()) {
               Log.d("listPref", "null");
            }
            return;
        }
        // Everything from here runs inside one try, so an exception skips addPreference and the
        // auto-mute item is left out entirely.
        try {
            String[] vals = rsm.getAutoMuteValues();
            if ((vals == null) || (entries == null)) {
                if (Logger.isDebug()) {
                    Log.d("null", "null");
                }
                badEntriesOrVals(entries, vals, selectedValue, listPref, enumeratedSettingsCat);
                return;
            }
            if ((vals.length == 0) || (entries.length == 0)) {
                if (Logger.isDebug()) {
                    Log.d("==0", "==0");
                }
                badEntriesOrVals(entries, vals, selectedValue, listPref, enumeratedSettingsCat);
                return;
            }

            // Only the first element is checked for null; later null elements are passed on as
            // they are.
            if ((vals[0] == null) || (entries[0] == null)) {
                if (Logger.isDebug()) {
                    Log.d("entries[0] == null", "entries[0] == null");
                }
                badEntriesOrVals(entries, vals, selectedValue, listPref, enumeratedSettingsCat);
                return;
            }
            if (Logger.isDebug()) {
                for( int i = 0; i < entries.length; i++ ) {
                    Log.d("entries[i]", entries[i]+"");
                }
                for( int i = 0; i < vals.length; i++ ) {
                    Log.d("vals[i]", vals[i]+"");
                }
            }
            listPref.setEntries(entries);
            listPref.setEntryValues(vals);
            listPref.setDialogTitle(listPref.getTitle());
            // Only selected values 0 through 4 are applied; any other value, including the
            // MIN_VALUE marker, leaves default and summary unset, and there is no defaultValue
            // fallback here.
            if ((Integer.MIN_VALUE != selectedValue) && (selectedValue >= 0) && (selectedValue <= 4)) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            }
            enumeratedSettingsCat.addPreference(listPref);
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }
    
    // Falls back to a plain Off/On list when the radar reports no usable entries
    private void badEntriesOrVals(String[] entries, String[] vals, int selectedValue, ListPreference listPref, PreferenceCategory enumeratedSettingsCat) {
        // Reassigning the parameters only changes the local references; the caller's arrays are
        // untouched.
        entries = new String[] {"Off", "On"};
        vals = new String[] {"0", "1"};
        // Values outside the two-item list are clamped to 0, e.g. 3 becomes "0". No summary is set
        // on this path.
        if (selectedValue < 0 || selectedValue > 1) {
            selectedValue = 0;
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        listPref.setDefaultValue(String.valueOf(selectedValue));
        enumeratedSettingsCat.addPreference(listPref);
    }

    private void pilotRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String [] entries = rsm.getPilotEntries();
        String [] vals = rsm.getPilotValues();
        
        if (Logger.isDebug()) {
            Log.d("pilotRadarPreference", "pilotRadarPreference");
        }
        if ((entries == null) || (vals == null) || (listPref == null)){
            if (Logger.isDebug()) {
                Log.d("null", "null");
            }
            return;
        }
        if ((vals.length == 0) || (entries.length == 0)) {
            if (Logger.isDebug()) {
                Log.d("==0", "==0");
            }
            return;
        }
        if (Logger.isDebug()) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }
    
    private void brightnessRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String [] entries = rsm.getBrightnessEntries();
        // Rename the radar's brightness labels for display
        try{
            // A null entries array throws here and is swallowed, and the null check below then
            // returns. A null element stops the renaming at that point. The labels are written
            // back into the array getBrightnessEntries returned.
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].toLowerCase().equalsIgnoreCase("minimum")) {
                    entries[i] = "Dimmer";
                }
                if (entries[i].toLowerCase().equalsIgnoreCase("medium")) {
                    entries[i] = "Dim";
                }
                if (entries[i].toLowerCase().equalsIgnoreCase("maximum")) {
                    entries[i] = "Bright";
                }
            }
        }catch(Exception e){
            
        }
        
        String [] vals = rsm.getBrightnessValues();
        if (Logger.isDebug()) {
            Log.d("brightness", "brightnessRadarPreference");
        }
        if ((entries == null) || (vals == null) || (listPref == null)){
            if (Logger.isDebug()) {
                Log.d("null", "null");
            }
            return;
        }
        if ((vals.length == 0) || (entries.length == 0)) {
            if (Logger.isDebug()) {
                Log.d("==0", "==0");
            }
            return;
        }
        if (Logger.isDebug()) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }
    
    private void sensitivityRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String [] entries = rsm.getSensitivityEntries();
        String [] vals = rsm.getSensitivityValues();
        if (Logger.isDebug()) {
            Log.d("sensitivity","sensitivityRadarPreference");
        }
        if ((entries == null) || (vals == null) || (listPref == null)){
            if (Logger.isDebug()) {
                Log.d("null", "null");
            }
            return;
        }
        if ((vals.length == 0) || (entries.length == 0)) {
            if (Logger.isDebug()) {
                Log.d("==0", "==0");
            }
            return;
        }
        if (Logger.isDebug() && entries != null) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }
    
    private void createBluetoothPreferenceHierarchy() {
        // Bluetooth settings are changed only when this category carries the device title;
        // otherwise the method does nothing.
        if(!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            return;
        }
        PreferenceScreen psBTSetting = this.psBTSetting;
        try{
            // While connected the delay screen is removed, but the listener below is still
            // installed on bluetoothPref.
            if(connectedstatus()) {
                mRadarCategory.removePreference(psBTSetting);
            } else {
                // The delay screen is shown only when UartService.isIsEscortflag() is true;
                // otherwise it is removed and no listener is installed.
                if(UartService.isIsEscortflag()){
                    mRadarCategory.addPreference(psBTSetting);
                    psBTSetting.setSummary(R.string.preference_bluetooth_connected);
                    final RadarSettingsManager rsm = RadarSettingsManager.getInstance();
                    // Expects the delay ListPreference as the first child of psBTSetting; a
                    // missing child or failed cast is swallowed by the outer catch.
                    ListPreference listPreference = (ListPreference)psBTSetting.getPreference(0);
                    listPreference.findIndexOfValue(String.valueOf(rsm.getBluetoothConnectionDelay()));
                    // The saved "delayIndex", default 0, drives both the selected value and the
                    // summary, so it must be a valid index into the list's entries.
                    bluetoothPref.setValueIndex(mSettings.getInt("delayIndex",0));
                    listPreference.setSummary(listPreference.getEntries()[mSettings.getInt("delayIndex",0)].toString());
                    listPreference.setOnPreferenceChangeListener(mBluetoothConnectionDelayPreferenceChangedListener);
                    psBTSetting.setEnabled(true);
                }else{
                    mRadarCategory.removePreference(psBTSetting);
                    return;
                }
            }
            bluetoothPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int delay = Integer.parseInt(newValue.toString());
                    // Map the delay in seconds to its list index
                    int delayIndex = 0;
                    // Seconds to list index in 5-second steps: 15 gives 3, 30 gives 6. Any other
                    // value maps to 0. setValueIndex restores by this index, so the list's value
                    // order must match this mapping.
                    switch(delay){
                        case 5:delayIndex = 1; break;
                        case 10:delayIndex = 2; break;
                        case 15:delayIndex = 3; break;
                        case 20:delayIndex = 4; break;
                        case 25:delayIndex = 5; break;
                        case 30:delayIndex = 6; break;
                        default:delayIndex = 0;break;
                    }
                    // Index and raw string are stored with separate commits; only the index is
                    // read back when the screen is rebuilt.
                    mSettings.edit().putInt("delayIndex",delayIndex).commit();
                    mSettings.edit().putString("delay",newValue.toString()).commit();
                    // findIndexOfValue returns -1 for a value not in the list, which throws here
                    // before the radar is told.
                    int idx = bluetoothPref.findIndexOfValue((String)newValue);
                    String entry = bluetoothPref.getEntries()[idx].toString();
                    bluetoothPref.setSummary(entry);
                    RadarSettingsManager rsm = RadarSettingsManager.getInstance();
                    String nv = (String)newValue;
                    // The radar gets the delay only after the summary is updated; returning true
                    // lets the ListPreference persist the new value.
                    rsm.changeBluetoothConnectionDelay(mRadarService, Integer.parseInt(nv));
                    return true;
                }
            });
                
        }catch(Exception e){
            
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Bound on every resume and unbound in onPause, keeping bind and unbind paired.
        bindRadarService();
        
        final IntentFilter filter = new IntentFilter();

        filter.addAction("com.escort.bluetooth.RadarService");
        
        // Registered only if the receiver exists; onPause unregisters it under the same check.
        if(mBroadcastReceiver !=null){
            registerReceiver(mBroadcastReceiver, filter);
        } 
        // Cleared here and set in onPause, so the flag is true from pause until the next resume.
        ConstantCodes.isPreferencesPaused = false ;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so this animation replaces the default transition of the
        // finishing activity.
        overridePendingTransition(R.anim.slide_steady, R.anim.slide_bottom_out);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        ConstantCodes.isPreferencesPaused = true ;
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(mChangelistener);
        
        if(mBroadcastReceiver != null){
            mBroadcastReceiver.unregister(getBaseContext());
        }
        
        unbindRadarService();
        super.onStop();
        // 0 is Activity.RESULT_CANCELED.
        setResult(0);
    }

}
