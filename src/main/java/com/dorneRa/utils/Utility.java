/*
 * Speeds, bearings, distances, map zoom and NMEA sentences are turned into app values here,
 * alongside alert dialogs, preference-driven threat filters and region checks. Every member is
 * static: location-based methods read the current fix from CobraLocationManager, and settings come
 * from the default SharedPreferences through the application context. isDay keeps its last answer
 * and check time in static fields so repeated calls can skip the sun calculation. IsChina and
 * IsUSorCanadaLocale share prevLocation as a fallback fix, so a successful call by either one
 * feeds the next call of both. start20MinuteHandler posts on a single static Handler and cancels
 * anything already queued there before posting.
 */
package com.dorneRa.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

/**
 * A holder of static helpers with no instance state; every field below is shared across the
 * process.
 */
public class Utility {
    /**
     * Wall-clock time in milliseconds of the last full sun calculation in isDay; 0 until the first
     * one, so the first call always computes.
     */
    static long m_prevdaytimecheckat = 0l;
    /**
     * The day/night answer returned by isDay while the cache window is open; true until the first
     * calculation.
     */
    static boolean m_isDayTime = true;
    /**
     * The cache window and the sunrise/sunset margin used by isDay, built from ConstantCodes
     * values in milliseconds.
     */
    static long m_tenminuts = ConstantCodes.seconds * 10 * ConstantCodes.milliseconds;
    static String eachline = "";
    /**
     * Created when the class loads, so it is bound to the Looper of the thread that first touches
     * Utility; start20MinuteHandler runs its reminder on that thread.
     */
    static Handler handler = new Handler();
    static String TAG = Utility.class.getSimpleName();
    /**
     * Reads versionCode of the running package; the -1 start value is never returned, because a
     * lookup failure is rethrown as RuntimeException.
     */
    public static int getAppVersion() {
        int result = -1;
        CobraApplication context = ((CobraApplication) CobraApplication.getAppContext());
        try { result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;}
        catch (PackageManager.NameNotFoundException e) {  throw new RuntimeException("Coult not get package name: " + e); }
        return result;
    }
    /**
     * Fills a Point with the display size in pixels and returns it.
     */
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(final Display display) {
        final Point point = new Point();

        // On a platform without Display.getSize the NoSuchMethodError is caught, and the
        // deprecated width and height getters fill the point instead.
        try {   display.getSize(point); }
        catch (java.lang.NoSuchMethodError ignore) {

            point.x = display.getWidth();
            point.y = display.getHeight(); }
        return point;
    }
    /**
     * Upper-case hex digits indexed by nibble value 0..15, used by bytesToHex.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Last fix that IsChina or IsUSorCanadaLocale worked with; used when the location manager has
     * no current fix.
     */
    static Location prevLocation = null;

    public static final double Deg2Rad(double d) {
        return (d * Math.PI / 180.0);
    } //Degree to radian
    public static final double Rad2Deg(double r) {
        return (r * 180.0 / Math.PI);
    } //radian to Degree
    /**
     * Base-2 logarithm by change of base; lg(8) gives 3.0, and values between powers of two give
     * fractions, such as lg(5) ≈ 2.32.
     */
    public static final double lg(final double e) {
        return Math.log(e) / Math.log(2.0);
    }

    /**
     * Rounds up to a power of two by smearing the highest set bit into every lower bit and then
     * adding one; 5 becomes 4, then 7 after the shifts, then 8.
     */
    public static final int NextHighestPowerOf2(int v) {
        // Decrementing first keeps an input that is already a power of two unchanged: 8 becomes 7,
        // smears to 7, and comes back as 8.
        v--;
        v |= v >>> 1;
        v |= v >>> 2;
        v |= v >>> 4;
        v |= v >>> 8;
        v |= v >>> 16;
        v++;

        return v;
    }

    /**
     * Floating-point form of the rounding: 5.0 gives lg ≈ 2.32, ceil 3, result 8.0; an exact power
     * such as 4.0 stays 4.0.
     */
    public static final double NextHighestPowerOf2(final double n) {
        final double p = Math.pow(2.0, Math.ceil(lg(n)));
        return p;
    }

    /**
     * Solves width = 256 × 2^zoom × miles × MI2KM / circumference for zoom, so the given span in
     * miles fills horizontalWidth pixels on a tile map whose world is 256 pixels wide at zoom 0.
     */
    public static double zoomForScale(final int horizontalWidth, final double miles) {
        final double heightAtEquator = ConstantCodes.EARTHCIRCKM; // Earth circumference in km
        final double smallestBitmap = 256;
        // Doubling the miles lowers the result by exactly 1.0, because the log base 2 of the ratio
        // drops by one.
        return lg(horizontalWidth * heightAtEquator / (miles * smallestBitmap * ConstantCodes.MI2KM));
    }

