package com.dorneRa.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GCM.GCMHelper;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.NotificationCreator;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionReminderManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NotificationCenter;
import com.dorneRa.utils.RegistrationManager;
import com.dorneRa.utils.Utility;

/*
Bluetooth service which connects to nearby Cobra Radar devices using Bluetooth Manager
 */
public class CobraBTRadarService extends Service {
    public static final String DEVICE_NAME = "device_name";
    public static final int MESSAGE_DEVICE_NAME = 4;
    // Variables related to Notification
    public static NotificationManager mNotificationManager;
    /**
     * Shared by all service instances and created once at class load. It survives service restarts
     * and is reachable through getRadarAdapter without a service reference.
     */
    static RadarAdapter mRadarAdapter = new RadarAdapter();
    static boolean check_setupbtmanager = false;
    public static String TAG = CobraBTRadarService.class.getSimpleName();
    /**
     * Static and checked for null in onStartCommand, so a restarted service reuses the receiver
     * already registered instead of adding a second one.
     */
    public static BluetoothServiceMsgReceiver mReceiver;
    // LocalBroadcastManager to register and unregister Broadcast receivers
    private static LocalBroadcastManager mLocalBroadcastManager = null;
    public BTManager mBTManager = null; // Bluetooth Connection Manager
    private IntentFilter hwFilter = null;
    private BtHardwareLogicBroadcastReceiver hwBroadcastReceiver = null;
    private CobraApplication mainApp = null;

