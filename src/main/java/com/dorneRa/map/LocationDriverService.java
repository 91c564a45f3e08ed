package com.dorneRa.map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.GPS.MockLocationProvider;
import com.dorneRa.R;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GPS simulation (Settings, "Simulate location"): drives the app along the recorded drive in
 * &lt;external storage&gt;/&lt;app name&gt;/data.txt (the format MockLocationProvider reads), over and
 * over until stopped. With "MOCKLOCATION_ON" the locations go through a test GPS provider of the
 * LocationManager (MockLocationProvider), otherwise straight into CobraLocationManager
 * (mockSimulatedLocation).
 */
public class LocationDriverService extends Service {
    private static final String TAG = "LocationDriverService";

    /**
     * True while no simulation runs. Setting it ends a running simulation at its next step.
     */
    public static volatile boolean shutdown = true;

    private static LocationDriverService sService = null;
    private static Thread sDriverThread = null;
    private static MockLocationProvider sMockLocationProvider = null;

    /**
     * The running service; before the service has been created (startService is asynchronous) a
     * plain instance, since the simulation state is shared.
     */
    public static LocationDriverService getLocationDriverService() {
        if (sService == null) {
            sService = new LocationDriverService();
        }
        return sService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopSimulation();
        if (sService == this) {
            sService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Starts driving along the recorded drive. Without a readable recording nothing starts.
     */
    public synchronized void startSimulation() {
        if (!shutdown) {
            return;
        }
        Context context = CobraApplication.getAppContext();
        final List<Location> route = MockLocationProvider.parseLocations(readRoute(context), LocationManager.GPS_PROVIDER);
        if (route.isEmpty()) {
            Logger.e(TAG, "no recorded drive to simulate");
            return;
        }
        boolean useMockProvider = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ConstantCodes.MOCKLOCATION_ON, false);
        if (useMockProvider) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false,
                        false, true, true, true, 0, 5);
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                sMockLocationProvider = new MockLocationProvider(locationManager, LocationManager.GPS_PROVIDER, new ArrayList<String>(), false);
            } catch (RuntimeException e) {
                // this app is not allowed to mock locations: feed CobraLocationManager directly
                Logger.e(TAG, "test provider not available: " + e.getMessage());
                sMockLocationProvider = null;
            }
        }
        final MockLocationProvider provider = sMockLocationProvider;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        shutdown = false;
        sDriverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!shutdown) {
                        for (final Location location : route) {
                            if (shutdown) {
                                return;
                            }
                            if (provider != null) {
                                provider.pushLocation(location);
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!shutdown) {
                                            Location loc = new Location(location);
                                            loc.setTime(System.currentTimeMillis());
                                            CobraLocationManager.mockSimulatedLocation(loc);
                                        }
                                    }
                                });
                            }
                            Thread.sleep(MockLocationProvider.getInterval());
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.d(TAG, "simulation interrupted");
                } catch (RuntimeException e) {
                    Logger.e(TAG, "simulation ended: " + e.getMessage());
                    shutdown = true;
                }
            }
        }, "LocationDriver");
        sDriverThread.start();
        Logger.i(TAG, "simulation started, " + route.size() + " locations");
    }

    public synchronized void stopSimulation() {
        shutdown = true;
        if (sDriverThread != null) {
            sDriverThread.interrupt();
            sDriverThread = null;
        }
        if (sMockLocationProvider != null) {
            sMockLocationProvider.removeMockLocationProvider();
            sMockLocationProvider = null;
        }
    }

    private static List<String> readRoute(Context context) {
        List<String> lines = new ArrayList<>();
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_name) + "/data.txt";
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "cannot read " + filePath + ": " + e.getMessage());
        }
        return lines;
    }
}
