package com.dorneRa.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.custom.spanstring;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.utils.Logger;
import java.util.HashMap;

/**
 * Settings screen built on PreferenceActivity. The radar section is generated at runtime from
 * RadarSettingsManager and the connection state, and nested screens get a custom toolbar with info
 * and back icons.
 */
public class Preferences extends PreferenceActivity {
    CheckBoxPreference chkPreference_laser, chkPreference_ka, chkPreference_k, chkPreference_x;
    private CobraApplication mainApp;
    private PreferenceCategory radarCategoryAlert;
    private PreferenceCategory mRadarCategory;
    PreferenceScreen   psRadarSetting,psNoRadarConnected;
    Preference psRadarSettingIradar;
    boolean isadded;
    private String TAG;
    private boolean mIsRadarServiceBound;

    private RadarService mRadarService;
    private Preference.OnPreferenceChangeListener mRadarBandEnablePreferenceChangedListener;
    private Preference.OnPreferenceChangeListener mRadarMarkerEnablePreferenceChangedListener;
    private ServiceConnection mRadarServiceConnection;
    private BroadcastReceiver localBluetoothReceiver;

    @Override
    protected void onDestroy() {
        // The receiver is unregistered from the application-wide LocalBroadcastManager before the
        // activity is torn down.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
        super.onDestroy();
    }

