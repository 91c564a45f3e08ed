package com.ralroren.iradar.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GCM.GCMHelper;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionReminderManager;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.alertDisplayManager.AlertDisplayScreenSelector;
import com.ralroren.iradar.alertDisplayManager.NotificationsManager;
import com.ralroren.iradar.db.ThreatStoreDBOpenHelper;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.screens.DashboardActivity;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.NotificationCenter;
import com.ralroren.iradar.utils.RegistrationManager;
import com.ralroren.iradar.utils.Utility;

/**
 * Foreground, sticky service that sets up the Bluetooth link and the app modules on every start
 * command. It also observes BtBle task completion.
 */
public class CobraBTRadarService extends Service implements TaskCompleteObserver {

    public static String TAG = "CobraBTRadarService";     //Name of the class for logging use

    // Bluetooth BTManager Handler
    public BTManager mBTManager = null;

    // Message types sent from the BTManager Handler
    public static final int MESSAGE_DEVICE_NAME = 4;
    // Key names received from the BTManager Handler
    public static final String DEVICE_NAME = "device_name";

    //Intent filter for Bluetooth hardware state and bond state changes
    private IntentFilter hwFilter = null;

    /**
     * Static, so it outlives a single service instance; it is created and registered only while
     * this field is still null.
     */
    private static BluetoothServiceMsgReceiver mReceiver = null;

    public static NotificationManager mNotificationManager = null;

    //Flag as to whether the BTManager Handler is setup or not
    static boolean check_setupbtmanager = false;

    //Local broadcast manager singleton instance
    private static LocalBroadcastManager mLocalBroadcastManager = null;

