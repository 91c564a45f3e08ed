/*
 * Holds one subscription's state, type, purchase receipt and remaining days as plain fields. The
 * three-argument constructor sets the remaining days to -1, while the four-argument one takes that
 * value from the caller. Only subscriptionState is public; the other fields are visible within the
 * package.
 */
package com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule;

public class SubscriptionInfoObject {

    public int subscriptionState;
    int subscriptionType;
    String strPurchaseReceipt;
    int subscriptionRemainDays;

    public SubscriptionInfoObject(int subscriptionState, int subscriptionType, String strPurchaseReceipt)
    {
        this.subscriptionState = subscriptionState;
        this.subscriptionType = subscriptionType;
        this.strPurchaseReceipt = strPurchaseReceipt;
        this.subscriptionRemainDays = -1; // default is -1
    }

    public SubscriptionInfoObject(int subscriptionState, int subscriptionType, String strPurchaseReceipt, int subscriptionRemainDays)
    {
        this.subscriptionState = subscriptionState;
        this.subscriptionType = subscriptionType;
        this.strPurchaseReceipt = strPurchaseReceipt;
        this.subscriptionRemainDays = subscriptionRemainDays;
    }
}
