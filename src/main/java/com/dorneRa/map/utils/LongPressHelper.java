/*
 * Classifies map points by straight-line distance from the user's current position, using
 * Location.distanceBetween with a one-element result array and comparing the metres against fixed
 * thresholds. The click and info-window flags are static, so every instance and caller shares
 * them, and building a helper resets four of them and marks the info window as showing.
 */
package com.dorneRa.map.utils;

import android.location.Location;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.atomic.AtomicBoolean;

public class LongPressHelper {
    private final static String TAG = "ContextualMenuLongPressDialog (PFG)";
    /**
     * 50 miles at 1609.344 m per mile; the 8046.72 below is 5 miles on the same basis.
     */
    private static final double FIFTYMILESINMETERS = 80467.20000000001;
    private static final double FIVEMILESINMETERS = 8046.72;
    private MapViewActivity mParentActivity;
    public static AtomicBoolean isInfoWindowShowing = new AtomicBoolean(false);
    public static AtomicBoolean btnSetParkingClicked = new AtomicBoolean(false);
    public static AtomicBoolean btnRemoveParkingClicked = new AtomicBoolean(false);
    public static AtomicBoolean btnReportLivePoliceClicked = new AtomicBoolean(false);
    public static AtomicBoolean btnDirectionsToHereClicked = new AtomicBoolean(false);
    public static AtomicBoolean btnStartSimulationClicked = new AtomicBoolean(false);
    /**
     * Writes shared static flags rather than per-instance state, so a new helper clears clicks
     * that were recorded through any earlier helper.
     */
    public LongPressHelper(MapViewActivity parentActivity) {
        mParentActivity = parentActivity;
        this.btnSetParkingClicked.set(false);
        this.btnReportLivePoliceClicked.set(false);
        this.btnDirectionsToHereClicked.set(false);
        this.btnStartSimulationClicked.set(false);

        this.isInfoWindowShowing.set(true);

    }

    public static boolean newLocationIsFarAway(CameraPosition mCameraPosition){
        boolean isLocationFarFromCurrentLocation = false;
        try {
            float[] distance = new float[1];
            // With no current position, currentUserPosition() returns null, the field access
            // throws, and the catch leaves the result false.
            Location.distanceBetween(RoutingState.currentUserPosition().latitude,
                    RoutingState.currentUserPosition().longitude,
                    mCameraPosition.target.latitude,
                    mCameraPosition.target.longitude,
                    distance);

            // Strictly greater, so a camera target exactly 80467.2 m away counts as not far.
            isLocationFarFromCurrentLocation = distance[0] > FIFTYMILESINMETERS;

        }catch (Exception ex){
            // no current position: treat as not far away
        }

        return isLocationFarFromCurrentLocation;
    }

    public static boolean newThreatIsFarAway (Marker mLongClickMarker){
        boolean isNewThreatFarFromLocation;
        float[] distance = new float[1];
        if (RoutingState.currentUserPosition() != null) {
            Location.distanceBetween(RoutingState.currentUserPosition().latitude,
                    RoutingState.currentUserPosition().longitude,
                    mLongClickMarker.getPosition().latitude,
                    mLongClickMarker.getPosition().longitude,
                    distance);
        }
        // True when the marker lies within 8046.72 m; if no current position exists,
        // distanceBetween is skipped, the array keeps its 0.0 default, and the result is true.
        isNewThreatFarFromLocation = distance[0] <= FIVEMILESINMETERS;

        return isNewThreatFarFromLocation;
    }

    public static boolean newThreatIsFarAwayAlertHistory (double latitem, double lonitem)
    {
        boolean isNewThreatFarFromLocation;
        float[] distance = new float[1];
        Location myLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if (RoutingState.currentUserPosition() != null && myLocation != null) {
            // myLocation is a separate read from the routing state's position, so it is checked too.
            Location.distanceBetween(myLocation.getLatitude(),
                    myLocation.getLongitude(),
                    latitem,
                    lonitem,
                    distance);
        }
        // Same rule as above: if either position is missing, the distance stays 0.0 and the method
        // returns true.
        isNewThreatFarFromLocation = distance[0] <= FIVEMILESINMETERS;
        return isNewThreatFarFromLocation;

    }
}
