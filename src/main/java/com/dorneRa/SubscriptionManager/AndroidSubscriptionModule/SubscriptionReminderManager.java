/*
 * Picks which subscription offer dialog, if any, to show the user. It reads three integer state
 * codes from SubscriptionStateMachine and matches them against fixed combinations, then starts the
 * caller's activity class with extras describing the dialog. The static snoozeState field is
 * loaded from persistent storage by initializeSubscriptionReminder and set by snoozeReminder, and
 * it suppresses only the offer whose snooze code it holds. Call initializeSubscriptionReminder
 * before performReminderCheck, because until then snoozeState keeps its default of 0, SNOOZE_NONE,
 * and no offer is suppressed.
 */
package com.dorneRa.SubscriptionManager.AndroidSubscriptionModule;

import android.app.Activity;
import android.content.Intent;

import com.dorneRa.CobraApplication;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;

/**
 * All members are static, so every caller shares one snoozeState.
 */
public class SubscriptionReminderManager {

    //ATTRIBUTES
    private static int snoozeState;

    //CONSTANTS
    private static final String TAG = "IRtestingVK: SubscriptionReminderManager";

    //SNOOZE RELATED
    private static final int SNOOZE_NONE = 0;
    /**
     * Each prompt compares snoozeState only against its own code, so snoozing one offer (for
     * example 1, the trial offer) leaves the other offers free to show.
     */
    private static final int SNOOZE_FREE_TRIAL = 1;
    private static final int SNOOZE_PURCHASE_SUBSCRIPTION = 2;
    private static final int SNOOZE_ACTIVATE_SUBSCRIPTION = 3;
    private static final int SNOOZE_RENEW_SUBSCRIPTION = 4;
    /**
     * The durations are never read here; each one is passed unchanged in the "snoozeduration"
     * extra.
     */
    private static final int SNOOZE_FREE_TRIAL_DURATION = 30;
    private static final int SNOOZE_PURCHASE_SUBSCRIPTION_DURATION = 30;
    private static final int SNOOZE_ACTIVATE_SUBSCRIPTION_DURATION = 30;
    private static final int SNOOZE_RENEW_SUBSCRIPTION_DURATION = 30;


    //INITIALIZATION
    public static void initializeSubscriptionReminder(){
        //Grabs the snoozeState from persistent storage.

        //GRAB SNOOZE STATE FROM PERSISTENT STORAGE
        snoozeState = PersistentStoreHelper.getStoredSnoozeType();
    }


    //UI/PROMPT
    private static void promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse(String activationType, Activity activityToShow){

        //CHECK IF OKAY TO DISPLAY
        if(snoozeState != SNOOZE_ACTIVATE_SUBSCRIPTION) {

            //PROMPT USING POP-UP

            //DISPLAY UI
            Intent displayIntent = new Intent(CobraApplication.getAppContext(), activityToShow.getClass());
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context rather than on an Activity, and EXCLUDE_FROM_RECENTS keeps the
            // dialog out of the recent tasks list.
            displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            displayIntent.putExtra("title", "Activate Subscription");
            displayIntent.putExtra("text", "You have an active subscription, would you like to activate on this device?");
            displayIntent.putExtra("postext", "Access Aura Live");
            displayIntent.putExtra("negtext", "Maybe Later");
            // The snooze code and duration match the two arguments that snoozeReminder takes.
            displayIntent.putExtra("snoozetype", SNOOZE_ACTIVATE_SUBSCRIPTION);
            displayIntent.putExtra("snoozeduration", SNOOZE_ACTIVATE_SUBSCRIPTION_DURATION);
            // activationType is "monthly" for Google state 4 or "annual" for state 5, as chosen by
            // performReminderCheck.
            displayIntent.putExtra("activation", activationType);
            // Only the class of activityToShow is used; a new instance of that class is started.
            CobraApplication.getAppContext().startActivity(displayIntent);
        }
    }

