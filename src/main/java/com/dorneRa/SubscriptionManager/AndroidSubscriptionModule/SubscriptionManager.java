/*
 * Tracks the user's paid and trial subscription state from two sources, Google purchases and the
 * TLT server, and stores each as a small integer in SubscriptionStateMachine. Initialize registers
 * the single instance as an observer of TLTServerHelper and InAppPurchaseHelper, and close removes
 * it. Their replies come back through update(), which sends each SubscriptionInfoObject by its
 * subscriptionType to the Google, trial or paid-TLT handler. Queries start in needSubscription and
 * the Obtain methods, which set a source to state 1 before asking so that a repeat request is
 * skipped until a reply arrives. State changes raise a shared reminder flag that needSubscription
 * later consumes.
 */
package com.dorneRa.SubscriptionManager.AndroidSubscriptionModule;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorneRa.CobraApplication;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.RegistrationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class SubscriptionManager implements Observer
{

    private static final String TAG = "IRtestingVK: SubscriptionManager";
    /**
     * Set to true by the Google, trial and paid-TLT handlers when an incoming state differs from
     * the stored one. It is read and cleared only in needSubscription, and only on a pass that
     * starts no TLT query.
     */
    private static boolean sInitiateReminder = false;

    private SubscriptionManager(){

    }

    /**
     * Returns the one instance held by SubscriptionManagerHolder. Every observer registration and
     * removal uses this same object, so deleteObserver in close matches addObserver in Initialize.
     */
    public static SubscriptionManager getInstance()
    {
        return SubscriptionManagerHolder.mInstance;
    }

    /**
     * Must run before any reply can reach update(), because the observer registration happens
     * here. Pair it with close to stop receiving notifications.
     */
    public static void Initialize()
    {
        TLTServerHelper.getInstance().addObserver(getInstance());
        InAppPurchaseHelper.getInstance().addObserver(getInstance());

        SharedPreferences shPre;
        shPre = CobraApplication.getAppContext().getSharedPreferences("FirstBootup", 0);
        Logger.i(TAG, "CL: isthisfirstlaunch = " + shPre.getInt("isthisfirstlaunch", 0));
        // Only a stored value of 1 skips the Google query. Any other value, including the 0
        // written below, starts a Google restore on every call.
        if (shPre.getInt("isthisfirstlaunch", 0) == 1)
        {
            // Not first launch
            Logger.i(TAG, "CL: This is not the first launch");
        }
        else
        {
            // First launch
            Logger.i(TAG, "CL: try to restore the subscription");
            // Does nothing if the Google state is already 1 (pending).
            ObtainSubscriptionInfoFromGoogleServer();
            SharedPreferences.Editor editor = shPre.edit();
            editor.putInt("isthisfirstlaunch", 0);
            editor.commit();
        }
    }
    /**
     * Acts only when the Google state is 4 or 5. If the paid TLT state does not already hold the
     * same value, it passes a plan string chosen by whether the Google type is 3. If the states
     * match, it asks the TLT server to recheck instead.
     */
    private static void makeSureTltSubscriptionDone()
    {

        Logger.i(TAG, "CL: makeSureTltSubscriptionDone");


        Logger.i(TAG, "CL: getPaidSubscriptionGoogleObjectState = " + SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState());
        Logger.i(TAG, "CL: getPaidSubscriptionTLTObjectState = " + SubscriptionStateMachine.getPaidSubscriptionTLTObjectState());
        Logger.i(TAG, "CL: getPaidSubscriptionGoogleObjectType = " + SubscriptionStateMachine.getPaidSubscriptionGoogleObjectType());
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 4)
        {

            if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() != 4
                    )
            {
                if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectType() == 3) {
                    // The string is matched against the SKU cases in
                    // registerSubscriptionIDwithTLTServerForActiveGoogleSubscription. A string
                    // that matches no case causes no Subscribe call.
                    registerSubscriptionIDwithTLTServerForActiveGoogleSubscription("monthly");
                } else {
                    registerSubscriptionIDwithTLTServerForActiveGoogleSubscription("monthlyTC");
                }

            } else {
                TLTServerHelper.getInstance().SubscriptionCheckNew();
            }
        }
        else if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 5)
        {
            if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() != 5
                    )
            {
                if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectType() == 3) {
                    registerSubscriptionIDwithTLTServerForActiveGoogleSubscription("annual");
                } else {
                    registerSubscriptionIDwithTLTServerForActiveGoogleSubscription("annualTC");
                }

            } else {
                TLTServerHelper.getInstance().SubscriptionCheckNew();
            }
        }
    }

    /**
     * Undoes Initialize, so no further TLT or Google replies reach update() until Initialize is
     * called again.
     */
    public static void close()
    {
        TLTServerHelper.getInstance().deleteObserver(getInstance());
        InAppPurchaseHelper.getInstance().deleteObserver(getInstance());
    }

    /**
     * A TLT query is issued while the paid state is active (4 or 5), the trial state is 3, or
     * either state is still 0. Only when none of these hold does the pending reminder flag get
     * checked. The Google query that follows does not depend on this branch.
     */
    public static void needSubscription(Activity activityToShow)
    {
        if (isPaidSubscriptionActiveFromTLTServer() || isTrialSubscriptionActiveFromTLTServer() || isTrialSubscriptionTLTStateUnKnown() || isPaidSubscriptionTLTStateUnKnown())
        {
            Logger.i(TAG, "Obtaining TLT States");
           ObtainSubscriptionStatesFromTLTServer();
        }
        else
        {
            if (sInitiateReminder)
            {
                Logger.i(TAG, "Checking Reminder");
                SubscriptionReminderManager.performReminderCheck(activityToShow);
                // Cleared after one check, so the reminder runs once per observed state change and
                // not on every call.
                sInitiateReminder = false;
            }
        }
       if (isPaidSubscriptionGoogleUnknown())
        {
            Logger.i(TAG, "Obtaining Google State");
           ObtainSubscriptionInfoFromGoogleServer();
        }
    }
    /**
     * State 1 marks a request in flight. A reply through update() with any other paid-TLT state
     * differs from 1, so it is stored and releases this guard.
     */
    private static void ObtainSubscriptionStatesFromTLTServer()
    {
        if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 1)
        {
            Logger.i(TAG, "Paid TLT State is pending");
            return;
        }

        // Set before the call so that a reentrant or repeated request in the meantime returns
        // early at the check above.
        SubscriptionStateMachine.setPaidSubscriptionTLTObjectState(1);

        TLTServerHelper.getInstance().SubscriptionCheckNew();
    }

    /**
     * Same pending guard as the TLT query. A type-0 reply in update() is applied only while this
     * state is still 1, so results that arrive without a request are ignored.
     */
    public static void ObtainSubscriptionInfoFromGoogleServer()
    {

        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 1)
        {
            Logger.i(TAG, "Google State is pending");
            return;
        }
        SubscriptionStateMachine.setPaidSubscriptionGoogleObjectState(1);
        InAppPurchaseHelper.getInstance().ObtainSubscriptionInfoFromGoogleServer();
    }

    /**
     * Asks the TLT server for all subscriptions of this user (GetAllSubscription) off the UI
     * thread. The paid one is handed to update() as a type 4 reply, which broadcasts its remaining
     * days as SUBSCRIPTION_REMAINING_DAYS_RCVD. No reply (network failure) changes nothing.
     */
    public static void obtainPaidSubscriptionInfoFromTLTServer()
    {
        final String strUrl = String.format(Locale.US, TLTServerHelper.DEFAULT_THREAT_SERVER + "GetAllSubscription?aid=%s", RegistrationManager.getAID());
        Logger.i(TAG, "CL: obtainPaidSubscriptionInfoFromTLTServer urlString = " + strUrl);
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                // Runs on a background thread. The result is handed to onPostExecute, which
                // AsyncTask runs on the main thread.
                return NetworkHelper.ExecuteNetworkHTTPGetRequest(strUrl);
            }

            @Override
            protected void onPostExecute(String result)
            {
                // A null result, such as a network failure, leaves all states and stored expiry
                // untouched.
                if (result != null)
                    paidSubscriptionInfoFromTLTReceived(result);
            }
        }.execute();
    }

    /**
     * Reads the GetAllSubscription reply as TLTServerHelper does: a JSON array of {type, days,
     * Expiry}, trial entries skipped, an entry with days above 0 active. The active entry with
     * the most days gives state 5 for an annual type and 4 otherwise; only expired paid entries
     * give 6 (expired); no paid entry gives 2 (none).
     */
    private static void paidSubscriptionInfoFromTLTReceived(String result)
    {
        // Starts at 2 (none) and becomes 6 only while no active paid entry has been seen, so an
        // expired entry never overrides an active one. Example: [trial 10, monthly 0, annualSL
        // 200, monthlySL 20]. Trial is skipped, monthly turns 2 into 6, annualSL sets days 200 and
        // state 5, and monthlySL, with 20 not above 200, changes nothing. The result is state 5
        // with 200 days.
        int state = 2;
        int days = -1;
        try
        {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String strType = jsonObject.optString("type");
                // optInt gives 0 for a missing or non-numeric days field, so such an entry counts
                // as expired.
                int daysRemaining = jsonObject.optInt("days");
                if (strType.equalsIgnoreCase("trial"))
                    continue;
                if (daysRemaining > 0)
                {
                    if (daysRemaining > days)
                    {
                        days = daysRemaining;
                        state = strType.toLowerCase(Locale.US).startsWith("annual") ? 5 : 4;
                    }
                }
                else if (state == 2)
                {
                    state = 6;
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            // Malformed JSON ends here without notifying update(), so the stored states keep their
            // previous values.
            return;
        }
        Logger.i(TAG, "CL: paid TLT state = " + state + ", days = " + days);
        // Days stays -1 when no active entry exists. update() broadcasts and persists days only
        // for states 4 and 5, so -1 is never sent.
        getInstance().update(TLTServerHelper.getInstance(), new SubscriptionInfoObject(state, ConstantCodes.SUB_TYPE_PAID_US_TLT, null, days));
    }

    /**
     * Called from update() only when the new state differs from the stored paid-TLT state. Type 2
     * replies may raise the reminder flag and close the trial. Both state and type are always
     * stored, so the stored type ends up as 2 or 4, whichever replied last.
     */
    public static void subscriptionDataFromTLTUpdated(int state, int type)
    {
        Logger.i(TAG, "Got Data back from TLT" );

        Logger.i(TAG, "CL: subscriptionType = " + type);
        Logger.i(TAG, "CL: subscriptionState = " + state);


        if (type == 2)
        {
            if (state != SubscriptionStateMachine.getPaidSubscriptionTLTObjectState())
            {
                Logger.i(TAG, "Set reminderFlag to true due to Paid TLT state change");
                sInitiateReminder = true;
            }

            if (state == 4 ||
                    state == 5 ||
                    state == 6)
            {
                Logger.i(TAG, "Paid TLT State is active or expired");
                // Once the paid side is active or expired, the trial state is forced to 6.
                // trialDataUpdated never overwrites 6, so later trial replies cannot reopen it.
                SubscriptionStateMachine.setTrialSubscriptionTLTObjectState(6);
            }
        }
        SubscriptionStateMachine.setPaidSubscriptionTLTObjectState(state);
        SubscriptionStateMachine.setPaidSubscriptionTLTObjectType(type);
    }

    /**
     * The reminder flag compares against the stored trial state before the sticky-6 check.
     * Example: stored 6 and reply 3 raises the flag while the stored state stays 6.
     */
    public static void trialDataUpdated(int state)
    {
        Logger.i(TAG, "Got Data back from Trial TLT" );

        if (state != SubscriptionStateMachine.getTrialSubscriptionTLTObjectState())
        {
            Logger.i(TAG, "Set reminderFlag to true due to Trial state change");
            sInitiateReminder = true;
        }
        if (SubscriptionStateMachine.getTrialSubscriptionTLTObjectState() != 6)
        {
            SubscriptionStateMachine.setTrialSubscriptionTLTObjectState(state);
        }
    }

    /**
     * Maps a Google SKU to a TLT plan ID and duration in days: 31 for the monthly SKUs, 365 for
     * the rest. A null subID throws NullPointerException at the switch, as a Java switch on a
     * String does.
     */
    public static void registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(String subID)
    {
        String tltSubID = "";
        int subscriptionDuration = 365;

        switch (subID)
        {
            case "com.escort.androidui.root.elmon002":
            case "cobra.threatcenter.monthly.subscription":
                subscriptionDuration = 31;
                tltSubID = "monthlySLVD";
                break;
            case "com.escort.androidui.root.elyear002":
            case "cobra.threatcenter.annual.subscription":
                tltSubID = "annualSLVD";
                break;

            case "escort.item.virtualdetector.yearly.test":
                tltSubID = "annualVD";
                break;
            case "escort.item.virtualdetector.monthly.test":
                tltSubID = "monthlyVD";
                subscriptionDuration = 31;
                break;
            case "escort.item.speedlimit.monthly.test":
                tltSubID = "monthlySL";
                subscriptionDuration = 31;
                break;
            case "escort.item.speedlimit.yearly.test":
                tltSubID = "annualSL";
                break;
        }

        // tltSubID remains the initial literal only when no case matched, because every case
        // assigns a non-empty literal.
        if (tltSubID != "")
            TLTServerHelper.getInstance().Subscribe(tltSubID, subscriptionDuration, null);

    }

    public static String getActiveID()
    {
        Logger.i(TAG, "AID anonymous");
        return RegistrationManager.getAID();
    }

    /**
     * State 0 means no Google reply or request has happened yet. needSubscription uses this to
     * start the Google query.
     */
    public static boolean isPaidSubscriptionGoogleUnknown()
    {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 0)
        {
            Logger.i(TAG, "Google state is unknown");
            return true;
        }
        Logger.i(TAG, "Google state is known");
        return false;
    }

    public static boolean isPaidSubscriptionGooglePending()
    {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 1)
        {
            Logger.i(TAG, "Google state is pending");
            return true;
        }
        Logger.i(TAG, "Google state is not pending");
        return false;
    }

    public static boolean isPaidSubscriptionGoogleNone()
    {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 2)
        {
            Logger.i(TAG, "Google state is none");
            return true;
        }
        Logger.i(TAG, "Google state is not none");
        return false;
    }

    public static boolean isPaidSubscriptionGoogleStateExpired()
    {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 6)
        {
            Logger.i(TAG, "Google state is EXPIRED");
            return true;
        }
        Logger.i(TAG, "Google state is not EXPIRED");
        return false;
    }


    /**
     * Logs the raw trial state on each call. Only 0 counts as unknown.
     */
    private static boolean isTrialSubscriptionTLTStateUnKnown()
    {
        int val = SubscriptionStateMachine.getTrialSubscriptionTLTObjectState();
        Logger.i(TAG, "Trial TLT state is " + Integer.toString(val) );
        if (val == 0)
            return true;
        return false;
    }

    public static boolean isPaidSubscriptionTLTStateUnKnown()
    {
        if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 0 )
        {
            Logger.i(TAG, "Paid TLT state is unknown");
            return true;
        }
        Logger.i(TAG, "Paid TLT state is known");
        return false;
    }

    private  static boolean isTrialSubscriptionActiveFromTLTServer()
    {
        if (SubscriptionStateMachine.getTrialSubscriptionTLTObjectState() == 3 )
        {
              return true;
        }
            return false;
    }
    /**
     * States 4 and 5 are the active paid values. The TLT parser assigns 5 to annual plans and 4 to
     * the others.
     */
    public static boolean isPaidSubscriptionActiveFromTLTServer()
    {
        if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 4 ||
                SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 5 )
        {
            return true;
        }
        return false;
    }

    public static boolean isPaidSubscriptionActiveFromGoogleServer()
    {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 4
                || SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 5)
        {
            return true;
        }
        else
            return false;
    }

    /**
     * Requires an active Google state and a stored Google type of 5, the type that update() routes
     * through the Google handler together with 3.
     */
    public static boolean isPaidSubscriptionForUsProduct()
    {
        if ( isPaidSubscriptionActiveFromGoogleServer()
                && SubscriptionStateMachine.getPaidSubscriptionGoogleObjectType() == 5 )
        {
            return true;
        }
        else
            return false;
    }

    /**
     * Returns true once the trial TLT state is anything but 0. isUKSubscription computes exactly
     * the same condition.
     */
    public static boolean isSubscriptionNeeded()
    {
        if (!isTrialSubscriptionTLTStateUnKnown())
            return true;
        else
            return false;
    }

    public static int getPaidSubscriptionTLTObjectType()
    {
       return SubscriptionStateMachine.getPaidSubscriptionTLTObjectType();
    }
    public static void  setPaidSubscriptionTLTObjectType(int subType)
    {
        SubscriptionStateMachine.setPaidSubscriptionTLTObjectType(subType);
    }

    public static boolean isUKSubscription()
    {
        if (!isTrialSubscriptionTLTStateUnKnown())
            return true;
        else
            return false;
    }

    /**
     * Compares calendar fields of the stored purchase time, read as milliseconds, against today's.
     * It does not use elapsed time. Type 5 stays valid through the same month and day one year
     * later. Example: bought on the 10th, still valid on the 10th of that month a year on, expired
     * on the 11th.
     */
    public static boolean isPaidSubscriptionGoogleExpired(int subscriptionType)
    {
        long purchaseTime = PersistentStoreHelper.getStoredSubscriptionGooglePurchaseTime();
        Calendar currTime = Calendar.getInstance();
        int currDay, currMonth, currYear, purchaseYear, purchaseMonth, purchaseDay;
        boolean isSubsExpired = true;

        currYear = currTime.get(Calendar.YEAR);
        currMonth = currTime.get(Calendar.MONTH);          // Note the MONTH starts from 0
        currDay = currTime.get(Calendar.DATE);
        Logger.d(TAG, "CL: currYear = " + currYear);
        Logger.d(TAG, "CL: currMonth = " + currMonth);
        Logger.d(TAG, "CL: currDay = " + currDay);

        // The Calendar is reused. Today's fields must be read before this reset, or both sides
        // would show the purchase date.
        currTime.setTimeInMillis(purchaseTime);
        purchaseYear = currTime.get(Calendar.YEAR);
        purchaseMonth = currTime.get(Calendar.MONTH);
        purchaseDay = currTime.get(Calendar.DATE);
        Logger.d(TAG, "CL: purchaseYear = " + purchaseYear);
        Logger.d(TAG, "CL: purchaseMonth = " + purchaseMonth);
        Logger.d(TAG, "CL: purchaseDay = " + purchaseDay);

        if (subscriptionType == 5)
        {
            purchaseYear += 1;
            if (purchaseYear > currYear)
            {
                isSubsExpired = false;
            }
            else if (purchaseYear == currYear)
            {
                if (purchaseMonth > currMonth)
                {
                    isSubsExpired = false;
                }
                else if (purchaseMonth == currMonth)
                {
                    if (purchaseDay >= currDay)
                    {
                        isSubsExpired = false;
                    }
                }
            }
        }
        else
        {
            if (purchaseYear == currYear)
            {
                if (Logger.isLoggingOn() && !isUKSubscription())
                {
                    if (purchaseTime  + 1*24*60*60*1000 < System.currentTimeMillis())
                        isSubsExpired = false;
                    else
                        isSubsExpired = true;
                }
                else if (purchaseMonth == currMonth)
                {
                    isSubsExpired = false;
                }
                else if (purchaseMonth+1 == currMonth && purchaseDay >= currDay)
                {
                    isSubsExpired = false;
                }
                else
                    isSubsExpired = true;
            }
            else if (purchaseYear+1 == currYear && purchaseMonth == 11 && currMonth == 0
                    && purchaseDay >= currDay)
            {
                isSubsExpired = false;
            }
            else
                isSubsExpired = true;
        }

        Logger.d(TAG, "CL: isPaidSubscriptionGoogleExpired = " + isSubsExpired);
        return isSubsExpired;
    }

    /**
     * Treats the stored TLT expiry as epoch seconds. A stored value at or before the current
     * second counts as expired, as does a stored 0.
     */
    public static boolean isPaidSubscriptionTltExpired()
    {
        long secondsToExpire=0;
        secondsToExpire = PersistentStoreHelper.getSubscriptionExpireTimeFromTlt() - (System.currentTimeMillis() / 1000L);

        if (secondsToExpire <= 0 )
            return true;
        else
            return false;
    }

    /**
     * The result depends only on the stored TLT expiry, checked as in
     * isPaidSubscriptionTltExpired. Neither parameter is read.
     */
    public static boolean isPaidSubscriptionGoogleExpired(int subscriptionType, final long purchaseTimestampMillis)
    {
        long secondsToExpire=0;
        secondsToExpire = PersistentStoreHelper.getSubscriptionExpireTimeFromTlt() - (System.currentTimeMillis() / 1000L);
        if (secondsToExpire > 0 )
            return false;

        Logger.d(TAG, "CL: isPaidSubscriptionGoogleExpired2 = " + true);
        return true;
    }
    /**
     * Stores epoch seconds plus days in seconds. days*24*3600 is computed in int, so values above
     * 24855 days overflow before being added.
     */
    private static void  saveExpirationTime(int days){
        PersistentStoreHelper.saveSubscriptionGooglePurchaseTime(
                (System.currentTimeMillis()/1000) + days*24*3600);
    }


    /**
     * The value is read back as milliseconds by isNewPurchase and by the calendar-based
     * isPaidSubscriptionGoogleExpired.
     */
    public static void savePurchaseTime(final long purchaseTimestampMillis)
    {
        PersistentStoreHelper.saveSubscriptionGooglePurchaseTime(purchaseTimestampMillis);
    }

    private static boolean isNewPurchase()
    {
        boolean newPurchase = false;
        long purchaseTime = PersistentStoreHelper.getStoredSubscriptionGooglePurchaseTime();

        // True within one hour of the stored purchase time. Example: 30 minutes ago gives
        // 1,800,000 ms, which is below 3,600,000. A stored time in the future gives a negative
        // difference and also counts as new.
        if (System.currentTimeMillis() - purchaseTime < 1*60*60*1000)
        {
            newPurchase = true;
        }
        else
            newPurchase = false;

        return newPurchase;
    }

    /**
     * Only type 3 raises the reminder flag. Types 0 and 5 update the stored state and type
     * silently.
     */
    private void subscriptionDataFromGoogleUpdated(int state, int type, String receipt)
    {
        Logger.i(TAG, "Got Data from Google" );

        if (type == 3 && state != SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState())
        {
            Logger.i(TAG, "Set reminderFlag to true due to Google state change");
            sInitiateReminder = true;
        }
        Logger.i(TAG, "New Receipt is " + receipt);
        Logger.i(TAG, "CL: subscriptionState =  " + state );
        Logger.i(TAG, "CL: subscriptionType =  " + type );
            SubscriptionStateMachine.setPaidSubscriptionGoogleObjectState(state);
        SubscriptionStateMachine.setPaidSubscriptionGoogleObjectType(type);


    }

    public void registerTrialIDWithTLTServer()
    {
        int trialDuration = 30;
        Logger.i(TAG, "Registering Trial With TLT Server with Duration " + trialDuration + " days");

        // Uses the same Subscribe call as the paid plans, with the plan ID "trial" and a 30-day
        // duration.
        TLTServerHelper.getInstance().Subscribe("trial", trialDuration, null);
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        // The cast sits outside the try, so an argument of another type throws to the notifying
        // observable. A null argument is caught inside the try but then throws at the
        // subscriptionList check below.
        SubscriptionInfoObject subInfoObject = (SubscriptionInfoObject) arg1;

        try
        {
            switch(subInfoObject.subscriptionType)
            {
                case 0:
                    // A type-0 Google reply is applied only while a Google request is pending
                    // (state 1), so it cannot overwrite a state set by a type 3 or 5 reply.
                    if (1 == SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState())
                    {
                        subscriptionDataFromGoogleUpdated(subInfoObject.subscriptionState, subInfoObject.subscriptionType, subInfoObject.strPurchaseReceipt);
                    }
                    break;

                case 3:
                case 5:
                    Logger.i(TAG, "CL: New Sub state = " + subInfoObject.subscriptionState);
                    Logger.i(TAG, "CL: Old Sub state = " + SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState());
                    subscriptionDataFromGoogleUpdated(subInfoObject.subscriptionState, subInfoObject.subscriptionType, subInfoObject.strPurchaseReceipt);
                    break;

                case 1:
                    Logger.i(TAG, "CL: TRIAL new state = " + subInfoObject.subscriptionState);
                    Logger.i(TAG, "CL: TRIAL old state = " + SubscriptionStateMachine.getTrialSubscriptionTLTObjectState());
                    trialDataUpdated(subInfoObject.subscriptionState);
                    break;

                case 2:
                case 4:
                    // Compared against the stored state, which is 1 while a TLT request is in
                    // flight. A reply therefore always lands after a request, and an identical
                    // unsolicited reply is dropped.
                    if(subInfoObject.subscriptionState != SubscriptionStateMachine.getPaidSubscriptionTLTObjectState())
                    {
                        subscriptionDataFromTLTUpdated(subInfoObject.subscriptionState, subInfoObject.subscriptionType);
                    }

                    // This runs even when the state was unchanged, so each type-4 reply with state
                    // 4 or 5 rebroadcasts the remaining days.
                    if (subInfoObject.subscriptionType == 4)
                    {
                        Logger.i(TAG, "CL: in update/ subscriptionState = " + subInfoObject.subscriptionState);
                        Intent remainingDaysIntent = new Intent(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name());

                        if( (subInfoObject.subscriptionState == 4)
                                || (subInfoObject.subscriptionState == 5))
                        {
                            remainingDaysIntent.putExtra("days", subInfoObject.subscriptionRemainDays);
                            CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(remainingDaysIntent);
                            PersistentStoreHelper.saveSubscriptionExpireTimeFromTlt(subInfoObject.subscriptionRemainDays);
                        }
                        else if (subInfoObject.subscriptionState == 6)
                        {
                            // An expired paid TLT reply also marks the Google side as expired (6).
                            // isPaidSubscriptionActiveFromGoogleServer then returns false until a
                            // new Google reply arrives.
                            SubscriptionStateMachine.setPaidSubscriptionGoogleObjectState(6);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        if(subInfoObject.subscriptionList != null) {
            int count = subInfoObject.subscriptionList.size();
        }
    }
    /**
     * Acts only within one hour of the stored purchase time, as judged by isNewPurchase.
     */
    public  void sendPurchaseInfoToGoogleAnalytics(String googleSkuIdentifier)
    {
        if (isNewPurchase())
        {
            sendToGoogleAnalyticsOnPurchaseCompleted(googleSkuIdentifier);
        }
    }
    /**
     * Maps known SKU identifiers, ignoring case, to a display name, and any other SKU stays
     * "None". A null identifier throws NullPointerException at the first comparison.
     */
    private void sendToGoogleAnalyticsOnPurchaseCompleted( String googleSkuIdentifier)
    {
        String skuName = "None";

        if(googleSkuIdentifier.equalsIgnoreCase("cobra.monthly.subscription.test")
                || googleSkuIdentifier.equalsIgnoreCase("cobra.annual.subscription.test"))
        {
            skuName = "Analog";
        }
        else if (googleSkuIdentifier.equalsIgnoreCase("monthly_speedlimit"))
        {
            skuName = "Android Monthly";
        }
        else if (googleSkuIdentifier.equalsIgnoreCase("cobra.threatcenter.annual.subscription"))
        {
            skuName = "Android Yearly";
        }
    }
    /**
     * The instance is created once, when getInstance first touches this holder class. The JVM's
     * class-initialization locking guarantees a single construction.
     */
    private static class SubscriptionManagerHolder
    {
        public static final SubscriptionManager mInstance = new SubscriptionManager();
    }
}
