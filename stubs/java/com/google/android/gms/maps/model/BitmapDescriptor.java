// Plain stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: the real Maps SDK
// needs Google Play services at run time, which this host does not have. It holds the marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
