/*
 * Identifies one grid cell by a region index pair, a density, and an area index pair within the
 * region. Two cells are equal when all five integers match.
 */
package com.dorneRa.ThreatManager;

/**
 * GridCoordinate:
 * defines the grid id according to region and area
 */
public class GridCoordinate{
	/**
	 * This is an inner, non-static class, so each GridPoint belongs to the GridCoordinate that
	 * creates it.
	 */
	public class GridPoint{
		public 	int 			x=0;
		public 	int 			y=0;
	}
	public 	GridPoint 		region = new GridPoint();
	public  int 			density=0; //per region
	public 	GridPoint 		area = new GridPoint();
	@Override
	public boolean equals(Object compareObject) {
		if (this == compareObject) return true;
		if ((compareObject instanceof GridCoordinate) == false) return false;
		GridCoordinate comparegridcordinate = (GridCoordinate)compareObject;
		// ThreatGrid relies on this through ArrayList.contains to keep each cell only once.
		if ((this.density == comparegridcordinate.density)
				&& (this.region.x == comparegridcordinate.region.x)
				&& (this.region.y == comparegridcordinate.region.y)
				&& (this.area.x == comparegridcordinate.area.x)
				&& (this.area.y == comparegridcordinate.area.y)){
			return true;
		}else{
			return false;
		}
	}
}
