// Plain stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: the real Maps SDK needs Google
// Play services at run time, which this host does not have. It holds the camera change that
// GoogleMap.moveCamera applies to its kept CameraPosition.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a map view of the given size in pixels. */
    CameraPosition applyTo(CameraPosition current, int width, int height) {
        if (position != null) {
            return position;
        }
        // Bounds: centre on them and take the largest zoom at which they fit inside the padded view.
        LatLng center = bounds.getCenter();
        float zoom = current.zoom;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double span = Math.max(Math.max(lngSpan, latSpan), 1e-9);
        double room = Math.min(width, height) - 2.0 * padding;
        if (room > 0) {
            zoom = (float) (Math.log(room * 360 / (256 * span)) / Math.log(2));
        }
        return new CameraPosition(center, zoom, current.tilt, current.bearing);
    }
}
