/*
 * Holds the app's shared constants: SharedPreferences file names and keys, Handler message and
 * request codes, detector band codes, unit-conversion factors, and enums for alerts, internal
 * messages and settings. Apart from the enum getters, the only code that runs is class
 * initialization, which calls Integer.toString for the overlay titles and Arrays.asList for the
 * device-name list. Primitive and String constants are compile-time constants, so the compiler
 * copies them into each class that uses them. The boxed fields, the list, the overlay titles and
 * the non-final statics are read at run time instead. The trailing non-final statics are
 * process-wide state that any class can change.
 */
package com.ralroren.iradar.utils;

import java.util.Arrays;
import java.util.List;

public class ConstantCodes {

	public static final int DEFAULTSPEEDLIMIT = 50;
	public static final int DEFAULTAUTOCITYHWSPEEDLIMIT = 60;
	public static final int DEFAULTSPEEDBASEDMUTESPEEDLIMIT = 20;
	public static final boolean DEFAULTSTOREGPSSNAPSHOTENABLECARFINDER = false;

	/**
	 * These strings are the names under which values are saved on the device. If one is edited,
	 * values already saved under the old string are no longer found.
	 */
	public static final String SPEED_BASED_MUTE_PREFERENCE = "SpeedBasedMutePreference";
	public static final String SPEED_BASED_MUTE_SPEED_VALUE_KEY = "SpeedBasedMuteSpeedValue";	
	public static final String SPEED_BASED_MUTE_SPEED_UNITS_KEY = "SpeedBasedMuteSpeedUnit";

	/**
	 * A boxed Double is not a compile-time constant. Callers therefore read it at run time and
	 * unbox it when they do arithmetic, unlike the primitive double fields below.
	 */
	public static final Double DEFAULT_LATITUDE = 41.914466;
	public static final Double DEFAULT_LONGITUDE = -87.789563;
	public static final double INVALID_LATITUDE = 0.000000;
	public static final double INVALID_LONGITUDE = 0.000000;
	public static final int SEQUENTIAL_BEEP_TIMEOUT = 1800;

	// Temporary keys for file save
	public static final String OUT_PACKET = "out_packet";
	public static final String FILE_NAME_FOR_PACKET = "PACKET_LOG";

	/**
	 * At 500 ms, this gives two refreshes per second.
	 */
	public static final long DASHBOARD_REFRESH_RATE_MS = 500;
	
	public static final String ContentDescriptionExtraStringKey = "ContentDescriptionExtraStringKey";

	public enum AlertParameters{
		RADAR_ALERT_TYPE,
		RADAR_ALERT_STRENGTH,
		RADAR_ALERT_FREQUENCY,
		LBA_ALERT_TYPE,
		THREAT_QUALIFIER_1,
		THREAT_QUALIFIER_2,
		LATITUDE,
		LONGITUDE,
		THREAT_ID,
		LBA_ALERT_ZONE,
		SPEED_TRAP,   //Pop
		SPEED_EXCESS,  //Pop
		THREAT_ADD_LIST,
		THREAT_DELETE_LIST,
		THREAT_UPDATE_LIST,
		LBA_THREAT_DIST
	};

	public enum TrackingEvents{
		User_Events,
		Connection_Events
	};

	public enum ConnectionEvents{
		Connected,
		Disconnected
	};

	public static final String payloadString = "payload";


	/**
	 * The two notification ids differ, so both notifications can be shown at once. Posting again
	 * with the same id replaces that notification instead of adding a second one.
	 */
	public static final int NOTIFICATION_ID_BT_RADAR_SERVICE = 2;

	// Key names received from the Bluetooth Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String BT_NEW_STATE_KEY = "new_state";
	public static final String BT_OLD_STATE_KEY = "old_state";
	public static final String ERROR_TYPE_KEY = "error_type";

