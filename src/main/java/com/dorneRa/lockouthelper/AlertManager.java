/*
 * Holds one process-wide record of the radar alert lockout that applies at the current position,
 * stored through RadarAlertsBuilder. initLockedoutAlerts folds every stored lockout within half a
 * mile into one record by OR-ing their five byte fields. convertToLockedoutAlert and
 * unlockLockedoutAlerts change storage and then rerun it on a fresh read, while
 * replaceNextLockedoutAlert and mergeWithLockedoutAlert alter the held record directly. Reads and
 * writes of the held record go through the instance monitor.
 */
package com.dorneRa.lockouthelper;

import android.location.Location;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.builder.RadarAlertsBuilder;
import com.dorneRa.model.RadarAlertLockedDB;
import com.dorneRa.model.RadarAlertSTR;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlertManager {
    private static final String TAG = "AlertManager";

    private static final AlertManager instance = new AlertManager();

    /**
     * Merged lockout for the current spot, or null; callers get this object itself, not a copy.
     */
    private RadarAlertLockedDB nextLockedAlert;
    private List<RadarAlertLockedDB> lockedAlerts = new ArrayList<>();
    private static boolean DEBUG_MODE_LOCKOUT = false;
    private static boolean isSameRadarAlert = true;

    private AlertManager() {
    }

    public static AlertManager getInstance() {
        return instance;
    }

    /**
     * Distances come from Location.distanceBetween, whose results[0] is in metres, measured from
     * the position CobraLocationManager reports at call time.
     */
    public void initLockedoutAlerts(List<RadarAlertLockedDB> lockedAlerts) {
        // Built in a local so the distance loop runs without holding the monitor; only the final
        // swap below is locked.
        RadarAlertLockedDB nextLockedAlert = null;
        Location myLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if(myLocation != null) {
            for (RadarAlertLockedDB radarAlertLockedDB : lockedAlerts) {
                float[] results = new float[3];
                Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), radarAlertLockedDB.latitude, radarAlertLockedDB.longitude, results);
                float distance = results[0];
                // locked alerts within half a mile are merged into one
                if(distance <= 804.672F) {
                    // The first record in range becomes the result and later ones are OR-ed into
                    // it, so that list element is itself modified: byte1 values 0x01 and 0x04
                    // leave it at 0x05.
                    if(nextLockedAlert == null) {
                        nextLockedAlert = radarAlertLockedDB;
                    }
                    else {
                        nextLockedAlert.byte1 |= radarAlertLockedDB.byte1;
                        nextLockedAlert.byte2 |= radarAlertLockedDB.byte2;
                        nextLockedAlert.byte3 |= radarAlertLockedDB.byte3;
                        nextLockedAlert.byte4 |= radarAlertLockedDB.byte4;
                        nextLockedAlert.byte5 |= radarAlertLockedDB.byte5;
                    }
                }
            }
        }

        // Both fields are swapped together; with no location the list is still stored but the held
        // record becomes null.
        synchronized (this) {
            this.lockedAlerts = lockedAlerts;
            this.nextLockedAlert = nextLockedAlert;
        }
    }

    public synchronized RadarAlertLockedDB getNextLockedoutAlert() {
        return nextLockedAlert;
    }

    private synchronized void replaceNextLockedoutAlert(RadarAlertLockedDB replaceLockedAlert) {
        this.nextLockedAlert = replaceLockedAlert;
    }

    /**
     * Deletes every stored lockout within 0.8 miles of the current position and recomputes the
     * held record; with no location nothing is deleted or recomputed.
     */
    public void unlockLockedoutAlerts() {
        if(Logger.isDebug()) {
            Logger.i(TAG, "unlockLockedoutAlerts");
        }
        Location myLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if(myLocation != null) {
            RadarAlertsBuilder radarAlertsBuilder = new RadarAlertsBuilder();
            List<RadarAlertLockedDB> radarAlertLockedDBs = radarAlertsBuilder.getRadarAlertsLocked();
            // The monitor is held across the deletes and the reload; initLockedoutAlerts re-enters
            // it on the same thread, which Java allows.
            synchronized (this) {
                for (RadarAlertLockedDB radarLockedDB : radarAlertLockedDBs) {
                    float[] results = new float[3];
                    Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), radarLockedDB.latitude, radarLockedDB.longitude, results);
                    float distance = results[0];
                    if(Logger.isDebug()) {
                        Logger.e(TAG, String.format("distance: %s", distance));
                    }
                    // locked alerts within 0.8 miles are removed
                    if(distance <= 1287.4752F) {
                        // A failed delete is printed and skipped, so that record stays in storage
                        // and comes back in the reload.
                        try {
                            radarAlertsBuilder.deleteRadarAlertLocked(radarLockedDB);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                initLockedoutAlerts(radarAlertsBuilder.getRadarAlertsLocked());
            }
        }
    }

    /**
     * Copies the position and five byte fields into a new stored lockout, then rereads storage so
     * the new record is merged with any others nearby.
     */
    public void convertToLockedoutAlert(RadarAlertSTR radarAlertSTR) {
        RadarAlertLockedDB radarAlertLockedDB = new RadarAlertLockedDB();
        radarAlertLockedDB.latitude = radarAlertSTR.latitude;
        radarAlertLockedDB.longitude = radarAlertSTR.longitude;
        radarAlertLockedDB.byte1 = radarAlertSTR.byte1;
        radarAlertLockedDB.byte2 = radarAlertSTR.byte2;
        radarAlertLockedDB.byte3 = radarAlertSTR.byte3;
        radarAlertLockedDB.byte4 = radarAlertSTR.byte4;
        radarAlertLockedDB.byte5 = radarAlertSTR.byte5;
        RadarAlertsBuilder radarAlertsBuilder = new RadarAlertsBuilder();
        radarAlertsBuilder.saveRadarAlertLocked(radarAlertLockedDB);
        initLockedoutAlerts(radarAlertsBuilder.getRadarAlertsLocked());
    }

    /**
     * Saves the copy and makes it the held record as is, without merging it with other stored
     * lockouts in range until initLockedoutAlerts next runs.
     */
    public void replaceNextLockedoutAlert(RadarAlertSTR radarAlertSTR) {
        RadarAlertLockedDB replaceLockedAlert = new RadarAlertLockedDB();
        replaceLockedAlert.latitude = radarAlertSTR.latitude;
        replaceLockedAlert.longitude = radarAlertSTR.longitude;
        replaceLockedAlert.byte1 = radarAlertSTR.byte1;
        replaceLockedAlert.byte2 = radarAlertSTR.byte2;
        replaceLockedAlert.byte3 = radarAlertSTR.byte3;
        replaceLockedAlert.byte4 = radarAlertSTR.byte4;
        replaceLockedAlert.byte5 = radarAlertSTR.byte5;

        RadarAlertsBuilder radarAlertsBuilder = new RadarAlertsBuilder();
        radarAlertsBuilder.saveRadarAlertLocked(replaceLockedAlert);
        replaceNextLockedoutAlert(replaceLockedAlert);
    }

    /**
     * Expects a held record to exist, since it is dereferenced without a check; the bytes are
     * OR-ed into both objects but only lockedAlert is saved here.
     */
    public void mergeWithLockedoutAlert(RadarAlertLockedDB lockedAlert, RadarAlertSTR radarAlertSTR) {
        synchronized (this) {
            lockedAlert.byte1 |= radarAlertSTR.byte1;
            lockedAlert.byte2 |= radarAlertSTR.byte2;
            lockedAlert.byte3 |= radarAlertSTR.byte3;
            lockedAlert.byte4 |= radarAlertSTR.byte4;
            lockedAlert.byte5 |= radarAlertSTR.byte5;

            nextLockedAlert.byte1 |= radarAlertSTR.byte1;
            nextLockedAlert.byte2 |= radarAlertSTR.byte2;
            nextLockedAlert.byte3 |= radarAlertSTR.byte3;
            nextLockedAlert.byte4 |= radarAlertSTR.byte4;
            nextLockedAlert.byte5 |= radarAlertSTR.byte5;

            RadarAlertsBuilder radarAlertsBuilder = new RadarAlertsBuilder();
            radarAlertsBuilder.saveRadarAlertLocked(lockedAlert);
        }
    }
}
