/*
 * Works out the four corners of a diamond drawn along a threat's start-to-end vector: the two ends
 * lie on the bearing, and the two sides lie perpendicular to it at the midpoint, each 10% of the
 * length away. Vectors shorter than 107 m are stretched evenly around the midpoint to that length.
 * When start equals end, all corners collapse to start and drawTheDiamond reports false.
 */
package com.ralroren.iradar.map;

import android.location.Location;

import com.ralroren.iradar.ThreatManager.ThreatObject;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.Utility;
import com.google.android.gms.maps.model.LatLng;

public class RadarThreatDiamond {
	private LatLng start, side1, side2, end;
	float bearing;
	private final static String TAG = "RadarThreatDiamond";

	public RadarThreatDiamond(ThreatObject threat) {
		start = null;
		side1 = null;
		side2 = null;
		end = null;
		bearing = 0;
		// The distanceBetween results give metres at index 0 and the initial bearing in degrees,
		// from -180 to 180, at index 1.
		float disResults[] = null;

		Logger.d(TAG, "RadarThreatDiamond ctor");
		start = new LatLng(threat.m_ThreatVector.startLatitude,
				threat.m_ThreatVector.startLongitude);
		end = new LatLng(threat.m_ThreatVector.endLatitude,
				threat.m_ThreatVector.endLongitude);
		Logger.d(TAG, "Threat points: (" + start.latitude + ", "
				+ start.longitude + ") - (" + end.latitude + ", "
				+ end.longitude + ")");
		if (start.equals(end)) {
			// A zero-length vector skips all geometry and leaves the bearing at 0.
			side1 = side2 = start;
		} else {
			try {
				disResults = new float[2];
				Location.distanceBetween(start.latitude, start.longitude,
						end.latitude, end.longitude, disResults);
				double distanceBetweenAdjustPoints = disResults[0];
				bearing = disResults[1];
				// Normalize the bearing into the range [0, 360)
				if (bearing < 0)
					bearing += 360;
				Logger.d(TAG, "Distance between adjust points is "
						+ distanceBetweenAdjustPoints + " (disResults.length="
						+ disResults.length + "); Bearing is " + bearing);

				// The midpoint is a plain average of the latitudes and longitudes, not a
				// great-circle midpoint.
				LatLng midpoint = new LatLng(start.latitude
						+ (end.latitude - start.latitude) / 2.0, start.longitude
						+ (end.longitude - start.longitude) / 2.0);
				Logger.d(TAG, "The midpoint is (" + midpoint.latitude + ", "
						+ midpoint.longitude + ")");

				final double MIN_DIAMOND_LENGTH = 107.0;
				// Short diamonds are stretched around the midpoint to the minimum length
				if (distanceBetweenAdjustPoints < MIN_DIAMOND_LENGTH) {
					distanceBetweenAdjustPoints = MIN_DIAMOND_LENGTH;
					end = Utility.Destination(midpoint.latitude, midpoint.longitude, bearing,
							distanceBetweenAdjustPoints / 2.0
							);
					start = Utility.Destination(midpoint.latitude, midpoint.longitude,
							Utility.getOppositeBearing(bearing),
							distanceBetweenAdjustPoints / 2.0
							);
					Logger.d(TAG, "Increased distance to 107"
							+ ": (" + start.latitude + ", " + start.longitude
							+ ") - (" + end.latitude + ", " + end.longitude
							+ ")");
				}

				float perpBearing1 = Utility.getPerpendicularBearing(bearing);
					side1 = Utility.Destination(
							midpoint.latitude,
							midpoint.longitude,
							perpBearing1,
							distanceBetweenAdjustPoints * 0.1
							);
					Logger.d(TAG, "First perpendicular to trap bearing: "
							+ perpBearing1 + " to (" + side1.latitude + ", "
							+ side1.longitude + ")");

				float perpBearing2 = Utility.getOppositeBearing(perpBearing1);
					side2 = Utility.Destination(
							midpoint.latitude,
							midpoint.longitude,
							perpBearing2,
							distanceBetweenAdjustPoints * 0.1
							);
					Logger.d(TAG, "Opposite perpendicular to trap bearing: "
							+ perpBearing2 + " to (" + side2.latitude + ", "
							+ side2.longitude + ")");
			} catch (IllegalArgumentException e) {
				// If this is thrown, any corner not yet computed stays null; side1 and side2 may
				// be null.
				Logger.d(TAG, "Exception thrown: " + e.getLocalizedMessage());
			}
		}
	}

	public LatLng getStartPt() {
		return start;
	}

	public LatLng getSide1Pt() {
		return side1;
	}

	public LatLng getSide2Pt() {
		return side2;
	}

	public LatLng getEndPt() {
		return end;
	}

	public float getBearing() {
		return bearing;
	}
	
	/**
	 * Stretching keeps a non-zero vector from collapsing, so this is false only when the threat's
	 * start and end were identical.
	 */
	public final boolean drawTheDiamond() {
		return !start.equals(end);
	}

}
