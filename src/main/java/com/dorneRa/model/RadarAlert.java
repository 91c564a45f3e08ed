/*
 * Decodes one radar alert message of four or five bytes into a band code, a lockout flag and
 * either a laser type or a frequency with signal strength; the five-byte form adds rear strength
 * and a signal direction. Location, street and road rank are attached afterward through
 * setLocation or the public fields. toString and bandString then render the result for logs and
 * display, and the raw bytes are kept only for toString.
 */
package com.dorneRa.model;

import android.location.Location;

import com.dorneRa.utils.Logger;

public class RadarAlert {
    public static final byte HIGH_FREQUENCY_BYTE_MASK = 0b00000011;
    public static final byte SIGNAL_STRENGTH_MASK = 0b00011111;
    public static final byte SIGNAL_DIRECTION_REAR_MASK = (byte) 0b00100000;
    public static final byte SIGNAL_DIRECTION_FRONT_MASK = (byte) 0b01100000;
    public static final byte LASER_TYPE_MASK = 0b00000111;
    public static final byte BAND_MASK = 0b00011100;
    public static final byte BAND_MSB_MASK = 0b00001000;
    public static final byte LOCKED_MASK = 0b00100000;
    public static final byte MSB_MASK_AVAILABLE = (byte) 0b01000000;

    public static final byte X_BAND = 0;
    public static final byte Ku_BAND = 1;
    public static final byte K_BAND = 2;
    public static final byte SWS = 3;
    public static final byte Ka_BAND = 4;
    public static final byte POP = 5;
    public static final byte LASER = 6;
    public static final byte STRELKA = 7;
    public static final byte MULTA_CD = 8;
    public static final byte MULTA_CT = 9;
    public static final byte GATSO = 10;
    public static final byte VG2 = 11;
    public static final byte ROBOT = 12;
    private static final String TAG = "RadarAlert";

    public static final byte LASER_TYPE_STANDARD = 0;
    public static final byte LASER_TYPE_REAR_SHIFTER = 1;
    public static final byte LASER_TYPE_FRONT_SHIFTER = 2;
    public static final byte LASER_TYPE_SHIFTING = 4;

    private final byte[] message;

    public String roadRank;
    public String streetName;
    public long time;
    public int frequency;
    public byte laserType;
    public byte band;
    public byte signalStrength;
    public byte signalStrengthRear;
    public int signalDirection = 7; //default value representing all directions
    public boolean lockedout;
    public boolean reported;

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative bound; both coordinates
     * hold it until setLocation receives a non-null location.
     */
    public double longitude = Double.MIN_VALUE;
    public double latitude = Double.MIN_VALUE;

    public RadarAlert(byte b1, byte b2, byte b3, byte b4, byte b5, long time) {
        message = new byte[]{b1, b2, b3, b4, b5};
        this.time = time;

        // Bits 2 to 4 of b3 give band 0 to 7, and bit 6 adds 8; for example b3 = 0b01001000 gives
        // 2, then 2 | 8 = 10, which is GATSO.
        band = (byte) (b3 & (BAND_MASK));
        band = (byte) (band >> 2);
        Logger.d("RadarBand", "Before add logic" + band + " " + b3);
        // extra MSB bit for the band
        byte isMsbAvailable = (byte) (b3 & MSB_MASK_AVAILABLE);
        if (isMsbAvailable == MSB_MASK_AVAILABLE) {
            band = (byte) (band | BAND_MSB_MASK);
        }
        Logger.d(TAG, "RadarAlertBand " + band);

        // A set bit 5 means not locked out; the flag ends true only when that bit is clear and the
        // band is neither Ka nor POP.
        lockedout = (b3 & LOCKED_MASK) == 0x00;
        //Ka and POP bands are never shown as locked out.
        if (band == Ka_BAND || band == POP) {
            lockedout = false;
        }
        // SWS and codes 13 to 15 match no case, so they keep frequency 0, strength 0, laser type 0
        // and the default direction of 7.
        switch (band) {
            case LASER:
                // Only the low three bits of b1 are kept, so laserType lies in 0 to 7; frequency
                // and strength stay 0 for laser.
                laserType = (byte) (b1 & LASER_TYPE_MASK);
                break;
            case Ka_BAND: //fall through
            case K_BAND: //fall through
            case Ku_BAND: //fall through
            case X_BAND: //fall through
            case POP:  //fall through
            case STRELKA:  //fall through
            case MULTA_CD: //fall through
            case GATSO: //fall through
            case VG2: //fall through
            case ROBOT: //fall through
            case MULTA_CT:
                //Frequency is used only in the case of these bands.
                frequency = (b1 & 0x7f) | ((b2 & 0x7f) << 7) | ((b3 & HIGH_FREQUENCY_BYTE_MASK) << 14);
                signalStrength = (byte) (b4 & SIGNAL_STRENGTH_MASK);
                signalStrengthRear = (byte) (b5 & SIGNAL_STRENGTH_MASK);
                // The rear bit (bit 5 of b5) becomes 4 and the front bits (bits 5 and 6 of b4)
                // become 0 to 3, so b4 = 0x60 and b5 = 0x20 give 4 + 3 = 7.
                int signalRearBit = ((b5 & SIGNAL_DIRECTION_REAR_MASK) >> 5) << 2;
                int signalForeLeftRightBits = (b4 & SIGNAL_DIRECTION_FRONT_MASK) >> 5;
                signalDirection = signalRearBit + signalForeLeftRightBits;
                break;
        }

        Logger.d("RadarAlert Signal Strength", "Signal" + signalStrength);


    }


