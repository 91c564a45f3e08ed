/*
 * Runs a bound Android service that connects to a BLE device over GATT, writes to the UART
 * service's RX characteristic and receives its TX characteristic's notifications, and reports each
 * event to the app as a local broadcast. A client binds through LocalBinder, calls initialize()
 * and then connect(), waits for ACTION_GATT_SERVICES_DISCOVERED, and calls enableTXNotification()
 * before exchanging data. Notified chunks are reassembled in onCharacteristicChanged into 32-byte
 * frames that begin with '$', and each frame is broadcast as ACTION_DATA_AVAILABLE.
 * writeRXCharacteristic sends a pair of frames in order, blocking until the write callback
 * confirms the first. The static flags readyToWrite and write2 and the state mConnectionState are
 * shared between the calling thread and the GATT callback threads.
 */
package com.ralroren.iradar.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralroren.iradar.utils.Logger;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class UartService extends Service {
    /**
     * Constants for the UART Tx and Rx service.
     */
    private static final String TAG = "UartService";
    /**
     * The second frame most recently passed to writeRXCharacteristic; onCharacteristicWrite
     * compares each written value against it to tell the second frame's completion from the
     * first's.
     */
    private static byte[] checkFrame;
    private final IBinder mBinder = new LocalBinder();
    public static final String ACTION_CONNECTION_TIME_OUT = "com.ralroren.iradar.bluetooth.ACTION_CONNECTION_TIME_OUT"; 
    public static final String ACTION_GATT_CONNECTED = "com.ralroren.iradar.bluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.ralroren.iradar.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.ralroren.iradar.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.ralroren.iradar.bluetooth.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.ralroren.iradar.bluetooth.EXTRA_DATA";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.ralroren.iradar.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART";
    /**
     * mConnectionState moves to CONNECTING in connect(), to CONNECTED when GATT connects and to
     * SERVICES_DISCOVERED after a successful discovery; writeRXCharacteristic sends only in that
     * last state.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_SERVICES_DISCOVERED = 3;
    public static final UUID TX_POWER_UUID = UUID
	    .fromString("00001804-0000-1000-8000-00805f9b34fb");
    public static final UUID TX_POWER_LEVEL_UUID = UUID
	    .fromString("00002a07-0000-1000-8000-00805f9b34fb");

    public static final UUID CCCD = UUID
	    .fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISON_UUID = UUID
	    .fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID DIS_UUID = UUID
	    .fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * The RX characteristic under this service is the one written to, and the TX characteristic is
     * the one that notifies incoming data.
     */
    public static final UUID RX_SERVICE_UUID = UUID
	    .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID
	    .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID
	    .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Cleared when writeRXCharacteristic queues the first frame, and set again when the second
     * frame's write completes, when the first write is rejected, when the link drops during the
     * wait, or on any connection state change.
     */
    public static AtomicBoolean readyToWrite = new AtomicBoolean(true);
    static boolean flagcount = false;
    /**
     * Points at one of the three buffers below, chosen by txFrameIndex, so that each broadcast
     * frame is left untouched until two further frames have been assembled.
     */
    private static byte[] txFrame = new byte[32];
    private static byte[] txFrame1 = new byte[32];
    private static byte[] txFrame2 = new byte[32];
    private static byte[] txFrame3 = new byte[32];
    /**
     * Selects buffer 1, 2 or 3; txLen holds the number of bytes stored from the last '$' chunk,
     * where 0 means no frame is in progress.
     */
    private static int txFrameIndex = 1;
    private static int txLen = 0;
    /**
     * Set by onCharacteristicWrite once a write that does not match checkFrame completes;
     * writeRXCharacteristic polls it before sending the second frame.
     */
    private static AtomicBoolean write2 = new AtomicBoolean(false);
    private static volatile int mConnectionState = STATE_DISCONNECTED;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    public static UUID getBLEUartServiceUuid() {
	return RX_SERVICE_UUID;
    }

    /**
     * Used for reassembled frames, which carry no characteristic and so cannot go through the
     * overload below.
     */
    private void broadcastUpdateWithActionData(final String action, byte[] data) {
	final Intent intent = new Intent(action);

	intent.putExtra(EXTRA_DATA, data);

	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    private void broadcastUpdate(final String action) {
	final Intent intent = new Intent(action);

	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Only values of the TX characteristic are broadcast; any other characteristic produces no
     * intent. The log renders bytes in hex, so {0x24, 0x01} becomes "24 01 ".
     */
    private void broadcastUpdate(final String action,
	    final BluetoothGattCharacteristic characteristic) {
	final Intent intent = new Intent(action);
	if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
	    byte[] txValue = characteristic.getValue();
	    StringBuffer txMessage = new StringBuffer();
	    for (int i = 0; i < txValue.length; i++) {
		txMessage.append(String.format("%02x ", txValue[i]));
	    }
	    Logger.i(
		    "UartService",
		    "CL: Received txMessage(b) = " + txMessage);
	    intent.putExtra(EXTRA_DATA, characteristic.getValue());
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
    }

    @Override
    public IBinder onBind(final Intent intent) {
	Logger.i("UartService", "CL: onBind");

	return mBinder;
    }

    /**
     * Closing here releases the GATT client when the service is unbound, so the connection does
     * not outlive its last client.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
	Logger.i("UartService", "CL: onUnbind");

	close();
	return super.onUnbind(intent);
    }

    /**
     * getService is package-private, so only classes in this package can reach the service
     * instance through the binder.
     */
    public class LocalBinder extends Binder {
	UartService getService() {
	    return UartService.this;
	}
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     * 
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
	Logger.i("UartService", "CL: initialize()");

	// The manager is cached after the first success, while the adapter is fetched again on every
	// call; connect() refuses to run until this has set mBluetoothAdapter.
	if (mBluetoothManager == null) {
	    mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	    if (mBluetoothManager == null) {
		Logger.e(TAG, "Unable to initialize BluetoothManager.");
		return false;
	    }
	}

	mBluetoothAdapter = mBluetoothManager.getAdapter();
	if (mBluetoothAdapter == null) {
	    Logger.e(TAG, "Unable to obtain a BluetoothAdapter.");
	    return false;
	}

	return true;
    }

    /**
     * Implements callback methods for GATT events that the app cares about.
     * For example,connection change and services discovered.
     */
    int connectiontry = 0;
    /**
     * Its callbacks run on Bluetooth binder threads and update mConnectionState, the write flags
     * and connectiontry, which connect() also increments.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
	@Override
	public void onConnectionStateChange(final BluetoothGatt gatt,
		final int status, final int newState) {
	    // Reset on every state change so that a write left waiting across a reconnect cannot keep
	    // readyToWrite false.
	    readyToWrite.set(true);

	    if (newState == BluetoothProfile.STATE_CONNECTED) {
		// Attempts to discover services after successful connection
		connectiontry = 0;
		readyToWrite.set(true);
		final String intentAction = ACTION_GATT_CONNECTED;
		mConnectionState = STATE_CONNECTED;
		broadcastUpdate(intentAction);
		Logger.e(TAG, "Connected to GATT server.");
		// The discovery result arrives in onServicesDiscovered, which is the only place that sets
		// STATE_SERVICES_DISCOVERED.
		boolean discSvcsResult = mBluetoothGatt.discoverServices();
		Logger.e(TAG, "Attempting to start service discovery:"
			+ discSvcsResult);


		    // Watchdog on a new Timer thread: 7.5 s after connecting, if discovery has not set
		    // STATE_SERVICES_DISCOVERED and BTManager reports state 3, listeners get
		    // ACTION_GATT_DISCONNECTED. The GATT itself is not closed here.
		    new Timer().schedule(new TimerTask() {
		                @Override
		                public void run() {
		                    	Logger.e(TAG, "CL: mConnectionState = "+ mConnectionState );
		                    		if (mConnectionState != STATE_SERVICES_DISCOVERED) {
		                    			Logger.e(TAG, "CL: No Services discovered !!!!.");
		                    			if( BTManager.getState() == 3 )
								{
		                    				Logger.e("BTEDiver", "130. Disconnecting after 2.5 secs without STATE_SERVICES_DISCOVERED");
		                    				final String intentAction = ACTION_GATT_DISCONNECTED;
		                    				Logger.i(TAG, "CL: And, Disconnected from GATT server.");
		                    				broadcastUpdate(intentAction); //Disconnect
								}
		                    		} else {
		                    			Logger.e(TAG, "CL: Services discovered !!!!.");
		                    			try {
							    		Thread.sleep(1000);
							} catch (Exception e) {
								Logger.e(TAG, "CL: Services discovered exception!!!!.");
							}
		                    		}
		                }
		            }, 7500); //7.5 seconds timeout

	    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			BTManager.resetflag(true);

		// Retry up to 3 times on GATT error 133 / 257
		if ((status== 133|| status==257) && connectiontry<3) {

				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
				Log.e("gat", "connectiontry ::"
						+ connectiontry);

				BTManager.setState(2);
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					Logger.i("UartService","on connection statechange thread"+e.getMessage());
					e.printStackTrace();
				}
				BTManager.getInstance()
						.directConnectionCall(
								BTData.getBtDevice().getAddress());
				connectiontry++;
		} else {
			// Taken for any other status, or when connectiontry has already reached 3; it reports
			// the disconnect and releases the client so that the next connect() builds a new one.
			connectiontry = 0;
			Logger.e("BTEDiver", "131. Disconnecting because state is STATE_DISCONNECTED. Status: "+status);
			final String intentAction = ACTION_GATT_DISCONNECTED;

			mConnectionState = STATE_DISCONNECTED;
			broadcastUpdate(intentAction); // Disconnect the device
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		}

		// After the third attempt the counter starts over.
		if (connectiontry==3) {
			connectiontry = 0;
			Logger.e("BTEDiver", "131. Disconnecting because state is STATE_DISCONNECTED. Status: " + status);
		}
	    }
	}

	@Override
	public void onServicesDiscovered(final BluetoothGatt gatt,
		final int status) {
	    // A failed discovery leaves the state at CONNECTED, so the watchdog later reports a
	    // disconnect and writeRXCharacteristic sends nothing.
	    if (status == BluetoothGatt.GATT_SUCCESS) {
		Logger.e("BTEDiver", "132. GATT services discovered successfully");
		Logger.w(TAG, "mBluetoothGatt = " + mBluetoothGatt);
		mConnectionState = STATE_SERVICES_DISCOVERED;
		broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
	    } else {
		Logger.e("BTEDiver", "133. GATT services discovered with status: "+status);
		Logger.w(TAG, "onServicesDiscovered received: " + status);
	    }
	}

	@Override
	public void onCharacteristicWrite(final BluetoothGatt gatt,
		final BluetoothGattCharacteristic characteristic, int status) {
	    // A written value that matches checkFrame under the check below ends the pair and frees
	    // readyToWrite. Any other value is taken as the first frame's confirmation, and setting
	    // write2 releases the wait in writeRXCharacteristic.
	    super.onCharacteristicWrite(gatt, characteristic, status);
	    byte[] txValue = characteristic.getValue();
	    if (checkFrame != null && txValue.length == checkFrame.length
		    && txValue.toString().equals(checkFrame.toString())) {
		readyToWrite.set(true);
	    } else {
		write2.set(true);
	    }
	    StringBuffer txMessage = new StringBuffer();
	    for (int i = 0; i < txValue.length; i++) {
		txMessage.append(String.format("%02x ", txValue[i]));

	    }
	    Logger.i("UartService", "CL: To iRAD txMessage = " + txMessage);
	}

	@Override
	public void onCharacteristicRead(final BluetoothGatt gatt,
		final BluetoothGattCharacteristic characteristic, final int status) {
	    Logger.i("UartService", "CL: onCharacteristicRead !!!!");
	    if (status == BluetoothGatt.GATT_SUCCESS) {
		// A successful read is forwarded only if it came from the TX characteristic.
		broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
	    }
	}

	@Override
	public void onCharacteristicChanged(final BluetoothGatt gatt,
		final BluetoothGattCharacteristic characteristic) {
	    Logger.i("UartService", "CL: onCharacteristicChanged !!!!");
	    // A chunk starting with 0x24 begins a frame: up to 32 bytes are copied and txLen records
	    // how many. The next chunk that does not start with 0x24 is appended at offset txLen up to
	    // byte 32, and the whole 32-byte buffer is broadcast. Trace: a 20-byte '$' chunk sets
	    // txLen to 20, and a following 12-byte chunk fills bytes 20 to 31. A chunk without '$'
	    // while txLen is 0 is dropped, and bytes not overwritten keep the buffer's earlier
	    // contents.
	    synchronized (txFrame) {
		final byte[] rawValue = characteristic.getValue();
		if (rawValue == null || rawValue.length == 0) {
		    return;
		}
		// The rest of the block works on a private copy of the notified bytes.
		final byte[] txValue = rawValue.clone();
		switch (txFrameIndex) {
		case 1:
		    txFrame = txFrame1;
		    break;
		case 2:
		    txFrame = txFrame2;
		    break;
		case 3:
		    txFrame = txFrame3;
		    break;

		}
		if (txValue[0] == 0x24 ) { // 0x24:$ - a new frame($) arrived
		    // Chunks longer than the 32-byte buffer are cut to its length.
		    final int copyLen = Math.min(txValue.length, txFrame.length);
		    for (int i = 0; i < copyLen; i++) {
			txFrame[i] = txValue[i];
		    }
		    
			txLen = copyLen;
		    if( txLen == 32 ) 
			;
		} else if (txLen != 0) { // continuation of a frame started with $
			// With txLen at 32 this loop copies nothing, so a full '$' chunk is broadcast only
			// when the next chunk arrives.
			for (int i = txLen; i < 32 && i < txFrame.length
				&& i - txLen < txValue.length; i++) {
			    txFrame[i] = txValue[i - txLen];
			}
			// Back to 0, so the next frame must begin with a '$' chunk.
			txLen = 0;
			StringBuffer txMessage = new StringBuffer();
			for (int i = 0; i < txFrame.length; i++) {
			    txMessage.append(String.format("%02x ", txFrame[i]));

			}
			Logger.i("UartService", "CL: Received txMessage = " + txMessage );
			broadcastUpdateWithActionData(ACTION_DATA_AVAILABLE,txFrame); // Action Data Available
			// Rotates 1→2→3→1.
			txFrameIndex++;
			if (txFrameIndex > 3) {
			    txFrameIndex = 1;
			}
		}
	    }

	}
    };

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address
     *            The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The
     *         connection result is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    public boolean connect(final String address) {
	Logger.i("UartService", "CL: connect()");
	Logger.w("BTEDiver", "25. Connecting to the device.");
	if (mBluetoothAdapter == null || address == null) {
	    Logger.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
	    Logger.w("BTEDiver", "26. BluetoothAdapter not initialized or unspecified address.");
	    return false;
	}

	final BluetoothDevice device = mBluetoothAdapter
		.getRemoteDevice(address);
	if (device == null) {
	    Logger.w(TAG, "Device not found.  Unable to connect.");
	    Logger.w("BTEDiver", "26. Device not found.  Unable to connect.");

	    return false;
	}

	// The GATT work is posted to the main looper, so connect() returns true and sets
	// STATE_CONNECTING before the runnable may have run; the outcome arrives in mGattCallback.
	final Handler mHandler = new Handler(
		this.getApplicationContext().getMainLooper());
	mHandler.post(new Runnable() {
	    @Override
	    public void run() {
		Logger.e(TAG, "connectDevice gatt call");
		Log.d("Bluetooth Connection", "Connection Call");
		    BTManager.setState(2);

		    BTManager.saveaddress(device.getAddress());
		    connectiontry++;



		// While BTManager.connectflag is set, no second connectGatt is issued and only
		// refreshDeviceCache runs. Otherwise any old client is closed and the main thread sleeps 1
		// s before connecting.
		if (!BTManager.connectflag) { // connection flag for disable
												// duplicate connection call
		    BTManager.startthread();
		    if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;

		    }

		    try {
		        Thread.sleep(1000);
		    } catch (Exception e) {
		    }

		    BTManager.connectflag = true;
		    Log.d("initialConnection", "connectflag"
			    + BTManager.connectflag + device.getAddress());
		    // autoConnect is true on API 19 and above and false below it.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mBluetoothGatt = device.connectGatt(
				getApplicationContext(), true,
				mGattCallback);
		    } else {
			mBluetoothGatt = device.connectGatt(
				getApplicationContext(), false,
				mGattCallback);
		    }
		}

		refreshDeviceCache();
	    }
	});

	Logger.d(TAG, "Trying to create a new connection.");
	mBluetoothDeviceAddress = address;
	mConnectionState = STATE_CONNECTING;
	Logger.w("BTEDiver", "27. Trying to create a new connection. STATE_CONNECTING");
	return true;
    }

    /**
     * Calls BluetoothGatt's non-public "refresh" method through reflection to clear the cached
     * service list. It returns that method's result, or false on any exception, including the
     * NullPointerException raised when mBluetoothGatt is null.
     */
    public boolean refreshDeviceCache() {
	try {
	    BluetoothGatt localBluetoothGatt = mBluetoothGatt;
	    Method localMethod = localBluetoothGatt.getClass().getMethod(
		    "refresh");
	    if (localMethod != null) {
		boolean bool = ((Boolean) localMethod
			.invoke(localBluetoothGatt)).booleanValue();
		return bool;
	    }
	} catch (Exception localException) {
	    Logger.e(TAG, "An exception occured while refreshing device");
	}
	return false;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
	// The state is set to DISCONNECTED here directly, without waiting for the callback;
	// mBluetoothGatt keeps its reference.
	Logger.i("UartService", "CL: disconnect()");
	if (mBluetoothAdapter == null || mBluetoothGatt == null) {
	    Logger.w(TAG, "BluetoothAdapter not initialized");
	    return;
	}
	mBluetoothGatt.disconnect();
	mBluetoothGatt.close();
	if (mBluetoothGatt != null) {
	    Logger.e(TAG, "Disconnected : GATT queue flushed");
	    mBluetoothGatt.abortReliableWrite();
	}
	Logger.w("BTEDiver", "141. STATE_DISCONNECTED inside UartService:disconnect");

	mConnectionState = STATE_DISCONNECTED;
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
	Logger.i("UartService","CL: close()");
	// Does nothing without a client; otherwise it drops the address and the client and marks the
	// state DISCONNECTED.
	if (mBluetoothGatt != null) {
	    Logger.w(TAG, "mBluetoothGatt closed");
	    mBluetoothDeviceAddress = null;
	    mBluetoothGatt.close();
	    mBluetoothGatt = null;
	    Logger.w("BTEDiver", "140. STATE_DISCONNECTED inside UartService:close");

	    mConnectionState = STATE_DISCONNECTED;
	}
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic
     *            The characteristic to read from.
     */
    public void readCharacteristic(
	    final BluetoothGattCharacteristic characteristic) {
	Logger.i("UartService","CL: readCharacteristic()");
	// The value comes back through onCharacteristicRead, which broadcasts only TX characteristic
	// reads.
	if (mBluetoothAdapter == null || mBluetoothGatt == null) {
	    Logger.w(TAG, "BluetoothAdapter not initialized");
	    return;
	}
	mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables notification on the UART TX characteristic.
     */
    public void enableTXNotification() {
	// Must follow service discovery, because getService looks only at discovered services. A
	// missing service or characteristic is reported as DEVICE_DOES_NOT_SUPPORT_UART.
	if (mBluetoothGatt == null) {
	    showMessage("mBluetoothGatt not found!");
	    return;
	}
	BluetoothGattService RxService = mBluetoothGatt
		.getService(RX_SERVICE_UUID);
	if (RxService == null) {
	    showMessage("enableTXNotification Rx service not found!!");
	    Logger.w("BLEDiver", "92. RX_SERVICE_UUID service not found!!");
	    broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
	    return;
	}

	BluetoothGattCharacteristic TxChar = RxService
		.getCharacteristic(TX_CHAR_UUID);

	if (TxChar == null) {
	    showMessage("Tx charateristic not found!");
	    Logger.w("BLEDiver", "93. TX_CHAR_UUID characteristic not found!!");
	    broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
	    return;
	}

	// Notifications need both this local registration and the CCCD write below, which switches
	// them on at the device.
	mBluetoothGatt.setCharacteristicNotification(TxChar, true);

	BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);

	descriptor
		.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
	// Returns null before any connection exists.
	if (mBluetoothGatt == null)
	    return null;

	return mBluetoothGatt.getServices();
    }

    /**
     * Synchronized so that only one pair of frames is in flight. Trace with frames A and B: A is
     * written, its callback does not match checkFrame and sets write2, then checkFrame becomes B
     * and B is written, and B's callback restores readyToWrite. Nothing is sent unless services
     * are discovered. The calling thread blocks, polling every 50 ms, until the first write is
     * confirmed.
     */
    public synchronized void writeRXCharacteristic(final byte[] value,
	    final byte[] value2) {
	Logger.i("UartService","CL: writeRXCharacteristic()");
		if (mBluetoothGatt == null) {
		    return;
		}
		BluetoothGattService RxService = mBluetoothGatt
			.getService(RX_SERVICE_UUID);
		if (RxService == null) {
		    showMessage("writeRXCharacteristic Rx service not found!");
		    Logger.w("BLEDiver", "90. RX_SERVICE_UUID service not found!!");
		    return;
		}
		BluetoothGattCharacteristic firstChar = makeCharacteristic(value,
			RxService);
		if (firstChar == null) {
		    return;
		}
		if (mConnectionState == STATE_SERVICES_DISCOVERED) {
		    readyToWrite.set(false);
		    write2.set(false);
		    if (!mBluetoothGatt.writeCharacteristic(firstChar)) {
			readyToWrite.set(true);
			return;
		    }
		    Logger.i("UartService","CL: write firstChar");
		    // Wait until the first frame write is confirmed or the connection drops
		    while (!write2.get()) {
			// If the link drops during the wait, both flags are set to leave the loop, and the
			// state check below then skips the second frame.
			if (mConnectionState == STATE_SERVICES_DISCOVERED) {
			    try {

				Thread.sleep(50);
			    } catch (InterruptedException e) {
				e.printStackTrace();
			    }
			} else {
			    readyToWrite.set(true);
			    write2.set(true);
			}
		    }
		    if (write2.get() && mConnectionState == STATE_SERVICES_DISCOVERED) {
			    checkFrame = value2;
			    BluetoothGattCharacteristic secondChar = makeCharacteristic(
				    value2, RxService);
			    mBluetoothGatt.writeCharacteristic(secondChar);
			    Logger.i("UartService","CL: write secondChar");
		    } else {
			write2.set(false);
		    }
		}
    }

    /**
     * Both frames use the same RX characteristic object, so the second value replaces the first;
     * this is why writeRXCharacteristic waits for the first write to complete before building the
     * second.
     */
    private BluetoothGattCharacteristic makeCharacteristic(byte[] value,
	    BluetoothGattService RxService) {
	BluetoothGattCharacteristic RxChar = RxService
		.getCharacteristic(RX_CHAR_UUID);

	if (RxChar == null) {
	    showMessage("Rx charateristic not found!");
	    Logger.w("BLEDiver", "91. RX_CHAR_UUID characteristic not found!!");
	    broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
	    return null;
	}
	RxChar.setValue(value);
	return RxChar;
    }

    /**
     * Messages go only to the error log.
     */
    private void showMessage(String msg) {
	Logger.e(TAG, msg);
    }
}
