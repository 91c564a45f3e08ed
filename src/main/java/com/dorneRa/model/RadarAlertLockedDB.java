package com.dorneRa.model;

import com.dorneRa.db.IDomainEntity;

import java.io.Serializable;

/**
 * A stored lockout: its position and the lockout mask (byte1 to byte5, as sent in the lockout
 * list) of the frequencies locked out there.
 */
public class RadarAlertLockedDB implements IDomainEntity<RadarAlertLockedDB>, Serializable {

    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
    public byte byte1;
    public byte byte2;
    public byte byte3;
    public byte byte4;
    public byte byte5;
}
