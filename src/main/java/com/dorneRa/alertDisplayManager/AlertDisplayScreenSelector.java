/*
 * Routes in-app radar and LBA alert broadcasts to one of four alert activities and keeps the last
 * alert of each kind in two static parameter records, each with an INACTIVE, CANCELED or ACTIVE
 * state. initAlertScreenSelector registers mReceiver with LocalBroadcastManager. Each RADAR_ALERT
 * or LBA_ALERT broadcast updates its record, and launches CombineAlertScreen instead of the
 * single-kind screen when the other kind is already ACTIVE. Radar alerts have no end message, so a
 * Handler runnable finishes the radar display once RADAR_ALERTs stop for 2000 ms. Finishing one
 * kind re-shows the screen of the other if that kind is still ACTIVE.
 */
package com.dorneRa.alertDisplayManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.screens.AlertScreen;
import com.dorneRa.screens.CombineAlertScreen;
import com.dorneRa.screens.GPSAlertScreen;
import com.dorneRa.screens.UserReportedAlertScreen;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used as a singleton through getInstance, but the alert records are static, so the static
 * accessors and the receiver always read and write the same two objects.
 */
public class AlertDisplayScreenSelector {
    /**
     * Milliseconds without a new RADAR_ALERT after which the radar display is finished; also the
     * delay before the first poll.
     */
    private static final long RADAR_ALERT_TIMEOUT = 2000;
    /**
     * alertState values: INACTIVE until a screen is launched, ACTIVE once one is, and CANCELED
     * only when a cancel broadcast meets an ACTIVE alert; CANCELED blocks the standalone launch
     * path for that kind.
     */
    private static final int ALERT_STATE_INACTIVE = 0;
    private static final int ALERT_STATE_CANCELED = 1;
    private static final int ALERT_STATE_ACTIVE = 2;
    /**
     * Created on the first getInstance call; because the Handler field is built with the
     * no-argument constructor, that first call must run on a thread that has a Looper.
     */
    private static AlertDisplayScreenSelector _instance = null;
    /**
     * Shared radar record, changed in place by the receiver and by callers of
     * getLastActiveRadarAlert; the outer-instance syntax is needed because RadarAlertParameters is
     * a non-static inner class of AlertParameters, and it starts from all-zero arguments.
     */
    private static AlertParameters.RadarAlertParameters lastActiveRadarAlert
            = new AlertParameters().new RadarAlertParameters(0, 0, 0, false, false, 0.0d, 0.0d, 0, false);
    /**
     * Shared LBA record with the same lifecycle; its threatType decides which LBA screen is shown
     * again when a radar display finishes.
     */
    private static AlertParameters.LBAAlertParameters lastActiveLBAAlert
            = new AlertParameters().new LBAAlertParameters(0, 0, 0, 0, 0, 0.0d, 0.0d, 0, 0L, 0);
    private final static String TAG = "AlertDisplayScreenSelector";
    /**
     * Wall-clock time of the latest RADAR_ALERT; startMonitorRadarAlert sets it before it first
     * posts the runnable, so the runnable never reads it while null.
     */
    private Long mLastRadarAlertTime;
    // Monitor last Radar Alert Time:
    // Check every 2 seconds, if last RadarAlert received more than 2 seconds ago
    // then send notification to close radar_alert_display.
    private AtomicBoolean checkRadarAlert = new AtomicBoolean(false);


