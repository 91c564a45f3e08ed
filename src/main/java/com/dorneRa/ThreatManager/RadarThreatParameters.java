package com.dorneRa.ThreatManager;

/**
 * Data structure to hold information for the last radar threat.
 * The threat manager combines alerts and signal strengths into one threat.
 */
public class RadarThreatParameters
{
	//define default in-active state alert type
	public static final int INVALID_RADARALERTY_TYPE = 9917;
	
	//start of radar threat
	public double startLatitude;
	public double startLongitude;
	
	
	//internal threat report state and parameters
	public boolean radarReportSent;
	/**
	 * Holds the raw device alert code, for example 75 for 'K'. It is converted only when a report
	 * is sent.
	 */
	public int lastAlertType;
	public int lastAlertSignalStrenth;
	/**
	 * Stored in degrees as given by Location.getBearing and compared in checkHeading.
	 */
	public double radarHeadingAtStartOfThreat;
	
	//rough duration
	public int duration;

	//frequency of the last alert of the run, compared with the next alert's frequency
	public float lastFrequency;
	//the start of the current run has been reported
	public boolean isStartReportSent;
	//System.currentTimeMillis() of the last report of the run
	public long lastthreatReportedtime;
	
	public RadarThreatParameters()
	{
		startLatitude = 0.0;
		startLongitude = 0.0;
		//set report to terminated state so first incoming threat will not attempt to terminate existing non-active state
		radarReportSent = true;
		lastAlertType = INVALID_RADARALERTY_TYPE;
		// Never used as a maximum. The first UpdateRadarThreat call sees radarReportSent true and
		// overwrites it with the incoming strength.
		lastAlertSignalStrenth = 1;
		radarHeadingAtStartOfThreat = 0.0;
		duration = 0;
	}
}
