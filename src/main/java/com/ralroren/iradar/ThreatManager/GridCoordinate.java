package com.ralroren.iradar.ThreatManager;

/**
 * Grid coordinates as needed to follow the geographic location system.
 * <p>
 * GridCoordinate comprises:
 * <ul>
 * <li> region -	X,Y position of the 1 by 1 degree region.</li>
 * <li> density -	Number of divisions per degree within the region. </li>
 * <li> area -	X,Y position within the region.</li>
 * </ul>
 */
public class GridCoordinate {

    /**
     * Inner non-static class, so each GridPoint belongs to an enclosing GridCoordinate. Here
     * points are only created through the region and area fields.
     */
    public class GridPoint {
        public int x;  //longitude position in the grid
        public int y;  //latitude position in the grid
        
        GridPoint() {
            x = 0;
            y = 0;
        }
    }
    public GridPoint region = new GridPoint();    	  //region is the largest area defined by the grid system.  Regions are 1 by 1 degrees in size, offset so that values are non-negative
    public int density = 0;														//density of the grid area.  Density indicates how many divisions of the degree there are.  A density of 1 = 1 division, a density of 10 = 10 divisions, etc.
    public GridPoint area = new GridPoint();													//area is the location on the grid within the region defined by density. Ranges from 0 to (density - 1) for x and y
    
    
    /**
     * Compare this grid coordinates to another.
     * Coordinates must match in all details.
     * @param in Grid coordinate to compare to
     * @return True when coordinates match; false otherwise.
     */
    @Override
    public boolean equals(Object in)
    	{
    	    // All five ints must match. hashCode keeps Object's identity version, so match
    	    // coordinates with equals-based lookups such as List.contains rather than as hash
    	    // keys.
    	    boolean result = true;
    	    if ( this == in )
    	    	result = true;
    	    else if ( !(in instanceof GridCoordinate) )
	    		result = false;
    	    else {
	    		GridCoordinate work = (GridCoordinate)in;
	    		// Density is part of identity. The same spot at density 1 and at density 10 gives
	    		// two different coordinates, even when area is 0,0.
	    		if (	( this.density != work.density ) ||
	    				( this.region.x != work.region.x ) ||
	    				( this.region.y != work.region.y ) ||
	    				( this.area.x != work.area.x ) ||
	    				( this.area.y != work.area.y )
	    		)
	    			result = false;
	    	}
    		return result;
    	}
}
