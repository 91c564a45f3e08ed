// Plain stand-in for Google Maps' com.google.android.gms.maps.model.MapStyleOptions: the real Maps SDK needs
// Google Play services at run time, which this host does not have. It holds the style JSON.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
