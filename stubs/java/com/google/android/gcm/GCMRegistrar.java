// Plain stand-in for com.google.android.gcm.GCMRegistrar (the old gcm.jar helper library): it is not served
// here and GCM itself is gone (there is no push server). Nothing is registered remotely: register() answers
// the app's GCMIntentService with the error SERVICE_NOT_AVAILABLE, as GCM does when it cannot be reached.
// A registration id that reaches GCMBaseIntentService is kept in SharedPreferences, as the real library does.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** The stand-in needs no GCM service package on the device, so any device will do. */
    public static void checkDevice(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        Intent reply = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra(GCMBaseIntentService.EXTRA_ERROR, GCMBaseIntentService.ERROR_SERVICE_NOT_AVAILABLE);
        context.startService(reply);
    }

    /** The stored registration id, "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    static void clearRegistrationId(Context context) {
        prefs(context).edit().remove(PROPERTY_REG_ID).apply();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
