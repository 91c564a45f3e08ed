/*
 * Bridges a Bluetooth radar detector and the rest of the app as a started, bindable service. Bytes
 * read from the link arrive on mHandler, and mRadarAdapter parses them into responses.
 * responseCodeSwitchCase routes each response by code to a handler that records answers in
 * per-connection flags, updates alert and lockout state, and rebroadcasts the result as an intent
 * tagged with a MESSAGE_ code. Outgoing commands go through the RadarInterface methods, which
 * delegate to mRadarAdapter. After a Bluetooth state change the connection runs in order: state is
 * cleared, the unlock timer exchanges unlock messages, the init timer repeats
 * initRadarDetectorState every 800 ms until a pass sends nothing, and for detectors reporting no
 * GPS a repeating lockout timer then sends lockout masks built from tracked signal regions. The
 * static instance, status and unlock flags are shared with other classes, which read them without
 * binding.
 */
package com.dorneRa.bluetooth;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorribex.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.NotificationCreator;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.AlertParameters;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.builder.RadarAlertsBuilder;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.lockouthelper.AlertManager;
import com.dorneRa.model.RadarAlert;
import com.dorneRa.model.RadarAlertLockedDB;
import com.dorneRa.model.RadarAlertSTR;
import com.dorneRa.model.RadarMarkedLocation;
import com.dorneRa.model.RadarModel;
import com.dorneRa.model.RadarStatus;
import com.dorneRa.settings.RadarSetting;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LockedoutListHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.SafeBroadcastReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This class manages communication in between escort live and radar.
 * <p/>
 * It sends some messages to the radar and handles various responses from the radar.
 * It receives android broadcasts which notify of various states.
 */
public class RadarService extends IntentService implements RadarInterface {


    /*************************************************************************
     *  								MEMBERS
     *************************************************************************/

    private static final String TAG = "RadarService";
    private static final boolean DEBUG_MODE_STATE = false;
    private static final boolean DEBUG_MODE_LOCKOUT = false;
    private static final boolean DEBUG_MODE_RADAR_RESPONSE = false;
    /**
     * Extra keys for intents broadcast under RADAR_SERVICE_ACTION. MESSAGE_KEY_BT_TYPE holds the
     * MESSAGE_ code that tells receivers what the intent carries. The other keys hold its payload,
     * such as raw bytes read or written, a serial number string or the new Bluetooth state.
     */
    public static final String MESSAGE_KEY_BT_READ = "bt_read";
    public static final String MESSAGE_KEY_BT_WRITE = "bt_write";
    public static final String MESSAGE_KEY_BT_STATE_CHANGE = "bt_state_change";
    public static final String MESSAGE_KEY_BT_TYPE = "bt_message_type";
    public static final String RADAR_SERVICE_ACTION = "com.escort.bluetooth.RadarService";
    public static final String LOOKOUT_SERVICE_ACTION = "com.escort.androidui.gps.LookoutService.action";
    /**
     * Type codes stored under MESSAGE_KEY_BT_TYPE. MESSAGE_BT_STATE_CHANGE also arrives as a
     * Handler message code. The codes from 1002 up are only put on outgoing broadcasts by the
     * response handlers, so a receiver can tell a settings update from a band or marker update on
     * the same action.
     */
    public static final int MESSAGE_BT_STATE_CHANGE = 1;
    public static final int MESSAGE_SETTINGS_UPDATE = 1002;
    public static final int MESSAGE_BAND_ENABLES_SUPPORTED_UPDATE = 1003;
    public static final int MESSAGE_BAND_ENABLES_UPDATE = 1004;
    public static final int MESSAGE_MARKER_ENABLES_SUPPORTED_UPDATE = 1005;
    public static final int MESSAGE_MARKER_ENABLES_UPDATE = 1006;
    public static final int MESSAGE_MUTE_BUTTON_PRESS = 1008;
    public static final int MESSAGE_LOCK_BUTTON_PRESS = 1009;
    public static final int MESSAGE_MODEL_NUMBER_REQUEST_ACKNOWLEDGE = 1010;
    public static final int MESSAGE_FIRMWARE_UPDATE_STATUS = 1011;
    public static final int MESSAGE_UPDATE_APPROVAL_ACKNOWLEDGE = 1012;
    public static final int MESSAGE_BLUETOOTH_SERIAL_NUMBER = 1013;
    public static final int MESSAGE_BLUETOOTH_MAXIMUM_NUMBER_UNLOCK_REQUESTS = 1014;
    public static final int MESSAGE_BLUETOOTH_SETTINGS_UPDATE = 1015;
    public static final int MESSAGE_GATT_SERIAL_NUMBER = 1016;
    public static final String USER_PLACEMARK_ACTION = "com.escort.androidui.model.UserPlacemark";
    /**
     * Static, and reset to false by clearRadarDetectorState on each connection change; only the
     * GPS-equipped response sets it, from a nonzero byte. While it stays false after that
     * response, the app runs its own lockout handling: signal regions, auto lockout and the
     * repeating lockout timer.
     */
    public static boolean isGpsEquipped;
    /**
     * Both flags must be true before responseCodeSwitchCase handles anything but the unlock and
     * status codes, and before the location receiver forwards speed updates. The application flag
     * turns true when the detector accepts our unlock request. The detector flag is set true by
     * startUnlockProtocolTimer and by a zero unlock status, and turns false when the detector
     * sends its own unlock request.
     */
    public static boolean isUnlockProtocolCompletedApplication; //application
    public static boolean isUnlockProtocolCompletedRadarDetector; //radardetector
    /**
     * Published in onStartCommand, so getRadarService returns null until the service has received
     * its first start command.
     */
    public static RadarService mRadarService;
    /**
     * Last status reported by the detector. Every Bluetooth state change nulls it, which blocks
     * most responses in responseCodeSwitchCase until a new status arrives. The status handler
     * replaces it only when the low two status bits change.
     */
    public static RadarStatus mRadarStatus;
    /**
     * Set by radarResponseDisplayCapabilities from bits 0, 1 and 2 of the capability byte;
     * playTone and displayMessage return without sending while their flag is false.
     */
    public boolean isBeepSupported;
    public boolean isDisplayLocationSupported;
    public boolean isDisplayMessageSupported;
    /**
     * Set from bits 1 and 0 of the enable/disable support answer; an unsupported-request reply
     * leaves both false.
     */
    public boolean isEnableDisableSupported = false;
    public boolean isRadarDisabled = false;
    /**
     * Cleared when the unlock timer starts, and set when a status response reports both low status
     * bits set.
     */
    public boolean isstatusrecieved = false;
    public String mLastAddress;
    /**
     * Written by both the protocol serial number response and the GATT serial number message, so
     * it holds whichever arrived last.
     */
    public String mSerialNumber;
    /**
     * Results of the last flash erase response: the finish flag turns true on any answer, the ok
     * flag only when the answered byte is zero.
     */
    public boolean isFlashErasingFinish;
    public boolean isFlashErasingOk;
    /**
     * Non-null while an unlock exchange is running. messageBTStateChangeNew checks it to decide
     * whether to start the init timer directly or leave that to this timer. The model number and
     * update approval handlers cancel it.
     */
    public CountDownTimer mUnlockProtocolTimer;
    /**
     * Application context used for local broadcasts; it is read at construction, before onCreate
     * runs.
     */
    public CobraApplication mainApp = ((CobraApplication) CobraApplication.getAppContext());
    /**
     * Built once in onStartCommand with mHandler, so parsed Bluetooth messages come back to this
     * service. Its null check also guards the one-time creation of mRadarAdapter.
     */
    PacketProcessing packetProcessing;
    /**
     * Makes processSettingInfoResponse broadcast MESSAGE_SETTINGS_UPDATE only on the first
     * sensitivity answer; clearRadarDetectorState does not reset it.
     */
    boolean prefupdate = false;
    Set<BluetoothDevice> pairedDevices;
    /**
     * While true, sendLockoutMaskToRadarDetector sends the full mask, incoming alerts are marked
     * locked out, and every alert report relocks the nearest region. lockoutAlert sets it, and
     * clearAutolockoutEnabled ends it.
     */
    private boolean isAutoLockoutEnabled;
    private boolean isAppTurningOff = false;
    private int numberOfSecondsConnecting = 0;
    /**
     * Counts init timer rounds. After 10 unfinished rounds on a non-BLE link the failure check
     * runs and the count restarts.
     */
    private int mInitRadarDetectorCounter = 0;
    /**
     * Most of these turn true when the detector answers the matching request, not when the request
     * is sent, so initRadarDetectorState resends a request on every pass until its answer arrives.
     * clearRadarDetectorState resets them on each connection change. isIndividualSettingsRequested
     * differs: initRadarDetectorState sets it itself and clears it while any individual setting is
     * still unanswered.
     */
    private boolean isSettingsRequested,
            isLanguageRequested,
            isUserModeRequested,
            isCruiseAlertRequested,
            isColorRequested,
            isUnitsRequested,
            isAudioTonesRequested,
            isZr3AlertRequested,
            isDisplaySpeedRequested,
            isAutoPowerRequested,
            isOverSpeedAlertRequested,
            isSpeedAlertLimitRequested,
            isAutoMuteRequested,
            isBrightnessRequested,
            isMeterModeRequested,
            isArrowModeRequested,
            isPilotRequested,
            isSensitivityRequested,
            isVersionRequested,
            isDisplayCapabilitiesRequested,
            isDisplayLengthRequested,
            isradarDisableEnableRequested,
            isBluetoothSerialNumberRequested,
            isGpsEquippedRequested,
            isMarkerEnablesSupportedRequested,
            isMarkerEnablesRequested,
            isBandEnablesRequested,
            isBluetoothConnectionDelayRequested,
            isBandEnablesSupportedRequested,
            isIndividualSettingsRequested;
    /**
     * Set by sendLockoutRequest or sendUnlockRequest and cleared when the detector reports no
     * alerts. While set, radarResponseAlertsAvailable forces the lockout flag of incoming alerts.
     */
    private boolean isRecentlyLocked;
    private boolean isRecentlyUnlocked;
    private BtBle mBluetoothService;
    private boolean mReconnectionTry;
    private long mLastTryReconnection;
    private BluetoothAdapter mBtAdapter;
    private CountDownTimer bluetoothDelayTimer;
    private boolean isHomeActivityUpdated = false;
    public static final int MESSAGE_ALERTUI = 1001;
    /**
     * Registered in threadStart for the speed-limit and user placemark actions. Besides handling
     * those, every broadcast it receives also runs the auto lockout expiry check for detectors
     * without GPS.
     */
    private SafeBroadcastReceiver mBroadcastReceiver = new SafeBroadcastReceiver() {
        private final static String TAG = "TEST_LOCKOUT.RadarService.BroadcastReceiver";
        private static final boolean DEBUG = DEBUG_MODE_LOCKOUT;
        private long timee;

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Speed data is forwarded only when a status exists and both sides have unlocked. The
            // send time is stored in ConstantCodes before the update goes out, and a bad extra is
            // printed and skipped.
            if (mRadarStatus != null && isUnlockProtocolCompletedApplication && isUnlockProtocolCompletedRadarDetector) {
                if ("com.dorneRa.GPS.Speed_Limit".equals(action)) {
                    try {
                        Location location;
                        ConstantCodes.timeOflastSpeedlimitsent = System.currentTimeMillis();
                        location = (Location) intent.getParcelableExtra("Location");
                        SendSpeedRadarUpdate(location);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // distance between the current location and the last signal location
            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            float[] distance = new float[3];
            if (mLastSignalLocation != null && currentLocation != null) {
                Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                        mLastSignalLocation.latitude, mLastSignalLocation.longitude, distance);
            } else {
                distance[0] = Float.MIN_VALUE;
            }
            if (Logger.isDebug())
                Logger.i(TAG, String.format("distance: %f, seconds: %d, isAutoLockoutEnabled: %s", distance[0], mSecondsSinceLastSignal, isAutoLockoutEnabled));

            // For detectors that answered the GPS query with no GPS, auto lockout ends once the
            // device is more than 214.4016 m from the last signal and more than 4 lockout-timer
            // seconds have passed. For example, 300 m after 5 s clears it, but 300 m after 3 s
            // does not. With no last signal it ends at once. Clearing is followed by sending the
            // stored mask, which replaces the full mask the detector had.
            if (isGpsEquippedRequested && !isGpsEquipped) {
                if (Logger.isDebug()) Logger.i(TAG, "NEW_CURRENT_LOCATION_ACTION");

                if (isAutoLockoutEnabled) {
                    if (mLastSignalLocation != null) {
                        if (distance[0] > 214.4016f && mSecondsSinceLastSignal > 4) {
                            if (Logger.isDebug()) Logger.i("clearAutolockoutEnabled", "CLEAR 1");
                            clearAutolockoutEnabled();

                            sendLockoutMaskToRadarDetector();
                        }
                    } else {
                        if (Logger.isDebug()) Logger.i(TAG, String.format("mLastSignalLocation: null"));
                        Logger.i("clearAutolockoutEnabled", "CLEAR 2");
                        clearAutolockoutEnabled();

                        sendLockoutMaskToRadarDetector();
                    }
                }
            } else if (isGpsEquippedRequested && isGpsEquipped && isMarkerEnablesRequested
                    && (!LOOKOUT_SERVICE_ACTION.equals(action) || isDisplayLocationSupported())
                    && USER_PLACEMARK_ACTION.equals(action)) {
                // Marked locations are forwarded only for GPS-equipped detectors whose marker
                // enables were answered. Missing extras read as MIN_VALUE. toRadarBytes must
                // return at least 13 bytes, since indexes 0 to 12 are passed to markedLocation.
                // Nothing is sent unless the built location has isEnabled set.
                int type = intent.getIntExtra("type", Integer.MIN_VALUE);
                double latitude = intent.getDoubleExtra("latitude", Double.MIN_VALUE);
                double longitude = intent.getDoubleExtra("longitude", Double.MIN_VALUE);
                boolean delete = intent.getBooleanExtra("delete", false);

                RadarMarkedLocation marked_location = new RadarMarkedLocation(type, latitude, longitude, delete);

                if (marked_location.isEnabled) {
                    byte[] bytes = marked_location.toRadarBytes(getApplicationContext());
                    markedLocation(bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5], bytes[6], bytes[7], bytes[8], bytes[9], bytes[10], bytes[11], bytes[12]);
                }
            }
        }

    };

