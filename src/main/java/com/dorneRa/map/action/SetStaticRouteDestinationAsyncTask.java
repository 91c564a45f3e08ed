/*
 * Switches routing to a static destination on a background thread. It enables the static route,
 * clears the car finder flag, sets the new destination, looks up its address and then queues a
 * route for drawing through the activity's RouteDraw.
 */
package com.dorneRa.map.action;

import android.os.AsyncTask;

import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

public class SetStaticRouteDestinationAsyncTask extends AsyncTask<Void, Void, Void>
{
	private final String TAG = "SetStaticRouteDestinationAsyncTask";
	
	private LatLng mNewLocation = null;
	
	public SetStaticRouteDestinationAsyncTask(final LatLng newLocation)
	{
		Logger.d(TAG, "SetStaticRouteDestinationAsyncTask");
		mNewLocation = newLocation;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		Logger.i(TAG, "doInBackground");
		Thread.currentThread().setName(TAG);

		RoutingState.enableStaticRoute();
		// addRouteToQueue checks the car finder flag before the static route, so the flag must be
		// cleared first or a car route would be queued instead.
		RoutingState.setCarFinderMarkerDropped(false);
		RoutingState.onStaticRouteDestinationChanged(mNewLocation);
		RoutingState.getStaticRouteDestinationAddress();

		MapViewActivity.mRouteDraw.addRouteToQueue();
		return null;
	}
}
