/*
 * Queues requests to a threat and account web server, sends them one at a time from background
 * tasks, and routes each reply to a handler chosen by the command type it was queued with. Request
 * builders format a URL, wrap it in a TLTCmdObject with a type constant, and pass it to
 * AddToCmdQueue, which skips a URL already in the queue and starts the head command when the
 * network is up. TLTCommandTask fetches the head URL with GET, POST or DELETE depending on its
 * type. Its onPostExecute first sorts the reply into no reply, server error or success, then
 * dispatches on the command type, removes the head and starts the next command, so the queue and
 * the static servercall flag together keep commands running in order. Results reach the rest of
 * the app through local broadcasts, persistent-store writes, the local threat database and, for
 * subscription state, Observable notifications; area replies are parsed on separate thread-pool
 * tasks.
 */
package com.dorneRa.ThreatManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionInfoObject;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertClickListners;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.screens.SubscriptionDialogsActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.RegistrationManager;
import com.dorneRa.utils.Utility;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so the subscription handlers can push a SubscriptionInfoObject to registered
 * observers by calling setChanged and then notifyObservers. Most state is static, and getInstance
 * hands out one shared instance that owns the refresh timer.
 */
public class TLTServerHelper extends Observable {

    /**
     * Command type codes stored in each TLTCmdObject; doInBackground picks the HTTP method from
     * them and onPostExecute picks the reply handler from them.
     */
    private static final int CLIENT_REGISTRATION_CMD_TYPE = 0;
    public static final int THREAT_VECTOR_REPORT_CMD_TYPE_RADAR = 1;
    public static final int THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL = 2;
    public static final int AREA_QUERY_CMD_TYPE_MAP = 4;
    public static final int AREA_QUERY_CMD_TYPE_CUR_LOC = 5;
    public static final int AREA_QUERY_CMD_TYPE_PUSH = 13;

    private static final int REGIONS_QUERY_CMD_TYPE = 3;
    private static final int THREAT_QUERY_CMD_TYPE = 6;
    private static final int SUBSCRIBE_CMD_TYPE_TRIAL = 7;
    private static final int SUBSCRIBE_CMD_TYPE_PAID_TLT = 8;
    private static final int SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL = 9;
    private static final int SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT = 10;
    private static final int CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION = 11;
    private static final int EMAIL_REGISTRATION_CMD_TYPE = 12;
    private static final int LOGIN_CMD_TYPE = 15;
    private static final int FORGOTPW_CMD_TYPE = 16;
    private static final int MY_ACCOUNT_CMD_TYPE = 17;
    private static final int DEVICE_LIST_CMD_TYPE =18;
    private static final int SUBSCRIPTION_CHECK_CMD_NEW = 19;
    private static final int THREAT_VECTOR_REPORT_CMD_TYPE_TEST = 14;
    /**
     * Base address read once from ExternalParameter when the class is initialised; most request
     * builders append a path and query string to it.
     */
    public static final String DEFAULT_THREAT_SERVER = ExternalParameter.getserverURL();
    private static final int SPEED_LIMIT_DATA = 15;
    private static final int QR_REDEEM = 20;
    private static final int QR_VALIDATE = 21;
    private static final int SUBSCRIBE_QR_TYPE_TLT = 22;
    /**
     * Base for the QR validate and redeem requests, which are built on this address instead of
     * DEFAULT_THREAT_SERVER.
     */
    public static final String QR_SERVER_URL = "https://codes.example/";
    private static final int DELETE_ACCOUNT_TLT = 23;
    /**
     * Application object fetched once at class initialisation. AreaQuery reads its foreground flag
     * and ProcessThreatQueryResults uses its context for a broadcast. Because of the cast,
     * getAppContext must already return the application object when this class is first used.
     */
    private static final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    public static final String DRIVE_SMARTER = "https://auth.example/auth/";
    private static final int DRIVE_SMARTER_LOGIN = 24;

    /**
     * Set to true by ProcessSubscriptionCheckResults for a live trial or a known paid type, and
     * reset and then recomputed by processSubscriptionResult, where any entry with days above 0
     * sets it.
     */
    public static boolean hasCurrentsubscriptionInfo = false;
    /**
     * Set by the first SubscriptionCheckNew call so that only that call attaches the device
     * information JSON; later checks send the account id alone. Nothing in this class sets it back
     * to false.
     */
    public static boolean issubscriptioncall = false;
    /**
     * True while a TLTCommandTask is in flight. ExecuteFirstCommandInQueue sets it before
     * launching a task, and onPostExecute clears it under the queue lock just before starting the
     * next command, so queued commands run one after another rather than in parallel.
     */
    static boolean servercall = false;
    private static String AlertHistoryTAG = "AlertHistory";
    /**
     * Server error codes compared with serverErrorCheck.responseCode in onPostExecute. Of all the
     * error codes, only SUBSCRIPTION_REQUIRED leads to an action beyond a log line, and only for a
     * current-location area query.
     */
    private static final int NO_MATCHING_REGION = 4;
    private static final int SUBSCRIPTION_REQUIRED = 5;

    private final String TAG = "TLTServerHelper";


    /**
     * More codes for the same comparison. NO_TLT_ERROR marks a clean reply.
     * ERROR_JSON_PARSING_UNKNOWN is the value checkTLTError starts with and keeps when it cannot
     * read an error code from the reply.
     */
    private static final int ERROR_SERVICE_EXCEPTION = 0;
    private static final int INVALID_USER_ID = 1;
    private static final int INVALID_GRID_ID = 2;
    private static final int INVALID_THREAT_ID = 3;
    private static final int ERROR_JSON_PARSING_UNKNOWN = -1;
    private static final int NO_TLT_ERROR = 99;
    /**
     * Name of the preferences file and the key in it. The login handlers treat a stored value of 1
     * under ISLOGIN as a special case, and logout writes 2 under it.
     */
    public static final String FIRST_BOOTUP = "FirstBootup";
    public static final String ISLOGIN = "islogin";

    /**
     * Created lazily by getInstance. Builders create their inner command and task objects through
     * getInstance() so that these objects belong to this shared instance.
     */
    private static TLTServerHelper _instance = null;
    /**
     * Guard for SpeedTrap: a call that arrives while the flag is set returns without doing any
     * work.
     */
    private boolean running =false;

    /**
     * Progress of account data submission. Builders set it to awaiting-response. Success handlers
     * step it through one, then two, then accepted GET calls. Failures set it to rejected, and the
     * email registration failure paths test for rejected so that their toast is shown only once.
     */
    private static ConstantCodes.UserDataCollectionRequestState userDataCollectionState =
            ConstantCodes.UserDataCollectionRequestState.UserDataNotSent;

    /**
     * Pending commands in arrival order. The head is the command currently running and stays in
     * the list until onPostExecute removes it, so the duplicate check in AddToCmdQueue also
     * matches the command in flight.
     */
    private static LinkedList<TLTCmdObject> m_TLTCmdQueue = new LinkedList<TLTCmdObject>();
    /**
     * ThreatVectorReport appends every report command here as well as to the main queue;
     * cmdavailable scans this list for a report with a given type and first qualifier.
     */
    private static LinkedList<TLTCmdObject> m_TLTAlertHistoryCmdQueue = new LinkedList<TLTCmdObject>();
    /**
     * Rows of region x, region y and density from the latest regions reply. getDensityOfRegion
     * searches these rows, and ProcessRegionsQueryResult swaps in a new list rather than editing
     * the old one.
     */
    private static ArrayList<int[]> GAIDWithIntensityGreaterThanOneList = new ArrayList<int[]>();

    private static String RADARTAG ="RADARTHREAT";
    private static String LIVEALERTTAG ="LIVEALERTREPORT";
    private static liveAlertParameters RadarThreat = new liveAlertParameters();

    /**
     * Set when a map or current-location area query is built; onPostExecute subtracts it from the
     * reply time to get a duration in seconds.
     */
    long startTime;
    private CountDownTimer ThreatAreaUpdateTimer;

