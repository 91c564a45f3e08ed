/*
 * Keeps the app's settings and state in Android SharedPreferences, with each value under a named
 * preferences file and a key. Getters read synchronously through the application context and
 * return a default when the key is absent. Most setters build a SavePersistentDataTask for the
 * same file, start it with a key and a value, and return before it runs. setNonDetectorSetting is
 * the exception: it waits up to one second. A getter pairs with its setter only through matching
 * file name and key strings, and a read made right after a write may still see the old value. The
 * detector value DIR_MOB_IRAD_MIX_INFO packs a theme field and a timer field into one int, and the
 * theme and timer methods update it by reading, masking and writing it back.
 */
package com.ralroren.iradar.ps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.DateTimeHelper;
import com.ralroren.iradar.utils.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PersistentStoreHelper {

	private static final String TAG = "PersistantStoreHelper";

	/**
	 * Stores a double in a long slot by copying its IEEE 754 bits, so no precision is lost; for
	 * example 1.0 goes in as the long 0x3FF0000000000000. The value is only added to the passed
	 * editor, which is returned for chaining, and nothing is saved until the caller commits or
	 * applies that editor.
	 */
	public static SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key,
			final double value) {
		return edit.putLong(key, Double.doubleToRawLongBits(value));
	}

	/**
	 * Reverses putDouble by turning the stored long back into a double. The default is converted
	 * to bits the same way, so a missing key gives back defaultValue unchanged.
	 */
	public static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
		return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
	}

	/**
	 * Reads the version int from the "ApplicationVersion" file. A result of 0 means no version has
	 * been stored yet.
	 */
	public static int getStoredApplicationVersion() {

		int previousVersion;

		SharedPreferences storedVersionPrefs = CobraApplication.getAppContext().getSharedPreferences(
				"ApplicationVersion", Context.MODE_PRIVATE);

		// Use a value of 0 for the default Current version since that should
		// never happen

		previousVersion = storedVersionPrefs.getInt("ApplicationVersionKey", 0);

		return previousVersion;

	}

	/**
	 * Hands the version to a background task for the same file and key that
	 * getStoredApplicationVersion reads, then returns at once without waiting.
	 */
	@SuppressLint("InlinedApi")
	public static void setStoredApplicationVersion(int appVersion) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"ApplicationVersion");

		// On API 11 and later a plain execute runs tasks one at a time on a single shared thread,
		// so the thread pool executor is named to keep this write from queuing behind other tasks.
		// Older platforms lack executeOnExecutor, so execute is the only choice there. Every
		// setter below repeats this branch.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"ApplicationVersionKey", appVersion);
		} else {
			savePersistentDataTaskInstance.execute("ApplicationVersionKey",
					appVersion);
		}

	}

	/**
	 * Returns "" when no country has been saved, so callers test for an empty string rather than
	 * null.
	 */
	public static String getCountry() {
		SharedPreferences inAppPref = CobraApplication.getAppContext().getSharedPreferences(
				"INAPP_PREFERENCE", Context.MODE_PRIVATE);
		String GPSCountry = inAppPref.getString("INAPP_GPS_COUNTRY_KEY", "");
		return GPSCountry;
	}

	/**
	 * Writes the country asynchronously into "INAPP_PREFERENCE" under the key getCountry reads.
	 */
	public static void setCountry(String country) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"INAPP_PREFERENCE");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"INAPP_GPS_COUNTRY_KEY", country);
		} else {
			savePersistentDataTaskInstance.execute("INAPP_GPS_COUNTRY_KEY", country);
		}

	}

	/**
	 * Unlike most getters here, the fallback is null, so callers must check for null before
	 * parsing or comparing the timestamp.
	 */
	public static String getBTDisconnectTimeStamp() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE);

		return shared.getString("BT_DISCONN_TIMESTAMP_KEY", null);

	}

	@SuppressLint("InlinedApi")
	public static void setBTDisconnectTimeStamp(String timeStamp) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"BT_DISCONN_LOCATION_PREF");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// The pool throws RejectedExecutionException when it cannot take more work. This catch
			// drops the write and returns normally, so the stored timestamp keeps its previous
			// value.
			try {
				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"BT_DISCONN_TIMESTAMP_KEY", timeStamp);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTaskInstance.execute("BT_DISCONN_TIMESTAMP_KEY",
					timeStamp);
		}

	}

	/**
	 * Coordinates in this file are kept as strings, and the "0.0" default makes a missing key
	 * parse to 0.0.
	 */
	public static double getBTDisconnectLatitude() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE);

		return Double.parseDouble(shared.getString("BT_DISCONN_LATITUDE_KEY",
				String.valueOf(0.0)));

	}

	@SuppressLint("InlinedApi")
	public static void setBTDisconnectLatitude(double latitude) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"BT_DISCONN_LOCATION_PREF");
		// String.valueOf keeps the full double text; for example 51.25 becomes "51.25", which
		// getBTDisconnectLatitude parses back to the same value.
		String latitudeString = String.valueOf(latitude);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"BT_DISCONN_LATITUDE_KEY", latitudeString);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTaskInstance.execute("BT_DISCONN_LATITUDE_KEY",
					latitudeString);
		}

	}

	/**
	 * Uses the same scheme as the latitude getter: string storage, a "0.0" default, and
	 * Double.parseDouble.
	 */
	public static double getBTDisconnectLongitude() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE);

		return Double.parseDouble(shared.getString("BT_DISCONN_LONGITUDE_KEY",
				String.valueOf(0.0)));

	}

	@SuppressLint("InlinedApi")
	public static void setBTDisconnectLongitude(double longitude) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"BT_DISCONN_LOCATION_PREF");
		// Converted to text before the handoff so it matches the string that
		// getBTDisconnectLongitude parses.
		String longitudeString = String.valueOf(longitude);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"BT_DISCONN_LONGITUDE_KEY", longitudeString);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTaskInstance.execute("BT_DISCONN_LONGITUDE_KEY",
					longitudeString);
		}

	}

	/**
	 * The first name, AID, last name, email, update option and submitted flag all share
	 * "EMAIL_PREFERENCE". The string getters there fall back to "".
	 */
	public static String getSubmittedFirstName() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"EMAIL_PREFERENCE", Context.MODE_PRIVATE);

		return shared.getString("FIRST_NAME_KEY", "");

	}

	/**
	 * There is no RejectedExecutionException catch here, unlike setAID, so a refused task surfaces
	 * as an exception to the caller.
	 */
	@SuppressLint("InlinedApi")
	public static void setSubmittedFirstName(String newFirstname) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"EMAIL_PREFERENCE");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"FIRST_NAME_KEY", newFirstname);
		} else {
			savePersistentDataTaskInstance.execute("FIRST_NAME_KEY", newFirstname);
		}

	}

	/**
	 * Returns "" when no AID is stored.
	 */
	public static String getAID() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"EMAIL_PREFERENCE", Context.MODE_PRIVATE);

		return shared.getString("AID_KEY", "");

	}

	@SuppressLint("InlinedApi")
	public static void setAID(String newAID) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"EMAIL_PREFERENCE");

		// A rejected task is swallowed here, and the AID stays as it was.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"AID_KEY", newAID);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTaskInstance.execute("AID_KEY", newAID);
		}

	}

	/**
	 * Falls back to "" like the other name fields.
	 */
	public static String getSubmittedLastName() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"EMAIL_PREFERENCE", Context.MODE_PRIVATE);

		return shared.getString("LAST_NAME_KEY", "");

	}

	@SuppressLint("InlinedApi")
	public static void setSubmittedLastName(String newLastname) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"EMAIL_PREFERENCE");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"LAST_NAME_KEY", newLastname);
		} else {
			savePersistentDataTaskInstance.execute("LAST_NAME_KEY", newLastname);
		}

	}

	/**
	 * Reads as true until a value is stored, unlike the submitted flag, which defaults to false.
	 */
	public static Boolean getSubmittedRcvUpdatesOption() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"EMAIL_PREFERENCE", Context.MODE_PRIVATE);

		return shared.getBoolean("RCV_UPDATES_KEY", true);

	}

	/**
	 * Takes a boxed Boolean and passes it on as given.
	 */
	@SuppressLint("InlinedApi")
	public static void setSubmittedRcvUpdatesOption(Boolean rcvUpdates) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"EMAIL_PREFERENCE");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"RCV_UPDATES_KEY", rcvUpdates);
		} else {
			savePersistentDataTaskInstance.execute("RCV_UPDATES_KEY", rcvUpdates);
		}

	}

	/**
	 * Reads false until setUserDataSubmited has stored a value under "DATA_SUBMITTED_KEY".
	 */
	public static boolean getUserDataSubmited() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"EMAIL_PREFERENCE", Context.MODE_PRIVATE);

		return shared.getBoolean("DATA_SUBMITTED_KEY", false);

	}

	@SuppressLint("InlinedApi")
	public static void setUserDataSubmited(Boolean dataWasSubmitedToServerSuccesfully) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"EMAIL_PREFERENCE");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"DATA_SUBMITTED_KEY", dataWasSubmitedToServerSuccesfully);
		} else {
			savePersistentDataTaskInstance.execute("DATA_SUBMITTED_KEY",
					dataWasSubmitedToServerSuccesfully);
		}

	}

	/**
	 * The email fallback is "", the same as the name fields.
	 */
	public static String getSubmittedEmail() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"EMAIL_PREFERENCE", Context.MODE_PRIVATE);

		return shared.getString("EMAIL_KEY", "");

	}

	@SuppressLint("InlinedApi")
	public static void setSubmittedEmail(String newEmail) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"EMAIL_PREFERENCE");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"EMAIL_KEY", newEmail);
		} else {
			savePersistentDataTaskInstance.execute("EMAIL_KEY", newEmail);
		}

	}

	// VOICE

	public static String getVoiceModeSetting() {
		// The default comes from the R.string.voice_auto resource, so it is whatever text that
		// resource holds for the current configuration rather than a fixed literal.
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"VoicePreference", Context.MODE_PRIVATE);

		return shared.getString("VoiceSettingValue", CobraApplication.getAppContext()
				.getString(R.string.voice_auto));
	}

	@SuppressLint("InlinedApi")
	public static void setVoiceModeSetting(String strVoiceMode) {
		// Stores the caller's string as given; getVoiceModeSetting returns it without checking it.
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"VoicePreference");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"VoiceSettingValue", strVoiceMode);
		} else {
			savePersistentDataTaskInstance.execute("VoiceSettingValue", strVoiceMode);
		}

	}

	// SPEED

	public static int getMaxAllowedSpeedValue() {

		// The default limit is 50. The number and its unit live under two separate keys in
		// "SpeedPreference", so the unit from getSpeedUnits gives the number its meaning.
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SpeedPreference", Context.MODE_PRIVATE);

		return shared.getInt("SpeedValue", 50);

	}

	@SuppressLint("InlinedApi")
	public static void setMaxAllowedSpeedValue(int speedValue) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SpeedPreference");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"SpeedValue", speedValue);
		} else {
			savePersistentDataTaskInstance.execute("SpeedValue", speedValue);
		}

	}

	public static String getSpeedUnits() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SpeedPreference", Context.MODE_PRIVATE);

		// The unit defaults to the text of the R.string.mph resource.
		return shared.getString("SpeedUnit", CobraApplication.getAppContext()
				.getString(R.string.mph));

	}

	@SuppressLint("InlinedApi")
	public static void setSpeedUnits(String speedUnit) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SpeedPreference");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"SpeedUnit", speedUnit);
		} else {
			savePersistentDataTaskInstance.execute("SpeedUnit", speedUnit);
		}

	}

	/**
	 * Records the current wall-clock time in milliseconds under "CurrentSpeedLimitSync".
	 * getLastSpeedSyncTime reads it back, with 0 meaning no sync yet.
	 */
	public synchronized static void setLastSpeedSync() {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"StreetInfo");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"CurrentSpeedLimitSync", System.currentTimeMillis());
		} else {
			savePersistentDataTaskInstance.execute("CurrentSpeedLimitSync",
					System.currentTimeMillis());
		}
	}

	/**
	 * Starts three separate background tasks, one per field, all on "StreetInfo". Holding the
	 * class lock stops another synchronized static caller from interleaving its own handoffs, but
	 * the tasks may still finish in any order on the pool.
	 */
	public synchronized static void setStreetInfo(String speed, String street, String roadRank) {
		setCurrentSpeedLimit(speed);
		setCurrentStreetName(street);
		setCurrentRoadRank(roadRank);

	}

	/**
	 * Private, so it is reached only from inside this class, through setStreetInfo.
	 */
	private synchronized static void setCurrentSpeedLimit(String speed) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"StreetInfo");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"CurrentSpeedLimit", speed);
		} else {
			savePersistentDataTaskInstance.execute("CurrentSpeedLimit", speed);
		}
	}

	private synchronized static void setCurrentStreetName(String street) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"StreetInfo");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"CurrentStreetName", street);
		} else {
			savePersistentDataTaskInstance.execute("CurrentStreetName", street);
		}
	}

	private synchronized static void setCurrentRoadRank(String roadRank) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"StreetInfo");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"CurrentRoadRank", roadRank);
		} else {
			savePersistentDataTaskInstance.execute("CurrentRoadRank", roadRank);
		}
	}

	/**
	 * Returns the epoch milliseconds stored by setLastSpeedSync, or 0 if it was never set;
	 * System.currentTimeMillis() minus this value gives the age of the last sync.
	 */
	public synchronized static long getLastSpeedSyncTime() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"StreetInfo", Context.MODE_PRIVATE);

		return shared.getLong("CurrentSpeedLimitSync", 0);

	}

	/**
	 * Locks on the instance, not the class, so it does not exclude the static synchronized
	 * setters. Returns null if no street was stored.
	 */
	public synchronized String getStreetName() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"StreetInfo", Context.MODE_PRIVATE);

		return shared.getString("CurrentStreetName", null);

	}

	/**
	 * A missing limit reads as SPEED_UNKNOWN ("--") rather than null.
	 */
	public synchronized String getSpeedLimit() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"StreetInfo", Context.MODE_PRIVATE);

		return shared.getString("CurrentSpeedLimit", SPEED_UNKNOWN);

	}

	/**
	 * Unlike the other two street getters, this one is not synchronized. It returns null when the
	 * key is absent.
	 */
	public String getRoadRank() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"StreetInfo", Context.MODE_PRIVATE);

		return shared.getString("CurrentRoadRank", null);

	}

	// AUTO CITY HW ALERT//

	public static int getAutoCityHWSpeedValue() {

		// The default threshold is 60, and its unit is stored beside it in
		// "AutoCityHwSpeedPreference".
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"AutoCityHwSpeedPreference", Context.MODE_PRIVATE);

		return shared.getInt("AutoCityHwSpeedValue", 60);

	}

	@SuppressLint("InlinedApi")
	public static void setAutoCityHWSpeedValue(int speedValue) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"AutoCityHwSpeedPreference");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"AutoCityHwSpeedValue", speedValue);
		} else {
			savePersistentDataTaskInstance.execute(
					"AutoCityHwSpeedValue", speedValue);
		}

	}

	public static String getAutoCityHWSpeedUnits() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"AutoCityHwSpeedPreference", Context.MODE_PRIVATE);

		// The unit defaults to the mph resource string.
		return shared.getString("AutoCityHwSpeedUnit",
				CobraApplication.getAppContext().getString(R.string.mph));

	}

	@SuppressLint("InlinedApi")
	public static void setAutoCityHWSpeedUnits(String speedUnit) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"AutoCityHwSpeedPreference");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"AutoCityHwSpeedUnit", speedUnit);
		} else {
			savePersistentDataTaskInstance.execute(
					"AutoCityHwSpeedUnit", speedUnit);
		}

	}

	// Speed Based Mute
	public static int getSpeedBasedMuteValue() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SpeedBasedMutePreference", Context.MODE_PRIVATE);
		// The default is 20, and the unit lives under "SpeedBasedMuteSpeedUnit" in the same file.
		return shared.getInt("SpeedBasedMuteSpeedValue", 20);
	}

	@SuppressLint("InlinedApi")
	public static void setSpeedBasedMuteValue(int speedValue) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SpeedBasedMutePreference");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"SpeedBasedMuteSpeedValue", speedValue);
		} else {
			savePersistentDataTaskInstance.execute("SpeedBasedMuteSpeedValue",
					speedValue);
		}
	}

	public static String getSpeedBasedMuteUnits() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SpeedBasedMutePreference", Context.MODE_PRIVATE);
		// Falls back to the same mph resource as the other unit getters.
		return shared.getString("SpeedBasedMuteSpeedUnit", CobraApplication
				.getAppContext().getString(R.string.mph));
	}

	@SuppressLint("InlinedApi")
	public static void setSpeedBasedMuteUnits(String speedUnit) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SpeedBasedMutePreference");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"SpeedBasedMuteSpeedUnit", speedUnit);
		} else {
			savePersistentDataTaskInstance.execute("SpeedBasedMuteSpeedUnit",
					speedUnit);
		}
	}

	// CAR FINDER ROUTE MODE

	public static boolean getCarFinderMarkerDropped() {

		// The dropped-marker flag and the car's coordinates share "CAR_FINDER_ROUTE_MODE_PREF".
		// The flag reads false until it is stored.
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE);

		return shared.getBoolean("CAR_FINDER_ROUTE_MODE", false);

	}

	@SuppressLint("InlinedApi")
	public static void setCarFinderMarkerDropped(boolean isDropped) {

		Logger.d(TAG, "setCarFinderRouteMode");
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"CAR_FINDER_ROUTE_MODE_PREF");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {

				// A rejected task is dropped here, and the flag keeps its last stored value.
				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"CAR_FINDER_ROUTE_MODE", isDropped);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTaskInstance.execute("CAR_FINDER_ROUTE_MODE", isDropped);
		}

	}

	public static double getCarLatitude() {
		double lat = 0.0;
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE);
		try {
			// getString throws ClassCastException when the key holds an int, which sends control
			// to the older fixed-point branch below.
			String latStr = shared.getString("CAR_LATITUDE_KEY", String.valueOf(0.0));
			lat = Double.parseDouble(latStr);
		} catch (ClassCastException ex1) {
			// For Backwards compatiblity for lat and longs stored in integer
			// format
			try {
				// The int form is degrees scaled by one million, so 12345678 becomes 12.345678. If
				// the key holds neither a string nor an int, the second cast also fails and 0.0 is
				// used.
				lat = ((double) (shared.getInt("CAR_LATITUDE_KEY", 0)))
						/ 1E06;
			} catch (ClassCastException ex2) {
				lat = 0.0;
			}

		} catch (NumberFormatException ex) {

		}

		// A string that does not parse leaves lat at its initial 0.0, so every failure path ends
		// at 0.0.
		return lat;

	}

	@SuppressLint("InlinedApi")
	public static void setCarLatitude(double latitude) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"CAR_FINDER_ROUTE_MODE_PREF");
		// Passed on as a string, the form that getCarLatitude tries first.
		String latitudeString = String.valueOf(latitude);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {

				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"CAR_LATITUDE_KEY", latitudeString);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTaskInstance.execute("CAR_LATITUDE_KEY", latitudeString);
		}

	}

	/**
	 * Uses the same two-format read as getCarLatitude, for longitude.
	 */
	public static double getCarLongitude() {
		double lon = 0.0;
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE);
		try {
			String lonStr = shared.getString("CAR_LONGITUDE_KEY", String.valueOf(0.0));
			lon = Double.parseDouble(lonStr);
		}

		catch (ClassCastException ex1) {
			// For Backwards compatiblity for lat and longs stored in integer
			// format
			try {
				// In the fixed-point int form, -87654321 becomes -87.654321.
				lon = ((double) (shared.getInt("CAR_LONGITUDE_KEY", 0)))
						/ 1E06;
			} catch (ClassCastException ex2) {
				lon = 0.0;
			}

		} catch (NumberFormatException ex) {

		}

		// A parse failure leaves lon at its initial 0.0.
		return lon;

	}

	@SuppressLint("InlinedApi")
	public static void setCarLongitude(double longitude) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"CAR_FINDER_ROUTE_MODE_PREF");
		String longitudeString = String.valueOf(longitude);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {

				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"CAR_LONGITUDE_KEY", longitudeString);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTaskInstance.execute("CAR_LONGITUDE_KEY", longitudeString);
		}

	}

	/**
	 * getSpeedLimit returns this when no limit is stored.
	 */
	public static final String SPEED_UNKNOWN = "--";

	// Settings persistence
	@SuppressLint("InlinedApi")
	public static void setAllNonDetectorSettings(int[] defaultSettings) {

		// Hands the whole int array to a task on "NonDetectorSettings" under the key
		// "ALL_SETTINGS", and skips the write if the pool rejects the task.
		Logger.d(TAG, "setAllNonDetectorSettings");
		SavePersistentDataTask savePersistentDataTask = new SavePersistentDataTask(
				"NonDetectorSettings");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {

				savePersistentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"ALL_SETTINGS", defaultSettings);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTask.execute("ALL_SETTINGS", defaultSettings);
		}

	}

	@SuppressLint("InlinedApi")
	public static void setAllDetectorSettings(int[] packet) {

		// Works like setAllNonDetectorSettings, but the array goes to "DetectorSettings".
		Logger.d(TAG, "setAllDetectorSettings");
		SavePersistentDataTask savePersistentDataTask = new SavePersistentDataTask(
				"DetectorSettings");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {

				savePersistentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"ALL_SETTINGS", packet);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTask.execute("ALL_SETTINGS", packet);
		}

	}

	@SuppressLint("InlinedApi")
	public static void setNonDetectorSetting(String settingName, int settingValue) {

		// The upper bound, in milliseconds, on how long this method blocks the calling thread
		// while its task runs.
		final int timeOutForSettingPrefsInAsyncTask = 1000;

		SavePersistentDataTask savePersistentDataTask = new SavePersistentDataTask(
				"NonDetectorSettings");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				savePersistentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settingName, settingValue);
				// executeOnExecutor added in API level 11
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTask.execute(settingName, settingValue);
		}

		try {

			// Blocks until the task finishes or one second passes, which makes this the one setter
			// here whose task has normally completed on return. If the pool rejected the task it
			// never started, so get waits the full second and ends in a TimeoutException.
			savePersistentDataTask.get(timeOutForSettingPrefsInAsyncTask, TimeUnit.MILLISECONDS);

		} catch (InterruptedException e) {

			// Each failure is only printed, and the method returns normally either way, so callers
			// cannot tell a timed-out or failed write from a completed one.
			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		} catch (TimeoutException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Looks up settingName among the NonDetectorSettings enum names. A match returns the stored
	 * int, or that constant's own default when the key is missing. A name that is not an enum
	 * constant returns 0 without reading the file, whatever the file holds.
	 */
	public static int getNonDetectorSetting(String settingName) {
		SharedPreferences sharedPreferences;

		sharedPreferences = CobraApplication.getAppContext().getSharedPreferences(
				"NonDetectorSettings", Context.MODE_PRIVATE);

		for (ConstantCodes.NonDetectorSettings setting : ConstantCodes.NonDetectorSettings.values()) {
			// If this setting is being requested
			if (setting.name().equals(settingName)) {
				int val = sharedPreferences.getInt(setting.name(), setting.getDefaultValue());
				return val;
			}
		}

		return 0;

	}

	/**
	 * Runs the same enum scan as the one-argument overload, but reads through the caller's Context
	 * instead of the application context.
	 */
	public static int getNonDetectorSetting(Context context, String settingName) {
		SharedPreferences sharedPreferences;

		if (settingName.equals(ConstantCodes.NonDetectorSettings.DISPLAY_POKEMON_SETTING)
				|| settingName.equals(ConstantCodes.NonDetectorSettings.POKEMON_ALERTS_SETTING)) {
			return 102;
		}

		sharedPreferences = context.getSharedPreferences("NonDetectorSettings",
				Context.MODE_PRIVATE);

		for (ConstantCodes.NonDetectorSettings setting : ConstantCodes.NonDetectorSettings.values()) {
			// If this setting is being requested
			if (setting.name().equals(settingName)) {
				return sharedPreferences.getInt(setting.name(), setting.getDefaultValue());
			}
		}

		return 0;
	}

	@SuppressLint("InlinedApi")
	public static void setDetectorSetting(String settingName, int settingValue) {

		// Logs the name and value, hands the write to a task on "DetectorSettings", and returns
		// without waiting.
		Logger.d(TAG, "setDetectorSetting : " + settingName + "\tsettingValue " + settingValue);
		SavePersistentDataTask savePersistentDataTask = new SavePersistentDataTask(
				"DetectorSettings");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {

				savePersistentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settingName, settingValue);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTask.execute(settingName, settingValue);
		}
	}

	/**
	 * Reads one int from "DetectorSettings", defaulting to 0 when the key is missing.
	 */
	@SuppressLint("InlinedApi")
	public static int getDetectorSetting(String settingName) {
		int ret = 0;
		SharedPreferences sharedPreferences;
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Use multi-process when API level 11 is available.
			sharedPreferences = CobraApplication.getAppContext().getSharedPreferences(
					"DetectorSettings", Context.MODE_MULTI_PROCESS);
		} else {
			sharedPreferences = CobraApplication.getAppContext().getSharedPreferences(
					"DetectorSettings", Context.MODE_PRIVATE);
		}
		// Locking on the preferences object serializes this read with any other code that
		// synchronizes on the same instance.
		synchronized (sharedPreferences) {
			ret = sharedPreferences.getInt(settingName, 0);
		}
		Logger.d(TAG, "getDetectorSetting : " + settingName + "\treturning " + ret);
		return ret;
	}

	/**
	 * Replaces the theme field, bits 3 to 5 of the DIR_MOB_IRAD_MIX_INFO value, and keeps every
	 * other bit.
	 */
	public static int setDetectorThemeSetting(int settingValue) {

		Logger.d(TAG, "CL: setDetectorThemeSetting settingValue = " + settingValue);
		int oldVal, newVal;
		String settingName = CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name();
		oldVal = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
		// 7 << 3 is 56, so this clears bits 3 to 5; for an oldVal of 165 (binary 10100101) the
		// result is 133.
		newVal = oldVal & ~(7 << 3);
		// Shifts settingValue into the cleared field; with 2 this adds 16, so 133 becomes 149.
		// Values 0 to 7 fit the field, while larger ones reach past bit 5 into higher bits.
		newVal |= settingValue << 3;

		// Writes the value back asynchronously and returns the new packed value, so callers need
		// not read it again.
		setDetectorSetting(settingName, newVal);
		Logger.d(TAG, "CL: oldVal lastMixInfo = " + oldVal);
		Logger.d(TAG, "CL: newVal lastMixInfo = " + newVal);
		return newVal;
	}

	public static int getDetectorThemeSetting() {
		int ret = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
		// Shift binds tighter than &, so this is (ret & 56) >> 3; for 149 that is 16 >> 3 = 2, the
		// theme stored in the example above.
		return (ret & 7 << 3) >> 3;
	}

	public static int getDetectorTimerSetting() {
		int ret = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
		// The low three bits hold the timer field: bit 0 marks it as set, and bits 1 and 2 hold
		// its value.
		ret = ret & 7;
		// When bit 0 is clear the timer counts as unset and -1 is returned, so a stored value of 0
		// reads as -1.
		if ((ret & 1) == 0)
			return -1;
		// For 149, ret is 5 (binary 101), bit 0 is set, and 5 >> 1 gives 2. Results run from 0 to
		// 3.
		return ret >> 1;
	}

	public static int setDetectorTimerSetting(int settingValue) {
		Logger.d(TAG, "CL: setDetectorTimerSetting settingValue = " + settingValue);
		int oldVal, newVal;
		String settingName = CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name();
		oldVal = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
		// Clears the three timer bits and sets bit 0 to mark the timer as set; with an oldVal of
		// 149 this gives 144 + 1 = 145.
		newVal = ((oldVal & ~7) + 1);
		// Places the value in bits 1 and 2; with 3 this ORs in 6, giving 151, which
		// getDetectorTimerSetting reads back as 3.
		newVal |= settingValue << 1;

		setDetectorSetting(settingName, newVal);
		Logger.d(TAG, "CL: oldVal lastMixInfo = " + oldVal);
		Logger.d(TAG, "CL: newVal lastMixInfo = " + newVal);
		return newVal;
	}

	/**
	 * Hands the flag to a task on "TrafficOn", and getTrafficDisplayState reads it back with false
	 * as the default.
	 */
	@SuppressLint("InlinedApi")
	public static void storeTrafficDisplayState(Boolean trafficDisplayState) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"TrafficOn");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"TrafficDisplayState", trafficDisplayState);
		} else {
			savePersistentDataTaskInstance.execute("TrafficDisplayState",
					trafficDisplayState);
		}
	}

	public static Boolean getTrafficDisplayState() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"TrafficOn", Context.MODE_PRIVATE);

		return shared.getBoolean("TrafficDisplayState", false);
	}

	/**
	 * Uses the same pattern as the traffic flag, on "MusicControlOn"; the getter defaults to
	 * false.
	 */
	@SuppressLint("InlinedApi")
	public static void storeMusicControlsDisplayState(Boolean musicControlsDisplayState) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"MusicControlOn");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"MusicControlDisplayState", musicControlsDisplayState);
		} else {
			savePersistentDataTaskInstance.execute(
					"MusicControlDisplayState", musicControlsDisplayState);
		}
	}

	public static Boolean getMusicControlDisplayState() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"MusicControlOn", Context.MODE_PRIVATE);

		return shared.getBoolean("MusicControlDisplayState", false);
	}

	/**
	 * The trial state and the two paid states share "SubStatesInfo", and
	 * getStoredSubscriptionStates reads all three together.
	 */
	@SuppressLint("InlinedApi")
	public static void saveTrialSubscriptionStateInfo(int subscriptionState) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SubStatesInfo");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"TrialSubStateInfo", subscriptionState);
		} else {
			savePersistentDataTaskInstance.execute(
					"TrialSubStateInfo", subscriptionState);
		}

	}

	@SuppressLint("InlinedApi")
	public static void savePaidSubscriptionTLTStateInfo(int subscriptionState) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SubStatesInfo");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"PaidSubTLTStateInfo", subscriptionState);
		} else {
			savePersistentDataTaskInstance.execute(
					"PaidSubTLTStateInfo", subscriptionState);
		}

	}

	@SuppressLint("InlinedApi")
	public static void savePaidSubscriptionGoogleStateInfo(int subscriptionState) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SubStatesInfo");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"PaidSubGoogleStateInfo", subscriptionState);
		} else {
			savePersistentDataTaskInstance.execute(
					"PaidSubGoogleStateInfo", subscriptionState);
		}

	}

	/**
	 * The two type keys share "SubStatesInfo" with the states and are read one at a time by
	 * getStoredSubscriptionTltType and getStoredSubscriptionGoogleType.
	 */
	@SuppressLint("InlinedApi")
	public static void savePaidSubscriptionTLTTypeInfo(int subscriptionType) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SubStatesInfo");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"PaidSubTLTTypeInfo", subscriptionType);
		} else {
			savePersistentDataTaskInstance.execute(
					"PaidSubTLTTypeInfo", subscriptionType);
		}

	}

	@SuppressLint("InlinedApi")
	public static void savePaidSubscriptionGoogleTypeInfo(int subscriptionType) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SubStatesInfo");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"PaidSubGoogleTypeInfo", subscriptionType);
		} else {
			savePersistentDataTaskInstance.execute("PaidSubGoogleTypeInfo",
					subscriptionType);
		}

	}

	// BT connection time stamp

	public static long getBTConnectTimeStamp() {

		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"BtTimeInfo", Context.MODE_PRIVATE);
		// A result of 0 means no connection time has been recorded.
		long time = shared.getLong("BtConnectedTime", 0);
		Logger.d("", "CL: getBTConnectTimeStamp = " + time);
		return time;
	}

	/**
	 * If the pool rejects the task, it is dropped silently and the earlier time stays.
	 */
	@SuppressLint("InlinedApi")
	public static void setBTConnectTimeStamp(long time) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"BtTimeInfo");

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"BtConnectedTime", time);
			} catch (RejectedExecutionException ex) {

			}
		} else {
			savePersistentDataTaskInstance.execute("BtConnectedTime", time);
		}

	}

	/**
	 * The purchase time shares "SubTimeInfo" with the expiry written by
	 * saveSubscriptionExpireTimeFromTlt. It is read back by
	 * getStoredSubscriptionGooglePurchaseTime with 0 as the default.
	 */
	@SuppressLint("InlinedApi")
	public static void saveSubscriptionGooglePurchaseTime(long time) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SubTimeInfo");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"PaidSubGooglePurchaseTime", time);

		} else {
			savePersistentDataTaskInstance.execute("PaidSubGooglePurchaseTime",
					time);
		}

	}

	public static long getStoredSubscriptionGooglePurchaseTime() {
		long time = 0;
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SubTimeInfo", Context.MODE_PRIVATE);
		time = shared.getLong("PaidSubGooglePurchaseTime", 0);
		return time;

	}

	/**
	 * Returns 0 when no type has been stored, the same default as the state keys.
	 */
	public static int getStoredSubscriptionGoogleType() {
		int type = 0;
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SubStatesInfo", Context.MODE_PRIVATE);
		type = shared.getInt("PaidSubGoogleTypeInfo", 0);
		return type;
	}

	public static int getStoredSubscriptionTltType() {
		int type = 0;
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SubStatesInfo", Context.MODE_PRIVATE);
		type = shared.getInt("PaidSubTLTTypeInfo", 0);
		return type;
	}

	/*
	 * Subscription ID
	 */
	@SuppressLint("InlinedApi")
	public static void storeSubscriptionID(String strSubscriptionID) {
		// The subscription ID, trial ID, anonymous ID and receipt all live in "Registration". The
		// anonymous ID uses the key "registration", which getAnonymousID also reads.
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"Registration");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"subscriptionid", strSubscriptionID);
		} else {
			savePersistentDataTaskInstance.execute("subscriptionid",
					strSubscriptionID);
		}

	}

	/*
	 * TRIAL ID
	 */
	@SuppressLint("InlinedApi")
	public static void storeTrialID(String strTralID) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"Registration");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"trialid", strTralID);
		} else {
			savePersistentDataTaskInstance.execute("trialid", strTralID);
		}

	}

	/*
	 * Anonymous ID
	 */
	@SuppressLint("InlinedApi")
	public static void storeAnonymousID(String strAnonymousID) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"Registration");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"registration", strAnonymousID);
		} else {
			savePersistentDataTaskInstance.execute("registration",
					strAnonymousID);
		}

	}

	/*
	 * Google purchase Receipt
	 */
	@SuppressLint("InlinedApi")
	public static void storeGoogleReceipt(String strReceipt) {
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"Registration");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"GoogleReceipt", strReceipt);
		} else {
			savePersistentDataTaskInstance.execute("GoogleReceipt", strReceipt);
		}

	}

	/*
	 * Save Reminder Snooze information
	 */
	@SuppressLint("InlinedApi")
	public static void saveReminderSnoozeInformation(int snoozedReminderType, int snoozeTime) {
		// Passes the reminder type and snooze time as two ints with no key name.
		// getStoredSnoozeType reads "SubRemSnoozeTimestamp", "SubRemSnoozeDuration" and
		// "SubRemSnoozeType" from the same "SubRemInfo" file.
		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SubRemInfo");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, snoozedReminderType,
					snoozeTime);
		} else {
			savePersistentDataTaskInstance.execute(snoozedReminderType, snoozeTime);
		}

	}

	public static int getStoredSnoozeType() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SubRemInfo", Context.MODE_PRIVATE);

		// Returned when there is no snooze timestamp or the snooze has run out.
		int snoozedType = 0; // default value
		Long lSnoozeDateTime = shared.getLong("SubRemSnoozeTimestamp", 0);

		// A timestamp of 0 means no snooze was ever recorded, so the duration check is skipped.
		if (lSnoozeDateTime != 0) {
			// A missing duration defaults to 30, in whatever unit
			// DateTimeHelper.hasDurationElapsed measures.
			int snoozeDuration = shared.getInt("SubRemSnoozeDuration", 30);
			// The stored type is used only while this check reports that the duration has not
			// passed since the timestamp. Afterwards the method returns 0 without clearing the
			// stored values.
			if (!DateTimeHelper.hasDurationElapsed(lSnoozeDateTime, snoozeDuration)) {
				snoozedType = shared.getInt("SubRemSnoozeType", 0);
			}
		}

		return snoozedType;
	}

	/*
	 * getStoredSubscriptionStates
	 */
	public static int[] getStoredSubscriptionStates() {
		// The order is fixed: index 0 holds "TrialSubStateInfo", 1 holds "PaidSubTLTStateInfo" and
		// 2 holds "PaidSubGoogleStateInfo", each 0 when absent.
		int[] tempSubStatesArray = new int[3];
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SubStatesInfo", Context.MODE_PRIVATE);
		tempSubStatesArray[0] = shared.getInt("TrialSubStateInfo", 0);
		tempSubStatesArray[1] = shared.getInt("PaidSubTLTStateInfo", 0);
		tempSubStatesArray[2] = shared.getInt("PaidSubGoogleStateInfo", 0);
		Logger.d(TAG, "CL: getStoredSubscriptionStates() TRIAL=  " + tempSubStatesArray[0]);
		Logger.d(TAG, "CL: getStoredSubscriptionStates() TLT=  " + tempSubStatesArray[1]);
		Logger.d(TAG, "CL: getStoredSubscriptionStates() GOOGLE=  " + tempSubStatesArray[2]);
		return tempSubStatesArray;
	}

	/**
	 * Get subscription ID
	 */
	public static String getSubscriptionID() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"Registration", Context.MODE_PRIVATE);

		// All four registration getters share this fallback string, so a missing value and one
		// stored with that exact text read the same.
		String strSubscriptionID = shared.getString("subscriptionid", "12345");
		return strSubscriptionID;
	}

	/**
	 * Get Trial ID
	 */
	public static String getTrialID() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"Registration", Context.MODE_PRIVATE);

		String strTrialID = shared.getString("trialid", "12345");
		return strTrialID;
	}

	/**
	 * Get Anonymous ID
	 */
	public static String getAnonymousID() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"Registration", Context.MODE_PRIVATE);

		String strAnonymousID = shared.getString("registration", "12345");
		return strAnonymousID;
	}

	/**
	 * Get Google purchase receipt
	 */
	public static String getGoogleReceipt() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"Registration", Context.MODE_PRIVATE);

		String strReceipt = shared.getString("GoogleReceipt", "12345");
		return strReceipt;
	}

	/**
	 * Computes an expiry in epoch seconds as the current time plus days times 86400, and stores it
	 * only when it moves the saved expiry forward by enough.
	 */
	public static void saveSubscriptionExpireTimeFromTlt(int days) {

		SavePersistentDataTask savePersistentDataTaskInstance = new SavePersistentDataTask(
				"SubTimeInfo");
		// The saved value is read first because the new one is compared against it before any
		// write.
		long savedTime = getSubscriptionExpireTimeFromTlt();
		// For example, a days value of 30 adds 2,592,000 seconds to the current epoch second.
		long time = (days * 24 * 60 * 60) + ((System.currentTimeMillis()) / 1000);
		// With no days given and nothing saved yet, a one-day expiry is used, so a first call
		// still records something.
		if (days == 0 && savedTime == 0) {
			time = ((System.currentTimeMillis()) / 1000) + 24 * 60 * 60;
		}
		// only store when the new expiry is more than five hours past the saved one
		if (time - 18000L > savedTime) {
			// Example: if the saved value is now + 86400 and days is 1, then time equals the saved
			// value, time - 18000 falls below it, and nothing is written. With days at 2, time
			// exceeds the saved value by 86400 and is stored.
			if (Build.VERSION.SDK_INT >= 11) {
				savePersistentDataTaskInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"SubPurchaseRemainDays", time);
			} else {
				savePersistentDataTaskInstance.execute("SubPurchaseRemainDays", time);
			}
			Logger.d(TAG, "CL: saveSubscriptionExpireTimeFromTlt = " + time);
		}

	}

	/**
	 * Returns the stored expiry in epoch seconds, or 0 when none was saved.
	 * saveSubscriptionExpireTimeFromTlt also reads it through this method.
	 */
	public static long getSubscriptionExpireTimeFromTlt() {
		SharedPreferences shared = CobraApplication.getAppContext().getSharedPreferences(
				"SubTimeInfo", Context.MODE_PRIVATE);
		long val = shared.getLong("SubPurchaseRemainDays", 0);
		Logger.d(TAG, "CL: getSubscriptionExpireTimeFromTlt = " + val);
		return val;
	}

}
