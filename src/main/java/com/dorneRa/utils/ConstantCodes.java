/*
 * Holds the app's shared constants and some process-wide mutable state, all in static members:
 * preference-file names and keys, numeric message, state, request and alert codes, enums for
 * settings, alerts and internal messages, unit-conversion factors and device-name lists. There is
 * no instance state. The non-final statics, such as timer flags, lifecycle timestamps and token
 * and speed-limit request bookkeeping, are read and written directly by whatever code uses them,
 * so each holds whatever the last writer left. Two helpers add behaviour.
 * getIradarWithDisplayTimerUpdate picks 700 or 1000 from UartService.isIsEscortflag and writes
 * that value back into IRADAR_WITH_DISPLAY_TIMER_UPDATE before returning it. copyByte returns a
 * new array without a given number of leading bytes.
 */
package com.dorneRa.utils;

import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.model.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, and static fields are initialized once, in the order written, when the
 * class is first used. That order is why SPEEDLIMITDELAYFORIDLE can read ONESEC, which is declared
 * above it.
 */
public class ConstantCodes {

    /**
     * Keys and the preference-file name for the automatic city/highway speed threshold. The value
     * and its unit are stored under separate keys, and DEFAULTAUTOCITYHWSPEEDLIMIT is the matching
     * default number.
     */
    public static final String AUTO_CITI_HW_SPEED_VALUE_KEY                 = "AutoCityHwSpeedValue";
    public static final String AUTO_CITI_HW_SPEED_UNITS_KEY                 = "AutoCityHwSpeedUnit";
    public static final String AUTO_CITI_HW_SPEED_PREFERENCE                = "AutoCityHwSpeedPreference";
    public static final int DEFAULTAUTOCITYHWSPEEDLIMIT                     = 60;

    /**
     * Uses the same value, unit and preference layout as the block above, here for speed-based
     * mute. Its default number is 20, against 60 for the city/highway threshold.
     */
    public static final String SPEED_BASED_MUTE_SPEED_VALUE_KEY             = "SpeedBasedMuteSpeedValue";
    public static final String SPEED_BASED_MUTE_SPEED_UNITS_KEY             = "SpeedBasedMuteSpeedUnit";
    public static final String SPEED_BASED_MUTE_PREFERENCE                  = "SpeedBasedMutePreference";
    public static final int DEFAULTSPEEDBASEDMUTESPEEDLIMIT                 = 20;


    /**
     * Scale factor of one million. Multiplying a coordinate such as 41.914466 by it gives
     * 41914466.0, so six decimal places fit in a whole number, and dividing by it restores the
     * value.
     */
    public static final double GEOPOS_MULTIPLE                              = 1000000;

    //region Paid Subscription Types and States for combined use with both Google In App and TLT

    public static final int SUB_TYPE_UNKNOWN                                = 0;
    /**
     * Subscription type codes, with 0 (SUB_TYPE_UNKNOWN) as the unknown value. The paid codes come
     * in plain and US pairs: 2 with 4, and 3 with 5.
     */
    public static final int SUB_TYPE_TRIAL                                  = 1;
    public static final int SUB_TYPE_PAID_TLT                               = 2;
    public static final int SUB_TYPE_PAID_GOOGLE                            = 3;
    public static final int SUB_TYPE_PAID_US_TLT                            = 4;
    public static final int SUB_TYPE_PAID_US_GOOGLE                         = 5;

    /**
     * Subscription state codes use a separate number space from the type codes. A 3 here is the
     * trial state, while a 3 among the types is a paid type, so a stored int means something only
     * together with the key it came from.
     */
    public static final int SUB_STATE_UNKNOWN                               = 0;
    public static final int SUB_STATE_PENDING                               = 1;
    public static final int SUB_STATE_NONE                                  = 2;
    public static final int SUB_STATE_TRIAL                                 = 3;
    public static final int SUB_STATE_MONTHLY                               = 4;
    public static final int SUB_STATE_ANNUAL                                = 5;
    public static final int SUB_STATE_EXPIRED                               = 6;


    /**
     * Purchase kinds start at 0, unlike the type and state sets, which reserve 0 for unknown. The
     * US variants follow at 2 and 3.
     */
    public static final int SUB_PURCHASE_TYPE_MONTHLY                       = 0;
    public static final int SUB_PURCHASE_TYPE_ANNUAL                        = 1;
    public static final int SUB_PURCHASE_TYPE_US_MONTHLY                    = 2;
    public static final int SUB_PURCHASE_TYPE_US_ANNUAL                     = 3;
    //endregion

    //region Messages between the BT Service and the Main GUI
    public static final String GPS_LOCATION_EXTRA                           = "GPS_LOCATION_EXTRA";
    /**
     * Extra names for intents. The string value is the name itself, so a sender and a receiver
     * only need to share this one constant.
     */
    public static final String GUI_MAP_CAR_FINDER_EXTRA                     = "GUI_MAP_CAR_FINDER_EXTRA";
    // Signature permission that receivers of the app's own broadcasts require below API 33
    public static final String INTERNAL_BROADCAST_PERMISSION                = "com.dorneRa.permission.INTERNAL_BROADCAST";
    /**
     * Message codes 1 and 6 sit far from 555, 556 and MESSAGE_AUTOCONNECT_SETTING_CHANGE (557)
     * further down. A new message code should avoid all five values so that a handler switching on
     * the int can tell them apart.
     */
    public static final int MESSAGE_STATE_CHANGE                            = 1;
    public static final int MESSAGE_SETTING_CHANGED                         = 6;
    public static final int MESSAGE_POSSIBLE_FOREGROUND_CHANGE              = 555;
    public static final int MESSAGE_BACKGROUND_CHANGE                       = 556;

    //Controls whether the toast for a long-pressed mute is displayed. True = ON and False = OFF.
    public static boolean MUTE_LONG_PRESSED_TOAST_DISPLAY                   = false;

    //Timer update interval for iRADAR devices with display, in milliseconds
    public static int IRADAR_WITH_DISPLAY_TIMER_UPDATE = 1000;

    //If true, radar protocol unlock protocol timer is started
    public static boolean isStartedUnlockProtocolTimer = false;

    //If true, the radar has responded to the unlock request
    public static boolean isReceivedRadarResponseUnlockRequest = false;

    //If true, the unplug cable alert message is displayed to the user
    public static boolean isUnplugAndReconnecMessageShown = false;

    // save radar service lifecycle timestamps in milliseconds
    public static long isRadarServiceOnStartCommand = 0;
    /**
     * These lifecycle stamps start at 0, the value they hold before any callback writes them.
     * Despite the is prefix they are long millisecond values, not flags.
     */
    public static long isRadarServiceOnStart = 0;
    public static long isRadarServiceOnBind = 0;
    public static long isRadarServiceOnUnbind = 0;
    public static long isRadarServiceOnCreate = 0;
    public static long isRadarServiceOnRebind = 0;
    public static long isRadarServiceOnDestroy = 0;




