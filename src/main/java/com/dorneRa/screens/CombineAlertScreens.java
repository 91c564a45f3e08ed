/*
 * Drives a combined alert panel that shows a live radar or laser alert and a GPS location alert
 * side by side, keeping all state in static fields so every call updates the same on-screen views.
 * initalert is the entry point: it reads the intent extras into static fields, then either binds
 * the views and builds the panel for a new alert type or, for the same type, refreshes band
 * direction, frequency and signal bars, and finally fills the GPS part. A repeating handler task
 * refreshes the distance to the threat once a second while its flag is set. Each new alert type is
 * written to the alert history database, and finishalert or resetalertids clear the stored types
 * so the next packet is handled as new. mapactivity must be set before any view code runs, which
 * initalert and finishalert do first.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.custom.spanstring;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ViewAnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.dorneRa.utils.ConstantCodes.AlertParameters.LATITUDE;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.LBA_ALERT_TIME;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.LBA_ALERT_TYPE;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.LBA_ALERT_ZONE;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.LBA_THREAT_AGE;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.LONGITUDE;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.RADAR_ALERT_TYPE;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.THREAT_ID;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.THREAT_QUALIFIER_1;
import static com.dorneRa.utils.ConstantCodes.AlertParameters.THREAT_QUALIFIER_2;

public class CombineAlertScreens extends Activity {

    private static final String TAG = "CombineAlertScreen";
    /**
     * Passed to helper calls and button tags as the mode value for this dual panel.
     */
    static int DUAL = 1;
    /**
     * setAlertType sets this to true after a prompt plays, and no prompt plays from that method
     * while it stays true; this class never sets it back to false.
     */
    static boolean soundPlayed = false;
    /**
     * Context used for strings, drawables and helper calls; initalert and finishalert overwrite it
     * on each call, so every view method depends on one of them having run first.
     */
    public static Context mapactivity;
    /**
     * All view fields below are bound by initializeControl, some are bound again by setUpAlertUI,
     * and resetallid clears them all; they stay null until the first binding.
     */
    static LinearLayout llduallocationalert = null;
    static ImageView ivdualradaralert = null;
    static ImageView ivduallocationalert = null;
    static ImageView ivduallocationalerttop = null;
    static ImageView ivduallocationalertborder = null;
    static ImageView ivduallivenotthere = null;
    static TextView tvdualradaralertband = null;
    static TextView tvdualradaralertname = null;
    static TextView tvdualradaralertfreq = null;
    static TextView tvduallivenotverify = null;
    static TextView tvdualliveverify = null;
    static TextView tvdualradaralertpos = null;
    static TextView tvduallocationalert = null;
    static TextView tvdualnotverify = null;
    static TextView tvduallocationalerttime = null;
    static TextView tvdualverify = null;
    static TextView tvduallocationalertdistance = null;
    static LinearLayout lldualarrows = null;
    static LinearLayout lldualradaralert = null;
    static LinearLayout llduallaseralert = null;
    static LinearLayout lldualVolumeData = null;
    static LinearLayout llduallivevote = null;
    static LinearLayout lldualliveverifyreport = null;
    static LinearLayout lldualradarinfo = null;
    static LinearLayout llduallivenotthere = null;
    static LinearLayout lldualfrequency = null;
    static LinearLayout lldualverifyreport = null;
    static LinearLayout lldualnotthere = null;
    static LinearLayout lldualvote = null;
    static LinearLayout lldualradaralertmute = null;
    static LinearLayout layoutexpand = null;
    /**
     * Threat id recorded when a new alert type is bound; a nonzero value marks the history entry
     * as shared, and equality with threatID restores the saved GPS vote buttons.
     */
    static int prevthreatid = 0;
    public static String threatname = "";
    /**
     * Zero means no live radar or laser alert is active; set from the intent and cleared by
     * finishalert, resetalertids and onconfigurationchange.
     */
    private static int alertType = 0;
    private static int signalStrength = 0;
    private static int alertdirection = 0;
    private static float alertFrequency = 0;
    /**
     * Lockout state last applied to the UI, so initalert redraws the lockout controls only when
     * LiveAlertHelper reports a change.
     */
    static boolean prevlockoutstatus;
    /**
     * Zero means no GPS alert; types 64 and 999 take the user-reported path, with coordinates and
     * qualifiers read from the intent.
     */
    private static int GPSAlertType = 0;

    public static int threatID;
    private static int GPSAlertQualifier1, GPSAlertQualifier2;

    private static int GPSAlertTypeZone;
    public static long threattime;

    private static final String TAG1 = "AlertHistory";

    /**
     * Recreated on every intent read; the runnable reads this field on each tick, so replacing it
     * with a false flag ends any running loop at its next tick.
     */
    public static AtomicBoolean pollingSpeedAndDistance;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that first loads
     * this class.
     */
    public static Handler postSpeedAndDistanceMessageHandler = new Handler();
    public static boolean isconfigurechanged = false;
    public static double latitude, longitude;
    /**
     * Refreshes the distance text and reposts itself one second later while the flag is true; once
     * the flag is false it returns without reposting, which ends the loop.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (pollingSpeedAndDistance.get()) {
                AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvduallocationalertdistance);
                postSpeedAndDistanceMessageHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * True only for GPS type 64 or 999 with qualifier 1 between 4 and 8; every other type sets it
     * to false.
     */
    public static boolean isThreatUserReported = false;
    /**
     * Read from the intent; zero colours the GPS alert title yellow and any other value red, and
     * it is stored in the history entry for type 64.
     */
    public static int GpsAlertAge = 0;

    /**
     * Single history store shared by both insert methods.
     */
    static AlertHistoryDb db = new AlertHistoryDb();
    /**
     * Orientation passed to initalert; landscape makes setUpAlertUI look up the vote and mute
     * buttons inside the chosen panel.
     */
    static int orientationvalidate = Configuration.ORIENTATION_PORTRAIT;

    /**
     * reset resource ids
     */
    public static void resetallid() {
        // With llduallocationalert null, the next initalert sees a mismatch with the layout's view
        // and binds everything again.
        layoutexpand = null;
        llduallocationalert = null;
        ivdualradaralert = null;
        ivduallocationalert = null;
        ivduallocationalerttop = null;
        ivduallocationalertborder = null;
        ivduallivenotthere = null;
        tvdualradaralertband = null;
        tvdualradaralertname = null;
        tvdualradaralertfreq = null;
        tvduallivenotverify = null;
        tvdualliveverify = null;
        tvdualradaralertpos = null;
        tvduallocationalert = null;
        tvdualnotverify = null;
        tvduallocationalerttime = null;
        tvdualverify = null;
        tvduallocationalertdistance = null;
        lldualarrows = null;
        lldualradaralert = null;
        llduallaseralert = null;
        lldualVolumeData = null;
        llduallivevote = null;
        lldualliveverifyreport = null;
        lldualradarinfo = null;
        llduallivenotthere = null;
        lldualfrequency = null;
        lldualnotthere = null;
        lldualvote = null;
        lldualverifyreport = null;
        lldualradaralertmute = null;
    }

    /**
     * Initialize All Radar alert control
     */
    private static void initializeControl(View radaralert) {

        Logger.i(CombineAlertScreens.TAG, "CL: initializeControl");
        // The GPS controls are looked up inside llduallocationalert rather than the whole view, so
        // this container must be found first and must exist in the layout.
        llduallocationalert = radaralert.findViewById(R.id.llduallocationalert);
        ivdualradaralert = radaralert.findViewById(R.id.ivdualradaralert);
        lldualarrows = radaralert.findViewById(R.id.lldualarrows);
        lldualradaralert = radaralert.findViewById(R.id.lldualradaralert);
        llduallaseralert = radaralert.findViewById(R.id.llduallaseralert);

        tvdualradaralertband = radaralert.findViewById(R.id.tvdualradaralertband);
        lldualVolumeData = radaralert.findViewById(R.id.lldualVolumeData);

        tvdualradaralertfreq = radaralert.findViewById(R.id.tvdualradaralertfreq);

        llduallivevote = radaralert.findViewById(R.id.llduallivevote);
        lldualliveverifyreport = radaralert.findViewById(R.id.lldualliveverifyreport);

        lldualradarinfo = radaralert.findViewById(R.id.lldualradarinfo);
        lldualradaralertmute = radaralert.findViewById(R.id.lldualradaralertmute);

        llduallivenotthere = radaralert.findViewById(R.id.llduallivenotthere);
        ivduallivenotthere = radaralert.findViewById(R.id.ivduallivenotthere);
        tvduallivenotverify = radaralert.findViewById(R.id.tvduallivenotverify);

        tvdualliveverify = radaralert.findViewById(R.id.tvdualliveverify);
        tvdualradaralertpos = radaralert.findViewById(R.id.tvradaralertpos);
        lldualfrequency = radaralert.findViewById(R.id.lldualfrequency);

        // Both live vote buttons share one listener; setUpAlertUI later gives both the same
        // ButtonTags object.
        lldualliveverifyreport.setOnClickListener(AlertClickListners.livebuttonClickListner);
        llduallivenotthere.setOnClickListener(AlertClickListners.livebuttonClickListner);
        lldualradaralertmute = radaralert.findViewById(R.id.lldualradaralertmute);

        //gpsalertcontrol
        ivduallocationalert = llduallocationalert.findViewById(R.id.ivduallocationalert);
        tvduallocationalert = llduallocationalert.findViewById(R.id.tvduallocationalert);
        tvduallocationalertdistance = llduallocationalert.findViewById(R.id.tvduallocationalertdistance);

        lldualvote = radaralert.findViewById(R.id.lldualvote);

        lldualverifyreport = radaralert.findViewById(R.id.lldualverifyreport);
        lldualnotthere = radaralert.findViewById(R.id.lldualnotthere);

        tvdualnotverify = radaralert.findViewById(R.id.tvdualnotverify);
        tvduallocationalerttime = llduallocationalert.findViewById(R.id.tvduallocationalerttime);
        tvdualverify = radaralert.findViewById(R.id.tvdualverify);
        ivduallocationalerttop = llduallocationalert.findViewById(R.id.ivduallocationalerttop);
        ivduallocationalertborder = llduallocationalert.findViewById(R.id.ivduallocationalertborder);
        lldualverifyreport.setOnClickListener(AlertClickListners.buttonClickListner);
        lldualnotthere.setOnClickListener(AlertClickListners.buttonClickListner);
        // Both resets run after all lookups because they touch the newly bound buttons and need
        // mapactivity for drawables; resetallliveAlerts also shows both live panels, which
        // setUpAlertUI then narrows to one.
        resetallGpsAlert();
        resetallliveAlerts();

    }

    /**
     * Set alert type
     */
    private static void setAlertType(boolean isalerttypesame) {
        String alerttype;
        Drawable drawable;
        String tvverify;
        String tvnotverify;
        // Locked-out alerts get the lockout bars; all others go through startalertbarsAge with 1.
        if (LiveAlertHelper.getlockedout()) {
            AlertHelper.startlockoutbar();
        } else {
            AlertHelper.startalertbarsAge(1);
        }

        // Alert name, sound type, qualifier, icon and vote texts all come from LiveAlertHelper for
        // the current alertType; the name is also kept in threatname for the history entry.
        ButtonTags.LiveAlertInfo data = LiveAlertHelper.getLiveAlertInfo(alertType, mapactivity);
        alerttype = (String) data.getAlerttype();
        threatname = alerttype;

        int threatsoundtype = (int) data.getThreatsoundtype();
        int threatqualifier1 = (int) data.getThreatqualifier1();
        //sound modification

        long prevsoundtime = LiveAlertHelper.getPrevsoundtime();
        // A prompt plays only when soundPlayed is false and the type is new, and then only if the
        // last prompt is older than LiveAlertHelper.seconds or both sound type and qualifier
        // differ from the last ones; && binds tighter than ||, so one change alone is not enough
        // inside the time window.
        if (!soundPlayed && !isalerttypesame && ((System.currentTimeMillis() - prevsoundtime) > LiveAlertHelper.seconds || threatsoundtype != LiveAlertHelper.getThreatsoundtype() && threatqualifier1 != LiveAlertHelper.getThreatqualifier1())) {
            CobraLocationManager.PlayLBAAlertPrompt(threatsoundtype, threatqualifier1, 0);
            // Time, qualifier and sound type are recorded here because the next call compares
            // against them.
            LiveAlertHelper.setPrevsoundtime(System.currentTimeMillis());

            LiveAlertHelper.setThreatqualifier1(threatqualifier1);
            LiveAlertHelper.setThreatsoundtype(threatsoundtype);
            soundPlayed = true;
        }
        drawable = (Drawable) data.getDrawable();
        tvverify = (String) data.getTvverify();
        tvnotverify = (String) data.getTvnotverify();
        // A refresh of the same type only redraws the direction arrows; a new type rebuilds the
        // panel first, choosing the laser layout when the name matches the laser alert string.
        if (isalerttypesame) {
            setbanddirection(drawable, alerttype);
        } else {
            if (alerttype.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert))) {
                setUpAlertUI(alerttype, drawable, tvverify, tvnotverify, "Laser");
            } else {
                setUpAlertUI(alerttype, drawable, tvverify, tvnotverify, "Live");
            }
            setbanddirection(drawable, alerttype);
        }
    }

    static void setbanddirection(Drawable drawable, String alerttype) {
        // The icon, arrows and position text are made visible before LiveAlertHelper draws the
        // direction into them.
        ivdualradaralert.setVisibility(View.VISIBLE);
        lldualarrows.setVisibility(View.VISIBLE);
        tvdualradaralertpos.setVisibility(View.VISIBLE);
        LiveAlertHelper.setbanddirection(drawable, mapactivity, lldualarrows, ivdualradaralert, tvdualradaralertpos, alertdirection, alerttype);
    }

    /**
     * A function to set the UI of Radar Alert for any button
     */
    static void setUpAlertUI(String alerttype, Drawable drawable, String tvverify, String tvnotverify, String tag) {
        Logger.d("dualalert", "UI manipulation");
        float defaultsize, multatextsize, multastriksizeandgatso;
        float textalertband;
        ButtonTags.LiveAlertButtontags buttontags;
        View typface;
        int laser;
        int actionbar;

        // Laser alerts use the laser panel and hide the radar panel; every other name uses the
        // radar panel. typface is the panel whose name, mute and icon views are looked up below.
        if (alerttype.equals(mapactivity.getString(R.string.laser_alert))) {
            typface = llduallaseralert;
            actionbar = View.GONE;
            laser = View.VISIBLE;
        } else {
            typface = lldualradaralert;
            actionbar = View.VISIBLE;
            laser = View.GONE;
        }

        if (orientationvalidate == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the vote and mute buttons are taken from inside the chosen panel,
            // replacing those bound by initializeControl, and resetallland then restores their
            // default look.
            lldualliveverifyreport = typface.findViewById(R.id.lldualliveverifyreport);
            llduallivenotthere = typface.findViewById(R.id.llduallivenotthere);
            tvduallivenotverify = typface.findViewById(R.id.tvduallivenotverify);
            tvdualliveverify = typface.findViewById(R.id.tvdualliveverify);
            lldualradaralertmute = typface.findViewById(R.id.lldualradaralertmute);
            resetallland();
        }

        // These five alert names hide the not-there button; the landscape rebinding above runs
        // first, so the button hidden is the one in the chosen panel.
        if (alerttype.equals(mapactivity.getString(R.string.ka_alert)) ||
                alerttype.equals(mapactivity.getString(R.string.multa_ct_alert)) ||
                alerttype.equals(mapactivity.getString(R.string.multa_cd_alert)) ||
                alerttype.equals(mapactivity.getString(R.string.strelka_alert)) ||
                alerttype.equals(mapactivity.getString(R.string.gatso_alert))) {
            llduallivenotthere.setVisibility(View.GONE);

        }

        tvdualradaralertname = typface.findViewById(R.id.tvdualradaralertname);

        defaultsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._20sdp);
        multatextsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._13sdp);
        multastriksizeandgatso = CobraApplication.getAppContext().getResources().getDimension(R.dimen._18sdp);

        // getDimension returns pixels, hence COMPLEX_UNIT_PX below; for example a multa alert gets
        // the _13sdp size, strelka or gatso gets _18sdp, and every other name gets _20sdp.
        textalertband = (alerttype.equals(mapactivity.getString(R.string.multa_ct_alert)) || alerttype.equals(mapactivity.getString(R.string.multa_cd_alert))
                ? multatextsize
                : alerttype.equals(mapactivity.getString(R.string.strelka_alert)) || alerttype.equals(mapactivity.getString(R.string.gatso_alert))
                ? multastriksizeandgatso
                : defaultsize
        );
        tvdualradaralertband.setTextSize(TypedValue.COMPLEX_UNIT_PX, textalertband);
        tvdualradaralertband.setText(alerttype);

        tvdualliveverify.setText(tvverify);
        tvduallivenotverify.setText(tvnotverify);

        // The unused panel is hidden only here; until now resetallliveAlerts or an earlier alert
        // may have left both panels visible.
        lldualradaralert.setVisibility(actionbar);
        llduallaseralert.setVisibility(laser);
        // The mute button and icon are looked up inside the chosen panel in every orientation, so
        // the icon set below and the mute button given to AlertHelper belong to the visible panel.
        lldualradaralertmute = typface.findViewById(R.id.lldualradaralertmute);
        ivdualradaralert = typface.findViewById(R.id.ivdualradaralert);
        lldualliveverifyreport.setOnClickListener(AlertClickListners.livebuttonClickListner);
        llduallivenotthere.setOnClickListener(AlertClickListners.livebuttonClickListner);
        lldualradaralertmute.setOnClickListener(AlertClickListners.livebuttonClickListner);
        ivdualradaralert.setImageDrawable(drawable);

        updatefrequency();

        // One tag carrying the alert kind, frequency, the three buttons and signal strength is
        // shared by all three buttons, so whichever is pressed sees the same data.
        buttontags = new ButtonTags.LiveAlertButtontags(tag, alertFrequency, lldualliveverifyreport,
                tvduallivenotverify, llduallivenotthere, lldualradaralertmute, mapactivity, DUAL, signalStrength, "Android");

        lldualliveverifyreport.setTag(buttontags);
        llduallivenotthere.setTag(buttontags);
        lldualradaralertmute.setTag(buttontags);
        AlertHelper.setLlradaralertmute(lldualradaralertmute);
        // lockoutUI calls setAlertType(true), which only redraws direction and does not come back
        // here; setpreviousstate runs last so a stored vote or mute choice overrides the default
        // look set above.
        lockoutUiUpdate();
        lockoutUI();
        setpreviousstate();

    }

    /**
     * Creates a new dual alert or updates the one already shown.
     */
    public static void initalert(Intent playloadpacket, View radaralert, Context context, LinearLayout layoutforexpand, int orientation) {
        mapactivity = context;
        // Must be read before getExtraInformationFromIntent overwrites alertType. It tells a new
        // alert type from a refresh of the current one.
        final int prevalerttype = alertType;
        // layoutexpand and orientationvalidate are stored before any helper that reads them runs.
        layoutexpand = layoutforexpand;
        orientationvalidate = orientation;

        // Reads every extra into the static fields and may start distance polling.
        getExtraInformationFromIntent(playloadpacket);
        AlertHelper.startalertbars(false);

        Logger.d("layoutdec", "-->DualAlerts");

        // A nonzero alertType means the packet carries a live alert; otherwise only the GPS part
        // can be shown.
        if (alertType != 0) {

            // Views left unbound or stale by a recreated map are bound again, as for a new type.
            if (prevalerttype != alertType || radaralert.findViewById(R.id.llduallocationalert) != llduallocationalert) {
                // Stored before the history insert, so any nonzero threat id in the packet makes
                // insertdatatoalerthistory record a shared alert.
                prevthreatid = threatID;
                AlertHelper.finishhandler();//finishhandler
                initializeControl(radaralert);
                AlertHelper.validateMessageCenter(layoutforexpand, radaralert);
                // The container is expanded only when collapsed, so repeated alerts do not replay
                // the animation.
                if (layoutforexpand.getVisibility() == View.GONE) {
                    ViewAnimationUtils.expand(layoutforexpand);
                }
                if (Logger.isDebug())
                    Logger.d("layoutdec", "-->DualAlerts-->loop1");

                // A new type builds the full UI and writes both history entries once; the refresh
                // branch below writes nothing.
                setAlertType(false);
                insertdatatoalerthistory();
                insertgpsalertdatatoalerthistory();
            } else {
                Logger.d("layoutdec", "-->DualAlerts-->loop2");
                setAlertType(true);
                updatefrequency();
            }

            // Bars are redrawn on both branches because the strength comes fresh with every
            // packet.
            setSignalStrength();
        } else if (GPSAlertType != 0 && radaralert.findViewById(R.id.llduallocationalert) != llduallocationalert) {
            // A GPS-only alert on unbound or stale views binds them against the current layout
            // and hides the live panels it does not use.
            initializeControl(radaralert);
            lldualradaralert.setVisibility(View.GONE);
            llduallaseralert.setVisibility(View.GONE);
            AlertHelper.validateMessageCenter(layoutforexpand, radaralert);
            if (layoutforexpand.getVisibility() == View.GONE) {
                ViewAnimationUtils.expand(layoutforexpand);
            }
        }

        // Runs for live and GPS-only packets alike; lockoutUiUpdate itself does nothing while
        // alertType is zero.
        if (prevlockoutstatus != LiveAlertHelper.getlockedout()) {
            Logger.d("CombineAlertscreen", "Update Lockout UI" + prevlockoutstatus);
            prevlockoutstatus = LiveAlertHelper.getlockedout();
            lockoutUiUpdate();// update UI of lockout button
            lockoutUI();
        }

        // The GPS part is filled after the live part on every packet, not only for new types, so
        // its time text and distance are refreshed each time.
        if (GPSAlertType != 0) {

            if (Logger.isDebug())
                Logger.d("layoutdec", "-->DualAlerts-->loop3");
            llduallocationalert.setVisibility(View.VISIBLE);
            // Types 64 and 999 get their name and icon from the qualifiers and age; all other
            // types get them from the type alone.
            if (GPSAlertType == 64 || GPSAlertType == 999) {
                setImageUserReportedData();
            } else {
                setImageData();
            }
        }
    }

    /**
     * METHOD TO SET SIGNAL STRENGTH TO UI
     */
    private static void setSignalStrength() {
        Log.d("signalstrengthdual", "Signalstrength Dual" + signalStrength + "" + "  " + LiveAlertHelper.getlockedout());
        // With 31 as full scale, strength is mapped to 0 to 5 bars, rounding up: 16 gives 16/31*5
        // = 2.58, so 3 bars; 31 gives 5 and 0 gives none.
        int noofbars = (int) Math.ceil(signalStrength / 31.0 * 5.0); //calculating number of bars using signal strength
        LiveAlertHelper.setVolumeUI(noofbars, lldualVolumeData, mapactivity, LiveAlertHelper.getlockedout(), 1);
    }


    /**
     * get Extra information From Intent
     */
    public static void getExtraInformationFromIntent(final Intent intent) {
        // Missing int extras read as 0, so a packet without a GPS part leaves GPSAlertType at 0,
        // and one without a live part leaves alertType at 0.
        Bundle bundle = intent.getExtras();
        GPSAlertType = bundle.getInt(LBA_ALERT_TYPE.name());
        GpsAlertAge = bundle.getInt(LBA_THREAT_AGE.name());
        Log.d("GpsAlertAge","GpsAlertAge"+GpsAlertAge);

        // Coordinates and qualifiers are read only for user-reported types; for other types they
        // keep the values from an earlier packet and the zone is read instead.
        if (GPSAlertType == 64 || GPSAlertType == 999) {
            GPSAlertQualifier1 = intent.getExtras().getInt(THREAT_QUALIFIER_1.name());
            GPSAlertQualifier2 = intent.getExtras().getInt(THREAT_QUALIFIER_2.name());
            latitude = intent.getExtras().getDouble(LATITUDE.name());
            longitude = intent.getExtras().getDouble(LONGITUDE.name());
            // For example, qualifier 1 of 6 marks the threat as user reported, while 3 does not.
            isThreatUserReported = GPSAlertQualifier1 == 5 || GPSAlertQualifier1 == 8 ||  GPSAlertQualifier1 == 6 ||  GPSAlertQualifier1 == 7 ||  GPSAlertQualifier1 == 4;
        } else {
            GPSAlertTypeZone = bundle.getInt(LBA_ALERT_ZONE.name());
            isThreatUserReported = false;
        }
        threatID = intent.getExtras().getInt(THREAT_ID.name());
        threattime = intent.getExtras().getLong(LBA_ALERT_TIME.name());
        alertType = bundle.getInt(RADAR_ALERT_TYPE.name());
        signalStrength = bundle.getInt(RADAR_ALERT_STRENGTH.name());
        alertdirection = bundle.getInt(RADAR_ALERT_DIRECTION.name());
        // With no frequency extra, the last frequency stored in AlertHelper is reused, so a packet
        // that omits it keeps showing the earlier reading.
        if (intent.hasExtra(RADAR_ALERT_FREQUENCY.name())) {
            alertFrequency = bundle.getFloat(RADAR_ALERT_FREQUENCY.name());
            AlertHelper.setFrequency(alertFrequency);
        } else {
            alertFrequency = AlertHelper.getFrequency();
        }
        // On BLE devices the fresh false flag leaves the loop stopped; otherwise polling starts
        // again with one immediate post.
        pollingSpeedAndDistance = new AtomicBoolean(false);
        if (!BTManager.isBleDevice()) {
            startPollingSpeedAndDistanceToThreat();
        }
    }

    public static void setImageUserReportedData() {
        // The pair holds the alert name and a drawable resource id for the icon; the distance is
        // then drawn at once instead of waiting for the next polling tick.
        ButtonTags.GpsAlertInfo data = AlertGpsHelper.getUserAlertData(GPSAlertType, mapactivity, GPSAlertQualifier1, GPSAlertQualifier2, GpsAlertAge);

        setUpGPSAlertUI((String) data.first(), (int) data.second());
        AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvduallocationalertdistance);
    }

    /**
     * A function to set all logic related to GPS Alert
     */
    static void setUpGPSAlertUI(String alerttype, int drawable) {
        tvduallocationalert.setText(alerttype);
        // The colour is set on every call, so a reused view never keeps the colour of a previous
        // alert.
        if(GpsAlertAge == 0){
            tvduallocationalert.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
        }else{
            tvduallocationalert.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Redalert));
        }
        ivduallocationalert.setImageResource(drawable);

        // Elapsed time since the threat time; the time row is shown only for types 64 and 999.
        String timestring = DateTimeHelper.timetoSince(threattime);
        int visibility;

        if (GPSAlertType != 64 && GPSAlertType != 999) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        ivduallocationalerttop.setVisibility(visibility);
        tvduallocationalerttime.setVisibility(visibility);
        tvduallocationalerttime.setTypeface(TypefaceManager.typeface_roboto_regular(mapactivity));

        tvduallocationalerttime.setText(spanstring.setBoldSpan(timestring));

        lldualvote.setVisibility(View.VISIBLE);
        // Both GPS vote buttons share one tag holding the type, threat id and coordinates.
        ButtonTags.GpsButtonTags tag = new ButtonTags.GpsButtonTags(GPSAlertType, lldualverifyreport, lldualnotthere, mapactivity, threatID,latitude,longitude);
        lldualverifyreport.setTag(tag);
        lldualnotthere.setTag(tag);
        tvdualverify.setText(R.string.alert_verify);
        tvdualnotverify.setText(R.string.alert_verify_negative);

        // After a new type is bound, prevthreatid equals threatID, so the stored GPS vote choices
        // are applied; finishalert with the GPS tag sets it to 0, which skips them.
        if (prevthreatid == threatID) {
            setpreviousLbaState();
        }
    }


    /**
     * reset all gps Alerts
     */
    static void resetallGpsAlert() {
        // Shows the GPS panel and gives both GPS vote buttons the default background; called from
        // initializeControl, so mapactivity must already be set.
        llduallocationalert.setVisibility(View.VISIBLE);
        lldualnotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        lldualverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
    }

    /**
     * A function to start polling for Distance and speed to threat
     */
    public static void startPollingSpeedAndDistanceToThreat() {
        // Posts the runnable at once; it then reposts itself every second until the flag is
        // cleared.
        pollingSpeedAndDistance.set(true);
        postSpeedAndDistanceMessageHandler.post(runnable);
    }

    /**
     * A function to stop Polling for Distance and Speed to threat
     */
    public static void stopPollingSpeedAndDistanceToThreat() {
        Logger.i(CombineAlertScreens.TAG, "stopPollingSpeedAndDistanceToThreat");
        // The null check covers a stop requested before any intent has been read, when the flag
        // does not exist yet.
        if (pollingSpeedAndDistance != null) {
            pollingSpeedAndDistance.set(false);
        }
    }

    /**
     * A function to set All item value into gpsalert layout
     */
    public static void setImageData() {
        // Types other than 64 and 999 look up name and icon by type only.
        ButtonTags.GpsAlertInfo data = AlertGpsHelper.getGpsAlertData(GPSAlertType, mapactivity);
        setUpGPSAlertUI((String) data.first(), (int) data.second());
        AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvduallocationalertdistance);
    }

    public static void onconfigurationchange() {
        // Zeroing both types makes the next initalert treat the packet as a new type and bind the
        // views of the recreated layout; isconfigurechanged is passed to every later history
        // insert.
        alertType = 0;
        GPSAlertType = 0;
        isconfigurechanged = true;
    }

    public static void finishalert(Context context, LinearLayout layoutexpand, int alertTag) {
        mapactivity = context;
        // While both the GPS panel and a live panel are visible, alertTag 0 hides only the GPS part
        // and alertTag 1 hides only the live part. Otherwise the whole alert is closed, polling
        // stops and the bars finish.
        if ((llduallocationalert.getVisibility() == View.VISIBLE) && (llduallaseralert.getVisibility() == View.VISIBLE || lldualradaralert.getVisibility() == View.VISIBLE)) {

            // Both branches zero GPSAlertType and alertType, so the next packet for the part still
            // on screen is handled as a new type; only the GPS branch clears prevthreatid and
            // resets the GPS button state.
            if (alertTag == ConstantCodes.GPS_ALERT_TAG) {
                GPSAlertType = 0;
                prevthreatid = 0;
                alertType = 0;
                llduallocationalert.setVisibility(View.GONE);
                AlertHelper.resetLbaButtonstate();
                Logger.d("DUALALERTS", "GPS_ALERT_TAG");
            } else if (alertTag == ConstantCodes.LIVE_ALERT_TAG) {
                GPSAlertType = 0;
                alertType = 0;
                llduallaseralert.setVisibility(View.GONE);
                lldualradaralert.setVisibility(View.GONE);
                AlertHelper.resetLiveButtonstate();
                Logger.d("DUALALERTS", "LIVE_ALERT_TAG");
            }
        } else {
            prevthreatid = 0;
            GPSAlertType = 0;
            alertType = 0;
            Logger.d("DUALALERTS", "FINISH_TAG");
            // Collapses only when visible, so a second call does not animate again.
            if (layoutexpand.getVisibility() == View.VISIBLE) {
                ViewAnimationUtils.collapse(layoutexpand);
            }
            stopPollingSpeedAndDistanceToThreat();
            AlertHelper.finishalertbars();
        }
    }

    public static void resetalertids() {
        // Clears the stored alert state and stops polling without touching any view, so it can run
        // while the views are unbound.
        prevthreatid = 0;
        GPSAlertType = 0;
        alertType = 0;
        stopPollingSpeedAndDistanceToThreat();
    }


    /**
     * reset all live buttons button.
     */
    static void resetallliveAlerts() {

        // Shows both live panels, the vote row and the not-there button with default backgrounds,
        // and clears mute; setUpAlertUI later hides the panel and button the alert type does not
        // use.
        alertdirection = 0;
        llduallivevote.setVisibility(View.VISIBLE);
        llduallaseralert.setVisibility(View.VISIBLE);
        lldualradaralert.setVisibility(View.VISIBLE);
        llduallivenotthere.setVisibility(View.VISIBLE);
        llduallivenotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        lldualliveverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        AlertClickListners.resetmute(lldualradaralertmute, mapactivity);

    }

    public static void lockoutUiUpdate() {
        // Does nothing while no live alert is active.
        if (alertType != 0) {
            LiveAlertHelper.lockoutUiUpdate(lldualradaralertmute, llduallivenotthere, mapactivity, DUAL);
        }
    }

    static void resetallland() {
        // Applies the same vote-row defaults as resetallliveAlerts but leaves panel visibility and
        // direction alone; used after the landscape rebinding.
        llduallivevote.setVisibility(View.VISIBLE);
        llduallivenotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        lldualliveverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        AlertClickListners.resetmute(lldualradaralertmute, mapactivity);
    }

    static void setpreviousLbaState() {
        // A stored positive GPS vote marks that button and resets the other, and a stored negative
        // vote does the reverse; if both flags are set, the negative one is applied last and wins.
        if (AlertHelper.isVerifyreport()) {
            changeDrawable(lldualverifyreport, mapactivity.getDrawable(R.drawable.lockedout), lldualnotthere, mapactivity.getDrawable(R.drawable.votebutton));
        }

        if (AlertHelper.isNotverifyreport()) {
            changeDrawable(lldualnotthere, mapactivity.getDrawable(R.drawable.lockedout), lldualverifyreport, mapactivity.getDrawable(R.drawable.votebutton));
        }

    }


    static void setpreviousstate() {

        // A stored verify vote unmutes, a stored not-there vote marks its button and mutes, and a
        // stored mute choice mutes regardless of votes.
        if (AlertHelper.isLiveverifyreport()) {
            AlertClickListners.resetmute(lldualradaralertmute, mapactivity);
            changeDrawable(lldualliveverifyreport, mapactivity.getDrawable(R.drawable.lockedout), llduallivenotthere, mapactivity.getDrawable(R.drawable.votebutton));
        }

        if (AlertHelper.isLivenotverifyreport()) {
            changeDrawable(llduallivenotthere, mapactivity.getDrawable(R.drawable.lockedout), lldualliveverifyreport, mapactivity.getDrawable(R.drawable.votebutton));
            AlertClickListners.setmute(lldualradaralertmute, mapactivity);
        }

        if (AlertHelper.isMutebutton()) {
            AlertClickListners.setmute(lldualradaralertmute, mapactivity);
        }
    }

    static void lockoutUI() {
        // The name text is grey while locked out and red otherwise.
        if (LiveAlertHelper.getlockedout()) {
            tvdualradaralertname.setTextColor(Color.GRAY);
        } else {
            tvdualradaralertname.setTextColor(Color.RED);
        }
        setSignalStrength();
        // Redraws the arrows only while a live alert exists and the container is expanded;
        // setAlertType(true) plays no sound.
        if (alertType != 0) {
            if (layoutexpand.getVisibility() != View.GONE) {
                setAlertType(true);
            }
        }
    }

    static void changeDrawable(View original_element, Drawable originaldrawable, View disable_element, Drawable disabledrawable) {
        // The chosen button gets the given background and stops taking clicks; the other only gets
        // its background, so its clickable state stays as it was.
        original_element.setBackground(originaldrawable);
        original_element.setClickable(false);
        disable_element.setBackground(disabledrawable);
    }

    public static void updatefrequency() {
        try {
            Logger.d("updatefrequency", "Update UI" + alertFrequency);
            // The frequency is divided by 1000 and shown with three decimals, so 24150 becomes
            // 24.150 GHz; any exception, such as from an unbound text view, is printed and the
            // text stays unchanged.
            String x = String.format("%.3f", (alertFrequency / 1000)) + " GHz";
            tvdualradaralertfreq.setText(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void insertdatatoalerthistory() {
        double gpsalertlatitude, gpsalertlongitude;
        // Defaults to the current position and bearing; a shared alert replaces the position with
        // the start point of the current radar zone threat.
        gpsalertlatitude = CobraLocationManager.getInstance().getCurrentLocation().getLatitude();
        gpsalertlongitude = CobraLocationManager.getInstance().getCurrentLocation().getLongitude();
        double bearing = CobraLocationManager.getInstance().getCurrentLocation().getBearing();
        int AlertSource, isLaserAlert;
        // Source 3 is used for shared alerts, 0 with the laser flag for laser or ka names, and 1
        // for every other live alert.
        if (prevthreatid != 0) {
            AlertSource = 3;
            isLaserAlert = 0;
            gpsalertlatitude = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLatitude;
            gpsalertlongitude = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLongitude;
            Logger.d(TAG1, "Shared Alert " + gpsalertlatitude + gpsalertlongitude);
        } else {
            Logger.d(TAG1, "Live Alert " + gpsalertlatitude + gpsalertlongitude);
            if (threatname.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert)) || threatname.equalsIgnoreCase(mapactivity.getString(R.string.ka_alert))) {
                isLaserAlert = 1;
                AlertSource = 0;
            } else {
                isLaserAlert = 0;
                AlertSource = 1;
            }
        }
        // Both history methods store the mute state as an empty string.
        String muteEnabled = "";
        db.insertdata(prevthreatid, alertType, threatname, isLaserAlert, 0, 0, alertFrequency, signalStrength, AlertSource, gpsalertlatitude, gpsalertlongitude, bearing, muteEnabled, isconfigurechanged);
    }

    private static void insertgpsalertdatatoalerthistory() {
        // Only type 64 is written here, not 999, using the coordinates, qualifiers and age from
        // the intent and the user-reported name.
        if (GPSAlertType == 64) {
            String threatname;
            double gpsalertlatitude, gpsalertlongitude;
            gpsalertlatitude = latitude;
            gpsalertlongitude = longitude;
            double bearing = CobraLocationManager.getInstance().getCurrentLocation().getBearing();
            threatname = mapactivity.getResources().getString(R.string.User_Reported);
            String muteEnabled = "";
            db.insertdata(threatID, GPSAlertType, threatname, GpsAlertAge, GPSAlertQualifier1, GPSAlertQualifier2, 0, 0,
                    3, gpsalertlatitude, gpsalertlongitude, bearing, muteEnabled, isconfigurechanged);
        }

    }
}
