// Plain stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-basement): Google
// Play services are not on this host and their client libraries are not served here. The services the app
// reaches through them (map, fused location, place search) are the plain stand-ins beside this class and
// they are present, so the availability check answers SUCCESS and the app's map path runs on them.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The statuses the user can mend by installing, updating or enabling Google Play services. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** There is no Play Store here to install or update from, so no status has a resolution: null, as for an unresolvable status. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
