// Plain stand-in for Google Maps' com.google.android.gms.maps.GoogleMapOptions: the real Maps SDK needs
// Google Play services at run time, which this host does not have. The app sets no option on it.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
