package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneRa.bluetooth.BTData;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.screens.AboutActivity;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.stubs.detector.DetectorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DashboardTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A skipped login whose last screen was the map, now where the map is not available.
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).putInt("isskipped", 1)
                .putBoolean("islastmap", true).commit();
        CobraApplication.sharedInstance().checkCountryCode("CN");
    }

    @Test
    public void userWithoutMapLandsOnTheDashboardWhichShowsTheSpeedAndHeadingOfADrive() throws Exception {
        Activity dashboard = startToDashboard();
        AppHost.gps(41.9, -87.7, 20, 90);
        AppHost.gps(41.9, -87.699, 20, 90);
        TextView speed = dashboard.findViewById(R.id.txtSpeed1);
        AppHost.await(() -> "44".equals(speed.getText().toString()) ? true : null);
        assertEquals(app.getString(R.string.mph), ((TextView) dashboard.findViewById(R.id.txtSpeedUnit1)).getText().toString());
        assertEquals(app.getString(R.string.east), ((TextView) dashboard.findViewById(R.id.txtDirection1)).getText().toString());
        AppHost.screenshot(dashboard, new File("target/screens"), "dashboard");
    }

    @Test
    public void backKeyOffersQuitOrBackgroundAndLeavesTheScreenOpenUnderTheDialog() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) startToDashboard();
        pressBack(dashboard);
        assertFalse(dashboard.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.exit_or_background), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        dashboard.onSlideMenuItemClick(R.id.item_devices);
        Activity devices = AppHost.next();
        pressBack(devices);
        assertFalse(devices.isFinishing());
        assertEquals(app.getString(R.string.exit_or_background), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pressBack(dashboard);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void aboutOpensFromTheMenuWithTheVersion() throws Exception {
        Activity dashboard = startToDashboard();
        dashboard.findViewById(R.id.dashboard_view_main_menu).performClick();
        LeftSlideMenu.SlideMenuItem[] items = ((LeftSlideMenu) dashboard.findViewById(R.id.dashboardLeftSlideMenu)).getVisibleMenuItems();
        int about = 0;
        while (items[about].id != R.id.item_about) {
            about++;
        }
        ((ListView) dashboard.findViewById(R.id.menu_listview)).performItemClick(null, about, 0);
        Activity shown = AppHost.next();
        assertTrue(shown instanceof AboutActivity);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA).versionName;
        assertEquals(app.getString(R.string.about_version, version), ((TextView) shown.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void highwayButtonWithTheDetectorConnectedSendsItsFrameAndPlaysItsPrompt() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app.getSharedPreferences("VoicePreference", Context.MODE_PRIVATE).edit().putString("VoiceSettingValue", app.getString(R.string.voice_phone)).commit();
        AppHost.bluetooth(true);
        DashboardActivity dashboard = (DashboardActivity) startToDashboard();
        DetectorStandIn detector = connectFromTheDeviceList(dashboard, "D8:76:0A:00:00:21");
        AppHost.idle();

        View highway = dashboard.findViewById(R.id.btnHighway);
        assertEquals(View.VISIBLE, highway.getVisibility());
        highway.performClick();
        byte[] frame = AppHost.await(() -> detector.received('M', 0x43).stream().findFirst().orElse(null));
        assertEquals('h', frame[6]);
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.voice_highway));
    }

    @Test
    public void dashboardOpenedWithTheDetectorConnectedShowsTheSpeedAgainOnceTheLinkDrops() throws Exception {
        AppHost.bluetooth(true);
        connectFromTheDeviceList((DashboardActivity) startToDashboard(), "D8:76:0A:00:00:22");
        AppHost.closeAll();
        Activity dashboard = startToDashboard();
        assertTrue(BTData.isDeviceConnected());

        AppHost.bluetooth(false);
        AppHost.await(() -> BTData.isDeviceConnected() ? null : true);
        AppHost.gps(41.9, -87.7, 20, 90);
        AppHost.gps(41.9, -87.699, 20, 90);
        TextView speed = dashboard.findViewById(R.id.txtSpeed1);
        AppHost.await(() -> "44".equals(speed.getText().toString()) ? true : null);
    }

    @After
    public void bluetoothOff() {
        AppHost.bluetooth(false);
    }

    /** BACK pressed and released, as Android delivers it. */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
    }

    /** An iRad 900 at the address, paired and connected through the dashboard's device list. */
    private static DetectorStandIn connectFromTheDeviceList(DashboardActivity dashboard, String address) throws Exception {
        DetectorStandIn detector = new DetectorStandIn(address, "iRadar", "iRad 900", "1.02.003", (byte) 'x');
        AppHost.pair(detector.device());
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        AppHost.next();
        AppHost.await(() -> detector.isConnected() && DetectorData.getModelNum().equals("iRad 900") ? true : null);
        return detector;
    }

    private static Activity startToDashboard() throws Exception {
        AppHost.launch();
        Activity dashboard = AppHost.next();
        assertTrue(dashboard instanceof DashboardActivity);
        while (AppHost.nextService() != null) {
        }
        return dashboard;
    }

}
