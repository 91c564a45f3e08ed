/*
 * Shows the current street's speed limit and the vehicle's GPS speed in an inflated speed box. It
 * flags overspeed by selecting the box, recoloring dashboard views and playing an alert sound. A
 * host activity first calls init(Activity, String) to inflate the box into the container for its
 * screen, then calls refreshspeedlimit repeatedly. That method converts units, calls
 * overSpeedLimit, and paces single GPS requests, alert clearing and speed-limit broadcasts by
 * comparing elapsed time against stored timestamps. Alert and sound-arming state sits in static
 * fields shared by every instance, while the hysteresis flag mOverspeed belongs to each instance.
 */
package com.dorneRa.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

public class SpeedLimit extends LinearLayout {
    /**
     * Subtracted from limit plus buffer to get the level at which an active overspeed is released;
     * at 0.0 the release happens as soon as speed is back at or below that sum.
     */
    public static final double OVER_SPEED_RELEASE_LEVEL_IMPERIAL = 0.0;
    public static final double OVER_SPEED_RELEASE_LEVEL_METRIC = 0.0;
    public static final String SPEED_UNKNOWN = "--";
    public static boolean isOverSpeedMode = false;
    /**
     * Copy of the latest mOverspeed result, readable from anywhere through isOverSpeeded().
     */
    public static boolean isOverSpeed = false;
    /**
     * Limit plus buffer at the moment the last overspeed sound fired; overSpeedLimit compares
     * against it to decide when the sound may fire again.
     */
    public static long lastSpeedLimit;
    public static long reportOverSpeedSoundTime = 0;
    /**
     * True when the last rounded speed was above zero; left unchanged when no location fix is
     * available.
     */
    public static boolean isVehicleMoving = false;
    protected static boolean overSpeedLimitSoundPlayed;
    /**
     * Arms the overspeed sound: set when the limit changes or speed drops 5 below the last alert
     * level, and cleared when the sound fires.
     */
    protected static boolean isOverspeedSound = false;

    protected TextView mCurrentSpeedText;
    protected TextView mCurrentLimitText;
    protected TextView mSpeedlimitTitle;
    protected View mSpeedBox;
    private TextView speedUnit;
    /**
     * True when speed is strictly above the raw limit, ignoring the buffer; this drives the box's
     * selected state and the dashboard colors.
     */
    protected boolean mIsOverspeedForGlowingRedBits;
    protected LinearLayout mllCurrentSpeed;
    /**
     * These dashboard views are found only for the "Dashboard" destination and stay null
     * otherwise, which is how overSpeedLimit knows to skip dashboard recoloring.
     */
    private TextView txtSpeed_dashBord;
    private TextView txtSpeedUnit_dashBord;
    private SpeedArc mSpeedArc_dashBord;

    /**
     * Hysteresis flag: once set, it clears only when speed drops to limit plus buffer minus the
     * release level.
     */
    protected boolean mOverspeed;

    String TAG = SpeedLimit.class.getSimpleName();
    private boolean isImperial = false;
    /**
     * Millisecond timestamps that refreshspeedlimit uses to rate-limit clears, broadcasts and GPS
     * requests; 0 means never, so the first elapsed-time check passes.
     */
    long lastcleartime = 0;
    long lastsenttime = 0;
    long lastGpsCall = 0;
    private Activity act;
    private FrameLayout parent;
    private View view;
    private ViewGroup content;
    private ImageView thumbnail;
    private TextView header;
    private TextView description;
    private ImageView icon;
    /**
     * Set by refreshspeedlimit and used by clearmessage to close alert screens, so clearing has a
     * context only after a refresh.
     */
    private Context context;
    /**
     * -1 means not yet measured; getStatusbarHeight fills it in once.
     */
    private int statusHeight = -1;

    public static boolean isOverSpeeded() {
        Logger.e("isOverSpeed", "isOverSpeeded: " + isOverSpeed);
        return isOverSpeed;
    }

    public SpeedLimit(Context context) {
        super(context);
        init(context);
    }

