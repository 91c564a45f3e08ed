/*
 * Keeps a single Bluetooth client connection to a paired radar detector and retries it when it
 * drops. resetBTDeviceAndStartBluetoothConnection picks a bonded device by name and calls connect,
 * which starts a ConnectAsClientThread; on success connected() starts a ConnectedThread, and on
 * failure onConnectFailed schedules a delayed retry through connectLater. Every state change goes
 * through setState, which broadcasts the old and new values locally. Outgoing bytes are either
 * written straight to the ConnectedThread or queued and drained by the timer task that
 * resetAlertStopTimer starts. All tasks, the state and the queue are static, so every caller
 * shares them.
 */
package com.ralroren.iradar.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.CobraMainActivity;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

//This Class creates connections (sockets)
public class BluetoothManager {
    public static String TAG = "BluetoothManager";

    private static ConnectedThread mConnectedThread;
    static ConnectAsClientThread mConnectAsClientThread;

    /**
     * Connection state: 0 means none, 2 connecting and 3 connected, matching the setState calls
     * below; write() only sends when the state is 3.
     */
    private static int mState = 0;

    static BluetoothManager instanceSingleton = null;
    /**
     * The timer and the thread running its drain task are kept so resetAlertStopTimer can cancel
     * the timer and interrupt a take() that is blocked on an empty queue.
     */
    private static Timer pipeBluetoothMessagesTimer = null;
    private static volatile Thread pipeBluetoothMessagesThread = null;

    private static CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();

    /**
     * Holds the delay passed to the most recent connectLater call; it is set before the wait task
     * is started.
     */
    public static AtomicLong sleepDuration = new AtomicLong(0L);

    /**
     * Elapsed-realtime stamp taken on the first failure of a streak, when connectCounter is still
     * 0.
     */
    private static AtomicLong firstThreadConnectTime = new AtomicLong(0L);

    /**
     * The capacity is 20. offer() in write() drops the message when 20 messages are
     * already waiting to be drained.
     */
    private static LinkedBlockingQueue<byte[]> msgToSendQueue = new LinkedBlockingQueue<byte[]>(20);

    static private WaitBeforeNewBTConnectionAttempt waitBeforeConnectThread = null;

    /**
     * With BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP at 0, the test 0 < 0 in onConnectFailed is false,
     * so every failure skips the immediate retry and waits 5000 ms, or 30000 ms in the background.
     */
    private final long BLUETOOTH_OFF_TIME_BACKGROUND_MS = 30000;
    private final long BLUETOOTH_OFF_TIME_FOREGROUND_MS = 5000;
    private final int BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP = 0;

    /**
     * Counts the immediate retries in onConnectFailed and is reset to 0 once the delayed path is
     * chosen.
     */
    private AtomicInteger connectCounter = new AtomicInteger(0);

    /**
     * Constructor. Registers this instance as the singleton and resets the connection state.
     */
    private BluetoothManager(){
        // Also resets the shared state to 0 without a broadcast, because it assigns mState
        // directly instead of calling setState.
        instanceSingleton = this;
        BluetoothManager.mState = 0;
        mainApp = (CobraApplication)CobraApplication.getAppContext();
    }

    /**
     * Return the singleton instance, creating it on first use. */
    public static BluetoothManager getInstance()
    {
        if(instanceSingleton == null) {
            instanceSingleton = new BluetoothManager();
        }
        return instanceSingleton;
    }

