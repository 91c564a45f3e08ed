/*
 * Keeps the current radar zone threat, and the last one with a nonzero type, in static fields
 * reached through a lazily created singleton. Type 0 means no zone throughout. changeRadarZone
 * swaps in a new current threat, saving the old one as last active if its type was nonzero, and
 * then sends a RADAR_ZONE_CHANGED local broadcast. removeRadarZone clears the type in place and
 * saves type, qualifier and time into the previous fields. The getCurrentNonNone getters fall back
 * on those saved fields.
 */
package com.dorneRa.ThreatManager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Date;

/**
 * Contains logic to retrieve current Radar/Threat Zone data along with some list of activities like 'change the existing radar zone data'....etc
 */
public class RadarZoneData {
    /**
     * Starts as an empty ThreatObject of type 0 rather than null.
     */
    private static ThreatObject threatObject = new ThreatObject();
    private static ThreatObject lastActiveThreatObject = new ThreatObject();

    private static RadarZoneData _instance = null;

    private RadarZoneData() {

    }

    public static RadarZoneData getInstance() {
        if (_instance == null) {
            _instance = new RadarZoneData();
        }
        return _instance;
    }

    public static int getCurrentRadarZoneType() {
        return threatObject.m_ThreatType;
    }

    public static ThreatObject getCurrentRadarZone() {
        return threatObject;
    }

    /**
     * Fallback order: first the current type if it is nonzero. If both current and previous types
     * are 0, the last active object's type is used when it is nonzero. Otherwise the previous type
     * is returned, which may itself be 0. Example: after removeRadarZone on a type-5 zone, the
     * current type is 0 and the previous type is 5, so this returns 5.
     */
    public static int getCurrentNonNoneRadarZoneType() {
        if ( threatObject.m_ThreatType == 0) {
            if ( threatObject.m_PreviousThreatType == 0)
                if ( lastActiveThreatObject != null ) {
                    if (lastActiveThreatObject.m_ThreatType != 0)
                        return lastActiveThreatObject.m_ThreatType;
                }
            return threatObject.m_PreviousThreatType;
        }
        else
            return threatObject.m_ThreatType;
    }
    /**
     * Uses the same fallback order as getCurrentNonNoneRadarZoneType and returns the qualifier
     * from whichever object or field that order selects.
     */
    public static int getCurrentNonNoneQualifier1() {
        if ( threatObject.m_ThreatType == 0) {
            if ( threatObject.m_PreviousThreatType == 0)
                if ( lastActiveThreatObject != null ) {
                    if (lastActiveThreatObject.m_ThreatType != 0)
                        return lastActiveThreatObject.m_ThreatQualifier1;
                }
            return threatObject.m_PreviousThreatQualifier1;
        }
        else
            return threatObject.m_ThreatQualifier1;
    }
    /**
     * Picks the timestamp by the same fallback order and converts it to whole minutes since then.
     * A timestamp of 0 or less gives 0. Example: a time 150000 ms ago yields 2.
     */
    public static long getCurrentNonNoneAge() {
        long dateTime;

        if (threatObject.m_ThreatType == 0) {
            if (threatObject.m_PreviousThreatType == 0) {
                if (lastActiveThreatObject != null) {
                    if (lastActiveThreatObject.m_ThreatType != 0)
                        dateTime = lastActiveThreatObject.m_DateTime;
                    else
                        dateTime = threatObject.m_PreviousDateTime;
                } else
                    dateTime = threatObject.m_PreviousDateTime;
            }
            else
                dateTime = threatObject.m_PreviousDateTime;
        } else
            dateTime = threatObject.m_DateTime;

        if ( dateTime > 0 ){
            long diff = new Date().getTime() - dateTime;
            // age in minutes
            return diff / 60000L;
        }
        return 0;
    }

    public static ThreatObject getCurrentRadarZoneThreatObject()
    {
        // Returns the shared instance itself, so a caller holding it sees later in-place edits
        // such as removeRadarZone, but not a later replacement by changeRadarZone.
        synchronized (threatObject) {
            return RadarZoneData.threatObject;
        }
    }

    public static ThreatObject getLastActiveRadarZoneThreatObject()
    {
        synchronized (threatObject) {
            return RadarZoneData.lastActiveThreatObject;
        }
    }

    /**
     * The replaced object becomes last active only if its type is nonzero. Otherwise the LBA alert
     * parameters are reset and the earlier last active object stays.
     */
    public void changeRadarZone(ThreatObject currentThreatObject){
        synchronized (threatObject) {
            if (RadarZoneData.threatObject.m_ThreatType != 0)
                RadarZoneData.lastActiveThreatObject = RadarZoneData.threatObject;
            else
                AlertDisplayScreenSelector.resetLBAAlertParameters();

            RadarZoneData.threatObject = currentThreatObject;
            Logger.d("SharedAlert", "type " + RadarZoneData.threatObject.m_ThreatType);
        }
        // Sent after the synchronized block, so receivers reading the current zone get the newly
        // stored object.
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name());
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Edits the current object in place, without taking the lock. The previous fields are written
     * only while a zone is active, so calling this twice keeps the first saved values instead of
     * copying zeros.
     */
    public void removeRadarZone(){

        if (RadarZoneData.threatObject.m_ThreatType != 0) {
            RadarZoneData.threatObject.m_PreviousThreatType = RadarZoneData.threatObject.m_ThreatType;
            RadarZoneData.threatObject.m_PreviousThreatQualifier1 = RadarZoneData.threatObject.m_ThreatQualifier1;
            RadarZoneData.threatObject.m_PreviousDateTime = RadarZoneData.threatObject.m_DateTime;
        }
        RadarZoneData.threatObject.m_ThreatType = 0;
    }

}
