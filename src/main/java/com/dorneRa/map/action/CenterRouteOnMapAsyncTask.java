/*
 * Fits the map camera around the active route on a background thread, then moves the camera on the
 * UI thread. doInBackground reads the user's position, the active destination (the parked car or
 * the static destination) and that route's points from RoutingState. It builds a bounding box from
 * them in the four min/max fields, which onProgressUpdate later reads. Progress is published only
 * when both endpoints are known. onProgressUpdate checks the routing state again before turning
 * off follow-me mode and moving the camera.
 */
package com.dorneRa.map.action;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class CenterRouteOnMapAsyncTask extends AsyncTask<Void, Void, Void>
{
	private final String TAG = "CenterRouteOnMapAsyncTask";
	
	MapViewActivity mParentActivity = null;
	CobraApplication mainApp = null;
	/**
	 * The box edges are written by doInBackground and read by onProgressUpdate; they stay 0 unless
	 * both endpoints were found.
	 */
	double minLon;
	double maxLon;
	double minLat;
	double maxLat;
	
	public CenterRouteOnMapAsyncTask(MapViewActivity activity)
	{
		mParentActivity = activity;
		mainApp = ((CobraApplication)CobraApplication.getAppContext());
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		Logger.d(TAG, "doInBackground");
		LatLng destinationPickup = null, 
			   destinationCurrent = null;

		Thread.currentThread().setName("Center Route On Map");

		ArrayList<LatLng> tempRoutePoints = new ArrayList<LatLng>();
		// The car finder is checked first, so when a car is dropped and a static route also
		// exists, the car route and its destination are used.
		if (RoutingState.isCarFinderDropped())
		{
			destinationCurrent = RoutingState.getParkedCarLocation();
			tempRoutePoints.addAll(RoutingState.carFinderRouteGeoPointList);
		}
		else if (RoutingState.isStaticRouteAvailable())
		{
			destinationCurrent = RoutingState.createCustomDestinationGeoPoint();
			tempRoutePoints.addAll(RoutingState.staticRouteGeoPointList);
		}

		destinationPickup = RoutingState.currentUserPosition();
		
		// If the user position or the destination is unknown, nothing is published and the camera
		// does not move.
		if ((destinationPickup != null) && (destinationCurrent != null))
		{
			// The two endpoints seed the box, for example pickup latitude 40.2 and destination
			// 40.1 give maxLat 40.2 and minLat 40.1.
			if (destinationPickup.latitude > destinationCurrent.latitude)
			{
				maxLat = destinationPickup.latitude;
				minLat = destinationCurrent.latitude;
			}
			else
			{
				maxLat = destinationCurrent.latitude;
				minLat = destinationPickup.latitude;
			}

			if (destinationPickup.longitude > destinationCurrent.longitude)
			{
				maxLon = destinationPickup.longitude;
				minLon = destinationCurrent.longitude;
			}
			else
			{
				maxLon = destinationCurrent.longitude;
				minLon = destinationPickup.longitude;
			}

			// Each route point widens the box. The else-if is enough because min never exceeds
			// max, so one value cannot be above max and below min at once.
			for(LatLng point: tempRoutePoints)
			{
				double lon = point.longitude;
				double lat = point.latitude;

				if(lon > maxLon)
					maxLon = lon;
				else if(lon < minLon)
					minLon = lon;
				
				if(lat > maxLat)
					maxLat = lat;
				else if(lat < minLat)
					minLat = lat;
			}
			
			// This runs onProgressUpdate on the UI thread, where the map and views may be touched.
			publishProgress();
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values)
	{
		if (Logger.isDebug()) Logger.d(TAG, "onProgressUpdate");
		String showingDirectionsToMessage = "";
		if (RoutingState.isCarFinderDropped() || RoutingState.isStaticRouteAvailable()) 
		{
			MapViewActivity.setFollowMeMode(false);
			// The southwest corner takes both minimums and the northeast corner takes both
			// maximums; the camera call below adds 40 pixels of padding around the box.
			LatLng southwest = new LatLng(minLat, minLon);
			LatLng northeast = new LatLng(maxLat, maxLon);

			LatLngBounds bounds = 
					new LatLngBounds(southwest, northeast);
			
			/* Move the map so that the whole route fits on screen.
			 */

	        MapViewActivity.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
	        
	        // Show current destination in a layout.
	        View v =  mParentActivity.getLayoutInflater().inflate(R.layout.showing_directions_to, null);
	        TextView directions = v.findViewById(R.id.tvShowingDirectionsToAddress);
	        showingDirectionsToMessage = mParentActivity.getString(R.string.SHOWING_DIRECTIONS_TO) + " : ";
	        directions.setText(String.format("%s\n%s", showingDirectionsToMessage, RoutingState.mStaticRouteDestinationAddress));
		}
	}
}
