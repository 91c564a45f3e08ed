/*
 * Chooses which subscription prompt, if any, to show at a reminder check, based on the three
 * states held by SubscriptionStateMachine, and tracks one snooze type that suppresses the matching
 * prompt. initializeSubscriptionReminder loads the stored snooze type. performReminderCheck then
 * maps the state combination to one of four prompt helpers, or registers with the TLT server
 * directly. Each helper launches the given activity's class with title, text, button labels,
 * snooze type, duration and an activation tag as extras. Only one snooze type is held at a time,
 * so snoozing one prompt leaves the others unsuppressed.
 */
package com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule;

import android.app.Activity;
import android.content.Intent;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.Logger;

public class SubscriptionReminderManager {

    private static final String TAG = "IRtestingVK: SubscriptionReminderManager";
    /**
     * These values are sent as the snoozetype extra and compared with snoozeState to suppress the
     * matching prompt; 0 suppresses none.
     */
    private static final int SNOOZE_NONE = 0;
    private static final int SNOOZE_FREE_TRIAL = 1;
    private static final int SNOOZE_PURCHASE_SUBSCRIPTION = 2;
    private static final int SNOOZE_ACTIVATE_SUBSCRIPTION = 3;
    private static final int SNOOZE_RENEW_SUBSCRIPTION = 4;

    /**
     * Each is sent unchanged as the snoozeduration extra; this class does no time arithmetic with
     * it.
     */
    private static final int SNOOZE_FREE_TRIAL_DURATION = 30;
    private static final int SNOOZE_PURCHASE_SUBSCRIPTION_DURATION = 30;
    private static final int SNOOZE_ACTIVATE_SUBSCRIPTION_DURATION = 30;
    private static final int SNOOZE_RENEW_SUBSCRIPTION_DURATION = 30;

    /**
     * Defaults to 0 until initializeSubscriptionReminder loads the stored value.
     */
    private static int snoozeState = SNOOZE_NONE;

    public static void initializeSubscriptionReminder () {

        // This must run before performReminderCheck, otherwise a stored snooze is ignored and the
        // snoozed prompt shows again.
        snoozeState = PersistentStoreHelper.getStoredSnoozeType();
    }

    /**
     * performReminderCheck passes activationType as "monthly" or "annual". Unlike the other
     * helpers, this one neither logs nor resets snoozeState when it shows.
     */
    private static void promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse (String activationType, Activity activityToShow) {
        Intent SubscriotnDialogIntent;

        if (snoozeState != SNOOZE_ACTIVATE_SUBSCRIPTION) {
            // The intent names activityToShow's class, not the instance, and is started from the
            // application context. That is why FLAG_ACTIVITY_NEW_TASK is set: Android refuses to
            // start an activity from a non-activity context without it.
            SubscriotnDialogIntent = new Intent(CobraApplication.getAppContext(), activityToShow.getClass());
            SubscriotnDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            SubscriotnDialogIntent.putExtra("title", "Activate Subscription");
            SubscriotnDialogIntent.putExtra("text", "You have an active subscription, would you like to activate on this device?");
            SubscriotnDialogIntent.putExtra("postext", "Access Aura Live");
            SubscriotnDialogIntent.putExtra("negtext", "Maybe Later");
            SubscriotnDialogIntent.putExtra("snoozetype", SNOOZE_ACTIVATE_SUBSCRIPTION);
            SubscriotnDialogIntent.putExtra("snoozeduration", SNOOZE_ACTIVATE_SUBSCRIPTION_DURATION);
            SubscriotnDialogIntent.putExtra("activation", activationType);
            CobraApplication.getAppContext().startActivity(SubscriotnDialogIntent);
        }
    }

