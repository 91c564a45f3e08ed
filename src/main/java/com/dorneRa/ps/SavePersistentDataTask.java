/*
 * Writes one value, or a whole settings array, into a named SharedPreferences file off the UI
 * thread, then tells other components through local broadcasts. The preference name given to the
 * constructor picks both the file and the branch of doInBackground that reads the arguments, which
 * by convention are a key at index 0 and a value at index 1. onPreExecute opens the file and
 * creates the editor, doInBackground fills and commits it on a worker thread, and onPostExecute
 * sends the detector-settings or volume broadcasts on the UI thread. A static timestamp shared by
 * every instance throttles the detector-settings refresh broadcast.
 */
package com.dorneRa.ps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicLong;

public class SavePersistentDataTask extends AsyncTask<Object, Void, Void> {
	private static final String TAG = "SavePersistentDataTask";
	/**
	 * Both the file opened in onPreExecute and the branch taken in doInBackground depend on this
	 * name.
	 */
	private String m_strPreferenceName = "";
	/**
	 * Null until onPreExecute runs, so the task must be started through execute() and not by
	 * calling doInBackground directly.
	 */
	private SharedPreferences m_Preference = null;
	private SharedPreferences.Editor m_PreferenceEditor = null;
	/**
	 * Set on the worker thread when a full detector save changes the mix-info value, and read and
	 * cleared in onPostExecute.
	 */
	private boolean mMixInfoChanged = false;
	/**
	 * Static, so the three-second throttle in onPostExecute spans every task instance rather than
	 * each one alone; it holds an elapsedRealtime reading, or 0 after a suppressed broadcast.
	 */
	private static AtomicLong lastAllSettingsRefreshBroadcast = new AtomicLong(
			0);

	public SavePersistentDataTask(String Preference) {
		m_strPreferenceName = Preference;
	}

