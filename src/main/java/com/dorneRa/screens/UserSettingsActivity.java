/*
 * Shows and edits the user settings of a Bluetooth detector, along with settings that live only in
 * the app. InitializeControl builds the screen and tags rows and toggles with setting names as
 * content descriptions. setSettings then finds views by those tags through recursive searches and
 * syncs them from PersistentStoreHelper, hiding rows the connected model lacks. onClick picks a
 * branch by the clicked view's type and identity: detector changes are stored and sent through
 * BTManager as menu-mode packets, while app-only toggles are stored and may trigger side effects.
 * A local broadcast receiver re-runs setSettings on connection or settings changes and finishes
 * the screen on app exit; every navigation path to a sibling settings screen finishes this one.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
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
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.Arrays;

/**
 * The slide menu's item clicks come back through onSlideMenuItemClick, because this activity
 * registers itself with leftSlideMenu.init.
 */
public class UserSettingsActivity extends FlingActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {
    public static final String TAG = "UserSettingsActivity";
    /**
     * Taken from the application context when the activity is constructed. It is the context for
     * broadcast registration, and the lifecycle code checks it for null.
     */
    private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    private TextView tvDispTimer;

    private RelativeLayout userSettingsRootView;
    /**
     * setSettings reaches most of these rows by their content description through
     * findTableRowToHide. Rows that are never tagged, like the POP alert rows and the auto launch
     * row, are reachable only through these fields.
     */
    private TableRow TableRowSeek = null;
    private TableRow TableRowAutoPhone = null;
    private TableRow TableRowScreenColor = null;
    private TableRow TableRowSmartPower = null;
    private TableRow TableRowAlertTone = null;
    private TableRow TableRowAutoMute = null;
    private TableRow TableRowNewSmartPower = null;
    private TableRow TableRowDispTimer = null;
    private TableRow TableRowPOPVisualAlerts = null;
    private TableRow TableRowPOPAudioAlerts = null;
    private TableRow TableRowAutoLaunch = null;

    private Button btnVoice = null;
    private Button btnTone = null;
    private Button btnAuto = null;
    private Button btnPhone = null;
    private Button btnRed = null;
    private Button btnOrange = null;
    private Button btnGreen = null;
    private Button btnBlue = null;
    private Button btnWhite = null;
    private Button btnMulti = null;
    private Button btn1 = null;
    private Button btn3 = null;
    private Button btnOff = null;
    private Button btn30Min = null;
    private Button btn60Min = null;
    private Button btn90Min = null;
    private Button btnSPoff = null;
    /**
     * These two MyToggleButtons reflect detector settings. onClick does not persist them,
     * findToggleButton skips them, and setSettings checks them when the stored value of their
     * setting is 111.
     */
    private MyToggleButton tgbAutoMute = null;
    private MyToggleButton tgbSmartPower = null;
    /**
     * Plain ToggleButtons hold app-only settings. onClick stores 'o' or 'f' under their content
     * description, and setSettings checks them when the stored value is 111.
     */
    private ToggleButton tgbAutoLaunch = null;
    private ToggleButton tgbDisableAutoLock = null;
    private ToggleButton tgbSharedUserLocations = null;
    private ToggleButton tgbBackgroundActivity = null;
    private ToggleButton tgbPopVisualAlerts = null;
    private ToggleButton tgbPlayAudioAlerts = null;
    /**
     * Each info button's content description is passed to BandUnitInfoScreen by onClick, so it
     * must be set before the button can be clicked.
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

    private ImageButton alertCloseButton = null;

    private ImageButton userSettingsButton = null;
    private ImageButton alertSettingsButton = null;
    private ImageButton gpsSettingsButton = null;
    private ImageButton unitInfoSettingsButton = null;

    /**
     * Used only by alertDialog. tmpView is replaced on each call, so it always refers to the most
     * recently added overlay.
     */
    private LayoutInflater inflater = null;
    private View tmpView = null;
    /**
     * Progress is the stored detector volume minus 48. Only onStopTrackingTouch sends it to the
     * detector.
     */
    private SeekBar sbVolumeValue = null;

    private LeftSlideMenu leftSlideMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // InitializeControl runs before the receiver is registered, so every view field exists
        // before a broadcast can call setSettings.
        super.onCreate(savedInstanceState);

        InitializeControl();

