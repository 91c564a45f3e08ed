/*
 * Stores and queries locked radar alert records in an object database through DbService, and picks
 * out those near the device's current position. getRadarAlertsLocked reads the position from the
 * location manager singleton and matches records inside a square box extending LOCATION_OFFSET
 * degrees in each direction. Save failures are printed and swallowed, and a single-record delete
 * commits right away.
 */
package com.dorneRa.builder;

import android.location.Location;

import com.db4o.ObjectContainer;
import com.db4o.query.Predicate;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.db.DbService;
import com.dorneRa.model.RadarAlertLockedDB;

import java.util.ArrayList;
import java.util.List;

public class RadarAlertsBuilder implements IDbBuilder {

    DbService _dbService;
    /**
     * Half-width of the box in degrees, inclusive at both edges; at latitude 40.0 it matches
     * 39.992 through 40.008.
     */
    private static final double LOCATION_OFFSET = 0.008;
    /**
     * 60*60*24*30 = 2,592,000 fits in an int, then the long literal 1000l widens the product to
     * 2,592,000,000 ms.
     */
    private static final long millisInMonth = 60 * 60 * 24 * 30 * 1000l;

    public RadarAlertsBuilder() {
        _dbService = new DbService();
    }

    @Override
    public void loadDb() {

    }

    public List<RadarAlertLockedDB> getRadarAlertsLockedAll() {
        return _dbService.Get(RadarAlertLockedDB.class);
    }

    public List<RadarAlertLockedDB> getRadarAlertsLocked() {
        final Location cl = CobraLocationManager.getInstance().getCurrentLocation();
        // With no location fix yet, an empty mutable list is returned instead of running a query.
        if(cl == null){
            return new ArrayList<>();
        }

        return _dbService.ObjectContainer().query(new Predicate<RadarAlertLockedDB>() {
            private static final long serialVersionUID = -4409181857498317103L;

            @Override
            public boolean match(RadarAlertLockedDB ra) {
                return (ra.latitude >= (cl.getLatitude() - LOCATION_OFFSET)) &&
                        (ra.latitude <= (cl.getLatitude() + LOCATION_OFFSET)) &&
                        (ra.longitude >= (cl.getLongitude() - LOCATION_OFFSET)) &&
                        (ra.longitude <= (cl.getLongitude() + LOCATION_OFFSET));
            }
        });
    }

    public void saveRadarAlertLocked(RadarAlertLockedDB ra) {
        try {
            _dbService.Save(ra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteRadarAlertsLocked(){
        _dbService.Delete(RadarAlertLockedDB.class);
    }

    public void deleteRadarAlertLocked(RadarAlertLockedDB ra){
        ObjectContainer db = _dbService.ObjectContainer();
        db.delete(ra);
        // Commit is required for the delete to persist.
        db.commit();
    }
}