    private static void promptNoTrialNoSubFirstLaunchOrThirtyDayLapse (Activity activityToShow) {

        Intent SubscriotnDialogIntent;
        if (snoozeState != SNOOZE_FREE_TRIAL) {
            Logger.i (TAG,  "Free Trial Offer, no snooze");
            // Showing this prompt clears any other snooze in memory only. The stored snooze type
            // is untouched, so the next initializeSubscriptionReminder brings the old value back.
            snoozeState = SNOOZE_NONE;
            SubscriotnDialogIntent = new Intent(CobraApplication.getAppContext(), activityToShow.getClass());
            SubscriotnDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            SubscriotnDialogIntent.putExtra("title", "Free Trial Offer");
            SubscriotnDialogIntent.putExtra("text", "Cobra iRadar comes with a free 30 day trial of AURA " +
                    "Live, which alerts you to speed and red light cameras and gives you access to the " +
                    "iRadar Community. Would you like to activate your free trial?");
            SubscriotnDialogIntent.putExtra("postext", "Activate Free Trial");
            SubscriotnDialogIntent.putExtra("negtext", "Maybe Later");
            SubscriotnDialogIntent.putExtra("snoozetype", SNOOZE_FREE_TRIAL);
            SubscriotnDialogIntent.putExtra("snoozeduration", SNOOZE_FREE_TRIAL_DURATION);
            SubscriotnDialogIntent.putExtra("activation", "trial");
            CobraApplication.getAppContext().startActivity(SubscriotnDialogIntent);
        }
        else {
            Logger.i (TAG,  "Free Trial Offer, snooze active");
        }
    }

    /**
     * Shown when both the TLT paid and Google states are 6, with "subexp" as the activation tag.
     */
    private static void promptSubExpFirstAppLaunchOrThirtyDaysLapse (Activity activityToShow) {

        Intent SubscriotnDialogIntent;

        if (snoozeState != SNOOZE_RENEW_SUBSCRIPTION) {
            snoozeState = SNOOZE_NONE;
            Logger.i (TAG,  "Renew Subscription Offer, no snooze");
            SubscriotnDialogIntent = new Intent(CobraApplication.getAppContext(), activityToShow.getClass());
            SubscriotnDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            SubscriotnDialogIntent.putExtra("title", "AURA Live Subscription");
            SubscriotnDialogIntent.putExtra("text", "AURA Live provides you alerts to speed and red light " +
                    "cameras and gives you access to the iRadar Community. Would you like to subscribe to this information?");
            SubscriotnDialogIntent.putExtra("postext", "Subscribe now");
            SubscriotnDialogIntent.putExtra("negtext", "Maybe Later");
            SubscriotnDialogIntent.putExtra("snoozetype", SNOOZE_RENEW_SUBSCRIPTION);
            SubscriotnDialogIntent.putExtra("snoozeduration", SNOOZE_RENEW_SUBSCRIPTION_DURATION);
            SubscriotnDialogIntent.putExtra("activation", "subexp");
            CobraApplication.getAppContext().startActivity(SubscriotnDialogIntent);
        }
        else {
            Logger.i (TAG,  "Renew Subscription Offer, snooze active");
        }

    }

    /**
     * Shows the same dialog text as the renewal prompt; only the snooze type and the "trialexp"
     * activation tag differ.
     */
    private static void promptTrialExpNoSubFirstLaunchOrThrityDayLapse (Activity activityToShow) {

        Intent SubscriotnDialogIntent;

        if (snoozeState != SNOOZE_PURCHASE_SUBSCRIPTION) {
            snoozeState = SNOOZE_NONE;
            Logger.i (TAG,  "Purchase Subscription Offer, no snooze");
            SubscriotnDialogIntent = new Intent(CobraApplication.getAppContext(), activityToShow.getClass());
            SubscriotnDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            SubscriotnDialogIntent.putExtra("title", "AURA Live Subscription");
            SubscriotnDialogIntent.putExtra("text", "AURA Live provides you alerts to speed and red light " +
                    "cameras and gives you access to the iRadar Community. Would you like to subscribe to this information?");
            SubscriotnDialogIntent.putExtra("postext", "Subscribe now");
            SubscriotnDialogIntent.putExtra("negtext", "Maybe Later");
            SubscriotnDialogIntent.putExtra("snoozetype", SNOOZE_PURCHASE_SUBSCRIPTION);
            SubscriotnDialogIntent.putExtra("snoozeduration", SNOOZE_PURCHASE_SUBSCRIPTION_DURATION);
            SubscriotnDialogIntent.putExtra("activation", "trialexp");
            CobraApplication.getAppContext().startActivity(SubscriotnDialogIntent);
        }
        else {
            Logger.i (TAG,  "Renew Subscription Offer, snooze active");
        }
    }

