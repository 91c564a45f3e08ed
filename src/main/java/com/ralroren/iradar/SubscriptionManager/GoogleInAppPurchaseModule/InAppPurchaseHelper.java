/*
 * Singleton that starts subscription purchases and restores through BillingService and passes the
 * resulting subscription state to its Observable observers. The single instance is built on first
 * getInstance call, creating a Handler and a BillingService bound to the application context.
 * isBillingSupported and PurchaseSubscriptionFromGoogleServer create one
 * SubscriptionPurchaseObserver and register it with ResponseHandler, which then routes billing
 * callbacks to it for user-facing toasts. ResponseHandler reports the final subscription state
 * back through setGoogleState, which stores the receipt and notifies observers with a
 * SubscriptionInfoObject.
 */
package com.ralroren.iradar.SubscriptionManager.GoogleInAppPurchaseModule;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionInfoObject;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.RegistrationManager;

import java.util.Observable;

public class InAppPurchaseHelper extends Observable
{

	/**
	 * ResponseHandler sorts purchases by these ids: the two monthly ids share one record, the two
	 * annual ids share another, and either US id switches the reported type to threat center.
	 */
	public static final String COBRA_ITEM_ANNUAL = "cobra.annual.subscription.test";
	public static final String COBRA_ITEM_MONTHLY = "cobra.monthly.subscription.test";
	public static final String COBRA_ITEM_US_MONTHLY = "cobra.threatcenter.monthly.subscription";
	public static final String COBRA_ITEM_US_ANNUAL = "cobra.threatcenter.annual.subscription";

    private final String TAG = "IRtestingVK: InAppPurchaseHelper";

    /**
     * Created once in the constructor and used for every purchase, restore and billing-support
     * request.
     */
    private BillingService mBillingService = null;
    /**
     * Created lazily by the first call that supplies an Activity and reused afterwards, so later
     * Activities passed in are ignored.
     */
    private SubscriptionPurchaseObserver mSubscriptionPurchaseObserver = null;
    private Handler mHandler = null;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, with no
     * explicit locking.
     */
    private static class InAppPurchaseHelperHolder
    {
        public final static InAppPurchaseHelper mInstance = new InAppPurchaseHelper();
    }

    private InAppPurchaseHelper()
    {
        if(mHandler == null)
        {
            // The no-argument Handler binds to the Looper of the thread that first calls
            // getInstance, so that thread must have one.
            mHandler = new Handler();
        }

        if(mBillingService == null)
        {
            //create the billing service
            mBillingService= new BillingService();
            mBillingService.setContext(CobraApplication.getAppContext());
        }
    }

