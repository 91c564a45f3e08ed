package com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module;

/**
 * A purchase of the in-app billing v3 helper: the developer payload that verifyDeveloperPayload
 * reads.
 */
public class Purchase {
    String mDeveloperPayload;

    public String getDeveloperPayload() { return mDeveloperPayload; }
}
