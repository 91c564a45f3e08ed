/*
 * Holds one location-based threat and turns it into alert packets for the connected detector,
 * written through BTManager. The int overload of sendAlertStartInfoToDetector maps the threat type
 * to an alert class and zone, computes bearing, heading, age in minutes and distance, and builds
 * either the escort or the standard alert packet. sendAlertCloseInfoToDetector sends the matching
 * finish packet with zero zone and distance. Most threat fields are static, so every instance
 * shares the values set by the latest constructor or setter. mTonePlayed links the two calls: the
 * first start sends an audio code and later starts send none until a close resets it.
 */
package com.dorneRa.bluetooth.protocol;

import android.location.Location;
import android.os.SystemClock;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class LBAThreatDetectorRecord {
    /**
     * Static, like the qualifiers, record id, coordinates, ls value and escort age: constructing
     * any record overwrites these for all existing instances.
     */
    private static int mThreatType;
    private static int mThreatqualifier1;
    private static int mThreatqualifier2;
    private int mZone;
    private static int mRecordid;
    private static double  mThreatObjectLatitude;
    private static double  mThreatObjectLongitude;
    private long m_DateTime;
    private int mDistance;
    private int mCount;
    /**
     * Elapsed-realtime time of the last alert write; SendScreenPeriodicUpdatesAsyncTask reads it
     * and skips display refreshes while an alert was sent within the update period.
     */
    public static AtomicLong lastBTSendDate = new AtomicLong();
    private double mDistanceToThreat;
    private static String TAG = "LBAThreatDetectorRecord";
    private boolean mIsDriveHd = false;
    private boolean mIsCBRadio = false;
    /**
     * Holds the Location object the last start packet was built for; only the int overload of
     * sendAlertStartInfoToDetector reads and sets it.
     */
    Location prevlocationsent = null;
    private static int lsval;
    private static int tageEscort;
    private static boolean mTonePlayed = false; //use this static flag to control audible alert tone, play only once per true alert cycle

    /**
     * Sets only type, zone, coordinates and time. The qualifiers, record id, ls value and escort
     * age keep whatever an earlier record stored, and mDistance stays 0, which turns off the zone
     * countdown.
     */
    public LBAThreatDetectorRecord(int threatType, int zone, double threatObjectLatitude, double threatObjectLongitude, long dateTime) {
        Logger.i(TAG, "Construct with threat type: " + Integer.toString(threatType));
        mThreatType = threatType;
        mZone = zone;
        mThreatObjectLatitude = threatObjectLatitude;
        mThreatObjectLongitude = threatObjectLongitude;
        m_DateTime = dateTime;
    }

    public LBAThreatDetectorRecord(int recordid, int threatType, int threatQualifier1, int threatQualifier2, int zone,double threatObjectLatitude, double threatObjectLongitude, int distanceToLBAThreat, long dateTime,int ls,int threatageescort) {
        Logger.i(TAG, "Construct with threat type: " + Integer.toString(threatType));
        mRecordid =recordid;
        mThreatType = threatType;
        mThreatqualifier1 = threatQualifier1;
        mThreatqualifier2 = threatQualifier2;
        mZone = zone;
        mThreatObjectLatitude = threatObjectLatitude;
        mThreatObjectLongitude = threatObjectLongitude;
        m_DateTime = dateTime  ;
        // One tenth of the starting distance is the size of one countdown step; for example 1000
        // gives steps of 100, and mCount starts at 10 steps.
        mDistance  = distanceToLBAThreat/10;
        mCount = 10;
        mIsDriveHd = BTData.isDriveHdDevice();
        mIsCBRadio = BTData.isCBRadioDevice();
        lsval=ls;
        tageEscort=threatageescort;



    }

    /**
     * Older start path: no duplicate-location check, no once-per-cycle tone, no BLE zone override
     * and no countdown. Its switch also differs from the int overload; for example, a stop-sign
     * threat on a non-escort device leaves alertInfo1 at 0, so no packet is sent.
     */
    @Deprecated
    public void sendAlertStartInfoToDetector() {
        Logger.i(TAG, "CL: sendAlertStartInfoToDetector for non-9200");
        Location currLocation = new Location("Destination");
        Location endLocation = CobraLocationManager.getInstance().getCurrentLocation();
        currLocation.setLatitude(endLocation.getLatitude());
        currLocation.setLongitude(endLocation.getLongitude());
        float heading = endLocation.getBearing();
        // A bearing of exactly 0 is replaced by 360; the normalisation below turns headingDegrees
        // back into 0.
        if (heading == 0) {
            heading = 360;
        }
        currLocation.setBearing(heading);

        int alertInfo1 = 0;
        int zone = 0;
        int alertInfo2 = 67;
        byte[] packetSend;

        switch (mThreatType) {
            case 64:
            case 999:
                alertInfo1 = 68;
                zone = 3;
                break;

            case 1: //red light
            case 16://Safety Report
            case 24: //V2X Alert
            case 2: //speed limit
            case 3://work zone
                alertInfo1 = 72;
                if (BTData.isEscortDevice()) {
                    alertInfo1 = 2;
                }
                zone = mZone;
                break;

            case 4://dropped object
            case 5://Fog - Headlight
            case 6://Construction
            case 7://Hazard
            case 8: //Weather
            case 9://Wrong way
            case 12://Animal
            case 14://Brake light
            case 17://Lane control
            case 18://Lane closed
            case 19://Shoulder parking
            case 20://Disabled Vehicle
            case 21://Scene Airbags
            case 23://Work Zone
            case 25://Parking
            case 26://Pedestrian Safety
            case 27://Obstacle in Road
                alertInfo1 = 67;
                zone = mZone;
                break;

            case 10://Bumpy Road
            case 11://Hazardous materials - nuclear plant
            case 13://Hazardous materials - self add DOT matrix

                alertInfo1 = 77; //'M stands for Major Alert':
                zone = mZone;
                break;

            case 15://Object Detection

                if (BTData.isEscortDevice()) {
                    alertInfo1 = 2;
                } else
                    alertInfo1 = 72;
                zone = mZone;
                break;
            case 22://Pedestrian Alert
                if (BTData.isEscortDevice()) {
                    alertInfo1 = 2;
                } else
                    alertInfo1 = 72;
                zone = mZone;
                break;
            case 28://Stop sign violation
                if (BTData.isEscortDevice()) {
                    alertInfo1 = 1;// A  priority used for test stop sign
                    zone = mZone;
                }
                break;
            case 29://Railroad crossing
                alertInfo1 = 9;
                zone = mZone;
                break;
            case 30://Ambulance
                alertInfo1 = 11;
                zone = mZone;
                break;
            case 31://Alert Close Finish Approaching
                alertInfo1 = 5;
                zone = mZone;

                break;
            case 32://Alert Close Clear Ahead
                alertInfo1 = 6;
                zone = mZone;

                break;

        }

        // Prepare Angle and Heading information
        int angleToCamera = 0;
        int headingDegrees = 0;
        // Threat types not listed in the switch leave alertInfo1 at 0, so nothing is built or
        // sent.
        if ((alertInfo1) != 0) { //Alert info packet

            Location cameraLocation = new Location("Destination");
            cameraLocation.setLatitude(mThreatObjectLatitude);
            cameraLocation.setLongitude(mThreatObjectLongitude);

            angleToCamera = (int) currLocation.bearingTo(cameraLocation);
            headingDegrees = (int) currLocation.getBearing();
            // Location.bearingTo returns -180 to 180 degrees, so negative angles are shifted into
            // 0..359; for example -90 becomes 270.
            if (angleToCamera >= 360) {
                angleToCamera = angleToCamera - 360;
            }
            if (headingDegrees >= 360) {
                headingDegrees = headingDegrees - 360;
            }
            if (angleToCamera < 0) {
                angleToCamera = 360 + angleToCamera;
            }
            if (headingDegrees < 0) {
                headingDegrees = 360 + headingDegrees;
            }

            // The stored voice-mode setting picks the audio code: 116 gives 67, any other value
            // gives 86.
            int val = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());
            if (val == 116) {
                alertInfo2 = 67;
            } else {
                alertInfo2 = 86;
            }


            //calculating the age of threat

            long age = 0;
            long difference = 0;
            if (m_DateTime > 0) {
                Date utcdate = new Date();
                Long timestamp = utcdate.getTime();
                difference = timestamp - m_DateTime; //difference in milliseconds

                // Whole minutes since the threat time, truncated; 150000 ms gives 2. A
                // non-positive m_DateTime leaves the age at 0.
                age = difference / 60000;
            }

            //calculating the distance between threat location and current device location
            int distance;
            // A latitude or longitude of exactly 0 is treated as unknown, and the distance is sent
            // as 0.
            if(mThreatObjectLatitude ==0 || mThreatObjectLongitude == 0) {
                distance = 0;
            } else {
                distance = (int) ThreatGrid.calculateDistance(mThreatObjectLatitude ,mThreatObjectLongitude,endLocation.getLatitude(), endLocation.getLongitude());
            }



            packetSend = PacketProcessing.constructAlertModePacket(alertInfo1,
                    mThreatType, mThreatqualifier1, mThreatqualifier2, zone, alertInfo2, angleToCamera, headingDegrees,distance, age);

            BTManager.getInstance().write(packetSend);
            lastBTSendDate.set(SystemClock.elapsedRealtime());


            if (alertInfo1 == 0) {
                Logger.i(TAG, "Sent LBA alert: " + Integer.toString(alertInfo1) + " " + (char) alertInfo1 +
                        "\nZone is :" + Integer.toString(zone) +
                        "\nAudio is :" + Integer.toString(alertInfo2) + (char) alertInfo2 +
                        ".\n Angle to camera is:" + Integer.toString(angleToCamera) +
                        "\nHeading is:" + Integer.toString(headingDegrees));
            } else {
                Logger.i(TAG, "Sent LBA alert");
            }
        }
    }

    public static void setmThreatType(int mThreatType) {
        LBAThreatDetectorRecord.mThreatType = mThreatType;
    }

    /**
     * Main start path, called with the current distance to the threat in meters. It returns early
     * when the location object is unchanged, fills in a missing distance from coordinates, steps
     * the BLE zone countdown, maps the type to alertInfo1 and zone, and sends one packet. Any
     * exception during the call is swallowed and nothing further is sent.
     */
    public void sendAlertStartInfoToDetector(int currDistanceToThreat) {
        try
        {
            Logger.i(TAG, "CL: sendAlertStartInfoToDetector3() currDistanceToThreat = " + currDistanceToThreat);
            boolean isBle = BTManager.isBleDevice();
            Location currLocation = new Location("Destination");
            Location endLocation = CobraLocationManager.getInstance().getCurrentLocation();
            currLocation.setLatitude(endLocation.getLatitude());
            currLocation.setLongitude(endLocation.getLongitude());
            // Skip sending when the location object is the same one the previous packet was sent for.
            if (prevlocationsent != null) {
                Logger.d("displaylocationduplicate","Currentlatlon "+endLocation.getLatitude()+" "+endLocation.getLongitude()+"prevLocation "+prevlocationsent.getLatitude()+" "+prevlocationsent.getLongitude());
            }
            // This is a reference comparison, so a new Location object with the same coordinates
            // still goes through; only the very same object returned twice is skipped.
            if (prevlocationsent == endLocation) {
                Logger.d("displaylocationduplicate","return");

                return;
            } else {
                prevlocationsent = endLocation;
            }


            float heading = endLocation.getBearing();
            if (heading == 0) {
                heading = 360;
            }
            currLocation.setBearing(heading);

            int alertInfo1 = 0;
            int zone = 0;
            int alertInfo2 = 0;
            byte[] packetSend;

            //current distance to threat is equal to zero which is invalid, so calculate separately
            if (currDistanceToThreat == 0) {
                int calculatedDistance=0;
                if(mThreatObjectLatitude ==0 || mThreatObjectLongitude == 0) {
                    calculatedDistance=0;
                } else {
                    calculatedDistance = (int) ThreatGrid.calculateDistance(mThreatObjectLatitude ,mThreatObjectLongitude,endLocation.getLatitude(), endLocation.getLongitude());
                }

                // A calculated distance of 0, including the unknown-coordinate case, leaves
                // currDistanceToThreat at 0.
                if (calculatedDistance > 0) {
                    currDistanceToThreat = calculatedDistance;
                }
            }

            // Count the zone value down from the remaining distance, capped at 10
            if (mDistance != 0)
            {
                // Steps already passed equal the distance covered divided by the step size. With
                // mDistance 100 and mCount 10, a distance of 800 gives (1000-800)/100 = 2, so
                // mCount becomes 8. A later 750 gives (800-750)/100 = 0, so no change. If the
                // distance grows back to 700 from mCount 5, the result is -2, so mCount rises to
                // 7, never above 10.
                int countdec = (mDistance * mCount - currDistanceToThreat)/mDistance;
                mCount = mCount - countdec;
                if (mCount > 10)
                    mCount = 10;
            }

            // Types that match no case leave alertInfo1 at 0, so no packet is sent; on BLE devices
            // zone is still overwritten by mCount.
            switch (mThreatType) {

                case 15://Object Detection
                case 22://Pedestrian Alert
                case 1: //red light
                case 16://Safety Report
                case 24://V2X Alert
                case 2: //speed limit
                case 3://work zone
                    alertInfo1 = 72;
                    if (BTData.isEscortDevice()) {
                        zone = 0;
                    } else {
                        // On non-escort devices, V2X and pedestrian alerts overwrite the shared
                        // qualifier1, and the new value stays for later packets.
                        if (mThreatType == 24) {
                            mThreatqualifier1 = 1;
                        } else if (mThreatType == 22) {
                            mThreatqualifier1 = 2;
                        }
                        if (!isBle) {
                            zone = mZone;
                        } else {
                            zone = 0;
                        }
                    }
                    break;

                // On escort devices the stop sign is handled here; on other devices it falls
                // through into the major-alert group and gets alertInfo1 77.
                case 28://Stop sign violation
                    if (BTData.isEscortDevice()) {
                        zone = 0;
                        alertInfo1 = 1;// A  priority used for test stop sign
                        break;
                    }
                //case 'M' is for %s Major Alert
                case 10://Bumpy Road
                case 11://Hazardous materials - nuclear plant
                case 13://Hazardous materials - self add DOT matrix
                    if (BTData.isEscortDevice()) {
                        zone = 0;
                        alertInfo1 = 1;
                    } else {
                        alertInfo1 = 77;
                        if (!isBle)
                            zone = mZone;
                        else
                            zone = 0;
                    }
                    break;

                case 8://Weather
                case 12://Animal
                case 5://Fog - Headlight
                case 4://dropped object
                case 6://Construction
                case 7: //Hazard
                case 9://Wrong way
                case 14://Brake light
                case 17://Lane control
                case 18://Lane closed
                case 19://Shoulder parking
                case 20://Disabled Vehicle
                case 21://Scene Airbags
                case 23://Work Zone
                case 25://Parking
                case 26://Pedestrian Safety
                case 27://Obstacle in Road
                    if (!isBle) {
                        zone = mZone;
                    } else {
                        zone = 0;
                    }
                    alertInfo1 = 67;
                    break;
                case 64:
                    if (!isBle) {
                        zone = mZone;
                    } else {
                        zone = 0;
                    }
                    alertInfo1 = 68;
                    break;

                // Type 999 uses a fixed zone of 3 on classic devices, while type 64 uses the
                // record's zone.
                case 999:
                    if (!isBle) {
                        zone = 3;
                    } else {
                        zone = 0;
                    }
                    alertInfo1 = 68;
                    break;
                // These four types ignore isBle here, but on BLE devices the zone is still
                // replaced by mCount just below.
                case 29://Railroad crossing
                    alertInfo1 = 9;
                    zone = mZone;
                    break;
                case 30://Ambulance
                    alertInfo1 = 11;
                    zone = mZone;
                    break;
                case 31://Alert Close Finish Approaching
                    alertInfo1 = 5;
                    zone = mZone;

                    break;
                case 32://Alert Close Clear Ahead
                    alertInfo1 = 6;
                    zone = mZone;

                    break;


            }
            if (isBle) {

                // On BLE devices the zone field carries the countdown step (0 to 10) instead of
                // the record's zone, for every type.
                zone = mCount;  // replace zone value for BLE devices
            }

            // Prepare Angle and Heading information
            int angleToCamera = 0;
            int headingDegrees = 0;
            if (alertInfo1 != 0) { //Alert info packet

                Location cameraLocation = new Location("Destination");
                cameraLocation.setLatitude(mThreatObjectLatitude);
                cameraLocation.setLongitude(mThreatObjectLongitude);

                angleToCamera = (int) currLocation.bearingTo(cameraLocation);
                headingDegrees = (int) currLocation.getBearing();

                // The audio code goes only on the first start after a close; later starts in the
                // same alert cycle send 0, so the detector sounds the tone once.
                if (mTonePlayed) {
                    alertInfo2 = 0;
                } else {
                    int val = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());
                    if (val == 116) {
                        alertInfo2 = 67;
                    } else {
                        alertInfo2 = 86;
                    }
                    mTonePlayed = true;
                }

                //calculating the age of threat

                long age = 0;
                long difference = 0;
                if (m_DateTime > 0) {
                    Date utcdate = new Date();
                    Long timestamp = utcdate.getTime();
                    difference = timestamp - m_DateTime; //difference in milliseconds

                    age = difference / 60000;
                }
                // Escort devices get the heading from headingCalculation and the angle without the
                // 0..359 adjustment; the distance goes out in feet, and tageEscort goes where the
                // other path sends the computed age.
                if (BTData.isEscortDevice()) {
                    int a = PacketProcessing.headingCalculation(headingDegrees, angleToCamera, "escort");
                    // distance is converted from meters to feet
                    PacketProcessing
                            .constructAlertModePacketEscort(alertInfo1,
                                    mThreatType, mThreatqualifier1, mThreatqualifier2, zone, alertInfo2, angleToCamera, a,(int) (currDistanceToThreat * ConstantCodes.METERS_TO_FEET  ),tageEscort,mThreatObjectLatitude,mThreatObjectLongitude,0,lsval);


                } else {
                    // Only this non-escort path shifts bearingTo's -180..180 result into 0..359;
                    // the heading goes through headingCalculation without adjustment.
                    if (angleToCamera >= 360) {
                        angleToCamera = angleToCamera - 360;
                    }
                    if (angleToCamera < 0) {
                        angleToCamera = 360 + angleToCamera;
                    }

                    int a = PacketProcessing.headingCalculation(headingDegrees, angleToCamera, "cobra");
                    Logger.i(TAG,"Sent LBA alert "+alertInfo1+" ttype "+mThreatType+" q1 "+mThreatqualifier1+" q2 "+mThreatqualifier2+" info1 "+zone+" alertInfo2 "+alertInfo2+" cangle "+angleToCamera
                    +" heading  "+ a + " threatAge  "+age );
                    packetSend = PacketProcessing.constructAlertModePacket(alertInfo1,
                            mThreatType, mThreatqualifier1, mThreatqualifier2, zone, alertInfo2, angleToCamera, a, currDistanceToThreat, age);
                    BTManager.getInstance().write(packetSend);


                }
                Logger.e(TAG, "alert packet write");
                // For DriveHd devices the send time is not recorded, so the periodic display
                // refresh is not held back by alerts.
                if (!mIsDriveHd) {
                    lastBTSendDate.set(SystemClock.elapsedRealtime());
                }

                if ((alertInfo1) == 0) {

                    Logger.i(TAG, "Sent LBA alert: " + Integer.toString(alertInfo1) + " " + (char) alertInfo1 +
                            "\nZone is :" + Integer.toString(zone) +
                            "\nAudio is :" + Integer.toString(alertInfo2) + (char) alertInfo2 +
                            ".\n Angle to camera is:" + Integer.toString(angleToCamera) +
                            "\nHeading is:" + Integer.toString(headingDegrees));
                } else {
                    Logger.i(TAG, "Sent LBA alert");
                }
            }
        }
        catch(Exception e)
        {
            // errors while building or sending the alert are ignored
        }
    }


    /**
     * Sends the finish packet for the current shared threat type with zone and distance 0 and, on
     * the standard path, age 0. Types 31 and 32 and any unlisted type leave alertInfo1 at 0, so no
     * packet is sent and mTonePlayed is not reset.
     */
    public void sendAlertCloseInfoToDetector() {
        Logger.e(TAG, "CL: sendAlertCloseInfoToDetector !!!");

        Location currLocation = new Location("Destination");
        Location endLocation = CobraLocationManager.getInstance().getCurrentLocation();
        currLocation.setLatitude(endLocation.getLatitude());
        currLocation.setLongitude(endLocation.getLongitude());
        float heading = endLocation.getBearing();
        if (heading == 0) {
            heading = 360;
        }
        currLocation.setBearing(heading);

        int alertInfo1 = 0;
        int zone = 0;
        int alertInfo2 = 67;
        byte[] packetSend;

        switch (mThreatType) {

            case 1: //red light
            case 16: //vendor specific alert
            case 2: //speed limit
            case 15://Object Detection
            case 22://Pedestrian Alert
            case 3://work zone
            case 24://V2X Alert
                alertInfo1 = 72;
                // Sets the same qualifier1 overrides as the start path, so the close packet
                // carries the same qualifier as the start packet.
                if (mThreatType == 24) {
                    mThreatqualifier1 = 1;
                } else if (mThreatType == 22) {
                    mThreatqualifier1 = 2;
                }
                break;

            //case 'M' is for %s Major Alert
            case 11://Hazardous materials - nuclear plant
            case 10://Bumpy Road
            case 28://Stop sign violation
            case 13://Hazardous materials - self add DOT matrix
                alertInfo1 = 77; //'M stands for Major Alert':
                break;

            case 8://Weather
            case 12://Animal
            case 5://Fog - Headlight
            case 4://dropped object
            case 6://Construction
            case 7: //Hazard
            case 9://Wrong way
            case 14://Brake light
            case 17://Lane control
            case 18://Lane closed
            case 19://Shoulder parking
            case 20://Disabled Vehicle
            case 21://Scene Airbags
            case 23://Work Zone
            case 25://Parking
            case 26://Pedestrian Safety
            case 27://Obstacle in Road
                alertInfo1 = 67;
                break;
            case 64:
            case 999:
                alertInfo1 = 68;
                break;

            case 29://Railroad crossing
                alertInfo1 = 9;
                break;
            case 30://Ambulance
                alertInfo1 = 11;
                break;
        }

        // Prepare Angle and Heading information
        int angleToCamera = 0;
        int headingDegrees = 0;
        if ((alertInfo1) != 0) { //Alert info packet

            Location cameraLocation = new Location("Destination");
            cameraLocation.setLatitude(mThreatObjectLatitude);
            cameraLocation.setLongitude(mThreatObjectLongitude);

            angleToCamera = (int) currLocation.bearingTo(cameraLocation);
            headingDegrees = (int) currLocation.getBearing();
            if (angleToCamera >= 360) {
                angleToCamera = angleToCamera - 360;
            }
            if (headingDegrees >= 360) {
                headingDegrees = headingDegrees - 360;
            }
            if (angleToCamera < 0) {
                angleToCamera = 360 + angleToCamera;
            }
            if (headingDegrees < 0) {
                headingDegrees = 360 + headingDegrees;
            }

            // If no start packet played the tone in this cycle, the close packet carries the
            // voice-mode audio code instead.
            if (mTonePlayed) {
                alertInfo2 = 0;
            } else {
                int val = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());
                if (val == 116) {
                    alertInfo2 = 67;
                } else {
                    alertInfo2 = 86;
                }
                mTonePlayed = true;
            }

            //calculating the age of threat

            long age = 0;
            long difference = 0;
            if (m_DateTime > 0) {
                Date utcdate = new Date();
                Long timestamp = utcdate.getTime();
                difference = timestamp - m_DateTime; //difference in milliseconds

                age = difference / 60000;
            }
            if (BTData.isEscortDevice()) {


                PacketProcessing.constructAlertModePacketEscort(alertInfo1,
                        mThreatType, mThreatqualifier1, mThreatqualifier2, 0, alertInfo2, angleToCamera, headingDegrees, 0, tageEscort, mThreatObjectLatitude, mThreatObjectLongitude, 0, lsval);


            } else {
                packetSend = PacketProcessing.constructAlertModePacket(alertInfo1,
                        mThreatType, mThreatqualifier1, mThreatqualifier2, 0, alertInfo2, angleToCamera, headingDegrees, 0, 0L);


                BTManager.getInstance().write(packetSend);
            }

            Logger.i(TAG, "Sent finish LBA alertalertType "+alertInfo1);
            // Reset after each close that matched a type, so the next start packet carries an
            // audio code again.
            mTonePlayed = false;
        }
    }

    public int getThreatType() {
        return mThreatType;
    }

    public double getThreatLatitude() {
        return  mThreatObjectLatitude;
    }
    public double getThreatLongitude() {
        return  mThreatObjectLongitude;
    }
    /**
     * Returns the shared static record id widened to double.
     */
    public double getrecordid() {
        return  mRecordid;
    }
}
