/*
 * Wraps the app's default SharedPreferences with typed getters and setters. Getters return fixed
 * defaults for missing keys: "" for strings, -1 for ints, false for booleans and 0 for longs.
 * Setters write each value at once through commit. String and int writes are also logged with
 * their key and value.
 */
package com.dorneRa.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorneRa.utils.Logger;

/** Class for handle shared preferences.
 *
 */
public class SharedPreferenceManager {
    @SuppressWarnings("unused")
    private static final String TAG = "SharedPreferenceManager";
    private SharedPreferences mSettings;
    private Context context;

    /**
     * Construct an instance of Settings.
     * @param context - Application's context.
     */
    public SharedPreferenceManager(Context context) {
        this.context = context;
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public String getString(String key) {
        String dummy = "";
        return mSettings.getString(key, dummy);
    }

    public void setString(String key, String value) {
        Logger.d(TAG, String.format("Preference Value %s to %s", key, value));
        // commit writes synchronously; its boolean result is ignored.
        mSettings.edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        // Callers can tell a missing key from a stored 0, but not from a stored -1.
        int dummy = -1;
        return mSettings.getInt(key, dummy);
    }

    public void setInt(String key, int value) {
        Logger.d(TAG, String.format("Preference Value %s to %d", key, value));
        mSettings.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key) {
        boolean dummy = false;
        return mSettings.getBoolean(key, dummy);
    }

    public void setBoolean(String key, boolean value) {
        mSettings.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key) {

        return mSettings.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        mSettings.edit().putLong(key, value).commit();
    }

    /**
     * Replaces the backing store, so all later reads and writes on this instance go to the
     * supplied preferences instead of the defaults.
     */
    public void setPreferences	(SharedPreferences sharedpreference){
        mSettings = sharedpreference;
    }
}