    /**
     * Distinct codes 1 to 8 for the hs_ and colour-prefixed dot, blank and icon states. Because no
     * two values match, a single int selects exactly one state.
     */
    public static final int hs_dot1 = 1;
    public static final int hs_blank = 2;
    public static final int hs_dot2 = 3;
    public static final int hs_icon = 4;
    public static final int red_icon = 5;
    public static final int red_dot = 6;
    public static final int yellow_icon = 7;
    public static final int yellow_dot = 8;
    //endregion


    public static int key = 5;


    /**
     * Short lowercase field names with a lowercase k prefix. The latitude counterpart is
     * KEY_LATITUDE near the end of the class, spelled with a capital K.
     */
    public static final String kEY_ID       = "id";
    public static final String kEY_LAST_PLACES       = "lastPlaces";
    public static final String kEY_NAME     = "name";
    public static final String kEY_LONGITUDE = "longitude";
    public static final String kEY_ADDRESS = "address";

    //INRIX
    public static String INRIXVendorID = "YOUR_INRIX_VENDOR_ID";
    public static String INRIXConsumerID = "YOUR_INRIX_CONSUMER_ID";
    /**
     * Starts null, since no date is assigned here, so any code that reads it before a value is
     * stored has to handle null.
     */
    public static Date tokenExpireDate = null;

    public static String token = "";
    public static boolean isTokenRequested = false;
    /**
     * The request time starts at 0, the epoch, so current time minus it is a very large number
     * until a request stamps it. For example, a current time of 1000000 ms gives an elapsed value
     * of 1000000.
     */
    public static long tokenServerRequestTime = 0;

    /**
     * Follows the same pattern as the token bookkeeping above. With a start of 0, the first
     * elapsed-time check against SPEEDLIMITDELAY (1400) passes at once.
     */
    public static long speedLimitServerRequestTime = 0;
    public static boolean isSpeedLimitRequested = false;
    public static boolean InrixServer = true;
    public static long timeOflastLocationReceived = 0;
    public static long timeOflastSpeedlimitsent = 0;

    /**
     * ONESEC is not final, but the delays computed from it are fixed when the class loads:
     * SPEEDLIMITDELAYFORIDLE is 10 * 1000 = 10000 and SPEEDLIMITDELAYFORGPSCALL is 8 * 1000 =
     * 8000. Changing ONESEC later leaves both values as they are.
     */
    public static long ONESEC = 1000;
    /**
     * With ONESEC at 1000, these values read as milliseconds. So 1400 is 1.4 seconds between
     * normal requests, against 10 seconds while idle and 8 seconds when ISGPSCALL applies.
     */
    public static long SPEEDLIMITDELAY = 1400;
    //speed limit request delay while the phone is idle
    public static long SPEEDLIMITDELAYFORIDLE = ONESEC*10;

    public static long SPEEDLIMITDELAYFORGPSCALL = 8 * ONESEC;

    public static boolean ISGPSCALL = false;

    public static long SPEEDLIMITALERTDELAY = 1200;


    public static String valueoflastSpeedlimitsent = "";
    public static long timeReadWrite = 0;
    public static boolean isPreferencesPaused = true;
    public static boolean minimizedNew = false;
    public static boolean lockedoutNew = false;
    public static int alertType = 0;

    /**
     * These SUBSCRIPTION and tag strings are not final, so any class can reassign them at run
     * time, unlike the final keys further down.
     */
    public static String SUBSCRIPTION_NEW = "SUBSCRIPTION_NEW";
    public static String SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
    public static String SPEEDLIMITTAG = "SpeedLimit";
    /**
     * milliseconds (1000) times seconds (60) is 60000, the number of milliseconds in one minute.
     */
    public static int milliseconds = 1000;
    public static int seconds = 60;
    public static int FIFTY_MILES = 50;
    /**
     * Starts null and is shared across the process, so readers need a null check until something
     * assigns it.
     */
    public static Places ROUTE_PLACES = null;

    //If true, the permission dialog is open
    public static boolean permissondialogopen = false;

    /**
     * Recomputes the interval on every call: 700 when UartService.isIsEscortflag() returns true,
     * otherwise 1000. It stores the result in IRADAR_WITH_DISPLAY_TIMER_UPDATE before returning
     * it. Reading the field directly gives the value from the last call, or its initial 1000 if
     * the method has never run.
     */
    public static  int getIradarWithDisplayTimerUpdate(){

        // The flag is read fresh on each call, so a change to it takes effect on the next call
        // rather than at class load.
        if(UartService.isIsEscortflag()) {
            IRADAR_WITH_DISPLAY_TIMER_UPDATE = 700;
        } else {
            IRADAR_WITH_DISPLAY_TIMER_UPDATE = 1000;
        }

        return  IRADAR_WITH_DISPLAY_TIMER_UPDATE;

    }


    /**
     * Returns a new array holding byte_copy without its first count_del_bytes bytes and leaves the
     * input untouched. For example, {10, 20, 30, 40} with 1 gives {20, 30, 40}, with 0 gives a
     * full copy, and with 4 gives an empty array.
     */
    public static byte[] copyByte(byte[] byte_copy, int count_del_bytes) {
        byte[] copybyte = null;
        // A null input returns null before any length is read, so callers must handle a null
        // result.
        if(byte_copy == null) return null;
        else
        {
            // count_del_bytes must lie between 0 and byte_copy.length. A larger count makes the
            // size negative and Java throws NegativeArraySizeException. A negative count makes the
            // first read index negative, which throws ArrayIndexOutOfBoundsException.
            copybyte = new byte[byte_copy.length-count_del_bytes];

            for(int i=0; i<byte_copy.length-count_del_bytes;i++)
            {
                // Result position i takes source position i + count_del_bytes, so with a count of
                // 2, result[0] is source[2].
                copybyte[i] = byte_copy[i+count_del_bytes];
            }
        }

        return  copybyte;

    }

    /**
     * Each constant carries one int, from 1500 for SLOW_SPEED down to 200 for HYPER_SPEED, so the
     * number shrinks as the name gets faster. getSpeed returns it unchanged.
     */
    public enum MockLocationSpeed {
        SLOW_SPEED(1500),
        NORMAL_SPEED(1000),
        FAST_SPEED(800),
        VERY_FAST_SPEED(600),
        ULTRA_SPEED(400),
        HYPER_SPEED(200);

        private int speed;
        MockLocationSpeed(int mocked_speed) {
            speed = mocked_speed;
        }

        public int getSpeed() {
            return speed;
        }
    }

