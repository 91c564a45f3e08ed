/*
 * Tracks radar-detector alerts as runs held in one shared static object and turns them into
 * threat-vector reports for the server. Callers pass each alert to UpdateRadarThreat or
 * UpdateRadarThreatEscort. These compare it with the current run by alert code, distance from the
 * run's start, heading, frequency and time, then either extend the run or close it and start a new
 * one. Reporting goes through livethreatreporttype, which maps the stored detector code to a
 * server band type and strength, and then through TLTServerHelper. RadarThreat holds every run
 * field and is also the lock. The static validity, sent as the report's category, is changed by
 * the mapping and restored by the bresetValidtity flags.
 */
package com.dorneRa.ThreatManager;

import android.location.Location;
import android.util.Pair;

import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.utils.Logger;

public class Threat
{

    /* ThreatLevls  declration */

    public static final int THREAT_NONE = 0;
    /**
     * THREAT_FALSE repeats THREAT_NONE's 0, and THREAT_REAL and THREAT_LOCKOUT share 1 and 2 with
     * the camera types below, so a bare number only has meaning together with the field it came
     * from.
     */
    public static final int THREAT_FALSE = 0;
    public static final int THREAT_REAL = 1;

    public static final int THREAT_LOCKOUT = 2;

    /**
     * Location threat types run from 1 to 32 with no gaps, and the vector types further down start
     * at 64.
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
    public static final int THREAT_AIRCRAFT_START = 29;
    public static final int THREAT_AIRCRAFT_END = 30;
    public static final int THREAT_AVG_SPEED_ZONE_START = 31;
    public static final int THREAT_AVG_SPEED_ZONE_END = 32;

    // Public vector Type
    public static final int THREAT_MANUAL = 64;  /* person made threat */
    public static final int THREAT_UPDATE = 65;
    public static final int THREAT_RADAR = 66; /* general radar alert */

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
     * The vector values skip 79 here.
     */
    public static final int THREAT_AURA_UPDATE = 80;


    public static final int THREAT_POKEMON = 999;
    /**
     * Label of the last band that livethreatreporttype or livethreatreporttypealerthistory
     * recognised, "Na" until one does; an unknown code leaves the previous label in place.
     */
    public static String flurryalerttype = "Na";

    // Valididty Levels

    public static final int THREAT_QUALIFIER_NONE = 0;
    /* SPEED LIMIT QUALIFIER */
    public static final int THREAT_QUALIFIER_CAUTION_AREA = 3; // Caution Area

    /* CONGESTION CHARGE QUALIFIER */
    public static final int THREAT_QUALIFIER_CAR_ACCIDENT = 5;

    /* red  CAMERA Qualifier */
    public static final int THREAT_QUALIFIER_RED_LIGHT_CAMERA = 1;
    /**
     * SPEED_CAMERA and PHOTO_ENFORCEMENT are both 2, and MOBILE_SPEED_CAMERA shares 3 with
     * CAUTION_AREA, so qualifier values are unique only inside their own group.
     */
    public static final int THREAT_QUALIFIER_SPEED_CAMERA = 2;
    public static final int THREAT_QUALIFIER_MOBILE_SPEED_CAMERA = 3;
    public static final int THREAT_QUALIFIER_PHOTO_ENFORCEMENT = 2;


    /* ROAD HAZARD QUALIFIER */
    public static final int THREAT_QUALIFIER_COP_SPOTTED = 1;
    /**
     * STATIONARY_COP repeats COP_SPOTTED's value 1.
     */
    public static final int THREAT_QUALIFIER_STATIONARY_COP = 1;
    public static final int THREAT_QUALIFIER_MOVING_COP = 2;
    public static final int THREAT_QUALIFIER_TRAFFIC_JAM = 4;
    public static final int THREAT_QUALIFIER_ROAD_HAZARD = 7;
    public static final int THREAT_QUALIFIER_ROAD_DETOURE = 8;
    public static final int THREAT_QUALIFIER_WORK_ZONE = 6;

