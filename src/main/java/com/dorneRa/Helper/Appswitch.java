/*
 * Runs launch routing whenever a broadcast reaches this receiver. ProceedToMainScreen reads
 * launch, login and skip flags from the FirstBootup preferences, and migrates state once when an
 * older install left a push alias behind. It then picks the first activity from those flags, map
 * availability and the last active screen, and starts it from the application context as a new
 * task. Along the way it resets the subscription-expired flag, may start a timer, stores product
 * prices and clears saved alert states.
 */
package com.dorneRa.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

public class Appswitch extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private static final String TAG = "CobraMainActivity";
    /**
     * The preference file name, followed by the keys stored in that file.
     */
    public static final String FIRST_BOOTUP = "FirstBootup", ISLOGIN = "islogin",
            ISSKIPPED = "isskipped", ISTHISFIRSTLAUNCH = "isthisfirstlaunch",ISLASTMAP = "islastmap";

    /**
     * Resolved when the receiver is created, so the application object must already exist; it is
     * used only to clear alert-state preferences.
     */
    CobraApplication mainApp = (CobraApplication) CobraApplication
            .getAppContext();
    protected static final int PROCEED_TO_HOME = 1;


    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent's contents and action are ignored; every broadcast triggers the same routing.
        ProceedToMainScreen();

    }

    public void ProceedToMainScreen() {
        Intent mainIntent = null;

        Logger.d("SWitchcall", "Mainactcall");
        // Installs a new handler on each call. The handler keeps whichever one was default when it
        // was built and forwards to it, so repeated calls stack handlers.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/mnt/sdcard/"));

        SharedPreferences sharedPreferences = CobraApplication.getAppContext()
                .getSharedPreferences(FIRST_BOOTUP, 0);

        // Every launch clears the expired-subscription flag before routing.
        sharedPreferences.edit().putBoolean("subscriptionExpired", false).commit();
        sharedPreferences.edit().putBoolean("subscriptionExpired", false).apply();
        int firstLaunch = sharedPreferences.getInt(ISTHISFIRSTLAUNCH, 0); // 0
        // means
        // FirstLaunch,1 means
        // SubsequentLaunch
        int isLogin = sharedPreferences.getInt(ISLOGIN, 0); // 1 means
        // Login,0
        // means
        // No Login
        int isSkipped = sharedPreferences.getInt(ISSKIPPED, 0);
        // Read from the older app's preferences. An empty string, including a missing key, means
        // there is nothing to migrate.
        String aliaspreference = Utility.getPreferenceFromOldApp().getString("com.urbanairship.push.ALIAS","");
        // The alias is cleared first so this migration runs at most once. The forced values then
        // route the user as not logged in: firstLaunch 1, isSkipped 0 and isLogin 0 end at
        // CobraMainActivity.
        if(isLogin == 0 && !"".equals(aliaspreference)) {
            Utility.getPreferenceFromOldApp().edit().putString("com.urbanairship.push.ALIAS","").apply();
            firstLaunch = 1;
            isLogin = 0;
            isSkipped = 0;
            sharedPreferences.edit().putInt(ISTHISFIRSTLAUNCH, 1).apply();
            sharedPreferences.edit().putBoolean("isUpgrade", true).apply();
            sharedPreferences.edit().putBoolean("isUpgrade", true).commit();
            // Each new toggle copies the old setting and defaults to true when the old key was
            // never set; both cop toggles read the same old key. The editor is reused, so each
            // apply writes everything put on it so far.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).edit();
            editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_air_patrol_zones),PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean(CobraApplication.getAppContext().getString(R.string.key_airpatrol_enabled), true)).apply();
            editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras),PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean(CobraApplication.getAppContext().getString(R.string.key_speedcamera_enabled), true)).apply();
            editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras),PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean(CobraApplication.getAppContext().getString(R.string.key_redlight_enabled),true)).apply();
            editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_stationary),PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_cs), true)).apply();
            editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_moving),PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_cs), true)).apply();
            editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_mobile_cameras),PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_mc), true)).apply();
            editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications),PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_bg_locaion),true)).apply();
        }
        else{
            sharedPreferences.edit().putBoolean("isUpgrade", false).apply();
            sharedPreferences.edit().putBoolean("isUpgrade", false).commit();
        }
        boolean islastmap = ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext());
        // The 20-minute handler starts only once the stored four-month time has passed; routing
        // below does not depend on it.
        if (DateTimeHelper.is4MonthPassed(PersistentStoreHelper.getFourMonthTime())) {
            Utility.start20MinuteHandler();
        }
        // Only firstLaunch 1 reaches the stored-state routing. A value of 0, or any other value,
        // goes straight to CobraMainActivity.
        if (firstLaunch == 1) {
            if (isSkipped == 1) {
                // The map screen is chosen only when the map is available and was the last active
                // screen; otherwise the dashboard opens.
                if(CobraApplication.sharedInstance().isMapAvailable.get()) {
                    if(islastmap) {
                        mainIntent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
                    } else {
                        mainIntent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
                    }
                } else {
                    mainIntent = new Intent(
                            CobraApplication.getAppContext(),DashboardActivity.class);
                }
            } else {
                // When isLogin is 1, the code sets the active user through FlurryManager and
                // starts a subscription check, then makes the same map-or-dashboard choice. A
                // value of 2 opens login, and any other value, such as 0, opens CobraMainActivity.
                if (isLogin == 1) {

                    FlurryManager.setActiveUserId(); // Setting
                    // userID to
                    // flurry

                    TLTServerHelper.getInstance().SubscriptionCheckNew();

                    if(CobraApplication.sharedInstance().isMapAvailable.get()) {
                        if(islastmap) {
                            mainIntent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
                        } else {
                            mainIntent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
                        }
                    } else {
                        mainIntent = new Intent(
                                CobraApplication.getAppContext(),DashboardActivity.class);
                    }
                } else if (isLogin == 2) {
                    mainIntent = new Intent(CobraApplication.getAppContext(),
                            LoginActivity.class);
                } else {

                    Logger.d("Actopen", "introact cobramain");
                    mainIntent = new Intent(
                            CobraApplication.getAppContext(),
                            CobraMainActivity.class);
                    mainIntent.setAction(Intent.ACTION_MAIN);
                }
            }
        } else {

            mainIntent = new Intent(CobraApplication.getAppContext(),
                    CobraMainActivity.class);
            mainIntent.setAction(Intent.ACTION_MAIN);
        }

        Logger.d("Appswitch", "Appcall Switch class");

        // Runs before the activity starts and outside the try, so an exception here stops the
        // launch.
        InAppPurchaseHelper.getInstance().storeProductPrice();
        try {
            // Alert-state preferences are wiped on every launch. Failures while clearing or
            // starting are only printed, and then no screen is started.
            Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
            // NEW_TASK is needed because the start comes from the application context rather than
            // an activity. CLEAR_TOP closes activities above an existing instance of the target.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CobraApplication.getAppContext().startActivity(mainIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