    /**
     * Result codes 0 to 6 follow declaration order, so getResult() equals ordinal() here. A
     * constant inserted anywhere but the end breaks that match unless its code is chosen to fit.
     */
    public enum EmailValidationResult {
        EMAIL_VALID(0),
        FIRST_NAME_FAILED(1),
        LAST_NAME_FAILED(2),
        EMAIL_FAILED(3),
        PASSWORD_FAILED(4),
        PASSWORD_VALID(5),
        CONFIRM_PASSWORD(6);

        private int result;
        EmailValidationResult(int value) {
            result = value;
        }

        public int getResult() {
            return result;
        }
    }

    /**
     * Defaults repeat across constants (111 and 102 each appear several times), so a default value
     * cannot identify its setting. Identify a setting by its constant, not by its number.
     */
    public enum NonDetectorSettings {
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
        AIR_PETROL_SETTING(111),
        AVERAGE_SPEED_ZONE_SETTINGS(111),
        PROXIMITY_RING_SETTING(111),
        SPEED_CAMERA_SETTING(111);

        /**
         * Written only by the constructor in this enum and read afterwards through
         * getDefaultValue.
         */
        private int defaultValue;
        NonDetectorSettings(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        public int getDefaultValue() {
            return defaultValue;
        }
    }


    /**
     * This holds all the user data collection status states
     */
    public enum UserDataCollectionRequestState
    {
        /**
         * These constants carry no explicit codes. If they are stored or sent by ordinal(),
         * inserting one earlier in the list shifts the number of every constant after it.
         */
        UserDataNotSent,
        UserDataSentAwaitingResponse,
        UserDataRejected,
        UserDataAcceptedOneGETCall,
        UserDataAcceptedTwoGETCalls,
        UserDataAccepted,
        UserDataErrorText
    }

    /**
     * Plain keys naming alert fields, from radar band data to list operations and threat age. The
     * enum carries no data, so any type information for a parameter lives with the code that reads
     * it.
     */
    public enum AlertParameters {
        RADAR_ALERT_TYPE,
        RADAR_ALERT_STRENGTH,
        RADAR_ALERT_FREQUENCY,
        RADAR_ALERT_LATITUDE,
        RADAR_ALERT_LONGITUDE,
        LBA_ALERT_TYPE,
        RADAR_ALERT_DIRECTION,
        THREAT_QUALIFIER_1,
        THREAT_QUALIFIER_2,
        LATITUDE,
        LONGITUDE,
        THREAT_ID,
        LBA_ALERT_ZONE,
        SPEED_TRAP,
        SPEED_EXCESS,
        THREAT_ADD_LIST,
        THREAT_DELETE_LIST,
        THREAT_UPDATE_LIST,
        LBA_THREAT_DIST,
        THREAT_CERTAINTY,
        PROXIMITY_RADIUS,
        PROXIMITY_ZONE,
        RADAR_ALERT_Lockedout,
        LBA_ALERT_TIME,
        LBA_THREAT_AGE
    }

    public enum ConnectionEvents {
        Connected,
        Disconnected
    }

    public enum TrackingEvents {
        User_Events,
        Connection_Events
    }

    /**
     * City modes ordered from the unset value to CITY_MAX. LAST_CITY_MODE_KEY further down is the
     * key whose name matches this enum.
     */
    public enum LastSelectedCityMode {
        UNKNOWN_OR_NEVER_SET,
        CITY_X,
        CITY_X_K,
        CITY_X_K_KA,
        CITY_MAX
    }

    /**
     * Field names and string values differ here; REGISTRATION_ANONYMOUS_ID_KEY, for instance,
     * holds registration. Lookups depend only on the value, so keep a value unchanged once data
     * has been stored under it.
     */
    public static final String REGISTRATION_TRIAL_ID_KEY = "trialid";
    public static final String REGISTRATION_SUBSCRIPTION_ID_KEY = "subscriptionid";
    public static final String REGISTRATION_GOOGLE_RECEIPT_KEY = "GoogleReceipt";
    public static final String REGISTRATION_ANONYMOUS_ID_KEY = "registration";
    public static final String EMAIL_REGISTERED = "emailRegistered";
    public static final String SUBSCRIPTION_EXPIRED_DISPLAYED = "subscriptionExpired";


    /**
     * Paired keys for the new and old values of a Bluetooth state change, plus a time key and its
     * preference name.
     */
    public static final String BT_NEW_STATE_KEY     = "new_state";
    public static final String BT_OLD_STATE_KEY     = "old_state";
    public static final String BT_CONNECTED_TIME_KEY = "BtConnectedTime";
    public static final String BT_TIME_PREFERENCE = "BtTimeInfo";

    /**
     * Event-name strings whose values often differ from their constant names; for example,
     * MAPMDOESTRING holds MODE. Compare values, not constant names.
     */
    public static final String SOCIALSTRING = "Social Links";
    public static final String FLURRY_EVENT_UI_PREFERENCES = "User UI Preferences";
    public static final String FLURRY_EVENT_RADAR_DETECTOR_CONNECTED = "Radar Detector Connected";
    public static final String FLURRY_EVENT_USER_DETAILS = "User_Details";
    public static final String FLURRY_EVENT_SOCIAL_PREFERENCES = "Social";
    public static final String FLURRY_EVENT_MAP_BUTTON_PRESS = "MAPBUTTONS";
    public static final String FLURRY_EVENT_LONG_PRESS = "LongPressButtonClick";
    public static final String FLURRY_EVENT_MAP_MODE_PRESS = "MAPMODE";
    public static final String FLURRY_EVENT_HamburgerMenu_PRESS = "HamburgerMenu";
    public static final String FLURRY_EVENT_CHANGED_ALERT_SETTING = "Changed Alert Setting";
    public static final String FLURRY_EVENT_CHANGED_APP_SETTING = "Changed App Setting";
    public static final String FLURRY_EVENT_CHANGED_RADAR_SETTING = "Changed Radar Setting";
    public static final String FLURRY_EVENT_CHANGED_SETTING = "Changed Any Setting";
    public static final String FLURRY_EVENT_LIVE_ALERT_REPORTED = "Radar Alert";
    public static final String LongpressSTRING = "LongPress";

    /**
     * The value ends with a space, so appending a word gives a separated phrase, such as
     * "HamburgerMenuPress Open".
     */
    public static final String HamburgerSTRING = "HamburgerMenuPress ";
    public static final String MAPBUTTONSTRING = "MAPBUTTON";
    public static final String MAPMDOESTRING = "MODE";
    public static final String BASICUSERSTRING = "Basic User";
    public static final String PREMIUMUSERSTRING = "Premium User";
    public static final String USERNAMESTRING = "User_Name";
    public static final String USERTYPESTRING = "Subscription Status";

