package com.dorneRa.settings;

import com.dorneRa.R;

/**
 * One marked location type the detector can warn of. The marker enables travel as two bytes; a
 * type's bit is 1 << its marked location type code (RadarMarkedLocation.TYPE_*) in the first byte.
 */
public class RadarMarkerEnable {

    public enum Type {
        SPEED_TRAP(R.string.preference_marker_SPEED_TRAP, 0, (byte) 0x02),
        SPEED_CAMERA(R.string.preference_marker_SPEED_CAMERA, 0, (byte) 0x04),
        RED_LIGHT_CAMERA(R.string.preference_marker_RED_LIGHT_CAMERA, 0, (byte) 0x08),
        OTHER(R.string.preference_marker_OTHER, 0, (byte) 0x10);

        private final int key;
        private final int byteIndex;
        private final byte bitmask;

        Type(int key, int byteIndex, byte bitmask) {
            this.key = key;
            this.byteIndex = byteIndex;
            this.bitmask = bitmask;
        }

        /**
         * The string resource of the marker's title.
         */
        public int getKey() {
            return key;
        }

        /**
         * Index of the marker's byte among the two marker enable bytes (after the frame header).
         */
        public int getByteIndex() {
            return byteIndex;
        }

        public byte getBitmask() {
            return bitmask;
        }
    }

    public Type type;
    // set once the device has reported the marker as supported
    public boolean supported;
    // 1 when the marker is enabled, as last reported by the device
    public int selectedValue;
}