	// Route drawing failure codes
	public static final int ROUTE_DRAW_FAILED_NO_INTERNET = 1;
	public static final int ROUTE_DRAW_FAILED_QUERY_FAILED = 2;
	public static final int ROUTE_DRAW_NO_CAR_LOCATION = 3;
	public static final int ROUTE_DRAW_FAILED_REASON_UNKNOWN = 4;
	public static final int ROUTE_DRAW_NO_STATIC_ROUTE = 5;

	// Activity request codes
	public static final int INFO_REQUEST_CODE = 222;

	public static final int NOTIFICATION_ID_POP_ALERTS = 3;

	public final static String RADAR_CONNECTED = "RADAR_CONNECTED";
	public final static String RADAR_DISCONNECTED = "RADAR_DISCONNECTED";
	public final static String STREET_INFO = "StreetInfo";
	public final static String CURRENT_STREET_NAME = "CurrentStreetName";
	public final static String CURRENT_SPEED_LIMIT = "CurrentSpeedLimit";
	public final static String CURRENT_SPEED_LIMIT_SYNC = "CurrentSpeedLimitSync";

	public final static String CURRENT_ROAD_RANK = "CurrentRoadRank";

	public static final String REGISTRATION_ANONYMOUS_ID_KEY = "registration";
	public static final String REGISTRATION_TRIAL_ID_KEY = "trialid";
	public static final String REGISTRATION_SUBSCRIPTION_ID_KEY = "subscriptionid";
	public static final String REGISTRATION_GOOGLE_RECEIPT_KEY = "GoogleReceipt";
	public static final String SUBSCRIPTION_REMAINING_DAYS_KEY = "days";

	public static final String REGISTRATION_PREFERENCE = "Registration";
	public static final String SUBSCRIPTION_TIME_PREFERENCE = "SubTimeInfo";

		

	// Defined below are the preference file details
	public static final String BT_TIME_PREFERENCE = "BtTimeInfo";
	public final static String BT_CONNECTED_TIME_KEY = "BtConnectedTime";

	/**
	 * These Handler what-codes differ from the other message ids in this class (1, 6, 11, 12, 15
	 * and 17), so all of them can be handled in one switch without clashing.
	 */
	public static final int MESSAGE_POSSIBLE_FOREGROUND_CHANGE = 555;
	public static final int MESSAGE_BACKGROUND_CHANGE = 556;
	public static final int MESSAGE_AUTOCONNECT_SETTING_CHANGE = 557;
	

	public static final int MESSAGE_SETTING_CHANGED = 6;
	public static final String SETTINGS_CHANGED_TYPE_KEY = "type";
	public static final String SETTINGS_CHANGED_VAL_KEY = "val";

	public final static int PLAY_MUTED_BEEP_PREREQUISITE = 4;
	
	/**
	 * 10000 ms is 10 seconds.
	 */
	public final static long PLAY_VOICE_PROMPT_FOR_VOICE_MODE_PHONE_TIMEOUT = 10000; // in ms
	

	public static final int DECREASE_LOW_SENSITIVITY = 20;
	public static final int DECREASE_MEDIUM_SENSITIVITY = 45;
	public static final int INCREASE_MEDIUM_SENSITIVITY = 50;
	public static final int INCREASE_LOW_SENSITIVITY = 25;
	public static final int BIG_MOVE_DISTANCE = 1000;

	public static final float MAX_BEARING_CHANGE = 45.0f;

	public static final int NOW_SPEED_CRITERIA = 25;

	// Internal messages passed between app components
	public enum CobraInternalMessages{
		VOLUME_LEVEL_CHANGE,
		MIXED_INFO_CHANGED,

