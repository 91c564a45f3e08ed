package com.ralroren.iradar.ThreatManager;

import android.location.Location;

import java.util.ArrayList;

/**
 * Minimal set of methods for the Threat manager grid.
 * <p>
 * Translates GPS coordinates into grid ids which are used to track cache content or threat content,
 * and grid ids back into geographic bounds.
 */

public class ThreatGrid {
	
	//Constants
	public static final int		GRID_MAX_X_OFFSET = 180;			//the + offset needed for the ultimate field of view is the maximum negative longitude number
	/**
	 * Offsets make indices non-negative: longitude -180 gives x 0 and latitude -85 gives y 0.
	 * Latitudes below -85 give negative y.
	 */
	public static final int		GRID_MAX_Y_OFFSET = 85;				//the + offset needed for the ultimate field of view is the maximum negative latitude number
	
	/**
	 * Truncated pi/180, used only by gpsBounds. calculateDistance uses Math.PI directly.
	 */
	public static final double	RADIANS_PER_DEGREE = 0.0174532;		//convert from degrees to radians

	
	/**
	 * Calculate the grid ID of a location, at the density of its region.
	 */
	public static GridCoordinate returnCurrentGAID(double mylatitude, double mylongitude) {	
		
		//find main region for this coordinate:
		GridCoordinate currentGAID = new GridCoordinate();
		// Region first, because density is looked up per region.
		currentGAID = ThreatGrid.locationToRegion(mylatitude, mylongitude);  
		
		//Now see what the density for that region is:
		int regionDensity = TLTServerHelper.getInstance().getDensityOfRegion(currentGAID.region.x, currentGAID.region.y);
		
		//Now see if this density level requires an area level lookup
		if (regionDensity > 1 ) {
			// Only densities above 1 switch to area level. Any density of 1 or below keeps the
			// region-level coordinate with density 1.
			currentGAID = ThreatGrid.locationToArea(mylatitude, mylongitude, regionDensity );
		}
		
		return currentGAID;
	}
	
	/**
	 * Calculation of what areas are included in the current user's map display.
	 * @param mapBoundingBoxLocations	List of coordinates that appear on the extreme perimiter of the map.
	 * @return List of grid area coordinates that appear on the current map display.
	 */
	public static ArrayList<GridCoordinate> returnGAIDsofMapBoundingBox(Location[] mapBoundingBoxLocations) {
	
		ArrayList<GridCoordinate> mapBoundingBoxGridAreasList = new ArrayList<GridCoordinate>();
		
		
		//Loop through the incoming Location array
		for (int i = 0; i < mapBoundingBoxLocations.length; i++) {
			GridCoordinate GAID =  returnCurrentGAID(mapBoundingBoxLocations[i].getLatitude(), mapBoundingBoxLocations[i].getLongitude() );
			// Duplicates are found through equals, so several perimeter points in one area give
			// one entry, in order of first appearance. An empty array gives an empty list.
			if (!mapBoundingBoxGridAreasList.contains(GAID)) {
				mapBoundingBoxGridAreasList.add(GAID);
			}
		}
		
		return mapBoundingBoxGridAreasList;
	}
	
	
	/**
	 * Convert Location to a region ID.
	 * Regions are top level grid areas, 1 degree in width and line up against integer values of latitude and longitude.
	 * This method translates a latitude and longitude into a region ID. 
	 */
	public static GridCoordinate locationToRegion(double mylatitude, double mylongitude) {
	
		// Math.floor sends negative values to the lower region: longitude -87.3 floors to -88, so
		// x is 92. An int cast alone would truncate to -87.
		GridCoordinate regionID = new GridCoordinate();
		
		//first get the main coordinates
		regionID.region.x = (int) (Math.floor(mylongitude) + GRID_MAX_X_OFFSET);
		regionID.region.y = (int) (Math.floor(mylatitude) + GRID_MAX_Y_OFFSET);
		
		//Now for the default conversion (returning of a region level value)
		regionID.density = 1;
		regionID.area.x = 0;
		regionID.area.y = 0;
		
		return regionID;
	}
	
	
	/** 
	 * Convert coordinates to area IDs.
	 * Returns a gridCoordinate value for a latitude/longitude/density coordinate value.
	 * Area IDs are unique for all GPS coordinates and have a knowledge of their region ID
	 */
	public static GridCoordinate locationToArea(double mylatitude, double mylongitude, int myDensity) {
		
		GridCoordinate areaID = new GridCoordinate();
		

		//first get the main coordinates
		areaID.region.x = (int)Math.floor(mylongitude) + GRID_MAX_X_OFFSET;
		areaID.region.y = (int)Math.floor(mylatitude) + GRID_MAX_Y_OFFSET;
		
		//commit to this density
		areaID.density = myDensity;
		
		//calculate main areas
		double delta = 1.0 / ((double)myDensity * 1.0);
		// The fraction is in [0,1), so indices run from 0 to density-1. With longitude -87.35 and
		// density 10 the fraction is about 0.65, which gives area x 6.
		areaID.area.x = (int)( (mylongitude - Math.floor(mylongitude) ) / delta );
		areaID.area.y = (int)( (mylatitude - Math.floor(mylatitude) ) / delta );
		
		return areaID;			
	}

	
	/** 
	 * Determine area ID density based on height of rectangle given.
	 * Translate the area to a GridCoordinate area ID based on the south-west corner of that area.
	 */
	public static GridCoordinate boundsToArea(AreaBounds bounds) {

		GridCoordinate areaID; 	//this is the return grid object
		
		// Only the height sets the density and the width is ignored. A height of 0.1 gives density
		// 10, and a height of 0.3 gives 3.33, which rounds to 3.
		double delta = (bounds.north - bounds.south); //height in degrees
		double desiredDensity = 1.0 / delta;
		
		//round desiredDensity to the nearest whole number
		int correctDensity = (int)Math.round(desiredDensity);
		
		// The area is located from the south-west corner only.
		areaID = locationToArea(bounds.south, bounds.west, correctDensity);		
		
		return areaID;
	}
	
	
	
