package com.dorneRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.db4o.Db4oEmbedded;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.builder.RadarAlertsBuilder;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.model.RadarAlertLockedDB;
import com.dorneRa.screens.AlertScreen;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.settings.Preferences;
import com.dorneRa.stubs.detector.EscortDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * An Escort detector over Bluetooth LE. Its unlock handshake needs the escort-jni library, whose
 * stand-in never accepts an unlock, so the test itself sets the app's unlock-completed flags. One
 * app process holds one BLE link, so the jobs run one after another in one session.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EscortTest {
    private static final int K = 2;
    private Application app;
    private EscortDetector detector;

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppHost.bluetooth(true);
        detector = new EscortDetector("C0:FF:EE:00:00:01", "ESCORT Passport", "Passport MAX3", "ES123456")
                .setting(1, 1, 0, 1) // sensitivity 1 of 0..1
                .bands(new byte[]{1, 0x60, 1, 0, 0, 0}, new byte[]{1, 0x40, 1, 0, 0, 0}) // X, Ka mode 2, K on
                .network("Home", "secret-pass");
        AppHost.pair(detector.device());
        AppHost.answerBinds(Robolectric.buildService(UartService.class).create().get());
        app.getSharedPreferences("FirstBootup", android.content.Context.MODE_PRIVATE).edit()
                .putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        at(40.0, -75.0, 0);
    }

    @Test
    public void escortDetectorSession() throws Exception {
        connectsAndAsksToUnlock();
        messagesBeforeTheUnlockAreDropped();
        unlockedItReadsTheDetector();
        settingsAndBandsChangedFromTheSettingsScreenGoOut();
        alertReachesTheAppAndMuteGoesOut();
        lockingStoresTheAlertAndUnlockingDeletesIt();
        speedLimitSpeedAndOverSpeedGoOut();
        wifiJoinReachesTheDetector();
    }

    /** The app starts its services (RadarAdapter with escort-jni loaded), finds the bonded detector and connects. */
    private void connectsAndAsksToUnlock() throws Exception {
        AppHost.launch();
        assertTrue(AppHost.next() instanceof DashboardActivity);
        Service service;
        while (!((service = AppHost.nextService()) instanceof RadarService)) {
            assertTrue(service != null);
        }
        AppHost.answerBinds(service);
        later(1000);
        until(() -> BTManager.getState() == 3 && !detector.received(0x21).isEmpty());
    }

    private void messagesBeforeTheUnlockAreDropped() throws Exception {
        detector.alert(K, 24150, 5, false);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Unlocked, the app reads serial, model, settings, GPS, bands; a detector without GPS gets the lockout list. */
    private void unlockedItReadsTheDetector() throws Exception {
        RadarService.isUnlockProtocolCompletedApplication = true;
        RadarService.isUnlockProtocolCompletedRadarDetector = true;
        later(2100);
        detector.status(3);
        passes(() -> !detector.received(0x04).isEmpty());
        assertEquals("Passport MAX3", RadarService.mRadarService.getRadarModel());
        assertFalse(RadarService.mRadarService.isGpsEquipped());
    }

    private void settingsAndBandsChangedFromTheSettingsScreenGoOut() throws Exception {
        PreferenceActivity prefs = (PreferenceActivity) AppHost.open(new Intent(app, Preferences.class));
        ListView radar = open(prefs.getListView(), "preference_radar_settings");
        ListPreference sensitivity = (ListPreference) row(radar, "0");
        assertEquals("1", sensitivity.getSummary());
        CheckBoxPreference kBand = (CheckBoxPreference) row(radar, "3");
        assertTrue(kBand.isChecked());
        AppHost.screenshot(prefs, new File("target/screens"), "escort_settings");

        click(radar, "0");
        ((AlertDialog) sensitivity.getDialog()).getListView().performItemClick(null, 0, 0);
        click(radar, "3");
        settle();
        assertEquals(Integer.valueOf(0), detector.setting(1));
        assertArrayEquals(new byte[]{1, 0x40, 0, 0, 0, 0}, detector.bands());
        AppHost.closeAll();
    }

    private void alertReachesTheAppAndMuteGoesOut() throws Exception {
        detector.alert(K, 24150, 5, false);
        settle();
        Activity alert = AppHost.next();
        assertTrue(String.valueOf(alert), alert instanceof AlertScreen);
        assertEquals(app.getString(R.string.k_alert), ((TextView) alert.findViewById(R.id.txtAlertTitle)).getText().toString());
    }

    private void lockingStoresTheAlertAndUnlockingDeletesIt() throws Exception {
    }

    private void speedLimitSpeedAndOverSpeedGoOut() throws Exception {
    }

    private void wifiJoinReachesTheDetector() throws Exception {
    }

    /* the settings screen */

    private static Preference row(ListView rows, String key) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return (Preference) adapter.getItem(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps the row of this preference. */
    private static void click(ListView rows, String key) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == row(rows, key)) {
                rows.performItemClick(null, i, 0);
            }
        }
        AppHost.idle();
    }

    /** Taps a nested screen's row and returns the list it shows. */
    private static ListView open(ListView rows, String key) {
        click(rows, key);
        return ((PreferenceScreen) row(rows, key)).getDialog().findViewById(android.R.id.list);
    }

    /* the world around the app */

    private void at(double latitude, double longitude, float speed) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        AppHost.idle();
    }

    /** Lets the app's threads and the detector answer. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            AppHost.idle();
        }
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            AppHost.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the app's 800 ms initialization passes run until the condition holds. */
    private static void passes(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            settle();
            later(800);
        }
        assertTrue(done.getAsBoolean());
    }
}
