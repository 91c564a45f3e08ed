package com.ralroren.iradar.ThreatManager;

import android.location.Location;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;

/**
 * The old global threat manager.
 * This is responsible for reporting threats via the old interface.
 */
public class Threat
{ 
	//threat types
	public static final int THREAT_FALSE = 0;
	public static final int THREAT_REAL = 1;
	
	/**
	 * Values overlap across groups: THREAT_CAMERA_GATSO equals THREAT_REAL, and THREAT_NONE equals
	 * THREAT_FALSE. A code only has meaning together with the field it came from.
	 */
	public static final int THREAT_CAMERA_GATSO = 1;
	public static final int THREAT_CAMERA_TRUVELO = 2;
	public static final int THREAT_CAMERA_SPECS = 3;
	public static final int THREAT_RISK_ZONE = 4;
	public static final int THREAT_SCHOOL_ZONE = 5;
	public static final int THREAT_HOSPITAL_ZONE = 6;
	public static final int THREAT_FIRE_STATION = 7;
	public static final int THREAT_AMBULANCE_STATION = 8;
	public static final int THREAT_SERVICE_STATIONS = 9;
	public static final int THREAT_WATCHMAN = 10;
	public static final int THREAT_CAMERA_CURB_SPEED = 11;
	public static final int THREAT_SPEED_LIMIT_HIGH_RISK = 12;
	public static final int THREAT_CAMERA_PEEK = 13;
	public static final int THREAT_CONGESTION_CHARGE = 14;
	public static final int THREAT_CAMERA_SPEED_AND_RED_LIGHT = 15;
	public static final int THREAT_CAMERA_TUNNEL = 16;
	public static final int THREAT_TOLL_MOTORWAY = 17;
	public static final int THREAT_DANGEROUS_CURVE = 18;
	public static final int THREAT_HEADLIGHTS_REQUIRED = 19;
	public static final int THREAT_HEADLIGHTS_NOT_REQUIRED_OR_ALLOWED = 20;
	public static final int THREAT_LOW_BRIDGE = 21;
	public static final int THREAT_CAMERA_SPEED = 22;
	public static final int THREAT_HOT_SPOT = 23;
	public static final int THREAT_CAMERA_RED_LIGHT = 24;
	public static final int THREAT_LEVEL_CROSSING = 25;
	public static final int THREAT_BEACH = 26;
	public static final int THREAT_CAUTION_AREA = 27;
	public static final int THREAT_SPEED_TRAP = 28;
	public static final int THREAT_SPEED_LIMIT = 29;
	public static final int THREAT_NONE = 0; // new issued status, neutral, waiting, etc

	//manual types for the case when a user reports a POI manually
	public static final int THREAT_MANUAL = 64;

	//alert types sent by the radar unit
	public static final int THREAT_RADAR = 66;
	public static final int THREAT_RADAR_FALSING = 67;
	public static final int THREAT_RADAR_CONFIRMED = 68;
	public static final int THREAT_LASER = 69;
	public static final int THREAT_RADAR_VG2 = 70;
	public static final int THREAT_RADAR_POP = 71;
	public static final int THREAT_RADAR_SAFETY_ROAD_HAZARD = 72;
	public static final int THREAT_RADAR_SAFETY_EMERGENCY_VEHICLE = 73;
	public static final int THREAT_RADAR_SAFETY_TRAIN_APPROACHING = 74;
	public static final int THREAT_RADAR_REPORTED = 75;
	public static final int THREAT_RADAR_REPORTED_FALSING = 76;
	public static final int THREAT_RADAR_REPORTED_CONFIRMED = 77;
	public static final int THREAT_LOW_VOLTAGE = 78;
	/**
	 * These are the band codes sent to the server. formatAlertTypeForServer and
	 * formatAlertTypeForDevice map them to and from the device's ASCII letters.
	 */
	public static final int THREAT_QUALIFIER_RADAR_X_BAND = 0;
	public static final int THREAT_QUALIFIER_RADAR_K_BAND = 1;
	public static final int THREAT_QUALIFIER_RADAR_KA_BAND = 2;
	public static final int THREAT_QUALIFIER_RADAR_KU_BAND = 3;
	public static final int THREAT_QUALIFIER_RADAR_LASER_BAND = 4;
	public static final int THREAT_QUALIFIER_RADAR_POP_BAND = 5;
	public static final int THREAT_QUALIFIER_RADAR_VG2_BAND = 6;
	public static final int THREAT_QUALIFIER_RADAR_ROBOT_BAND = 7;
	public static final int THREAT_QUALIFIER_RADAR_STRELKA_BAND = 8;


