/*
 * Wraps the Google Play Billing client as one app-wide instance that restores, buys and
 * acknowledges subscriptions, then publishes the outcome to its Observers as a
 * SubscriptionInfoObject. Requests made before the client is connected are kept in the
 * queryInventory and purchaseSub flags, with the target in sku and mActivity, and are replayed
 * from onBillingSetupFinished once setup succeeds. New purchases arrive in onPurchasesUpdated and
 * restored ones in queryPurchaseList, and both pass through savePurchase. The connection is closed
 * after a purchase result or a matched restore, so the next request builds a new client. Premium
 * prices are fetched once per process and saved in default shared preferences.
 */
package com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionInfoObject;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.RegistrationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * onPurchasesUpdated is the listener set on the BillingClient for purchase-flow results, and
 * onSkuDetailsResponse answers the price queries sent by storeProductPrice.
 */
public class InAppPurchaseHelper extends Observable implements PurchasesUpdatedListener, SkuDetailsResponseListener {

    public static final String COBRA_ITEM_MONTHLY = "cobra.monthly.subscription.test";
    public static final String COBRA_ITEM_ANNUAL = "cobra.annual.subscription.test";
    public static final String COBRA_ITEM_US_MONTHLY_OLD = "cobra.threatcenter.monthly.subscription";
    public static final String COBRA_ITEM_US_ANNUAL_OLD = "cobra.threatcenter.annual.subscription";
    public static final String COBRA_ITEM_US_MONTHLY = "monthly_speedlimit";
    public static final String COBRA_ITEM_US_ANNUAL = "cobra.threatcenter.annual.subscription";
    public static final String ESCORT_ITEM_PREMIUM_MONTHLY = "com.escort.androidui.root.elmon002";
    public static final String ESCORT_ITEM_PREMIUM_YEARLY = "com.escort.androidui.root.elyear002";
    public static final String ESCORT_ITEM_SPEEDLIMIT_MONTHLY = "escort.item.speedlimit.monthly.test";
    public static final String ESCORT_ITEM_SPEEDLIMIT_YEARLY = "escort.item.speedlimit.yearly.test";
    public static final String ESCORT_ITEM_VIRTUALDETECTOR_MONTHLY = "escort.item.virtualdetector.monthly.test";
    public static final String ESCORT_ITEM_VIRTUALDETECTOR_YEARLY = "escort.item.virtualdetector.yearly.test";
    static final int RC_REQUEST = 10001;
    static final int STATE_PURCHASED = 0;
    static final int STATE_CANCELED = 1;
    static final int STATE_REFUNDED = 2;
    /**
     * Static, so the price query runs once per process; it is set true before storeProductPrice is
     * called from setup, because that method only queries while the flag is already true.
     */
    static boolean storeproductprice = false;
    Activity mActivity;
    /**
     * Cast once at construction and used as the context for the restore Toast in savePurchase.
     */
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    /**
     * Last requested product, kept so that a purchase deferred until setup can still be launched
     * from onBillingSetupFinished.
     */
    String sku = "";
    private final String TAG = "InAppPurchaseHelper";
    /**
     * Set true on the first successful setup and stays true in the shown code, even after
     * closeBillingConnection drops the client.
     */
    private AtomicBoolean setupReady = new AtomicBoolean(false);
    /**
     * Pending restore request, replayed and cleared by onBillingSetupFinished.
     */
    private AtomicBoolean queryInventory = new AtomicBoolean(false);
    /**
     * Pending purchase request, replayed and cleared by onBillingSetupFinished using sku and
     * mActivity.
     */
    private AtomicBoolean purchaseSub = new AtomicBoolean(false);
    private BillingClient billingClient;

    /**
     * Only the holder class calls this, so the billing connection starts as soon as the instance
     * is first requested.
     */
    private InAppPurchaseHelper() {
        initIabHelper();
    }

    /**
     * InAppPurchaseHelper Static Instance
     *
     * @return returns instance
     */
    public static InAppPurchaseHelper getInstance() {
        // The holder idiom defers creation to the first call, and the JVM's class initialisation
        // makes that creation happen once even across threads.
        return InAppPurchaseHelperHolder.mInstance;
    }

