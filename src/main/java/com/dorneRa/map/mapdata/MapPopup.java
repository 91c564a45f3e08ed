/*
 * Relative layout that also carries a car location coordinate, which its setter stores and its
 * getter returns unchanged; it has only the constructor used for layout inflation.
 */
package com.dorneRa.map.mapdata;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapPopup extends RelativeLayout
{

    private LatLng mCarLocation;

    public MapPopup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LatLng getCarLocation()
    {
        return mCarLocation;
    }

    public void setCarLocation(LatLng carLocation)
    {
        mCarLocation = carLocation;
    }
}
