/*
 * Pairs a grid cell identifier with a threat level and a certainty. The identifier is flattened
 * into five ints in the order region x, region y, density, area x, area y. The GridCoordinate
 * constructor and getGridCoordinate use that same order, so a coordinate survives the round trip.
 */
package com.dorneRa.ThreatManager;

/**
 * Grid area with its threat level and certainty.
 */
public class GridAreaObject {

	public int[] m_GAID = new int[5];

	public int 			Area_Threat_Level=0;   //red green or yellow
	public int 			Area_Certainty=0;   	//how certain is this grid

	public GridAreaObject(){
		this.m_GAID[0] = 0;
		this.m_GAID[1] = 0;
		// Density 1 marks a whole-region cell, as ThreatGrid.locationToRegion produces.
		this.m_GAID[2] = 1;
		this.m_GAID[3] = 0;
		this.m_GAID[4] = 0;
		this.Area_Threat_Level = 0;
		this.Area_Certainty = 0;
	}
	public GridAreaObject(GridCoordinate GAID, int certainty){

		this.m_GAID[0] = GAID.region.x;
		this.m_GAID[1] = GAID.region.y;
		this.m_GAID[2] = GAID.density;
		this.m_GAID[3] = GAID.area.x;
		this.m_GAID[4] = GAID.area.y;
		this.Area_Threat_Level = 0;
		this.Area_Certainty = certainty;
	}
	public GridCoordinate getGridCoordinate(){
		GridCoordinate gridCordinate = new GridCoordinate();
		gridCordinate.region.x = this.m_GAID[0];
		gridCordinate.region.y = this.m_GAID[1];
		gridCordinate.density = this.m_GAID[2];
		gridCordinate.area.x = this.m_GAID[3];
		gridCordinate.area.y = this.m_GAID[4];
		return gridCordinate;
	}
}
