/*
 * Keeps the app's copy of a radar detector's settings in one shared instance and translates
 * between the device's byte frames and the lists that settings screens show. initializeAllSettings
 * must run first. It fills one RadarSetting, RadarBandEnable and RadarMarkerEnable per enum
 * constant and loads the resource label tables that most update methods index by device code.
 * Incoming frames go through the update methods, which record selected values, supported flags,
 * bitfield mirrors, or parallel label and code arrays that callers read back through getters.
 * Outgoing changes go through the change methods, which edit local state and then ask RadarService
 * to send the new value.
 */
package com.dorneRa.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorneRa.R;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ShowLogToast;
import com.dorneRa.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class RadarSettingsManager {

    /**
     * Created eagerly when the class loads, before any Context exists. For that reason the
     * constructor can only size arrays, and everything that needs resources waits for
     * initializeAllSettings.
     */
    private static final RadarSettingsManager instance = new RadarSettingsManager();
    private String TAG = "RadarSettingManager";
    /**
     * Indexed by RadarSetting.Type ordinal. updateSettings turns the device's 1-based type byte
     * into this index, and the array object doubles as the lock for every read-modify-send path on
     * settings.
     */
    private RadarSetting[] settings;
    /**
     * One entry per RadarBandEnable.Type in ordinal order. The position argument of
     * changeBandEnables indexes this array, and the array object is the lock for band reads and
     * writes.
     */
    private RadarBandEnable[] bandEnables;
    /**
     * Maps a string-array resource id to one flag per entry. Settings with an enumeration start
     * with every flag true, while KA_BAND and SHIFTER_MODE get three false flags. A second put
     * under the same id replaces the first.
     */
    private Map<Integer, boolean[]> listEnumerations;
    /**
     * Copy of the six band-enable bytes last received at frame offsets 3 to 8. The change methods
     * flip bits here and resend all six, so bands that were not touched keep the state the device
     * reported.
     */
    private byte[] bandEnablesBytes;
    /**
     * One entry per RadarMarkerEnable.Type in ordinal order, locked on the array object like
     * bandEnables.
     */
    private RadarMarkerEnable[] markerEnables;
    /**
     * Copy of the two marker-enable bytes from frame offsets 3 and 4, edited in place by
     * changeMarkerEnables and then resent whole.
     */
    private byte[] markerEnablesBytes;
    /**
     * Null means no delay has been recorded yet; getBluetoothConnectionDelay reports that case as
     * 0.
     */
    private Integer bluetoothConnectionDelay;

    public String sensitivityCurrent;
    /**
     * Each Entries array below holds labels, and the matching Values array holds the device codes
     * as decimal strings. Index i of one pairs with index i of the other, and both are replaced
     * together by the corresponding update method.
     */
    private String[] sensitivityEntries;
    private String[] sensitivityValues;
    private String[] audioTonesEntries;
    private String[] audioTonesValues;
    private String[] brightnessEntries;
    private String[] brightnessValues;
    private String[] pilotEntries;
    private String[] pilotValues;
    private String[] meterModeEntries;
    private String[] meterModeValues;
    private String[] arrowModeEntries;
    private String[] arrowModeValues;
    private String[] autoMuteEntries;
    private String[] autoMuteValues;
    private String[] languageEntries;
    private String[] languageValues;
    private String[] colorEntries;
    private String[] colorValues;
    private String[] userModeEntries;
    private String[] userModeValues;

    private String[] autoPowerEntries;
    private String[] autoPowerValues;
    private String[] vehicleSpeedEntries;
    private String[] vehicleSpeedValues;
    private String[] updateUnitsEntries;
    private String[] updateUnitsValues;
    private String[] updateZr3Entries;
    private String[] updateZr3Values;
    private String[] updateOverSpeedAlertEntries;
    private String[] updateOverSpeedAlertValues;
    private String[] updateCruiseAlertEntries;
    private String[] updateCruiseAlertValues;
    private String[] updateoverSpeedLimitAlertEntries;
    private String[] updateoverSpeedLimitAlertValues;
    private String[] voiceEnumerationKeys;
    private String[] voiceEnumerationValues;
    private String[] autoVolumeKeys;
    private String[] autoVolumeValues;
    private String[] darkModeKeys;
    private String[] darkModeValues;
    private String[] bluetoothenableKeys;
    private String[] bluetoothenableValues;
    private String[] wifienableKeys;
    private String[] wifienableValues;
    private String[] autoupdateKeys;
    private String[] autoupdateValues;
    private String[] scanningBarKeys;
    private String[] scanningBarValues;
    private String[] frequencyKeys;
    private String[] frequencyValues;
    private String[] alertRingKeys;
    private String[] alertRingValues;
    private String[] interfaceModeKeys;
    private String[] interfaceModeValues;
    private String[] detailModeKeys;
    private String[] detailModeValues;
    private String[] screensaverKeys;
    private String[] screensaverValues;
    private String[] smartpowerKeys;
    private String[] smartpowerValues;
    private String[] vehiclevoltageKeys;
    private String[] vehiclevoltageValues;
    private String[] lowvoltageKeys;
    private String[] lowvoltageValues;
    private String[] quitedriveKeys;
    private String[] quitedriveValues;
    private String[] knotchKeys;
    private String[] knotchValues;
    private String[] powerOnSequenceKeys;
    private String[] powerOnSequenceValues;
    private String[] radarEnableDisableEntries;
    private String[] radarEnableDisableValues;



    //Full Entries already defined value according to command id enumeration
    private String[] sensitivityEntriesFull;
    /**
     * Every Full array works as a lookup table where the label at index n belongs to device code
     * n. The update methods pick labels from these tables by the code bytes in each list frame.
     */
    private String[] brightnessEntriesFull;
    private String[] pilotEntriesFull;
    private String[] meterModeEntriesFull;
    private String[] arrowModeEntriesFull;
    private String[] autoMuteEntriesFull;
    private String[] languageFull;
    private String[] colorFull;

    private String[] userModeFull;
    private String[] autoPowerFull;
    private String[] vehicleSpeedFull;
    private String[] audioTonesFull;
    private String[] updateUnitsFull;
    private String[] updateZr3Full;
    private String[] updateoverSpeedLimitAlertEntriesFull;
    private String[] voiceEnumerationFull;
    private String[] autoVolumeFull;
    private String[] darkModeFull;
    private String[] powerOnSequenceFull;
    private String[] scanningBarFull;
    private String[] bluetoothenableFull;
    private String[] wifienableFull;
    private String[] autoupdateFull;
    private String[] frequencyFull;
    private String[] alertRingFull;
    private String[] interfaceModeFull;
    private String[] detailModeFull;
    private String[] screensaverFull;
    private String[] smartpowerFull;
    private String[] vehiclevoltageFull;
    private String[] lowvoltageFull;
    private String[] quitedriveFull;
    private String[] knotchFull;
    private String[] radarEnableDisableFull;

    private int[] duplicateArray;
    private boolean isDuplicate = false;

    /**
     * Of the methods shown, only saveValuesInSharedPreference reads this field, and it stays null
     * until setContext is called.
     */
    Context context;


    /**
     * Sizes each array from its enum count but leaves every element null, so getSettings and the
     * other array getters return nulls until initializeAllSettings runs. The six and two byte
     * buffers match the number of bytes later copied out of band and marker frames.
     */
    private RadarSettingsManager() {

        Logger.d(TAG, "RadarSettingsManager()");
        settings = new RadarSetting[RadarSetting.Type.values().length];
        bandEnables = new RadarBandEnable[RadarBandEnable.Type.values().length];
        bandEnablesBytes = new byte[6];
        markerEnables = new RadarMarkerEnable[RadarMarkerEnable.Type.values().length];
        markerEnablesBytes = new byte[2];
        listEnumerations = new HashMap<>();
        bluetoothConnectionDelay = null;
    }

    public static RadarSettingsManager getInstance() {
        return instance;
    }

    /**
     * Kept apart from initializeAllSettings, which uses its Context argument only to read
     * resources and does not store it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Run this before any update method or getter that depends on the Full tables or on non-null
     * elements. The settings, bandEnables and markerEnables array objects are reused and only
     * their elements are replaced, so their locks and any references callers hold stay valid.
     * Flags from an earlier call are dropped with the old map, and the delay is cleared so the
     * getter reports 0 until the device sends one again.
     */
    public void initializeAllSettings(Context context) {

        listEnumerations = new HashMap<>();
        initializeSettings(context);
        initializeBandEnables();
        initializeMarkerEnables();


        bluetoothConnectionDelay = null;
    }

    private void initializeSettings(Context context) {

        Logger.d(TAG, "initializeSettings()");

        // Holds the settings lock for the whole rebuild so that updateSettings or changeSetting on
        // another thread cannot see a half-filled array.
        synchronized (settings) {

            for (int i = 0; i < RadarSetting.Type.values().length; i++) {

                RadarSetting.Type type = RadarSetting.Type.values()[i];
                RadarSetting setting = new RadarSetting();

                setting.type = type;

                // The flags array is sized from the resource. A resource list of four labels
                // therefore gives {true, true, true, true}, meaning every choice starts out
                // offered.
                if (type.hasEnumeration()) {

                    String[] enumerations = context.getResources().getStringArray(type.getResourceIdListEntries());
                    boolean[] bs = new boolean[enumerations.length];

                    for (int j = 0; j < enumerations.length; j++) {
                        bs[j] = true;
                    }
                    synchronized (listEnumerations) {
                        listEnumerations.put(type.getResourceIdListEntries(), bs);
                    }
                }

                // The new RadarSetting keeps whatever defaults its class gives to supported and
                // selectedValue. getSensitivity treats Integer.MIN_VALUE in selectedValue as a
                // value not yet received.
                settings[i] = setting;
            }

            //Full Entries already defined value according to command id enumeration
            sensitivityEntriesFull = context.getResources().getStringArray(R.array.radar_preferences_sensitivity_enumeration_entries);
            brightnessEntriesFull = context.getResources().getStringArray(R.array.radar_preferences_brightness_enumeration_entries);
            pilotEntriesFull = context.getResources().getStringArray(R.array.radar_preferences_pilot_enumeration_entries);
            meterModeEntriesFull = context.getResources().getStringArray(R.array.radar_preferences_meter_enumeration_entries);
            arrowModeEntriesFull = context.getResources().getStringArray(R.array.radar_preferences_arrow_enumeration_entries);
            autoMuteEntriesFull = context.getResources().getStringArray(R.array.radar_preferences_auto_mute_enumeration_entries);
            languageFull = context.getResources().getStringArray(R.array.radar_language_preferences);
            colorFull = context.getResources().getStringArray(R.array.radar_color_preferences);
            userModeFull = context.getResources().getStringArray(R.array.radar_user_mode_preferences);
            autoPowerFull = context.getResources().getStringArray(R.array.radar_auto_power_preferences);
            vehicleSpeedFull = context.getResources().getStringArray(R.array.radar_vehicle_speed_preferences);
            audioTonesFull = context.getResources().getStringArray(R.array.radar_preferences_audio_tones_enumeration_entries);
            updateUnitsFull = context.getResources().getStringArray(R.array.radar_preferences_units_enumeration_entries);
            updateZr3Full = context.getResources().getStringArray(R.array.radar_preferences_zr3_shifter_enumeration_entries);
            updateoverSpeedLimitAlertEntriesFull = context.getResources().getStringArray(R.array.overspeed_entries);
            // This assignment also fills the Values field with the full resource table. Until
            // updateEnableDisableRadar runs, getRadarEnableDisableValues returns those resource
            // labels rather than codes.
            radarEnableDisableValues = context.getResources().getStringArray(R.array.radar_enable_disable_entries);
            // Both fields now refer to the same array. updateEnableDisableRadar later gives Values
            // a fresh array and leaves this lookup table unchanged.
            radarEnableDisableFull = radarEnableDisableValues;
            voiceEnumerationFull = context.getResources().getStringArray(R.array.radar_preferences_voice_enumeration_entries);
            autoVolumeFull = context.getResources().getStringArray(R.array.radar_preferences_auto_volume_entries);
            darkModeFull = context.getResources().getStringArray(R.array.radar_preferences_dark_mode_enumeration_entries);
            powerOnSequenceFull = context.getResources().getStringArray(R.array.radar_preferences_dark_mode_enumeration_entries);
            bluetoothenableFull = context.getResources().getStringArray(R.array.radar_preferences_bluettooth_enable_enumeration_entries);
            wifienableFull = context.getResources().getStringArray(R.array.radar_preferences_wifi_enable_enumeration_entries);
            autoupdateFull = context.getResources().getStringArray(R.array.radar_preferences_auto_update_enumeration_entries);
            scanningBarFull = context.getResources().getStringArray(R.array.radar_preferences_scanningBar_entries);
            frequencyFull = context.getResources().getStringArray(R.array.radar_preferences_frequency_enumeration_entries);
            alertRingFull = context.getResources().getStringArray(R.array.radar_preferences_alertRing_enumeration_entries);

            interfaceModeFull = context.getResources().getStringArray(R.array.radar_preferences_interface_mode);
            detailModeFull = context.getResources().getStringArray(R.array.radar_preferences_detail_mode_entries);
            screensaverFull = context.getResources().getStringArray(R.array.radar_preferences_screen_saver_entries);
            smartpowerFull = context.getResources().getStringArray(R.array.radar_preferences_smartpower_enumeration_entries);
            vehiclevoltageFull = context.getResources().getStringArray(R.array.radar_preferences_vehiclevoltage_enumeration_entries);
            lowvoltageFull = context.getResources().getStringArray(R.array.radar_preferences_lowvoltage_enumeration_entries);
            quitedriveFull = context.getResources().getStringArray(R.array.radar_preferences_quitedrive_enumeration_entries);
            knotchFull = context.getResources().getStringArray(R.array.radar_preferences_knotch_enumeration_entries);


        }
    }

    private void initializeBandEnables() {

        // Band entries are replaced under the bandEnables lock, so changeBandEnables cannot pick
        // up a null element partway through the rebuild.
        synchronized (bandEnables) {

            for (int i = 0; i < RadarBandEnable.Type.values().length; i++) {

                RadarBandEnable.Type type = RadarBandEnable.Type.values()[i];
                RadarBandEnable setting = new RadarBandEnable();

                setting.type = type;
                // Only these two types hold a multi-bit value rather than an on/off bit. Each gets
                // three flags, all starting false.
                if (RadarBandEnable.Type.KA_BAND.equals(type)) {
                    boolean[] bs = new boolean[3];
                    synchronized (listEnumerations) {
                        listEnumerations.put(type.getResourceIdListEntries(), bs);
                    }
                } else if (RadarBandEnable.Type.SHIFTER_MODE.equals(type)) {

                    boolean[] bs = new boolean[3];
                    synchronized (listEnumerations) {
                        listEnumerations.put(type.getResourceIdListEntries(), bs);
                    }
                }
                bandEnables[i] = setting;
            }
        }
    }

    /**
     * Marker entries carry only a type at this point. Their supported and selected state come
     * later from updateMarkerEnablesSupported and updateMarkerEnables.
     */
    private void initializeMarkerEnables() {

        synchronized (markerEnables) {

            for (int i = 0; i < RadarMarkerEnable.Type.values().length; i++) {

                RadarMarkerEnable.Type type = RadarMarkerEnable.Type.values()[i];
                RadarMarkerEnable setting = new RadarMarkerEnable();

                setting.type = type;
                markerEnables[i] = setting;
            }
        }
    }

    public RadarSetting[] getSettings() {

        return settings;
    }

    /**
     * Clears the isdetectorsent mark on every setting. If this runs before initialization, the
     * elements are null, the first access throws, and the empty catch ends the loop with nothing
     * changed.
     */
    public void clearSettings() {

        try {

            for (int i = 0; i < settings.length; i++) {

                settings[i].isdetectorsent = false;
            }
        } catch (Exception e) {
        }
    }

    public RadarBandEnable[] getBandEnables() {

        return bandEnables;
    }

    public RadarMarkerEnable[] getMarkerEnables() {

        return markerEnables;
    }


    /**
     * Reads a frame of (type, value) byte pairs that starts at offset 3. For each known type it
     * marks the setting supported and stores the unsigned value. Example: bytes 3 and 4 equal to 1
     * and 5 give settings[0] the selected value 5.
     */
    public void updateSettings(byte[] bytes) {

        Logger.d(TAG, "updateSettings");

        try {
            Logger.d("updateSettings", "updateSettings : " + Utility.bytesToHex(bytes));
        } catch (Exception e) {
            // ignore: log will not taken
        }

        synchronized (settings) {

            // Moves two bytes at a time: bytes[i] is the 1-based type and bytes[i + 1] is its
            // value.
            for (int i = 3; i < bytes.length; i = i + 2) {

                // Masking after the subtraction keeps the index non-negative. A type byte of 0
                // gives 255 rather than -1, and a byte of -127 gives 128. The ordinal check below
                // then rejects these whenever the enum's highest ordinal is lower.
                int rsTypeIndx = (bytes[i] - 1) & 0xFF;
                Logger.d("rsTypeIndx :- " + rsTypeIndx, " " + (i + 1));

                // A frame of exactly 16 bytes also puts up an on-screen log message. This has no
                // effect on parsing.
                if (bytes.length == 16) {
                    ShowLogToast.ShowLog("radarSettings.length in 16:" + bytes.length);
                }

                // Skip unknown and reserved setting types
                if (rsTypeIndx > RadarSetting.Type.K_NOTCH_FILTER.ordinal() ||
                        rsTypeIndx == RadarSetting.Type.RES1.ordinal() ||
                        rsTypeIndx == RadarSetting.Type.RES2.ordinal())
                    continue;

                RadarSetting setting = settings[rsTypeIndx];

                // Setting supported here is the only place this method marks a setting as reported
                // by the device. The & 0xFF stores byte 0xC8 as 200 rather than -56.
                if (setting != null) {

                    setting.supported = true;
                    setting.selectedValue = bytes[i + 1] & 0xFF;
                }

                // The try absorbs any exception from this diagnostic log line, so a problem while
                // logging cannot stop the remaining pairs from being parsed.
                try {
                    if (setting.type == RadarSetting.Type.OVER_SPEED_LIMIT_ALERT)
                        Logger.eS("setting sun :- " + setting.type.toString(), " " + setting.selectedValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Stores the value's toString under key in the default shared preferences of the Context given
     * to setContext, so setContext has to run before this method. apply and commit both persist
     * the same edit, commit synchronously.
     */
    private void saveValuesInSharedPreference(String key, Object stationData) {
        //Save values in phone memory

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, stationData.toString() + "");
        // Commit the edits!
        editor.apply();
        editor.commit();

    }


    /**
     * Records the new value locally first and then asks the service to send it, using the type's
     * request id and the value truncated to a byte. Because Java monitors are reentrant,
     * sensitivityRoll can call this while it already holds the settings lock. Any exception, such
     * as an index out of range or a null service, is swallowed, so callers get no signal that the
     * send failed.
     */
    public void changeSetting(RadarService rs, int rsTypeIndx, int selectedValue) {

        synchronized (settings) {

            try {
                RadarSetting radarSetting = settings[rsTypeIndx];
                radarSetting.selectedValue = selectedValue;
                // getInstance().getSettings() returns this same singleton's settings array, so
                // this reads the element that was just updated.
                rs.settingChange(RadarSettingsManager.getInstance().getSettings()[rsTypeIndx].type.getReqvalue(), (byte) selectedValue);
            } catch (Exception e) {
            }
        }
    }

    /**
     * List frames share one layout: bytes[1] is a count, the payload holds count minus 2 code
     * bytes starting at bytes[4], and each code selects a label from the matching Full table. Most
     * update methods below follow the same pattern.
     */
    public void updateSensitivity(byte[] bytes) {

        Logger.d(TAG,"updateSensitivity()");
        // Example: bytes[1] equal to 5 gives a length of 3, so the codes are bytes[4], bytes[5]
        // and bytes[6]. A count of 2 gives zero-length arrays, which are empty rather than null.
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }
        // The arrays are replaced before they are filled. If a lookup throws partway through, the
        // empty catch leaves the slots after that point null, and readers see the partial list.
        sensitivityEntries = new String[length];
        sensitivityValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                // The code byte is signed, so a negative code, or one at or past the table length,
                // throws and ends the loop.
                sensitivityEntries[i] = sensitivityEntriesFull[(bytes[i + 4])];
                sensitivityValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getSensitivityEntries() {

        return sensitivityEntries;
    }

    public String[] getSensitivityValues() {

        return sensitivityValues;
    }

    /**
     * Returns the label for the current sensitivity, which is settings[0]. It returns null when no
     * value has arrived (Integer.MIN_VALUE) or when the code is beyond the label table.
     */
    public String getSensitivity() {

        String sensitivity = null;
        RadarSetting setting = settings[0];

        if (setting == null || Integer.MIN_VALUE == setting.selectedValue) {

            return null;  // value is not defined yet
        }
        if (sensitivityEntriesFull != null && sensitivityEntriesFull.length > setting.selectedValue)
            sensitivity = sensitivityEntriesFull[setting.selectedValue];
        return sensitivity;
    }

    /**
     * Maps a code to its sensitivity label. A code at or past the table length falls back to label
     * 0. A negative code, or tables not yet loaded, throws into the catch, and the method then
     * returns an empty string.
     */
    public String getSensitivity(int selectedValue) {

        String sensitivity = "";

        try {
            if (selectedValue < sensitivityEntriesFull.length)
                sensitivity = sensitivityEntriesFull[selectedValue];
            else
                sensitivity = sensitivityEntriesFull[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sensitivity;
    }

    /**
     * Moves sensitivity to the next code in the device-provided list and wraps after the last.
     * Example: with values {"1","2","3"} and the current value 3, it sends 1. It does nothing if
     * the current value is not in the list.
     */
    public void sensitivityRoll(RadarService rs) {

        if (settings == null)
            return;
        synchronized (settings) {

            RadarSetting setting = settings[0];

            // Both the current value and a received list are needed. Without the list there is
            // nothing to advance through.
            if (Integer.MIN_VALUE == setting.selectedValue || sensitivityEntries == null || sensitivityValues == null) {

                return;  // value is not defined yet
            }

            for (int i = 0; i < sensitivityEntries.length; i++) {

                // The Integer is unboxed before ==, so the comparison is by numeric value and not
                // by object identity.
                if (Integer.valueOf(sensitivityValues[i]) == setting.selectedValue) {

                    if (i == sensitivityEntries.length - 1) {

                        changeSetting(rs, 0, Integer.valueOf(sensitivityValues[0]));
                    } else {
                        changeSetting(rs, 0, Integer.valueOf(sensitivityValues[i + 1]));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds the audio tone choices from a list frame, using the sensitivity layout and the same
     * handling of -12 and of out-of-range codes.
     */
    public void updateAudioTones(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        audioTonesEntries = new String[length];
        audioTonesValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {

                audioTonesEntries[i] = audioTonesFull[bytes[i + 4]];
                audioTonesValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getAudioTonesEntries() {

        return audioTonesEntries;
    }

    public String[] getAudioTonesValues() {

        return audioTonesValues;
    }


    /**
     * Same layout as updateSensitivity. Here, codes at or beyond the brightness table are skipped,
     * leaving a null label and value at that position while later codes are still read.
     */
    public void updateBrightness(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        brightnessEntries = new String[length];
        brightnessValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                // The check compares the code itself with the table length. Example: with four
                // labels, code 4 is skipped, but code -1 still reaches the lookup and throws into
                // the catch.
                if (bytes[i + 4] < brightnessEntriesFull.length) {

                    brightnessEntries[i] = brightnessEntriesFull[bytes[i + 4]];
                    brightnessValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {

        }
    }

    public String[] getBrightnessEntries() {

        return brightnessEntries;
    }

    public String[] getBrightnessValues() {

        return brightnessValues;
    }


    /**
     * Builds the pilot choices from a list frame. As in updateSensitivity, a failed lookup ends
     * the loop and leaves the remaining slots null.
     */
    public void updatePilot(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        pilotEntries = new String[length];
        pilotValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                pilotEntries[i] = pilotEntriesFull[bytes[i + 4]];
                pilotValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getPilotEntries() {

        return pilotEntries;
    }

    public String[] getPilotValues() {

        return pilotValues;
    }

    /**
     * Builds the meter mode choices. The code bytes index meterModeEntriesFull directly.
     */
    public void updateMeterMode(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        meterModeEntries = new String[length];
        meterModeValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                meterModeEntries[i] = meterModeEntriesFull[bytes[i + 4]];
                meterModeValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getMeterModeEntries() {

        return meterModeEntries;
    }

    public String[] getMeterModeValues() {

        return meterModeValues;
    }


    /**
     * Builds the arrow mode choices. When debug logging is on, each label and code is also written
     * to the log.
     */
    public void updateArrowMode(byte[] bytes) {

        int length = (bytes[1] & 0xFF) - 2;
        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }
        arrowModeEntries = new String[length];
        arrowModeValues = new String[length];
        try {
            duplicateArray = new int[5];
            for (int i = 0; i < length; i++) {
                arrowModeEntries[i] = arrowModeEntriesFull[bytes[i + 4]];
                arrowModeValues[i] = String.valueOf(bytes[i + 4]);
                if (Logger.isDebug()) {
                    Log.d("arrowModeEntries", "" + arrowModeEntries[i]);
                    Log.d("arrowModeValues", "" + arrowModeValues[i]);
                }
            }
        } catch (Exception e) {

        }
    }

    public String[] getArrowModeEntries() {

        return arrowModeEntries;
    }

    public String[] getArrowModeValues() {

        return arrowModeValues;
    }


    /**
     * When the payload has at least one usable code, the arrays are built from the frame. When the
     * frame has zero codes, a negative length, or just -12, the lists fall back to two fixed
     * choices, "Off" with value "0" and "On" with value "1". Unlike the other list methods, it
     * therefore never keeps a previous list.
     */
    public void updateAutoMute(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length > 0 && !(length == 1 && (byte) -12 == bytes[4])) {
            if (length < 0) {
                return;
            } else if (length == 1 && (byte) -12 == bytes[4]) {
                return;
            }

            autoMuteEntries = new String[length];
            autoMuteValues = new String[length];

            try {

                for (int i = 0; i < length; i++) {
                    autoMuteEntries[i] = autoMuteEntriesFull[bytes[i + 4]];
                    autoMuteValues[i] = String.valueOf(bytes[i + 4]);
                }
            } catch (Exception e) {

            }
        } else {
            // The fallback labels are fixed strings and are not taken from autoMuteEntriesFull.
            try {
                autoMuteEntries = new String[2];
                autoMuteValues = new String[2];
                autoMuteEntries[0] = "Off";
                autoMuteValues[0] = "0";
                autoMuteEntries[1] = "On";
                autoMuteValues[1] = "1";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String[] getAutoMuteEntries() {

        return autoMuteEntries;
    }

    public String[] getAutoMuteValues() {

        return autoMuteValues;
    }


    /**
     * Builds the vehicle speed choices from a list frame, with labels from vehicleSpeedFull.
     */
    public void updateVehicleSpeed(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        vehicleSpeedEntries = new String[length];
        vehicleSpeedValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                vehicleSpeedEntries[i] = vehicleSpeedFull[bytes[i + 4]];
                vehicleSpeedValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getVehicleSpeedEntries() {

        return vehicleSpeedEntries;
    }

    public String[] getVehicleSpeedValues() {

        return vehicleSpeedValues;
    }

    /**
     * Builds the language choices from a list frame, with labels from the language resource table.
     */
    public void updateLanguage(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        languageEntries = new String[length];
        languageValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                languageEntries[i] = languageFull[bytes[i + 4]];
                languageValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getLanguageEntries() {

        return languageEntries;
    }

    public String[] getLanguageValues() {

        return languageValues;
    }


    /**
     * Builds the color choices from a list frame.
     */
    public void updateColor(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }
        colorEntries = new String[length];
        colorValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {

                // The guard limits the loop position, not the code used as the index. Example:
                // with three labels, a first code of 5 passes because the position is 0, then
                // throws, and the catch leaves the rest null.
                if (i < colorFull.length) {
                    colorEntries[i] = colorFull[bytes[i + 4]];
                    colorValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {

        }
    }

    public String[] getColorEntries() {

        return colorEntries;
    }

    public String[] getColorValues() {

        return colorValues;
    }

    /**
     * Builds the user mode choices from a list frame, with labels from userModeFull.
     */
    public void updateUserMode(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        userModeEntries = new String[length];
        userModeValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                userModeEntries[i] = userModeFull[bytes[i + 4]];
                userModeValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getUserModeEntries() {

        return userModeEntries;
    }

    public String[] getUserModeValues() {

        return userModeValues;
    }

    /**
     * Builds the auto power choices. Besides -12, a single payload byte equal to -14 also leaves
     * the previous list unchanged.
     */
    public void updateAutoPower(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        } else if (length == 1 && (byte) -14 == bytes[4]) {
            return;
        }

        autoPowerEntries = new String[length];
        autoPowerValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                autoPowerEntries[i] = autoPowerFull[bytes[i + 4]];
                autoPowerValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getAutoPowerEntries() {

        return autoPowerEntries;
    }

    public String[] getAutoPowerValues() {

        return autoPowerValues;
    }


    /**
     * Builds the unit choices. The label and code arrays are read back through
     * getUpdateUnitsEntries and getUpdateUnitsValues.
     */
    public void updateUnits(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        updateUnitsEntries = new String[length];
        updateUnitsValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                updateUnitsEntries[i] = updateUnitsFull[bytes[i + 4]];
                updateUnitsValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getUpdateUnitsEntries() {

        return updateUnitsEntries;
    }

    public String[] getUpdateUnitsValues() {

        return updateUnitsValues;
    }

    /**
     * Builds the ZR3 choices, read back through getZr3Entries and getZr3Values.
     */
    public void updateZr3Alert(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        updateZr3Entries = new String[length];
        updateZr3Values = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                updateZr3Entries[i] = updateZr3Full[bytes[i + 4]];
                updateZr3Values[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the over-speed-limit choices from a list frame, with labels from the overspeed
     * resource table. This method does not use the range layout of updateOverSpeedAlert.
     */
    public void updateAlertSpeedLimit(byte[] updtaeoverSpeedLimitbyte) {

        int length = ((updtaeoverSpeedLimitbyte[1] & 0xff) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == updtaeoverSpeedLimitbyte[4]) {
            return;
        }

        updateoverSpeedLimitAlertEntries = new String[length];
        updateoverSpeedLimitAlertValues = new String[length];

        try {

            for (int i = 0; i < length; i++) {
                updateoverSpeedLimitAlertEntries[i] = updateoverSpeedLimitAlertEntriesFull[updtaeoverSpeedLimitbyte[i + 4]];
                updateoverSpeedLimitAlertValues[i] = String.valueOf(updtaeoverSpeedLimitbyte[i + 4]);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Builds the radar enable and disable choices. After this runs, the Values array holds codes
     * as strings instead of the resource labels stored at initialization.
     */
    public void updateEnableDisableRadar(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        radarEnableDisableEntries = new String[length];
        radarEnableDisableValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                radarEnableDisableEntries[i] = radarEnableDisableFull[bytes[i + 4]];
                radarEnableDisableValues[i] = String.valueOf(bytes[i + 4]);
            }
        } catch (Exception e) {

        }
    }

    public String[] getRadarEnableDisableEntries() {

        return radarEnableDisableEntries;
    }

    public String[] getRadarEnableDisableValues() {

        return radarEnableDisableValues;
    }

    public String[] getZr3Entries() {

        return updateZr3Entries;
    }

    public String[] getZr3Values() {

        return updateZr3Values;
    }

    /**
     * Reads a range frame, not a list: bytes[4] is the start, bytes[5] the end and bytes[6] the
     * step, all unsigned. It produces an "Off" choice followed by every speed from the start up to
     * the end. Any exception, including a zero step, is absorbed by the catch, and arrays already
     * replaced stay as they are.
     */
    public void updateCruiseAlert(byte[] updateCruiseAlertbytes) {
        int start = 0, end, interval = 0;

        try {
            int length = ((updateCruiseAlertbytes[1] & 0xff) - 2);

            if (length < 0) {
                return;
            } else if (length == 1 && (byte) -12 == updateCruiseAlertbytes[4]) {
                return;
            } else {
                start = updateCruiseAlertbytes[4] & 0xFF;
                end = updateCruiseAlertbytes[5] & 0xFF;
                interval = updateCruiseAlertbytes[6] & 0xFF;
            }

            // Example: start 20, end 80 and step 10 give 60 / 10 + 2 = 8 slots, namely "Off"
            // followed by 20, 30 and so on up to 80. With end 75 the size is 55 / 10 + 2 = 7, and
            // the loop stops at 70, which fills all 7 slots.
            int totalLength = ((end - start) / interval) + 2;//2 denotes OffValue

            updateCruiseAlertEntries = new String[totalLength];
            updateCruiseAlertValues = new String[totalLength];

            updateCruiseAlertEntries[0] = "Off";
            updateCruiseAlertValues[0] = "Off";

            int tempValue = start;
            int count = 1;

            while (tempValue <= end) {

                updateCruiseAlertEntries[count] = tempValue + "";
                // Values are list positions, not speeds: in the example above, speed 30 gets the
                // value "2". "Off" has the value "Off" rather than a number.
                updateCruiseAlertValues[count] = count + "";
                count += 1;
                tempValue += interval;
            }
        } catch (Exception e) {

        }
    }

    public String[] getUpdateCruiseAlertEntries() {

        return updateCruiseAlertEntries;
    }

    public String[] getUpdateCruiseAlertValues() {

        return updateCruiseAlertValues;
    }


    /**
     * Reads the same range frame as updateCruiseAlert into the over-speed arrays. It differs when
     * start equals end: the array size is then the payload length instead of the computed count.
     */
    public void updateOverSpeedAlert(byte[] updateOverSpeedbytes) {

        int start = 0, end, interval = 0;

        try {
            int length = ((updateOverSpeedbytes[1] & 0xff) - 2);
            if (length < 0) {
                return;
            } else if (length == 1 && (byte) -12 == updateOverSpeedbytes[4]) {
                return;
            } else {
                start = updateOverSpeedbytes[4] & 0xFF;
                end = updateOverSpeedbytes[5] & 0xFF;
                interval = updateOverSpeedbytes[6] & 0xFF;
            }

            Log.e("updateOverSpeedAlert", "updateOverSpeedAlert: " + interval);
            if ((interval + 2) == 0) {
                return;
            }
            // Example: start 50, end 50 and a three-byte payload give three slots. The loop fills
            // "Off" and "50" and leaves the third slot as the loop finds it.
            int totalLength = (end - start == 0) ? length : ((end - start) / interval) + 2;//2 denotes Off Value

            updateOverSpeedAlertEntries = new String[totalLength];
            updateOverSpeedAlertValues = new String[totalLength];

            updateOverSpeedAlertEntries[0] = "Off";
            updateOverSpeedAlertValues[0] = "Off";

            int tempValue = start;
            int count = 1;

            while (tempValue <= end) {

                updateOverSpeedAlertEntries[count] = tempValue + "";
                // As with cruise alerts, the stored value is the position in the list. Position 0
                // is "Off", and the first speed is "1".
                updateOverSpeedAlertValues[count] = count + "";
                count += 1;
                tempValue += interval;
            }
        } catch (Exception e) {

        }
    }

    public String[] getOverSpeedAlertEntries() {

        return updateOverSpeedAlertEntries;
    }

    public String[] getOverSpeedAlertValues() {

        return updateOverSpeedAlertValues;
    }

    public String[] getOverSpeedLimitAlertEntries() {
        return updateoverSpeedLimitAlertEntries;
    }

    public String[] getOverSpeedLimitAlertValues() {
        return updateoverSpeedLimitAlertValues;
    }

    /**
     * A band counts as supported only when every bit of its mask is set in the capability frame,
     * with the band byte index offset by the 3-byte header. Example: for a mask of 0x60, the byte
     * 0x20 does not qualify, but 0x7F does. Nothing here clears supported, so only
     * initializeAllSettings resets it.
     */
    public void updateBandEnablesSupported(byte[] bytes) {

        synchronized (bandEnables) {

            for (int i = 0; i < bandEnables.length; i++) {

                RadarBandEnable setting = bandEnables[i];
                try {
                    // A frame too short for a band's byte throws, and the per-band catch skips
                    // just that band, so the rest are still checked.
                    if ((byte) (bytes[setting.type.getByteIndex() + 3] & (byte) (setting.type.getBitmask())) == setting.type.getBitmask()) {
                        setting.supported = true;
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Records each supported band's state from the frame and copies the raw bytes into
     * bandEnablesBytes for later edits. updateBandEnablesSupported must run first, otherwise no
     * selectedValue changes. The byte copy happens either way, and the frame needs at least eight
     * bytes.
     */
    public void updateBandEnables(byte[] bytes) {

        Logger.d("Recieved", "bandEnablesSet : " + Utility.bytesToHex(bytes));
        synchronized (bandEnables) {
            for (int i = 0; i < bandEnables.length; i++) {
                RadarBandEnable setting = bandEnables[i];
                if (setting.supported) {
                    // Keeps only this band's bits. The same +3 header offset as in the supported
                    // check applies, so byte index 0 reads bytes[3].
                    byte temp = (byte) (bytes[setting.type.getByteIndex() + 3] & (byte) (setting.type.getBitmask()));
                    if (temp > 0) {
                        // Multi-bit fields are shifted down to a plain number. Example: a KA_BAND
                        // field of 0x40 becomes 2, and a SHIFTER_MODE field of 0x0C becomes 3.
                        // Single-bit bands become 1.
                        if (setting.type.equals(RadarBandEnable.Type.KA_BAND)) {
                            setting.selectedValue = temp >> 5;
                        } else if (setting.type.equals(RadarBandEnable.Type.SHIFTER_MODE)) {
                            setting.selectedValue = temp >> 2;
                        } else {
                            setting.selectedValue = 1;
                        }
                    } else {
                        setting.selectedValue = 0;
                    }
                }
            }

            // Byte index n of a band type points at bandEnablesBytes[n]. The mirror has no header,
            // which is why the change methods index it without the +3.
            bandEnablesBytes[0] = bytes[3];
            bandEnablesBytes[1] = bytes[4];
            bandEnablesBytes[2] = bytes[5];
            bandEnablesBytes[3] = bytes[6];
            bandEnablesBytes[4] = bytes[7];

            // Shorter frames carry only five band bytes, and the sixth mirror byte is then cleared
            // so that nothing left over from an earlier frame gets resent.
            if (bytes.length > 8) {
                bandEnablesBytes[5] = bytes[8];
            } else {
                bandEnablesBytes[5] = 0;
            }
        }
    }

    /**
     * Takes the frame but does not parse it. It only writes a log line when debug logging is on.
     */
    public void updateBandDirection(byte[] bytes) {

        boolean debug = Logger.isDebug();

        if (debug)
            Log.e("updateBandDirection", "updateBandDirection");
    }

    /**
     * Turns one band's bit on or off in the mirror and sends all six bytes to the device. The
     * position is an index into bandEnables, not a byte index.
     */
    public void changeBandEnables(RadarService rs, int position, boolean isChecked) {

        synchronized (bandEnables) {

            RadarBandEnable setting = bandEnables[position];
            int byteIndex = setting.type.getByteIndex();
            byte bitmask = setting.type.getBitmask();
            setting.selectedValue = isChecked ? 1 : 0;
            if (isChecked) {
                bandEnablesBytes[byteIndex] = (byte) (bandEnablesBytes[byteIndex] | bitmask);
            } else {
                // XOR with 0xFF inverts the mask, so the AND clears only this band's bits.
                // Example: a mask of 0x04 gives 0xFB, which turns 0x0F into 0x0B.
                bandEnablesBytes[byteIndex] = (byte) (bandEnablesBytes[byteIndex] & (bitmask ^ (byte) 0xFF));
            }

            rs.bandEnablesSet(bandEnablesBytes[0], bandEnablesBytes[1], bandEnablesBytes[2], bandEnablesBytes[3], bandEnablesBytes[4], bandEnablesBytes[5]);
        }
    }

    /**
     * Writes a multi-bit value, for KA_BAND or SHIFTER_MODE, into its field in the mirror and
     * sends all six bytes. The local selectedValue keeps the unshifted number.
     */
    public void changeBandEnables(RadarService rs, int position, int selectedValue) {

        synchronized (bandEnables) {

            RadarBandEnable setting = bandEnables[position];
            int byteIndex = setting.type.getByteIndex();
            byte bitmask = setting.type.getBitmask();
            setting.selectedValue = selectedValue;

            // OR-ing the mask and then XOR-ing it clears exactly the mask bits. Example: 0x7F with
            // mask 0x60 stays 0x7F after the OR and becomes 0x1F after the XOR, ready for the new
            // value.
            bandEnablesBytes[byteIndex] = (byte) (bandEnablesBytes[byteIndex] | bitmask);
            bandEnablesBytes[byteIndex] = (byte) (bandEnablesBytes[byteIndex] ^ bitmask);
            // The new value is placed at bit 5 and up for KA_BAND, or bit 2 and up for
            // SHIFTER_MODE, matching the shifts updateBandEnables uses to read them. For example,
            // a KA_BAND value of 2 becomes 0x40 before it is OR-ed in.
            selectedValue <<= RadarBandEnable.Type.SHIFTER_MODE.equals(setting.type) ? 2 : 5;
            bandEnablesBytes[byteIndex] = (byte) (bandEnablesBytes[byteIndex] | selectedValue);

            rs.bandEnablesSet(bandEnablesBytes[0], bandEnablesBytes[1], bandEnablesBytes[2], bandEnablesBytes[3], bandEnablesBytes[4], bandEnablesBytes[5]);
        }
    }

    /**
     * Marks a marker supported when all of its mask bits are set at its byte index plus the 3-byte
     * header. Unlike the band version, an index past the frame end throws out of the method and
     * leaves the markers after it unchecked.
     */
    public void updateMarkerEnablesSupported(byte[] bytes) {

        synchronized (markerEnables) {

            for (int i = 0; i < markerEnables.length; i++) {

                RadarMarkerEnable setting = markerEnables[i];
                if ((byte) (bytes[setting.type.getByteIndex() + 3] & (byte) (setting.type.getBitmask())) == setting.type.getBitmask()) {
                    setting.supported = true;
                }
            }
        }
    }

    /**
     * Sets each supported marker to 1 when any of its bits is set and to 0 otherwise, then copies
     * bytes 3 and 4 into the mirror. The frame needs at least five bytes.
     */
    public void updateMarkerEnables(byte[] bytes) {

        synchronized (markerEnables) {

            for (int i = 0; i < markerEnables.length; i++) {

                RadarMarkerEnable setting = markerEnables[i];
                if (setting.supported) {
                    byte temp = (byte) (bytes[setting.type.getByteIndex() + 3] & (byte) (setting.type.getBitmask()));
                    if (temp > 0) {
                        setting.selectedValue = 1;
                    } else {
                        setting.selectedValue = 0;
                    }
                }
            }

            markerEnablesBytes[0] = bytes[3];
            markerEnablesBytes[1] = bytes[4];
        }
    }

    /**
     * Marker version of the on/off band change. It sets or clears the mask in the two-byte mirror
     * and sends both bytes.
     */
    public void changeMarkerEnables(RadarService rs, int position, boolean isChecked) {

        synchronized (markerEnables) {

            RadarMarkerEnable setting = markerEnables[position];
            int byteIndex = setting.type.getByteIndex();
            byte bitmask = setting.type.getBitmask();
            setting.selectedValue = isChecked ? 1 : 0;
            if (isChecked) {
                markerEnablesBytes[byteIndex] = (byte) (markerEnablesBytes[byteIndex] | bitmask);
            } else {
                markerEnablesBytes[byteIndex] = (byte) (markerEnablesBytes[byteIndex] & (bitmask ^ (byte) 0xFF));
            }

            rs.markerEnablesSet(markerEnablesBytes[0], markerEnablesBytes[1]);
        }
    }

    /**
     * True only when every bit of bitMask is set in the mirrored band byte. A partial match, such
     * as 0x20 against the mask 0x60, gives false.
     */
    public boolean isBandEnableSelecteds(int byteIndex, byte bitMask) {

        boolean isBandEnabled = false;
        synchronized (bandEnablesBytes) {

            byte temp = (byte) (bandEnablesBytes[byteIndex] & bitMask);
            if (temp == bitMask) {
                isBandEnabled = true;
            }
        }

        return isBandEnabled;
    }

    /**
     * Marker version of isBandEnableSelecteds, with the same rule that every mask bit must be set.
     */
    public boolean isMarkerEnableSelecteds(int byteIndex, byte bitMask) {

        boolean isBandEnabled = false;
        synchronized (markerEnablesBytes) {

            byte temp = (byte) (markerEnablesBytes[byteIndex] & bitMask);
            if (temp == bitMask) {
                isBandEnabled = true;
            }
        }
        return isBandEnabled;
    }

    public int getBluetoothConnectionDelay() {

        return bluetoothConnectionDelay == null ? 0 : bluetoothConnectionDelay;
    }

    /**
     * Only records the value, as when the device reports it, while changeBluetoothConnectionDelay
     * also sends it. Passing null makes the getter report 0 again.
     */
    public void updateBluetoothConnectionDelay(Integer bluetoothConnectionDelay) {

        this.bluetoothConnectionDelay = bluetoothConnectionDelay;
    }

    /**
     * Stores the delay before the send, so the local value changes even if the service call
     * throws.
     */
    public void changeBluetoothConnectionDelay(RadarService rs, Integer bluetoothConnectionDelay) {

        this.bluetoothConnectionDelay = bluetoothConnectionDelay;
        rs.bluetoothConnectionDelaySet(bluetoothConnectionDelay);
    }


    /**
     * Builds the voice choices from a list frame. Here the catch prints the stack trace instead of
     * failing silently.
     */
    public void updateVoiceEnumeration(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        voiceEnumerationKeys = new String[length];
        voiceEnumerationValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                // As in updateColor, this bounds the loop position rather than the code, so a code
                // past voiceEnumerationFull still throws into the catch.
                if (i < voiceEnumerationFull.length) {
                    voiceEnumerationKeys[i] = voiceEnumerationFull[bytes[i + 4]];
                    voiceEnumerationValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getVoiceEnumerationEntries() {

        return voiceEnumerationKeys;
    }

    public String[] getVoiceEnumerationValues() {

        return voiceEnumerationValues;
    }

    /**
     * Builds the auto volume choices. Positions at or past the table length are left null.
     */
    public void updateAutoVolume(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        autoVolumeKeys = new String[length];
        autoVolumeValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < autoVolumeFull.length) {
                    autoVolumeKeys[i] = autoVolumeFull[bytes[i + 4]];
                    autoVolumeValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getAutoVolumeEntries() {

        return autoVolumeKeys;
    }

    public String[] getAutoVolumeValues() {

        return autoVolumeValues;
    }

    /**
     * Builds the dark mode choices from a list frame, with labels from darkModeFull.
     */
    public void updateDarkMode(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        darkModeKeys = new String[length];
        darkModeValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < darkModeFull.length) {
                    darkModeKeys[i] = darkModeFull[bytes[i + 4]];
                    darkModeValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getDarkModeEntries() {

        return darkModeKeys;
    }

    public String[] getDarkModeValues() {

        return darkModeValues;
    }


    /**
     * Builds the power-on sequence choices, with labels looked up in powerOnSequenceFull by code.
     */
    public void updatePowerOnSequence(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        powerOnSequenceKeys = new String[length];
        powerOnSequenceValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < powerOnSequenceFull.length) {
                    powerOnSequenceKeys[i] = powerOnSequenceFull[bytes[i + 4]];
                    powerOnSequenceValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getPowerOnSequenceEntries() {

        return powerOnSequenceKeys;
    }

    public String[] getPowerOnSequenceValues() {

        return powerOnSequenceValues;
    }
    /**
     * Builds the scanning bar choices from a list frame, with labels from scanningBarFull.
     */
    public void updateScanningBar(byte[] bytes) {

        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }
        // This index and the log line use only bytes[3] and bytes[4]. They do not affect the
        // arrays built below.
        int rsTypeIndx = (bytes[3] - 1) & 0xFF;

        Logger.d("updateScanningBar :- " + rsTypeIndx, " " + bytes[4]);

        scanningBarKeys = new String[length];
        scanningBarValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < scanningBarFull.length) {
                    scanningBarKeys[i] = scanningBarFull[bytes[i + 4]];
                    scanningBarValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getScanningBarEntries() {

        return scanningBarKeys;
    }

    public String[] getScanningBarValues() {

        return scanningBarValues;
    }

    /**
     * Builds the Bluetooth enable choices from a list frame.
     */
    public void updatebluetoothenable(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        bluetoothenableKeys = new String[length];
        bluetoothenableValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < bluetoothenableFull.length) {
                    bluetoothenableKeys[i] = bluetoothenableFull[bytes[i + 4]];
                    bluetoothenableValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getbluetoothenableEntries() {

        return bluetoothenableKeys;
    }

    public String[] getbluetoothenableValues() {

        return bluetoothenableValues;
    }

    /**
     * Builds the Wi-Fi enable choices and stores them in the wifienable arrays.
     */
    public void updatewifiunable(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        wifienableKeys = new String[length];
        wifienableValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < wifienableFull.length) {
                    wifienableKeys[i] = wifienableFull[bytes[i + 4]];
                    wifienableValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getwifienableEntries() {

        return wifienableKeys;
    }

    public String[] getwifienableValues() {

        return wifienableValues;
    }

    /**
     * Builds the auto update choices, read back through getautoupdateEntries and
     * getautoupdatValues.
     */
    public void updateautoupdate(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        autoupdateKeys = new String[length];
        autoupdateValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < autoupdateFull.length) {
                    autoupdateKeys[i] = autoupdateFull[bytes[i + 4]];
                    autoupdateValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getautoupdateEntries() {

        return autoupdateKeys;
    }

    public String[] getautoupdatValues() {

        return autoupdateValues;
    }

    /**
     * Builds the frequency choices from a list frame, with labels from frequencyFull.
     */
    public void updateFrequency(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        frequencyKeys = new String[length];
        frequencyValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < frequencyFull.length) {
                    frequencyKeys[i] = frequencyFull[bytes[i + 4]];
                    frequencyValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getFrequencyEntries() {

        return frequencyKeys;
    }

    public String[] getFrequencyValues() {

        return frequencyValues;
    }
    /**
     * Builds the alert ring choices from a list frame.
     */
    public void updateAlertRing(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        alertRingKeys = new String[length];
        alertRingValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < alertRingFull.length) {
                    alertRingKeys[i] = alertRingFull[bytes[i + 4]];
                    alertRingValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getAlertRingEntries() {

        return alertRingKeys;
    }

    public String[] getAlertRingValues() {

        return alertRingValues;
    }

    /**
     * Builds the interface mode choices, but the labels come from the table position rather than
     * from the code byte.
     */
    public void updateInterFaceMode(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        interfaceModeKeys = new String[length];
        interfaceModeValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < interfaceModeFull.length) {
                    // Example: codes 2 and 0 produce the labels interfaceModeFull[0] and
                    // interfaceModeFull[1], paired with the values "2" and "0". Here, unlike the
                    // other lists, the bound on i does cover the label lookup.
                    interfaceModeKeys[i] = interfaceModeFull[i];
                    interfaceModeValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getInterfaceModeEntries() {

        return interfaceModeKeys;
    }

    public String[] getInterfaceModeValues() {

        return interfaceModeValues;
    }

    /**
     * Builds the detail mode choices, with labels looked up by code in detailModeFull.
     */
    public void updateDetail(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        detailModeKeys = new String[length];
        detailModeValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < detailModeFull.length) {
                    detailModeKeys[i] = detailModeFull[bytes[i + 4]];
                    detailModeValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getDetailModeEntries() {

        return detailModeKeys;
    }

    public String[] getDetailModeValues() {

        return detailModeValues;
    }
    /**
     * Builds the screen saver choices from a list frame.
     */
    public void updateScreenSaver(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        screensaverKeys = new String[length];
        screensaverValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < screensaverFull.length) {
                    screensaverKeys[i] = screensaverFull[bytes[i + 4]];
                    screensaverValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getscreensaverEntries() {

        return screensaverKeys;
    }

    public String[] getscreensaverValues() {

        return screensaverValues;
    }

    /**
     * Builds the smart power choices from a list frame, with labels from smartpowerFull.
     */
    public void updatesmartpower(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        smartpowerKeys = new String[length];
        smartpowerValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < smartpowerFull.length) {
                    smartpowerKeys[i] = smartpowerFull[bytes[i + 4]];
                    smartpowerValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getsmartpowerEntries() {

        return smartpowerKeys;
    }

    public String[] getsmartpowerValues() {

        return smartpowerValues;
    }

    /**
     * Builds the vehicle voltage choices from a list frame.
     */
    public void updatevehiclevoltage(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        vehiclevoltageKeys = new String[length];
        vehiclevoltageValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < vehiclevoltageFull.length) {
                    vehiclevoltageKeys[i] = vehiclevoltageFull[bytes[i + 4]];
                    vehiclevoltageValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getvehiclevoltageEntries() {

        return vehiclevoltageKeys;
    }

    public String[] getvehiclevoltageValues() {

        return vehiclevoltageValues;
    }

    /**
     * Builds the low voltage choices, with labels looked up by code in lowvoltageFull.
     */
    public void updatelowvoltage(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        lowvoltageKeys = new String[length];
        lowvoltageValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < lowvoltageFull.length) {
                    lowvoltageKeys[i] = lowvoltageFull[bytes[i + 4]];
                    lowvoltageValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getlowvoltageEntries() {

        return lowvoltageKeys;
    }

    public String[] getlowvoltageValues() {

        return lowvoltageValues;
    }

    /**
     * Builds the quiet drive choices from a list frame.
     */
    public void updatequitedrive(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        quitedriveKeys = new String[length];
        quitedriveValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < quitedriveFull.length) {
                    quitedriveKeys[i] = quitedriveFull[bytes[i + 4]];
                    quitedriveValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getquitedriveEntries() {

        return quitedriveKeys;
    }

    public String[] getquitedriveValues() {

        return quitedriveValues;
    }
    /**
     * Builds the notch filter choices from a list frame, with labels looked up by code in
     * knotchFull.
     */
    public void updateKnotchfilter(byte[] bytes) {
        int length = ((bytes[1] & 0xFF) - 2);

        if (length < 0) {
            return;
        } else if (length == 1 && (byte) -12 == bytes[4]) {
            return;
        }

        knotchKeys = new String[length];
        knotchValues = new String[length];
        try {
            for (int i = 0; i < length; i++) {
                if (i < knotchFull.length) {
                    knotchKeys[i] = knotchFull[bytes[i + 4]];
                    knotchValues[i] = String.valueOf(bytes[i + 4]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getknotchEntries() {

        return knotchKeys;
    }

    public String[] getknotchValues() {

        return knotchValues;
    }
}
