/*
 * Shows the subscription screen for the radar app and chooses one of several messages and button
 * layouts from pairing, subscription and nearby-report data. checkState works out a State from
 * stored connection time, subscription flags, the remaining-days value and a count of recent local
 * radar reports, then calls updateTheUI, which sends each State to one of the on… layout methods.
 * checkState runs on start, on resume after a subscription becomes active, and whenever the local
 * broadcast receiver set up in onCreate hears a Bluetooth or remaining-days message. The purchase
 * buttons hand off to InAppPurchaseHelper, and purchase results come back through
 * onActivityResult. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.ralroren.iradar.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.ralroren.iradar.ThreatManager.AreaBounds;
import com.ralroren.iradar.ThreatManager.ThreatGrid;
import com.ralroren.iradar.ThreatManager.ThreatObject;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.db.ThreatStoreDBOpenHelper;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.DateTimeHelper;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.Utility;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class InAppActivity extends Activity{ 
	
	public static final String TAG = "InAppActivity";
    private LinearLayout mLlDays;	// llDays layout
    private Button mBtn1Month;
    private Button mBtn12Months;
    private Button mBtnBuyMore;
    private TextView mTvUsers;		// users amount
    private TextView mTvDesc;		// short description line of screen state
    private TextView mTvMessage;	// long description line of screen state
    private TextView mTvDays;		// number of days 
    private ImageView mImgOrbe;		// image orbe
    /**
     * Screen variant last chosen by checkState; it stays UNKNOWN until checkState first runs in
     * onStart, and updateTheUI does nothing for UNKNOWN.
     */
    private State mState = State.UNKNOWN;
    /**
     * Number of recent radar reports found nearby; it is refreshed only when checkState reaches
     * its final branch, so otherwise it keeps its previous value.
     */
    private int mUserReports = 0;
    /**
     * Days left to connect the detector, from DateTimeHelper; -1 until checkState takes the
     * ever-paired branch, and it keeps its last value after that.
     */
    private int mDaysToConnect = -1;
    private BroadcastReceiver mReceiver;
    private CobraApplication mainApp	= null;
    /**
     * -2 means the count is not known yet, -1 is treated as expired by checkState, and 0 is shown
     * as "< 1" by onSubscription.
     */
    private int mDaysRemaining = -2;
    private boolean mHasSubscription;
    
    /**
     * One constant per screen variant; checkState picks exactly one each time it runs.
     */
    public enum State {
		IS_PAIRED,
		HAS_SUBSCRIPTION,
		CONNECTED_UNDER_30,
		CONNECTED_OVER_30,
		NO_SUBSCRIPTION,
		OVER_30_USERS_REPORT,
		UNDER_30_USERS_REPORT,
		UNKNOWN,
    } 
    
    /**
     * Selects the action for handleSubscription: buy monthly, buy annual, or re-request
     * subscription info.
     */
    public enum EmailDialogId {
		MONTHLY,
		ANNUAL,
		ACTIVATE,
    }
    
    /**
     * Runs when the instance is created, before onCreate, so the subscription flag is already set
     * when onCreate decides whether to look up remaining days.
     */
    public InAppActivity()
    {
		mHasSubscription = false;
		if(SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer())
			mHasSubscription = true;
    }
    

    
    /****************************************************************************************
	* LIFECYCLE ROUTINES
	****************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstance) {
	    super.onCreate(savedInstance);
	    Logger.d (TAG, "CL: onCreate ");

	    // check if it is a recreation after destruction
	    if (savedInstance != null ) {
	    	// get saved No. of active subscription days
	    	mDaysRemaining = savedInstance.getInt("sub_days_remaining", -2);
	    }
	    
    	// if not recreation OR not num of sub days saved...
    	if( mHasSubscription && mDaysRemaining == -2 ){
    		// A restored, known day count skips this lookup; otherwise the launching intent is
    		// tried first and the server is asked only if that still leaves -2.
    		getRemainingDaysFromIntent();
    		Logger.d (TAG, "CL: got mDaysRemaining from intent = " + mDaysRemaining );
    		
    		if( mDaysRemaining == -2){
    			// active sub, but no num of days
    			Logger.d (TAG, "CL: obtainSubscriptionDaysFromTLTServer now" );
    			SubscriptionManager.obtainPaidSubscriptionInfoFromTLTServer();
    		}
 		}
		
		// set content view and resolve layout fields
		setContentView(R.layout.activity_inapp);
		// The application-wide context is cast to CobraApplication so onPause and onResume can
		// report foreground and background changes.
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		mBtn1Month = (Button) findViewById(R.id.btn1Month);
		mBtn12Months = (Button) findViewById(R.id.btn12Month);
		mBtnBuyMore = (Button) findViewById(R.id.btnBuyMore);
		mImgOrbe = (ImageView) findViewById(R.id.imgOrbe);
		mLlDays = (LinearLayout) findViewById(R.id.llDays);
		mTvUsers = (TextView) findViewById(R.id.tvUsers);
			// The users-count text starts hidden; only onBuy shows it, for OVER_30_USERS_REPORT.
			mTvUsers.setVisibility(View.GONE);
		mTvDesc = (TextView) findViewById(R.id.tvDesc);
		mTvMessage = (TextView) findViewById(R.id.tvMessage);
		mTvDays =(TextView) findViewById(R.id.tvDays);
		// Shows the two purchase buttons up front; the layout methods hide them later for paired
		// or subscribed states.
		setVisibility(View.VISIBLE);
		
		// Registered here and removed in onDestroy, so broadcasts are heard for the activity's
		// whole lifetime, including while it is stopped.
		registerReceiver();
		// Calling getInstance here creates the billing helper before either purchase button can be
		// pressed.
		InAppPurchaseHelper.getInstance();
	}
    
	@Override
	protected void onStart() {
	    super.onStart();
	    // The state is worked out again on every start, so returning to the screen shows current
	    // pairing and subscription data.
	    checkState();
	    EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	    
	}

	@Override
	protected void onPause(){
		super.onPause();
		// mainApp is set in onCreate; the check keeps these calls from running with no application
		// reference.
		if(mainApp != null){
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(mainApp != null){
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
		}
			
		// Covers a subscription that became active after construction, for example after a
		// purchase finished while the screen was open.
		if(mHasSubscription == false)
		{
			if(SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer())
			{
				mHasSubscription = SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer();
				SubscriptionManager.obtainPaidSubscriptionInfoFromTLTServer();
				try {
					// Waits 200 ms after asking for subscription info before checking state again;
					// an interrupt just ends the wait early.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
				checkState();
			}
		}
	}
	
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    	// Undoes the registration made in registerReceiver so the anonymous receiver no longer
	    	// calls back into this finished activity.
	    	LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
	    
	     // Destroy the PlayBilling service.
	    InAppPurchaseHelper.getInstance().closeBillingService();
	    
	    // suggest to perform garbage collection
	    System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle state){
	    super.onSaveInstanceState( state );
	    	Logger.d (TAG, "CL: onSaveInstanceState ");
	
	    // Saved only when known; on restore a missing key reads back as -2, which keeps "unknown"
	    // the same across recreation.
	    if( mDaysRemaining != -2 )
	    	state.putInt( "sub_days_remaining", mDaysRemaining);
	
	}
	
	/****************************************************************************************
	* MVC ROUTINES
	****************************************************************************************/
	
	private void handleSubscription(EmailDialogId dialog)
	{
		// MONTHLY and ANNUAL start a purchase flow with this activity as host, and its result
		// comes back through onActivityResult; ACTIVATE only re-requests subscription info.
		switch(dialog)
		{
			case MONTHLY:
				Logger.d (TAG, "CL: Call InAppPurchaseHelper for Monthly now");
				
				// 2 = monthly item | 3 = annual item
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServer(this,2);
			break;
			case ANNUAL:
				Logger.d (TAG, "CL: Call InAppPurchaseHelper for Annual now");
				
				// 2 = monthly item | 3 = annual item
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServer(this,3);
			break;
			case ACTIVATE:
				Logger.d (TAG, "CL: Call SubscriptionManager to ACTIVATE Subscription now");
				SubscriptionManager.obtainPaidSubscriptionInfoFromTLTServer();
			break;
		}	
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
	
	    // The billing helper sees every result first; only the ones it reports as unhandled go on
	    // to the framework's default handling.
	    if (!InAppPurchaseHelper.getInstance().HandleActivityResult(requestCode, resultCode, data)) {
	      super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	      Logger.d(TAG, "onActivityResult handled by IABUtil.");
	    }
	}
	
	/****************************************************************************************
	* HANDLERS ROUTINES
	****************************************************************************************/
	public void actionBtn1Month(View v) 
	{
		// Each handler has the public void (View) form used for click binding, and all it does is
		// pass on to handleSubscription.
		handleSubscription(EmailDialogId.MONTHLY);
	}
	
	public void actionBtn12Months(View v) 
	{
		handleSubscription(EmailDialogId.ANNUAL);
	}
	
	public void actionBtnBuyMore(View v) 
	{
	}
	
	
	public void actionBtnActivate(View v) 
	{
	}
	
	public void actionBtnBack(View v) 
	{
		onBackPressed();
	}
	
	/**
	 * Affects only the two purchase buttons; the other views are set by each layout method.
	 */
	private void setVisibility(int maskVisibil){
		mBtn1Month.setVisibility(maskVisibil);
		mBtn12Months.setVisibility(maskVisibil);
	} 
	
	private void updateTheUI(){
		// CONNECTED_OVER_30, both users-report states and NO_SUBSCRIPTION share onBuy and differ
		// only in their two string resources.
		switch(mState)
		{
			case CONNECTED_OVER_30:
				onBuy(R.string.inapp_no_every30, R.string.inapp_reconnect);
				break;
			case CONNECTED_UNDER_30:
				onConnectionUnder30();
				break;
			case IS_PAIRED:
				onPaired();
				break;
			case HAS_SUBSCRIPTION:
				onSubscription();
				break;
			case OVER_30_USERS_REPORT:
				onBuy(R.string.inapp_users, R.string.inapp_subscribe1);
				break;
			case UNDER_30_USERS_REPORT:
				onBuy(R.string.inapp_thousands, R.string.inapp_subscribe1);
				break;
			case NO_SUBSCRIPTION:
				onBuy(R.string.inapp_subs_expired, R.string.inapp_resubsribe);
				break;
			default:
				break;
		}
	}
	
	private void onPaired(){
		setVisibility(View.GONE);
		mTvDesc.setText(Html.fromHtml(getString(R.string.inapp_set)));
		mTvMessage.setText(Html.fromHtml(getString(R.string.inapp_lifetime)));
		mLlDays.setVisibility(View.GONE);
		mBtnBuyMore.setVisibility(View.INVISIBLE);
	}
	
	private void onSubscription(){
		// For example, -2 hides the count, 0 shows "< 1", and 15 shows "15".
		if (mDaysRemaining == -2 ) {
			mTvDays.setVisibility( View.INVISIBLE ); // hide days count
		}
		else {
			mTvDays.setVisibility( View.VISIBLE); // show days count
			if( mDaysRemaining == 0 )
				mTvDays.setText("< 1");
			else
			{
				mTvDays.setText(Integer.toString(mDaysRemaining));
			}
			
		}

		setVisibility(View.GONE);
		mTvUsers.setVisibility(View.GONE);
		mLlDays.setVisibility(View.VISIBLE);
		mTvMessage.setVisibility(View.VISIBLE);
		mImgOrbe.setVisibility(View.VISIBLE);
		
		mTvMessage.setText(Html.fromHtml(getString(R.string.inapp_subscription)));
		mTvDesc.setText(Html.fromHtml(getString(R.string.inapp_set)));
		mBtnBuyMore.setVisibility(View.INVISIBLE);
	}
	
	private void onConnectionUnder30(){
		setVisibility(View.GONE);
		mImgOrbe.setVisibility(View.GONE);
		mTvDesc.setText(Html.fromHtml(getString(R.string.inapp_connect)));
		// The days-to-connect value sits between the two string resources; with 12 days left, the
		// text is the subscription string, the every-30 string, "12", then the continue string,
		// read as HTML.
		mTvMessage.setText(Html.fromHtml(getString(R.string.inapp_subscription) + 
				                         getString(R.string.inapp_every30) + 
				                         Integer.toString(mDaysToConnect) + 
				                         getString(R.string.inapp_continue)));
		mLlDays.setVisibility(View.GONE);
		mBtnBuyMore.setVisibility(View.GONE);
	}
	
	/**
	 * desc and message are string resource ids; both are passed through Html.fromHtml, so the
	 * resources may contain markup.
	 */
	private void onBuy(int desc, int message){
		setVisibility(View.VISIBLE);
		mImgOrbe.setVisibility(View.GONE);
		mTvDesc.setText(Html.fromHtml(getString(desc)));
		mLlDays.setVisibility(View.GONE);
		mTvMessage.setText(Html.fromHtml(getString(message)));
		mBtnBuyMore.setVisibility(View.GONE);
		// Only this state shows the user count, which was taken from mUserReports in checkState's
		// last branch.
		if (mState == State.OVER_30_USERS_REPORT)
		{
			mTvUsers.setVisibility(View.VISIBLE);
			mTvUsers.setText(Integer.toString(mUserReports));
		}	
	} 
	
	private void registerReceiver()
	{
		mReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent)  
		    {
				// The action string is compared with the enum constant names, because the filter
				// below registers those same names as actions.
				String payload = intent.getAction();
				// If Bluetooth state or device info changed
				if(payload.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())|| 
						payload.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) || 
						payload.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name()))
				{ 	
					// checkState ends by calling updateTheUI, so a Bluetooth change redraws the
					// screen straight away.
					checkState();
				}
				else
				// if message about updating no. of subscription (remaining) days was received
				if( payload.equals(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name()) ){
					// get the days from intent (broadcasted)
					getDaysFromIntent(intent);
					
					// The day count must be stored first, because checkState uses -1 to mean
					// expired and onSubscription displays the value.
					checkState();
					updateTheUI();
				}
		    }
		};
		IntentFilter localFilter = new IntentFilter (ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
			localFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());	
			localFilter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
			localFilter.addAction(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name());
			
		// Uses the app-local broadcast manager, so only broadcasts sent inside this process reach
		// the receiver.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, localFilter);
	}
	
	/**
	 * States are tested in priority order: paired auto-subscription device, then active unexpired
	 * subscription, then ever paired, then expired, then the nearby report count.
	 */
	private void checkState(){
		
		long timeStamp = PersistentStoreHelper.getBTConnectTimeStamp();
		boolean wasEverPaired = false;
		boolean isExpiredSubscription = false;
		boolean isPaired = false;
		
		// A stored connect time of zero means the detector was never connected.
		wasEverPaired = (timeStamp == 0) ? false:true;
		isExpiredSubscription = (SubscriptionManager.isPaidSubscriptionGoogleStateExpired()) ? true:false;
		if (mDaysRemaining == -1) // a remaining-days value of -1 also counts as expired
			isExpiredSubscription = true;
		
		
		isPaired = (BTData.isDeviceWithAutomaticSubscriptionConnected()) ? true:false;
		
		if (isPaired)
			mState = State.IS_PAIRED;
		else if ( (mHasSubscription) && !isExpiredSubscription )
			mState = State.HAS_SUBSCRIPTION;
		else if (wasEverPaired) 
		{
			
			// With a nonzero timestamp, a positive result gives CONNECTED_UNDER_30 and zero or
			// less gives CONNECTED_OVER_30.
			mDaysToConnect =  DateTimeHelper.getDaysRemainingToConnectDetector(timeStamp);
			
			if (mDaysToConnect > 0)
				mState = State.CONNECTED_UNDER_30;
			else
				mState = State.CONNECTED_OVER_30;
		}
		else if (isExpiredSubscription)
			mState = State.NO_SUBSCRIPTION;
		else
		{
			// Reached only when the detector was never paired and the subscription is not expired;
			// 31 or more reports give OVER_30_USERS_REPORT, and exactly 30 gives
			// UNDER_30_USERS_REPORT.
			mUserReports = findReportedRadarInMiles(70);
			if (mUserReports > 30)
				mState = State.OVER_30_USERS_REPORT;
			else 
				mState = State.UNDER_30_USERS_REPORT;
		}
		
		
		Logger.d (TAG, "CL: isPaired (with device with auto-subscription) = " + isPaired);
		// Logs the plain connection flag next to the auto-subscription one so the two can be
		// compared in the log.
		Logger.d (TAG, "CL: isPaired = " + BTData.isDeviceConnected());
		Logger.d (TAG, "CL: hasSubscription = " + mHasSubscription);
		Logger.d (TAG, "CL: wasEverPaired = " + wasEverPaired);
		Logger.d (TAG, "CL: DaysRemainingToConnectDetector = " + mDaysToConnect);
		Logger.d (TAG, "CL: isUnknownSubscription = " + SubscriptionManager.isPaidSubscriptionGoogleUnknown());
		Logger.d (TAG, "CL: isNoneSubscription = " + SubscriptionManager.isPaidSubscriptionGoogleNone());
		Logger.d (TAG, "CL: mUserReports = " + mUserReports);
	    Logger.d (TAG, "CL: mState = "+ mState);
	    Logger.d (TAG, "CL: mDaysRemaining = "+ mDaysRemaining);

	    
		// The screen is redrawn on every call, so each caller gets a current view without calling
		// updateTheUI itself.
		updateTheUI();
	}
	
	private int findReportedRadarInMiles(final int miles)
	{
		// The current location drives the search box, so this method needs a location fix to be
		// available.
		Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
		double distance =  Utility.convertMitoKm(miles);
		Long timeInterval = (long) 0;
		// The window is 172,800 seconds, which is two days.
		Long timeSinceYesterday = (long) 2 * 24 * 60 * 60;
		int i = 0;
		int reports = 0;
		ThreatObject tempThreatObject;
		// The radius is converted to kilometres before the bounding box is built, and the box is
		// used for the local database query.
		AreaBounds boundingBox = ThreatGrid.gpsBounds(curLoc.getLatitude(), curLoc.getLongitude(), distance);
		Logger.d (TAG, "CL: distance = "+  distance);
		Logger.d (TAG, "CL: CurrentLatitude = "+  curLoc.getLatitude());
		Logger.d (TAG, "CL: CurrentLongitude = "+  curLoc.getLongitude());
		
		
		List<ThreatObject> ThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchRadarThreatsStoredLocally(boundingBox);
		if (ThreatObjectList != null)
		{
			Logger.d (TAG, "CL: ThreatObjectList.size = "+  ThreatObjectList.size());
			for (i = 0; i < ThreatObjectList.size(); i++)
			{
				tempThreatObject = ThreatObjectList.get(i); 
				Logger.d (TAG, "CL: tempThreatObject.m_ThreatType = "+  tempThreatObject.m_ThreatType);
				Logger.d (TAG, "CL: tempThreatObject.m_DateTime = "+  tempThreatObject.m_DateTime);
				// Age is measured in seconds, so m_DateTime is treated as epoch seconds; for
				// example, now = 1,000,000 and m_DateTime = 900,000 gives 100,000, which is inside
				// the window and counted.
				timeInterval = (System.currentTimeMillis() / 1000  - tempThreatObject.m_DateTime);
				// Reports at or older than the window are ignored, so the total counts only
				// threats in the box that were seen recently.
				if (timeInterval < timeSinceYesterday)
				{
					reports++;	
					Logger.d (TAG, "CL: timeInterval = "+  timeInterval);
					Logger.d (TAG, "CL: reports = "+  reports);
				}
			}
		
		}
		else
			Logger.d (TAG, "CL: ThreatObjectList = null");
		Logger.d (TAG, "CL: Found = "+  reports);
		
		return reports;
	}
	
	/**
	 * Get remaining days from the broadcast intent.
	 */
	private void getDaysFromIntent( Intent intent ){
		if (intent != null){
			
			Bundle dataBundle = intent.getExtras();
			if (dataBundle != null){
				
				// Bundle.getInt returns 0 when the key is missing, so extras without "days" give a
				// count of 0 rather than -2.
				mDaysRemaining = dataBundle.getInt("days");
				
				Logger.d (TAG, "CL: DaysRemaining = "+ mDaysRemaining);
			}
		}
	}
	
	/**
	 * Get remaining days from the intent that started this activity.
	 */
	private void getRemainingDaysFromIntent(  ){
		// This reads the intent that launched the activity, not a broadcast; any extras present
		// without the key give 0, and the server lookup in onCreate is then skipped.
		Intent intent = getIntent();
		
		if (intent != null){
			
			Bundle dataBundle = intent.getExtras();
			if (dataBundle != null){
				
				mDaysRemaining = dataBundle.getInt("DaysRemaining");
			}
		}
	}
}
