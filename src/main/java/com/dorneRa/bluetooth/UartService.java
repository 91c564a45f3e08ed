/*
 * Runs a bound Android service that owns one BLE GATT connection, held in static fields that other
 * classes read, and carries framed byte messages plus Wi-Fi and login setup over it. A client
 * binds through LocalBinder, calls initialize and then connect; mGattCallback moves
 * mConnectionState from connecting through connected to STATE_SERVICES_DISCOVERED, after an MTU
 * request on API 21 and later, and reports each step as a local broadcast. Outgoing frames go
 * through the writeRXCharacteristic overloads or writeEscortBLE, which close the canWrite gate
 * before writing; onCharacteristicWrite reopens it. Incoming notifications are reassembled and
 * either broadcast or passed to RadarService's handler. On the setUpBLE path, a chain of reads,
 * descriptor writes and credential writes runs on short-lived threads, and the callback of each
 * step starts the next.
 */
package com.dorneRa.bluetooth;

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
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorribex.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.PassData;
import com.dorneRa.Helper.SharedPreferenceManager;
import com.dorneRa.R;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.WiFiConnectActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The type Uart service.
 */
public class UartService extends Service {

    private final static String TAG = "UartService";

    /**
     * The Tx power uuid.
     */
    public final static UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    /**
     * The Tx power level uuid.
     */
    public final static UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    /**
     * The Ccc d.
     */
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The Firmware revison uuid.
     */
    public final static UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * The Dis uuid.
     */
    public final static UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * The Rx service uuid.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The Rx char uuid.
     */
    public static final UUID RX_CHAR_UUID    = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The Tx char uuid.
     */
    public static final UUID TX_CHAR_UUID    = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * The constant SERVICE_UUID_COBRA.
     */
    public final static UUID SERVICE_UUID_COBRA = UUID.fromString("2a668fa4-2902-4468-8568-3ebe69a930a0");
    /**
     * The constant TX_CHARACTERISTIC_UUID_Escort.
     */
    public final static UUID TX_CHARACTERISTIC_UUID_Escort = UUID.fromString("b5e22dea-31ee-42ab-be6a-9be0837aa344");
    /**
     * The constant RX_CHARACTERISTIC_UUID_Escort.
     */
    public final static UUID RX_CHARACTERISTIC_UUID_Escort = UUID.fromString("b5e22deb-31ee-42ab-be6a-9be0837aa344");
    /**
     * The constant OLD_TX_CHARACTERISTIC_UUID.
     */
    public static final UUID OLD_TX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The constant OLD_RX_CHARACTERISTIC_UUID.
     */
    public static final UUID OLD_RX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The constant GATT_DEVICE_INFORMATION_SERVICE_UUID.
     */
    public static final UUID GATT_DEVICE_INFORMATION_SERVICE_UUID_Escort = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");

    /**
     * From the device information service, setUpBLE looks up only the serial-number
     * characteristic; this UUID is declared but not read there.
     */
    public static final UUID GATT_HARDWARE_REVISION_STRING_CHARACTERISTIC_UUID_Escort = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    /**
     * The constant GATT_SERIAL_NUMBER_STRING_CHARACTERISTIC_UUID.
     */
    public static final UUID GATT_SERIAL_NUMBER_STRING_CHARACTERISTIC_UUID_Escort = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

    /**
     * The constant WIFI_INTRODUCER_SERVICE_UUID.
     */
    public static final UUID WIFI_INTRODUCER_SERVICE_UUID_Escort = UUID.fromString("b5e22de9-31ee-42ab-be6a-9be0837aa344");

    /**
     * The constant WIFI_INTRODUCER_CONFIG_SERVICE_UUID.
     */
    public static final UUID WIFI_INTRODUCER_CONFIG_SERVICE_UUID_Escort = UUID.fromString("b5e22ded-31ee-42ab-be6a-9be0837aa344");

    /**
     * The constant WIFI_INTRODUCER_CONFIG_SSID.
     */
    public static final UUID WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort = UUID.fromString("b5e22dee-31ee-42ab-be6a-9be0837aa344");

    /**
     * The constant WIFI_INTRODUCER_CONFIG_PASSPHRASE.
     */
    public static final UUID WIFI_INTRODUCER_CONFIG_PASSPHRASE_UUID_Escort = UUID.fromString("b5e22def-31ee-42ab-be6a-9be0837aa344");

    /**
     * The constant AUTHORIZATION_USERNAME_UUID.
     */
    public static final UUID AUTHORIZATION_USERNAME_UUID_Escort = UUID.fromString("b5e22df1-31ee-42ab-be6a-9be0837aa344");

    /**
     * The constant AUTHORIZATION_STATUS_UUID.
     */
    public static final UUID AUTHORIZATION_STATUS_UUID_Escort = UUID.fromString("b5e22df0-31ee-42ab-be6a-9be0837aa344");
    /**
     * The constant AUTHORIZATION_PASSWORD_UUID.
     */
    public static final UUID AUTHORIZATION_PASSWORD_UUID_Escort = UUID.fromString("b5e22df2-31ee-42ab-be6a-9be0837aa344");

    /**
     * The constant DEVICE_DOES_NOT_SUPPORT_UART.
     */
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.dorneRa.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART";

    /**
     * The constant ACTION_GATT_CONNECTED.
     */
    public final static String ACTION_GATT_CONNECTED = "com.dorneRa.bluetooth.ACTION_GATT_CONNECTED";
    /**
     * The constant ACTION_GATT_DISCONNECTED.
     */
    public final static String ACTION_GATT_DISCONNECTED = "com.dorneRa.bluetooth.ACTION_GATT_DISCONNECTED";
    /**
     * The constant ACTION_GATT_SERVICES_DISCOVERED.
     */
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.dorneRa.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * The constant ACTION_CONNECTION_TIME_OUT.
     */
    public static final String ACTION_CONNECTION_TIME_OUT = "com.dorneRa.bluetooth.ACTION_CONNECTION_TIME_OUT";
    /**
     * The constant ACTION_DATA_AVAILABLE.
     */
    public final static String ACTION_DATA_AVAILABLE = "com.dorneRa.bluetooth.ACTION_DATA_AVAILABLE";
    /**
     * The constant EXTRA_DATA.
     */
    public final static String EXTRA_DATA = "com.dorneRa.bluetooth.EXTRA_DATA";

    /**
     * Read by writeRXCharacteristic(byte[]) to choose between handing writes to the single-thread
     * executor and writeEscortBLE, or writing inline.
     */
    public static boolean isIsEscortflag() {
        return isEscortflag;
    }

    /**
     * A static, unsynchronized setter: it takes effect for the next writeRXCharacteristic call on
     * whichever thread makes it.
     */
    public static void setIsEscortflag(boolean isEscortflag) {
        UartService.isEscortflag = isEscortflag;
    }

    // State machine
    private final static int STATE_DISCONNECTED = 0;
    /**
     * Writers proceed only in STATE_SERVICES_DISCOVERED. onMtuChanged reaches it from
     * STATE_CONNECTED, or onServicesDiscovered sets it directly below API 21.
     */
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    private final static int STATE_SERVICES_DISCOVERED = 3;

    /**
     * The last frame handed to the GATT layer by the write methods; writeEscortBLE logs it when
     * both of its write attempts are refused.
     */
    private static byte[] checkFrame;
    /**
     * Points at whichever of txFrame1..3 onCharacteristicChanged is filling when
     * BTData.isEscortDevice() is false; the three 32-byte arrays are reused in rotation.
     */
    private static byte[] txFrame = new byte[32];
    private static byte[] txFrame1 = new byte[32];
    private static byte[] txFrame2 = new byte[32];
    private static byte[] txFrame3 = new byte[32];

    /**
     * Selects the rotation buffer, running 1, 2, 3 and wrapping back to 1 after each completed
     * frame.
     */
    private static int txFrameIndex = 1;
    /**
     * The number of bytes already copied into the current frame from a chunk that starts with
     * 0x24; zero means no frame is in progress, so a continuation chunk is ignored.
     */
    private static int txLen = 0;
    public static boolean isEscortflag=false;
    /**
     * The constant mBluetoothGatt.
     */
    public static BluetoothGatt mBluetoothGatt=null;
    /**
     * Fetched once by initialize and reused on later calls; the adapter is read from it on each
     * initialize.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect once a connection attempt is started, and cleared by close.
     */
    private String mBluetoothDeviceAddress;
    private long timeFromLastReadWrite;
    Future longRunningTaskFuture;
    /**
     * The constant mConnectionState.
     */
    public static volatile int mConnectionState = STATE_DISCONNECTED;

