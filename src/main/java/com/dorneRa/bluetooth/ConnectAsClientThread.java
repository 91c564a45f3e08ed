/*
 * Opens a Bluetooth RFCOMM client connection to the device held in BTData and hands the connected
 * socket to BTManager. The constructor runs on the calling thread: it builds the socket, cancels
 * discovery and records whether the adapter is enabled. doInBackground makes the blocking connect,
 * retrying once on RFCOMM channel 1 if that fails. onPostExecute then passes the socket to
 * BTManager.connected, or closes it and calls onConnectFailed. connectedOK carries the outcome
 * from the worker thread to onPostExecute.
 */
package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Build;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectAsClientThread extends AsyncTask<Void, Void, Void> {

	public static final String TAG = "ConnectAsClientThread";
    private final static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket mmSocket;
	private BluetoothAdapter mAdapter = null;
    private AtomicBoolean isAdapterEnabled = new AtomicBoolean(false);
    private CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    /**
     * Starts true and is set true again at the start of doInBackground; each failure or
     * cancellation path sets it false.
     */
    AtomicBoolean connectedOK = new AtomicBoolean(true);
    boolean connectflag = false;

    public ConnectAsClientThread() {
		// Use a temporary object that is later assigned to mmSocket
		BluetoothSocket tmp = null;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		try {
			// MY_UUID is the Serial Port Profile UUID
			Logger.i(TAG, "Creating RFCOMM Connect socket");

			// The target device's address is saved before any socket exists, so it is recorded
			// even if socket creation fails.
			BTManager.saveaddress(BTData.getBtDevice().getAddress());
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
				try {
					tmp = BTData.getBtDevice().createRfcommSocketToServiceRecord(MY_UUID);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
				Method m = null;
				try {
					// Found by reflection; the insecure variant makes a socket whose link is not
					// authenticated.
					m = BTData.getBtDevice().getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
                } catch (NoSuchMethodException e2) {
                    e2.printStackTrace();
                }

                try {
					tmp = (BluetoothSocket) m.invoke(BTData.getBtDevice(), MY_UUID);
                } catch (IllegalAccessException e3) {
                    e3.printStackTrace();
                } catch (InvocationTargetException e3) {
                    e3.printStackTrace();
                }
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// tmp is still null if any creation step threw; doInBackground and onPostExecute both
		// treat a null socket as a failure.
		mmSocket = tmp;

		// Cancel discovery because it will slow down the connection
		mAdapter.cancelDiscovery();
        // Read once here, so doInBackground acts on the adapter state at construction time, not at
        // execution time.
        isAdapterEnabled.set(mAdapter.isEnabled());
    }

    @Override
    protected void onPostExecute(Void arg0) {
        Logger.i(TAG, "onPostExecute");
        // Cleared whatever the outcome, before the result is acted on.
        BTManager.connectflag = false;
        if (connectedOK.get()) {
            // Even after a successful connect, a missing socket or device is turned into a
            // failure.
            if ((mmSocket != null) && (BTData.getBtDevice() != null)) {
                BTManager.getInstance().connected(mmSocket);
            } else {
                connectedOK.set(false);
            }
        }

        if (!connectedOK.get()) {
            Logger.i(TAG, "reconnect..");
            // The socket is closed before onConnectFailed, so BTManager is never left holding a
            // failed socket.
            killBluetoothSocket();
            BTManager.getInstance().onConnectFailed();
        }
    }

    @Override
    protected void onCancelled() {
        Logger.i(TAG, "onCancelled");
        connectedOK.set(false);
        cancel(true);
    }

	@Override
    protected Void doInBackground(Void... params) {
		Thread.currentThread().setName("Connect As Client Thread");
        Logger.i(TAG, "doInBackground");
        connectedOK.set(true);

        // Connect only if the adapter is enabled and a socket was created
        if (isAdapterEnabled.get()) {
            if (mmSocket != null) {
                Logger.i(TAG, "Connect blocking call");
                try {
					BTManager.startthread();
                    mmSocket.connect();
                } catch (IOException connectException) {
                    // stopTask closed the socket: no fallback
                    if (isCancelled()) {
                        connectedOK.set(false);
                        return null;
                    }
                    try {
                        // Fallback: connect directly to RFCOMM channel 1 instead of looking up the
                        // service record by UUID.
                        Method m = BTData.getBtDevice().getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        BluetoothSocket tmp = (BluetoothSocket) m.invoke(BTData.getBtDevice(), 1);
                        mmSocket = tmp;
                        mmSocket.connect();
                        connectedOK.set(true);
                    } catch (Exception e2) {
                        connectedOK.set(false);
                    }
                    // Returns whether or not the fallback worked; connectedOK tells onPostExecute
                    // which.
                    return null;
                }
            } else {
                connectedOK.set(false);
            }
        }
        else {
            connectedOK.set(false);
        }
        return null;
    }

    /**
     * Synchronized with the null check and reset, so a stopTask call and the failure path in
     * onPostExecute close the socket only once.
     */
    private synchronized void killBluetoothSocket() {
        Logger.i(TAG, "killBluetoothSocket");
        try {
            if (mmSocket != null) {
                mmSocket.close();
                mmSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopTask() {
        // cancelled before the socket is closed, so doInBackground skips the fallback
        cancel(true);
        killBluetoothSocket();
    }
}
