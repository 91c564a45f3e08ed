/*
 * Shows and edits the connected radar detector's user settings alongside app-only settings,
 * keeping three things in step: the on-screen controls, the values saved through
 * PersistentStoreHelper, and the packets written to the detector through BTManager. View content
 * descriptions serve as lookup keys. Each row, toggle and info button carries the name of a
 * DetectorSettings or NonDetectorSettings constant, and the recursive finders locate views by that
 * name so setSettings can show, hide and check them from stored values. setSettings redraws the
 * screen when the layout is built, after toggles that affect other rows, and whenever the local
 * receiver registered in onCreate gets a connection, volume, mixed-info or new-settings message.
 * Clicks store the new value and, for detector settings, send a menu-mode packet, while swipes,
 * tab buttons and the slide menu open sibling screens and usually finish this one.
 */
package com.ralroren.iradar.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralroren.iradar.AudioManager.AlertAudioManager;
import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.custom.LeftSlideMenu;
import com.ralroren.iradar.custom.MyToggleButton;
import com.ralroren.iradar.custom.SlideMenuInterface;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;

/**
 * Overrides FlingActivity's swipeLeft and swipeRight hooks for swipe navigation, and receives
 * slide-menu item clicks so the side menu can route to other screens.
 */
public class UserSettingsActivity extends FlingActivity implements
		SlideMenuInterface.OnSlideMenuItemClickListener {
	// Logger tag name
	public static final String TAG = "UserSettingsActivity";
	/**
	 * Resolved when the activity object is constructed, before onCreate runs. It is the context
	 * handed to LocalBroadcastManager, so registration in onCreate and unregistration in onDestroy
	 * go to the same manager, and onPause and onResume skip their work if it is null.
	 */
	private final CobraApplication mainApp = (CobraApplication) CobraApplication
			.getAppContext();
	
	/**
	 * A row whose content description is set to a setting name in InitializeControl is found again
	 * by findTableRowToHide during setSettings, so the name assigned there decides which stored
	 * value controls the row's visibility.
	 */
	private TableRow TableRowSeek = null;
	private TableRow TableRowAutoPhone = null;
	private TableRow TableRowScreenColor = null;
	private TableRow TableRowSmartPower = null;
	private TableRow TableRowAlertTone = null;
	private TableRow TableRowAutoMute = null;
	/**
	 * Carries the same smart power description as TableRowSmartPower. A description lookup returns
	 * only one row, so setSettings sets this row's visibility directly rather than through the
	 * lookup.
	 */
	private TableRow TableRowNewSmartPower = null;
	/**
	 * Described as DETECTOR_TIMER_INFO, which is not a detector setting name, so the setting loops
	 * never find it. It starts hidden and becomes visible only when the mixed-info setting is
	 * processed while a detector is connected.
	 */
	private TableRow TableRowDispTimer = null;

	/**
	 * Shown only while the stored background activity setting is 111; the last step of setSettings
	 * decides this.
	 */
	private TableRow TableRowPOPVisualAlerts = null;
	private TableRow TableRowPOPAudioAlerts = null;
	private TableRow TableRowAutoLaunch = null;

	/**
	 * btnVoice and btnTone reflect the detector voice mode, stored as 118 or 116. btnAuto and
	 * btnPhone reflect the app's own voice mode string, which decides whether feedback sounds play
	 * on the phone.
	 */
	private Button btnVoice = null;
	private Button btnTone = null;
	private Button btnAuto = null;
	private Button btnPhone = null;
	/**
	 * The colour buttons map to theme indexes 1 to 5 and 7; setColorButton highlights them from
	 * those indexes.
	 */
	private Button btnRed = null;
	private Button btnOrange = null;
	private Button btnGreen = null;
	private Button btnBlue = null;
	private Button btnWhite = null;
	private Button btnMulti = null;
	/**
	 * btn1, btn3 and btnOff map to timer indexes 1, 2 and 3 in both onClick and setTimerButton.
	 */
	private Button btn1 = null;
	private Button btn3 = null;
	private Button btnOff = null;

	private TextView tvDispTimer;
	/**
	 * Smart power buttons carry the values 30, 60 and 90 through the x_min label format, and
	 * btnSPoff carries the value 0.
	 */
	private Button btn30Min = null;
	private Button btn60Min = null;
	private Button btn90Min = null;
	private Button btnSPoff = null;

	/**
	 * The checked state of these toggles comes from detector settings, where 111 means checked.
	 * findToggleButton and the plain-toggle branch of onClick both skip this class.
	 */
	private MyToggleButton tgbAutoMute = null;
	private MyToggleButton tgbSmartPower = null;

	/**
	 * Plain toggles whose content description names a NonDetectorSettings constant; a click stores
	 * 'o' or 'f' under that name.
	 */
	private ToggleButton tgbAutoLaunch = null;
	private ToggleButton tgbDisableAutoLock = null;

	private ToggleButton tgbSharedUserLocations = null;
	private ToggleButton tgbBackgroundActivity = null;
	private ToggleButton tgbPopVisualAlerts = null;
	private ToggleButton tgbPlayAudioAlerts = null;

	/**
	 * Info buttons. In onClick, the content description of any clicked ImageButton is forwarded to
	 * BandUnitInfoScreen as the topic to show.
	 */
	private ImageButton imgInfoiradar_phone_auto_info = null;
	private ImageButton imgInfoDispTimer = null;
	private ImageButton imgInfoDetectorVol = null;
	private ImageButton imgInfoiradar_alert_tone_infobutton = null;
	private ImageButton imgInfoAutoMute = null;
	private ImageButton imgInfoNewSmartPower = null;
	private ImageButton imgInfoSmartPower = null;
	private ImageButton imgInfoDisableAutoLock = null;

	private ImageButton imgInfoScreenColor = null;

	private ImageButton imgAutoLaunch = null;
	private ImageButton imgBackgroundActivity = null;
	private ImageButton imgInfoSharedLocations = null;

	/**
	 * Holds the most recent overlay inflated by alertDialog; the close listener hides whatever
	 * this field references when it runs.
	 */
	private View tmpView = null;
	private ImageButton alertCloseButton = null;
	private ImageButton userSettingsButton = null;
	private ImageButton alertSettingsButton = null;
	private ImageButton gpsSettingsButton = null;
	private ImageButton unitInfoSettingsButton = null;
	private LayoutInflater inflater = null;
	/**
	 * Progress is kept 48 below the stored and transmitted volume value; see the listener in
	 * InitializeControl and the volume step in setSettings.
	 */
	private SeekBar sbVolumeValue = null;

	/**
	 * Search root for findTableRowToHide, findToggleButton, findMyToggleButton and showAllViews.
	 */
	private RelativeLayout userSettingsRootView;

	private LeftSlideMenu leftSlideMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitializeControl();

		// Covers the seven actions mReceiver handles; any action left out here is never delivered
		// to it.
		IntentFilter intentFilter = new IntentFilter(
				ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT
						.name());

		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());

		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver,
				intentFilter);
	}

	/**
	 * Inflates the layout and rebinds every field, which lets onConfigurationChanged rerun it.
	 * Content descriptions must be assigned before setSettings is called at the end, because
	 * setSettings finds views only by those descriptions.
	 */
	private void InitializeControl() {
		setContentView(R.layout.usersettings);

		userSettingsRootView = (RelativeLayout) findViewById(R.id.userSettingsRootView);

		leftSlideMenu = (LeftSlideMenu) findViewById(R.id.userSettingsLeftSlideMenu);
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext()
				.getResources().getDrawable(R.drawable.logo_iradar_2x));
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		// The map item starts visible only if the application's map flag is set; mReceiver updates
		// it later on MAP_AVAILABILITY_UPDATED.
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);

		TableRowAutoPhone = ((TableRow) findViewById(R.id.TableRowAutoPhone));
		TableRowSeek = ((TableRow) findViewById(R.id.TableRowSeek));
		TableRowSeek
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME
						.name());

		TableRowSmartPower = ((TableRow) findViewById(R.id.TableRowSmartPower));
		TableRowSmartPower
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER
						.name());

		TableRowNewSmartPower = ((TableRow) findViewById(R.id.TableRowNewSmartPower));
		TableRowNewSmartPower
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER
						.name());

		TableRowAlertTone = ((TableRow) findViewById(R.id.TableRowAlertTone));
		TableRowAlertTone
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE
						.name());

		TableRowAutoMute = ((TableRow) findViewById(R.id.TableRowAutoMute));
		TableRowAutoMute
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE
						.name());

		TableRowPOPVisualAlerts = ((TableRow) findViewById(R.id.TableRowPOPVisualAlerts));

		TableRowPOPAudioAlerts = ((TableRow) findViewById(R.id.TableRowPOPAudioAlerts));

		TableRowScreenColor = ((TableRow) findViewById(R.id.TableRowScreenColor));
		TableRowScreenColor
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO
						.name());

		TableRowDispTimer = ((TableRow) findViewById(R.id.TableRowDispTimer));
		// The timer row's description is a plain string, so only the explicit visibility calls in
		// setSettings ever show or hide it.
		TableRowDispTimer.setContentDescription("DETECTOR_TIMER_INFO");
		TableRowDispTimer.setVisibility(View.GONE);

		TableRowAutoLaunch = ((TableRow) findViewById(R.id.TableRowAutoLaunch));

		btnVoice = ((Button) findViewById(R.id.btnVoice));
		btnTone = ((Button) findViewById(R.id.btnTone));
		btnAuto = ((Button) findViewById(R.id.btnAuto));
		btnPhone = ((Button) findViewById(R.id.btnPhone));
		btnRed = ((Button) findViewById(R.id.btnRed));
		btnOrange = ((Button) findViewById(R.id.btnOrange));
		btnGreen = ((Button) findViewById(R.id.btnGreen));
		btnBlue = ((Button) findViewById(R.id.btnBlue));
		btnWhite = ((Button) findViewById(R.id.btnWhite));
		btnMulti = ((Button) findViewById(R.id.btnMulti));

		tvDispTimer = (TextView) findViewById(R.id.tvDispTimer);
		// For these models the timer row is labelled with the screen_saver string instead of the
		// layout default.
		if (DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
			tvDispTimer.setText(getString(R.string.screen_saver));
		}

		btn1 = ((Button) findViewById(R.id.btn1));
		btn3 = ((Button) findViewById(R.id.btn3));
		btnOff = ((Button) findViewById(R.id.btnOff));

		btn30Min = ((Button) findViewById(R.id.btn30Min));
		btn60Min = ((Button) findViewById(R.id.btn60Min));
		btn90Min = ((Button) findViewById(R.id.btn90Min));
		btnSPoff = ((Button) findViewById(R.id.btnSPOff));
		tgbSmartPower = ((MyToggleButton) findViewById(R.id.tgbSmartPower));
		tgbSmartPower
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER
						.name());

		tgbAutoMute = ((MyToggleButton) findViewById(R.id.tgbAutoMute));
		tgbAutoMute
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE
						.name());

		tgbDisableAutoLock = ((ToggleButton) findViewById(R.id.tgbDisableAutoLock));
		tgbDisableAutoLock
				.setContentDescription(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING
						.name());

		tgbSharedUserLocations = ((ToggleButton) findViewById(R.id.tgbSharedUserLocations));
		tgbSharedUserLocations
				.setContentDescription(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING
						.name());

		tgbAutoLaunch = ((ToggleButton) findViewById(R.id.tgbAutoLaunch));
		tgbAutoLaunch
				.setContentDescription(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING
						.name());
		tgbBackgroundActivity = ((ToggleButton) findViewById(R.id.tgbBackgroundActivity));
		tgbBackgroundActivity
				.setContentDescription(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY
						.name());
		tgbPopVisualAlerts = ((ToggleButton) findViewById(R.id.tgbPOPVisualAlerts));
		tgbPopVisualAlerts
				.setContentDescription(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS
						.name());
		tgbPlayAudioAlerts = ((ToggleButton) findViewById(R.id.tgbPlayAudioAlerts));
		tgbPlayAudioAlerts
				.setContentDescription(ConstantCodes.NonDetectorSettings.PLAY_AUDIO_ALERTS
						.name());

		imgInfoiradar_alert_tone_infobutton = ((ImageButton) findViewById(R.id.iradar_alert_tone_infobutton));
		imgInfoiradar_alert_tone_infobutton
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE
						.name());

		imgInfoiradar_phone_auto_info = ((ImageButton) findViewById(R.id.iradar_phone_auto_info));
		imgInfoiradar_phone_auto_info
				.setContentDescription("ALERT_AUDIO_KEY");

		imgInfoAutoMute = ((ImageButton) findViewById(R.id.iradar_auto_mute_infobutton));
		imgInfoAutoMute
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE
						.name());

		// Only one of the two smart power info buttons is bound, depending on the model; the other
		// field stays null.
		if (DetectorData.isStrict9200Model()) {
			imgInfoNewSmartPower = ((ImageButton) findViewById(R.id.iradar_disp_new_smart_power_button));
			imgInfoNewSmartPower
					.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER
							.name());
		} else {
			imgInfoSmartPower = ((ImageButton) findViewById(R.id.iradar_smart_power_infobutton));
			imgInfoSmartPower
					.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER
							.name());
		}

		imgInfoDisableAutoLock = ((ImageButton) findViewById(R.id.iradar_disable_auto_lock_infobutton));
		imgInfoDisableAutoLock
				.setContentDescription(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING
						.name());
		imgInfoSharedLocations = ((ImageButton) findViewById(R.id.iradar_Shared_user_locations_info_button));
		imgInfoSharedLocations
				.setContentDescription(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING
						.name());
		imgAutoLaunch = ((ImageButton) findViewById(R.id.iradar_Auto_launch_info_button));
		imgAutoLaunch
				.setContentDescription(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING
						.name());
		imgBackgroundActivity = ((ImageButton) findViewById(R.id.iradar_background_activity_info_button));
		imgBackgroundActivity
				.setContentDescription(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY
						.name());

		// These descriptions are plain strings rather than setting names, so they serve only as
		// the key handed to BandUnitInfoScreen.
		imgInfoScreenColor = ((ImageButton) findViewById(R.id.iradar_color_theme_info_button));
		imgInfoScreenColor.setContentDescription("DETECTOR_THEME_INFO");
		imgInfoDispTimer = ((ImageButton) findViewById(R.id.iradar_disp_timer_info_button));
		imgInfoDispTimer.setContentDescription("DETECTOR_TIMER_INFO");
		imgInfoDetectorVol = ((ImageButton) findViewById(R.id.iradar_detector_volume_info));
		imgInfoDetectorVol
				.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME
						.name());

		sbVolumeValue = ((SeekBar) findViewById(R.id.detector_volume_value));

		// 9200 models use a smaller volume range
		if (DetectorData.isStrict9200Model()) {
			sbVolumeValue.setMax(5);
		}

		// Draws the screen from stored values now that every field and description is in place.
		setSettings();
		userSettingsButton = (ImageButton) findViewById(R.id.iradar_usersetting_button);
		// Marks this tab as the current screen; its click listener does nothing.
		userSettingsButton
				.setImageResource(R.drawable.alert_settings_screen_user_settings_hover);
		userSettingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		alertSettingsButton = (ImageButton) findViewById(R.id.iradar_alertsetting_button);
		// Opens RadarAlertSettings and closes this screen, the same as swipeLeft. The GPS and unit
		// info buttons below follow the same pattern.
		alertSettingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent settingIntent = new Intent(
						CobraApplication.getAppContext(),
						RadarAlertSettings.class);
				startActivity(settingIntent);
				finish();
			}
		});

		gpsSettingsButton = (ImageButton) findViewById(R.id.iradar_gpssetting_button);
		gpsSettingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent settingIntent = new Intent(
						CobraApplication.getAppContext(),
						GPSAlertSettings.class);
				startActivity(settingIntent);
				finish();
			}
		});
		unitInfoSettingsButton = (ImageButton) findViewById(R.id.iradar_unitinfo_button);
		unitInfoSettingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CobraApplication.getAppContext(),
						UnitInfoScreen.class);
				startActivity(intent);
				finish();
			}
		});

		// Only the release of the thumb acts; progress changes while dragging send nothing.
		sbVolumeValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// With no detector connected, the overlay is shown and nothing is sent or stored,
				// although the thumb stays where the user left it.
				if (!BTData.isDeviceConnected()) {
					// Show the alert to check connectivity
					alertDialog();
					return;
				}

				// Progress is raised by 48, then sent with 118 as the first packet argument and
				// stored as the volume setting. For example, progress 4 is sent and stored as 52,
				// and setSettings later subtracts 48 to restore progress 4.
				byte[] Packet = PacketProcessing
						.constructMenuModePacket(118,
								seekBar.getProgress() + 48);
				BTManager.getInstance().write(Packet);
				PersistentStoreHelper
						.setDetectorSetting(
								CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name(),
								seekBar.getProgress() + 48);
				// Local feedback plays only when the app voice mode is phone. Progress 7 plays
				// tone_on, progress 0 plays volume, and any other value plays tone_off.
				if (PersistentStoreHelper
						.getVoiceModeSetting()
						.equalsIgnoreCase(
								((CobraApplication) CobraApplication
										.getAppContext())
										.getString(R.string.voice_phone))) {
					if (seekBar.getProgress() == 7) {
						AlertAudioManager.playSound(
								AudioManager.STREAM_SYSTEM, R.raw.tone_on, -1);
					} else if (seekBar.getProgress() == 0) {
						AlertAudioManager.playSound(
								AudioManager.STREAM_SYSTEM, R.raw.volume, -1);
					} else {
						AlertAudioManager.playSound(
								AudioManager.STREAM_SYSTEM, R.raw.tone_off, -1);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

	}

	/**
	 * Dispatches by view type. Image buttons open the info screen, plain toggles change app
	 * settings, and other buttons change detector or voice settings. ToggleButton is a Button
	 * subclass, so toggles must be caught before the generic Button branch at the end.
	 */
	public void onClick(View v) {
		if (v instanceof ImageButton) {
			Intent intent = new Intent(CobraApplication.getAppContext(),
					BandUnitInfoScreen.class);
			// Passes the clicked button's content description under
			// ContentDescriptionExtraStringKey, so the info screen receives the setting name set
			// in InitializeControl.
			intent.putExtra("ContentDescriptionExtraStringKey",
					v.getContentDescription());
			startActivity(intent);

		} else if (v instanceof ToggleButton && !(v instanceof MyToggleButton)) {
			// 'o' when checked and 'f' otherwise; the same char is both saved and passed to
			// playSound.
			char toggledSetting;
			if (((ToggleButton) v).isChecked()) {
				toggledSetting = 'o';
			} else {
				toggledSetting = 'f';
			}
			// Save the non detector setting globally to be restored later
			PersistentStoreHelper.setNonDetectorSetting(
					(String) ((ToggleButton) v).getContentDescription(),
					toggledSetting);
			// Each toggle's side effect runs after its value has been saved.
			if (v == tgbDisableAutoLock) {
				// Register for the wake lock, force register not to lock based
				// on timeout
				if (tgbDisableAutoLock.isChecked()) {
					WakeLockManager.getInstance().registerDisableAutoLock();
				}
				// Unregister for the wake lock, auto lock will happen based on
				// screen timeout
				else {
					WakeLockManager.getInstance().unRegisterDisableAutoLock();
				}
			} else if (v == tgbSharedUserLocations) {
				// send Shared User Locations settings to Server.

				TLTServerHelper.getInstance().ClientRegistrationRequest();
			} else if (v == tgbPlayAudioAlerts || v == tgbPopVisualAlerts) {
				// nothing to do beyond saving the setting
			}
			// If the Background Activity toggle button has been toggled,
			// then hide/show the Pop Visual Notifications and Play Audio Alerts
			else if (v == tgbBackgroundActivity) {
				Logger.i(TAG, "CL: onClick : tgbBackgroundActivity ");
				// The value is saved before setSettings runs, so the redraw reads the new
				// background value and shows or hides the POP rows to match.
				setSettings();
			} else if (v == tgbAutoLaunch) {
				Logger.i(TAG, "CL: onClick : tgbAutoLaunch ");
				// Redraw so the auto launch row is re-evaluated against the stored value just
				// written.
				setSettings();
			}
			// Feedback plays for every plain toggle, including those with no other side effect.
			playSound(toggledSetting);
		}

		else if (v instanceof Button) {
			// Highlights voice, sends 118 for the voice-mode setting, plays a sample when the app
			// voice mode is phone, then stores 118. setSettings uses the stored value to restore
			// the same highlight.
			if (v == btnVoice) {
				btnVoice.setBackgroundResource(R.drawable.left_on);
				btnTone.setBackgroundResource(R.drawable.right_off);
				byte[] Packet = PacketProcessing
						.constructMenuModePacket(
								CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE
										.getSetting(), 118);
				BTManager.getInstance().write(Packet);

				if (PersistentStoreHelper
						.getVoiceModeSetting()
						.equalsIgnoreCase(
								((CobraApplication) CobraApplication
										.getAppContext())
										.getString(R.string.voice_phone))) {
					AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM,
							R.raw.voice_voice_alert, -1);
				}

				PersistentStoreHelper
						.setDetectorSetting(
								CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name(),
								118);
			} else if (v == btnTone) {
				btnVoice.setBackgroundResource(R.drawable.left_off);
				btnTone.setBackgroundResource(R.drawable.right_on);
				byte[] Packet = PacketProcessing
						.constructMenuModePacket(
								CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE
										.getSetting(), 116);
				BTManager.getInstance().write(Packet);

				if (PersistentStoreHelper
						.getVoiceModeSetting()
						.equalsIgnoreCase(
								((CobraApplication) CobraApplication
										.getAppContext())
										.getString(R.string.voice_phone))) {
					AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM,
							R.raw.voice_tone_alert, -1);
				}

				PersistentStoreHelper
						.setDetectorSetting(
								CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name(),
								116);
			} else if (v == btnAuto) {
				// Auto and phone change only the app's voice mode string; nothing is sent to the
				// detector. The string decides where later feedback plays (the slider, the voice
				// buttons and playSound).
				PersistentStoreHelper
				.setVoiceModeSetting(getString(R.string.voice_auto)); 
				btnAuto.setBackgroundResource(R.drawable.left_on);
				btnPhone.setBackgroundResource(R.drawable.right_off);
			} else if (v == btnPhone) {
				PersistentStoreHelper
						.setVoiceModeSetting(getString(R.string.voice_phone));
				btnAuto.setBackgroundResource(R.drawable.left_off);
				btnPhone.setBackgroundResource(R.drawable.right_on);
			} else if (v == btnRed) {
				// The value returned by setDetectorThemeSetting, not the index passed to it, goes
				// into the packet. The index is used only for highlighting.
				int val = PersistentStoreHelper.setDetectorThemeSetting(1);
				byte[] Packet = PacketProcessing.constructMenuModePacket(
						CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(),
						val);
				BTManager.getInstance().write(Packet);
				setColorButton(1);
			} else if (v == btnOrange) {
				int val = PersistentStoreHelper.setDetectorThemeSetting(2);
				byte[] Packet = PacketProcessing.constructMenuModePacket(
						CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(),
						val);
				BTManager.getInstance().write(Packet);
				setColorButton(2);
			} else if (v == btnGreen) {
				int val = PersistentStoreHelper.setDetectorThemeSetting(3);
				byte[] Packet = PacketProcessing.constructMenuModePacket(
						CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(),
						val);
				BTManager.getInstance().write(Packet);
				setColorButton(3);
			} else if (v == btnBlue) {
				int val = PersistentStoreHelper.setDetectorThemeSetting(4);
				byte[] Packet = PacketProcessing.constructMenuModePacket(
						CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(),
						val);
				BTManager.getInstance().write(Packet);
				setColorButton(4);
			} else if (v == btnWhite) {
				int val = PersistentStoreHelper.setDetectorThemeSetting(5);
				byte[] Packet = PacketProcessing.constructMenuModePacket(
						CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(),
						val);
				BTManager.getInstance().write(Packet);
				setColorButton(5);
			} else if (v == btnMulti) {
				// Multi uses index 7; setColorButton has a matching case 7 and no case 6.
				int val = PersistentStoreHelper.setDetectorThemeSetting(7);
				byte[] Packet = PacketProcessing.constructMenuModePacket(
						CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(),
						val);
				BTManager.getInstance().write(Packet);
				setColorButton(7);
			} else if (v == btn1) {
				int val = PersistentStoreHelper.setDetectorTimerSetting(1);
				byte[] Packet;
				// On strict iRAD detectors a fixed value is sent instead of the returned one.
				// Timer indexes 1, 2 and 3 send 3, 5 and 7 respectively, while the stored index is
				// the same either way.
				if (DetectorData.isStrictiRAD()) {
					Packet = PacketProcessing.constructMenuModePacket(
							CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO
									.getSetting(), 3);
				} else {
					Packet = PacketProcessing.constructMenuModePacket(
							CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO
									.getSetting(), val);
				}
				BTManager.getInstance().write(Packet);
				Logger.d(TAG, "pck for 1 min SS: " + Arrays.toString(Packet));
				setTimerButton(1);
			} else if (v == btn3) {
				int val = PersistentStoreHelper.setDetectorTimerSetting(2);
				byte[] Packet;
				if (DetectorData.isStrictiRAD()) {
					Packet = PacketProcessing.constructMenuModePacket(
							CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO
									.getSetting(), 5);
				} else {
					Packet = PacketProcessing.constructMenuModePacket(
							CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO
									.getSetting(), val);
				}
				BTManager.getInstance().write(Packet);
				Logger.d(TAG, "pck for 3 min SS: " + Arrays.toString(Packet));
				setTimerButton(2);
			} else if (v == btnOff) {
				int val = PersistentStoreHelper.setDetectorTimerSetting(3);
				byte[] Packet;
				if (DetectorData.isStrictiRAD()) {
					Packet = PacketProcessing.constructMenuModePacket(
							CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO
									.getSetting(), 7);
				} else {
					Packet = PacketProcessing.constructMenuModePacket(
							CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO
									.getSetting(), val);
				}
				Logger.d(TAG, "pck for off SS: " + Arrays.toString(Packet));
				BTManager.getInstance().write(Packet);
				setTimerButton(3);
			} else if (v == btn30Min) {
				// Smart power buttons pass 30, 60 or 90 directly, and off passes 0; setSmartPower
				// stores, sends and highlights the value.
				setSmartPower(30);
			} else if (v == btn60Min) {
				setSmartPower(60);
			} else if (v == btn90Min) {
				setSmartPower(90);
			} else if (v == btnSPoff) {
				setSmartPower(0);
			}
		}

	}

	/**
	 * Highlights the button for the given theme index and turns the other five off. Indexes 1 to 5
	 * and 7 map to red, orange, green, blue, white and multi; any other index, such as 0 or 6,
	 * leaves all six off.
	 */
	private void setColorButton(int selectedColorBtn) {
		switch (selectedColorBtn) {
		case 1:
			btnRed.setBackgroundResource(R.drawable.middle_on);
			btnOrange.setBackgroundResource(R.drawable.middle_off);
			btnGreen.setBackgroundResource(R.drawable.middle_off);
			btnBlue.setBackgroundResource(R.drawable.middle_off);
			btnWhite.setBackgroundResource(R.drawable.middle_off);
			btnMulti.setBackgroundResource(R.drawable.middle_off);
			break;
		case 2:
			btnOrange.setBackgroundResource(R.drawable.middle_on);
			btnRed.setBackgroundResource(R.drawable.middle_off);
			btnGreen.setBackgroundResource(R.drawable.middle_off);
			btnBlue.setBackgroundResource(R.drawable.middle_off);
			btnWhite.setBackgroundResource(R.drawable.middle_off);
			btnMulti.setBackgroundResource(R.drawable.middle_off);
			break;
		case 3:
			btnGreen.setBackgroundResource(R.drawable.middle_on);
			btnRed.setBackgroundResource(R.drawable.middle_off);
			btnOrange.setBackgroundResource(R.drawable.middle_off);
			btnBlue.setBackgroundResource(R.drawable.middle_off);
			btnWhite.setBackgroundResource(R.drawable.middle_off);
			btnMulti.setBackgroundResource(R.drawable.middle_off);
			break;
		case 4:
			btnBlue.setBackgroundResource(R.drawable.middle_on);
			btnRed.setBackgroundResource(R.drawable.middle_off);
			btnOrange.setBackgroundResource(R.drawable.middle_off);
			btnGreen.setBackgroundResource(R.drawable.middle_off);
			btnWhite.setBackgroundResource(R.drawable.middle_off);
			btnMulti.setBackgroundResource(R.drawable.middle_off);
			break;
		case 5:
			btnWhite.setBackgroundResource(R.drawable.middle_on);
			btnRed.setBackgroundResource(R.drawable.middle_off);
			btnOrange.setBackgroundResource(R.drawable.middle_off);
			btnGreen.setBackgroundResource(R.drawable.middle_off);
			btnBlue.setBackgroundResource(R.drawable.middle_off);
			btnMulti.setBackgroundResource(R.drawable.middle_off);
			break;
		case 7:
			btnMulti.setBackgroundResource(R.drawable.middle_on);
			btnRed.setBackgroundResource(R.drawable.middle_off);
			btnOrange.setBackgroundResource(R.drawable.middle_off);
			btnGreen.setBackgroundResource(R.drawable.middle_off);
			btnBlue.setBackgroundResource(R.drawable.middle_off);
			btnWhite.setBackgroundResource(R.drawable.middle_off);
			break;

		default:
			btnRed.setBackgroundResource(R.drawable.middle_off);
			btnOrange.setBackgroundResource(R.drawable.middle_off);
			btnGreen.setBackgroundResource(R.drawable.middle_off);
			btnBlue.setBackgroundResource(R.drawable.middle_off);
			btnWhite.setBackgroundResource(R.drawable.middle_off);
			btnMulti.setBackgroundResource(R.drawable.middle_off);
			break;
		}

	}

	/**
	 * Timer indexes 1, 2 and 3 select btn1, btn3 and btnOff. Any other value, such as 0, clears
	 * all three.
	 */
	private void setTimerButton(int settingVal) {

		Logger.d(TAG, "setTimerButton settingVal : " + settingVal);

		switch (settingVal) {
		case 1:
			btn1.setBackgroundResource(R.drawable.middle_on);
			btn3.setBackgroundResource(R.drawable.middle_off);
			btnOff.setBackgroundResource(R.drawable.middle_off);
			break;
		case 2:
			btn3.setBackgroundResource(R.drawable.middle_on);
			btn1.setBackgroundResource(R.drawable.middle_off);
			btnOff.setBackgroundResource(R.drawable.middle_off);
			break;
		case 3:
			btnOff.setBackgroundResource(R.drawable.middle_on);
			btn1.setBackgroundResource(R.drawable.middle_off);
			btn3.setBackgroundResource(R.drawable.middle_off);
			break;
		default:
			btn1.setBackgroundResource(R.drawable.middle_off);
			btn3.setBackgroundResource(R.drawable.middle_off);
			btnOff.setBackgroundResource(R.drawable.middle_off);
			break;
		}
	}

	/**
	 * Stores the value under the smart power setting name, sends it with that setting's code, then
	 * highlights the matching button from the value passed in.
	 */
	private void setSmartPower(int setting) {
		PersistentStoreHelper.setDetectorSetting(
				CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name(), setting);
		byte[] Packet = PacketProcessing.constructMenuModePacket(
				CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.getSetting(), setting);
		BTManager.getInstance().write(Packet);
		setSmartPowerButton(setting);
	}

	/**
	 * @param setting
	 *            the smart power value to show, or -1 to use the stored one
	 */
	private void setSmartPowerButton(int setting) {
		int val = PersistentStoreHelper
				.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER
						.name());
		if (setting != -1) {
			val = setting;
		}
		// Values other than 30, 60 and 90 select the off button, so a stored 0 or an unexpected 45
		// both highlight btnSPoff.
		switch (val) {
		case 30:
			btn30Min.setBackgroundResource(R.drawable.middle_on);
			btn60Min.setBackgroundResource(R.drawable.middle_off);
			btn90Min.setBackgroundResource(R.drawable.middle_off);
			btnSPoff.setBackgroundResource(R.drawable.middle_off);
			break;
		case 60:
			btn30Min.setBackgroundResource(R.drawable.middle_off);
			btn60Min.setBackgroundResource(R.drawable.middle_on);
			btn90Min.setBackgroundResource(R.drawable.middle_off);
			btnSPoff.setBackgroundResource(R.drawable.middle_off);
			break;
		case 90:
			btn30Min.setBackgroundResource(R.drawable.middle_off);
			btn60Min.setBackgroundResource(R.drawable.middle_off);
			btn90Min.setBackgroundResource(R.drawable.middle_on);
			btnSPoff.setBackgroundResource(R.drawable.middle_off);
			break;
		default:
			btn30Min.setBackgroundResource(R.drawable.middle_off);
			btn60Min.setBackgroundResource(R.drawable.middle_off);
			btn90Min.setBackgroundResource(R.drawable.middle_off);
			btnSPoff.setBackgroundResource(R.drawable.middle_on);
			break;
		}
	}

	/**
	 * Redraws in three passes. Detector settings are drawn from store only when a detector other
	 * than a CDR or CB model is connected, otherwise hidden. Then the auto launch row is set. Last
	 * come the app's toggles, the auto/phone pair and the POP rows.
	 */
	private void setSettings() {

		Logger.i(TAG, "CL: setSettings() ");

		// The smart power labels are rebuilt from the x_min format on each redraw.
		if (btn30Min != null)
			btn30Min.setText(String.format(getString(R.string.x_min), 30));
		if (btn60Min != null)
			btn60Min.setText(String.format(getString(R.string.x_min), 60));
		if (btn90Min != null)
			btn90Min.setText(String.format(getString(R.string.x_min), 90));

		if ((BTData.isDeviceConnected() && (!DetectorData.isCDRModel()) && (!DetectorData
				.isCBRadioModel()))) {

			// For each detector setting, the row carrying its name is found, and a MyToggleButton
			// is checked or the voice or mixed-info controls are set from the stored value.
			for (CommunicationProtocol.DetectorSettings settings : CommunicationProtocol.DetectorSettings.values()) {
				// get TableRow for this DetectorSetting
				TableRow tableRowTemp = findTableRowToHide(userSettingsRootView,
						settings.name());

				// A stored 0 hides the row. Smart power is excluded because 0 is a real choice
				// there (btnSPoff sends 0), so a stored 0 must not hide its row.
				if (PersistentStoreHelper.getDetectorSetting(settings.name()) == 0
						&& !settings
								.name()
								.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER
										.name()))
				{
					// if value is zero, hide the TableRow that has this
					// DetectorSetting. Smart Power is excluded and handled
					// below.
					if (tableRowTemp != null)
						tableRowTemp.setVisibility(View.GONE);
				} else {

					if (tableRowTemp != null) {
						// Special case for the VG2 setting
						if (settings.name().equals(
								CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())
								&& (DetectorData.isAtomModel()
										|| DetectorData.isStrict9200Model()
										|| DetectorData.isCDRModel() || DetectorData
											.isCBRadioModel()))

							tableRowTemp.setVisibility(View.GONE);

						// Special Case for if 9200 is connected and to make
						// SPower Button/TableRow visible or not
						else if (settings.name().equals(
								CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER
										.name())) {
							// For example, a strict 9200 that is not a strict iRAD hides the
							// toggle row, refreshes the minute buttons from store and shows the
							// new row. A model that is not 9200, CDR or CB shows the toggle row
							// and hides the new row.
							if ((!DetectorData.isStrict9200Model()
									&& !DetectorData.isCDRModel() && !DetectorData
										.isCBRadioModel())
									|| DetectorData.isStrictiRAD())
							{
								TableRowSmartPower.setVisibility(View.VISIBLE);
							} else {
								TableRowSmartPower.setVisibility(View.GONE);
								setSmartPowerButton(-1);
							}

							if (DetectorData.isStrict9200Model()
									&& !DetectorData.isStrictiRAD())
							{
								TableRowNewSmartPower
										.setVisibility(View.VISIBLE);
							} else {
								TableRowNewSmartPower.setVisibility(View.GONE);
							}
						} else {
							tableRowTemp.setVisibility(View.VISIBLE);
						}

					}

					// setting Toggle Buttons if needed
					MyToggleButton temp = (MyToggleButton) findMyToggleButton(
							userSettingsRootView, settings.name());
					if (temp != null) {
						if ((PersistentStoreHelper.getDetectorSetting(settings
								.name())) == 111) {
							temp.setChecked(true);
						} else {
							temp.setChecked(false);
						}
					}

					// setting Voice Mode:
					else if (settings.name().equals(
							CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name())) {
						if (PersistentStoreHelper.getDetectorSetting(settings
								.name()) == 118) {
							btnVoice.setBackgroundResource(R.drawable.left_on);
							btnTone.setBackgroundResource(R.drawable.right_off);
						} else if (PersistentStoreHelper
								.getDetectorSetting(settings.name()) == 116) {
							btnVoice.setBackgroundResource(R.drawable.left_off);
							btnTone.setBackgroundResource(R.drawable.right_on);
						}
					}

					// Setting DIR_MOB_IRAD_MIX_INFO:
					else if (settings.name().equals(
							CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name())) {

						// The mixed-info setting reveals the timer row, but the selected button
						// comes from the separate stored timer index, not from the mixed-info
						// value.
						TableRowDispTimer.setVisibility(View.VISIBLE);

						int settingVal = PersistentStoreHelper
								.getDetectorTimerSetting();

						Logger.d(TAG, "DIR_MOB_IRAD_MIX_INFO settingVal : "
								+ settingVal);

						setTimerButton(settingVal);
					}
				}
			}

			// If 7800 is connected, then get the Theme setting as well
			if (DetectorData.getModelNum().contains(
					ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)) {

				Logger.i(TAG, "CL: to get Theme Setting ");

				TableRowScreenColor.setVisibility(View.VISIBLE);

				int settingVal = PersistentStoreHelper
						.getDetectorThemeSetting();
				setColorButton(settingVal);
			} else
				TableRowScreenColor.setVisibility(View.GONE);

			// Runs after the loop and overrides it for the volume row. A stored 0 hides the row;
			// for example, a stored 51 sets progress 3 and shows it.
			int volumeLevel = PersistentStoreHelper
					.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME
							.name());
			Logger.i(TAG, "set volume from PS: " + Integer.toString(volumeLevel));
			if (volumeLevel != 0) {

				int newVolume = volumeLevel - 48;
				Logger.i(TAG, "set volume on UI: " + Integer.toString(newVolume));
				sbVolumeValue.setProgress(newVolume);

				TableRowSeek.setVisibility(View.VISIBLE);
			} else {
				TableRowSeek.setVisibility(View.GONE);
			}

		} else {

			// When disconnected, every nested group is made visible, then each row carrying a
			// detector setting name is hidden, leaving only app setting rows. Voice and tone are
			// both un-highlighted.
			showAllViews(userSettingsRootView);
			for (CommunicationProtocol.DetectorSettings settings : CommunicationProtocol.DetectorSettings.values()) {
				TableRow temp = (TableRow) findTableRowToHide(
						userSettingsRootView, settings.name());
				if (temp != null)
					temp.setVisibility(View.GONE);
			}

			btnVoice.setBackgroundResource(R.drawable.left_off);
			btnTone.setBackgroundResource(R.drawable.right_off);

			// Detector Timer TableRow
			TableRowDispTimer.setVisibility(View.GONE);
			// The new smart power row shares its description with the toggle row, and the lookup
			// can return only one of them, so this row is hidden explicitly.
			TableRowNewSmartPower.setVisibility(View.GONE);

		}

		// This is required as the AutoLaunch Toggle Button must be hidden if
		// there is no device connected and NonDetector Auto Launch Setting is
		// NOT ON
		int curAutoLaunchVal = PersistentStoreHelper
				.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING
						.name());
		// The auto launch row shows for a connected Atom, 7800 or legacy iRad, or whenever the
		// stored auto launch value is 111, even with nothing connected.
		if ((BTData.isDeviceConnected() && (DetectorData.isAtomModel()
				|| DetectorData.is7800Model() || DetectorData.isiRadLegacy()))
				|| curAutoLaunchVal == 111) {
			TableRowAutoLaunch.setVisibility(View.VISIBLE);
		} else {
			TableRowAutoLaunch.setVisibility(View.GONE);
		}

		// Each app setting's plain toggle is checked when its stored value is 111 and unchecked
		// otherwise; settings with no matching toggle are skipped.
		for (ConstantCodes.NonDetectorSettings settings : ConstantCodes.NonDetectorSettings.values()) {
			ToggleButton temp = (ToggleButton) findToggleButton(
					userSettingsRootView, settings.name());
			Logger.i(TAG, "CL: NonDetectorSetting =  " + settings.name());

			if (temp != null) {
				if ((PersistentStoreHelper.getNonDetectorSetting(settings
						.name())) == 111) {
					temp.setChecked(true);
					Logger.i(TAG, "CL: NonDetectorSetting to ON  ");
				} else {
					temp.setChecked(false);
					Logger.i(TAG, "CL: NonDetectorSetting to OFF  ");
				}
			}
		}
		
		// Any stored voice mode other than voice_auto (compared ignoring case) highlights phone.
		if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(getString(R.string.voice_auto))) {
			btnAuto.setBackgroundResource(R.drawable.left_on);
			btnPhone.setBackgroundResource(R.drawable.right_off);
			
		}
		else
		{
			btnAuto.setBackgroundResource(R.drawable.left_off);
			btnPhone.setBackgroundResource(R.drawable.right_on);
		} 

		// Alert Notifications are shown only under Background Activity
		if (PersistentStoreHelper
				.getNonDetectorSetting(
						ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111) {

			TableRowPOPVisualAlerts.setVisibility(View.VISIBLE);
			TableRowPOPAudioAlerts.setVisibility(View.VISIBLE);
		} else {
			TableRowPOPVisualAlerts.setVisibility(View.GONE);
			TableRowPOPAudioAlerts.setVisibility(View.GONE);
		}

	}

	// Method that find a ToggleButton with a given ContentDescription in any
	// ViewGroup

	private ToggleButton findToggleButton(ViewGroup layout,
			String ivContentDescription) {
		// Depth-first search. A group is searched in full before its later siblings, the first
		// match wins, and MyToggleButton instances never match. Returns null when nothing carries
		// the description.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				View subchild;
				if ((subchild = findToggleButton((ViewGroup) child,
						ivContentDescription)) != null)
					return ((ToggleButton) subchild);
			} else if (child instanceof ToggleButton
					&& !(child instanceof MyToggleButton)
					&& child.getContentDescription().equals(
							ivContentDescription))
				return ((ToggleButton) child);
		}
		return null;
	}

	// Method that find a MyToggle Button with a given ContentDescription in any
	// ViewGroup
	private MyToggleButton findMyToggleButton(ViewGroup layout,
			String ivContentDescription) {
		// Same depth-first search, matching only MyToggleButton instances; returns null when none
		// carries the description.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				View subchild;
				if ((subchild = findMyToggleButton((ViewGroup) child,
						ivContentDescription)) != null)
					return ((MyToggleButton) subchild);
			} else if (child instanceof MyToggleButton
					&& child.getContentDescription().equals(
							ivContentDescription))
				return ((MyToggleButton) child);
		}
		return null;
	}

	// Method that find a TableRow with a given ContentDescription in any
	// ViewGroup
	private TableRow findTableRowToHide(ViewGroup layout,
			String ivContentDescription) {
		// A TableRow is compared itself but never searched inside, and rows without a description
		// are skipped. Other groups are searched recursively, and the first match in layout order
		// is returned.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof TableRow) {
				if (child.getContentDescription() != null) {
					if (child.getContentDescription().equals(
							ivContentDescription))
						return ((TableRow) child);
				}
			} else if (child instanceof ViewGroup) {
				TableRow subchild;
				if ((subchild = findTableRowToHide((ViewGroup) child,
						ivContentDescription)) != null)
					return subchild;
			}
		}
		return null;
	}

	private void showAllViews(ViewGroup layout) {
		// Only ViewGroups are made visible, recursively; leaf views such as buttons keep their own
		// visibility.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				child.setVisibility(View.VISIBLE);
				showAllViews((ViewGroup) child);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reload layout if orientation changed
		super.onConfigurationChanged(newConfig);
		// References from the old view tree are released before InitializeControl inflates the
		// layout again, rebinds every field and redraws from store.
		MemoryCleanup.unbinreferences(this, R.id.userSettingsRootView);
		InitializeControl();

		// Reopens the slide menu if it was showing before the layout was rebuilt.
		reinitSlidesIfNecessary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate on the same application-context manager.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(
				mReceiver);

		MemoryCleanup.unbinreferences(this, R.id.userSettingsRootView);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key reaches the default handling. Other keys return false, reporting that
		// they were not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onPause() {
		// The auto lock registration made in onResume is dropped here, so leaving this screen
		// releases it.
		super.onPause();
		// Mark the application as being in background
		if (mainApp != null) {
			// Unregister for the wake lock, auto lock will happen based on
			// screen timeout
			WakeLockManager.getInstance().unRegisterDisableAutoLock();

			mainApp.setAppInBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mark the application as being in foreground
		if (mainApp != null) {
			// Register to disable the auto lock based on the
			// DISABLE_AUTOLOCK_SETTING setting
			WakeLockManager.getInstance().registerDisableAutoLock();
			Logger.i(TAG, "CL: setAppInForeground(true)");

			mainApp.setAppInForeground();

			// Refreshes the slide menu header in case the connection changed while the screen was
			// in the background.
			reinitSlidesIfNecessary();
		}
	}

	/**
	 * Inflates the connection alert and adds it on top of the window's content. Each call adds
	 * another overlay, and closing only hides it.
	 */
	private void alertDialog() {
		inflater = this.getLayoutInflater();
		tmpView = inflater.inflate(R.layout.iradardevicealert, null);
		getWindow().addContentView(tmpView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		alertCloseButton = (ImageButton) tmpView.findViewById(R.id.iradar_alert_close_button);
		alertCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tmpView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	void swipeLeft() {
		Intent intent = new Intent(CobraApplication.getAppContext(),
				RadarAlertSettings.class);
		startActivity(intent);
		finish();
	}

	@Override
	void swipeRight() {
		Intent intent = new Intent(CobraApplication.getAppContext(),
				UnitInfoScreen.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		Logger.i(TAG, "CL: onStart");
		super.onStart();
		// Analytics start here is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		Logger.i(TAG, "CL: onStop");
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		Intent intent = new Intent();
		switch (itemId) {
		case R.id.item_map:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					MapViewActivity.class);
			startActivity(intent);
			break;
		case R.id.item_dashboard:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					DashboardActivity.class);
			startActivity(intent);
			break;
		case R.id.item_devices:
			intent.setClass(CobraApplication.getAppContext(),
					DeviceListActivity.class);
			startActivity(intent);
			break;
		case R.id.item_store:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					InAppItemsActivity.class);
			startActivity(intent);
			break;
		case R.id.item_registration:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					EmailRegistrationActivity.class);
			startActivity(intent);
			break;
		case R.id.item_tutorial:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					FullTutorialScreen.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Updates the header with the current connection text before showing the menu, and does
	 * nothing more if the menu is already shown.
	 */
	public void onSlide(View v) {
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

		if (!leftSlideMenu.menuIsShown) {
			leftSlideMenu.show(true, this, 333, 2);
		}
	}

	/**
	 * Acts only while the menu is shown and its header text differs from the current connection
	 * text. The menu is hidden, relabelled and shown again, and any exception is ignored.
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
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Unlike refreshSlideMenuTitles, redraws the open menu even when its text is unchanged;
	 * exceptions are printed and otherwise ignored.
	 */
	private void reinitSlidesIfNecessary() {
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

	/**
	 * Created as a field initializer, so it exists before onCreate registers it and after
	 * onDestroy unregisters it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "new action received:" + action);

			// Connection, volume, mixed-info and new-settings messages all trigger a full redraw
			// from store. Only connection changes also refresh the slide menu header.
			if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
					.name())
					|| action
							.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED
									.name())

					|| action
							.equals(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE
									.name())

					|| action
							.equals(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED
									.name())
					|| action
							.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT
									.name())) {
				setSettings();// redraw

				if (action
						.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED
								.name())
						|| action
								.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
										.name())) {
					refreshSlideMenuTitles();
				}
			} else if (action
					.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
				// APP_EXIT closes this screen.
				finish();
			} else if(action
					.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED
							.name())){

				// Re-reads the application's map flag and shows or hides the map item to match.
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
				leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);

			}
		}
	};
	
	/**
	 * Three cases. When the app voice mode is not phone and a detector is connected, a command
	 * packet carrying the toggle char asks the detector to play feedback. Otherwise, when
	 * connected and the detector voice mode is not 118, tone_on or tone_off plays locally. In
	 * every other case, including any disconnected state, voice_on or voice_off plays.
	 */
	private void playSound(char toggledSetting) {
		// if Voice mode is not set to Phone and the Detector is connected,
		// let the detector play the feedback
		if (!PersistentStoreHelper
				.getVoiceModeSetting()
				.equalsIgnoreCase(
						((CobraApplication) CobraApplication.getAppContext())
								.getString(R.string.voice_phone))
				&& BTData.isDeviceConnected()) {
			if (BTData.isDeviceConnected()) {
				byte[] packetData = PacketProcessing
						.constructCommandModePacket(80, toggledSetting);
				BTManager.getInstance().write(packetData);
			}
		} else if (PersistentStoreHelper
				.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE
						.name()) != 118
				&& BTData.isDeviceConnected()) {
			if (toggledSetting == 'o')
				AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM,
						R.raw.tone_on, -1);
			else
				AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM,
						R.raw.tone_off, -1);
		} else if (toggledSetting == 'o') {
			AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM,
					R.raw.voice_on, -1);
		} else {
			AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM,
					R.raw.voice_off, -1);
		}
	}

}