    /**
     * Only builds the refresh timer; the timer is started by AreaQuery, not here.
     */
    public TLTServerHelper()
    {
        // When the timer runs out, the threats around the current location are queried again
        ThreatAreaUpdateTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onFinish() {
                // Skips the refresh when there is no location fix yet. Calling AreaQuery from here
                // cancels this same timer and starts it again while the app is in the foreground,
                // so push refreshes repeat every two minutes.
                Location cLoc = CobraLocationManager.getInstance().getCurrentLocation();
                if (cLoc != null) {
                    GridCoordinate currentGAID = ThreatGrid.returnCurrentGAID(cLoc.getLatitude(), cLoc.getLongitude());
                    AreaQuery(true, currentGAID, AREA_QUERY_CMD_TYPE_PUSH);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
    }

    /**
     * Creates the shared instance on the first call, which also builds its refresh timer, and
     * returns the same object on every later call.
     */
    public static TLTServerHelper getInstance()
    {
        if (_instance == null)
            _instance = new TLTServerHelper();

        return _instance;
    }
    /**
     * Returns the release string from Build, or an empty string if reading it throws;
     * SubscriptionCheckNew puts it in the device information JSON.
     */
    public static String getAndroidVersion() {
        String version = "";
        try {
            version = String.valueOf(android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Avoids repeating the maker when the model already starts with it. Maker "abc" with model
     * "abc 5" gives capitalize("abc 5") = "Abc 5", while model "Z5" gives "Abc Z5". The startsWith
     * test is case-sensitive, so "ABC" with model "abc 5" gives "ABC abc 5".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {

            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Formats the default display's pixel size as the width, an upper-case X and the height, for
     * example 1080X2340, for the device information JSON.
     */
    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return width + "X" + height;
    }

    /**
     * Upper-cases the first letter at the start and the first letter after any whitespace, and
     * leaves every other character as it is. "abc def" becomes "Abc Def". Because a non-letter
     * does not clear the flag, "1a" becomes "1A". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {

        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }
    /**
     * Parses the query part of a full URL into decoded key and value pairs, kept in the order they
     * appear; a repeated key keeps its last value. For the query tp=66&q1=9 the map is {tp=66,
     * q1=9}. On any failure it returns the pairs read so far. A malformed URL or a URL with no
     * query gives an empty map, and a pair with no '=' throws and ends the parsing.
     */
    public static Map<String, String> splitQuery(String url) throws UnsupportedEncodingException
    {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        try
        {
            URL u = new URL(url);

            String query = u.getQuery();
            String[] pairs = query.split("&");
            for (String pair : pairs)
            {
                int idx = pair.indexOf("=");
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }
        catch (Exception ex)
        {

        }
        return query_pairs;
    }
    /**
     * Reports whether a report with this type and first qualifier is in the alert history list,
     * reading tp and q1 back out of each stored URL. A stored URL without either key makes
     * Integer.valueOf throw, which ends the search and returns false, even if a later entry would
     * have matched.
     */
    public static boolean cmdavailable(int threatype , int threatqual)
    {
        boolean m_cmdavailable =false;
        try
        {
            for(int i = 0; i < m_TLTAlertHistoryCmdQueue.size(); i++
                    )
            {
                Map<String, String> map = splitQuery(m_TLTAlertHistoryCmdQueue.get(i).m_strURL);
                int qthreatype = Integer.valueOf(map.get("tp"));
                int qqual1 = Integer.valueOf(map.get("q1"));

                if (threatype == Integer.valueOf(qthreatype) && threatqual == qqual1)
                {
                    m_cmdavailable = true;
                    return m_cmdavailable;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return m_cmdavailable;

    }

    /**
     * Builds the push-token registration URL with the current grid coordinate and queues it; with
     * no location fix, nothing is queued. The p value is "yes" only while a detector is connected,
     * and n is "yes" only when the shared-location setting equals 111.
     */
    public void RegisterPushTokenWithTLT(String strRegistrationToken)
    {
        Logger.d(TAG, "RegisterPushTockenWithTLT");

        int iSettingValue = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name());
        String strsharedlocation = "no";
        if(iSettingValue == 111)
        {
            strsharedlocation = "yes";
        }
        String strConnectDetector = "yes";
        if(!BTData.isDeviceConnected())
        {
            strConnectDetector = "no";
        }
        Location cLoc = CobraLocationManager.getInstance().getCurrentLocation();
        if(cLoc!=null)
        {
            GridCoordinate currentGAID = ThreatGrid.returnCurrentGAID(cLoc.getLatitude(), cLoc.getLongitude());
            // Locale.US keeps the %d digits in ASCII whatever the device language is. The five gid
            // numbers are region x, region y, density, area x and area y from returnCurrentGAID.
            String registerURL = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Register?s=%s&t=%s&m=androidgcm&p=%s&n=%s&gid=%d,%d,%d,%d,%d", RegistrationManager.getAID(),
                    strRegistrationToken, strConnectDetector, strsharedlocation, currentGAID.region.x, currentGAID.region.y, currentGAID.density, currentGAID.area.x, currentGAID.area.y);

            Logger.i(TAG, "CL: RegisterPushToken urlString = " + registerURL);
            // Replies to this command type go to ProcessGCMRegistrationResults, which broadcasts
            // only when the reply contains "true".
            AddToCmdQueue(getInstance().new TLTCmdObject(CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION, registerURL));
        }
    }
    /**
     * Queues an account deletion that doInBackground sends as an HTTP DELETE.
     * processdeleteaccountResult then decides success or failure by comparing the whole reply
     * text.
     */
    public void deleteaccount()
    {
        String deleteaccount = "https://api.example/api/3.0/DeleteUser/?aid="+RegistrationManager.getAID();

        AddToCmdQueue(getInstance().new TLTCmdObject(DELETE_ACCOUNT_TLT, deleteaccount));
    }
    /**
     * Sends the registration request with no token and with p and n both set to "no"; close calls
     * it. It uses the same command type as token registration, so its reply goes through the same
     * handler.
     */
    private void deregisterPushTokenWithTLT()
    {
        Logger.d(TAG, "DeregisterPushTockenWithTLT");

        String strDeRegistrationToken = "no";
        String preference = "no";

         String deregisterURL = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Register?s=%s&m=androidgcm&p=%s&n=%s", RegistrationManager.getAID(),
                    strDeRegistrationToken, preference);

            Logger.i(TAG,"CL: deregisterPushTokenWithTLT urlString = " + deregisterURL);
            AddToCmdQueue(getInstance().new TLTCmdObject(CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION, deregisterURL));

    }
    /**
     * Queues a plain registration carrying the account id and the detector and shared-location
     * flags. Unlike RegisterPushTokenWithTLT, it needs no location and sends no token.
     */
    public void ClientRegistrationRequest()
    {
        Logger.d(TAG, "ClientRegistrationRequest");

        String strPackageID = new String();

        int iSettingValue = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name());
        String strsharedlocation = "no";
        if(iSettingValue == 111)
        {
            strsharedlocation = "yes";
        }
        String strConnectDetector = "no";
        if(BTData.isDeviceConnected())
        {
            strConnectDetector = "yes";
        }
        String registerURL = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Register?s=%s&m=androidgcm&p=%s&n=%s", RegistrationManager.getAID(),
                strConnectDetector, strsharedlocation);

        Logger.i(TAG, "CL: Register urlString = " + registerURL);
        AddToCmdQueue(new TLTCmdObject(CLIENT_REGISTRATION_CMD_TYPE, registerURL));
    }


    /**
     * Queues three separate UserInfo requests, one per field, all as EMAIL_REGISTRATION_CMD_TYPE
     * POSTs. Each accepted reply moves userDataCollectionState one step, so three accepted replies
     * take it from one GET call, to two, to accepted.
     */
    public void UserInformationQuery(String strEmail, String strFirstName, String strLastName, boolean bContactOptIn)
    {
        String firstNameUrl = String.format(Locale.US, DEFAULT_THREAT_SERVER + "UserInfo?email=%s&key=%s&value=%s&binary=%s", strEmail, "first_name", strFirstName, "no");
        String lastNameUrl = String.format(Locale.US, DEFAULT_THREAT_SERVER + "UserInfo?email=%s&key=%s&value=%s&binary=%s", strEmail, "last_name", strLastName, "no");
        String strConactOptIn;
        if(bContactOptIn)
            strConactOptIn = "true";
        else
            strConactOptIn = "false";
        String contactOptInUrl = String.format(Locale.US, DEFAULT_THREAT_SERVER + "UserInfo?email=%s&key=%s&value=%s&binary=%s", strEmail, "contact_opt_in", strConactOptIn, "no");

        Logger.i(TAG, "CL: UserInformationQuery urlString = " + contactOptInUrl);
        Logger.i(TAG, firstNameUrl);
        Logger.i(TAG, lastNameUrl);
        Logger.i(TAG, contactOptInUrl);
        // Set before queueing so that the first accepted reply falls into the default case of the
        // state switch and counts as the first accepted call.
        userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataSentAwaitingResponse;
        AddToCmdQueue(getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, firstNameUrl));
        AddToCmdQueue(getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, lastNameUrl));
        AddToCmdQueue(getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, contactOptInUrl));
    }
    /**
     * Queues one registration POST with the user fields percent-encoded by Uri.encode. The aid
     * value here is a hash made from the user name by makeRegistrationHash, not the stored account
     * id.
     */
    public void UserRegistrationQuery(String strUserName,String strPassword,String strFirstName,String strLastName,
                                      String strAID,boolean bIsNotify)
    {
        String strIsNotifyLogin;
            if(bIsNotify)
                strIsNotifyLogin = "true";
            else
                strIsNotifyLogin = "false";

        String strUserRegistration = String.format(Locale.US, DEFAULT_THREAT_SERVER +"UserRegistration?UserName=%s&Password=%s&FirstName=%s&LastName=%s&IsNotify=%s&&aid=%s",
                Uri.encode(strUserName),Uri.encode(strPassword),Uri.encode(strFirstName),Uri.encode(strLastName),strIsNotifyLogin,RegistrationManager.makeRegistrationHash(strUserName));
        userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataSentAwaitingResponse;
        AddToCmdQueue(getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, strUserRegistration));
    }
    /**
     * Queues an authentication request identified by the stored account id. onPostExecute passes
     * its reply to ProcessLoginSubmittedResults and, whether the reply is missing, an error or a
     * success, also queues the DRIVE_SMARTER_LOGIN request.
     */
    public void UserLoginQuery(String strUserName,String strPassword)
    {
        String strUserLogin = String.format(Locale.US, DEFAULT_THREAT_SERVER +"UserAuthentication?aid=%s",
                RegistrationManager.getAID());
        Logger.i(TAG,"CL: UserInformationQuery urlString = " + strUserLogin);
        Logger.i(TAG,strUserLogin);
        userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataSentAwaitingResponse;
        AddToCmdQueue(getInstance().new TLTCmdObject(LOGIN_CMD_TYPE, strUserLogin));
    }
    /**
     * Builds a login request from the email and password held in the persistent store, so those
     * must have been saved before this is called. Its reply goes to
     * ProcessDriveSmarterLoginSubmittedResults, which stores a token.
     */
    public void DriveSmarterUserLoginQuery()
    {
        String strUserLogin = String.format(Locale.US, DRIVE_SMARTER +"v1/user/login?singleToken=true&email=%s&password=%s",
                PersistentStoreHelper.getSubmittedEmail(), PersistentStoreHelper.getLoginSubmittedPassword());
        AddToCmdQueue(getInstance().new TLTCmdObject(DRIVE_SMARTER_LOGIN, strUserLogin));
    }
    /**
     * Queues a password reset for the encoded email. Every outcome sends a FORGOTPW_RESULT
     * broadcast, with an empty result when no reply arrived.
     */
    public void ForgotPasswordQuery(String strEmail)
    {
        String forgotpwUrl = String.format(Locale.US, DEFAULT_THREAT_SERVER +"ForgotPassword?Email=%s",Uri.encode(strEmail));
        Logger.i(TAG,"CL: ForgotPasswordQuery urlString = " + forgotpwUrl);
        Logger.i(TAG,forgotpwUrl);
        AddToCmdQueue(getInstance().new TLTCmdObject(FORGOTPW_CMD_TYPE,forgotpwUrl));
    }
    /**
     * Queues the device name list request; a clean reply refreshes the name lists in ConstantCodes
     * through ProcessDeviceListResults.
     */
    public void GetDeviceList()
    {
        String deviceListURL = String.format(Locale.US, DEFAULT_THREAT_SERVER +"get_devices");
        Logger.i(TAG,"CL: get_devices urlString = " + deviceListURL);
        Logger.i(TAG,deviceListURL);
        AddToCmdQueue(getInstance().new TLTCmdObject(DEVICE_LIST_CMD_TYPE,deviceListURL));
    }
    /**
     * Queues the notification opt-in change, which is sent as a POST. Every outcome sends
     * MYACCOUNT_RESULT, with an empty result when no reply arrived.
     */
    public void MyAccountUpdateQuery(boolean Bnotify)
    {
        String bIsNotify;
        if(Bnotify)
            bIsNotify = "true";
        else
            bIsNotify = "false";

        String forgotpwUrl = String.format(Locale.US, DEFAULT_THREAT_SERVER +"UpdateOptInOut?IsNotify=%s", bIsNotify);
        Logger.i(TAG,"CL: MyAccountUpdateQuery urlString = " + forgotpwUrl);
        Logger.i(TAG,forgotpwUrl);
        AddToCmdQueue(getInstance().new TLTCmdObject(MY_ACCOUNT_CMD_TYPE,forgotpwUrl));
    }
    /**
     * Queues a code check against the QR server. Validate and redeem replies, null ones included,
     * go straight into QR_VALIDATE or QR_REDEEM broadcasts for receivers to interpret.
     */
    public void QrValidate(String strUserEmail , String strQRCode, String subscriptions, int language)
    {
        String QrCodeUrl = String.format(Locale.US, QR_SERVER_URL +"validate/?user=%s&code=%s&subscriptions=%s&language=%s", strUserEmail,strQRCode,subscriptions,language);
        Logger.i(TAG,"CL: QR Validate urlString = " + QrCodeUrl);
        Logger.d("QRCODE ",QrCodeUrl);
        AddToCmdQueue(getInstance().new TLTCmdObject(QR_VALIDATE,QrCodeUrl));
    }
    /**
     * Same as QrValidate, but on the redeem path with the QR_REDEEM broadcast; both commands are
     * sent as POST.
     */
    public void QrRedeem(String strUserEmail , String strQRCode, String subscriptions, int language)
    {
        String QrCodeUrl = String.format(Locale.US, QR_SERVER_URL +"redeem/?user=%s&code=%s&subscriptions=%s&language=%s", strUserEmail,strQRCode,subscriptions,language);
        Logger.i(TAG,"CL: QR redeem urlString = " + QrCodeUrl);
        Logger.d("QRCODE ",QrCodeUrl);
        AddToCmdQueue(getInstance().new TLTCmdObject(QR_REDEEM,QrCodeUrl));
    }

    /**
     * Queues a fixed manual threat report with hard-coded values and skips ThreatVectorReport, so
     * this command is not added to the alert history list.
     */
    public void testing()
    {
        AddToCmdQueue(getInstance().new TLTCmdObject(THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL, "https://dev.example/api/3.0/ReportGET1?aid=YOUR_AID&ti=2020.05.20-05:18:51&lats=23.070747&lons=72.554642&late=23.070747&lone=72.554642&p=1&h=150&s=0&f=24251&tp=66&q1=9&q2=0&st=31&pl=Android&dt=Max360c"));

    }

    /**
     * Shorter form that sends an empty serial number in the sn parameter.
     */
    public void ThreatVectorReport(double startLat, double startLon, double endLat, double endLon, int iThreatType, int iQ1,
                                    int iQ2, int iPrecision, int iHeading, int iSpeed, int iCmdType, float frequency, int signalstrength,String platform)
    {
        Logger.d(TAG, "ThreatVectorReport" + iQ1 + "---" + iQ2);
        ThreatVectorReport(startLat, startLon, endLat, endLon, iThreatType, iQ1, iQ2, iPrecision, iHeading, iSpeed, iCmdType,frequency,signalstrength,platform,"");
    }
    /**
     * Formats a report URL and queues it under the caller's command type, and also records the
     * same command in the alert history list. Coordinates are narrowed to float and printed by %f
     * with six decimals, and the frequency is truncated to an int, so 24251.9 is sent as 24251.
     */
    public void ThreatVectorReport(double startLat, double startLon, double endLat, double endLon, int iThreatType, int iQ1,
                                   int iQ2, int iPrecision, int iHeading, int iSpeed, int iCmdType, float frequency, int signalstrength,String platform, String SN)
    {
        Logger.d(TAG, "ThreatVectorReport" + iQ1 + "---" + iQ2);

        // Taken when the report is built, not when it is sent, so a report that waits in the queue
        // keeps its creation time.
        String strTimeStamp = DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(System.currentTimeMillis(), true);
          String strThreatVectorReportString = String.format(Locale.US, DEFAULT_THREAT_SERVER
                    + "ReportGET1?aid=%s&ti=%s&lats=%f&lons=%f&late=%f&lone=%f&p=%d&h=%d&s=%d&f=%d&tp=%d&q1=%d&q2=%d&st=%d&pl=%s&sn=%s",
                    RegistrationManager.getAID(),strTimeStamp, (float) startLat, (float) startLon, (float) endLat, (float) endLon, iPrecision, iHeading, iSpeed,(int) frequency,iThreatType,iQ1,iQ2,signalstrength,platform,SN);

        Logger.eS("ReportGET1",strThreatVectorReportString);
        TLTCmdObject cmd = getInstance().new TLTCmdObject(iCmdType, strThreatVectorReportString);
        AddToCmdQueue(cmd);
        // Added to the history list even when AddToCmdQueue skipped the command because an
        // identical URL was already queued.
        m_TLTAlertHistoryCmdQueue.add(cmd);

    }

    /**
     * Requests the region list; a clean reply replaces the density table that getDensityOfRegion
     * and AreaQuery callers rely on.
     */
    public void RegionsQuery()
    {
        Logger.d(TAG, "RegionsQuery");
        String strRegionsQuery = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Regions?aid=%s", RegistrationManager.getAID());
        Logger.i(TAG, strRegionsQuery);
        Logger.i(TAG,"CL: RegionsQuery urlString = " + strRegionsQuery);

        AddToCmdQueue(getInstance().new TLTCmdObject(REGIONS_QUERY_CMD_TYPE, strRegionsQuery));
    }

