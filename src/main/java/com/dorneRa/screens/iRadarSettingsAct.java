/*
 * Presents a settings screen for a Bluetooth-connected radar detector and turns taps into menu
 * packets written through BTManager, values saved in PersistentStoreHelper, optional audio
 * feedback and analytics events. InitializeControl binds every control, and then setSettings and
 * setSettingsUser rebuild each row's visibility and highlighted state from stored values, model
 * checks and the connection state. Rows, toggles and info buttons are found by content
 * description, so those strings act as keys shared by lookups and info dialogs. The two refresh
 * methods run again on resume and on local broadcasts about connection or new settings,
 * setSettings first.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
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
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.CommunicationProtocol.DetectorSettings;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.custom.MyToggleButton;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.RadarBandEnable;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.Arrays;

/**
 * Keeps a direct field for every control on the screen. InitializeControl reassigns each field
 * whenever it runs, including after a configuration change, so no field keeps a view from an
 * earlier layout inflation.
 */
public class iRadarSettingsAct extends Activity
{
	private static final String TAG = "RadarAlertSettings";
	/**
	 * These are the bounds of the auto city/highway speed slider. The bar runs from 0 to MAX-MIN,
	 * so progress p stands for speed p+MIN. With MAX 100 and MIN 20 the bar has 80 steps, and a
	 * stored speed of 45 shows as progress 25.
	 */
	private final int MAX = 100;
	private final int MIN = 20;
	/**
	 * The application object is fetched once, when the activity is constructed. It scopes the
	 * local broadcast registration, which is added in onCreate and removed in onDestroy with this
	 * same instance. onResume and onPause also use it to report foreground and background state.
	 */
	private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
	private TextView tvDispTimer;
	/**
	 * This panel holds the city sub-mode buttons. setSettings and onClick switch between it and
	 * relDetailedSensitivityLayout, depending on the detector model.
	 */
	RelativeLayout relDetailedCityLayout  = null;
	RelativeLayout relDetailedSensitivityLayout = null;
	/**
	 * InitializeControl gives these rows a DetectorSettings name as their content description.
	 * That lets findTableRowToHide reach each row by setting name while setSettings walks
	 * DetectorSettings.values().
	 */
	TableRow TableRowX  = null;
	TableRow TableRowK  = null;
	TableRow TableRowKa  = null;
	TableRow TableRowKu  = null;
	TableRow TableRowVg2  = null;
	TableRow TableRowPop = null;
	TableRow TableRowSafety = null;
	TableRow TableRowCarVoltage = null;
	TableRow TableRowFDM = null;
	TableRow TableRowQuietDrive = null;
	TableRow TableRowSpeedBasedMute = null;
	TableRow TableRowDetail = null;
	
	/**
	 * These are segmented buttons. Their selected state shows only through on/off background
	 * drawables, whose left/middle/right variant depends on position; the buttons have no checked
	 * flag.
	 */
	private Button btnCity  = null;
	private Button btnCityX  = null;
	private Button btnCityXAndK  = null;
	private Button btnCityXAndKAndKA  = null;
	private Button btnCityMax  = null;
	private Button btnHighway  = null;
	private Button btnAutoRadar  = null;
	private Button btnOn  = null;
	private Button btnFDMoff  = null;
	private Button btnAdvanced  = null;
	private Button btnMore  = null;
	private Button btnLess  = null;
	private Button btnSenLow  = null;
	private Button btnSenMedium  = null;
	private Button btnSenHigh  = null;
	private Button btnSenAuto  = null;
	
	/**
	 * These toggles follow detector settings. The refresh methods set a toggle checked when the
	 * stored detector value for its description is 111, and unchecked otherwise.
	 */
	private MyToggleButton tgbXBand  = null;
	private MyToggleButton tgbKBand  = null;
	private MyToggleButton tgbKuBand  = null;
	private MyToggleButton tgbKaBand  = null;
	private MyToggleButton tgbVG2  = null;
	private MyToggleButton tgbPOP  = null;
	private MyToggleButton tgbSafetyAlert  = null;
	private MyToggleButton tgbLowCarVoltage  = null;
	private MyToggleButton tgbSpeedBasedMute  = null;
	private MyToggleButton tgbQuietDrive  = null;
	
	/**
	 * Each info button opens a dialog whose text showInfoDialog chooses by the button's content
	 * description.
	 */
	private ImageButton imgInfoCityHwy  = null;
	private ImageButton imgInfoXBand  = null;
	private ImageButton imgInfoKBand  = null;
	private ImageButton imgInfoKuBand  = null;
	private ImageButton imgInfoKaBand  = null;
	private ImageButton imgInfoVG2  = null;
	private ImageButton imgInfoPOP  = null;
	private ImageButton imgInfoFDM  = null;
	private ImageButton imgInfoAlertDetail  = null;
	private ImageButton imgInfoSafetyAlert  = null;
	private ImageButton imgInfoLowCarVoltage  = null;
	private ImageButton imgInfoSpeedBasedMute  = null;
	private ImageButton imgQuietDrive  = null;
	
	private TextView tvFiltering  = null;
	/**
	 * sbSpeedValue edits the auto city/highway speed with the MIN offset. sbSpeedBaseValue edits
	 * the speed-based mute threshold with no offset.
	 */
	private SeekBar sbSpeedValue  = null;
	private SeekBar sbSpeedBaseValue  = null;
	private LinearLayout llSpeedBar  = null;
	private LinearLayout llSpeedBasedMuteBar  = null;
	private TextView tvSpeedValue  = null;
	private TextView tvSpeedBaseValue  = null;
	
	//RadarAlertSettings Variables Initializing
	private LayoutInflater inflater  = null;
	/**
	 * This is the not-connected overlay. It stays null until alertDialog first inflates it; after
	 * that, disconnected taps only make it visible again.
	 */
	private View tmpView = null;
	
	private TableRow TableRowSeek;
	private TableRow TableRowAutoPhone;
	private TableRow TableRowScreenColor;
	private TableRow TableRowSmartPower;
	private TableRow TableRowAlertTone;
	private TableRow TableRowAutoMute;
	private TableRow TableRowNewSmartPower;
	private TableRow TableRowDispTimer;
	private TableRow TableRowPOPVisualAlerts;
	private TableRow TableRowPOPAudioAlerts;
	private TableRow TableRowAutoLaunch;
	
	private Button btnVoice;
	private Button btnTone;
	private Button btnAutoUser;
	private Button btnPhone;
	private Button btnRed;
	private Button btnOrange;
	private Button btnGreen;
	private Button btnBlue;
	private Button btnWhite;
	private Button btnMulti;
	private Button btn1;
	private Button btn3;
	private Button btnOffUser;
	private Button btn30Min;
	private Button btn60Min;
	private Button btn90Min;
	private Button btnSPoff;
	
	/**
	 * The plain ToggleButtons here are phone-side options. onClick stores them as non-detector
	 * settings, and setSettingsUser restores them. The two MyToggleButtons follow detector
	 * settings like the band toggles.
	 */
	private MyToggleButton tgbAutoMute;
	private MyToggleButton tgbSmartPower;
	private ToggleButton tgbAutoLaunch;
	private ToggleButton tgbDisableAutoLock;
	private ToggleButton tgbSharedUserLocations;
	private ToggleButton tgbBackgroundActivity;
	private ToggleButton tgbPopVisualAlerts;
	private ToggleButton tgbPlayAudioAlerts;
	
	private ImageButton imgInfoiradar_phone_auto_info;
	private ImageButton imgInfoDispTimer;
	private ImageButton imgInfoDetectorVol;
	private ImageButton imgInfoiradar_alert_tone_infobutton;
	private ImageButton imgInfoAutoMute;
	private ImageButton imgInfoNewSmartPower;
	private ImageButton imgInfoSmartPower;
	private ImageButton imgInfoDisableAutoLock;
	private ImageButton imgInfoScreenColor;
	private ImageButton imgAutoLaunch;
	private ImageButton imgBackgroundActivity;
	private ImageButton imgInfoSharedLocations;
	private ImageButton alertCloseButton;
	/**
	 * The detector volume bar. Its progress is the stored volume value minus 48.
	 */
	private SeekBar sbVolumeValue;
	//End RadarAlertSettings variables Initializing

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is built and filled from stored values before the receiver exists. The
		// receiver's handler calls setSettings and setSettingsUser, which dereference the bound
		// fields, so it must not be registered any earlier.
		super.onCreate(savedInstanceState);

		InitializeControl();
		
		// The filter covers app exit, connection changes, city-mode updates from the detector,
		// newly received settings and map availability. mReceiver decides what each action does.
		IntentFilter filter = new IntentFilter(CobraInternalMessages.APP_EXIT.name());
		filter.addAction(CobraInternalMessages.BT_RADAR_CONNECTED.name());
		filter.addAction(CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name());
		filter.addAction(CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		filter.addAction(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
		filter.addAction(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		// The receiver is registered on the application instance, and onDestroy must unregister it
		// with the same one.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
	}
	

	/**
	 * Inflates act_iradar_settings, binds every field, wires the listeners and content
	 * descriptions, and then fills the UI through setSettings and setSettingsUser. It runs from
	 * onCreate and again from onConfigurationChanged. There, setContentView replaces the whole
	 * view tree, so each field is rebound to a fresh view.
	 */
	private void InitializeControl()
	{
		Logger.d(TAG, "InitializeControl");
		setContentView(R.layout.act_iradar_settings);

		relDetailedCityLayout = findViewById(R.id.relDetailedCityModeLayout);
		final View backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				finish();
			}
		});

		relDetailedSensitivityLayout = findViewById(R.id.relDetailedSensitivityLayout);
		relDetailedSensitivityLayout.setIgnoreGravity(8);