		LBA_ALERT,
		RADAR_ALERT,
		SPEED_ALERT,
		CANCEL_LBA_ALERT,
		CANCEL_RADAR_ALERT,
		CANCEL_BOTH_LBA_AND_RADAR_ALERT,
		CANCEL_SPEED_ALERT,
		FINISH_SPEED_ALERT,     // Indicate speed alert has ended
		FINISH_LBA_ALERT_DISPLAY,
		FINISH_RADAR_ALERT_DISPLAY,
		CANCEL_RADAR_ZONE_ALERT,
		RADAR_ZONE_CHANGED,
		GUI_MAP_CAR_FINDER_REMOVE,
		GUI_MAP_CAR_FINDER_ROUTE,
		GUI_MAP_REFRESH_STATIC_ROUTE,
		GUI_MAP_CAR_FINDER_DROP,
		GUI_MAP_THREAT_DB_UPDATED,      // Threat database was updated
		GUI_MAP_AREATHREAT_DB_UPDATED,  // To update area Threats from updates
		GUI_MAP_THREAT_REPORT_DONE,     // Report threat was successful
		GUI_MAP_CONTENT_UPDATED,
		BT_RADAR_DISCONNECTED,
		BT_RADAR_CONNECTED,
		BT_STATE_CHANGE,
		BT_CITY_MODE_UPDATE_FROM_IRAD,
		BT_DEVICE_INFO_UPDATE,
		BT_CONNECT_REQUEST,
		BT_UPDATE_BATTERY,
		APP_BACKGROUND_MSG,
		APP_POSSIBLE_FOREGROUND_MSG,
		APP_FOREGROUND_MSG,
		AUTOCONNECT_SETTING_CHANGED,
		NEW_RADAR_SETTINGS_RCVD_VIA_BT,
		MUTE_ALERT_RCVD,
		SETTING_CHANGED_MSG,
		GUI_ROUTE_DRAW_STARTED,
		GUI_ROUTE_DRAW_FAILED,
		GUI_ROUTE_DRAW_SUCCESS,
		// CAR FINDER enabled
		GUI_MAP_CAR_FINDER_ENABLED,

		START_ADDRESS_SEARCH,
		MUSIC_CONTROLS_REFRESH,

		// GCM Related messages
		NEW_GCM_REGID_RECEIVED,		// Messaged posted to anyone who needs to know GCM registId is available
		REGISTER_GCM_REGID,         // To trigger registering of GCM ID
		GCM_REGID_REGISTERED_TLT,   // After registering GCM to TLT notify all the handlers

		GPS_LOCATION_UPDATE,
		MAP_AVAILABILITY_UPDATED,
		BACKGROUND_ALERTS_SETTINGS_MODIFIED,
		SUBSCRIPTION_REMAINING_DAYS_RCVD,
		APP_EXIT,                   // Exit all activities immediately
		LBA_DISTANCE_UPDATE,
		THREAT_UPDATE
	};

	/**
	 * Each constant fixes its default in the constructor. Five constants default to 102 and the
	 * other ten default to 111.
	 */
	public enum NonDetectorSettings{
		DISABLE_AUTOLOCK_SETTING(111),
		SHARED_USER_LOCATIONS_SETTING(111),
		AUTO_LAUNCH_SETTING(102),
		PHOTO_ENFORCEMENT_SETTING(111),
		CAUTION_AREAS_SETTING(111),
		SPEED_TRAP_SETTING(102),
		USER_LOCATION_SETTING(111),
		CAR_FINDER_SETTING(111),
		SPEED_WARNING_SETTING(102),
		POP_VISUAL_NOTIFICATIONS(111),
		PLAY_AUDIO_ALERTS(111),
		BACKGROUND_ACTIVITY(111),
		SPEED_BASED_MUTE(102),
		DISPLAY_POKEMON_SETTING(111),
		POKEMON_ALERTS_SETTING(102);

		/**
		 * The field is set only in the constructor and has no setter, so each constant's default
		 * stays fixed after the enum is initialized.
		 */
		private int defaultValue;

		NonDetectorSettings(int defaultValue) {
			this.defaultValue = defaultValue;
		}

		public int getDefaultValue() {
			return defaultValue;
		}
	};

	public static final int DETECTOR_SETTING_NEVER_SET = 0;

