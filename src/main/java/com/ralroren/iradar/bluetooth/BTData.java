/*
 * Static state for the current Bluetooth device: an atomic connected flag, the BluetoothDevice
 * object, and the last connected address persisted in shared preferences. setDeviceConnected
 * reports how long the connection lasted when the flag goes from true to false. Device
 * classification works on lowercased names: fixed substrings for two device kinds, a
 * whitespace-stripped match against ConstantCodes.BT_DEVICE_NAMES for eligibility, and getType for
 * LE detection. Autoconnect comes from the stored auto-launch setting and is always off for BLE
 * devices.
 */
package com.ralroren.iradar.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.ConstantCodes.NonDetectorSettings;
import com.ralroren.iradar.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This helper class contains information about the Bluetooth device
 *
 */
public class BTData  {
    private static final String TAG = "BTData";
    
    /* device types */ 
    public static int DEVICE_TYPE_UNKNOWN = 0;
    public static int DEVICE_TYPE_CLASSIC = 1; /**< Device type that supports SPP */
    public static int DEVICE_TYPE_LE = 2; /**< Device that supports Bluetooth LE */
    public static int DEVICE_TYPE_DUAL = 3; /**< Device that supports Bluetooth Classic and LE*/
    
    /**
     * An AtomicBoolean, so get and set are visible across threads without locking.
     */
    private static AtomicBoolean isDeviceConnected = new AtomicBoolean(false);
    private static BluetoothDevice btDevice = null;
    private static String  lastConnectedDevice = null;

	public static boolean isDeviceConnected() {
		return isDeviceConnected.get();
	}

	/**
	 * 
	 * @param devFlag
	 */
	public static void setDeviceConnected(boolean devFlag) {
		// isDeviceConnected is currently true and
		// being set to false, then disconnect occurred:
		// report how long the connection lasted
		if (isDeviceConnected.get() == true && devFlag == false) {
            CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
			String devName = "Unknown";
			try {
				// If there is no device or getName throws, the label stays "Unknown".
				devName = getBtDevice().getName();
			} catch (Exception e) {
			}
            // The interval is SystemClock.elapsedRealtime() minus mainApp.lastConnectTime,
            // labelled with the device name.
            mainApp.mGaTracker.sendTiming("Connection time",
					SystemClock.elapsedRealtime() - mainApp.lastConnectTime,
					devName, null);
		}
		// The flag is set after the report, so the comparison above sees the old value. Repeated
		// true or repeated false calls send nothing.
		isDeviceConnected.set(devFlag);
	}
	
	/**
	 * checks if connected to a device that triggers subscription check.
	 */
	public static boolean isDeviceWithAutomaticSubscriptionConnected(){
		// Returns true only when connected and the device name lacks the substring that
		// isDriveHdDevice matches.
		boolean isConn = isDeviceConnected();  		
		// Drive HD devices are excluded from this check
		if (isConn && isDriveHdDevice())
			isConn = false;
		return isConn;
	}
	
    /**
     * Get if autoconnect via Bluetooth is set and device is a valid autoconnect device
     */
    public static boolean getAutoConnectViaBluetooth() {
        boolean retVal = false;
        if (BTManager.isBleDevice())
            return false; // no autoconnect for BLE devices
        
        // Only 111 means on. Any other stored value, including 102, gives false.
        if (PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.AUTO_LAUNCH_SETTING.name())  == 111) {
            retVal = true;
            Logger.w("BTEDiver", "AutoConnect is ON");
        }
        return retVal;
    }
	
	public static BluetoothDevice getBtDevice() {
		return btDevice;
	}

	public static void setBtDevice(BluetoothDevice btDevice) {
		BTData.btDevice = btDevice;
	}

    public static boolean isDriveHdOrCBRadioDevice() {
		return isDriveHdDevice() || isCBRadioDevice();
	}
	
	public static boolean isDriveHdDevice(){
		boolean ret = false;
		if (BTData.btDevice != null){
			// The name is lowercased, so the substring match ignores case. With no device the
			// result is false.
			String btDeviceName = BTData.btDevice.getName().toLowerCase();
			if(btDeviceName.contains("drive hd"))
				ret = true;
		}		
		return ret;
	}
	
	public static boolean isCBRadioDevice() {
		boolean ret = false;
		if (BTData.btDevice != null) {
			String btDeviceName = BTData.btDevice.getName().toLowerCase();
			if (btDeviceName.contains("29lx max"))
				ret = true;
		}
		return ret;
	}
	
    public static boolean isBLE(BluetoothDevice device) {
        // getType exists from API 18. On older versions every device reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // True only for LE-only devices. Dual-mode devices give false.
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE && device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL)
                return true;
        }

        return false;
    }
	
    /**
     * Helper method to avoid NoSuchMethod Error for getType on older Android versions.
     * @param btDevice
     */
    @SuppressWarnings("unused")
    public  static int getBtDeviceType (BluetoothDevice btDevice) {
        // The local constants 0–3 equal BluetoothDevice's DEVICE_TYPE_* values, so the result
        // compares against either. A null device or a missing getType gives 0.
        int type = DEVICE_TYPE_UNKNOWN;
        if (btDevice != null) {
            try {
                type = btDevice.getType();
            } catch (NoSuchMethodError e) {
                type = DEVICE_TYPE_UNKNOWN;
            }
        }
        return type;
    }

    public static boolean isEligibleDevice(String btDeviceName) {
        boolean eligible = false;
        // Lowercases the name and strips whitespace, for example "My Device 1" becomes
        // "mydevice1". List entries are used as-is, so they match only if already lowercase and
        // space-free. The result is true if any entry is a substring.
        String btname = btDeviceName.toLowerCase().replaceAll("\\s+", "");
        for (int i = 0; i < ConstantCodes.BT_DEVICE_NAMES.size(); i++) {
            if (btname.contains(ConstantCodes.BT_DEVICE_NAMES.get(i))) {
                eligible = true;
            }
        }
        return eligible;
    }

	/**
	 * Reads the stored address from the preference file named by a string resource. It returns
	 * null if nothing was ever saved and does not read the in-memory field.
	 */
	static String getLastConnectedDevice () {
		Context appContext= CobraApplication.getAppContext();
		String preferenceFileName = appContext.getString(R.string.bt_preferences);
		String mac = appContext.getString(R.string.bt_preference_key_mac); 
		SharedPreferences prefs = appContext.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
		String res = prefs.getString(mac, null);
		return res;
	}
	
	static void setLastConnectedDevice (String newDevice){
		lastConnectedDevice = newDevice;
		Context appContext= CobraApplication.getAppContext();
		String preferenceFileName = appContext.getString(R.string.bt_preferences);
		String mac = appContext.getString(R.string.bt_preference_key_mac); 
		SharedPreferences prefs = appContext.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
		// Updates the in-memory field and persists the value asynchronously via apply.
		prefs.edit().putString(mac, newDevice).apply();
	}	
}
