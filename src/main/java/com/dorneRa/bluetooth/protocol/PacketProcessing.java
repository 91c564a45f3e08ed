/*
 * Builds and parses the 32-byte frames exchanged with a Bluetooth radar detector, and splits a raw
 * byte stream into packets that start with 0xF5 for a Handler. Every outgoing builder fills the
 * shared static txBuffer while holding its lock: '$' at [0], header bytes at [1..3], a mode letter
 * at [4], payload in [5..29], an XOR checksum of [1..29] at [30] and 0x8D at [31], then narrows
 * the frame to bytes. Incoming frames go from receive into rxBuffer and then through
 * parseBTPacket. That method checks head, tail and checksum, then turns each mode into stored
 * settings, audio, threat updates and local broadcasts. When BTData.isEscortDevice() holds, bytes
 * skip that parser and go straight to mHandler.
 */
package com.dorneRa.bluetooth.protocol;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AsyncTaskCompat;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.BtBle;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.model.RadarMarkedLocation;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocalBroadcastHelper;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The static builders share txBuffer. The instance methods share the static rxBuffer and mHandler,
 * so every instance, the getInstance singleton included, reads and writes the same frame buffers.
 */
public class PacketProcessing {
    private static final String TAG = "PacketProcessing";
    /**
     * Application context used for string resources and local broadcasts. It is read when the
     * class loads and read again when getInstance first creates the singleton.
     */
    private static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    /**
     * Elapsed-realtime stamp of the last battery broadcast sent from an 'N' frame. It starts at 0,
     * so the first such frame passes the 250 ms gate.
     */
    private static long lastBatteryUpdateTime;
    private static PacketProcessing _instance;
    /**
     * Set to true by an 'R''S' all-settings response and back to false by an 'R''I' identification
     * response.
     */
    static boolean issettingresponse;
    /**
     * Text label left by getThreatTypeForDetectorEscort. Branches there that do not assign it keep
     * whatever the previous call stored.
     */
    static String displayMessage = "NA";
    /**
     * Static, so a Handler passed to the one-argument constructor becomes the target for every
     * instance. Reads on the isEscortDevice path are posted to it as MESSAGE_BT_READ, with arg1
     * holding the byte count.
     */
    public static Handler mHandler;
    /**
     * Length of the last array handed to receive on the isEscortDevice path.
     */
    int bytes;
    /**
     * Holds one incoming 32-slot frame. Slots copied from Java bytes hold -128..127, so wire
     * values above 0x7F appear negative here.
     */
    private static int[] rxBuffer = new int[32];
    /**
     * Filled with up to 1024 bytes by each receiveEscort call.
     */
    private static byte[] rxBufferEscort = new byte[1024];
    /**
     * Holds one outgoing 32-slot frame and is the lock every builder takes. Each builder rewrites
     * all 32 slots before narrowing, so no byte from an earlier packet carries into the next.
     */
    private static int[] txBuffer = new int[32];
    /**
     * Kept so that a second 'C''U' frame does not start another periodic task while this one is
     * RUNNING.
     */
    SendScreenPeriodicUpdatesAsyncTask updateScreenPeriodicallyTask = null;
    /**
     * Created on the first receiveNew call. Because it has a single thread, queued arrays are
     * parsed one after another in submission order.
     */
    Executor executor = null;
    /**
     * City-mode setting read during identification. The later all-settings response compares its
     * slot 0 with this value to decide whether to broadcast a city-mode UI update.
     */
    private int oldCityDetectorSetting = 0;

    /**
     * Lazily creates the shared instance. Instances built with new stay separate from it but still
     * share the static buffers and handler.
     */
    public static PacketProcessing getInstance() {
        if (_instance == null) {
            _instance = new PacketProcessing();
            mainApp = (CobraApplication) CobraApplication.getAppContext();
        }
        return _instance;
    }

    public PacketProcessing() {
    }

    /**
     * Replaces the static mHandler for all instances, not just this one.
     */
    public PacketProcessing(Handler handler) {
        mHandler = handler;
    }

    /**
     * XORs slots 1 through 29, leaving out the '$' at 0, the checksum slot 30 and the tail at 31.
     * For example, slots 1..3 holding 114, 0, 27 with the rest 0 give 114 ^ 27 = 105. The same
     * routine validates received frames in parseBTPacket.
     */
    private static int calCheckSum(int[] txBuffer) {
        int checkSum = 0;
        final int checkSumIndexStart = 1; // skip $
        final int checkSumIndexEnd = 30; // before checksum
        for (int i = checkSumIndexStart; i < checkSumIndexEnd; i++) {
            checkSum = checkSum ^ txBuffer[i];
        }
        return checkSum;
    }

    /**
     * Builds an 'A'-mode frame that carries 90 ('Z') at [2] instead of 0, with cmdnr at [7] and
     * zeros up to [29]. parseBTPacket accepts incoming frames with either value at [2].
     */
    public static byte[] constructAcknowledgementModePacket(int cmdnr) {
        byte[] txMessage = null;
        synchronized (txBuffer) {
            txBuffer[0] = 36;

            txBuffer[1] = 114;
            txBuffer[2] = 90;

            Log.e(TAG, "displayLocation: " + txBuffer[2]);
            txBuffer[3] = 27;

            txBuffer[4] = 65;
            txBuffer[5] = 80;

            txBuffer[6] = 0x00;

            txBuffer[7] = cmdnr;
            int i = 8;
            while (i < 30) {
                txBuffer[i] = 0x00;
                i++;
            }

            // The checksum must be computed after every payload slot is final, because it covers
            // [1..29].
            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;  // Packet Ending with '0x8D' Carriage return
            // Narrowing turns 141 into the byte 0x8D, which Java shows as -115.
            txMessage = int2byte(txBuffer);
        }
        return txMessage;
    }

    /**
     * Generic 'C'-mode frame: command id at [5], one parameter at [6] and zeros everywhere else in
     * the payload.
     */
    public static byte[] constructCommandModePacket(int cmdID, int cmdParam) {
        // PACKET: $,r,Z,CHECKSUM,'
        byte[] txMessage;
        Logger.i(TAG, "CL: constructCommandModePacket!!! ");
        Logger.i(TAG, "CL: constructCommandModePacket for Command : " + cmdID + " Param : " + cmdParam);
        synchronized (txBuffer) {
            txBuffer[0] = 36;
            txBuffer[1] = 114;
            txBuffer[2] = 0;
            txBuffer[3] = 27;
            txBuffer[4] = 67;
            txBuffer[5] = cmdID;
            txBuffer[6] = cmdParam;
            int i = 7;
            while (i < 30) {
                txBuffer[i] = 0x00;
                i++;
            }
            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;
            txMessage = int2byte(txBuffer);
            // Returning inside the synchronized block releases the lock only after int2byte has
            // produced a new array, so callers never hold txBuffer itself.
            return txMessage;
        }
    }


