package com.dorneRa.GPS;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays a recorded drive through a test provider of the LocationManager, one location every
 * CobraApplication.MOCK_LOCATION_SIMULATION_SPEED milliseconds, so the app receives it as it would
 * real fixes.
 * <p>
 * Each line of the recording is "latitude,longitude[,speed m/s[,bearing degrees]]". Lines that do
 * not read as such are skipped; a missing speed or bearing is worked out from the neighbouring
 * points.
 */
public class MockLocationProvider implements Runnable {
    private static final String TAG = "MockLocationProvider";
    private static final float MOCK_ACCURACY_METERS = 5f;

    private final LocationManager locationManager;
    private final String providerName;
    private final List<Location> locations;
    private final boolean loop;
    private volatile boolean running = true;
    private Thread thread = null;

    /**
     * @param loop start again from the first location after the last one, until stopped
     */
    public MockLocationProvider(LocationManager locationManager, String providerName, List<String> data, boolean loop) {
        this.locationManager = locationManager;
        this.providerName = providerName;
        this.locations = parseLocations(data, providerName);
        this.loop = loop;
        Logger.i(TAG, locations.size() + " mock locations");
    }

    public static long getInterval() {
        return CobraApplication.MOCK_LOCATION_SIMULATION_SPEED.getSpeed();
    }

    /**
     * Reads the recorded lines into locations of the given provider.
     */
    public static List<Location> parseLocations(List<String> data, String provider) {
        List<Location> result = new ArrayList<>();
        List<boolean[]> given = new ArrayList<>(); // speed given, bearing given
        for (String line : data) {
            if (line == null) {
                continue;
            }
            String[] parts = line.trim().split("\\s*,\\s*");
            if (parts.length < 2) {
                continue;
            }
            try {
                Location location = new Location(provider);
                location.setLatitude(Double.parseDouble(parts[0]));
                location.setLongitude(Double.parseDouble(parts[1]));
                boolean[] flags = new boolean[2];
                if (parts.length > 2 && parts[2].length() > 0) {
                    location.setSpeed(Float.parseFloat(parts[2]));
                    flags[0] = true;
                }
                if (parts.length > 3 && parts[3].length() > 0) {
                    location.setBearing(Float.parseFloat(parts[3]));
                    flags[1] = true;
                }
                location.setAccuracy(MOCK_ACCURACY_METERS);
                result.add(location);
                given.add(flags);
            } catch (NumberFormatException e) {
                Logger.d(TAG, "skipped line: " + line);
            }
        }
        float seconds = getInterval() / 1000f;
        for (int i = 0; i < result.size(); i++) {
            Location from = result.get(i > 0 ? i - 1 : i);
            Location to = result.get(i > 0 ? i : Math.min(i + 1, result.size() - 1));
            if (from == to) {
                continue;
            }
            if (!given.get(i)[0]) {
                result.get(i).setSpeed(from.distanceTo(to) / seconds);
            }
            if (!given.get(i)[1]) {
                float bearing = from.bearingTo(to);
                result.get(i).setBearing(bearing < 0 ? bearing + 360f : bearing);
            }
        }
        return result;
    }

    /**
     * Hands one location to the test provider, stamped with the current time.
     */
    public void pushLocation(Location location) {
        Location loc = new Location(location);
        loc.setProvider(providerName);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.setTestProviderLocation(providerName, loc);
    }

    /**
     * Starts the replay on its own thread.
     */
    public void start() {
        running = true;
        thread = new Thread(this, "MockLocationProvider");
        thread.start();
    }

    @Override
    public void run() {
        try {
            do {
                for (Location location : locations) {
                    if (!running) {
                        return;
                    }
                    pushLocation(location);
                    Thread.sleep(getInterval());
                }
            } while (running && loop && !locations.isEmpty());
        } catch (InterruptedException e) {
            Logger.d(TAG, "stopped");
        } catch (RuntimeException e) {
            // the test provider was removed or is not available
            Logger.d(TAG, "mock location not accepted: " + e.getMessage());
        }
    }

    /**
     * Ends the replay.
     */
    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Takes the test provider away from the LocationManager again.
     */
    public void removeMockLocationProvider() {
        try {
            locationManager.removeTestProvider(providerName);
        } catch (RuntimeException e) {
            Logger.d(TAG, "removeTestProvider: " + e.getMessage());
        }
    }
}
