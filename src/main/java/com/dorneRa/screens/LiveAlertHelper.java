/*
 * Builds the content of the live radar and laser alert card. It turns a detector alert code into a
 * title, icon and toast texts, sets the direction arrow, mute button, volume bars and lockout
 * state, and checks whether a threat lies near a stored locked-out alert. getLiveAlertInfo,
 * setbanddirection and lockoutUiUpdate all read getlockedout, which reads the last active radar
 * alert from AlertDisplayScreenSelector, so that alert must be current before they run. The
 * helper's fields and top-level methods are static, so the sound fields hold one value shared by
 * every caller. lockoutUiUpdate edits the mute and verify views and then hands off to Alertscreens
 * or CombineAlertScreens, depending on the callfrom value.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.builder.RadarAlertsBuilder;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.model.RadarAlertLockedDB;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.List;

public class LiveAlertHelper {
    /**
     * Direction codes compared against alertdirection in setbanddirection. Codes 3, 4 and 5 share
     * the side arrow, and codes 0 and 7 show no arrow.
     */
    public static final byte DOWN_ARROW = 2;
    public static final byte FOUR_WAYS = 6;
    public static final byte NO_ARROW1 = 0;
    public static final byte NO_ARROW_SUPPORTED = 7;
    public static final byte SIDE_ARROW = 5;
    public static final byte SIDE_DOWN_ARROW = 4;
    public static final byte SIDE_UP_ARROW = 3;
    public static final byte UP_ARROW = 1;
    static String TAG = "LiveAlert";
    static int seconds = (10 * ConstantCodes.milliseconds);
    /**
     * Sound type, qualifier and last sound time are plain static fields, so every caller reads and
     * overwrites one shared value. The getters and setters below only read and write these fields.
     */
    public static long threatsoundtype;
    public static long threatqualifier1;
    public static long prevsoundtime;
    /**
     * Inclusive bounds of the volume bar loop, so setVolumeUI and setVolumeUIAlertHistory each
     * draw six bars, indices 0 to 5.
     */
    static int volumeMin = 0, volumeMax = 5 ;
    /**
     * Values for the callfrom argument of lockoutUiUpdate.
     */
    static int DUAL=1 , SINGLE=0;
    public  static long getThreatsoundtype() {
        return threatsoundtype;
    }

    public  static void setThreatsoundtype(long threatsoundtype) {
        LiveAlertHelper.threatsoundtype = threatsoundtype;
    }

    public  static long getThreatqualifier1() {
        return threatqualifier1;
    }

    public  static void setThreatqualifier1(long threatqualifier1) {
        LiveAlertHelper.threatqualifier1 = threatqualifier1;
    }

    public  static long getPrevsoundtime() {
        return prevsoundtime;
    }

    public static void setPrevsoundtime(long prevsoundtime) {
        LiveAlertHelper.prevsoundtime = prevsoundtime;
    }

    /**
     * Maps a detector alert code to the content of the live alert card: title, icon, positive and
     * negative toast texts, and a group code with a threatType. The group code is 69 for the laser
     * cases and 66 for the radar cases. Icons switch to lock or grey versions when getlockedout()
     * is true. Codes with no card, including the default, fall out of the switch and get the title
     * NA with a null icon.
     */
    public static ButtonTags.LiveAlertInfo getLiveAlertInfo(int alertType, Context mapactivity) {
        int threatType = 0;
        Drawable brandTitle;
        String toastTextPositive, toastTextnegative , titleText;
        // These two defaults reach only the NA result at the end, because every case that returns
        // overwrites them.
        toastTextPositive = mapactivity.getResources().getString(R.string.alert_verify);
        toastTextnegative =mapactivity.getResources().getString(R.string.alert_verify_negative);
        // other iRad detectors show the 2020 alert as a speed laser alert
        if(DetectorData.isiRadOther() && alertType == 73){
            // The remap runs before the switch, so the 73 case below runs only when isiRadOther()
            // is false; otherwise the 76 case handles it.
            alertType = 76;
        }
        switch (alertType) {

            case 73:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_2020_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_2020_ALERT");
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                // Laser Alert
                titleText = mapactivity.getString(R.string.laser_alert);
                // The laser cases share one shape: the four-way icon, or its lock version when
                // locked out, the cop_spotted and toast_locked texts, group 69 and threatType 0.
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.toast_locked);
                threatType = 0;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        69,
                        threatType);

            case 66:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_PROLASER_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_PROLASER_ALERT");
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                // Laser Alert
                titleText = mapactivity.getString(R.string.laser_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.toast_locked);
                threatType = 0;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        69,
                        threatType);

            case 71:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_PROLASER_III_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_PROLASER_III_ALERT");
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                // Laser Alert
                titleText = mapactivity.getString(R.string.laser_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.toast_locked);
                threatType = 0;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        69,
                        threatType);

            // This case is also reached by code 73 on other iRad detectors, through the remap
            // before the switch.
            case 76:
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                // Laser Alert
                titleText = mapactivity.getString(R.string.laser_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.toast_locked);
                threatType = 0;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        69,
                        threatType);

            case 74:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_ULTRALATE_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_ULTRALATE_ALERT");
                Logger.i(TAG,"CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                // Laser Alert
                titleText = mapactivity.getString(R.string.laser_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.toast_locked);
                threatType = 0;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        69,
                        threatType);

            // This case only logs and then breaks to the NA result. Codes 77, 69, 79, 83, 82, 87
            // and the default case behave the same way.
            case 98:

                Logger.i(TAG,"CL: txtAlertTitle.setText = "+ mapactivity.getString(R.string.spector_alert));
                break;

            case 88:

                Logger.i(TAG,"CL: txtAlertTitle.setText = "+ mapactivity.getString(R.string.x_alert));
                // The radar cases pick the grey icon when locked out and the red and white one
                // otherwise, and they return group 66.
                brandTitle =(getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                titleText = mapactivity.getString(R.string.x_alert);
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.toast_locked);
                // This radar case and code 75 use the toast_locked negative text. The other radar
                // cases keep alert_verify_negative.
                threatType = 0;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case 86:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.vg2_alert));
                titleText = mapactivity.getString(R.string.vg2_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                // threatType differs for each radar case while the group code stays 66. For
                // example, this case gives 6, code 65 gives 2 and code 75 gives 1.
                threatType = 6;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case 65:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.ka_alert));
                titleText = mapactivity.getString(R.string.ka_alert);
                // The icon in this case does not depend on getlockedout().
                brandTitle = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 2;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case 77:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_AMATA_ALERT setBackgroundResource = R.drawable.laser_g");
                break;

            case 81:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_STALKER_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                // Laser Alert
                titleText = mapactivity.getString(R.string.laser_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.toast_locked);
                threatType = 0;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        69,
                        threatType);

            case 114:
                Logger.i(TAG,"CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.robot_alert));
                titleText = mapactivity.getString(R.string.robot_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 7;

                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case 115:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_STRELKA_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG,"CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.strelka_alert));
                titleText = mapactivity.getString(R.string.strelka_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 8;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            // The int argument can be negative. This case returns the same title, icon choice and
            // threatType 8 as code 115.
            case -120:
                Logger.i(TAG,"CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.strelka_alert));
                titleText = mapactivity.getString(R.string.strelka_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 8;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case -119:
                Logger.i(TAG,"CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.multa_cd_alert));
                titleText = mapactivity.getString(R.string.multa_cd_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 9;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case -118:
                Logger.i(TAG,"CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.multa_ct_alert));
                titleText = mapactivity.getString(R.string.multa_ct_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 10;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case -117:
                Logger.i(TAG,"CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.gatso_alert));
                titleText = mapactivity.getString(R.string.gatso_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 11;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case 80:
                Logger.i(TAG,"CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.pop_alert));
                titleText = mapactivity.getString(R.string.pop_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 5;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case 85:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.ku_alert));
                titleText = mapactivity.getString(R.string.ku_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.alert_verify_negative);
                threatType = 3;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case 75:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + mapactivity.getString(R.string.k_alert));
                titleText = mapactivity.getString(R.string.k_alert);
                brandTitle = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white));
                toastTextPositive = mapactivity.getResources().getString(R.string.cop_spotted);
                toastTextnegative = mapactivity.getResources().getString(R.string.toast_locked);
                threatType = 1;
                return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                        66,
                        threatType);

            case 69:
                Logger.i(TAG,"CL: setBackgroundResource = R.drawable.ev_g");
                break;

            case 79:
                Logger.i(TAG,"CL: setBackgroundResource = (R.drawable.rh_green");
                break;
            case 83:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_LISD_LASER_ALERT setBackgroundResource = R.drawable.laser_g");
                break;
            case 82:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_TRAIN_APPROACHING_ALERT setBackgroundResource = R.drawable.rr_green");
                break;
            case 87:
                Logger.i(TAG,"CL: DIR_IRAD_MOB_VOLTAGE_WARNING_ALERT setBackgroundResource = R.drawable.vw_r");
                break;

            default:
                Logger.i(TAG,"CL: default case");
                break;

        }

        // alerts without a live alert card
        titleText = "NA";
        // Callers get a null icon here, with threatType still 0 and the alert_verify and
        // alert_verify_negative toast texts set at the start.
        brandTitle = null;
        return new ButtonTags.LiveAlertInfo<>(titleText, brandTitle, toastTextPositive, toastTextnegative,
                66,
                threatType);

    }

    /**
     * Sets up the brand icon and the direction arrow for an alert. When
     * UartService.isIsEscortflag() is false, the arrow block is hidden and the background shows
     * brandTitle. Otherwise the direction picks an arrow drawable and a position text. Unless a
     * no-arrow case hides everything, the arrow is shown and the background hidden. When locked
     * out this flips: the background shows a lock icon and the arrow and text are hidden.
     */
    static void setbanddirection(Drawable brandTitle, Context mapactivity, LinearLayout llarrows, ImageView background, TextView txaralertpos, int alertdirection, String titleText) {
        background.setVisibility(View.VISIBLE);
        llarrows.setVisibility(View.VISIBLE);
        txaralertpos.setVisibility(View.VISIBLE);
        // When needToHideData is true, the arrow block stays as the no-arrow case left it. The
        // value visible stays GONE for any direction that does not set it.
        boolean needToHideData = false;
        int visible = View.GONE;
       String alertPos = mapactivity.getResources().getString(R.string.alert_ahead);
        Drawable innerarrow = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_up); //arrows
        ImageView arrowiv = llarrows.findViewById(R.id.ivarrowpos);
        LinearLayout llinner = llarrows.findViewById(R.id.llarrowsinner);
        TextView txralertposition = llarrows.findViewById(R.id.tvradaralertpos);
        // This is the weight of the inner arrow layout: 0.6 normally and 1 for the four-way icon.
        float fiveways = .6f;
        // With the flag false the method ends here, so none of the direction handling applies.
        if (!UartService.isIsEscortflag()) {
            llarrows.setVisibility(View.GONE);
            background.setImageDrawable(brandTitle);
            return;
        }
        // A direction outside 0 to 7, such as 8, matches no case. needToHideData stays false and
        // visible stays GONE, so the arrow is hidden while the ahead text is still set.
        switch (alertdirection) {
            case FOUR_WAYS:
                fiveways = 1f;
                innerarrow = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways));
                // The four-way icon has no single position, so its position text is hidden.
                txralertposition.setVisibility(View.GONE);
                visible = View.VISIBLE;
                break;
            case UP_ARROW: //1
                innerarrow = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_up_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_up));
                alertPos = mapactivity.getResources().getString(R.string.alert_ahead);
                visible = View.VISIBLE;
                break;

            case DOWN_ARROW: //2
                innerarrow = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_down_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_down));
                alertPos = mapactivity.getResources().getString(R.string.alert_behind);
                visible = View.VISIBLE;
                break;
            case SIDE_UP_ARROW://3
            case SIDE_DOWN_ARROW://4
            case SIDE_ARROW://5
                innerarrow = (getlockedout()?AppCompatResources.getDrawable(mapactivity, R.drawable.ic_side_lock):AppCompatResources.getDrawable(mapactivity, R.drawable.ic_side));
                alertPos = mapactivity.getResources().getString(R.string.alert_side);
                visible = View.VISIBLE;
                break;
            case NO_ARROW1://0
                needToHideData = true;
                llarrows.setVisibility(View.GONE);
                // INVISIBLE keeps the icon's space in the layout. When locked out, the block below
                // makes the icon visible again with the lock drawable.
                background.setVisibility(View.INVISIBLE);
                // a locked out alert still shows its lock icon
                if (getlockedout()){
                    needToHideData = false;
                }

                break;
            case NO_ARROW_SUPPORTED://7
                needToHideData = true;
                llarrows.setVisibility(View.GONE);
                // Unlike NO_ARROW1, this case keeps the brand icon visible.
                background.setImageDrawable(brandTitle);
                if (getlockedout()){
                    needToHideData = false;
                }
                break;

        }
        if (!needToHideData){
            // For NO_ARROW1 and NO_ARROW_SUPPORTED reached while locked out, visible is still
            // GONE, so no arrow shows.
            arrowiv.setVisibility(visible);
            txralertposition.setText(alertPos);
            arrowiv.setImageDrawable(innerarrow);
            // The cast requires llinner to sit in a LinearLayout. Setting the edited params back
            // makes the new weight take effect.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llinner.getLayoutParams();
            layoutParams.weight = fiveways;
            llinner.setLayoutParams(layoutParams);
            // The arrow replaces the brand icon unless the alert is locked out.
            background.setVisibility(View.GONE);
            if (getlockedout()){
                background.setVisibility(View.VISIBLE);
                arrowiv.setVisibility(View.GONE);
                txralertposition.setVisibility(View.GONE);
                // The lock icon is chosen by comparing the title with the laser title string.
                // titleText must therefore be non-null and must match the title getLiveAlertInfo
                // gives laser alerts.
                if(titleText.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert))){
                    brandTitle = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_fourways_lock);
                }else {
                    brandTitle = (AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_grey));
                }
                background.setImageDrawable(brandTitle);

            }


        }

    }

    /**
     * Shows a short custom toast, centered with a 50 px y offset. The level goes to the image
     * through setImageLevel, so a level-aware drawable can choose what to draw, and text fills the
     * label. The inflated layout must contain the ids image and text.
     */
    static void toastAlertAction(int level, String text, Context mapactivity) {
        LayoutInflater layoutInflater = (LayoutInflater) mapactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.toast_alert_action, null, false);

        // set icon via setImageLevel()
        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageLevel(level);

        // set text
        TextView textView = view.findViewById(R.id.text);
        textView.setText(text);

        Toast toast = new Toast(mapactivity);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }

    /**
     * Any exception, such as one from a null view, is printed and not rethrown, so the calling UI
     * update carries on.
     */
    static void changeDrawable(View view, Drawable drawableID) {
        try {
            view.setBackground(drawableID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setmute and resetmute form a pair. Each sets the label, icon and inner background of the
     * mute button, either to the muted gray look or to the normal look.
     */
    static void setmute(LinearLayout mute, Context mapactivity) {
        ImageView imageView = mute.findViewById(R.id.ivmute);
        TextView tvMuteButton = mute.findViewById(R.id.tvmute);
        tvMuteButton.setText(mapactivity.getString(R.string.alert_muted));
        imageView.setImageDrawable(mapactivity.getDrawable(R.drawable.ic_muted));
        changeDrawable(mute.findViewById(R.id.llradaralertmuteinner), mapactivity.getDrawable(R.drawable.mutecornergray));
    }

    /**
     * Restores the unmuted label, icon and mutecorner background. lockoutUiUpdate also calls this
     * when leaving lockout.
     */
    static void resetmute(LinearLayout mute, Context mapactivity) {
        ImageView imageView = mute.findViewById(R.id.ivmute);
        TextView tvMuteButton = mute.findViewById(R.id.tvmute);
        tvMuteButton.setText(mapactivity.getString(R.string.alert_mute));
        imageView.setImageDrawable(mapactivity.getDrawable(R.drawable.ic_mute));
        changeDrawable(mute.findViewById(R.id.llradaralertmuteinner), mapactivity.getDrawable(R.drawable.mutecorner));

    }

    /**
     * Returns true only when the last active radar alert has a nonzero alertType and its lockedout
     * flag is set. An alertType of 0 counts as no alert and gives false.
     */
    public static boolean getlockedout() {

        return (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0)
                ? AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout : false;
    }

    /**
     * Rebuilds the volume meter from scratch as bottom-aligned bars, each 5 dp wide. Heights grow
     * by index from 22 to 35 dp while top margins shrink from 32 to 19 dp. Bars with an index
     * below the volume level are filled and the rest are gray. Locked out uses white fills;
     * otherwise colorCode 1 gives white and any other code gives yellow. An exception ends the
     * rebuild and is ignored, leaving the bars added so far.
     */
    public static void setVolumeUI(int volumeStatus, LinearLayout volumellLayout, Context mapActivity, boolean lockedout, int colorCode) {
        Log.e("SetVolume", volumeStatus + "");
        try {
            int status = 0;
            // A zero volume is raised to 1 before any mapping, so it still lights one bar.
            if (volumeStatus == 0) {
                volumeStatus = 1;
            }
            // Clearing first makes repeated calls replace the meter rather than append to it.
            volumellLayout.removeAllViews();
            for (int i = volumeMin; i <= volumeMax; i++) {
                View child = LayoutInflater.from(mapActivity).inflate(R.layout.row_volume_view, null);
                int margeinwidth = 0, margeinHeight = 0;
                // Sizes use the density of CobraApplication.currentContext, not of mapActivity.
                int weightWidth = convertDpToPixel(5f, CobraApplication.currentContext);
                int weightMargin = convertDpToPixel(4f, CobraApplication.currentContext);
                // Index 5 matches no case, so its height and top margin stay at 0.
                switch (i) {
                    case 0:
                        margeinHeight = convertDpToPixel(32f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(22f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(4f, CobraApplication.currentContext);
                        break;
                    case 1:
                        margeinHeight = convertDpToPixel(29f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(25f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(4f, CobraApplication.currentContext);

                        break;
                    case 2:
                        margeinHeight = convertDpToPixel(26f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(29f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(4f, CobraApplication.currentContext);
                        break;
                    case 3:
                        margeinHeight = convertDpToPixel(22f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(32f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(4f, CobraApplication.currentContext);

                        break;
                    case 4:
                        margeinHeight = convertDpToPixel(19f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(35f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(4f, CobraApplication.currentContext);
                        break;
                }
                // The constructor takes width then height, so margeinwidth is the bar height and
                // weightWidth its width. weightMargin spaces the bars on the right.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(weightWidth, margeinwidth);
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, margeinHeight, weightMargin, 0);
                child.setLayoutParams(layoutParams);
                // without an Escort detector the volume arrives as an ASCII digit
                if (!UartService.isIsEscortflag()) {
                    // Values 49 to 53 map onto 1 to 5, and other values pass through. For example,
                    // 51 gives status 3 and fills bars 0 to 2.
                    switch (volumeStatus) {
                        case 49:
                            status = 1;
                            break;
                        case 50:
                            status = 2;
                            break;
                        case 51:
                            status = 3;
                            break;
                        case 52:
                            status = 4;
                            break;
                        case 53:
                            status = 5;
                            break;
                        default:
                            status = volumeStatus;
                            break;
                    }
                } else {
                    status = volumeStatus;
                }
                if (lockedout) {

                    // The test i < status lights status bars counting from 0. Status 5 fills five
                    // of the six and leaves index 5 gray, and status 6 or more fills all of them.
                    if (i < status) {
                        child.setBackgroundResource(R.drawable.tools_white_background);
                    } else {
                        child.setBackgroundResource(R.drawable.tools_volume_bg_gray);

                    }

                } else {
                    if (i < status) {
                        if (colorCode == 1) {
                            child.setBackgroundResource(R.drawable.tools_volume_bg_white);
                        } else {
                            child.setBackgroundResource(R.drawable.ic_volume_yellow);

                        }
                    } else {
                        child.setBackgroundResource(R.drawable.tools_volume_bg_gray);

                    }
                }
                volumellLayout.addView(child);
            }
        } catch (Exception exp) {

        }
    }
    /**
     * Draws the same meter as setVolumeUI at a smaller size: 2 dp bars, 7 to 15 dp tall, spaced 3
     * dp apart. With isHome the top margins are kept, as on the live screen. Otherwise only the
     * right margin is set. Exceptions are ignored in the same way.
     */
    public static void setVolumeUIAlertHistory(int volumeStatus, LinearLayout volumellLayout, Context mapActivity, boolean lockedout, int colorCode,boolean isHome) {
        Log.e("SetVolume", volumeStatus + "");
        try {
            int status = 0;
            if (volumeStatus == 0) {
                volumeStatus = 1;
            }
            volumellLayout.removeAllViews();
            for (int i = volumeMin; i <= volumeMax; i++) {
                View child = LayoutInflater.from(mapActivity).inflate(R.layout.row_volume_view, null);
                int margeinwidth = 0, margeinHeight = 0;
                int weightWidth = convertDpToPixel(2f, CobraApplication.currentContext);
                int weightMargin = convertDpToPixel(3f, CobraApplication.currentContext);
                switch (i) {
                    case 0:
                        margeinHeight = convertDpToPixel(32f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(7f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(3f, CobraApplication.currentContext);
                        break;
                    case 1:
                        margeinHeight = convertDpToPixel(29f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(9f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(3f, CobraApplication.currentContext);

                        break;
                    case 2:
                        margeinHeight = convertDpToPixel(26f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(11f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(3f, CobraApplication.currentContext);
                        break;
                    case 3:
                        margeinHeight = convertDpToPixel(22f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(13f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(3f, CobraApplication.currentContext);

                        break;
                    case 4:
                        margeinHeight = convertDpToPixel(19f, CobraApplication.currentContext);
                        margeinwidth = convertDpToPixel(15f, CobraApplication.currentContext);
                        weightMargin = convertDpToPixel(3f, CobraApplication.currentContext);
                        break;
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(weightWidth, margeinwidth);
                layoutParams.gravity = Gravity.BOTTOM;
                // Without isHome there is no top margin. Gravity.BOTTOM still aligns bars of
                // differing heights at the bottom edge.
                if (isHome)
                    layoutParams.setMargins(0, margeinHeight, weightMargin, 0);
                else
                    layoutParams.rightMargin = weightMargin;

                child.setLayoutParams(layoutParams);
                // without an Escort detector the volume arrives as an ASCII digit
                if (!UartService.isIsEscortflag()) {
                    switch (volumeStatus) {
                        case 49:
                            status = 1;
                            break;
                        case 50:
                            status = 2;
                            break;
                        case 51:
                            status = 3;
                            break;
                        case 52:
                            status = 4;
                            break;
                        case 53:
                            status = 5;
                            break;
                        default:
                            status = volumeStatus;
                            break;
                    }
                } else {
                    status = volumeStatus;
                }
                if (lockedout) {

                    if (i < status) {
                        child.setBackgroundResource(R.drawable.tools_white_background);
                    } else {
                        child.setBackgroundResource(R.drawable.tools_volume_bg_gray);

                    }

                } else {
                    if (i < status) {
                        if (colorCode == 1) {
                            child.setBackgroundResource(R.drawable.tools_volume_bg_white);
                        } else {
                            child.setBackgroundResource(R.drawable.ic_volume_yellow);

                        }
                    } else {
                        child.setBackgroundResource(R.drawable.tools_volume_bg_gray);

                    }
                }
                volumellLayout.addView(child);
            }
        } catch (Exception exp) {

        }
    }
    /**
     * Converts dp to pixels by scaling with densityDpi over 160 and truncating. For example, 5 dp
     * at 480 dpi gives 15 px, and at 420 dpi gives 13.125, which becomes 13.
     */
    public static int convertDpToPixel(float dp, Context context) {
        int retVal = 0;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float pixels = dp * ((float) metrics.densityDpi / 160.0F);
        retVal =  (int) pixels;
        return retVal;
    }
    /**
     * Switches the mute and verify buttons between the locked-out and normal states based on
     * getlockedout(). When locked out, mute is hidden and unclickable and verify becomes an unlock
     * button. Otherwise the last alert's minimized flag is cleared, mute is restored through
     * resetmute, and verify becomes a lock button. Only SINGLE then calls Alertscreens.lockoutUI;
     * any other value calls CombineAlertScreens.lockoutUI.
     */
    public static void lockoutUiUpdate(LinearLayout llradaralertmute, LinearLayout notverify, Context mapActivity, int callfrom) {

        ImageView imageViewnotverify;
        TextView txtnotverigy;
       // Only DUAL reads the dual-screen verify views; any other callfrom value reads the
       // single-screen ones.
       if (callfrom == DUAL){
           imageViewnotverify = notverify.findViewById(R.id.ivduallivenotthere);
           txtnotverigy = notverify.findViewById(R.id.tvduallivenotverify);
        }else {
           imageViewnotverify = notverify.findViewById(R.id.ivsinglenotverify);
           txtnotverigy = notverify.findViewById(R.id.tvnotverify);
       }
        if (getlockedout()) {
            Logger.d("Locked out", "set Mute");
            llradaralertmute.setVisibility(View.INVISIBLE);
            // The image is null-checked but the text view is not, so the verify layout must
            // contain the text id used.
            if (null != imageViewnotverify) {
                imageViewnotverify.setImageDrawable(mapActivity.getDrawable(R.drawable.ic_unlock));
            }
            txtnotverigy.setText(mapActivity.getResources().getString(R.string.toast_unlock));
            changeDrawable(notverify, mapActivity.getDrawable(R.drawable.lockedout));
            llradaralertmute.setClickable(false);
        } else {
            Logger.d("Locked out", "reset Mute");
            // Leaving lockout resets the minimized flag on the shared last alert object that
            // getlockedout() also reads.
            AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized = false;
            llradaralertmute.setVisibility(View.VISIBLE);
            llradaralertmute.setClickable(true);
            if (null != imageViewnotverify) {
                imageViewnotverify.setImageDrawable( mapActivity.getDrawable(R.drawable.ic_lokedout_live));
            }
            txtnotverigy.setText(mapActivity.getResources().getString(R.string.toast_locked));
            resetmute(llradaralertmute, mapActivity);
            // This sets the outer mute background as well, while resetmute sets only the inner
            // one.
            changeDrawable(llradaralertmute, mapActivity.getDrawable(R.drawable.mutecorner));
            changeDrawable(notverify, mapActivity.getDrawable(R.drawable.votebutton));
        }

        if (callfrom == SINGLE){
            Alertscreens.lockoutUI();
        }else {
            CombineAlertScreens.lockoutUI();
        }

    }


    /**
     * Checks in the background whether the current radar zone threat lies near a stored locked-out
     * alert. doInBackground runs on a worker thread and passes its Boolean to onPostExecute.
     */
    private static class Islocekd extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isLockOut = false;
            RadarAlertsBuilder builder = new RadarAlertsBuilder();
            try {
                // An exception from the database read or from the check is printed, and the result
                // stays false.
                List<RadarAlertLockedDB> lockedAlerts = builder.getRadarAlertsLocked();
                // RadarZoneData.getCurrentRadarZoneThreatObject() supplies the threat, and its
                // m_ThreatVector start coordinates are the ones compared.
                isLockOut = validateLockedoutAlerts(RadarZoneData.getCurrentRadarZoneThreatObject(), lockedAlerts);

            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return isLockOut;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
        }
    }

    /**
     * Returns true when any stored locked alert lies within 804.672 m of the threat's start point.
     * The distance is the value in meters that Location.distanceBetween writes into element 0. The
     * current location only acts as a gate: with no fix the answer is false, and the location is
     * not used in the distance. An empty list gives false.
     */
    public static boolean validateLockedoutAlerts(ThreatObject threat, List<RadarAlertLockedDB> lockedAlerts) {
        boolean isLocked = false;
        Location location = CobraLocationManager.getInstance().getCurrentLocation();
        if (null != location) {
            for (RadarAlertLockedDB o : lockedAlerts) {
                // distanceBetween needs at least one element. Three leaves room for the initial
                // and final bearings it also writes.
                float distance[] = new float[3];
                Location.distanceBetween(o.latitude, o.longitude, threat.m_ThreatVector.startLatitude, threat.m_ThreatVector.startLongitude, distance);
                // locked out alerts count within half a mile
                if (distance[0] <= 804.672F) {
                    isLocked = true;
                }
            }
        }
        return isLocked;
    }


}
