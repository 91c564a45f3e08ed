package com.ralroren.iradar.GPS;

import android.location.Location;

/**
 * Class extending Location allowing to override certain values such as speed
 */
public class LocationExtension extends Location {
	public LocationExtension(String strProvider){
		super(strProvider);
	}

	public LocationExtension(Location l){
		super(l);
	}

	/**
     * Override getSpeed() to force a given value
     * @return  the speed in meters per second
     */
    @Override
    public float getSpeed() {
        // Always 15 m/s (54 km/h), whatever speed was set or copied in.
        return 15.0f;
    }
}
