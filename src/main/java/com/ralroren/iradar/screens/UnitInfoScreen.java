/*
 * Shows the detector's connection status, model and firmware, offers a restore-defaults action,
 * and links to the sibling settings screens through buttons, swipes and a slide menu. onCreate
 * builds the views through InitializeControl and registers a local broadcast receiver. The
 * receiver refreshes the status labels and the slide menu when the connection or device info
 * changes. Restoring defaults runs on a worker thread that saves local defaults and, when
 * connected, sends a factory-reset packet. A 10-second countdown then dismisses the progress
 * dialog and starts a Timer that resends a command packet every 2 seconds until the receiver gets
 * NEW_RADAR_SETTINGS_RCVD_VIA_BT; onDestroy cancels both timers.
 */
package com.ralroren.iradar.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.custom.LeftSlideMenu;
import com.ralroren.iradar.custom.SlideMenuInterface;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.DetailedCityModeHelper;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Timer;
import java.util.TimerTask;

public class UnitInfoScreen extends FlingActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {

	private final static String TAG = "UnitInfoScreen";
	/**
	 * Length of the restore countdown: 10 * 1000 = 10000 ms. After this the progress dialog is
	 * dismissed whether or not the reset has finished.
	 */
	private static final long PROGRESS_DIALOG_INTERVAL = 10 * 1000;
	/**
	 * Period between repeated settings requests: 2 * 1000 = 2000 ms.
	 */
	private static final long SETTINGS_UPDATE_INTERVAL = 2 * 1000;

	private ImageButton btnUserSettings = null;
	private ImageButton btnAlertSettings = null;
	private ImageButton btnGpsSettings = null;
	private ImageButton btnUnitInfo = null;
	private RelativeLayout relRestoreSettings = null;
	
	/**
	 * ProgressCount.onFinish creates and schedules this timer, the receiver cancels and clears it
	 * when settings arrive, and onDestroy cancels it. Null means no polling is running.
	 */
	private Timer settingTimer = null;
	
	private RelativeLayout unitInfoFWVerLayout = null;
	
	private TextView txtDeviceStatus = null;
	private TextView txtAppVersion = null;
	private TextView txtModelNumber = null;
	private TextView txtFirmware = null;
	
	private CobraApplication mainApp = null;
	private ProgressCount progressCount = null;
	private ProgressDialog progressDialog = null;

	private LeftSlideMenu leftSlideMenu = null;

	/**
	 * Used only for its end: onTick is empty, so the 1000 ms tick interval passed in has no
	 * visible effect.
	 */
	private class ProgressCount extends CountDownTimer {

