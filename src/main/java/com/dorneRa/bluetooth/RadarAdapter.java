/*
 * Builds the byte frames sent to a Bluetooth-connected radar detector and turns the frames it
 * sends back into RadarResponse objects. Each request method fills an array laid out as 0xF5, a
 * length byte counting every byte after itself (request code plus payload), the request code, then
 * the payload, and hands it to sendMessage, which writes only while BTManager reports a connected
 * state and UartService's flag is set. Incoming frames go through parseMessage, which checks the
 * header and length byte, then parsePacket, which switches on the code byte, checks the length for
 * that code, pushes settings data into the RadarSettingsManager singleton and wraps the result.
 * The unlock handshake leaves its payload bytes to native methods from the library loaded in the
 * static block. CSV logging of messages and locations turns on for the whole process once a
 * constructor finds a log folder in the public Documents directory, since the flag and file
 * references are static.
 */
package com.dorneRa.bluetooth;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.Utils;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.model.FirmwareDevice;
import com.dorneRa.model.FirmwareListItem;
import com.dorneRa.model.RadarAlert;
import com.dorneRa.model.RadarMarkedLocation;
import com.dorneRa.model.RadarModel;
import com.dorneRa.model.RadarStatus;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class RadarAdapter implements  RadarInterface {

    private static final String TAG = "RadarAdapter";
    /**
     * Arguments of the last displayLocation call that got past the duplicate check; a call whose
     * five values all match these is dropped. Because they start at zero and false, a very first
     * call with threat 0, distance 0, age 0, heading 0 and no flag is also dropped.
     */
    private byte m_prev_type = 0;
    private int m_prev_distance = 0;
    private int m_prev_age = 0;
    private int m_prev_heading = 0;
    private boolean m_prev_database = false;


    private static final int SMARTPHONE_KEY[] = {};
    private static final int SMARTCORD_KEY[] = {};

    private static final int SMARTCORD_KEY_0 = -1233902677;
    private static final int SMARTCORD_KEY_1 = 2071943582;
    private static final int SMARTCORD_KEY_2 = -2095160341;
    private static final int SMARTCORD_KEY_3 = 1398542981;
    private static final int SMARTPHONE_KEY_0 = -272224622;
    private static final int SMARTPHONE_KEY_1 = -77108661;
    private static final int SMARTPHONE_KEY_2 = -493271363;
    private static final int SMARTPHONE_KEY_3 = -105949749;


    /**
     * Runs once when the class is initialized; the three native methods at the end need this
     * library, and if it cannot be found the class fails to initialize with UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("escort-jni");
    }

    private static int SAVED_UNLOCK_KEY_0;
    private static int SAVED_UNLOCK_KEY_1;

    /**
     * Digit lookup for bytesToHex: a nibble value 0-15 indexes straight to its upper-case hex
     * character.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Size limits for the two logs: once a file is larger than its limit, the next write opens it
     * without append, which truncates it, so the log restarts instead of growing past about the
     * limit plus one line.
     */
    private static final long MAX_LOG_FILE_SIZE = 1 * 1024 * 1024; //file size 1 MB
    private static final long MAX_LOCATION_LOG_FILE_SIZE = 4 * 1024 * 1024;



    /**
     * Static and false until a constructor finds the log folder, after which it stays true for the
     * process; it gates WriteMessageLog and the alert trace lines in parsePacket.
     */
    private static boolean DEBUG_MODE = false;


    /**
     * Set only by the constructor when the log folder exists; both log file references stay null
     * until then.
     */
    private static File mLogFile = null;

    private static File mLocationLogFile = null;

    RadarResponse rget;


    /**
     * Turns a request code into a readable name for the message log by testing it against each
     * RadarRequest value in turn; the first match wins, and a code matching none of them falls to
     * the final else. WriteMessageLog passes a frame's code byte here.
     */
    public static String getFriendlyRequestName(int request) {
        if (request == RadarRequest.LOCK_REQUEST.value()) {
            return "LOCK_REQUEST";
        } else if (request == RadarRequest.UNLOCK_REQUEST.value()) {
            return "UNLOCK_REQUEST";
        } else if (request == RadarRequest.SETTINGS_INFORMATION.value()) {
            return "SETTINGS_INFORMATION";
        } else if (request == RadarRequest.SETTING_CHANGE.value()) {
            return "SETTING_CHANGE";
        } else if (request == RadarRequest.SETTINGS_REQUEST.value()) {
            return "SETTINGS_REQUEST";
        } else if (request == RadarRequest.SETTINGS_REQUEST.value()) {
            return "SETTINGS_REQUEST";
        } else if (request == RadarRequest.BAND_ENABLES_REQUEST.value()) {
            return "BAND_ENABLES_REQUEST";
        } else if (request == RadarRequest.FLASH_UTILIZATION.value()) {
            return "FLASH_UTILIZATION";
        } else if (request == RadarRequest.FLASH_ERASE.value()) {
            return "FLASH_ERASE";
        } else if (request == RadarRequest.VERSION_REQUEST.value()) {
            return "VERSION_REQUEST";
        } else if (request == RadarRequest.SHIFT_STATUS_REQUEST.value()) {
            return "SHIFT_STATUS_REQUEST";
        } else if (request == RadarRequest.SHIFTER_CONTROL.value()) {
            return "SHIFTER_CONTROL";
        } else if (request == RadarRequest.BAND_ENABLES_SUPPORTED.value()) {
            return "BAND_ENABLES_SUPPORTED";
        } else if (request == RadarRequest.BAND_ENABLES_DEFAULT.value()) {
            return "BAND_ENABLES_DEFAULT";
        } else if (request == RadarRequest.BRIGHTNESS.value()) {
            return "BRIGHTNESS";
        } else if (request == RadarRequest.SETTINGS_DEFAULTS.value()) {
            return "SETTINGS_DEFAULTS";
        } else if (request == RadarRequest.MARKED_LOCATION.value()) {
            return "MARKED_LOCATION";
        } else if (request == RadarRequest.MODEL_INFO_REQUEST.value()) {
            return "MODEL_INFO_REQUEST";
        } else if (request == RadarRequest.MARKER_ENABLES_REQUEST.value()) {
            return "MARKER_ENABLES_REQUEST";
        } else if (request == RadarRequest.MARKER_ENABLES_SET.value()) {
            return "MARKER_ENABLES_SET";
        } else if (request == RadarRequest.STATUS_REQUEST.value()) {
            return "";
        } else if (request == RadarRequest.MARKER_ENABLES_SUPPORTED.value()) {
            return "MARKER_ENABLES_SUPPORTED";
        } else if (request == RadarRequest.MARKER_ENABLES_DEFAULTS.value()) {
            return "MARKER_ENABLES_DEFAULTS";
        } else if (request == RadarRequest.GPS_EQUIPPED_REQUEST.value()) {
            return "GPS_EQUIPPED_REQUEST";
        } else if (request == RadarRequest.LOCKOUT_LIST.value()) {
            return "LOCKOUT_LIST";
        } else if (request == RadarRequest.DISPLAY_LENGTH.value()) {
            return "DISPLAY_LENGTH";
        } else if (request == RadarRequest.DISPLAY_MESSAGE.value()) {
            return "DISPLAY_MESSAGE";
        } else if (request == RadarRequest.PLAY_TONE.value()) {
            return "PLAY_TONE";
        } else if (request == RadarRequest.DISPLAY_CAPABILITIES.value()) {
            return "DISPLAY_CAPABILITIES";
        } else if (request == RadarRequest.MODEL_NUMBER_RESPONSE.value()) {
            return "MODEL_NUMBER_RESPONSE";
        } else if (request == RadarRequest.DISPLAY_LOCATION.value()) {
            return "DISPLAY_LOCATION";
        } else if (request == RadarRequest.MUTE.value()) {
            return "MUTE";
        } else if (request == RadarRequest.DISPLAY_CLEAR_LOCATION.value()) {
            return "DISPLAY_CLEAR_LOCATION";
        } else if (request == RadarRequest.POWER_DETECTOR_ON_OFF.value()) {
            return "POWER_DETECTOR_ON_OFF";
        } else if (request == RadarRequest.MODEL_NUMBER_REQUEST.value()) {
            return "MODEL_NUMBER_REQUEST";
        } else if (request == RadarRequest.UPDATE_APPROVAL_RESPONSE.value()) {
            return "UPDATE_APPROVAL_RESPONSE";
        } else if (request == RadarRequest.LIVE_ALERT.value()) {
            return "LIVE_ALERT";
        } else if (request == RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_REQUEST.value()) {
            return "BLUETOOTH_PROTOCOL_UNLOCK_REQUEST";
        } else if (request == RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE.value()) {
            return "BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE";
        } else if (request == RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_STATUS.value()) {
            return "BLUETOOTH_PROTOCOL_UNLOCK_STATUS";
        } else if (request == RadarRequest.BLUETOOTH_CONNECTION_DELAY_REQUEST.value()) {
            return "BLUETOOTH_CONNECTION_DELAY_REQUEST";
        } else if (request == RadarRequest.BLUETOOTH_CONNECTION_DELAY_SET.value()) {
            return "BLUETOOTH_CONNECTION_DELAY_SET";
        } else if (request == RadarRequest.BLUETOOTH_SERIAL_NUMBER_REQUEST.value()) {
            return "BLUETOOTH_SERIAL_NUMBER_REQUEST";
        } else if (request == RadarRequest.SPEED_LIMIT_UPDATE.value()) {
            return "SPEED_LIMIT_UPDATE";
        } else if (request == RadarRequest.ACTUAL_SPEED_UPDATE.value()) {
            return "ACTUAL_SPEED_UPDATE";
        } else if (request == RadarRequest.OVERSPEED_LIMIT_DATA.value()) {
            return "OVERSPEED_LIMIT_DATA";
        } else if (request == RadarRequest.DISABLE_ENABLE_RADAR.value()) {
            return "DISABLE_ENABLE_RADAR";
        } else {
            return "UNKOWN";
        }
    }

    /**
     * The folder check runs only while DEBUG_MODE is false, so once a constructor has found the
     * folder later instances skip it and no more header lines are written; until then every new
     * instance checks again.
     */
    public RadarAdapter() {



        if(!DEBUG_MODE)
        {
            // This constructor does not create the folder, so logging stays off until it exists on
            // the device.
            File pdfFolder = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

            File outputDir = new File(pdfFolder, "EscortLogs");

            if (outputDir.exists())
            {
                mLogFile = new File(outputDir, "CedarRadarMessageLog.csv");
                mLocationLogFile = new File(outputDir, "LocationLog.csv");
                DEBUG_MODE = true;

                // A header line goes only into a log file that already exists; the write methods
                // create the file when they first open it, so the first run's file gets no header.
                if(mLogFile.exists())
                {
                    RadarAdapter.WriteMessageLog(null, "Brand: " + Build.BRAND+ "," + "Product: " + Build.PRODUCT + "," + "Model: " + Build.MODEL + "" + Build.VERSION.RELEASE + "," + "App: " + "5.1.77");
                }

                if(mLocationLogFile.exists())
                {
                    RadarAdapter.WriteLocationLog( "Brand: " + Build.BRAND+ "," + "Product: " + Build.PRODUCT + "," + "Model: " + Build.MODEL + "" + Build.VERSION.RELEASE + "," + "App: " + "5.1.77");
                }
            }
        }
    }

    /**
     * Does nothing unless DEBUG_MODE is set. A frame of at least 3 bytes is split into its three
     * header bytes and a payload that is rendered by bytesToHex, and the tag is extended with a
     * name for the code byte; null or shorter data logs only the time fields and tag. Any
     * exception from formatting or file I/O is caught and printed, so a logging failure does not
     * reach the caller.
     */
    public static void WriteMessageLog(byte[] data, String MessageTag)
    {
        if(!DEBUG_MODE)
        {
            return;
        }
        try
        {
            Calendar cal = Calendar.getInstance();

            String dataline = "";

            if(data != null && data.length >= 3)
            {
                // Payload is everything after the 0xF5, length and code bytes; for a 3-byte frame
                // this is an empty array.
                byte[] message = new byte[data.length - 3];

                System.arraycopy(data, 3, message, 0, message.length);

                if(MessageTag.contains(""))
                {
                    // Builds a RadarResponse only to borrow its name for the code byte data[2].
                    MessageTag = MessageTag + ":" + new RadarResponse(data[2], null).getFriendlyName();
                }
                else if(MessageTag.contains(""))
                {
                    MessageTag = MessageTag + ":" + getFriendlyRequestName(data[2]);
                }

                dataline = String.format("", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND), MessageTag, data[0], data[1], data[2], bytesToHex(message));
            }
            else
            {

                dataline = String.format("", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND), MessageTag);
            }

            FileOutputStream fOut;
            // Rotation: FileOutputStream without the append flag truncates the file to zero before
            // this line is written.
            if (mLogFile.length() > MAX_LOG_FILE_SIZE) {
                fOut = new FileOutputStream(mLogFile);
            } else {
                fOut = new FileOutputStream(mLogFile, true);
            }
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            //append text to file..
            myOutWriter.append(dataline);

            // Closing the writer flushes its buffered, encoded text into the file stream; without
            // it the appended line could remain in the writer's buffer and be lost.
            myOutWriter.close();
            fOut.flush();
            fOut.close();
            Logger.d("File Packets", "data " + dataline);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same line layout and rotation as the message log, with a 4 MiB limit. It does not test
     * DEBUG_MODE; if the constructor never set mLocationLogFile, the length call throws and the
     * catch below absorbs it, so nothing is written.
     */
    public static void WriteLocationLog(String MessageTag)
    {
        try
        {
            Calendar cal = Calendar.getInstance();

            String dataline = String.format("", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND), MessageTag);


            FileOutputStream fOut;

            if (mLocationLogFile.length() > MAX_LOCATION_LOG_FILE_SIZE)
            {
                fOut = new FileOutputStream(mLocationLogFile);
            } else
            {
                fOut = new FileOutputStream(mLocationLogFile, true);
            }
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            //append text to file..
            myOutWriter.append(dataline);

            myOutWriter.close();
            fOut.flush();
            fOut.close();
            Logger.d("File Packets", "data " + dataline);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Emits five characters per byte, "0x", two hex digits and a comma, so {0xF5, 0x01} becomes
     * "0xF5,0x01," with the trailing comma kept. Masking with 0xFF drops the sign, so 0xF5 (-11 as
     * a byte) becomes 245 and indexes 'F' and '5'. The array must be non-null, since its length is
     * read before the try.
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 5];
        int j = 0;
        try {
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                hexChars[j++] = '0';
                hexChars[j++] = 'x';
                hexChars[j++] = HEX_ARRAY[v >>> 4];
                hexChars[j++] = HEX_ARRAY[v & 0x0F];
                hexChars[j++] = ',';
            }
        }
        catch (Exception e)
        {
        }
        return new String(hexChars);
    }

    /**
     * Sends a zero-length array; sendMessage writes nothing for an empty message, so only the log
     * line results.
     */
    @Override
    public void init() {

        byte[] message = new byte[0];
        sendMessage(message, "Init");
    }

    @Override
    public void lockRequest() {
        // Smallest request frame: the length byte 1 counts just the request code that follows it.
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.LOCK_REQUEST.value();
        sendMessage(message, "lockRequest");
    }

    @Override
    public void unlockRequest() {
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.UNLOCK_REQUEST.value();
        sendMessage(message, "unlockRequest");
    }

    /**
     * Pending batch of 4-byte settings-information frames laid end to end for one write; null
     * means no batch is waiting. It is read and cleared both by the calls below and by the posted
     * runnable, with no locking.
     */
    private byte m_MergedSettingsInfoMessage[] = null;
    @Override
    public void settingsInformation(byte setting)
    {
        // Do the merging thing
        if (m_MergedSettingsInfoMessage == null) {
            // insert new message into MergedSettingsInfoMessage
            m_MergedSettingsInfoMessage = new byte[4];

            // A new batch starts with one frame and posts a single runnable to the main looper;
            // later calls in the same main-thread pass only append, and the runnable sends
            // whatever has built up.
            m_MergedSettingsInfoMessage[0] = (byte) 0xF5;
            m_MergedSettingsInfoMessage[1] = (byte) 0x02;
            m_MergedSettingsInfoMessage[2] = RadarRequest.SETTINGS_INFORMATION.value();
            m_MergedSettingsInfoMessage[3] = setting;

            // the caller asks for a pass's settings in one go on the main thread; once that pass
            // is over, send what was merged
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The null check covers a batch already flushed by the size cap. Example with
                    // six calls in one pass: calls 1-4 build 16 bytes, call 5 sends them and
                    // starts a second batch with its own runnable, call 6 appends; the first
                    // runnable then sends that 8-byte batch and clears it, and the second finds
                    // null and does nothing.
                    if (m_MergedSettingsInfoMessage != null) {
                        sendMessage(m_MergedSettingsInfoMessage, "settingsInformation");
                        m_MergedSettingsInfoMessage = null;
                    }
                }
            });
            return;

        } else if (m_MergedSettingsInfoMessage.length >= 16) {
            // send the merged messages and start over with this setting

            sendMessage(m_MergedSettingsInfoMessage, "settingsInformation");
            m_MergedSettingsInfoMessage = null;
            settingsInformation(setting);
        } else {
            // continue merging it in
            byte temp[] = new byte[4];

            temp[0] = (byte) 0xF5;
            temp[1] = (byte) 0x02;
            temp[2] = RadarRequest.SETTINGS_INFORMATION.value();
            temp[3] = setting;

            // concatenate the two
            byte combined[] = new byte[4 + m_MergedSettingsInfoMessage.length];
            System.arraycopy(m_MergedSettingsInfoMessage, 0, combined, 0, m_MergedSettingsInfoMessage.length);
            System.arraycopy(temp, 0, combined, m_MergedSettingsInfoMessage.length, 4);

            m_MergedSettingsInfoMessage = new byte[combined.length];
            System.arraycopy(combined, 0, m_MergedSettingsInfoMessage, 0, combined.length);
        }
    }

    /**
     * Payload is the setting id followed by its new value, so the length byte is 3.
     */
    @Override
    public void settingChange(byte setting, byte value) {
        byte[] message = new byte[5];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x03;
        message[2] = (byte) RadarRequest.SETTING_CHANGE.value();
        message[3] = setting;
        message[4] = value;
        sendMessage(message, "settingChange");
    }

    @Override
    public void settingsRequest() {

        // Payload is one zero byte, so the length byte is 2.
        byte[] message = new byte[4];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x02;
        message[2] = (byte) RadarRequest.SETTINGS_REQUEST.value();
        message[3] = 0x00;
        sendMessage(message, "settingsRequest");

    }

    /**
     * Six enable bytes in the order X, Ka, K, Laser, MRCD, LRCD; the length byte 7 counts them
     * plus the code.
     */
    @Override
    public void bandEnablesSet(byte X, byte Ka, byte K, byte Laser, byte MRCD, byte LRCD) {
        byte[] message = new byte[9];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x07;
        message[2] = (byte) RadarRequest.BAND_ENABLES_SET.value();
        message[3] = X;
        message[4] = Ka;
        message[5] = K;
        message[6] = Laser;
        message[7] = MRCD;
        message[8] = LRCD;
        sendMessage(message, "bandEnablesSet");
    }

    @Override
    public void bandEnablesRequest() {

        byte[] message = new byte[3];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.BAND_ENABLES_REQUEST.value();
        sendMessage(message, "bandEnablesRequest");

    }

    @Override
    public void bandEnablesSupported() {

        byte[] message = new byte[3];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.BAND_ENABLES_SUPPORTED.value();
        sendMessage(message, "bandEnablesSupported");
    }

    /**
     * The caller supplies latitude, longitude, direction and speed already split into bytes, and
     * this method only places them; 13 payload bytes plus the code give the length byte 14 and a
     * 16-byte frame, the same size parsePacket requires for a 0x87 reply.
     */
    @Override
    public void markedLocation(byte latitudeByte1, byte latitudeByte2,
                               byte latitudeByte3, byte latitudeByte4, byte longitudeByte1,
                               byte longitudeByte2, byte longitudeByte3, byte longitudeByte4,
                               byte directionByte1, byte directionByte2, byte speedByte1, byte speedByte2,
                               byte markerType) {
        byte[] message = new byte[16];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 14;
        message[2] = (byte) RadarRequest.MARKED_LOCATION.value();
        message[3] = latitudeByte1;
        message[4] = latitudeByte2;
        message[5] = latitudeByte3;
        message[6] = latitudeByte4;
        message[7] = longitudeByte1;
        message[8] = longitudeByte2;
        message[9] = longitudeByte3;
        message[10] = longitudeByte4;
        message[11] = directionByte1;
        message[12] = directionByte2;
        message[13] = speedByte1;
        message[14] = speedByte2;
        message[15] = markerType;
        Logger.d("SEND MESSAGE", "markedLocation sent : " + Arrays.toString(message));

        sendMessage(message, "markedLocation");
    }

    @Override
    public void modelInfoRequest() {
        byte[] message = new byte[3];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.MODEL_INFO_REQUEST.value();
        sendMessage(message, "modelInfoRequest");
    }

    @Override
    public void markerEnablesRequest() {
        byte[] message = new byte[3];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.MARKER_ENABLES_REQUEST.value();
        sendMessage(message, "markerEnablesRequest");
    }

    @Override
    public void markerEnablesSet(byte markerType, byte markerOnOff) {
        byte[] message = new byte[5];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x03;
        message[2] = (byte) RadarRequest.MARKER_ENABLES_SET.value();
        message[3] = markerType;
        message[4] = markerOnOff;
        sendMessage(message, "markerEnablesSet");
    }

    @Override
    public void statusRequest() {
        Logger.d("InitialProtocol", "statusRequest()");
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.STATUS_REQUEST.value();
        sendMessage(message, "statusRequest");
    }

    @Override
    public void markerEnablesSupported() {
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.MARKER_ENABLES_SUPPORTED.value();
        sendMessage(message, "markerEnablesSupported");
    }

    @Override
    public void markerEnablesDefaults() {
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.MARKER_ENABLES_DEFAULTS.value();
        sendMessage(message, "markerEnablesDefaults");
    }

    @Override
    public void gpsEquippedRequest() {
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.GPS_EQUIPPED_REQUEST.value();
        sendMessage(message, "gpsEquippedRequest");
    }

    /**
     * Five lockout counts, one byte each; with the code the length byte is 6.
     */
    @Override
    public void lockoutList(byte xNumLockouts, byte kaNumLockouts, byte kNumLockouts,
                            byte laserNumLockouts, byte totalNumLockouts) {
        byte[] message = new byte[8];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x06;
        message[2] = (byte) RadarRequest.LOCKOUT_LIST.value();
        message[3] = xNumLockouts;
        message[4] = kaNumLockouts;
        message[5] = kNumLockouts;
        message[6] = laserNumLockouts;
        message[7] = totalNumLockouts;
        sendMessage(message, "lockoutList");
    }


    /**
     * Skips a call identical to the previous one, then packs the threat type, distance, heading,
     * flag and age into five bytes that each use only the low 7 bits. The remembered values are
     * updated before sendMessage runs, so a repeat is skipped even when the earlier frame was not
     * written because the link was down.
     */
    @Override
    public void displayLocation(byte threatType, int distanceInFeet,
                                int age, int heading, boolean officLoc) {

        if(m_prev_type == threatType && m_prev_distance == distanceInFeet && m_prev_age == age
                && m_prev_heading == heading && m_prev_database == officLoc)
        {
            Logger.d("displaylocationduplicate","distance  "+distanceInFeet);
            return;
        }

        m_prev_type = threatType;
        m_prev_distance =  distanceInFeet;
        m_prev_age = age;
        m_prev_heading = heading;
        m_prev_database = officLoc;

        int nDataLenValue = 5;

        byte[] data = new byte[nDataLenValue];

        Logger.d("displayLocation RA", "displayLocation RAthreattype " + threatType + " distance  " + distanceInFeet);

        // Keeps only the low 8 bits of the heading, so 300 becomes 44 and -1 becomes 255.
        heading = 0xFF & heading;
        // Each data byte carries 7 bits.
        // Byte 0 : low 7 bits of threat type
        data[0] = (byte) (threatType & 0x007F);
        // Byte 1 : high bit of threat type, then distance bits 0-5
        data[1] = (byte) (((threatType & 0x80) >> 7) | (distanceInFeet << 1));
        // Worked example with threat 3, distance 100, heading 90, age 1, flag false: byte 0 is 3;
        // byte 1 is (100 << 1) & 0x7F = 72, which holds 100 & 63 = 36 shifted up by one; byte 2 is
        // 100 >> 6 = 1.
        data[1] = (byte) (data[1] & 0x007F);
        // Byte 2 : distance bits 6-12
        data[2] = (byte) ((distanceInFeet >> 6));
        data[2] = (byte) (data[2] & 0x007F);
        // Byte 3 : distance from bit 13, then heading bits 0-3
        data[3] = (byte) ((distanceInFeet >> 13) | (heading << 3));
        // Continuing the example: (90 << 3) is 720, the byte cast keeps 208 and the mask leaves
        // 80, which is 90 & 15 = 10 shifted left by three; distance 100 contributes nothing here.
        data[3] = (byte) (data[3] & 0x007F);
        // Byte 4 : heading bits 4-7, officLoc flag at bit 4, age at bits 5-6
        data[4] = (byte) ((heading >> 4) |
                ((officLoc ? (byte) 1 : (byte) 0) << 4) |
                (age << 5));
        // Continuing the example: 90 >> 4 = 5 and 1 << 5 = 32 give 37. An age above 3 loses its
        // high bits to the mask.
        data[4] = (byte) (data[4] & 0x007F);

        // Five packed bytes plus the code give the length byte 6.
        byte[] message = new byte[8];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x06;
        message[2] = (byte) RadarRequest.DISPLAY_LOCATION.value();
        message[3] = data[0];
        message[4] = data[1];
        message[5] = data[2];
        message[6] = data[3];
        message[7] = data[4];
        sendMessage(message, "displayLocation");
        return;
    }

    @Override
    public void versionRequest() {
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.VERSION_REQUEST.value();
        sendMessage(message, "versionRequest");
    }

    @Override
    public void displayCapabilities() {
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.DISPLAY_CAPABILITIES.value();
        sendMessage(message, "displayCapabilities");
    }

    @Override
    public void displayClearLocation() {
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.DISPLAY_CLEAR_LOCATION.value();
        sendMessage(message, "displayClearLocation");
    }

    @Override
    public void displayLength() {
        byte[] message = new byte[3];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x01;
        message[2] = (byte) RadarRequest.DISPLAY_LENGTH.value();
        sendMessage(message, "displayLength");
    }

    /**
     * A null or empty string sends an empty array, which sendMessage does not write. Otherwise the
     * length byte counts the code, a fixed 0x09 byte and one byte per character, e.g. "HI" becomes
     * F5 04 code 09 48 49. Each character is cast to a byte, keeping only its low 8 bits, and the
     * length byte wraps for strings longer than 253 characters.
     */
    @Override
    public void displayMessage(String message, byte displayType) {

        if (message == null || message.equals("")) {
            byte []newstr = new byte[0];

            sendMessage(newstr, "displayMessage");
            return;
        }
        byte[] message_ = new byte[message.length() + 4];
        int index = 0;
        message_[index++] = (byte) 0xF5;
        message_[index++] = (byte) (message.length() + 2);
        message_[index++] = (byte) RadarRequest.DISPLAY_MESSAGE.value();
        message_[index++] = (byte) 0x09;
        for (int i = 0; i < message.length(); i++) {
            message_[index++] = (byte) message.charAt(i);
        }
        sendMessage(message_, "displayMessage");
    }


    @Override
    public void playTone(byte alertType) {
        byte[] message = new byte[4];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 2;
        message[2] = (byte) RadarRequest.PLAY_TONE.value();
        message[3] = alertType;
        sendMessage(message, "playTone");
    }

    /**
     * The same response code is sent with flag 0 and no number here, or with flag 1 followed by
     * three number bytes below.
     */
    @Override
    public void modelNumberResponseAcknowledge() {
        byte[] message = new byte[4];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x02;
        message[2] = (byte) RadarRequest.MODEL_NUMBER_RESPONSE.value();
        message[3] = (byte) 0;
        sendMessage(message, "modelNumberResponseAcknowledge");
    }

    @Override
    public void modelNumberResponseWithNumber(byte modelNumber1, byte modelNumber2, byte modelNumber3) {

        // Three number bytes plus the flag and code give the length byte 5.
        byte[] message = new byte[7];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 0x05;
        message[2] = (byte) RadarRequest.MODEL_NUMBER_RESPONSE.value();
        message[3] = (byte) 1; // true
        message[4] = modelNumber1;
        message[5] = modelNumber2;
        message[6] = modelNumber3;
        sendMessage(message, "modelNumberResponseWithNumber");
    }

    @Override
    public void mute(boolean muteOnOff) {

        Log.d("nadeshiko", String.format("mute: %b", muteOnOff));
        byte[] message = new byte[4];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 2;
        message[2] = (byte) RadarRequest.MUTE.value();
        message[3] = muteOnOff ? (byte) 1 : (byte) 0;
        sendMessage(message, "mute");
    }

    /**
     * The three approval responses share one request code and differ only in the payload byte: 0
     * here, 1 for accept, 2 for decline.
     */
    @Override
    public void updateApprovalAcknowledge() {

        byte[] message = new byte[4];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 2;
        message[2] = (byte) RadarRequest.UPDATE_APPROVAL_RESPONSE.value();
        message[3] = (byte) 0;
        sendMessage(message, "updateApprovalAcknowledge");
    }

    @Override
    public void updateApprovalAccept() {

        byte[] message = new byte[4];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 2;
        message[2] = (byte) RadarRequest.UPDATE_APPROVAL_RESPONSE.value();
        message[3] = (byte) 1;
        sendMessage(message, "updateApprovalAccept");
    }

    @Override
    public void updateApprovalDecline() {

        byte[] message = new byte[4];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 2;
        message[2] = (byte) RadarRequest.UPDATE_APPROVAL_RESPONSE.value();
        message[3] = (byte) 2;
        sendMessage(message, "updateApprovalDecline");
    }

    @Override
    public void bluetoothConnectionDelayRequest() {
        byte[] message = new byte[3];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 1;
        message[2] = (byte) RadarRequest.BLUETOOTH_CONNECTION_DELAY_REQUEST.value();
        sendMessage(message, "bluetoothConnectionDelayRequest");
    }

    /**
     * The int is cast to a byte, so only its low 8 bits are sent and 300 arrives as 44; the second
     * payload byte is always 0.
     */
    @Override
    public void bluetoothConnectionDelaySet(int bluetoothConnectionDelayHundredMs) {
        Logger.d("", "bluetoothConnectionDelaySet");
        byte[] message = new byte[5];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 3;
        message[2] = (byte) RadarRequest.BLUETOOTH_CONNECTION_DELAY_SET.value();
        message[3] = (byte) bluetoothConnectionDelayHundredMs;
        message[4] = (byte) 0;
        sendMessage(message, "bluetoothConnectionDelaySet");

    }

    @Override
    public void bluetoothSerialNumberRequest() {
        byte[] message = new byte[3];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 1;
        message[2] = (byte) RadarRequest.BLUETOOTH_SERIAL_NUMBER_REQUEST.value();
        sendMessage(message, "bluetoothSerialNumberRequest");

    }

    /**
     * Two 64-bit halves of a fresh random UUID and whether the current device is BLE go to the
     * native routine, and the first ten bytes it returns become the payload (length byte 11). A
     * returned array shorter than ten bytes would throw ArrayIndexOutOfBoundsException here.
     */
    @Override
    public void bluetoothProtocolUnlockRequest() {
        UUID uuid = UUID.randomUUID();
        byte[] tmp = jnibluetoothProtocolUnlockRequest(uuid.getLeastSignificantBits(), uuid.getMostSignificantBits(), BTManager.isBLE(BTData.getBtDevice()));

        byte[] message = new byte[13];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 11;
        message[2] = (byte) RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_REQUEST.value();
        message[3] = tmp[0];
        message[4] = tmp[1];
        message[5] = tmp[2];
        message[6] = tmp[3];
        message[7] = tmp[4];
        message[8] = tmp[5];
        message[9] = tmp[6];
        message[10] = tmp[7];
        message[11] = tmp[8];
        message[12] = tmp[9];
        sendMessage(message, "bluetoothProtocolUnlockRequest");
    }

    /**
     * Sends the bytes unchanged, so the caller must supply a complete frame including the 0xF5
     * header, length byte and code.
     */
    public void SendInitData(byte bytes[])
    {
        sendMessage(bytes,"SendInitData");
    }

    @Override
    public void bluetoothProtocolUnlockStatus(byte status) {
        Logger.d("InitialProtocol", "bluetoothProtocolUnlockStatus()");
        byte[] message = new byte[4];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 2;
        message[2] = (byte) RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_STATUS.value();
        message[3] = status;
        sendMessage(message, "bluetoothProtocolUnlockStatus");
    }

    /**
     * The native routine computes ten response bytes from the device's random bytes and the BLE
     * flag, and they are framed the same way as the unlock request.
     */
    @Override
    public void bluetoothProtocolUnlockResponse(byte[] random) {
        byte[] tmp = jnibluetoothProtocolUnlockResponse(random, BTManager.isBLE(BTData.getBtDevice()));
        Logger.d("InitialProtocol", "bluetoothProtocolUnlockResponse");
        byte[] message = new byte[13];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 11;
        message[2] = (byte) RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE.value();
        message[3] = tmp[0];
        message[4] = tmp[1];
        message[5] = tmp[2];
        message[6] = tmp[3];
        message[7] = tmp[4];
        message[8] = tmp[5];
        message[9] = tmp[6];
        message[10] = tmp[7];
        message[11] = tmp[8];
        message[12] = tmp[9];

        sendMessage(message, "bluetoothProtocolUnlockResponse");
    }


    /**
     * Checks a 13-byte unlock-response frame with the native routine; parsePacket calls this for
     * code 0xA2 and reports the boolean.
     */
    public boolean parseUnlockResponse(byte[] response) {
        return jniparseUnlockResponse(response,BTManager.isBLE(BTData.getBtDevice()));
    }

    /**
     * Writes only when BTManager is connected and UartService's flag is set; otherwise the frame
     * is dropped with no error or retry. The hex trace is inside a try so a logging failure cannot
     * stop the write, and zero-length arrays are never handed to BTManager, which is how init and
     * the empty displayMessage case end up sending nothing.
     */
    private void sendMessage(final byte[] message, String Test_log) {

        if (BTManager.getState() == ConstantCodes.STATE_CONNECTED && UartService.isIsEscortflag()) {
            try {
                Logger.d("SEND MESSAGE", Test_log + " : " + bytesToHex(message));
            }catch (Exception e)
            {

            }

            if (message.length > 0 && BTManager.getState() != ConstantCodes.STATE_NONE) {
                BTManager.getInstance().writeEscort(message);

            }
        }
    }

    /**
     * Writes the first parameter through BTManager on the AsyncTask worker thread and returns
     * "Executed", or "Interrupted" after logging if the write throws; onPostExecute does nothing
     * with the result.
     */
    public class LongOperation extends AsyncTask<byte[], Void, String> {

        @Override
        protected String doInBackground(byte[]... params) {
            try {
                BTManager.getInstance().writeEscort(params[0]);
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
     * Frames that are null, shorter than 3 bytes or not starting with 0xF5 become 0xFF error
     * responses. A length byte plus 2 equal to the array length, or smaller than it, goes on to
     * parsePacket, so trailing extra bytes are allowed here; a larger one is rejected. Example: F5
     * 02 81 05 gives 2 + 2 = 4 and is parsed. A length byte of 0x80 or more reads negative and
     * also reaches parsePacket.
     */
    public RadarResponse parseMessage(byte[] message) {
        Logger.d("HandleMessage#:" , ""+ bytesToHex(message));
        int index = 0;
        int nMessageLen = 0;

        if (message == null || message.length < 3 || (byte) 0xF5 != message[index++])
        {
            Log.e("INVALID_RESPONSE_ERROR", "1");
            return new RadarResponse((byte) 0xFF,"INVALID_RESPONSE_ERROR");
        }
        nMessageLen = message[index++];

        if (nMessageLen + 2 == message.length) {
            return parsePacket(message);
        }
        else if (nMessageLen + 2 > message.length) {
            Log.e("INVALID_RESPONSE_ERROR", "2");
            return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
        }

        return parsePacket(message);
    }


    /**
     * Each case checks the frame length for its code and returns a 0xFF error response on
     * mismatch; success responses carry the received code plus a payload whose type depends on the
     * code. Several cases update RadarSettingsManager as a side effect before returning.
     */
    private RadarResponse parsePacket(byte[] message) {

        byte messageType;

        messageType = ( message[2]);
        // The byte is widened with its sign, so 0x82 becomes 0xFFFFFF82 (-126) and matches,
        // keeping alert frames out of this trace.
        if (messageType != 0xFFFFFF82) {
            Logger.d("parsePacket", "parsePacket " + messageType);
        }

        switch (messageType) {
            case (byte) 0x80:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) 0x80, "");

            case (byte) 0x81:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) 0x81, message[3]);

            // No length check here; the first payload byte is passed on as it is.
            case (byte) 0x92: {
                int length = message.length;
                return new RadarResponse((byte) 0x92, message[3]);
            }

            // The payload byte is widened to int with its sign, so 0xFF arrives as -1.
            case (byte) 0x85:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) 0x85, (int) message[3]);

            case (byte) 0x82:
                if(DEBUG_MODE)
                {
                    Logger.i(TAG, "RadarResponse.ALERT_RESPONSE");

                }

                // The list may be null or empty; see parsePacketAlert for when.
                List<RadarAlert> alerts = parsePacketAlert(message);
                return new RadarResponse((byte) 0x82, alerts);

            case (byte) 0x8C:

                // The whole frame goes to the settings manager, which reads the band bytes from
                // it; at least 8 bytes are required.
                if (message.length < 8) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                RadarSettingsManager.getInstance().updateBandEnables(message);
                return new RadarResponse((byte) 0x8C,"");

            case (byte) 0x8A:
                Logger.d("SettingResponse", "SETTINGS_RESPONSE()");
                if (message.length < 5) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                    RadarSettingsManager radarSettingsNew = RadarSettingsManager.getInstance();

                Logger.eS("SETTINGS_RESPONSE sun :- ","Call");
                radarSettingsNew.updateSettings(message);
                return new RadarResponse((byte) 0x8A, "");

            // The setting id in byte 3 picks the settings-manager update method, and the response
            // returns that id; ids 15 and 16 are acknowledged without any update, and any other id
            // not listed is an error.
            case (byte) 0x8B:

                if (message.length < 5) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                if(message[3]== 1)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateSensitivity(message);
                    return new RadarResponse((byte) 0x8B,(byte)1);
                }
                else if(message[3]== 2)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateBrightness(message);
                    return new RadarResponse((byte) 0x8B,(byte)2);
                }
                else if(message[3]== 4)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updatePilot(message);
                    return new RadarResponse((byte) 0x8B,(byte)4);
                }
                else if(message[3] == 6)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateMeterMode(message);
                    return new RadarResponse((byte) 0x8B,(byte)6);

                }else if(message[3] == 27)
                {
                    RadarSettingsManager radarSettingsManager= RadarSettingsManager.getInstance();
                    radarSettingsManager.updateArrowMode(message);
                    return new RadarResponse((byte) 0x8B,(byte)27);
                }
               else if(message[3] == 7)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateAutoMute(message);
                    return new RadarResponse((byte) 0x8B,(byte)7);

                }
                else if(message[3] == 21)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateLanguage(message);
                    return new RadarResponse((byte) 0x8B,(byte)21);

                }
                else if(message[3] == 0x0016)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateColor(message);
                    return new RadarResponse((byte) 0x8B,(byte)22);
                }else if(message[3] == 26)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateUserMode(message);
                    return new RadarResponse((byte) 0x8B,(byte)26);
                }
                else if(message[3] == 13)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateAutoPower(message);
                    return new RadarResponse((byte) 0x8B,(byte)13);
                }
                else if(message[3] == 23)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateVehicleSpeed(message);
                    return new RadarResponse((byte) 0x8B,(byte)23);
                }

                else if(message[3] == 8)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateAudioTones(message);
                    return new RadarResponse((byte) 0x8B,(byte)8);
                }
                else if(message[3] == 14)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateUnits(message);
                    return new RadarResponse((byte) 0x8B,(byte)14);
                }
                else if(message[3] == 19)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateCruiseAlert(message);
                    return new RadarResponse((byte) 0x8B,(byte)19);
                }
                else if(message[3] == 20)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateOverSpeedAlert(message);
                    return new RadarResponse((byte) 0x8B,(byte)20);
                }
                else if(message[3] == 9)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateZr3Alert(message);
                    return new RadarResponse((byte) 0x8B,(byte)9);
                }
                else if(message[3] == 28)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateAlertSpeedLimit(message);
                    return new RadarResponse((byte) 0x8B,(byte)28);
                }
                else if(message[3]==10)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateVoiceEnumeration(message);
                    return new RadarResponse((byte) 0x8B,(byte)10);
                }

                else if(message[3]==12)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateAutoVolume(message);
                    return new RadarResponse((byte) 0x8B,(byte)12);
                }
                else if(message[3]==3)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateDarkMode(message);
                    return new RadarResponse((byte) 0x8B,(byte)3);
                }
                else if(message[3]==5)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updatePowerOnSequence(message);
                    return new RadarResponse((byte) 0x8B,(byte)5);
                }

                else if(message[3]==29)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updatebluetoothenable(message);
                    return new RadarResponse((byte) 0x8B,(byte)29);
                }

                else if(message[3]==30)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updatewifiunable(message);
                    return new RadarResponse((byte) 0x8B,(byte)30);
                }

                else if(message[3]==31)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateautoupdate(message);
                    return new RadarResponse((byte) 0x8B,(byte)31);
                }
                else if(message[3]==32)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateScanningBar(message);
                    return new RadarResponse((byte) 0x8B,(byte)32);
                }
                else if(message[3]==33)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateFrequency(message);
                    return new RadarResponse((byte) 0x8B,(byte)33);
                }
                else if(message[3]==34)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateAlertRing(message);
                    return new RadarResponse((byte) 0x8B,(byte)34);
                }
                else if(message[3]==35)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateInterFaceMode(message);
                    return new RadarResponse((byte) 0x8B,(byte)35);
                }
                else if(message[3]==36)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateDetail(message);
                    return new RadarResponse((byte) 0x8B,(byte)36);
                }
                else if(message[3]==37)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateScreenSaver(message);
                    return new RadarResponse((byte) 0x8B,(byte)37);
                }

                else if(message[3]==38)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updatesmartpower(message);
                    return new RadarResponse((byte) 0x8B,(byte)38);
                }
                else if(message[3]==39)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updatevehiclevoltage(message);
                    return new RadarResponse((byte) 0x8B,(byte)39);
                }
                else if(message[3]==40)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updatelowvoltage(message);
                    return new RadarResponse((byte) 0x8B,(byte)40);
                }

                else if(message[3]==41)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updatequitedrive(message);
                    return new RadarResponse((byte) 0x8B,(byte)41);
                }
                else if(message[3]==42)
                {
                    RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                    radarSettings.updateKnotchfilter(message);
                    return new RadarResponse((byte) 0x8B,(byte)42);
                }
                else if (message[3]==15) {
                    return new RadarResponse((byte) 0x8B, (byte) 15);
                }
                else if (message[3]==16) {
                    return new RadarResponse((byte) 0x8B, (byte) 16);
                }

                else
                {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

            case (byte) 0x87:
                // A marked location frame must be exactly 16 bytes and is stamped with the current
                // wall-clock time when parsed.
                if (message.length != 16) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                return new RadarResponse((byte) 0x87, new RadarMarkedLocation(message, System.currentTimeMillis()));

            case (byte) 0x90:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

               return new RadarResponse((byte) 0x90, (byte) message[3]);

            case (byte) 0x97:
                if (message.length != 5) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                RadarSettingsManager.getInstance().updateMarkerEnables(message);

                return new RadarResponse((byte) 0x97, "");

            case (byte) 0x99:
                if (message.length < 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                // At least 4 bytes; only byte 3 is used to build the status.
                return new RadarResponse((byte) 0x99, new RadarStatus((message[3])));

            case (byte) 0x84:
                // Valid only as a 4-byte frame whose payload byte is not 1; a payload of 1 is
                // reported as an error.
                if (message.length == 4 && message[3] != 1) {
                    return new RadarResponse((byte) 0x84, "");
                }
                return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");

            case (byte) 0x8F:
                if (message.length < 8) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                RadarSettingsManager.getInstance().updateBandEnablesSupported(message);
                return new RadarResponse((byte) 0x8F, "");

            case (byte) 0xF0:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) 0xF0, (byte) message[3]);

            case (byte) 0x95:

                if (message.length < 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                // Byte 3 picks a fixed maker name for codes 0, 1 and 2 and "Unknown" for anything
                // else; the serial number is the bytes Utils.copyByte returns for offset 4,
                // decoded with the platform default charset.
                byte modelNumber = message[3];

                String serialNumber = new String(Utils.copyByte(message, 4));


                RadarModel radarModelNew;
                if (modelNumber == 0) {
                    radarModelNew = new RadarModel(modelNumber, "ESCORT", serialNumber);
                } else if (modelNumber == 1) {
                    radarModelNew = new RadarModel(modelNumber, "Beltronics", serialNumber);
                } else if (modelNumber == 2) {
                    radarModelNew = new RadarModel(modelNumber, "Cincinnati Microwave", serialNumber);
                } else {
                    radarModelNew = new RadarModel(modelNumber, "Unknown", serialNumber);
                }


                return new RadarResponse((byte) 0x95, radarModelNew);

            case (byte) 0x94:
                if (message.length != 5) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) 0x94, "");

            case (byte) 0x9B:
                if (message.length != 5) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                RadarSettingsManager.getInstance().updateMarkerEnablesSupported(message);
                return new RadarResponse((byte) 0x9B, "");

            case (byte) 0x9C:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) 0x9C, "");

            case (byte) 0x9D:
                return new RadarResponse((byte) 0x9D, "");

            case (byte) 0xA0: {
                // Walks FirmwareDevice.values() and returns the whole frame for the first item
                // whose serial_number_id equals serialId and whose first FCC id matches byte 5; a
                // zero byte 5 accepts any FCC id. Byte 5 is compared as its signed decimal text,
                // so 7 must match "7" and 0xFD must match "-3". With no match the response carries
                // the code and a null payload.
                if (message.length != 6) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                String serialId = String.format("", (char) message[3], (char) message[4]);
                // look for a known firmware device with this serial id and matching FCC id
                for (FirmwareListItem item : FirmwareDevice.values()) {
                    if (item.serial_number_id == null || !item.serial_number_id.equals(serialId)) {
                        continue;
                    }
                    String fccId = null;
                    if (item.fcc_ids != null && item.fcc_ids.size() > 0) {
                        fccId = item.fcc_ids.get(0);
                    }
                    if (message[5] != 0 && !String.valueOf(message[5]).equals(fccId)) {
                        continue;
                    }
                    return new RadarResponse((byte) 0xA0, message);
                }
                return new RadarResponse((byte) 0xA0, null);
            }

            case (byte) 0xA1:
                if (message.length != 13) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                Log.w("UNLOCK", "Unlock Request received:");
                return new RadarResponse((byte) 0xA1, "");

            case (byte) 0xA2:
                if (message.length != 13) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                // The native check decides the boolean returned to the caller; a wrong-length
                // frame never reaches it.
                boolean isunLock = parseUnlockResponse(message);

                Log.w("UNLOCK", "Unlock Response received:");
                return new RadarResponse((byte) 0xA2, isunLock);

            case (byte) 0xA3:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                Log.w("UNLOCK", "Unlock Status received:");
                return new RadarResponse((byte) 0xA3, (byte) message[3]);

            case (byte) 0xA4:
                if (message.length != 5) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                // Casting the byte to int keeps its sign, so a delay byte of 0x90 is stored as
                // -112.
                RadarSettingsManager.getInstance().updateBluetoothConnectionDelay((int) message[3]);
                return new RadarResponse((byte) 0xA4, "");

            case (byte) 0xA5:
                int length2=message.length;
                // No length check; everything from offset 3 is decoded with the default charset,
                // stored through DetectorData and also returned in the response.
                String serial_number = new String(Utils.copyByte(message, 3));

                DetectorData.setSerialNumber(serial_number);
                return new RadarResponse((byte) 0xA5, serial_number);

            case (byte) 0xA6:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) 0xA6, (byte) message[3]);

            case (byte) 0xA7:
                return new RadarResponse((byte) 0xA7, "");

            case (byte) 0xA8:
                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) 0xA8, (byte) message[3]);

            case (byte) 0xAB:

                if (message.length != 4) {
                    return new RadarResponse((byte) 0xFF, "INVALID_RESPONSE_ERROR");
                }

                // The 4-byte frame is stored in the settings manager, and its status byte is
                // returned as well.
                RadarSettingsManager radarSettings = RadarSettingsManager.getInstance();
                radarSettings.updateEnableDisableRadar(message);

                return new RadarResponse((byte) 0xAB, (byte) message[3]);

            case (byte) 0xA9:
                if(DEBUG_MODE)
                {
                    Logger.i(TAG, "RadarResponse.ALERT_RESPONSE");

                }

                // Same flow as the 0x82 case, but with the 5-byte records decoded by
                // parsePacketAlertFrontRear.
                List<RadarAlert> alerts_Rear = parsePacketAlertFrontRear(message);
                return new RadarResponse((byte) 0xA9, alerts_Rear);

            case (byte) 0xAA:
                if(DEBUG_MODE)
                {
                    Logger.i(TAG, "RadarResponse.ALERT_RESPONSE");

                }

                RadarSettingsManager.getInstance().updateBandDirection(message);

                return new RadarResponse((byte) 0xAA,"");

            // Codes not listed above become a 0xFF response with a separate "not implemented"
            // text, so callers can tell them from length errors.
            default:
                    return new RadarResponse((byte) 0xFF,"NOT_IMPLEMENTED_RESPONSE_ERROR");
        }
    }

    /**
     * Alert records are 4 bytes each starting at index 3, and their count is the length byte minus
     * the code, divided by 4. Example: length byte 9 gives (9 - 1) / 4 = 2 records at indexes 3-6
     * and 7-10, needing an 11-byte array; the loop stops early if bytes are missing. Returns null
     * when the length byte is 1 or no record outside band 3 is seen, an empty list when such
     * records exist but none has a positive frequency or band 6, and otherwise a one-element list
     * holding the first that does.
     */
    private List<RadarAlert> parsePacketAlert(byte[] message) {

        try {
            Logger.d("parsePacketAlert", "parsePacketAlert : " + bytesToHex(message));
        }
        catch (Exception e)
        {

        }
        List<RadarAlert> alerts = null;


        // Starting one millisecond back and adding 1 per record gives each alert from the frame a
        // distinct, increasing timestamp.
        long timestamp = System.currentTimeMillis() - 1;
        // Each alert from this frame is tagged with the same current location taken from the
        // location manager singleton when parsing begins.
        Location location   = CobraLocationManager.getInstance().getCurrentLocation();

        if (message[1] == 1) {
            return null;
        }

        int numAlerts = (int) ((message[1] - 1) / 4);

        for (int cnt = 0; cnt < (numAlerts * 4); cnt += 4) {
            if (cnt + 3 + 4 > message.length) {
                break;
            }

            RadarAlert alert = new RadarAlert(message[cnt + 3], message[cnt + 3 + 1], message[cnt + 3 + 2], message[cnt + 3 + 3], timestamp);
            timestamp = timestamp + 1;
            alert.streetName = "";
            alert.roadRank = "";
            alert.setLocation(location);

            // band 3 alerts are skipped; only the first reportable alert is returned
            if (alert.band != 3) {
                if (alerts == null) {
                    alerts = new ArrayList<>();
                }
                if (alert.frequency > 0 || alert.band == 6) {
                    alerts.add(alert);
                    return alerts;
                }
            }
        }

        return alerts;
    }

    /**
     * Same selection rules as parsePacketAlert, but each record is 5 bytes, so the count is
     * (length byte - 1) / 5, and the alerts get null street, road rank and location instead of the
     * current position.
     */
    private List<RadarAlert> parsePacketAlertFrontRear(byte[] message) {

        try {
            Logger.d("parsePacketAlertFrontRear", "parsePacketAlertFrontRear : " + bytesToHex(message));
        }
        catch (Exception e)
        {

        }
        List<RadarAlert> alertsFrontRear = null;


        long timestamp = System.currentTimeMillis() - 1;
        CobraLocationManager.getInstance();

        if (message[1] == 1) {
            return null;
        }

        int numAlerts = (int) ((message[1] - 1) / 5);

        for (int cnt = 0; cnt < (numAlerts * 5); cnt += 5) {
            if (cnt + 3 + 5 > message.length) {
                break;
            }

            RadarAlert alert = new RadarAlert(message[cnt + 3], message[cnt + 3 + 1], message[cnt + 3 + 2], message[cnt + 3 + 3], message[cnt + 3 + 4], timestamp);
            timestamp = timestamp + 1;
            alert.streetName = null;
            alert.roadRank = null;
            alert.setLocation(null);

            // band 3 alerts are skipped; only the first reportable alert is returned
            if (alert.band != 3)
            {
                if (alertsFrontRear == null)
                {
                    alertsFrontRear = new ArrayList<>();
                }
                if (alert.frequency > 0 || alert.band == 6)
                {
                    alertsFrontRear.add(alert);
                    return alertsFrontRear;
                }
            }
        }

        return alertsFrontRear;
    }


    /**
     * The array must hold at least two bytes; only the first two are sent, making the length byte
     * 3.
     */
    @Override
    public void sendSpeedLimitUpdate(byte[] SpeedData) {
        Logger.d("", "sendSpeedLimitUpdate" + SpeedData);
        byte[] message = new byte[5];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 3;
        message[2] = (byte) RadarRequest.SPEED_LIMIT_UPDATE.value();
        message[3] = SpeedData[0];
        message[4] = SpeedData[1];
        sendMessage(message, "sendSpeedLimitUpdate");
    }

    /**
     * Same layout as the speed-limit frame but with the actual-speed request code; at least two
     * bytes are required.
     */
    @Override
    public void sendCurrentSpeedData(byte[] SpeedData) {
        byte[] message = new byte[5];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 3;
        message[2] = (byte) RadarRequest.ACTUAL_SPEED_UPDATE.value();
        message[3] = SpeedData[0];
        message[4] = SpeedData[1];
        sendMessage(message, "sendCurrentSpeedData");
    }

    @Override
    public void sendOverSpeedLimitUpdate(byte OverSpeedLimitData) {
        byte[] message = new byte[4];
        message[0] = (byte) 0xF5;
        message[1] = (byte) 2;
        message[2] = (byte) RadarRequest.OVERSPEED_LIMIT_DATA.value();
        message[3] = OverSpeedLimitData;
        sendMessage(message, "sendOverSpeedLimitUpdate");
    }

    private String bytesToString(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buf.append(String.format("", bytes[i]));
        }
        return buf.toString();
    }


    @Override
    public void flashErase() {
        byte[] message = new byte[3];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 1;
        message[2] = (byte) RadarRequest.FLASH_ERASE.value();
        sendMessage(message, "flashErase");

    }

    @Override
    public void radarEnableDisableSupported() {

        // Sends the enable/disable code with no payload, while radarEnableDisableChange adds a
        // status byte; both use the same request code, and replies arrive as code 0xAB.
        byte[] message = new byte[3];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 1;

        message[2] = (byte) RadarRequest.DISABLE_ENABLE_RADAR.value();

        sendMessage(message, "radarEnableDisableRequest");
    }

    @Override
    public void radarEnableDisableChange(byte radarStatus) {
        byte[] message = new byte[4];

        message[0] = (byte) 0xF5;
        message[1] = (byte) 2;

        message[2] = (byte) RadarRequest.DISABLE_ENABLE_RADAR.value();

        message[3] = radarStatus;

        sendMessage(message, "radarEnableDisableChange");
    }



    /**
     * Implemented in the native library loaded by the static block; returns the payload bytes for
     * the unlock request, of which bluetoothProtocolUnlockRequest uses the first ten.
     */
    public native byte[] jnibluetoothProtocolUnlockRequest(long lsb,long msb,boolean isBLE);

    /**
     * Implemented natively; turns the device's random bytes into the payload of the unlock
     * response, of which the first ten bytes are sent.
     */
    public native byte[] jnibluetoothProtocolUnlockResponse(byte[] random,boolean isBLE);

    /**
     * Implemented natively; decides whether a received unlock-response frame is accepted for the
     * given link type.
     */
    public native boolean jniparseUnlockResponse(byte[] response,boolean isBLE);

}
