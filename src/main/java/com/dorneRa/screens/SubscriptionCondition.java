/*
 * Decides whether subscription-gated access is allowed. The first test that matches decides the
 * result: an active paid subscription, then a connected device that BTData does not report as a
 * DriveHd device, then a stored connection time from the last 30 days, then subscription info held
 * by TLTServerHelper. The subscription status and the timestamp are read once, when the object is
 * built.
 */
package com.dorneRa.screens;

import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.ps.PersistentStoreHelper;

public class SubscriptionCondition {
    boolean isAuraLive = false;
    private boolean mHasSubscription = SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer();
    long timeStamp = PersistentStoreHelper.getBTConnectTimeStamp();
    boolean flag = false;
    /**
     * Thirty days in milliseconds: 30*24*3600 = 2,592,000, then *1000L gives 2,592,000,000.
     */
    long millisecond = 30 * 24 * 3600 * 1000L;

    public boolean subscriptionConditions() {
        if (mHasSubscription) {
            isAuraLive = true;
            flag = true;
        } else if (!isAuraLive && BTData.isDeviceConnected() && !BTData.isDriveHdDevice()) {
            flag = true;
        } else if (!isAuraLive && timeStamp != 0) {
            // the stored connect timestamp is in seconds
            long tick = System.currentTimeMillis();
            // A connection 10 days ago gives 864,000,000 ms, which is under the limit. An older
            // nonzero timestamp still ends the chain here, so the server check below is skipped.
            tick = tick - (timeStamp * 1000L);
            if (tick < millisecond) {
                flag = true;
            }
        } else if (TLTServerHelper.hasCurrentsubscriptionInfo) {
            flag = true;
        }
        return flag;
    }
}