    public static final String FLURRY_ACTIVE_USERS = "Active Users";
    public static final String FLURRY_FREQUENCY_USE = "Frequency Use";
    public static final String FLURRY_GEOGRAPHIC_USAGE = "Geographic Usage";
    public static final String FLURRY_LISTEN_END_EVENT = "FLURRY_LISTEN_END_EVENT";
    public static final String FLURRY_NEW_USERS = "New Users";
    public static final String FLURRY_REPORTING_TIME = "Reporting Time";
    public static final String FLURRY_SESSION_LENGHT = "Session Length";
    public static final String FLURRY_SETTINGS = "Settings";
    public static final String FLURRY_THREAT_REPORTING = "Threat Reporting";
    public static final String FLURRY_USER_RETENTION = "User Retention";

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final String FLURRY_EVENT = "FLURRY_EVENT";
    public static final String FLURRY_PARAMS = "FLURRY_PARAMS";
    public static final String FLURRY_PREFERENCE = "FLURRY_PREFERENCE";

    /**
     * Latitude, longitude and timestamp keys that together describe one disconnect position, kept
     * under the BT_DISCONN_LOCATION_PREF name.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String BT_DISCONN_LATITUDE_KEY = "BT_DISCONN_LATITUDE_KEY";
    public static final String BT_DISCONN_LONGITUDE_KEY = "BT_DISCONN_LONGITUDE_KEY";
    public static final String BT_DISCONN_TIMESTAMP_KEY = "BT_DISCONN_TIMESTAMP_KEY";
    public static final String BLUETOOTH_DISCONNECT_LOCATION_PREFERENCE = "BT_DISCONN_LOCATION_PREF";

    /**
     * Key and preference-file names are plain strings. A saved value can be read back only through
     * exactly the same string, so changing a value here leaves data saved under the old string
     * unreachable.
     */
    public static final String CAR_ADDRESS_KEY = "CAR_ADDRESS_KEY";
    public static final String VOICE_MODE_KEY = "VoiceSettingValue";
    public static final String VOICE_MODE_PREFERENCE = "VoicePreference";
    public static final String EMAIL_KEY = "EMAIL_KEY";
    public static final String EMAIL_PREFERENCE = "EMAIL_PREFERENCE";
    public static final String FIRST_NAME_KEY = "FIRST_NAME_KEY";
    public static final String FIRST_TIME_LAUNCH = "FIRST_TIME_LAUNCH";
    public static final String FIRST_LAST_NAME_KEY = "FIRST_LAST_NAME_KEY";
    public static final String LAST_NAME_KEY = "LAST_NAME_KEY";
    public static final String CAR_LATITUDE_KEY = "CAR_LATITUDE_KEY";
    public static final String CAR_LONGITUDE_KEY = "CAR_LONGITUDE_KEY";
    public static final String PASSWORD_KEY = "PASSWORD_KEY";
    public static final String ALERT_AUDIO_KEY = "ALERT_AUDIO_KEY";
    public static final String APPLICATION_VERSION_KEY = "ApplicationVersionKey";
    public static final String APPLICATION_VERSION_PREFERENCE = "ApplicationVersion";
    public static final String ALL_SETTINGS = "ALL_SETTINGS";
    public static final String AID_KEY = "AID_KEY";
    public static final String JWT = "JWT";
    public static final String JWT_PREFERENCE = "JWT_PREFERENCE";
    public static final String REGISTRATION_PREFERENCE = "Registration";
    public static final String DATA_SUBMITTED_KEY = "DATA_SUBMITTED_KEY";
    public static final String LOGIN_DATA_SUBMITTED_KEY = "LOGIN_DATA_SUBMITTED_KEY";
    public static final String INAPP_GPS_COUNTRY_KEY = "INAPP_GPS_COUNTRY_KEY";
    public static final String INAPP_PREFERENCE = "INAPP_PREFERENCE";
    public static final String CURRENT_SPEED_LIMIT = "CurrentSpeedLimit";
    public static final String CURRENT_ROAD_RANK = "CurrentRoadRank";
    public static final String CURRENT_SPEED_LIMIT_SYNC = "CurrentSpeedLimitSync";

    /**
     * SpeedUnit, SpeedValue and SpeedPreference follow the same three-part layout as the auto
     * city/highway and speed-based mute groups at the top.
     */
    public static final String SPEED_UNITS_KEY = "SpeedUnit";
    public static final String SPEED_VALUE_KEY = "SpeedValue";
    public static final String SPEED_PREFERENCE = "SpeedPreference";
    public static final String ContentDescriptionExtraStringKey = "ContentDescriptionExtraStringKey";
    public static final String ERROR_TYPE_KEY = "error_type";
    public static final String THREAT_VOTE_BY_USER_KEY = "user_vote";
    public static final String LAST_CITY_MODE_KEY = "LAST_CITY_MODE_KEY";
    public static final String RCV_UPDATES_KEY = "RCV_UPDATES_KEY";
    /**
     * This key's value is CAR_FINDER_ROUTE_MODE, not its own name. The preference file name in
     * CAR_FINDER_DESC_PREF_FILE_NAME is a different string, CAR_FINDER_ROUTE_MODE_PREF.
     */
    public static final String CAR_FINDER_MARKER_DROPPED_KEY = "CAR_FINDER_ROUTE_MODE";
    public static final String TRAFFIC_DISPLAY_KEY = "TrafficDisplayState";
    public static final String TRAFFIC_PREFERENCE = "TrafficOn";
    public static final String MUSIC_CONTROL_DISPLAY_KEY = "MusicControlDisplayState";
    public static final String MUSIC_CONTROLS_PREFERENCE = "MusicControlOn";
    public static final int EXIT_APP_CODE = 99;
    public static final String TRIAL_SUB_STATE_KEY = "TrialSubStateInfo";
    public static final String CAR_FINDER_DESC_PREF_FILE_NAME = "CAR_FINDER_ROUTE_MODE_PREF";
    public static final String PAID_SUB_TLT_STATE_KEY = "PaidSubTLTStateInfo";
    public static final String PAID_SUB_TLT_TYPE_KEY = "PaidSubTLTTypeInfo";
    public static final String PAID_SUB_GOOGLE_STATE_KEY = "PaidSubGoogleStateInfo";
    public static final String PAID_SUB_GOOGLE_TYPE_KEY = "PaidSubGoogleTypeInfo";
    public static final String PAID_SUB_GOOGLE_PURCHASE_TIME_KEY = "PaidSubGooglePurchaseTime";
    public static final String PAID_SUB_PURCHASE_TLT_REMAIN_DAYS_KEY = "SubPurchaseRemainDays";
    public static final String SUBSCRIPTION_STATE_PREFERENCE = "SubStatesInfo";
    public static final String SUBSCRIPTION_TIME_PREFERENCE = "SubTimeInfo";
    public static final String SUBSCRIPTION_REMAINING_DAYS_KEY = "days";
    public static final String IS_SUBSCRIBE_FOR_UPDATE="IS_SUBSCRIBE_FOR_UPDATE";
    public static final String QRsubscription = "QRsubscription";
    public static final String DETECTOR_THEME_INFO = "DETECTOR_THEME_INFO";
    public static final String DETECTOR_TIMER_INFO = "DETECTOR_TIMER_INFO";
    public static final String RADAR_CONNECTED = "RADAR_CONNECTED";
    public static final String RADAR_DISCONNECTED = "RADAR_DISCONNECTED";
    public static final String payloadString = "payload";
    public static final String platform = "Android";
    //Mark Location IDs
    public static final int CAR_LOCATION_ID = 101;
    /**
     * CAR_LOCATION_ID 101, this 102 and WAYPOINT_LOCATION_ID 103 are consecutive. The overlay
     * titles below are the same numbers turned into text.
     */
    public static final int USER_LOCATION_ID = 102;
    public static final String SUBSCRIPTION_FLAG = "SUBSCRIPTION_FLAG";

