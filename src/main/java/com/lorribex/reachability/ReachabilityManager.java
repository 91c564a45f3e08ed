package com.lorribex.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Watches the network and the app's backend server and tells the app about changes through local
 * broadcasts: NOTIF_ONLINE / NOTIF_OFFLINE when the network comes or goes, and
 * NOTIF_SERVER_AVAILABLE / NOTIF_SERVER_UNAVAILABLE after each check of the server, which runs
 * whenever the network is (again) online. Each notification is sent only when the state it
 * reports changed, and the first check after startMonitoring always reports.
 */
public class ReachabilityManager {

    private static final String TAG = "ReachabilityManager";

    public static final String NOTIF_ONLINE = "NOTIF_ONLINE";
    public static final String NOTIF_OFFLINE = "NOTIF_OFFLINE";
    public static final String NOTIF_SERVER_AVAILABLE = "NOTIF_SERVER_AVAILABLE";
    public static final String NOTIF_SERVER_UNAVAILABLE = "NOTIF_SERVER_UNAVAILABLE";

    private static final int SERVER_TIMEOUT_MS = 10000;

    private static ReachabilityManager instance = null;

    private Context context;
    private boolean monitoring = false;
    /** Last reported states; null means not reported since monitoring started. */
    private Boolean online = null;
    private Boolean serverAvailable = null;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkReachability();
        }
    };

    public static synchronized ReachabilityManager sharedInstance() {
        if (instance == null) {
            instance = new ReachabilityManager();
        }
        return instance;
    }

    public synchronized void initialize() {
        context = CobraApplication.getAppContext();
    }

    public synchronized void startMonitoring() {
        if (monitoring) {
            return;
        }
        if (context == null) {
            initialize();
        }
        monitoring = true;
        online = null;
        serverAvailable = null;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(connectivityReceiver, filter);
        }
        Logger.i(TAG, "startMonitoring");
        checkReachability();
    }

    public synchronized void stopMonitoring() {
        if (!monitoring) {
            return;
        }
        monitoring = false;
        try {
            context.unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Logger.i(TAG, "stopMonitoring");
    }

    private synchronized void checkReachability() {
        if (!monitoring) {
            return;
        }
        boolean isOnline = NetworkHelper.isNetworkAvailable();
        if (online == null || online != isOnline) {
            online = isOnline;
            send(isOnline ? NOTIF_ONLINE : NOTIF_OFFLINE);
        }
        if (isOnline) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setServerAvailable(isServerReachable());
                }
            }, "ReachabilityManager server check").start();
        } else {
            // Checked again when the network is back.
            serverAvailable = null;
        }
    }

    private synchronized void setServerAvailable(boolean available) {
        if (!monitoring || online == null || !online) {
            return;
        }
        if (serverAvailable == null || serverAvailable != available) {
            serverAvailable = available;
            send(available ? NOTIF_SERVER_AVAILABLE : NOTIF_SERVER_UNAVAILABLE);
        }
    }

    /**
     * The server is reachable when its base URL answers with any HTTP status.
     */
    private static boolean isServerReachable() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ExternalParameter.getserverURL()).openConnection();
            connection.setConnectTimeout(SERVER_TIMEOUT_MS);
            connection.setReadTimeout(SERVER_TIMEOUT_MS);
            connection.setUseCaches(false);
            int responseCode = connection.getResponseCode();
            Logger.d(TAG, "server answered " + responseCode);
            return responseCode > 0;
        } catch (Exception e) {
            Logger.d(TAG, "server not reachable: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(String notification) {
        Logger.i(TAG, notification);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(notification));
    }
}