	//threat qualifiers
	public static final int THREAT_QUALIFIER_NONE = 0;
	public static final int THREAT_QUALIFIER_RED_LIGHT_CAMERA = 1;
	public static final int THREAT_QUALIFIER_SPEED_CAMERA = 2;
	public static final int THREAT_QUALIFIER_CAUTION_AREA = 3;
	/**
	 * These reuse 1 and 2 from the camera qualifiers above, so the threat type decides which set
	 * applies.
	 */
	public static final int THREAT_QUALIFIER_LIVE_POLICE = 1;
	public static final int THREAT_QUALIFIER_PHOTO_ENFORCEMENT = 2;
	public static final int THREAT_QUALIFIER_MULTI_DIRECTION = 4;


	//new threat types
	public static final int THREAT_UPDATE = 65;
	public static final int THREAT_POKEMON = 999;


	private static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	// parameter units for the Radar Threat
	private static RadarThreatParameters RadarThreat = new RadarThreatParameters();
	// validity of the threat sent with each radar report
	private static int validity = 66;

	// maximum distance covered by one radar threat report before it is terminated
	private static final int RADAR_REPORT_MAXIMUM_DISTANCE = 300;
	// tolerances for terminating a report on a change of heading
	private final static double RADAR_REPORT_MINIMUM_DISTANCE = 15;
	/**
	 * A report is cut for heading only after at least 15 m and a change of more than 10 degrees.
	 * Bearing jitter closer to the start is ignored.
	 */
	private final static double RADAR_REPORT_MAXIMUM_HEADING_DELTA = 10.0;

	/************************************************************************************************************************/
	/******************************************* Radar Reporting Common Utlities ********************************************/
	/************************************************************************************************************************/

	private static boolean checkHeading(double lengthOfThreat, double headingOfThreat) {
		// Worked wrap: a start of 355 and a current heading of 3 give 360-355+3 = 8, so the report
		// continues. A start of 5 and a heading of 352 give 360-352+5 = 13. A plain difference
		// would give 352 and 347.
		double absHeadingDelta;
		// wrap around north when exactly one of the headings is just west of it
		if (headingOfThreat >= 350.0 && RadarThreat.radarHeadingAtStartOfThreat >=0.0 && RadarThreat.radarHeadingAtStartOfThreat < 350.0) {
			absHeadingDelta = (360.0-headingOfThreat+RadarThreat.radarHeadingAtStartOfThreat);
		} else if (RadarThreat.radarHeadingAtStartOfThreat >= 350.0  && headingOfThreat >=0.0 && headingOfThreat < 350.0) {

			absHeadingDelta = (360.0-RadarThreat.radarHeadingAtStartOfThreat + headingOfThreat);
		} else {
			absHeadingDelta = Math.abs(headingOfThreat-RadarThreat.radarHeadingAtStartOfThreat );
		}
		// take the smaller angle between the two headings
		if (absHeadingDelta > 180.0) {
			absHeadingDelta = 360.0 - absHeadingDelta;
		}

		// Both limits must be exceeded. A large turn under 15 m, or a long straight run, returns
		// false here.
		if ( (lengthOfThreat >= RADAR_REPORT_MINIMUM_DISTANCE ) &&
				( absHeadingDelta > RADAR_REPORT_MAXIMUM_HEADING_DELTA ) ) {

			return true;
		}
		return false;
	}

