package com.ralroren.iradar.map.mapdata;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.map.dialogs.GettingDirectionsWaitDialog;
import com.ralroren.iradar.utils.ConstantCodes.CobraInternalMessages;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.NetworkHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Runs one background loop that takes routes from a single-slot queue. Subclasses get
 * onDrawComplete on the UI thread after each result is stored.
 */
public abstract class RouteDraw {
	private static final String TAG = "RouteDraw";

	/**
	 * Shared by all instances, so only one directions dialog is referenced at a time.
	 */
	private static Dialog gettingDirectionsDialog = null;
	
	CobraApplication mainApp = ((CobraApplication) CobraApplication.getAppContext());

	private RouteQueue mRouteQueue = new RouteQueue();

	// ---Start the async task to process our route queue---
	private RouteDrawTask mRouteDrawTask = new RouteDrawTask();

	public RouteDraw(Context context) {
	}

	public abstract void onDrawComplete();
	
	/**
	 * An AsyncTask runs only once, so open may be called once per RouteDraw. Reopening after close
	 * needs a new instance.
	 */
	@SuppressLint("InlinedApi")
	public void open() {
		// From API 11, plain execute runs tasks one at a time. This loop never ends until
		// cancelled, so it would block every other AsyncTask.
		if (Build.VERSION.SDK_INT >= 11) {
			mRouteDrawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			mRouteDrawTask.execute();
		}           
	}
	
	public void close() {
		// The interrupt ends the blocking take in RouteQueue.getRoute, which returns null. The
		// loop then sees isCancelled and exits.
		mRouteDrawTask.cancel(true);
	}
	
