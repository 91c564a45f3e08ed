/*
 * A Location subclass that keeps the platform constructors but reports the same speed for every
 * fix.
 */
package com.dorneRa.GPS;

import android.location.Location;

public class LocationExtension extends Location {
    public LocationExtension(String provider) {
        super(provider);
    }

    public LocationExtension(Location l) {
        super(l);
    }

    @Override
    public float getSpeed() {
        // Any speed set on or copied into the location is ignored, so the result is always 15
        // meters per second.
        return 15f;
    }
}
