package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.screens.AlertHistory;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.InAppActivity;
import com.dorneRa.screens.InAppItemsActivity;
import com.dorneRa.screens.PurchaseSubscriptionActivity;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.screens.StoreInfoActivity;
import com.dorneRa.stubs.server.BackendServer;
import com.dorneRa.utils.RegistrationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.startApplication();
        // A skipped login where the map is not available: the app opens on the dashboard.
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        CobraApplication.sharedInstance().checkCountryCode("CN");
        TLTServerHelper.hasCurrentsubscriptionInfo = false; // a new process has not heard the server's answer yet
    }

    @After
    public void end() {
        BillingClient.setPurchasesForTest(Collections.<Purchase>emptyList());
        AppHost.closeAll();
    }

    @Test
    public void unpaidStoreOffersBothPlansButBuyingFindsNoProductAndNothingChanges() throws Exception {
        menu(dashboard(), R.id.item_store);
        Activity items = AppHost.next();
        assertTrue(items instanceof InAppItemsActivity);
        items.findViewById(R.id.tvDetectorDesc).performClick();
        Activity store = AppHost.next();
        assertTrue(store instanceof InAppActivity);
        assertUnpaid(store);
        AppHost.screenshot(store, new File("target/screens"), "store-unpaid");

        store.findViewById(R.id.btn1Month).performClick();
        store.findViewById(R.id.btn12Month).performClick();
        settle();
        assertNull(shadowOf(app).getNextStartedActivity()); // Google Play has no product to offer: no purchase screen
        assertUnpaid(store);
        assertFalse(SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer());
        assertFalse(asked("Subscribe?aid=" + RegistrationManager.getAID()));
    }

    @Test
    public void lockedAlertHistoryLeadsToSubscribeWhichBuysNothingThenTheCheckFindsWhatTheServerHolds() throws Exception {
        Activity dashboard = dashboard();
        Activity subscription = manageSubscription(lockedAlertHistory(dashboard));
        ((RadioButton) subscription.findViewById(R.id.rbMonthly)).setChecked(true);
        subscription.findViewById(R.id.btSubscribe).performClick();
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.llsubscribe).getVisibility());
        assertFalse(asked("Subscribe?aid=" + RegistrationManager.getAID()));
        subscription.findViewById(R.id.tvstore).performClick();
        Activity storeInfo = AppHost.next();
        assertTrue(storeInfo instanceof StoreInfoActivity);
        storeInfo.findViewById(R.id.btnDevicePurchaseInfo).performClick();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://www.shop.example/products/detection-systems", shop.getDataString());

        // The account holds a yearly subscription on the server (bought elsewhere); the app learns it at its next check.
        assertTrue(server("Subscribe?aid=" + RegistrationManager.getAID() + "&type=annualSLVD&duration=365&receipt=r1", "POST").contains("\"true\""));
        Activity held = manageSubscription(lockedAlertHistory(dashboard));
        until(() -> held.findViewById(R.id.llsubscribedinapp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, held.findViewById(R.id.llsubscribe).getVisibility());
        assertEquals(app.getString(R.string.inappexpire) + "\n" + serverExpiry("annualSLVD"), text(held, R.id.tvexpirydate));
        AppHost.screenshot(held, new File("target/screens"), "subscription-held");
        assertUnlocked(alertHistory(dashboard));
    }

    @Test
    public void freeTrialRegistersWithTheServerAndItsOwnNextCheckUnlocksAlertHistory() throws Exception {
        Activity dashboard = dashboard();
        lockedAlertHistory(dashboard);
        // Nothing in this (US) build opens the trial screen while the trial state is unknown; it is opened as the manifest allows.
        Activity purchase = AppHost.open(new Intent(app, PurchaseSubscriptionActivity.class));
        purchase.findViewById(R.id.btnFreeTrial).performClick();
        String trial = "Subscribe?aid=" + RegistrationManager.getAID() + "&type=trial&";
        until(() -> asked(trial) && asked("GetAllSubscription?aid=" + RegistrationManager.getAID())); // the app's own next check
        synchronized (BackendServer.received) {
            assertTrue(BackendServer.received.stream().anyMatch(r -> r.startsWith(trial) && r.contains("&duration=30&")));
        }
        assertTrue(serverExpiry("trial").length() > 0);
        settle();
        assertUnlocked(alertHistory(dashboard));
    }

    @Test
    public void restoredGooglePurchaseUnlocksRegistersWithTheServerAndTheStoreShowsItsDays() throws Exception {
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("{\"productId\":\"cobra.threatcenter.monthly.subscription\","
                + "\"purchaseState\":1,\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"tok1\",\"autoRenewing\":true,"
                + "\"packageName\":\"com.dorneRa\"}", "sig")));
        // The first launch asks Google Play for the user's purchases.
        app.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 0).commit();
        AppHost.launch();
        while (AppHost.nextService() != null) {
        }
        AppHost.next().findViewById(R.id.bLDAccept).performClick();
        AppHost.next().findViewById(R.id.llLogin).performClick();
        AppHost.next().findViewById(R.id.btnSkip).performClick();
        Activity dashboard = AppHost.next();
        assertTrue(dashboard instanceof DashboardActivity);
        until(() -> asked("Subscribe?aid=" + RegistrationManager.getAID() + "&type=monthlySLVD&"));
        assertTrue(SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer());
        assertUnlocked(alertHistory(dashboard));

        long checks = count("GetAllSubscription?");
        menu(dashboard, R.id.item_store);
        Activity items = AppHost.next();
        until(() -> count("GetAllSubscription?") > checks); // the days left come from the server
        settle();
        items.findViewById(R.id.tvDetectorDesc).performClick();
        Activity store = AppHost.next();
        assertEquals(View.GONE, store.findViewById(R.id.btn1Month).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.llDays).getVisibility());
        assertEquals("31", text(store, R.id.tvDays));
        AppHost.screenshot(store, new File("target/screens"), "store-paid");
    }

    private static Activity dashboard() throws Exception {
        AppHost.launch();
        Activity dashboard = AppHost.next();
        assertTrue(dashboard instanceof DashboardActivity);
        while (AppHost.nextService() != null) {
        }
        return dashboard;
    }

    private static void menu(Activity dashboard, int item) {
        dashboard.findViewById(R.id.dashboard_view_main_menu).performClick();
        LeftSlideMenu.SlideMenuItem[] items = ((LeftSlideMenu) dashboard.findViewById(R.id.dashboardLeftSlideMenu)).getVisibleMenuItems();
        int i = 0;
        while (items[i].id != item) {
            i++;
        }
        ((ListView) dashboard.findViewById(R.id.menu_listview)).performItemClick(null, i, 0);
    }

    private static Activity alertHistory(Activity dashboard) {
        menu(dashboard, R.id.item_alert_history);
        Activity history = AppHost.next();
        assertTrue(history instanceof AlertHistory);
        return history;
    }

    /** Alert history without a subscription: the list is hidden behind an image and a dialog offers the subscription. */
    private Activity lockedAlertHistory(Activity dashboard) {
        Activity history = alertHistory(dashboard);
        assertEquals(View.VISIBLE, history.findViewById(R.id.imgalerthistorywithoutsub).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.rv_alert_history).getVisibility());
        assertEquals(app.getString(R.string.feature_notavailable), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogDetails)).getText().toString());
        return history;
    }

    /** Alert history with a subscription: no alerts were recorded, so it says there are none. */
    private static void assertUnlocked(Activity history) {
        assertEquals(View.GONE, history.findViewById(R.id.imgalerthistorywithoutsub).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.nohistorydata).getVisibility());
    }

    /** The locked alert history's "Manage subscription" opens the subscription screen. */
    private static Activity manageSubscription(Activity lockedHistory) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertTrue(lockedHistory.isFinishing());
        Activity subscription = AppHost.next();
        assertTrue(subscription instanceof SpeedLimitActivity);
        return subscription;
    }

    private static void assertUnpaid(Activity store) {
        assertEquals(View.VISIBLE, store.findViewById(R.id.btn1Month).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.btn12Month).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.llDays).getVisibility());
    }

    private static boolean asked(String request) {
        return count(request) > 0;
    }

    private static long count(String request) {
        synchronized (BackendServer.received) {
            return BackendServer.received.stream().filter(r -> r.startsWith(request)).count();
        }
    }

    /** The expiry the server holds for this installation's subscription of that type ("" if none). */
    private static String serverExpiry(String type) throws Exception {
        String all = server("GetAllSubscription?aid=" + RegistrationManager.getAID(), "GET");
        int at = all.indexOf("\"type\":\"" + type + "\"");
        return at < 0 ? "" : all.substring(all.indexOf("\"Expiry\":\"", at) + 10, all.indexOf("\"}", at));
    }

    private static String server(String command, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.serverPort() + "/api/3.0/" + command).openConnection();
        c.setRequestMethod(method);
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the billing client's answers and the app's server requests run for a moment. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (AppHost.idle(); !done.getAsBoolean(); AppHost.idle()) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
