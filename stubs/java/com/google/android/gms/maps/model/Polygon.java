// Plain stand-in for Google Maps' com.google.android.gms.maps.model.Polygon: the real Maps SDK needs Google
// Play services at run time, which this host does not have. The app only keeps fields of this type.
package com.google.android.gms.maps.model;

public final class Polygon {
}