    public static final int WAYPOINT_LOCATION_ID = 103;

    public static final int LOCATION_TYPE_CAR = 0;
    public static final int LOCATION_TYPE_USER = 0;
    public static final int LOCATION_TYPE_DIRECTIONS_BALLOON = 0;

    /**
     * Computed once at class load: Integer.toString(101) gives "101", so the car title is "101",
     * the user title "102" and the waypoint title "103". Changing an id changes its title with it.
     */
    public static final String carLocationOverlayTitle = Integer.toString(CAR_LOCATION_ID);
    public static final String userLocationOverlayTitle = Integer.toString(USER_LOCATION_ID);
    public static final String waypointLocationOverlayTitle = Integer.toString(WAYPOINT_LOCATION_ID);

    //Default map position
    public static final Double DEFAULT_LATITUDE = 41.914466;
    /**
     * Boxed Double, unlike the primitive invalid pair below. It unboxes automatically wherever a
     * double is expected.
     */
    public static final Double DEFAULT_LONGITUDE = -87.789563;
    /**
     * Both invalid markers are 0.0, so a position equal to (0.0, 0.0) matches them.
     */
    public static final double INVALID_LATITUDE = 0.0;
    public static final double INVALID_LONGITUDE = 0.0;

    //Address search errors
    public static final Integer ADDRESS_SEARCH_NO_INTERNET_ERROR = 0;
    /**
     * Error codes run 0 to 4 in order. MAX_REVERSE_GEOCODE_ADDRESS_TRIES (2) is a separate count,
     * not another error code.
     */
    public static final Integer ADDRESS_SEARCH_NO_GPS_ERROR = 1;
    public static final Integer ADDRESS_SEARCH_DIRECTIONS_SERVER_NOT_RESPONDING_ERROR = 2;
    public static final Integer ADDRESS_SEARCH_DIRECTIONS_GPS_ACCURACY_ERROR = 3;
    public static final Integer ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR = 4;
    public static final int MAX_REVERSE_GEOCODE_ADDRESS_TRIES = 2;

    //Toast Code
    public static final int TOAST_IMAGE_REPORTED = 0;

    //THREAT ALERT Code
    public static final int VERIFIEDBYDETECTOR = 0;
    /**
     * Threat alert origins take 0 to 3, so a new origin would take 4.
     */
    public static final int LIVEALERT = 1;
    public static final int VERIFIEDBYUSER = 2;
    public static final int SHAREDALERT = 3;

    //Alert tags
    public static final int GPS_ALERT_TAG = 0;
    /**
     * The tags here are 0, 1, 3 and 4, and DUAL_ALERT_TAG = 2, declared further down, fills the
     * gap. A new tag must avoid all five values.
     */
    public static final int LIVE_ALERT_TAG = 1;
    public static final int NO_ALERT_TAG = 3;
    public static final int LIVE_ALERT_MAP_TAG = 4;

    //Settings update flags
    public static final String SETTINGS_CHANGED_TYPE_KEY = "type";
    /**
     * These two keys hold the short strings type and val, while the alert keys next to them hold
     * their own names as values.
     */
    public static final String SETTINGS_CHANGED_VAL_KEY = "val";
    public static final String ALERT_TAG = "ALERT_TAG";
    public static final String ALERT_INTENT = "ALERT_INTENT";
    public static final String ALERT_SAVE_STATE = "ALERT_SAVE_STATE";
    //indicates that the alert intent is coming from the initial setup
    public static final String ALERT_INITIAL = "ALERT_INITIAL";

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    //Request and result codes
    public static final int SHOW_TRAFFIC_RESULT_CODE = 0;
    /**
     * Result codes 0 to 3 form their own set, apart from the request codes 222 to 225 below.
     */
    public static final int MUSIC_CONTROL_RESULT_CODE = 1;
    public static final int MAP_LEGEND_RESULT_CODE = 2;
    public static final int GET_DIRECTIONS_RESULT_CODE = 3;
    public static final int GET_DIRECTIONS = 101;
    public static final int INTENT_FLAG = 100;
    public static final int INFO_REQUEST_CODE = 222;
    public static final int LOCATION_REQUEST_CODE = 223;
    public static final int TOOLS_MENU_REQUEST_CODE = 224;
    public static final int VOICE_SEARCH_REQUEST_CODE = 225;

    //Notification IDs
    public static final int NOTIFICATION_ID_BT_RADAR_SERVICE = 2;
    /**
     * Android replaces a posted notification that shares an id, so these two must stay distinct;
     * with equal values one notification would overwrite the other.
     */
    public static final int NOTIFICATION_ID_POP_ALERTS = 3;

    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_HIGH = 1;

    /**
     * Mean earth radius in kilometres and miles. The two agree: 6371.0 * 0.621371192 = 3958.76, so
     * a distance formula gives the same length in either unit.
     */
    public static final double EARTHRADIUSKM = 6371.0;
    public static final double EARTHRADIUSMI = 3958.8;
    /**
     * Equatorial radius in meters, a larger value than the mean radius above (6378137 m against
     * 6371000 m).
     */
    public static final double EARTHRADIUSEQUATORMETERS = 6378137.0;
    public static final float MAX_BEARING_CHANGE = 45.0f;
    public static final double MPH4ROTATION   = 1.5;
    public static final int MUTE_ALERT_RECEIVED = 12;
    public static final String MUTE_PREFERENCE = "MutePreference";
    public static final String MUTE_STATE = "MuteState";
    public static final int TOGGLE_TRAFFIC = 100;
    // Threads
    public static final int NO_THREAD = -1;
    /**
     * A 500 ms refresh period means two updates per second.
     */
    public static final long DASHBOARD_REFRESH_RATE_MS = 500;
    public static final long PLAY_VOICE_PROMPT_FOR_VOICE_MODE_PHONE_TIMEOUT = 10000;