    /**
     * Offline, nothing is queued or broadcast. Online, STARTED is always sent, followed by a
     * queued route or FAILED with error_type 3 (no car location) or 5 (no static route, or no
     * user position for it).
     */
    public void addRouteToQueue() {
        Logger.d(TAG, "addRouteToQueue");
        
        Intent    intent = new Intent();
        Route     currRoute = null;
        LatLng       currStartLocation = null;
        
        // ---Do we have an active connection?---
        if (NetworkHelper.isOnline()) {

            Intent startMsg = new Intent(CobraInternalMessages.GUI_ROUTE_DRAW_STARTED.name());
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(startMsg);
           
            // ---Are we doing CarFinder or static routing?---
            if (RoutingState.isCarFinderDropped()) {
                // ---We are doing CarFinder---
                currStartLocation = RoutingState.currentUserPosition();

                // ---We should have a valid user geo point....
                //      However, it seems to be null every so often... 
                if (currStartLocation != null) {
                    Logger.i(TAG, "User map location: " + RoutingState.currentUserPosition().toString());
                }
                else {
                    Logger.i(TAG, "User location unknown");
                }
                
                // ---We should have a valid car geo point---
                if (RoutingState.isCarLocationAvailable()) {
                    // ---So we should be able to get an actual route---
                    Logger.i(TAG, "Car map location:" + RoutingState.getParkedCarLocation().toString());                    
                    
                    // ---Add this new route (origin is user position and destination is car position)---
                    currRoute = new Route(RoutingState.currentUserPosition(), RoutingState.getParkedCarLocation(), true);
                    // Replaces any route still pending, so only the newest request is processed.
                    mRouteQueue.addRoute(currRoute);               
                } // else we don't have a car geo point
                else{                  
                    Logger.i(TAG, "No car route available - clear getting directions dialog");
                    Intent resultMsg = new Intent(CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
                    resultMsg.putExtra("error_type", 3);
                    LocalBroadcastManager.getInstance(mainApp).sendBroadcast(resultMsg);
                }
            }

            else { // No car finder
                if(RoutingState.isStaticRouteAvailable() && RoutingState.currentUserPosition() != null) {
                    // ---We are doing static routing---
                    Logger.i(TAG, "Static route from " + RoutingState.currentUserPosition().toString() + " to " +  RoutingState.createCustomDestinationGeoPoint().toString());

                    // ---Add this new route (origin is user position and destination is parsed address)---
                    currRoute = new Route(RoutingState.currentUserPosition(), RoutingState.createCustomDestinationGeoPoint(), false);
                    mRouteQueue.addRoute(currRoute);
                }
                else {
                    Logger.i(TAG, "No static route available - clear getting directions dialog.");
                    Intent resultMsg = new Intent(CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
                    resultMsg.putExtra("error_type", 5);
                    LocalBroadcastManager.getInstance(mainApp).sendBroadcast(resultMsg);
                }
            }
        }
    }

	/** Asynchronous task to process routes in the route queue */
	private class RouteDrawTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Also used as the worker thread's name.
		 */
		private static final String TAG = "RouteDrawTask";

		@Override
		protected Void doInBackground(Void... aParams) {

			// ---Name this thread to assist with debugging---
			Thread.currentThread().setName(TAG);              

			Logger.d(TAG, "doInBackground");

			// An exception fails only the current route. The loop then waits for the next one.
			while (!isCancelled()) {
				
				try {

					Route routeToProcess = mRouteQueue.getRoute();

					// ---Did we get a new route to process?---
					if (routeToProcess != null) {
						// Walking directions for car-finder routes, driving for static ones.
						Logger.d(TAG, "We have a route! " + routeToProcess.getStartLocation() + " to " + routeToProcess.getStopLocation());

						// ---Retrieve route geo point list around.---------------------------------------------------------
						List<LatLng> routeGeoPointList = NavigationPath.getFromLocation(routeToProcess.getStartLocation(), routeToProcess.getStopLocation(), !routeToProcess.mIsCarFinderWalkingRoute);

						Logger.d(TAG, "Have a route (actually a leg) of size " + routeGeoPointList.size());

						// ---Set the routeGeoPointList value to match that of our result---
						if (routeToProcess.mIsCarFinderWalkingRoute) {
							// The list is replaced as a whole under its own lock. Readers locking
							// the same list see either the old or the new contents.
							synchronized (RoutingState.carFinderRouteGeoPointList) {
								RoutingState.carFinderRouteGeoPointList.clear();
								RoutingState.carFinderRouteGeoPointList.addAll(routeGeoPointList);
							}
						}
						else {
							synchronized (RoutingState.staticRouteGeoPointList) {
								RoutingState.staticRouteGeoPointList.clear();
								RoutingState.staticRouteGeoPointList.addAll(routeGeoPointList);
							}							
						}

						// ---Notify the user that we can now safely dismiss the Getting Directions dialog---
                        Intent endMsg = new Intent(CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS.name());
                        // Sent even when the point list came back empty.
                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(endMsg);

                        // Runs onProgressUpdate on the UI thread, but not once the task is
                        // cancelled.
                        publishProgress();

					}
				}
				catch(Exception ex) {
					Logger.w(TAG, "Error type:" + ex.toString());
					Intent resultMsg = new Intent(CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(resultMsg);
				}
			}
			
			Logger.d(TAG, "RouteDrawTask Completed");
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Logger.d(TAG, "onProgressUpdate");
			
			onDrawComplete();
		}
	}
	
	/**
	 * Does nothing while the map is off screen. Any earlier dialog is dismissed first so its
	 * handle is not lost.
	 */
	public static void showGettingDirectionsDialog(MapViewActivity parentActivity) {
		if ( MapViewActivity.isMapOnScreen.get() ) {
			// ---Close any currently active dialog first and reset
			//   gettingDirectionsDialog local handle to point to NULL---
			hideGettingDirectionsDialog();

			try {
				gettingDirectionsDialog = new GettingDirectionsWaitDialog( parentActivity );
	
				gettingDirectionsDialog.getWindow().setGravity(Gravity.CENTER);
				gettingDirectionsDialog.show();
			} catch ( Exception ex ) {
				Logger.w(TAG, "Error type:" + ex.toString());
			}
		}
	}
	
	public static void hideGettingDirectionsDialog() {
		// The handle is cleared only when dismiss succeeds. After a failure, the next call retries
		// the same dialog.
		if( gettingDirectionsDialog != null ) {
			try {
				gettingDirectionsDialog.dismiss();
				gettingDirectionsDialog = null;
			} catch ( Exception ex ) {
				Logger.w(TAG, "Error type:" + ex.toString());
			}
		}
	}	
}
