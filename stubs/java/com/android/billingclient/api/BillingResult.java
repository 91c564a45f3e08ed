// Plain stand-in for Google Play Billing's com.android.billingclient.api.BillingResult: the billing library is not
// served here and needs Google Play to run.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
