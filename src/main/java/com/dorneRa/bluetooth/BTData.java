package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.dorneRa.CobraApplication;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class BTData {

    private static final String TAG = "BTData";

    /**
     * Atomic, so the flag reads and writes the same value from any thread without extra locking.
     */
    private static AtomicBoolean isDeviceConnected = new AtomicBoolean(false);

    /*
    *Device type like Classic , Ble or any dual mode.
    * */
    public static int DEVICE_TYPE_UNKNOWN = 0;
    public static int DEVICE_TYPE_CLASSIC = 1;
    public static int DEVICE_TYPE_LE = 2;
    public static int DEVICE_TYPE_DUAL = 3;
    static BluetoothDevice pairingDevice;

    private static BluetoothDevice btDevice = null;

    /**
     * This method helps to get the status of the connected device
     *
     * @return Boolean representing a device has connected or not.
     */
    public static boolean isDeviceConnected() {
        return isDeviceConnected.get();
    }

    /**
     * Method used to set the connection status of a device.
     *
     * @param is_conn to set weather the device is connected or not.
     */
    public static void setDeviceConnected(boolean is_conn) {
        // Runs only when the flag goes from connected to disconnected. The name lookup is inside a
        // try block, so a null device or a failing getName cannot stop the flag from being set
        // below.
        if (isDeviceConnected.get() == true && is_conn == false) {
            CobraApplication appContext = (CobraApplication) CobraApplication.getAppContext();

            try
            {
                String name = getBtDevice().getName();

            }
            catch(Exception ee)
            {

            }



        }

        isDeviceConnected.set(is_conn);
    }

    /**
     * This method tells whether a connected device is not a DriveHD device
     *
     * @return true if a device other than a DriveHD device is connected, otherwise false.
     */
    public static boolean isDeviceWithAutomaticSubscriptionConnected() {
        // A connected DriveHD device is reported as not connected here.
        boolean isConnected = isDeviceConnected();
        if (isConnected && isDriveHdDevice()) {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * This method gets if the device needs to be automatic connected through bluetooth
     *
     * @return true if device to be auto connected,otherwise false
     */
    public static boolean getAutoConnectViaBluetooth() {
        // A BLE device always yields false. Otherwise, only a stored setting of exactly 111 turns
        // auto-connect on.
        if (!BTManager.isBleDevice()) {
            int autoConnectViaBluetoothChoice = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name());
            if (autoConnectViaBluetoothChoice == 111) {
                Logger.w("BTEDiver", "AutoConnect is ON");
                return true;
            }
        }

        return false;
    }

    /**
     * @return the current connected BT device object
     */
    public static BluetoothDevice getBtDevice() {
        return btDevice;
    }

    /**
     * @param device - the current connected BT device object
     */
    public static void setBtDevice(BluetoothDevice device) {
        BTData.btDevice = device;
    }

    /**
     * @return true if the connected bluetooth device is a DriveHD device or CB Radio device else false;
     */
    public static boolean isDriveHdOrCBRadioDevice() {
        return isDriveHdDevice() || isCBRadioDevice();
    }

    /**
     * @return true if the connected bluetooth device is a DriveHD device else false;
     */
    public static boolean isDriveHdDevice() {
        boolean ret = false;
        try {
            if (BTData.getBtDevice() != null) {
                // Matching is case-insensitive. A null device name throws here and is caught,
                // which gives false.
                String btName = BTData.getBtDevice().getName().toLowerCase();
                if (btName.contains("drive hd"))
                    ret = true;
            }
        }
        catch (Exception ee) {

        }
        return ret;
    }

    /**
     * @return true if the connected bluetooth device is a CBRadio device else false;
     */
    public static boolean isCBRadioDevice() {
        boolean ret = false;
        try {
            if (BTData.getBtDevice() != null) {
                String btName = BTData.getBtDevice().getName().toLowerCase();
                if (btName.contains("29lx max"))
                    ret = true;
            }
        }
        catch (Exception ee) {

        }
        return ret;
    }

    /**
     * The DEVICE_TYPE_* values equal Android's BluetoothDevice.DEVICE_TYPE_* values, so getType()
     * results compare directly. The result is UNKNOWN when there is no device or when getType is
     * missing on the platform.
     */
    public static int getBtDeviceType()
    {
        int deviceType=DEVICE_TYPE_UNKNOWN;
        try
        {
            BluetoothDevice device = BTData.getBtDevice();
            if(device!=null)
            {
                try
                {
                    deviceType=device.getType();
                }
                catch (NoSuchMethodError e)
                {

                }

            }
        }
        catch (Exception e)
        {

        }

        return deviceType;
    }


    public static boolean isEscortDevice() {
        // Reads the flag kept by UartService, not the device name.
        return UartService.isIsEscortflag();
    }

    /**
     * Both the name and each list entry are lowercased and stripped of all whitespace before a
     * substring match, so "My Radar 1" matches "myradar". A null name gives false.
     */
    public static boolean isEscortDevice(String name) {
        if (name != null) {
            boolean found = false;
            name = name.toLowerCase();
            name = name.replaceAll("\\s+", "");

            for (int i = 0; i < ConstantCodes.BT_DEVICE_NAMES_Escort.size(); i++) {
                String btdevicename = ConstantCodes.BT_DEVICE_NAMES_Escort.get(i);
                btdevicename = btdevicename.toLowerCase();
                btdevicename = btdevicename.replaceAll("\\s+", "");

                if(name.contains(btdevicename))
                    found=true;
            }



            return found;
        } else
            return false;
    }


    public static boolean isCobraDevice(String name) {
        if (name != null) {
            boolean found = false;
            name = name.toLowerCase();
            name = name.replaceAll("\\s+", "");

            for (int i = 0; i < ConstantCodes.BT_DEVICE_NAMES_iradar.size(); i++) {
                String btdevicename = ConstantCodes.BT_DEVICE_NAMES_iradar.get(i);
                btdevicename = btdevicename.toLowerCase();
                btdevicename = btdevicename.replaceAll("\\s+", "");

                if(name.contains(btdevicename))
                    found=true;
            }



            return found;
        } else
            return false;
    }



    /**
     * Checks against the BT_DEVICE_NAMES_iradar list. This is a different check from
     * isEligibleDevice, which uses BT_DEVICE_NAMES.
     */
    public static boolean iseligibledevice(String name)
    {
        return isCobraDevice(name);
    }


    /**
     * name must not be null. Only the name is stripped of whitespace, while entries are only
     * lowercased, so an entry has to contain no spaces to match.
     */
    public static boolean isEligibleDevice(String name) {

        name = name.toLowerCase();
        name = name.replaceAll("\\s+", "");
        boolean found = false;
        for (int i = 0; i< ConstantCodes.BT_DEVICE_NAMES.size(); i++){
            if(name.contains(ConstantCodes.BT_DEVICE_NAMES.get(i).toLowerCase())){
                found = true;
            }
        }
        return found;
    }

    public static boolean isScannedDevice(String name) {
        boolean found = false;
        BluetoothDeviceManager.getDefaultManager().getEligibleDevices();

        name = name.toLowerCase();
        name = name.replaceAll("\\s+", "");

        for (int i = 0; i< ConstantCodes.BT_DEVICE_NAMES.size(); i++){
            if(name.contains(ConstantCodes.BT_DEVICE_NAMES.get(i).toLowerCase())){
                found = true;
            }
        }
        return found;
    }


    /**
     * Kept apart from btDevice. This holds the device currently being paired, not the connected
     * one.
     */
    public static BluetoothDevice getPairingDevice() {
        return pairingDevice;
    }

    public static void setPairingDevice(BluetoothDevice pairingDevice) {
        BTData.pairingDevice = pairingDevice;
    }
}
