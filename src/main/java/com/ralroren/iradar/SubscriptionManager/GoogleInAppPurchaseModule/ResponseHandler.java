/*
 * Static relay between billing-service callbacks and the one registered PurchaseObserver, which
 * also gathers the latest monthly and annual purchase records and turns them into a subscription
 * state. purchaseResponse is called per purchase and only records data into the monthly or annual
 * slot and recomputes mType; PuchaseStateChangesComplete then reads both slots, picks a state and
 * receipt, and publishes them through InAppPurchaseHelper.setGoogleState. So a batch of
 * purchaseResponse calls must come before the completion call. No-purchase and error responses
 * publish a state directly. Slots and mType are static and not reset here, so values persist
 * across batches.
 */
package com.ralroren.iradar.SubscriptionManager.GoogleInAppPurchaseModule;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.ralroren.iradar.utils.DateTimeHelper;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.RegistrationManager;

/**
 * The ResponseHandler directs billing callbacks to the registered PurchaseObserver
 * and tracks the state of the monthly and annual Google subscriptions.
 */
class ResponseHandler {
    private static final String TAG = "IRtestingVK: ResponseHandler";

    /**
     * The PurchaseObserver that receives the callbacks. This only should be accessed by methods in this class;
     * do not access it elsewhere.
     */
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Inner, non-static class, so each instance needs an enclosing ResponseHandler, which is why
     * the slots below build a temporary one. The defaults matter: time 0 makes an empty slot lose
     * the expiry comparison, and UNKNOWN matches none of the state branches.
     */
    private class GooglePurchaseObjectInfo
    {
        public   Consts.PurchaseState m_iPurchaseState= Consts.PurchaseState.UNKNOWN;
        public   long m_iPurchaseTime=0;
        public   String m_strPurchaseToken="";
        public   String m_strPackageName="";
        public   String m_strProductId ="";
    }

    private static GooglePurchaseObjectInfo m_MonthlyPurchaseObjectInfo= (new ResponseHandler()).new GooglePurchaseObjectInfo();
    private static GooglePurchaseObjectInfo m_AnnualPurchaseObjectInfo = (new ResponseHandler()).new GooglePurchaseObjectInfo();
    /**
     * 3 for standard and 5 for threat center once purchaseResponse has run; 0 until then, which is
     * what early error or no-purchase calls report.
     */
    private static int mType= 0;

    /**
     * Registers the PurchaseObserver to receive callbacks from the billing service.
     *
     * @param observer PurchaseObserver instance to register
     */
    public static synchronized void register(PurchaseObserver observer) {
        // Only one observer is held; a new registration replaces the old one.
        sPurchaseObserver = observer;
    }