	@Override
	protected void onPreExecute() {
		if (Logger.isDebug()) {
			Logger.d(TAG, "onPreExecute");
		}
		// DetectorSettings always uses MODE_PRIVATE; other files use MODE_MULTI_PROCESS from
		// Honeycomb on, and MODE_PRIVATE on older releases.
		if (m_strPreferenceName.equals("DetectorSettings")
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			m_Preference = CobraApplication.getAppContext()
					.getSharedPreferences(m_strPreferenceName,
							Context.MODE_PRIVATE);
		} else {
			m_Preference = CobraApplication.getAppContext()
					.getSharedPreferences(m_strPreferenceName,
							Context.MODE_MULTI_PROCESS);
		}

		// The editor is built here and then written from the worker thread, with the
		// DetectorSettings branch locking the same preferences object while it writes.
		synchronized (m_Preference) {
			m_PreferenceEditor = m_Preference.edit();
		}
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Object... params) {
		// A wrong argument type or a short array throws before commit, so the catch drops the
		// whole write for that call and only prints the trace.
		try {
			if (Logger.isDebug()) {
				Logger.d(TAG, "doInBackground " + m_strPreferenceName);
			}

			// Pool threads are reused, so this name stays on the thread for later tasks that do
			// not set their own.
			Thread.currentThread().setName("PersistentStoreHelper Save Setting");
			if (m_strPreferenceName.equals("SubRemInfo")) {
				m_PreferenceEditor.putInt("SubRemSnoozeType", (Integer) params[0]);
				m_PreferenceEditor.putInt("SubRemSnoozeDuration", (Integer) params[1]);
				// The timestamp is taken at save time on the worker thread, not passed by the
				// caller.
				m_PreferenceEditor.putLong("SubRemSnoozeTimestamp", System.currentTimeMillis());
			} else if (m_strPreferenceName.equals("SubStatesInfo")) {
				m_PreferenceEditor.putInt((String) params[0], (Integer) params[1]);
			} else if (m_strPreferenceName.equals("SubTimeInfo")) {
				if (params[0].equals("PaidSubGooglePurchaseTime")) {
					m_PreferenceEditor.putLong("PaidSubGooglePurchaseTime", (Long) params[1]);
				} else if (params[0].equals("SubPurchaseRemainDays")) {
					m_PreferenceEditor.putLong("SubPurchaseRemainDays", (Long) params[1]);
				}
			} else if (m_strPreferenceName.equals("BtTimeInfo")) {
				// Only params[1] is read here, as in the Traffic, Music and Voice branches, yet
				// callers still need an element at index 0 so that the value sits at index 1.
				m_PreferenceEditor.putLong("BtConnectedTime", (Long) params[1]);
				if (Logger.isDebug()) {
					Logger.d("", "CL: setBTConnectTimeStamp = "	+ ((Long) params[1]).longValue());
				}
			} else if (m_strPreferenceName.equals("Registration")) {
				m_PreferenceEditor.putString((String) params[0], (String) params[1]);
			} else if (m_strPreferenceName.equals("TrafficOn")) {
				m_PreferenceEditor.putBoolean("TrafficDisplayState", (Boolean) params[1]);
			} else if (m_strPreferenceName.equals("MusicControlOn")) {
				m_PreferenceEditor.putBoolean("MusicControlDisplayState",(Boolean) params[1]);
			} else if (m_strPreferenceName.equals("NonDetectorSettings")) {
				// With ALL_SETTINGS, params[1] is an int array indexed by enum ordinal and needs
				// at least as many entries as the enum has values.
				if (params[0].equals("ALL_SETTINGS")) {
					for (ConstantCodes.NonDetectorSettings NonDetectorSetting : ConstantCodes.NonDetectorSettings.values()) {
						m_PreferenceEditor.putInt(NonDetectorSetting.name(),
								((int[]) params[1])[NonDetectorSetting.ordinal()]);
					}
				} else {
					m_PreferenceEditor.putInt((String) params[0],
							(Integer) params[1]);
				}
			} else if (m_strPreferenceName.equals("DetectorSettings")) {
				// This branch locks the preferences object and commits inside the lock; the shared
				// commit after the if chain then runs for it as well.
				synchronized (m_Preference) {
					if (params[0].equals("ALL_SETTINGS")) {
						for (CommunicationProtocol.DetectorSettings detectorSetting : CommunicationProtocol.DetectorSettings.values()) {
							if (Logger.isDebug()) {
								Logger.d(TAG, "Saving detector setting "
										+ detectorSetting
										+ ((int[]) params[1])[detectorSetting
												.ordinal()]);
							}
							m_PreferenceEditor.putInt(detectorSetting.name(),
									((int[]) params[1])[detectorSetting
											.ordinal()]);

							if (detectorSetting.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE)) {
								int newMode = ((int[]) params[1])[detectorSetting
										.ordinal()];

								// Only these four codes are recorded as the last selected city
								// mode; any other value is stored as a setting but leaves that
								// record unchanged.
								if (newMode == 120
										|| newMode == 107
										|| newMode == 97
										|| newMode == 109) {
									DetailedCityModeHelper
											.setLastSelectedCityMode(newMode);
								}

							} else if (detectorSetting.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO)) {
								// The old value is read through PersistentStoreHelper before this
								// task commits, so it is compared with the incoming value in the
								// array.
								int oldMixInfo = PersistentStoreHelper
										.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO
												.name());
								if (oldMixInfo != ((int[]) params[1])[detectorSetting
										.ordinal()]) {
									mMixInfoChanged = true;
								}
								if (Logger.isDebug()) {
									Logger.d(TAG,
											"CL: DIR_MOB_IRAD_MIX_INFO old value = "
													+ oldMixInfo);
								}
							}
						}
					} else {
						// A single detector setting is saved by its key, and no city-mode or
						// mix-info checks run for it.
						m_PreferenceEditor.putInt((String) params[0],(Integer) params[1]);
					}

					m_PreferenceEditor.commit();
				}
			} else if (m_strPreferenceName.equals("CAR_FINDER_ROUTE_MODE_PREF")) {
				if (params[0].equals("CAR_FINDER_ROUTE_MODE")) {
					m_PreferenceEditor.putBoolean("CAR_FINDER_ROUTE_MODE",
							(Boolean) params[1]);
				} else if (params[0].equals("CAR_LATITUDE_KEY")) {
					m_PreferenceEditor.putString("CAR_LATITUDE_KEY",
							(String) params[1]);
				} else if (params[0].equals("CAR_LONGITUDE_KEY")) {
					m_PreferenceEditor.putString("CAR_LONGITUDE_KEY",
							(String) params[1]);
				}
			} else if (m_strPreferenceName.equals("SpeedPreference")) {
				if (params[0].equals("SpeedValue")) {
					m_PreferenceEditor.putInt("SpeedValue", (Integer) params[1]);
				} else if (params[0].equals("SpeedUnit")) {
					m_PreferenceEditor.putString("SpeedUnit",
							(String) params[1]);
				}
			} else if (m_strPreferenceName.equals("SpeedBasedMutePreference")) {
				if (params[0].equals("SpeedBasedMuteSpeedValue")) {
					m_PreferenceEditor.putInt("SpeedBasedMuteSpeedValue",
							(Integer) params[1]);
				} else if (params[0].equals("SpeedBasedMuteSpeedUnit")) {
					m_PreferenceEditor.putString("SpeedBasedMuteSpeedUnit",
							(String) params[1]);
				}
			} else if (m_strPreferenceName.equals("AutoCityHwSpeedPreference")) {
				if (params[0].equals("AutoCityHwSpeedValue")) {
					m_PreferenceEditor.putInt("AutoCityHwSpeedValue",
							(Integer) params[1]);
				} else if (params[0].equals("AutoCityHwSpeedUnit")) {
					m_PreferenceEditor.putString("AutoCityHwSpeedUnit",
							(String) params[1]);
				}
			} else if (m_strPreferenceName.equals("VoicePreference")) {
				m_PreferenceEditor.putString("VoiceSettingValue",
						(String) params[1]);
			} else if (m_strPreferenceName.equals("BT_DISCONN_LOCATION_PREF")) {
				if (params[0].equals("BT_DISCONN_TIMESTAMP_KEY")) {
					m_PreferenceEditor.putString("BT_DISCONN_TIMESTAMP_KEY",
							(String) params[1]);
				} else if (params[0].equals("BT_DISCONN_LATITUDE_KEY")) {
					m_PreferenceEditor.putString("BT_DISCONN_LATITUDE_KEY",
							(String) params[1]);
				} else if (params[0].equals("BT_DISCONN_LONGITUDE_KEY")) {
					m_PreferenceEditor.putString("BT_DISCONN_LONGITUDE_KEY",
							(String) params[1]);
				}
			} else if (m_strPreferenceName.equals("EMAIL_PREFERENCE")) {
				if (params[0].equals("EMAIL_KEY")) {
					m_PreferenceEditor.putString("EMAIL_KEY", (String) params[1]);
				} else if (params[0].equals("PASSWORD_KEY")) {
					m_PreferenceEditor.putString("PASSWORD_KEY",
							(String) params[1]);
				} else if (params[0].equals("FIRST_NAME_KEY")) {
					m_PreferenceEditor.putString("FIRST_NAME_KEY",
							(String) params[1]);
				} else if (params[0].equals("LAST_NAME_KEY")) {
					m_PreferenceEditor.putString("LAST_NAME_KEY",
							(String) params[1]);
				} else if (params[0].equals("AID_KEY")) {
					m_PreferenceEditor.putString("AID_KEY", (String) params[1]);
				} else if (params[0].equals("RCV_UPDATES_KEY")) {
					m_PreferenceEditor.putBoolean("RCV_UPDATES_KEY",
							(Boolean) params[1]);
				} else if (params[0].equals("DATA_SUBMITTED_KEY")) {
					m_PreferenceEditor.putBoolean("DATA_SUBMITTED_KEY",
							(Boolean) params[1]);
				} else if (params[0].equals("LAST_CITY_MODE_KEY")) {
					m_PreferenceEditor.putInt("LAST_CITY_MODE_KEY",
							(Integer) params[1]);
				} else if (params[0].equals("LOGIN_DATA_SUBMITTED_KEY")) {
					m_PreferenceEditor.putBoolean("LOGIN_DATA_SUBMITTED_KEY",
							(Boolean) params[1]);
				} else if (params[0].equals("IS_SUBSCRIBE_FOR_UPDATE")) {
					m_PreferenceEditor.putBoolean("IS_SUBSCRIBE_FOR_UPDATE",
							(Boolean) params[1]);
				}
			} else if (m_strPreferenceName.equals("ApplicationVersion")) {
				if (params[0].equals("ApplicationVersionKey")) {
					m_PreferenceEditor.putInt("ApplicationVersionKey",
							(Integer) params[1]);
				}
			} else if (m_strPreferenceName.equals("FIRST_LAST_NAME_KEY")) {
				if (params[0].equals("FIRST_LAST_NAME_KEY")) {
					m_PreferenceEditor.putString("FIRST_LAST_NAME_KEY",
							(String) params[1]);
				}
			} else if (m_strPreferenceName.equals("FLURRY_PREFERENCE")) {
				if (params[0].equals("FLURRY_PREFERENCE")) {
					m_PreferenceEditor.putString("FLURRY_PREFERENCE",
							(String) params[1]);
				}
			}
			// Branches whose sub-key matches nothing still reach this commit, which then writes
			// nothing.
			Logger.d(TAG, "Committing");
			m_PreferenceEditor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		if (Logger.isDebug()) {
			Logger.d(TAG, "onPostExecute");
		}
		super.onPostExecute(result);
		// The refresh broadcast goes out only if more than 3000 ms have passed since the last one,
		// on the elapsedRealtime clock, which keeps counting through sleep. For example, a save
		// 1200 ms after a broadcast is suppressed.
		if (m_strPreferenceName == "DetectorSettings") {
			// Send a settings refresh only if none was sent within the last 3 seconds
			if (SystemClock.elapsedRealtime()
					- lastAllSettingsRefreshBroadcast.get() > 3000) {
				lastAllSettingsRefreshBroadcast
						.set(SystemClock.elapsedRealtime());
				final Intent NewRadarSettingsIntent = new Intent(
						ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT
								.name());
				LocalBroadcastManager.getInstance(
						(CobraApplication) CobraApplication.getAppContext())
						.sendBroadcast(NewRadarSettingsIntent);
			} else {
				// Resetting to 0 means the next detector save passes the check and broadcasts
				// again, so a burst of saves does not keep the refresh blocked.
				lastAllSettingsRefreshBroadcast.set(0);
				// The mix-info broadcast is sent only on the suppressed path, and the flag is
				// cleared only once the broadcast is sent.
				if (mMixInfoChanged) {
					final Intent MixedInfoChangedIntent = new Intent(
							ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name());
					LocalBroadcastManager.getInstance(
							CobraApplication.getAppContext()).sendBroadcast(
							MixedInfoChangedIntent);
					mMixInfoChanged = false;

				}
			}
		} else if (m_strPreferenceName == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME
						.name()) {
			// A volume-change notice goes out only for a task built with this preference name; its
			// payload carries no value, so receivers have to read the stored setting again.
			final Intent VolumeStateIntent = new Intent(
					ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
			LocalBroadcastManager.getInstance(
					(CobraApplication) CobraApplication.getAppContext())
					.sendBroadcast(VolumeStateIntent);
		}
	}
}
