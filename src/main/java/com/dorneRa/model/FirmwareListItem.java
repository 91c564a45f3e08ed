package com.dorneRa.model;

import java.util.List;

/**
 * One known detector for firmware updates: the two-character serial number id and its FCC ids.
 */
public class FirmwareListItem {

    public String serial_number_id;
    public List<String> fcc_ids;
}
