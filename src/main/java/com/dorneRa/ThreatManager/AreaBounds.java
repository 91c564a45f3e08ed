/*
 * Holds a latitude/longitude rectangle as four public edge values in degrees and derives its size,
 * corners and center from them. Sizes in degrees are plain edge differences. Sizes in meters are
 * measured across the center with Location.distanceBetween. The center comes from a LatLngBounds
 * built from the south-west and north-east corners, so results assume north >= south and east >=
 * west.
 */
package com.dorneRa.ThreatManager;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Rectangular area given by its north, east, south and west edges in degrees.
 */
public class AreaBounds{
	public double north, east, south, west;
	public AreaBounds(){
		this.north = 0;
		this.east = 0;
		this.south = 0;
		this.west = 0;
	}
	public void init(double north, double east, double south, double west){
		this.north = north;
		this.east = east;
		this.south = south;
		this.west = west;
	}
	public double getWidthInDegrees(){
		return this.east - this.west;							
	}
	public double getHeightInDegrees(){
		return this.north - this.south;
	}
	/**
	 * Width is measured along the center latitude, so a 1-degree box narrows toward the poles:
	 * about 111 km near the equator and about half that at latitude 60.
	 */
	public float getWidthInMeters(){
		float value[] = new float[1];
		double latitude = getCenter().latitude;
		Location.distanceBetween(latitude, this.east , latitude, this.west, value);
		return value[0];
	}
	/**
	 * Height is measured along the center longitude between the north and south edges, so it
	 * barely changes with position.
	 */
	public float getHeightInMeters(){
		float value[] = new float[1];
		double longitude = getCenter().longitude;
		Location.distanceBetween(this.north, longitude, this.south, longitude, value);
		return value[0];
	}
	/**
	 * LatLngBounds rejects a south-west latitude above the north-east latitude, so getCenter and
	 * both meter sizes also need north >= south.
	 */
	public LatLngBounds getLatLngBounds(){
		return new LatLngBounds(getSouthWestCorner(),getNorthEastCorner());
	}
	public LatLng getSouthWestCorner(){
		return new LatLng(south, west);
	}
	public LatLng getNorthEastCorner(){
		return new LatLng(north, east);
	}
	public LatLng getNorthWestCorner(){
		return new LatLng(north, west);
	}
	public LatLng getCenter(){
		return getLatLngBounds().getCenter();
	}
}
