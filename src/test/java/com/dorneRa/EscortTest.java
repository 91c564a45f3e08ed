package com.dorneRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.db4o.Db4oEmbedded;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.model.RadarAlertLockedDB;
import com.dorneRa.screens.AlertScreen;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.WiFiConnectActivity;
import com.dorneRa.screens.WiFiSettingActivity;
import com.dorneRa.settings.Preferences;
import com.dorneRa.stubs.detector.EscortDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * An Escort detector over Bluetooth LE. Its unlock handshake needs the escort-jni library, whose
 * stand-in never accepts an unlock, so the test itself sets the app's unlock-completed flags. One
 * app process holds one BLE link (the app's Bluetooth state is static), so the jobs run one after
 * another in one session, each in its own step.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EscortTest {
    private static final int K = 2; // band code of K in the detector's alert message
    private Application app;
    private EscortDetector detector;
    private Activity alert;

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppHost.bluetooth(true);
        detector = new EscortDetector("C0:FF:EE:00:00:01", "ESCORT Passport", "Passport MAX3", "ES123456")
                .setting(1, 2, 0, 1, 2) // sensitivity 2, offering 0, 1 and 2
                .setting(2, 1, 0, 1).setting(4, 0, 0, 1).setting(6, 1, 0, 1).setting(7, 0, 0, 1) // brightness, pilot, meter mode, auto mute
                .bands(new byte[]{1, 0x60, 1, 0x0C, 0, 0}, new byte[]{1, 0x40, 1, 0x04, 0, 1}) // X on, Ka mode 2, K on, laser shifter 1, LRCD byte 1
                .network("Home", "secret-pass");
        AppHost.pair(detector.device());
        AppHost.answerBinds(Robolectric.buildService(UartService.class).create().get());
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit()
                .putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        at(40.0, -75.0, 0);
    }

    @Test
    public void escortDetectorSession() throws Exception {
        connectsAndAsksToUnlock();
        messagesBeforeTheUnlockAreDropped();
        withoutTheUnlockTheAppGivesUpAndConnectsAgain();
        unlockedItReadsTheDetector();
        settingsAndBandsChangedFromTheSettingsScreenGoOut();
        alertReachesTheAppAndMuteGoesOut();
        lockingStoresTheAlertAndUnlockingDeletesIt();
        speedLimitSpeedAndOverSpeedGoOut();
        wifiJoinReachesTheDetector();
        wifiWithAWrongPasswordOffersRetry();
        withGpsTheDetectorKeepsMarkersAndLockouts();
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
        passes(() -> BTManager.getState() == 3 && !detector.received(0x21).isEmpty());
    }

    private void messagesBeforeTheUnlockAreDropped() throws Exception {
        detector.alert(K, 24150, 5, false);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The unlock window is 10 s: then the app tells the user, drops the link and connects to the detector anew. */
    private void withoutTheUnlockTheAppGivesUpAndConnectsAgain() throws Exception {
        int links = shadowOf(detector.device()).getBluetoothGatts().size();
        later(10000);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.bt_device_unlocking_failed)));
        passes(() -> BTManager.getState() == 3 && shadowOf(detector.device()).getBluetoothGatts().size() > links);
    }

    /**
     * The test's own call in place of the unlock handshake: the app's unlock-completed flags. The
     * app's next unlock tick ends its unlock window and asks the detector for its status.
     */
    private void unlock() throws Exception {
        RadarService.isUnlockProtocolCompletedApplication = true;
        RadarService.isUnlockProtocolCompletedRadarDetector = true;
        later(2100);
    }

    /** Unlocked, the app reads serial, model, settings, GPS, bands; a detector without GPS then gets the lockout list. */
    private void unlockedItReadsTheDetector() throws Exception {
        int sent = detector.received().size(), lockoutLists = detector.received(0x04).size();
        unlock();
        passes(() -> detector.received(0x04).size() > lockoutLists);
        // each request goes out as sent: serial number and model once each before the settings request
        List<Integer> types = new ArrayList<>(), settingsAsked = new ArrayList<>();
        for (byte[] frame : detector.received().subList(sent, detector.received().size())) {
            types.add(frame[2] & 0xFF);
            if ((frame[2] & 0xFF) == 0x0B) {
                settingsAsked.add((int) frame[3]);
            }
        }
        assertEquals(Integer.valueOf(0x19), types.get(0)); // status, asked for before the unlock window ends
        List<Integer> beforeSettings = types.subList(0, types.indexOf(0x0A));
        assertEquals(1, Collections.frequency(beforeSettings, 0x25));
        assertEquals(1, Collections.frequency(beforeSettings, 0x15));
        // each of its five settings is asked for once, four in the first pass and the fifth in the next
        Collections.sort(settingsAsked);
        assertEquals(Arrays.asList(1, 2, 4, 6, 7), settingsAsked);
        assertEquals("Passport MAX3", RadarService.mRadarService.getRadarModel());
        assertFalse(RadarService.mRadarService.isGpsEquipped());
    }

    private void settingsAndBandsChangedFromTheSettingsScreenGoOut() throws Exception {
        PreferenceActivity prefs = (PreferenceActivity) AppHost.open(new Intent(app, Preferences.class));
        ListView radar = open(prefs.getListView(), "preference_radar_settings");
        String sensitivityTitle = app.getString(R.string.preference_setting_SENSITIVITY);
        String kTitle = app.getString(R.string.preference_band_K_BAND);
        String shifterTitle = app.getString(R.string.preference_band_SHIFTER_MODE);
        ListPreference sensitivity = (ListPreference) row(radar, sensitivityTitle);
        assertArrayEquals(new String[]{"0", "1", "2"}, sensitivity.getEntries());
        assertEquals("2", sensitivity.getSummary());
        assertTrue(((CheckBoxPreference) row(radar, kTitle)).isChecked());
        ListPreference shifter = (ListPreference) row(radar, shifterTitle);
        assertEquals("1", shifter.getSummary());

        click(radar, sensitivityTitle);
        ListView choices = ((AlertDialog) sensitivity.getDialog()).getListView();
        assertEquals(3, choices.getCount());
        choices.performItemClick(null, 0, 0);
        click(radar, kTitle);
        click(radar, shifterTitle);
        ((AlertDialog) shifter.getDialog()).getListView().performItemClick(null, 2, 0);
        settle();
        assertEquals(Integer.valueOf(0), detector.setting(1));
        assertArrayEquals(new byte[]{1, 0x40, 0, 0x08, 0, 1}, detector.bands()); // shifter 2 in bits 2-3, LRCD kept
    }

    private void alertReachesTheAppAndMuteGoesOut() throws Exception {
        MapViewActivity map = (MapViewActivity) AppHost.open(new Intent(app, MapViewActivity.class));
        detector.alert(K, 24150, 5, false);
        settle();
        alert = AppHost.next();
        assertTrue(String.valueOf(alert), alert instanceof AlertScreen);
        assertEquals(app.getString(R.string.k_alert), ((TextView) alert.findViewById(R.id.txtAlertTitle)).getText().toString());
        AppHost.screenshot(map, new File("target/screens"), "escort_map_alert");

        map.findViewById(R.id.flmuteView).performClick();
        settle();
        assertTrue(detector.muted());
    }

    /** Without GPS in the detector the app keeps the lockouts: by place, with the mask of the locked frequencies. */
    private void lockingStoresTheAlertAndUnlockingDeletesIt() throws Exception {
        alert.findViewById(R.id.btnLockout).performClick();
        settle();
        assertArrayEquals(new byte[]{0x7F, 0x7F, 0x7F, 0x7F, 0x0B}, detector.lockouts()); // all, while the signal lasts
        List<RadarAlertLockedDB> stored = lockouts();
        assertEquals(1, stored.size());
        assertEquals(40.0, stored.get(0).latitude, 0);
        assertEquals(0x40, stored.get(0).byte3); // K 24.150 GHz
        detector.alertEnd();
        settle();

        // switched off and on: the app connects again and, near the place, sends the stored mask
        detector.powerOff();
        until(() -> BTManager.getState() != 3);
        detector.powerOn();
        passes(() -> BTManager.getState() == 3);
        unlockedItReadsTheDetector();
        passes(() -> detector.lockouts()[2] == 0x40);
        assertArrayEquals(new byte[]{0, 0, 0x40, 0, 0}, detector.lockouts());

        // the detector reports the alert as locked out; the lock button now unlocks it
        detector.alert(K, 24150, 5, true);
        settle();
        AppHost.next().findViewById(R.id.btnLockout).performClick();
        settle();
        assertArrayEquals(new byte[5], detector.lockouts());
        assertTrue(lockouts().isEmpty());
    }

    /** The lockouts in the app's object store, read from its file as a restarted app reads them. */
    private List<RadarAlertLockedDB> lockouts() {
        return Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), new File(app.getFilesDir(), "dornera.db4o").getPath())
                .query(RadarAlertLockedDB.class);
    }

    /** The detector asks for speed and limit; it warns of over-speed and gets the over-speed setting (+5 chosen). */
    private void speedLimitSpeedAndOverSpeedGoOut() throws Exception {
        detector.speedInformationRequest(3);
        settle();
        at(40.0, -75.0, 25); // 25 m/s
        settle();
        assertArrayEquals(new byte[]{56, 0}, detector.speed()); // mph
        assertArrayEquals(new byte[]{0, 0}, detector.speedLimit()); // not known here

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_preference_speed_limits), "2").commit();
        detector.overSpeedWarning();
        settle();
        assertEquals(64 + 5, detector.overSpeed());
    }

    /** On the phone's Wi-Fi "Home", the user gives the detector the network's password from the settings screen. */
    private void wifiJoinReachesTheDetector() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(home));

        Activity join = wifiJoinScreen();
        ((EditText) join.findViewById(R.id.ssid_password)).setText("secret-pass");
        join.findViewById(R.id.wifi_join).performClick();
        settle();
        assertEquals("Home", detector.joinedNetwork());
        Activity joined = AppHost.next();
        assertTrue(String.valueOf(joined), joined instanceof WiFiSettingActivity);
        assertEquals("Home", ((TextView) joined.findViewById(R.id.tv_current_ssid)).getText().toString());
    }

    private void wifiWithAWrongPasswordOffersRetry() throws Exception {
        Activity join = wifiJoinScreen();
        ((EditText) join.findViewById(R.id.ssid_password)).setText("wrong-pass");
        join.findViewById(R.id.wifi_join).performClick();
        later(35000);
        assertEquals("Unable to connect to Home", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A detector with GPS: its marker enables are read and changed from the settings screen, locking asks the detector. */
    private void withGpsTheDetectorKeepsMarkersAndLockouts() throws Exception {
        detector.powerOff();
        until(() -> BTManager.getState() != 3);
        detector.gps(new byte[]{0x1E, 0}, new byte[]{0x06, 0}); // speed trap and speed camera on
        detector.powerOn();
        passes(() -> BTManager.getState() == 3);
        unlock();
        passes(() -> !detector.received(0x17).isEmpty() && RadarService.mRadarService.isGpsEquipped());
        settle();

        PreferenceActivity prefs = (PreferenceActivity) AppHost.open(new Intent(app, Preferences.class));
        ListView radar = open(prefs.getListView(), "preference_radar_settings");
        String speedCamera = app.getString(R.string.preference_marker_SPEED_CAMERA);
        assertTrue(((CheckBoxPreference) row(radar, speedCamera)).isChecked());
        click(radar, speedCamera);
        settle();
        assertArrayEquals(new byte[]{0x02, 0}, detector.markers());

        detector.alert(K, 24150, 5, false);
        settle();
        AppHost.next().findViewById(R.id.btnLockout).performClick();
        settle();
        assertTrue(detector.lockRequested());
    }

    /** Settings, Wi-Fi row, then the connect row of the Wi-Fi screen. */
    private Activity wifiJoinScreen() {
        PreferenceActivity prefs = (PreferenceActivity) AppHost.open(new Intent(app, Preferences.class));
        click(prefs.getListView(), "this_is_the_wifi_option");
        Activity wifiSettings = AppHost.next();
        assertTrue(String.valueOf(wifiSettings), wifiSettings instanceof WiFiSettingActivity);
        wifiSettings.findViewById(R.id.rl_connect_to_wifi).performClick();
        Activity join = AppHost.next();
        assertTrue(String.valueOf(join), join instanceof WiFiConnectActivity);
        assertEquals("Home", ((TextView) join.findViewById(R.id.tv_current_ssid)).getText().toString());
        return join;
    }

    /* the settings screen */

    /** The row of the preference with this key or, for rows whose keys repeat (settings, bands, markers), this title. */
    private static Preference row(ListView rows, String keyOrTitle) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference p = (Preference) adapter.getItem(i);
            if (keyOrTitle.equals(p.getKey()) || p.getTitle() != null && keyOrTitle.equals(p.getTitle().toString())) {
                return p;
            }
        }
        throw new AssertionError("no row " + keyOrTitle);
    }

    /** Taps the row of this preference. */
    private static void click(ListView rows, String keyOrTitle) {
        Preference preference = row(rows, keyOrTitle);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == preference) {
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
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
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

    /** Lets the app's threads and timers (its 800 ms initialization passes, its connect steps) run until the condition holds. */
    private static void passes(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            settle();
            later(800);
        }
        assertTrue(done.getAsBoolean());
    }
}
