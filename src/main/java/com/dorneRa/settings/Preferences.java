/*
 * Settings activity that shows app options kept in the default SharedPreferences. When a detector
 * is reachable through RadarService, it also builds radar setting lists and check boxes at run
 * time from RadarSettingsManager and sends each change back through that manager. onCreate wires
 * the static XML hierarchy: it seeds missing keys with defaults, makes groups of check boxes
 * behave as single-choice sets, and mirrors some choices into PersistentStoreHelper and
 * WakeLockManager. The device part of the screen is rebuilt by createRadarPreferenceHierarchy,
 * createBluetoothPreferenceHierarchy and createWiFiHierarchy, which run when the service binds and
 * on each connection broadcast. All three do nothing unless the first category's title equals the
 * device category string. The service is bound in onResume and unbound in onPause or onStop, so
 * mRadarService can be null whenever a listener runs.
 */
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
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.screens.iRadarSettingsAct;
import com.dorneRa.utils.Utility;
import com.flurry.android.FlurryAgent;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.powerManager.WakeLockManager;
import android.net.ConnectivityManager;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.WiFiSettingActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import androidx.core.content.ContextCompat;
import com.dorneRa.custom.spanstring;
import java.util.HashMap;

/**
 * Extends the framework PreferenceActivity, so nested screens open as dialogs and unconsumed
 * clicks reach onPreferenceTreeClick. Many preferences are cast to concrete types right after
 * lookup, so each XML key must have the matching preference type, or onCreate throws
 * ClassCastException before any listener is attached.
 */
public class Preferences extends PreferenceActivity {

    /**
     * Positions of the two root categories in main_settings. onCreate reads positions 0 and 1 with
     * ps.getPreference directly, so reordering the XML changes which category each field receives
     * and which part of the screen the device logic edits.
     */
    private static final int PREFERENCE_CATEGORY_INDEX_RADAR = 0;
    private static final int PREFERENCE_CATEGORY_INDEX_SETTINGS = 1;
    /**
     * Default preferences of this activity. Besides the XML-backed keys it holds "delayIndex" and
     * "delay", which the Bluetooth delay listener writes with commit and
     * createBluetoothPreferenceHierarchy reads back to restore the selected delay.
     */
    public SharedPreferences mSettings;
    /**
     * Nested screens and the usage switch found by key in onCreate. preference_speed_limits starts
     * empty and is filled at run time by onChangedSpeedLimitPreference. psRadarSetting,
     * psNoRadarConnected and psBTSetting move in and out of mRadarCategory as the connection
     * changes, so they are held here to be added again later.
     */
    PreferenceScreen preferences_alert_audio;
    SwitchPreference preference_usage_analytics;
    PreferenceScreen preference_day_night_mode, preference_current_location_icon,
            preference_speed_units, preference_alert_settings_style,
            preference_speed_limits, psRadarSetting, psNoRadarConnected, psBTSetting;
    /**
     * Check boxes bound to XML keys. Most of them share settingPreferenceChangedListener, which
     * stores the new boolean under the preference key. The laser, Ka, K and X boxes are the ones
     * showNotSubscribeDialogForPreferenceScreen puts back into a cleared community radar screen.
     */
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
    /**
     * Listeners created in the constructor so they exist before onCreate or the service callbacks
     * attach them. Each returns true on its normal path, so the framework accepts the new value.
     * The ones wrapped in a try block also return true after a swallowed failure, so the screen
     * can show a value the detector never received.
     */
    private Preference.OnPreferenceChangeListener mRadarSettingPreferenceChangedListener,
            settingPreferenceChangedListener, mRadarBandEnablePreferenceChangedListener,
            mRadarMarkerEnablePreferenceChangedListener, mBluetoothConnectionDelayPreferenceChangedListener,
            mRadarEnableDisablePreferenceChangedListener;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. The radar listeners pass it
     * to RadarSettingsManager without testing it, so whatever it holds at that moment, null
     * included, is what the manager gets.
     */
    private RadarService mRadarService;
    /**
     * True from the bind request until unbindService. unbindRadarService checks it because onPause
     * and onStop both call that method, and unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean mIsRadarServiceBound;
    /**
     * Plain entry that opens a separate activity from its click listener.
     * createRadarPreferenceHierarchy shows it in place of psRadarSetting for devices without the
     * device flag.
     */
    Preference psRadarSettingIradar;

    /**
     * Wi-Fi entry that createWiFiHierarchy adds to or removes from mRadarCategory depending on
     * Wi-Fi support and connection state.
     */
    PreferenceScreen ps_wifi;
    /**
     * Connection used by both bindRadarService and unbindRadarService. The same instance must be
     * passed to both calls, which is why it is a field.
     */
    private ServiceConnection mRadarServiceConnection;
    /**
     * Receiver for the service action string. It is registered in onResume and unregistered in
     * onPause, so it only rebuilds the device entries while the screen is in front.
     */
    private SafeBroadcastReceiver mBroadcastReceiver;
    /**
     * Second root category. After each connected rebuild, createRadarPreferenceHierarchy
     * re-enables the last child of the first screen inside it.
     */
    private PreferenceCategory radarCategoryAlert;
    /**
     * Default preferences obtained through the application context. All seeding and reading of app
     * keys goes through it and its editor.
     */
    private SharedPreferences spSettings;
    /**
     * Receives connect, disconnect and device-info broadcasts through LocalBroadcastManager. It
     * stays registered from onCreate to onDestroy, unlike mBroadcastReceiver, which only lives
     * between onResume and onPause.
     */
    private BroadcastReceiver localBluetoothReceiver;
    /**
     * First root category. Its title is compared with R.string.preference_category_device before
     * any device entry is managed, so a layout with another title leaves the device entries
     * untouched.
     */
    private PreferenceCategory mRadarCategory;
    /**
     * One editor reused by every write in saveValuesInSharedPreference. Each write is applied and
     * committed immediately, so a read through spSettings right after a save already sees the new
     * value.
     */
    private SharedPreferences.Editor editorSettings;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. A listener
     * referenced nowhere else could be garbage collected and silently stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mChangelistener;
    /**
     * Type names accepted by saveValuesInSharedPreference. The calls in this class mostly pass the
     * same words as literals, and the match ignores case.
     */
    private final String type_boolean = "boolean";
    private final String type_string = "string";
    /**
     * The run-time speed limit check boxes in display order. A box's list position equals its
     * child position in preference_speed_limits and the number stored under the speed limit key.
     */
    ArrayList<CheckBoxPreference> arrayListCheckBoxPreference = new ArrayList<>();
    /**
     * The Bluetooth delay list, found by key "key_bt_delays". Its selected index is restored from
     * "delayIndex" and its change listener is set in createBluetoothPreferenceHierarchy.
     */
    ListPreference bluetoothPref = null;
    /**
     * isRemoved and isEnableremoved record that the Wi-Fi entry and the enable/disable list were
     * actually removed, so removal is not attempted again. isadded records that psRadarSetting has
     * already replaced the no-radar entry, so repeated rebuilds do not swap entries again.
     */
    boolean isRemoved = false, isEnableremoved = false, isadded = false;
    String type_integer = "integer";
    /**
     * Application object, used as the context for the local broadcast registration and its
     * matching unregistration.
     */
    private CobraApplication mainApp = null;
    private String TAG = "PreferencesScreen";