    /**
     * Great-circle destination from a start point, bearing in degrees and distance in meters;
     * returns degrees.
     */
    public static final LatLng Destination(double lat1, double lng1, float brng, double dist_m) {
        // The distance goes to kilometers so that dist_m / EARTHRADIUSKM below is the angular
        // distance in radians.
        dist_m = dist_m / 1000;
        final double brngRad = Utility.Deg2Rad(brng);
        lat1 = Utility.Deg2Rad(lat1);
        lng1 = Utility.Deg2Rad(lng1);
        // New latitude from the spherical law of cosines; with bearing 0 it reduces to lat1 plus
        // the angular distance, moving straight north.
        final double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dist_m / ConstantCodes.EARTHRADIUSKM) + Math.cos(lat1) * Math.sin(dist_m / ConstantCodes.EARTHRADIUSKM) * Math.cos(brngRad));
        // New longitude; with bearing 0 the atan2 numerator is 0, so longitude stays unchanged,
        // while a bearing of 90 moves it east.
        double lng2 = lng1 + Math.atan2(Math.sin(brngRad) * Math.sin(dist_m / ConstantCodes.EARTHRADIUSKM) * Math.cos(lat1), Math.cos(dist_m / ConstantCodes.EARTHRADIUSKM) - Math.sin(lat1) * Math.sin(lat2));
        final LatLng dest = new LatLng(Utility.Rad2Deg(lat2), Utility.Rad2Deg(lng2));
        return dest;
    }

    /**
     * Flat-earth shift of a point by meters east (X) and north (Y); good for short offsets, since
     * it ignores curvature.
     */
    public static LatLng offSetGeoPointInMeters(final LatLng originalGeoPoint, final double offsetXDistance, final double offsetYDistance) {
        // Meters north become degrees by dividing by the equatorial radius and converting radians
        // to degrees.
        final double newLatitude = originalGeoPoint.latitude + (offsetYDistance / ConstantCodes.EARTHRADIUSEQUATORMETERS) * (180d / Math.PI);
        // East offsets are divided by cos(latitude) because meridians converge; at latitude 60 cos
        // is 0.5, so the same meters move twice as many degrees of longitude as at the equator.
        final double newLongitude = originalGeoPoint.longitude + (offsetXDistance / ConstantCodes.EARTHRADIUSEQUATORMETERS) * (180d / Math.PI) / Math.cos(Math.toRadians(originalGeoPoint.latitude));
        return new LatLng(newLatitude, newLongitude);
    }

    /**
     * Haversine distance in meters between two points given in degrees.
     */
    public static double calculateDistance(double originlatitude, double originlongitude, double targetlatitude, double targetlongitude) {
        final double R = ConstantCodes.EARTHRADIUSEQUATORMETERS; // Radius of the earth in meters
        // The half-angle is taken here, so dLat and dLog are already Δ/2 and are squared directly
        // as sin² terms below.
        final double dLat = ((targetlatitude - originlatitude) * Math.PI / 180) / 2;
        final double dLog = ((targetlongitude - originlongitude) * Math.PI / 180) / 2;
        // a is the squared half-chord between the points, from 0 for equal points up to 1 for
        // antipodes.
        final double a = Math.sin(dLat) * Math.sin(dLat) + Math.cos(originlatitude * Math.PI / 180) * Math.cos(targetlatitude * Math.PI / 180) * Math.sin(dLog) * Math.sin(dLog);
        // c is the central angle in radians; multiplying it by the radius gives the arc length in
        // meters.
        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        final double d = (R * c);
        return d;
    }

    /**
     * Smallest angle between two bearings, in 0..180 for inputs in 0..360.
     */
    public static float bearingDifference(final float bearing1, final float bearing2) {
        float degrees = Math.abs(bearing1 - bearing2);
        // Going the other way round is shorter beyond 180: 350 and 10 differ by 340, which becomes
        // 20.
        if (degrees > 180) degrees = 360 - degrees;
        return degrees;
    }

    /**
     * Appends one diagnostic entry to CobraLogs/<sFileName>.txt under external storage, creating
     * the folder if needed.
     */
    public static void generateNoteOnSD(final String sFileName, final String sBody) {
        try {
            final File root = new File(Environment.getExternalStorageDirectory(), "CobraLogs");
            if (!root.exists()) {
                root.mkdirs();
            }
            final File gpxfile = new File(root, sFileName + ".txt");
            // Opened in append mode, so every call adds to the end of the same file instead of
            // replacing it.
            final FileWriter writer = new FileWriter(gpxfile, true);
            String version = "No version found.";
            // A failed version lookup only prints its stack trace, and the entry keeps the "No
            // version found." text.
            try { version = CobraApplication.getAppContext().getPackageManager().getPackageInfo(CobraApplication.getAppContext().getPackageName(), 0).versionName; }
            catch (PackageManager.NameNotFoundException e) { e.printStackTrace();  }
            String debugInfo = "Debug-infos:";
            debugInfo += "\n OS API Level: " + Build.VERSION.SDK_INT;
            debugInfo += "\n OS API Release: " + Build.VERSION.RELEASE;
            debugInfo += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

            // Each entry holds the app version, the OS and device details, the epoch milliseconds
            // and the body, in that order.
            writer.append("\n version :" + version + ": " + debugInfo + " : " + "\n" + System.currentTimeMillis() + " : " + sBody + "\n");
            writer.flush();
            writer.close();
            Logger.d("FILE","File Saved");
        } catch (final IOException e) {
            e.printStackTrace();
            Logger.d("FILE","Exception on File Generation : "+e.getMessage());
        }
    }

    /**
     * Builds a view by class name, trying the name as given first and then the android.widget
     * package; returns null when both attempts throw.
     */
    public static View tryInflate(final String name, final Context context, final AttributeSet attrs) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = null;
        try { view = layoutInflater.createView(name, null, attrs);}
        catch (final Exception e) {
            // Short names such as "TextView" fail the first attempt and succeed here with the
            // platform widget prefix.
            try { view = layoutInflater.createView("android.widget." + name, null, attrs); }
            catch (final Exception e1) {}
        }
        return view;
    }

    public static boolean isPortraitOrientation(Context context) { return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; }

    public static int Orientation(Context context) { return context.getResources().getConfiguration().orientation; }

    /**
     * Maps a negative bearing into the 0..360 range by adding 360 once, so -90 becomes 270; this
     * only works for inputs above -360.
     */
    public static float getBearingNormalized360(final float locationBearing) {
        return (locationBearing < 0 ? 360 + locationBearing : locationBearing);
    }

    /**
     * Reverses a bearing: 270 gives 450 % 360 = 90, and 90 gives 270.
     */
    public static float getOppositeBearing(final float bearing) {
        return ((bearing + 180) % 360);
    }

    /**
     * Bearing rotated 90 degrees clockwise, wrapped: 300 gives 390 % 360 = 30.
     */
    public static float getPerpendicularBearing(final float bearing) {
        return ((bearing + 90) % 360);
    }

    /**
     * The factor is the number of kilometers in a mile, so 10 miles gives about 16.09 km.
     */
    public static double convertMitoKm(final double miles) {
        return (miles * 1.6093440055847168);
    }
    /**
     * Private preferences file named "ALERT_SAVE_STATE".
     */
    public static SharedPreferences getAlertStatePreference(Context context) { return context.getSharedPreferences("ALERT_SAVE_STATE", Context.MODE_PRIVATE); }


    /**
     * Applies the auto-lock setting to WakeLockManager: when the setting is on, registers the
     * handling that disables auto-lock, and when it is off, unregisters it.
     */
    @SuppressWarnings("deprecation")
    public static void enableDisableAutolock(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());

        // A missing preference counts as enabled, so fresh installs register the auto-lock
        // disabling.
        boolean autolockEnableDisablePref = sharedPreferences.getBoolean(context.getString(R.string.key_enable_disable_auto_lock), true);
        if (autolockEnableDisablePref){
            WakeLockManager.getInstance().registerDisableAutoLock();
        } else {
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
        }
    }

    /**
     * True when no process of this package runs at foreground importance; a missing
     * ActivityManager returns false, and any exception during the check returns the default true.
     */
    public static boolean isAppIsInBackground() {
        boolean isInBackground = true;
        Context context = CobraApplication.getAppContext();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // With no ActivityManager the app is reported as being in the foreground, not the
            // background.
            if (am == null) return false;
            if (Build.VERSION.SDK_INT > 20) {

                // Scans every running process; a single foreground process whose package list
                // contains this package clears the background flag.
                for (RunningAppProcessInfo runningAppProcessInfo : am.getRunningAppProcesses()) {
                    if (runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : runningAppProcessInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                // your application is the current running one
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                // The branch for older API levels looks only at the top activity of the most
                // recent task.
                ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    // your application is the current running one
                    isInBackground = false;
                }
            }
        } catch (Exception e) {
        }
        return isInBackground;

    }

    /**
     * Compares the rounded current speed with the posted limit plus the user's margin, both in the
     * user's unit, and logs the result.
     */
    public static boolean isOverSpeeded() {

        final CobraLocationManager gpsCore = CobraLocationManager.getInstance();
        // "--" means no known limit; any other value is parsed as a whole number in miles per
        // hour, as the unit conversion below shows.
        String speedLimit = CobraLocationManager.getSpeedLimit();
        int speedLimitVal = 0;
        boolean isSpeedeLimitthere = false;
        if (!speedLimit.equals("--")) {
            isSpeedeLimitthere = true;
            speedLimitVal = Integer.valueOf(speedLimit);
        }
        int speed = 0;
        boolean isMiles = false;
        // Without a fix, speed stays 0 and the check below is skipped, so the result is false.
        Location location = gpsCore.getCurrentLocation();
        if (location != null) {
            int speedLimitI = 0;
            // When the unit setting matches the mph string, the speed from the fix (meters per
            // second) goes to mph and the limit is used as is; otherwise both go to km/h.
            if (PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph))) {
                isMiles = true;
                speed = (int) Math.round((location.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH));
                speedLimitI = Math.round(speedLimitVal);
            } else {
                speed = (int) Math.round((location.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_KPH));
                // The stored limit is in mph, so it is converted and rounded for km/h users.
                speedLimitI = (int) Math.round(speedLimitVal * ConstantCodes.MILES_PER_HOUR_TO_KPH);
            }

            // the limit is compared in the user's speed unit from here on
            if (speedLimitI != 0) {
                isSpeedeLimitthere = true;
                speedLimit = String.valueOf(speedLimitI);
            } else {
                isSpeedeLimitthere = false;
                speedLimit = "--";
            }
        }

        // The over speed limit preference holds a position in overspeed_values, whose item is the
        // margin; -1 there (Off), or a preference text that is not an integer, turns the overspeed
        // check off. A missing preference reads as position "0".
        int overSpeedingWarningVal = -1;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
            overSpeedingWarningVal = Integer.parseInt(CobraApplication.getAppContext().getResources().getStringArray(R.array.overspeed_values)[Integer.parseInt(prefs.getString(CobraApplication.getAppContext().getString(R.string.key_preference_speed_limits), "0"))]);
        } catch (NumberFormatException ex) {
        }

        boolean isOverSpeeded = false;
        // The comparison runs only with a known nonzero limit, an enabled margin and a current
        // fix.
        if (isSpeedeLimitthere && overSpeedingWarningVal != -1 && location != null && isSpeedeLimitthere && overSpeedingWarningVal != -1 && location != null && !speedLimit.equals("--")) {
            // Strictly greater: with a 55 mph limit and a margin of 5, a speed of 60 is not over,
            // while 61 is.
            if (speed > (Double.valueOf(speedLimit) + overSpeedingWarningVal))
                isOverSpeeded = true;

            if (!isOverSpeeded) {
                if (!isMiles && ((speed) > (Double.valueOf(speedLimit) + overSpeedingWarningVal - 0))) {
                    isOverSpeeded = true;
                } else if (isMiles && ((speed) > (Double.valueOf(speedLimit) + overSpeedingWarningVal - 0))) {
                    isOverSpeeded = true;
                }
            }


        }
        // Logs every result at error level, including false.
        Logger.e("isOverSpeeded","isOverSpeeded: "+isOverSpeeded );
        return isOverSpeeded;
    }

    /**
     * Opens a private preferences file under a fixed name and returns it.
     */
    public static SharedPreferences getPreferenceFromOldApp() {
        SharedPreferences mSharedPreferences = CobraApplication.getAppContext().getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
        return mSharedPreferences;
    }


    /**
     * Builds a comma-separated list of threat type IDs to leave out of threat queries, or returns
     * null when the list is empty.
     */
    public static String getRidForThreatQuery() {
        // IDs are added per setting that the user has turned off; each setting defaults to
        // enabled, so a missing key adds nothing.
        ArrayList<Integer> ridArrayList = new ArrayList<Integer>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_stationary), true)) {
            ridArrayList.add(12);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_moving), true)) {
            ridArrayList.add(13);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras), true)) {
            // One setting can cover two IDs; turning off red light cameras adds both 11 and 24.
            ridArrayList.add(11);
            ridArrayList.add(24);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras), true)) {
            ridArrayList.add(10);
            ridArrayList.add(22);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_mobile_cameras), true)) {
            ridArrayList.add(2);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_traffic_jams), true)) {
            ridArrayList.add(5);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_accidents), true)) {
            ridArrayList.add(6);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_work_zones), true)) {
            ridArrayList.add(7);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_road_hazards), true)) {
            ridArrayList.add(8);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_detours), true)) {
            ridArrayList.add(9);
        }
        // The live alert settings use their own 500-range IDs.
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_k), true)) {
            ridArrayList.add(502);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_ka), true)) {
            ridArrayList.add(503);
        }

        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_laser), true)) {
            ridArrayList.add(505);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_x), true)) {
            ridArrayList.add(500);
        }
        //enable_air_patrol_zones & average_speed_zones
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_air_patrol_zones), true)) {
            ridArrayList.add(19);
        }
        if (!prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_average_speed_zones), true)) {
            ridArrayList.add(20);
        }
        // When the map center is at least FIFTY_MILES from the current fix, the camera and zone
        // IDs are excluded as well, even if they were already added above, so an ID can appear
        // twice.
        if (distanceMapcenter() >= ConstantCodes.FIFTY_MILES) {
            Logger.d("getRidForThreatQuery()", "Abovethresolddistance " + distanceMapcenter());
            ridArrayList.add(11);
            ridArrayList.add(24);
            ridArrayList.add(10);
            ridArrayList.add(22);
            ridArrayList.add(19);
            ridArrayList.add(20);

        }
        Logger.d("getRidForThreatQuery()", "distance " + distanceMapcenter());
        // Null, not an empty string, is the signal that nothing is excluded.
        if (ridArrayList.size() == 0)
            return null;

        try {
            // List.toString gives "[12, 13]"; removing the brackets and spaces leaves "12,13".
            String ryanId = ridArrayList.toString().substring(1, ridArrayList.toString().length() - 1).replace(" ", "");
            return ryanId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Miles between the current fix and the map center held by AlertHelper; 0 when either one is
     * missing, which keeps getRidForThreatQuery below its threshold.
     */
    public static double distanceMapcenter() {
        // Location.distanceBetween writes the meters into index 0; the other slots receive
        // bearings and are unused here.
        float[] distance = new float[3];
        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
        double metersToMiles = 0;
        if (currentLocation != null && AlertHelper.getMapcenter() != null) {
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), AlertHelper.getMapcenter().latitude, AlertHelper.getMapcenter().longitude, distance);
            metersToMiles = (Double.valueOf(distance[0]) * ConstantCodes.METERS_TO_MILES);
            Logger.d("getRidForThreatQuery()", "distance " + metersToMiles);

        }
        return metersToMiles;
    }


    /**
     * Queries the threat server for the grid cell containing the current fix, so new threat
     * settings show on screen; a current location must exist or the dereference fails.
     */
    public static void showThreatOnPreferenceChange()
    {
        CobraLocationManager cobraLocationManager = CobraLocationManager.getInstance();
        Location mCurrentLocation = cobraLocationManager.getCurrentLocation();
        GridCoordinate gridCoordinate = ThreatGrid.returnCurrentGAID(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        // The first argument is passed as true, and 4 goes as the third argument to AreaQuery.
        TLTServerHelper.getInstance().AreaQuery(true, gridCoordinate, 4);
    }
    /**
     * Shows a non-cancelable notice: i == 0 for no subscription and i == 1 for an expired one; any
     * other value gives an empty title and message, and every exception is swallowed.
     */
    public static void showSubscriptionExpiredDialog(final int i, final Context activity) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // This dialog is only read and marked non-cancelable; the one shown later comes from
            // builder.show().
            final AlertDialog alert = builder.create();
            String title = "", message = "";
            // Both branches record their state in the private "FirstBootup" preferences file,
            // which is read elsewhere.
            final SharedPreferences firstBootPref = activity.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE);
            if (i == 0) {
                title = CobraApplication.getAppContext().getString(R.string.no_subscription_title);
                message = CobraApplication.getAppContext().getString(R.string.no_subscription_message);
                firstBootPref.edit().putBoolean("fromLogin", false).commit();
                firstBootPref.edit().putBoolean("fromLogin", false).apply();
            }
            // An expired subscription sets the "subscriptionExpired" flag to true.
            if (i == 1) {
                title = CobraApplication.getAppContext().getString(R.string.subscription_expired);
                message = CobraApplication.getAppContext().getString(R.string.subscription_expired_message);
                firstBootPref.edit().putBoolean("subscriptionExpired", true).commit();
                firstBootPref.edit().putBoolean("subscriptionExpired", true).apply();
            }
            builder.setTitle(title);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            builder.setMessage(message);
            alert.getWindow().getAttributes();
            alert.setCancelable(false);
            // The dialog's views exist only after show(), so the message and title text views are
            // looked up after this call.
            AlertDialog alertDialog = builder.show();
            TextView messageText = alertDialog.findViewById(android.R.id.message);
            messageText.setTextColor(Color.WHITE);
            messageText.setTypeface(TypefaceManager.typeface_roboto_regular(activity));
            // The title view has no public ID constant, so it is found through the resource name
            // "android:id/alertTitle".
            int titleId = alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView title_textview = alertDialog.findViewById(titleId);
            title_textview.setTextColor(ContextCompat.getColor(activity, R.color.white));
            title_textview.setTypeface(TypefaceManager.typeface_roboto_regular(activity));
        }catch (Exception e)
        {}
    }

    /**
     * True when the current time lies between sunrise plus the margin and sunset minus the margin
     * at the current fix; the margin is m_tenminuts in both places.
     */
    public static boolean isDay(boolean useCacheResult) {
        long currentTime = System.currentTimeMillis();
        // With caching allowed, an answer computed within the last m_tenminuts is returned without
        // touching the location.
        if (useCacheResult)
        if (currentTime - m_prevdaytimecheckat < m_tenminuts)
            return m_isDayTime;
        boolean ret = false;
        // The check time is stored before the calculation, so the cache window starts even if the
        // calculation fails.
        m_prevdaytimecheckat = currentTime;

        CobraLocationManager cobraLocationManager = CobraLocationManager.getInstance();
        // A current fix is required; a null location fails on the first coordinate read.
        Location currentLocation = cobraLocationManager.getCurrentLocation();
        GeoLocation location = new GeoLocation();

        // The sun times are computed for the device's default time zone.
        location.setTimeZone(TimeZone.getDefault());
        location.setLatitude(currentLocation.getLatitude());
        location.setLongitude(currentLocation.getLongitude());
        // Missing or negative altitude becomes elevation 0.
        if (currentLocation.hasAltitude()) {
            if (currentLocation.getAltitude() > 0) {
                location.setElevation(currentLocation.getAltitude()); }
            else location.setElevation(0D);
        } else location.setElevation(0D);
        // ZmanimCalendar from the Zmanim library computes sunrise and sunset for the given
        // location and its current date.
        ZmanimCalendar cal = new ZmanimCalendar(location);

        // For example, with sunrise at 06:00, sunset at 18:00 and a 10-minute margin, 06:05 is
        // night and 06:15 is day.
        if (currentTime >= (cal.getSunrise().getTime() + m_tenminuts) &&
                currentTime <= (cal.getSunset().getTime() - m_tenminuts))
        ret = true;
        // Written back so the next cached call returns this result.
        m_isDayTime = ret;
        return ret;
    }

    /**
     * Turns a $GPRMC, $GNRMC or $GNGGA sentence into a GPS Location; other text, or null, returns
     * an empty Location with only its provider set.
     */
    public static Location parseLocationFromString(String loc) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        if (loc != null) {
            // Fields are read by their RMC positions: 1 time, 3/4 latitude and hemisphere, 5/6
            // longitude and hemisphere, 7 speed in knots, 8 course, 9 date.
            if (loc.startsWith("$GPRMC") || loc.startsWith("$GNGGA")||loc.startsWith("$GNRMC")) {
                String tockens[] = loc.split(",");
                // Without a fix the position and speed fields are empty; there is nothing to parse.
                if (tockens[3].isEmpty() || tockens[5].isEmpty() || tockens[7].isEmpty())
                    return null;
                // 0.514444 converts knots to meters per second, so 10 knots becomes about 5.14
                // m/s; this value is only logged.
                final float spped = (float) ((Float.parseFloat(tockens[7])) * 0.514444);
                Logger.d("NMEALOG","speed "+spped+" bearing "+tockens[8]+" accuracy "+tockens[10]);
                // The "ddMMyyhhmmss.ss" pattern matches the date followed by the time.
                SimpleDateFormat format = new SimpleDateFormat("ddMMyyhhmmss.ss");
                // NMEA times are UTC, so the parser must not apply the device zone.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // Date (ddmmyy, field 9) comes before time (field 1) to match the pattern. A
                    // parse failure returns null, as does a sentence without position or speed.
                    location.setTime(format.parse(tockens[9] + tockens[1]).getTime());
                } catch (final ParseException e) {
                    return null;
                }
                // 4807.038 in degrees-and-minutes form becomes 48.1173 decimal degrees; the
                // hemisphere letters then set the sign.
                double lat = countDegreeForSimulation(Double.parseDouble(tockens[3]));
                if (tockens[4].charAt(0) == 'S')
                    lat = -lat;
                double lon = countDegreeForSimulation(Double.parseDouble(tockens[5]));
                if (tockens[6].charAt(0) == 'W')
                    lon = -lon;
                location.setLatitude(lat);
                location.setLongitude(lon);
                // Speed is stored in meters per second, as Location expects.
                location.setSpeed((float) ((Float.parseFloat(tockens[7])) * 0.514444));
                // Bearing is set only when the course field is not empty; otherwise the Location
                // keeps no bearing.
                if (!tockens[8].equals("")) location.setBearing(Float.parseFloat(tockens[8]));
                // The time parsed from the sentence is replaced here, so the returned fix carries
                // the device's current time.
                location.setTime(System.currentTimeMillis());

                // The elapsed realtime is stamped from the monotonic clock at parse time.
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                location.setAltitude(0.d);
                // Field 10 becomes the accuracy when it parses as a float; otherwise accuracy is
                // set to 5.
                try {
                    location.setAccuracy(Float.parseFloat(tockens[10]));
                } catch (Exception ex) { location.setAccuracy(5);  }
                Logger.d("NMEADetails ","accuracy "+tockens[10]+" speed "+tockens[7]+" bearing "+tockens[8]);
            }
        }
        return location;
    }

    /**
     * Asks the user for a rating: Yes opens the app's store listing, and No opens a prefilled
     * feedback email; the dialog can be dismissed without either.
     */
    public static void showRatingDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alert = builder.create();

        String title = context.getString(R.string.rating_title);
        String message = context.getString(R.string.rating_message);
        builder.setTitle(title);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The market: scheme opens the installed store app directly.
                Uri uri = Uri.parse("market://details?id=" + "com.ralroren.iradar");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // With no app for market: links, the same listing opens as a web page.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + "com.ralroren.iradar")));
                }
            }
        });
        // Nothing checks for an app that handles mailto: links before this starts.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                emailIntent.setData(Uri.parse("mailto:feedback@company.example?subject=Feedback"));
                context.startActivity(emailIntent);
            }
        });

        builder.setMessage(message);
        alert.getWindow().getAttributes();
        alert.setCancelable(true);
        AlertDialog alertDialog = builder.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setTextColor(Color.WHITE);
        messageText.setTypeface(TypefaceManager.typeface_roboto_regular(context));
        int titleId = alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView title_textview = alertDialog.findViewById(titleId);
        title_textview.setTextColor(ContextCompat.getColor(context, R.color.white));
        title_textview.setTypeface(TypefaceManager.typeface_roboto_regular(context));

    }

    /**
     * Restarts a single 20-minute timer (1,200,000 ms), after which the rating dialog may be
     * shown.
     */
    public static void start20MinuteHandler() {
        try {
            Logger.e(TAG, "start20MinuteHandler: ");
            // Clearing every pending message first means repeated calls restart the countdown
            // instead of stacking dialogs.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog appears only with the app in the foreground and the vehicle not
                    // moving; otherwise the timer ends with nothing shown and is not rescheduled.
                    if (!Utility.isAppIsInBackground() && !SpeedLimit.isVehicleMoving) {
                        Utility.showRatingDialog(CobraApplication.currentContext);
                        // The time of the prompt is stored in seconds, not milliseconds.
                        PersistentStoreHelper.setFourMonthTime(System.currentTimeMillis() / 1000);
                    }

                }
            }, 1200000);
        } catch (Exception e) {
        }

    }
    /**
     * True when the fix reverse-geocodes to country code CN or CHN, or when it falls inside the
     * insideChina boxes; false when no fix can be found.
     */
    public static boolean IsChina() {

        Context context ;
        Geocoder geocoder;
        List<Address> addresses;
        context = CobraApplication.getAppContext();
        geocoder = new Geocoder(context, Locale.getDefault());
        CobraLocationManager gpsManager= CobraLocationManager.getInstance();
        Location currentLocation = gpsManager.getCurrentLocation();
        try {
           // Fix fallback order: current fix, then prevLocation, then the last known location from
           // the manager.
           if(currentLocation == null) {
               currentLocation =prevLocation;
               if(currentLocation == null) {
                   currentLocation = CobraApplication.getLastKnownLocation(gpsManager.locationManager);
                   if (currentLocation == null)
                       return false;
               }
            }
            // Cached for later calls of this method and of IsUSorCanadaLocale.
            prevLocation =currentLocation;

            // Geocoder.getFromLocation runs synchronously, so the calling thread waits for the
            // lookup.
            addresses = geocoder.getFromLocation(currentLocation.getLatitude(),
                    currentLocation.getLongitude(), 1);
            if (addresses != null) {
                 // An address without a country code returns false without trying the boxes.
                 if (addresses.size() > 0 && addresses.get(0).getCountryCode() == null)
                    return false;

                if (addresses.size() > 0 && (addresses.get(0).getCountryCode().equalsIgnoreCase("CN") || addresses.get(0).getCountryCode().equalsIgnoreCase("CHN"))) {
                    return true;
                } else  if (insideChina(currentLocation.getLatitude(),currentLocation.getLongitude())){
                    return true;
                }
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (currentLocation!= null)
            {   if (insideChina(currentLocation.getLatitude(),currentLocation.getLongitude()))
                    return true;
            }
        }

        return false;
    }

    /**
     * A union of three latitude/longitude rectangles with strict bounds, so a point exactly on an
     * edge is outside.
     */
    static boolean insideChina(final double Latitude, final double Longitude)  {
        if (Latitude < 43.06116 && Latitude > 29.21966 && Longitude > 81.12228 && Longitude < 99.2717)
            return true;
        if (Latitude < 41.59932 && Latitude > 26.50044 && Longitude > 98.92013 && Longitude < 125.4631)
            return true;
        if (Latitude < 26.95182 && Latitude > 22.61439 && Longitude > 102.249 && Longitude < 119.4646)
            return true;
        return false;
    }

    /**
     * A union of two latitude/longitude rectangles with strict bounds, used when geocoding cannot
     * decide.
     */
    static boolean insideUSCanada(final double Latitude, final double Longitude) {

        if (Latitude < 71.3577635769 && Latitude > 18.91619 && Longitude > -171.791110603 && Longitude < -66.96466)
            return true;
        if (Latitude < 83.23324 && Latitude > 41.6751050889 && Longitude > -140.99778 && Longitude < -52.6480987209)
            return true;
        return false;
    }

    /**
     * True for a US or CA country code or a point inside the insideUSCanada boxes; shares its fix
     * fallbacks and prevLocation with IsChina.
     */
    public static boolean IsUSorCanadaLocale()
    {
        boolean retVal;
        Context context ;
        Geocoder geocoder;
        List<Address> addresses;
        context = CobraApplication.getAppContext();
        geocoder = new Geocoder(context, Locale.getDefault());
        CobraLocationManager gpsManager= CobraLocationManager.getInstance();
        Location currentLocation = gpsManager.getCurrentLocation();

        try {
            // Same fallback order as IsChina: current fix, prevLocation, then the last known
            // location.
            if(currentLocation == null) {
                currentLocation =prevLocation;
                if(currentLocation == null) {
                    currentLocation = CobraApplication.getLastKnownLocation(gpsManager.locationManager);
                    if (currentLocation == null)
                        return false;
                }
            }
            prevLocation =currentLocation;
            addresses = geocoder.getFromLocation(currentLocation.getLatitude(),
                    currentLocation.getLongitude(), 1);
            if (addresses != null) {
                // A missing country code returns false, as in IsChina.
                if (addresses.size() > 0 && addresses.get(0).getCountryCode() == null)
                    return false;

                if (addresses.size() > 0 && (addresses.get(0).getCountryCode().equalsIgnoreCase("US") || addresses.get(0).getCountryCode().equalsIgnoreCase("CA"))) {
                    return true;
                } else  if (insideUSCanada(currentLocation.getLatitude(),currentLocation.getLongitude())){
                    return true;
                } else return false;
            } else {
                // When the geocoder returns no list at all, the answer is true inside the
                // US/Canada boxes, or true anywhere outside the China boxes.
                retVal = insideUSCanada(currentLocation.getLatitude(),currentLocation.getLongitude());
                // So a point in neither region, such as one in Europe, returns true here but false
                // when a list exists.
                if (retVal) return retVal; else return !insideChina(currentLocation.getLatitude(),currentLocation.getLongitude());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException only the US/Canada boxes decide; the China boxes are not
            // consulted.
            if (currentLocation!= null)
            {  if (insideUSCanada(currentLocation.getLatitude(),currentLocation.getLongitude()))
                return true;
            }
        }
        return false;
    }

    /**
     * Converts an NMEA ddmm.mmmm or dddmm.mmmm value to decimal degrees.
     */
    public static double countDegreeForSimulation(final Double mydouble) {

        // The whole degrees are the digits above the hundreds: 4807.038 / 100 floors to 48.
        double degree = Math.floor(mydouble / 100);
        // The rest, 7.038, is minutes.
        double minutes = mydouble - degree * 100;
        // 7.038 / 60 ≈ 0.1173, giving 48.1173.
        degree += minutes / 60;

        return degree;
    }

    /**
     * Shows a non-cancelable message dialog with a centered white custom title and one dismissing
     * button labeled fBtn; scBtn is not used.
     */
    public static void showAlertDialog(Context context, String title, String message, String fBtn, String scBtn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alert = builder.create();
        // The label is wrapped in an HTML font tag built from the red text color resource.
        builder.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(context, R.color.text_color_red) + "'>" + fBtn + "</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        builder.setMessage(message);
        builder.setCancelable(false);
        alert.getWindow().getAttributes();
        alert.setCancelable(false);

        // A custom title view replaces the platform title, so the dialog is styled without looking
        // up internal view IDs.
        TextView title_textview = new TextView(context);
        title_textview.setText(title);
        title_textview.setPadding(10, 10, 10, 10);
        title_textview.setGravity(Gravity.CENTER);
        title_textview.setTextColor(Color.WHITE);
        title_textview.setTextSize(20);
        builder.setCustomTitle(title_textview);

        // The message view exists only after show(), so the styling below depends on this call
        // coming first.
        AlertDialog alertDialog = builder.show();

        // Must call show() prior to fetching text view
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(Color.WHITE);
        messageText.setTypeface(TypefaceManager.typeface_roboto_regular(context));
    }

    /**
     * Renders bytes as "0x..," groups, so {0x1F, 0xA0} gives "0x1F,0xA0," with a comma after every
     * byte, including the last.
     */
    public static String bytesToHex(final byte[] bytes)
    {
        // Five characters per byte: '0', 'x', two hex digits and a comma.
        char[] hexChars = new char[bytes.length * 5];
        int j = 0;
        try {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF removes sign extension, so the byte -96 becomes 160 and prints
                // as A0.
                int v = bytes[i] & 0xFF;
                hexChars[j++] = '0';
                hexChars[j++] = 'x';
                // The high nibble, 160 >>> 4 = 10, selects 'A'.
                hexChars[j++] = HEX_ARRAY[v >>> 4];
                hexChars[j++] = HEX_ARRAY[v & 0x0F];
                hexChars[j++] = ',';
            }
        }catch (Exception e)
        {}

        return new String(hexChars);
    }

    /**
     * The value limited to the range min..max, for example clamp(1.5, 0.0, 1.0) gives 1.0.
     */
    public static double clamp(double value, double min, double max) {
        // If min exceeds max the result is min: clamp(5, 3, 1) gives max(3, min(1, 5)) = 3.
        return Math.max(min, Math.min(max, value));
    }



}
