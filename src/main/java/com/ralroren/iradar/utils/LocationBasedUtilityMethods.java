/*
 * Turns GPS readings into display values. A bearing becomes a localized compass label or an
 * eight-bit direction code. A speed in metres per second becomes whole mph or km/h, according to
 * the unit stored in PersistentStoreHelper, and labels are read from the application context's
 * resources on each call.
 */
package com.ralroren.iradar.utils;

import android.content.Context;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ps.PersistentStoreHelper;

public class LocationBasedUtilityMethods {

	public static String getReadableDirectionBasedOnGPSBearing(float degree){	
		Context mainApp = (CobraApplication) CobraApplication.getAppContext();
		// Index 0 is the blank label for out-of-range bearings, and north appears at both ends so
		// bearings just below 360 wrap back to it.
		String[] direction = {mainApp.getString(R.string.blankdirection),
		mainApp.getString(R.string.north),
		mainApp.getString(R.string.northeast),
		mainApp.getString(R.string.east),
		mainApp.getString(R.string.southeast),
		mainApp.getString(R.string.south),
		mainApp.getString(R.string.southwest),
		mainApp.getString(R.string.west),
		mainApp.getString(R.string.northwest),
		mainApp.getString(R.string.north) };
		String dir;
		if (degree < 0.0D || degree > 360.0D) {
			dir = direction[0];
		} else {
			// shift so each 45 degree sector is centred on its compass point; index 0 is the blank entry
			int index = (int) (67.0F + degree) / 45;
			// Example: 100 degrees gives (int)167 / 45 = 3, east; 340 gives 407 / 45 = 9, the
			// second north entry.
			dir = direction[index];
		}
		return dir;
	}
	
	/**
	 * Approximate factors; the int casts truncate, so 10 m/s gives 22 mph (from 22.4) and 36 km/h.
	 */
	private static final float METERS_SEC_TO_MILES_PER_HOUR = 2.24F;
	
	private static final float METERS_SEC_TO_KM_PER_HOUR = 3.6F;
	
	public static String getSpeedInUserSetUnits(float speedInMetersPerSec){
		return String.valueOf(getSpeedIntInUserSetUnits(speedInMetersPerSec));
	}
	
	public static int getSpeedIntInUserSetUnits(float speed)
	{
		int returnSpeed = 0;
		String units = PersistentStoreHelper.getSpeedUnits();
		// Any stored unit other than the mph string, compared ignoring case, falls back to km/h.
		if(units.equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.mph)))
		{
			//Miles per hour based on GPS speed
			returnSpeed = getSpeedInMPH(speed);
		}
		else
		{
			returnSpeed = getSpeedInKPH(speed);
		}
		return returnSpeed;
	}

	private static int getSpeedInKPH(float speed)
	{
		return (int) (speed * METERS_SEC_TO_KM_PER_HOUR);
	}
	
	public static int getSpeedInMPH(float speed)
	{
		return (int) (speed * METERS_SEC_TO_MILES_PER_HOUR);
	}

	/**
	 * Normalizes degrees into [0, 360) and sets one bit per 45 degree sector, from 0x80 for north
	 * clockwise to 0x01 for northwest. Example: -90 becomes 270, giving 0x02. An exact multiple of
	 * 360, or NaN, returns 0x00 instead of the north bit.
	 */
	public static int get8CardinalPointsDirectionCodedFromDegree(double degrees) {
		int directionByte = 0x00;
		double degreesins1 = degrees % 360.0D;
		if (degreesins1 < 0.0D) {
			degreesins1 += 360.0D;
		}
		if (degreesins1 == 0.0D) {
			directionByte = 0x00;
		} else if (degreesins1 > 337.5D || degreesins1 <= 22.5D) {
			directionByte = 0x80;
		} else if (degreesins1 > 22.5D && degreesins1 <= 67.5D) {
			directionByte = 0x40;
		} else if (degreesins1 > 67.5D && degreesins1 <= 112.5D) {
			directionByte = 0x20;
		} else if (degreesins1 > 112.5D && degreesins1 <= 157.5D) {
			directionByte = 0x10;
		} else if (degreesins1 > 157.5D && degreesins1 <= 202.5D) {
			directionByte = 0x08;
		} else if (degreesins1 > 202.5D && degreesins1 <= 247.5D) {
			directionByte = 0x04;
		} else if (degreesins1 > 247.5D && degreesins1 <= 292.5D) {
			directionByte = 0x02;
		} else if (degreesins1 > 292.5D && degreesins1 <= 337.5D) {
			directionByte = 0x01;
		}
		return directionByte;
	}
}