    /**
     * Creates the listeners, the service connection and both receivers. None of them runs until
     * onCreate, onResume or a rebuild attaches it to a preference, a binding or a broadcast.
     */
    public Preferences() {
        // Handles every run-time radar list and check box. The preference key is the setting's
        // position in RadarSettingsManager.getSettings(), parsed back to an int so changeSetting
        // knows which setting to change.
        mRadarSettingPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    if (p instanceof ListPreference) {
                        ListPreference listPreference = (ListPreference) p;
                        // findIndexOfValue returns -1 for a value the list does not hold.
                        // entries[-1] then throws, the outer catch swallows it and nothing is
                        // sent, but true is still returned.
                        int index = listPreference.findIndexOfValue((String) newValue);
                        String label = listPreference.getEntries()[index].toString();
                        String dialogTitle = listPreference.getDialogTitle().toString();
                        p.setSummary(label);
                        // The cruise alert list uses its labels as values, so the label itself is
                        // the number. A label such as "45" sends 45 and "Off" sends 0. The list is
                        // recognised only by its dialog title.
                        if (dialogTitle.equals(getString(R.string.preference_setting_CRUISE_ALERT))) {
                            int value = !label.equals("Off") ? Integer.parseInt(label) : 0;
                            RadarSettingsManager.getInstance()
                                    .changeSetting(mRadarService, Integer.parseInt(p.getKey()), value);
                        } else {
                            // language names are sent to the radar as their index
                            if (dialogTitle.equals(getString(R.string.preference_setting_LANGUAGE))) {
                                // A language name outside these four is left as text. It then
                                // fails Integer.parseInt below, the stack trace is printed, and
                                // nothing is sent.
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
                                // Other lists hold numeric strings, and "Off" is mapped to "0".
                                // For example, values "3" and "Off" send 3 and 0. A parse failure
                                // sends nothing, although the summary already shows the new label.
                                int value = Integer.parseInt((String) (!newValue.equals("Off") ? newValue : "0"));
                                RadarSettingsManager.getInstance()
                                        .changeSetting(mRadarService, Integer.parseInt(p.getKey()), value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (p instanceof CheckBoxPreference) {
                        // The summary names what the next tap will do, so a box that was just
                        // checked reads "Turn Off". A checked box sends 1 and an unchecked box
                        // sends 0.
                        p.setSummary(((Boolean) newValue) ? "Turn Off" : "Turn On");
                        RadarSettingsManager.getInstance()
                                .changeSetting(mRadarService, Integer.parseInt(p.getKey()),
                                        ((Boolean) newValue) ? 1 : 0);
                    }
                    // Title and summary are cast to String. A CharSequence of another type throws
                    // here, after the setting was already sent, and the surrounding catch swallows
                    // it.
                    FlurryManager.Flurrychangesettings((String) p.getTitle(), (String) p.getSummary(),
                            "Changed Radar Setting");
                } catch (Exception e) {
                }
                return true;
            }
        };

        // Shared by the app-side check boxes. It stores the new boolean under the preference key
        // and logs it to analytics as on or off. The car finder and auto-lock boxes also trigger
        // their side effects.
        settingPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                // The analytics label starts as the off string and switches to the on string only
                // when the new value reads true.
                String state = turnoff();
                if (p instanceof CheckBoxPreference || p instanceof SwitchPreference) {
                    // The value's text is compared rather than the Boolean itself, so any object
                    // whose text reads "true" counts as checked.
                    if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                        saveValuesInSharedPreference("boolean", p.getKey(), true);
                        state = turnon();
                    } else {
                        saveValuesInSharedPreference("boolean", p.getKey(), false);
                    }
                    // The save above runs first so that onChangedCarFinderPreference, which reads
                    // spSettings, sees the new value. It then stores 111 or 102 and adds or
                    // removes the car finder to match.
                    if (p.getKey().equals(chkPreference_car_finder.getKey())) {
                        onChangedCarFinderPreference();
                    } else if (p.getKey().equals(chkPreference_disable_auto_lock.getKey())) {
                        // The wake lock follows the persistent-store setting, which the other
                        // auto-lock switches of the app write.
                        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name(),
                                spSettings.getBoolean(p.getKey(), true) ? 111 : 102);
                        // Reads the value saved above and registers or unregisters the
                        // disable-auto-lock wake lock accordingly.
                        onChangedAutoLockPreference();
                    }
                }
                // Returning true lets the framework tick or untick the box itself, after the value
                // was already stored here.
                FlurryManager.Flurrychangesettings((String) p.getTitle(), state, "Changed App Setting");
                return true;
            }
        };

        // Serves both the band lists and the band check boxes built in
        // createRadarPreferenceHierarchy. The key is the band's position in getBandEnables(),
        // which changeBandEnables receives.
        mRadarBandEnablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    if (newValue instanceof Boolean) {
                        // Check boxes send their boolean. The summary shows the action the next
                        // tap will perform.
                        p.setSummary(((Boolean) newValue) ? "Turn Off" : "Turn On");
                        RadarSettingsManager.getInstance()
                                .changeBandEnables(mRadarService, Integer.parseInt(p.getKey()),
                                        ((Boolean) newValue).booleanValue());
                    } else if (newValue instanceof String) {
                        // Band list values are built as "0" to "n-1", so the value is also the
                        // index into the Ka band label array used for every band list's summary. A
                        // value past that array throws before anything is sent.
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
                // The key is parsed here only for the debug log.
                if (Logger.isDebug()) {
                    Log.d("onPreferenceChange",
                            "p.getKey() = " + Integer.parseInt(p.getKey()) + " new value = " + newValue);
                }
                // The cast assumes a check box, which is the only kind of marker preference built.
                // There is no try block, so an exception from changeMarkerEnables or the analytics
                // call leaves this method.
                Boolean enabled = (Boolean) newValue;
                p.setSummary(enabled ? "Turn Off" : "Turn On");
                RadarSettingsManager.getInstance()
                        .changeMarkerEnables(mRadarService, Integer.parseInt(p.getKey()), enabled);
                FlurryManager.Flurrychangesettings((String) p.getTitle(), (String) p.getSummary(),
                        "Changed Radar Setting");
                return true;
            }
        };

        // Attached to the first child of psBTSetting. The chosen entry label becomes the summary,
        // and the value string is parsed and sent as the connection delay. Any failure, such as an
        // unknown value giving index -1, is swallowed.
        mBluetoothConnectionDelayPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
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

        // The index of the chosen entry, not its value, is sent as a byte, so the list order
        // decides what the radar receives. For example, the second entry sends 1.
        mRadarEnableDisablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                ListPreference listPreference = (ListPreference) p;

                //here we check for the index of the value....
                int index = listPreference.findIndexOfValue((String) newValue);

                //here we get the label for the selected index...
                String label = listPreference.getEntries()[index].toString();

                p.setSummary(label);
                // No null test on mRadarService. This list is only enabled in the branch where the
                // service was in state 3 when it was built.
                mRadarService.radarEnableDisableChange((byte) index);
                FlurryManager.Flurrychangesettings((String) p.getTitle(), (String) p.getSummary(),
                        "Changed Radar Setting");
                return true;
            }
        };

        // Binding completes asynchronously after bindService in onResume. Only from here on is
        // mRadarService known, so the device entries are first built in this callback.
        mRadarServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast to the service's local binder class only works when the service runs in
                // this process.
                mRadarService = ((RadarService.ThisBinder) service).getService();
                createRadarPreferenceHierarchy();
                createBluetoothPreferenceHierarchy();
                createWiFiHierarchy();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // The framework calls this when the service connection is lost, not on
                // unbindService. Later rebuilds then take their null-service paths.
                mRadarService = null;
            }
        };

        mBroadcastReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state clause holds whether the service is null, in state 3 or in any other
                // state, so every broadcast with this action rebuilds the three hierarchies.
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
                    // Losing the detector closes the whole settings screen instead of rebuilding
                    // it. Connect and device-info broadcasts rebuild the device entries in place.
                    if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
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

    /**
     * Shows the Wi-Fi entry only when the device reports the Wi-Fi characteristic, the service is
     * in state 3 and BTData reports a connection. In every other case the entry is removed, with
     * isRemoved keeping removal to one successful attempt.
     */
    private void createWiFiHierarchy() {

        if (getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            if (UartService.isWifiCharAvailableEscort && mRadarService != null && mRadarService.getState() == 3
                    && BTData.isDeviceConnected()) {
                // Cleared before adding so that a later disconnect removes the entry again.
                // PreferenceGroup.addPreference ignores a preference it already holds, so repeated
                // rebuilds leave a single copy.
                isRemoved = false;
                mRadarCategory.addPreference(ps_wifi);

                // This repeats the state test that the outer condition already passed, so this
                // branch marks the entry connected and enabled.
                if (mRadarService != null && mRadarService.getState() == 3) {
                    ps_wifi.setSummary(R.string.preference_wifi_connected);
                    ps_wifi.setEnabled(true);
                } else {
                    ps_wifi.setSummary(R.string.preference_wifi_not_connected);
                    ps_wifi.setEnabled(false);
                    isRemoved = mRadarCategory.removePreference(ps_wifi);
                }
            } else {
                if (!isRemoved) {
                    // removePreference returns false when the entry is not present, so isRemoved
                    // only turns true after a removal that actually happened. A failed attempt is
                    // simply tried again on the next rebuild.
                    isRemoved = mRadarCategory.removePreference(ps_wifi);
                }
            }
        }
    }



    /**
     * Builds the static hierarchy, looks up preferences by key, seeds every missing key with its
     * default and attaches listeners. Lookups must follow addPreferencesFromResource, and each
     * initializer must follow the lookups of the fields it touches, or it meets null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Force the roboto typeface on every inflated TextView

        final Typeface font =
                TypefaceManager.typeface_roboto_regular(this);

        // The factory must be installed before super.onCreate and before any inflation. An
        // inflater accepts only one factory, and views inflated earlier would keep the default
        // typeface.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {

                // A result that is not a TextView is returned unchanged. When it is null, the
                // inflater falls back to creating the view itself, and that view keeps its default
                // typeface.
                View view = Utility.tryInflate(name, context, attrs);

                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTypeface(font);
                    // A TextView with the framework id android.R.id.message, as used for dialog
                    // messages, is also sized to 16dp.
                    if (view.getId() == android.R.id.message) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }
                }

                return view;
            }
        });

        super.onCreate(savedInstanceState);

        // setContentView swaps in a custom layout after the XML is loaded. PreferenceActivity
        // needs that layout to contain a ListView with id android.R.id.list to show the hierarchy.
        addPreferencesFromResource(R.xml.main_settings);
        setContentView(R.layout.activity_testsetting);
        // The custom toolbar supplies the back and info icons wired below. On the root screen the
        // info icon is hidden, but it still gets a listener that would explain the root screen by
        // its key.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.settings_toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
        getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(getPreferenceScreen());
            }
        });

        getActionBar().getCustomView().findViewById(R.id.settings_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mainApp = (CobraApplication) CobraApplication.getAppContext();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferenceScreen ps = getPreferenceScreen();
        // Fills list summaries from their saved entries before any listener is attached. See
        // loadSummary for which lists the walk reaches.
        loadSummary(ps, prefs);

        mRadarCategory = (PreferenceCategory)
                ps.getPreference(0);

        radarCategoryAlert = (PreferenceCategory)
                ps.getPreference(1);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());

        // Registered once here and removed only in onDestroy, so connection broadcasts keep
        // arriving while the screen is paused behind another activity.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver, filter);

        // findPreference returns null for a key that main_settings lacks. The casts fix the
        // preference type each key must have.
        bluetoothPref = (ListPreference) findPreference("key_bt_delays");
        psRadarEnableDisable = (ListPreference) findPreference("this_is_radar_unable_disable");
        ps_wifi = (PreferenceScreen) findPreference("this_is_the_wifi_option");
        psRadarSetting = (PreferenceScreen) findPreference("preference_radar_settings");
        psRadarSettingIradar = (Preference) findPreference("preference_radar_settings_iradar");
        psBTSetting = (PreferenceScreen) findPreference("preference_bluetooth_settings");
        psNoRadarConnected = (PreferenceScreen) findPreference("preference_no_device_connected");

        spSettings = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
        editorSettings = spSettings.edit();
        preferences_alert_audio = (PreferenceScreen) findPreference(getString(R.string.key_preferences_alert_audio));
        preference_speed_units = (PreferenceScreen) findPreference(getString(R.string.key_preference_speed_units));
        preference_day_night_mode = (PreferenceScreen) findPreference(getString(R.string.key_preference_day_night_mode));
        preference_current_location_icon = (PreferenceScreen) findPreference(getString(R.string.key_preference_current_location_icon));
        preference_speed_limits = (PreferenceScreen) findPreference(getString(R.string.key_preference_speed_limits));
        preference_usage_analytics = (SwitchPreference) findPreference(getString(R.string.key_preference_usage_analytics));
        preference_alert_settings_style = (PreferenceScreen) findPreference(getString(R.string.alert_settings_style));
        chkPreference_car_finder = (CheckBoxPreference) findPreference(getString(R.string.key_enable_car_finder));
        chkPreference_disable_auto_lock = (CheckBoxPreference) findPreference(getString(R.string.key_enable_disable_auto_lock));
        chkPreference_audio_alerts = (CheckBoxPreference) findPreference(getString(R.string.key_enable_audio_alerts));
        chkPreference_visual_notifications = (CheckBoxPreference) findPreference(getString(R.string.key_enable_visual_notifications));
        chkPreference_laser = (CheckBoxPreference) findPreference(getString(R.string.key_live_enable_laser));
        chkPreference_ka = (CheckBoxPreference) findPreference(getString(R.string.key_live_enable_ka));
        chkPreference_k = (CheckBoxPreference) findPreference(getString(R.string.key_live_enable_k));
        chkPreference_x = (CheckBoxPreference) findPreference(getString(R.string.key_live_enable_x));

        // Only the four top-level app check boxes get the shared listener here. The alert-type
        // boxes inside preference_alert_settings_style are wired further down.
        chkPreference_car_finder.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_disable_auto_lock.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_audio_alerts.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_visual_notifications.setOnPreferenceChangeListener(settingPreferenceChangedListener);

        // These initializers read saved values, seed missing ones and attach group listeners for
        // the single-choice screens. Calling onCurrentLocationIcon a second time re-applies the
        // same state and listeners.
        onChangedAlertAudioPreference();
        onChangedSpeedUnitPreference();
        onCurrentLocationIcon();
        onChangedDayNightMode();
        onCurrentLocationIcon();
        // First run only: car finder defaults to on and the persistent store gets 111. Once the
        // key exists this block is skipped, and onChangedCarFinderPreference only runs from the
        // check box listener.
        if (!spSettings.contains(getString(R.string.key_enable_car_finder))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car_finder), true);
            chkPreference_car_finder.setChecked(true);
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
        }


        // Registers or unregisters the disable-auto-lock wake lock from the saved value each time
        // this activity is created.
        onChangedAutoLockPreference();
        onChangedVisualNotificationsPreference();
        onChangedAudioAlertsPreference();
        // Runs after any key in the default preferences changes, including the writes this
        // activity makes itself through saveValuesInSharedPreference.
        mChangelistener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // A key with no preference on screen, such as "delayIndex", gives null. The
                // instanceof test skips null, and getKey below then throws inside the try, which
                // only prints the trace.
                Preference connectionPref = findPreference(key);
                if (connectionPref instanceof ListPreference || connectionPref instanceof SoundsPreference) {
                    // A SoundsPreference is cast to ListPreference here, so it has to be one for
                    // the summary update to work.
                    connectionPref.setSummary(((ListPreference) connectionPref).getEntry());
                }

                try {
                    String connectionPrefKeyValue = connectionPref.getKey();

                    // A change to any band or alert-type key asks Utility to refresh the threats
                    // shown. Other keys only get their summary updated.
                    if (getString(R.string.key_live_enable_laser).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_live_enable_ka).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_live_enable_k).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_live_enable_x).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_cop_stationary).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_cop_moving).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_red_light_cameras).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_speed_cameras).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_mobile_cameras).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_average_speed_zones).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_air_patrol_zones).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_accidents).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_work_zones).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_road_hazards).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_detours).equals(connectionPrefKeyValue) ||
                            getString(R.string.key_enable_traffic_jams).equals(connectionPrefKeyValue)) {
                        Utility.showThreatOnPreferenceChange();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        };

        // Registered again in onResume. SharedPreferences keeps each listener once, so the double
        // registration does not double the calls, and onPause removes it.
        prefs.registerOnSharedPreferenceChangeListener(mChangelistener);
        // Looks up R.id.bt_login in the content view, so this call has to follow setContentView.
        setLoginVisibility();

        // These twelve boxes live in the alert settings screen, and the lookups search that
        // screen. They are all wired to the shared listener below.
        chkPreference_cop_stationary = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_cop_stationary));
        chkPreference_cop_moving = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_cop_moving));
        chkPreference_red_light_cameras = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_red_light_cameras));
        chkPreference_speed_cameras = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_speed_cameras));
        chkPreference_mobile_cameras = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_mobile_cameras));
        chkPreference_average_speed_zones = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_average_speed_zones));
        chkPreference_air_patrol_zones = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_air_patrol_zones));
        chkPreference_accidents = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_accidents));
        chkPreference_work_zones = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_work_zones));
        chkPreference_road_hazards = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_road_hazards));
        chkPreference_detours = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_detours));
        chkPreference_traffic_jams = (CheckBoxPreference) preference_alert_settings_style.findPreference(getString(R.string.key_enable_traffic_jams));

        chkPreference_cop_stationary.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_cop_moving.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_red_light_cameras.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_speed_cameras.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_mobile_cameras.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_average_speed_zones.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_air_patrol_zones.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_accidents.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_work_zones.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_road_hazards.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_detours.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_traffic_jams.setOnPreferenceChangeListener(settingPreferenceChangedListener);

        // Each initializer seeds a missing key with true and ticks its box. setChecked does not
        // call change listeners, so this seeding logs nothing to analytics even though the
        // listeners are already attached.
        onChangedCopStationaryPreference();
        onChangedCopMovingPreference();
        onChangedRedLightCamerasPreference();
        onChangedSpeedCamerasPreference();
        onChangedMobileCamerasPreference();
        onChangedAverageSpeedZonesPreference();
        onChangedAirPatrolZonesPreference();
        onChangedAccidentsPreference();
        onChangedWorkZonesPreference();
        onChangedRoadHazardsPreference();
        onChangedDetoursPreference();
        onChangedTrafficJamsPreference();

        // The tick state drives analytics data-sale consent: true turns the opt-out off and false
        // turns it on. Returning true lets the switch persist its value.
        preference_usage_analytics.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // o is the new state; isChecked() would still report the old one here.
                if ((Boolean) o) {
                    FlurryAgent.setDataSaleOptOut(false);
                } else {
                    FlurryAgent.setDataSaleOptOut(true);
                }


                return true;
            }
        });
        // Speed limit settings are only opened for subscribed users
        preference_speed_limits.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // SubscriptionCondition decides. Without a subscription only the not-subscribed
                // dialog appears, and the screen is not filled.
                boolean flag = new SubscriptionCondition().subscriptionConditions();
                if (!flag) {
                    showNotSubscribeDialogForPreference();
                } else {
                    // The first tap builds the check boxes. Later taps only re-sync which box is
                    // ticked from the saved speed limit position.
                    onChangedSpeedLimitPreference();
                    // The framework opens a nested screen before this listener runs, and only one
                    // that has rows; a screen filled just now is opened by passing the tap on again.
                    if (preference_speed_limits.getDialog() == null) {
                        // The row position of this entry is passed to the root screen's item
                        // click. That runs the normal click path, opens the now filled screen and
                        // calls this listener again, which then finds the dialog and styles it.
                        ListAdapter rows = getPreferenceScreen().getRootAdapter();
                        for (int i = 0; i < rows.getCount(); i++) {
                            if (rows.getItem(i) == preference_speed_limits) {
                                getPreferenceScreen().onItemClick(null, null, i, 0);
                            }
                        }
                        // The nested call above has already styled the opened screen, so this call
                        // stops here.
                        return true;
                    }
                    setUpNestedScreen(preference_speed_limits);
                    Logger.e(TAG, "onChangedSpeedLimitPreference: onPreferenceClick: ");
                }

                // Returning true marks the click as handled.
                return true;
            }
        });
        // Opens a separate settings activity instead of a nested screen. Returning true stops the
        // framework's own handling of the click.
        psRadarSettingIradar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Preferences.this, iRadarSettingsAct.class));
                return true;
            }
        });
    }


    /**
     * Seeds the traffic jams key with true on first run and afterwards shows the stored value. The
     * same pattern repeats for every alert-type box down to the red light cameras.
     */
    private void onChangedTrafficJamsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_traffic_jams))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_traffic_jams), true);
            chkPreference_traffic_jams.setChecked(true);
        } else {
            chkPreference_traffic_jams.setChecked(spSettings.getBoolean(getString(R.string.key_enable_traffic_jams), true));
        }
    }

    /**
     * Same seeding rule for detours: a missing key becomes true and the box is ticked.
     */
    private void onChangedDetoursPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_detours))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_detours), true);
            chkPreference_detours.setChecked(true);
        } else {
            chkPreference_detours.setChecked(spSettings.getBoolean(getString(R.string.key_enable_detours), true));
        }
    }

    /**
     * Same seeding rule for road hazards. The true default of getBoolean is only a fallback,
     * because the key is known to exist in that branch.
     */
    private void onChangedRoadHazardsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_road_hazards))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_road_hazards), true);
            chkPreference_road_hazards.setChecked(true);
        } else {
            chkPreference_road_hazards.setChecked(spSettings.getBoolean(getString(R.string.key_enable_road_hazards), true));
        }
    }

    /**
     * Same seeding rule for work zones.
     */
    private void onChangedWorkZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_work_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_work_zones), true);
            chkPreference_work_zones.setChecked(true);
        } else {
            chkPreference_work_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_work_zones), true));
        }
    }

    /**
     * Same seeding rule for accidents.
     */
    private void onChangedAccidentsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_accidents))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_accidents), true);
            chkPreference_accidents.setChecked(true);
        } else {
            chkPreference_accidents.setChecked(spSettings.getBoolean(getString(R.string.key_enable_accidents), true));
        }
    }

    /**
     * Same seeding rule for air patrol zones.
     */
    private void onChangedAirPatrolZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_air_patrol_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_air_patrol_zones), true);
            chkPreference_air_patrol_zones.setChecked(true);
        } else {
            chkPreference_air_patrol_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_air_patrol_zones), true));
        }
    }

    /**
     * Same seeding rule for average speed zones.
     */
    private void onChangedAverageSpeedZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_average_speed_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_average_speed_zones), true);
            chkPreference_average_speed_zones.setChecked(true);
        } else {
            chkPreference_average_speed_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_average_speed_zones), true));
        }
    }

    /**
     * Same seeding rule for mobile cameras.
     */
    private void onChangedMobileCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_mobile_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mobile_cameras), true);
            chkPreference_mobile_cameras.setChecked(true);
        } else {
            chkPreference_mobile_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_mobile_cameras), true));
        }
    }

    /**
     * Same seeding rule for speed cameras.
     */
    private void onChangedSpeedCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_speed_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_speed_cameras), true);
            chkPreference_speed_cameras.setChecked(true);
        } else {
            chkPreference_speed_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_speed_cameras), true));
        }
    }

    /**
     * Same seeding rule for red light cameras.
     */
    private void onChangedRedLightCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_red_light_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_red_light_cameras), true);
            chkPreference_red_light_cameras.setChecked(true);
        } else {
            chkPreference_red_light_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_red_light_cameras), true));
        }
    }

