/*
 * Converts between latitude/longitude and grid cells, and provides distance, bounding box and
 * duplicate-point helpers. Regions are 1-degree cells indexed by the floor of longitude plus 180
 * and the floor of latitude plus 85. A region with density n is split into n by n areas of 1/n
 * degree. returnCurrentGAID asks TLTServerHelper for the region's density and returns either a
 * region cell or an area cell. returnGAIDsofMapBoundingBox applies it to each location and keeps
 * the distinct cells, while regionBounds and areaBounds map cells back to AreaBounds.
 */
package com.dorneRa.ThreatManager;

import android.location.Location;

import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;

/**
 * GridUtilities:
 * provides utility functions to convert location data into grid data for region or area
 *
 */

public class ThreatGrid {

    /**
     * Offsets added to the floored longitude and latitude so that region indices start at 0 for
     * longitude -180 and latitude -85.
     */
    public static final int GRID_MAX_X_OFFSET = 180;
    public static final int GRID_MAX_Y_OFFSET = 85;
    public static final double RADIANS_PER_DEGREE = 0.0174532D;

    // Returns GAID of current location
    public static GridCoordinate returnCurrentGAID(double myGPSLocationlatitude, double myGPSLocationlongitude) {
        GridCoordinate gAID = new GridCoordinate();
        gAID = locationToRegion(myGPSLocationlatitude, myGPSLocationlongitude);
        // A density of 1 or less keeps the region-level cell with density 1.
        int densityFactor = TLTServerHelper.getInstance().getDensityOfRegion(gAID.region.x, gAID.region.y);
        if ( densityFactor > 1)
            gAID = locationToArea(myGPSLocationlatitude, myGPSLocationlongitude, densityFactor);
        return gAID;
    }

    // Returns GAIDs of current map bounding box location
    public static ArrayList<GridCoordinate> returnGAIDsofMapBoundingBox(Location[] mapBoundingBoxLocations)
    {
        ArrayList<GridCoordinate> gridIDs = new ArrayList<GridCoordinate>();
        for (int i= 0; i < mapBoundingBoxLocations.length; i++) {
            GridCoordinate gAID = returnCurrentGAID(mapBoundingBoxLocations[i].getLatitude(),mapBoundingBoxLocations[i].getLongitude());
            // contains uses GridCoordinate.equals, so locations falling in the same cell add it
            // once, and the list keeps first-seen order.
            if(!gridIDs.contains(gAID)) {
                gridIDs.add(gAID);
            }
        }
        return gridIDs;
    }


    //returns region number according to latitude and longitude
    public static GridCoordinate locationToRegion(double latitude, double longitude) {
        GridCoordinate gridcord = new GridCoordinate();
        // Example: latitude 12.7 and longitude -3.2 give region x = -4 + 180 = 176 and region y =
        // 12 + 85 = 97.
        gridcord.region.x = (int) (Math.floor(longitude) + 180.0D);
        gridcord.region.y = (int) (Math.floor(latitude) + 85.0D);
        gridcord.density = 1; // we are in region mode
        gridcord.area.x=0;
        gridcord.area.y=0;
	    return gridcord;
	}

    //returns area according to density, latitude and longitude
    public static GridCoordinate locationToArea(double latitude, double longitude, int density) {
        GridCoordinate gridcord = new GridCoordinate();
        gridcord.region.x = (int) Math.floor(longitude) + 180;
	    gridcord.region.y = (int) Math.floor(latitude) + 85;
	    gridcord.density = density;
        double  areasize = 1.0D / (density * 1.0D);
	    // Area indices are the fractional degree divided by the cell size. Example with density 4
	    // (0.25-degree cells): longitude -3.2 has fraction 0.8, giving area x 3, and latitude 12.7
	    // has fraction 0.7, giving area y 2.
	    gridcord.area.x = (int) ((longitude - Math.floor(longitude)) / areasize);
	    gridcord.area.y = (int) ((latitude - Math.floor(latitude)) / areasize);
        Logger.d("CurrentGAID" , " X " + gridcord.area.x + " y " + gridcord.area.y);
	    return gridcord;
	}

    public static GridCoordinate boundsToArea(AreaBounds areabounds) {
	    // Density is recovered from the box height, so a box 0.25 degree tall gives 4. Rounding
	    // absorbs small floating errors in the height. The cell is then located from the
	    // south-west corner.
	    int		density= (int) Math.round(1.0D / (areabounds.north - areabounds.south));
	    return locationToArea(areabounds.south, areabounds.west, density);
	}

