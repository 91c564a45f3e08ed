/*
 * Keeps one process-wide Bluetooth link to a detector in static state. It picks a bonded or
 * reconnect-eligible device, starts a connection either through BtBle or through an SPP AsyncTask,
 * and moves the shared mState through NONE, CONNECTING and CONNECTED via setState, which
 * broadcasts each change. When startthread posts the runnable r, it gives up on a link that is
 * still CONNECTING after 45 seconds, and onConnectFailed reschedules SPP attempts after a
 * foreground or background delay. Outgoing bytes go to BLE, straight to the connected SPP task, or
 * through a bounded queue that a timer thread drains with 100 ms gaps. The stop and reset methods
 * end the worker tasks and clear the shared flags so that a later connect starts over.
 */
package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.Helper.PassData;
import com.dorneRa.Helper.TaskCompleteListener;
import com.dorneRa.Helper.TaskCompleteObserver;
import com.dorneRa.R;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every field is static, so the instance methods and the static methods all work on the same
 * single connection state. It implements TaskCompleteObserver so the device manager can call
 * onConnectionCall.
 */
public class BTManager implements TaskCompleteObserver {
    public static String TAG = BTManager.class.getSimpleName();
    /**
     * With this limit at 0, the first failure in onConnectFailed fails the test 0 < 0. It then
     * goes straight to a delayed retry through connectLater rather than an immediate connectSPP.
     */
    private static final int BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP = 0;
    /**
     * connectLater sets this to the requested wait before a new attempt, for example 1000 or 30000
     * ms. Because it is an AtomicLong, a read from another thread sees the latest value.
     */
    public static AtomicLong sleepDuration = new AtomicLong(0);

    /* Bluetooth Related */
    public static boolean mUseBLE = false;
    /**
     * Btinit creates this only when the device is LE or dual and the platform has the LE feature.
     * connectBLE, stop and the BLE write paths skip it while it is null.
     */
    public static BtBle mBle = null;
    /**
     * sendDisconnectedUpdateMessage copies the current device here before the disconnect clears it
     * elsewhere.
     */
    public static BluetoothDevice Previousdevice = null;
    /**
     * setState writes this after broadcasting the old and new values.
     * sendDisconnectedUpdateMessage also sets it directly just before calling setState.
     */
    public static int mState;
    /**
     * Task that owns the open SPP socket. connected stops the previous task before starting a new
     * one, so at most one is kept here.
     */
    public static ConnectedThread mConnectedThread = null;
    /**
     * Set by getInstance and cleared by stop, so the next getInstance builds a new instance, which
     * registers itself with the device manager again.
     */
    static BTManager instanceSingleton = null;
    /**
     * SPP connect task. connectSPP cancels any running one before it starts another.
     */
    static ConnectAsClientThread mConnectAsClientThread = null;
    static BluetoothAdapter mBtAdapter = null;
    /**
     * Set to 1 when ConnectDevice finds an eligible bonded device, and reset to 0 by the
     * constructor.
     */
    static int Connect_flag = 0;
    /**
     * True once Btinit has run. stop clears it only when no BtBle object exists, so callers then
     * run Btinit again.
     */
    static boolean btint = false;
    /**
     * Blocks a second SPP start from connect(true) until resetreconnection, resetbtoff,
     * resetparameters or ConnectStart clears it. The retries in onConnectFailed call connectSPP
     * directly, so this flag does not hold them back.
     */
    static boolean connectflag = false;
    /**
     * Copied from the argument of resetBTDeviceAndStartBluetoothConnection when that method
     * accepts it. ConnectDevice starts a connection only while this is true.
     */
    static boolean Connect;
    /**
     * While true, startthread does not post the 45-second runnable r. ConnectStart sets it unless
     * fromintap is true, and the reset methods clear it.
     */
    static boolean flagcount = false;
    static int connectiontry = 0;
    static Handler mHandler = new Handler();
    /**
     * The constructor creates this timer. stopdiscoverytimer cancels it once ConnectDevice finds
     * an eligible device.
     */
    static Timer DiscoverTimer;
    static String device_add;
    /**
     * Retry delays chosen in onConnectFailed: 1 s in the foreground or with power save off, and 30
     * s when the app is in the background in power save mode.
     */
    static final long BLUETOOTH_OFF_TIME_FOREGROUND_MS = 1000L;
    static final long BLUETOOTH_OFF_TIME_BACKGROUND_MS = 30000L;
    /**
     * Device manager that this instance registers with in the constructor, so it can receive
     * onConnectionCall.
     */
    private static TaskCompleteListener mTaskListner;
    private static Timer pipeBluetoothMessagesTimer = null;
    /**
     * The timer thread stores itself here while resetAlertStopTimer reads and interrupts it from
     * another thread, which is why the field is volatile.
     */
    private static volatile Thread pipeBluetoothMessagesThread = null;
    /**
     * Supplies the foreground, power-save and background flags read by the connect rules, and the
     * constructor reads it again.
     */
    private static CobraApplication mainApp = ((CobraApplication) CobraApplication.getAppContext());
    /**
     * Counts consecutive SPP failures in onConnectFailed. It goes back to 0 whenever the method
     * falls through to a delayed retry.
     */
    private static AtomicInteger connectCounter = new AtomicInteger(0);
    /**
     * Elapsed-realtime stamp taken at the first failure of a run, that is, while the counter is
     * still 0.
     */
    private static AtomicLong firstThreadConnectTime = new AtomicLong(0);

