package com.dorneRa.Helper;

public class recievedserverparameter {
	 public recievedserverparameter(int threatID, int threat_Q1, int threat_type, double threatLat, double threatLng, boolean issent) {
		 this.threatID=threatID;
		 this.threat_Q1=threat_Q1;
		 this.threat_type=threat_type;
		 this.threatLat=threatLat;
		 this.threatLng=threatLng;
		 this.issent=issent;
		 
	}
	/**
	 * Field initializers run before the constructor body, so the constructor's values are the ones
	 * kept.
	 */
	public int threat_Q1 = 0;
	    public int threat_type=0;
	    public double threatLat = 0;
	    public double threatLng = 0;
	    int threatID=0;
	    boolean issent=false;
}
