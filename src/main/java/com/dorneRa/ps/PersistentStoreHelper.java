/*
 * Reads and writes the app's settings, IDs, subscription state and saved locations as static
 * helpers over named SharedPreferences files. Each getter opens a file through the application
 * context and returns the stored value or a fixed default. Most setters build a
 * SavePersistentDataTask for the same file and hand it a key and value, using executeOnExecutor on
 * the thread pool from API 11 and plain execute below that. A few setters write synchronously with
 * commit, or also apply the value first so it is visible at once. Detector mix info packs a timer
 * flag, a timer and a theme into one int that several methods read and rewrite.
 */
package com.dorneRa.ps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PersistentStoreHelper {

    private static final String TAG = "PersistantStoreHelper";

    /**
     * Put a double value into Shared Preferences Editor.
     *
     * @param editor The SP Editor.
     * @param key    The preference key string.
     * @param value  The double value.
     * @return The same SP Editor with the new value.
     */
    public static SharedPreferences.Editor putDouble(final SharedPreferences.Editor editor,
                                                     final String key, final double value) {
        // Stores the exact IEEE bit pattern as a long, so the value round-trips with no loss; for
        // example 1.5 becomes the long 0x3FF8000000000000. The key must be read back with
        // getDouble or getLong, because getFloat or getInt on it throw ClassCastException.
        return editor.putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * Get a double value stored in Shared Preferences.
     *
     * @param prefs        SharedPreferences object.
     * @param key          The preference key.
     * @param defaultValue The value that will be returned as default, in case the preference
     *                     doesn't exist yet.
     * @return The double value of the preference.
     */
    public static double getDouble(final SharedPreferences prefs, final String key,
                                   final double defaultValue) {
        // The default is converted the same way before the lookup, so a missing key returns
        // defaultValue unchanged. A key that holds a non-long value makes getLong throw
        // ClassCastException.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static int getStoredApplicationVersion() {
        // Returns 0 when no version was ever saved, so a first run can be told apart from any
        // stored version above 0.
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences(
                "ApplicationVersion", Context.MODE_PRIVATE);
        return prefs.getInt("ApplicationVersionKey", 0);
    }

    public static void setStoredApplicationVersion(final int newAppVersion) {

        final String SHARED_PREF_NAME = "ApplicationVersion";
        final String KEY = "ApplicationVersionKey";

        // The task writes later on a pool thread, so getStoredApplicationVersion called right
        // after this may still return the old value.
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        // executeOnExecutor exists only from API 11. On those versions plain execute would queue
        // the task on the single serial executor, while THREAD_POOL_EXECUTOR lets it run in
        // parallel with other tasks. Below API 11, execute already uses a pool. Every task-based
        // setter in this class repeats this branch.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, newAppVersion);
        } else {
            task.execute(KEY, newAppVersion);
        }
    }

    public static String getCountry() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences(
                "INAPP_PREFERENCE", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no country has been stored.
        return prefs.getString("INAPP_GPS_COUNTRY_KEY", "");
    }

    public static void setCountry(String country) {
        final String SHARED_PREF_NAME = "INAPP_PREFERENCE";
        final String KEY = "INAPP_GPS_COUNTRY_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, country);
        } else {
            task.execute(KEY, country);
        }
    }

    public static String getBTDisconnectTimeStamp() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences(
                "BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE);
        // Unlike most string getters here, this one returns null when nothing is stored, so
        // callers must check for null before using the value.
        return prefs.getString("BT_DISCONN_TIMESTAMP_KEY", null);
    }

    public static void setBTDisconnectTimeStamp(final String newBTDisconnTimestamp) {

        final String SHARED_PREF_NAME = "BT_DISCONN_LOCATION_PREF";
        final String KEY = "BT_DISCONN_TIMESTAMP_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // If the pool refuses the task, the exception is swallowed and the value is not saved.
            // The caller gets no sign of this, and the getter keeps returning the previous value.
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, newBTDisconnTimestamp);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, newBTDisconnTimestamp);
        }
    }

    public static double getBTDisconnectLatitude() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences(
                "BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE);
        // The stored text is parsed back into a double, and a missing key yields "0.0", which is
        // 0.0. Text that does not parse throws NumberFormatException to the caller, because this
        // getter has no catch, unlike getCarLatitude.
        return Double.parseDouble(prefs.getString(
                "BT_DISCONN_LATITUDE_KEY", String.valueOf(0.0d)));
    }

    public static void setBTDisconnectLatitude(final double newBTDisconnLatitude) {
        final String SHARED_PREF_NAME = "BT_DISCONN_LOCATION_PREF";
        final String KEY = "BT_DISCONN_LATITUDE_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);
        // Saved as text rather than through putDouble, so getBTDisconnectLatitude must parse it
        // with parseDouble; for example 51.5 is stored as "51.5".
        String latitudeAsString = String.valueOf(newBTDisconnLatitude);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, latitudeAsString);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, latitudeAsString);
        }
    }

    public static double getBTDisconnectLongitude() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences(
                "BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE);
        // Works the same way as the latitude getter: 0.0 when absent, and NumberFormatException on
        // text that does not parse.
        return Double.parseDouble(prefs.getString(
                "BT_DISCONN_LONGITUDE_KEY", String.valueOf(0.0d)));
    }

    public static void setBTDisconnectLongitude(final double newBTDisconnLongitude) {
        final String SHARED_PREF_NAME = "BT_DISCONN_LOCATION_PREF";
        final String KEY = "BT_DISCONN_LONGITUDE_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);
        String longitudeAsString = String.valueOf(newBTDisconnLongitude);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, longitudeAsString);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, longitudeAsString);
        }
    }

    public static String getSubmittedFirstName() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        // The first name, AID, last name and email all live in the EMAIL_PREFERENCE file under
        // separate keys, and each returns an empty string when absent.
        return prefs.getString("FIRST_NAME_KEY", "");
    }

    public static void setSubmittedFirstName(final String newFirstname) {
        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String KEY = "FIRST_NAME_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, newFirstname);
        } else {
            task.execute(KEY, newFirstname);
        }
    }

    public static String getAID() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        return prefs.getString("AID_KEY", "");
    }

    public static void setAID(final String newAID) {
        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String KEY = "AID_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, newAID);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, newAID);
        }
    }

    public static String getSubmittedLastName() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        return prefs.getString("LAST_NAME_KEY", "");
    }

    public static void setSubmittedLastName(final String newLastname) {
        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String KEY = "LAST_NAME_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, newLastname);
        } else {
            task.execute(KEY, newLastname);
        }
    }

    public static Boolean getSubmittedRcvUpdatesOption() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        // Defaults to true, so a user who never chose is treated as opted in. This key is separate
        // from IS_SUBSCRIBE_FOR_UPDATE, which defaults to false.
        return prefs.getBoolean("RCV_UPDATES_KEY", true);
    }

    public static void setSubmittedRcvUpdatesOption(final Boolean rcvUpdate) {
        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String KEY = "RCV_UPDATES_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // A boxed Boolean is passed as the task parameter; the stored value is read back as a
            // primitive boolean by getSubmittedRcvUpdatesOption.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, rcvUpdate);
        } else {
            task.execute(KEY, rcvUpdate);
        }
    }

    public static boolean getUserDataSubmited() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        // Defaults to false until a successful submission has been recorded by
        // setUserDataSubmited.
        return prefs.getBoolean("DATA_SUBMITTED_KEY", false);
    }

    public static void setUserDataSubmited(final Boolean dataWasSubmitedToServerSuccesfully) {

        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String KEY_DATA = "DATA_SUBMITTED_KEY";
        // Also applied at once: EmailRegistrationManager reads the flag right after setting it
        CobraApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_DATA, dataWasSubmitedToServerSuccesfully).apply();

        // The task writes the same key and value again on a pool thread, after the in-memory value
        // has already been applied above.
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY_DATA, dataWasSubmitedToServerSuccesfully);
        } else {
            task.execute(KEY_DATA, dataWasSubmitedToServerSuccesfully);
        }
    }

    public static boolean getLoginDataSubmitted() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        // Defaults to false until setLoginDataSubmitted records a successful login submission.
        return prefs.getBoolean("LOGIN_DATA_SUBMITTED_KEY", false);
    }

    public static void setLoginDataSubmitted(final Boolean dataWasSubmitedToServerSuccesfully) {

        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String LOGIN_DATA_SUBMITTED_KEY = "LOGIN_DATA_SUBMITTED_KEY";
        // Also applied at once: EmailRegistrationManager and LoginActivity read the flag right after it is set
        CobraApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(LOGIN_DATA_SUBMITTED_KEY, dataWasSubmitedToServerSuccesfully).apply();
        // As in setUserDataSubmited, the task repeats the write that was already applied, so the
        // value also goes through the same path as the other setters.
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LOGIN_DATA_SUBMITTED_KEY, dataWasSubmitedToServerSuccesfully);
        } else {
            task.execute(LOGIN_DATA_SUBMITTED_KEY, dataWasSubmitedToServerSuccesfully);
        }
    }


    public static String getSubmittedEmail() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        return prefs.getString("EMAIL_KEY", "");
    }

    public static void setSubmittedEmail(final String newEmail) {
        Logger.d("setSubmittedEmail",newEmail);
        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String KEY = "EMAIL_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, newEmail);
        } else {
            task.execute(KEY, newEmail);
        }
    }

    public static void setFlurryUser(final String User) {
        Logger.d("setSubmittedEmail",User);
        // The file name and the key are the same string, and getFlurryUser reads that exact pair
        // back, with an empty string as the default.
        final String SHARED_PREF_NAME = "FLURRY_PREFERENCE";
        final String KEY = "FLURRY_PREFERENCE";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, User);
        } else {
            task.execute(KEY, User);
        }
    }

    public static String getFlurryUser(){
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("FLURRY_PREFERENCE", Context.MODE_PRIVATE);
        return prefs.getString("FLURRY_PREFERENCE", "");
    }

    public static void setFirstLast(final String fLname){
        // The preference file is named with the same string as its key, unlike the
        // EMAIL_PREFERENCE keys. getFirstLastName must open this exact file name.
        final String SHARED_PREF_NAME = "FIRST_LAST_NAME_KEY";
        final String KEY = "FIRST_LAST_NAME_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, fLname);
        } else {
            task.execute(KEY, fLname);
        }
    }
    public static String getFirstLastName(){
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("FIRST_LAST_NAME_KEY", Context.MODE_PRIVATE);
        String name = prefs.getString("FIRST_LAST_NAME_KEY", "");
        // A name that is empty or only whitespace counts as missing. For example, "  " trims to ""
        // and falls back to getSubmittedEmail. If no email is stored either, the result is "".
        if(name == null || name.trim().equals("")) {
            name = getSubmittedEmail();
        }

        return name;
    }
    public static boolean isSubscribe(){

        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        // Defaults to false and is stored apart from RCV_UPDATES_KEY, so the two opt-in flags can
        // disagree.
        return prefs.getBoolean("IS_SUBSCRIBE_FOR_UPDATE", false);
    }

    public static void setSubscribe(boolean isSubscribe){

        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String KEY = "IS_SUBSCRIBE_FOR_UPDATE";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, isSubscribe);
        } else {
            task.execute(KEY, isSubscribe);
        }
    }
    public static String getLoginSubmittedPassword() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE);
        return prefs.getString("PASSWORD_KEY", "");
    }

    public static void setLoginSubmittedPassword(final String newEmail) {
        final String SHARED_PREF_NAME = "EMAIL_PREFERENCE";
        final String KEY = "PASSWORD_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, newEmail);
        } else {
            task.execute(KEY, newEmail);
        }
    }

    public static String getVoiceModeSetting() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("VoicePreference", Context.MODE_PRIVATE);
        // default as "Auto"
        return prefs.getString("VoiceSettingValue", CobraApplication.getAppContext().getString(R.string.voice_auto));
    }

    public static void setVoiceModeSetting(final String voiceMode) {
        final String SHARED_PREF_NAME = "VoicePreference";
        final String KEY = "VoiceSettingValue";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, voiceMode);
        } else {
            task.execute(KEY, voiceMode);
        }
    }

    public static int getMaxAllowedSpeedValue() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SpeedPreference", Context.MODE_PRIVATE);
        // 50 is returned only when SpeedValue was never saved; setMaxAllowedSpeedValue does no
        // range check, so any int it receives is what this returns later.
        final int DEFAULT_SPEED_VALUE = 50;
        return prefs.getInt("SpeedValue", DEFAULT_SPEED_VALUE);
    }

    public static void setMaxAllowedSpeedValue(final int speedValue) {
        final String SHARED_PREF_NAME = "SpeedPreference";
        final String KEY = "SpeedValue";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, speedValue);
        } else {
            task.execute(KEY, speedValue);
        }
    }

    public static String getSpeedUnits() {
        // SpeedUnit shares the SpeedPreference file with SpeedValue; the default comes from the
        // mph string resource.
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SpeedPreference", Context.MODE_PRIVATE);
        // default as "MPH"
        return prefs.getString("SpeedUnit", CobraApplication.getAppContext().getString(R.string.mph));
    }

    public static void setSpeedUnits(final String speedUnits) {
        final String SHARED_PREF_NAME = "SpeedPreference";
        final String KEY = "SpeedUnit";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, speedUnits);
        } else {
            task.execute(KEY, speedUnits);
        }
    }

    public static int getAutoCityHWSpeedValue() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("AutoCityHwSpeedPreference", Context.MODE_PRIVATE);
        // Returns 60 until a value is saved; units are stored separately under AutoCityHwSpeedUnit
        // in the same file.
        return prefs.getInt("AutoCityHwSpeedValue", 60);
    }

    public static void setAutoCityHWSpeedValue(final int speedValue) {
        final String SHARED_PREF_NAME = "AutoCityHwSpeedPreference";
        final String KEY = "AutoCityHwSpeedValue";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, speedValue);
        } else {
            task.execute(KEY, speedValue);
        }
    }

    public static String getAutoCityHWSpeedUnits() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("AutoCityHwSpeedPreference", Context.MODE_PRIVATE);
        // default as "MPH"
        return prefs.getString("AutoCityHwSpeedUnit", CobraApplication.getAppContext().getString(R.string.mph));
    }

    public static void setAutoCityHWSpeedUnits(final String speedUnits) {
        final String SHARED_PREF_NAME = "AutoCityHwSpeedPreference";
        final String KEY = "AutoCityHwSpeedUnit";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, speedUnits);
        } else {
            task.execute(KEY, speedUnits);
        }
    }

    public static int getSpeedBasedMuteValue() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SpeedBasedMutePreference", Context.MODE_PRIVATE);
        // Returns 20 until a value is saved; the unit lives under SpeedBasedMuteSpeedUnit in the
        // same file.
        return prefs.getInt("SpeedBasedMuteSpeedValue", 20);
    }

    public static void setSpeedBasedMuteValue(final int speedValue) {
        final String SHARED_PREF_NAME = "SpeedBasedMutePreference";
        final String KEY = "SpeedBasedMuteSpeedValue";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, speedValue);
        } else {
            task.execute(KEY, speedValue);
        }
    }

    public static String getSpeedBasedMuteUnits() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SpeedBasedMutePreference", Context.MODE_PRIVATE);
        // default as "MPH"
        return prefs.getString("SpeedBasedMuteSpeedUnit", CobraApplication.getAppContext().getString(R.string.mph));
    }

    public static void setSpeedBasedMuteUnits(final String speedUnits) {
        final String SHARED_PREF_NAME = "SpeedBasedMutePreference";
        final String KEY = "SpeedBasedMuteSpeedUnit";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, speedUnits);
        } else {
            task.execute(KEY, speedUnits);
        }
    }

    public static boolean getCarFinderMarkerDropped() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE);
        // Reads the CAR_FINDER_ROUTE_MODE key, which setCarFinderMarkerDropped writes, and
        // defaults to false. The car coordinates are kept in the same file.
        boolean isRouteModeOn = prefs.getBoolean("CAR_FINDER_ROUTE_MODE", false);
        return isRouteModeOn;
    }

    public static void setCarFinderMarkerDropped(final boolean isCarLocationBeingStored) {
        // The log text names a different method than this one, so searching logs for
        // setCarFinderMarkerDropped will not find this entry.
        Logger.d(TAG, "setCarFinderRouteMode");
        final String SHARED_PREF_NAME = "CAR_FINDER_ROUTE_MODE_PREF";
        final String KEY = "CAR_FINDER_ROUTE_MODE";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, isCarLocationBeingStored);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, isCarLocationBeingStored);
        }
    }

    public static double getCarLatitude() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE);
        double carLat = 0.0;
        try {
            // The normal path reads the coordinate as text written by setCarLatitude. A missing
            // key parses "0.0", which gives 0.0.
            carLat = Double.parseDouble(prefs.getString("CAR_LATITUDE_KEY", String.valueOf(0.0)));
        } catch (ClassCastException cce) {
            // older versions stored the value as micro-degrees in an int
            try {
                // getString throws ClassCastException when the key holds an int, so the value is
                // read as whole micro-degrees and scaled; for example 37422000 / 1E6 gives 37.422.
                int latFloat = prefs.getInt("CAR_LATITUDE_KEY", 0);
                carLat = latFloat / 1E6;
            } catch (ClassCastException cce2) {
                // ignored
            }
        } catch (NumberFormatException nfe) {
            // Text that is present but does not parse gives 0.0 instead of an exception. If the
            // key holds neither a string nor an int, the second catch also leaves the result at
            // 0.0.
            carLat = 0.0;
        }
        return carLat;
    }

    public static void setCarLatitude(final double newLatitude) {
        final String SHARED_PREF_NAME = "CAR_FINDER_ROUTE_MODE_PREF";
        final String KEY = "CAR_LATITUDE_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);
        // Always stored as text, so later reads take the parseDouble branch of getCarLatitude and
        // not the int fallback.
        String latitudeAsString = String.valueOf(newLatitude);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, latitudeAsString);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, latitudeAsString);
        }
    }

    public static double getCarLongitude() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE);
        double carLng = 0.0;
        try {
            // Same order of fallbacks as getCarLatitude: text first, then an int scaled by 1E6,
            // and 0.0 when both fail.
            carLng = Double.parseDouble(prefs.getString("CAR_LONGITUDE_KEY", String.valueOf(0.0)));
        } catch (ClassCastException cce) {
            // older versions stored the value as micro-degrees in an int
            try {
                int lngFloat = prefs.getInt("CAR_LONGITUDE_KEY", 0);
                carLng = lngFloat / 1E6;
            } catch (ClassCastException cce2) {
                // ignored
            }
        } catch (NumberFormatException nfe) {
            carLng = 0.0;
        }
        return carLng;
    }

    public static void setCarLongitude(final double newLongitude) {
        final String SHARED_PREF_NAME = "CAR_FINDER_ROUTE_MODE_PREF";
        final String KEY = "CAR_LONGITUDE_KEY";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);
        // Stored as text so that getCarLongitude parses it directly; for example -122.08 is stored
        // as "-122.08".
        String longitudeAsString = String.valueOf(newLongitude);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, longitudeAsString);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, longitudeAsString);
        }
    }

    public static void setAllNonDetectorSettings(final int[] defaultSettings) {
        Logger.d(TAG, "setAllNonDetectorSettings");
        final String SHARED_PREF_NAME = "NonDetectorSettings";
        final String KEY = "ALL_SETTINGS";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                // The whole int[] is handed to the task under one ALL_SETTINGS key.
                // getNonDetectorSetting reads per-setting keys named by the enum instead, so it
                // does not read this entry.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, defaultSettings);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, defaultSettings);
        }
    }

    public static void setAllDetectorSettings(final int[] defaults) {
        Logger.d(TAG, "setAllDetectorSettings");
        final String SHARED_PREF_NAME = "DetectorSettings";
        final String KEY = "ALL_SETTINGS";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                // Like setAllNonDetectorSettings, the array goes under ALL_SETTINGS, but in the
                // DetectorSettings file; getDetectorSetting reads individual keys by name.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, defaults);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, defaults);
        }
    }


    public static void setNonDetectorSetting(final String settingName, final int settingValue) {
        final String SHARED_PREF_NAME = "NonDetectorSettings";
        // The setting name is used directly as the key, so it must match the
        // ConstantCodes.NonDetectorSettings name that getNonDetectorSetting looks up. Otherwise
        // the getter returns 0 or the enum default.
        final String KEY = settingName;
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, settingValue);
            } catch (RejectedExecutionException e) {
                // ignored
            }
        } else {
            task.execute(KEY, settingValue);
        }

        try {
            // Blocks the caller for up to one second until the task finishes, so a read right
            // after usually sees the new value. A timeout, an interruption or a task failure is
            // only printed, and the method returns normally. If the pool refused the task, it
            // never runs, so this waits the full second and times out.
            task.get(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    public static int getNonDetectorSetting(final String settingName) {

        final String SHARED_PREF_NAME = "NonDetectorSettings";
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        // Walks the enum and matches on its exact name to find the default for that setting. The
        // stored value, or that default when absent, is returned from the first match.
        for (ConstantCodes.NonDetectorSettings settingValue : ConstantCodes.NonDetectorSettings.values()) {
            if (settingValue.name().equals(settingName)) {
                return prefs.getInt(settingValue.name(), settingValue.getDefaultValue());
            }
        }
        // A name that matches no enum constant gives 0 without reading the file at all.
        return 0;
    }

    /**
     * Same as {@link #getNonDetectorSetting(String)}, but reads through the given context.
     *
     * @param context
     * @param settingName
     * @return
     */
    public static int getNonDetectorSetting(final Context context, final String settingName) {

        final String SHARED_PREF_NAME = "NonDetectorSettings";
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        for (ConstantCodes.NonDetectorSettings settingValue : ConstantCodes.NonDetectorSettings.values()) {
            if (settingValue.name().equals(settingName)) {
                return prefs.getInt(settingValue.name(), settingValue.getDefaultValue());
            }
        }
        return 0;
    }

    /**
     * Unlike setNonDetectorSetting, this does not wait for the task, so getDetectorSetting called
     * right after may still return the previous value.
     */
    public static void setDetectorSetting(final String settingName, final int settingValue) {

        Logger.d(TAG, "setDetectorSetting : " + settingName + "\tsettingValue " + settingValue);
        final String SHARED_PREF_NAME = "DetectorSettings";
        final String KEY = settingName;
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, settingValue);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, settingValue);
        }
    }

    public static int getDetectorSetting(final String settingName) {
        final String SHARED_PREF_NAME = "DetectorSettings";
        final String KEY = settingName;
        // 0 is the result for any key that was never written; unlike getNonDetectorSetting, no
        // per-setting default applies.
        int settingValue = 0;
        SharedPreferences prefs;
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process
            // has changed it. Detector values written elsewhere are therefore picked up here on
            // API 11 and above.
            prefs = CobraApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME, (Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS));
        } else {
            prefs = CobraApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
        // Locks the shared SharedPreferences instance for the read, so this read is serialized
        // with any other code that synchronizes on the same object.
        synchronized (prefs) {
            settingValue = prefs.getInt(KEY, 0);
        }
        Logger.d(TAG, "getDetectorSetting : " + settingName + "\treturning " + settingValue);
        return settingValue;
    }

    public static int setDetectorThemeSetting(final int theme) {
        int newVal = 0;
        Logger.d(TAG, "CL: setDetectorThemeSetting settingValue = " + theme);
        // DIR_MOB_IRAD_MIX_INFO holds several packed fields: bit 0 is a timer-set flag, bits 1 to
        // 2 hold the timer and bits 3 to 5 hold the theme.
        String settingName = CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name();
        int lastMixInfo = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
        // Clears bits 3 to 5 with ~0x38 and then ORs in the theme. For example, lastMixInfo 45
        // (0b101101) with theme 2 gives (45 & ~56) = 5, and 5 | 16 = 21. The theme is not masked,
        // so values above 7 also set bits from 6 upward.
        newVal = (lastMixInfo & ~(0x7 << 3)) | (theme << 3);
        // The write goes through the async task, so a second read-modify-write made right after,
        // such as setDetectorTimerSetting, may read lastMixInfo from before this change and write
        // back the old theme bits.
        setDetectorSetting(settingName, newVal);
        Logger.d(TAG, "CL: oldVal lastMixInfo = " + lastMixInfo);
        Logger.d(TAG, "CL: newVal lastMixInfo = " + newVal);
        return newVal;

    }

    public static int getDetectorThemeSetting() {

        // Takes bits 3 to 5 back out; for example 21 & 0x38 gives 16, and 16 >> 3 gives theme 2. A
        // value never stored reads as 0, so the theme is 0.
        return (getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name()) & 0x38) >> 3;
    }

    public static int getDetectorTimerSetting() {
        int lastMixInfo = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
        // Keeps only bits 0 to 2, so the theme bits cannot affect the timer result.
        lastMixInfo &= 0x07;

        if ((lastMixInfo & 0x01) == 0)
            return -1; // no timer setting
        // With bit 0 set, the timer is bits 1 to 2, which ranges from 0 to 3. For example 23 & 7
        // is 7, bit 0 is set, and 7 >> 1 gives 3.
        return lastMixInfo >> 1;
    }

    public static int setDetectorTimerSetting(final int newTime) {
        int newVal = 0;
        Logger.d(TAG, "CL: setDetectorTimerSetting settingValue = " + newTime);
        String settingName = CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name();
        int lastMixInfo = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
        // Clears bits 0 to 2 and then adds 1. Because the low bits are zero at this point, adding
        // 1 only sets the timer-set flag. For example, 21 & ~7 gives 16, and 16 + 1 gives 17.
        newVal = (lastMixInfo & ~0x7) + 1;
        // Shifts the timer into bits 1 and up. Continuing the example, 17 | (3 << 1) gives 23.
        // newTime must be 0 to 3, because 4 or more sets bit 3 and changes the theme field.
        newVal = newVal | (newTime << 1);
        // As with the theme setter, the value is saved asynchronously, so a theme change issued
        // right after may start from the value before this timer change.
        setDetectorSetting(settingName, newVal);
        Logger.d(TAG, "CL: oldVal lastMixInfo = " + lastMixInfo);
        Logger.d(TAG, "CL: newVal lastMixInfo = " + newVal);
        return newVal;

    }

    public static void storeTrafficDisplayState(final Boolean isTrafficDisplayed) {
        final String SHARED_PREF_NAME = "TrafficOn";
        final String KEY = "TrafficDisplayState";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, isTrafficDisplayed);
        } else {
            task.execute(KEY, isTrafficDisplayed);
        }
    }

    public static Boolean getTrafficDisplayState() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("TrafficOn", Context.MODE_PRIVATE);
        // Defaults to false until storeTrafficDisplayState saves a value; the music-controls flag
        // works the same way in its own file.
        return prefs.getBoolean("TrafficDisplayState", false);
    }

    public static void storeMusicControlsDisplayState(final Boolean isMusicControlsDisplayed) {
        final String SHARED_PREF_NAME = "MusicControlOn";
        final String KEY = "MusicControlDisplayState";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, isMusicControlsDisplayed);
        } else {
            task.execute(KEY, isMusicControlsDisplayed);
        }
    }

    public static Boolean getMusicControlDisplayState() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("MusicControlOn", Context.MODE_PRIVATE);
        return prefs.getBoolean("MusicControlDisplayState", false);
    }

    public static void saveTrialSubscriptionStateInfo(final int currentTrialState) {
        final String SHARED_PREF_NAME = "SubStatesInfo";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // All subscription state and type setters share the SubStatesInfo file under fixed
            // keys. This key is read back as index 0 of getStoredSubscriptionStates.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TrialSubStateInfo", currentTrialState);
        } else {
            task.execute("TrialSubStateInfo", currentTrialState);
        }
    }

    public static void savePaidSubscriptionTLTStateInfo(final int currentTLTState) {
        final String SHARED_PREF_NAME = "SubStatesInfo";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Read back as index 1 of getStoredSubscriptionStates.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubTLTStateInfo", currentTLTState);
        } else {
            task.execute("PaidSubTLTStateInfo", currentTLTState);
        }
    }

    public static void savePaidSubscriptionGoogleStateInfo(final int currentGoogleState) {
        final String SHARED_PREF_NAME = "SubStatesInfo";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Read back as index 2 of getStoredSubscriptionStates.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubGoogleStateInfo", currentGoogleState);
        } else {
            task.execute("PaidSubGoogleStateInfo", currentGoogleState);
        }
    }

    public static void savePaidSubscriptionTLTTypeInfo(final int subType) {
        final String SHARED_PREF_NAME = "SubStatesInfo";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Read back by getStoredSubscriptionTltType, with 0 when absent.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubTLTTypeInfo", subType);
        } else {
            task.execute("PaidSubTLTTypeInfo", subType);
        }
    }

    public static void savePaidSubscriptionGoogleTypeInfo(final int subType) {
        final String SHARED_PREF_NAME = "SubStatesInfo";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Read back by getStoredSubscriptionGoogleType, with 0 when absent.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubGoogleTypeInfo", subType);
        } else {
            task.execute("PaidSubGoogleTypeInfo", subType);
        }
    }

    public static long getBTConnectTimeStamp() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("BtTimeInfo", Context.MODE_PRIVATE);
        // Returns 0 when no connect time was ever saved, so callers can treat 0 as "no timestamp".
        long btConnectedTime = prefs.getLong("BtConnectedTime", 0);
        Logger.d("", "CL: getBTConnectTimeStamp = " + btConnectedTime);
        return btConnectedTime;
    }

    public static void setBTConnectTimeStamp(final long btConnectedTime) {
        final String SHARED_PREF_NAME = "BtTimeInfo";
        final String KEY = "BtConnectedTime";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                // A rejected task is dropped silently, and the previously stored time stays in
                // place.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, btConnectedTime);
            } catch (RejectedExecutionException e1) {
                // ignored
            }
        } else {
            task.execute(KEY, btConnectedTime);
        }
    }

    public static void saveSubscriptionGooglePurchaseTime(final long googleReceiptPurchaseTime) {
        final String SHARED_PREF_NAME = "SubTimeInfo";
        final String KEY = "PaidSubGooglePurchaseTime";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Saved in the SubTimeInfo file, which also holds the expiry time from
            // saveSubscriptionExpireTimeFromTlt under a different key.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, googleReceiptPurchaseTime);
        } else {
            task.execute(KEY, googleReceiptPurchaseTime);
        }
    }

    public static long getStoredSubscriptionGooglePurchaseTime() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SubTimeInfo", Context.MODE_PRIVATE);
        // Returns 0L until a purchase time has been saved.
        return prefs.getLong("PaidSubGooglePurchaseTime", 0L);
    }

    public static int getStoredSubscriptionGoogleType() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SubStatesInfo", Context.MODE_PRIVATE);
        return prefs.getInt("PaidSubGoogleTypeInfo", 0);
    }

    public static int getStoredSubscriptionTltType() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SubStatesInfo", Context.MODE_PRIVATE);
        return prefs.getInt("PaidSubTLTTypeInfo", 0);
    }

    public static void storeSubscriptionID(final String subID) {
        final String SHARED_PREF_NAME = "Registration";
        final String KEY = "subscriptionid";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // The subscription, trial, anonymous ID and receipt all go to the Registration file.
            // The anonymous ID uses the key "registration", not a key named after the ID.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, subID);
        } else {
            task.execute(KEY, subID);
        }
    }

    public static void storeTrialID(final String trialID) {
        final String SHARED_PREF_NAME = "Registration";
        final String KEY = "trialid";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, trialID);
        } else {
            task.execute(KEY, trialID);
        }
    }

    public static void storeAnonymousID(final String anonymousID) {
        final String SHARED_PREF_NAME = "Registration";
        final String KEY = "registration";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, anonymousID);
        } else {
            task.execute(KEY, anonymousID);
        }
    }

    public static void storeGoogleReceipt(final String receipt) {
        final String SHARED_PREF_NAME = "Registration";
        final String KEY = "GoogleReceipt";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, receipt);
        } else {
            task.execute(KEY, receipt);
        }
    }

    public static void saveReminderSnoozeInformation(final int reminderType, final int snoozeDuration) {
        final String SHARED_PREF_NAME = "SubRemInfo";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Unlike the other setters, two ints are passed with no key string.
            // getStoredSnoozeType reads the keys SubRemSnoozeTimestamp, SubRemSnoozeDuration and
            // SubRemSnoozeType from the same SubRemInfo file.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reminderType, snoozeDuration);
        } else {
            task.execute(reminderType, snoozeDuration);
        }
    }

    public static int getStoredSnoozeType() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SubRemInfo", Context.MODE_PRIVATE);
        int reminderType = 0;
        Long snoozeTimestamp = prefs.getLong("SubRemSnoozeTimestamp", 0);

        // A timestamp of 0 means no snooze was recorded, so 0 is returned without looking at the
        // duration or type.
        if (snoozeTimestamp == 0L) {
            return reminderType;
        }

        // The duration defaults to 30 when a timestamp exists but no duration was stored.
        int snoozeDuration = prefs.getInt("SubRemSnoozeDuration", 30);
        // DateTimeHelper.hasDurationElapsed decides whether the snooze is over. Once it is over, 0
        // is returned; until then, the stored type is returned, or 0 when no type was stored.
        if (DateTimeHelper.hasDurationElapsed(snoozeTimestamp, snoozeDuration)) {
            return reminderType;
        } else {
            int storedType = prefs.getInt("SubRemSnoozeType", 0);
            return storedType;
        }

    }

    public static int[] getStoredSubscriptionStates() {
        // A new array is built on each call, so callers may change it freely. Index 0 is the trial
        // state, 1 the TLT state and 2 the third paid state, each 0 when absent.
        int[] currentState = new int[3];

        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SubStatesInfo", Context.MODE_PRIVATE);

        currentState[0] = prefs.getInt("TrialSubStateInfo", 0);
        currentState[1] = prefs.getInt("PaidSubTLTStateInfo", 0);
        currentState[2] = prefs.getInt("PaidSubGoogleStateInfo", 0);

        Logger.d(TAG, "CL: getStoredSubscriptionStates() TRIAL=  " + currentState[0]);
        Logger.d(TAG, "CL: getStoredSubscriptionStates() TLT=  " + currentState[1]);
        Logger.d(TAG, "CL: getStoredSubscriptionStates() GOOGLE=  " + currentState[2]);
        return currentState;
    }



    public static String getSubscriptionID() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("Registration", Context.MODE_PRIVATE);
        // All four Registration getters return the same literal "12345" when nothing is stored,
        // never null or empty, so callers cannot use null to detect a missing value.
        return prefs.getString("subscriptionid", "12345");
    }

    public static String getTrialID() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("Registration", Context.MODE_PRIVATE);
        return prefs.getString("trialid", "12345");
    }

    public static String getAnonymousID() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("Registration", Context.MODE_PRIVATE);
        return prefs.getString("registration", "12345");
    }

    public static String getGoogleReceipt() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("Registration", Context.MODE_PRIVATE);
        return prefs.getString("GoogleReceipt", "12345");
    }

    public static void saveSubscriptionExpireTimeFromTlt(final int remainingDays) {
        final String SHARED_PREF_NAME = "SubTimeInfo";
        final String KEY = "SubPurchaseRemainDays";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);
        // The stored value is an absolute time in epoch seconds, despite the key name, and is
        // compared against below.
        long oldDay = getSubscriptionExpireTimeFromTlt();
        long newDay = 0l;
        long currentTime = System.currentTimeMillis() / 1000;
        long lagTime = 60 * 60 * 5;
        // Expiry is now plus whole days in seconds. For example, with now at 1,000,000 and 2 days
        // remaining, the result is 1,000,000 + 172,800 = 1,172,800.
        newDay = (currentTime + 24 * 60 * 60 * remainingDays);
        if (remainingDays == 0 && oldDay == 0) {
            // With zero days left and nothing stored, the expiry is set one day ahead instead of
            // to the current time.
            newDay = currentTime + 24 * 60 * 60; //1 day
        }
        // Saves only when the new expiry, minus the five-hour lag of 18,000 s, is later than the
        // stored one, so the expiry only moves forward. In the example, 1,172,800 - 18,000 =
        // 1,154,800 is not later than a stored 1,160,000, so nothing is written.
        if ((newDay - lagTime) > oldDay) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, newDay);
            } else {
                task.execute(KEY, newDay);
            }
            Logger.d(TAG, "CL: saveSubscriptionExpireTimeFromTlt = " + newDay);
        }
    }

    public static long getSubscriptionExpireTimeFromTlt() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("SubTimeInfo", Context.MODE_PRIVATE);
        // 0L is returned when no expiry was saved. That value also triggers the one-day default in
        // saveSubscriptionExpireTimeFromTlt.
        long remainingTime = prefs.getLong("SubPurchaseRemainDays", 0L);
        Logger.d(TAG, "CL: getSubscriptionExpireTimeFromTlt = " + remainingTime);
        return remainingTime;
    }

    /**
     * The class lock only serializes the calls that build the tasks. The writes still run on pool
     * threads, so the order in which they finish is not guaranteed.
     */
    public synchronized static void setLastSpeedSync() {
        final String SHARED_PREF_NAME = "StreetInfo";
        final String KEY = "CurrentSpeedLimitSync";
        SavePersistentDataTask task = new SavePersistentDataTask(SHARED_PREF_NAME);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // The time is captured in milliseconds on the calling thread, when the task is
            // submitted rather than when it runs.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, KEY, System.currentTimeMillis());
        } else {
            task.execute(KEY, System.currentTimeMillis());
        }
    }

    public static boolean isMuted() {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("MutePreference", Context.MODE_PRIVATE);
        // Defaults to false, so the app starts unmuted until setMuteUnmuteState stores true.
        return prefs.getBoolean("MuteState", false);
    }

    public static void setMuteUnmuteState(boolean muteState) {
        // commit writes synchronously on the calling thread, so isMuted sees the new value as soon
        // as this returns. The boolean result of commit is discarded.
        CobraApplication.getAppContext().getSharedPreferences("MutePreference", Context.MODE_PRIVATE).edit().putBoolean("MuteState", muteState).commit();
    }

    public static int getSubscriptionFlag() {
        // The file name comes from ConstantCodes.SUBSCRIPTION_NEW; 2 is returned when no flag was
        // stored.
        return CobraApplication.getAppContext().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, Context.MODE_PRIVATE).getInt("SUBSCRIPTION_FLAG", 2);
    }

    public static void setSubscriptionFlag(int flag) {
        // commit makes the flag readable by getSubscriptionFlag immediately after this call
        // returns.
        CobraApplication.getAppContext().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, Context.MODE_PRIVATE).edit().putInt("SUBSCRIPTION_FLAG", flag).commit();
    }

    public static void setJWT(String JWT) {
        // Written synchronously with commit, so getJWT returns the new token right away. getJWT
        // returns an empty string when none is stored.
        CobraApplication.getAppContext().getSharedPreferences("JWT_PREFERENCE", Context.MODE_PRIVATE).edit().putString("JWT", JWT).commit();
    }

    public static String getJWT(){
        return CobraApplication.getAppContext().getSharedPreferences("JWT_PREFERENCE", Context.MODE_PRIVATE).getString("JWT", "");
    }

    public static Long getFourMonthTime()
    {
        // Returns a boxed Long that is 0 when no timestamp was ever stored.
        return  CobraApplication.getAppContext().getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).getLong("FOURMONTH_TIMESTAMP", 0);
    }

    public static void setFourMonthTime(Long timeStamp)
    {
        // putLong takes a primitive, so a null timeStamp is auto-unboxed and throws
        // NullPointerException before anything is written.
        CobraApplication.getAppContext().getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putLong("FOURMONTH_TIMESTAMP", timeStamp ).commit();
    }
}
