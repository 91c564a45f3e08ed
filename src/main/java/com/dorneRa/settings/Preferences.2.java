package com.dorneRa.settings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.screens.iRadarSettingsAct;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.flurry.android.FlurryAgent;

/**
 * Settings screen built from main_settings. It mirrors stored SharedPreferences values into its
 * checkboxes and writes a default of true for any alert toggle that has never been stored.
 */
public class Preferences extends PreferenceActivity {
    ListPreference bluetoothPref;
    ListPreference psRadarEnableDisable;
    PreferenceScreen psRadarSetting;
    Preference psRadarSettingIradar;
    PreferenceScreen ps_wifi;
    PreferenceScreen psBTSetting;
    PreferenceScreen psNoRadarConnected;
    PreferenceScreen preferences_alert_audio;
    PreferenceScreen preference_speed_units;
    PreferenceScreen preference_day_night_mode;
    PreferenceScreen preference_current_location_icon;
    PreferenceScreen preference_speed_limits;
    SwitchPreference preference_usage_analytics;
    PreferenceScreen preference_alert_settings_style;
    CheckBoxPreference chkPreference_car_finder, chkPreference_disable_auto_lock,
            chkPreference_audio_alerts, chkPreference_visual_notifications, chkPreference_laser, chkPreference_ka, chkPreference_k, chkPreference_x,
            chkPreference_cop_stationary, chkPreference_cop_moving, chkPreference_red_light_cameras, chkPreference_speed_cameras, chkPreference_mobile_cameras,
            chkPreference_average_speed_zones, chkPreference_air_patrol_zones, chkPreference_accidents,
            chkPreference_work_zones, chkPreference_road_hazards, chkPreference_detours, chkPreference_traffic_jams;
    public SharedPreferences mSettings;
    private SharedPreferences spSettings;
    private SharedPreferences.OnSharedPreferenceChangeListener mChangelistener;
    private SharedPreferences.Editor editorSettings;


    private String TAG;
    private PreferenceCategory mRadarCategory;
    private PreferenceCategory radarCategoryAlert;
    private Preference.OnPreferenceChangeListener settingPreferenceChangedListener;
    private BroadcastReceiver localBluetoothReceiver;


