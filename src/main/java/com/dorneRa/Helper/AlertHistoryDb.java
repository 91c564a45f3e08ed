package com.dorneRa.Helper;

import android.database.Cursor;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.screens.ButtonTags;
import com.dorneRa.screens.LiveAlertHelper;
import com.dorneRa.utils.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One row of the alerthistory table (the fields ThreatStoreDBOpenHelper.Addalerthistorydata
 * writes) and the access to that table: alerts are recorded when shown, marked or deleted when
 * voted on in the history, and pruned after seven days.
 * <p>
 * Votes on a live alert whose report to the server has not come back yet wait in m_TLTCmdQueue
 * and are sent by updatedatabase() once the server has answered that report.
 */
public class AlertHistoryDb {
    private static final String TAG = "AlertHistoryDb";

    // ThreatStoreDBOpenHelper.updatealerthistoryifvoted conditions
    private static final int UPDATE = 0;
    private static final int DELETE = 1;
    private static final int DELETESEVENDAYS = 2;
    private static final int ALERTHISTORY_RECORD_UPDATEID = 4;

    /**
     * Votes waiting for the threat id of the live alert report they belong to.
     */
    public static final Queue<alertHistoryCmd> m_TLTCmdQueue = new ConcurrentLinkedQueue<alertHistoryCmd>();

    /**
     * Row id of the alert recorded last, i.e. the alert on screen; its vote buttons update it.
     */
    private static long _id = 0;

    public int threatid;
    public int threat_type;
    public String threat_name;
    public int c1;
    public int threat_qualifier1;
    public int threat_qualifier2;
    public float frequency;
    public int signalStrength;
    public double threatLat;
    public double threatLng;
    public double bearing;
    public String streetname;
    /** time of day the alert was shown, as listed in the history */
    public String date_time;
    /** epoch milliseconds the alert was shown, as text; the history's 24 hour and 7 day limits use it */
    public String ThreatLevelDecayTime;
    public String username;
    public String gmapthumbnail;
    /** 0 laser/Ka live alert, 1 other live alert, 3 shared alert; 0/2 once voted */
    public int verificationtype;
    /** the kind the alert was recorded with: 0 laser/Ka live alert, 1 other live alert, 3 shared alert */
    public int verificationsubtype;
    public String modelname;
    public String serialnumber;

    public static long get_id() {
        return _id;
    }

    /**
     * The alert on screen has finished: later votes no longer go to its row.
     */
    public void resetid() {
        _id = 0;
    }

    /**
     * Coordinates are kept with four decimals (about 11 m), the precision threat locations are
     * matched with.
     */
    public static double fourprecisionvalue(double value) {
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Records an alert being shown. type is the kind of alert (3 shared, 0 laser/Ka live alert,
     * 1 other live alert). An alert screen rebuilt after a configuration change
     * (isconfigurechanged) shows an alert that is already recorded, so nothing is added then.
     */
    public long insertdata(int threatid, int threat_type, String threat_name, int c1, int threat_qualifier1, int threat_qualifier2,
                           float frequency, int signalStrength, int type, double latitude, double longitude, double bearing,
                           String username, boolean isconfigurechanged) {
        if (isconfigurechanged) {
            return _id;
        }
        long now = System.currentTimeMillis();
        this.threatid = threatid;
        this.threat_type = threat_type;
        this.threat_name = threat_name;
        this.c1 = c1;
        this.threat_qualifier1 = threat_qualifier1;
        this.threat_qualifier2 = threat_qualifier2;
        this.frequency = frequency;
        this.signalStrength = signalStrength;
        this.threatLat = fourprecisionvalue(latitude);
        this.threatLng = fourprecisionvalue(longitude);
        this.bearing = bearing;
        this.streetname = CobraLocationManager.getstreetname();
        this.date_time = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(now));
        this.ThreatLevelDecayTime = String.valueOf(now);
        this.username = username;
        this.gmapthumbnail = "";
        this.verificationtype = type;
        this.verificationsubtype = type;
        this.modelname = DetectorData.getModelNum();
        this.serialnumber = DetectorData.getSNnumber();
        // the server may have answered this alert's report before the alert is recorded
        if (threatid == 0 && !liveAlertParameters.error && liveAlertParameters.threatID != 0 && isReplyFor(threat_type, threat_qualifier1)) {
            this.threatid = liveAlertParameters.threatID;
        }
        long rowId = ThreatStoreDBOpenHelper.getInstance().Addalerthistorydata(this);
        if (rowId > 0) {
            _id = rowId;
        }
        Logger.d(TAG, "insertdata id " + rowId);
        return rowId;
    }

