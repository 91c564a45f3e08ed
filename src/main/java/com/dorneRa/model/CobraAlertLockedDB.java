package com.dorneRa.model;

/**
 * A row of the Cobra lockout map table: the locked out threat's position, type and frequency.
 */
public class CobraAlertLockedDB {

    public int threatID;
    public double latitude;
    public double longitude;
    public int threatType;
    public int signalFrequency;
}