    /**
     * Builds a location-based 'C'-mode frame whose payload depends on cmdID. 76 writes latitude
     * and longitude, 85 writes bearing, 84 writes the current UTC date and time, and 90 writes the
     * default time zone. Any other id sends only the header with zeros. currentLocation is
     * dereferenced only for 76 and 85, so other ids may pass null.
     */
    public static byte[] constructCommandModePacket(int cmdID, Location currentLocation) {
        byte[] txMessage;
        Logger.i(TAG, "CL: constructCommandModePacket for DVR!!! ");
        synchronized (txBuffer) {
            txBuffer[0] = 36;

            txBuffer[1] = 114;
            txBuffer[2] = 0;
            txBuffer[3] = 27;

            // set command equal to Command Mode & remove filler
            txBuffer[4] = 67;
            txBuffer[5] = cmdID;
            txBuffer[6] = 0x00;

            int i = 7;
            while (i < 30) {
                txBuffer[i] = (byte) 0x00;
                i++;
            }

            if (cmdID == 76) {
                // GPS data: latitude ddmm.mmmm in [11..18] with 'N'/'S' in [19],
                // longitude dddmm.mmmm in [20..28] with 'E'/'W' in [29]
                double dLatitude = currentLocation.getLatitude();
                byte ascB = 48;
                if (dLatitude < 0) {
                    ascB = 83;  //'S';
                    txBuffer[19] = ascB;
                } else {
                    ascB = 78;  //'N';
                    txBuffer[19] = ascB;
                }
                // Degrees are truncated and the fraction is turned into minutes. For 37.5 degrees,
                // iDegLat is 37 and dMinLat is 30.0.
                int iDegLat = (int) Math.abs(dLatitude);
                double rem = Math.abs(dLatitude) - iDegLat;
                double dMinLat = 60.0 * rem;
                double dLongitude = currentLocation.getLongitude();
                if (dLongitude < 0) {
                    ascB = 87;  //'W'
                    txBuffer[29] = ascB;
                } else {
                    ascB = 69;  //'E';
                    txBuffer[29] = ascB;
                }
                int iDegLon = (int) (Math.abs(dLongitude));
                rem = Math.abs(dLongitude) - iDegLon;
                double dMinLon = 60.0 * rem;
                // Each digit is written as 0x30 plus its value, which is its ASCII code. Latitude
                // 37.5 fills [11..18] with '3','7','3','0','0','0','0','0' and puts 'N' at [19].
                txBuffer[11] = (byte) (0x30 + iDegLat / 10);
                txBuffer[12] = (byte) (0x30 + iDegLat % 10);
                txBuffer[13] = (byte) (0x30 + (int) dMinLat / 10);
                txBuffer[14] = (byte) (0x30 + (int) dMinLat % 10);
                // Keeps four decimal places of minutes. For 30.0 minutes, (int)(30.0 * 10000) - 30
                // * 10000 = 0. For 46.5 minutes it is 465000 - 460000 = 5000, written as
                // '5','0','0','0'.
                int iMinmin = (int) (dMinLat * 10000) - ((int) dMinLat) * 10000;
                txBuffer[15] = (byte) (0x30 + iMinmin / 1000);
                iMinmin %= 1000;
                txBuffer[16] = (byte) (0x30 + iMinmin / 100);
                iMinmin %= 100;
                txBuffer[17] = (byte) (0x30 + iMinmin / 10);
                txBuffer[18] = (byte) (0x30 + iMinmin % 10);
                // Longitude uses three degree digits. For -122.5 this gives 'W' at [29],
                // '1','2','2' at [20..22], '3','0' for the whole minutes and '0','0','0','0' for
                // the fraction.
                txBuffer[20] = (byte) (0x30 + iDegLon / 100);
                txBuffer[21] = (byte) (0x30 + (iDegLon % 100) / 10);
                txBuffer[22] = (byte) (0x30 + (iDegLon % 100) % 10);
                txBuffer[23] = (byte) (0x30 + (int) dMinLon / 10);
                txBuffer[24] = (byte) (0x30 + (int) dMinLon % 10);
                iMinmin = (int) (dMinLon * 10000) - ((int) dMinLon) * 10000;
                txBuffer[25] = (byte) (0x30 + iMinmin / 1000);
                iMinmin %= 1000;
                txBuffer[26] = (byte) (0x30 + iMinmin / 100);
                iMinmin %= 100;
                txBuffer[27] = (byte) (0x30 + iMinmin / 10);
                txBuffer[28] = (byte) (0x30 + iMinmin % 10);
            } else if (cmdID == 85) {
                // Bearing as three ASCII digits in [15..17]
                int iBearingDeg = (int) currentLocation.getBearing();
                // Java's % keeps the sign, so a bearing of -30 stays -30 here. The next line lifts
                // it to 330, which is written as '3','3','0'.
                iBearingDeg = iBearingDeg % 360;
                if (iBearingDeg < 0)
                    iBearingDeg += 360;
                txBuffer[15] = (byte) (0x30 + iBearingDeg / 100);
                iBearingDeg %= 100;
                txBuffer[16] = (byte) (0x30 + iBearingDeg / 10);
                txBuffer[17] = (byte) (0x30 + iBearingDeg % 10);
            } else if (cmdID == 84) {
                Logger.i(TAG, "CL: CMD_SET_DATE_TIME ");
                //$rZTYYYYMMDDhhmmss
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDateandTime = sdf.format(new Date());
                Logger.i(TAG, "CL: currentDateandTime =  " + currentDateandTime);
                int year = Integer.parseInt(currentDateandTime.substring(0, 4));
                // The year is split into four ASCII digits by dividing by 1000, 100 and 10 in turn
                // and keeping each remainder.
                txBuffer[11] = (byte) (0x30 + year / 1000);
                year %= 1000;
                txBuffer[12] = (byte) (0x30 + year / 100);
                year %= 100;
                txBuffer[13] = (byte) (0x30 + year / 10);
                year %= 10;
                txBuffer[14] = (byte) (0x30 + year);
                int month = Integer.parseInt(currentDateandTime.substring(4, 6));
                txBuffer[15] = (byte) (0x30 + month / 10);
                txBuffer[16] = (byte) (0x30 + month % 10);
                int day = Integer.parseInt(currentDateandTime.substring(6, 8));
                txBuffer[17] = (byte) (0x30 + day / 10);
                txBuffer[18] = (byte) (0x30 + day % 10);

                int hour = Integer.parseInt(currentDateandTime.substring(9, 11));
                txBuffer[19] = (byte) (0x30 + hour / 10);
                txBuffer[20] = (byte) (0x30 + hour % 10);
                int min = Integer.parseInt(currentDateandTime.substring(11, 13));
                txBuffer[21] = (byte) (0x30 + min / 10);
                txBuffer[22] = (byte) (0x30 + min % 10);
                int sec = Integer.parseInt(currentDateandTime.substring(13));
                txBuffer[23] = (byte) (0x30 + sec / 10);
                txBuffer[24] = (byte) (0x30 + sec % 10);
            } else if (cmdID == 90) {
                Logger.i(TAG, "CL: CMD_SET_TIME_ZONE_DST ");
                TimeZone tz = TimeZone.getDefault();

                // The raw offset leaves out daylight saving; the DST flag travels separately as
                // 'y' or 'n' at [16]. An offset of -5:30 is -19800 s, which is sent as
                // '-','0','5','3','0'.
                int offsetMillis = tz.getRawOffset();

                int offsetSecs = offsetMillis / 1000;
                if (offsetSecs < 0) {
                    txBuffer[11] = '-';
                } else {
                    txBuffer[11] = '+';
                }
                int offsetHour = Math.abs(offsetSecs) / 3600;
                txBuffer[12] = (byte) (0x30 + offsetHour / 10);
                txBuffer[13] = (byte) (0x30 + offsetHour % 10);
                int offsetMins = (Math.abs(offsetSecs) % 3600) / 60;
                txBuffer[14] = (byte) (0x30 + offsetMins / 10);
                txBuffer[15] = (byte) (0x30 + offsetMins % 10);

                Date dateNow = new Date();

                if (tz.inDaylightTime(dateNow)) {
                    txBuffer[16] = 'y';
                } else {
                    txBuffer[16] = 'n';
                }
                // Side effect: the zone id is stored in CobraLocationManager every time a cmdID 90
                // frame is built.
                String timeZoneID = tz.getID();
                CobraLocationManager.getInstance().setTimeZoneID(timeZoneID);
            }
            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;  // Packet Ending with '0x8D' Carriage return
            txMessage = int2byte(txBuffer);
            return txMessage;
        }
    }


