package com.dorneRa.model;

/**
 * A signal tracking region: where signals were seen and the lockout mask of their frequencies
 * (byte1 to byte5, as sent in the lockout list). Double.MIN_VALUE marks a position no alert has
 * set yet.
 */
public class RadarAlertSTR {

    public double latitude = Double.MIN_VALUE;
    public double longitude = Double.MIN_VALUE;
    public byte byte1;
    public byte byte2;
    public byte byte3;
    public byte byte4;
    public byte byte5;
}
