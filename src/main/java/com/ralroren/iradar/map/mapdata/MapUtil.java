/*
 * Flat-plane geometry on raw degree coordinates, with each degree of latitude or longitude
 * weighted equally.
 */
package com.ralroren.iradar.map.mapdata;

public class MapUtil {

    public static double angle(double lat1, double lng1, double lat2, double lng2) {
        double deltaLat = lat2 - lat1;
        double deltaLong = lng2 - lng1;
        double angle;

        double tan = deltaLat / deltaLong;
        // The result is in radians within -π/2..π/2. Equal longitudes give ±π/2, and identical
        // points give NaN.
        angle = Math.atan(tan);
        return angle;
    }

    // Rough distance in metres, treating one degree as 111 km
    public static double distance(double lat1, double long1, double lat2, double long2) {
        // For example, a 0.001-degree gap gives 0.001 × 111000 = 111 m, and ceil rounds any
        // fraction up.
        double distance = Math.ceil(Math.sqrt((lat1 - lat2) * (lat1 - lat2) + (long1 - long2) * (long1 - long2)) * 111 * 1000);
        return distance;
    }
}