    /* RADAR SPEED TRAP QUALIFIER */
    public static final int THREAT_QUALIFIER_RADAR_X_BAND = 0;
    /**
     * Band qualifiers 0 to 11 use the same numbers that livethreatreporttype and
     * formatAlertTypeForServer produce, for example Ka is 2 and Gatso is 11 in both.
     */
    public static final int THREAT_QUALIFIER_RADAR_K_BAND = 1;
    public static final int THREAT_QUALIFIER_RADAR_KA_BAND = 2;
    public static final int THREAT_QUALIFIER_RADAR_KU_BAND = 3;
    public static final int THREAT_QUALIFIER_RADAR_LASER_BAND = 4;
    public static final int THREAT_QUALIFIER_RADAR_POP_BAND = 5;
    public static final int THREAT_QUALIFIER_RADAR_VG2_BAND = 6;
    public static final int THREAT_QUALIFIER_RADAR_ROBOT_BAND = 7;
    public static final int THREAT_QUALIFIER_RADAR_STRELKA_BAND = 8;
    public static final int THREAT_QUALIFIER_RADAR_MULTA_CD = 9;
    public static final int THREAT_QUALIFIER_RADAR_MULTA_CT = 10;
    public static final int THREAT_QUALIFIER_RADAR_GATSO = 11;


    /**
     * UpdateRadarThreatEscort starts a new report when the frequency moves by more than this, in
     * whatever unit the caller's freq uses.
     */
    public static final int RADAR_REPORT_FREQUENCY_DIFFRENCE = 5;

    /**
     * checkHeading ignores any turn until the run is at least this many metres long.
     */
    private static final double RADAR_REPORT_MINIMUM_DISTANCE = 15;
    /**
     * UpdateRadarThreat closes a run once it has reached this many metres from its start.
     */
    private static final int RADAR_REPORT_MAXIMUM_DISTANCE = 300;
    
    /**
     * Heading change in degrees that checkHeading must exceed; a change of exactly 10 does not
     * count.
     */
    private static final double RADAR_REPORT_MAXIMUM_HEADING_DELTA = 10;
    /**
     * Sixty seconds, the time that must pass since the last escort report before distance alone
     * can trigger a new one.
     */
    public static final int RADAR_REPORT_MILLISECOND_GAP = 60000;
    /**
     * One mile in metres, the run length the escort check (UpdateRadarThreatEscort) uses.
     */
    public static final double RADAR_REPORT_MAXIMUM_DISTANCE_NEW = 1609.34;

    /**
     * Single shared run state: start position and heading, last code, strength and frequency,
     * duration and report flags; every synchronized block here locks on this object.
     */
    public static RadarThreatParameters RadarThreat;

    /**
     * Application context used by sendReport to post notifications.
     */
    private static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Category sent as the validity of each report; it starts as THREAT_RADAR, is set by
     * UpdateRadarValidity, is set to THREAT_LASER by the laser codes in livethreatreporttype, and
     * goes back to THREAT_RADAR when a bresetValidtity flag is true.
     */
    private static int validity = THREAT_RADAR;
    private static String TAG ="LIVEALERTREPORT";

    /**
     * Builds the shared state when the class loads, before any method can lock on it.
     */
    static
    {
        RadarThreat = new RadarThreatParameters();
    }

    /**
     * Returns true when the run should end because the driver turned, using the smaller angle
     * between the run's start heading and headingOfThreat, both in degrees from 0 to 360.
     */
    private static boolean checkHeading(double lengthOfThreat, double headingOfThreat)
    {
        double difference = 180;

        double currentHeading = headingOfThreat;


        // handle headings that wrap around north
        if (headingOfThreat >= 350 && RadarThreat.radarHeadingAtStartOfThreat >= 0 && RadarThreat.radarHeadingAtStartOfThreat < 350)
        {
            // Current heading is just below north and the start just above, e.g. heading 355 and
            // start 5 give (360 - 355) + 5 = 10.
            difference = (360 - headingOfThreat) + RadarThreat.radarHeadingAtStartOfThreat;

        }

        else if (RadarThreat.radarHeadingAtStartOfThreat >= 350 && headingOfThreat >= 0 && headingOfThreat < 350)
        {
            // Mirror case, e.g. start 352 and heading 20 give 8 + 20 = 28.
            difference = (360 - RadarThreat.radarHeadingAtStartOfThreat) + headingOfThreat;

        } else
        {
            // No wrap across north, e.g. heading 250 and start 10 give 240, which the next step
            // folds to 120.
            difference = Math.abs(currentHeading - RadarThreat.radarHeadingAtStartOfThreat);

        }
        // take the smaller angle between the two headings
        if (difference > 180)
        {
            difference = 360 - difference;
        }

        // Both parts must hold: within the first 15 m any turn is ignored, and after that the turn
        // must be more than 10 degrees.
        return lengthOfThreat >= RADAR_REPORT_MINIMUM_DISTANCE && (difference > RADAR_REPORT_MAXIMUM_HEADING_DELTA);
    }