    //Dashboard colors
    public static final int DASHBOARD_GREEN = 0;
    /**
     * Colour codes 0 to 4. They are indexes, not colour values.
     */
    public static final int DASHBOARD_RED = 1;
    public static final int DASHBOARD_YELLOW = 2;
    public static final int DASHBOARD_GREY = 3;
    public static final int DASHBOARD_WHITE_GREY = 4;

    /**
     * METERS_TO_MILES times 1609.344 is about 1.0, so 1000 m gives 0.621 mi. METERS_TO_FEET turns
     * the same 1000 m into 3280.84 ft.
     */
    public static final double METERS_TO_MILES = 0.000621371192;
    public static final double METERS_TO_FEET = 3.2808399;
    /**
     * The cast to float keeps about 0.51444 to float precision, so 10 knots gives about 5.144 m/s.
     */
    public static final float KNOTS_TO_METERS_PER_SECOND = (float) 0.514444444;
    /**
     * METERS_PER_SEC_TO_KPH and METERSPERSEC2KPH hold the same 3.6 factor, so 10 m/s gives 36 kph.
     * METERS_PER_SEC_TO_MPH is rounded to 2.24, so 10 m/s gives 22.4 mph.
     */
    public static final double METERS_PER_SEC_TO_KPH = 3.6;
    public static final double METERSPERSEC2KPH = 3.6;
    public static final double METERS_PER_SEC_TO_MPH = 2.24;
    public static final double MPH2MS_5 = 2.2352;
    /**
     * Both constants are 100, but they are kept separate so either one can change without the
     * other.
     */
    public static final int BT_PIPE_DELAY_BETWEEN_MESSAGES_FOR_DETECTORS_WITH_DISPLAY = 100;
    public static final int IRADAR_WITH_DISPLAY_THREAT_UPDATE = 100;
    public static final double PI = 3.14;
    /**
     * The pair agree: 24901.461 * 1.609344 = 40075.017, matching EARTHCIRCKM.
     */
    public static final double EARTHCIRCMI=24901.461; //Earth Circumferene in mi
    public static final double EARTHCIRCKM=40075.017;
    //Units
    public static final int DEFAULTSPEEDLIMIT = 50;
    public static final boolean DEFAULTSTOREGPSSNAPSHOTENABLECARFINDER = false;

    /**
     * MI2KM and MPH2KPH hold 1.609344, and KM2MI and KPH2MPH hold its inverse 0.621371192; their
     * product is about 1.0. For example, 60 mph times MPH2KPH gives 96.56064 kph.
     */
    public static final double MI2KM = 1.609344;
    public static final double KM2MI = 0.621371192;
    public static final double MPH2KPH = 1.609344; //This should be the same as kilometers per mile
    public static final double KPH2MPH = 0.621371192;
    /**
     * Rounded to five decimals, so 60 mph gives 96.5604 kph with this factor.
     */
    public static final double MILES_PER_HOUR_TO_KPH = 1.60934;
    /**
     * 100 m times M2YDS gives about 109.36 yd.
     */
    public static final double M2YDS = 1.093613298337708;

    public static final int BIG_MOVE_DISTANCE = 1000;
    public static final long MoveToleranceInPx = 12L;
    public static final long BELOW_EXCESSIVE_SPEED_THRESHOLD_TIME_REQUIRED_BEFORE_NEW_ALERT = 30000L;
    public static final int LBA_ALERT_FEEDBACK_TO_DETECTOR_TIMEOUT = 5000;
    /**
     * 48 is the ASCII code of '0', so adding it to a single digit gives that digit's character
     * code: 7 + 48 = 55, which is '7'. Values above 9 land on punctuation or letters instead; 10
     * gives 58, which is ':'.
     */
    public static final int INTEGER_VALUE_TO_ASCII_CODE_CONVERSION = 48;

    public static final String OUT_PACKET = "out_packet";

    public static final String SIMULATION_ON = "simulation_on";
    public static final String MOCKLOCATION_ON = "MOCKLOCATION_ON";

    /**
     * Text used in place of a number when speed is unknown.
     */
    public static final String SPEED_UNKNOWN                = "--";

    public static final int BT_BATTERY_UPDATE_TIMEOUT = 250;

    /**
     * Message numbers 15 and 17. The nearby values 11 (RADAR_SETTINGS_RECEIVED) and 12
     * (MUTE_ALERT_RECEIVED) are also taken, so a new code needs a free value.
     */
    public static final int MSG_GPS_STATUS = 15;
    public static final int MSG_UPDATE_VOLT = 17;

    public static final String FOURMONTH_TIMESTAMP = "FOURMONTH_TIMESTAMP";
    public static final String STREET_INFO = "StreetInfo";
    public static final String CURRENT_STREET_NAME = "CurrentStreetName";

    //subscription reminder snooze keys
    public static final String SUBSCRIPTION_REM_INFO_SNOOZE_TYPE_KEY = "SubRemSnoozeType";
    /**
     * Type, timestamp and duration of a reminder snooze are three separate keys under the one
     * SubRemInfo name.
     */
    public static final String SUBSCRIPTION_REMINDER_INFO_PREFERENCE = "SubRemInfo";
    public static final String SUBSCRIPTION_REM_INFO_SNOOZE_TIMETAMP_KEY = "SubRemSnoozeTimestamp";
    public static final String SUBSCRIPTION_REM_INFO_SNOOZE_DURATION_KEY = "SubRemSnoozeDuration";

    //European model of the iRadar S series
    public static final String iRADAR_S_SERIES_EUROPEAN_MODEL = "s125r eu";
    //Russian model of the iRadar S series
    public static final String iRADAR_S_SERIES_RUSSIAN_MODEL = "s155r ru";
    /**
     * S is a single letter and also occurs inside SPX and several other names in this class.
     */
    public static final String iRADAR_SPX_SERIES = "SPX";
    //iRadar S Series
    public static final String iRADAR_S_SERIES = "S";

    //Scan types
    public static final int IS_APPSTART_SCAN = 0;
    /**
     * Scan types 0 to 2, from app start through reconnect to device-activated scans.
     */
    public static final int IS_RECONN_SCAN = 1;
    public static final int IS_DEVICE_ACTSCAN = 2;

    public static final int RADAR_SETTINGS_RECEIVED = 11;

    /**
     * The constants carry no data, so a receiver tells messages apart only by constant. A new one
     * can go into any group, but inserting it shifts the ordinal() of every constant after it by
     * one.
     */
    public enum CobraInternalMessages {