/**
* @description : <h1>Cop In Your Area checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default value and checked the checkBox
* <h3> else
* <p> only display the saved key value</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/
private void onChangedCopMovingPreference() {

	if (!spSettings.contains(getString(R.string.key_enable_cop_moving))) {
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_cop_moving), true);
		chkPreference_cop_moving.setChecked(true);
	} else {
		// Reached only when the key exists, so the true default never applies.
		chkPreference_cop_moving.setChecked(spSettings.getBoolean(getString(R.string.key_enable_cop_moving),
				true));
	}

}

/**
* @description : <h1>Cop Near Your Location checkBox Setting </h1>
* <p>
* if key not exist in SharedPreference then save key with default value and checked the checkBox
* <h3> else
* <p> only display the saved key value</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/

private void onChangedCopStationaryPreference() {
	if (!spSettings.contains(getString(R.string.key_enable_cop_stationary))) {
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_cop_stationary), true);
		chkPreference_cop_stationary.setChecked(true);
	} else {
		chkPreference_cop_stationary.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_cop_stationary), true));
	}
}


/**
* @description : <h1>Audio Alerts checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default value and checked the checkBox
* <h3> else
* <p> only display the saved key value</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/

private void onChangedAudioAlertsPreference() {
	if (!spSettings.contains(getString(R.string.key_enable_audio_alerts))) {
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_audio_alerts), true);
		chkPreference_audio_alerts.setChecked(true);
	} else {
		chkPreference_audio_alerts.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_audio_alerts), true));
	}

}



/**
* @description : <h1>Visual Notifications checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default value false and unchecked the checkBox
* <h3> else
* <p> only display the saved key value</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/
private void onChangedVisualNotificationsPreference() {
	// Unlike the other boxes, this one starts unchecked when its key is missing.
	if (!spSettings.contains(getString(R.string.key_enable_visual_notifications))) {
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_visual_notifications), false);
		chkPreference_visual_notifications.setChecked(false);
	} else {
		chkPreference_visual_notifications.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_visual_notifications), true));
	}

}

/**
* @description : <h1>Car Finder checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default value and checked the checkBox and save value in PersistentStoreHelper
* <h3> else
* <p> display the saved key value and save the matching value in PersistentStoreHelper</p>
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/
private void onChangedCarFinderPreference() {
	if (!spSettings.contains(getString(R.string.key_enable_car_finder))) {
		// car check box value will be saved to shared preference
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car_finder), true);
		chkPreference_car_finder.setChecked(true);
		// car finder check box value will be saved in data base
		PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
		// In the missing-key branch the car finder is also added at once, matching the 111 stored
		// just above.
		RoutingState.addCarFinderAutomatically();
	} else {
		chkPreference_car_finder.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_car_finder), true));
		// car finder check box value will be saved in data base
		if (spSettings.getBoolean(getString(R.string.key_enable_car_finder), true)) {

			// The persistent store gets 111 when car finder is on and 102 when it is off. The
			// auto-lock listener writes the same pair of numbers for its own setting.
			PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),
					111);
			RoutingState.addCarFinderAutomatically();
		} else {
			PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),
					102);

			RoutingState.removeCarFinderAutomatically();
		}

	}
}

/**
* @description : <h1>Disable Auto Lock checkBox Setting</h1>
* <p>
* if key not exist in SharedPreference then save key with default
* value and checked the checkBox and call the WakeLockManager's registerDisableAutoLock method
* <h3> else
* <p> display the saved key value</p>
* if the key value is on call the WakeLockManager's registerDisableAutoLock method
* else
* call the WakeLockManager's unRegisterDisableAutoLock method
* : <h3>saveValuesInSharedPreference(String type, String key, Object value)</h3>
* </p>
*/
private void onChangedAutoLockPreference() {
	if (!spSettings.contains(getString(R.string.key_enable_disable_auto_lock))) {

		// auto lock check box value will be saved to shared preference
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_disable_auto_lock), true);
		chkPreference_disable_auto_lock.setChecked(true);
		// In the missing-key branch the wake lock is registered at once, since the default is
		// checked.
		WakeLockManager.getInstance().registerDisableAutoLock();

	} else {

		chkPreference_disable_auto_lock.setChecked(spSettings.getBoolean(
				getString(R.string.key_enable_disable_auto_lock), true));
		// register or unregister the auto lock according to the saved value
		if (spSettings.getBoolean(getString(R.string.key_enable_disable_auto_lock), true)) {
			WakeLockManager.getInstance().registerDisableAutoLock();

		} else {
			WakeLockManager.getInstance().unRegisterDisableAutoLock();

		}

	}
}

/**
* @description : <h1>Over Speed Limit preference setting</h1>
* <p>
* <h3>if shared preference key not contain in the shared preference</h3> the key will be added and
* the default value saved into the shared preference file.
* <h3>else</h3> the saved value is read from the shared preference file.
* <p>overspeed_entries provide the overspeed limit names.</p>
* <p>overspeed_values provide the overspeed limit values.</p>
* <h3>if the speed limit screen already holds preferences</h3> and the saved one is not checked,
* the saved one is checked and disabled and all others are unchecked and enabled.
* <h3>else </h3>
* the screen and the arrayList of preferences are cleared,
* the CheckBoxes are created at runtime and added to the arrayList and the screen.
* A listener on each of them disables the clicked one, unchecks and enables all others
* and changes the over speed limit alert.
* <p>
*/
private void onChangedSpeedLimitPreference() {

	// The saved value is a list position stored as text. It serves as the child index in
	// preference_speed_limits and as the position of the run-time boxes.
	String OverSpeedLimitValueString = getResources().getString(R.string.overspeed_values_default);
	//if key not exist then save will save the key in shared preference.
	if (!spSettings.contains(getString(R.string.key_preference_speed_limits))) {
		// overspeed limitvalue will be saved to shared preference
		saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits), OverSpeedLimitValueString);
	} else {
		OverSpeedLimitValueString = spSettings.getString(getString(R.string.key_preference_speed_limits),
				OverSpeedLimitValueString);
	}

	String[] names_os_limits = getResources().getStringArray(R.array.overspeed_entries);
	String[] values_os_limits = getResources().getStringArray(R.array.overspeed_values);

	Logger.e(TAG, "onChangedSpeedLimitPreference: " + preference_speed_limits.getPreferenceCount());

	// A screen that already has children is only re-synced. The boxes and their listener are
	// created once and kept in arrayListCheckBoxPreference.
	if (preference_speed_limits.getPreferenceCount() > 0) {

		// Integer.parseInt throws NumberFormatException for non-numeric text, and an index past
		// the last child throws as well. Callers must keep the saved value a valid position.
		if (!((CheckBoxPreference) preference_speed_limits.getPreference(Integer
				.parseInt(OverSpeedLimitValueString))).isChecked()) {

			// For a saved "2", box 2 is ticked and disabled and every other box is unticked and
			// enabled. Exactly one box stays selected, and a tap cannot untick it.
			for (int i = 0; i < arrayListCheckBoxPreference.size(); i++) {
				if (Integer.parseInt(OverSpeedLimitValueString) == i) {
					arrayListCheckBoxPreference.get(i).setEnabled(false);
					((CheckBoxPreference) preference_speed_limits.getPreference(Integer
							.parseInt(OverSpeedLimitValueString))).setChecked(true);
				} else {
					arrayListCheckBoxPreference.get(i).setChecked(false);
					arrayListCheckBoxPreference.get(i).setEnabled(true);
				}
			}

		}
	} else {
		// Clears leftovers before building so the list and the screen stay in step, with one box
		// per entry of overspeed_entries.
		preference_speed_limits.removeAll();
		arrayListCheckBoxPreference.clear();
		for (int i = 0; i < names_os_limits.length; i++) {

			CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
			// Not persistent, so the boxes write nothing under their own keys. The selection lives
			// only under the speed limit key.
			checkBoxPreference.setPersistent(false);
			checkBoxPreference.setTitle(names_os_limits[i]);
			// The key comes from overspeed_values, while the checked test below uses the position
			// i. The key only serves to find the tapped box in the listener.
			checkBoxPreference.setKey(values_os_limits[i]);
			checkBoxPreference.setOrder(i);
			checkBoxPreference.setWidgetLayoutResource(R.layout.custom_preference_radio_checkbox);

			arrayListCheckBoxPreference.add(checkBoxPreference);
			preference_speed_limits.addPreference(checkBoxPreference);

			// The saved position is compared as text, so a saved "0" ticks the first box.
			if (spSettings.getString(getString(R.string.key_preference_speed_limits),
					OverSpeedLimitValueString)
					.equalsIgnoreCase(i + "")) {
				checkBoxPreference.setChecked(true);
				checkBoxPreference.setEnabled(false);
			} else {
				checkBoxPreference.setChecked(false);
				checkBoxPreference.setEnabled(true);
			}

		}

		// Shared by all the boxes, and it acts only on a tick. The tapped box is found by key and
		// disabled, every other box is cleared and enabled, and the position goes to
		// changeOverSpeedLimitAlert. Keys are compared ignoring case, and with two matching keys
		// the last one sets posClicked.
		Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				int posClicked = 0;
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): " + preference.getKey());
					for (int i = 0; i < arrayListCheckBoxPreference.size(); i++) {
						if (arrayListCheckBoxPreference.get(i).getKey().equalsIgnoreCase(preference.getKey() + "")) {
							arrayListCheckBoxPreference.get(i).setEnabled(false);
							Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): Clicked "
									+ arrayListCheckBoxPreference.get(i).getKey());
							posClicked = i;
						} else {
							arrayListCheckBoxPreference.get(i).setChecked(false);
							arrayListCheckBoxPreference.get(i).setEnabled(true);
							Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): Not Clicked "
									+ arrayListCheckBoxPreference.get(i).getKey());
						}
					}

					// Stores the position and updates the detector. With no service bound it
					// returns before storing anything, while the boxes above already show the new
					// choice.
					changeOverSpeedLimitAlert(posClicked);
					Logger.e(TAG, "onChangedSpeedLimitPreference: posClicked: " + posClicked);
					// The connection text is read only for the log.
					String state = DetectorData.getConnectionText();
					Logger.e(TAG, "onChangedSpeedLimitPreference: state: " + state);

				}
				// Returning true lets the framework tick the tapped box. An untick, which a
				// disabled box cannot produce by tap, is accepted without further changes.
				return true;
			}
		};

		for (int i = 0; i < arrayListCheckBoxPreference.size(); i++) {
			arrayListCheckBoxPreference.get(i).setOnPreferenceChangeListener(onPreferenceChangeListener);
		}

	}

}



/**
 * Labels used only as analytics values by settingPreferenceChangedListener.
 */
private String turnon() {

	return getString(R.string.key_turn_on);
}

private String turnoff() {

	return getString(R.string.key_turn_off);
}


