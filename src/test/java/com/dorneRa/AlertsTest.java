package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.stubs.detector.DetectorStandIn;
import com.dorneRa.stubs.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlertsTest {
    private static final byte[] SETTINGS = {0x43, 0x41, 0x56, 0x53, 0, 0x6F, 0x6F, 0x6F, 0x6F, 0x66};
    private Application app;
    private final List<ShadowMediaPlayer> voices = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> voices.add(shadow));
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
    }

    @After
    public void end() {
        AppHost.closeAll();
        AppHost.bluetooth(false);
    }

    @Test
    public void detectorAlertOnTheMap() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable_visual_notifications), true).commit();
        app.getSharedPreferences("VoicePreference", Context.MODE_PRIVATE).edit().putString("VoiceSettingValue", "Phone").commit();
        MapViewActivity map = mapWithDetector();
        DetectorStandIn detector = current;
        detector.sendAlert('K', '4', 24150);
        await(() -> map.findViewById(R.id.layoutexpand).getVisibility() == View.VISIBLE);
        System.out.println("BAND " + text(map, R.id.tvradaralertband) + " FREQ " + text(map, R.id.tvradaralertfreq) + " NAME " + text(map, R.id.tvradaralertname)
                + " VERIFY " + text(map, R.id.tvverify) + " NOT " + text(map, R.id.tvnotverify));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("NOTIF " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("SOUNDPOOL k4 " + played(R.raw.k4));
        for (ShadowMediaPlayer v : voices) System.out.println("VOICE " + app.getResources().getResourceEntryName(v.getSourceResId()));
        System.out.println("NEXT " + shadowOf(app).getNextStartedActivity());
        await(() -> BackendServer.received.stream().anyMatch(r -> r.contains("tp=66")));
        Thread.sleep(500);
        AppHost.idle();
        map.findViewById(R.id.llverifyreport).performClick();
        Thread.sleep(1000);
        AppHost.idle();
        System.out.println("SERVER " + BackendServer.received);
        map.findViewById(R.id.llradaralertmute).performClick();
        AppHost.idle();
        Thread.sleep(300);
        System.out.println("MUTE " + text(map, R.id.tvmute) + " sent " + detector.received('C', 'M').size());
        map.findViewById(R.id.llnotthere).performClick();
        AppHost.idle();
        System.out.println("LOCK " + text(map, R.id.tvnotverify) + " expand " + map.findViewById(R.id.layoutexpand).getVisibility());
        AppHost.screenshot(map, new File("target/screens"), "alert-panel");
        detector.sendAlertEnd();
        await(() -> map.findViewById(R.id.layoutexpand).getVisibility() == View.GONE);
        Thread.sleep(2000);
        gps(41.9001, -87.7, 15, 90);
        Thread.sleep(2000);
        gps(41.9002, -87.7, 15, 90);
        System.out.println("SERVER2 " + BackendServer.received);
        Cursor c = new AlertHistoryDb().dataavailable();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder("ROW");
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i));
            System.out.println(sb);
        }
    }

    @Test
    public void shared() throws Exception {
        int radar = seed(38.504, -84.5, 66, 1);
        MapViewActivity map = mapWithDetector(38.5, -84.5);
        for (int i = 1; i < 12 && map.findViewById(R.id.layoutexpand).getVisibility() != View.VISIBLE; i++) {
            gps(38.5 + i * 0.0001, -84.5, 15, 0);
            Thread.sleep(300);
        }
        System.out.println("SHARED " + radar + " BAND " + text(map, R.id.tvradaralertband) + " NAME " + text(map, R.id.tvradaralertname) + " T " + text(map, R.id.tvradaralerttime));
        AppHost.screenshot(map, new File("target/screens"), "shared-panel");
        Cursor c = new AlertHistoryDb().dataavailable();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder("ROW");
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i));
            System.out.println(sb);
        }
        map.findViewById(R.id.btnMapMenu).performClick();
        ((ListView) map.findViewById(R.id.menu_listview)).performItemClick(null, 3, 0);
        Activity history = AppHost.next();
        RecyclerView list = history.findViewById(R.id.rv_alert_history);
        System.out.println("HIST " + history + " items " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        AppHost.screenshot(history, new File("target/screens"), "history");
    }

    private static int seed(double lat, double lon, int type, int q1) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.serverPort()
                + "/api/3.0/ReportGET1?aid=seed&tp=" + type + "&q1=" + q1 + "&q2=2&lats=" + lat + "&lons=" + lon).openConnection();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("result").getJSONObject(0).getInt("id");
    }

    private static boolean played(int raw) throws Exception {
        Field f = Class.forName("com.dorneRa.AudioManager.SoundPoolManager").getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(null)).wasResourcePlayed(raw);
    }

    private DetectorStandIn current;

    private MapViewActivity mapWithDetector() throws Exception {
        return mapWithDetector(41.9, -87.7);
    }

    private MapViewActivity mapWithDetector(double lat, double lon) throws Exception {
        AppHost.bluetooth(true);
        AppHost.launch();
        DashboardActivity dashboard = (DashboardActivity) AppHost.next();
        for (Service s = AppHost.nextService(); s != null; s = AppHost.nextService()) {
            AppHost.answerBinds(s);
        }
        current = new DetectorStandIn("D8:76:0A:00:01:01", "iRadar", "iRad 900", "1.02.003", SETTINGS);
        AppHost.pair(current.device());
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        AppHost.next();
        await(() -> DetectorData.getModelNum().equals("iRad 900"));
        gps(lat, lon, 15, 0);
        dashboard.findViewById(R.id.dashboard_view_main_menu).performClick();
        ((ListView) dashboard.findViewById(R.id.menu_listview)).performItemClick(null, 0, 0);
        return (MapViewActivity) AppHost.next();
    }

    private static long gpsNanos;

    private static void gps(double lat, double lon, float speed, float bearing) {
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

    /** Lets the app's threads and the detector run, with the app's clock moving on, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