    /**
     * The constant serviceEscort.
     */
    public static BluetoothGattService serviceEscort;
    /**
     * The constant wifi_config_string_characteristicEscort.
     */
    public static BluetoothGattCharacteristic wifi_config_string_characteristicEscort;
    /**
     * The constant wifi_ssid_string_characteristicEscort.
     */
    public static BluetoothGattCharacteristic wifi_ssid_string_characteristicEscort;
    /**
     * The constant wifi_password_string_characteristicEscort.
     */
    public static BluetoothGattCharacteristic wifi_password_string_characteristicEscort;
    /**
     * The constant isWifiCharAvailableEscort.
     */
    public static boolean isWifiCharAvailableEscort=false;

    /**
     * Every onBind returns this same binder, so all clients in the process reach the same service
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * The constant canWrite.
     */
    public static AtomicBoolean canWrite = new AtomicBoolean(false);
    /**
     * The constant SERVICE_UUID_Escort.
     */
    public static UUID SERVICE_UUID_Escort=UUID.fromString("b5e22de9-31ee-42ab-be6a-9be0837aa344");
    /**
     * The Characteristics to read escort.
     */
    public List<BluetoothGattCharacteristic> characteristicsToReadEscort = null;
    /**
     * The constant waitTimer.
     */
    public static CountDownTimer waitTimer=null;
    /**
     * The Authorization username characteristic.
     */
    public static BluetoothGattCharacteristic authorization_username_characteristic;
    /**
     * The Authorization password characteristic.
     */
    public static BluetoothGattCharacteristic authorization_password_characteristic;
    /**
     * The Authorization status characteristic.
     */
    public static BluetoothGattCharacteristic authorization_status_characteristic;
    /**
     * The constant isAuthorizationAvailableEscort.
     */
    public static boolean isAuthorizationAvailableEscort = false;

    /**
     * The CCCD of the rx characteristic. setUpBLE fills in its value, but it is written to the
     * device only after the serial-number read completes in onCharacteristicRead.
     */
    private BluetoothGattDescriptor readDescriptorEscort = null;
    /**
     * The CCCD of the Wi-Fi config characteristic, prepared and written by the retry thread
     * started from onCharacteristicRead.
     */
    private BluetoothGattDescriptor wifiDescriptorEscort = null;
    /**
     * The CCCD of the authorization status characteristic, written by the retry thread in
     * authorizationCharacteristic before the credentials are sent.
     */
    private BluetoothGattDescriptor authDescriptorEscort = null;


    /**
     * Gets escort service uuid.
     *
     * @return the escort service uuid
     */
    public static UUID getSERVICE_UUID_Escort() {
        return SERVICE_UUID_Escort;
    }

    /**
     * Sets escort service uuid.
     *
     * @param SERVICE_UUID_Escort_Update the escort service uuid update
     */
    public void setSERVICE_UUID_Escort(UUID SERVICE_UUID_Escort_Update) {
        // An instance method that writes a static field. setUpBLE stores the UUID of whichever
        // service it found, so later lookups through getSERVICE_UUID_Escort,
        // getEscortBLEUartServiceUuid and getBLEUartServiceUuid return that service.
        SERVICE_UUID_Escort = SERVICE_UUID_Escort_Update;
    }

    // Requests a read of the last characteristic in the list
    private static boolean requestCharacteristicsEscort(BluetoothGatt mBluetoothGatt, List<BluetoothGattCharacteristic> characteristicsToRead) {
        // Reads the last entry rather than the first, so the list acts as a stack: setUpBLE adds
        // the serial number and then the Wi-Fi config characteristic, and the config
        // characteristic is read first. Returns false with no GATT, an empty list, or a refused
        // read. The entry stays queued until onCharacteristicRead removes it.
        if (mBluetoothGatt == null || characteristicsToRead.size() == 0 )
            return false;
        return mBluetoothGatt.readCharacteristic(characteristicsToRead.get(characteristicsToRead.size() - 1));
    }

    /**
     * Gets escort uart service uuid.
     *
     * @return the escort uart service uuid
     */
    public static UUID getEscortBLEUartServiceUuid(){
        return SERVICE_UUID_Escort;
    }

    /**
     * Gets radar ble uart service uuid.
     *
     * @return the radar ble uart service uuid
     */
    public static UUID getradarBLEUartServiceUuid(){
        return RX_SERVICE_UUID;
    }

    /**
     * Splits data into max_block_size chunks and sends them in order through sendData. For 45
     * bytes in blocks of 20, nofBlocks is 3 and the loop sends bytes 0–19 and 20–39; blockSoFar is
     * then 40 and remainingSize is 5 + 40 = 45, so the last block is bytes 40–44. For 40 bytes the
     * remainder test picks data.length, so the last block is 20–39. Data must be non-empty: with
     * zero bytes blockSoFar is −20 and copyOfRange throws.
     */
    private static void SendDataInBlock(byte[] data, int max_block_size, int characteristic_case) {
        int nofBlocks = (data.length + max_block_size - 1) / max_block_size;
        for (int i = 1; i < nofBlocks; i++) {
            byte[] block = Arrays.copyOfRange(data, (i - 1) * max_block_size, (i - 1) * max_block_size + max_block_size);
            UartService.sendData(block, characteristic_case);
        }
        int blockSoFar = (nofBlocks - 1) * max_block_size;
        int remainingSize = data.length % max_block_size == 0 ? data.length : data.length % max_block_size + (nofBlocks - 1) * max_block_size;
        byte[] block = Arrays.copyOfRange(data, blockSoFar, remainingSize);
        UartService.sendData(block, characteristic_case);
    }

