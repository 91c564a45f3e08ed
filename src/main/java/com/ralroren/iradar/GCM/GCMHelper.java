package com.ralroren.iradar.GCM;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.utils.ConstantCodes;
import com.google.android.gcm.GCMRegistrar;

public class GCMHelper {
	public static final String SERVER_URL = "https://server.example/";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
        
	public static void GCMRegisterWithGoogle() {
        // Make sure the server URL and sender ID have been set
        checkNotNull(SERVER_URL, "SERVER_URL");
        // Both constants must be non-null, or registration stops with a NullPointerException.
        checkNotNull(SENDER_ID, "SENDER_ID");

        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice((CobraApplication)CobraApplication.getAppContext());

        // Make sure the manifest was properly set
        GCMRegistrar.checkManifest((CobraApplication)CobraApplication.getAppContext());

        // Get GCM registration id; empty if not registered yet
        final String regId = GCMRegistrar.getRegistrationId((CobraApplication)CobraApplication.getAppContext());

        // An empty ID starts an asynchronous registration; otherwise the existing ID is announced.
        if (regId.equals("")) {
        	GCMRegistrar.register((CobraApplication)CobraApplication.getAppContext(), SENDER_ID);
            } else
        		{
        		// The broadcast carries only the action name and no extras.
        		Intent data = new Intent(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name());

        		LocalBroadcastManager.getInstance((CobraApplication)CobraApplication.getAppContext()).sendBroadcast(data);
        	    }
    }

    private static void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException("Please set the constant and recompile the app");
        }
    }
}
