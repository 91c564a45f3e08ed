/*
 * Shared thresholds for location alerts: three speed tiers, each with a green, orange and red
 * distance and heading delta, plus public zone codes and zone priority codes. The tier values are
 * package-private, so only classes in this package read them, while the zone codes are public.
 */
package com.ralroren.iradar.GPS;

public class LocationConstants {
	/**
	 * The priority values rise from no zone through blue and orange to red, so a larger value
	 * marks a higher threat.
	 */
	static final int ACTIVE_RADAR_ZONE_PRIORITY_BLUE_THREAT_LEVEL = 1;
	static final int ACTIVE_RADAR_ZONE_PRIORITY_NO_ZONE = 0;
	static final int ACTIVE_RADAR_ZONE_PRIORITY_ORANGE_THREAT_LEVEL = 2;
	static final int ACTIVE_RADAR_ZONE_PRIORITY_RED_THREAT_LEVEL = 3;

 	/**
 	 * In each tier the distances shrink from green to orange to red (here 900, 400, 150), while
 	 * the heading deltas widen (13, 23, 66).
 	 */
 	static final double LOCATIONALERT_MODIFIER_SPEEDHIGH = 22.35;
	static final double LOCATIONALERT_MODIFIER_SPEEDHIGH_GREENDISTANCE = 900.0;
    static final double LOCATIONALERT_MODIFIER_SPEEDHIGH_REDDISTANCE = 150.0;
	static final double LOCATIONALERT_MODIFIER_SPEEDHIGH_ORANGEDISTANCE = 400.0;

	static final int LOCATIONALERT_HEADING_DELTA_GREEN_HIGHSPEED = 13;
	static final int LOCATIONALERT_HEADING_DELTA_RED_HIGHSPEED = 66;
	static final int LOCATIONALERT_HEADING_DELTA_ORANGE_HIGHSPEED = 23;

	static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM = 11.18;
	static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM_GREENDISTANCE = 500.0;
	static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM_ORANGEDISTANCE = 200.0;
	static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM_REDDISTANCE = 100.0;

    static final int LOCATIONALERT_HEADING_DELTA_GREEN_MEDIUMSPEED = 17;
	static final int LOCATIONALERT_HEADING_DELTA_RED_MEDIUMSPEED = 64;
	static final int LOCATIONALERT_HEADING_DELTA_ORANGE_MEDIUMSPEED = 32;

	/**
	 * The low tier has distances and heading deltas but no speed threshold constant of its own.
	 */
	static final double LOCATIONALERT_MODIFIER_SPEEDLOW_GREENDISTANCE = 200.0;
	static final double LOCATIONALERT_MODIFIER_SPEEDLOW_ORANGEDISTANCE = 100.0;
	static final double LOCATIONALERT_MODIFIER_SPEEDLOW_REDDISTANCE = 50.0;

    static final int LOCATIONALERT_HEADING_DELTA_GREEN_LOWSPEED = 30;
	static final int LOCATIONALERT_HEADING_DELTA_RED_LOWSPEED =  90;
    static final int LOCATIONALERT_HEADING_DELTA_ORANGE_LOWSPEED = 61;

	public static final int LOCATIONALERT_ZONE_OUTOFRANGE = 0;
	public static final int LOCATIONALERT_ZONE_GREEN = 1;
	public static final int LOCATIONALERT_ZONE_ORANGE = 2;
    public static final int LOCATIONALERT_ZONE_RED = 3;
}