    /*
     * Used to pipe the messages to the IRAD at a given duration.
     */
    private static LinkedBlockingQueue<byte[]> msgToSendQueue = new LinkedBlockingQueue<byte[]>(20);
    /**
     * Pending delayed-retry task. connectLater and both stop methods stop it before replacing or
     * clearing it, so only one wait is pending.
     */
    private static WaitBeforeNewBTConnectionAttempt waitBeforeConnectThread = null;

    /* Connection timeout: gives up if still connecting when it fires */
    private static Runnable r = new Runnable() {

        // Runs 45 s after startthread posts it. If the state is still CONNECTING it shows a long
        // toast and tears the link down through DisconnectRefTimeout; otherwise it removes any
        // further posts of itself.
        public void run() {

            if (getState() == ConstantCodes.STATE_CONNECTING) {
                Logger.d("BluetoothConnection", "Timer Stopped");
                Toast.makeText(CobraApplication.appContext, R.string.home_activity_dialog_max_number_unlock_requests_message, Toast.LENGTH_LONG).show();
                DisconnectRefTimeout();

            } else {
                mHandler.removeCallbacks(r);
            }
        }
    };

    /**
     * Runs only through getInstance. It resets the init flags and fetches the default adapter,
     * which is null on hardware without Bluetooth. It then registers with the device manager so
     * onConnectionCall can reach this instance.
     */
    private BTManager() {
        Connect_flag = 0;
        btint = false;
        mainApp = ((CobraApplication) CobraApplication.getAppContext());
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        DiscoverTimer = new Timer();
        mTaskListner = BluetoothDeviceManager.getDefaultManager();
        mTaskListner.registerObserver(this);
        Logger.d("Bluetooth Connection", "registerObserver()");
        Logger.w("BTEDiver", "106. Reset Bluetooth: BTManager startup");
    }

    /* Accessors */
    public static BTManager getInstance() {
        // Builds the instance lazily. After stop sets the field to null, the next call builds and
        // registers a fresh instance.
        if (instanceSingleton == null) {
            Logger.i(TAG, "CL: new BTManager()");
            instanceSingleton = new BTManager();
        }
        return instanceSingleton;
    }

    public static int getState() {
        return mState;
    }

    /**
     * Set the current state of the connection
     *
     * @param state
     *            An integer defining the current connection state
     */
    public static synchronized void setState(int state) {
        Logger.i(TAG, "setState" + state);
        Logger.e(TAG, "setState" + state);
        // The broadcast goes out before mState changes, so receivers get both values. For example,
        // a drop from CONNECTED to NONE carries old_state CONNECTED and new_state NONE.
        Intent localIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
        localIntent.putExtra("old_state", mState);
        localIntent.putExtra("new_state", state);
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(localIntent);
        mState = state;
        // Give the new state to the Handler so the UI Activity can update
        mHandler.obtainMessage(RadarService.MESSAGE_BT_STATE_CHANGE, state, -1).sendToTarget();

        // Every state except LISTEN is recorded in the device manager's table against the current
        // BTData device. This happens before the NONE case below clears that device.
        if (state != ConstantCodes.STATE_LISTEN) {
            BluetoothDeviceManager.getDefaultManager().updateHashmapValues(BTData.getBtDevice(), state, false);
        }
        switch (state) {
            // NONE runs the full teardown in resetbtoff, forgets the current device, then calls
            // initscan on the device manager.
            case ConstantCodes.STATE_NONE: // disconnected
                resetbtoff();

                BTData.setBtDevice(null);
                BluetoothDeviceManager.getDefaultManager().initscan(2);
                break;
            // Once an attempt is under way, the manager's callbacks are deregistered and discovery
            // is stopped.
            case ConstantCodes.STATE_CONNECTING: // stop the search once a connection is being made
                BluetoothDeviceManager.getDefaultManager().deRegisterCallback();
                BluetoothDeviceManager.getDefaultManager().stopDiscovery();
                break;
            // Reaching CONNECTED removes every pending post of the runnable r.
            case ConstantCodes.STATE_CONNECTED: // connected, cancel the connection timeout
                mHandler.removeCallbacks(r);
                break;
        }
    }