	public final static String ALL_SETTINGS = "ALL_SETTINGS";
	public final static String DETECTOR_TIMER_INFO = "DETECTOR_TIMER_INFO";
	public final static String DETECTOR_SETTINGS_PREFERENCE = "DetectorSettings";
	public final static String NON_DETECTOR_SETTINGS_PREFERENCE = "NonDetectorSettings";
	
	public static final String TRIAL_SUB_STATE_KEY = "TrialSubStateInfo";

	public static final String PAID_SUB_GOOGLE_STATE_KEY = "PaidSubGoogleStateInfo";
	public static final String PAID_SUB_GOOGLE_TYPE_KEY = "PaidSubGoogleTypeInfo";
	public static final String PAID_SUB_GOOGLE_PURCHASE_TIME_KEY = "PaidSubGooglePurchaseTime";
	
	public static final String PAID_SUB_TLT_STATE_KEY = "PaidSubTLTStateInfo";
	public static final String PAID_SUB_TLT_TYPE_KEY = "PaidSubTLTTypeInfo";
	
	public static final String PAID_SUB_PURCHASE_TLT_REMAIN_DAYS_KEY = "SubPurchaseRemainDays";
	
	public static final String SUBSCRIPTION_REM_INFO_SNOOZE_TYPE_KEY = "SubRemSnoozeType";
	public static final String SUBSCRIPTION_REM_INFO_SNOOZE_TIMETAMP_KEY = "SubRemSnoozeTimestamp";
	public static final String SUBSCRIPTION_REM_INFO_SNOOZE_DURATION_KEY = "SubRemSnoozeDuration";
	
	/**
	 * Purchase types run from 0 to 3, with the two US variants placed after the monthly and annual
	 * ones.
	 */
	public static final int SUB_PURCHASE_TYPE_MONTHLY = 0;
	public static final int SUB_PURCHASE_TYPE_ANNUAL = 1;
	public static final int SUB_PURCHASE_TYPE_US_MONTHLY = 2;
	public static final int SUB_PURCHASE_TYPE_US_ANNUAL = 3;

	/**
	 * Subscription types and subscription states reuse the same small integers, so a stored int
	 * does not show which set it belongs to. For example, 2 is SUB_TYPE_PAID_TLT and also
	 * SUB_STATE_NONE. Read each value through its own key: PAID_SUB_*_TYPE_KEY for types and the
	 * *_STATE_KEY entries for states.
	 */
	public static final int SUB_TYPE_UNKNOWN = 0;
	public static final int SUB_TYPE_TRIAL = 1;
	public static final int SUB_TYPE_PAID_TLT = 2;
	public static final int SUB_TYPE_PAID_GOOGLE = 3;
	public static final int SUB_TYPE_PAID_US_TLT = 4;
	public static final int SUB_TYPE_PAID_US_GOOGLE = 5;
	
	public static final int SUB_STATE_UNKNOWN = 0;
	public static final int SUB_STATE_PENDING = 1;
	public static final int SUB_STATE_NONE = 2;
	public static final int SUB_STATE_TRIAL = 3;
	public static final int SUB_STATE_MONTHLY = 4;
	public static final int SUB_STATE_ANNUAL = 5;
	public static final int SUB_STATE_EXPIRED = 6;
	
	public static final String SUBSCRIPTION_REMINDER_INFO_PREFERENCE = "SubRemInfo";
	public static final String SUBSCRIPTION_STATE_PREFERENCE = "SubStatesInfo";

	// Detector 		
	public static final int D_XBAND = 1000;
	public static final int D_KBAND = 1001;
	public static final int D_KABAND  = 1002;
	public static final int D_VG2  = 1003;
	public static final int D_LASER = 1004;
	public static final int D_SAFTYALERT = 1005;
	public static final int D_LOWVOLTAGE = 1006;
	public static final int D_EV = 1007;
	public static final int D_RH = 1008;
	public static final int D_RR = 1009;
	public static final int D_POP = 1010;
	public static final int D_DEFAULTBAND = 1011;
	public static final int D_SPEEDWARNING = 1012; 
	public static final int D_KUBAND = 1013;

