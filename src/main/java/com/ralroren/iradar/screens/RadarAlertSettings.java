/*
 * Runs the radar alert settings screen. It builds the views, shows each detector setting from its
 * value in PersistentStoreHelper, and turns taps into stored values, Bluetooth packets sent
 * through BTManager, and optional voice or tone feedback. setSettings is the one place that works
 * out row visibility and button highlights from the stored values, the connection state and the
 * detector model. It runs when the views are built, on resume, and when a local broadcast reports
 * a connection, city-mode or settings change. onClick applies one tap, either directly or through
 * DetailedCityModeHelper, and repaints only the controls it touches. Rows and toggles are found by
 * content description, which is set to a setting's enum name when the views are looked up.
 */
package com.ralroren.iradar.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralroren.iradar.AudioManager.AlertAudioManager;
import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.bluetooth.CommunicationProtocol.DetectorSettings;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.custom.LeftSlideMenu;
import com.ralroren.iradar.custom.MyToggleButton;
import com.ralroren.iradar.custom.SlideMenuInterface;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.DetailedCityModeHelper;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.ConstantCodes.CobraInternalMessages;
import com.ralroren.iradar.utils.ConstantCodes.LastSelectedCityMode;
import com.ralroren.iradar.utils.ConstantCodes.NonDetectorSettings;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Activity for the alert-settings tab. swipeLeft and swipeRight override hooks of FlingActivity,
 * and onSlideMenuItemClick receives picks from the left slide menu registered in
 * InitializeControl.
 */
public class RadarAlertSettings extends FlingActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {
	private static final String TAG="RadarAlertSettings";
	private final int step = 1; // Progress step (diff between two successive progress)
	/**
	 * MAX is used in two ways: the auto city/highway speed bar gets MAX - MIN (80) as its maximum,
	 * while the speed-based mute bar gets MAX (100) directly.
	 */
	private final int MAX = 100; // Maximum progress of the seek bar
	private final int MIN = 20; // Miinimum value needed to be set
	/**
	 * Application instance shared by the broadcast registration, the receiver's unregistration in
	 * onDestroy and the foreground/background calls in onPause and onResume.
	 */
	private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	RelativeLayout relDetailedCityLayout = null;
	RelativeLayout relDetailedSensitivityLayout = null;
	/**
	 * Each row is looked up by id in InitializeControl and also given a content description.
	 * setSettings can therefore find some of these rows again through findTableRowToHide.
	 */
	TableRow TableRowX = null;
	TableRow TableRowK = null;
	TableRow TableRowKa = null;
	TableRow TableRowKu = null;
	TableRow TableRowVg2 = null;
	TableRow TableRowPop = null;
	TableRow TableRowSafety = null;
	TableRow TableRowCarVoltage = null;
	TableRow TableRowFDM = null;
	TableRow TableRowQuietDrive = null;
	TableRow TableRowSpeedBasedMute = null;
	TableRow TableRowDetail = null;


	private Button btnCity = null;
	private Button btnCityX = null;
	private Button btnCityXAndK = null;
	private Button btnCityXAndKAndKA = null;
	private Button btnCityMax = null;
	private Button btnHighway = null;
	private Button btnAuto = null;
	private Button btnOn = null;
	private Button btnOff = null;
	private Button btnAdvanced = null;
	private Button btnMore = null;
	private Button btnLess = null;
	private Button btnSenLow = null;
	private Button btnSenMedium = null;
	private Button btnSenHigh = null;
	private Button btnSenAuto = null;

	/**
	 * Each toggle's content description names the setting it shows. findMyToggleButton relies on
	 * this to pair a DetectorSettings value with its toggle.
	 */
	private MyToggleButton tgbXBand = null;
	private MyToggleButton tgbKBand = null;
	private MyToggleButton tgbKuBand = null;
	private MyToggleButton tgbKaBand = null;
	private MyToggleButton tgbVG2 = null;
	private MyToggleButton tgbPOP = null;
	private MyToggleButton tgbSafetyAlert = null;
	private MyToggleButton tgbLowCarVoltage = null;
	private MyToggleButton tgbSpeedBasedMute = null;

	private MyToggleButton tgbQuietDrive = null;

	private ImageButton imgInfoCityHwy = null;
	private ImageButton imgInfoXBand = null;
	private ImageButton imgInfoKBand = null;
	private ImageButton imgInfoKuBand = null;
	private ImageButton imgInfoKaBand = null;
	private ImageButton imgInfoVG2 = null;
	private ImageButton imgInfoPOP = null;
	private ImageButton imgInfoFDM = null;
	private ImageButton imgInfoAlertDetail = null;
	private ImageButton imgInfoSafetyAlert = null;
	private ImageButton imgInfoLowCarVoltage = null;
	private ImageButton imgInfoSpeedBasedMute = null;
	private ImageButton alertCloseButton = null;
	private ImageButton userSettingsButton = null;
	private ImageButton alertSettingsButton = null;
	private ImageButton gpsSettingsButton = null;
	private ImageButton unitInfoSettingsButton = null;
	private ImageButton imgQuietDrive = null;

	private TextView tvFiltering = null;

	private SeekBar sbSpeedValue = null;
	private SeekBar sbSpeedBaseValue = null;

	private LinearLayout llSpeedBar = null;
	private LinearLayout llSpeedBasedMuteBar = null;

	private TextView tvSpeedValue = null;
	private TextView tvSpeedBaseValue = null;

	private LayoutInflater inflater = null;
	private View tmpView = null;

