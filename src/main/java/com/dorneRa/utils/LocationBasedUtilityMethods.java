/*
 * Converts GPS bearing and speed readings into display values: a localized compass label, a speed
 * in the user's stored unit, and a one-bit code for eight compass sectors. The unit is read from
 * PersistentStoreHelper on every call.
 */
package com.dorneRa.utils;

import android.content.Context;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;

public class LocationBasedUtilityMethods {
    /**
     * 2.24 approximates the m/s to mph factor; 3.6 is the exact factor for km/h.
     */
    private static final float METERS_SEC_TO_MILES_PER_HOUR = 2.24F;
    private static final float METERS_SEC_TO_KM_PER_HOUR = 3.6F;

    public static String getReadableDirectionBasedOnGPSBearing(float gpsBearing) {

        Context appContext = CobraApplication.getAppContext();
        // Index 0 is the blank label for invalid input, and north sits at both 1 and 9, so
        // bearings near 0° and near 360° share one label.
        String[] directions = {
                appContext.getString(R.string.blankdirection),
                appContext.getString(R.string.north),
                appContext.getString(R.string.northeast),
                appContext.getString(R.string.east),
                appContext.getString(R.string.southeast),
                appContext.getString(R.string.south),
                appContext.getString(R.string.southwest),
                appContext.getString(R.string.west),
                appContext.getString(R.string.northwest),
                appContext.getString(R.string.north)};

        // A valid bearing maps to index (int)(bearing + 67) / 45, with the cast applied before the
        // integer division. So 0 gives 1 (north), 23 gives 2 (northeast), and 338 and 360 both
        // give 9 (north again).
        if (gpsBearing < 0 || gpsBearing > 360) {
            return directions[0];
        }
        //8 divisions = 45

        return directions[(int) (gpsBearing + 67) / 45];

    }

    /**
     * Gets the speed in user set units.
     *
     * @param mSpeed the speed in meters per second
     * @return the speed in user set units
     */
    public static String getSpeedInUserSetUnits(float mSpeed) {

        return String.valueOf(getSpeedIntInUserSetUnits(mSpeed));

    }

    public static int getSpeedIntInUserSetUnits(float mSpeed) {
        // Any stored unit other than the localized mph string, compared case-insensitively, falls
        // back to km/h.
        if (PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph))) {
            return getSpeedInMPH(mSpeed);
        } else {
            return getSpeedInKPH(mSpeed);
        }
    }

    private static int getSpeedInKPH(float mSpeed) {
        // The cast truncates: 10 m/s gives 36 km/h, and getSpeedInMPH gives 22 mph from 22.4.
        return (int) (mSpeed * METERS_SEC_TO_KM_PER_HOUR);
    }

    public static int getSpeedInMPH(float mSpeed) {
        return (int) (mSpeed * METERS_SEC_TO_MILES_PER_HOUR);
    }

    public static int get8CardinalPointsDirectionCodedFromDegree(double degree) {

        // Normalizes into [0, 360), so -90 becomes 270 and sets bit 2.
        degree %= 360.0D;
        if (degree < 0.0D) {
            degree += 360.0D;
        }
        int ordinal = 0;
        // Exactly 0, or any multiple of 360, returns 0 instead of the north bit, while 0.1 returns
        // 128. Each 45° sector includes its upper bound. The bits run clockwise from 128 for north
        // down to 1 for northwest.
        if (degree != 0.0) {
            if ((degree > 337.5) || (degree <= 22.5)) {
                ordinal = 128; //10000000
            } else if ((degree > 22.5) && (degree <= 67.5)) {
                ordinal = 64; //01000000
            } else if ((degree > 67.5) && (degree <= 112.5)) {
                ordinal = 32; //00100000
            } else if ((degree > 112.5) && (degree <= 157.5)) {
                ordinal = 16; //00010000
            } else if ((degree > 157.5) && (degree <= 202.5)) {
                ordinal = 8;  //00001000
            } else if ((degree > 202.5) && (degree <= 247.5)) {
                ordinal = 4;  //00000100
            } else if ((degree > 247.5) && (degree <= 292.5)) {
                ordinal = 2;  //00000010
            } else if ((degree > 292.5) && (degree <= 337.5)) {
                ordinal = 1;  //00000001
            }
        }
        return ordinal;
    }
}