	public static final String APPLICATION_VERSION_KEY = "ApplicationVersionKey";
	public static final String APPLICATION_VERSION_PREFERENCE = "ApplicationVersion";

	/**
	 * These are the common mean Earth radius in kilometres and miles, and the WGS84 equatorial
	 * radius in metres.
	 */
	public static final double EARTHRADIUSKM = 6371;
	public static final double EARTHRADIUSMI = 3958.8;
	public static final double EARTHRADIUSEQUATORMETERS = 6378137.0;
	/**
	 * The two circumferences agree: 40075.017 km × 0.621371192 ≈ 24901.461 mi.
	 */
	public static final double EARTHCIRCKM = 40075.017;
	public static final double EARTHCIRCMI = 24901.461;
	/**
	 * Example: 60 mph × 1.609344 = 96.56 km/h. MI2KM uses the same factor for distances.
	 */
	public static final double MPH2KPH = 1.609344;
	/**
	 * KPH2MPH and KM2MI hold the same factor, the inverse of MPH2KPH. For example, 1.609344 ×
	 * 0.621371192 ≈ 1.0000, so converting one way and back returns the original value.
	 */
	public static final double KPH2MPH = 0.621371192;
	public static final double KM2MI = 0.621371192; 
	/**
	 * This is a float, so results carry only about seven significant digits. For example, 10 knots
	 * × 0.5144445 ≈ 5.144 m/s.
	 */
	public static final float KNOTS_TO_METERS_PER_SECOND = 0.5144445f;
	public static final double MI2KM = 1.609344;
	/**
	 * A yard is exactly 0.9144 m, and 1 / 0.9144 gives this factor. For example, 100 m ≈ 109.36
	 * yd.
	 */
	public static final double M2YDS = 1.093613298337708;
	// Speed alert
	public static final double MPH4ROTATION = 1.5;

	/**
	 * Scaling degrees by one million keeps six decimal places in an integer. For example,
	 * 12.345678 × 1000000.0 = 12345678.
	 */
	public static final double GEOPOS_MULTIPLE = 1000000.0;


	public static final String BLUETOOTH_DISCONNECT_LOCATION_PREFERENCE = "BT_DISCONN_LOCATION_PREF";
	public static final String BT_DISCONN_LONGITUDE_KEY = "BT_DISCONN_LONGITUDE_KEY";
	public static final String BT_DISCONN_LATITUDE_KEY = "BT_DISCONN_LATITUDE_KEY";
	public static final String BT_DISCONN_TIMESTAMP_KEY = "BT_DISCONN_TIMESTAMP_KEY";

	public static final String FIRST_TIME_LAUNCH = "FIRST_TIME_LAUNCH";

	public static final String EMAIL_PREFERENCE = "EMAIL_PREFERENCE";											
	public static final String EMAIL_KEY = "EMAIL_KEY";			
	public static final String AID_KEY = "AID_KEY";										//Android_Id
	public static final String RCV_UPDATES_KEY = "RCV_UPDATES_KEY";
	public static final String DATA_SUBMITTED_KEY = "DATA_SUBMITTED_KEY";
	public static final String FIRST_NAME_KEY = "FIRST_NAME_KEY";
	public static final String LAST_NAME_KEY = "LAST_NAME_KEY";
	public static final String INAPP_PREFERENCE = "INAPP_PREFERENCE";
	public static final String INAPP_GPS_COUNTRY_KEY = "INAPP_GPS_COUNTRY_KEY";		

	public final static String DETECTOR_THEME_INFO = "DETECTOR_THEME_INFO";

	public final static String MUSIC_CONTROLS_PREFERENCE = "MusicControlOn";
	public final static String MUSIC_CONTROL_DISPLAY_KEY = "MusicControlDisplayState";
	public final static String TRAFFIC_PREFERENCE = "TrafficOn";
	public final static String TRAFFIC_DISPLAY_KEY = "TrafficDisplayState";

