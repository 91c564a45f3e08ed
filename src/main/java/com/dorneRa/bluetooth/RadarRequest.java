package com.dorneRa.bluetooth;

/**
 * Message types the app sends to an Escort detector, in byte 2 of an 0xF5 frame.
 * <p/>
 * A detector message carries the same type with bit 7 set: a request is answered by type | 0x80
 * (for example STATUS_REQUEST 0x19 by the status response 0x99, and SETTINGS_INFORMATION 0x0B
 * by 0x8B echoing the setting id), and the app answers a detector message of type 0x80 | n with
 * n (0x9D model number request by MODEL_NUMBER_RESPONSE 0x1D, 0xA0 update approval by
 * UPDATE_APPROVAL_RESPONSE 0x20, 0xA1 unlock request by BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE 0x22).
 * Every value stays below 0x80, as all payload bytes do, so that it never reads as a frame start.
 */
public enum RadarRequest {

    MUTE(0x00),
    GPS_EQUIPPED_REQUEST(0x01),
    LOCK_REQUEST(0x02),
    UNLOCK_REQUEST(0x03),
    LOCKOUT_LIST(0x04),
    DISPLAY_LENGTH(0x05),
    DISPLAY_MESSAGE(0x06),
    MARKED_LOCATION(0x07),
    SETTINGS_DEFAULTS(0x08),
    SETTING_CHANGE(0x09),
    SETTINGS_REQUEST(0x0A),
    SETTINGS_INFORMATION(0x0B),
    BAND_ENABLES_REQUEST(0x0C),
    BAND_ENABLES_SET(0x0D),
    BAND_ENABLES_DEFAULT(0x0E),
    BAND_ENABLES_SUPPORTED(0x0F),
    FLASH_ERASE(0x10),
    FLASH_UTILIZATION(0x11),
    VERSION_REQUEST(0x12),
    SHIFT_STATUS_REQUEST(0x13),
    MODEL_INFO_REQUEST(0x15),
    SHIFTER_CONTROL(0x16),
    MARKER_ENABLES_REQUEST(0x17),
    MARKER_ENABLES_SET(0x18),
    STATUS_REQUEST(0x19),
    MARKER_ENABLES_DEFAULTS(0x1A),
    MARKER_ENABLES_SUPPORTED(0x1B),
    MODEL_NUMBER_RESPONSE(0x1D),
    DISPLAY_LOCATION(0x1E),
    DISPLAY_CLEAR_LOCATION(0x1F),
    UPDATE_APPROVAL_RESPONSE(0x20),
    BLUETOOTH_PROTOCOL_UNLOCK_REQUEST(0x21),
    BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE(0x22),
    BLUETOOTH_PROTOCOL_UNLOCK_STATUS(0x23),
    BLUETOOTH_CONNECTION_DELAY_REQUEST(0x24),
    BLUETOOTH_SERIAL_NUMBER_REQUEST(0x25),
    SPEED_LIMIT_UPDATE(0x26),
    OVERSPEED_LIMIT_DATA(0x27),
    DISPLAY_CAPABILITIES(0x28),
    DISABLE_ENABLE_RADAR(0x2B),
    BLUETOOTH_CONNECTION_DELAY_SET(0x2C),
    ACTUAL_SPEED_UPDATE(0x2D),
    PLAY_TONE(0x2E),
    POWER_DETECTOR_ON_OFF(0x2F),
    MODEL_NUMBER_REQUEST(0x30),
    LIVE_ALERT(0x31),
    BRIGHTNESS(0x32);

    private final byte value;

    RadarRequest(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }
}
