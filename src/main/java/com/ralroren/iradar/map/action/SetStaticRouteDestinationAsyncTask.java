/*
 * Switches routing to a static route toward a new destination and queues that route for drawing,
 * all on a background thread. The RoutingState calls run in a fixed order. The static route is
 * enabled and the car-finder marker flag cleared before the destination changes, then the address
 * lookup runs, and only then is the route added to the MapViewActivity.mRouteDraw queue. This task
 * has no UI step.
 */
package com.ralroren.iradar.map.action;

import android.os.AsyncTask;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

public class SetStaticRouteDestinationAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private final String TAG = "SetStaticRouteDestinationAsyncTask";
	
	LatLng mNewLocation = null;
	
	CobraApplication mainApp;
	
	public SetStaticRouteDestinationAsyncTask(LatLng newLocation) {
		Logger.d(TAG,"SetStaticRouteDestinationAsyncTask");
		mNewLocation = newLocation;
		mainApp = (CobraApplication) CobraApplication.getAppContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Logger.i(TAG,"doInBackground");
		Thread.currentThread().setName("SetStaticRouteDestinationAsyncTask");
		
		RoutingState.enableStaticRoute();
		RoutingState.setCarFinderMarkerDropped(false);
		RoutingState.onStaticRouteDestinationChanged(mNewLocation);
		RoutingState.getStaticRouteDestinationAddress();
    	MapViewActivity.mRouteDraw.addRouteToQueue();
    	return null;
    }
}