	// Bluetooth connection states
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_PAIRING_START = 4;
	public static final int STATE_PAIRING_FINISH = 5;

	public static final int MAX_REVERSE_GEOCODE_ADDRESS_TRIES = 2;

	/**
	 * METERSPERSEC2KPH and METERS_PER_SEC_TO_KPH hold the same value. For example, 20 m/s × 3.6 =
	 * 72 km/h.
	 */
	public static final double METERSPERSEC2KPH = 3.6;
	public static final double METERS_PER_SEC_TO_KPH = 3.6;
	/**
	 * Example: 20 m/s × 2.23693629 ≈ 44.74 mph.
	 */
	public static final double METERS_PER_SEC_TO_MPH = 2.23693629;
	public static final int MUTE_ALERT_RECEIVED = 12;
	public static final int RADAR_SETTINGS_RECEIVED = 11;

	// Message types received from the Bluetooth Handler
	public static final int MESSAGE_STATE_CHANGE = 1;

	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	public static final int   GET_DIRECTIONS = 101;
	public static final int   TOGGLE_TRAFFIC = 100;

	public static final int LOCATION_TYPE_DIRECTIONS_BALLOON = 0;

	public static final int MSG_GPS_STATUS = 15;
	public static final int MSG_UPDATE_VOLT = 17;

	public static final String iRADAR_S_SERIES = "S";
	public static final String iRADAR_SPX_SERIES = "SPX";

	public static final String iRADAR_S_SERIES_EUROPEAN_MODEL = "s125r eu";
	public static final String iRADAR_S_SERIES_RUSSIAN_MODEL = "s155r ru";

	public static final String LAST_CITY_MODE_KEY = "LAST_CITY_MODE_KEY";

	/**
	 * UNKNOWN_OR_NEVER_SET is declared first, so its ordinal is 0. Inserting or reordering
	 * constants here changes every other ordinal, which matters wherever the mode is stored by
	 * ordinal.
	 */
	public enum LastSelectedCityMode{
		UNKNOWN_OR_NEVER_SET,
		CITY_X,
		CITY_X_K,
		CITY_X_K_KA,
		CITY_MAX,
	};

	//************************************************************************************
	public final static String THREAT_VOTE_BY_USER_KEY = "user_vote";

	public enum UserDataCollectionRequestState{
		UserDataNotSent,
		UserDataSentAwaitingResponse,
		UserDataRejected,
		UserDataAcceptedOneGETCall,
		UserDataAcceptedTwoGETCalls,
		UserDataAccepted
	};
	//************************************************************************************

	public static final String CAR_ADDRESS_KEY = "CAR_ADDRESS_KEY";
	public static final String CAR_LATITUDE_KEY = "CAR_LATITUDE_KEY";
	public static final String CAR_LONGITUDE_KEY = "CAR_LONGITUDE_KEY";

	public static final String SPEED_PREFERENCE = "SpeedPreference";
	public static final String SPEED_VALUE_KEY = "SpeedValue";
	public static final String SPEED_UNITS_KEY = "SpeedUnit";

	public static final String VOICE_MODE_KEY = "VoiceSettingValue";	
	public static final String VOICE_MODE_PREFERENCE = "VoicePreference";
	public static final String ALERT_AUDIO_KEY = "ALERT_AUDIO_KEY";

	//Car finder keys stored in shared preferences
	public static final String CAR_FINDER_MARKER_DROPPED_KEY = "CAR_FINDER_ROUTE_MODE";
	/**
	 * The marker-dropped flag is saved under the string "CAR_FINDER_ROUTE_MODE", which differs
	 * from its field name, inside this preference file.
	 */
	public static final String CAR_FINDER_DESC_PREF_FILE_NAME = "CAR_FINDER_ROUTE_MODE_PREF";

