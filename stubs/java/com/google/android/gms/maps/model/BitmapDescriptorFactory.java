// Plain stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory: the real Maps
// SDK needs Google Play services at run time, which this host does not have.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
