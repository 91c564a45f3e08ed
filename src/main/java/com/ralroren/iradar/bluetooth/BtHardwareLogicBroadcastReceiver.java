/*
 * Handles system broadcasts for Bluetooth adapter state and device bond state. When the adapter
 * turns on, BTManager is set up again. While it is turning off, BtBle.Dcall is cleared and
 * BTManager is stopped. Bond changes are only logged, and only for devices whose names match
 * ConstantCodes.BT_DEVICE_NAMES. Any exception in handling is logged and swallowed.
 */
package com.ralroren.iradar.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

/**
 * BroadcastReceiver for system broadcasts about the Bluetooth adapter turning on/off and device bond state changes.
 * 
 */
class BtHardwareLogicBroadcastReceiver extends BroadcastReceiver {
	String TAG = "BtHardwareLogicBroadcastReceiver";
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
	private CobraBTRadarService iRadarBTService = null;
	
	public BtHardwareLogicBroadcastReceiver(CobraBTRadarService thisService) {
		Logger.i(TAG, "BtHardwareLogicBroadcastReceiver created");
		iRadarBTService = thisService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.e(TAG, "hw broadcast receiver"+action);
		try {
			// Adapter state changes
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
					&& intent.hasExtra(BluetoothAdapter.EXTRA_STATE) && intent.hasExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE)) 
            {
				// Adapter changes are handled only when both the current and previous state extras
				// are present.
				int currentBtState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				int previousBtState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
				Logger.e(TAG, "bt receiver " + action + "[" + previousBtState + "] ->[" + currentBtState + "]");
				if (currentBtState == BluetoothAdapter.STATE_ON) 
                {
		        	Logger.e(TAG, "adapter on restart bt connection");
					// restart connection
					BTManager.setUpBTManager();
				} else if (currentBtState == BluetoothAdapter.STATE_TURNING_OFF){
					Logger.e(TAG, "adapter turning off");
					BtBle.Dcall = false;
					BTManager.stop(true);
				} else if (currentBtState == BluetoothAdapter.STATE_OFF) {
					Logger.e(TAG, "adapter turned off");
				}
			} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
				int prevBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 0);
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Check if device name is an iRadar device
				boolean devNameFound = false;
				// Both sides are lowercased, but whitespace is not stripped, unlike
				// BTData.isEligibleDevice.
				for (String possibleName : ConstantCodes.BT_DEVICE_NAMES) {
					if (device.getName().toLowerCase().contains(possibleName.toLowerCase()))
						devNameFound = true;
				}

				if (devNameFound) {
					// A transition into BOND_BONDED logs a new device, and a transition out of it
					// logs a lost one. Other bond transitions are not logged.
					if (bondState == BluetoothDevice.BOND_BONDED)
					    Logger.e(TAG, "New iRadar device found: " + device.getName());
					else if (prevBondState == BluetoothDevice.BOND_BONDED)
					    Logger.e(TAG, "Old iRadar device lost: " + device.getName());
				}
			}
        } catch (Exception t) {
          	 // Exceptions are logged at debug level and not rethrown, so onReceive always returns
          	 // normally.
          	 Logger.d(TAG, "Error: "+ t.toString());
        }
	}

}
