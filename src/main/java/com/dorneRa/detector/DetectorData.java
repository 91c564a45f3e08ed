/*
 * Keeps the connected detector's details as static state shared across the app: search state,
 * display capability, battery voltage, and model, firmware and serial numbers. The setters record
 * values as they arrive, and setSearching also broadcasts BT_DEVICE_INFO_UPDATE so listeners can
 * refresh. The model checks test modelNum for ConstantCodes identifiers, and getConnectionText
 * combines the model and the search state into a status label.
 */
package com.dorneRa.detector;

import android.content.Context;
import android.content.Intent;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.utils.ConstantCodes;

/**
 * Handy class to manage & store detector data received from Bluetooth.
 *
 */
public class DetectorData {

    /**
     * Values for searching that getConnectionText compares against; any other value, including the
     * initial 0, falls through to the model name alone.
     */
    public static final int SEARCHING_FLAG = 1;
    public static final int SEARCHING_STOP_FLAG = 2;
    public static final int SEARCHING_CONNECTING_FLAG = 3;
    public static final int SEARCHING_CONNECTED_FLAG = 4;

    //show if detector have display capability
    private static boolean hasDisplayCapability;
    private static double batteryVoltage;
    private static String modelNum = "";
    private static String fwNum;
    private static String SNnumber;
    private static int searching;

    /**
     * Mark if searching detector in progress
     *
     * @return int depending on search state
     */
    public static int getSearching() {
        return searching;
    }

    /**
     * Broadcasts on every call, even when the value is unchanged, through CobraBTRadarService's
     * LocalBroadcastManager.
     */
    public static void setSearching(int searching) {
        DetectorData.searching = searching;
        Intent i = new Intent(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(i);
    }

    public static boolean getDisplayCapability() {
        return hasDisplayCapability;
    }

    public static void setDisplayCapability(boolean displayCap) {
        hasDisplayCapability = displayCap;

        // Only true, and only with a known BT device, resets the alert stop timer; false just
        // clears the flag.
        if (displayCap) {
            if (BTData.getBtDevice() != null) {
                BTManager.resetAlertStopTimer();
            }
        }
    }

    public static double getBatteryVoltage() {
        return batteryVoltage;
    }

    public static void setBatteryVoltage(double batteryVoltage) {
        DetectorData.batteryVoltage = batteryVoltage;
    }

    public static String getModelNum() {
        // A null or empty model is replaced with Unknown in the field itself, so later model
        // checks run against that text.
        if (modelNum == null || modelNum.length() == 0) {
            modelNum = "Unknown";
        }
        return modelNum;
    }

    public static void setModelNum(String modelNum) {
        DetectorData.modelNum = modelNum;
    }

    public static String getFWNum() {
        if (fwNum == null || fwNum.length() == 0) {
            fwNum = "Unknown";
        }
        return fwNum;
    }

    public static void setFWNum(String fwNum) {
        DetectorData.fwNum = fwNum;
    }

    public static String getConnectionText() {
        String status = getModelNum();
        Context context = CobraApplication.getAppContext();
        // While the model is Unknown and a device is known, the label is the device name plus the
        // connecting text, whatever the search state. Otherwise the state decides: searching and
        // stopped drop the model, connecting and connected are appended to it, and any other state
        // returns the model alone, e.g. state 4 with model X gives X followed by the connected
        // text.
        if (status.equals("Unknown") && BTData.getBtDevice() != null) {
            status = BTData.getBtDevice()
                    .getName() + " " + context.getString(R.string.connecting);
        } else {
            int connectionStatus = getSearching();

            if (connectionStatus == SEARCHING_FLAG) {
                return context.getString(R.string.device_searching);
            } else if (connectionStatus == SEARCHING_STOP_FLAG) {
                return context.getString(R.string.disconnected);
            } else if (connectionStatus == SEARCHING_CONNECTING_FLAG) {
                return status + " " + context.getString(R.string.connecting);
            } else if (connectionStatus == SEARCHING_CONNECTED_FLAG) {
                return status + " " + context.getString(R.string.connected);
            }
        }
        return status;
    }

    public static boolean hasDisplayScreen() {
        // Uses the strict 9200 check, so a model that only equals the iRad identifier does not
        // count as having a screen.
        return isStrict9200Model() || is7800Model() || isCDRModel() || isCBRadioModel();
    }

    public static boolean is9200Model() {
        // Looser than isStrict9200Model: it is also true when modelNum exactly equals the iRad
        // identifier.
        return modelNum.contains(ConstantCodes.I_RADAR_9200_BT_IDENTIFIER) || modelNum.contentEquals(ConstantCodes.I_RADAR_IRAD_IDENTIFIER);
    }

    public static boolean isStrict9200Model() {
        return modelNum.contains(ConstantCodes.I_RADAR_9200_BT_IDENTIFIER);
    }

    public static boolean is7800Model() {
        return modelNum.contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER);
    }

    public static boolean isiRadModel() {
        return isiRadLegacy() || isAtomModel() || isiRadOther();
    }

    public static boolean isAtomModel() {
        return modelNum.contains(ConstantCodes.I_RADAR_900_IDENTIFIER) || modelNum.contains(ConstantCodes.I_RADAR_950_IDENTIFIER);
    }

    public static boolean isSSeriesModel() {
        return modelNum.contains(ConstantCodes.I_RADAR_S_120R_IDENTIFIER) || modelNum.contains(ConstantCodes.I_RADAR_S_120EU_IDENTIFIER);
    }

    public static boolean isiRadLegacy() {
        // 9200 models are excluded first, so a model containing both the 9200 identifier and a 100
        // or 200 identifier is not legacy.
        return !isStrict9200Model() && (modelNum.contains(ConstantCodes.I_RADAR_100_IDENTIFIER) || modelNum.contains(ConstantCodes.I_RADAR_200_IDENTIFIER));
    }

    /**
     * Return explicitly iRad detector
     * (not legacy model and not atom model)
     */
    public static boolean isiRadOther() {
        // The three iRad checks exclude each other in order (legacy, then atom, then any other
        // model containing the iRad identifier), and isiRadModel ORs them together.
        return !isiRadLegacy() && !isAtomModel() && modelNum.contains(ConstantCodes.I_RADAR_IRAD_IDENTIFIER);
    }

    /**
     * Return true only if the model ID equals the iRad identifier exactly,
     * other values ignored
     */
    public static boolean isStrictiRAD() {
        // Same exclusions as isiRadOther but requires an exact match rather than a substring.
        return !isiRadLegacy() && !isAtomModel() && modelNum.equals(ConstantCodes.I_RADAR_IRAD_IDENTIFIER);
    }

    public static boolean isCDRModel() {
        return modelNum.contains(ConstantCodes.DRIVE_HD_855_BT_IDENTIFIER) || modelNum.contains(ConstantCodes.DRIVE_HD_CDR_IDENTIFIER) || modelNum.contains(ConstantCodes.DRIVE_HD_DASH_IDENTIFIER) || modelNum.contains(ConstantCodes.DRIVE_HD_875G_BT_IDENTIFIER);
    }

    public static boolean isCBRadioModel() {
        return modelNum.contains(ConstantCodes.CB_RADIO_29_LX_MAX_IDENTIFIER) || modelNum.contains(ConstantCodes.CB_RADIO_29_LXMAX_IDENTIFIER);
    }

    public static void setSerialNumber(String SN) {
        SNnumber = SN;
    }

    public static String getSNnumber() {
        // Null becomes empty here, unlike model and firmware, which become Unknown.
        if (SNnumber == null) {
            SNnumber = "";
        }
        return SNnumber;
    }
}
