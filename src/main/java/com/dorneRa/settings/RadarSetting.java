package com.dorneRa.settings;

import com.dorneRa.R;

/**
 * One detector setting as last reported by the device. RadarSettingsManager keeps them in an
 * array indexed by Type ordinal; the id of a setting on the wire is its ordinal + 1 (getReqvalue).
 */
public class RadarSetting {

    /**
     * How a setting or band enable is shown in the preferences: a list of values, an on/off check
     * box, or not at all.
     */
    public enum PreferenceType {
        LIST,
        CHECK,
        NONE
    }

    /**
     * Setting types in wire id order: SENSITIVITY is id 1, K_NOTCH_FILTER id 42. The RES_* and
     * RES1/RES2 entries hold ids no setting of the app uses (RES1 and RES2 are answered together
     * with VEHICLE_SPEED, id 23). RADAR_UNABLE_DISABLE comes after the last wire id; the device
     * reports it through its own enable/disable message, never in the settings list.
     */
    public enum Type {
        SENSITIVITY(R.string.preference_setting_SENSITIVITY, PreferenceType.LIST, R.array.radar_preferences_sensitivity_enumeration_entries),
        BRIGHTNESS(R.string.preference_setting_BRIGHTNESS, PreferenceType.LIST, R.array.radar_preferences_brightness_enumeration_entries),
        DARK_MODE(R.string.preference_setting_DARK_MODE, PreferenceType.LIST, R.array.radar_preferences_dark_mode_enumeration_entries),
        PILOT(R.string.preference_setting_PILOT, PreferenceType.LIST, R.array.radar_preferences_pilot_enumeration_entries),
        POWER_ON_SEQUENCE(R.string.preference_setting_POWER_ON_SEQUENCE, PreferenceType.LIST, R.array.radar_preferences_dark_mode_enumeration_entries),
        METER_MODE(R.string.preference_setting_METER_MODE, PreferenceType.LIST, R.array.radar_preferences_meter_enumeration_entries),
        AUTO_MUTE(R.string.preference_setting_AUTO_MUTE, PreferenceType.LIST, R.array.radar_preferences_auto_mute_enumeration_entries),
        AUDIO_TONES(R.string.preference_setting_AUDIO_TONES, PreferenceType.LIST, R.array.radar_preferences_audio_tones_enumeration_entries),
        ZR3_MODE(R.string.preference_setting_ZR3_MODE, PreferenceType.LIST, R.array.radar_preferences_zr3_shifter_enumeration_entries),
        VOICE(R.string.preference_setting_VOICE, PreferenceType.LIST, R.array.radar_preferences_voice_enumeration_entries),
        RES_11(R.string.preference_setting_RES, PreferenceType.NONE, 0),
        AUTO_VOLUME(R.string.preference_setting_AUTO_VOLUME, PreferenceType.LIST, R.array.radar_preferences_auto_volume_entries),
        AUTO_POWER(R.string.preference_setting_AUTO_POWER, PreferenceType.LIST, R.array.radar_auto_power_preferences),
        UNITS(R.string.preference_setting_UNITS, PreferenceType.LIST, R.array.radar_preferences_units_enumeration_entries),
        GPS_FILTER(R.string.preference_setting_GPS_FILTER, PreferenceType.CHECK, 0),
        AUTO_LEARN(R.string.preference_setting_AUTO_LEARN, PreferenceType.CHECK, 0),
        RES_17(R.string.preference_setting_RES, PreferenceType.NONE, 0),
        RES_18(R.string.preference_setting_RES, PreferenceType.NONE, 0),
        CRUISE_ALERT(R.string.preference_setting_CRUISE_ALERT, PreferenceType.LIST, 0),
        OVER_SPEED_ALERT(R.string.preference_setting_OVER_SPEED_ALERT, PreferenceType.LIST, 0),
        LANGUAGE(R.string.preference_setting_LANGUAGE, PreferenceType.LIST, R.array.radar_language_preferences),
        COLOR(R.string.preference_setting_COLOR, PreferenceType.LIST, R.array.radar_color_preferences),
        VEHICLE_SPEED(R.string.preference_setting_VEHICLE_SPEED, PreferenceType.LIST, R.array.radar_vehicle_speed_preferences),
        RES1(R.string.preference_setting_RES, PreferenceType.NONE, 0),
        RES2(R.string.preference_setting_RES, PreferenceType.NONE, 0),
        USER_MODE(R.string.preference_setting_USER_MODE, PreferenceType.LIST, R.array.radar_user_mode_preferences),
        ARROW_MODE(R.string.preference_setting_ARROW_MODE, PreferenceType.LIST, R.array.radar_preferences_arrow_enumeration_entries),
        OVER_SPEED_LIMIT_ALERT(R.string.preference_setting_OVER_SPEED_LIMIT_ALERT, PreferenceType.LIST, R.array.overspeed_entries),
        BLUETOOTH_ENABLE(R.string.preference_setting_BLUETOOTH_ENABLE, PreferenceType.LIST, R.array.radar_preferences_bluettooth_enable_enumeration_entries),
        WIFI_ENABLE(R.string.preference_setting_WIFI_ENABLE, PreferenceType.LIST, R.array.radar_preferences_wifi_enable_enumeration_entries),
        AUTO_UPDATE(R.string.preference_setting_AUTO_UPDATE, PreferenceType.LIST, R.array.radar_preferences_auto_update_enumeration_entries),
        SCANNING_BAR(R.string.preference_setting_SCANNING_BAR, PreferenceType.LIST, R.array.radar_preferences_scanningBar_entries),
        FREQUENCY(R.string.preference_setting_FREQUENCY, PreferenceType.LIST, R.array.radar_preferences_frequency_enumeration_entries),
        ALERT_RING(R.string.preference_setting_ALERT_RING, PreferenceType.LIST, R.array.radar_preferences_alertRing_enumeration_entries),
        INTERFACE_MODE(R.string.preference_setting_INTERFACE_MODE, PreferenceType.LIST, R.array.radar_preferences_interface_mode),
        DETAIL_MODE(R.string.preference_setting_DETAIL_MODE, PreferenceType.LIST, R.array.radar_preferences_detail_mode_entries),
        SCREEN_SAVER(R.string.preference_setting_SCREEN_SAVER, PreferenceType.LIST, R.array.radar_preferences_screen_saver_entries),
        SMART_POWER(R.string.preference_setting_SMART_POWER, PreferenceType.LIST, R.array.radar_preferences_smartpower_enumeration_entries),
        VEHICLE_VOLTAGE_DISPLAY(R.string.preference_setting_VEHICLE_VOLTAGE_DISPLAY, PreferenceType.LIST, R.array.radar_preferences_vehiclevoltage_enumeration_entries),
        LOW_VOLTAGE_ALERT(R.string.preference_setting_LOW_VOLTAGE_ALERT, PreferenceType.LIST, R.array.radar_preferences_lowvoltage_enumeration_entries),
        QIUET_DRIVE(R.string.preference_setting_QIUET_DRIVE, PreferenceType.LIST, R.array.radar_preferences_quitedrive_enumeration_entries),
        K_NOTCH_FILTER(R.string.preference_setting_K_NOTCH_FILTER, PreferenceType.LIST, R.array.radar_preferences_knotch_enumeration_entries),
        RADAR_UNABLE_DISABLE(R.string.preference_setting_RADAR_UNABLE_DISABLE, PreferenceType.LIST, R.array.radar_enable_disable_entries);