    /**
     * Static access for code that does not bind; it returns null before the first onStartCommand.
     */
    public static RadarService getRadarService() {
        return mRadarService;
    }
    /*************************************************************************
     *  							THREADS/HANDLERS
     *************************************************************************/
    // this service handler handles messages sent to the service by the bluetooth service
    private final Handler mHandler = new Handler() {

        // True after a non-empty alert list was handled, so only the first empty alert response
        // afterwards ends the alert display, not every empty poll.
        private boolean latch = false;

        @Override
        public void handleMessage(Message msg) {

            // The time string is built only for the log line below.
            Calendar cal = Calendar.getInstance();
            String currTime = cal.get(Calendar.HOUR_OF_DAY) + ": " + cal.get(Calendar.MINUTE) + ": " + cal.get(Calendar.SECOND) + ": " + cal.get(Calendar.MILLISECOND);
            Logger.d("HandleMessage#", "Msg :" + msg.what + "time " + currTime);
            // One intent is created per message and tagged with msg.what; handlers that broadcast
            // it overwrite the tag with their own MESSAGE_ code.
            Intent intent = new Intent(RADAR_SERVICE_ACTION);
            intent.putExtra(MESSAGE_KEY_BT_TYPE, msg.what);

            //switch case to respond to different message types
            switch (msg.what) { //switch case for message type (msg.what) not response
                case MESSAGE_BT_STATE_CHANGE: {

                    Logger.d("RadarResponse", "BTChange");
                    messageBTStateChange(msg, intent);
                    break;

                } // case 1: change in BT state
                case BtBle.MESSAGE_BT_READ: {

                    Logger.d("RadarResponse", "MESSAGE_BT_READ");
                    Logger.d("BTMESSAGE", "MESSAGE_BT_READ");
                    byte[] readBuffer = (byte[]) msg.obj; //data read into the readBuffer
                    RadarResponse rr = mRadarAdapter.parseMessage(readBuffer); //parse message, turns read buffer into radar response

                    // A null parse result and responses with code -1 are dropped. latch must be
                    // stored back because responseCodeSwitchCase gets the boolean by value and can
                    // only return the new state.
                    if (rr == null) {
                        Logger.e(TAG, "Radar Detector message is null");
                        return;
                    } else if (rr.responseCode == -1) {
                        return;
                    }
                    latch = responseCodeSwitchCase(msg, intent, rr, latch);
                    break;
                }
                // Handled as a GATT serial number message: msg.obj carries a String, not raw
                // bytes, so it skips parsing.
                case 6: {

                    Logger.d("RadarResponse", "MESSAGE_GATT_SERIAL_NUMBER");
                    radarResponseGATTSerialNumberResponse(msg, intent);
                    break;
                }
                case 3: {

                    Logger.d("RadarResponse", "MESSAGE_BT_WRITE");
                    messageBTWrite(msg, intent);
                    break;
                } //case 3: message is being written to radar

            }
        }

    };
    private CountDownTimer mInitRadarDetectorStateTimer;
    private CountDownTimer mLockoutTimer;
    private SharedPreferences mSettings;
    private HashMap<String, RadarAlertSTR> mSignalTrackingRegions; // keyed by "latitude~longitude"
    /**
     * The nearest Signal Tracking Region from the last Signal location.
     */
    private RadarAlertSTR mNearestTrackingRegion; // the most recently updated region
    /**
     * The most recently tracked signal.
     */
    private RadarAlertSTR mLastSignalLocation;
    /**
     * The number of seconds since the last Signal.
     */
    private int mSecondsSinceLastSignal;
    /**
     * Null until the model info response arrives, and null again after clearRadarDetectorState.
     * While it is null, initRadarDetectorState sends only the serial and model requests, and
     * getRadarModel reports "na".
     */
    private RadarModel mRadarModel;
    private String mConnectedDeviceName;
    /**
     * The current display length.
     */
    private int mDisplayLength;
    /**
     * Records whether the last message sent to the detector display was non-empty; displayMessage
     * updates it only when messages are supported.
     */
    private boolean isDisplayMessageOn = true;
    /**
     * The count of mute button presses, used to detect a lock request.
     */
    private int mutingCounter;

    /**
     * Returned from onBind so bound clients can call getService.
     */
    private final IBinder mBinder = new ThisBinder();

    private SharedPreferences preferences;
    private Thread thread;
    private Thread thread2;

    /**
     * IntentService requires a worker name. Because onStartCommand is overridden without calling
     * super, intents never reach onHandleIntent, and the work runs on the main thread through
     * mHandler, the receivers and the timers.
     */
    public RadarService() {
        super(TAG);
    }
    /*************************************************************************
     *  								LIFECYCLE
     *************************************************************************/

    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onRecieve " + intent.getAction());

