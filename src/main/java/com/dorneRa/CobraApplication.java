package com.dorneRa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorribex.helpers.AppHelper;
import com.lorribex.reachability.ReachabilityManager;
import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.networkChangeListner;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.db.DbAppService;
import com.dorneRa.db.DbService;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.map.LocationDriverService;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.RegistrationManager;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is used to store objects that can be accessed from many activities.
 */
public class CobraApplication extends Application implements Application.ActivityLifecycleCallbacks
{
	public static final String PREVIOUS_LOCATION_LATITUDE = "previousLocationLatitude";
	public static final String PREVIOUS_LOCATION_LONGITUDE = "previousLocationLongitude";
	public static final String PREVIOUS_MAP_AVAILABILITY = "previousMapAvailability";
	public static final String PREVIOUS_DEVICE_ADDRESS = "previousDeviceAddress";
	public static final String FIRST_BOOTUP = "FirstBootup";
	public static final String ISLOGIN = "islogin";
	public static final boolean SIMULATE_DASHBOARD_SPEED = false;
	
	public static final boolean GPS_CHIP_DEBUG = false; // true will show 'CHIP' else 'GPS'
	
	//  some useful declarations for sims

	public static final ConstantCodes.MockLocationSpeed MOCK_LOCATION_SIMULATION_SPEED = ConstantCodes.MockLocationSpeed.HYPER_SPEED;

	private static final boolean USE_MOCK_LOCATION = false;

	public static Context appContext;

	public static Context currentContext;

	private static CobraApplication instance;
	
	/** Value for tag for log messages. */
	public static String TAG = "CobraApplication";

	public static boolean isUIAvailable = false;

	public static boolean isServerAvailable = false;

	public static boolean isBackground = false;

	public static boolean isActivated = false;

	public static boolean isInitialized = false;

	public static boolean isReady = false;
	
	public static boolean isConnectedToInternet = false;
	
	public static boolean isConnectedToServer = false;

	public static boolean isGooglePlayServicesAvailable = false;

	//used to stop multiple login calls to server
	static long lastlogincall = 0;
	
	//This will change if from another activity.
	private static Activity prevactivity = null;
	//used to ensure only one instance of connectivity changer method.
	static boolean created = false;
	
	/** For calculation of power save mode based on time */
	public long lastExitTime = 0;

	/** Holds the current application state: in foreground or not */
	public AtomicBoolean isAppInForeground = new AtomicBoolean(false);

	/** Holds the current application state: in background permanently */
	public AtomicBoolean isAppInBackgroundPermanently = new AtomicBoolean(false);

	/** Shows the power save mode state */
	public AtomicBoolean isAppInPowerSaveMode = new AtomicBoolean(false);

	/** Shows whether the app was previously in power save mode */
	public AtomicBoolean appWasPreviouslyInPowerSaveMode = new AtomicBoolean(true);

	/**
	 * This will contain the time of last internet connection event.
	 */

	public long lastConnectTime = 0;

	/**
	 * This indicates whether maps are available. Must be set prior to first map use.
	 */
	public AtomicBoolean isMapAvailable = new AtomicBoolean(true);

	/**
	 * This is obtained from geocoding the user's location. When not null, it indicates that the
	 * geocoding (reverse geocoding) was successful. This indicates that location permission has been
	 * granted.
	 */
	public String currentCountryCode = null;
	/**
	 * The receiver is registered at runtime once per process, and the created flag prevents
	 * duplicates. appContext must already be set, which the constructor guarantees.
	 */
	public static Context getAppContext(){
		if(!created){
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			appContext.registerReceiver(new networkChangeListner(), filter);
			created = true;
		}
		return appContext;
	}

