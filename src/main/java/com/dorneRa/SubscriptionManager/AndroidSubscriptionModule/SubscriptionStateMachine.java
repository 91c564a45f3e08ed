/*
 * Keeps three shared subscription records (trial, TLT paid and Google paid), each with an integer
 * state and type, and writes most changes through to PersistentStoreHelper.
 * initializeSubscriptionStateMachine must run first to load the stored states and the Google type.
 * After that, the package-private setters update memory and storage together, while the getters
 * read memory only.
 */
package com.dorneRa.SubscriptionManager.AndroidSubscriptionModule;

import com.dorneRa.ps.PersistentStoreHelper;

public class SubscriptionStateMachine {

    /**
     * These records are static, so every caller in the process shares them. Their starting states
     * hold only until initializeSubscriptionStateMachine replaces them with stored values.
     */
    private static SubscriptionInfoObject s_TrialSubsInfoObject = new SubscriptionInfoObject (0, 1, null);
    private static SubscriptionInfoObject s_PaidSubsTLTInfoObject = new SubscriptionInfoObject (0, 0, null);
    private static SubscriptionInfoObject s_PaidSubsGoogleInfoObject = new SubscriptionInfoObject (0, 0, null);

    public static void initializeSubscriptionStateMachine () {

        int[] tempStatesArray;
        // The stored array is read by position: 0 is trial, 1 is TLT paid and 2 is Google paid, so
        // it must hold at least three entries.
        tempStatesArray = PersistentStoreHelper.getStoredSubscriptionStates();
        s_TrialSubsInfoObject.subscriptionState = tempStatesArray[0];
        s_PaidSubsTLTInfoObject.subscriptionState = tempStatesArray[1];
        s_PaidSubsGoogleInfoObject.subscriptionState = tempStatesArray[2];
        // A pending trial activation is not kept across restarts
        if (s_TrialSubsInfoObject.subscriptionState == 1) {
            s_TrialSubsInfoObject.subscriptionState = 0;
        }
        int tempType;
        // Only the Google record's type is restored here; the TLT paid type keeps its starting
        // value until setPaidSubscriptionTLTObjectType is called.
        tempType = PersistentStoreHelper.getStoredSubscriptionGoogleType();
        s_PaidSubsGoogleInfoObject.subscriptionType = tempType;
        // A stored Google state of 4 or 5, combined with an expired TLT paid subscription, makes
        // SubscriptionManager fetch subscription information from the Google server during
        // start-up.
        if ((s_PaidSubsGoogleInfoObject.subscriptionState == 5
                || s_PaidSubsGoogleInfoObject.subscriptionState == 4)
                && SubscriptionManager.isPaidSubscriptionTltExpired()) {
            SubscriptionManager.ObtainSubscriptionInfoFromGoogleServer();
        }
    }

    static void setTrialSubscriptionTLTObjectState (int subscriptionState) {

        s_TrialSubsInfoObject.subscriptionState = subscriptionState;
        // State 1 stays in memory only and is never written, so it does not reach storage through
        // this setter.
        if (s_TrialSubsInfoObject.subscriptionState != 1) {
            PersistentStoreHelper.saveTrialSubscriptionStateInfo(subscriptionState);
        }
    }

    static void setPaidSubscriptionTLTObjectState (int subscriptionState) {

        s_PaidSubsTLTInfoObject.subscriptionState = subscriptionState;
        PersistentStoreHelper.savePaidSubscriptionTLTStateInfo(subscriptionState);
    }

    static void setPaidSubscriptionGoogleObjectState (int subscriptionState) {

        s_PaidSubsGoogleInfoObject.subscriptionState = subscriptionState;
        PersistentStoreHelper.savePaidSubscriptionGoogleStateInfo(subscriptionState);
    }


    public static int getTrialSubscriptionTLTObjectState () {

        return s_TrialSubsInfoObject.subscriptionState;
    }

    public static int getPaidSubscriptionTLTObjectState () {
        return s_PaidSubsTLTInfoObject.subscriptionState;
    }

    static int getPaidSubscriptionGoogleObjectState () {

        return s_PaidSubsGoogleInfoObject.subscriptionState;
    }

    static int getPaidSubscriptionGoogleObjectType () {

        return s_PaidSubsGoogleInfoObject.subscriptionType;
    }

    static void setPaidSubscriptionTLTObjectType (int subscriptionType) {

        // Storage is written only when the type actually changes, so repeated calls with the same
        // value cause no write.
        if (s_PaidSubsTLTInfoObject.subscriptionType != subscriptionType) {
            s_PaidSubsTLTInfoObject.subscriptionType = subscriptionType;
            PersistentStoreHelper.savePaidSubscriptionTLTTypeInfo(subscriptionType);
        }

    }

    static int getPaidSubscriptionTLTObjectType () {
        return s_PaidSubsTLTInfoObject.subscriptionType;
    }

    static void setPaidSubscriptionGoogleObjectType (int subscriptionType) {

        if (s_PaidSubsGoogleInfoObject.subscriptionType != subscriptionType) {
            s_PaidSubsGoogleInfoObject.subscriptionType = subscriptionType;
            PersistentStoreHelper.savePaidSubscriptionGoogleTypeInfo(subscriptionType);
        }

    }
}
