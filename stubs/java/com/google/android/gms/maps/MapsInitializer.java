// Plain stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer: the real Maps SDK needs
// Google Play services at run time, which this host does not have. The stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
