/*
 * Plain stand-in for the radar detector device: a Cobra detector on classic Bluetooth (SPP, RFCOMM),
 * reached through Robolectric's Bluetooth shadows. It speaks the Cobra "$" frames (32 bytes: '$' at
 * [0], XOR checksum of [1..29] at [30], 0x8D at [31]): it answers the app's settings request (C S)
 * and identification request (C I) from what it holds (model, firmware, settings bytes), keeps every
 * frame the app writes to it, and sends alert (A), alert end (N) and mute press (R M) frames when
 * told to. DetectorSocketShadow hands it the app's socket when the app connects to its address.
 */
package com.dorneRa.stubs.detector;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class DetectorStandIn {
    private static final int HEAD = '$', TAIL = 0x8D, FRAME = 32;
    private static final int TO_APP = 'R', DATA_LENGTH = 27;
    private static final Map<String, DetectorStandIn> AT_ADDRESS = new ConcurrentHashMap<String, DetectorStandIn>();

    private final BluetoothDevice device;
    private final String model;
    private final String firmware;
    private final byte[] settings;
    private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
    private final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<byte[]>();
    private volatile BluetoothSocket socket;
    private volatile boolean switchedOff;

    /**
     * A detector at this address under this Bluetooth name. model (up to 11 characters) and
     * firmware (up to 8) are what it reports when identified, settings the bytes of its settings
     * reply (up to 19, in the app's DetectorSettings order).
     */
    public DetectorStandIn(String address, String name, String model, String firmware, byte... settings) {
        this.device = ShadowBluetoothDevice.newInstance(address);
        this.model = model;
        this.firmware = firmware;
        this.settings = settings.clone();
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadow.setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.UNCATEGORIZED));
        AT_ADDRESS.put(address, this);
    }

    public BluetoothDevice device() {
        return device;
    }

    /** true while the app holds an open link to it */
    public boolean isConnected() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    /** Every frame the app has written to it, in order. */
    public List<byte[]> received() {
        return new ArrayList<byte[]>(received);
    }

    /** The frames the app has written with this mode letter ([4]) and command ([5]). */
    public List<byte[]> received(char mode, int command) {
        List<byte[]> found = new ArrayList<byte[]>();
        for (byte[] frame : received) {
            if (frame[4] == mode && (frame[5] & 0xFF) == command) {
                found.add(frame);
            }
        }
        return found;
    }

    /** A radar alert: band code at [5], signal strength at [6], frequency (24 bits) at [8..10]. */
    public void sendAlert(int band, int strength, int frequency) {
        int[] frame = frame('A', band);
        frame[6] = strength;
        frame[8] = (frequency >> 16) & 0xFF;
        frame[9] = (frequency >> 8) & 0xFF;
        frame[10] = frequency & 0xFF;
        frame[28] = 1;
        frame[29] = 1;
        send(frame);
    }

    /** The end of the radar alert. */
    public void sendAlertEnd() {
        send(frame('N', 0));
    }

    /** The detector's mute button pressed. */
    public void pressMute() {
        send(frame('R', 'M'));
    }

    /**
     * Switched off: it closes its end of the link, so the app reads the end of the stream, and
     * takes no new link.
     */
    public void switchOff() {
        switchedOff = true;
    }

    /** Called by DetectorSocketShadow before the app's RFCOMM socket connects to this address. */
    static boolean isSwitchedOff(String address) {
        DetectorStandIn detector = AT_ADDRESS.get(address);
        return detector != null && detector.switchedOff;
    }

    /** Called by DetectorSocketShadow when the app's RFCOMM socket connects to this address. */
    static void accept(BluetoothSocket appSocket) {
        DetectorStandIn detector = AT_ADDRESS.get(appSocket.getRemoteDevice().getAddress());
        if (detector != null) {
            detector.link(appSocket);
        }
    }

    private void link(BluetoothSocket appSocket) {
        socket = appSocket;
        outgoing.clear();
        Thread thread = new Thread("Detector " + device.getAddress()) {
            @Override
            public void run() {
                serve(socket);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * One thread reads the app's frames and writes the detector's, so the pipes always see a live
     * peer. It polls, since a pipe's read fails once the app thread that last wrote has ended.
     */
    private void serve(BluetoothSocket appSocket) {
        ShadowBluetoothSocket shadow = shadowOf(appSocket);
        InputStream fromApp = shadow.getOutputStreamSink();
        OutputStream toApp = shadow.getInputStreamFeeder();
        byte[] frame = new byte[FRAME];
        int length = 0;
        try {
            while (appSocket.isConnected()) {
                if (switchedOff) {
                    toApp.close();
                    return;
                }
                byte[] out = outgoing.poll();
                if (out != null) {
                    toApp.write(out);
                    toApp.flush();
                    continue;
                }
                if (fromApp.available() == 0) {
                    Thread.sleep(5);
                    continue;
                }
                int b = fromApp.read();
                if (length == 0 && b != HEAD) {
                    continue;
                }
                frame[length++] = (byte) b;
                if (length == FRAME) {
                    length = 0;
                    if ((frame[31] & 0xFF) == TAIL) {
                        answer(frame.clone());
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app ended the link
        }
    }

    private void answer(byte[] request) {
        received.add(request);
        if (request[4] != 'C') {
            return;
        }
        if (request[5] == 'S') {
            int[] reply = frame('R', 'S');
            for (int i = 0; i < settings.length && 11 + i < 30; i++) {
                reply[11 + i] = settings[i] & 0xFF;
            }
            send(reply);
        } else if (request[5] == 'I') {
            int[] reply = frame('R', 'I');
            put(reply, 11, 11, model);
            put(reply, 22, 8, firmware);
            send(reply);
        }
    }

    private static int[] frame(char mode, int command) {
        int[] frame = new int[FRAME];
        frame[0] = HEAD;
        frame[1] = TO_APP;
        frame[3] = DATA_LENGTH;
        frame[4] = mode;
        frame[5] = command;
        frame[31] = TAIL;
        return frame;
    }

    private static void put(int[] frame, int at, int room, String text) {
        for (int i = 0; i < room && i < text.length(); i++) {
            frame[at + i] = text.charAt(i);
        }
    }

    private void send(int[] frame) {
        int checksum = 0;
        for (int i = 1; i < 30; i++) {
            checksum ^= frame[i];
        }
        frame[30] = checksum;
        byte[] bytes = new byte[FRAME];
        for (int i = 0; i < FRAME; i++) {
            bytes[i] = (byte) frame[i];
        }
        outgoing.add(bytes);
    }
}