        VOLUME_LEVEL_CHANGE,
        MIXED_INFO_CHANGED,
        LBA_ALERT,
        LBA_PROXIMITY_ALERT_ADD,
        LBA_PROXIMITY_ALERT_REMOVE,
        SET_SPEED_To_ZERO,
        RADAR_ALERT,
        SPEED_ALERT,
        CANCEL_LBA_ALERT,
        CANCEL_RADAR_ALERT,
        CANCEL_BOTH_LBA_AND_RADAR_ALERT,
        CANCEL_SPEED_ALERT,
        FINISH_SPEED_ALERT,
        FINISH_LBA_ALERT_DISPLAY,
        FINISH_RADAR_ALERT_DISPLAY,
        CANCEL_RADAR_ZONE_ALERT,
        RADAR_ZONE_CHANGED,

        //Map Messaging Interface Messages
        GUI_MAP_CAR_FINDER_REMOVE,
        GUI_MAP_CAR_FINDER_ROUTE,
        GUI_MAP_REFRESH_STATIC_ROUTE,
        GUI_MAP_CAR_FINDER_DROP,
        GUI_MAP_THREAT_DB_UPDATED,
        GUI_MAP_AREATHREAT_DB_UPDATED,
        GUI_MAP_THREAT_REPORT_DONE,
        GUI_MAP_CONTENT_UPDATED,

        //BT Radar messages
        BT_RADAR_DISCONNECTED,
        BT_RADAR_CONNECTED,
        //used to tell user interface
        BT_STATE_CHANGE,
        BT_CITY_MODE_UPDATE_FROM_IRAD,
        BT_DEVICE_INFO_UPDATE,
        BT_CONNECT_REQUEST,
        BT_UPDATE_BATTERY,

        //Main GUI messages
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
        GUI_MAP_CAR_FINDER_ENABLED,
        START_ADDRESS_SEARCH,

        MUSIC_CONTROLS_REFRESH,

        NEW_GCM_REGID_RECEIVED,
        REGISTER_GCM_REGID,
        GCM_REGID_REGISTERED_TLT,
        LOGIN_RESULT,
        REGISTRATION_RESULT,
        FORGOTPW_RESULT,
        MYACCOUNT_RESULT,
        GPS_LOCATION_UPDATE,
        MAP_AVAILABILITY_UPDATED,
        BACKGROUND_ALERTS_SETTINGS_MODIFIED,
        SUBSCRIPTION_REMAINING_DAYS_RCVD,
        APP_EXIT,
        LBA_DISTANCE_UPDATE,
        THREAT_UPDATE,
        SPEED_LIMIT_UPDATE,
        ALERT_UPDATE,
        GPS_ALERT_UPDATE,
        DUAL_ALERT_UPDATE,
        PERMISSION_DENIED,
        PERMISSION_ASK,
        SUBSCRIPTION_RESPONSE_RECEIVED,
        SUBSCRIPTION_EXPIRED,
        QR_VALIDATE,
        QR_REDEEM,
        NETWORK_ERROR,
        QR_REDEEMPTION_CALL,

        DELETE_ACCOUNT_SUCCESS,
        DELETE_ACCOUNT_FAIL;

    }




    public static final int MAX_PLACES_HISTORY_LIMIT = 10;

    //constants for DetectorSettings

    public static final int DETECTOR_SETTING_NEVER_SET = 0;

    // Keys to acquire/store the values of the settings
    public static final String DETECTOR_SETTINGS_PREFERENCE                            = "DetectorSettings";
    /**
     * Two separate preference names keep detector settings apart from the NonDetectorSettings
     * values above.
     */
    public static final String NON_DETECTOR_SETTINGS_PREFERENCE                        = "NonDetectorSettings";

    public static final int DUAL_ALERT_TAG = 2;

    public static final int RESULT_VOICE_SEARCH_FAILED = 2;

    public static final int PLAY_MUTED_BEEP_PREREQUISITE = 4;
    public static final int DECREASE_MEDIUM_SENSITIVITY = 45;

    /**
     * Speed thresholds rise in the order 30, 75, 100 and 135 (LOW, MEDIUM, plain and HIGH). The
     * sensitivity steps are 20 and 25 for low and 45 and 50 for medium.
     */
    public static final int NOW_SPEED_CRITERIA = 100;
    public static final int NOW_SPEED_HIGH_CRITERIA = 135;
    public static final int DECREASE_LOW_SENSITIVITY = 20;
    public static final int INCREASE_LOW_SENSITIVITY = 25;
    public static final int INCREASE_MEDIUM_SENSITIVITY = 50;
    public static final int NOW_SPEED_LOW_CRITERIA = 30;
    public static final int NOW_SPEED_MEDIUM_CRITERIA = 75;

    /**
     * Each product id string equals its own field name; for example, annualSL holds "annualSL".
     */
    public static final String annualSL                                                 = "annualSL";
    public static final String monthlySL                                                = "monthlySL";
    public static final String monthlyDET                                                = "monthlyDET";

    public static final String annualVD                                                 = "annualVD";
    public static final String monthlyVD                                                = "monthlyVD";
    public static final String annualSLVD                                                = "annualSLVD";
    public static final String monthlySLVD                                               = "monthlySLVD";

    /**
     * 1000 ft times this factor gives 304.8 m. It is the inverse of METERS_TO_FEET, since 0.3048 *
     * 3.2808399 is about 1.0.
     */
    public static final double FEET_TO_METERS = 0.30480;

    public static final int SEQUENTIAL_BEEP_TIMEOUT = 1800;

    /*Chained threat objects*/
    public static List<ThreatObject> ChainThreatObjectList;

    /**
     * Adapter reset states run 0 to 3, and BT_ADAPTER_WAS_RESET_BY_APP is the last of them.
     */
    public static final int BT_ADAPTER_READY_FOR_RESET = 0;
    public static final int BT_ADAPTER_DISABLED_BY_APP = 1;
    public static final int BT_ADAPTER_ENABLED_BY_APP = 2;
    //This indicates that the BT adapter was just reset by the app.
    public static final int BT_ADAPTER_WAS_RESET_BY_APP = 3;

    public static final String FILE_NAME_FOR_PACKET = "PACKET_LOG";

    //Detector alert codes
    public static final int D_XBAND = 1000;
    /**
     * Detector alert codes run 1000 to 1013 with no gaps, so a new code would take 1014 to stay
     * clear of them.
     */
    public static final int D_KBAND = 1001;
    public static final int D_KABAND = 1002;
    public static final int D_VG2 = 1003;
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

