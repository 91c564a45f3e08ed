/*
 * Part of the plain stand-in for the radar detector device: Robolectric's BluetoothSocket shadow,
 * which also hands a socket that the app has connected to the DetectorStandIn at the socket's
 * remote address (if one is there), as the detector accepting the app's RFCOMM link; a switched-off
 * one refuses it.
 * Registered for all tests in src/test/resources/robolectric.properties (shadows=).
 */
package com.dorneRa.stubs.detector;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

@Implements(BluetoothSocket.class)
public class DetectorSocketShadow extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket socket;

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (DetectorStandIn.isSwitchedOff(socket.getRemoteDevice().getAddress())) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        super.connect();
        DetectorStandIn.accept(socket);
    }
}