    /**
     * Setup order matters: the inflater factory, then the preference tree, then the lookups, then
     * the listeners, then the stored-value sync.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Force the roboto typeface on every inflated TextView

        final Typeface font =
                TypefaceManager.typeface_roboto_regular(this);

        // The factory has to be installed before super.onCreate, because a LayoutInflater accepts
        // a factory only once and only before it inflates anything. Moved below, it would throw
        // IllegalStateException or miss the views that are already built.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {

                // If this yields null, the instanceof check fails and null is returned, so the
                // inflater falls back to its own view creation for that tag.
                View view = Utility.tryInflate(name, context, attrs);

                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTypeface(font);
                    // Only the framework's message text view, as used in dialogs, gets the fixed
                    // 16dip size. Every other TextView keeps its size and only gets the typeface.
                    if (view.getId() == android.R.id.message) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }
                }

                return view;
            }
        });

        super.onCreate(savedInstanceState);

        // The preference tree must be loaded before getPreferenceScreen and the findPreference
        // lookups below; before this call there is nothing to find.
        addPreferencesFromResource(R.xml.main_settings);
        setContentView(R.layout.activity_testsetting);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.settings_toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // The info icon starts hidden. If it is made visible, a click shows the info dialog for
        // the root screen.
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

        // The default SharedPreferences file is the same for every context of the app, so prefs,
        // mSettings and spSettings all read and write one store.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferenceScreen ps = getPreferenceScreen();
        loadSummary(ps, prefs);

        // The categories are taken by position, so the first two top-level entries in
        // main_settings must stay PreferenceCategory items in this order. Reordering the XML
        // breaks these casts.
        mRadarCategory = (PreferenceCategory)
                ps.getPreference(0);

        radarCategoryAlert = (PreferenceCategory)
                ps.getPreference(1);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());

        // A local broadcast reaches only receivers inside this app. The filter limits this
        // receiver to the radar connect, disconnect and device-info messages.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver, filter);

        // Each cast must match the element type declared for that key in main_settings, or it
        // throws ClassCastException.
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

        // Preference change listeners run on user clicks, not on setChecked. The default-setting
        // calls further down therefore do not trigger this listener.
        chkPreference_car_finder.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_disable_auto_lock.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_audio_alerts.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_visual_notifications.setOnPreferenceChangeListener(settingPreferenceChangedListener);

        onChangedAlertAudioPreference();
        onChangedSpeedUnitPreference();
        onCurrentLocationIcon();
        onChangedDayNightMode();
        onCurrentLocationIcon();
        // The default is written only when the key is absent, so a value the user chose earlier is
        // never overwritten. On that first run the car finder setting is also pushed to the
        // persistent store.
        if (!spSettings.contains(getString(R.string.key_enable_car_finder))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car_finder), true);
            chkPreference_car_finder.setChecked(true);
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
        }


        onChangedAutoLockPreference();
        onChangedVisualNotificationsPreference();
        onChangedAudioAlertsPreference();
        // SharedPreferences keeps change listeners only weakly, so this anonymous listener stays
        // alive only through the mChangelistener field. A local variable here would let it be
        // collected, and it would stop firing.
        mChangelistener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                Preference connectionPref = findPreference(key);
                if (connectionPref instanceof ListPreference || connectionPref instanceof SoundsPreference) {
                    connectionPref.setSummary(((ListPreference) connectionPref).getEntry());
                }

                try {
                    String connectionPrefKeyValue = connectionPref.getKey();

                    // Any change to a band or alert-type toggle refreshes threat display through
                    // Utility. Other keys only get the summary update above.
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

        prefs.registerOnSharedPreferenceChangeListener(mChangelistener);
        setLoginVisibility();

        // These toggles live inside the nested alert-style screen, so they are looked up through
        // it. This needs preference_alert_settings_style to be assigned above first.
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

        // Each call stores true for a missing key and otherwise shows the stored value. They must
        // run after the lookups above, or the checkbox fields are still null.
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

        preference_usage_analytics.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (preference_usage_analytics.isChecked()) {
                    FlurryAgent.setDataSaleOptOut(false);
                } else {
                    FlurryAgent.setDataSaleOptOut(true);
                }


                // Returning true accepts the new value, and the framework then stores it under
                // this preference's key.
                return true;
            }
        });
        // Speed limit settings are only opened for subscribed users
        preference_speed_limits.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The subscription is re-checked on every click, so a change in status takes
                // effect without reopening this screen.
                boolean flag = new SubscriptionCondition().subscriptionConditions();
                if (!flag) {
                    showNotSubscribeDialogForPreference();
                } else {
                    onChangedSpeedLimitPreference();
                    setUpNestedScreen(preference_speed_limits);
                    Logger.e(TAG, "onChangedSpeedLimitPreference: onPreferenceClick: ");
                }

                // Returning true marks the click as handled, so the framework does not open the
                // screen itself. It is opened only through setUpNestedScreen in the subscribed
                // branch.
                return true;
            }
        });
        // The iRadar entry opens a separate activity instead of a nested preference screen.
        psRadarSettingIradar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Preferences.this, iRadarSettingsAct.class));
                return true;
            }
        });
    }
    private CobraApplication mainApp;


    /**
     * Missing key: store true and check the box. Present key: show the stored value, with true as
     * the fallback. The same pattern is used by each method below.
     */
    private void onChangedTrafficJamsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_traffic_jams))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_traffic_jams), true);
            chkPreference_traffic_jams.setChecked(true);
        } else {
            chkPreference_traffic_jams.setChecked(spSettings.getBoolean(getString(R.string.key_enable_traffic_jams), true));
        }
    }

    private void onChangedDetoursPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_detours))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_detours), true);
            chkPreference_detours.setChecked(true);
        } else {
            chkPreference_detours.setChecked(spSettings.getBoolean(getString(R.string.key_enable_detours), true));
        }
    }

    private void onChangedRoadHazardsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_road_hazards))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_road_hazards), true);
            chkPreference_road_hazards.setChecked(true);
        } else {
            chkPreference_road_hazards.setChecked(spSettings.getBoolean(getString(R.string.key_enable_road_hazards), true));
        }
    }

    private void onChangedWorkZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_work_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_work_zones), true);
            chkPreference_work_zones.setChecked(true);
        } else {
            chkPreference_work_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_work_zones), true));
        }
    }

    private void onChangedAccidentsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_accidents))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_accidents), true);
            chkPreference_accidents.setChecked(true);
        } else {
            chkPreference_accidents.setChecked(spSettings.getBoolean(getString(R.string.key_enable_accidents), true));
        }
    }

    private void onChangedAirPatrolZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_air_patrol_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_air_patrol_zones), true);
            chkPreference_air_patrol_zones.setChecked(true);
        } else {
            chkPreference_air_patrol_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_air_patrol_zones), true));
        }
    }

    private void onChangedAverageSpeedZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_average_speed_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_average_speed_zones), true);
            chkPreference_average_speed_zones.setChecked(true);
        } else {
            chkPreference_average_speed_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_average_speed_zones), true));
        }
    }

    private void onChangedMobileCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_mobile_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mobile_cameras), true);
            chkPreference_mobile_cameras.setChecked(true);
        } else {
            chkPreference_mobile_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_mobile_cameras), true));
        }
    }

    private void onChangedSpeedCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_speed_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_speed_cameras), true);
            chkPreference_speed_cameras.setChecked(true);
        } else {
            chkPreference_speed_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_speed_cameras), true));
        }
    }

    private void onChangedRedLightCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_red_light_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_red_light_cameras), true);
            chkPreference_red_light_cameras.setChecked(true);
        } else {
            chkPreference_red_light_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_red_light_cameras), true));
        }
    }


}
