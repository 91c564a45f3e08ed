/*
 * Runs the alert-settings screen for a connected detector. It inflates one layout, reads stored
 * detector and app settings through PersistentStoreHelper, and shows, hides and highlights table
 * rows and segmented buttons to match the connected model. A tap either builds a menu-mode packet
 * and writes it through BTManager, or hands the city buttons to DetailedCityModeHelper; either
 * path may store the new value and play a voice or tone clip. setSettings rebuilds the whole
 * visible state from stored values. It runs after the layout is built, on every resume, and
 * whenever the local broadcast receiver reports a connect, a disconnect or new settings from the
 * detector. Tab buttons, swipes and the slide menu open sibling screens, and most of those paths
 * finish this one.
 */
package com.dorneRa.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.RadarBandEnable;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

/**
 * Screen activity that also receives slide-menu item clicks. Every view field below is null until
 * InitializeControl binds it, so code that reads a view must run after onCreate or
 * onConfigurationChanged.
 */
public class RadarAlertSettings extends FlingActivity implements
        SlideMenuInterface.OnSlideMenuItemClickListener {

    private final static String TAG = "RadarAlertSettings";
    private final int step = 1;
    /**
     * With MIN these give the auto city/highway speed bar a range of MAX - MIN = 80 steps that map
     * to stored speeds 20..100. The speed-based mute bar uses MAX alone, so its range is 0..100.
     */
    private final int MAX = 100; // max progress bar value
    private final int MIN = 20;  // min progress bar value
    /**
     * The application object, cast once when the activity is constructed. It serves as the context
     * for registering and unregistering the local receiver and for the foreground and background
     * calls in onResume and onPause.
     */
    private final CobraApplication mainApp = (CobraApplication) CobraApplication
            .getAppContext();

    /**
     * The layouts, rows and buttons below are looked up again each time InitializeControl inflates
     * the layout. setSettings and onClick toggle their visibility and background drawables to show
     * the current selection.
     */
    RelativeLayout relDetailedCityLayout = null;
    RelativeLayout relDetailedSensitivityLayout = null;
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
    /**
     * Overlay shown when a setting is tapped while disconnected. It stays null until the first
     * such tap, and onClick uses that null to decide between inflating the overlay and just making
     * it visible again.
     */
    private View tmpView = null;

    /**
     * Slide menu bound in InitializeControl. It is null-checked before redraws because receiver
     * callbacks could arrive before it is bound.
     */
    private LeftSlideMenu leftSlideMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and its listeners are built before the receiver is registered, so any
        // broadcast that arrives already finds every view field bound.
        super.onCreate(savedInstanceState);
        InitializeControl();
        // One filter for all six internal actions that mReceiver handles. It is registered with
        // LocalBroadcastManager here and removed in onDestroy, so the screen only hears these
        // messages while it exists.
        IntentFilter iFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        iFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        iFilter.addAction(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name());
        iFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        iFilter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
        iFilter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, iFilter);

    }

    /**
     * Inflates the layout, binds each view, tags rows and controls with setting names, sets up
     * both seek bars and the tab buttons, and ends by applying the stored settings through
     * setSettings. onConfigurationChanged calls it again after a rotation. That is why it sets the
     * content view itself rather than leaving that to onCreate.
     */
    private void InitializeControl() {
        Logger.d(TAG, "InitializeControl");
        setContentView(R.layout.iradaralertsettings);

        leftSlideMenu = findViewById(R.id.alertSettingsLeftSlideMenu);
        // The slide menu gets this activity both as its host and as the listener that receives
        // onSlideMenuItemClick.
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
        // The header starts with the current connection text. refreshSlideMenuTitles updates it
        // later when a connect or disconnect broadcast arrives.
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

        CobraApplication.sharedInstance().isMapAvailable.get();

        relDetailedCityLayout = findViewById(R.id.relDetailedCityModeLayout);
        relDetailedSensitivityLayout = findViewById(R.id.relDetailedSensitivityLayout);

        relDetailedSensitivityLayout.setIgnoreGravity(View.GONE);

        TableRowQuietDrive = findViewById(R.id.TableRowQuietDrive);
        // Each content description set from here on is a key, not screen text. findTableRowToHide
        // and findMyToggleButton match rows and toggles against DetectorSettings names, and
        // onClick forwards an info button's description to the info screen. Several views share
        // one key, and a search returns only the first match in layout order.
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
        TableRowSpeedBasedMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        TableRowFDM = findViewById(R.id.TableRowFDM);
        TableRowFDM.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        // The FDM row and the detail row start hidden. setSettings shows them only for the models
        // and stored values that use them.
        TableRowFDM.setVisibility(View.GONE);
        TableRowDetail = findViewById(R.id.TableRowDetail);
        TableRowDetail.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());
        TableRowDetail.setVisibility(View.GONE);

        btnCity = findViewById(R.id.btnCity);
        btnCityX = findViewById(R.id.btnCityX);
        btnCityXAndK = findViewById(R.id.btnCityXAndK);
        btnCityXAndKAndKA = findViewById(R.id.btnCityXAndKAndKA);
        btnCityMax = findViewById(R.id.btnCityMax);
        btnHighway = findViewById(R.id.btnHighway);
        btnAuto = findViewById(R.id.btnAuto);
        btnMore = findViewById(R.id.btnMore);
        btnLess = findViewById(R.id.btnLess);
        btnSenLow = findViewById(R.id.btnSenLow);
        btnSenMedium = findViewById(R.id.btnSenMedium);
        btnSenHigh = findViewById(R.id.btnSenHigh);
        btnSenAuto = findViewById(R.id.btnSenAuto);
        tvFiltering = findViewById(R.id.tvFiltering);
        btnOn = findViewById(R.id.btnFDMon);
        btnOff = findViewById(R.id.btnFDMoff);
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
        tgbSpeedBasedMute.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());
        imgInfoCityHwy = findViewById(R.id.iradar_city_hwy_infobutton);
        imgInfoCityHwy.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
        imgQuietDrive = findViewById(R.id.iradar_quiet_drive_info_button);
        imgQuietDrive.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());
        imgInfoXBand = findViewById(R.id.iradar_xband_infobutton);
        imgInfoXBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name());
        imgInfoKBand = findViewById(R.id.iradar_kband_infobutton);
        imgInfoKBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name());
        imgInfoKuBand = findViewById(R.id.iradar_kuband_infobutton);
        imgInfoKuBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());
        imgInfoKaBand = findViewById(R.id.iradar_kaband_infobutton);
        imgInfoKaBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());
        imgInfoVG2 = findViewById(R.id.iradar_vg2_infobutton);
        imgInfoVG2.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());
        imgInfoAlertDetail = findViewById(R.id.iradar_alert_detail_infobutton);
        imgInfoAlertDetail.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());
        imgInfoPOP = findViewById(R.id.iradar_pop_infobutton);
        imgInfoPOP.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name());
        imgInfoSafetyAlert = findViewById(R.id.iradar_safetyalert_infobutton);
        imgInfoSafetyAlert.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
        imgInfoLowCarVoltage = findViewById(R.id.iradar_lowcarvaltage_infobutton);
        imgInfoLowCarVoltage.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        imgInfoSpeedBasedMute = findViewById(R.id.iradar_speedbasedmute_infobutton);
        imgInfoSpeedBasedMute.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());
        imgInfoFDM = findViewById(R.id.iradar_FDM_info_button);
        imgInfoFDM.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());

        llSpeedBar = findViewById(R.id.llAuto);
        sbSpeedValue = findViewById(R.id.speedSeekBar);
        // The bar runs from zero, so the stored speed is offset by MIN. For example, a stored 55
        // becomes progress 35 on an 80-step bar.
        sbSpeedValue.setMax(MAX - MIN);
        int progressCityHWSpeed = PersistentStoreHelper.getAutoCityHWSpeedValue();
        // Same offset as above, so the thumb starts at the stored speed.
        sbSpeedValue.setProgress(progressCityHWSpeed - MIN);
        tvSpeedValue = findViewById(R.id.speed_value);
        tvSpeedValue.setText(progressCityHWSpeed + " "
                + PersistentStoreHelper.getSpeedUnits());
        sbSpeedValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The speed is stored only when the drag ends, so intermediate values never reach
                // storage. Progress 35 is saved as 35 + 20 = 55.
                PersistentStoreHelper
                        .setAutoCityHWSpeedValue(sbSpeedValue.getProgress() + MIN);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The label updates on every change and adds MIN back. Progress 0 shows 20 and
                // progress 80 shows 100, followed by the speed units.
                tvSpeedValue.setText(progress + MIN + " "
                        + PersistentStoreHelper.getSpeedUnits());
            }
        });

        llSpeedBasedMuteBar = findViewById(R.id.llSpeedBasedMute);
        sbSpeedBaseValue = findViewById(R.id.speedBasedMuteSeekBar);
        // This bar has no offset: stored value, progress and label are the same number, from 0 to
        // MAX.
        sbSpeedBaseValue.setMax(MAX);
        int progress = PersistentStoreHelper.getSpeedBasedMuteValue();
        sbSpeedBaseValue.setProgress(progress);
        tvSpeedBaseValue = findViewById(R.id.speed_base_value);
        tvSpeedBaseValue.setText(progress + " "
                + PersistentStoreHelper.getSpeedBasedMuteUnits());
        sbSpeedBaseValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Like the speed bar, the mute threshold is stored only when the drag is released.
                PersistentStoreHelper
                        .setSpeedBasedMuteValue(sbSpeedBaseValue.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tvSpeedBaseValue.setText(progress + " "
                        + PersistentStoreHelper.getSpeedUnits());
            }
        });

        // Both speed bars are hidden up front on models that don't take speed-based controls.
        // setSettings later decides again whether the mute bar shows, based on the stored toggle.
        if (!showSpeedBasedControls()) {
            llSpeedBar.setVisibility(View.GONE);
            llSpeedBasedMuteBar.setVisibility(View.GONE);
        }

        // Applies the stored settings before the tab buttons are wired. Their listeners only
        // navigate, so this order does not depend on them.
        setSettings();

        userSettingsButton = findViewById(R.id.iradar_usersetting_button);
        userSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CobraApplication.getAppContext(),
                        UserSettingsActivity.class);
                // Each tab finishes this screen after opening the next one, so moving between
                // settings tabs does not pile activities on the back stack.
                startActivity(intent);
                finish();
            }
        });

        alertSettingsButton = findViewById(R.id.iradar_alertsetting_button);
        // The current tab is drawn with its hover image, and its click listener does nothing
        // because the screen is already open.
        alertSettingsButton
                .setImageResource((R.drawable.alert_settings_screen_alert_settings_hover));
        alertSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        gpsSettingsButton = findViewById(R.id.iradar_gpssetting_button);
        gpsSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CobraApplication.getAppContext(),
                        GPSAlertSettings.class);
                startActivity(intent);
                finish();
            }
        });

        unitInfoSettingsButton = findViewById(R.id.iradar_unitinfo_button);
        unitInfoSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CobraApplication.getAppContext(),
                        UnitInfoScreen.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * True only for the two model families that take speed-based mute and the auto speed bar. Both
     * InitializeControl and onClick gate those controls on it.
     */
    private boolean showSpeedBasedControls() {
        if (DetectorData.isStrict9200Model() || DetectorData.isiRadOther())
            return true;
        else
            return false;
    }

    /**
     * Handles clicks on info buttons, toggles and setting buttons. Info buttons are handled first,
     * so help stays reachable while disconnected. Every other view needs a live connection and a
     * model other than CDR or CB radio. Buttons are matched by identity against the bound fields,
     * so a view not bound in InitializeControl is ignored.
     */
    public void onClick(View v) {
        if(v instanceof ImageButton){
            // The tapped info button's content description goes to the info screen as an extra.
            // That is the DetectorSettings or NonDetectorSettings name assigned in
            // InitializeControl, which tells the info screen which setting to describe.
            Intent intent = new Intent(CobraApplication.getAppContext(), BandUnitInfoScreen.class);
            intent.putExtra("ContentDescriptionExtraStringKey", v.getContentDescription());
            startActivity(intent);
            return;
        }

        Logger.d(TAG, "CL: onClick, BTData.isDeviceConnected() = " + BTData.isDeviceConnected());
        //when iradar is disconnected.
        if (BTData.isDeviceConnected() == false) {
            // The first disconnected tap inflates and adds the overlay. Later taps just make the
            // hidden overlay visible again instead of adding another copy.
            if (tmpView == null)
                alertDialog();
            else
                tmpView.setVisibility(View.VISIBLE);
            return;
        }

        // Settings changes are ignored on these two model families. setSettings also makes their
        // band toggles non-clickable.
        if (DetectorData.isCDRModel() == true
                || DetectorData.isCBRadioModel() == true) {
            return;
        }
        // Among the toggles, only the speed-based mute toggle is acted on in this method. Taps on
        // other toggles fall through with no action here.
        if (v instanceof MyToggleButton) {
            if(v == tgbSpeedBasedMute){
                if (showSpeedBasedControls()){
                    //toggle button state for speed based mute
                    if(PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()) == 111){
                        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name(), 102);
                        llSpeedBasedMuteBar.setVisibility(View.GONE);
                    }else {
                        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name(), 111);
                        llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
                    }
                    // Runs after the new value is stored, so the location manager sends the
                    // updated speed-based state to the detector.
                    CobraLocationManager.getInstance().updateSpeedBasedSettingsToDetector();
                }
            }
        }else if (v instanceof Button) {
            if (v == btnCity) {
                Logger.i("DetailedCityModeHelper", "btnCity pressed on alert settings");

                // Only these three model checks get the detailed city layout with its per-band
                // buttons. Every other model just has city mode set through the helper.
                if (DetectorData.isAtomModel()
                        || DetectorData.getModelNum().contains(
                        ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)
                        || DetectorData.isStrict9200Model()) {
                    llSpeedBar.setVisibility(View.GONE);
                    relDetailedCityLayout.setVisibility(View.VISIBLE);
                    //in case of i-RIP model, set default city to City Mode
                    if(DetectorData.isStrict9200Model())
                    {
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        btnHighway.setBackgroundResource(R.drawable.middle_off);
                        btnAuto.setBackgroundResource(R.drawable.right_off);
                    }
                    else
                    {
                        DetailedCityModeHelper.setCityMode(false);
                    }
                    // Highlights the city sub-button that matches the last saved city choice.
                    DetailedCityModeHelper.setCityModeToLastSaved(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                } else {
                    DetailedCityModeHelper.setCityMode(true);
                }

                // Voice feedback plays only when the stored voice mode matches the voice_phone
                // string, compared without regard to case.
                if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                    if(DetectorData.isStrict9200Model()) {
                        int lastSelectedCityMode = DetailedCityModeHelper.getLastSelectedCityMode();
                        // A city mode that was never chosen is treated as 120. So on a first use,
                        // the voice_city clip plays. A saved 109 plays voice_city_max, and any
                        // other saved value plays nothing.
                        if(lastSelectedCityMode == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal())
                        {
                            //default
                            lastSelectedCityMode = 120;
                        }
                        // announce the last selected X/Max city mode
                        if(lastSelectedCityMode == 120) {
                            AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.voice_city, -1);
                        }
                        else if(lastSelectedCityMode == 109) {
                            AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.voice_city_max, -1);
                        }
                    }
                    else {
                        AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.voice_city, -1);
                    }
                }

            } else if (v == btnHighway) {
                // Highway hides both the city sub-layout and the auto speed bar before the helper
                // records the mode.
                relDetailedCityLayout.setVisibility(View.GONE);
                llSpeedBar.setVisibility(View.GONE);
                DetailedCityModeHelper.setHighwaymode(btnCity, btnHighway);

                if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(
                        CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.voice_highway, -1);
                }
                // Passing false draws the highway segment as selected (see setHighwayBtnOff).
                setHighwayBtnOff(false);
            } else if (v == btnAuto) {
                // The layout is redrawn only when the stored city mode is neither 72 nor 67, the
                // two values setSettings treats as auto already on. The helper call below runs in
                // every case. For example, with a stored 104 the speed bar appears, showing the
                // stored speed, and the auto segment turns on.
                if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 72
                        && PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 67) {
                    relDetailedCityLayout.setVisibility(View.GONE);
                    llSpeedBar.setVisibility(View.VISIBLE);
                    showAutoHighWayBar();
                    btnCity.setBackgroundResource(R.drawable.left_off);
                    btnHighway.setBackgroundResource(R.drawable.middle_off);
                    btnAuto.setBackgroundResource(R.drawable.right_on);

                }
                DetailedCityModeHelper.setAutoCityHW();
            } else if (v == btnCityX) {
                DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                // The same X-only city choice is announced as plain city on the 9200 model, and as
                // city X on other models.
                if (DetectorData.isStrict9200Model()) {
                    playSoundForSetting(R.raw.voice_city);
                } else {
                    playSoundForSetting(R.raw.voice_city_x);
                }
            } else if (v == btnCityXAndK) {
                DetailedCityModeHelper.setCityModeXandK(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                playSoundForSetting(R.raw.voice_city_x_k);
            } else if (v == btnCityXAndKAndKA) {
                DetailedCityModeHelper.setCityModeXandKandKa(btnCityX, btnCityXAndK,
                        btnCityXAndKAndKA, btnCityMax);
                playSoundForSetting(R.raw.voice_city_x_k_ka);
            } else if (v == btnCityMax) {
                DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                playSoundForSetting(R.raw.voice_city_max);
            } else if (v == btnOn) {
                // Each FDM button follows the same order. It builds a menu-mode packet for the
                // voltage-warning setting with its value (111, 102 or 97) and writes it to the
                // detector. It then plays feedback, stores the value, and highlights the matching
                // button. The stored value is what setSettings reads back to redraw these buttons.
                byte[] b1 = PacketProcessing
                        .constructMenuModePacket(
                                CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING
                                        .getSetting(), 111);
                BTManager.getInstance().write(b1);
                // Only 111 and 102 have clips in playSoundForFDMSetting, so the advanced choice
                // (97) is silent.
                playSoundForFDMSetting(111);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 111);
                setFDMbtn(111);
            } else if (v == btnOff) {
                byte[] b2 = PacketProcessing
                        .constructMenuModePacket(
                                CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING
                                        .getSetting(), 102);
                BTManager.getInstance().write(b2);
                playSoundForFDMSetting(102);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 102);
                setFDMbtn(102);
            } else if (v == btnAdvanced) {
                byte[] b3 = PacketProcessing
                        .constructMenuModePacket(
                                CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING
                                        .getSetting(), 97);
                BTManager.getInstance().write(b3);
                playSoundForFDMSetting(97);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 97);
                setFDMbtn(97);
            } else if (v == btnMore) {
                // The detail-info setting takes 1 for More and 0 for Less. setSettings highlights
                // the same buttons from those stored values, and 0 is the one setting value it
                // does not treat as never set.
                btnMore.setBackgroundResource(R.drawable.left_on);
                btnLess.setBackgroundResource(R.drawable.right_off);
                byte[] b4 = PacketProcessing
                        .constructMenuModePacket(
                                CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO
                                        .getSetting(), 1);
                BTManager.getInstance().write(b4);
                if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(
                        CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.more_details, -1);
                }
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 1);
            } else if (v == btnLess) {
                btnLess.setBackgroundResource(R.drawable.right_on);
                btnMore.setBackgroundResource(R.drawable.left_off);
                byte[] b5 = PacketProcessing
                        .constructMenuModePacket(
                                CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO
                                        .getSetting(), 0);
                BTManager.getInstance().write(b5);
                if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(
                        CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.less_details, -1);
                }
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 0);
            } else if (v == btnSenAuto) {

                // Auto sensitivity is applied only when the stored city mode is not already one of
                // 72, 67 or 77. Those are the values setSettings draws as Auto, so a repeat tap
                // does not resend it.
                if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 72
                        && PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 67
                        && PersistentStoreHelper
                        .getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE
                                .name()) != 77) {

                    relDetailedCityLayout.setVisibility(View.GONE);
                    relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                    llSpeedBar.setVisibility(View.GONE);
                    btnSenLow.setBackgroundResource(R.drawable.left_off);
                    btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                    btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                    btnSenAuto.setBackgroundResource(R.drawable.right_on);
                    playSoundForSetting(R.raw.auto);
                    // The sensitivity segments reuse the city-mode helpers. Auto goes through
                    // setSensitivityAuto, High through setHighwaymode, Low through setCityModeMax,
                    // and Medium through setCityModeX. setSettings later reads the stored 104, 109
                    // or 120 back as High, Low or Medium.
                    DetailedCityModeHelper.setSensitivityAuto(false);
                }
            } else if (v == btnSenHigh) {
                relDetailedCityLayout.setVisibility(View.GONE);
                relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                llSpeedBar.setVisibility(View.GONE);
                btnSenLow.setBackgroundResource(R.drawable.left_off);
                btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                btnSenHigh.setBackgroundResource(R.drawable.middle_on);
                btnSenAuto.setBackgroundResource(R.drawable.right_off);

                // High sensitivity is the highway mode, so the highway segment is also drawn as
                // selected just below.
                DetailedCityModeHelper.setHighwaymode(btnCity, btnHighway);

                if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(
                        CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.high_sensitivity, -1);
                }
                setHighwayBtnOff(false);
            } else if (v == btnSenLow) {
                relDetailedCityLayout.setVisibility(View.GONE);
                relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                llSpeedBar.setVisibility(View.GONE);
                btnSenLow.setBackgroundResource(R.drawable.left_on);
                btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                btnSenAuto.setBackgroundResource(R.drawable.right_off);
                DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);

                if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(
                        CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.low_sensitivity, -1);
                }
            } else if (v == btnSenMedium) {
                relDetailedCityLayout.setVisibility(View.GONE);
                relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                llSpeedBar.setVisibility(View.GONE);
                btnSenLow.setBackgroundResource(R.drawable.left_off);
                btnSenMedium.setBackgroundResource(R.drawable.middle_on);
                btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                btnSenAuto.setBackgroundResource(R.drawable.right_off);
                DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                // Medium maps to the X-only city choice, so its voice clip depends on the model.
                // The 9200 model without the other strict check plays plain city, the strict-check
                // model plays medium sensitivity, and all others play city X.
                if (DetectorData.isStrict9200Model() && DetectorData.isStrictiRAD() == false) {
                    playSoundForSetting(R.raw.voice_city);
                } else if (DetectorData.isStrictiRAD()) {
                    playSoundForSetting(R.raw.medium_sensitivity);
                } else {
                    playSoundForSetting(R.raw.voice_city_x);
                }
            }
        }
    }

    /**
     * Builds a city-mode packet with the extra true argument and writes it to the detector. A
     * stored city mode of 104 is sent as 104; any other stored value is replaced by the last
     * selected city mode from DetailedCityModeHelper.
     */
    private void setQuietmode() {
        Logger.i(TAG, "setQuietmode");
        byte[] b = null;
        if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 104) {
            b = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(),
                            104, true);
        } else {
            int lastSelectedCityMode = DetailedCityModeHelper.getLastSelectedCityMode();
            b = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(),
                            lastSelectedCityMode, true);
        }
        BTManager.getInstance().write(b);
    }

    /**
     * Highlights exactly one of the three FDM buttons. 111 selects On and 97 selects Advanced. Any
     * other value, including 102 and a never-set 0, falls to the default and selects Off.
     */
    private void setFDMbtn(int mode) {
        switch (mode) {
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
                break;
        }
    }

    /**
     * Rebuilds the screen from stored values. When connected to a model other than CDR or CB
     * radio, it walks every DetectorSettings value to show or hide its row and set its toggle,
     * applies model-specific city and sensitivity layouts, then applies fixed per-model overrides.
     * Otherwise it shows a reduced, unchecked layout. Because later steps overwrite earlier ones,
     * the order of the blocks matters when changing any rule.
     */
    private void setSettings() {
        Logger.d(TAG, "setSettings");
        RelativeLayout mDocumentView = findViewById(R.id.iRadarAlertSettingsRootView);

        // These are reset on every pass because an earlier disconnected or CDR/CB pass may have
        // made the band toggles non-clickable and hidden the voltage row.
        tgbXBand.setClickable(true);
        tgbKBand.setClickable(true);
        tgbKaBand.setClickable(true);
        TableRowCarVoltage.setVisibility(View.VISIBLE);

        if (BTData.isDeviceConnected() == true
                && DetectorData.isCDRModel() == false
                && DetectorData.isCBRadioModel() == false) {

            // Each DetectorSettings value is looked up by name. A setting with no tagged row or
            // toggle in the layout gets a null result, and each step below checks for that null
            // before using it.
            for (CommunicationProtocol.DetectorSettings setting : CommunicationProtocol.DetectorSettings.values()) {
                Logger.d(TAG, "setting is " + setting);
                TableRow settingTableRowToHide = findTableRowToHide(mDocumentView, setting.name());
                int settingVal = PersistentStoreHelper.getDetectorSetting(setting.name());
                // A stored 0 is taken to mean the detector never reported this setting, so its row
                // is hidden. The detail-info setting is exempt because 0 is a real choice for it
                // (Less).
                if(settingVal == 0 && !setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())){
                    Logger.d(TAG, "detector setting never set");
                    if (settingTableRowToHide != null) {
                        settingTableRowToHide.setVisibility(View.GONE);
                    }

                    // On the device type checked by BTData.isEscortDevice, band rows are decided
                    // by the band-enable list instead of the stored value. X, K and Ka rows may be
                    // shown again by the band helper at the end of the class, and any other
                    // matched row is hidden.
                    if(settingTableRowToHide!=null && BTData.getBtDevice() != null && BTData.isEscortDevice()){
                        if (setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name()))
                            BandRadarEscort("X_BAND", settingTableRowToHide);
                        else if(setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name()))
                            BandRadarEscort("K_BAND", settingTableRowToHide);
                        else if(setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())){
                            BandRadarEscort("KA_BAND", settingTableRowToHide);
                            BandRadarEscort("KA_BAND_SUPERWIDE", settingTableRowToHide);
                        }else
                        settingTableRowToHide.setVisibility(View.GONE);
                    }
                }
                else{
                    if (settingTableRowToHide != null) {
                        // Hides the VG2-tagged row on these model families unless the strict model
                        // check passes. The search returns the first row tagged with VG2, which
                        // may be the quiet-drive row since both share that tag.
                        if(setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name()) && DetectorData.isStrictiRAD() == false &&
                                (DetectorData.isAtomModel() ||
                                        DetectorData.isStrict9200Model() ||
                                        DetectorData.isCDRModel() ||
                                        DetectorData.isCBRadioModel()))
                            settingTableRowToHide.setVisibility(View.GONE);
                        else if(!setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
                                && !setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())
                                && !setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()) ){
                            settingTableRowToHide.setVisibility(View.VISIBLE);
                        }
                        else if(DetectorData.isStrictiRAD() == true){
                            settingTableRowToHide.setVisibility(View.VISIBLE);
                        }else {
                            settingTableRowToHide.setVisibility(View.GONE);
                        }

                        if(settingTableRowToHide!=null && BTData.getBtDevice() != null && BTData.isEscortDevice()){
                            if (setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name()))
                                BandRadarEscort("X_BAND", settingTableRowToHide);
                            else if(setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name()))
                                BandRadarEscort("K_BAND", settingTableRowToHide);
                            else if(setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())){
                                BandRadarEscort("KA_BAND", settingTableRowToHide);
                                BandRadarEscort("KA_BAND_SUPERWIDE", settingTableRowToHide);
                            }else
                                settingTableRowToHide.setVisibility(View.GONE);
                        }
                    }

                    // Works on the toggle tagged with this setting's name. The test against 102
                    // compares the setting's protocol id from getSetting(), not its stored value.
                    // A toggle is checked only when the stored value is exactly 111.
                    MyToggleButton myToggleButtonFound = findMyToggleButton(mDocumentView, setting.name());
                    if (myToggleButtonFound != null && setting.getSetting() != 102) {
                        if (PersistentStoreHelper.getDetectorSetting(setting.name()) == 111) {
                            myToggleButtonFound.setChecked(true);
                        } else {
                            myToggleButtonFound.setChecked(false);
                        }
                    } else if (setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) ) {
                        int val = PersistentStoreHelper.getDetectorSetting(setting.name());
                        if (!DetectorData.isAtomModel()
                                && !DetectorData.getModelNum().contains(
                                ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)
                                && !DetectorData.isStrictiRAD())
                        {
                            relDetailedCityLayout.setVisibility(View.VISIBLE);
                            relDetailedSensitivityLayout.setVisibility(View.GONE);
                            // The two-choice form reuses the X button labelled as plain city, and
                            // hides the two middle choices. Stored 120 lights that button and 109
                            // lights Max.
                            btnCityX.setText(R.string.city);
                            btnCityXAndK.setVisibility(View.GONE);
                            btnCityXAndKAndKA.setVisibility(View.GONE);
                            btnCity.setBackgroundResource(R.drawable.left_on);
                            setHighwayBtnOff(true);
                            llSpeedBar.setVisibility(View.GONE);
                            if (val == 120) {
                                btnCityX.setBackgroundResource(R.drawable.left_on);
                                btnCityMax.setBackgroundResource(R.drawable.right_off);
                            } else if (val == 109) {
                                btnCityX.setBackgroundResource(R.drawable.left_off);
                                btnCityMax.setBackgroundResource(R.drawable.right_on);

                            }
                        }
                        else if(DetectorData.isStrictiRAD())
                        {
                            btnCity.setVisibility(View.GONE);
                            btnHighway.setVisibility(View.GONE);
                            btnAuto.setVisibility(View.GONE);
                            relDetailedCityLayout.setVisibility(View.GONE);
                            relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                            // Medium is lit for 120, High for 104, Low for 109, and Auto for 72,
                            // 67 or 77, matching the values the sensitivity buttons store through
                            // the helpers. Any other value leaves every segment as it was.
                            if(val == 120 || val == 120)
                            {
                                Logger.d(TAG, "Sensitivity Medium ON");
                                btnSenLow.setBackgroundResource(R.drawable.left_off);
                                btnSenMedium.setBackgroundResource(R.drawable.middle_on);
                                btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                                btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                setHighwayBtnOff(false);
                                llSpeedBar.setVisibility(View.GONE);
                            }
                            else if(val == 104)
                            {
                                Logger.d(TAG, "Sensitivity High ON");
                                btnSenLow.setBackgroundResource(R.drawable.left_off);
                                btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                                btnSenHigh.setBackgroundResource(R.drawable.middle_on);
                                btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                setHighwayBtnOff(false);
                                llSpeedBar.setVisibility(View.GONE);
                            }
                            else if(val == 109)
                            {
                                Logger.d(TAG, "Sensitivity Low ON");
                                llSpeedBar.setVisibility(View.GONE);
                                btnSenLow.setBackgroundResource(R.drawable.left_on);
                                btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                                btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                                btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                setHighwayBtnOff(true);
                            }
                            else if(val == 72 || val == 67
                                    || val == 77)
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
                            // Each stored value lights one band button on the full city row: 109
                            // Max, 97 X+K+Ka, 107 X+K and 120 X. Any other value leaves the row
                            // hidden, which covers the highway and auto cases handled next.
                            if (val == 109)
                            {
                                Logger.d(TAG, "City Mode MAX ON");
                                // City mode with all bands
                                relDetailedCityLayout.setVisibility(View.VISIBLE);
                                btnCity.setBackgroundResource(R.drawable.left_on);
                                btnCityX.setBackgroundResource(R.drawable.left_off);
                                btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                btnCityMax.setBackgroundResource(R.drawable.right_on);
                                setHighwayBtnOff(true);

                            } else if (val == 97) {
                                Logger.d(TAG, "City Mode Bands X+K+Ka ON");
                                // City mode with X, K and Ka bands
                                relDetailedCityLayout.setVisibility(View.VISIBLE);
                                btnCity.setBackgroundResource(R.drawable.left_on);
                                btnCityX.setBackgroundResource(R.drawable.left_off);
                                btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_on);
                                btnCityMax.setBackgroundResource(R.drawable.right_off);
                                setHighwayBtnOff(true);
                            } else if (val == 107) {
                                Logger.d(TAG, "City Mode Bands X+K ON");
                                // City mode with X and K bands
                                relDetailedCityLayout.setVisibility(View.VISIBLE);
                                btnCity.setBackgroundResource(R.drawable.left_on);
                                btnCityX.setBackgroundResource(R.drawable.left_off);
                                btnCityXAndK.setBackgroundResource(R.drawable.middle_on);
                                btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                btnCityMax.setBackgroundResource(R.drawable.right_off);
                                setHighwayBtnOff(true);
                            } else if (val == 120) {
                                Logger.d(TAG, "City Mode Band X ON");
                                // City mode with X bands
                                relDetailedCityLayout.setVisibility(View.VISIBLE);
                                btnCity.setBackgroundResource(R.drawable.left_on);
                                btnCityX.setBackgroundResource(R.drawable.left_on);
                                btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                btnCityMax.setBackgroundResource(R.drawable.right_off);
                                setHighwayBtnOff(true);
                            }
                        }

                        // Runs after the model branches and overrides them for models other than
                        // the strict-check one. Stored 104 draws highway and hides the city row.
                        // Stored 72 or 67 draws auto and shows the speed bar with the stored
                        // speed.
                        if (val == 104 && !DetectorData.isStrictiRAD())
                        {
                            Logger.d(TAG, "Highway Mode ON");
                            // Highway mode
                            relDetailedCityLayout.setVisibility(View.GONE);
                            btnCity.setBackgroundResource(R.drawable.left_off);
                            setHighwayBtnOff(false);
                            llSpeedBar.setVisibility(View.GONE);
                        } else if ((val == 72 || val == 67) && !DetectorData.isStrictiRAD()) {

                            Logger.d(TAG, "AUTO Highway Mode ON");
                            relDetailedCityLayout.setVisibility(View.GONE);
                            btnCity.setBackgroundResource(R.drawable.left_off);
                            setHighwayBtnOff(true);
                            btnAuto.setBackgroundResource(R.drawable.right_on);
                            llSpeedBar.setVisibility(View.VISIBLE);
                            showAutoHighWayBar();
                        }
                    } else if (setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()) ) {

                        // The voltage-warning setting drives the FDM three-way buttons on the 9200
                        // model, and the simple car-voltage row on all others.
                        if (DetectorData.isStrict9200Model()) {
                            TableRowFDM.setVisibility(View.VISIBLE);
                            int voltageWarningOption = PersistentStoreHelper.getDetectorSetting(setting.name());
                            setFDMbtn(voltageWarningOption);
                        } else {
                            TableRowFDM.setVisibility(View.GONE);
                            TableRowCarVoltage.setVisibility(View.VISIBLE);
                        }
                    } else if (setting.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name()) &&
                            DetectorData.isStrictiRAD()) {

                        Logger.d(TAG, "DIR_MOB_IRAD_DETAIL_INFO :" + PersistentStoreHelper.getDetectorSetting(setting.name()));
                        // Only 1 and 0 change the More/Less highlight; other values leave the
                        // buttons as they were.
                        if (PersistentStoreHelper.getDetectorSetting(setting.name()) == 1) {
                            btnMore.setBackgroundResource(R.drawable.left_on);
                            btnLess.setBackgroundResource(R.drawable.right_off);
                        } else if (PersistentStoreHelper.getDetectorSetting(setting.name()) == 0) {
                            btnMore.setBackgroundResource(R.drawable.left_off);
                            btnLess.setBackgroundResource(R.drawable.right_on);
                        }
                    }
                }
            }

            if (DetectorData.isAtomModel()
                    || DetectorData.getModelNum().contains(
                    ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)
                    || DetectorData.isStrict9200Model()) {
                //Nothing to be done
            }
            else
            {
                // Models without the detailed city layout never show it, whatever the loop set.
                relDetailedCityLayout.setVisibility(View.GONE);
            }

            if (DetectorData.isStrict9200Model()
                    || DetectorData.isiRadOther()
                    || DetectorData.isAtomModel()) {
                // Pop and safety rows are hidden on these families even if the loop showed them,
                // so these lines must stay after the loop.
                TableRowPop.setVisibility(View.GONE);
                TableRowSafety.setVisibility(View.GONE);
            }
            if ( DetectorData.isAtomModel()
                    || DetectorData.isStrict9200Model()
                    || DetectorData.isStrictiRAD())
            {
                TableRowVg2.setVisibility(View.GONE);
            }

            //set fdm settings for strict9200
            if(DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())
                TableRowFDM.setVisibility(View.VISIBLE);
            else {
                TableRowFDM.setVisibility(View.GONE);
            }

            //set speed based mute common for i-RIP and others
            if (DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
                TableRowSpeedBasedMute.setVisibility(View.VISIBLE);
                // The mute bar and the toggle follow the same stored 111 rule that onClick writes.
                if(PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()) == 111){
                    llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
                    tgbSpeedBasedMute.setChecked(true);
                }else{
                    llSpeedBasedMuteBar.setVisibility(View.GONE);
                    tgbSpeedBasedMute.setChecked(false);
                }
            } else {
                TableRowSpeedBasedMute.setVisibility(View.GONE);
            }
        } else {
            // Reached when disconnected or on a CDR or CB radio model. It first makes every nested
            // layout visible, so rows hidden by an earlier connected pass come back. It then
            // unchecks all tagged toggles and hides the rows and bars that need live detector
            // values.
            showAllViews(mDocumentView);

            CommunicationProtocol.DetectorSettings[] settings = CommunicationProtocol.DetectorSettings.values();
            for(CommunicationProtocol.DetectorSettings setting:settings)
            {
                MyToggleButton myToggleButtonFound = findMyToggleButton(mDocumentView, setting.name());

                if(myToggleButtonFound!=null)
                {
                    myToggleButtonFound.setChecked(false);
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

            // For these models the band toggles are shown but made non-clickable, and city is
            // drawn as not selected.
            if(DetectorData.isCDRModel()
                    || DetectorData.isCBRadioModel()) {
                relDetailedCityLayout.setVisibility(View.GONE);
                tgbXBand.setClickable(false);
                tgbKBand.setClickable(false);
                tgbKaBand.setClickable(false);
                btnCity.setBackgroundResource(R.drawable.left_off);
                setHighwayBtnOff(true);
                llSpeedBar.setVisibility(View.GONE);
            }
        }

        //Quiet drive only for 9200 and iRAD models
        if(DetectorData.isStrict9200Model() || DetectorData.isStrictiRAD()){
            TableRowQuietDrive.setVisibility(View.VISIBLE);
        } else {
            TableRowQuietDrive.setVisibility(View.GONE);
        }

        // The car-voltage row is hidden for CDR, CB radio and the 9200 model without the strict
        // check. It is forced visible on the strict-check model. For other models it keeps
        // whatever earlier steps set.
        if(DetectorData.isCDRModel()
                || DetectorData.isCBRadioModel()
                || (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()))
        {
            TableRowCarVoltage.setVisibility(View.GONE);
        } else {
            if(DetectorData.isStrictiRAD()){
                TableRowCarVoltage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Despite the parameter name, true draws the highway segment as not selected, and false draws
     * it as selected. On the 9200 model highway is the middle segment and auto is also reset to
     * off. On other models highway is the right segment, and the auto button is hidden entirely.
     */
    private void setHighwayBtnOff(boolean isHighway) {
        if (DetectorData.isStrict9200Model()) {
            if (isHighway) {
                btnHighway.setBackgroundResource(R.drawable.middle_off);
            } else {
                btnHighway.setBackgroundResource(R.drawable.middle_on);
            }
            btnAuto.setBackgroundResource(R.drawable.right_off);
        } else {
            if (isHighway) {
                btnHighway.setBackgroundResource(R.drawable.right_off);
            } else {
                btnHighway.setBackgroundResource(R.drawable.right_on);
            }
            btnAuto.setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first search for the first TableRow whose content description equals the given name. A
     * TableRow is tested as a match and never searched inside. Other view groups are searched
     * recursively, and null is returned when nothing matches.
     */
    private TableRow findTableRowToHide(ViewGroup aViewGroup,
                                        String tableRowDescription) {
        TableRow result = null;
        for (int index = 0; index < aViewGroup.getChildCount(); index++) {
            View child = aViewGroup.getChildAt(index);
            if (child instanceof TableRow) {
                if (child.getContentDescription() != null) {
                    if (child.getContentDescription().equals(tableRowDescription)) {
                        return (TableRow) child;
                    }
                }
            } else if (child instanceof ViewGroup) {
                // The search stops at the first nested match, so when two rows share a
                // description, the one earlier in child order wins.
                result = findTableRowToHide((ViewGroup) child, tableRowDescription);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Depth-first search for the first MyToggleButton tagged with the given name. Child view
     * groups are searched before the leaf test, and null means no match. The leaf test calls
     * equals on the button's description, so every MyToggleButton it reaches needs a non-null
     * description.
     */
    private MyToggleButton findMyToggleButton(ViewGroup aViewGroup,
                                              String tableRowDescription) {
        MyToggleButton result = null;
        for (int index = 0; index < aViewGroup.getChildCount(); index++) {
            View child = aViewGroup.getChildAt(index);
            if (child instanceof ViewGroup) {
                result = findMyToggleButton((ViewGroup) child, tableRowDescription);
                if (result != null) {
                    return (MyToggleButton) result;
                }
            } else if (child instanceof MyToggleButton && child
                    .getContentDescription().equals(tableRowDescription)) {
                return (MyToggleButton) child;
            }
        }
        return null;
    }

    /**
     * Makes every nested view group visible, recursing through the tree. Leaf views keep their own
     * visibility, and the group passed in is not changed itself.
     */
    private void showAllViews(ViewGroup aViewGroup) {
        for (int index = 0; index < aViewGroup.getChildCount(); index++) {
            View child = aViewGroup.getChildAt(index);
            if (child instanceof ViewGroup) {
                child.setVisibility(View.VISIBLE);
                showAllViews((ViewGroup) child);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops references held by the old view tree before InitializeControl inflates a fresh
        // layout and reapplies settings. The receiver was registered once in onCreate and stays
        // registered.
        MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
        InitializeControl();
        // The slide menu is redrawn for the new layout only if it was open.
        reinitSlidesIfNecessary();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no broadcast reaches a destroyed screen.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and every other key both go to the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen gives up the auto-lock hold and marks the app as in the background.
        // onResume reverses both.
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
        // Settings are reapplied on every resume, so values changed on other screens or by the
        // detector while paused are shown.
        setSettings();
    }

    @Override
    void swipeLeft() {
        Intent intent = new Intent(CobraApplication.getAppContext(),
                GPSAlertSettings.class);
        startActivity(intent);
        finish();
    }

    @Override
    void swipeRight() {
        Intent intent = new Intent(CobraApplication.getAppContext(),
                UserSettingsActivity.class);
        startActivity(intent);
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
        // Map availability is read fresh on each tap. The map item opens the map screen when
        // available, and the dashboard otherwise.
        boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
        Intent intent = new Intent();
        switch (itemId) {
            case R.id.item_map:
                if (mapAvailable) {
                    intent.setClass(
                            CobraApplication.getAppContext(),
                            MapViewActivity.class);
                } else {
                    intent.setClass(
                            CobraApplication.getAppContext(),
                            DashboardActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            // Address search is started by broadcast, and this screen stays open.
            case R.id.item_get_direction:
                Intent addressIntent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(addressIntent);
                break;
            case R.id.item_devices:
                // The devices, store and about items finish this screen before opening the next
                // one; the map item does not.
                finish();
                intent.setClass(
                        CobraApplication.getAppContext(),
                        DeviceListActivity.class
                );
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_store:
                finish();
                intent.setClass(
                        CobraApplication.getAppContext(),
                        InAppItemsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_about:
                finish();
                intent.setClass(CobraApplication.getAppContext(),
                        AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the slide menu with the current connection text.
     */
    public void onSlide(View view) {
        // The header text is refreshed before showing so it reflects the connection state at the
        // moment of the tap.
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        leftSlideMenu.show(true, this, 333, 3);
    }

    /**
     * Redraws the open menu only when the connection text differs from what the header shows. It
     * hides the menu, sets the new text and shows it again, all with the first argument false.
     * Exceptions from the redraw are ignored, so a failed redraw leaves the menu as it was.
     */
    private void refreshSlideMenuTitles() {
        String connectionText = DetectorData.getConnectionText();
        //if the menu is up and the text needs to be updated, redraw the slide menu
        if ( leftSlideMenu != null &&
                leftSlideMenu.menuIsShown &&
                !connectionText.equals(leftSlideMenu.getHeaderText()) ) {
            try {
                leftSlideMenu.hide(false, this, 1);
                leftSlideMenu.setHeaderText(connectionText);
                leftSlideMenu.show(false, this, 1, 3);
            } catch (Exception ex) { }
        }
    }

    /**
     * Called after a rotation and on resume. It hides and reshows an open menu so it is laid out
     * again, and prints any exception instead of letting it reach the lifecycle method.
     */
    private void reinitSlidesIfNecessary() {
        //if the menu is up, redraw the slide menu
        if ( leftSlideMenu != null &&
                leftSlideMenu.menuIsShown ) {

            try {
                leftSlideMenu.hide(true, this, 1);
                leftSlideMenu.show(true, this, 1, 3);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles the internal broadcasts registered in onCreate. Connection, city-mode and
     * new-settings messages rebuild the screen through setSettings. Only connect and disconnect
     * also refresh the slide-menu header, because the connection text changes only then. APP_EXIT
     * finishes the screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive");
            final String action = intent.getAction();
            Logger.d(TAG, "CL: action = " + action);

            if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
                setSettings();
                if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                        || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
                    refreshSlideMenuTitles();
                }

            } else if (action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
                finish();

            } else if (action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
                // The value read here is not stored; onSlideMenuItemClick reads the flag again on
                // each tap.
                CobraApplication.sharedInstance().isMapAvailable.get();

            }
        }
    };

    /**
     * Plays the given clip only when the stored voice mode matches the voice_phone string,
     * compared without regard to case.
     */
    private void playSoundForSetting(int rawId) {

        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(
                CobraApplication.getAppContext().getString(R.string.voice_phone)))
            AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, rawId, -1);
    }

    /**
     * The parameter carries the FDM setting value, not a resource id. 111 plays an on clip and 102
     * an off clip, and any other value, such as 97, plays nothing. A stored voice-mode setting of
     * 118 selects the voice clips; any other value selects tones.
     */
    private void playSoundForFDMSetting(int rawId) {
        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(
                CobraApplication.getAppContext().getString(R.string.voice_phone))) {
            int voiceMode = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());
            if (voiceMode == 118) {
                if (rawId == 111)
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.voice_on, -1);
                else if (rawId == 102)
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.voice_off, -1);
            } else {
                if (rawId == 111)
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.tone_on, -1);
                else if (rawId == 102)
                    AlertAudioManager.playSound(AudioManager.STREAM_SYSTEM, R.raw.tone_off, -1);
            }
        }
    }

    /**
     * Re-syncs the auto speed bar with the stored speed, using the same MIN offset as
     * InitializeControl. A stored 60 sets progress 40 and the label "60" plus the speed units.
     */
    private void showAutoHighWayBar() {

        int progressCityHWSpeed = PersistentStoreHelper.getAutoCityHWSpeedValue();
        sbSpeedValue.setProgress(progressCityHWSpeed - MIN);
        tvSpeedValue = findViewById(R.id.speed_value);
        tvSpeedValue.setText(progressCityHWSpeed + " " + PersistentStoreHelper.getSpeedUnits());

    }


    /**
     * Sets one band row and toggle from the device's band-enable list. Only supported entries of
     * CHECK type whose type name equals bandName are used. They are on when selectedValue is
     * neither Integer.MIN_VALUE nor 0. Both KA_BAND and KA_BAND_SUPERWIDE drive the Ka toggle, and
     * setSettings calls them in that order, so when both are supported the superwide state is the
     * one left showing.
     */
    void BandRadarEscort(String bandName, TableRow TableRowDev) {
        final RadarBandEnable[] bands = RadarSettingsManager.getInstance().getBandEnables();
        for (int i = 0; i < bands.length; i++) {
            RadarBandEnable band = bands[i];
            if (band != null && band.supported) {
                switch (band.type.getPreferenceType()) {
                    case CHECK:
                        boolean bChecked = false;
                        if (band.type.name().equals(bandName)) {
                            bChecked = (band.selectedValue != Integer.MIN_VALUE
                                    && band.selectedValue != 0) ? true : false;
                            switch (band.type.name()) {
                                case "X_BAND":
                                    // The matched row is made visible even if setSettings hid it a
                                    // moment earlier for a never-set stored value.
                                    TableRowDev.setVisibility(View.VISIBLE);
                                    tgbXBand.setChecked(bChecked);
                                    break;
                                case "K_BAND":
                                    TableRowDev.setVisibility(View.VISIBLE);
                                    tgbKBand.setChecked(bChecked);
                                    break;
                                case "KA_BAND":
                                    TableRowDev.setVisibility(View.VISIBLE);
                                    tgbKaBand.setChecked(bChecked);
                                    break;
                                case "KA_BAND_SUPERWIDE":
                                    TableRowDev.setVisibility(View.VISIBLE);
                                    tgbKaBand.setChecked(bChecked);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Not-connected overlay built from iradardevicealert, filling the screen.
     */
    private void alertDialog() {
        // Lays the not-connected notice over the screen; its close button only hides it, and
        // onClick shows the same notice again on the next tap.
        inflater = getLayoutInflater();
        // The overlay is added on top of the current content view rather than replacing it, so the
        // settings screen stays underneath.
        tmpView = inflater.inflate(R.layout.iradardevicealert, null);
        addContentView(tmpView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alertCloseButton = tmpView.findViewById(R.id.iradar_alert_close_button);
        alertCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tmpView.setVisibility(View.GONE);
            }
        });
    }
}
