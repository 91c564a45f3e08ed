/*
 * Keeps the app's BLE link to the radar detector: it binds a UartService, listens for its local
 * GATT broadcasts, and sends and receives packets through it. Binding starts in the constructor;
 * onServiceConnected then starts a direct connect to the device held by BTData. The receiver then
 * moves mState from STATE_NONE to connected or disconnected. Services discovered picks the device
 * brand, turns on notifications, and posts BT_CONNECT to the main-thread handler. mService and
 * mState are static, so every instance shares one bound service and one state.
 */
package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class BtBle {
	public static String TAG            = "BtBle";
	/**
	 * Set only in onServiceConnected and cleared in stop; while null, connect, send and disconnect
	 * requests do nothing.
	 */
	private static UartService mService = null;
	static boolean Dcall=false;

	/**
	 * Holds STATE_NONE (10), UART_PROFILE_CONNECTED (20) or UART_PROFILE_DISCONNECTED (21); a
	 * separate value from BTManager's state.
	 */
	private static int mState;
	/**
	 * An outgoing iRadar packet is 32 bytes and goes out as a 20-byte frame plus a 12-byte frame,
	 * so FIRST_FRAME_SIZE + SECOND_FRAME_SIZE must equal PACKET_SIZE.
	 */
	private static final byte PACKET_SIZE           = 32;
	private static final byte FIRST_FRAME_SIZE      = 20;
	private static final byte SECOND_FRAME_SIZE     = 12;
	private static byte       buffer[];

	private static final int STATE_NONE              = 10;

	/**
	 * mainApp is static, so it is set when the class loads, before this instance initialiser reads
	 * it.
	 */
	private final       BluetoothManager       bluetoothManager     = (BluetoothManager) mainApp.getSystemService(Context.BLUETOOTH_SERVICE);
	private final       BluetoothAdapter       mBluetoothAdapter    = bluetoothManager.getAdapter();
	private static       boolean               mHasBLE;
	private static final long                  SCAN_PERIOD          = 10000;
	private static final int                   UART_PROFILE_CONNECTED    = 20;
	private static final int                   UART_PROFILE_DISCONNECTED = 21;

	public static final int                    MESSAGE_BT_STATE_CHANGE  = 1;
	public static final int                    MESSAGE_BT_READ          = 2;
	public static final int                    MESSAGE_BT_WRITE         = 3;
	public static final int                    MESSAGE_DEVICE_NAME      = 4;
	public static final int                    MESSAGE_TOAST            = 5;
	public static final int                    MESSAGE_GATT_SERIAL_NUMBER = 6;

	private static final int BT_SCAN = 100;
	private static final int BT_STOPSCAN = 101;
	private static final int BT_CONNECT = 102;
	private static final int BT_DISCONNECT = 103;

	private static CobraApplication mainApp  = (CobraApplication) CobraApplication.getAppContext();

	/**
	 * Runs on the main looper, so BT_CONNECT work happens on the UI thread after the 500 ms delay
	 * set in the services-discovered branch.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Logger.d(TAG, "CL: handleMessage mState = " + mState);
			Logger.i(TAG, "mState:  handleMessage = " + mState);
			Logger.e(TAG, "bt ble handler");
			switch (msg.what) {
				case BT_CONNECT:
					Logger.d("Bluetooth Connection", "BT_CONNECT");
					// Non-Escort devices get an event-mode packet built from (80, 67) before the
					// link is marked connected.
					if (!BTData.isEscortDevice()) {
						byte[] packetValue = PacketProcessing.constructEventModePacket(80, 67);
						sendTxData(packetValue);
					}
					BTData.setDeviceConnected(true);
					DetectorData.setDisplayCapability(true);
					Logger.w("BTEDiver", "111. Device STATE_CONNECTED: BtBle handleMessage");
					// 3 = connected
					BTManager.setState(ConstantCodes.STATE_CONNECTED);
					break;
				case BT_DISCONNECT:
					Logger.d("UART", "Btble Stop handler");
					mService.disconnect();
					break;
			}
		}
	};

	/**
	 * Without the BLE system feature the service is never bound, so mService stays null and every
	 * later call through it is skipped.
	 */
	BtBle() {
		mState = STATE_NONE;
		mHasBLE = mainApp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

		Logger.i(TAG, "CL: mHasBLE = " + mHasBLE);
		if(mHasBLE) {
			service_init();
		}
	}

	/**
	 * Lists exactly the six actions the status receiver branches on; an action missing here is
	 * never delivered to it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter(){
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorneRa.bluetooth.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.dorneRa.bluetooth.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.dorneRa.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.dorneRa.bluetooth.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.dorneRa.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART");
		intentFilter.addAction("com.dorneRa.bluetooth.ACTION_CONNECTION_TIME_OUT");
		return intentFilter;
	}

	/**
	 * Connects by stored address with no scan; does nothing if no device is chosen or the service
	 * is not yet bound.
	 */
	private void DirectCall(){

		if (BTData.getBtDevice() != null) {
			Logger.w("BTEDiver", "24. It was the address that was being looked for.");
			Logger.e("BTEDiver", "mService : "+mService+" : mState:"+mState);
			Logger.i(TAG, "mState:  mLeScanCallback = " + mState);
			if((mService != null ) ){
				Logger.i(TAG, "CL : onLeScan(), stop scan, and call connect()");
				Logger.e(TAG, "onLeScan(), stop scan, and call connect()");
				mService.connect(BTData.getBtDevice().getAddress());
			}
		}
	}

	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			Logger.d(TAG, "CL: onReceive mState = " + mState);
			Logger.i(TAG, "mState:  UARTStatusChangeReceiver  = " + mState);

			String action = intent.getAction();
			Logger.d(TAG, "CL: action =  " + action);

			// The actions are tested with separate ifs, not else-if, so each broadcast is checked
			// against every branch in turn.
			if (action.equals("com.dorneRa.bluetooth.ACTION_GATT_CONNECTED")) {
				Logger.e(TAG, "UART_CONNECT_MSG");
				Logger.w("BTEDiver", "120. UART_CONNECT_MSG");
				mState = UART_PROFILE_CONNECTED;
				Logger.i(TAG, "mState:  UART_PROFILE_CONNECTED  = " + mState);
			}
			if (action.equals("com.dorneRa.bluetooth.ACTION_GATT_DISCONNECTED")) {
				Logger.d(TAG, "UART_DISCONNECT_MSG");
				Logger.w("BTEDiver", "121. UART_DISCONNECT_MSG");
				// Runs only if BTManager still has a connection in progress; once it reports
				// STATE_NONE the disconnect is ignored.
				if (BTManager.getState() != ConstantCodes.STATE_NONE) {
					if (BTManager.getState() == ConstantCodes.STATE_CONNECTED && !BTData.isEscortDevice()) {
						byte[] packetValue = PacketProcessing.constructEventModePacket(80, 78);
						sendTxData(packetValue);
					}
					BTManager.setConnectionLost();
					mState = UART_PROFILE_DISCONNECTED;
					Logger.i(TAG, "mState:  UART_PROFILE_DISCONNECTED  = " + mState);
					// The two sleeps block the receiving thread for about 2 s in total: 500 ms
					// before closing the service and 1500 ms before the Bluetooth reset.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mService != null) {
						BTManager.btint = false;
						mService.close();
					}

					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The manager is reset and rebuilt only while the adapter is on; with
					// Bluetooth off, rebuilding is left to the adapter-state receiver.
					if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
						Logger.w("BTEDiver", "105. Reset Bluetooth: UARTStatusChangeReceiver");
						CobraBTRadarService.check_setupbtmanager = false;
						BTManager.stopNew(false);
						BTManager.getInstance();
					}
				}
			}
			if (action.equals("com.dorneRa.bluetooth.ACTION_GATT_SERVICES_DISCOVERED")) {
				Logger.d("Bluetooth Connection", "ACTION_GATT_SERVICES_DISCOVERED");
				Logger.w("BTEDiver", "122. ACTION_GATT_SERVICES_DISCOVERED 1 of 2");
				// Needs the earlier ACTION_GATT_CONNECTED to have set UART_PROFILE_CONNECTED; a
				// discovery broadcast in any other state is ignored.
				if (mState == UART_PROFILE_CONNECTED && mService != null) {
					Logger.d("Bluetooth Connection", "ACTION_GATT_SERVICES_DISCOVERED mService");
					Logger.w("BTEDiver", "123. ACTION_GATT_SERVICES_DISCOVERED 2 of 2");
					Logger.i(TAG, "mState:  ACTION_GATT_SERVICES_DISCOVERED in if  = " + mState);
					Logger.d("MTU", "After MTU Changed");
					// With no device name the method returns here, so notifications stay off and
					// BT_CONNECT is never posted.
					if (BTData.getBtDevice().getName() == null) return;
					if (mService != null)
						decidedevicebrand();

					//Enable Transmit Notification from Iradar
					if (UartService.isEscortflag) {
						mService.enableTXNotificationEscort();
					} else {
						mService.enableTXNotificationCobra();
					}
					BTData.setDeviceConnected(true);
					Message msg = Message.obtain();
					msg.what = BT_CONNECT;
					mHandler.sendMessageDelayed(msg, 500);
				}
			}
			if (action.equals("com.dorneRa.bluetooth.ACTION_DATA_AVAILABLE")) {
				Logger.i(TAG, "CL: UartService.ACTION_DATA_AVAILABLE !!!!");
				Logger.w("BTEDiver", "124. ACTION_DATA_AVAILABLE");
				// Each data broadcast is parsed on its own new thread, so packets may reach
				// PacketProcessing out of order.
				Runnable mtask = new Runnable() {
					@Override
					public synchronized void run() {
						byte[] data = intent.getByteArrayExtra("com.dorneRa.bluetooth.EXTRA_DATA");
						try {
							// only radar responses and device status packets are processed
							if (data[0] != 36 && data[0] != -11) {
								Logger.i(TAG, "CL: did not send packet to process!!!");
								return;
							} else {
								if (buffer == null) {
									buffer = new byte[PACKET_SIZE];
								}
								final byte[] packet = data.clone();
								// buffer keeps a copy of the last packet passed on; the 32-byte
								// array made just above is replaced at once.
								buffer = packet;
									Logger.i(TAG, "CL: sent packet to process!!!");
									PacketProcessing.getInstance().receiveNew(packet);
							}
						} catch (Exception e) {
							Logger.e(TAG, e.toString());
						}
					}
				};
				new Thread(mtask).start();
			}
			if (action.equals("com.dorneRa.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART")){
				Logger.w("BLEDiver", "100. DEVICE_DOES_NOT_SUPPORT_UART condition found.  Disconnecting from device.");

				// Skips the disconnect if the UART link has already been marked disconnected.
				if (mState != UART_PROFILE_DISCONNECTED) {
					Logger.d("UART", "UART_PROFILE_DISCONNECTED");
					mService.disconnect();
					mState = STATE_NONE;
					Logger.i(TAG, "mState:  DEVICE_DOES_NOT_SUPPORT_UART in if  = " + mState);
				}
			}
		}
	};

	/**
	 * iRadar-type devices get the split two-frame write; the other branch writes the array as one
	 * characteristic value.
	 */
	public synchronized void sendTxData(byte[] value) {
		Logger.i(TAG, "CL: sendTxData!!!");
		if (!UartService.isIsEscortflag()) {
			sendTxDataIradar(value);
		} else {
			if (mService != null) {
				mService.writeRXCharacteristic(value);
			}
		}
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Binding comes first, then the receiver is registered, so GATT broadcasts are heard from then
	 * on, even before the service is connected.
	 */
	private void service_init() {
		Logger.i(TAG, "CL: service_init() !!!");
		Logger.e(TAG, "CL: service_init() !!!");

		Intent bindIntent = new Intent(mainApp, UartService.class);
		mainApp.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		LocalBroadcastManager.getInstance(mainApp).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
	}

	public void connectBLE() {
		if ((mService != null) && (BTData.getBtDevice() != null)) {
			Logger.i(TAG, "CL : connectBLE, BTData.getBtDevice().getAddress() = " + BTData.getBtDevice().getAddress());
			Logger.i(TAG, "CL : connectBLE, mState = " + mState);
			scanLeDevice(true);
		}
	}

	/**
	 * The enable flag is not read; the call always does a direct connect and then sets Dcall.
	 */
	private void scanLeDevice(final boolean enable) {
		// connects directly to the known device instead of scanning
		DirectCall();
		Dcall=true;
	}

	/**
	 * Tries the Escort service UUID, then the Cobra one; finding either sets isEscortflag true. If
	 * neither is found but the RX service exists it is set false; if none exist the flag keeps its
	 * old value. UartService.mBluetoothGatt must already hold discovered services.
	 */
	void decidedevicebrand() {
		UartService.serviceEscort = UartService.mBluetoothGatt.getService(UartService.SERVICE_UUID_Escort);
		if (UartService.serviceEscort == null) {
			UartService.serviceEscort = UartService.mBluetoothGatt.getService(UartService.SERVICE_UUID_COBRA);
		}
		if (UartService.serviceEscort != null) {
			UartService.isEscortflag = true;
		} else {
			if (UartService.mBluetoothGatt.getService(UartService.RX_SERVICE_UUID) != null) {
				UartService.isEscortflag = false;
			}
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((UartService.LocalBinder) rawBinder).getService();
			Logger.d(TAG, "onServiceConnected mService= " + mService);
			Logger.e(TAG, "UART Initialize");

			if (!mService.initialize()) {
				Logger.e(TAG, "Unable to initialize Bluetooth");
			} else {
				Logger.i(TAG, "mState:  mServiceConnection in  = " + mState);
				// The BTManager reset and the connect run only from STATE_NONE or
				// UART_PROFILE_DISCONNECTED, not while a UART link is up.
				if (mState == STATE_NONE || mState == UART_PROFILE_DISCONNECTED) {
						Logger.w("BluetoothConnection", "104. Reset Bluetooth: onServiceConnected");
						BTManager.resetBTDeviceAndStartBluetoothConnection(false);
					connectBLE();
				}
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName classname) {
			Logger.d(TAG, "onServiceDisconnected");
			Logger.d("UART", "Btble onServiceDisconnected");
			mService.disconnect();
			BTManager.btint = false;
		}
	};

	/**
	 * Does nothing unless BLE exists and the service is bound, and any exception is caught and
	 * ignored.
	 */
	public synchronized void stop(final boolean force) {
		Logger.d("UART", "Btble Stop");
		try {


			if ((mHasBLE) && (mService != null)) {
				// The receiver is unregistered first, so later GATT broadcasts, such as one for
				// the disconnect below, no longer reach its reconnect path.
				LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(UARTStatusChangeReceiver);
				Logger.e(TAG, "CL: mState = " + mState);

				// The event-mode packet built from (80, 78) is sent while the link is still up,
				// before disconnect.
				if (mState == UART_PROFILE_CONNECTED && !(BTData.isEscortDevice())) {
					byte[] packetValue = PacketProcessing.constructEventModePacket(80, 78);
					sendTxData(packetValue);
				}

				Message msg = Message.obtain();
				msg.what = BT_DISCONNECT;
				msg = null;
				mState = STATE_NONE;
				mService.disconnect();

				mainApp.unbindService(mServiceConnection);
				mService.stopSelf();
				mService = null;
				BTManager.btint = false;
				ConstantCodes.isReceivedRadarResponseUnlockRequest = false;
				ConstantCodes.isUnplugAndReconnecMessageShown = false;
				ConstantCodes.isStartedUnlockProtocolTimer = false;
				BTManager.btint = false;
				// With force, after a 1 s delay, discovery is stopped and the whole process is
				// killed and exits.
				if (force) {
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BluetoothDeviceManager.getDefaultManager().deRegisterCallback();
							BluetoothDeviceManager.getDefaultManager().stopDiscovery();
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}, 1000);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * value must hold at least 32 bytes: bytes 0–19 go into the first frame and bytes 20–31 into
	 * the second, so a shorter array throws an ArrayIndexOutOfBoundsException.
	 */
	public synchronized void sendTxDataIradar(byte[] value) {
		final int searching = DetectorData.getSearching();
		Logger.i(TAG, "CL: sendTxData!!! " + searching + ", " + value[5]);
		Logger.i(TAG, "CL: Packetvalue!!! " + searching + ", " + value[5]);
		long endTime = System.currentTimeMillis();
		// split the packet into a 20-byte frame and a 12-byte frame
		byte[] value1 = new byte[FIRST_FRAME_SIZE];
		byte[] value2 = new byte[SECOND_FRAME_SIZE];
		for (int i = 0; i < FIRST_FRAME_SIZE; i++) {
			value1[i] = value[i];
		}
		for (int i = FIRST_FRAME_SIZE; i < PACKET_SIZE; i++) {
			value2[i - FIRST_FRAME_SIZE] = value[i];
		}
		if (mService != null) {
			mService.writeRXCharacteristic(value1, value2);
		}
	}
}