		public ProgressCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The field is set back to null after dismissing, so later code sees that no dialog is
			// open.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// If the detector is disconnected when the countdown ends, only the dialog is
			// dismissed and no polling starts.
			if (BTData.isDeviceConnected()) {

				// An existing timer is reused. Passing true makes its thread a daemon, so it does
				// not keep the process alive.
				if (settingTimer == null) {
					settingTimer = new Timer("SettingTimer", true);
				}
				// Scheduling errors, such as a Timer that has already been cancelled, are
				// swallowed, and no polling runs in that case.
				try {

					// Keep requesting the detector settings until they are received
					settingTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							// The first request goes out at delay 0, then once every
							// SETTINGS_UPDATE_INTERVAL until the timer is cancelled.
							byte[] packetData = PacketProcessing.constructCommandModePacket(83, 0);
							BTManager.getInstance().write(packetData);
						}
					}, 0, SETTINGS_UPDATE_INTERVAL);

				} catch (IllegalArgumentException ex) {
					
				} catch (IllegalStateException ex) {
					
				}

			}

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the receiver is registered, because InitializeControl is what assigns
		// mainApp, the context used for the LocalBroadcastManager lookup.
		InitializeControl();

		// The action strings are the enum constant names. Each action added here has a matching
		// branch in mReceiver.
		IntentFilter filter = new IntentFilter(
				ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);

	}

	/**
	 * Called from onCreate and again from onConfigurationChanged. Each call re-inflates the
	 * layout, looks up every view again and reattaches the listeners.
	 */
	private void InitializeControl() {
		setContentView(R.layout.unitinfo);

		unitInfoFWVerLayout = (RelativeLayout) findViewById(R.id.unitInfoFWVerLayout);
		leftSlideMenu = (LeftSlideMenu) findViewById(R.id.unitInfoLeftSlideMenu);
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

		// The map menu entry follows the application's shared availability flag. The receiver
		// repeats this check when MAP_AVAILABILITY_UPDATED arrives.
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
		
		mainApp = (CobraApplication) CobraApplication.getAppContext();

		txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);

		if (txtAppVersion != null) {
			// If the package lookup fails, the label is shown without a version number.
			try {
				txtAppVersion.setText(getString(R.string.app_version) + "   " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				txtAppVersion.setText(getString(R.string.app_version));
			}
		}

		txtDeviceStatus = (TextView) findViewById(R.id.txtDeviceStatus);
		txtModelNumber = (TextView) findViewById(R.id.txtModel);
		txtFirmware = (TextView) findViewById(R.id.txtFirmware);

		// When disconnected, the firmware row is hidden and the model shows a dashed placeholder
		// instead of a value.
		if (BTData.isDeviceConnected()) {
			txtDeviceStatus.setText(getString(R.string.device_status) + "   " + getString(R.string.iradar_connected));			
			txtModelNumber.setText(getString(R.string.model_number) + "   " + DetectorData.getModelNum());
			unitInfoFWVerLayout.setVisibility(View.VISIBLE);
			txtFirmware.setText(getString(R.string.fw_number) + "   " + DetectorData.getFWNum());
			
		} else {
			txtDeviceStatus.setText(getString(R.string.device_status) + "   " + getString(R.string.iradar_disconnected));
			txtModelNumber.setText(getString(R.string.model_number) + "   ----"); 
			unitInfoFWVerLayout.setVisibility(View.GONE);
		}
		
		

		btnUserSettings = (ImageButton) findViewById(R.id.btnUserSettings);
		btnAlertSettings = (ImageButton) findViewById(R.id.btnAlertSettings);
		btnGpsSettings = (ImageButton) findViewById(R.id.btnGpsSettings);

		relRestoreSettings = (RelativeLayout) findViewById(R.id.restoreSettingsLayout);

		btnUnitInfo = (ImageButton) findViewById(R.id.btnUnitInfo);
		// Highlights this screen's own tab button. btnUnitInfo gets no click listener, so tapping
		// it does nothing.
		btnUnitInfo.setImageResource(R.drawable.alert_settings_screen_unit_info_hover);

		btnUserSettings.setOnClickListener(clickEventListener);
		btnAlertSettings.setOnClickListener(clickEventListener);
		btnGpsSettings.setOnClickListener(clickEventListener);
		relRestoreSettings.setOnClickListener(clickEventListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Releases references held by the old view tree before InitializeControl inflates a fresh
		// one.
		MemoryCleanup.unbinreferences(this, R.id.unitInfoRootView);
		InitializeControl();

		// An open slide menu is hidden and shown again so it lays out against the newly inflated
		// views.
		reinitSlidesIfNecessary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate and uses the same mainApp context.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		if (progressCount != null) {
			progressCount.cancel();
		}
		// Stops any settings polling so that no packets are written after the screen is gone.
		if (settingTimer != null) {
			settingTimer.cancel();
			settingTimer = null;
		}
		MemoryCleanup.unbinreferences(this, R.id.unitInfoRootView);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with onResume: pausing releases the auto-lock registration and marks the app as
		// backgrounded, and resuming reverses both.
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
			mainApp.setAppInForeground();
			reinitSlidesIfNecessary();
		}
	}
	
	/**
	 * Builds an array indexed by each NonDetectorSettings ordinal that holds that setting's
	 * default, then stores the whole array in one call. For example, with three constants the
	 * array has length 3 and slot 1 holds the second constant's default.
	 */
	private void setAuraDefaultSettings() {
		Logger.d(TAG, "setAuraDefaultSettings");

		int[] settingsArray = new int[ConstantCodes.NonDetectorSettings.values().length];
		
		for (ConstantCodes.NonDetectorSettings setting : ConstantCodes.NonDetectorSettings.values()) {
			settingsArray[setting.ordinal()] = setting.getDefaultValue();
		}
		
		PersistentStoreHelper.setAllNonDetectorSettings(settingsArray);
	}

	private View.OnClickListener clickEventListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab button starts its screen and finishes this one, so the settings screens
			// replace each other instead of stacking.
			if (v == btnUserSettings) {
				Intent settingIntent = new Intent(CobraApplication.getAppContext(), UserSettingsActivity.class);
				startActivity(settingIntent);
				finish();
			}
			else if (v == btnAlertSettings) {
				Intent settingIntent = new Intent(CobraApplication.getAppContext(), RadarAlertSettings.class);
				startActivity(settingIntent);
				finish();
			}		
			else if (v == btnGpsSettings) {
				Intent settingIntent = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
				startActivity(settingIntent);
				finish();
			}	
			else if (v == relRestoreSettings) {				
				AlertDialog.Builder builder = new AlertDialog.Builder(UnitInfoScreen.this);
				builder.setTitle(getString(R.string.restore_default));
				builder.setMessage(getString(R.string.restore_default_confirmation));
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is shown on the UI thread before the worker starts.
								// progressCount is kept in a field so that onDestroy can cancel
								// it.
								progressDialog = ProgressDialog.show(UnitInfoScreen.this, "", getString(R.string.restoring));
								progressCount = new ProgressCount(PROGRESS_DIALOG_INTERVAL, 1000);
								progressCount.start();

								// The store write and the packet send run off the UI thread.
								Thread restoreThread = new Thread("Restore Default") {
									@Override
									public void run() {
										// Prepares a Looper for this worker thread, which Android
										// requires before a Handler can be created on it.
										Looper.prepare();

										// Local defaults are reset even without a connected
										// detector; only the city-mode and reset-packet steps
										// depend on the connection.
										setAuraDefaultSettings();

										if (BTData.isDeviceConnected()) {
											DetailedCityModeHelper.setCityModeX();
	
											// The packet is built from the factory-reset setting
											// id. The polling that ProgressCount starts later then
											// requests the detector's settings.
											byte[] restorePacket = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_FACTORY_RESET.getSetting(), 114);											
											BTManager.getInstance().write(restorePacket);
										}
									}
								};

								restoreThread.start();
							}
						});
				
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	};

	/**
	 * Called from the receiver on connect, disconnect and device-info broadcasts, so the labels
	 * follow the current BTData and DetectorData values.
	 */
	private void updateUIOnBTConnStatusChanged() {

		if (BTData.isDeviceConnected()) {
			
			txtDeviceStatus.setText(getString(R.string.device_status) + "   " + getString(R.string.iradar_connected));
			txtModelNumber.setText(getString(R.string.model_number) + DetectorData.getModelNum());
			unitInfoFWVerLayout.setVisibility(View.VISIBLE);
			txtFirmware.setText(getString(R.string.fw_number) + DetectorData.getFWNum());
				
		}
		else {
			txtDeviceStatus.setText(getString(R.string.device_status) + "   " + getString(R.string.iradar_disconnected));
			unitInfoFWVerLayout.setVisibility(View.GONE);
			txtModelNumber.setText(getString(R.string.model_number) + "   ----"); 
		}

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String connMsg = intent.getAction();

			// A device-info update only refreshes the labels. Connect and disconnect also refresh
			// the slide menu header.
			if (connMsg.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ||
					connMsg.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) ||
					connMsg.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())
					) {
				updateUIOnBTConnStatusChanged();
				
				if (connMsg.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) || connMsg.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
					refreshSlideMenuTitles();
				}
			} 
			else if (connMsg.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {

				// Settings arrived, stop polling
				if (settingTimer != null) {
					settingTimer.cancel();
				}

				// Clearing the field lets a later restore create a new Timer, because a cancelled
				// Timer cannot be scheduled again.
				settingTimer = null;

				// A single follow-up command packet is sent once polling has stopped.
				byte[] packetData = PacketProcessing.constructCommandModePacket(73, 0);
				BTManager.getInstance().write(packetData);
			}
			else if (connMsg.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
				finish();
			}
			else if (connMsg.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
				leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
			}
		}

	};

	/**
	 * Left swipe goes to user settings and right swipe to GPS settings, and each finishes this
	 * screen, like the tab buttons do.
	 */
	@Override
	void swipeLeft() {
		Intent intent = new Intent(CobraApplication.getAppContext(), UserSettingsActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	void swipeRight() {
		Intent intent = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, so tracking covers the visible
		// lifetime.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

    @Override
    public void onSlideMenuItemClick(int itemId) {
    	// Availability is read once per click. For the map entry this screen finishes only when
    	// the map is available, but MapViewActivity is started either way. The devices entry
    	// leaves this screen on the back stack, and the other entries finish it first.
    	boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
    	Intent intent = new Intent();
    	
        switch (itemId) {
	        case R.id.item_map:
        	{
        		if (isMapAvailable) {
        			finish();
        		}
        		
      		    intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
    		    startActivity(intent);
	            break;
	        }
            case R.id.item_dashboard:
            {
    		    finish(); 
       		    intent.setClass(CobraApplication.getAppContext(), DashboardActivity.class);
    		    startActivity(intent);
                break;
            }  
            case R.id.item_devices:
            {
      		    intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
    		    startActivity(intent);
                break;
            }
            case R.id.item_store:
            {
    		    finish();
       		    intent.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
    		    startActivity(intent);
                break;
            }    
            case R.id.item_registration:
            {
    		    finish(); 
	       		intent.setClass(CobraApplication.getAppContext(), EmailRegistrationActivity.class);
    		    startActivity(intent);
                break;
            }
	        case R.id.item_tutorial:
	        {
			    finish(); 
	       		intent.setClass(CobraApplication.getAppContext(), FullTutorialScreen.class);
			    startActivity(intent);
	            break;
	        }
	        default:
		        break;
        }
    }
	
    /**
     * The header text is refreshed before the menu opens, so it shows the current connection
     * state.
     */
    public void onSlide(View v) {
    	leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
    	leftSlideMenu.show(true, this, 333, 2);
    }
    
    /**
     * Acts only while the menu is visible and the header text has changed. It then hides the menu,
     * sets the new text and shows it again, ignoring any exception.
     */
    private void refreshSlideMenuTitles() {
    	String textToSet = DetectorData.getConnectionText();
    	if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
	    	String currentText = (String) leftSlideMenu.getHeaderText();
	    	if (!textToSet.equals(currentText)) {

		        try {
			        leftSlideMenu.hide(false, this, 1);
					leftSlideMenu.setHeaderText(textToSet);
			        leftSlideMenu.show(false, this, 1, 2);
		    	}
		    	catch(Exception e) {
		    	}
	    	}
    	}
    }
    
    /**
     * Called from onResume and onConfigurationChanged. An open menu is hidden and shown again, and
     * any error is only printed.
     */
    private void reinitSlidesIfNecessary() {
    	if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
	        try {
		        leftSlideMenu.hide(true, this, 1);
		        leftSlideMenu.show(true, this, 1, 2);
	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }

}