    /**
     * Sends the SSID and then the passphrase, each NUL-terminated and cut into 20-byte blocks
     * through sendData cases 0 and 1. With no GATT it broadcasts WiFiConnectActivity's status
     * action with success false and an empty SSID. It blocks the calling thread: each block waits
     * 200 ms in sendData, writechar may retry for up to WRITE_DELAY_WIFI, and a fixed 2 s pause
     * separates the two strings. Exceptions are printed and swallowed.
     */
    public static void connectToWiFiNetwork(String SSID, String Password) {
        try {
            if (mBluetoothGatt == null) {
                Intent intent = new Intent();
                intent.putExtra("SSID", "");
                intent.putExtra("success", false);
                intent.setAction(WiFiConnectActivity.WIFI_STATUS_CHANGE_RECEIVER_ACTION);
                CobraApplication.getAppContext().sendBroadcast(intent);
                return;
            }
            if (wifi_ssid_string_characteristicEscort != null) {
                // A 25-byte SSID becomes a 26-byte buffer ending in 0, sent as one 20-byte block
                // and one 6-byte block. getBytes uses the platform default charset.
                int nofBytes = SSID.getBytes().length;
                byte[] buffer = new byte[nofBytes + 1];
                System.arraycopy(SSID.getBytes(), 0, buffer, 0, nofBytes);
                buffer[nofBytes] = 0;
                SendDataInBlock(buffer, 20, 0);
            }
            // Gives the device time between the SSID blocks and the passphrase; this pause happens
            // even when the SSID characteristic was missing.
            try { Thread.sleep(2000); } catch(Exception e) {}
            if (wifi_password_string_characteristicEscort != null) {

                int nofBytes = Password.getBytes().length;
                byte[] buffer = new byte[nofBytes + 1];
                System.arraycopy(Password.getBytes(), 0, buffer, 0, nofBytes);
                buffer[nofBytes] = 0;
                SendDataInBlock(buffer, 20, 1);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static UUID getRxCharacteristicUuid() {
        return RX_CHARACTERISTIC_UUID_Escort;
    }

    /**
     * Re-fetches the SSID characteristic from serviceEscort and decodes the value last stored on
     * it by a read; it does not read from the device again. Characters outside printable ASCII
     * 0x20–0x7E are stripped, the NUL terminator included. Returns null when the characteristic is
     * absent or holds no value. setUpBLE must have set serviceEscort first.
     */
    public static String ReadWiFiSSIDChar() {
        wifi_ssid_string_characteristicEscort = serviceEscort.getCharacteristic(WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort);
        String SSID = null;
        if (wifi_ssid_string_characteristicEscort == null) {
            Logger.e("UartService", "wifi_ssid_string_characteristic not found!");
        } else {
            Logger.d("UartService","wifi_ssid_string_characteristic found!");
            byte[] ssidBytes = wifi_ssid_string_characteristicEscort.getValue();
            if (ssidBytes != null) {
                try {
                    SSID = new String(ssidBytes, "UTF-8");
                    SSID = SSID.replaceAll("[^\\x20-\\x7e]", "");
                    Logger.d("UartService"," SSID : " + SSID);
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger.d("UartService","exception read value : " + e.getMessage() );
                }
            }
        }
        return SSID;
    }
    /**
     * Send data internal
     *
     * @param data data To send
     */
    public static void sendData(byte[] data, int caserouter) {
        // Routes one block to a characteristic by caserouter: 0 is the SSID, 1 the passphrase, 2
        // the username and 3 the password. Any other value writes nothing and logs writeOk false.
        // writechar does not wait for onCharacteristicWrite, so the fixed 200 ms sleep before each
        // block is what spaces consecutive writes. Cases 1 and 3 pass null to the message log in
        // place of the data.
        boolean writeOk = false;
        try {
            Thread.sleep(200);
        } catch(Exception e){}
        if(Logger.isDebug()) {
            Logger.d(TAG, " packet sent: " + Arrays.toString(data));
        }
        switch(caserouter) {
            case 0: {
                writeOk = writechar(data, wifi_ssid_string_characteristicEscort);
                RadarAdapter.WriteMessageLog(data, "SSID");
                break;
            }
            case 1: {
                writeOk = writechar(data, wifi_password_string_characteristicEscort);
                RadarAdapter.WriteMessageLog(null, "WIFIPASSWORD");
                break;
            }
            case 2: {
                writeOk = writechar(data, authorization_username_characteristic);
                RadarAdapter.WriteMessageLog(data, "authorization_username");
                break;
            }
            case 3: {
                writeOk = writechar(data, authorization_password_characteristic);
                RadarAdapter.WriteMessageLog(null, "authorization_password");
                break;
            }
        }
        Logger.d(TAG, caserouter + " writeOk :" + writeOk);
    }

    /**
     * The First write time long.
     */
    static long firstwritetimelong=0;
    /**
     * The timeout for retrying wifi characteristic writes.
     */
    static long WRITE_DELAY_WIFI=15000;

    /**
     * Sets the value and retries writeCharacteristic every 100 ms while the platform refuses it,
     * as it does while another GATT operation is outstanding, until WRITE_DELAY_WIFI (15000 ms)
     * has passed since the first attempt. A write refused for 2 s is accepted after about 20
     * retries. firstwritetimelong is static and reset to 0 on return, so calls made one after
     * another each get their own window. The result says only whether the last attempt was
     * accepted, not whether the device acknowledged it.
     */
    public static boolean writechar(byte[] Value,BluetoothGattCharacteristic Char) {
        Char.setValue(Value);
        boolean writeOk = mBluetoothGatt.writeCharacteristic(Char);
        if (firstwritetimelong == 0) {
            firstwritetimelong = System.currentTimeMillis();
        }
        while(!writeOk && ((System.currentTimeMillis()-firstwritetimelong)<WRITE_DELAY_WIFI)) {
            try {
                Thread.sleep(100);
            }
            catch(Exception e) {
                Logger.e(TAG, "writeEscortBLE sleep exception!!!!.");
            }
            Logger.d("WIFITIME","time "+(System.currentTimeMillis()-firstwritetimelong));
            writeOk = mBluetoothGatt.writeCharacteristic(Char);
        }
        firstwritetimelong=0;
        return writeOk;
    }

    /**
     * Gets escort ble uart service uuid.
     *
     * @return the escort ble uart service uuid
     */
    public static UUID getBLEUartServiceUuid() {
        return SERVICE_UUID_Escort;
    }
    /**
     * The Tx characteristic.
     */
    BluetoothGattCharacteristic tx_characteristicEscort;
    /**
     * The Rx characteristic.
     */
    BluetoothGattCharacteristic rx_characteristicEscort;
    /**
     * The device information service.
     */
    BluetoothGattService device_information_serviceEscort;
    /**
     * The Serial number string characteristic.
     */
    BluetoothGattCharacteristic serial_number_string_characteristicEscort;

    /**
     * Gets cobra ble uart service uuid.
     *
     * @return the cobra ble uart service uuid
     */
    public static UUID getBLEUartServiceCobraUuid() {
        return SERVICE_UUID_COBRA;
    }

    /**
     * On destroy.
     */
    @Override
    public void onDestroy() {
        // Only logs. The GATT connection is released through onUnbind and close, or through
        // disconnect, not here.
        Logger.d("onDestroy", "UART Service");
    }


    /**
     * The type Local binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Gets service.
         *
         * @return the service
         */
        UartService getService() {
            // Lets a client in the same process get the service instance after binding and then
            // call initialize, connect and the write methods on it directly.
            return UartService.this;
        }
    }

    /**
     * Cuts the buffer into frames that each start at a 0xF5 byte and run to the next 0xF5 or the
     * end, then posts each frame to RadarService's handler as BtBle.MESSAGE_BT_READ with arg1 set
     * to its length. Bytes before the first marker are skipped. F5 01 02 F5 03 04 05 yields F5 01
     * 02 and F5 03 04 05. The loop stops when fewer than 3 bytes remain at a marker, so in F5 01
     * 02 F5 03 the trailing F5 03 is not posted. A 0xF5 inside a payload also starts a new frame.
     */
    private void readBLE(byte[] rawByteBuffer, int bytes) {

        int i = 0;

        // skip to the first frame start marker (0xF5)
        while (i < bytes && rawByteBuffer[i] != (byte) 0xF5) {
            i++;
        }

        // each frame runs from one 0xF5 marker up to the next one or the end of the buffer
        while (i < bytes && (bytes - i) >= 3) {

            int lastI = i;

            for (i = i + 1; i < bytes; i++) {
                if (rawByteBuffer[i] == (byte) 0xF5){
                    break;
                }
            }

            byte[] buff = new byte[i - lastI];

            for (int m = 0; m < (i - lastI); m++) {
                buff[m] = rawByteBuffer[m + lastI];
            }

            if(buff.length > 2 && buff[2] == (byte) 0x8b){
                System.out.println("dss");
            }

            Logger.d("BTMESSAGE", "ACTION_DATA_AVAILABLE " + RadarService.getRadarService().getmHandler().hasMessages(BtBle.MESSAGE_BT_READ));

            // Each frame gets its own new array, so handing it to the handler by reference leaves
            // it untouched by later frames from the same buffer.
            RadarService.getRadarService().getmHandler().obtainMessage(BtBle.MESSAGE_BT_READ, (i - lastI), -1, buff).sendToTarget();
        }
    }

    /**
     * The broadcast goes only to receivers registered with LocalBroadcastManager in this process,
     * with the bytes under EXTRA_DATA.
     */
    private void broadcastUpdateWithActionData(final String action, final byte[] data) {
        final Intent intent = new Intent(action);
        intent.putExtra(UartService.EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Broadcasts only when the characteristic's UUID is TX_CHAR_UUID. For every other
     * characteristic, including all those read in the setUpBLE chain, the intent is built but
     * never sent.
     */
    private void broadcastUpdate(final String action,final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        if (UartService.TX_CHAR_UUID.equals(characteristic.getUuid())) {

            byte[] data = characteristic.getValue();

            final StringBuffer stringBuffer = new StringBuffer();
            for(int i = 0; i < data.length; i++)
                stringBuffer.append(String.format("%02x ", data[i]));

            Logger.i(TAG, "CL: Received txMessage(b) = " + stringBuffer);

            intent.putExtra(UartService.EXTRA_DATA, characteristic.getValue());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "CL: onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls this after all clients have unbound. close() then releases the GATT, so a
        // client that binds later must connect again.
        Logger.i(TAG, "CL: onUnbind");
        close();
        return super.onUnbind(intent);
    }


    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // Must succeed before connect, which returns false while mBluetoothAdapter is null.
        Logger.i(TAG, "CL: initialize()");
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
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

    //SharedPreference manager
     SharedPreferenceManager prefManager;

    /**
     * The type Writeble.
     */
    class writeble extends Thread {
        /**
         * The Background thread.
         */
        Thread backgroundThread;
        /**
         * The Value.
         */
        BluetoothGattCharacteristic value;

        /**
         * Instantiates a new Writeble.
         *
         * @param Value the value
         */
        writeble(BluetoothGattCharacteristic Value) {
            value =Value;
        }

        /**
         * Starts the write on a background thread.
         */
        @Override
        public void start() {
            // Starts a new Thread that runs this object, instead of starting this thread itself. A
            // second call does nothing because backgroundThread is already set.
            if(backgroundThread==null) {
                backgroundThread = new Thread(this);
                backgroundThread.start();
            }
        }

        public void stopthread() {
            if(backgroundThread!=null) {
                backgroundThread.interrupt();
            }
        }

        @Override
        public void run() {
            // Closes the write gate, makes up to two write attempts, and reopens the gate if both
            // are refused or an exception is thrown. When a write is accepted, canWrite stays
            // false until onCharacteristicWrite reports success.
            try {
                canWrite.set(false);
                boolean acceptableWriteStatus = mBluetoothGatt.writeCharacteristic(value);

                if (!acceptableWriteStatus) {

                    acceptableWriteStatus = mBluetoothGatt.writeCharacteristic(value);
                }
                if (!acceptableWriteStatus) {
                    canWrite.set(true);
                }
            } catch (Exception e) {
                canWrite.set(true);
            }
        }
    }

    /**
     * Connect boolean.
     *
     * @param address the address
     * @return the boolean
     */
    public boolean connect(final String address) {
        // Starts a new GATT connection unless BTManager.connectflag is already set; in that case
        // it returns true without opening one. First it closes any previous GATT, calls
        // BTManager.saveaddress and BTManager.startthread, and increments BTManager.connectiontry,
        // which onConnectionStateChange uses to cap retries. A true result means only that an
        // attempt was started; the outcome arrives through mGattCallback.
        Logger.i(TAG, "CL: connect()");
        Logger.w("BTEDiver", "25. Connecting to the device.");
        if (mBluetoothAdapter == null || address == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            Logger.w("BTEDiver", "26. BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.w(TAG, "Device not found.  Unable to connect.");
            Logger.w("BTEDiver", "26. Device not found.  Unable to connect.");
            return false;
        }
        if(Logger.isDebug()) {
            Logger.d(TAG, "connect gatt call");
            Logger.e("UartService", "connect gatt call");
            Logger.d("Hashvalues", "connect gatt call -->" + BTData.getBtDevice().getName() + "Connectflag" + BTManager.connectflag);
        }
        if (!BTManager.connectflag) {

            if(Logger.isDebug()) {
                Logger.d("Hashvalues", "connect gatt call inside -->" + BTData.getBtDevice().getName());
            }

            // prefManager is later used by disconnect and onCharacteristicRead, so those depend on
            // connect having reached this branch at least once.
            prefManager = new SharedPreferenceManager(getApplicationContext());

            BTManager.saveaddress(device.getAddress());
            BTManager.startthread();
            BTManager.connectiontry++;
            new PassData() {
                @Override
                public void passDataToActivity(String someValue) {
                }
            }.passDataToActivity("BTChange");
            try {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
            catch(Exception e){};
            // Set before the 1 s sleep and connectGatt, so a connect call made during that window
            // takes the early path instead of starting a second attempt.
            BTManager.connectflag = true;
            Logger.d("BluetoothConnection", "Final Call" + device.getAddress() + device.getName());
            BTManager.setState(2);
            try { Thread.sleep(1000);} catch (Exception e){}

            // From API 19, autoConnect is true, so the platform keeps trying to reach the device
            // rather than timing out; from API 23, TRANSPORT_LE forces a low-energy link on
            // dual-mode devices. Below API 19 a direct connection is made.
            if (Build.VERSION.SDK_INT >= 19) {
                Logger.d("Bluetooth Connection", "Connection Call");
                if (Build.VERSION.SDK_INT >= 23) {
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), true, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), true, mGattCallback);
                }
            } else {
                mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mGattCallback);
            }

            // Clears the platform's cached service table for this device so that discovery sees
            // the device's current services; if the first call reports false, it is tried once
            // more.
            boolean isRefreshed = refreshDeviceCache();
            if (!isRefreshed) {
                refreshDeviceCache();
            }

            if (Logger.isDebug()) {
                Logger.d(TAG, "Trying to create a new connection.");
            }

            mBluetoothDeviceAddress = address;
            prefManager = new SharedPreferenceManager(this);

            // Set last; onConnectionStateChange moves the state on once the link is up.
            mConnectionState = STATE_CONNECTING;
            Logger.w("BTEDiver", "27. Trying to create a new connection. STATE_CONNECTING");
        }

        return true;
    }

    /**
     * Calls BluetoothGatt's non-public refresh() by reflection. Returns false when the method is
     * missing, the call throws, or mBluetoothGatt is null, since the resulting exception is
     * caught.
     */
    public boolean refreshDeviceCache(){
        try {
            BluetoothGatt localBluetoothGatt = mBluetoothGatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if(localMethod != null) {
                return ((Boolean) localMethod.invoke(mBluetoothGatt, new Object[0])).booleanValue();
            }
        }
        catch (Exception localException) {
            Logger.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {

        // Broadcasts FINISH_RADAR_ALERT_DISPLAY locally before anything else, so alert screens
        // close even when there is no connection to drop. Unlike close(), it leaves mBluetoothGatt
        // non-null after closing it. It also clears the stored Wi-Fi SSID and the connected flag.
        Logger.i(TAG, "CL: disconnect()");

        Intent i = new Intent(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).sendBroadcast(i);

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        try {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefManager.setString("connected_wifi_network_ssid", "");
        prefManager.setBoolean("is_connected_to_wifi_network", false);

        if(UartService.mBluetoothGatt != null) {
            Logger.e(TAG, "Disconnected : GATT queue flushed");
            try {
                UartService.mBluetoothGatt.abortReliableWrite();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Logger.w("BTEDiver", "141. STATE_DISCONNECTED inside UartService:disconnect");
        // Ending in STATE_DISCONNECTED with the gate closed makes writers polling in either
        // writeRXCharacteristic overload return instead of waiting.
        mConnectionState = STATE_DISCONNECTED;
        canWrite.set(false);
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // Releases the GATT client and clears the shared handle and the address. A repeated call
        // returns at once because mBluetoothGatt is already null; no broadcast is sent.
        Logger.i(TAG, "CL: close()");
        if (mBluetoothGatt == null) {
            return;
        }
        Logger.w(TAG, "mBluetoothGatt closed");
        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        Logger.w("BTEDiver", "140. STATE_DISCONNECTED inside UartService:close");
        mConnectionState = STATE_DISCONNECTED;
    }
    /**
     * Enable TXNotification
     */
    public void enableTXNotificationCobra()
    {
        // Enables notifications on TX_CHAR_UUID inside RX_SERVICE_UUID in two steps.
        // setCharacteristicNotification turns on delivery only on the phone; writing
        // ENABLE_NOTIFICATION_VALUE to the CCCD asks the device to send them. A missing service or
        // characteristic is reported with DEVICE_DOES_NOT_SUPPORT_UART. The descriptor write
        // completes asynchronously, and its result is not checked.
        if(mBluetoothGatt==null)
        {
            showMessage("mBluetoothGatt not found!");
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            showMessage("enableTXNotification Rx service not found!!");
            Logger.w("BLEDiver", "92. RX_SERVICE_UUID service not found!!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
        if (TxChar == null) {
            showMessage("Tx charateristic not found!");
            Logger.w("BLEDiver", "93. TX_CHAR_UUID characteristic not found!!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Sets up the escort service, retrying once on failure.
     */
    public void enableTXNotificationEscort()
    {
        // Sleeps 1 s on the calling thread and then runs setUpBLE up to twice; if both runs fail
        // it broadcasts DEVICE_DOES_NOT_SUPPORT_UART. On success, setup continues in
        // onCharacteristicRead as the queued reads complete.
        if(mBluetoothGatt!=null)
            mBluetoothGatt.getServices();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        boolean status =setUpBLE(mBluetoothGatt);
        if(!status){
            status =setUpBLE(mBluetoothGatt);
        }
        if(!status){
            Log.d("Service","Service Not discovered");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }

    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null when there is no connection; the list holds the services found by the last
        // discovery on this GATT.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Resolves the service and characteristics used on this path, caches them in fields, and
     * starts the first reads. The service is looked up by SERVICE_UUID_Escort, then by
     * SERVICE_UUID_COBRA. The tx and rx characteristics, the rx CCCD, the device information
     * service and its serial-number characteristic are required; if any is missing it returns
     * false. The Wi-Fi characteristics are optional.
     */
    private boolean setUpBLE(final BluetoothGatt gatt) {
        Log.d("setUpBLE", "setUpBLE");
        if (gatt == null) {
            Log.e(TAG, "lost connection");
            return false;
        }
        // Each attempt starts with a new list, so a retry after a failed pass does not inherit
        // entries from it.
        characteristicsToReadEscort = new ArrayList<BluetoothGattCharacteristic>();
        if ((serviceEscort = gatt.getService(SERVICE_UUID_Escort)) == null) {
            if ((serviceEscort = gatt.getService(SERVICE_UUID_COBRA)) == null) {
                Log.e(TAG, "service not found!");
                return false;
            }
        }
        setSERVICE_UUID_Escort(serviceEscort.getUuid());
        if ((tx_characteristicEscort = serviceEscort.getCharacteristic(TX_CHARACTERISTIC_UUID_Escort)) == null) {
            Log.e(TAG, "tx_characteristic not found!");
            return false;
        }

        if ((rx_characteristicEscort = serviceEscort.getCharacteristic(RX_CHARACTERISTIC_UUID_Escort)) == null) {
            Log.e(TAG, "rx_characteristic not found!");
            return false;
        }


        // The standard Client Characteristic Configuration descriptor, the same value as CCCD.
        // onCharacteristicRead and authorizationCharacteristic also read this field, so setUpBLE
        // must run before them.
        CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

        gatt.setCharacteristicNotification(rx_characteristicEscort, true);

        readDescriptorEscort = rx_characteristicEscort.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort);
        if (readDescriptorEscort == null) {
            Log.e(TAG, "readDescriptor not found!");
            return false;
        }
        // Only the descriptor's local value is set here; it is written to the device once the
        // serial-number read completes.
        readDescriptorEscort.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        if ((device_information_serviceEscort = gatt.getService(GATT_DEVICE_INFORMATION_SERVICE_UUID_Escort)) == null) {
            Log.e(TAG, "device_information_service not found!");
            return false;
        }
        if ((serial_number_string_characteristicEscort = device_information_serviceEscort.getCharacteristic(GATT_SERIAL_NUMBER_STRING_CHARACTERISTIC_UUID_Escort)) == null) {
            Log.e(TAG, "serial_number_string_characteristic not found!");
            return false;
        } else {
            // Queued first. Because requestCharacteristicsEscort reads the last entry, the serial
            // number is read after the Wi-Fi config characteristic when both exist.
            if (!characteristicsToReadEscort.contains(serial_number_string_characteristicEscort))
                characteristicsToReadEscort.add(serial_number_string_characteristicEscort);
        }


        if ((wifi_ssid_string_characteristicEscort = serviceEscort.getCharacteristic(WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort)) == null) {
            Log.e(TAG, "wifi_ssid_string_characteristic not found!");
        }


        if ((wifi_password_string_characteristicEscort = serviceEscort.getCharacteristic(WIFI_INTRODUCER_CONFIG_PASSPHRASE_UUID_Escort)) == null) {
            Log.e(TAG, "wifi_password_string_characteristic not found!");
        }
        if ((wifi_config_string_characteristicEscort = serviceEscort.getCharacteristic(WIFI_INTRODUCER_CONFIG_SERVICE_UUID_Escort)) == null) {
            isWifiCharAvailableEscort = false;
            Log.e(TAG, "wifi_config_string_characteristic not found!");
        } else
        {
            if (!characteristicsToReadEscort.contains(wifi_config_string_characteristicEscort)) {
                characteristicsToReadEscort.add(wifi_config_string_characteristicEscort);
                isWifiCharAvailableEscort = true;
            }
        }

        // Starts the read chain; its return value is not checked. Each later read is requested
        // from onCharacteristicRead.
        requestCharacteristicsEscort(gatt, characteristicsToReadEscort);

        return true;
    }

    /**
     * Sets up the authorization characteristics and sends the login credentials.
     *
     * @param uUid the notification descriptor uuid
     */
    private void authorizationCharacteristic(UUID uUid) {
        // Called from the Wi-Fi descriptor loop in onCharacteristicRead. The username and password
        // characteristics are looked up, but only the status characteristic decides
        // isAuthorizationAvailableEscort. When it exists, it is queued for reading and its
        // notifications are enabled. A background thread then writes its CCCD every 100 ms until
        // the platform accepts it, and sends the stored credentials through writeLoginCredential.
        if ((authorization_username_characteristic = serviceEscort.getCharacteristic(AUTHORIZATION_USERNAME_UUID_Escort)) == null) {
            Log.e(TAG, "authorization_username_characteristic not found!");
        }
        if ((authorization_password_characteristic = serviceEscort.getCharacteristic(AUTHORIZATION_PASSWORD_UUID_Escort)) == null) {
            Log.e(TAG, "authorization_password_characteristic not found!");
        }
        if ((authorization_status_characteristic = serviceEscort.getCharacteristic(AUTHORIZATION_STATUS_UUID_Escort)) == null) {
            isAuthorizationAvailableEscort = false;
            Log.e(TAG, "authorization_status_characteristic not found!");
        } else {
            if (!characteristicsToReadEscort.contains(authorization_status_characteristic))
                characteristicsToReadEscort.add(authorization_status_characteristic);
            isAuthorizationAvailableEscort = true;
        }

        if(isAuthorizationAvailableEscort) {
            mBluetoothGatt.setCharacteristicNotification(authorization_status_characteristic, true);


            authDescriptorEscort = authorization_status_characteristic.getDescriptor(uUid);
            authDescriptorEscort.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            // The loop is needed because the platform refuses a descriptor write while another
            // GATT operation is outstanding. The thread ends after the credentials are sent, or
            // when it is interrupted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean status=false;
                    while (!status) {
                        if (mBluetoothGatt != null)
                            status = mBluetoothGatt.writeDescriptor(authDescriptorEscort);
                        if (status) {
                            writeLoginCredential(PersistentStoreHelper.getSubmittedEmail(), PersistentStoreHelper.getLoginSubmittedPassword());
                        } else {
                            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * Sends the username and then the password, each NUL-terminated UTF-8 and cut into 20-byte
     * blocks through sendData cases 2 and 3. It then queues the authorization status
     * characteristic and requests a read, so the device's answer arrives through
     * onCharacteristicRead. It blocks for at least 5 s (4 s between the fields, 1 s before the
     * read) plus 200 ms per block. A missing characteristic skips that field; exceptions are
     * logged only when Logger.isDebug() is true.
     */
    public void writeLoginCredential(String usernameToken, String passwordToken) {
        try {
            if (mBluetoothGatt == null) {
                Logger.d(TAG, "gatt null");
                return;
            }
            if (authorization_username_characteristic == null) {
                Log.e(TAG, "username characteristic fail!");
            }
            else {
                String Username = usernameToken;
                // A 30-character ASCII username becomes 31 bytes, sent as blocks of 20 and 11.
                Username = Username + '\0';
                byte[] ssidBytes = Username.getBytes("UTF-8");
                if (Logger.isDebug()) {
                    Logger.d(TAG, "USERNAME : " + Username);
                }

                UartService.SendDataInBlock(ssidBytes, 20, 2);
            }

            try {
                Thread.sleep(4000);
            } catch (Exception e) {
                Logger.d(TAG, "writeLoginCredential exception");
            }
            if (authorization_password_characteristic == null)
                Log.e(TAG, "password characteristic fail!");
            else {
                String passwordToken1 = passwordToken;
                passwordToken1 = passwordToken1 + '\0';
                byte[] ssidBytes = passwordToken1.getBytes("UTF-8");
                Logger.d(TAG, "passwordToken length : " + passwordToken1.length());
                SendDataInBlock(ssidBytes, 20, 3);
            }
            Thread.sleep(1000);
            if (mBluetoothGatt != null) {
                // The read is requested from a new thread, so this method returns after queueing
                // it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if(authorization_status_characteristic!=null) {
                            characteristicsToReadEscort.add(authorization_status_characteristic);
                            requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                        }

                    }
                }).start();
            }
        }
        catch(Exception e) {
            if(Logger.isDebug()) {
                Logger.d(TAG, "write login credential " + e.getMessage());
            }
        }
    }

    UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort;
    /**
     * Write rx characteristic.
     *
     * @param frame       the frame
     * @param secondFrame
     */
    public synchronized void writeRXCharacteristic(byte[] frame, final byte[] secondFrame) {
        // Writes two frames back to back to the RX_SERVICE_UUID service, polling every 50 ms for
        // the write gate before each. The method is synchronized, so concurrent callers wait their
        // turn. It returns early with no GATT, no service, no completed discovery, or when the
        // connection drops while it polls. The first write's onCharacteristicWrite reopens the
        // gate for the second write, which leaves the gate closed until its own callback arrives.
        if(mBluetoothGatt==null)
            return;
        final BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            showMessage("writeRXCharacteristic Rx service not found!");
            Logger.w("BLEDiver", "90. RX_SERVICE_UUID service not found!!");
            return;
        }

        if (mConnectionState != STATE_SERVICES_DISCOVERED) {
            return;
        }
        BluetoothGattCharacteristic RxChar = null;
        while (!canWrite.get()) {
            try {
                Thread.sleep(50);
                if(mConnectionState == STATE_DISCONNECTED){
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        checkFrame = frame;
        canWrite.set(false);

        RxChar = makeCharacteristic(frame, RxService);
        // A null characteristic or a refused write reopens the gate at once, because no
        // onCharacteristicWrite will arrive to do it.
        if (RxChar == null || !mBluetoothGatt.writeCharacteristic(RxChar)) {
            canWrite.set(true);
            return;
        }
        while (!canWrite.get()) {
            try {
                Thread.sleep(50);
                if(mConnectionState == STATE_DISCONNECTED){
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mConnectionState == STATE_SERVICES_DISCOVERED) {
            checkFrame = secondFrame;
            RxChar = makeCharacteristic(secondFrame, RxService);

            canWrite.set(false);

            mBluetoothGatt.writeCharacteristic(RxChar);
        }
    }

    int WRITE_DELAY=150;
    writeble ble=null;
    boolean success_wificonfig=false;

    /**
     * Picks the service by BTData.isEscortDevice() and waits while the gate is closed and services
     * stay discovered. Values of up to 16 bytes go out as one write. Longer values are cut into
     * three zero-padded 16-byte buffers: a 20-byte value becomes bytes 0–15, then bytes 16–19
     * followed by 12 zeros, and anything past byte 47 is dropped. When isIsEscortflag() is set,
     * writeEscortBLE(value) is queued on the executor, and it writes the whole value rather than
     * buffer1.
     */
    public synchronized void writeRXCharacteristic(final byte[] value) {

        if (mBluetoothGatt==null)
            return;
        BluetoothGattService RxService = null;
        if (!BTData.isEscortDevice()) {
            RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        } else {
            RxService = mBluetoothGatt.getService(getSERVICE_UUID_Escort());
        }
        if (RxService == null) {
            showMessage("writeRXCharacteristic Rx service not found!");
            Logger.w("BLEDiver", "90. RX_SERVICE_UUID service not found!!");
            return;
        }
        while (!canWrite.get() && mConnectionState == STATE_SERVICES_DISCOVERED) {
            RadarAdapter.WriteMessageLog(null, "UART Not Ready for write, Wait!!!");
            if(mConnectionState == STATE_SERVICES_DISCOVERED){
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                canWrite.set(false);
            }

        }

        try {
            if (mConnectionState == STATE_SERVICES_DISCOVERED) {
                if (value.length <= 16) {
                    BluetoothGattCharacteristic RxChar = makeCharacteristic(value, RxService);
                    checkFrame = value;
                    if(isIsEscortflag()){
                        // Created on first use. Its single worker runs queued writeEscortBLE calls
                        // one at a time in submission order, and the caller returns without
                        // waiting for the GATT.
                        if(executor == null){
                            executor = Executors.newSingleThreadExecutor();
                        }

                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                writeEscortBLE(value);
                            }
                        });
                    }
                    else {
                        try {
                            // Tried at most twice; if both attempts are refused, nothing reports
                            // it.
                            boolean acceptableWriteStatus = mBluetoothGatt.writeCharacteristic(RxChar);

                            if (!acceptableWriteStatus) {

                                acceptableWriteStatus = mBluetoothGatt.writeCharacteristic(RxChar);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.toString());
                        }
                    }
                } else {
                    Log.d("OVER 16 BYTES", "OVER 16 BYTES");
                    byte[] buffer1 = new byte[16];
                    byte[] buffer2 = new byte[16];
                    byte[] buffer3 = new byte[16];
                    for (int i = 0; i < value.length; i++) {
                        if (i < 16)
                            buffer1[i] = value[i];
                        else if (i > 15 && i < 32)
                            buffer2[i - 16] = value[i];
                        else if (i > 31 && i < 48)
                            buffer3[i - 32] = value[i];

                    }

                    if (mConnectionState == STATE_SERVICES_DISCOVERED) {
                        BluetoothGattCharacteristic RxChar = makeCharacteristic(buffer1, RxService);

                        checkFrame = buffer1;
                        if(isIsEscortflag()) {

                            if(executor == null){
                                executor = Executors.newSingleThreadExecutor();
                            }

                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    writeEscortBLE(value);
                                }
                            });
                        }
                        else {
                            try {
                            if(isIsEscortflag()) {
                                Thread.sleep(100);
                            }
                                boolean acceptableWriteStatus = mBluetoothGatt.writeCharacteristic(RxChar);

                                if (!acceptableWriteStatus) {

                                    acceptableWriteStatus = mBluetoothGatt.writeCharacteristic(RxChar);
                                }
                            } catch (Exception e) {
                                Logger.e(TAG, e.toString());
                            }
                        }

                        while (canWrite.get()) {
                            if (mConnectionState == STATE_SERVICES_DISCOVERED) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                canWrite.set(false);
                            }
                        }

                        if (canWrite.get() && mConnectionState == STATE_SERVICES_DISCOVERED) {

                            canWrite.set(false);
                            checkFrame = buffer2;
                            RxChar = makeCharacteristic(buffer2, RxService);
                            mBluetoothGatt.writeCharacteristic(RxChar);

                            // For values longer than 31 bytes, the third buffer follows the second
                            // after a fixed 30 ms pause, without waiting for the gate.
                            if (value.length > 31) {
                                Thread.sleep(30);
                                RxChar = makeCharacteristic(buffer3, RxService);
                                mBluetoothGatt.writeCharacteristic(RxChar);
                                checkFrame = buffer3;
                                Log.d("buffer3", Arrays.toString(buffer3));
                            }
                        }else{
                            canWrite.set(true);
                        }
                    }
                }
            }
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }



    /**
     * Returns the characteristic to write on the given service: RX_CHAR_UUID when
     * BTData.isEscortDevice() is false, and TX_CHARACTERISTIC_UUID_Escort with write-with-response
     * when it is true. setValue stores the bytes on the shared characteristic object, so the value
     * must be written before another call replaces it. A missing characteristic broadcasts
     * DEVICE_DOES_NOT_SUPPORT_UART and returns null.
     */
    private BluetoothGattCharacteristic makeCharacteristic(byte[] value, BluetoothGattService RxService){
        BluetoothGattCharacteristic RxChar = null;
        if(!BTData.isEscortDevice()) {
            RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        }else{
            RxChar = RxService.getCharacteristic(TX_CHARACTERISTIC_UUID_Escort);
        }
        if (RxChar == null) {
            showMessage("Rx charateristic not found!");
            Logger.w("BLEDiver", "91. RX_CHAR_UUID characteristic not found!!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return null;
        }
        if(BTData.isEscortDevice()) {
            RxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
        boolean status = RxChar.setValue(value);
        if(!status){
            System.out.print("hello");
        }
        return RxChar;
    }

    private void showMessage(String msg) {
        Logger.e("UartService", msg);
    }

    /**
     * Broadcasts ACTION_GATT_DISCONNECTED itself, since disconnect() does not. It also resets
     * connectiontry, so the next connect starts with the full retry allowance.
     */
    void reconnectuart(){
        mConnectionState = STATE_DISCONNECTED;
        broadcastUpdate(UartService.ACTION_GATT_DISCONNECTED);
        BTManager.connectiontry = 0;
        disconnect();
    }
    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Holds the value of the latest notification on the path where BTData.isEscortDevice() is
        // true.
        byte[] readBuffer = new byte[20];
        // True while a message that spans several notifications is being collected in
        // byteArrayOutputStream; timeOfReadingOver20Bytes records when its last chunk arrived.
        boolean isOver20Bytes = false;
        // Set by a notification whose first byte is 0x01 and cleared by the next SSID read. The
        // Wi-Fi status broadcast therefore goes out only after such a notification, not for the
        // SSID read queued during setup.
        boolean isCharacterisicChanged = false;
        private long timeOfReadingOver20Bytes = 0L;

        ByteArrayOutputStream byteArrayOutputStream;
        int bytes;
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            RadarAdapter.WriteMessageLog(null, String.format("UartService.onConnectionStateChange from %d to %d", status, newState));
            // On connect the gate opens and discovery starts at once. If the platform refuses
            // discoverServices, ACTION_GATT_DISCONNECTED is broadcast while mConnectionState stays
            // STATE_CONNECTED.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                canWrite.set(true);
                mConnectionState = STATE_CONNECTED;
                intentAction = ACTION_GATT_CONNECTED;

                broadcastUpdate(intentAction);
                Log.d("Bluetooth Connection", "Connected Successfully");
                Logger.e(TAG, "Connected to GATT server.");
                boolean st = mBluetoothGatt.discoverServices();// Attempts to discover services after successful connection.
                if(!st){
                    Logger.i(TAG, "CL: And, Disconnected from GATT server.");
                    intentAction = ACTION_GATT_DISCONNECTED;
                    broadcastUpdate(intentAction);
                }
                Logger.e(TAG, "Attempting to start service discovery:" + st);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {


                Logger.d("Hashvalues","Error -->"+ BTData.getBtDevice().getName() + status);

                canWrite.set(false);
                // For status 133 or 257, while BTManager.connectiontry is below 3, the GATT is
                // torn down and BTManager.ConnectStart is called after 1 s, with no disconnect
                // broadcast; connect increments that counter for each attempt it starts. Any other
                // status, or reaching the limit, falls through to the toast, the counter reset and
                // the disconnect broadcast.
                if(status == 133 || status == 257) {
                    if (BTManager.connectiontry < 3) {

                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.disconnect();
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }

                        if(Logger.isDebug()) {
                            Logger.d("BluetoothConnection", "133 Error");
                        }

                        BtBle.Dcall = false;

                        try { Thread.sleep(1000); }catch(Exception e){}
                        BTManager.ConnectStart(BTData.getBtDevice(), false);
                        return;
                    }
                }
                try {
                    AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.home_activity_dialog_max_number_unlock_requests_message));
                }catch(Exception e){}
                BTManager.connectiontry = 0;
                Logger.e("BTEDiver", "131. Disconnecting because state is STATE_DISCONNECTED. Status: " + status);
                mConnectionState = STATE_DISCONNECTED;
                intentAction = ACTION_GATT_DISCONNECTED;
                broadcastUpdate(intentAction);

                BtBle.Dcall = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String intentAction;
           RadarAdapter.WriteMessageLog(null, "UartService.onServicesDiscovered status = " + String.format("%d", status));

            // From API 21 the discovered state waits for onMtuChanged, so no writer proceeds
            // before the MTU exchange; below API 21 it is set here. A failed discovery broadcasts
            // ACTION_GATT_DISCONNECTED without changing mConnectionState.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.e("BTEDiver", "132. GATT services discovered successfully");
                Logger.w(TAG,"mBluetoothGatt = " + mBluetoothGatt);
                if (Build.VERSION.SDK_INT >= 21 ) {
                    Logger.d("MTU", "Request MTU");
                    requestMtu();
                }else {
                    Logger.d("MTU", "MTU Changed 1");
                    mConnectionState = STATE_SERVICES_DISCOVERED;
                    intentAction = ACTION_GATT_SERVICES_DISCOVERED;
                    broadcastUpdate(intentAction);
                }
            } else {
                broadcastUpdate(UartService.ACTION_GATT_DISCONNECTED);
                RadarAdapter.WriteMessageLog(null, "UartService.onServicesDiscovered, status = " + String.format("%d", status));
                Logger.e("BTEDiver", "133. GATT services discovered with status: " + status);
                Logger.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        // Asks for a 128-byte ATT MTU; the device may grant less, and the result arrives in
        // onMtuChanged.
        private void requestMtu() {
            if (mBluetoothGatt != null)
                mBluetoothGatt.requestMtu(128);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            String action;

            RadarAdapter.WriteMessageLog(null, "UartService.onMtuChanged, status = " + String.format("%d", status));
            // A failed MTU exchange is reported as a disconnect broadcast, and the state stays
            // STATE_CONNECTED, so writes remain blocked.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.d("MTU", "MTU Changed");
                mConnectionState = STATE_SERVICES_DISCOVERED;
                action = ACTION_GATT_SERVICES_DISCOVERED;
                broadcastUpdate(action);
                Log.d("gat", "MTU Changed status:" + status);
            } else {
                broadcastUpdate(UartService.ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            byte[] bytesReceived = characteristic.getValue();
            // Reopens the write gate that the write methods close before each write. After a
            // failed status, canWrite stays false until another path sets it, such as the next
            // successful connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                canWrite.set(true);
            }
        }


        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            Logger.i(TAG,"CL: onCharacteristicRead !!!!");
            // Drives the read queue and the setup steps that follow setUpBLE. Each completed read
            // is removed from characteristicsToReadEscort, and the next entry, the last in the
            // list, is requested on a new thread. The serial number, Wi-Fi SSID and Wi-Fi config
            // reads each start the follow-on steps below.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);

            }
            Log.w(TAG, "Read characteristic: status=" + status + " UUID=" + characteristic.getUuid().toString() + "--> value :" + Arrays.toString(characteristic.getValue()));

            if(characteristicsToReadEscort.size() > 0)
                    characteristicsToReadEscort.remove(characteristic);

            // Keep reading the characteristics until there are no more

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mBluetoothGatt == null) return;

                    if (characteristicsToReadEscort.size() > 0) {
                        requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                    }

                }
            }).start();

            // The serial-number read is where notifications on the rx characteristic are actually
            // enabled: a thread keeps writing readDescriptorEscort, prepared in setUpBLE, until
            // the platform accepts it.
            if(characteristic.getUuid().equals(GATT_SERIAL_NUMBER_STRING_CHARACTERISTIC_UUID_Escort)){
                String serialNo = characteristic.getStringValue(0);
                Log.w("found SN", "Serial number=" + serialNo);
                DetectorData.setSerialNumber(serialNo);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean s=false;
                        do {
                            if (mBluetoothGatt == null) {
                                return;
                            }else
                                s=mBluetoothGatt.writeDescriptor(readDescriptorEscort);

                        }while(!s);
                    }
                }).start();
            }else if(characteristic.getUuid().equals(WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort)){
                // Any readable SSID is stored in preferences and Wi-Fi is marked connected. The
                // status is broadcast to WiFiConnectActivity's receiver only after a 0x01
                // notification set isCharacterisicChanged. This is a system-wide sendBroadcast,
                // unlike the local broadcasts used elsewhere.
                wifi_ssid_string_characteristicEscort = characteristic;
                String SSID = ReadWiFiSSIDChar();
                if (SSID != null)
                {
                    prefManager.setString("connected_wifi_network_ssid", SSID);
                    prefManager.setBoolean("is_connected_to_wifi_network", true);
                    Logger.d(TAG, "Response from device -> "+ SSID);
                    Intent intent = new Intent();
                    intent.putExtra("SSID", SSID);
                    intent.putExtra("success", true);
                    intent.setAction(WiFiConnectActivity.WIFI_STATUS_CHANGE_RECEIVER_ACTION);
                    if(isCharacterisicChanged) {
                        isCharacterisicChanged = false;
                        getApplicationContext().sendBroadcast(intent);
                    }
                }
            } else if(characteristic.getUuid().equals(WIFI_INTRODUCER_CONFIG_SERVICE_UUID_Escort)) {
                wifi_config_string_characteristicEscort = characteristic;
                if(wifi_config_string_characteristicEscort.getValue()!=null) {
                    // A first byte of 0 clears the stored SSID and the connected flag; any other
                    // first byte queues the SSID characteristic for reading.
                    if (wifi_config_string_characteristicEscort.getValue()[0] == 0)
                    {
                        prefManager.setString("connected_wifi_network_ssid", "");
                        prefManager.setBoolean("is_connected_to_wifi_network", false);
                    } else {
                        if (!characteristicsToReadEscort.contains(wifi_ssid_string_characteristicEscort) && (wifi_ssid_string_characteristicEscort != null))
                        {
                            characteristicsToReadEscort.add(wifi_ssid_string_characteristicEscort);
                            requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                        }
                    }
                    mBluetoothGatt.setCharacteristicNotification(wifi_config_string_characteristicEscort, true);
                    wifiDescriptorEscort = wifi_config_string_characteristicEscort.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort);
                    wifiDescriptorEscort.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    // success_wificonfig only ever becomes true in this class. Only the first
                    // config read on a service instance starts this loop, and with it the SSID
                    // refresh and authorizationCharacteristic.
                    if(!success_wificonfig) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Retries the config CCCD write every 100 ms until the platform
                                // accepts it, then reads the cached SSID and moves on to
                                // authorization.
                                while (!success_wificonfig) {
                                    if (mBluetoothGatt != null)
                                        if (mBluetoothGatt.writeDescriptor(wifiDescriptorEscort)) {
                                            Log.d("wifidesc", "success");
                                            success_wificonfig = true;
                                            ReadWiFiSSIDChar();
                                            authorizationCharacteristic(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort);
                                        }
                                    if (!success_wificonfig) {
                                        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }

            // Keep reading the characteristics until there are no more

            new Thread(new Runnable() {
                // Requests the next queued read twice more, then removes the characteristic again
                // unless status is 137; the removal has no effect if the characteristic is no
                // longer in the list.
                @Override
                public void run() {
                    if(mBluetoothGatt == null) return;
                    if (characteristicsToReadEscort.size() > 0) {
                        requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                    }

                    if (characteristicsToReadEscort.size() > 0) {
                        requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                    }
                    if(status != 137) {
                        characteristicsToReadEscort.remove(characteristic);
                    }
                }
            }).start();
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // When BTData.isEscortDevice() is false, a frame of up to 32 bytes is built from a
            // chunk starting with 0x24 plus one continuation chunk. A 20-byte chunk starting with
            // 0x24 fills txFrame[0..19] and sets txLen to 20. A following 12-byte chunk fills
            // [20..31], resets txLen, and the whole 32-byte buffer is broadcast with
            // ACTION_DATA_AVAILABLE. Positions a shorter frame does not reach keep their earlier
            // contents.
            if(!BTData.isEscortDevice()) {
                synchronized (txFrame) {
                    byte[] outBuffer;
                    outBuffer = characteristic.getValue().clone();
                    if (txFrameIndex == 1) {
                        // With three rotating buffers, the array of a broadcast frame is not
                        // refilled until two more frames have been completed.
                        txFrame = txFrame1;
                    } else if (txFrameIndex == 2) {
                        txFrame = txFrame2;
                    } else if (txFrameIndex == 3) {
                        txFrame = txFrame3;
                    }
                    if (outBuffer.length > 0 && outBuffer[0] == 0x24)
                    {
                        int copyLen = Math.min(outBuffer.length, txFrame.length);
                        for (int i = 0; i < copyLen; i++) {
                            txFrame[i] = outBuffer[i];
                        }
                        txLen = copyLen;
                    } else if (txLen != 0) {
                        for (int i = txLen; i < 32 && (i - txLen) < outBuffer.length; i++) {
                            txFrame[i] = outBuffer[i - txLen];
                        }
                        txLen = 0;
                        StringBuilder sb = new StringBuilder();
                        int k = 0;
                        while (k < (txFrame.length)) {

                            sb.append(String.format("%02x ", txFrame[k]));
                            k++;
                        }
                        Logger.i(TAG, "CL: Received txMessage = " + sb);
                        broadcastUpdateWithActionData(ACTION_DATA_AVAILABLE, txFrame);
                        txFrameIndex++;
                        if (txFrameIndex > 3) {
                            txFrameIndex = 1;
                        }
                    }
                }
            }
            else {

                // For the other devices, notifications are split into frames by readBLE, and
                // messages longer than one notification are collected first.
                try {
                    readBuffer = characteristic.getValue();
                    if (readBuffer == null)
                        return;

                    RadarAdapter.WriteMessageLog(readBuffer, "UART Rx");

                    bytes = readBuffer.length;
                    Log.d(TAG, "onCharacteristicChanged " + characteristic.getUuid().toString());

                    // A first byte of 0x01 on any notifying characteristic queues the SSID
                    // characteristic. A thread retries the read every 100 ms until the platform
                    // accepts it, and onCharacteristicRead broadcasts the result.
                    if (readBuffer[0]==0x01) {
                        isCharacterisicChanged = true;
                        if(!characteristicsToReadEscort.contains(wifi_ssid_string_characteristicEscort) && wifi_ssid_string_characteristicEscort != null)
                        {
                            characteristicsToReadEscort.add(wifi_ssid_string_characteristicEscort);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean st=false;
                                    while(!st){
                                        if(mBluetoothGatt !=null)
                                            st = requestCharacteristicsEscort(gatt, characteristicsToReadEscort);
                                        if(!st) {
                                            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                                        }
                                    }

                                }
                            }).start();
                        }
                    }
                    if(characteristic==authorization_status_characteristic) {
                        Logger.d(TAG, "onCharacteristicChanged authorization changed --" + Arrays.toString(readBuffer));
                    }else if(characteristic==wifi_config_string_characteristicEscort){
                        Logger.d(TAG, "onCharacteristicChanged :" + characteristic.getUuid() + "-->ss" + Arrays.toString(readBuffer));
                    }

                    // A chunk arriving within 25 ms of the previous one is appended to the pending
                    // message and nothing else happens. Chunks at 0, 10 and 30 ms form one
                    // message. A chunk at 60 ms first flushes the pending bytes to readBLE and is
                    // then handled on its own.
                    if (isOver20Bytes &&  (System.currentTimeMillis() - timeOfReadingOver20Bytes) < 25) {
                        try {
                            byteArrayOutputStream.write(readBuffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        timeOfReadingOver20Bytes = System.currentTimeMillis();
                        return;
                    }

                    // the pending multi-block message is complete, process it before the current block
                    if (isOver20Bytes &&   (System.currentTimeMillis() - timeOfReadingOver20Bytes) >= 25) {
                        // The pending message is passed on only when a later notification arrives;
                        // no timer flushes it.
                        byte[] pendingBuffer = byteArrayOutputStream.toByteArray();

                        isOver20Bytes = false;
                        readBLE(pendingBuffer, pendingBuffer.length);
                    }

                    try {


                        // Byte 1 decides whether a new multi-chunk message starts: a value of 18
                        // or more, or any notification of 18 or more bytes, opens a pending
                        // buffer. Bytes are signed, so 0x80–0xFF count as negative here. A
                        // notification shorter than 2 bytes throws at this index; the exception is
                        // swallowed and the chunk goes straight to readBLE.
                        if (readBuffer[1] >= 18) {
                            isOver20Bytes = true;
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            try {
                                Logger.d("BTMESSAGE", "UART isOver20Bytes  >= 18");
                                byteArrayOutputStream.write(readBuffer);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            timeOfReadingOver20Bytes = System.currentTimeMillis();

                            return;
                        } else if(readBuffer[1] <= 18 && readBuffer.length >= 18){
                            Logger.d("BTMESSAGE", "UART isOver20Bytes  <= 18");
                            isOver20Bytes = true;
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            try {
                                byteArrayOutputStream.write(readBuffer);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            timeOfReadingOver20Bytes = System.currentTimeMillis();
                            return;
                        }
                    }catch (Exception e){}

                    Logger.d("BTMESSAGE", "UART readBLE");
                    // A short notification that starts no pending message is split into frames at
                    // once.
                    readBLE(readBuffer, bytes);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Writes the value to the escort characteristic.
     *
     * @param value  the value
     */
    public  synchronized void writeEscortBLE(final byte[] value)
    {
        // Writes value to the characteristic chosen by makeCharacteristic on this device type's
        // service, closing the write gate first; it does not wait for the gate beforehand. A
        // refused write is retried once after 100 ms. If both attempts are refused, or anything
        // throws (a missing service or characteristic included), the gate is reopened so other
        // writers do not wait for a callback that will not come. When a write is accepted, the
        // gate stays closed until onCharacteristicWrite.
        try {
            BluetoothGattService RxService = null;
            if (!BTData.isEscortDevice()) {
                RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
            } else {
                RxService = mBluetoothGatt.getService(getSERVICE_UUID_Escort());
            }
            BluetoothGattCharacteristic RxChar = makeCharacteristic(value, RxService);
            byte[] buffer = new byte[RxChar.getValue().length];
            System.arraycopy(RxChar.getValue(), 0, buffer, 0, RxChar.getValue().length);
            checkFrame = buffer;
            canWrite.set(false);
            boolean acceptableWriteStatus = mBluetoothGatt.writeCharacteristic(RxChar);
            if (!acceptableWriteStatus) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Logger.e(TAG, "writeEscortBLE sleep exception!!!!.");
                }

                acceptableWriteStatus = mBluetoothGatt.writeCharacteristic(RxChar);
            }

            if (!acceptableWriteStatus) {
                RadarAdapter.WriteMessageLog(checkFrame, "FAILED TO WRITE CHARACTERISTIC");
                canWrite.set(true);
            }
            else {
                RadarAdapter.WriteMessageLog(RxChar.getValue(), "UART Write Tx");
            }
        } catch (Exception e) {
            canWrite.set(true);
            e.printStackTrace();
        }
    }

    /**
     * The Executor.
     */
    Executor executor=null;
}
