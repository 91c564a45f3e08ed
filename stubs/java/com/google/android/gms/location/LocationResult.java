// Plain stand-in for com.google.android.gms.location.LocationResult (play-services-location): the fused
// provider needs Google Play services at run time, which this host does not have.
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
