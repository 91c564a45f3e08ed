package com.ralroren.iradar.ThreatManager;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Geographic area bounded by NSEW coordinates.
 * Used for grid region and individual area calculations.
 */
public class AreaBounds {
    /**
     * Fields are public and never checked, so nothing keeps north above south or east above west.
     * Widths and heights are plain signed differences.
     */
    public double north, east, south, west; 
    
    /**
     * Initialize object with the full set of NSEW coordinates.
     * @param n North coordinate of rectangle.
     * @param e East coordinate of rectangle.
     * @param s South coordinate of rectangle.
     * @param w West coordinate of rectangle.
     */
    public void init(double n, double e, double s, double w) {
        north = n;
        east = e;
        south = s;
        west = w;
    }
        
    /**
     * Returns the width of the rectangle in degrees.
     * @return The width of the rectangle in degrees.
     */
    public double getWidthInDegrees() {
        // There is no handling for the 180 meridian. For east -179 and west 179 this returns -358,
        // not 2.
        return (east-west);
    }
    /**
     * Returns the height of the rectangle in degrees.
     * @return The height of the rectangle in degrees.
     */
    public double getHeightInDegrees() {
        return (north-south);
    }
    /**
     * Returns the approximate width of the rectangle in meters.
     * Calculation uses center latitude so may be inexact at top and bottom areas.
     * @return The approximate width of the rectangle in meters.
     */
    public float getWidthInMeters() {
    	float[] result=new float[1];
    	// Width is measured along the center latitude only. On a 40..41 degree box it is the width
    	// at 40.5, a little narrower than the southern edge and wider than the northern one.
    	double middle = getCenter().latitude;
    	Location.distanceBetween(middle, east, middle, west, result);
    	return result[0];
    }

    /**
     * Returns the approximate Height of the rectangle in meters.
     * Calculation uses center longitude.
     * @return The approximate Height of the rectangle in meters.
     */
	public float getHeightInMeters() {
		float[] result=new float[1];
		// Any meridian gives nearly the same north-south length, so the center longitude just
		// picks one.
		double middle = getCenter().longitude;
    	Location.distanceBetween(north, middle, south, middle, result);
    	return result[0];
	}
	
	
	/**
     * Returns geographic bounding rectangle object.
     * <p>
     * A {@code LatLngBounds} describes a rectangle in geographical coordinates, 
     * including one that crosses the 180 degrees longitudinal meridian.
     * It can be used to specify or query a map viewport or a rectangular overlay 
     * area. 
     * @return A LatLngBounds object describing the boundaries of this area.
     */
    public LatLngBounds getLatLngBounds() {
    	// LatLngBounds throws IllegalArgumentException when south is above north. When west is
    	// greater than east it treats the box as crossing the 180 meridian.
    	return new LatLngBounds(getSouthWestCorner(), getNorthEastCorner());
    }
    
    /**
     * Get south-west corner of boundary.
     * Corners are useful for drawing or filling boundary areas.
     * @return South-west corner of boundary.
     */
    public LatLng getSouthWestCorner() {
        return new LatLng(south,west);
    }
    /**
     * Get north-east corner of boundary.
     * Corners are useful for drawing or filling boundary areas.
     * @return North-east corner of boundary.
     */
    public LatLng getNorthEastCorner() {
        return new LatLng(north,east);
    }
    
    /**
     * Get north-west corner of boundary.
     * Useful for drawing or filling boundary areas.
     * @return North-west corner of boundary.
     */
    public LatLng getNorthWestCorner() {
        return new LatLng(north,west);
    }
    
    /**
     * Get center coordinates of boundary.
     * @return Center coordinates of boundary.
     */
    public LatLng getCenter() {
        // A new LatLngBounds is built on every call, so the same south-not-above-north
        // precondition applies to both meter methods.
        return getLatLngBounds().getCenter();
    }
    
}
