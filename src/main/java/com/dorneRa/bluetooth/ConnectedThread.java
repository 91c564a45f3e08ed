package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.dorneRa.CobraApplication;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread runs during a connection with a remote device. It handles all incoming and outgoing transmissions.
 */
class ConnectedThread extends AsyncTask<Void, Void, Boolean> {

    private final String TAG = "ConnectedThread";

    private final BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Constructor - instantiate objects
     *
     * @param socket : socket
     */
    public ConnectedThread(BluetoothSocket socket) {

        Logger.i(TAG, "instantiate");
        mmSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        if (mmSocket != null) {
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }
        }
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    /**
     * ⚠️ This method checks for connection issues or failed connection, and stops when socket is cancelled.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Thread.currentThread().setName("ConnectedThread");
        Logger.i(TAG, "do in background");
        // Non-Escort framing: 32 values, starting with 0x24, and kept only if index 31 is 0x8D.
        // Otherwise the packet is dropped.
        int pkt_Lngth = 32;
        int[] buf = new int[pkt_Lngth];

        synchronized (this) {
            while (!isCancelled()) {

                try {
                    // A missing stream means getting the streams failed or the socket was null.
                    // The loop ends at once and still reports connection lost.
                    if (mmInStream == null)
                        break;
                    // Read from the InputStream

                    if ((!BTData.isEscortDevice())) {

                        // A byte that is not a header is consumed and discarded, so reading
                        // resynchronises on the next header byte.
                        int header = mmInStream.read();
                        if (header == -1)
                            break;
                        if (header == 0x24) {
                            buf[0] = 0x24;
                            for (int i = 1; i < pkt_Lngth; i++) { // Read the rest of the packet
                                buf[i] = mmInStream.read();
                            }

                            if (buf[31] == 0x8D) {
                                PacketProcessing.getInstance().receive(buf);
                                PacketProcessing.getInstance().parseBTPacket();
                            }
                        }
                    }
                    else {
                        // Escort framing is handled entirely by parseBTPacketEscort, which reads
                        // the stream itself.
                        InputStream instream = mmInStream;
                        PacketProcessing.getInstance().parseBTPacketEscort(instream);
                    }

                } catch (IOException e) {
                    break;
                }
            }

        }
        Logger.i(TAG, "right");
        // Reached on every exit, whether cancelled, missing stream, end of stream or IOException. The loss is
        // reported while this is BTManager's link, or after stopNew while the detector still counts
        // as connected. After stop(), which reports it itself, a late report would tear down the
        // link to the device chosen next.
        synchronized (BTManager.class) {
            if (BTManager.mConnectedThread == this || (BTManager.mConnectedThread == null && BTData.isDeviceConnected())) {
                BTManager.connectionLost();
            }
        }
        return false;
    }

    /**
     * Use this method to send commands to the detector.
     *
     * @param buffer a byte array containing the command to be sent to the detector
     */
    public void write(byte[] buffer) {
        Logger.i(TAG, "write");
        // Ignored after cancellation. A failed write tears the connection down; the reader loop
        // then ends and reports the loss.
        if (!isCancelled()) {
            try {
                if (mmOutStream != null)
                    mmOutStream.write(buffer);

            } catch (IOException e) {
                Logger.i(TAG, "write fail stopTask");
                stopTask();
            }
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        Logger.i(TAG, "onPostExecute");
        killBluetoothSockets();
    }

    @Override
    protected void onCancelled(final Boolean result) {
        Logger.i(TAG, "onCancelled");
        killBluetoothSockets();
    }

    /**
     * Streams are closed before the socket, each in its own try so one failure does not skip the
     * rest. It may run twice, from stopTask and then onCancelled.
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

    public void stopTask() {
        Logger.i(TAG, "stopTask kill sockets");
        // Closing first unblocks the blocking read in doInBackground, which cancel(true) alone may
        // not interrupt.
        killBluetoothSockets();
        Logger.i(TAG, "stopTask cancel interrupted");
        cancel(true);
    }
}
