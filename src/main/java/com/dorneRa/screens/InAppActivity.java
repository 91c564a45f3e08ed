/*
 * Shows the subscription screen. It works out which subscription case applies, then shows or hides
 * the purchase buttons, the remaining-days panel and the messages to match. The subscription flag
 * is read at construction. The remaining-day count comes from saved state, the launching intent or
 * a local broadcast. checkState combines these with Bluetooth pairing data and nearby radar
 * reports into mState, then updateTheUI applies it. Purchases go through the shared
 * InAppPurchaseHelper singleton, whose billing connection is closed in onDestroy.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.util.List;

public class InAppActivity extends Activity {
    public static final String TAG = "InAppActivity";
    private Button mBtn1Month;
    private Button mBtn12Months;
    private Button mBtnBuyMore;
    private ImageView mImgOrbe;
    private LinearLayout mLlDays;
    private TextView mTvUsers;
    private TextView mTvDesc;
    private TextView mTvMessage;
    private TextView mTvDays;
    private BroadcastReceiver mReceiver;
    /**
     * Current screen case, recomputed by checkState; updateTheUI acts only on IS_PAIRED,
     * HAS_SUBSCRIPTION and CONNECTED_UNDER_30, and leaves the views as they are for every other
     * value.
     */
    private State mState = State.UNKNOWN;
    /**
     * Number of recent radar reports found near the user; refreshed only when checkState reaches
     * its reports branch, so otherwise it keeps the earlier count.
     */
    private int mUserReports = 0;
    /**
     * Days left to connect a detector, counted from the stored connect time; stays -1 until a
     * device has connected at least once.
     */
    private int mDaysToConnect = -1;
    /**
     * -2 marks the remaining days as unknown: onCreate then asks the server, onSaveInstanceState
     * skips saving and onSubscription hides the count. checkState treats -1 as expired, and 0 is
     * shown as "< 1".
     */
    private int mDaysRemaining = -2;
    private CobraApplication mainApp = null;
    /**
     * Whether Google reports an active paid subscription; set in the constructor and only ever
     * changed from false to true, in onResume.
     */
    private boolean mHasSubscription = false;

    @SuppressWarnings("unused")
    public enum State {
        IS_PAIRED,/*connected*/
        HAS_SUBSCRIPTION,
        CONNECTED_UNDER_30,
        CONNECTED_OVER_30,
        NO_SUBSCRIPTION,
        OVER_30_USERS_REPORT,
        UNDER_30_USERS_REPORT,
        UNKNOWN
    }

    /**
     * Selects the action in handleSubscription: a monthly or annual purchase, or a request for
     * subscription info.
     */
    public enum EmailDialogId {
        MONTHLY,
        ANNUAL,
        ACTIVATE
    }

    public InAppActivity() {
        // Read at construction so the flag is ready before onCreate decides whether remaining days
        // must be looked up.
        mHasSubscription = SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG,"CL: onCreate " );

        // A restored count takes precedence over the intent; Bundle.getInt returns 0 when the key
        // is absent, so a saved state without it yields 0 rather than -2.
        if (savedInstanceState != null) {
            mDaysRemaining = savedInstanceState.getInt("sub_days_remaining");
        }
        /*
        If we have a subscription, take the remaining days from the launching intent.
        If they are not there, request them from the subscription server.
         */
        if(mHasSubscription && mDaysRemaining == -2)
        {
            // An intent whose extras lack "DaysRemaining" also sets 0, which counts as known, so
            // the server request below happens only when the intent has no extras at all.
            getRemainingDaysFromIntent();
            Logger.d(TAG,"CL: got mDaysRemaining from intent = " + mDaysRemaining);
            if(mDaysRemaining == -2){
                Logger.d(TAG,"CL: obtainSubscriptionDaysFromTLTServer now");
                // The receiver registered below reads remaining days from the "days" extra of a
                // SUBSCRIPTION_REMAINING_DAYS_RCVD broadcast.
                SubscriptionManager.obtainPaidSubscriptionInfoFromTLTServer();
            }
        }

        setContentView(R.layout.activity_inapp);
    
        // mainApp is set only here; onPause and onResume skip the wake-lock and foreground calls
        // while it is null.
        mainApp = (CobraApplication) CobraApplication.getAppContext();
    
        mBtn1Month = findViewById(R.id.btn1Month);
        mBtn12Months = findViewById(R.id.btn12Month);
        mBtnBuyMore = findViewById(R.id.btnBuyMore);
        mImgOrbe = findViewById(R.id.imgOrbe);
        mLlDays = findViewById(R.id.llDays);
        mTvUsers = findViewById(R.id.tvUsers);
        // The report count starts hidden and is shown only by onBuy in the OVER_30_USERS_REPORT
        // state.
        mTvUsers.setVisibility(View.GONE);
        mTvDesc = findViewById(R.id.tvDesc);
        mTvMessage = findViewById(R.id.tvMessage);
        mTvDays = findViewById(R.id.tvDays);
        // The purchase buttons start visible; the handlers for the paired, subscribed and under-30
        // cases hide them.
        setVisibility(View.VISIBLE);
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // activity's whole lifetime, including while it is stopped.
        registerReceiver();

        //Initialize the in-app purchase helper singleton
        InAppPurchaseHelper.getInstance();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recomputes the state and refreshes the views on every start, so pairing or subscription
        // changes made while the screen was hidden show up.
        checkState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mainApp != null) {
            // Paired with the calls in onResume, so the auto-lock registration and foreground flag
            // follow the visible activity.
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
            mainApp.setAppInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mainApp != null) {
            WakeLockManager.getInstance().registerDisableAutoLock();
            mainApp.setAppInForeground();
        }

        // Handles a subscription that became active while the screen was paused: the flag is
        // refreshed, the remaining days are requested and the state is recomputed.
        if(mHasSubscription == false && SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer())
        {
            mHasSubscription = SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer();
            SubscriptionManager.obtainPaidSubscriptionInfoFromTLTServer();

            try {
                // Blocks the calling thread for 200 ms before checkState runs; an interrupt just
                // ends the wait early.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            checkState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration done in registerReceiver during onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);

        //Close the billing service to unbind the service
        InAppPurchaseHelper.getInstance().closeBillingConnection();
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG,"CL: onSaveInstanceState " );
        // Only a count other than the unknown marker -2 is stored.
        if(mDaysRemaining != -2) {
            outState.putInt("sub_days_remaining", mDaysRemaining);
        }
    }

    /**
     * Monthly and annual choices hand this activity and a plan code to InAppPurchaseHelper;
     * ACTIVATE only requests subscription info from the server.
     */
    private void handleSubscription(EmailDialogId email) {
        switch (email) {
            case MONTHLY:
                Logger.d(TAG,"CL: Call InAppPurchaseHelper for Monthly now"  );
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServer(this, 2);
                break;
            case ANNUAL:
                Logger.d(TAG,"CL: Call InAppPurchaseHelper for Annual now"  );
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServer(this, 3);
                break;
            case ACTIVATE:
                Logger.d(TAG,"CL: Call SubscriptionManager to ACTIVATE Subscription now");
                SubscriptionManager.obtainPaidSubscriptionInfoFromTLTServer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!InAppPurchaseHelper.getInstance().HandleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Logger.d(TAG,"onActivityResult handled by IABUtil.");
        }
    }

    public void actionBtn1Month(View view) {
        handleSubscription(EmailDialogId.MONTHLY);
    }

    public void actionBtn12Months(View view) {
        handleSubscription(EmailDialogId.ANNUAL);
    }

    public void actionBtnBack(View view) {
        onBackPressed();
    }

    /**
     * Covers only the two purchase buttons; each state handler sets the buy-more button and the
     * other views separately.
     */
    private void setVisibility(int visibility) {
        mBtn1Month.setVisibility(visibility);
        mBtn12Months.setVisibility(visibility);
    }

    /**
     * Maps mState to a layout of view visibilities; states without a case here keep whatever
     * visibility the views already have.
     */
    private void updateTheUI() {
        switch (mState) {
            case IS_PAIRED:
                onPaired();
                break;
            case HAS_SUBSCRIPTION:
                onSubscription();
                break;
            case CONNECTED_UNDER_30:
                onConnectionUnder30();
                break;
            default:
                break;
        }
    }

    /**
     * A connected auto-subscription device hides every purchase option and the days panel, whether
     * or not a subscription exists.
     */
    private void onPaired() {
        setVisibility(View.GONE);
        mLlDays.setVisibility(View.GONE);
        mBtnBuyMore.setVisibility(View.INVISIBLE);
    }

    /**
     * With mDaysRemaining at -2 the count is made invisible but keeps its space; for example 0
     * shows "< 1" and 12 shows "12".
     */
    private void onSubscription() {
        if(mDaysRemaining == -2) {
            mTvDays.setVisibility(View.INVISIBLE);
        }
        else {
            mTvDays.setVisibility(View.VISIBLE);
            if (mDaysRemaining == 0) {
                mTvDays.setText("< 1");
            } else {
                mTvDays.setText(Integer.toString(mDaysRemaining));
            }
        }
        setVisibility(View.GONE);
        mTvUsers.setVisibility(View.GONE);
        mLlDays.setVisibility(View.VISIBLE);
        mTvMessage.setVisibility(View.VISIBLE);
        mImgOrbe.setVisibility(View.VISIBLE);
        mBtnBuyMore.setVisibility(View.INVISIBLE);
    }

    private void onConnectionUnder30() {
        setVisibility(View.GONE);
        mImgOrbe.setVisibility(View.GONE);
        mLlDays.setVisibility(View.GONE);
        mBtnBuyMore.setVisibility(View.GONE);
    }

    /**
     * Takes string resource ids, renders them as HTML into the description and message views, and
     * shows the purchase buttons; the report count appears only in the OVER_30_USERS_REPORT state,
     * for example "42" after 42 recent reports.
     */
    private void onBuy(int strText, int strDesc) {
        setVisibility(View.VISIBLE);
        mImgOrbe.setVisibility(View.GONE);
        mTvDesc.setText(Html.fromHtml(getString(strText)));
        mLlDays.setVisibility(View.GONE);
        mTvMessage.setText(Html.fromHtml(getString(strDesc)));
        mBtnBuyMore.setVisibility(View.GONE);
        if (mState == State.OVER_30_USERS_REPORT) {
            mTvUsers.setVisibility(View.VISIBLE);
            mTvUsers.setText(Integer.toString(mUserReports));
        }
    }

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Bluetooth connection and device-info changes need only a state recompute;
                // actions are matched by enum name because the filter registers those same names.
                if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) ||
                        action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ||
                        action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())){
                    checkState();
                }
                else if(action.equals(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name())) {
                    // The broadcast carries its count under "days", a different key from the
                    // "DaysRemaining" extra read from the launching intent; checkState already
                    // refreshes the views, and updateTheUI then runs once more.
                    getDaysFromIntent(intent);
                    checkState();
                    updateTheUI();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name());
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Picks the state by priority: a connected auto-subscription device wins, then an active
     * unexpired subscription, then a device connected in the past, then an expired subscription,
     * and finally the count of nearby reports.
     */
    private void checkState() {
        // A stored timestamp of 0 means no device has ever connected, so wasEverPaired is false.
        long ConnectTimestamp = PersistentStoreHelper.getBTConnectTimeStamp();
        boolean wasEverPaired = ConnectTimestamp != 0;

        // A remaining-day count of -1 also counts as expired, which rules out HAS_SUBSCRIPTION
        // even while mHasSubscription is true.
        boolean isExpired = SubscriptionManager.isPaidSubscriptionGoogleStateExpired() || mDaysRemaining == -1;
        boolean isPaired = BTData.isDeviceWithAutomaticSubscriptionConnected();

        if(isPaired) {
            mState = State.IS_PAIRED;
            // applies for both Active and Expired
        }
        else if(mHasSubscription && !isExpired) { //has paid subscription and paid subscription not expired
            mState = State.HAS_SUBSCRIPTION;
        }
        else {
            if(wasEverPaired) {
                mDaysToConnect = DateTimeHelper.getDaysRemainingToConnectDetector(ConnectTimestamp);
                // For example, 5 days left gives CONNECTED_UNDER_30, while 0 or fewer gives
                // CONNECTED_OVER_30.
                if(mDaysToConnect > 0) {
                    mState = State.CONNECTED_UNDER_30;
                }
                else {
                    mState = State.CONNECTED_OVER_30;
                }
            }
            else if(isExpired) {
                mState = State.NO_SUBSCRIPTION;
            }
            else{
                mUserReports = findReportedRadarInMiles(70);
                // The test is strictly above 30: 31 reports give OVER_30_USERS_REPORT, and exactly
                // 30 give UNDER_30_USERS_REPORT.
                if(mUserReports > 30) {
                    mState = State.OVER_30_USERS_REPORT;
                }
                else {
                    mState = State.UNDER_30_USERS_REPORT;
                }
            }
        }


        Logger.d(TAG, "CL: isPaired (with device with auto-subscription) = " + isPaired);
        Logger.d(TAG, "CL: isPaired = " + BTData.isDeviceConnected());
        Logger.d(TAG, "CL: hasSubscription = " + mHasSubscription);
        Logger.d(TAG, "CL: wasEverPaired = " + wasEverPaired);
        Logger.d(TAG, "CL: DaysRemainingToConnectDetector = " + mDaysToConnect);
        Logger.d(TAG, "CL: isUnknownSubscription = " + SubscriptionManager.isPaidSubscriptionGoogleUnknown());
        Logger.d(TAG, "CL: isNoneSubscription = " + SubscriptionManager.isPaidSubscriptionGoogleNone());
        Logger.d(TAG, "CL: mUserReports = " + mUserReports);
        Logger.d(TAG, "CL: mState = " + mState);
        Logger.d(TAG, "CL: mDaysRemaining = " + mDaysRemaining);

        // The views are refreshed after every recompute, so callers of checkState get an updated
        // screen.
        updateTheUI();
    }

    /**
     * Counts locally stored radar reports inside a box around the current position whose time
     * falls within the last 172800 seconds (48 hours); returns 0 when there is no location fix or
     * the store returns null.
     */
    private int findReportedRadarInMiles(int miles) {
        Location lastLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if (lastLocation == null) // no fix yet: no reports can be counted near the user
            return 0;
        double distance = Utility.convertMitoKm(miles);
        long timeWindow = 172800; //in seconds - window to search for radar - candidate for constant code

        AreaBounds box = ThreatGrid.gpsBounds(lastLocation.getLatitude(), lastLocation.getLongitude(), distance);

        Logger.d(TAG, "CL: distance = " + distance);
        Logger.d(TAG, "CL: CurrentLatitude = " + lastLocation.getLatitude());
        Logger.d(TAG, "CL: CurrentLongitude = " + lastLocation.getLongitude());
        ThreatObject tempThreatObject = null;
        int count=0;
        int found = 0;

        List<ThreatObject> ThreatObjectList =
                ThreatStoreDBOpenHelper.getInstance().fetchRadarThreatsStoredLocally(box);

        if (ThreatObjectList != null) {
            Logger.d(TAG, "CL: ThreatObjectList.size = " + ThreatObjectList.size());
            for (count = 0; count < ThreatObjectList.size(); count++) {
                tempThreatObject = ThreatObjectList.get(count);
                Logger.d(TAG, "CL: tempThreatObject.m_ThreatType = " + tempThreatObject.m_ThreatType);
                Logger.d(TAG, "CL: tempThreatObject.m_DateTime = " + tempThreatObject.m_DateTime);

                // Report times are compared in epoch seconds, so the current time is divided down
                // from milliseconds; a report 100000 s old counts, but one 200000 s old does not.
                long timeInterval = System.currentTimeMillis()/1000 - tempThreatObject.m_DateTime;

                if (timeInterval < timeWindow) {
                    found++;
                    Logger.d(TAG, "CL: timeInterval = " + timeInterval);
                    Logger.d(TAG, "CL: reports = " + found);
                }
             }
        }
        else{
            Logger.d(TAG, "CL: ThreatObjectList = null");
        }

        Logger.d(TAG, "CL: Found = " +  found);
        return found;
    }

    /**
     * Leaves mDaysRemaining unchanged when there is no intent or no extras; extras without a
     * "days" key set it to 0.
     */
    private void getDaysFromIntent(Intent intent){
        if(intent == null){
            return;
        }

        Bundle bundle = intent.getExtras();
        if(bundle == null){
            return;
        }

        mDaysRemaining = bundle.getInt("days");

        Logger.d(TAG, "CL: DaysRemaining = " + mDaysRemaining);
    }

    /**
     * Reads the launching intent with the same null handling as getDaysFromIntent, but under the
     * key "DaysRemaining".
     */
    private void getRemainingDaysFromIntent() {
        Intent intent = this.getIntent();
        if(intent == null){
            return;
        }

        Bundle bundle = intent.getExtras();
        if(bundle  == null){
            return;
        }

        mDaysRemaining = bundle.getInt("DaysRemaining");
    }

    public void actionBtnActivate(View view) {

    }

    public void actionBtnBuyMore(View view) {

    }

}