    public void queryPurchaseList() {
        // Returns with no callback and no state published if the client is not connected; callers
        // rely on the setup replay instead.
        if (!billingClient.isReady())
            return;
        Logger.d(TAG, "Query inventory was successful.");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A null list publishes state 2 with service 0 and an empty receipt; an empty list
                // skips the loop and publishes nothing.
                if (list == null) {
                    //no purchase
                    InAppPurchaseHelper.this.setGoogleState(2, 0, "");
                    return;
                }

                for (int l = 0; l < list.size(); l++) {
                    Purchase purchase = list.get(l);
                    // Only the first product ID of each purchase is compared.
                    String str = purchase.getSkus().get(0);

                    // Only the two older US product IDs are restored here; since
                    // COBRA_ITEM_US_ANNUAL holds the same string as COBRA_ITEM_US_ANNUAL_OLD, it
                    // matches too. The first match is saved with both flags false, so the restore
                    // check in savePurchase applies, and the loop ends after the connection is
                    // closed.
                    if (str.equals(COBRA_ITEM_US_MONTHLY_OLD)) {
                        InAppPurchaseHelper.this.savePurchase(purchase, false, false);
                        InAppPurchaseHelper.this.closeBillingConnection();
                        return;
                    }
                    if (str.equals(COBRA_ITEM_US_ANNUAL_OLD)) {
                        InAppPurchaseHelper.this.savePurchase(purchase, false, false);
                        InAppPurchaseHelper.this.closeBillingConnection();
                        return;
                    }
                }

            }
        });
    }

    /**
     * Creates the BillingClient and starts the connection with Google Play
     */
    private void initIabHelper() {
        try {
            // Each call builds a new client and replaces the field. Pending purchases must be
            // enabled for the library to build the client, and setListener routes purchase results
            // to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(CobraApplication.getAppContext()).
                    enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On failure no flag is cleared, so a deferred restore or purchase waits for a
                    // later successful setup.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                        return;

                    setupReady.set(true);
                    Logger.d(TAG, "Setup successful.");
                    // Replay order is restore first, then the deferred purchase, then the one-time
                    // price query.
                    if (queryInventory.get()) {
                        queryInventory.set(false);
                        Logger.d(TAG, "Querying inventory.");
                        queryPurchaseList();
                    }

                    if (purchaseSub.get()) {
                        purchaseSub.set(false);
                        launchflow(sku);
                    }
                    if (!storeproductprice) {
                        storeproductprice = true;
                        storeProductPrice();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            // Any exception is only printed, leaving setupReady false and the pending flags
            // untouched.
            e.printStackTrace();
        }
    }

    /**
     * Looks up the details for one subscription ID, then opens Google's purchase screen; the
     * result comes back through onPurchasesUpdated.
     */
    private void launchflow(String sku) {
        try {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> list) {
                            // Unknown ID or failed lookup: nothing is launched and no state is
                            // published.
                            if (list == null || list.isEmpty()) {
                                return;
                            }
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(list.get(0))
                                    .build();
                            // Reads mActivity when the details arrive, not when launchflow was
                            // called, so a newer purchase request can change the host activity.
                            billingClient.launchBillingFlow(mActivity, flowParams);
                        }
                    });
        } catch (Exception ex) {

        }
    }

    /**
     * Builds a client if none exists and marks the restore as pending; a connected setup runs the
     * query at once, otherwise setup replays it.
     */
    public void ObtainSubscriptionInfoFromGoogleServer() {
        Logger.i(TAG, "Restoring Transactions");

        if (this.billingClient == null) {
            initIabHelper();
            queryInventory.set(true);
            return;
        }

        if (setupReady.get())
            queryPurchaseList();
        else
            queryInventory.set(true);
    }

    /**
     * Reads the developer payload of a purchase; every purchase is accepted.
     *
     * @param pPurchase Product Purchase
     * @return always true
     */
    boolean verifyDeveloperPayload(com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.Purchase pPurchase) {
        // The payload is read but its value is ignored.
        pPurchase.getDeveloperPayload();

        return true;
    }

    /**
     * Starts a purchase of the subscription selected by iMonthlyOrAnnual
     *
     * @param activity activity that hosts the billing flow
     */
    public void PurchaseSubscriptionFromGoogleServer(Activity activity, int iMonthlyOrAnnual) {
        // Maps 0 to 3 onto the Cobra products; any other value keeps the previously stored sku.
        if (0 == iMonthlyOrAnnual) {
            sku = COBRA_ITEM_MONTHLY;
        } else if (1 == iMonthlyOrAnnual) {
            sku = COBRA_ITEM_ANNUAL;
        } else if (2 == iMonthlyOrAnnual) {
            sku = COBRA_ITEM_US_MONTHLY;
        } else if (3 == iMonthlyOrAnnual) {
            sku = COBRA_ITEM_US_ANNUAL;
        }
        mActivity = activity;
        // When the client is missing or not connected, the purchase is deferred and a fresh client
        // is built, which replaces any existing one.
        if (billingClient == null || !billingClient.isReady()) {
            purchaseSub.set(true);
            initIabHelper();
            return;
        }

        Logger.i(TAG, "Requesting Purchase From Google");
        launchflow(sku);

    }

    /**
     * Same deferral and launch path as PurchaseSubscriptionFromGoogleServer, but with the product
     * ID passed in directly.
     */
    public void PurchaseSubscriptionFromGoogleServerNew(Activity activity, String mSku) {
        sku = mSku;

        mActivity = activity;
        if (billingClient == null || !billingClient.isReady()) {
            purchaseSub.set(true);
            initIabHelper();
            return;
        }

        Logger.i(TAG, "Requesting Purchase From Google");
        Log.e(TAG, "PurchaseSubscriptionFromGoogleServerNew: " + sku);
        launchflow(mSku);


    }

    /**
     * executePurchase is true only for purchase-flow results; queryPurchaseList passes false for
     * both flags.
     */
    void savePurchase(Purchase purchase, boolean executePurchase, boolean bRestore) {
        Logger.i(TAG, "CL: purchase.getPurchaseState() = " + purchase.getPurchaseState());


        // Pending or other non-purchased states are neither acknowledged nor published.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        Logger.i(TAG, "Either monthly or Annual is active");

        // Purchase time is stored before the expiry check below, which reads stored purchase time.
        SubscriptionManager.savePurchaseTime(purchase.getPurchaseTime());
        String strProdctID = purchase.getSkus().get(0);
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                new AcknowledgePurchaseResponseListener() {

                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Logger.i(TAG, "Purchase acknowledged");

                    }
                };
        // Acknowledgement is asynchronous and its result is only logged; state publication does
        // not wait for it.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        // 4 = monthly, 5 = annual, 6 = expired
        int iGState;
        // Listed monthly IDs give state 4 and every other product gives 5, so
        // ESCORT_ITEM_PREMIUM_YEARLY gives 5. The Escort IDs are compared ignoring case.
        if (strProdctID.equals(COBRA_ITEM_MONTHLY) || strProdctID.equals(COBRA_ITEM_US_MONTHLY_OLD) ||
                strProdctID.equalsIgnoreCase(ESCORT_ITEM_SPEEDLIMIT_MONTHLY) ||
                strProdctID.equalsIgnoreCase(ESCORT_ITEM_VIRTUALDETECTOR_MONTHLY) ||
                strProdctID.equalsIgnoreCase(ESCORT_ITEM_PREMIUM_MONTHLY) ||
                strProdctID.equals(COBRA_ITEM_US_MONTHLY_OLD)) {
            Logger.i(TAG, "monthly is active: Google State Monthly");
            iGState = 4;
        } else {
            Logger.i(TAG, "annual is active: Google state Annual");
            iGState = 5;
        }
        // Service type is 3 only for the two Cobra test products, and 5 for all others.
        int subType = 5;
        if (COBRA_ITEM_MONTHLY.equals(strProdctID) || COBRA_ITEM_ANNUAL.equals(strProdctID)) {
            subType = 3;
        }
        // Only for restored purchases that no longer auto-renew: with no stored purchase time a
        // restore Toast is shown; otherwise an expired subscription turns the state into 6.
        if (!executePurchase && !bRestore && !purchase.isAutoRenewing()) {
            if (PersistentStoreHelper.getStoredSubscriptionGooglePurchaseTime() == 0) {
                Toast.makeText(mainApp,
                        "Your Subscription was restored successfuly.",
                        Toast.LENGTH_LONG).show();
            } else if (SubscriptionManager.isPaidSubscriptionGoogleExpired(iGState, purchase.getPurchaseTime())) {
                iGState = 6;
                Logger.i(TAG, "CL: Subscription EXPIRED!!! ");
            }
        }

        // The receipt combines the package name, purchase token and product ID, and is both logged
        // and published.
        String strReceipt = RegistrationManager.buildGoogleReceipt(purchase.getPackageName(), purchase.getPurchaseToken(), strProdctID);
        Logger.d("GoogleReciept", strReceipt);

        // Observers are notified before the product is registered with the TLT server.
        setGoogleState(iGState, subType, strReceipt);

        // tltType is only logged. For example, subType 5 with state 4 gives "monthlySLVD", while
        // state 6 leaves it null.
        String tltType = null;
        if (subType == 5) {
            if (iGState == 4) {
                tltType = "monthlySLVD";
            } else if (iGState == 5) {
                tltType = "annualSLVD";
            }
        } else if (subType == 3) {
            if (iGState == 4) {
                tltType = "monthlySLVD";
            } else if (iGState == 5) {
                tltType = "annualSLVD";
            }
        }

        Logger.i(TAG, "CL: US subscription PuchaseStateChangesComplete tltType = " + tltType);
        SubscriptionManager.registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(strProdctID);

    }

    /**
     * Stores the receipt in the registration manager and notifies observers of the subscription state
     *
     * @param iSubState   Actual Subscription State
     * @param iSubService Subscription Type
     * @param strReceipt  Subscription Receipt
     */
    void setGoogleState(int iSubState, int iSubService, String strReceipt) {
        // The receipt is stored before observers run. setChanged is needed, because
        // Observable.notifyObservers delivers nothing unless the object is marked changed.
        RegistrationManager.setGoogleSubscriptionReceipt(strReceipt);
        SubscriptionInfoObject info = new SubscriptionInfoObject(iSubState, iSubService, strReceipt);
        setChanged();
        notifyObservers(info);
    }

    /**
     * Clears the reference so the next request rebuilds the client; setupReady and
     * storeproductprice are left unchanged.
     */
    public void closeBillingConnection() {

        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void storeProductPrice() {
        try {
            // With no client this only starts a connection; the setup callback queries prices only
            // if storeproductprice is still false.
            if (this.billingClient == null) {
                initIabHelper();
                return;
            }

            if (storeproductprice) {
                List<String> skuList = new ArrayList<>();
                skuList.add(ESCORT_ITEM_PREMIUM_MONTHLY);
                skuList.add(ESCORT_ITEM_PREMIUM_YEARLY);

                List<String> skuList1 = new ArrayList<>();
                skuList1.add(ESCORT_ITEM_PREMIUM_MONTHLY);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList1).setType(BillingClient.SkuType.SUBS);

                List<String> skuList2 = new ArrayList<>();
                skuList2.add(ESCORT_ITEM_PREMIUM_YEARLY);
                SkuDetailsParams.Builder params2 = SkuDetailsParams.newBuilder();
                params2.setSkusList(skuList2).setType(BillingClient.SkuType.SUBS);

                // Two separate single-ID queries, each answered by onSkuDetailsResponse on this
                // instance.
                billingClient.querySkuDetailsAsync(params.build(), this);
                billingClient.querySkuDetailsAsync(params2.build(), this);
                storeproductprice = true;
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Logger.d(TAG, "Purchase finished:");

        if (null == billingResult) {
            return;
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                list != null &&
                list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            savePurchase(list.get(0), true, false);
        }

        closeBillingConnection();
        Logger.d(TAG, "Purchase successful.");

    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (list == null) {
            return;
        }
        for (SkuDetails skuDetails : list) {
            try {
                switch (skuDetails.getSku()) {
                    case ESCORT_ITEM_PREMIUM_MONTHLY:
                        PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).edit().putString(ESCORT_ITEM_PREMIUM_MONTHLY,
                                CobraApplication.getAppContext().getString(R.string.inapp_1month).replace("$4.99", "") + skuDetails.getPrice()).apply();
                        break;

                    case ESCORT_ITEM_PREMIUM_YEARLY:
                        PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).edit().putString(ESCORT_ITEM_PREMIUM_YEARLY,
                                CobraApplication.getAppContext().getString(R.string.inapp_12months).replace("$49.99", "") + skuDetails.getPrice()).apply();
                        break;

                }
            } catch (Exception ex) {
                // A failure on one item is printed and the loop goes on to the next.
                ex.printStackTrace();
            }
        }
    }


    /**
     * Handle the activity result code
     *
     * @return always true
     */
    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored; Play Billing results arrive through
        // onPurchasesUpdated instead.
        boolean handled = true;
        return handled;
    }

    /**
     * InApp Purchase Helper Singleton Thread Safe
     */
    private static class InAppPurchaseHelperHolder {
        /**
         * Created during holder class initialisation, on the first getInstance call.
         */
        public static final InAppPurchaseHelper mInstance = new InAppPurchaseHelper();
    }

}
