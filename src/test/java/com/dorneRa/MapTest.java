package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.map.AddressSearchActivity;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.screens.AboutActivity;
import com.dorneRa.screens.AlertHistory;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.FullTutorialScreen;
import com.dorneRa.screens.InAppItemsActivity;
import com.dorneRa.screens.SocialActivity;
import com.dorneRa.settings.Preferences;
import com.dorneRa.stubs.server.BackendServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapTest {
    private Application app;
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
    }

    /** Android ends the activities with the process; here the next test's app would still reach them. */
    @After
    public void end() throws Exception {
        AppHost.finishServerRequests();
        for (ActivityController<?> c : shown) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void threatsOfTheCurrentCellAreMarkersAndTappingOneVotesOnIt() throws Exception {
        int camera = seed(41.904, -87.7, "tp=64&q1=2&q2=2");
        seed(41.906, -87.7, "tp=66&q1=1&q2=0");
        MapViewActivity map = openMap();
        AppHost.gps(41.9, -87.7, 15, 0);
        AppHost.await(() -> ThreatStoreDBOpenHelper.getInstance().fetchthreatInfo("" + camera));
        Marker marker = AppHost.await(() -> markers().stream().filter(m -> m.getPosition().latitude == 41.904).findFirst().orElse(null));
        assertEquals(app.getString(R.string.speed_camera), marker.getTitle());
        // a K band threat that a detector reported
        Marker kBand = AppHost.await(() -> markers().stream().filter(m -> m.getPosition().latitude == 41.906).findFirst().orElse(null));
        assertEquals(app.getString(R.string.k_band_settings), kBand.getTitle());
        Object icon = ReflectionHelpers.getField(ReflectionHelpers.getField(kBand, "options"), "icon");
        assertTrue(((Bitmap) ReflectionHelpers.getField(icon, "bitmap")).sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.ic_alert_radar_red_white)));

        assertTrue(map.onMarkerClick(marker));
        assertTrue(marker.isInfoWindowShown());
        assertEquals(app.getString(R.string.speed_camera), ((TextView) map.findViewById(R.id.balloon_item_title)).getText().toString());
        AppHost.screenshot(map, new File("target/screens"), "map_callout");
        map.findViewById(R.id.btnVoteRealBelow).performClick();
        String vote = AppHost.await(() -> BackendServer.received.stream().filter(r -> r.startsWith("ReportGET1?") && r.contains("tp=65&")).findFirst().orElse(null));
        assertTrue(vote, vote.contains("q1=" + camera + "&q2=1&"));
    }

    @Test
    public void theMapOnceShownIsWhereTheNextStartOpens() throws Exception {
        openMap();
        AppHost.launch();
        AppHost.idle();
        show(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void parkedCarCalloutRoutesToTheCarAndRouteEndAndCarAreRemovedByTouchesOnTheirCallouts() throws Exception {
        MapViewActivity map = openMap();
        AppHost.gps(40.0, -86.0, 0, 0);
        map.onMapLongClick(new LatLng(40.001, -86.001));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Marker car = AppHost.await(() -> markers().stream().filter(m -> m.getPosition().latitude == 40.001).findFirst().orElse(null));

        assertTrue(map.onMarkerClick(car));
        touchCallout(map, R.id.rlGetDirections);
        AppHost.await(() -> car.getPosition().equals(RoutingState.mStaticRouteDestination) ? true : null);
        Marker end = AppHost.await(() -> markers().stream().filter(m -> m != car && m.getPosition().equals(car.getPosition())).findFirst().orElse(null));

        assertTrue(map.onMarkerClick(end));
        touchCallout(map, R.id.btnRemoveBalloon);
        assertFalse(markers().contains(end));
        assertFalse(RoutingState.isStaticRouteAvailable());

        assertTrue(map.onMarkerClick(car));
        touchCallout(map, R.id.rlRemoveParkingLocation);
        assertFalse(markers().contains(car));

        // a police report from the map, which the server accepts
        map.onMapLongClick(new LatLng(40.002, -86.002));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppHost.finishServerRequests();
        assertEquals(app.getString(R.string.user_report_accepted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leftMenuOpensEachScreenItLists() throws Exception {
        MapViewActivity map = openMap();
        List<Class<?>> expected = Arrays.asList(null, DeviceListActivity.class, Preferences.class, AlertHistory.class,
                AddressSearchActivity.class, InAppItemsActivity.class, FullTutorialScreen.class, SocialActivity.class, AboutActivity.class);
        for (int i = 0; i < expected.size(); i++) {
            map.findViewById(R.id.btnMapMenu).performClick();
            ListView items = map.findViewById(R.id.menu_listview);
            assertEquals(expected.size(), items.getAdapter().getCount());
            items.performItemClick(null, i, 0);
            AppHost.idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(expected.get(i) == null ? null : expected.get(i).getName(), started == null ? null : started.getComponent().getClassName());
            if (started != null) {
                AppHost.open(started);
            }
        }
    }

    /** From the start (skipped login) to the dashboard, whose menu opens the map. */
    private MapViewActivity openMap() throws Exception {
        AppHost.launch();
        Activity dashboard = AppHost.next();
        assertTrue(dashboard instanceof DashboardActivity);
        for (Service s = AppHost.nextService(); s != null; s = AppHost.nextService()) {
            AppHost.answerBinds(s);
        }
        dashboard.findViewById(R.id.dashboard_view_main_menu).performClick();
        ((ListView) dashboard.findViewById(R.id.menu_listview)).performItemClick(null, 0, 0);
        AppHost.idle();
        return show(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the map screen the app started (as AppHost.open does), keeping it to be ended after the test. */
    private MapViewActivity show(Intent intent) {
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MapViewActivity> c = Robolectric.buildActivity(MapViewActivity.class, intent).setup();
        shown.add(c);
        AppHost.idle();
        return c.get();
    }

    /** The markers on the stand-in map (it draws nothing, so they are read from it). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers() throws Exception {
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return new ArrayList<>((List<Marker>) f.get(MapViewActivity.map));
    }

    /** A finger on a button of the shown callout, where the map draws it, through the map view. */
    private static void touchCallout(MapViewActivity map, int button) throws Exception {
        View mapView = map.findViewById(R.id.mapview);
        View callout = ReflectionHelpers.getField(mapView, "infoWindow");
        View b = callout.findViewById(button);
        float x = callout.getLeft() + b.getLeft() + b.getWidth() / 2f, y = callout.getTop() + b.getTop() + b.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static int seed(double lat, double lon, String threat) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.serverPort()
                + "/api/3.0/ReportGET1?aid=seed&" + threat + "&lats=" + lat + "&lons=" + lon).openConnection();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("result").getJSONObject(0).getInt("id");
    }
}
