package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.SocialActivity;
import com.dorneRa.stubs.server.BackendServer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

// NotificationCenter keeps the application of its first use (one per process), so the registration
// test, which reads what it stores, runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SocialPushTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
    }

    /** A user who skipped the login starts at the dashboard. */
    private Activity startToDashboard() {
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        AppHost.launch();
        Activity main = AppHost.next();
        assertTrue(main instanceof DashboardActivity);
        return main;
    }

    @Test
    public void menuOpensSocialScreenWhoseRowsStartTheirIntents() throws Exception {
        Activity dashboard = startToDashboard();
        dashboard.findViewById(R.id.dashboard_view_main_menu).performClick();
        ListView menu = dashboard.findViewById(R.id.menu_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((LeftSlideMenu.SlideMenuItem) menu.getAdapter().getItem(i)).id == R.id.item_refer_friend)
                menu.performItemClick(null, i, i);
        }
        Activity social = AppHost.next();
        assertTrue(social instanceof SocialActivity);
        int[] rows = {R.id.lltwitter, R.id.llfacebook, R.id.llyoutube, R.id.llnewsletter, R.id.llfeeedback, R.id.llrating};
        String[] links = {"https://twitter.com/BrandAlphaHq/", "https://www.facebook.com/pg/BrandAlphaPage",
                "https://www.youtube.com/channel/", "https://www.brand-alpha.example/pages/email-sign-up",
                "mailto:feedback@support.example?subject=", "market://details?id="};
        for (int i = 0; i < rows.length; i++) {
            social.findViewById(rows[i]).performClick();
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertTrue(sent.getDataString(), sent.getDataString().startsWith(links[i]));
        }
        social.findViewById(R.id.llshare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id="));

        // With a current Facebook app installed the row opens the page in that app.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        social.findViewById(R.id.llfacebook).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/pg/BrandAlphaPage", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void gcmRegistrationIdIsSentToServerAndMarkedRegistered() throws Exception {
        startWithLocation();
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok1"));
        assertNotNull(waitFor("Register?", "&t=tok1&"));
        SharedPreferences gcmPrefs = app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
        for (int i = 0; i < 50 && !gcmPrefs.getBoolean("onServer", false); i++) {
            Thread.sleep(100);
            AppHost.idle();
        }
        assertTrue(gcmPrefs.getBoolean("onServer", false));
    }

    @Test
    public void pushWithAreaAsksServerForAreaUpdate() throws Exception {
        startWithLocation();
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("area", "1"));
        assertNotNull(waitFor("AreaThreatUpdate?", "&t=yes&gid="));
    }

    /** Location granted with a last fix (the host's part), then the start to the dashboard and its services. */
    private void startWithLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.9);
        fix.setLongitude(-87.7);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        startToDashboard();
        while (AppHost.nextService() != null) ;
    }

    /** Sends GCM's broadcast to the app's package, as Android delivers one; the service it starts runs. */
    private void gcm(Intent intent) throws Exception {
        app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        AppHost.idle();
        assertNotNull(AppHost.nextService());
    }

    /** The first command the server received with the prefix and the part, waiting up to 10 s. */
    private static String waitFor(String prefix, String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AppHost.idle();
            synchronized (BackendServer.received) {
                for (String r : BackendServer.received)
                    if (r.startsWith(prefix) && r.contains(part))
                        return r;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
