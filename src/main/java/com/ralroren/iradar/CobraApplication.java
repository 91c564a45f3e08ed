package com.ralroren.iradar;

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
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.lorribex.helpers.AppHelper;
import com.lorribex.reachability.ReachabilityManager;
import com.ralroren.iradar.AudioManager.AlertAudioManager;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.alertDisplayManager.AlertDisplayScreenSelector;
import com.ralroren.iradar.alertDisplayManager.NotificationsManager;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.CobraBTRadarService;
import com.ralroren.iradar.db.ThreatStoreDBOpenHelper;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.utils.AnalyticsExceptionParser;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.NotificationCenter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class CobraApplication extends Application
                              implements Application.ActivityLifecycleCallbacks {

  private static CobraApplication instance; 

  public static Context appContext;
  
  /**
   * The application's currently visible Context. 
   */
  public static Context currentContext;

  /**
   * The log tag for this class.
   */
  public static String TAG = "CobraApplication";

  /**
   * Whether this application is entering background or not; <code>true</code> if yes, otherwise, <code>false</code>.
   */
  public static boolean isBackground = false;
 
  /**
   * Whether this application is activated or not; cleared when the application enters background.
   */
  public static boolean isActivated = false;

  /**
   * Whether or not the application has been initialized; initialized means the reachability manager has started.
   */
  public static boolean isInitialized = false;

  /**
   * Whether or not the UI of the application is available; this is set when the first activity of the application is created
   * and available to show to the user.
   */
  public static boolean isUIAvailable = false;

  /**
   * Whether or not the application is ready; cleared when the application enters background.
   */
  public static boolean isReady = false;

  /**
   * Whether or not the application is connected to the internet.
   */
  public static boolean isConnectedToInternet = false;

  /**
   * Whether or not the application is connected to server.
   */
  public static boolean isConnectedToServer = false;

  /**
   * Whether or not the application can connect to the server.
   */
  public static boolean isServerAvailable = false;

  /**
   * Whether or not the google play services are available for use by the application.
   */
  public static boolean isGooglePlayServicesAvailable = false;
  
  private static final boolean USE_MOCK_LOCATION = false;
  /**
   * LocationServices MockLocationSpeed
   */
  public static final ConstantCodes.MockLocationSpeed MOCK_LOCATION_SIMULATION_SPEED = ConstantCodes.MockLocationSpeed.HYPER_SPEED;

  /**
   * LocationServices enable GPS CHIP DEBUG value
   */
  public static final boolean GPS_CHIP_DEBUG = false;
  public static final boolean SIMULATE_DASHBOARD_SPEED = false;
  // receive broadcast event when online
  private final BroadcastReceiver onlineEventReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      Logger.i(TAG,"#################### " + intent.getAction());
      isConnectedToInternet = true;
    }
  };
  // receive broadcast event when offline
  private final BroadcastReceiver offlineEventReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      Logger.i(TAG,"#################### " + intent.getAction());
      isConnectedToInternet = false;
      isConnectedToServer = false;
      if (!isBackground)
      {
      }
    }
  };
  // receive broadcast event when the server is available
  private final BroadcastReceiver serverAvailableEventReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Logger.i(TAG,"#################### " + intent.getAction());
      isConnectedToServer = true;
      // Whenever the server becomes reachable a country check is attempted. It does nothing once a
      // check has succeeded, until a location jump resets the flag.
      sharedInstance().checkLocation();

    }
  };
  // receive broadcast event when the server is unavailable
  private final BroadcastReceiver serverUnavailableEventReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Logger.i(TAG,"#################### " + intent.getAction());
      isConnectedToServer = false;
    }
  };
  
  /**
   * The elapsed realtime when the application last exited.
   */
  public long lastExitTime = 0;
  
  /**
   * An AtomicBoolean representing whether the application is in foreground or not; <code>true</code> if in foreground, 
   * otherwise, <code>false</code>.
   */
  public AtomicBoolean isAppInForeground = new AtomicBoolean(false);

  /**
   * An AtomicBoolean representing whether the application is permanently in background or not; <code>true</code> if yes, 
   * otherwise, <code>false</code>.
   */
  public AtomicBoolean isAppInBackgroundPermanently = new AtomicBoolean(false);
  
  /**
   * An AtomicBoolean representing whether the application is in Power Save mode; <code>true</code> if yes, 
   * otherwise, <code>false</code>.
   */
  public AtomicBoolean isAppInPowerSaveMode = new AtomicBoolean(false);
  
  /**
   * An AtomicBoolean representing whether the application was using Power Save mode previously or not; <code>true</code> if yes, 
   * otherwise, <code>false</code>.
   */
  public AtomicBoolean appWasPreviouslyInPowerSaveMode = new AtomicBoolean(true);
  
  public long lastConnectTime = 0; 

  public AtomicBoolean isMapAvailable = new AtomicBoolean(true);
  public String currentCountryCode = null;
  boolean isFirst = false;
  
  private AtomicBoolean hasCheckedLocation = new AtomicBoolean(false);
   
  public static final String PREVIOUS_LOCATION_LATITUDE = "previousLocationLatitude";
  public static final String PREVIOUS_LOCATION_LONGITUDE = "previousLocationLongitude";
  public static final String PREVIOUS_MAP_AVAILABILITY = "previousMapAvailability";
  public static final String PREVIOUS_DEVICE_ADDRESS = "previousDeviceAddress";
  
  /**
   * Instance of Google Analytics Tracker.
   */
  public Tracker mGaTracker;
  public GoogleAnalytics mGaInstance;
  
  private Location lastLocation = null; 

  
  /**
   * appContext points at this object until onCreate replaces it with getApplicationContext().
   */
  public CobraApplication () { 
    super();
    
    Logger.d(TAG, "CobraApplication");
    
    appContext = this;
  }

  /**
   * This method that returns the current application context.
   * @return appContext
   */
  public static Context getAppContext(){
     return appContext;
  }
  
  /**
   * Get an instance of this application.
   *
   * @return instance
   */
  public static synchronized CobraApplication sharedInstance() {
	  // onCreate overwrites instance with the framework-created application. A call made before
	  // then gets a separately constructed object.
	  if (instance == null)
		  instance = new CobraApplication();
	  return instance;
  }

  /**
   * Check whether mock locations are used.
   * 
   * @return always <code>false</code>.
   */
  public boolean usingMockLocations() { 
    return false;
  }
  
  public void exitFromApplication() {
    ConstantCodes.IS_STARTED = false;
    // Save the timestamp for our last exit time.
     lastExitTime = SystemClock.elapsedRealtime();
     if (RoutingState.isStaticRouteAvailable())
       RoutingState.disableStaticRoute();
    
    // Exiting always enters power save mode, whatever the foreground flag says.
    switchPowerSaveMode(true);
  }
  

  /**
   *  Marks the application as being in foreground and leaves power save mode.
   */
  public void setAppInForeground() {
    
    this.isAppInPowerSaveMode.set(false);

    this.isAppInForeground.set(true);

    // The broadcast is sent only on the change from permanently in background to foreground, not
    // on every call.
    if(this.isAppInBackgroundPermanently.get()) {
      this.isAppInBackgroundPermanently.set(false);
      
      Logger.d(TAG, "CL: setAppInForeground()"); 
      Intent appInBackgroundIntent = new Intent(ConstantCodes.CobraInternalMessages.APP_BACKGROUND_MSG.name());
      LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(appInBackgroundIntent);
    }
  }

  /**
   *  Marks the application as no longer in foreground and sends a broadcast about it.
   * @see #switchPowerSaveMode
   */
  public void setAppInBackground() {
                  
    // The broadcast is sent only when the foreground flag actually changes from true to false.
    if(this.isAppInForeground.get()) {
      this.isAppInForeground.set(false); 

      Intent appInBackgroundIntent = new Intent(ConstantCodes.CobraInternalMessages.APP_POSSIBLE_FOREGROUND_MSG.name());
      LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(appInBackgroundIntent);
    }
  }
  
  /**
   * When this method is called, the app enters power save mode: the Bluetooth radar service is stopped
   * (unless auto connect via Bluetooth is enabled), location updates are stopped and resources are released.
   *
   * @param exitFromForeground whether the app is exiting from foreground;
   * <code>true</code> if yes, otherwise, <code>false</code>
   */
  public void switchPowerSaveMode(boolean exitFromForeground) {
   
    // Passing true forces power save mode. Passing false enters it only when the app is no longer
    // in foreground.
    if(exitFromForeground || !this.isAppInForeground.get()) {
                           
      this.isAppInPowerSaveMode.set(true);

      ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

      boolean isRunning = false;

      // With auto connect via Bluetooth enabled, the scan is skipped, isRunning stays false and
      // the radar service keeps running.
      if(!BTData.getAutoConnectViaBluetooth()) {
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
          // The match is on the class name as a string, so renaming or moving CobraBTRadarService
          // breaks this check silently.
          if ("com.ralroren.iradar.bluetooth.CobraBTRadarService".equals(service.service.getClassName())) {
            isRunning = true;

            break;
          }
        }
      }

      if(isRunning) {
        Intent btService = new Intent(this, CobraBTRadarService.class);
        btService.putExtra("Exit from foreground", exitFromForeground);
        stopService(btService);
      }
      
      CobraLocationManager.getInstance().stopLocationUpdates(); 
               
      // Notify listeners that the app is exiting
      LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(new Intent(ConstantCodes.CobraInternalMessages.APP_EXIT.name()));
      // Release database, audio and notification resources
      ThreatStoreDBOpenHelper.getInstance().close();
      
      AlertAudioManager.deallocateMemoryAndFinalize();
      
      TLTServerHelper.getInstance().close();
      
      AlertDisplayScreenSelector.getInstance().unregisterAlertScreenSelector();
      NotificationsManager.getInstance().unregisterNotificationManager();
      
      NotificationCenter.getInstance().closeNotificationCenter();
    }
  }

  @Override
  public void onCreate() {
    Logger.d(TAG, "onCreate");
    
    super.onCreate();
    instance = this;
   
    appContext = this.getApplicationContext();
    
    currentContext = appContext;
         
    // init the google analytics for this app
    mGaInstance = GoogleAnalytics.getInstance(getAppContext());
    mGaTracker = mGaInstance.getTracker ("UA-00000000-0");
    
    // This restores the last stored map availability, defaulting to true, before any location
    // check runs.
    isMapAvailable.set(previousMapAvailability());
    
    // Register for activity life cycle callbacks
    registerActivityLifecycleCallbacks(this);
    // Register our "online" event broadcast receiver
    LocalBroadcastManager.getInstance(appContext).registerReceiver(onlineEventReceiver, new IntentFilter("NOTIF_ONLINE"));
    // Register our "offline" event broadcast receiver
    LocalBroadcastManager.getInstance(appContext).registerReceiver(offlineEventReceiver, new IntentFilter("NOTIF_OFFLINE"));
    //server is available 
    LocalBroadcastManager.getInstance(appContext).registerReceiver(serverAvailableEventReceiver, new IntentFilter("NOTIF_SERVER_AVAILABLE"));
    LocalBroadcastManager.getInstance(appContext).registerReceiver(serverUnavailableEventReceiver, new IntentFilter("NOTIF_SERVER_UNAVAILABLE"));
    
    //gpsLocationUpdateReceiver - update this service when location changes
    LocalBroadcastManager.getInstance(appContext).registerReceiver(gpsLocationUpdateReceiver, (new IntentFilter(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name())));
    
    // Opt out of Google Analytics tracking.
    mGaInstance.setAppOptOut(true);
    EasyTracker.getInstance().setContext(getAppContext());
    
    // Use our own exception parser for reported uncaught exceptions
    Thread.UncaughtExceptionHandler defHandler = Thread.getDefaultUncaughtExceptionHandler();
    // The parser is swapped only when the default handler is an ExceptionReporter; any other
    // handler is left untouched.
    if (defHandler instanceof ExceptionReporter) {
      ExceptionReporter reporter = (ExceptionReporter) defHandler;
      reporter.setExceptionParser(new AnalyticsExceptionParser());
  }
  }

  @Override
  public void onTerminate() {
    
    currentContext = appContext;
    
    Logger.d(TAG, "TERMINATE_APP in onTerminate");
    // stop the reachability monitoring
    ReachabilityManager.sharedInstance().stopMonitoring();
    clean();
    super.onTerminate();
  }

  @Override
  public void onLowMemory() {
    this.clean();
    super.onLowMemory();
  }

  @Override
  public void onTrimMemory(int level) {
    // once the UI is hidden, treat it as entering background
    if (level >= TRIM_MEMORY_UI_HIDDEN) {
      // onBackground sets isBackground, so the next onActivityStarted calls onForeground and
      // restarts reachability monitoring.
      this.onBackground();
    } else {
      this.clean();
    }
    super.onTrimMemory(level);
  }

  public void onForeground() {
    
    // start the reachability monitoring
    ReachabilityManager.sharedInstance().startMonitoring();
    isBackground = false;
    
   
  }

  /**
   * Prepare the application to enter background.
   */
  private void prepareForBackground() {
    Logger.d(TAG, "prepareForBackground");
  }
  


  /**
   * Handles the tasks when the application enters the background: stops reachability monitoring
   * and clears the activated and ready flags.
   */
  public void onBackground() {
   
    Logger.i(TAG,"Entering background");

    ReachabilityManager.sharedInstance().stopMonitoring();

    clean();

    prepareForBackground();

    isActivated = false;
    isReady = false;
    isBackground = true;
  }
  
  /**
   * Handles the task when the application UI is available.
   * <ul>
   * <li>Broadcasts an internal message to indicate that the application UI is available, checks whether the Google play services 
   * are available and initializes the reachability manager if it has not been initialized.</li>
   * <li>Broadcasts that the application is launched.</li>
   * </ul>
   */
  public void onUIAvailable() {
    Logger.i(TAG,"Application UI is available");

    // Notify our listeners
    AppHelper.sendBroadcast("NOTIF_APP_UI_AVAILABLE", null);

    isUIAvailable = true;

    Logger.i(TAG,"Check to see if Google Play Services are available");

    isGooglePlayServicesAvailable = AppHelper.checkIfGooglePlayServicesAvailable();
    
    Logger.d(TAG, "googlePlayServicesAvailable="+isGooglePlayServicesAvailable);

    // Initialize only if we haven't initialized before
    Logger.i(TAG,"Initialize");
    
    // isInitialized is set at the end of initialize, so reachability is initialized once per
    // process.
    if (!isInitialized) initialize();

    // Application is done loading now
    Logger.i(TAG,"Application is launched");

    // Notify our listeners that the application is launched
    AppHelper.sendBroadcast("NOTIF_APP_LAUNCHED", null);

  }
  
  
  
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    Logger.v(TAG, "########## onActivityCreated; activity=" + activity);

    if (activity != null) {
      currentContext = activity;
      // Only the first created activity triggers onUIAvailable, because it sets isUIAvailable.
      if (!isUIAvailable) onUIAvailable();
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity){
     Logger.v(TAG, "########## onActivityDestroyed; activity=" + activity);

  }

  @Override
  public void onActivityStarted(Activity activity){
    Logger.v(TAG, "########## onActivityStarted; activity=" + activity);

    if (activity != null) {
       currentContext = activity;
       if (isBackground) onForeground();
    }
  }

  @Override
  public void onActivityStopped(Activity activity){
    Logger.v(TAG, "########## onActivityStopped; activity=" + activity);

  }

  @Override
  public void onActivityResumed(Activity activity){
    Logger.v(TAG, "########## onActivityResumed; activity=" + activity);

    if (activity != null) currentContext = activity;
  }

  @Override
  public void onActivityPaused(Activity activity){
    Logger.v(TAG, "########## onActivityPaused; activity=" + activity);

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState){
    Logger.v(TAG, "########## onActivitySaveInstanceState; activity=" + activity);

  }


  /**
   * Clean up cached data.
   */
  private void clean() {

   
  }

  /**
   * Initializes the application by initializing and starting the reachability manager.
   */
  private void initialize() {
    Logger.i(TAG,"Initialize reachability manager");

    // Start the reachability manager
    ReachabilityManager.sharedInstance().initialize();

     ReachabilityManager.sharedInstance().startMonitoring();

    // Only do this stuff once
    isInitialized = true;
  }

  /**
   * LocationServices: get the most accurate last known location of all enabled providers.
   * 
   * @param mLocationManager
   * @return last known location from mlocationManager
   */
  private Location getLastKnownLocation(LocationManager mLocationManager) {
      List<String> providers = mLocationManager.getProviders(true);
      Location bestLocation = null;
      for (String provider : providers) {
          Location l = mLocationManager.getLastKnownLocation(provider);
          if (l == null) {
              continue;
          }
          // A lower getAccuracy value means a tighter radius in metres. A fix that reports no
          // accuracy returns 0 and therefore wins.
          if (bestLocation == null
                  || l.getAccuracy() < bestLocation.getAccuracy()) {
              bestLocation = l;
          }
      }
      return bestLocation;
  }
  
  public void checkLocation(){
    
    // The flag becomes true only in checkCountryCode. If there is no Geocoder, no address or no
    // country code, it stays false and the next call tries again.
    if(!hasCheckedLocation.get()){
      
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    // An empty Criteria with enabledOnly true picks any enabled provider. It returns null when
    // none is enabled.
    String provider = locationManager.getBestProvider(new Criteria(), true);
    // no provider is enabled: fall back to the search below
    Location lastKnownLocation = provider != null ? locationManager.getLastKnownLocation(provider) : null;
  
    if (lastKnownLocation == null){
     // Used when the chosen provider has no cached fix: all enabled providers are searched
     // instead.
     lastKnownLocation = getLastKnownLocation(locationManager);

    }
    Logger.i(TAG, "lastKnownLocation1:" + lastKnownLocation+ "==lastKnownLocation=="+ ":==" + lastKnownLocation); 
    List<String> providerList = locationManager.getAllProviders();
    if(null!=lastKnownLocation && null!=providerList && providerList.size()>0){
      double latitude = lastKnownLocation.getLatitude();
      double longitude = lastKnownLocation.getLongitude();
      // The location is persisted before geocoding, so it is kept even if the lookup fails.
      this.setPreviousLocation(lastKnownLocation);
      this.reverseGeoCode(
        latitude,
        longitude);
    }
  }
  }

  boolean insideChina(double lat, double lng){
    // The test is true inside any of three latitude/longitude rectangles. All bounds are strict,
    // so a point exactly on an edge is outside.
    return (lat< 43.06116 && lat> 29.21966 && lng > 81.12228 && lng< 99.2717) ||
       (lat< 41.59932 && lat> 26.50044 && lng > 98.92013 && lng< 125.4631) ||
       (lat< 26.95182 && lat> 22.61439 && lng > 102.249 && lng< 119.4646);
  }

  public void reverseGeoCode(final double curLatitude, final double curLongitude) {

    Logger.i(TAG, "reverseGeoCode called :" + curLatitude + "," + curLongitude);

    // Called on the main thread (from the local broadcast receivers), the blocking lookup runs on
    // a thread of its own.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          reverseGeoCode(curLatitude, curLongitude);
        }
      }, "reverseGeoCode").start();
      return;
    }
      if (Geocoder.isPresent())
      {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
          // At most one address is asked for. This call can block, so it never runs on the main
          // thread. Latitude outside -90..90 throws IllegalArgumentException, which is not caught
          // here.
          List<Address> addresses = geocoder.getFromLocation(curLatitude,
              curLongitude, 1);
          if (addresses != null && addresses.size() > 0) {
            Address obj = addresses.get(0);
            String ccode = obj.getCountryCode();
           currentCountryCode = ccode;
            // A null country code leaves currentCountryCode null, sends no broadcast and leaves
            // hasCheckedLocation false.
            if (ccode != null) {
                checkCountryCode(ccode);
                // isServerAvailable is cleared after each country result, whether it came from the
                // lookup or from the fallback.
                isServerAvailable = false;
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
          // geocoding failed: estimate the country from the coordinates
          if (insideChina(curLatitude, curLongitude)) {
            checkCountryCode("CN");
            isServerAvailable = false;
          } else {
            checkCountryCode("US");
            isServerAvailable = false;
          }
        }

      }
      
     
  }
  
  public void checkCountryCode(String countryCode) {

    boolean prevMapAvailability = isMapAvailable.get();
    
        hasCheckedLocation.set(true);
    
        // Only the exact, case-sensitive codes "CN" or "CHN" make the map unavailable; any other
        // code, including "cn", makes it available.
        if (countryCode.equals("CN") || countryCode.equals("CHN")) {         
          isMapAvailable.set(false);
         } else {
           isMapAvailable.set(true);
        }
        
        boolean curMapAvailable = isMapAvailable.get();
    
        String curReceiver = ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name();
        
          // The value is stored and broadcast on every call, even when it did not change. The
          // payload is the string "true" or "false".
          setPreviousMapAvailability(curMapAvailable);
          AppHelper.sendBroadcast(curReceiver, curMapAvailable ?  "true" : "false");
  }

  // shared preferences - read the previous status of map availability.
  // default true.
  public boolean previousMapAvailability() {
        
    SharedPreferences tempSharedPreferences = null;
    
    tempSharedPreferences = getAppContext().getSharedPreferences("FirstBootup",MODE_PRIVATE);
        
    boolean isPreviousMapAvailable = tempSharedPreferences.getBoolean(PREVIOUS_MAP_AVAILABILITY, true);
   
    return isPreviousMapAvailable;
  }
  
  // write the current status of map availability.  
  public void setPreviousMapAvailability(boolean newIsMapAvailable) {

    SharedPreferences tempSharedPreferences = null;
    
    tempSharedPreferences = getAppContext().getSharedPreferences("FirstBootup",MODE_PRIVATE);
    
    SharedPreferences.Editor editor = tempSharedPreferences.edit();
    editor.putBoolean(PREVIOUS_MAP_AVAILABILITY, newIsMapAvailable);
    // commit writes synchronously on the calling thread.
    editor.commit();
  }
  
  // read the previous location
  public Location previousLocation() {
	  if(lastLocation == null){
		  SharedPreferences tempSharedPreferences = null;
	    
	    tempSharedPreferences = getAppContext().getSharedPreferences("FirstBootup",MODE_PRIVATE);
	    double prevLat =0;  
	    double prevLon =0;
	    if(tempSharedPreferences != null){
          // Coordinates are stored as floats. Near 37 degrees a float is exact only to about
          // 0.000004 degrees, so 37.4219983 comes back as a nearby value, not the same double.
          prevLat = tempSharedPreferences.getFloat(PREVIOUS_LOCATION_LATITUDE, 0);  
          prevLon = tempSharedPreferences.getFloat(PREVIOUS_LOCATION_LONGITUDE, 0);
	    }
          // The pair (0, 0) means "nothing stored", so a real saved location at exactly 0,0 also
          // reads back as null. Once built, the Location is cached in lastLocation and the
          // preferences are not read again.
          if(prevLat == 0 && prevLon == 0){
            return null;
          } else {
         // Previous Location object
	        lastLocation = new Location("temp");
	        lastLocation.setLatitude(prevLat);
	        lastLocation.setLongitude(prevLon);
	      }
    }
    
      return lastLocation;
  }
  
  // WRITE PREVIOUS LOCATION   
  public void setPreviousLocation(Location location) {
	  if(null!=location){
        this.lastLocation = location;
        
        SharedPreferences tempSharedPreferences = null;
        
        tempSharedPreferences = getAppContext().getSharedPreferences("FirstBootup",MODE_PRIVATE);
        
        SharedPreferences.Editor editor = tempSharedPreferences.edit();
        // Narrowed to float to match the getFloat reads in previousLocation.
        float lat = (float)lastLocation.getLatitude();
        float lon =(float) lastLocation.getLongitude();
        editor.putFloat(PREVIOUS_LOCATION_LATITUDE,lat);
        editor.putFloat(PREVIOUS_LOCATION_LONGITUDE,lon);
        editor.commit();
	  }
  }
  
  
  // receive the location update.
  private final BroadcastReceiver gpsLocationUpdateReceiver = new BroadcastReceiver() {
  /**
   * Handle a location update; re-checks the country when the location moved far enough.
   *
   * @param context The Context in which the receiver is running.
   * @param intent The Intent being received.
   */
  @Override
  public final void onReceive(Context context, Intent intent) {
    
    Logger.i(TAG, "#################### " + intent.getAction());
    
    Location mLocation = (Location) intent.getParcelableExtra("GPS_LOCATION_EXTRA");
    
    // A fix is used only if latitude, longitude and bearing are all non-zero, so a fix exactly on
    // the equator or the prime meridian, or one with a bearing of 0, is dropped here.
    if(null!=mLocation && mLocation.getLatitude() !=0 && mLocation.getLongitude() !=0 && mLocation.getBearing() !=0 ){
      Location lastloc = sharedInstance().previousLocation();
      if(lastloc != null){
        // distanceTo gives metres. The country is re-checked after a jump of more than 1000 m, or
        // on the first usable fix while isFirst is still false. hasCheckedLocation is reset first
        // because checkLocation returns at once while it is true.
        if(mLocation.distanceTo(lastloc) > 1000 || !isFirst  ){     
          // hasCheckedLocation flag set and Geo search
          hasCheckedLocation.set(false);
          isFirst = true;
          checkLocation();
        }
        // This only moves the in-memory lastLocation and does not persist it. The next fix is
        // measured against this fix, not against the place last geocoded, so only a single step of
        // more than 1000 m triggers a re-check.
        lastLocation = mLocation;
      } else {
        // With no stored location yet, the first fix is saved but no country check is started from
        // here.
        setPreviousLocation(mLocation);
      }
    }
   
  }
};


  
} // End CobraApplication