/**
* @description : <h1>Speed Display Setting</h1>
* <p>
* <ul>
* <li>First find the key_enable_mph and key_enable_km_h checkboxes
* <li>if key_enable_mph is not saved, save mph TRUE and km/h FALSE, check and disable the mph check box
* <li>else if the saved mph value is TRUE, check and disable the mph check box and enable the km/h check box
* <li>else check and disable the km/h check box and enable the mph check box
* <li>        <p>Then set the listeners
* <ul>
* <li> mph listener
* <li>     if checked: uncheck km/h, disable mph, enable km/h
* <li>     and save the value to the shared preference with unit mph.
* <li> else
* <li>     uncheck mph, disable km/h, enable mph
* <li>     and save the value to the shared preference with unit kph.
* <li>
* <li> km/h listener
* <li>     if checked: uncheck mph, disable km/h, enable mph
* <li>     and save the value to the shared preference with unit kph.
* <li> else
* <li>     uncheck km/h, disable mph, enable km/h
* <li>     and save the value to the shared preference with unit mph.
* </ul>
* </ul>
*/
private void onChangedSpeedUnitPreference() {
	final CheckBoxPreference alert_mph_chkPre = (CheckBoxPreference) preference_speed_units.findPreference(getString(R.string.key_enable_mph));
	final CheckBoxPreference alert_km_h_chkPre = (CheckBoxPreference) preference_speed_units.findPreference(getString(R.string.key_enable_km_h));

	// A missing mph key means first run. mph becomes the unit, km/h is cleared, and the persistent
	// store gets the mph string.
	if (!spSettings.contains(getString(R.string.key_enable_mph))) {

		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);

		alert_km_h_chkPre.setChecked(false);
		alert_mph_chkPre.setChecked(true);

		alert_mph_chkPre.setEnabled(false);
		alert_km_h_chkPre.setEnabled(true);

		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
		saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);
		PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));

	} else {
		// Both keys are rewritten from the mph value alone. This brings back a state in which
		// exactly one unit is true, even if both had been saved true or both false.
		if (spSettings.getBoolean(getString(R.string.key_enable_mph), false)) {
			alert_mph_chkPre.setChecked(true);
			alert_km_h_chkPre.setChecked(false);

			saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
			saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);

			alert_mph_chkPre.setEnabled(false);
			alert_km_h_chkPre.setEnabled(true);
			PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));

		} else {

			alert_km_h_chkPre.setChecked(true);
			alert_mph_chkPre.setChecked(false);

			alert_mph_chkPre.setEnabled(true);
			alert_km_h_chkPre.setEnabled(false);

			saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
			saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);
			PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));

		}

	}

	// The framework ticks the tapped box after true is returned, so each branch only updates the
	// other box. It stores both keys so that exactly one of mph and km/h stays true, and passes
	// the unit string to the persistent store.
	Preference.OnPreferenceChangeListener mphOPCListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			boolean mphcheckable = newValue.toString().toLowerCase().equalsIgnoreCase("true");
			if (mphcheckable) {
				FlurryManager.Flurrychangesettings(getString(R.string.preference_speed_units), getString(R.string.preference_mph),
						"Changed App Setting");
				alert_km_h_chkPre.setChecked(false);
				alert_mph_chkPre.setEnabled(false);
				alert_km_h_chkPre.setEnabled(true);

				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);

				PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));

			} else {
				alert_mph_chkPre.setChecked(false);
				alert_km_h_chkPre.setEnabled(false);
				alert_mph_chkPre.setEnabled(true);

				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);
				PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
			}
			return true;
		}
	};
	// Mirror of the mph listener. Because the selected box is disabled, in practice only the
	// unselected unit can be tapped.
	Preference.OnPreferenceChangeListener kmOPCListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean kmcheckable = newValue.toString().toLowerCase().equalsIgnoreCase("true");
			if (kmcheckable) {
				FlurryManager
						.Flurrychangesettings(getString(R.string.preference_speed_units), getString(R.string.preference_km_h),
								"Changed App Setting");
				alert_mph_chkPre.setChecked(false);
				alert_km_h_chkPre.setEnabled(false);
				alert_mph_chkPre.setEnabled(true);

				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);

				PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
			} else {
				alert_km_h_chkPre.setChecked(false);
				alert_mph_chkPre.setEnabled(false);
				alert_km_h_chkPre.setEnabled(true);

				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);

				PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));
			}
			return true;
		}
	};
	alert_mph_chkPre.setOnPreferenceChangeListener(mphOPCListener);
	alert_km_h_chkPre.setOnPreferenceChangeListener(kmOPCListener);
}

	/**
	 * Keeps car, dot and arrow as one single choice. The selected box is ticked and disabled, the
	 * other two are cleared and enabled, and all three keys are rewritten to match.
	 */
	private void onCurrentLocationIcon() {

		final CheckBoxPreference clIcon_car_chkPre = (CheckBoxPreference) preference_current_location_icon
				.findPreference(getString(R.string.key_enable_car));
		final CheckBoxPreference clIcon_dot_chkPre = (CheckBoxPreference) preference_current_location_icon
				.findPreference(getString(R.string.key_enable_dot));
		final CheckBoxPreference clIcon_arrow_chkPre = (CheckBoxPreference) preference_current_location_icon
				.findPreference(getString(R.string.key_enable_arrow));

		// To enable the checkbox at launch
		if (!spSettings.contains(getString(R.string.key_enable_car))) {
            // First run: car becomes the icon, and the three keys are written before the boxes are
            // set.
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
			clIcon_car_chkPre.setChecked(true);
			clIcon_dot_chkPre.setChecked(false);
			clIcon_arrow_chkPre.setChecked(false);

			clIcon_car_chkPre.setEnabled(false);
			clIcon_dot_chkPre.setEnabled(true);
			clIcon_arrow_chkPre.setEnabled(true);
		} else {

			// Reading order gives dot priority, then arrow, then car. Saved dot=true with
			// arrow=true shows dot and rewrites arrow to false, and neither being true falls back
			// to car.
			if (spSettings.getBoolean(getString(R.string.key_enable_dot), false)) {
				clIcon_dot_chkPre.setChecked(true);
				clIcon_car_chkPre.setChecked(false);
				clIcon_arrow_chkPre.setChecked(false);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);

				clIcon_car_chkPre.setEnabled(true);
				clIcon_dot_chkPre.setEnabled(false);
				clIcon_arrow_chkPre.setEnabled(true);

			} else if (spSettings.getBoolean(getString(R.string.key_enable_arrow), false)) {
				clIcon_dot_chkPre.setChecked(false);
				clIcon_car_chkPre.setChecked(false);
				clIcon_arrow_chkPre.setChecked(true);

				// To save the value set in the shared preference
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
				saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), true);

				clIcon_car_chkPre.setEnabled(true);
				clIcon_dot_chkPre.setEnabled(true);
				clIcon_arrow_chkPre.setEnabled(false);

			} else {
				clIcon_dot_chkPre.setChecked(false);
				clIcon_car_chkPre.setChecked(true);
				clIcon_arrow_chkPre.setChecked(false);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);

				clIcon_car_chkPre.setEnabled(false);
				clIcon_dot_chkPre.setEnabled(true);
				clIcon_arrow_chkPre.setEnabled(true);
			}

		}

		// Only a tick is handled. The tapped box itself is ticked by the framework after true is
		// returned.
		Preference.OnPreferenceChangeListener clIcon_car_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					clIcon_dot_chkPre.setChecked(false);
					clIcon_arrow_chkPre.setChecked(false);

					// To enable the checkbox
					clIcon_car_chkPre.setEnabled(false);
					clIcon_dot_chkPre.setEnabled(true);
					clIcon_arrow_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);

					// Passes the disable-auto-lock box through the opposite state and back, so it
					// ends on its original value.
					if(chkPreference_disable_auto_lock.isChecked()){
						chkPreference_disable_auto_lock.setChecked(false);
						chkPreference_disable_auto_lock.setChecked(true);
					}else{
						chkPreference_disable_auto_lock.setChecked(true);
						chkPreference_disable_auto_lock.setChecked(false);
					}
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_current_location_icon),
							getString(R.string.preference_car),
							"Changed App Setting");

				}
				return true;
			}
		};

		// Same scheme as the car listener, with dot as the selected icon.
		Preference.OnPreferenceChangeListener clIcon_dot_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					clIcon_car_chkPre.setChecked(false);
					clIcon_arrow_chkPre.setChecked(false);
					
					// To enable the checkbox
					clIcon_car_chkPre.setEnabled(true);	
					clIcon_dot_chkPre.setEnabled(false);
					clIcon_arrow_chkPre.setEnabled(true);
			
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
				
					// Same double toggle of the disable-auto-lock box as in the car listener.
					if(chkPreference_disable_auto_lock.isChecked()){
						chkPreference_disable_auto_lock.setChecked(false);
						chkPreference_disable_auto_lock.setChecked(true);
					}else{
						chkPreference_disable_auto_lock.setChecked(true);
						chkPreference_disable_auto_lock.setChecked(false);
					}
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_current_location_icon),
							getString(R.string.preference_dot),
							"Changed App Setting");
	
				}

				return true;
			}
		};

		// Same scheme with arrow as the selected icon, including the double toggle and the
		// analytics event.
		Preference.OnPreferenceChangeListener clIcon_arrow_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					clIcon_car_chkPre.setChecked(false);
					clIcon_dot_chkPre.setChecked(false);
					
					// To enable the checkbox
					clIcon_car_chkPre.setEnabled(true);	
					clIcon_dot_chkPre.setEnabled(true);
					clIcon_arrow_chkPre.setEnabled(false);
			
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), true);
				
					if(chkPreference_disable_auto_lock.isChecked()){
						chkPreference_disable_auto_lock.setChecked(false);
						chkPreference_disable_auto_lock.setChecked(true);
					}else{
						chkPreference_disable_auto_lock.setChecked(true);
						chkPreference_disable_auto_lock.setChecked(false);
					}
	
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_current_location_icon),
							getString(R.string.preference_arrow),
							"Changed App Setting");
	
				}

				return true;
			}

		};

		clIcon_car_chkPre.setOnPreferenceChangeListener(clIcon_car_listener);
		clIcon_dot_chkPre.setOnPreferenceChangeListener(clIcon_dot_listener);
		clIcon_arrow_chkPre.setOnPreferenceChangeListener(clIcon_arrow_listener);
	}

	/**
	 * Same single-choice scheme as the location icon, for day, night and auto map modes. Night is
	 * read first, then auto, and day is the fallback.
	 */
	private void onChangedDayNightMode() {

		final CheckBoxPreference mode_day_chkPre = (CheckBoxPreference) preference_day_night_mode
				.findPreference(getString(R.string.key_enable_day));
		final CheckBoxPreference mode_night_chkPre = (CheckBoxPreference) preference_day_night_mode
				.findPreference(getString(R.string.key_enable_night));
		final CheckBoxPreference mode_auto_chkPre = (CheckBoxPreference) preference_day_night_mode
				.findPreference(getString(R.string.key_enable_auto));

		// To enable the checkbox at launch
		if (!spSettings.contains(getString(R.string.key_enable_day))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
			mode_day_chkPre.setChecked(true);
			mode_night_chkPre.setChecked(false);
			mode_auto_chkPre.setChecked(false);

			mode_day_chkPre.setEnabled(false);
			mode_night_chkPre.setEnabled(true);
			mode_auto_chkPre.setEnabled(true);
		} else {

			// For example, night=false and auto=true shows auto, and both false shows day. In
			// every case all three keys are rewritten to match the boxes.
			if (spSettings.getBoolean(getString(R.string.key_enable_night), false)) {
				mode_night_chkPre.setChecked(true);
				mode_day_chkPre.setChecked(false);
				mode_auto_chkPre.setChecked(false);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);

				mode_day_chkPre.setEnabled(true);
				mode_night_chkPre.setEnabled(false);
				mode_auto_chkPre.setEnabled(true);

			} else if (spSettings.getBoolean(getString(R.string.key_enable_auto), false)) {
				mode_night_chkPre.setChecked(false);
				mode_day_chkPre.setChecked(false);
				mode_auto_chkPre.setChecked(true);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), true);

				mode_day_chkPre.setEnabled(true);
				mode_night_chkPre.setEnabled(true);
				mode_auto_chkPre.setEnabled(false);

			} else {
				mode_night_chkPre.setChecked(false);
				mode_day_chkPre.setChecked(true);
				mode_auto_chkPre.setChecked(false);

				// To save the value set in the shared preference
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);

				mode_day_chkPre.setEnabled(false);
				mode_night_chkPre.setEnabled(true);
				mode_auto_chkPre.setEnabled(true);
			}

		}

		// Only ticks are handled. Each listener clears the other two boxes, disables the tapped
		// one and stores all three keys.
		Preference.OnPreferenceChangeListener mode_day_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
										
					// To enable the checkbox
					mode_night_chkPre.setChecked(false);
					mode_auto_chkPre.setChecked(false);

					mode_day_chkPre.setEnabled(false);
					mode_night_chkPre.setEnabled(true);
					mode_auto_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
				
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_day_night),
							getString(R.string.preference_day),
							"Changed App Setting");

				}
				return true;
			}
		};

		Preference.OnPreferenceChangeListener mode_night_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
									
					// To enable the checkbox
					mode_day_chkPre.setChecked(false);
					mode_auto_chkPre.setChecked(false);

					mode_day_chkPre.setEnabled(true);
					mode_night_chkPre.setEnabled(false);
					mode_auto_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
				
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_day_night),
							getString(R.string.preference_night),
							"Changed App Setting");
	
				}

				return true;
			}
		};

		Preference.OnPreferenceChangeListener mode_auto_listener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
										
					// To enable the checkbox
					mode_day_chkPre.setChecked(false);
					mode_night_chkPre.setChecked(false);

					mode_day_chkPre.setEnabled(true);
					mode_night_chkPre.setEnabled(true);
					mode_auto_chkPre.setEnabled(false);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), true);
				
					// Log flurry event
					FlurryManager.Flurrychangesettings(
							getString(R.string.preference_day_night),
							getString(R.string.preference_auto),
							"Changed App Setting");
	
				}

				return true;
			}

		};

		mode_day_chkPre.setOnPreferenceChangeListener(mode_day_listener);
		mode_night_chkPre.setOnPreferenceChangeListener(mode_night_listener);
		mode_auto_chkPre.setOnPreferenceChangeListener(mode_auto_listener);
	}

	/**
	 * Two-way choice between auto and phone alert audio. Besides the boxes, it stores the matching
	 * voice mode string in PersistentStoreHelper, both on every call and on every tick.
	 */
	private void onChangedAlertAudioPreference() {

		final CheckBoxPreference alert_audio_auto_chkPre = (CheckBoxPreference) preferences_alert_audio
				.findPreference(getString(R.string.key_enable_alert_audio_auto));
		final CheckBoxPreference alert_audio_phone_chkPre = (CheckBoxPreference) preferences_alert_audio
				.findPreference(getString(R.string.key_enable_alert_audio_phone));

		// To enable the checkbox at launch
		if (!spSettings.contains(getString(R.string.key_enable_alert_audio_auto))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), false);
			alert_audio_phone_chkPre.setChecked(false);
			alert_audio_auto_chkPre.setChecked(true);

			alert_audio_auto_chkPre.setEnabled(false);
			alert_audio_phone_chkPre.setEnabled(true);
			PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
		} else {

			// Unlike the other groups, this branch does not rewrite the keys. Saved auto=false
			// shows phone even when the phone key is also false.
			if (spSettings.getBoolean(getString(R.string.key_enable_alert_audio_auto), false)) {
				alert_audio_auto_chkPre.setChecked(true);
				alert_audio_phone_chkPre.setChecked(false);

				alert_audio_auto_chkPre.setEnabled(false);
				alert_audio_phone_chkPre.setEnabled(true);
				PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
			} else {
				alert_audio_phone_chkPre.setChecked(true);
				alert_audio_auto_chkPre.setChecked(false);
				alert_audio_auto_chkPre.setEnabled(true);
				alert_audio_phone_chkPre.setEnabled(false);
				PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));
			}
		}
		// Ticking auto clears phone, stores both keys and sets the auto voice mode. The phone
		// listener below is its mirror.
		Preference.OnPreferenceChangeListener alert_audio_listener_auto = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					
					// To disable the checkbox
					alert_audio_phone_chkPre.setChecked(false);

					alert_audio_auto_chkPre.setEnabled(false);
					alert_audio_phone_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), false);
					PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
				}
				return true;
			}
		};

		Preference.OnPreferenceChangeListener alert_audio_listener_phone = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
					
					// To disable the checkbox
					alert_audio_auto_chkPre.setChecked(false);
					
					alert_audio_phone_chkPre.setEnabled(false);
					alert_audio_auto_chkPre.setEnabled(true);
		
					// To save the value set in the shared preference
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), true);
					PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));
				}
				return true;
			}

		};

		alert_audio_auto_chkPre
				.setOnPreferenceChangeListener(alert_audio_listener_auto);
		alert_audio_phone_chkPre
				.setOnPreferenceChangeListener(alert_audio_listener_phone);
	}

	/**
	 * Writes one value through the shared editor, with the type name matched ignoring case.
	 * "boolean" needs a Boolean and throws ClassCastException for anything else. "string" stores
	 * value.toString(), so the Integer 3 is stored as "3".
	 */
	private void saveValuesInSharedPreference(String type, String key,
			Object value) {

		if (type.equalsIgnoreCase("boolean")) {
			editorSettings.putBoolean(key, (Boolean) value);
			editorSettings.apply();
			editorSettings.commit();
		} else if (type.equalsIgnoreCase("string")){
			editorSettings.putString(key, value.toString() + "");
			editorSettings.apply();
			editorSettings.commit();
		} else if (type.equalsIgnoreCase(type_integer)){
		
		}
	}

	/**
	 * Logs the number and keys of the preferences in the radar category.
	 */
	private void noDeviceConnectedHierarchy() {
		// Each child is cast to PreferenceScreen, so any other child type in mRadarCategory throws
		// ClassCastException. The count and keys only go to the log.
		final int numPrefs = mRadarCategory.getPreferenceCount();
		Logger.e(TAG, numPrefs + "");

		for (int i = 0; i < numPrefs; i++) {
			final PreferenceScreen pref = (PreferenceScreen) mRadarCategory.getPreference(i);

			Logger.e(TAG, pref.getKey());

		}
	}

	/**
	 * Reached for clicks that no click listener consumed. A nested screen has already shown its
	 * dialog when this runs, so setUpNestedScreen can style it.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		try {
			if (preference instanceof PreferenceScreen) {
				// A null key on the parent screen throws here. The catch then skips only the
				// styling, and the key checks below still run.
				if (!preferenceScreen.getKey().equalsIgnoreCase(preference_speed_limits.getFragment())) {
					setUpNestedScreen((PreferenceScreen) preference);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keys are matched against string resources. The Wi-Fi option and the devices entry each
		// start their own activity in addition to the framework's handling.
		if (getString(com.dorneRa.R.string.wifioption).equals(preference.getKey())) {
			Intent mainscreenIntent = new Intent(Preferences.this, WiFiSettingActivity.class);
			startActivity(mainscreenIntent);
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager !=null)
		    connectivityManager.getActiveNetworkInfo();

		if (getString(com.dorneRa.R.string.preference_devices).equals(preference.getKey())) {
			Intent serverIntent = new Intent();
			serverIntent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
			overridePendingTransition(R.anim.rightto, R.anim.left);
			startActivity(serverIntent);
		}
		// The framework's default handling still runs for every click, including the two that
		// started activities.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onStart() {
		super.onStart();
		 // Starts an analytics session with logging enabled each time the activity becomes
		 // visible. onStop ends it.
		 new FlurryAgent.Builder()
		 .withLogEnabled(true)
		 .build(this, "YOUR_FLURRY_API_KEY");

	}
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		// Unbinding here as well as in onPause is harmless, because unbindRadarService checks the
		// bound flag first.
		unbindRadarService();
		super.onStop();
	}

	/**
	 * Walks the hierarchy so each list shows its chosen entry as summary. Screens are searched at
	 * any depth. A category goes to the overload below, which only descends into screens, so a
	 * list placed directly in a category keeps its XML summary.
	 */
	private void loadSummary(PreferenceScreen ps, SharedPreferences sp) {

		for (int i = 0; i < ps.getPreferenceCount(); i++) {

			Preference p = ps.getPreference(i);

			if (p instanceof PreferenceScreen)
				loadSummary((PreferenceScreen) p, sp);

			else {

				if ((p instanceof ListPreference) || (p instanceof SoundsPreference)) {
					ListPreference listPref = (ListPreference) p;
					p.setSummary(listPref.getEntry());

				} else if (p instanceof PreferenceCategory)
					loadSummary((PreferenceCategory) p, sp);
			}

		}
	}

	/**
	 * Descends only into nested screens inside a category. Other children of the category are
	 * passed over.
	 */
	private void loadSummary(PreferenceCategory p, SharedPreferences sp) {

		for (int i = 0; i < p.getPreferenceCount(); i++) {

			Preference pref = p.getPreference(i);

			if (pref instanceof PreferenceScreen)
				loadSummary((PreferenceScreen) pref, sp);
		}

	}

	/**
	 * Shows or hides the enable/disable list inside ps, the radar settings screen the caller has
	 * just cleared. Without a service in state 3, the list is disabled and removed from
	 * mRadarCategory instead.
	 */
	private void createEnableDisableRadarHierarchy(PreferenceScreen ps) {
		if (!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle()))
		{
			return;
		}

		// state 3: radar connected
		if (mRadarService == null || mRadarService.getState() != 3) {

			psRadarEnableDisable.setSummary(R.string.preference_not_radar_enable_disable);
			psRadarEnableDisable.setEnabled(false);
			// isEnableremoved keeps removal to one successful call.
			if(!isEnableremoved)
				isEnableremoved = mRadarCategory.removePreference(psRadarEnableDisable);
		} else {
			psRadarEnableDisable.setSummary(R.string.preference_radar_enable_disable);
			isEnableremoved=false;

			if (ps == null)
			{
				return;
			}


			// Boolean to list index: a disabled radar selects entry 1 and an enabled one entry 0.
			// Entry vi then becomes the summary.
			boolean v = mRadarService.isRadarDisabled ;
			int vi = v?1:0;
			psRadarEnableDisable.setValueIndex(vi);
			if (!mRadarService.isEnableDisableSupported) {
				psRadarEnableDisable.setEnabled(false);
				// Detectors without enable/disable support lose the list. Its entries, summary and
				// listener are still set below.
				isEnableremoved = ps.removePreference(psRadarEnableDisable);

			} else {
				ps.addPreference(psRadarEnableDisable);
				psRadarEnableDisable.setEnabled(true);

			}
			String currentValue = psRadarEnableDisable.getEntries()[vi].toString();
			psRadarEnableDisable.setSummary(currentValue);
			// The listener set at the end of this method replaces this one, so the later listener
			// is the one that runs.
			psRadarEnableDisable.setOnPreferenceChangeListener(mRadarEnableDisablePreferenceChangedListener);
			ps.setEnabled(true);
		}

		// Sends the chosen index as a byte, like the field listener, but swallows failures and
		// logs no analytics. It is also attached on the path where the service is absent or not in
		// state 3.
		psRadarEnableDisable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					int valueIndex = psRadarEnableDisable.findIndexOfValue((String) newValue);
					String selectedEntry = psRadarEnableDisable.getEntries()[valueIndex].toString();
					psRadarEnableDisable.setSummary(selectedEntry);
					mRadarService.radarEnableDisableChange((byte) valueIndex);
				} catch (Exception e) {
				}
				return true;
			}
		});

	}

	/**
	 * Builds a non-persistent radar check box keyed by the setting's position. Integer.MIN_VALUE
	 * marks an unknown value and shows like 0, unchecked with "Turn On". Any other value, 1 or 5
	 * alike, shows checked with "Turn Off".
	 */
	private void setCheckPreferenceSetting(PreferenceCategory radarPreferencesCategory, int callerKey, int prefTitleResId, int valueId) {

		CheckBoxPreference mCheckBox = new CheckBoxPreference(this);
		mCheckBox.setPersistent(false);
		mCheckBox.setTitle(getResources().getString(prefTitleResId));
		mCheckBox.setKey(String.valueOf(callerKey));
		if (Integer.MIN_VALUE == valueId) {
			mCheckBox.setChecked(false);
			mCheckBox.setSummary("Turn On");
		} else {
			if (valueId == 0) {
				mCheckBox.setChecked(false);
				mCheckBox.setSummary("Turn On");
			} else {
				mCheckBox.setChecked(true);
				mCheckBox.setSummary("Turn Off");
			}
		}
		radarPreferencesCategory.addPreference(mCheckBox);
		// Attached after the initial setChecked, which would not call it anyway.
		mCheckBox.setOnPreferenceChangeListener(mRadarSettingPreferenceChangedListener);
	}
	/***
	 * Creates a list radar setting preference.
	 * 
	 * @param radarSettingsManager
	 *            to query for radar setting data
	 * @param radarPreferencesCategory
	 *            to add the created list preference setting
	 * @param callerKey
	 *            for the created preferences' callback listener
	 * @param radarSetting
	 *            containing an unique rid pointing to radar property setting label
	 * @param prefTitleResId
	 *            defining the preference setting title pointer label
	 * @param valueId
	 *            current radar setting value the currently displayed one
	 */
	private void setListRadarPreferencesSetting(RadarSettingsManager radarSettingsManager, PreferenceCategory radarPreferencesCategory, int callerKey,
			RadarSetting radarSetting, int prefTitleResId, int defaultValue, int valueId) {
		// Not persistent, so run-time values never reach shared preferences. The key is the
		// setting position that the change listener parses back.
		ListPreference mListPref = new ListPreference(this);
		mListPref.setPersistent(false);
		mListPref.setTitle(getResources().getString(prefTitleResId));
		mListPref.setKey(String.valueOf(callerKey));
		// Each type fills entries and values from its own RadarSettingsManager getters and adds
		// the list. A type with no branch here is never added, though it still receives the
		// listener at the end.
		if (radarSetting.type == RadarSetting.Type.SENSITIVITY) {
			sensitivityRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.BRIGHTNESS) {
			brightnessRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.PILOT) {
			pilotRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.METER_MODE) {
			meterModeRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.ARROW_MODE) {
			arrowModeRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.AUTO_MUTE) {
			autoMuteRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.LANGUAGE) {
			languageRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.COLOR) {
			colorRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.USER_MODE) {
			userModeRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.AUTO_POWER) {
			userAutoPowerRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.VEHICLE_SPEED) {
			userVehicleSpeedRadarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.AUDIO_TONES) {
			userAudioTonesPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);

		} else if (radarSetting.type == RadarSetting.Type.UNITS) {
			userUnitsPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		} else if (radarSetting.type == RadarSetting.Type.CRUISE_ALERT) {
			// The title is overridden after the resource title, and the helper copies it into the
			// dialog title. The change listener recognises the cruise list only by comparing that
			// dialog title with R.string.preference_setting_CRUISE_ALERT.
			mListPref.setTitle("Speed Mute");
			userCruiseAlertPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		} else if (radarSetting.type == RadarSetting.Type.OVER_SPEED_ALERT) {
			mListPref.setTitle("Speed Alert");
			userOverSpeedAlertPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		} else if (radarSetting.type == RadarSetting.Type.ZR3_MODE) {

			userZr3Preference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		} else if (radarSetting.type == RadarSetting.Type.OVER_SPEED_LIMIT_ALERT) {
			// This type builds no list. Values from -1 to 7 are stored as the app's speed limit
			// position and the speed limit boxes are re-synced; other values are ignored.
			if (valueId < 8 && valueId > -2) {
				overSpeedLimitAlertPreference(valueId);
			}

		} else if (radarSetting.type == RadarSetting.Type.RADAR_UNABLE_DISABLE) {
			radarEnableDisablePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}

		else if (radarSetting.type == RadarSetting.Type.VOICE) {
			voiceEnumerationPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}

		else if (radarSetting.type == RadarSetting.Type.AUTO_VOLUME) {
			autoVolumePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}

		else if (radarSetting.type == RadarSetting.Type.DARK_MODE) {
			darkModePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}
		else if (radarSetting.type == RadarSetting.Type.SCANNING_BAR) {
			scanningBarPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.FREQUENCY) {
			frequencyPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.ALERT_RING) {
			alertRingPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.INTERFACE_MODE) {
			interfaceModePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.DETAIL_MODE) {
			detailModePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.SCREEN_SAVER) {
			screensaverPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.SMART_POWER) {
			smartpowerPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.VEHICLE_VOLTAGE_DISPLAY) {
			vehiclevoltagePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.LOW_VOLTAGE_ALERT) {
			lowvoltagePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.QIUET_DRIVE) {
			QuitedrivePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.K_NOTCH_FILTER) {
			KnotchPreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.BLUETOOTH_ENABLE) {
			bluetoothenablePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.WIFI_ENABLE) {
			wifiuenablePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}else if (radarSetting.type == RadarSetting.Type.AUTO_UPDATE) {
			autoupdatePreference(radarSettingsManager, radarPreferencesCategory, defaultValue, valueId, mListPref);
		}
		mListPref.setOnPreferenceChangeListener(mRadarSettingPreferenceChangedListener);
	}


	/**
	 * Labels double as values here, as in the cruise list, so the change listener parses the label
	 * itself.
	 */
	private void userOverSpeedAlertPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarPreferencesCategory, int defaultValue, int valueId,
			ListPreference mListPref) {

		String[] entries = radarSettingsManager.getOverSpeedAlertEntries();
		String[] vals = radarSettingsManager.getOverSpeedAlertValues();
		if (Logger.isDebug()) {

			Log.d("userOverSpeed", "userOverSpeedAlertPreference");
		}
		// Null or empty arrays leave the preference out of the category entirely.
		if (entries == null || vals == null || mListPref == null) {
			if (Logger.isDebug()) {

				Log.d("null", "null");
			}
			return;
		}
		if (vals.length == 0 || entries.length == 0) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}
		if (Logger.isDebug()) {

			for (int i = 0; i < entries.length; i++) {
				Log.d("entries[i]", entries[i] + "");

			}
			for (int i = 0; i < vals.length; i++) {
				Log.d("vals[i]", vals[i] + "");

			}
			Log.d("selectedValue", valueId + "");
			Log.d("defaultValue", defaultValue + "");
		}
		mListPref.setEntries(entries);
		mListPref.setEntryValues(entries);
		mListPref.setDialogTitle(mListPref.getTitle());

		try {
			if (Integer.MIN_VALUE != valueId) {
				for (int i = 0; i < entries.length; i++) {

					// A selected value of 0 matches on the first pass whatever entries[0] holds:
					// "Off" becomes the default and entries[0] the summary. Otherwise the loop
					// stops at the label equal to the number, so 70 matches the label "70".
					if (String.valueOf(valueId).equalsIgnoreCase(entries[i]) || valueId == 0) {
						int valueIndex = 0;

						if (valueId == 0) {
							mListPref.setDefaultValue("Off");

						} else {
							valueIndex = mListPref.findIndexOfValue(String.valueOf(valueId));
							mListPref.setDefaultValue(String.valueOf(valueId));
						}

						if (valueIndex >= 0 && valueIndex < entries.length) {

							mListPref.setSummary(entries[valueIndex]);
						}
						break;
					}
				}
			} else {

				// Integer.MIN_VALUE means the radar gave no value, so defaultValue is used as an
				// index into entries. An index past the end throws, and the catch prints it before
				// the list is added anyway.
				mListPref.setDefaultValue(String.valueOf(defaultValue));
				mListPref.setSummary(entries[defaultValue]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Added after setDefaultValue. A non-persistent preference takes its default as its
		// current value when it joins the hierarchy, so this order decides the selection shown in
		// the dialog.
		radarPreferencesCategory.addPreference(mListPref);
	}


	/**
	 * Standard pattern with separate labels and values. The selected value is matched against the
	 * values, and the label at the same index becomes the summary.
	 */
	private void userUnitsPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarPreferencesCategory, int defaultValue, int valueId,
			ListPreference mListPref) {

		String[] entries = radarSettingsManager.getUpdateUnitsEntries();
		String[] vals = radarSettingsManager.getUpdateUnitsValues();

		if (Logger.isDebug()) {

			Log.d("userUnitsPreference", "userUnitsPreference");
		}
		if (entries == null || vals == null || mListPref == null) {
			if (Logger.isDebug()) {

				Log.d("null", "null");
			}
			return;
		}
		if (vals.length == 0 || entries.length == 0) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}
		if (Logger.isDebug()) {

			for (int i = 0; i < entries.length; i++) {
				Log.d("entries[i]", entries[i] + "");

			}
			for (int i = 0; i < vals.length; i++) {
				Log.d("vals[i]", vals[i] + "");

			}
			Log.d("selectedValue", valueId + "");
			Log.d("defaultValue", defaultValue + "");
		}
		mListPref.setEntries(entries);
		mListPref.setEntryValues(vals);
		mListPref.setDialogTitle(mListPref.getTitle());

		try {
			if (Integer.MIN_VALUE != valueId) {
				// No break, so a value present twice in vals is matched twice. The result is the
				// same, since findIndexOfValue does not depend on i.
				for (int i = 0; i < vals.length; i++) {

					if (String.valueOf(valueId).equalsIgnoreCase(vals[i])) {

						int valueIndex = mListPref.findIndexOfValue(String.valueOf(valueId));
						mListPref.setDefaultValue(String.valueOf(valueId));
						if (valueIndex >= 0 && valueIndex < entries.length) {

							mListPref.setSummary(entries[valueIndex]);
						}

					}
				}
			} else {

				mListPref.setDefaultValue(String.valueOf(defaultValue));
				mListPref.setSummary(entries[defaultValue]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		radarPreferencesCategory.addPreference(mListPref);
	}

	/**
	 * Same pattern for the lists from getZr3Entries and getZr3Values.
	 */
	private void userZr3Preference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarPreferencesCategory, int defaultValue, int valueId,
			ListPreference mListPref) {

		String[] entries = radarSettingsManager.getZr3Entries();
		String[] vals = radarSettingsManager.getZr3Values();

		if (Logger.isDebug()) {

			Log.d("userZr3Preference", "userZr3Preference");
		}
		if (entries == null || vals == null || mListPref == null) {
			if (Logger.isDebug()) {

				Log.d("null", "null");
			}
			return;
		}
		if (vals.length == 0 || entries.length == 0) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}
		if (Logger.isDebug()) {

			for (int i = 0; i < entries.length; i++) {
				Log.d("entries[i]", entries[i] + "");

			}
			for (int i = 0; i < vals.length; i++) {
				Log.d("vals[i]", vals[i] + "");

			}
			Log.d("selectedValue", valueId + "");
			Log.d("defaultValue", defaultValue + "");
		}
		mListPref.setEntries(entries);
		mListPref.setEntryValues(vals);
		mListPref.setDialogTitle(mListPref.getTitle());

		try {
			if (Integer.MIN_VALUE != valueId) {
				for (int i = 0; i < vals.length; i++) {

					if (String.valueOf(valueId).equalsIgnoreCase(vals[i])) {

						int valueIndex = mListPref.findIndexOfValue(String.valueOf(valueId));
						mListPref.setDefaultValue(String.valueOf(valueId));
						if (valueIndex >= 0 && valueIndex < entries.length) {

							mListPref.setSummary(entries[valueIndex]);
						}

					}
				}
			} else {

				mListPref.setDefaultValue(String.valueOf(defaultValue));
				mListPref.setSummary(entries[defaultValue]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		radarPreferencesCategory.addPreference(mListPref);
	}

	/**
	 * Same selection logic, with the checks nested instead of early returns. A null or empty array
	 * only logs in debug builds and adds nothing.
	 */
	private void voiceEnumerationPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getVoiceEnumerationEntries();
		String vals[] = rsm.getVoiceEnumerationValues();
		
		if (Logger.isDebug()) Log.d("voiceEnumerationPreference", "voiceEnumerationPreference");
		
		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Auto volume list with the same nested checks and selection rules as the voice list.
	 */
	private void autoVolumePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getAutoVolumeEntries();
		String vals[] = rsm.getAutoVolumeValues();

		if (Logger.isDebug()) Log.d("AutoVolumeEntries", "AutoVolumeEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Dark mode list, built the same way. A selected value that is missing from vals leaves no
	 * default or summary, but the list is still added.
	 */
	private void darkModePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getDarkModeEntries();
		String vals[] = rsm.getDarkModeValues();

		if (Logger.isDebug()) Log.d("darkModeEntries", "darkModeEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Power-on sequence list following the same nested pattern, from getPowerOnSequenceEntries and
	 * getPowerOnSequenceValues.
	 */
	private void powerOnSequencePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getPowerOnSequenceEntries();
		String vals[] = rsm.getPowerOnSequenceValues();

		if (Logger.isDebug()) Log.d("PowerOnSequenceEntries", "PowerOnSequenceEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Scanning bar list, same pattern and rules.
	 */
	private void scanningBarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getScanningBarEntries();
		String vals[] = rsm.getScanningBarValues();

		if (Logger.isDebug()) Log.d("scanningBarEntries", "scanningBarEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}


	/**
	 * Delegates to addvalues, which holds the shared logic for this helper and the helpers down to
	 * autoupdatePreference.
	 */
	private void detailModePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getDetailModeEntries();
		String vals[] = rsm.getDetailModeValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);


	}

	private void screensaverPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getscreensaverEntries();
		String vals[] = rsm.getscreensaverValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	private void smartpowerPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getsmartpowerEntries();
		String vals[] = rsm.getsmartpowerValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	private void vehiclevoltagePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getvehiclevoltageEntries();
		String vals[] = rsm.getvehiclevoltageValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}
	private void lowvoltagePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getlowvoltageEntries();
		String vals[] = rsm.getlowvoltageValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}
	private void QuitedrivePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getquitedriveEntries();
		String vals[] = rsm.getquitedriveValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}
	private void KnotchPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getknotchEntries();
		String vals[] = rsm.getknotchValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	private void bluetoothenablePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getbluetoothenableEntries();
		String vals[] = rsm.getbluetoothenableValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	private void wifiuenablePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getwifienableEntries();
		String vals[] = rsm.getwifienableValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

   private void autoupdatePreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getautoupdateEntries();
		String vals[] = rsm.getautoupdatValues();
		addvalues(entries, vals, listPref,selectedValue, defaultValue, enumeratedSettingsCat);
	}

	/**
	 * Fills listPref and adds it to enumeratedSettingsCat. Null arrays, a null list or empty
	 * arrays add nothing. A selected value found in vals sets the default and the summary from
	 * entries at the same index, so vals {"0","1","2"} with 2 gives entries[2]. A value absent
	 * from vals leaves both unset, though the list is still added.
	 */
	private void addvalues(String[] entries,String vals[], ListPreference listPref,int selectedValue, int defaultValue,PreferenceCategory enumeratedSettingsCat){
		if (Logger.isDebug()) Log.d("detailmodeEntries", "detailmodeEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								// The bound test keeps a shorter entries array from throwing when
								// vals has more items.
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						// Integer.MIN_VALUE falls back to defaultValue, used as an index into
						// entries. An out-of-range index throws, the catch prints it, and the list
						// is still added.
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}

	/**
	 * Frequency list with the same logic as addvalues, written out in full.
	 */
	private void frequencyPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
		String entries[] = rsm.getFrequencyEntries();
		String vals[] = rsm.getFrequencyValues();
		
		if (Logger.isDebug()) Log.d("frequencyEntries", "frequencyEntries");

		if( entries != null && vals != null && listPref != null ) {
			if( vals.length != 0 && entries.length != 0 ) {
				if (Logger.isDebug()) {
					for (int i = 0; i < entries.length; i++) {
						Log.d("entries[i]", "" + entries[i]);
					}
					for (int i = 0; i < vals.length; i++) {
						Log.d("vals[i]", "" + vals[i]);
					}
					Log.d("selectedValue", "" + selectedValue);
					Log.d("defaultValue", "" + defaultValue);
				}

				listPref.setEntries(entries);
				listPref.setEntryValues(vals);
				listPref.setDialogTitle(listPref.getTitle());
				try {
					if( Integer.MIN_VALUE != selectedValue ) {
						for( int i = 0; i < vals.length; i++ ) {
							if( String.valueOf(selectedValue).equalsIgnoreCase(vals[i]) ) {
								int mycurindex = listPref.findIndexOfValue(String.valueOf(selectedValue));
								listPref.setDefaultValue(String.valueOf(selectedValue));
								if( mycurindex >= 0 && mycurindex < entries.length )
									listPref.setSummary(entries[mycurindex]);
							}
						}
					}
					else {
						listPref.setDefaultValue(String.valueOf(defaultValue));
						listPref.setSummary(entries[defaultValue]);
					}
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
				enumeratedSettingsCat.addPreference(listPref);
			}
			else {
				if (Logger.isDebug()) Log.d("==0", "==0");
			}
		}
		else {
			if (Logger.isDebug()) Log.d("null", "null");
		}
	}

	/**
	 * Alert ring list following the early-return version of the same pattern.
	 */
	private void alertRingPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] alertRingEntries = rsm.getAlertRingEntries();
		final String[] alertRingValues = rsm.getAlertRingValues();

		if (Logger.isDebug()) {
			Log.d("alertRingEntries", "alertRingEntries");
		}

		if ((alertRingEntries == null) || (alertRingValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((alertRingValues.length == 0) || (alertRingEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < alertRingEntries.length; i++) {
				Log.d("entries[i]", "" + alertRingEntries[i]);
			}

			for (int i = 0; i < alertRingValues.length; i++) {
				Log.d("vals[i]", "" + alertRingValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(alertRingEntries);
		listPref.setEntryValues(alertRingValues);

		listPref.setDialogTitle(listPref.getTitle());
		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < alertRingValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							alertRingValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < alertRingEntries.length)) {
							listPref.setSummary(alertRingEntries[index]);
						}
					}
				}
			} else {
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(alertRingEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Checks the arrays itself, then calls addvalues, which repeats the checks and adds the list.
	 * The second addPreference below finds the list already present and leaves one copy.
	 */
	private void interfaceModePreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] interfaceModeEntries = rsm.getInterfaceModeEntries();
		final String[] interfaceModeValues = rsm.getInterfaceModeValues();

		if ((interfaceModeEntries == null) || (interfaceModeValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((interfaceModeValues.length == 0)
				|| (interfaceModeEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		addvalues(interfaceModeEntries, interfaceModeValues, listPref,
				selectedValue, defaultValue, enumeratedSettingsCat);
		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * No debug logging for null or empty arrays. The values may be language names, which the
	 * change listener turns into positions before sending.
	 */
	private void languageRadarPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] languageEntries = rsm.getLanguageEntries();
		final String[] languageValues = rsm.getLanguageValues();

		if ((languageEntries == null) || (languageValues == null)
				|| (listPref == null)) {
			return;
		}

		if ((languageValues.length == 0) || (languageEntries.length == 0)) {
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < languageEntries.length; i++) {
				Log.d("entries[i]", "" + languageEntries[i]);
			}

			for (int i = 0; i < languageValues.length; i++) {
				Log.d("vals[i]", "" + languageValues[i]);
			}
		}

		listPref.setEntries(languageEntries);
		listPref.setEntryValues(languageValues);

		listPref.setDialogTitle(listPref.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < languageValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							languageValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < languageEntries.length)) {
							listPref.setSummary(languageEntries[index]);
						}
					}
				}
			} else {
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(languageEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Run-time variant built when the settings array reports this type. The XML list
	 * psRadarEnableDisable is handled separately by createEnableDisableRadarHierarchy.
	 */
	private void radarEnableDisablePreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] radarEnableDisableEntries = rsm
				.getRadarEnableDisableEntries();
		final String[] radarEnableDisableValues = rsm
				.getRadarEnableDisableValues();

		if (Logger.isDebug()) {
			Log.d("userZr3Preference", "userZr3Preference");
		}

		if ((radarEnableDisableEntries == null)
				|| (radarEnableDisableValues == null) || (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((radarEnableDisableValues.length == 0)
				|| (radarEnableDisableEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < radarEnableDisableEntries.length; i++) {
				Log.d("entries[i]", "" + radarEnableDisableEntries[i]);
			}

			for (int i = 0; i < radarEnableDisableValues.length; i++) {
				Log.d("vals[i]", "" + radarEnableDisableValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(radarEnableDisableEntries);
		listPref.setEntryValues(radarEnableDisableValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < radarEnableDisableValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							radarEnableDisableValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0)
								&& (index < radarEnableDisableEntries.length)) {
							listPref.setSummary(radarEnableDisableEntries[index]);
						}
					}
				}
			} else {
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(radarEnableDisableEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Audio tones list, same early-return pattern. It logs no selected or default value.
	 */
	private void userAudioTonesPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {

		final String[] audioTonesEntries = rsm.getAudioTonesEntries();
		final String[] audioTonesValues = rsm.getAudioTonesValues();
		if (Logger.isDebug()) {
			Log.d("userAudio", "userAudioTonesPreference");
		}

		if ((audioTonesEntries == null) || (audioTonesValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((audioTonesValues.length == 0) || (audioTonesEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < audioTonesEntries.length; i++) {
				Log.d("entries[i]", "" + audioTonesEntries[i]);
			}

			for (int i = 0; i < audioTonesValues.length; i++) {
				Log.d("vals[i]", "" + audioTonesValues[i]);
			}

		}

		listPref.setEntries(audioTonesEntries);
		listPref.setEntryValues(audioTonesValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < audioTonesValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							audioTonesValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));
						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < audioTonesEntries.length)) {
							listPref.setSummary(audioTonesEntries[index]);
						}
					}
				}
			} else {
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(audioTonesEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);
	}

	/**
	 * Auto power list, same pattern. The findPreference call at the start has no effect on the
	 * list.
	 */
	private void userAutoPowerRadarPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		findPreference("setting_inner");

		final String[] autoPowerEntries = rsm.getAutoPowerEntries();
		final String[] autoPowerValues = rsm.getAutoPowerValues();
		if (Logger.isDebug()) {
			Log.d("userAutoPower", "userAutoPowerRadarPreference");
		}

		if ((autoPowerEntries == null) || (autoPowerValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((autoPowerValues.length == 0) || (autoPowerEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < autoPowerEntries.length; i++) {
				Log.d("entries[i]", "" + autoPowerEntries[i]);
			}

			for (int i = 0; i < autoPowerValues.length; i++) {
				Log.d("vals[i]", "" + autoPowerValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(autoPowerEntries);
		listPref.setEntryValues(autoPowerValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < autoPowerValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							autoPowerValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));
						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < autoPowerEntries.length)) {
							listPref.setSummary(autoPowerEntries[index]);
						}
					}
				}
			} else {
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(autoPowerEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);
	}

	/**
	 * Labels double as values. For a selected value of 0 the index stays 0, so entries[0] becomes
	 * the summary while the default is "Off".
	 */
	private void userCruiseAlertPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {

		final String[] updateCruiseAlertEntries = rsm
				.getUpdateCruiseAlertEntries();
		final String[] updateCruiseAlertValues = rsm
				.getUpdateCruiseAlertValues();

		if (Logger.isDebug()) {
			Log.d("userCruise", "userCruiseAlertPreference");
		}

		if ((updateCruiseAlertEntries == null)
				|| (updateCruiseAlertValues == null) || (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((updateCruiseAlertValues.length == 0)
				|| (updateCruiseAlertEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < updateCruiseAlertEntries.length; i++) {
				Log.d("entries[i]", "" + updateCruiseAlertEntries[i]);
			}

			for (int i = 0; i < updateCruiseAlertValues.length; i++) {
				Log.d("vals[i]", "" + updateCruiseAlertValues[i]);
			}
			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(updateCruiseAlertEntries);
		listPref.setEntryValues(updateCruiseAlertEntries);

		listPref.setDialogTitle(listPref.getTitle());

		try {
			int index = 0;
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < updateCruiseAlertEntries.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							updateCruiseAlertEntries[i])
							|| selectedValue == 0) {
						// a value of 0 means the cruise alert is off
						if (selectedValue == 0) {
							listPref.setDefaultValue("Off");
						} else {

							index = listPref
									.findIndexOfValue(String
											.valueOf(selectedValue));
							listPref.setDefaultValue(String
									.valueOf(selectedValue));
						}

						if ((index >= 0)
								&& (index < updateCruiseAlertEntries.length)) {
							listPref.setSummary(updateCruiseAlertEntries[index]);
						}

						break;
					}
				}
			} else {
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(updateCruiseAlertEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);
	}

	/**
	 * User mode list with the standard early-return pattern.
	 */
	private void userModeRadarPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {
		final String[] userModeEntries = rsm.getUserModeEntries();
		final String[] userModeValues = rsm.getUserModeValues();

		if (Logger.isDebug()) {
			Log.d("userModeRadarPreference", "userModeRadarPreference");
		}

		if ((userModeEntries == null) || (userModeValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((userModeValues.length == 0) || (userModeEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < userModeEntries.length; i++) {
				Log.d("entries[i]", "" + userModeEntries[i]);
			}

			for (int i = 0; i < userModeValues.length; i++) {
				Log.d("vals[i]", "" + userModeValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(userModeEntries);
		listPref.setEntryValues(userModeValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < userModeValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							userModeValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0) && (index < userModeEntries.length)) {
							listPref.setSummary(userModeEntries[index]);
						}
					}
				}
			} else {
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(userModeEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);

	}

	/**
	 * Vehicle speed list, same pattern.
	 */
	private void userVehicleSpeedRadarPreference(final RadarSettingsManager rsm,
			final PreferenceCategory enumeratedSettingsCat,
			final int defaultValue, final int selectedValue,
			final ListPreference listPref) {

		final String[] vehicleSpeedEntries = rsm.getVehicleSpeedEntries();
		final String[] vehicleSpeedValues = rsm.getVehicleSpeedValues();
		if (Logger.isDebug()) {
			Log.d("userVehicle", "userVehicleSpeedRadarPreference");
		}

		if ((vehicleSpeedEntries == null) || (vehicleSpeedValues == null)
				|| (listPref == null)) {
			if (Logger.isDebug()) {
				Log.d("null", "null");
			}
			return;
		}

		if ((vehicleSpeedValues.length == 0)
				|| (vehicleSpeedEntries.length == 0)) {
			if (Logger.isDebug()) {
				Log.d("==0", "==0");
			}
			return;
		}

		if (Logger.isDebug()) {
			for (int i = 0; i < vehicleSpeedEntries.length; i++) {
				Log.d("entries[i]", "" + vehicleSpeedEntries[i]);
			}

			for (int i = 0; i < vehicleSpeedValues.length; i++) {
				Log.d("vals[i]", "" + vehicleSpeedValues[i]);
			}

			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}

		listPref.setEntries(vehicleSpeedEntries);
		listPref.setEntryValues(vehicleSpeedValues);

		listPref.setDialogTitle(listPref.getTitle());

		try {

			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < vehicleSpeedValues.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(
							vehicleSpeedValues[i])) {
						final int index = listPref.findIndexOfValue(String
								.valueOf(selectedValue));

						listPref.setDefaultValue(String.valueOf(selectedValue));
						if ((index >= 0)
								&& (index < vehicleSpeedEntries.length)) {
							listPref.setSummary(vehicleSpeedEntries[index]);
						}
					}
				}
			} else {
				listPref.setDefaultValue(String.valueOf(defaultValue));
				listPref.setSummary(vehicleSpeedEntries[defaultValue]);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		enumeratedSettingsCat.addPreference(listPref);
	}

    /**
     * Colour list. Null arrays add nothing, while empty arrays are skipped only in debug builds,
     * as noted below.
     */
    private void colorRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, 
            int selectedValue, ListPreference listPref) {
        String[] entries = rsm.getColorEntries();
        String[] vals = rsm.getColorValues();
        if ((entries == null) || (vals == null) || (listPref == null)) {
            return;
        }
        // Empty lists are only skipped in debug builds
        if (((vals.length == 0) || (entries.length == 0)) && Logger.isDebug()) {
            return;
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                // In non-debug builds an empty list arrives here with MIN_VALUE.
                // entries[defaultValue] then throws, the catch prints it, and the empty list is
                // still added.
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }

    /**
     * Meter mode list with the same debug-only skip of empty arrays as the colour list.
     */
    private void meterModeRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String[] entries = rsm.getMeterModeEntries();
        String[] vals = rsm.getMeterModeValues();
        if ((entries == null) || (vals == null) || (listPref == null)) {
            return;
        }
        // Empty lists are only skipped in debug builds
        if (((vals.length == 0) || (entries.length == 0)) && Logger.isDebug()) {
            return;
        }
        if (Logger.isDebug()) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }

    /**
     * Arrow mode list. Empty arrays are skipped in every build, unlike the colour and meter
     * helpers.
     */
    private void arrowModeRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String[] entries = rsm.getArrowModeEntries();
        String[] vals = rsm.getArrowModeValues();
        if (Logger.isDebug()) {
            Log.d("arrowMode", "arrowModeRadarPreference");
        }
        if ((entries == null) || (vals == null) || (listPref == null)) {
            if (Logger.isDebug()) {
                Log.d("null", "null");
            }
            return;
        }
        if ((vals.length == 0) || (entries.length == 0)) {
            if (Logger.isDebug()) {
                Log.d("==0", "==0");
            }
            return;
        }
        if (Logger.isDebug()) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }
    
    /**
     * Unlike the other helpers, unusable arrays fall back to an Off/On list instead of adding
     * nothing. A null list returns before either array is used.
     */
    private void autoMuteRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, 
            int selectedValue, ListPreference listPref) {
        String[] entries = rsm.getAutoMuteEntries();
        if (Logger.isDebug()) {
            Log.d("autoMuteRadarPreference", "autoMuteRadarPreference");
        }
        if (listPref == null) {
            if (Logger.isDebug()) {
               Log.d("listPref", "null");
            }
            return;
        }
        try {
            String[] vals = rsm.getAutoMuteValues();
            if ((vals == null) || (entries == null)) {
                if (Logger.isDebug()) {
                    Log.d("null", "null");
                }
                badEntriesOrVals(entries, vals, selectedValue, listPref, enumeratedSettingsCat);
                return;
            }
            if ((vals.length == 0) || (entries.length == 0)) {
                if (Logger.isDebug()) {
                    Log.d("==0", "==0");
                }
                badEntriesOrVals(entries, vals, selectedValue, listPref, enumeratedSettingsCat);
                return;
            }

            // Also falls back when the first label or the first value is null.
            if ((vals[0] == null) || (entries[0] == null)) {
                if (Logger.isDebug()) {
                    Log.d("entries[0] == null", "entries[0] == null");
                }
                badEntriesOrVals(entries, vals, selectedValue, listPref, enumeratedSettingsCat);
                return;
            }
            if (Logger.isDebug()) {
                for( int i = 0; i < entries.length; i++ ) {
                    Log.d("entries[i]", entries[i]+"");
                }
                for( int i = 0; i < vals.length; i++ ) {
                    Log.d("vals[i]", vals[i]+"");
                }
            }
            listPref.setEntries(entries);
            listPref.setEntryValues(vals);
            listPref.setDialogTitle(listPref.getTitle());
            // Only selected values 0 to 4 are matched. Any other value, MIN_VALUE included, leaves
            // no default or summary, because this helper has no defaultValue branch.
            if ((Integer.MIN_VALUE != selectedValue) && (selectedValue >= 0) && (selectedValue <= 4)) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            }
            enumeratedSettingsCat.addPreference(listPref);
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }
    
    // Falls back to a plain Off/On list when the radar reports no usable entries
    private void badEntriesOrVals(String[] entries, String[] vals, int selectedValue, ListPreference listPref, PreferenceCategory enumeratedSettingsCat) {
        // Only the local parameters are replaced, not the caller's arrays. A selected value
        // outside 0 to 1, such as 3 or MIN_VALUE, becomes 0, so the list defaults to "Off" and no
        // summary is set.
        entries = new String[] {"Off", "On"};
        vals = new String[] {"0", "1"};
        if (selectedValue < 0 || selectedValue > 1) {
            selectedValue = 0;
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        listPref.setDefaultValue(String.valueOf(selectedValue));
        enumeratedSettingsCat.addPreference(listPref);
    }

    /**
     * Pilot list with the standard early-return pattern.
     */
    private void pilotRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String [] entries = rsm.getPilotEntries();
        String [] vals = rsm.getPilotValues();
        
        if (Logger.isDebug()) {
            Log.d("pilotRadarPreference", "pilotRadarPreference");
        }
        if ((entries == null) || (vals == null) || (listPref == null)){
            if (Logger.isDebug()) {
                Log.d("null", "null");
            }
            return;
        }
        if ((vals.length == 0) || (entries.length == 0)) {
            if (Logger.isDebug()) {
                Log.d("==0", "==0");
            }
            return;
        }
        if (Logger.isDebug()) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }
    
    /**
     * The three brightness labels are renamed before display. A null entries array throws at
     * entries.length, the empty catch swallows it, and the null check below then returns.
     */
    private void brightnessRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String [] entries = rsm.getBrightnessEntries();
        // Rename the radar's brightness labels for display
        try{
            for (int i = 0; i < entries.length; i++) {
                // Matching ignores case, so "MINIMUM" also becomes "Dimmer". Other labels pass
                // through unchanged.
                if (entries[i].toLowerCase().equalsIgnoreCase("minimum")) {
                    entries[i] = "Dimmer";
                }
                if (entries[i].toLowerCase().equalsIgnoreCase("medium")) {
                    entries[i] = "Dim";
                }
                if (entries[i].toLowerCase().equalsIgnoreCase("maximum")) {
                    entries[i] = "Bright";
                }
            }
        }catch(Exception e){
            
        }
        
        String [] vals = rsm.getBrightnessValues();
        if (Logger.isDebug()) {
            Log.d("brightness", "brightnessRadarPreference");
        }
        if ((entries == null) || (vals == null) || (listPref == null)){
            if (Logger.isDebug()) {
                Log.d("null", "null");
            }
            return;
        }
        if ((vals.length == 0) || (entries.length == 0)) {
            if (Logger.isDebug()) {
                Log.d("==0", "==0");
            }
            return;
        }
        if (Logger.isDebug()) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }
    
    /**
     * Sensitivity list, standard pattern. The extra null test in the debug block is already
     * assured by the earlier return.
     */
    private void sensitivityRadarPreference(RadarSettingsManager rsm, PreferenceCategory enumeratedSettingsCat, int defaultValue, int selectedValue, ListPreference listPref) {
        
        String [] entries = rsm.getSensitivityEntries();
        String [] vals = rsm.getSensitivityValues();
        if (Logger.isDebug()) {
            Log.d("sensitivity","sensitivityRadarPreference");
        }
        if ((entries == null) || (vals == null) || (listPref == null)){
            if (Logger.isDebug()) {
                Log.d("null", "null");
            }
            return;
        }
        if ((vals.length == 0) || (entries.length == 0)) {
            if (Logger.isDebug()) {
                Log.d("==0", "==0");
            }
            return;
        }
        if (Logger.isDebug() && entries != null) {
            for( int i = 0; i < entries.length; i++ ) {
                Log.d("entries[i]", entries[i]+"");
            }
            for( int i = 0; i < vals.length; i++ ) {
                Log.d("vals[i]", vals[i]+"");
            }
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(vals);
        listPref.setDialogTitle(listPref.getTitle());
        try {
            if (Integer.MIN_VALUE != selectedValue) {
                for (int i = 0; i < vals.length; i++) {
                    if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
                        int idx = listPref.findIndexOfValue(String.valueOf(selectedValue));
                        listPref.setDefaultValue(String.valueOf(selectedValue));
                        if ((idx >= 0) && (idx < entries.length)) {
                            listPref.setSummary(entries[idx]);
                        }
                    }
                }
            } else {
                listPref.setDefaultValue(String.valueOf(defaultValue));
                listPref.setSummary(entries[defaultValue]);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        enumeratedSettingsCat.addPreference(listPref);
    }
    
    /**
     * Shows the Bluetooth delay screen only with the device flag set and connectedstatus() false,
     * restores its saved delay and attaches the delay listener. Every failure is swallowed by the
     * final catch.
     */
    private void createBluetoothPreferenceHierarchy() {
        if(!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            return;
        }
        PreferenceScreen psBTSetting = this.psBTSetting;
        try{
            // connectedstatus() true is the no-detector case here, as in the radar hierarchy, so
            // the Bluetooth entry is removed.
            if(connectedstatus()) {
                mRadarCategory.removePreference(psBTSetting);
            } else {
                if(UartService.isIsEscortflag()){
                    mRadarCategory.addPreference(psBTSetting);
                    psBTSetting.setSummary(R.string.preference_bluetooth_connected);
                    final RadarSettingsManager rsm = RadarSettingsManager.getInstance();
                    // The delay list must be the first child of psBTSetting, or the cast or index
                    // throws and the catch ends the method.
                    ListPreference listPreference = (ListPreference)psBTSetting.getPreference(0);
                    listPreference.findIndexOfValue(String.valueOf(rsm.getBluetoothConnectionDelay()));
                    // Both this child and bluetoothPref take their position from "delayIndex",
                    // default 0. The summary therefore shows the last choice saved by the listener
                    // below.
                    bluetoothPref.setValueIndex(mSettings.getInt("delayIndex",0));
                    listPreference.setSummary(listPreference.getEntries()[mSettings.getInt("delayIndex",0)].toString());
                    // If this first child is the same preference as bluetoothPref, the listener
                    // set below replaces this one.
                    listPreference.setOnPreferenceChangeListener(mBluetoothConnectionDelayPreferenceChangedListener);
                    psBTSetting.setEnabled(true);
                }else{
                    mRadarCategory.removePreference(psBTSetting);
                    // Without the device flag the method ends here, so bluetoothPref gets no
                    // listener on this pass.
                    return;
                }
            }
            // Attached on both the removed and the shown paths, but not when the device flag is
            // false.
            bluetoothPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int delay = Integer.parseInt(newValue.toString());
                    // Map the delay in seconds to its list index
                    int delayIndex = 0;
                    // Maps the delay to its list position: "15" stores delayIndex 3 and delay
                    // "15". Any value outside 5 to 30 in steps of 5 stores 0. The mapping must
                    // follow the list's entry order for the restored index to match.
                    switch(delay){
                        case 5:delayIndex = 1; break;
                        case 10:delayIndex = 2; break;
                        case 15:delayIndex = 3; break;
                        case 20:delayIndex = 4; break;
                        case 25:delayIndex = 5; break;
                        case 30:delayIndex = 6; break;
                        default:delayIndex = 0;break;
                    }
                    mSettings.edit().putInt("delayIndex",delayIndex).commit();
                    mSettings.edit().putString("delay",newValue.toString()).commit();
                    int idx = bluetoothPref.findIndexOfValue((String)newValue);
                    String entry = bluetoothPref.getEntries()[idx].toString();
                    bluetoothPref.setSummary(entry);
                    RadarSettingsManager rsm = RadarSettingsManager.getInstance();
                    String nv = (String)newValue;
                    // Sent even when mRadarService is null. The saved index and the summary are
                    // updated first either way.
                    rsm.changeBluetoothConnectionDelay(mRadarService, Integer.parseInt(nv));
                    return true;
                }
            });
                
        }catch(Exception e){
            
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Binding here means onServiceConnected rebuilds the device entries each time the screen
        // returns to the front.
        bindRadarService();
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(mChangelistener);
        
        final IntentFilter filter = new IntentFilter();

        filter.addAction("com.escort.bluetooth.RadarService");
        
        if(mBroadcastReceiver !=null){
            // Registered only while resumed. onPause unregisters it through
            // SafeBroadcastReceiver.unregister.
            registerReceiver(mBroadcastReceiver, filter);
        } 
        // Static flag in ConstantCodes. It is false while this screen is resumed and true after
        // onPause.
        ConstantCodes.isPreferencesPaused = false ;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_steady, R.anim.slide_bottom_out);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        ConstantCodes.isPreferencesPaused = true ;
        // Mirrors onResume: the preference listener, the receiver and the binding are released
        // here.
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(mChangelistener);
        
        if(mBroadcastReceiver != null){
            mBroadcastReceiver.unregister(getBaseContext());
        }
        
        unbindRadarService();
        super.onStop();
        // Result code 0, equal to Activity.RESULT_CANCELED, is set each time the screen pauses.
        setResult(0);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the local receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
        super.onDestroy();
    }

    private void bindRadarService() {
            Intent bindIntent = new Intent(this, RadarService.class);

        // BIND_AUTO_CREATE starts the service if needed. The flag is set right after the request,
        // before onServiceConnected, so unbindRadarService can release the binding even if the
        // connection never completes.
        bindService(bindIntent,mRadarServiceConnection, Context.BIND_AUTO_CREATE);
        mIsRadarServiceBound = true;
    }

    private void unbindRadarService() {
        if(mIsRadarServiceBound == true) {
            unbindService(mRadarServiceConnection);
            mIsRadarServiceBound = false;
        }
    }

    boolean connectedstatus(){
        // True for every searching state except 4. All the hierarchies treat true as no detector
        // connected.
        return DetectorData.getSearching() != 4;
    }
    /**
     * Stores the chosen speed limit position and pushes it to the detector. Without a bound
     * service it returns before storing anything.
     */
    private void changeOverSpeedLimitAlert(int posClicked) {
        if (mRadarService == null) {
           return;
        }
        String speedLimit = posClicked+"";
        saveValuesInSharedPreference("string",getString(R.string.key_preference_speed_limits),speedLimit);
        if (mRadarService.getState() == 3) {
            RadarSettingsManager mRadarSettingsManager = RadarSettingsManager.getInstance();
            // The position is sent as setting 27 through RadarSettingsManager only while the
            // service is in state 3.
            mRadarSettingsManager.changeSetting(mRadarService, Integer.parseInt("27"), posClicked);
        }
        // Update Overspeed Alert
            int overSpeedValue = mRadarService.getOverSpeedWarningDoubleToInt();
            mRadarService.setOverspeedRequest(true);
            Logger.d("OverSpeed Warning","Overspeed value"+overSpeedValue);
            // -1 sends 0x00. Any other value is offset by 64 and cast to a byte, so 5 sends 69
            // (0x45), while 200 gives 264, which wraps to 8.
            if (overSpeedValue == -1){
                Logger.d("OverSpeed Warning","OverSpeed Zero");
                mRadarService.sendOverSpeedLimitUpdate((byte)0x00);
            }else {
                int mOverSpeedAppValue = (64 + overSpeedValue);
                mRadarService.sendOverSpeedLimitUpdate((byte)mOverSpeedAppValue);
            }

            String[] names = getResources().getStringArray(R.array.overspeed_entries);
            // posClicked must be a valid index into overspeed_entries, or this throws after the
            // detector was already updated.
            String flurryname = names[posClicked];

            FlurryManager.Flurrychangesettings(getString(R.string.overspeed_warning),flurryname, "Changed App Setting");

        }
    /**
     * Reads "islogin" from the private "FirstBootup" file. Only the value 1 hides the login
     * button; 0 or a missing key leaves it as laid out.
     */
    void setLoginVisibility() {
        SharedPreferences myPrefs = getSharedPreferences("FirstBootup",
                Activity.MODE_PRIVATE);
        int login = myPrefs.getInt("islogin", 0);
        if (login == 1) {
            findViewById(R.id.bt_login).setVisibility(View.GONE);
        }
    }


    /**
     * Replaces the action bar of a nested screen's dialog with the settings toolbar, titled after
     * the screen, where back closes that dialog. It needs the dialog to be shown already, so it
     * returns quietly for a screen that is not open or has no action bar.
     */
    public void setUpNestedScreen(final PreferenceScreen preferenceScreen) {
        if ( preferenceScreen == null
                || preferenceScreen.getDialog() == null || preferenceScreen.getDialog().getActionBar() == null) {
            return;
        }

        final Dialog nestedDialog = preferenceScreen.getDialog();
        nestedDialog.getActionBar().setDisplayShowCustomEnabled(true);
        nestedDialog.getActionBar().setCustomView(R.layout.settings_toolbar);
        TextView toolbar = nestedDialog.getActionBar().getCustomView().findViewById(R.id.toolbar);
        toolbar.setText(preferenceScreen.getTitle());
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
        // Each styled nested screen is logged to analytics with its title.
        FlurryManager.postFlurryAnayticService(CobraApplication.getAppContext(),"Settings", params,false);

        // These keys get no info button. Every other nested screen shows one that opens
        // showInfoDialog for its own key.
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
        // Without a subscription the community radar screen is emptied and a dialog explains why.
        // Its OK button closes the screen and puts the four band boxes back for the next visit.
        if(!(mSubscriptionCondition.subscriptionConditions()) && (preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_community_radar)))){
            nestedDialog.getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
            preferenceScreen.removeAll();
            showNotSubscribeDialogForPreferenceScreen(preferenceScreen);
        }
    }

    /**
     * Explains a screen by its key. A key without a case, or a null key, shows
     * R.string.dummyString. The community radar text depends on the subscription check at the
     * moment of the tap.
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
        // spanstring formats the chosen text in the regular style before it is set as the message.
        builderSingle.setMessage(mSpanstring.setregular(this,msgStr));
        alert.getWindow().getAttributes();
        alert.setCancelable(true);

        // The message view only exists once the dialog is shown, so show() has to come before
        // findViewById.
        TextView textView = builderSingle.show().findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

    }

    /**
     * The dialog is not cancelable, so OK is the only way out. OK closes the nested screen's
     * dialog as well and re-adds the laser, Ka, K and X boxes that removeAll took away.
     */
    void showNotSubscribeDialogForPreferenceScreen(final PreferenceScreen preferenceScreen) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Preferences.this);
        builderSingle.create();

        builderSingle.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext,
                R.color.text_color_red) + "'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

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
        builderSingle.setCancelable(false);
        TextView textView = builderSingle.show().findViewById(android.R.id.message);
        textView.setTextColor(Color.WHITE);
    }

    /**
     * Shown when an unsubscribed user taps the speed limit entry. AlertDialog closes itself when
     * its button is pressed, whatever the handler does.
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
        TextView textView = builderSingle.show().findViewById(android.R.id.message);
        textView.setTextColor(Color.WHITE);
    }

    /**
     * Stores the position reported by the detector and re-syncs the speed limit boxes, so 3 is
     * stored as "3". Each step has its own catch, so a failed save does not stop the re-sync.
     */
    private void overSpeedLimitAlertPreference(final int posClicked){
        try {
            saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits),posClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            // A stored -1 leaves no box ticked when the boxes are first built. In a screen that is
            // already filled, the re-sync throws, and the catch prints it.
            onChangedSpeedLimitPreference();
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Rebuilds the device part of the screen: the no-radar entry, the run-time radar settings
     * screen, or the separate radar settings entry, depending on connection state and device kind.
     * Any exception lands in the final catch and is only logged, leaving the screen as far as the
     * rebuild got.
     */
    private void createRadarPreferenceHierarchy() {
        int posItem;
       if(!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
           return;
       }
        try {
            PreferenceCategory categoryGeneId = (PreferenceCategory) radarCategoryAlert;
            // radarCategoryAlert must start with a PreferenceScreen. posItem is that screen's last
            // child, enabled at the end; an empty screen gives -1, and the final lookup then
            // throws.
            PreferenceScreen pref = (PreferenceScreen) categoryGeneId.getPreference(0);
            posItem = pref.getPreferenceCount() - 1;

            // No detector: the settings entries give way to psNoRadarConnected, and isadded is
            // reset so a later connection swaps them back.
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

            boolean isEscort = UartService.isIsEscortflag();
            RadarSettingsManager mRadarSettingsManager = RadarSettingsManager.getInstance();

            // connectedstatus() is false on this path, so the device flag alone chooses the
            // run-time settings screen.
            if(isEscort || connectedstatus()) {

                // Here too only BTData.isDriveHdDevice() can be true, and such a device gets the
                // no-radar entry instead of settings.
                if (connectedstatus() || BTData.isDriveHdDevice()) {
                    mRadarCategory.addPreference(psNoRadarConnected);
                } else {
                    Logger.d(TAG,"!isDriveHdDevice");
                    // Entries are swapped only on the first pass after a change. Later rebuilds
                    // keep psRadarSetting in place and only refill it.
                    if(isadded == false) {
                        mRadarCategory.removePreference(psNoRadarConnected);
                        mRadarCategory.removePreference(psRadarSettingIradar);
                        mRadarCategory.addPreference(psRadarSetting);
                        isadded = true;
                    }
                    // Cleared on every rebuild so the run-time lists reflect what
                    // RadarSettingsManager holds now. The enable/disable list is then re-added
                    // first.
                    psRadarSetting.removeAll();
                    psRadarSetting.setSummary(R.string.preference_radar_connected);
                    createEnableDisableRadarHierarchy(psRadarSetting);

                    PreferenceCategory psCategory = new PreferenceCategory(this);
                    psCategory.setTitle(R.string.preference_category_general);
                    psRadarSetting.addPreference(psCategory);

                    // Null or unsupported settings are skipped. The position iIndex, not the type,
                    // becomes the key, and the change listeners send that position back to
                    // changeSetting.
                    RadarSetting[] mSettings = mRadarSettingsManager.getSettings();
                    for (int iIndex = 0; iIndex < mSettings.length; iIndex++) {
                        RadarSetting mSetting = mSettings[iIndex];
                        if (mSetting == null || !mSetting.supported) {
                            continue;
                        }

                        // The type's key is passed on as the title's string resource id.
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

                    // Bands keep their array position as key, like the settings above, for
                    // changeBandEnables.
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
                                        listPreference.setKey(String.valueOf(i));

                                        String[] listEntries = getResources().getStringArray(rbe.type.getResourceIdListEntries());
                                        listPreference.setEntries(listEntries);

                                        // List values are built as "0" to "n-1", so a value equals
                                        // its index in the label array.
                                        String[] listEntryValues = new String[listEntries.length];
                                        for (int k = 0; k < listEntryValues.length; k++) {
                                            listEntryValues[k] = String.valueOf(k);
                                        }
                                        listPreference.setEntryValues(listEntryValues);
                                        listPreference.setDialogTitle(listPreference.getTitle());

                                        // A known selected value is used as an index, so 2 shows
                                        // listEntries[2]. An index past the end throws, and the
                                        // catch skips only this band.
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

                                        // 0 shows the box unchecked with "Turn On". Any other
                                        // value shows it checked with "Turn Off".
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
                    // A device without the flag gets the entry that opens a separate activity
                    // instead of run-time lists. The two device kinds tested below get the
                    // no-radar entry instead.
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


            // Marker settings need the service. Without it the method returns before the final
            // enabling steps.
            if (mRadarService == null) {
                return;
            }

            // Marker check boxes are appended to psRadarSetting only for a GPS-equipped detector.
            // Each is keyed by its position in getMarkerEnables().
            if (mRadarService.isGpsEquipped() == true) {
                PreferenceCategory pcMarkerEnumeratesCat = new PreferenceCategory(this);
                pcMarkerEnumeratesCat.setTitle(R.string.preference_category_marker_enumerates);
                psRadarSetting.addPreference(pcMarkerEnumeratesCat);

                RadarMarkerEnable[] mMarkerEnables = mRadarSettingsManager.getMarkerEnables();
                for (int i = 0; i < mMarkerEnables.length; i++) {
                    RadarMarkerEnable rme = mMarkerEnables[i];
                    if (rme == null || !rme.supported) {
                        continue;
                    }

                    CheckBoxPreference checkboxmarkerenablePreference = new CheckBoxPreference(this);

                    checkboxmarkerenablePreference.setPersistent(false);
                    // setTitle with an int treats the type's key as a string resource id.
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
            // Re-enables psRadarSetting, which the no-radar path disabled, and the last child of
            // the alert screen.
            psRadarSetting.setEnabled(true);
            Preference setting = pref.getPreference(posItem);
            setting.setEnabled(true);
        }
        }catch (Exception e){
             // Failures anywhere in the rebuild end here, after some entries may already have been
             // swapped or filled.
             Logger.e(TAG,"Exception : "+e.getMessage());
         }
    }
}