        private final int key;
        private final PreferenceType preferenceType;
        private final int resourceIdListEntries;

        Type(int key, PreferenceType preferenceType, int resourceIdListEntries) {
            this.key = key;
            this.preferenceType = preferenceType;
            this.resourceIdListEntries = resourceIdListEntries;
        }

        /**
         * The string resource of the setting's title.
         */
        public int getKey() {
            return key;
        }

        public PreferenceType getPreferenceType() {
            return preferenceType;
        }

        /**
         * The string-array resource with the labels of the setting's values, or 0 for a setting
         * without such a list.
         */
        public int getResourceIdListEntries() {
            return resourceIdListEntries;
        }

        public boolean hasEnumeration() {
            return resourceIdListEntries != 0;
        }

        /**
         * The setting id on the wire, as sent in settings information and setting change requests.
         */
        public byte getReqvalue() {
            return (byte) (ordinal() + 1);
        }
    }

    // indexes into RadarSettingsManager.getSettings()
    public static final int SENSITIVITY = Type.SENSITIVITY.ordinal();
    public static final int BRIGHTNESS = Type.BRIGHTNESS.ordinal();
    public static final int PILOT = Type.PILOT.ordinal();
    public static final int METER_MODE = Type.METER_MODE.ordinal();
    public static final int AUTO_MUTE = Type.AUTO_MUTE.ordinal();
    public static final int AUDIO_TONES = Type.AUDIO_TONES.ordinal();
    public static final int ZR3_MODE = Type.ZR3_MODE.ordinal();
    public static final int VOICE = Type.VOICE.ordinal();
    public static final int AUTO_POWER = Type.AUTO_POWER.ordinal();
    public static final int UNITS = Type.UNITS.ordinal();
    public static final int GPS_FILTER = Type.GPS_FILTER.ordinal();
    public static final int AUTO_LEARN = Type.AUTO_LEARN.ordinal();
    public static final int CRUISE_ALERT = Type.CRUISE_ALERT.ordinal();
    public static final int OVER_SPEED_ALERT = Type.OVER_SPEED_ALERT.ordinal();
    public static final int LANGUAGE = Type.LANGUAGE.ordinal();
    public static final int COLOR = Type.COLOR.ordinal();
    public static final int VEHICLE_SPEED = Type.VEHICLE_SPEED.ordinal();
    public static final int RES1 = Type.RES1.ordinal();
    public static final int RES2 = Type.RES2.ordinal();
    public static final int USER_MODE = Type.USER_MODE.ordinal();
    public static final int ARROW_MODE = Type.ARROW_MODE.ordinal();
    public static final int OVER_SPEED_LIMIT_ALERT = Type.OVER_SPEED_LIMIT_ALERT.ordinal();
    public static final int BLUETOOTH_ENABLE = Type.BLUETOOTH_ENABLE.ordinal();
    public static final int WIFI_ENABLE = Type.WIFI_ENABLE.ordinal();
    public static final int AUTO_UPDATE = Type.AUTO_UPDATE.ordinal();
    public static final int SCANNING_BAR = Type.SCANNING_BAR.ordinal();
    public static final int FREQUENCY = Type.FREQUENCY.ordinal();
    public static final int ALERT_RING = Type.ALERT_RING.ordinal();
    public static final int INTERFACE_MODE = Type.INTERFACE_MODE.ordinal();
    public static final int DETAIL_MODE = Type.DETAIL_MODE.ordinal();
    public static final int SCREEN_SAVER = Type.SCREEN_SAVER.ordinal();
    public static final int SMART_POWER = Type.SMART_POWER.ordinal();
    public static final int VEHICLE_VOLTAGE_DISPLAY = Type.VEHICLE_VOLTAGE_DISPLAY.ordinal();
    public static final int LOW_VOLTAGE_ALERT = Type.LOW_VOLTAGE_ALERT.ordinal();
    public static final int QIUET_DRIVE = Type.QIUET_DRIVE.ordinal();
    public static final int K_NOTCH_FILTER = Type.K_NOTCH_FILTER.ordinal();

    public Type type;
    // set once the device has reported the setting
    public boolean supported;
    // Integer.MIN_VALUE until the device reports a value
    public int selectedValue = Integer.MIN_VALUE;
    public int defaultValue;
    // set once the device has answered the settings information request for this setting
    public boolean isdetectorsent;
}
