/*
 * Static helpers for plane geometry on raw coordinate pairs.
 */
package com.dorneRa.map.mapdata;

public class MapUtil {

    public MapUtil() {
    }

    public static double angle(double p1x, double p1y, double p2x,
            double p2y) {
        return Math.atan((p2x - p1x) / (p2y - p1y));
    }

    public static double distance(double a, double b, double x, double y) {
        double diffA = a - x;
        double diffB = b - y;
        // Treats one unit as 111000 and rounds up, so offsets of 3 and 4 give 555000.
        return Math.ceil(Math.sqrt(diffA * diffA + diffB * diffB) * 111f
                * 1000);
    }
}
