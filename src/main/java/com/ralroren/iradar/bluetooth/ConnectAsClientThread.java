/*
 * Opens a serial Bluetooth client connection to the device held by BTData on a background
 * AsyncTask and hands the connected socket to BTManager. The constructor creates an unconnected
 * socket (insecure, through reflection, on API 9 and later), starts BTManager's thread and records
 * whether the adapter is on. doInBackground blocks in connect and, unless cancelled, retries once
 * on an RFCOMM channel socket. onPostExecute passes the socket on after success or closes it and
 * reports failure; stopTask cancels the task and closes the socket so a blocked connect returns.
 */
package com.ralroren.iradar.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Build;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.utils.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectAsClientThread extends AsyncTask<Void, Void, Void>
{
	public static final String TAG = "ConnectAsClientThread";
	/**
	 * The standard Serial Port Profile UUID.
	 */
	private static final UUID MY_UUID =  UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
	
	private BluetoothSocket mmSocket;
	private BluetoothAdapter mAdapter = null;
	private AtomicBoolean isAdapterEnabled = new AtomicBoolean(false);
	boolean connectflag = false;

	private CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Written on the background thread and read in onPostExecute on the main thread;
     * doInBackground resets it to true at the start of each run.
     */
    AtomicBoolean connectedOK = new AtomicBoolean(true);

	public ConnectAsClientThread()
	{
		mAdapter = BluetoothAdapter.getDefaultAdapter();

		BluetoothSocket tmp = null;
		try
		{
			Logger.i(TAG, "Creating RFCOMM Connect socket");
			
			if (Build.VERSION.SDK_INT < 9)
			{
				try {
					tmp = BTData.getBtDevice().createRfcommSocketToServiceRecord(MY_UUID);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			else
			{
				Method m = null;
				try
				{
					m = BTData.getBtDevice().getClass().getMethod("createInsecureRfcommSocketToServiceRecord",
							UUID.class);
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}

				try
				{
					tmp = (BluetoothSocket) m.invoke(BTData.getBtDevice(), MY_UUID);
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		mmSocket = tmp;
		
		BTManager.startthread();

		// Adapter state is read once here; doInBackground uses this snapshot and does not check
		// again.
		isAdapterEnabled.set(mAdapter.isEnabled());
	}

	@Override
	protected void onPostExecute(Void result) {
		Logger.i(TAG, "onPostExecute");

		if(connectedOK.get()) {
			// A null socket or device turns an apparent success into the failure path below.
			if(mmSocket != null && BTData.getBtDevice() != null) {
				BTManager.getInstance().connected(mmSocket);
			} else {
				connectedOK.set(false);
			}
		}
		
		if(!connectedOK.get()) {
			BTManager.connectflag = false;
			Logger.i(TAG, "reconnect..");
			killBluetoothSocket();
			BTManager.getInstance().onConnectFailed();
		}
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once the task is cancelled, so the failure
	 * handling there does not run for a stopped task.
	 */
	@Override
	protected void onCancelled() {
		Logger.i(TAG, "onCancelled");
		connectedOK.set(false);
		cancel(true);
	}

	@Override
	protected Void doInBackground(Void... voids) {
		Thread.currentThread().setName("Connect As Client Thread");

		Logger.i(TAG, "doInBackground");
		connectedOK.set(true);
		
		if (isAdapterEnabled.get()){

			if (this.mmSocket != null)
			{
				Logger.i(TAG, "Connect blocking call");
				// This is a blocking call and will only return on a
				// successful connection or an exception
				
				try
				{
					mmSocket.connect();
				}
				catch(IOException e)
				{
					// stopTask closed the socket: no fallback
					if (isCancelled())
					{
						connectedOK.set(false);
						return null;
					}
					// Fall back to a plain RFCOMM socket on channel 1
	                try { 
	                	mmSocket = (BluetoothSocket) BTData.getBtDevice().getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(BTData.getBtDevice(),1);
	                	mmSocket.connect(); 
	                	// Success on the fallback socket overrides the earlier failure; mmSocket
	                	// now refers to the new socket.
	                	connectedOK.set(true);
	                } catch (Exception e2) {  
	                	connectedOK.set(false); 
	                } 
				}
			}
			else
			{
				connectedOK.set(false);
			}
		}
		else 
		{
			connectedOK.set(false);
		}

		return null;
	}

	/**
	 * Synchronized because it is reached from both stopTask and onPostExecute; setting the field
	 * to null makes a second call do nothing.
	 */
	private synchronized void  killBluetoothSocket()
	{
		Logger.i(TAG, "killBluetoothSocket");

		try
		{
			if (this.mmSocket != null)
			{
				mmSocket.close();
				mmSocket = null;
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	}

	public void stopTask()
	{
		// Cancelled first, then the socket is closed, so that a connect() blocked in
		// doInBackground throws and the task ends without trying the fallback socket.
		cancel(true);
		killBluetoothSocket();

	}
}
