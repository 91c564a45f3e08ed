/*
 * Reacts to system Bluetooth broadcasts for adapter power and bonding state, and updates BTManager
 * and BTData to match. When the adapter comes back on, it asks the owning CobraBTRadarService to
 * rebuild its manager. When it starts turning off, it resets it. A bond change for the device
 * being paired either marks it paired or reports failure. Any exception, including one from a
 * missing device or name, is caught and logged.
 */
package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorribex.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

class BtHardwareLogicBroadcastReceiver extends BroadcastReceiver
{
    String                  TAG                = "BtHardwareLogicBroadcastReceiver";
    /**
     * The service handed to the constructor; only the adapter-on case calls into it.
     */
    private CobraBTRadarService iRadarBTService= null;
    CobraApplication            mainApp        =(CobraApplication) CobraApplication.getAppContext();

    public BtHardwareLogicBroadcastReceiver (CobraBTRadarService thisService)
    {
        Logger.i(TAG, "BtHardwareLogicBroadcastReceiver created");
        iRadarBTService = thisService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        Logger.e(TAG , "hw broadcast receiver"+action);
        try
        {

            // Both the new and the previous state extras must be present, or the broadcast is
            // ignored; the 0 defaults are never used.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && intent.hasExtra(BluetoothAdapter.EXTRA_STATE) && intent.hasExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);

                Logger.e(TAG, "bt receiver " + action + "[" + previousState + "] ->[" + state + "]");

                switch (state) {

                    // Turning fully off only logs; the reset was already done when the TURNING_OFF
                    // broadcast came.
                    case BluetoothAdapter.STATE_OFF:
                        Logger.e(TAG, "adapter turned off");
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.e(TAG, "adapter turning off");
                        AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.bt_need_to_turn));

                        BTManager.resetbtoff();
                        break;

                    case BluetoothAdapter.STATE_ON:
                        Logger.e(TAG, "adapter on restart bt connection");
                        iRadarBTService.setUpBTManager();
                        break;
                }
            }

          else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 0);
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Only the device BTData marks as pairing is followed through BONDING to BONDED
                // (state 6) or back to NONE (failure); both end by clearing the pairing device.
                if (device.equals(BTData.getPairingDevice())) {
                    if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                       // 6 = paired
                       BTManager.setState(6);
                        // Once bonding finishes, the device manager gets the newly bonded device.
                        BluetoothDeviceManager.getDefaultManager().updateHashmapValues(device);
                        BTData.setPairingDevice(null);
                    } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                       BTManager.setState(ConstantCodes.STATE_NONE);
                        BTData.setPairingDevice(null);
                        AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.bt_device_pairing_failed));
                    }
                }
                // Checked apart from the pairing branch: a failed bond on the chosen connection
                // device also sets BTManager back to STATE_NONE.
                if ((BTData.getBtDevice() != null) && (device.equals(BTData.getBtDevice())) && (state == BluetoothDevice.BOND_NONE) && (prevState == BluetoothDevice.BOND_BONDING)) {
                   BTManager.setState(ConstantCodes.STATE_NONE);
                }
                // The name is lower-cased before the eligibility test; a device with no name
                // throws here, and the catch below logs it.
                if (BTData.isEligibleDevice(device.getName().toLowerCase())) {
                    if (state == BluetoothDevice.BOND_BONDED) {
                        Logger.e(TAG, "New iRadar device found: " + device.getName());
                    } else if (prevState == BluetoothDevice.BOND_BONDED) {
                        Logger.e(TAG, "Old iRadar device lost: " + device.getName());
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.d(TAG, "Error: "+e.toString());
        }

    }
}
