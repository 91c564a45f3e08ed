/*
 * Builds request URLs for the threat server, queues each as a command, and runs the commands one
 * at a time in queue order on AsyncTask workers, returning each result to the main thread for
 * handling. Each request method formats a URL, wraps it with a command-type code in a TLTCmdObject
 * and hands it to AddToCmdQueue. AddToCmdQueue starts execution only when the queue was empty.
 * onPostExecute reads the head of the queue to find the command type, checks the reply for a
 * server error, routes it to the matching parser, then removes the head and starts the next
 * command. Parsers update the local threat store, persistent settings and in-app broadcasts, and
 * give subscription outcomes to Observable observers. Shared state is static: the command queue,
 * the latest region-density list and the contact-details request state. Area queries made while
 * the app is in the foreground also start a repeating timer that keeps sending push area queries.
 */
package com.ralroren.iradar.ThreatManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionInfoObject;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.db.ThreatStoreDBOpenHelper;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.screens.SubscriptionDialogsActivity;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.DateTimeHelper;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.NetworkHelper;
import com.ralroren.iradar.utils.RegistrationManager;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. Its Observable side delivers SubscriptionInfoObject instances, built
 * from subscribe and subscription-check outcomes, to whoever has registered as an observer.
 */
public class TLTServerHelper extends Observable{
	
	private final String TAG = "TLTServerHelper";
	
	/**
	 * Created on first use by getInstance and never replaced afterwards.
	 */
	private static TLTServerHelper _instance = null;	

	public static final String DEFAULT_THREAT_SERVER = "https://threats.example/";

	/**
	 * Tracks the state of the request for the user's contact information: not sent, awaiting response, accepted after one or two
	 * GET calls, accepted or rejected.
	 */
	private static ConstantCodes.UserDataCollectionRequestState userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataNotSent ;
	/**
	 * Resolved once, when the class loads, from the application context. AreaQuery reads the push
	 * registration id and the foreground flag through it.
	 */
	private final static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext(); 
	/**
	 * Command-type codes tag each TLTCmdObject. onPostExecute uses the code to pick the parser and
	 * the failure handling, and TLTCommandTask uses it to choose between POST (the two subscribe
	 * types) and GET (all others). The codes are compared only with other command types, never
	 * with error codes, so sharing the number 99 with NO_TLT_ERROR causes no clash.
	 */
	private static final int CLIENT_REGISTRATION_CMD_TYPE = 0;
    /**
     * The three report codes are public because callers pass one of them as RadarOrManual to
     * ThreatVectorReport, and that value becomes the command type. It decides the feedback: MANUAL
     * and 99 show a toast, while RADAR is handled silently.
     */
    public static final int THREAT_VECTOR_REPORT_CMD_TYPE_RADAR = 1;
    public static final int THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL = 2;
    public static final int THREAT_VECTOR_REPORT_CMD_TYPE_POKEMON = 99;
    private static final int REGIONS_QUERY_CMD_TYPE = 3;
    /**
     * Callers pass one of the three public area codes as queryCmdSource. AreaQuery ignores any
     * other value.
     */
    public static final int AREA_QUERY_CMD_TYPE_MAP = 4;
    public static final int AREA_QUERY_CMD_TYPE_CUR_LOC = 5;
    private static final int THREAT_QUERY_CMD_TYPE = 6;
    private static final int SUBSCRIBE_CMD_TYPE_TRIAL = 7;
    private static final int SUBSCRIBE_CMD_TYPE_PAID_TLT = 8;
    private static final int SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL = 9;
    private static final int SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT = 10;
    private static final int CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION = 11;

    private static final int EMAIL_REGISTRATION_CMD_TYPE = 12;
    public static final int AREA_QUERY_CMD_TYPE_PUSH = 13;
    private static final int THREAT_VECTOR_REPORT_CMD_TYPE_TEST = 14;
    private static final int SPEED_LIMIT_DATA = 15;
    
    /**
     * checkTLTError returns 99 when the reply text contains no "error". Values 0 to 5 are codes
     * read from the server's error array. -1 means the reply mentions "error" but its error array
     * could not be read.
     */
    private static final int NO_TLT_ERROR = 99; 
	private static final int ERROR_SERVICE_EXCEPTION = 0;
	private static final int INVALID_USER_ID = 1;
	private static final int INVALID_GRID_ID = 2;
	private static final int INVALID_THREAT_ID = 3;
	private static final int NO_MATCHING_REGION = 4;	
	private static final int SUBSCRIPTION_REQUIRED = 5;
	private static final int ERROR_JSON_PARSING_UNKNOWN = -1;
	
	/**
	 * Read and changed under its own monitor in AddToCmdQueue and onPostExecute. The running
	 * command stays at the head until its result has been handled.
	 */
	private static LinkedList<TLTCmdObject> m_TLTCmdQueue = new LinkedList<TLTCmdObject>(); // pending commands; the head is the one being executed.
	/**
	 * Each entry is {x, y, density} taken from the regions response. getDensityOfRegion does a
	 * linear search over these entries.
	 */
	private static ArrayList<int[]> GAIDWithIntensityGreaterThanOneList = new ArrayList<int[]>(); // holds the result of the last regions query only.
	
	/**
	 * Counts down 120 s in 1 s ticks that do nothing. When it finishes, it sends one push area
	 * query for the current grid cell, or sends nothing if no location is known.
	 */
	CountDownTimer ThreatAreaUpdateTimer = new CountDownTimer(120000, 1000) {
	     public void onTick(long millisUntilFinished) { //do nothing
	     }
	     public void onFinish() {
	    	 Location CurLat = CobraLocationManager.getInstance().getCurrentLocation();	    	
	    	 if(CurLat != null){
	    		 GridCoordinate GAID = ThreatGrid.returnCurrentGAID(CurLat.getLatitude(), CurLat.getLongitude());
		    	 AreaQuery(true, GAID, TLTServerHelper.AREA_QUERY_CMD_TYPE_PUSH);
	    	 }	    	 	    	         
	     }
	  };   	
	/**
	 * Stays null until the first area query made while the app is in the foreground. AreaQuery
	 * starts the timer only while this is null, so at most one repeating timer exists.
	 */
	private Timer myTimer;	
	
	
	/**
	 * Set to true by ProcessSubscriptionCheckResults for non-expired trial, monthly or annual
	 * results and for any TC paid type. No code in this class sets it back to false.
	 */
	public static boolean hasCurrentsubscriptionInfo =false;
			
	/**
	 * Not synchronized. The first call creates the instance, and every later call returns that
	 * same object.
	 */
	public static TLTServerHelper getInstance(){
		if(_instance == null)
			_instance = new TLTServerHelper();
		return _instance;
	}
	
	
	/**
	 * Registers a push token together with the device's grid cell. A current location must be
	 * available, because its latitude and longitude are read with no null check. Note the
	 * parameter order in the URL: p carries the Bluetooth-connected flag and n carries the
	 * location-sharing flag.
	 */
	public void RegisterPushTokenWithTLT(String regID)
	{
		Logger.d(TAG, "RegisterPushTockenWithTLT");

		String strURL = "";
		String gcmID = new String();
		gcmID = regID;
		String strAllowSharingLoc = "no";
		String strHasBTDev = "no";
		
		// Location sharing is reported as "yes" only when the stored setting equals exactly 111.
		// Any other value sends "no".
		if((PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name())) == 111)
		{
			strAllowSharingLoc = "yes";				
		}
		else
		{
			strAllowSharingLoc = "no";	
		}
		
		if(BTData.isDeviceConnected() == true)
			strHasBTDev = "yes";
		else strHasBTDev = "no";
		Location CurLat = CobraLocationManager.getInstance().getCurrentLocation();
		// The grid id is sent as five comma-separated numbers: region x, region y, density, area
		// x, area y.
		GridCoordinate GAID = ThreatGrid.returnCurrentGAID(CurLat.getLatitude(), CurLat.getLongitude());
		
