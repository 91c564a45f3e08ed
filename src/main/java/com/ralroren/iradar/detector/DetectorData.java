/*
 * Keeps the details of the connected detector in static fields shared across the app, and sorts
 * the device into product families by testing its model string against identifier constants. A
 * setter stores each value as reported. The getters for model and firmware turn a null or empty
 * value into "Unknown" and store that back. The model checks use plain substring tests except
 * isStrictiRAD, which needs an exact match. The families overlap, so combined checks such as
 * hasDisplayScreen and isiRadModel are built from the narrower ones.
 */
package com.ralroren.iradar.detector;

import android.content.Context;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.utils.ConstantCodes;

public class DetectorData {
	
	private static double batteryVoltage = 0.0;
	private static String modelNum = "";
	private static boolean hasDisplayCapability = false;
	/**
	 * Starts as null, unlike modelNum, but getFWNum hides the difference by returning "Unknown"
	 * for both null and empty.
	 */
	private static String fwNum = null;
	
	public static boolean getDisplayCapability() {
		return hasDisplayCapability;
	}
	
	public static void setDisplayCapability(boolean displayCap) {
		hasDisplayCapability = displayCap;
		// Turning display capability on also resets the alert stop timer in BTManager; turning it
		// off leaves the timer alone.
		if(hasDisplayCapability) {
			BTManager.resetAlertStopTimer();
		}
	}
	
	public static double getBatteryVoltage() {
		return batteryVoltage;
	}
	
	public static void setBatteryVoltage(double batteryVoltage) {
		DetectorData.batteryVoltage = batteryVoltage;
	}
	
	public static String getModelNum() {
		// This check writes "Unknown" back into the field, so later substring checks test
		// "Unknown" rather than an empty string.
		if(modelNum == null || modelNum.length() == 0) {
			modelNum = "Unknown";
		}
		return modelNum;
	}
	
	public static void setModelNum(String modelNum) {
		DetectorData.modelNum = modelNum;
	}
	
	public static String getFWNum() {
		if(fwNum == null || fwNum.length() == 0) {
			fwNum = "Unknown";
		}
		return fwNum;
	}
	
	public static void setFWNum(String fwNum) {
		DetectorData.fwNum = fwNum;
	}
	
	public static String getConnectionText() {
		String model = DetectorData.getModelNum();
		Context context = CobraApplication.getAppContext();
		// "Unknown" means no model has been reported yet, so "connecting" is shown; a known model
		// gives, for example, the model, three spaces, then the "connected" text.
		if (model.equals("Unknown")){
			model = context.getString(R.string.connecting);
		} else {
			model += "   " + context.getString(R.string.connected);
		}
		// Checked last so that a dropped Bluetooth link overrides both the connecting and
		// connected text.
		if (!BTData.isDeviceConnected()) {
			model = context.getString(R.string.disconnected);
		}
		return model;
	}
	
	public static boolean hasDisplayScreen() {
		boolean ret = false;
		// Uses the strict 9200 check, so a model that is exactly the iRAD identifier counts as a
		// 9200 in is9200Model but does not get a display screen through that test.
		if(isStrict9200Model() || is7800Model() || isCDRModel() || isCBRadioModel()) {
			ret = true;
		}
		return ret;
	}
	
	/** 
	 * Checks if the model number contains the 9200 identifier or is exactly the iRAD identifier
	 */
	public static boolean is9200Model() {
		boolean ret = false;
		if(DetectorData.modelNum.contains(ConstantCodes.I_RADAR_9200_BT_IDENTIFIER) 
				|| DetectorData.modelNum.contentEquals(ConstantCodes.I_RADAR_IRAD_IDENTIFIER)) {
			ret = true;
		}
		return ret;
	}
	
	public static boolean isStrict9200Model() {
		boolean ret = false;
		if(DetectorData.modelNum.contains(ConstantCodes.I_RADAR_9200_BT_IDENTIFIER)) {
			ret = true;
		}
		return ret;
	}
	
	public static boolean is7800Model() {
		return DetectorData.modelNum.contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER);
	}
	
	public static boolean isiRadModel() {
		// isiRadOther excludes legacy and Atom models, so a given model string matches at most one
		// of its first two branches or the third.
		return isiRadLegacy() || isAtomModel() || isiRadOther();
	}
	
	public static boolean isAtomModel() {
		boolean ret = false;
		if(DetectorData.modelNum.contains(ConstantCodes.I_RADAR_900_IDENTIFIER)||DetectorData.modelNum.contains(ConstantCodes.I_RADAR_950_IDENTIFIER)) {
			ret = true;
		}
		return ret;
	}
	
	public static boolean isSSeriesModel() {
		boolean ret = false;
		if(DetectorData.modelNum.contains(ConstantCodes.I_RADAR_S_120R_IDENTIFIER)||DetectorData.modelNum.contains(ConstantCodes.I_RADAR_S_120EU_IDENTIFIER)) {
			ret = true;
		}
		return ret;
	}
	
	public static boolean isiRadLegacy()  {
		boolean ret = false;
		// A model containing the strict 9200 identifier is never legacy, even if it also contains
		// the 100 or 200 identifier.
		if(!isStrict9200Model()) {
			if(DetectorData.modelNum.contains(ConstantCodes.I_RADAR_100_IDENTIFIER)||DetectorData.modelNum.contains(ConstantCodes.I_RADAR_200_IDENTIFIER)) {
				ret = true;
			}
		}
		return ret;
	}
	
	public static boolean isiRadOther()  {
		return !isiRadLegacy() && !isAtomModel() && DetectorData.modelNum.contains(ConstantCodes.I_RADAR_IRAD_IDENTIFIER);
	}
	/**
	 * If model number is exactly the iRAD identifier
	 */
	public static boolean isStrictiRAD() {
		return !isiRadLegacy() && !isAtomModel() && DetectorData.modelNum.equals(ConstantCodes.I_RADAR_IRAD_IDENTIFIER);
	}
	
	public static boolean isCDRModel() {
		boolean ret = false;
		if(DetectorData.modelNum.contains(ConstantCodes.DRIVE_HD_855_BT_IDENTIFIER)
				|| DetectorData.modelNum.contains(ConstantCodes.DRIVE_HD_CDR_IDENTIFIER)
				|| DetectorData.modelNum.contains(ConstantCodes.DRIVE_HD_DASH_IDENTIFIER)
				|| DetectorData.modelNum.contains(ConstantCodes.DRIVE_HD_875G_BT_IDENTIFIER)) {
			ret = true;
		}
		return ret;
	}
	
	public static boolean isCBRadioModel() {
		boolean ret = false;
		if(DetectorData.modelNum.contains(ConstantCodes.CB_RADIO_29_LX_MAX_IDENTIFIER) 
				|| DetectorData.modelNum.contains(ConstantCodes.CB_RADIO_29_LXMAX_IDENTIFIER)){
			ret = true;
		}
		return ret;
	}
}
