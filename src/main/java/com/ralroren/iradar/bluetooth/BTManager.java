/*
 * Keeps one static set of Bluetooth state for the detector link and drives it through device
 * search, connection, writing and teardown. setUpBTManager or connectionLost reaches
 * resetBTDeviceAndStartBluetoothConnection and then connectionCall, and validateBluetoothDevice is
 * a second route; both seed DeviceDiscovered and call ConnectDevice, which picks a matching device
 * and routes it to connectBLE or to connectSPP, whose client task ends in connected. Every state
 * change goes through setState, which broadcasts the old and new values. A disconnect runs
 * sendDisconnectedUpdateMessage, whose reconnect call stops every task and resets the one-shot
 * flags so a later search can start over. Outgoing bytes go to BLE, straight to the connected
 * task, or into a bounded queue drained by the timer task from resetAlertStopTimer.
 */
package com.ralroren.iradar.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.CobraMainActivity;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class is used to setup bluetooth on the phone.
 *
 */
public class BTManager {
    public static String TAG = "BTManager";

    /**
     * Number of immediate connectSPP retries onConnectFailed allows before waiting; at 0 the first
     * failure already schedules a delayed attempt.
     */
    private static final int BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP = 0;
    /**
     * Delay before the next attempt after a failure when the app is in the foreground or power
     * save mode is off.
     */
    static final long BLUETOOTH_OFF_TIME_FOREGROUND_MS = 5000;		// in ms
    /**
     * Longer delay, used only when the app is in the background and power save mode is on.
     */
    static final long BLUETOOTH_OFF_TIME_BACKGROUND_MS = 30000;		// in ms
    /**
     * Gate read by ConnectDevice: a matched device is connected only while this is true. Every
     * path shown sets it to true except resetBTDeviceAndStartBluetoothConnection_old, which copies
     * its argument.
     */
    private static boolean Connect = false;
    /**
     * Set when connectDevice starts an SPP attempt so that later calls skip connectSPP; only
     * reconnect and resetflag clear it.
     */
    static boolean connectflag = false;
    static Handler mHandler = null;
    /**
     * Set once startthread creates its timeout timer and cleared only by reconnect, so at most one
     * timeout timer is created per reconnect cycle.
     */
    static boolean flagcount = false;
    private static Thread thread;

    /**
     * Delay in ms last requested by connectLater, stored before the waiting task is started.
     */
    public static AtomicLong sleepDuration = new AtomicLong(0);

    /**
     * True when the stored device is LE or dual mode and the phone has the BLE feature; write and
     * stop use mBle only while it is set.
     */
    public static boolean mUseBLE = false;
    public static BtBle mBle = null;
    public static BluetoothDevice Previousdevice = null;
    /**
     * Set once Btinit has created mBle; the constructor, reconnect and resetflag clear it so the
     * next match in ConnectDevice builds a new BtBle.
     */
    public static boolean btint = false;
    public static boolean IS_Connect_Toast = false;

    // Member fields
    private static BTManager instanceSingleton = null;
    private static ConnectAsClientThread mConnectAsClientThread = null;
    private static BluetoothAdapter mBtAdapter = null;
    /**
     * Connection state as used here: 0 disconnected, 2 connecting, 3 connected. Only setState
     * writes it.
     */
    private static int mState;
    private static int Connect_flag = 0;
    /**
     * The 45 s timeout from startthread, cancelled when setState reaches 3 or when reconnect runs.
     */
    private static CountDownTimer mInitBleScanTimer = null;
    /**
     * Addresses ConnectDevice will accept. Callers add one only when the list is empty, so it
     * holds at most one address, the first seeded, until reconnect or resetflag clears it.
     */
    private static ArrayList<String> DeviceDiscovered = new ArrayList<>();

    private static ConnectedThread mConnectedThread = null;
    /**
     * Timer whose single task drains msgToSendQueue; each resetAlertStopTimer call replaces it.
     */
    private static Timer pipeBluetoothMessagesTimer = null;
    /**
     * Worker thread of that task, kept so resetAlertStopTimer can interrupt a blocked take(); it
     * is written on the timer thread and read by the caller, hence volatile.
     */
    private static volatile Thread pipeBluetoothMessagesThread = null;

    private static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    /**
     * Failures counted against BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP; reset to 0 whenever the
     * delayed path is taken.
     */
    private static AtomicInteger connectCounter = new AtomicInteger(0);
    private static AtomicLong firstThreadConnectTime = new AtomicLong(0);
    /**
     * Holds at most 20 messages; writeSPP uses add, which throws IllegalStateException when the
     * queue is full, and write catches that.
     */
    private static LinkedBlockingQueue<byte[]> msgToSendQueue = new LinkedBlockingQueue<>(20);