    /**
     * Builds one of three area requests, queues it and restarts the two-minute refresh timer. Any
     * other command type returns early, but only after the timer has been cancelled, so such a
     * call also stops the periodic refresh. The push type uses AreaThreatUpdate with the full grid
     * coordinate, while the map and current-location types use Areas_chain.
     */
    public void AreaQuery(boolean bGetThreats, GridCoordinate Gaid, int iCmdType)
    {
        try {
            String strGetThreats;
            Logger.d(TAG, "AreaQuery");
            Logger.i(TAG, "Cancel Countdown Timer 2");
            // Cancelled first so that only one countdown is pending; it is started again at the
            // end only when a request was queued and the app is in the foreground.
            ThreatAreaUpdateTimer.cancel();
            if (iCmdType != AREA_QUERY_CMD_TYPE_MAP && iCmdType != AREA_QUERY_CMD_TYPE_CUR_LOC && iCmdType != AREA_QUERY_CMD_TYPE_PUSH) {
                return;
            }


            if (bGetThreats) {
                strGetThreats = "yes";
            } else {
                strGetThreats = "no";
            }

            String strAreaQuery;

            if(iCmdType == AREA_QUERY_CMD_TYPE_PUSH){
                // The push form sends tkn as a fixed "0" and t as yes or no. In both forms aid
                // carries the subscription manager's active id and sid carries the registration
                // id.
                strAreaQuery = String.format(Locale.US, DEFAULT_THREAT_SERVER + "AreaThreatUpdate?aid=%s&tkn=%s&t=%s&gid=%d,%d,%d,%d,%d&rid=%s&sid=%s", SubscriptionManager.getActiveID(),"0",
                        strGetThreats, Gaid.region.x, Gaid.region.y, Gaid.density, Gaid.area.x, Gaid.area.y,Utility.getRidForThreatQuery(),RegistrationManager.getAID());
            }
            else {
                // Timing starts only for map and current-location queries; push replies are not
                // timed.
                startTime = System.currentTimeMillis();

                // Density decides how much of the grid coordinate is sent. Density 3 sends all
                // five numbers (rx, ry, 3, ax, ay), while density 1 or less sends only the region
                // pair rx, ry.
                if (Gaid.density > 1) {
                    strAreaQuery = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Areas_chain?aid=%s&t=%s&gid=%d,%d,%d,%d,%d&rid=%s&sid=%s", SubscriptionManager.getActiveID(), strGetThreats,
                            Gaid.region.x, Gaid.region.y, Gaid.density, Gaid.area.x, Gaid.area.y,Utility.getRidForThreatQuery(),RegistrationManager.getAID());
                } else
                    strAreaQuery = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Areas_chain?aid=%s&t=%s&gid=%d,%d&rid=%s&sid=%s", SubscriptionManager.getActiveID(), strGetThreats,
                            Gaid.region.x, Gaid.region.y,Utility.getRidForThreatQuery(),RegistrationManager.getAID());
            }
            Logger.i(TAG, strAreaQuery);
            Logger.i(TAG, "CL: AreaQuery urlString = " + strAreaQuery);
            Logger.i(TAG, "CL: AreaQuery querySource = " + iCmdType);
            AddToCmdQueue(getInstance().new TLTCmdObject(iCmdType, strAreaQuery));
            // The periodic refresh runs only while the application reports that it is in the
            // foreground.
            if(mainApp.isAppInForeground.get()) {
                ThreatAreaUpdateTimer.start();
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Chooses the URL by subscription type. "monthlyDET" adds the detector model and serial
     * number. "QRsubscription" sends the QR code in place of the stored receipt and switches the
     * command to SUBSCRIBE_QR_TYPE_TLT. Any other type sends the stored subscription receipt. All
     * three forms go out as POST.
     */
    public void Subscribe(String strSubscriptionType,int duration,String Qrcode)
    {
        Logger.d(TAG, "Subscribe");
        String strSubscriptionRequest = new String();
        int subscriptionTypeForTltObject = SUBSCRIBE_CMD_TYPE_PAID_TLT;

        if(strSubscriptionType.equalsIgnoreCase("monthlyDET"))
        {
            strSubscriptionRequest = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Subscribe?aid=%s&type=%s&mt=android&receipt=%s&duration=%s&annid=%s&mno=%s&serial_number=%s",
                    RegistrationManager.getAID(),strSubscriptionType,RegistrationManager.getGoogleSubscriptionReceipt(),duration,SubscriptionManager.getActiveID(),DetectorData.getModelNum(),DetectorData.getSNnumber());
        }
        else if(strSubscriptionType.equalsIgnoreCase("QRsubscription")){
            strSubscriptionRequest = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Subscribe?aid=%s&type=%s&mt=android&receipt=%s&duration=%s&annid=%s",
                    RegistrationManager.getAID(),strSubscriptionType,Qrcode,duration,SubscriptionManager.getActiveID());
            subscriptionTypeForTltObject = SUBSCRIBE_QR_TYPE_TLT;
        }
        else
        {
            strSubscriptionRequest = String.format(Locale.US, DEFAULT_THREAT_SERVER + "Subscribe?aid=%s&type=%s&mt=android&receipt=%s&duration=%s&annid=%s",
                    RegistrationManager.getAID(),strSubscriptionType,RegistrationManager.getGoogleSubscriptionReceipt(),duration,SubscriptionManager.getActiveID());
        }