    /**
     * Shows the free trial offer unless snoozeState is SNOOZE_FREE_TRIAL.
     */
    private static void promptNoTrialNoSubFirstLaunchOrThirtyDayLapse(Activity activityToShow){

        //CHECK IF OKAY TO DISPLAY
        if(snoozeState != SNOOZE_FREE_TRIAL){

            //DISPLAY OFFER
            Logger.i(TAG, "Free Trial Offer, no snooze");

            //DISPLAY UI
            snoozeState = SNOOZE_NONE;
            // snoozeState was just cleared in memory only, so a snooze held for another offer is
            // dropped. For example, with a held value of 2 the purchase offer can show again on
            // the next check. The stored value changes only through snoozeReminder.
            Intent displayIntent = new Intent(CobraApplication.getAppContext(), activityToShow.getClass());
            displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            displayIntent.putExtra("title", "Free Trial Offer");
            displayIntent.putExtra("text", "Cobra iRadar comes with a free 30 day trial of AURA Live, which alerts you to speed and red light cameras and gives you access to the iRadar Community. Would you like to activate your free trial?");
            displayIntent.putExtra("postext", "Activate Free Trial");
            displayIntent.putExtra("negtext", "Maybe Later");
            displayIntent.putExtra("snoozetype", SNOOZE_FREE_TRIAL);
            displayIntent.putExtra("snoozeduration", SNOOZE_FREE_TRIAL_DURATION);
            // The "activation" extra tells the launched activity which offer it is showing.
            displayIntent.putExtra("activation", "trial");
            CobraApplication.getAppContext().startActivity(displayIntent);
        }
        else{
            // When this offer is snoozed, nothing is launched and snoozeState is left as it was.
            Logger.i(TAG, "Free Trial Offer, snooze active");
        }
    }

    /**
     * Shows the renew offer when the paid subscription has expired, unless snoozeState is
     * SNOOZE_RENEW_SUBSCRIPTION.
     */
    private static void promptSubExpFirstAppLaunchOrThirtyDaysLapse(Activity activityToShow){

        //CHECK IF OKAY TO DISPLAY
        if(snoozeState != SNOOZE_RENEW_SUBSCRIPTION){

            //DISPLAY OFFER
            //DISPLAY UI
            snoozeState = SNOOZE_NONE;
            Logger.i(TAG, "Renew Subscription Offer, no snooze");

            Intent displayIntent = new Intent(CobraApplication.getAppContext(), activityToShow.getClass());
            displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            displayIntent.putExtra("title", "AURA Live Subscription");
            displayIntent.putExtra("text", "AURA Live provides you alerts to speed and red light cameras and gives you access to the iRadar Community. Would you like to subscribe to this information?");
            displayIntent.putExtra("postext", "Subscribe now");
            displayIntent.putExtra("negtext", "Maybe Later");
            displayIntent.putExtra("snoozetype", SNOOZE_RENEW_SUBSCRIPTION);
            displayIntent.putExtra("snoozeduration", SNOOZE_RENEW_SUBSCRIPTION_DURATION);
            // "subexp" marks this as the expired-subscription offer, even though its dialog text
            // matches the trial-expired offer.
            displayIntent.putExtra("activation", "subexp");
            CobraApplication.getAppContext().startActivity(displayIntent);
        }
        else{
            Logger.i(TAG, "Renew Subscription Offer, snooze active");
        }
    }

    /**
     * Shows the purchase offer after an expired trial, unless snoozeState is
     * SNOOZE_PURCHASE_SUBSCRIPTION.
     */
    private static void promptTrialExpNoSubFirstLaunchOrThrityDayLapse(Activity activityToShow){

        //CHECK IF OKAY TO DISPLAY
        if(snoozeState != SNOOZE_PURCHASE_SUBSCRIPTION){

            //DISPLAY OFFER
            //DISPLAY UI
            snoozeState = SNOOZE_NONE;
            Logger.i(TAG, "Purchase Subscription Offer, no snooze");

            Intent displayIntent = new Intent(CobraApplication.getAppContext(), activityToShow.getClass());
            displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            displayIntent.putExtra("title", "AURA Live Subscription");
            displayIntent.putExtra("text", "AURA Live provides you alerts to speed and red light cameras and gives you access to the iRadar Community. Would you like to subscribe to this information?");
            displayIntent.putExtra("postext", "Subscribe now");
            displayIntent.putExtra("negtext", "Maybe Later");
            displayIntent.putExtra("snoozetype", SNOOZE_PURCHASE_SUBSCRIPTION);
            displayIntent.putExtra("snoozeduration", SNOOZE_PURCHASE_SUBSCRIPTION_DURATION);
            // "trialexp" is the only extra that separates this dialog from the "subexp" one.
            displayIntent.putExtra("activation", "trialexp");
            CobraApplication.getAppContext().startActivity(displayIntent);
        }
        else{
            // Reached only when the purchase offer is snoozed; nothing is launched.
            Logger.i(TAG, "Renew Subscription Offer, snooze active");
        }
    }


