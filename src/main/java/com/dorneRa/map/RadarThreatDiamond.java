/*
 * Builds the four corners of a diamond marker around a threat's path from the threat's start and
 * end coordinates. The constructor does all the work: it measures the distance and initial bearing
 * between the two ends and widens paths shorter than 107 metres evenly around their midpoint. It
 * then places two side points on the perpendiculars through that midpoint. The getters return the
 * stored corners, and drawTheDiamond reports whether the two ends differ.
 */
package com.dorneRa.map;

import android.location.Location;

import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.google.android.gms.maps.model.LatLng;

public class RadarThreatDiamond
{
    private static final String TAG = "RadarThreatDiamond";

    /**
     * Degrees in [0, 360) once set; stays 0 when the ends coincide or the distance call throws.
     */
    float bearing = 0.0f;

    private LatLng start = null;
    private LatLng side1 = null;
    private LatLng side2 = null;
    private LatLng end   = null;

    public RadarThreatDiamond(ThreatObject threat)
    {
        Logger .d(TAG, "RadarThreatDiamond ctor");

        start = new LatLng(threat.m_ThreatVector.startLatitude, threat.m_ThreatVector.startLongitude);
        end   = new LatLng(threat.m_ThreatVector.endLatitude,   threat.m_ThreatVector.endLongitude);

        Logger .d(TAG, "Threat points: (" + start.latitude        + ", " + start.longitude +
                                       ") - (" + end.latitude   + ", " + end.longitude + ")");

        // Identical ends give a degenerate diamond: every corner collapses onto start, and
        // drawTheDiamond returns false.
        if (start.equals(end))
        {
            side1 = side2 = start;
        }
        else
        {
            try
            {
                float[] disResults = new float[2];
                // Fills disResults[0] with the distance in metres and disResults[1] with the
                // initial bearing in degrees from start towards end.
                Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, disResults);

                double trapDistance = disResults[0];
                bearing = disResults[1];
                // Normalize the bearing to [0, 360).
                if (bearing < 0) bearing += 360;

                Logger.d(TAG, "Distance between adjust points is " + trapDistance + " (disResults.length=" + disResults.length + "); Bearing is " + bearing);

                // The midpoint is the plain average of the coordinates, not a great-circle
                // midpoint.
                LatLng midPoint = new LatLng((start.latitude + (end.latitude - start.latitude)/2), (start.longitude + (end.longitude - start.longitude)/2));
                Logger.d(TAG, "The midpoint is (" + midPoint.latitude + ", " + midPoint.longitude + ")");

                // Short traps are stretched to a minimum length of 107 around the midpoint.
                if (trapDistance < 107.0)
                {
                    // 53.5 is half of 107, so the new ends sit 107 apart and the midpoint is
                    // unchanged; a 40 metre trap becomes 107 metres, and its side points end up
                    // 10.7 from the midpoint.
                    end   = Utility.Destination(midPoint.latitude, midPoint.longitude, bearing,                        53.5);
                    start = Utility.Destination(midPoint.latitude, midPoint.longitude, Utility.getOppositeBearing(bearing), 53.5);

                    Logger .d(TAG, "Increased distance to 107: (" + start.latitude + ", " + start.longitude + ") - (" + end.latitude + ", " + end.longitude + ")");

                    trapDistance = 107.0;
                }

                // Each side point lies a tenth of the trap length away from the midpoint.
                double diamondHalfLen = trapDistance * 0.1;

                // A 300 metre trap gives side points 30 from the midpoint, so the diamond is 300
                // long and 60 wide.
                float bearing2 = Utility.getPerpendicularBearing(bearing);

                side1 = Utility.Destination(midPoint.latitude, midPoint.longitude, bearing2, diamondHalfLen);
                Logger.d(TAG, "First perpendicular to trap bearing: " + bearing2 + " to (" + side1.latitude + ", " + side1.longitude + ")");

                bearing2 = Utility.getOppositeBearing(bearing2);
                side2 = Utility.Destination(midPoint.latitude, midPoint.longitude, bearing2, diamondHalfLen);
                Logger.d(TAG, "Opposite perpendicular to trap bearing: " + bearing2 + " to (" + side2.latitude + ", " + side2.longitude + ")");
            }
            catch (IllegalArgumentException e)
            {
                // When this exception is thrown, side1 and side2 can be left null.
                Logger .d(TAG, "Exception thrown: " + e.getLocalizedMessage());
            }
        }
    }

    public LatLng getStartPt()
    {
        return start;
    }

    public LatLng getSide1Pt()
    {
        return side1;
    }

    public LatLng getSide2Pt()
    {
        return side2;
    }

    public LatLng getEndPt()
    {
        return end;
    }

    public float getBearing()
    {
        return bearing;
    }

    public final boolean drawTheDiamond()
    {
        return !start.equals(end);
    }
}