        Logger.i(TAG,"CL: Subscribe urlString = " + strSubscriptionRequest);
        AddToCmdQueue(getInstance().new TLTCmdObject(subscriptionTypeForTltObject, strSubscriptionRequest));
        // Records which paid type the reply handlers should report. Only "monthly" and "annual"
        // map to SUB_TYPE_PAID_TLT; every other type, monthlyDET and QR included, maps to
        // SUB_TYPE_PAID_US_TLT.
        if( strSubscriptionType.equalsIgnoreCase("monthly") || strSubscriptionType.equalsIgnoreCase("annual") )
        {
            Logger.i(TAG,"CL: set subType = ConstantCodes.SUB_TYPE_PAID_TLT = " + ConstantCodes.SUB_TYPE_PAID_TLT);
            SubscriptionManager.setPaidSubscriptionTLTObjectType(ConstantCodes.SUB_TYPE_PAID_TLT);
        }
        else
        {
            Logger.i(TAG,"CL: set subType = ConstantCodes.SUB_TYPE_PAID_US_TLT = " + ConstantCodes.SUB_TYPE_PAID_US_TLT);
            SubscriptionManager.setPaidSubscriptionTLTObjectType(ConstantCodes.SUB_TYPE_PAID_US_TLT);
        }
        Logger.i(TAG, "CL: get subType = " + SubscriptionManager.getPaidSubscriptionTLTObjectType());
    }

    /**
     * Queues a GetAllSubscription check. While issubscriptioncall is false, the request also
     * carries a JSON of phone model, OS release, screen size and fixed platform, brand and app
     * values, and the flag is then set so later checks send the account id alone. A JSON or
     * encoding failure is swallowed and nothing is queued. Back-to-back calls that produce the
     * same URL queue only one request.
     */
    public void SubscriptionCheckNew()
    {
        String strSubscriptionCheck = new String();
        String strSubscriptionCheckUrl = "";
        JSONObject requestBody = new JSONObject();


        try {
            requestBody.put("ph_m", TLTServerHelper.getDeviceName()); //phone model
            requestBody.put("os_v", TLTServerHelper.getAndroidVersion()); //os version
            requestBody.put("ph_p", 1); //phone platform
            requestBody.put("ph_r", TLTServerHelper.getScreenResolution(CobraApplication.getAppContext())); //screen resolution
            requestBody.put("brnd", 1); //brand
            requestBody.put("app_v", "5.1.77"); //app version

            if (!issubscriptioncall) {
                issubscriptioncall = true;
                // URLEncoder escapes the JSON so its braces, quotes and commas travel as one query
                // value.
                strSubscriptionCheckUrl = String.format(Locale.US, DEFAULT_THREAT_SERVER +
                        "GetAllSubscription?aid=%s&info=%s", RegistrationManager.getAID(), URLEncoder.encode(requestBody.toString(), "UTF-8"));
            } else {
                strSubscriptionCheckUrl = String.format(Locale.US, DEFAULT_THREAT_SERVER + "GetAllSubscription?aid=%s", RegistrationManager.getAID());
            }
            Logger.i(TAG,"CL: SubscriptionCheck urlString = " + strSubscriptionCheckUrl);
            AddToCmdQueue(getInstance().new TLTCmdObject(SUBSCRIPTION_CHECK_CMD_NEW, strSubscriptionCheckUrl));
        }
        catch (Exception e) {
        }


    }

    /**
     * Decides by substring. A reply containing "true" is accepted, and that test runs first, so a
     * reply containing both words is accepted. A reply with neither word changes nothing. Both
     * outcomes send REGISTRATION_RESULT with the isRegister flag.
     */
    private void ProcessUserEmailSubmittedResults(String strResults)
    {
        Logger.i(TAG,"User Submitted Registration " + strResults);
        if(strResults.contains("true"))
        {

            Logger.i(TAG,"ProcessUserEmailSubmittedResults 1");
            PersistentStoreHelper.setUserDataSubmited(true);
            // The awaiting state falls into default, so accepted replies walk the state to one GET
            // call, then two, then accepted. A further success after accepted falls into default
            // again and starts over at one.
            switch (userDataCollectionState)
            {
                case UserDataAcceptedOneGETCall:
                    Logger.i(TAG,"ProcessUserEmailSubmittedResults case 2");
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedTwoGETCalls;
                    break;
                case UserDataAcceptedTwoGETCalls:
                    Logger.i(TAG,"ProcessUserEmailSubmittedResults case 3");
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAccepted;
                    break;
                default:
                    Logger.i(TAG,"ProcessUserEmailSubmittedResults case 4");
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedOneGETCall;
                    break;
            }
            // This runs from onPostExecute on the main thread, where showing a Toast is allowed.
            Toast.makeText(CobraApplication.getAppContext(),
                    CobraApplication.getAppContext().getString( R.string.user_data_collected), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.REGISTRATION_RESULT.name());
            intent.putExtra("isRegister",true);
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
        }
        else if(strResults.contains("false"))
        {
            PersistentStoreHelper.setUserDataSubmited(false);

            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.REGISTRATION_RESULT.name());
            intent.putExtra("isRegister",false);
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
            Logger.i(TAG,"ProcessUserEmailSubmittedResults case 5");
            Toast.makeText(CobraApplication.getAppContext(),
                    CobraApplication.getAppContext().getString( R.string.user_data_rejected), Toast.LENGTH_LONG).show();
            userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
        }
        Logger.i(TAG,"ProcessUserEmailSubmittedResults case 6");
    }
    /**
     * Each name list in ConstantCodes is replaced only when its array is present, so a reply with
     * one of the two keys leaves the other list as it was; an empty array clears its list. Entries
     * are stored in their toString form, and a reply that is not a JSON object is only logged.
     */
    private void ProcessDeviceListResults(String strResults)
    {
        try {
            JSONObject jsonObject = new JSONObject(strResults);
            JSONArray jsonArray =null;
            JSONArray radarDetectorList =null;

            if (jsonObject.has("Escort"))
                jsonArray = jsonObject.getJSONArray("Escort");
            if (jsonObject.has("Iradar"))
                radarDetectorList = jsonObject.getJSONArray("Iradar");
            if (jsonArray != null) {
                ConstantCodes.BT_DEVICE_NAMES_Escort.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ConstantCodes.BT_DEVICE_NAMES_Escort.add(jsonArray.get(i).toString());
                }
            }
            if (radarDetectorList != null) {
                ConstantCodes.BT_DEVICE_NAMES_iradar.clear();
                for (int i = 0; i < radarDetectorList.length(); i++) {
                    ConstantCodes.BT_DEVICE_NAMES_iradar.add(radarDetectorList.get(i).toString());
                }
            }

            Logger.i(TAG,"User Submitted login " + strResults);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Counts the reply as a success when it contains "true". It then reads the user object for
     * email, name parts, the notify flag and the p flag, and saves each to the persistent store. A
     * missing, empty or "NA" first name is replaced by the email with an empty last name, so the
     * saved display name becomes the email followed by a space. Every path ends with a
     * LOGIN_RESULT broadcast carrying the raw reply.
     */
    private void ProcessLoginSubmittedResults(String strResults) {
        Logger.i(TAG, "User Submitted login " + strResults);
        if (strResults.contains("true")) {
            Logger.d(TAG, "login Success");
            PersistentStoreHelper.setLoginDataSubmitted(true);
            String email = null;
            String  f= null, l= null,isnotify =null;
            // Flag 2 is saved when the user object has no p field. A non-numeric p throws inside
            // the try and skips writing fromLogin, but the state switch below still runs.
            String userSubcription = "2";
            try {
                JSONObject jsonObject = new JSONObject(strResults);
                JSONObject userObject = null;
                if (jsonObject.has("user"))
                    userObject = jsonObject.getJSONObject("user");

                if (userObject != null) {
                    if (userObject.has("email"))
                        email = userObject.getString("email");
                    Logger.d("ServerMail",email);

                    if (userObject.has("isnotify"))
                        isnotify = userObject.getString("isnotify");
                    if (userObject.has("f"))
                        f = userObject.getString("f");
                    if (userObject.has("l"))
                        l = userObject.getString("l");
                    if (f == null || f.equalsIgnoreCase("") || f.equalsIgnoreCase("NA")) {
                        f = email;
                        l = "";
                    }
                    PersistentStoreHelper.setFirstLast(f+" "+l);
                    Logger.d("setSubmittedEmail","TLTSERVER"+ email);
                    PersistentStoreHelper.setSubmittedEmail(email);
                    // The notify preference is changed only when the field is present; any value
                    // other than "true" turns it off.
                    if(isnotify!=null) {
                        if (isnotify.equals("true")) {
                            PersistentStoreHelper.setSubscribe(true);
                        } else {
                            PersistentStoreHelper.setSubscribe(false);
                        }
                    }
                    if (userObject.has("p"))
                        userSubcription = userObject.getString("p");
                    Log.e(TAG, "ProcessLoginSubmittedResults: "+userSubcription );
                    PersistentStoreHelper.setSubscriptionFlag(Integer.parseInt(userSubcription));
                    SharedPreferences sharedPreferences = CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("fromLogin",true).commit();
                    sharedPreferences.edit().putBoolean("fromLogin", true).apply();

                }
                Log.e(TAG, "ProcessLoginSubmittedResults: "+ strResults);

            }catch (Exception e){
                Log.e(TAG, "ProcessLoginSubmittedResults: "+e.getMessage() );
            }
            // Uses the same counter and the same step-through as the email registration handler,
            // so login and registration replies advance one shared state.
            switch (userDataCollectionState)
            {
                case UserDataAcceptedOneGETCall:
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedTwoGETCalls;
                    break;
                case UserDataAcceptedTwoGETCalls:
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAccepted;
                    break;
                default:

                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedOneGETCall;
                    break;
            }
            // The success toast is shown only when the stored ISLOGIN value is not 1.
            if (CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE).getInt(ISLOGIN,0)!=1){

                Toast.makeText(CobraApplication.getAppContext(), "Login Successful",Toast.LENGTH_LONG).show();
            }
        } else if (strResults.contains("false")) {
            Logger.d(TAG, "login fail");
            Toast.makeText(CobraApplication.getAppContext(), "Login Failed", Toast.LENGTH_LONG).show();
            userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
            PersistentStoreHelper.setLoginDataSubmitted(false);
        }
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.LOGIN_RESULT.name());
        intent.putExtra("result",strResults);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);

    }
    /**
     * Stores the jwtToken from the data object whenever the reply has a status field, whatever
     * that field's value. A null reply is skipped. A reply with no data object, or one that is not
     * JSON, throws and is only logged, so no token is stored.
     */
    private void ProcessDriveSmarterLoginSubmittedResults(String strResults) {
        try {
            Logger.i(TAG, "User Submitted login");
            if (strResults != null) {
                JSONObject jsonObject = new JSONObject(strResults);
                String status = null, jwtToken = null;

                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");
                if(status!=null) {
                    JSONObject driveSmarterObject = null;
                    if (jsonObject.has("data"))
                        driveSmarterObject = jsonObject.getJSONObject("data");

                    if (driveSmarterObject.has("jwtToken"))
                        jwtToken = driveSmarterObject.getString("jwtToken");
                    PersistentStoreHelper.setJWT(jwtToken);
                }
                Log.e(TAG, "ProcessLoginSubmittedResults");
            }

        }catch (Exception e){
            Log.e(TAG, "ProcessLoginSubmittedResults: "+e.getMessage() );
        }
    }
    
    /**
     * Returns true when the reply contains "true" and false in every other case, logging the reply
     * either way.
     */
    private boolean ProcessClientRegistrationResults(String strResults)
    {
        Logger.i(TAG,"Client Registration " + strResults);
        if(strResults.contains("true"))
        {
            return true;
        }
        else if(strResults.contains("false"))
        {
        }
        return false;
     }
    /**
     * Acts only while the stored subscription flag is 0 or 1. With any other flag, such as 2 after
     * an active subscription was seen, it returns false at once. That sends onPostExecute down its
     * failure branch, which notifies observers and, for paid and QR commands, queues another
     * check.
     */
    private boolean ProcessSubscribeResults(String strResults,int APICODE)
    {
        Log.d("subscription", "ProcessSubscribeResults");
        Logger.i(TAG,"Subscribe result " + strResults);

        if(PersistentStoreHelper.getSubscriptionFlag() == 0 || PersistentStoreHelper.getSubscriptionFlag() == 1) {
            if (strResults.contains("true")) {
                // A QR subscription success is announced with a QR_REDEEMPTION_CALL broadcast
                // instead of a toast.
                if(APICODE==SUBSCRIBE_QR_TYPE_TLT){
                    Intent intent = new Intent(ConstantCodes.CobraInternalMessages.QR_REDEEMPTION_CALL.name());
                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                            .sendBroadcast(intent);
                }
                else
                 Toast.makeText(CobraApplication.getAppContext(), "Subscription Registration Succeeded", Toast.LENGTH_LONG).show();

                return true;
            } else if (strResults.contains("false")) {
                Toast.makeText(CobraApplication.getAppContext(), "Subscription Registration Failed", Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }
    /**
     * Compares the whole reply text. Null or "false" broadcasts failure, "true" broadcasts
     * success, and any other text, such as a JSON body, sends no broadcast at all.
     */
    private void processdeleteaccountResult(String result){
        try {
            if(result == null || result.equals("false")){
                deletionFailed(result);
            }
            else if(result.equals("true")){
                deletionSuccess(result);

            }

        }catch (Exception e){
            deletionFailed("");

        }
    }
    /**
     * Broadcasts DELETE_ACCOUNT_FAIL with the raw reply in the extra, which is null when no reply
     * arrived.
     */
    private void deletionFailed(String result){
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.DELETE_ACCOUNT_FAIL.name());
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
    }
    private void deletionSuccess(String result){
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.DELETE_ACCOUNT_SUCCESS.name());
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
    }
    /**
     * Turns a single-subscription reply with days and type into a state and a sub-type, then
     * notifies observers. For the trial check, a trial type with days of 0 or more gives state 3
     * and a negative count gives 6, and the sub-type is 1. For the paid check, monthlySLVD gives
     * 0, annualSLVD gives 0 with sub-type 1, any other type except "none" gives 0, and "none"
     * keeps 2. A reply missing days or type throws, and no observer is notified.
     */
    private void ProcessSubscriptionCheckResults(String strResults,int iCmdType)
    {
        Log.d("subscription", "ProcessSubscribeResults");
        Logger.i(TAG,"SubscriptionCheck result " + strResults);
        Logger.i(TAG,"SubscriptionCheck CmdType = " + iCmdType);
        try
        {
            JSONObject jsonObject = new JSONObject(strResults);
            int daysRemaining = jsonObject.getInt("days");
            String strAccountType = jsonObject.getString("type");
            int iState = 2;
            int iSubType = 0;
            switch(iCmdType)
            {
                case SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL:
                    if(strAccountType.equalsIgnoreCase("trial"))
                    {
                        if(daysRemaining >= 0)
                        {
                            iState = 3;
                            hasCurrentsubscriptionInfo = true;
                        }
                        else
                            iState = 6;
                    }
                    iSubType = 1;
                    break;
                case SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT:
                    if(strAccountType.equalsIgnoreCase("monthlySLVD"))
                    {
                        hasCurrentsubscriptionInfo = true;
                        iState = 0;
                    }
                    else if(strAccountType.equalsIgnoreCase("annualSLVD"))
                    {
                        hasCurrentsubscriptionInfo = true;
                        iState = 0;
                        iSubType = 1;
                    }
                    else if(!strAccountType.equalsIgnoreCase("none"))
                    {
                        iState = 0;
                    }
                     break;
                default:
                    iState = 0;
                    break;
            }
            SubscriptionInfoObject info = new SubscriptionInfoObject(iState, iSubType, null, daysRemaining);
            setChanged();
            notifyObservers(info);

        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * Handles a manual report reply, or the no-connection text that onPostExecute passes in when
     * no reply came. radardata tries to read the text as JSON. A push area query for the current
     * grid is then queued so that changes near the position are fetched, and
     * GUI_MAP_THREAT_REPORT_DONE carries the raw text.
     */
    private void ProcessThreatVectorReportResults(String strResults)
    {
        Logger.i(TAG, "ThreatReportResult " + strResults);
        radardata(strResults);
        Location cLoc = CobraLocationManager.getInstance().getCurrentLocation();
        if (cLoc != null) {
            GridCoordinate currentGAID = ThreatGrid.returnCurrentGAID(cLoc.getLatitude(), cLoc.getLongitude());
            getInstance().AreaQuery(true, currentGAID, TLTServerHelper.AREA_QUERY_CMD_TYPE_PUSH);
        }

        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name());
        intent.putExtra("result",strResults);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);

    }
    /**
     * Reads only the first result entry. For types 66 through 69 it takes the first key under
     * add.t as the threat id, rounds the first two v values with fourprecisionvalue into the
     * shared liveAlertParameters, clears the error flag and updates the alert history database.
     * Non-JSON text, such as the no-connection message, throws and is logged without changing
     * liveAlertParameters.
     */
    private void radardata(String strResults){
            try {
                JSONObject jsonObject = new JSONObject(strResults);
                Logger.d(AlertHistoryTAG, "response " + jsonObject);
                JSONArray results;
                if (jsonObject.getBoolean("success")) {
                    results = jsonObject.getJSONArray("result");
                    JSONObject jsonObjectzero = results.getJSONObject(0);
                    int threat_type = jsonObjectzero.getInt("type");
                    if (threat_type == 66 || threat_type == 67 || threat_type == 68 || threat_type == 69) {
                        int qual1 = jsonObjectzero.getInt("q1");
                        int qual2 = jsonObjectzero.getInt("q2");
                        JSONObject jsonObjectone = jsonObject.getJSONObject("add");
                        JSONObject arrayofthreatjson = jsonObjectone.getJSONObject("t");
                        Iterator<String> keys = arrayofthreatjson.keys();
                        // Only the first id returned by keys() is used, even when the add.t object
                        // lists several threats.
                        Object threatID = keys.next();
                        JSONObject jsonObjecttwo = arrayofthreatjson.getJSONObject((String) threatID);

                        liveAlertParameters.threat_Q1 = qual1;
                        liveAlertParameters.threat_Q2 = qual2;
                        liveAlertParameters.threat_type = threat_type;
                        liveAlertParameters.threatID = Integer.valueOf((String) threatID);
                        liveAlertParameters.error = false;
                        JSONArray vectorarray = jsonObjecttwo.getJSONArray("v");
                        double threatLatitude = AlertHistoryDb.fourprecisionvalue(vectorarray.getDouble(0));
                        double threatLongitude = AlertHistoryDb.fourprecisionvalue(vectorarray.getDouble(1));

                        liveAlertParameters.threatLat = threatLatitude;
                        liveAlertParameters.threatLng = threatLongitude;
                        AlertClickListners.onThreatIdFound();
                        AlertHistoryDb.updatedatabase();

                        Logger.d(LIVEALERTTAG,"threat_Q1: " + qual1 + " threat_Q2: " + qual2 + "threat_type :" +threat_type +" threatID: " + threatID);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Hands parsing to AreaQueryProcessingTask on the thread pool, so the JSON work and the
     * database writes run off the main thread.
     */
    private void ProcessAreaQueryResults(String strResults)
    {
        Logger.i(TAG, "Areaquery Result " + strResults);
        Log.e(TAG, "ProcessAreaQueryResults: ");
        getInstance().new AreaQueryProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strResults);
    }
    /**
     * Same hand-off for the incremental push reply, which AreaPushThreatQueryProcessingTask turns
     * into add, update and delete lists.
     */
    private void ProcessAreaPushThreatQueryResults(String strResults)
    {

        getInstance().new AreaPushThreatQueryProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strResults);

    }
    /**
     * Parses one threat record. A missing required field throws JSONException and the record is
     * dropped. ch, hs, hd and pid are read in a separate try, so a missing one stops reading only
     * the rest of that group. The grid coordinate is computed from the threat's start point.
     */
    private void ProcessThreatQueryResults(String strResults)
    {
        Logger.i(TAG, "ThreatQuery Result " + strResults);
        ThreatObject cThreatObject = new ThreatObject();
        try
        {
            JSONObject jsonObject = new JSONObject(strResults);
            cThreatObject.m_RecordID = jsonObject.getInt("id");
            cThreatObject.m_ThreatType = jsonObject.getInt("tp");
            if (cThreatObject.m_ThreatType == 69)
                Log.e(TAG, "ProcessThreatQueryResults: "+cThreatObject.m_ThreatType );
            JSONArray qualifiers= jsonObject.getJSONArray("q");
            cThreatObject.m_ThreatQualifier1 = qualifiers.getInt(0);
            cThreatObject.m_ThreatQualifier2 = qualifiers.getInt(1);
            JSONArray vector = jsonObject.getJSONArray("v");
            cThreatObject.m_ThreatVector.startLatitude = vector.getDouble(0);
            cThreatObject.m_ThreatVector.startLongitude = vector.getDouble(1);
            cThreatObject.m_ThreatVector.endLatitude = vector.getDouble(2);
            cThreatObject.m_ThreatVector.endLongitude = vector.getDouble(3);
            cThreatObject.m_Precision = jsonObject.getInt("p");
            String strDateTime = jsonObject.getString("lst");
            cThreatObject.m_DateTime = DateTimeHelper.convertDateTimeStringToLongDateTime(strDateTime);
            JSONArray l = jsonObject.getJSONArray("l");
            // Level and certainty arrive as [value, decay] pairs. The value is read as a double
            // and truncated, so 2.9 becomes 2, while the decay is read as an int.
            cThreatObject.m_ThreatLevel = (int) l.getDouble(0);
            cThreatObject.m_ThreatLevelDecayTime = l.getInt(1);
            JSONArray c = jsonObject.getJSONArray("c");
            cThreatObject.m_Certainty = (int) c.getDouble(0);
            cThreatObject.m_CertaintyDecayTime = c.getInt(1);

            GridCoordinate currentGAID = ThreatGrid.returnCurrentGAID(cThreatObject.m_ThreatVector.startLatitude, cThreatObject.m_ThreatVector.startLongitude);
            cThreatObject.m_GAID[0] = currentGAID.region.x;
            cThreatObject.m_GAID[1] = currentGAID.region.y;
            cThreatObject.m_GAID[2] = currentGAID.density;
            cThreatObject.m_GAID[3] = currentGAID.area.x;
            cThreatObject.m_GAID[4] = currentGAID.area.y;

            try {
                cThreatObject.m_ch = jsonObject.getInt("ch");
                cThreatObject.hs = jsonObject.getInt("hs");
                cThreatObject.heading = jsonObject.getInt("hd");
                cThreatObject.m_ConectThreadId = jsonObject.getInt("pid");
            }
            catch (Exception e){}

            // Only types 64 through 69 are considered for storage; the others are parsed and then
            // dropped.
            if ((cThreatObject.m_ThreatType >= 64 && cThreatObject.m_ThreatType<=68) || cThreatObject.m_ThreatType ==69) {
                ArrayList< ThreatObject > threatObjectList = new ArrayList<ThreatObject>();
                threatObjectList.add(cThreatObject);
                if (cThreatObject.m_ThreatType == 69)
                    Log.e(TAG, "ProcessThreatQueryResults: "+cThreatObject.m_ThreatType );
                // Stored only when the grid area already has local threat data, so threats for
                // areas that have not been loaded are left out; the broadcast then names the
                // record id.
                if (ThreatStoreDBOpenHelper.getInstance().AreThreatsStoredLocally(currentGAID) == true){
                    ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(threatObjectList, null, null);
                Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
                intent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), cThreatObject.m_RecordID);
               LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(intent);
            }
          }
        }
        catch (JSONException jE)
        {
            jE.getMessage();
            jE.printStackTrace();
        }
    }
    /**
     * Expects an array of three-number rows [region x, region y, density]. After the first row the
     * shared field points at the new list, and later rows are appended to that same list. A
     * malformed row throws and stops the loop, leaving the rows read before it in place. A null,
     * empty or zero-length reply keeps the previous table.
     */
    public void ProcessRegionsQueryResult(String result)
    {
        Logger.i(TAG, "RegionQuery Result " + result);

        if(result != null && result.length() != 0)
        {
            try
            {
                JSONArray jsonArray = new JSONArray(result);

                ArrayList<int[]> gaidList = new ArrayList<int[]>();

                for(int i = 0; i < jsonArray.length(); i++)
                {
                    int[] gaidWithIntensity = new int[3];
                    gaidWithIntensity[0] = jsonArray.getJSONArray(i).getInt(0);
                    gaidWithIntensity[1] = jsonArray.getJSONArray(i).getInt(1);
                    gaidWithIntensity[2] = jsonArray.getJSONArray(i).getInt(2);
                    gaidList.add(gaidWithIntensity);


                    if(!gaidList.isEmpty()) {
                        GAIDWithIntensityGreaterThanOneList  = gaidList;
                    }
                }

            }
            catch(JSONException jE)
            {
                jE.printStackTrace();
            }
        }
    }

    /**
     * Skips a command whose URL equals one already waiting or running; otherwise it appends the
     * command and tries to start the head. Only the URL string is compared, so the same URL under
     * a different command type is also skipped. Any exception here is logged and the command is
     * not queued.
     */
    private void AddToCmdQueue(TLTCmdObject tempTLTCmdObject)
    {
        Logger.d(TAG, "AddToCmdQueue");
        boolean bDuplicateURL = false;
        try {
            // Pushes add commands from the GCM service's thread too, so the queue is read and
            // changed only under its own lock.
            synchronized (m_TLTCmdQueue) {
                for (int i = 0; i < m_TLTCmdQueue.size(); i++) {
                    if (tempTLTCmdObject.m_strURL.equals(m_TLTCmdQueue.get(i).m_strURL))
                        bDuplicateURL = true;
                }

                if (!bDuplicateURL) {
                    m_TLTCmdQueue.add(tempTLTCmdObject);
                    executecmd();
                }
            }
        }
        catch (Exception e)
        {
            Logger.d(TAG, e.getLocalizedMessage() +" because "+e.getCause());
        }
    }
    /**
     * Does nothing while the device is offline or the queue is empty. ExecuteFirstCommandInQueue
     * also does nothing while servercall shows a command already in flight.
     */
    public void executecmd()
    {
        synchronized (m_TLTCmdQueue) {
            if(NetworkHelper.isNetworkAvailable() && m_TLTCmdQueue.size()>0) {
                ExecuteFirstCommandInQueue();
            }
        }
    }
    /**
     * Both callers hold the queue lock when they call this. It passes the head to the task without
     * removing it, and onPostExecute later reads the same head with peek to learn which command
     * its reply belongs to. If the thread pool rejects the task, it waits two seconds and tries
     * once more; a second rejection is thrown to the caller.
     */
    private void ExecuteFirstCommandInQueue()
    {
        Logger.d(TAG, "ExecuteFirstCommandInQueue");
        if(!m_TLTCmdQueue.isEmpty())
        {
            if(!servercall) {
                servercall = true;
                TLTCommandTask cCmdTask = getInstance().new TLTCommandTask();
                // executeOnExecutor is available from API 11; on older releases execute() is used
                // instead.
                if (Build.VERSION.SDK_INT >= 11) {
                    try {
                        cCmdTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                m_TLTCmdQueue.peek());
                    } catch (RejectedExecutionException e) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        cCmdTask = getInstance().new TLTCommandTask();
                        cCmdTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                m_TLTCmdQueue.peek());
                    }
                } else {
                    cCmdTask.execute(m_TLTCmdQueue.peek());
                }
            }
        }
    }

    /**
     * Any reply without the word "error" gets NO_TLT_ERROR, except manual threat reports, which
     * handle the word "error" separately below. A reply containing "error" is parsed: result
     * "true" means no error, otherwise the first two entries of the error array give the code and
     * message. If that parsing fails, the code stays -1. Example: {"error":[5,"x"]} gives code 5,
     * SUBSCRIPTION_REQUIRED, with message "x".
     */
    private serverErrorCheck checkTLTError(String result, int iCmdType)
    {
        Logger.d(TAG, "CL: TLT Error Check. Result text = " + result + "-> iCmdType ->" + iCmdType);
        int iResponseCode = ERROR_JSON_PARSING_UNKNOWN;
        String strMessage = "";
        if (result.contains("error") && iCmdType != THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                // A reply whose result is "true" counts as clean even though the word "error"
                // appears somewhere in it.
                if (jsonObject.has("result") && jsonObject.getString("result").equals("true"))
                {
                    return new serverErrorCheck(NO_TLT_ERROR, "");
                }
                JSONArray errorArray = jsonObject.getJSONArray("error");
                iResponseCode = errorArray.getInt(0);
                strMessage = errorArray.getString(1);
                Log.e("error", jsonObject.optString("error"));
            }
            catch (JSONException jE)
            {
                jE.printStackTrace();
            }
        }
        else if (iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL)
        {
            try
            {
                // Manual report replies must parse as JSON with success set to true. Any other
                // reply keeps code -1, which matches none of the named error branches, so it is
                // only logged.
                if (new JSONObject(result).getBoolean("success"))
                {
                    iResponseCode = NO_TLT_ERROR;
                }
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            iResponseCode = NO_TLT_ERROR;
        }
        return new serverErrorCheck(iResponseCode, strMessage);
    }

    /**
     * Linear search of the regions table. A region that is not listed, and any lookup made before
     * the first regions reply, returns density 1, which makes AreaQuery send only the region pair.
     */
    public synchronized int getDensityOfRegion(int x, int y)
    {
        for (int i = 0; i < GAIDWithIntensityGreaterThanOneList.size(); i++)
        {
            if (x == GAIDWithIntensityGreaterThanOneList.get(i)[0] && y == GAIDWithIntensityGreaterThanOneList.get(i)[1])
            {
                return GAIDWithIntensityGreaterThanOneList.get(i)[2];
            }
        }
        return 1;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public synchronized ArrayList<int[]> getGAIDWithIntensityGreaterThanOneList()
    {
        return GAIDWithIntensityGreaterThanOneList;
    }

    /**
     * Queues the deregistration request, then removes every observer; the request is sent later by
     * the queue, after this method has returned.
     */
    public void close()
    {
        deregisterPushTokenWithTLT();
        deleteObservers();
    }

    /**
     * Queues the caller's URL unchanged; it is sent as GET because its type is not in the POST or
     * DELETE lists.
     */
    public void SpeedLimitData(String urlString)
    {
        Log.e(TAG, "CL: SpeedLimitData urlString = " + urlString);
        AddToCmdQueue(getInstance().new TLTCmdObject(SPEED_LIMIT_DATA, urlString));
    }

    /**
     * Reads an array of subscriptions, each with type, days and Expiry. Any entry with days above
     * 0, trial or not, sets hasCurrentsubscriptionInfo. Non-trial entries go to the active list,
     * with their expiry saved under the type name, or to the expired list. The stored type set and
     * the SUBSCRIPTION_RESPONSE_RECEIVED broadcast are written after the try, so they go out even
     * when parsing failed, carrying whatever was collected.
     */
    private void processSubscriptionResult(String result)
    {
        Log.e(TAG, "processSubscriptionResult: " + result);
        SharedPreferences sharedPreferences = CobraApplication.getAppContext().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, Context.MODE_PRIVATE);
        ArrayList<SubscriptionInfoObject> activeSubscriptionList = new ArrayList<>();
        ArrayList<SubscriptionInfoObject> expiredSubscriptionList = new ArrayList<>();
        ArrayList<String> activeSubscriptionTypes = new ArrayList<>();
        try
        {
            JSONArray jsonArray = new JSONArray(result);
            // SubscriptionCondition reads the server's answer through this flag: a running trial or paid subscription
            hasCurrentsubscriptionInfo = false;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String strType = jsonObject.optString("type");
                // optInt returns 0 when days is missing, so such an entry counts as expired.
                int daysRemaining = jsonObject.optInt("days");
                Log.e(TAG, "processSubscriptionResult: " + daysRemaining);
                if (daysRemaining > 0)
                    hasCurrentsubscriptionInfo = true;
                // Trial entries can set hasCurrentsubscriptionInfo but never enter the active or
                // expired lists.
                if (!strType.equalsIgnoreCase("trial"))
                {
                    String strExpiry = jsonObject.optString("Expiry");
                    SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(strType, strExpiry);
                    if (daysRemaining > 0)
                    {
                        sharedPreferences.edit().putString(strType, strExpiry).apply();
                        activeSubscriptionList.add(cSubscriptionInfoObject);
                        activeSubscriptionTypes.add(strType);
                        // The analytics event and the label change happen only when the stored
                        // label differs, so premium status is reported once until logout clears
                        // the label. With an empty stored email the event is skipped, but the
                        // label is still updated.
                        if (!PersistentStoreHelper.getFlurryUser().equals("Premium User"))
                        {
                            sharedPreferences.edit().putString(strType, strExpiry).apply();
                            HashMap<String, String> userDetails = new HashMap<>();
                            String submittedEmail = PersistentStoreHelper.getSubmittedEmail();
                            userDetails.put("User_Name", submittedEmail);
                            userDetails.put("Subscription Status", "Premium User");
                            if (!submittedEmail.equals(""))
                            {
                                FlurryManager.postFlurryAnayticService(CobraApplication.getAppContext(), "User_Details", userDetails, false);
                            }
                            PersistentStoreHelper.setFlurryUser("Premium User");
                        }
                    }
                    else
                    {
                        expiredSubscriptionList.add(cSubscriptionInfoObject);
                    }
                }
                // The flag is recomputed after every entry, not once after the loop. Example:
                // [trial, active paid] first sets 0 and the basic label, then sets 2, and
                // purgeOldLocalData runs on that step from 0 to 2. Because the active list only
                // grows, the flag stays 2 once any active entry has been seen.
                if (activeSubscriptionList.size() > 0)
                {
                    if (PersistentStoreHelper.getSubscriptionFlag() == 0 || PersistentStoreHelper.getSubscriptionFlag() == 1)
                    {
                        ThreatStoreDBOpenHelper.getInstance().purgeOldLocalData();
                    }
                    PersistentStoreHelper.setSubscriptionFlag(2);
                }
                else if (expiredSubscriptionList.size() > 0)
                {
                    PersistentStoreHelper.setSubscriptionFlag(1);
                }
                else
                {
                    if (!PersistentStoreHelper.getFlurryUser().equals("Basic User"))
                    {
                        HashMap<String, String> userDetails = new HashMap<>();
                        String submittedEmail = PersistentStoreHelper.getSubmittedEmail();
                        userDetails.put("User_Name", submittedEmail);
                        userDetails.put("Subscription Status", "Basic User");
                        if (!submittedEmail.equals(""))
                        {
                            FlurryManager.postFlurryAnayticService(CobraApplication.getAppContext(), "User_Details", userDetails, false);
                        }
                        PersistentStoreHelper.setFlurryUser("Basic User");
                    }
                    PersistentStoreHelper.setSubscriptionFlag(0);
                }
            }
        }
        catch (JSONException jE)
        {
            jE.printStackTrace();
        }
        // With a parse failure at the start, this stores an empty set and receivers get an empty
        // list.
        sharedPreferences.edit().putStringSet(ConstantCodes.SUBSCRIPTION_TYPE, new HashSet<>(activeSubscriptionTypes)).apply();
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_RESPONSE_RECEIVED.name());
        intent.putExtra("subscribeList", activeSubscriptionList);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Clears the saved login flag, email, password and analytics label, then writes ISLOGIN 2 and
     * isskipped 0 in the first-boot preferences. commit writes them before the method returns. The
     * login failure path calls this before it opens LoginActivity.
     */
    void logout()
    {
        PersistentStoreHelper.setLoginDataSubmitted(false);
        PersistentStoreHelper.setSubmittedEmail("");
        PersistentStoreHelper.setLoginSubmittedPassword("");
        PersistentStoreHelper.setFlurryUser("");
        SharedPreferences.Editor editor = CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE).edit();
        editor.putInt(ISLOGIN, 2);
        editor.putInt("isskipped", 0);
        editor.commit();
    }

    /**
     * Used when a manual report got no reply, to rebuild the shared live-alert values from the
     * report's own URL. For types 66 through 69 it copies tp, q1 and q2, sets threat id 0 with the
     * error flag on, and updates the alert history database. A URL without these keys throws, and
     * the exception is ignored.
     */
    public void radarerror(String URL)
    {
        try
        {
            Map<String, String> map = splitQuery(URL);
            String strThreatType = map.get("tp");
            String strQ1 = map.get("q1");
            String strQ2 = map.get("q2");
            if (Integer.valueOf(strThreatType) == 66 || Integer.valueOf(strThreatType) == 68
                    || Integer.valueOf(strThreatType) == 67 || Integer.valueOf(strThreatType) == 69)
            {
                liveAlertParameters.threat_Q1 = Integer.valueOf(strQ1);
                liveAlertParameters.threat_Q2 = Integer.valueOf(strQ2);
                liveAlertParameters.threat_type = Integer.valueOf(strThreatType);
                liveAlertParameters.threatID = 0;
                liveAlertParameters.error = true;
                AlertHistoryDb.updatedatabase();
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Runs one queued command: doInBackground performs the HTTP call on a pool thread, and
     * onPostExecute routes the reply on the main thread, removes the head and starts the next
     * command.
     */
    private class TLTCommandTask extends AsyncTask<TLTCmdObject, Void, String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Picks the HTTP method by command type. Registration, account update, QR, second-login
         * and subscribe commands are POSTs with a null body argument. Account deletion is a
         * DELETE, and everything else, including login, is a GET. Any exception thrown here leaves
         * the result null, which onPostExecute treats as no reply.
         */
        protected String doInBackground(TLTCmdObject... arg0)
        {
            String strResult = null;
            try
            {
                // The name stays on the pool thread after this task ends, until another task
                // renames it.
                Thread.currentThread().setName("TLTServerHelper HTTP Cmd");
                if(arg0[0].m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE || arg0[0].m_iCmdType == MY_ACCOUNT_CMD_TYPE ||
                        arg0[0].m_iCmdType == QR_REDEEM || arg0[0].m_iCmdType == QR_VALIDATE ||
                        arg0[0].m_iCmdType == DRIVE_SMARTER_LOGIN || arg0[0].m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL
                        || arg0[0].m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT ||
                        arg0[0].m_iCmdType == SUBSCRIBE_QR_TYPE_TLT) {
                    strResult = NetworkHelper.ExecuteNetworkHTTPPostRequest(arg0[0].m_strURL,null,arg0[0].m_iCmdType);
                    Log.e(TAG, "doInBackground: "+ strResult);
                } else if(arg0[0].m_iCmdType == DELETE_ACCOUNT_TLT){
                    strResult = NetworkHelper.ExecuteNetworkHTTPDeleteRequest(arg0[0].m_strURL,null,arg0[0].m_iCmdType);
                }
                else {

                try {
                    strResult = NetworkHelper.ExecuteNetworkHTTPGetRequest(arg0[0].m_strURL);
                    if(arg0[0].m_iCmdType==2){
                        Logger.d("LIVE API CALL","URL: "+arg0[0].m_strURL);
                    }
                    }catch (Exception e){
                        e.printStackTrace();
                    }}
            }
            catch(Exception e)
            {

            }

            return strResult;
        }
        /**
         * Sends GCM_REGID_REGISTERED_TLT only when the reply contains "true"; any other reply
         * produces no broadcast.
         */
        private void ProcessGCMRegistrationResults(String strResults)
        {
            if(strResults.contains("true"))
            {
                Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GCM_REGID_REGISTERED_TLT.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            try {
                super.onPostExecute(result);

                TLTCmdObject cTLTCmdObject = m_TLTCmdQueue.peek();
                 Logger.d(TAG, "urlstring onPostExecute :  "+   cTLTCmdObject.m_iCmdType +" "  +result   );
                //Check if result is good
                if(result == null)
                {
                    Logger.i(TAG,"Network Error From TLT");
                    // With no reply, this marks the data as not submitted, shows a message once
                    // per rejection, chosen by whether the device is offline, and sends
                    // REGISTRATION_RESULT with isRegister false.
                    if (cTLTCmdObject.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE) {
                        PersistentStoreHelper.setUserDataSubmited(false);
                        if (userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected) {
                            if (!NetworkHelper.isNetworkAvailable()) {
                                //no internet connection
                                Toast.makeText(CobraApplication.getAppContext(),
                                        CobraApplication.getAppContext().getString(R.string.NO_INTERNET_CONNECTION), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(CobraApplication.getAppContext(),
                                        CobraApplication.getAppContext().getString(R.string.user_data_rejected), Toast.LENGTH_LONG).show();
                            }
                            userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
                        }
                        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.REGISTRATION_RESULT.name());
                        intent.putExtra("isRegister", false);
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                    } else if (cTLTCmdObject.m_iCmdType == LOGIN_CMD_TYPE) {
                        // Even without a reply, the login failure is broadcast and the
                        // DRIVE_SMARTER_LOGIN request is still queued.
                        if (userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected) {
                            userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
                        }
                        PersistentStoreHelper.setLoginDataSubmitted(false);
                        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.LOGIN_RESULT.name());
                        intent.putExtra("result", result);
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        DriveSmarterUserLoginQuery();
                    } else if (cTLTCmdObject.m_iCmdType == DRIVE_SMARTER_LOGIN) {

                        ProcessDriveSmarterLoginSubmittedResults(result);

                    } else if (cTLTCmdObject.m_iCmdType == FORGOTPW_CMD_TYPE) {
                        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.FORGOTPW_RESULT.name());
                        intent.putExtra("result", "");
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                    } else if (cTLTCmdObject.m_iCmdType == MY_ACCOUNT_CMD_TYPE) {
                        Logger.i(TAG, "My account " + result);
                        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.MYACCOUNT_RESULT.name());
                        intent.putExtra("result", "");
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                    } else if (cTLTCmdObject.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL) {
                        // For a manual report with no reply, the live-alert values are rebuilt
                        // from the report URL. The report-done path with an offline or
                        // not-connected message runs only when getLastActiveScreen returns false.
                        boolean bLastActiveScreen = ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext());
                        radarerror(cTLTCmdObject.m_strURL);
                        if (!bLastActiveScreen) {
                            if (!NetworkHelper.isNetworkAvailable()) {
                                ProcessThreatVectorReportResults(CobraApplication.getAppContext().getString(R.string.NO_INTERNET_CONNECTION));
                            } else {
                                ProcessThreatVectorReportResults(CobraApplication.getAppContext().getString(R.string.network_not_connected));
                            }
                        }
                    } else if (cTLTCmdObject.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE) {
                        AddToCmdQueue(cTLTCmdObject);
                    } else if (cTLTCmdObject.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION) {
                        AddToCmdQueue(cTLTCmdObject);
                    } else if (cTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) {
                        // Without a reply to a trial subscribe, observers still receive state 0
                        // with sub-type 1.
                        SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(0, 1, null);
                        setChanged();
                        notifyObservers(cSubscriptionInfoObject);
                        AddToCmdQueue(cTLTCmdObject);
                    }
                    else if (cTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT || cTLTCmdObject.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT) {
                        //updating the subscriptionType
                        int iSubType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                        SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(0, iSubType, null);
                        setChanged();
                        notifyObservers(cSubscriptionInfoObject);
                        // add subscription call
                        AddToCmdQueue(cTLTCmdObject);
                        SubscriptionCheckNew();
                        if(cTLTCmdObject.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT && result==null)
                        {
                            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.NETWORK_ERROR.name());
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        }
                    }
                    else if (cTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL) {
                        SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(0, 1, null);
                        setChanged();
                        notifyObservers(cSubscriptionInfoObject);
                    }
                    else if (cTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT) {
                        int iSubType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                        SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(0, iSubType, null);
                        setChanged();
                        notifyObservers(cSubscriptionInfoObject);
                    }
                    else if (cTLTCmdObject.m_iCmdType == QR_VALIDATE || cTLTCmdObject.m_iCmdType == QR_REDEEM) {
                        // The result extra is null on this path, since no reply arrived.
                        Intent intent = null;
                        if (cTLTCmdObject.m_iCmdType == QR_REDEEM) {
                            intent = new Intent(ConstantCodes.CobraInternalMessages.QR_REDEEM.name());
                        } else {
                            intent = new Intent(ConstantCodes.CobraInternalMessages.QR_VALIDATE.name());
                        }
                        intent.putExtra("result", result);
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                                .sendBroadcast(intent);
                    } else if(cTLTCmdObject.m_iCmdType == DELETE_ACCOUNT_TLT){
                        processdeleteaccountResult(result);

                    }
                }
                else
                {
                    // Every non-null reply passes through checkTLTError before any handler sees
                    // it; NO_TLT_ERROR sends it to the success dispatch below.
                    serverErrorCheck cTLTError = checkTLTError(result, cTLTCmdObject.m_iCmdType);
                    if(cTLTError.responseCode == NO_TLT_ERROR)
                    {
                        Logger.i(TAG,"No TLT error");
                        if(cTLTCmdObject.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE) {
                            Logger.i(TAG,"EMAIL_REGISTRATION_CMD_TYPE");
                            ProcessUserEmailSubmittedResults(result);
                        }
                        else if (cTLTCmdObject.m_iCmdType == DEVICE_LIST_CMD_TYPE){
                            ProcessDeviceListResults(result);
                        }

                        else if(cTLTCmdObject.m_iCmdType == LOGIN_CMD_TYPE) {
                            ProcessLoginSubmittedResults(result);
                            DriveSmarterUserLoginQuery();
                        }
                        else if(cTLTCmdObject.m_iCmdType == DRIVE_SMARTER_LOGIN){

                            ProcessDriveSmarterLoginSubmittedResults(result);

                        }
                        else if(cTLTCmdObject.m_iCmdType == FORGOTPW_CMD_TYPE)
                        {
                            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.FORGOTPW_RESULT.name());
                            intent.putExtra("result",result);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        }
                        else if(cTLTCmdObject.m_iCmdType == MY_ACCOUNT_CMD_TYPE)
                        {
                            Logger.i(TAG,"My account " + result);
                            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.MYACCOUNT_RESULT.name());
                            intent.putExtra("result",result);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        }
                        else if(cTLTCmdObject.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE)
                        {
                            ProcessClientRegistrationResults(result);
                        }

                       else if (cTLTCmdObject.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION)
                        {
                            ProcessGCMRegistrationResults(result);
                        }
                        else if(cTLTCmdObject.m_iCmdType == REGIONS_QUERY_CMD_TYPE)
                        {
                            ProcessRegionsQueryResult(result);
                        }
                        else if(cTLTCmdObject.m_iCmdType == THREAT_QUERY_CMD_TYPE)
                        {
                            ProcessThreatQueryResults(result);
                        }
                        else if(cTLTCmdObject.m_iCmdType == AREA_QUERY_CMD_TYPE_MAP || cTLTCmdObject.m_iCmdType == AREA_QUERY_CMD_TYPE_CUR_LOC)
                        {
                            // Elapsed whole seconds since the area query was built, using integer
                            // division: a 2500 ms round trip gives 2.
                            long endtime = System.currentTimeMillis();
                            long duration = (endtime - startTime)/1000;

                            ProcessAreaQueryResults(result);
                        }
                        else if (cTLTCmdObject.m_iCmdType == AREA_QUERY_CMD_TYPE_PUSH)
                        {
                            Log.e(TAG, "urlstring Areaupdate Result: "+ result );
                            ProcessAreaPushThreatQueryResults(result);
                        }
                        else if(cTLTCmdObject.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL)
                        {
                            Log.e(TAG, "urlstring Vector report Result: "+ result );
                            ProcessThreatVectorReportResults(result);
                        }
                        else if(cTLTCmdObject.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_RADAR)
                        {
                        }
                        else if(cTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL || cTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT ||
                                cTLTCmdObject.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT)
                        {
                            //Process subscription registration results
                            if(cTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT || cTLTCmdObject.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT)
                            {
                                if(result==null){
                                    Intent intent = new Intent(ConstantCodes.CobraInternalMessages.NETWORK_ERROR.name());
                                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                                }
                            }
                            // On success a subscription check is queued at once to fetch the new
                            // state. On failure, observers are notified with the expected
                            // sub-type, and paid and QR subscriptions queue a check as well.
                            if (ProcessSubscribeResults(result,cTLTCmdObject.m_iCmdType))
                            {
                                //IF subscription registration succeeded, send subscription check command immediately
                                if (cTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) {
                                    Logger.i(TAG, "Trial Subscription Registration Succeeded");
                                    SubscriptionCheckNew();
                                } else {
                                    Logger.i(TAG, "Google Subscription registration Succeeded");
                                    SubscriptionCheckNew();
                                    Logger.i(TAG, "CL: isSubscriptionNeeded = " + SubscriptionManager.isSubscriptionNeeded());
                                    if( SubscriptionManager.isUKSubscription() == true)
                                    {
                                        SubscriptionCheckNew();
                                    }
                                }
                            }
                            else
                            {
                                //updating the subscription Type if subcription is failed
                                if (cTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) {
                                    SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(0, 1, null);
                                    setChanged();
                                    notifyObservers(cSubscriptionInfoObject);
                                } else if (cTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT || cTLTCmdObject.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT) {
                                    int iSubType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                                    Logger.i(TAG, "CL: subscribe fail, subType = " + iSubType);
                                    SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(0, iSubType, null);
                                    setChanged();
                                    notifyObservers(cSubscriptionInfoObject);
                                    SubscriptionCheckNew();
                                }
                            }
                        }
                        else if(cTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT || cTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL)
                        {
                            ProcessSubscriptionCheckResults(result,cTLTCmdObject.m_iCmdType);
                        }
                        else if(cTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_NEW)
                            {
                                Log.e(TAG, "SUBSCRIPTION_CHECK_CMD_NEW : "+ result );
                                processSubscriptionResult(result);
                            }
                        else if(cTLTCmdObject.m_iCmdType == QR_REDEEM || cTLTCmdObject.m_iCmdType == QR_VALIDATE){
                            Intent intent = null;
                            if(cTLTCmdObject.m_iCmdType == QR_REDEEM){
                                 intent = new Intent(ConstantCodes.CobraInternalMessages.QR_REDEEM.name());
                            }
                            else{
                                 intent = new Intent(ConstantCodes.CobraInternalMessages.QR_VALIDATE.name());

                            }
                            intent.putExtra("result",result);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        }
                        else if (cTLTCmdObject.m_iCmdType == DELETE_ACCOUNT_TLT) {
                            processdeleteaccountResult(result);
                        }

                    }
                    else
                    {
                        // An error code was found. The command type decides the user-facing
                        // reaction, then the code itself is logged. Only SUBSCRIPTION_REQUIRED on
                        // a current-location area query opens the subscription prompt.
                        Logger.i(TAG,"CL: error CmdType = " + cTLTCmdObject.m_iCmdType);
                        if(cTLTCmdObject.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE)
                        {
                            if (userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected) {
                                if (cTLTError.responseMessage != "") {
                                    Toast.makeText(CobraApplication.getAppContext(),
                                            cTLTError.responseMessage, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(CobraApplication.getAppContext(),
                                            CobraApplication.getAppContext().getString(R.string.user_data_rejected), Toast.LENGTH_LONG).show();
                                }
                                userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
                            }
                            PersistentStoreHelper.setUserDataSubmited(false);
                            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.REGISTRATION_RESULT.name());
                            intent.putExtra("isRegister", false);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        }
                        else if(cTLTCmdObject.m_iCmdType == LOGIN_CMD_TYPE)
                        {
                            DriveSmarterUserLoginQuery();
                            Logger.d(TAG, "login failed");
                            if (userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected) {
                                userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
                            }
                            PersistentStoreHelper.setLoginDataSubmitted(false);
                            // When ISLOGIN is 1, the user is logged out and LoginActivity is
                            // started with FLAG_ACTIVITY_NEW_TASK, which starting an activity from
                            // an application context requires; otherwise the reply goes out in a
                            // LOGIN_RESULT broadcast.
                            if (CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE).getInt(ISLOGIN, 0) == 1){
                                logout();
                                Intent intent = new Intent(CobraApplication.getAppContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                CobraApplication.getAppContext().startActivity(intent);
                            }else {
                                Intent intent = new Intent(ConstantCodes.CobraInternalMessages.LOGIN_RESULT.name());
                                intent.putExtra("result", result);
                                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                            }
                        }
                        else if(cTLTCmdObject.m_iCmdType == DRIVE_SMARTER_LOGIN)
                        {

                            ProcessDriveSmarterLoginSubmittedResults(result);
                        }
                        else if(cTLTCmdObject.m_iCmdType == FORGOTPW_CMD_TYPE)
                        {
                            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.FORGOTPW_RESULT.name());
                            intent.putExtra("result",result);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        }
                        else if(cTLTCmdObject.m_iCmdType == QR_REDEEM || cTLTCmdObject.m_iCmdType == QR_VALIDATE){
                            Intent intent = null;
                            if(cTLTCmdObject.m_iCmdType == QR_REDEEM){
                                intent = new Intent(ConstantCodes.CobraInternalMessages.QR_REDEEM.name());
                            }
                            else{
                                intent = new Intent(ConstantCodes.CobraInternalMessages.QR_VALIDATE.name());
                            }
                            intent.putExtra("result",result);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        }
                        else if(cTLTCmdObject.m_iCmdType == MY_ACCOUNT_CMD_TYPE)
                        {
                            Logger.i(TAG,"My account " + result);
                            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.MYACCOUNT_RESULT.name());
                            intent.putExtra("result",result);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        }
                        else if((cTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT)
                                && (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 1))
                        {
                            int iSubType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                            SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(0, iSubType, null);
                            setChanged();
                            notifyObservers(cSubscriptionInfoObject);
                        }
                        else if((cTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL)
                                && (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 1))
                        {
                            SubscriptionInfoObject cSubscriptionInfoObject = new SubscriptionInfoObject(0, 1, null);
                            setChanged();
                            notifyObservers(cSubscriptionInfoObject);
                        }
                        else if(cTLTCmdObject.m_iCmdType == DELETE_ACCOUNT_TLT){
                            processdeleteaccountResult(result);
                        }
                        // The code is logged after the type-specific handling above; most codes
                        // have no further effect.
                        if (cTLTError.responseCode == ERROR_SERVICE_EXCEPTION)
                        {
                            Logger.i(TAG, "Service Exception");
                        }
                        else if (cTLTError.responseCode == INVALID_USER_ID)
                        {
                            Logger.i(TAG, "Invalid User ID");
                        }
                        else if (cTLTError.responseCode == INVALID_GRID_ID)
                        {
                            Logger.i(TAG, "Invalid Grid Id");
                        }
                        else if (cTLTError.responseCode == INVALID_THREAT_ID)
                        {
                            Logger.i(TAG, "Invalid Threat Id");
                        }
                        else if (cTLTError.responseCode == NO_MATCHING_REGION)
                        {
                            Logger.i(TAG, "No matching Region");
                        }
                        else if (cTLTError.responseCode == SUBSCRIPTION_REQUIRED)
                        {
                            // Only a current-location area query triggers the subscription prompt;
                            // map and push queries with this code are only logged.
                            if(cTLTCmdObject.m_iCmdType == AREA_QUERY_CMD_TYPE_CUR_LOC)
                            {
                                Logger.i(TAG, "Subscription Required");
                                SubscriptionDialogsActivity dialog = new SubscriptionDialogsActivity();
                                SubscriptionManager.needSubscription(dialog);
                            }
                        }
                    }
                }
                // Clearing servercall, removing this command and starting the next one happen
                // together under the lock, so AddToCmdQueue cannot start a second task between
                // those steps.
                synchronized (m_TLTCmdQueue) {
                    servercall = false;
                    m_TLTCmdQueue.remove();

                    ExecuteFirstCommandInQueue();
                }

                cancel(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Code and message returned by checkTLTError; every use here passes both values through the
     * constructor.
     */
    class serverErrorCheck
    {
        int responseCode = NO_TLT_ERROR;
        String responseMessage = "";
        serverErrorCheck(int iResponseCode, String messageString)
        {
            responseCode = iResponseCode;
            responseMessage = messageString;
        }
    }

    /** AsyncTask for Processing Area Query: breaks down the JSON Area Query string into arrays of ThreatObject and GridAreaObject.  **/
    private class AreaQueryProcessingTask extends AsyncTask<String, Void, Void>
    {
        /**
         * Each top-level key is a grid coordinate written like [a,b,c,d,e]. The brackets are
         * stripped and the first five comma-separated numbers fill m_GAID for the area and for
         * each of its threats, so key "[3,7,2,10,4]" gives 3, 7, 2, 10 and 4. Area level and
         * certainty come from l and c, and the threats come from the t object keyed by record id.
         * A JSONException anywhere drops the whole reply, and an empty object writes nothing.
         */
        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                Thread.currentThread().setName("TLTServerHelper Processing Area Query");
                ArrayList<ThreatObject> threatObjectList = new ArrayList<ThreatObject>();
                ArrayList<GridAreaObject> gridAreaList = new ArrayList<GridAreaObject>();

                CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

                JSONObject gridsAroundUser = new JSONObject(params[0]);
                Iterator<String> threatsStringSeries = gridsAroundUser.keys();

                if(threatsStringSeries.hasNext())
                {
                    do
                    {
                        GridAreaObject cGridAreaObject = new GridAreaObject();
                        String gridKey = (String) threatsStringSeries.next();

                        String gridsList = gridKey.replace("[", "");
                        gridsList = gridsList.replace("]", "");
                        String[] items = gridsList.split(",");

                        for (int j = 0; j < 5; j++)
                        {
                            cGridAreaObject.m_GAID[j] =Integer.parseInt(items[j]);
                        }

                        JSONObject jsonObject = gridsAroundUser.getJSONObject(gridKey);

                        cGridAreaObject.Area_Threat_Level = jsonObject.getInt("l");
                        cGridAreaObject.Area_Certainty = jsonObject.getInt("c");

                        JSONObject threatsJson = jsonObject.getJSONObject("t");

                        Iterator<String> threatIds = threatsJson.keys();

                        while (threatIds.hasNext())
                        {
                            ThreatObject cThreatObject = new ThreatObject();

                            for (int j = 0; j < 5; j++)
                            {
                                cThreatObject.m_GAID[j] = Integer.parseInt(items[j]) ;
                            }
                            String strThreatID =   threatIds.next();

                            cThreatObject.m_RecordID = Integer.parseInt(strThreatID);

                            jsonObject = threatsJson.getJSONObject(strThreatID);

                            // pid, ch, hs, hd and ls are optional. Reading stops at the first
                            // missing one, and the fields after it keep whatever a new
                            // ThreatObject starts with.
                            try
                            {
                                cThreatObject.m_ConectThreadId = jsonObject.getInt("pid");
                                cThreatObject.m_ch = jsonObject.getInt("ch");
                                cThreatObject.hs = jsonObject.getInt("hs");
                                cThreatObject.heading = jsonObject.getInt("hd");
                                cThreatObject.ls  = jsonObject.getInt("ls");
                            }catch (Exception e){}

                            cThreatObject.m_ThreatType = jsonObject.getInt("tp");
                            cThreatObject.m_Precision = jsonObject.getInt("p");
                            String dateTime = jsonObject.getString("lst");
                            cThreatObject.m_c1=jsonObject.getInt("c1");
                            cThreatObject.m_DateTime = DateTimeHelper.convertDateTimeStringToLongDateTime(dateTime);
                            String activeTime=DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(cThreatObject.m_DateTime, true);

                            JSONArray qualifiers= jsonObject.getJSONArray("q");
                            cThreatObject.m_ThreatQualifier1 = qualifiers.getInt(0);
                            cThreatObject.m_ThreatQualifier2 = qualifiers.getInt(1);

                            JSONArray vector = jsonObject.getJSONArray("v");
                            cThreatObject.m_ThreatVector.startLatitude = vector.getDouble(0);
                            cThreatObject.m_ThreatVector.startLongitude = vector.getDouble(1);
                            cThreatObject.m_ThreatVector.endLatitude = vector.getDouble(2);
                            cThreatObject.m_ThreatVector.endLongitude = vector.getDouble(3);


                            JSONArray l = jsonObject.getJSONArray("l");
                            cThreatObject.m_ThreatLevel = (int) l.getDouble(0);
                            cThreatObject.m_ThreatLevelDecayTime = l.getInt(1);

                            JSONArray c = jsonObject.getJSONArray("c");
                            cThreatObject.m_Certainty = (int) c.getDouble(0);
                            cThreatObject.m_CertaintyDecayTime = c.getInt(1);

                            // A missing f is stored as frequency 0.
                            if (jsonObject.has("f")) {
                                cThreatObject.m_Threatfrequency = jsonObject.getInt("f");
                            }else{
                                cThreatObject.m_Threatfrequency = 0 ;
                            }
                            threatObjectList.add(cThreatObject);
                        }
                        gridAreaList.add(cGridAreaObject);
                    } while (threatsStringSeries.hasNext());

                    // Threats are written before grid areas, and the GUI_MAP_THREAT_DB_UPDATED
                    // broadcast goes out only after both writes.
                    ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(threatObjectList, null, null);
                    ThreatStoreDBOpenHelper.getInstance().AddGridAreaDataToLocalStore(gridAreaList);

                    Intent sendBroadcastUpdatedDB = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
                    LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(sendBroadcastUpdatedDB);
                }

            }
            catch(JSONException jE)
            {
                jE.printStackTrace();
            }

            return null;
        }
    }
    /**
     * Applies an incremental area update. Each top-level key names the change kind: add, delete,
     * or any other name, which is treated as an update. Its t object holds the affected records
     * keyed by id.
     */
    private class AreaPushThreatQueryProcessingTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            try {
                Thread.currentThread().setName("TLTServerHelper Processing Area PushThreat Query");
                Log.e(TAG, "urlstring AreaPushThreatquery Result doInBackground: ");
                ArrayList<ThreatObject> addThreatObjectList = new ArrayList<ThreatObject>();
                ArrayList<ThreatObject> updateThreatObjectList = new ArrayList<ThreatObject>();
                ArrayList<Integer> addThreatList = new ArrayList<Integer>();
                ArrayList<Integer> updateThreatList = new ArrayList<Integer>();
                ArrayList<Integer> deleteThreatList = new ArrayList<Integer>();

                CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

                JSONObject gridsAroundUser = new JSONObject(params[0]);
                Iterator<String> threatsStringSeries = gridsAroundUser.keys();
                if (threatsStringSeries.hasNext()) {
                    do {
                        String pushType = threatsStringSeries.next();
                        // Every change kind needs a t object, delete included, because
                        // getJSONObject throws otherwise and the whole update is dropped.
                        JSONObject jsonObject = gridsAroundUser.getJSONObject(pushType).getJSONObject("t");
                        Iterator<String> threatIds = jsonObject.keys();

                        if (threatIds.hasNext()) {
                            do {
                                ThreatObject cThreatObject = new ThreatObject();

                                String strThreatID = (String) threatIds.next();
                                cThreatObject.m_RecordID = Integer.parseInt(strThreatID);

                                // Deletes need only the id, so the record body is not read.
                                if (!pushType.equals("delete")) {

                                    JSONObject threatJson = jsonObject.getJSONObject(strThreatID);

                                    cThreatObject.m_ThreatType = threatJson.getInt("tp");
                                    cThreatObject.m_Precision = threatJson.getInt("p");
                                    String dateTime = threatJson.getString("lst");
                                    cThreatObject.m_DateTime = DateTimeHelper.convertDateTimeStringToLongDateTime(dateTime);
                                    cThreatObject.m_c1=threatJson.getInt("c1");
                                    try {
                                        cThreatObject.m_ch = threatJson.getInt("ch");
                                        cThreatObject.hs = threatJson.getInt("hs");
                                        cThreatObject.heading = threatJson.getInt("hd");
                                        cThreatObject.m_ConectThreadId = threatJson.getInt("pid");
                                        cThreatObject.ls = threatJson.getInt("ls");
                                    }catch (Exception e){}
                                    Log.e(TAG, "doInBackground: " + cThreatObject.m_c1);
                                    String activeTime = DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(cThreatObject.m_DateTime, true);
                                    JSONArray qualifiers = threatJson.getJSONArray("q");
                                    cThreatObject.m_ThreatQualifier1 = qualifiers.getInt(0);
                                    cThreatObject.m_ThreatQualifier2 = qualifiers.getInt(1);

                                    JSONArray vector = threatJson.getJSONArray("v");
                                    cThreatObject.m_ThreatVector.startLatitude = vector.getDouble(0);
                                    cThreatObject.m_ThreatVector.startLongitude = vector.getDouble(1);
                                    cThreatObject.m_ThreatVector.endLatitude = vector.getDouble(2);
                                    cThreatObject.m_ThreatVector.endLongitude = vector.getDouble(3);

                                    JSONArray l = threatJson.getJSONArray("l");
                                    cThreatObject.m_ThreatLevel = (int) l.getDouble(0);
                                    cThreatObject.m_ThreatLevelDecayTime = l.getInt(1);

                                    JSONArray c = threatJson.getJSONArray("c");
                                    cThreatObject.m_Certainty = (int) c.getDouble(0);
                                    cThreatObject.m_CertaintyDecayTime = c.getInt(1);

                                    if (threatJson.has("f")) {
                                        cThreatObject.m_Threatfrequency = threatJson.getInt("f");
                                    } else {
                                        cThreatObject.m_Threatfrequency = 0;
                                    }

                                    // Unlike the full area reply, the grid coordinate here is
                                    // computed from the threat's start point rather than taken
                                    // from a key.
                                    GridCoordinate currentGAID = ThreatGrid.returnCurrentGAID(cThreatObject.m_ThreatVector.startLatitude, cThreatObject.m_ThreatVector.startLongitude);
                                    cThreatObject.m_GAID[0] = currentGAID.region.x;
                                    cThreatObject.m_GAID[1] = currentGAID.region.y;
                                    cThreatObject.m_GAID[2] = currentGAID.density;
                                    cThreatObject.m_GAID[3] = currentGAID.area.x;
                                    cThreatObject.m_GAID[4] = currentGAID.area.y;
                                    // Any kind other than add or delete lands in the update lists.
                                    if (pushType.equals("add")) {
                                        addThreatObjectList.add(cThreatObject);

                                        addThreatList.add(cThreatObject.m_RecordID);
                                    } else {
                                        updateThreatObjectList.add(cThreatObject);

                                        updateThreatList.add(cThreatObject.m_RecordID);
                                    }
                                } else {
                                    deleteThreatList.add(cThreatObject.m_RecordID);


                                }
                            } while (threatIds.hasNext());
                        }
                    } while (threatsStringSeries.hasNext());

                    // One call applies the adds, updates and deletes together. The broadcast then
                    // carries the ids for each kind separately, so receivers can tell which
                    // records were added, changed or removed.
                    ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(addThreatObjectList, updateThreatObjectList, deleteThreatList);

                    Intent sendBroadcastUpdatedDB = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name());
                    sendBroadcastUpdatedDB.putExtra(ConstantCodes.AlertParameters.THREAT_ADD_LIST.name(), addThreatList);
                    sendBroadcastUpdatedDB.putExtra(ConstantCodes.AlertParameters.THREAT_DELETE_LIST.name(), deleteThreatList);
                    sendBroadcastUpdatedDB.putExtra(ConstantCodes.AlertParameters.THREAT_UPDATE_LIST.name(), updateThreatList);

                    Logger.i(TAG, "urlstring CL: threatAddList = " + addThreatList);
                    Logger.i(TAG, "urlstring CL: threatDeleteList = " + deleteThreatList);
                    Logger.i(TAG, "urlstring CL: threatUpdateList = " + updateThreatList);
                    LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(sendBroadcastUpdatedDB);


                }
            } catch (JSONException jE) {
                jE.printStackTrace();
                Log.e(TAG, "urlstring AreaPushThreatquery Result: Exception" + jE.getMessage());
            }

            return null;
        }
    }


    /**
     * A queued request: the command type that routes its reply, and the full URL, which is also
     * the key for duplicate detection. No code here changes either field after construction.
     */
    private class TLTCmdObject
    {
        int m_iCmdType;
        String m_strURL;

        public TLTCmdObject(int iCmdType, String strURL)
        {
            m_iCmdType = iCmdType;
            m_strURL = strURL;
        }
    }

    /**
     * Links threats of type 66 or above into chains. For each such threat it starts or joins a
     * chain, then every other threat of the same type whose start point equals this one's end
     * point, or lies within 60 metres of it, gets this threat's record id as its connected id and
     * joins the chain. findChainThreat then fills in the chain vectors.
     */
    private void SpeedTrap(List<ThreatObject> threatObjectList)
    {
        if(!running)
        {
            running = true;
            float[] distance = new float[2];

            // Copies the list but shares the ThreatObject elements, so connected ids and chain
            // vectors set here also change in the caller's objects.
            List<ThreatObject> speedTrapThreatObject = new ArrayList<>(threatObjectList);
            HashMap<List<Integer>, List< ThreatObject>> tobjectConnectedThreatId = new HashMap<>();

            for (int trapMin = 0; trapMin < speedTrapThreatObject.size(); trapMin++)
            {
                if(speedTrapThreatObject.get(trapMin).m_ThreatType>=66 )
                {
                    createChainingList(tobjectConnectedThreatId, speedTrapThreatObject.get(trapMin), false);
                    for (int trapPlus = 0; trapPlus < speedTrapThreatObject.size(); trapPlus++)
                    {
                        if(speedTrapThreatObject.get(trapPlus).m_ThreatType>=66
                                && speedTrapThreatObject.get(trapMin).m_ThreatType==speedTrapThreatObject.get(trapPlus).m_ThreatType
                                && trapPlus != trapMin)
                        {
                            // distanceBetween writes the distance in metres into distance[0]; the
                            // second slot receives the initial bearing.
                            android.location.Location.distanceBetween(speedTrapThreatObject.get(trapMin).m_ThreatVector.endLatitude, speedTrapThreatObject.get(trapMin).m_ThreatVector.endLongitude,
                                    speedTrapThreatObject.get(trapPlus).m_ThreatVector.startLatitude, speedTrapThreatObject.get(trapPlus).m_ThreatVector.startLongitude, distance);

                            if ((speedTrapThreatObject.get(trapMin).m_ThreatVector.endLatitude == speedTrapThreatObject.get(trapPlus).m_ThreatVector.startLatitude && speedTrapThreatObject.get(trapMin).m_ThreatVector.endLongitude== speedTrapThreatObject.get(trapPlus).m_ThreatVector.startLongitude) || distance[0]<60) {
                                // Overwrites any connected id the threat already had, so when
                                // several threats end close to its start, the last one in list
                                // order wins.
                                speedTrapThreatObject.get(trapPlus).m_ConectThreadId=speedTrapThreatObject.get(trapMin).m_RecordID;
                                createChainingList(tobjectConnectedThreatId, speedTrapThreatObject.get(trapPlus), true);
                            }
                        }
                    }
                }

            }
            findChainThreat(tobjectConnectedThreatId);
            running = false;
        }
    }

    /**
     * Ids and objects are appended in step in createChainingList, so position ii in a chain's id
     * list is the same threat as position ii in its object list. A threat with connected id -1
     * gets only its chain start, set to its own midpoint. Any other threat gets its chain end at
     * its own midpoint and its chain start at its predecessor's midpoint. Example: A runs from
     * (0,0) to (0,2) and B from (0,2) to (0,4) with connected id A, so B's chain runs from (0,1)
     * to (0,3).
     */
    void findChainThreat(HashMap<List<Integer>, List< ThreatObject>> objectChain) {

        try {
            for (Map.Entry<List<Integer>, List<ThreatObject>> entry : objectChain.entrySet()) {

                List<Integer> getThreatId = entry.getKey();
                List<ThreatObject> getThreatObject = entry.getValue();

                for (int i = 0; i < getThreatObject.size(); i++) {
                    Log.d("Size", "len" + i);

                    LatLng midPoint = new LatLng((getThreatObject.get(i).m_ThreatVector.startLatitude + getThreatObject.get(i).m_ThreatVector.endLatitude) / 2,
                            (getThreatObject.get(i).m_ThreatVector.startLongitude + getThreatObject.get(i).m_ThreatVector.endLongitude) / 2);

                    if (getThreatObject.get(i).m_ConectThreadId == -1 ) {
                        getThreatObject.get(i).m_ChainThreatVector.startLatitude = midPoint.latitude;
                        getThreatObject.get(i).m_ChainThreatVector.startLongitude = midPoint.longitude;

                    }
                    else {
                        if (getThreatObject.size() > 0 & i < getThreatObject.size()) {

                            for(int ii = 0; ii < getThreatId.size(); ii++)
                            {
                                if(getThreatId.get(ii) == getThreatObject.get(i).m_ConectThreadId)
                                {
                                    midPoint = new LatLng((getThreatObject.get(ii).m_ThreatVector.startLatitude + getThreatObject.get(ii).m_ThreatVector.endLatitude) / 2,
                                            (getThreatObject.get(ii).m_ThreatVector.startLongitude + getThreatObject.get(ii).m_ThreatVector.endLongitude) / 2);
                                }
                            }
                            LatLng midPointForChainingStartLatLag = new LatLng((getThreatObject.get(i).m_ThreatVector.startLatitude + getThreatObject.get(i).m_ThreatVector.endLatitude) / 2,
                                    (getThreatObject.get(i).m_ThreatVector.startLongitude + getThreatObject.get(i).m_ThreatVector.endLongitude) / 2);

                                getThreatObject.get(i).m_ChainThreatVector.startLatitude = midPoint.latitude;
                                getThreatObject.get(i).m_ChainThreatVector.startLongitude = midPoint.longitude;

                                getThreatObject.get(i).m_ChainThreatVector.endLatitude = midPointForChainingStartLatLag.latitude;
                                getThreatObject.get(i).m_ChainThreatVector.endLongitude = midPointForChainingStartLatLag.longitude;

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks at every chain whose id list contains the threat's connected id. When trapLevel is
     * true, the threat is appended to each such chain unless it is already there. Among the
     * members, the threat with the highest frequency is then marked through
     * m_HighestFrequencyThreat. A threat that matches no chain starts its own chain, keyed by a
     * list holding only its id.
     */
    void createChainingList(HashMap<List<Integer>, List<ThreatObject>> hashMap, ThreatObject threat, boolean trapLevel) {
        boolean matchFound = false; // Flag to track if a match is found

        // Iterate over the entries in the HashMap
        ThreatObject matchedThreatObject = null;
        int highestFrequency =0;
        for (Map.Entry<List<Integer>, List<ThreatObject>> entry : hashMap.entrySet()) {

            // Check if the chain contains the connected threat id
            if (entry.getKey().contains(threat.m_ConectThreadId)){
                // Add the threat to the chain if its id is not present yet
                try {

                    // With trapLevel false, as for the outer threat in SpeedTrap, a matching chain
                    // only records the match; the threat is not added, and no new chain is created
                    // for it.
                    if (trapLevel && !entry.getKey().contains(threat.m_RecordID)) {

                        entry.getKey().add(threat.m_RecordID);
                        entry.getValue().add(threat);

                    }
                    matchFound = true; // Set matchFound to true

                    // IDENTIFYING THE HIGHEST FREQUENCY THREAT.
                    for (ThreatObject object : entry.getValue())
                    {
                        // Strict greater-than: a threat with frequency 0 is never marked, and
                        // among equal frequencies the member seen first keeps the mark. The
                        // running maximum carries over between matching chains, so a later chain
                        // marks a threat only if it beats every frequency already seen.
                        if(object.m_Threatfrequency>highestFrequency)
                        {
                            highestFrequency=object.m_Threatfrequency;
                            matchedThreatObject = object ;
                        }
                    }
                    if(matchedThreatObject!=null)
                        matchedThreatObject.m_HighestFrequencyThreat = 1;
                    matchFound = true; // Set matchFound to true

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        // If no match is found, create a new entry in the HashMap
        if (hashMap.size() == 0 || !matchFound) {
            List<Integer> IdList = new ArrayList<>();

                    IdList.add(threat.m_RecordID); // Add the current threat id to the IdList


            List<ThreatObject> newEntry = new ArrayList<>();
            newEntry.add(threat); // Add the threat to the new chain

            // Create a new entry in the HashMap with the IdList and the threat list
            hashMap.put(IdList, newEntry);
        }


    }

}