    /**
     * All three states are read once, and the first matching branch wins. For example, trial 2,
     * TLT paid 2 and Google 0 match the first branch and offer the free trial. Trial 6, TLT paid 2
     * and Google 2 skip the first two branches and offer a purchase. Combinations that match no
     * branch do nothing.
     */
    public static void performReminderCheck (Activity activityToShow) {

        Logger.i (TAG,  "Performing Reminder Check");
        int tempTrialSubscriptionTLTObjectState;
        int tempPaidSubscriptionTLTObjectState;
        int tempPaidSubscriptionGoogleObjectState;

        tempTrialSubscriptionTLTObjectState = SubscriptionStateMachine.getTrialSubscriptionTLTObjectState();
        tempPaidSubscriptionTLTObjectState = SubscriptionStateMachine.getPaidSubscriptionTLTObjectState();
        tempPaidSubscriptionGoogleObjectState = SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState();

        // State codes: 0 unknown, 2 none, 3 trial active, 4 monthly, 5 annual, 6 expired
        if (tempTrialSubscriptionTLTObjectState == 2
                && tempPaidSubscriptionTLTObjectState == 2
                && (tempPaidSubscriptionGoogleObjectState == 2
                || tempPaidSubscriptionGoogleObjectState == 0)) {

            Logger.i (TAG,  "Trial None, Paid None, Google none or unknown");
            promptNoTrialNoSubFirstLaunchOrThirtyDayLapse(activityToShow);

        }
        else if (tempPaidSubscriptionTLTObjectState == 6
                && tempPaidSubscriptionGoogleObjectState == 6) {

            // This branch checks only the TLT paid and Google states, so it fires whatever the
            // trial state is.
            Logger.i (TAG,  "Paid Expired, Google none or unknown");
            promptSubExpFirstAppLaunchOrThirtyDaysLapse(activityToShow);

        }
        else if (tempTrialSubscriptionTLTObjectState == 6
                && tempPaidSubscriptionTLTObjectState == 2
                && tempPaidSubscriptionGoogleObjectState == 2) {

            // Requires Google exactly 2; a Google state of 0 with an expired trial matches no
            // branch.
            Logger.i (TAG,  "Trial Expired, Paid None, Google none or unknown");
            promptTrialExpNoSubFirstLaunchOrThrityDayLapse(activityToShow);
        }
        else if ((tempPaidSubscriptionGoogleObjectState == 4
                || tempPaidSubscriptionGoogleObjectState == 5)
                && tempPaidSubscriptionTLTObjectState == 2) {

            // For Google 4 or 5 with TLT paid 2, an active trial (3) leads to direct registration
            // with no prompt; any other trial state leads to the activation prompt.
            Logger.i (TAG,  "Google Active, paid TLT none");
            if (tempTrialSubscriptionTLTObjectState == 3) {

                Logger.i (TAG,  "Google Active, paid TLT none, trial active");
                SubscriptionManager.getInstance();
                // This registration skips the snooze check, so it runs on every reminder check
                // that meets these conditions.
                SubscriptionManager.registerSubscriptionIDwithTLTServerForActiveGoogleSubscription("trial");
            }
            else {

                Logger.i (TAG,  "Google Active, paid TLT none, trial not active");
                // Only Google states 4 and 5 reach this point, so exactly one of the two calls
                // runs, naming the plan as "monthly" or "annual".
                if (tempPaidSubscriptionGoogleObjectState == 4) {
                    promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse("monthly",activityToShow);
                }
                else if (tempPaidSubscriptionGoogleObjectState == 5) {
                    promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse("annual",activityToShow);
                }
            }
        }
    }

    /**
     * Updates memory and storage together. A reminderType that matches none of the snooze
     * constants suppresses no prompt, and duration is stored exactly as given.
     */
    public static void snoozeReminder (int reminderType, int duration) {

        snoozeState = reminderType;
        PersistentStoreHelper.saveReminderSnoozeInformation(reminderType, duration);
    }
}
