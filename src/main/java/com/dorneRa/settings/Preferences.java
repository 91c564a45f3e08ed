package com.dorneRa.settings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.SafeBroadcastReceiver;

import java.util.ArrayList;

/**
 * Settings screen for the app and the connected radar. All change listeners and receivers are
 * built in the constructor. The radar, Bluetooth and WiFi entries are rebuilt whenever the radar
 * service binds or a Bluetooth broadcast arrives.
 */
public class Preferences extends PreferenceActivity {

    private static final int PREFERENCE_CATEGORY_INDEX_RADAR = 0;
    private static final int PREFERENCE_CATEGORY_INDEX_SETTINGS = 1;
    public SharedPreferences mSettings;
    PreferenceScreen preferences_alert_audio;
    SwitchPreference preference_usage_analytics;
    PreferenceScreen preference_day_night_mode, preference_current_location_icon,
            preference_speed_units, preference_alert_settings_style,
            preference_speed_limits, psRadarSetting, psNoRadarConnected, psBTSetting;
    CheckBoxPreference chkPreference_car_finder, chkPreference_audio_alerts,
            chkPreference_visual_notifications, chkPreference_cop_moving,
            chkPreference_cop_stationary, chkPreference_laser,
            chkPreference_speed_cameras, chkPreference_red_light_cameras,
            chkPreference_disable_auto_lock, chkPreference_ka, chkPreference_k;
    CheckBoxPreference chkPreference_air_patrol_zones, chkPreference_average_speed_zones,
            chkPreference_work_zones, chkPreference_traffic_jams, chkPreference_road_hazards,
            chkPreference_detours;
    CheckBoxPreference chkPreference_mobile_cameras, chkPreference_accidents, chkPreference_x;
    ListPreference psRadarEnableDisable;
    private Preference.OnPreferenceChangeListener mRadarSettingPreferenceChangedListener,
            settingPreferenceChangedListener, mRadarBandEnablePreferenceChangedListener,
            mRadarMarkerEnablePreferenceChangedListener, mBluetoothConnectionDelayPreferenceChangedListener,
            mRadarEnableDisablePreferenceChangedListener;
    private RadarService mRadarService;
    private boolean mIsRadarServiceBound;
    Preference psRadarSettingIradar;

    PreferenceScreen ps_wifi;
    private ServiceConnection mRadarServiceConnection;
    private SafeBroadcastReceiver mBroadcastReceiver;
    private PreferenceCategory radarCategoryAlert;
    private SharedPreferences spSettings;
    private BroadcastReceiver localBluetoothReceiver;
    private PreferenceCategory mRadarCategory;
    private SharedPreferences.Editor editorSettings;
    private SharedPreferences.OnSharedPreferenceChangeListener mChangelistener;
    private final String type_boolean = "boolean";
    private final String type_string = "string";
    ArrayList<CheckBoxPreference> arrayListCheckBoxPreference = new ArrayList<>();
    ListPreference bluetoothPref = null;
    boolean isRemoved = false, isEnableremoved = false, isadded = false;
    String type_integer = "integer";
    private CobraApplication mainApp = null;
    private String TAG = "PreferencesScreen";