    /**
     * Stores the vote state (verificationtype) of a history row.
     */
    public long updatealerthistoryifvoted(long id, int verificationtype) {
        return ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(id, verificationtype, UPDATE, 0, 0, 0, 0, 0);
    }

    /**
     * Removes a history row voted "not there".
     */
    public long deletealerthistoryifvoted(long id) {
        return ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(id, 0, DELETE, 0, 0, 0, 0, 0);
    }

    /**
     * Removes the rows older than seven days.
     */
    public long deletesevendaysdata() {
        return ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(0, 0, DELETESEVENDAYS, 0, 0, 0, 0, 0);
    }

    /**
     * All history rows, newest first, columns in table order.
     */
    public Cursor dataavailable() {
        return ThreatStoreDBOpenHelper.getInstance().alerthistoryidexist(null);
    }

    /**
     * Called when the server has answered a live alert report (liveAlertParameters holds the
     * answer). Rows recorded for that alert without a threat id get the id, and the votes
     * queued for it are sent: with the id, or, when the report failed, with the first qualifier
     * standing for the id as the history does for alerts without one.
     */
    public static void updatedatabase() {
        boolean gotId = !liveAlertParameters.error && liveAlertParameters.threatID != 0;
        if (gotId) {
            // rows without an id hold the detector's band code and qualifier: each kind the reply answers gets its id there
            Cursor rows = ThreatStoreDBOpenHelper.getInstance().alerthistoryidexist(null);
            while (rows != null && rows.moveToNext()) {
                int threatType = rows.getInt(rows.getColumnIndex("threat_type"));
                int q1 = rows.getInt(rows.getColumnIndex("threat_qualifier1"));
                if (rows.getInt(rows.getColumnIndex("threatid")) == 0 && isReplyFor(threatType, q1)) {
                    ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(0, 0, ALERTHISTORY_RECORD_UPDATEID,
                            liveAlertParameters.threatID, threatType, q1, liveAlertParameters.threatLat, liveAlertParameters.threatLng);
                }
            }
            if (rows != null) {
                rows.close();
            }
        }
        Iterator<alertHistoryCmd> it = m_TLTCmdQueue.iterator();
        while (it.hasNext()) {
            alertHistoryCmd cmd = it.next();
            if (cmd.issent) {
                it.remove();
                continue;
            }
            if (!isReplyFor(cmd.threatupdatetype, cmd.tq1)) {
                continue;
            }
            int reportType = 65;
            int id = liveAlertParameters.threatID;
            if (!gotId) {
                id = cmd.tq1;
                if (cmd.threatupdatetype == 66) {
                    reportType = 68;
                }
            }
            TLTServerHelper.getInstance().ThreatVectorReport(cmd.lat, cmd.lng, cmd.lat, cmd.lng, reportType, id, cmd.votingType, 0,
                    cmd.bearing, 1, 2, cmd.frequency, cmd.signalstrength, "Android");
            cmd.issent = true;
            it.remove();
            Logger.d(TAG, "queued vote sent for threat " + id);
        }
    }

    /**
     * Whether the server's reply in liveAlertParameters answers the report of an alert of this band code and
     * qualifier, read as the alert screens read them: a laser alert is reported as type 69 whatever its q1, a
     * radar alert as 66 with its band as q1.
     */
    private static boolean isReplyFor(int threat_type, int threat_qualifier1) {
        ButtonTags.LiveAlertInfo info = LiveAlertHelper.getLiveAlertInfo(threat_type, CobraApplication.getAppContext());
        return info.getThreatsoundtype() == liveAlertParameters.threat_type
                && (liveAlertParameters.threat_type == Threat.THREAT_LASER || threat_qualifier1 == liveAlertParameters.threat_Q1);
    }
}
