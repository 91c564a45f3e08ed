package com.dorneRa.utils;

import android.content.Context;
import android.util.Base64;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ps.PersistentStoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Holds the IDs the app registers with the TLT server: the anonymous ID (the AID sent with every
 * request), the trial receipt and the Google subscription receipt. They live in the "Registration"
 * preferences of PersistentStoreHelper; the anonymous ID is the one CobraLocationManager also reads
 * from there.
 */
public class RegistrationManager {

    private static final String TAG = "RegistrationManager";

    /**
     * What PersistentStoreHelper returns for a Registration ID that was never stored.
     */
    private static final String DEFAULT_VALUE = "12345";

    private static String m_strAnonymousID = null;
    private static String m_strTrialReceipt = DEFAULT_VALUE;
    private static String m_strGoogleSubscriptionReceipt = DEFAULT_VALUE;

    /**
     * Loads the stored IDs. The first time, no anonymous ID is stored yet: one is generated,
     * uppercased and persisted, and later starts reuse it.
     */
    public static synchronized void initializeAndSetTLTServerRegistrationIDs(Context context) {
        m_strAnonymousID = PersistentStoreHelper.getAnonymousID();

        if (m_strAnonymousID.equalsIgnoreCase(DEFAULT_VALUE)) {
            m_strAnonymousID = makeRegistrationHash(DEFAULT_VALUE).toUpperCase();
            PersistentStoreHelper.storeAnonymousID(m_strAnonymousID);
        }

        m_strTrialReceipt = PersistentStoreHelper.getTrialID();
        m_strGoogleSubscriptionReceipt = PersistentStoreHelper.getGoogleReceipt();

        Logger.i(TAG, "AID " + m_strAnonymousID);
    }

    /**
     * The anonymous ID that identifies this installation to the TLT server.
     */
    public static synchronized String getAID() {
        if (m_strAnonymousID == null) {
            initializeAndSetTLTServerRegistrationIDs(null);
        }
        return m_strAnonymousID;
    }

    public static String getAnonymousID() {
        return getAID();
    }

    public static String getTrialReceipt() {
        return m_strTrialReceipt;
    }

    public static String getGoogleSubscriptionReceipt() {
        return m_strGoogleSubscriptionReceipt;
    }

    public static void setGoogleSubscriptionReceipt(String receipt) {
        m_strGoogleSubscriptionReceipt = receipt;
        PersistentStoreHelper.storeGoogleReceipt(receipt);
    }

    /**
     * The receipt of a Google Play purchase, as sent in the receipt= parameter of Subscribe: the
     * JSON {"packageName", "productId", "purchaseToken"} in URL-safe Base64 without padding or line
     * breaks, so it can stand in a URL as it is.
     */
    public static String buildGoogleReceipt(String packageName, String purchaseToken, String productId) {
        JSONObject receipt = new JSONObject();
        try {
            receipt.put("packageName", packageName);
            receipt.put("productId", productId);
            receipt.put("purchaseToken", purchaseToken);
            return Base64.encodeToString(receipt.toString().getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A new unique hash, made as CobraLocationManager makes the anonymous ID.
     */
    public static String makeRegistrationHash(String registrationId) {
        return CobraLocationManager.makeRegistrationHash(registrationId);
    }
}
