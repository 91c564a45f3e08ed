/*
 * Turns the app's internal local broadcasts about radar, location-based (LBA), speed and
 * radar-zone alerts into Android status-bar notifications, and also offers static helpers for a
 * persistent "Running" notification and a plain message notification. initNotificationManager must
 * run before alerts arrive: it creates the radar lock flag, configures the shared builder and
 * registers mReceiver with LocalBroadcastManager, and unregisterNotificationManager removes it
 * again. The receiver compares each incoming alert with last-active records kept in static fields
 * so the same alert is not reposted. resetAlertStopTimer holds a 30-second lock against repeated
 * radar alerts. Alert notifications use id 3 on the radar service's manager, the running
 * notification id 0 and message notifications id 1.
 */
package com.dorneRa.alertDisplayManager;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AsyncTaskCompat;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.protocol.SendThreatPeriodicUpdatesAsyncTask;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every field except mReceiver is static, so all alert state is shared by the whole process;
 * getInstance hands out one lazily created instance that owns the receiver.
 */
@SuppressLint({ "UseSparseArrays", "NewApi" })
public class NotificationsManager
{
	// log identifier
	private static final String TAG = "NotificationManager";
	// One channel id is shared by the reused alert builder and both showNotification methods, so
	// every notification here lands in the same channel.
	private static final String NOTIFICATION_CHANNEL_ID = "10001";
	// A single builder is reused for every alert notification and created with the application
	// context when the class loads, so that context must already exist; updateNotification
	// overwrites its text, time and intent on each call.
	@SuppressLint("StaticFieldLeak")
	private static NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
			CobraApplication.getAppContext(), NOTIFICATION_CHANNEL_ID);

	// Created on the first getInstance call and kept for the life of the process.
	private static NotificationsManager _instance = null;

	/** flag to prevent the same radar alert type from being displayed again while the stop timer runs */
	private static AtomicBoolean lockRadarAlerts;

	/** timer, used to stop an alert after defined amount of time */
	private static Timer notificationStopTimer;

	/** the value in millisecond used to stop notifications timer */
	public static final int NOTIFICATION_STOP_TIMER_VALUE = 30000; // 30 sec

	// Set by radar-zone types 66 to 69 in updateNewRadarZoneNotification, and cleared when the
	// zone type drops to 0 or on CANCEL_RADAR_ZONE_ALERT; it gates starting the periodic threat
	// task.
	private static AtomicBoolean lastRadarZoneAlertActive = new AtomicBoolean(
			false); // whether a radar zone alert is currently active

	// An AsyncTask instance can be executed only once, so updateNewRadarZoneNotification swaps in
	// a fresh one before each run; the receiver cancels the current one when the zone alert is
	// cancelled.
	private static SendThreatPeriodicUpdatesAsyncTask sentThreatThread = new SendThreatPeriodicUpdatesAsyncTask();

	public static NotificationsManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new NotificationsManager();
		}

		return (_instance);
	}

	// Sets the radar lock and schedules its release after NOTIFICATION_STOP_TIMER_VALUE ms,
	// restarting the window on each call. Example: alerts at t=0s and t=20s leave the lock held
	// until t=50s. lockRadarAlerts is created in initNotificationManager, so that must have run
	// first.
	public static void resetAlertStopTimer()
	{
		// The pending timer is cancelled first; otherwise an older task could clear the lock
		// before the new 30-second window ends.
		if (notificationStopTimer != null)
		{
			notificationStopTimer.cancel();
			notificationStopTimer.purge();
			notificationStopTimer = null;
		}
		lockRadarAlerts.set(true);
		// The timer is not a daemon, so its thread keeps running until the task fires or the timer
		// is cancelled.
		notificationStopTimer = new Timer("Notification Stop Timer", false);
		synchronized (notificationStopTimer)
		{
			notificationStopTimer.schedule(new TimerTask()
			{
				public void run()
				{
					lockRadarAlerts.set(false);
				}
			}, NOTIFICATION_STOP_TIMER_VALUE);
		}
	}

	// Removes the id-3 alert notification that updateNotification posts on the radar service's
	// manager; any exception, such as one from that manager not yet being set, is only logged.
	public static void clearNotification()
	{
		try
		{
			CobraBTRadarService.mNotificationManager.cancel(3);
		}
		catch (Exception exc)
		{
			Logger.e(TAG, exc.toString());
		}
	}

	// Posts an ongoing "Running" notification with id 0 that opens the map screen when a map is
	// available and the dashboard otherwise. It is posted only when the visual-notifications
	// preference is true, which defaults to false; cancelNotification removes it.
	public static void showNotification(Context mContext)
	{
		Intent mainAct = null;
		if (CobraApplication.sharedInstance().isMapAvailable.get())
		{
			mainAct = new Intent(mContext, MapViewActivity.class);
		}
		else
		{
			mainAct = new Intent(mContext, DashboardActivity.class);
		}

		// Brings an existing instance of the chosen activity to the front instead of always
		// starting a new one.
		mainAct.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		// Request code 0 with FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent
		// rather than creating another one.
		PendingIntent pendingIntent = createPendingIntentGetActivity(
				CobraApplication.getAppContext(), 0, mainAct, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder noti = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
		noti.setSmallIcon(R.drawable.ic_dornera_notifi);
		noti.setContentTitle(null).setContentText("Running").setAutoCancel(true)
				.setContentIntent(pendingIntent);
		noti.setOngoing(true);
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// From Android O onward a notification posted to a channel that does not exist is not
		// shown, so the channel is created before posting.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			CharSequence name = "EscortLive";
			int importance = NotificationManager.IMPORTANCE_MIN;
			NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			notificationManager.createNotificationChannel(mChannel);
		}
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(CobraApplication.getAppContext());

		// Checking visual notifications enabled or not
		if (sharedPref.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications),
				false))
			notificationManager.notify(0, noti.build());
	}

	// Posts msg as the title of notification id 1 with all default sound, vibration and lights,
	// since -1 equals DEFAULT_ALL. It is shown only when the app is in the background, visual
	// notifications are enabled, the "islogin" value in the "FirstBootup" preferences equals 1,
	// and msg is neither null nor empty. Any exception is swallowed without logging.
	public static void showNotification(Context mContext, String msg)
	{
		try
		{
			Intent mainAct = null;
			if (CobraApplication.sharedInstance().isMapAvailable.get())
			{
				mainAct = new Intent(mContext, MapViewActivity.class);
			}
			else
			{
				mainAct = new Intent(mContext, DashboardActivity.class);
			}
			mainAct.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			PendingIntent pendingIntent = createPendingIntentGetActivity(
					CobraApplication.getAppContext(), 0, mainAct, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder noti = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
			noti.setSmallIcon(R.drawable.ic_dornera_notifi);
			noti.setContentTitle(msg).setContentText(null).setAutoCancel(true).setDefaults(-1).setPriority(4)
					.setContentIntent(pendingIntent);
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
				CharSequence name = "EscortLive";
				int importance = NotificationManager.IMPORTANCE_MAX;
				NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
				notificationManager.createNotificationChannel(mChannel);
			}
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(CobraApplication.getAppContext());

			// Read before the checks below; all four conditions must hold for the notify call to
			// run.
			Boolean isAppInBackground = Utility.isAppIsInBackground();
			SharedPreferences settings = CobraApplication.getAppContext().getSharedPreferences("FirstBootup", 0);
			boolean islogin = (settings.getInt("islogin", 0) == 1);

			// Checking visual notifications enabled or not
			if (isAppInBackground && sharedPref.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications), false))
				if(islogin && (msg != null && !msg.isEmpty()))
				notificationManager.notify(1, noti.build());
		}catch (Exception exc){

		}

	}

	// Removes only the id-0 "Running" notification posted by the single-argument showNotification.
	public static void cancelNotification(Context mContext)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
		mNotificationManager.cancel(0);
	}

	// Each last-active record becomes ACTIVE when its alert arrives, CANCELED on cancel or speed
	// alerts, and INACTIVE on finish messages; only the LBA duplicate check reads the state.
	private static final int ALERT_STATE_CANCELED = 1;
	private static final int ALERT_STATE_INACTIVE = 0;
	private static final int ALERT_STATE_ACTIVE = 2;

	// Holds the type, strength and state of the most recent RADAR_ALERT; the receiver compares the
	// next alert's type against it. The inner class needs an outer AlertParameters instance, which
	// is why one is created inline.
	private static AlertParameters.RadarAlertParameters lastActiveRadarAlert = new AlertParameters().new RadarAlertParameters(
			0, 0, 0, false, false, 0.0, 0.0, 0, false);

	// Scratch record filled from each RADAR_ALERT intent before the comparison.
	private static AlertParameters.RadarAlertParameters currentActiveRadarAlert = new AlertParameters().new RadarAlertParameters(
			0, 0, 0, false, false, 0.0, 0.0, 0, false);

	// Holds the threat type, zone and state of the most recent LBA_ALERT for duplicate
	// suppression.
	private static AlertParameters.LBAAlertParameters lastActiveLBAAlert = new AlertParameters().new LBAAlertParameters(
			0, 0, 0, 0, 0, 0.0, 0.0, 0, 0L, 0);

	private static AlertParameters.LBAAlertParameters currentLBAAlert = new AlertParameters().new LBAAlertParameters(
			0, 0, 0, 0, 0, 0.0, 0.0, 0, 0L, 0);

	// Cancels the id-3 notification, then reposts it through the shared builder with the app name
	// as title, alertText as content and both joined as ticker text. With visual notifications
	// disabled the old alert is still removed but nothing replaces it.
	private void updateNotification(String alertText)
	{
		String title = CobraApplication.getAppContext().getString(R.string.app_name);
		clearNotification();
		Intent mainAct = null;
		if (CobraApplication.sharedInstance().isMapAvailable.get())
			mainAct = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
		else
			mainAct = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
		PendingIntent pendingIntent = createPendingIntentGetActivity(
				CobraApplication.getAppContext(), 0, mainAct, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
				.setTicker(title + " - " + alertText).setContentTitle(title).setContentText(alertText);

		try
		{
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(CobraApplication.getAppContext());

			// Checking visual notifications enabled or not
			if (sharedPref.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications),
					false))
				CobraBTRadarService.mNotificationManager.notify(3, mBuilder.build());
		}
		catch (Exception e)
		{
			Logger.e(TAG, e.toString());
		}
	}

	// Dispatch order matters: RADAR_ZONE_CHANGED is handled in every state, only
	// CANCEL_RADAR_ZONE_ALERT is handled while the app is permanently in the background, and all
	// other actions are handled only otherwise. Actions are matched case-insensitively against the
	// enum names.
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String breceiverIntentAction = intent.getAction();

			Logger.i(TAG, "CL: onReceive intentAction =  " + breceiverIntentAction);

			// ====== these should be displayed even if detector is not
			// connected, or app is in a background
			if (breceiverIntentAction
					.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name()))
			{
				updateNewRadarZoneNotification();
			}
			else if (((CobraApplication) CobraApplication.getAppContext()).isAppInBackgroundPermanently.get())
			{
				if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name()))
				{
					// Only an active zone alert is cancelled; cancel(true) also interrupts the
					// task's thread if it is running.
					if (lastRadarZoneAlertActive.get())
					{
						Logger.i(TAG, "CL: cancel lastRadarZone");

						lastRadarZoneAlertActive.set(false);
						sentThreatThread.cancel(true);
					}
				}
			}
			// ============ these should not be displayed if detector is not
			// connected, or app is in a background
			else if (!((CobraApplication) CobraApplication.getAppContext()).isAppInBackgroundPermanently.get())
			{
				if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.LBA_ALERT.name()))
				{
					{
						// The extras bundle must be present, because getExtras is dereferenced
						// directly.
						currentLBAAlert.threatType = intent.getExtras()
								.getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
						currentLBAAlert.zone = intent.getExtras()
								.getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());

						// dont generate LBA alert again if the threat type is
						// unchanged and the alert is still active
						if (PersistentStoreHelper
								.getNonDetectorSetting(
										ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111
								&& PersistentStoreHelper
										.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111)
							if (lastActiveLBAAlert.threatType != currentLBAAlert.threatType
									|| lastActiveLBAAlert.alertState != ALERT_STATE_ACTIVE)
							{
								String alertName = getLBAAlertTypeString(currentLBAAlert.threatType,
										currentLBAAlert.zone, intent);
								updateNotification(alertName);
							}

						// The record is updated even when no notification was posted, so the next
						// comparison uses the latest alert.
						lastActiveLBAAlert.threatType = currentLBAAlert.threatType;
						lastActiveLBAAlert.zone = currentLBAAlert.zone;
						lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
					}
				}
				else if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name()))
				{
					currentActiveRadarAlert.alertType = intent.getExtras()
							.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
					currentActiveRadarAlert.alertStrength = intent.getExtras()
							.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());

					// the same alert type is not notified again while the stop
					// timer holds the lock
					if (PersistentStoreHelper
							.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111
							&& PersistentStoreHelper
									.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111)
					{
						// Posts when the type differs from the last one or the 30-second lock has
						// lapsed. Example: type 0x4B at t=0 posts and locks, the same type at
						// t=10s is suppressed, type 0x41 at t=10s posts and restarts the window,
						// and 0x4B at t=45s posts.
						if (currentActiveRadarAlert.alertType != lastActiveRadarAlert.alertType
								|| !lockRadarAlerts.get())
						{
							String alertName = getRadarAlertTypeString(currentActiveRadarAlert.alertType);
							updateNotification(alertName);
							resetAlertStopTimer();
						}
					}

					// The last-active record is overwritten only after the comparison above;
					// updating it earlier would make every alert look like a repeat.
					lastActiveRadarAlert.alertType = intent.getExtras()
							.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
					lastActiveRadarAlert.alertStrength = intent.getExtras()
							.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
					lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;
				}
				else if (breceiverIntentAction.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.SPEED_ALERT.name()))
				{
					// Builds the text from the current location's speed converted to the user's
					// units plus the unit label, so a current location must be available.
					String speedString = context.getString(R.string.excessive_speed) + " "
							+ LocationBasedUtilityMethods.getSpeedInUserSetUnits(CobraLocationManager.getInstance()
									.getCurrentLocation().getSpeed())
							+ " " + PersistentStoreHelper.getSpeedUnits();
					updateNotification(speedString);
					// Because the stop timer also sets the radar lock, a radar alert of the same
					// type as the last one stays suppressed for 30 seconds after a speed alert.
					resetAlertStopTimer();
					Logger.d(TAG, "LBA ALERT_STATE_CANCELED");
					// Both records are marked CANCELED because the speed text has replaced the
					// id-3 notification, so the next LBA alert, even of the same type, is posted
					// again.
					lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
					lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
				}
				else if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name()))
				{
					Logger.d(TAG, "LBA ALERT_STATE_CANCELED");
					lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
					lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
					clearNotification();
				}
				else if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_LBA_ALERT.name()))
				{
					Logger.d(TAG, "LBA ALERT_STATE_CANCELED");
					lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
					clearNotification();
				}
				else if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ALERT.name()))
				{
					lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
					clearNotification();
				}
				else if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name()))
				{
					Logger.d(TAG, "LBA ALERT_STATE_INACTIVE");
					lastActiveLBAAlert.alertState = ALERT_STATE_INACTIVE;
					clearNotification();
				}
				else if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name()))
				{
					lastActiveRadarAlert.alertState = ALERT_STATE_INACTIVE;
					clearNotification();
				}
				else if (breceiverIntentAction
						.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.FINISH_SPEED_ALERT.name()))
				{
					// Finishing a speed alert resets the radar record, not the LBA one, and clears
					// the shared id-3 notification.
					lastActiveRadarAlert.alertState = ALERT_STATE_INACTIVE;
					clearNotification();
				}
			}
		}
	};

	// Must be called before any alert broadcast is expected. The lock flag is created only once,
	// the shared builder gets its icon and flags, and mReceiver is registered for eleven internal
	// actions.
	public void initNotificationManager()
	{
		if (lockRadarAlerts == null)
		{
			lockRadarAlerts = new AtomicBoolean(false);
		}

		// Auto-cancel is off, so tapping the alert does not dismiss it, and each update may alert
		// again because only-alert-once is off.
		mBuilder.setSmallIcon(R.drawable.ic_dornera_notifi).setOnlyAlertOnce(false).setAutoCancel(false);

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ConstantCodes.CobraInternalMessages.LBA_ALERT.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.CANCEL_LBA_ALERT.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ALERT.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.SPEED_ALERT.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.FINISH_SPEED_ALERT.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name());
		iFilter.addAction(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name());
		LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).registerReceiver(mReceiver,
				iFilter);
	}

	// Stops alert handling; the receiver must have been registered by initNotificationManager
	// first.
	public void unregisterNotificationManager()
	{
		LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(
				mReceiver);
	}

	// Maps a radar alert code to its display label, using literal text for Ka, K and X and string
	// resources for the rest. Unmatched codes return an empty string, which updateNotification
	// still posts as the content text.
	private String getRadarAlertTypeString(int alertType)
	{
		String alertTypeName = new String();
		Context tempContext = CobraApplication.getAppContext();
		switch (alertType)
		{
		case 0x41: // Ka radar
			alertTypeName = "Ka";
			break;
		case 0x42: // Prolaser alert
			alertTypeName = tempContext.getString(R.string.prolaser_alert);
			break;
		case 0x45: // Emergency vehicle
			alertTypeName = tempContext.getString(R.string.emergency_vehicle);
			break;
		case 0x47: // ProlaserIII alert
			alertTypeName = tempContext.getString(R.string.prolaser_III_alert);
			break;
		case 0x72: // Robot
			alertTypeName = tempContext.getString(R.string.robot_alert);
			break;
		case 0x73: // K Pulse
			alertTypeName = tempContext.getString(R.string.K_Pulse);
			break;
		case -119: // Multa CD
			alertTypeName = tempContext.getString(R.string.multa_cd_alert);
			break;
		case -118: // Multa CT
			alertTypeName = tempContext.getString(R.string.multa_ct_alert);
			break;
		case -117: // Gatso
			alertTypeName = tempContext.getString(R.string.gatso_alert);
			break;
		case 0x49: // TwentyTwenty Radar
			alertTypeName = tempContext.getString(R.string.twentytwenty_alert);
			break;
		case 0x4A: // Ultralyte
			alertTypeName = tempContext.getString(R.string.ultralyte_alert);
			break;
		case 0x4B: // K radar
			alertTypeName = "K";
			break;
		case 0x4C: // Laser
			alertTypeName = tempContext.getString(R.string.laser_alert);
			break;
		case 0x4D: // Amata
			alertTypeName = tempContext.getString(R.string.amata_alert);
			break;
		case 0x4F: // Road hazard
			alertTypeName = tempContext.getString(R.string.road_hazard);
			break;
		case 0x50: // POP
			alertTypeName = tempContext.getString(R.string.pop_alert);
			break;
		case 0x51: // Stalker
			alertTypeName = tempContext.getString(R.string.stalker_alert);
			break;
		case 0x52: // Train approaching
			alertTypeName = tempContext.getString(R.string.train_approaching);
			break;
		case 0x53: // LISD
			alertTypeName = tempContext.getString(R.string.lisd_alert);
			break;
		case 0x55: // Ku radar
			alertTypeName = tempContext.getString(R.string.ku_alert);
			break;
		case 0x56: // VG2 radar
			alertTypeName = tempContext.getString(R.string.vg2_alert);
			break;
		case 0x58: // X radar
			alertTypeName = "X";
			break;
		}
		Logger.i(TAG, "getAlertType " + alertTypeName + "ID:" + Integer.toString(alertType));

		return alertTypeName;
	}

	// Maps an LBA threat type to one of a few shared labels by falling through grouped cases.
	// Types 10, 11, 13 and any unlisted type return an empty string, and type 64 takes its label
	// from the intent's qualifiers.
	private String getLBAAlertTypeString(int LBAType, int zone, Intent intent)
	{
		String alertTypeName = new String();
		Context tempContext = CobraApplication.getAppContext();
		switch (LBAType)
		{
		case 7: // Mobile Photo Enforcement Speed Indep
		case 8: // Redlight Speed Controlled
		case 20: // Fixed Controlled
		case 21: // Mobile Photo Enforce Controlled
		case 4: // Mobile Photo Enforcement Zone
		case 5: // Permanent Photo Enforcement Zone
		case 6: // Temporary Photo Enforcement Zone
		case 9: // Temp Construction Zone
		case 18: // Fixed Speed Dependant
		case 19: // Mobile Speed Dependant
		case 25: // 30 k/mh Dependant
		case 26: // 40 k/mh Dependant
		case 27: // 60 k/mh Dependant
		case 14: // Fixed Red Light and SPeed Camera
		case 17: // Mobile Red light and Speed Camera
		case 23: // Red light and SPeed Com Camera
		case 12: // Caution Alert
			alertTypeName = tempContext.getString(R.string.gps_alert_caution_area);
			break;
		case 10: // Traffic Signal
			break;
		case 11: // Train Full Crossing
			break;
		case 13: // Train Half Crossing a Main Road
			break;
		case 22: // Speed Camera Controlled
		case 15: // Speed Cameras Loctions
			alertTypeName = tempContext.getString(R.string.gps_alert_speed_camera);
			break;
		case 1: // Red Light Controlled
		case 2: // Red Light Independent
		case 3: // Side Controlled Intersection
		case 16: // Photo Enforcement
		case 24: // Photo Enforcement Controlled
			alertTypeName = tempContext.getString(R.string.gps_alert_photo_enforce);
			break;
		case 29: // Air Space
		case 30: // Petrol Trap
			alertTypeName = tempContext.getString(R.string.gps_alert_air_petrol);
			break;
		case 31: // Average Speed Controlled
		case 32: // Average Speed Independent
			alertTypeName = tempContext.getString(R.string.gps_alert_avg_speed_zone);
			break;
		case 64: // Generic Alert
			alertTypeName = getManualThreatLBAAlertTypeString(intent);
			break;
		}
		Logger.i(TAG, "getLBAAlertType " + alertTypeName + "ID:" + Integer.toString(LBAType));

		return alertTypeName;
	}

	// Qualifier 2 is consulted only when qualifier 1 is 2. Example: qualifiers 2 and 3 give the
	// speed-camera label, while 2 and 4 give an empty string, as does any unlisted first
	// qualifier.
	private String getManualThreatLBAAlertTypeString(Intent intent)
	{
		String alertTypeName = new String();
		Context tempContext = CobraApplication.getAppContext();
		int threatQualifier1 = intent.getExtras().getInt(
				ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
		int threatQualifier2 = intent.getExtras().getInt(
				ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());

		if (threatQualifier1 == 1)
		{ // Police
			alertTypeName = tempContext.getString(R.string.gps_alert_live_police);
		}
		else if (threatQualifier1 == 3)
		{ // Catution
			alertTypeName = tempContext.getString(R.string.gps_alert_caution_area);
		}
		else if (threatQualifier1 == 2)
		{ // Camera
			if (threatQualifier2 == 1) // Red Light Camera
			{
				alertTypeName = tempContext.getString(R.string.gps_alert_red_light_camera);
			}
			else if (threatQualifier2 == 2 || threatQualifier2 == 3) // Fixed
																		// Speed
																		// Camera
																		// or
																		// Mobile(Red
																		// light
																		// Speed
																		// Camera)
			{
				alertTypeName = tempContext.getString(R.string.gps_alert_speed_camera);
			}
		}
		else if (threatQualifier1 == 999) // event
		{
			alertTypeName = "POKEMON";
		}
		Logger.i(TAG, "getManualThreatLBAAlertTypeString: " + alertTypeName);

		return alertTypeName;
	}

	// Runs when a background popup is allowed (app not in the foreground and both settings equal
	// 111) or the detector reports display capability. Types 66 to 68 mark the zone alert active,
	// 69 first clears an existing id-3 notification, 0 clears it and resets the flag, and other
	// non-zero types leave the flag unchanged.
	void updateNewRadarZoneNotification()
	{
		boolean backgroundPopupAllowed = !((CobraApplication) CobraApplication.getAppContext()).isAppInForeground.get()
				&& PersistentStoreHelper
						.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111
				&& PersistentStoreHelper
						.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111;
		boolean displayCapability = DetectorData.getDisplayCapability();

		if (backgroundPopupAllowed || displayCapability)
		{
			CobraApplication.getAppContext();
			int currentRadarZoneType = RadarZoneData.getCurrentRadarZoneType();
			RadarZoneData.getCurrentNonNoneRadarZoneType();
			RadarZoneData.getCurrentNonNoneQualifier1();
			RadarZoneData.getCurrentNonNoneAge();

			if (currentRadarZoneType == 0)
			{
				Logger.i(TAG, "THREAT_NONE threat type");
			}

			if (currentRadarZoneType != 0)
			{
				switch (currentRadarZoneType)
				{
				case 66:
					lastRadarZoneAlertActive.set(true);
					break;
				case 67:
					lastRadarZoneAlertActive.set(true);
					break;
				case 68:
					lastRadarZoneAlertActive.set(true);
					break;
				case 69:
					if (lastRadarZoneAlertActive.get())
					{
						clearNotification();
					}
					lastRadarZoneAlertActive.set(true);
					break;
				default:
					break;
				}
			}
			else
			{
				if (lastRadarZoneAlertActive.get())
				{
					clearNotification();
				}
				lastRadarZoneAlertActive.set(false);
			}

			// A new periodic-update task starts only with display capability, a non-zero active
			// zone, no running previous task, and not for zone 67 on a DriveHd or CB radio device.
			// Example: zone 66 on such a device starts the task, while zone 67 does not.
			if (displayCapability && currentRadarZoneType != 0
					&& lastRadarZoneAlertActive.get()
					&& !(BTData.isDriveHdOrCBRadioDevice()
							&& currentRadarZoneType == 67)
					&& sentThreatThread.getStatus() != AsyncTask.Status.RUNNING)
			{
				sentThreatThread = null;
				sentThreatThread = new SendThreatPeriodicUpdatesAsyncTask();
				AsyncTaskCompat.executeParallel(sentThreatThread, null);
			}
		}
	}

	// From Android 12 (API 31) every PendingIntent must state its mutability, so FLAG_IMMUTABLE is
	// added there. Example: FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE,
	// while older versions get the flags unchanged.
	public static PendingIntent createPendingIntentGetActivity (Context context,
														  int requestCode,
														  Intent intent,
														  int flags)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			return PendingIntent.getActivity(context, requestCode, intent, flags);
		}
	}

}
