package com.dorneRa.bluetooth;

/**
 * One parsed detector message: the message type from byte 2 of the 0xF5 frame and what
 * RadarAdapter.parsePacket made of its payload. A type of 0xFF (-1) marks a frame that could not
 * be parsed; its object is then the error text.
 */
public class RadarResponse {

    public byte responseCode;
    public Object responseObject;

    public RadarResponse(byte responseCode, Object responseObject) {
        this.responseCode = responseCode;
        this.responseObject = responseObject;
    }

    public String getFriendlyName() {
        switch (responseCode) {
            case (byte) 0x80:
                return "MUTE_BUTTON_PRESS";
            case (byte) 0x81:
                return "GPS_EQUIPPED_RESPONSE";
            case (byte) 0x82:
                return "ALERT_RESPONSE";
            case (byte) 0x84:
                return "LOCKOUT_LIST_RESPONSE";
            case (byte) 0x85:
                return "DISPLAY_LENGTH_RESPONSE";
            case (byte) 0x87:
                return "MARKED_LOCATION";
            case (byte) 0x8A:
                return "SETTINGS_RESPONSE";
            case (byte) 0x8B:
                return "SETTING_INFO_RESPONSE";
            case (byte) 0x8C:
                return "BAND_ENABLES_RESPONSE";
            case (byte) 0x8F:
                return "BAND_ENABLES_SUPPORTED_RESPONSE";
            case (byte) 0x90:
                return "FLASH_ERASE_RESPONSE";
            case (byte) 0x92:
                return "VERSION_RESPONSE";
            case (byte) 0x94:
                return "FIRMWARE_UPDATE_STATUS";
            case (byte) 0x95:
                return "MODEL_INFO_RESPONSE";
            case (byte) 0x97:
                return "MARKER_ENABLES_RESPONSE";
            case (byte) 0x99:
                return "STATUS_RESPONSE";
            case (byte) 0x9B:
                return "MARKER_ENABLES_SUPPORTED_RESPONSE";
            case (byte) 0x9C:
                return "REPORT_REQUEST";
            case (byte) 0x9D:
                return "MODEL_NUMBER_REQUEST";
            case (byte) 0xA0:
                return "UPDATE_APPROVAL_REQUEST";
            case (byte) 0xA1:
                return "BLUETOOTH_PROTOCOL_UNLOCK_REQUEST";
            case (byte) 0xA2:
                return "BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE";
            case (byte) 0xA3:
                return "BLUETOOTH_PROTOCOL_UNLOCK_STATUS";
            case (byte) 0xA4:
                return "BLUETOOTH_CONNECTION_DELAY_RESPONSE";
            case (byte) 0xA5:
                return "BLUETOOTH_SERIAL_NUMBER_RESPONSE";
            case (byte) 0xA6:
                return "SPEED_INFORMATION_REQUEST";
            case (byte) 0xA7:
                return "OVER_SPEED_WARNING";
            case (byte) 0xA8:
                return "DISPLAY_CAPABILITIES_RESPONSE";
            case (byte) 0xA9:
                return "ALERT_FRONT_REAR_RESPONSE";
            case (byte) 0xAA:
                return "BAND_DIRECTION_RESPONSE";
            case (byte) 0xAB:
                return "DISABLE_ENABLE_RADAR_RESPONSE";
            case (byte) 0xF0:
                return "UNSUPPORTED_REQUEST";
            case (byte) 0xFF:
                return "INVALID_RESPONSE";
            default:
                return "UNKNOWN";
        }
    }
}
