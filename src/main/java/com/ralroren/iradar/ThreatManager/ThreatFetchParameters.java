package com.ralroren.iradar.ThreatManager;

/**
 * Temporary parameter struct used to pass paramaters to fetch routines within the threat manager.
 */
public class ThreatFetchParameters {
	
	/**
	 * Package-private, so only classes in this package fill it. A fresh instance holds a
	 * coordinate with density 0.
	 */
	GridCoordinate tempGridCoordinate;
	boolean includeThreats;		//whether current threat areas are included in the results
	
	
	
	public ThreatFetchParameters() {
		includeThreats = false;
		tempGridCoordinate = new GridCoordinate();
	}
}
