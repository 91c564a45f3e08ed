/*
 * Activity screen for the GPS alert settings: on/off toggles for each non-detector alert category,
 * an MPH/KPH speed unit choice, and navigation to the neighbouring settings screens by buttons,
 * swipes or the left slide menu. InitializeControl inflates the layout and tags each toggle and
 * info button with the name of its NonDetectorSettings value. setSettings later finds toggles by
 * that tag and checks them from the persistent store, and onClick writes a toggle's new state
 * under the same name. onClick then gives feedback through playSound, either as a Bluetooth
 * command packet or as a local tone or voice clip. A local broadcast receiver is registered in
 * onCreate and unregistered in onDestroy, and a configuration change rebuilds the whole view
 * through InitializeControl.
 */
package com.dorneRa.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.MyToggleButton;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

public class GPSAlertListSettings extends FlingActivity implements View.OnClickListener,
		SlideMenuInterface.OnSlideMenuItemClickListener {

	/**
	 * Application instance used for local broadcasts and for the foreground/background flag set in
	 * onPause and onResume.
	 */
	private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	private LinearLayout llSpeedBar = null;
	
	private Button speedOptionMPHButton = null;

	private Button speedOptionKPHButton = null;

	private TextView tvSpeedValue = null;
	
	private String TAG= "GPSAlertSettings";

	private LeftSlideMenu leftSlideMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the views and loads stored settings before the receiver is registered, so a
		// settings broadcast can't reach setSettings before the buttons it touches exist.
		InitializeControl();

		// BroadCast Receiver
		IntentFilter filter = new IntentFilter(
				CobraInternalMessages.APP_EXIT.name());
		filter.addAction(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
		filter.addAction(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(
				mReceiver, filter);
		
	}

	// Local Receiver
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A null action is ignored. APP_EXIT closes this screen, and
			// NEW_RADAR_SETTINGS_RCVD_VIA_BT reloads every toggle and the unit buttons from the
			// store.
			final String action = intent.getAction();
			if (action != null) {

				if (action.equals(CobraInternalMessages.APP_EXIT.name())) {
					finish();
				} else if (action.equals(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
					setSettings();
				} else if (action.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name())) {
					refreshSlideMenuTitles();
				} else if (action.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
					refreshSlideMenuTitles();
				}else if (action.equals(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
					CobraApplication.sharedInstance().isMapAvailable.get();
				}
			}
		}
	};

	/**
	 * Initialize control.
	 */
	private void InitializeControl() {

		setContentView(R.layout.iradargpsalert);
		
		// The slide menu is set up again on every call, so it is rebuilt after a configuration
		// change as well.
		leftSlideMenu = findViewById(R.id.gpsSettingsLeftSlideMenu);
		leftSlideMenu.init(this,R.menu.slidemain,this,333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		CobraApplication.sharedInstance().isMapAvailable.get();
		
		RelativeLayout bottombar = findViewById(R.id.bottombar);
		// The bottom bar in the shared layout is hidden on this screen.
		bottombar.setVisibility(View.GONE);
		
		// The content description set on each toggle is the enum name, and it is the only link
		// between a view and its stored setting; setSettings searches on it and onClick uses it as
		// the store key.
		ToggleButton tbPhotoEnforcement = findViewById(R.id.tgbPhotoEnforcement);
		tbPhotoEnforcement.setContentDescription(NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name());
		ToggleButton tbAirPetrol = findViewById(R.id.tgbAirPetrol);
		tbAirPetrol.setContentDescription(NonDetectorSettings.AIR_PETROL_SETTING.name());
		ToggleButton tbAvgSpeedZone = findViewById(R.id.tgbAvgSpeedZone);
		tbAvgSpeedZone.setContentDescription(NonDetectorSettings.AVERAGE_SPEED_ZONE_SETTINGS.name());
		ToggleButton tbCautionArea = findViewById(R.id.tgbCautionArea);
		tbCautionArea.setContentDescription(NonDetectorSettings.CAUTION_AREAS_SETTING.name());
		ToggleButton tbSpeedTrap = findViewById(R.id.tgbSpeedTrap);
		tbSpeedTrap.setContentDescription(NonDetectorSettings.SPEED_TRAP_SETTING.name());
		ToggleButton tbUserLocation = findViewById(R.id.tgbUserLocation);
		tbUserLocation.setContentDescription(NonDetectorSettings.USER_LOCATION_SETTING.name());
		ToggleButton tbCarFinder = findViewById(R.id.tgbCarFinder);
		tbCarFinder.setContentDescription(NonDetectorSettings.CAR_FINDER_SETTING.name());

		// Each info button carries the same enum name as its toggle, so onClick can pass it to
		// BandUnitInfoScreen as the extra and that screen can tell which category was tapped.
		ImageButton infoPhotoEnforcement = findViewById(R.id.iradar_photo_enforcement_infobutton);
		infoPhotoEnforcement.setContentDescription(NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name());
		ImageButton infoAirPetrol = findViewById(R.id.iradar_air_petrol_infobutton);
		infoAirPetrol.setContentDescription(NonDetectorSettings.AIR_PETROL_SETTING.name());
		ImageButton infoAvgSpeedZone = findViewById(R.id.iradar_avg_speed_zone_infobutton);
		infoAvgSpeedZone.setContentDescription(NonDetectorSettings.AVERAGE_SPEED_ZONE_SETTINGS.name());
		ImageButton infoCautionArea = findViewById(R.id.iradar_caution_areas_infobutton);
		infoCautionArea.setContentDescription(NonDetectorSettings.CAUTION_AREAS_SETTING.name());
		ImageButton infoSpeedTrap = findViewById(R.id.iradar_speed_traps_infobutton);
		infoSpeedTrap.setContentDescription(NonDetectorSettings.SPEED_TRAP_SETTING.name());
		ImageButton infoUserLocation = findViewById(R.id.iradar_user_location_infobutton);
		infoUserLocation.setContentDescription(NonDetectorSettings.USER_LOCATION_SETTING.name());
		ImageButton infoCarFinder = findViewById(R.id.iradar_car_finder_infobutton);
		infoCarFinder.setContentDescription(NonDetectorSettings.CAR_FINDER_SETTING.name());

		tbPhotoEnforcement.setOnClickListener(this);
		tbCautionArea.setOnClickListener(this);
		tbSpeedTrap.setOnClickListener(this);
		tbUserLocation.setOnClickListener(this);
		tbCarFinder.setOnClickListener(this);
		
		tbAirPetrol.setOnClickListener(this);
		tbAvgSpeedZone.setOnClickListener(this);
		
		infoPhotoEnforcement.setOnClickListener(this);
		infoCautionArea.setOnClickListener(this);
		infoSpeedTrap.setOnClickListener(this);
		infoUserLocation.setOnClickListener(this);
		infoCarFinder.setOnClickListener(this);
		
		infoAirPetrol.setOnClickListener(this);
		infoAvgSpeedZone.setOnClickListener(this);
		
		speedOptionMPHButton = findViewById(R.id.gps_alert_settings_mph_button);
		speedOptionMPHButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

					// The chosen unit is stored first, then both backgrounds are swapped. This
					// gives the same look setSettings produces from the stored value.
					PersistentStoreHelper
							.setSpeedUnits(getString(R.string.mph));
					speedOptionMPHButton
							.setBackgroundResource(R.drawable.left_on);
					speedOptionKPHButton
							.setBackgroundResource(R.drawable.right_off);
				

			}
		});

		speedOptionKPHButton = findViewById(R.id.gps_alert_settings_kph_button);
		speedOptionKPHButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
				speedOptionMPHButton
						.setBackgroundResource(R.drawable.left_off);
				speedOptionKPHButton.setBackgroundResource(R.drawable.right_on);

			}
		});
		
		// Has to run after both unit buttons are assigned above, because setSettings sets their
		// backgrounds.
		setSettings();

		// =================================================
		// SECTION - Handle Radar Button Actions
		// =================================================
		// Handle user setting button
		View.OnClickListener userSettingsListner = new View.OnClickListener() {
			public void onClick(View v) {
				// Each navigation button starts its target screen and then finishes this one, so
				// this screen is not left on the back stack.
				Intent i = new Intent(CobraApplication.getAppContext(),
						UserSettingsActivity.class);
				startActivity(i);
				finish();
			}
		};
		ImageButton btnUserSettings = (ImageButton) this
				.findViewById(R.id.iradar_usersetting_button);
		btnUserSettings.setOnClickListener(userSettingsListner);
		
		// Handle alert setting button
				View.OnClickListener alertSettingsListner = new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(
								CobraApplication.getAppContext(),
								RadarAlertSettings.class);
						startActivity(i);
						finish();
					}
				};
				ImageButton btnAlertSettings = (ImageButton) this
						.findViewById(R.id.iradar_alertsetting_button);
				btnAlertSettings.setOnClickListener(alertSettingsListner);
				
				// Handle Gps Settings.
				ImageButton btnGpsSettings = (ImageButton) this
						.findViewById(R.id.iradar_gpssetting_button);
				// The hover image marks this button as the current screen, and its listener does
				// nothing, so tapping it keeps the user here.
				btnGpsSettings.setImageResource(R.drawable.alert_settings_screen_gps_settings_hover);
				btnGpsSettings.setOnClickListener(new View.OnClickListener(){
										
						public void onClick(View v) {
							
						}
				
				});
				
				// Handle unit info button
				View.OnClickListener unitInfoListener = new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(CobraApplication.getAppContext(),
								UnitInfoScreen.class);
						startActivity(i);
						finish();
					}
				};
				ImageButton btnUnitInfo = (ImageButton) this
						.findViewById(R.id.iradar_unitinfo_button);
				btnUnitInfo.setOnClickListener(unitInfoListener);

	}

	private void setSettings() {
		
		// Root of the tree that findToggleButton searches for each setting's toggle.
		RelativeLayout rootView = findViewById(R.id.iRadarGpsAlertRootView);
		
		// Any stored unit that does not match the mph string (ignoring case) shows KPH as
		// selected, including a value not yet set to either.
		if (PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(
			getString(R.string.mph))) {
				speedOptionMPHButton
						.setBackgroundResource(R.drawable.left_on);
				speedOptionKPHButton
						.setBackgroundResource(R.drawable.right_off);
			} else {
				speedOptionMPHButton
						.setBackgroundResource(R.drawable.left_off);
				speedOptionKPHButton
						.setBackgroundResource(R.drawable.right_on);
			}
			
			//set non detector setting mode
		NonDetectorSettings[] settingsList = NonDetectorSettings.values();
		
		// Loops over every enum value. Values with no matching toggle on this layout get null from
		// findToggleButton and are skipped.
		for (NonDetectorSettings nonDetSetting : settingsList){
			ToggleButton toggleBtn = findToggleButton(rootView,nonDetSetting.name());
			if (toggleBtn != null){
				
				// 111 is the character code of 'o', which onClick stores for an enabled toggle.
				// Any other stored value, such as 'f', leaves the toggle unchecked.
				int settingValue = PersistentStoreHelper.getNonDetectorSetting(nonDetSetting.name());
				
				// 'o' marks an enabled setting
				if (settingValue == 111){
					toggleBtn.setChecked(true);
				}else{
					toggleBtn.setChecked(false);
				}
			}
			
		}
	
	}
	
		
	
	
	private ToggleButton findToggleButton(ViewGroup group, String contentDesc) {
	    // Depth-first walk over the view tree that returns the first plain ToggleButton whose
	    // content description equals contentDesc, or null when none matches.
	    for(int i = 0, n = group.getChildCount(); i < n; i++) {
	        View child = group.getChildAt(i);
	        if (child instanceof ViewGroup) {
	            // A match found in a nested group ends the search right away, so later siblings
	            // are not visited.
	            ToggleButton result = findToggleButton((ViewGroup)child,contentDesc);
	            if (result != null)
	                return (ToggleButton) result;
	        }
	        else if (child instanceof ToggleButton && !(child instanceof MyToggleButton)) {
	        	
	            // Instances of MyToggleButton are passed over, so only plain ToggleButtons can
	            // match.
	            ToggleButton button = (ToggleButton)child;
	            if (button.getContentDescription().equals(contentDesc)){

	            	return button;
	            }
	        }
	    }

	    return null;
	}

	public void onClick(View v) {
		
		// Handles the taps from the info buttons and category toggles registered in
		// InitializeControl. The navigation and unit buttons have their own listeners and don't
		// arrive here.
		if (v instanceof ImageButton){
			Intent i = new Intent(CobraApplication.getAppContext(),
					BandUnitInfoScreen.class);
			i.putExtra("ContentDescriptionExtraStringKey", v.getContentDescription());
			startActivity(i);
		}else if (v instanceof ToggleButton && !(v instanceof MyToggleButton)){
			ToggleButton togglebtn = (ToggleButton)v;
			// A checked toggle is stored as 'o' and an unchecked one as 'f'. playSound receives
			// the same character.
			char settingValue;
			if (togglebtn.isChecked()){
				settingValue = 'o';
			}else{
				settingValue = 'f';
			}
			
			// The store key is the enum name that InitializeControl put in the content
			// description.
			String strContentDesc = (String)togglebtn.getContentDescription();
			PersistentStoreHelper.setNonDetectorSetting(strContentDesc, settingValue);
			
			// Besides the stored value, switching car finder sends a local broadcast, telling the
			// map to enable it or to remove it.
			if (strContentDesc.equals(NonDetectorSettings.CAR_FINDER_SETTING.name())){
				if(Boolean.valueOf(togglebtn.isChecked())){
					Intent intent = new Intent(CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name());
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
				}else{
					Intent intent = new Intent(CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name());
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
				}
			}else if(strContentDesc.equals(NonDetectorSettings.SPEED_WARNING_SETTING.name())){
				if (togglebtn.isChecked()){

					CobraLocationManager.getInstance().resetLastSpeedTimer();
					llSpeedBar.setVisibility(View.VISIBLE);
					tvSpeedValue.setVisibility(View.VISIBLE);
				} else {

					llSpeedBar.setVisibility(View.GONE);
					tvSpeedValue.setVisibility(View.GONE);
				}
			}
			// Feedback is played only after the new value has been stored and any broadcast sent.
			playSound(settingValue);
			
		}
		
	}

	/**
	 * Handle the on configuration changed event. Overrides onConfigurationChanged method of
	 * parent Activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the screen for the new configuration. InitializeControl inflates the layout
		// again, rewires every listener and reloads the stored settings.
		MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
		InitializeControl();
		reinitSlidesIfNecessary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.userSettingsRootView);

		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Only the back key is passed to the superclass. Every other key returns false, so this
		// activity does not handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disabling auto-lock and marking the app as in background mirror the steps in onResume,
		// so the two calls stay paired.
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
			// A menu that was open is hidden and shown again when the screen comes back.
			reinitSlidesIfNecessary();
		}

	}

	/**
	 * A left swipe goes to the same screen as the unit info button and a right swipe to the same
	 * screen as the alert settings button, so swipes and buttons move through the same screens.
	 */
	@Override
	void swipeLeft() {
		startActivity(new Intent(CobraApplication.getAppContext(),
				UnitInfoScreen.class));
		finish();
	}

	@Override
	void swipeRight() {
		startActivity(new Intent(CobraApplication.getAppContext(),
				RadarAlertSettings.class));
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Menu items that open another screen finish this one first and then slide in the new one.
		// Get directions only sends a local broadcast and keeps this screen open.
		switch (itemId) {
		case R.id.item_devices: {
			Intent intent = new Intent();
			finish();
			intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.rightto, R.anim.left);
		}
			break;

		case R.id.item_store: {
			Intent intent = new Intent();
			finish();
			intent.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.rightto, R.anim.left);		
		}
			break;

		case R.id.item_get_direction: {		
			Intent intent = new Intent(CobraInternalMessages.START_ADDRESS_SEARCH.name());
			LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
		}
			break;
		case R.id.item_map: {
			Intent intent = new Intent();
			finish();
			intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.rightto, R.anim.left);
			
		}
			break;
		case R.id.item_about:{
			Intent intent = new Intent();
			finish();
			intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.rightto, R.anim.left);
	    }
		    break;

		}

	}
	
	/**
	 * Refreshes the header with the current connection text before opening the menu, so an open
	 * menu never shows a stale title.
	 */
	public void onSlide(View view) {
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		leftSlideMenu.show(true,this,333,2);
		
	}
	
	/**
	 * Redraws the header only while the menu is open and its text has changed. Hiding, setting the
	 * text and showing again makes the new title appear, and any exception is logged instead of
	 * being thrown.
	 */
	private void refreshSlideMenuTitles() {
		String newTitle = DetectorData.getConnectionText();
		
		if(leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			// only update when the connection text is different
			if(!newTitle.equals((String)leftSlideMenu.getHeaderText())) {
				try {
					leftSlideMenu.hide(false,this,1);
					leftSlideMenu.setHeaderText(newTitle);
					leftSlideMenu.show(false, this,1,2);
				} catch (Exception e) {
					Logger.e(TAG, "Exception:"+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Used after a configuration change and on resume. It hides and re-shows a menu that is
	 * currently open, and exceptions are only printed.
	 */
	private void reinitSlidesIfNecessary(){
		if(leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			try {
				leftSlideMenu.hide(true,this,1);
				leftSlideMenu.show(true, this,1,3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Picks the feedback for a toggle change. If the voice mode is not the phone setting and a
	 * device is connected, the new state goes to the detector as a command mode packet over
	 * Bluetooth. If the phone setting applies, a connected device whose stored detector voice mode
	 * is not 118 makes the phone play the on/off tone. Every other case, including no connection,
	 * plays the spoken on/off clip.
	 */
	private void  playSound(char settingValue){
		
		if(!PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)) && BTData.isDeviceConnected()) {
			
			if (BTData.isDeviceConnected()) {
				
				// Send the new state to the detector as a command mode packet
				byte[] commandArray = null;

				commandArray = (byte[]) PacketProcessing
						.constructCommandModePacket((char) 80,
								settingValue);

				// The packet is built from settingValue, so the detector receives the same 'o' or
				// 'f' that was stored.
				BTManager.getInstance().write(commandArray);
			}
			
		}else if(PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) != 118 && BTData.isDeviceConnected()) {

			if (settingValue == 'o'){
				
				AlertAudioManager.playSound(
						1,
						R.raw.tone_on, -1);
			}
			else {
				AlertAudioManager.playSound(
						1,
						R.raw.tone_off, -1);
			}
				
		}

		else {

				if (settingValue == 'o') {
					AlertAudioManager.playSound(
							1,
							R.raw.voice_on, -1);
				} else {
					AlertAudioManager.playSound(
							1,
							R.raw.voice_off, -1);
				}			
		}
		
		
	}  


}