    /**
     * Created lazily with the application context, so callers such as WaitBeforeCheckingForeground
     * can use it without a service reference.
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(
                    CobraApplication.getAppContext());
        }
        return mLocalBroadcastManager;
    }

    public static RadarAdapter getRadarAdapter() {
        return mRadarAdapter;
    }

    public static void setExitNotification(boolean isActive) {
        return;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O the service is promoted to the foreground as soon as it is created, so
        // the system does not stop it for running in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        // Instance of Custom Notification
        long when = System.currentTimeMillis();
        Notification notification = new Notification.Builder(this)
                .setContentText(null)
                .setSmallIcon(R.drawable.ic_dornera_notifi)
                .setWhen(when)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MIN;
        }


        // Intent for the activity to show, depending on map availability
        Intent intent = null;

        if (CobraApplication.sharedInstance().isMapAvailable.get()) {
            intent = new Intent(this, MapViewActivity.class);
        } else {
            intent = new Intent(this, DashboardActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        boolean vn = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications), false);
        mainApp = (CobraApplication) CobraApplication.getAppContext();

        // Only classic Bluetooth watches bond-state and adapter on/off changes. In BLE mode
        // hwBroadcastReceiver stays null, so onDestroy and onTaskRemoved skip unregistering it.
        if (!BTManager.isUseBLE()) {
            hwBroadcastReceiver = new BtHardwareLogicBroadcastReceiver(this);
            hwFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            hwFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(hwBroadcastReceiver, hwFilter);
        }

        RoutingState.initLocalBroadcastListener();

    }

    @Override
    public void onDestroy() {
        // Teardown order: the hardware receiver goes first so no bond or adapter events arrive
        // while BTManager.stop(true) closes the link, then the pending settings timer is
        // cancelled. Any exception skips the remaining steps, including stopping RadarService, and
        // is only logged.
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
        try {
            if (hwBroadcastReceiver != null)
                unregisterReceiver(hwBroadcastReceiver);

            BTManager.stop(true);

            if (mReceiver != null)
                mReceiver.cancelSettingsTimer();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(2);
                stopSelf();
                stopService(new Intent(CobraApplication.getAppContext(), RadarService.class));
            }
        } catch (Exception e) {
            Logger.e(TAG, "Unregister receiver : " + e.getMessage());
        }

    }

    /**
     * Runs on every start and sticky restart. The receiver is registered once, but the settings
     * timer is cancelled and initApplication runs on every call. The intent is never read, so the
     * null intent of a sticky restart needs no handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Logger.d(TAG, "onStartCommand");
        // Create a new BroadcastReceiver that will receive messages from other threads and processes the messages as necessary
        if (mReceiver == null) {
            mReceiver = new BluetoothServiceMsgReceiver();

            // Cancel any settings timer action in case BTManager.sendMessage was invoked before the
            // receiver was instantiated.
            mReceiver.cancelSettingsTimer();

            // Registered through mainApp, which onCreate sets; onCreate always runs before
            // onStartCommand.
            IntentFilter filter = new IntentFilter(CobraInternalMessages.BT_STATE_CHANGE.name());
            filter.addAction(CobraInternalMessages.APP_POSSIBLE_FOREGROUND_MSG.name());
            filter.addAction(CobraInternalMessages.APP_BACKGROUND_MSG.name());
            filter.addAction(CobraInternalMessages.AUTOCONNECT_SETTING_CHANGED.name());
            filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
            filter.addAction(CobraInternalMessages.BT_CONNECT_REQUEST.name());
            // All messages from Settings Detector related classes like BTNotificationCobraEvent, CobraBluetoothMonitor, BluetoothServiceMsgReceiver
            filter.addAction(CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());


            // Using Local Broadcast manager to make sure we get messages from same app
            LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
        }

        // In both the cases of start and restart of service we need to cancel the pending messages if any for reinitialization of Bluetooth connections
        mReceiver.cancelSettingsTimer();

        // Initialize the Bluetooth Manager
        if (!BTManager.isUseBLE()) {
            check_setupbtmanager = true;
            setUpBTManager();
        } else {
            // In BLE mode setUpBTManager is skipped and the auto-launch setting gets the same
            // value as on a fresh install.
            PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
        }

        initApplication();

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the task is removed from recents: the same teardown as onDestroy, then the
        // whole application exits. Exceptions are swallowed silently, and if an earlier step
        // throws, exitFromApplication is skipped.
        Logger.d(TAG, "TERMINATE_APP in onTaskRemoved");
        try {
            if (hwBroadcastReceiver != null)
                unregisterReceiver(hwBroadcastReceiver);

            BTManager.stop(true);

            if (mReceiver != null)
                mReceiver.cancelSettingsTimer();

            // Application Exit Procedure
            mainApp.exitFromApplication();

        } catch (Exception e) {
        }


    }

    // Initialization of L-TLT related Java classes
    private void initApplication() {
        Logger.d(TAG, "initApplication");
        NotificationCenter.getInstance().initNotificationCenter();

        // Initialize the TLT Server registration ids.
        RegistrationManager.initializeAndSetTLTServerRegistrationIDs(CobraApplication.getAppContext());

        // Initialize the Subscription Manager
        SubscriptionManager.Initialize();
        SubscriptionStateMachine.initializeSubscriptionStateMachine();
        SubscriptionReminderManager.initializeSubscriptionReminder();

        // Register the client with the TLT server and query the regions.
        TLTServerHelper.getInstance().ClientRegistrationRequest();
        GCMHelper.GCMRegisterWithGoogle();
        TLTServerHelper.getInstance().RegionsQuery();

        // Apply first start up settings after a fresh install.
        PerformVersionUpgradeSpecificActions();

        // The database must be open before purgeOldLocalData works on it.
        ThreatStoreDBOpenHelper.getInstance().openThreatStoreDatabase();
        ThreatStoreDBOpenHelper.getInstance().purgeOldLocalData();

        // Initialize the GPS Module
        CobraLocationManager.getInstance().setupLocationSource();

        // Initialize the Wake Lock Module
        WakeLockManager.getInstance();

        // Initialize the Screen Selector
        AlertDisplayScreenSelector.getInstance().initAlertScreenSelector();

        // Initialize the Notification Manager
        NotificationsManager.getInstance().initNotificationManager();

        if (!BTData.isDeviceConnected()) // App is always disconnected at app start up.
        {
            DetectorData.setModelNum(""); // Make it empty so that previous model name is not used on app start up, will be populated on connect.
        }

        BluetoothDeviceManager.getDefaultManager().scanEligibleDevicesAppStartUp();
    }

    private void PerformVersionUpgradeSpecificActions() {
        // A stored version of 0 is treated as a fresh install. Storing the current version makes
        // this run once per install, unless Utility.getAppVersion() itself returns 0.
        if (PersistentStoreHelper.getStoredApplicationVersion() == 0) {
            // This means its the first start up after the fresh install. So set auto launch to true.
            PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);

            // Set App version
            PersistentStoreHelper.setStoredApplicationVersion(Utility.getAppVersion());
        }
    }

    public void setUpBTManager() {
        Logger.w("BTEDiver", "1. Setting up BTManager");
        // the app is started again - Check if Bluetooth is already connected or not. - If not try to reconnect to ALERT
        Logger.w("BTEDiver", "2. Device is already Connected: " + (BTData.isDeviceConnected() ? "true" : "false"));
        Logger.w("BTEDiver", "3. App is in power save mode: " + (mainApp.isAppInPowerSaveMode.get() ? "true" : "false"));

        // Creates the manager before its static calls run. A search starts only when disconnected
        // and either auto-connect is on or power save is off. For example, disconnected with power
        // save on and auto-connect off starts no search.
        BTManager.getInstance();
        if ((!BTData.isDeviceConnected()) && (BTData.getAutoConnectViaBluetooth() || (!mainApp.isAppInPowerSaveMode.get()))) {
            Logger.w("BTEDiver", "109. Reset Bluetooth: CobraBTRadarService setUpBTManager");
            // If the device is not connected to the Radar, do not start searching for it unless auto connect
            // via Bluetooth is set or the app is not in power save mode.
            BTManager.resetBTDeviceAndStartBluetoothConnection(true);
        }
    }

    public String previousAddAvailability() {
        // Setting BTManager.Connect is a side effect of every call. Returns the last saved device
        // address, or "NA" if none was saved.
        BTManager.Connect = true;
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences(
                "FirstBootup", CobraBTRadarService.MODE_PRIVATE);
        String address = prefs.getString("previousDeviceAddress", "NA");
        return address;
    }

}