	/**
	 *  Constructor
	 */
	public CobraApplication()
	{
		// The framework constructs this object once per process. Setting appContext here makes
		// getAppContext usable before onCreate replaces it with getApplicationContext.
		if (Logger.isDebug())
			Logger.d(TAG, "CobraApplication");

		// set application static context
		appContext = this;
	}


/**
	 *  Get an instance of this class
	 */
	public static synchronized CobraApplication sharedInstance()
	{
		// This normally returns the object stored by onCreate. The fallback runs only if it is
		// called before onCreate.
		if (instance == null)
			instance = new CobraApplication();

		return instance;
	}



	/**
	 * Gets the most accurate known location amongst all the providers known. 
	 * 
	 * @param mLocationManager
	 * @return the location or null;
	 */
	public static Location getLastKnownLocation(LocationManager mLocationManager){
		Location bestLocation = null;
		// This returns null without asking when the helper is not yet set. Without permission it
		// asks and also returns null.
		if(RuntimePermissionHelper.runtimePermissionHelper!=null){
		if (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_COARSE_LOCATION") || 
			RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_FINE_LOCATION"))
		{ 
			
			if(mLocationManager==null)return null;
			List<String> matchingProviders = mLocationManager.getProviders(true);

			// Iterates over all matching providers and gets their last known
			// location. Picks the one with the highest accuracy.
			
			for (String provider : matchingProviders) {
				Location location = mLocationManager.getLastKnownLocation(provider);

				// A lower getAccuracy is a tighter radius in meters. A fix without accuracy
				// reports 0.0 and therefore wins.
				if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) { 
					bestLocation = location; 
				} 
			} 
		}else{
			RuntimePermissionHelper.runtimePermissionHelper.requestPermissionsIfDenied();
			}
		}
		return bestLocation; 
	}

	/**
	 * This can be called to exit from application to save battery.
	 */
	public void exitFromApplication()
	{
		stopSimulationOnKill();
		lastExitTime = SystemClock.elapsedRealtime();

		// disable any static route
		if (RoutingState.isStaticRouteAvailable())
			RoutingState.disableStaticRoute();

		// switch to power save mode
		switchPowerSaveMode(true);
	}

