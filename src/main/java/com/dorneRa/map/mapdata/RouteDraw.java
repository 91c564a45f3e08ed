/*
 * Queues route requests and processes them in one long-running background task. addRouteToQueue
 * picks the car finder or static route from RoutingState, enqueues a Route and broadcasts started
 * or failed. The task loop takes routes from RouteQueue and fetches their points through
 * NavigationPath. It then replaces the matching RoutingState list under that list's lock,
 * broadcasts success and calls the subclass's onDrawComplete on the UI thread. open must be called
 * before queued routes are processed, and close stops the loop. The static wait-dialog helpers
 * keep one dialog that all instances share.
 */
package com.dorneRa.map.mapdata;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.dialogs.GettingDirectionsWaitDialog;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract class RouteDraw
{
	private static final String TAG = "RouteDraw";
	
	private RouteQueue mRouteQueue;
	private RouteDrawTask mRouteDrawTask;
	/**
	 * A single dialog reference shared by every RouteDraw, so there is at most one wait dialog at
	 * a time.
	 */
	private static Dialog gettingDirectionsDialog = null;
	CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();
	
	public abstract void onDrawComplete();
	public static void showGettingDirectionsDialog(MapViewActivity activity)
	{
		// The dialog is shown only while the map is on screen, and any earlier dialog is dismissed
		// first.
		if (MapViewActivity.isMapOnScreen.get())
		{
			hideGettingDirectionsDialog();
			try
			{
				gettingDirectionsDialog = new GettingDirectionsWaitDialog(activity);
				gettingDirectionsDialog.getWindow().setGravity(Gravity.CENTER);
				gettingDirectionsDialog.show();
			}catch(Exception ex)
			{
				// A failure to show, for example when the activity window is gone, is logged
				// rather than thrown.
				Logger.w(TAG,"Error type:"+ex.toString());
			}
		}
	}
	
	public static void hideGettingDirectionsDialog()
	{
		if (gettingDirectionsDialog != null)
		{
			try
			{
				gettingDirectionsDialog.dismiss();
				// The reference is cleared only after dismiss succeeds; if dismiss throws, it is
				// kept.
				gettingDirectionsDialog = null;
			}catch(Exception ex)
			{
				Logger.w(TAG,"Error type:"+ex.toString());
			}
		}
	}

	public RouteDraw(Context parent)
	{
		mRouteQueue = new RouteQueue();
		// The task is created once, and an AsyncTask can be executed only once, so open works a
		// single time per RouteDraw.
		mRouteDrawTask = new RouteDrawTask();
	}

	public void open()
	{
		// The thread pool executor keeps this endless loop from occupying the serial executor that
		// execute() uses on these versions, which would stall other AsyncTasks started with
		// execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
        	mRouteDrawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else
		{
	        mRouteDrawTask.execute();
		}
		
	}

	public void close()
	{
		// Cancelling sets the flag that the loop checks on each pass and interrupts the task's
		// thread.
		mRouteDrawTask.cancel(true);
	}

	public void addRouteToQueue()
	{
		Logger.d(TAG, "addRouteToQueue");
	
		Intent intent = new Intent();
		Route route = null;
		// When offline, nothing is queued and no broadcast is sent at all.
		if (NetworkHelper.isOnline())
		{
			intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_STARTED.name());
			LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
			
			/**
			 *  We have two kinds of routes. Routes (which I'm calling legs) to get to a parked car, and routes for static
			 *  addresses you drop a pin on in the Escort Live Map.
			 */
			
			/** Car finder route: directions from the user to the parked car.
			 */
			if (RoutingState.isCarFinderDropped()) 
			{
				if (RoutingState.currentUserPosition() != null)
					Logger.i(TAG, "User map location: " + RoutingState.currentUserPosition().toString());						
				else
					Logger.i(TAG, "User location unknown");
				
				if (RoutingState.isCarLocationAvailable()) 
				{
					Logger.i(TAG, "Car map location:" + RoutingState.getParkedCarLocation().toString());

					// An unknown user position is still queued here as a null start, and
					// NavigationPath then returns no points.
					route = new Route(RoutingState.currentUserPosition(), RoutingState.getParkedCarLocation(), true);
					mRouteQueue.addRoute(route);
				
				} else {
					Logger.i(TAG, "No car route available - clear getting directions dialog");

					intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
					// Receivers tell failures apart by "error_type": both unusable-route branches
					// send 3, and the branch with neither route type sends 5.
					intent.putExtra("error_type", 3);
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
				}
			/** We have a static route, maps to a static destination. */
			} else if (RoutingState.isStaticRouteAvailable()) {

				// Unlike the car finder branch, both endpoints must be known before a static route
				// is queued.
				if ((RoutingState.createCustomDestinationGeoPoint() != null) && (RoutingState.currentUserPosition() != null))
				{
					route = new Route(RoutingState.currentUserPosition(), RoutingState.createCustomDestinationGeoPoint(), false);
					mRouteQueue.addRoute(route);
				}
				else
				{
					Logger.i(TAG, "Static route not drawable - clear getting directions dialog.");

					intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
					intent.putExtra("error_type", 3);
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
				}
					
			} else {
				Logger.i(TAG, "No static route available - clear getting directions dialog.");

				intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
				intent.putExtra("error_type", 5);
				LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
			}
		}
	}
	
	private class RouteDrawTask extends AsyncTask<Void, Void, Void>
	{
		private static final String TAG = "RouteDrawTask";

		@Override
		protected Void doInBackground(Void... params)
		{
			Logger.d("AsyncTask", "RouteDrawTask");
			Thread.currentThread().setName("RouteDrawTask");	
			if (Logger.isDebug())Logger.d(TAG, "doInBackground");
			// Each pass asks the queue for a route; a null result means there is nothing to draw
			// yet, and the loop repeats until cancelled.
			while (!isCancelled())
			{
				Route routeEntry = mRouteQueue.getRoute();										
				if (routeEntry != null)
				{
					List<LatLng> routePoints = null;
					Logger.d(TAG, "We have a route! " + routeEntry.getStartLocation() + " to " + routeEntry.getStopLocation());
	
					// Driving mode is the negation of the walking flag, so car finder routes are
					// walking routes.
					routePoints = NavigationPath.getFromLocation(routeEntry.getStartLocation(), routeEntry.getStopLocation(), !routeEntry.mIsCarFinderWalkingRoute);
					if(Logger.isDebug())Logger.d(TAG, "Have a route (actually a leg) of size " + routePoints.size());

					if (routeEntry.mIsCarFinderWalkingRoute) 
					{
						// The list is cleared and refilled under its own lock, so readers that
						// synchronize on it never see a partly written route.
						synchronized (RoutingState.carFinderRouteGeoPointList)
						{
							RoutingState.carFinderRouteGeoPointList.clear();
							RoutingState.carFinderRouteGeoPointList.addAll(routePoints);
						}
					} else {
						synchronized (RoutingState.staticRouteGeoPointList)
						{
							RoutingState.staticRouteGeoPointList.clear();
							RoutingState.staticRouteGeoPointList.addAll(routePoints);
						}
					}
					
					// Success is broadcast even when no points came back, for example after a
					// failed request.
					Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS.name());
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);	

					// This runs onProgressUpdate on the UI thread, which calls the subclass's
					// onDrawComplete.
					publishProgress();
					
				}
			}
			
			Logger.d(TAG, "RouteDrawTask Completed");
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			if (Logger.isDebug()) Logger.d(TAG, "onProgressUpdate");
			onDrawComplete();

		}
	}
}