        // Actions are enum names. The receiver compares incoming actions against the same names,
        // so a new action must be added both here and in mReceiver.
        IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        // Registered once against the application context and unregistered only in onDestroy. A
        // rebuild in onConfigurationChanged therefore keeps the same receiver.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
    }

    /**
     * Called from onCreate and again from onConfigurationChanged. Each call sets the content view
     * afresh and reassigns every field from the new view tree, so nothing found earlier stays
     * valid.
     */
    private void InitializeControl() {
        setContentView(R.layout.usersettings);

        userSettingsRootView = findViewById(R.id.userSettingsRootView);

        leftSlideMenu = this.findViewById(R.id.userSettingsLeftSlideMenu);
        // The value 333 is also passed to show in onSlide.
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext()
                .getResources()
                .getDrawable(R.drawable.logo_iradar_2x));
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

        // The map menu item follows the app-wide availability flag. A MAP_AVAILABILITY_UPDATED
        // broadcast re-applies it later.
        boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
        leftSlideMenu.setMenuItemVisibility(R.id.item_map, mapAvailable);

        TableRowAutoPhone = findViewById(R.id.TableRowAutoPhone);
        TableRowSeek = findViewById(R.id.TableRowSeek);
        // The tag is the DetectorSettings enum name, which lets the loop in setSettings match this
        // row by name.
        TableRowSeek.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLUME.name());

        TableRowSmartPower = findViewById(R.id.TableRowSmartPower);
        TableRowSmartPower.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());

        TableRowNewSmartPower = findViewById(R.id.TableRowNewSmartPower);
        // Both smart power rows share one tag. The loops in setSettings match only the first in
        // the layout, so both rows are also set explicitly through their fields.
        TableRowNewSmartPower.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());


        TableRowAlertTone = findViewById(R.id.TableRowAlertTone);
        TableRowAlertTone.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());

        TableRowAutoMute = findViewById(R.id.TableRowAutoMute);
        TableRowAutoMute.setContentDescription(DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());

        TableRowPOPVisualAlerts = findViewById(R.id.TableRowPOPVisualAlerts);
        TableRowPOPAudioAlerts = findViewById(R.id.TableRowPOPAudioAlerts);

        TableRowScreenColor = findViewById(R.id.TableRowScreenColor);
        TableRowScreenColor.setContentDescription(DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());

        TableRowDispTimer = findViewById(R.id.TableRowDispTimer);
        // Starts hidden. setSettings shows it only when connected and the MIX_INFO setting has a
        // nonzero stored value.
        TableRowDispTimer.setContentDescription("DETECTOR_TIMER_INFO");
        TableRowDispTimer.setVisibility(View.GONE);

        TableRowAutoLaunch = findViewById(R.id.TableRowAutoLaunch);


        btnVoice = findViewById(R.id.btnVoice);
        btnTone = findViewById(R.id.btnTone);
        btnAuto = findViewById(R.id.btnAuto);
        btnPhone = findViewById(R.id.btnPhone);
        btnRed = findViewById(R.id.btnRed);
        btnOrange = findViewById(R.id.btnOrange);
        btnGreen = findViewById(R.id.btnGreen);
        btnBlue = findViewById(R.id.btnBlue);
        btnWhite = findViewById(R.id.btnWhite);
        btnMulti = findViewById(R.id.btnMulti);

        tvDispTimer = findViewById(R.id.tvDispTimer);
        // These models relabel the display timer row as a screen saver.
        if (DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
            tvDispTimer.setText(getString(R.string.screen_saver));
        }

        btn1 = findViewById(R.id.btn1);
        btn3 = findViewById(R.id.btn3);
        btnOff = findViewById(R.id.btnOff);
        btn30Min = findViewById(R.id.btn30Min);
        btn60Min = findViewById(R.id.btn60Min);
        btn90Min = findViewById(R.id.btn90Min);
        btnSPoff = findViewById(R.id.btnSPOff);
        tgbSmartPower = findViewById(R.id.tgbSmartPower);
        tgbSmartPower.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        tgbAutoMute = findViewById(R.id.tgbAutoMute);
        tgbAutoMute.setContentDescription(DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());
        tgbDisableAutoLock = findViewById(R.id.tgbDisableAutoLock);
        tgbDisableAutoLock.setContentDescription(NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name());
        tgbSharedUserLocations = findViewById(R.id.tgbSharedUserLocations);
        tgbSharedUserLocations.setContentDescription(NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name());
        tgbAutoLaunch = findViewById(R.id.tgbAutoLaunch);
        tgbAutoLaunch.setContentDescription(NonDetectorSettings.AUTO_LAUNCH_SETTING.name());

        tgbBackgroundActivity = findViewById(R.id.tgbBackgroundActivity);
        tgbBackgroundActivity.setContentDescription(NonDetectorSettings.BACKGROUND_ACTIVITY.name());
        tgbPopVisualAlerts = findViewById(R.id.tgbPOPVisualAlerts);
        tgbPopVisualAlerts.setContentDescription(NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name());
        tgbPlayAudioAlerts = findViewById(R.id.tgbPlayAudioAlerts);
        tgbPlayAudioAlerts.setContentDescription(NonDetectorSettings.PLAY_AUDIO_ALERTS.name());


        // Initialize the on GLOBAL buttons RED-X
        imgInfoiradar_alert_tone_infobutton = findViewById(R.id.iradar_alert_tone_infobutton);
        imgInfoiradar_alert_tone_infobutton.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());

        //Initialize the AUTO Button for the SYSTEM AUDIO MODE
        imgInfoiradar_phone_auto_info = findViewById(R.id.iradar_phone_auto_info);
        // This literal is not an enum name, so setSettings never matches it. It only serves as the
        // extra passed to the info screen.
        imgInfoiradar_phone_auto_info.setContentDescription("ALERT_AUDIO_KEY");

        imgInfoAutoMute = findViewById(R.id.iradar_auto_mute_infobutton);
        imgInfoAutoMute.setContentDescription(DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());

        // Only one of the two smart power info buttons is looked up, depending on the model. The
        // other field is not assigned by this call.
        if (DetectorData.isStrict9200Model()) {
            imgInfoNewSmartPower = findViewById(R.id.iradar_disp_new_smart_power_button);
            imgInfoNewSmartPower.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        } else {
            imgInfoSmartPower = findViewById(R.id.iradar_smart_power_infobutton);
            imgInfoSmartPower.setContentDescription(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        }

        imgInfoDisableAutoLock = findViewById(R.id.iradar_disable_auto_lock_infobutton);
        imgInfoDisableAutoLock.setContentDescription(NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name());

        imgInfoSharedLocations = findViewById(R.id.iradar_Shared_user_locations_info_button);
        imgInfoSharedLocations.setContentDescription(NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name());

        imgAutoLaunch = findViewById(R.id.iradar_Auto_launch_info_button);
        imgAutoLaunch.setContentDescription(NonDetectorSettings.AUTO_LAUNCH_SETTING.name());

        imgBackgroundActivity = findViewById(R.id.iradar_background_activity_info_button);
        imgBackgroundActivity.setContentDescription(NonDetectorSettings.BACKGROUND_ACTIVITY.name());

        imgInfoScreenColor = findViewById(R.id.iradar_color_theme_info_button);
        imgInfoScreenColor.setContentDescription("DETECTOR_THEME_INFO");

        imgInfoDispTimer = findViewById(R.id.iradar_disp_timer_info_button);
        imgInfoDispTimer.setContentDescription("DETECTOR_TIMER_INFO");

        imgInfoDetectorVol = findViewById(R.id.iradar_detector_volume_info);
        imgInfoDetectorVol.setContentDescription(DetectorSettings.DIR_MOB_IRAD_VOLUME.name());

        sbVolumeValue = findViewById(R.id.detector_volume_value);

        if (DetectorData.isStrict9200Model()) {
            // On these models progress runs 0 to 5. Other models keep the maximum set in the
            // layout.
            sbVolumeValue.setMax(5);
        }

        // Runs before the navigation buttons and the seek bar listener are wired. It only uses
        // fields assigned above. Its setProgress call reaches only the empty onProgressChanged, so
        // syncing never sends a packet.
        setSettings();

        userSettingsButton = findViewById(R.id.iradar_usersetting_button);
        // This is the current screen, so its button shows the highlighted image and its click does
        // nothing.
        userSettingsButton.setImageResource(R.drawable.alert_settings_screen_user_settings_hover);
        userSettingsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

            }
        });

        alertSettingsButton = findViewById(R.id.iradar_alertsetting_button);
        // Each navigation button starts the sibling screen and finishes this one, so the settings
        // screens replace each other instead of stacking.
        alertSettingsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(CobraApplication.getAppContext(), RadarAlertSettings.class);
                startActivity(i);
                finish();
            }
        });

        gpsSettingsButton = findViewById(R.id.iradar_gpssetting_button);
        gpsSettingsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(CobraApplication.getAppContext(), GPSAlertSettings.class);
                startActivity(i);
                finish();
            }
        });


        unitInfoSettingsButton = findViewById(R.id.iradar_unitinfo_button);
        unitInfoSettingsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(CobraApplication.getAppContext(), UnitInfoScreen.class);
                startActivity(i);
                finish();
            }
        });


        sbVolumeValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sends once per drag, when the finger lifts, rather than for every progress step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Send packet to Detector if a device is connected in App
                if (!BTData.isDeviceConnected()) {
                    // With no device connected, only the overlay is shown. The bar keeps its moved
                    // position, but nothing is stored or sent.
                    alertDialog();
                } else {
                    // The payload is progress plus 48. For example, progress 3 sends and stores
                    // 51, and setSettings later subtracts 48 to restore 3.
                    byte[] command = PacketProcessing.constructMenuModePacket
                            (118, seekBar.getProgress() + 48);
                    BTManager.getInstance().write(command);

                    PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLUME.name(), seekBar.getProgress() + 48);

                    // Feedback is played only when the app voice mode is the phone setting.
                    // Progress 7 plays tone_on, 0 plays the volume clip, and anything else plays
                    // tone_off.
                    if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
                        if (seekBar.getProgress() == 7) {
                            AlertAudioManager.playSound(1, R.raw.tone_on, -1);
                        } else if (seekBar.getProgress() == 0) {
                            AlertAudioManager.playSound(1, R.raw.volume, -1);
                        } else {
                            AlertAudioManager.playSound(1, R.raw.tone_off, -1);
                        }
                    }
                }
            }
        });

    }

    /**
     * Branch order matters. ToggleButton is a subclass of Button, so it must be tested before the
     * Button branch or toggles would fall into it and match no case. ImageButton is not a Button
     * and is tested first.
     */
    public void onClick(View v) {
        Intent in = null;
        byte[] command = null;
        if (v instanceof ImageButton) {

            in = new Intent(CobraApplication.getAppContext(), BandUnitInfoScreen.class);
            // The extra is the CharSequence content description set in InitializeControl, such as
            // an enum name or ALERT_AUDIO_KEY.
            in.putExtra("ContentDescriptionExtraStringKey", v.getContentDescription());
            startActivity(in);

        } else if (v instanceof ToggleButton) {
            // Detector-backed toggles do nothing on click here, and no sound is played for them.
            if (v instanceof MyToggleButton) {
                // do not save this ToggleButton in persistent store
            } else {
                char char_saved;
                // The new checked state after the click decides the stored char: 'o' when checked,
                // 'f' otherwise.
                if (((CompoundButton) v).isChecked()) {
                    char_saved = 'o';
                } else {
                    char_saved = 'f';
                }
                // The content description is the NonDetectorSettings name, so it doubles as the
                // store key. The cast assumes it is a String.
                PersistentStoreHelper.setNonDetectorSetting((String) v.getContentDescription(), char_saved);

                // For the following cases after setting the switch value,
                // do something in the app itself
                if (v == tgbDisableAutoLock) {
                    if (tgbDisableAutoLock.isChecked()) {
                        WakeLockManager.getInstance().registerDisableAutoLock();
                    } else {
                        WakeLockManager.getInstance().unRegisterDisableAutoLock();
                    }
                } else if (v == tgbSharedUserLocations) {

                    // A registration request is sent whether the toggle was turned on or off.
                    TLTServerHelper.getInstance().ClientRegistrationRequest();

                } else if (v == tgbPlayAudioAlerts) {

                } else if (v == tgbPopVisualAlerts) {

                } else if (v == tgbBackgroundActivity) {
                    Logger.i(TAG, "CL: onClick : tgbBackgroundActivity ");
                    // Re-syncing makes the POP alert rows follow the new background activity
                    // value.
                    setSettings();
                } else if (v == tgbAutoLaunch) {
                    Logger.i(TAG, "CL: onClick : tgbAutoLaunch ");
                    // Re-syncing can hide the auto launch row itself. When no legacy detector is
                    // connected, the row stays visible only while the stored value is 111.
                    setSettings();
                }
                // Confirms the new state: a local sound in phone voice mode or when disconnected,
                // otherwise a command packet to the detector.
                playSound(char_saved);
            }
        } else if (v instanceof Button) {
            if (v == btnVoice) {
                // The highlight is updated and the packet is written before anything is stored,
                // and the write happens whether or not a device is connected.
                btnVoice.setBackgroundResource(R.drawable.left_on);
                btnTone.setBackgroundResource(R.drawable.right_off);

                command = PacketProcessing.constructMenuModePacket
                        (DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.getSetting(),
                                118);
                BTManager.getInstance().write(command);

                // This checks the app voice mode (phone or auto), not the detector's voice or tone
                // value stored just below.
                if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
                    AlertAudioManager.playSound(
                            1, R.raw.voice_voice_alert, -1);
                }
                PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name(),
                        118);
            } else if (v == btnTone) {
                btnVoice.setBackgroundResource(R.drawable.left_off);
                btnTone.setBackgroundResource(R.drawable.right_on);

                command = PacketProcessing.constructMenuModePacket
                        (DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.getSetting(),
                                116);
                BTManager.getInstance().write(command);

                if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.voice_phone))) {
                    AlertAudioManager.playSound(
                            1, R.raw.voice_tone_alert, -1);
                }

                PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name(),
                        116);
            } else if (v == btnAuto) {
                // Auto and phone are app-only choices. They are stored as the localized string and
                // never sent to the detector.
                PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
                btnAuto.setBackgroundResource(R.drawable.left_on);
                btnPhone.setBackgroundResource(R.drawable.right_off);
            } else if (v == btnPhone) {
                PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));
                btnAuto.setBackgroundResource(R.drawable.left_off);
                btnPhone.setBackgroundResource(R.drawable.right_on);
            } else if (v == btnRed) {
                // The stored theme helper returns the payload that is sent, while setColorButton
                // takes the button index itself. Theme indexes are 1 to 5 and 7; there is no 6.
                int i = PersistentStoreHelper.setDetectorThemeSetting(1);
                command = PacketProcessing.constructMenuModePacket
                        (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);
                BTManager.getInstance().write(command);
                setColorButton(1);
            } else if (v == btnOrange) {
                int i = PersistentStoreHelper.setDetectorThemeSetting(2);
                command = PacketProcessing.constructMenuModePacket
                        (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);
                BTManager.getInstance().write(command);
                setColorButton(2);
            } else if (v == btnGreen) {
                int i = PersistentStoreHelper.setDetectorThemeSetting(3);
                command = PacketProcessing.constructMenuModePacket
                        (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);
                BTManager.getInstance().write(command);
                setColorButton(3);
            } else if (v == btnBlue) {
                int i = PersistentStoreHelper.setDetectorThemeSetting(4);
                command = PacketProcessing.constructMenuModePacket
                        (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);
                BTManager.getInstance().write(command);
                setColorButton(4);
            } else if (v == btnWhite) {
                int i = PersistentStoreHelper.setDetectorThemeSetting(5);
                command = PacketProcessing.constructMenuModePacket
                        (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);
                BTManager.getInstance().write(command);
                setColorButton(5);
            } else if (v == btnMulti) {
                int i = PersistentStoreHelper.setDetectorThemeSetting(7);
                command = PacketProcessing.constructMenuModePacket
                        (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);
                BTManager.getInstance().write(command);
                setColorButton(7);
            } else if (v == btn1) {
                // The timer is stored as index 1, 2 or 3. iRAD models receive fixed payloads 3, 5
                // and 7 instead of the value the helper returns.
                int i = PersistentStoreHelper.setDetectorTimerSetting(1);
                if (DetectorData.isStrictiRAD())
                    command = PacketProcessing.constructMenuModePacket
                            (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 3);
                else
                    command = PacketProcessing.constructMenuModePacket
                            (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);

                BTManager.getInstance().write(command);
                Logger.d(TAG, "pck for 1 min SS: " + Arrays.toString(command));
                setTimerButton(1);
            } else if (v == btn3) {
                int i = PersistentStoreHelper.setDetectorTimerSetting(2);
                if (DetectorData.isStrictiRAD())
                    command = PacketProcessing.constructMenuModePacket
                            (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 5);
                else
                    command = PacketProcessing.constructMenuModePacket
                            (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);

                BTManager.getInstance().write(command);
                Logger.d(TAG, "pck for 3 min SS: " + Arrays.toString(command));
                setTimerButton(2);
            } else if (v == btnOff) {
                int i = PersistentStoreHelper.setDetectorTimerSetting(3);
                if (DetectorData.isStrictiRAD()){
                    command = PacketProcessing.constructMenuModePacket
                            (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 7);
                } else {
                    command = PacketProcessing.constructMenuModePacket
                            (DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), i);
                }

                Logger.d(TAG, "pck for off SS: " + Arrays.toString(command));
                BTManager.getInstance().write(command);
                setTimerButton(3);
            } else if (v == btn30Min) {
                // Smart power takes minutes, with 0 meaning off. setSmartPower stores, sends and
                // highlights in that order.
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
     * Highlights the button for a theme index and dims the other five. An index with no case,
     * including 6, dims all six.
     */
    private void setColorButton(int i) {
        switch (i) {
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
     * Indexes 1, 2 and 3 map to btn1, btn3 and btnOff. Any other value, such as an unset timer,
     * dims all three.
     */
    private void setTimerButton(int settingVal) {
        Logger.d(TAG, "setTimerButton settingVal : " +settingVal);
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
     * The raw minute value is both the stored value and the packet payload. For example, 60 stores
     * 60, sends 60 and highlights btn60Min.
     */
    private void setSmartPower(int time) {
        PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name(),
                time);
        byte command[] = PacketProcessing.constructMenuModePacket
                (DetectorSettings.DIR_MOB_IRAD_SMART_POWER.getSetting(), time);
        BTManager.getInstance().write(command);
        setSmartPowerButton(time);
    }

    /**
     * Passing -1 means "show the stored value". The store is read on every call, even when it is
     * not needed.
     */
    private void setSmartPowerButton(int selectedTime) {
        int settingVal = PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        if(selectedTime == -1){
            selectedTime = settingVal;
        }

        // The default case highlights Off. That covers 0, the value setSmartPower stores for Off,
        // and any unrecognised stored value.
        switch (selectedTime) {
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
     * Rebuilds all visibility and selection state from the persistent store. It runs from
     * InitializeControl, from broadcasts and from two toggle clicks, so it must be safe to repeat.
     */
    private void setSettings() {
        Logger.i(TAG, "CL: setSettings() ");

        // These buttons are labelled by formatting the x_min string with the minute count.
        if (btn30Min != null) {
            btn30Min.setText(String.format(getString(R.string.x_min), Integer.valueOf((30))));
        }
        if (btn60Min != null) {
            btn60Min.setText(String.format(getString(R.string.x_min), Integer.valueOf((60))));
        }
        if (btn90Min!= null) {
            btn90Min.setText(String.format(getString(R.string.x_min), Integer.valueOf((90))));
        }

        // CDR and CB radio models take the disconnected path even while connected, so their
        // detector rows are hidden.
        if (BTData.isDeviceConnected()
                && !DetectorData.isCDRModel()
                && !DetectorData.isCBRadioModel()
                ) {
            // Hide the rows of settings the detector has reported no value for
            for (DetectorSettings detectorSetting : DetectorSettings.values()) {
                TableRow tr = findTableRowToHide(userSettingsRootView, detectorSetting.name());

                if (PersistentStoreHelper.getDetectorSetting(detectorSetting.name()) == 0
                        && !detectorSetting.name().equals(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name())) {
                    if (tr != null) {
                        tr.setVisibility(View.GONE);
                    }
                } else {
                    if (tr != null) {
                        if(detectorSetting.name().equals(DetectorSettings.DIR_MOB_IRAD_VG2.name()) && (DetectorData.isAtomModel() || DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel())){
                            tr.setVisibility(View.GONE);
                        } else if (detectorSetting.name().equals(DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name())) {
                            // Smart power rows are set through their fields rather than tr,
                            // because the matched row may be either of the two that share the tag.
                            if ((DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel()) && !DetectorData.isStrictiRAD()) {
                                TableRowSmartPower.setVisibility(View.GONE);
                                setSmartPowerButton(-1);
                            } else {
                                TableRowSmartPower.setVisibility(View.VISIBLE);
                            }

                            // The newer smart power row is shown only for 9200 models that are not
                            // iRAD.
                            if (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
                                TableRowNewSmartPower.setVisibility(View.VISIBLE);
                            } else {
                                TableRowNewSmartPower.setVisibility(View.GONE);
                            }
                        } else {
                            tr.setVisibility(View.VISIBLE);
                        }
                    }

                    // Looked up even when no row matched, so a toggle outside a tagged row is
                    // still synced.
                    MyToggleButton tb = findMyToggleButton(userSettingsRootView, detectorSetting.name());
                    if (tb != null) {
                        if (PersistentStoreHelper.getDetectorSetting(detectorSetting.name()) == 111) {
                            tb.setChecked(true);
                        } else {
                            tb.setChecked(false);
                        }
                    } else {
                        if (detectorSetting.name().equals(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name())) {
                            // A stored 118 highlights Voice and 116 highlights Tone. Any other
                            // value leaves both backgrounds as they were.
                            if (PersistentStoreHelper.getDetectorSetting(detectorSetting.name()) == 118) {
                                btnVoice.setBackgroundResource(R.drawable.left_on);
                                btnTone.setBackgroundResource(R.drawable.right_off);
                            } else if (PersistentStoreHelper.getDetectorSetting(detectorSetting.name()) == 116) {
                                btnVoice.setBackgroundResource(R.drawable.left_off);
                                btnTone.setBackgroundResource(R.drawable.right_on);
                            }
                        } else if (detectorSetting.name().equals(DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name())) {
                            // MIX_INFO having a value is what reveals the display timer row. Its
                            // buttons then follow the stored timer index.
                            TableRowDispTimer.setVisibility(View.VISIBLE);
                            int settingVal = PersistentStoreHelper.getDetectorTimerSetting();
                            Logger.d(TAG, "DIR_MOB_IRAD_MIX_INFO settingVal : " + settingVal);
                            setTimerButton(settingVal);
                        }
                    }
                }
            }

            // The theme row appears only when the model number contains the identifier. Otherwise
            // it is hidden even while connected.
            if (DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)) {
                Logger.i(TAG, "CL: to get Theme Setting ");
                TableRowScreenColor.setVisibility(View.VISIBLE);
                setColorButton(PersistentStoreHelper.getDetectorThemeSetting());
            } else {
                TableRowScreenColor.setVisibility(View.GONE);
            }

            int vol = PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOLUME.name());
            Logger.i(TAG, "set volume from PS: " + Integer.toString(vol));
            if (vol != 0) {
                // For example, a stored 53 gives progress 5. A stored 0 hides the volume row
                // instead.
                vol = vol - 48;
                Logger.i(TAG, "set volume on UI: " + Integer.toString(vol));
                sbVolumeValue.setProgress(vol);
                TableRowSeek.setVisibility(View.VISIBLE);
            } else {
                TableRowSeek.setVisibility(View.GONE);
            }
        } else {

            //show everything, then hide the detector specific settings
            showAllViews(userSettingsRootView);

            for (DetectorSettings detectorSetting : DetectorSettings.values()) {
                TableRow tr = findTableRowToHide(userSettingsRootView, detectorSetting.name());
                // At most one row is hidden per name. That is why rows sharing a tag, or tagged
                // with something other than an enum name, are hidden explicitly below.
                if (tr != null) tr.setVisibility(View.GONE);
            }

            // With no detector, neither voice nor tone is highlighted.
            btnVoice.setBackgroundResource(R.drawable.left_off);
            btnTone.setBackgroundResource(R.drawable.right_off);

            TableRowDispTimer.setVisibility(View.GONE);

            TableRowNewSmartPower.setVisibility(View.GONE);
        }

        // Read once here. The same value also decides which way the matching toggle is set in the
        // loop below.
        int autoLaunchSetting = PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.AUTO_LAUNCH_SETTING.name());

        // Show auto launch for connected legacy detectors, or when it is already switched on
        if ((BTData.isDeviceConnected() && (DetectorData.isAtomModel() || DetectorData.is7800Model() || DetectorData.isiRadLegacy())) || autoLaunchSetting == 111){
            TableRowAutoLaunch.setVisibility(View.VISIBLE);
        } else {
            TableRowAutoLaunch.setVisibility(View.GONE);
        }

        // Detector-backed MyToggleButtons are never returned by findToggleButton, so only app-only
        // toggles are set here.
        for (NonDetectorSettings nondetectorSetting : NonDetectorSettings.values()) {
            ToggleButton tb = findToggleButton(userSettingsRootView, nondetectorSetting.name());
            Logger.i(TAG, "CL: NonDetectorSetting =  " + nondetectorSetting.name());
            if (tb != null) {
                if (PersistentStoreHelper.getNonDetectorSetting(nondetectorSetting.name()) == 111) {
                    tb.setChecked(true);
                    Logger.i(TAG, "CL: NonDetectorSetting to ON  ");

                } else {
                    tb.setChecked(false);
                    Logger.i(TAG, "CL: NonDetectorSetting to OFF  ");
                }
            }
        }

        // Any stored voice mode other than the auto string highlights Phone.
        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(getString(R.string.voice_auto))) {
            btnAuto.setBackgroundResource(R.drawable.left_on);
            btnPhone.setBackgroundResource(R.drawable.right_off);
        } else {
            btnAuto.setBackgroundResource(R.drawable.left_off);
            btnPhone.setBackgroundResource(R.drawable.right_on);
        }

        // The POP alert rows appear only while background activity is stored as 111.
        if (PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111) {
            TableRowPOPVisualAlerts.setVisibility(View.VISIBLE);
            TableRowPOPAudioAlerts.setVisibility(View.VISIBLE);
        } else {
            TableRowPOPVisualAlerts.setVisibility(View.GONE);
            TableRowPOPAudioAlerts.setVisibility(View.GONE);
        }
    }

    // It is used for recursively find the tablerow from current screen
    private TableRow findTableRowToHide(ViewGroup view, String contentDesc) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TableRow) {
                if (child.getContentDescription() != null) {
                    if (child.getContentDescription().equals(contentDesc)) {
                        return (TableRow) child;
                    }
                }
            } else if (child instanceof ViewGroup) {
                // Recursively search for the TableRow
                TableRow tr = findTableRowToHide((ViewGroup) child, contentDesc);
                if (tr != null) {
                    return tr;
                }
            }
        }
        return null;
    }

    /**
     * Searches depth-first like findTableRowToHide, but descends into every ViewGroup and skips
     * MyToggleButton instances.
     */
    private ToggleButton findToggleButton(ViewGroup view, String contentDesc) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Recursively search for the ToggleButton
                ToggleButton tb = findToggleButton((ViewGroup) child, contentDesc);
                if (tb != null) {
                    return (ToggleButton) tb;
                }
            } else if (child instanceof ToggleButton) {
                if (child instanceof MyToggleButton) {
                    continue;
                }
                // Assumes every plain ToggleButton in the tree has a content description, which
                // InitializeControl sets for each one.
                if (child.getContentDescription().equals(contentDesc)) {
                    return (ToggleButton) child;
                }
            }
        }
        return null;
    }
    // Search for the user defined ToggleButton from current screen
    private MyToggleButton findMyToggleButton(ViewGroup view, String contentDesc) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Recursively search for the MyToggleButton
                MyToggleButton tb = findMyToggleButton((ViewGroup) child, contentDesc);
                if (tb != null) {
                    return (MyToggleButton) tb;
                }
            } else if (child instanceof MyToggleButton) {
                if (child.getContentDescription().equals(contentDesc)) {
                    return (MyToggleButton) child;
                }
            }
        }
        return null;
    }

    /**
     * Only container visibility is reset. Leaf views keep whatever visibility they had.
     */
    private void showAllViews(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setVisibility(View.VISIBLE);
                showAllViews((ViewGroup) child);
            }
        }
    }

    /**
     * Five actions trigger a full re-sync. Only connect and disconnect also refresh the slide menu
     * header, because the connection text can change.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "new action received:" + action);
            if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
                setSettings();
                if(action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                        || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                ) {
                    refreshSlideMenuTitles();
                }
            } else if (action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
                // Finishing here runs onDestroy, which unregisters this receiver.
                finish();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
                // Reads the same flag as InitializeControl, so the map item always follows the
                // latest value.
                boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
                leftSlideMenu.setMenuItemVisibility(R.id.item_map, mapAvailable);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The whole screen is torn down and rebuilt. reinitSlidesIfNecessary then redraws the menu
        // if it was open, since the rebuild replaced leftSlideMenu.
        super.onConfigurationChanged(newConfig);
        MemoryCleanup.unbinreferences(this, R.id.userSettingsRootView);
        InitializeControl();
        reinitSlidesIfNecessary();

    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregistering must pair with the single registration in onCreate. Views are then unbound
        // and a collection is requested.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        MemoryCleanup.unbinreferences(this, R.id.userSettingsRootView);
        System.gc();
    }

    // To handle back button event
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches the default handling. Every other key returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event); // default behavior
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mainApp != null) {
            // Paired with onResume: the disable-auto-lock registration is dropped while the screen
            // is not in front and restored when it returns.
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
            mainApp.setAppInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainApp != null) {
            // Also redraws an open slide menu, since connection state may have changed while
            // paused.
            WakeLockManager.getInstance().registerDisableAutoLock();
            Logger.i(TAG, "CL: setAppInForeground(true)");
            mainApp.setAppInForeground();
            reinitSlidesIfNecessary();
        }
    }

    // Function to show "iradar device alert" dialog box
    private void alertDialog(){
        // Each call adds a new full-screen overlay on top of the content. Closing only hides the
        // overlay, so the views stay in the window.
        inflater=getLayoutInflater();
        tmpView=inflater.inflate(R.layout.iradardevicealert, null);
        getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        alertCloseButton = tmpView.findViewById(R.id.iradar_alert_close_button);
        alertCloseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                tmpView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Swiping left matches the alert settings button and swiping right matches the unit info
     * button. Both finish this screen.
     */
    void swipeLeft() {
        Intent i = new Intent(CobraApplication.getAppContext(), RadarAlertSettings.class);
        startActivity(i);
        finish();
    }

    void swipeRight() {
        Intent i = new Intent(CobraApplication.getAppContext(), UnitInfoScreen.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onStart() {
        Logger.i(TAG, "CL: onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.i(TAG, "CL: onStop");
        super.onStop();
    }

    @Override
    public void onSlideMenuItemClick(int itemId) {
        // Opening the device list keeps this screen on the back stack. The map and store items
        // finish it first.
        Intent intent = new Intent();
        switch (itemId) {

            case R.id.item_devices:
                intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
                startActivity(intent);
                break;

            case R.id.item_map:
                finish();
                intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
                startActivity(intent);
                break;

            case R.id.item_store:
                finish();
                intent.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
                startActivity(intent);
                break;

        }
    }

    public void onSlide(View view) {
        // The header is refreshed before showing so it reflects the current connection. show is
        // called only if the menu is not already open.
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        if (!leftSlideMenu.menuIsShown) {
            leftSlideMenu.show(true, this, 333, 2);
        }
    }

    private void refreshSlideMenuTitles() {
        String menuTitle = DetectorData.getConnectionText();
        if (leftSlideMenu != null) {
            // Acts only when the menu is open and its header text is out of date. It hides,
            // updates the text and shows again. Any exception from the menu is ignored.
            if (leftSlideMenu.menuIsShown && !(menuTitle.equals(leftSlideMenu.getHeaderText()))) {
                try {
                    leftSlideMenu.hide(false, this, 1);
                    leftSlideMenu.setHeaderText(menuTitle);
                    leftSlideMenu.show(false, this, 1, 2);
                } catch (Exception e) {
                }
            }
        }
    }

    private void reinitSlidesIfNecessary() {
        if(leftSlideMenu != null){
            // Does nothing when the menu is closed. Otherwise it refreshes the header and replays
            // hide and show to redraw the menu.
            if(leftSlideMenu.menuIsShown) {
                try {
                    leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
                    leftSlideMenu.hide(true, this, 1);
                    leftSlideMenu.show(true, this, 1, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void playSound(char val) {
        // Feedback is local in phone voice mode or with no device. A connected device that is not
        // in phone mode gets a command packet instead.
        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.voice_phone))
                || !BTData.isDeviceConnected()) {
            // Voice clips play when the detector voice value is 118 or nothing is connected.
            // Otherwise tone clips play, so a disconnected click always uses voice_on or
            // voice_off.
            if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 118
                    || !BTData.isDeviceConnected()) {
                if (val == 'o') {
                    AlertAudioManager.playSound(
                            1, R.raw.voice_on, -1);
                } else {
                    AlertAudioManager.playSound(
                            1, R.raw.voice_off, -1);
                }
            } else {
                if (val == 'o') {
                    AlertAudioManager.playSound(
                            1, R.raw.tone_on, -1);
                } else {
                    AlertAudioManager.playSound(
                            1, R.raw.tone_off, -1);
                }
            }
        } else {
            if (BTData.isDeviceConnected()) {
                // For example, a connected detector in auto mode turning a toggle on receives a
                // command packet built from 80 and 'o'.
                byte[] command = PacketProcessing.constructCommandModePacket
                        (80, val);
                BTManager.getInstance().write(command);
            }
        }
    }

}
