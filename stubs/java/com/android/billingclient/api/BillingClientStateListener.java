// Plain stand-in for Google Play Billing's com.android.billingclient.api.BillingClientStateListener: the billing library is not
// served here and needs Google Play to run.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
