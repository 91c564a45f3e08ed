/*
 * Stores a parked-car position and then places its marker on the map. The background step passes
 * the position to RoutingState.setParkedCarLocation and logs the resulting
 * RoutingState.mParkedCarLocationAddress. publishProgress then lets onProgressUpdate add the
 * car-finder marker on the UI thread, once the state is already stored.
 */
package com.ralroren.iradar.map.action;

import android.os.AsyncTask;

import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

public class SetParkingLocationAsyncTask extends AsyncTask<Void, Void, Void> {
	private final String TAG = "SetParkingLocationAsyncTask (PFG)";
	
	private LatLng carLocation;
	private MapViewActivity mapViewActivity;
	
	public SetParkingLocationAsyncTask(double lat, double lon, MapViewActivity context) {
		carLocation = new LatLng(lat, lon);
		mapViewActivity = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Logger.d(TAG, "doInBackground");
		
		// Save the location state and get the address
		RoutingState.setParkedCarLocation(carLocation);
		Logger.d(TAG, "Parked car address is " + RoutingState.mParkedCarLocationAddress);
		publishProgress();
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... progress) {
		// Runs on the UI thread because it changes map markers. It uses the same LatLng that was
		// stored in RoutingState.
		mapViewActivity.addCarFinderMarker(carLocation);
	}
}
