/*
 * Fits the map camera around the active route. On a background thread it takes the destination of
 * either the parked-car route or the static route, plus the user's current position and the
 * route's intermediate points, and grows a latitude/longitude box that covers them all. The box
 * lives in the four bound fields: doInBackground writes them, and onProgressUpdate reads them on
 * the UI thread after publishProgress. The UI step turns off follow-me mode, moves the camera to
 * the box with 40-pixel padding, and shows a long toast with the destination address. If either
 * end point is missing, publishProgress is never called and the map is left as it is.
 */
package com.ralroren.iradar.map.action;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class CenterRouteOnMapAsyncTask extends AsyncTask<Void, Void, Void> {
	private final String TAG = "CenterRouteOnMapAsyncTask";

	/**
	 * Route bounding box in degrees. doInBackground fills it before publishProgress, so
	 * onProgressUpdate only sees filled values.
	 */
	double minLon;
	double maxLon;
	double minLat;
	double maxLat;

	MapViewActivity mParentActivity;
	CobraApplication mainApp;

	public CenterRouteOnMapAsyncTask(MapViewActivity parentActivity) {
		this.mParentActivity = parentActivity;
		mainApp = (CobraApplication) CobraApplication.getAppContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Logger.d(TAG, "doInBackground");
		// Naming the worker thread makes this task easy to identify in thread listings and logs.
		Thread.currentThread().setName("Center Route On Map");

		LatLng destinationGP = null;
		ArrayList<LatLng> intermediateGeoPointList = new ArrayList<LatLng>();

		// The car-finder route takes precedence when both are set. With neither set, destinationGP
		// stays null and the bounds work below is skipped.
		if (RoutingState.isCarFinderDropped()) {
			destinationGP = RoutingState.getParkedCarLocation();
			intermediateGeoPointList.addAll(RoutingState.carFinderRouteGeoPointList);
		} else if (RoutingState.isStaticRouteAvailable()) {
			destinationGP = RoutingState.createCustomDestinationGeoPoint();
			intermediateGeoPointList.addAll(RoutingState.staticRouteGeoPointList);
		}

		LatLng currentLocationGP = RoutingState.currentUserPosition();

		if ((currentLocationGP != null) && (destinationGP != null)) {

			// The box is seeded from the two end points so that min is at most max on each axis
			// before the loop. For example, a user at lat 40.1 and a destination at 39.8 give
			// maxLat 40.1 and minLat 39.8.
			LatLng currentUserGeoPoint = currentLocationGP;
			if (currentUserGeoPoint.latitude > destinationGP.latitude) {
				maxLat = currentUserGeoPoint.latitude;
				minLat = destinationGP.latitude;
			} else {
				maxLat = destinationGP.latitude;
				minLat = currentUserGeoPoint.latitude;
			}
			
			if (currentUserGeoPoint.longitude > destinationGP.longitude) {
				maxLon = currentUserGeoPoint.longitude;
				minLon = destinationGP.longitude;
			} else {
				maxLon = destinationGP.longitude;
				minLon = currentUserGeoPoint.longitude;
			}

			double currLongitude;
			double currLatitude;
			// Each route point widens the box. An else-if is enough because min never exceeds max,
			// so a value cannot lie beyond both. Continuing the example, a point at lat 40.3
			// raises maxLat to 40.3.
			for (LatLng p : intermediateGeoPointList) {
				currLongitude = p.longitude;
				currLatitude = p.latitude;
				if (currLongitude > maxLon) {
					maxLon = currLongitude;
				} else if (currLongitude < minLon) {
					minLon = currLongitude;
				}		
				if (currLatitude > maxLat) {
					maxLat = currLatitude;
				} else if (currLatitude < minLat) {
					minLat = currLatitude;
				}
			}
			// Reached only when both end points exist. Otherwise onProgressUpdate never runs and
			// the camera does not move.
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		Logger.d(TAG, "onProgressUpdate");
		// Bounds are applied when a car-finder or static route is available.
		if (RoutingState.isCarFinderDropped() || RoutingState.isStaticRouteAvailable()) {
			// Follow-me is switched off before the camera moves, so the map stays on the route
			// overview instead of tracking the user.
			MapViewActivity.setFollowMeMode(false);
			LatLngBounds routeOverview = new LatLngBounds(
					new LatLng(minLat, minLon),
					new LatLng(maxLat, maxLon)
			);
            // newLatLngBounds fits the box inside the map view with a 40-pixel margin on each
            // side. This overload requires the map view to have been laid out already.
            MapViewActivity.map.moveCamera(CameraUpdateFactory.newLatLngBounds(routeOverview, 40));
            
            // Show destination address
            
			View showingDirectionsLayout = mParentActivity.getLayoutInflater()
					.inflate(R.layout.showing_directions_to, null);
			TextView tv = (TextView) showingDirectionsLayout.findViewById(R.id.tvShowingDirectionsToAddress);
			// The address text always comes from the static-route destination field, whichever
			// route produced the bounds.
			tv.setText(mParentActivity.getString(R.string.SHOWING_DIRECTIONS_TO) + "\n" + RoutingState.mStaticRouteDestinationAddress);
			
			// This is a custom-view toast built from the inflated layout and shown at bottom
			// centre for the long duration.
			Toast showingDirectionsToast = new Toast(mParentActivity);
			showingDirectionsToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			showingDirectionsToast.setDuration(Toast.LENGTH_LONG);
			showingDirectionsToast.setView(showingDirectionsLayout);
			showingDirectionsToast.show();
		}
	}
}
