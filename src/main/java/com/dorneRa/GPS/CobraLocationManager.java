/*
 * Turns location updates into the app's location state, threat alerts and speed warnings for the
 * phone UI and a Bluetooth detector. setupLocationSource must run first: it creates the one shared
 * listener that GPS, one-shot fused, mock and simulated locations all pass through. Each accepted
 * update replaces the static currentLocation and restarts the stationary and battery timers. When
 * the update has a bearing, stored threats are filtered by heading and the nearest is announced
 * through local broadcasts, voice prompts or detector packets. The same update starts a background
 * speed-limit request or checks the user's maximum speed, and a main-looper Handler loop resends
 * the active alert record until the shutdown flag stops it.
 */
package com.dorneRa.GPS;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.RadarAdapter;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.bluetooth.protocol.LBAThreatDetectorRecord;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Keeps most of its state in static fields. Location, alert and detector-record state is therefore
 * shared across the process, even though getInstance hands out a single instance. The filtered
 * threat lists, the timers and the cancel flags live on that instance.
 */
public class CobraLocationManager {
    private static final String TAG = "CobraLocationManager";
    /**
     * Period of the battery watchdog: 1000 × 60 × 10 = 600000 ms. The watchdog task first runs ten
     * minutes after the latest accepted update and then every ten minutes.
     */
    private static final int CONSERVE_BATTERY_TIMER = (1000 * 60) * 10;
    /**
     * initializeAndSetAID treats a stored anonymous ID equal to this value as not yet generated
     * and replaces it. The same value is the seed passed to makeRegistrationHash.
     */
    private static final String DEFAULT_VALUE = "13579";
    private static final long BACK_LOG_PREVENTION = 2000L;
    /**
     * Half-width, in meters, of the corridor checkHeading searches around the line ahead. The 150
     * m value is used while a matching radar zone is current or an LBA alert is on screen, and 50
     * m otherwise.
     */
    private static final int DEVIATION_150 = 150;
    private static final int DEVIATION_50 = 50;
    /**
     * Priority ranks compared by the LBA priority helpers, where a higher number wins.
     * getLBAThreatPriority returns only PRIORITY_1 and PRIORITY_4.
     */
    private static final int PRIORITY_1 = 1;
    private static final int PRIORITY_2 = 2;
    private static final int PRIORITY_3 = 3;
    private static final int PRIORITY_4 = 4;

    /**
     * Stop flag for the send-alerts loop: the Handler runnable reposts itself only while this is
     * false. cancelSendAlertsTimer, cancelLBAAlert and finishLBAAlert set it true, and
     * ActivateLBAAlert clears it just before startSendAlertsTimer. Being volatile, a write from a
     * timer or callback thread is visible to the main-looper runnable.
     */
    private volatile boolean shutdown = false;

    /**
     * Latest accepted location, read across the app. The listener stores a copy of each accepted
     * update, and the stationary timer resets it to a copy of the last one.
     * retrieveLastKnownLocation falls back to the ConstantCodes default coordinates when the
     * system has no location.
     */
    public static Location currentLocation;

    private LocationRequest mLocationRequest;
    /**
     * Created once by setfusedClient through setupLocationSource. startFusedLocationUpdates uses
     * it without a null check, so the fused path depends on setupLocationSource having run.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Guards setfusedClient, so setupLocationSource creates the fused client only on its first
     * call for this instance.
     */
    boolean isfusedsetup = false;

    /**
     * The single replay provider. setupLocationSource stops and removes an existing one before
     * creating the next, so two never feed the GPS test provider together; stopLocationUpdates
     * tears it down.
     */
    private static MockLocationProvider mockLocationProvider;

    /**
     * Pushes a caller-made Location through the same listener as real updates, so it goes through
     * the same accuracy filter and alert logic. Before setupLocationSource has created the
     * listener, the call throws NullPointerException, which is caught and only printed.
     */
    public static void mockSimulatedLocation(Location loc) {
        try {
            mLocationListener.onLocationChanged(loc);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // minimum distance between area updates, in seconds of travel
    private static final int SECONDS_BETWEEN_CALLS_AREA_UPDATE = 30;
    /**
     * Interval for the fused request, and the initial repeat period of the send-alerts loop
     * (Delay).
     */
    private static final int MIN_TIME_MS_INTERVAL = 1 * 1000; // in milliseconds

    /**
     * Minimum movement, in meters, before the GPS provider delivers another update to the
     * listener.
     */
    private static final int MIN_DIST_METERS = 5;

    /**
     * Minimum time between GPS provider updates, used by startGPSUpdate and by the mock-location
     * request.
     */
    private static final int MIN_TIME_MS = 800; // in milliseconds
    /**
     * Fastest fused interval. The fused callback removes the request after its first result, so
     * each startFusedLocationUpdates call in practice yields one result.
     */
    private static final int MIN_TIME_MS_FASTEST_INTERVAL = 800; // in milliseconds


    /**
     * Stationary timer, cancelled and recreated on every accepted update. Its 3 s task therefore
     * runs only after three seconds pass with no new update.
     */
    private Timer speedTimer;
    /**
     * Repeat period, in ms, of the send-alerts Handler loop. startSendAlertsTimer lowers it to 700
     * when the escort flag is set, and nothing in this class sets it back afterwards.
     */
    int Delay = MIN_TIME_MS_INTERVAL;
    /**
     * Becomes true once the send-alerts runnable has run at least once. cancelSendAlertsTimer
     * removes Handler callbacks only when it is true, and the non-BLE path of ActivateLBAAlert
     * resets it to false.
     */
    private boolean isRunnableHandle = false;
    /**
     * Handler bound to the main looper, so detector resends run on the UI thread whichever thread
     * started them.
     */
    private Handler h;
    /**
     * Current send-alerts runnable. Each startSendAlertsTimer call replaces it, and the running
     * runnable reposts itself through this reference.
     */
    private static Runnable myRunnable;

    /**
     * Set after ProximityRing broadcasts a proximity-add. The remove broadcast is then sent once,
     * when no proximity threat is left, rather than on every update.
     */
    private boolean mprevproximity = false;
    /**
     * Its m_Certainty goes into the THREAT_CERTAINTY extra of proximity broadcasts. It is created
     * as ThreatObject(-1) and this class does not assign it again.
     */
    private ThreatObject HighestActiveCurrentLBAProximityThreatObject = new ThreatObject(-1);

    /**
     * Diagnostic JSON that setStreetInfo fills with latitude, longitude and integer bearing when
     * ExternalParameter.automation is set.
     */
    public static JSONObject Debugobj = new JSONObject();
    /**
     * Proximity threat from the most recent proximity-add broadcast; PreviousProximityZone below
     * holds its zone and starts at -1 before any.
     */
    private ThreatObject HighestActivePreviousLBAProximityThreatObject = null;

    private int PreviousProximityZone = -1;
    /**
     * Location of the last speed-limit request, set by preconditionInrix. speedlimitheading
     * measures distance and bearing change from it to decide when to ask again. While it is null,
     * the next qualifying update asks.
     */
    public static Location lastSpeedLimitUpdate = null;
    /**
     * Pi used by RADIANS_TO_DEGREES.
     */
    private static double M_PI = 3.14159265358979323846;
    /**
     * Speeds at or below this value, in m/s, count as not moving. At such speeds speedlimitheading
     * makes no request, and distanceValidate does not use the speed to scale its distance.
     */
    private static final double MINIMUM_SPEED_FOR_LOCATION_COURSE = 1.34112; // 3 mph
    /**
     * Seconds of travel that distanceValidate uses when typePush is false. updateAlerts always
     * passes true, so it uses SECONDS_BETWEEN_CALLS_AREA_UPDATE instead.
     */
    private static final int SECONDS_BETWEEN_CALLS_SPEED_LIMIT = 5;

    /**
     * The one listener shared by the GPS provider, the fused callback, single updates, mock replay
     * and mockSimulatedLocation. initLocationListener creates it. The non-mock branch of
     * stopLocationUpdates removes and nulls it, so the next setupLocationSource builds a fresh
     * one.
     */
    private static LocationListener mLocationListener = null;
    /**
     * Platform location manager. The non-mock branch of stopLocationUpdates sets it to null, and
     * setupLocationSource obtains it again.
     */
    public LocationManager locationManager;

    /**
     * Location at the last push area query. distanceValidate compares the current location with it
     * to limit how often those queries are made.
     */
    private static Location lastAreaUpdate = null;
    /**
     * Timer that cancelSendAlertsTimer cancels and clears whenever it is set; the resends
     * themselves run on Handler h.
     */
    private static Timer sendAlertsTimer;
    private static CobraLocationManager _instance;
    private static CobraApplication mainApp = null;

    /**
     * Record resent to the detector by the send-alerts loop, or null when there is none.
     * ActivateLBAAlert sets it, and cancelLBAAlert and finishLBAAlert send its close info and null
     * it. The location listener clears the escort message only while it is null.
     */
    public static LBAThreatDetectorRecord lbaActiveAlertsSentToDevice;
    /**
     * The listener stores these ids when the radar zone becomes empty. checkHeading compares
     * prevARadarZone with the current zone's id to choose the wide deviation.
     */
    private static double lbaPrevAlertsSentToDevice = -1;
    private static double prevARadarZone = -1;

    /**
     * True from the first reading above the user's maximum until finishSpeedAlert or a
     * CANCEL_SPEED_ALERT broadcast clears it. While it is true, lastSpeedExcessTime keeps the time
     * the excess started.
     */
    private static AtomicBoolean exceedingSpeed = new AtomicBoolean(false);
    /**
     * Zone of the last LBA alert handled by DisplayLBAAlert: 1, 2 or 3 from
     * getDistanceZoneBasedOnSpeedAndDistance, or 0 for none. cancelLBAAlert and finishLBAAlert
     * reset it to 0.
     */
    private static int lastAlertZone = 0;
    /**
     * Priority of the radar zone last passed to RadarZoneData, from getRadarZoneThreatPriority.
     */
    private static int lastRadarZonePriority = 0;
    /**
     * Static, so the GPS test provider and the mock replay are set up only once per process,
     * whatever later setupLocationSource calls do.
     */
    private static boolean mockLocationProviderSingletonStarted = false;
    /**
     * Action of the app-wide broadcast that carries a Location under the extra "Location". The
     * listener and the escort branch of the send-alerts loop send it.
     */
    public static final String Speed_Limit = "com.dorneRa.GPS.Speed_Limit";

    /**
     * Speed-limit text returned by getSpeedLimit, where "--" means unknown. setStreetInfo replaces
     * this and the next three fields together.
     */
    private static String mCurrentSpeedLimit = "--";
    private static String mCurrentStreet = null;
    /**
     * Anonymous vehicle ID sent with speed-limit requests. It holds DEFAULT_VALUE until
     * initializeAndSetAID loads or creates the stored one.
     */
    private static String m_strAnonymousID = DEFAULT_VALUE;
    private static String mCurrentRoadRank;
    private static String mUnit;
    /**
     * Distance in meters to the displayed LBA threat, set by DisplayLBAAlert.
     * getLBADistanceToThreat and the detector record read it.
     */
    public static double metersToLBAThreat;

    /**
     * True after the active LBA alert was cancelled or finished; while set, checkThreat does not
     * show the same threat id again. It is cleared when a different valid threat replaces a valid
     * previous one, or when an alert is displayed.
     */
    private boolean mActiveLBAThreatCanceled = false;
    /**
     * Limits the speed-warning detector packet and chime to once per excess; finishSpeedAlert
     * clears it.
     */
    private boolean mSpeedWarningAlertPlayed = false;
    /**
     * Set when the user cancels the speed warning. checkSpeed gives no warning while it is true,
     * until resetLastSpeedTimer clears it.
     */
    private boolean mSpeedWarningCanceled = false;
    /**
     * Id of the last threat for which ActivateLBAAlert showed a notification and played the
     * background voice. Each threat id does this once while it remains the latest.
     */
    private int mLastLbaThreatId = 0;

    /**
     * Battery watchdog; resetConserveBatteryWatchdog replaces it on every accepted update.
     */
    private Timer conserveBatteryTimer = new Timer("Conserve Battery", false);

    /**
     * Threats inside the normal bounding box, refreshed by updateAlerts. User-marked threats are
     * appended, so FilterThreatObjectsList sees both tables.
     */
    private List<ThreatObject> ThreatObjectList = null;
    private List<ThreatObject> UserMarkedThreatObjectList = null;
    /**
     * Same pairing for the proximity box, which is ten times wider than the normal one.
     */
    private List<ThreatObject> UserMarkedProximityThreatObjectList = null;
    private List<ThreatObject> ProximityThreatObjectList = null;
    /**
     * Grid square of the last moving update. A change of square triggers the REGISTER_GCM_REGID
     * broadcast in updateAlerts.
     */
    private GridCoordinate m_lastGAID = new GridCoordinate();
    private AtomicBoolean isNewLBA = new AtomicBoolean(false);
    /**
     * Value of SystemClock.elapsedRealtime() in ms when the current speed excess began;
     * resetLastSpeedTimer sets it to 0.
     */
    private AtomicLong lastSpeedExcessTime = new AtomicLong(0);

    /**
     * Cancel-speed-alert receiver. It is non-null while registered, which keeps
     * registerSpeedAlertReceiver from registering it twice.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Remembers that the mute command was sent. sendSpeedBasedMutingToDetector therefore writes it
     * once per entry into the mute range rather than on every update.
     */
    private AtomicBoolean isSpeedBasedMutingSet = new AtomicBoolean(false);
    /**
     * Time zone id last given by setTimeZoneID, compared with the phone's default zone every
     * minute.
     */
    private String mTimeZoneID = "";
    private Timer checkTimeZoneTimer = null;

    /**
     * While simulation_on is set, getCurrentLocation collects each distinct system last-known
     * location here; it is emptied when simulation is off.
     */
    private ArrayList<Location> lastknowLocationListForSimulation = new ArrayList<>();

    /**
     * Accuracy limit in meters. Updates with a larger accuracy radius are dropped before they
     * touch any state.
     */
    private float INVALIDACCURACY = 300;

    /**
     * These thresholds are in m/s and meters, matching Location.getSpeed() and
     * Location.distanceBetween, and speedlimitheading reads them.
     */
    private double SPEEDLIMIT_CHECK_LOW_SPEED = 11.176;// 25mph
    private double SPEEDLIMIT_CHECK_LOW_DISTANCE = 80.46;// 0.05 mile
    private double SPEEDLIMIT_CHECK_MEDIUM_SPEED = 22.352;// 50mph
    private double SPEEDLIMIT_CHECK_MEDIUM_DISTANCE = 160.93;// 0.1 mile
    private double SPEEDLIMIT_CHECK_HIGH_DISTANCE = 321.86;// 0.2 mile
    private double SPEEDLIMIT_CHECK_HEADING_THRESHOLD = 30;// degrees

    /**
     * Per-update split of ThreatObjectList made by FilterThreatObjectsList. Types up to 65 go to
     * the LBA list and all others to the radar-zone list.
     */
    private LinkedList<ThreatObject> FilteredActiveLBAThreatList = new LinkedList<>();
    private LinkedList<ThreatObject> FilteredActiveRadarZoneThreatList = new LinkedList<>();
    /**
     * Winners of the previous checkThreat run. They start as placeholders with record id -1 rather
     * than null, so isValid can be called on them straight away.
     */
    private ThreatObject PreviousHighestPriorityActiveLBAThreatObject = new ThreatObject(-1);
    private ThreatObject PreviousHighestPriorityActiveRadarZoneThreatObject = new ThreatObject(-1);

    /**
     * Private, so instances come only from getInstance. It reads the application context, binds
     * Handler h to the main looper and seeds currentLocation from the last known location.
     */
    private CobraLocationManager() {
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        h = new Handler(Looper.getMainLooper());
        locationManager = (LocationManager) mainApp.getSystemService(Context.LOCATION_SERVICE);
        retrieveLastKnownLocation();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CobraLocationManager getInstance() {
        if (_instance == null) {
            _instance = new CobraLocationManager();
        }
        return _instance;
    }

    /**
     * getSpeedLimit and street name getter setter
     */
    public static synchronized String getSpeedLimit() {
        if (mCurrentSpeedLimit == null) {
            return "--";
        } else return mCurrentSpeedLimit;
    }

    /**
     * Not synchronized; returns null when no street name was parsed.
     */
    public static String getstreetname() {
        return mCurrentStreet;
    }

    /**
     * Returns "--" until a unit is known.
     */
    public static synchronized String getSpeedUnit() {
        if (mUnit == null) {
            return "--";
        } else return mUnit;
    }

    /**
     * Stores the speed limit, street, road rank and unit in one synchronized step. With type true
     * it also sends the local SPEED_LIMIT_UPDATE broadcast; getINRIXSpeedLimit passes true.
     */
    public static synchronized void setStreetInfo(String CurrentSpeedLimit, String currentStreet, String roadRank, String Unit, boolean type) {
        mCurrentSpeedLimit = CurrentSpeedLimit;
        mCurrentStreet = currentStreet;
        mCurrentRoadRank = roadRank;
        mUnit = Unit;
        if (ExternalParameter.automation) {
            // Any failure here, such as currentLocation being null or a JSON error, is ignored, so
            // the street info is still stored.
            try {
                Debugobj.put("CurrentLat", currentLocation.getLatitude());
                Debugobj.put("CurrentLon", currentLocation.getLongitude());
                Debugobj.put("Bearing", (int) currentLocation.getBearing());
            } catch (Exception e) {

            }
        }
        if (type) {
            Intent speedLim = new Intent(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name());
            LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(speedLim);
        }
    }

    /**
     * Loads the stored anonymous ID. If it still equals DEFAULT_VALUE, it creates a random ID with
     * makeRegistrationHash, upper-cases it and stores it, so later calls reuse that ID.
     */
    private static void initializeAndSetAID() {
        m_strAnonymousID = PersistentStoreHelper.getAnonymousID();

        if (m_strAnonymousID.equalsIgnoreCase(DEFAULT_VALUE)) {
            m_strAnonymousID = makeRegistrationHash(DEFAULT_VALUE).toUpperCase();
            PersistentStoreHelper.storeAnonymousID(m_strAnonymousID);
        }

        Log.i(TAG, m_strAnonymousID);
    }

    /**
     * Builds the input as the id followed by its reverse, plus a random UUID, then hashes it; for
     * "ab" the prefix is "abba". Because of the UUID, every call returns a different hash.
     */
    public static String makeRegistrationHash(String registrationId) {
        String aid = registrationId + new StringBuffer(registrationId).reverse().toString();
        return md5(aid + (UUID.randomUUID().toString()));
    }

    /**
     * Hex-encodes the MD5 digest of the string's default-charset bytes: the 16 digest bytes give
     * 32 lowercase hex characters. Returns an empty string if MD5 is unavailable.
     */
    private static String md5(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());
            byte[] hash = messageDigest.digest();
            StringBuffer hexString = new StringBuffer(50);

            for (byte aHash : hash) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as
                // "ff" rather than as a sign-extended value.
                String hex = Integer.toHexString(0xFF & aHash);

                // Pads single-digit values: byte 10 gives "a", padded to "0a", so every byte takes
                // exactly two characters.
                while (hex.length() < 2)
                    hex = "0" + hex;

                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps an alert type code to a prompt code for PlayVoicePrompt by grouping cases; codes not
     * listed play nothing. Unlike the three-argument overload, it shows no notification and
     * ignores subcategory.
     */
    public static void PlayLBAAlertPrompt(int alertType) {

        switch (alertType) {
            case 64:
            case 999:
                PlayVoicePrompt(68);
                break;
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                // Red Light Ahead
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
                // Caution Area
                PlayVoicePrompt(67);
                break;
            case 10:
            case 11:
            case 13:
            case 28:
                PlayVoicePrompt(77);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a notification titled by FlurryManager, then picks a prompt from the alert type,
     * subcategory and violation type. Prompt codes are not one namespace. Code 77 plays a
     * speed-trap sound through PlayVoicePrompt but a mobile-camera sound through
     * PlayVoicePromptForDuplicateIDs, and 65 means another sound again in
     * PlayVoicePromptNoCommandsToDetector. The helper that is called therefore matters as much as
     * the code.
     */
    public static void PlayLBAAlertPrompt(int alertType, int subcategory, int violation_type) {

        NotificationsManager.showNotification(mainApp,
                FlurryManager.getThreatTitleForFlurry(alertType, subcategory, violation_type));

        switch (alertType) {
            case 64:
                // For type 64, the subcategory picks the branch. Within subcategory 1, violation
                // types other than 0, 1 and 2 play nothing after the notification.
                if (subcategory == 3) {
                    PlayVoicePrompt(67);
                } else if (subcategory == 1) {
                    if (violation_type == 0 || violation_type == 1 || violation_type == 2) {
                        PlayVoicePrompt(80);
                    }
                } else if (subcategory == 2) {
                    // Violation type 3 goes to the duplicate-ID helper. Any violation type other
                    // than 1, 2 and 3 falls back to prompt 72.
                    switch (violation_type) {
                        case 1:
                            PlayVoicePrompt(76);
                            break;
                        case 2:
                            PlayVoicePrompt(83);
                            break;
                        case 3:
                            PlayVoicePromptForDuplicateIDs(77);
                            break;
                        default:
                            PlayVoicePrompt(72);
                    }
                } else if (subcategory == 5) {
                    PlayVoicePromptNoCommandsToDetector(65);
                } else if (subcategory == 8) {
                    PlayVoicePromptNoCommandsToDetector(68);
                } else if (subcategory == 6) {
                    PlayVoicePromptNoCommandsToDetector(87);
                } else if (subcategory == 7) {
                    PlayVoicePromptNoCommandsToDetector(79);
                } else if (subcategory == 4) {
                    PlayVoicePromptNoCommandsToDetector(84);
                } else {
                    PlayVoicePrompt(68);
                }
                break;
            case 66:
                // Type 66 plays by subcategory alone, and values above 11 play nothing.
                // Subcategories 2 and 5 go through PlayVoicePromptForDuplicateIDs, where codes 65
                // and 80 select different sounds than in PlayVoicePrompt.
                switch (subcategory) {
                    case 0:
                        PlayVoicePrompt(88);
                        break;
                    case 1:
                        PlayVoicePrompt(75);
                        break;
                    case 2:
                        PlayVoicePromptForDuplicateIDs(65);
                        break;
                    case 3:
                        PlayVoicePrompt(85);
                        break;
                    case 4:
                        PlayVoicePrompt(108);
                        break;
                    case 5:
                        PlayVoicePromptForDuplicateIDs(80);
                        break;
                    case 6:
                        PlayVoicePrompt(86);
                        break;
                    case 7:
                        PlayVoicePrompt(114);
                        break;
                    case 8:
                        PlayVoicePrompt(115);
                        break;
                    case 9:
                        PlayVoicePrompt(-119);
                        break;
                    case 10:
                        PlayVoicePrompt(-118);
                        break;
                    case 11:
                        PlayVoicePrompt(-117);
                        break;
                    default:
                        break;
                }
                break;
            case 69:
                PlayVoicePrompt(108);
                break;
            case 999:
                PlayVoicePrompt(68);
                break;
            case 1:
            case 2:
            case 3:
            case 16:
                // Red Light Ahead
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
                // Caution Area
                PlayVoicePrompt(67);
                break;
            case 10:
            case 11:
            case 13:
            case 28:
                PlayVoicePrompt(77);
                break;
            case 15:
                PlayVoicePromptForDuplicateIDs(83);
                break;
            case 22:
                PlayVoicePrompt(83);
                break;
            case 24:
                PlayVoicePrompt(76);
                break;
            case 29:
            case 30:
                // Types 29 to 32 resolve to prompt codes 9 and 5, which PlayVoicePrompt shares
                // with codes 11 and 6.
                PlayVoicePrompt(9);
                break;
            case 31:
            case 32:
                PlayVoicePrompt(5);
                break;
            default:
                break;
        }
    }

    /**
     * Live-from-map variant. After the notification, types 66 and 68 pick a live sound by
     * subcategory and type 69 plays prompt 108; any other type only shows the notification.
     */
    public static void PlayLiveFromMapAlertPrompt(int alertType, int subcategory, int violation_type) {

        NotificationsManager.showNotification(mainApp,
                FlurryManager.getThreatTitleForFlurry(alertType, subcategory, violation_type));

        switch (alertType) {
            case 66:
            case 68:
                switch (subcategory) {
                    case 0:
                        PlayVoicePromptLiveFromMapAlert(88);
                        break;
                    case 1:
                        PlayVoicePromptLiveFromMapAlert(75);
                        break;
                    case 2:
                        PlayVoicePromptLiveFromMapAlert(65);
                        break;
                    case 3:
                        PlayVoicePromptLiveFromMapAlert(85);
                        break;
                    case 4:
                        PlayVoicePromptLiveFromMapAlert(108);
                        break;
                    case 5:
                        PlayVoicePromptLiveFromMapAlert(80);
                        break;
                    case 6:
                        PlayVoicePromptLiveFromMapAlert(86);
                        break;
                    case 7:
                        PlayVoicePromptLiveFromMapAlert(114);
                        break;
                    case 8:
                        PlayVoicePromptLiveFromMapAlert(115);
                        break;
                    case 9:
                        PlayVoicePromptLiveFromMapAlert(-119);
                        break;
                    case 10:
                        PlayVoicePromptLiveFromMapAlert(-118);
                        break;
                    case 11:
                        PlayVoicePromptLiveFromMapAlert(-117);
                        break;
                    default:
                        break;
                }
                break;
            case 69:
                PlayVoicePromptLiveFromMapAlert(108);
                break;
        }
    }

    /**
     * For each known code there are three outcomes. If the alert is to play on the phone, it plays
     * the raw sound. Otherwise, a detector without display capability gets an alert-mode packet
     * over Bluetooth, and one with display capability gets nothing. Several codes send a different
     * code in the packet than they name: 75, 85, 88 and 108 send 65, and 76, 83 and -117 send 72.
     * Unknown codes do nothing.
     */
    private static void PlayVoicePrompt(int alertType) {
        Logger.d(TAG, "CL: Send Voice Prompt" + alertType);

        switch (alertType) {
            case 5:
            case 6:
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.average_speed_zone_ahead, -1);
                break;
            case 65:  // Precautionary Alert OVER a Radar Zone.
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.threat, -1);

                break;
            case 67: //Caution Area
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.voice_caution_area, -1);
                break;
            case 68: //User Location Area
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        // For escort devices this calls constructAlertModePacketEscort and writes
                        // nothing itself; other devices get the usual packet write.
                        if (BTData.isEscortDevice()) {
                            PacketProcessing.constructAlertModePacketEscort(alertType, 0, 0, 0,
                                    49, 86, 0, 0, 0, 0, 0.0, 0.0, 0, 0);
                        } else {
                            byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                    86, 0, 0, 0, 0);
                            BTManager.getInstance().write(bytes);
                        }
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.voice_user_location_area, -1);
                break;
            case 72: //Red Light Ahead
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.voice_photo_enforcement_area, -1);

                break;
            case 75: //LBA Threat K Band
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.k_band_alert, -1);

