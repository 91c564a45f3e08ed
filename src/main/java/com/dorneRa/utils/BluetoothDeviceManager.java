package com.dorneRa.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.BluetoothDeviceHelper;
import com.dorneRa.Helper.TaskCompleteListener;
import com.dorneRa.Helper.TaskCompleteObserver;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.detector.DetectorData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of the detectors around: the bonded ones, the eligible ones found by searching
 * (classic discovery and BLE scan), and the reconnection map, which holds the last connection
 * state (BTManager state values) of each known device. The device marked 2 there is the one to
 * connect to: observers (BTManager) are then told to connect, and the device list screen is told
 * when a device is found.
 * <p>
 * While the app is in use it searches for SEARCH_PERIOD_MS every SEARCH_REPEAT_MS (not while a
 * detector is connected, unless a search is asked for), and, while nothing is connected, tries
 * the last connected device again at each search.
 */
public class BluetoothDeviceManager implements TaskCompleteListener {
    private static final String TAG = "BluetoothDeviceManager";
    /** how long one search for devices runs */
    private static final long SEARCH_PERIOD_MS = 12000L;
    /** from the start of one search to the start of the next */
    private static final long SEARCH_REPEAT_MS = 30000L;
    /** reconnection map value of the device to connect to (BTManager state "connecting") */
    private static final int CONNECT_TARGET = 2;

    private static BluetoothDeviceManager defaultManager = null;

