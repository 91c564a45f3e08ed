package com.dorneRa.SubscriptionManager.AndroidSubscriptionModule;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class SubscriptionInfoObject {
    public int subscriptionState;
    int subscriptionType;
    int subscriptionRemainDays;
    String strPurchaseReceipt;

    ArrayList subscriptionList;


    String type, expiry;
    public SubscriptionInfoObject(int state, int mType, String strReceipt){
        subscriptionState = state;
        subscriptionType = mType;
        strPurchaseReceipt = strReceipt;
        // -1 is the remaining-days value when none is given.
        subscriptionRemainDays = -1;
    }

    public SubscriptionInfoObject(int state, int mType, String strReceipt, int remainDays){
        subscriptionState = state;
        subscriptionType = mType;
        strPurchaseReceipt = strReceipt;
        subscriptionRemainDays = remainDays;
    }

    /**
     * Leaves state, type and remaining days at 0, and the receipt and list null, unlike the other
     * constructors.
     */
    public SubscriptionInfoObject(String type, String expiry){
        this.type = type;
        this.expiry = expiry;
    }
}