    /*Local broadcast manager of application, Instead of LocalBroadcastManager.getInstance(CobraApplication.getAppContext) you can call getLocalBroadcastManager()*/
    public static LocalBroadcastManager getLocalBroadcastManager() {

        // Created lazily on first use from the application context, then reused for the rest of
        // the process.
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(CobraApplication.getAppContext());
        }
        return mLocalBroadcastManager;
    }

    //Hardware broadcast receiver
    private BtHardwareLogicBroadcastReceiver hwBroadcastReceiver = null;

    //CobraApplication class instance
    private CobraApplication mainApp = null;

    private TaskCompleteListener mTaskListner;

    /**
     * Binding is not supported by this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        super.onCreate();

        // Display a notification about us starting.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();

        Notification notification;
        // Icon 0 and null ticker text; this notification only has to exist so startForeground can
        // be called.
        notification = new Notification(0, null, when);

        // The priority field only exists from Jelly Bean on; older versions keep the default
        // priority.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MIN;
        }

        Intent notificationIntent;
        if (CobraApplication.sharedInstance().isMapAvailable.get()) {
            notificationIntent = new Intent(this, MapViewActivity.class);
        } else {
            notificationIntent = new Intent(this, DashboardActivity.class);
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        mNotificationManager.notify(2, notification);
        // Promotes the service to the foreground so the system is less likely to kill it while the
        // radar is in use.
        startForeground(R.string.foreground_service_started, notification);

        // Get a handle on application
        mainApp = (CobraApplication) CobraApplication.getAppContext();

        // Hardware Discovery setup
        if (BTManager.isUseBLE() == false) {
            // The hardware receiver is registered only on the classic Bluetooth path, so it stays
            // null under BLE; the cleanup paths check for null.
            hwBroadcastReceiver = new BtHardwareLogicBroadcastReceiver(this);
            hwFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
            hwFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            registerReceiver(hwBroadcastReceiver, hwFilter);
        }

        //Start receiving the location packets
        RoutingState.initLocalBroadcastListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
        // If the receiver was never registered, unregisterReceiver throws; the exception is caught
        // so BTManager.stop still runs.
        try {
            // Unregister mBTManager receivers
            if (hwBroadcastReceiver != null) {
                unregisterReceiver(hwBroadcastReceiver);
            }
        } catch (Exception e) {
            //Probably this exception has been caught because we
            //couldn't find the receiver to be unregistered
            Logger.e(TAG, "Unregister receiver : " + e.getMessage());
        }

        /* Stop the mBTManager services */
        BTManager.stop(true);

        //Cancel the pending settings timer
        if (mReceiver != null) {
            mReceiver.cancelSettingsTimer();
        }

    }

    /**
     * In this method we are managing all the application's background tasks.
     * Like we instantiate Location Background tasks from the Service.
     * Few direct tasks from other classes are instantiating from the service like Setting up BTManager Handler
     * for BTManager connection etc.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        // Registration happens once per process, even though onStartCommand runs on every start
        // request.
        if (mReceiver == null) {
            mReceiver = new BluetoothServiceMsgReceiver();
            mReceiver.cancelSettingsTimer();

            //Register settings activities commands
            IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
            filter.addAction(ConstantCodes.CobraInternalMessages.APP_POSSIBLE_FOREGROUND_MSG.name());
            filter.addAction(ConstantCodes.CobraInternalMessages.APP_BACKGROUND_MSG.name());
            filter.addAction(ConstantCodes.CobraInternalMessages.AUTOCONNECT_SETTING_CHANGED.name());
            filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
            filter.addAction(ConstantCodes.CobraInternalMessages.BT_CONNECT_REQUEST.name());
            filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
            LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
        }
        // Runs on every start command, including the first, where the timer was already cancelled
        // just after creation.
        mReceiver.cancelSettingsTimer();

        /* We need to setup the mBTManager handler only if BLE is not supported or BLE not required */
        if (BTManager.isUseBLE() == false) {
            // Set only on the classic path; the BLE path leaves it unchanged.
            check_setupbtmanager = true;
            BTManager.setUpBTManager();
        } else {
            //Set auto launch setting to its default value
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
        }

        // Runs on every start command, so every step in initApplication repeats each time the
        // service is started.
        initApplication();

        mTaskListner = BtBle.getDefaultManager();
        mTaskListner.registerObserver(this);

        // A device scan is started on every start command, whichever Bluetooth path was chosen
        // above.
        BtBle.getDefaultManager().scanEligibleDevices();

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    public void onDeviceFound(boolean recconnectionflag) {

    }

    /**
     * A reconnect is attempted only when the state is neither 3 nor 2, so a link that is connected
     * or connecting is left alone.
     */
    public void onConnectionCall() {
        boolean flag = false;
        // 3 = connected, 2 = connecting
        if (BTManager.getState() != 3 && BTManager.getState() != 2) {
            // A recorded connection-loss time turns the connect toast off; when it is zero, the
            // toast is shown.
            if (ConstantCodes.connectionLostFailedTime != 0) {
                BTManager.IS_Connect_Toast = false;
            } else {
                BTManager.IS_Connect_Toast = true;
            }

            try {
                // Short pause before resetting the device; an interruption is ignored and the
                // reset still follows.
                Thread.sleep(100);
            } catch (Exception ex) {
            }

            BTManager.getInstance();
            // The reset is always requested with false.
            BTManager.resetBTDeviceAndStartBluetoothConnection(flag);
        }
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d(TAG, "TERMINATE_APP in onTaskRemoved");

        // Steps run in order inside one try. If an earlier step throws, the later ones are
        // skipped, including exitFromApplication, and nothing is logged.
        try {
            /* Unregister BTManager receivers */
            if (hwBroadcastReceiver != null) {
                unregisterReceiver(hwBroadcastReceiver);
            }

            BTManager.stop(true);

            //Cancel the pending settings timer
            if (mReceiver != null) {
                mReceiver.cancelSettingsTimer();
            }

            //Terminate running activities
            mainApp.exitFromApplication();
        } catch (Exception ex) {
        }
    }


    /**
     * This function is responsible to initiate all the properties and modules
     * required by Cobra application like
     * a.	Setup the notification unit
     * b.	Register for GCM
     * c.	Setup subscription
     * d.	Update popular regions from server
     * e.	Initialize location unit
     * f.	Initialize alert selector
     *
     */
    private void initApplication() {
        Logger.d(TAG, "initApplication");
        // Do initialization here
        NotificationCenter.getInstance().initNotificationCenter();
        RegistrationManager.initializeAndSetTLTServerRegistrationIDs(CobraApplication.getAppContext());
        SubscriptionManager.Initialize();
        SubscriptionStateMachine.initializeSubscriptionStateMachine();
        SubscriptionReminderManager.initializeSubscriptionReminder();
        TLTServerHelper.getInstance().ClientRegistrationRequest();
        GCMHelper.GCMRegisterWithGoogle();
        TLTServerHelper.getInstance().RegionsQuery();
        PerformVersionUpgradeSpecificActions();
        //Opening the Threat Store database to display nearby threats after app bootup
        ThreatStoreDBOpenHelper.getInstance().openThreatStoreDatabase();
        //Purge old threat data
        ThreatStoreDBOpenHelper.getInstance().purgeOldLocalData();
        // Runs after the threat database is opened and purged, so location updates arrive once
        // nearby threats can be read.
        CobraLocationManager.getInstance().setupLocationSource();
        WakeLockManager.getInstance();

        // Initializing the alert screen selector
        AlertDisplayScreenSelector.getInstance().initAlertScreenSelector();

        // Initializing the notifications manager
        NotificationsManager.getInstance().initNotificationManager();

        // If the bluetooth is turned off by user when app is not running, it still
        // should not show android as the model name.
        // hence, if bluetooth device is not connected, reset model number.
        if (BTData.isDeviceConnected() == false) {
            DetectorData.setModelNum("");
        }
    }


    /**
     * When no application version has been stored yet, sets the default
     * auto launch setting and stores the current application version.
     */
    private void PerformVersionUpgradeSpecificActions() {
        // A stored version of 0 means no version has been saved yet, so this block runs only until
        // the first save. Later upgrades change nothing here.
        int storedApplicationVersionCode = PersistentStoreHelper.getStoredApplicationVersion();

        if (storedApplicationVersionCode == 0) {
            // Same default value the BLE path in onStartCommand writes.
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);

            // saving application version in presistent store
            PersistentStoreHelper.setStoredApplicationVersion(Utility.getAppVersion());
        }
    }
}
