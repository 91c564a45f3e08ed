// Plain stand-in for com.google.android.gms.location.LocationServices (play-services-location): the
// fused provider needs Google Play services at run time, which this host does not have.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
