/*
 * Carries one directions request: an origin, a destination and the kind of route.
 */
package com.ralroren.iradar.map.mapdata;

import com.google.android.gms.maps.model.LatLng;

public class Route { 
    private LatLng  mStartLocation;
    private LatLng  mStopLocation;
    /**
     * When true, RouteDraw asks for walking directions and fills the CarFinder point list. When
     * false, it asks for driving directions and fills the static route list.
     */
    public boolean mIsCarFinderWalkingRoute;
     
    public Route(LatLng aStartLocation, LatLng aStopLocation, boolean aIsCarFinderWalkingRoute) {
        mStartLocation = aStartLocation;
        mStopLocation = aStopLocation;
        mIsCarFinderWalkingRoute = aIsCarFinderWalkingRoute;
    }
    
    public LatLng getStartLocation() {
        return mStartLocation;
    }
    
    public LatLng getStopLocation() {
        return mStopLocation;
    }        
}