	public static final int CAR_LOCATION_ID =101;
	public static final int USER_LOCATION_ID = 102;
	public static final int WAYPOINT_LOCATION_ID = 103;

	/**
	 * The ids are compile-time constants, so these titles are simply "101", "102" and "103". The
	 * titles themselves are built by a method call, so they are not constants and are read at run
	 * time.
	 */
	public static final String carLocationOverlayTitle = Integer.toString(ConstantCodes.CAR_LOCATION_ID);
	public static final String userLocationOverlayTitle = Integer.toString(ConstantCodes.USER_LOCATION_ID);
	public static final String waypointLocationOverlayTitle = Integer.toString(ConstantCodes.WAYPOINT_LOCATION_ID);

	public static final String AUTO_CITI_HW_SPEED_PREFERENCE = "AutoCityHwSpeedPreference";
	public static final String AUTO_CITI_HW_SPEED_VALUE_KEY = "AutoCityHwSpeedValue";
	public static final String AUTO_CITI_HW_SPEED_UNITS_KEY = "AutoCityHwSpeedUnit";

	//Error codes for Address search
	public static final Integer ADDRESS_SEARCH_NO_INTERNET_ERROR = 0;
	public static final Integer ADDRESS_SEARCH_NO_GPS_ERROR = 1;
	public static final Integer ADDRESS_SEARCH_DIRECTIONS_SERVER_NOT_RESPONDING_ERROR = 2;
	public static final Integer ADDRESS_SEARCH_DIRECTIONS_GPS_ACCURACY_ERROR = 3;
	public static final Integer ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR = 4;

	// This indicates the bluetooth adapter is not reset
	public final static int BT_ADAPTER_READY_FOR_RESET = 0;
	public final static int BT_ADAPTER_DISABLED_BY_APP = 1;
	public final static int BT_ADAPTER_ENABLED_BY_APP = 2;
	public final static int BT_ADAPTER_WAS_RESET_BY_APP = 3;

	/**
	 * The result codes 0 to 3 identify which tool a screen returned. The request codes 222 to 225
	 * and 9000 are kept apart from one another.
	 */
	public static final int SHOW_TRAFFIC_RESULT_CODE = 0;
	public static final int MUSIC_CONTROL_RESULT_CODE = 1;
	public static final int MAP_LEGEND_RESULT_CODE = 2;
	public static final int GET_DIRECTIONS_RESULT_CODE = 3;
	public static final int VOICE_SEARCH_REQUEST_CODE = 225;
	public static final int RESULT_VOICE_SEARCH_FAILED = 2;
	public static final int TOOLS_MENU_REQUEST_CODE = 224;

	/**
	 * Both the timer and threat update values are 1000, so the two updates share the same period.
	 */
	public static final int IRADAR_WITH_DISPLAY_TIMER_UPDATE = 1000;
	public static final int IRADAR_WITH_DISPLAY_THREAT_UPDATE = 1000;
	public static final int BT_PIPE_DELAY_BETWEEN_MESSAGES_FOR_DETECTORS_WITH_DISPLAY = 100;
	public static final int BT_BATTERY_UPDATE_TIMEOUT = 250;
	public static final long MoveToleranceInPx =12;

	public static final int LBA_ALERT_FEEDBACK_TO_DETECTOR_TIMEOUT = 5000;

	public static final String StayedConnectedTag = "Connection time";

	// Iradar devices
	public static final CharSequence I_RADAR_IRAD_IDENTIFIER = "iRAD";
	public static final CharSequence I_RADAR_100_IDENTIFIER = "100";
	public static final CharSequence I_RADAR_200_IDENTIFIER = "200";
	public static final CharSequence I_RADAR_900_IDENTIFIER = "900";
	public static final CharSequence I_RADAR_950_IDENTIFIER = "950";
	public static final CharSequence I_RADAR_7800_BT_IDENTIFIER = "7800";
	public static final CharSequence I_RADAR_9200_BT_IDENTIFIER = "9200";
	public static final CharSequence I_RADAR_S_120R_IDENTIFIER = "S120R";
	public static final CharSequence I_RADAR_S_120EU_IDENTIFIER = "S120EU";
	// Drive HD devices
	public static final CharSequence DRIVE_HD_855_BT_IDENTIFIER = "855";
	public static final CharSequence DRIVE_HD_875G_BT_IDENTIFIER = "875G";
	public static final CharSequence DRIVE_HD_CDR_IDENTIFIER = "CDR";
	public static final CharSequence DRIVE_HD_DASH_IDENTIFIER = "DASH";

