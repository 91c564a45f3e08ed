/*
 * Turns local broadcasts about detector radar alerts, location-based (LBA) alerts, speed alerts
 * and radar-zone changes into one status-bar notification, and starts periodic threat updates for
 * a detector that has its own display. initNotificationManager must run first: it creates the
 * radar lock flag, sets up the shared builder and registers the receiver, which
 * unregisterNotificationManager later removes. The receiver keeps the last LBA and radar alert in
 * static records so it can skip repeating the same notification, and resetAlertStopTimer holds
 * repeated radar notifications back for thirty seconds. Every notification is posted by
 * updateNotification and removed by clearNotification, both using one fixed id.
 */
package com.ralroren.iradar.alertDisplayManager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.RadarZoneData;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.CobraBTRadarService;
import com.ralroren.iradar.bluetooth.protocol.SendThreatPeriodicUpdatesAsyncTask;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.pokemon.Pokemon;
import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.screens.DashboardActivity;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.ConstantCodes.CobraInternalMessages;
import com.ralroren.iradar.utils.LocationBasedUtilityMethods;
import com.ralroren.iradar.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reached as a lazily created singleton, but nearly all of its state is static, so any instance
 * shares the same builder, alert records, timer and lock flag.
 */
public class NotificationsManager
{
    private static final String TAG = "NotificationManager";

    /**
     * Delay in milliseconds after which the stop timer clears lockRadarAlerts; the timer only
     * lifts the lock and does not remove the notification.
     */
    public static final int NOTIFICATION_STOP_TIMER_VALUE = 30000; // 30 seconds