                break;
            case 76: //Red Light Camera
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.red_light_camera_ahead, -1);
                break;
            case 77: //Generic Camera
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.voice_speed_trap_area, -1);
                break;
            case 80: //LiveFromMap Police Ahead
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_police_ahead, -1);
                break;
            case 83: //Speed Camera
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.speed_camera_ahead, -1);

                break;
            case 84: //Chime Alert
                // Codes 84 and 86 skip the display-capability check, so the packet is written
                // whenever the alert is not played on the phone.
                if (!isToPlayAlertOnPhone()) {
                    byte[] bytes = PacketProcessing.constructAlertModePacket(84, 0, 0, 0, 49,
                            86, 0, 0, 0, 0);
                    BTManager.getInstance().write(bytes);
                } else
                    AlertAudioManager.playSound(1, R.raw.chimetwo, -1);

                break;
            case 85: // Ku-Band
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.ku_band_alert, -1);

                break;
            case 86: // V G-2
                if (!isToPlayAlertOnPhone()) {
                    byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                            86, 0, 0, 0, 0);
                    BTManager.getInstance().write(bytes);
                } else
                    AlertAudioManager.playSound(1, R.raw.vg2_alert, -1);
                break;
            case 88: // X-Band
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.x_band_alert, -1);
                break;
            case 108: // Laser
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.laser_alert, -1);
                break;
            case 114: // ROBOT
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.robot_alert, -1);
                break;
            case 115: // STRELKA
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.strelka_alert, -1);
                break;
            case -119: // MULTA RADAR CD
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.multa_radar_cd_alert, -1);
                break;
            case -118: // MULTA RADAR CT
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.multa_radar_ct_alert, -1);
                break;
            case -117: // GATSO Radar
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.gatso_alert, -1);
                break;
            case 9:
            case 11:
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.caution_air_patrol_area, -1);
                break;
        }
    }

    /**
     * Live-from-map sounds. Every detector packet uses code 65 whatever the alert, while the phone
     * plays the live sound for that code; unknown codes do nothing.
     */
    private static void PlayVoicePromptLiveFromMapAlert(int alertType) {
        Logger.d(TAG, "CL: Send Voice Prompt");

        switch (alertType) {

            case 88: // X-Band
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_x_band_ahead, -1);
                break;
            case 114: // ROBOT
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_robot_ahead, -1);
                break;
            case 115: // STRELKA
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        // Uses the five-argument constructAlertModePacket overload, unlike every
                        // other case in these helpers.
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_strelka_ahead, -1);
                break;
            case -119: // MULTA RADAR CD
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_multa_radar_cd_ahead, -1);
                break;
            case -118: // MULTA RADAR CT
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_multa_radar_ct_ahead, -1);
                break;
            case -117: // GATSO Radar
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_gatso_ahead, -1);
                break;
            case 65: // Ka Band
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_ka_band_ahead, -1);
                break;
            case 75: //LBA Threat K Band
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_k_band_ahead, -1);
                break;
            case 108: // Laser
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else {
                    AlertAudioManager.playSound(1, R.raw.live_laser_ahead, -1);
                }
                break;
            case 85: // Ku-Band
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_ku_band_ahead, -1);
                break;

            case 86: // V G-2
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.live_vg_2_ahead, -1);

                break;
        }
    }

    /**
     * Separate table for codes that PlayVoicePrompt maps to other sounds. Code 80 writes its
     * packet even when the detector has display capability.
     */
    private static void PlayVoicePromptForDuplicateIDs(int alertType) {
        Logger.d(TAG, "CL: Send Voice Prompt1" + alertType);

        switch (alertType) {
            case 65: // Ka Band
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.ka_band_alert, -1);
                break;
            case 77: //Mobile Camera
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.mobile_camera_ahead, -1);
                break;
            case 80: //POP
                if (!isToPlayAlertOnPhone()) {
                    byte[] bytes = PacketProcessing.constructAlertModePacket(alertType, 0, 0, 0, 49,
                            86, 0, 0, 0, 0);
                    BTManager.getInstance().write(bytes);
                } else
                    AlertAudioManager.playSound(1, R.raw.pop_alert, -1);
                break;
            case 83: //Red Light and Speed Camera
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.red_lightand_speed_camera_ahead, -1);
                break;
        }
    }


    /**
     * Every detector packet here uses code 68, while the phone plays the specific sound for the
     * code.
     */
    private static void PlayVoicePromptNoCommandsToDetector(int alertType) {
        Logger.d(TAG, "CL: Send Voice Prompt");

        switch (alertType) {
            case 65: // Accident Ahead
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.accident_ahead, -1);
                break;
            case 68: //Detour Ahead
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.detour_ahead, -1);
                break;

            case 79:  // Road Hazard
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.road_hazard_ahead, -1);
                break;

            case 84: // Traffic Jam
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else
                    AlertAudioManager.playSound(1, R.raw.traffic_jam_ahead, -1);
                break;
            case 87: // work zone
                if (!isToPlayAlertOnPhone()) {
                    if (!DetectorData.getDisplayCapability()) {
                        byte[] bytes = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49,
                                86, 0, 0, 0, 0);
                        BTManager.getInstance().write(bytes);
                    }
                } else {
                    AlertAudioManager.playSound(1, R.raw.work_zone_ahead, -1);
                }
                break;
        }
    }

    /**
     * Plays the three-argument LBA prompt only when three conditions hold: the app is in the
     * background, the audio-alert preference is on (default true), and the FirstBootup preference
     * has islogin equal to 1.
     */
    public static void playVoiceForBackground(int alertType, int subcategory, int violation_type) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(CobraApplication.getAppContext());
        if (Utility.isAppIsInBackground()
                && sharedPreferences.getBoolean(
                CobraApplication.getAppContext().getString(R.string.key_enable_audio_alerts), true)) {
            SharedPreferences firstBoot = CobraApplication.getAppContext().getSharedPreferences(
                    "FirstBootup", Context.MODE_PRIVATE);
            if (firstBoot.getInt("islogin", 0) == 1)
                CobraLocationManager.PlayLBAAlertPrompt(alertType, subcategory, violation_type);
        }

    }

    /**
     * Creates the fused client once; later calls keep the existing one.
     */
    public void setfusedClient() {
        Logger.d(TAG, "setfusedClient()");
        if (mFusedLocationClient == null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(CobraApplication.getAppContext());
    }

    /**
     * Returns quietly without fine or coarse permission. Otherwise it asks for high-accuracy
     * updates every 1000 ms (fastest 800 ms), delivered on the main looper. mFusedLocationClient
     * must already exist, which setupLocationSource ensures. Because the callback stops updates
     * after its first result, each call yields about one fused location.
     */
    private void startFusedLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(CobraApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(CobraApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Logger.d(TAG, "startFusedLocationUpdates()");
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(MIN_TIME_MS_INTERVAL);
        mLocationRequest.setFastestInterval(MIN_TIME_MS_FASTEST_INTERVAL);
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                locationCallback,
                Looper.getMainLooper());
    }

    /**
     * Any exception, including a missing client, is swallowed, so the stationary timer can always
     * call this before restarting the request.
     */
    private void stopFusedLocationUpdates() {
        try {
            Logger.d(TAG, "stopFusedLocationUpdates()");
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing when the permission helper is not yet set. With permission, it loads the
     * system's last known location unless simulation_on is set. If that leaves currentLocation
     * null, it uses the ConstantCodes default coordinates. Without permission, it asks for it and
     * leaves currentLocation unchanged.
     */
    private Location retrieveLastKnownLocation() {
        Logger.d(TAG, "retrieveLastKnownLocation()");
        if (RuntimePermissionHelper.runtimePermissionHelper != null) {
            if (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                try {
                    if (!PreferenceManager.getDefaultSharedPreferences(
                                    CobraApplication.getAppContext())
                            .getBoolean("simulation_on", false)) {
                        currentLocation = CobraApplication.getLastKnownLocation(locationManager);
                        Logger.d(TAG, "getCurrentLocation: 1171 : " + currentLocation);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (currentLocation == null) {
                    currentLocation = new Location(TAG);
                    Logger.e(TAG, "getCurrentLocation: 1177 : " + currentLocation);
                    currentLocation.setLatitude(ConstantCodes.DEFAULT_LATITUDE);
                    currentLocation.setLongitude(ConstantCodes.DEFAULT_LONGITUDE);
                }
            } else {
                RuntimePermissionHelper.runtimePermissionHelper.requestPermissionsIfDenied();
            }
        }
        return currentLocation;
    }

    /**
     * While simulation_on is set, also records each distinct last-known system location in
     * lastknowLocationListForSimulation; otherwise it empties that list. Returns currentLocation,
     * first calling retrieveLastKnownLocation when it is null, so the result can still be null if
     * the permission helper is missing.
     */
    public Location getCurrentLocation() {
        try {
            if (PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext())
                    .getBoolean("simulation_on", false))
                try {
                    Location loc = CobraApplication.getLastKnownLocation(locationManager);
                    if (loc != null)
                        if (!lastknowLocationListForSimulation.contains(loc))
                            lastknowLocationListForSimulation.add(loc);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            else
                lastknowLocationListForSimulation.clear();
        } catch (Exception ex) {
        }
        if (currentLocation == null) {
            retrieveLastKnownLocation();
        }
        Logger.d("SpeedIndicator", "getCurrentLocation() " + currentLocation);
        return currentLocation;
    }

    /**
     * Must run before updates are wanted. It creates the shared listener first, because every
     * request below passes it. It then restores locationManager if stopLocationUpdates cleared it,
     * and creates the fused client once. finishLBAAlert clears any earlier alert. With permission,
     * it starts a one-time mock replay or registers a status callback and starts GPS updates.
     */
    public void setupLocationSource() {
        Logger.d(TAG, "setupLocationSource()");
        if (mLocationListener == null)
            initLocationListener();
        if (locationManager == null) {
            locationManager = (LocationManager) mainApp
                    .getSystemService(Context.LOCATION_SERVICE);
            retrieveLastKnownLocation();
        }
        if (!isfusedsetup) {
            isfusedsetup = true;
            setfusedClient();
        }

        finishLBAAlert();

        // Logs UTC time, the default zone id, daylight-time use and the raw offset in seconds;
        // nothing below depends on these values.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Logger.d(TAG, "CLTIME: UTC time   " + sdf.format(new Date()));
        TimeZone tz = TimeZone.getDefault();

        Logger.d(TAG, "CLTIME:TimeZone   " + tz.getID());
        Logger.d(TAG, "CLTIME:useDaylightTime   " + tz.useDaylightTime());
        Logger.d(TAG, "CL offset =   " + tz.getRawOffset() / 1000);

        if (RuntimePermissionHelper.runtimePermissionHelper != null) {
            if (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The mock path runs once per process, guarded by
                // mockLocationProviderSingletonStarted.
                if (mainApp.usingMockLocations() && !mockLocationProviderSingletonStarted) {
                    mockLocationProviderSingletonStarted = true;
                    // Registers a GPS test provider; in the platform's parameter order, the flags
                    // say it needs no network, satellite or cell and has no cost, but supports
                    // altitude, speed and bearing. Enabling it means the updates requested next
                    // come from the replay.
                    locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false,
                            false, true, true, true, 0, 5);
                    locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                    Logger.d(TAG, "requestLocatinoUpdates minimum distance (m) " + MIN_DIST_METERS);
                    try {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS,
                                MIN_DIST_METERS, mLocationListener);

                        // Reads every line of data.txt, in the app-named folder on external
                        // storage, into mockLocations for MockLocationProvider to replay. A
                        // missing or unreadable file throws and is only printed. By then the test
                        // provider is already added and updates are already requested.
                        List<String> mockLocations = new ArrayList<>();
                        // read the recorded locations to replay
                        String FilePath =  Environment.getExternalStorageDirectory().getPath() + "/" + CobraApplication.getAppContext().getString(R.string.app_name) + "/";
                        Logger.i(TAG, "Root: " + Environment.getRootDirectory().toString());
                        Logger.i(TAG, "FilePath: " + FilePath);

                        BufferedReader br;
                        br = new BufferedReader(new FileReader(FilePath + "data.txt"));

                        String line;
                        while ((line = br.readLine()) != null) {
                            mockLocations.add(line);
                        }

                        br.close();

                        Logger.i(TAG, String.valueOf(mockLocations.size() + " lines"));

                        if (mockLocationProvider != null) {
                            // stop and remove the previous mock location provider so two do not run in parallel
                            mockLocationProvider.removeMockLocationProvider();
                            mockLocationProvider.stop();
                            mockLocationProvider = null;
                        }

                        mockLocationProvider = new MockLocationProvider(locationManager, LocationManager.GPS_PROVIDER,
                                mockLocations, true);
                        mockLocationProvider.start();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // GnssStatus.Callback needs API 24, so older devices use the deprecated
                        // GpsStatus listener. Both restart GPS updates when the engine reports
                        // that it started.
                        if (Build.VERSION.SDK_INT >= 24) {
                            locationManager.registerGnssStatusCallback(mGPSStatuslisteneraboveN);
                        } else
                            locationManager.addGpsStatusListener(mGPSStatuslistener); // WARNING: Deprecated in API Level 24.
                        // Starts GPS provider updates only when the listener exists, which the
                        // first lines of this method ensure.
                        if (mLocationListener != null) {
                            Logger.d(TAG, "requestLocationUpdates");
                            startGPSUpdate();
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One-shot fused callback. It removes the fused request at once and forwards each delivered
     * location to the shared listener. Fused results therefore take the same accuracy filter and
     * alert path as GPS ones.
     */
    LocationCallback locationCallback = new com.google.android.gms.location.LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            stopFusedLocationUpdates();
            Logger.d(TAG, "Fused Location locationCallback " + locationResult.getLocations());
            for (android.location.Location location : locationResult.getLocations()) {
                if (mLocationListener != null)
                    mLocationListener.onLocationChanged(location);
            }
        }
    };


    /**
     * Status listener for devices before API 24. On GPS_EVENT_STARTED it re-requests GPS updates
     * if the manager exists and either location permission is held; the stopped and
     * GPS_EVENT_FIRST_FIX events are only logged.
     */
    private GpsStatus.Listener mGPSStatuslistener = new GpsStatus.Listener() {

        public void onGpsStatusChanged(int event) {

            switch (event) {

                case GpsStatus.GPS_EVENT_STARTED:

                    Logger.i(TAG, "GPS status: started");
                    if ((locationManager != null) && (RuntimePermissionHelper.runtimePermissionHelper
                            .isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION)
                            || RuntimePermissionHelper.runtimePermissionHelper
                            .isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION))) {
                        Logger.d(TAG, "requestLocationUpdate");
                        try {
                            startGPSUpdate();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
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
     * API 24+ counterpart: onStarted re-requests GPS updates under the same checks, and the other
     * callbacks do nothing.
     */
    private GnssStatus.Callback mGPSStatuslisteneraboveN = new GnssStatus.Callback() {

        public void onStarted() {

            Logger.i(TAG, "GPS status: started");
            if ((locationManager != null) && (RuntimePermissionHelper.runtimePermissionHelper
                    .isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || RuntimePermissionHelper.runtimePermissionHelper
                    .isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION))) {
                Logger.d(TAG, "requestLocationUpdate");
                try {
                    startGPSUpdate();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {

        }

        @Override
        public void onStopped() {
        }

    };

    private void initLocationListener() {
        Logger.d(TAG, "initLocationListener");
        try {
            mLocationListener = new LocationListener() {

                @Override
                public void onLocationChanged(final Location loc) {
                    // Runs for each update in this order: drop inaccurate updates, clear an empty
                    // radar zone, and restart the stationary and battery timers. Next it runs the
                    // alert logic and only then replaces currentLocation, so distanceValidate and
                    // DisplayLBAAlert's zone-0 check still see the previous update. Finally it
                    // forwards the location to the detector, handles the speed limit or speed
                    // check, adjusts city mode and broadcasts GPS_LOCATION_UPDATE.
                    Logger.d(TAG, "Location changed" + loc);
                    // In debug builds the raw update is shown and logged before filtering, so
                    // rejected updates also appear in the log.
                    if (Logger.isDebug()) {
                        AlertHelper.setTxtDebugMessage(loc);
                        RadarAdapter.WriteLocationLog(loc.toString());
                    }
                    float accuracy = loc.getAccuracy();

                    // An accuracy above INVALIDACCURACY (300 m) ends processing here: no timer
                    // restart, no alert, and currentLocation keeps its old value. An update
                    // reporting 350 m is dropped, while one reporting 20 m continues.
                    if (loc == null || loc != null && accuracy > INVALIDACCURACY) {
                        return;
                    }
                    Logger.d(ConstantCodes.SPEEDLIMITTAG, "Location changed 1" + loc);

                    // remove the last radar zone ... meaning the last image data now needs
                    // to be deleted.
                    if (RadarZoneData.getCurrentRadarZone().m_ThreatType == 0
                            && lbaActiveAlertsSentToDevice == null) {
                        // Remembers the cleared zone id for checkHeading's choice of deviation.
                        // Inside this branch the record is null, so lbaPrevAlertsSentToDevice
                        // becomes -1.
                        prevARadarZone = RadarZoneData.getCurrentRadarZone().m_RecordID;
                        lbaPrevAlertsSentToDevice = lbaActiveAlertsSentToDevice == null ? -1
                                : lbaActiveAlertsSentToDevice.getrecordid();
                        try {
                            // Clears the detector message only when three things hold: BTManager
                            // state equals 3, the escort flag is set, and the radar model is not
                            // "na". Any exception, such as a missing radar service, is ignored.
                            if (BTManager.getState() == 3 && UartService.isIsEscortflag()
                                    && !RadarService.mRadarService.getRadarModel().equals("na")) {
                                PacketProcessing.clearmessage("Clear message 1");
                            }
                        } catch (Exception ex) {
                        }
                    }
                    // Both timers restart on every accepted update, so their tasks fire only when
                    // updates stop: after 3 s for the stationary reset and after 10 minutes for
                    // the battery watchdog.
                    setSpeedToZeroIfStationary(loc);
                    resetConserveBatteryWatchdog();
                    // Alerts need a bearing, because the heading filters compare it with the
                    // direction to each threat.
                    if (loc.hasBearing()) {
                        updateAlerts(loc);
                    }

                    // When the update has no speed or zero speed, it takes the previous bearing,
                    // so the stored heading does not change while stopped.
                    if (!loc.hasSpeed() || loc.getSpeed() == 0) {
                        loc.setBearing(currentLocation.getBearing());
                    }

                    // Stores a copy of the update and stamps its arrival time in ConstantCodes.
                    currentLocation = new Location(loc);
                    Logger.d(TAG, "getCurrentLocation: 1348 : " + currentLocation);
                    ConstantCodes.timeOflastLocationReceived = System.currentTimeMillis();

                    if (ConstantCodes.ISGPSCALL) {
                        ConstantCodes.ISGPSCALL = false;
                    }
                    // Devices for which BTData.isDriveHdOrCBRadioDevice() holds receive the
                    // location as command packet 76 after every accepted update.
                    if (BTData.isDeviceConnected() && BTData.isDriveHdOrCBRadioDevice()) {
                        Logger.d(TAG, "CL: DIR_MOB_IRAD_CMD_SET_LOCATION");
                        byte[] bytes = PacketProcessing.constructCommandModePacket(76, currentLocation);
                        BTManager.getInstance().write(bytes);
                    }
                    SubscriptionCondition subscriptionCondition = new SubscriptionCondition();
                    // When the subscription conditions are met, a background speed-limit request
                    // may start and the Speed_Limit broadcast is considered. Otherwise the speed
                    // is checked locally against the user's maximum with checkSpeed.
                    if (subscriptionCondition.subscriptionConditions()) {
                        preconditionInrix();
                        PersistentStoreHelper.setLastSpeedSync();
                        // Skips the broadcast while both of these hold: fewer than SPEEDLIMITDELAY
                        // ms have passed since the last one, and mCurrentSpeedLimit is the same
                        // reference as the value last sent.
                        if ((System.currentTimeMillis() - ConstantCodes.timeOflastSpeedlimitsent < ConstantCodes.SPEEDLIMITDELAY)
                                && ConstantCodes.valueoflastSpeedlimitsent == mCurrentSpeedLimit) {
                            Logger.d("timeOflastSpeedlimitsent", "ignored");
                        } else {
                            Logger.d("timeOflastSpeedlimitsent", "timeOflastSpeedlimitsent "
                                    + ConstantCodes.timeOflastSpeedlimitsent
                                    + "valueoflastSpeedlimitsent "
                                    + ConstantCodes.valueoflastSpeedlimitsent);
                            Logger.d(ConstantCodes.SPEEDLIMITTAG, "Cobra location manager speed limit send ");
                            ConstantCodes.valueoflastSpeedlimitsent = mCurrentSpeedLimit;
                            Intent intent = new Intent(Speed_Limit);
                            intent.putExtra("Location", loc);
                            CobraApplication.getAppContext().sendBroadcast(intent);
                        }

                    } else checkSpeed(loc.getSpeed());
                    int new_speed = LocationBasedUtilityMethods.getSpeedInMPH(loc.getSpeed());
                    int previous_speed = PersistentStoreHelper.getAutoCityHWSpeedValue();
                    Logger.d(TAG, "CL: loc.getSpeed()" + loc.getSpeed() + "  : new : " + new_speed);
                    Logger.d(TAG, "CL: previous_speed :" + previous_speed + "  : new : " + new_speed);
                    // Auto city/highway sensitivity needs a connected non-escort detector, a
                    // stored city-mode setting of 72, 67 or 77, and isStrictiRAD true. Then the
                    // new mph speed is stored and passed, with the previously stored speed, to
                    // DetailedCityModeHelper.
                    if (BTManager.getState() == ConstantCodes.STATE_CONNECTED && !BTData.isEscortDevice()) {
                        if ((PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings
                                .DIR_MOB_IRAD_CITY_MODE.name()) == 72
                                || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings
                                .DIR_MOB_IRAD_CITY_MODE.name()) == 67
                                || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings
                                .DIR_MOB_IRAD_CITY_MODE.name()) == 77)
                                && DetectorData.isStrictiRAD()) {
                            PersistentStoreHelper.setAutoCityHWSpeedValue(new_speed);
                            DetailedCityModeHelper.setSensitivityAuto(new_speed, previous_speed);
                        }
                    }
                    // Every accepted update ends with this local broadcast. It carries the update
                    // object itself, not the copy held in currentLocation.
                    final Intent intent =
                            new Intent(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name());
                    intent.putExtra("GPS_LOCATION_EXTRA", loc);
                    LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(intent);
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

                // Restarts a one-shot 3000 ms timer. If no update arrives in that time, the task
                // runs on the timer's thread. It restarts a one-shot fused request, stores a copy
                // of the last accepted update in currentLocation, and calls checkSpeed(0.0f) so
                // speed-based muting and city mode see zero. With updates every 800 ms it never
                // fires; once updates stop, it fires 3 s after the last one.
                private void setSpeedToZeroIfStationary(final Location curLoc) {

                    Logger.d(TAG, "setSpeedToZeroIfStationary");
                    try {
                        if (speedTimer != null) {
                            speedTimer.cancel();
                        }
                        speedTimer = new Timer("SpeedTimer", false);
                        speedTimer.schedule(new TimerTask() {
                            public void run() {
                                try {
                                    stopFusedLocationUpdates();
                                    startFusedLocationUpdates();
                                    Logger.d(TAG, "Speed ZERO");
                                    currentLocation = new Location(curLoc);
                                    Logger.d(TAG, "getCurrentLocation: 1470 : " + currentLocation);

                                    checkSpeed(0.0f);
                                } catch (IllegalArgumentException ex) {
                                } catch (IllegalStateException ex) {
                                }
                            }

                        }, 3000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception E) {
        }
    }

    /**
     * Returns the distance to the displayed LBA threat, truncated to an int. For 100 m it returns
     * 100 in meters, or 100 × 1.0936 = 109.36, which gives 109, in yards.
     */
    public int getLBADistanceToThreat(boolean inMeters) {
        if (inMeters) {
            return (int) metersToLBAThreat;
        } else {
            double yardsToLBAThreat = metersToLBAThreat * 1.093613298337708;

            return (int) yardsToLBAThreat;
        }
    }

    /**
     * Returns false on any exception, including a null locationManager after stopLocationUpdates.
     */
    public boolean isGpsProviderEnabled() {
        Logger.d(TAG, "isGpsProviderEnabled");

        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException se) {
            Logger.d(TAG, "Security exception: " + se.getLocalizedMessage());
        } catch (IllegalArgumentException iae) {
            Logger.d(TAG, "Illegal argument: " + iae.getLocalizedMessage());
        } catch (Exception e) {
            Logger.d(TAG, "Exception thrown: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * This method stops the location manager updates, removes the location listener.
     */
    public void stopLocationUpdates() {
        // In mock mode, only the replay provider is stopped, so the listener and manager stay in
        // place. Otherwise the listener is removed and both it and locationManager are nulled;
        // setupLocationSource later rebuilds them. The stationary and battery timers are cancelled
        // in both cases, and resetConserveBatteryWatchdog creates a new battery timer on the next
        // update.
        if (mainApp.usingMockLocations()) {
            if (mockLocationProvider != null) {
                // stop and remove the mock location provider so it does not keep running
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
     * Stores the detector's time zone id. If the timer is not running, it starts one that first
     * runs after 60 s and then every 60 s. While a detector is connected and the phone's default
     * zone id differs, each run writes command packets 90 and then 84. With no detector connected,
     * the task cancels and clears its own timer, so the next call starts it again.
     */
    public void setTimeZoneID(String timeZoneID) {
        mTimeZoneID = timeZoneID;

        if (checkTimeZoneTimer == null) {
            checkTimeZoneTimer = new Timer("checkTimeZoneTimer", false);
            checkTimeZoneTimer.scheduleAtFixedRate(new TimerTask() {
                // checks every minute whether the phone time zone differs from the detector's
                @Override
                public void run() {

                    if ((checkTimeZoneTimer != null) && BTData.isDeviceConnected()) {
                        String db_tz = TimeZone.getDefault().getID();
                        if (!db_tz.equals(mTimeZoneID)) {
                            byte[] bytes = PacketProcessing.constructCommandModePacket(90, null);
                            BTManager.getInstance().write(bytes);
                            bytes = PacketProcessing.constructCommandModePacket(84, null);
                            BTManager.getInstance().write(bytes);
                        }
                    } else if (checkTimeZoneTimer != null) {
                        checkTimeZoneTimer.cancel();
                        checkTimeZoneTimer = null;
                    }
                }
            }, 1 * 60 * 1000, 1 * 60 * 1000);
        }
    }

    /**
     * Cancels and drops the battery timer; the second null test sits inside the lock on the timer
     * object.
     */
    private void stopConserverBatteryWatchdog() {
        if (conserveBatteryTimer != null) {
            synchronized (conserveBatteryTimer) {
                if (conserveBatteryTimer != null) {
                    conserveBatteryTimer.cancel();
                }
                conserveBatteryTimer = null;
            }
        }
    }

    /**
     * Replaces the watchdog on every call. Its task first runs CONSERVE_BATTERY_TIMER (10 min)
     * after the latest update and then every 10 min. When mainApp is set and no detector is
     * connected, each run calls switchPowerSaveMode(false); with a connected detector it only
     * logs.
     */
    public void resetConserveBatteryWatchdog() {
        stopConserverBatteryWatchdog();
        conserveBatteryTimer = new Timer("conserveBatteryTimer", false);
        synchronized (conserveBatteryTimer) {
            conserveBatteryTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (mainApp != null) {
                        if (BTManager.getState() == ConstantCodes.STATE_CONNECTED) {
                            Logger.d("conserveBatteryTimer state ", "state " + BTManager.getState());
                        } else {
                            Logger.d("conserveBatteryTimer Not Connected ", "state " + BTManager.getState());
                            mainApp.switchPowerSaveMode(false);
                        }
                    }
                }
            }, CONSERVE_BATTERY_TIMER, CONSERVE_BATTERY_TIMER);
        }
    }

    /**
     * A non-empty stored country wins; otherwise the display country of the current locale is
     * used.
     */
    private String getCountry() {
        String realcountry;
        if (!("").equals(PersistentStoreHelper.getCountry())) {
            return PersistentStoreHelper.getCountry();
        } else
            realcountry = CobraApplication.getAppContext().getResources().getConfiguration().locale
                    .getDisplayCountry();
        return realcountry;
    }

    /**
     * True when the stored country equals the locale's display country, ignoring case. This
     * includes the case where nothing is stored.
     */
    public boolean isDefaultCountry() {
        String localCountry = getCountry();
        String realCounrty = CobraApplication.getAppContext().getResources().getConfiguration().locale
                .getDisplayCountry();
        return localCountry.equalsIgnoreCase(realCounrty);
    }

    /**
     * Registers the cancel receiver once. A CANCEL_SPEED_ALERT then turns off the detector's
     * warning when it has display capability, and unregisters the receiver. It also clears
     * exceedingSpeed and sets mSpeedWarningCanceled, so checkSpeed stays quiet until
     * resetLastSpeedTimer.
     */
    private void registerSpeedAlertReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_SPEED_ALERT.name())) {
                        if (DetectorData.getDisplayCapability()) {
                            sendSpeedWarningAlertToDetector(false);
                        }
                        unregisterSpeedAlertReceiver();
                        exceedingSpeed.set(false);
                        mSpeedWarningCanceled = true;
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.CANCEL_SPEED_ALERT.name());
            LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Unregisters and forgets the receiver, so a later registerSpeedAlertReceiver can register a
     * fresh one.
     */
    private void unregisterSpeedAlertReceiver() {
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                .unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Clears the excess start time and re-enables speed warnings after a user cancel.
     */
    public void resetLastSpeedTimer() {
        lastSpeedExcessTime.set(0);
        mSpeedWarningCanceled = false;
    }

    /**
     * Converts m/s to km/h and, for mph users, on to mph: 30 m/s gives 108 km/h, then 67.1 mph. On
     * every call that value drives city/highway switching and speed-based muting, before the
     * warning logic below.
     */
    public void checkSpeed(float newSpeed) {
        float speedKmH = newSpeed * 3.6f; // newSpeed is given in meters per second, and is always converted to km/h first
        // if the speed unit is mph
        if (PersistentStoreHelper.getSpeedUnits().equals(
                CobraApplication.getAppContext().getString(R.string.mph))) {
            speedKmH *= 0.6213712f; //km/h to mph
        }

        Logger.i(TAG, "CL: Current speed " + Float.toString(speedKmH) + " " + PersistentStoreHelper.getSpeedUnits());

        switchAutoCityHW(speedKmH);
        sendSpeedBasedMutingToDetector(speedKmH);

        // Warnings need three conditions: SPEED_WARNING_SETTING equal to 111, no user cancel, and
        // no radar or LBA alert on screen. The maximum comes from the user setting and is compared
        // with speedKmH in the chosen units.
        if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_WARNING_SETTING.name()) == 111
                && !mSpeedWarningCanceled
                && !AlertDisplayScreenSelector.getInstance().isRadarOrLbaAlertDisplayUp()) {
            float speedLimit = PersistentStoreHelper.getMaxAllowedSpeedValue(); // Maximum Speed Limit set by User
            if (speedKmH > speedLimit) {
                long currTimeInMs = SystemClock.elapsedRealtime();

                // Starts the excess clock only once. Dropping back under the maximum does not
                // clear exceedingSpeed here; only finishSpeedAlert or the cancel broadcast does.
                // Example: the excess starts at t=0. A call at 10 s does nothing, a call at 31 s
                // warns, and after 300 s the window has closed.
                if (!exceedingSpeed.get()) {
                    exceedingSpeed.set(true);
                    lastSpeedExcessTime.set(currTimeInMs);
                }
                // elapsedRealtime is in milliseconds. The warning fires only on a call that
                // arrives more than 30 s and less than 300 s after the excess began.
                // mSpeedWarningAlertPlayed then limits the detector packet and the phone chime to
                // once until finishSpeedAlert clears it.
                if (((currTimeInMs - lastSpeedExcessTime.get()) > 30 * 1000L)
                        && ((currTimeInMs - lastSpeedExcessTime.get()) < 300 * 1000L)) {
                    // Registers the cancel receiver, once. In the foreground it plays prompt 84
                    // once per excess. In the background it sends the local SPEED_ALERT broadcast
                    // on every call inside the window.
                    registerSpeedAlertReceiver();
                    if (!mSpeedWarningAlertPlayed && DetectorData.getDisplayCapability()) {
                        sendSpeedWarningAlertToDetector(true);
                    }
                    if (mainApp.isAppInForeground.get()) {
                        if (!mSpeedWarningAlertPlayed) {
                            CobraLocationManager.PlayVoicePrompt(84);
                        }
                        Logger.i(TAG, "checkSpeed excess show dialog!");
                    } else {
                        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.SPEED_ALERT.name());
                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
                        Logger.i(TAG, "checkSpeed excess show notification!");
                    }
                    mSpeedWarningAlertPlayed = true;
                }
            }
        }
    }

    /**
     * Ends an active warning. It turns off the detector warning when the detector has display
     * capability, allows the next chime, unregisters the receiver, clears exceedingSpeed and
     * broadcasts FINISH_SPEED_ALERT. It does nothing when no excess is active. checkThreat calls
     * it before showing an LBA alert.
     */
    public void finishSpeedAlert() {
        if (exceedingSpeed.get()) {
            if (DetectorData.getDisplayCapability()) {
                sendSpeedWarningAlertToDetector(false);
            }
            mSpeedWarningAlertPlayed = false;
            unregisterSpeedAlertReceiver();
            exceedingSpeed.set(false);
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_SPEED_ALERT.name());
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
        }
    }

    /**
     * Writes alert-mode packet 84 with the values 1 and 67 to switch the warning on, or zeros to
     * switch it off.
     */
    private void sendSpeedWarningAlertToDetector(boolean isOn) {
        Logger.d(TAG, "CL: sendSpeedWarningAlertToDetector isOn= " + isOn);

        byte[] bytes = PacketProcessing.constructAlertModePacket(84, 0, 0, 0,
                isOn ? 1 : 0, isOn ? 67 : 0, 0, 0, 0, 0);
        BTManager.getInstance().write(bytes);
    }

    /**
     * Recomputes the speed from getCurrentLocation() with the same unit conversion as checkSpeed,
     * then re-sends the city/highway and mute state.
     */
    public void updateSpeedBasedSettingsToDetector() {
        float currentSpeed = getCurrentLocation().getSpeed() * 3.6f;
        if (PersistentStoreHelper.getSpeedUnits().equals(
                CobraApplication.getAppContext().getString(R.string.mph))) {
            currentSpeed *= 0.6213712f;
        }
        switchAutoCityHW(currentSpeed);
        sendSpeedBasedMutingToDetector(currentSpeed);
    }

    /**
     * Passes the mute threshold minus one, so speedMuteSetting >= speed holds (30 ≥ 29). The mute
     * command therefore goes out unless the feature is set to 102 or the command was already sent.
     */
    public void initSpeedBasedSettingsToDetector() {
        sendSpeedBasedMutingToDetector(PersistentStoreHelper.getSpeedBasedMuteValue() - 1);
    }

    /**
     * Acts only for a connected detector that is a strict 9200 model or isiRadOther. At or below
     * the mute speed, with SPEED_BASED_MUTE not 102, command 109 is written once. The speed is
     * truncated first, so 30.9 counts as 30. Above the mute speed only the flag is cleared, so the
     * next drop below sends the command again.
     */
    private void sendSpeedBasedMutingToDetector(float newSpeedKmH) {
        Logger.d(TAG, "CL: sendSpeedBasedMutingToDetector, newSpeed = " + newSpeedKmH);
        Logger.d(TAG, "CL: feature SPEED_BASED_MUTE = " + PersistentStoreHelper.getNonDetectorSetting(
                ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()));
        Logger.d(TAG, "CL: BTData.isDeviceConnected() = " + BTData.isDeviceConnected());

        if (BTData.isDeviceConnected()
                && (DetectorData.isStrict9200Model() || DetectorData.isiRadOther())) {
            int speedMuteSetting = PersistentStoreHelper.getSpeedBasedMuteValue();
            Logger.d(TAG, "CL: speedMuteSetting = " + speedMuteSetting);
            Logger.d(TAG, "CL: isSpeedBasedMutingSet.get() = " + isSpeedBasedMutingSet.get());
            if ((speedMuteSetting >= (int) newSpeedKmH)
                    && ((PersistentStoreHelper.getNonDetectorSetting(
                    ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()) != 102))) {
                if (!isSpeedBasedMutingSet.get()) {
                    isSpeedBasedMutingSet.set(true);
                    Logger.d(TAG, "CL: MUTE_ALL_ALERTS");

                    byte[] bytes = PacketProcessing.constructCommandModePacket(109, 0);
                    BTManager.getInstance().write(bytes);
                }
            } else if (isSpeedBasedMutingSet.get()) {
                isSpeedBasedMutingSet.set(false);
                Logger.d(TAG, "CL: UNMUTE_ALL_ALERTS");
            }
        }
    }

    /**
     * Hands the truncated speed to DetailedCityModeHelper, only for a connected strict 9200 model.
     */
    private void switchAutoCityHW(float newSpeed) {
        Logger.d(TAG, "CL: SwitchAutoCityHW");
        if (BTData.isDeviceConnected() &&
                DetectorData.isStrict9200Model()) {
            DetailedCityModeHelper.setAutoCityHW((int) newSpeed);
        }
    }

    /**
     * Decides where prompts play. A connected detector for which isSSeriesModel() holds means the
     * phone. Otherwise, a connected detector with a voice mode other than "Phone" means the
     * detector. Every other case, no detector or voice mode "Phone", means the phone.
     */
    private static boolean isToPlayAlertOnPhone() {
        boolean isToPlayOnPhone = false;
        if (BTData.isDeviceConnected() && DetectorData.isSSeriesModel()) {
            isToPlayOnPhone = true;
        }

        if (!isToPlayOnPhone) {
            if (BTData.isDeviceConnected()
                    && !PersistentStoreHelper.getVoiceModeSetting()
                    .equalsIgnoreCase("Phone")) {
                isToPlayOnPhone = false;
            } else {
                isToPlayOnPhone = true;
            }
        }

        Logger.i(TAG, "CL: isToPlayAlertOnPhone:" + isToPlayOnPhone);

        return isToPlayOnPhone;
    }

    /**
     * Runs for moving updates that have a bearing. It sizes a box from the speed, then loads
     * stored threats for that box and for a proximity box ten times wider. Both the threat and
     * user-marked tables are read, keeping rows with hs != 2. If nothing is stored locally it asks
     * the server for the grid, and it limits push area queries by distance travelled before
     * handing over to checkThreat.
     */
    private void updateAlerts(Location location) {

        Logger.d(TAG, "CobraLocationManager.callLocationUpdate");

        // Don't call if the speed is zero
        if (location.getSpeed() != 0 && location.getSpeed() != 0) {
            // Coordinates of the current grid square
            GridCoordinate absoluteGAID = ThreatGrid.returnCurrentGAID(location.getLatitude(), location.getLongitude());
            // If the user's location goes outside the previous grid square
            if (!absoluteGAID.equals(m_lastGAID)) {
                // Sends the REGISTER_GCM_REGID local broadcast once each time the grid square
                // changes.
                m_lastGAID = absoluteGAID;

                Intent registerGCMRegIDIntent =
                        new Intent(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(
                        registerGCMRegIDIntent);
            }
            // Box size depends on speed. Above 22.35 m/s it is 1524 m, so the proximity box is
            // 15240 m, which matches the zone-1 limit in getProximityZoneBasedOnSpeedAndDistance.
            double threatBoundingbox = getThreatBoundingbox(location.getSpeed());
            if (Logger.isDebug())
                Logger.d("ThreatboundingBox", "ThreatboundingBox" + threatBoundingbox);
            AreaBounds areaBounds = ThreatGrid.gpsBounds(location.getLatitude(),
                    location.getLongitude(), threatBoundingbox);
            AreaBounds proximityareaBounds = ThreatGrid.gpsBounds(location.getLatitude(),
                    location.getLongitude(), threatBoundingbox * 10);
            ThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(areaBounds, "threat",
                    "hs!=2");
            UserMarkedThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(areaBounds,
                    "usermarkedthreat", "hs!=2");
            // User-marked threats are appended, so both sources compete in one list.
            ThreatObjectList.addAll(UserMarkedThreatObjectList);
            ProximityThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(proximityareaBounds, "threat",
                    "hs!=2");
            UserMarkedProximityThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(proximityareaBounds,
                    "usermarkedthreat", "hs!=2");
            ProximityThreatObjectList.addAll(UserMarkedProximityThreatObjectList);
            // An empty list alone does not trigger a query. The server is asked, with code 5, only
            // when the grid square has no locally stored threats at all.
            if (ThreatObjectList != null && ThreatObjectList.isEmpty()) {
                if (!ThreatStoreDBOpenHelper.getInstance().AreThreatsStoredLocally(absoluteGAID)) {
                    TLTServerHelper.getInstance().AreaQuery(true, absoluteGAID, 5);
                }
            }

            // At most one push query per stretch of travel: at 20 m/s, distanceValidate wants 20 ×
            // 30 = 600 m since lastAreaUpdate. It also returns false, skipping the query, when
            // there is no network.
            Pair<Boolean, Location> distanceValidation = distanceValidate(lastAreaUpdate, true);
            if (distanceValidation.first) {
                TLTServerHelper.getInstance().AreaQuery(true, absoluteGAID, 13);//SYNCTYPE_PUSH
                lastAreaUpdate = distanceValidation.second;
                Logger.d("CobraLocation API", "AREA_QUERY_CMD_TYPE_PUSH Call");
            }
            checkThreat(location);
        }
    }

    /**
     * Sends the local LBA_PROXIMITY_ALERT_REMOVE broadcast.
     */
    private void removeProximity() {
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_REMOVE.name());
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
    }

    /**
     * Sends the local SET_SPEED_To_ZERO broadcast.
     */
    private void removealertsZerospeed() {
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.SET_SPEED_To_ZERO.name());
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
    }

    /**
     * Picks the nearest heading-matched proximity threat. If there is none, it sends the remove
     * broadcast once when a ring was shown. If there is one, it computes the zone from the
     * truncated speed and the distance. Unless the zone is 0, it broadcasts
     * LBA_PROXIMITY_ALERT_ADD with the threat, its start point, a fixed radius of 900 and the
     * zone. Example: 15 m/s at 5000 m gives zone 2.
     */
    private void ProximityRing(Location UserLocation) {
        ThreatObject FilteredProximityLBAThreat = FilterProximityList(UserLocation);

        if (FilteredProximityLBAThreat.m_RecordID == -1) {
            if (mprevproximity) {
                removeProximity();
                mprevproximity = false;
                Logger.d("Proximity", "Proximity Not available");
            }
            return;
        }
        Logger.d("Proximity", "Proximity  available");
        double distanceToLocation = distanceToLatLong(UserLocation, FilteredProximityLBAThreat.m_ThreatVector.startLatitude, FilteredProximityLBAThreat.m_ThreatVector.startLongitude);
        HashMap proximityZoneIndexandDistrance = getProximityZoneBasedOnSpeedAndDistance((int) UserLocation.getSpeed(), distanceToLocation);
        int proximityZoneIndex = (int) proximityZoneIndexandDistrance.get("Zone");
        // Zone 0 means too far for the speed band. It returns without a remove broadcast, so an
        // existing ring stays.
        if (proximityZoneIndex == 0)
            return;
        mprevproximity = true;

        Bundle extras = new Bundle();
        // The ThreatObject travels as a binder wrapper, since Intent extras carry only parcelable,
        // serializable, primitive or binder values.
        ObjectWrapperForBinder wrapper = new ObjectWrapperForBinder(FilteredProximityLBAThreat);
        extras.putBinder("object_value", wrapper);

        PreviousProximityZone = proximityZoneIndex;
        HighestActivePreviousLBAProximityThreatObject = FilteredProximityLBAThreat;
        double newThreatObjectLatitude = FilteredProximityLBAThreat.m_ThreatVector.startLatitude;
        double newThreatObjectLongitude = FilteredProximityLBAThreat.m_ThreatVector.startLongitude;

        Intent lbaThreatAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_ADD.name());
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), newThreatObjectLatitude);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), newThreatObjectLongitude);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_CERTAINTY.name(), HighestActiveCurrentLBAProximityThreatObject.m_Certainty);
        lbaThreatAlertIntent.putExtras(extras);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.PROXIMITY_RADIUS.name(), 900);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.PROXIMITY_ZONE.name(),
                (int) proximityZoneIndexandDistrance.get("Zone"));


        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(lbaThreatAlertIntent);
    }

    /**
     * Proximity ring first; the rest runs only when the normal box holds threats. It splits them
     * by type, picks the nearest LBA threat and the nearest radar zone, which loses to a nearer
     * LBA threat. A valid radar zone cancels the LBA alert. Otherwise it displays a new threat id,
     * or the same id if not cancelled, and finishes a previous threat no longer approached. With
     * an empty box, earlier alerts stay unchanged.
     */
    private void checkThreat(Location UserLocation) {
        //call for proximity ring
        if ((ProximityThreatObjectList != null) && (!ProximityThreatObjectList.isEmpty())) {
            ProximityRing(UserLocation);
        }
        if ((ThreatObjectList != null) && (!ThreatObjectList.isEmpty())) {

            FilterThreatObjectsList(UserLocation);
            ThreatObject CurrentHighestPriorityActiveLBAThreatObject =
                    ObtainHighestPriorityLBA(UserLocation);
            ThreatObject CurrentHighestPriorityActiveRadarZoneThreatObject =
                    ObtainHighestPriorityRadarZone(UserLocation, PreviousHighestPriorityActiveRadarZoneThreatObject,
                            CurrentHighestPriorityActiveLBAThreatObject);

            // A valid radar zone cancels the LBA alert stream
            if (CurrentHighestPriorityActiveRadarZoneThreatObject.isValid()) {
                Logger.d("AlertDisplayScreenSelector", "resetLBAAlertParameters_Cobralocation");
                AlertDisplayScreenSelector.resetLBAAlertParameters();
                cancelLBAAlert();
            } else {
                if (CurrentHighestPriorityActiveLBAThreatObject.isValid()) {
                    boolean displayActiveLBAAlertObject = false;
                    // If current highest priority alert is not same as previous then display it
                    if (CurrentHighestPriorityActiveLBAThreatObject.AreThreatIDsDifferent(PreviousHighestPriorityActiveLBAThreatObject)) {
                        // Switching from one valid threat to another clears the cancel flag, so a
                        // dismissed threat does not block the next one.
                        if (PreviousHighestPriorityActiveLBAThreatObject.isValid()) {
                            mActiveLBAThreatCanceled = false;
                        }
                        displayActiveLBAAlertObject = true;
                    } else {
                        // The current and old are same therefore display only if it was not canceled
                        if (!mActiveLBAThreatCanceled) {
                            displayActiveLBAAlertObject = true;
                        }
                    }

                    if (displayActiveLBAAlertObject) {
                        // Showing an LBA alert ends any speed warning. An active radar zone is
                        // then removed after its type is remembered.
                        finishSpeedAlert();
                        Log.d("AlertZone", "LBAAlert");
                        // Update UI
                        DisplayLBAAlert(CurrentHighestPriorityActiveLBAThreatObject, UserLocation);
                        mActiveLBAThreatCanceled = false;
                        // We no longer want to show RADAR ALERT!
                        if (PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType != 0) {
                            PreviousHighestPriorityActiveRadarZoneThreatObject.m_PreviousThreatType =
                                    PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType;
                            RadarZoneData.getInstance().removeRadarZone();
                            PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType = 0;
                        }
                    }
                } else if (PreviousHighestPriorityActiveLBAThreatObject.isValid()) {
                    // The older LBA was valid, check if it still is
                    Location TempLocation = new Location("Threat Object");
                    TempLocation.setLatitude(
                            PreviousHighestPriorityActiveLBAThreatObject.m_ThreatVector.startLatitude);
                    TempLocation.setLongitude(
                            PreviousHighestPriorityActiveLBAThreatObject.m_ThreatVector.startLongitude);
                    // Distance 1523.0 and speed 23 force the green band (23 > 22.35) and zone 1
                    // (1523 ≤ 1524). For non-defender types the test is therefore the heading
                    // window at 1523 m, and defender types ignore both values. If still
                    // approaching, the old threat stays current; otherwise finishLBAAlert ends it.
                    boolean Approaching = checkHeading(UserLocation, TempLocation, 1523.0,
                            23, PreviousHighestPriorityActiveLBAThreatObject.heading, PreviousHighestPriorityActiveLBAThreatObject.m_ThreatType);
                    if (!Approaching) {
                        finishLBAAlert();
                    } else {
                        CurrentHighestPriorityActiveLBAThreatObject = PreviousHighestPriorityActiveLBAThreatObject;
                    }
                }
                // Whatever was chosen, including a placeholder with record id -1, becomes the
                // previous threat for the next update.
                PreviousHighestPriorityActiveLBAThreatObject = CurrentHighestPriorityActiveLBAThreatObject;
            }

            // The radar zone is passed on only while the LBA alert is cancelled. cancelLBAAlert in
            // the branch above sets that flag, so a valid zone reaches RadarZoneData on the same
            // update.
            if (mActiveLBAThreatCanceled && CurrentHighestPriorityActiveRadarZoneThreatObject.isValid()) {
                AlertDisplayScreenSelector.resetLBAAlertParameters();
                if (!CurrentHighestPriorityActiveRadarZoneThreatObject.isValid()
                        && PreviousHighestPriorityActiveRadarZoneThreatObject.isValid()) {
                    CurrentHighestPriorityActiveRadarZoneThreatObject = PreviousHighestPriorityActiveRadarZoneThreatObject;
                }
                Log.d("AlertZone", "RadarZone");
                PreviousHighestPriorityActiveRadarZoneThreatObject = CurrentHighestPriorityActiveRadarZoneThreatObject;
                UpdateAppAndAlertUserOfCurrentRadarZone(CurrentHighestPriorityActiveRadarZoneThreatObject);
            } else {// The older Radar Zone was valid, check if it still is
                // Without a new radar zone, the previous one is kept while it is still ahead,
                // using the same fixed distance and speed as the LBA check. Once passed, it is
                // invalidated and handed to RadarZoneData.
                if (PreviousHighestPriorityActiveRadarZoneThreatObject.isValid()) {
                    Location TempLocation = new Location("Threat Object");
                    TempLocation.setLatitude(
                            PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLatitude);
                    TempLocation.setLongitude(
                            PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLongitude);
                    boolean Approaching = checkHeading(UserLocation, TempLocation, 1523.0,
                            23, PreviousHighestPriorityActiveRadarZoneThreatObject.heading, PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType);
                    if (!Approaching) {
                        PreviousHighestPriorityActiveRadarZoneThreatObject.invalidate();
                        UpdateAppAndAlertUserOfCurrentRadarZone(
                                PreviousHighestPriorityActiveRadarZoneThreatObject);
                    }
                } else {
                    Logger.d("cLMessage", "resetLBAAlertParameters1");
                    //Always cancel previous RadarZoneThreatObject if it is invalid.
                    PreviousHighestPriorityActiveRadarZoneThreatObject.invalidate();
                }
            }
        }
    }

    /**
     * Records the zone's priority and passes the object to RadarZoneData; a type of 0 means no
     * zone and is logged.
     */
    private void UpdateAppAndAlertUserOfCurrentRadarZone(ThreatObject tempThreatObject) {
        lastRadarZonePriority = getRadarZoneThreatPriority(tempThreatObject.m_ThreatType);
        if (tempThreatObject.m_ThreatType == 0)
            Logger.i(TAG, "Updating with THREAT_NONE");
        RadarZoneData.getInstance().changeRadarZone(tempThreatObject);
    }

    private void PlayRadarZoneLevelIncreaseWarningSound() {
        PlayVoicePrompt(65);
    }

    /**
     * The highest radar-zone priority wins regardless of distance. Equal priorities go to the
     * nearer one, and at equal distance the later entry wins because the test is <=. Example: type
     * 68 at 1200 m (priority 3) beats type 66 at 200 m (priority 2). A type with priority 0 is
     * chosen only within 1500 m.
     */
    private ThreatObject ObtainHighestPriorityRadarZonePriority(Location UserLocation,
                                                                ThreatObject LastHighestPriorityActiveLBAThreatObject) {
        ThreatObject HighestPriorityActiveLBAThreatObject = new ThreatObject(-1);
        long curTimeInMiliSec = LastHighestPriorityActiveLBAThreatObject.m_DateTime;
        double shortestDistance = 1500.0;
        int HighestThreatPriority = 0;
        for (int i = 0; i < FilteredActiveRadarZoneThreatList.size(); i++) {
            ThreatObject CurrentThreat = FilteredActiveRadarZoneThreatList.get(i);
            double distanceToLocation = distanceToLatLong(UserLocation,
                    CurrentThreat.m_ThreatVector.startLatitude,
                    CurrentThreat.m_ThreatVector.startLongitude);
            if (getRadarZoneThreatPriority(CurrentThreat.m_ThreatType) > HighestThreatPriority) {
                HighestPriorityActiveLBAThreatObject = CurrentThreat;
                shortestDistance = distanceToLocation;
                HighestThreatPriority = getRadarZoneThreatPriority(CurrentThreat.m_ThreatType);
            } else if (getRadarZoneThreatPriority(CurrentThreat.m_ThreatType) == HighestThreatPriority) {
                if (distanceToLocation <= shortestDistance) {
                    HighestPriorityActiveLBAThreatObject = CurrentThreat;
                    shortestDistance = distanceToLocation;
                    HighestThreatPriority =
                            getRadarZoneThreatPriority(CurrentThreat.m_ThreatType);
                }
            }
        }
        return HighestPriorityActiveLBAThreatObject;
    }

    /**
     * LBA counterpart using getLBAThreatPriority: types 66 to 69 (priority 4) beat all others, and
     * within a priority the nearer threat wins.
     */
    private ThreatObject ObtainHighestPriorityLBAPriority(Location UserLocation) {
        ThreatObject HighestPriorityActiveLBAThreatObject = new ThreatObject(-1);

        double shortestDistance = 1500.0;
        int HighestThreatPriority = 0;

        for (int i = 0; i < FilteredActiveLBAThreatList.size(); i++) {
            ThreatObject CurrentThreat = FilteredActiveLBAThreatList.get(i);

            if (getLBAThreatPriority(CurrentThreat.m_ThreatType, CurrentThreat.m_ThreatQualifier1,
                    CurrentThreat.m_ThreatQualifier2) > HighestThreatPriority) {
                HighestPriorityActiveLBAThreatObject = CurrentThreat;
                shortestDistance = distanceToLatLong(UserLocation,
                        CurrentThreat.m_ThreatVector.startLatitude,
                        CurrentThreat.m_ThreatVector.startLongitude);
                HighestThreatPriority =
                        getLBAThreatPriority(CurrentThreat.m_ThreatType, CurrentThreat.m_ThreatQualifier1,
                                CurrentThreat.m_ThreatQualifier2);
            } else if (getLBAThreatPriority(CurrentThreat.m_ThreatType, CurrentThreat.m_ThreatQualifier1,
                    CurrentThreat.m_ThreatQualifier2) == HighestThreatPriority) {
                double distanceToLocation = distanceToLatLong(UserLocation,
                        CurrentThreat.m_ThreatVector.startLatitude,
                        CurrentThreat.m_ThreatVector.startLongitude);

                if (distanceToLocation <= shortestDistance) {   // Both threats of same Priority

                    HighestPriorityActiveLBAThreatObject = CurrentThreat;
                    shortestDistance = distanceToLocation;
                    HighestThreatPriority =
                            getLBAThreatPriority(CurrentThreat.m_ThreatType, CurrentThreat.m_ThreatQualifier1,
                                    CurrentThreat.m_ThreatQualifier2);
                }
            }
        }
        return HighestPriorityActiveLBAThreatObject;
    }

    /**
     * Nearest threat within 1500 m, with ties going to the later entry. If none lies within 1500
     * m, it returns a placeholder with record id -1, which is invalid.
     */
    private ThreatObject ObtainHighestPriorityLBA(Location UserLocation) {
        ThreatObject HighestPriorityActiveLBAThreatObject = new ThreatObject(-1);

        double shortestDistance = 1500.0;

        for (int i = 0; i < FilteredActiveLBAThreatList.size(); i++) {
            ThreatObject CurrentThreat = FilteredActiveLBAThreatList.get(i);
            double distanceToLocation = distanceToLatLong(UserLocation,
                    CurrentThreat.m_ThreatVector.startLatitude,
                    CurrentThreat.m_ThreatVector.startLongitude);

            if (distanceToLocation <= shortestDistance) {
                HighestPriorityActiveLBAThreatObject = CurrentThreat;
                shortestDistance = distanceToLocation;
            }
        }

        return HighestPriorityActiveLBAThreatObject;
    }

    /**
     * Takes the nearest radar zone within 1500 m, then drops it when an LBA threat exists and is
     * nearer. Example: an LBA threat at 300 m and a zone at 800 m give an invalid zone; an LBA
     * threat at 900 m and a zone at 400 m keep the zone.
     */
    private ThreatObject ObtainHighestPriorityRadarZone(Location UserLocation, ThreatObject LastHighestPriorityActiveRadarZoneThreatObject,
                                                        ThreatObject HighestPriorityActiveLBAThreatObject) {
        ThreatObject HighestPriorityActiveRadarZoneThreatObject = new ThreatObject(-1);
        long curTimeInMiliSec = LastHighestPriorityActiveRadarZoneThreatObject.m_DateTime;
        double shortestDistance = 1500.0;

        for (int i = 0; i < FilteredActiveRadarZoneThreatList.size(); i++) {
            ThreatObject CurrentThreat = FilteredActiveRadarZoneThreatList.get(i);
            double distanceToLocation = distanceToLatLong(UserLocation,
                    CurrentThreat.m_ThreatVector.startLatitude,
                    CurrentThreat.m_ThreatVector.startLongitude);

            if (distanceToLocation <= shortestDistance) {
                HighestPriorityActiveRadarZoneThreatObject = CurrentThreat;
                shortestDistance = distanceToLocation;
            }
        }

        if ((HighestPriorityActiveLBAThreatObject.m_RecordID != -1) && (HighestPriorityActiveRadarZoneThreatObject.m_RecordID != -1)) {
            double distanceToLocationRadarzone = distanceToLatLong(UserLocation,
                    HighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLatitude,
                    HighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLongitude);
            double distanceToLocationLBA = distanceToLatLong(UserLocation,
                    HighestPriorityActiveLBAThreatObject.m_ThreatVector.startLatitude,
                    HighestPriorityActiveLBAThreatObject.m_ThreatVector.startLongitude);
            if (distanceToLocationLBA < distanceToLocationRadarzone)
                //Don't consider radar zone as an active alert whose distance is greater than the current LBA.
                //Invalidating radar zone
                HighestPriorityActiveRadarZoneThreatObject = new ThreatObject(-1);
        }
        return HighestPriorityActiveRadarZoneThreatObject;
    }

    /**
     * Nearest proximity threat within 1500 m that passes the proximity heading test, or
     * placeholder -1 if none does. Threats farther than 1500 m in the wider proximity box are not
     * chosen.
     */
    private ThreatObject FilterProximityList(Location UserLocation) {
        ThreatObject SelectedThreat = new ThreatObject(-1);
        double shortestDistance = 1500.0;
        boolean checkIntelliScope = true;
        for (int i = 0; i < ProximityThreatObjectList.size(); i++) {
            ThreatObject CurrentThreat = ProximityThreatObjectList.get(i);
            if (checkIntelliScope) {
                if (!FilterBasedOnIntelliscopeProximity(UserLocation, CurrentThreat))
                    continue;
            }
            double distanceToLocation = distanceToLatLong(UserLocation,
                    CurrentThreat.m_ThreatVector.startLatitude,
                    CurrentThreat.m_ThreatVector.startLongitude);

            if (distanceToLocation <= shortestDistance) {
                // keep the nearest threat
                SelectedThreat = CurrentThreat;
                shortestDistance = distanceToLocation;

            }
        }

        return SelectedThreat;
    }

    /**
     * Priority-first variant of FilterProximityList, with the same heading filter and with ties
     * going to the nearer threat.
     */
    private ThreatObject FilterProximityListPriority(Location UserLocation) {
        ThreatObject SelectedThreat = new ThreatObject(-1);
        double shortestDistance = 1500.0;
        boolean checkIntelliScope = true;
        int ThreatPriority = 0;
        for (int i = 0; i < ProximityThreatObjectList.size(); i++) {
            ThreatObject CurrentThreat = ProximityThreatObjectList.get(i);
            if (checkIntelliScope) {
                if (!FilterBasedOnIntelliscopeProximity(UserLocation, CurrentThreat))
                    continue;
            }
            if (getLBAThreatPriority(CurrentThreat.m_ThreatType, CurrentThreat.m_ThreatQualifier1,
                    CurrentThreat.m_ThreatQualifier2) > ThreatPriority) {
                SelectedThreat = CurrentThreat;
                shortestDistance = distanceToLatLong(UserLocation,
                        CurrentThreat.m_ThreatVector.startLatitude,
                        CurrentThreat.m_ThreatVector.startLongitude);
                ThreatPriority =
                        getLBAThreatPriority(CurrentThreat.m_ThreatType, CurrentThreat.m_ThreatQualifier1,
                                CurrentThreat.m_ThreatQualifier2);

            } else if (getLBAThreatPriority(CurrentThreat.m_ThreatType, CurrentThreat.m_ThreatQualifier1,
                    CurrentThreat.m_ThreatQualifier2) == ThreatPriority) {
                double distanceToLocation = distanceToLatLong(UserLocation,
                        CurrentThreat.m_ThreatVector.startLatitude,
                        CurrentThreat.m_ThreatVector.startLongitude);
                if (distanceToLocation <= shortestDistance) {   // Both threats of same Priority
                    SelectedThreat = CurrentThreat;
                    shortestDistance = distanceToLocation;
                    ThreatPriority =
                            getLBAThreatPriority(CurrentThreat.m_ThreatType, CurrentThreat.m_ThreatQualifier1,
                                    CurrentThreat.m_ThreatQualifier2);
                }
            }
        }
        return SelectedThreat;
    }

    /**
     * Distance in meters from the user to the given point, computed by Location.distanceTo.
     */
    private double distanceToLatLong(Location UserLocation, double DestLatitude,
                                     double DestLongitude) {
        Location TempThreatLocation = new Location("Threat Object");
        TempThreatLocation.setLatitude(DestLatitude);
        TempThreatLocation.setLongitude(DestLongitude);
        return UserLocation.distanceTo(TempThreatLocation);
    }

    /**
     * Rebuilds both filtered lists from ThreatObjectList on each call, keeping only threats whose
     * start or end point passes checkHeading. Type 65 or lower goes to the LBA list and higher
     * types to radar zones, so 64 is LBA and 66 is a radar zone.
     */
    private void FilterThreatObjectsList(Location UserLocation) {
        FilteredActiveLBAThreatList.clear();
        FilteredActiveRadarZoneThreatList.clear();
        boolean checkIntelliScope = true;
        for (int i = 0; i < ThreatObjectList.size(); i++) {
            ThreatObject CurrentThreat = ThreatObjectList.get(i);
            if (checkIntelliScope) {
                if (!FilterBasedOnIntelliscope(UserLocation, CurrentThreat))
                    continue;
            }
            if (CurrentThreat.m_ThreatType <= 65) {
                FilteredActiveLBAThreatList.add(CurrentThreat);
            } else {
                FilteredActiveRadarZoneThreatList.add(CurrentThreat);
            }
        }
    }

    /**
     * Accepts a threat when its start point passes checkHeading from the user's position and
     * speed. Otherwise it tries the end point of the threat vector, so a threat whose start is off
     * course but whose end is ahead still passes.
     */
    private boolean FilterBasedOnIntelliscope(Location UserLocation,
                                              ThreatObject tempThreatObject) {

        Location TempStartLocation = new Location("Threat Object");
        TempStartLocation.setLatitude(tempThreatObject.m_ThreatVector.startLatitude);
        TempStartLocation.setLongitude(tempThreatObject.m_ThreatVector.startLongitude);

        if (checkHeading(UserLocation, TempStartLocation, UserLocation.distanceTo(TempStartLocation),
                (int) UserLocation.getSpeed(), tempThreatObject.heading, tempThreatObject.m_ThreatType)) {
            Logger.d("Threatdistance", "currentSpeed  " + (int) UserLocation.getSpeed() + "distance  "
                    + UserLocation.distanceTo(TempStartLocation) + "Threattype " + tempThreatObject.m_ThreatType);
            return true;

        } else {
            // try the end point of the threat
            Location TempEndLocation = new Location("Threat Object");
            TempEndLocation.setLatitude(tempThreatObject.m_ThreatVector.endLatitude);
            TempEndLocation.setLongitude(tempThreatObject.m_ThreatVector.endLongitude);
            return checkHeading(UserLocation, TempEndLocation, UserLocation.distanceTo(TempEndLocation),
                    (int) UserLocation.getSpeed(), tempThreatObject.heading, tempThreatObject.m_ThreatType);
        }
    }

    /**
     * Same start-then-end test using checkHeadingProximity; the record id is passed only for its
     * log line.
     */
    private boolean FilterBasedOnIntelliscopeProximity(Location UserLocation, ThreatObject tempThreatObject) {

        Location TempStartLocation = new Location("Threat Object");
        TempStartLocation.setLatitude(tempThreatObject.m_ThreatVector.startLatitude);
        TempStartLocation.setLongitude(tempThreatObject.m_ThreatVector.startLongitude);

        if (checkHeadingProximity(UserLocation, TempStartLocation, UserLocation.distanceTo(TempStartLocation),
                (int) UserLocation.getSpeed(), tempThreatObject.heading, tempThreatObject.m_RecordID)) {
            return true;
        } else {
            Location TempEndLocation = new Location("Threat Object");
            TempEndLocation.setLatitude(tempThreatObject.m_ThreatVector.endLatitude);
            TempEndLocation.setLongitude(tempThreatObject.m_ThreatVector.endLongitude);
            return checkHeadingProximity(UserLocation, TempEndLocation, UserLocation.distanceTo(TempEndLocation),
                    (int) UserLocation.getSpeed(), tempThreatObject.heading, tempThreatObject.m_RecordID);
        }
    }

    /**
     * Calculates the heading difference between two headings
     *
     * @param heading1
     * @param heading2
     * @return Heading difference with a value ranging from 0-180 inclusive
     */
    double getHeadingDifference(double heading1, double heading2) {
        double diff = heading2 - heading1;
        if (Math.abs(diff) > 180) {
            if (heading2 > 180)
                heading2 = 360 - heading2;
            if (heading1 > 180)
                heading1 = 360 - heading1;
            diff = heading2 + heading1;
        }
        return Math.abs(diff);
    }

    /**
     * Cone half-angle for distances up to 1524 m, and 0 beyond; distanceZone does not change the
     * result.
     */
    private double calculateHeadingDelta(double distance, double pDeviation, int distanceZone) {
        double retVal = 0.0;
        if (distance <= 1524.0)
            retVal = calculateDegreesDelta(distance, pDeviation);
        return retVal;
    }

    /**
     * Proximity version of the cone, with a 15000 m limit.
     */
    private double calculateHeadingDeltaProximity(double distance, double pDeviation, int distanceZone) {
        double retVal = 0.0;
        if (distance <= 15000.0)
            retVal = calculateDegreesDelta(distance, pDeviation);
        return retVal;
    }

    /**
     * Calculates the difference in degrees between the straight line
     * ahead of the user and the extent to which the deviation extends as seen
     * from the user's position, as the arc sine of deviation / distance.
     * When the deviation is at least the distance, the delta is 90 degrees.
     *
     * @param distance:  Distance from the user to the threat
     * @param deviation: The region on either side of the straight line
     *                   in front of the car, which we check for the threat
     * @return: Returns the angle in which we check for an alert
     */
    private double calculateDegreesDelta(double distance, double deviation) {
        return RADIANS_TO_DEGREES(calculateRadiansDelta(distance, deviation));
    }

    /**
     * Arc sine of deviation/distance, capped at π/2 when the deviation exceeds the distance. At
     * 500 m, 50 m gives asin(0.1) ≈ 0.1002 rad ≈ 5.7°, and 150 m gives asin(0.3) ≈ 0.3047 rad ≈
     * 17.5°. At 40 m with a 50 m deviation the result is 90°.
     */
    private double calculateRadiansDelta(double distance, double deviation) {
        if (deviation > distance) {
            return Math.asin(1.0);
        } else {
            return Math.asin(deviation / distance);
        }
    }

    /**
     * Converts radians to degrees, so π/2 gives 90.
     */
    private double RADIANS_TO_DEGREES(double x) {
        return (x / M_PI * 180.0);
    }

    /**
     * True when the user heads towards the point. Defender types need both the direction to the
     * point and the threat's heading within 15° of the user's bearing. For other types, a positive
     * threat heading must be within 15° of the direction to the point; otherwise that direction
     * stands in for it. A difference of 15° or less then passes at any distance; a larger one must
     * fall within the speed band's zone and cone.
     */
    private boolean checkHeading(Location UserLocation, Location TempStartLocation,
                                 double distance, int currentSpeed, int paramHeading, int mtype) {
        if (null == TempStartLocation || null == UserLocation)
            return false;
        boolean retVal = false;
        // bearing is the current heading of the user
        int bearing = (int) UserLocation.getBearing();
        // usedBearing is the direction from the user to the threat
        int usedBearing = (int) UserLocation.bearingTo(TempStartLocation);
        // bearingTo returns -180 to 180; adding 360 maps negative values into 0 to 360, the same
        // range as getBearing.
        if (usedBearing < 0)
            usedBearing += 360;
        Log.e(TAG, "checkHeading: " + usedBearing);

        if (isdefender(mtype)) {
            double bearingDiff = getHeadingDifference(usedBearing, bearing);
            if (bearingDiff > 15)
                retVal = false;
            else {
                bearingDiff = getHeadingDifference(paramHeading, bearing);
                if (bearingDiff > 15)
                    retVal = false;
                else
                    retVal = true;
            }
        } else {
            if (paramHeading > 0) {
                if (getHeadingDifference(usedBearing, paramHeading) >= 15)
                    return false;
            } else
                paramHeading = usedBearing;

            // The plain difference is folded once: 350 against 10 gives 340, folded to 20.
            int bearingDiff = Math.abs(paramHeading - bearing);
            double bearingDiff1 = bearingDiff;
            if (bearingDiff > 180) {
                bearingDiff1 = 360 - bearingDiff;
            }

            if (bearingDiff1 <= 15)
                return true;
            // The cone matters only when it is wider than 15°, which needs deviation/distance >
            // sin 15° ≈ 0.259. That means under about 193 m with a 50 m deviation, or 580 m with
            // 150 m. Example: at 25 m/s, 1000 m and 20° off, the zone is 1 and the cone 2.9°, so
            // the result is false.
            int alertZone = getDistanceZoneBasedOnSpeedAndDistance(currentSpeed, distance);
            int deviation = DEVIATION_50;
            // Uses the wide deviation while the current radar zone is non-empty and is the one
            // recorded in prevARadarZone, or while an LBA alert is displayed.
            if ((RadarZoneData.getCurrentRadarZone().m_ThreatType != 0
                    && prevARadarZone == RadarZoneData.getCurrentRadarZone().m_RecordID) || AlertDisplayScreenSelector.getInstance().isLbaAlertDisplayUp()) {
                deviation = DEVIATION_150;
                Logger.d("deviation", "deviation " + deviation);
            } else
                Logger.d("deviation", "deviation " + deviation);

            double finalDegreesDelta = calculateHeadingDelta(distance, deviation, alertZone);
            // Each speed band accepts only its own zone. getDistanceZoneBasedOnSpeedAndDistance
            // uses the same bands, so in effect any non-zero zone within the cone passes.
            if (currentSpeed > 22.35) {
                // green zone
                if (alertZone == 1 && bearingDiff1 <= finalDegreesDelta)
                    retVal = true;
            } else if (currentSpeed <= 22.35
                    && currentSpeed > 11.18) {
                // yellow zone
                if (alertZone == 2 && bearingDiff1 <= finalDegreesDelta)
                    retVal = true;
            } else if (currentSpeed <= 11.18
                    && currentSpeed >= 0) {
                // red zone
                if (alertZone == 3 && bearingDiff1 <= finalDegreesDelta)
                    retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Proximity heading test, with no defender branch and no early 15° pass: the difference must
     * fall inside a 50 m cone within the proximity zone. Example: 15 m/s at 5000 m is zone 2, with
     * a cone of asin(50/5000) ≈ 0.57°, so only near-exact alignment passes. Inside 50 m the cone
     * is 90°.
     */
    private boolean checkHeadingProximity(Location UserLocation, Location TempStartLocation,
                                          double distance, int currentSpeed, int paramHeading, int tid) {
        if (null == TempStartLocation || null == UserLocation)
            return false;
        boolean retVal = false;
        // bearing is the current heading of the user
        int bearing = (int) UserLocation.getBearing();
        // usedBearing is the direction from the user to the threat
        int usedBearing = (int) UserLocation.bearingTo(TempStartLocation);
        if (usedBearing < 0)
            usedBearing += 360;

        Logger.d("proximitybearing", "Threatid " + tid + " bearingTo " + usedBearing + " sbearing "
                + paramHeading + " currentBearing " + bearing + " cL "
                + UserLocation.getLatitude() + "," + UserLocation.getLongitude() + " aL "
                + TempStartLocation.getLatitude() + "," + TempStartLocation.getLongitude());

        if (paramHeading > 0) {
            if (getHeadingDifference(usedBearing, paramHeading) >= 15)
                return false;
        } else
            paramHeading = usedBearing;

        int bearingDiff = Math.abs(paramHeading - bearing);
        int bearingDiff1 = bearingDiff;
        if (bearingDiff >= 180) {
            bearingDiff1 = 360 - bearingDiff;
        }

        HashMap zoneMap = getProximityZoneBasedOnSpeedAndDistance(currentSpeed, distance);
        int alertZone = (int) zoneMap.get("Zone");
        double deviation = 50.0;

        double finalDegreesDelta = calculateHeadingDeltaProximity(distance, deviation, alertZone);
        if (currentSpeed > 22.35) {
            // green zone
            if (alertZone == 1 && bearingDiff1 <= finalDegreesDelta)
                retVal = true;
        } else if (currentSpeed <= 22.35
                && currentSpeed > 11.18) {
            // yellow zone
            if (alertZone == 2 && bearingDiff1 <= finalDegreesDelta)
                retVal = true;
        } else if (currentSpeed <= 11.18
                && currentSpeed >= 0) {
            // red zone
            if (alertZone == 3 && bearingDiff1 <= finalDegreesDelta)
                retVal = true;
        }
        return retVal;
    }

    /**
     * Returns the keys "Zone" and "Radius". Above 22.35 m/s: zone 1, radius 1500, up to 15240 m.
     * Above 11.18: zone 2, radius 200, up to 6096 m. Otherwise: zone 3, radius 50, up to 3048 m.
     * Beyond the limit, zone and radius are 0. The speed arrives truncated, so 22.9 m/s counts as
     * 22 and lands in the zone-2 band.
     */
    private HashMap getProximityZoneBasedOnSpeedAndDistance(int currentSpeed, double distance) {
        HashMap hashMap = new HashMap();
        if (currentSpeed > 22.35) {
            if (distance <= 15240.0) {
                hashMap.put("Zone", 1);
                hashMap.put("Radius", (int) (1500));
                return hashMap;
            }
            hashMap.put("Zone", 0);
            hashMap.put("Radius", 0);
            return hashMap;
        } else if (currentSpeed <= 22.35
                && currentSpeed > 11.18) {
            if (distance <= 6096.0) {
                hashMap.put("Zone", 2);
                hashMap.put("Radius", (int) (200));
                return hashMap;
            }
            hashMap.put("Zone", 0);
            hashMap.put("Radius", 0);
            return hashMap;
        } else if (currentSpeed <= 11.18) {
            if (distance <= 3048.0) {
                Log.d("AlertZone", "RED");
                hashMap.put("Zone", 3);
                hashMap.put("Radius", (int) (50));
                return hashMap;
            }
            hashMap.put("Zone", 0);
            hashMap.put("Radius", 0);
            return hashMap;
        }
        hashMap.put("Zone", 0);
        hashMap.put("Radius", 0);
        return hashMap;
    }

    /**
     * Green zone 1 applies up to 1524 m above 22.35 m/s, yellow zone 2 up to 609.6 m above 11.18,
     * and red zone 3 up to 304.8 m at lower speeds; otherwise the zone is 0. Example: 15 m/s at
     * 500 m gives 2, and at 700 m gives 0.
     */
    private int getDistanceZoneBasedOnSpeedAndDistance(int currentSpeed, double distance) {
        if (currentSpeed > 22.35) {
            return (distance <= 1524.0) ? 1 : 0;//;green
        } else if (currentSpeed <= 22.35
                && currentSpeed > 11.18) {
            return (distance <= 609.6) ? 2 : 0;//;yellow
        } else if (currentSpeed <= 11.18) {
            return (distance <= 304.8) ? 3 : 0;//;red
        } else {
            return 0;
        }
    }

    /**
     * Ignores the qualifiers: types 66 to 69 get PRIORITY_4, and every other type PRIORITY_1.
     */
    private int getLBAThreatPriority(int m_ThreatType, int m_ThreatQualifier1, int m_ThreatQualifier2) {
        int priority;
        switch (m_ThreatType) {
            case 66:
            case 67:
            case 68:
            case 69:
                priority = PRIORITY_4;
                break;
            default:
                priority = PRIORITY_1;
                break;
        }
        return priority;
    }

    /**
     * Finer table in which type 64 ranks by its qualifiers. For example, qualifier1 2 with
     * qualifier2 3 gives 2, and qualifier1 1 with qualifier2 5 gives 0. Other types use the
     * grouped cases, and unknown types get 0.
     */
    private int getLBAThreatPriorityOld(int m_ThreatType, int m_ThreatQualifier1, int m_ThreatQualifier2) {
        if (m_ThreatType == 64) {
            if (m_ThreatQualifier1 == 1) {
                if (m_ThreatQualifier2 != 1 && m_ThreatQualifier2 != 0 && m_ThreatQualifier2 != 2) {
                    return 0;
                }
                return 3;
            }
            if (m_ThreatQualifier1 == 3) {
                return 1;
            }
            if (m_ThreatQualifier1 != 2) {
                if (m_ThreatQualifier1 == 5 || m_ThreatQualifier1 == 8 || m_ThreatQualifier1 == 6
                        || m_ThreatQualifier1 == 7 || m_ThreatQualifier1 == 4) {
                    return 1;
                }
                return 0;
            }
            if (m_ThreatQualifier2 != 1 && m_ThreatQualifier2 != 2 && m_ThreatQualifier2 != 3) {
                return 0;
            }
            return 2;
        }
        switch (m_ThreatType) {
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
            case 29:
            case 30:
            case 31:
            case 32:
                return 2;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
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
            case 28:
                return 1;
            case 66:
            case 67:
            case 68:
            case 69:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Types 68 and 69 rank 3, above 66 at 2, above 67 at 1; any other type gets 0.
     */
    private int getRadarZoneThreatPriority(int threatType) {
        switch (threatType) {
            case 66:
                return 2;
            case 67:
                return 1;
            case 68:
            case 69:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * True for every type except 64 and 66 to 69; those five take checkHeading's non-defender
     * path.
     */
    private boolean isdefender(int mtype) {
        boolean check = true;
        if (64 == mtype ||
                66 == mtype ||
                67 == mtype ||
                68 == mtype ||
                69 == mtype) {
            check = false;
        }
        return check;
    }

    /**
     * Skips threats whose setting is off. It measures the distance, using 0 when the threat has
     * 0,0 coordinates, and derives the zone from the truncated speed. For zone 0 it uses zone 1 if
     * checkHeading from currentLocation still reports approaching. The listener calls this before
     * replacing currentLocation, so that check uses the previous update.
     */
    private void DisplayLBAAlert(ThreatObject CurrentHighestPriorityActiveLBAThreatObject,
                                 Location UserLocation) {
        Logger.i(TAG, "ALERTTEST: alert to be displayed. Type:" + CurrentHighestPriorityActiveLBAThreatObject.m_ThreatType);

        // check for the mute settings
        if (!ThreatValidation.isThreatSettingOn(CurrentHighestPriorityActiveLBAThreatObject.m_ThreatType, CurrentHighestPriorityActiveLBAThreatObject)) {
            Logger.i(TAG, "ALERTTEST: abort. ThreatSetting no on for this alert.");
            return;
        }

        int LBAThreatAge = CurrentHighestPriorityActiveLBAThreatObject.m_c1;
        if (Logger.isDebug()) {
            Log.d("LBA_THREAT_AGE", "LBA_THREAT_AGE" + LBAThreatAge);
        }
        int threatType = CurrentHighestPriorityActiveLBAThreatObject.m_ThreatType;
        int threatQualifier1 = CurrentHighestPriorityActiveLBAThreatObject.m_ThreatQualifier1;
        int threatQualifier2 = CurrentHighestPriorityActiveLBAThreatObject.m_ThreatQualifier2;
        int newThreatID = CurrentHighestPriorityActiveLBAThreatObject.m_RecordID;
        int speed = (int) UserLocation.getSpeed();
        long newExpiryTime = CurrentHighestPriorityActiveLBAThreatObject.m_DateTime;
        double newThreatObjectLatitude = CurrentHighestPriorityActiveLBAThreatObject.m_ThreatVector.startLatitude;
        double newThreatObjectLongitude = CurrentHighestPriorityActiveLBAThreatObject.m_ThreatVector.startLongitude;
        int lS = CurrentHighestPriorityActiveLBAThreatObject.ls;

        metersToLBAThreat = distanceToLatLong(UserLocation, newThreatObjectLatitude, newThreatObjectLongitude);

        if ((newThreatObjectLatitude == 0) && (newThreatObjectLongitude == 0)) {
            metersToLBAThreat = 0.0;
        }

        int newZone = getDistanceZoneBasedOnSpeedAndDistance(speed, metersToLBAThreat);

        // Outside every distance zone: use the first zone if still heading towards the threat
        if (newZone == 0) {
            Location newLocation = new Location("temp");
            newLocation.setLatitude(newThreatObjectLatitude);
            newLocation.setLongitude(newThreatObjectLongitude);
            if (checkHeading(currentLocation, newLocation, metersToLBAThreat,
                    (int) currentLocation.getSpeed(), CurrentHighestPriorityActiveLBAThreatObject.heading, threatType)) {
                newZone = 1;
            }
        }

        Logger.d("DisplayLBAAlert", " threatType: " + threatType + " threatQualifier1: " + threatQualifier1 + "threatQualifier2 :" + threatQualifier2);
        Logger.i(TAG, "ALERTTEST: speed: " + speed + " dist: " + metersToLBAThreat + " zone: " + newZone + "threatID :" + newThreatID);
        // Zones run from 1 (far) to 3 (near). A zone at or below lastAlertZone is sent and stored.
        // Type 64 in zone 1 is held back but stored, and other higher zones are sent without
        // storing. After a cancel lastAlertZone is 0, so a zone-2 alert takes the last branch and
        // leaves it at 0.
        if (newZone <= lastAlertZone) {
            ActivateLBAAlert(newThreatID, threatType, threatQualifier1, threatQualifier2,
                    newZone, speed, newThreatObjectLatitude,
                    newThreatObjectLongitude,
                    UserLocation, newExpiryTime, LBAThreatAge, lS);
            Logger.i(TAG, "ALERTTEST: abort. newZone < lastAlertZone. " + newZone + " vs " + lastAlertZone);
            lastAlertZone = newZone;
        } else if ((newZone == 1) && (threatType == 64)) {
            // do not play and do not change zones
            Logger.i(TAG, "ALERTTEST: abort. green zone and manual alert.");
            lastAlertZone = newZone;
            return;
        } else {
            // update where we are within the alert
            ActivateLBAAlert(newThreatID, threatType, threatQualifier1, threatQualifier2,
                    newZone, speed, newThreatObjectLatitude,
                    newThreatObjectLongitude,
                    UserLocation, newExpiryTime, LBAThreatAge, lS);
        }
    }

    /**
     * Cancels the LBA alert without the finish broadcast. It resets the zone and, only when the
     * detector has display capability, stops resends and closes the detector record. It also sets
     * the cancel flag, so checkThreat does not show the same threat id again.
     */
    public void cancelLBAAlert() {
        Logger.i(TAG, "cancelLBAAlert");
        lastAlertZone = 0;
        if (DetectorData.getDisplayCapability()) {
            Logger.i(TAG, "Cancel SendAlerts Timer 3");
            cancelSendAlertsTimer();
            if (lbaActiveAlertsSentToDevice != null) {
                lbaActiveAlertsSentToDevice.sendAlertCloseInfoToDetector();
                lbaActiveAlertsSentToDevice = null;
            }
        }
        shutdown = true;
        mActiveLBAThreatCanceled = true;
    }

    /**
     * Ends the LBA alert: invalidates the previous threat, resets the zone and broadcasts
     * FINISH_LBA_ALERT_DISPLAY. It then stops resends, closes and drops the detector record, and
     * sets the stop and cancel flags. Exceptions are swallowed.
     */
    public void finishLBAAlert() {
        try {
            if (PreviousHighestPriorityActiveLBAThreatObject != null)
                PreviousHighestPriorityActiveLBAThreatObject.invalidate();
            Logger.i(TAG, "finishLBAAlerts");
            lastAlertZone = 0;
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
            Logger.i(TAG, "DetectorData.getDisplayCapability() = " + DetectorData.getDisplayCapability());
            Logger.i(TAG, "Cancel SendAlerts Timer 4");
            cancelSendAlertsTimer();
            if (lbaActiveAlertsSentToDevice != null) {
                lbaActiveAlertsSentToDevice.sendAlertCloseInfoToDetector();
                lbaActiveAlertsSentToDevice = null;
            }
            shutdown = true;
            mActiveLBAThreatCanceled = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Broadcasts LBA_ALERT with the threat details. The first time a threat id appears, it also
     * shows a notification and plays the background voice. For a display-capable detector it
     * builds a record with the current distance. On BLE the resend loop restarts only when the
     * threat type changes or no record exists, so the same type keeps the old record; otherwise it
     * also restarts when the zone differs from lastAlertZone.
     */
    private void ActivateLBAAlert(int threatID, int threatType, int threatQualifier1, int threatQualifier2,
                                  int zone, int speed, double threatObjectLatitude,
                                  double threatObjectLongitude,
                                  Location location, long expiryTime, int threatage, int ls) {
        String LBA_ALERT = ConstantCodes.CobraInternalMessages.LBA_ALERT.name();
        Intent lbaThreatAlertIntent = new Intent(LBA_ALERT);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), threatType);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), threatQualifier1);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), threatQualifier2);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), threatObjectLatitude);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), threatObjectLongitude);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), threatID);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), zone);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), expiryTime);
        lbaThreatAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), threatage);

        boolean activeLBAAlertsend = LocalBroadcastManager.getInstance(mainApp).sendBroadcast(lbaThreatAlertIntent);
        Logger.i(TAG, "ALERTTEST: activeLBAAlertsend ====" + activeLBAAlertsend);
        Logger.d("startSendAlertsTimer", "ActivateLBAAlert");

        if ((mLastLbaThreatId != threatID)) {
            NotificationsManager.showNotification(mainApp,
                    FlurryManager.getThreatTitleForFlurry(threatType, threatQualifier1, threatQualifier2));
            playVoiceForBackground(threatType, threatQualifier1, threatQualifier2);
            mLastLbaThreatId = threatID;
        }

        if (DetectorData.getDisplayCapability()) {
            if (BTManager.isBleDevice()) {
                LBAThreatDetectorRecord record
                        = new LBAThreatDetectorRecord(threatID, threatType,
                        threatQualifier1, threatQualifier2, zone, threatObjectLatitude,
                        threatObjectLongitude, (int) metersToLBAThreat, expiryTime, ls, threatage);
                Logger.i(TAG, "ALERTTEST: will send BLE version");
                Logger.e(TAG, "lbaActiveAlertsSentToDevice 1!!! ");
                int lastThreatType = 0;
                if (CobraLocationManager.lbaActiveAlertsSentToDevice != null) {
                    Logger.e(TAG, "lbaActiveAlertsSentToDevice 2!!! ");
                    lastThreatType = CobraLocationManager.lbaActiveAlertsSentToDevice.getThreatType();
                }
                Logger.e(TAG, "lastThreatType "+ lastThreatType+ "==threatType==" + threatType);
                if ((lastThreatType != threatType)
                        || (CobraLocationManager.lbaActiveAlertsSentToDevice == null)) {
                    Logger.i(TAG, "Cancel SendAlerts Timer 5");
                    cancelSendAlertsTimer();
                    CobraLocationManager.lbaActiveAlertsSentToDevice = record;
                    Logger.e(TAG, "lbaActiveAlertsSentToDevice is new now!!! ");
                    shutdown = false;
                    startSendAlertsTimer();
                }
            } else {
                isRunnableHandle = false;
                LBAThreatDetectorRecord record
                        = new LBAThreatDetectorRecord(threatID, threatType,
                        threatQualifier1, threatQualifier2, zone, threatObjectLatitude,
                        threatObjectLongitude, (int) metersToLBAThreat, expiryTime, ls, threatage);
                Logger.i(TAG, "ALERTTEST: will send non-BLE version");
                int lastThreatType = CobraLocationManager.lbaActiveAlertsSentToDevice == null ? 0
                        : CobraLocationManager.lbaActiveAlertsSentToDevice.getThreatType();
                if ((lastThreatType != threatType)
                        || (lastAlertZone != zone)) {
                    Logger.i(TAG, "Cancel SendAlerts Timer 2");
                    cancelSendAlertsTimer();
                    shutdown = false;
                    CobraLocationManager.lbaActiveAlertsSentToDevice = record;
                    startSendAlertsTimer();
                }
            }
        }
    }

    /**
     * Stops the Timer, if any, and the Handler runnable, whose callbacks are removed only after it
     * has run once. Setting shutdown keeps a runnable that is already running from reposting.
     */
    private void cancelSendAlertsTimer() {
        if (sendAlertsTimer != null) {
            sendAlertsTimer.cancel();
            sendAlertsTimer.purge();
            sendAlertsTimer = null;
        }
        shutdown = true;
        if (myRunnable != null) {
            if (isRunnableHandle) {
                h.removeCallbacks(myRunnable);
                h.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Posts a runnable on Handler h after Delay ms, or 700 ms with the escort flag. While shutdown
     * is false, each run sends the record's start info with the current distance: meters, or yards
     * when the units are mph. On BLE it also broadcasts LBA_DISTANCE_UPDATE, and each run reposts
     * itself. Once the record is null, it clears pending callbacks and then posts itself again.
     */
    private void startSendAlertsTimer() {

        Logger.d("startSendAlertsTimer", "Alert 1");
        if (UartService.isIsEscortflag()) {
            Delay = 700;
        }
        myRunnable = new Runnable() {
            @Override
            public void run() {
                isRunnableHandle = true;
                Logger.d("startSendAlertsTimer", "Alert 2");
                Logger.d("CobraLocationManager", "startSendAlertsTimer(), shutdown = " + shutdown);
                if (!shutdown) {
                    Logger.d("startSendAlertsTimer", "Alert 3");
                    if (null == myRunnable || null == CobraLocationManager.lbaActiveAlertsSentToDevice) {
                        Logger.i(TAG, "Cancel SendAlerts Timer 1");
                        if (myRunnable != null) {
                            Logger.d("startSendAlertsTimer", "Alert 4");
                            h.removeCallbacks(myRunnable);
                            h.removeCallbacksAndMessages(null);
                        }
                    } else {
                        Logger.d("startSendAlertsTimer", "Alert 45");
                        Logger.d("displaylocationduplicate", "lat" + CobraLocationManager.getInstance().getCurrentLocation().getLatitude() + "long" + CobraLocationManager.getInstance().getCurrentLocation().getLongitude());
                        // metric units unless the speed unit is mph
                        boolean isMetric = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(CobraApplication.getAppContext()
                                .getString(R.string.mph));
                        int dist = getLBADistanceToThreat(isMetric);
                        // With the escort flag, it also rebroadcasts Speed_Limit with the current
                        // location whenever at least SPEEDLIMITALERTDELAY ms have passed since
                        // ConstantCodes.timeOflastSpeedlimitsent.
                        if (((System.currentTimeMillis() - ConstantCodes.timeOflastSpeedlimitsent >= ConstantCodes.SPEEDLIMITALERTDELAY)) && UartService.isIsEscortflag()) {
                            Intent intent = new Intent(Speed_Limit);
                            intent.putExtra("Location", getCurrentLocation());
                            CobraApplication.getAppContext().sendBroadcast(intent);
                        }
                        if (BTManager.isBleDevice()) {
                            lbaActiveAlertsSentToDevice.sendAlertStartInfoToDetector(dist);
                            Logger.d(TAG, "startSendAlertsTimer(), dist = " + dist);
                            Logger.e(TAG, "updateDistance :startSendAlertsTimer ->" + dist);
                            Intent distanceUpdate = new Intent(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name());
                            distanceUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            distanceUpdate.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_DIST.name(), dist);
                            Logger.e(TAG, "LocalBroadcastManager broacast ->" + LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                                    .sendBroadcast(distanceUpdate));
                        } else {
                            Logger.e(TAG, "startSendAlertsTimer(), else dist = " + dist);
                            lbaActiveAlertsSentToDevice.sendAlertStartInfoToDetector(dist);
                        }
                    }
                    h.postDelayed(myRunnable, Delay);
                }
            }
        };

        Logger.d("startSendAlertsTimer", "Alert 5");
        h.postDelayed(myRunnable, Delay);

    }

    /**
     * Runs on the AsyncTask thread. When ConstantCodes.InrixServer is set and the locale is US or
     * Canada, it stamps the request with the current UTC time in ISO form ending in Z and fetches
     * the speed limit.
     */
    private void Inrix(Location loc) {
        if (ConstantCodes.InrixServer) {
            Log.d("INRIX", "INRIX");
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDate = dateFormat.format(new Date());
                if (Utility.IsUSorCanadaLocale()) {
                    getINRIXSpeedLimit(currentDate, loc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a speed-limit request from the stored token, the time, the anonymous id, the position
     * with six decimals from %f, the integer bearing and the speed in mph. It passes the URL to
     * TLTServerHelper. The %%20 in the format yields a literal %20.
     */
    private void getSpeedLimit(String currentDate, Location lastUpdate) {
        Logger.d("getSpeedLimit", "getSpeedLimit");
        initializeAndSetAID();
        int speedMph = (int) (lastUpdate.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
        String url = String.format("https://203.0.113.19/radar/api/2.0/speed_limit/?Action=GetRoadSpeedAtPoints&Token=%s&FcdPoint%%20pointId=1&timeStamp=%s&anonymousVehicleId=%s&latitude=%f&longitude=%f&heading=%d&includemapdata=true&Speed=%d&SpeedUnit=%s&SpeedOutputfields=postedSpeedLimit,FRC",
                ConstantCodes.token, currentDate, m_strAnonymousID, lastUpdate.getLatitude(),
                lastUpdate.getLongitude(), (int) lastUpdate.getBearing(), speedMph, "MPH");
        TLTServerHelper.getInstance().SpeedLimitData(url);
    }

    /**
     * Fetches a security token with 15 s connect and read timeouts, then strips all whitespace
     * from the body. It reads result.token, URL-encoded, and tokenExpireDtUtc, parsed with the
     * given format. Both are stored in ConstantCodes only when both were read. Errors are printed
     * and leave the old token in place.
     */
    private void getToken(DateFormat dateFormat) {
        Log.e("getToken", "getToken");
        String url = String.format("https://api.inrix.com/traffic/inrix.ashx?action=getsecuritytoken&VendorID=%s&ConsumerID=%s&format=JSON",
                ConstantCodes.INRIXVendorID, ConstantCodes.INRIXConsumerID);
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        DefaultHttpClient client = new DefaultHttpClient(params);
        HttpGet get = new HttpGet(url);
        try {
            long requestStart = System.currentTimeMillis();
            HttpResponse response = client.execute(get);
            Log.d("WaitingForINRIXToken", "" + (System.currentTimeMillis() - requestStart));
            if (response == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer();
            String lineSeparator = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + lineSeparator);
            }
            reader.close();
            String json = buffer.toString().replaceAll("\\s+", "");
            Date expireDate = null;
            String token = null;
            try {
                JSONObject result = new JSONObject(json).getJSONObject("result");
                token = URLEncoder.encode(result.getString("token"), "UTF-8");
                expireDate = dateFormat.parse(result.getString("tokenExpireDtUtc"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (expireDate != null && token != null) {
                ConstantCodes.tokenExpireDate = expireDate;
                ConstantCodes.token = token;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a blocking HTTP call, so it runs on the AsyncTask thread started by preconditionInrix.
     * Locale.US keeps a dot as the decimal separator in latitude and longitude whatever the
     * phone's locale. The parsed values go to setStreetInfo with type true.
     */
    private void getINRIXSpeedLimit(String currentDate, Location lastUpdate) {
        int speedMph = (int) (lastUpdate.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
        String urlFormat = new StringBuilder().append("https://speedlimit.example/api/3.0/speed_limit/")
                .append("?Action=GetRoadSpeedAtPoints&Token=%s&FcdPoint%%20pointId=1&timeStamp=%s&anonymousVehicleId=%s&latitude=%f&longitude=%f&heading=%d&includemapdata=true&Speed=%d&SpeedUnit=%s&SpeedOutputfields=postedSpeedLimit,FRC")
                .toString();
        String url = String.format(Locale.US, urlFormat, null, currentDate, m_strAnonymousID, lastUpdate.getLatitude(),
                lastUpdate.getLongitude(), (int) lastUpdate.getBearing(), speedMph, "MPH");
        Log.e(TAG, "getINRIXSpeedLimit: " + url);
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        DefaultHttpClient client = new DefaultHttpClient(params);
        HttpGet get = new HttpGet(url);
        try {
            long requestStart = System.currentTimeMillis();
            HttpResponse response = client.execute(get);
            Log.d("InrixResponse", response.toString());
            Log.d("WaitingINRIXSpeedLmt", "" + (System.currentTimeMillis() - requestStart));
            if (response == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer();
            String lineSeparator = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + lineSeparator);
            }
            reader.close();
            String responseText = buffer.toString();
            String compactResponse = responseText.replaceAll("\\s+", "");
            String speedLimit;
            // The limit text is cut from the whitespace-free body. It starts 18 characters after
            // "postedSpeedLimit" (its 16 letters plus two more) and ends one character before
            // "postedIsVerified". It is then rounded by %.0f, so 54.6 becomes "55".
            if (compactResponse.contains("postedSpeedLimit") && compactResponse.contains("postedIsVerified")) {
                speedLimit = String.format("%.0f",
                        Double.parseDouble(compactResponse.substring(compactResponse.indexOf("postedSpeedLimit") + 18,
                                compactResponse.indexOf("postedIsVerified") - 1)));
            } else {
                speedLimit = null;
            }
            String unit;
            // The unit is the three characters starting six after the start of "unit=", that is
            // the five key characters plus one more.
            if (compactResponse.contains("unit=")) {
                int start = compactResponse.indexOf("unit=") + 6;
                unit = compactResponse.substring(start, start + 3);
            } else {
                unit = "";
            }
            String streetName;
            // The street name comes from the raw body, so spaces inside the name survive; the
            // first <Name> element is used.
            if (responseText.contains("<Name>") && responseText.contains("</Name>")) {
                Matcher matcher = Pattern.compile("<Name>(.*?)</Name>", Pattern.DOTALL).matcher(responseText);
                matcher.find();
                streetName = matcher.group(1);
            } else {
                streetName = null;
            }
            String roadRank;
            // Reads one character 18 after the start of "RoadInfoFRCLevel=" (17 characters plus
            // one) and maps it to a road rank: 1 gives 5, 2 gives 4, 3 or 4 give 2, and anything
            // else 1. A non-digit gives null.
            if (compactResponse.contains("RoadInfoFRCLevel=")) {
                int start = compactResponse.indexOf("RoadInfoFRCLevel=") + 18;
                roadRank = compactResponse.substring(start, start + 1);
                if (roadRank != null) {
                    try {
                        int frcLevel = Integer.parseInt(roadRank);
                        int rank;
                        // map the functional road class to a road rank
                        switch (frcLevel) {
                            case 1:
                                rank = 5;
                                break;
                            case 2:
                                rank = 4;
                                break;
                            case 3:
                            case 4:
                                rank = 2;
                                break;
                            default:
                                rank = 1;
                                break;
                        }
                        roadRank = "" + rank;
                    } catch (Exception e) {
                        e.printStackTrace();
                        roadRank = null;
                    }
                }
            } else {
                roadRank = null;
            }
            if (streetName != null && streetName.equals("")) {
                streetName = null;
            }
            if (roadRank != null && roadRank.equals("")) {
                roadRank = null;
            }
            // The limit becomes "--" when it is missing or when the unit is neither MPH nor KPH.
            if (speedLimit == null || speedLimit.equals("") || !unit.equalsIgnoreCase("MPH") && !unit.equalsIgnoreCase("KPH")) {
                speedLimit = "--";
            }
            Logger.e("streetName", "" + streetName);
            Logger.d("roadRank INRIX", "" + roadRank);
            Logger.d("unit INRIX", "" + unit);
            Logger.d("CLspeedLimit", "" + speedLimit);
            setStreetInfo(speedLimit, streetName, roadRank, unit, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a background speed-limit request when speedlimitheading allows it.
     * lastSpeedLimitUpdate is set to the current location before the task runs, so later updates
     * measure from here even if the request fails. The task reads currentLocation when it actually
     * runs.
     */
    private void preconditionInrix() {
        if (!speedlimitheading())
            return;
        lastSpeedLimitUpdate = currentLocation;
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                Logger.d("CobraLocation API", "SPEED_LIMIT Call");

                Inrix(currentLocation);
                return null;
            }
        }.execute();
    }

    /**
     * No request at 1.34112 m/s or slower. Otherwise it asks when no request was made yet, when
     * the bearing changed by 30° or more, or after enough distance since the last request. Enough
     * means more than 80.46 m at 11.176 m/s or faster, or more than 160.93 m at 22.352 m/s or
     * slower. Example: at 5 m/s, after 100 m only a 30° turn triggers a request; after 170 m it
     * asks.
     */
    private boolean speedlimitheading() {
        double locationspeed = currentLocation.getSpeed();

        if (locationspeed <= MINIMUM_SPEED_FOR_LOCATION_COURSE) return false;
        boolean retvalue = false;
        double distanceValue = 0.0;
        try {
            float[] result = new float[3];
            if (lastSpeedLimitUpdate != null)
                Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), lastSpeedLimitUpdate.getLatitude(), lastSpeedLimitUpdate.getLongitude(), result);
            distanceValue = result[0];
            if (lastSpeedLimitUpdate == null ||
                    Math.abs(currentLocation.getBearing() - lastSpeedLimitUpdate.getBearing()) >= SPEEDLIMIT_CHECK_HEADING_THRESHOLD ||
                    (currentLocation.getSpeed() >= SPEEDLIMIT_CHECK_LOW_SPEED) && distanceValue > SPEEDLIMIT_CHECK_LOW_DISTANCE ||
                    (currentLocation.getSpeed() <= SPEEDLIMIT_CHECK_MEDIUM_SPEED) && distanceValue > SPEEDLIMIT_CHECK_MEDIUM_DISTANCE ||
                    (currentLocation.getSpeed() > SPEEDLIMIT_CHECK_MEDIUM_SPEED) && distanceValue > SPEEDLIMIT_CHECK_HIGH_DISTANCE) {
                retvalue = true;
                Logger.d("speedlimitlog", " Lastlat " + lastSpeedLimitUpdate.getLatitude() + " Lastlon " + lastSpeedLimitUpdate.getLongitude() + " CurrentLat " + currentLocation.getLatitude() + "CurrentLon " + currentLocation.getLongitude() +
                        " locationspeed " + currentLocation.getSpeed() + " distanceValue " + distanceValue + " speedlimitheading true");
            }
        } catch (Exception e) {
        }
        return retvalue;
    }

    /**
     * Box size in meters by speed band. The last branch is reached only for a NaN speed, because
     * every other value falls in one of the first three.
     */
    private double getThreatBoundingbox(float speed) {
        double ThreatboundingBox;
        if (speed > 22.35) {
            ThreatboundingBox = 1524.0;
        } else if (speed <= 22.35
                && speed > 11.18) {
            ThreatboundingBox = 609.6;
        } else if (speed <= 11.18) {
            ThreatboundingBox = 304.8;
        } else {
            ThreatboundingBox = 200.0;
        }
        return ThreatboundingBox;
    }

    /**
     * Returns whether to query, plus the candidate location. It returns false with no connectivity
     * service, no active network, a network neither connected nor connecting, or no current
     * location. With a previous location, the required travel is the current speed × TIME_OUT,
     * else the previous speed × TIME_OUT, else 100 m. Less travel returns false. Example: 10 m/s
     * with push needs 300 m. A candidate without a bearing gets one from the previous location.
     */
    Pair<Boolean, Location> distanceValidate(Location lastlocation, boolean typePush) {
        int TIME_OUT = typePush ? SECONDS_BETWEEN_CALLS_AREA_UPDATE : SECONDS_BETWEEN_CALLS_SPEED_LIMIT;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                CobraApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return new Pair<>(false, null);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null)
            return new Pair<>(false, null);
        if (!activeNetwork.isConnectedOrConnecting())
            return new Pair<>(false, null);
        Location canditatelocation = currentLocation;
        float distance = 0.0f;
        if (canditatelocation == null)
            return new Pair<>(false, canditatelocation);
        if (lastlocation != null) {
            if (canditatelocation.hasSpeed() && !(canditatelocation.getSpeed() < MINIMUM_SPEED_FOR_LOCATION_COURSE))
                distance = (float) (canditatelocation.getSpeed() * TIME_OUT);
            else if (lastlocation.hasSpeed() && !(lastlocation.getSpeed() < MINIMUM_SPEED_FOR_LOCATION_COURSE))
                distance = (float) (lastlocation.getSpeed() * TIME_OUT);
            else
                distance = 100.0f;

            if (lastlocation.distanceTo(canditatelocation) < distance)
                return new Pair<>(false, canditatelocation);
        }
        if (!canditatelocation.hasBearing() && lastlocation != null)
            canditatelocation.setBearing(lastlocation.bearingTo(canditatelocation));
        return new Pair<>(true, canditatelocation);
    }

    /**
     * Requests GPS provider updates every 800 ms and 5 m for the shared listener. Any exception,
     * such as a missing permission or a null manager, is only printed.
     */
    public void startGPSUpdate() {
        try {
            Logger.d(TAG, "Start GPS Update");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS,
                    MIN_DIST_METERS, mLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one update from a freshly obtained LocationManager for the shared listener. The
     * null looper means the calling thread's looper delivers it.
     */
    public void startGPSSingleUpdate() {
        try {
            LocationManager singleLocationManager = (LocationManager) mainApp
                    .getSystemService(Context.LOCATION_SERVICE);
            Logger.d(TAG, "Start GPS Update");
            try {
                singleLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                        mLocationListener, null);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops GPS provider updates but keeps the listener and the manager, unlike
     * stopLocationUpdates.
     */
    public void stopGPSUpdate() {
        try {
            Logger.d(TAG, "Stop GPS Update");
            locationManager.removeUpdates(mLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns 1500 above 22.35 m/s, 500 above 11.18, 200 from 0 to 11.18, and 1500 for a negative
     * or NaN speed.
     */
    public double getGreenZoneDistanceBasedOnSpeed(double speed) {
        if (speed > 22.35) {
            return 1500;
        } else if (speed <= 22.35
                && speed > 11.18) {
            return 500;
        } else if (speed <= 11.18 && speed >= 0) {
            return 200;
        } else {
            return 1500;
        }
    }

}