    private void bindRadarService() {
            Intent bindIntent = new Intent(this, RadarService.class);

        bindService(bindIntent,mRadarServiceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set as soon as the bind is requested. unbindRadarService relies on it,
        // because unbinding a connection that was never bound throws IllegalArgumentException.
        mIsRadarServiceBound = true;
    }

    /**
     * Safe to call repeatedly, since the second call finds the flag cleared and does nothing.
     */
    private void unbindRadarService() {
        if(mIsRadarServiceBound == true) {
            unbindService(mRadarServiceConnection);
            mIsRadarServiceBound = false;
        }
    }

    /**
     * Returns true for any DetectorData.getSearching() value other than 4.
     * createRadarPreferenceHierarchy treats true as the "no radar detector connected" case.
     */
    boolean connectedstatus(){
        return DetectorData.getSearching() != 4;
    }
    /**
     * Nothing is saved or sent unless the radar service is bound.
     */
    private void changeOverSpeedLimitAlert(int posClicked) {
        if (mRadarService == null) {
           return;
        }
        // The position is saved as a string here. overSpeedLimitAlertPreference saves the same key
        // with the int.
        String speedLimit = posClicked+"";
        saveValuesInSharedPreference("string",getString(R.string.key_preference_speed_limits),speedLimit);
        // The setting is pushed to the detector only when the service state is 3. The over-speed
        // update below is sent regardless of state.
        if (mRadarService.getState() == 3) {
            RadarSettingsManager mRadarSettingsManager = RadarSettingsManager.getInstance();
            mRadarSettingsManager.changeSetting(mRadarService, Integer.parseInt("27"), posClicked);
        }
        // Update Overspeed Alert
            int overSpeedValue = mRadarService.getOverSpeedWarningDoubleToInt();
            mRadarService.setOverspeedRequest(true);
            Logger.d("OverSpeed Warning","Overspeed value"+overSpeedValue);
            if (overSpeedValue == -1){
                Logger.d("OverSpeed Warning","OverSpeed Zero");
                mRadarService.sendOverSpeedLimitUpdate((byte)0x00);
            }else {
                // The device receives 64 plus the over-speed value, and -1 is sent as 0x00
                // instead. For example, 5 becomes 69 (0x45). The byte cast keeps only the low 8
                // bits, so values from 0 to 191 map one-to-one onto 0x40 to 0xFF.
                int mOverSpeedAppValue = (64 + overSpeedValue);
                mRadarService.sendOverSpeedLimitUpdate((byte)mOverSpeedAppValue);
            }

            // posClicked must be a valid index into overspeed_entries, or the analytics lookup
            // throws after the update has already been sent.
            String[] names = getResources().getStringArray(R.array.overspeed_entries);
            String flurryname = names[posClicked];

            FlurryManager.Flurrychangesettings(getString(R.string.overspeed_warning),flurryname, "Changed App Setting");

        }
    void setLoginVisibility() {
        SharedPreferences myPrefs = getSharedPreferences("FirstBootup",
                Activity.MODE_PRIVATE);
        // The login button is hidden only when islogin is exactly 1. A missing value reads as 0
        // and leaves it visible.
        int login = myPrefs.getInt("islogin", 0);
        if (login == 1) {
            findViewById(R.id.bt_login).setVisibility(View.GONE);
        }
    }


    public void setUpNestedScreen(final PreferenceScreen preferenceScreen) {
        // Returns silently when there is no screen, dialog or action bar to customise, so callers
        // can pass any screen.
        if ( preferenceScreen == null
                || preferenceScreen.getDialog() == null || preferenceScreen.getDialog().getActionBar() == null) {
            return;
        }

        final Dialog nestedDialog = preferenceScreen.getDialog();
        nestedDialog.getActionBar().setDisplayShowCustomEnabled(true);
        nestedDialog.getActionBar().setCustomView(R.layout.settings_toolbar);
        TextView toolbar = nestedDialog.getActionBar().getCustomView().findViewById(R.id.toolbar);
        toolbar.setText(preferenceScreen.getTitle());
        // The home-up arrow is turned off. The custom back icon dismisses the nested dialog
        // instead.
        nestedDialog.getActionBar().setDisplayHomeAsUpEnabled(false);
        nestedDialog.getActionBar().getCustomView().findViewById(R.id.settings_info_icon)
                .setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        showInfoDialog(preferenceScreen);
                    }
                });

        final Dialog finalDialog = nestedDialog;
        nestedDialog.getActionBar().getCustomView().findViewById(R.id.settings_back_icon)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                       finalDialog.dismiss();
                    }
                });

        HashMap<String, String> params = new HashMap<>();
        params.put("Settings ", String.valueOf(preferenceScreen.getTitle()));
        FlurryManager.postFlurryAnayticService(CobraApplication.getAppContext(),"Settings", params,false);

        // These screens get no info icon. Every other nested screen shows one that opens
        // showInfoDialog.
        if (preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.txtSettings))
            ||  preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.preference_radar_settings))
            ||  preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.alert_settings_style))
            ||  preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_preference_speed_units))
            ||  preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_preference_current_location_icon))
            ) {
            nestedDialog.getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
        }
        else{
            nestedDialog.getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.VISIBLE);

        }

        SubscriptionCondition mSubscriptionCondition = new SubscriptionCondition();
        if(!(mSubscriptionCondition.subscriptionConditions()) && (preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_community_radar)))){
            nestedDialog.getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
            // Without a subscription the community radar screen is emptied before the dialog
            // shows, so its band settings can't be changed in the meantime.
            preferenceScreen.removeAll();
            showNotSubscribeDialogForPreferenceScreen(preferenceScreen);
        }
    }

    /**
     * Shows help text for the given nested screen, chosen by its preference key.
     */
    void showInfoDialog(PreferenceScreen preferenceScreen) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Preferences.this);
        final AlertDialog alert=builderSingle.create();

        builderSingle.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext,
                R.color.text_color_red) + "'>CLOSE</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();


            }
        });
        // Keys that are null or match no case below keep this default message.
        String msgStr = getString(R.string.dummyString);

        String key  =  preferenceScreen.getKey();
        if (key != null) {
            switch (preferenceScreen.getKey()) {
                case "Settings":
                    msgStr = "Turning Alert Audio to Auto allows you to avoid overlapping audible alerts from both your phone and connected device.  If there is no connected device, alerts will be played through your phone.  If there is a connected device, alerts will be played through the device.   \n\nSwitching to Phone will ensure that all alerts are played through the phone regardless of connection status.  This is ideal if you're routing audio through your car stereo or another Bluetooth device.  Make sure to turn down the volume on your connected device to avoid overlapping audio. ";
                    break;
                case "key_preferences_alert_audio":
                    msgStr = "Turning Alert Audio to Auto allows you to avoid overlapping audible alerts from both your phone and connected device.  If there is no connected device, alerts will be played through your phone.\n\nIf there is a connected device, alerts will be played through the device. Switching to Phone will ensure that all alerts are played through the phone regardless of connection status.  This is ideal if you're routing audio through your car stereo or another Bluetooth device.  Make sure to turn down the volume on your connected device to avoid overlapping audio.";
                    break;
                case "key_enable_car_finder":
                    msgStr = "Car Finder automatically saves the last known location where you were connected with an Escort device.  An icon is dropped on the map so  you never lose track of your car in a crowded parking lot.";
                    break;
                case "key_preference_speed_limits":
                    msgStr = "Provides a warning when you exceed the speed limit by the set amount.  Note that this feature only works in areas where speed limit data is available. \n\nAccess to Over Speed Limit Alerts requires a Premium Subscription.";
                    break;
                case "key_preference_day_night_mode":
                    msgStr = "Optimizes map colors for day or night time driving. \n\nAuto automatically adjusts map color based on sunrise and sunset times.";
                    break;
                case "preference_bluetooth_settings":
                    msgStr = "Connection Delay configures the detector to delay initializing a Bluetooth connection for the specified time period. \n\nThis is useful in isolated instances if you're experience interference connecting to multiple Bluetooth devices at the same time. Changing this setting is only necessary if you're experiencing Bluetooth connection issues.";
                    break;
                case "key_preference_background_activity":
                    msgStr = "Background Activity allows you to receive visual or audio alerts on your phone while the app is running in the background.";
                    break;
                case "alert_settings_style":
                    msgStr = "Community Radar\nTurn ON to automatically share and receive radar/laser alerts from other detector users.  Alert sharing is completely anonymous and not traceable to individual users.  \n\nAccess to Community Radar requires a Virtual Radar or Premium Subscription.";
                    break;

                // The message depends on the subscription state at the moment the dialog opens.
                case "key_community_radar":

                    SubscriptionCondition mSubscriptionCondition = new SubscriptionCondition();

                    if (mSubscriptionCondition.subscriptionConditions()) {
                        msgStr = "Turn ON to alert as you approach locations where other users have detected radar signals.  This is the best way to receive sufficient warning of fast acting detection technologies like Laser and Instant On Radar.\n\nAccess to Community Radar requires a Premium Subscription. \n\nNote that even if you turn alerts from a specific band OFF, you will still receive the alert if other users have confirmed the threat by pressing Live Police.";
                    } else {
                        msgStr = "Subscription Required  :  To enable, please activate a Virtual Radar Detector or Premium Subscription through the Subscriptions page.";
                    }
                    break;

                case "key_preference_usage_analytics":
                    msgStr = "Test";
                    break;
            }
        }
        spanstring mSpanstring = new spanstring();
        builderSingle.setMessage(mSpanstring.setregular(this,msgStr));
        alert.getWindow().getAttributes();
        alert.setCancelable(true);

        // show() builds and shows its own dialog from the builder. The returned window's message
        // view is centred and whitened.
        TextView textView = (TextView) builderSingle.show().findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

    }

    void showNotSubscribeDialogForPreferenceScreen(final PreferenceScreen preferenceScreen) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Preferences.this);
        builderSingle.create();

        builderSingle.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext,
                R.color.text_color_red) + "'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The nested screen is dismissed first. The four band checkboxes removed by
                // removeAll() in setUpNestedScreen are then put back, so the screen is whole the
                // next time it opens.
                preferenceScreen.getDialog().dismiss();
                preferenceScreen.addPreference(chkPreference_laser);
                preferenceScreen.addPreference(chkPreference_ka);
                preferenceScreen.addPreference(chkPreference_k);
                preferenceScreen.addPreference(chkPreference_x);
            }
        });

        String msgStr = getString(R.string.notSubscribeMessage);

        builderSingle.setMessage(msgStr);
        builderSingle.setTitle(R.string.notSubscribeTitle);
        // Not cancelable, so OK is the only way out, and its handler is what restores the
        // checkboxes.
        builderSingle.setCancelable(false);
        TextView textView = (TextView) builderSingle.show().findViewById(android.R.id.message);
        textView.setTextColor(Color.WHITE);
    }

    /**
     * Shows the subscription-required notice with only an OK button. Nothing on the screen is
     * removed or restored.
     */
    void showNotSubscribeDialogForPreference() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Preferences.this);
        final AlertDialog alert = builderSingle.create();

        builderSingle.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext,
                R.color.text_color_red) + "'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                    alert.dismiss();
            }
        });

        String msgStr = getString(R.string.notSubscribeMessage);

        builderSingle.setMessage(msgStr);
        builderSingle.setTitle(R.string.notSubscribeTitle);
        builderSingle.setCancelable(false);
        TextView textView = (TextView) builderSingle.show().findViewById(android.R.id.message);
        textView.setTextColor(Color.WHITE);
    }

    private void overSpeedLimitAlertPreference(final int posClicked){
        try {
            // Each step has its own try, so a failed save still lets onChangedSpeedLimitPreference
            // run.
            saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits),posClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            onChangedSpeedLimitPreference();
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Rebuilds the radar section to match the current connection and device type. Any exception is
     * logged and the section is left as far as it got.
     */
    private void createRadarPreferenceHierarchy() {
        int posItem;
       // The hierarchy is built only when mRadarCategory carries the device category title.
       // Otherwise nothing is touched.
       if(!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
           return;
       }
        try {
            PreferenceCategory categoryGeneId = (PreferenceCategory) radarCategoryAlert;
            PreferenceScreen pref = (PreferenceScreen) categoryGeneId.getPreference(0);
            // Remembers the last child of the first screen in radarCategoryAlert, so the same item
            // can be re-enabled once the hierarchy is rebuilt.
            posItem = pref.getPreferenceCount() - 1;

            // In the not-connected case, both device screens are swapped out for the "no radar
            // connected" placeholder.
            if(connectedstatus()){
                isadded = false;
                Logger.d(TAG,"No Radar Detecor Connected");
                psRadarSetting.setSummary(R.string.preference_radar_not_connected);
                psRadarSetting.setEnabled(false);
                mRadarCategory.removePreference(psRadarSetting);
                mRadarCategory.removePreference(psRadarSettingIradar);
                mRadarCategory.addPreference(psNoRadarConnected);
            }
            else{

            // This branch runs only when connectedstatus() is false. The test below therefore
            // reduces to isEscort, and the nested test reduces to BTData.isDriveHdDevice().
            boolean isEscort = UartService.isIsEscortflag();
            RadarSettingsManager mRadarSettingsManager = RadarSettingsManager.getInstance();

            if(isEscort || connectedstatus()) {

                if (connectedstatus() || BTData.isDriveHdDevice()) {
                    mRadarCategory.addPreference(psNoRadarConnected);
                } else {
                    Logger.d(TAG,"!isDriveHdDevice");
                    // isadded keeps psRadarSetting from being added to mRadarCategory twice on
                    // repeated rebuilds. Every path that removes the screen resets it to false.
                    if(isadded == false) {
                        mRadarCategory.removePreference(psNoRadarConnected);
                        mRadarCategory.removePreference(psRadarSettingIradar);
                        mRadarCategory.addPreference(psRadarSetting);
                        isadded = true;
                    }
                    // Children are cleared before rebuilding, so calling this method again
                    // replaces the settings, bands and markers instead of appending duplicates.
                    psRadarSetting.removeAll();
                    psRadarSetting.setSummary(R.string.preference_radar_connected);
                    createEnableDisableRadarHierarchy(psRadarSetting);

                    PreferenceCategory psCategory = new PreferenceCategory(this);
                    psCategory.setTitle(R.string.preference_category_general);
                    psRadarSetting.addPreference(psCategory);

                    RadarSetting[] mSettings = mRadarSettingsManager.getSettings();
                    for (int iIndex = 0; iIndex < mSettings.length; iIndex++) {
                        RadarSetting mSetting = mSettings[iIndex];
                        // Null or unsupported settings are skipped, and the loop index is still
                        // passed on to identify the setting.
                        if (mSetting == null || !mSetting.supported) {
                            continue;
                        }

                        final int key = mSetting.type.getKey();
                        final int defaultValue = mSetting.defaultValue;
                        final int selectedValue = mSetting.selectedValue;

                        switch (mSetting.type.getPreferenceType()) {
                            case LIST:

                                setListRadarPreferencesSetting(mRadarSettingsManager, psCategory, iIndex, mSetting, key, defaultValue, selectedValue);

                                break;

                            case CHECK:

                                setCheckPreferenceSetting(psCategory, iIndex, key, selectedValue);
                                break;

                            default:
                                break;
                        }
                    }

                    // Band enables
                    PreferenceCategory pcBandEnumeratesCat = new PreferenceCategory(this);
                    pcBandEnumeratesCat.setTitle(R.string.preference_category_band_enumerates);
                    psRadarSetting.addPreference(pcBandEnumeratesCat);

                    RadarBandEnable[] mBandEnables = mRadarSettingsManager.getBandEnables();
                    for (int i = 0; i < mBandEnables.length; i++) {
                        RadarBandEnable rbe = mBandEnables[i];
                        if (rbe == null || !rbe.supported) {
                            continue;
                        }

                        try {
                            switch (rbe.type.getPreferenceType()) {

                                case LIST:
                                    try {
                                        ListPreference listPreference = new ListPreference(this);
                                        listPreference.setPersistent(false);
                                        listPreference.setTitle(getResources().getString(rbe.type.getKey()));
                                        // The key is the array index i, not a resource name. It is
                                        // also not persisted, so the value lives only in the
                                        // RadarBandEnable entry and the preference.
                                        listPreference.setKey(String.valueOf(i));

                                        String[] listEntries = getResources().getStringArray(rbe.type.getResourceIdListEntries());
                                        listPreference.setEntries(listEntries);

                                        // Entry values are the positions "0" to "n-1", so a stored
                                        // value is an index into listEntries. With three entries
                                        // the values are "0", "1" and "2".
                                        String[] listEntryValues = new String[listEntries.length];
                                        for (int k = 0; k < listEntryValues.length; k++) {
                                            listEntryValues[k] = String.valueOf(k);
                                        }
                                        listPreference.setEntryValues(listEntryValues);
                                        listPreference.setDialogTitle(listPreference.getTitle());

                                        // Integer.MIN_VALUE marks a band with no selected value,
                                        // and position 0 is shown instead. Any other selectedValue
                                        // must lie within listEntries or the summary lookup
                                        // throws.
                                        if (Integer.MIN_VALUE != rbe.selectedValue) {
                                            listPreference.setDefaultValue(String.valueOf(rbe.selectedValue));
                                            listPreference.setSummary(listEntries[rbe.selectedValue]);
                                        } else {
                                            listPreference.setDefaultValue(String.valueOf(0));
                                            listPreference.setSummary(listEntries[0]);
                                        }
                                        pcBandEnumeratesCat.addPreference(listPreference);

                                        listPreference.setOnPreferenceChangeListener(mRadarBandEnablePreferenceChangedListener);
                                    } catch (Exception e) {
                                        Logger.d("Band Exception", e.getMessage().toString());
                                        e.printStackTrace();
                                    }
                                    break;

                                case CHECK:
                                    try {
                                        CheckBoxPreference checkboxbandenablePreference = new CheckBoxPreference(this);
                                        checkboxbandenablePreference.setPersistent(false);
                                        checkboxbandenablePreference.setTitle(getResources().getString(rbe.type.getKey()));
                                        checkboxbandenablePreference.setKey(String.valueOf(i));

                                        // Only 0 means unchecked, and any nonzero value shows as
                                        // checked. The summary names the action a tap would take,
                                        // not the current state.
                                        if (rbe.selectedValue == 0) {
                                            checkboxbandenablePreference.setChecked(false);
                                            checkboxbandenablePreference.setSummary("Turn On");
                                        } else {
                                            checkboxbandenablePreference.setChecked(true);
                                            checkboxbandenablePreference.setSummary("Turn Off");
                                        }

                                        checkboxbandenablePreference.setOnPreferenceChangeListener(mRadarBandEnablePreferenceChangedListener);
                                        pcBandEnumeratesCat.addPreference(checkboxbandenablePreference);
                                    } catch (Exception e) {
                                        Logger.d("Band Exception", e.getMessage().toString());
                                        e.printStackTrace();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.d("Band Exception", e.getMessage().toString());
                            e.printStackTrace();
                        }
                    }
                }

            }else{
                    // Handles a connected device that is not flagged Escort. Drive HD and CB radio
                    // devices fall back to the placeholder instead of psRadarSettingIradar.
                    Logger.d(TAG,"Iradar Detector");
                    isadded = false;
                    mRadarCategory.removePreference(psRadarSetting);
                    mRadarCategory.addPreference(psRadarSettingIradar);
                    mRadarCategory.removePreference(psNoRadarConnected);
                    if (BTData.isDriveHdDevice() || BTData.isCBRadioDevice()) {
                        Logger.d(TAG,"isDriveHdDevice");
                        mRadarCategory.removePreference(psRadarSettingIradar);
                        mRadarCategory.addPreference(psNoRadarConnected);
                    }
                }


            // Returning here also skips re-enabling psRadarSetting and the pref item at the end. A
            // screen disabled in the not-connected branch stays disabled while no service is
            // bound.
            if (mRadarService == null) {
                return;
            }

            // Marker toggles are added only for GPS-equipped detectors. They are appended after
            // the band section in psRadarSetting.
            if (mRadarService.isGpsEquipped() == true) {
                PreferenceCategory pcMarkerEnumeratesCat = new PreferenceCategory(this);
                pcMarkerEnumeratesCat.setTitle(R.string.preference_category_marker_enumerates);
                psRadarSetting.addPreference(pcMarkerEnumeratesCat);

                RadarMarkerEnable[] mMarkerEnables = mRadarSettingsManager.getMarkerEnables();
                // Marker keys are array indices, like the band keys, and a nonzero selectedValue
                // shows as checked.
                for (int i = 0; i < mMarkerEnables.length; i++) {
                    RadarMarkerEnable rme = mMarkerEnables[i];
                    if (rme == null || !rme.supported) {
                        continue;
                    }

                    CheckBoxPreference checkboxmarkerenablePreference = new CheckBoxPreference(this);

                    checkboxmarkerenablePreference.setPersistent(false);
                    checkboxmarkerenablePreference.setTitle(rme.type.getKey());
                    checkboxmarkerenablePreference.setKey(String.valueOf(i));

                    if (rme.selectedValue == 0) {
                        checkboxmarkerenablePreference.setChecked(false);
                        checkboxmarkerenablePreference.setSummary("Turn On");
                    } else {
                        checkboxmarkerenablePreference.setChecked(true);
                        checkboxmarkerenablePreference.setSummary("Turn Off");
                    }
                    checkboxmarkerenablePreference.setOnPreferenceChangeListener(mRadarMarkerEnablePreferenceChangedListener);
                    pcMarkerEnumeratesCat.addPreference(checkboxmarkerenablePreference);
                }
            }
            // The radar screen and the remembered item are re-enabled once the hierarchy has been
            // filled in.
            psRadarSetting.setEnabled(true);
            Preference setting = pref.getPreference(posItem);
            setting.setEnabled(true);
        }
        }catch (Exception e){
             Logger.e(TAG,"Exception : "+e.getMessage());
         }
    }

}
