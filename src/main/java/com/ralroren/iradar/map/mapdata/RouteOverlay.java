/*
 * Holds two map positions and a colour. draw converts both positions to screen pixels through the
 * map's current projection and sets up a paint.
 */
package com.ralroren.iradar.map.mapdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class RouteOverlay {
    private LatLng mGp1;
    private LatLng mGp2;
    private int   mColor;

    public RouteOverlay(LatLng aGp1, LatLng aGp2, int aColor) {
        mGp1 = aGp1;
        mGp2 = aGp2;
        mColor = aColor;
    }

    public void draw(Canvas canvas, GoogleMap aMap, boolean shadow) {
        // The projection reflects the camera at the moment of the call, so the screen points
        // change whenever the map moves.
        Projection projection = aMap.getProjection();

        Paint mPaint = new Paint();

        @SuppressWarnings("unused")
        Point ptStart = projection.toScreenLocation(mGp1);
                
        mPaint.setColor(mColor);
        
        @SuppressWarnings("unused")
        Point ptEnd = projection.toScreenLocation(mGp2);
        
        // Define the thickness
        mPaint.setStrokeWidth(7);
        // Called after setColor, this replaces the colour's own alpha with 120 out of 255, about
        // 47% opacity.
        mPaint.setAlpha(120);
    }

    public LatLng getGeoPoint2() {
        return mGp2;
    }
}
