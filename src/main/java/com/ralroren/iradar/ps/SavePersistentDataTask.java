/*
 * Saves one value or a full batch of values into a named SharedPreferences file on an AsyncTask
 * worker thread, then may send local broadcasts on the main thread. The constructor fixes the
 * preferences name. onPreExecute opens that file and an editor. doInBackground picks a branch by
 * the name, treats params[0] as a key or selector and params[1] as the value, and commits.
 * onPostExecute limits how often radar-settings broadcasts go out, using a timestamp shared by
 * every instance.
 */
package com.ralroren.iradar.ps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

import java.util.concurrent.atomic.AtomicLong;

/**
 * @FileName SavePersistentDataTask.java
 */
/**
 * @Description AsyncTask helper to save persistent/shared preference settings required by the application
 *
 */ 
public class SavePersistentDataTask extends AsyncTask<Object, Void, Void> {
	
	private static final String TAG = "SavePersistentDataTask";

	/**
	 * Selects both the preferences file and which branch of doInBackground interprets the
	 * parameters.
	 */
	private String m_strPreferenceName = "";
	
	private SharedPreferences m_Preference = null;
	/**
	 * Created in onPreExecute, so the task must be started through execute for doInBackground to
	 * find it set.
	 */
	private SharedPreferences.Editor m_PreferenceEditor = null;
	/**
	 * Set on the worker thread and read then cleared in onPostExecute, which AsyncTask runs only
	 * after doInBackground returns.
	 */
	private boolean mMixInfoChanged = false;

	/**
	 * Static, so it is shared by all instances: the elapsedRealtime in milliseconds of the last
	 * settings broadcast, with 0 meaning the next save will broadcast.
	 */
	private static AtomicLong lastAllSettingsRefreshBroadcast = new AtomicLong(0);
	

	public SavePersistentDataTask(String Preference) {
		m_strPreferenceName = Preference;	    
	}
	
