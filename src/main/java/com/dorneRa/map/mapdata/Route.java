/*
 * Holds the start and stop points of one queued route, plus a flag marking a car finder route.
 * RouteDraw requests walking directions when the flag is set and driving directions otherwise.
 */
package com.dorneRa.map.mapdata;

import com.google.android.gms.maps.model.LatLng;

public class Route
{
	private LatLng mStartLocation = null;
	private LatLng mStopLocation = null;
	/**
	 * This flag also decides which RoutingState point list RouteDraw overwrites with the result.
	 */
	public boolean mIsCarFinderWalkingRoute = false;
	
	public Route(LatLng startLocation, LatLng stopLocation, boolean isCarFinderRoute)
	{
		mStartLocation = startLocation;
		mStopLocation = stopLocation;
		mIsCarFinderWalkingRoute = isCarFinderRoute;
	}

	public LatLng getStartLocation()
	{
		return mStartLocation;
	}

	public LatLng getStopLocation()
	{
		return mStopLocation;
	}
}
