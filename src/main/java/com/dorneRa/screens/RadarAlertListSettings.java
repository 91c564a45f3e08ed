/*
 * Renders and edits the radar detector's alert settings: band toggles, city/highway/auto or
 * sensitivity selectors, forward-distance and detail buttons, and two speed sliders.
 * InitializeControl binds the views, then setSettings reads PersistentStoreHelper and the detected
 * model (DetectorData) to decide which rows are visible and which segments are lit. onClick turns
 * a tap into stored values, detector packets written through BTManager, and voice prompts gated on
 * the voice mode. Rows and toggles are tagged with setting names in their content descriptions,
 * and recursive finders look them up by those names. setSettings runs again on resume and whenever
 * a local broadcast reports a connection change or new settings.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.CommunicationProtocol.DetectorSettings;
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
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

/**
 * swipeLeft and swipeRight override hooks of FlingActivity and move to the neighbouring settings
 * screens. Slide-menu selections arrive through onSlideMenuItemClick, which is the reason for
 * implementing the listener interface.
 */
public class RadarAlertListSettings extends FlingActivity implements SlideMenuInterface.OnSlideMenuItemClickListener{
    private static final String TAG = "RadarAlertSettings";

    private final int step =1;
    /**
     * MAX and MIN bound the auto city/highway speed slider. Its bar runs from 0 to MAX - MIN (80),
     * and the value shown and stored is progress + MIN, so 20 to 100. For example, progress 35 is
     * shown and saved as 55. The speed-based mute slider uses 0 to MAX with no offset.
     */
    private final int MAX = 100;
    private final int MIN = 20;

    /**
     * Cast from the static application context once at construction. onPause and onResume still
     * check it for null before using it.
     */
    private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Hold the city-mode sub-selector row and the sensitivity row. setSettings and onClick swap
     * these two, and the speed bar, between visible and gone depending on model and mode.
     */
    RelativeLayout relDetailedCityLayout  = null;
    RelativeLayout relDetailedSensitivityLayout  = null;
    /**
     * Each row gets a DetectorSettings name as its content description in InitializeControl.
     * findTableRowToHide locates rows by that string during the per-setting loop in setSettings,
     * and the same fields are also shown or hidden directly by model checks.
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

    /**
     * Segmented controls with no checked state. Selection is shown purely by swapping each
     * button's background between the *_on and *_off drawables, so every handler that lights one
     * segment also turns off its siblings.
     */
    private Button btnCity, btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax, btnHighway, btnAuto,
            btnOn, btnOff, btnAdvanced,  btnMore, btnLess ,btnSenLow , btnSenMedium, btnSenHigh, btnSenAuto;

    /**
     * Toggles whose content description is the setting name, so findMyToggleButton can match them
     * to a DetectorSettings or NonDetectorSettings entry. tgbSpeedBasedMute is the only toggle
     * that onClick itself acts on.
     */
    private MyToggleButton tgbXBand, tgbKBand, tgbKuBand, tgbKaBand, tgbVG2, tgbPOP, tgbSafetyAlert, tgbLowCarVoltage, tgbSpeedBasedMute, tgbQuietDrive;
    /**
     * Info buttons carry the setting name as content description, and onClick passes that name to
     * BandUnitInfoScreen. The last four fields are the bottom-bar navigation buttons plus the
     * close button of the not-connected overlay.
     */
    private ImageButton imgInfoCityHwy, imgInfoXBand, imgInfoKBand, imgInfoKuBand, imgInfoKaBand, imgInfoVG2, imgInfoPOP,imgInfoFDM,imgInfoAlertDetail,
                        imgInfoSafetyAlert,imgInfoLowCarVoltage,imgInfoSpeedBasedMute,alertCloseButton,userSettingsButton,alertSettingsButton,
                        gpsSettingsButton,unitInfoSettingsButton,imgQuietDrive;

    public RadarAlertListSettings() {
        super();
    }

    private TextView tvFiltering;


    /**
     * sbSpeedValue sets the auto city/highway speed (stored with the MIN offset), while
     * sbSpeedBaseValue sets the speed-based mute threshold (stored as its raw progress). Each sits
     * inside the matching LinearLayout, whose visibility the code toggles.
     */
    private SeekBar sbSpeedValue,sbSpeedBaseValue;
    private LinearLayout llSpeedBar,llSpeedBasedMuteBar;
    private TextView tvSpeedValue,tvSpeedBaseValue;

    /**
     * tmpView is the not-connected overlay. It stays null until the first disconnected tap, and
     * after that the same view is shown again instead of a new one being inflated.
     */
    private LayoutInflater inflater = null;
    private View tmpView = null;

    /**
     * Handler for left slide menu.
     */
    private LeftSlideMenu leftSlideMenu = null;

    /**
     * The views are bound before the receiver is registered because every broadcast it handles
     * ends in setSettings, which dereferences the bound fields. onDestroy unregisters the
     * receiver.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitializeControl();
        // register for broadcast from the activity
        IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        // Registered on the application-wide LocalBroadcastManager, so the receiver stays live
        // until onDestroy, including while the activity is paused.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
    }

    /** Initialize all the Views. */
    private void InitializeControl() {
        // Also called from onConfigurationChanged. Each call sets a fresh content view and rebinds
        // every view field and listener to it, then ends by applying stored settings through
        // setSettings.
        Logger.d(TAG, "InitializeControl");
        setContentView(R.layout.iradaralertsettings);

        // Left side menu
        leftSlideMenu = findViewById(R.id.alertSettingsLeftSlideMenu);
        // The slide menu is initialised with the main menu resource and this activity as its click
        // listener, which routes selections to onSlideMenuItemClick.
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

        CobraApplication.sharedInstance().isMapAvailable.get();

        relDetailedCityLayout = findViewById(R.id.relDetailedCityModeLayout);
        relDetailedSensitivityLayout = findViewById(R.id.relDetailedSensitivityLayout);

        relDetailedSensitivityLayout.setIgnoreGravity(8);
        TableRowQuietDrive=findViewById(R.id.TableRowQuietDrive);
        // The content description written here is the key that setSettings and findTableRowToHide
        // use to pair this row with a setting. If two rows share a description, the lookup returns
        // the first one in layout order.
        TableRowQuietDrive.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());

        TableRowX=findViewById(R.id.TableRowX);
        TableRowX.setContentDescription(DetectorSettings.DIR_MOB_IRAD_X_BAND.name());

        TableRowK=findViewById(R.id.TableRowK);
        TableRowK.setContentDescription(DetectorSettings.DIR_MOB_IRAD_K_BAND.name());