    /**
     * Set the current state of the connection
     * @param state  An integer defining the current connection state
     */
    public static synchronized void setState(int state){

        // The broadcast is built before mState is overwritten so that old_state carries the
        // previous value; for example, connect() moving from 0 yields old_state 0 and new_state 2.
        Logger.i(TAG, "setState" + state);
        Intent bluetoothStateChangeBroadcast = new Intent(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
        bluetoothStateChangeBroadcast.putExtra("old_state",  BluetoothManager.mState);
        bluetoothStateChangeBroadcast.putExtra("new_state", state);

        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(bluetoothStateChangeBroadcast);
        mState = state;
    }

    public synchronized int getState() {
        return mState;
    }

    public void onConnectFailed()
    {
        Logger.i(TAG, "onConnectFailed");
        // Reconnect only if a Bluetooth device is known
        if(BTData.getBtDevice() != null){
            // Only the first failure of a streak records the time, because the counter is still 0
            // at that point.
            if(this.connectCounter.get() == 0)
                BluetoothManager.firstThreadConnectTime.set(SystemClock.elapsedRealtime());

            if(this.connectCounter.get() < BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP) {
                this.connectCounter.set(this.connectCounter.get() + 1);
                Logger.i(TAG, "increase counter to:" + this.connectCounter.get());
                connect();
            }
            else
            {
                this.connectCounter.set(0);
                // Uses the short delay when the app is in the foreground or not in power-save
                // mode. Otherwise it retries only when auto-connect is on; if neither holds, no
                // retry is scheduled.
                if(mainApp.isAppInForeground.get() || !mainApp.isAppInPowerSaveMode.get())
                {
                    connectLater(BLUETOOTH_OFF_TIME_FOREGROUND_MS);
                    Logger.i(TAG, "Connect " + Long.toString(BLUETOOTH_OFF_TIME_FOREGROUND_MS) + "ms later");
                }
                else if (BTData.getAutoConnectViaBluetooth())
                {
                    connectLater(BLUETOOTH_OFF_TIME_BACKGROUND_MS);
                    Logger.i(TAG, "Connect " + Long.toString(BLUETOOTH_OFF_TIME_BACKGROUND_MS) + "ms later");
                }
            }
        }else{
            Logger.i(TAG, "onConnectFailed reconnect impossible - no bluetooth device");
        }
    }

    /**
     * Posting a message with arg1 == 1 triggers connect(); messages with any other arg1 are
     * ignored. The no-argument Handler binds to the Looper of the thread that builds this
     * instance.
     */
    Handler connectLaterMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {//Confirmation to connect sent
                connect();
            }
        }
    };

    @SuppressLint("InlinedApi")
    public static void connectLater(long timerOffset)
    {
        Logger.i(TAG, "connectLater");
        // Only schedules a retry when no device is connected and either auto-connect is on or
        // power-save mode is off.
        if(!BTData.isDeviceConnected() && (BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get()))
        {
            BluetoothManager.sleepDuration.set(timerOffset);

            // Cancels any pending wait so only one delayed attempt is outstanding; the latest
            // call's delay, already stored in sleepDuration, wins.
            if(waitBeforeConnectThread != null)
            {
                waitBeforeConnectThread.stopTask();
                waitBeforeConnectThread = null;
            }

            try{
                Logger.i(TAG, "Start waiting");

                if(waitBeforeConnectThread == null) {
                    waitBeforeConnectThread = new WaitBeforeNewBTConnectionAttempt();

                    // From API 11, execute() runs AsyncTasks one after another on a single thread,
                    // so the thread pool is used to keep this wait from queuing behind the other
                    // tasks.
                    if(Build.VERSION.SDK_INT >= 11)
                        waitBeforeConnectThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
                    else
                        waitBeforeConnectThread.execute();
                }
                else
                    Logger.e(TAG, "waitBeforeConnectThread not null");
            }
            catch (Exception e) {
                Logger.i(TAG, "Cannot start waiting thread" + e.toString());
            }
        }
    }

    @SuppressLint("InlinedApi")
    public synchronized static void connect() {

        Logger.i(TAG, "connect");
        if (!BTData.isDeviceConnected()) {

            if(BTData.getBtDevice() != null)
            {
                Logger.i(TAG, Boolean.toString(mainApp.isAppInForeground.get()));
                Logger.i(TAG, Boolean.toString(BTData.getAutoConnectViaBluetooth()));
                Logger.i(TAG, Boolean.toString(mainApp.isAppInPowerSaveMode.get()));

                // Refuses only when all three conditions hold: the app is in the background,
                // auto-connect is off and power-save mode is on.
                if(!mainApp.isAppInForeground.get() && BTData.getAutoConnectViaBluetooth() == false && mainApp.isAppInPowerSaveMode.get())
                    Logger.i(TAG, "Connect impossible - app not in foreground or auto-launch not on");
                else {

                    // Any earlier connect attempt is cancelled first, so repeated calls leave a
                    // single client task running.
                    if (mConnectAsClientThread != null) {
                        mConnectAsClientThread.cancel(true);
                        mConnectAsClientThread = null;
                    }

                    if (mConnectAsClientThread == null) {
                        mConnectAsClientThread = new ConnectAsClientThread();
                        if(Build.VERSION.SDK_INT >= 11)
                            mConnectAsClientThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
                        else
                            mConnectAsClientThread.execute();
                        // State 2 is set after the task has been started, so listeners see
                        // "connecting" once an attempt is actually under way.
                        setState(2); // connecting
                    } else
                        Logger.e(TAG, "mConnectAsClientThread not null");
                }

            } else {
                Logger.i(TAG, "Connect impossible - no bluetooth device");
            }
        } else
            Logger.i(TAG, "Already connected");
    }
    /**
     * Takes over the socket opened by the client task and replaces any existing ConnectedThread,
     * so at most one reader and writer uses a socket. It then marks the state as 3, records the
     * event and time, and brings the main activity forward when the app is in the background with
     * auto-connect on.
     */
    @SuppressLint("InlinedApi")
    public synchronized void connected(BluetoothSocket socket) {

        Logger.i(TAG, "connected");
        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            Logger.i(TAG, "connected kill previous connected thread");
            mConnectedThread.stopTask();
            mConnectedThread = null;
        }



        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(socket);
        if(Build.VERSION.SDK_INT >= 11)
            mConnectedThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        else
            mConnectedThread.execute();
        Logger.i(TAG, "Start new connected thread");

        setState(3); // connected


        //Track Connect
        mainApp.mGaTracker.sendEvent(ConstantCodes.TrackingEvents.Connection_Events.name(), ConstantCodes.ConnectionEvents.Connected.name(), BTData.getBtDevice().getName(), null);

        mainApp.lastConnectTime = SystemClock.elapsedRealtime();

        if(!mainApp.isAppInForeground.get() && BTData.getAutoConnectViaBluetooth())
        {
            Intent dialogIntent = new Intent(CobraApplication.getAppContext(), CobraMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
            // context rather than from an activity.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CobraApplication.getAppContext().startActivity(dialogIntent);
        }
    }

    /**
     * Stops the wait, connected and client tasks, in that order. The disconnect broadcast is only
     * sent when a device was marked connected, and the state returns to 0 here only when mainApp
     * is null.
     */
    public static synchronized void stop() {
        Logger.i(TAG, "stop");

        if(waitBeforeConnectThread != null)
        {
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

        if(mainApp != null){
            if(BTData.isDeviceConnected()) {
                Logger.i(TAG, "stop() broadcast Radar disconnected message");
                BluetoothManager.sendDisconnectedUpdateMessage();
            }
            else
                Logger.i(TAG, "mainApp device already disconnected");
        }
        else {
            Logger.i(TAG, "mainApp null");
            setState(0); // none
        }

    }

    /**
     * The state is read under the lock, but the send happens outside it. A write made while not
     * connected is dropped and triggers connectionLost(), which may start a reconnect.
     */
    public void write(byte[] out) {

        // Check the connection state under the lock
        synchronized (this) {
            if (mState != 3) {
                Logger.i(TAG, "write failed, state not connected" + mState);
                connectionLost();
                return;
            }
        }

        // Devices with display capability get queued writes that the timer task paces out;
        // otherwise the bytes go directly to the ConnectedThread.
        if(DetectorData.getDisplayCapability()) {
            Logger.d(TAG, "Queued write");
            if (!msgToSendQueue.offer(out))
                Logger.i(TAG, "Queue full, write dropped");
        }
        else {
            Logger.i(TAG, "Direct write");
            writeByteArray(out);
        }

    }

    /**
     * Copies the task reference into a local before writing, so a concurrent stop() that nulls the
     * field cannot null it between the check and the call; if no connected task exists, the bytes
     * are discarded.
     */
    private static void writeByteArray( byte[] out) {
        Logger.i(TAG, "write performing");
        // Perform the write unsynchronized
        ConnectedThread r = null;
        if(mConnectedThread != null)
            r = mConnectedThread;
        else
            return;
        r.write(out);
    }

    /**
     * Resets the state to 0, clears the connected flag and broadcasts the disconnect. It then
     * either rescans the bonded devices when none is known, or reconnects to the known one when
     * auto-connect is on or power-save mode is off.
     */
    static void connectionLost() {

        Logger.i(TAG, "connectionLost");
        setState(0); // none

        // Captured before the flag is cleared so that the disconnect broadcast goes out only on a
        // real connected-to-disconnected change.
        Boolean wasDeviceConnected = BTData.isDeviceConnected();

        if(wasDeviceConnected)
        {
            BTData.setDeviceConnected(false);
        }

        if(mainApp != null)
        {
            if(wasDeviceConnected) {
                Logger.i(TAG, "connectionLost() broadcast Radar disconnected message");
                BluetoothManager.sendDisconnectedUpdateMessage();
            }
        }

        if(BTData.getBtDevice() == null)
        {
            BluetoothManager.resetBTDeviceAndStartBluetoothConnection();
        }
        else
        {
            if (BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get())
                connect();
        }
    }

    /**
     * Stops the current tasks unless the app is permanently in the background. It then connects to
     * the first bonded device whose name contains any entry of BT_DEVICE_NAMES, comparing both in
     * lower case; for example, a device named "ABC-Unit" matches an entry "Abc".
     */
    static public void resetBTDeviceAndStartBluetoothConnection()
    {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if(!mainApp.isAppInBackgroundPermanently.get())
            stop();

        Logger.i(TAG, "startBluetoothConnectionOnce");
        if (mBtAdapter != null)
        {
            if(mBtAdapter.isEnabled() && !BTData.isDeviceConnected())
            {
                if(BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get()) {
                    Logger.i(TAG, "BtEnabled and device not connected");
                    Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
                    Iterator<BluetoothDevice> it = pairedDevices.iterator();

                    if(it.hasNext())
                    {
                        // Cleared only when at least one bonded device exists, so that no match
                        // leaves no device selected; with an empty bonded set the previous device
                        // is kept.
                        BTData.setBtDevice(null);
                        do
                        {
                            BluetoothDevice btDevice = it.next();
                            // Bonded devices can report a null name; those are skipped before the
                            // lower-case comparison.
                            if(btDevice.getName() != null)
                            {
                                Logger.i(TAG, "next device:" + btDevice.getName() + "address: " + btDevice.toString());
                                boolean isCobraDevice = false;
                                for(String cobraDeviceName : ConstantCodes.BT_DEVICE_NAMES) {
                                    if (btDevice.getName().toLowerCase().contains(cobraDeviceName.toLowerCase()))
                                        isCobraDevice = true;
                                }

                                if(isCobraDevice)
                                {
                                    Logger.i(TAG, "got remote device: " + btDevice.toString());
                                    // The device is looked up again by its address from the
                                    // adapter, and the scan stops at the first match.
                                    BTData.setBtDevice(mBtAdapter.getRemoteDevice(btDevice.getAddress()));
                                    //Connect to the found device. They are paired but unconnected
                                    BluetoothManager.connect();
                                    break;
                                }
                            }
                        }while(it.hasNext());
                    }
                } else {
                    Logger.i(TAG, "app not in foreground or app auto-launch feature not available");
                }
            } else {
                Logger.i(TAG, "already connected or adapter not enabled");
            }
        } else {
            Logger.i(TAG, "no bt adapter");
        }
    }

    /**
     * Clearing display capability here also ends the drain loop's condition and makes later writes
     * take the direct path.
     */
    private static void sendDisconnectedUpdateMessage() {
        BTData.setDeviceConnected(false);
        DetectorData.setDisplayCapability(false);
        Intent radarDisconnectedBroadcast = new Intent(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(radarDisconnectedBroadcast);
    }

    /**
     * Tears down any earlier timer, interrupting its drain thread, and then schedules a new task
     * that starts at once. The task takes one queued message at a time, writes it and sleeps 100
     * ms, so at most about ten messages a second are sent. The loop condition is checked only
     * between messages.
     */
    static public void resetAlertStopTimer()
    {
        if(pipeBluetoothMessagesTimer != null)
        {
            pipeBluetoothMessagesTimer.cancel();
            pipeBluetoothMessagesTimer.purge();
            pipeBluetoothMessagesTimer = null;
            if(pipeBluetoothMessagesThread != null)
            {
                pipeBluetoothMessagesThread.interrupt();
                pipeBluetoothMessagesThread = null;
            }
        }

        // The timer thread is not a daemon (false), so it stays alive until it is cancelled.
        pipeBluetoothMessagesTimer = new Timer("Pipe BT Messages Timer", false);
        synchronized (pipeBluetoothMessagesTimer) {
            pipeBluetoothMessagesTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Records the thread running the task so a later reset can interrupt it while
                    // it is blocked in take() or sleep().
                    pipeBluetoothMessagesThread = Thread.currentThread();
                    while (BTData.isDeviceConnected() && DetectorData.getDisplayCapability()){
                        byte[] out = null;
                        // An interrupt from resetAlertStopTimer ends the task.
                        try {
                            out = msgToSendQueue.take();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }

                        if(out != null) {
                            writeByteArray(out);
                        }

                        try {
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
}
