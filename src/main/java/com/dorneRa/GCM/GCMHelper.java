package com.dorneRa.GCM;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.ConstantCodes;
import com.google.android.gcm.GCMRegistrar;

public class GCMHelper {
    public static final String SERVER_URL = "https://api.service.example/api/3.0/";

    /**
     * Your project number as reg from the Google Developers Console.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * An empty id means none is stored, so a fresh registration starts; its result arrives later
     * through onRegistered. Otherwise the stored id is handed back to the app.
     */
    public static void GCMRegisterWithGoogle() {
        checkNotNull(GCMHelper.SERVER_URL, "SERVER_URL");
        checkNotNull(GCMHelper.SENDER_ID, "SENDER_ID");
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(CobraApplication.getAppContext());
        // Register with GCM if no registration id is stored yet.
        final String regId = GCMRegistrar.getRegistrationId(CobraApplication.getAppContext());
        if (regId.equals(""))
            GCMRegistrar.register(CobraApplication.getAppContext(), GCMHelper.SENDER_ID);
        else
        {
            // Already registered with Google. Ask the app to register the stored id again.
            Intent regIdIntent = new Intent(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name());
            // Unlike the broadcast in onRegistered, this intent carries no id extra, so receivers
            // must fetch the stored id themselves.
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(regIdIntent);
        }
    }



    /**
     * Checks whether a value is not {@code null}. If it is {@code null}, throws a {@link NullPointerException}
     * asking to set the constant.
     *
     * @param value value to be checked.
     * @param name  name of the checked constant.
     */
    private static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Please set the constant and recompile the app");
        }
    }
}
