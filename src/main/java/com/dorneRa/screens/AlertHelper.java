/*
 * Holds the map alert screen's shared state in static fields: views registered through setters,
 * report and mute button flags, current and cancelled threat IDs, the map center and the alert
 * frequency. Views must be registered before the methods that use them, and many of those methods
 * swallow exceptions, so an unset view just leaves the UI unchanged. An alert tints the footer bar
 * and expand button red or yellow through colorBars and sets isAlertShowing. finishalert collapses
 * the alert layout, and finishalertbars schedules a 2 s return to green, which finishhandler can
 * cancel. The class also builds the styled text spans that AlertGpsHelper uses for distances.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lorribex.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.bluetooth.RadarAdapter;
import com.dorneRa.custom.CustomTypefacespan;
import com.dorneRa.custom.SpeedArc;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ViewAnimationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlertHelper {

    /**
     * Set true by either startalertbars method and false only by the delayed runnable in
     * finishalertbars, so it stays true for 2 s after an alert finishes.
     */
    public static boolean isAlertShowing;
    static int orientationval;
    static View alertfooterbar;
    static Button btnexpand;
    static int SCREEN = -1;
    static FrameLayout flmuteView;
    static FrameLayout flmuteViewbtnnavigate;
    static FrameLayout fltrafficView;
    static FrameLayout fLFollowme;
    /**
     * Created at class load with the no-argument constructor, so it binds to the Looper of the
     * thread that first touches this class; finishalertbars later replaces it.
     */
    static Handler handlerfinish = new Handler();
    static boolean verifyreport = false;
    static boolean notverifyreport = false;
    static boolean liveverifyreport = false;
    static boolean livenotverifyreport = false;
    static boolean mutebutton = false;
    static int alerttype = 0;
    static Marker bouncemarker = null;
    static LatLng mapcenter;
    /**
     * Type value that hideShowMapActionButtons treats as a single alert.
     */
    protected static final int SINGLE = 1;
    static List<ThreatObject> mMarkerArray = new ArrayList<ThreatObject>();
    static LinearLayout expand = null;
    static boolean isCloseThreat = false;
    /**
     * -1 means no threat, and resetcurrentId restores both IDs to it.
     */
    static int currentThreatId = -1;
    static int cancelThreatId = -1;
    static float alertFrequency= 0;
    static LinearLayout llradaralertmute;
    static SpeedArc mSpeedArc;

    static TextView txtDebugMap,txtSpeed,txtSpeedUnit;

    public static TextView getTxtDebugMap() {
        return txtDebugMap;
    }

    public static void setTxtDebugMap(TextView txtDebugMap) {
        AlertHelper.txtDebugMap = txtDebugMap;
    }



    /**
     * Can be called from a background thread because the text is built and set inside a runnable
     * posted to the main Looper. Speed is multiplied by 2.24, turning the Location's metres per
     * second into roughly miles per hour: 10 m/s shows as 22.4. loc is read when the runnable
     * runs, not when it is posted.
     */
    public static void setTxtDebugMessage(Location loc)
    {
        Handler uiHandler ;
        uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable(){
            @Override
            public void run(){
                try {
                    String msg =
                            "Lat "+  loc.getLatitude()+"\nLon "+loc.getLongitude()
                                    +"\nProvider "+ loc.getProvider()+"\nSpeed  "+ (loc.getSpeed() * (float)(2.240f))
                                    +"\nAccuracy  "+ loc.getAccuracy()+"\nAltitude  "+ loc.getAltitude()
                                    + "\nBearing  "+ loc.getBearing();

                    // If no debug view was registered this throws, and the error is written to the
                    // location log instead.
                    txtDebugMap.setText(msg);
                }catch (Exception e){
                    RadarAdapter.WriteLocationLog("Error "+e.getMessage());
                }
            }
        });




    }



    public static LatLng getMapcenter() {
        return mapcenter;
    }

    public static void setMapcenter(LatLng mapcenter) {
        AlertHelper.mapcenter = mapcenter;
    }

    public static boolean isIsCloseThreat() {
        return isCloseThreat;
    }

    public static void setIsCloseThreat(boolean isCloseThreat) {
        AlertHelper.isCloseThreat = isCloseThreat;
        Logger.d("isCloseThreat","isCloseThreat"+ AlertHelper.isCloseThreat);
    }

    /**
     * Restores the no-threat state: both IDs go back to -1 and the close-threat flag to false,
     * which also logs it.
     */
    public static void resetcurrentId()
    {

        setCurrentThreatId(-1);
        setCancelThreatId(-1);
        setIsCloseThreat(false);

    }

    /**
     * Clears only the LBA report flags; the live and mute flags are untouched.
     */
    public static void resetLbaButtonstate(){

        setNotverifyreport(false);
        setVerifyreport(false);
    }

    public static void resetLiveButtonstate(){

        setLivenotverifyreport(false);
        setLiveverifyreport(false);
    }

    public static int getCurrentThreatId() {
        return currentThreatId;
    }

    public static void setCurrentThreatId(int currentThreatId) {
        AlertHelper.currentThreatId = currentThreatId;
    }

    public static int getCancelThreatId() {
        return cancelThreatId;
    }

    public static void setCancelThreatId(int cancelThreatId) {
        AlertHelper.cancelThreatId = cancelThreatId;
    }




    /**
     * Does nothing until setExpand has registered a layout.
     */
    public static void collapseonnotthere()
    {
        if(expand!=null)
            ViewAnimationUtils.collapseOnTouch(expand);
    }

    public static LinearLayout getExpand() {
        return expand;
    }

    public static void setExpand(LinearLayout expand) {
        AlertHelper.expand = expand;
    }

    public static void setBouncemarker(Marker marker)
    {
        AlertHelper.bouncemarker =  marker;
    }

    public static void setSCREEN(int SCREEN) {
        AlertHelper.SCREEN = SCREEN;
    }


    public static int getOrientation() {
        return orientationval;
    }

    public static void setOrientation(int orientationval) {
        AlertHelper.orientationval = orientationval;
    }

    public static void setFlmuteView(FrameLayout flmuteView) {
        AlertHelper.flmuteView = flmuteView;
    }

    public static void setFlmuteViewbtnnavigate(FrameLayout flmuteViewbtnnavigate) {
        AlertHelper.flmuteViewbtnnavigate = flmuteViewbtnnavigate;
    }

    public static void setFltrafficView(FrameLayout fltrafficView) {
        AlertHelper.fltrafficView = fltrafficView;
    }

    public static boolean isLiveverifyreport() {
        return liveverifyreport;
    }

    public static void setLiveverifyreport(boolean liveverifyreport) {
        AlertHelper.liveverifyreport = liveverifyreport;
    }

    public static boolean isLivenotverifyreport() {
        return livenotverifyreport;
    }

    public static void setLivenotverifyreport(boolean livenotverifyreport) {
        AlertHelper.livenotverifyreport = livenotverifyreport;
    }

    public static boolean isVerifyreport() {
        return verifyreport;
    }

    public static void setVerifyreport(boolean verifyreport) {
        AlertHelper.verifyreport = verifyreport;
    }

    public static boolean isNotverifyreport() {
        return notverifyreport;
    }

    public static void setNotverifyreport(boolean notverifyreport) {
        AlertHelper.notverifyreport = notverifyreport;
    }

    public static boolean isMutebutton() {
        return mutebutton;
    }

    public static void setMutebutton(boolean mutebutton) {
        AlertHelper.mutebutton = mutebutton;
    }

    public static int getAlerttype() {
        return alerttype;
    }

    public static void setAlerttype(int alerttype) {
        AlertHelper.alerttype = alerttype;
    }

    public static LinearLayout getLlradaralertmute() {
        return llradaralertmute;
    }

    public static void setLlradaralertmute(LinearLayout llradaralertmute) {
        AlertHelper.llradaralertmute = llradaralertmute;
    }

    public static void setfLFollowme(FrameLayout fLFollowme) {
        AlertHelper.fLFollowme = fLFollowme;
    }

    /**
     * Hides the model name view found inside the given expand layout.
     */
    public static void validateMessageCenter(LinearLayout expand, View alertfooterbar) {
        TextView txtmodelname = expand.findViewById(R.id.txtmodelname);
        txtmodelname.setVisibility(View.GONE);
    }

    /**
     * Replaces the view's background with the viewshape drawable, then tints that same drawable
     * with the given color resource. Any exception, including a null view before setAlertfooterbar
     * or setBtnexpand is called, is swallowed, so the bar keeps its previous look.
     */
    public static void colorBars(Context appContext, View alertfooterbar, int colorselected) {

        try {
            Drawable unwrappedDrawable = appContext.getResources().getDrawable(R.drawable.viewshape);
            alertfooterbar.setBackground(unwrappedDrawable);
            DrawableCompat.setTint(unwrappedDrawable,
                    ContextCompat.getColor(appContext, colorselected));
        }catch (Exception ex) { }
    }

    /**
     * Button flags are cleared at once; the visual reset waits 2000 ms. Any reset still pending
     * from an earlier call is dropped and a fresh Handler replaces the old one, so finishhandler
     * afterwards cancels the only pending one. Must be called on a thread with a Looper.
     */
    public static void finishalertbars()
    {
        // Drops any earlier pending reset so that only the newest one runs.
        handlerfinish.removeCallbacksAndMessages(null);
        handlerfinish = new Handler();
        resetbuttonstate();
        Runnable r = new Runnable() {
            public void run() {
                handlerfinish.removeCallbacksAndMessages(null);
                try {
                    // Restores the mute and traffic buttons for the stored orientation.
                    hideShowMapActionButtonsorientation();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Green on both the footer bar and the expand button marks that no alert is
                // active, and the flag is cleared afterwards.
                colorBars(CobraApplication.getAppContext(), alertfooterbar,R.color.GreenLime);
                colorBars(CobraApplication.getAppContext(), btnexpand,R.color.GreenLime);
                isAlertShowing = false;
            }
        };

        handlerfinish.postDelayed(r, 2000);// Delay of 2 seconds
    }

    /**
     * Clears all five button flags: the LBA and live pairs that are reset separately elsewhere,
     * plus mute.
     */
    public static void resetbuttonstate()
    {
        setVerifyreport(false);
        setNotverifyreport(false);
        setMutebutton(false);
        setLivenotverifyreport(false);
        setLiveverifyreport(false);

    }



    /**
     * Cancels a pending reset from finishalertbars, so the bars keep their current color and
     * isAlertShowing stays true until another call.
     */
    public static void finishhandler()
    {
        if(handlerfinish!=null)
            handlerfinish.removeCallbacksAndMessages(null);
    }

    /**
     * Tints both bars gray and leaves isAlertShowing as it was.
     */
    public static void startlockoutbar(){
        colorBars(CobraApplication.getAppContext(), alertfooterbar,R.color.gray);
        colorBars(CobraApplication.getAppContext(), btnexpand,R.color.gray);
    }

    /**
     * User-reported threats tint both bars yellow and all others red; either way the alert is
     * marked as showing.
     */
    public static void startalertbars(boolean isThreatUserReported) {

        if(isThreatUserReported) {
            colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.yellow_dot);
            colorBars(CobraApplication.getAppContext(), btnexpand, R.color.yellow_dot);
        }
        else
        {
            colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.Redalert);
            colorBars(CobraApplication.getAppContext(), btnexpand, R.color.Redalert);
        }
        isAlertShowing = true;
    }

    /**
     * Only age 0 gives yellow; every other value, including negatives, gives red. For ages 0 and 1
     * this agrees with AlertGpsHelper, where threatage 1 picks red icons.
     */
    public static void startalertbarsAge(int age) {

        if(age == 0) {
            colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.yellow_dot);
            colorBars(CobraApplication.getAppContext(), btnexpand, R.color.yellow_dot);
        }
        else
        {
            colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.Redalert);
            colorBars(CobraApplication.getAppContext(), btnexpand, R.color.Redalert);
        }

        isAlertShowing = true;
    }


    /**
     * Collapses the layout only when it is visible, and shows the navigate button when
     * AppHelper.appavailable() returns non-null. The bar reset at the end runs even if the
     * collapse threw, because the exception is caught and logged first.
     */
    static void finishalert(LinearLayout alertlayout){
        try {

            if (alertlayout.getVisibility() == View.VISIBLE) {
                Logger.d("alertscreen","collapse");
                ViewAnimationUtils.collapse(alertlayout);
                if (AppHelper.appavailable() != null) {
                    flmuteViewbtnnavigate.setVisibility(View.VISIBLE);
                }


            }
        }
        catch (Exception ex)
        {
            Logger.d("alertscreen",ex.toString());
            ex.printStackTrace();
        }

        finishalertbars();
    }


    /**
     * Renders the whole number in the bold typeface; AlertGpsHelper pairs it with distanceunit for
     * the imperial display.
     */
    static SpannableString distance(Context context, int value) {
        SpannableString spannableString = new SpannableString(Integer.toString(value));
        CustomTypefacespan customtypefacespan = new CustomTypefacespan(TypefaceManager.typeface_bold(context));
        spannableString.setSpan(customtypefacespan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    
    /**
     * Applies a bold span over a number and unit already joined into one string; used for the
     * metric display.
     */
    static SpannableString distancemeter(Context context, String string) {
        SpannableString spannableString = new SpannableString(string);
        CustomTypefacespan customtypefacespan = new CustomTypefacespan(TypefaceManager.typeface_bold(context));
        spannableString.setSpan(customtypefacespan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    
    
    /**
     * Applies bold plus the alert distance color, so the unit stands apart from the number beside
     * it.
     */
    static SpannableString distanceunit(Context context, String unitstring) {
        SpannableString suffixspannableString = new SpannableString(unitstring);
        CustomTypefacespan customtypefacespan = new CustomTypefacespan(TypefaceManager.typeface_bold(context));
        suffixspannableString.setSpan(customtypefacespan, 0, suffixspannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        suffixspannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.alert_distance_color)), 0, suffixspannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return suffixspannableString;

    }

    /**
     * Bold white text, used for the now label when the threat is within the threshold.
     */
    static SpannableString nowspannable(Context context, String unitstring) {
        SpannableString suffixspannableString = new SpannableString(unitstring);
        CustomTypefacespan customtypefacespan = new CustomTypefacespan(TypefaceManager.typeface_bold(context));
        suffixspannableString.setSpan(customtypefacespan, 0, suffixspannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        suffixspannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, suffixspannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return suffixspannableString;

    }

    /**
     * Landscape hides the traffic and mute frames, and any other orientation shows both. Only a
     * null traffic frame is checked; other failures, such as an unset mute frame, are swallowed.
     */
    public static void hideShowMapActionButtonsorientation() {
        try {


            if (fltrafficView != null) {

                if (orientationval == Configuration.ORIENTATION_LANDSCAPE) {
                    fltrafficView.setVisibility(View.GONE);
                    flmuteView.setVisibility(View.GONE);
                } else {
                    fltrafficView.setVisibility(View.VISIBLE);
                    flmuteView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until the traffic frame is registered. Landscape hides the navigate frame and
     * then, through hideShowMapActionButtonsorientation, the traffic and mute frames as well. In
     * portrait, SINGLE shows mute and hides traffic, and any other type hides all three.
     */
    public static void hideShowMapActionButtons(int type) {
        try {


            if (fltrafficView != null) {

                if (orientationval == Configuration.ORIENTATION_LANDSCAPE) {
                    flmuteViewbtnnavigate.setVisibility(View.GONE);
                    hideShowMapActionButtonsorientation();
                } else {
                    if (type == SINGLE) {

                        flmuteView.setVisibility(View.VISIBLE);
                        fltrafficView.setVisibility(View.GONE);
                    }
                    else {
                        flmuteView.setVisibility(View.GONE);
                        fltrafficView.setVisibility(View.GONE);
                        flmuteViewbtnnavigate.setVisibility(View.GONE);
                    }


                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the marker from the map and clears the reference; does nothing when no marker is
     * set.
     */
    static void stopbounce()
    {
        if(bouncemarker!=null){
            bouncemarker.remove();
            bouncemarker = null;
            setBouncemarker(null);
        }
    }


    public static void setmSpeedArc(SpeedArc mSpeedArc) {
        AlertHelper.mSpeedArc = mSpeedArc;
    }


    public static void settxtSpeed(TextView txtSpeed) {
        AlertHelper.txtSpeed = txtSpeed;
    }


    public static void settxtSpeedUnit(TextView txtSpeedUnit) {
        AlertHelper.txtSpeedUnit = txtSpeedUnit;
    }

    public static float getFrequency() {
        return alertFrequency;
    }

    public static void setFrequency(float alertFrequency) {
        AlertHelper.alertFrequency = alertFrequency;
    }

    public static void setAlertfooterbar(View alertfooterbar) {
        AlertHelper.alertfooterbar = alertfooterbar;
    }

    public static void setBtnexpand(Button btnexpand) {
        AlertHelper.btnexpand = btnexpand;
    }


    //For Automation debug logs

    public static void debug(JSONObject obj)
    {
        // Shows the JSON only when automation is enabled. Unlike setTxtDebugMessage, it does not
        // post to the main thread itself, and any failure is swallowed.
        try {
            if(ExternalParameter.automation){
                AlertHelper.txtDebugMap.setText(obj.toString());
            }

        }
        catch (Exception ex){}

    }






}
