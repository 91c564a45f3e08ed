/*
 * Keeps two map coordinates and a colour; draw converts both coordinates to screen points through
 * the map's current projection and prepares a 7-pixel paint in that colour.
 */
package com.dorneRa.map.mapdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class RouteOverlay {
    private int mColor;
    private LatLng mGp1;
    private LatLng mGp2;

    public RouteOverlay(LatLng gp1, LatLng gp2, int color) {
        mGp1 = gp1;
        mGp2 = gp2;
        mColor = color;
    }

    public void draw(Canvas canvas, GoogleMap mapView, boolean shadow) {
        Projection projection = mapView.getProjection();
        Paint p = new Paint();

        Point pt1 = projection.toScreenLocation(mGp1);

        p.setColor(mColor);

        Point pt2 = projection.toScreenLocation(mGp2);
        p.setStrokeWidth(7);
        // The alpha must be set after setColor, which would reset it; 120 out of 255 makes the
        // stroke about half transparent.
        p.setAlpha(120);
    }

    public LatLng getGeoPoint2() {
        return mGp2;
    }
}
