/*
 * Runs one alert panel at a time inside an expandable layout, holding nearly all of its state in
 * static fields that every caller shares. Detector alerts come in as Intents through initalert,
 * which reads the extras and then either refreshes the panel already shown or rebuilds it with
 * initializeControl and setUpAlertUI. Shared alerts from the map come through liveAlertFromMap,
 * which reads the current radar zone threat object instead and starts a one-second Handler loop
 * that updates the distance to the threat. The view fields must be bound by initializeControl
 * before setUpAlertUI, lockoutUI or the layout-weight helpers touch them. finishalert clears the
 * alert type, stops polling and resets the sound and history state, and each newly built alert is
 * written to the alert history database.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.custom.spanstring;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.dorneRa.utils.ViewAnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class Alertscreens {
    /**
     * Saved as ALERT_TAG by savealertIntent when a map alert starts, so the stored intent can be
     * told apart from other alert sources.
     */
    public static final int LIVE_ALERT_MAP_TAG = 4;
    private static final String TAG = "AlertScreens";
    private static final String TAG1 = "AlertHistory";
    /**
     * alertFrequency through alertdirection hold the latest alert's values, copied from intent
     * extras or from the threat object; the UI methods read these fields rather than taking them
     * as arguments.
     */
    public static float alertFrequency;
    public static int alertType;
    public static int verificationtype;
    public static int signalStrength;
    public static int alertdirection;
    public static ImageView ivradaralert;
    public static ImageView ivsingleverify, ivsinglenotverify;
    /**
     * Display name of the current alert, set by setAlertType or liveAlertFromMap;
     * insertdatatoalerthistory saves it and compares it with the laser and Ka strings to pick the
     * history type.
     */
    public static String threatname = "";
    public static View layoutalert;
    /**
     * Context that every entry point sets first; strings, drawables and prompts are resolved
     * through it, so it must be set before any UI method runs.
     */
    public static Context mapactivity;
    /**
     * Stays null until liveAlertFromMap creates it; stopPollingSpeedAndDistanceToThreat checks for
     * null, but startPollingSpeedAndDistanceToThreat needs it to exist.
     */
    public static AtomicBoolean pollingSpeedAndDistance;
    /**
     * Last lockout state initalert acted on; when LiveAlertHelper reports a different state, the
     * lockout UI is redrawn and this value is updated.
     */
    static boolean prevlockoutstatus;
    /**
     * threatID holds the previous map threat record id during liveAlertFromMap, so it can be
     * compared with the new prevthreatid; threatQualifier1 is the band qualifier used for prompts
     * and history.
     */
    static int threatID, threatQualifier1;
    static int count = 0;
    static Intent alertintent = null;
    /**
     * Makes sure each alert plays one prompt; finishalert and the end-of-map-alert branch set it
     * back to false.
     */
    static boolean soundPlayed = false;
    public TextView txtSpeed = null;
    public CobraApplication mainApp = null;
    /**
     * Built when the class loads, so it posts to the looper of the thread that first loads this
     * class.
     */
    public static Handler postSpeedAndDistanceMessageHandler = new Handler();
    /**
     * Each tick recomputes the distance from the device to the threat's start point and refreshes
     * the distance text. It reposts itself after 1000 ms only while the flag is true, so clearing
     * the flag ends the loop at the next tick.
     */
    public static Runnable runnable = new Runnable() {
        public void run() {
            if (pollingSpeedAndDistance.get()) {
                ThreatObject object = RadarZoneData.getCurrentRadarZoneThreatObject();
                if (object != null) {
                    Location location = CobraLocationManager.getInstance().getCurrentLocation();
                    double distance = ThreatGrid.calculateDistance(
                            object.m_ThreatVector.startLatitude,
                            object.m_ThreatVector.startLongitude,
                            location.getLatitude(),
                            location.getLongitude()
                    );
                    // Saves the computed distance for the rest of the app; when the vector's
                    // endLatitude is 0, zero is stored instead.
                    CobraLocationManager.metersToLBAThreat = object.m_ThreatVector.endLatitude == 0 && object.m_ThreatVector.endLatitude == 0 ? 0 : distance;
                    Logger.d("Rdistance", "distance " + CobraLocationManager.metersToLBAThreat);
                }
                // Runs even when there is no current threat object, so the text shows the last
                // stored distance.
                AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvlivealertdistance);
                postSpeedAndDistanceMessageHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Static references into the current alert layout, bound by initializeControl and
     * setUpAlertUI; they outlive any one layout until resetallid clears them.
     */
    public static TextView tvverify, tvnotverify, tvradaralertpos, tvradaralertfreq, tvradaralertname, tvradaralerttime, tvlivealertdistance;
    private static LinearLayout llnotthere, llverifyreport, llvote, llLaserAlert, llRadarAlert, llLocationAlert, llfrequency, llradarinfo, llradaralertmute, llarrows, llVolumeData;

    /**
     * Drops every view reference so a discarded layout is not kept alive. After this, the alert
     * views must be bound again by initializeControl before the UI methods can use them.
     */
    public static void resetallid() {
        tvradaralertband = null;
        tvverify = null;
        tvnotverify = null;
        tvradaralertpos = null;
        tvradaralertfreq = null;
        tvradaralertname = null;
        tvradaralerttime = null;
        tvlivealertdistance = null;
        ivradaralert = null;
        ivsingleverify = null;
        ivsinglenotverify = null;
        llradaralertmute = null;
        llarrows = null;
        llVolumeData = null;
        llverifyreport = null;
        llradarinfo = null;
        llfrequency = null;
        llRadarAlert = null;
        llLaserAlert = null;
        llLocationAlert = null;
        llnotthere = null;
        llvote = null;
    }

    /**
     * Shows the band icon, the arrows and the position text, then hands the arrow drawing for
     * alertdirection to LiveAlertHelper. Any exception is swallowed, so unbound views do not stop
     * the caller.
     */
    static void setbanddirection(Drawable rdrawalert, String alerttype) {
        try {
            ivradaralert.setVisibility(View.VISIBLE);
            llarrows.setVisibility(View.VISIBLE);
            tvradaralertpos.setVisibility(View.VISIBLE);
            LiveAlertHelper.setbanddirection(rdrawalert, mapactivity, llarrows, ivradaralert, tvradaralertpos,
                    alertdirection, alerttype);
        } catch (Exception e) {
        }
    }


    /**
     * Last alert type shown from the map; a nonzero value lets liveAlertFromMap notice when the
     * alert ends. initalert declares a local variable with the same name, so it does not change
     * this field.
     */
    private static int prevalerttype = 0;

    /**
     * Gets the display info for alertType and records the name and qualifier. With update true it
     * only redraws the direction; with false it builds the whole panel in "Laser" or "Live" mode
     * and may play a prompt.
     */
    private static void setAlertType(boolean update) {
        ButtonTags.LiveAlertInfo r = LiveAlertHelper.getLiveAlertInfo(alertType, mapactivity);
        String alerttype = r.getAlerttype();
        threatname = alerttype;
        int threatsoundtype = r.getThreatsoundtype();
        int threatqualifier1 = r.getThreatqualifier1();
        threatQualifier1 = threatqualifier1;

        long prevplaytime = LiveAlertHelper.getPrevsoundtime();
        // A prompt plays only on a full build, when none has played for this alert yet, and when
        // either LiveAlertHelper.seconds have passed since the last prompt or both the sound type
        // and the qualifier differ from the last ones. For example, a new qualifier with the same
        // sound type inside that window plays nothing.
        if (!soundPlayed && !update && (((System.currentTimeMillis() - prevplaytime > LiveAlertHelper.seconds) || ((threatsoundtype != LiveAlertHelper.getThreatsoundtype()) &&
                (threatqualifier1 != LiveAlertHelper.getThreatqualifier1()))))) {
            CobraLocationManager.PlayLBAAlertPrompt(threatsoundtype, threatqualifier1, 0);
            LiveAlertHelper.setPrevsoundtime(System.currentTimeMillis());
            LiveAlertHelper.setThreatqualifier1(threatqualifier1);
            LiveAlertHelper.setThreatsoundtype(threatsoundtype);
            soundPlayed = true;
        }
        Drawable rdrawalert = r.getDrawable();
        String tvverify = r.getTvverify();
        String tvnotverify = r.getTvnotverify();
        if (update) {
            setbanddirection(rdrawalert, alerttype);
        } else {
            if (alerttype.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert))) {
                setUpAlertUI(alerttype, alertFrequency, rdrawalert, tvverify, tvnotverify, "Laser");
            } else {
                setUpAlertUI(alerttype, alertFrequency, rdrawalert, tvverify, tvnotverify, "Live");
            }
            setbanddirection(rdrawalert, alerttype);
        }
    }

    /**
     * Mode value given to the button tags and to LiveAlertHelper.lockoutUiUpdate; it is never
     * changed here.
     */
    static int SINGLE = 0;
    /**
     * Age of the alert: 0 gives yellow styling and any other value gives red. initalert sets it to
     * 1, map alerts take m_c1, and insertdatatoalerthistory sets it again for live alerts.
     */
    static int alertAge = 0;

    /**
     * Entry point for detector alerts. It reads the extras, stops any map distance polling, sets
     * the age bars, and then either updates or rebuilds the panel when alertType is nonzero. Last,
     * it refreshes the lockout UI if the lockout state has changed.
     */
    public static void initalert(Intent intent, View radaralert, Context context, LinearLayout layoutexpand, int tag) {
        mapactivity = context;
        alertintent = intent;
        alertAge = 1;
        Alertscreens.layoutexpand = layoutexpand;
        // Keeps the type from before the extras overwrite alertType, so the update-or-rebuild
        // check can compare the two.
        int prevalerttype = alertType;
        // Hides the map-only top icons and the time text; a map alert may have left them visible.
        radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.GONE);
        radaralert.findViewById(R.id.ivlaseralerttop).setVisibility(View.GONE);
        radaralert.findViewById(R.id.tvradaralerttime).setVisibility(View.GONE);
        radaralert.findViewById(R.id.llfrequency).setVisibility(View.VISIBLE);
        radaralert.findViewById(R.id.tvradaralerttime).setVisibility(View.GONE);

        getExtraInformationFromIntent(intent);
        // A detector alert takes the panel over from any map alert, so the distance loop must
        // stop.
        stopPollingSpeedAndDistanceToThreat();
        if (LiveAlertHelper.getlockedout())
            AlertHelper.startlockoutbar();
        else
            AlertHelper.startalertbarsAge(alertAge);
        if (alertType != 0) {
            // Because && binds tighter than ||, a close threat always takes the update path.
            // Otherwise the update path needs the same type, an expanded panel and no pending
            // configuration change.
            if ((prevalerttype == alertType) && layoutexpand.getVisibility() != View.GONE && !isconfigurechanged || AlertHelper.isIsCloseThreat()) {
                Logger.d(TAG, "Update UI");
                updatefrequency();
                setSignalStrength();
                setAlertType(true);
            } else {
                // Rebuild path: the views are bound first because validateMessageCenter,
                // setSignalStrength and setAlertType all use them. History is inserted last, after
                // setAlertType has set threatname.
                isconfigurechanged = false;
                AlertHelper.finishhandler();
                initializeControl(radaralert);
                AlertHelper.validateMessageCenter(layoutexpand, radaralert);
                if (layoutexpand.getVisibility() == View.GONE)
                    ViewAnimationUtils.expand(layoutexpand);
                setSignalStrength();
                Logger.d(TAG, "Create UI");
                setAlertType(false);
                insertdatatoalerthistory();
            }
        }
        // The lockout redraw runs on both paths and also when alertType is 0, because a lockout
        // change has to show even without a new alert.
        if (prevlockoutstatus != LiveAlertHelper.getlockedout()) {
            Logger.d("CombineAlertscreen", "Update Lockout UI"+prevlockoutstatus);
            prevlockoutstatus = LiveAlertHelper.getlockedout();
            lockoutUiUpdate();
            lockoutUI();
        }
    }

    static int prevthreatid = 0;

    /**
     * Ends the current alert: it clears the type, ids and button state, collapses the layout
     * through AlertHelper, stops polling and lets the next alert play a prompt again. A null
     * layout falls back to the one saved by the last entry point.
     */
    public static void finishalert(Context context, LinearLayout layoutexpand) {
        mapactivity = context;
        alertType = 0;
        prevthreatid = 0;
        isconfigurechanged = false;
        AlertHelper.resetcurrentId();
        AlertHelper.resetLiveButtonstate();
        if (layoutexpand == null)
            layoutexpand = Alertscreens.layoutexpand;
        AlertHelper.finishalert(layoutexpand);
        stopPollingSpeedAndDistanceToThreat();
        soundPlayed = false;
        db.resetid();
    }

    /**
     * Lighter reset than finishalert: it clears the configuration flag and the previous map threat
     * id and stops polling, but leaves the alert type and the layout alone.
     */
    public static void resetalertids() {
        isconfigurechanged = false;
        prevthreatid = 0;
        stopPollingSpeedAndDistanceToThreat();
    }

    /**
     * A missing int extra is read as 0, so an intent without a type gives alertType 0 and nothing
     * is drawn. A missing frequency reuses the last one stored in AlertHelper, and a null bundle
     * leaves every field as it was.
     */
    private static void getExtraInformationFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            alertType = bundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
            signalStrength = bundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
            Log.d("signalStrength", "DIR" + signalStrength);
            alertdirection = bundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name());
            if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())) {
                alertFrequency = bundle.getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
                AlertHelper.setFrequency(alertFrequency);
            } else {
                alertFrequency = AlertHelper.getFrequency();
            }
            Logger.d("RadarAlert Signal Strength", "AlertScreens data " + signalStrength);
            Logger.d(TAG, "getExtraInformationFromIntent: " + alertFrequency);
        }
    }

    /**
     * Alert history store shared by every alert; finishalert resets its id.
     */
    static AlertHistoryDb db = new AlertHistoryDb();

    public static TextView tvradaralertband;
    /**
     * Set by onconfigurationchange after the layout is recreated; it forces the next alert down
     * the rebuild path and is cleared once that rebuild starts.
     */
    static boolean isconfigurechanged = false;

    /**
     * Fills the panel for one of three modes: "Laser", "Live" or "Map". It picks the laser or
     * radar container, binds the per-container views, sets the texts, sizes and button tags, and
     * then restores the vote and mute state. Any exception is printed and the rest of the setup is
     * skipped.
     */
    private static void setUpAlertUI(String alerttype, float frequency, Drawable rdrawalert, String tvverify1, String tvnotverify1, String AlertType) {
        try {
            View v;
            int laservisibility;
            int radarvisibility;
            if (alerttype.equals(mapactivity.getString(R.string.laser_alert))) {
                v = llLaserAlert;
                laservisibility = View.VISIBLE;
                radarvisibility = View.GONE;
            } else {
                v = llRadarAlert;
                laservisibility = View.GONE;
                radarvisibility = View.VISIBLE;
            }
            llradaralertmute = v.findViewById(R.id.llradaralertmute);
            llradaralertmute.setVisibility(View.VISIBLE);
            llLocationAlert.setVisibility(View.GONE);
            llLaserAlert.setVisibility(laservisibility);
            tvradaralerttime = v.findViewById(R.id.tvradaralerttime);
            tvlivealertdistance = v.findViewById(R.id.tvlivealertdistance);
            llradarinfo = v.findViewById(R.id.llradarinfo);
            // In landscape the vote and band views are bound again from the chosen container. In
            // portrait the ones from initializeControl are kept and the live vote icons are set.
            if (!Utility.isPortraitOrientation(CobraApplication.getAppContext())) {
                llvote = v.findViewById(R.id.llvote);
                llverifyreport = v.findViewById(R.id.llverifyreport);
                llnotthere = v.findViewById(R.id.llnotthere);
                tvnotverify = v.findViewById(R.id.tvnotverify);
                tvverify = v.findViewById(R.id.tvverify);
                tvradaralertband = v.findViewById(R.id.tvradaralertband);
                llradaralertmute = v.findViewById(R.id.llradaralertmute);
                resetallland();
            } else {
                ivsingleverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_copspotted_live));
                ivsinglenotverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_lokedout_live));
                llLaserAlert.setVisibility(laservisibility);
            }
            // In Live mode, Ka and the listed camera alert names hide the not-there button.
            if ((alerttype.equals(mapactivity.getString(R.string.ka_alert)) || alerttype.equals(mapactivity.getString(R.string.multa_ct_alert))
                    || alerttype.equals(mapactivity.getString(R.string.multa_cd_alert)) || alerttype.equals(mapactivity.getString(R.string.strelka_alert))
                    || alerttype.equals(mapactivity.getString(R.string.gatso_alert))) && AlertType.equalsIgnoreCase("Live"))
                llnotthere.setVisibility(View.GONE);
            tvradaralertname = v.findViewById(R.id.tvradaralertname);
            if (AlertType.equals("Laser")) {
                changelaseralert();
                tvradaralertname.setText(alerttype);
            }
            if (AlertType.equals("Live"))
                changeradaralert();
            tvradaralertband.setText(alerttype);
            tvverify.setText(tvverify1);
            tvnotverify.setText(tvnotverify1);

            // The band text size defaults to _20sdp. The two multa names use _9sdp in Map mode or
            // _11sdp otherwise, and strelka or gatso change it to _13sdp only in Map mode.
            float textsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._20sdp);
            boolean flag = false;

            if (AlertType.equals("Map")) {
                flag = true;
                tvverify.setText(mapactivity.getResources().getString(R.string.alert_verify));
                ivsingleverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_voteup));
                ivsinglenotverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_votedown));
                changesharedradaralert();
            } else {
                tvradaralerttime.setVisibility(View.GONE);
                tvlivealertdistance.setVisibility(View.GONE);
                llradaralertmute.setVisibility(View.VISIBLE);
            }

            if (alerttype.equals(mapactivity.getString(R.string.multa_ct_alert)) || alerttype.equals(mapactivity.getString(R.string.multa_cd_alert))) {
                if (flag)
                    textsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._9sdp);
                else
                    textsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._11sdp);
            }
            if ((alerttype.equals(mapactivity.getString(R.string.strelka_alert)) || alerttype.equals(mapactivity.getString(R.string.gatso_alert)))) {
                if (flag)
                    textsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._13sdp);
            }
            tvradaralertband.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            llRadarAlert.setVisibility(radarvisibility);

            ivradaralert = v.findViewById(R.id.ivradaralert);
            ivradaralert.setImageDrawable(rdrawalert);
            // One tag object is shared by all three buttons, so the common click listener sees the
            // same mode, frequency, views and strength whichever button is tapped.
            ButtonTags.LiveAlertButtontags buttontag = new ButtonTags.LiveAlertButtontags<>(AlertType, alertFrequency, llverifyreport, tvnotverify, llnotthere, llradaralertmute,
                    mapactivity, SINGLE, signalStrength, "Android");
            llverifyreport.setTag(buttontag);
            llnotthere.setTag(buttontag);
            llradaralertmute.setTag(buttontag);
            llradaralertmute.setOnClickListener(AlertClickListners.livebuttonClickListner);
            llverifyreport.setOnClickListener(AlertClickListners.livebuttonClickListner);
            llnotthere.setOnClickListener(AlertClickListners.livebuttonClickListner);
            AlertHelper.setLlradaralertmute(llradaralertmute);
            updatefrequency();
            // Map alerts skip the lockout redraw, so the detector lockout state does not restyle a
            // shared alert.
            if (!AlertType.equals("Map")) {
                lockoutUiUpdate();
                lockoutUI();
            }
            // Map alerts restore saved vote and mute state only when the threat id is unchanged,
            // so votes for one shared threat do not carry over to another; live alerts always
            // restore it.
            if (AlertType.equals("Map")) {
                if (prevthreatid == threatID)
                    setpreviousstate();
            } else
                setpreviousstate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the lockout look: a gray name and a lockout bar when locked out, otherwise a yellow
     * (age 0) or red name and age bars. It then refreshes strength and, if an alert is showing and
     * the panel is expanded, redraws the direction. Errors are ignored.
     */
    static void lockoutUI() {
        try {
            if (LiveAlertHelper.getlockedout()) {
                tvradaralertname.setTextColor(Color.GRAY);
                AlertHelper.startlockoutbar();
            } else {
                if (alertAge == 0)
                    tvradaralertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
                else
                    tvradaralertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Redalert));
                AlertHelper.startalertbarsAge(alertAge);
            }
            setSignalStrength();
            if (alertType != 0) {
                if (layoutexpand.getVisibility() != View.GONE)
                    setAlertType(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Kept so finishalert and lockoutUI can reach the layout without being passed it.
     */
    static LinearLayout layoutexpand = null;

    public static void onconfigurationchange() {
        isconfigurechanged = true;
    }

    /**
     * Binds every view from the inflated alert layout and attaches the shared listener to the two
     * vote buttons; setUpAlertUI attaches the mute listener later. It ends with resetall, so each
     * rebuild starts from default visibility and backgrounds.
     */
    private static void initializeControl(View radaralert) {
        Logger.i(TAG, "CL: initializeControl");
        llLocationAlert = radaralert.findViewById(R.id.lllocationalert);
        llLocationAlert.setVisibility(View.GONE);
        llRadarAlert = radaralert.findViewById(R.id.llRadarAlert);
        llRadarAlert.setVisibility(View.GONE);
        llLaserAlert = radaralert.findViewById(R.id.llLaserAlert);
        ivradaralert = radaralert.findViewById(R.id.ivradaralert);
        llarrows = radaralert.findViewById(R.id.llarrows);
        tvradaralertband = radaralert.findViewById(R.id.tvradaralertband);
        llVolumeData = radaralert.findViewById(R.id.llVolumeData);
        tvradaralertfreq = radaralert.findViewById(R.id.tvradaralertfreq);
        tvradaralertname = radaralert.findViewById(R.id.tvradaralertname);
        llvote = radaralert.findViewById(R.id.llvote);
        llverifyreport = radaralert.findViewById(R.id.llverifyreport);
        llradarinfo = radaralert.findViewById(R.id.llradarinfo);
        llnotthere = radaralert.findViewById(R.id.llnotthere);
        tvnotverify = radaralert.findViewById(R.id.tvnotverify);
        tvverify = radaralert.findViewById(R.id.tvverify);
        tvradaralertpos = radaralert.findViewById(R.id.tvradaralertpos);
        llfrequency = radaralert.findViewById(R.id.llfrequency);
        llverifyreport.setOnClickListener(AlertClickListners.livebuttonClickListner);
        llnotthere.setOnClickListener(AlertClickListners.livebuttonClickListner);
        llradaralertmute = radaralert.findViewById(R.id.llradaralertmute);
        ivsingleverify = radaralert.findViewById(R.id.ivsingleverify);
        ivsinglenotverify = radaralert.findViewById(R.id.ivsinglenotverify);
        tvlivealertdistance = radaralert.findViewById(R.id.tvlivealertdistance);
        tvradaralerttime = radaralert.findViewById(R.id.tvradaralerttime);

        resetall();
    }

    /**
     * Puts the panel back to its radar defaults: info weight 1, frequency shown, time and distance
     * hidden, vote and not-there shown with plain vote backgrounds, mute cleared. It also sets
     * alertdirection to 0.
     */
    private static void resetall() {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) llradarinfo.getLayoutParams();
        p.weight = 1.0f;
        alertdirection = 0;
        llfrequency.setVisibility(View.VISIBLE);
        tvradaralerttime.setVisibility(View.GONE);
        tvlivealertdistance.setVisibility(View.GONE);
        llvote.setVisibility(View.VISIBLE);
        llnotthere.setVisibility(View.VISIBLE);
        tvradaralertname.setText("Radar");
        llnotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        llverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        AlertClickListners.resetmute(llradaralertmute, mapactivity);
    }

    /**
     * Landscape form of resetall for the views rebound in setUpAlertUI; errors are ignored.
     */
    private static void resetallland() {
        try {
            llvote.setVisibility(View.VISIBLE);
            llnotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
            llverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
            AlertClickListners.resetmute(llradaralertmute, mapactivity);
        } catch (Exception e) {
        }
    }

    private static void setSignalStrength() {
        // Without the Escort flag the strength is the detector's ASCII digit, which setVolumeUI
        // turns into bars.
        int strength = signalStrength;
        if (UartService.isIsEscortflag()) {
            Logger.d("RadarAlert Signal Strength", "AlertScreens setSignalStrength " + signalStrength);
            // A strength in the range 0..31 is scaled to 1..5 bars and rounded up. For example 31
            // gives 5, 16 gives ceil(2.58) = 3, 1 gives 1, and 0 gives 0. The cast before dividing
            // keeps the fraction.
            strength = (int) Math.ceil((double) signalStrength / 31 * 5);
        }
        // Lockout state and age go along with the strength, so the bars can be styled to match the
        // alert state.
        LiveAlertHelper.setVolumeUI(strength, llVolumeData, mapactivity, LiveAlertHelper.getlockedout(), alertAge);
    }

    /**
     * Orientation recorded when a map alert arrives.
     */
    static int prevOrientation = 0;

    /**
     * Entry point for shared alerts taken from the current radar zone threat. It maps the threat
     * to a name, icon and mode, rebuilds the panel when the threat, age or layout has changed, and
     * otherwise only refreshes it. It plays one prompt per alert and finishes the alert once the
     * type falls back to 0. Any exception, such as a null threat object, ends the method silently.
     */
    public static void liveAlertFromMap(Context context, View radaralert, LinearLayout layoutexpand, Intent intent) {
        try {
            mapactivity = context;
            layoutalert = radaralert;
            Alertscreens.layoutexpand = layoutexpand;
            // Copies the old id before prevthreatid is replaced, so the check below can tell
            // whether the threat changed.
            threatID = prevthreatid;
            int prevalertage = Alertscreens.alertAge;
            prevOrientation = Utility.Orientation(CobraApplication.getAppContext());
            alertintent = intent;
            signalStrength = RadarZoneData.getCurrentRadarZoneThreatObject().m_Threatfrequency;
            alertType = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatType;
            prevthreatid = RadarZoneData.getCurrentRadarZoneThreatObject().m_RecordID;
            Alertscreens.alertAge = RadarZoneData.getCurrentRadarZoneThreatObject().m_c1;
            AlertHelper.setCurrentThreatId(prevthreatid);
            String alertname = "NA", tvverify = "NA", tvnotverify = "NA", AlertType = null;
            tvverify = mapactivity.getResources().getString(R.string.cop_spotted);
            tvnotverify = mapactivity.getResources().getString(R.string.alert_verify_negative);

            Drawable rdrawalert = null;
            threatQualifier1 = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatQualifier1;
            long time = RadarZoneData.getCurrentRadarZoneThreatObject().m_DateTime;
            // A type of 0 skips the build and leaves only the end-of-alert check below.
            if (alertType != 0) {

                // Saves "init" and the intent with tag 4 to the alert-state preferences before the
                // panel is built.
                initAndFinishAlert(context, "init");
                savealertIntent(intent, LIVE_ALERT_MAP_TAG, context);
                String alerttime = DateTimeHelper.timetoSince(time);
                Logger.d("LiveAlerttime", alerttime);
                AlertType = CobraApplication.getAppContext().getString(R.string.shared_radar);
                // Qualifiers 0 to 3 and 5 to 11 each pick a radar band name; 4 picks laser. The
                // icon is yellow when alertAge is 0 and red otherwise. Only qualifiers 0, 1 and 2
                // also show the time text, and an unmatched qualifier leaves the name as "NA" and
                // no icon.
                if (threatQualifier1 == 0) {
                    alertname = mapactivity.getString(R.string.x_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                    radaralert.findViewById(R.id.tvradaralerttime).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 1) {
                    alertname = mapactivity.getString(R.string.k_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                    radaralert.findViewById(R.id.tvradaralerttime).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 2) {
                    alertname = mapactivity.getString(R.string.ka_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                    radaralert.findViewById(R.id.tvradaralerttime).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 3) {
                    alertname = mapactivity.getString(R.string.ku_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 5) {
                    alertname = mapactivity.getString(R.string.pop_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 6) {
                    alertname = mapactivity.getString(R.string.vg2_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 7) {
                    alertname = mapactivity.getString(R.string.robot_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 8) {
                    alertname = mapactivity.getString(R.string.strelka_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 9) {
                    alertname = mapactivity.getString(R.string.multa_cd_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 10) {
                    alertname = mapactivity.getString(R.string.multa_ct_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 11) {
                    alertname = mapactivity.getString(R.string.gatso_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    radaralert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 4 || alertType == 69) {
                    alertname = mapactivity.getString(R.string.laser_alert);
                    AlertType = CobraApplication.getAppContext().getString(R.string.shared_laser);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_red_white);
                    radaralert.findViewById(R.id.ivlaseralerttop).setVisibility(View.VISIBLE);
                }
                // Type 69 forces the laser name, icon and mode even when the qualifier matched a
                // radar band above.
                if (alertType == 69) {
                    alertname = mapactivity.getString(R.string.laser_alert);
                    if (alertAge == 0)
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_yellow_white);
                    else
                        rdrawalert = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_red_white);
                    radaralert.findViewById(R.id.ivlaseralerttop).setVisibility(View.VISIBLE);
                    AlertType = CobraApplication.getAppContext().getString(R.string.shared_laser);
                }
                // Rebuilds when the threat id, the age, the configuration or the collapsed state
                // has changed, unless this threat is the one the user cancelled. For example, the
                // same threat moving from age 1 to 0 is rebuilt to switch from red to yellow.
                if ((threatID != prevthreatid || alertAge != prevalertage || isconfigurechanged || layoutexpand.getVisibility() == View.GONE) && AlertHelper.getCancelThreatId() != AlertHelper.getCurrentThreatId()) {
                    Logger.d("liveAlertFromMap", "   Inside");
                    isconfigurechanged = false;
                    AlertHelper.finishhandler();
                    AlertHelper.startalertbarsAge(alertAge);
                    prevalerttype = alertType;
                    try {
                        initializeControl(radaralert);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        AlertHelper.validateMessageCenter(layoutexpand, radaralert);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setSignalStrength();
                    setUpAlertUI(alertname, signalStrength, rdrawalert, tvverify, tvnotverify, "Map");
                    // Map alerts show the icon without direction arrows or position text.
                    ivradaralert.setVisibility(View.VISIBLE);
                    llarrows.setVisibility(View.GONE);
                    tvradaralertpos.setVisibility(View.GONE);
                    tvradaralertname.setText(AlertType);
                    if (layoutexpand.getVisibility() == View.GONE)
                        ViewAnimationUtils.expand(layoutexpand);
                    // A fresh flag starts false; startPollingSpeedAndDistanceToThreat then sets it
                    // true and posts the first tick.
                    pollingSpeedAndDistance = new AtomicBoolean(false);
                    changesharedradaralert();
                    startPollingSpeedAndDistanceToThreat();
                    threatname = alertname;
                    insertdatatoalerthistory();
                } else {
                    Logger.d("liveAlertFromMap", "   update");
                    setSignalStrength();
                    changesharedradaralert();
                }
                // Runs on both paths, so the elapsed time, the name and its age color are
                // refreshed on every call.
                AlertHelper.startalertbarsAge(alertAge);
                tvradaralerttime.setTypeface(TypefaceManager.typeface_roboto_regular(mapactivity));
                tvradaralerttime.setText(spanstring.setBoldSpan(alerttime));
                tvradaralertname.setText(AlertType);
                if (alertAge == 0)
                    tvradaralertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
                else
                    tvradaralertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Red));
            }
            if (!soundPlayed && alertType != 0) {
                CobraLocationManager.PlayLiveFromMapAlertPrompt(alertType, threatQualifier1, 0);
                soundPlayed = true;
            }
            // A zero type after a shown map alert means the shared alert has ended. It records
            // "finish", runs finishalert and resets the type and sound state.
            if (alertType == 0 && prevalerttype != 0) {
                Logger.d("liveAlertFromMap", "finish");
                prevthreatid = 0;
                initAndFinishAlert(context, "finish");
                finishalert(CobraApplication.getAppContext(), layoutexpand);
                prevalerttype = 0;
                soundPlayed = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves the alert phase ("init" or "finish"); commit writes it before the method returns.
     */
    static void initAndFinishAlert(Context context, String status) {
        Utility.getAlertStatePreference(context)
                .edit()
                .putString("ALERT_INITIAL", status)
                .commit();

    }

    /**
     * Stores the intent as a URI string, and then the tag, with two separate synchronous commits.
     */
    static void savealertIntent(Intent intent, int tag, Context context) {
        Utility.getAlertStatePreference(context)
                .edit()
                .putString("ALERT_INTENT", intent.toUri(100))
                .commit();

        Utility.getAlertStatePreference(context)
                .edit()
                .putInt("ALERT_TAG", tag)
                .commit();
    }

    public static void mute() {
        AlertClickListners.muteDetector(mapactivity);
    }

    /**
     * Passes the current buttons to LiveAlertHelper only while an alert is showing; errors are
     * ignored.
     */
    public static void lockoutUiUpdate() {
        try {
            if (alertType != 0) {
                LiveAlertHelper.lockoutUiUpdate(llradaralertmute, llnotthere, mapactivity, SINGLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores button state from AlertHelper flags. A verify report gives verify the locked-out
     * look and clears mute; a not-there report gives not-there that look and sets mute; the mute
     * flag alone sets mute.
     */
    static void setpreviousstate() {
        if (AlertHelper.isLiveverifyreport()) {
            AlertClickListners.resetmute(llradaralertmute, mapactivity);
            changeDrawable(llverifyreport, mapactivity.getDrawable(R.drawable.lockedout), llnotthere, mapactivity.getDrawable(R.drawable.votebutton));
        }
        if (AlertHelper.isLivenotverifyreport()) {
            changeDrawable(llnotthere, mapactivity.getDrawable(R.drawable.lockedout), llverifyreport, mapactivity.getDrawable(R.drawable.votebutton));
            AlertClickListners.setmute(llradaralertmute, mapactivity);
        }
        if (AlertHelper.isMutebutton())
            AlertClickListners.setmute(llradaralertmute, mapactivity);
    }

    /**
     * Only v1 is made unclickable; v2 gets a new background but keeps whatever clickable state it
     * had.
     */
    static void changeDrawable(View v1, Drawable d1, View v2, Drawable d2) {
        v1.setBackground(d1);
        v1.setClickable(false);
        v2.setBackground(d2);
    }

    /**
     * Map layout: band weight 0.6 and info weight 2.8 in landscape or 3.2 in portrait. Time and
     * distance are shown, mute and frequency hidden. Errors are ignored.
     */
    static void changesharedradaralert() {
        try {
            LinearLayout.LayoutParams pradaralertband = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
            tvradaralertband.setLayoutParams(pradaralertband);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) llradarinfo.getLayoutParams();
            if (!Utility.isPortraitOrientation(CobraApplication.getAppContext()))
                p.weight = 2.8f;
            else
                p.weight = 3.2f;
            tvradaralerttime.setVisibility(View.VISIBLE);
            tvlivealertdistance.setVisibility(View.VISIBLE);
            llradaralertmute.setVisibility(View.GONE);
            llfrequency.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Laser layout: the info weight becomes 1.8 in landscape or 2 in portrait.
     */
    static void changelaseralert() {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) llradarinfo.getLayoutParams();
        if (!Utility.isPortraitOrientation(CobraApplication.getAppContext()))
            p.weight = 1.8f;
        else
            p.weight = 2f;
    }

    /**
     * Live radar layout: band weight 3 and info weight 1 in portrait or 0.8 in landscape.
     */
    static void changeradaralert() {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) llradarinfo.getLayoutParams();
        LinearLayout.LayoutParams pradaralertband = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
        tvradaralertband.setLayoutParams(pradaralertband);
        if (Utility.isPortraitOrientation(CobraApplication.getAppContext()))
            p.weight = 1f;
        else
            p.weight = .8f;
    }

    /**
     * The flag must already exist; post runs the first tick right away, and the runnable then
     * repeats every second.
     */
    public static void startPollingSpeedAndDistanceToThreat() {
        pollingSpeedAndDistance.set(true);
        postSpeedAndDistanceMessageHandler.post(runnable);
    }

    /**
     * Simulates taps through the shared listener, so they act like real button presses; the call
     * is ignored if the view is not bound.
     */
    public static void setrealclick() {
        try {
            llverifyreport.callOnClick();
        } catch (Exception e) {
        }
    }

    public static void setfalseclick() {
        try {
            llnotthere.callOnClick();
        } catch (Exception e) {
        }
    }

    /**
     * Only clears the flag; a tick already queued still runs but does not repost.
     */
    public static void stopPollingSpeedAndDistanceToThreat() {
        Logger.i(TAG, "stopPollingSpeedAndDistanceToThreat");
        if (pollingSpeedAndDistance != null)
            pollingSpeedAndDistance.set(false);
    }

    /**
     * Divides by 1000 and adds " GHz", so a stored 24150 is shown as "24.150 GHz". String.format
     * uses the default locale, so the decimal mark can be a comma.
     */
    public static void updatefrequency() {
        try {
            Logger.d("updatefrequency", "Update UI" + alertFrequency);
            String temp = String.format("%.3f", alertFrequency / 1000) + " GHz";
            tvradaralertfreq.setText(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current alert to history. Shared alerts (nonzero prevthreatid) use type 3 and the
     * threat's start coordinates; live alerts use the device position, with type 0 and age 1 for
     * laser or Ka, or type 1 and age 0 otherwise. The bearing always comes from the device, and
     * the changed alertAge also affects later coloring.
     */
    private static void insertdatatoalerthistory() {
        double lat = CobraLocationManager.getInstance().getCurrentLocation().getLatitude();
        double longitude = CobraLocationManager.getInstance().getCurrentLocation().getLongitude();
        double bearing = CobraLocationManager.getInstance().getCurrentLocation().getBearing();

        // history type: 3 shared alert, 0 laser or Ka live alert, 1 other live alert
        int type = 1;
        if (prevthreatid != 0) {
            type = 3;
            lat = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLatitude;
            longitude = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLongitude;
            Logger.d(TAG1, "Shared Alert " + lat + longitude);
        } else {
            Logger.d(TAG1, "Live Alert " + lat + longitude);
            if (threatname.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert)) || threatname.equalsIgnoreCase(mapactivity.getString(R.string.ka_alert))) {
                alertAge = 1;
                type = 0;
            } else {
                alertAge = 0;
            }
        }
        db.insertdata(prevthreatid, alertType, threatname, alertAge, threatQualifier1, 0, alertFrequency, signalStrength, type, lat, longitude, bearing, "", isconfigurechanged);
    }

}