    /**
     * Handles a failed SPP attempt while a device is still set. With the limit at 0, it stamps the
     * time, resets the counter and calls connectLater. The wait is 30 s in the background in power
     * save mode with auto-connect on, 1 s otherwise; in power save mode with auto-connect off it
     * schedules nothing.
     */
    public static void onConnectFailed() {
        Logger.i(TAG, "onConnectFailed");
        if (BTData.getBtDevice() != null) {
            if (connectCounter.get() == 0) {
                firstThreadConnectTime.set(SystemClock.elapsedRealtime());
            }
            if (connectCounter.get() < BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP) {
                connectCounter.set(connectCounter.get() + 1);
                Logger.i(TAG, "increase counter to:" + connectCounter.get());
                connectSPP();
            } else {
                connectCounter.set(0);

                if (!mainApp.isAppInForeground.get() && mainApp.isAppInPowerSaveMode.get()) {
                    if (!BTData.getAutoConnectViaBluetooth()) {
                        // Do not add another connect thread!
                    } else {
                        connectLater(BLUETOOTH_OFF_TIME_BACKGROUND_MS);
                        Logger.i(TAG, "Connect " + Long.toString(BLUETOOTH_OFF_TIME_BACKGROUND_MS) + "ms later");
                    }
                } else {
                    connectLater(BLUETOOTH_OFF_TIME_FOREGROUND_MS);
                    Logger.i(TAG, "Connect " + Long.toString(BLUETOOTH_OFF_TIME_FOREGROUND_MS) + "ms later");
                }
            }
        } else {
            Logger.i(TAG, "onConnectFailed reconnect impossible - no bluetooth device");
        }
    }

    /**
     * Schedules a new attempt after timerOffset ms, but only when no device is connected and
     * auto-connect is on or power save is off. Any earlier wait task is stopped first.
     */
    public static void connectLater(long timerOffset) {
        Logger.i(TAG, "connectLater");
        if (!BTData.isDeviceConnected() && (BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get())) {
            sleepDuration.set(timerOffset); // Sets the duration to sleep before
            // device connection is reattempted.
            if (waitBeforeConnectThread != null) {
                waitBeforeConnectThread.stopTask();
                waitBeforeConnectThread = null;
            }
            try {
                Logger.i(TAG, "Start waiting");
                if (waitBeforeConnectThread == null) {
                    waitBeforeConnectThread = new WaitBeforeNewBTConnectionAttempt();
                    // From API 11 on, it uses the thread pool executor so this task runs beside
                    // the other AsyncTasks instead of queueing behind them on the default serial
                    // executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        waitBeforeConnectThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    else
                        waitBeforeConnectThread.execute();

                } else {
                    Logger.e(TAG, "waitBeforeConnectThread not null");
                }

            } catch (Exception e) {
                // A failure to start the wait is only logged, and no retry is scheduled in that
                // case.
                Logger.i(TAG, "Cannot start waiting thread" + e.toString());
            }
        }
    }

    /**
     * Start the process.
     */

    public static void connect(boolean check) {
        Logger.i(TAG, "connect");

        // With check false it only clears the service setup flag, stops the worker tasks and makes
        // sure an instance exists. No connection is started.
        if (check == false) {
            CobraBTRadarService.check_setupbtmanager = false;
            stopNew(false);
            getInstance();

        } else {
            // With check true, the stored device type picks the transport: LE or dual goes to BLE,
            // and any other type, including unknown, goes to SPP. Nothing happens when no device
            // is set.
            BluetoothDevice btDevice = BTData.getBtDevice();
            int btDeviceType = BTData.getBtDeviceType();
            Logger.w("BTEDiver", "20. Connecting to device.");
            if (btDevice != null) {
                Logger.i("BTEDiver",
                        "21. CL: btDevice: " + btDevice.getName() + " device Type: " + btDeviceType + " address: "
                                + btDevice.toString());
                Logger.i(TAG,
                        "CL: btDevice: " + btDevice.getName() + " device Type: " + btDeviceType + " address: "
                                + btDevice.toString());
                // BLUETOOTH LE Device Found so get a pointer
                if (btDeviceType == BTData.DEVICE_TYPE_LE || btDeviceType == BTData.DEVICE_TYPE_DUAL) {
                    Logger.w("BTEDiver", "22. Attempting to connect via BLE");
                    connectBLE();
                    Logger.d("BluetoothConnection", "connectBLE()");
                } else {
                    Logger.w("BTEDiver", "22. Attempting to connect via SPP");
                    // Only the first connect(true) after connectflag is cleared starts SPP, and it
                    // clears the escort flag first.
                    if (connectflag == false) {
                        // BLUETOOTH SPP Device FOUND so get a pointer
                        UartService.setIsEscortflag(false);
                        connectflag = true;
                        connectSPP();
                    }
                }
            }
        }
    }