            if (intent.getAction().equals(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name())) {
                int newState = intent.getIntExtra("new_state", 0);
                Logger.i(TAG, "Message state change" + Integer.toString(intent.getIntExtra("old_state", 0)) + "->" + Integer.toString(newState));
                if (BTData.isEscortDevice())
                    messageBTStateChangeNew(newState);
            }
        }
    };

    /**
     * Every Bluetooth state change discards the detector status and all initialization progress,
     * so the full request sequence runs again after reconnecting. State 3 starts the unlock
     * protocol for BLE devices, only once until a failed unlock clears the started flag. The init
     * timer starts directly only when no unlock timer is running; otherwise the unlock timer
     * starts it once both sides have unlocked. Any other state stops the unlock timer.
     */
    private void messageBTStateChangeNew(int newState) {

        mRadarStatus = null;
        clearRadarDetectorState();

        switch (newState) {
            case 3: {
                if (BTManager.isBLE(BTData.getBtDevice()) && !ConstantCodes.isStartedUnlockProtocolTimer) {
                    Logger.d("InitialProtocol", "messageBTStateChangeNew startUnlockProtocolTimer()");
                    Logger.d("messageBTStateChange", "startUnlockProtocolTimer");
                    startUnlockProtocolTimer();
                    ConstantCodes.isStartedUnlockProtocolTimer = true;
                }
                if (mUnlockProtocolTimer == null) {
                    Logger.d("InitialProtocol", "startInitRadarDetectorStateTimer()");
                    startInitRadarDetectorStateTimer();
                }
            }
            break;
            default:
                if (mUnlockProtocolTimer != null) {
                    mUnlockProtocolTimer.cancel();
                    mUnlockProtocolTimer = null;
                }
                break;
        }
    }

    public RadarStatus getmRadarStatus() {
        return mRadarStatus;
    }

    /**
     * Relays a state change message from the Bluetooth layer as a broadcast, with msg.arg1 as the
     * new state. It also drops the detector status, so responses stay gated until the next status
     * response.
     */
    private void messageBTStateChange(Message msg, Intent intent) {

        intent.putExtra(MESSAGE_KEY_BT_STATE_CHANGE, msg.arg1);
        sendBroadcast(intent); //intent type 1
        mRadarStatus = null;
    }

    /**
     * Register receiver for bluetooth state changes
     */
    private void registerBTchangeReceiver() {

        Logger.d(TAG, "RegisterMapRefreshMessagesReceiver");
        IntentFilter btStateChange = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver, btStateChange);


    }

    /**
     * Unregister receiver for bluetooth state changes
     */
    private void unregisterBTchangeReceiver() {
        Logger.d(TAG, "unregisterMapRefreshMessagesReceiver");
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
    }

    @Override

    public void onCreate() {
        super.onCreate();
        Logger.d("Radar Service", "onCreate");
        // From Android O a started service is expected to go foreground promptly. The same
        // notification is posted here and again in every onStartCommand, whichever runs first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }
        if (Logger.isDebug()) Logger.d("RadarService", "onCreate: ");
        // Registers the location broadcast receiver. onStartCommand calls threadStart again, which
        // unregisters before re-registering.
        threadStart();
        Logger.d("start", "reconnect()");

        Logger.d("start", "sendSpeedLimitIfNoGPS()");
        String deviceName = android.os.Build.MODEL;
    }

    private void checkDebugInfo() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These ConstantCodes fields record, as millisecond timestamps, when each lifecycle
        // callback last ran.
        ConstantCodes.isRadarServiceOnStartCommand = System.currentTimeMillis();
        mRadarService = this;
        ConstantCodes.isRadarServiceOnStart = System.currentTimeMillis();
        threadStart();
        Logger.i(TAG, "onStart: " + startId);
        if (Logger.isDebug()) Logger.d(TAG, "onStartCommand: " + startId);
        // The adapter and packet processor are created on the first start only; later start
        // commands keep the same instances.
        if (packetProcessing == null) {
            packetProcessing = new PacketProcessing(mHandler);
            mRadarAdapter = new RadarAdapter();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        registerBTchangeReceiver();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        ConstantCodes.isRadarServiceOnStart = System.currentTimeMillis();

        Logger.i(TAG, "onStart: " + startId);
    }

    @Override
    public void onRebind(Intent intent) {
        ConstantCodes.isRadarServiceOnRebind = System.currentTimeMillis();
        Logger.i(TAG, "onRebind");

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ConstantCodes.isRadarServiceOnUnbind = System.currentTimeMillis();
        Logger.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Called if the user swipes the app from recent tasks list.
     *
     * @param rootIntent The original root Intent that was used to launch the task
     *                   that is being removed.
     */

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d("Radar Service", "onTaskRemoved");


        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {

        // Stops the Bluetooth service, then cancels the unlock, init and lockout timers so none of
        // their callbacks run after teardown, then leaves foreground state and unregisters the
        // local receiver. Any exception is swallowed, so a failing step skips everything after it,
        // including super.onDestroy.
        try {
            Logger.d("Radar Service", "onDestroy");
            Logger.d("onDestroy", "Radar Service");
            ConstantCodes.isRadarServiceOnDestroy = System.currentTimeMillis();
            cancelNotification();

            if (mBluetoothService != null) {
                mBluetoothService.stop(true);
                mBluetoothService = null;
            }

            if (mUnlockProtocolTimer != null) {
                mUnlockProtocolTimer.cancel();
                mUnlockProtocolTimer = null;
            }
            if (mInitRadarDetectorStateTimer != null) {
                mInitRadarDetectorStateTimer.cancel();
                mInitRadarDetectorStateTimer = null;
            }
            if (mLockoutTimer != null) {
                mLockoutTimer.cancel();
                mLockoutTimer = null;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                this.stopForeground(STOP_FOREGROUND_DETACH);
                this.stopSelf();
            }
            unregisterBTchangeReceiver();

            super.onDestroy();
            Logger.i(TAG, "onDestroy2");
            Logger.i(TAG, "onDestroy 1");

        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same ThisBinder to every client; binding does not publish mRadarService,
        // only onStartCommand does.
        ConstantCodes.isRadarServiceOnBind = System.currentTimeMillis();
        Logger.i(TAG, "onBind");
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Restarts the unlock exchange. A running unlock timer is cancelled, the application side is
     * marked incomplete, and the detector side is marked complete, since the detector flag only
     * goes false if the detector sends its own unlock request. Each tick resends our unlock
     * request until it is accepted. Once both flags hold, the timer stops itself, requests status
     * and starts the init timer.
     */
    public void startUnlockProtocolTimer() {
        if (mUnlockProtocolTimer != null) {
            mUnlockProtocolTimer.cancel();
        }
        isUnlockProtocolCompletedApplication = false;
        isstatusrecieved = false;
        isUnlockProtocolCompletedRadarDetector = true;

        // By default the timer runs 10 s with a tick every 2 s, giving about five requests, since
        // CountDownTimer ticks at once on start. The first device-name match uses 100 s at 4 s.
        // The second multiplies whatever is set by 10 and 4, so the default 10000/2000 ms become
        // 100000/8000 ms, and both matches give 1000000/16000 ms.
        long millisInFuture = 10000;
        long countDownInterval = 2000;
        BluetoothDevice device = BTData.getBtDevice();
        if (device != null && device.getName().toLowerCase().contains("max 360c")) {
            millisInFuture = 100000;
            countDownInterval = 4000;
        }

        if (device != null && device.getName().toLowerCase().contains("road scout")) {
            millisInFuture = millisInFuture * 10;
            countDownInterval = countDownInterval * 4;
        }
        mUnlockProtocolTimer = new CountDownTimer(millisInFuture, countDownInterval) { // period during which unlock requests are sent

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.d("Timers", "mUnlockProtocolTimer Ontick()");
                Logger.d("mUnlockProtocolTimer", "mUnlockProtocolTimer" + millisUntilFinished / 1000);

                if (!isUnlockProtocolCompletedApplication) {
                    Logger.d("InitialProtocol ", "bluetoothProtocolUnlockRequest()");
                    bluetoothProtocolUnlockRequest();
                } else if (RadarService.isUnlockProtocolCompletedRadarDetector) { // if we successfully unlock, cancel the timer
                    mUnlockProtocolTimer.cancel();
                    mUnlockProtocolTimer = null;
                    statusRequest();
                    startInitRadarDetectorStateTimer();
                }
            }

            @Override
            public void onFinish() { //when the timer runs out

                Logger.d("isUnlockProtCompleteRD", "" + RadarService.isUnlockProtocolCompletedRadarDetector);
                Logger.d("isUnlockProtCompleteApp", "" + RadarService.isUnlockProtocolCompletedApplication);
                // At expiry, success proceeds as in onTick. Otherwise the user sees two failure
                // toasts, the started flag is cleared so the next state 3 change starts a new
                // exchange, and Bluetooth is stopped.
                if (RadarService.isUnlockProtocolCompletedRadarDetector && RadarService.isUnlockProtocolCompletedApplication) {
                    Logger.d("startUnlockProtocol", "startUnlockProtocolTimer");
                    Logger.d("Timers", "Status Request()");
                    statusRequest();
                    startInitRadarDetectorStateTimer();
                } else {
                    AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.bt_device_unlocking_failed));
                    AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.home_activity_dialog_max_number_unlock_requests_message));
                    ConstantCodes.isStartedUnlockProtocolTimer = false;
                    BTManager.stop(false);

                    Intent intent = new Intent(RADAR_SERVICE_ACTION);
                    intent.putExtra(MESSAGE_KEY_BT_STATE_CHANGE, 0);
                    intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_BT_STATE_CHANGE); //intent type 1
                }
            }

        }.start();
    }

    /**
     * Each 800 ms round ignores ticks. In onFinish it runs one pass of initRadarDetectorState if
     * the status shows the detector powered and communicating. An unfinished pass restarts the
     * same timer, so outstanding requests repeat every 800 ms until a pass sends nothing. Starting
     * cancels the lockout timer, so lockout masks stop until initialization completes again.
     */
    public void startInitRadarDetectorStateTimer() {
        mInitRadarDetectorCounter = 0;
        Logger.d("startInitRadarDetector", "startInitRadarDetectorStateTimer");

        if (mInitRadarDetectorStateTimer != null) {
            mInitRadarDetectorStateTimer.cancel();
        }
        if (mLockoutTimer != null) {
            mLockoutTimer.cancel();
        }
        mInitRadarDetectorStateTimer = new CountDownTimer(800, 200) {


            private final static String TAG = "RadarService.InitRadarDetectorStateTimer";
            private static final boolean DEBUG = DEBUG_MODE_STATE;

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.i(TAG, "onFinish");

                // When the UartService flag is false, the round ends without restarting, and the
                // loop stays stopped until this method is called again.
                if (!UartService.isIsEscortflag()) {

                    return;
                }
                boolean isInitialized = false;

                if (mRadarStatus != null && mRadarStatus.detectorPowered && mRadarStatus.detectorCommunicating) {
                    isInitialized = initRadarDetectorState();

                    Logger.e("initialized", "" + isInitialized);

                }

                // After 10 unfinished rounds (about 8 s) on a non-BLE link, the failure toasts are
                // shown and the link is stopped. This happens only if the detector never sent an
                // unlock request and the message was not shown already; that shown flag is cleared
                // only by a later successful pass. The counter restarts either way, so the check
                // recurs every 10 rounds.
                mInitRadarDetectorCounter++;
                Logger.d("mInitRadarDetectorCtr", "" + mInitRadarDetectorCounter);

                if (isInitialized == false && mInitRadarDetectorCounter >= 10 && !BTManager.isUseBLE()) { // when bluetooth unlock request not responded , after 10 tries we get unable to unlock device
                    mInitRadarDetectorCounter = 0;
                    if (!ConstantCodes.isReceivedRadarResponseUnlockRequest && !ConstantCodes.isUnplugAndReconnecMessageShown && BTData.isDeviceConnected()) {
                        ConstantCodes.isUnplugAndReconnecMessageShown = true;
                        Logger.e("startInitRadarDetector", "Unlocking failed, radar detector not answering");

                        AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.bt_device_unlocking_failed));
                        AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.home_activity_dialog_max_number_unlock_requests_message));
                        BTManager.stopNew(false);
                    }
                }

                // if we didnt initialize, restart the timer and try again

                if (!isInitialized) {
                    start();
                } else { // if we just initialized, start lockout timer if not gps equipped
                    if (!isGpsEquipped)
                        startLockoutTimer(); // start lockout timer for GPS unequipped radar detectors
                }

                if (isInitialized) {
                    ConstantCodes.isUnplugAndReconnecMessageShown = false;
                    mInitRadarDetectorCounter = 0;
                }

            }
        }.start();

    }

    /**
     * This method starts the timer necessary for checking whether lockouts
     * need to be placed.
     */
    private void startLockoutTimer() {

        // A 5 s timer that restarts itself from onFinish, looping until stop, onDestroy or a new
        // init timer cancels it. While auto lockout is on, each 1 s tick counts a second since the
        // last signal, which is the count the location receiver compares with 4. Each 5 s round
        // resends the lockout mask.
        mLockoutTimer = new CountDownTimer(5000, 1000) {
            private final static String TAG = "RadarService.LockoutTimer";
            private static final boolean DEBUG = DEBUG_MODE_LOCKOUT;

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.i(TAG, "onTick");

                // increment number of seconds since last signal
                if (isAutoLockoutEnabled) mSecondsSinceLastSignal++;

            }

            @Override
            public void onFinish() {
                if (Logger.isDebug()) Logger.i(TAG, "onFinish");

                //before sending affected alerts to radar, make sure the alertmanager is updated with the current lockedoutalerts
                new AsyncTask<Void, String, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Reloads the stored locked-out alerts into AlertManager on a background
                        // thread; a failure is only printed.
                        RadarAlertsBuilder radarAlertsBuilder = new RadarAlertsBuilder();
                        try {
                            List<RadarAlertLockedDB> LockedOutAlerts = radarAlertsBuilder.getRadarAlertsLocked();
                            AlertManager.getInstance().initLockedoutAlerts(LockedOutAlerts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute();

                // check for signals which need to be locked out
                sendLockoutMaskToRadarDetector();
                start();
            }
        }.start();
    }

    /**
     * Unlike onDestroy, this also resets the per-connection detector state, then asks the system
     * to stop the service, which leads to onDestroy.
     */
    public void stop() {

        if (mBluetoothService != null) {
            mBluetoothService.stop(true);
            mBluetoothService = null;
        }

        if (mUnlockProtocolTimer != null) {
            mUnlockProtocolTimer.cancel();
            mUnlockProtocolTimer = null;
        }
        if (mInitRadarDetectorStateTimer != null) {
            mInitRadarDetectorStateTimer.cancel();
            mInitRadarDetectorStateTimer = null;
        }
        if (mLockoutTimer != null) {
            mLockoutTimer.cancel();
            mLockoutTimer = null;
        }

        clearRadarDetectorState();

        stopSelf();

    }

    public String getRadarModel() {
        // "na" is returned while no model info response has arrived on the current connection.
        if (mRadarModel == null) return "na"; else return mRadarModel.model;
    }

    public int getState() {

        // This is the state the status handler broadcasts when the detector's unlock bits change.
        return BTManager.getState();

    }

    public String getConnectedDeviceName() {

        return mConnectedDeviceName;
    }



    /**
     * The 'Binder' is what the service returns when an Activity binds to it,
     * which allows the UI to reach the service when needed.
     */
    public class ThisBinder extends Binder {
        public RadarService getService() {
            return RadarService.this;
        }
    }

    public RadarService getinstance() {
        return this;
    }

    /*************************************************************************
     *  							BLUETOOTH SETUP
     *************************************************************************/

    public Handler getmHandler() {
        return mHandler;
    }

    public boolean isOverspeedRequest() {
        return overspeedRequest;
    }

    public void setOverspeedRequest(boolean overspeedRequest) {
        this.overspeedRequest = overspeedRequest;
    }

    /**
     * Set true when the detector sends its over-speed warning code -89; sendOverSpeedLimitUpdate
     * sends nothing while it is false.
     */
    private boolean overspeedRequest;
    /*************************************************************************
     *  						RADAR COMMUNICATIONS
     *************************************************************************/

    // the radar adapter which handles the communications with the radar

    private RadarAdapter mRadarAdapter;

    /**
     * mRadarAdapter is created in the first onStartCommand. The RadarInterface methods below call
     * it directly, so most of them throw NullPointerException if used before then; displayMessage,
     * playTone and sendSpeedLimitUpdate check for null first.
     */
    @Override
    public void init() {

        mRadarAdapter.init();

    }


    @Override
    public void lockRequest() {

        mRadarAdapter.lockRequest();

    }

    @Override
    public void unlockRequest() {

        mRadarAdapter.unlockRequest();
    }

    @Override
    public void settingsInformation(byte settingsType) {

        mRadarAdapter.settingsInformation(settingsType);

    }

    @Override
    public void settingChange(byte settingType, byte settingValue) {
        // Adapter exceptions are printed and dropped, so the caller never learns that a setting
        // change failed.
        try {
            mRadarAdapter.settingChange(settingType, settingValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void settingsRequest() {

        mRadarAdapter.settingsRequest();
    }

    @Override
    public void bandEnablesSet(byte byteA, byte byteB, byte byteC, byte byteD, byte byteE, byte byteF) {

        mRadarAdapter.bandEnablesSet(byteA, byteB, byteC, byteD, byteE, byteF);
    }

    @Override
    public void bandEnablesRequest() {

        mRadarAdapter.bandEnablesRequest();
    }

    @Override
    public void bandEnablesSupported() {

        mRadarAdapter.bandEnablesSupported();
    }

    @Override
    public void markedLocation(byte byte1, byte byte2, byte byte3, byte byte4, byte byte5, byte byte6, byte byte7, byte byte8, byte byte9, byte byte10, byte byte11, byte byte12, byte byte13) {

        // The 13 bytes are forwarded in order, as the location receiver builds them with
        // RadarMarkedLocation.toRadarBytes.
        mRadarAdapter.markedLocation(byte1, byte2, byte3, byte4, byte5, byte6, byte7, byte8, byte9, byte10, byte11, byte12, byte13);
    }

    @Override
    public void modelInfoRequest() {

        mRadarAdapter.modelInfoRequest();
    }

    @Override
    public void markerEnablesRequest() {

        mRadarAdapter.markerEnablesRequest();
    }

    @Override
    public void markerEnablesSet(byte menabs1, byte menabs2) {
        mRadarAdapter.markerEnablesSet(menabs1, menabs2);
    }

    @Override
    public void statusRequest() {
        mRadarAdapter.statusRequest();

    }

    @Override
    public void markerEnablesSupported() {
        mRadarAdapter.markerEnablesSupported();
    }

    @Override
    public void markerEnablesDefaults() {

        mRadarAdapter.markerEnablesDefaults();
    }

    @Override
    public void gpsEquippedRequest() {
        Logger.d("gpsEquippedRequest", "gpsEquippedRequest");

        mRadarAdapter.gpsEquippedRequest();
    }

    @Override
    public void lockoutList(byte lockoutByte1, byte lockoutByte2, byte lockoutByte3, byte lockoutByte4, byte lockoutByte5) {
        // The five mask bytes are logged as two-digit hex before being sent. An all-zero mask is
        // what the unlock path and the empty-store path send.
        Logger.i(TAG, String.format("TEST_LOCKOUT.LOCKOUTLIST: %02x %02x %02x %02x %02x", lockoutByte1, lockoutByte2, lockoutByte3, lockoutByte4, lockoutByte5));

        mRadarAdapter.lockoutList(lockoutByte1, lockoutByte2, lockoutByte3, lockoutByte4, lockoutByte5);
    }

    @Override
    public void displayClearLocation() {
        Logger.d("Clearalert", "displayclearmessage");
        mRadarAdapter.displayClearLocation();
    }

    @Override
    public void displayLocation(byte byte1, int byte2, int byte3, int byte4, boolean isnewmarked) {
        Logger.d("displayLocation RS", "displayLocation RS");

        // A zero first argument sends nothing.
        if (byte1 != 0) {
            mRadarAdapter.displayLocation(byte1, byte2, byte3, byte4, isnewmarked);
        }
    }

    @Override
    public void versionRequest() {

        mRadarAdapter.versionRequest();
    }

    @Override
    public void displayCapabilities() {

        mRadarAdapter.displayCapabilities();
    }

    @Override
    public void displayLength() {

        mRadarAdapter.displayLength();
    }

    @Override
    public void displayMessage(String string, byte displayOverrideMask) {
        // Nothing is sent, and isDisplayMessageOn is left unchanged, until the capabilities answer
        // shows message support. A null or empty string counts as turning the message off.
        if (!isDisplayMessageSupported) {
            return;
        }
        if (mRadarAdapter != null) {
            mRadarAdapter.displayMessage(string, displayOverrideMask);
        }
        isDisplayMessageOn = string != null && string.length() != 0;

    }

    @Override
    public void playTone(byte toneType) {
        // Tones are sent only after the capabilities answer shows beep support, which also holds
        // by default when the detector rejects that request.
        if (!isBeepSupported) {
            return;
        }
        if (mRadarAdapter != null) {
            mRadarAdapter.playTone(toneType);
        }

    }

    @Override
    public void modelNumberResponseAcknowledge() {

        mRadarAdapter.modelNumberResponseAcknowledge();
    }

    @Override
    public void modelNumberResponseWithNumber(byte byte2, byte byte3, byte byte4) {

        mRadarAdapter.modelNumberResponseWithNumber(byte2, byte3, byte4);
    }

    @Override
    public void mute(boolean editRequired) {
        mRadarAdapter.mute(editRequired);
    }

    @Override
    public void updateApprovalAcknowledge() {

        mRadarAdapter.updateApprovalAcknowledge();
    }

    @Override
    public void updateApprovalAccept() {

        mRadarAdapter.updateApprovalAccept();
    }

    @Override
    public void updateApprovalDecline() {

        mRadarAdapter.updateApprovalDecline();

    }

    @Override
    public void bluetoothProtocolUnlockRequest() {


        mRadarAdapter.bluetoothProtocolUnlockRequest();
    }

    @Override
    public void bluetoothProtocolUnlockStatus(byte statusByte) {

        mRadarAdapter.bluetoothProtocolUnlockStatus(statusByte);
    }

    @Override
    public void bluetoothProtocolUnlockResponse(byte[] msg) {

        mRadarAdapter.bluetoothProtocolUnlockResponse(msg);
    }


    @Override
    public void bluetoothConnectionDelayRequest() {

        mRadarAdapter.bluetoothConnectionDelayRequest();
    }

    @Override
    public void bluetoothConnectionDelaySet(int delay) {

        mRadarAdapter.bluetoothConnectionDelaySet(delay);
    }

    @Override
    public void bluetoothSerialNumberRequest() {

        mRadarAdapter.bluetoothSerialNumberRequest();
    }

    @Override
    public void sendSpeedLimitUpdate(byte[] currentSpeedLimit) {
        Logger.d("RS", "sendSpeedLimitUpdate");
        // Sent only while a device is present, BTData accepts it and the adapter exists; otherwise
        // the update is skipped without notice.
        if (BTData.getBtDevice() != null && BTData.isEscortDevice() && mRadarAdapter != null) {
            mRadarAdapter.sendSpeedLimitUpdate(currentSpeedLimit);
        }

    }

    @Override
    public void sendCurrentSpeedData(byte[] currentSpeed) {

        mRadarAdapter.sendCurrentSpeedData(currentSpeed);
    }

    @Override
    public void sendOverSpeedLimitUpdate(byte currentSpeedLimit) {

        // Sent only after the detector's over-speed warning has set overspeedRequest; any
        // exception is swallowed.
        try {
            Logger.i(TAG, " isOverspeedRequest:" + isOverspeedRequest());
            if (isOverspeedRequest()) {
                mRadarAdapter.sendOverSpeedLimitUpdate(currentSpeedLimit);
                Logger.i(TAG, " Overspeed:" + currentSpeedLimit);
            }
        } catch (Exception e) {

        }
    }

    public void clearAutolockoutEnabled() {
        // The seconds counter is reset together with the flag, so the receiver's 4 s rule starts
        // fresh the next time auto lockout is enabled.
        isAutoLockoutEnabled = false;
        mSecondsSinceLastSignal = 0;
    }

    /*************************************************************************
     *  							BGL HANDLING (LOCKOUTS)
     *************************************************************************/

    public void sendLockoutRequest(boolean isFromDeviceButton) {

        // Marking the lock as recent makes incoming alerts show locked out until the detector
        // reports none. Before the GPS answer the request goes to the detector. GPS-equipped
        // detectors get it only when the user acted in the app, not when the press came from the
        // detector's own button. Detectors without GPS get the app-side auto lockout instead.
        isRecentlyUnlocked = false;
        isRecentlyLocked = true;

        if (!isGpsEquippedRequested) { // gps equipment not known yet, send the lock request
            lockRequest();
        } else if (isGpsEquipped) { // if we are gps equipped, and the lockout was not from radar, send lock request

            if (!isFromDeviceButton) {
                lockRequest();
            }
        } else { // if we are not gps equipped, initiate auto lockout
            lockoutAlert();
        }
    }

    public void sendUnlockRequest(boolean isFromDeviceButton) {

        // Auto lockout ends first, so the paths below start from the stored masks.
        clearAutolockoutEnabled();

        isRecentlyUnlocked = true;
        isRecentlyLocked = false;

        // Same three cases as sendLockoutRequest. For detectors without GPS, the detector's
        // lockout list is zeroed and AlertManager's stored locked-out alerts are unlocked on a
        // background thread.
        if (!isGpsEquippedRequested) {
            unlockRequest();
        } else if (isGpsEquipped) { // if we are gps equipped and the unlock was not from radar, send the unlock request
            if (!isFromDeviceButton) {
                unlockRequest();
            }
        } else {
            // zero out the Lockout List and clear the auto lockout enabled flag
            Logger.d("LockoutAlert", "Lockout Mask is null");

            lockoutList((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);

            clearAutolockoutEnabled();

            AsyncTask async = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    AlertManager.getInstance().unlockLockedoutAlerts();
                    return null;
                }
            };
            async.execute();
        }
    }

    public void sendLockoutMaskToRadarDetector() {
        // Runs only for detectors known to lack GPS, and sends exactly one mask: the full mask
        // during auto lockout, the five bytes of AlertManager's next locked-out alert, or all
        // zeros when there is none.
        if (!(isGpsEquippedRequested && !isGpsEquipped))
            return;

        // While auto lockout is enabled, every alert is locked out.
        if (isAutoLockoutEnabled) {
            Logger.d("LockoutAlert", "send full mask");

            lockoutList((byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x0B);
            return;
        }

        // get the next lockout alert from the database
        RadarAlertLockedDB alert = AlertManager.getInstance().getNextLockedoutAlert();

        if (alert == null) {

            if (Logger.isDebug()) Logger.d("LockoutAlert", "Lockout Mask is null");
            lockoutList((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        } else { // send the mask of the next lockout alert

            if (Logger.isDebug()) Logger.d("LockoutAlert", "Lockout Mask is not null");

            lockoutList(alert.byte1, alert.byte2, alert.byte3, alert.byte4, alert.byte5);
        }
    }

    /**
     * Enables auto lockout and locks out the nearest signal tracking region, either by merging
     * it into the next locked out alert when that one is close enough, by replacing it, or by
     * storing the region as a new locked out alert.
     */
    public void lockoutAlert() {
        // The seconds counter restarts with every lockout attempt. Without a nearest region
        // nothing is locked, and auto lockout stays as it was.
        mSecondsSinceLastSignal = 0;
        if (mNearestTrackingRegion == null) {
            return;
        }
        isAutoLockoutEnabled = true;

        RadarAlertLockedDB alert = AlertManager.getInstance().getNextLockedoutAlert();

        if (alert != null) {

            if (Logger.isDebug()) Logger.d("LockoutAlert", "Lockout alert found in database");

            float[] signalGraphic2 = new float[3];

            Location.distanceBetween(mNearestTrackingRegion.latitude, mNearestTrackingRegion.longitude, alert.latitude, alert.longitude, signalGraphic2);
            // The merge distance is 563.2704 m. A region 400 m from the stored alert is merged
            // into it, while one 600 m away replaces it. Either way the mask is resent, so the
            // detector picks up the change at once.
            if (signalGraphic2[0] <= 563.2704f) {
                AlertManager.getInstance().mergeWithLockedoutAlert(alert, mNearestTrackingRegion);

                sendLockoutMaskToRadarDetector();
            } else {
                AlertManager.getInstance().replaceNextLockedoutAlert(mNearestTrackingRegion);
                sendLockoutMaskToRadarDetector();
            }
        } else {

            if (Logger.isDebug()) Logger.d("LockoutAlert", "Lockout alert not found in database");
            // insert to the database a new signal
            AlertManager.getInstance().convertToLockedoutAlert(mNearestTrackingRegion);
            sendLockoutMaskToRadarDetector();
        }
    }

    /**
     * This method adds the current data to the set of SignalTrackingRegions for later
     * locking out of nearby alerts.
     */
    private void updateSignalTrackingRegions(HashMap<Byte, RadarAlert> hash) {

        // Runs only for detectors known to lack GPS. One region is built from all alerts in the
        // map. Each used alert overwrites the region's coordinates and passes its data to
        // updateMaskWithAlert, so the region ends up at the last used alert.
        if (isGpsEquippedRequested && !isGpsEquipped) {

            if (mSignalTrackingRegions == null) {
                mSignalTrackingRegions = new HashMap<>();
            }
            RadarAlertSTR region = new RadarAlertSTR();

            // update the lockout info for all alerts
            for (RadarAlert alert : hash.values()) {

                // alerts without a location get the current one
                if (alert.location == null) {
                    // A missing alert location is filled only when a location permission is
                    // granted. It tries the app's location manager, then the network provider's
                    // last fix, then the application helper; any exception abandons the whole
                    // update.
                    try {
                        if (RuntimePermissionHelper.runtimePermissionHelper != null && (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_COARSE_LOCATION") || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_FINE_LOCATION"))) {

                            Location location = CobraLocationManager.getInstance().getCurrentLocation();

                            if (location == null) {
                                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (location == null) {
                                    location = CobraApplication.getLastKnownLocation(lm);
                                }
                            }

                            if (location != null)
                                alert.setLocation(location);
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                // Bands 1, 4 and 5 never contribute to a tracking region.
                if (alert.band == 4 || alert.band == 5 || alert.band == 1)
                    continue;

                region.latitude = alert.latitude;
                region.longitude = alert.longitude;

                LockedoutListHelper.updateMaskWithAlert(region, alert);
            }

            // A latitude still at Double.MIN_VALUE is taken to mean that no alert contributed.
            if (region.latitude != Double.MIN_VALUE) {
                // check if new region is appropriate for merging into previous regions, if not, add
                RadarAlertSTR nearestRegion = LockedoutListHelper.findNearestNeighborSTR(region, mSignalTrackingRegions);

                if (nearestRegion == null) { // if the nearest region found is null, add it to the hash

                    mSignalTrackingRegions.put(region.latitude + "~" + region.longitude, region);
                    mNearestTrackingRegion = region;
                } else { // if a nearby location is found, merge it into the nearest region
                    LockedoutListHelper.mergeRegionSTR(nearestRegion, region);
                    mNearestTrackingRegion = nearestRegion;
                }

                // The last signal location feeds the receiver's distance test. While auto lockout
                // is on, each alert report relocks the nearest region.
                mLastSignalLocation = region;

                if (isAutoLockoutEnabled) lockoutAlert();

            } else {

                // With no usable alert, auto lockout ends and the last signal location is
                // forgotten, so the receiver's expiry check has nothing to measure against.
                mNearestTrackingRegion = null;
                Logger.i("clearAutolockoutEnabled", "CLEAR 4");
                clearAutolockoutEnabled();

                mLastSignalLocation = null;
            }
        }
    }

    public boolean isGpsEquipped() {
        return isGpsEquipped;
    }

    /**
     * Selects what SendSpeedRadarUpdate sends: 1 the limit only (the start value), 2 the current
     * speed, 3 both. The detector's speed information request replaces it.
     */
    private int receivedSpeedReq = 1;

    public int getReceivedSpeedReq() {
        return receivedSpeedReq;
    }

    public void setReceivedSpeedReq(int receivedSpeedReq) {
        this.receivedSpeedReq = receivedSpeedReq;
    }

    /*************************************************************************
     *  								DATA CONTROL
     *************************************************************************/
    /**
     * Handles a report request from the radar detector. The current alert is reported when
     * it is eligible, otherwise live police is reported at the current location.
     */
    public void report() {
        int reportType = 0;
        int aType = 9917;
        boolean isalertLockedout = false;
        boolean isAlreadyReported = false;
        float frequency = 0;
        int strength = 0;
        AlertParameters.RadarAlertParameters lastAlert = null;
        // An alertType of 0 means no active alert. lastAlert then stays null and the defaults are
        // kept, which leads to the live police report. The type sent to the server, aType, comes
        // from Threat.livethreatreporttype, not from the alert.
        if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0) {
            lastAlert = AlertDisplayScreenSelector.getLastActiveRadarAlert();
            reportType = lastAlert.alertType;
            isalertLockedout = lastAlert.lockedout;
            isAlreadyReported = lastAlert.reported;
            strength = lastAlert.alertStrength;
            frequency = lastAlert.alertFrequency;
            aType = (Integer) Threat.livethreatreporttype().first;
        }
        Location location = CobraLocationManager.getInstance().getCurrentLocation();

        // reportableAlert needs a type 75 or 88 alert that is neither locked out nor already
        // reported; livePolice needs type 65 or 76. For example, a type 76 alert with a location
        // is sent with action 69. A locked-out type 75 alert matches neither flag and falls
        // through to the live police report at the current position.
        boolean reportableAlert = (lastAlert != null) && !isalertLockedout && !isAlreadyReported && ((reportType == 75 || reportType == 88));
        boolean livePolice = (lastAlert != null) && !(((reportType == 75) || (reportType == 88)) && isalertLockedout && isAlreadyReported) && ((reportType == 65) || (reportType == 76));

        if (isalertLockedout) {
            Logger.d("MuteReported", "LockedOut");
        }
        Logger.d("MuteReported", "AlreadyReported");
        // The flags above are computed first because this step overwrites reportType with the
        // action code: 69 for type 76, 68 for every other type.
        if (reportType == 76) {
            reportType = 69;
        } else {
            reportType = 68;
        }

        if (reportableAlert && !livePolice) {

            // Marking the alert reported before the server call means a second report on the same
            // alert no longer qualifies as reportable.
            if (lastAlert != null) {
                lastAlert.reported = true;
            }
            reportLiveAlerts(aType, location, strength, frequency, reportType);
            Logger.d("MuteReported", "reportableAlert API call");
            Logger.eS("MuteReported", "reportableAlert API call");
        } else if (livePolice) {

            if (location != null) {

                if (lastAlert != null) {
                    lastAlert.reported = true;
                }
                reportLiveAlerts(aType, location, strength, frequency, reportType);
                Logger.d("MuteReported", " liveAlert API call");
            } else {

                Logger.d("MuteReported", "INVALID Location");
            }
        } else {

            Logger.d("MuteReported", "LIVE POLICE API call");
            reportLivePoliceHere(location);
        }
    }

    private void messageBTWrite(Message msg, Intent intent) {
        // Echoes the bytes written to the link as a broadcast under MESSAGE_KEY_BT_WRITE.
        intent.putExtra(MESSAGE_KEY_BT_WRITE, (byte[]) msg.obj);
        sendBroadcast(intent); //intent type 3 (bt_write)

    }

    protected void onAttached() {
        boolean isAutoLockoutSupported = (RadarService.isUnlockProtocolCompletedRadarDetector);


    }

    public void manageRadarDetectorSettingsRequest(byte settingtypebyte, boolean isdetectorsents) {
        // Marks unsupported settings as already sent. It stores the flag on the first supported
        // setting whose request value matches settingtypebyte, then stops.
        RadarSetting setting;
        RadarSetting[] settings = RadarSettingsManager.getInstance().getSettings();
        for (int index = 0; index < settings.length; index = index + 1) {
            setting = settings[index];
            if (setting == null || !setting.supported) {
                setting.isdetectorsent = true;
                continue;
            }
            if (settingtypebyte == setting.type.getReqvalue()) {
                setting.isdetectorsent = isdetectorsents;
                break;
            }
        }

    }

    /**
     * Runs one pass of the initialization sequence. Every step whose answer has not arrived sends
     * its request again and marks the pass unfinished, and true is returned only when a pass sends
     * nothing. The serial number request goes out alongside the model request, and nothing else is
     * sent until the model is known. Most later requests wait for the settings answer, and the
     * marker requests also need the detector to report GPS.
     */
    public boolean initRadarDetectorState() {

        Logger.d("initRadarDetectorState", "START");

        Logger.d("InitialProtocol", "START");

        checkDebugInfo();

        boolean isInitialized = true;

        if (isBluetoothSerialNumberRequested == false) {
            bluetoothSerialNumberRequest();
            isInitialized = false;
            Logger.d("initRadarDetectorState", "isBluetoothSerialNumberRequested");

        }
        // Returning here holds back every other request until the model info response sets
        // mRadarModel; the serial number request above still goes out on each pass.
        if (mRadarModel == null) {
            modelInfoRequest();

            return false;
        }

        RadarSetting[] settings = RadarSettingsManager.getInstance().getSettings();

        //SettingsRequest
        if (isSettingsRequested == false) {

            settingsRequest();
            isIndividualSettingsRequested = false;
            Logger.d("initRadarDetectorState", "isSettingsRequested");

            isInitialized = false;
        } else if (isIndividualSettingsRequested == false && isSettingsRequested) {
            isIndividualSettingsRequested = true;
            int requestsSent = 0;
            RadarSetting setting;
            // request at most four individual settings per pass
            for (int index = 0; index < settings.length; index = index + 1) {
                if (requestsSent >= 4) {
                    break;
                }
                setting = settings[index];
                Logger.d("SettingsDetector", "SettingName " + setting.type + " Value " + setting.type.getReqvalue() + " Supported " + setting.supported);
                if (setting == null || !setting.supported) {
                    setting.isdetectorsent = true;
                    continue;
                }
                if (!setting.isdetectorsent) {
                    isIndividualSettingsRequested = false;
                    Logger.d("SettingsDetector", "SettingName " + setting.type + " Value " + setting.type.getReqvalue() + " Supported " + setting.supported + " isdetectorsent " + setting.isdetectorsent + " " + isIndividualSettingsRequested);

                    ++requestsSent;
                    isInitialized = false;
                    settingsInformation(setting.type.getReqvalue());
                }
            }
        }


        // The GPS query goes straight to the adapter and waits for the settings answer. Its result
        // decides whether the marker steps below and the lockout timer apply.
        if (isGpsEquippedRequested == false && isSettingsRequested) {
            mRadarAdapter.gpsEquippedRequest();
            Logger.d("initRadarDetectorState", "isBluetoothSerialNumberRequested");

            isInitialized = false;
        }

        //VersionRequest
        if (isVersionRequested == false && isSettingsRequested) {
            versionRequest();
            Logger.d("initRadarDetectorState", "isVersionRequested");
            isInitialized = false;
        }
        //DisplayCapabilities
        if (isDisplayCapabilitiesRequested == false && isSettingsRequested) {
            displayCapabilities();
            Logger.d("initRadarDetectorState", "isDisplayCapabilitiesRequested");

            isInitialized = false;
        }
        //displayLength
        if (isDisplayLengthRequested == false && isSettingsRequested) {
            displayLength();
            Logger.d("initRadarDetectorState", "isBluetoothSerialNumberRequested");

            isInitialized = false;
        }
        //enableDisbleSupportRequest
        if (isradarDisableEnableRequested == false && isSettingsRequested) {
            radarEnableDisableSupported();
            isInitialized = false;
        }
        //BandEnablesSupported
        if (!isBandEnablesSupportedRequested && isSettingsRequested) {
            bandEnablesSupported();
            Logger.d("initRadarDetectorState", "isBandEnablesSupportedRequested");

            isInitialized = false;
        }
        //Markerenablessupported marked location
        if (isGpsEquipped && isMarkerEnablesSupportedRequested == false) {
            markerEnablesSupported();
            Logger.d("initRadarDetectorState", "isMarkerEnablesSupportedRequested");
            isInitialized = false;
        }

        //Bandenablesrequest
        if (isBandEnablesRequested == false && isSettingsRequested) {
            bandEnablesRequest();
            Logger.d("initRadarDetectorState", "isBandEnablesRequested");
            isInitialized = false;
        }
        //Markerenablesrequest
        if (isGpsEquipped && isMarkerEnablesRequested == false && isSettingsRequested) {
            markerEnablesRequest();
            Logger.d("initRadarDetectorState", "isGpsEquipped");
            isInitialized = false;
        }

        Logger.d("initRadarDetectorState", "STOP" + isInitialized);

        return isInitialized;
    }

    /**
     * Marks one setting as answered, chosen by the code byte in the response, so the individual
     * settings loop stops requesting it. Code 23 marks three settings, and unknown codes are only
     * logged. The first sensitivity answer, code 1, also broadcasts MESSAGE_SETTINGS_UPDATE, once
     * per service instance.
     */
    private void processSettingInfoResponse(RadarResponse rr) {
        RadarSetting[] settings = RadarSettingsManager.getInstance().getSettings();
        if (((Byte) rr.responseObject).byteValue() == 1) {
            isSensitivityRequested = true;
            settings[RadarSetting.SENSITIVITY].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 2) {
            isBrightnessRequested = true;
            settings[RadarSetting.BRIGHTNESS].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 4) {
            isPilotRequested = true;
            settings[RadarSetting.PILOT].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 6) {
            isMeterModeRequested = true;
            settings[RadarSetting.METER_MODE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 27) {
            isArrowModeRequested = true;
            settings[RadarSetting.ARROW_MODE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 7) {
            isAutoMuteRequested = true;
            settings[RadarSetting.AUTO_MUTE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 21) {
            isLanguageRequested = true;
            settings[RadarSetting.LANGUAGE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 22) {
            isColorRequested = true;
            settings[RadarSetting.COLOR].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 19) {
            isCruiseAlertRequested = true;
            settings[RadarSetting.CRUISE_ALERT].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 26) {
            isUserModeRequested = true;
            settings[RadarSetting.USER_MODE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 13) {
            isAutoPowerRequested = true;
            settings[RadarSetting.AUTO_POWER].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 23) {
            isDisplaySpeedRequested = true;
            settings[RadarSetting.RES1].isdetectorsent = true;
            settings[RadarSetting.RES2].isdetectorsent = true;
            settings[RadarSetting.VEHICLE_SPEED].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 8) {
            isAudioTonesRequested = true;
            settings[RadarSetting.AUDIO_TONES].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 14) {
            isUnitsRequested = true;
            settings[RadarSetting.UNITS].isdetectorsent = true;

        } else if (((Byte) rr.responseObject).byteValue() == 20) {
            isOverSpeedAlertRequested = true;
            settings[RadarSetting.OVER_SPEED_ALERT].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 9) {
            isZr3AlertRequested = true;
            settings[RadarSetting.ZR3_MODE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 28) {
            isSpeedAlertLimitRequested = true;
            settings[RadarSetting.OVER_SPEED_LIMIT_ALERT].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 29) {
            settings[RadarSetting.BLUETOOTH_ENABLE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 30) {
            settings[RadarSetting.WIFI_ENABLE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 31) {
            settings[RadarSetting.AUTO_UPDATE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 32) {
            settings[RadarSetting.SCANNING_BAR].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 33) {
            settings[RadarSetting.FREQUENCY].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 34) {
            settings[RadarSetting.ALERT_RING].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 35) {
            settings[RadarSetting.INTERFACE_MODE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 36) {
            settings[RadarSetting.DETAIL_MODE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 37) {
            settings[RadarSetting.SCREEN_SAVER].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 38) {
            settings[RadarSetting.SMART_POWER].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 39) {
            settings[RadarSetting.VEHICLE_VOLTAGE_DISPLAY].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 40) {
            settings[RadarSetting.LOW_VOLTAGE_ALERT].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 41) {
            settings[RadarSetting.QIUET_DRIVE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 42) {
            settings[RadarSetting.K_NOTCH_FILTER].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 15) {
            settings[RadarSetting.GPS_FILTER].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 10) {
            settings[RadarSetting.VOICE].isdetectorsent = true;
        } else if (((Byte) rr.responseObject).byteValue() == 16) {
            settings[RadarSetting.AUTO_LEARN].isdetectorsent = true;
        } else {
            if (Logger.isDebug()) {
                Logger.e("RADAR SETTINGS RESPONSE", "NOT SUPPORTED BY APPLICATION");
            }
        }
        if (isSensitivityRequested && !prefupdate) {
            prefupdate = true;
            Intent responseSettingIntent = new Intent(RADAR_SERVICE_ACTION);
            responseSettingIntent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_SETTINGS_UPDATE);
            sendBroadcast(responseSettingIntent);
        }
    }

    /**
     * Routes a parsed response by its code to the matching handler and returns the latch state,
     * which only the alert codes change.
     */
    private boolean responseCodeSwitchCase(Message msg, Intent intent, RadarResponse rr, boolean latch) {

        // until the unlock protocol has completed, only the unlock and status responses are handled
        if (!(mRadarStatus != null && isUnlockProtocolCompletedApplication && isUnlockProtocolCompletedRadarDetector
                || rr.responseCode == -95 || rr.responseCode == -93 || rr.responseCode == -94 || rr.responseCode == -103)) {
            return latch;
        }
        Logger.d("BTMESSAGE", "responseCodeSwitchCase" + rr.responseCode);
        switch (rr.responseCode) {
            case -107: { // model info response
                Logger.d("MODEL_INFO_RESPONSE", "MODEL_INFO_RESPONSE");
                radarResponseModelInfoResponse(rr);
                break;
            }
            case -99: { // model number request
                radarResponseModelNumberRequest(intent);
                break;
            }
            // A non-null alert list is broadcast and sets the latch. A null list ends the alert
            // display only if the latch is set, so repeated empty responses send one finish
            // broadcast.
            case -126:
            case -87: // alerts
                if (rr.responseObject != null) {
                    radarResponseAlertsAvailable(intent, rr);
                    latch = true;
                } else {
                    if (latch) {
                        Logger.i(TAG, "Latch opened");
                        radarResponseAlertsNotAvailable(intent);
                        latch = false;
                    }
                }
                break;

            case -121: // marked location
                Logger.d("Marked", "Marked Location");
                break;
            case -101: {
                radarResponseMarkerEnablesSupportedResponse(intent);
                break;
            }
            case -105: {
                radarResponseMarkerEnablesResponse(intent);
                break;
            }
            case -88: {
                radarResponseDisplayCapabilities(rr);
                break;
            }
            case -123: {
                radarResponseDisplayLengthResponse(rr);
                break;
            }
            case -127: {
                radarResponseGpsEquippedResponse(rr);
                break;
            }
            case -112: {
                flashErased(rr);
                break;
            }
            case -117: { // setting info response
                processSettingInfoResponse(rr);
                break;
            }
            case -103: { // status response
                radarResponseStatusResponse(intent, rr);
                break;
            }
            case -108: {
                radarResponseFirmwareUpdateStatus(msg, intent);
                break;
            }
            case -118: {
                radarResponseSettingResponse(intent);
                Logger.d("CASE", "SETTINGS_RESPONSE");
                break;
            }
            case -116: {
                radarResponseBandEnablesResponse(intent);
                break;
            }
            case -113: {
                radarResponseBandEnablesSupportedResponse(intent);
                break;
            }
            case -110: // version response
                isVersionRequested = true;
                Logger.d("CASE", "VERSION_RESPONSE");
                break;
            case -85: {
                radarResponseEnableDisableSupportResponse(rr);
                break;
            }
            case -124:
                break;
            // After radarResponseUnsupportedRequest handles the unlock case, a rejected
            // capabilities or enable/disable request is answered with defaults so the init pass
            // stops waiting. Capabilities default to 0x03 (beep and message), and enable/disable
            // to 0 (neither bit).
            case -16: { // unsupported request

                Logger.e("UNSUPPORTED RADAR RESP", "" + rr.responseCode);

                byte unsupportedRequest = ((Byte) rr.responseObject).byteValue();

                radarResponseUnsupportedRequest(rr);
                if (unsupportedRequest == RadarRequest.DISPLAY_CAPABILITIES.value()) {
                    radarResponseDisplayCapabilities(null);
                } else if (unsupportedRequest == RadarRequest.DISABLE_ENABLE_RADAR.value()) {
                    radarResponseEnableDisableSupportResponse(null);
                }

            }
            break;
            case -91: {
                radarResponseBTSerialNumberResponse(intent, rr);
                break;
            }
            case -95: {
                radarResponseBTProtocolUnlockRequest(msg);
                Logger.d("RECIVED MESSAGE", "RECIVED MESSAGE BLUETOOTH_PROTOCOL_UNLOCK_REQUEST");
                Logger.d("InitialProtocol ", "RECIVED MESSAGE BLUETOOTH_PROTOCOL_UNLOCK_REQUEST");
                break;
            }
            case -92: {
                radarResponseBTConnectionDelayResponse(intent);
                break;
            }
            case -94: {
                Logger.d("InitialProtocol ", "RECIVED BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE");
                radarResponseBTProtocolUnlockResponse(rr);
                Logger.d("processSettingInfoResp", "BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE");
                break;
            }
            case -93: {
                Logger.d("RECIVED MESSAGE", "RECIVED MESSAGE BLUETOOTH_PROTOCOL_UNLOCK_STATUS");
                radarResponseBTProtocolUnlockStatus(intent, rr);
                break;
            }
            case -96:
                radarResponseUpdateApproval(msg, intent, rr);
                break;
            case -90: { // speed information request
                radarResponseSpeedInformationRequest(rr);
                break;
            }
            case -89: { // over speed warning
                // The stored preference gives the over-speed value. -1 sends 0, and any other
                // value is sent with 64 added, e.g. 5 becomes 69 (0x45). If the lookup fails it
                // returns 0, so 64 is sent.
                int overSpeed = getOverSpeedWarningDoubleToInt();
                setOverspeedRequest(true);
                Logger.d("OverSpeed Warning", "Overspeed value" + overSpeed);
                if (overSpeed == -1) {
                    Logger.d("OverSpeed Warning", "OverSpeed Zero");
                    sendOverSpeedLimitUpdate((byte) 0x00);
                } else {
                    overSpeed += 64;
                    sendOverSpeedLimitUpdate((byte) overSpeed);
                }
                break;
            }
            case -100: {
                report();
                break;
            }

            case -128: { // mute button press
                // Mute presses count only while the display selector reports an active alert, that
                // is, a nonzero alert type.
                if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0) {
                    responseRadarMuteButtonPress(intent);

                }
                break;
            }
            default: {
                Logger.e("RADAR RESPONSE", "" + rr.responseCode);
                break;

            }
        }
        return latch;
    }

    /**
     * Reads the stored list index (a string, default "0"), looks up that entry in the
     * overspeed_values array and truncates it to an int, e.g. an entry "7.5" gives 7. Parse or
     * index failures are printed and 0 is returned.
     */
    public int getOverSpeedWarningDoubleToInt() {

        int overspeedInt = 0;

        try {
            mSettings = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
            if (mSettings != null) {
                String overspeed_key = getResources().getString(R.string.key_preference_speed_limits);
                int settingValue = Integer.parseInt(mSettings.getString(overspeed_key, "0"));
                String overspeed_values[] = getResources().getStringArray(R.array.overspeed_values);
                overspeedInt = (int) Double.parseDouble(overspeed_values[settingValue]);
                if (overspeedInt == -1) {
                    overspeedInt = -1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return overspeedInt;
    }

    /**
     * Sends a threat-vector report whose start and end are both the current position, with the
     * heading taken from its bearing. The toast flag is set first, even when a null location
     * returns early, and server errors are swallowed.
     */
    public void reportLivePoliceHere(Location Currentlocation) {
        try {
            ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = true;
            if (Currentlocation == null) return;
            TLTServerHelper.getInstance().ThreatVectorReport(Currentlocation.getLatitude(),
                    Currentlocation.getLongitude(),
                    Currentlocation.getLatitude(),
                    Currentlocation.getLongitude(),
                    64,
                    1,
                    1,
                    0,
                    (int) Currentlocation.getBearing(),
                    1,
                    2,
                    0.0f,
                    0,
                    "Android"

            );
        } catch (Exception e) {

        }
    }

    /**
     * Same report shape as reportLivePoliceHere, but it carries the alert's type, frequency and
     * strength and the action code from report. A null location or a server error is swallowed by
     * the catch.
     */
    public void reportLiveAlerts(int earlierDerivedalerttype, Location curLoc, int signalstrength, float frequency, int action) {
        try {
            int user_state = 1;

            ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = true;

            TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(),
                    curLoc.getLongitude(),
                    curLoc.getLatitude(),
                    curLoc.getLongitude(),
                    action,
                    earlierDerivedalerttype,
                    1,
                    user_state,
                    (int) curLoc.getBearing(),
                    0,
                    2,
                    frequency,
                    signalstrength,
                    "Android"
            );
        } catch (Exception e) {

        }
    }

    /*************************************************************************
     *  								RESPONSES
     *************************************************************************/

    private void radarResponseModelNumberRequest(Intent intent) {

        // Acknowledges at once and cancels a running unlock timer, so neither its retries nor its
        // failure handling run afterwards, then notifies receivers with
        // MESSAGE_MODEL_NUMBER_REQUEST_ACKNOWLEDGE.
        modelNumberResponseAcknowledge();

        if (mUnlockProtocolTimer != null) {
            mUnlockProtocolTimer.cancel();
            mUnlockProtocolTimer = null;
        }
        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_MODEL_NUMBER_REQUEST_ACKNOWLEDGE);
        sendBroadcast(intent);
    }

    /**
     * Only a change in the low two status bits counts, and the first status after a reset (old
     * value -1) always does. On a change the status is stored, the new Bluetooth state is
     * broadcast and init progress is reset; with both bits set (3), initialization restarts. For
     * example, a status of 0x07 after 0x03 still has bits 3, so it is ignored and mRadarStatus
     * keeps the older object.
     */
    private void radarResponseStatusResponse(Intent intent, RadarResponse rr) {
        RadarStatus rs = (RadarStatus) rr.responseObject;

        Logger.d("radarResponseStatusResp", "" + rs.status);

        int oldUnlockedState = mRadarStatus == null ? -1 : (mRadarStatus.status & 3);

        int newUnlockedState = rs.status & 3;

        if (oldUnlockedState != newUnlockedState) {
            intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_BT_STATE_CHANGE);

            mRadarStatus = rs;
            intent.putExtra(MESSAGE_KEY_BT_STATE_CHANGE, getState());
            sendBroadcast(intent);

            clearRadarDetectorState();

            if ((rs.status & 3) == 3) {
                isstatusrecieved = true;

                Logger.d("InitialProtocol", "radarResponseStatusResponse startInitRadarDetectorStateTimer");
                startInitRadarDetectorStateTimer();
            }
        }
    }

    /**
     * Stores the model and announces it through a local broadcast whose action is the model name,
     * DetectorData updates, an analytics event, a log entry and a device-info update broadcast.
     */
    private void radarResponseModelInfoResponse(RadarResponse rr) {
        mRadarModel = (RadarModel) rr.responseObject;
        Logger.d("mRadarModel", "" + mRadarModel.model);
        HashMap<String, String> articleParams = new HashMap<>();
        articleParams.put("Detector Name", mRadarModel.model);

        Intent intent = new Intent(mRadarModel.model);
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(intent);
        DetectorData.setModelNum(mRadarModel.model);
        Logger.d("Bluetooth Connection", "Connected TO: " + mRadarModel.model);
        FlurryManager.postFlurryradardetectorconnected(mRadarModel.model);
        RadarAdapter.WriteMessageLog(null, "Connected TO: " + mRadarModel.model);
        DetectorData.setSearching(4);
        Intent intent1 = new Intent(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        LocalBroadcastManager.getInstance(CobraApplication.appContext).sendBroadcast(intent1);
    }

    private void radarResponseFirmwareUpdateStatus(Message msg, Intent intent) {
        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_FIRMWARE_UPDATE_STATUS);
        intent.putExtra(MESSAGE_KEY_BT_READ, (byte[]) msg.obj);
        sendBroadcast(intent);
    }

    /**
     * Like the three handlers below, this re-tags the intent, broadcasts it and sets the answered
     * flag that initRadarDetectorState checks.
     */
    private void radarResponseMarkerEnablesSupportedResponse(Intent intent) {

        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_MARKER_ENABLES_SUPPORTED_UPDATE);
        sendBroadcast(intent);
        isMarkerEnablesSupportedRequested = true;
    }

    private void radarResponseMarkerEnablesResponse(Intent intent) {

        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_MARKER_ENABLES_UPDATE);
        sendBroadcast(intent);
        isMarkerEnablesRequested = true;
    }

    private void radarResponseBandEnablesSupportedResponse(Intent intent) {

        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_BAND_ENABLES_SUPPORTED_UPDATE);
        sendBroadcast(intent);
        isBandEnablesSupportedRequested = true;
    }

    private void radarResponseBandEnablesResponse(Intent intent) {

        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_BAND_ENABLES_UPDATE);
        sendBroadcast(intent);
        isBandEnablesRequested = true;
    }

    /**
     * Treating both sides as unlocked lets every response through the gate in
     * responseCodeSwitchCase. A status request and a fresh init timer then continue the connection
     * without the unlock exchange.
     */
    private void radarResponseUnsupportedRequest(RadarResponse rr) {

        if (((Byte) rr.responseObject).byteValue() == (byte) 0xA3) { // detector does not support the unlock protocol
            isUnlockProtocolCompletedRadarDetector = true;
            isUnlockProtocolCompletedApplication = true;
            statusRequest();

            Logger.d("InitialProtocol", "radarResponseUnsupportedRequest startInitRadarDetectorStateTimer");
            startInitRadarDetectorStateTimer();
        }
    }

    /**
     * Any answer marks the erase finished; a zero byte marks it successful.
     */
    private void flashErased(RadarResponse rr) {
        Byte responseObject = (Byte) rr.responseObject;
        isFlashErasingFinish = true;
        isFlashErasingOk = responseObject.byteValue() == 0;
    }

    /**
     * Shows the lockout support toast when the answered byte is 0xFF.
     */
    private void isLockoutsupported(RadarResponse rr) {

        if (((Byte) rr.responseObject).byteValue() == (byte) 0xFF) {

            messageToast(getResources().getString(R.string.Lockout_support));
        }
    }

    /**
     * Setting the flag ends the serial number step of initRadarDetectorState; the serial is also
     * stored and broadcast.
     */
    private void radarResponseBTSerialNumberResponse(Intent intent, RadarResponse rr) {
        String serialNumber = (String) rr.responseObject;

        isBluetoothSerialNumberRequested = true;

        mSerialNumber = serialNumber;
        Logger.i(TAG, String.format("sn: %s", serialNumber));

        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_BLUETOOTH_SERIAL_NUMBER);
        intent.putExtra(MESSAGE_KEY_BT_READ, serialNumber);
        sendBroadcast(intent);
    }

    /**
     * The serial arrives as a String in msg.obj. The requested flag stays false, so
     * initRadarDetectorState still asks for the serial over the detector protocol, and that answer
     * then overwrites mSerialNumber.
     */
    private void radarResponseGATTSerialNumberResponse(Message msg, Intent intent) {
        String serialNumber = (String) msg.obj;

        //do not set the serial number to true here

        mSerialNumber = serialNumber;
        Logger.i(TAG, String.format("gatt sn: %s", serialNumber));

        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_GATT_SERIAL_NUMBER);
        intent.putExtra(MESSAGE_KEY_BT_READ, serialNumber);
        sendBroadcast(intent);
    }

    private void radarResponseBTConnectionDelayResponse(Intent intent) {
        // Broadcasts MESSAGE_BLUETOOTH_SETTINGS_UPDATE and records that the connection delay was
        // answered.
        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_BLUETOOTH_SETTINGS_UPDATE);
        sendBroadcast(intent);
        isBluetoothConnectionDelayRequested = true;
        Logger.d("radarResponseBTConnDel", "radarResponseBTConnectionDelayResponse");
    }

    /**
     * A true answer to our unlock request is confirmed to the detector with status 0x00 and
     * completes the application side, which the unlock timer sees on its next tick. A false answer
     * leaves the timer resending requests.
     */
    private void radarResponseBTProtocolUnlockResponse(RadarResponse rr) {
        boolean response = (Boolean) rr.responseObject;

        if (response) {
            bluetoothProtocolUnlockStatus((byte) 0x00);

            isUnlockProtocolCompletedApplication = true;
            Logger.d("isUnlockProtComplApp", "isUnlockProtocolCompletedApplication = true;");
            onAttached();
        }
    }

    private void radarResponseBTProtocolUnlockStatus(Intent intent, RadarResponse rr) {
        byte status = (Byte) rr.responseObject;
        // Zero completes the detector side. 0x01 and 0x02 are only logged, so unless a later zero
        // arrives, the unlock timer runs out and reports failure.
        if (status == 0x00) {
            Logger.d("InitialProtocol ", "RECIVED MESSAGE BLUETOOTH_PROTOCOL_UNLOCK_STATUS");
            Logger.d("isUnlockProtCompletedRD", "isUnlockProtocolCompletedRadarDetector = true");
            isUnlockProtocolCompletedRadarDetector = true;

            onAttached();
            Logger.d("Timers", "radarResponseBTProtocolUnlockStatus startUnlockProtocolTimer()");
        } else {
            if (status == 0x01) {
                Logger.e("RS radarResponseBTProt", "Locked");
            }
            if (status == 0x02) {
                Logger.e("RS radarResponseBTProt", "Unlock Attempts Exheeded");
            }
        }
    }

    /**
     * Records that the detector asked, which suppresses the init timer's non-BLE failure toast. It
     * marks the detector side incomplete until the detector sends status 0, and replies with a
     * response built from the raw message bytes.
     */
    private void radarResponseBTProtocolUnlockRequest(Message msg) {
        ConstantCodes.isReceivedRadarResponseUnlockRequest = true;
        isUnlockProtocolCompletedRadarDetector = false;
        bluetoothProtocolUnlockResponse((byte[]) msg.obj);
    }

    /**
     * Acknowledges and stops the unlock timer. It declines when the response has no content;
     * otherwise it forwards the raw bytes.
     */
    private void radarResponseUpdateApproval(Message msg, Intent intent, RadarResponse rr) {

        updateApprovalAcknowledge();

        if (mUnlockProtocolTimer != null) {
            mUnlockProtocolTimer.cancel();
            mUnlockProtocolTimer = null;
        }
        if (rr.responseObject == null) {
            updateApprovalDecline();
        } else {
            intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_UPDATE_APPROVAL_ACKNOWLEDGE);
            intent.putExtra(MESSAGE_KEY_BT_READ, (byte[]) msg.obj);
            sendBroadcast(intent);
        }
    }

    /**
     * Maps marked types 1, 2 and 3 to threat types 28, 15 and 24 (others keep 0) and searches
     * stored user-marked threats of that type in a box around the point. A match within 2.8498 m
     * is deleted if the detector asked for deletion. A new point that is not a delete is stored
     * unless the app's threat store holds a duplicate. Any other combination changes nothing.
     */
    private void radarResponseMarkedLocation(RadarResponse rr) {
        if (rr.responseObject != null) {
            Logger.d("radarResponseMarkedLoc", "radarResponseMarkedLocation");
            RadarMarkedLocation radarMarkedLocationObject = (RadarMarkedLocation) rr.responseObject;
            //receiving marked location from radar device

            Location gpslocation;
            //marked location type to threatType
            int threatType = 0;
            switch (radarMarkedLocationObject.type) {

                case 1:
                    //cameratype
                    threatType = 28;

                    break;
                case 2:
                    //police
                    threatType = 15;
                    break;
                case 3:
                    //redlight
                    threatType = 24;
                    break;
            }

            //creating location object and assigning it with data from the radardevice
            gpslocation = new Location("gps");
            gpslocation.setLatitude(radarMarkedLocationObject.getLatitude());
            gpslocation.setLongitude(radarMarkedLocationObject.getLongitude());

            // The new Location has speed 0, so the box size is the one ThreatGrid gives for zero
            // speed.
            double AreaExtentMeters = ThreatGrid.getThreatBoundingbox(gpslocation.getSpeed());
            AreaBounds gpsAreaBounds = ThreatGrid.gpsBounds(gpslocation.getLatitude(), gpslocation.getLongitude(), AreaExtentMeters);


            // Only user-marked threats of the same type inside the box are compared, so a point
            // near a threat of another type counts as new.
            List<ThreatObject> icsLocalThreats = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(gpsAreaBounds, "usermarkedthreat", "threat_type=" + threatType);
            int ID = 0;
            //Check for Duplicate Location of Same Threat
            for (int idx = 0; idx < icsLocalThreats.size(); ++idx) {
                ThreatObject t = icsLocalThreats.get(idx);
                float[] distancearray = new float[3];
                //calculating distance between two long /lat
                Location.distanceBetween(radarMarkedLocationObject.getLatitude(), radarMarkedLocationObject.getLongitude(), t.m_ThreatVector.startLatitude, t.m_ThreatVector.startLongitude, distancearray);
                //distance of about 9.35 feet or less, then assigning ID with record ID
                if (distancearray[0] <= 2.8498397664) {
                    ID = t.m_RecordID;
                    break;
                }
            }
            //deleting already stored data
            if (ID != 0 && radarMarkedLocationObject.toDelete) {
                ThreatStoreDBOpenHelper.getInstance().deleteUserMarkedThreatDataToLocalStore(ID);
                return;
            }
            //if its not stored already and to delete is false, then insert it to datastore
            else if (ID == 0 && radarMarkedLocationObject.toDelete == false) {
                // The duplicate check against the app's threats uses ThreatGrid.isDuplicateLatLon,
                // not the distance test above.
                List<ThreatObject> icsLocalThreattoComparewithapp = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(gpsAreaBounds, "threat", "threat_type=" + threatType);

                boolean isAlreadyStored = false;
                for (int duplicateIndex = 0; (duplicateIndex < icsLocalThreattoComparewithapp.size()); ++duplicateIndex) {
                    if (ThreatGrid.isDuplicateLatLon(icsLocalThreattoComparewithapp.get(duplicateIndex).m_ThreatVector.startLatitude, icsLocalThreattoComparewithapp.get(duplicateIndex).m_ThreatVector.startLongitude, radarMarkedLocationObject.getLatitude(), radarMarkedLocationObject.getLongitude())) {
                        isAlreadyStored = true;
                        break;
                    }
                }
                if (!isAlreadyStored) {

                    //get current location if marked locaton is null
                    if (radarMarkedLocationObject.getLatitude() == 0 && radarMarkedLocationObject.getLongitude() == 0) {
                        // A 0,0 position is replaced by the current fix. Without a usable fix the
                        // user is told, and nothing is stored.
                        gpslocation = CobraLocationManager.getInstance().getCurrentLocation();
                        //checking current loc and its values and returing without storing
                        if (gpslocation == null
                                || gpslocation.getLatitude() == 0.0
                                || gpslocation.getLongitude() == 0.0)

                        {
                            //message "NO GPS SIGNAL"
                            Toast.makeText(getApplicationContext(), "No GPS Signal\nMarked Location Not Stored.", Toast.LENGTH_LONG).show();
                            return;
                        }

                    }
                    //storing marked location
                    insertUserMarkedLocation(threatType, gpslocation);
                }
            }
        }
    }

    //inserting marked locations
    void insertUserMarkedLocation(int m_ThreatType, Location current) {
        //create ThreatObject and storing retriever data to ThreatObject
        ThreatObject newThreat = new ThreatObject();
        // The point is stored as a vector whose start and end coincide, stamped with the current
        // time, and a local broadcast with threat id 0 announces the threat store update.
        newThreat.m_ThreatType = m_ThreatType;
        newThreat.m_ThreatVector.startLatitude = current.getLatitude();
        newThreat.m_ThreatVector.startLongitude = current.getLongitude();
        newThreat.m_ThreatVector.endLongitude = current.getLongitude();
        newThreat.m_ThreatVector.endLatitude = current.getLatitude();
        newThreat.ls = 2;
        newThreat.m_c1 = 1;
        newThreat.m_DateTime = System.currentTimeMillis();
        ThreatStoreDBOpenHelper.getInstance().AddUserMarkedThreatDataToLocalStore(newThreat);
        //updating GUI
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
        intent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), 0);
        LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(intent);

    }

    private void radarResponseSpeedInformationRequest(RadarResponse rr) {

        Byte b = (Byte) rr.responseObject;
        receivedSpeedReq = 1;
        // Keeps only the low two bits of the request byte, e.g. 0x07 gives 3 (limit and speed);
        // SendSpeedRadarUpdate sends nothing for 0.
        receivedSpeedReq = (byte) (b.byteValue() & 0x03);
        Logger.d("radarResponseSpeedInfo", "" + receivedSpeedReq);
        Logger.i("SPEED_INFORMATION_REQUEST", "" + receivedSpeedReq);
    }

    private void radarResponseSettingResponse(Intent intent) {
        Logger.d("radarResponseSettingResponse", "Update");
        // Recording the settings answer unblocks most later init steps, which test
        // isSettingsRequested.
        intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_SETTINGS_UPDATE);
        sendBroadcast(intent);
        isSettingsRequested = true;
    }

    private void radarResponseDisplayCapabilities(RadarResponse rr) {
        // With no response object, as when the detector rejects the request, 0x03 is assumed: beep
        // and message on, location off. Bit 0 enables tones, bit 1 messages and bit 2 location
        // display, e.g. 0x05 gives beep and location only.
        Byte cap = new Byte((byte) 0x03);
        if (rr != null) {
            cap = (Byte) rr.responseObject;
        }

        isBeepSupported = (cap.byteValue() & 1) == 1;
        isDisplayMessageSupported = (cap.byteValue() & 2) == 2;
        isDisplayLocationSupported = (cap.byteValue() & 4) == 4;
        isDisplayCapabilitiesRequested = true;
        DetectorData.setDisplayCapability(true);
        Logger.d(TAG, " radarResponseDisplayCapabilities");
        Logger.d(TAG, " isDisplayLocationSupported:" + isDisplayLocationSupported);

    }

    private void radarResponseDisplayLengthResponse(RadarResponse rr) {
        // Stores the detector's display length and marks the init step answered.
        mDisplayLength = (Integer) rr.responseObject;
        isDisplayLengthRequested = true;
    }

    private void radarResponseAlertsAvailable(Intent intent, RadarResponse rr) {
        // Each alert gets its lockout flag adjusted and is broadcast locally with its type,
        // direction, lockout, strength, position and frequency. It is also passed to Threat's
        // radar update and then to the signal region tracking.
        List alerts = (List) rr.responseObject;
        Logger.d("radarResponseAlertsAv", "radarResponseAlertsAvailable");
        HashMap<Byte, RadarAlert> hash = new HashMap<>(alerts.size());
        long time = System.currentTimeMillis();
        for (RadarAlert ra : (List<RadarAlert>) alerts) {
            Logger.d("ra.band  RESPONSE", "" + ra.band);
            Logger.d("ra.signalStrength", "" + ra.signalStrength);
            Logger.d("ra.signalStrength", "" + ra.signalStrengthRear);
            Logger.d("ra.frequency  RESPONSE", "" + ra.frequency);
            Logger.d("ra.lockedout  RESPONSE", "" + ra.lockedout);

            Logger.d("ra.lockedout  RESPONSE", "" + ra.signalDirection);

            Logger.i("Cosmos", String.format("%s, raw alert type %s locked out: %b ", TAG, ra.bandString(), ra.lockedout));
            Logger.i("Cosmos", String.format("%s, raw alert type %s isAutoLockoutEnabled: %b ", TAG, ra.bandString(), isAutoLockoutEnabled));
            Logger.i("Cosmos", String.format("%s, raw alert type %s isRecentlyLocked: %b ", TAG, ra.bandString(), isRecentlyLocked));
            Logger.i("Cosmos", String.format("%s, raw alert type %s clause 1: %b ", TAG, ra.bandString(), ra.lockedout && (isRecentlyUnlocked || ra.band == 4 || ra.band == 5)));
            Logger.i("Cosmos", String.format("%s, raw alert type %s clause 2: %b ", TAG, ra.bandString(), (!ra.lockedout &
                    isAutoLockoutEnabled) || isRecentlyLocked));

            // A detector-locked alert is shown unlocked just after a user unlock. An unlocked one
            // is shown locked during auto lockout or just after a user lock. Bands 4 and 5 always
            // end up unlocked, because locked ones are cleared and the second rule skips them; for
            // example, band 2 after a lock becomes locked, but band 4 does not.
            if (ra.lockedout && (isRecentlyUnlocked || ra.band == 4 || ra.band == 5)) {
                ra.lockedout = false;
            } else if ((!ra.lockedout & isAutoLockoutEnabled) || isRecentlyLocked) {
                if (ra.band != 4 && ra.band != 5)
                    ra.lockedout = true;
            }
            // These shared flags follow the last alert in the list. In this class minimizedNew,
            // once set, is cleared only when the detector reports no alerts, which makes the next
            // mute press count as a first press again.
            if (ra.lockedout) {
                ConstantCodes.lockedoutNew = true;
                ConstantCodes.minimizedNew = true;
            } else {
                ConstantCodes.lockedoutNew = false;
            }

            Logger.i("Cosmos", String.format("%s, AFTER FUNKY SECTION raw alert type %s locked out: %b ", TAG, ra.bandString(), ra.lockedout));
            float alearmfrequency = ra.frequency;
            // Band codes are mapped to alert types before broadcasting; lockout marking above
            // still tests the raw band.
            int alerttype = getThreattypeEscorttoradar(ra.band);
            Logger.d("LiveAlerts", " ra.frequency  RESPONSE " + ra.frequency + " Alerttype " + alerttype);

            Logger.d("RadarAlert Signal Strength", "Signal " + ra.signalStrength);

            Intent updateIntent = new Intent(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
            updateIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), alerttype);
            updateIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name(), ra.signalDirection);
            updateIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), ra.lockedout);

            updateIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), (int) ra.signalStrength);

            updateIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_LATITUDE.name(), ra.latitude);

            updateIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), alearmfrequency);
            updateIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_LONGITUDE.name(), ra.longitude);

            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(updateIntent);

            Threat.UpdateRadarThreatEscort(alerttype, ra.signalStrength, alearmfrequency);

            // The map keeps one alert per band, and the region update runs after each insertion.
            // Three alerts in different bands therefore run it on maps of 1, 2 and 3 alerts, and a
            // later alert in the same band replaces the earlier one.
            hash.put(ra.band, ra);
            updateSignalTrackingRegions(hash);
        }
    }

    /**
     * Maps a band code to an alert type. Band 3, negative bands and anything above 12 give 0.
     * Codes 7 to 10 give negative numbers equal to the signed byte values noted beside them.
     */
    int getThreattypeEscorttoradar(byte band) {
        int alerttype = 0;
        switch (band) {
            case 0:
                alerttype = 88;
                break;
            case 1:
                alerttype = 85;
                break;
            case 2:
                alerttype = 75;
                break;
            case 4:
                alerttype = 65;
                break;
            case 5:
                alerttype = 80;
                break;
            case 6:
                alerttype = 76;
                break;
            case 7:
                alerttype = -120; // 0x88
                break;
            case 8:
                alerttype = -119; //0x89
                break;
            case 9:
                alerttype = -118; //0x8A
                break;
            case 10:
                alerttype = -117; //0x8B
                break;
            case 11:
                alerttype = 86;
                break;
            case 12:
                alerttype = 114;
                break;
            default:
                Logger.i(TAG, "CL: default case");
                break;

        }
        return alerttype;
    }

    private void radarResponseAlertsNotAvailable(Intent intent) {
        // Resets the live alert parameters, closes the alert display, and clears the recent lock
        // and unlock flags and minimizedNew, so the next alert starts fresh for lockout marking
        // and for the mute counter.
        Logger.i(TAG, "ALERT_RESPONSE blank");

        Logger.d("radarResponseAlertsAv", "radarResponseAlertsNotAvailable");
        liveAlertParameters.resetparams();
        Intent activityIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(activityIntent);
        isRecentlyUnlocked = false;
        isRecentlyLocked = false;
        ConstantCodes.minimizedNew = false;

    }

    private void radarResponseGpsEquippedResponse(RadarResponse rr) {

        // Any nonzero byte means the detector has GPS. Setting the requested flag lets lockout
        // handling and the marker init steps decide on it.
        isGpsEquipped = ((Byte) rr.responseObject).byteValue() != 0;
        Logger.d("isGpsEquipped", "" + isGpsEquipped);
        isGpsEquippedRequested = true;
    }
    /*************************************************************************
     *  							GUI HANDLING
     *************************************************************************/

    @Override
    public void flashErase() {
        mRadarAdapter.flashErase();
    }

    @Override
    public void radarEnableDisableSupported() {
        mRadarAdapter.radarEnableDisableSupported();
    }

    @Override
    public void radarEnableDisableChange(byte supportTypeRequired) {
        mRadarAdapter.radarEnableDisableChange(supportTypeRequired);
    }

    private void radarResponseEnableDisableSupportResponse(RadarResponse rr) {
        Byte response = new Byte((byte) 0x0);
        if (rr != null) {
            response = (Byte) rr.responseObject;
        }
        // Bit 1 means enable/disable is supported, and bit 0 that radar is disabled, e.g. 0x03
        // gives both. A rejected request leaves 0, neither.
        isEnableDisableSupported = (response.byteValue() & 2) == 2;
        isRadarDisabled = (response.byteValue() & 1) == 1;
        isradarDisableEnableRequested = true;
    }

    public boolean isDisplayLocationSupported() {
        return isDisplayLocationSupported;
    }

    /**
     * Writes the low 7 bits to the first byte, and the value shifted right by 7 and cut to 8 bits
     * to the second. For example, 300 gives 0x2C and 0x02 (44 + 2 × 128). Only two bytes are
     * written, so numOfBytes must be at least 2.
     */
    private byte[] IntToBytes(int maxvalue, int numOfBytes) {
        byte[] buffer = new byte[numOfBytes];

        // low 7 bits first, then the remaining bits
        buffer[0] = (byte) (maxvalue & ((int) Math.pow(2, 7) - 1));
        buffer[1] = (byte) (maxvalue >> 7);
        return buffer;

    }

    int getSpeedLimit(Location loc) {
        // A "--" limit is replaced with 0. MPH limits are rounded, e.g. "55.5" gives 56. KPH
        // limits are converted with KPH2MPH before rounding, so the result is in MPH. An unknown
        // unit gives 0.
        String speed1 = CobraLocationManager.getSpeedLimit();

        if (speed1.equals("--")) {
            String Locale = getResources().getConfiguration().locale.getCountry();
            if (Locale.equals("US"))
                speed1 = "0";
            else
                speed1 = "0";
        }

        int speedLimit = 0;
        if (!speed1.equals("--")) {

            if (CobraLocationManager.getSpeedUnit().equalsIgnoreCase("MPH")) {
                speedLimit = (int) Math.round(Double.parseDouble(speed1));
            } else if (CobraLocationManager.getSpeedUnit().equalsIgnoreCase("KPH")) {
                // kilometers per hour to miles per hour
                Double kilometer = Double.valueOf(Double.parseDouble(speed1) * ConstantCodes.KPH2MPH);
                speedLimit = (int) Math.round(kilometer);

            }
        }
        Logger.d("sendingSpeedLimitToRadar", "" + speedLimit);
        return speedLimit;
    }


    /**
     * Sends nothing without a detector status. Speed comes from the fix in m/s, converted to whole
     * MPH. Both values are encoded with IntToBytes and zeroed when the fix is missing, and
     * receivedSpeedReq then picks what is sent: 1 the limit, 2 the speed, 3 both, other values
     * nothing. For example, 45 MPH encodes as 0x2D, 0x00.
     */
    public void SendSpeedRadarUpdate(Location loc) {

        int speedReqVal = getReceivedSpeedReq();
        if (getmRadarStatus() != null) {
            mReconnectionTry = true;
            int mphSpeed = 0;
            if (loc != null) {
                double speed = loc.getSpeed();
                mphSpeed = (int) Math.round(ConstantCodes.METERS_PER_SEC_TO_MPH * speed);
            }
            byte currentSpeedData[] = IntToBytes(mphSpeed, 2);

            byte currentSpeedLimitData[] = null;
            int KMHspeed = getSpeedLimit(loc);
            currentSpeedLimitData = IntToBytes(KMHspeed, 2);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < currentSpeedLimitData.length; i++) {
                sb.append(String.format("%02X ", currentSpeedLimitData[i]));
            }
            if (Logger.isDebug())
                Logger.d("currentSpeedLimitData", "" + sb);
            long currentTime = 0;
            long locationTime = 0;

            if (speedReqVal > 0) {
                if (loc == null) {
                    currentSpeedData[0] = 0x00;
                    currentSpeedData[1] = 0x00;
                    currentSpeedLimitData[0] = 0x00;
                    currentSpeedLimitData[1] = 0x00;
                } else {
                    currentTime = System.currentTimeMillis();
                    locationTime = loc.getTime();
                }
            }
            switch (speedReqVal) {

                case 1:
                    sendSpeedLimitUpdate(currentSpeedLimitData);
                    break;
                case 2:
                    sendCurrentSpeedData(currentSpeedData);
                    break;
                case 3:
                    sendCurrentSpeedData(currentSpeedData);
                    sendSpeedLimitUpdate(currentSpeedLimitData);
                    break;
            }
        }
    }

    /**
     * Returns the connection to its initial state. Settings are re-initialized and cleared, the
     * answered flags and GPS result go false, the model is forgotten, the mute counter resets and
     * auto lockout ends. The next init pass therefore starts again with the serial number and
     * model requests.
     */
    private void clearRadarDetectorState() {
        Logger.d("clearRadarDetectorState", "clearRadarDetectorState()");
        //reset initialization variables and settings
        RadarSettingsManager.getInstance().initializeAllSettings(this.getApplicationContext());
        RadarSettingsManager.getInstance().clearSettings();

        isBluetoothSerialNumberRequested = false;
        isGpsEquippedRequested = false;
        isGpsEquipped = false;
        isDisplayLengthRequested = false;
        isDisplayCapabilitiesRequested = false;
        isSensitivityRequested = false;
        isBrightnessRequested = false;
        isPilotRequested = false;
        isMeterModeRequested = false;
        isArrowModeRequested = false;
        isAutoMuteRequested = false;
        isLanguageRequested = false;
        isAutoPowerRequested = false;
        isDisplaySpeedRequested = false;
        isAudioTonesRequested = false;
        isUnitsRequested = false;
        isColorRequested = false;
        isCruiseAlertRequested = false;
        isUserModeRequested = false;
        isOverSpeedAlertRequested = false;
        isZr3AlertRequested = false;
        isSettingsRequested = false;
        isBandEnablesRequested = false;
        isBandEnablesSupportedRequested = false;

        isradarDisableEnableRequested = false;
        isEnableDisableSupported = false;

        isMarkerEnablesRequested = false;
        isMarkerEnablesSupportedRequested = false;

        isBluetoothConnectionDelayRequested = false;

        mRadarModel = null;
        isVersionRequested = false;
        isDisplayMessageOn = false;


        mutingCounter = 0;

        Logger.i("clearAutolockoutEnabled", "CLEAR 3");
        clearAutolockoutEnabled();
    }

    /**
     * Unregistering first keeps a single registration, since this runs from both onCreate and
     * onStartCommand. On the first call nothing is registered yet, and the resulting
     * IllegalArgumentException is expected. RECEIVER_NOT_EXPORTED, available from API 33, limits
     * the receiver to broadcasts from this app; below API 33 the app's signature permission does.
     */
    void threadStart() {

        try {
            try {
                if (mBroadcastReceiver != null) {
                    this.unregisterReceiver(mBroadcastReceiver);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }


            final IntentFilter filt = new IntentFilter();
            filt.addAction("com.dorneRa.GPS.Speed_Limit");
            filt.addAction(RadarService.USER_PLACEMARK_ACTION);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(mBroadcastReceiver, filt, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(mBroadcastReceiver, filt, ConstantCodes.INTERNAL_BROADCAST_PERMISSION, null);
            }

            if (thread != null) {
                if (thread.isAlive() == false) {

                    if (Logger.isDebug()) {
                        Logger.d(TAG, "reconnect()");
                    }
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
            }
        } catch (Exception e) {

        }


    }

    /**
     * Counts mute presses on the active alert. The first press after minimizedNew was cleared
     * broadcasts MESSAGE_MUTE_BUTTON_PRESS and sets the count to 1. The next press raises it to 3
     * through two increments. The press after that resets it and, for types 75, 76 and 88,
     * broadcasts MESSAGE_LOCK_BUTTON_PRESS. So the lock request comes on the third press, then on
     * every second press after that.
     */
    private void responseRadarMuteButtonPress(Intent intent) {

        if (Logger.isDebug()) {
            Logger.d("Lockoutcheck", "MutingCounterValue minimizedNew" + ConstantCodes.minimizedNew);
        }
        if (!ConstantCodes.minimizedNew) {
            mutingCounter = 1;
            ConstantCodes.minimizedNew = true;
            intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_MUTE_BUTTON_PRESS);
            sendBroadcast(intent);
            if (Logger.isDebug()) {
                Logger.d("Lockoutcheck", "MutingCounterValue First Loop" + mutingCounter);
            }
        } else {
            if (mutingCounter > 1) {
                mutingCounter = 0;
                // repeated mute presses on a K, Ka or X alert request a lockout
                if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 76
                        || AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 75
                        || AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 88) {
                    intent.putExtra(MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_LOCK_BUTTON_PRESS);
                    sendBroadcast(intent);
                }
                if (Logger.isDebug()) {
                    Logger.d("Lockoutcheck", "MutingCounterValue Second Loop" + mutingCounter);
                }
            } else {
                if (ConstantCodes.minimizedNew) {
                    mutingCounter++;
                }
                if (mutingCounter == 1) {

                    CountDownTimer cdt = new CountDownTimer(3000, 1000) {

                        @Override
                        public void onTick(long arg0) {

                        }

                        @Override
                        public void onFinish() {
                            if (mutingCounter == 1) {
                                mutingCounter = 0;
                            }
                            if (Logger.isDebug()) {
                                Logger.d("Lockoutcheck", "MutingCounterValue finish Loop" + mutingCounter);
                            }

                        }
                    };
                }
                mutingCounter++;

                if (Logger.isDebug()) {
                    Logger.d("Lockoutcheck", "MutingCounterValue Third" + mutingCounter);
                }

            }
        }
    }

    private void messageToast(String s) {
        // Shows a short toast on the application context; the lockout support check calls it.
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }


    private void cancelNotification() {
    }

}