    /**
     * Closes the current run and arms the next one; callers hold the RadarThreat lock, except
     * terminateRadarThreatReportAndSendEscort, which calls it after releasing the lock.
     */
    private static void resetAllParameters()
    {
        Logger.d("RadarThreat type","resetAllParameters()");
        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();

        // Without a fix the start becomes 0,0 with heading 0; because radarReportSent is set
        // below, the next UpdateRadarThreat call replaces these with real values.
        if(currentLocation != null) {
            RadarThreat.startLatitude = currentLocation.getLatitude();
            RadarThreat.startLongitude = currentLocation.getLongitude();
            RadarThreat.radarHeadingAtStartOfThreat = currentLocation.getBearing();
        }else
        {
            RadarThreat.startLatitude = 0;
            RadarThreat.startLongitude = 0;
            RadarThreat.radarHeadingAtStartOfThreat = 0;
        }

        // radarReportSent true tells UpdateRadarThreat to capture a fresh start position on its
        // next call.
        RadarThreat.radarReportSent = true;
        RadarThreat.duration = 0;
        // 9917 is the same "no type" value that livethreatreporttype returns by default;
        // UpdateRadarThreat treats it as matching any code, so the next alert extends the run
        // instead of closing it.
        RadarThreat.lastAlertType = 9917;
        // A stored 0 is not the character '0', so formatAlertSignalStrengthForServer turns it into
        // strength 1.
        RadarThreat.lastAlertSignalStrenth =0;

    }


    /**
     * Sends the run that is ending, if it has at least one counted update, then resets it; it runs
     * inside UpdateRadarThreat's lock, and Java locks are re-entrant, so the nested synchronized
     * does not block.
     */
    public static boolean terminateRadarThreatReportAndSend(boolean bresetValidtity)
    {

        synchronized (RadarThreat)
        {

            // With duration 0 nothing has been counted, so this returns without resetting
            // anything.
            if (RadarThreat.duration > 0)
            {

                int type = 0;
                int strength = 0;

                try
                {
                    /* Finalize Threat Type */
                    Pair<Integer,Integer> data = livethreatreporttype();
                    // livethreatreporttype can set validity to THREAT_LASER as a side effect, and
                    // that value then goes into the report below.
                    type = data.first;
                    strength = data.second;
                    Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();

                    // A null location throws here; the empty catch then skips the report, but the
                    // reset below still runs.
                    if (type != 9917 && currentLocation.getBearing() >= 0)
                    {
                        // Length of the run, from its start to the current position, in metres as
                        // compared with the 450 limit below.
                        double lengthOfThreat = ThreatGrid.calculateDistance(RadarThreat.startLatitude, RadarThreat.startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude());

                        /* Do not send report for distance more than 450 m */
                        if (lengthOfThreat <= 450)
                        {
                            Logger.d("chaincall","API call");

                            TLTServerHelper.getInstance().ThreatVectorReport(RadarThreat.startLatitude, RadarThreat.startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude(), validity, type, strength, 1, (int) (currentLocation.getBearing()), RadarThreat.duration, Threat.THREAT_QUALIFIER_MOVING_COP, RadarThreat.lastFrequency, RadarThreat.lastAlertSignalStrenth,"Android");

                        }

                    }
                } catch (Exception e) {
                }

			/* Reset all flag */
                resetAllParameters();

                // Done after the report so the report carries the category in force during the
                // run.
                if (bresetValidtity)
                {
                    validity = THREAT_RADAR;
                }

            }

        }

        // Returns false on every path.
        return false;
    }

/**
 * Sends one report for the current run and alerts the user; UpdateRadarThreatEscort and
 * UpdateRadarThreatEscort_Old call it while already holding the re-entrant lock.
 */
public static boolean sendReport(boolean bresetValidtity) {

    synchronized (RadarThreat) {
        try {
            Logger.d(TAG, "API CALL");

                /* Finalize Threat Type */
            Pair<Integer, Integer> data = livethreatreporttype();
            int type = data.first;
            int strength = data.second;

            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();

            if (type != 9917 && currentLocation.getBearing() >= 0) {


                        /* Report to server for analysis and investigation */
                String SerialNum = DetectorData.getSNnumber().replaceAll("\\s", "").trim();
                TLTServerHelper.getInstance().ThreatVectorReport(RadarThreat.startLatitude, RadarThreat.startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude(), validity, type, strength, 1, (int) (currentLocation.getBearing()),  RadarThreat.duration, Threat.THREAT_QUALIFIER_MOVING_COP, RadarThreat.lastFrequency, RadarThreat.lastAlertSignalStrenth, "Android",SerialNum);
            }
            // Set even when the type was 9917 and nothing was sent; UpdateRadarThreatEscort_Old
            // checks it to avoid sending a second start report, and a thrown exception leaves it
            // unchanged.
            RadarThreat.isStartReportSent = true;
            // The notification title and the voice prompt are chosen from validity and the server
            // type, so they reflect any laser override made by livethreatreporttype.
            NotificationsManager.showNotification(mainApp, FlurryManager.getThreatTitleForFlurry(validity, type, 0));
            CobraLocationManager.playVoiceForBackground(validity, type, 0);
        } catch (Exception e) {
        }
    }

    // This runs after the lock is released and even when the report failed.
    if (bresetValidtity)
    {
        validity = THREAT_RADAR;
    }

    return false;
}