    //ROUTINE
    public static void performReminderCheck(Activity activityToShow){
        /*
        Queries the SubscriptionStateMachine to figure out what if any offers need to be made to the user,
        and directly displays those offers to the user.
         */

        //GRAB ALL STATE INFORMATION FROM SUBSCRIPTION MANAGER
        Logger.i(TAG, "Performing Reminder Check");
        // The three codes are read once, and the branches below test them against the code list
        // that follows.
        int trailSubscriptionTLTObjectState = SubscriptionStateMachine.getTrialSubscriptionTLTObjectState();
        int paidSubscriptionTLTObjectState = SubscriptionStateMachine.getPaidSubscriptionTLTObjectState();
        int paidSubscriptionGoogleObjectState = SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState();

        //STATES: 0 UNKNOWN, 2 NONE, 3 ACTIVE TRIAL, 4 ACTIVE GOOGLE MONTHLY, 5 ACTIVE GOOGLE ANNUAL, 6 EXPIRED

        //SOLICIT NO TRIAL, NO SUB
        //CONDITIONS
        //1. TRIAL NONE
        //2. PAID NONE
        //3. Paid Google None or Unknown
        if( ( (trailSubscriptionTLTObjectState == 2) && (paidSubscriptionTLTObjectState == 2) && ((paidSubscriptionGoogleObjectState == 2) || (paidSubscriptionGoogleObjectState == 0)) )   ){
            // Trial 2, paid 2 and Google 2 or 0 select the trial offer. The four branch conditions
            // never overlap, so at most one prompt or registration happens per check. A
            // combination none of them covers, such as trial 3, paid 2, Google 2, shows nothing.
            Logger.i(TAG,  "Trial None, Paid None, Google none or unknown");
            promptNoTrialNoSubFirstLaunchOrThirtyDayLapse(activityToShow);
        }

        //SOLICIT SUBSCRIPTION EXPIRED
        //1. PAID EXPIRED
        //2. Paid Google Expired
        else if( ( (paidSubscriptionTLTObjectState == 6) && (paidSubscriptionGoogleObjectState == 6))   ){
            // This branch needs both paid codes to be 6 and ignores the trial code.
            Logger.i(TAG, "Paid Expired, Google none or unknown");
            promptSubExpFirstAppLaunchOrThirtyDaysLapse(activityToShow);
        }

        //SOLICIT SUBSCRIPTION CONVERSION
        //CONDITIONS
        //1. TRIAL EXPIRED
        //2. PAID NONE
        //3. Paid Google None
        else if( ( (trailSubscriptionTLTObjectState == 6) && (paidSubscriptionTLTObjectState == 2) && (paidSubscriptionGoogleObjectState == 2))   ){
            // Unlike the first branch, this one does not accept Google 0. Trial 6, paid 2, Google
            // 0 matches no branch and shows nothing.
            Logger.i(TAG, "Trial Expired, Paid None, Google none or unknown");
            promptTrialExpNoSubFirstLaunchOrThrityDayLapse(activityToShow);
        }

        //SOLICIT ACTIVATING SUBSCRIPTION
        //CONDITIONS
        //1. Google Active
        //2. PAID NONE
        else if( ( ( (paidSubscriptionGoogleObjectState == 4) || (paidSubscriptionGoogleObjectState == 5) ) && (paidSubscriptionTLTObjectState == 2)) ){
            // A Google code of 4 or 5 means an active store subscription while the paid code 2
            // means none is recorded. In this case the user either gets registered or gets asked
            // to activate.
            Logger.i(TAG, "Google Active, paid TLT none");

            //TRIAL ACTIVE: NO PROMPT
            if(trailSubscriptionTLTObjectState == 3){

                // An active trial (code 3) registers the subscription without any dialog and
                // without checking snoozeState.
                Logger.i(TAG, "Google Active, paid TLT none, trial active");

                //REGISTER SUBSCRIPTION
                SubscriptionManager.registerSubscriptionIDwithTLTServerForActiveGoogleSubscription("trial");
            }

            else{

                //INFORM IF USER WISHES TO ACTIVATE
                Logger.i(TAG, "Google Active, paid TLT none, trial not active");
                // The outer condition guarantees the Google code is 4 or 5, so exactly one of
                // these two calls runs.
                if(paidSubscriptionGoogleObjectState == 4){
                    promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse("monthly", activityToShow);
                }
                else if(paidSubscriptionGoogleObjectState == 5){
                    promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse("annual", activityToShow);
                }
            }
        }
    }


    //SNOOZE THE UI
    public static void snoozeReminder(int snoozeType, int snoozeDuration){

        //SET UI STATE FOR OFFER
        snoozeState = snoozeType;

        //SAVE SNOOZE INFORMATION IN PERSISTENT STORAGE
        PersistentStoreHelper.saveReminderSnoozeInformation(snoozeType, snoozeDuration);
    }

}