    /**
     * Polls the radar timeout. Example: an alert at t=0 posts this for t=2000; a second alert at
     * t=1500 moves the timestamp, so at t=2000 timePassed is 500 and the runnable re-posts itself
     * for 1500 ms, finishing at t=3500 if no newer alert came.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Going to the background or a stop request ends the chain rather than re-posting;
            // clearing the flag in the else branch lets the next RADAR_ALERT start a fresh chain.
            if (((CobraApplication) CobraApplication.getAppContext()).isAppInForeground.get() && checkRadarAlert.get()) {
                long timePassed = System.currentTimeMillis() - mLastRadarAlertTime;
                if (timePassed >= RADAR_ALERT_TIMEOUT) {

                    // Send broadcast to handle finish radar alert
                    Intent finishAlertIntent = new Intent(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
                    // Lets open alert screens close themselves; mReceiver is also registered for
                    // this action and will run the same finish handling when the broadcast
                    // arrives.
                    LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).sendBroadcast(finishAlertIntent);

                    // Also handle it in this class:
                    handleFinishRadarAlertDisplay();

                } else {
                    // Waits only the remaining part of the window, measured from the newest alert
                    // time rather than from the previous poll.
                    postRadarAlertHandler.postDelayed(this, RADAR_ALERT_TIMEOUT - timePassed);
                }

            } else {
                checkRadarAlert.set(false);
            }

        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this instance, so the
     * runnable always runs on that thread.
     */
    Handler postRadarAlertHandler = new Handler();


    /**
     * Clears the shared radar record through resetAll; the only caller is
     * handleFinishRadarAlertDisplay.
     */
    private static void resetRadarAlertParameters() {
        lastActiveRadarAlert.resetAll();
    }
    /**
     * Public so other code can clear the LBA record; inside this class it runs when
     * FINISH_LBA_ALERT_DISPLAY is received.
     */
    public static void resetLBAAlertParameters() {
        lastActiveLBAAlert.resetAll();
    }

    /**
     * The radar alert being shown (alertType 0 when none). Callers read and change its lockedout,
     * minimized and reported flags in place.
     */
    public static AlertParameters.RadarAlertParameters getLastActiveRadarAlert() {
        return lastActiveRadarAlert;
    }


    /**
     * Returns the one instance, creating it on the first call.
     */
    public static AlertDisplayScreenSelector getInstance() {
        if (_instance == null) {
            _instance = new AlertDisplayScreenSelector();
        }
        return _instance;
    }

    /**
     * Only ACTIVE counts, so a CANCELED alert of either kind leaves this false unless the other
     * kind is ACTIVE.
     */
    public boolean isRadarOrLbaAlertDisplayUp(){
        return lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE || lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE;

    }
    /**
     * True while an LBA alert is ACTIVE. A canceled alert does not count.
     */
    public boolean isLbaAlertDisplayUp(){
        return lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE;
    }

    /**
     * Stored radar alertType; the launch paths treat 0 as nothing to show and open no AlertScreen
     * for it.
     */
    public int getLastRadarAlertType(){
        return lastActiveRadarAlert.alertType;
    }

