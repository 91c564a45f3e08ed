/*
 * Keeps process-wide static state for two map routes: a parked-car (car finder) route and a
 * user-chosen static destination route. Each route has a location, a reverse-geocoded address, a
 * list of route points and a dropped/displayed flag. Callers change this state through the static
 * setters. Changes are announced with local broadcasts that carry only an action name, or for a
 * car-finder drop the coordinates. initLocalBroadcastListener must run before Bluetooth connect
 * and disconnect messages can place or remove the car marker automatically. Car-finder values are
 * also mirrored into PersistentStoreHelper and a private shared-preferences file so they outlast
 * the process.
 */
package com.ralroren.iradar.map.mapdata;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.ps.SavePersistentDataTask;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class RoutingState {
	private final static String TAG = "RoutingState (PFG)";

	/**
	 * Resolved when the class loads, like the geocoder and default address below, so the
	 * application context must already exist the first time RoutingState is touched.
	 */
	static CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();
	
	private static final Geocoder geocoder = new Geocoder(CobraApplication.getAppContext(), Locale.getDefault());
	/**
	 * Doubles as the "no address" sentinel: the validity checks compare addresses to it with
	 * equals, so any geocoding failure leaves a route looking address-less.
	 */
	public static final String defaultCarLocationAddress = CobraApplication.getAppContext().getResources()
			.getString(R.string.location_unknown);

	public static LatLng mParkedCarLocation = null;
	public static String mParkedCarLocationAddress = RoutingState.defaultCarLocationAddress;
	public static ArrayList<LatLng> carFinderRouteGeoPointList = new ArrayList<LatLng>();
	/**
	 * Private and read through isCarFinderDropped, which reloads it from PersistentStoreHelper on
	 * every call.
	 */
	private static AtomicBoolean isCarFinderMarkerDropped = new AtomicBoolean(false);
	
	public static LatLng mStaticRouteDestination = null;
	public static String mStaticRouteDestinationAddress = RoutingState.defaultCarLocationAddress;
	public static ArrayList<LatLng> staticRouteGeoPointList = new ArrayList<LatLng>();
	public static AtomicBoolean isStaticRouteDisplayed = new AtomicBoolean(false);	
	
	/**
	 * Rejects a point when either coordinate is exactly zero, e.g. (0.0, 12.5) gives false and
	 * (48.1, 11.6) gives true; removeParkedCarLocation persists 0 as its cleared value, so cleared
	 * coordinates fail this check.
	 */
	public static Boolean isLatLonValid(double lat, double lon) {
		return ! ((0 == lat) || (0 == lon));
	}
	
	/**
	 * Returns the default address for a null position, for an empty or null result list and for an
	 * IOException. Geocoder.getFromLocation is a blocking lookup, so the caller's thread waits for
	 * it.
	 */
	public static String reverseGeocode(LatLng pos) {
		Logger.d(TAG, "getCarLocationReverseGeocodedNewAddress");
		String workingAddress = RoutingState.defaultCarLocationAddress;
		
		if (null == pos) {
			Logger.d(TAG, "LatLng position is null; returning unknown address");
			return workingAddress;
		}
		
		try {
			// This asks for at most 2 results and uses only the first. Its first two address lines,
			// when it has two, are joined with a newline.
			List<Address> addresses = geocoder.getFromLocation(pos.latitude,
					pos.longitude, 2);

			if (addresses != null && addresses.size() > 0) {
				Address bestReturnedAddress = addresses.get(0);
				// With lines "Main St 1" and "Springfield" and max index 1, the result is "Main St
				// 1\nSpringfield"; with max index 0 only "Main St 1" is used.
				workingAddress = bestReturnedAddress.getAddressLine(0)
						+ (bestReturnedAddress.getMaxAddressLineIndex() >= 1
								? "\n" + bestReturnedAddress.getAddressLine(1) : "");
				Logger.d(TAG, "Address:" + bestReturnedAddress.toString());
			}
		} catch (IOException e) {
			Logger.e(TAG, "Exception; car location was: " + pos.toString());
			e.printStackTrace();
		}

		Logger.d(TAG, "Geocoded address is " + workingAddress);
		return workingAddress;
	}	
	
	/**
	 * Each call registers a separate anonymous receiver with no kept reference, so every extra
	 * call makes each connect or disconnect message be handled once more.
	 */
	public static void initLocalBroadcastListener() {
		// Initial setup; listener for CONNECTED/DISCONNECTED broadcast
		BroadcastReceiver btConnectedStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String connMsg = intent.getAction();
				Logger.d(TAG, "RoutingState received message:" + connMsg);

				if (connMsg.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED
						.name())) {
					// A reconnect clears the stored disconnect point and, if a car location is
					// held in memory, shows the removal toast and broadcasts the remove message.
					removeCarFinderAutomatically();

				}
				// On disconnect, store the current location as the BT disconnect
				// location and, if the automatic car finder is on, drop the car
				// finder marker there
				else if (connMsg.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
						.name())) {
					
					// Without a location fix, neither the disconnect point nor the car position is
					// stored.
					LatLng newLocation = currentUserPosition();
					if (newLocation == null) {
						return;
					}
					PersistentStoreHelper.setBTDisconnectLatitude(newLocation.latitude);
					PersistentStoreHelper.setBTDisconnectLongitude(newLocation.longitude);
					
					// The car coordinates are persisted first; addCarFinderAutomatically then
					// checks the setting again and reads the current position again for its
					// broadcast.
					if (RoutingState.isAutoCarFinderEnabled()) {
						PersistentStoreHelper.setCarLatitude(newLocation.latitude);
						PersistentStoreHelper.setCarLongitude(newLocation.longitude);				
						addCarFinderAutomatically();						
					}
				}
			}

		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED
				.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
				.name());

		LocalBroadcastManager.getInstance(mainApp)
				.registerReceiver(btConnectedStateReceiver, filter);
	}	
	
	/**
	 * Clears only the in-memory fields; the persisted car values and the preferences file are left
	 * as they are.
	 */
	public synchronized static void resetCarFinderFields() {
		mParkedCarLocation = null;
		mParkedCarLocationAddress = RoutingState.defaultCarLocationAddress;
		carFinderRouteGeoPointList.clear();
		isCarFinderMarkerDropped.set(false);
	}	
	
	/**
	 * Missing keys fall back to "0.0", so this always leaves mParkedCarLocation non-null. With
	 * nothing saved it becomes LatLng(0, 0), which isLatLonValid rejects.
	 */
	static void readCarFinderFromPreferences() {

		//Read car finder state from shared preferences
		SharedPreferences sharedPreferences = CobraApplication.getAppContext()
				.getSharedPreferences(
						"CAR_FINDER_ROUTE_MODE_PREF", Activity.MODE_PRIVATE);

		//Retrieve it
		isCarFinderMarkerDropped.set( sharedPreferences
				.getBoolean("CAR_FINDER_ROUTE_MODE", false) );
				
		double lat = Double
				.parseDouble(sharedPreferences.getString(
						"CAR_LATITUDE_KEY", String.valueOf(0.0)));
		
		double lon = Double
				.parseDouble(sharedPreferences.getString(
						"CAR_LONGITUDE_KEY",
						String.valueOf(0.0)));
		
		mParkedCarLocation = new LatLng(lat, lon);
				
		mParkedCarLocationAddress = sharedPreferences.getString(
				"CAR_ADDRESS_KEY",
				RoutingState.defaultCarLocationAddress);

	}	

	/**
	 * Requires mParkedCarLocation to be non-null, because its latitude and longitude are read
	 * directly. On the thread-pool executor the four writes can run concurrently, with no set
	 * order between them.
	 */
	static void saveCarFinderToPreferences() {

		//Save car finder state to shared preferences; an AsyncTask can only
		//be executed once, so each value gets its own task

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"CAR_FINDER_ROUTE_MODE", isCarFinderMarkerDropped.get());
			new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"CAR_LATITUDE_KEY", RoutingState.mParkedCarLocation.latitude);
			new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"CAR_LONGITUDE_KEY",
					RoutingState.mParkedCarLocation.longitude);
			new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"CAR_ADDRESS_KEY",
					RoutingState.mParkedCarLocationAddress);
		} else {
			new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF").execute("CAR_FINDER_ROUTE_MODE", isCarFinderMarkerDropped.get());
			new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF").execute("CAR_LATITUDE_KEY", RoutingState.mParkedCarLocation.latitude);
			new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF").execute("CAR_LONGITUDE_KEY", RoutingState.mParkedCarLocation.longitude);
			new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF").execute("CAR_ADDRESS_KEY", RoutingState.mParkedCarLocationAddress);
		}

	}	
	
	/**
	 * Checks that the three car-finder fields agree with the flag. When dropped, all must be set;
	 * otherwise all must be at their defaults. For example, the flag false while the route list
	 * still holds points gives false.
	 */
	public static boolean isCarFinderRouteValid() {		
		
		boolean result = false;
		
		if (isCarFinderMarkerDropped.get()) {
			result = RoutingState.mParkedCarLocation != null
				&& !RoutingState.mParkedCarLocationAddress.equals(RoutingState.defaultCarLocationAddress)
				&& !RoutingState.carFinderRouteGeoPointList.isEmpty();		
		} else {
			result = RoutingState.mParkedCarLocation == null
					&& RoutingState.mParkedCarLocationAddress.equals(RoutingState.defaultCarLocationAddress)
					&& RoutingState.carFinderRouteGeoPointList.isEmpty();
		}
		
		return result;
	}
	
	/**
	 * Clears the location and address in memory and persists zero coordinates; the route list and
	 * dropped flag are not touched.
	 */
	public static void removeParkedCarLocation() {
		RoutingState.mParkedCarLocation = null;
		RoutingState.mParkedCarLocationAddress = RoutingState.defaultCarLocationAddress;
		PersistentStoreHelper.setCarLatitude(0);
		PersistentStoreHelper.setCarLongitude(0);	
	}
	
	/**
	 * Geocodes synchronously while holding the class lock; a null position yields the default
	 * address.
	 */
	public synchronized static void setParkedCarLocation(LatLng pos) {
		RoutingState.mParkedCarLocation = pos;
		RoutingState.mParkedCarLocationAddress = RoutingState.reverseGeocode(RoutingState.mParkedCarLocation);		
	}
	
	public static Boolean isCarLocationAvailable() {
		return (RoutingState.mParkedCarLocation != null);
	}
	
	/**
	 * The stored disconnect point is cleared every time, but the toast and remove broadcast happen
	 * only if a car location is held in memory; mParkedCarLocation itself is not cleared here.
	 */
	public static void removeCarFinderAutomatically() {
		PersistentStoreHelper.setBTDisconnectLatitude(0.0d);
		PersistentStoreHelper.setBTDisconnectLongitude(0.0d);
		
		if (RoutingState.isCarLocationAvailable()) {
			RoutingState.displayParkingLocationRemovedMessage();
			
			Intent refreshMapIntent = new Intent(
					ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name());
			LocalBroadcastManager.getInstance(mainApp)
					.sendBroadcast(refreshMapIntent);		
		}		
	}

	/**
	 * Sends the current position as double[]{latitude, longitude} under the extra key and does not
	 * set mParkedCarLocation itself.
	 */
	public static void addCarFinderAutomatically() {
		Logger.d(TAG, "addCarFinderAutomatically");
		if (isAutoCarFinderEnabled()) {
			Intent i = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP.name());
			LatLng curPos = currentUserPosition();
			
			Logger.d(TAG, "Current location is " + curPos.toString());
			double[] latLon = { curPos.latitude, curPos.longitude };
			i.putExtra("GUI_MAP_CAR_FINDER_EXTRA", latLon);

			LocalBroadcastManager.getInstance(mainApp).sendBroadcast(i);
			RoutingState.displayParkingLocationSavedAutomaticallyMessage();
		}
	}	
	
	/**
	 * Shows a custom-layout toast and cancels it after 1000 ms from a Timer thread, so it is cut
	 * shorter than LENGTH_SHORT.
	 */
	public static void displayParkingLocationRemovedMessage() {
		LayoutInflater inflater = (LayoutInflater) CobraApplication.getAppContext().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.bt_delete_parking,
				null);

		final Toast toast = Toast.makeText(CobraApplication.getAppContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		toast.setView(layout);
		toast.show();

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				toast.cancel();
			}
		}, 1000);	
	}	
	
	/**
	 * Text toast placed centered, offset 100 pixels on the y axis, and also cancelled by a Timer
	 * after 1000 ms.
	 */
	public static void displayCarFinderRouteRemovedMessage() {
		final Toast toast = Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext()
				.getString(R.string.REMOVE_PARKING_LOCATION_DIALOG_TOAST),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.show();

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, 1000);
	}
	
	/**
	 * No timer here, so this toast stays for the full LENGTH_SHORT.
	 */
	public static void displayParkingLocationSavedManuallyMessage() {
		Toast toast = Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext()
				.getString(R.string.PARKING_LOCATION_DIALOG_TOAST),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.show();
	}
	
	/**
	 * The broadcast carries no extras; only the action name tells receivers to draw the car-finder
	 * route.
	 */
	public static void drawCarFinderRoute () {
		Intent refreshMapIntent = new Intent(
				ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ROUTE.name());
		LocalBroadcastManager.getInstance(mainApp)
				.sendBroadcast(refreshMapIntent);		
	}
	
	/**
	 * Same pattern as the removal toast, but with the set-parking layout and a 1500 ms cancel
	 * delay.
	 */
	private static void displayParkingLocationSavedAutomaticallyMessage() {
		LayoutInflater inflater = (LayoutInflater) CobraApplication.getAppContext().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.bt_set_parking, null);

		final Toast toast = Toast.makeText(CobraApplication.getAppContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				toast.cancel();
			}
		}, 1500);				
	}	
	
	public static boolean isCarFinderDropped() {
		// The persisted value overwrites the in-memory flag, so it wins over anything
		// readCarFinderFromPreferences or a direct set left behind.
		isCarFinderMarkerDropped.set(PersistentStoreHelper.getCarFinderMarkerDropped());
		return isCarFinderMarkerDropped.get();

	}
	
	/**
	 * True only when the stored setting equals 111; disableAutoCarFinder writes 102, after which
	 * this returns false.
	 */
	public static boolean isAutoCarFinderEnabled() {
		return PersistentStoreHelper.getNonDetectorSetting(
				ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name()) == 111;
	}

	public static void disableAutoCarFinder() {
		PersistentStoreHelper.setNonDetectorSetting(
				ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),
				102);
	}
	
	/**
	 * Both the in-memory flag and the persisted flag are updated. Only false has side effects: it
	 * clears the route points and the parked location, including persisted zero coordinates.
	 */
	public static void setCarFinderMarkerDropped(boolean isDropped) {
		Logger.d(TAG, "setCarFinderLocationAvailable to " + isDropped);
		isCarFinderMarkerDropped.set(isDropped);
		PersistentStoreHelper.setCarFinderMarkerDropped(isDropped);
		
		if (!isDropped) {
			carFinderRouteGeoPointList.clear(); // Off, default
			RoutingState.removeParkedCarLocation();
		}
	}	
	
	/**
	 * Loads from persisted coordinates lazily, and only when auto car finder is enabled. After
	 * removeParkedCarLocation stored 0 and 0, this returns LatLng(0, 0) rather than null when the
	 * setting is on.
	 */
	public synchronized static LatLng getParkedCarLocation() {
		if (RoutingState.mParkedCarLocation == null && isAutoCarFinderEnabled()) {
			RoutingState.mParkedCarLocation = new LatLng(
					PersistentStoreHelper.getCarLatitude(),
					PersistentStoreHelper.getCarLongitude());
		}
		
		return RoutingState.mParkedCarLocation;
	}	
	
	/**
	 * Static-route counterpart of resetCarFinderFields; it affects memory only.
	 */
	public synchronized static void resetStaticRouteFields() {
		mStaticRouteDestination = null;
		mStaticRouteDestinationAddress = RoutingState.defaultCarLocationAddress;
		staticRouteGeoPointList.clear();
		isStaticRouteDisplayed.set(false);
	}	

	/**
	 * Applies the same all-set or all-default rule as isCarFinderRouteValid to the destination,
	 * address and route points.
	 */
	public static boolean isStaticRouteValid() {
		boolean result = false;
		
		if (isStaticRouteDisplayed.get()) {
			result = RoutingState.mStaticRouteDestination != null
				&& !RoutingState.mStaticRouteDestinationAddress.equals(RoutingState.defaultCarLocationAddress)
				&& !RoutingState.staticRouteGeoPointList.isEmpty();		
		} else {
			result = RoutingState.mStaticRouteDestination == null
					&& RoutingState.mStaticRouteDestinationAddress.equals(RoutingState.defaultCarLocationAddress)
					&& RoutingState.staticRouteGeoPointList.isEmpty();
		}
		
		return result;
	}	
	
	/**
	 * Returns nothing. It stores the reverse-geocoded destination in
	 * mStaticRouteDestinationAddress, or the default address when there is no destination.
	 */
	public static void getStaticRouteDestinationAddress() {

		Logger.d(TAG, "getDestinationReverseGeocodedNewAddress");
		
		LatLng destinationPoint = createCustomDestinationGeoPoint();
		mStaticRouteDestinationAddress = reverseGeocode(destinationPoint);
	}
	
	/**
	 * Only a non-null destination triggers enableStaticRoute; passing null just clears the
	 * destination and leaves the displayed flag as it was.
	 */
	public static void onStaticRouteDestinationChanged(LatLng newLocation) {
		Logger.d(TAG, "onStaticRouteDestinationChanged");
		RoutingState.setStaticRouteDestination(newLocation);
		
		if (newLocation != null) {
			enableStaticRoute();
		} 
	}	
	
	public synchronized static void setStaticRouteDestination(LatLng pos) {
		mStaticRouteDestination = pos;
	}	

	/**
	 * Converts the location manager's current fix into a LatLng, or returns null when no fix
	 * exists.
	 */
	public static LatLng currentUserPosition() {
		// Null until the location manager has a current location

		Location curLoc = CobraLocationManager.getInstance()
				.getCurrentLocation();
		LatLng mUserLocation = null;
		if (null != curLoc) {
			mUserLocation = new LatLng(curLoc.getLatitude(),
					curLoc.getLongitude());
		}

		return mUserLocation;

	}
	
	/**
	 * Returns a new LatLng with the destination's coordinates, or null when no destination is set.
	 */
	public static LatLng createCustomDestinationGeoPoint() {
		LatLng geoPoint = null;

		if (mStaticRouteDestination != null) {
			geoPoint = new LatLng(mStaticRouteDestination.latitude, mStaticRouteDestination.longitude);
		}

		return geoPoint;
	}
	
	public static boolean isStaticRouteAvailable() {
		return isStaticRouteDisplayed.get();
	}	
	
	/**
	 * The flag is cleared before the destination and route points, and the refresh broadcast is
	 * sent last, so receivers see the cleared state. Passing null to
	 * onStaticRouteDestinationChanged skips enableStaticRoute.
	 */
	public static void disableStaticRoute() {
		Logger.d(TAG, "disableStaticRoute");		
		isStaticRouteDisplayed.set(false);
		RoutingState.onStaticRouteDestinationChanged(null);

		staticRouteGeoPointList.clear(); // Off, default
		refreshStaticRouteOnMap();
	}	

	/**
	 * The route is disabled and its refresh broadcast sent before the confirmation toast appears.
	 */
	public static void disableStaticRouteWithMessage() {
		RoutingState.disableStaticRoute();
		Context c = CobraApplication.getAppContext();		
		Toast toast = Toast.makeText(c,
				c.getString(R.string.REMOVE_DESTINATION_DIALOG_TOAST), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.show();
	}	
	
	/**
	 * The flag is set before the refresh broadcast so receivers see the route as displayed.
	 */
	public static void enableStaticRoute() {
		Logger.d(TAG, "enableStaticRoute");
		isStaticRouteDisplayed.set(true);
		refreshStaticRouteOnMap();	
	}
	
	/**
	 * Action-only broadcast; receivers read the static-route fields themselves.
	 */
	public static void refreshStaticRouteOnMap() {
		Intent refreshMapIntent = new Intent(
				ConstantCodes.CobraInternalMessages.GUI_MAP_REFRESH_STATIC_ROUTE.name());
		LocalBroadcastManager.getInstance(mainApp)
				.sendBroadcast(refreshMapIntent);
	}	
}