    public Preferences() {
        mRadarSettingPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    if (p instanceof ListPreference) {
                        ListPreference listPreference = (ListPreference) p;
                        // findIndexOfValue returns -1 for a value that is not among the entries.
                        // The array lookup then throws and the outer catch swallows it, so nothing
                        // is sent to the radar, but the change is still accepted.
                        int index = listPreference.findIndexOfValue((String) newValue);
                        String label = listPreference.getEntries()[index].toString();
                        String dialogTitle = listPreference.getDialogTitle().toString();
                        p.setSummary(label);
                        if (dialogTitle.equals(getString(R.string.preference_setting_CRUISE_ALERT))) {
                            // For cruise alert the visible label is the number sent to the radar.
                            // For example, label "60" sends 60 and "Off" sends 0.
                            int value = !label.equals("Off") ? Integer.parseInt(label) : 0;
                            RadarSettingsManager.getInstance()
                                    .changeSetting(mRadarService, Integer.parseInt(p.getKey()), value);
                        } else {
                            // language names are sent to the radar as their index
                            if (dialogTitle.equals(getString(R.string.preference_setting_LANGUAGE))) {
                                // Names not listed here stay as text. parseInt below then throws,
                                // and the local catch skips sending.
                                if (newValue.toString().compareTo("English") == 0) {
                                    newValue = "0";
                                } else if (newValue.toString().compareTo("Spanish") == 0) {
                                    newValue = "1";
                                } else if (newValue.toString().compareTo("Russian") == 0) {
                                    newValue = "2";
                                } else if (newValue.toString().compareTo("Chinese") == 0) {
                                    newValue = "3";
                                }
                            }
                            try {
                                // "Off" becomes 0 and any other value must be a numeric string.
                                // Radar preference keys must also be numeric, since the key is
                                // parsed as the setting id.
                                int value = Integer.parseInt((String) (!newValue.equals("Off") ? newValue : "0"));
                                RadarSettingsManager.getInstance()
                                        .changeSetting(mRadarService, Integer.parseInt(p.getKey()), value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (p instanceof CheckBoxPreference) {
                        // The summary names the action the next tap would take, so a checked box
                        // reads "Turn Off".
                        p.setSummary(((Boolean) newValue) ? "Turn Off" : "Turn On");
                        RadarSettingsManager.getInstance()
                                .changeSetting(mRadarService, Integer.parseInt(p.getKey()),
                                        ((Boolean) newValue) ? 1 : 0);
                    }
                    FlurryManager.Flurrychangesettings((String) p.getTitle(), (String) p.getSummary(),
                            "Changed Radar Setting");
                } catch (Exception e) {
                }
                // The listener returns true even when sending failed, so the framework still
                // stores the new value.
                return true;
            }
        };

        settingPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                // This label is reported to analytics. It is replaced by the turnon() label only
                // when the new value is true.
                String state = turnoff();
                if (p instanceof CheckBoxPreference || p instanceof SwitchPreference) {
                    // The comparison is on text, so both Boolean true and the string "true" count
                    // as on.
                    if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                        saveValuesInSharedPreference("boolean", p.getKey(), true);
                        state = turnon();
                    } else {
                        saveValuesInSharedPreference("boolean", p.getKey(), false);
                    }
                    // The car finder change is handled only after its value has been saved above.
                    if (p.getKey().equals(chkPreference_car_finder.getKey())) {
                        onChangedCarFinderPreference();
                    }
                }
                FlurryManager.Flurrychangesettings((String) p.getTitle(), state, "Changed App Setting");
                return true;
            }
        };

        mRadarBandEnablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    if (newValue instanceof Boolean) {
                        p.setSummary(((Boolean) newValue) ? "Turn Off" : "Turn On");
                        RadarSettingsManager.getInstance()
                                .changeBandEnables(mRadarService, Integer.parseInt(p.getKey()),
                                        ((Boolean) newValue).booleanValue());
                    } else if (newValue instanceof String) {
                        // The string value serves both as the band setting and as an index into
                        // the Ka band entries. For example, "2" shows the third entry. An
                        // out-of-range value throws in setSummary, before changeBandEnables, so
                        // nothing is sent.
                        int value = Integer.valueOf((String) newValue);
                        p.setSummary(getResources()
                                .getStringArray(R.array.radar_preferences_ka_band_enumeration_entries)[value]);
                        RadarSettingsManager.getInstance()
                                .changeBandEnables(mRadarService, Integer.parseInt(p.getKey()), value);
                    }
                    FlurryManager.Flurrychangesettings((String) p.getTitle(), (String) p.getSummary(),
                            "Changed Radar Setting");
                } catch (Exception e) {
                }
                return true;
            }
        };

        mRadarMarkerEnablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                if (Logger.isDebug()) {
                    Log.d("onPreferenceChange",
                            "p.getKey() = " + Integer.parseInt(p.getKey()) + " new value = " + newValue);
                }
                // This listener has no try. A non-Boolean value or a non-numeric key throws out of
                // onPreferenceChange.
                Boolean enabled = (Boolean) newValue;
                p.setSummary(enabled ? "Turn Off" : "Turn On");
                RadarSettingsManager.getInstance()
                        .changeMarkerEnables(mRadarService, Integer.parseInt(p.getKey()), enabled);
                FlurryManager.Flurrychangesettings((String) p.getTitle(), (String) p.getSummary(),
                        "Changed Radar Setting");
                return true;
            }
        };

        mBluetoothConnectionDelayPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    // The stored value, not the label, is parsed and sent as the delay. An unknown
                    // value throws at the entries lookup, so nothing is sent.
                    int index = ((ListPreference) p).findIndexOfValue((String) newValue);
                    p.setSummary(((ListPreference) p).getEntries()[index].toString());
                    Logger.e("mBTConnDelayChanged", "mBluetoothConnectionDelayPreferenceChangedListener");
                    RadarSettingsManager.getInstance()
                            .changeBluetoothConnectionDelay(mRadarService, Integer.parseInt((String) newValue));
                } catch (Exception e) {
                }
                return true;
            }
        };

        mRadarEnableDisablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                ListPreference listPreference = (ListPreference) p;

                //here we check for the index of the value....
                int index = listPreference.findIndexOfValue((String) newValue);

                //here we get the label for the selected index...
                String label = listPreference.getEntries()[index].toString();

                p.setSummary(label);
                // This call has no null check on mRadarService, unlike the radar setting
                // listeners, which hand it to RadarSettingsManager.
                mRadarService.radarEnableDisableChange((byte) index);
                FlurryManager.Flurrychangesettings((String) p.getTitle(), (String) p.getSummary(),
                        "Changed Radar Setting");
                return true;
            }
        };

        mRadarServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The hierarchy is built only once the service is bound, because the radar entries
                // read and write through mRadarService.
                mRadarService = ((RadarService.ThisBinder) service).getService();
                createRadarPreferenceHierarchy();
                createBluetoothPreferenceHierarchy();
                createWiFiHierarchy();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Listeners read mRadarService at change time, so after a disconnect they pass
                // null on.
                mRadarService = null;
            }
        };

        mBroadcastReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.escort.bluetooth.RadarService".equals(intent.getAction()) && (mRadarService == null
                        || mRadarService.getState() != 3
                        || mRadarService != null && mRadarService.getState() == 3)) {
                    Logger.eS("mBroadcastReceiver", "called");
                    Logger.d(TAG, "mBroadcastReceiver");
                    createRadarPreferenceHierarchy();
                    createBluetoothPreferenceHierarchy();
                    createWiFiHierarchy();
                }
            }
        };

        localBluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                        || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                        || action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                    if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
                        // On disconnect the whole screen closes instead of being rebuilt.
                        Preferences.this.finish();
                    } else {
                        Logger.d(TAG, "localBluetoothReceiver");
                        createRadarPreferenceHierarchy();
                        createBluetoothPreferenceHierarchy();
                        createWiFiHierarchy();
                    }
                }
            }
        };
    }

    private void createWiFiHierarchy() {

        // WiFi is managed only while the radar category carries the device title.
        if (getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            if (UartService.isWifiCharAvailableEscort && mRadarService != null && mRadarService.getState() == 3
                    && BTData.isDeviceConnected()) {
                // Reset so that a later rebuild can remove the entry again.
                isRemoved = false;
                mRadarCategory.addPreference(ps_wifi);

                if (mRadarService != null && mRadarService.getState() == 3) {
                    ps_wifi.setSummary(R.string.preference_wifi_connected);
                    ps_wifi.setEnabled(true);
                } else {
                    ps_wifi.setSummary(R.string.preference_wifi_not_connected);
                    ps_wifi.setEnabled(false);
                    isRemoved = mRadarCategory.removePreference(ps_wifi);
                }
            } else {
                // removePreference returns whether the entry was present. Keeping that result
                // avoids repeated removals across rebuilds.
                if (!isRemoved) {
                    isRemoved = mRadarCategory.removePreference(ps_wifi);
                }
            }
        }
    }
}
