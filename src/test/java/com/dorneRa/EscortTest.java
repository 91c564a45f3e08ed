package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.stubs.detector.EscortDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EscortTest {
    private Application app;
    private EscortDetector detector;

    @Before
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        app = AppHost.startApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        detector = new EscortDetector("C0:FF:EE:00:00:01", "ESCORT Passport", "Passport MAX3", "ES123456")
                .setting(1, 2, 0, 1, 2)
                .setting(14, 0, 0, 1)
                .bands(new byte[]{1, 0x70, 1, 0x0C, 0, 0}, new byte[]{1, 0x40, 1, 0, 0, 0});
        shadowOf(adapter).setBondedDevices(Collections.singleton(detector.device()));
        AppHost.answerBinds(Robolectric.buildService(UartService.class).create().get());
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            AppHost.idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void dump(android.preference.PreferenceGroup g, String in) {
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            android.preference.Preference p = g.getPreference(i);
            System.out.println("PREF " + in + p.getClass().getSimpleName() + " key=" + p.getKey() + " title=" + p.getTitle() + " summary=" + p.getSummary());
            if (p instanceof android.preference.PreferenceGroup) dump((android.preference.PreferenceGroup) p, in + "  ");
        }
    }

    @Test
    public void connects() throws Exception {
        app.getSharedPreferences("FirstBootup", android.content.Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        AppHost.launch();
        System.out.println("FIRST " + AppHost.next());
        System.out.println("STATE after launch " + BTManager.getState());
        Object s1 = AppHost.nextService();
        Object s2 = AppHost.nextService();
        System.out.println("SERVICES " + s1 + " " + s2);
        AppHost.answerBinds((RadarService) RadarService.mRadarService);
        later(1000);
        until(() -> BTManager.getState() == 3);
        System.out.println("STATE " + BTManager.getState() + " frames " + detector.received().size());
        until(() -> detector.received(0x21).size() > 0);
        RadarService.isUnlockProtocolCompletedApplication = true;
        RadarService.isUnlockProtocolCompletedRadarDetector = true;
        later(2100);
        detector.status(3);
        for (int i = 0; i < 30; i++) {
            until(() -> true);
            Thread.sleep(50);
            later(800);
        }
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location loc = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        loc.setLatitude(40.0); loc.setLongitude(-75.0); loc.setAccuracy(5); loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        AppHost.idle();
        System.out.println("LOC " + com.dorneRa.GPS.CobraLocationManager.getInstance().getCurrentLocation());
        int before = detector.received().size();
        detector.alert(2, 24150, 5, false);
        until(() -> true); Thread.sleep(100); AppHost.idle();
        android.app.Activity alert = AppHost.next();
        System.out.println("ALERT SCREEN " + alert);
        if (alert != null) {
            System.out.println("TITLE " + ((android.widget.TextView) alert.findViewById(R.id.txtAlertTitle)).getText());
            alert.findViewById(R.id.btnLockout).performClick();
            until(() -> true); Thread.sleep(200); AppHost.idle();
            System.out.println("LOCKOUTS " + java.util.Arrays.toString(detector.lockouts()));
            System.out.println("DB " + new com.dorneRa.builder.RadarAlertsBuilder().getRadarAlertsLockedAll().size());
        }
        android.app.Activity prefs = AppHost.open(new android.content.Intent(app, com.dorneRa.settings.Preferences.class));
        AppHost.idle();
        android.preference.PreferenceScreen ps = (android.preference.PreferenceScreen) ((android.preference.PreferenceActivity) prefs).findPreference("preference_radar_settings");
        System.out.println("PS " + ps + " count " + (ps == null ? -1 : ps.getPreferenceCount()));
        if (ps != null) dump(ps, "");
        for (byte[] f : detector.received()) {
            System.out.println("FRAME " + com.dorneRa.bluetooth.RadarAdapter.bytesToHex(f));
        }
    }
}
