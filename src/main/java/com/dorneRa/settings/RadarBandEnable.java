package com.dorneRa.settings;

import com.dorneRa.R;

/**
 * One band enable of the detector. The band enables travel as six bytes, in the order of
 * RadarInterface.bandEnablesSet: X, Ka, K, Laser, MRCD, LRCD; each type owns the bits of its mask
 * in one of them.
 */
public class RadarBandEnable {

    public enum Type {
        X_BAND(R.string.preference_band_X_BAND, RadarSetting.PreferenceType.CHECK, 0, (byte) 0x01, 0),
        // Ka band mode, a value of 0 to 2 in bits 5-6 of the Ka byte
        KA_BAND(R.string.preference_band_KA_BAND, RadarSetting.PreferenceType.LIST, 1, (byte) 0x60, R.array.radar_preferences_ka_band_enumeration_entries),
        KA_BAND_SUPERWIDE(R.string.preference_band_KA_BAND_SUPERWIDE, RadarSetting.PreferenceType.CHECK, 1, (byte) 0x10, 0),
        K_BAND(R.string.preference_band_K_BAND, RadarSetting.PreferenceType.CHECK, 2, (byte) 0x01, 0),
        // laser shifter, bits 2-3 of the Laser byte
        SHIFTER_MODE(R.string.preference_band_SHIFTER_MODE, RadarSetting.PreferenceType.LIST, 3, (byte) 0x0C, R.array.radar_preferences_zr3_shifter_enumeration_entries);

        private final int key;
        private final RadarSetting.PreferenceType preferenceType;
        private final int byteIndex;
        private final byte bitmask;
        private final int resourceIdListEntries;

        Type(int key, RadarSetting.PreferenceType preferenceType, int byteIndex, byte bitmask, int resourceIdListEntries) {
            this.key = key;
            this.preferenceType = preferenceType;
            this.byteIndex = byteIndex;
            this.bitmask = bitmask;
            this.resourceIdListEntries = resourceIdListEntries;
        }

        /**
         * The string resource of the band's title.
         */
        public int getKey() {
            return key;
        }

        public RadarSetting.PreferenceType getPreferenceType() {
            return preferenceType;
        }

        /**
         * Index of the band's byte among the six band enable bytes (after the frame header).
         */
        public int getByteIndex() {
            return byteIndex;
        }

        public byte getBitmask() {
            return bitmask;
        }

        /**
         * The string-array resource with the labels of the band's values, or 0 for an on/off band.
         */
        public int getResourceIdListEntries() {
            return resourceIdListEntries;
        }
    }

    public Type type;
    // set once the device has reported the band as supported
    public boolean supported;
    // Integer.MIN_VALUE until the device reports the band enables
    public int selectedValue = Integer.MIN_VALUE;
}
