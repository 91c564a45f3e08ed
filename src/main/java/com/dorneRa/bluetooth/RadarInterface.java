package com.dorneRa.bluetooth;

/**
 * The Escort detector commands. RadarAdapter builds and sends the 0xF5 frames; RadarService
 * forwards each call to its RadarAdapter.
 */
public interface RadarInterface {

    void init();

    void lockRequest();

    void unlockRequest();

    void settingsInformation(byte setting);

    void settingChange(byte setting, byte value);

    void settingsRequest();

    void bandEnablesSet(byte X, byte Ka, byte K, byte Laser, byte MRCD, byte LRCD);

    void bandEnablesRequest();

    void bandEnablesSupported();

    void markedLocation(byte latitudeByte1, byte latitudeByte2,
                        byte latitudeByte3, byte latitudeByte4, byte longitudeByte1,
                        byte longitudeByte2, byte longitudeByte3, byte longitudeByte4,
                        byte directionByte1, byte directionByte2, byte speedByte1, byte speedByte2,
                        byte markerType);

    void modelInfoRequest();

    void markerEnablesRequest();

    void markerEnablesSet(byte markerType, byte markerOnOff);

    void statusRequest();

    void markerEnablesSupported();

    void markerEnablesDefaults();

    void gpsEquippedRequest();

    void lockoutList(byte xNumLockouts, byte kaNumLockouts, byte kNumLockouts,
                     byte laserNumLockouts, byte totalNumLockouts);

    void displayLocation(byte threatType, int distanceInFeet, int age, int heading, boolean officLoc);

    void versionRequest();

    void displayCapabilities();

    void displayClearLocation();

    void displayLength();

    void displayMessage(String message, byte displayType);

    void playTone(byte alertType);

    void modelNumberResponseAcknowledge();

    void modelNumberResponseWithNumber(byte modelNumber1, byte modelNumber2, byte modelNumber3);

    void mute(boolean muteOnOff);

    void updateApprovalAcknowledge();

    void updateApprovalAccept();

    void updateApprovalDecline();

    void bluetoothConnectionDelayRequest();

    void bluetoothConnectionDelaySet(int bluetoothConnectionDelayHundredMs);

    void bluetoothSerialNumberRequest();

    void bluetoothProtocolUnlockRequest();

    void bluetoothProtocolUnlockStatus(byte status);

    void bluetoothProtocolUnlockResponse(byte[] random);

    void sendSpeedLimitUpdate(byte[] SpeedData);

    void sendCurrentSpeedData(byte[] SpeedData);

    void sendOverSpeedLimitUpdate(byte OverSpeedLimitData);

    void flashErase();

    void radarEnableDisableSupported();

    void radarEnableDisableChange(byte radarStatus);
}