	/*
	 * Called when coming into the foreground from a killed app or a background app.
	 * This method must be called from an activity.
	 */
	public void setAppInForeground()
	{
		// init is cleared before getserverURL on every return to the foreground.
		ExternalParameter.init=false;
		ExternalParameter.getserverURL();
		// no longer in power save mode
		isAppInPowerSaveMode.set(false);
		isAppInForeground.set(true);

		// if switching from background to foreground
		if (isAppInBackgroundPermanently.get())
		{
			isAppInBackgroundPermanently.set(false);

			Logger.d(TAG, "CL: setAppInForeground()");

            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.APP_BACKGROUND_MSG
                    .name());
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
		}
	}

    /**
     * Called when exiting the current activity. This is called when to take action if the app is
     * actually going to the background or just transitioning to another activity.
     */
    public void setAppInBackground() {
        // This acts only on the foreground-to-background transition, so repeated calls send one
        // broadcast.
        if(isAppInForeground.get()) {
            Logger.d(TAG, "CL: setAppInBackground()");
            isAppInForeground.set(false);

            // Notify all active view to save current states and prepare data to enter background
            // state
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages
                    .APP_POSSIBLE_FOREGROUND_MSG.name());
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        }
    }

	/**
	 * This method must be called from an activity. If {@code exitFromForeground} is true, it will
	 * site in a power save mode otherwise foreground state will be maintained. This state will be
	 * set even if the app is already in foreground also. 
	 * 
	 * @param exitFromForeground whether to exit from foreground or not.
	 */
	public void switchPowerSaveMode(boolean exitFromForeground)
	{
		// if in foreground and power save mode switch has NOT been turned on
		if (!exitFromForeground && isAppInForeground.get())
			return;

		isAppInPowerSaveMode.set(true);

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// for all the radar services 
		if (!BTData.getAutoConnectViaBluetooth())
		{
			// Since Android 8 this lists only the app's own services, which is all this loop
			// needs.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			{
				// This string must match the class name if CobraBTRadarService is renamed or
				// moved.
				if ("com.dorneRa.bluetooth.CobraBTRadarService".equals(service.service.getClassName()))
				{
					Logger.d("UART","STOP Cobra Service");

					// stop it right away if found
					Intent intent = new Intent(this, CobraBTRadarService.class);
					intent.putExtra("Exit from foreground", exitFromForeground);
					stopService(intent);
					break;
				}
			}
		}

		// LocalBroadcastManager.sendBroadcast only queues delivery on the main thread, so APP_EXIT
		// receivers run after the database, audio, server helper and screen selectors below are
		// already closed.
		CobraLocationManager.getInstance().stopLocationUpdates();	//stop the LocationClient

        /* Notify all active view to exit state and disconnect from service to save battery on
         * background. */
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);

		// close the alerts DB
		ThreatStoreDBOpenHelper.getInstance().close();
		AlertAudioManager.deallocateMemoryAndFinalize();
		TLTServerHelper.getInstance().close();
		AlertDisplayScreenSelector.getInstance().unregisterAlertScreenSelector();
		NotificationsManager.getInstance().unregisterNotificationManager();
	}

	/**
	 *  Runs first on the application creation
	 */
	@Override
	public void onCreate()
	{
    	// This runs before super.onCreate and createDB. At this point appContext still holds the
    	// value from the constructor.
    	new TLTServerHelper().DriveSmarterUserLoginQuery();

		if (Logger.isDebug())
			Logger.d(TAG, "onCreate");

		super.onCreate();
		// The simulation flag is cleared on every process start, so a simulation never resumes
		// after the process is killed.
		stopSimulationOnKill();
		// set application object
		instance = this;


		// save contexts
		currentContext = appContext = getApplicationContext();


		// Until the first country check, maps follow the stored result. On a fresh install this is
		// true.
		isMapAvailable.set(previousMapAvailability());

		// set the listener
		registerActivityLifecycleCallbacks(this);

   		//setup App DB
		createDB();


		//setent broaccast registrations for network changes
			LocalBroadcastManager.getInstance(appContext).registerReceiver(onlineEventReceiver, new IntentFilter(
				"NOTIF_ONLINE"));
		LocalBroadcastManager.getInstance(appContext).registerReceiver(offlineEventReceiver, new IntentFilter(
				"NOTIF_OFFLINE"));
			LocalBroadcastManager.getInstance(appContext).registerReceiver(serverAvailableEventReceiver, new IntentFilter(
					"NOTIF_SERVER_AVAILABLE"));
		LocalBroadcastManager.getInstance(appContext).registerReceiver(serverUnavailableEventReceiver, new IntentFilter(
				"NOTIF_SERVER_UNAVAILABLE"));


		//setup GPS listener
		LocalBroadcastManager.getInstance(appContext).registerReceiver(gpsLocationUpdateReceiver, new IntentFilter(
				ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name()));


		Thread.getDefaultUncaughtExceptionHandler();
		Logger.d("FlurryKey", "YOUR_FLURRY_API_KEY");
		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.build(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Called when the application is terminating
	 */
	@Override
	public void onTerminate()
	{
		currentContext = appContext;
		if (Logger.isDebug())
			Logger.d(TAG, "TERMINATE_APP in onTerminate");
		ReachabilityManager.sharedInstance().stopMonitoring();
		clean();
		super.onTerminate();
	}

	/**
	 * Called when lowmermory
	 */
	@Override
	public void onLowMemory()
	{
		clean();
		super.onLowMemory();
	}

	/**
	 * Called when requestes memory trim from its ststem
	 */
	@Override
	public void onTrimMemory(int level)
	{
    	// TRIM_MEMORY_UI_HIDDEN is 20. Levels 20, 40, 60 and 80 mean the UI is hidden or the
    	// process is in the background. Levels 5, 10 and 15 arrive while the app is still running
    	// in the foreground.
    	if(level >= TRIM_MEMORY_UI_HIDDEN)
    	{
			onBackground();
    	}
    	else
    	{
    		clean();
    	}
		super.onTrimMemory(level);
	}

	/**
	 * This method will be called whenever the user brings the application to the foreground.
	 */
	public void onForeground()
	{
		Logger.i(TAG, "Entering foreground");

		ReachabilityManager.sharedInstance().startMonitoring();

		isBackground = false;
	}

	/**
	 * This method will be called whenever the user causes the application to go to the background.
	 * This occurs from the following actions:
	 * <ul>
	 * <li>User exits application via the exit screen.
	 * </ul>
	 */
	private void prepareForBackground()
	{
		if (Logger.isDebug())
			Logger.d(TAG, "prepareForBackground");
	}

	/**
	 * This method will be called whenever the user causes the application to go to the background.
	 * This occurs from the following actions:
	 * <ul>
	 * <li>User exits application via the exit screen.
	 * </ul>
	 */
	public void onBackground()
	{
		Logger.i(TAG, "Entering background");

		ReachabilityManager.sharedInstance().stopMonitoring();

		clean();
		prepareForBackground();

		isActivated = false;
		isReady = false;
		// With isBackground true, the next onActivityStarted calls onForeground.
		isBackground = true;
	}

	/**
	 * This method will be called whenever the UI is available. This will be called once only.
	 */
	public void onUIAvailable() {
		Logger.i(TAG, "Application UI is available");

        // Save the current context and update user interface
        AppHelper.sendBroadcast("NOTIF_APP_UI_AVAILABLE", null);
        isUIAvailable = true;

		Logger.i(TAG, "Check to see if Google Play Services are available");
		isGooglePlayServicesAvailable = AppHelper.checkIfGooglePlayServicesAvailable();

		if (Logger.isDebug())
			Logger.d(TAG, "googlePlayServicesAvailable=" + isGooglePlayServicesAvailable);

		Logger.i(TAG, "Initialize");

		// isInitialized is static, so reachability is initialized at most once per process.
		if (!isInitialized)
			initialize();

		Logger.i(TAG, "Application is launched");

        // Notify cobra application launched.
        AppHelper.sendBroadcast("NOTIF_APP_LAUNCHED", null);
    }

	@Override
	public void onActivityCreated(final Activity activity, final Bundle savedInstanceState)	{
		Logger.v(TAG, "########## onActivityCreated; activity=" + activity);

		if (activity == null)
			return;

		currentContext = activity;

		// isUIAvailable is never reset here, so onUIAvailable runs once per process, on the first
		// activity created.
		if (!isUIAvailable)
			onUIAvailable();
	}

	@Override
	public void onActivityDestroyed(final Activity activity)	{
		Logger.v(TAG, "########## onActivityDestroyed; activity=" + activity);
         // Both dialogs are cancelled when any activity is destroyed. The prominent dialog is kept
         // while showProminentDialog is set.
         if(RuntimePermissionHelper.permissionalert!=null){
         	RuntimePermissionHelper.permissionalert.cancel();
		 }
		if(RuntimePermissionHelper.prominentdialog!=null &&
		!RuntimePermissionHelper.showProminentDialog){
			RuntimePermissionHelper.prominentdialog.cancel();
		}
	}

	@Override
	public void onActivityStarted(final Activity activity) 
	{
		Logger.v(TAG, "########## onActivityStarted; activity=" + activity);
		//This is to handle permission denied but the user launch the app again and Bluetooth not enabled
		if(prevactivity==null){
			Logger.d("Bluetooth Connection","initscan()");
			BTManager.getInstance();
			servicesInit();
			BluetoothDeviceManager.getDefaultManager().initscan(0);
			Logger.d("APPSTATUS","foreground");
		}
		if(prevactivity!=activity){
			prevactivity = activity;
		}

		if (activity == null)
			return;

		currentContext = activity;

		// if coming from background
		if (isBackground)
			onForeground();
	}

	@Override
	public void onActivityStopped(final Activity activity) 
	{
		Logger.v(TAG, "########## onActivityStopped; activity=" + activity);
		// This clears only when the latest activity stops. Going from A to B, B is started and
		// resumed before A stops, so prevactivity is already B and A's stop does nothing.
		if(prevactivity == activity){
			prevactivity = null;
			BluetoothDeviceManager.getDefaultManager().stoptimer(DetectorData.getSearching());
			Logger.d("APPSTATUS","background");
			//set permission is not open
			ConstantCodes.permissondialogopen = false;
		}
	}

	@Override
	public void onActivityResumed(final Activity activity) 
	{
 		// Resuming also records the activity, so a resumed activity is the one whose stop will end
 		// the session.
 		prevactivity = activity;
 		Logger.v(TAG, "########## onActivityResumed; activity=" + activity);

		if (activity == null)
			return;

		currentContext = activity;
		// The location checks read RuntimePermissionHelper.runtimePermissionHelper; it asks on the screen shown.
		RuntimePermissionHelper.getInstance(activity).setActivity(activity);
	}

	@Override
	public void onActivityPaused(final Activity activity) 
	{
		Logger.v(TAG, "########## onActivityPaused; activity=" + activity);
	}

	@Override
	public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) 
	{
		Logger.v(TAG, "########## onActivitySaveInstanceState; activity=" + activity);
	}

	/**
	 * This method must be called after initial instantiation.
	 */
	private void initialize()
	{
		Logger.i(TAG, "Initialize reachability manager");

		ReachabilityManager.sharedInstance().initialize();
		ReachabilityManager.sharedInstance().startMonitoring();

		isInitialized = true;
	}

	public void checkLocation() { 
		try {
			if(RuntimePermissionHelper.runtimePermissionHelper!=null){//If helper class already initialized, 
				if(RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_COARSE_LOCATION")||
						RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_FINE_LOCATION")){//If at least one of the permissions needed is available, 

					// checkCountryCode sets this flag. Once a country has been resolved, later
					// calls only set askpermission until the GPS receiver clears the flag.
					if (!hasCheckedLocation.get()) {


				LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);  

					// Any exception in this block, from a provider, is caught below and only
					// logged (reverseGeoCode's thread logs the geocoder's). hasCheckedLocation
					// then stays false, so the next trigger tries again.
					Location lastKnownLocation =  lm.getLastKnownLocation(lm.getBestProvider(new Criteria(), true));
					if (lastKnownLocation == null) {
						lastKnownLocation = getLastKnownLocation(lm);
					}
					Logger.i(TAG,"lastKnownLocation1:"+lastKnownLocation+"==lastKnownLocation==:=="+lastKnownLocation);
					List<String> providers = lm.getAllProviders();
					if (lastKnownLocation != null && providers!=null && providers.size()>0) {

						Location mCurrentLocation = lastKnownLocation;

						double curLatitude = mCurrentLocation.getLatitude();
						double curLongitude = mCurrentLocation.getLongitude();

						setPreviousLocation(mCurrentLocation);
						reverseGeoCode(curLatitude, curLongitude);
					} else {
						//No location could be retrieved. Set to a default location
						Location defaultLocation = new Location(TAG);
						defaultLocation.setLatitude(ConstantCodes.DEFAULT_LATITUDE);
						defaultLocation.setLongitude(ConstantCodes.DEFAULT_LONGITUDE);

						sharedInstance().setPreviousLocation(defaultLocation);
						sharedInstance().reverseGeoCode(defaultLocation.getLatitude(), defaultLocation.getLongitude());
					}


					}else{
					Log.e("Location","!this.hasCheckedLocation.get()");
					RuntimePermissionHelper.askpermission = true;
					}

				}else{//Location permission not granted

					Log.e("Location","RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(RuntimePermissionHelper.PERMISSION_ACCESS_COARSE_LOCATION) &&\n" +
							"RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(RuntimePermissionHelper.PERMISSION_ACCESS_FINE_LOCATION)");

					RuntimePermissionHelper.askpermission = true;
				}

			} else{//Helper class not initializes yet, request the permissions
				RuntimePermissionHelper.runtimePermissionHelper.requestPermissionsIfDenied();
			}

		} catch(Exception e) {

			Log.e("Location",e.toString());

		}
	} 

	private AtomicBoolean hasCheckedLocation = new AtomicBoolean(false);
	private Location lastLocation = null;	
	public void reverseGeoCode(final double curLatitude, final double curLongitude) {

		Logger.i(TAG,"reverseGeoCode called :"+curLatitude+","+curLongitude);

		// Called on the main thread (by checkLocation from the connectivity and GPS receivers),
		// the blocking lookup runs on a thread of its own, which logs errors as checkLocation did.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						reverseGeoCode(curLatitude, curLongitude);
					} catch (Exception e) {
						Log.e("Location", e.toString());
					}
				}
			}, "reverseGeoCode").start();
			return;
		}
		if (Geocoder.isPresent()) {
			Geocoder geo = new Geocoder(this, Locale.getDefault());
			try {
				// getFromLocation blocks the calling thread. It throws IOException when the
				// geocoding service cannot be reached. At most one address is requested.
				List<Address> addresses = geo.getFromLocation(curLatitude, curLongitude, 1);
				if (addresses.size() > 0) {

					currentCountryCode = addresses.get(0).getCountryCode(); 
					// A null country code leaves hasCheckedLocation false, so a later trigger
					// retries the lookup.
					if (currentCountryCode != null) {
						checkCountryCode(currentCountryCode);
						// isServerAvailable is reset to false after every country resolution,
						// whether geocoded or guessed.
						isServerAvailable =  false;
					} 

				} 
			} catch (IOException e) {
				// Without the geocoder, the country is guessed from coordinates. Only CN versus
				// not-CN matters to checkCountryCode, so any point outside the boxes counts as
				// "US".
				e.printStackTrace();
							if (insideChina(curLatitude, curLongitude))
								{
										checkCountryCode("CN");
										isServerAvailable =  false;
								} else {
										checkCountryCode("US");
										isServerAvailable =  false;
								}
									  
					 	}
				  }
	 }

	public void checkCountryCode(String currentCountryCode) { //Setting the flag using static variable.

		boolean prevMapAvailability = isMapAvailable.get();
		hasCheckedLocation.set(true);

			// Both two- and three-letter codes are accepted. The comparison is case-sensitive.
			if(currentCountryCode.equals("CN")||
					currentCountryCode.equals("CHN") ){

				//China country code values	
				//user may be in China

				isMapAvailable.set(false);

			} else {

				//Other country code
				isMapAvailable.set(true);
			}


		boolean newMapAvailability = isMapAvailable.get();
		// The value is persisted so that the next onCreate starts with the last result before any
		// location is known.
		setPreviousMapAvailability(newMapAvailability);

		AppHelper.sendBroadcast(ConstantCodes.CobraInternalMessages
				.MAP_AVAILABILITY_UPDATED.name(), newMapAvailability ? "true" : "false");
	}

	public boolean previousMapAvailability()
	{
		// The preferences file named by FIRST_BOOTUP holds map availability, the last location and
		// the login flag. Mode 0 is MODE_PRIVATE.
		SharedPreferences pref = getAppContext().getSharedPreferences(FIRST_BOOTUP, 0);
		return pref.getBoolean(PREVIOUS_MAP_AVAILABILITY, true); // default value of true
	}

	public  void setPreviousMapAvailability(boolean newIsMapAvailable)
	{
		SharedPreferences pref = getAppContext().getSharedPreferences(FIRST_BOOTUP, 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(PREVIOUS_MAP_AVAILABILITY, newIsMapAvailable);

		// commit writes synchronously on the calling thread.
		edit.commit();
	}

	public Location previousLocation() {
			if (lastLocation == null) {
				SharedPreferences pref = getAppContext().getSharedPreferences(FIRST_BOOTUP, 0);

				double previousLocationLatitude = 0;
				double previousLocationLongitude = 0;
				if (pref != null) {
					previousLocationLatitude = pref.getFloat(PREVIOUS_LOCATION_LATITUDE, 0);
					previousLocationLongitude = pref.getFloat(PREVIOUS_LOCATION_LONGITUDE, 0);
				}

				// A stored 0,0 means no location. The values are floats, so for a latitude between
				// 32 and 64 one step is about 3.8e-6 degrees, roughly 0.4 m.
				if (previousLocationLatitude == 0  && previousLocationLongitude == 0) {
					return null;
				} else {
					// The value is cached in lastLocation, so preferences are read only until a
					// location exists.
					Location location = lastLocation = new Location("temp");
					location.setLatitude(previousLocationLatitude);
					location.setLongitude(previousLocationLongitude);
					return lastLocation;
				}
		}
		return lastLocation;
	}

	public void setPreviousLocation(Location location){

		// A null location is ignored, leaving both the cache and the stored values unchanged.
		if(location!=null){
			lastLocation = location; 

			SharedPreferences pref = getAppContext().getSharedPreferences(FIRST_BOOTUP, 0);
			SharedPreferences.Editor edit = pref.edit();

			// Narrowing to float is what SharedPreferences.putFloat requires, and it costs the
			// precision noted in previousLocation.
			float previousLocationLatitude = (float) lastLocation.getLatitude();
			float previousLocationLongitude = (float) lastLocation.getLongitude();
			edit.putFloat(PREVIOUS_LOCATION_LATITUDE, previousLocationLatitude);
			edit.putFloat(PREVIOUS_LOCATION_LONGITUDE, previousLocationLongitude);
	
			edit.commit();
		}
	}

	
	boolean isFirst = false;
	
	/**
	 * All four connectivity receivers rerun checkLocation. They run on the main thread, so
	 * reverseGeoCode makes its blocking geocoder call on a thread of its own.
	 */
	private final BroadcastReceiver onlineEventReceiver = new BroadcastReceiver() {
		public final void onReceive(final Context context, final Intent intent) {


			sharedInstance().checkLocation();
  			Logger.i(TAG, "#################### " + intent.getAction());

			isConnectedToInternet = true;
		}
	};

	private final BroadcastReceiver offlineEventReceiver = new BroadcastReceiver() {
		public final void onReceive(final Context context, final Intent intent) {
 			Logger.i(TAG, "#################### " + intent.getAction());
  			isConnectedToInternet = false;
			isConnectedToServer = false;

			sharedInstance().checkLocation();
  			boolean isBackGround = isBackground;
		}
	};

	private final BroadcastReceiver serverUnavailableEventReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {

			sharedInstance().checkLocation();
 			Logger.i(TAG, "#################### " + intent.getAction());
			isConnectedToServer = false;

		}
	};

	private final BroadcastReceiver serverAvailableEventReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
 			Logger.i(TAG, "#################### " + intent.getAction());
			isConnectedToServer = true;

			sharedInstance().checkLocation();

		}
	};

	private final BroadcastReceiver gpsLocationUpdateReceiver = new BroadcastReceiver() {
		public final void onReceive(final Context context, final Intent intent) {
 			Logger.i(TAG, "#################### " + intent.getAction());
			// The extra key must match the sender of GPS_LOCATION_UPDATE.
			Location location = intent.getParcelableExtra("GPS_LOCATION_EXTRA");
			// A fix with latitude or longitude exactly 0 is dropped. This matches
			// previousLocation, which treats a stored 0,0 as "nothing stored".
			if (location!=null && location.getLatitude()!=0.00 && location.getLongitude()!=0.00) {
			    Location oldLocation = sharedInstance().previousLocation();
			    if (oldLocation != null) {

			    	//check if location changes by more than 1000 meters
					if (location.distanceTo(oldLocation) > 1000 || !isFirst) {
						// checkLocation skips its work while hasCheckedLocation is true, so it
						// must be cleared first or the country is not looked up again.
						hasCheckedLocation.set(false);
						isFirst = true;
						//change the map source.
						checkLocation();
					}
					//set the last stored Location
					lastLocation = location;
				} else {
					// When nothing is stored yet, the first fix is persisted without a country
					// check.
					setPreviousLocation(location);
				}
			}
		}
	};

	private void createDB(){
		getFilesDir();

		DbAppService.setCurrentContext(getApplicationContext());
		// The database file is created under the app context set on DbAppService just before.
		DbService.SetDbfile(DbAppService.CreateDbFile("dornera.db4o"));

	}

