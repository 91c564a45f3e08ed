package com.dorneRa.model;

/**
 * The detector's status byte. Bit 0 tells that the detector is powered, bit 1 that it is
 * communicating; the app starts its request sequence only when both are set.
 */
public class RadarStatus {

    public byte status;
    public boolean detectorPowered;
    public boolean detectorCommunicating;

    public RadarStatus(byte status) {
        this.status = status;
        detectorPowered = (status & 0x01) != 0;
        detectorCommunicating = (status & 0x02) != 0;
    }
}
