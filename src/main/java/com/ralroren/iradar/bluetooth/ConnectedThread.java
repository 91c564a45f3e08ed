/*
 * Reads 32-value packets from a Bluetooth socket on a background task, hands each valid one to
 * PacketProcessing, and writes outgoing bytes to the same socket. The constructor takes the
 * socket's streams, and doInBackground loops until the task is cancelled, the stream ends or an
 * I/O error occurs, then reports the lost connection to BTManager. The streams and socket are
 * closed in onPostExecute or onCancelled, and stopTask closes them before cancelling so that a
 * blocked read fails instead of waiting.
 */
package com.ralroren.iradar.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class runs in the background to process data coming from
 * The BT module.
 */

class ConnectedThread extends AsyncTask<Void, Void, Boolean> {

    private final BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;

    private final String TAG = "ConnectedThread";

    CobraApplication mainApp = (CobraApplication) CobraApplication
            .getAppContext();

    public ConnectedThread(BluetoothSocket socket) {
        Logger.i(TAG, "instantiate");
        mmSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            if (socket != null) {
                // Get the input and output streams, using temp objects
                // because member streams are final
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            }

        } catch (IOException e) {

        }

        // A stream stays null if the socket is null or fetching it threw, so the read loop leaves
        // on its first pass and write does nothing.
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Thread.currentThread().setName("ConnectedThread");
        Logger.i(TAG, "do in background");
        // Values are kept as ints so bytes 0 to 255 and the end-of-stream value -1 stay distinct;
        // a packet starts with 36 and ends with 141.
        int[] buffer = new int[32];
        synchronized (this) { // Keep listening to the InputStream while
            // connected
            while (!isCancelled()) {
                try {

                    int bytes = 0;

                    // Read from the InputStream
                    if (mmInStream != null) {

                        // each packet is 32 bytes, starting with 36
                        if ((bytes = mmInStream.read()) == 36) {
                            buffer[0] = 36;
                            // If the stream ends mid-packet, -1 is stored and bytes keeps -1, so
                            // the check below ends the loop.
                            for (int i = 1; i < 32; i++) {
                                bytes = mmInStream.read();
                                buffer[i] = bytes;
                            }
                            //drop packets that are corrupted and do not end with 141
                            if (buffer[31] == 141) {
                                // The packet is stored first, and the parse that follows works on
                                // it.
                                PacketProcessing.getInstance().receive(buffer);
                                PacketProcessing.getInstance()
                                        .parseBTPacket();
                            }

                        }

                    }

                    // A first byte other than 36 or -1 is simply skipped.
                    if (mmInStream == null || bytes == -1) {
                        break;
                    }

                } catch (IOException e) {
                    break;
                }
            }
        }
        Logger.i(TAG, "exit");
        // Reached on every exit path, including cancellation.
        BTManager.connectionLost();
        return false;
    }

    /**
     * Sends data to the remote device
     *
     * @param buffer
     */
    public void write(byte[] buffer) {
        Logger.i(TAG, "write");
        try {
            // After cancellation a write is silently dropped, and a failed write tears down the
            // whole connection.
            if (!isCancelled()) {
                if (mmOutStream != null) {
                    mmOutStream.write(buffer);
                }
            }
        } catch (IOException e) {
            Logger.i(TAG, "write fail stopTask");
            stopTask();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.i("ConnectedThread", "onPostExecute");
        killBluetoothSockets();
    }

    @Override
    protected void onCancelled(Boolean result) {
        Logger.i("ConnectedThread", "onCancelled");
        killBluetoothSockets();
    }

    /**
     * Each close has its own try, so one failure does not skip the rest; this may run twice, from
     * stopTask and then onCancelled.
     */
    private void killBluetoothSockets() {
        try {
            if (mmInStream != null) {
                mmInStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (mmOutStream != null) {
                mmOutStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * This stops this thread
     */
    public void stopTask() {
        Logger.i(TAG, "stopTask kill sockets");
        killBluetoothSockets();
        Logger.i(TAG, "stopTask cancel interrupted");
        // Interrupting makes isCancelled true, which ends the read loop.
        cancel(true);
    }
}