	/**
	 * Arrays.asList returns a fixed-size list. Elements can be replaced, but calling add or remove
	 * throws UnsupportedOperationException. The entries mix upper and lower case exactly as
	 * written.
	 */
	public static final List<String> BT_DEVICE_NAMES =	Arrays.asList("iradar","S125","S120","S155","7800","9200","drive hd","drivehd","iRAD","29lx max","29 lx max");

	/**
	 * Adding 0x30 turns a digit from 0 to 9 into its ASCII character code. For example, 7 + 0x30 =
	 * 0x37, which is '7'.
	 */
	public static final int INTEGER_VALUE_TO_ASCII_CODE_CONVERSION = 0x30;

	public static final int LOCATION_REQUEST_CODE = 223;

	public final static String GUI_MAP_CAR_FINDER_EXTRA = "GUI_MAP_CAR_FINDER_EXTRA";
	public final static String GPS_LOCATION_EXTRA = "GPS_LOCATION_EXTRA";

	public static final int LOCATION_TYPE_USER = 0;

	public static final int LOCATION_TYPE_CAR = 0;

	public static final int EXIT_APP_CODE = 99;
	
	public static final CharSequence CB_RADIO_29_LX_MAX_IDENTIFIER = "29 LX MAX";
	public static final CharSequence CB_RADIO_29_LXMAX_IDENTIFIER = "29LX MAX";
	
	/**
	 * 1000 * 30 is evaluated as an int, which is 30000, and then widened to long, so a 30-second
	 * window.
	 */
	public static final long BELOW_EXCESSIVE_SPEED_THRESHOLD_TIME_REQUIRED_BEFORE_NEW_ALERT = 1000 * 30; // If user is below excessive speed threshold for this much time, then any new alerts must be beyond threshold

	/**
	 * The failure codes are separate bits (1, 2 and 4), so OR-ing them gives a distinct value for
	 * each combination. For example, first-name plus email failure is 1 | 4 = 5. Zero means no
	 * failure.
	 */
	public enum EmailValidationResult {
		EMAIL_VALID(0),
		FIRST_NAME_FAILED(1),
		LAST_NAME_FAILED(2),
		EMAIL_FAILED(4);

		private int result;

		EmailValidationResult(int result) {
			this.result = result;
		}

		public int getResult() {
			return result;
		}
	}

	/**
	 * Unlike the fields above, this is not final. It is one flag shared across the whole process,
	 * starting as false when the class loads, and any class can change it.
	 */
	public static boolean IS_STARTED = false;

	/**
	 * The values fall from 1500 to 200 as the declaration order moves from SLOW_SPEED to
	 * HYPER_SPEED. Ordinal order and getSpeed order therefore run in opposite directions.
	 */
	public enum MockLocationSpeed {
		SLOW_SPEED(1500), NORMAL_SPEED(1000), FAST_SPEED(800), VERY_FAST_SPEED(600), ULTRA_SPEED(400), HYPER_SPEED(200);
		private int speed;

		MockLocationSpeed(int speed) {
			this.speed = speed;
		}

		public int getSpeed() {
			return speed;
		}
	}
	
	//Added for Reconnection
	public static long isReconnect= 0;
	
	/**
	 * Like isReconnect above, this is a mutable static long starting at 0. It is shared by every
	 * caller in the process.
	 */
	public static long connectionLostFailedTime = 0;
	
}
