package com.dorneRa.Helper;

/**
 * The threat the server last confirmed for the live alert on screen: its ID, type, qualifiers and
 * position, or error when the report failed. A vote on the live alert is sent only when these
 * match the alert voted on.
 */
public class liveAlertParameters {

    public static int threatID = 0;
    public static int threat_type = 0;
    public static int threat_Q1 = 0;
    public static int threat_Q2 = 0;
    public static double threatLat = 0.0;
    public static double threatLng = 0.0;
    public static boolean error = false;

    /**
     * Forgets the last confirmed threat, when a new live alert starts.
     */
    public static void resetparams() {
        threatID = 0;
        threat_type = 0;
        threat_Q1 = 0;
        threat_Q2 = 0;
        threatLat = 0.0;
        threatLng = 0.0;
        error = false;
    }
}
