// Plain stand-in for com.google.android.gms.location.LocationCallback (play-services-location): the fused
// provider needs Google Play services at run time, which this host does not have.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
