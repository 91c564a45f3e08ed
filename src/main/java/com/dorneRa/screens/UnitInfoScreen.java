/*
 * Runs the unit info screen: it shows the app version and, while a Bluetooth detector is
 * connected, its model and firmware numbers, and it lets the user move to the sibling settings
 * screens or restore default settings. Tab clicks, swipes and most slide-menu items start another
 * activity and finish this one. Confirming a restore starts a 10-second countdown and a worker
 * thread that writes the non-detector defaults and, when a detector is connected, sends a factory
 * reset packet. When the countdown ends, a Timer writes a request packet every 2000 ms until the
 * NEW_RADAR_SETTINGS_RCVD_VIA_BT broadcast or onDestroy cancels it. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, keeps the labels, the menu header and the
 * map item in step with connection and map changes.
 */
package com.dorneRa.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Unit info screen: shows the app version and the detector model number, <br>
 * offers restoring the default settings and links to the user, radar and GPS setting screens.
 */
public class UnitInfoScreen extends FlingActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {
    /**
     * The click listener compares views to these fields by identity, so each call to
     * InitializeControl must reassign them from the newly inflated layout.
     */
    private ImageButton btnUserSettings = null;
	private ImageButton btnAlertSettings = null;
	private ImageButton btnGpsSettings = null;
	private ImageButton btnUnitInfo = null;
    private RelativeLayout relRestoreSettings = null;

    private static final String TAG = "UnitInfoScreen";

    /**
     * Polling timer, null when no polling is running. ProgressCount.onFinish, the receiver and
     * onDestroy all reach it on the main thread, so these checks do not race; only the TimerTask
     * body runs on the timer thread.
     */
    private Timer settingTimer = null;
    private final static long SETTINGS_UPDATE_INTERVAL = 2000;
 
    private RelativeLayout unitInfoFWVerLayout = null;
	private TextView txtDeviceStatus = null;
	private TextView txtAppVersion = null;
	private TextView txtModelNumber = null;
	private TextView txtFirmware = null;
    private CobraApplication mainApp = null;
    /**
     * Kept so onDestroy can cancel a countdown that has not finished; otherwise onFinish could
     * start polling after the screen is gone.
     */
    private ProgressCount progressCount = null;
    /**
     * 10 * 1000 = 10000 ms passes between confirming a restore and the first settings request.
     */
    private static final long PROGRESS_DIALOG_INTERVAL = 10*1000;
    /**
     * Dismissed and cleared in ProgressCount.onFinish when it is non-null.
     */
    private ProgressDialog progressDialog = null;
    private LeftSlideMenu leftSlideMenu = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before registering the receiver, because InitializeControl assigns mainApp,
		// which is the context passed to LocalBroadcastManager here and again in onDestroy.
		InitializeControl();
		
