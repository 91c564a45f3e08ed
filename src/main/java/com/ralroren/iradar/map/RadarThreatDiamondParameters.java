/*
 * Holds a diamond's four corner GeoPoints and its bearing, null and zero until set.
 */
package com.ralroren.iradar.map;

import com.google.android.maps.GeoPoint;

public class RadarThreatDiamondParameters {
	GeoPoint startDiamondPoint = null;
	GeoPoint midDiamondPoint1 = null;
	GeoPoint midDiamondPoint2 = null;
	GeoPoint endDiamondPoint = null;
	float diamondBearing = 0;
}
