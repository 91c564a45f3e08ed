/*
 * Shows the GPS alert settings screen: five on/off toggles with info buttons, a speed-unit
 * selector, tab buttons to sibling settings screens, and a left slide menu. Each toggle and info
 * button carries its setting key as its content description. setSettings uses that key to find
 * each toggle in the view tree and load its stored value, and onClick writes a toggle's new state
 * back as 'o' or 'f', sends any related local broadcast, then plays feedback. A local receiver,
 * registered in onCreate and removed in onDestroy, closes the screen on app exit, reloads the
 * toggles when settings arrive over Bluetooth, and shows or hides the map menu item.
 */
package com.ralroren.iradar.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralroren.iradar.AudioManager.AlertAudioManager;
import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.custom.LeftSlideMenu;
import com.ralroren.iradar.custom.MyToggleButton;
import com.ralroren.iradar.custom.SlideMenuInterface.OnSlideMenuItemClickListener;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes.CobraInternalMessages;
import com.ralroren.iradar.utils.ConstantCodes.NonDetectorSettings;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class GPSAlertSettings extends FlingActivity implements OnClickListener,
		OnSlideMenuItemClickListener{

	private SeekBar sbSpeedValue = null;
	private LinearLayout llSpeedBar = null;
	private Button speedOptionMPHButton = null, speedOptionKPHButton = null;
	private ToggleButton tgbPhotoEnforcement = null, tgbCautionArea = null, tgbSpeedTrap = null, 
						tgbUserLocation = null, tgbCarFinder = null, tgbSpeedWarning = null;
	private ImageButton imgInfoPhotoEnforce = null, imgInfoCautionArea = null, imgInfoSpeedTraps = null, 
						imgInfoUserLocation = null, imgCarFinder = null, imgInfoSpeedWarning = null,
						userSettingsButton = null, alertSettingsButton = null, gpsSettingsButton = null,
						unitInfoSettingsButton = null;
	/**
	 * Taken from the application context when the activity object is built, so it is set before
	 * any lifecycle callback runs.
	 */
	private final CobraApplication mainApp = ((CobraApplication) CobraApplication.getAppContext());
	private TextView tvSpeedValue = null;
	private LeftSlideMenu leftSlideMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built before the receiver is registered, so a broadcast that arrives early
		// finds leftSlideMenu and the toggles already in place.
		InitializeControl();

		final IntentFilter intentFilter = new IntentFilter(CobraInternalMessages.APP_EXIT.name());
		intentFilter.addAction(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name()); 
		intentFilter.addAction(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name()); 
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
	}

	private void InitializeControl() {

		setContentView(R.layout.iradargpsalert);
		
		leftSlideMenu = (LeftSlideMenu) findViewById(R.id.gpsSettingsLeftSlideMenu);
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
		
		// The header shows the detector connection text from when the screen was built; onSlide
		// and refreshSlideMenuTitles update it later.
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		final boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
		
		tgbPhotoEnforcement = (ToggleButton) findViewById(R.id.tgbPhotoEnforcement);
		// The content description doubles as the setting key: setSettings matches toggles by it
		// and onClick stores the toggle's state under it.
		tgbPhotoEnforcement.setContentDescription(NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name()); //Photo enforcement alert setting ID
		tgbCautionArea = (ToggleButton) findViewById(R.id.tgbCautionArea);
		tgbCautionArea.setContentDescription(NonDetectorSettings.CAUTION_AREAS_SETTING.name());
		tgbSpeedTrap = (ToggleButton) findViewById(R.id.tgbSpeedTrap);
		tgbSpeedTrap.setContentDescription(NonDetectorSettings.SPEED_TRAP_SETTING.name());
		tgbUserLocation = (ToggleButton) findViewById(R.id.tgbUserLocation);
		tgbUserLocation.setContentDescription(NonDetectorSettings.USER_LOCATION_SETTING.name());
		tgbCarFinder = (ToggleButton) findViewById(R.id.tgbCarFinder);
		tgbCarFinder.setContentDescription(NonDetectorSettings.CAR_FINDER_SETTING.name());
		
		imgInfoPhotoEnforce = (ImageButton) findViewById(R.id.iradar_photo_enforcement_infobutton);
		// The info button reuses the same key, and onClick passes it to the info screen as an
		// extra so that screen knows which setting to explain.
		imgInfoPhotoEnforce.setContentDescription(NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name()); //Photo enforcement alert setting ID
		imgInfoCautionArea = (ImageButton) findViewById(R.id.iradar_caution_areas_infobutton);
		imgInfoCautionArea.setContentDescription(NonDetectorSettings.CAUTION_AREAS_SETTING.name());
		imgInfoSpeedTraps = (ImageButton) findViewById(R.id.iradar_speed_traps_infobutton);
		imgInfoSpeedTraps.setContentDescription(NonDetectorSettings.SPEED_TRAP_SETTING.name());
		imgInfoUserLocation = (ImageButton) findViewById(R.id.iradar_user_location_infobutton);
		imgInfoUserLocation.setContentDescription(NonDetectorSettings.USER_LOCATION_SETTING.name());
		imgCarFinder = (ImageButton) findViewById(R.id.iradar_car_finder_infobutton);
		imgCarFinder.setContentDescription(NonDetectorSettings.CAR_FINDER_SETTING.name());
		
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
		
		speedOptionMPHButton = (Button) findViewById(R.id.gps_alert_settings_mph_button);
		speedOptionMPHButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the unit string and swaps the two backgrounds so the MPH half looks
				// selected; setSettings reads the same value back on the next build.
				PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));
				speedOptionMPHButton.setBackgroundResource(R.drawable.left_on);
				speedOptionKPHButton.setBackgroundResource(R.drawable.right_off);
			}
		});

		speedOptionKPHButton = (Button) findViewById(R.id.gps_alert_settings_kph_button);
		speedOptionKPHButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
				speedOptionMPHButton.setBackgroundResource(R.drawable.left_off);
				speedOptionKPHButton.setBackgroundResource(R.drawable.right_on);
			}
		});
		
		// Runs after both unit buttons are found, because setSettings sets their backgrounds.
		setSettings();
		
		userSettingsButton = (ImageButton)findViewById(R.id.iradar_usersetting_button);
		userSettingsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(
						CobraApplication.getAppContext(), UserSettingsActivity.class);
				startActivity(settingIntent);
				// Each tab opens its screen and finishes this one, so only one settings screen
				// stays on the back stack.
				finish();
			}
		});
		alertSettingsButton = (ImageButton)findViewById(R.id.iradar_alertsetting_button);
		alertSettingsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(
						CobraApplication.getAppContext(), RadarAlertSettings.class);
				startActivity(settingIntent);
				finish();
			}
		});
		
		gpsSettingsButton = (ImageButton)findViewById(R.id.iradar_gpssetting_button); 
		// The hover image marks this tab as the current screen.
		gpsSettingsButton.setImageResource(R.drawable.alert_settings_screen_gps_settings_hover);
		gpsSettingsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Already on this screen, nothing to do
			}
		});
		
		unitInfoSettingsButton = (ImageButton)findViewById(R.id.iradar_unitinfo_button);
		unitInfoSettingsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						CobraApplication.getAppContext(), UnitInfoScreen.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void setSettings() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.iRadarGpsAlertRootView);
		
		// Setting the speed units value from preferences
		if (PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(
				getString(R.string.mph))) {
			speedOptionMPHButton.setBackgroundResource(R.drawable.left_on);
			speedOptionKPHButton.setBackgroundResource(R.drawable.right_off);
		} else {
			speedOptionMPHButton.setBackgroundResource(R.drawable.left_off);
			speedOptionKPHButton.setBackgroundResource(R.drawable.right_on);
		}
		
		ToggleButton temp;
		// Loops over every setting key; keys with no matching toggle in the layout make
		// findToggleButton return null and are skipped, so the enum can hold more settings than
		// this screen shows.
		for (NonDetectorSettings settings : NonDetectorSettings.values()) {
			temp = findToggleButton(layout, settings.name());
			if (temp != null) {
				// Set each switch ON/OFF from its stored setting value ('o' means on).
				if (PersistentStoreHelper.getNonDetectorSetting(settings.name()) == 0x6F) {
					temp.setChecked(true);
				} else {
					temp.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Depth-first search of the view tree for the first ToggleButton whose content description
	 * equals the key. Nested groups are searched before later siblings, and MyToggleButton
	 * instances never match. Returns null when nothing matches.
	 */
	private ToggleButton findToggleButton(ViewGroup layout, String ivContentDescription) {

		View child = null;
		ToggleButton child_ = null;
		for (int i = 0; i < layout.getChildCount(); i++) {
			child = layout.getChildAt(i);

			if (child instanceof ViewGroup) {
				child_ = findToggleButton((ViewGroup) child, ivContentDescription);
				child = child_;
				// A null result from a subgroup does not end the search; the loop moves on to the
				// next child.
				if (child_ != null) {
					return (ToggleButton) child;
				}
			} else if (child instanceof ToggleButton && !(child instanceof MyToggleButton)) {
				if (child.getContentDescription().equals(ivContentDescription))
					return (ToggleButton) child;
			}

		}

		return null;
	}

	
	@Override
	public void onClick(View v) {
		// Info buttons open the info screen without finishing this one, so back returns here.
		if (v instanceof ImageButton) {
			final Intent intent = new Intent(
					CobraApplication.getAppContext(),
					BandUnitInfoScreen.class);
			intent.putExtra("ContentDescriptionExtraStringKey", v.getContentDescription());
			startActivity(intent);
		}
		else if(v instanceof ToggleButton && !(v instanceof MyToggleButton)) {
			// The click listener runs after the button has flipped, so isChecked is already the
			// new state: on is stored as 'o' and off as 'f'. For example, turning car finder on
			// stores 'o', sends the enabled broadcast, and plays the "on" feedback.
			final char toggledSetting = (((CompoundButton) v).isChecked())
										? 'o'
										: 'f';
			String key = (String) v.getContentDescription();
			PersistentStoreHelper.setNonDetectorSetting(key, toggledSetting);
			// Only some keys have side effects beyond the stored value; car finder tells listeners
			// to add or remove its marker.
			if(key.equals(NonDetectorSettings.CAR_FINDER_SETTING.name())) {
				final Boolean wasEnabled = ((CompoundButton)v).isChecked();
				if(wasEnabled) {
					final Intent carFinderEnabledMsg = new Intent(CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name());
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(carFinderEnabledMsg);
				}
				else {
					final Intent carFinderEnabledMsg = new Intent(CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name());
					LocalBroadcastManager.getInstance(mainApp).sendBroadcast(carFinderEnabledMsg);
				}
				
			} else if(key.equals(NonDetectorSettings.SPEED_WARNING_SETTING.name())) {
				if (((CompoundButton)v).isChecked()) {
					CobraLocationManager.getInstance().resetLastSpeedTimer();
					llSpeedBar.setVisibility(View.VISIBLE);
					tvSpeedValue.setVisibility(View.VISIBLE);
				} else {
					llSpeedBar.setVisibility(View.GONE);
					tvSpeedValue.setVisibility(View.GONE);				
				}
			} else if(key.equals(NonDetectorSettings.DISPLAY_POKEMON_SETTING.name())) {
				// This setting only triggers a map content refresh; listeners read the stored
				// value themselves.
				final Intent displayPokemonEnabledMsg = new Intent(CobraInternalMessages.GUI_MAP_CONTENT_UPDATED.name());
				LocalBroadcastManager.getInstance(mainApp).sendBroadcast(displayPokemonEnabledMsg);
			}
			// Runs after the value is stored, so feedback always follows a completed write.
			playSound(toggledSetting);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
		// The layout is rebuilt for the new configuration and setSettings reloads the toggles from
		// storage, so no UI state from before the change is carried over.
		InitializeControl();
		// A menu that was open before the rebuild is hidden and shown again so it is laid out for
		// the new configuration.
		reinitSlidesIfNecessary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.userSettingsRootView);
		System.gc();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key reaches the base class; every other key is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mainApp != null) {
			// Pairs with the registration in onResume, so the auto-lock override is active only
			// while this screen is in front.
			WakeLockManager.getInstance()
					.unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mainApp != null) {
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
			// Redraws an open slide menu when the screen returns to the front.
			reinitSlidesIfNecessary();
			
		}
		
	}
	
	/**
	 * Handles only the actions added to the filter in onCreate; any other action falls through
	 * without effect.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CobraInternalMessages.APP_EXIT.name())) {
				finish();
			} else if (action.equals(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
				// Reloads every toggle from storage so values changed by the detector are shown.
				setSettings();
			} else if(action.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name()) || action.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
				refreshSlideMenuTitles();
			} else if(action.equals(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
				final boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
				// Same check as in InitializeControl, so the map item follows availability changes
				// while the screen is open.
				leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
			}
			
		}
	};

	@Override
	void swipeLeft() {
		final Intent intent = new Intent(
				CobraApplication.getAppContext(),
				UnitInfoScreen.class);
		startActivity(intent);
		finish();
		
	}

	@Override
	void swipeRight() {
		final Intent intent = new Intent(
				CobraApplication.getAppContext(),
				RadarAlertSettings.class);
		startActivity(intent);
		finish();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop calls are paired across onStart and onStop so analytics records the time
		// the screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		Intent intent = new Intent();
		switch (itemId) {
		// finish only marks the activity to close, so starting the next activity after it still
		// works.
		case R.id.item_map:
			finish();
			intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
			startActivity(intent);
		break;
			
		case R.id.item_dashboard:
			finish();
			intent.setClass(CobraApplication.getAppContext(), DashboardActivity.class);
			startActivity(intent);
		break;
		
		case R.id.item_devices:
			// Unlike the other items, the device list is opened without finishing this screen, so
			// back returns here.
			intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
			startActivity(intent);
		break;
	
		case R.id.item_store:
			finish();
			intent.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
			startActivity(intent);
		break;
		
		case R.id.item_registration:
			finish();
			intent.setClass(CobraApplication.getAppContext(), EmailRegistrationActivity.class);
			startActivity(intent);
		break;
		
		case R.id.item_tutorial:
			finish();
			intent.setClass(CobraApplication.getAppContext(), FullTutorialScreen.class);
			startActivity(intent);
		break;
			
		default:
		break;
		}
	}
	
	public void onSlide(final View v) {
		// The header text is refreshed before showing, so an open menu reflects the current
		// connection state.
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		leftSlideMenu.show(true, this, 333, 2);
	}
	
	private void refreshSlideMenuTitles() {
		final String textToSet = DetectorData.getConnectionText();
		// Only an open menu is redrawn, and only when the connection text has changed; a closed
		// menu gets fresh text the next time onSlide opens it.
		if(leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			final String currentText = (String) leftSlideMenu.getHeaderText();
			if(!(textToSet.equals(currentText))) {
				try {
					// The menu is hidden and shown again around the text change so the new header
					// is displayed; exceptions here are ignored and the menu stays as it was.
					leftSlideMenu.hide(false, this, 1);
					leftSlideMenu.setHeaderText(textToSet);
					leftSlideMenu.show(false, this, 1, 2);
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Hides and reshows an open slide menu so it is laid out again, for example after a
	 * configuration change or a return to the front.
	 */
	private void reinitSlidesIfNecessary() {
		if(leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			try {
				leftSlideMenu.hide(true, this, 1);
				leftSlideMenu.show(true, this, 1, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Play more appropriate sound for the feedback
	 * @param toggledSetting
	 */
	private void playSound(char toggledSetting) {
		
		/*
		 * Sound selection:
		 *   - Voice mode not set to phone and detector connected over BT:
		 *     the detector plays the sound via command 80.
		 *   - Otherwise, detector connected and its voice mode is not 'v':
		 *     on/off tones are played on the phone.
		 *   - Otherwise on/off voice prompts are played on the phone.
		 */
		if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(
				((CobraApplication) CobraApplication.getAppContext())
						.getString(R.string.voice_phone))
				|| !BTData.isDeviceConnected()) {
			if (PersistentStoreHelper.getDetectorSetting(
					CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE
							.name()) == 0x76
					|| !BTData.isDeviceConnected()) // 'v'
			{
				if (toggledSetting == 'o')
					AlertAudioManager.playSound(android.media.AudioManager.STREAM_SYSTEM,
							R.raw.voice_on, -1);
				else
					AlertAudioManager.playSound(android.media.AudioManager.STREAM_SYSTEM,
							R.raw.voice_off, -1);
			} else if (BTData.isDeviceConnected()) {
				if (toggledSetting == 'o')
					AlertAudioManager.playSound(android.media.AudioManager.STREAM_SYSTEM,
							R.raw.tone_on, -1);
				else
					AlertAudioManager.playSound(android.media.AudioManager.STREAM_SYSTEM,
							R.raw.tone_off, -1);
			}
		} else if (BTData.isDeviceConnected()) {
			// In this branch the detector is connected and the voice mode is not set to phone, so
			// the detector plays the feedback: command 80 is sent with the same 'o' or 'f'
			// character that was stored.
			final byte[] packetData = PacketProcessing.constructCommandModePacket(
					80, toggledSetting);
			BTManager.getInstance().write(packetData);
		}
	}
}
