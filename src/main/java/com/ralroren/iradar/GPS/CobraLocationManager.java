/*
 * Turns GPS fixes into speed warnings, location-based (LBA) threat alerts and radar-zone updates,
 * and sends them to app screens through local broadcasts and to a connected detector over
 * Bluetooth. setupLocationSource registers a listener on real GPS or on a MockLocationProvider fed
 * from a text file. Each fix goes to updateAlerts, which loads nearby threats and calls
 * checkThreat to pick the nearest LBA threat and the highest-priority radar zone, and to
 * checkSpeed, which drives the speed warning and speed-based muting. The class is a lazily created
 * singleton whose fields, several of them static, carry alert state from one fix to the next. A
 * one-second runnable on the main looper keeps resending the active LBA record to the detector.
 * getInstance must run before setupLocationSource, and stopLocationUpdates releases the listener
 * and the timers.
 */
package com.ralroren.iradar.GPS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralroren.iradar.AudioManager.AlertAudioManager;
import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.AreaBounds;
import com.ralroren.iradar.ThreatManager.GridCoordinate;
import com.ralroren.iradar.ThreatManager.RadarZoneData;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.ThreatManager.ThreatGrid;
import com.ralroren.iradar.ThreatManager.ThreatObject;
import com.ralroren.iradar.ThreatManager.ThreatValidation;
import com.ralroren.iradar.alertDisplayManager.AlertDisplayScreenSelector;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.bluetooth.protocol.LBAThreatDetectorRecord;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.db.ThreatStoreDBOpenHelper;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.ps.DetailedCityModeHelper;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.screens.SpeedAlertScreen;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.LocationBasedUtilityMethods;
import com.ralroren.iradar.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Single instance reached through getInstance. Its alert fields outlive each fix, so every
 * decision in checkThreat and DisplayLBAAlert compares the new fix with the state the previous fix
 * left behind.
 */
public class CobraLocationManager {

    /**
     * Used as both the delay and the period of the watchdog in resetConserveBatteryWatchdog. If no
     * fix arrives for this long, power-save switching is invoked, and it repeats at the same
     * interval.
     */
    private static final int CONSERVE_BATTERY_TIMER = (10 * 60 * 1000); //10 minute timer
    /**
     * A zero distance means updates are limited only by MIN_TIME_MS, so a stationary receiver
     * keeps reporting.
     */
    private static final int MIN_DIST_METERS = 0;
    private static final int MIN_TIME_MS = 125; //Note : 125 means 8 times/second
    public static final int MIN_DIST_METERS_BG = 10;
    public static final int MIN_TIME_MS_BG = 30000;
    /**
     * Marker compared with the stored anonymous ID in initializeAndSetAID: while the stored value
     * equals it, a new ID is generated. It is also the seed hashed into that new ID.
     */
    private static final String DEFAULT_VALUE = "13579";
    /**
     * Used for the degree and radian conversions in calculateDistance and RADIANS_TO_DEGREES.
     */
    private static double M_PI = 3.14159265358979323846;
    private static CobraLocationManager _instance = null;    //Singleton Instance
    private static final String TAG = "CobraLocationManager";
    /**
     * Record that the startSendAlertsTimer loop resends to the detector, or null when no LBA alert
     * is out on the device. ActivateLBAAlert sets it; it is cleared right after its close info is
     * sent.
     */
    private static LBAThreatDetectorRecord lbaActiveAlertsSentToDevice = null;
    private static CobraApplication mainApp = null;
    /**
     * Handler on the main looper, created in the constructor, that runs the one-second resend
     * runnable.
     */
    private static Handler h;
    /**
     * Becomes true on the first over-limit sample and is cleared by finishSpeedAlert or by a user
     * cancel. finishSpeedAlert does nothing while it is false.
     */
    private static AtomicBoolean exceedingSpeed = new AtomicBoolean(false);
    /**
     * Zone (0 to 3) reached at the last LBA evaluation. cancelLBAAlert and finishLBAAlert reset it
     * to 0. DisplayLBAAlert activates an alert only when the new zone is above this value.
     */
    private static int lastAlertZone = 0;
    /**
     * Priority (0 to 3) from getRadarZoneThreatPriority of the last zone passed to
     * UpdateAppAndAlertUserOfCurrentRadarZone. It decides whether the level-increase sound plays
     * and whether checkThreat keeps the previous zone.
     */
    private static int lastRadarZonePriority = 0;
    /**
     * Both previous-threat fields start as invalid dummies with id -1, so the first comparisons in
     * checkThreat never meet null.
     */
    private ThreatObject PreviousHighestPriorityActiveLBAThreatObject = null;
    private ThreatObject PreviousHighestPriorityActiveRadarZoneThreatObject = null;
    /**
     * Volatile flag read by the runnable on the main thread: false keeps it reposting, true stops
     * it. cancelSendAlertsTimer and finishLBAAlert set it; ActivateLBAAlert clears it before
     * starting a new loop.
     */
    private volatile boolean shutdown;
    private LinkedList<ThreatObject> FilteredActiveLBAThreatList = null;
    private LinkedList<ThreatObject> FilteredActiveRadarZoneThreatList = null;
    /**
     * Set by cancelLBAAlert and finishLBAAlert, and cleared once an LBA alert is displayed. While
     * it is set, the same threat id is not shown again and the radar-zone branch of checkThreat is
     * allowed to run.
     */
    private boolean mActiveLBAThreatCanceled = false;
    private LocationManager locationManager = null;
    /**
     * True once the speed warning has played. The chime and the detector packet are then not
     * repeated, and the alert window check in checkSpeed is bypassed until finishSpeedAlert clears
     * it.
     */
    private boolean mSpeedWarningAlertPlayed = false;
    /**
     * Set when the user cancels the speed alert. It blocks checkSpeed from raising the warning
     * until resetLastSpeedTimer clears it.
     */
    private boolean mSpeedWarningCanceled = false;
    private Timer speedTimer;
    private int mLastLbaThreatId = 0;
    /**
     * Replaced by a new Timer on every fix in resetConserveBatteryWatchdog.
     * stopConserverBatteryWatchdog sets it to null.
     */
    private Timer conserveBatteryTimer = new Timer("Conserve Battery", false);
    private List<ThreatObject> ThreatObjectList = null;
    /**
     * Grid cell of the last fix that had a bearing. The registration broadcast in updateAlerts is
     * sent only when the cell changes.
     */
    private GridCoordinate m_lastGAID = new GridCoordinate();
    private Location currentLocation = null;
    private static MockLocationProvider mockLocationProvider;
    private LocationListener mLocationListener = null;
    private static Timer sendAlertsTimer;
    private static Runnable myRunnable;
    private AtomicBoolean isNewLBA = new AtomicBoolean(false);
    private AtomicLong lastSpeedExcessTime = new AtomicLong(0);
    /**
     * Distance in meters from the last fix to the start point of the displayed LBA threat.
     * DisplayLBAAlert writes it and the resend loop reads it.
     */
    private double metersToLBAThreat;
    private BroadcastReceiver mReceiver = null;
    /**
     * Tracks whether the mute command was last sent, so that each mute or unmute transition writes
     * exactly one packet.
     */
    private AtomicBoolean isSpeedBasedMutingSet = new AtomicBoolean(false);
    private static boolean mockLocationProviderSingletonStarted = false;
    private String mTimeZoneID = "";
    private Timer checkTimeZoneTimer = null;
    /**
     * Anonymous ID placed in speed-limit requests. It stays at DEFAULT_VALUE until
     * initializeAndSetAID loads or generates a stored one.
     */
    private static String m_strAnonymousID = DEFAULT_VALUE;
    /**
     * Wall-clock time in milliseconds of the last speed-limit request. It starts at 0, so the
     * first fix always triggers a request.
     */
    private long lasttime;

    /**
     * Runs once, from getInstance. It needs the CobraApplication context, and it seeds
     * currentLocation so that getCurrentLocation returns a value before the first fix.
     */
    private CobraLocationManager() {
        FilteredActiveLBAThreatList = new LinkedList<>();
        FilteredActiveRadarZoneThreatList = new LinkedList<>();
        PreviousHighestPriorityActiveLBAThreatObject = new ThreatObject(-1); //Dummy Object.
        PreviousHighestPriorityActiveRadarZoneThreatObject = new ThreatObject(-1);
        // Get reference to the the application context to get services
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        // Bound to the main looper, so the resend runnable runs on the UI thread whichever thread
        // posts it.
        h = new Handler(Looper.getMainLooper());
        locationManager = (LocationManager) mainApp.getSystemService(Context.LOCATION_SERVICE);
        retrieveLastKnownLocation();
    }

    /**
     * Creates the instance lazily on first use. Every caller shares the same alert state.
     */
    public static CobraLocationManager getInstance() {
        if (_instance == null) {
            _instance = new CobraLocationManager();
        }

        return _instance;
    }

    /**
     * Called before each speed-limit request. Once a generated ID is stored, later calls only
     * reload it.
     */
    private static void initializeAndSetAID() {
        m_strAnonymousID = PersistentStoreHelper.getAnonymousID();
        if (m_strAnonymousID.equalsIgnoreCase(DEFAULT_VALUE)) {
            // The random salt in makeRegistrationHash makes each generated ID different. Storing
            // it keeps the same ID on later calls.
            m_strAnonymousID = makeRegistrationHash(DEFAULT_VALUE).toUpperCase();
            PersistentStoreHelper.storeAnonymousID(m_strAnonymousID);
        }
        Log.i(TAG, m_strAnonymousID);
    }

