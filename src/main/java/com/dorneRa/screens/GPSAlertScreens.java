/*
 * Drives the on-screen location alert panel from alert intents, keeping all state in static
 * fields. initgpsalert copies the intent extras into those fields, then either refreshes the text
 * and image for the same threat or rebuilds the panel: it hides the radar and laser panels, binds
 * the location views, restores vote state, records history, expands the panel and plays a prompt
 * when the threat id has changed. Types 64 and 999 use the user-reported data path; all other
 * types use the zone path. While no Bluetooth device is connected, a handler re-posts a runnable
 * every second to refresh the distance until the polling flag is cleared.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.custom.spanstring;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ViewAnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class GPSAlertScreens {
    public static String TAG = "GPSAlertScreen";
    /**
     * Alert type read from the intent; 0 makes initgpsalert show nothing, and 64 or 999 select the
     * user-reported path throughout this class.
     */
    public static int GPSAlertType = 0;
    /**
     * A nonzero age colours the alert title red and zero colours it yellow; it also drives the age
     * bars through AlertHelper.
     */
    public static int AlertAge = 0;
    public static int GPSAlertTypeZone = 0;
    public static boolean mAlertFinished = false;
    public static int GPSAlertQualifier1 = 0;
    public static int GPSAlertQualifier2 = 0;
    public static int threatID;
    /**
     * Holds the id from before the current intent was read; equal ids tell initgpsalert and
     * initializeControl that the same threat is being shown again.
     */
    public static int prevthreatid;
    public static long threattime;
    /**
     * Read from the intent only for types 64 and 999; other types leave the last coordinates in
     * place.
     */
    public static double latitude;
    public static double longitude;
    public static TextView tvradaralertband = null;
    static LinearLayout llverifyreport;
    static LinearLayout llvote;
    static LinearLayout llnotthere;
    public static TextView tvverify = null;
    public static TextView tvnotverify = null;
    public static TextView tvlocationalerttime = null;
    public static Context mapactivity = null;
    public static boolean isThreatUserReported = false;
    /**
     * Both handlers bind to the looper of the thread that first loads this class.
     */
    public static Handler postSpeedAndDistanceMessageHandler = new Handler();
    public static Handler updateUI = new Handler();
    public static ImageView ivlocationalert = null, ivlocationalertborder = null, ivlocationalerttop = null, ivsingleverify = null, ivsinglenotverify = null;
    public static TextView tvlocationalert = null, txtGPSAlertSpeed = null, txtGpsSpeedUnit = null, tvlocationalertdistance = null;
    public static Button cancelButton = null;
    public static String threatname;


    /**
     * Drops the cached view references; initializeControl must run again before any setter that
     * uses these views.
     */
    public static void resetallid() {
        llverifyreport = null;
        llvote = null;
        llnotthere = null;
        ivsingleverify = null;
        ivsinglenotverify = null;
        tvradaralertband = null;
        tvverify = null;
        tvnotverify = null;
        tvlocationalerttime = null;
        tvlocationalertdistance = null;
        txtGpsSpeedUnit = null;
        txtGPSAlertSpeed = null;
        llverifyreport = null;
        ivlocationalert = null;
        ivlocationalertborder = null;
        ivlocationalerttop = null;
        tvlocationalert = null;
        txtGPSAlertSpeed = null;
        txtGpsSpeedUnit = null;
        llnotthere = null;
        llvote = null;

    }

    public static void initgpsalert(Intent intent, View radaralert, Context mapActivity, LinearLayout includelba, int orientation) {
        mapactivity = mapActivity;
        orientationvalidate = orientation;
        // Saved before the intent is read so the check below can tell a repeat of the same threat
        // from a new one.
        prevthreatid = threatID;
        getExtraInformationFromIntent(intent);
        AlertHelper.startalertbarsAge(AlertAge);
        if (GPSAlertType != 0) {
            // Only refreshes when the same threat arrives with no configuration change while the
            // panel is still visible, or when the current threat is the one marked cancelled; any
            // other case rebuilds the panel.
            if ( ((prevthreatid == threatID) && !isconfigurechanged && (includelba.getVisibility() != View.GONE)) || AlertHelper.getCancelThreatId() == AlertHelper.getCurrentThreatId()) {
                if (GPSAlertType == 64 || GPSAlertType == 999)
                    setImageUserReportedData();
                else
                    setImageData();

            } else {
                // Cleared here so one call to onconfigurationchange forces exactly one rebuild.
                isconfigurechanged = false;
                Logger.d("initgpsalert", "inside");
                AlertHelper.finishhandler();
                initializeControl(radaralert);
                AlertHelper.validateMessageCenter(includelba, radaralert);

                insertdatatoalerthistory();
                if (includelba.getVisibility() == View.GONE) {
                    ViewAnimationUtils.expand(includelba);
                }
                // The prompt plays only for a new threat id, so a rebuild caused by rotation or a
                // hidden panel stays silent.
                if (prevthreatid != threatID) {
                    CobraLocationManager.PlayLBAAlertPrompt(GPSAlertType, GPSAlertQualifier1, GPSAlertQualifier2);
                }
            }
        }
    }


    /**
     * Replaced with a fresh false flag for each intent that carries extras; the runnable reads
     * this field on every tick, so clearing it ends the loop.
     */
    public static AtomicBoolean pollingSpeedAndDistance;
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // With no context or a cleared flag, the runnable returns without re-posting, which
            // ends the loop.
            if (mapactivity != null && pollingSpeedAndDistance.get()) {
                try {

                    AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvlocationalertdistance);

                    // Re-posts itself every 1000 ms; an exception from the update skips this line,
                    // so polling also stops then.
                    postSpeedAndDistanceMessageHandler.postDelayed(this, 1000);
                } catch (Exception ignored) {
                }
            }
        }
    };


    /**
     * Vote views come from the outer alert view unless orientationvalidate is 2, in which case the
     * copies inside the location panel replace them.
     */
    private static void initializeControl(View radaralert) {
        LinearLayout llRadarAlert = radaralert.findViewById(R.id.llRadarAlert);
        llRadarAlert.setVisibility(View.GONE);
        LinearLayout llLaserAlert = radaralert.findViewById(R.id.llLaserAlert);
        llLaserAlert.setVisibility(View.GONE);
        View includegpslbalert = radaralert.findViewById(R.id.lllocationalert);
        includegpslbalert.setVisibility(View.VISIBLE);
        ivlocationalert = includegpslbalert.findViewById(R.id.ivlocationalert);
        tvlocationalert = includegpslbalert.findViewById(R.id.tvlocationalert);
        tvlocationalertdistance = includegpslbalert.findViewById(R.id.tvlocationalertdistance);
        llvote = radaralert.findViewById(R.id.llvote);
        llverifyreport = radaralert.findViewById(R.id.llverifyreport);
        llnotthere = radaralert.findViewById(R.id.llnotthere);
        tvnotverify = radaralert.findViewById(R.id.tvnotverify);
        tvlocationalerttime = includegpslbalert.findViewById(R.id.tvlocationalerttime);
        tvverify = radaralert.findViewById(R.id.tvverify);
        ivlocationalerttop = includegpslbalert.findViewById(R.id.ivlocationalerttop);
        ivlocationalertborder=includegpslbalert.findViewById(R.id.ivlocationalertborder);
        if(orientationvalidate==2)
        {
            llvote = includegpslbalert.findViewById(R.id.llvote);
            llverifyreport = includegpslbalert.findViewById(R.id.llverifyreport);
            llnotthere = includegpslbalert.findViewById(R.id.llnotthere);
            tvnotverify = includegpslbalert.findViewById(R.id.tvnotverify);
            tvverify =includegpslbalert.findViewById(R.id.tvverify);
        }
        ivsingleverify = radaralert.findViewById(R.id.ivsingleverify);
        ivsinglenotverify = radaralert.findViewById(R.id.ivsinglenotverify);
        llverifyreport.setOnClickListener(AlertClickListners.buttonClickListner);
        llnotthere.setOnClickListener(AlertClickListners.buttonClickListner);
        // resetall runs before setpreviousstate so that a vote already cast on the same threat is
        // reapplied over the default buttons.
        resetall();
        if (prevthreatid == threatID)
            setpreviousstate();
        if (GPSAlertType == 64 || GPSAlertType == 999)
            setImageUserReportedData();
        else
            setImageData();
        // Distance is polled here only when no Bluetooth device is connected.
        if (!BTData.isDeviceConnected())
            startPollingSpeedAndDistanceToThreat();

    }

    /**
     * Locks the button already pressed for this threat and gives the other one the normal vote
     * background; if neither report is set, both keep the defaults.
     */
    static void setpreviousstate() {
        if (AlertHelper.isVerifyreport())
            changeDrawable(llverifyreport, mapactivity.getDrawable(R.drawable.lockedout), llnotthere, mapactivity.getDrawable(R.drawable.votebutton));

        if (AlertHelper.isNotverifyreport())
            changeDrawable(llnotthere, mapactivity.getDrawable(R.drawable.lockedout), llverifyreport, mapactivity.getDrawable(R.drawable.votebutton));
    }

    /**
     * Only layout1 is made non-clickable; layout2 keeps whatever clickability it had.
     */
    static void changeDrawable(View layout1, Drawable orange, View layout2, Drawable red) {

        layout1.setBackground(orange);
        layout1.setClickable(false);
        layout2.setBackground(red);
    }

    /**
     * With no extras, every static keeps its previous value, including the polling flag.
     */
    private static void getExtraInformationFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            GPSAlertType = extras.getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
            AlertAge = extras.getInt(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name());
            if (Logger.isDebug())
                Log.d("LBA_THREAT_AGE", "LBA_THREAT_AGE" + AlertAge);
            if (GPSAlertType == 64 || GPSAlertType == 999) {
                GPSAlertQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
                GPSAlertQualifier2 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
                latitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LATITUDE.name());
                longitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LONGITUDE.name());
                // Qualifier1 values 4 through 8 mark the threat as user reported.
                isThreatUserReported = (GPSAlertQualifier1 == 5 || GPSAlertQualifier1 == 8 || GPSAlertQualifier1 == 6 || GPSAlertQualifier1 == 7 || GPSAlertQualifier1 == 4);
            } else {
                // Non-user-reported types carry a zone instead of qualifiers and coordinates.
                GPSAlertTypeZone = extras.getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
                isThreatUserReported = false;
            }
            threatID = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
            threattime = intent.getExtras().getLong(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name());
            // Set here, before initgpsalert compares it with the cancelled id.
            AlertHelper.setCurrentThreatId(threatID);

            // A loop left over from an earlier alert reads this field on its next tick and stops,
            // because the new flag starts false.
            pollingSpeedAndDistance = new AtomicBoolean(false);

        }

    }


    /**
     * Needs the flag created by getExtraInformationFromIntent; each call queues another runnable
     * that re-posts itself.
     */
    public static void startPollingSpeedAndDistanceToThreat() {
        pollingSpeedAndDistance.set(true);
        postSpeedAndDistanceMessageHandler.post(runnable);
    }

    /**
     * Only clears the flag, so an already queued run exits on its next tick rather than being
     * removed.
     */
    public static void stopPollingSpeedAndDistanceToThreat() {
        Logger.i(TAG, "stopPollingSpeedAndDistanceToThreat");
        if (pollingSpeedAndDistance != null) {
            pollingSpeedAndDistance.set(false);
        }
    }

    public static void setImageData() {

        // first() is the title text and second() is the drawable resource id, as the casts passed
        // to setUpAlertUI show.
        ButtonTags.GpsAlertInfo gpsAlertData = AlertGpsHelper.getGpsAlertData(GPSAlertType, mapactivity);
        setUpAlertUI((String) gpsAlertData.first(), (Integer) gpsAlertData.second());
        AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvlocationalertdistance);
    }

    static void setUpAlertUI(String alerttype, int receivealertId) {

        tvlocationalert.setText(alerttype);
        threatname=alerttype;
        AlertHelper.startalertbarsAge(AlertAge);
        if (AlertAge != 0) {
            tvlocationalert.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Redalert));
        } else {
            tvlocationalert.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
        }
        ivlocationalert.setImageResource(receivealertId);

        String since = DateTimeHelper.timetoSince(threattime);
        // The time row and top icon appear only for types 64 and 999.
        final int visibility = (GPSAlertType == 64 || GPSAlertType == 999) ? View.VISIBLE : View.GONE;
        ivlocationalerttop.setVisibility(visibility);
        tvlocationalerttime.setVisibility(visibility);
        tvlocationalerttime.setTypeface(TypefaceManager.typeface_roboto_regular(mapactivity));
        tvlocationalerttime.setText(spanstring.setBoldSpan(since));
        llvote.setVisibility(View.VISIBLE);
        // One shared tag carries the type, both buttons, the context, the threat id and the
        // coordinates, so the shared click listener can act on either button.
        Object tag1 = new ButtonTags.GpsButtonTags<>(GPSAlertType, llverifyreport, llnotthere, mapactivity, threatID, latitude, longitude);
        llverifyreport.setTag(tag1);
        llnotthere.setTag(tag1);
        tvverify.setText(R.string.alert_verify);
        tvnotverify.setText(R.string.alert_verify_negative);
    }

    /**
     * Set by onconfigurationchange and cleared on the next rebuild, in finishalert and in
     * resetalertids; the history insert also receives its value.
     */
    static boolean isconfigurechanged = false;

    public static void onconfigurationchange() {
        isconfigurechanged = true;
    }

    /**
     * Any exception stops the remaining teardown steps and is swallowed.
     */
    public static void finishalert(Context mapactivity1, LinearLayout includelba) {
        try {
            Logger.d("GPSAlert", "finish");

            isconfigurechanged = false;
            mapactivity = mapactivity1;
            prevthreatid=0;
            stopPollingSpeedAndDistanceToThreat();
            AlertHelper.finishalert(includelba);
            AlertHelper.resetcurrentId();
            AlertHelper.resetLbaButtonstate();
            // Cleared here, so the next alert starts with no sound recorded as played.
            soundPlayed = false;
            db.resetid();
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the distance update to updateUI's looper, so the view is changed there;
     * tvlocationalertdistance is read when the runnable runs, not when it is posted.
     */
    public static void updateLba(final Intent data) {
        Runnable runnable = new Runnable() {
            public void run() {
                AlertGpsHelper.updateDistance(data, mapactivity, tvlocationalertdistance);

            }
        };
        updateUI.post(runnable);
    }

    /**
     * Unlike setImageData, the lookup also gets both qualifiers and the age.
     */
    public static void setImageUserReportedData() {
        ButtonTags.GpsAlertInfo userAlertData = AlertGpsHelper.getUserAlertData(GPSAlertType, mapactivity,
                GPSAlertQualifier1, GPSAlertQualifier2, AlertAge);
        setUpAlertUI((String) userAlertData.first(), (Integer) userAlertData.second());
        AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvlocationalertdistance);
    }

    /**
     * Restores the default vote icons, backgrounds and the visibility of the not-there button
     * before any saved state is applied.
     */
    private static void resetall() {
        ivsingleverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_voteup));
        ivsinglenotverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity,R.drawable.ic_votedown));
        llnotthere.setVisibility(View.VISIBLE);
        llnotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        llverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
    }

    /**
     * Fires the verify button's listener and its tag as a tap would; if the button is null, the
     * exception is ignored.
     */
    public static void setrealclick() {
        try {
            llverifyreport.callOnClick();
        } catch (Exception ignored) {
        }
    }

    public static void setfalseclick() {
        try {
            llnotthere.callOnClick();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the rebuild flag and stops polling without hiding the panel.
     */
    public static void resetalertids()
    {
        isconfigurechanged=false;
        prevthreatid=0;
        stopPollingSpeedAndDistanceToThreat();
    }
    static AlertHistoryDb db = new AlertHistoryDb();

    /**
     * Only type 64 is written to history; 999 and zone types are not recorded. The heading is the
     * bearing of the current location.
     */
    private static void insertdatatoalerthistory() {
        if (GPSAlertType == 64) {
            double gpslatitude = latitude;
            double gpslongitude = longitude;
            double gpshead = CobraLocationManager.getInstance().getCurrentLocation().getBearing();
            String type = mapactivity.getResources().getString(R.string.User_Reported);
            db.insertdata(threatID, GPSAlertType, type, AlertAge, GPSAlertQualifier1, GPSAlertQualifier2, 0, 0, 3, gpslatitude, gpslongitude, gpshead, "", isconfigurechanged);
        }
    }
    static boolean soundPlayed = false;
    /**
     * Overwritten by each initgpsalert call; a value of 2 selects the vote views inside the
     * location panel.
     */
    static int orientationvalidate=1;

}
