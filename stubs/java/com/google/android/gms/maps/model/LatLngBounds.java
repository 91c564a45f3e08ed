// Plain stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds: the real Maps SDK needs
// Google Play services at run time, which this host does not have.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Midpoint; a box that crosses the 180th meridian (west edge east of the east edge) is centred across it. */
    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double west = southwest.longitude;
        double east = northeast.longitude;
        double lng = west <= east ? (west + east) / 2 : (west + east + 360) / 2;
        return new LatLng(lat, lng);
    }
}