		TableRowQuietDrive = findViewById(R.id.TableRowQuietDrive);
		// This row shares the VG2 description with TableRowVg2. Description lookups return only
		// the first match in layout order, so setSettings also sets this row directly by field at
		// its end.
		TableRowQuietDrive.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());

		TableRowX = findViewById(R.id.TableRowX);
		TableRowX.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name());

		TableRowK = findViewById(R.id.TableRowK);
		TableRowK.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name());

		TableRowKa = findViewById(R.id.TableRowKa);
		TableRowKa.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());

		TableRowKu = findViewById(R.id.TableRowKu);
		TableRowKu.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());

		TableRowVg2 = findViewById(R.id.TableRowVg2);
		TableRowVg2.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());

		TableRowPop = findViewById(R.id.TableRowPop);
		TableRowPop.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name());

		TableRowSafety = findViewById(R.id.TableRowSafety);
		TableRowSafety.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());

		TableRowCarVoltage = findViewById(R.id.TableRowCarVoltage);
		TableRowCarVoltage.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		
		TableRowSpeedBasedMute = findViewById(R.id.TableRowSpeedBasedMute);
		// The speed-based mute and FDM rows also carry the voltage-warning description.
		// setSettings sets both rows directly by field after its loop, and that later step decides
		// their final visibility.
		TableRowSpeedBasedMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		
		TableRowFDM = findViewById(R.id.TableRowFDM);
		TableRowFDM.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		// The frequency display row starts hidden. setSettings shows it only when
		// isStrict9200Model() holds and isStrictiRAD() does not.
		TableRowFDM.setVisibility(View.GONE);
		
		TableRowDetail = findViewById(R.id.TableRowDetail);
		TableRowDetail.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());
		// The detail row starts hidden. setSettings shows it, by description, only while a
		// detector is connected and isStrictiRAD() holds.
		TableRowDetail.setVisibility(View.GONE);

		btnCity = findViewById(R.id.btnCity);
		btnCityX = findViewById(R.id.btnCityX);
		btnCityXAndK = findViewById(R.id.btnCityXAndK);
		btnCityXAndKAndKA = findViewById(R.id.btnCityXAndKAndKA);
		btnCityMax = findViewById(R.id.btnCityMax);

		btnHighway = findViewById(R.id.btnHighway);
		btnAutoRadar = findViewById(R.id.btnAuto);
		btnMore = findViewById(R.id.btnMore);
		btnLess = findViewById(R.id.btnLess);

		btnSenLow = findViewById(R.id.btnSenLow);
		btnSenMedium = findViewById(R.id.btnSenMedium);
		btnSenHigh = findViewById(R.id.btnSenHigh);
		btnSenAuto = findViewById(R.id.btnSenAuto);
		tvFiltering = findViewById(R.id.tvFiltering);

		btnOn = findViewById(R.id.btnFDMon);
		btnFDMoff = findViewById(R.id.btnFDMoff);
		btnAdvanced = findViewById(R.id.btnFDMadv);

		tgbQuietDrive = findViewById(R.id.tgbQuietDrive);
		tgbQuietDrive.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());

		tgbXBand = findViewById(R.id.tgbXBand);
		tgbXBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name());

		tgbKBand = findViewById(R.id.tgbKBand);
		tgbKBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name());

		tgbKuBand = findViewById(R.id.tgbKuBand);
		tgbKuBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());

		tgbKaBand = findViewById(R.id.tgbKaBand);
		tgbKaBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());

		tgbVG2 = findViewById(R.id.tgbVG2);
		tgbVG2.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());

		tgbPOP = findViewById(R.id.tgbPOP);
		tgbPOP.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name());

		tgbSafetyAlert = findViewById(R.id.tgbSafetyAlert);
		tgbSafetyAlert.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());

		tgbLowCarVoltage = findViewById(R.id.tgbLowCarVoltage);
		tgbLowCarVoltage.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		
		tgbSpeedBasedMute = findViewById(R.id.tgbSpeedBasedMute);
		// This toggle is keyed by a NonDetectorSettings name. onClick flips its stored value
		// between 111 and 102, and setSettings sets its checked state and its speed bar from that
		// value.
		tgbSpeedBasedMute.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());

		imgInfoCityHwy = this.findViewById(R.id.iradar_city_hwy_infobutton);
		// Each info button carries the same key as its row, so showInfoDialog picks the text that
		// matches the row.
		imgInfoCityHwy.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
		
		imgQuietDrive = findViewById(R.id.iradar_quiet_drive_info_button);
		imgQuietDrive.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());
		
		imgInfoXBand = this.findViewById(R.id.iradar_xband_infobutton);
		imgInfoXBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name());

		imgInfoKBand = this.findViewById(R.id.iradar_kband_infobutton);
		imgInfoKBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name());

		imgInfoKuBand = this.findViewById(R.id.iradar_kuband_infobutton);
		imgInfoKuBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());

		imgInfoKaBand = this.findViewById(R.id.iradar_kaband_infobutton);
		imgInfoKaBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());

		imgInfoVG2 = this.findViewById(R.id.iradar_vg2_infobutton);
		imgInfoVG2.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());

		imgInfoAlertDetail = this.findViewById(R.id.iradar_alert_detail_infobutton);
		imgInfoAlertDetail.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());

		imgInfoPOP = this.findViewById(R.id.iradar_pop_infobutton);
		imgInfoPOP.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name());
		
		imgInfoSafetyAlert = this.findViewById(R.id.iradar_safetyalert_infobutton);
		imgInfoSafetyAlert.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
		
		imgInfoLowCarVoltage = this.findViewById(R.id.iradar_lowcarvaltage_infobutton);
		imgInfoLowCarVoltage.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
		
		imgInfoSpeedBasedMute = this.findViewById(R.id.iradar_speedbasedmute_infobutton);
		imgInfoSpeedBasedMute.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());
		
		imgInfoFDM = this.findViewById(R.id.iradar_FDM_info_button);
		// The FDM info button reuses the voltage-warning key. showInfoDialog picks either the
		// frequency display text or the voltage text for it, by model.
		imgInfoFDM.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());

		llSpeedBar = this.findViewById(R.id.llAuto);

		sbSpeedValue = findViewById(R.id.speedSeekBar);
		// The bar counts from 0, so the MIN..MAX range is shifted down by MIN. setMax receives 80,
		// and a stored speed of 45 becomes progress 25.
		sbSpeedValue.setMax(MAX - MIN);
		final int speed = PersistentStoreHelper.getAutoCityHWSpeedValue();
		sbSpeedValue.setProgress(speed - MIN);

		tvSpeedValue = findViewById(R.id.speed_value);
		tvSpeedValue.setText(speed + " " + PersistentStoreHelper.getSpeedUnits());

		sbSpeedValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The label follows the drag live and adds MIN back, so progress 40 reads as 60.
				tvSpeedValue.setText((progress + MIN) + " " + PersistentStoreHelper.getSpeedUnits());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The value is saved only when the finger lifts, not on every progress step. The
				// stored speed is therefore the final position plus MIN.
				PersistentStoreHelper.setAutoCityHWSpeedValue(sbSpeedValue.getProgress() + MIN);
			}
		});
		
		llSpeedBasedMuteBar = this.findViewById(R.id.llSpeedBasedMute);
		
		sbSpeedBaseValue = findViewById(R.id.speedBasedMuteSeekBar);
		// The threshold bar is used as is: progress equals the stored mute speed, from 0 to 100,
		// with no offset.
		sbSpeedBaseValue.setMax(100);
		final int speedBase = PersistentStoreHelper.getSpeedBasedMuteValue();
		sbSpeedBaseValue.setProgress(speedBase);

		tvSpeedBaseValue = findViewById(R.id.speed_base_value);
		tvSpeedBaseValue.setText(speedBase + " " + PersistentStoreHelper.getSpeedBasedMuteUnits());

		sbSpeedBaseValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvSpeedBaseValue.setText((progress) + " " + PersistentStoreHelper.getSpeedUnits());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The threshold is stored on release only, and without the MIN offset used by the
				// other bar.
				PersistentStoreHelper.setSpeedBasedMuteValue(sbSpeedBaseValue.getProgress());
			}
		});
		
		// Both speed bars start hidden when showSpeedBasedControls is false. setSettings and
		// onClick can later show llSpeedBar for auto mode, and the mute bar when speed-based mute
		// is on.
		if(!showSpeedBasedControls()){
			llSpeedBar.setVisibility(View.GONE);
			llSpeedBasedMuteBar.setVisibility(View.GONE);
		}
		

	//RadarAlertSettings init Code Starts
		TableRowSeek = findViewById(R.id.TableRowSeek);
		// The volume row is keyed by the volume setting. setSettings shows it only once a non-zero
		// volume has been stored.
		TableRowSeek.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name());
		
		TableRowSmartPower = findViewById(R.id.TableRowSmartPower);
		TableRowSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
		
		TableRowNewSmartPower = findViewById(R.id.TableRowNewSmartPower);
		TableRowNewSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
		
		TableRowAlertTone = findViewById(R.id.TableRowAlertTone);
		TableRowAlertTone.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());
		
		TableRowAutoMute = findViewById(R.id.TableRowAutoMute);
		TableRowAutoMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());
		
		TableRowPOPVisualAlerts = findViewById(R.id.TableRowPOPVisualAlerts);
		TableRowPOPAudioAlerts = findViewById(R.id.TableRowPOPAudioAlerts);
		
		TableRowScreenColor = findViewById(R.id.TableRowScreenColor);
		TableRowScreenColor.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
		
		TableRowDispTimer = findViewById(R.id.TableRowDispTimer);
		// This row uses a literal key, which showInfoDialog matches, instead of a DetectorSettings
		// name. setSettings shows the row directly by field while it processes the mix-info
		// setting.
		TableRowDispTimer.setContentDescription("DETECTOR_TIMER_INFO");
		TableRowDispTimer.setVisibility(View.GONE);
		
		TableRowAutoLaunch = findViewById(R.id.TableRowAutoLaunch);
		
		btnVoice = findViewById(R.id.btnVoice);
		btnTone = findViewById(R.id.btnTone);
		btnAutoUser = findViewById(R.id.btnAutoUser);
		btnPhone = findViewById(R.id.btnPhone);
		
		btnRed = findViewById(R.id.btnRed);
		btnOrange = findViewById(R.id.btnOrange);
		btnGreen = findViewById(R.id.btnGreen);
		btnBlue = findViewById(R.id.btnBlue);
		btnWhite = findViewById(R.id.btnWhite);
		btnMulti = findViewById(R.id.btnMulti);
		
		tvDispTimer = findViewById(R.id.tvDispTimer);
		// For these model checks the timer label becomes "screen saver", matching the screen-saver
		// info text that showInfoDialog gives the same models.
		if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther())
		{
			tvDispTimer.setText(getString(R.string.screen_saver));
		}
		
		btn1 = findViewById(R.id.btn1);
		btn3 = findViewById(R.id.btn3);
		btnOffUser = findViewById(R.id.btnOff);
		
		btn30Min = findViewById(R.id.btn30Min);
		btn60Min = findViewById(R.id.btn60Min);
		btn90Min = findViewById(R.id.btn90Min);
		btnSPoff = findViewById(R.id.btnSPOff);
		
		tgbSmartPower = findViewById(R.id.tgbSmartPower);
		tgbSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());

		tgbAutoMute = findViewById(R.id.tgbAutoMute);
		tgbAutoMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());
		
		tgbDisableAutoLock = findViewById(R.id.tgbDisableAutoLock);
		tgbDisableAutoLock.setContentDescription(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name());
		
		tgbSharedUserLocations = findViewById(R.id.tgbSharedUserLocations);
		tgbSharedUserLocations.setContentDescription(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name());
		
		tgbAutoLaunch = findViewById(R.id.tgbAutoLaunch);
		tgbAutoLaunch.setContentDescription(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name());
		
		tgbBackgroundActivity = findViewById(R.id.tgbBackgroundActivity);
		tgbBackgroundActivity.setContentDescription(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name());
		
		tgbPopVisualAlerts = findViewById(R.id.tgbPOPVisualAlerts);
		tgbPopVisualAlerts.setContentDescription(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name());
		
		tgbPlayAudioAlerts = findViewById(R.id.tgbPlayAudioAlerts);
		tgbPlayAudioAlerts.setContentDescription(ConstantCodes.NonDetectorSettings.PLAY_AUDIO_ALERTS.name());
		imgInfoiradar_alert_tone_infobutton = findViewById(R.id.iradar_alert_tone_infobutton);
		imgInfoiradar_alert_tone_infobutton.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());

		imgInfoiradar_phone_auto_info = findViewById(R.id.iradar_phone_auto_info);
		// The key ALERT_AUDIO_KEY matches no branch in showInfoDialog, so this button shows the
		// default dummyString text.
		imgInfoiradar_phone_auto_info.setContentDescription("ALERT_AUDIO_KEY");
		
		imgInfoAutoMute = findViewById(R.id.iradar_auto_mute_infobutton);
		imgInfoAutoMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());

		// Only one of the two smart-power info buttons is bound, depending on model; the other
		// field stays null.
		if (DetectorData.isStrict9200Model())
		{
			imgInfoNewSmartPower = findViewById(R.id.iradar_disp_new_smart_power_button);
			imgInfoNewSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
		}
		else
		{
			imgInfoSmartPower = findViewById(R.id.iradar_smart_power_infobutton);
			imgInfoSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
		}
		
		imgInfoDisableAutoLock = findViewById(R.id.iradar_disable_auto_lock_infobutton);
		imgInfoDisableAutoLock.setContentDescription(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name());
		
		imgInfoSharedLocations = findViewById(R.id.iradar_Shared_user_locations_info_button);
		imgInfoSharedLocations.setContentDescription(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name());
		
		imgAutoLaunch = findViewById(R.id.iradar_Auto_launch_info_button);
		imgAutoLaunch.setContentDescription(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name());
		
		imgBackgroundActivity = findViewById(R.id.iradar_background_activity_info_button);
		imgBackgroundActivity.setContentDescription(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name());

		imgInfoScreenColor = findViewById(R.id.iradar_color_theme_info_button);
		imgInfoScreenColor.setContentDescription("DETECTOR_THEME_INFO");

		imgInfoDispTimer = findViewById(R.id.iradar_disp_timer_info_button);
		imgInfoDispTimer.setContentDescription("DETECTOR_TIMER_INFO");
		
		imgInfoDetectorVol = findViewById(R.id.iradar_detector_volume_info);
		imgInfoDetectorVol.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name());
		
		sbVolumeValue = findViewById(R.id.detector_volume_value);
		// When isStrict9200Model() holds the volume scale is 0..5; other models keep the maximum
		// set in the layout.
		if (DetectorData.isStrict9200Model())
		{
			sbVolumeValue.setMax(5);
		}

		sbVolumeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// With no detector connected, the change is neither sent nor stored, and the
				// not-connected overlay is shown instead.
				if(BTData.isDeviceConnected() == false)
				{
					// The overlay is inflated only once; after that it is just made visible again.
					if(tmpView == null)
					{
						alertDialog();
					}
					else
					{
						tmpView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// When connected, this step logs an analytics event, sends the new level,
					// saves it and, if the voice mode is voice_phone, plays a preview.
					FlurryManager.Flurrychangesettings(
							getString(R.string.detector_volume),
							String.valueOf(seekBar.getProgress()),
							"Changed Radar Setting");
					// The level is sent and stored with an offset of 48. Progress 3 goes out as
					// 51, and setSettings subtracts 0x30 (48) from the stored value to get 3 back.
					byte[] actualPacket = PacketProcessing.constructMenuModePacket(118,
							seekBar.getProgress() + 48);
					BTManager.getInstance().write(actualPacket);
					PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLUME.name(),
							seekBar.getProgress() + 48);
					if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
					{
						// Picks the preview sound: progress 7 plays tone_on, progress 0 plays the
						// volume clip, and any other value plays tone_off.
						if (seekBar.getProgress() == 7)
							AlertAudioManager.playSound(1, R.raw.tone_on, -1);
						else if (seekBar.getProgress() == 0)
							AlertAudioManager.playSound(1,
									R.raw.volume, -1);
						else
							AlertAudioManager.playSound(1, R.raw.tone_off, -1);
					}
				}
			}
		});
	//RadarAlertSettings init Code Ends	
		
		setSettings();
		// Runs after setSettings. See setSettingsUser for how its disconnected branch re-shows
		// view groups that setSettings has just hidden.
		setSettingsUser();
	}
	
	/**
	 * This function is used to check the condition for displaying the speed based controls
	 * @return boolean value
	 */
	private boolean showSpeedBasedControls()
	{
		// True for the two model families that get speed-based mute and the auto speed bar. The
		// same test decides TableRowSpeedBasedMute in setSettings.
		return (DetectorData.isStrict9200Model() || DetectorData.isiRadOther());
	}
	
	
	/**
	 * Single click handler for the screen's controls, dispatched first by view type and then by
	 * identity. Info ImageButtons open a dialog, and plain ToggleButtons store phone-side
	 * settings. The buttons in the first Button chain act whether or not a detector is connected.
	 * All other clicks go on to the connection check, and detector-mode buttons act only when a
	 * detector is connected and the model is neither CDR nor CB radio.
	 */
	public void onClick(View v) 
	{
		final String description ;
		boolean isImage = false;
		
		if(v instanceof ImageButton)
		{
			isImage = true;
		}
		
		if(isImage)
		{
			// The content description is the key that showInfoDialog matches. Concatenating it
			// with "" yields a String, which is "null" when no description is set.
			description = v.getContentDescription()+"";
			showInfoDialog(description);
			return ;
		}
		else if(v instanceof ToggleButton && !(v instanceof MyToggleButton)) {

			int settingVal;
			ToggleButton tgb = (ToggleButton)v;

			// Checked stores 111 and unchecked stores 102. setSettingsUser later compares against
			// 0x6f, which is the same 111, to restore the checked state.
			if(tgb.isChecked())
			{
				settingVal = 111;
			}
			else
			{
				settingVal = 102;
			}

			// The value is saved before any side effect, whether or not a detector is connected.
			PersistentStoreHelper.setNonDetectorSetting((String)v.getContentDescription(), settingVal);
			if(v == tgbDisableAutoLock){

				if(tgbDisableAutoLock.isChecked()){

					// This registration is also made by every onResume and dropped by every
					// onPause, independent of the stored value.
					WakeLockManager.getInstance().registerDisableAutoLock();
				}
				else{

					WakeLockManager.getInstance().unRegisterDisableAutoLock();
				}
			}
			else if(v == tgbSharedUserLocations)
			{
				// Each change of this toggle sends a client registration request to the server
				// helper, whether it is switched on or off.
				TLTServerHelper.getInstance().ClientRegistrationRequest();
			}
			else if(v == tgbPlayAudioAlerts || v == tgbPopVisualAlerts){

			}
			else if(v == tgbBackgroundActivity){
				Logger.i(TAG, "CL: onClick : tgbBackgroundActivity ");
				// Only setSettings runs again here; setSettingsUser, which restores the phone-side
				// rows, is not called.
				setSettings();
			}
			else if(v == tgbAutoLaunch){
				Logger.i(TAG, "CL: onClick : tgbAutoLaunch ");
				setSettings();
			}
			// The (char) cast turns 111 into 'o', and playSound tests for 'o' to choose between
			// the on and off sounds.
			playSound((char)settingVal);

			return;
		}
		else if(v instanceof Button)
		{
			// Voice and tone are sent to the detector immediately, 118 for voice and 116 for tone.
			// The value is also stored so that setSettingsUser highlights the matching button on
			// the next refresh.
			if(v == btnVoice)
			{
				btnVoice.setBackgroundResource(R.drawable.left_on);
				btnTone.setBackgroundResource(R.drawable.right_off);
				byte[] actualPacket = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.getSetting(), 118);
				BTManager.getInstance().write(actualPacket);
				// The spoken preview plays only when the phone-side voice mode setting equals the
				// voice_phone string.
				if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
				{
					AlertAudioManager.playSound(1, R.raw.voice_voice_alert, -1);
				}
				
				PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name(), 118);
				FlurryManager.Flurrychangesettings(
						getString(R.string.alert_method),
						getString(R.string.voice_settings),
						"Changed Radar Setting");
			}
			else if(v == btnTone)
			{
				btnVoice.setBackgroundResource(R.drawable.left_off);
				btnTone.setBackgroundResource(R.drawable.right_on);
				byte[] actualPacket = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.getSetting(), 116);
				BTManager.getInstance().write(actualPacket);
				if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
				{
					AlertAudioManager.playSound(1, R.raw.voice_tone_alert, -1);
				}
				
				PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name(), 116);
				FlurryManager.Flurrychangesettings(
						getString(R.string.alert_method),
						getString(R.string.tone_settings),
						"Changed Radar Setting");
			}
			else if(v == btnAutoUser)
			{
				// Auto/Phone is a phone-side choice only: it is stored as the voice mode setting
				// and never sent to the detector. Many sound previews in this class play only when
				// this setting equals voice_phone.
				PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
				btnAutoUser.setBackgroundResource(R.drawable.left_on);
				btnPhone.setBackgroundResource(R.drawable.right_off);
			}
			else if(v == btnPhone)
			{
				PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));
				btnAutoUser.setBackgroundResource(R.drawable.left_off);
				btnPhone.setBackgroundResource(R.drawable.right_on);
			} 
			else if(v == btnRed)
			{
				// setDetectorThemeSetting takes the theme index, which is the same index
				// setColorButton uses to highlight this button, and returns the value to send. The
				// packet carries that returned value, not the index.
				int settingVal = PersistentStoreHelper.setDetectorThemeSetting(1);
				byte[] actualPacket = PacketProcessing.constructMenuModePacket(
						DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				BTManager.getInstance().write(actualPacket);
				setColorButton(1);
				FlurryManager.Flurrychangesettings(
						getString(R.string.ScreenColorTheme),
						getString(R.string.Red),
						"Changed Radar Setting");
			}
			else if(v == btnOrange)
			{
				int settingVal = PersistentStoreHelper.setDetectorThemeSetting(2);
				byte[] actualPacket = PacketProcessing.constructMenuModePacket(
						DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				BTManager.getInstance().write(actualPacket);
				setColorButton(2);
				FlurryManager.Flurrychangesettings(
						getString(R.string.ScreenColorTheme),
						getString(R.string.Orange),
						"Changed Radar Setting");
			}
			else if(v == btnGreen)
			{
				int settingVal = PersistentStoreHelper.setDetectorThemeSetting(3);
				byte[] actualPacket = PacketProcessing.constructMenuModePacket(
						DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				BTManager.getInstance().write(actualPacket);
				setColorButton(3);
				FlurryManager.Flurrychangesettings(
						getString(R.string.ScreenColorTheme),
						getString(R.string.Green),
						"Changed Radar Setting");
			}
			else if(v == btnBlue)
			{
				int settingVal = PersistentStoreHelper.setDetectorThemeSetting(4);
				byte[] actualPacket = PacketProcessing.constructMenuModePacket(
						DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				BTManager.getInstance().write(actualPacket);
				setColorButton(4);
				FlurryManager.Flurrychangesettings(
						getString(R.string.ScreenColorTheme),
						getString(R.string.Blue),
						"Changed Radar Setting");
			}
			else if(v == btnWhite)
			{
				int settingVal = PersistentStoreHelper.setDetectorThemeSetting(5);
				byte[] actualPacket = PacketProcessing.constructMenuModePacket(
						DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				BTManager.getInstance().write(actualPacket);
				setColorButton(5);
				FlurryManager.Flurrychangesettings(
						getString(R.string.ScreenColorTheme),
						getString(R.string.White),
						"Changed Radar Setting");
			}
			else if(v == btnMulti)
			{
				int settingVal = PersistentStoreHelper.setDetectorThemeSetting(7);
				byte[] actualPacket = PacketProcessing.constructMenuModePacket(
						DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				BTManager.getInstance().write(actualPacket);
				setColorButton(7);
				FlurryManager.Flurrychangesettings(
						getString(R.string.ScreenColorTheme),
						getString(R.string.Multi),
						"Changed Radar Setting");
			}
			else if(v == btn1)
			{
				// setDetectorTimerSetting stores timer index 1 and returns the value for the
				// detector. When isStrictiRAD() holds, the fixed value 3 is sent instead.
				// setTimerButton highlights buttons by the same indices 1, 2 and 3.
				byte[] actualPacket;
				int settingVal = PersistentStoreHelper.setDetectorTimerSetting(1);
				if(DetectorData.isStrictiRAD())
				{
					actualPacket = PacketProcessing.constructMenuModePacket(
							DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 3);
				}
				else
					actualPacket = PacketProcessing.constructMenuModePacket(
							DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				FlurryManager.Flurrychangesettings(
						getString(R.string.display_timer),
						getString(R.string.disp_1),
						"Changed Radar Setting");
				BTManager.getInstance().write(actualPacket);
				Logger.d(TAG, "pck for 1 min SS: "+ Arrays.toString(actualPacket));
				setTimerButton(1);
			}
			else if(v == btn3)
			{
				byte[] actualPacket;
				// Works like the 1-minute button, but with index 2 and the fixed value 5 for the
				// isStrictiRAD() case.
				int settingVal = PersistentStoreHelper.setDetectorTimerSetting(2);
				if(DetectorData.isStrictiRAD())
				{
					actualPacket = PacketProcessing.constructMenuModePacket(
							DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 5);
				}
				else
					actualPacket = PacketProcessing.constructMenuModePacket(
							DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				BTManager.getInstance().write(actualPacket);
				Logger.d(TAG, "pck for 3 min SS: "+ Arrays.toString(actualPacket));
				FlurryManager.Flurrychangesettings(
						getString(R.string.display_timer),
						getString(R.string.disp_3),
						"Changed Radar Setting");
				setTimerButton(2);
			}
			else if(v == btnOffUser)
			{
				byte[] actualPacket;
				// Works the same way with index 3, and with the fixed value 7 when isStrictiRAD()
				// holds.
				int settingVal = PersistentStoreHelper.setDetectorTimerSetting(3);
				if(DetectorData.isStrictiRAD())
				{
					actualPacket = PacketProcessing.constructMenuModePacket(
							DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 7);
				}
				else
					actualPacket = PacketProcessing.constructMenuModePacket(
							DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), settingVal);
				Logger.d(TAG, "pck for off SS: "+ Arrays.toString(actualPacket));
				BTManager.getInstance().write(actualPacket);
				FlurryManager.Flurrychangesettings(
						getString(R.string.display_timer),
						getString(R.string.OFF),
						"Changed Radar Setting");
				setTimerButton(3);
			}
			else if(v == btn30Min)
			{
				// Smart power values are minutes, with 0 for off. setSmartPower stores, sends and
				// highlights them.
				setSmartPower(30);
			}
			else if(v == btn60Min)
			{
				setSmartPower(60);
			}
			else if(v == btn90Min)
			{
				setSmartPower(90);
			}
			else if(v == btnSPoff)
			{
				setSmartPower(0);
			}
		}
		
		if(isImage)
		{
			description = v.getContentDescription()+"";
			showInfoDialog(description);
			return ;
		}
		// Every Button or MyToggleButton click that has not returned above reaches this check.
		// That includes the buttons already handled in the first chain, so those also show the
		// overlay when no detector is connected.
		Logger.d(TAG, "CL: onClick, BTData.isDeviceConnected() = " + BTData.isDeviceConnected());
		if(BTData.isDeviceConnected() == false)
		{
			if(tmpView == null)
			{
				alertDialog();
			}
			else
			{
				tmpView.setVisibility(View.VISIBLE);
			}
		}
		else  if(!DetectorData.isCDRModel() && !DetectorData.isCBRadioModel())
		{
			if (v instanceof MyToggleButton)
			{
				// Flips the stored mute flag between 111 and 102, shows or hides its speed bar to
				// match, and asks the location manager to push the new speed-based settings. Any
				// other MyToggleButton returns here without further action.
				if(v == tgbSpeedBasedMute && showSpeedBasedControls()){
					
					if(PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name())==111){
						PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name(), 102);
						llSpeedBasedMuteBar.setVisibility(View.GONE);
					}else{
						PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name(), 111);
						llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
					}
					CobraLocationManager.getInstance().updateSpeedBasedSettingsToDetector();
					
				}
				return;
			}
			else if(v instanceof Button)
			{
				if(v == btnCity)
				{
					Logger.i("DetailedCityModeHelper", "btnCity pressed on alert settings");
					// For these three model checks, the detailed city panel replaces the speed bar
					// and the last saved sub-mode is restored on its buttons. Other models call
					// setCityMode(true) instead.
					if(DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)
							|| DetectorData.isStrict9200Model())
					{
						llSpeedBar.setVisibility(View.GONE);
						relDetailedCityLayout.setVisibility(View.VISIBLE);
						if(DetectorData.isStrict9200Model()){
							btnCity.setBackgroundResource(R.drawable.left_on);
							btnHighway.setBackgroundResource(R.drawable.middle_off);
							btnAutoRadar.setBackgroundResource(R.drawable.right_off);
						}
						else
						{
							DetailedCityModeHelper.setCityMode(false);
						}
						DetailedCityModeHelper.setCityModeToLastSaved(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
					}
					else
					{
						DetailedCityModeHelper.setCityMode(true);
						
					}

					if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
					{
						if (DetectorData.isStrict9200Model()) {
							// The spoken clip comes from the last selected city mode, with
							// UNKNOWN_OR_NEVER_SET treated as 0x78. A value of 0x78 plays
							// voice_city, 0x6D plays voice_city_max, and any other value plays
							// nothing.
							int LASTMODE = DetailedCityModeHelper.getLastSelectedCityMode();
							if (LASTMODE == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal())
								LASTMODE = 0x78;

							if (LASTMODE == 0x78)
								AlertAudioManager.playSound(1, R.raw.voice_city, -1);
							else if (LASTMODE == 0x6D)
								AlertAudioManager.playSound(1, R.raw.voice_city_max, -1);// City Max mode
						} else {
							AlertAudioManager.playSound(1, R.raw.voice_city, -1);
						}
					}
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.low), "Changed Radar Setting");
				}

				else if(v == btnHighway)
				{
					// Hides both the city panel and the speed bar, then lets setHighwaymode update
					// the City and Highway buttons. setHighwayBtnOff(false) then marks Highway as
					// selected and, on three-button models, resets Auto to off.
					relDetailedCityLayout.setVisibility(View.GONE);
					llSpeedBar.setVisibility(View.GONE);
					DetailedCityModeHelper.setHighwaymode(btnCity, btnHighway);
					if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
					{
						AlertAudioManager.playSound(1, R.raw.voice_highway, -1);
					}
					setHighwayBtnOff(false);
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.medium), "Changed Radar Setting");
				}
				else if(v == btnAutoRadar)
				{
					// setSettings treats stored city-mode values 0x48 and 0x43 as auto mode. In
					// that case the layout is left unchanged here, and only setAutoCityHW runs.
					if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 0x48
							|| PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 0x43)
					{

					}
					else
					{
						relDetailedCityLayout.setVisibility(View.GONE);
						llSpeedBar.setVisibility(View.VISIBLE);
						// Reloads the stored speed into the bar so that it matches the saved value
						// when it appears.
						showAutoHighWayBar();
						btnCity.setBackgroundResource(R.drawable.left_off);
						btnHighway.setBackgroundResource(R.drawable.middle_off);
						btnAutoRadar.setBackgroundResource(R.drawable.right_on);
					}
					DetailedCityModeHelper.setAutoCityHW();
				}
				else if(v == btnCityX)
				{
					// Each sub-mode button lets DetailedCityModeHelper select its mode and redraw
					// all four sub-mode buttons, then plays its clip through playSoundForSetting.
					DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
					if (DetectorData.isStrict9200Model()) {
						playSoundForSetting(R.raw.voice_city);}
					else{
						playSoundForSetting(R.raw.voice_city_x);	
					}
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.low), "Changed Radar Setting");
				}
				else if(v == btnCityXAndK)
				{
					DetailedCityModeHelper.setCityModeXandK(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
					playSoundForSetting(R.raw.voice_city_x_k);
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.medium), "Changed Radar Setting");
				}
				else if(v == btnCityXAndKAndKA)
				{
					DetailedCityModeHelper.setCityModeXandKandKa(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
					playSoundForSetting(R.raw.voice_city_x_k_ka);
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.high), "Changed Radar Setting");
				}
				else if(v == btnCityMax)
				{
					DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
					playSoundForSetting(R.raw.voice_city_max);
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.preference_auto), "Changed Radar Setting");
				}
				else if (v == btnOn)
				{
					// Each frequency display mode sends one value (0x6f, 0x66 or 0x61), gives
					// feedback through playSoundForFDMSetting, stores the value and highlights it
					// with setFDMbtn. setSettings later reads the same stored value back into
					// setFDMbtn.
					byte[] actualFMDONPacket = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), (byte) 0x6f);
					BTManager.getInstance().write(actualFMDONPacket);
					playSoundForFDMSetting(0x6f);
					PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 0x6f);
					setFDMbtn(0x6f);
				}
				else if (v == btnFDMoff)
				{
					byte[] actualFMDOFFPacket = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), (byte) 0x66);
					BTManager.getInstance().write(actualFMDOFFPacket);
					playSoundForFDMSetting(0x66);
					PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 0x66);
					setFDMbtn(0x66);
				}
				else if (v == btnAdvanced)
				{
					byte[] actualFMDADVPacket = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), (byte) 0x61);
					BTManager.getInstance().write(actualFMDADVPacket);
					playSoundForFDMSetting(0x61);
					PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 0x61);
					setFDMbtn(0x61);
				}
				else if(v == btnMore)
				{
					// The detail level is 1 for more and 0 for less. setSettings exempts
					// DETAIL_INFO from its rule that a stored 0 means unset, so a stored 0 still
					// selects Less.
					btnMore.setBackgroundResource(R.drawable.left_on);
					btnLess.setBackgroundResource(R.drawable.right_off);
					byte[] actualPacketMore = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.getSetting(), 1);
					BTManager.getInstance().write(actualPacketMore);
					if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
					{
						AlertAudioManager.playSound(1, R.raw.more_details, -1);
					}
					PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 1);
					FlurryManager.Flurrychangesettings(getString(R.string.alert_detail), getString(R.string.detail_more), "Changed Radar Setting");
				}
				else if(v == btnLess)
				{
					btnLess.setBackgroundResource(R.drawable.right_on);
					btnMore.setBackgroundResource(R.drawable.left_off);
					byte[] actualPacketLess = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.getSetting(), 0);
					BTManager.getInstance().write(actualPacketLess);
					if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
					{
						AlertAudioManager.playSound(1, R.raw.less_details, -1);
					}
					PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 0);
					FlurryManager.Flurrychangesettings(getString(R.string.alert_detail), getString(R.string.detail_less), "Changed Radar Setting");
				}
				else if (v == btnSenAuto)
				{

					if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 0x48
							|| PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 0x43
							|| PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 0x4D)
					{
						// Auto, High, Low and Medium share one layout: the sensitivity panel
						// replaces the city panel and the speed bar, and exactly one of the four
						// buttons gets its on drawable.
						relDetailedCityLayout.setVisibility(View.GONE);
						relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
						llSpeedBar.setVisibility(View.GONE);
						btnSenLow.setBackgroundResource(R.drawable.left_off);
						btnSenMedium.setBackgroundResource(R.drawable.middle_off);
						btnSenHigh.setBackgroundResource(R.drawable.middle_off);
						btnSenAuto.setBackgroundResource(R.drawable.right_on);
						playSoundForSetting(R.raw.auto);
						DetailedCityModeHelper.setSensitivityAuto(false);
						FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.voice_auto), "Changed Radar Setting");
					}
				}
				else if (v == btnSenHigh)
				{
					relDetailedCityLayout.setVisibility(View.GONE);
					relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
					llSpeedBar.setVisibility(View.GONE);
					btnSenLow.setBackgroundResource(R.drawable.left_off);
					btnSenMedium.setBackgroundResource(R.drawable.middle_off);
					btnSenHigh.setBackgroundResource(R.drawable.middle_on);
					btnSenAuto.setBackgroundResource(R.drawable.right_off);
					// High reuses the highway-mode helper, Low the city Max helper and Medium the
					// city X helper. This matches how setSettings maps 0x68, 0x6D and 0x78 to
					// these three buttons.
					DetailedCityModeHelper.setHighwaymode(btnCity, btnHighway);
					if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
					{
						AlertAudioManager.playSound(1, R.raw.high_sensitivity, -1);
					}
					setHighwayBtnOff(false);
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.high), "Changed Radar Setting");
					
				}
				else if (v == btnSenLow)
				{
					relDetailedCityLayout.setVisibility(View.GONE);
					relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
					llSpeedBar.setVisibility(View.GONE);
					btnSenLow.setBackgroundResource(R.drawable.left_on);
					btnSenMedium.setBackgroundResource(R.drawable.middle_off);
					btnSenHigh.setBackgroundResource(R.drawable.middle_off);
					btnSenAuto.setBackgroundResource(R.drawable.right_off);
					DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
					if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
					{
						AlertAudioManager.playSound(1, R.raw.low_sensitivity, -1);
					}
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.low), "Changed Radar Setting");
				}
				else if (v == btnSenMedium)
				{
					relDetailedCityLayout.setVisibility(View.GONE);
					relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
					llSpeedBar.setVisibility(View.GONE);
					btnSenLow.setBackgroundResource(R.drawable.left_off);
					btnSenMedium.setBackgroundResource(R.drawable.middle_on);
					btnSenHigh.setBackgroundResource(R.drawable.middle_off);
					btnSenAuto.setBackgroundResource(R.drawable.right_off);
					DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
					// Medium's clip depends on the model checks: voice_city for strict 9200 units
					// that are not strict iRAD, medium_sensitivity when isStrictiRAD() holds, and
					// voice_city_x otherwise.
					if (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())
						playSoundForSetting(R.raw.voice_city);
					else if (DetectorData.isStrictiRAD())
						playSoundForSetting(R.raw.medium_sensitivity);
					else playSoundForSetting(R.raw.voice_city_x);
					FlurryManager.Flurrychangesettings(getString(R.string.detector_sensitivity), getString(R.string.medium), "Changed Radar Setting");
				}

			}
		}
	}
	
	/**
	 * Highlights the frequency display button for a stored or just-sent value. Any value other
	 * than 0x6F, 0x66 or 0x61, including a 0 that was never set, highlights the 0x66 button.
	 */
	private void setFDMbtn(int receivedVal) {
		switch (receivedVal) {
		case 0x6F:
			btnOn.setBackgroundResource(R.drawable.middle_on);
			btnFDMoff.setBackgroundResource(R.drawable.middle_off);
			btnAdvanced.setBackgroundResource(R.drawable.middle_off);

			break;
		case 0x66:
			btnOn.setBackgroundResource(R.drawable.middle_off);
			btnFDMoff.setBackgroundResource(R.drawable.middle_on);
			btnAdvanced.setBackgroundResource(R.drawable.middle_off);

			break;
		case 0x61:
			btnOn.setBackgroundResource(R.drawable.middle_off);
			btnFDMoff.setBackgroundResource(R.drawable.middle_off);
			btnAdvanced.setBackgroundResource(R.drawable.middle_on);

			break;
		default:
			btnOn.setBackgroundResource(R.drawable.middle_off);
			btnFDMoff.setBackgroundResource(R.drawable.middle_on);
			btnAdvanced.setBackgroundResource(R.drawable.middle_off);

			break;
		}
	}

	/**
	 * Rebuilds the detector-side part of the screen from stored values. With a connected non-CDR,
	 * non-CB detector, it walks every DetectorSettings value, hides rows stored as 0 (DETAIL_INFO
	 * excepted), shows the rest subject to model rules, and syncs toggles and segmented buttons.
	 * It then applies model-wide overrides. Otherwise it shows all view groups, unchecks the
	 * toggles and hides rows that need a detector. Steps after the loop run later, so they win
	 * over the loop's choices.
	 */
	private void setSettings()
	{
		Logger.d(TAG, "setSettings");
		LinearLayout mainContainer = findViewById(R.id.iRadarAlertSettingsRootView);
		// The band toggles are made clickable again on every pass, because the CDR/CB branch below
		// makes them unclickable.
		tgbXBand.setClickable(true);
		tgbKBand.setClickable(true);
		tgbKaBand.setClickable(true);
		TableRowCarVoltage.setVisibility(View.VISIBLE);
		if(BTData.isDeviceConnected() && !DetectorData.isCDRModel() && !DetectorData.isCBRadioModel())
		{

			DetectorSettings setting[] = DetectorSettings.values();

			TableRow row;

			for(DetectorSettings settingVal : setting)
			{
				Logger.d("SettingValues", "setting is "+settingVal);
				// Finds the first row in layout order that carries this setting's name, or null
				// when no row has it.
				row = findTableRowToHide(mainContainer, settingVal.name());

				// A stored 0 is treated as never received from the detector, so its row is hidden.
				// DETAIL_INFO is exempt because 0 is a real value there, meaning Less.
				if(PersistentStoreHelper.getDetectorSetting(settingVal.name()) == 0x00 && 
						!(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())))
				{
					Logger.d(TAG, "detector setting never set");
					if(row!=null)
					{
						row.setVisibility(View.GONE);
					}

					// On devices where isEscortDevice() holds, band rows follow the band list from
					// RadarSettingsManager instead of the stored value. An X, K or Ka row hidden
					// above can therefore reappear, while any other row is hidden.
					if (row != null && BTData.getBtDevice() != null &&
					BTData.isEscortDevice()) 
					{
						if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) 
						{
							BandRadarEscort("X_BAND",row);
						}
						else if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) 
						{
							BandRadarEscort("K_BAND",row);
						}
						else if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) 
						{
							BandRadarEscort("KA_BAND",row);
							BandRadarEscort("KA_BAND_SUPERWIDE",row);
						}
						else
						{
							row.setVisibility(View.GONE);
						}
					}

				}
				else
				{
					if(row != null)
					{
						// VG2, DETAIL_INFO and VOLTAGE_WARNING rows follow model rules instead of
						// the stored value. VG2 is hidden for the listed families unless
						// isStrictiRAD() holds, and all three are otherwise shown only when
						// isStrictiRAD() holds. Steps after the loop can still override these
						// rows.
						if(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name()) && !DetectorData.isStrictiRAD() &&
								(DetectorData.isAtomModel() || DetectorData.isStrict9200Model()
										 || DetectorData.isCDRModel() || DetectorData.isCBRadioModel()))
						{
							row.setVisibility(View.GONE);
						
						}
						else if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
								|| settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name())
								|| settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()))
						{
							if (DetectorData.isStrictiRAD())
								row.setVisibility(View.VISIBLE);
							else
								row.setVisibility(View.GONE);
						}
						else
						{
							row.setVisibility(View.VISIBLE);
						}

						if(row != null && BTData.getBtDevice() != null &&
						BTData.isEscortDevice()) 
						{
							if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) 
							{
								BandRadarEscort("X_BAND",row);
							}
							else if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) 
							{
								BandRadarEscort("K_BAND",row);
							}
							else if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) 
							{
								BandRadarEscort("KA_BAND",row);
								BandRadarEscort("KA_BAND_SUPERWIDE",row);
							}
							else
							{
								row.setVisibility(View.GONE);
							}
						}
					}

					// Sets the toggle from the stored value: 111 checks it, anything else unchecks
					// it. Settings whose code is 102, or that have no MyToggleButton, fall through
					// to the per-setting branches below.
					MyToggleButton toggle = findMyToggleButton(mainContainer, settingVal.name());
					if(toggle != null && settingVal.getSetting() != 102)
					{

						if(PersistentStoreHelper.getDetectorSetting(settingVal.name()) == 111)
						{
							toggle.setChecked(true);
						}
						else
						{
							toggle.setChecked(false);
						}
					}
					else if(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()))
					{
						// The stored city mode drives one of three layouts by model. The first is
						// a two-choice city panel, with the X button relabelled City plus Max. The
						// second is the four-level sensitivity panel when isStrictiRAD() holds,
						// and the third is the four city sub-modes otherwise.
						int settingVal2 = PersistentStoreHelper.getDetectorSetting(settingVal.name());

						if(!DetectorData.isAtomModel() && !DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)
								&& !DetectorData.isStrictiRAD())
						{
							relDetailedCityLayout.setVisibility(View.VISIBLE);
							relDetailedSensitivityLayout.setVisibility(View.GONE);

							btnCityX.setText(R.string.city);
							btnCityXAndK.setVisibility(View.GONE);
							btnCityXAndKAndKA.setVisibility(View.GONE);

							btnCity.setBackgroundResource(R.drawable.left_on);
							setHighwayBtnOff(true);
							llSpeedBar.setVisibility(View.GONE);

							if(settingVal2 == 0x78)
							{
								btnCityX.setBackgroundResource(R.drawable.left_on);
								btnCityMax.setBackgroundResource(R.drawable.right_off);
							}
							else if(settingVal2 == 0x6D)
							{
								btnCityX.setBackgroundResource(R.drawable.left_off);
								btnCityMax.setBackgroundResource(R.drawable.right_on);
							}
						}
						else if (DetectorData.isStrictiRAD())
						{
							btnCity.setVisibility(View.GONE);
							btnHighway.setVisibility(View.GONE);
							btnAutoRadar.setVisibility(View.GONE);
							relDetailedCityLayout.setVisibility(View.GONE);
							relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
							// Maps the stored value to a sensitivity button: 0x78 is Medium, 0x68
							// High, 0x6D Low, and 0x48, 0x43 or 0x4D Auto. Any other value leaves
							// the buttons as they were.
							if (settingVal2 == 0x78)
							{
								Logger.d(TAG, "Sensitivity Medium ON");
								btnSenLow.setBackgroundResource(R.drawable.left_off);
								btnSenMedium.setBackgroundResource(R.drawable.middle_on);
								btnSenHigh.setBackgroundResource(R.drawable.middle_off);
								btnSenAuto.setBackgroundResource(R.drawable.right_off);
								setHighwayBtnOff(false);
								llSpeedBar.setVisibility(View.GONE);
							}
							else if (settingVal2 == 0x68)
							{
								Logger.d(TAG, "Sensitivity High ON");
								btnSenLow.setBackgroundResource(R.drawable.left_off);
								btnSenMedium.setBackgroundResource(R.drawable.middle_off);
								btnSenHigh.setBackgroundResource(R.drawable.middle_on);
								btnSenAuto.setBackgroundResource(R.drawable.right_off);
								setHighwayBtnOff(false);
								llSpeedBar.setVisibility(View.GONE);

							}
							else if (settingVal2 == 0x6D)
							{
								Logger.d(TAG, "Sensitivity Low ON");
								llSpeedBar.setVisibility(View.GONE);
								btnSenLow.setBackgroundResource(R.drawable.left_on);
								btnSenMedium.setBackgroundResource(R.drawable.middle_off);
								btnSenHigh.setBackgroundResource(R.drawable.middle_off);
								btnSenAuto.setBackgroundResource(R.drawable.right_off);
								setHighwayBtnOff(true);
							}
							else if (settingVal2 == 0x48 || settingVal2 == 0x43
									|| settingVal2 == 0x4D)
							{
								Logger.d(TAG, "Sensitivity Auto ON");
								llSpeedBar.setVisibility(View.GONE);
								btnSenLow.setBackgroundResource(R.drawable.left_off);
								btnSenMedium.setBackgroundResource(R.drawable.middle_off);
								btnSenHigh.setBackgroundResource(R.drawable.middle_off);
								btnSenAuto.setBackgroundResource(R.drawable.right_on);
							}

						}
						else
						{
							relDetailedSensitivityLayout.setVisibility(View.GONE);
							// Maps the stored value to a city sub-mode: 0x78 is X, 0x6B X+K, 0x61
							// X+K+Ka and 0x6D Max. Each case also shows the panel, marks City on
							// and marks Highway off.
							if(settingVal2 == 0x78)
							{
								Logger.d(TAG, "City Mode Band X ON");
								relDetailedCityLayout.setVisibility(View.VISIBLE);

								btnCity.setBackgroundResource(R.drawable.left_on);
								btnCityX.setBackgroundResource(R.drawable.left_on);
								btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
								btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
								btnCityMax.setBackgroundResource(R.drawable.right_off);
								setHighwayBtnOff(true);
							}
							else if(settingVal2 == 0x6B)
							{
								Logger.d(TAG, "City Mode Bands X+K ON");
								relDetailedCityLayout.setVisibility(View.VISIBLE);

								btnCity.setBackgroundResource(R.drawable.left_on);
								btnCityX.setBackgroundResource(R.drawable.left_off);
								btnCityXAndK.setBackgroundResource(R.drawable.middle_on);
								btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
								btnCityMax.setBackgroundResource(R.drawable.right_off);
								setHighwayBtnOff(true);
							}
							else if(settingVal2 == 0x61)
							{
								Logger.d(TAG, "City Mode Bands X+K+Ka ON");
								relDetailedCityLayout.setVisibility(View.VISIBLE);

								btnCity.setBackgroundResource(R.drawable.left_on);
								btnCityX.setBackgroundResource(R.drawable.left_off);
								btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
								btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_on);
								btnCityMax.setBackgroundResource(R.drawable.right_off);
								setHighwayBtnOff(true);


							}
							else if(settingVal2 == 0x6D)
							{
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

						// This check comes after the model branches, so highway (0x68) and auto
						// (0x48, 0x43) override them when isStrictiRAD() is false. Auto also shows
						// the speed bar, reloaded with the stored speed.
						if(settingVal2 == 0x68 && !DetectorData.isStrictiRAD())
						{
							Logger.d(TAG, "Highway Mode ON");
							relDetailedCityLayout.setVisibility(View.GONE);

							btnCity.setBackgroundResource(R.drawable.left_off);
							setHighwayBtnOff(false);
							llSpeedBar.setVisibility(View.GONE);

						}
						else if((settingVal2 == 0x48 || settingVal2 == 0x43) && !DetectorData.isStrictiRAD())
						{
							Logger.d(TAG, "AUTO Highway Mode ON");
							relDetailedCityLayout.setVisibility(View.GONE);

							btnCity.setBackgroundResource(R.drawable.left_off);
							setHighwayBtnOff(true);
							btnAutoRadar.setBackgroundResource(R.drawable.right_on);
							llSpeedBar.setVisibility(View.VISIBLE);

							
							showAutoHighWayBar();				
						}
					}
					else if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()))
					{
						// When isStrict9200Model() holds, the frequency display row shows the
						// stored value. FDM visibility is set again after the loop, and that later
						// step decides the final state.
						if (DetectorData.isStrict9200Model())
						{
							TableRowFDM.setVisibility(View.VISIBLE);
							setFDMbtn(PersistentStoreHelper.getDetectorSetting(settingVal.name()));
						}
						else
						{
							TableRowFDM.setVisibility(View.GONE);
							TableRowCarVoltage.setVisibility(View.VISIBLE);
						}
					}
					else if (settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
							&& DetectorData.isStrictiRAD())
					{
						Logger.d(TAG, "DIR_MOB_IRAD_DETAIL_INFO :" + PersistentStoreHelper.getDetectorSetting(settingVal.name()));
						// Only 1 and 0 are mapped here; any other value leaves More and Less
						// unchanged.
						if (PersistentStoreHelper.getDetectorSetting(settingVal.name()) == 1)
						{
							btnMore.setBackgroundResource(R.drawable.left_on);
							btnLess.setBackgroundResource(R.drawable.right_off);
						}
						else if (PersistentStoreHelper.getDetectorSetting(settingVal.name()) == 0)
						{
							btnMore.setBackgroundResource(R.drawable.left_off);
							btnLess.setBackgroundResource(R.drawable.right_on);
						}

					}
					else if(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name()))
					{
						// showing btn timer
						TableRowDispTimer.setVisibility(View.VISIBLE);

						// The timer index is stored separately from the mix-info value and is read
						// with getDetectorTimerSetting.
						int settingVal2 = PersistentStoreHelper.getDetectorTimerSetting();
						Logger.d(TAG, "DIR_MOB_IRAD_MIX_INFO settingVal : "+settingVal2);
						setTimerButton(settingVal2);
					}
				}
			}

			// Runs after the loop, so for models outside these three checks it hides the city
			// panel again, even when the city-mode branch showed it.
			if(!DetectorData.isAtomModel() && !DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)
					&& !DetectorData.isStrict9200Model())
			{
				relDetailedCityLayout.setVisibility(View.GONE);
			}

			// POP and Safety rows are hidden for these families, whatever values are stored.
			if( DetectorData.isStrict9200Model()  || DetectorData.isiRadOther() || DetectorData.isAtomModel())
			{
				TableRowPop.setVisibility(View.GONE);
				TableRowSafety.setVisibility(View.GONE);
			}

			if(DetectorData.isAtomModel() || DetectorData.isStrict9200Model()
					 || DetectorData.isStrictiRAD())
			{
				TableRowVg2.setVisibility(View.GONE);
			}
			
			
			
			// This decides the final FDM visibility: the row shows only when isStrict9200Model()
			// holds and isStrictiRAD() does not, whatever the loop set.
			if(DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()){
				TableRowFDM.setVisibility(View.VISIBLE);	
			}else{
				TableRowFDM.setVisibility(View.GONE);
			}
			
			if(! (  DetectorData.isStrict9200Model() || DetectorData.isiRadOther() ) ){
				TableRowSpeedBasedMute.setVisibility(View.GONE);
			}
			else{
				TableRowSpeedBasedMute.setVisibility(View.VISIBLE);
				// The speed-based mute flag is a phone-side value: 111 shows its bar and checks
				// the toggle, and anything else hides the bar and unchecks it.
				if(PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name())==111){
					llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
					tgbSpeedBasedMute.setChecked(true);
				}
				else{
					llSpeedBasedMuteBar.setVisibility(View.GONE);
					tgbSpeedBasedMute.setChecked(false);
				}
			}
			
			
			
			// The screen colour row appears only when the model number contains
			// I_RADAR_7800_BT_IDENTIFIER, with the stored theme highlighted.
			if(DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER))
			{
				Logger.i(TAG, "CL: to get Theme Setting ");
				TableRowScreenColor.setVisibility(View.VISIBLE);
				setColorButton(PersistentStoreHelper.getDetectorThemeSetting());
			}
			else
			{
				TableRowScreenColor.setVisibility(View.GONE);
			}
						
			// Volume is stored with an offset of 48, and a stored 0 means no value yet, which
			// hides the row. For example, a stored 0x33 is 51, so the bar shows 3.
			int value = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name());
			Logger.i(TAG, "set volume from PS: "+ Integer.toString(value));
			if(value != 0x0)
			{
				value = value - 0x30;
				Logger.i(TAG, "set volume on UI: "+ Integer.toString(value));
				sbVolumeValue.setProgress(value);
				TableRowSeek.setVisibility(View.VISIBLE);
			}
			else
			{
				TableRowSeek.setVisibility(View.GONE);
			}
			
			
		}
		else
		{
			// This branch covers a disconnected detector or a CDR or CB radio model. Every view
			// group is made visible first, then the rows that need a connected detector are hidden
			// again one by one.
			showAllViews(mainContainer);

			MyToggleButton toggle;
			DetectorSettings setting[] = DetectorSettings.values();
			for(DetectorSettings settingVal : setting)
			{
				toggle = findMyToggleButton(mainContainer, settingVal.name());

				if(toggle != null )
				{
					// The toggles are cleared so that no stale detector state shows while
					// disconnected.
					toggle.setChecked(false);
				}
			}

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
			// CDR and CB radio units keep the band toggles visible but not clickable, and show
			// neither City nor Highway as selected.
			if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel())
			{
				relDetailedCityLayout.setVisibility(View.GONE);
				tgbXBand.setClickable(false);
				tgbKBand.setClickable(false);
				tgbKaBand.setClickable(false);

				btnCity.setBackgroundResource(R.drawable.left_off);
				setHighwayBtnOff(true);
				llSpeedBar.setVisibility(View.GONE);

			}
		}
		
		// These last rules run in every connection state. The quiet drive row follows the model
		// alone, and the car voltage row is hidden for CDR/CB models and for strict 9200 models
		// that are not strict iRAD; otherwise it keeps the visibility set earlier.
		if(DetectorData.isStrict9200Model() || DetectorData.isStrictiRAD())
		{
			TableRowQuietDrive.setVisibility(View.VISIBLE);
		}
		else
		{
			TableRowQuietDrive.setVisibility(View.GONE);
		}
		if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel())
		{
			TableRowCarVoltage.setVisibility(View.GONE);
		}
		
		else
		{
			if (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())
				TableRowCarVoltage.setVisibility(View.GONE);
			else if (DetectorData.isStrictiRAD())
				TableRowCarVoltage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets Highway's drawable, where isBlack true shows it as off. When isStrict9200Model() holds,
	 * Highway is the middle of three segments and Auto is reset to off. Otherwise Highway is the
	 * right end of two segments and Auto is hidden. showAllViews only changes view groups, so it
	 * does not bring Auto back.
	 */
	private void setHighwayBtnOff(boolean isBlack) {
		if (DetectorData.isStrict9200Model()) {
			if (isBlack)
				btnHighway.setBackgroundResource(R.drawable.middle_off);
			else
				btnHighway.setBackgroundResource(R.drawable.middle_on);
			btnAutoRadar.setBackgroundResource(R.drawable.right_off);
		} else {
			if (isBlack)
				btnHighway.setBackgroundResource(R.drawable.right_off);
			else
				btnHighway.setBackgroundResource(R.drawable.right_on);
			btnAutoRadar.setVisibility(View.GONE);
		}

	}
		
	/**
	 * Rebuilds the whole screen for the new configuration: references under the old root are
	 * unbound, then InitializeControl inflates and binds again. The broadcast receiver registered
	 * in onCreate stays registered.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
		InitializeControl();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Unregisters with the same application instance used in onCreate, then clears the view
		// references under the root.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
		System.gc();
	}

	/**
	 * Handles local broadcasts, which are delivered on the main thread. Connection, volume,
	 * mix-info, city-mode and new-settings messages refresh both parts of the screen, and a
	 * disconnect also closes it. APP_EXIT closes the screen, and map updates are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.d(TAG, "onReceive");
			String action = intent.getAction();
			Logger.d(TAG, "CL: action = " + action);
			if((action.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name()) || 
					 action.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ||
					 action.equals(CobraInternalMessages.VOLUME_LEVEL_CHANGE.name()) ||
					 action.equals(CobraInternalMessages.MIXED_INFO_CHANGED.name()) ||
					 action.equals(CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name()) ||
					 action.equals(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) )
			{
				setSettings();
				
				setSettingsUser();
				if(action.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name())){
					iRadarSettingsAct.this.finish();
				}
			}
			else if(action.equals(CobraInternalMessages.APP_EXIT.name()))
			{
				iRadarSettingsAct.this.finish();
			}
			else if(action.equals(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())){
			}
		}
	};

	/**
	 * The back key and every other key get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==  KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, event);
		}
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause drops the auto-lock suppression and marks the app as in the background;
		// onResume reverses both.
		if(mainApp != null)
		{
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(mainApp != null)
		{
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
		}
		// Refreshes from stored values each time the screen returns, so changes stored while it
		// was paused appear.
		setSettings();
		setSettingsUser();
	}

	/**
	 * function to play sound for any setting..
	 * @param resID
	 */
	private void playSoundForSetting(final int resID)
	{
		// Plays the clip only when the phone-side voice mode equals voice_phone. The sub-mode and
		// sensitivity buttons use this helper.
		if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
		{
			AlertAudioManager.playSound(1, resID, -1);
		}
	}
	
	/**
	 * Chooses voice or tone clips from the stored detector voice mode. A value of 0x76 (118, the
	 * value the Voice button stores) uses voice_on/off, and anything else uses tone_on/off. Only
	 * 0x6F and 0x66 have clips, so 0x61 plays nothing.
	 */
	private void playSoundForFDMSetting(int settingVal)
	{
		if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
		{
			if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 0x76)
			{
				if (settingVal == 0x6F)
				{
					AlertAudioManager.playSound(1, R.raw.voice_on, -1);
				}
				else if (settingVal == 0x66)
				{
					AlertAudioManager.playSound(1, R.raw.voice_off, -1);
				}
				
			}
			else
			{
				if (settingVal == 0x6F)
				{
					AlertAudioManager.playSound(1, R.raw.tone_on, -1);
				}
				else if (settingVal == 0x66)
				{
					AlertAudioManager.playSound(1, R.raw.tone_off, -1);
				}
			}
		}
	}
	
	/**
	 * Syncs the auto speed bar and its label to the stored speed, applying the MIN offset. A
	 * stored 60 gives progress 40 and a label of 60 plus the units.
	 */
	private void showAutoHighWayBar()
	{
		final int speed = PersistentStoreHelper.getAutoCityHWSpeedValue();
		sbSpeedValue.setProgress(speed - MIN);

		tvSpeedValue = findViewById(R.id.speed_value);
		tvSpeedValue.setText(speed + " " + PersistentStoreHelper.getSpeedUnits());
	}
	
	
	/**
	 * Shows the given row and sets the band toggles from RadarSettingsManager's band list. Null or
	 * unsupported entries are skipped, and only CHECK-type entries are used. A band counts as
	 * enabled unless its selected value is 0 or Integer.MIN_VALUE. Each matching X, K or Ka entry
	 * makes the passed row visible and sets its own toggle, whichever row the caller passed.
	 * KA_BAND and KA_BAND_SUPERWIDE both drive tgbKaBand, so the later entry in the list decides
	 * it.
	 */
	void BandRadarEscort(String experiment,TableRow row)
	{
		
		RadarBandEnable[] radarBandEnables;
		radarBandEnables= RadarSettingsManager.getInstance().getBandEnables();

		
		
		for (int i=0;i<radarBandEnables.length;i++) 
		{
			if (radarBandEnables[i]==null ||radarBandEnables[i].supported==false ) 
			{
				continue;
			}

			switch (radarBandEnables[i].type.getPreferenceType()) 
			{
			case CHECK :

			String x =radarBandEnables[i].type.name();
			
				if (radarBandEnables[i].type.name().equals(x)) 
				{
				boolean enabled=true;
				if(Integer.MIN_VALUE==radarBandEnables[i].selectedValue  ||  radarBandEnables[i].selectedValue==0x0)
				enabled=false;
					
					
				switch (radarBandEnables[i].type.name()) {
					case "X_BAND":
						row.setVisibility(View.VISIBLE);
						tgbXBand.setChecked(enabled);
						
						break;
	
					case "K_BAND":
						row.setVisibility(View.VISIBLE);
						tgbKBand.setChecked(enabled);
						
						break;
	
					case "KA_BAND":
						row.setVisibility(View.VISIBLE);
						tgbKaBand.setChecked(enabled);
						
						break;
	
					case "KA_BAND_SUPERWIDE":
						row.setVisibility(View.VISIBLE);
						tgbKaBand.setChecked(enabled);
						
						break;
	
					default:
						break;
					}
				
			// Leaves the outer switch once a CHECK entry has been handled.
			break;
				}
	
			default:
			break;
			}
		}
	}
	
	//Code For RadarAlertSettings Starts
	private void setSettingsUser()
	{
		LinearLayout mainContainer = findViewById(R.id.iRadarAlertSettingsRootView);
		
		Logger.i(TAG, "CL: setSettings() ");
		
		// The smart power labels come from the x_min format string, filled with 30, 60 and 90.
		if(btn30Min != null)
			btn30Min.setText(String.format(iRadarSettingsAct.this.getString(R.string.x_min), 30));
		
		if(btn60Min != null)
			btn60Min.setText(String.format(iRadarSettingsAct.this.getString(R.string.x_min), 60));
		
		if(btn90Min != null)
			btn90Min.setText(String.format(iRadarSettingsAct.this.getString(R.string.x_min), 90));
		
		if(BTData.isDeviceConnected() && !DetectorData.isCDRModel() && !DetectorData.isCBRadioModel())
		{
			DetectorSettings setting[] = DetectorSettings.values();

			TableRow row;

			for(DetectorSettings settingVal : setting)
			{
				Logger.d("SettingValues", settingVal.name());
				row = findTableRowToHide(mainContainer, settingVal.name());
				if(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
						|| settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name())
						|| settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()))
				{
					continue;
				}
				// A stored 0 hides the row, except for smart power, where 0 is the off value sent
				// by the Off button.
				if(PersistentStoreHelper.getDetectorSetting(settingVal.name()) == 0x00 &&
						 !settingVal.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name()))
				{
					if( row != null )
					{
						row.setVisibility(View.GONE);
					}

				}
				else
				{
					if(row != null)
					{
						if(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name()) &&
								( DetectorData.isAtomModel() || DetectorData.isStrict9200Model() || DetectorData.isCDRModel() 
										|| DetectorData.isCBRadioModel()))
						{
							row.setVisibility(View.GONE);
						}
						else
						{

							if(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name()))
							{
								// Smart power uses two rows. The older row is hidden, and its
								// buttons redrawn from the stored value, for strict 9200, CDR or
								// CB models that are not strict iRAD. The newer row appears only
								// for strict 9200 models that are not strict iRAD.
								if((DetectorData.isStrict9200Model() || DetectorData.isCDRModel() 
										|| DetectorData.isCBRadioModel()) && !DetectorData.isStrictiRAD())
								{
									TableRowSmartPower.setVisibility(View.GONE);
									setSmartPowerButton(-1);
								}
								else
								{
									TableRowSmartPower.setVisibility(View.VISIBLE);
								}
								if (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())
								{
									TableRowNewSmartPower.setVisibility(View.VISIBLE);
								}
								else
								{
									TableRowNewSmartPower.setVisibility(View.GONE);
								}
						    }							
							else
							{
								row.setVisibility(View.VISIBLE);
							}
						}
					}

					MyToggleButton toggle = findMyToggleButton(mainContainer, settingVal.name());

					// Follows the same rule as setSettings: a stored 111 means checked.
					if(toggle != null )
					{
						if(PersistentStoreHelper.getDetectorSetting(settingVal.name()) == 111)
						{
							toggle.setChecked(true);
						}
						else
						{
							toggle.setChecked(false);
						}
					}
					else if(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()))
					{
						// A stored 118 highlights Voice and 116 highlights Tone, the values those
						// two buttons send; any other value leaves both drawables unchanged.
						int settingVoiceSet = PersistentStoreHelper.getDetectorSetting(settingVal.name());
						if(settingVoiceSet == 118)
						{
							btnVoice.setBackgroundResource(R.drawable.left_on);
							btnTone.setBackgroundResource(R.drawable.right_off);
						}
						else if(settingVoiceSet == 116)
						{
							btnVoice.setBackgroundResource(R.drawable.left_off);
							btnTone.setBackgroundResource(R.drawable.right_on);
						}
					}
				}
			}
		}
		else
		{
			showAllViews(mainContainer);

			DetectorSettings setting[] = DetectorSettings.values();
			
			for(DetectorSettings settingVal : setting)
			{
				if(settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
						|| settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name())
						|| settingVal.name().equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()))
				{
					continue;
				}
				TableRow row = findTableRowToHide(mainContainer, settingVal.name());
				if(row != null )
				{
					row.setVisibility(View.GONE);
				}
			}
			
			// With no detector, neither Voice nor Tone is shown as selected.
			btnVoice.setBackgroundResource(R.drawable.left_off);
			btnTone.setBackgroundResource(R.drawable.right_off);
			TableRowDispTimer.setVisibility(View.GONE);
			TableRowNewSmartPower.setVisibility(View.GONE);
			
		}
		
		int setting = PersistentStoreHelper.getNonDetectorSetting((ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name()));
		
		// Operator precedence groups this test as (connected and one of the three models) or auto
		// launch stored as 111. A stored on value therefore keeps the row visible even when
		// disconnected.
		if(BTData.isDeviceConnected() && ( DetectorData.isAtomModel() || DetectorData.is7800Model() || DetectorData.isiRadLegacy()) || (setting == 111))
		{
			TableRowAutoLaunch.setVisibility(View.VISIBLE);
		}
		else
			TableRowAutoLaunch.setVisibility(View.GONE);
		
		ToggleButton toggle;
		for(ConstantCodes.NonDetectorSettings settingVal : NonDetectorSettings.values())
		{	
			// Plain ToggleButtons keyed by non-detector names are checked when the stored value is
			// 0x6f. That is 111, the value onClick stores for checked.
			toggle = findToggleButton(mainContainer, settingVal.name());
			Logger.i(TAG, "CL: NonDetectorSetting =  "+ settingVal.name());
			if(toggle != null )
			{
				if(PersistentStoreHelper.getNonDetectorSetting(settingVal.name()) == 0x6f)
				{
					toggle.setChecked(true);
					Logger.i(TAG, "CL: NonDetectorSetting to ON  ");
				}
				else
				{
					toggle.setChecked(false);
					Logger.i(TAG, "CL: NonDetectorSetting to OFF  ");
				}
			}
		}
		

		if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(iRadarSettingsAct.this.getString(R.string.voice_auto)))
		{
			btnAutoUser.setBackgroundResource(R.drawable.left_on);
			btnPhone.setBackgroundResource(R.drawable.right_off);
		}
		else
		{
			btnAutoUser.setBackgroundResource(R.drawable.left_off);
			btnPhone.setBackgroundResource(R.drawable.right_on);
		}

		// The two POP alert rows end up hidden whatever the background setting holds.
		if(PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111)
		{
			
			TableRowPOPVisualAlerts.setVisibility(View.GONE);
			TableRowPOPAudioAlerts.setVisibility(View.GONE);
			
		}
		else{
			TableRowPOPVisualAlerts.setVisibility(View.GONE);
			TableRowPOPAudioAlerts.setVisibility(View.GONE);
		}
		
		TableRow autoLock =findViewById(R.id.TableRowAutoLock);
		TableRowAutoPhone = findViewById(R.id.TableRowAutoPhone);
		TableRow sharedUserLocations =findViewById(R.id.TableRowSharedUserLocations);
		TableRow backGroundActivity =findViewById(R.id.TableRowBackgroundActivity);
		
		// These four rows end every refresh hidden, after showAllViews may have shown them.
		TableRowAutoPhone.setVisibility(View.GONE);
		autoLock.setVisibility(View.GONE);
		sharedUserLocations.setVisibility(View.GONE);
		backGroundActivity.setVisibility(View.GONE);
	}
	
	/**
	 * Highlights timer index 1, 2 or 3, the indices onClick stores. Any other value, such as 0,
	 * shows no button selected.
	 */
	private void setTimerButton(int timer)
	{
		Logger.d(TAG, "setTimerButton settingVal : "+timer);
		switch (timer)
		{
		case 1:
			btn1.setBackgroundResource(R.drawable.left_on);
			btn3.setBackgroundResource(R.drawable.middle_off);
			btnOffUser.setBackgroundResource(R.drawable.right_off);
			break;
		case 2:
			btn3.setBackgroundResource(R.drawable.middle_on);
			btn1.setBackgroundResource(R.drawable.left_off);
			btnOffUser.setBackgroundResource(R.drawable.right_off);
			break;
		case 3:
			btnOffUser.setBackgroundResource(R.drawable.right_on);
			btn1.setBackgroundResource(R.drawable.left_off);
			btn3.setBackgroundResource(R.drawable.middle_off);
			break;

		default:
			btn1.setBackgroundResource(R.drawable.left_off);
			btn3.setBackgroundResource(R.drawable.middle_off);
			btnOffUser.setBackgroundResource(R.drawable.right_off);
			break;
		} 
		
		
	}
	/**
	 * Searches depth-first, in child order, for a plain ToggleButton (MyToggleButton excluded)
	 * whose description equals the key. The first match in layout order wins, and null is returned
	 * when there is none.
	 */
	private ToggleButton findToggleButton(ViewGroup layout, String contentDescription)
	{
		for (int i = 0; i < layout.getChildCount(); i++) 
		{
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) 
			{
				View ret = findToggleButton((ViewGroup) child, contentDescription);
				if(ret != null)
				{
					return (ToggleButton) ret;
				}
			}
			else
			{
				if (child instanceof ToggleButton && !(child instanceof MyToggleButton)) 
				{
					if(child.getContentDescription().equals(contentDescription))
					{
						return (ToggleButton) child;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Runs the same depth-first search, limited to MyToggleButton. Callers pass DetectorSettings
	 * names, so the key set on each toggle in InitializeControl must match exactly.
	 */
	private MyToggleButton findMyToggleButton(ViewGroup layout, String contentDescription)
	{
		for (int i = 0; i < layout.getChildCount(); i++) 
		{
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) 
			{
				View ret = findMyToggleButton((ViewGroup) child, contentDescription);
				if(ret != null)
				{
					return (MyToggleButton) ret;
				}
			}
			else if (child instanceof MyToggleButton) 
			{
				if(child.getContentDescription().equals(contentDescription))
				{
					return (MyToggleButton) child;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first TableRow, in depth-first layout order, whose description equals the key;
	 * rows with no description are skipped. The search does not look inside any TableRow, whether
	 * it matches or not.
	 */
	private TableRow findTableRowToHide(ViewGroup layout, String contentDescription)
	{
		for (int i = 0; i < layout.getChildCount(); i++) 
		{
			View child = layout.getChildAt(i);
			if (child instanceof TableRow){
				if(null!=child.getContentDescription() && child.getContentDescription().equals(contentDescription))
				{
					return (TableRow) child;
				}
			}
			
			else if (child instanceof ViewGroup) 
			{
				View ret = findTableRowToHide((ViewGroup) child, contentDescription);
				if(ret != null)
				{
					return (TableRow) ret;
				}
			}
		}

		return null;
	}
	
	/**
	 * Makes every nested ViewGroup visible, rows and panels included, but leaves leaf views such
	 * as buttons and toggles as they are. Callers then hide what should stay hidden.
	 */
	private void showAllViews(ViewGroup viewGroup)
	{
		for (int i = 0; i < viewGroup.getChildCount(); i++)
		{
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) 
			{
				child.setVisibility(View.VISIBLE);
				showAllViews((ViewGroup) child);
			}
		}
	}
	
	//Alert Dialog
	private void alertDialog()
	{
		inflater = getLayoutInflater();
		tmpView = inflater.inflate(R.layout.iradardevicealert, null);
		addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		alertCloseButton = findViewById(R.id.iradar_alert_close_button);
		alertCloseButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				tmpView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Gives feedback for a phone-side toggle. When the voice mode is not voice_phone and a
	 * detector is connected, the character is sent to the detector in a command packet with code
	 * 80. Otherwise the phone plays a clip: a voice clip when the stored detector voice mode is
	 * 118 or no detector is connected, and a tone clip otherwise. 'o' (from 111, checked) picks
	 * the on clip, and anything else the off clip.
	 */
	private void playSound(char settingVal)
	{
		if(!PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)) && BTData.isDeviceConnected())
		{
			if (BTData.isDeviceConnected()) {

				byte[] actualPacket = PacketProcessing.constructCommandModePacket(
						80, settingVal);
				BTManager.getInstance().write(actualPacket);
			}
		}
		else if(PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 118 || !BTData.isDeviceConnected())
		{
			if(settingVal == 'o')
			{
				AlertAudioManager.playSound(1, R.raw.voice_on, -1);
			}
			else
			{
				AlertAudioManager.playSound(1, R.raw.voice_off, -1);
			}
		}
		else
		{	
			if(settingVal == 'o')
			{
				AlertAudioManager.playSound(1, R.raw.tone_on, -1);
			}
			else
			{
				AlertAudioManager.playSound(1, R.raw.tone_off, -1);
			}
		}
	}
	
	
	
	/**
	 * Stores the minutes value, sends it as a single byte (0, 30, 60 and 90 all fit), and
	 * highlights the matching button.
	 */
	private void setSmartPower(int settingVal)
	{
		Logger.d("iradrsmartpower", "val "+settingVal);

		PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name(), settingVal);
		byte[] actualPacket = PacketProcessing.constructMenuModePacket(
				DetectorSettings.DIR_MOB_IRAD_SMART_POWER.getSetting(), (byte)settingVal);

		BTManager.getInstance().write(actualPacket);
		
		setSmartPowerButton(settingVal);
	}
	
	/**
	 * Highlights 30, 60 or 90; any other value, including 0, highlights Off. For example,
	 * setSmartPowerButton(-1) with a stored 60 highlights the 60 button.
	 */
	private void setSmartPowerButton(int val)
	{
		int settingVal = PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
		// -1 means: show the stored value
		if(val != -1)
			settingVal = val;
		
		switch (settingVal)
		{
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
	 * Highlights one theme button for index 1 to 5 or 7, the indices onClick stores and
	 * setSettings reads back. Any other value clears all six buttons.
	 */
	private void setColorButton(int val)
	{
		switch (val)
		{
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
	 * Builds an info dialog whose message is chosen by comparing the key with setting names and
	 * the two literal keys; an unmatched key keeps the dummyString resource text. The dialog that
	 * is shown comes from builder.show() at the end, so the button and message must be set on the
	 * builder first. Its message view is then centred and coloured white.
	 */
	void showInfoDialog(String description)
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		AlertDialog dialog = builder.create();

		// The CLOSE label is coloured through an HTML font tag built from the text_color_red
		// resource value.
		builder.setPositiveButton(
				Html.fromHtml("<font color='"+ ContextCompat.getColor(CobraApplication.currentContext,R.color.text_color_red) +"'>CLOSE</font>"),

				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.dismiss();
					}
				});
		String message = getString(R.string.dummyString);

		if(description.equals(DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name()))
		{
			message = "When AutoMute is On, it automatically reduces the audio volume of all alerts after they have sounded for four seconds.  The signals will remain muted as long as the signal is detected.  When AutoMute is Off, the alerts will sound at full volume for as long as the signal is detected.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name()))
		{
			message = "The Alert Detail setting gives you the ability to view more detail or less detail when a radar or laser signal is detected. More detail for radar will display the signal strength (5 levels), the radar band, and the frequency of the signal. More detail for laser will display a Laser indication along with the number of pulses per second of the signal.  When in more detail mode, the audio for radar and laser will change based on the radar band or laser detected as well as on the strength of the radar signal. In less detail mode, only a signal strength (low, medium, high) will be displayed, and the audio will be the same for all radar bands and laser.  Note that laser alerts and instant-on radar will display a high signal strength.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name()))
		{
			message = DetectorData.isStrict9200Model() ? "Your detector includes an Auto Off feature - when turned On, it will turn off the detector after the selected amount of time. The detector will turn off after this time if no alerts are detected and no movement is sensed from the iRadar app. Note: This feature should only be used if your detector's power source does not turn off with the vehicle's ignition. In addition, we recommend only enabling this feature if you use the detector with the iRadar app.  Using it with the app will prevent unintended shut downs on longer trips." : "SmartPower, when turned on, puts your iRadar into Low Power mode 15 minutes after the car's engine has been turned off.  To wake the unit from Low Power mode simply turn the car on, turn the unit off and then on again, or press the mute button on the unit.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name()))
		{
			message = "Turn this feature ON to temporarily disable your smartphones Auto-Lock function so that the screen will not turn off while you are running the Kestrel iRadar App.  Note that this will drain your smartphones battery if you use the app for an extended period of time without plugging it into a power source.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name()))
		{
			message = "Turn this setting ON to share and receive alerts from other radar users.  This gives access to manual reports of Live Police, Red Light Cameras, Speed Cameras, and Caution Areas.  Alert Sharing is completely anonymous and not traceable to individual users.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_X_BAND.name()))
		{
			message = "X- Band guns are the oldest type of radar gun in use today.  Typically, these guns are only still used by law enforcement in small communities.   Beware of X-band enforcement in New Jersey, Ohio, and Indiana.  Because they operate in the same radar spectrum, automatic door openers for retail stores, garages, and security systems often trigger false X-Band alerts.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_K_BAND.name()))
		{
			message = "Introduced in 1976, K-Band radar guns are still in common use by local enforcement agencies.  As with X-Band, automatic door openers are frequent sources of false K-Band alerts.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name()))
		{
			message = "Ka Band guns are the most recent and hardest to detect radar guns.  It is rare to have false alerts on this band.  Ka guns are widely used by Highway Patrol officers.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_KU_BAND.name()))
		{
			message = "Turn  ON to alert when signals from Ku-Band radar guns are detected";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_VG2.name()))
		{
			// The VG2 key also serves the quiet drive row's info button, and these model checks
			// switch the text to the quiet drive description.
			message = (DetectorData.isiRadOther() || DetectorData.isStrict9200Model()) ? "Quiet Drive is a muted driving mode designed to inform you of incoming alerts without the annoyance of extended beep sounds.  It's a perfect mode for while you're on the phone or talking with passengers.   All alerts will be displayed on the detector and phone for the duration of the alert, but audio will only sound for the first 2 seconds and then will be silent. Note: Quiet Drive can easily be toggled On/Off by holding down the Mute button on the detector for 3 seconds." : "VG-2 is a radar detector detector.  It is used by law enforcement to identify vehicles with radar detectors in places where radar detectors are illegal.  Note that Virginia and Washington DC are the only states in the US where radar detectors are illegal in passenger vehicles.  Radar detectors are illegal in commercial trucks in all 50 states.  British Columbia, Alberta, and Saskatchewan are the only Canadian provinces that allow radar detectors in passenger vehicles.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_POP.name()))
		{
			message = "POP, or instant-on radar guns use K and Ka frequencis in single, short time pulses to measure the target vehicles speed.  While POP guns are sensitive to vehicle or hand movement and have reduced range from continuous wave guns, they are harder to detect by radar detectors.  Turning POP mode ON gives the detector extra sensitivity and therefore can lead to false alerts.  You may want to consider turning POP mode OFF in urban settings and turning it ON in rural and highway situations.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name()))
		{
			message = "Safety Alert is Kestrel's proprietary warning system that alerts to upcoming Emergency Vehicles, Road Hazards, and Trains.  The Safety Alert system relies on installed transmitters and therefore will not alert to all such hazards.  As the number of transmitters increases, these alerts will become more common.";
		}
		else if( description.equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()))
		{
			// The voltage-warning key also serves the FDM info button, so isStrict9200Model()
			// selects the frequency display text.
			message = DetectorData.isStrict9200Model() ? "Frequency Display Mode changes the way that radar/laser alerts are displayed on your radar detector.  The three options are:" +
					"This is the basic alert mode. It shows the radar alert band and signal strength." +
					" This is a more advanced mode. The exact frequency of the detected radar signal will also be shown." +
					" This is a new advanced and very useful mode. A graph is shown with the detected radar frequency and where it falls in relation to the center frequency of the closest radar gun. The closer the signal strength bar is to the center of the display the more likely it's a high priority real alert." 
					:
				"iRadar can measure the battery voltage on most vehicles and alert if the voltage drops below 11.9 volts for an extended period of time.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name()))
		{
			message = "Powered by Kestrel's AURA Camera and Driving Hazard Database, your iRadar uses the smartphones GPS capabilities to warn of upcoming red light and speed cameras.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.CAUTION_AREAS_SETTING.name()) ||
				description.equals(ConstantCodes.NonDetectorSettings.AIR_PETROL_SETTING.name()) ||
				description.equals(ConstantCodes.NonDetectorSettings.AVERAGE_SPEED_ZONE_SETTINGS.name()))
		{
			message = "Powered by Kestrel's AURA Camera and Driving Hazard Database, your iRadar uses the smartphones GPS capabilities to warn of upcoming Caution Areas and Dangerous Intersections.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.SPEED_TRAP_SETTING.name()))
		{
			message = "Powered by Kestrel's AURA Camera and Driving Hazard Database, your iRadar uses the smartphones GPS capabilities to warn of commonly known speed traps.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.USER_LOCATION_SETTING.name()))
		{
			message = "User Reports warn you of upcoming Live Police, Red Light Cameras, Speed Cameras, and Caution Areas reported by other members of the iRadar community. To report your own user-locations press the Report button at the top of the Dashboard and Map pages.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.SPEED_WARNING_SETTING.name()))
		{
			message = "Use this setting to have your iRadar alert you if you exceed a set speed.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()))
		{
			message = "Turn this setting ON to enable audible red light camera and other AURA alerts when the iRadar app is running in background mode When in background mode AURA alerts will come from the phone's speaker,  not from your iRadar unit. Please note that turning this setting ON will keep the phone's GPS active while you are multi-tasking and may drain your battery faster than normal. When Background Alerts are turned off you will only receive AURA alerts when the Kestrel iRadar app is running in the foreground.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()))
		{
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()))
		{
			message = "Voice Alert provides a clear voice announcement along with a tone for each type of alert.  Tone Alert disables voice and relies only on differentiated tones to distinguish alert types.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_VOLUME.name()))
		{
			message = "Adjusts volume setting on the detector.  App volume should be adjusted using your phone's volume controls.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name()))
		{
			message = "When Car Finder is turned ON the iRadar app takes a GPS snapshot of your location as soon as your phone loses connection with your iRadar device.  We assume this means you have left the vehicle.  A car icon is dropped on the map view so that you'll never lose track of your car in a crowded parking lot.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()))
		{
			// Picks one of three texts by model: the sensitivity levels when isStrictiRAD() holds,
			// a short city/highway text when isStrict9200Model() holds, and the city sub-mode list
			// otherwise.
			message = DetectorData.isStrictiRAD() ? "Detector Sensitivity is designed to improve your driving experience based on where you are driving.  High sensitivity provides maximum range for highway and open road driving.  Low and Medium sensitivity settings provide additional filtering to help reduce false alerts while you are driving in, or near, urban areas where there are many sources for additional X and K band signals such as microwave towers and automatic door openers.  Auto sensitivity will adjust the sensitivity based on your current speed.  The faster you go, the higher the sensitivity. use one of the City Filtering Modes below:" +
					"" +
					"\n\n  High: No filtering for maximum range and sensitivity." +
					"\n\n  Medium: Minor filtering to reduce some unwanted alerts." +
					"\n\n  Low: Maximum filtering to reduce many unwanted alerts." +
					"\n\n  Auto: Sensitivity automatically adjusted based on speed.  The sensitivity increases as you go faster."
					:
				DetectorData.isStrict9200Model() ? "Highway Mode provides full immediate response to all signals detected.  Use this mode when you are driving on interstate highways." +
				"\nAutomatic door openers operate in X and K-band frequencies.  To minimize unwanted false alerts in an urban environment where these sources exist, use City Mode."  
				:
			"Highway Mode provides full immediate response to all signals detected.  Use this mode when you are driving on interstate highways." +
			"\nAutomatic door openers operate in X and K-band frequencies.  To minimize unwanted false alerts in an urban environment where these sources exist, use one of the City Filtering Modes below:" +
			"\n\n  City X: automatically mutes X-band audible alert until signal strength reaches level 3 or above." +
			"\n\n  City X+K: combined with City X, automatically mutes K-band audible alert until signal strength reaches level 2 or above." +
			"\n\n  City Plus X+K+Ka: combined with City X+K,  automatically mutes Ka-band audible alert  until signal strength reaches level 2 or above." +
			"\n\n  City MAX: Maximum filtering against urban false signal sources." +
			"\n\n  Auto: AutoCity mode automatically switches between Highway, City, and City Max modes based on speed and other information from your smartphone.  This feature requires connection to the iRadar app to function.";
		}
		else if(description.equals(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()))
		{
			message = "This feature mutes ALL radar/laser alerts while driving below the selected speed.  Alerts are always shown visibly on the display, but will not alert audibly unless you're going fast enough to want to hear it.\nThis feature requires connection to the iRadar app to function.";
		}
		else if(description.equals(DetectorSettings.DIR_MOB_IRAD_AUTO_LAUNCH.name()) || description.equals(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name()))
		{
			message = "When Auto Launch is ON the iRadar app will automatically launch into the foreground on your phone when the phone connects with your compatible iRadar device.  This means as soon as you hop in the car iRadar will be ready to go.";
		}
		else if(description.equals("DETECTOR_TIMER_INFO"))
		{
			message = (DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) ? "Your detector has a Screen Saver mode. When Screen Saver is turned On (factory default is 3 minutes), the screen will change to Dark from its Bright, Dim, or Dimmer setting after the time interval selected. While the screen is Dark, a small white dot will move on the screen to indicate the unit is turned On. Note: While Screen Saver is activated, any alert will turn the display back on at the last brightness setting (Bright, Dim or Dimmer). Touching any button will also turn On the display.":"Some iRadar models have a built in display. This setting will automatically darken the screen after a period of inactivity.";
		}
		else if(description.equals("DETECTOR_THEME_INFO"))
		{
			message = "Some iRadar models have a built in display. This setting allows you to choose a color theme for the display.";
		}
		
		builder.setMessage(message);

		dialog.getWindow().getAttributes();
		   
		dialog.setCancelable(true);
		
		// findViewById on the shown dialog reaches the framework's message TextView, so this must
		// follow show(), after the dialog's views exist.
		TextView textView = builder.show().findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
	}
	//Code For RadarAlertSettings Ends
	
	
}