    //returns bounding box according to regions
    public static AreaBounds regionBounds(GridCoordinate region) {
	    AreaBounds areabounds = new AreaBounds();
	    // Inverse of locationToRegion: the cell's south-west corner, plus one degree north and
	    // east.
	    areabounds.south = region.region.y-85; // bottom-left corner
	    areabounds.west = region.region.x-180;
	    areabounds.north = areabounds.south + 1.0D;
	    areabounds.east = areabounds.west + 1.0D;
	    return areabounds;
	}

    //returns bounding box according to area
    public static AreaBounds areaBounds(GridCoordinate area) {
	    AreaBounds areabounds = new AreaBounds();
        double areadegree = 1.0D / (area.density * 1.0D);
        // Example: region (176, 97), density 4 and area (3, 2) give south 12.5, west -3.25, north
        // 12.75 and east -3.0. That box contains the point traced in locationToArea.
        areabounds.south = area.region.y - 85 + area.area.y * areadegree; // bottom-left corner
	    areabounds.west = area.region.x - 180 + area.area.x * areadegree;
	    areabounds.north = areabounds.south + areadegree;
	    areabounds.east = areabounds.west + areadegree;
	    return areabounds;
	}


    //creates bounding box around latitude and longitude extending the given distance in meters to each side
    public static AreaBounds gpsBounds(double latitude, double longitude, double distanceinmeters) {
        double distanceinkilometers = distanceinmeters / 1000.0D;
        double latitudeinradians = latitude * RADIANS_PER_DEGREE;
        // Kilometres per degree of latitude come from a series in the cosine of twice and four
        // times the latitude, which gives about 110.57 at the equator.
        double latdistance = distanceinkilometers /
                (111.132954D - 0.559822D * Math.cos(2.0D * latitudeinradians) + 0.001175D * Math.cos(4.0D * latitudeinradians));
        // Kilometres per degree of longitude shrink with the cosine of latitude. At the equator,
        // 1000 m gives about 0.0088 degrees each way, and the span grows without bound toward the
        // poles.
        double longdistance = distanceinkilometers / (113.325D * Math.cos(latitudeinradians));
        AreaBounds	bounds = new AreaBounds();
	    bounds.north = latitude + latdistance;
        bounds.east = longitude + longdistance;
	    bounds.south = latitude - latdistance;
        bounds.west = longitude - longdistance;
	    return bounds;
	}

    //returns distance between two latitudes and longitudes
    public static double calculateDistance(double Plat, double Plong, double Tlat, double Tlong) {
        // Haversine formula. dLat and dLong are already half the angle differences in radians, a
        // is the squared half-chord, c is the central angle, and the result is c times the
        // equatorial radius constant.
        double R = ConstantCodes.EARTHRADIUSEQUATORMETERS;
        double dLat = (Tlat - Plat) * 3.141592653589793D / 180.0D / 2.0D;
        double dLong = (Tlong - Plong) * 3.141592653589793D / 180.0D / 2.0D;
        double a = Math.sin(dLat) * Math.sin(dLat) +
                Math.cos(Plat * 3.141592653589793D / 180.0D) * Math.cos(Tlat * 3.141592653589793D / 180.0D) *
                Math.sin(dLong) * Math.sin(dLong);
        double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
        double d = R * c;
        return d;
    }

    //returns radius to plot polygon-circle setup according to speed
    public static double getThreatBoundingbox(float speed) {
        // Faster speeds get a larger radius in meters: above 22.35 gives 1524, above 11.18 up to
        // 22.35 gives 609.6, and 11.18 or less gives 304.8. A NaN speed fails every comparison and
        // falls through to 200.
        if (speed > 22.35D) {
            return 1524.0D; // 5000 feet
        }
        if ((speed <= 22.35D) && (speed > 11.18D)) {
            return 609.6D; // 2000 feet
        }
        if (speed <= 11.18D) {
            return 304.8D; // 1000 feet
        }else {
            return 200.0D;
        }
    }

    /**
     * Points count as duplicates when latitude and longitude each differ by at most 0.0005
     * degrees, boundaries included, which is roughly 55 m in latitude. A larger difference in
     * either coordinate returns false.
     */
    public static boolean isDuplicateLatLon(double Dlat,double Dlon ,double Ulat, double Ulon){
        if(Dlon > Ulon + .0005){
            return false;
        }else if (Dlon < Ulon -.0005 ){
            return false;
        }else if((Dlat > Ulat + .0005) ){
            return false;
        }else if((Dlat < Ulat -.0005) ){
            return false;
        }else {
            //Duplicate threat received
            return true;
        }
    }
}