    /**
     * The id-plus-reversed-id step gives the same string every time, but the random UUID salt
     * added before hashing makes each call return a different 32-character hex MD5 digest.
     */
    private static String makeRegistrationHash(String unique_id) {
        String reversedString = (new StringBuffer(unique_id)).reverse().toString();
        String s = unique_id + reversedString; // id followed by its reverse
        String registrationSalt = UUID.randomUUID().toString();
        String hashedString = md5(s + registrationSalt);
        return hashedString;
    }

    /**
     * Masking each byte with 0xFF avoids sign extension, and each value is left-padded to two hex
     * digits. For example, byte -1 gives "ff" and byte 5 gives "05", so 16 bytes make 32
     * characters. If MD5 is unavailable, an empty string is returned.
     */
    private static String md5(String s) {
        String hashedString;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes without an argument encodes with the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String    from byte array
            StringBuffer hexString = new StringBuffer(50);
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            hashedString = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hashedString = "";
        }
        return hashedString;
    }

    /**
     * The fallback Location, named after TAG, carries only the default coordinates and has no
     * bearing or speed.
     */
    private void retrieveLastKnownLocation() {
        currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (currentLocation == null) {
            //If last known location is not found set current location to the default coordinates.
            currentLocation = new Location(TAG);
            currentLocation.setLatitude(ConstantCodes.DEFAULT_LATITUDE);
            currentLocation.setLongitude(ConstantCodes.DEFAULT_LONGITUDE);
        }
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Can be called again after stopLocationUpdates has nulled the listener and the manager; both
     * are rebuilt here. It first clears any LBA alert still on screen or on the detector, then
     * starts either the mock feed or real GPS.
     */
    public void setupLocationSource() {
        Logger.d(TAG, "setupLocationSource()");

        if (mLocationListener == null) {
            initLocationListener();
        }
        if (locationManager == null) {
            locationManager = (LocationManager) mainApp.getSystemService(Context.LOCATION_SERVICE);
            retrieveLastKnownLocation();
        }

        // remove any LBA alerts before starting the GPS listener
        finishLBAAlert();

        // Log the Current time in UTC
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Logger.d(TAG, "CLTIME: UTC time   " + f.format(new Date()));
        TimeZone tz = TimeZone.getDefault();
        Logger.d(TAG, "CLTIME:TimeZone   " + tz.getID());
        Logger.d(TAG, "CLTIME:useDaylightTime   " + tz.useDaylightTime());
        // Raw offset in seconds, without daylight time; for example, a zone five hours behind UTC
        // logs -18000.
        int offset = tz.getRawOffset() / (1000);
        Logger.d(TAG, "CL offset =   " + offset);
        // The static flag is set on first entry, so a later call with mock locations still on
        // falls through to the real GPS branch.
        if (mainApp.usingMockLocations() && !mockLocationProviderSingletonStarted) {
            // Inject locations from a log file.
            mockLocationProviderSingletonStarted = true;
            String mocLocationProvider = LocationManager.GPS_PROVIDER;
            // The arguments mean: no network, satellite or cell requirement, no monetary cost,
            // support for altitude, speed and bearing, power requirement 0 and accuracy 5.
            locationManager.addTestProvider(mocLocationProvider, false, false,
                    false, false, true, true, true, 0, 5);
            locationManager.setTestProviderEnabled(mocLocationProvider, true);
            Logger.d(TAG, "requestLocatinoUpdates minimum distance (m) "+CobraLocationManager.MIN_DIST_METERS);
            locationManager.requestLocationUpdates(mocLocationProvider, MIN_TIME_MS, MIN_DIST_METERS, mLocationListener);
            //File Reader
            try {
                List<String> gpsData = new ArrayList<>();
                // Reads "data.txt" from a folder named after the app on external storage, one
                // entry per line, and hands the lines to MockLocationProvider, which pushes them
                // to the test provider.
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + CobraApplication.getAppContext().getString(R.string.app_name) + "/";
                Logger.i(TAG, "Root: " + Environment.getRootDirectory().toString());
                Logger.i(TAG, "FilePath: " + filePath);
                String fileName = "data.txt";
                BufferedReader reader = new BufferedReader(new FileReader(filePath + fileName));
                String line;
                while ((line = reader.readLine()) != null) {
                    gpsData.add(line);
                }
                reader.close();
                Logger.i(TAG, gpsData.size() + " lines");
                // Any earlier provider is removed and stopped first, so two feeds never push fixes
                // at the same time.
                if(mockLocationProvider != null)
                {
                    mockLocationProvider.removeMockLocationProvider();
                    mockLocationProvider.stop();
                    mockLocationProvider = null;
                }
                mockLocationProvider = new MockLocationProvider( locationManager, mocLocationProvider, gpsData, true);
                mockLocationProvider.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // The status listener requests updates again when GPS reports it has started.
            locationManager.addGpsStatusListener(mGPSStatuslistener);

            if (mLocationListener != null) {
                Logger.d(TAG, "requestLocationUpdates");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DIST_METERS, mLocationListener);
            }
        }
    }

    /**
     * Builds the listener once; setupLocationSource reuses it until stopLocationUpdates sets it to
     * null.
     */
    private void initLocationListener() {
        Logger.d(TAG, "initLocationListener");
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                // Order of work for each fix: re-arm the three-second zero-speed timer and the
                // battery watchdog, run the threat checks on the raw fix, store a copy, push the
                // location to the detector, run the speed logic, request the speed limit at most
                // every 15 s, adjust city mode, and broadcast the fix.
                if (loc != null) {
                    Logger.d(TAG, "onLocationChanged " + loc.toString());
                    Logger.e(TAG, "onLocationChanged : "+loc.toString() ,true);
                    setSpeedToZeroIfStationary(loc);

                    //restart timer for battery saving
                    resetConserveBatteryWatchdog();

                    // Threat checks need a heading, so fixes without a bearing skip them. They run
                    // before currentLocation is replaced.
                    if (loc.hasBearing()) {
                        updateAlerts(loc);
                    }
                    // With no speed, or speed 0, the fix takes the bearing of the previous
                    // location, so the stored heading does not jump while the vehicle is stopped.
                    if (!loc.hasSpeed() || loc.getSpeed() == 0) {
                        loc.setBearing(currentLocation.getBearing());
                    }

                    currentLocation = new Location(loc);
                    if (BTData.isDeviceConnected() && BTData.isDriveHdOrCBRadioDevice()) {
                        Logger.d(TAG, "CL: DIR_MOB_IRAD_CMD_SET_LOCATION");
                        // Command 76 carries the stored copy and is sent on each fix while one of
                        // these device types is connected.
                        byte[] commandPacket = PacketProcessing.constructCommandModePacket(76, currentLocation);
                        Logger.e(TAG,"Location sent :"+String.valueOf(currentLocation) +"\n CL: DIR_MOB_IRAD_CMD_SET_LOCATION sent packet : " + Arrays.toString(commandPacket),true);
                        BTManager.getInstance().write(commandPacket);
                    }
                    // checkSpeed receives meters per second and converts the value itself.
                    checkSpeed(loc.getSpeed());
                    int speed = LocationBasedUtilityMethods.getSpeedInMPH(loc.getSpeed());
                    int previous_speed = PersistentStoreHelper.getAutoCityHWSpeedValue();

                        long currenttime = System.currentTimeMillis();
                        // At eight fixes per second this lets about one fix in 120 request a speed
                        // limit. PersistentStoreHelper also records when the sync happened.
                        if( (currenttime - lasttime)> 15000)
                        {
                            PersistentStoreHelper.setLastSpeedSync();
                            lasttime = currenttime;
                            getSpeedLimit(loc);
                        }

                    Logger.d(TAG, "CL: " + "loc.getSpeed()" + loc.getSpeed() + "  : new : " + speed);
                    Logger.d(TAG, "CL: " + "previous_speed :" + previous_speed + "  : new : " + speed);


                    // Only in city mode 'H', 'C' or 'M' on a strict iRAD model is the mph speed
                    // stored and the sensitivity adjusted from the old and new speeds.
                    if ((PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 'H'
                            || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 'C'
                            || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 'M') && DetectorData.isStrictiRAD()) {
                        PersistentStoreHelper.setAutoCityHWSpeedValue(speed);
                        DetailedCityModeHelper.setSensitivityAuto(speed, previous_speed);
                    }


                    // Receivers get the raw fix, not the stored copy.
                    final Intent i = new Intent(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name());
                    i.putExtra("GPS_LOCATION_EXTRA", loc);
                    LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(i);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                Logger.d(TAG, "onProviderDisabled " + provider);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Logger.d(TAG, "onProviderEnabled " + provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Logger.d(TAG, "onStatusChanged to " + status);
            }

            // Each fix cancels the previous Timer and starts a new one. If no fix arrives within 3
            // s, a copy of the last fix with speed 0 is stored and broadcast, and checkSpeed(0)
            // ends any running speed alert. For example, with the last fix at t=0 the zero-speed
            // broadcast happens at t=3 s.
            private void setSpeedToZeroIfStationary(final Location curLoc) {
                Logger.d(TAG, "setSpeedToZeroIfStationary");
                if (speedTimer != null) {
                    speedTimer.cancel();
                }
                speedTimer = new Timer("SpeedTimer", false);
                speedTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            Logger.d(TAG, "Speed ZERO");
                            currentLocation = new Location(curLoc);
                            currentLocation.setSpeed(0);
                            final Intent i = new Intent(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name());
                            i.putExtra("GPS_LOCATION_EXTRA", currentLocation);
                            LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(i);
                            checkSpeed(0);
                        } catch (IllegalArgumentException | IllegalStateException exception) {

                        }
                    }
                }, 3 * 1000); //3 seconds.
            }
        };

    }

    /**
     * Speed goes from m/s to km/h by multiplying by 3.6, so 25 m/s becomes 90. The bearing is cut
     * to whole degrees. Locale.US keeps a dot as the decimal separator in the coordinates.
     * TLTServerHelper handles the request and its reply.
     */
    private void getSpeedLimit(final Location lastUpdate) {
        Logger.d("getSpeedLimit","getSpeedLimit");
        CobraLocationManager.initializeAndSetAID();
        final int curspeed = (int) ((lastUpdate.getSpeed() * (3600.0 / 1000.0)));
        String speedLimitURL =  String.format(Locale.US, "https://speedlimit.example/api/1.0/speed_limit?id=%s&lat=%f&lon=%f&hdng=%d&spdkph=%d",
                m_strAnonymousID, lastUpdate.getLatitude(), lastUpdate.getLongitude(), (int) lastUpdate.getBearing(), curspeed);
        TLTServerHelper.getInstance().SpeedLimitData(speedLimitURL);
    }
    /**
     * Yards come from meters times 1.0936; 100 m gives 109. Both results are cut to whole numbers.
     */
    public int getLBADistanceToThreat(boolean inMeters) {
        return (int) (inMeters ? metersToLBAThreat : (metersToLBAThreat * 1.093613298337708));
    }

    /**
     * Clears the over-limit start time and re-enables warnings that the user cancelled.
     */
    public void resetLastSpeedTimer() {
        lastSpeedExcessTime.set(0);
        mSpeedWarningCanceled = false;
    }

    /**
     * Converts m/s to km/h, or to mph when that unit is set, before all comparisons; 30 m/s gives
     * 108 km/h or about 67 mph. The same value drives city/highway switching and muting. The
     * warning is raised only when the setting is 'o', the user has not cancelled it, and no radar
     * or LBA alert screen is up; in any other case the alert is finished.
     */
    public void checkSpeed(final float newSpeed) {
        float f = newSpeed;
        f = f * 3.6f;
        if (PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph))) {
            f = f * 0.621371192f;
        }
        Logger.i(TAG, "CL: Current speed "+Float.toString(f)+" "+PersistentStoreHelper.getSpeedUnits());
        switchAutoCityHW(f);
        sendSpeedBasedMutingToDetector(f);
        long currentTime;
        if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_WARNING_SETTING.name()) == 'o'
                && !mSpeedWarningCanceled
                && !AlertDisplayScreenSelector.getInstance().isRadarOrLbaAlertDisplayUp()) {

            // The maximum is compared in the user's chosen units.
            if (f > PersistentStoreHelper.getMaxAllowedSpeedValue()) {
                currentTime = SystemClock.elapsedRealtime();

                // The first sample over the limit records the start time. Later samples keep it
                // until the excess ends.
                if (!exceedingSpeed.get()) {
                    exceedingSpeed.set(true);
                    lastSpeedExcessTime.set(currentTime);
                }

                // Times come from elapsedRealtime in milliseconds. The first over-limit sample
                // gives a difference of 0 and does nothing. A following sample between 30 and 300
                // ms later starts the alert; at 125 ms spacing, the second sample at 125 ms
                // qualifies. A sample outside that window, before the alert has played, finishes
                // it, and the cycle restarts.
                if (currentTime - lastSpeedExcessTime.get() > 30 ) {

                        if (currentTime - lastSpeedExcessTime.get() < 300 || mSpeedWarningAlertPlayed) {
                        //Start Alert
                        registerSpeedAlertReceiver();
                        // The detector gets the warning packet only on the first play, and only
                        // when it has display capability.
                        if (!mSpeedWarningAlertPlayed && DetectorData.getDisplayCapability()) {
                            sendSpeedWarningAlertToDetector(true);
                        }

                        //if app is in foreground
                        if (mainApp.isAppInForeground.get()) {
                            // In the foreground the alert screen is launched from the application
                            // context, which needs FLAG_ACTIVITY_NEW_TASK. In the background a
                            // SPEED_ALERT broadcast asks for a notification instead.
                            Context c = CobraApplication.getAppContext();
                            Intent startSpeedAlertIntent = new Intent(c, SpeedAlertScreen.class);
                            startSpeedAlertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            c.startActivity(startSpeedAlertIntent);

                            //Play Alert
                            if (!mSpeedWarningAlertPlayed) {
                                PlayVoicePrompt(84);
                            }
                            Logger.i(TAG, "checkSpeed excess show dialog!");
                        } else {
                            //send notification
                            Intent startSpeedAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.SPEED_ALERT.name());
                            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(startSpeedAlertIntent);
                            Logger.i(TAG, "checkSpeed excess show notification!");
                        }
                        // Set after either path, so the chime and the detector packet are not
                        // repeated on later samples.
                        mSpeedWarningAlertPlayed = true;

                    } else {
                        finishSpeedAlert();
                    }
                }
            } else {
                //speed is within the allowed limit
                finishSpeedAlert();
            }

        } else {
            finishSpeedAlert();
        }
    }

    /**
     * Returns at once unless a speed excess was active. Otherwise it turns off the detector
     * warning, unregisters the cancel receiver, clears the state, and broadcasts
     * FINISH_SPEED_ALERT so the alert screen closes.
     */
    public void finishSpeedAlert() {
        if (exceedingSpeed.get()) {
            //Only if alert was on previously.
            //Stop Alert
            if (DetectorData.getDisplayCapability()) {
                sendSpeedWarningAlertToDetector(false);
            }
            mSpeedWarningAlertPlayed = false; //it can be played again.

            //Remove Alert
            unregisterSpeedAlertReceiver();

            //send internal msg for dismissing alert dialog. Speed alert Screen will see this and will dismiss itself.
            exceedingSpeed.set(false);
            Intent stopSpeedAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_SPEED_ALERT.name());
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(stopSpeedAlertIntent);

        }
    }

    /**
     * The on packet sends state 1 with info 67; the off packet sends state 0 with info 0.
     */
    private void sendSpeedWarningAlertToDetector(boolean isOn) {
        Logger.d(TAG, "CL: sendSpeedWarningAlertToDetector isOn= " + isOn);
        int alertInfo2 = 0;
        if (isOn) {
            alertInfo2 = 67;
        }
        byte[] packetData = PacketProcessing.constructAlertModePacket(84, 0, 0, 0, isOn ? 1 : 0, alertInfo2, 0, 0, 0, 0L);
        BTManager.getInstance().write(packetData);
    }

    /**
     * Sends the current fix's speed, in km/h or mph as in checkSpeed(), to the city/highway and muting logic.
     */
    public void updateSpeedBasedSettingsToDetector() {
        // Uses the stored location, which the zero-speed timer may have set to speed 0.
        float f = getCurrentLocation().getSpeed() * 3.6f;
        if (PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph))) {
            f = f * 0.621371192f;
        }
        switchAutoCityHW(f);
        sendSpeedBasedMutingToDetector(f);
    }

    /**
     * Passing the stored setting minus one makes the comparison in sendSpeedBasedMutingToDetector
     * true; for example, setting 20 gives 19 and 20 >= 19. So the mute command goes out when the
     * feature is not 'f' and muting is not already set.
     */
    public void initSpeedBasedSettingsToDetector() {
        float f = PersistentStoreHelper.getSpeedBasedMuteValue()-1;
        sendSpeedBasedMutingToDetector(f);
    }

    /**
     * Acts only while a strict 9200 or other iRad model is connected. The speed is cut to an
     * integer: with setting 20, 18.7 becomes 18 and mutes, and 25 later unmutes. The flag makes
     * sure that a single packet is sent per transition.
     */
    private void sendSpeedBasedMutingToDetector(float newSpeed) {
        Logger.d(TAG, "CL: sendSpeedBasedMutingToDetector, newSpeed = " + newSpeed);
        Logger.d(TAG, "CL: feature SPEED_BASED_MUTE = " + PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()));
        Logger.d(TAG, "CL: BTData.isDeviceConnected() = " + BTData.isDeviceConnected());
        if (BTData.isDeviceConnected()) {
            if (DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {

                int speedMuteSetting = PersistentStoreHelper.getSpeedBasedMuteValue();
                int command = 109; // mute all alerts
                Logger.d(TAG, "CL: speedMuteSetting = " + speedMuteSetting);
                Logger.d(TAG, "CL: isSpeedBasedMutingSet.get() = " + isSpeedBasedMutingSet.get());
                if (speedMuteSetting >= (int) newSpeed && PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()) != 'f') {

                    if (!isSpeedBasedMutingSet.get()) {
                        isSpeedBasedMutingSet.set(true);
                        Logger.d(TAG, "CL: MUTE_ALL_ALERTS");

                        byte[] commandPacket = PacketProcessing.constructCommandModePacket(command, 0);
                        BTManager.getInstance().write(commandPacket);
                    }

                } else {
                    // no more muting
                    if (isSpeedBasedMutingSet.get()) {
                        command = 117; // unmute all alerts
                        isSpeedBasedMutingSet.set(false);
                        Logger.d(TAG, "CL: UNMUTE_ALL_ALERTS");


                        byte[] commandPacket = PacketProcessing.constructCommandModePacket(command, 0);
                        BTManager.getInstance().write(commandPacket);
                    }
                }
            }
        }
    }

    /**
     * Passes the whole-number speed, in the user's units, to the city/highway logic for strict
     * 9200 models while connected.
     */
    public void switchAutoCityHW(final float newSpeed) {
        Logger.d(TAG, "CL: SwitchAutoCityHW");
        if (BTData.isDeviceConnected()) {
            if (DetectorData.isStrict9200Model()) {
                DetailedCityModeHelper.setAutoCityHW((int)newSpeed);
            }
        }
    }

    /**
     * Loads threats from the local store inside a bounding box of 900 m around the fix, matching
     * the largest alert distance. Only a non-null empty result, for a grid cell with nothing
     * stored locally, starts a server area query with argument 5. After that, checkThreat runs.
     */
    private void updateAlerts(final Location currentLocation) {
        Logger.d(TAG, "CobraLocationManager.callLocationUpdate");
        GridCoordinate currentGAID = ThreatGrid.returnCurrentGAID(currentLocation.getLatitude(), currentLocation.getLongitude());
        if (!currentGAID.equals(m_lastGAID)) {
            //Update last GAID value so that we dont run unnecessary queries.
            m_lastGAID = currentGAID;

            // send the registration GCM regId to cloud
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name());
            // Sent only when the fix moves into a different grid cell, so repeated fixes in one
            // cell do not rebroadcast.
            LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).sendBroadcast(intent);
        }
        //Get the threat list near our current location
        AreaBounds boundingBox = ThreatGrid.gpsBounds(currentLocation.getLatitude(), currentLocation.getLongitude(), 900.0);
        ThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(boundingBox);


        //If we dont have any threat in our area, then query the server
        if (ThreatObjectList != null && ThreatObjectList.isEmpty() && !ThreatStoreDBOpenHelper.getInstance().AreThreatsStoredLocally(currentGAID)) {
            //Query server.
            TLTServerHelper.getInstance().AreaQuery(true, currentGAID, 5);
        }

        checkThreat(currentLocation);
    }

    // Loop through all active threats and see which one is closer. See if closer threat has higher priority. If so, notify.
    // Calls the receiver of Broadcast Message CobraInternalMessages.LBA_ALERT with corresponding messages and intent parameters
    private void checkThreat(Location currentUserLocation) {

        // A null or empty threat list leaves the previous-threat state untouched. Otherwise the
        // lists are filtered first, because both Obtain methods read only the filtered lists. The
        // picks are then compared with the previous fix's picks and stored for the next fix.
        if (ThreatObjectList != null && !ThreatObjectList.isEmpty()) {

            FilterThreatObjectsList(currentUserLocation);

            ThreatObject currentHighestPriorityActiveLBAThreatObject = ObtainHighestPriorityLBA(currentUserLocation);

            // The previous radar zone is passed in so its report time is the baseline for breaking
            // ties.
            ThreatObject currentHighestPriorityActiveRadarZoneThreatObject = ObtainHighestPriorityRadarZone(currentUserLocation, PreviousHighestPriorityActiveRadarZoneThreatObject);
            /////////////////////////////////////
            ///////   LBA
            ////////////////////////////////////
            if (currentHighestPriorityActiveLBAThreatObject.isValid()) {
                boolean displayLBA = true;
                // A different threat id replaces whatever was shown. The same id stays hidden
                // after a cancel or finish until a different threat takes over.
                if (currentHighestPriorityActiveLBAThreatObject.AreThreatIDsDifferent(PreviousHighestPriorityActiveLBAThreatObject)) {

                    if (PreviousHighestPriorityActiveLBAThreatObject.isValid()) {
                        //Cancel previous alert that is currently playing and play new alert
                        finishLBAAlert();
                    }
                } else {
                    if (mActiveLBAThreatCanceled) {
                        displayLBA = false;
                    }
                }

                if (displayLBA) {
                    //remove Speed Alert while LBA is being displayed.
                    finishSpeedAlert();

                    // After the display, the cancel flag is cleared. This keeps the radar-zone
                    // branch below from running while an LBA alert is shown.
                    DisplayLBAAlert(currentHighestPriorityActiveLBAThreatObject, currentUserLocation);
                    mActiveLBAThreatCanceled = false;
                    // Remove current RadarZoneThreat to ensure we dont display both LBA and RadarZone Alerts.
                    if (PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType != 0) {
                        //Save away Current, Cancel Current and set the threat type to none
                        PreviousHighestPriorityActiveRadarZoneThreatObject.m_PreviousThreatType = PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType;
                        // Update display immediately
                        RadarZoneData.getInstance().removeRadarZone();
                        // Setting the type to 0 after saving it in m_PreviousThreatType clears the
                        // radar-zone display, so an LBA alert and a radar-zone alert are never
                        // shown at the same time.
                        PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType = 0;
                    }
                }
            } else {
                //Currently do not have any active threat to display. If previously we had, cancel it
                if (PreviousHighestPriorityActiveLBAThreatObject.isValid()) {

                    //Keep the previous threat while still heading towards it.
                    Location threatObjectLocation = new Location("Threat Object");
                    // With no LBA threat in the filtered list, the previous threat is kept while
                    // checkHeadingLastThreat says the user still heads toward its start point;
                    // otherwise the alert is finished.
                    threatObjectLocation.setLatitude(PreviousHighestPriorityActiveLBAThreatObject.m_ThreatVector.startLatitude);
                    threatObjectLocation.setLongitude(PreviousHighestPriorityActiveLBAThreatObject.m_ThreatVector.startLongitude);
                    double distance = currentUserLocation.distanceTo(threatObjectLocation);
                    if (checkHeadingLastThreat(currentUserLocation, threatObjectLocation, distance)) {
                        currentHighestPriorityActiveLBAThreatObject = PreviousHighestPriorityActiveLBAThreatObject;
                    } else {
                        finishLBAAlert();
                    }
                }
            }

            /////////////////////////////////////
            ///////   Radarzone
            ////////////////////////////////////
            if (mActiveLBAThreatCanceled && (currentHighestPriorityActiveRadarZoneThreatObject.AreThreatIDsDifferent(PreviousHighestPriorityActiveRadarZoneThreatObject))) {
                // Runs only while no LBA alert is active and the radar pick has a different id
                // from the previous one.
                if (PreviousHighestPriorityActiveRadarZoneThreatObject.isValid()) {

                    Location threatObjectLocation = new Location("Threat Object");
                    threatObjectLocation.setLatitude(PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLatitude);
                    threatObjectLocation.setLongitude(PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLongitude);

                    Location threatObjectEndLocation = new Location("Threat Object");
                    threatObjectEndLocation.setLatitude(PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.endLatitude);
                    threatObjectEndLocation.setLongitude(PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.endLongitude);

                    double midLaitude = (PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLatitude + PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.endLatitude) / 2;
                    double midLongitude = (PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLongitude + PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.endLongitude) / 2;

                    Location midpoint = new Location("Mid Point");
                    midpoint.setLatitude(midLaitude);
                    midpoint.setLongitude(midLongitude);

                    // The fixed distance 899 with speed 23 selects zone 1 and an allowed deviation
                    // of asin(50/899), about 3.2 degrees. The previous zone is dropped unless the
                    // heading points within that angle of its start or its end.
                    if (!checkHeading(currentUserLocation, threatObjectLocation, 899, 23) && !checkHeading(currentUserLocation, threatObjectEndLocation, 899, 23)) {
                        PreviousHighestPriorityActiveRadarZoneThreatObject.invalidate();
                    }
                }
                if (currentHighestPriorityActiveRadarZoneThreatObject.isValid()) {
                    // A still-valid previous zone of higher priority than the new pick is kept.
                    // With no new pick, the previous valid zone is kept.
                    if (PreviousHighestPriorityActiveRadarZoneThreatObject.isValid() && (lastRadarZonePriority > getRadarZoneThreatPriority(currentHighestPriorityActiveRadarZoneThreatObject.m_ThreatType))) {
                        currentHighestPriorityActiveRadarZoneThreatObject = PreviousHighestPriorityActiveRadarZoneThreatObject;


                    }
                } else {

                    if (PreviousHighestPriorityActiveRadarZoneThreatObject.isValid()) {
                        currentHighestPriorityActiveRadarZoneThreatObject = PreviousHighestPriorityActiveRadarZoneThreatObject;

                    }

                }
                UpdateAppAndAlertUserOfCurrentRadarZone(currentHighestPriorityActiveRadarZoneThreatObject);
            }

            PreviousHighestPriorityActiveLBAThreatObject = currentHighestPriorityActiveLBAThreatObject;
            PreviousHighestPriorityActiveRadarZoneThreatObject = currentHighestPriorityActiveRadarZoneThreatObject;
        }
    }

    // Display the color alert and play voice prompt if necessary
    private void UpdateAppAndAlertUserOfCurrentRadarZone(ThreatObject tempThreatObject) {

        // The sound plays only when the priority rises and the new level is not 1. For example, 1
        // to 3 plays, 3 to 2 is silent, and 0 to 1 is silent.
        int NewRadarZonePriority = getRadarZoneThreatPriority(tempThreatObject.m_ThreatType);

        //Play Alert If New Zone Level > Old Zone Level. In the case of Zone levels being the same we dont play any sound
        if (NewRadarZonePriority > lastRadarZonePriority && NewRadarZonePriority != 1) {
            //Play Alert for Level Increase
            PlayRadarZoneLevelIncreaseWarningSound();
        }

        lastRadarZonePriority = NewRadarZonePriority;


        if (tempThreatObject.m_ThreatType == 0) {
            Logger.i(TAG, "Updating with THREAT_NONE");
        }
        RadarZoneData.getInstance().changeRadarZone(tempThreatObject);
    }

    private void PlayRadarZoneLevelIncreaseWarningSound() {
        PlayVoicePrompt(65);
    }

    //Obtain highest priority radar zone by ensuring color code priority. If equal priority exists pick the one more recently reported
    private ThreatObject ObtainHighestPriorityRadarZone(Location location, ThreatObject tempPreviousHighestPriorityActiveLBAThreatObject) {
        // Any positive priority above the best seen so far replaces the pick. On an equal
        // priority, a candidate reported later than the previous zone replaces it, so the last
        // such entry in list order wins. While nothing better has been seen, a type with priority
        // 0 can also be picked through this equal-priority branch.
        ThreatObject HighestActiveRadarZoneThreatObject = new ThreatObject(-1);
        long LastThreatLastReported = tempPreviousHighestPriorityActiveLBAThreatObject.m_DateTime;
        int PreviousThreatPriority = 0;
        for (int i = 0; i < FilteredActiveRadarZoneThreatList.size(); i++) {
            ThreatObject tempThreatObject = FilteredActiveRadarZoneThreatList.get(i);
            if (getRadarZoneThreatPriority(tempThreatObject.m_ThreatType) > PreviousThreatPriority) {
                HighestActiveRadarZoneThreatObject = tempThreatObject;
                PreviousThreatPriority = getRadarZoneThreatPriority(tempThreatObject.m_ThreatType);

            } else if (getRadarZoneThreatPriority(tempThreatObject.m_ThreatType) == PreviousThreatPriority) {
                PreviousThreatPriority = getRadarZoneThreatPriority(tempThreatObject.m_ThreatType);
                if (tempThreatObject.m_DateTime > LastThreatLastReported) {
                    HighestActiveRadarZoneThreatObject = tempThreatObject;
                }
            }
        }

        return HighestActiveRadarZoneThreatObject;
    }

    //Giving each threatRadarZoneColor a priority
    private int getRadarZoneThreatPriority(int threatType) {
        // Types 67, 66 and 68 rank 1, 2 and 3. Every other type ranks 0.
        int tempPriority = 0;
        switch (threatType) {
            case 67:
                tempPriority = 1;
                break;
            case 66:
                tempPriority = 2;
                break;
            case 68:
                tempPriority = 3;
                break;
            default:
                break;
        }
        return tempPriority;
    }

    //Obtain highest priority LBA by ensuring color code priority. If equal priority exists pick closer threat
    private ThreatObject ObtainHighestPriorityLBA(Location userLocation) {
        // getLBAThreatPriority returns 1 for every type, so the nearest start point wins. A threat
        // more than 900 m away is never picked, and with equal distances the later entry in the
        // list wins because of <=. Type 999 is skipped unless the PokemonManager alert setting is
        // on.
        ThreatObject HighestActiveLBAThreatObject = new ThreatObject(-1);
        //initialize to the largest alert distance.
        double lastThreatDistance = 900;
        int PreviousThreatPriority = 0;
        for (int i = 0; i < FilteredActiveLBAThreatList.size(); i++) {
            ThreatObject tempThreatObject = FilteredActiveLBAThreatList.get(i);
            //Reject pokemons if pokemon pref is turned off.
            if(tempThreatObject.m_ThreatType != 999 || PokemonManager.getInstance().isPokemonAlertsSettingOn()) {
                if (getLBAThreatPriority(tempThreatObject.m_ThreatType) >= PreviousThreatPriority) {
                    //At this point if equal Priority exists select the one that is closest to travel
                    PreviousThreatPriority = getLBAThreatPriority(tempThreatObject.m_ThreatType);
                    double distanceToThreat = distanceToLatLong(userLocation, tempThreatObject.m_ThreatVector.startLatitude, tempThreatObject.m_ThreatVector.startLongitude);
                    if (distanceToThreat <= lastThreatDistance) {
                        lastThreatDistance = distanceToThreat;
                        HighestActiveLBAThreatObject = tempThreatObject;
                    }
                }
            }
        }
        return HighestActiveLBAThreatObject;
    }

    /**
     * Android's distanceTo gives the distance in meters to the given coordinates.
     */
    private double distanceToLatLong(Location userLocation, double destLatitue, double destlongitue){
        Location threatObjectLocation = new Location("Threat Object");
        threatObjectLocation.setLatitude(destLatitue);
        threatObjectLocation.setLongitude(destlongitue);
        return userLocation.distanceTo(threatObjectLocation);
    }

    //Give priority to LBA based on ThreatType.
    private int getLBAThreatPriority(int m_ThreatType) {
        // Returns 1 for every type, so ObtainHighestPriorityLBA ranks by distance alone.
        return 1;
    }

    //Filter and popupate the Radar Zone Threat List and LBA List based on Intelliscope
    private void FilterThreatObjectsList(Location userLocation) {
        // Both lists are cleared and rebuilt from ThreatObjectList on every call. Only threats
        // that pass the heading filter are kept.
        FilteredActiveLBAThreatList.clear();
        FilteredActiveRadarZoneThreatList.clear();
        for (int i = 0; i < ThreatObjectList.size(); i++) {
            ThreatObject tempThreatObject = ThreatObjectList.get(i);

            // If the direction of movement is in front.
            if (FilterBasedOnIntelliscope(userLocation, tempThreatObject)) {
                // Types up to 65 go to the LBA list. Type 999 goes there only when either
                // PokemonManager setting is on, and is dropped otherwise. Every other type goes to
                // the radar-zone list.
                if (tempThreatObject.m_ThreatType <= 65 || (tempThreatObject.m_ThreatType == 999 &&
                        (PokemonManager.getInstance().isDisplayPokemonSettingOn()
                                || PokemonManager.getInstance().isPokemonAlertsSettingOn()))){
                    FilteredActiveLBAThreatList.add(tempThreatObject);
                } else if (tempThreatObject.m_ThreatType != 999){
                    FilteredActiveRadarZoneThreatList.add(tempThreatObject);
                }
            }
        }
    }

    /**
     * Plain average of the end coordinates; for example, start (10, 20) and end (12, 24) give (11,
     * 22).
     */
    Location midPointCalculation(ThreatObject tempThreatObject) {
        double midLaitude = (tempThreatObject.m_ThreatVector.startLatitude + tempThreatObject.m_ThreatVector.endLatitude) / 2;
        double midLongitude = (tempThreatObject.m_ThreatVector.startLongitude + tempThreatObject.m_ThreatVector.endLongitude) / 2;
        Location midpoint = new Location("Mid Point");
        midpoint.setLatitude(midLaitude);
        midpoint.setLongitude(midLongitude);
        return midpoint;
    }

    /**
     * Haversine distance using 6378137 m as the earth radius. For example, a latitude difference
     * of 0.001 degrees gives 0.001 × π/180 × 6378137, about 111 m.
     */
    double calculateDistance(final Location lfrom, final Location lto) {
        final double R = 6378137; // Radius of earth in meters.
        double rlat1 = (lto.getLatitude() - lfrom.getLatitude()) * M_PI / 180;
        double rlon1 = (lto.getLongitude() - lfrom.getLongitude()) * M_PI / 180;
        double a = Math.sin(rlat1 / 2) * Math.sin(rlat1 / 2) + Math.cos(lfrom.getLatitude() * M_PI / 180) * Math.cos(lto.getLatitude() * M_PI / 180) * Math.sin(rlon1 / 2) * Math.sin(rlon1 / 2);
        double c = 2 * Math.atan2(StrictMath.sqrt(a), StrictMath.sqrt(1 - a));
        double d = R * c;
        return d;
    }

    // A threat passes if the user is heading towards either its start or its end point.
    private boolean FilterBasedOnIntelliscope(Location userLocation, ThreatObject tempThreatObject) {

        // The start point is checked first, and the end point only when the start fails. Both
        // checks use the user's speed cut to whole m/s to choose the speed band.
        boolean InSameDirection = false;

        Location threatObjectLocation = new Location("Threat Object");
        threatObjectLocation.setLatitude(tempThreatObject.m_ThreatVector.startLatitude);
        threatObjectLocation.setLongitude(tempThreatObject.m_ThreatVector.startLongitude);

        double distance = userLocation.distanceTo(threatObjectLocation);

        if ((InSameDirection = checkHeading(userLocation, threatObjectLocation, distance, (int) userLocation.getSpeed()))) {
            return InSameDirection;

        } else {
            threatObjectLocation.setLatitude(tempThreatObject.m_ThreatVector.endLatitude);
            threatObjectLocation.setLongitude(tempThreatObject.m_ThreatVector.endLongitude);

            distance = userLocation.distanceTo(threatObjectLocation);

            if ((InSameDirection = checkHeading(userLocation, threatObjectLocation, distance, (int) userLocation.getSpeed()))) {
                return  InSameDirection;
            }
        }
        return InSameDirection;
    }

    // Allowed heading deviation in degrees for a threat within 900 meters, 0 otherwise.
    double calculateHeadingDelta(double distance, double distanceinterpolate, int distancezone) {
        // Beyond 900 m the allowed deviation is 0, so only an exact heading match passes. The zone
        // argument does not change the result.
        double delta;
        delta = 0;
        if (distance <= 900) {
            delta = calculateDegreesDelta(distance, distanceinterpolate);
        }
        return delta;
    }

    // delta = arcsin(deviation / distance), capped at 90 degrees

    double calculateDegreesDelta(double distance, double distanceInterpolated) {

        // For example, a distance of 100 m with a 50 m deviation gives asin(0.5), which is 30
        // degrees. At 900 m the same deviation gives about 3.2 degrees.
        return RADIANS_TO_DEGREES(calculateRadiansDelta(distance, distanceInterpolated));
    }


    double calculateRadiansDelta(double distance, double distanceInterpolated) {
        // sin theta = deviation / distance
        // theta = sin_inverse(deviation / distance)
        if (distanceInterpolated > distance) return Math.asin(1);
        return Math.asin(distanceInterpolated / distance);
    }


    /**
     * Converts with the class's M_PI; π gives 180.
     */
    double RADIANS_TO_DEGREES(double angle) {
        return  angle / M_PI * 180;
    }

    //Method to calculate the heading angle between the current user location and forward lat, lng.
    private boolean checkHeading(Location currentLocation, Location alertLocation, double distancezone1, int currentTimeHeading) {
        // Passes when the angle between the user's bearing and the bearing to the point is within
        // arcsin(50 / distance), and the point lies in a zone of the user's speed band. A point in
        // zone 0, or a negative speed that falls in no band, gives false.
        int currentBearing;
        int alertBearing;
        int headingDelta = 0;
        double interpolatedelta = 0;
        int distancezone = 0;

        boolean ret = false;

        if (alertLocation == null || currentLocation == null) {
            return ret;
        }

        currentBearing = (int) currentLocation.getBearing();

        double distance = distancezone1;


        // bearingTo returns degrees from -180 to 180, so negative values are moved into 0 to 360
        // to match getBearing.
        alertBearing = (int) currentLocation.bearingTo(alertLocation);

        if (alertBearing < 0) {
            alertBearing += 360;
        }


        // Smallest angle between the current bearing and the bearing to the alert
        headingDelta = Math.abs(alertBearing - currentBearing);
        // For example, a bearing of 10 against an alert at 350 gives 340, which folds to 20.
        if (headingDelta >= 180) {
            headingDelta = 360 - headingDelta;
        }

        // A point out of range for the speed gives zone 0, and no branch below accepts zone 0.
        distancezone = getDistanceZoneBasedOnSpeedAndDistance(currentTimeHeading, distance);

        interpolatedelta = calculateHeadingDelta(distance, 50, distancezone);

        Log.d("CheckingHeadingFirst", "-Headingdelta-" + headingDelta + "-interpolatedelata-" + interpolatedelta + "-currentBearing-" + currentBearing);

        // The test is the same in every band and zone. What the speed changes is which distances
        // produce a nonzero zone.
        if (currentTimeHeading > 22.35) {
            if (distancezone == 1) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            } else if (distancezone == 2) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            } else if (distancezone == 3) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            }
        } else if (currentTimeHeading <= 22.35 && currentTimeHeading > 11.18) {
            if (distancezone == 1) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            } else if (distancezone == 2) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            } else if (distancezone == 3) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            }
        } else if (currentTimeHeading <= 11.18 && currentTimeHeading >= 0) {
            if (distancezone == 1) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            } else if (distancezone == 2) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            } else if (distancezone == 3) {
                ret = (headingDelta <= interpolatedelta) ? true : ret;
            }
        }
        return ret;

    }

    /**
     * Used to keep an LBA threat that has left the filtered list. It applies the arcsin(50 /
     * distance) tolerance to the actual distance, without any zone limit by speed.
     */
    private boolean checkHeadingLastThreat(Location currentLocation, Location alertLocation, double distance) {

        int currentBearing;
        int alertBearing;
        int headingDelta = 0;
        boolean ret = false;
        double interpolatedelta = 0;

        if (alertLocation == null || currentLocation == null) {
            return ret;
        }
        currentBearing = (int) currentLocation.getBearing();

        alertBearing = (int) currentLocation.bearingTo(alertLocation);

        if (alertBearing < 0) {
            alertBearing += 360;
        }

        // Smallest angle between the current bearing and the bearing to the alert
        headingDelta = Math.abs(alertBearing - currentBearing);
        if (headingDelta >= 180) {
            headingDelta = 360 - headingDelta;
        }

        interpolatedelta = calculateHeadingDelta(distance, 50, 1);


        Log.d("CheckingHeading", "-Headingdelta-" + headingDelta + "-interpolatedelata-" + interpolatedelta + "-currentBearing-" + currentBearing);
        ret = (headingDelta <= interpolatedelta) ? true : ret;
        return ret;
    }



    //Method to determine the distance zone (1 = green, 2 = yellow, 3 = red, 0 = out of range) based on speed and distance
    private int getDistanceZoneBasedOnSpeedAndDistance(int speed, double distanceinterpolate) {

        // Speed is in whole m/s. For example, 15 m/s falls in the middle band, where 180 m is zone
        // 2 and 600 m is zone 0. Above 22.35 m/s the zone edges are 150, 400 and 900 m.
        int distancezone = 0;

        if (speed > 22.35) {
            if (distanceinterpolate <= 150) {
                distancezone = 3;
            } else if (distanceinterpolate <= 400) {
                distancezone = 2;
            } else if (distanceinterpolate <= 900) {
                distancezone = 1;
            }
        } else if (speed <= 22.35 && speed > 11.18) {

            if (distanceinterpolate <= 100) {
                distancezone = 3;
            } else if (distanceinterpolate <= 200) {
                distancezone = 2;
            } else if (distanceinterpolate <= 500) {
                distancezone = 1;
            }
        } else if (speed <= 11.18) {

            if (distanceinterpolate <= 50) {
                distancezone = 3;
            } else if (distanceinterpolate <= 100) {
                distancezone = 2;
            } else if (distanceinterpolate <= 200) {
                distancezone = 1;
            }
        }

        return distancezone;
    }


    //Method to determine the Green zone distance for particular speed above which the heading alerts are not displayed based on speed
    public double getGreenZoneDistanceBasedOnSpeed(double speed) {

        // A negative speed falls in no branch and keeps 900.
        double greendistance = 900;
        if (speed > 22.35) {
            greendistance = 900;
        } else if (speed <= 22.35 && speed > 11.18) {
            greendistance = 500;
        } else if (speed <= 11.18 && speed >= 0) {
            greendistance = 200;
        }

        return greendistance;
    }

    // it should do two things. Send Activation code and an alert sound play.
    private void DisplayLBAAlert(ThreatObject highestPriorityActiveLBAThreatObject, Location UserLocation) {
        // Stops early if the user has switched off this threat type. The zone is then computed
        // from the current distance, and the alert is activated only when the zone rises.
        Logger.i(TAG, "ALERTTEST: alert to be displayed. Type:" + highestPriorityActiveLBAThreatObject.m_ThreatType);

        if(!ThreatValidation.isThreatSettingOn(highestPriorityActiveLBAThreatObject.m_ThreatType)){
            Logger.i(TAG, "ALERTTEST: abort. ThreatSetting no on for this alert.");
            return;
        }

        int threatType = highestPriorityActiveLBAThreatObject.m_ThreatType;
        int threatQualifier1 = highestPriorityActiveLBAThreatObject.m_ThreatQualifier1;
        int threatQualifier2 = highestPriorityActiveLBAThreatObject.m_ThreatQualifier2;
        int threatID = highestPriorityActiveLBAThreatObject.m_RecordID;
        int currentSpeed = (int) UserLocation.getSpeed();
        long dateTime = highestPriorityActiveLBAThreatObject.m_DateTime;
        double latitude = highestPriorityActiveLBAThreatObject.m_ThreatVector.startLatitude;
        double longitude = highestPriorityActiveLBAThreatObject.m_ThreatVector.startLongitude;

        // Stored for the resend loop and for getLBADistanceToThreat.
        metersToLBAThreat = distanceToLatLong(UserLocation, latitude, longitude);
        int newZone = getDistanceZoneBasedOnSpeedAndDistance(currentSpeed, metersToLBAThreat);
        Logger.i(TAG, "ALERTTEST: speed: "+currentSpeed+" dist: "+metersToLBAThreat+" zone: "+newZone+"threatID :"+threatID);
        /*
        Alert Zones: Green = 1, Yellow = 2, Red = 3;
        */
        /* Prevent alerts from being dislayed more than once. */
        if (newZone <= lastAlertZone) {
            // For example, zones 1, 2, 2, 1, 2 activate on the first, second and fifth fix. The
            // repeat and the drop only update lastAlertZone.
            Logger.i(TAG, "ALERTTEST: abort. newZone < lastAlertZone. "+newZone+" vs "+lastAlertZone);
            lastAlertZone = newZone;
        } else {
            // Threat type 64 is not alerted in zone 1; it waits for a higher zone.
            if (newZone == 1 && threatType == 64) {
                Logger.i(TAG, "ALERTTEST: abort. green zone and manual alert.");
                lastAlertZone = newZone;
            } else {
                ActivateLBAAlert(threatID, threatType, threatQualifier1, threatQualifier2, newZone, currentSpeed, latitude, longitude, UserLocation, dateTime);
                /* Play one sound per alert */
                if (mLastLbaThreatId != threatID) {
                    // The voice prompt plays once per threat id, even when later zone rises
                    // activate the alert again.
                    PlayLBAAlertPrompt(threatType);
                    mLastLbaThreatId = threatID;
                } else {
                    Logger.i(TAG, "ALERTTEST: abort. mLastLbaThreatId == threatID.");

                }
                lastAlertZone = newZone;
            }
        }
    }

    /**
     * Unlike finishLBAAlert, this sends no dismiss broadcast. It closes the detector record only
     * when the detector has display capability. Setting the cancel flag keeps the same threat from
     * coming back in checkThreat.
     */
    public void cancelLBAAlert() {
        Logger.i(TAG, "cancelLBAAlert");
        // reset last zone
        lastAlertZone = 0;

        //If display capability exists, send terminate alert packets to BLE device
        if (DetectorData.getDisplayCapability()) {
            // Stops the resend loop before the close info goes out, so no start packet follows the
            // close.
            Logger.i(TAG, "Cancel SendAlerts Timer 3");
            cancelSendAlertsTimer();
            if (lbaActiveAlertsSentToDevice != null) {
                lbaActiveAlertsSentToDevice.sendAlertCloseInfoToDetector();
                lbaActiveAlertsSentToDevice = null;
            }
        }

        mActiveLBAThreatCanceled = true;

    }

    // Finish the LBA alerts.
    private void finishLBAAlert(){
        // Resets the zone, tells the alert screen to close, stops the resend loop, and sends close
        // info for any active record, whatever the display capability.
        Logger.i(TAG, "finishLBAAlerts");
        //reset last zone
        lastAlertZone = 0;
        // Send a message to AlertScreen Activity to turn off alert screen.
        final Intent finishLBAAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
        // Sent even when no alert is showing; setupLocationSource relies on this to clear an old
        // alert.
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(finishLBAAlertIntent);

        //Send terminate alert packets to the device
        Logger.i(TAG, "DetectorData.getDisplayCapability() = " + DetectorData.getDisplayCapability());
        Logger.i(TAG, "Cancel SendAlerts Timer 4");
        cancelSendAlertsTimer();
        if (lbaActiveAlertsSentToDevice != null) {
            lbaActiveAlertsSentToDevice.sendAlertCloseInfoToDetector();
            lbaActiveAlertsSentToDevice = null;
        }
        shutdown = true;
        mActiveLBAThreatCanceled = true;
    }

    private boolean isToPlayAlertOnPhone() {
        boolean val = false;
        // Plays on the phone when no detector is connected, when an S-series model is connected,
        // or when the voice mode setting is "Phone".
        if ((BTData.isDeviceConnected() && DetectorData.isSSeriesModel()) || !BTData.isDeviceConnected() || PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase("Phone")) {
            //play on phone
            val = true;
        }
        Logger.i(TAG,"CL: isToPlayAlertOnPhone:"+val);
        return val;
    }

    //Play Voice prompt according to all the alert to be played
    private void PlayVoicePrompt(int alertType) {
        // Each known prompt either plays a raw sound on the phone or sends an alert-mode packet to
        // the detector. Types not listed do nothing.
        Logger.d(TAG, "CL: Send Voice Prompt");
        byte[] byteArr;
        switch (alertType) {
            case 65://Radar zone level increase
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.threat, -1);
                } else {
                    //Send via Bluetooth to detector
                    if (!DetectorData.getDisplayCapability()) {
                        // A detector with display capability gets no packet here, because it
                        // receives the alert through the LBA record instead.
                        byteArr = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                        BTManager.getInstance().write(byteArr);
                    }
                }
                break;
            case 67://Caution area
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.voice_caution_area, -1);
                } else {
                    //Send via Bluetooth to detector
                    if (!DetectorData.getDisplayCapability()) {
                        byteArr = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                        BTManager.getInstance().write(byteArr);
                    }
                }
                break;
            case 68://User location area
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.voice_user_location_area, -1);
                } else {
                    //Send via Bluetooth to detector
                    if (!DetectorData.getDisplayCapability()) {
                        byteArr = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                        BTManager.getInstance().write(byteArr);
                    }
                }
                break;
            case 72://Photo enforcement area
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.voice_photo_enforcement_area, -1);
                } else {
                    //Send via Bluetooth to detector
                    if (!DetectorData.getDisplayCapability()) {
                        byteArr = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                        BTManager.getInstance().write(byteArr);
                    }
                }
                break;
            case 77://Speed trap area
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.voice_speed_trap_area, -1);
                } else {
                    //Send via Bluetooth to detector
                    if (!DetectorData.getDisplayCapability()) {
                        byteArr = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                        BTManager.getInstance().write(byteArr);
                    }
                }
                break;
            case 84://Speed warning
                if (isToPlayAlertOnPhone()) {
                    // Unlike the other prompts, the speed warning packet goes to the detector
                    // whatever its display capability.
                    AlertAudioManager.playSound(1, R.raw.chimetwo, -1);
                } else {
                    byteArr = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(byteArr);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Plays the voice prompt that belongs to the given LBA threat type.
     *
     * @param threatType
     */
    public void PlayLBAAlertPrompt(int threatType) {
        // Maps each threat type to one of four prompts. Types not listed play nothing.
        switch (threatType) {
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                PlayVoicePrompt(72);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                PlayVoicePrompt(67);
                break;

            case 10:
            case 11:
            case 13:
            case 28:
                PlayVoicePrompt(77);
                break;

            case 64:
                PlayVoicePrompt(68);
                break;

            case 999:
                PlayVoicePrompt(68);
                break;

            default:
                break;
        }
    }

    public void updateLBAAlertToDevice(int currDistanceToThreat, int countDown) {
        Logger.d(TAG, "updateLBAAlertToDevice lbaActiveAlertsSentToDevice = " + lbaActiveAlertsSentToDevice);
        // Only clears isNewLBA when a record is active.
        if (lbaActiveAlertsSentToDevice != null) {
            isNewLBA.set(false);
        }
    }

    //it should do two things. Send Activation code and an alert sound play.
    private void ActivateLBAAlert(int threatID, int threatType, int threatqualifier1, int threatqualifier2, int zone,
                                  int speed, double threatObjectLatitude, double threatObjectLongitude, Location UserLocation,
                                  long dateTime
    ) {
        // Send back the Intent to cobra alert display receiver with activation code and alert sound play.
        final Intent LBAAlert = new Intent(ConstantCodes.CobraInternalMessages.LBA_ALERT.name());



        // The broadcast carries the threat's fields and its zone, so the display receiver can show
        // the alert.
        LBAAlert.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), threatType);
        LBAAlert.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), threatqualifier1);
        LBAAlert.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), threatqualifier2);
        LBAAlert.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), threatObjectLatitude);
        LBAAlert.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), threatObjectLongitude);


        LBAAlert.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), threatID);
        LBAAlert.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), zone);


        // sendBroadcast returns true when at least one receiver matched.
        boolean activeLBAAlertsend = LocalBroadcastManager.getInstance(mainApp).sendBroadcast(LBAAlert);
        Logger.i(TAG, "ALERTTEST: activeLBAAlertsend ===="+activeLBAAlertsend);

        // Sending Alerts to the Detector
        if (DetectorData.getDisplayCapability()) {
            if (BTManager.isBleDevice()) {
                //For BLE Detectors
                LBAThreatDetectorRecord newThreat = new LBAThreatDetectorRecord(threatType, threatqualifier1,threatqualifier2,zone, threatObjectLatitude, threatObjectLongitude, (int) metersToLBAThreat, dateTime);
                // For BLE detectors the loop restarts only when no record is active or the threat
                // type changed. A zone change for the same type keeps the old record, and the loop
                // reads the live distance.
                Logger.i(TAG, "ALERTTEST: will send BLE version");

                int lastThreatType = 0;
                Logger.e(TAG,"lbaActiveAlertsSentToDevice 1!!! ");
                if (lbaActiveAlertsSentToDevice != null) {
                    Logger.e(TAG,"lbaActiveAlertsSentToDevice 2!!! ");
                    lastThreatType = lbaActiveAlertsSentToDevice.getThreatType();
                }

                Logger.e(TAG,"lastThreatType "+lastThreatType +"=="+"threatType=="+threatType);
                if (lastThreatType != threatType || lbaActiveAlertsSentToDevice == null) {
                    Logger.i(TAG, "Cancel SendAlerts Timer 5");
                    cancelSendAlertsTimer();
                    lbaActiveAlertsSentToDevice = newThreat;
                    Logger.e(TAG,"lbaActiveAlertsSentToDevice is new now!!! ");
                    shutdown = false;
                    startSendAlertsTimer();
                }

            } else {

                //For Non-BLE detectors
                LBAThreatDetectorRecord newThreat = new LBAThreatDetectorRecord(threatType, threatqualifier1, threatqualifier2, zone, threatObjectLatitude, threatObjectLongitude, (int) metersToLBAThreat, dateTime);
                Logger.i(TAG, "ALERTTEST: will send non-BLE version");

                int lastThreatType = 0;
                if (lbaActiveAlertsSentToDevice != null) {
                    lastThreatType = lbaActiveAlertsSentToDevice.getThreatType();
                }

                // Send the alert again if the threat type or the zone changed.
                if (lastThreatType != threatType || lastAlertZone != zone) {
                    // For non-BLE detectors a zone change also restarts the loop. lastAlertZone
                    // still holds the previous zone at this point, because DisplayLBAAlert updates
                    // it only after this call returns.
                    Logger.i(TAG, "Cancel SendAlerts Timer 2");
                    cancelSendAlertsTimer();
                    shutdown = false;
                    lbaActiveAlertsSentToDevice = newThreat;
                    startSendAlertsTimer();
                }
            }
        }
    }

    /**
     * Setting shutdown and removing the callbacks both stop the runnable.
     */
    private void cancelSendAlertsTimer() {
        if (sendAlertsTimer != null) {
            sendAlertsTimer.cancel();
            sendAlertsTimer.purge();
            sendAlertsTimer = null;
        }
        shutdown = true;
        if (myRunnable != null) {
            h.removeCallbacks(myRunnable);
            // Passing null removes every pending post and message on the shared handler, not only
            // this runnable.
            h.removeCallbacksAndMessages(null);
        }
    }

    //Sends the active LBA alert with the current distance to the device every second
    private void startSendAlertsTimer() {
        // The runnable runs once a second on the main looper and sends the record's start info
        // with the current distance. The distance is in meters, or in yards when the unit is mph.
        // For BLE detectors it also broadcasts LBA_DISTANCE_UPDATE. It reposts itself until
        // shutdown becomes true.
        myRunnable = new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG, "startSendAlertsTimer(), shutdown = " + shutdown);

                if (!shutdown) {
                    if (myRunnable != null && lbaActiveAlertsSentToDevice != null) {


                        Boolean inMeters = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.mph));
                        int dist = getLBADistanceToThreat(inMeters);
                        // BLE detectors also broadcast the distance, so the app's alert display
                        // can update its count.
                        if (BTManager.isBleDevice()) {

                            lbaActiveAlertsSentToDevice.sendAlertStartInfoToDetector(dist);
                            Logger.d(TAG, "startSendAlertsTimer(), dist = " + dist);
                            Logger.e(TAG, "updateDistance :startSendAlertsTimer ->" + dist);
                            Intent i = new Intent(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name());
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_DIST.name(), dist);
                            boolean send = LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).sendBroadcast(i);
                            Logger.e(TAG, "LocalBroadcastManager broacast ->" + send);

                        } else {
                            Logger.e(TAG, "startSendAlertsTimer(), else dist = " + dist);
                            lbaActiveAlertsSentToDevice.sendAlertStartInfoToDetector(dist);
                        }
                    } else {
                        Logger.i(TAG, "Cancel SendAlerts Timer 1");
                        if (myRunnable != null) {
                            h.removeCallbacks(myRunnable);
                            h.removeCallbacksAndMessages(null);
                        }
                    }
                    // Reached even after the callbacks were removed in the branch above, so only
                    // the shutdown flag ends the loop.
                    h.postDelayed(myRunnable, 1 * 1000);
                }
            }
        };

        // The first send happens one second after starting.
        h.postDelayed(myRunnable, 1 * 1000);
    }

    /**
     * Returns false if any exception is thrown, including the one from calling a null manager
     * after stopLocationUpdates.
     */
    public boolean isGpsProviderEnabled() {
        Logger.d(TAG, "isGpsProviderEnabled");
        boolean retVal = false;
        try {
            retVal = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException se) {
            Logger.d(TAG, "Security exception: " + se.getLocalizedMessage());
        } catch (IllegalArgumentException iae) {
            Logger.d(TAG, "Illegal argument: " + iae.getLocalizedMessage());
        } catch (Exception tex) {
            Logger.d(TAG, "Exception thrown: " + tex.getLocalizedMessage());
        }
        return retVal;
    }

    /**
     * With mock locations on, only the mock provider is stopped. Otherwise the listener is removed
     * and both the listener and the manager are set to null, which makes setupLocationSource
     * rebuild them. The zero-speed timer and the battery timer are cancelled in both cases.
     */
    public void stopLocationUpdates() {
        if(mainApp.usingMockLocations()){
            if(mockLocationProvider != null)
            {
                mockLocationProvider.removeMockLocationProvider();
                mockLocationProvider.stop();
                mockLocationProvider = null;
            }
        } else if (locationManager != null) {

            if (mLocationListener != null) {
                Logger.i(TAG, "removeLocationListener going through");
                locationManager.removeUpdates(mLocationListener);
                mLocationListener = null;
            }
            locationManager = null;
        }

        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer.purge();
        }
        if (conserveBatteryTimer != null) {
            conserveBatteryTimer.cancel();
            conserveBatteryTimer.purge();
        }
    }

    public String getTimeZoneID() {
        return mTimeZoneID;
    }
    /**
     * Stores the ID and, if no checker exists yet, starts a fixed-rate timer every minute. While
     * the device is connected and the default zone differs from the stored ID, the timer sends
     * commands 90 and 84 once each run. The stored ID is not changed here, so this repeats each
     * minute. When the device disconnects, the timer cancels itself.
     */
    public void setTimeZoneID(String id) {
        mTimeZoneID = id;

        if (checkTimeZoneTimer == null) {
            checkTimeZoneTimer = new Timer("checkTimeZoneTimer", false);
            checkTimeZoneTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (checkTimeZoneTimer != null && BTData.isDeviceConnected()) {
                        TimeZone timezoneone = TimeZone.getDefault();
                        if (!timezoneone.getID().equals(mTimeZoneID)) {
                            // set time zone, then set date
                            byte[] packetData = PacketProcessing.constructCommandModePacket(90, null);
                            BTManager.getInstance().write(packetData);
                            packetData = PacketProcessing.constructCommandModePacket(84, null);
                            BTManager.getInstance().write(packetData);
                        }
                    } else if (checkTimeZoneTimer != null) {
                        //Lets cancel this timer if the device is not connected.
                        checkTimeZoneTimer.cancel();
                        checkTimeZoneTimer = null;
                    }
                }
            }, 1*60*1000, 1*60*1000);
        }
    }

    public void stopConserverBatteryWatchdog() {
        if (conserveBatteryTimer != null) {
            // Synchronizing on the timer guards the cancel and null against a concurrent reset
            // that holds the same object.
            synchronized (conserveBatteryTimer) {
                conserveBatteryTimer.cancel();
                conserveBatteryTimer = null;
            }
        }
    }

    /**
     * Called on every fix, so the ten-minute countdown restarts each time. It fires only after ten
     * minutes without a fix, and then every ten minutes after that.
     */
    public void resetConserveBatteryWatchdog() {
        stopConserverBatteryWatchdog();

        conserveBatteryTimer = new Timer("conserveBatteryTimer", false);
        synchronized (conserveBatteryTimer) {
            conserveBatteryTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (mainApp != null) {
                        mainApp.switchPowerSaveMode(false);
                    }
                }
            }, CONSERVE_BATTERY_TIMER, CONSERVE_BATTERY_TIMER);
        }
    }

    /**
     * A non-empty stored country takes precedence; otherwise the display name of the device
     * locale's country is used.
     */
    public String getCountry(){
        String country;
        if(!"".equals(PersistentStoreHelper.getCountry())){
            country = PersistentStoreHelper.getCountry();
        }else{
            country = CobraApplication.getAppContext().getResources().getConfiguration().locale.getDisplayCountry();
        }
        return country;
    }

    /**
     * True when no country is stored, or the stored one matches the locale's display country,
     * ignoring case.
     */
    public boolean isDefaultCountry(){
        return getCountry().equalsIgnoreCase(CobraApplication.getAppContext().getResources().getConfiguration().locale.getDisplayCountry());
    }

    /**
     * Handle messages from GPS_STATUS_CHANGE messages
     */
    private GpsStatus.Listener mGPSStatuslistener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            // GPS_EVENT_STARTED requests updates again with the same rate and listener. The other
            // events are only logged.
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    Logger.i(TAG, "GPS status: started");
                    if (locationManager != null) {
                        Logger.d(TAG, "requestLocationUpdate");
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DIST_METERS, mLocationListener);
                    }

                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    Logger.i(TAG, "GPS status: stopped");
                    break;

                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Logger.i(TAG, "GPS status: Received first fix");
                    break;

            }
        }
    };

    /**
     * Registers the receiver once for each speed excess; later calls find it already present. A
     * CANCEL_SPEED_ALERT turns off the detector warning, unregisters the receiver and clears the
     * excess flag. It also sets mSpeedWarningCanceled, which keeps checkSpeed from raising the
     * warning until resetLastSpeedTimer runs.
     */
    private void registerSpeedAlertReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String intentAction = intent.getAction();

                    if (intentAction.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_SPEED_ALERT.name())) {

                        //Stop Alert
                        if (DetectorData.getDisplayCapability()) {
                            sendSpeedWarningAlertToDetector(false);
                        }
                        //Remove Alert
                        unregisterSpeedAlertReceiver();
                        exceedingSpeed.set(false);
                        mSpeedWarningCanceled = true;
                    }
                }
            };
            IntentFilter iF = new IntentFilter(ConstantCodes.CobraInternalMessages.CANCEL_SPEED_ALERT.name());

            LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, iF);

        }
    }

    /**
     * Sets the field to null so that the next registerSpeedAlertReceiver creates and registers a
     * new receiver.
     */
    private void unregisterSpeedAlertReceiver() {
        LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).unregisterReceiver(mReceiver);
        mReceiver = null;
    }


}
