/*
 * Holds one radar or camera marker and converts it between degree coordinates and a 13-byte packed
 * record in which each byte carries only seven payload bits. The two camera-code constructors take
 * a type code and degrees, read heading and speed from the current device fix, and set isEnabled
 * from the marker settings bitmask. The byte constructors decode a received record. toRadarBytes
 * writes the same bit layout back out, but sends freshness flags instead of the age field for
 * scout or radar alerts. Latitude and longitude are kept as signed 24-bit counts of 256/1e7
 * degree.
 */
package com.dorneRa.model;

import android.content.Context;
import android.location.Location;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.screens.FilterAlertSettings;
import com.dorneRa.settings.RadarMarkerEnable;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Date;

public class RadarMarkedLocation {

    public static final byte TYPE_SPEED_TRAP = 0x01;
    public static final byte TYPE_CAMERA = 0x00;
    public static final byte TYPE_SPEED_CAMERA = 0x02;
    public static final byte TYPE_REDLIGHT_CAMERA = 0x03;
    public static final byte TYPE_OTHER = 0x04;
    public static final byte TYPE_AVERAGE_SPEED_CAMERA_START = 0x05;
    public static final byte TYPE_AVERAGE_SPEED_CAMERA_END = 0x06;

    public static final byte TYPE_AIR_PATROL_START = 0x09;
    public static final byte TYPE_AIR_PATROL= 0x0A;
    public static final byte TYPE_AIR_PATROL_END = 0x0B;

    /**
     * Live types are negative, so bit 7 is set; on the wire that bit travels apart from the type
     * byte, e.g. TYPE_X_LIVE (-128, 0x80) is sent as 0 in the type byte plus bit 0 of the next
     * byte.
     */
    public static final byte TYPE_LASER_LIVE = -123;
    public static final byte TYPE_POP_LIVE = -124;
    public static final byte TYPE_KA_LIVE = -125;
    public static final byte TYPE_K_LIVE = -126;
    public static final byte TYPE_KU_LIVE = -127;

    public static final byte TYPE_X_LIVE = -128;
    public static final byte PLOCE_SPOTTED = -122;
    public static final byte MOBILE_CAMERA_SPOTTED = -121;

    public static final double RADAR_COORDINATE_RESOLUTION = 2.8498397664;

    /**
     * Stays 0 (TYPE_CAMERA) when a constructor's switch matches none of its codes.
     */
    public byte type;
    public boolean isDatabaseType;


    /**
     * Raw 24-bit signed counts; getLatitude and getLongitude convert them back to degrees.
     */
    private int latitude;
    private int longitude;
    public byte heading;
    public byte speed;
    /**
     * Day count since 1950 in which every month takes 31 slots and every year 372.
     */
    public int age;
    public boolean toDelete;

    public boolean isEnabled;

    public boolean scoutAlert;
    public boolean radarAlert;
    /**
     * Seconds since the epoch, set only by the first constructor; toRadarBytes compares it against
     * the alert window.
     */
    public long timeStamp;
    /**
     * Time value passed to the byte constructors, stored unchanged.
     */
    public long time;

