// Plain stand-in for Google Play Billing's com.android.billingclient.api.SkuDetailsResponseListener: the billing library is not
// served here and needs Google Play to run.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