    private static int mLastRadarRecordId = 0;
    /**
     * One builder serves every notification: initNotificationManager sets its icons and flags, and
     * updateNotification only overwrites the intent, time and texts, so those first settings carry
     * over to each post.
     */
    private static NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CobraApplication.getAppContext());
    private static NotificationsManager _instance = null;
    /**
     * True while a radar-zone threat of type 68, 66 or 67 has been handled and no type 0 zone has
     * followed; it decides whether a zone clear removes the notification and whether a detector
     * update task may start.
     */
    private static AtomicBoolean lastRadarZoneAlertActive = new AtomicBoolean(false);

    // alert states
    private static final int ALERT_STATE_INACTIVE = 0;
    /**
     * Values stored in alertState of the last-alert records: INACTIVE after a FINISH message,
     * CANCELED after a cancel or a speed alert, ACTIVE after an alert was received.
     */
    private static final int ALERT_STATE_CANCELED = 1;
    private static final int ALERT_STATE_ACTIVE = 2;

    /**
     * The current record is filled from each incoming radar alert and compared with the last
     * record, which holds the previous alert, to decide whether the alert type changed. Both start
     * with every field zero.
     */
    private static AlertParameters.RadarAlertParameters lastActiveRadarAlert = (new AlertParameters()).new RadarAlertParameters(0, 0, 0);
    private static AlertParameters.RadarAlertParameters currentActiveRadarAlert = (new AlertParameters()).new RadarAlertParameters(0, 0, 0);
    /**
     * The LBA pair works the same way, but a new LBA notification is posted when the threat type
     * differs from the last one or when the last one is no longer ACTIVE.
     */
    private static AlertParameters.LBAAlertParameters lastActiveLBAAlert = (new AlertParameters()).new LBAAlertParameters(0, 0, 0, 0, 0, 0, 0, 0);
    private static AlertParameters.LBAAlertParameters currentLBAAlert = (new AlertParameters()).new LBAAlertParameters(0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * Holds the single pending timer; it is replaced on each resetAlertStopTimer call, so only the
     * newest thirty-second window counts.
     */
    private static Timer notificationStopTimer = null;
    // Set while repeated radar notifications are suppressed
    private static AtomicBoolean lockRadarAlerts;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static NotificationsManager getInstance() {
        if(_instance == null) {
            _instance = new NotificationsManager();
        }
        return _instance;
    }

    /**
     * Locks repeated radar notifications until the stop timer expires
     */

    public static void resetAlertStopTimer() {
        // reset any current notification removal timers
        if (notificationStopTimer != null) {
            // Cancelling the previous timer drops its pending task, so an older window cannot lift
            // the lock early while a newer one is still running.
            notificationStopTimer.cancel();
            notificationStopTimer.purge();
            notificationStopTimer = null;
        }
        // Restart the timer
        lockRadarAlerts.set(true);
        // A new non-daemon timer is made on each reset, and its task clears the lock after
        // NOTIFICATION_STOP_TIMER_VALUE. For example, a radar alert at 0 s posts and locks;
        // another of the same type at 10 s posts nothing and does not restart the timer; one at 31
        // s posts again.
        notificationStopTimer = new Timer("Notification Stop Timer", false);
        synchronized (notificationStopTimer) {
            notificationStopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    lockRadarAlerts.set(false);
                }
            }, NOTIFICATION_STOP_TIMER_VALUE);
        }
    }

    /**
     * Removes the notification posted under id 3. Any exception is logged and swallowed, so
     * callers need no guard of their own.
     */
    public static void clearNotification() {
        try {
            CobraBTRadarService.mNotificationManager.cancel(3);
        } catch (Exception e) {
            Logger.e(TAG,e.toString());
        }
    }

    /**
     * Replaces the current notification. It clears id 3 and sets the tap target to the map screen
     * when the map is available, or to the dashboard otherwise. It then fills the shared builder
     * with the text and posts it again under id 3.
     */
    private void updateNotification(String notificationText){
        String appName = CobraApplication.getAppContext().getString(R.string.app_name);

        clearNotification();
        Intent notificationIntent;

        if (CobraApplication.sharedInstance().isMapAvailable.get())
        {
            notificationIntent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
        }
        else
        {
            notificationIntent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it, rather
        // than creating a new one for each notification.
        PendingIntent contentIntent = PendingIntent.getActivity(CobraApplication.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(appName + " - " + notificationText)
                .setContentTitle(appName)
                .setContentText(notificationText);

        // post the notification
        try
        {
            // A failure to post is only logged, so the receiver still updates its alert records
            // after this call.
            CobraBTRadarService.mNotificationManager.notify(3, mBuilder.build());
        }
        catch (Exception e)
        {
            Logger.e(TAG,e.toString());
        }
    }

    /**
     * Must run before any radar alert or resetAlertStopTimer call, since both use lockRadarAlerts.
     * The flag is created only while still null, so a repeated call keeps the current lock state.
     */
    public void initNotificationManager() {

        if(lockRadarAlerts == null) {
            lockRadarAlerts = new AtomicBoolean(false);
        }

        // setOnlyAlertOnce(false) lets each repost to id 3 alert again, and setAutoCancel(false)
        // keeps the notification after the user taps it.
        mBuilder.setSmallIcon(R.drawable.iradar_notif_icon)
                .setOnlyAlertOnce(false)
                .setAutoCancel(false)
                .setLargeIcon(BitmapFactory.decodeResource(CobraApplication.getAppContext().getResources(), R.drawable.iradar_notif_icon));

        // create receivers
        IntentFilter  intentFilter = new IntentFilter();

        // The filter lists every action the receiver branches on; an action left out here would
        // never reach onReceive.
        intentFilter.addAction(CobraInternalMessages.LBA_ALERT.name());
        intentFilter.addAction(CobraInternalMessages.RADAR_ALERT.name());
        intentFilter.addAction(CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
        intentFilter.addAction(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());

        intentFilter.addAction(CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name());
        intentFilter.addAction(CobraInternalMessages.CANCEL_LBA_ALERT.name());
        intentFilter.addAction(CobraInternalMessages.CANCEL_RADAR_ALERT.name());

        intentFilter.addAction(CobraInternalMessages.SPEED_ALERT.name());
        intentFilter.addAction(CobraInternalMessages.FINISH_SPEED_ALERT.name());

        intentFilter.addAction(CobraInternalMessages.RADAR_ZONE_CHANGED.name());
        intentFilter.addAction(CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name());

        // Registration goes through LocalBroadcastManager, so only broadcasts sent inside this
        // app's process reach the receiver.
        LocalBroadcastManager.getInstance((CobraApplication)CobraApplication.getAppContext()).registerReceiver(mReceiver, intentFilter);
    }


    /**
     * Removes the receiver registered by initNotificationManager; the alert records and any
     * running stop timer are left as they are.
     */
    public void unregisterNotificationManager() {
        LocalBroadcastManager.getInstance((CobraApplication)CobraApplication.getAppContext()).unregisterReceiver(mReceiver);
    }


    /**
     * Maps a detector alert code to its label, using fixed letters for some codes and string
     * resources for others. Unknown codes and 87 give an empty string, so the notification then
     * shows only the app name with empty content text.
     */
    private String getRadarAlertTypeString (int alertType)
    {
        String ret = "";
        Context mContext = CobraApplication.getAppContext();

        // detector alert codes
        switch (alertType)
        {
            case 75:
                ret = "K";
                break;

            case 65:
                ret = "Ka";
                break;

            case 85:
                ret = mContext.getString(R.string.ku_alert);
                break;

            case 88:
                ret = "X";
                break;

            case 76:
                ret = mContext.getString(R.string.laser_alert);
                break;

            case 87:
                ret = "";
                break;

            case 80:
                ret = mContext.getString(R.string.pop_alert);
                break;

            case 83:
                ret = mContext.getString(R.string.lisd_alert);
                break;

            case 86:
                ret = mContext.getString(R.string.vg2_alert);
                break;

            case 77:
                ret = mContext.getString(R.string.amata_alert);
                break;

            case 81:
                ret = mContext.getString(R.string.stalker_alert);
                break;

            case 69:
                ret = mContext.getString(R.string.emergency_vehicle);
                break;

            case 79:
                ret = mContext.getString(R.string.road_hazard);
                break;

            case 71:
                ret = mContext.getString(R.string.prolaser_III_alert);
                break;

            case 66:
                ret = mContext.getString(R.string.prolaser_alert);
                break;

            case 74:
                ret = mContext.getString(R.string.ultralyte_alert);
                break;

            case 82:
                ret = mContext.getString(R.string.train_approaching);
                break;

            case 73:
                ret = mContext.getString(R.string.twentytwenty_alert);
                break;

            case 115:
                ret = mContext.getString(R.string.K_Pulse);
                break;
        }

        Logger.i(TAG,"getAlertType " + ret + "ID:" + Integer.toString(alertType));

        return ret;
    }

    /**
     * Groups location-based alert type codes under three shared labels, while 64 and 999 take
     * their label from qualifiers in the intent extras. Any code outside these groups, including
     * 0, gives an empty string.
     */
    private String getLBAAlertTypeString (int LBAType, int zone, Intent intent)
    {
        String ret = "";
        Context mContext = CobraApplication.getAppContext();

        // location based alert type codes
        switch (LBAType)
        {
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                ret = mContext.getString(R.string.gps_alert_photo_enforce);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                ret = mContext.getString(R.string.gps_alert_caution_area);
                break;

            case 10:
            case 11:
            case 13:
            case 28:
                ret = mContext.getString(R.string.gps_alert_speed_trap);
                break;


            case 64: // manual threat
                ret = getManualThreatLBAAlertTypeString(intent);
                break;

            case 999: // Pokemon threat
                ret = getPokemonThreatLBAAlertTypeString(intent);
                break;
        }

        Logger.i(TAG,"getLBAAlertType " + ret + "ID:" + Integer.toString(LBAType));

        return ret;
    }

    /**
     * Chooses a label from THREAT_QUALIFIER_1 and reads THREAT_QUALIFIER_2 only when qualifier 1
     * is 2. For example, 2 and 1 give the red light camera string, while 2 and 3 give an empty
     * string. A missing qualifier reads as 0 through getInt, which also gives an empty string.
     */
    private String getManualThreatLBAAlertTypeString(Intent intent) {
        String ret = "";
        Context mContext = CobraApplication.getAppContext();


        int threatQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
        int threatQualifier2 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());

        if(threatQualifier1 == 1) {// Police location or area
            ret = mContext.getString(R.string.gps_alert_live_police);
        } else if(threatQualifier1 == 3){ // Generic location or area
            ret = mContext.getString(R.string.gps_alert_caution_area);
        }else if(threatQualifier1 == 2){ // A camera
            if(threatQualifier2 == 1){ // Red light camera
                ret = mContext.getString(R.string.gps_alert_red_light_camera);
            }else if(threatQualifier2 == 2){ // speed cameras
                ret = mContext.getString(R.string.gps_alert_speed_camera);
            }
        }else if(threatQualifier1 == 999){// Pokemon Threats
            ret = "POKEMON";
        }
        Logger.i(TAG,"getManualThreatLBAAlertTypeString: " + ret);
        return ret;
    }

    /**
     * For qualifier values 1 to 151 it looks up an entry and appends its name after the fixed
     * prefix. Out-of-range values or a null lookup fall back to the bare prefix.
     */
    private String getPokemonThreatLBAAlertTypeString(Intent intent) {
        String ret = "";
        CobraApplication.getAppContext();


        int threatQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());

        if(threatQualifier1 >=1 && threatQualifier1 <= 151){// Pokemon Threats
            Pokemon p = PokemonManager.getInstance().getPokemon(threatQualifier1);
            if(p != null){
                ret = "POKEMON: "+p.getName();
            } else {
                ret = "POKEMON";
            }
        } else {
            ret = "POKEMON";
        }
        Logger.i(TAG,"getPokemonThreatLBAAlertTypeString: " + ret);
        return ret;
    }

    /**
     * Compares action names without regard to case. Radar-zone changes are always handled. All
     * other alert, cancel and finish actions are processed only while the app is not flagged as
     * permanently in the background, and in that background case only a zone cancel is acted on.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();

            Logger.i(TAG,"CL: onReceive intentAction =  " + intentAction);

            if(intentAction.equalsIgnoreCase(CobraInternalMessages.RADAR_ZONE_CHANGED.name()))
            {
                updateNewRadarZoneNotification();
            }
            else if (!((CobraApplication)CobraApplication.getAppContext()).isAppInBackgroundPermanently.get())
            {
                if(intentAction.equalsIgnoreCase(CobraInternalMessages.LBA_ALERT.name()))
                {
                    // The current record is filled first so the condition below can compare it
                    // with the previous alert before the previous one is overwritten.
                    currentLBAAlert.threatType = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
                    currentLBAAlert.zone = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());

                    // Posting needs both settings equal to 111 and either a new threat type or a
                    // previous alert that is no longer ACTIVE. For example, two type 10 broadcasts
                    // in a row post once, but after a FINISH or CANCEL the next type 10 posts
                    // again.
                    if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111  // background enabled
                            && PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111// display notifications on
                            && (lastActiveLBAAlert.threatType != currentLBAAlert.threatType || lastActiveLBAAlert.alertState != ALERT_STATE_ACTIVE))
                    {
                        updateNotification(getLBAAlertTypeString(currentLBAAlert.threatType, currentLBAAlert.zone, intent));
                    }

                    // save the current threat type
                    lastActiveLBAAlert.threatType = currentLBAAlert.threatType;
                    // The last record is updated even when nothing was posted, so the next
                    // broadcast is compared with this one.
                    lastActiveLBAAlert.zone = currentLBAAlert.zone;
                    lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
                }
                else if(intentAction.equalsIgnoreCase(CobraInternalMessages.RADAR_ALERT.name()))
                {
                    currentActiveRadarAlert.alertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
                    currentActiveRadarAlert.alertStrength = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());

                    // For radar, the lock takes the place of the ACTIVE check: a changed alert
                    // type always posts, while the same type posts only once the thirty-second
                    // lock has expired. Each post restarts that lock.
                    if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111  // background enabled
                            && PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111// display notifications on
                            && (currentActiveRadarAlert.alertType != lastActiveRadarAlert.alertType || lockRadarAlerts.get() == false))
                    {
                        updateNotification(getRadarAlertTypeString(currentActiveRadarAlert.alertType));

                        // suppress repeated radar notifications for a while
                        NotificationsManager.resetAlertStopTimer();
                    }

                    // save the current threat type
                    lastActiveRadarAlert.alertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
                    // Read again from the extras, giving the same values just stored in
                    // currentActiveRadarAlert.
                    lastActiveRadarAlert.alertStrength = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
                    lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;
                }
                else if (intentAction.equalsIgnoreCase(CobraInternalMessages.SPEED_ALERT.name()))
                {
                    // The text is the current GPS speed converted to the user's units, followed by
                    // the unit label. It is posted without the two setting checks applied to LBA
                    // and radar alerts.
                    updateNotification(context.getString(R.string.excessive_speed)
                            + " " + LocationBasedUtilityMethods.getSpeedInUserSetUnits(CobraLocationManager.getInstance().getCurrentLocation().getSpeed())
                            + " " + PersistentStoreHelper.getSpeedUnits());

                    // suppress repeated radar notifications after the speed notification
                    NotificationsManager.resetAlertStopTimer();

                    // cancel both mGps and Radar
                    lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                    // Marking both records CANCELED lets the next LBA alert post even if its type
                    // is unchanged, while a radar alert of the same type stays held by the lock
                    // just restarted.
                    lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
                }
                else if (intentAction.equalsIgnoreCase(CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name()))
                {
                    // cancel both mGps and Radar
                    lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                    // Each cancel or finish branch updates its record and then clears the one
                    // shared notification, whichever alert it is showing.
                    lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;

                    clearNotification();
                }
                else if (intentAction.equalsIgnoreCase(CobraInternalMessages.CANCEL_LBA_ALERT.name()))
                {
                    // cancel mGps
                    lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;

                    clearNotification();
                }
                else if (intentAction.equalsIgnoreCase(CobraInternalMessages.CANCEL_RADAR_ALERT.name()))
                {
                    // cancel Radar
                    lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;

                    clearNotification();
                }
                else if (intentAction.equalsIgnoreCase(CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name()))
                {
                    // finish mGps
                    lastActiveLBAAlert.alertState = ALERT_STATE_INACTIVE;

                    clearNotification();
                }
                else if (intentAction.equalsIgnoreCase(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name()))
                {
                    // finish Radar
                    lastActiveRadarAlert.alertState = ALERT_STATE_INACTIVE;

                    clearNotification();
                }
                else if (intentAction.equalsIgnoreCase(CobraInternalMessages.FINISH_SPEED_ALERT.name()))
                {
                    // finish speed alert
                    lastActiveRadarAlert.alertState = ALERT_STATE_INACTIVE;

                    clearNotification();
                }
            }
            else
            {
                // The zone update task is cancelled only when a zone alert was recorded as active.
                // The flag is cleared first, so the next zone change may start a new task.
                if (intentAction.equalsIgnoreCase(CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name()) && lastRadarZoneAlertActive.get())
                {
                    Logger.i(TAG,"CL: cancel lastRadarZone");
                    lastRadarZoneAlertActive.set(false);
                    sentThreatThread.cancel(true);
                }
            }
        }
    };

    /**
     * Runs for each RADAR_ZONE_CHANGED broadcast, whatever the background flag. It acts only when
     * a notification may be shown (app not in the foreground and both settings 111) or when the
     * detector reports its own display.
     */
    void updateNewRadarZoneNotification()
    {
        boolean showBackgroundNotifications = !((CobraApplication) CobraApplication.getAppContext()).isAppInForeground.get()
                && PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111  // background enabled
                && PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111; // display notifications on

        boolean detectorHasDisplay = DetectorData.getDisplayCapability();

        if (showBackgroundNotifications || detectorHasDisplay)
        {
            // notify while in background and/or send threats to the detector display
            Context mContext = CobraApplication.getAppContext();

            int threatType = RadarZoneData.getCurrentRadarZoneType();
            RadarZoneData.getCurrentNonNoneRadarZoneType();
            RadarZoneData.getCurrentNonNoneQualifier1();
            RadarZoneData.getCurrentNonNoneAge();

            if (threatType == 0)
            {
                Logger.i(TAG,"THREAT_NONE threat type");
            }

            // radar zone threat levels
            switch(threatType) {
                // Types 68, 66 and 67 post the high, medium and low threat texts, but only when
                // background notifications are allowed; each still marks a zone alert active so
                // the detector path below can run. Type 0 clears the notification only if a zone
                // alert was active. Any other type leaves the flag unchanged.
                case 0:
                    if (lastRadarZoneAlertActive.get()) {
                        clearNotification();
                    }
                    lastRadarZoneAlertActive.set(false);
                    break;
                case 68:
                    if (showBackgroundNotifications) {
                        updateNotification(mContext.getString(R.string.high_threat));
                    }
                    lastRadarZoneAlertActive.set(true);
                    break;
                case 66:
                    if (showBackgroundNotifications) {
                        updateNotification(mContext.getString(R.string.medium_threat));
                    }
                    lastRadarZoneAlertActive.set(true);
                    break;
                case 67:
                    if (showBackgroundNotifications) {
                        updateNotification(mContext.getString(R.string.low_threat));
                    }
                    lastRadarZoneAlertActive.set(true);
                    break;
            }

            // A task starts only for a detector with a display, for a non-zero type while the zone
            // flag is set, and only while the previous task is not RUNNING, so one update task
            // runs at a time. Type 67 is also skipped when BTData.isDriveHdOrCBRadioDevice returns
            // true.
            if (detectorHasDisplay && threatType != 0 && lastRadarZoneAlertActive.get() && !(BTData.isDriveHdOrCBRadioDevice()&&threatType==67) && sentThreatThread.getStatus() != AsyncTask.Status.RUNNING) {
                sentThreatThread = null;
                // An AsyncTask can run only once, so each start needs a fresh instance;
                // executeParallel runs it on the shared thread pool rather than the serial queue.
                sentThreatThread = new SendThreatPeriodicUpdatesAsyncTask();
                AsyncTaskCompat.executeParallel(sentThreatThread, null);
            }
        }
    }

    /**
     * Starts as a task that has not been executed, so the status check sees PENDING on the first
     * zone change. It is replaced on each start and cancelled by the receiver's zone-cancel
     * branch.
     */
    private static SendThreatPeriodicUpdatesAsyncTask sentThreatThread = new SendThreatPeriodicUpdatesAsyncTask();

}
