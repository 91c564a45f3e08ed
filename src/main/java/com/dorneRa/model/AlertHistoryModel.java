/*
 * Holds one row of an alert history list, which is either a date header or a threat alert. The
 * constructor used decides which, by setting type to 0 or 1, the values TYPE_HEADER and TYPE_ITEM
 * hold. Every field is public and also has a plain getter and setter, so callers may fill or read
 * a row either way. The _id value is static, so it is one value for the whole class rather than
 * one stored per row.
 */
package com.dorneRa.model;

public class AlertHistoryModel {
    /**
     * Neither constructor sets this; it stays null until setSerialnumber or a direct assignment
     * fills it.
     */
    public String serialnumber;

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    /**
     * These are instance fields, not constants, and hold the two values the constructors store in
     * type: 0 for the date-header constructor and 1 for the threat constructor.
     */
    public int TYPE_HEADER = 0;
    public int TYPE_ITEM = 1;
    public int primaryId;
    public int threatid;
    public int threat_type;
    public String threat_name;
    public int c1;
    public int threat_qualifier1;
    public int threat_qualifier2;
    /**
     * Stored as a float, though the full constructor takes an int and widens it; an int whose
     * magnitude is above 16,777,216 may be rounded on that widening.
     */
    public float frequency;
    public int signalStrength;
    public int signals;
    public String streetname;
    public String date_time;
    public String ThreatLevelDecayTime;
    public String username;
    public int verificationtype;
    public int verificationsubtype;
    public double threatLat;
    public double threatLng;

    public int getVerificationsubtype() {
        return verificationsubtype;
    }

    public void setVerificationsubtype(int verificationsubtype) {
        this.verificationsubtype = verificationsubtype;
    }

    public String gmapthumbnail;
    public String modelname;
    /**
     * Static: set_id and get_id read and write one value for the whole class, so setting it
     * through any row changes what every row reports.
     */
    public static long _id;

    public static long get_id() {
        return _id;
    }

    public static void set_id(long _id) {
        AlertHistoryModel._id = _id;
    }

    /**
     * Neither constructor sets bearing; it stays 0.0 until setBearing is called.
     */
    public double bearing;

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 0 marks a date-header row and 1 a threat row, as the constructors assign.
     */
    public int type;
    public String date;

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public int getThreatid() {
        return threatid;
    }

    public void setThreatid(int threatid) {
        this.threatid = threatid;
    }

    public int getThreat_type() {
        return threat_type;
    }

    public void setThreat_type(int threat_type) {
        this.threat_type = threat_type;
    }

    public String getThreat_name() {
        return threat_name;
    }

    public void setThreat_name(String threat_name) {
        this.threat_name = threat_name;
    }

    public int getC1() {
        return c1;
    }

    public void setC1(int c1) {
        this.c1 = c1;
    }

    public int getThreat_qualifier1() {
        return threat_qualifier1;
    }

    public void setThreat_qualifier1(int threat_qualifier1) {
        this.threat_qualifier1 = threat_qualifier1;
    }

    public int getThreat_qualifier2() {
        return threat_qualifier2;
    }

    public void setThreat_qualifier2(int threat_qualifier2) {
        this.threat_qualifier2 = threat_qualifier2;
    }

    public float getFrequency() {
        return frequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getSignals() {
        return signals;
    }

    public void setSignals(int signals) {
        this.signals = signals;
    }

    public String getStreetname() {
        return streetname;
    }

    public void setStreetname(String streetname) {
        this.streetname = streetname;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getThreatLevelDecayTime() {
        return ThreatLevelDecayTime;
    }

    public void setThreatLevelDecayTime(String threatLevelDecayTime) {
        ThreatLevelDecayTime = threatLevelDecayTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVerificationtype() {
        return verificationtype;
    }

    public void setVerificationtype(int verificationtype) {
        this.verificationtype = verificationtype;
    }

    public double getThreatLat() {
        return threatLat;
    }

    public void setThreatLat(double threatLat) {
        this.threatLat = threatLat;
    }

    public double getThreatLng() {
        return threatLng;
    }

    public void setThreatLng(double threatLng) {
        this.threatLng = threatLng;
    }

    public String getGmapthumbnail() {
        return gmapthumbnail;
    }

    public void setGmapthumbnail(String gmapthumbnail) {
        this.gmapthumbnail = gmapthumbnail;
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    /**
     * Leaves every field at its default, including type 0, so a row made this way reads as a
     * header until setType changes it.
     */
    public AlertHistoryModel() {
    }

    /**
     * Builds a threat row from stored alert data; serial number, bearing, signals and date are not
     * among its arguments and stay at their defaults.
     */
    public AlertHistoryModel(int primaryId, int threatid, int threat_type, String threat_name, int c1, int threat_qualifier1, int threat_qualifier2, int frequency,
                             int signalstrength, double threatLat, double threatLng, String streetname, String date_time, String ThreatLevelDecayTime, String Username, String gmapthumbnail, int verificationtype, int verificationsubtype, String modelname) {

        this.primaryId = primaryId;
        this.threatid = threatid;
        this.threat_type = threat_type;
        this.threat_name = threat_name;
        this.c1 = c1;
        this.threat_qualifier1 = threat_qualifier1;
        this.threat_qualifier2 = threat_qualifier2;
        this.frequency = frequency;
        this.signalStrength = signalstrength;
        this.streetname = streetname;
        this.date_time = date_time;
        this.ThreatLevelDecayTime = ThreatLevelDecayTime;
        this.username = Username;
        this.verificationtype = verificationtype;
        this.verificationsubtype = verificationsubtype;
        this.threatLat = threatLat;
        this.threatLng = threatLng;
        this.gmapthumbnail = gmapthumbnail;
        this.modelname = modelname;
        // Marks the row as a threat item, the value TYPE_ITEM holds.
        this.type = 1;
    }

    /**
     * Builds a header row that carries only a date; every threat field stays at its default and
     * type is set to 0 whatever the second argument is.
     */
    public AlertHistoryModel(String Date, int type) {
        this.date = Date;
        this.type = 0;
    }
}