	/**
	 * Reassigned on every InitializeControl call, so after a configuration change it refers to the
	 * menu in the newly inflated layout.
	 */
	private LeftSlideMenu leftSlideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// InitializeControl must run before the receiver is registered, because the receiver's
		// handlers call setSettings and use leftSlideMenu. Both depend on the views it looks up.
		// The receiver is registered only here and unregistered in onDestroy.
		super.onCreate(savedInstanceState);
		InitializeControl();
		IntentFilter filter = new IntentFilter(CobraInternalMessages.APP_EXIT.name());
		filter.addAction(CobraInternalMessages.BT_RADAR_CONNECTED.name());
		filter.addAction(CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name());
		filter.addAction(CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		filter.addAction(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
		filter.addAction(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
	}
	/**
	 * Inflates the layout and rebinds every view field, so it is safe to call again after a
	 * configuration change. It finishes by painting the stored settings through setSettings and
	 * wiring the tab buttons. Field order matters: setSettings dereferences most of the rows,
	 * buttons, toggles and bars assigned above it.
	 */
	private void InitializeControl() {
		Logger.d(TAG, "InitializeControl");
		setContentView(R.layout.iradaralertsettings);

		//init the left slide menu
		leftSlideMenu = (LeftSlideMenu) findViewById(R.id.alertSettingsLeftSlideMenu);
		// The map entry is shown or hidden from the application's current map-availability flag.
		// The receiver updates it again on MAP_AVAILABILITY_UPDATED.
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);

		relDetailedCityLayout = (RelativeLayout) findViewById(R.id.relDetailedCityModeLayout);
		relDetailedSensitivityLayout = (RelativeLayout) findViewById(R.id.relDetailedSensitivityLayout);
		relDetailedSensitivityLayout.setIgnoreGravity(View.GONE);
		// Content descriptions serve as lookup keys. setSettings compares them with
		// DetectorSettings names to find rows and toggles, and onClick passes an ImageButton's
		// description to the info screen. Several rows share a description: the quiet-drive and
		// VG2 rows share one, and the car-voltage, speed-based-mute and FDM rows share another. A
		// lookup by name returns only the first match in layout order.
		TableRowQuietDrive = (TableRow) findViewById(R.id.TableRowQuietDrive);
		TableRowQuietDrive.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());
		TableRowX = (TableRow) findViewById(R.id.TableRowX);
		TableRowX.setContentDescription(DetectorSettings.DIR_MOB_IRAD_X_BAND.name());
		TableRowK = (TableRow) findViewById(R.id.TableRowK);
		TableRowK.setContentDescription(DetectorSettings.DIR_MOB_IRAD_K_BAND.name());
		TableRowKa = (TableRow) findViewById(R.id.TableRowKa);
		TableRowKa.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());
		TableRowKu = (TableRow) findViewById(R.id.TableRowKu);
		TableRowKu.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());
		TableRowVg2 = (TableRow) findViewById(R.id.TableRowVg2);
		TableRowVg2.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());
		TableRowPop = (TableRow) findViewById(R.id.TableRowPop);
		TableRowPop.setContentDescription(DetectorSettings.DIR_MOB_IRAD_POP.name());
		TableRowSafety = (TableRow) findViewById(R.id.TableRowSafety);
		TableRowSafety.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
		TableRowCarVoltage = (TableRow) findViewById(R.id.TableRowCarVoltage);
		TableRowCarVoltage.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		TableRowSpeedBasedMute = (TableRow) findViewById(R.id.TableRowSpeedBasedMute);
		TableRowSpeedBasedMute.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		TableRowFDM = (TableRow) findViewById(R.id.TableRowFDM);
		TableRowFDM.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		// Hidden here. setSettings decides later whether the FDM row is shown, based on the
		// connection and the model.
		TableRowFDM.setVisibility(View.GONE);
		TableRowDetail = (TableRow) findViewById(R.id.TableRowDetail);
		TableRowDetail.setContentDescription(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());
		// Starts hidden. In the connected path the detail-info setting is exempt from the "never
		// set" hiding, and the row is shown when the model is strict iRAD.
		TableRowDetail.setVisibility(View.GONE);

		btnCity = (Button) findViewById(R.id.btnCity);
		btnCityX = (Button) findViewById(R.id.btnCityX);
		btnCityXAndK = (Button) findViewById(R.id.btnCityXAndK);
		btnCityXAndKAndKA = (Button) findViewById(R.id.btnCityXAndKAndKA);
		btnCityMax = (Button) findViewById(R.id.btnCityMax);
		btnHighway = (Button) findViewById(R.id.btnHighway);
		btnAuto = (Button) findViewById(R.id.btnAuto);
		btnMore = (Button) findViewById(R.id.btnMore);
		btnLess = (Button) findViewById(R.id.btnLess);
		btnSenLow = (Button) findViewById(R.id.btnSenLow);
		btnSenMedium = (Button) findViewById(R.id.btnSenMedium);
		btnSenHigh = (Button) findViewById(R.id.btnSenHigh);
		btnSenAuto = (Button) findViewById(R.id.btnSenAuto);

		tvFiltering = (TextView) findViewById(R.id.tvFiltering);

		btnOn = (Button) findViewById(R.id.btnFDMon);
		btnOff = (Button) findViewById(R.id.btnFDMoff);
		btnAdvanced = (Button) findViewById(R.id.btnFDMadv);

		tgbQuietDrive = (MyToggleButton) findViewById(R.id.tgbQuietDrive);
		tgbQuietDrive.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());
		tgbXBand = (MyToggleButton) findViewById(R.id.tgbXBand);
		tgbXBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_X_BAND.name());
		tgbKBand = (MyToggleButton) findViewById(R.id.tgbKBand);
		tgbKBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_K_BAND.name());
		tgbKuBand = (MyToggleButton) findViewById(R.id.tgbKuBand);
		tgbKuBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());
		tgbKaBand = (MyToggleButton) findViewById(R.id.tgbKaBand);
		tgbKaBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());
		tgbVG2 = (MyToggleButton) findViewById(R.id.tgbVG2);
		tgbVG2.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());
		tgbPOP = (MyToggleButton) findViewById(R.id.tgbPOP);
		tgbPOP.setContentDescription(DetectorSettings.DIR_MOB_IRAD_POP.name());
		tgbSafetyAlert = (MyToggleButton) findViewById(R.id.tgbSafetyAlert);
		tgbSafetyAlert.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
		tgbLowCarVoltage = (MyToggleButton) findViewById(R.id.tgbLowCarVoltage);
		tgbLowCarVoltage.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		tgbSpeedBasedMute = (MyToggleButton) findViewById(R.id.tgbSpeedBasedMute);
		tgbSpeedBasedMute.setContentDescription(NonDetectorSettings.SPEED_BASED_MUTE.name());

		imgInfoCityHwy = (ImageButton) findViewById(R.id.iradar_city_hwy_infobutton);
		imgInfoCityHwy.setContentDescription(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());

		imgQuietDrive = (ImageButton) findViewById(R.id.iradar_quiet_drive_info_button);
		imgQuietDrive.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());

		imgInfoXBand = (ImageButton) findViewById(R.id.iradar_xband_infobutton);
		imgInfoXBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_X_BAND.name());

		imgInfoKBand = (ImageButton) findViewById(R.id.iradar_kband_infobutton);
		imgInfoKBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_K_BAND.name());

		imgInfoKuBand = (ImageButton) findViewById(R.id.iradar_kuband_infobutton);
		imgInfoKuBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());

		imgInfoKaBand = (ImageButton) findViewById(R.id.iradar_kaband_infobutton);
		imgInfoKaBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());

		imgInfoVG2 = (ImageButton) findViewById(R.id.iradar_vg2_infobutton);
		imgInfoVG2.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());

		imgInfoAlertDetail = (ImageButton) findViewById(R.id.iradar_alert_detail_infobutton);
		imgInfoAlertDetail.setContentDescription(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());

		imgInfoPOP = (ImageButton) findViewById(R.id.iradar_pop_infobutton);
		imgInfoPOP.setContentDescription(DetectorSettings.DIR_MOB_IRAD_POP.name());
		
		imgInfoSafetyAlert = (ImageButton) findViewById(R.id.iradar_safetyalert_infobutton);
		imgInfoSafetyAlert.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
		
		imgInfoLowCarVoltage = (ImageButton) findViewById(R.id.iradar_lowcarvaltage_infobutton);
		imgInfoLowCarVoltage.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());

		imgInfoSpeedBasedMute = (ImageButton) findViewById(R.id.iradar_speedbasedmute_infobutton);
		imgInfoSpeedBasedMute.setContentDescription(NonDetectorSettings.SPEED_BASED_MUTE.name());

		imgInfoFDM = (ImageButton) findViewById(R.id.iradar_FDM_info_button);
		imgInfoFDM.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());

		// The auto speed bar stores its value offset by MIN. With a stored speed of 45, progress
		// is set to 25 on the 0..80 bar, and the label reads 45 followed by the speed units.
		llSpeedBar = (LinearLayout) findViewById(R.id.llAuto);
		sbSpeedValue = (SeekBar) findViewById(R.id.speedSeekBar);
		//Progress will be (0 - 80) + 20 ie. 20 ~ 100
		sbSpeedValue.setMax((MAX - MIN));

		int speed = PersistentStoreHelper.getAutoCityHWSpeedValue();

		sbSpeedValue.setProgress(speed-MIN);

		tvSpeedValue = (TextView) findViewById(R.id.speed_value);
		tvSpeedValue.setText(speed + " " + PersistentStoreHelper.getSpeedUnits());

		sbSpeedValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				// The value is saved only when the drag ends, and MIN is added back. Progress 60
				// is stored as 80, so the stored value stays in the range 20..100.
				PersistentStoreHelper.setAutoCityHWSpeedValue(sbSpeedValue.getProgress() + MIN);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// The label is updated on every progress change, including programmatic
				// setProgress calls. It always shows progress + MIN rather than the raw progress.
				tvSpeedValue.setText((progress + MIN) + " " + PersistentStoreHelper.getSpeedUnits());
			}
		});

		llSpeedBasedMuteBar = (LinearLayout) findViewById(R.id.llSpeedBasedMute);
		sbSpeedBaseValue = (SeekBar) findViewById(R.id.speedBasedMuteSeekBar);
		//Progress will be (0 - 100)
		sbSpeedBaseValue.setMax(MAX);

		int speedMute = PersistentStoreHelper.getSpeedBasedMuteValue();

		sbSpeedBaseValue.setProgress(speedMute);

		tvSpeedBaseValue = (TextView)findViewById(R.id.speed_base_value);
		tvSpeedBaseValue.setText(speedMute + " " + PersistentStoreHelper.getSpeedBasedMuteUnits());

		sbSpeedBaseValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				// Like the auto speed bar, the mute speed is saved only when the user lets go, not
				// on each progress step.
				PersistentStoreHelper.setSpeedBasedMuteValue(sbSpeedBaseValue.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				tvSpeedBaseValue.setText(progress + " " + PersistentStoreHelper.getSpeedUnits());
			}
		});

		// Both speed bars are hidden for models outside strict 9200 and iRadOther. For those two
		// model groups, setSettings and the click handlers decide the bars' visibility later.
		if(!showSpeedBasedControls()) {
			llSpeedBar.setVisibility(View.GONE);
			llSpeedBasedMuteBar.setVisibility(View.GONE);
		}

		//Handles the Settings based on Bluetooth connection status
		setSettings();

		// Each tab button starts its screen and finishes this activity, so switching tabs replaces
		// this screen instead of stacking it.
		userSettingsButton = (ImageButton)findViewById(R.id.iradar_usersetting_button);
		userSettingsButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent settingIntent = new Intent(CobraApplication.getAppContext(), UserSettingsActivity.class);
				startActivity(settingIntent);
				finish();
			}
		});
		alertSettingsButton = (ImageButton)findViewById(R.id.iradar_alertsetting_button);
		// This tab is the current screen. It shows the highlighted image and its click listener
		// does nothing.
		alertSettingsButton.setImageResource(R.drawable.alert_settings_screen_alert_settings_hover);
		alertSettingsButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
			}
		});
		gpsSettingsButton = (ImageButton)findViewById(R.id.iradar_gpssetting_button);
		gpsSettingsButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent settingIntent = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
				startActivity(settingIntent);
				finish();
			}
		});

		unitInfoSettingsButton = (ImageButton)findViewById(R.id.iradar_unitinfo_button);
		unitInfoSettingsButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(CobraApplication.getAppContext(), UnitInfoScreen.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Gates the speed-based controls. It returns true for strict 9200 or iRadOther models and
	 * false for all others.
	 */
	private boolean showSpeedBasedControls() {
		if(DetectorData.isStrict9200Model() || (DetectorData.isiRadOther())) {
			return true;
		}
		return false;
	}

	/**
	 * Anonymous receiver for the local broadcasts registered in onCreate. It holds a reference to
	 * this activity until onDestroy unregisters it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "onReceive");
			String action = intent.getAction();
			Logger.d(TAG, "CL: action = "+action);
			// Connection changes, a city-mode update from the device and newly received radar
			// settings all repaint the screen from the stored values through setSettings.
			if(action.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name()) || 
					action.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) || 
					action.equals(CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name()) || 
					action.equals(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
				setSettings();
				// Only connect and disconnect events can change the connection text, so only they
				// refresh the slide-menu header.
				if(action.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name()) || 
						action.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
					refreshSlideMenuTitles();
				}
			} else if(action.equals(CobraInternalMessages.APP_EXIT.name())) {
				// APP_EXIT closes this screen, however it was reached.
				finish();
			} else if(action.equals(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
				// The map menu entry follows the latest availability flag without rebuilding the
				// rest of the screen.
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		        leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
			}
		}
	};

	/* Handles clicks on the info buttons, toggles and mode buttons */
	public void onClick(View v) {
		// Any ImageButton that reaches this method opens BandUnitInfoScreen with its content
		// description as the extra. This works even with no detector connected, so the info pages
		// are always reachable. The tab buttons have their own listeners set in InitializeControl.
		if(v instanceof ImageButton) {
			Intent intent = new Intent(CobraApplication.getAppContext(), BandUnitInfoScreen.class);
			intent.putExtra("ContentDescriptionExtraStringKey", v.getContentDescription());
			startActivity(intent);
		} else {
			Logger.d(TAG, "CL: onClick, BTData.isDeviceConnected() = "+BTData.isDeviceConnected());

			// With no device connected, no setting is changed. The user is shown the "detector
			// required" dialog, or tmpView is made visible when it has been set.
			if(!BTData.isDeviceConnected()){
				if(tmpView == null){
					alertDialog();
				} else {
					tmpView.setVisibility(View.VISIBLE);
				}
			} else if( !( DetectorData.isCDRModel() || DetectorData.isCBRadioModel() ) ) {
				// Taps on settings are applied only for a connected device that is neither a CDR
				// nor a CB radio model. For those models the tap has no effect here.
				if (v instanceof MyToggleButton) {
					// Among the toggles, this method acts only on the speed-based mute toggle. It
					// flips the stored non-detector value between 111 and 102 and shows the mute
					// bar only for 111, the same value setSettings treats as checked.
					if(v == tgbSpeedBasedMute) {
						if(showSpeedBasedControls()) {
							int currSetting = PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name());

							if( currSetting == 111) {
								PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name(), 102);

								llSpeedBasedMuteBar.setVisibility(View.GONE);
							} else {
								PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name(), 111);

								llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
							}

							// The new mute state is passed on after it is stored, so the location
							// manager reads the updated value when it updates the detector.
							CobraLocationManager.getInstance().updateSpeedBasedSettingsToDetector();
						}
					}
				} else if (v instanceof Button) {
					// Packet buffer for the branches that write to the detector directly: FDM
					// on/off/advanced and more/less detail. The city and sensitivity branches go
					// through DetailedCityModeHelper instead.
					byte[] out;
					if(v == btnCity) {
						Logger.i("DetailedCityModeHelper", "btnCity pressed on alert settings");

						// Atom, 7800 and strict 9200 models have the detailed city sub-mode row.
						// Choosing City hides the speed bar, shows the sub-mode row and
						// re-highlights the last saved sub-mode. Other models only switch the
						// City/Highway pair through the helper.
						if(DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER) ||
								DetectorData.isStrict9200Model()) {
							llSpeedBar.setVisibility(View.GONE);
							relDetailedCityLayout.setVisibility(View.VISIBLE);
							if(DetectorData.isStrict9200Model()) {
								btnCity.setBackgroundResource(R.drawable.left_on);
								btnHighway.setBackgroundResource(R.drawable.middle_off);
								btnAuto.setBackgroundResource(R.drawable.right_off);
							} else {
								DetailedCityModeHelper.setCityMode(btnCity,btnHighway, false);
							}
							DetailedCityModeHelper.setCityModeToLastSaved(btnCityX,btnCityXAndK,btnCityXAndKAndKA,btnCityMax);
						} else {
							DetailedCityModeHelper.setCityMode(btnCity,btnHighway, true);
						}

						// Voice feedback plays only when the stored voice mode equals the
						// voice_phone string. The same comparison guards every clip on this
						// screen.
						if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone))) {


							if(DetectorData.isStrict9200Model()) {
								// On strict 9200 the clip depends on the last selected sub-mode. A
								// mode never set counts as 120, so the first tap plays the city
								// clip. A saved 109 plays the city-max clip, and any other value
								// plays nothing.
								int savedCityMode = DetailedCityModeHelper.getLastSelectedCityMode();

								if(savedCityMode == LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal()) { // first time
									savedCityMode = 120;
								}
								if(savedCityMode == 120) {
									AlertAudioManager.playSound(1, R.raw.voice_city, -1);
								} else if(savedCityMode == 109) {
									AlertAudioManager.playSound(1, R.raw.voice_city_max, -1);
								}
							} else {
								AlertAudioManager.playSound(1, R.raw.voice_city, -1);
							}
						}

					} else if(v == btnHighway) {
						// Highway hides both the detailed city row and the speed bar before the
						// helper switches modes. setHighwayBtnOff(false) then marks Highway as
						// selected.
						relDetailedCityLayout.setVisibility(View.GONE);
						llSpeedBar.setVisibility(View.GONE);

						DetailedCityModeHelper.setHighwaymode(btnCity,btnHighway);

						if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
							AlertAudioManager.playSound(1, R.raw.voice_highway, -1);
						}
						setHighwayBtnOff(false);
					} else if(v == btnAuto) {
						// 72 and 67 are the stored city modes that setSettings shows as auto. The
						// bar and highlights are changed only when auto is not already selected.
						// setAutoCityHW runs in both cases.
						if(PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 72 &&
								PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 67) {
							relDetailedCityLayout.setVisibility(View.GONE);
							llSpeedBar.setVisibility(View.VISIBLE);
							// Reloads the saved auto speed into the bar and label, so the bar
							// opens at the stored value rather than at any leftover drag position.
							showAutoHighWayBar();

							btnCity.setBackgroundResource(R.drawable.left_off);
							btnHighway.setBackgroundResource(R.drawable.middle_off);
							btnAuto.setBackgroundResource(R.drawable.right_on);
						}

						DetailedCityModeHelper.setAutoCityHW();

					} else if(v == btnCityX) {
						DetailedCityModeHelper.setCityModeX(btnCityX,btnCityXAndK,btnCityXAndKAndKA,btnCityMax);

						// The X sub-mode is announced with the plain city clip on strict 9200 and
						// with the city-X clip on other models.
						if(DetectorData.isStrict9200Model()) {
							playSoundForSetting(R.raw.voice_city);
						} else {
							playSoundForSetting(R.raw.voice_city_x);
						}
					} else if(v == btnCityXAndK) {
						DetailedCityModeHelper.setCityModeXandK(btnCityX,btnCityXAndK,btnCityXAndKAndKA,btnCityMax);
						playSoundForSetting(R.raw.voice_city_x_k);
					} else if(v == btnCityXAndKAndKA) {
						DetailedCityModeHelper.setCityModeXandKandKa(btnCityX,btnCityXAndK,btnCityXAndKAndKA,btnCityMax);
						playSoundForSetting(R.raw.voice_city_x_k_ka);
					} else if(v == btnCityMax) {
						DetailedCityModeHelper.setCityModeMax(btnCityX,btnCityXAndK,btnCityXAndKAndKA,btnCityMax);
						playSoundForSetting(R.raw.voice_city_max);

					} else if(v == btnOn) {
						// Each FDM choice is sent first, then announced, then stored, and finally
						// the three segments are repainted. The stored value lets setSettings
						// restore the same highlight when the screen next repaints.
						out = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 111);
						BTManager.getInstance().write(out);
						// playSoundForFDMSetting has clips only for 111 and 102, so choosing
						// advanced (97) gives no audio feedback.
						playSoundForFDMSetting(111);
						PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 111);
						setFDMbtn(111);
					} else if(v == btnOff) {
						out = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 102);
						BTManager.getInstance().write(out);
						playSoundForFDMSetting(102);
						PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 102);
						setFDMbtn(102);
					} else if(v == btnAdvanced) {
						out = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 97);
						BTManager.getInstance().write(out);
						playSoundForFDMSetting(97);
						PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 97);
						setFDMbtn(97);
					} else if(v == btnMore) {
						// More detail writes 1 and less detail writes 0 to the detail-info
						// setting. setSettings reads these two values back to highlight the
						// matching button.
						btnMore.setBackgroundResource(R.drawable.left_on);
						btnLess.setBackgroundResource(R.drawable.right_off);
						out = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.getSetting(), 1);
						BTManager.getInstance().write(out);
						if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
							AlertAudioManager.playSound(1, R.raw.more_details, -1);
						}
						PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 1);
					} else if(v == btnLess) {
						btnLess.setBackgroundResource(R.drawable.right_on);
						btnMore.setBackgroundResource(R.drawable.left_off);
						out = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.getSetting(), 0);
						BTManager.getInstance().write(out);
						if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
							AlertAudioManager.playSound(1, R.raw.less_details, -1);
						}
						PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 0);
					} else if(v == btnSenAuto) {
						if(PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 72 ||
								PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 67 ||
								PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 77) {
							relDetailedCityLayout.setVisibility(View.GONE);
							relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
							llSpeedBar.setVisibility(View.GONE);

							btnSenLow.setBackgroundResource(R.drawable.left_off);
							btnSenMedium.setBackgroundResource(R.drawable.middle_off);
							btnSenHigh.setBackgroundResource(R.drawable.middle_off);
							btnSenAuto.setBackgroundResource(R.drawable.right_on);

							playSoundForSetting(R.raw.auto);

							// Auto sensitivity repaints the four sensitivity segments itself and
							// then delegates the stored change to
							// DetailedCityModeHelper.setSensitivityAuto.
							DetailedCityModeHelper.setSensitivityAuto(false);
						}
					} else if(v == btnSenHigh) {

						// The sensitivity buttons reuse the city/highway helpers. High goes
						// through the highway helper, Low through city Max, and Medium through
						// city X. setSettings maps the stored 104, 109 and 120 back to High, Low
						// and Medium.
						relDetailedCityLayout.setVisibility(View.GONE);
						relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
						llSpeedBar.setVisibility(View.GONE);

						btnSenLow.setBackgroundResource(R.drawable.left_off);
						btnSenMedium.setBackgroundResource(R.drawable.middle_off);
						btnSenHigh.setBackgroundResource(R.drawable.middle_on);
						btnSenAuto.setBackgroundResource(R.drawable.right_off);

						DetailedCityModeHelper.setHighwaymode(btnCity,btnHighway);
						if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
							AlertAudioManager.playSound(1, R.raw.high_sensitivity, -1);
						}
						// Marks the highway segment selected. This matches setSettings, which
						// calls setHighwayBtnOff(false) for the High sensitivity state.
						setHighwayBtnOff(false);

					} else if(v == btnSenLow) {
						relDetailedCityLayout.setVisibility(View.GONE);
						relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
						llSpeedBar.setVisibility(View.GONE);

						btnSenLow.setBackgroundResource(R.drawable.left_on);
						btnSenMedium.setBackgroundResource(R.drawable.middle_off);
						btnSenHigh.setBackgroundResource(R.drawable.middle_off);
						btnSenAuto.setBackgroundResource(R.drawable.right_off);

						DetailedCityModeHelper.setCityModeMax(btnCityX,btnCityXAndK,btnCityXAndKAndKA,btnCityMax);
						if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
							AlertAudioManager.playSound(1, R.raw.low_sensitivity, -1);
						}
					} else if(v == btnSenMedium) {
						relDetailedCityLayout.setVisibility(View.GONE);
						relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
						llSpeedBar.setVisibility(View.GONE);

						btnSenLow.setBackgroundResource(R.drawable.left_off);
						btnSenMedium.setBackgroundResource(R.drawable.middle_on);
						btnSenHigh.setBackgroundResource(R.drawable.middle_off);
						btnSenAuto.setBackgroundResource(R.drawable.right_off);

						DetailedCityModeHelper.setCityModeX(btnCityX,btnCityXAndK,btnCityXAndKAndKA,btnCityMax);
						// A model that is strict 9200 but not strict iRAD announces Medium with
						// the city clip. A strict iRAD model uses the medium-sensitivity clip, and
						// any other model uses the city-X clip.
						if(DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
							playSoundForSetting(R.raw.voice_city);
						} else if(DetectorData.isStrictiRAD()){
							playSoundForSetting(R.raw.medium_sensitivity);
						} else {
							playSoundForSetting(R.raw.voice_city_x);
						}
					}
				}
			}
		}
	}
	/**
	 * Sends a city-mode packet with a true flag. A stored 104 is sent unchanged, and any other
	 * stored value is replaced by DetailedCityModeHelper's last selected city mode. Nothing is
	 * stored locally here.
	 */
	private void setQuietmode(){
		Logger.i(TAG, "setQuietmode");
		int currSetting = PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());

		byte[] packet;
		if(currSetting == 104){
			packet = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 104, true);
		} else{
			int savedCityMode = DetailedCityModeHelper.getLastSelectedCityMode();
			packet = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), savedCityMode, true);
		}
		BTManager.getInstance().write(packet);
	}
	/**
	 * Paints the three FDM segments from a stored value. 111 highlights On and 97 highlights
	 * Advanced. Any other value, including 102 and 0, falls to the default and highlights Off.
	 */
	private void setFDMbtn(int setting){
		switch (setting) {
		case 111:
			btnOn.setBackgroundResource(R.drawable.middle_on);
			btnOff.setBackgroundResource(R.drawable.middle_off);
			btnAdvanced.setBackgroundResource(R.drawable.middle_off);
			break;
		case 97:
			btnOn.setBackgroundResource(R.drawable.middle_off);
			btnOff.setBackgroundResource(R.drawable.middle_off);
			btnAdvanced.setBackgroundResource(R.drawable.middle_on);
			break;
		default:
			btnOn.setBackgroundResource(R.drawable.middle_off);
			btnOff.setBackgroundResource(R.drawable.middle_on);
			btnAdvanced.setBackgroundResource(R.drawable.middle_off);
		}
	}
	/***
	 * Checks the currrent alert setting values and sets the button bacground accordingly
	 */
	private void setSettings(){
		// Works in two passes. The first resets a few controls, then either walks every
		// DetectorSettings value (connected, non-CDR, non-CB) or shows the disconnected layout.
		// The second applies model-specific overrides after the walk. Because the overrides run
		// last, they take priority over what the walk set for the same rows. Quiet-drive and
		// car-voltage visibility are settled at the end, whatever the connection state.
		Logger.d(TAG, "setSettings");

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.iRadarAlertSettingsRootView);

		int lastCityModeSetting;

		// The Max label is reset on every pass, so the label stays the same whatever happened to
		// the button before.
		if(btnCityMax != null) {
			btnCityMax.setText(getString(R.string.max));
		}

		// The X, K and Ka toggles are made clickable again first, because the CDR/CB branch below
		// turns them off and setSettings may run again for another model.
		tgbXBand.setClickable(true);
		tgbKBand.setClickable(true);
		tgbKaBand.setClickable(true);
		TableRowCarVoltage.setVisibility(View.VISIBLE);

		if( BTData.isDeviceConnected() && !(DetectorData.isCDRModel() || DetectorData.isCBRadioModel())) {
			for (DetectorSettings setting: DetectorSettings.values()) {
				Logger.d(TAG, "setting is " + setting);

				// The row and toggle for a setting are found by matching the enum name against
				// content descriptions under the root layout. Either may be null when no view
				// carries that name.
				TableRow tableRow = this.findTableRowToHide(layout, setting.name());

				// A stored 0 is treated as "never received from the device" and hides the row.
				// Detail info is exempt, because 0 is one of its two real values (less detail).
				if(PersistentStoreHelper.getDetectorSetting(setting.name()) == 0 && !setting.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())) {
					Logger.d(TAG, "detector setting never set");
					if(tableRow != null)
						tableRow.setVisibility(View.GONE);
				} else {

					if(tableRow != null) {
						// Visibility rules for a row with a stored value. VG2 is hidden for
						// non-iRAD atom, 9200, CDR and CB models. Rows other than detail info, VG2
						// and voltage warning are shown. Those three are shown only on strict iRAD
						// and hidden otherwise.
						if(setting.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name()) &&
								(!DetectorData.isStrictiRAD() &&
								(DetectorData.isAtomModel() || DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel()))) {
							tableRow.setVisibility(View.GONE);
						} else if( !setting.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name()) && 
								!setting.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name()) && 
								!setting.name().equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())) {
							tableRow.setVisibility(View.VISIBLE);
						} else if(DetectorData.isStrictiRAD()) {
							tableRow.setVisibility(View.VISIBLE);
						} else {
							tableRow.setVisibility(View.GONE);
						}
					}

					MyToggleButton toggleBtn = this.findMyToggleButton(layout, setting.name());
					// Settings with no toggle, or whose protocol value is 102, are painted by name
					// below. All others are shown through their toggle's checked state.
					if(toggleBtn == null || setting.getSetting() == 102) {
						if(setting.name().equals(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name())) {
							// The city-mode value picks which control group is painted. For
							// example, on a model that is none of atom, 7800 or strict iRAD, a
							// stored 109 shows the two-button City/Max row with Max highlighted.
							lastCityModeSetting = PersistentStoreHelper.getDetectorSetting(setting.name());
							if(!DetectorData.isAtomModel() && !DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER) && !DetectorData.isStrictiRAD()) {
								relDetailedCityLayout.setVisibility(View.VISIBLE);
								relDetailedSensitivityLayout.setVisibility(View.GONE);
								btnCityX.setText(R.string.city);
								btnCityXAndK.setVisibility(View.GONE);
								btnCityXAndKAndKA.setVisibility(View.GONE);
								btnCity.setBackgroundResource(R.drawable.left_on);
								setHighwayBtnOff(true);
								llSpeedBar.setVisibility(View.GONE);
								if(lastCityModeSetting == 120) {
									btnCityX.setBackgroundResource(R.drawable.left_on);
									btnCityMax.setBackgroundResource(R.drawable.right_off);

								} else if(lastCityModeSetting == 109) {
									btnCityX.setBackgroundResource(R.drawable.left_off);
									btnCityMax.setBackgroundResource(R.drawable.right_on);

								}
							} else if(DetectorData.isStrictiRAD()) {
								// Strict iRAD models swap the City/Highway/Auto row for the
								// sensitivity row and relabel the section. The stored mode then
								// selects one segment: 120 Medium, 104 High, 72/67/77 Auto, 109
								// Low.
								tvFiltering.setText(R.string.detector_sensitivity);
								btnCity.setVisibility(View.GONE);
								btnHighway.setVisibility(View.GONE);
								btnAuto.setVisibility(View.GONE);
								relDetailedCityLayout.setVisibility(View.GONE);
								relDetailedSensitivityLayout.setVisibility(View.VISIBLE);

								if(lastCityModeSetting == 120) {
									Logger.d(TAG, "Sensitivity Medium ON");
									btnSenLow.setBackgroundResource(R.drawable.left_off);
									btnSenMedium.setBackgroundResource(R.drawable.middle_on);
									btnSenHigh.setBackgroundResource(R.drawable.middle_off);
									btnSenAuto.setBackgroundResource(R.drawable.right_off);
									setHighwayBtnOff(false);
									llSpeedBar.setVisibility(View.GONE);
								} else if(lastCityModeSetting == 104) {
									Logger.d(TAG, "Sensitivity High ON");
									btnSenLow.setBackgroundResource(R.drawable.left_off);
									btnSenMedium.setBackgroundResource(R.drawable.middle_off);
									btnSenHigh.setBackgroundResource(R.drawable.middle_on);
									btnSenAuto.setBackgroundResource(R.drawable.right_off);
									setHighwayBtnOff(false);
									llSpeedBar.setVisibility(View.GONE);
								} else if(lastCityModeSetting == 72 || lastCityModeSetting == 67 || lastCityModeSetting == 77) {
									Logger.d(TAG, "Sensitivity Auto ON");
									llSpeedBar.setVisibility(View.GONE);
									btnSenLow.setBackgroundResource(R.drawable.left_off);
									btnSenMedium.setBackgroundResource(R.drawable.middle_off);
									btnSenHigh.setBackgroundResource(R.drawable.middle_off);
									btnSenAuto.setBackgroundResource(R.drawable.right_on);
								} else if(lastCityModeSetting == 109) {
									Logger.d(TAG, "Sensitivity Low ON");
									llSpeedBar.setVisibility(View.GONE);
									btnSenLow.setBackgroundResource(R.drawable.left_on);
									btnSenMedium.setBackgroundResource(R.drawable.middle_off);
									btnSenHigh.setBackgroundResource(R.drawable.middle_off);
									btnSenAuto.setBackgroundResource(R.drawable.right_off);
									setHighwayBtnOff(true);
								}
							} else {
								// Atom and 7800 models use the four-button detailed city row. 120,
								// 107, 97 and 109 highlight X, X+K, X+K+Ka and Max respectively,
								// each with City selected and Highway off.
								relDetailedSensitivityLayout.setVisibility(View.GONE);
								if(lastCityModeSetting == 120) {
									Logger.d(TAG, "City Mode Band X ON");
									relDetailedCityLayout.setVisibility(View.VISIBLE);
									btnCity.setBackgroundResource(R.drawable.left_on);
									btnCityX.setBackgroundResource(R.drawable.left_on);
									btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
									btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
									btnCityMax.setBackgroundResource(R.drawable.right_off);
									setHighwayBtnOff(true);
								} else if(lastCityModeSetting == 107) {
									Logger.d(TAG, "City Mode Bands X+K ON");
									relDetailedCityLayout.setVisibility(View.VISIBLE);
									btnCity.setBackgroundResource(R.drawable.left_on);
									btnCityX.setBackgroundResource(R.drawable.left_off);
									btnCityXAndK.setBackgroundResource(R.drawable.middle_on);
									btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
									btnCityMax.setBackgroundResource(R.drawable.right_off);
									setHighwayBtnOff(true);
								} else if(lastCityModeSetting == 97) {
									Logger.d(TAG, "City Mode Bands X+K+Ka ON");
									relDetailedCityLayout.setVisibility(View.VISIBLE);
									btnCity.setBackgroundResource(R.drawable.left_on);
									btnCityX.setBackgroundResource(R.drawable.left_off);
									btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
									btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_on);
									btnCityMax.setBackgroundResource(R.drawable.right_off);
									setHighwayBtnOff(true);
								} else if(lastCityModeSetting == 109) {
									Logger.d(TAG, "City Mode MAX ON");
									relDetailedCityLayout.setVisibility(View.VISIBLE);
									btnCity.setBackgroundResource(R.drawable.left_on);
									btnCityX.setBackgroundResource(R.drawable.left_off);
									btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
									btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
									btnCityMax.setBackgroundResource(R.drawable.right_on);
									setHighwayBtnOff(true);
								}
							}

							// Runs after the model branches above, so on non-iRAD models a stored
							// highway (104) or auto (72/67) value replaces whatever city highlight
							// they set. Auto also shows and refills the speed bar.
							if(lastCityModeSetting == 104 && !DetectorData.isStrictiRAD()) {
								Logger.d(TAG, "Highway Mode ON");
								relDetailedCityLayout.setVisibility(View.GONE);
								btnCity.setBackgroundResource(R.drawable.left_off);
								setHighwayBtnOff(false);
								llSpeedBar.setVisibility(View.GONE);
							} else if((lastCityModeSetting == 72 ||
									lastCityModeSetting == 67) &&
									!DetectorData.isStrictiRAD()) {

								Logger.d(TAG, "AUTO Highway Mode ON");
								relDetailedCityLayout.setVisibility(View.GONE);
								btnCity.setBackgroundResource(R.drawable.left_off);
								setHighwayBtnOff(true);
								btnAuto.setBackgroundResource(R.drawable.right_on);
								llSpeedBar.setVisibility(View.VISIBLE);
								showAutoHighWayBar();
							}
						} else if(setting.name().equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())) {
							// On strict 9200 the voltage-warning value drives the three FDM
							// segments. Other models show the car-voltage row instead.
							if(DetectorData.isStrict9200Model()) {
								TableRowFDM.setVisibility(View.VISIBLE);
								int lastFDMSetting = PersistentStoreHelper.getDetectorSetting(setting.name());
								setFDMbtn(lastFDMSetting);
							} else {
								TableRowFDM.setVisibility(View.GONE);
								TableRowCarVoltage.setVisibility(View.VISIBLE);
							}
						} else if(setting.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name()) && DetectorData.isStrictiRAD()) {
							Logger.d(TAG, "DIR_MOB_IRAD_DETAIL_INFO :"+PersistentStoreHelper.getDetectorSetting(setting.name()));
							if(PersistentStoreHelper.getDetectorSetting(setting.name()) == 1) {
								btnMore.setBackgroundResource(R.drawable.left_on);
								btnLess.setBackgroundResource(R.drawable.right_off);
							} else if(PersistentStoreHelper.getDetectorSetting(setting.name()) == 0) {
								btnMore.setBackgroundResource(R.drawable.left_off);
								btnLess.setBackgroundResource(R.drawable.right_on);
							}
						}
					} else {
						// Only the stored value 111 checks a toggle. Any other non-zero value,
						// such as 102, leaves it unchecked.
						if(PersistentStoreHelper.getDetectorSetting(setting.name()) == 111) {
							toggleBtn.setChecked(true);
						} else {
							toggleBtn.setChecked(false);
						}
					}
				}
			}
			// After the walk, only atom, 7800 and strict 9200 models keep the detailed city row.
			// For every other model it is hidden, whatever the city-mode branch set.
			if (!DetectorData.isAtomModel() && !DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER) && !DetectorData.isStrict9200Model()) {
				relDetailedCityLayout.setVisibility(View.GONE);
			}

			// POP and safety rows are hidden for these models even when the walk showed them from
			// stored values.
			if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther() || DetectorData.isAtomModel()) {
				TableRowPop.setVisibility(View.GONE);
				TableRowSafety.setVisibility(View.GONE);
			}

			if(DetectorData.isAtomModel() || DetectorData.isStrict9200Model() || DetectorData.isStrictiRAD()) {
				TableRowVg2.setVisibility(View.GONE);
			}

			if(DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
				TableRowFDM.setVisibility(View.VISIBLE);
			} else {
				TableRowFDM.setVisibility(View.GONE);
			}

			// The speed-based mute row uses the same models as showSpeedBasedControls. Its toggle
			// and bar follow the stored non-detector value, with 111 meaning checked and the bar
			// shown.
			if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
				TableRowSpeedBasedMute.setVisibility(View.VISIBLE);
				if(PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name()) == 111) {
					llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
					tgbSpeedBasedMute.setChecked(true);
				} else {
					llSpeedBasedMuteBar.setVisibility(View.GONE);
					tgbSpeedBasedMute.setChecked(false);
				}

			} else {
				TableRowSpeedBasedMute.setVisibility(View.GONE);
			}

		} else {
			//When no radar settings are available, all views are shown with toggles off and the optional rows hidden.
			showAllViews(layout);
			// Walks every DetectorSettings value, so every toggle found by name starts unchecked
			// while no settings can be shown.
			MyToggleButton temp = null;
			for (DetectorSettings settings: DetectorSettings.values()) {
				temp = this.findMyToggleButton(layout, settings.name());
				if(temp != null)
					temp.setChecked(false);
			}

			// These rows and bars are hidden after showAllViews, so only the basic band rows stay
			// visible while disconnected.
			TableRowVg2.setVisibility(View.GONE);
			TableRowKu.setVisibility(View.GONE);

			TableRowPop.setVisibility(View.GONE);
			TableRowSafety.setVisibility(View.GONE);
			relDetailedCityLayout.setVisibility(View.GONE);
			relDetailedSensitivityLayout.setVisibility(View.GONE);

			TableRowSpeedBasedMute.setVisibility(View.GONE);
			TableRowDetail.setVisibility(View.GONE);
			TableRowFDM.setVisibility(View.GONE);

			llSpeedBasedMuteBar.setVisibility(View.GONE);
			llSpeedBar.setVisibility(View.GONE);

			// For CDR and CB radio models the band toggles are made unclickable and City/Highway
			// are painted off. onClick also ignores setting taps for these models.
			if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel()) {
				relDetailedCityLayout.setVisibility(View.GONE);
				tgbXBand.setClickable(false);
				tgbKBand.setClickable(false);
				tgbKaBand.setClickable(false);
				btnCity.setBackgroundResource(R.drawable.left_off);
				setHighwayBtnOff(true);
				llSpeedBar.setVisibility(View.GONE);
			}
		}

		// Quiet drive is shown only for strict 9200 or strict iRAD models. This is decided after
		// both branches, so it holds whether or not a device is connected.
		if(!DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
			TableRowQuietDrive.setVisibility(View.GONE);
		}else {
			TableRowQuietDrive.setVisibility(View.VISIBLE);
		}

		// Car voltage is hidden for CDR, CB and non-iRAD 9200 models, and shown for strict iRAD.
		// Other models keep the visibility set earlier in this pass.
		if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel() || (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())) {
			TableRowCarVoltage.setVisibility(View.GONE);
		} else if(DetectorData.isStrictiRAD()) {
			TableRowCarVoltage.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The Highway button's shape depends on the model. On strict 9200 it is the middle segment,
	 * and Auto (the right segment) is repainted off. On other models Highway is the right segment
	 * and Auto is hidden. Calling this method on those models therefore always removes the Auto
	 * button.
	 */
	private void setHighwayBtnOff(boolean flagOff) {
		if(DetectorData.isStrict9200Model()) {
			if(flagOff) {
				btnHighway.setBackgroundResource(R.drawable.middle_off);
			} else {
				btnHighway.setBackgroundResource(R.drawable.middle_on);
			}
			btnAuto.setBackgroundResource(R.drawable.right_off);
		} else {
			if(flagOff) {
				btnHighway.setBackgroundResource(R.drawable.right_off);
			} else {
				btnHighway.setBackgroundResource(R.drawable.right_on);
			}
			btnAuto.setVisibility(View.GONE);
		}
	}
	/**
	 * Depth-first search for the first TableRow whose content description equals the given name.
	 * Non-row ViewGroups are searched recursively, but a TableRow's own children are not. Returns
	 * null when nothing matches.
	 */
	private TableRow findTableRowToHide(ViewGroup layout, String ivContentDescription) {
		TableRow tableRow = null;
		int i = 0;

		while (i < layout.getChildCount()){
			View child = layout.getChildAt(i);
			if (child instanceof TableRow) {
				if (child.getContentDescription() != null && child.getContentDescription().equals(ivContentDescription)) {
					tableRow = (TableRow) child;
					return tableRow;
				}
			} else if (child instanceof ViewGroup) {
				tableRow = findTableRowToHide((ViewGroup) child, ivContentDescription);
				if(tableRow != null) {
					return tableRow;
				}
			}
			i++;
		}

		return tableRow;
	}
	/**
	 * Depth-first search for the first MyToggleButton whose content description equals the given
	 * name. Any ViewGroup child is searched first, and null is returned when no toggle matches.
	 */
	private MyToggleButton findMyToggleButton(ViewGroup layout, String ivContentDescription) {
		MyToggleButton button = null;
		int i = 0;

		while (i < layout.getChildCount()){
			View child = layout.getChildAt(i);
			// ViewGroups are tested before MyToggleButton, so a toggle that is itself a ViewGroup
			// is searched into rather than matched.
			if (child instanceof ViewGroup) {
				button = findMyToggleButton((ViewGroup) child, ivContentDescription);
				if(button != null) {
					return button;
				}
			} else if (child instanceof MyToggleButton) {
				if (child.getContentDescription().equals(ivContentDescription)) {
					button = (MyToggleButton) child;
					return button;
				}
			}
			i++;
		}

		return button;
	}
	/**
	 * Recursively makes every nested ViewGroup visible. Leaf views keep their own visibility, so
	 * only containers hidden earlier are restored.
	 */
	private void showAllViews(ViewGroup layout) {
		int i = 0;

		while (i < layout.getChildCount()){
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				child.setVisibility(View.VISIBLE);
				showAllViews((ViewGroup) child);
			}
			i++;
		}
	}
	@Override
	  public void onConfigurationChanged(Configuration newConfig) {
	       // The layout is torn down and rebuilt on configuration changes. The receiver registered
	       // in onCreate stays registered and reads the fields, which InitializeControl reassigns
	       // to the new views.
	       super.onConfigurationChanged(newConfig);
	       // Old view references are unbound before InitializeControl calls setContentView again.
	       MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
	       InitializeControl();
	       reinitSlidesIfNecessary();
	  }
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate before the view tree is unbound.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
		System.gc();
	}
	/**
	 * Both paths delegate to the superclass, so the back key keeps its default behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            return super.onKeyDown(keyCode, event);
		 }
		 return super.onKeyDown(keyCode, event);
	}
	protected void onPause() {
		// Releases the keep-screen-on registration and marks the app as backgrounded. onResume
		// makes the matching calls.
		super.onPause();
		if (mainApp != null) {
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}
	protected void onResume() {
		// Stored settings can change while the screen is paused, for example from the device or
		// another screen. setSettings repaints from the latest stored values, and the slide menu
		// is redrawn if it is open.
		super.onResume();
		if (mainApp != null) {
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
			reinitSlidesIfNecessary();
		}
		setSettings();
	}

	/**
	 * Simple one-button dialog telling the user a detector is required. OK only cancels the
	 * dialog.
	 */
	private void alertDialog(){
    	new AlertDialog.Builder(this)
		.setTitle(getString(R.string.iradar_detector_required))
		.setMessage(getString(R.string.iradar_detector_required_details))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.cancel();
			}
		}).create().show();
	}

	@Override
	void swipeLeft() {
		// A left swipe goes to the GPS alert settings tab, the same target as the GPS tab button,
		// and finishes this screen.
		Intent intent = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
		startActivity(intent);
		finish();
	}

	@Override
	void swipeRight() {
		// A right swipe goes to the user settings tab, the same target as the user-settings
		// button, and finishes this screen.
		Intent intent = new Intent(CobraApplication.getAppContext(), UserSettingsActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session tracking is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Dashboard, store, registration and tutorial finish this screen before starting the
		// target. Devices starts its list on top without finishing.
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		Intent intent = new Intent();
		switch (itemId) {
		case R.id.item_map:
			// The map activity is started whether or not the map is available. This screen is
			// finished only when the flag is set.
			if(isMapAvailable) {
				finish();
			}
			intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
			startActivity(intent);
			break;
		case R.id.item_dashboard:
			finish();
			intent.setClass(CobraApplication.getAppContext(), DashboardActivity.class);
			startActivity(intent);
			break;
		case R.id.item_devices:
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
		}
	}

	public void onSlide(View v)	{
		// The header text is refreshed before the menu opens, so it shows the current connection
		// text.
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		leftSlideMenu.show(true, this, 333, 2);
	}

	private void refreshSlideMenuTitles() {
		// Redraws the header only when the menu is open and the connection text has changed.
		// Otherwise it does nothing.
		String textToSet = DetectorData.getConnectionText();

		if(leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			String currentText = (String)leftSlideMenu.getHeaderText();
			if(!textToSet.equals(currentText)) {
				// The menu is hidden and shown again so the new header text appears. Any exception
				// from the hide/show calls is ignored.
				try {
					leftSlideMenu.hide(false, this, 1);
					leftSlideMenu.setHeaderText(textToSet);
					leftSlideMenu.show(false, this, 1, 2);
				} catch (Exception e) {
				}
			}
		}
	}

	private void reinitSlidesIfNecessary() {
		// When the menu is open, it is hidden and shown again. This is called after the views are
		// rebuilt and on resume, so an open menu is redrawn.
		if(leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			try {
				leftSlideMenu.hide(true, this, 1);
				leftSlideMenu.show(true, this, 1, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void playSoundForSetting(int streamID) {
		// Plays the given raw clip, here named streamID, only when voice mode equals the
		// voice_phone string.
		if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
			AlertAudioManager.playSound(1, streamID, -1);
		}
	}
	private void playSoundForFDMSetting(int setting) {
		if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
			// A stored voice-mode value of 118 selects the spoken on/off clips, and any other
			// value selects the tones. Settings other than 111 and 102 play nothing in either
			// case.
			if(PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 118) {

				if(setting == 111) {

					AlertAudioManager.playSound(1, R.raw.voice_on, -1);

				} else if(setting == 102) {

					AlertAudioManager.playSound(1, R.raw.voice_off, -1);

				}
			} else{
				if(setting == 111) {

					AlertAudioManager.playSound(1, R.raw.tone_on, -1);

					} else if(setting == 102) {
					AlertAudioManager.playSound(1, R.raw.tone_off, -1);

				}
			}
		}
	}

	private void showAutoHighWayBar(){
		// Converts the stored speed back to bar progress by subtracting MIN. With a stored value
		// of 70 the progress is 50, and the label shows 70 with the units.
		int speed = PersistentStoreHelper.getAutoCityHWSpeedValue();
		sbSpeedValue.setProgress(speed-MIN);
		// The label is looked up again before use, so it writes to the view in the current layout.
		tvSpeedValue = (TextView) findViewById(R.id.speed_value);
		tvSpeedValue.setText(speed + " " + PersistentStoreHelper.getSpeedUnits());
	}
}
