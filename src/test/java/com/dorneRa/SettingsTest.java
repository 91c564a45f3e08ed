package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.GPSAlertListSettings;
import com.dorneRa.screens.GPSAlertSettings;
import com.dorneRa.screens.RadarAlertListSettings;
import com.dorneRa.screens.RadarAlertSettings;
import com.dorneRa.screens.SettingsScreenActivity;
import com.dorneRa.screens.UnitInfoScreen;
import com.dorneRa.screens.UserSettingsActivity;
import com.dorneRa.screens.UserSettingsListActivity;
import com.dorneRa.screens.iRadarSettingsAct;
import com.dorneRa.settings.Preferences;
import com.dorneRa.stubs.detector.DetectorStandIn;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    @Before
    public void start() throws Exception {
        AppHost.startApplication();
    }

    @Test
    public void preferencesFromTheMenuAreSavedTakeEffectAndAreReadAgainOnReopening() throws Exception {
        PreferenceActivity prefs = preferencesFromMapMenu(openApp());
        // Row 1 is the detector row: it depends on whether another test of this JVM left a detector connected.
        List<String> rows = keys(prefs.getListView());
        assertEquals("preference_category_device", rows.get(0));
        assertEquals(Arrays.asList("preference_category_alerts",
                "key_community_radar", "alert_settings_style", "key_preference_speed_limits", "preference_alert_sounds",
                "enable_audio_alerts", "enable_visual_notifications", "preference_category_app", "key_preferences_alert_audio",
                "preference_speed_units", "key_preference_day_night_mode", "preference_current_location_icon",
                "key_enable_car_finder", "enable_disable_auto_lock", "key_preference_usage_analytics"), rows.subList(2, rows.size()));
        AppHost.screenshot(prefs, new File("target/screens"), "settings-preferences");

        click(open(prefs, "key_preferences_alert_audio"), "enable_alert_audio_phone");
        click(open(prefs, "preference_speed_units"), "enable_km_h");
        click(open(prefs, "key_preference_day_night_mode"), "enable_night");
        click(open(prefs, "preference_current_location_icon"), "enable_arrow");
        click(open(prefs, "alert_settings_style"), "enable_speed_cameras");
        for (String key : new String[]{"key_enable_car_finder", "enable_disable_auto_lock", "enable_audio_alerts",
                "enable_visual_notifications", "key_preference_usage_analytics"}) {
            click(prefs.getListView(), key);
        }

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.voice_phone), PersistentStoreHelper.getVoiceModeSetting());
        assertEquals(app.getString(R.string.kph), PersistentStoreHelper.getSpeedUnits());
        assertFalse(ThreatValidation.isThreatSettingOn(22, null));
        assertEquals(102, PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.CAR_FINDER_SETTING.name()));
        assertEquals(102, PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name()));
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(stored.getBoolean("enable_visual_notifications", false));
        assertFalse(stored.getBoolean("enable_audio_alerts", true));
        assertFalse(stored.getBoolean("key_preference_usage_analytics", true));

        prefs.finish();
        PreferenceActivity again = (PreferenceActivity) AppHost.open(new Intent(app, Preferences.class));
        for (String key : new String[]{"enable_alert_audio_phone", "enable_km_h", "enable_night", "enable_arrow", "enable_visual_notifications"}) {
            assertTrue(key, ((TwoStatePreference) again.findPreference(key)).isChecked());
        }
        for (String key : new String[]{"enable_mph", "enable_day", "enable_car", "enable_speed_cameras", "key_enable_car_finder",
                "enable_disable_auto_lock", "enable_audio_alerts", "key_preference_usage_analytics"}) {
            assertFalse(key, ((TwoStatePreference) again.findPreference(key)).isChecked());
        }
    }

    @Test
    public void aSoundChoicePlaysItsPreviewAndIsKeptOnlyByOk() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        PreferenceActivity prefs = preferencesFromMapMenu(openApp());
        ListView sounds = open(prefs, "preference_alert_sounds");
        ListPreference sound = (ListPreference) prefs.findPreference("k_band_alert");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        // Nothing stored yet: Ok without a choice keeps nothing, and Cancel drops a previewed choice.
        click(sounds, "k_band_alert");
        ((AlertDialog) sound.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        click(sounds, "k_band_alert");
        ((AlertDialog) sound.getDialog()).getListView().performItemClick(null, 2, 0);
        ((AlertDialog) sound.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertNull(stored.getString("k_band_alert", null));

        click(sounds, "k_band_alert");
        ListView choices = ((AlertDialog) sound.getDialog()).getListView();
        choices.performItemClick(null, 2, 0);
        await(() -> !played.isEmpty());
        int voice = app.getResources().getIdentifier("voicekhit", "raw", app.getPackageName());
        assertTrue(voice != 0);
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + voice)), played.get(0));
        ((AlertDialog) sound.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Voice", stored.getString("k_band_alert", null));
        assertEquals("Voice", sound.getSummary());
    }

    @Test
    public void settingsHubOpensItsThreeRows() {
        Activity hub = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), SettingsScreenActivity.class));
        hub.findViewById(R.id.ll_alertSetting).performClick();
        assertTrue(AppHost.next() instanceof UserSettingsListActivity);
        hub.findViewById(R.id.ll_appSetting).performClick();
        assertTrue(AppHost.next() instanceof RadarAlertListSettings);
        hub.findViewById(R.id.ll_deviceSetting).performClick();
        assertTrue(AppHost.next() instanceof GPSAlertListSettings);
    }

    @Test
    public void tabScreensSwitchByTabAndByAFlingButNotByAShortDrag() throws Exception {
        openApp().onSlideMenuItemClick(R.id.item_settings);
        Activity user = AppHost.next();
        assertTrue(user instanceof UserSettingsActivity);
        fling(user, 150, 100);
        assertNull(AppHost.next());
        user.findViewById(R.id.iradar_gpssetting_button).performClick();
        Activity gps = AppHost.next();
        assertTrue(gps instanceof GPSAlertSettings);
        assertTrue(user.isFinishing());
        fling(gps, 300, 20);
        Activity unit = AppHost.next();
        assertTrue(unit instanceof UnitInfoScreen);
        assertTrue(gps.isFinishing());
        fling(unit, 20, 300);
        assertTrue(AppHost.next() instanceof GPSAlertSettings);
        fling(AppHost.open(new Intent(RuntimeEnvironment.getApplication(), RadarAlertListSettings.class)), 20, 300);
        Activity back = AppHost.next();
        assertTrue(back instanceof UserSettingsActivity);
        back.findViewById(R.id.iradar_alertsetting_button).performClick();
        assertTrue(AppHost.next() instanceof RadarAlertSettings);
    }

    @Test
    public void withTheDetectorConnectedOverSpeedOpensAtOnceAndADetectorSettingChangeReachesTheDetector() throws Exception {
        DashboardActivity dashboard = openApp();
        DetectorStandIn detector = new DetectorStandIn("D8:76:0A:00:00:02", "iRadar", "iRad 900", "1.02.003",
                (byte) 0x43, (byte) 0x41, (byte) 0x56, (byte) 0x53, (byte) 0, (byte) 0x6F, (byte) 0x6F, (byte) 0x6F, (byte) 0x6F, (byte) 0x66);
        connect(dashboard, detector, "iRad 900");

        PreferenceActivity prefs = preferencesFromMapMenu(dashboard);
        assertEquals("preference_radar_settings_iradar", keys(prefs.getListView()).get(1));
        ListView overSpeed = open(prefs, "key_preference_speed_limits");
        assertEquals(Arrays.asList("-1", "0", "5", "10", "15", "20", "25", "30"), keys(overSpeed));
        click(overSpeed, "10");
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(prefs).getString("key_preference_speed_limits", null));
        assertEquals(10, RadarService.mRadarService.getOverSpeedWarningDoubleToInt());

        click(prefs.getListView(), "preference_radar_settings_iradar");
        Activity detectorSettings = AppHost.next();
        assertTrue(detectorSettings instanceof iRadarSettingsAct);
        assertEquals(View.GONE, detectorSettings.findViewById(R.id.TableRowAutoLock).getVisibility());
        AppHost.screenshot(detectorSettings, new File("target/screens"), "settings-detector");
        ToggleButton xBand = detectorSettings.findViewById(R.id.tgbXBand);
        assertTrue(xBand.isChecked());
        xBand.performClick();
        await(() -> !detector.received('M', 'X').isEmpty());
        assertEquals(102, detector.received('M', 'X').get(0)[6]);

        AppHost.bluetooth(false);
        await(detectorSettings::isFinishing);
        assertEquals(View.GONE, detectorSettings.findViewById(R.id.TableRowDispTimer).getVisibility());
    }

    @Test
    public void autoCityHighwayOnA9200ShowsItsSpeedBarWhenChosenAndWhenTheScreenOpensAgain() throws Exception {
        // the mode follows the phone's speed: location allowed, a fix
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DashboardActivity dashboard = openApp();
        DetectorStandIn detector = new DetectorStandIn("D8:76:0A:00:00:03", "iRadar", "iRad 9200", "1.02.003",
                (byte) 0x68, (byte) 0x41, (byte) 0x56, (byte) 0x53, (byte) 0, (byte) 0x6F, (byte) 0x6F, (byte) 0x6F, (byte) 0x6F, (byte) 0x66);
        connect(dashboard, detector, "iRad 9200");
        AppHost.gps(39.5, -85.5, 15, 0);

        Activity detectorSettings = AppHost.open(new Intent(dashboard, iRadarSettingsAct.class));
        assertEquals(View.GONE, detectorSettings.findViewById(R.id.llAuto).getVisibility());
        detectorSettings.findViewById(R.id.btnAuto).performClick();
        assertEquals(View.VISIBLE, detectorSettings.findViewById(R.id.llAuto).getVisibility());
        assertEquals(PersistentStoreHelper.getAutoCityHWSpeedValue() + " " + PersistentStoreHelper.getSpeedUnits(),
                ((TextView) detectorSettings.findViewById(R.id.speed_value)).getText().toString());
        await(() -> !detector.received('M', 'C').isEmpty());

        Activity again = AppHost.open(new Intent(dashboard, iRadarSettingsAct.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.llAuto).getVisibility());
        AppHost.bluetooth(false);
    }

    /** The detector paired and connected from the device list, its model read. */
    private static void connect(DashboardActivity dashboard, DetectorStandIn detector, String model) throws Exception {
        AppHost.pair(detector.device());
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        AppHost.next();
        await(() -> DetectorData.getModelNum().equals(model));
    }

    /** Past the first screens, Bluetooth on, the app's services running and bindable: the dashboard. */
    private static DashboardActivity openApp() throws Exception {
        AppHost.bluetooth(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit()
                .putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        AppHost.launch();
        DashboardActivity dashboard = (DashboardActivity) AppHost.next();
        Service service;
        boolean started = false;
        while ((service = AppHost.nextService()) != null) {
            if (service instanceof RadarService) {
                AppHost.answerBinds(service);
                started = true;
            }
        }
        if (!started) {
            // The app starts its services once per process (a static flag), and this JVM's earlier
            // test was that process: they are running, as the system would keep them.
            Robolectric.buildService(CobraBTRadarService.class).create().startCommand(0, 1);
            AppHost.answerBinds(Robolectric.buildService(RadarService.class).create().startCommand(0, 1).get());
        }
        return dashboard;
    }

    private static PreferenceActivity preferencesFromMapMenu(DashboardActivity dashboard) {
        dashboard.onSlideMenuItemClick(R.id.item_map);
        ((MapViewActivity) AppHost.next()).onSlideMenuItemClick(R.id.item_settings);
        return (PreferenceActivity) AppHost.next();
    }

    private static List<String> keys(ListView rows) {
        List<String> keys = new ArrayList<>();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            keys.add(((Preference) adapter.getItem(i)).getKey());
        }
        return keys;
    }

    /** Taps the row of this preference in a settings list. */
    private static void click(ListView rows, String key) {
        int at = keys(rows).indexOf(key);
        assertTrue(key, at >= 0);
        rows.performItemClick(null, at, 0);
        AppHost.idle();
    }

    /** Taps a nested screen's row and returns the list it shows. */
    private static ListView open(PreferenceActivity prefs, String key) {
        click(prefs.getListView(), key);
        return ((PreferenceScreen) prefs.findPreference(key)).getDialog().findViewById(android.R.id.list);
    }

    private static void fling(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        AppHost.idle();
    }

    /** Lets the app's threads and the detector run, with the app's clock moving on, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