	/**
	 * 0 marks an unrecognised strength. The send path checks only the alert type, so a report can
	 * go out with strength 0.
	 */
	private static int formatAlertSignalStrengthForServer(int alertsignalStrength)
	{
		//convert signal strength alert into the required signal strength for server
		//ASCII codes to 1 through 5 (5 being full signal strength and 1 being trace signal of signal strengh)
		int formattedSignalStrnength = 0;
		switch(alertsignalStrength) {
		case 49: //ASCII code for 1 - 
			formattedSignalStrnength = 1;
			break;
		case 50: //ASCII code for 2 - 
			formattedSignalStrnength = 2;
			break;
		case 51: //ASCII code for 3 - 
			formattedSignalStrnength = 3;
			break;
		case 52: //ASCII code for 4 - 
			formattedSignalStrnength = 4;
			break;
		case 53: //ASCII code for 5 - 
			formattedSignalStrnength = 5;
			break;
		default:
			formattedSignalStrnength = 0;  // drop everything else

		}          
		return formattedSignalStrnength;
	}
	public static int formatAlertTypeForServer(int alertType) {
		// Unknown letters keep INVALID_RADARALERTY_TYPE, which terminateRadarThreatReportAndSend
		// uses to skip sending.
		int formattedAlertType = RadarThreatParameters.INVALID_RADARALERTY_TYPE;  /* invalid formatted alert type */

		switch( alertType ) {
		case 65:
			//ASCII 'A'
			formattedAlertType = THREAT_QUALIFIER_RADAR_KA_BAND;
			break;
		case 75:
			//ASCII 'K'
			formattedAlertType = THREAT_QUALIFIER_RADAR_K_BAND;
			break;
		case 76:
			//ASCII 'L'
			formattedAlertType = THREAT_QUALIFIER_RADAR_LASER_BAND;
			break;
		case 80:
			//ASCII 'P'
			formattedAlertType = THREAT_QUALIFIER_RADAR_POP_BAND;
			break;
		case 85:
			//ASCII 'U'
			formattedAlertType = THREAT_QUALIFIER_RADAR_KU_BAND;
			break;
		case 86:
			//ASCII 'V'
			formattedAlertType = THREAT_QUALIFIER_RADAR_VG2_BAND;
			break;
		case 88:
			//ASCII 'X'
			formattedAlertType = THREAT_QUALIFIER_RADAR_X_BAND;
			break;
		case 114:
			//ASCII 'r'
			formattedAlertType = THREAT_QUALIFIER_RADAR_ROBOT_BAND;
			break;
		case 115:
			//ASCII 's'
			formattedAlertType = THREAT_QUALIFIER_RADAR_STRELKA_BAND;
			break;		
		default:
			;   // drop everything else
		}
		return formattedAlertType;
	}    	


	/**
	 * Inverse of formatAlertTypeForServer for the nine bands: formatAlertTypeForServer(75) gives
	 * 1, and this maps 1 back to 75. Unknown codes give 0, not a letter.
	 */
	public static int formatAlertTypeForDevice(int alertType){
		switch(alertType){
		case THREAT_QUALIFIER_RADAR_X_BAND: return 88;
		case THREAT_QUALIFIER_RADAR_K_BAND: return 75;
		case THREAT_QUALIFIER_RADAR_KA_BAND : return 65;	
		case THREAT_QUALIFIER_RADAR_KU_BAND: return 85;
		case THREAT_QUALIFIER_RADAR_LASER_BAND: return 76;
		case THREAT_QUALIFIER_RADAR_POP_BAND: return 80;
		case THREAT_QUALIFIER_RADAR_VG2_BAND: return 86;
		case THREAT_QUALIFIER_RADAR_ROBOT_BAND: return 114;
		case THREAT_QUALIFIER_RADAR_STRELKA_BAND: return 115;
		default: return 0;		
		}
	}

	/**
	 * Called only from terminateRadarThreatReportAndSend, under the RadarThreat lock. It requires
	 * a current location, which is read directly. Setting the type to INVALID lets the next alert
	 * of any type continue without ending a report.
	 */
	private static void resetAllParameters() {
		// Radar reporting with user being at the center of the threat
		// Every changing alert will create a new threat report
		// Every time a new Radar Threat e.g., POP, K, Ka is found 
		//    a new threat report with be generated 
		// Every time a previous threat is reinstated a new threat report will be generated
		// Every time a previous threat disappears (the alert stops) another threat report will be generated 
		// Latitude, longitude, and heading are used as per the submit threat that will include 
		//    alert type, signal strength and duration.

		Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();

		// set the start lat/long and heading at point of start of Threat
		RadarThreat.startLatitude = curLoc.getLatitude();
		RadarThreat.startLongitude = curLoc.getLongitude();
		RadarThreat.radarHeadingAtStartOfThreat = curLoc.getBearing();
		RadarThreat.radarReportSent = true;
		RadarThreat.duration = 0;
		RadarThreat.lastAlertType = RadarThreatParameters.INVALID_RADARALERTY_TYPE;
		RadarThreat.lastAlertSignalStrenth = 0;
	}


