package com.dorneRa.ThreatManager;

/**
 * The start and end points of a threat, in degrees.
 */
public class ThreatVector {

    public double startLatitude;
    public double startLongitude;
    public double endLatitude;
    public double endLongitude;

    public ThreatVector() {
        invalidate();
    }

    public void invalidate() {
        startLatitude = 0.0;
        startLongitude = 0.0;
        endLatitude = 0.0;
        endLongitude = 0.0;
    }
}
