package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.GPSAlertScreen;
import com.dorneRa.screens.ReportLocationSubMenuActivity;
import com.dorneRa.screens.SimulationActivity;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.screens.UserReportedAlertScreen;
import com.dorneRa.stubs.detector.DetectorStandIn;
import com.dorneRa.stubs.server.BackendServer;
import com.dorneRa.utils.ConstantCodes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ThreatsTest {
    private Application app;
    /** The application that the app's local broadcasts are delivered in (LocalBroadcastManager keeps the first one of the JVM): activities its receivers start are found there. */
    private Application receivers;

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
    }

    @After
    public void finishRequests() throws Exception {
        AppHost.finishServerRequests();
    }

    @Test
    public void locationFixDownloadsTheThreatsOfItsCellAndDrivingOnBringsTheNewOnes() throws Exception {
        int camera = seed(41.904, -87.7, 64, 2);
        startToDashboard();
        assertTrue(asked(r -> r.startsWith("Register?")));
        assertTrue(asked(r -> r.startsWith("Regions?")));
        List<Intent> downloaded = listen(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
        List<Intent> pushed = listen(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name());
        AppHost.gps(41.9, -87.7, 15, 0);
        ThreatObject stored = AppHost.await(() -> ThreatStoreDBOpenHelper.getInstance().fetchthreatInfo("" + camera));
        assertEquals(41.904, stored.m_ThreatVector.startLatitude, 1e-6);
        assertEquals(64, stored.m_ThreatType);
        assertTrue(asked(r -> r.startsWith("Areas_chain?") && r.contains("gid=92,126&")));
        AppHost.await(() -> downloaded.isEmpty() ? null : true);
        finishRequests();

        // another user reports a camera; 30 s of driving later the app asks for the cell's changes
        int later = seed(41.95, -87.7, 64, 1);
        AppHost.gps(41.906, -87.7, 15, 0);
        assertNotNull(AppHost.await(() -> ThreatStoreDBOpenHelper.getInstance().fetchthreatInfo("" + later)));
        AppHost.await(() -> pushed.stream().anyMatch(i -> i.getIntegerArrayListExtra(ConstantCodes.AlertParameters.THREAT_ADD_LIST.name()).contains(later)) ? true : null);
    }

    @Test
    public void radarReportedAheadMakesTheDashboardShowARadarZone() throws Exception {
        seed(38.504, -84.5, 66, 1);
        Activity dashboard = startToDashboard();
        assertEquals(app.getString(R.string.medium_threat), threatLevelDrivingNorth(dashboard, 38.5, -84.5));
    }

    @Test
    public void radarReportedHeadingJustPastNorthAheadOnARoadRunningNorthShowsARadarZone() throws Exception {
        // reported heading 5; the zone lies a little west of the road, so its bearing is about 355
        seed(35.504, -84.50045, 66, 1, 5);
        Activity dashboard = startToDashboard();
        assertEquals(app.getString(R.string.medium_threat), threatLevelDrivingNorth(dashboard, 35.5, -84.5));
    }

    @Test
    public void speedBoxOpensTheSubscriptionScreenWhoseQrCheckAtItsFixedHostEndsInANetworkError() throws Exception {
        Activity dashboard = startToDashboard();
        dashboard.findViewById(R.id.speed_box).performClick();
        Activity subscription = AppHost.next();
        assertTrue(subscription instanceof SpeedLimitActivity);
        subscription.findViewById(R.id.qrscanner).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertNotNull(app.getPackageManager().resolveActivity(scan, 0));
        Activity scanner = AppHost.open(scan);
        // the host's barcode scanner app answers
        shadowOf(scanner).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-1234"));
        assertTrue(scanner.isFinishing());
        shadowOf(subscription).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        AppHost.await(() -> app.getString(R.string.no_network_error_1).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(subscription.isFinishing());

        // a second scan, whose check the server answers with an empty body
        ShadowToast.reset();
        shadowOf(subscription).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                new Intent(ConstantCodes.CobraInternalMessages.QR_VALIDATE.name()).putExtra("result", ""));
        assertFalse(spinner.isShowing());
        assertEquals(app.getString(R.string.no_network_error_1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void simulatedDriveTowardsAStoredCameraRaisesTheLocationAlertWithItsDistanceAndItsPanelVotes() throws Exception {
        int camera = seed(40.504, -86.5, 64, 2);
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "data.txt"))) {
            for (int i = 0; i < 20; i++) {
                w.write(String.format(java.util.Locale.US, "%.5f,-86.5,15,0\n", 40.5 + i * 0.00015));
            }
        }
        startToDashboard();
        Activity sim = AppHost.open(new Intent(app, SimulationActivity.class));
        AppHost.nextService();
        ((SwitchCompat) sim.findViewById(R.id.chicago_switch)).setChecked(true);
        sim.findViewById(R.id.btn_ok).performClick();

        listen(ConstantCodes.CobraInternalMessages.LBA_ALERT.name());
        Intent shown = AppHost.await(() -> {
            Intent started = receivers == null ? null : startedFrom(receivers);
            return started != null && started.getIntExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), 0) == camera ? started : null;
        });
        sim = AppHost.open(new Intent(app, SimulationActivity.class));
        ((SwitchCompat) sim.findViewById(R.id.chicago_switch)).setChecked(false);
        Activity alert = AppHost.open(shown);
        assertTrue(alert instanceof UserReportedAlertScreen);
        Location here = CobraLocationManager.getInstance().getCurrentLocation();
        float[] meters = new float[1];
        Location.distanceBetween(here.getLatitude(), here.getLongitude(), 40.504, -86.5, meters);
        assertTrue(here.getLatitude() > 40.5 && meters[0] < 609.6);
        assertEquals(app.getString(R.string.gps_alert_speed_camera), ((TextView) alert.findViewById(R.id.txtGPSAlertType)).getText().toString());
        assertEquals(app.getString(R.string.threatIn) + (int) (meters[0] * 1.0936) * 3 + app.getString(R.string.feet),
                ((TextView) alert.findViewById(R.id.txtDistanceToThreat)).getText().toString());

        // "not there": a vote on the camera (report type 65, the camera's id, 0)
        alert.findViewById(R.id.falseid).performClick();
        AppHost.await(() -> asked(r -> r.startsWith("ReportGET1?") && r.contains("&tp=65&q1=" + camera + "&q2=0&")) ? true : null);
    }

    @Test
    public void cameraAlertOnScreenGivesWayToTheNextThreatAheadWhoseTypeIsShownAndVotedOn() throws Exception {
        int camera = seed(34.502, -86.5, 64, 2);
        int police = seed(34.505, -86.5, 64, 1);
        startToDashboard();
        listen(ConstantCodes.CobraInternalMessages.LBA_ALERT.name());
        AppHost.gps(34.5, -86.5, 15, 0);
        AppHost.await(() -> ThreatStoreDBOpenHelper.getInstance().fetchthreatInfo("" + police));
        ActivityController<UserReportedAlertScreen> screen = Robolectric.buildActivity(UserReportedAlertScreen.class, driveNorthUntilAlertFor(camera, 34.5001, -86.5)).setup();
        TextView type = screen.get().findViewById(R.id.txtGPSAlertType);
        assertEquals(app.getString(R.string.gps_alert_speed_camera), type.getText().toString());

        // past the camera: the police ahead is alerted to the screen still open (singleTop)
        screen.newIntent(driveNorthUntilAlertFor(police, 34.5025, -86.5));
        type = screen.get().findViewById(R.id.txtGPSAlertType);
        assertEquals(app.getString(R.string.gps_alert_live_police), type.getText().toString());
        screen.get().findViewById(R.id.falseid).performClick();
        AppHost.await(() -> asked(r -> r.startsWith("ReportGET1?") && r.contains("&tp=65&q1=" + police + "&q2=0&")) ? true : null);
    }

    @Test
    public void speedCameraAlertOnScreenGivesWayToASpeedTrapAheadWhoseTypeIsShown() throws Exception {
        int camera = seed(33.502, -86.5, 22, 0);
        int trap = seed(33.505, -86.5, 28, 0);
        startToDashboard();
        listen(ConstantCodes.CobraInternalMessages.LBA_ALERT.name());
        AppHost.gps(33.5, -86.5, 15, 0);
        AppHost.await(() -> ThreatStoreDBOpenHelper.getInstance().fetchthreatInfo("" + trap));
        ActivityController<GPSAlertScreen> screen = Robolectric.buildActivity(GPSAlertScreen.class, driveNorthUntilAlertOfType(22, 33.5001, -86.5)).setup();
        TextView type = screen.get().findViewById(R.id.txtGPSAlertType);
        assertEquals(app.getString(R.string.gps_alert_speed_camera), type.getText().toString());

        // past the camera: the speed trap ahead is alerted to the screen still open (singleTop)
        screen.newIntent(driveNorthUntilAlertOfType(28, 33.5025, -86.5));
        assertEquals(app.getString(R.string.speed_trap), type.getText().toString());
    }

    @Test
    public void detectorAlertOnTheRoadIsReportedAsARadarThreatAndComesBackIntoTheStore() throws Exception {
        AppHost.bluetooth(true);
        DashboardActivity dashboard = (DashboardActivity) startToDashboard();
        DetectorStandIn detector = new DetectorStandIn("D8:76:0A:00:00:0A", "iRadar", "iRad 900", "1.02.003", (byte) 67, (byte) 65);
        AppHost.pair(detector.device());
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        AppHost.next();
        AppHost.await(() -> detector.isConnected() && DetectorData.getModelNum().equals("iRad 900") ? true : null);
        AppHost.gps(37.5, -83.5, 15, 0);
        List<Intent> pushed = listen(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name());

        detector.sendAlert('K', '3', 23100);
        AppHost.await(() -> asked(r -> r.startsWith("ReportGET1?") && r.contains("lats=37.500000&")
                && r.contains("&f=23100&tp=66&q1=1&")) ? true : null);
        JSONObject cell = new JSONObject(get("Areas_chain?aid=other&t=yes&gid=96,122")).getJSONObject("[96,122,1,0,0]").getJSONObject("t");
        int id = Integer.parseInt(cell.keys().next());
        assertEquals(66, cell.getJSONObject("" + id).getInt("tp"));
        AppHost.await(() -> pushed.stream().anyMatch(i -> i.getIntegerArrayListExtra(ConstantCodes.AlertParameters.THREAT_ADD_LIST.name()).contains(id)) ? true : null);
        detector.sendAlertEnd();
        AppHost.await(() -> AlertDisplayScreenSelector.getInstance().isRadarOrLbaAlertDisplayUp() ? null : true);
        AppHost.bluetooth(false);
    }

    @Test
    public void cameraReportedFromTheSubMenuReachesTheServerAndComesBackInTheNextAreaQuery() throws Exception {
        Activity dashboard = startToDashboard();
        AppHost.gps(39.5, -85.5, 15, 90);
        dashboard.findViewById(R.id.btnMark).performClick();
        Activity menu = AppHost.next();
        assertTrue(menu instanceof ReportLocationSubMenuActivity);
        menu.findViewById(R.id.speedcamera).performClick();
        assertTrue(menu.isFinishing());

        String report = AppHost.await(() -> requests().stream().filter(r -> r.startsWith("ReportGET1?") && r.contains("lats=39.5")).findFirst().orElse(null));
        assertTrue(report.contains("tp=64&q1=2&q2=2"));
        JSONObject other = new JSONObject(get("Areas_chain?aid=other&t=yes&gid=94,124"));
        String id = other.getJSONObject("[94,124,1,0,0]").getJSONObject("t").keys().next();
        assertNotNull(AppHost.await(() -> ThreatStoreDBOpenHelper.getInstance().fetchthreatInfo(id)));
    }

    private Activity startToDashboard() throws Exception {
        AppHost.launch();
        Activity dashboard = AppHost.next();
        assertTrue(dashboard instanceof DashboardActivity);
        while (AppHost.nextService() != null) {
        }
        return dashboard;
    }

    /** Drives north from the point, a fix a second, until the dashboard shows a medium threat; the level shown then. */
    private String threatLevelDrivingNorth(Activity dashboard, double lat, double lon) throws Exception {
        TextView level = dashboard.findViewById(R.id.txtCarBattery);
        for (int i = 0; i < 10 && !level.getText().toString().equals(app.getString(R.string.medium_threat)); i++) {
            AppHost.gps(lat + i * 0.0001, lon, 15, 0);
            Thread.sleep(300);
        }
        return level.getText().toString();
    }

    /** Drives north from the point, a fix a second, until the app starts the alert screen for the threat; that start. */
    private Intent driveNorthUntilAlertFor(int threat, double lat, double lon) throws Exception {
        return driveNorthUntilAlert(ConstantCodes.AlertParameters.THREAT_ID.name(), threat, lat, lon);
    }

    /** As driveNorthUntilAlertFor, for an alert screen started with the threat's type only (the location alert screen). */
    private Intent driveNorthUntilAlertOfType(int threatType, double lat, double lon) throws Exception {
        return driveNorthUntilAlert(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), threatType, lat, lon);
    }

    private Intent driveNorthUntilAlert(String extra, int value, double lat, double lon) throws Exception {
        for (int i = 0; i < 15; i++) {
            AppHost.gps(lat + i * 0.0001, lon, 15, 0);
            for (Intent started; receivers != null && (started = startedFrom(receivers)) != null; ) {
                if (started.getIntExtra(extra, 0) == value) {
                    return started;
                }
            }
            Thread.sleep(300);
        }
        throw new AssertionError("no alert for " + value);
    }

    private List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receivers = (Application) context;
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /** The next activity started from the context: Android starts it through that context's ActivityThread. */
    private static Intent startedFrom(Application context) {
        Object thread = ReflectionHelpers.getField(context.getBaseContext(), "mMainThread");
        Object instrumentation = Shadow.extract(ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation"));
        return ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
    }

    /** What the app asked the server so far. */
    private static List<String> requests() {
        return new ArrayList<>(BackendServer.received);
    }

    private static boolean asked(Predicate<String> request) {
        return requests().stream().anyMatch(request);
    }

    private static String get(String command) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.serverPort() + "/api/3.0/" + command).openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** A threat that another user reported to the server. */
    private static int seed(double lat, double lon, int type, int q1) throws Exception {
        return seed(lat, lon, type, q1, 0);
    }

    /** A threat that another user reported to the server, with the heading reported. */
    private static int seed(double lat, double lon, int type, int q1, int heading) throws Exception {
        String reply = get("ReportGET1?aid=seed&tp=" + type + "&q1=" + q1 + "&q2=2&lats=" + lat + "&lons=" + lon + "&h=" + heading);
        return new JSONObject(reply).getJSONArray("result").getJSONObject(0).getInt("id");
    }
}