    /**
     * 'C'-mode frame carrying speed, an 8-point direction code and bearing from the current
     * location. [7] is 'm' when the stored speed unit equals the mph string, otherwise 'k'.
     * Without a location, speed stays "999" and direction and bearing stay 0.
     */
    public static byte[] constructUpdateDisplayCommandModePacket(int cmdID, int cmdParam) {
        // PACKET: $,r,Z,CHECKSUM,'
        Logger.i(TAG, "CL: constructUpdateDisplayCommandModePacket!!! ");
        byte[] txMessage;
        synchronized (txBuffer) {
            txBuffer[0] = 36;

            txBuffer[1] = 114;
            txBuffer[2] = 0;
            txBuffer[3] = 27;
            txBuffer[4] = 67;//'C'
            txBuffer[5] = cmdID;
            txBuffer[6] = cmdParam;
            int i = 7;
            while (i < 30) {
                txBuffer[i] = 0x00;
                i++;
            }
            // [7] speed units ('m' or 'k'), [11..13] speed digits, [14] direction code, [15..17] bearing digits
            String speedUnits = PersistentStoreHelper.getSpeedUnits();
            if (speedUnits.equals(mainApp.getString(R.string.mph))) {
                txBuffer[7] = 'm';
            } else {
                txBuffer[7] = 'k';
            }

            String speed_string = "999";
            double bearing = 0.0;
            int direction = 0;
            // Get speed
            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            if (currentLocation != null) {
                speed_string = LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentLocation.getSpeed());
                Logger.i(TAG, "CL: speed = " + speed_string);
                // Get bearing
                bearing = currentLocation.getBearing();
                // Find the Direction
                direction = LocationBasedUtilityMethods.get8CardinalPointsDirectionCodedFromDegree(bearing);
                Logger.i(TAG, "CL: direction = " + direction);
            }
            // Speed char
            if (speed_string.length() == 0) {
                //  No digits  9 9 9
                txBuffer[11] = 0x39;
                txBuffer[12] = 0x39;
                txBuffer[13] = 0x39;
            } else if (speed_string.length() == 1) {
                //  LSD in [13] 0 0 x
                byte[] byteArr = speed_string.getBytes();
                txBuffer[11] = 0x30;
                txBuffer[12] = 0x30;
                txBuffer[13] = byteArr[0];
            } else if (speed_string.length() == 2) {
                //  LSD in [13]
                byte[] byteArr = speed_string.getBytes();
                txBuffer[11] = 0x30;
                txBuffer[12] = byteArr[0];
                txBuffer[13] = byteArr[1];
            } else if (speed_string.length() == 3) {
                // LSD in [13]
                byte[] byteArr = speed_string.getBytes();
                txBuffer[11] = byteArr[0];
                txBuffer[12] = byteArr[1];
                txBuffer[13] = byteArr[2];
            }
            Logger.i(TAG, "CL: speed byte txBuffer[11] = " + txBuffer[11]);
            Logger.i(TAG, "CL: speed byte txBuffer[12] = " + txBuffer[12]);
            Logger.i(TAG, "CL: speed byte txBuffer[13] = " + txBuffer[13]);
            // direction char
            txBuffer[14] = direction;

            // Bearing char
            byte[] bytesA = new byte[]{0x30, 0x30, 0x30};
            // Bearing is truncated, so 87.6 becomes '0','8','7'. Values outside 0..999 make
            // intToAsciiBytes return early, leaving the '0','0','0' defaults.
            intToAsciiBytes((int) bearing, bytesA);
            txBuffer[15] = bytesA[0];
            txBuffer[16] = bytesA[1];
            txBuffer[17] = bytesA[2];

            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;  // Packet Ending with '0x8D' Carriage return
            txMessage = int2byte(txBuffer);
        }
        // Hex dump of the bytes being sent, used only for logging.
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < txMessage.length; ++j) {
            sb.append(String.format("%02x ", txMessage[j]));
        }
        Logger.i(TAG, "CL: Sending txMessage(a) = " + sb);
        return txMessage;
    }


    /**
     * Short 'A'-mode alert frame: type at [5], info and info2 at [6..7], an angle to a camera at
     * [11..13] for 'C' and 'H' types, and a letter derived from info at [15].
     */
    public static byte[] constructAlertModePacket(int type, int info, int info2, int dataDirectionToCamera, int dataHeading) {
        byte[] txMessage;
        synchronized (txBuffer) {
            txBuffer[0] = 36;

            txBuffer[1] = 114;
            txBuffer[2] = 0;
            txBuffer[3] = 27;

            txBuffer[4] = 65;//'A'
            if (type == 0x44) {
                txBuffer[5] = 0x44;//'D'
            } else {
                txBuffer[5] = type;
            }

            txBuffer[6] = info;

            txBuffer[7] = info2;
            int i = 8;
            while (i < 11) {
                txBuffer[i] = 0x00;
                i++;
            }

            // For type 'A', slot [10] keeps the 0 from the fill loop. Among other types, only 'C',
            // 'H', 'D', 'M' and 'T' get 0x35 there; the rest get 0.
            if (type != 0x41) {  //'A' Radar Zone
                if ((type != 0x43) //'C'
                        && (type != 0x48) //'H'
                        && (type != 0x44) //'D'
                        && (type != 0x44)
                        && (type != 0x4D) //'M'
                        && (type != 0x54)) //'T'
                {
                    txBuffer[10] = 0x00;
                } else {
                    txBuffer[10] = 0x35;
                }
            }

            if ((type == 0x43) || (type == 0x48)) {
                // Angle to the camera for 'C' and 'H' types. Heading 10 with camera direction 350
                // gives a difference of -340. Math.min of the two equal magnitudes is 340, and the
                // negative sign turns it into 360 - 340 = 20. Heading 350 with direction 10 gives
                // +340, which is kept. The while loop then keeps the value below 360.
                int bearingDifference = dataHeading - dataDirectionToCamera;
                int isNegative = bearingDifference < 0 ? 1 : 0;

                Logger.i(TAG, "angleToCamera1: " + Integer.toString(dataHeading));
                int angleToCamera = Math.min(Math.abs(bearingDifference), Math.abs(dataDirectionToCamera - dataHeading));
                if (isNegative == 1) {
                    angleToCamera = 360 - angleToCamera;
                }

                while (angleToCamera >= 360) {
                    angleToCamera = angleToCamera - 360;
                }

                Logger.i(TAG, "angleToCamera2: " + Integer.toString(angleToCamera));
                // hundreds
                txBuffer[11] = (byte) (angleToCamera / 100 + 0x30);
                angleToCamera -= 100 * (txBuffer[11] - 0x30);
                Logger.i(TAG, "angleToCamera3: " + Integer.toString((angleToCamera)));
                // tens
                txBuffer[12] = (byte) (angleToCamera / 10 + 0x30);
                angleToCamera -= 10 * (txBuffer[12] - 0x30);
                Logger.i(TAG, "angleToCamera4: " + Integer.toString(angleToCamera));
                txBuffer[13] = (byte) (angleToCamera + 0x30);
            } else {
                txBuffer[11] = 0;
                txBuffer[12] = 0;
                txBuffer[13] = 0;
            }

            // Clears [14..29] after the angle slots, so only the info letter and the unit flag
            // below can be non-zero there.
            i = 14;
            while (i < 30) {
                txBuffer[i] = 0x00;
                i++;
            }

            // info values other than 1, 2 and 3 leave [15] at 0.
            if (info == 1)
                txBuffer[15] = 'L';
            else if (info == 2)
                txBuffer[15] = 'M';
            else if (info == 3)
                txBuffer[15] = 'H';

            // The unit flag at [22] is set only for 'A'-type frames on devices where
            // BTData.isDriveHdOrCBRadioDevice() holds. It is 'y' when the stored unit equals the
            // mph string, else 'm'.
            if (BTData.isDriveHdOrCBRadioDevice() && type == 0x41) {
                String speedUnits = PersistentStoreHelper.getSpeedUnits();
                if (speedUnits.equals(mainApp.getString(R.string.mph))) {
                    txBuffer[22] = 'y';
                } else {
                    txBuffer[22] = 'm';
                }
            }

            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;  // Packet Ending with '0x8D' Carriage return
            txMessage = int2byte(txBuffer);
        }

        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < txBuffer.length; ++j) {
            sb.append(String.format("%02x ", txBuffer[j]));
        }
        Logger.i(TAG, "CL:Alert txMessage = " + sb);

        return txMessage;
    }

    /**
     * Full 'A'-mode alert frame. Besides the short form's fields, it carries a detector threat
     * type at [14], a threat level at [15], distance digits at [16..19], a unit letter at [22] and
     * a two-byte threat age at [23..24]. Which of these are filled depends on alertType, as traced
     * below.
     */
    public static byte[] constructAlertModePacket(int alertType, int threatType, int threatqualifier1,
            int threatqualifier2, int info, int info2, int dataDirectionToCamera, int dataHeading, int distance,
            long threatAge) {
        Log.e(TAG, "constructAlertModePacket: " + alertType);
        Logger.i(TAG, "CL: constructAlertModePacket!!! ");
        if ((alertType == 0x44) && (info == 0x00)) {
            Logger.i(TAG, "END OF ALERT");
        }
        if ((alertType == 0x41) && (info == 0x00)) {
            Logger.i(TAG, "END OF RADAR AREA ALERT");
        }
        if ((alertType == 0x41) && (info == 0x00) && (threatType == 0)) {
            Logger.i(TAG, "END OF RADAR AREA ALERT");
        }
        byte[] txMessage;
        synchronized (txBuffer) {
            txBuffer[0] = 36;

            txBuffer[1] = 114;
            txBuffer[2] = 0;
            txBuffer[3] = 27;

            txBuffer[4] = 65;//'A'
            if (alertType == 0x44) {
                txBuffer[5] = 0x44;//'D'
            } else {
                txBuffer[5] = alertType;
            }
            txBuffer[6] = info;
            txBuffer[7] = info2;
            txBuffer[8] = 0;
            txBuffer[9] = 0;
            txBuffer[10] = 0;
            int i = 11;
            while (i < 30) {
                txBuffer[i] = 0x00;
                i++;
            }

            // The listed alert types get the ASCII triple '0','0','5' in [8..10]; all other types
            // keep zeros there.
            if ((alertType == 0x43) || (alertType == 0x48) || (alertType == 0x44) || (alertType == 0x44)
                    || (alertType == 0x4D) || (alertType == 0x41) || (alertType == 0x54)) {
                txBuffer[8] = 0x30;
                txBuffer[9] = 0x30;
                txBuffer[10] = 0x35;
            }

            // Same angle rule as the short builder: heading 10 with camera direction 350 gives
            // '0','2','0'.
            if ((alertType == 0x43) || (alertType == 0x48)) {
                int bearingDifference = dataHeading - dataDirectionToCamera;
                int isNegative = bearingDifference < 0 ? 1 : 0;

                Logger.i(TAG, "angleToCamera1: " + Integer.toString(dataHeading));
                int angleToCamera = Math.min(Math.abs(bearingDifference), Math.abs(dataDirectionToCamera - dataHeading));
                if (isNegative == 1) {
                    angleToCamera = 360 - angleToCamera;
                }

                while (angleToCamera >= 360) {
                    angleToCamera = angleToCamera - 360;
                }

                Logger.i(TAG, "angleToCamera2: " + Integer.toString(angleToCamera));
                // hundreds
                txBuffer[11] = (byte) (angleToCamera / 100 + 0x30);
                angleToCamera -= 100 * (txBuffer[11] - 0x30);
                Logger.i(TAG, "angleToCamera3: " + Integer.toString((angleToCamera)));
                // tens
                txBuffer[12] = (byte) (angleToCamera / 10 + 0x30);
                angleToCamera -= 10 * (txBuffer[12] - 0x30);
                Logger.i(TAG, "angleToCamera4: " + Integer.toString(angleToCamera));
                txBuffer[13] = (byte) (angleToCamera + 0x30);
            } else {
                txBuffer[11] = 0;
                txBuffer[12] = 0;
                txBuffer[13] = 0;
            }

            // The threat type is mapped first because threatLevelForDetector needs the mapped
            // value. Mapped codes 0x89..0x8B arrive as negative ints and narrow back to the same
            // bytes.
            int detectorThreatType = getThreatTypeForDetector(threatType, threatqualifier1, threatqualifier2);
            txBuffer[14] = detectorThreatType;
            txBuffer[15] = threatLevelForDetector(threatType, detectorThreatType, threatAge, threatqualifier2);
            if ((alertType == 0x41) && (info == 0x00) && (detectorThreatType == 0)) {
                Logger.i(TAG, "Zero detector threat type");
            }
            if (detectorThreatType == 88) {
                Logger.i(TAG, "X marks a problem");
            }

            // Threat age as two bytes in [23..24]
            if ((alertType == 0x41) || (alertType == 0x44)) {
                txBuffer[23] = 0;
                txBuffer[24] = 0;
                if (threatAge > 0) {
                    int age = (int) threatAge;
                    txBuffer[23] = (0xFF00 & age) >> 8;
                    txBuffer[24] = age & 0xFF;
                }
            }

            // Distance digits in [16..21], distance units in [22]
            if ((alertType == 0x44) || (alertType == 0x48)) {
                for (i = 16; i < 22; i++) {
                    txBuffer[i] = 0x30;
                }
                if (PersistentStoreHelper.getSpeedUnits().equals(mainApp.getString(R.string.mph))) {
                    txBuffer[22] = 'y';
                } else {
                    txBuffer[22] = 'm';
                }
                if (distance < 30) {
                    Logger.d(TAG, "distance <25 " + distance);
                    for (i = 16; i < 22; i++) {
                        txBuffer[i] = 0x30;
                    }
                } else {
                    txBuffer[16] = distance / 1000 + 0x30;
                    int rest = distance % 1000;
                    txBuffer[17] = rest / 100 + 0x30;
                    rest %= 100;
                    txBuffer[18] = rest / 10 + 0x30;
                    txBuffer[19] = rest % 10 + 0x30;
                }
            } else if ((alertType == 0x43) || (alertType == 0x4D)) {
                // For 'C' and 'M' the '0' fill runs up to [29], so [23..29] read '0' rather than
                // zero bytes.
                for (i = 16; i < 30; i++) {
                    txBuffer[i] = 0x30;
                }
                if (PersistentStoreHelper.getSpeedUnits().equals(mainApp.getString(R.string.mph))) {
                    txBuffer[22] = 'y';
                } else {
                    txBuffer[22] = 'm';
                }
                if (distance < 30) {
                    Logger.d(TAG, "distance <25 " + distance);
                    for (i = 16; i < 22; i++) {
                        txBuffer[i] = 0x30;
                    }
                } else {
                    txBuffer[16] = distance / 1000 + 0x30;
                    int rest = distance % 1000;
                    txBuffer[17] = rest / 100 + 0x30;
                    rest %= 100;
                    txBuffer[18] = rest / 10 + 0x30;
                    txBuffer[19] = rest % 10 + 0x30;
                }
            } else if (alertType == 0x41) {
                for (i = 16; i < 22; i++) {
                    txBuffer[i] = 0x30;
                }
                if (PersistentStoreHelper.getSpeedUnits().equals(mainApp.getString(R.string.mph))) {
                    txBuffer[22] = 'y';
                } else {
                    txBuffer[22] = 'm';
                }
                if (distance < 30) {
                    Logger.d(TAG, "distance <25 " + distance);
                    for (i = 16; i < 22; i++) {
                        txBuffer[i] = 0x30;
                    }
                } else {
                    txBuffer[16] = distance / 1000 + 0x30;
                    int rest = distance % 1000;
                    txBuffer[17] = rest / 100 + 0x30;
                    rest %= 100;
                    txBuffer[18] = rest / 10 + 0x30;
                    txBuffer[19] = rest % 10 + 0x30;
                }
            } else if (alertType != 0x5A) {
                for (i = 14; i < 16; i++) {
                    txBuffer[i] = 0x00;
                }
                for (i = 16; i < 30; i++) {
                    txBuffer[i] = 0x30;
                }
            }

            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;  // Packet Ending with '0x8D' Carriage return
            txMessage = int2byte(txBuffer);
            if ((txBuffer[5] == 0x41) && (txBuffer[6] == 0) && (txBuffer[14] == 0)) {
                for (i = 16; i < 22; i++) {
                    txBuffer[i] = 0x30;
                }
                Logger.i(TAG, "Troublesome end alert packet");
            }
            Logger.d(TAG, "txBuffer construct alert packet 0:" + txBuffer[0] + ",1-" + txBuffer[1]
                    + ",2-" + txBuffer[2] + ",3-" + txBuffer[3] + ",4-" + txBuffer[4] + ",5-" + txBuffer[5]
                    + ",6-" + txBuffer[6] + ",7-" + txBuffer[7] + ",8-" + txBuffer[8] + ",9-" + txBuffer[9]
                    + ",10-" + txBuffer[10] + ",11-" + txBuffer[11] + ",12-" + txBuffer[12] + ",13-" + txBuffer[13]
                    + ",14-" + txBuffer[14] + ",15-" + txBuffer[15] + ",16-" + txBuffer[16] + ",17-" + txBuffer[17]
                    + ",18-" + txBuffer[18] + ",19-" + txBuffer[19] + ",20-" + txBuffer[20] + ",21-" + txBuffer[21]
                    + ",22-" + txBuffer[22] + ",23-" + txBuffer[23] + ",24-" + txBuffer[24] + ",25-" + txBuffer[25]
                    + ",26-," + txBuffer[26] + ",27-" + txBuffer[27] + ",28-" + txBuffer[28] + ",29-" + txBuffer[29]
                    + ",30-" + txBuffer[30] + ",31-" + txBuffer[31] + "--distance--" + distance);
            Logger.d(TAG, "updateDistance :" + distance);
            Log.e(TAG, "constructAlertModePacket: " + txMessage);
            return txMessage;
        }
    }

    /**
     * Handles an alert for the isEscortDevice family instead of building a frame. It records a
     * lockout for the location, may send a marked location and a display update through
     * RadarService.mRadarService, and sends clear-location calls when the alert ends. An age of 1
     * is raised to 2 before use.
     */
    public static void constructAlertModePacketEscort(int alertType, int threatType, int threatqualifier1,
            int threatqualifier2, int info, int info2, int dataDirectionToCamera, int dataHeading, int distance,
            int threatAge, double latitude, double longitude, int freq, int lsval) {

        if (threatAge == 1) threatAge = 2;
        Logger.i(TAG, "CL: constructAlertModePacket!!! ");
        // The mapped type is a byte, so codes such as 0x82 are negative here. The lockout mapper
        // compares against (byte) values so that they still match.
        byte modeTypeByte = getThreatTypeForDetectorEscort(threatType, threatqualifier1, threatqualifier2);
        byte lockoutmodetypeByte = getThreatTypeForLockoutDetectorEscort(modeTypeByte);

        // Coordinates are passed as decimal strings. This call comes before the zero-distance
        // check, so it runs on every call.
        ThreatStoreDBOpenHelper.getInstance().lockoutalert(String.valueOf(latitude), String
                .valueOf(longitude), lockoutmodetypeByte, freq);

        Log.d("Valueforcheck", "latitude " + String.valueOf(latitude) + "longitude " + String
                .valueOf(longitude));
        // For these alert types a distance of 0 leaves nothing to show. The display is cleared and
        // no marked location or display update is sent.
        if (((alertType == 0x43)
                || (alertType == 0x48)
                || (alertType == 0x44)
                || (alertType == 0x4D)
                || (alertType == 0x06)
                || (alertType == 0x05)
                || (alertType == 0x09)
                || (alertType == 0x0B)
                || (alertType == 0x54))
                && (distance == 0)) {
            clearmessage("Clear Message 2");
            return;
        }

        // Display work runs only when the status is non-null and both unlock flags are set, or
        // directly for a non-BLE device on the isEscortDevice path.
        if ((RadarService.mRadarStatus != null && RadarService.isUnlockProtocolCompletedApplication && RadarService.isUnlockProtocolCompletedRadarDetector) || (BTData.isEscortDevice() && !BTManager.isBLE(BTData.getBtDevice()))) {
            // Reads the selectedValue of the second radar setting. For the model matched by name
            // below, it gates both marking and display.
            int liveshow = RadarSettingsManager.getInstance().getSettings()[1].selectedValue;
            String radarModelNum = DetectorData.getModelNum();
            // lsval 2 requests a marked location. Models other than the one matched by name send
            // it when GPS-equipped; the matched model also needs a non-zero liveshow value. The
            // location is sent only when RadarMarkedLocation reports isEnabled, as the 13 bytes
            // from toRadarBytes.
            if (lsval == 2) {
                if (!radarModelNum.equalsIgnoreCase("redline")) {
                    if (RadarService.isGpsEquipped) {
                        RadarMarkedLocation radarMarkedLocation = new RadarMarkedLocation(alertType,
                                latitude, longitude);
                        if (radarMarkedLocation.isEnabled) {
                            byte[] bytesMarked = radarMarkedLocation.toRadarBytes(CobraApplication
                                    .getAppContext());
                            RadarService.mRadarService.markedLocation(bytesMarked[0], bytesMarked[1],
                                    bytesMarked[2], bytesMarked[3], bytesMarked[4],

                                    bytesMarked[5], bytesMarked[6], bytesMarked[7], bytesMarked[8],
                                    bytesMarked[9], bytesMarked[10], bytesMarked[11],
                                    bytesMarked[12]);
                        }
                    }
                } else if (liveshow != 0) {
                    if (RadarService.isGpsEquipped) {
                        RadarMarkedLocation radarMarkedLocation = new RadarMarkedLocation(alertType,
                                latitude, longitude);
                        if (radarMarkedLocation.isEnabled) {
                            byte[] bytesMarked = radarMarkedLocation.toRadarBytes(CobraApplication
                                    .getAppContext());
                            RadarService.mRadarService.markedLocation(bytesMarked[0], bytesMarked[1],
                                    bytesMarked[2],
                                    bytesMarked[3], bytesMarked[4], bytesMarked[5], bytesMarked[6],
                                    bytesMarked[7], bytesMarked[8],
                                    bytesMarked[9], bytesMarked[10], bytesMarked[11],
                                    bytesMarked[12]);
                        }
                    }
                }
            }

            Logger.i("packetforalert", "ALERT type" + modeTypeByte + "data heading" + dataHeading);
            // The display call uses the same gate: the model matched by name needs a non-zero
            // liveshow value.
            if (!radarModelNum.equalsIgnoreCase("redline"))
                RadarService.mRadarService.displayLocation(modeTypeByte, distance,
                        threatAge, dataHeading, false);
            else if (liveshow != 0)
                RadarService.mRadarService.displayLocation(modeTypeByte, distance,
                        threatAge, dataHeading, false);
        }

        // The end of a 'D' alert (info 0) clears the shown message.
        if ((alertType == 0x44)
                && (info == 0x00)) {
            if (Logger.isDebug()) Log.d("Clearalert", "displayclearmessage2");
            clearmessage("Clear message 3");
        }
        // The end of an 'A' alert clears the message and the location. When threatType is also 0,
        // the next block runs as well, so both clear calls happen a second time.
        if ((alertType == 0x41)  // END_OF_RADAR_ZONE_ALERT, END_OF_RADAR_AREA_ALERT
                && (info == 0x00)) {
            if (Logger.isDebug()) Log.d("Clearalert", "displayclearmessage3");
            clearmessage("Clear message 4");
            RadarService.mRadarService.displayClearLocation();
        }
        if ((alertType == 0x41)  // END_OF_RADAR_ZONE_ALERT, END_OF_RADAR_AREA_ALERT
                && (info == 0x00) && (threatType == 0x00)) {
            if (Logger.isDebug()) Log.d("Clearalert", "displayclearmessage4");
            clearmessage("Clear message 5");
            RadarService.mRadarService.displayClearLocation();
        }
    }

    /**
     * Logs the given text and asks the radar service, when one exists, to clear the shown
     * location.
     */
    public static void clearmessage(String message) {

        Logger.d("Send Packets", message);
        // Clear the displayed location when the radar service is running
        if (RadarService.mRadarService != null)
            RadarService.mRadarService.displayClearLocation();
    }

    /**
     * 'M'-mode frame that sets one detector setting: id at [5] and value at [6].
     */
    public static byte[] constructMenuModePacket(int settingId, int settingValue) {

        byte[] txMessage;
        Logger.i(TAG, "CL: constructMenuModePacket2!!! ");
        synchronized (txBuffer) {
            txBuffer[0] = 36;

            txBuffer[1] = 114;
            txBuffer[2] = 0;
            txBuffer[3] = 27;

            txBuffer[4] = 77;//'M'
            txBuffer[5] = settingId;
            txBuffer[6] = settingValue;
            int i = 7;
            while (i < 30) {
                txBuffer[i] = 0x00;
                i++;
            }

            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;  // Packet Ending with '0x8D' Carriage return
            txMessage = int2byte(txBuffer);
        }
        return txMessage;
    }

    /**
     * Same as the two-argument form, except that [7] is 1 when mute is true and 0 otherwise.
     */
    public static byte[] constructMenuModePacket(int settingId, int settingValue, boolean mute) {

        byte[] txMessage;
        Logger.i(TAG, "CL: constructMenuModePacket!!! ");
        synchronized (txBuffer) {
            txBuffer[0] = 36;

            txBuffer[1] = 114;
            txBuffer[2] = 0;
            txBuffer[3] = 27;

            txBuffer[4] = 77;//'M'
            txBuffer[5] = settingId;
            txBuffer[6] = settingValue;
            if (mute)
                txBuffer[7] = 1;
            else
                txBuffer[7] = 0;
            int i = 8;
            while (i < 30) {
                txBuffer[i] = 0x00;
                i++;
            }

            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;  // Packet Ending with '0x8D' Carriage return
            txMessage = int2byte(txBuffer);
        }
        return txMessage;
    }


    /**
     * 'E'-mode frame. Unlike the other builders, it carries 98 at [1] instead of 114.
     */
    public static byte[] constructEventModePacket(int eventType, int detectorSetting) {

        byte[] txMessage;
        Logger.i(TAG, "CL: constructEventModePacket!!! ");

        synchronized (txBuffer) {
            txBuffer[0] = 36;

            txBuffer[1] = 98;
            txBuffer[2] = 0;
            txBuffer[3] = 27;

            txBuffer[4] = 69;//'E'
            txBuffer[5] = eventType;
            txBuffer[6] = detectorSetting;
            int i = 7;
            while (i < 30) {
                txBuffer[i] = 0x00;
                i++;
            }

            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = 141;  // Packet Ending with '0x8D' Carriage return
            txMessage = int2byte(txBuffer);
        }
        return txMessage;
    }


    /**
     * Narrows each int to its low 8 bits, so 141 becomes 0x8D and values above 255 lose their high
     * bits.
     */
    private static byte[] int2byte(int[] src) {
        int srcLength = src.length;
        byte[] dst = new byte[srcLength];

        for (int i = 0; i < srcLength; i++) {
            byte b = (byte) src[i];
            dst[i] = b;
        }
        return dst;
    }

    /**
     * Maps a threat's main type and qualifiers to a detector type code. Main types 0x40, 0x41 and
     * 0x50 look at typeElectronic, and also at subType when typeElectronic is 2. Main types
     * 0x42..0x44 map typeElectronic 0..11 and 0x45, and a few single main types map directly.
     * Every branch assigns a value, so the initial 65 is never returned, and any unmatched input
     * gives 0.
     */
    public static int getThreatTypeForDetector(int mainType, int typeElectronic, int subType) {
        int modeType = 65;
        if ((mainType == 0x40) || (mainType == 0x41) || (mainType == 0x50)) {  //legacy
            if (typeElectronic == 0x01) {
                modeType = 80;
            } else if (typeElectronic == 0x02) {
                // Example: main type 0x40 with typeElectronic 2 and subType 1 gives 76.
                if (subType == 0x01) {
                    modeType = 76;
                } else if (subType == 0x02) {
                    modeType = 83;
                } else if (subType == 0x03) {
                    modeType = 83;
                }else if (subType == 0x02) {
                    modeType = 83;
                }else if (subType == 0x03) {
                    modeType = 83; }
                else {
                    modeType = 0;
                }
            } else if (typeElectronic == 0x03) {
                modeType = 67;
            } else if (typeElectronic == 0x05) {
                modeType = 67;
            } else if (typeElectronic == 0x08) {
                modeType = 67;
            } else if (typeElectronic == 0x06) {
                modeType = 67;
            } else {
                modeType = 0;
            }
        } else if ((mainType >= 0x42) && (mainType <= 0x44)) {
            if (typeElectronic == 0x45) {
                modeType = 76;
            } else if (typeElectronic == 0) {
                modeType = 88;
            } else if (typeElectronic == 1) {
                modeType = 75;
            } else if (typeElectronic == 2) {
                modeType = 65;
            } else if (typeElectronic == 3) {
                modeType = 85;
            } else if (typeElectronic == 4) {
                modeType = 76;
            } else if (typeElectronic == 5) {
                modeType = 80;
            } else if (typeElectronic == 6) {
                modeType = 86;
            } else if (typeElectronic == 7) {
                modeType = 0x72;
            } else if (typeElectronic == 8) {
                modeType = 0x73;
            } else if (typeElectronic == 9) {
                // The byte cast makes 0x89..0x8B negative ints (-119..-117). int2byte narrows them
                // back to 0x89..0x8B on the wire.
                modeType = (byte) 0x89;
            } else if (typeElectronic == 10) {
                modeType = (byte) 0x8A;
            } else if (typeElectronic == 11) {
                modeType = (byte) 0x8B;
            } else {
                modeType = 0;
            }
        } else if (mainType == 0x16) {  //22
            modeType = 83;
        } else if (mainType == 0x18) {  //24
            modeType = 76;
        } else if (mainType == 0x3e7) {  //999
            modeType = 00;
        } else if (mainType == 0x1B) {  //27
            modeType = 67;
        } else if (mainType == 0x1C) {  //28
            modeType = 77;
        } else {
            modeType = 0;
        }
        Log.e(TAG, "getThreatTypeForDetector: " + modeType );
        return modeType;
    }


    /**
     * Counterpart that returns a byte and also sets displayMessage. The initial (byte)0x85, which
     * is -123, survives only for main types 0x42..0x44 with typeElectronic 0x45 or 0x04, and for
     * main type 0x45. Every other unmatched input gives 0.
     */
    public static byte getThreatTypeForDetectorEscort(int mainType, int typeElectronic, int subType) {
        int modeType = (byte) 0x85;
        if ((mainType == 0x40) || (mainType == 0x41) || (mainType == 0x50)) {
            if (typeElectronic == 0x01) {
                modeType = (byte) 0x86;
                displayMessage = "Live Cop";
            } else if (typeElectronic == 0x02) {
                if (subType == 0x01) {
                    displayMessage = "RedLight";
                    modeType = 3;
                } else if (subType == 0x02) {
                    displayMessage = "SpeedCamera";
                    modeType = 2;
                } else if (subType == 0x03) {
                    modeType = (byte) 0x87;
                    displayMessage = "MobileCamera";
                } else
                    modeType = 0;
            } else if (typeElectronic == 0x05) {
                modeType = (byte) 0x8F;
                displayMessage = "Other";
            } else if (typeElectronic == 0x08) {
                modeType = (byte) 0x90;
                displayMessage = "Other";
            } else if (typeElectronic == 0x06) {
                modeType = (byte) 0x91;
                displayMessage = "Other";
            } else if (typeElectronic == 0x07) {
                modeType = (byte) 0x92;
                displayMessage = "Other";
            } else if (typeElectronic == 0x04) {
                modeType = (byte) 0x93;
                displayMessage = "Other";
            } else if (typeElectronic == 0x03) {
                displayMessage = "Other";
                modeType = 0x04;
            } else
                modeType = 0;
        } else if ((mainType >= 0x42) && (mainType <= 0x44)) {
            if (typeElectronic == 0x45) {
                displayMessage = "Live Lsr";
            } else if (typeElectronic == 0x00) {
                modeType = (byte) 0x80;
                displayMessage = "Live X";
            } else if (typeElectronic == 0x01) {
                modeType = (byte) 0x82;
                displayMessage = "Live K";
            } else if (typeElectronic == 0x02) {
                modeType = (byte) 0x83;
            } else if (typeElectronic == 0x03) {
                displayMessage = "Live Ka";
                modeType = (byte) 0x81;
            } else if (typeElectronic == 0x04) {
                displayMessage = "Live Lsr";
            } else if (typeElectronic == 0x05) {
                displayMessage = "Live Cop";
                modeType = (byte) 0x84;
            } else if (typeElectronic == 0x06) {
                displayMessage = "Live Cop";
                modeType = 0x56;
            } else if (typeElectronic == 0x07) {
                modeType = 0x72;
            } else if (typeElectronic == 0x08) {
                modeType = (byte) 0x88;
            } else if (typeElectronic == 0x09) {
                modeType = (byte) 0x89;
            } else if (typeElectronic == 0x0A) {
                modeType = (byte) 0x8A;
            } else if (typeElectronic == 0x0B) {
                modeType = (byte) 0x8B;
            } else
                modeType = 0;
        } else if (mainType == 0x16) {  //22
            displayMessage = "SpeedCam";
            modeType = 0x02;
        } else if (mainType == 0x18) {  //24
            displayMessage = "RedLight";
            modeType = 0x03;
        } else if (mainType == 0x45) { // 69
            displayMessage = "Live Lsr";
        } else if (mainType == 0x3e7) {  //999
            modeType = 00;
        } else if (mainType == 0x1B) {  //27
            modeType = 0x04;
        } else if (mainType == 0x1C) {  //28
            modeType = 0x01;
        } else if (mainType == 0x1D) {  //29
            modeType = 0x09;
        } else if (mainType == 0x1E) {  //30
            modeType = 0x0B;
        } else if (mainType == 0x1F) {  //31
            modeType = 0x05;
        } else if (mainType == 0x20) {  //32
            modeType = 0x06;
        } else {
            modeType = 0;
        }

        Log.e(TAG, "getThreatTypeForDetectorEscort: " + modeType );
        return (byte) modeType;
    }

    /**
     * Returns a level code for a threat. Main type 999 gives 76. Main types below 0x42 use the
     * mapped detector type: 'C' and 'M' give 77, while 'D', 'H', 'Z' and the listed codes give 72;
     * anything else falls back to age. From 0x42 up, age alone decides: 0 gives 77, 1 gives 72 and
     * other values give 78. The age is cast to int before comparing.
     */
    public static int threatLevelForDetector(int threatType, int detThreatType, long threatAge, int qualifier2) {
        int threatlvlstate;
        if (threatType == 0x3e7) {
            threatlvlstate = 76;
        } else if (threatType < 0x42) {
            if (detThreatType == 0x43)
                threatlvlstate = 77;
            else if (detThreatType == 0x44)
                threatlvlstate = 72;
            else if (detThreatType == 0x48)
                threatlvlstate = 72;
            else if (detThreatType == 0x4D)
                threatlvlstate = 77;
            else if (detThreatType == 0x5A)
                threatlvlstate = 72;
            else if ((detThreatType == 0x4C) || (detThreatType == 0x53) || (detThreatType == 0x50) || (detThreatType == 0x0A)
                    || (detThreatType == 0x0B) || (detThreatType == 0x09) || (detThreatType == 0x05) || (detThreatType == 0x06)) {
                threatlvlstate = 72;
            } else {
                // Example: threatType 0x40 with mapped type 0x41 and age 1 gives 72.
                int typeThreat = (int) threatAge;
                if (typeThreat == 0) {
                    Logger.d("threatlevel", "threatlevel77");
                    threatlvlstate = 77;
                } else if (typeThreat == 1) {
                    Logger.d("threatlevel", "threatlevel77");
                    threatlvlstate = 72;
                } else {
                    threatlvlstate = 78;
                }
            }
        } else {
            int typeThreat = (int) threatAge;

            if (typeThreat == 0) {
                Logger.d("threatlevel", "threatlevel77");
                threatlvlstate = 77;
            } else if (typeThreat == 1) {
                Logger.d("threatlevel", "threatlevel77");
                threatlvlstate = 72;
            } else {
                threatlvlstate = 78;
            }
        }
        return threatlvlstate;
    }

    /**
     * Writes num as three ASCII digits into bytesA[0..2]: 275 gives '2','7','5' and 7 gives
     * '0','0','7'. A null array, an array shorter than 3, or a number outside 0..999 leaves bytesA
     * untouched.
     */
    public static void intToAsciiBytes(int num, byte[] bytesA) {
        if (bytesA == null || bytesA.length < 3) {
            return;
        }
        if (num < 0 || num > 999) {
            return;
        }
        int hund = num / 100;
        int rem = num - hund * 100;
        int tens = rem / 10;
        bytesA[0] = (byte) (0x30 + hund);
        bytesA[1] = (byte) (0x30 + tens);
        bytesA[2] = (byte) (0x30 + (rem - tens * 10));
    }

    /**
     * Returns (angleToCamera - arrowdirection) mod 360, halved. 350 and 10 give 20, then 10. 10
     * and 350 give 340, then 170. Results from 128 to 179 wrap to negative bytes, so the receiver
     * must read the byte as unsigned.
     */
    public static byte headingEscort(int arrowdirection, int angleToCamera){
        double x = arrowdirection;
        double y = angleToCamera;
        double dx_arc;
        double dx;
        // When the camera angle is not below the arrow direction and within 180 degrees, the raw
        // difference is kept. When the arrow direction is larger, y - x is negative and gets 360
        // added below.
        if (x <= y) {
            dx_arc = y - x;
            if (Math.abs(dx_arc) <= 180) {
                dx = dx_arc;
            } else {
                dx_arc =  y - 360;
                dx = dx_arc - x;
            }
        } else {
            dx = y - x;
        }
        if (dx < 0) {
            dx += 360;
        }

        if (dx < 0) {
            dx += 360;
        }
        dx = dx / 2;
        return (byte) dx ;
    }


  /**
   * Returns a heading chosen by the string. The first case repeats headingEscort but keeps the
   * int, so 10 and 350 give 170 rather than the byte -86. The second case folds arrowdirection
   * once into 0..359, which covers inputs from -360 to 719; angleToCamera plays no part there. Any
   * other string returns arrowdirection unchanged, and a null string throws from the switch.
   */
  public static int headingCalculation(int arrowdirection, int angleToCamera,String Companyname){

        int bearing = arrowdirection;
        switch (Companyname) {
            case "escort": {
                double x = arrowdirection;
                double y = angleToCamera;
                double dx_arc;
                double dx;
                if (x <= y) {
                    dx_arc = y - x;
                    if (Math.abs(dx_arc) <= 180) {
                        dx = dx_arc;
                    } else {
                        dx_arc = y - 360;
                        dx = dx_arc - x;
                    }
                } else {
                    dx = y - x;
                }
                if (dx < 0) {
                    dx += 360;
                }
                if (dx < 0) {
                    dx += 360;
                }
                dx = dx / 2;
                bearing = (int) dx;
            }
            break;
            case "cobra": {
                int PcollisionDetectorAngle = arrowdirection;
                if (PcollisionDetectorAngle >= 360) {
                    PcollisionDetectorAngle -= 360;
                }
                if (PcollisionDetectorAngle < 0) {
                    PcollisionDetectorAngle += 360;
                }
                bearing = PcollisionDetectorAngle;
            }
            break;
        }
        return bearing;
    }

    /**
     * Reads three ASCII digits from [11..13] as tenths of a volt. '1','2','5' gives (100 + 20 +
     * 53) - 48 = 125, which becomes 12.5.
     */
    private double getBatteryVoltage(int[] massage) {
        return (double) (((((massage[11] - 48) * 100) + ((massage[12] - 48) * 10)) + massage[13]) - 48) / 10.0d;
    }

    /**
     * Runs receive on an AsyncTask worker. Any exception is logged and reported as "Interrupted",
     * and onPostExecute ignores the result.
     */
    public class LongOperation extends AsyncTask<byte[], Void, String> {
        @Override
        protected String doInBackground(byte[]... params) {
            try {
                Logger.d("recieved", "Long Operation Packet");
                receive(params[0]);
                return "Executed";
            } catch (Exception e) {
                Log.e("LongOperation", "Interrupted", e);
                return "Interrupted";
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Queues the array for receive on one background thread, which is created on first use.
     */
    public void receiveNew(final byte[] DownloadedByte) {
        Logger.d("recieved", "receiveNew()");
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                receive(DownloadedByte);
            }
        });
    }

    /**
     * Routes incoming bytes. Unless BTData.isEscortDevice() holds, the array is framed and parsed
     * under the rxBuffer lock; otherwise it is posted whole to mHandler.
     */
    public void receive(final byte[] DownloadedByte) {
        Logger.i(TAG, "CL: receiveBTPacket() !!!");
        if (!(BTData.isEscortDevice())) {
            synchronized (rxBuffer) {
                StringBuffer sb = new StringBuffer();
                // Input is parsed as consecutive 32-byte frames, each one when its index 31 is
                // reached. A shorter trailing frame is stored but never parsed.
                for (int j = 0; j < DownloadedByte.length; ++j) {
                    int k = j % 32;
                    // Look for '$' head
                    if (DownloadedByte[j - k] != '$') {
                        return;
                    }
                    // Each frame overwrites the previous one's slots in place, so rxBuffer holds
                    // at most one frame at a time.
                    rxBuffer[k] = DownloadedByte[j];
                    sb.append(String.format("%02x ", DownloadedByte[j]));
                    // check for tail 0x8D
                    if (k == 31) {
                        Logger.i(TAG, "CL: rx Packet = " + sb);
                        // Comparing hex text avoids the sign issue: the tail byte reads -115 as a
                        // Java byte but formats as "8d". Writing 141 back lets the rxBuffer[31] ==
                        // 141 test in parseBTPacket pass. A wrong tail drops the rest of the
                        // array.
                        if ((String.format("%02x ", DownloadedByte[j])).equals(String.format("%02x ", 141))) {
                            Logger.i(TAG, "CL: got tail !!!");
                            rxBuffer[k] = 141;
                        } else {
                            return;
                        }
                        // The parse runs while this thread still holds the rxBuffer lock taken
                        // above. parseBTPacket locks it again, which Java allows for the same
                        // thread.
                        parseBTPacket();
                    }
                }
            }
        } else {
            // Records this chunk's length; the array is then posted as-is, with no framing or
            // checksum check.
            bytes = DownloadedByte.length;
            Log.d("RadarResponse", bytesToString(DownloadedByte));
            // Send the obtained bytes to the UI Activity
            if (mHandler != null)
                mHandler.obtainMessage(BtBle.MESSAGE_BT_READ, DownloadedByte.length, -1, DownloadedByte).sendToTarget();
        }
    }

    private String bytesToString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < bytes.length; ++j) {
            sb.append(String.format("%02x ", bytes[j]));
        }
        return sb.toString();
    }

    /**
     * Replaces the shared frame with a copy of the given array, which parseBTPacket then reads.
     */
    public void receive(int[] DownloadedByte) {
        synchronized (rxBuffer) {
            rxBuffer = DownloadedByte.clone();
        }
    }

    /**
     * Makes a single read call of up to 1024 bytes into rxBufferEscort, blocking until the stream
     * yields data.
     */
    public void receiveEscort(InputStream mmInStream) throws IOException {
        mmInStream.read(rxBufferEscort);
    }

    /**
     * Validates the frame in rxBuffer by its '$' head, its 141 tail and a checksum over [1..29].
     * For frames whose [2] is 0 or 'Z', it then dispatches on the mode letter at [4]. Invalid
     * frames are ignored without any message, and any exception inside is logged and ends the
     * parse.
     */
    public void parseBTPacket() {
        Logger.i(TAG, "CL: parseBTPacket() !!!");
        // For printing the rxBuffer
        StringBuffer sb = new StringBuffer();
        try {
            for (int j = 0; j < rxBuffer.length; ++j) {
                sb.append(String.format("%02x ", rxBuffer[j]));
            }
            Logger.i(TAG, "CL: Received rxBuffer = " + sb);
            // End printing

            synchronized (rxBuffer) {
                if ((rxBuffer[0] == 36)
                        && (rxBuffer[31] == 141)
                        && (rxBuffer[30] == calCheckSum(rxBuffer))) {

                    // Frames with any other value at [2] enter this block, so none of the mode
                    // branches below handle them.
                    if ((rxBuffer[2] != 0) && (rxBuffer[2] != 90)) {
                        // This condition can never hold, since rxBuffer[2] is not 90 here
                        if ((rxBuffer[2] != 19) && (rxBuffer[2] != 68)
                                && (rxBuffer[2] == 90) && (rxBuffer[4] != 82) && (rxBuffer[4] == 65)) {
                            if (rxBuffer[5] == 118) {
                                Logger.i(TAG, "volume changed from alert:" + Integer.toString(rxBuffer[6]));
                                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name(), rxBuffer[6]);
                                return;
                            }
                            if ((DetectorData.getModelNum().startsWith("S") && !DetectorData.getModelNum().contains("SPX"))
                                    || PersistentStoreHelper.getVoiceModeSetting().equals(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                                AlertAudioManager.playAlertInstructionAndAcknowledge(rxBuffer[5], rxBuffer[6], rxBuffer[7], DetectorData.getModelNum());
                            }
                            CobraLocationManager.getInstance().finishSpeedAlert();
                            Logger.i(TAG, "start radar alert");
                            Logger.i(TAG, "CL: radar alert type = " + rxBuffer[5]);
                            float frequency = 0;
                            Intent notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
                            notificationIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), rxBuffer[5]);
                            notificationIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), rxBuffer[6]);
                            if (rxBuffer[5] == 0x58 || rxBuffer[5] == 0x4B || rxBuffer[5] == 0x41 || rxBuffer[5] == 0x73 || rxBuffer[5] == 0x55 || rxBuffer[5] == 0x50 || rxBuffer[5] == 0x56 || rxBuffer[5] == (byte) 0x89 || rxBuffer[5] == (byte) 0x8A || rxBuffer[5] == (byte) 0x8B || rxBuffer[5] == 0x62) {
                                int[] freqAsciiFromPacket = new int[3];
                                for (int j = 0; j < 3; j++) {
                                    int temp = rxBuffer[8 + j];
                                    if (temp < 0) {
                                        freqAsciiFromPacket[j] = 256 + temp;
                                    } else {
                                        freqAsciiFromPacket[j] = temp;
                                    }
                                }
                                long out = freqAsciiFromPacket[0] * 0x100 * 0x100 + freqAsciiFromPacket[1] * 0x100 + freqAsciiFromPacket[2];
                                frequency = out;
                                Logger.i(TAG, "CL: RADAR_ALERT_FREQUENCY  = " + frequency);
                                if (out > 0) {
                                    notificationIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), frequency);
                                }
                            }
                            Threat.UpdateRadarThreatEscort(rxBuffer[5], rxBuffer[6], frequency);
                            Logger.i(TAG, "CL: RADAR_ALERT_STRENGTH  = " + rxBuffer[5]);
                            Logger.i(TAG, "CL: Alert Packet Sequence Number  = " + rxBuffer[28]);
                            Logger.i(TAG, "CL: Alert Number of Packet = " + rxBuffer[29]);
                            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                        }
                    } else if (rxBuffer[4] == 82) { // ACKNOWLEDGEMENT_MODE 'R'
                        if (rxBuffer[5] == 73) { // 'I' identification
                            Logger.d(TAG, "Identification packet");
                            StringBuffer modelNumBuffer = new StringBuffer();
                            // The model number is built from [11..21], skipping zero and negative
                            // slots so that padding does not reach the string.
                            for (int i = 11; i < 22; i++) {
                                // rx model number 11-21
                                if (rxBuffer[i] > 0) {
                                    char ch = (char) rxBuffer[i];
                                    modelNumBuffer.append(ch);
                                }
                            }
                            Logger.e(TAG, "Model number is:" + modelNumBuffer.substring(0));
                            // A repeated identification for the same model while searching is
                            // already 4 returns here, so the settings below are not applied again.
                            if (DetectorData.getModelNum().equals(modelNumBuffer.substring(0)) && DetectorData.getSearching() == 4) {
                                return;
                            }
                            DetectorData.setModelNum(modelNumBuffer.substring(0));
                            FlurryManager.postFlurryradardetectorconnected(modelNumBuffer.substring(0));
                            DetectorData.setSearching(4);
                            StringBuffer fwNumBuffer = new StringBuffer();
                            for (int i = 22; i <= 29; i++) {
                                // rx fw number 22-29
                                char ch = (char) (rxBuffer[i]);
                                fwNumBuffer.append(ch);
                            }
                            DetectorData.setFWNum(fwNumBuffer.toString());
                            // Saved before the all-settings response overwrites the stored
                            // settings, so that response can tell whether city mode changed.
                            oldCityDetectorSetting = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());

                            // Model numbers containing "9200" get two settings forced and
                            // speed-based settings pushed. If the saved city value is 67 or 72,
                            // they also switch to auto city mode.
                            if (modelNumBuffer.toString().contains("9200")) {
                                CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.setSetting(113);
                                CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.setSetting(102);
                                CobraLocationManager.getInstance().initSpeedBasedSettingsToDetector();

                                if (oldCityDetectorSetting == 67 || oldCityDetectorSetting == 72) {
                                    DetailedCityModeHelper.setAutoCityHW();
                                }
                            }

                            // Strict models force one setting. A saved city value of 67, 72 or 77
                            // turns automatic sensitivity on.
                            if (DetectorData.isStrictiRAD()) {
                                CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.setSetting(113);
                                if (oldCityDetectorSetting == 67 || oldCityDetectorSetting == 72
                                        || oldCityDetectorSetting == 77) {
                                    DetailedCityModeHelper.setSensitivityAuto(true);
                                }
                            }
                            issettingresponse = false;
                            // Notify About Connection
                            Intent notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
                            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                            return;
                        } else if (rxBuffer[5] == 83) { // 'S' all settings
                            issettingresponse = true;
                            Logger.e(TAG, "=========GET ALL SETTINGS packet response=========");
                            String strSettings = "All settings: ";
                            try {
                                for (int j = 0; j < 32; j++) {
                                    strSettings = strSettings + " rx[" + Integer.toString(j) + "]" + (char) rxBuffer[j] + " ";
                                }
                            } catch (Exception e) {
                                // Ignore
                            }
                            Logger.i(TAG, strSettings);


                            // Turns [7] into an 8-character binary string: 0x10 gives "00010000",
                            // whose index 3 is '1'. For a strict model, the DETAIL_INFO setting
                            // takes that bit instead of its own byte.
                            String str = String.format("%8s", Integer.toBinaryString(rxBuffer[7] & 0xFF)).replace(' ', '0');
                            final int numberOfAvailableSettings = CommunicationProtocol.DetectorSettings.values().length;
                            int[] detectorSettings = new int[numberOfAvailableSettings];
                            // Reads one byte per enum constant, in declaration order, starting at
                            // [11]. The enum must have at most 21 constants for these reads to
                            // stay within the 32 slots.
                            for (int j = 0; j < numberOfAvailableSettings; j++) {
                                // settings start at offset 11 of the response
                                detectorSettings[j] = rxBuffer[11 + j];

                                if (DetectorData.isStrictiRAD() && CommunicationProtocol.DetectorSettings.values()[j] == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO) {
                                    detectorSettings[j] = Integer.parseInt(str.charAt(3) + "");
                                }
                            }
                            PersistentStoreHelper.setAllDetectorSettings(detectorSettings);
                            Logger.i(TAG, "CL: currentCityDetectorSetting = " + oldCityDetectorSetting);
                            Logger.i(TAG, "CL: newCityDetectorSetting = " + detectorSettings[0]);

                            // Only update GUI City setting if it has been changed by GET_ALL_SETTINGS response received from detector
                            if (detectorSettings[0] != oldCityDetectorSetting) {
                                Logger.i(TAG, "Update city mode UI msg sent");
                                Intent notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name());
                                LocalBroadcastHelper.sendDelayedLocalBroadcast(500, notificationIntent);
                            }
                        } else if (rxBuffer[5] == 77) { // MENU_MODE 'M'
                            Log.e(TAG, "parseBTPacket: " + rxBuffer[5]);
                            // MUTE BUTTON PRESS ALERT
                            Intent notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.MUTE_ALERT_RCVD.name());
                            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                        }
                    } else if (rxBuffer[4] == 67) { // COMMAND_MODE 'C'
                        Logger.i(TAG, "received DIR_IRAD_MOB_COMMAND_MODE");

                        // Command ids 'A', 'C', 'R' and 'S' each send a report at the current
                        // position, used as both the start and end point. They differ only in the
                        // two arguments after 64. Without a location nothing is sent, and report
                        // failures are swallowed.
                        if (rxBuffer[5] == 65) {
                            Location location = CobraLocationManager.getInstance()
                                    .getCurrentLocation();
                            if (location != null) {
                                try {
                                    TLTServerHelper.getInstance()
                                            .ThreatVectorReport(location.getLatitude(),
                                                    location.getLongitude(), location.getLatitude(),
                                                    location.getLongitude(),
                                                    64,
                                                    3,
                                                    0,
                                                    0,
                                                    (int) (location.getBearing()),
                                                    1,
                                                    2,
                                                    0.0F,
                                                    0,
                                                    "Android");
                                } catch (Exception e) {
                                    // Ignore
                                }
                            }
                        } else if (rxBuffer[5] == 67) {
                            Location location = CobraLocationManager.getInstance()
                                    .getCurrentLocation();
                            if (location != null) {
                                try {
                                    TLTServerHelper.getInstance()
                                            .ThreatVectorReport(location.getLatitude(),
                                                    location.getLongitude(), location.getLatitude(),
                                                    location.getLongitude(),
                                                    64,
                                                    2,
                                                    1,
                                                    0,
                                                    (int) location.getBearing(),
                                                    1,
                                                    2,
                                                    0.0F,
                                                    0,
                                                    "Android");
                                } catch (Exception e) {
                                    // Ignore
                                }
                            }
                        } else if (rxBuffer[5] == 82) {
                            Location location = CobraLocationManager.getInstance()
                                    .getCurrentLocation();
                            if (location != null) {
                                try {
                                    TLTServerHelper.getInstance()
                                            .ThreatVectorReport(location.getLatitude(),
                                                    location.getLongitude(), location.getLatitude(),
                                                    location.getLongitude(),
                                                    64,
                                                    1,
                                                    0,
                                                    0,
                                                    (int) location.getBearing(),
                                                    1,
                                                    2,
                                                    0.0F,
                                                    0,
                                                    "Android");
                                } catch (Exception e) {
                                    // Ignore
                                }
                            }
                        } else if (rxBuffer[5] == 83) {
                            Location location = CobraLocationManager.getInstance()
                                    .getCurrentLocation();
                            if (location != null) {
                                try {
                                    TLTServerHelper.getInstance()
                                            .ThreatVectorReport(location.getLatitude(),
                                                    location.getLongitude(), location.getLatitude(),
                                                    location.getLongitude(),
                                                    64,
                                                    2,
                                                    2,
                                                    0,
                                                    (int) location.getBearing(),
                                                    1,
                                                    2,
                                                    0.0F,
                                                    0,
                                                    "Android");
                                } catch (Exception e) {
                                    // Ignore
                                }
                            }
                        } else if (rxBuffer[5] == 85) { // 'U' display information
                            Logger.i(TAG, "received DIR_IRAD_MOB_CMD_UPDATE_DISPLAY_INFORMATION");
                            // An 'o' at [6] means the detector has a display. The capability is
                            // set and the periodic update task is started unless one is still
                            // RUNNING. Any other value clears the capability.
                            if (rxBuffer[6] == 111) {
                                Logger.i(TAG, "received has display message");
                                Logger.i(TAG, "did not previously have display info");

                                DetectorData.setDisplayCapability(true);

                                if (updateScreenPeriodicallyTask != null && updateScreenPeriodicallyTask.getStatus() == AsyncTask.Status.RUNNING) {
                                    Logger.i(TAG, "updateScreenPeriodicallyTask was already running");
                                } else {
                                    Logger.i(TAG, "updateScreenPeriodicallyTask was null or cancelled. Restart");
                                    updateScreenPeriodicallyTask = null;
                                    // Now send periodic screen updates
                                    updateScreenPeriodicallyTask = new SendScreenPeriodicUpdatesAsyncTask();
                                    AsyncTaskCompat.executeParallel(updateScreenPeriodicallyTask, null);
                                }
                            } else {
                                Logger.i(TAG, "setDisplayCapability(false)");
                                DetectorData.setDisplayCapability(false);
                            }
                        } else if (rxBuffer[5] == 117) { // 'u'
                            Logger.i(TAG, "received UNSPECIFIED_USER_REPORT");
                        } else if (rxBuffer[5] == 100) { // 'd'
                            Intent notificationIntent;
                            // The broadcast depends on what is showing. A radar or LBA display
                            // gets a finish message plus an LBA cancel; otherwise a radar-zone
                            // cancel is sent.
                            if (AlertDisplayScreenSelector.getInstance().isRadarOrLbaAlertDisplayUp()) {
                                notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
                                CobraLocationManager.getInstance().cancelLBAAlert();
                            } else {
                                notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name());
                            }
                            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                        } else if (rxBuffer[5] == 114) { // 'r'
                            // 'r' and 'f' both send THREAT_UPDATE, with user_vote set to true and
                            // false respectively.
                            Intent notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.THREAT_UPDATE.name());
                            notificationIntent.putExtra("user_vote", true);
                            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                        } else if (rxBuffer[5] == 102) { // 'f'
                            Intent notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.THREAT_UPDATE.name());
                            notificationIntent.putExtra("user_vote", false);
                            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                        } else if (rxBuffer[5] == 109) { // 'm'
                            return;
                        }
                    } else if (rxBuffer[4] == 65) { // ALERT_MODE 'A'

                        // 'v' carries a new volume in [6]. It is stored and no alert is raised.
                        if (rxBuffer[5] == 118) {
                            Logger.i(TAG, "volume changed from alert:" + Integer.toString(rxBuffer[6]));
                            // Refresh UI
                            PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name(), rxBuffer[6]);
                            return;
                        }
                        // Audio plays for model numbers that start with "S" but do not contain the
                        // excluded three-letter string, or when the voice mode setting equals the
                        // phone option string.
                        if ((DetectorData.getModelNum().startsWith("S") && !DetectorData.getModelNum().contains("SPX"))
                                || PersistentStoreHelper.getVoiceModeSetting().equals(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                            AlertAudioManager.playAlertInstructionAndAcknowledge(rxBuffer[5], rxBuffer[6], rxBuffer[7], DetectorData.getModelNum());
                        }
                        // Any running speed alert is finished before the radar alert is broadcast.
                        CobraLocationManager.getInstance().finishSpeedAlert();

                        Logger.i(TAG, "start radar alert");
                        Logger.i(TAG, "CL: radar alert type = " + rxBuffer[5]);
                        Intent notificationIntent;
                        float frequency = 0;
                        notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
                        notificationIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), rxBuffer[5]);
                        notificationIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), rxBuffer[6]);
                        // Alert types that carry a frequency in [8..10]
                        if (rxBuffer[5] == 0x58 || rxBuffer[5] == 0x4B || rxBuffer[5] == 0x41 || rxBuffer[5] == 0x73 || rxBuffer[5] == 0x55 || rxBuffer[5] == 0x50 || rxBuffer[5] == 0x56 || rxBuffer[5] == (byte) 0x89 || rxBuffer[5] == (byte) 0x8A || rxBuffer[5] == (byte) 0x8B || rxBuffer[5] == 0x62) {
                            int[] freqAsciiFromPacket = new int[3];
                            for (int j = 0; j < 3; j++) {
                                int temp = rxBuffer[8 + j]; // for each byte in field
                                if (temp < 0) {
                                    freqAsciiFromPacket[j] = 256 + temp; // large values > 127 are neg ints
                                } else {
                                    freqAsciiFromPacket[j] = temp;
                                }
                            }
                            // [8..10] form an unsigned 24-bit big-endian number: 0x00, 0x5F, 0x28
                            // gives 95 * 256 + 40 = 24360. A zero result is still passed to
                            // UpdateRadarThreatEscort but left out of the broadcast.
                            long out = freqAsciiFromPacket[0] * 0x100 * 0x100 + freqAsciiFromPacket[1] * 0x100 + freqAsciiFromPacket[2];
                            frequency = out;
                            Logger.i(TAG, "CL: RADAR_ALERT_FREQUENCY  = " + frequency);
                            if (out > 0) {
                                notificationIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), frequency);
                            }
                        }
                        Threat.UpdateRadarThreatEscort(rxBuffer[5], rxBuffer[6], frequency);
                        Logger.i(TAG, "CL: RADAR_ALERT_STRENGTH  = " + rxBuffer[5]);
                        Logger.i(TAG, "CL: Alert Packet Sequence Number  = " + rxBuffer[28]);
                        Logger.i(TAG, "CL: Alert Number of Packets = " + rxBuffer[29]);
                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                    } else if (rxBuffer[4] == 78) {  // END_OF_RADAR_ZONE_ALERT ack 'N'
                        Logger.i(TAG, "finish radar alert");
                        Intent notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                        // A '1' (49) at [5] means [11..13] hold a voltage.
                        if (rxBuffer[5] == 49) {
                            DetectorData.setBatteryVoltage(getBatteryVoltage(rxBuffer));
                        }
                        // Update only each 0.25s
                        long timeNow = SystemClock.elapsedRealtime();
                        // The battery broadcast is sent even when no voltage was read, but at most
                        // once per 250 ms of elapsed realtime.
                        if (Math.abs(timeNow - lastBatteryUpdateTime) > 250) {
                            lastBatteryUpdateTime = timeNow;
                            notificationIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_UPDATE_BATTERY.name());
                            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(notificationIntent);
                        }
                    }
                }
            }
        } catch (Exception x) {
            // Any exception, including a read past the 32 slots, is only logged at debug level,
            // and the frame is dropped.
            Logger.d(TAG, "parseBTPacket : " + x.getMessage());
        }
    }



    /**
     * Reads from the stream on the calling thread until an exception, cutting each read into
     * packets that start at 0xF5 and posting each packet to mHandler. The data from the first read
     * is discarded. A packet split across two reads loses its tail, because bytes before the first
     * 0xF5 of a read are skipped. Any exception in the loop stops the Bluetooth manager and ends
     * the loop.
     */
    public void parseBTPacketEscort(InputStream mmInStream) {
        final byte[] buffer = new byte[1024];
        try {
            mmInStream.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            while (true) {
                try {
                    int bytes = mmInStream.read(buffer);
                    // A read that returns -1 at end of stream makes this constructor throw, which
                    // reaches the catch below.
                    StringBuffer sb = new StringBuffer(bytes);
                    for (int i = 0; i < bytes; i++) {
                        sb.append(String.format("%02x ", buffer[i]));
                    }
                    int j = 0;
                    // Skips to the first 0xF5 in this read; bytes before it are dropped.
                    while ((j < bytes) && (buffer[j] != (byte) 0xf5))
                        ++j;
                    int nextPackageIndex = j;
                    // Example: a read of F5 01 02 F5 03 04 05 posts F5 01 02 and then F5 03 04 05.
                    // A remainder shorter than 3 bytes, such as a lone F5 09 at the end, is not
                    // posted.
                    while ((nextPackageIndex < bytes) && ((bytes - nextPackageIndex) >= 3)) {
                        j = getNextPackageIndex(nextPackageIndex + 1, bytes, buffer);
                        int size = j - nextPackageIndex;
                        byte[] packBuffer = new byte[size];
                        for (int k = 0; k < size; k++) {
                            packBuffer[k] = buffer[nextPackageIndex + k];
                        }

                        sb = new StringBuffer(size);
                        for (int l4 = 0; l4 < size; l4++) {
                            sb.append(String.format("%02x ", packBuffer[l4]));
                        }

                        StringBuilder sbUpper = new StringBuilder();
                        for (int l3 = 0; l3 < size; l3++) {
                            sbUpper.append(String.format("%02X ", packBuffer[l3]));
                        }

                        // Send the obtained bytes to the UI Activity
                        if (mHandler != null)
                            mHandler.obtainMessage(BtBle.MESSAGE_BT_READ, size, -1, packBuffer).sendToTarget();
                        nextPackageIndex = j;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BTManager.stop(false);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the next 0xF5 at or after ret, or bytes when there is none, so the last
     * packet runs to the end of the read.
     */
    private int getNextPackageIndex(int ret, int bytes, byte[] buffer) {
        int i = ret;
        while ((i < bytes) && (buffer[i] != (byte) 0xf5))
            ++i;
        return i;
    }


/**
 * Returns 75 for the two mapped codes (byte)0x82 and (byte)0x83 and 0 for everything else. Because
 * the argument comes from a byte it is sign-extended, and the comparison uses the same negative
 * values, -126 and -125.
 */
public static byte getThreatTypeForLockoutDetectorEscort(int mainType) {
    int modeType = 0;
        if ((mainType == (byte) 0x82)||(mainType == (byte) 0x83)) {
            modeType = 75;
        }
        return (byte) modeType;
    }

    /**
     * Maps a signed angle to an ASCII digit. Angles from -30 to 30 give '5'; more negative angles
     * give '4' down to '1', and larger positive ones give '6' up to '9'. For example, -50 gives
     * '3' and 75 gives '8'. The character code is returned as an int.
     */
    public static int degreesFromHeadingEncoding(int iDirection) {
        byte ascB = 49;
        if (iDirection < 0) {
            if (iDirection >= -30) ascB = 0x35;
            else if (iDirection >= -45) ascB = 0x34;
            else if (iDirection >= -60) ascB = 0x33;
            else if (iDirection >= -90) ascB = 50;  //  '2';
            else ascB = 0x31;  // '1';
        } else {
            if (iDirection <= 30) ascB = 0x35;
            else if (iDirection <= 45) ascB = 54;
            else if (iDirection <= 60) ascB = 55;
            else if (iDirection <= 90) ascB = 56;
            else ascB = 0x39;
        }

        return (int) ascB;
    }


    // Normalize direction to the range of -180 (exclusive) to +180 where 0 degrees is straight.
    public static int normalizeCompassFromForwardDirection(int iDirection) {
        // Examples: 270 becomes -90, -180 becomes 180, and 540 becomes 180.
        int direction = iDirection;

        while (direction > 180) {
            direction -= 360;
        }
        while (direction <= -180) {
            direction += 360;
        }

        return direction;
    }

    /**
     * Folds any degree value into 0..359: -90 becomes 270 and 725 becomes 5.
     */
    public static int normalizeCompassDirection(int degrees) {
        int direction = degrees;

        while (direction >= 360) {
            direction -= 360;
        }
        while (direction < 0) {
            direction += 360;
        }

        return direction;
    }

}
