/*
 * Settings screen for the GPS alert options. It shows on/off toggles for each GPS alert type, an
 * MPH/KPH switch and four tab buttons. Each toggle and its info button carry the name of a
 * NonDetectorSettings constant as their content description. That name is the key for
 * PersistentStoreHelper when a toggle is saved in onClick and when it is restored in setSettings.
 * A local broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes the
 * toggles when new settings arrive over Bluetooth and hides or shows the map menu entry. Tab
 * buttons, swipes and the slide menu move to other screens.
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
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.MemoryCleanup;

public class GPSAlertSettings extends FlingActivity implements
		View.OnClickListener, SlideMenuInterface.OnSlideMenuItemClickListener {

	/**
	 * Only read in the speed-warning branch of onClick.
	 */
	private LinearLayout llSpeedBar = null;
	private Button speedOptionMPHButton = null;
	private Button speedOptionKPHButton = null;
	
	private ToggleButton tgbPhotoEnforcement = null;
	private ToggleButton tgbCautionArea = null;
	private ToggleButton tgbSpeedTrap = null;
	private ToggleButton tgbUserLocation = null;

	private ToggleButton tgbCarFinder = null;
	
	private ToggleButton tgbSpeedWarning = null;
	
	private ImageButton imgInfoPhotoEnforce = null;
	private ImageButton imgInfoCautionArea = null;
	private ImageButton imgInfoSpeedTraps = null;
	private ImageButton imgInfoUserLocation = null;
	private ImageButton imgCarFinder = null;
	private ImageButton imgInfoSpeedWarning = null;

	private ImageButton userSettingsButton = null;
	private ImageButton alertSettingsButton = null;
	private ImageButton gpsSettingsButton = null;
	private ImageButton unitInfoSettingsButton = null;
	/**
	 * Taken from the static app context when the activity is built, so it is already set before
	 * onCreate runs.
	 */
	private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
	private TextView tvSpeedValue = null;
	private LeftSlideMenu leftSlideMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views must exist before the receiver can deliver a settings refresh that
		// calls setSettings.
		InitializeControl();
	
		
		// Listen for app exit, new radar settings and map availability updates
		IntentFilter mIntentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());		
		mIntentFilter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
		mIntentFilter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		
		// Registered on the application context, so it must be unregistered in onDestroy to stop
		// this activity from being called after it finishes.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, mIntentFilter);
	
	}
	
	/**
	 * Also called again from onConfigurationChanged, so every step here must be safe to repeat on
	 * a fresh layout.
	 */
	private void InitializeControl() {
		setContentView(R.layout.iradargpsalert);
		
		
		leftSlideMenu = findViewById(R.id.gpsSettingsLeftSlideMenu);
		// Must run before any call to setHeaderText, setMenuItemVisibility or show on the menu.
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		// Map availability is read once here, and the MAP_AVAILABILITY_UPDATED broadcast keeps it
		// current afterwards.
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);

		tgbPhotoEnforcement = findViewById(R.id.tgbPhotoEnforcement);
		// The content description doubles as the persistent-store key, so it must match the enum
		// name exactly for setSettings and onClick to find the saved value.
		tgbPhotoEnforcement.setContentDescription(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name());
		
		tgbCautionArea = findViewById(R.id.tgbCautionArea);
		tgbCautionArea.setContentDescription(ConstantCodes.NonDetectorSettings.CAUTION_AREAS_SETTING.name());
		
		tgbSpeedTrap = findViewById(R.id.tgbSpeedTrap);
		tgbSpeedTrap.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_TRAP_SETTING.name());
		
		tgbUserLocation = findViewById(R.id.tgbUserLocation);
		tgbUserLocation.setContentDescription(ConstantCodes.NonDetectorSettings.USER_LOCATION_SETTING.name());

		
		tgbCarFinder = findViewById(R.id.tgbCarFinder);
		tgbCarFinder.setContentDescription(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name());
		
		imgInfoPhotoEnforce = findViewById(R.id.iradar_photo_enforcement_infobutton);
		// The info button gets the same name as its toggle so that onClick can pass it to
		// BandUnitInfoScreen as an extra.
		imgInfoPhotoEnforce.setContentDescription(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name());
		
		imgInfoCautionArea = findViewById(R.id.iradar_caution_areas_infobutton);
		imgInfoCautionArea.setContentDescription(ConstantCodes.NonDetectorSettings.CAUTION_AREAS_SETTING.name());
		
		imgInfoSpeedTraps = findViewById(R.id.iradar_speed_traps_infobutton);
		imgInfoSpeedTraps.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_TRAP_SETTING.name());
		
		imgInfoUserLocation = findViewById(R.id.iradar_user_location_infobutton);
		imgInfoUserLocation.setContentDescription(ConstantCodes.NonDetectorSettings.USER_LOCATION_SETTING.name());
		
		imgCarFinder = findViewById(R.id.iradar_car_finder_infobutton);
		imgCarFinder.setContentDescription(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name());
		
		
		tgbPhotoEnforcement.setOnClickListener(this);
		tgbCautionArea.setOnClickListener(this);
		tgbSpeedTrap.setOnClickListener(this);

		tgbUserLocation.setOnClickListener(this);
		tgbCarFinder.setOnClickListener(this);
		
		imgInfoPhotoEnforce.setOnClickListener(this);
		imgInfoCautionArea.setOnClickListener(this);
		imgInfoSpeedTraps.setOnClickListener(this);
		imgInfoUserLocation.setOnClickListener(this);
		imgCarFinder.setOnClickListener(this);
		
		

		speedOptionMPHButton = this.findViewById(R.id.gps_alert_settings_mph_button);
		speedOptionMPHButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the localized unit string itself, and setSettings later compares against
				// it without regard to case.
				PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));
				speedOptionMPHButton.setBackgroundResource(R.drawable.left_on);
				speedOptionKPHButton.setBackgroundResource(R.drawable.right_off);
			}
		});

		speedOptionKPHButton = findViewById(R.id.gps_alert_settings_kph_button);
		speedOptionKPHButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
				speedOptionMPHButton.setBackgroundResource(R.drawable.left_off);
				speedOptionKPHButton.setBackgroundResource(R.drawable.right_on);
			}
		});

		// Must run after both speed buttons are assigned, since it sets their backgrounds, and
		// after the content descriptions are set, since it finds toggles by them.
		setSettings();

		// //////Tab Button 1//////////
		userSettingsButton = findViewById(R.id.iradar_usersetting_button);
		userSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent userSettingsActivity = new Intent(
						CobraApplication.getAppContext(), UserSettingsActivity.class);
				startActivity(userSettingsActivity);
				// Each tab replaces this screen rather than stacking on it, and the other tab
				// handlers do the same.
				GPSAlertSettings.this.finish();
			}
		});

		// //////Tab Button 2//////////
		alertSettingsButton = findViewById(R.id.iradar_alertsetting_button);
		alertSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent radarAlertSetingsActivity = new Intent(
						CobraApplication.getAppContext(), RadarAlertSettings.class);
				startActivity(radarAlertSetingsActivity);
				GPSAlertSettings.this.finish();
			}
		});

		// //////Tab Button 3//////////
		gpsSettingsButton = findViewById(R.id.iradar_gpssetting_button);
		// The hover image marks this tab as current, so its own click handler does nothing.
		gpsSettingsButton.setImageResource(R.drawable.alert_settings_screen_gps_settings_hover);
		gpsSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// //////Tab Button 4//////////
		unitInfoSettingsButton = findViewById(R.id.iradar_unitinfo_button);
		unitInfoSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent unitInfoActivity = new Intent(
						CobraApplication.getAppContext(), UnitInfoScreen.class);
				startActivity(unitInfoActivity);
				GPSAlertSettings.this.finish();
			}
		});		
	}

	/**
	 * Loads the stored state into the UI. Any stored unit other than mph, including kph, selects
	 * the KPH button. For each NonDetectorSettings constant, a matching toggle is checked only
	 * when the stored value is 111. Constants with no toggle in this layout are skipped.
	 */
	private void setSettings() {

		RelativeLayout iRadarGpsAlertRootView = this.findViewById(R.id.iRadarGpsAlertRootView);

		ConstantCodes.NonDetectorSettings[] nondetectorSettings = ConstantCodes.NonDetectorSettings.values();

		if (PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(getString(R.string.mph))) {
			speedOptionMPHButton.setBackgroundResource(R.drawable.left_on);
			speedOptionKPHButton.setBackgroundResource(R.drawable.right_off);
		} else {
			speedOptionMPHButton.setBackgroundResource(R.drawable.left_off);
			speedOptionKPHButton.setBackgroundResource(R.drawable.right_on);
		}

		for (ConstantCodes.NonDetectorSettings nondetectorSetting : nondetectorSettings) {

			ToggleButton toggleButton = null;
			toggleButton = findToggleButton(iRadarGpsAlertRootView, nondetectorSetting.name());

			if (null != toggleButton) {
				int setting = 0;
				setting = PersistentStoreHelper.getNonDetectorSetting(nondetectorSetting.name());

				// 111 is the same code that onClick stores when a toggle is checked; any other
				// value, such as 102, shows as unchecked.
				if (setting == 111) {
					toggleButton.setChecked(true);
				} else {
					toggleButton.setChecked(false);
				}
			}
		}
	}

	
	/**
	 * Searches the view tree depth first and returns the first plain ToggleButton whose content
	 * description equals cdesc. Returns null when there is no match. MyToggleButton instances are
	 * skipped, matching onClick, which ignores them.
	 */
	private ToggleButton findToggleButton(ViewGroup vg, String cdesc) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			// A match inside a nested group returns at once; otherwise the search goes on with the
			// next sibling.
			if (v instanceof ViewGroup) {
				ToggleButton bb = findToggleButton((ViewGroup) v, cdesc);
				if (bb != null) {
					return (ToggleButton) bb;
				}
			} else {
				if (v instanceof ToggleButton) {
					if (!(v instanceof MyToggleButton)) {
						if (v.getContentDescription().equals(cdesc)) {
							return (ToggleButton) v;
						}
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * Shared handler for the info image buttons and the setting toggles. An info button opens
	 * BandUnitInfoScreen with its setting name. A toggle stores 111 when checked or 102 when
	 * unchecked under its content description, then runs any side effect tied to that setting,
	 * then plays feedback.
	 */
	@Override
	public void onClick(View v) {
		// ImageButton is checked first, and the method returns early, so info buttons never reach
		// the toggle logic.
		if (v instanceof ImageButton) {
			Intent unitInfoScreenActivity = new Intent(
					CobraApplication.getAppContext(), BandUnitInfoScreen.class);
			unitInfoScreenActivity.putExtra("ContentDescriptionExtraStringKey", v.getContentDescription());
			startActivity(unitInfoScreenActivity);
			return;
		}

		if (v instanceof ToggleButton) {
			if (v instanceof MyToggleButton) {
				// this button will not trigger any action
				return;
			}
			int value;
			if (((ToggleButton) v).isChecked()) {
				value = 111;
			} else {
				value = 102;
			}
			// The content description is the enum name given in InitializeControl, so it works
			// directly as the store key.
			String itemName = (String) v.getContentDescription();
			

			PersistentStoreHelper.setNonDetectorSetting(itemName, value);

			// Car finder changes are broadcast so a map screen can add or remove the car marker.
			if (itemName.equals(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name())) {				
				if (Boolean.valueOf(((ToggleButton) v).isChecked())) {
					Intent mapAdd = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name());
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(mapAdd);
				} else {
					Intent mapRemoved = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name());
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(mapRemoved);
				}
			} else if (itemName.equals(ConstantCodes.NonDetectorSettings.SPEED_WARNING_SETTING.name())) {
				if (((ToggleButton) v).isChecked()) {
					CobraLocationManager.getInstance().resetLastSpeedTimer();
					llSpeedBar.setVisibility(View.VISIBLE);
					tvSpeedValue.setVisibility(View.VISIBLE);					
				} else {
					llSpeedBar.setVisibility(View.GONE);
					tvSpeedValue.setVisibility(View.GONE);
				}
			}
			
			// Casting the stored value to char gives 111 → 'o' and 102 → 'f'. playSound treats 'o'
			// as on, so checking a toggle plays the on sound.
			playSound((char) value);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// Clears the old view tree before InitializeControl inflates a new layout and re-reads all
		// settings into it.
		MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
		InitializeControl();
		// Re-shows the slide menu if it was open, so it stays visible after the layout is rebuilt.
		reinitSlidesIfNecessary();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.userSettingsRootView);
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Only the back key goes to the default handling; every other key returns false and is
		// left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are paired: auto-lock is disabled and the app is marked foreground
		// while this screen is visible, and both are undone on pause.
		if (mainApp != null) {
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if (mainApp != null) {
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
			reinitSlidesIfNecessary();
		}
	}

	@Override
	void swipeLeft() {
		startActivity(new Intent(CobraApplication.getAppContext(), UnitInfoScreen.class));
		this.finish();
	}

	@Override
	void swipeRight() {
		startActivity(new Intent(CobraApplication.getAppContext(), RadarAlertSettings.class));
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Devices opens on top of this screen, while map and store finish it first. Any other id does
	 * nothing.
	 */
	@Override
	public void onSlideMenuItemClick(int itemId) {
		Intent i = new Intent();
		
		switch (itemId) {
		case R.id.item_devices:
			i.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);			
			startActivity(i);
			break;
		case R.id.item_map:
			this.finish();			
			i.setClass(CobraApplication.getAppContext(), MapViewActivity.class);			
			startActivity(i);
			break;
		case R.id.item_store:
			this.finish();			
			i.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);			
			startActivity(i);
			break;
		}
	}
	
	/**
	 * Refreshes the header with the current connection text before opening the menu, so a
	 * connection change made while it was closed still shows.
	 */
	public void onSlide(View view) {
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		leftSlideMenu.show(true, this, 333, 2);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only APP_EXIT, NEW_RADAR_SETTINGS_RCVD_VIA_BT and MAP_AVAILABILITY_UPDATED are in
			// the filter registered in onCreate.
			if (action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
				GPSAlertSettings.this.finish();
			} else if (action.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
				// Re-reads every toggle and the speed unit from the store, so values received over
				// Bluetooth show without reopening the screen.
				GPSAlertSettings.this.setSettings();
			} else if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())) {
				refreshSlideMenuTitles();
			} else if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
				refreshSlideMenuTitles();
			} else if (action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
				leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
			}
		}
	};
	
	/**
	 * Acts only when the menu is open and the connection text has changed. It hides the menu,
	 * updates the header and shows it again, so the new text is drawn.
	 */
	private void refreshSlideMenuTitles() {
		String headerText = DetectorData.getConnectionText();		
		if (leftSlideMenu != null) {
			if (leftSlideMenu.menuIsShown) {
				if (!headerText.equals((String) leftSlideMenu.getHeaderText())) {
					try {
						leftSlideMenu.hide(false, this, 1);
						leftSlideMenu.setHeaderText(headerText);
						leftSlideMenu.show(false, this, 1, 2);
					} catch (Exception e1) {
					}
				}
			}
		}
	}
	
	/**
	 * Hides and re-shows an open menu so it is laid out again against the current view. A closed
	 * menu is left alone.
	 */
	private void reinitSlidesIfNecessary() {
		if (leftSlideMenu != null) {
			if (leftSlideMenu.menuIsShown) {	
				try {
					leftSlideMenu.hide(true, this, 1);
					leftSlideMenu.show(true, this, 1, 2);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Chooses where the feedback plays. If the voice mode is not the phone setting and a device is
	 * connected, a command packet with soundOption is sent to the device. Otherwise, if the device
	 * voice-mode setting is not 118 and a device is connected, a short on/off tone plays on the
	 * phone. In all other cases a spoken on/off clip plays on the phone.
	 */
	private void playSound(char soundOption){
		// Let the connected device play the sound unless phone voice mode is selected
		if (!PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.voice_phone)) && BTData.isDeviceConnected()) {
			if (BTData.isDeviceConnected()) {
				// The device receives the raw char, 'o' or 'f', and picks its own sound.
				byte[] packet = PacketProcessing.constructCommandModePacket(80, soundOption);
				BTManager.getInstance().write(packet);
			}
		} else if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) != 118 && BTData.isDeviceConnected()) {
			// Any value other than 'o' counts as off, both here and in the voice branch below.
			if (soundOption == 'o') {		
				AlertAudioManager.playSound(1, R.raw.tone_on, -1);	
			} else {					
				AlertAudioManager.playSound(1, R.raw.tone_off, -1);
			}
		} else if (soundOption == 'o') {					
			AlertAudioManager.playSound(1, R.raw.voice_on, -1);
		} else {
			AlertAudioManager.playSound(1, R.raw.voice_off, -1);
		}
	}
}
