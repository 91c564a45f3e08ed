/*
 * Holds one threat's type, zone, qualifiers, position and creation time and turns them into
 * alert-mode packets written to the detector through BTManager. A caller sends start packets,
 * possibly many as the car approaches, and ends the alert with sendAlertCloseInfoToDetector. Each
 * packet carries an alert letter picked from the threat type, the bearing to the threat and the
 * car's heading in 0 to 359 degrees, a distance and the age in minutes. Two static fields are
 * shared by all records: mTonePlayed limits the voice prompt to one packet per alert, and
 * lastBTSendDate holds off the periodic update tasks.
 */
package com.ralroren.iradar.bluetooth.protocol;

import android.location.Location;
import android.os.SystemClock;

import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.ThreatManager.ThreatGrid;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.Logger;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class LBAThreatDetectorRecord {
    private static String TAG = "LBAThreatDetectorRecord";
    /**
     * Shared by all records: set by the first start or close packet that carries a voice prompt
     * and cleared after a close packet, so repeated start packets send prompt 0.
     */
    private static boolean mTonePlayed = false;
    /**
     * elapsedRealtime of the last start packet written; the periodic update tasks skip any second
     * in which this is under 1000 ms old. Close packets never stamp it.
     */
    public static AtomicLong lastBTSendDate = new AtomicLong();
    /**
     * A value of 0 or less makes every packet report an age of 0.
     */
    private long m_DateTime; //Milliseconds since the Unix epoch

    private double mThreatObjectLatitude; //The latitude of the camera
    private double mThreatObjectLongitude;
    private int mThreatType;
    private int mZone;
    private int mThreatqualifier1;
    private int mThreatqualifier2;
    /**
     * Starting distance divided by 10, the unit the countdown in mCount is measured in; 0 turns
     * the countdown off.
     */
    private int mDistance;
    /**
     * Countdown sent as the zone byte to BLE detectors; the full constructor starts it at 10, the
     * short one leaves it at 0.
     */
    private int mCount;
    private boolean mIsDriveHd = false;
    private boolean mIsCBRadio = false;

    /**
     * Leaves qualifiers, mDistance and mCount at 0 and both device flags false, so start packets
     * from such a record carry no countdown and always stamp lastBTSendDate.
     */
    public LBAThreatDetectorRecord(int threatType, int zone, double threatObjectLatitude, double threatObjectLongitude, long dateTime){
        Logger.i (TAG, "Construct with threat type: "+Integer.toString(threatType));
        this.mThreatType     	= threatType;
        this.mZone                   	= zone;
        this.mThreatObjectLatitude = threatObjectLatitude;
        this.mThreatObjectLongitude = threatObjectLongitude;
        this.m_DateTime = dateTime;
    }

    public LBAThreatDetectorRecord(int threatType, int threatQualifier1, int threatQualifier2, int zone, double threatObjectLatitude, double threatObjectLongitude, int distanceToLBAThreat, long dateTime){
        Logger.i (TAG, "Construct with threat type: " + Integer.toString(threatType));
        this.mThreatType            = threatType;
        this.mThreatqualifier1      = threatQualifier1;
        this.mThreatqualifier2      = threatQualifier2;
        this.mZone                  = zone;
        this.mThreatObjectLatitude  = threatObjectLatitude;
        this.mThreatObjectLongitude = threatObjectLongitude;
        this.m_DateTime             = dateTime;
        // Integer division drops the last digit: 1234 becomes 123.
        this.mDistance              = distanceToLBAThreat / 10;
        this.mCount                 = 10;

        // Device flags are read once here; a later change of connected device does not reach this
        // record.
        this.mIsDriveHd     = BTData.isDriveHdDevice();
        this.mIsCBRadio     = BTData.isCBRadioDevice();
    }

    /**
     * Sends the LBA alert start information to the detector over Bluetooth socket
     */
    //Calculates the audio to be played on detector's speaker based on the user's radar settings.
    //Computes the angle of the user relative to the threat
    @Deprecated
    public void sendAlertStartInfoToDetector (){
        // Unlike the overload below, this ignores mTonePlayed and always sends a voice prompt,
        // always uses mZone as the zone byte (3 for types 64 and 999) and works out the distance
        // itself.
        Logger.i(TAG, "CL: sendAlertStartInfoToDetector for non-9200");
        int alertType   = 0;
        int alertInfo1  = 0;
        int alertInfo2;
        int deviceCameraAngle;
        int deviceSpeed;

        // Get heading and create user location
        Location UserLocation = new Location("Destination");
        Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
        UserLocation.setLatitude(curLoc.getLatitude());
        UserLocation.setLongitude(curLoc.getLongitude());

        // Bearing 0 means 360 degree
        float bearing  = curLoc.getBearing();

        // Bearing 0 means 360(North) degree
        if(bearing == (float) 0.0){
            // A heading of exactly 0 is replaced by 360 before it is stored; deviceSpeed is folded
            // back into 0 to 359 below, so it still leaves as 0.
            bearing = (float) 360.0 ;
        }

        UserLocation.setBearing(bearing);

        //Get alert type, alert info1 and alert info2 based on threat type
        switch (mThreatType) {
            // Any type not listed leaves alertType at 0, and then no packet is built and
            // lastBTSendDate is left alone.
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                alertType = (int) 'H'; //TODO: make constant
                alertInfo1 = mZone;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                alertType = (int) 'C'; //TODO: make constant
                alertInfo1 = mZone;
                break;

            case 10:
            case 11:
            case 13:
            case 28:
                alertType = (int) 'M';
                alertInfo1 = mZone;
                break;

            case 64:
            case 999:
                alertType = (int) 'D';
                alertInfo1 = 3;
                break;
        }

        if (alertType != 0) {
            // Get destination location
            Location threatLocation = new Location("Destination");
            threatLocation.setLatitude(mThreatObjectLatitude);
            threatLocation.setLongitude(mThreatObjectLongitude);

            // Get bearing from this location
            deviceCameraAngle = (int) UserLocation.bearingTo(threatLocation);
            deviceSpeed = (int) UserLocation.getBearing();

            //make sure this is divided back into 0-360 coordinates
            if (deviceCameraAngle >= 360) {
                deviceCameraAngle = deviceCameraAngle - 360;
            }

            if (deviceSpeed >= 360) {
                deviceSpeed = deviceSpeed - 360;
            }

            if (deviceCameraAngle < 0) {
                deviceCameraAngle = deviceCameraAngle + 360;
            }

            if (deviceSpeed < 0) {
                deviceSpeed = deviceSpeed + 360;
            }

            //Choose the voice prompt from the detector's voice mode setting
            if ((int)PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 116){
                //Send C
                alertInfo2 = 67;
            } else {
                //Send V
                alertInfo2 = 86;
            }

            //Get time difference between threat creation date and current date in minutes.
            long ageOfThreatObject = 0;
            // Age is whole minutes since m_DateTime, truncated: 150000 ms gives 2.
            if (m_DateTime > 0) {
                Date currentDate = new Date();
                long currentTime = currentDate.getTime();
                ageOfThreatObject = (currentTime - m_DateTime) / (1000 * 60);
            }

            //Get distance between device and threat
            int distFromDeviceToThreat = 0;
            // A coordinate of exactly 0.0 on either axis counts as no position, and the distance
            // stays 0.
            if (    (  this.mThreatObjectLatitude != 0.0)
                    &&
                    (this.mThreatObjectLongitude != 0.0)
            ){
                double lengthOfThreat = ThreatGrid.calculateDistance(	this.mThreatObjectLatitude,
                        this.mThreatObjectLongitude,
                        curLoc.getLatitude(),
                        curLoc.getLongitude());
                distFromDeviceToThreat = (int) lengthOfThreat;
            }

            //Prepare bluetooth "alert" packet
            byte[] out = PacketProcessing.constructAlertModePacket(
                    alertType,
                    mThreatType,
                    mThreatqualifier1,
                    mThreatqualifier2,
                    alertInfo1,
                    alertInfo2,
                    deviceCameraAngle,
                    deviceSpeed,
                    distFromDeviceToThreat,
                    ageOfThreatObject);

            BTManager.getInstance().write(out);

            // Stamped after the write so the periodic update tasks hold off for the next second.
            lastBTSendDate.set(SystemClock.elapsedRealtime());

            if (alertType == 0) {
                Logger.i(TAG, "Sent LBA alert: " + Integer.toString(alertType) + " " + (char) alertType + "\nZone is :" + Integer.toString(alertInfo1) + "\nAudio is :" + Integer.toString(alertInfo2) + (char) alertInfo2 + ".\n Angle to camera is:" + Integer.toString(deviceCameraAngle) + "\nHeading is:" + Integer.toString(deviceSpeed));
            } else {
                Logger.i(TAG, "Sent LBA alert");
            }
        }
    }

    /**
     * Sends the Radar alert start information (= new threat) to the detector over Bluetooth socket
     */
    //Calculates the audio to be played on detector's speaker based on the user's radar settings.
    //Computes the angle of the user relative to the threat
    public void sendAlertStartInfoToDetector (int currDistanceToThreat){
        // Works like the older overload with four changes: only the first packet of an alert
        // carries a voice prompt, and BLE detectors get the mCount countdown instead of the zone.
        // Qualifier 1 is forced for types 24 and 22. A nonzero distance from the caller is used as
        // given.
        Logger.i(TAG, "CL: sendAlertStartInfoToDetector3() currDistanceToThreat = " + currDistanceToThreat);
        int alertType   = 0;
        int alertInfo1  = 0;
        int alertInfo2;
        int deviceCameraAngle;
        int deviceSpeed;

        // Read on each call, so the zone byte follows the current link type.
        boolean isBLE = BTManager.isBleDevice();

        // Get heading and create user location
        Location UserLocation = new Location("Destination");
        Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
        UserLocation.setLatitude(curLoc.getLatitude());
        UserLocation.setLongitude(curLoc.getLongitude());

        // Bearing 0 means 360 degree
        float bearing  = curLoc.getBearing();

        // Bearing 0 means 360(North) degree
        if(bearing == (float) 0.0){
            bearing = (float) 360.0 ;
        }

        UserLocation.setBearing(bearing);

        // A caller distance of 0 asks for one computed from the threat's coordinates; if that also
        // gives 0, the packet reports 0.
        if (currDistanceToThreat == 0){
            int distFromDeviceToThreat = 0;
            //Get distance between device and threat
            if (    (this.mThreatObjectLatitude != 0.0)
                    &&
                    (this.mThreatObjectLongitude != 0.0)
            ){
                double lengthOfThreat = ThreatGrid.calculateDistance(	this.mThreatObjectLatitude,
                        this.mThreatObjectLongitude,
                        curLoc.getLatitude(),
                        curLoc.getLongitude());
                distFromDeviceToThreat = (int) lengthOfThreat;
            }
            currDistanceToThreat = (distFromDeviceToThreat > 0) ? distFromDeviceToThreat : currDistanceToThreat;
        }

        // Moves mCount to about currDistanceToThreat / mDistance using integer division. With
        // mDistance 100 and mCount 10, a distance of 800 subtracts (1000 - 800) / 100 = 2, giving
        // 8; then 600 subtracts (800 - 600) / 100 = 2, giving 6. A distance above mDistance *
        // mCount can raise it again, and the count changes even when no packet follows.
        if (mDistance != 0){
            mCount -= ((mDistance * mCount) - currDistanceToThreat) / mDistance;
        }

        //Get alert type, alert info1 and alert info2 based on threat type
        switch (mThreatType) {
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                alertType = (int) 'H'; //TODO: make constant

                // Writes into the record itself, so types 24 and 22 keep qualifier 1 at 1 or 2 in
                // every later packet.
                if (mThreatType == 24) {
                    mThreatqualifier1 = 1;
                } else if (mThreatType == 22) {
                    mThreatqualifier1 = 2;
                }

                if (!isBLE) {
                    alertInfo1 = mZone;
                }

                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                alertType = (int) 'C'; //TODO: make constant
                if (!isBLE) {
                    alertInfo1 = mZone;
                }
                break;

            case 10:
            case 11:
            case 13:
            case 28:
                alertType = (int) 'M';
                if (!isBLE) {
                    alertInfo1 = mZone;
                }
                break;

            case 64:
                alertType = (int) 'D';
                if (!isBLE) {
                    alertInfo1 = mZone;
                }
                break;

            // Type 64 sends its zone to non-BLE detectors, while 999 always sends zone 3.
            case 999:
                alertType = (int) 'D';
                if (!isBLE) {
                    alertInfo1 = 3;
                }
                break;
        }

        // For BLE the zone byte is the countdown in mCount: 10 until the distance first drops,
        // reaching 0 at distance 0, and 0 throughout for records from the short constructor.
        if(isBLE){
            if (mCount == 10) {
                alertInfo1 = 10;
            } else {
                alertInfo1 = mCount;
            }
        }

        if (alertType != 0) {
            // Get destination location
            Location threatLocation = new Location("Destination");
            threatLocation.setLatitude(mThreatObjectLatitude);
            threatLocation.setLongitude(mThreatObjectLongitude);

            // Get bearing from this location
            deviceCameraAngle = (int) UserLocation.bearingTo(threatLocation);
            deviceSpeed = (int) UserLocation.getBearing();

            //make sure this is divided back into 0-360 coordinates
            if (deviceCameraAngle >= 360) {
                deviceCameraAngle = deviceCameraAngle - 360;
            }

            if (deviceSpeed >= 360) {
                deviceSpeed = deviceSpeed - 360;
            }

            if (deviceCameraAngle < 0) {
                deviceCameraAngle = deviceCameraAngle + 360;
            }

            if (deviceSpeed < 0) {
                deviceSpeed = deviceSpeed + 360;
            }

            // Voice prompt only on the first trigger, zero afterwards
            if (mTonePlayed) {
                alertInfo2 = 0;
            }else{
                //Choose the voice prompt from the detector's voice mode setting
                if ((int)PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 116){
                    //Send C
                    alertInfo2 = 67;
                } else {
                    //Send V
                    alertInfo2 = 86;
                }
                // Set only once a prompt has been chosen; unknown types never get here, so they
                // leave the prompt for a later packet.
                mTonePlayed = true;
            }

            //Get time difference between threat creation date and current date in minutes.
            long ageOfThreatObject = 0;
            if (m_DateTime > 0) {
                Date currentDate = new Date();
                long currentTime = currentDate.getTime();
                ageOfThreatObject = (currentTime - m_DateTime) / (1000 * 60);
            }

            //Prepare bluetooth "alert" packet
            byte[] out = PacketProcessing.constructAlertModePacket(
                    alertType,
                    mThreatType,
                    mThreatqualifier1,
                    mThreatqualifier2,
                    alertInfo1,
                    alertInfo2,
                    deviceCameraAngle,
                    deviceSpeed,
                    currDistanceToThreat,
                    ageOfThreatObject);

            BTManager.getInstance().write(out);
            Logger.e(TAG, "alert packet write");
            // For Drive HD devices the send time is not stamped, so the periodic updates are not
            // held off after this packet.
            if (!mIsDriveHd) {
                lastBTSendDate.set(SystemClock.elapsedRealtime());
            }

            if (alertType == 0) {
                Logger.i(TAG, "Sent LBA alert: " + Integer.toString(alertType) + " " + (char) alertType + "\nZone is :" + Integer.toString(alertInfo1) + "\nAudio is :" + Integer.toString(alertInfo2) + (char) alertInfo2 + ".\n Angle to camera is:" + Integer.toString(deviceCameraAngle) + "\nHeading is:" + Integer.toString(deviceSpeed));
            } else {
                Logger.i(TAG, "Sent LBA alert");
            }
        }
    }

    /**
     * Sends the LBA alert close information to the detector over Bluetooth socket
     */
    public void sendAlertCloseInfoToDetector(){
        // Sends a final packet using the same letter mapping, with zone byte and distance fixed at
        // 0. It carries a voice prompt only if no start packet has sent one, then clears
        // mTonePlayed so the next alert's first start packet has the prompt again. It does not
        // stamp lastBTSendDate.
        Logger.e(TAG, "CL: sendAlertCloseInfoToDetector !!!");
        int alertType   = 0;
        int alertInfo1  = 0;
        int alertInfo2  = 0;
        int deviceCameraAngle;
        int deviceSpeed;
        int deviceDistanceToThreat = 0;

        // Get heading and create user location
        Location UserLocation = new Location("Destination");
        Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
        UserLocation.setLatitude(curLoc.getLatitude());
        UserLocation.setLongitude(curLoc.getLongitude());

        // Bearing 0 means 360 degree
        float bearing  = curLoc.getBearing();

        // Bearing 0 means 360(North) degree
        if(bearing == (float) 0.0){
            bearing = (float) 360.0 ;
        }

        UserLocation.setBearing(bearing);

        //Get alert type, alert info1 and alert info2 based on threat type
        switch (mThreatType) {
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                alertType = (int) 'H'; //TODO: make constant

                // Same overwrite as in the start packet, so a close sent without any start still
                // carries the forced qualifier.
                if (mThreatType == 24) {
                    mThreatqualifier1 = 1;
                } else if (mThreatType == 22) {
                    mThreatqualifier1 = 2;
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                alertType = (int) 'C'; //TODO: make constant
                break;

            case 10:
            case 11:
            case 13:
            case 28:
                alertType = (int) 'M';
                break;

            case 64:
                alertType = (int) 'D';
                break;

            case 999:
                alertType = (int) 'D';
                break;
        }

        //Get time difference between threat creation date and current date in minutes.
        long ageOfThreatObject = 0;

        // Unknown types send nothing and leave mTonePlayed as it was.
        if (alertType != 0) {
            // Get destination location
            Location threatLocation = new Location("Destination");
            threatLocation.setLatitude(mThreatObjectLatitude);
            threatLocation.setLongitude(mThreatObjectLongitude);

            // Get bearing from this location
            deviceCameraAngle = (int) UserLocation.bearingTo(threatLocation);
            deviceSpeed = (int) UserLocation.getBearing();

            //make sure this is divided back into 0-360 coordinates
            if (deviceCameraAngle >= 360) {
                deviceCameraAngle = deviceCameraAngle - 360;
            }

            if (deviceSpeed >= 360) {
                deviceSpeed = deviceSpeed - 360;
            }

            if (deviceCameraAngle < 0) {
                deviceCameraAngle = deviceCameraAngle + 360;
            }

            if (deviceSpeed < 0) {
                deviceSpeed = deviceSpeed + 360;
            }

            if (mTonePlayed) {
                alertInfo2 = 0;
            }else{
                //Choose the voice prompt from the detector's voice mode setting
                if ((int)PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 116){
                    //Send C
                    alertInfo2 = 67;
                } else {
                    //Send V
                    alertInfo2 = 86;
                }
                mTonePlayed = true;
            }

            //Get time difference between threat creation date and current date in minutes.
            if (m_DateTime > 0) {
                Date currentDate = new Date();
                long currentTime = currentDate.getTime();
                ageOfThreatObject = (currentTime - m_DateTime) / (1000 * 60);
            }

            //Prepare bluetooth "alert" packet
            byte[] out = PacketProcessing.constructAlertModePacket(
                    alertType,
                    mThreatType,
                    mThreatqualifier1,
                    mThreatqualifier2,
                    alertInfo1,
                    alertInfo2,
                    deviceCameraAngle,
                    deviceSpeed,
                    deviceDistanceToThreat,
                    ageOfThreatObject);

            BTManager.getInstance().write(out);
            Logger.i(TAG, "Sent finish LBA alert");
            mTonePlayed = false;
        }
    }

    /* Getters */
    public int getThreatType(){
        return this.mThreatType;
    }

    /* Getters */
    public double getThreatLatitude(){
        // Returned as stored; a value of 0.0 is also what the distance checks treat as no
        // position.
        return this.mThreatObjectLatitude;
    }

    /* Getters */
    public double getThreatLongitude(){
        return this.mThreatObjectLongitude;
    }
}