		// The receiver dispatches on these action names, so any action it handles has to be added
		// to this filter too.
		IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());	
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());

        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
	}

	/**
	 * Inflates the layout, binds every view field and fills the labels. It runs from onCreate and
	 * again from onConfigurationChanged, so each run looks up all views in the fresh layout
	 * instead of reusing old ones.
	 */
	private void InitializeControl( )
	{
		setContentView(R.layout.unitinfo);
		
		unitInfoFWVerLayout = findViewById(R.id.unitInfoFWVerLayout);
        leftSlideMenu = findViewById(R.id.unitInfoLeftSlideMenu);
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext()
                .getResources().getDrawable(R.drawable.logo_iradar_2x));
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        // The map item is shown only while the map is available; the MAP_AVAILABILITY_UPDATED
        // branch of the receiver keeps it current afterwards.
        boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
        leftSlideMenu.setMenuItemVisibility(R.id.item_map, mapAvailable);
        // Application context, also used as a non-null check in onPause and onResume.
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        
        txtAppVersion=findViewById(R.id.txtAppVersion);
		if(txtAppVersion!=null)
		{
			try {
				// Text is the label, three spaces, then the versionName read from the package
				// manager for this package.
				txtAppVersion.setText(getString(R.string.app_version)+ "   " +getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} 
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the package lookup fails, only the label is shown, with no version after it.
				txtAppVersion.setText(getString(R.string.app_version));
			}
		}
		txtDeviceStatus=findViewById(R.id.txtDeviceStatus);
		txtModelNumber=findViewById(R.id.txtModel);
		txtFirmware=findViewById(R.id.txtFirmware);

        // Same branch as updateUIOnBTConnStatusChanged: the firmware row shows only while
        // connected, and when disconnected the model shows "----".
        if (BTData.isDeviceConnected()) {
            txtModelNumber.setText(getString(R.string.model_number) + "   " + DetectorData.getModelNum());
            unitInfoFWVerLayout.setVisibility(View.VISIBLE);
            txtFirmware.setText(getString(R.string.fw_number) + "   " + DetectorData.getFWNum());
        }
        else {
            txtModelNumber.setText(getString(R.string.model_number) + "   ----");
            unitInfoFWVerLayout.setVisibility(View.GONE);
        }

		btnUserSettings = findViewById( R.id.btnUserSettings );
		btnAlertSettings = findViewById( R.id.btnAlertSettings );
		btnGpsSettings = findViewById( R.id.btnGpsSettings);
        relRestoreSettings = findViewById(R.id.restoreSettingsLayout);
		btnUnitInfo = findViewById( R.id.btnUnitInfo);
		// Marks this screen's tab with the hover image; btnUnitInfo gets no listener because it
		// stands for the screen already open.
		btnUnitInfo.setImageResource(R.drawable.alert_settings_screen_unit_info_hover);
		
		btnUserSettings.setOnClickListener( clickEventListener );
		btnAlertSettings.setOnClickListener( clickEventListener );
		btnGpsSettings.setOnClickListener( clickEventListener );
        relRestoreSettings.setOnClickListener( clickEventListener );
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Drops references held by the old view tree under the root view before InitializeControl
		// inflates a new one; reinitSlidesIfNecessary then redraws the menu if it is open.
		MemoryCleanup.unbinreferences(this, R.id.unitInfoRootView);
		InitializeControl();
        reinitSlidesIfNecessary();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
        // Unregisters with the same mainApp context that onCreate used to register.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        if (progressCount != null) {
            progressCount.cancel();
        }
        // The timer runs on its own daemon thread and would keep writing packets after the
        // activity is gone unless it is cancelled here.
        if (settingTimer != null) {
            settingTimer.cancel();
            settingTimer = null;
        }
        MemoryCleanup.unbinreferences(this, R.id.unitInfoRootView);
        System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: auto-lock disabling and the foreground flag are active only while
        // this screen is resumed.
        if (null != mainApp) {
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
            mainApp.setAppInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != mainApp) {
            WakeLockManager.getInstance().registerDisableAutoLock();
            mainApp.setAppInForeground();
            reinitSlidesIfNecessary();
        }
    }

    /**
     * Each navigation branch starts the sibling screen and then finishes this one, so switching
     * tabs does not stack activities.
     */
    private View.OnClickListener clickEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == btnUserSettings) {
                Intent intentSettings = new Intent(CobraApplication.getAppContext(), UserSettingsActivity.class);
                startActivity(intentSettings);
                finish();
            }
            else if (view == btnAlertSettings) {
                Intent intentAlertSettings = new Intent(CobraApplication.getAppContext(), RadarAlertSettings.class);
                startActivity(intentAlertSettings);
                finish();
            }
            else if (view == btnGpsSettings) {
                // Clicked on GPS settings tab in Unit Settings tab
                Intent intentGpsSettings = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
                startActivity(intentGpsSettings);
                finish();
            }
            else if (view == relRestoreSettings) {
                // Confirmation dialog: Yes starts the restore and No only closes the dialog.
                AlertDialog.Builder d = new AlertDialog.Builder(UnitInfoScreen.this);

                d.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Counts 10000 ms in 1000 ms ticks; onTick is empty, so only onFinish has
                        // an effect.
                        progressCount = new ProgressCount(PROGRESS_DIALOG_INTERVAL, 1*1000);
                        progressCount.start();

                        // Reset non Detector settings
                        Thread resetSettingsThread = new Thread("Restore Default") {
                            public void run() {

                                // The reset runs off the UI thread; Looper.prepare gives this
                                // worker thread a message queue, which any Handler created on it
                                // needs.
                                Looper.prepare();

                                // Non-detector defaults are written on every restore, whether or
                                // not a detector is connected.
                                setAuraDefaultSettings();

                                // The detector side of the reset runs only while connected: the
                                // city mode helper is called first, then the factory reset packet
                                // is written over Bluetooth.
                                if (BTData.isDeviceConnected()) {
                                    DetailedCityModeHelper.setCityModeX();
                                    byte[] command = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_FACTORY_RESET.getSetting(), 114);
                                    BTManager.getInstance().write(command);
                                }

                            }
                        };
                        resetSettingsThread.start();
                    }
                });

                d.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = d.create();

                // show it
                alertDialog.show();

            }
        }
    };

    /**
     * LocalBroadcastManager delivers on the main thread, so this receiver updates views and
     * settingTimer directly.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getAction();
            if (message.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                    || message.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                    || message.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                // Connect, disconnect and device info updates all refresh the model and firmware
                // labels, but only connect and disconnect refresh the slide-menu header below.
                updateUIOnBTConnStatusChanged();
                if (message.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                        || message.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
                        .name())) {
                    refreshSlideMenuTitles();
                }
            }
            else if (message.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
                // settings arrived, stop polling for them
                if (settingTimer != null) {
                    settingTimer.cancel();
                }

                // Cleared so that a later ProgressCount.onFinish creates a new Timer; a cancelled
                // Timer cannot take new tasks.
                settingTimer = null;
                // After the settings arrive, one command-mode packet is written to the detector.
                byte[] command = PacketProcessing.constructCommandModePacket(73, 0);
                BTManager.getInstance().write(command);
            }
            else if (message.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
                // finish from unit info screen for app exit
                finish();
            }
            else if (message.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
                boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
                leftSlideMenu
                        .setMenuItemVisibility(R.id.item_map, mapAvailable);
            }

        }
    };

    /**
     * Builds one value per NonDetectorSettings constant, indexed by ordinal, so the array holds
     * every setting's default in enum order, and stores them all in a single call.
     */
    private void setAuraDefaultSettings() {

        Logger.d(TAG, "setAuraDefaultSettings");

        int settingvalue[] = new int[ConstantCodes.NonDetectorSettings.values().length];
        for (ConstantCodes.NonDetectorSettings setting : ConstantCodes.NonDetectorSettings.values()) {
            settingvalue[setting.ordinal()] = setting.getDefaultValue();
        }

        PersistentStoreHelper.setAllNonDetectorSettings(settingvalue);
    }

    /**
     * Called from the receiver after connection or device-info changes and mirrors the label logic
     * in InitializeControl.
     */
    private void updateUIOnBTConnStatusChanged() {
        if (BTData.isDeviceConnected()) {
            txtModelNumber.setText(getString(R.string.model_number) + "   " + DetectorData.getModelNum());
            unitInfoFWVerLayout.setVisibility(View.VISIBLE);
            txtFirmware.setText(getString(R.string.fw_number) + "   " + DetectorData.getFWNum());
        }
        else {
            unitInfoFWVerLayout.setVisibility(View.GONE);
            txtModelNumber.setText(getString(R.string.model_number) + "   ----");
        }
    }

    @Override
    void swipeLeft() {
        // A left swipe opens the user settings screen and finishes this one.
        Intent intentSettings = new Intent(CobraApplication.getAppContext(), UserSettingsActivity.class);
        startActivity(intentSettings);
        finish();
    }

    @Override
    void swipeRight() {
        // A right swipe opens the GPS settings screen and finishes this one.
        Intent intentGpsSettings = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
        startActivity(intentGpsSettings);

        finish();
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSlideMenuItemClick(int itemId) {
        // Read once here and used only by the map case below.
        boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();

        Intent intent = new Intent();

        switch (itemId) {

            // Most items finish this screen, then start the target with the same slide-in
            // animation.
            case R.id.item_devices:
                finish();
                intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_map:
                // This screen is finished only while the map is available; MapViewActivity is
                // started either way.
                if (mapAvailable)
                    finish();
                intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_get_direction:
                // Get-direction sends a local broadcast and leaves this screen open.
                Intent getDirectionIntent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(getDirectionIntent);
                break;
            case R.id.item_about:
                finish();
                intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_store:
                finish();
                intent.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_logout:

                // Reset Login Data on Logout
                PersistentStoreHelper.setLoginDataSubmitted(false);
                // Logout clears the stored login email and password and marks login data as not
                // submitted.
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");

                // Reset IsLogin and Isskipped
                SharedPreferences pref = getSharedPreferences("FirstBootup", 0); // 0 is for private mode
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("islogin", 0);
                editor.putInt("isskipped", 0);
                // commit writes the flags synchronously, so they are stored before the intro
                // screen starts.
                editor.commit(); // commit changes

                finish();
                Intent mainInstance = new Intent(this, IntroScreenActivity.class);
                // Together these flags clear the whole task, so the intro screen becomes the only
                // activity left.
                mainInstance.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainInstance);
                break;

        }
    }

    public void onSlide(View view) {
        // Refreshes the header with the current connection text before the menu opens.
        leftSlideMenu.setHeaderText(DetectorData
                .getConnectionText());
        leftSlideMenu.show(true, this, 333, 3);
    }

    private void refreshSlideMenuTitles() {
        String headerText = DetectorData.getConnectionText();

        // Redraws only when the menu is open and its header text differs from the current
        // connection text. The menu is hidden and shown again without animation, and any exception
        // during the redraw is ignored.
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
            if (!headerText.equals((String) leftSlideMenu.getHeaderText())) {
                try {
                    leftSlideMenu.hide(false, this, 1);
                    leftSlideMenu.setHeaderText(headerText);
                    leftSlideMenu.show(false, this, 1, 3);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void reinitSlidesIfNecessary() {
        // After a configuration change or on resume, an open menu is hidden and shown again with
        // animation so it is laid out once more; a closed menu is left alone.
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
            try {
                leftSlideMenu.hide(true, this, 1);
                leftSlideMenu.show(true, this, 1, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits after a settings reset and then, if a detector is connected,
     * periodically requests its settings until they arrive.
     **/
    private class ProgressCount extends CountDownTimer {

        /**
         * Both values are in milliseconds; the only caller passes 10000 and 1000.
         */
        public ProgressCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Dismisses the progress dialog if one is set, and clears the field.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // With no detector connected the countdown ends without polling.
            if (BTData.isDeviceConnected()) {
                // An existing timer is reused; the receiver and onDestroy set the field to null
                // after cancelling it.
                if (settingTimer == null) {
                    // Daemon thread, so a running timer does not keep the process alive.
                    settingTimer = new Timer("SettingTimer", true);
                }

                try {
                    Logger.d("settings", "unitinfo");
                    // Delay 0 sends the first request at once, then every 2000 ms. Polling
                    // continues until NEW_RADAR_SETTINGS_RCVD_VIA_BT or onDestroy cancels the timer.
                    settingTimer.scheduleAtFixedRate(new TimerTask() {
                        public void run() {
                            // Each run writes one command-mode packet through the shared
                            // BTManager.
                            byte[] command = PacketProcessing.constructCommandModePacket(83, 0);
                            BTManager.getInstance().write(command);

                        }
                    }, 0, SETTINGS_UPDATE_INTERVAL);
                } catch (IllegalArgumentException e) {
                } catch (IllegalStateException e) {
                }
            }
        }
    }
}