    /**
     * Stores the address under previousDeviceAddress in the FirstBootup preferences. commit writes
     * synchronously on the calling thread.
     */
    public static void saveaddress(String add) {
        SharedPreferences preferences = CobraApplication.getAppContext().getSharedPreferences("FirstBootup",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_First = preferences.edit();
        editor_First.putString("previousDeviceAddress", add);
        editor_First.commit();
    }

    /**
     * Connect to the BLE device
     */
    public static void connectBLE() {
        Logger.i(TAG, "connectBLE");
        // Does nothing until Btinit has created a BtBle object.
        if (mBle != null) {
            mBle.connectBLE();
        }
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     */
    public static synchronized void connectSPP() {
        Logger.i(TAG, "connectSPP");
        // Uses the same class lock as setState and the stop methods. It refuses when already
        // connected, when no device is set, or when the app is in the background with auto-connect
        // off and power save on.
        if (!BTData.isDeviceConnected()) {
            if (BTData.getBtDevice() != null) {
                Logger.i(TAG, Boolean.toString(mainApp.isAppInForeground.get()));
                Logger.i(TAG, Boolean.toString(BTData.getAutoConnectViaBluetooth()));
                Logger.i(TAG, Boolean.toString(mainApp.isAppInPowerSaveMode.get()));
                if (!mainApp.isAppInForeground.get() && !BTData.getAutoConnectViaBluetooth()
                        && mainApp.isAppInPowerSaveMode.get()) {
                    Logger.i(TAG, "Connect impossible - app not in foreground or auto-launch not on");
                } else {
                    // Cancel any thread attempting to make a connection
                    if (mConnectAsClientThread != null) {
                        // cancel(true) interrupts the old task's thread. The field is then
                        // cleared, so the next check always starts a fresh task.
                        mConnectAsClientThread.cancel(true);
                        mConnectAsClientThread = null;
                    }
                    // Start the thread to manage the connection and perform
                    // transmissions
                    if (mConnectAsClientThread == null) {
                        mConnectAsClientThread = new ConnectAsClientThread();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            mConnectAsClientThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        else
                            mConnectAsClientThread.execute();

                        // The state changes after the task starts, so the CONNECTING case in
                        // setState stops discovery while the attempt runs.
                        setState(ConstantCodes.STATE_CONNECTING);

                        final PassData mCallback = new PassData() {
                            @Override
                            public void passDataToActivity(String someValue) {

                            }
                        };
                    } else {
                        Logger.e(TAG, "mConnectAsClientThread not null");
                    }
                }
            } else {
                Logger.i(TAG, "Connect impossible - no bluetooth device");
            }
        } else {
            Logger.i(TAG, "Already connected");
        }

    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket
     *            The BluetoothSocket on which the connection was made
     */
    public static synchronized void connected(BluetoothSocket socket) {
        Logger.i(TAG, "connected");

        // Any old connected task is stopped first, so only one task writes to a socket. The new
        // task starts before the state becomes CONNECTED.
        if (mConnectedThread != null) {
            Logger.i(TAG, "connected kill previous connected thread");
            mConnectedThread.stopTask();
            mConnectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(socket);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mConnectedThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        else
            mConnectedThread.execute();

        Logger.i(TAG, "Start new connected thread");
        Logger.w("BTEDiver", "110. Device STATE_CONNECTED: BTManager connected");
        Logger.w("BTEDiver", "110. Device STATE_CONNECTED: BTManager connected");
        // CONNECTED also removes the pending runnable r. lastConnectTime then records when the
        // link came up, in elapsed realtime.
        setState(ConstantCodes.STATE_CONNECTED);
        mainApp.lastConnectTime = SystemClock.elapsedRealtime();

        /*
         * If app is not in foreground start app again automatically to resume
         * operations
         */
        if (!mainApp.isAppInForeground.get() && BTData.getAutoConnectViaBluetooth()) {
            // In the background with auto-connect on, the main activity is brought up.
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
            // context.
            Intent launchNewIntent = new Intent(CobraApplication.getAppContext(), CobraMainActivity.class);
            launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CobraApplication.getAppContext().startActivity(launchNewIntent);
        }
    }

    /**
     * flag true runs the full stop, which also stops BLE and may broadcast a disconnect, and drops
     * r with its counters. flag false only stops the worker tasks. Both clear connectflag and
     * BtBle.Dcall so connect(true) can start SPP again.
     */
    public static void resetreconnection(boolean flag) {
        if (flag)
            stop(false);
        else
            stopNew(false);
        if (mHandler != null && flag) {
            mHandler.removeCallbacks(r);
            flagcount = false;
            connectiontry = 0;
        }
        connectflag = false;
        BtBle.Dcall = false;
    }

    /**
     * Full teardown used by the NONE case of setState. It stops everything, removes r, clears the
     * connect flags, resets the device manager's table and forgets the pairing device.
     */
    public static void resetbtoff() {
        stop(false);
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
            flagcount = false;
            connectiontry = 0;
        }
        connectflag = false;
        BtBle.Dcall = false;
        BluetoothDeviceManager.getDefaultManager().resethashmap();
        BTData.setPairingDevice(null);
    }

    /**
     * Posts r to fire in 45 s unless flagcount is set. Each call adds another post, and a single
     * removeCallbacks(r) clears all of them.
     */
    static void startthread() {
        if (!flagcount) {
            Logger.d("BluetoothConnection", "Thread Start");
            mHandler.postDelayed(r, 45000L);
        }
    }

    /**
     * Stops the wait, connected and connect tasks and clears the unlock-related flags in
     * ConstantCodes. Unlike stop, it leaves BLE, the singleton and the disconnect broadcast alone.
     */
    public static synchronized void stopNew(boolean flag) {
        Logger.i(TAG, "stop");
        if (waitBeforeConnectThread != null) {
            waitBeforeConnectThread.stopTask();
            waitBeforeConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.stopTask();
            mConnectedThread = null;
        }
        if (mConnectAsClientThread != null) {
            mConnectAsClientThread.stopTask();
            mConnectAsClientThread = null;
        }
        ConstantCodes.isReceivedRadarResponseUnlockRequest = false;
        ConstantCodes.isUnplugAndReconnecMessageShown = false;
        ConstantCodes.isStartedUnlockProtocolTimer = false;
    }

    /**
     * Does what stopNew does with the tasks, then stops BLE when the LE feature exists and a BtBle
     * is present. It broadcasts a disconnect if a device was connected, and finally drops the
     * singleton.
     */
    public static synchronized void stop(boolean flag) {
        Logger.i(TAG, "stop");
        if (waitBeforeConnectThread != null) {
            waitBeforeConnectThread.stopTask();
            waitBeforeConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.stopTask();
            mConnectedThread = null;
        }
        if (mConnectAsClientThread != null) {
            mConnectAsClientThread.stopTask();
            mConnectAsClientThread = null;
        }
        // mUseBLE ends false when a BtBle was stopped. It stays equal to the feature check when no
        // BtBle exists.
        mUseBLE = mainApp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (mUseBLE) {
            if (mBle != null) {
                mBle.stop(flag);
                mUseBLE = false;
            }
        }
        // mBle is not cleared here, so btint stays true while a BtBle object exists and Btinit is
        // not rerun for it.
        if (mBle == null) {
            btint = false;
        }
        if (mainApp != null) {
            if (BTData.isDeviceConnected()) {
                Logger.i(TAG, "stop() broadcast Radar disconnected message");
                sendDisconnectedUpdateMessage();
            } else {
                Logger.i(TAG, "mainApp device already disconnected");
            }
        } else {
            Logger.i(TAG, "mainApp null");
            setState(ConstantCodes.STATE_NONE);
        }
        Logger.i(TAG, "CL: set instanceSingleton = null !!!");
        instanceSingleton = null;
    }

    public static void connectionLost() {
        Logger.i(TAG, "connectionLost");

        // Does the full lost-link teardown. writeSPP lands here when a write finds the state is
        // not CONNECTED.
        setConnectionLost();
        if (BTData.getBtDevice() == null) {
            Logger.w("BTEDiver", "107. Reset Bluetooth: BTManager connectionLost");
        } else if (BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get()) {
        }
    }

    public static void setConnectionLost() {
        // NONE is set first, and its resetbtoff and stop path may already have broadcast a
        // disconnect and cleared the connected flag. The value read next reflects that.
        setState(ConstantCodes.STATE_NONE);
        Boolean wasDeviceConnected = BTData.isDeviceConnected();
        if (wasDeviceConnected) {
            Logger.i(TAG, "connectionLost() wasDeviceConnected : " + wasDeviceConnected);
            BTData.setDeviceConnected(false);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
        }
        if (mainApp != null && wasDeviceConnected) {
            /*
             * Update the UI that the thread stopped.
             */
            Logger.i(TAG, "connectionLost() broadcast Radar disconnected message");
            sendDisconnectedUpdateMessage();
        }
        // Ends by stopping the worker tasks again and clearing connectflag, flagcount and
        // BtBle.Dcall.
        resetparameters();
    }

    public static void reConnect() {
        try {
            // Blocks the calling thread for 1 s before redoing the adapter checks with connect
            // true.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.w("BTEDiver", "108. Reset Bluetooth: BTManager reConnect");
        resetBTDeviceAndStartBluetoothConnection(true);
    }

    /**
     * Only records connect into Connect; it does not start a connection itself. It does so when
     * the adapter is on, nothing is connected, and connect is false, auto-connect is on, or power
     * save is off. Example: connect true, auto-connect off and power save on falls to the logging
     * branch, and Connect keeps its old value.
     */
    public static void resetBTDeviceAndStartBluetoothConnection(boolean connect) {
        mainApp.isAppInBackgroundPermanently.get();

        Logger.w("BTEDiver", "5. Default BT Adapter found: " + (mBtAdapter != null ? "true" : "false"));

        if (mBtAdapter != null) {
            if (!mBtAdapter.isEnabled() || BTData.isDeviceConnected()) {
                Logger.i(TAG, "already connected or adapter not enabled");
                Logger.w("BTEDiver", "10. already connected or adapter not enabled");
            } else if (!connect || (connect && BTData.getAutoConnectViaBluetooth())
                    || !mainApp.isAppInPowerSaveMode.get()) {
                Connect = connect;
            } else {
                Logger.i(TAG, "already connected or adapter not enabled");
                Logger.i(TAG, "CL: BTData.getAutoConnectViaBluetooth() = " + BTData.getAutoConnectViaBluetooth());
                Logger.i(TAG, "CL: mainApp.isAppInPowerSaveMode.get() = " + mainApp.isAppInPowerSaveMode.get());
                Logger.w("BTEDiver", "9. already connected or adapter not enabled");
            }
        } else {
            Logger.i(TAG, "no bt adapter");
            Logger.w("BTEDiver", "11. No BT Adapter found");
        }
    }
    /**
     * Walks the bonded devices, skips unnamed ones, and takes the first whose lower-cased name
     * BTData accepts. It stops the discovery timer, stores the device and, when Connect is true
     * and connectflag is clear, runs Btinit if needed and then connect(true).
     */
    static void ConnectDevice() {
        Logger.i(TAG, "BtEnabled and device not connected");
        Logger.w("BTEDiver", "6. BtEnabled and device not connected");
        // mBtAdapter must be non-null on entry, since no check is made before it is used here.
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        // The device is cleared before the loop and again after each rejected entry, so it stays
        // null when nothing matches.
        BTData.setBtDevice(null);

        for (BluetoothDevice next : pairedDevices) {
            Logger.w("BTEDiver", "7. Found a device named: mBtAdapter :" + mBtAdapter.getName());
            if (next.getName() != null)
                Logger.w("BTEDiver", "7. Found a device named: " + next.getName());
            else
                continue;
            boolean deviceFound = false;
            String device = next.getName().toLowerCase();
            if (BTData.isEligibleDevice(device)) {
                Connect_flag = 1;
                stopdiscoverytimer();
                Logger.w("BTEDiver", "8. Device name recognized");
                int dType = BTData.DEVICE_TYPE_UNKNOWN;
                try { // The below is present only on API level 18+
                    // On platforms without this method, NoSuchMethodError is caught and dType
                    // stays UNKNOWN, so auto-launch is not set here.
                    dType = next.getType();
                } catch (NoSuchMethodError e) {
                }

                Logger.i(TAG, "next device:" + next.getName() + " device Type: " + dType + " address: "
                        + next.toString());

                if (dType == BTData.DEVICE_TYPE_LE || dType == BTData.DEVICE_TYPE_DUAL) {
                    /*
                     * If we come here then we are sure that its a BLE
                     * device, so auto-launch is turned on here itself
                     * without waiting for the parsing of ADV data
                     */
                    PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(),
                            102);
                }
                deviceFound = true;
            }
            if (deviceFound) {
                Logger.i(TAG, "got remote device: " + next.toString());
                BTData.setBtDevice(mBtAdapter.getRemoteDevice(next.getAddress()));
                if (Connect == true) {
                    // Btinit runs before connect so that mBle exists and mUseBLE is set when
                    // connect picks BLE.
                    if (!btint)
                        Btinit();
                    if (connectflag == false) {

                        connect(true);

                    }
                }
                break;
            }
            BTData.setBtDevice(null);
        }
        Logger.w("BTEDiver", "7. No recognized BT names found");
    }

    /**
     * Clears the model number and display capability, keeps the device in Previousdevice and marks
     * it disconnected. It broadcasts BT_RADAR_DISCONNECTED before the NONE state change.
     */
    private static void sendDisconnectedUpdateMessage() {
        DetectorData.setModelNum("");
        Previousdevice = BTData.getBtDevice();
        mState = ConstantCodes.STATE_NONE;
        // The connected flag is cleared before setState(NONE), whose resetbtoff calls stop again.
        // That nested stop then finds no connected device and does not call back here.
        BTData.setDeviceConnected(false);
        DetectorData.setDisplayCapability(false);
        /*
         * Notify the UI that the BT connection has ended.
         */
        Intent localIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(localIntent);
        setState(ConstantCodes.STATE_NONE);
    }

    private static void stopdiscoverytimer() {
        if (DiscoverTimer != null) {
            // cancel plus purge drops any scheduled discovery tasks. Setting the field to null
            // makes a second call do nothing.
            DiscoverTimer.cancel();
            DiscoverTimer.purge();
            DiscoverTimer = null;
        }
    }

    /**
     * Timeout path taken from r. It broadcasts a disconnect without checking the connected flag,
     * then runs the lost-link teardown and the parameter reset.
     */
    static void DisconnectRefTimeout() {
        Intent localIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(localIntent);
        setConnectionLost();
        resetparameters();

    }

    /**
     * Stops the worker tasks, removes r, and clears connectflag, flagcount and BtBle.Dcall so the
     * next connect(true) and startthread go ahead.
     */
    static void resetparameters() {

        stopNew(false);
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
        }

        connectflag = false;
        flagcount = false;
        BtBle.Dcall = false;

    }

    /**
     * Replaces the queue-draining timer. Any previous timer is cancelled and its worker
     * interrupted, then a new timer runs one task at once that loops while a device is connected
     * with display capability.
     */
    public static void resetAlertStopTimer() {
        // send bluetooth messages at a fixed duration
        if (pipeBluetoothMessagesTimer != null) {
            Logger.d("pipeBluetoothMessagesTimer", "stop");
            pipeBluetoothMessagesTimer.cancel();
            pipeBluetoothMessagesTimer.purge();
            pipeBluetoothMessagesTimer = null;
            if (pipeBluetoothMessagesThread != null) {
                // Interrupting the worker breaks a blocking take or sleep, and the task then
                // returns.
                pipeBluetoothMessagesThread.interrupt();
                pipeBluetoothMessagesThread = null;
            }
        }
        // false makes the timer thread a non-daemon thread.
        pipeBluetoothMessagesTimer = new Timer("Pipe BT Messages Timer",false);

        synchronized (pipeBluetoothMessagesTimer) {
            pipeBluetoothMessagesTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    pipeBluetoothMessagesThread = Thread.currentThread();
                    // The condition is checked only between messages. take blocks while the queue
                    // is empty, so after a disconnect the loop ends only on an interrupt or on the
                    // next message.
                    while (BTData.isDeviceConnected() && DetectorData.getDisplayCapability()) {
                        byte[] msg = null;
                        Logger.d("pipeBluetoothMessagesTimer", "start");
                        try {
                            msg = msgToSendQueue.take();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (msg != null) {
                            writeByteArray(msg);
                        }
                        try {
                            Logger.d("pipeBluetoothMessagesTimer", "sleep");
                            // With the 100 ms gap, at most about ten queued messages a second
                            // reach the device through this path.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                }
            }, 0);
        }

    }

    public static boolean isUseBLE() {
        return mUseBLE;
    }

    /**
     * Decided from the detector model flags in DetectorData, not from the Bluetooth device type.
     */
    public static boolean isBleDevice() {
        return (DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel() || DetectorData
                .isiRadOther());
    }

    /**
     * Marks init done, reruns the adapter checks with connect false, and for LE or dual devices
     * sets mUseBLE from the platform LE feature, creating a new BtBle if it is set. With the
     * service setup flag or BLE it writes the auto-launch setting; otherwise it runs
     * setUpBTManager, which may set Connect back to true.
     */
    static void Btinit() {
        btint = true;
        resetBTDeviceAndStartBluetoothConnection(false);
        BluetoothDevice btDevice = BTData.getBtDevice();
        int btDeviceType = BTData.getBtDeviceType();
        // BLUETOOTH Device Found so get a pointer
        if (btDevice != null) {
            if (btDeviceType == BTData.DEVICE_TYPE_LE || btDeviceType == BTData.DEVICE_TYPE_DUAL) {
                mUseBLE = mainApp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            }
        }
        Logger.i(TAG, "CL: mUseBLE = " + mUseBLE);
        if (mUseBLE) {
            Logger.e(TAG, "CReate BTBle Object");
            mBle = new BtBle();
        }
        if (CobraBTRadarService.check_setupbtmanager || mUseBLE) {

            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(),
                    102);
        } else {

            UartService.setIsEscortflag(false);
            setUpBTManager();
        }

    }

    /**
     * Asks for a connect-enabled reset only when no device is connected and auto-connect is on or
     * power save is off.
     */
    public static void setUpBTManager() {
        Logger.w("BTEDiver", "1. Setting up BTManager");
        Logger.w("BTEDiver", "2. Device is already Connected: " + (BTData.isDeviceConnected() ? "true" : "false") );
        Logger.w("BTEDiver", "3. App is in power save mode: " + (mainApp.isAppInPowerSaveMode.get() ? "true" : "false") );
        if (!BTData.isDeviceConnected()
                && (BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get())) {
            Logger.w("BTEDiver", "109. Reset Bluetooth: CobraBTRadarService setUpBTManager");
            resetBTDeviceAndStartBluetoothConnection(true);
        }
    }

    /**
     * Connects to a given device. It clears connectflag and btint so that both Btinit and the SPP
     * branch of connect run. flagcount is set unless fromintap is true, which stops startthread
     * from posting r.
     */
    public static void ConnectStart(BluetoothDevice previousdevice, boolean fromintap) {
        connectflag = false;
        btint = false;
        if (fromintap == false)
            flagcount = true;
        BTData.setBtDevice(previousdevice);
        if (!btint)
            Btinit();
        connect(true);
        if (Logger.isDebug())
            Logger.d("Hashvalues", "ConnectStart()");
    }

    /**
     * True only on API 18 and later for a device whose type is LE. Dual-mode devices give false,
     * so write and writeEscort send to them over SPP, whereas connect treats dual as BLE.
     */
    public static boolean isBLE(BluetoothDevice bluetoothDevice) {
        return (bluetoothDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bluetoothDevice
                .getType() == BluetoothDevice.DEVICE_TYPE_LE && bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_DUAL);
    }

    /**
     * Picks a reconnect candidate, runs Btinit if needed, and calls connect(true) only when a
     * candidate was found and connectflag is clear.
     */
    public void connectionCall() {
        final boolean deviceidfound;
        deviceidfound = getdevicemac();
        if (!btint)
            Btinit();
        if (connectflag == false && deviceidfound == true) {
            connect(true);
            if (Logger.isDebug())
                Logger.d("Hashvalues", "connectionCall()");
        }

    }

    /**
     * Takes the first entry, in the map's iteration order, that has an address and a name, is
     * bonded, and has the value 2. connectable_dev makes later matches ignored. When none qualify
     * it returns false and leaves the stored device unchanged.
     */
    boolean getdevicemac() {
        boolean deviceid = false;
        Map<BluetoothDevice, Integer> devicesFound = BluetoothDeviceManager.getDefaultManager()
                .getreconnectionEligibleDevices();
        Set<BluetoothDevice> pairedDevices = BluetoothDeviceManager.getDefaultManager().getBondedDevices();
        boolean connectable_dev = true;
        for (java.util.Map.Entry<BluetoothDevice, Integer> entry : devicesFound.entrySet()) {
            BluetoothDevice key = entry.getKey();
            Integer value = entry.getValue();
            if (key != null && key.getAddress() != null && key.getName() != null
                    && (pairedDevices.contains(key) || key.getBondState() == BluetoothDevice.BOND_BONDED)
                    && value.intValue() == 2 && connectable_dev) {
                BTData.setBtDevice(key);
                connectable_dev = false;
                deviceid = true;
            }
        }
        return deviceid;
    }

    public void write(byte[] out) {
        Logger.d("SEND MESSAGE", "Cobra Packets");
        // Sends over BLE only when the stored device is LE-only and mBle exists; otherwise the
        // bytes go through writeSPP.
        if (isBLE(BTData.getBtDevice()) && mBle != null) {
            for (int i = 0; i < out.length; i++) {
            }

            mBle.sendTxData(out);
        } else {
            try {
                writeSPP(out);
                StringBuffer txMsg = new StringBuffer();
                for (int iCtr = 0; iCtr < out.length; iCtr++) {
                    // Each byte becomes two lower-case hex digits and a space, so the bytes 0x0A
                    // and 0xFF log as "0a ff ".
                    txMsg.append(String.format("%02x ", out[iCtr]));
                }
                Logger.i(TAG, "CL: To iRAD BTC txMessage = " + txMsg);
            } catch (IllegalStateException e) {
                Logger.e(TAG, "IllegalStateException");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void writeEscort(byte[] out) {
        // Same as write but restricted to CONNECTING or CONNECTED; in other states the bytes are
        // dropped. In CONNECTING an SPP write reaches writeSPP, which sees the state is not
        // CONNECTED and runs connectionLost.
        if (getState() == ConstantCodes.STATE_CONNECTED || getState() == ConstantCodes.STATE_CONNECTING) {
            if (mBle != null && isBLE(BTData.getBtDevice())) {
                Logger.i(TAG, "CL: btmanager.sendTxData ");
                mBle.sendTxData(out);
            } else {
                try {
                    writeSPP(out);
                    StringBuffer txMsg = new StringBuffer();
                    for (int iCtr = 0; iCtr < out.length; iCtr++) {
                        txMsg.append(String.format("%02x ", out[iCtr]));
                        Logger.e(TAG, "btmanager.sendTxData: " + out[iCtr]);
                    }
                    Logger.i(TAG, "CL: To iRAD BTC txMessage = " + txMsg);
                } catch (IllegalStateException e) {
                    Logger.e(TAG, "IllegalStateException");
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    }

    public void writeSPP(byte[] out) {
        synchronized (this) {
            // Any state other than CONNECTED is treated as a lost link, and the bytes are dropped.
            if (mState != ConstantCodes.STATE_CONNECTED) {
                Logger.i(TAG, "write failed, state not connected" + mState);
                connectionLost();
                return;
            }
        }

        // With display capability the bytes join the 20-slot queue drained by resetAlertStopTimer;
        // otherwise they go straight to the connected task on the caller's thread.
        if (DetectorData.getDisplayCapability()) {
            Logger.e(TAG, "Queued write msgToSendQueue" + msgToSendQueue.size());
            msgToSendQueue.add(out);
        } else {
            Logger.e(TAG, "Direct write");
            writeByteArray(out);
        }
    }

    /**
     * Writes on the caller's thread without the class lock. With no connected task, the bytes are
     * only logged.
     */
    private static void writeByteArray(byte[] out) {
        Logger.i(TAG, "write performing");
        if (mConnectedThread != null) {
            // Perform the write unsynchronized
            mConnectedThread.write(out);
        }
        StringBuffer txMsg = new StringBuffer();
        for (int iCtr = 0; iCtr < out.length; iCtr++) {
            txMsg.append(String.format("%02x ", out[iCtr]));
        }
        Logger.i(TAG, "CL: To iRAD BTC async txMessage = " + txMsg);
    }

    @Override
    public void onDeviceFound(boolean intialconn) {

    }

    /**
     * Observer callback from the device manager. When neither connected nor connecting, it waits
     * 100 ms on the calling thread and then runs connectionCall.
     */
    @Override
    public void onConnectionCall() {
        Logger.d("Bluetooth Connection", "onConnectionCall inside");
        if (getState() != ConstantCodes.STATE_CONNECTED && getState() != ConstantCodes.STATE_CONNECTING) {
            Logger.d("Bluetooth Connection", "onConnectionCall()");
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            connectionCall();

        }
    }
}