    /**
     * Ends an escort run without contacting the server: the type is worked out only for the log
     * line, and then the run is reset.
     */
    public static boolean terminateRadarThreatReportAndSendEscort(boolean bresetValidtity)
    {
        synchronized (RadarThreat)
        {
            /* Finalize Threat Type */
            Pair<Integer,Integer> data = livethreatreporttype();
            int type = data.first;
            int strength = data.second;
            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();

            // This method checks for a null location, unlike the two reporting methods above.
            if (type != 9917 && currentLocation != null && currentLocation.getBearing() >= 0)
            {
                Logger.d("RadarThreat type","API CallRadartype"+type+"Signalstrength"+RadarThreat.lastAlertSignalStrenth);
            }

        }

			/* Reset all flag */
        resetAllParameters();

        if (bresetValidtity)
        {
            validity = THREAT_RADAR;
        }

        return false;
    }


    /*alert type conversion for reporting*/

    public static Pair<Integer, Integer> livethreatreporttype() {
        // Type 1 stays in place for the laser codes, which do not set a type.
        int type = 1;
        // Every recognised band below replaces this with 0, or with 1 for Ka; only the laser codes
        // and the default keep this value.
        int strength = formatAlertSignalStrengthForServer(RadarThreat.lastAlertSignalStrenth);
        // The radar cases are character codes: 88, 75, 65, 85, 86, 80 and 114 are 'X', 'K', 'A',
        // 'U', 'V', 'P' and 'r', and these, along with -119, -118 and -117, give the same type as
        // formatAlertTypeForServer.
        switch (RadarThreat.lastAlertType) {
            case 88:
                // x band
                type = 0;
                strength = 0;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.x_alert);
                break;
            //K and Ku band
            case 75:
                //K
                type = 1;
                strength = 0;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.k_alert);
                break;
            case 65:
               // Ka
                type = 2;
                // Ka is the only band sent with strength 1 instead of 0.
                strength = 1;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.ka_alert);
                break;
            case 85:
                //ku
                type = 3;
                strength = 0;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.ku_alert);
                break;
            //VG2
            case 86:
                //VG2
                type = 6;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.vg2_alert);
                break;

            //POP

            case 80:
                //POP
                type = 5;
                strength = 0;


                flurryalerttype= CobraApplication.getAppContext().getString(R.string.pop_alert);
                break;

            //STRELKA Radar
            case -120:
                //Strelka
                type = 8;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.stalker_alert);
                break;
            case -119:
                //Multa CD
                type = 9;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.multa_cd_alert);

                break;
            case -118:
                //MULTA CT
                type = 10;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.multa_ct_alert);

                break;

            case -117:
                //Gatso
                type = 11;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.gatso_alert);
                break;
            // Laser
            case 66:
                //Laser
                validity = THREAT_LASER;

                // Codes 66, 73, 74, 76, 71 and 81 return type 1 with the formatted strength and
                // change only validity, which stays THREAT_LASER until a caller resets it.
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            // 114 is 'r', mapped to type 7 like formatAlertTypeForServer, and it leaves validity
            // unchanged, unlike the laser codes around it.
            case 114:
                //Laser
                type = 7;
                strength = 0;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 73:
                //Laser

                validity = THREAT_LASER;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);

                break;
            case 74:
                //Laser

                validity = THREAT_LASER;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 76:
                //Laser

                validity = THREAT_LASER;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 71:
                //Laser
                validity = THREAT_LASER;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 81:
                //Stalker (SA)
                validity = THREAT_LASER;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.stalker_alert);
                break;


            default:
                // 9917 marks an unknown code; the reporting methods do not send anything for it.
                type =9917;
                break;

        }
        // first is the server type and second is the strength.
        return new Pair<Integer, Integer>(type,strength);
    }


    /**
     * Same mapping as livethreatreporttype, but for a given code. It still reads the strength from
     * the shared run and still changes validity and flurryalerttype.
     */
    public static Pair<Integer, Integer> livethreatreporttypealerthistory(int lastAlertType) {
        int type = 1;
        int strength = formatAlertSignalStrengthForServer(RadarThreat.lastAlertSignalStrenth);
        switch (lastAlertType) {
            case 88:
                // x band
                type = 0;
                strength = 0;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.x_alert);
                break;
            //K and Ku band
            case 75:
                //K
                type = 1;
                strength = 0;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.k_alert);
                break;
            case 65:
                // Ka
                type = 2;
                strength = 1;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.ka_alert);
                break;
            case 85:
                //ku
                type = 3;
                strength = 0;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.ku_alert);
                break;
            //VG2
            case 86:
                //VG2
                type = 6;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.vg2_alert);
                break;

            //POP

            case 80:
                //POP
                type = 5;
                strength = 0;


                flurryalerttype= CobraApplication.getAppContext().getString(R.string.pop_alert);
                break;

            //STRELKA Radar
            case -120:
                //Strelka
                type = 8;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.stalker_alert);
                break;
            case -119:
                //Multa CD
                type = 9;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.multa_cd_alert);

                break;
            case -118:
                //MULTA CT
                type = 10;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.multa_ct_alert);

                break;

            case -117:
                //Gatso
                type = 11;
                strength = 0;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.gatso_alert);
                break;
            // Laser
            case 66:
                //Laser
                validity = THREAT_LASER;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 114:
                //Laser
                type = 7;
                strength = 0;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 73:
                //Laser

                validity = THREAT_LASER;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);

                break;
            case 74:
                //Laser

                validity = THREAT_LASER;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 76:
                //Laser

                validity = THREAT_LASER;

                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 71:
                //Laser
                validity = THREAT_LASER;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 81:
                //Stalker (SA)
                validity = THREAT_LASER;
                flurryalerttype= CobraApplication.getAppContext().getString(R.string.stalker_alert);
                break;


            default:
                type =9917;
                break;

        }
        return new Pair<Integer, Integer>(type,strength);
    }


    /**
     * Feeds one alert into the current run and closes the run when the code changes, the run
     * reaches 300 m, or the driver turns. Always returns false.
     */
    public static boolean UpdateRadarThreat(int threattype, int signalstrength, float freq)
    {
        try
        {
            // A null location throws here, and the catch below only prints it, so no run field
            // changes.
            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            float bearing = currentLocation.getBearing();

            synchronized (RadarThreat)
            {
                // True after a reset, so this alert starts a new run at the current position and
                // heading.
                if (RadarThreat.radarReportSent)
                {
                    RadarThreat.startLatitude = currentLocation.getLatitude();
                    RadarThreat.startLongitude = currentLocation.getLongitude();
                    RadarThreat.radarHeadingAtStartOfThreat = bearing;

                    RadarThreat.lastAlertType = threattype;
                    RadarThreat.lastAlertSignalStrenth = signalstrength;
                    RadarThreat.lastFrequency = freq;


                    RadarThreat.radarReportSent = false;
                }

                // Metres from the run's start, 0 on the call that just started it.
                double lengthOfThreat = ThreatGrid.calculateDistance(RadarThreat.startLatitude, RadarThreat.startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude());

                // Example: a run started with bearing 90; after 120 m with the same code and
                // bearing 95, 120 < 300 and the turn is 5 degrees, so the run goes on. At 320 m,
                // or after 20 m with bearing 110, or with a different code, it is closed.
                if ((RadarThreat.lastAlertType == 9917 || RadarThreat.lastAlertType == threattype) && lengthOfThreat < RADAR_REPORT_MAXIMUM_DISTANCE && !checkHeading(lengthOfThreat, bearing))
                {
                    {
                        /* same threat still in progress */
                    }
                } else
                {

                    // Passing false keeps validity, and the reset has already moved the start to
                    // the current position and set duration to 0, so this alert becomes the first
                    // count of the new run.
                    terminateRadarThreatReportAndSend(false);
                }


                // duration counts alerts in the run, not seconds, and is sent as the report's
                // duration.
                RadarThreat.duration++;
                RadarThreat.lastAlertType = threattype;
                RadarThreat.lastAlertSignalStrenth = signalstrength;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Escort variant: reports at once on a new code or a frequency jump, and otherwise only after
     * one mile and one minute. Always returns false.
     */
    public static boolean UpdateRadarThreatEscort(int threattype, int signalstrength,float freq)
    {
        try
        {
            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            float bearing = currentLocation.getBearing();

            synchronized (RadarThreat)
            {
                /* Send Report */
                double lengthOfThreat = ThreatGrid.calculateDistance(RadarThreat.startLatitude, RadarThreat.startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude());

                boolean lastFreqdifference = false;
                boolean lastreporteddifference = false;
                 // Math.abs keeps the check working if the clock moves backwards.
                 if ((Math.abs(RadarThreat.lastthreatReportedtime - System.currentTimeMillis()) > RADAR_REPORT_MILLISECOND_GAP))
                 {
                     lastreporteddifference = true;
                 }
                 // The previous frequency is kept until a new report is started, so drift is
                 // measured from the frequency of the last report, not the last alert.
                 if (Math.abs(RadarThreat.lastFrequency - freq) > Threat.RADAR_REPORT_FREQUENCY_DIFFRENCE)
                 {
                     lastFreqdifference = true;
                 }



              Logger.d("LiveAlertConditions"," Distance  "+lengthOfThreat+" Time "+lastreporteddifference+ " Freq "+Math.abs(RadarThreat.lastFrequency - freq));

              //    Apply 1 mile threat selection criteria
                   if (RadarThreat.lastAlertType != threattype || (lengthOfThreat >= RADAR_REPORT_MAXIMUM_DISTANCE_NEW && lastreporteddifference) || lastFreqdifference)
                 {

                     // Example: same code and frequency, 2000 m from the start and 90 s since the
                     // last report gives a report; at 2000 m after only 30 s there is none; a
                     // different code reports whatever the distance.
                     Logger.d(TAG, "Threat REPORTED AS UNCONFIRMED ");
                     Logger.d(TAG, "last alerttype "+RadarThreat.lastAlertType+" Current alerttype "+threattype);
                     Logger.d(TAG, "lengthOfThreat "+lengthOfThreat);
                     Logger.d(TAG, " lastfreqdifference  "+lastFreqdifference);
                     Logger.d(TAG, " lastreporteddifference  "+lastreporteddifference);

                     // Clears liveAlertParameters' own state before the new run begins.
                     liveAlertParameters.resetparams();


                         RadarThreat.startLatitude = currentLocation.getLatitude();
                         RadarThreat.startLongitude = currentLocation.getLongitude();
                         RadarThreat.radarHeadingAtStartOfThreat = bearing;
                         RadarThreat.lastAlertType = threattype;
                         RadarThreat.lastAlertSignalStrenth = signalstrength;
                         RadarThreat.radarReportSent = false;
                         RadarThreat.lastFrequency = freq;
                         RadarThreat.lastthreatReportedtime = System.currentTimeMillis();
                         // true restores validity to THREAT_RADAR once this report has been sent.
                         sendReport(true);

                 }


                // Runs for every alert, whether or not a report was sent, so the next call
                // compares codes against this one.
                RadarThreat.duration++;
                RadarThreat.lastAlertType = threattype;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Older escort logic: sends one start report per new code and ignores weaker repeats of the
     * same code.
     */
    public static void UpdateRadarThreatEscort_Old(int threattype, int signalstrength,float freq)
    {
        try
        {

            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            float bearing = currentLocation.getBearing();

            // A weaker repeat of the same code is dropped before any lock is taken, and so is not
            // counted.
            if (threattype == RadarThreat.lastAlertType && signalstrength < RadarThreat.lastAlertSignalStrenth)
            {
                return;
            }

            if(threattype != RadarThreat.lastAlertType)
            {
                Logger.e("UpdateRadarThreatEscort","UpdateRadarThreatEscort: "+RadarThreat.lastAlertType);
                Logger.e("UpdateRadarThreatEscort","UpdateRadarThreatEscort: "+threattype);
                // A new code re-arms the start report, so the block below captures a fresh start.
                RadarThreat.isStartReportSent = false;

            }
            synchronized (RadarThreat)
            {
                // Only taken while no start report has succeeded, so the start position stays
                // fixed for the rest of the run.
                if (!RadarThreat.isStartReportSent)
                {
                    RadarThreat.startLatitude = currentLocation.getLatitude();
                    RadarThreat.startLongitude = currentLocation.getLongitude();
                    RadarThreat.radarHeadingAtStartOfThreat = bearing;

                    RadarThreat.lastAlertType = threattype;
                    RadarThreat.lastAlertSignalStrenth = signalstrength;
                    RadarThreat.radarReportSent = false;
                    RadarThreat.lastFrequency = freq;

                }

                if (!RadarThreat.isStartReportSent) {

                    // These four codes are the ones livethreatreporttype maps to types 8 to 11;
                    // they return here without a report, so isStartReportSent stays false and each
                    // later call captures the start again.
                    boolean condition = threattype == -120 || threattype == -118 || threattype == -119 || threattype == -117;

                    if (condition) {
                        return;
                    }

                    // On success sendReport sets isStartReportSent, which stops further reports
                    // until the code changes.
                    sendReport(true);
                }



                Logger.d("RadarThreat type","Radartype"+threattype+"Signalstrength"+signalstrength);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Sets the category for the next report; livethreatreporttype's laser codes and the reset
     * flags can still replace it before that report is sent.
     */
    public static void UpdateRadarValidity(int iRadarValidity)
    {
        validity = iRadarValidity;
    }

    /**
     * Converts a strength stored as an ASCII digit to its number, e.g. '3' (char code 51) gives 3.
     */
    static private int formatAlertSignalStrengthForServer(int strength)
    {
        switch (strength)
        {
            // The cases are character literals, so a raw int 3 does not match and falls to the
            // default.
            case '0':
                strength = 0;
                break;
            case '1':
                strength = 1;
                break;
            case '2':
                strength = 2;
                break;
            case '3':
                strength = 3;
                break;
            case '4':
                strength = 4;
                break;

            case '5':
                strength = 5;
                break;

            default:
                // Any other value, including the 0 stored by resetAllParameters, is sent as 1.
                strength = 1;
                break;
        }
        return strength;
    }

    /**
     * Inverse of formatAlertTypeForServer: turns server types 0 to 11 into device codes,
     * characters for 0 to 8 and negative values for 9 to 11.
     */
    static public int formatAlertTypeForDevice(int type)
    {
        switch (type)
        {
            case 0:
                type = 'X';
                break;
            case 1:
                type = 'K';
                break;
            case 2:
                type = 'A';
                break;
            case 3:
                type = 'U';
                break;
            case 4:
                type = 'L';
                break;
            case 5:
                type = 'P';
                break;
            case 6:
                type = 'V';
                break;
            case 7:
                type = 'r';
                break;
            case 8:
                type = 's';
                break;

            case 9:
                // Types 9 to 11 go back to the negative codes that livethreatreporttype accepts
                // for Multa CD, Multa CT and Gatso.
                type = -119;
                break;
            case 10:
                type = -118;
                break;
            case 11:
                type = -117;
                break;

            default:
                // Unknown types become 0, which formatAlertTypeForServer does not accept, so 12
                // passed through both functions ends up as 9917.
                type = 0;
                break;
        }
        return type;
    }

    /**
     * Turns a device code into a server type from 0 to 11, using the same numbers as the RADAR
     * band qualifiers.
     */
    static public int formatAlertTypeForServer(int stype)
    {
        switch (stype)
        {
            case 'X':
                stype = 0;
                break;
            case 'K':
                stype = 1;
                break;
            case 'A':
                stype = 2;
                break;
            case 'U':
                stype = 3;
                break;
            case 'L':
                stype = 4;
                break;
            case 'P':
                stype = 5;
                break;
            case 'V':
                stype = 6;
                break;
            case 'r':
                stype = 7;
                break;
            case 's':
                stype = 8;
                break;
            case -119:
                stype = 9;
                break;
            case -118:
                stype = 10;
                break;
            case -117:
                stype = 11;
                break;
            default:
                // Unknown codes become 9917, the same "no type" value used by
                // livethreatreporttype.
                stype = 9917;
                break;
        }
        return stype;
    }
}
