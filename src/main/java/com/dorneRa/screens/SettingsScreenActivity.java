/*
 * A settings hub screen that opens three settings lists and hosts a left slide-out navigation
 * menu. InitializeControl builds the layout and the menu. It runs on create and again after each
 * configuration change, after the old view references are released. A local broadcast receiver
 * keeps the menu in step with app events: it refreshes the menu header when the Bluetooth radar
 * connects or disconnects, shows or hides the map entry when map availability changes, and closes
 * the screen on APP_EXIT. Menu clicks either replace this screen with another activity, log the
 * user out, or broadcast a request to start an address search.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

public class SettingsScreenActivity extends Activity implements
    SlideMenuInterface.OnSlideMenuItemClickListener {

    public final static String TAG = "SettingsScreenActivity";

    private LeftSlideMenu leftSlideMenu = null;

    LinearLayout ll_alertSetting;
    LinearLayout ll_appSetting;
    LinearLayout ll_deviceSetting;

    /**
     * Read when the activity object is constructed, so it is set before any lifecycle callback
     * runs.
     */
    private final CobraApplication mainApp = (CobraApplication) CobraApplication
        .getAppContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout and menu must exist before the receiver is registered, because its
        // MAP_AVAILABILITY_UPDATED branch uses leftSlideMenu.
        InitializeControl();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        IntentFilter filter = new IntentFilter(
            ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter
            .addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
                .name());
        filter
            .addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT
                .name());
        filter
            .addAction(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
        filter
            .addAction(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name());
        // The actions added here must match the branches in mReceiver.onReceive. An action missing
        // from this filter is never delivered.
        filter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());

        // map listeners
        filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED
            .name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver,
            filter);
    }

    private void InitializeControl() {
        setContentView(R.layout.activity_settingscreen);

        leftSlideMenu = findViewById(R.id.userSettingsLeftSlideMenu);
        // The same value, 333, is passed again to show() in onSlide.
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext()
            .getResources().getDrawable(R.drawable.logo_iradar_2x));
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

        // The map entry's visibility is read on each layout build. Afterwards it is kept current
        // only by MAP_AVAILABILITY_UPDATED broadcasts.
        boolean mapIsAvailable = CobraApplication.sharedInstance().isMapAvailable
            .get();
        leftSlideMenu.setMenuItemVisibility(R.id.item_map, mapIsAvailable);

        ll_alertSetting = findViewById(R.id.ll_alertSetting);
        ll_appSetting = findViewById(R.id.ll_appSetting);
        // The three rows open, in order, UserSettingsListActivity, RadarAlertListSettings and
        // GPSAlertListSettings. Those targets are set in onClickEvents, not by the row names.
        ll_deviceSetting = findViewById(R.id.ll_deviceSetting);

        onClickEvents();
    }

    private void onClickEvents() {

        // These rows start a new activity without finishing this one, so Back returns to this
        // screen.
        ll_alertSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CobraApplication.getAppContext(),
                    UserSettingsListActivity.class);
                startActivity(intent);
            }
        });

        ll_appSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CobraApplication.getAppContext(),
                    RadarAlertListSettings.class);
                startActivity(intent);
            }
        });

        ll_deviceSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CobraApplication.getAppContext(),
                    GPSAlertListSettings.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The old view tree is released first. InitializeControl then replaces leftSlideMenu and
        // the three rows with new views from the new layout.
        MemoryCleanup.unbinreferences(this, R.id.SettingsRootView);

        InitializeControl();

        reinitSlidesIfNecessary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must match the registration in onCreate. Unregistering an unregistered receiver throws
        // IllegalArgumentException.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(
            mReceiver);

        MemoryCleanup.unbinreferences(this, R.id.SettingsRootView);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the Back key gets the default handling, which ends the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Every other key is reported as unhandled and is passed on rather than consumed here.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mainApp != null) {
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
            mainApp.setAppInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainApp != null) {
            WakeLockManager.getInstance().registerDisableAutoLock();
            Logger.i(TAG, "CL: setAppInForeground(true)");
            mainApp.setAppInForeground();

            // This runs after every resume, so a menu left open while the screen was away is
            // redrawn with the current connection text.
            reinitSlidesIfNecessary();
        }
    }

    @Override
    protected void onStart() {
        Logger.i(TAG, "CL: onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.i(TAG, "CL: onStop");
        super.onStop();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "new action received:" + action);
            
            // All five actions enter this branch, but only a connect or disconnect does any work.
            // The other three stop here and never reach the APP_EXIT or map branches.
            if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
                .name())
                || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED
                .name())
                || action.equals(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE
                .name())
                || action.equals(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED
                .name())
                || action
                .equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT
                    .name())) {

                // The header text depends only on the connection state, so only these two actions
                // can change it.
                if (action
                    .equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED
                        .name())
                    || action
                    .equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
                        .name())) {

                    refreshSlideMenuTitles();
                }
            } else if (action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT
                .name())) {
                finish();
            }
            // map listeners
            else if (action
                .equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED
                    .name())) {
                // The flag is read again from the shared instance instead of trusting any
                // broadcast extra, so the entry matches the current state.
                boolean mapIsAvailable = CobraApplication.sharedInstance().isMapAvailable
                    .get();
                leftSlideMenu.setMenuItemVisibility(R.id.item_map,
                    mapIsAvailable);
            }

        }
    };

    // Maintain slide menu
    @Override
    public void onSlideMenuItemClick(int itemId) {
        // In each navigation case, finish() runs before the next activity starts, so this screen
        // leaves the back stack and Back from the target does not return here.
        Intent i = new Intent();
        switch (itemId) {
            case R.id.item_map:
                finish();
                i.setClass(CobraApplication.getAppContext(),
                    MapViewActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_devices:
                finish();
                i.setClass(CobraApplication.getAppContext(),
                    DeviceListActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_store:
                finish();
                i.setClass(CobraApplication.getAppContext(),
                    InAppItemsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_about:
                finish();
                i.setClass(CobraApplication.getAppContext(),
                    AboutActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_logout:
                // Logout clears the stored login state and password values, then resets the
                // islogin and isskipped flags in the FirstBootup preferences.
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFlurryUser("");

                // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background and does not
                // block the UI thread.
                SharedPreferences pref = getSharedPreferences("FirstBootup", 0);

                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("islogin", 0);
                editor.putInt("isskipped", 0);
                editor.apply();
                finish();
                Intent i1 = new Intent(SettingsScreenActivity.this,
                    IntroScreenActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the whole task, so after logout Back
                // cannot reach any earlier screen.
                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i1);

                break;
            case R.id.item_get_direction:
                // This screen is neither finished nor replaced. The search is only requested
                // through a local broadcast to whichever receiver listens for
                // START_ADDRESS_SEARCH.
                Intent broadCastIntent = new Intent(
                    ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH
                        .name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                    .sendBroadcast(broadCastIntent);
                break;
        }
    }

    /**
     * Refreshes the header text on each call, then slides the menu in only when it is not already
     * shown. The View argument is not used.
     */
    public void onSlide(View v) {
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

        if (!leftSlideMenu.menuIsShown) {
            leftSlideMenu.show(true, this, 333, 1);
        }
    }

    // Refresh slide menu title after bluetooth device connection changes
    private void refreshSlideMenuTitles() {
        String deviceName = DetectorData.getConnectionText();

        // Redraws only when the menu is visible and the header would actually change. For example,
        // a repeated "connected" event with the same device name does nothing.
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown
            && !deviceName.equals((String) leftSlideMenu.getHeaderText())) {
            try {
                // The menu is hidden, retitled and shown again to redraw it. Any exception during
                // this is dropped and the menu is left as it was.
                leftSlideMenu.hide(false, this, 1);
                leftSlideMenu.setHeaderText(deviceName);
                leftSlideMenu.show(false, this, 1, 1);
            } catch (Exception ignore) {
            }
        }
    }

    // Re-init the shown slide menu, e.g. after screen rotation
    private void reinitSlidesIfNecessary() {
        // Unlike refreshSlideMenuTitles, this redraws whenever the menu is shown, even if the
        // header text is unchanged. The hide and show calls use different arguments from those in
        // refreshSlideMenuTitles.
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
            try {
                leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
                leftSlideMenu.hide(true, this, 1);
                leftSlideMenu.show(true, this, 1, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