    /**
     * Maps camera codes 1, 22 and 24 to speed trap, speed camera and red-light camera; each is
     * enabled only if its settings bit is set, and any other code leaves type 0 and isEnabled
     * false.
     */
    public RadarMarkedLocation(int cameraType, double univalueLat, double uniValueLng) {
        RadarSettingsManager manager = RadarSettingsManager.getInstance();
        switch (cameraType) {
            case 1:
                type = TYPE_SPEED_TRAP;
                if(manager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.SPEED_TRAP.getByteIndex(),
                        RadarMarkerEnable.Type.SPEED_TRAP.getBitmask())) {
                    isEnabled = true;
                }
                break;
            case 22:
                type = TYPE_SPEED_CAMERA;
                if(manager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.SPEED_CAMERA.getByteIndex(),
                        RadarMarkerEnable.Type.SPEED_CAMERA.getBitmask())) {
                    isEnabled = true;
                }
                break;
            case 24:
                type = TYPE_REDLIGHT_CAMERA;
                if(manager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.RED_LIGHT_CAMERA.getByteIndex(),
                        RadarMarkerEnable.Type.RED_LIGHT_CAMERA.getBitmask())) {
                    isEnabled = true;
                }
                break;
        }
        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
        // Coordinates are kept as ints in units of 256/1e7 degree. For example, 40.0° is stored
        // as 1,562,500.
        longitude = (int) (uniValueLng * 1e7 / 256.0);
        latitude = (int) (univalueLat * 1e7 / 256.0);
        if (currentLocation != null) {
            // Halving fits 0–360° into a byte; results above 127 wrap negative but keep their 8
            // bits, e.g. 270° gives 135, stored as -121 (0x87), and the encoder masks those bits
            // back out.
            heading =(byte) (currentLocation.getBearing() / 2);
            // Converted to mph and truncated by the byte cast.
            speed = (byte) (currentLocation.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
        }
        timeStamp = System.currentTimeMillis() / 1000;

        // Date months are 0-based and days 1-based, so the first day of 1950 gives age 0 and the
        // third day of the second month of 1951 gives 372 + 31 + 2 = 405.
        if (timeStamp > 0) {
            Date date = new Date(timeStamp * 1000);
            this.age = (date.getYear() + 1900 - 1950) * 372 + date.getMonth() * 31 + (date.getDate() - 1);
        }
    }

    /**
     * Second code table: 1 and 3 give a disabled type 0; 15, 24, 27 and 28 map to speed camera,
     * red-light, other and speed trap, each enabled by its settings bit.
     */
    public RadarMarkedLocation(int cameraType, double univalueLat, double uniValueLng, boolean isDeleted) {
        RadarSettingsManager manager = RadarSettingsManager.getInstance();
        switch (cameraType) {
            case 1:
                type = 0;
                isEnabled = false;
                break;
            case 15:
                type = TYPE_SPEED_CAMERA;
                if(manager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.SPEED_CAMERA.getByteIndex(),
                        RadarMarkerEnable.Type.SPEED_CAMERA.getBitmask())) {
                    isEnabled = true;
                }
                break;
            case 3:
                type = 0;
                isEnabled = false;
                break;
            case 24:
                type = TYPE_REDLIGHT_CAMERA;
                if(manager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.RED_LIGHT_CAMERA.getByteIndex(),
                        RadarMarkerEnable.Type.RED_LIGHT_CAMERA.getBitmask())) {
                    isEnabled = true;
                }
                break;
            case 27:
                type = TYPE_OTHER;
                if(manager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.OTHER.getByteIndex(),
                        RadarMarkerEnable.Type.OTHER.getBitmask())) {
                    isEnabled = true;
                }
                break;
            case 28:
                type = TYPE_SPEED_TRAP;
                if(manager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.SPEED_TRAP.getByteIndex(),
                        RadarMarkerEnable.Type.SPEED_TRAP.getBitmask())) {
                    isEnabled = true;
                }
                break;
        }
        toDelete = isDeleted;
        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
        longitude = (int) (uniValueLng * 1e7 / 256.0);
        latitude = (int) (univalueLat * 1e7 / 256.0);
        if (currentLocation != null) {
            heading =(byte)(currentLocation.getBearing() / 2);
            speed = (byte) (currentLocation.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
        }

        // Age comes from the current date; timeStamp is not set here and stays 0.
        Date date = new Date();
        this.age = (date.getYear() + 1900 - 1950) * 372 + date.getMonth() * 31 + (date.getDate() - 1);
    }

    /**
     * Skips three leading bytes, so the array needs at least 16 elements: bytes[3] is the type and
     * bytes[4..15] are the twelve packed payload bytes.
     */
    public RadarMarkedLocation(byte[] bytes, long sTime) {
        this(bytes[3], bytes[4], bytes[5], bytes[6], bytes[7], bytes[8], bytes[9], bytes[10], bytes[11], bytes[12], bytes[13], bytes[14], bytes[15], sTime);
    }

    /**
     * Unpacks the 7-bit-per-byte layout that toRadarBytes writes; param0..param11 hold the fields
     * in order.
     */
    public RadarMarkedLocation(byte type, byte param0, byte param1, byte param2, byte param3, byte param4, byte param5,
                        byte param6, byte param7, byte param8, byte param9, byte param10, byte param11, long sTime) {
        time = sTime;
        // param0 bit 0 restores type bit 7, e.g. type 0 with that bit set gives (byte) 0x80 =
        // -128.
        this.type = (byte) ((param0 & 0x01) << 7 | type);
        isDatabaseType = (param0 & 2) == 2;
        // Latitude bits 0–4 come from param0 bits 2–6, bits 5–11 from param1, 12–18 from param2
        // and 19–23 from param3 bits 0–4, regrouped into three 8-bit parts.
        int latitude0 = 0xFFFF & (((param0 & 0x7C) >> 2) |  ((param1 & 0x07) << 5));
        Logger.i("Latitude 0 ", Integer.toBinaryString(latitude0));
        int latitude1 = 0xFFFF & (((param1 & 0x78) >> 3) | ((param2 & 0x0F) << 4));
        Logger.i("Latitude 0 ", Integer.toBinaryString(latitude1));
        int latitude2 = 0xFFFF & ((((param2 & 0x70) >> 4) | (param3 & 0x1F) << 3));
        Logger.i("Latitude 0 ", Integer.toBinaryString(latitude2));
        latitude = getRadarLocationForThreeBytes(latitude0, latitude1, latitude2);

        // Longitude takes bits 0–1 from param3 bits 5–6, then seven bits each from param4, param5
        // and param6, and bit 23 from param7 bit 0.
        int longitude0 = 0xFFFF & (((param3 & 0x60) >> 5) | (param4 & 0x3f) << 2);
        Logger.i("Latitude 0 ", Integer.toBinaryString(longitude0));
        int longitude1 = 0xFFFF & (((param4 & 0x40) >> 6) | (param5 & 0x7f) << 1);
        Logger.i("Latitude 0 ", Integer.toBinaryString(longitude1));
        int longitude2 = 0xFFFF & (param6 | (param7 & 0x01) << 7);
        Logger.i("Latitude 0 ", Integer.toBinaryString(longitude2));
        longitude = getRadarLocationForThreeBytes(longitude0, longitude1, longitude2);

        // Heading is 6 bits from param7 plus 2 from param8; speed is 5 bits from param8 plus 3
        // from param9.
        heading = (byte) (((param7 & 0x7e) >> 1) | (param8 & 0x03) << 6);
        speed = (byte) (((param8 & 0x7c) >> 2) | ((param9 & 0x07) << 5));
        // Age is read as 17 bits: 4 from param9, 7 from param10, 5 from param11 bits 0–4 and bit
        // 16 from param11 bit 5.
        age = ((param9 & 0x78) >> 3 | (param10 & 0x0f) << 4) | (((param10 & 0x70) >> 4 | (param11 & 0x1F) << 3)) << 8 | ((param11 & 0x20) >> 5) << 16;
        toDelete = (param11 & 0x40) == 0x40;
    }

    /**
     * Joins three 8-bit parts, low first, into a 24-bit two's-complement count and sign-extends it
     * when bit 7 of part2 is set; e.g. parts 0x00, 0x00, 0xFF give -65536, about -1.68°. The
     * degree value is only logged; the raw count is returned.
     */
    public int getRadarLocationForThreeBytes(int part0, int part1, int part2) {
        part0 = part0 & 0xFFFF;
        part1 = part1 & 0xFFFF;
        part2 = part2 & 0xFFFF;
        int coordinate;
        byte byte2 = (byte) ((part2 & 0x80) >> 7);
        // The 0x00ffffff mask keeps only the low 8 bits of part2.
        coordinate = ((part2 << 16) & 0x00ffffff) |
                (part1 << 8) |
                part0;
        // sign-extend the 24-bit value
        if (byte2 == 1) {
            coordinate = coordinate | 0xFF000000;
        } else {
            coordinate = coordinate | 0x00000000;
        }
        double c = coordinate * 256.0 / 10000000;
        Logger.i("Longitude: ", String.format("%.6f", c));
        return coordinate;
    }

    @Override
    public String toString() {
        // Prints raw coordinate counts, not degrees; %02x shows a negative type as its unsigned
        // byte, e.g. -128 as 80.
        return String.format("lat: %d, lon: %d, type %02x, age %d, isDatabaseType: %s, toDelete: %s, speed: %s, heading: %s", latitude, longitude, type, age, isDatabaseType, toDelete, speed, heading);
    }

    public double getLongitude() {
        // Inverse of the constructors' scaling, e.g. 1,562,500 gives 40.0; truncation when storing
        // loses under 256/1e7 degree.
        return longitude * 256. / 1e7;
    }

    public double getLatitude() {
        return latitude * 256. / 1e7;
    }


    /**
     * Produces bytes in the order the byte constructor reads them: bytes[0] is the type's low 7
     * bits, and bytes[1..12] match param0..param11, each using only bits 0–6.
     */
    public  byte[] toRadarBytes(Context context) {
            byte[] bytes = new byte[13];
            bytes[0] = (byte) ((this.type & 0x7f));
            bytes[1] = (byte) ((this.type & 0x80) >>> 7);
            if (this.isDatabaseType) {
                bytes[1] |= 0x02;
            }
            // Latitude's 24 bits are split 5+7+7+5 over bytes 1–4, and longitude's 2+7+7+7+1 over
            // bytes 4–8; negative values keep their two's-complement bits and decode through sign
            // extension.
            bytes[1] |= (byte) (((byte) ((latitude) & 0x1F) << 2));
            bytes[2] = (byte) ((latitude & 0xfe0) >>> 5);
            bytes[3] = (byte) ((latitude & 0x7f000) >> 12);
            bytes[4] = (byte) ((latitude & 0xf80000) >> 19);
            bytes[4] |= (byte) ((longitude & 0x03) << 5);
            bytes[5] = (byte) ((longitude & 0x01fc) >>> 2);
            bytes[6] = (byte) ((longitude & 0xfe00) >> 9);
            bytes[7] = (byte) ((longitude & 0x7f0000) >>> 16);
            bytes[8] = (byte) ((longitude & 0x800000) >> 23);



            // Heading is split 6+2 over bytes 8–9 and speed 5+3 over bytes 9–10.
            bytes[8] |= (byte) ((heading & 0x3f) << 1);
            bytes[9] = (byte) ((heading & 0xc0) >>> 6);
            bytes[9] |= (byte) ((speed & 0x1f) << 2);
            bytes[10] = (byte) ((speed & 0xe0) >>> 5);

        // For alerts, the setting value times 60 is used as a window in seconds, and bits 3–4 of
        // bytes[10] mark how far into it timeStamp lies instead of carrying age.
        FilterAlertSettings filterAlertSettings = new FilterAlertSettings();
        int value = filterAlertSettings.get_show_alerts_value(context);
        if(scoutAlert || radarAlert) {
            int epochTimestamp = (int) (System.currentTimeMillis() / 1000);

            // Integer division: with value 10 the bounds are 180, 360 and 600 seconds ago, so a
            // marker 400 s old gets 0x10, one 200 s old gets 0x08, and one under 180 s or over 600
            // s gets neither.
            if (timeStamp < epochTimestamp - (value / 3 * 60)) {
                if (timeStamp >= epochTimestamp - (value * 2 / 3 * 60)) {
                    bytes[10] |= 0x08;
                } else if (timeStamp >= epochTimestamp - (value * 60)) {
                    bytes[10] |= 0x10;

                }
            }

        } else {
            // Only age bits 0–15 are written, split 4+7+5 over bytes 10–12.
            bytes[10] |= (byte) ((age & 0x000f) << 3);
            bytes[11] = (byte) ((age & 0x07f0) >> 4);
            bytes[12] = (byte) ((age & 0xf800) >> 11);

        }
        // Bit 6 of the last byte is read back as toDelete from param11.
        if (toDelete) {
            bytes[12] |= 0x40;
        }
        return bytes;
    }
}
