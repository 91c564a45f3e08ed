/*
 * Builds and combines five-byte lockout masks held in RadarAlertSTR objects. updateMaskWithAlert
 * turns one RadarAlert's band and frequency into a single bit. findNearestNeighborSTR picks the
 * closest cached mask within about 0.35 miles of an origin, and mergeRegionSTR ORs one mask into
 * another. Masks are changed in place through their byte fields, and the class keeps no state of
 * its own.
 */
package com.dorneRa.utils;

import android.location.Location;

import com.dorneRa.model.RadarAlert;
import com.dorneRa.model.RadarAlertSTR;

import java.util.HashMap;

public class LockedoutListHelper
{
	static String LOG_TAG = "LockedOutListHelper";

	/**
	 * ORs one bit into one of the mask's five bytes, chosen by band and frequency bucket. Bits are
	 * only ever added, and 0x80 is never set. Band values other than 0, 2 and 6 leave maskByteIndex at 0,
	 * so the mask is unchanged.
	 */
	public static void updateMaskWithAlert(RadarAlertSTR mask, RadarAlert lockout) {
		// The bit layout is: X band fills byte1 0x01–0x40, then byte2 0x01–0x04. K band continues
		// at byte2 0x08–0x40, fills byte3 and byte4 with 0x01–0x40, and ends at byte5 0x01–0x02.
		// Ka band uses byte5 0x08.
		byte maskBit = 0;
		int maskByteIndex = 0;
		switch(lockout.band) {
			case 0: // X band
				maskByteIndex = 1;
				// X band buckets are 5 wide from 10505 to 10545. Everything below the first bound
				// or at or above the last falls into the end buckets. For example, 10527 lies in
				// 10525–10530 and sets byte1 0x20.
				if (lockout.frequency < 10505) {
					maskBit = 0x01;
				} else if (lockout.frequency >= 10505 && lockout.frequency < 10510) {
					maskBit = 0x02;
				} else if (lockout.frequency >= 10510 && lockout.frequency < 10515) {
					maskBit = 0x04;
				} else if (lockout.frequency >= 10515 && lockout.frequency < 10520) {
					maskBit = 0x08;
				} else if (lockout.frequency >= 10520 && lockout.frequency < 10525) {
					maskBit = 0x10;
				} else if (lockout.frequency >= 10525 && lockout.frequency < 10530) {
					maskBit = 0x20;
				} else if (lockout.frequency >= 10530 && lockout.frequency < 10535) {
					maskBit = 0x40;
				} else if (lockout.frequency >= 10535 && lockout.frequency < 10540) {
					maskByteIndex = 2;
					maskBit = 0x01;
				} else if (lockout.frequency >= 10540 && lockout.frequency < 10545) {
					maskByteIndex = 2;
					maskBit = 0x02;
				} else if (lockout.frequency >= 10545) {
					maskByteIndex = 2;
					maskBit = 0x04;
				} else {
					Logger.e(LOG_TAG, "UNHANDLED LOCKOUT FREQUENCY " + lockout.frequency);
					return;
				}
				break;
			case 2: // K band
				maskByteIndex = 2;
				// K band buckets are 10 wide from 24060 to 24240, open at both ends like the X
				// band. For example, 24125 sets byte3 0x08 and 24245 sets byte5 0x02.
				if (lockout.frequency < 24060) {
					maskBit = 0x08;
				} else if (lockout.frequency >= 24060 && lockout.frequency < 24070) {
					maskBit = 0x10;
				} else if (lockout.frequency >= 24070 && lockout.frequency < 24080) {
					maskBit = 0x20;
				} else if (lockout.frequency >= 24080 && lockout.frequency < 24090) {
					maskBit = 0x40;
				} else if (lockout.frequency >= 24090 && lockout.frequency < 24100) {
					maskByteIndex =3;
					maskBit = 0x01;
				} else if (lockout.frequency >= 24100 && lockout.frequency < 24110) {
					maskByteIndex =3;
					maskBit = 0x02;
				} else if (lockout.frequency >= 24110 && lockout.frequency < 24120) {
					maskByteIndex =3;
					maskBit = 0x04;
				} else if (lockout.frequency >= 24120 && lockout.frequency < 24130) {
					maskByteIndex =3;
					maskBit = 0x08;
				} else if (lockout.frequency >= 24130 && lockout.frequency < 24140) {
					maskByteIndex =3;
					maskBit = 0x10;
				} else if (lockout.frequency >= 24140 && lockout.frequency < 24150) {
					maskByteIndex =3;
					maskBit = 0x20;
				} else if (lockout.frequency >= 24150 && lockout.frequency < 24160) {
					maskByteIndex =3;
					maskBit = 0x40;
				} else if (lockout.frequency >= 24160 && lockout.frequency < 24170) {
					maskByteIndex =4;
					maskBit = 0x01;
				} else if (lockout.frequency >= 24170 && lockout.frequency < 24180) {
					maskByteIndex =4;
					maskBit = 0x02;
				} else if (lockout.frequency >= 24180 && lockout.frequency < 24190) {
					maskByteIndex =4;
					maskBit = 0x04;
				} else if (lockout.frequency >= 24190 && lockout.frequency < 24200) {
					maskByteIndex =4;
					maskBit = 0x08;
				} else if (lockout.frequency >= 24200 && lockout.frequency < 24210) {
					maskByteIndex =4;
					maskBit = 0x10;
				} else if (lockout.frequency >= 24210 && lockout.frequency < 24220) {
					maskByteIndex =4;
					maskBit = 0x20;
				} else if (lockout.frequency >= 24220 && lockout.frequency < 24230) {
					maskByteIndex =4;
					maskBit = 0x40;
				} else if (lockout.frequency >= 24230 && lockout.frequency < 24240) {
					maskByteIndex =5;
					maskBit = 0x01;
				} else if (lockout.frequency >= 24240){
					maskByteIndex =5;
					maskBit = 0x02;
				} else {
					Logger.e(LOG_TAG, "UNHANDLED LOCKOUT FREQUENCY " + lockout.frequency);
					return;
				}
				break;
			case 6: // Ka band
				// Ka band ignores the frequency, so every Ka alert sets this same bit.
				maskByteIndex = 5;
				maskBit = 0x08;
				break;
		}

		switch (maskByteIndex) {
			case 1:
				// The OR is done as an int and cast back to byte, so existing bits stay set and
				// repeating the same alert changes nothing.
				mask.byte1 = (byte) (mask.byte1 | maskBit);
				break;
			case 2:
				mask.byte2 = (byte) (mask.byte2 | maskBit);
				break;
			case 3:
				mask.byte3 = (byte) (mask.byte3 | maskBit);
				break;
			case 4:
				mask.byte4 = (byte) (mask.byte4 | maskBit);
				break;
			case 5:
				mask.byte5 = (byte) (mask.byte5 | maskBit);
				break;
		}
		return;
	}