	@SuppressLint("InlinedApi")
    @Override
	protected void onPreExecute() {
		Logger.d(TAG, "onPreExecute");
		// The detector-settings file, and any device below Honeycomb, is opened with MODE_PRIVATE.
		// Every other name uses MODE_MULTI_PROCESS.
		if (!m_strPreferenceName.equals("DetectorSettings") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			m_Preference = CobraApplication.getAppContext().getSharedPreferences(m_strPreferenceName, Context.MODE_MULTI_PROCESS);
		} else {
			m_Preference = CobraApplication.getAppContext().getSharedPreferences(m_strPreferenceName, Context.MODE_PRIVATE);
		}
		// Locks on the preferences object, the same lock the detector branch holds while it
		// writes.
		synchronized(m_Preference){
			m_PreferenceEditor = m_Preference.edit();
		}
		
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Object... params) {
		Logger.d(TAG, "doInBackground " + m_strPreferenceName);
		// AsyncTask reuses its pool threads, so this name stays on the thread after the task ends.
		Thread.currentThread().setName("PersistentStoreHelper Save Setting");

		if (m_strPreferenceName.equals("SubRemInfo")) {
			// Caller passes snooze type then duration, and the save time is stamped here rather
			// than passed in.
			m_PreferenceEditor.putInt("SubRemSnoozeType", (Integer)params[0]);
			m_PreferenceEditor.putInt("SubRemSnoozeDuration", (Integer)params[1]);
			m_PreferenceEditor.putLong("SubRemSnoozeTimestamp", System.currentTimeMillis());
		} else if (m_strPreferenceName.equals("SubStatesInfo")) {
			// Both key and value come from the caller, so any int key can land in this file.
			m_PreferenceEditor.putInt((String)params[0], (Integer)params[1]);
		} else if (m_strPreferenceName.equals("SubTimeInfo")) {
			if (params[0].equals("PaidSubGooglePurchaseTime")) {
				m_PreferenceEditor.putLong("PaidSubGooglePurchaseTime", (Long)params[1]);
			} else if (params[0].equals("SubPurchaseRemainDays")) {
				m_PreferenceEditor.putLong("SubPurchaseRemainDays", (Long)params[1]);
			}
		} else if (m_strPreferenceName.equals("BtTimeInfo")) {
			// params[0] is ignored here; only params[1] as a Long is stored.
			m_PreferenceEditor.putLong("BtConnectedTime", (Long)params[1]);
			Logger.d("", "CL: setBTConnectTimeStamp = " + ((Long)params[1]).longValue());
		} else if (m_strPreferenceName.equals("Registration")) {
			m_PreferenceEditor.putString((String)params[0], (String)params[1]);
		} else if (m_strPreferenceName.equals("TrafficOn")) {
			m_PreferenceEditor.putBoolean("TrafficDisplayState", (Boolean)params[1]);
		} else if (m_strPreferenceName.equals("MusicControlOn")) {
			m_PreferenceEditor.putBoolean("MusicControlDisplayState", (Boolean)params[1]);
		} else if (m_strPreferenceName.equals("NonDetectorSettings")) {
			if (params[0].equals("ALL_SETTINGS")){
				for (ConstantCodes.NonDetectorSettings nonDetectorSetting : ConstantCodes.NonDetectorSettings.values()){
					// params[1] must be an int[] indexed by enum ordinal, with at least as many
					// entries as the enum has constants, or the lookup throws
					// ArrayIndexOutOfBoundsException.
					m_PreferenceEditor.putInt(nonDetectorSetting.name(), ((int[])params[1])[nonDetectorSetting.ordinal()]);
				}
			} else {
				m_PreferenceEditor.putInt((String) params[0], (Integer)params[1]);
			}
		} else if (m_strPreferenceName.equals("DetectorSettings")) {
			synchronized(m_Preference){
				if (params[0].equals("ALL_SETTINGS")){
					for (CommunicationProtocol.DetectorSettings detectorSetting : CommunicationProtocol.DetectorSettings.values()){
						Logger.d(TAG, "Saving detector setting " + detectorSetting + ((int[])params[1])[detectorSetting.ordinal()]); 
						m_PreferenceEditor.putInt(detectorSetting.name(), ((int[])params[1])[detectorSetting.ordinal()]);
						// City mode is still written to the editor above; this extra step only
						// updates the last-selected value.
						if(detectorSetting.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE)){
							int newPossibleValue = ((int[])params[1])[detectorSetting.ordinal()];
							// Only recognised city mode values are remembered as the last selection
							if(newPossibleValue == 120 || 
									newPossibleValue == 107 || 
									newPossibleValue == 97 || 
									newPossibleValue == 109){
								DetailedCityModeHelper.setLastSelectedCityMode(newPossibleValue);
							}
						} else if(detectorSetting.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO)){
							// The editor has not committed yet, so this reads the value stored
							// before this batch. For example, stored 3 and incoming 5 sets the
							// flag, while 5 and 5 does not.
							int oldVal = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
							if(oldVal != ((int[])params[1])[detectorSetting.ordinal()]){
								mMixInfoChanged  = true;
							}
							Logger.d(TAG, "CL: DIR_MOB_IRAD_MIX_INFO old value = " + oldVal);
						}
					}
				} else {
					m_PreferenceEditor.putInt((String) params[0], (Integer)params[1]);
				}
				// Commits while the lock is held, so these detector values are stored before
				// another holder of the same lock edits this file.
				m_PreferenceEditor.commit();
			}
		}else if (m_strPreferenceName.equals("CAR_FINDER_ROUTE_MODE_PREF")) {
			if (params[0].equals("CAR_FINDER_ROUTE_MODE")) {
				m_PreferenceEditor.putBoolean("CAR_FINDER_ROUTE_MODE", (Boolean)params[1]);
			} else if (params[0].equals("CAR_LATITUDE_KEY")) {
				m_PreferenceEditor.putString("CAR_LATITUDE_KEY", (String)params[1]);
			} else if (params[0].equals("CAR_LONGITUDE_KEY")) {
				m_PreferenceEditor.putString("CAR_LONGITUDE_KEY", (String)params[1]);
			}
		}  else if (m_strPreferenceName.equals("SpeedPreference")) {
			if (params[0].equals("SpeedValue")) {
				m_PreferenceEditor.putInt("SpeedValue", (Integer)params[1]);
			} else if (params[0].equals("SpeedUnit")) {
				m_PreferenceEditor.putString("SpeedUnit", (String)params[1]);
			} 
		} 					
		else if (m_strPreferenceName.equals("SpeedBasedMutePreference")) {
			if (params[0].equals("SpeedBasedMuteSpeedValue")) {
				m_PreferenceEditor.putInt("SpeedBasedMuteSpeedValue", (Integer)params[1]);
			} else if (params[0].equals("SpeedBasedMuteSpeedUnit")) {
				m_PreferenceEditor.putString("SpeedBasedMuteSpeedUnit", (String)params[1]);
			} 
		}else if (m_strPreferenceName.equals("AutoCityHwSpeedPreference")) {
			if (params[0].equals("AutoCityHwSpeedValue")) {
				m_PreferenceEditor.putInt("AutoCityHwSpeedValue", (Integer)params[1]);
			} else if (params[0].equals("AutoCityHwSpeedUnit")) {
				m_PreferenceEditor.putString("AutoCityHwSpeedUnit", (String)params[1]);
			} 
		} 
		
		else if (m_strPreferenceName.equals("VoicePreference")) {
			// The voice value is always stored under one key, whatever params[0] holds.
			m_PreferenceEditor.putString("VoiceSettingValue", (String)params[1]);
		} 
		else if (m_strPreferenceName.equals("BT_DISCONN_LOCATION_PREF")) {
			if (params[0].equals("BT_DISCONN_TIMESTAMP_KEY")) {
				m_PreferenceEditor.putString("BT_DISCONN_TIMESTAMP_KEY", (String)params[1]);
			} else if (params[0].equals("BT_DISCONN_LATITUDE_KEY")) {
				m_PreferenceEditor.putString("BT_DISCONN_LATITUDE_KEY", (String)params[1]);
			} else if (params[0].equals("BT_DISCONN_LONGITUDE_KEY")) {
				m_PreferenceEditor.putString("BT_DISCONN_LONGITUDE_KEY", (String)params[1]);
			}			
		} 

		else if (m_strPreferenceName.equals("EMAIL_PREFERENCE")) {
			if (params[0].equals("EMAIL_KEY")) {
				m_PreferenceEditor.putString("EMAIL_KEY", (String)params[1]);
			} else if (params[0].equals("FIRST_NAME_KEY")) {
				m_PreferenceEditor.putString("FIRST_NAME_KEY", (String)params[1]);
			} else if (params[0].equals("LAST_NAME_KEY")) {
				m_PreferenceEditor.putString("LAST_NAME_KEY", (String)params[1]);
			} else if (params[0].equals("AID_KEY")) {
				m_PreferenceEditor.putString("AID_KEY", (String)params[1]);
			} else if (params[0].equals("RCV_UPDATES_KEY")){
				m_PreferenceEditor.putBoolean("RCV_UPDATES_KEY", (Boolean)params[1]);
			} else if (params[0].equals("DATA_SUBMITTED_KEY")){
				m_PreferenceEditor.putBoolean("DATA_SUBMITTED_KEY", (Boolean)params[1]);
			} else if (params[0].equals("LAST_CITY_MODE_KEY")){
				m_PreferenceEditor.putInt("LAST_CITY_MODE_KEY", (Integer)params[1]);
			}			
		}
		else if (m_strPreferenceName.equals("StreetInfo")) {
			// Keys not listed fall through with nothing put, and the commit below still runs.
			if (params[0].equals("CurrentSpeedLimitSync")) {
				m_PreferenceEditor.putLong("CurrentSpeedLimitSync", (Long)params[1]);
			} 
			else if (params[0].equals("CurrentSpeedLimit")) {
				m_PreferenceEditor.putString("CurrentSpeedLimit", (String)params[1]);
			} 
			else if (params[0].equals("CurrentRoadRank")) {
				m_PreferenceEditor.putString("CurrentRoadRank", (String)params[1]);
			} 
			else if (params[0].equals("CurrentStreetName")) {
				m_PreferenceEditor.putString("CurrentStreetName", (String)params[1]);
			} 


		}

		Logger.d(TAG, "Committing");
		// Runs for every name, including unmatched ones, where it commits an editor with no
		// changes. A wrong parameter type in any branch throws ClassCastException before this
		// point.
		m_PreferenceEditor.commit();

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Logger.d(TAG, "onPostExecute");
		super.onPostExecute(result);
		// Detector-settings branch. A 3-second window suppresses only the one save that follows a
		// broadcast. Example: a save at 10000 ms broadcasts and stores 10000. A save at 11000 ms
		// is 1000 ms later, so it resets the stamp to 0. A save at 11500 ms then sees 11500 − 0 >
		// 3000 and broadcasts again.
		if(m_strPreferenceName == "DetectorSettings"){
			if((SystemClock.elapsedRealtime() - lastAllSettingsRefreshBroadcast.get()) > 3000L){
				lastAllSettingsRefreshBroadcast.set(SystemClock.elapsedRealtime());
				final Intent radarSettingsReceivedMsg = new Intent(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
				final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
				LocalBroadcastManager.getInstance(mainApp).sendBroadcast(radarSettingsReceivedMsg);
			} else {
				// Clearing the stamp makes the next save broadcast again. The mix-info notice is
				// sent only on this suppressed path.
				lastAllSettingsRefreshBroadcast.set(0L);
				if(mMixInfoChanged){
					final Intent intent = new Intent(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name());
					LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
					// Reset so the flag cannot carry over to a later onPostExecute.
					mMixInfoChanged = false;
				}
			}

		} else if(m_strPreferenceName == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name()){
			final Intent volumeLevelRcvdMsg = new Intent(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
			final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
			LocalBroadcastManager.getInstance(mainApp).sendBroadcast(volumeLevelRcvdMsg);
		}
	}
}
