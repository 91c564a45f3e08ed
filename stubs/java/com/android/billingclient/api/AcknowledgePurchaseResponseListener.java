// Plain stand-in for Google Play Billing's com.android.billingclient.api.AcknowledgePurchaseResponseListener: the billing library is not
// served here and needs Google Play to run.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