		strURL = String.format(Locale.US, "https://threats.example/Register?s=%s&t=%s&m=androidgcm&p=%s&n=%s&gid=%d,%d,%d,%d,%d", RegistrationManager.getAnonymousID(), gcmID, strHasBTDev, strAllowSharingLoc, GAID.region.x, GAID.region.y, GAID.density, GAID.area.x, GAID.area.y);
		Logger.i("TLTServerHelper", "CL: RegisterPushToken urlString = " + strURL);
		// Uses command type 11, so a reply containing "true" is handled by
		// ProcessGCMRegistrationResults.
		TLTCmdObject tltCommand = getInstance().new TLTCmdObject(CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION, strURL);
		AddToCmdQueue(tltCommand);

	}

	
	/**
	 * Called from close(). It reuses the Register endpoint with the literal "no" in place of the
	 * token, and "no" for the device flag. It is queued behind any command still pending.
	 */
	private void deregisterPushTokenWithTLT()
	{
		Logger.d(TAG, "DeregisterPushTockenWithTLT");

		String deRegistrationURLString = "";
		String gcmID = "no";
		String strHasBTDev = "no";
		
		// This URL has no t parameter. The gcmID value "no" is sent in p, and strHasBTDev is sent
		// in n.
		deRegistrationURLString = String.format(Locale.US, "https://threats.example/Register?s=%s&m=androidgcm&p=%s&n=%s", RegistrationManager.getAnonymousID(), gcmID, strHasBTDev);
		Logger.i("TLTServerHelper", "CL: deregisterPushTokenWithTLT urlString = " + deRegistrationURLString);
		TLTCmdObject tltCommand = getInstance().new TLTCmdObject(CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION, deRegistrationURLString);
		AddToCmdQueue(tltCommand);

	}

	
	/**
	 * Plain client registration with no token and no grid id. The reply's outcome is only logged,
	 * because onPostExecute ignores the boolean that ProcessClientRegistrationResults returns.
	 */
	public void ClientRegistrationRequest()
	{
		Logger.d(TAG, "ClientRegistrationRequest");
		
		String strURL = "";
		String strAllowSharingLoc = "no";
		String strHasBTDev = "no";
		
		if((PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name())) == 111)
		{
			strAllowSharingLoc = "yes";				
		}
		else
		{
			strAllowSharingLoc = "no";	
		}
		
		if(BTData.isDeviceConnected() == true)
			strHasBTDev = "yes";
		else strHasBTDev = "no";
		
		// The same p/n order as the push registration: p is the Bluetooth flag and n is the
		// sharing flag.
		strURL = String.format(Locale.US, "https://threats.example/Register?s=%s&m=androidgcm&p=%s&n=%s", RegistrationManager.getAnonymousID(), strHasBTDev, strAllowSharingLoc);
		Logger.i("TLTServerHelper", "CL: Register urlString = " + strURL);
		// The literal 0 is CLIENT_REGISTRATION_CMD_TYPE.
		TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(0, strURL);
		AddToCmdQueue(tempTLTCmdObject);
	}
	
	/**
	 * Sends the contact details as three separate GET requests, one key each: first name, last
	 * name and opt-in flag. They run in that order because the queue is first in, first out.
	 * ProcessUserEmailSubmittedResults advances the shared state once for each accepted reply.
	 */
	public void UserInformationQuery(String Email, String f_name, String l_name, boolean bOpt)
	{		
		String szURL_f_name = String.format(Locale.US, "https://threats.example/UserInfo?email=%s&key=%s&value=%s&binary=%s", Email, "first_name", f_name, "no");
		String szURL_l_name = String.format(Locale.US, "https://threats.example/UserInfo?email=%s&key=%s&value=%s&binary=%s", Email, "last_name", l_name, "no");
		
		// append opt-in flag
		String strOpt = new String("false");
		
		if(bOpt == true)
		{
			strOpt = "true";
		}
		
		// The opt-in flag is sent as the text "true" or "false".
		String szURL_contact = String.format(Locale.US, "https://threats.example/UserInfo?email=%s&key=%s&value=%s&binary=%s", Email, "contact_opt_in",strOpt, "no");
		
		Logger.i("TLTServerHelper", "CL: UserInformationQuery urlString = " + szURL_contact);
		Logger.i("TLTServerHelper", szURL_f_name);
		Logger.i("TLTServerHelper", szURL_l_name);
		Logger.i("TLTServerHelper", szURL_contact);

		
		// Set before the three commands are queued. The first accepted reply then falls into the
		// default branch and moves to UserDataAcceptedOneGETCall. The second moves to TwoGETCalls,
		// and the third moves to UserDataAccepted and shows the success toast.
		userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataSentAwaitingResponse ;
		
		TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, szURL_f_name);
		AddToCmdQueue(tempTLTCmdObject);
		
		TLTCmdObject tempTLTCmdObject2 = getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, szURL_l_name);
		AddToCmdQueue(tempTLTCmdObject2);

		TLTCmdObject tempTLTCmdObject3 = getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, szURL_contact);
		AddToCmdQueue(tempTLTCmdObject3);

	}
	
	/**
	 * This method will be used to fetch Speed limit data from INRIX
	 * @param SpeedURL
	 */
	public void SpeedLimitData(String SpeedURL){
		Logger.i("TLTServerHelper", "CL: SpeedLimitData urlString = " + SpeedURL);

		// The caller supplies the full URL. If a command with an identical URL is still queued,
		// this one is dropped by AddToCmdQueue.
		TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(SPEED_LIMIT_DATA, SpeedURL);
		AddToCmdQueue(tempTLTCmdObject);
	}

    public void ThreatVectorReport(double startLatitude, double startLongitude, double endLatitude, double endLongitude,
                                   int threatType, int threatQualifier1, int threatQualifier2, int precision, int heading, int duration, int RadarOrManual)
    {
        Logger.d(TAG, "ThreatVectorReport");
        String strURL = "";
        // append curdate time

        String strDateTime = DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(System.currentTimeMillis(), true);
        String strGCMID = RegistrationManager.getAnonymousID();

        // Each coordinate is narrowed to float and printed with %f, which gives six decimal
        // places. The time is the current clock, formatted by DateTimeHelper. The id is the
        // anonymous registration id, even though the parameter name suggests a push id.
        strURL = String.format(Locale.US, "https://threats.example/ReportGET?aid=%s&ti=%s&lats=%f&lons=%f&late=%f&lone=%f&p=%d&h=%d&s=%d&tp=%d&q1=%d&q2=%d",
                strGCMID, strDateTime, (float) startLatitude, (float) startLongitude, (float) endLatitude, (float) endLongitude, precision, heading, duration, threatType, threatQualifier1, threatQualifier2);
        Logger.i("TLTServerHelper", strURL);
        Logger.i("TLTServerHelper", "CL: ThreatVectorReport urlString = " + strURL);

        // RadarOrManual is used as the command type, so the caller's value decides how
        // onPostExecute reports the outcome.
        TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(RadarOrManual, strURL);
        AddToCmdQueue(tempTLTCmdObject);
    }

    public void RegionsQuery()
    {
        Logger.d(TAG, "RegionsQuery");

    	String strURL = "";
        String strGCMID = RegistrationManager.getAnonymousID();
        // The reply is a JSON array of [x, y, density] triples, parsed by
        // ProcessRegionsQueryResult.
        strURL = String.format(Locale.US, "https://threats.example/Regions?aid=%s", strGCMID);
        Logger.i("TLTServerHelper", strURL);
		Logger.i("TLTServerHelper", "CL: RegionsQuery urlString = " + strURL);

        TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(REGIONS_QUERY_CMD_TYPE, strURL);
        AddToCmdQueue(tempTLTCmdObject);
    }
    public void ThreatQuery(int ThreatID)
    {
        Logger.d(TAG, "ThreatQuery");

    	String strURL = "";
        String aid = SubscriptionManager.getActiveID();
        // Uses the subscription manager's active id, not the anonymous registration id.
        // ProcessThreatQueryResults handles the reply.
        strURL = String.format(Locale.US, "https://threats.example/Threat?aid=%s&tid=%d", aid, ThreatID);
        Logger.i("TLTServerHelper", strURL);
		Logger.i("TLTServerHelper", "CL: ThreatQuery urlString = " + strURL);

        TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(THREAT_QUERY_CMD_TYPE, strURL);
        AddToCmdQueue(tempTLTCmdObject);
    }
    /**
     * Builds one area request and may start the repeating push timer. A queryCmdSource other than
     * MAP, CUR_LOC or PUSH does nothing at all.
     */
    public void AreaQuery(boolean bThreatDataOnly, GridCoordinate GAID, int queryCmdSource)
    {
        Logger.d(TAG, "AreaQuery");
	                 
        Logger.i("TLTServerHelper", "Cancel Countdown Timer 2");
    	
        // MAP and CUR_LOC replies go to AreaQueryProcessingTask, which writes full area snapshots.
        // PUSH replies go to AreaPushThreatQueryProcessingTask, which applies add, update and
        // delete changes.
        if(queryCmdSource == AREA_QUERY_CMD_TYPE_CUR_LOC || queryCmdSource == AREA_QUERY_CMD_TYPE_MAP || queryCmdSource == AREA_QUERY_CMD_TYPE_PUSH)
        {
        	String strURL = "";
            String strGCMID = "";
            String strTO = "";

            if(bThreatDataOnly == true)
            	strTO="yes";
            else strTO="no";

            // push updates go to the area threat update command, map and location queries to the areas command.
            if(queryCmdSource == AREA_QUERY_CMD_TYPE_PUSH)
            {
            	// Push queries also send the push registration id from GCMRegistrar, read through
            	// the application context.
            	strGCMID = GCMRegistrar.getRegistrationId(mainApp);
                strURL = String.format(Locale.US, "https://threats.example/AreaThreatUpdate?aid=%s&tkn=%s&t=%s&gid=%d,%d,%d,%d,%d", SubscriptionManager.getActiveID(), strGCMID, strTO,GAID.region.x, GAID.region.y, GAID.density, GAID.area.x, GAID.area.y);
            }
            else
            {
            	// The full five-part grid id is sent only for density above 1. For example,
            	// density 3 with region (12, 7) and area (2, 1) sends gid=12,7,3,2,1, while
            	// density 1 sends just gid=12,7.
            	if(GAID.density > 1){
	                strURL = String.format(Locale.US, "https://threats.example/Areas?aid=%s&t=%s&gid=%d,%d,%d,%d,%d", SubscriptionManager.getActiveID(), strTO,GAID.region.x, GAID.region.y, GAID.density, GAID.area.x, GAID.area.y);
			     }
            	else {
    	            // With density 1 or less, only the region coordinates are sent.
    	            strURL = String.format(Locale.US, "https://threats.example/Areas?aid=%s&t=%s&gid=%d,%d", SubscriptionManager.getActiveID(), strTO,GAID.region.x, GAID.region.y);
            	}
            }
            
            Logger.i("TLTServerHelper", strURL);
            Logger.i("TLTServerHelper", "CL: AreaQuery urlString = " + strURL);
            TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(queryCmdSource, strURL);
            AddToCmdQueue(tempTLTCmdObject);
           // The repeating push timer starts only from a foreground call and only when none exists
           // yet. Later calls leave the running timer alone.
           if(mainApp.isAppInForeground.get())
           {
        	   if(myTimer == null)
        		   startThreatUpdateTimer();
           }         
        }     
    }
    
    /**
     * Runs its first push query immediately and then every 30 s. A tick with no current location,
     * or while the app is not in the foreground, sends nothing; the ticks send again once the app
     * is back in the foreground. Ticks run on the Timer's own thread, not the main thread.
     */
    private void startThreatUpdateTimer()
    {         
        myTimer = new Timer();
        // First run with no delay, then every 30000 ms on the Timer's thread. Each run calls
        // AreaQuery, which takes the queue lock inside AddToCmdQueue.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Location CurLat = CobraLocationManager.getInstance().getCurrentLocation();	    	
           	 	if(CurLat != null && mainApp.isAppInForeground.get()){
           		 GridCoordinate GAID = ThreatGrid.returnCurrentGAID(CurLat.getLatitude(), CurLat.getLongitude());
           		 AreaQuery(true, GAID, TLTServerHelper.AREA_QUERY_CMD_TYPE_PUSH);
           	 	}	   	
            }},0, 30000);
    }

    /**
     * Registers a purchase with the server by POST. A subscription type of "Trial", in any letter
     * case, sends the trial id and receipt. Any other type is treated as paid and sends the
     * subscription id and the store receipt. iDuration is printed through %s, so it appears as its
     * decimal text.
     */
    public void Subscribe(String strSubscriptionType, int iDuration)
    {

        Logger.d(TAG, "Subscribe");

        String strURL = new String();
        if(strSubscriptionType.equalsIgnoreCase("Trial"))
        {
            strURL = String.format(Locale.US, "https://threats.example/Subscribe?aid=%s&type=%s&m=android&receipt=%s&duration=%s",
                    RegistrationManager.getTrialID(), strSubscriptionType, RegistrationManager.getTrialReceipt(), iDuration);
            Logger.i("TLTServerHelper", strURL);
            Logger.i("TLTServerHelper", "CL: Subscribe urlString = " + strURL);
            TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(SUBSCRIBE_CMD_TYPE_TRIAL, strURL);
            AddToCmdQueue(tempTLTCmdObject);
        }
        else
        {

            strURL = String.format(Locale.US, "https://threats.example/Subscribe?aid=%s&type=%s&m=android&receipt=%s&duration=%s",
                    RegistrationManager.getSubscriptionID(), strSubscriptionType, RegistrationManager.getGoogleSubscriptionReceipt(),iDuration);
            Logger.i("TLTServerHelper", strURL);
            Logger.i("TLTServerHelper", "CL: Subscribe urlString = " + strURL);

            TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(SUBSCRIBE_CMD_TYPE_PAID_TLT, strURL);
            AddToCmdQueue(tempTLTCmdObject);

            int subType;
            // "monthly" and "annual" map to 2, and every other paid type string maps to 4. The
            // value is stored so that onPostExecute can read it back as the type for failure
            // notifications on paid subscribe and paid check commands.
            if(strSubscriptionType.equalsIgnoreCase("monthly") || strSubscriptionType.equalsIgnoreCase("annual")) {
                subType = 2;
                Logger.i("TLTServerHelper", "CL: set subType = ConstantCodes.SUB_TYPE_PAID_TLT = " + subType);
            }
            else {
                subType = 4;
                Logger.i("TLTServerHelper", "CL: set subType = ConstantCodes.SUB_TYPE_PAID_US_TLT = " + subType);
            }
            SubscriptionManager.setPaidSubscriptionTLTObjectType(subType);
            Logger.i("TLTServerHelper", "CL: get subType = " + SubscriptionManager.getPaidSubscriptionTLTObjectType());

        }
    }

    /**
     * The trial check uses the trial id and command type 9. The paid check uses the subscription
     * id and command type 10. ProcessSubscriptionCheckResults interprets the reply differently for
     * each type.
     */
    public void SubscriptionCheck(boolean bTrial)
    {

        Logger.d(TAG, "SubscriptionCheck");

        String strURL = new String();

        if(bTrial == true)
        {
            strURL = String.format(Locale.US, "https://threats.example/SubscriptionCheck?aid=%s", RegistrationManager.getTrialID());
            Logger.i("TLTServerHelper", strURL);
            Logger.i("TLTServerHelper", "CL: SubscriptionCheck urlString = " + strURL);

            TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL, strURL);
            AddToCmdQueue(tempTLTCmdObject);
        }
        else
        {
            strURL = String.format(Locale.US, "https://threats.example/SubscriptionCheck?aid=%s", RegistrationManager.getSubscriptionID());
            Logger.i("TLTServerHelper", strURL);
            Logger.i("TLTServerHelper", "CL: SubscriptionCheck urlString = " + strURL);

            TLTCmdObject tempTLTCmdObject = getInstance().new TLTCmdObject(SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT, strURL);
            AddToCmdQueue(tempTLTCmdObject);
        }
    }
    
    /**
     * Looks for the substrings "true" and "false" in the raw reply, not for JSON values. A reply
     * with neither leaves both the state and the stored flag unchanged. A reply containing "true"
     * is checked first, even if it also contains "false".
     */
    private void ProcessUserEmailSubmittedResults(String strResult)
	{
		Logger.i("TLTServerHelper", "User Submitted Registration " + strResult);

		// Every accepted reply stores the submitted flag. The state then steps once per reply, and
		// the success toast appears only on the third accepted reply.
		if(strResult.contains("true")){
			PersistentStoreHelper.setUserDataSubmited(true);
			
			switch(userDataCollectionState)
			{
			case UserDataAcceptedOneGETCall:
				userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedTwoGETCalls ;
				break;
			
			case UserDataAcceptedTwoGETCalls:
				userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAccepted ;
				Toast.makeText(CobraApplication.getAppContext(),
						CobraApplication.getAppContext().getString(R.string.user_data_collected), Toast.LENGTH_LONG).show();
				break;
				
			default:
				userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedOneGETCall ;
			}		
		}else
		{
			// A rejection shows a toast and sets UserDataRejected. After that, onPostExecute's
			// failure paths skip their own toast.
			if(strResult.contains("false")){
				Toast.makeText(CobraApplication.getAppContext(),
						CobraApplication.getAppContext().getString(R.string.user_data_rejected), Toast.LENGTH_LONG).show();
				userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected ;
                PersistentStoreHelper.setUserDataSubmited(false);
			}
		}		
	}

	/**
	 * True when the reply text contains "true" anywhere. Every other reply, including one
	 * containing "false", gives false.
	 */
	private boolean ProcessClientRegistrationResults(String strResult){
		Logger.i("TLTServerHelper", "Client Registration " + strResult);
		boolean bSuccess = false;

        if(strResult.contains("true"))
        {
            bSuccess = true;
        }
        else if(strResult.contains("false")){}

        return bSuccess;
	}

	/**
	 * Returns true and shows a success toast when the reply contains "true". A reply containing
	 * only "false" shows a failure toast. A reply with neither returns false with no toast.
	 * onPostExecute uses the result to choose between a follow-up check and a failure
	 * notification.
	 */
	private boolean ProcessSubscribeResults(String strResult)
	{
		Logger.i("TLTServerHelper", "Subscribe result " + strResult);
		boolean bSuccess = false;

		if(strResult.contains("true"))
		{
			bSuccess = true;
			Toast.makeText(CobraApplication.getAppContext(), "Subscription Registration Succeeded", Toast.LENGTH_LONG).show();
		}
		else if(strResult.contains("false"))
		{
			Toast.makeText(CobraApplication.getAppContext(), "Subscription Registration Failed", Toast.LENGTH_LONG).show();
		}

		return bSuccess;
	}

	/**
	 * Turns a {"days": n, "type": s} reply into a SubscriptionInfoObject(state, type, null, days)
	 * for observers. If the JSON cannot be parsed, or "days" or "type" is missing, the stack trace
	 * is printed and observers are not notified.
	 */
	private void ProcessSubscriptionCheckResults(String strResult, int iCmdType)
	{
		Logger.i("TLTServerHelper", "SubscriptionCheck result " + strResult);
		Logger.i("TLTServerHelper", "SubscriptionCheck CmdType = " + iCmdType);

		JSONObject json;
		try {

			int iNoOfDaysRemaining = 0;
			int iSubscriptionState = 0;
			int iSubscriptionType = 0;

			json = new JSONObject(strResult);

			iNoOfDaysRemaining = json.getInt("days");
			String strSubscriptionType = json.getString("type");

			if(iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL)
			{
				// The trial check always reports type 1. A "trial" reply with days of 0 or more
				// gives state 3, negative days give 6, and any other type string gives 2.
				iSubscriptionType = 1;

				if(strSubscriptionType.equalsIgnoreCase("trial"))
				{
					if(iNoOfDaysRemaining >= 0)
					{
						iSubscriptionState = 3;
                        hasCurrentsubscriptionInfo =true;
					}
					else
						iSubscriptionState = 6;
				}
				else
				{
					iSubscriptionState = 2;
				}
			}
			else if(iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT)
			{
				// need to check with type column and based on it set the subscription type (paidtlt or paidustlt)
						
				if(strSubscriptionType.equalsIgnoreCase("monthlyTC") || strSubscriptionType.equalsIgnoreCase("annualTC")) {
                    // Any TC type reports type 4 and sets the flag, whatever the days count. Every
                    // other string reports type 2.
                    iSubscriptionType = 4;
                    hasCurrentsubscriptionInfo =true;
                }
                else {
                    iSubscriptionType = 2;
                }

				// Monthly types give state 4 and annual types give state 5 when days are 0 or
				// more; negative days give 6. "none" gives 2, and an unrecognised string leaves
				// the state at 0. For example, {"days":-1,"type":"annual"} gives type 2 and state
				// 6.
				if(strSubscriptionType.equalsIgnoreCase("monthly")|| strSubscriptionType.equalsIgnoreCase("monthlyTC"))
				{
					if(iNoOfDaysRemaining >= 0)
					{
                        hasCurrentsubscriptionInfo =true;
                        iSubscriptionState = 4;
					}
					else
						iSubscriptionState = 6;
				}
				else if(strSubscriptionType.equalsIgnoreCase("annual")|| strSubscriptionType.equalsIgnoreCase("annualTC"))
				{
					if(iNoOfDaysRemaining >= 0)
					{
                        hasCurrentsubscriptionInfo =true;
                        iSubscriptionState = 5;
					}
					else
						iSubscriptionState = 6;
				}
				else if(strSubscriptionType.equalsIgnoreCase("none"))
				{
					iSubscriptionState = 2;
				}
			}

			// setChanged must come before notifyObservers, or Observable skips the notification.
			SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(iSubscriptionState, iSubscriptionType, null, iNoOfDaysRemaining);
			setChanged();
			notifyObservers(tempSubscriptionInfoObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for MANUAL and 99 reports. Acceptance shows a toast and broadcasts
	 * GUI_MAP_THREAT_REPORT_DONE. A rejection shows a toast only, and a reply with neither word
	 * does nothing.
	 */
	private void ProcessThreatVectorReportResults(String strResult)
	{
		Logger.i("TLTServerHelper", "ThreatReportResult " + strResult);
		if(strResult.contains("true"))
		{
			Toast.makeText(CobraApplication.getAppContext(),
					CobraApplication.getAppContext().getString(R.string.user_report_accepted), Toast.LENGTH_LONG).show();
			Intent i = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name());
			LocalBroadcastManager.getInstance((CobraApplication)CobraApplication.getAppContext()).sendBroadcast(i);
		}
		else if(strResult.contains("false"))
		{
			Toast.makeText(CobraApplication.getAppContext(),
					CobraApplication.getAppContext().getString(R.string.user_report_rejected),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hands the raw JSON to an AsyncTask so that parsing and database writes run off the main
	 * thread. A new task is created each time, because an AsyncTask can run only once.
	 */
	private void ProcessAreaQueryResults(String strResult)
	{
		Logger.i("TLTServerHelper", "Areaquery Result " + strResult);
		AreaQueryProcessingTask AQPT = getInstance().new AreaQueryProcessingTask();
		AQPT.execute(strResult);
	}

	/**
	 * Reads result.speed, result.street and result.rrank from the reply and stores them through
	 * PersistentStoreHelper.setStreetInfo. A null reply, a missing "result", or any parse error
	 * stores nothing.
	 */
	private void ProcessSpeedLimitResults(String result){
		
		if (result != null) {
			String speedLimit = null;
        	JSONObject tempresult = null;
        	String rRank = null;
        	String sName = null;
        	double dspeed = 0.0;
			try {
				// All whitespace is removed before parsing, including any whitespace inside string
				// values such as the street name.
				result = result.replaceAll("\\s+","");
				Logger.e("getINRIXSpeedLimit", ""+result);
				
				JSONObject root = new JSONObject(result); 
				
				if(root.has("result")){
					tempresult = root.getJSONObject("result");
				}else{
					tempresult = null;
				}
				
				if(tempresult != null){
					if(tempresult.has("rrank")){
						rRank = tempresult.getString("rrank");
					}else{
						rRank = null;
					}
					
					if(tempresult.has("street")){
						sName = tempresult.getString("street");
					}else{
						sName = null;
					}
					
					
					if(tempresult.has("speed")){
						speedLimit = tempresult.getString("speed");
					}else{
						speedLimit = null;
					}
					
					if(tempresult.has("unit")){
						tempresult.getString("unit");
					}
					
					// If "speed" is absent, speedLimit is null and parseDouble throws. The catch
					// below swallows this, so nothing is stored.
					dspeed = Double.parseDouble(speedLimit);
					
					// Rounds to a whole number with no decimals, for example 45.6 becomes "46" and
					// 30.0 becomes "30".
					speedLimit = String.format("%.0f", dspeed);

					PersistentStoreHelper.setStreetInfo(speedLimit,sName,rRank);
				}
			}catch (Exception e) {
				// malformed or incomplete responses are ignored
			}			
		}

	}
	
	/**
	 * Push results get their own task because they carry add, update and delete sets rather than
	 * full area snapshots.
	 */
	private void ProcessAreaPushThreatQueryResults(String strResult)
	{
		Logger.i("TLTServerHelper", "AreaPushThreatquery Result " + strResult);
		AreaPushThreatQueryProcessingTask APTQPT = getInstance().new AreaPushThreatQueryProcessingTask();
		APTQPT.execute(strResult);
	}

	/**
	 * Parses a single threat reply into a ThreatObject. Only map-alert types are stored: 64 to 68,
	 * or 999. They are stored only when threats for the same grid cell are already cached locally.
	 * Any other threat is parsed and then dropped.
	 */
	private void ProcessThreatQueryResults(String strResult)
	{
		Logger.i("TLTServerHelper", "ThreatQuery Result " + strResult);
		JSONArray JsonArray;
		ThreatObject tempThreatObject = new ThreatObject();

		try {
			JSONObject json = new JSONObject(strResult);
			// populate Threat attributes one by one. 

			tempThreatObject.m_RecordID = json.getInt("id");
			tempThreatObject.m_ThreatType = json.getInt("tp");

			JsonArray = json.getJSONArray("q");
			tempThreatObject.m_ThreatQualifier1 = JsonArray.getInt(0);
			tempThreatObject.m_ThreatQualifier2 = JsonArray.getInt(1);

			JsonArray = json.getJSONArray("v");		// v is for vector.		
			tempThreatObject.m_ThreatVector.startLatitude = JsonArray.getDouble(0);
            tempThreatObject.m_ThreatVector.startLongitude = JsonArray.getDouble(1);
            tempThreatObject.m_ThreatVector.endLatitude = JsonArray.getDouble(2);
            tempThreatObject.m_ThreatVector.endLongitude = JsonArray.getDouble(3);

            tempThreatObject.m_Precision = json.getInt("p");
          
            String strDateTime = json.getString("lst");
    		tempThreatObject.m_DateTime = DateTimeHelper.convertDateTimeStringToLongDateTime(strDateTime);
    	    
			JsonArray = json.getJSONArray("l");
			// The first value of "l" and of "c" is truncated to an int, so 2.7 becomes 2. The
			// second value of each is its decay time.
			tempThreatObject.m_ThreatLevel = (int)JsonArray.getDouble(0);
			
			tempThreatObject.m_ThreatLevelDecayTime = JsonArray.getInt(1);

			JsonArray = json.getJSONArray("c");
			tempThreatObject.m_Certainty = (int)JsonArray.getDouble(0);
			
			tempThreatObject.m_CertaintyDecayTime = JsonArray.getInt(1);

            // The grid cell is derived from the threat's start point, not taken from the reply. It
            // is used both for the threat's own id and for the cache check below.
            GridCoordinate CurGAID = ThreatGrid.returnCurrentGAID(tempThreatObject.m_ThreatVector.startLatitude, tempThreatObject.m_ThreatVector.startLongitude);

            tempThreatObject.m_GAID[0] = CurGAID.region.x;
            tempThreatObject.m_GAID[1] = CurGAID.region.y;
            tempThreatObject.m_GAID[2] = CurGAID.density;
            tempThreatObject.m_GAID[3] = CurGAID.area.x;
            tempThreatObject.m_GAID[4] = CurGAID.area.y;
            
          //If the processed threat is a map alert, add it to the threat db and update map.
            if((tempThreatObject.m_ThreatType >= 64 && tempThreatObject.m_ThreatType <= 68) || tempThreatObject.m_ThreatType == 999){
                // The store call takes lists, so the single threat is wrapped in one. The null
                // update and delete lists mean this call adds only.
                ArrayList<ThreatObject> tempthreatObjectList = new ArrayList<ThreatObject>();
                
                tempthreatObjectList.add(tempThreatObject);        
                
                //If there are map alerts in the cache
                if(ThreatStoreDBOpenHelper.getInstance().AreThreatsStoredLocally(CurGAID)){
                	
                	// After storing, the threat id is put on the broadcast so that receivers can
                	// find the new map alert.
                	ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(tempthreatObjectList, null, null);	
                    Intent i = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
                    i.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(),tempThreatObject.m_RecordID);
                    LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(i);
                    
                }
            }

        } catch (JSONException e) {
			e.getMessage();
			e.printStackTrace();
		}
	}
	
	/**
	 * Public, and also called from onPostExecute for regions replies. It replaces the shared
	 * density list with the triples in the reply. A null or empty reply, or an empty array, keeps
	 * the previous list.
	 */
	public void ProcessRegionsQueryResult(String strResult)
	{
		Logger.i("TLTServerHelper", "RegionQuery Result " + strResult);

		int i = 0;

		if( (strResult== null) || (strResult.length() == 0))
			return;

		JSONArray GAIDArray;
		try {

			GAIDArray = new JSONArray(strResult);

			ArrayList<int[]> tempGAIDWithIntensityGreaterThanOneList = new ArrayList<int[]>();

			// Each element must be an array whose first three values are x, y and density. Any
			// further values are ignored.
			for(i = 0; i < GAIDArray.length(); i++) 
			{
				int tempArray[] = {GAIDArray.getJSONArray(i).getInt(0), GAIDArray.getJSONArray(i).getInt(1), GAIDArray.getJSONArray(i).getInt(2)};		
				tempGAIDWithIntensityGreaterThanOneList.add(tempArray);
				// From the first element on, the shared field points at the list being filled. If
				// a later element fails to parse, the field keeps the entries added before the
				// failure.
				if(tempGAIDWithIntensityGreaterThanOneList.isEmpty() != true)
					GAIDWithIntensityGreaterThanOneList = tempGAIDWithIntensityGreaterThanOneList;
			}
				

		} catch (JSONException e) {
			e.printStackTrace();
		}			
	}


	/**
	 * Adds a command unless one with an identical URL is already queued, including the running
	 * head. For example, a push query for the same grid cell that is still in flight causes the
	 * new one to be dropped. Exceptions are logged and swallowed, so callers never see a failure.
	 */
	private void AddToCmdQueue(TLTCmdObject tempTLTCmdObject)
	{
		Logger.d(TAG, "AddToCmdQueue");
		boolean bItemFound = false;

		try
		{
			// The update timer's thread adds commands too, so the queue is read and changed only
			// under its own lock.
			synchronized(m_TLTCmdQueue)
			{
				// Compares URLs only. Two commands with the same URL but different types count as
				// duplicates.
				for(int i = 0; i < m_TLTCmdQueue.size(); i++)
				{
					if(tempTLTCmdObject.m_strURL.equals(m_TLTCmdQueue.get(i).m_strURL))
					{
						bItemFound = true;
					}
				}

				if(bItemFound != true)	// This command is not already in the queue 	
				{
					m_TLTCmdQueue.add(tempTLTCmdObject);

					// A size of 1 means the queue was empty, so nothing is running and this
					// command starts now. Otherwise the running task's onPostExecute starts the
					// next command when it finishes.
					if(m_TLTCmdQueue.size() == 1) // this command gets executed immediately.
						ExecuteFirstCommandInQueue();
				}
			}
		}
		catch(Exception ex)
		{
			Logger.d(TAG, ex.getLocalizedMessage() + " because " + ex.getCause());
		}
	}

	/**
	 * Starts a task for the head of the queue without removing it. The head must stay in place,
	 * because onPostExecute reads it to learn the command type and then removes it. Callers hold
	 * the queue lock.
	 */
	@SuppressLint("InlinedApi")
	private void ExecuteFirstCommandInQueue()
	{
		Logger.d(TAG, "ExecuteFirstCommandInQueue");
		// Do this command now. 
		if(m_TLTCmdQueue.isEmpty() != true)
		{
			// Each call creates a new TLTCommandTask, since an AsyncTask instance cannot be
			// executed twice.
			TLTCommandTask y1;
			// doing pre honeycomb check since honeycomb onwards secondary caller classes by default use single threaded executor.. we want concurrent executors.
			if(Build.VERSION.SDK_INT >= 11)
			{
				// On API 11 and later the shared thread pool is used, so a queued command does not
				// wait behind unrelated AsyncTasks that are using the default serial executor.
				try{	
					y1 = getInstance().new TLTCommandTask();
					y1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_TLTCmdQueue.peek());
					
				}catch(RejectedExecutionException remsg){
					// After a rejection, the calling thread sleeps 2 s while still holding the
					// queue lock, then tries once more. A second rejection propagates to the
					// caller.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// a task cannot be executed twice, so retry with a fresh one
					y1 = getInstance().new TLTCommandTask();
					y1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_TLTCmdQueue.peek());
				}
				
			}
			else 
			{	
				// Before API 11, plain execute is used.
				y1 = getInstance().new TLTCommandTask();
				y1.execute(m_TLTCmdQueue.peek());
			}
		}
	}
	
	/**
	 * Decides whether a reply is a server error. Any reply whose text contains "error" is parsed
	 * as {"error":[code, message]}. For example, {"error":[5,"..."]} returns 5, which is
	 * SUBSCRIPTION_REQUIRED. The message is read but not kept.
	 */
	private int checkTLTError(String strResult, int iCmdType)
	{
		Logger.d(TAG, "CL: TLT Error Check. Result text = " + strResult);

		int iErrorCode = ERROR_JSON_PARSING_UNKNOWN;


		if(strResult.contains("error") == true)			
		{
			iErrorCode = ERROR_JSON_PARSING_UNKNOWN;
			JSONObject json = null;
			try {
				json = new JSONObject(strResult);

				// If the text contains "error" but is not an object with an error array, the code
				// stays at ERROR_JSON_PARSING_UNKNOWN (-1).
				JSONArray jsonArray = json.getJSONArray("error");

				iErrorCode = jsonArray.getInt(0);
				jsonArray.getString(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} 
		else
		{
			// Only replies without the substring "error" reach the success parsers.
			iErrorCode = NO_TLT_ERROR;
		}

		return iErrorCode;

	}
	
	/**
	 * One queued request. The URL serves as its identity for duplicate checks, and the type
	 * selects the HTTP method and the result handler.
	 */
	private class TLTCmdObject
	{		
		String m_strURL;
		int		m_iCmdType; 

		public TLTCmdObject(int iCmdType, String strURL)
		{			
			m_iCmdType = iCmdType;
			m_strURL = strURL;
		}
	}

	/**
	 * Returns the density of the first entry matching region (x, y), or 1 if there is none. For
	 * example, with [[3,4,2]], (3,4) gives 2 and (3,5) gives 1.
	 */
	public synchronized int getDensityOfRegion(int x, int y)
	{
		int density = 1;
		for(int i=0; i<GAIDWithIntensityGreaterThanOneList.size() ;i++){						
			if((x == GAIDWithIntensityGreaterThanOneList.get(i)[0]) && (y == GAIDWithIntensityGreaterThanOneList.get(i)[1])){
				density = GAIDWithIntensityGreaterThanOneList.get(i)[2];
				break;
				}
		}		
		return density;
	}

	/**
	 * Returns the shared list object itself, so a caller sees whatever list was stored at the time
	 * of the call.
	 */
	public synchronized ArrayList<int[]> getGAIDWithIntensityGreaterThanOneList()
	{
		return GAIDWithIntensityGreaterThanOneList;
	}
	
	/**
	 * Performs the HTTP call for one queued command on a worker thread. Its onPostExecute routes
	 * the result to a handler on the main thread and moves the queue on.
	 */
	private class TLTCommandTask extends AsyncTask<TLTCmdObject, Void, String> {

		@Override
		protected String doInBackground(TLTCmdObject...arg0 ) {

			Thread.currentThread().setName("TLTServerHelper HTTP Cmd");
			String szJSONResponse = null;

			try{
                // The two subscribe types are sent as POST and everything else as GET. Any
                // exception leaves the response null, which onPostExecute handles as a network
                // failure.
                if ((arg0[0].m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) || (arg0[0].m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT))
                {
                    szJSONResponse = NetworkHelper.ExecuteNetworkHTTPPostRequest(arg0[0].m_strURL);
                }
                else
                {
                    szJSONResponse = NetworkHelper.ExecuteNetworkHTTPGetRequest(arg0[0].m_strURL);
                }
            }catch(Exception e){

			}


			return szJSONResponse;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Logger.d(TAG, "onPostExecute");
			super.onPostExecute(result);
			TLTCmdObject tempTLTCmdObject = (TLTCmdObject) m_TLTCmdQueue.peek();//use this to read data from async comming back properly.		
			
			int retVal;

			if(result == null) // an error has occurred. 
			{
				Logger.i(TAG, "Network Error From TLT");

				// On a network failure, all three contact-detail commands clear the submitted
				// flag. Only the first failure shows the toast, because it sets UserDataRejected
				// and the check below then skips the later ones.
				if(tempTLTCmdObject.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE)
				{

                    PersistentStoreHelper.setUserDataSubmited(false);


					if(userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected)
					{
						Toast.makeText(CobraApplication.getAppContext(),
								CobraApplication.getAppContext().getString(R.string.user_data_not_collected_no_network), Toast.LENGTH_LONG).show();
						userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected ;
					}
				}
				else if(tempTLTCmdObject.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL)
				{
					Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
				}
				else if(tempTLTCmdObject.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_POKEMON)
				{
					Toast.makeText(CobraApplication.getAppContext(),
							CobraApplication.getAppContext().getString(R.string.user_report_rejected),
							Toast.LENGTH_LONG).show();
				}
				else if(tempTLTCmdObject.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE)
				{
					AddToCmdQueue(tempTLTCmdObject);
				}
				else if(tempTLTCmdObject.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION)
				{
					AddToCmdQueue(tempTLTCmdObject);
				}
                else if(tempTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL)
                {
                    // A failed trial subscribe notifies observers with state 0 and type 1. A
                    // failed paid subscribe uses the type stored by Subscribe.
                    SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(0, 1, null);
                    setChanged();
                    notifyObservers(tempSubscriptionInfoObject);
                    AddToCmdQueue(tempTLTCmdObject);
                }
                else if(tempTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT)
                {
                    int iType = SubscriptionManager.getPaidSubscriptionTLTObjectType();

                    SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(0, iType, null);
                    setChanged();
                    notifyObservers(tempSubscriptionInfoObject);
                    AddToCmdQueue(tempTLTCmdObject);

                }
                else if(tempTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL)
                {
                    // A failed subscription check gets the same state-0 notification as a failed
                    // subscribe: type 1 for trial, and the stored paid type for paid checks.
                    SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(0, 1, null);
                    setChanged();
                    notifyObservers(tempSubscriptionInfoObject);
                }
                else if(tempTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT)
                {
                    int iType = SubscriptionManager.getPaidSubscriptionTLTObjectType();

                    SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(0, iType, null);
                    setChanged();
                    notifyObservers(tempSubscriptionInfoObject);
                }
                else if(tempTLTCmdObject.m_iCmdType == SPEED_LIMIT_DATA){
                }
			}
			else
			{
                // Only a reply without server error text goes on to a type-specific parser.
                // Otherwise the error branch below runs.
                retVal = checkTLTError(result, tempTLTCmdObject.m_iCmdType);

				if(retVal == NO_TLT_ERROR)
				{
					Logger.i(TAG, "No TLT error");

					if(tempTLTCmdObject.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE) 
						ProcessUserEmailSubmittedResults(result);
					else if(tempTLTCmdObject.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE)
					{
						ProcessClientRegistrationResults(result);
					}
					else if(tempTLTCmdObject.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION)
					{
						ProcessGCMRegistrationResults(result);
						
					}
					else if(tempTLTCmdObject.m_iCmdType == REGIONS_QUERY_CMD_TYPE) 
						ProcessRegionsQueryResult(result);
					else if(tempTLTCmdObject.m_iCmdType == THREAT_QUERY_CMD_TYPE) 
						ProcessThreatQueryResults(result);
					else if((tempTLTCmdObject.m_iCmdType == AREA_QUERY_CMD_TYPE_MAP) ||
							(tempTLTCmdObject.m_iCmdType == AREA_QUERY_CMD_TYPE_CUR_LOC))
					{
						ProcessAreaQueryResults(result);
					}
					else if(tempTLTCmdObject.m_iCmdType == TLTServerHelper.AREA_QUERY_CMD_TYPE_PUSH)
					{
						ProcessAreaPushThreatQueryResults(result);
					}
					else if(tempTLTCmdObject.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL) 
						ProcessThreatVectorReportResults(result);
					else if(tempTLTCmdObject.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_RADAR) 
					{
						// radar reports get no user feedback
					}
                    else if(tempTLTCmdObject.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_POKEMON)
                        ProcessThreatVectorReportResults(result);
					else if((tempTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) || (tempTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT))
					{
						if(ProcessSubscribeResults(result) == true)
						{
                            // A successful trial subscribe queues a trial check. Its reply reaches
                            // observers through ProcessSubscriptionCheckResults.
                            if(tempTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL){
                                Logger.i(TAG, "Trial Subscription Registration Succeeded");
                                SubscriptionCheck(true); // Trial == true
                            }
                            else{
                                Logger.i(TAG, "Google Subscription registration Succeeded");
                                SubscriptionCheck(false); // Trial == false
								Logger.i(TAG, "CL: isSubscriptionNeeded = " + SubscriptionManager.isSubscriptionNeeded());
								// After a successful paid subscribe, the trial check is also
								// queued when SubscriptionManager reports a UK subscription.
								if(SubscriptionManager.isUKSubscription())
									SubscriptionCheck(true); // Trial == true									
                            }
						}
                        else {
                            if(tempTLTCmdObject.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL)
                            {
                                // A reply without "true" (a rejection) notifies observers with
                                // state 0, using the same types as the network-failure path.
                                SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(0, 1, null);
                                setChanged();
                                notifyObservers(tempSubscriptionInfoObject);
                            }
                            else
                            {
                                int iType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                                Logger.i(TAG, "CL: subscribe fail, subType = " + iType);
                                SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(0, iType, null);
                                setChanged();
                                notifyObservers(tempSubscriptionInfoObject);
                            }
                        }
					}


					else if((tempTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL) || (tempTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT))
					{
						ProcessSubscriptionCheckResults(result, tempTLTCmdObject.m_iCmdType);
					}else if (tempTLTCmdObject.m_iCmdType == SPEED_LIMIT_DATA){
						ProcessSpeedLimitResults(result);
					}
                }
				else
				{
					// Handles a reply that carried a server error code. It first does
					// type-specific handling, then logs the error code.
					Logger.i(TAG, "CL: error CmdType = " + tempTLTCmdObject.m_iCmdType);

					if(tempTLTCmdObject.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE) {

						if(userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected)
						{
							Toast.makeText(CobraApplication.getAppContext(),
									CobraApplication.getAppContext().getString(R.string.user_data_not_collected_no_network), Toast.LENGTH_LONG).show();
							userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected ;
						}

						PersistentStoreHelper.setUserDataSubmited(false);
					}
                    else if(tempTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT) {

                        // On a server error, a subscription check notifies observers only when the
                        // paid-subscription state machine's state is 1. Otherwise it stays silent.
                        if(SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 1)
                        {
                            int iType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                            SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(0, iType, null);
                            setChanged();
                            notifyObservers(tempSubscriptionInfoObject);
                        }
                    }
                    else if(tempTLTCmdObject.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL) {

                        if(SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 1)
                        {
                            SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(0, 1, null);
                            setChanged();
                            notifyObservers(tempSubscriptionInfoObject);
                        }
                    }
                    else if(tempTLTCmdObject.m_iCmdType == SPEED_LIMIT_DATA) {
						Logger.i(TAG, "Speed Limit Result failed");
					}

					// The codes 0 to 4, and code 5 for any command other than a current-location
					// area query, are only logged.
					if(retVal == ERROR_SERVICE_EXCEPTION)
					{
						Logger.i(TAG, "Service Exception");
					}
					else if(retVal == INVALID_USER_ID)
					{
						Logger.i(TAG, "Invalid User ID");
					}
					else if(retVal == INVALID_GRID_ID)
					{
						Logger.i(TAG, "Invalid Grid Id");
					}
					else if(retVal == INVALID_THREAT_ID)
					{
						Logger.i(TAG, "Invalid Threat Id");
					}
					else if(retVal == NO_MATCHING_REGION)
					{
						Logger.i(TAG, "No matching Region");
					}
					else if((retVal == SUBSCRIPTION_REQUIRED) && (tempTLTCmdObject.m_iCmdType == AREA_QUERY_CMD_TYPE_CUR_LOC))
					{
						Logger.i(TAG, "Subscription Required");
						// When the current-location area query reports that a subscription is
						// required, a SubscriptionDialogsActivity is constructed directly and
						// passed to SubscriptionManager.needSubscription.
						Activity activity = new SubscriptionDialogsActivity();

						SubscriptionManager.needSubscription(activity);

					}
				
				}
				
			}
			
			// Removing the head before starting the next keeps the queue and the running task in
			// step. Every path above, success, error or null, ends here. Both happen under the
			// queue's lock, so a command added meanwhile from the timer thread is not started twice.
			synchronized(m_TLTCmdQueue)
			{
				// Removing the head and starting the next command in one locked block keeps
				// AddToCmdQueue's size check in step with the command that is running.
				m_TLTCmdQueue.remove();
				ExecuteFirstCommandInQueue();
			}

			cancel(true);
		}

		/**
		 * Broadcasts GCM_REGID_REGISTERED_TLT when the reply contains "true". Any other reply is
		 * ignored.
		 */
		private void ProcessGCMRegistrationResults(String strResult){
			if(strResult.contains("true"))
			{
				Intent i = new Intent(ConstantCodes.CobraInternalMessages.GCM_REGID_REGISTERED_TLT.name());
				LocalBroadcastManager.getInstance((CobraApplication)CobraApplication.getAppContext()).sendBroadcast(i);
			}
		}

	}
	
	// deregisters the push token and drops all observers.
	public void close()
	{
		// Deregistration is queued, so it runs after any command still pending. Observers are
		// removed at once, so they miss notifications from replies that arrive later.
		deregisterPushTokenWithTLT();
		deleteObservers();
	}

	
	/**
	 * Parses a full area reply. Each key is a grid id such as "[12,7,3,2,1]", and each value holds
	 * "l", "c" and a "t" map from threat id to threat details. All threats and areas are written
	 * to the store together, then GUI_MAP_THREAT_DB_UPDATED is broadcast.
	 */
	private class AreaQueryProcessingTask extends AsyncTask<String, Void, Void> 
	{

		@Override
		protected Void doInBackground(String... params) {

			Thread.currentThread().setName("TLTServerHelper Processing Area Query");
			try {
				
				ArrayList<ThreatObject> threatObjectsList = new ArrayList<ThreatObject>();
				ArrayList<GridAreaObject> gridAreaObjectList = new ArrayList<GridAreaObject>();
				CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();
	      		
				JSONObject json = new JSONObject(params[0]);
				
				for (Iterator<?> iterator = json.keys(); iterator.hasNext();) 
				{
				    //GridAreaID object.
				    String GAIDKey = (String) iterator.next();		
				    GridAreaObject tempGAObject = new GridAreaObject();	
				    String origGAIDKey = GAIDKey;
					GAIDKey = GAIDKey.replace("[", "");
					GAIDKey = GAIDKey.replace("]", "");
				    String GAIDarray[] = GAIDKey.split(","); 
				    // After removing the brackets and splitting on commas, the first five parts
				    // fill the area's grid id. For example, "[12,7,3,2,1]" becomes {12, 7, 3, 2,
				    // 1}.
				    for(int i = 0; i < 5; i++)
				    	tempGAObject.m_GAID[i] = Integer.parseInt(GAIDarray[i]);
				    
				    //Area data for the id object.
				    JSONObject AreaDataJson = json.getJSONObject(origGAIDKey);
				    // Area threat level and certainty are read as integers, unlike the per-threat
				    // values, which are doubles truncated to int.
				    tempGAObject.Area_Threat_Level = AreaDataJson.getInt("l");
				    tempGAObject.Area_Certainty = AreaDataJson.getInt("c");
				    
				    //Threat data for the area.
				    JSONObject threatDataJson = AreaDataJson.getJSONObject("t");
					for (Iterator<?> iterator2 = threatDataJson.keys(); iterator2.hasNext();) 
					{
						 
						// Each threat takes the grid id of the key it was listed under. It is not
						// recomputed from the threat's coordinates, unlike in the push and
						// single-threat handlers.
						ThreatObject threat = new ThreatObject();
						//Id of the threat in area
						for(int i = 0; i < 5; i++)
							threat.m_GAID[i] = Integer.parseInt(GAIDarray[i]);	

						String threatkey = (String) iterator2.next();
						// Threat ids arrive as object keys, so each one is parsed from text. A key
						// that is not a number throws NumberFormatException.
						threat.m_RecordID = Integer.parseInt(threatkey);
						//Detail for the id
						JSONObject threatIDDetailJson = threatDataJson.getJSONObject(threatkey);
						//type
						threat.m_ThreatType = threatIDDetailJson.getInt("tp");
						//precision
						threat.m_Precision = threatIDDetailJson.getInt("p");
						//date time
						String strDateTime = threatIDDetailJson.getString("lst");
						threat.m_DateTime = DateTimeHelper.convertDateTimeStringToLongDateTime(strDateTime);
						DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(threat.m_DateTime, true);

						//qualifier
						JSONArray qualifierArrJson = threatIDDetailJson.getJSONArray("q");
						threat.m_ThreatQualifier1 = qualifierArrJson.getInt(0);
						threat.m_ThreatQualifier2 = qualifierArrJson.getInt(1);

						//latlong
						JSONArray latLongArray = threatIDDetailJson.getJSONArray("v");	
						threat.m_ThreatVector.startLatitude = latLongArray.getDouble(0);
						threat.m_ThreatVector.startLongitude = latLongArray.getDouble(1);
						threat.m_ThreatVector.endLatitude = latLongArray.getDouble(2);
						threat.m_ThreatVector.endLongitude = latLongArray.getDouble(3);

						//threat level
						JSONArray threatLevelArray = threatIDDetailJson.getJSONArray("l");
						// Truncates toward zero, so a level of 2.9 is stored as 2.
						threat.m_ThreatLevel = (int)threatLevelArray.getDouble(0);
						threat.m_ThreatLevelDecayTime = threatLevelArray.getInt(1);
						//Threat certainty
						JSONArray threatCertaintyArray = threatIDDetailJson.getJSONArray("c");
						threat.m_Certainty = (int)threatCertaintyArray.getDouble(0);
						threat.m_CertaintyDecayTime = threatCertaintyArray.getInt(1); 
						threatObjectsList.add(threat);
					}	//End of for ThreatData.	
					gridAreaObjectList.add(tempGAObject);
				}
					
				//Extract the area data only if the list is not empty.
				if(!gridAreaObjectList.isEmpty()){	

					// Runs only when the reply had at least one area. Threats are stored before
					// grid areas, and the broadcast follows both.
					ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(threatObjectsList, null, null);
					ThreatStoreDBOpenHelper.getInstance().AddGridAreaDataToLocalStore(gridAreaObjectList);
					Intent i = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
					LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(i);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		
	}
	
	/**
	 * Applies a push update. The reply's top-level keys are actions, and each holds a "t" map of
	 * threat ids. Parsed threats are sorted into add, update and delete lists, stored in one call,
	 * and broadcast with the three id lists.
	 */
	private class AreaPushThreatQueryProcessingTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			Thread.currentThread().setName("TLTServerHelper Processing Area PushThreat Query");
			try {
				ArrayList<ThreatObject> threatObjectsAddList = new ArrayList<ThreatObject>();
				ArrayList<ThreatObject> threatObjectsUpdateList = new ArrayList<ThreatObject>();
				
				ArrayList<Integer> threatAddList = new ArrayList<Integer>();
				ArrayList<Integer> threatUpdateList = new ArrayList<Integer>();	
				ArrayList<Integer> threatDeleteList = new ArrayList<Integer>();
				
				CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();
				
				//add, update, delete
				JSONObject json = new JSONObject(params[0]);
				// Action keys are compared with "add" and "delete" exactly. Any other key is
				// parsed in full and treated as an update.
				for (Iterator<?> iterator = json.keys(); iterator.hasNext();) 
				{
                    //add, update or delete key.
                    String actionKey = (String) iterator.next();        
                    JSONObject AreaThreatDataJson;
                    JSONObject threatDataJson;
                    
      			    // Every action value, including "delete", must contain a "t" object. Otherwise
      			    // a JSONException ends the whole task, and nothing is stored or broadcast.
      			    AreaThreatDataJson = json.getJSONObject(actionKey);      			   
      			    threatDataJson = AreaThreatDataJson.getJSONObject("t");
      			    
                    //threat object.
      				for (Iterator<?> iterator2 = threatDataJson.keys(); iterator2.hasNext();){
      					ThreatObject threat = new ThreatObject();
      					String threatkey = (String) iterator2.next();
  						threat.m_RecordID = Integer.parseInt(threatkey);
      					// A delete needs only the threat id, so its detail object is never read.
      					if(!actionKey.equals("delete"))
      					{	      				    
      						JSONObject threatIDDetailJson = threatDataJson.getJSONObject(threatkey);
      						threat.m_ThreatType = threatIDDetailJson.getInt("tp");
      						threat.m_Precision = threatIDDetailJson.getInt("p");
      						String strDateTime = threatIDDetailJson.getString("lst");
      						threat.m_DateTime = DateTimeHelper.convertDateTimeStringToLongDateTime(strDateTime);
      						DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(threat.m_DateTime, true);
      						
      						JSONArray qualifierArrJson = threatIDDetailJson.getJSONArray("q");
      						threat.m_ThreatQualifier1 = qualifierArrJson.getInt(0);
      						threat.m_ThreatQualifier2 = qualifierArrJson.getInt(1);
      						JSONArray latLongArray = threatIDDetailJson.getJSONArray("v");	
      						threat.m_ThreatVector.startLatitude = latLongArray.getDouble(0);
      						threat.m_ThreatVector.startLongitude = latLongArray.getDouble(1);
      						threat.m_ThreatVector.endLatitude = latLongArray.getDouble(2);
      						threat.m_ThreatVector.endLongitude = latLongArray.getDouble(3);
      						JSONArray threatLevelArray = threatIDDetailJson.getJSONArray("l");
      						threat.m_ThreatLevel = (int)threatLevelArray.getDouble(0);
      						threat.m_ThreatLevelDecayTime = threatLevelArray.getInt(1);
      						JSONArray threatCertaintyArray = threatIDDetailJson.getJSONArray("c");
      						threat.m_Certainty = (int)threatCertaintyArray.getDouble(0);
      						threat.m_CertaintyDecayTime = threatCertaintyArray.getInt(1); 
      						
      						// Unlike area snapshots, push threats get their grid id from their own
      						// start coordinates.
      						GridCoordinate CurGAID = ThreatGrid.returnCurrentGAID(threat.m_ThreatVector.startLatitude, threat.m_ThreatVector.startLongitude);
      						
      			            threat.m_GAID[0] = CurGAID.region.x;
      			            threat.m_GAID[1] = CurGAID.region.y;
      			            threat.m_GAID[2] = CurGAID.density;
      			            threat.m_GAID[3] = CurGAID.area.x;
      			            threat.m_GAID[4] = CurGAID.area.y;
      						
      						// An add goes to the add lists, and any other key that is not "delete"
      						// goes to the update lists. Each object list is kept parallel to its
      						// id list.
      						if(actionKey.equals("add"))
      						{
      							threatObjectsAddList.add(threat);
      							threatAddList.add(threat.m_RecordID);
      						}
      						else
      						{
      							threatObjectsUpdateList.add(threat);
      							threatUpdateList.add(threat.m_RecordID);
      						}
      					}
      					else
      					{
      						// Deletes contribute only ids, so there is no delete object list.
      						threatDeleteList.add(threat.m_RecordID);      			
      					}
      					
      				}
				}

				// only store and broadcast when the response had any action keys
				if(json.length() > 0)
				{
					//place the results in TLT DB
					ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(threatObjectsAddList, threatObjectsUpdateList, threatDeleteList);
					
					// send out updated threat broadcast;
					Intent i = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name());
					// Receivers get the record ids in three separate extras, one each for added,
					// deleted and updated threats.
					i.putExtra(ConstantCodes.AlertParameters.THREAT_ADD_LIST.name(), threatAddList);
					i.putExtra(ConstantCodes.AlertParameters.THREAT_DELETE_LIST.name(), threatDeleteList);
					i.putExtra(ConstantCodes.AlertParameters.THREAT_UPDATE_LIST.name(), threatUpdateList);
					
					Logger.i("TLTServerHelper", "CL: threatAddList = " + threatAddList);
					Logger.i("TLTServerHelper", "CL: threatDeleteList = " + threatDeleteList);
					Logger.i("TLTServerHelper", "CL: threatUpdateList = " + threatUpdateList);

					LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(i);
				}
            } catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		
	}	

}