    /**
     * Unregisters a previously registered PurchaseObserver.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        // Clears the slot whichever observer is passed in.
        sPurchaseObserver = null;
    }

    public static void checkBillingSupportedResponse(boolean supported, String strType) {
        // Callbacks that arrive with no observer registered are dropped silently.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported, strType);
        }
    }

    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    public static void purchaseResponse(final Context context, final Consts.PurchaseState purchaseState,
                                        String productId, String orderId, long purchaseTime, String developerPayload,
                                        String purchaseToken, String packageName ) {

        // productId must be non-null, or the equals calls below throw. An unrecognized id leaves
        // both slots untouched but still recomputes mType.
        Logger.i(TAG," purchaseResponse: "+productId+" "+ purchaseState+ " "+purchaseTime);
        //is monthly  purchase
        if(productId.equals(InAppPurchaseHelper.COBRA_ITEM_MONTHLY) ||
                productId.equals(InAppPurchaseHelper.COBRA_ITEM_US_MONTHLY))
        {
            m_MonthlyPurchaseObjectInfo.m_iPurchaseState=purchaseState;
            m_MonthlyPurchaseObjectInfo.m_iPurchaseTime=purchaseTime;
            m_MonthlyPurchaseObjectInfo.m_strPurchaseToken=purchaseToken;
            m_MonthlyPurchaseObjectInfo.m_strPackageName=packageName;
            m_MonthlyPurchaseObjectInfo.m_strProductId=productId;
        }
        //is Annual purchase
        else if(productId.equals(InAppPurchaseHelper.COBRA_ITEM_ANNUAL) ||
                productId.equals(InAppPurchaseHelper.COBRA_ITEM_US_ANNUAL))
        {
            m_AnnualPurchaseObjectInfo.m_iPurchaseState=purchaseState;
            m_AnnualPurchaseObjectInfo.m_iPurchaseTime=purchaseTime;
            m_AnnualPurchaseObjectInfo.m_strPurchaseToken=purchaseToken;
            m_AnnualPurchaseObjectInfo.m_strPackageName=packageName;
            m_AnnualPurchaseObjectInfo.m_strProductId=productId;
        }

        //if the type is a threat center then set the type to the threat center
        if(m_MonthlyPurchaseObjectInfo.m_strProductId.equals(InAppPurchaseHelper.COBRA_ITEM_US_MONTHLY) ||
                m_AnnualPurchaseObjectInfo.m_strProductId.equals(InAppPurchaseHelper.COBRA_ITEM_US_ANNUAL))
        {
            mType = 5;
        }
        else
        {
            mType= 3;
        }

    }

    public static void purchaseResponseNoPurchase(final Context context ) {
        Logger.i(TAG,"No active purchase, Google State : None");
        // Publishes the None state with no receipt but leaves both slots as they are.
        InAppPurchaseHelper.getInstance().setGoogleState(2,mType,"");
    }

    public static void PuchaseStateChangesComplete()
    {
        Logger.i(TAG, "PurchaseStateChangesComplete");

        // monthly or annual purchased or canceled
        if( m_MonthlyPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.PURCHASED ||
                m_AnnualPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.PURCHASED ||
                m_MonthlyPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.CANCELED ||
                m_AnnualPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.CANCELED)
        {

            Logger.i(TAG,"Either monthly or Annual is active");
            int iGoogleState= 2;
            String strReceipt="";
            String productId="";
            // Compares end times, purchase time plus a month against purchase time plus a year.
            // With only a monthly record at epoch time T, T plus a month beats 0 plus a year, so
            // monthly wins; if both were bought at the same T, the annual end is later and annual
            // wins.
            if(m_MonthlyPurchaseObjectInfo.m_iPurchaseTime+ DateTimeHelper.lMilliSecondsinMonth >= m_AnnualPurchaseObjectInfo.m_iPurchaseTime + DateTimeHelper.lMilliSecondsinYear)
            {
                Logger.i(TAG,"monthly is active: Google State Monthly");
                iGoogleState = 4;
                productId = m_MonthlyPurchaseObjectInfo.m_strProductId;
                strReceipt = RegistrationManager.buildGoogleReceipt(m_MonthlyPurchaseObjectInfo.m_strPackageName,
                        m_MonthlyPurchaseObjectInfo.m_strPurchaseToken, m_MonthlyPurchaseObjectInfo.m_strProductId);
            }
            else
            {
                Logger.i(TAG,"annual is active: Google state Annual");
                iGoogleState = 5;
                productId=m_AnnualPurchaseObjectInfo.m_strProductId;
                strReceipt = RegistrationManager.buildGoogleReceipt(m_AnnualPurchaseObjectInfo.m_strPackageName,
                        m_AnnualPurchaseObjectInfo.m_strPurchaseToken, m_AnnualPurchaseObjectInfo.m_strProductId);
            }
            InAppPurchaseHelper.getInstance().setGoogleState(iGoogleState, mType, strReceipt);

            // Only PURCHASED records, not CANCELED ones, trigger server registration, saving the
            // purchase time and analytics.
            if( m_MonthlyPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.PURCHASED ||
                    m_AnnualPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.PURCHASED ){
                    String tltType = null;
                    // tltType combines the type (threat center or standard) with the chosen
                    // period; it stays null, and registration is skipped, if mType is neither 3
                    // nor 5.
                    if(mType == 5) {
                        if(iGoogleState == 4)
                            tltType = "monthlyTC";
                        else if(iGoogleState == 5)
                            tltType = "annualTC";
                    }
                    else if(mType == 3)
                    {
                        if(iGoogleState == 4)
                            tltType = "monthly";
                        else if(iGoogleState == 5)
                            tltType = "annual";
                    }
                    Logger.i(TAG, "CL: US subscription PuchaseStateChangesComplete tltType = " + tltType);
                    if (tltType != null)
                        SubscriptionManager.getInstance().registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(tltType);

                SubscriptionManager.savePurchaseTime(m_MonthlyPurchaseObjectInfo.m_iPurchaseTime);

                // Analytics are sent only when SubscriptionManager reports no pending paid Google
                // subscription.
                if( SubscriptionManager.isPaidSubscriptionGooglePending() == false)
                    SubscriptionManager.getInstance().sendPurchaseInfoToGoogleAnalytics(productId);
            }
        }
        // monthly or annual refunded or expired
        else if(    m_MonthlyPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.REFUNDED ||
                m_MonthlyPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.EXPIRED ||
                m_AnnualPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.REFUNDED ||
                m_AnnualPurchaseObjectInfo.m_iPurchaseState==Consts.PurchaseState.EXPIRED)
        {
            Logger.i(TAG,"neither are active: Google State EXPIRED");
            InAppPurchaseHelper.getInstance().setGoogleState(6,mType,"");
        }
        else
        {
            // Both slots UNKNOWN, for example when only unrecognized product ids were reported.
            Logger.i(TAG,"neither are active: Google State NONE");
            Logger.i(TAG,"CL: mType"+ mType);
            InAppPurchaseHelper.getInstance().setGoogleState(2,mType,"");
        }

    }

    /**
     * This is called when we receive a response code from the Market application for a RequestPurchase
     * request that we made previously.
     *
     * @param context the context
     * @param request
     * @param responseCode the result from a RequestPurchase request
     */
    public static void responseCodeReceived(Context context, BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        // The observer shows its feedback first; any non-OK code, including a user cancel, then
        // publishes the Unknown state.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
        if(responseCode != Consts.ResponseCode.RESULT_OK )
        {
            Logger.i(TAG, "Google Request Purchase Response Error: Google State Unknown");
            InAppPurchaseHelper.getInstance().setGoogleState(0,mType,"");
        }
    }

    public static void responseCodeReceived(final Context context, final BillingService.RestoreTransactions request,
                                            final Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
        if(responseCode != Consts.ResponseCode.RESULT_OK )
        {
            Logger.i(TAG,"Google Restore Transactions Error: Google State Unknown");
            InAppPurchaseHelper.getInstance().setGoogleState(0,mType,"");
        }
        // Logged for every restore response, OK or not.
        Logger.d(TAG, "CL: Google Restore Transactions request = " + request);
    }

}