	/**
	 * Determine geographic square boundaries for a given region.
	 */
	public static AreaBounds regionBounds(GridCoordinate regionID) {

		// Density and area are ignored, so this is always a whole degree square. Region x 92, y
		// 125 gives west -88 and south 40.
		AreaBounds mybounds = new AreaBounds(); //final result to be returned to caller
		
		// move regionID coordinates to true geographical NSEW bounds
		mybounds.south = regionID.region.y - GRID_MAX_Y_OFFSET;
		mybounds.west =  regionID.region.x - GRID_MAX_X_OFFSET;
		mybounds.north = mybounds.south + 1.0;
		mybounds.east =  mybounds.west + 1.0;
		
		
		return mybounds;
	}
	
	
	
	/**
	 * Determine geographic square boundaries for a given area.
	 */
	public static AreaBounds areaBounds(GridCoordinate areaID) {

		AreaBounds mybounds = new AreaBounds(); //final result to be returned to caller
		// Density 10 and area 6,3 in region 92,125 give a 0.1 degree square with south 40.3 and
		// west -87.4.
		double delta = (1.0/(double)areaID.density * 1.0);
		
		// move areaID coordinates to true geographical NSEW bounds
		mybounds.south = (areaID.region.y - GRID_MAX_Y_OFFSET) + (areaID.area.y * delta);
		mybounds.west = (areaID.region.x - GRID_MAX_X_OFFSET) +  (areaID.area.x * delta);
		mybounds.north = mybounds.south + delta;
		mybounds.east = mybounds.west + delta;		
		
		return mybounds;
	}
	
	
	/**
	 * Used to approximate an AreaBounds between an input GPS location and a range
	 * More specifically this approximates where the NSEW numbers should be for an input location and range
	 * @param mylatitude		Latitude coordinate of center point
	 * @param mylongitude		Longitude coordinate of center point
	 * @param meterRange		Distance of North-South line -or- East-West line from point
	 * @return Area bounds NESW for the given GPS
	 */
	public static AreaBounds gpsBounds(double mylatitude, double mylongitude, double meterRange) {
		
		AreaBounds bounds = new AreaBounds();
		
		double m2deg_long, m2deg_lat;

		double converted_latitude, converted_longitude, new_meterRange;

		// Get a latitude in radians.
		converted_latitude = mylatitude * RADIANS_PER_DEGREE;

		// Get a longitude in radians.
		converted_longitude = mylongitude * RADIANS_PER_DEGREE;

		// convert Kilometers from the Meters passed in
		new_meterRange = meterRange / 1000.0;

		// Kilometres divided by kilometres per degree of latitude. At latitude and longitude 0 the
		// divisor is 110.574, so 1000 m gives about 0.00904 degrees.
		m2deg_lat = new_meterRange / (111.132954 - 0.559822 * Math.cos( 2.0 * converted_latitude ) + 0.001175 * Math.cos( 4.0 * converted_longitude));

		// Longitude degrees shrink with cos(latitude). At 60 degrees that gives 56.66 km per
		// degree, so 1000 m is about 0.0176 degrees. The span grows without bound toward the
		// poles.
		m2deg_long = new_meterRange / (113.325 * Math.cos(converted_latitude));

		// Results are neither clamped to plus or minus 90 nor wrapped at plus or minus 180.
		bounds.north = mylatitude + m2deg_lat;
		bounds.east = mylongitude + m2deg_long;
		bounds.south = mylatitude - m2deg_lat;
		bounds.west = mylongitude - m2deg_long;

		return bounds;
	}
	

	// This uses the Haversine formula, to calculate the great-circle distance in meters between two points (the shortest distance between two points on a sphere), given the longitudes and latitudes of the points.
	public static double calculateDistance(double originlatitude, double originlongitude, double targetlatitude, double targetlongitude){

		// Uses the WGS84 equatorial radius rather than a mean radius, so distances come out
		// slightly larger.
		final double R = 6378137;   // This is the radius of the earth in meters.
		
		double latDist = Math.PI * (targetlatitude - originlatitude)/180.0;
		double lonDist = Math.PI * (targetlongitude - originlongitude)/180.0;
		double One_Point = (Math.sin(latDist/2.0) * Math.sin(latDist/2.0)) + (Math.cos(Math.PI * originlatitude/180.0) * Math.cos(Math.PI * targetlatitude/180.0)) * (Math.sin(lonDist/2.0) * Math.sin(lonDist/2.0));
		double Other_Point = 2.0 * Math.atan2(Math.sqrt(One_Point), Math.sqrt(1-One_Point));  
		double Total_Distance = R * Other_Point; // angular distance times the radius of the earth
		
		return Total_Distance;
	} // function calculateDistance(double originlatitude, double originlongitude, double targetlatitude, double targetlongitude) 

	
}