    /**
     * Four-byte form: the same band, lockout and frequency decoding, but no rear strength, and
     * signalDirection stays at its default of 7.
     */
    public RadarAlert(byte b1, byte b2, byte b3, byte b4, long time) {
        message = new byte[]{b1, b2, b3, b4};
        this.time = time;

        band = (byte) (b3 & (BAND_MASK));
        band = (byte) (band >> 2);
        // extra MSB bit for the band
        byte isMsbAvailable = (byte) (b3 & MSB_MASK_AVAILABLE);
        if (isMsbAvailable == MSB_MASK_AVAILABLE) {
            band = (byte) (band | BAND_MSB_MASK);
        }
        Logger.d(TAG, "RadarAlertBand " + band);

        lockedout = (b3 & LOCKED_MASK) == 0x00;
        //Ka and POP bands are never shown as locked out.
        if (band == Ka_BAND || band == POP) {
            lockedout = false;
        }

        switch (band) {
            case LASER:
                laserType = (byte) (b1 & LASER_TYPE_MASK);
                break;
            case POP: //fall through
            case Ka_BAND: //fall through
            case K_BAND: //fall through
            case Ku_BAND: //fall through
            case X_BAND: //fall through
            case STRELKA:  //fall through
            case MULTA_CD: //fall through
            case GATSO: //fall through
            case VG2: //fall through
            case ROBOT: //fall through
            case MULTA_CT:
                //Frequency is used only in the case of these bands.
                frequency = (b1 & 0x7f) | ((b2 & 0x7f) << 7) | ((b3 & HIGH_FREQUENCY_BYTE_MASK) << 14);
                signalStrength = (byte) (b4 & SIGNAL_STRENGTH_MASK);
                break;
        }

        Logger.d("RadarAlert Signal Strength", "Signal " + signalStrength);

    }

    @Override
    public String toString() {
        // Each byte, negative ones included, prints as two unsigned hex digits.
        return String.format("message: %02x%02x%02x%02x%02x, time: %d, street: %s, roadRank: %s, band %02x, frequency %d, locked: %s, laserType: %02x, latitude: %s, longitude: %s",
                message[0],
                message[1],
                message[2],
                message[3],
                message.length > 4 ? message[4] : (byte) 0, // four-byte alerts have no fifth byte
                time,
                streetName,
                roadRank,
                band,
                frequency,
                lockedout,
                laserType,
                latitude,
                longitude);
    }

    public Location location;

    public void setLocation(Location location) {
        // A null location is ignored, leaving any earlier location and coordinates in place.
        if (location == null) return;
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * Maps each band code 0 to 12 to a label; any other code, such as 13 to 15 from the extra MSB
     * bit, falls through to the final label.
     */
    public String bandString() {
        switch (band) {
            case X_BAND:
                return "X";

            case Ku_BAND:
                return "Ku";

            case K_BAND:
                return "K";

            case SWS:
                return "SWS";

            case Ka_BAND:
                return "Ka";

            case POP:
                return "Pop";

            case LASER:
                return "LASER, No Sharks";

            case STRELKA:
                return "Strelka";

            case MULTA_CD:
                return "Multa Radar CD";

            case MULTA_CT:
                return "Multa Radar CT";

            case GATSO:
                return "Gatso";

            case VG2:
                return "VG2";

            case ROBOT:
                return "Robot";
        }

        return "LASER, with Sharks";
    }

}
