package com.ralroren.iradar.ThreatManager;

/**
 * Grid area object used to pass information around the grid threat caching system
 */
public class GridAreaObject {
    /**
     * Layout is [region x, region y, density, area x, area y]. Both constructors and
     * getGridCoordinate rely on this order, so changing it breaks the round trip.
     */
    public int[] m_GAID;			//grid area index value
    public int Area_Threat_Level;	//threat level for the grid area
    public int Area_Certainty;		//certainty that the area valuations are correct
    
    //Default constructor for always empty grid
    public GridAreaObject() {
        m_GAID = new int[5];
        m_GAID[0] = 0;  //x region
        m_GAID[1] = 0;  //y region
        // Density 1 with area 0,0 means the whole 1 by 1 degree region, the same defaults
        // locationToRegion produces.
        m_GAID[2] = 1;  //density (resolution of fractional area index)
        m_GAID[3] = 0;  //x area
        m_GAID[4] = 0;  //y area
        Area_Threat_Level = 0;
        Area_Certainty = 0;
    }
    
    /**
     * Constructor using grid coordinate details.
     * @param GAID 	GridCoordinate to read and decompose.
     * @param certainty	initial certainty value to assign to the area object.
     */
    public GridAreaObject(GridCoordinate GAID, int certainty) {
        m_GAID = new int[5];
        m_GAID[0] = GAID.region.x;  //x region
        m_GAID[1] = GAID.region.y;  //y region
        m_GAID[2] = GAID.density;  //density (resolution of fractional area index)
        m_GAID[3] = GAID.area.x;  //x area
        m_GAID[4] = GAID.area.y;  //y area
        Area_Threat_Level = 0;
        Area_Certainty = certainty;
    }
    
    
    /**
     * Build a grid coordinate from internal GridAreaObject details.
     * @return GridCoordinates reflecting this object's ID.
     */
    public GridCoordinate getGridCoordinate() {
    	// Builds a new coordinate from the ints, so later writes to m_GAID do not change the
    	// result.
    	GridCoordinate GAID = new GridCoordinate();
    	GAID.region.x = m_GAID[0];
    	GAID.region.y = m_GAID[1];
    	GAID.density  = m_GAID[2];
    	GAID.area.x = m_GAID[3];
    	GAID.area.y = m_GAID[4];
    	return GAID;
    }
    
}