	public static RadarAlertSTR findNearestNeighborSTR(RadarAlertSTR origincache, HashMap<String, RadarAlertSTR> stringCacheHashMap) {
		// The starting radius is 563.2704 m. Each candidate that is as close or closer replaces
		// the current one and becomes the new radius, so the result is the nearest entry within
		// the starting radius.
		float distance = 563.2704F; // 0.35 miles in meters
		RadarAlertSTR nearest = null;
		for (RadarAlertSTR regioncache : stringCacheHashMap.values()) {
			// distanceBetween writes the distance in meters to results[0]; only that slot is read
			// below.
			float[] results = new float[3];
			Location.distanceBetween(regioncache.latitude, regioncache.longitude,
				origincache.latitude, origincache.longitude,
				results);
			// Because the test is <=, equally distant entries leave the last one met in HashMap
			// iteration order. An empty map, or no entry in range, returns null. An entry at the
			// same position as origincache is returned with distance 0.
			if (results[0] <= distance) {
				distance = results[0];
				nearest = regioncache;
			}
		}
		return nearest;
	}

	public static void mergeRegionSTR(RadarAlertSTR dest, RadarAlertSTR src) {
		// Forms the bitwise union of the five bytes into dest; src is left unchanged, and merging
		// the same source again adds nothing.
		dest.byte1 = (byte) (dest.byte1 | src.byte1);
		dest.byte2 = (byte) (dest.byte2 | src.byte2);
		dest.byte3 = (byte) (dest.byte3 | src.byte3);
		dest.byte4 = (byte) (dest.byte4 | src.byte4);
		dest.byte5 = (byte) (dest.byte5 | src.byte5);
		return;
	}
}
