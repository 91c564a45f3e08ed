/*
 * Keeps a process-wide list of supported firmware entries, replaced in place by setValues, and
 * checks a device's two serial bytes and FCC byte against it.
 */
package com.dorneRa.model;

import java.util.LinkedList;
import java.util.List;

public class FirmwareDevice {

    private static List<FirmwareListItem> valuesList = new LinkedList<>();

    public synchronized static List<FirmwareListItem> values(){
        return valuesList;
    }

    public synchronized static void setValues(List<FirmwareListItem> values){
        valuesList.clear();
        valuesList.addAll(values);
    }


    public boolean isValidDevice(byte serialNumberByte1, byte serialNumberByte2, byte byteFCC) {
        // Each signed byte is written in decimal and the two are joined, so bytes 1 and 23 give
        // "123".
        String serialNumber = String.format("%s%s", serialNumberByte1, serialNumberByte2);
        boolean isSupported = false;
        for (FirmwareListItem firmwareDevice : values()) {
            if (firmwareDevice.serial_number_id != null && firmwareDevice.serial_number_id.equals(serialNumber)) {
                // Only the first entry with this serial is checked; FCC byte 0 accepts it,
                // otherwise the byte's decimal text must equal that entry's first FCC id.
                if (byteFCC == 0
                        ||
                        String.valueOf(byteFCC).equals(firmwareDevice.fcc_ids == null || firmwareDevice.fcc_ids.isEmpty() ? null : firmwareDevice.fcc_ids.get(0))) {
                    isSupported = true;
                }
                break;
            }
        }
        return isSupported;
    }


}
