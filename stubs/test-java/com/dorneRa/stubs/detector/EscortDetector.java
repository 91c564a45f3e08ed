/*
 * Plain stand-in for the Escort radar detector device on Bluetooth LE, reached through Robolectric's
 * Bluetooth shadows. When the app connects to its address it offers the Escort GATT service (the
 * characteristic the app writes its 0xF5 frames to, the one it notifies its own frames on, the
 * Wi-Fi introducer characteristics) and the device information service with its serial number;
 * the phone's Bluetooth stack hands the app the GATT events on a thread of its own, as Android
 * does. It answers the app's requests from what it holds (status, model, serial, settings with the
 * values it offers, band and marker enables, GPS, display capabilities), keeps what the app sets
 * (setting and enable changes, mute, lock, lockout list, speeds, Wi-Fi network), keeps every frame
 * the app writes, and sends alerts and warnings when told to. It holds no unlock key, so it takes
 * no part in the unlock handshake; a request it does not know is answered with 0xF0 (unsupported)
 * naming it.
 */
package com.dorneRa.stubs.detector;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EscortDetector implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID SERVICE = UUID.fromString("b5e22de9-31ee-42ab-be6a-9be0837aa344");
    private static final UUID FROM_APP = UUID.fromString("b5e22dea-31ee-42ab-be6a-9be0837aa344");
    private static final UUID TO_APP = UUID.fromString("b5e22deb-31ee-42ab-be6a-9be0837aa344");
    private static final UUID WIFI_CONFIG = UUID.fromString("b5e22ded-31ee-42ab-be6a-9be0837aa344");
    private static final UUID WIFI_SSID = UUID.fromString("b5e22dee-31ee-42ab-be6a-9be0837aa344");
    private static final UUID WIFI_PASSPHRASE = UUID.fromString("b5e22def-31ee-42ab-be6a-9be0837aa344");
    private static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int START = 0xF5;

    private final BluetoothDevice device;
    private final String model;
    private final String serial;
    private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
    /** setting id -> value; the ids it has are the settings it supports */
    private final Map<Integer, Integer> settings = new LinkedHashMap<Integer, Integer>();
    /** setting id -> the values it offers for it */
    private final Map<Integer, byte[]> options = new HashMap<Integer, byte[]>();
    private final Map<String, String> networks = new HashMap<String, String>();
    private byte[] bandsSupported = new byte[6];
    private byte[] bands = new byte[6];
    private byte[] markersSupported = new byte[2];
    private byte[] markers = new byte[2];
    private boolean gps;
    private int status = 3; // powered and communicating
    private int displayCapabilities = 3;
    private int displayLength = 12;
    private int radarEnable;
    private boolean muted;
    private boolean lockRequested;
    private byte[] lockouts = new byte[5];
    private byte[] speedLimit;
    private byte[] speed;
    private int overSpeed = -1;
    private ByteArrayOutputStream ssid = new ByteArrayOutputStream();
    private ByteArrayOutputStream passphrase = new ByteArrayOutputStream();
    private String joinedNetwork;

    private boolean inReach = true;
    private final ExecutorService stack = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bluetooth stack");
            t.setDaemon(true);
            return t;
        }
    });
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic toApp, wifiConfig, wifiSsid;

    /** An Escort detector with this Bluetooth name and address; model is the name it reports, serial its serial number. */
    public EscortDetector(String address, String name, String model, String serial) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.model = model;
        this.serial = serial;
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setGattConnectionInterceptor(this);
    }

    public BluetoothDevice device() {
        return device;
    }

    /* what it holds */

    /** A setting it supports, its value and the values it offers for it. */
    public synchronized EscortDetector setting(int id, int value, int... offered) {
        settings.put(id, value);
        byte[] o = new byte[offered.length];
        for (int i = 0; i < o.length; i++) {
            o[i] = (byte) offered[i];
        }
        options.put(id, o);
        return this;
    }

    /** The six band enable bytes (X, Ka, K, Laser, MRCD, LRCD): which bits it supports and their values. */
    public synchronized EscortDetector bands(byte[] supported, byte[] enabled) {
        bandsSupported = supported.clone();
        bands = enabled.clone();
        return this;
    }

    /** A GPS module: it then keeps marked locations, with the two marker enable bytes (which it supports, their values). */
    public synchronized EscortDetector gps(byte[] markersSupported, byte[] markersEnabled) {
        gps = true;
        this.markersSupported = markersSupported.clone();
        markers = markersEnabled.clone();
        return this;
    }

    /** A Wi-Fi network in its reach. */
    public synchronized EscortDetector network(String name, String password) {
        networks.put(name, password);
        return this;
    }

    public synchronized Integer setting(int id) {
        return settings.get(id);
    }

    public synchronized byte[] bands() {
        return bands.clone();
    }

    public synchronized boolean muted() {
        return muted;
    }

    public synchronized byte[] markers() {
        return markers.clone();
    }

    public synchronized boolean lockRequested() {
        return lockRequested;
    }

    public synchronized byte[] lockouts() {
        return lockouts.clone();
    }

    public synchronized byte[] speedLimit() {
        return speedLimit;
    }

    public synchronized byte[] speed() {
        return speed;
    }

    public synchronized int overSpeed() {
        return overSpeed;
    }

    public synchronized String joinedNetwork() {
        return joinedNetwork;
    }

    /** Every frame the app wrote, in order. */
    public List<byte[]> received() {
        return received;
    }

    /** The frames of one message type the app wrote. */
    public List<byte[]> received(int type) {
        List<byte[]> found = new CopyOnWriteArrayList<byte[]>();
        for (byte[] f : received) {
            if ((f[2] & 0xFF) == type) {
                found.add(f);
            }
        }
        return found;
    }

    /* the link */

    @Override
    public void onNewGattConnection(final BluetoothGatt newGatt) {
        BluetoothGattService escort = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        escort.addCharacteristic(new BluetoothGattCharacteristic(FROM_APP, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        toApp = notifying(TO_APP);
        escort.addCharacteristic(toApp);
        wifiConfig = notifying(WIFI_CONFIG);
        wifiConfig.setValue(new byte[]{(byte) (joinedNetwork == null ? 0 : 1)});
        escort.addCharacteristic(wifiConfig);
        wifiSsid = new BluetoothGattCharacteristic(WIFI_SSID, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ
                | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (joinedNetwork != null) {
            wifiSsid.setValue(joinedNetwork);
        }
        escort.addCharacteristic(wifiSsid);
        escort.addCharacteristic(new BluetoothGattCharacteristic(WIFI_PASSPHRASE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService information = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serialNumber = new BluetoothGattCharacteristic(SERIAL_NUMBER,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        serialNumber.setValue(serial);
        information.addCharacteristic(serialNumber);

        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(escort);
        shadow.addDiscoverableService(information);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        if (inReach) {
            comeUp();
        }
    }

    /** The link comes up (once connectGatt has returned to the app). */
    private void comeUp() {
        final BluetoothGatt pending = gatt;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pending.connect();
            }
        });
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ
                | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Switched off: the link goes down and no connection comes up until it is switched on. */
    public void powerOff() {
        inReach = false;
        final BluetoothGatt g = gatt;
        stack.execute(new Runnable() {
            public void run() {
                if (!shadowOf(g).isClosed()) {
                    app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
    }

    /** Switched on again: the phone's pending connection to it comes up. */
    public void powerOn() {
        inReach = true;
        comeUp();
    }

    /**
     * Stands between the phone's GATT and the app's callback: what the app writes reaches the
     * detector. As Android does, the phone's Bluetooth stack hands the app each GATT event on its
     * own thread, in order, after the call that caused it has returned, and none once the app has
     * closed that GATT.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(final BluetoothGattCallback app) {
            this.to = app;
        }

        private void deliver(final BluetoothGatt g, final Runnable event) {
            stack.execute(new Runnable() {
                public void run() {
                    if (!shadowOf(g).isClosed()) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            deliver(g, new Runnable() {
                public void run() {
                    to.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            deliver(g, new Runnable() {
                public void run() {
                    to.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            deliver(g, new Runnable() {
                public void run() {
                    to.onMtuChanged(g, mtu, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            deliver(g, new Runnable() {
                public void run() {
                    to.onCharacteristicRead(g, c, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            deliver(g, new Runnable() {
                public void run() {
                    to.onDescriptorWrite(g, d, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            deliver(g, new Runnable() {
                public void run() {
                    to.onCharacteristicWrite(g, c, status);
                    if (FROM_APP.equals(c.getUuid())) {
                        frames(value);
                    } else if (WIFI_SSID.equals(c.getUuid())) {
                        wifi(ssid, value);
                    } else if (WIFI_PASSPHRASE.equals(c.getUuid())) {
                        wifi(passphrase, value);
                    }
                }
            });
        }
    }

    /* the Escort protocol */

    /** A write may carry several frames: 0xF5, length of the rest, type, payload. */
    private void frames(byte[] bytes) {
        int i = 0;
        while (i + 2 < bytes.length && (bytes[i] & 0xFF) == START) {
            int end = Math.min(bytes.length, i + 2 + (bytes[i + 1] & 0xFF));
            byte[] frame = Arrays.copyOfRange(bytes, i, end);
            received.add(frame);
            answer(frame);
            i = end;
        }
    }

    private synchronized void answer(byte[] f) {
        int type = f[2] & 0xFF;
        int n = f.length - 3;
        switch (type) {
            case 0x19: // status
                send(0x99, status);
                break;
            case 0x25: // Bluetooth serial number
                send(0x80 | type, serial.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x15: { // model info: maker code, then the model name
                byte[] name = model.getBytes(StandardCharsets.US_ASCII);
                byte[] payload = new byte[name.length + 1];
                System.arraycopy(name, 0, payload, 1, name.length);
                send(0x95, payload);
                break;
            }
            case 0x0A: { // settings: (id, value) pairs
                byte[] payload = new byte[settings.size() * 2];
                int i = 0;
                for (Map.Entry<Integer, Integer> s : settings.entrySet()) {
                    payload[i++] = (byte) (int) s.getKey();
                    payload[i++] = (byte) (int) s.getValue();
                }
                send(0x8A, payload);
                break;
            }
            case 0x0B: { // one setting's offered values
                int id = f[3];
                byte[] o = options.get(id);
                if (o == null) {
                    send(0xF0, type);
                } else {
                    byte[] payload = new byte[o.length + 1];
                    payload[0] = (byte) id;
                    System.arraycopy(o, 0, payload, 1, o.length);
                    send(0x8B, payload);
                }
                break;
            }
            case 0x09: // setting change
                if (settings.containsKey((int) f[3])) {
                    settings.put((int) f[3], f[4] & 0xFF);
                }
                break;
            case 0x01: // GPS equipped
                send(0x81, gps ? 1 : 0);
                break;
            case 0x12: // version
                send(0x92, 1, 0);
                break;
            case 0x28:
                send(0xA8, displayCapabilities);
                break;
            case 0x05:
                send(0x85, displayLength);
                break;
            case 0x2B: // radar enable/disable: asked, or set
                if (n == 0) {
                    send(0xAB, 2 | radarEnable);
                } else {
                    radarEnable = f[3] & 1;
                }
                break;
            case 0x0F:
                send(0x8F, bandsSupported);
                break;
            case 0x0C:
                send(0x8C, bands);
                break;
            case 0x0D:
                bands = Arrays.copyOfRange(f, 3, 9);
                break;
            case 0x1B:
                send(0x9B, markersSupported);
                break;
            case 0x17:
                send(0x97, markers);
                break;
            case 0x18:
                markers = Arrays.copyOfRange(f, 3, 5);
                break;
            case 0x24:
                send(0xA4, 10, 0);
                break;
            case 0x00: // mute
                muted = f[3] != 0;
                break;
            case 0x02:
                lockRequested = true;
                break;
            case 0x03:
                lockRequested = false;
                break;
            case 0x04:
                lockouts = Arrays.copyOfRange(f, 3, 8);
                break;
            case 0x26:
                speedLimit = Arrays.copyOfRange(f, 3, 5);
                break;
            case 0x2D:
                speed = Arrays.copyOfRange(f, 3, 5);
                break;
            case 0x27:
                overSpeed = f[3];
                break;
            case 0x21: // unlock request: it holds no key to answer with
                break;
            default:
                send(0xF0, type);
                break;
        }
    }

    /* what it sends on its own */

    /** Its status (bit 0 powered, bit 1 communicating), as it reports it when it changes. */
    public synchronized void status(int newStatus) {
        status = newStatus;
        send(0x99, status);
    }

    /**
     * A radar alert: band code (RadarAlert's X 0, K 2, Ka 4, laser 6), frequency in MHz, signal
     * strength, and whether the detector itself has it locked out.
     */
    public void alert(int band, int frequency, int strength, boolean lockedOut) {
        send(0x82, frequency & 0x7F, (frequency >> 7) & 0x7F,
                ((frequency >> 14) & 0x03) | (band << 2) | (lockedOut ? 0 : 0x20), strength & 0x1F);
    }

    /** The alert has ended: an alert message without alerts. */
    public void alertEnd() {
        send(0x82);
    }

    /** It warns of going over the speed limit and asks for the over-speed setting. */
    public void overSpeedWarning() {
        send(0xA7);
    }

    /** It asks for speed information: 1 the limit, 2 the speed, 3 both. */
    public void speedInformationRequest(int which) {
        send(0xA6, which);
    }

    private void send(int type, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = (byte) payload[i];
        }
        send(type, p);
    }

    private synchronized void send(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) START;
        frame[1] = (byte) (payload.length + 1);
        frame[2] = (byte) type;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        notifyApp(toApp, frame);
    }

    /** A notification: the app gets the characteristic with this value, on the stack's thread. */
    private void notifyApp(final BluetoothGattCharacteristic c, final byte[] value) {
        final BluetoothGatt g = gatt;
        stack.execute(new Runnable() {
            public void run() {
                if (!shadowOf(g).isClosed()) {
                    c.setValue(value);
                    app.onCharacteristicChanged(g, c);
                }
            }
        });
    }

    /* Wi-Fi introducer */

    /** SSID and passphrase arrive in blocks, each ended by a 0; with both in, it joins the network. */
    private synchronized void wifi(ByteArrayOutputStream into, byte[] block) {
        into.write(block, 0, block.length);
        byte[] all = into.toByteArray();
        if (into != passphrase || all.length == 0 || all[all.length - 1] != 0) {
            return;
        }
        String name = text(ssid.toByteArray());
        String password = text(all);
        ssid = new ByteArrayOutputStream();
        passphrase = new ByteArrayOutputStream();
        if (networks.containsKey(name) && networks.get(name).equals(password)) {
            joinedNetwork = name;
            wifiSsid.setValue(name);
            notifyApp(wifiConfig, new byte[]{1});
        }
    }

    private static String text(byte[] zeroEnded) {
        int end = 0;
        while (end < zeroEnded.length && zeroEnded[end] != 0) {
            end++;
        }
        return new String(zeroEnded, 0, end, StandardCharsets.UTF_8);
    }
}