    /**
     * Declared as CharSequence, the parameter type of String.contains, so a device name can be
     * tested with name.contains(I_RADAR_900_IDENTIFIER).
     */
    public static final CharSequence I_RADAR_100_IDENTIFIER           = "100";
    public static final CharSequence I_RADAR_200_IDENTIFIER           = "200";
    public static final CharSequence I_RADAR_900_IDENTIFIER           = "900";
    public static final CharSequence I_RADAR_950_IDENTIFIER           = "950";
    public static final CharSequence I_RADAR_7800_BT_IDENTIFIER = "7800";
    public static final CharSequence I_RADAR_9200_BT_IDENTIFIER = "9200";
    // two Drive HD models
    public static final CharSequence DRIVE_HD_855_BT_IDENTIFIER = "855";
    public static final CharSequence DRIVE_HD_875G_BT_IDENTIFIER = "875G";
    // CDR model
    public static final CharSequence DRIVE_HD_CDR_IDENTIFIER = "CDR";
    // Drive Dash model
    public static final CharSequence DRIVE_HD_DASH_IDENTIFIER = "DASH";
    // iRAD identifier
    public static final CharSequence I_RADAR_IRAD_IDENTIFIER = "iRAD";

    //29 LX MAX Identifier
    public static final CharSequence CB_RADIO_29_LX_MAX_IDENTIFIER = "29 LX MAX";

    //29LX MAX Identifier
    public static final CharSequence CB_RADIO_29_LXMAX_IDENTIFIER = "29LX MAX";
    public static final CharSequence I_RADAR_S_120R_IDENTIFIER = "S120R";
    public static final CharSequence I_RADAR_S_120EU_IDENTIFIER = "S120EU";

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException. final fixes only the reference, not the contents.
     */
    public static final List<String> BT_DEVICE_NAMES = Arrays.asList("ix", "live", "smartcord", "redline", "passport", "max360", "max 360", "escort", "max 360"
            , "smartradar", "gt", "iradar", "S125", "S120", "S155", "7800", "9200", "drive hd", "drivehd", "iRAD", "29lx max", "29 lx max");

    /**
     * Wrapped in new ArrayList, so unlike BT_DEVICE_NAMES this list can grow or shrink at run time
     * even though the field is final. Its entries mix cases, as in iRAD, S125 and Road Scout.
     */
    public static final List<String> BT_DEVICE_NAMES_iradar = new ArrayList<String>(Arrays.asList("iradar", "S125", "S120", "S155", "7800", "9200"
            , "drive hd", "drivehd", "iRAD", "29lx max", "29 lx max", "Road Scout", "DualPro"));

    /**
     * Also a resizable ArrayList. Several entries are short words, such as gt, max and drive, that
     * also occur inside longer names in these lists, such as max inside max360.
     */
    public static final List<String> BT_DEVICE_NAMES_Escort = new ArrayList<String>(Arrays.asList("ix", "live", "smartcord", "redline", "passport", "max360", "escort"
            , "max 360", "gt", "live", "max ci", "gt", "rx65", "gx65", "sti", "bel", "dsp", "drive", "cdr", "29lx", "max", "MAX Ci 360"));

    /**
     * Connection states 0 to 3 are followed by pairing states 5 and 6. 4 is unused, and
     * STATE_CONNECTING_Partial further down takes 7.
     */
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    public static final int STATE_PAIRING_START = 5;
    public static final int STATE_PAIRING_FINISH = 6;

    /**
     * 557 continues the 555 and 556 message codes near the top.
     */
    public static final int MESSAGE_AUTOCONNECT_SETTING_CHANGE = 557;


    /**
     * Capital K here, but lowercase k on kEY_LONGITUDE near the top; both hold plain lowercase
     * values.
     */
    public static final String KEY_LATITUDE = "latitude";
    public static final String StayedConnectedTag = "Connection time";
    /**
     * STATE_Disconnected is 0, the same number as STATE_NONE, so the two cannot be told apart by
     * value.
     */
    public static final int STATE_Disconnected = 0;
    public static final int STATE_CONNECTING_Partial = 7;
    /**
     * Route-draw codes run 1 to 5, and none of them uses 0.
     */
    public static final int ROUTE_DRAW_FAILED_NO_INTERNET = 1;
    public static final int ROUTE_DRAW_FAILED_QUERY_FAILED = 2;
    public static final int ROUTE_DRAW_NO_CAR_LOCATION = 3;
    public static final int ROUTE_DRAW_FAILED_REASON_UNKNOWN = 4;
    public static final int ROUTE_DRAW_NO_STATIC_ROUTE = 5;

    //Preference description texts
    public static final String key_community_radar = "Turn ON to alert as you approach locations where other users have detected radar signals.  This is the best way to receive sufficient warning of fast acting detection technologies like Laser and Instant On Radar.\n\nAccess to Community Radar requires a Premium Subscription. \n\nNote that even if you turn alerts from a specific band OFF, you will still receive the alert if other users have confirmed the threat by pressing Live Police.";
    public static final String key_community_radar_subscription = "Subscription Required  :  To enable, please activate a Virtual Radar Detector or Premium Subscription through the Subscriptions page.";
    /**
     * Each description is a single string, with \n\n marking a paragraph break inside it.
     */
    public static final String key_enable_car_finder = "Car Finder automatically saves the last known location where you were connected with an Escort device.  An icon is dropped on the map so  you never lose track of your car in a crowded parking lot.";
    public static final String key_overspeed_warning = "Provides a warning when you exceed the speed limit by the set amount.  Note that this feature only works in areas where speed limit data is available. \n\nAccess to Over Speed Limit Alerts requires a Premium Subscription.";
    public static final String key_preference_background_activity = "Background Activity allows you to receive visual or audio alerts on your phone while the app is running in the background.";
    public static final String key_preference_day_night_mode = "Optimizes map colors for day or night time driving. \n\nAuto automatically adjusts map color based on sunrise and sunset times.";
    public static final String key_preference_usage_analytics = "Test";
    public static final String preference_alert_audio = "Turning Alert Audio to Auto allows you to avoid overlapping audible alerts from both your phone and connected device.  If there is no connected device, alerts will be played through your phone.\n\nIf there is a connected device, alerts will be played through the device. Switching to Phone will ensure that all alerts are played through the phone regardless of connection status.  This is ideal if you're routing audio through your car stereo or another Bluetooth device.  Make sure to turn down the volume on your connected device to avoid overlapping audio.";
    public static final String preference_alert_setting = "Community Radar\nTurn ON to automatically share and receive radar/laser alerts from other detector users.  Alert sharing is completely anonymous and not traceable to individual users.  \n\nAccess to Community Radar requires a Virtual Radar or Premium Subscription.";
    public static final String preference_bluetooth_settings = "Connection Delay configures the detector to delay initializing a Bluetooth connection for the specified time period. \n\nThis is useful in isolated instances if you're experience interference connecting to multiple Bluetooth devices at the same time. Changing this setting is only necessary if you're experiencing Bluetooth connection issues.";

}
