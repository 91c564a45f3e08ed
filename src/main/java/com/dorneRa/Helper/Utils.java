package com.dorneRa.Helper;

public class Utils {
    //Data for wifi connection
    public static final String IS_CONNECTED_TO_WIFI_NETWORK = "is_connected_to_wifi_network";
    public static final String CONNECTED_WIFI_NETWORK_SSID = "connected_wifi_network_ssid";

    //Authentication
    public static String ESCORT_USERNAME;
    public static String ESCORT_PASSWORD;

    //Methods
    public static byte[] copyByte(byte[] srcBytes){
        // A null source yields null, not an empty array.
        if(srcBytes == null) return null;

        byte[] resultBytes = new byte[srcBytes.length];
        for(int i = 0; i < srcBytes.length; ++i)
            resultBytes[i] = srcBytes[i];

        return resultBytes;
    }

    /**
     * Returns a new array holding srcBytes from index skipOffset on: length 10 with offset 3 gives
     * 7 bytes. The offset must be 0 to length, or array creation or reads throw.
     */
    public static byte[] copyByte(byte[] srcBytes, int skipOffset){
        if(srcBytes == null) return null;

        byte[] resultBytes = new byte[srcBytes.length - skipOffset];
        for(int i = 0; i < srcBytes.length-skipOffset; ++i)
            resultBytes[i] = srcBytes[i+skipOffset];

        return resultBytes;
    }
}
