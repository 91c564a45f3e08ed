/*
 * A RelativeLayout that can be inflated from XML through its two-argument constructor and also
 * carries a car location for callers. The location is null until it is set.
 */
package com.ralroren.iradar.map.mapdata;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapPopup extends RelativeLayout {
    
    private LatLng mCarLocation;
    
    public MapPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setCarLocation(LatLng loc) {
        mCarLocation = loc;
    }

    public LatLng getCarLocation() {
        return mCarLocation;
    }
    

}
