/*
 * Routes the app's internal broadcasts, matched by action name, to Bluetooth work: connection
 * state changes, foreground and background changes, the autoconnect setting, settings or device
 * info arriving from the device, and connect requests. A connect starts a repeating request on one
 * of two daemon timers. On the BLE path, idTimer sends identification requests until
 * BT_DEVICE_INFO_UPDATE cancels it. On the other path, settingTimer requests all settings until
 * NEW_RADAR_SETTINGS_RCVD_VIA_BT cancels it. The two timers and the pending waitThread task belong
 * to each receiver instance, so the cancelling message has to reach the same instance that
 * scheduled the timer.
 */
package com.dorneRa.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.dorneRa.Helper.AsyncTaskCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps per-instance timer and task state between broadcasts, so handling depends on earlier
 * messages received by this same object.
 */
public class BluetoothServiceMsgReceiver extends BroadcastReceiver {
	private final String TAG = "BluetoothServiceMsgHandler";
	private CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	private static final long GET_SETTINGS_INTERVAL = 3000L;
	private Timer settingTimer = null;
	private static final long SETTINGS_UPDATE_INTERVAL = 2000L;
	private Timer idTimer = null;
	private WaitBeforeCheckingForeground waitThread = null;

	/**
	 * Creates a fresh wait task up front, so the foreground branch can call isCancelled on it
	 * without a null check.
	 */
	public BluetoothServiceMsgReceiver() {
		if (waitThread != null) {
			if (!waitThread.isCancelled()) {
				waitThread.stopTask();
			}
			waitThread = null;
		}
		waitThread = new WaitBeforeCheckingForeground();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getAction();
        // Connection state changes are handled in their own if. The else-if chain below then tests
        // the remaining actions, and each action matches at most one branch of that chain.
        if (msg.equals(CobraInternalMessages.BT_STATE_CHANGE.name())) {
            // A missing extra reads as 0.
            int newState = intent.getIntExtra("new_state", 0);
            int oldState = intent.getIntExtra("old_state", 0);
            Logger.i(TAG, "Message state change" + Integer.toString(oldState) + "->" + Integer.toString(newState));
            switch (newState) {
                case ConstantCodes.STATE_CONNECTED: // connected
                    Logger.i(TAG, "CL: BT Connected at " + (System.currentTimeMillis() / 1000));
                    // This runs before setDeviceConnected(true) below, so
                    // isDeviceWithAutomaticSubscriptionConnected sees the connected flag as it
                    // stood before this state change.
                    if (BTData.isDeviceWithAutomaticSubscriptionConnected() && (!BTData.isDriveHdDevice())) {
                        // The timestamp is stored in seconds, not milliseconds.
                        PersistentStoreHelper.setBTConnectTimeStamp(System.currentTimeMillis() / 1000);
                        TLTServerHelper.getInstance().SubscriptionCheckNew();
                    }
                    BTData.setDeviceConnected(true);
                    Intent connectedMsg = new Intent(CobraInternalMessages.BT_RADAR_CONNECTED.name());
                    CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(connectedMsg);

                    // BLE path: schedule uses fixed delay. The first request goes out after 3000
                    // ms, then one every 2000 * 5 / 2 = 5000 ms, until the device disconnects or
                    // BT_DEVICE_INFO_UPDATE cancels idTimer.
                    if (BTManager.isUseBLE()) {
                        // schedule timer for standard IDENTIFICATION
                        if (idTimer == null) {
                            // An existing timer is reused. The true argument makes its thread a
                            // daemon, so the timer thread alone does not keep the process alive.
                            idTimer = new Timer("IDTimer", true);
                        }
                        idTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Skips the work if the field was cleared while this run was
                                // pending.
                                if (idTimer != null) {
                                    if (BTData.isDeviceConnected()) {
                                        Logger.i(TAG, "CL: constructCommandModePacket to get IDENTIFICATION ");
                                        Logger.e(TAG, "CL: constructCommandModePacket to get IDENTIFICATION ");
                                        // 73: identification request
                                        final byte[] packetData = PacketProcessing.constructCommandModePacket(73, 0);
                                        BTManager.getInstance().write(packetData);
                                    } else {
                                        // On disconnect the task cancels itself and clears the
                                        // field, so the next connect creates a new timer.
                                        this.cancel();
                                        idTimer = null;
                                    }
                                }
                            }
                        }, GET_SETTINGS_INTERVAL, (SETTINGS_UPDATE_INTERVAL * 5 / 2));
                    } else {
                        // schedule timer to keep requesting for settings till we receive a 'Settings update' msg 
                        try {
                            if (settingTimer == null) {
                                settingTimer = new Timer("SettingTimer", true);
                            }
                            // Fixed-rate requests start after 3000 ms and repeat every 2000 ms. If
                            // scheduling throws, for example IllegalStateException on a timer that
                            // was already cancelled, the catches below swallow it and no settings
                            // requests are sent.
                            settingTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    Logger.i(TAG, "Schedule settings timer");
                                    Logger.e(TAG, "DIR_MOB_IRAD_CMD_GET_ALLSETTINGS requested1");
                                    if (BTData.isDeviceConnected()) {
                                        // 83: request all settings
                                        final byte[] packetData = PacketProcessing.constructCommandModePacket(83, 0);
                                        BTManager.getInstance().write(packetData);
                                    } else {
                                        // Cancels only this task. settingTimer itself stays
                                        // assigned.
                                        this.cancel();
                                    }
                                }
                            }, GET_SETTINGS_INTERVAL, SETTINGS_UPDATE_INTERVAL);
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalStateException e2) {
                        }
                    }
                    break;

                case ConstantCodes.STATE_CONNECTING:
                    Logger.i(TAG, "Connecting");
                    break;

                case ConstantCodes.STATE_LISTEN:
                    Logger.i(TAG, "Listening");
                    break;

                case ConstantCodes.STATE_NONE:
                    Logger.i(TAG, "None");
                    break;
            }
        }
        // This only acts when the app reports it is not in the foreground. Any still-running wait
        // task is stopped and replaced by a new one, executed on the parallel executor with a null
        // parameter array.
        if (msg.equals(CobraInternalMessages.APP_POSSIBLE_FOREGROUND_MSG.name())) {
            Logger.i(TAG, "Possible foreground state change:" + Boolean.toString(mainApp.isAppInForeground.get()));
            if (mainApp.isAppInForeground.get() == false) {
                Logger.i(TAG, "Start waiting asynctask");
                // A task that is already cancelled is replaced without calling stopTask.
                if (!waitThread.isCancelled()) {
                    waitThread.stopTask();
                    waitThread = null;
                }
                waitThread = new WaitBeforeCheckingForeground();
                AsyncTaskCompat.executeParallel(waitThread, null);
            }
        } else if (msg.equals(CobraInternalMessages.APP_BACKGROUND_MSG.name())) {
            Logger.i(TAG, "Application background change");
            Logger.i(TAG, "is device connected:" + Boolean.toString(BTData.isDeviceConnected()));
            Logger.i(TAG, "auto connectDevice via BT setting:" + Boolean.toString(BTData.getAutoConnectViaBluetooth()));
            Logger.i(TAG, "is app in background:" + Boolean.toString(mainApp.isAppInBackgroundPermanently.get()));
            // Reconnects only if no device is connected, the manager state is STATE_NONE, and
            // either autoconnect is on or the app is neither permanently backgrounded nor in
            // power-save mode.
            if (!BTData.isDeviceConnected() && (BTManager.getState() == ConstantCodes.STATE_NONE) && (BTData.getAutoConnectViaBluetooth() || (!mainApp.isAppInBackgroundPermanently.get() && !mainApp.isAppInPowerSaveMode.get()))) {
                try {
                    Logger.i(TAG, "Restart Bluetooth code");
                    // The reset call gets false on the BLE path and true otherwise.
                    if (BTManager.isUseBLE()) {
                        Logger.w("BTEDiver", "101. Reset Bluetooth: BLE APP_BACKGROUND_MSG");
                        BTManager.getInstance().resetBTDeviceAndStartBluetoothConnection(false);
                    } else {
                        Logger.w("BTEDiver", "102. Reset Bluetooth: SPP APP_BACKGROUND_MSG");
                        BTManager.getInstance().resetBTDeviceAndStartBluetoothConnection(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.i(TAG, "is device connected:" + Boolean.toString(BTData.isDeviceConnected()));
                Logger.i(TAG, "auto connectDevice via BT setting:" + Boolean.toString(BTData.getAutoConnectViaBluetooth()));
                Logger.i(TAG, "is app in background:" + Boolean.toString(mainApp.isAppInBackgroundPermanently.get()));
            }
        } else if (msg.equals(CobraInternalMessages.AUTOCONNECT_SETTING_CHANGED.name())) {
            Logger.i(TAG, "Autoconnect feature change");
            // getAutoConnectViaBluetooth returns false for BLE devices, so for them this branch
            // never resets the connection.
            if (!BTData.isDeviceConnected() && (BTData.getAutoConnectViaBluetooth())) {
                Logger.w("BTEDiver", "103. Reset Bluetooth: AUTOCONNECT_SETTING_CHANGED");
                BTManager.getInstance().resetBTDeviceAndStartBluetoothConnection(true);
            }
        } else if (msg.equals(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
            // Settings have arrived, so the repeating all-settings request started on connect is
            // stopped. The field is nulled because a cancelled Timer rejects new tasks, and the
            // next connect must build a new one.
            if (settingTimer != null) {
                settingTimer.cancel();
                settingTimer = null;
            }
            // notify that the radar is connected
            Intent connectedMsg = new Intent(CobraInternalMessages.BT_RADAR_CONNECTED.name());
            CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(connectedMsg);
            // The first-connection time is written only if the key is absent, so later connections
            // never overwrite it. commit writes synchronously.
            SharedPreferences savedData = CobraApplication.getAppContext().getSharedPreferences("FirstConnected", Context.MODE_PRIVATE);
            String firstConnected = "firstConnected";
            if (!savedData.contains(firstConnected)) {
                String connectTime = DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(System.currentTimeMillis(), true);
                SharedPreferences.Editor editor = CobraApplication.getAppContext().getSharedPreferences("FirstConnected", Context.MODE_PRIVATE).edit();
                editor.putString(firstConnected, connectTime);
                editor.commit();
            }
            // Non-BLE devices follow the settings with an identification request. BLE devices send
            // commands 90 and 84, built with a null second argument, only when
            // isDriveHdOrCBRadioDevice matches.
            if (!BTManager.isBleDevice()) {
                // request identification
                final byte[] packetData = PacketProcessing.constructCommandModePacket(73, 0);
                BTManager.getInstance().write(packetData);
            } else {
                if (BTData.isDriveHdOrCBRadioDevice()) {
                    final byte[] packetData2 = PacketProcessing.constructCommandModePacket(90, null);
                    BTManager.getInstance().write(packetData2);
                    final byte[] packetData3 = PacketProcessing.constructCommandModePacket(84, null);
                    BTManager.getInstance().write(packetData3);
                }
            }
        } else if (msg.equals(CobraInternalMessages.BT_CONNECT_REQUEST.name())) {
            Logger.i(TAG, "Connect Bluetooth request msg");
            BTManager.getInstance().resetBTDeviceAndStartBluetoothConnection(true);
        } else if (msg.equals(CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
            // Device info has arrived, so the identification polling started on connect is stopped
            // and dropped.
            if (idTimer != null) {
                idTimer.cancel();
                idTimer = null;
            }
            int curAutoLaunchVal = PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.AUTO_LAUNCH_SETTING.name());
            // The auto-launch value is changed only when it equals 111, the value
            // getAutoConnectViaBluetooth treats as on, a device is connected, and the detector is
            // none of the three excluded models.
            if (BTData.isDeviceConnected() && !DetectorData.isAtomModel() && !DetectorData.is7800Model() && !DetectorData.isiRadLegacy()) {
                if (curAutoLaunchVal == 111) {
                    // switch auto launch off once such a device has connected
                    PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
                }
            }
            // schedule timer to request all settings once the device is connected
            if (BTManager.isBleDevice()) {
                // BLE devices get a single all-settings request. The task first runs after 1000 ms
                // and retries every 2000 ms until the device reports connected, then sends once
                // and cancels itself.
                if (settingTimer == null) {
                    settingTimer = new Timer("SettingTimer", true);
                }
                settingTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "Schedule settings timer");
                        Logger.e(TAG, "DIR_MOB_IRAD_CMD_GET_ALLSETTINGS requested2");
                        if (BTData.isDeviceConnected()) {
                            final byte[] packetData = PacketProcessing.constructCommandModePacket(83, 0);
                            BTManager.getInstance().write(packetData);
                            this.cancel();
                        }
                    }
                }, 1000, SETTINGS_UPDATE_INTERVAL);
            }
		}
	}

	/**
	 * Lets other code stop the settings polling. Nulling the field lets the next connect create a
	 * new Timer, since a cancelled one throws IllegalStateException on schedule.
	 */
	public void cancelSettingsTimer() {
        if (settingTimer != null) {
            settingTimer.cancel();
            settingTimer = null;
        }
	}
}
