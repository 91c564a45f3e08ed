/*
 * Groups three plain holders for alert data: one for location-based threat alerts, one pairing a
 * location alert with a radar alert, and one for radar alerts. They are inner, non-static classes,
 * so each instance needs an enclosing AlertParameters instance, as in outer.new
 * RadarAlertParameters(...). Their constructors and fields are package-private, so only code in
 * this package can create them or read them.
 */
package com.ralroren.iradar.alertDisplayManager;

public class AlertParameters {

    /**
     * Carries a location threat's type, qualifiers, ID, zone, position and alert state, and can be
     * reused through resetAll.
     */
    public class LBAAlertParameters {
        int threatType;
        int threatQualifier1;
        int threatQualifier2;
        int threatID;
        int zone;
        double latitude;
        double longitude;
        int alertState;

        LBAAlertParameters(int threatType, int threatQualifier1, int threatQualifier2, int threatID, int zone, double latitude, double longitude, int alertState) {
            this.threatType = threatType;
            this.threatQualifier1 = threatQualifier1;
            this.threatQualifier2 = threatQualifier2;
            this.threatID = threatID;
            this.zone = zone;
            this.latitude = latitude;
            this.longitude = longitude;
            this.alertState = alertState;
        }

        /**
         * Zeroes every field, including latitude and longitude, so a reset holder reads as
         * position 0,0 rather than having no position.
         */
        void resetAll() {
            this.threatType = 0;
            this.threatQualifier1 = 0;
            this.threatQualifier2 = 0;
            this.threatID = 0;
            this.zone = 0;
            this.latitude = 0;
            this.longitude = 0;
            this.alertState = 0;
        }

    }

    /**
     * Has no reset method, so its values change only when code in this package writes the fields
     * directly.
     */
    public class CombineAlertParameters {
        int LBAAlertType;
        int LBAAlertQualifier1;
        int LBAAlertQualifier2;
        int LBAAlertTypeZone;

        int RadarAlertType;
        int RadarAlertSignalStrength;

        CombineAlertParameters(int LBAAlertType, int LBAAlertQualifier1, int LBAAlertQualifier2, int LBAAlertTypeZone, int RadarAlertType, int RadarAlertSignalStrength) {
            this.LBAAlertType = LBAAlertType;
            this.LBAAlertQualifier1 = LBAAlertQualifier1;
            this.LBAAlertQualifier2 = LBAAlertQualifier2;
            this.LBAAlertTypeZone = LBAAlertTypeZone;

            this.RadarAlertType = RadarAlertType;
            this.RadarAlertSignalStrength = RadarAlertSignalStrength;
        }

    }

    public class RadarAlertParameters {
        int alertType;
        int alertStrength;
        int alertState;
        float alertFrequency = 0.0f;

        RadarAlertParameters(int alertType, int alertStrength, int alertState) {
            this.alertType = alertType;
            this.alertStrength = alertStrength;
            this.alertState = alertState;
        }

        /**
         * Runs the three-argument constructor first and then sets the frequency; the other
         * constructor leaves the frequency at 0.0.
         */
        RadarAlertParameters(int alertType, int alertStrength, float alertFrequency, int alertState) {
            this(alertType, alertStrength, alertState);
            this.alertFrequency = alertFrequency;
        }

        void resetAll() {
            this.alertType = 0;
            this.alertStrength = 0;
            this.alertState = 0;
        }
    }

}