        TableRowKa=findViewById(R.id.TableRowKa);
        TableRowKa.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());

        TableRowKu=findViewById(R.id.TableRowKu);
        TableRowKu.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());

        TableRowVg2=findViewById(R.id.TableRowVg2);
        TableRowVg2.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());

        TableRowPop=findViewById(R.id.TableRowPop);
        TableRowPop.setContentDescription(DetectorSettings.DIR_MOB_IRAD_POP.name());

        TableRowSafety=findViewById(R.id.TableRowSafety);
        TableRowSafety.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());

        TableRowCarVoltage=findViewById(R.id.TableRowCarVoltage);
        TableRowCarVoltage.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());

        TableRowSpeedBasedMute=findViewById(R.id.TableRowSpeedBasedMute);
        TableRowSpeedBasedMute.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());



        TableRowFDM=findViewById(R.id.TableRowFDM);
        TableRowFDM.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        // The FDM and detail rows start hidden. setSettings makes them visible again only for the
        // models it singles out: FDM for the 9200, and the detail row for strict iRAD.
        TableRowFDM.setVisibility(View.GONE);

        TableRowDetail = findViewById(R.id.TableRowDetail);
        TableRowDetail.setContentDescription(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());
        TableRowDetail.setVisibility(View.GONE);

        ////City Mode Buttons
        btnCity = findViewById(R.id.btnCity);
        btnCityX = findViewById(R.id.btnCityX);
        btnCityXAndK = findViewById(R.id.btnCityXAndK);
        btnCityXAndKAndKA = findViewById(R.id.btnCityXAndKAndKA);
        btnCityMax = findViewById(R.id.btnCityMax);

        // Highway and Auto Button values
        btnHighway = findViewById(R.id.btnHighway);
        btnAuto = findViewById(R.id.btnAuto);

        // Alert detail buttons
        btnMore= findViewById(R.id.btnMore);
        btnLess= findViewById(R.id.btnLess);


        //Sensitivity value
        btnSenLow = findViewById(R.id.btnSenLow);
        btnSenMedium = findViewById(R.id.btnSenMedium);
        btnSenHigh = findViewById(R.id.btnSenHigh);
        btnSenAuto = findViewById(R.id.btnSenAuto);


        tvFiltering = findViewById(R.id.tvFiltering);
        //Forward Distance mode Buttons
        btnOn = findViewById(R.id.btnFDMon);
        btnOff = findViewById(R.id.btnFDMoff);
        btnAdvanced = findViewById(R.id.btnFDMadv);

        // Toggle Buttons for aleet bands
        tgbQuietDrive = findViewById(R.id.tgbQuietDrive);
        tgbQuietDrive.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());
        tgbXBand = findViewById(R.id.tgbXBand);
        tgbXBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_X_BAND.name());
        tgbKBand = findViewById(R.id.tgbKBand);
        tgbKBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_K_BAND.name());
        tgbKuBand = findViewById(R.id.tgbKuBand);
        tgbKuBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());
        tgbKaBand = findViewById(R.id.tgbKaBand);
        tgbKaBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());

        tgbVG2 = findViewById(R.id.tgbVG2);
        tgbVG2.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());
        tgbPOP = findViewById(R.id.tgbPOP);
        tgbPOP.setContentDescription(DetectorSettings.DIR_MOB_IRAD_POP.name());
        tgbSafetyAlert  = findViewById(R.id.tgbSafetyAlert);
        tgbSafetyAlert .setContentDescription(DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
        tgbLowCarVoltage = findViewById(R.id.tgbLowCarVoltage);
        tgbLowCarVoltage.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());

        tgbSpeedBasedMute = findViewById(R.id.tgbSpeedBasedMute);
        tgbSpeedBasedMute.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());

        //City and Highway Info button
        imgInfoCityHwy = findViewById(R.id.iradar_city_hwy_infobutton);
        imgInfoCityHwy.setContentDescription(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());

        imgQuietDrive= findViewById(R.id.iradar_quiet_drive_info_button);
        imgQuietDrive.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());

        // X, K, Ka, Ku band info button
        imgInfoXBand = findViewById(R.id.iradar_xband_infobutton);
        imgInfoXBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_X_BAND.name());
        imgInfoKBand = findViewById(R.id.iradar_kband_infobutton);
        imgInfoKBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_K_BAND.name());
        imgInfoKuBand = findViewById(R.id.iradar_kuband_infobutton);
        imgInfoKuBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());
        imgInfoKaBand = findViewById(R.id.iradar_kaband_infobutton);
        imgInfoKaBand.setContentDescription(DetectorSettings.DIR_MOB_IRAD_KA_BAND .name());
        // VG2, POP info button
        imgInfoVG2 = findViewById(R.id.iradar_vg2_infobutton);
        imgInfoVG2.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VG2.name());
        imgInfoAlertDetail = findViewById(R.id.iradar_alert_detail_infobutton);
        imgInfoAlertDetail.setContentDescription(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());

        imgInfoPOP = findViewById(R.id.iradar_pop_infobutton);
        imgInfoPOP.setContentDescription(DetectorSettings.DIR_MOB_IRAD_POP.name());

        // Safety Alert, Low Cat Voltage info button
        imgInfoSafetyAlert = findViewById(R.id.iradar_safetyalert_infobutton);
        imgInfoSafetyAlert.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());

        imgInfoLowCarVoltage = findViewById(R.id.iradar_lowcarvaltage_infobutton);
        imgInfoLowCarVoltage.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());

        imgInfoSpeedBasedMute= findViewById(R.id.iradar_speedbasedmute_infobutton);
        imgInfoSpeedBasedMute.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());

        //FDM info button
        imgInfoFDM= findViewById(R.id.iradar_FDM_info_button);
        imgInfoFDM.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());

        // AUTO FOR HIGHWAY AND CITY

        llSpeedBar= findViewById(R.id.llAuto);
        sbSpeedValue = findViewById(R.id.speedSeekBar);
        // The bar is zero-based, so the 20–100 speed range is shifted down by MIN. The bar holds
        // 0–80, and MIN is added back whenever the value is shown or stored.
        sbSpeedValue.setMax(MAX - MIN);

        // The variable is named for volume but holds the saved auto city/highway speed. A stored
        // 55 gives progress 35 and the label "55 " followed by the unit text.
        int prevVolumeValue = PersistentStoreHelper.getAutoCityHWSpeedValue();

        sbSpeedValue.setProgress(prevVolumeValue - MIN);
        tvSpeedValue = findViewById(R.id.speed_value);
        tvSpeedValue.setText(prevVolumeValue+" " + PersistentStoreHelper.getSpeedUnits());

        // onProgressChanged only refreshes the label. The value is written to storage in
        // onStopTrackingTouch, when the finger lifts, so dragging stores one value and setProgress
        // calls made in code store nothing.
        sbSpeedValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                tvSpeedValue.setText(progress + MIN+" " + PersistentStoreHelper.getSpeedUnits());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PersistentStoreHelper.setAutoCityHWSpeedValue(sbSpeedValue.getProgress() + MIN);
            }
        });

        // SPEED BASED MUTE

        llSpeedBasedMuteBar = findViewById(R.id.llSpeedBasedMute);
        sbSpeedBaseValue = findViewById(R.id.speedBasedMuteSeekBar);
        // The mute slider has no offset: progress 0–100 is both the displayed and the stored
        // value.
        sbSpeedBaseValue.setMax(MAX);

        int prevVolumeValue1 = PersistentStoreHelper.getSpeedBasedMuteValue();

        sbSpeedBaseValue.setProgress(prevVolumeValue1);

        tvSpeedBaseValue = findViewById(R.id.speed_base_value);
        tvSpeedBaseValue.setText(prevVolumeValue1+" " + PersistentStoreHelper.getSpeedBasedMuteUnits());

        // As with the speed slider, the label follows every change but PersistentStoreHelper is
        // written only when touch tracking stops.
        sbSpeedBaseValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                tvSpeedBaseValue.setText(progress+" "+ PersistentStoreHelper.getSpeedUnits());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PersistentStoreHelper.setSpeedBasedMuteValue(sbSpeedBaseValue.getProgress());
            }
        });

        // Both speed bars are hidden for models outside showSpeedBasedControls. For the 9200 and
        // iRad-other models, setSettings decides their visibility afterwards from the stored mode
        // and the speed-based mute flag.
        if(!showSpeedBasedControls()) {
            llSpeedBar.setVisibility(View.GONE);
            llSpeedBasedMuteBar.setVisibility(View.GONE);
        }

        // Runs after every view and listener is bound, because it reads and writes nearly all of
        // the fields above.
        setSettings();

        userSettingsButton  = findViewById(R.id.iradar_usersetting_button);
        // Each navigation button starts its screen and then finishes this one, so the settings
        // screens replace each other rather than piling up on the back stack.
        userSettingsButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CobraApplication.getAppContext(), UserSettingsActivity.class);
                startActivity(i);
                finish();
            }
        });

        alertSettingsButton  = findViewById(R.id.iradar_alertsetting_button);
        // This button stands for the current screen, so it is shown in its highlighted image and
        // its click handler does nothing.
        alertSettingsButton.setImageResource(R.drawable.alert_settings_screen_alert_settings_hover);
        alertSettingsButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        gpsSettingsButton  = findViewById(R.id.iradar_gpssetting_button);
        gpsSettingsButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
                startActivity(i);
                finish();
            }
        });

        unitInfoSettingsButton  = findViewById(R.id.iradar_unitinfo_button);
        unitInfoSettingsButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CobraApplication.getAppContext(), UnitInfoScreen.class);
                startActivity(i);
                finish();
            }
        });

    }

    /**
     * True for the strict 9200 model or the iRad-other model. It gates both the initial visibility
     * of the speed bars and whether a tap on tgbSpeedBasedMute has any effect.
     */
    private boolean showSpeedBasedControls() {
        return DetectorData.isStrict9200Model() || DetectorData.isiRadOther();
    }

    /**
     * The branches are checked in a fixed order: info image buttons first, then the connection
     * check, then the CDR/CB radio block, then toggles and buttons. Because of that order, info
     * screens open even while disconnected, but no setting changes without a connected detector.
     */
    public void onClick(View view) {

        if (view instanceof ImageButton) {
            Intent i = new Intent(CobraApplication.getAppContext(), BandUnitInfoScreen.class);
            // The setting name taken from the view's content description is passed as the extra.
            // The key is a literal string, so a reader has to use the same literal.
            i.putExtra("ContentDescriptionExtraStringKey", view.getContentDescription());
            startActivity(i);
        } else {
            Logger.d(TAG, "CL: onClick, BTData.isDeviceConnected() = " + BTData.isDeviceConnected());
            if (!BTData.isDeviceConnected()) {
                // The first disconnected tap builds the overlay through alertDialog. Later taps
                // only make the existing overlay visible again, because its close button merely
                // hides it.
                if (tmpView == null) {
                    alertDialog();
                } else {
                    tmpView.setVisibility(View.VISIBLE);
                }
                return;
            }

            // Disable control area

            if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel()){
                return;
            }

            if (view instanceof MyToggleButton) {
                if (view == tgbSpeedBasedMute && showSpeedBasedControls()) {
                    // Flips the stored flag between 111 and 102. A stored 111 becomes 102 and
                    // hides the mute bar; any other value, including one never set, becomes 111
                    // and shows the bar. The location manager is called after the store write, so
                    // it sees the new value.
                    if (PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name()) == 111) {
                        PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name(), 102);
                        llSpeedBasedMuteBar.setVisibility(View.GONE);
                    }else{
                        PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name(), 111);
                        llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
                    }
                    CobraLocationManager.getInstance().updateSpeedBasedSettingsToDetector();
                }
            }else{
                if (view instanceof Button) {
                    // Atom, 7800 and strict 9200 models get the detailed city sub-selector. The
                    // 9200 lights City locally, the others call setCityMode(false), and all of
                    // them then restore the last saved sub-mode buttons. Every other model goes
                    // through setCityMode(true) without the sub-selector.
                    if (view == btnCity) {
                        Logger.i("DetailedCityModeHelper", "btnCity pressed on alert settings");

                        if (DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)|| DetectorData.isStrict9200Model()) {
                            llSpeedBar.setVisibility(View.GONE);
                            relDetailedCityLayout.setVisibility(View.VISIBLE);
                            if(DetectorData.isStrict9200Model()) {
                                btnCity.setBackgroundResource(R.drawable.left_on);
                                btnHighway.setBackgroundResource(R.drawable.middle_off);
                                btnAuto.setBackgroundResource(R.drawable.right_off);
                            }else {
                                DetailedCityModeHelper.setCityMode(false);
                            }
                            DetailedCityModeHelper.setCityModeToLastSaved(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        } else {
                            DetailedCityModeHelper.setCityMode(true);
                        }

                        // Voice prompts play only when the stored voice mode equals the
                        // voice_phone string, ignoring case. The same gate appears in
                        // playSoundForSetting.
                        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                            if(DetectorData.isStrict9200Model()){
                                // On the 9200 the prompt follows the last saved city sub-mode. An
                                // unknown or never-set mode is treated as 120 and plays the city
                                // clip, 109 plays the city-max clip, and any other value plays
                                // nothing.
                                int savLastSelectedCity = DetailedCityModeHelper.getLastSelectedCityMode();
                                if(savLastSelectedCity == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal()){
                                    savLastSelectedCity = 120;
                                }
                                if(savLastSelectedCity == 120){
                                    AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                                }else if(savLastSelectedCity == 109){
                                    AlertAudioManager.playSound(1,R.raw.voice_city_max, -1);
                                }
                            }else{
                                AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                            }
                        }
                    } else if (view == btnHighway) {
                        // Highway hides both the city sub-selector and the speed bar before the
                        // helper switches modes. setHighwayBtnOff(false) then lights the highway
                        // segment.
                        relDetailedCityLayout.setVisibility(View.GONE);
                        llSpeedBar.setVisibility(View.GONE);
                        DetailedCityModeHelper.setHighwaymode(btnCity, btnHighway);
                        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                            AlertAudioManager.playSound(1, R.raw.voice_highway, -1);
                        }
                        setHighwayBtnOff(false);
                    } else if (view == btnAuto) {
                        // The local display switches to Auto (speed bar shown and seeded, Auto
                        // segment lit) only when the stored city mode is neither 72 nor 67. The
                        // helper's setAutoCityHW runs in either case.
                        if (!(PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 72 ||
                                PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 67)) {
                            relDetailedCityLayout.setVisibility(View.GONE);
                            llSpeedBar.setVisibility(View.VISIBLE);
                            showAutoHighWayBar();
                            btnCity.setBackgroundResource(R.drawable.left_off);
                            btnHighway.setBackgroundResource(R.drawable.middle_off);
                            btnAuto.setBackgroundResource(R.drawable.right_on);
                        }
                        DetailedCityModeHelper.setAutoCityHW();
                    } else if (view == btnCityX) {
                        // Each city sub-mode button lets the helper update both the mode and all
                        // four sub-mode backgrounds. The voice clip names the chosen bands, except
                        // that on the 9200 the X button plays the plain city clip.
                        DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        if(DetectorData.isStrict9200Model()) {
                            playSoundForSetting(R.raw.voice_city);
                        }else{
                            playSoundForSetting(R.raw.voice_city_x);
                        }

                    } else if (view == btnCityXAndK) {
                        DetailedCityModeHelper.setCityModeXandK(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        playSoundForSetting(R.raw.voice_city_x_k);
                    } else if (view == btnCityXAndKAndKA) {
                        DetailedCityModeHelper.setCityModeXandKandKa(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        playSoundForSetting(R.raw.voice_city_x_k_ka);
                    } else if (view == btnCityMax) {
                        DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        playSoundForSetting(R.raw.voice_city_max);
                    } else if (view == btnOn) {
                        // The three FDM buttons share one sequence: send a menu packet for the
                        // VOLTAGE_WARNING setting with the chosen value, play the confirmation,
                        // store the same value, and relight the buttons through setFDMbtn. The
                        // value 97 is sent and stored, but playSoundForFDMSetting plays nothing
                        // for it.
                        byte[] packet = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 111);
                        BTManager.getInstance().write(packet);
                        playSoundForFDMSetting(111);
                        PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 111);
                        setFDMbtn(111);
                    } else if (view == btnOff) {
                        byte[] packet = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 102);
                        BTManager.getInstance().write(packet);
                        playSoundForFDMSetting(102);
                        PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 102);
                        setFDMbtn(102);
                    } else if (view == btnAdvanced) {
                        byte[] packet = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 97);
                        BTManager.getInstance().write(packet);
                        playSoundForFDMSetting(97);
                        PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 97);
                        setFDMbtn(97);
                    } else if (view == btnMore) {
                        // The More/Less pair writes the DETAIL_INFO setting as 1 or 0, both to the
                        // detector and to the store. That is why setSettings treats a stored 0 for
                        // this setting as a real value rather than as never set.
                        btnMore.setBackgroundResource(R.drawable.left_on);
                        btnLess.setBackgroundResource(R.drawable.right_off);
                        byte[] packet = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.getSetting(), 1);
                        BTManager.getInstance().write(packet);

                        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                            AlertAudioManager.playSound(1, R.raw.more_details, -1);
                        }
                        PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 1);

                    } else if (view == btnLess) {
                        btnLess.setBackgroundResource(R.drawable.right_on);
                        btnMore.setBackgroundResource(R.drawable.left_off);

                        byte[] packet = PacketProcessing.constructMenuModePacket(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.getSetting(), 0);
                        BTManager.getInstance().write(packet);

                        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                            AlertAudioManager.playSound(1, R.raw.less_details, -1);
                        }
                        PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 0);

                    } else if (view == btnSenAuto) {
                        if (PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 72
                                || PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 67
                                || PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 77) {

                            // Swaps the city sub-selector and speed bar for the sensitivity row
                            // and lights only its Auto segment before calling the helper.
                            relDetailedCityLayout.setVisibility(View.GONE);
                            relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                            llSpeedBar.setVisibility(View.GONE);
                            btnSenLow.setBackgroundResource(R.drawable.left_off);
                            btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                            btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                            btnSenAuto.setBackgroundResource(R.drawable.right_on);
                            playSoundForSetting(R.raw.auto);
                            DetailedCityModeHelper.setSensitivityAuto(false);
                        }
                    } else if (view == btnSenHigh) {
                        // High sensitivity is carried out through the highway path: the helper's
                        // setHighwaymode plus setHighwayBtnOff(false), with the sensitivity
                        // segments relit to show High.
                        relDetailedCityLayout.setVisibility(View.GONE);
                        relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                        llSpeedBar.setVisibility(View.GONE);
                        btnSenLow.setBackgroundResource(R.drawable.left_off);
                        btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                        btnSenHigh.setBackgroundResource(R.drawable.middle_on);
                        btnSenAuto.setBackgroundResource(R.drawable.right_off);
                        DetailedCityModeHelper.setHighwaymode(btnCity, btnHighway);

                        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                            AlertAudioManager.playSound(1, R.raw.high_sensitivity, -1);
                        }
                        setHighwayBtnOff(false);
                    } else if (view == btnSenLow) {
                        // Low sensitivity reuses the city-max mode through the helper, so the
                        // stored city mode ends up as whatever setCityModeMax writes.
                        relDetailedCityLayout.setVisibility(View.GONE);
                        relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                        llSpeedBar.setVisibility(View.GONE);

                        btnSenLow.setBackgroundResource(R.drawable.left_on);
                        btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                        btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                        btnSenAuto.setBackgroundResource(R.drawable.right_off);

                        DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                            AlertAudioManager.playSound(1, R.raw.low_sensitivity, -1);
                        }
                    } else if (view == btnSenMedium) {
                        // Medium sensitivity reuses city X mode. The clip depends on the model: a
                        // 9200 that is not strict iRAD plays the city clip, strict iRAD plays the
                        // medium clip, and every other model plays the city-X clip.
                        relDetailedCityLayout.setVisibility(View.GONE);
                        relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                        llSpeedBar.setVisibility(View.GONE);

                        btnSenLow.setBackgroundResource(R.drawable.left_off);
                        btnSenMedium.setBackgroundResource(R.drawable.middle_on);
                        btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                        btnSenAuto.setBackgroundResource(R.drawable.right_off);

                        DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);

                        if(DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
                            playSoundForSetting(R.raw.voice_city);
                        }else if(DetectorData.isStrictiRAD()){
                            playSoundForSetting(R.raw.medium_sensitivity);
                        }else {
                            playSoundForSetting(R.raw.voice_city_x);
                        }

                    }
                }
            }
        }
    }


    @SuppressWarnings("unused")
    private void setQuietmode() {
        Logger.i(TAG, "setQuietmode");
        byte[] packetToSend = null;

        if (PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) ==
                104) {
            packetToSend = PacketProcessing.constructMenuModePacket(
                    DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 104, true);

        } else {
            int cityMode = DetailedCityModeHelper.getLastSelectedCityMode();
            packetToSend = PacketProcessing.constructMenuModePacket(
                    DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), cityMode, true);
        }

        BTManager.getInstance().write(packetToSend);
    }

    /**
     * Method to set the Buttons state for Forward Distance Mode.
     *
     * @param fwdmode
     */

    private void setFDMbtn(int fwdmode) {
        // 111 lights On and 97 lights Advanced. Any other value lights Off, including 102 and a
        // never-set 0. The default label comes first but still matches only values without a case
        // of their own.
        switch (fwdmode) {
            default:
                btnOn.setBackgroundResource(R.drawable.middle_off);
                btnOff.setBackgroundResource(R.drawable.middle_on);
                btnAdvanced.setBackgroundResource(R.drawable.middle_off);
                break;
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
        }
    }

    /**
     * Method to set the ToggleButtons state and Radio Buttons state according to the setting received from the detector stored.
     *
     */

    private void setSettings() {
        // Has three outcomes: connected CDR/CB radio, connected other model, and disconnected.
        // After them, the quiet-drive and car-voltage rows get a final model-based visibility in
        // every case. Later steps override earlier ones, so the order of the checks decides the
        // final visibility.
        Logger.d(TAG, "setSettings");

        RelativeLayout viewGroup = findViewById(R.id.iRadarAlertSettingsRootView);
        Button currentBtn = btnCityMax;

        // Clickability is restored and the car-voltage row shown on every run, because a previous
        // run for a CDR/CB model, or the model-based steps at the end, may have changed them.
        tgbXBand.setClickable(true);
        tgbKBand.setClickable(true);
        tgbKaBand.setClickable(true);
        TableRowCarVoltage.setVisibility(View.VISIBLE);

        if (BTData.isDeviceConnected()) {

            // A connected CDR or CB radio gets the same stripped layout as the disconnected case:
            // every nested group shown, bottom bar hidden, all toggles unchecked, then the
            // optional rows and bars hidden. The X/K/Ka toggles are then locked, City is turned
            // off, and setHighwayBtnOff(true) turns Highway off.
            if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel()){
                showAllViews(viewGroup);
                RelativeLayout ll = findViewById(R.id.bottombar);
                ll.setVisibility(View.GONE);

                // Loops over every DetectorSettings name and unchecks the toggle found for it.
                // Names without a toggle return null and are skipped.
                for (CommunicationProtocol.DetectorSettings setting : CommunicationProtocol.DetectorSettings.values()) {
                    MyToggleButton tgb = findMyToggleButton(viewGroup, setting.name());
                    if (tgb != null) {
                        tgb.setChecked(false);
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

                if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel()) {
                    relDetailedCityLayout.setVisibility(View.GONE);

                    tgbXBand.setClickable(false);
                    tgbKBand.setClickable(false);
                    tgbKaBand.setClickable(false);

                    btnCity.setBackgroundResource(R.drawable.left_off);
                    setHighwayBtnOff(true);
                    llSpeedBar.setVisibility(View.GONE);

                }

            }else {
                // Loops over every protocol setting. Each one first sets the visibility of its
                // matching row, then updates either its toggle or its multi-button control from
                // the stored value.
                for (DetectorSettings setting : DetectorSettings.values()) {
                    Logger.d(TAG, "setting is " + setting);
                    TableRow tr = findTableRowToHide(viewGroup, setting.name());

                    // A stored 0 is taken as "never received": the row is hidden and the toggle
                    // and button handling is skipped by the continue. DETAIL_INFO is exempt
                    // because 0 is its valid Less value.
                    if (PersistentStoreHelper.getDetectorSetting(setting.name()) == 0 && !setting.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())) {
                        Logger.d(TAG, "detector setting never set");
                        if (tr != null)
                            tr.setVisibility(View.GONE);


                        // For Escort devices, X, K and Ka rows that were just hidden can be shown
                        // again by BandRadarEscort from RadarSettingsManager's band list, while
                        // any other row stays hidden.
                        if (tr != null && BTData.getBtDevice() != null && BTData.isEscortDevice()) {

                            if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) {
                                BandRadarEscort("X_BAND", tr);

                            } else if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) {
                                BandRadarEscort("K_BAND", tr);

                            } else if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) {
                                BandRadarEscort("KA_BAND", tr);
                                BandRadarEscort("KA_BAND_SUPERWIDE", tr);
                            } else {

                                tr.setVisibility(View.GONE);

                            }
                        }
                        continue;
                    }


                    if (tr != null) {
                        // VG2 is hidden for Atom, 9200, CDR and CB models unless the detector is
                        // strict iRAD. Settings other than DETAIL_INFO, VG2 and VOLTAGE_WARNING
                        // are shown. Those three remaining settings are shown only on strict iRAD.
                        if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name()) && !DetectorData.isStrictiRAD() &&
                                (DetectorData.isAtomModel() || DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel())) {
                            //No VG2 for atom boistatic
                            tr.setVisibility(View.GONE);
                        } else if (!setting.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
                                && !setting.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name())
                                && !setting.name().equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())) {

                            tr.setVisibility(View.VISIBLE);
                        } else {
                            if (DetectorData.isStrictiRAD()) {
                                tr.setVisibility(View.VISIBLE);
                            } else {
                                tr.setVisibility(View.GONE);
                            }
                        }

                        // Same Escort override as above: band rows are re-evaluated against
                        // RadarSettingsManager, and every other row is hidden, even one the
                        // previous step made visible.
                        if (tr != null && BTData.getBtDevice() != null && BTData.isEscortDevice()) {

                            if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) {
                                BandRadarEscort("X_BAND", tr);

                            } else if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) {
                                BandRadarEscort("K_BAND", tr);

                            } else if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) {
                                BandRadarEscort("KA_BAND", tr);
                                BandRadarEscort("KA_BAND_SUPERWIDE", tr);
                            } else {

                                tr.setVisibility(View.GONE);

                            }
                        }
                    }


                    MyToggleButton tgb = findMyToggleButton(viewGroup, setting.name());
                    // A setting counts as a toggle when a toggle carries its name and its protocol
                    // code is not 102. Such a toggle is checked only when the stored value is
                    // exactly 111. Settings without a toggle fall through to the city-mode,
                    // voltage and detail handling below.
                    if (tgb != null && setting.getSetting() != 102) {
                        // 1. toggle button
                        if (PersistentStoreHelper.getDetectorSetting(setting.name()) == 111) {
                            tgb.setChecked(true);
                        } else {
                            tgb.setChecked(false);
                        }
                    } else {
                        if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name())) {
                            // The stored city mode selects the lit segments. Strict iRAD uses the
                            // sensitivity row (120 Medium, 104 High, 109 Low, and 72/67/77 Auto).
                            // Atom and 7800 use the four city sub-modes (120 X, 107 X+K, 97
                            // X+K+Ka, 109 Max). Any other value leaves the backgrounds as they
                            // were.
                            int cityMode = PersistentStoreHelper.getDetectorSetting(setting.name());

                            if (DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)|| DetectorData.isStrictiRAD()) {

                                if(DetectorData.isStrictiRAD()) {
                                    btnCity.setVisibility(View.GONE);
                                    btnHighway.setVisibility(View.GONE);
                                    btnAuto.setVisibility(View.GONE);
                                    relDetailedCityLayout.setVisibility(View.GONE);
                                    relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                                    if(cityMode == 120) {
                                        Logger.d(TAG, "Sensitivity Medium ON");
                                        btnSenLow.setBackgroundResource(R.drawable.left_off);
                                        btnSenMedium.setBackgroundResource(R.drawable.middle_on);
                                        btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                                        btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                        setHighwayBtnOff(false);
                                        llSpeedBar.setVisibility(View.GONE);
                                    }

                                    else if (cityMode == 104) {
                                        Logger.d(TAG, "Sensitivity High ON");
                                        btnSenLow.setBackgroundResource(R.drawable.left_off);
                                        btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                                        btnSenHigh.setBackgroundResource(R.drawable.middle_on);
                                        btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                        setHighwayBtnOff(false);
                                        llSpeedBar.setVisibility(View.GONE);
                                    } else if (cityMode == 109) {
                                        Logger.d(TAG, "Sensitivity Low ON");
                                        llSpeedBar.setVisibility(View.GONE);
                                        btnSenLow.setBackgroundResource(R.drawable.left_on);
                                        btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                                        btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                                        btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                        setHighwayBtnOff(true);
                                    } else if (cityMode == 72 || cityMode == 67 || cityMode == 77) {
                                        Logger.d(TAG, "Sensitivity Auto ON");
                                        llSpeedBar.setVisibility(View.GONE);
                                        btnSenLow.setBackgroundResource(R.drawable.left_off);
                                        btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                                        btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                                        btnSenAuto.setBackgroundResource(R.drawable.right_on);
                                    }


                                }else {
                                    relDetailedSensitivityLayout.setVisibility(View.GONE);

                                    if (cityMode == 120) {
                                        Logger.d(TAG, "City Mode Band X ON");
                                        relDetailedCityLayout.setVisibility(View.VISIBLE);
                                        btnCity.setBackgroundResource(R.drawable.left_on);

                                        btnCityX.setBackgroundResource(R.drawable.left_on);
                                        btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                        btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                        btnCityMax.setBackgroundResource(R.drawable.right_off);
                                        setHighwayBtnOff(true);

                                    } else if (cityMode == 107) {
                                        Logger.d(TAG, "City Mode Bands X+K ON");
                                        relDetailedCityLayout.setVisibility(View.VISIBLE);
                                        btnCity.setBackgroundResource(R.drawable.left_on);

                                        btnCityX.setBackgroundResource(R.drawable.left_off);
                                        btnCityXAndK.setBackgroundResource(R.drawable.middle_on);
                                        btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                        btnCityMax.setBackgroundResource(R.drawable.right_off);
                                        setHighwayBtnOff(true);

                                    } else if (cityMode == 97) {
                                        Logger.d(TAG, "City Mode Bands X+K+Ka ON");
                                        relDetailedCityLayout.setVisibility(View.VISIBLE);
                                        btnCity.setBackgroundResource(R.drawable.left_on);

                                        btnCityX.setBackgroundResource(R.drawable.left_off);
                                        btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                        btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_on);
                                        btnCityMax.setBackgroundResource(R.drawable.right_off);
                                        setHighwayBtnOff(true);
                                    } else if (cityMode == 109) {
                                        relDetailedCityLayout.setVisibility(View.VISIBLE);
                                        btnCity.setBackgroundResource(R.drawable.left_on);
                                        Logger.d(TAG, "City Mode MAX ON");
                                        btnCityX.setBackgroundResource(R.drawable.left_off);
                                        btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                        btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                        btnCityMax.setBackgroundResource(R.drawable.right_on);
                                        setHighwayBtnOff(true);
                                    }
                                }

                            } else {
                                // Models outside the Atom, 7800 and iRAD group get a two-option
                                // city row. The X button is relabelled City, the two middle
                                // options are hidden, and 120 lights City while 109 lights Max.
                                relDetailedCityLayout.setVisibility(View.VISIBLE);
                                relDetailedSensitivityLayout.setVisibility(View.GONE);

                                btnCityX.setText(R.string.city);
                                btnCityXAndK.setVisibility(View.GONE);
                                btnCityXAndKAndKA.setVisibility(View.GONE);

                                btnCity.setBackgroundResource(R.drawable.left_on);
                                setHighwayBtnOff(true);
                                llSpeedBar.setVisibility(View.GONE);

                                if (cityMode == 120) {
                                    btnCityX.setBackgroundResource(R.drawable.left_on);
                                    btnCityMax.setBackgroundResource(R.drawable.right_off);
                                } else if (cityMode == 109) {
                                    btnCityX.setBackgroundResource(R.drawable.left_off);
                                    btnCityMax.setBackgroundResource(R.drawable.right_on);
                                }
                            }

                            // These checks run after the branches above, so a non-iRAD stored 104
                            // overrides them with Highway. A stored 72 or 67 switches to Auto,
                            // showing the speed bar seeded from the saved speed.
                            if (cityMode == 104 && !DetectorData.isStrictiRAD()) {
                                Logger.d(TAG, "Highway Mode ON");
                                relDetailedCityLayout.setVisibility(View.GONE);
                                btnCity.setBackgroundResource(R.drawable.left_off);
                                setHighwayBtnOff(false);
                                llSpeedBar.setVisibility(View.GONE);

                            }else if ((cityMode == 72 || cityMode == 67) && !DetectorData.isStrictiRAD()) {
                                Logger.d(TAG, "AUTO Highway Mode ON");
                                relDetailedCityLayout.setVisibility(View.GONE);
                                btnCity.setBackgroundResource(R.drawable.left_off);
                                setHighwayBtnOff(true);
                                btnAuto.setBackgroundResource(R.drawable.right_on);
                                llSpeedBar.setVisibility(View.VISIBLE);
                                showAutoHighWayBar();
                            }





                        } else if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())) {
                            // set muilti button settings

                            if(DetectorData.isStrict9200Model()) {
                                // On the 9200, VOLTAGE_WARNING drives the three-way FDM row
                                // through setFDMbtn. On other models, only the car-voltage row is
                                // shown for it.
                                TableRowFDM.setVisibility(View.VISIBLE);

                                setFDMbtn(PersistentStoreHelper.getDetectorSetting(setting.name()));
                            } else {
                                TableRowFDM.setVisibility(View.GONE);
                                TableRowCarVoltage.setVisibility(View.VISIBLE);

                            }


                        } else if (setting.name().equals(DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())) {

                            // More/Less is reflected only on strict iRAD. A stored 1 lights More,
                            // a stored 0 lights Less, and any other value leaves both backgrounds
                            // unchanged.
                            if(DetectorData.isStrictiRAD()) {
                                Logger.d(TAG, "DIR_MOB_IRAD_DETAIL_INFO :" + PersistentStoreHelper.getDetectorSetting(setting.name()));
                                if (PersistentStoreHelper.getDetectorSetting(setting.name()) == 1) {

                                    btnMore.setBackgroundResource(R.drawable.left_on);
                                    btnLess.setBackgroundResource(R.drawable.right_off);
                                } else if (PersistentStoreHelper.getDetectorSetting(setting.name()) == 0)
                                {

                                    btnMore.setBackgroundResource(R.drawable.left_off);
                                    btnLess.setBackgroundResource(R.drawable.right_on);

                                }
                            }
                        }


                    }
                }

                // Model overrides after the loop win over any visibility it set. The city
                // sub-selector is kept only for Atom, 7800 and 9200, and the POP, Safety and VG2
                // rows are removed for the listed models.
                if (!(DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)|| DetectorData.isStrict9200Model())) {
                    relDetailedCityLayout.setVisibility(View.GONE);
                }
                if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther() || DetectorData.isAtomModel()){
                    TableRowPop.setVisibility(View.GONE);
                    TableRowSafety.setVisibility(View.GONE);
                }

                if(DetectorData.isAtomModel() || DetectorData.isStrict9200Model() || DetectorData.isStrictiRAD()) {
                    TableRowVg2.setVisibility(View.GONE);
                }

                // FDM visibility is decided here for every connected non-CDR model, overriding
                // what the VOLTAGE_WARNING branch did inside the loop.
                if(DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
                    TableRowFDM.setVisibility(View.VISIBLE);
                } else {
                    TableRowFDM.setVisibility(View.GONE);
                }

                // The speed-based mute row exists only for 9200 and iRad-other models. Its toggle
                // and slider follow the non-detector flag: 111 means checked with the bar shown,
                // and any other value means unchecked with the bar hidden.
                if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
                    TableRowSpeedBasedMute.setVisibility(View.VISIBLE);

                    if(PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.SPEED_BASED_MUTE.name()) == 111){
                        llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
                        tgbSpeedBasedMute.setChecked(true);
                    }else{
                        llSpeedBasedMuteBar.setVisibility(View.GONE);
                        tgbSpeedBasedMute.setChecked(false);
                    }
                }else{
                    TableRowSpeedBasedMute.setVisibility(View.GONE);
                }
            }
        } else {
            // Disconnected: showAllViews first makes every nested group visible so that no row is
            // left hidden by an earlier connected layout, then the optional rows are hidden and
            // all toggles unchecked.
            showAllViews(viewGroup);
            RelativeLayout ll = findViewById(R.id.bottombar);
            ll.setVisibility(View.GONE);

            for (CommunicationProtocol.DetectorSettings setting : CommunicationProtocol.DetectorSettings.values()) {
                MyToggleButton tgb = findMyToggleButton(viewGroup, setting.name());
                if (tgb != null) {
                    tgb.setChecked(false);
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
        // Runs in every branch, including the disconnected one, so the quiet-drive row follows the
        // last known model even without a connection. It is shown for the 9200 and for strict
        // iRAD, and hidden otherwise.
        if((DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())) {
            TableRowQuietDrive.setVisibility(View.VISIBLE);
        } else if(DetectorData.isStrictiRAD()) {
            TableRowQuietDrive.setVisibility(View.VISIBLE);
        } else {
            TableRowQuietDrive.setVisibility(View.GONE);
        }

        // Final rule for the car-voltage row. It is hidden for CDR, CB and non-iRAD 9200 models
        // and shown for strict iRAD. Other models keep whatever the earlier steps set.
        if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel() || (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())) {
            TableRowCarVoltage.setVisibility(View.GONE);
        } else if(DetectorData.isStrictiRAD()) {
            TableRowCarVoltage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The layout depends on the model. On the 9200, Highway is the middle segment and Auto the
     * right one, which is switched off here. On other models, Highway is the right segment and
     * Auto is hidden altogether, so any call on those models removes the Auto button.
     */
    private void setHighwayBtnOff(boolean off){
        if (DetectorData.isStrict9200Model()) {
            if (off) {
                btnHighway.setBackgroundResource(R.drawable.middle_off);
            } else {
                btnHighway.setBackgroundResource(R.drawable.middle_on);
            }
            btnAuto.setBackgroundResource(R.drawable.right_off);
        }else {
            if (off) {
                btnHighway.setBackgroundResource(R.drawable.right_off);
            } else{
                btnHighway.setBackgroundResource(R.drawable.right_on);
            }
            btnAuto.setVisibility(View.GONE);
        }
    }


    /**
     * Depth-first search through the view tree. A TableRow is compared by content description and
     * never searched inside, while other groups are searched recursively. The first match in child
     * order is returned, and null when nothing matches or the tree is empty.
     */
    private TableRow findTableRowToHide(ViewGroup parent, String key) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TableRow) {
                if (child.getContentDescription() != null && child.getContentDescription().equals(key)) {
                    return (TableRow)child;
                }
            }else {
                if (child instanceof ViewGroup) {
                    TableRow tr = findTableRowToHide((ViewGroup) child, key);
                    if(tr!=null){
                        return tr;
                    }
                }

            }


        }
        return null;
    }

    /**
     * Searches nested groups before checking the views themselves. A toggle matches when its
     * content description equals the key, the first match in layout order is returned, and null
     * means the setting has no toggle.
     */
    private MyToggleButton findMyToggleButton(ViewGroup parent, String key) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                MyToggleButton tgb = findMyToggleButton((ViewGroup) child, key);
                if (tgb != null) {
                    return (MyToggleButton) tgb;
                }
            } else if (child instanceof MyToggleButton) {
                if (child.getContentDescription().equals(key)) {
                    return (MyToggleButton) child;
                } else {
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * Recursively makes every nested ViewGroup visible, which brings back hidden rows and layouts.
     * Leaf views such as buttons keep their own visibility, so buttons hidden individually, like
     * Auto or the middle city options, stay hidden.
     */
    private void showAllViews(final ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setVisibility(View.VISIBLE);
                showAllViews((ViewGroup) child);
            }
        }
    }

    /**
     * Method to clear all the text view memory
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The whole screen is rebuilt rather than relaid out. InitializeControl rebinds every
        // field and reapplies settings, and an open slide menu is hidden and shown again. The
        // broadcast receiver is a field, so it stays registered across this.
        super.onConfigurationChanged(newConfig);
        MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
        InitializeControl();
        reinitSlidesIfNecessary();
    }

    /**
     * Method to clear all the text view memory
     */
    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate. Without it, the receiver
        // would keep calling setSettings on a destroyed activity.
        super.onDestroy();
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        MemoryCleanup.unbinreferences(this, R.id.iRadarAlertSettingsRootView);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The auto-lock registration pairs with onResume's. Pausing releases it and marks the app
        // as in the background, and resuming takes it again.
        if (mainApp != null) {
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
            mainApp.setAppInBackground();  // app is in background (not visible)
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainApp != null) {
            WakeLockManager.getInstance().registerDisableAutoLock();
            mainApp.setAppInForeground();  // app is in foreground (is visible)

            reinitSlidesIfNecessary();
        }
        // Reapplies stored settings on every resume, so changes made while another screen was in
        // front are shown. This runs even when mainApp is null.
        setSettings();

    }


    /**
     * When fling left
     */
    @Override
    void swipeLeft() {
        // Swiping left goes to the GPS settings screen, the same target as the GPS navigation
        // button, and finishes this one.
        Intent i  = null;
        i = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
        startActivity(i);
        finish();
    }

    /**
     * When fling right
     */
    @Override
    void swipeRight() {
        // Swiping right goes to the user settings screen and finishes this one, as the
        // user-settings button does.
        Intent i  = null;
        i = new Intent(CobraApplication.getAppContext(), UserSettingsActivity.class);
        startActivity(i);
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

    /**
     * Handle menu item clicking event.
     *
     * @param itemId
     */
    @Override
    public void onSlideMenuItemClick(int itemId) {
        // The map item opens the map or the dashboard depending on the shared availability flag,
        // and keeps this screen on the back stack. Get-direction only sends a START_ADDRESS_SEARCH
        // broadcast. Devices, store and about finish this screen before starting theirs.
        final boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
        Intent intent = new Intent();
        switch (itemId) {
            case R.id.item_map:
                if (mapAvailable) {
                    intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
                } else {
                    intent.setClass(CobraApplication.getAppContext(), DashboardActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_get_direction:
                Intent i = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(i);
                break;
            case R.id.item_devices:
                finish();
                intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_store:
                finish();
                intent.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_about:
                finish();
                intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;

            default:
                break;
        }
    }

    /**
     * Opens left sliding menu
     *
     * @param view
     */
    public void onSlide(View view) {
        // Sets the header to the current connection text before showing the menu, because the text
        // may have changed since the last time the menu opened.
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

        leftSlideMenu.show(true, this, 333, 3);
    }

    private void refreshSlideMenuTitles() {
        // Runs only when the menu is open and its header differs from the current connection text.
        // The menu is hidden and shown again with the new header, and any exception along the way
        // is swallowed.
        final String connectionText = DetectorData.getConnectionText();
        // Update title only if really changed:
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown && !connectionText.equals(leftSlideMenu.getHeaderText())) {
            try {
                // Recreate title:
                leftSlideMenu.hide(false, this, 1);
                leftSlideMenu.setHeaderText(connectionText);
                leftSlideMenu.show(false, this, 1, 3);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void reinitSlidesIfNecessary() {
        // Hides and re-shows an open slide menu, with exceptions printed rather than thrown. It is
        // used after a configuration change rebuilds the layout and on resume.
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
            try {
                leftSlideMenu.hide(true, this, 1);
                leftSlideMenu.show(true, this, 1, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void alertDialog() {
        // Lays the not-connected notice over the screen; its close button only hides it, and
        // onClick shows the same notice again on the next tap.
        inflater = getLayoutInflater();
        tmpView = inflater.inflate(R.layout.iradardevicealert, null);
        // addContentView lays the full-screen overlay over the existing content instead of
        // replacing it, so the settings screen stays underneath and returns once the overlay is
        // hidden.
        addContentView(tmpView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alertCloseButton = tmpView.findViewById(R.id.iradar_alert_close_button);
        alertCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tmpView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Connection events (connected and disconnected) re-render the screen and refresh the
     * slide-menu header. City-mode and new-settings events only re-render. APP_EXIT finishes the
     * activity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive");
            String action = intent.getAction();
            Logger.d(TAG, "CL: action = " + action);

            if (action.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name())) {
                setSettings();
                refreshSlideMenuTitles();
            } else if(action.equals(CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name()) ||
                    action.equals(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
                setSettings();
            } else if (action.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
                setSettings();
                refreshSlideMenuTitles();
            } else if (action.equals(CobraInternalMessages.APP_EXIT.name())) {
                finish();
            }else if(action.equals(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())){
                CobraApplication.sharedInstance().isMapAvailable.get();
            }
        }
    };

     /**
      * Walks RadarSettingsManager's band list. For each supported band of CHECK type named X_BAND,
      * K_BAND, KA_BAND or KA_BAND_SUPERWIDE, it makes the given row visible and sets that band's
      * toggle. Both Ka entries write tgbKaBand, so the one later in the array decides its state.
      */
     void BandRadarEscort(String PreferenceName, TableRow tr) {

        RadarBandEnable[] bandEnables = RadarSettingsManager.getInstance().getBandEnables();
        for (int i = 0; i < bandEnables.length; i++) {

            RadarBandEnable bandEnable = bandEnables[i];

            if ((bandEnable!= null) && bandEnable.supported) {
                switch (bandEnable.type.getPreferenceType()) {
                    case CHECK: {

                        String ct = bandEnable.type.name();

                        if (bandEnable.type.name().equals(ct)) {

                            // A band counts as enabled unless its selected value is 0 or
                            // Integer.MIN_VALUE. For example, 1 checks the toggle, while 0 or
                            // MIN_VALUE unchecks it.
                            boolean checked = (Integer.MIN_VALUE != bandEnable.selectedValue) && (0 != bandEnable.selectedValue);

                            switch(bandEnable.type.name())
                            {
                                case "X_BAND":
                                    tr.setVisibility(View.VISIBLE);
                                    tgbXBand.setChecked(checked);
                                    break;
                                case "K_BAND":
                                    tr.setVisibility(View.VISIBLE);
                                    tgbKBand.setChecked(checked);
                                    break;
                                case "KA_BAND":
                                    tr.setVisibility(View.VISIBLE);
                                    tgbKaBand.setChecked(checked);
                                    break;
                                case "KA_BAND_SUPERWIDE":
                                    tr.setVisibility(View.VISIBLE);
                                    tgbKaBand.setChecked(checked);
                                    break;


                            }



                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        }

    }

    /**
     * Reseeds the auto speed slider and its label from the stored value, so entering Auto shows
     * the saved speed: a stored 60 gives progress 40 and the label "60 " followed by the unit
     * text. setProgress here does not store anything, because storing happens only on touch
     * release.
     */
    private void showAutoHighWayBar() {
        int prevVolumeValue = PersistentStoreHelper.getAutoCityHWSpeedValue();
        sbSpeedValue.setProgress(prevVolumeValue - MIN);
        tvSpeedValue = findViewById(R.id.speed_value);
        tvSpeedValue.setText(prevVolumeValue+" " + PersistentStoreHelper.getSpeedUnits());

    }

    /**
     * Plays the given clip through AlertAudioManager only when the voice mode is the phone voice.
     * Otherwise it does nothing.
     */
    private void playSoundForSetting(int id) {
        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
            AlertAudioManager.playSound(1, id, -1);
        }
    }

    /**
     * Plays only in phone voice mode. A stored VOICE_MODE of 118 selects spoken on/off clips, and
     * any other value selects tones. Only 111 (on) and 102 (off) have clips, so 97 (Advanced) is
     * silent.
     */
    private void playSoundForFDMSetting(int fdmval) {

        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
            if (PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 118) {
                if (fdmval == 111)
                    AlertAudioManager.playSound(1, R.raw.voice_on, -1);
                else if (fdmval == 102)
                    AlertAudioManager.playSound(1, R.raw.voice_off, -1);
            } else {
                if (fdmval == 111)
                    AlertAudioManager.playSound(1, R.raw.tone_on, -1);
                else if (fdmval == 102)
                    AlertAudioManager.playSound(1, R.raw.tone_off, -1);
            }
        }
    }


}
