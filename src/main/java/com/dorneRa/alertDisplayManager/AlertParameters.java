/*
 * Holds alert data in three mutable classes that are nested, non-static, inside AlertParameters,
 * so each instance can only be built from an enclosing AlertParameters object.
 * RadarAlertParameters and LBAAlertParameters take their values through constructors, expose them
 * as fields that callers read and write directly, and go back to zero or false through resetAll.
 * CombineAlertParameters keeps a few LBA and radar type, qualifier, zone and strength values side
 * by side. No member checks ranges or how values relate, so callers must supply consistent
 * numbers.
 */
package com.dorneRa.alertDisplayManager;

public class AlertParameters
{

    /*
    * Radar alert parameters.
    * */
    public class RadarAlertParameters
    {
        public int alertType;
        public int alertStrength;
        public int alertState;
        /**
         * Starts at 0.0f, so the nine-argument constructor leaves the frequency at zero and only
         * the ten-argument constructor sets it.
         */
        public float alertFrequency = 0.0f;
        public boolean minimized;
        public boolean lockedout;
        public double latitude;
        public double longitude;
        public int alertdirection;
        public boolean reported;

        /**
         * Copies each argument into the field of the same position. mSignalDirection fills
         * alertdirection.
         */
        public RadarAlertParameters(int mAlertType, int mAlertStrength, int mAlertState, boolean mMinimized, boolean mLockedout, double mLatitude, double mLongitude, int mSignalDirection, boolean mReported)
        {
            this.alertType = mAlertType;
            this.alertStrength = mAlertStrength;
            this.alertState = mAlertState;
            this.minimized = mMinimized;
            this.lockedout = mLockedout;
            this.latitude = mLatitude;
            this.longitude = mLongitude;
            this.alertdirection = mSignalDirection;
            this.reported = mReported;
        }

        /**
         * Package-private, so only code in this package can set a frequency at construction. The
         * frequency comes third, before mAlertState, and is assigned after the delegated
         * constructor has set the other nine fields.
         */
        RadarAlertParameters(int mAlertType, int mAlertStrength, float mAlertFrequency, int mAlertState, boolean mMinimized, boolean mLockedout, double mLatitude, double mLongitude, int mSignalDirection, boolean mReported)
        {
            this(mAlertType, mAlertStrength, mAlertState, mMinimized, mLockedout, mLatitude, mLongitude, mSignalDirection, mReported);
            this.alertFrequency = mAlertFrequency;
        }

        /*
        * Reset all the important parameters to default value.
        * */
        void resetAll()
        {
            // alertFrequency is not in this list, so a frequency given at construction still holds
            // after a reset.
            this.alertType = 0;
            this.alertStrength = 0;
            this.alertState = 0;
            this.minimized = false;
            this.lockedout = false;
            this.latitude = 0;
            this.longitude = 0;
            this.alertdirection = 0;
            this.reported = false;
        }
    }

    /*
    *LBA Alert parameters.
    * */
    public class LBAAlertParameters
    {
        public int threatType;
        public int threatQualifier1;
        public int threatQualifier2;
        public int threatID;
        public int zone;
        public double latitude;
        public double longitude;
        public int alertState;
        public long threattime;
        public int threatage;

        /**
         * Each argument goes to the matching field. mThreatAge fills threatage and mLBAThreatTime
         * fills the long threattime.
         */
        public LBAAlertParameters(int mLBAThreatType, int mLBAThreatQualifier1, int mLBAThreatQualifier2, int mLBAThreatID, int mLBAZone, double mLatitude, double mLongitude, int mLBAAlertState, long mLBAThreatTime, int mThreatAge)
        {
            this.threatType = mLBAThreatType;
            this.threatQualifier1 = mLBAThreatQualifier1;
            this.threatQualifier2 = mLBAThreatQualifier2;
            this.threatID = mLBAThreatID;
            this.zone = mLBAZone;
            this.latitude = mLatitude;
            this.longitude = mLongitude;
            this.alertState = mLBAAlertState;
            this.threattime = mLBAThreatTime;
            this.threatage = mThreatAge;
        }

        /**
         * Sets every field of this class to zero, including both coordinates and threattime, and
         * restores the state the constructor would give if all arguments were zero.
         */
        void resetAll()
        {
            this.threatType = 0;
            this.threatQualifier1 = 0;
            this.threatQualifier2 = 0;
            this.threatID = 0;
            this.zone = 0;
            this.latitude = 0;
            this.longitude = 0;
            this.alertState = 0;
            this.threattime = 0;
            this.threatage = 0;
        }
    }

    /**
     * Has no reset method and no public members, so only code in this package can construct it or
     * read its values.
     */
    public class CombineAlertParameters
    {
        int LBAAlertType;
        int LBAAlertQualifier1;
        int LBAAlertQualifier2;
        int LBAAlertTypeZone;
        int RadarAlertType;
        int RadarAlertSignalStrength;

        /**
         * Takes the four LBA values first and the two radar values last, storing each one
         * unchanged.
         */
        CombineAlertParameters(int mLBAAlertType, int mLBAAlertQualifier1, int mLBAAlertQualifier2, int mLBAAlertTypeZone, int mRadarAlertType, int mRadarAlertSignalStrength)
        {
            this.LBAAlertType = mLBAAlertType;
            this.LBAAlertQualifier1 = mLBAAlertQualifier1;
            this.LBAAlertQualifier2 = mLBAAlertQualifier2;
            this.LBAAlertTypeZone = mLBAAlertTypeZone;
            this.RadarAlertType = mRadarAlertType;
            this.RadarAlertSignalStrength = mRadarAlertSignalStrength;

        }
    }

}
