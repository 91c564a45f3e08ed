// Plain stand-in for Google Maps' com.google.android.gms.maps.Projection: the real Maps SDK needs Google
// Play services at run time, which this host does not have. A linear projection around the camera target:
// 256 * 2^zoom pixels span 360 degrees of longitude (and of latitude), the target sits at the view centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = pixelsPerDegree(camera.zoom);
        int x = (int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale);
        int y = (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale);
        return new Point(x, y);
    }
}
