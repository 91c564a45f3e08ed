package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.NotificationCreator;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.AddressSearchActivity;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.screens.AlertHistory;
import com.dorneRa.screens.AlertScreen;
import com.dorneRa.screens.AlertactivitysubActivity;
import com.dorneRa.screens.CombineAlertScreen;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.WarningActivity;
import com.dorneRa.stubs.detector.DetectorStandIn;
import com.dorneRa.stubs.server.BackendServer;
import com.dorneRa.utils.ConstantCodes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * In name order: a "real" vote on the full-screen alert marks the app's next radar report as confirmed (a static
 * of the process), so that test runs last.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlertsTest {
    private static final byte[] SETTINGS = {0x43, 0x41, 0x56, 0x53, 0, 0x6F, 0x6F, 0x6F, 0x6F, 0x66};
    private static final long DAY = 24 * 3600 * 1000L;
    private Application app;
    private DetectorStandIn detector;
    /** the voice prompts the app played, in order */
    private final List<ShadowMediaPlayer> voices = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        // the phone's media player plays the short placeholder sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> voices.add(shadow));
    }

    @After
    public void end() throws Exception {
        AppHost.finishServerRequests();
        AppHost.closeAll();
        AppHost.bluetooth(false);
    }

    @Test
    public void combinedAlertOfASpeedWarningShowsTheWarningWithItsZoneInPlaceOfTheTypeIcon() throws Exception {
        openDashboard();
        AppHost.gps(39.5, -86.0, 15, 0);
        Activity combined = AppHost.open(new Intent(app, CombineAlertScreen.class)
                .putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), 0)
                .putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), 2)
                .putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), (int) 'K')
                .putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), 4));
        assertEquals(View.VISIBLE, combined.findViewById(R.id.imgSpeedWarning).getVisibility());
        assertEquals("2", text(combined, R.id.imgSpeedWarning));
        assertEquals(View.GONE, combined.findViewById(R.id.imgGPSAlertType).getVisibility());
        assertEquals(app.getString(R.string.k_alert), text(combined, R.id.txtAlertTitle));
    }

    @Test
    public void detectorAlertOnTheMapShowsItsPanelSoundAndNotificationItsButtonsActAndItEndsInTheHistory() throws Exception {
        // the user has turned on visual notifications and phone audio
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable_visual_notifications), true).commit();
        app.getSharedPreferences("VoicePreference", Context.MODE_PRIVATE).edit().putString("VoiceSettingValue", "Phone").commit();
        MapViewActivity map = mapWithDetector(41.9, -87.7, "D8:76:0A:00:01:01");

        detector.sendAlert('K', '4', 24150);
        until(() -> map.findViewById(R.id.layoutexpand).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.k_alert), text(map, R.id.tvradaralertband));
        assertEquals("24.150 GHz", text(map, R.id.tvradaralertfreq));
        assertEquals(4, lit(map.findViewById(R.id.llVolumeData)));
        assertTrue(tonePlayed(R.raw.k4));
        assertEquals("k_band_alert", app.getResources().getResourceEntryName(voices.get(0).getSourceResId()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("K", shadowOf(notifications).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.foreground_main), shadowOf(notifications)
                .getNotification(NotificationCreator.getNotificationId()).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        AppHost.screenshot(map, new File("target/screens"), "alerts-map-panel");

        // "cop spotted": a vote on the threat the server made of the app's report of this alert
        map.findViewById(R.id.llverifyreport).performClick();
        until(() -> liveAlertParameters.threatID != 0 && received("&tp=65&q1=" + liveAlertParameters.threatID + "&q2=1&"));
        int k = liveAlertParameters.threatID;
        assertTrue(recorded(k));
        map.findViewById(R.id.llradaralertmute).performClick();
        until(() -> detector.received('C', 'M').size() == 1);
        assertEquals(app.getString(R.string.alert_muted), text(map, R.id.tvmute));
        map.findViewById(R.id.llnotthere).performClick();
        assertEquals(app.getString(R.string.toast_unlock), text(map, R.id.tvnotverify));
        map.findViewById(R.id.btnexpand).performClick();
        map.findViewById(R.id.llnotthere).performClick();
        assertEquals(app.getString(R.string.toast_locked), text(map, R.id.tvnotverify));

        detector.sendAlertEnd();
        await(() -> map.findViewById(R.id.layoutexpand).getVisibility() == View.GONE);
        int ka = reported(map, 'A', 34700, 66, 2), laser = reported(map, 'L', 0, 69, 1);

        // newest first: each row's vote goes to the threat the server made of that alert's report
        RecyclerView list = openHistory(map).findViewById(R.id.rv_alert_history);
        int[] names = {R.string.laser_alert, R.string.ka_alert, R.string.k_alert}, ids = {laser, ka, k};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i + 1);
            assertEquals(app.getString(names[i]) + " " + app.getString(R.string.radar_detected), text(row, R.id.txtthreatname));
            String vote = "&tp=65&q1=" + ids[i] + "&q2=1&";
            long before = reports(vote);
            row.findViewById(R.id.llhistoryvoteup).performClick();
            until(() -> reports(vote) > before);
        }
    }

    /** A detector alert until the server has answered the app's report of it (type, q1), then its end; the threat's id. */
    private int reported(MapViewActivity map, int band, int frequency, int type, int q1) throws Exception {
        detector.sendAlert(band, '4', frequency);
        until(() -> liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == type && liveAlertParameters.threat_Q1 == q1);
        int id = liveAlertParameters.threatID;
        detector.sendAlertEnd();
        await(() -> map.findViewById(R.id.layoutexpand).getVisibility() == View.GONE);
        return id;
    }

    @Test
    public void sharedRadarOnTheMapIsKeptInTheHistoryWhereItOpensIsVotedAndIsDeleted() throws Exception {
        int radar = seed(38.504, -84.5, 66, 1);
        MapViewActivity map = mapWithDetector(38.5, -84.5, "D8:76:0A:00:01:02");
        for (int i = 1; i < 12 && map.findViewById(R.id.layoutexpand).getVisibility() != View.VISIBLE; i++) {
            AppHost.gps(38.5 + i * 0.0001, -84.5, 15, 0);
            Thread.sleep(300);
        }
        assertEquals(app.getString(R.string.shared_radar), text(map, R.id.tvradaralertname));

        Activity history = openHistory(map);
        RecyclerView list = history.findViewById(R.id.rv_alert_history);
        View row = list.getChildAt(1);
        row.findViewById(R.id.ic_history_alert_image).performClick();
        Activity detail = AppHost.next();
        assertTrue(detail instanceof AlertactivitysubActivity);
        assertEquals(app.getString(R.string.shared_radar) + " " + app.getString(R.string.k_alert), text(detail, R.id.tvradaralertname));

        assertTrue(row.findViewById(R.id.llhistoryvoteup).isShown() && row.findViewById(R.id.llhistorynotethere).isShown());
        row.findViewById(R.id.llhistoryvoteup).performClick();
        until(() -> received("&tp=65&q1=" + radar + "&q2=1&"));
        AppHost.idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.alerthistoryuserverified).getVisibility());

        int items = list.getAdapter().getItemCount();
        list.getChildAt(1).findViewById(R.id.llhistorynotethere).performClick();
        until(() -> received("&tp=65&q1=" + radar + "&q2=0&"));
        assertFalse(recorded(radar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(items - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void theFullScreenAlertOpensAwayFromTheMapItsButtonsActAndItClosesAtTheEndFrame() throws Exception {
        connect(openDashboard(), "D8:76:0A:00:01:03");
        AppHost.gps(39.9, -86.0, 15, 0);
        Object starts = receiverStarts();
        while (ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity") != null) {
            // started in the earlier tests
        }
        detector.sendAlert('X', '4', 10525);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity")) != null);
        assertEquals(AlertScreen.class.getName(), started[0].getComponent().getClassName());
        Activity alert = AppHost.open(started[0]);
        assertEquals(app.getString(R.string.x_alert), text(alert, R.id.txtAlertTitle));
        assertEquals("4", text(alert, R.id.txtSignalStrength));
        assertEquals("10.525 GHz", text(alert, R.id.txtAlertDetails));

        alert.findViewById(R.id.btnTrue).performClick();
        until(() -> received("&tp=64&q1=1&") && received("&tp=68&q1=1&"));
        alert.findViewById(R.id.btnSound).performClick();
        until(() -> detector.received('C', 'M').size() == 1);
        alert.findViewById(R.id.btnLockout).performClick();
        assertEquals(app.getString(R.string.toast_locked), text(ShadowToast.getLatestToast().getView(), R.id.text));
        alert.findViewById(R.id.btnLockout).performClick();
        assertEquals(app.getString(R.string.toast_unlocked), text(ShadowToast.getLatestToast().getView(), R.id.text));

        // the location permission withdrawn, in a run of the app that has had no fix yet
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CobraLocationManager.currentLocation = null;
        alert.findViewById(R.id.btnTrue).performClick();
        alert.findViewById(R.id.btnFalse).performClick();
        until(() -> detector.received('C', 'M').size() == 2);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        detector.sendAlertEnd();
        until(alert::isFinishing);
    }

    @Test
    public void historyDropsAlertsOlderThanAWeekAndRefusesVotesAfterADay() throws Exception {
        connect(openDashboard(), "D8:76:0A:00:01:04");
        record(8);
        record(2);
        Activity history = AppHost.open(new Intent(app, AlertHistory.class));
        RecyclerView list = history.findViewById(R.id.rv_alert_history);
        assertFalse(recorded(108));
        assertTrue(recorded(102));

        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the oldest, below the earlier tests' alerts
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.llhistoryvoteup).performClick();
        assertEquals(app.getString(R.string.twentyfourhours), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.llhistorynotethere).performClick();
        assertEquals(app.getString(R.string.twentyfourhours), ShadowToast.getTextOfLatestToast());
        assertTrue(recorded(102));
        Thread.sleep(500);
        AppHost.idle();
        assertFalse(received("&q1=102&"));
    }

    @Test
    public void searchingAnAddressOfflineOpensTheWarningWhichATouchCloses() throws Exception {
        DashboardActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.dashboard_view_main_menu).performClick();
        ((ListView) dashboard.findViewById(R.id.menu_listview)).performItemClick(null, 0, 0);
        MapViewActivity map = (MapViewActivity) AppHost.next();
        map.findViewById(R.id.btnMapMenu).performClick();
        ((ListView) map.findViewById(R.id.menu_listview)).performItemClick(null, 4, 0);
        Activity search = AppHost.next();
        assertTrue(search instanceof AddressSearchActivity);
        search.findViewById(R.id.txtAddress).performClick();
        // the place search screen answers with a place, then the phone loses its network
        shadowOf(search).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("place_name", "Navy Pier").putExtra("place_lat", 41.89).putExtra("place_lng", -87.6));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        search.findViewById(R.id.btngetdirections).performClick();
        Activity warning = AppHost.next();
        assertTrue(warning instanceof WarningActivity);
        assertEquals(app.getString(R.string.NO_INTERNET_CONNECTION), text(warning, R.id.tvSecond));
        long now = SystemClock.uptimeMillis();
        warning.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(warning.isFinishing());
    }

    @Test
    public void locationAndDetectorAlertsTogetherShareTheDualPanelUntilTheDetectorsEnds() throws Exception {
        seed(40.504, -86.5, 64, 2);
        MapViewActivity map = mapWithDetector(40.5, -86.5, "D8:76:0A:00:01:06");
        for (int i = 1; i < 20 && map.findViewById(R.id.lllocationalert).getVisibility() != View.VISIBLE; i++) {
            AppHost.gps(40.5 + i * 0.00015, -86.5, 15, 0);
            Thread.sleep(300);
        }
        assertEquals(app.getString(R.string.speed_camera), text(map, R.id.tvlocationalert));

        Object starts = receiverStarts();
        while (ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity") != null) {
            // started before the detector alert
        }
        detector.sendAlert('K', '4', 24150);
        until(() -> map.findViewById(R.id.alertdual).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.k_alert), text(map, R.id.tvdualradaralertband));
        assertEquals("24.150 GHz", text(map, R.id.tvdualradaralertfreq));
        assertEquals(app.getString(R.string.speed_camera), text(map, R.id.tvduallocationalert));
        // the full-screen alert of both, where the code routes them
        Activity combined = AppHost.open(ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity"));
        assertTrue(combined instanceof CombineAlertScreen);
        assertEquals(app.getString(R.string.k_alert), text(combined, R.id.txtAlertTitle));
        assertEquals("4", text(combined, R.id.txtSignalStrength));
        // a laser alert, then K again, each brought to the screen on top (singleTop)
        detector.sendAlert('L', '4', 0);
        newIntent(combined, starts, 'L');
        assertEquals(View.GONE, combined.findViewById(R.id.alertTxtRL).getVisibility());
        detector.sendAlert('K', '3', 24150);
        newIntent(combined, starts, 'K');
        assertEquals(View.VISIBLE, combined.findViewById(R.id.alertTxtRL).getVisibility());
        assertEquals("3", text(combined, R.id.txtSignalStrength));
        detector.sendAlertEnd();
        await(() -> map.findViewById(R.id.lldualradaralert).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, map.findViewById(R.id.llduallocationalert).getVisibility());
    }

    /** The app's next start of the combined alert screen for this radar band, delivered to the one on top. */
    private static void newIntent(Activity screen, Object starts, int band) throws InterruptedException {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity")) != null
                && started[0].getIntExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), 0) == band);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, started[0]);
        AppHost.idle();
    }

    /** A shared alert of this many days ago, as the map records it. */
    private static void record(int daysAgo) {
        AlertHistoryDb row = new AlertHistoryDb();
        row.threatid = 100 + daysAgo;
        row.threat_type = 66;
        row.threat_name = "K alert";
        row.threat_qualifier1 = 1;
        row.threatLat = 40.0;
        row.threatLng = -86.0;
        row.date_time = "10:00 AM";
        row.ThreatLevelDecayTime = String.valueOf(System.currentTimeMillis() - daysAgo * DAY);
        row.verificationtype = 3;
        row.verificationsubtype = 3;
        row.modelname = "iRad 900";
        ThreatStoreDBOpenHelper.getInstance().Addalerthistorydata(row);
    }

    /** Whether the history holds an alert of this threat. */
    private static boolean recorded(int threatId) {
        Cursor rows = new AlertHistoryDb().dataavailable();
        while (rows.moveToNext()) {
            if (rows.getInt(1) == threatId) {
                return true;
            }
        }
        return false;
    }

    private Activity openHistory(MapViewActivity map) {
        map.findViewById(R.id.btnMapMenu).performClick();
        ((ListView) map.findViewById(R.id.menu_listview)).performItemClick(null, 3, 0);
        Activity history = AppHost.next();
        assertTrue(history instanceof AlertHistory);
        return history;
    }

    /** Bluetooth on, past the first screens, the app up with its services. */
    private static DashboardActivity openDashboard() throws Exception {
        AppHost.bluetooth(true);
        AppHost.launch();
        DashboardActivity dashboard = (DashboardActivity) AppHost.next();
        for (Service s = AppHost.nextService(); s != null; s = AppHost.nextService()) {
            AppHost.answerBinds(s);
        }
        return dashboard;
    }

    /** The detector paired, then found and connected by the app when the device list opens. */
    private void connect(DashboardActivity dashboard, String address) throws Exception {
        detector = new DetectorStandIn(address, "iRadar", "iRad 900", "1.02.003", SETTINGS);
        AppHost.pair(detector.device());
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        AppHost.next();
        await(() -> DetectorData.getModelNum().equals("iRad 900"));
    }

    /** Detector connected, a location fix, then the map from the dashboard's menu. */
    private MapViewActivity mapWithDetector(double lat, double lon, String address) throws Exception {
        DashboardActivity dashboard = openDashboard();
        connect(dashboard, address);
        AppHost.gps(lat, lon, 15, 0);
        dashboard.findViewById(R.id.dashboard_view_main_menu).performClick();
        ((ListView) dashboard.findViewById(R.id.menu_listview)).performItemClick(null, 0, 0);
        return (MapViewActivity) AppHost.next();
    }

    /**
     * Where the activities the app starts from its broadcast receivers are recorded: Android starts them through
     * the context the receiver was given, which LocalBroadcastManager (a static instance) keeps from the class's
     * first test.
     */
    private static Object receiverStarts() {
        Context context = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mAppContext");
        Object thread = ReflectionHelpers.getField(((Application) context).getBaseContext(), "mMainThread");
        return Shadow.extract(ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation"));
    }

    /** Whether the replacement server got a report (ReportGET1) with this in its query. */
    private static boolean received(String part) {
        return reports(part) > 0;
    }

    /** How many reports (ReportGET1) with this in their query the replacement server got. */
    private static long reports(String part) {
        synchronized (BackendServer.received) {
            return BackendServer.received.stream().filter(r -> r.startsWith("ReportGET1?") && r.contains(part)).count();
        }
    }

    /** Whether the app's sound pool played this tone. */
    private static boolean tonePlayed(int raw) throws Exception {
        Field pool = Class.forName("com.dorneRa.AudioManager.SoundPoolManager").getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(raw);
    }

    /** The lit bars of a strength display. */
    private static int lit(ViewGroup bars) {
        int lit = 0;
        for (int i = 0; i < bars.getChildCount(); i++) {
            lit += shadowOf(bars.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.tools_volume_bg_gray ? 0 : 1;
        }
        return lit;
    }

    /** Lets the app's threads and the detector run, with the app's clock moving on, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** As await, with the app's clock standing (an alert on screen times out two seconds after the detector's last frame). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int seed(double lat, double lon, int type, int q1) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.serverPort()
                + "/api/3.0/ReportGET1?aid=seed&tp=" + type + "&q1=" + q1 + "&q2=2&lats=" + lat + "&lons=" + lon).openConnection();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("result").getJSONObject(0).getInt("id");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