    /**
     * Subscribes mReceiver to the seven alert actions; no alert is routed until this runs, and
     * each registration is undone by unregisterAlertScreenSelector.
     */
    public void initAlertScreenSelector() {
        IntentFilter iF = new IntentFilter();
        iF.addAction(CobraInternalMessages.LBA_ALERT.name());
        iF.addAction(CobraInternalMessages.RADAR_ALERT.name());
        iF.addAction(CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
        iF.addAction(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        iF.addAction(CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name());
        iF.addAction(CobraInternalMessages.CANCEL_LBA_ALERT.name());
        iF.addAction(CobraInternalMessages.CANCEL_RADAR_ALERT.name());
        LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).registerReceiver(mReceiver, iF);
    }

    /**
     * Stops routing broadcasts only; a radar polling chain already posted keeps running until the
     * foreground check, the flag or the timeout ends it.
     */
    public void unregisterAlertScreenSelector() {
        LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Every RADAR_ALERT refreshes the timestamp, but a new runnable is posted only when no chain
     * is running.
     */
    private void startMonitorRadarAlert() {
        // set Last Radar Alert Time to be current:
        mLastRadarAlertTime = System.currentTimeMillis();
        if (!checkRadarAlert.get()) {
            checkRadarAlert.set(true);
            postRadarAlertHandler.postDelayed(runnable, RADAR_ALERT_TIMEOUT);
        }
    }

    /**
     * Only lowers the flag; a runnable already posted still runs once, sees the flag down and
     * exits without re-posting.
     */
    private void stopMonitorRadarAlert() {
        checkRadarAlert.set(false);
    }


    /**
     * Every action, cancel and finish broadcasts included, is dropped while the app is in the
     * background, so stored states keep their values until a broadcast arrives in the foreground.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (((CobraApplication) CobraApplication.getAppContext()).isAppInForeground.get()) {

                if (intentAction.equalsIgnoreCase(CobraInternalMessages.LBA_ALERT.name())) {

                    // Radar already shown: merge into a combined display; unlike the standalone
                    // path below, a CANCELED LBA state does not stop this launch.
                    if (lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE) {
                        // Display Combined Alert
                        lastActiveLBAAlert.threatType = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
                        lastActiveLBAAlert.threatQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
                        lastActiveLBAAlert.threatQualifier2 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
                        lastActiveLBAAlert.zone = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());

                        Intent CombineAlertIntent = new Intent(context, CombineAlertScreen.class);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lastActiveLBAAlert.zone);

                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), lastActiveRadarAlert.alertType);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), lastActiveRadarAlert.alertStrength);
                        // A stored frequency of 0 is treated as unset, so the extra is left out
                        // and the screen receives no frequency key at all.
                        if(lastActiveRadarAlert.alertFrequency!=0.0f){
                            CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), lastActiveRadarAlert.alertFrequency);
                        }
                        // Starting an activity from a non-Activity context requires NEW_TASK;
                        // EXCLUDE_FROM_RECENTS keeps alert screens out of the recents list.
                        CombineAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Logger.e(TAG, "LocalBroadcastManager CombineAlertScreen======= if1");
                        context.startActivity(CombineAlertIntent);

                        // Both kinds are marked ACTIVE so that finishing either one later re-shows
                        // the screen for the other.
                        lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
                        lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;

                    } else {

                        // check if alert was cancled by user:
                        if (lastActiveLBAAlert.alertState != ALERT_STATE_CANCELED) {
                            // Display LBA Alert:
                            lastActiveLBAAlert.threatType = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
                            // Reached only when the LBA state is not CANCELED, so after a user
                            // cancel repeated LBA_ALERT broadcasts launch nothing until something
                            // changes alertState.
                            lastActiveLBAAlert.zone = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());

                            // Read again from the same extra as threatType; 64 and 999 go to
                            // UserReportedAlertScreen with qualifiers, ID and coordinates, and any
                            // other value goes to GPSAlertScreen with type and zone only, a
                            // missing extra reading as 0 and taking the GPS branch.
                            int alertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
                            if (64 == alertType || 999 == alertType) {

                                lastActiveLBAAlert.threatQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
                                lastActiveLBAAlert.threatQualifier2 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
                                lastActiveLBAAlert.threatID = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
                                lastActiveLBAAlert.latitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LATITUDE.name());
                                lastActiveLBAAlert.longitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LONGITUDE.name());

                                Intent UserReportedAlertScreenIntent = new Intent(context, UserReportedAlertScreen.class);
                                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lastActiveLBAAlert.latitude);
                                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lastActiveLBAAlert.longitude);
                                UserReportedAlertScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                Logger.e(TAG, "LocalBroadcastManager UserReportedAlert======= if2");
                                context.startActivity(UserReportedAlertScreenIntent);

                            } else {

                                Intent GPSAlertScreenIntent = new Intent(context, GPSAlertScreen.class);
                                GPSAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                                GPSAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lastActiveLBAAlert.zone);
                                GPSAlertScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                Logger.e(TAG, "LocalBroadcastManager GPSAlertScreen======= if3");
                                context.startActivity(GPSAlertScreenIntent);

                            }

                            // Set after either launch, which sends later RADAR_ALERTs down the
                            // combined path.
                            lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
                        }
                    }
                } else if (intentAction.equalsIgnoreCase(CobraInternalMessages.RADAR_ALERT.name())) {
                	// Runs before any branch, so even ignored radar alerts (CANCELED or type 0)
                	// keep the 2000 ms window open; a CANCELED radar alert stays CANCELED until
                	// radar broadcasts stop for the timeout and the finish path runs.
                	startMonitorRadarAlert();
                	
                    // LBA screen up: combine. Type and strength are always overwritten, while
                    // lockedout and frequency change only when their extras are present and
                    // otherwise keep their earlier values.
                    if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE) {
                        // Display Combined Alert
                        Intent CombineAlertIntent = new Intent(context, CombineAlertScreen.class);

                        lastActiveRadarAlert.alertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
                        lastActiveRadarAlert.alertStrength = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
                        if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name())) {
                            lastActiveRadarAlert.lockedout = intent.getBooleanExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), false);
                        }

                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lastActiveLBAAlert.zone);

                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), lastActiveRadarAlert.alertType);
                        CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), lastActiveRadarAlert.alertStrength);

                        if(intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())){
                            float freq = intent.getExtras().getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
                            lastActiveRadarAlert.alertFrequency = freq;
                            CombineAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), freq);
                        }

                        CombineAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Logger.e(TAG, "LocalBroadcastManager CombineAlertScreen======= else1");
                        context.startActivity(CombineAlertIntent);

                        lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
                        lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;
                    } else {

                        Logger.i(TAG, "CL: lastActiveRadarAlert.alertState = " + lastActiveRadarAlert.alertState);
                        // Check if alert was not canceled by user, if so create AlertDisplay
                        int newAlertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
                        // A CANCELED radar alert stores nothing new, so the display stays closed
                        // while the same stream of alerts continues.
                        if (lastActiveRadarAlert.alertState != ALERT_STATE_CANCELED ) {

                            // Display Radar Alert
                            lastActiveRadarAlert.alertType = newAlertType;
                            lastActiveRadarAlert.alertStrength = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
                            if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name())) {
                                lastActiveRadarAlert.lockedout = intent.getBooleanExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), false);
                            }
                            // A type of 0 still stores strength and lockedout but launches nothing
                            // and leaves alertState unchanged.
                            if (lastActiveRadarAlert.alertType != 0) {
                                Intent AlertScreenIntent = new Intent(context, AlertScreen.class);
                                AlertScreenIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), lastActiveRadarAlert.alertType);
                                AlertScreenIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), lastActiveRadarAlert.alertStrength);
                                if(intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())){
                                    float freq = intent.getExtras().getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
                                    lastActiveRadarAlert.alertFrequency = freq;
                                    AlertScreenIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), freq);
                                }
                                AlertScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                Logger.e(TAG, "LocalBroadcastManager AlertScreen======= else2");
                                context.startActivity(AlertScreenIntent);
                                // ACTIVE is set only after a real launch, so only then does a
                                // later LBA_ALERT take the combined path.
                                lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;
                                Logger.i(TAG, "CL: Start AlertScreen, alertType = " + lastActiveRadarAlert.alertType);
                            }
                        }
                    }
                } else if (intentAction.equalsIgnoreCase(CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name())) {
                    Logger.i(TAG, "CL: received CANCEL_BOTH_LBA_AND_RADAR_ALERT ");
                    // 1) Update cancel alert in flag
                    // 2) Notify CobraLocationManager
                    if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE) {
                        lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                        CobraLocationManager.getInstance().cancelLBAAlert();
                    }
                    // Cancelling radar does not stop the monitor; the timeout still runs the
                    // finish path once radar broadcasts stop.
                    if (lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE) {
                        lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
                    }
                } else if (intentAction.equalsIgnoreCase(CobraInternalMessages.CANCEL_LBA_ALERT.name())) {
                    Logger.i(TAG, "CL: received CANCEL_LBA_ALERT ");
                    // Same rule as above for the LBA alert alone: only an ACTIVE state becomes
                    // CANCELED and is forwarded.
                    if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE) {
                        lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                        CobraLocationManager.getInstance().cancelLBAAlert();
                    }
                } else if (intentAction.equalsIgnoreCase(CobraInternalMessages.CANCEL_RADAR_ALERT.name())) {
                    // Radar-only cancel; the timestamp and polling chain keep running as before.
                    if (lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE) {
                        lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
                    }
                } else if (intentAction.equalsIgnoreCase(CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name())) {

                    // The LBA record is cleared first, then the radar screen is restored from the
                    // stored radar record if radar is still ACTIVE with a nonzero type.
                    resetLBAAlertParameters();
                    
                    if (lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE) {

                        if (lastActiveRadarAlert.alertType != 0) {
                            Intent AlertScreenIntent = new Intent(context, AlertScreen.class);
                            AlertScreenIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), lastActiveRadarAlert.alertType);
                            AlertScreenIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), lastActiveRadarAlert.alertStrength);
                            // The frequency here comes from the finish broadcast's own extras, not
                            // from the stored radar record.
                            if(intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())){
                                float freq = intent.getExtras().getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
                                lastActiveRadarAlert.alertFrequency = freq;
                                AlertScreenIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), freq);
                            }
                            AlertScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            Logger.e(TAG, "LocalBroadcastManager AlertScreen======= else3");
                            context.startActivity(AlertScreenIntent);
                        }
                    }
                } else if (intentAction.equalsIgnoreCase(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name())) {
                	
                	// Same handling the runnable calls directly on timeout.
                	handleFinishRadarAlertDisplay();
                   
                }
            }
        }
    };
    
    /**
     * Clears the radar record and polling flag, then, if an LBA alert is still ACTIVE, relaunches
     * its standalone screen from the stored LBA record using the same 64 and 999 versus other
     * split as the LBA_ALERT path.
     */
    private void handleFinishRadarAlertDisplay() {
    	
    	resetRadarAlertParameters();
    	stopMonitorRadarAlert();

        if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE) {
            // Uses the application context because this also runs from the runnable, where no
            // receiver context exists.
            Context context = ((CobraApplication) CobraApplication.getAppContext());
            // 64 and 999 send identical extras through separate branches; any other threatType,
            // including 0, opens GPSAlertScreen.
            if(lastActiveLBAAlert.threatType == 64){
                Intent UserReportedAlertScreenIntent = new Intent(context, UserReportedAlertScreen.class);
                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lastActiveLBAAlert.latitude);
                UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lastActiveLBAAlert.longitude);
                UserReportedAlertScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                Logger.e(TAG, "LocalBroadcastManager FinishRadarAlert======= if1");
                context.startActivity(UserReportedAlertScreenIntent);
            } else if(lastActiveLBAAlert.threatType == 999){
                    Intent UserReportedAlertScreenIntent = new Intent(context, UserReportedAlertScreen.class);
                    UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                    UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                    UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                    UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                    UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lastActiveLBAAlert.latitude);
                    UserReportedAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lastActiveLBAAlert.longitude);
                    UserReportedAlertScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    Logger.e(TAG, "LocalBroadcastManager FinishRadarAlert======= if2");
                    context.startActivity(UserReportedAlertScreenIntent);
            }else{
                // Only type and zone are passed, matching what the standalone LBA_ALERT path sends
                // to GPSAlertScreen.
                Intent GPSAlertScreenIntent = new Intent(context, GPSAlertScreen.class);
                GPSAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                GPSAlertScreenIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lastActiveLBAAlert.zone);
                GPSAlertScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                Logger.e(TAG, "LocalBroadcastManager FinishRadarAlert======= if3");
                context.startActivity(GPSAlertScreenIntent);
            }

        }
    }

}
