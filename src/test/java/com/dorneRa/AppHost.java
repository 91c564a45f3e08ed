package com.dorneRa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.stubs.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Does the host's part, as Android does it: the replacement server and the file that points the
 * app at it, the application named in the manifest, the launcher activity resolved through the
 * PackageManager, and each activity and service that the app itself starts.
 */
public final class AppHost {
    private static int port;
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private AppHost() {
    }

    /** The replacement backend, one per JVM, so that the app's static server URL stays right. */
    public static synchronized int serverPort() throws Exception {
        if (port == 0) {
            port = BackendServer.start(0);
        }
        return port;
    }

    /** Writes the server file, then creates the application (tests run with a lazy application). */
    public static Application startApplication() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "EscortParameter");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "appBaseURL.json"))) {
            w.write("{\"URL\": \"http://127.0.0.1:" + serverPort() + "/api/3.0/\"}");
        }
        Application app = RuntimeEnvironment.getApplication();
        idle();
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The MAIN/LAUNCHER activity of the package, created, started and resumed. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return open(main);
    }

    /** Creates, starts and resumes the activity that an intent names (an implicit intent resolved as Android does). */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            if (intent.getComponent() == null) {
                Application app = RuntimeEnvironment.getApplication();
                intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            opened.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every activity opened so far (paused, stopped, destroyed), as when the user leaves the app; the process stays. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        idle();
    }

    /** The next activity that the app asked to start (from any context), opened; null if none. Finished ones are destroyed, as Android does. */
    public static Activity next() {
        idle();
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Creates and starts the next service that the app asked to start; null if none. */
    @SuppressWarnings("unchecked")
    public static Service nextService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /**
     * Lets the app's bindService calls naming this service's class reach it, as Android binds a running
     * service (and, as Android, unbindService does not call onServiceDisconnected).
     */
    public static <T extends Service> T answerBinds(T service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service.getClass());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    /**
     * The phone's Bluetooth switched on or off by its user (who has granted the app its Bluetooth
     * and location permissions), each step announced as Android does.
     */
    public static void bluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int[] steps = on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF};
        for (int state : steps) {
            Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, adapter.getState()).putExtra(BluetoothAdapter.EXTRA_STATE, state);
            shadowOf(adapter).setState(state);
            app.sendBroadcast(changed);
        }
        idle();
    }

    /** The phone bonds with the device (in its Bluetooth settings, or asked by the app) and announces it, as Android does. */
    public static void pair(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        idle();
    }

    /** Saves what the activity shows as a PNG. */
    public static File screenshot(Activity activity, File dir, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The GPS clock (elapsed realtime of the fixes): it only moves on, as a receiver's does. */
    private static long gpsNanos = 1_000_000_000_000L;

    /** A fix of the phone's GPS, delivered to the location manager that the app listens to. */
    public static void gps(double lat, double lon, float speed, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setBearing(bearing);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(gpsNanos += 1_000_000_000L);
        shadowOf(CobraLocationManager.getInstance().locationManager).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the app's threads run, with its clock moving on, until the value is not null. */
    public static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Lets the app's server requests finish before a test ends: its request queue is static, and a
     * reply that lands after the test would wait for a main looper that no longer runs.
     */
    public static void finishServerRequests() throws Exception {
        List<?> queue = ReflectionHelpers.getStaticField(TLTServerHelper.class, "m_TLTCmdQueue");
        await(() -> queue.isEmpty() ? true : null);
    }
}
