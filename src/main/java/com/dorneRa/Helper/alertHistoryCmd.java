package com.dorneRa.Helper;

/**
 * Holds one alert record. Fields are package-private, so only classes in this package read them.
 */
public class alertHistoryCmd {

    double lat;
    double lng;
    int threatupdatetype;
    int threatID;
    int votingType;
    int bearing; //alert angle
    float frequency;
    int signalstrength;
    int tq1;
    /**
     * Starts false, but the constructor always overwrites it.
     */
    boolean issent=false;



    public alertHistoryCmd (double lat,double lng,int threatupdatetype, int threatID, int votingType,
                            int bearing,float frequency, int signalstrength, int tq1, boolean issent) {
        this.lat=lat;
        this.lng=lng;
        this.threatupdatetype=threatupdatetype;
        this.threatID=threatID;
        this.votingType=votingType;
        this.bearing=bearing;
        this.frequency=frequency;
        this.signalstrength=signalstrength;
        this.tq1=tq1;
        this.issent=issent;
    }
}