    public SpeedLimit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeedLimit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout without a parent and only keeps it in view; the public init replaces it,
     * and the text and box fields stay null until that runs.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.speedlimit, null);
    }

    /**
     * Picks the container by destination name, inflates the box with attachToRoot false and
     * appends it, so each call adds another box. Unknown names fall back to the dashboard
     * container. This must run before refreshspeedlimit, because setSpeedUnitText and
     * overSpeedLimit use the views found here.
     */
    public RelativeLayout init(final Activity act, String destination) {
        this.act = act;
        RelativeLayout container = null;
        // Instantiate components
        view = null;
        switch (destination) {
            case "Dashboard":
                container = act.findViewById(R.id.dashboardrel);
                txtSpeed_dashBord = act.findViewById(R.id.txtSpeed1);
                txtSpeedUnit_dashBord = act.findViewById(R.id.txtSpeedUnit1);
                mSpeedArc_dashBord = act.findViewById(R.id.speed_arc_layer);
                view = act.getLayoutInflater().inflate(R.layout.speedlimit, container, false);
                break;
            case "Mapview":
                container = act.findViewById(R.id.mapRelativeLayout);
                view = act.getLayoutInflater().inflate(R.layout.speedlimit, container, false);
                break;
            case "SpeedLimitpurchase":
                container = act.findViewById(R.id.rvSpeedData);
                view = act.getLayoutInflater().inflate(R.layout.speedlimit, container, false);
                break;
            default:
                container = act.findViewById(R.id.dashboardrel);
                view = act.getLayoutInflater().inflate(R.layout.speedlimit, container, false);
                break;
        }
        mSpeedBox = view.findViewById(R.id.speed_box);
        mllCurrentSpeed = view.findViewById(R.id.llCurrentSpeed);
        // Dashboard and purchase screens hide the current-speed row; the purchase screen also
        // drops the selector background that reacts to the selected state.
        switch (destination) {
            case "Dashboard":
                mllCurrentSpeed.setVisibility(View.GONE);
                mSpeedBox.setBackground(getResources().getDrawable(R.drawable.speed_background_selector));
                break;
            case "Mapview":
                mllCurrentSpeed.setVisibility(View.VISIBLE);
                mSpeedBox.setBackground(getResources().getDrawable(R.drawable.speed_background_selector));
                break;
            case "SpeedLimitpurchase":
                mllCurrentSpeed.setVisibility(View.GONE);
                mSpeedBox.setBackground(null);
                break;
            default:
                mllCurrentSpeed.setVisibility(View.VISIBLE);
                mSpeedBox.setBackground(getResources().getDrawable(R.drawable.speed_background_selector));
                break;
        }
        mCurrentSpeedText = view.findViewById(R.id.txtspeedval);
        mCurrentLimitText = view.findViewById(R.id.txtspeedlimitval);
        mSpeedlimitTitle = view.findViewById(R.id.txtspeedlimit);
        mSpeedlimitTitle.setText("SPEED");
        speedUnit = view.findViewById(R.id.txtspeedunit);
        setSpeedUnitText();
        // A tap opens the purchase screen only when the subscription check returns false, the same
        // check that hides the limit in refreshspeedlimit.
        mSpeedBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new SubscriptionCondition().subscriptionConditions()) {
                    act.startActivity(new Intent(CobraApplication.getAppContext(), SpeedLimitActivity.class));
                }
            }
        });
        container.addView(view);
        return container;
    }

    /**
     * Walks the view tree depth-first, recursing into every nested group and giving each
     * SurfaceView a transparent background; other leaf views are left alone.
     */
    private void setMapTransparent(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                setMapTransparent((ViewGroup) view);
            } else if (view instanceof SurfaceView) {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * The whole body sits in a catch that swallows every exception, so a null or non-integer limit
     * string, or views not yet set by init, silently end the refresh part way.
     */
    public void refreshspeedlimit(Context context) {
        try {
            this.context = context;

            // Speed limit of the current street, converted to the selected unit
            int speedLimitval = 0;
            // A "--" limit leaves speedLimitval at 0, which is later shown as "--". The limit is
            // converted only when the provider's unit differs from the user's setting, and the
            // cast truncates, so a converted 88.9 shows as 88.
            String sl = CobraLocationManager.getSpeedLimit();
            if (!sl.equals("--")) {
                speedLimitval = Integer.valueOf(sl);
                double speedLimit = Double.valueOf(sl);
                if (CobraLocationManager.getSpeedUnit().equalsIgnoreCase("MPH") && !PersistentStoreHelper.getSpeedUnits()
                        .equals(CobraApplication.getAppContext().getString(R.string.mph))) {
                    speedLimit = speedLimitval * ConstantCodes.MILES_PER_HOUR_TO_KPH;
                }
                if (CobraLocationManager.getSpeedUnit().equalsIgnoreCase("KPH") && PersistentStoreHelper.getSpeedUnits()
                        .equals(CobraApplication.getAppContext().getString(R.string.mph))) {
                    speedLimit = speedLimit * ConstantCodes.KPH2MPH;
                }
                speedLimitval = (int) speedLimit;
            }

            // The fix's speed in m/s is converted to the user's unit and rounded half up (12.5
            // becomes 13); it stays 0 without a fix.
            int currSpeed = 0;
            Location mCurrentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            if (mCurrentLocation != null) {
                if (PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph))) {
                    isImperial = true;
                    // MPH: 1 m/s = 2.24 mi/h
                    double mph = mCurrentLocation.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH; //to mph
                    currSpeed = (int) Math.round(mph);
                    setSpeedUnitText();
                } else {
                    isImperial = false;
                    // KMPH: 1 m/s = 3.6 km/h
                    double kmph = mCurrentLocation.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_KPH;
                    currSpeed = (int) Math.round(kmph);
                    setSpeedUnitText();
                }
                if (currSpeed > 0) {
                    isVehicleMoving = true;
                } else {
                    isVehicleMoving = false;
                }
            }
            Logger.d("SpeedIndicator", "Set Current Location Speed " + currSpeed);
            setText(mCurrentSpeedText, "" + (currSpeed));

            // When this check returns true, the limit is shown and compared; otherwise only "--"
            // is shown and stale alerts are cleared.
            boolean fullversion = new SubscriptionCondition().subscriptionConditions();

            Logger.d("speedLimit", "speedLimitval-->" + speedLimitval + "CurrentSpeedval-->" + currSpeed);
            // Absolute differences keep elapsed times positive even if the clock moves backwards.
            long current_time = System.currentTimeMillis();
            long timediffrencelastlocation = Math.abs(current_time - ConstantCodes.timeOflastLocationReceived);
            long timediffrenceclear = Math.abs(current_time - lastcleartime);
            long timediffrence = Math.abs(current_time - lastsenttime);
            long timediffrenceGps = Math.abs(current_time - lastGpsCall);
            long timediffrencespeedlimitsent = Math.abs(current_time - ConstantCodes.timeOflastSpeedlimitsent);
            if (fullversion) {
                if (speedLimitval != 0) {
                    setText(mCurrentLimitText, "" + speedLimitval);
                    overSpeedLimit(currSpeed, "" + speedLimitval, mCurrentLocation);

                } else {
                    setText(mCurrentLimitText, "--");
                    overSpeedLimit(currSpeed, "--", mCurrentLocation);
                }
                boolean ispacketsent = false;
                // At most one branch runs per call, in priority order. First, request a single GPS
                // update when no fix has arrived within the GPS delay and none is pending. Second,
                // once a request is pending and the idle delay has passed, clear street info and
                // alerts and treat that as a send. Third, with a fix and the flag set, send once
                // per SPEEDLIMITDELAY, checked against both the shared and the per-instance
                // timestamp.
                if (timediffrencelastlocation > ConstantCodes.SPEEDLIMITDELAYFORGPSCALL && timediffrenceGps > ConstantCodes.SPEEDLIMITDELAYFORGPSCALL && !ConstantCodes.ISGPSCALL) {
                    try {
                        lastGpsCall = current_time;
                        Logger.d(ConstantCodes.SPEEDLIMITTAG, "GPS CALL IF USER IDEAL 8 SECONDS");
                        // While ISGPSCALL stays true, the first branch cannot fire again and the
                        // clearing branch becomes eligible.
                        ConstantCodes.ISGPSCALL = true;
                        CobraLocationManager.getInstance().startGPSSingleUpdate();
                    } catch (Exception e) {

                    }

                } else if (timediffrencelastlocation > ConstantCodes.SPEEDLIMITDELAYFORIDLE && timediffrenceclear > ConstantCodes.SPEEDLIMITDELAYFORIDLE && timediffrenceGps > ConstantCodes.SPEEDLIMITDELAYFORIDLE && ConstantCodes.ISGPSCALL) {
                    lastcleartime = current_time;
                    CobraLocationManager.setStreetInfo(null, null, null, "", false);
                    clearmessage();
                    CobraLocationManager.lastSpeedLimitUpdate = null;
                    Logger.d(ConstantCodes.SPEEDLIMITTAG, "GPS NOT FOUND");
                    ispacketsent = true;

                } else if (mCurrentLocation != null && timediffrencespeedlimitsent > ConstantCodes.SPEEDLIMITDELAY && timediffrence > ConstantCodes.SPEEDLIMITDELAY && UartService.isIsEscortflag()) {
                    lastsenttime = current_time;
                    Logger.d(ConstantCodes.SPEEDLIMITTAG, "SEND SPEED LIMIT");
                    ispacketsent = true;

                }
                // 3: Bluetooth connected
                if (BTManager.getState() != ConstantCodes.STATE_CONNECTED) {
                    return;
                } else if (ispacketsent && UartService.isIsEscortflag()) {
                    // The current fix travels as the "Location" extra and is null when there is no
                    // fix.
                    Intent intent = new Intent("com.dorneRa.GPS.Speed_Limit");
                    intent.putExtra("Location", mCurrentLocation);
                    CobraApplication.getAppContext().sendBroadcast(intent);
                } else
                    Logger.d("timeOflastSpeedlimitsent", "ignored 1");


            } else {
                // Without the subscription, clearing depends only on the idle delay, with no GPS
                // request and no broadcast.
                setText(mCurrentLimitText, "--");
                if (timediffrencelastlocation > ConstantCodes.SPEEDLIMITDELAYFORIDLE && timediffrenceclear > ConstantCodes.SPEEDLIMITDELAYFORIDLE) {
                    lastcleartime = current_time;
                    clearmessage();
                    Logger.d(ConstantCodes.SPEEDLIMITTAG, "location condition");
                }
            }


        } catch (Exception e) {


        }
    }

    /**
     * Reads the user's buffer index from preferences and looks up its value in overspeed_values; a
     * non-numeric entry leaves the buffer at -1, which skips detection and clears the highlight.
     * Example with limit "55" and buffer 5: overspeed starts above 60 and stays set until speed is
     * 60 or below (release level 0), and the sound stores 60 in lastSpeedLimit.
     */
    void overSpeedLimit(int currentSpeed, String speedLimit, Location location) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(CobraApplication.getAppContext());
        int overspeedBufferValue = -1;
        try {

            int selectedOverspeedPosition = Integer.parseInt(appSharedPrefs.getString(getResources().getString(R.string.key_preference_speed_limits), "0"));
            String[] overspeedStringArray = getResources().getStringArray(R.array.overspeed_values);
            overspeedBufferValue = Integer.parseInt(overspeedStringArray[selectedOverspeedPosition]);
            Logger.d("SpeedBuffer", "" + overspeedBufferValue);

        } catch (NumberFormatException nfe) {
            overspeedBufferValue = -1;
        }
        if (!speedLimit.equals(SPEED_UNKNOWN)) {
            if (overspeedBufferValue != -1 && location != null) {
                if (overspeedBufferValue != -1 && location != null && !speedLimit.equals(SPEED_UNKNOWN)) {
                    boolean overspeed = (currentSpeed > (Double.valueOf(speedLimit) + overspeedBufferValue));
                    // While already overspeed, only the release check below clears the flag, not
                    // the plain comparison.
                    if (mOverspeed) {
                        if (!overspeed) {
                            if (isImperial) {
                                if (currentSpeed <= (Double.valueOf(speedLimit) + overspeedBufferValue) - OVER_SPEED_RELEASE_LEVEL_IMPERIAL) {
                                    mOverspeed = false;
                                }
                            } else if (currentSpeed <= (Double.valueOf(speedLimit) + overspeedBufferValue) - OVER_SPEED_RELEASE_LEVEL_METRIC) {
                                mOverspeed = false;
                            }
                        }
                    } else {
                        mOverspeed = overspeed;
                    }
                    isOverSpeed = mOverspeed;
                    // Re-arms the sound when speed falls 5 below the last alert level for the same
                    // limit (with 60 stored and limit 55, at 55 or less), or when limit plus
                    // buffer differs from the stored level, as when the road limit changes.
                    if (currentSpeed <= lastSpeedLimit - 5 && ((lastSpeedLimit - overspeedBufferValue) == Integer.valueOf(speedLimit)) && (!isOverspeedSound)) {
                        isOverspeedSound = true;
                    } else if (lastSpeedLimit != ((Integer.valueOf(speedLimit)) + overspeedBufferValue)) {
                        isOverspeedSound = true;
                    }
                    // Fires at most once per arming; a continued overspeed stays silent until a
                    // re-arm condition holds.
                    if ((mOverspeed) && (isOverspeedSound)) {
                        isOverspeedSound = false;
                        reportOverSpeedSoundTime = System.currentTimeMillis();
                        lastSpeedLimit = ((Integer.valueOf(speedLimit)) + overspeedBufferValue);
                        Logger.d("SpeedLimitSound", "lastspeedLimit" + lastSpeedLimit + " Play Sound ");

                        // Reads the same preference as the buffer index, so any index above 0
                        // enables the sound; it also needs a US or Canada locale and no other
                        // alert playing.
                        double selectedUserOverSpeedTTS = Double.valueOf(PreferenceManager
                                .getDefaultSharedPreferences(getContext())
                                .getString(getResources().getString(R.string.key_preference_speed_limits), "0"));

                        if ((selectedUserOverSpeedTTS > 0) && Utility.IsUSorCanadaLocale() && !AlertAudioManager.PLAY_ALERT) {
                            AlertAudioManager.playSound(1, R.raw.overspeedlimit, -1);
                            overSpeedLimitSoundPlayed = true;
                        }
                    }

                } else {
                    mOverspeed = false;
                    overSpeedLimitSoundPlayed = false;
                }

                // Unlike the alert, the highlight ignores the buffer: with limit 55, a speed of 56
                // already selects the box while the alert waits for 61.
                mIsOverspeedForGlowingRedBits = (currentSpeed > Double.valueOf(speedLimit)) ? true : false;
            } else {
                mIsOverspeedForGlowingRedBits = false;
            }
            if (null != txtSpeed_dashBord) {
                updateDashboardColor(mIsOverspeedForGlowingRedBits);
            }
            mSpeedBox.setSelected(mIsOverspeedForGlowingRedBits);
        } else {
            mIsOverspeedForGlowingRedBits = false;
            mSpeedBox.setSelected(false);
            if (null != txtSpeed_dashBord) {
                updateDashboardColor(mIsOverspeedForGlowingRedBits);
            }
        }
    }

    /**
     * Null-safe, so screens whose layout lacks a text view skip the update.
     */
    protected void setText(TextView v, String text) {
        if (v != null) {
            v.setText(text);
        }
    }

    /**
     * Measures once, taking the top of the window's visible frame as the status bar height and
     * caching it; failures are swallowed and leave -1.
     */
    private void getStatusbarHeight() {
        try {
            if (statusHeight == -1) {
                Rect frame = new Rect();
                act.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(frame);
                statusHeight = frame.top;
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Uses the same conversion as refreshspeedlimit, also updating isImperial and the unit label;
     * returns 0 without a fix.
     */
    public int getCurrentSpeed(Context context) {
        int currSpeed = 0;
        Location mCurrentLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if (mCurrentLocation != null) {

            if (PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph))) {
                isImperial = true;
                // MPH: 1 m/s = 2.24 mi/h
                double mph = mCurrentLocation.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH; //to mph
                currSpeed = (int) Math.round(mph);
                setSpeedUnitText();
            } else {
                isImperial = false;
                // KMPH: 1 m/s = 3.6 km/h
                double kmph = mCurrentLocation.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_KPH;
                currSpeed = (int) Math.round(kmph);
                setSpeedUnitText();
            }
        }
        Logger.e(TAG, "getCurrentSpeed: " + currSpeed);
        return currSpeed;
    }

    /**
     * The label follows the boolean MPH preference and defaults to MPH when it is unset, while
     * speed values follow PersistentStoreHelper's unit setting.
     */
    private void setSpeedUnitText() {
        if (PreferenceManager.getDefaultSharedPreferences(
                CobraApplication.getAppContext()).getBoolean(
                CobraApplication.getAppContext().getString(R.string.key_enable_mph),
                true)) {
            speedUnit.setText(CobraApplication.getAppContext().getString(R.string.mph).toUpperCase());
        } else {
            speedUnit.setText(CobraApplication.getAppContext().getString(R.string.kph).toUpperCase());
        }
    }

    /**
     * In a US or Canada locale the box is shown, and the current-speed row too on the map screen.
     * Elsewhere both are hidden; in China a toast with the coordinates comes first, and a missing
     * fix throws before the hide, so the catch leaves visibility unchanged.
     */
    public void hideShowSpeedLimit() {
        try {
            if (Utility.IsUSorCanadaLocale()) {
                if (act instanceof MapViewActivity) {
                    mllCurrentSpeed.setVisibility(View.VISIBLE);
                }
                mSpeedBox.setVisibility(View.VISIBLE);
            } else {
                if (Utility.IsChina()) {
                    String latLong = "We support map feature in US & Canada only Lat " + CobraLocationManager.getInstance().getCurrentLocation().getLatitude() + "Lon " + CobraLocationManager.getInstance().getCurrentLocation().getLongitude();
                    Toast.makeText(CobraApplication.getAppContext(), latLong, Toast.LENGTH_LONG).show();
                }

                mllCurrentSpeed.setVisibility(View.GONE);
                mSpeedBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * A radar zone with a nonzero threat type is removed, its alert screen closed and the device
     * message cleared; only when there is none is an active LBA alert finished.
     */
    private void clearmessage() {

        if (RadarZoneData.getCurrentRadarZone().m_ThreatType != 0) {
            RadarZoneData.getInstance().removeRadarZone();
            Alertscreens.finishalert(context, null);
            PacketProcessing.clearmessage("Speed limit 1");
        } else if (CobraLocationManager.lbaActiveAlertsSentToDevice != null || AlertHelper.getCurrentThreatId() != 0) {
            CobraLocationManager.getInstance().finishLBAAlert();
        }
    }

    /**
     * Called only when the dashboard views were found; on an exception the trace is printed and
     * the colors stay as they were.
     */
    private void updateDashboardColor(boolean IS_OVERSPEED) {
        try {
            if (IS_OVERSPEED) {
                txtSpeed_dashBord.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.Redalert));
                txtSpeedUnit_dashBord.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.Redalert));
                mSpeedArc_dashBord.setTheme(1);
            } else {
                txtSpeed_dashBord.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.white));
                txtSpeedUnit_dashBord.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.white_63_gray));
                mSpeedArc_dashBord.setTheme(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