    private static WaitBeforeNewBTConnectionAttempt waitBeforeConnectThread = null;

    private int numberOfSecondsConnecting = 0;


    /**
     * Saves the address under the FirstBootup preferences with commit, which writes synchronously
     * on the calling thread.
     */
    static public void saveaddress(String Address) {
        SharedPreferences tempSharedPreferences = CobraApplication.getAppContext().getSharedPreferences("FirstBootup", 0);
        final SharedPreferences.Editor editor = tempSharedPreferences.edit();
        editor.putString("previousDeviceAddress", Address);
        editor.commit();
    }

    /**
     * Starts a 45 s timeout unless one was already created in this reconnect cycle. If the state
     * is still 0 or 2 when it ends, the disconnect path runs, and its reconnect call cancels and
     * nulls this timer and clears flagcount. Otherwise the timer is only dropped and flagcount
     * stays set.
     */
    static void startthread() {
        if (!flagcount) {
            if (mInitBleScanTimer == null) {
                flagcount = true;
                mInitBleScanTimer = new CountDownTimer(45000L, 45000L) {
                    @Override
                    public void onFinish() {
                        // still connecting or idle after the timeout: treat as disconnected
                        if (getState() == 2 || getState() == 0) {
                            // This resets the state to 0 and calls reconnect, which also cancels
                            // and nulls mInitBleScanTimer.
                            sendDisconnectedUpdateMessage();
                        } else {
                            mInitBleScanTimer.cancel();
                            mInitBleScanTimer = null;
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.d("StartBleTimer", "millisecond " + millisUntilFinished);
                    }
                };

                mInitBleScanTimer.start();
            }
        }
    }

    /**
     * Plain read, without the lock that setState holds.
     */
    public static int getState() {
        return mState;
    }

    /**
     * Pushes the new state to BtBle for the current device and cancels the 45 s timeout on
     * reaching 3, then broadcasts. mState is assigned last so that old_state in the broadcast is
     * the previous value; moving from 2 to 3 sends old_state 2 and new_state 3.
     */
    public static synchronized void setState(int state) {
        Logger.e(TAG, "setState" + state);

        BtBle.getDefaultManager().updateHashmapValues(BTData.getBtDevice(), state, false);
        if ((state == 3) && (mInitBleScanTimer != null)) {
            mInitBleScanTimer.cancel();
            mInitBleScanTimer = null;
        }

        Intent bluetoothStateChangeBroadcast = new Intent(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
        bluetoothStateChangeBroadcast.putExtra("old_state", mState);
        bluetoothStateChangeBroadcast.putExtra("new_state", state);

        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(bluetoothStateChangeBroadcast);

        mState = state;
    }

    /**
     * Chooses between an immediate retry and a delayed one. With the limit at 0 and the counter at
     * 0, the first failure records its time, resets the counter and takes the delayed path. The
     * delay is scheduled only if the app is in the foreground, auto-connect is on or power save is
     * off, so a background app in power save with auto-connect off schedules nothing.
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
                // With the app in the background, power save on and auto-connect on, the delay is
                // 30000 ms. In the foreground, or with power save off, it is 5000 ms.
                long sleepTime = BLUETOOTH_OFF_TIME_BACKGROUND_MS;
                if ((mainApp.isAppInForeground.get()) || (!mainApp.isAppInPowerSaveMode.get())) {
                    sleepTime = BLUETOOTH_OFF_TIME_FOREGROUND_MS;
                }

                if ((mainApp.isAppInForeground.get()) || (BTData.getAutoConnectViaBluetooth()) || (!mainApp.isAppInPowerSaveMode.get())) {
                    connectLater(sleepTime);
                    Logger.i(TAG, "Connect " + Long.toString(sleepTime) + "ms later");
                }
            }
        } else {
            Logger.i(TAG, "onConnectFailed reconnect impossible - no bluetooth device");
        }
    }

    /**
     * Does nothing when already connected, or when auto-connect is off and power save is on.
     * Otherwise it stores the delay and replaces any pending WaitBeforeNewBTConnectionAttempt with
     * a new one, so only the latest request stays pending. A failure to start the task is only
     * logged.
     */
    @SuppressLint("InlinedApi")
    public static void connectLater(long timerOffset) {

        Logger.i(TAG, "connectLater");
        // don't wanna reconnect here - power save mode!
        if(!BTData.isDeviceConnected() && ((BTData.getAutoConnectViaBluetooth()) || (!mainApp.isAppInPowerSaveMode.get()))) {
            sleepDuration.set(timerOffset);
            if (waitBeforeConnectThread != null) {
                waitBeforeConnectThread.stopTask();
                waitBeforeConnectThread = null;
            }
            try {
                Logger.i(TAG, "Start waiting");
                if (waitBeforeConnectThread == null) {
                    waitBeforeConnectThread = new WaitBeforeNewBTConnectionAttempt();
                    // From Honeycomb on, execute() runs tasks one after another on a serial
                    // executor, so the thread pool is used to keep this wait from queuing behind
                    // the other tasks started here.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        waitBeforeConnectThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    } else {
                        waitBeforeConnectThread.execute();
                    }
                } else {
                    Logger.e(TAG, "waitBeforeConnectThread not null");
                }
            } catch (Exception e) {
                Logger.i(TAG, "Cannot start waiting thread" + e.toString());
            }
        }
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     *
     * @param btDevice The BluetoothDevice to connect
     */
    public static void connectDevice(BluetoothDevice btDevice, boolean check) {
        // Records the address as the last connected device before routing. LE and dual devices go
        // to connectBLE on every call. Classic devices start connectSPP only on the first call
        // after connectflag was cleared.
        Logger.i(TAG, "connectDevice");

        int type = BTData.getBtDeviceType(btDevice);
        BTData.setLastConnectedDevice(btDevice.getAddress());

        Logger.w("BTEDiver", "20. Connecting to device.");
        Logger.i("BTEDiver", "21. CL: btDevice: " + btDevice.getName() + " device Type: " + type + " address: " + btDevice.toString());
        Logger.i(TAG, "CL: btDevice: " + btDevice.getName() + " device Type: " + type + " address: " + btDevice.toString());
        if (type == BTData.DEVICE_TYPE_LE || type == BTData.DEVICE_TYPE_DUAL) {
            Logger.w("BTEDiver", "22. Attempting to connectDevice via BLE");
            connectBLE();
        } else {
            Logger.w("BTEDiver", "22. Attempting to connectDevice via SPP");
            if (!connectflag) {
                connectflag = true;
                connectSPP();
            }
        }
    }

    /**
     * Does nothing until Btinit has created mBle, which happens only for an LE or dual device on a
     * phone with the BLE feature.
     */
    public static void connectBLE() {

        Logger.i(TAG, "connectBLE");

        if (mBle != null) {

            mBle.connectBLE();
        }
    }

    /**
     * Starts a new ConnectAsClientThread only when no device is connected, a target device is
     * stored, and the app is in the foreground, auto-connect is on or power save is off. Any
     * earlier client task is cancelled first, so one attempt runs at a time. It is synchronized
     * with connected and stop, which also replace the task fields.
     */
    @SuppressLint("InlinedApi")
    public static synchronized void connectSPP() {
        Logger.i(TAG, "connectSPP");

        if (!BTData.isDeviceConnected()) {
            if (BTData.getBtDevice() != null) {

                // check auto connect setting and if app is in foreground
                Logger.i(TAG, Boolean.toString(mainApp.isAppInForeground.get()));
                Logger.i(TAG, Boolean.toString(BTData.getAutoConnectViaBluetooth()));
                Logger.i(TAG, Boolean.toString(mainApp.isAppInPowerSaveMode.get()));

                if ((mainApp.isAppInForeground.get()) || (BTData.getAutoConnectViaBluetooth()) || (!mainApp.isAppInPowerSaveMode.get())) {
                    // Cancel any thread currently running a connection
                    if (mConnectAsClientThread != null) {
                        mConnectAsClientThread.cancel(true);
                        mConnectAsClientThread = null;
                    }

                    // Start the thread to connect with the given device
                    if (mConnectAsClientThread == null) {
                        mConnectAsClientThread = new ConnectAsClientThread();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            mConnectAsClientThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        } else {
                            mConnectAsClientThread.execute();
                        }
                    } else {
                        Logger.e(TAG, "mConnectAsClientThread not null");
                    }
                } else {
                    Logger.i(TAG, "Connect impossible - app not in foreground or auto-launch not on");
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
     * @param socket The BluetoothSocket on which the connection was made
     */
    @SuppressLint("InlinedApi")
    public static synchronized void connected(BluetoothSocket socket) {
        // Stops any previous reader task before starting one on the new socket, then sets state 3,
        // which cancels the 45 s timeout and broadcasts the change. The tracking call reads the
        // device name, so BTData must still hold the device at this point.
        Logger.i(TAG, "connected");

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            Logger.i(TAG, "connected kill previous connected thread");
            mConnectedThread.stopTask();
            mConnectedThread = null;
        }

        mConnectedThread = new ConnectedThread(socket);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mConnectedThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        } else {
            mConnectedThread.execute();
        }
        Logger.i(TAG, "Start new connected thread");

        Logger.w("BTEDiver", "110. Device STATE_CONNECTED: BTManager connected");
        // change state
        setState(3);

        // track connected event
        mainApp.mGaTracker.sendEvent(ConstantCodes.TrackingEvents.Connection_Events.name(),
                ConstantCodes.ConnectionEvents.Connected.name(),
                BTData.getBtDevice().getName(), null);

        // Recorded on the elapsed-realtime clock, the same clock onConnectFailed uses.
        mainApp.lastConnectTime = SystemClock.elapsedRealtime();

        // In the background with auto-connect on, brings up the main screen.
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        if (!mainApp.isAppInForeground.get()) {
            if (BTData.getAutoConnectViaBluetooth()) {
                Intent dialogIntent = new Intent(CobraApplication.getAppContext(), CobraMainActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CobraApplication.getAppContext().startActivity(dialogIntent);
            }
        }
    }

    /**
     * Cancels the pending wait, the reader task, the client task and then BLE, whose errors are
     * only printed. If the device still counts as connected, the disconnect path runs and calls
     * reconnect, which calls stop(false) again; that inner call finds nothing connected and
     * returns. The singleton is cleared last, so even the instance that reconnect recreated is
     * dropped and the next getInstance builds another.
     */
    public static synchronized void stop(boolean flag) {
        Logger.i(TAG, "stop");
        // Cancel the pending reconnect wait
        if (waitBeforeConnectThread != null) {
            waitBeforeConnectThread.stopTask();
            waitBeforeConnectThread = null;
        }

        // Cancel the thread that completed the connection
        if (mConnectedThread != null) {
            mConnectedThread.stopTask();
            mConnectedThread = null;
        }

        // Cancel the thread that was attempting to make a connection
        if (mConnectAsClientThread != null) {
            mConnectAsClientThread.stopTask();
            mConnectAsClientThread = null;
        }
        if (mUseBLE && mBle != null) {
            try {
                mBle.stop(flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUseBLE = false;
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
            setState(0);
        }
        Logger.i(TAG, "CL: set instanceSingleton = null !!!");
        instanceSingleton = null;
    }

    /**
     * Passes the bytes to the current reader task when one exists and logs them as two-digit hex
     * either way. For example, bytes 0x0A and 0xFF are logged as "0a ff ".
     */
    private static void writeByteArray(byte[] out) {
        Logger.i(TAG, "write performing");
        if (mConnectedThread != null) {
            mConnectedThread.write(out);
        }

        StringBuffer txMessage = new StringBuffer();
        for (int i = 0; i < out.length; i++) {
            txMessage.append(String.format("%02x ", out[i]));
        }
        Logger.i(TAG, "CL: To iRAD BTC async txMessage = " + txMessage);
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    public static void connectionLost() {
        // Marks the link lost, then restarts the search. It always restarts when no device is
        // stored, and otherwise only if auto-connect is on or power save is off. getInstance also
        // recreates the singleton if stop cleared it, which resets mUseBLE, btint and the adapter
        // reference.
        Logger.i(TAG, "connectionLost");

        setConnectionLost();

        // reset device and connect immediately
        if (BTData.getBtDevice() == null) {
            Logger.w("BTEDiver", "107. Reset Bluetooth: BTManager connectionLost");
            BTManager btManager = BTManager.getInstance();
            btManager.resetBTDeviceAndStartBluetoothConnection(false);
        } else {
            if ((BTData.getAutoConnectViaBluetooth()) || (!mainApp.isAppInPowerSaveMode.get())) {
                BTManager btManager = BTManager.getInstance();
                btManager.resetBTDeviceAndStartBluetoothConnection(true);
            }
        }
    }

    /**
     * Sets state 0 first. Only if the device was marked connected does it clear that mark and run
     * the disconnect path, so a second call just repeats setState(0).
     */
    public static void setConnectionLost() {
        setState(0);

        Boolean wasDeviceConnected = BTData.isDeviceConnected();
        if (wasDeviceConnected) {
            Logger.i(TAG, "connectionLost() wasDeviceConnected : " + wasDeviceConnected);
            BTData.setDeviceConnected(false);
        }

        if ((mainApp != null) && wasDeviceConnected) {
            Logger.i(TAG, "connectionLost() broadcast Radar disconnected message");
            sendDisconnectedUpdateMessage();
        }

    }

    /*--------------------------------------------------------*/

    private BTManager() {
        // Runs each time getInstance finds the singleton cleared, resetting the BLE flags and
        // re-reading the application and the default adapter.
        super();
        mUseBLE = false;
        Connect_flag = 0;
        btint = false;
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Logger.w("BTEDiver", "106. Reset Bluetooth: BTManager startup");
    }

    /**
     * Creates the instance lazily. Because stop sets it back to null, the object is rebuilt for
     * each connection cycle, while the connection state lives in static fields.
     */
    public static BTManager getInstance() {
        if (null == instanceSingleton) {
            Logger.i(TAG, "CL: new BTManager()");
            instanceSingleton = new BTManager();
        }

        return instanceSingleton;
    }

    /**
     * Checks the adapter and connection state and sets whether a connection should be made.
     */
    public static void resetBTDeviceAndStartBluetoothConnection_old(boolean connect) {

        if (!mainApp.isAppInBackgroundPermanently.get()) {
        }

        // Only updates Connect: it copies the argument when the adapter is on, no device is
        // connected, and the argument is false, auto-connect is on or power save is off. It starts
        // no connection itself.
        Logger.i(TAG, "startBluetoothConnectionOnce");
        Logger.w("BTEDiver", "4. start resetBTDeviceAndStartBluetoothConnection()");
        Logger.w("BTEDiver", "5. Default BT Adapter found: " + (mBtAdapter != null ? "true" : "false"));
        if (mBtAdapter != null) {
            if (!mBtAdapter.isEnabled() || BTData.isDeviceConnected()) {
                Logger.i(TAG, "already connected or adapter not enabled");
                Logger.w("BTEDiver", "10. already connected or adapter not enabled");
            } else {
                if (!connect || BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get()) {
                    Connect = connect;
                } else {
                    Logger.i(TAG, "already connected or adapter not enabled");
                    Logger.i(TAG, "CL: BTData.getAutoConnectViaBluetooth() = " + BTData.getAutoConnectViaBluetooth());
                    Logger.i(TAG, "CL: mainApp.isAppInPowerSaveMode.get() = " + mainApp.isAppInPowerSaveMode.get());
                    Logger.w("BTEDiver", "9. already connected or adapter not enabled");
                }
            }
        } else {
            Logger.i(TAG, "no bt adapter");
            Logger.w("BTEDiver", "11. No BT Adapter found");
        }
    }

    /**
     * Scans BtBle's eligible devices first and then the bonded ones, stopping at the first device
     * that meets both name and address tests. The stored device is cleared before the scan, so if
     * nothing matches, none remains set. On a match with Connect set, BLE support is prepared
     * once, state becomes 2 and connectDevice runs. A device found in both lists is checked twice,
     * and its first appearance decides.
     */
    static void ConnectDevice() {
        {

            {
                Logger.i(TAG, "BtEnabled and device not connected");
                Logger.w("BTEDiver", "6. BtEnabled and device not connected");


                List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();

                List<BluetoothDevice> LEFoundEligibleDevices = new ArrayList<BluetoothDevice>(BtBle.getDefaultManager().getEligibleDevices());

                Set<BluetoothDevice> bondedDevice = BtBle.getDefaultManager().getBondedDevices();
                pairedDevices.addAll(LEFoundEligibleDevices);
                if (bondedDevice.size() != 0) {
                    pairedDevices.addAll(new ArrayList<BluetoothDevice>(bondedDevice));
                }

                Iterator<BluetoothDevice> deviceIterator = pairedDevices.iterator();
                int type = BTData.DEVICE_TYPE_UNKNOWN;
                BluetoothDevice device;
                BTData.setBtDevice(null);

                if (deviceIterator.hasNext()) {
                    do {
                        device = deviceIterator.next();
                        Logger.w("BTEDiver", "7. Found a device named: mBtAdapter :" + mBtAdapter.getName());
                        if (device.getName() != null) {
                            boolean devNameFound = false;
                            Logger.w("BTEDiver", "7. Found a device named: " + device.getName());
                            // The name must contain an entry of BT_DEVICE_NAMES, ignoring case,
                            // and the address must already be in DeviceDiscovered. A recognized
                            // name alone is not enough unless a caller seeded that address.
                            for (String btDeviceName : ConstantCodes.BT_DEVICE_NAMES) {
                                // search for device name as substring in list
                                // some devices return names with case differences
                                if (device.getName().toLowerCase().contains(btDeviceName.toLowerCase()) && DeviceDiscovered.contains(device.getAddress())) {
                                    devNameFound = true;
                                    Connect_flag = 1;
                                    Logger.w("BTEDiver", "8. Device name recognized");
                                    type = BTData.DEVICE_TYPE_UNKNOWN;
                                    try {
                                        type = device.getType();
                                    } catch (NoSuchMethodError e) {
                                        // getType is not available on older platforms
                                    }
                                    Logger.i(TAG, "next device:" + device.getName() + " device Type: " + type + " address: " + device.toString());
                                    if (type == BTData.DEVICE_TYPE_LE || type == BTData.DEVICE_TYPE_DUAL) {
                                        // For LE or dual devices a fixed value is written to the
                                        // auto-launch setting.
                                        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
                                    }
                                }
                            }

                            if (devNameFound) {
                                Logger.i(TAG, "got remote device: " + device.toString());
                                // Stores the adapter's remote-device object for the same address,
                                // not the list entry itself.
                                BTData.setBtDevice(mBtAdapter.getRemoteDevice(device.getAddress()));

                                if (Connect) {
                                    if (!btint) {
                                        try {
                                            // Errors from Btinit are swallowed; mBle may then stay
                                            // null, and connectBLE does nothing.
                                            Btinit();
                                        } catch (Exception e) {
                                        }
                                    }
                                    // State 2 is set before connecting; validateBluetoothDevice
                                    // checks it and does not start a second attempt.
                                    setState(2);
                                    connectDevice(mBtAdapter.getRemoteDevice(device.getAddress()), true);
                                }
                                break;
                            } else {
                                BTData.setBtDevice(null);
                            }
                        }
                    } while (deviceIterator.hasNext());
                }
                Logger.w("BTEDiver", "7. No recognized BT names found");
            }
        }
    }

    /**
     * Resets the state and detector info, records the failure time in wall-clock ms, keeps the
     * lost device in Previousdevice and broadcasts the disconnect. BTData is marked disconnected
     * before reconnect runs, which keeps the stop call inside reconnect from coming back into this
     * method.
     */
    private static void sendDisconnectedUpdateMessage() {
        setState(0);
        DetectorData.setModelNum("");
        ConstantCodes.connectionLostFailedTime = System.currentTimeMillis();
        Previousdevice = BTData.getBtDevice();
        BTData.setDeviceConnected(false);
        DetectorData.setDisplayCapability(false);

        Intent radarDisconnectedBroadcast = new Intent(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(radarDisconnectedBroadcast);


        reconnect(true);


        if (IS_Connect_Toast) {
            IS_Connect_Toast = false;
        }
    }

    /**
     * Replaces the queue-draining timer. The old timer is cancelled and its worker interrupted so
     * a blocked take() ends. A new timer then runs one task at once, which writes one queued
     * message at least every 100 ms while the device is connected and has display capability.
     */
    public static void resetAlertStopTimer() {

        if (pipeBluetoothMessagesTimer != null) {
            pipeBluetoothMessagesTimer.cancel();
            pipeBluetoothMessagesTimer.purge();
            pipeBluetoothMessagesTimer = null;
            // The worker is interrupted only when an old timer existed.
            if (pipeBluetoothMessagesThread != null) {
                pipeBluetoothMessagesThread.interrupt();
                pipeBluetoothMessagesThread = null;
            }
        }
        // new Timer instance
        int timerPeriod1 = 0;

        // A non-daemon timer, and the task is scheduled with zero delay, so it starts straight
        // away on the timer thread.
        pipeBluetoothMessagesTimer = new Timer("Pipe BT Messages Timer", false);

        synchronized (pipeBluetoothMessagesTimer) {
            // Reset the Pipe BT timer
            pipeBluetoothMessagesTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Kept so that the next resetAlertStopTimer call can interrupt this thread.
                    pipeBluetoothMessagesThread = Thread.currentThread();
                    while (BTData.isDeviceConnected() && DetectorData.getDisplayCapability()) {
                        byte[] out = null;
                        try {
                            // take() blocks while the queue is empty, so the loop condition is
                            // rechecked only after a message arrives. An interrupt from
                            // resetAlertStopTimer ends the task.
                            out = msgToSendQueue.take();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            return;
                        }

                        if (null != out) writeByteArray(out);
                        // sleep 100 ms after every written message
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }, timerPeriod1);
        }
    }

    public static boolean isUseBLE() {
        return mUseBLE;
    }

    /**
     * True for the four detector model groups tested here. The answer depends on DetectorData, not
     * on the device type Bluetooth reports.
     */
    public static boolean isBleDevice() {
        boolean ret = false;
        if (DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel() || DetectorData.isiRadOther()) {
            ret = true;
        }
        return ret;
    }


    /**
     * Chooses BLE only for a stored LE or dual device on a phone with the BLE feature, then
     * creates a BtBle and sets btint. For a classic device no BtBle is created and btint stays
     * false, so the next match calls this again.
     */
    private static void Btinit() {

        BluetoothDevice btDevice = BTData.getBtDevice();
        int type = BTData.getBtDeviceType(btDevice);
        if (btDevice != null) {
            if (type == BTData.DEVICE_TYPE_LE || type == BTData.DEVICE_TYPE_DUAL) {
                mUseBLE = mainApp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            }
        }
        Logger.i(TAG, "CL: mUseBLE = " + mUseBLE);
        if (mUseBLE) {
            Logger.e(TAG, "CReate BTBle Object");
            mBle = new BtBle();
            btint = true;
        }
    }


    /**
     * Starts a device search only when nothing is connected, and only if auto-connect is on or
     * power save is off.
     */
    public static void setUpBTManager() {
        Logger.w("BTEDiver", "1. Setting up BTManager");
        Logger.w("BTEDiver", "2. Device is already Connected: " + (BTData.isDeviceConnected() ? "true" : "false"));
        Logger.w("BTEDiver", "3. App is in power save mode: " + (mainApp.isAppInPowerSaveMode.get() ? "true" : "false"));

        if (!BTData.isDeviceConnected()) {
            if ((BTData.getAutoConnectViaBluetooth()) || (!mainApp.isAppInPowerSaveMode.get())) {
                Logger.w("BTEDiver", "109. Reset Bluetooth: CobraBTRadarService setUpBTManager");

                BluetoothDevice device = BTData.getBtDevice();
                String lastConnectedBTMacAddress = device != null ? device.getAddress() : null;
                BTManager btManager = BTManager.getInstance();
                btManager.resetBTDeviceAndStartBluetoothConnection(false);
            }
        }
    }

    /**
     * Stops all tasks and BLE and cancels the 45 s timeout. It then clears DeviceDiscovered and
     * the one-shot flags so that ConnectDevice, connectSPP, startthread and Btinit can run again,
     * and sets Connect. getInstance recreates the singleton that stop cleared.
     */
    public static void reconnect(boolean flag) {
        stop(false);
        if (mInitBleScanTimer != null) {
            mInitBleScanTimer.cancel();
            mInitBleScanTimer = null;

        }
        connectflag = false;
        BtBle.Dcall = false;
        DeviceDiscovered.clear();
        getInstance();
        btint = false;
        Connect = true;
        flagcount = false;

    }

    /**
     * The same reset as reconnect, but it stops no tasks, cancels no timeout and leaves flagcount
     * set, so a running timeout stays active.
     */
    public static void resetflag(boolean flag) {
        connectflag = false;
        BtBle.Dcall = false;
        DeviceDiscovered.clear();
        getInstance();
        btint = false;
        Connect = true;

    }

    /**
     * Seeds the given address only if no address is pending, so an earlier seeded address wins.
     * The device still needs a recognized name before ConnectDevice connects it.
     */
    public static void directConnectionCall(String deviceaddress) {
        Connect = true;
        if (DeviceDiscovered.size() == 0) {
            DeviceDiscovered.add(deviceaddress);
        }
        ConnectDevice();
    }

    /**
     * Walks BtBle's reconnection map in its iteration order and acts on the first entry that has
     * an address and a name, is bonded and has the value 2. The attempt flag keeps later entries
     * from triggering another ConnectDevice.
     */
    static void connectionCall(boolean reconnect) {
        boolean attempt = true;
        Map<BluetoothDevice, Integer> reconnectionEligibleDevices = BtBle.getDefaultManager().getreconnectionEligibleDevices();
        Set<BluetoothDevice> bondedDevice = BtBle.getDefaultManager().getBondedDevices();

        for (Map.Entry<BluetoothDevice, Integer> entry : reconnectionEligibleDevices.entrySet()) {
            BluetoothDevice key = entry.getKey();
            Integer value = entry.getValue();
            if (key != null && key.getAddress() != null && key.getName() != null) {
                BluetoothDevice bDevice = key;
                if (bondedDevice.contains(bDevice) && value.intValue() == 2 && attempt) {
                    attempt = false;
                    String mac = bDevice.getAddress().toString();
                    if (DeviceDiscovered.size() == 0) {
                        DeviceDiscovered.add(mac);
                    }
                    Connect = true;
                    ConnectDevice();
                }
            }

        }
    }

    /**
     * Starts a search through connectionCall only when both the freshly fetched adapter and the
     * cached mBtAdapter are enabled, nothing is connected, and auto-connect is on or power save is
     * off. A null cached adapter skips the search.
     */
    public static void resetBTDeviceAndStartBluetoothConnection(boolean reConnect) {
        if (!mainApp.isAppInBackgroundPermanently.get()) {
        }
        BluetoothAdapter BluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        boolean BtEnabled = BluetoothAdapter.isEnabled();
        if (BtEnabled && mBtAdapter != null && mBtAdapter.isEnabled() && !BTData.isDeviceConnected() && ((BTData.getAutoConnectViaBluetooth()) || (!mainApp.isAppInPowerSaveMode.get()))) {
            Log.d("initialConnection", "initialConnectionCall");
            connectionCall(reConnect);
        }
    }


    /**
     * Reads the last connected address, then hands off to validateBluetoothDevice, which chooses
     * the device by range and bonding.
     */
    private void initialConnectionCall(boolean recon) {
        Log.d("initialConnection", "initialConnectionCall" + recon);

        String lastConnectedBTMacAddress = null;
        lastConnectedBTMacAddress = BTData.getLastConnectedDevice();
        validateBluetoothDevice();
    }

    /**
     * Connects to the bonded in-range device unless none was found or the state is already 2. With
     * state 0 and a match, the address is seeded if the list is empty, Connect is set and
     * ConnectDevice runs.
     */
    public void validateBluetoothDevice() {
        String macaddress = deviceWithinRange();
        Log.d("initialConnection", "initialConnectionCall" + macaddress);
        if (!macaddress.equalsIgnoreCase("NA") && mState != 2) {
            Connect = true;
            if (DeviceDiscovered.size() == 0) {
                DeviceDiscovered.add(macaddress);
            }
            ConnectDevice();
        }

    }

    /**
     * Returns the address of the last eligible device in list order that is bonded and has an
     * address and a name. The loop keeps overwriting mac, so with two matches A then B, the result
     * is B's address.
     */
    private String deviceWithinRange() {
        // "NA" when no eligible device is also bonded
        String mac = "NA";
        List<BluetoothDevice> eligibleDevice = BtBle.getDefaultManager().getEligibleDevices();
        Set<BluetoothDevice> bondedDevice = BtBle.getDefaultManager().getBondedDevices();

        for (BluetoothDevice device : eligibleDevice) {
            if (device != null && device.getAddress() != null && device.getName() != null) {
                BluetoothDevice bDevice = device;
                if (bondedDevice.contains(bDevice)) {
                    mac = bDevice.getAddress().toString();
                }
            }
        }

        return mac;
    }

    /**
     * Write to the ConnectedThread in an unsynchronized manner
     *
     * @param out The bytes to write
     */
    public void write(byte[] out) {
        // Sends over BLE when it is in use, and otherwise through writeSPP with a hex log. When
        // the queue is full, writeSPP's add throws IllegalStateException; the message is then
        // dropped and the calling thread sleeps 2 s.
        if (mUseBLE && mBle != null) {
            Logger.i(TAG, "CL: btmanager.sendTxData ");
            mBle.sendTxData(out);
        } else {
            try {
                writeSPP(out);

                StringBuffer txMessage = new StringBuffer();
                for (int i = 0; i < out.length; i++) {
                    txMessage.append(String.format("%02x ", out[i]));
                }
                Logger.i(TAG, "CL: To iRAD BTC txMessage = " + txMessage);
            } catch (IllegalStateException e) {
                Logger.e(TAG, "IllegalStateException");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires state 3. In any other state it calls connectionLost, which may start a new search,
     * and drops the message. With display capability the bytes are queued, so they go out only
     * while the resetAlertStopTimer task is draining; without it they are written at once.
     */
    public void writeSPP(byte[] out) {
        synchronized (this) {
            if (mState != 3) {
                Logger.i(TAG, "write failed, state not connected" + mState);
                connectionLost();
                return;
            }
        }

        if (DetectorData.getDisplayCapability()) {
            Logger.e(TAG, "Queued write " + "msgToSendQueue" + msgToSendQueue.size());
            msgToSendQueue.add(out);
        } else {
            Logger.e(TAG, "Direct write");
            writeByteArray(out);
        }
    }

}