	/************************************************************************************************************************/
	/******************************************* Radar Main Reporting Thread Code  ********************************************/
	/************************************************************************************************************************/
	public static boolean terminateRadarThreatReportAndSend(boolean canSendThreatAgain) {
		// The lock is reentrant. UpdateRadarThreat calls this while already holding RadarThreat.
		synchronized (RadarThreat) {

			// duration counts UpdateRadarThreat calls since the last reset. At 0 nothing is sent,
			// but the state is still reset below.
			if ( RadarThreat.duration > 0 ) {

				// Sending also needs a non-negative bearing. Signal strength is not checked.
				int formattedAlertType = formatAlertTypeForServer(RadarThreat.lastAlertType );
				int formattedSignalStrnength = formatAlertSignalStrengthForServer(RadarThreat.lastAlertSignalStrenth);
				Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();

				// only send when the accepted/standard alerts are received.. do not send the left-over alerts
				if ((formattedAlertType != RadarThreatParameters.INVALID_RADARALERTY_TYPE)&&  (curLoc.getBearing() >= 0)){
					double distance = ThreatGrid.calculateDistance(RadarThreat.startLatitude, RadarThreat.startLongitude, curLoc.getLatitude(), curLoc.getLongitude());
					// 450 m is above the 300 m limit that makes UpdateRadarThreat end a report, so
					// a report cut at that limit is still sent. Only starts more than 450 m away
					// are dropped.
					if (distance <= 450.0) {  // too far from start of radar threat is not reported
						TLTServerHelper.getInstance().ThreatVectorReport(
								RadarThreat.startLatitude,
								RadarThreat.startLongitude,
								curLoc.getLatitude(),
								curLoc.getLongitude(),
								validity,
								formattedAlertType,
								formattedSignalStrnength,
								1,
								(int)curLoc.getBearing(),
								RadarThreat.duration, 1);
					}
				}
			}

			// Runs whether or not a report was sent, so the next alert always starts from the
			// current location.
			resetAllParameters();

			// UpdateRadarThreat passes false, keeping any value set by UpdateRadarValidity. Only
			// callers passing true restore THREAT_RADAR, which equals the initial 66.
			if (canSendThreatAgain)
				validity = THREAT_RADAR;		

			// Always false. Callers cannot tell whether a report was sent.
			return false;
		}

	}  // terminateRadarThreatReportAndSend()




	// Method to update the current Radar Threat with a new alert.
	// Sends the running report when the alert type, distance or heading limits are exceeded.
	public static boolean UpdateRadarThreat(int iAlertType, int iAlertSignalStrength) {


		// Get the current location and a bearing
		Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();

		// Read outside the lock, so the location used for this update is fixed before any report
		// ends.
		float bearing = curLoc.getBearing();


		synchronized (RadarThreat) {

			// True at construction and after every reset, so the first alert after either sets the
			// start point and heading.
			if (RadarThreat.radarReportSent) { 
				// start a fresh Radar Threat.
				RadarThreat.startLatitude = curLoc.getLatitude();
				RadarThreat.startLongitude = curLoc.getLongitude();
				RadarThreat.radarHeadingAtStartOfThreat = bearing;
				RadarThreat.lastAlertType = iAlertType;
				RadarThreat.lastAlertSignalStrenth = iAlertSignalStrength;
				RadarThreat.radarReportSent = false;
			}        


			// Length of the Threat from its start.
			double lengthOfThreat = ThreatGrid.calculateDistance(RadarThreat.startLatitude, RadarThreat.startLongitude, curLoc.getLatitude(), curLoc.getLongitude());

			// Parameter for the heading of the Threat Update.
			double headingOfThreat = bearing;

			// Check if the current Radar Alert Type is either invalid or matches the new alert type, and also if the distance covered is still less 
			// than the maximum. Check for any change in the heading from the start of the threat.

			if ((RadarThreat.lastAlertType == RadarThreatParameters.INVALID_RADARALERTY_TYPE) || (RadarThreat.lastAlertType == iAlertType)) 
			{ 
				// The same alert type continues until 300 m from the start or a heading cut.
				if ( (lengthOfThreat >= RADAR_REPORT_MAXIMUM_DISTANCE) || checkHeading(lengthOfThreat,headingOfThreat)) {
					// parameters have been exceeded, send a report. 
					terminateRadarThreatReportAndSend(false);
				}
			} else {
				// A type change ends the running report immediately, using the old type and
				// maximum strength.
				terminateRadarThreatReportAndSend(false);
			}

			// Either create a new report, or continue. We do everything as if it were a new report.
			RadarThreat.duration++;
			// After a termination the reset leaves duration 0 and strength 0, so the new report
			// starts with duration 1 and this alert's values.
			RadarThreat.lastAlertType = iAlertType;
			// Keeps the maximum seen. Raw ASCII digits '1'..'5' (49..53) order the same way as the
			// numbers they encode.
			if ( iAlertSignalStrength > RadarThreat.lastAlertSignalStrenth ) {  
				RadarThreat.lastAlertSignalStrenth = iAlertSignalStrength;
			}

		}

		return false;
	}

	//method to update Radar Validity
	public static void UpdateRadarValidity(int iValidity){
		// No lock. The value is read only when a report is sent.
		validity = iValidity; 		
	}




}