private void stopSimulationOnKill(){
		// This is called from onCreate and exitFromApplication. It turns the simulation_on
		// preference off and sets LocationDriverService.shutdown.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean("simulation_on", false).apply();
		prefs.edit().putBoolean("simulation_on", false).commit();
		LocationDriverService.shutdown =  true;
		Log.e(TAG, "onCreate: startGPSUpdate");
}

	public boolean usingMockLocations() {
		return USE_MOCK_LOCATION;
	}

	/**
	 * Three latitude/longitude boxes with strict bounds, so a point exactly on an edge is outside.
	 * For example, 30.0, 110.0 falls in the second box.
	 */
	boolean insideChina(double latitude, double longuitude) {
		// inside china?
		if (latitude < 43.06116 && latitude > 29.21966 && longuitude > 81.12228 && longuitude < 99.2717) {
			return true;

		}

		if (latitude < 41.59932 && latitude > 26.50044 && longuitude > 98.92013 && longuitude < 125.4631) {
			return true;
		}

		if (latitude < 26.95182 && latitude > 22.61439 && longuitude > 102.249 && longuitude < 119.4646) {
			return true;
		}
		return false;
	}

	private void servicesInit(){

		foregroundlogincall();

		Logger.d(TAG, "ServicesInit");

		CobraLocationManager.getInstance().resetConserveBatteryWatchdog();
		//if CobraBTRadarService is NOT running then start it
		if (!ReusedMethod.isMyServiceRunning(CobraBTRadarService.class)) {
			Logger.d("Services", "CobraBTRadarService");
			Intent intent = new Intent(CobraApplication.getAppContext(), CobraBTRadarService.class);
			// From API 26 a service started from the background needs startForegroundService. The
			// service must then call startForeground within a few seconds.
			if(Build.VERSION.SDK_INT >= 26)
				startForegroundService(intent);
			else
				startService(intent);
		}

		//if RadarService is NOT running then start it
		if (!ReusedMethod.isMyServiceRunning(RadarService.class)) {
			Logger.d("Services", "RadarService");
			Intent intent = new Intent(CobraApplication.getAppContext(), RadarService.class);
			if(Build.VERSION.SDK_INT >= 26)
				startForegroundService(intent);
			else
				startService(intent);
		}

	}
	void foregroundlogincall(){
		SharedPreferences prefs = getSharedPreferences(FIRST_BOOTUP, 0);
		int islogin = prefs.getInt(ISLOGIN, 0);
		long currenttime = System.currentTimeMillis();	

		// Nothing is sent unless the stored login flag is exactly 1 and login was not skipped (Skip
		// sets the flag too but keeps no credentials).
		if(islogin == 1 && prefs.getInt("isskipped", 0) == 0){
			// The timestamp is static and starts at 0, so the first call always passes. Calls at t
			// and t+1500 ms send once; a call at t+2001 ms sends again.
			if(currenttime - lastlogincall > 2000){//avoid Server call twice in 2 secs
				lastlogincall = currenttime;
				Logger.d(TAG, "foregroundlogincall");

				//Check if phone is already registered?, single call
				String aid = RegistrationManager.getAID();
				EmailRegistrationManager
						.getInstance()
						.collectLoginResult(
								PersistentStoreHelper.getSubmittedEmail(),
								PersistentStoreHelper.getLoginSubmittedPassword(),
								aid);
			}
		}

	}

	private void logUser()
	{

	}

	private void clean()
	{

	}
}
