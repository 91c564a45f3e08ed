/*
 * Stores a parked car location in RoutingState on a background thread, then adds the car finder
 * marker from the UI thread. The LatLng is built once in the constructor and is used by both
 * steps.
 */
package com.dorneRa.map.action;

import android.os.AsyncTask;

import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

public class SetParkingLocationAsyncTask extends AsyncTask<Void, Void, Void>
{
	private final String TAG = "SetParkingLocationAsyncTask (PFG)";
	private LatLng carLocation = null;
	/** The map view activity is needed to addCarFinderMarker in the onProgressUpdate(). */
	private MapViewActivity mapViewActivity = null;
	
	public SetParkingLocationAsyncTask(final double latitude, final double longitude, final MapViewActivity mapViewActivity)
	{
		carLocation = new LatLng(latitude, longitude);
		this.mapViewActivity = mapViewActivity;
	}
	
	@Override
	protected Void doInBackground(Void... param)
	{
		Logger.d(TAG, "doInBackground");
		
		RoutingState.setParkedCarLocation(carLocation);

		if (Logger.isDebug()) Logger.d(TAG, "Parked car address is " + RoutingState.mParkedCarLocationAddress);
	
		// Publishing after the store ensures the marker is added only once RoutingState holds the
		// new location.
		publishProgress(new Void[] { });
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... voids)
	{
		mapViewActivity.addCarFinderMarker(carLocation);
	}
}