    private final List<TaskCompleteObserver> observers = new CopyOnWriteArrayList<TaskCompleteObserver>();
    private final List<BluetoothDevice> eligibleDevices = new CopyOnWriteArrayList<BluetoothDevice>();
    private final Map<BluetoothDevice, Integer> reconnectionEligibleDevices = new ConcurrentHashMap<BluetoothDevice, Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean receiverRegistered = false;
    private BluetoothLeScanner leScanner = null;
    /** true for the search started when the app comes up (initscan(0)) */
    private boolean initialScan = false;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onDeviceDiscovered(device);
            }
        }
    };

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onDeviceDiscovered(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onDeviceDiscovered(result.getDevice());
            }
        }
    };

    /** the search asked for by initscan, then the repeated ones */
    private final Runnable firstSearch = new Runnable() {
        @Override
        public void run() {
            startSearch();
            handler.postDelayed(searchRound, SEARCH_REPEAT_MS);
        }
    };

    /** repeated searches leave a connected detector's link alone */
    private final Runnable searchRound = new Runnable() {
        @Override
        public void run() {
            if (BTManager.getState() != ConstantCodes.STATE_CONNECTED) {
                startSearch();
            }
            handler.postDelayed(this, SEARCH_REPEAT_MS);
        }
    };

    private final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            stopDiscovery();
            deRegisterCallback();
            if (DetectorData.getSearching() == DetectorData.SEARCHING_FLAG) {
                DetectorData.setSearching(DetectorData.SEARCHING_STOP_FLAG);
            }
        }
    };

    private BluetoothDeviceManager() {
    }

    public static synchronized BluetoothDeviceManager getDefaultManager() {
        if (defaultManager == null) {
            defaultManager = new BluetoothDeviceManager();
        }
        return defaultManager;
    }

    /* TaskCompleteListener */

    @Override
    public void notifyObserversOnDeviceFound(boolean found) {
        for (TaskCompleteObserver observer : observers) {
            observer.onDeviceFound(found);
        }
    }

    @Override
    public void notifyObserversOnConnectionCall() {
        for (TaskCompleteObserver observer : observers) {
            observer.onConnectionCall();
        }
    }

    @Override
    public void registerObserver(TaskCompleteObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(TaskCompleteObserver observer) {
        observers.remove(observer);
    }

    /* devices */

    /**
     * The bonded devices that can be detectors.
     */
    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return bonded;
        }
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (BluetoothDeviceHelper.isPairedEligibleDevice(device)) {
                    bonded.add(device);
                }
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "no permission to read bonded devices");
        }
        return bonded;
    }

    /**
     * The eligible devices found since the current search was started.
     */
    public List<BluetoothDevice> getEligibleDevices() {
        return new ArrayList<BluetoothDevice>(eligibleDevices);
    }

    public Map<BluetoothDevice, Integer> getreconnectionEligibleDevices() {
        return reconnectionEligibleDevices;
    }

    public void addHashmapValues(BluetoothDevice device, int state) {
        if (device != null) {
            reconnectionEligibleDevices.put(device, state);
        }
    }

    /**
     * Records the connection state of a device; with notifyConnection the observers are also told
     * to connect.
     */
    public void updateHashmapValues(BluetoothDevice device, int state, boolean notifyConnection) {
        if (device == null) {
            return;
        }
        reconnectionEligibleDevices.put(device, state);
        if (notifyConnection) {
            notifyObserversOnConnectionCall();
        }
    }

    /**
     * Makes the device the one to connect to (the only one marked 2) and tells the observers to
     * connect.
     */
    public void updateHashmapValues(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        for (Map.Entry<BluetoothDevice, Integer> entry : reconnectionEligibleDevices.entrySet()) {
            if (entry.getValue() == CONNECT_TARGET && !entry.getKey().equals(device)) {
                entry.setValue(0);
            }
        }
        reconnectionEligibleDevices.put(device, CONNECT_TARGET);
        notifyObserversOnConnectionCall();
    }

    /**
     * After a disconnect no device is connected or being connected any more.
     */
    public void resethashmap() {
        for (Map.Entry<BluetoothDevice, Integer> entry : reconnectionEligibleDevices.entrySet()) {
            entry.setValue(0);
        }
    }

    /**
     * At start up: knows the bonded detectors and connects to the last connected one.
     */
    public void scanEligibleDevicesAppStartUp() {
        for (BluetoothDevice device : getBondedDevices()) {
            if (!reconnectionEligibleDevices.containsKey(device)) {
                reconnectionEligibleDevices.put(device, 0);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                reconnectIfIdle();
            }
        });
    }

    /* searching */

    /**
     * Starts searching now and then every SEARCH_REPEAT_MS until stoptimer. scanType 0 is the
     * search started when the app comes up; observers learn it with each device found.
     */
    public void initscan(int scanType) {
        initialScan = (scanType == 0);
        eligibleDevices.clear();
        handler.removeCallbacks(firstSearch);
        handler.removeCallbacks(searchRound);
        // posted, so a caller that marks a device to connect to right after does so first
        handler.post(firstSearch);
    }

    /**
     * Stops searching (the app goes to the background). searching is the DetectorData state at
     * that moment; a search in progress then shows as stopped.
     */
    public void stoptimer(int searching) {
        handler.removeCallbacks(firstSearch);
        handler.removeCallbacks(searchRound);
        stopDiscovery();
        deRegisterCallback();
        if (searching == DetectorData.SEARCHING_FLAG) {
            DetectorData.setSearching(DetectorData.SEARCHING_STOP_FLAG);
        }
    }

    /**
     * Ends the classic discovery and the running search period.
     */
    public void stopDiscovery() {
        handler.removeCallbacks(searchTimeout);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "no permission to stop discovery");
        }
    }

    /**
     * Stops receiving search results (discovery broadcasts and BLE scan results).
     */
    public void deRegisterCallback() {
        if (receiverRegistered) {
            try {
                CobraApplication.getAppContext().unregisterReceiver(discoveryReceiver);
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "discovery receiver was not registered");
            }
            receiverRegistered = false;
        }
        if (leScanner != null) {
            try {
                leScanner.stopScan(leScanCallback);
            } catch (RuntimeException e) {
                Logger.e(TAG, "stopScan: " + e.getMessage());
            }
            leScanner = null;
        }
    }

    private void startSearch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // a connection being made is not disturbed by a search
        if (BTManager.getState() == ConstantCodes.STATE_CONNECTING) {
            return;
        }
        reconnectIfIdle();
        if (BTManager.getState() == ConstantCodes.STATE_CONNECTING) {
            return;
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            Context context = CobraApplication.getAppContext();
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(discoveryReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(discoveryReceiver, filter);
            }
            receiverRegistered = true;
        }
        try {
            if (!adapter.isDiscovering()) {
                adapter.startDiscovery();
            }
            if (leScanner == null) {
                leScanner = adapter.getBluetoothLeScanner();
                if (leScanner != null) {
                    leScanner.startScan(leScanCallback);
                }
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "no permission to search for devices");
        }
        if (!BTData.isDeviceConnected()) {
            DetectorData.setSearching(DetectorData.SEARCHING_FLAG);
        }
        handler.removeCallbacks(searchTimeout);
        handler.postDelayed(searchTimeout, SEARCH_PERIOD_MS);
        Logger.d(TAG, "search started");
    }

    private void onDeviceDiscovered(BluetoothDevice device) {
        if (device == null || !BluetoothDeviceHelper.isEligibleDevice(device)) {
            return;
        }
        if (!eligibleDevices.contains(device)) {
            eligibleDevices.add(device);
            Logger.d(TAG, "eligible device found: " + device.getAddress());
            notifyObserversOnDeviceFound(initialScan);
        }
    }

    /**
     * With nothing connected, being connected or being paired, connects to the device marked 2,
     * else to the bonded device connected last, else (no device was ever connected) to the first
     * bonded detector.
     */
    private void reconnectIfIdle() {
        if (BTData.isDeviceConnected() || BTManager.getState() != ConstantCodes.STATE_NONE || BTData.getPairingDevice() != null) {
            return;
        }
        Set<BluetoothDevice> bonded = getBondedDevices();
        if (bonded.isEmpty()) {
            return;
        }
        BluetoothDevice target = null;
        for (Map.Entry<BluetoothDevice, Integer> entry : reconnectionEligibleDevices.entrySet()) {
            if (entry.getValue() == CONNECT_TARGET && bonded.contains(entry.getKey())) {
                target = entry.getKey();
                break;
            }
        }
        if (target == null) {
            String previousAddress = CobraApplication.getAppContext()
                    .getSharedPreferences(CobraApplication.FIRST_BOOTUP, Context.MODE_PRIVATE)
                    .getString(CobraApplication.PREVIOUS_DEVICE_ADDRESS, "NA");
            for (BluetoothDevice device : bonded) {
                if (device.getAddress().equalsIgnoreCase(previousAddress)) {
                    target = device;
                    break;
                }
            }
            if (target == null && "NA".equals(previousAddress)) {
                target = bonded.iterator().next();
            }
        }
        if (target != null) {
            Logger.d(TAG, "connect to " + target.getAddress());
            updateHashmapValues(target);
        }
    }
}
