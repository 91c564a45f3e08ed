// Plain stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback: the real Maps SDK needs
// Google Play services at run time, which this host does not have.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