    /**
     * Receives the callbacks ResponseHandler forwards; only purchase-request responses produce
     * user feedback, while the other callbacks do nothing or just log.
     */
    private class SubscriptionPurchaseObserver extends PurchaseObserver
    {
        public SubscriptionPurchaseObserver(Activity activity, Handler handler)
        {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type)
        {
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                                          int quantity, long purchaseTime, String developerPayload)
        {

        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
        {
            // Each known response code gets a log line and, except RESULT_DEVELOPER_ERROR, a
            // toast; ResponseHandler separately marks the state Unknown for every non-OK code.
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                Toast.makeText(CobraApplication.getAppContext(), "The Purchase Request has been made. Please allow up to two hours for the transaction to be validated.", Toast.LENGTH_LONG).show();
                Logger.i("PurchaseObserver", "RequestPurchaseReponse OK");

                if(request.mProductId!=COBRA_ITEM_MONTHLY)
                {
                    String strProductId = request.mProductId;
                }
            }
            else
                if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
                {
                    Toast.makeText(CobraApplication.getAppContext(), "The Purchase Request was cancelled. You can always purchase it from the store", Toast.LENGTH_LONG).show();
                    Logger.i("PurchaseObserver", "RequestPurchaseReponse RESULT_USER_CANCELED");
                }
                else
                    if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE)
                    {
                        Logger.i("PurchaseObserver", "RequestPurchaseReponse RESULT_SERVICE_UNAVAILABLE");
                        Toast.makeText(CobraApplication.getAppContext(), "The Service is unavailable, please try again later",Toast.LENGTH_LONG).show();
                    }
                    else
                        if (responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE)
                        {
                            Logger.i("PurchaseObserver", "RequestPurchaseReponse RESULT_BILLING_UNAVAILABLE");
                            Toast.makeText(CobraApplication.getAppContext(), "This purchase is not allowed in your country or you need to update the Google Play application to the latest", Toast.LENGTH_LONG).show();
                        }
                        else
                            if (responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE)
                            {
                                Logger.i("PurchaseObserver", "RequestPurchaseReponse RESULT_ITEM_UNAVAILABLE");
                                Toast.makeText(CobraApplication.getAppContext(), "The item you are trying to purchase is not available, please contact the developer", Toast.LENGTH_LONG).show();
                            }
                            else
                                if (responseCode == Consts.ResponseCode.RESULT_ERROR)
                                {
                                    Logger.i("PurchaseObserver", "RequestPurchaseReponse RESULT_ERROR");
                                    Toast.makeText(CobraApplication.getAppContext(), "Unexpected Error, please contact the developer", Toast.LENGTH_LONG).show();
                                }
                                else if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR)
                                {
                                    Logger.i("PurchaseObserver", "RequestPurchaseReponse RESULT_DEVELOPER_ERROR");
                                }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
        {
            Logger.i("PurchaseObserver", "RestoreTransactionsReponse");
        }
    }

    /**
     * The observer is registered before the check so a billing-supported callback has a target.
     * The result is the immediate return of checkBillingSupported for the "subs" item type.
     */
    public boolean isBillingSupported(Activity activity)
    {

        Logger.i(TAG,"is Billing Supported");

        boolean bIsBillingSupported = false;

        if(mSubscriptionPurchaseObserver == null)
        {
            mSubscriptionPurchaseObserver = new SubscriptionPurchaseObserver(activity, new Handler());
        }

        ResponseHandler.register(mSubscriptionPurchaseObserver);
        if(mBillingService.checkBillingSupported("subs"))
        {
            bIsBillingSupported = true;
        }

        return bIsBillingSupported;
    }

    public static InAppPurchaseHelper getInstance()
    {
        return InAppPurchaseHelperHolder.mInstance;
    }

    public void ObtainSubscriptionInfoFromGoogleServer()
    {

        Logger.i(TAG,"Restoring Transactions");
        // Only starts the restore; any resulting state reaches observers later, when
        // ResponseHandler calls setGoogleState.
        mBillingService.restoreTransactions();
    }

    public void GetSubscriptionInfoFromGoogleServer() {
        // Only logs; no request is sent.
        Logger.i(TAG, "Get Subscription Info");
    }

    //0 - monthly
    //1 - annual
	//2 - monthly threat center
	//3 - annual threat center
    public void PurchaseSubscriptionFromGoogleServer(Activity activity, int iMonthlyOrAnnual)
    {

        // Values outside 0 to 3 send no purchase request but still register the observer.
        Logger.i(TAG,"Requesting Purchase From Google");

        if(mSubscriptionPurchaseObserver == null)
        {
            mSubscriptionPurchaseObserver = new SubscriptionPurchaseObserver(activity, new Handler());
        }

        if(iMonthlyOrAnnual == 0)
        {
            //request purchase of the monthly.
            mBillingService.requestPurchase(COBRA_ITEM_MONTHLY, "subs", null);
        }
        else if(iMonthlyOrAnnual == 1)
        {
            //request purchase of the annual.
            mBillingService.requestPurchase(COBRA_ITEM_ANNUAL, "subs", null);
        }
		else if(iMonthlyOrAnnual == 2)
		{
			//request purchase of the threat center monthly.
			mBillingService.requestPurchase(COBRA_ITEM_US_MONTHLY, "subs", null);
		}
		else if(iMonthlyOrAnnual == 3)
		{
			//request purchase of the threat center annual.
			mBillingService.requestPurchase(COBRA_ITEM_US_ANNUAL, "subs", null);
		}

        // Registration replaces whatever observer ResponseHandler held before.
        ResponseHandler.register(mSubscriptionPurchaseObserver);

    }

    /**
     * Called from ResponseHandler with a state code and a type code. The receipt is stored before
     * notifying, so observers reading RegistrationManager see the new value; setChanged is
     * required because notifyObservers does nothing without it.
     */
    void setGoogleState(int subState, int subType, String strReceipt)
    {
        RegistrationManager.setGoogleSubscriptionReceipt(strReceipt);
        SubscriptionInfoObject tempSubscriptionInfoObject = new SubscriptionInfoObject(subState, subType, strReceipt);
        setChanged();
        notifyObservers(tempSubscriptionInfoObject);
    }

    public void unregisterPurchaseObserver()
    {
        //unregister the purchase observer
        if(mSubscriptionPurchaseObserver != null)
        {
            // Only clears ResponseHandler's slot; the field keeps the instance, so a later
            // purchase or support check registers the same observer again.
            ResponseHandler.unregister(mSubscriptionPurchaseObserver);
        }
    }

}
