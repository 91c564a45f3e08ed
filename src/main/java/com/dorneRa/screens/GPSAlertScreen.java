/*
 * Full-screen alert for a location-based threat that takes its type and zone from the launching
 * intent's extras, picks a label and a coloured icon for them, and shows the current speed and the
 * distance to the threat. While resumed, and only when BTManager reports a non-BLE device, a
 * self-reposting Runnable refreshes speed and distance every 1000 ms. A local broadcast receiver
 * also pushes distance updates and closes the screen on finish or exit messages. Cancel or Back
 * broadcasts a cancel message once, guarded by mAlertFinished, and then finishes.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.concurrent.atomic.AtomicBoolean;

public class GPSAlertScreen extends Activity {
    private final String TAG = "GPSAlertScreen";
    /**
     * Controls the polling loop: the Runnable checks this flag before each tick, so clearing it
     * ends the loop at the next scheduled run rather than removing the pending callback.
     */
    private AtomicBoolean pollingSpeedAndDistance;
    Handler postSpeedAndDistanceMessageHandler = new Handler();
    Handler updateUI = new Handler();
    /**
     * Each run redraws speed and distance and schedules itself again 1000 ms later for as long as
     * pollingSpeedAndDistance stays true.
     */
    final Runnable runnable = new Runnable() {
        public void run() {
            if (pollingSpeedAndDistance.get()) {
                Logger.i(TAG, "postDelayed");
                updateSpeedAndDistance();
                postSpeedAndDistanceMessageHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Both are read from intent extras with Bundle.getInt, so a missing key gives 0; type 0
     * matches no case in setImageData and leaves the label and icon as the layout set them.
     */
    private int GPSAlertType = 0;
    private int GPSAlertTypeZone = 0;
    private ImageView imgGPSAlertType = null;
    private TextView txtGPSAlertType = null;
    private TextView txtGPSAlertSpeed = null;
    private TextView txtGpsSpeedUnit;
    private TextView txtDistanceToThreat = null;
    private Button cancelButton = null;
    /**
     * Set once the screen is closing, whether by the user or by a broadcast, so exitAlertScreen
     * sends CANCEL_LBA_ALERT at most once and sends nothing after a broadcast-driven finish.
     */
    private boolean mAlertFinished = false;

    /**
     * Inflates the layout and rebinds every view field, so it must run before any method that
     * touches them; it is called again after a configuration change, which replaces the old views.
     */
    private void initializeControl() {
        setContentView(R.layout.gpsalert);
        imgGPSAlertType = findViewById(R.id.imgGPSAlertType);
        txtGPSAlertType = findViewById(R.id.txtGPSAlertType);
        txtGpsSpeedUnit = findViewById(R.id.txtGPSAlertSpeedUnit);
        txtDistanceToThreat = findViewById(R.id.txtDistanceToThreat);
        txtGPSAlertSpeed = findViewById(R.id.txtGPSAlertSpeed);

        cancelButton = findViewById(R.id.gps_alert_cancel_button);
        cancelButton.setOnClickListener(buttonListener);

        // Fills the new views from the current type and zone straight away, so a rebuilt layout
        // does not show blank alert data.
        setImageData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Releases references held by the old view tree before initializeControl inflates a fresh
        // one.
        MemoryCleanup.unbinreferences(GPSAlertScreen.this,
                R.id.gpsAlertRootView);
        initializeControl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e(TAG, "CL: BroadcastReceiver: onCreate called");

        // The launching intent must carry extras; getExtras() is dereferenced directly here and
        // again below.
        GPSAlertType = this
                .getIntent()
                .getExtras()
                .getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());

        GPSAlertTypeZone = this
                .getIntent()
                .getExtras()
                .getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());

        // Created before initializeControl, because setImageData ends in updateSpeedAndDistance
        // and the Runnable later reads this flag.
        pollingSpeedAndDistance = new AtomicBoolean(false);

        initializeControl();
        // The receiver is told about three actions: distance updates refresh the text, and the
        // other two close the screen.
        IntentFilter lbaAlertFilter = new IntentFilter(
                ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
        lbaAlertFilter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        lbaAlertFilter.addAction(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name());

        // Registered on the application context and removed in onDestroy, so the receiver stays
        // active even while the activity is paused.
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                .registerReceiver(mReceiver, lbaAlertFilter);
    }

    private void startPollingSpeedAndDistanceToThreat() {
        Logger.i(TAG, "startPollingSpeedAndDistanceToThreat");
        pollingSpeedAndDistance.set(true);
        // Runs the first tick at once; later ticks are queued by the Runnable itself.
        postSpeedAndDistanceMessageHandler.post(runnable);
    }

    private void stopPollingSpeedAndDistanceToThreat() {
        Logger.i(TAG, "stopPollingSpeedAndDistanceToThreat");
        pollingSpeedAndDistance.set(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MemoryCleanup.unbinreferences(GPSAlertScreen.this,
                R.id.gpsAlertRootView);
        System.gc();
        // Pairs with the registration in onCreate; without it the receiver would keep a reference
        // to this destroyed activity.
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                .unregisterReceiver(
                mReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.i(TAG, "KEYCODE_BACK");
            // Broadcasts the cancel before super handles the key, which then performs the normal
            // Back behaviour as well.
            exitAlertScreen();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e(TAG, "CL: BroadcastReceiver: onNewIntent called");
        // A new alert arriving while this screen is on top replaces the type and zone and redraws;
        // polling and the receiver keep running unchanged.
        GPSAlertType = intent.getExtras().getInt(
                ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
        GPSAlertTypeZone = intent.getExtras().getInt(
                ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
        setImageData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((CobraApplication) CobraApplication.getAppContext())
                .setAppInBackground();

        // Pairs with registerDisableAutoLock in onResume, so the auto-lock override is held only
        // while the alert is in the foreground.
        WakeLockManager.getInstance().unRegisterDisableAutoLock();
        stopPollingSpeedAndDistanceToThreat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The speed-unit label is refreshed on every resume, so a unit change made elsewhere shows
        // when the user returns.
        txtGpsSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
        ((CobraApplication) CobraApplication.getAppContext())
                .setAppInForeground();

        WakeLockManager.getInstance().registerDisableAutoLock();

        // Only non-BLE devices use timed polling; otherwise the screen relies on
        // LBA_DISTANCE_UPDATE broadcasts for its distance.
        if (!BTManager.isBleDevice()) {
            startPollingSpeedAndDistanceToThreat();
        }
    }

    private void setImageData() {
        // Groups numeric alert types into five labels; cases 1 to 3 fall through to the
        // photo-enforcement branch with 16 and 24.
        switch (GPSAlertType) {
            case (1):
            case (2):
            case (3):

            case (16):
            case (24):
                txtGPSAlertType.setText(getString(R.string.gps_alert_photo_enforce));
                // Zones 1, 2 and 3 pick green, orange and red icons; any other zone leaves the
                // previous background in place.
                if (GPSAlertTypeZone == 1) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_photo_enforce_green);
                } else if (GPSAlertTypeZone == 2) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_photo_enforce_orange);
                } else if (GPSAlertTypeZone == 3) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_photo_enforce_red);
                }
                break;
            case (15):
            case (22):
                txtGPSAlertType.setText(getString(R.string.gps_alert_speed_camera));
                if (GPSAlertTypeZone == 1) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_photo_enforce_green);
                } else if (GPSAlertTypeZone == 2) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_photo_enforce_orange);
                } else if (GPSAlertTypeZone == 3) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_photo_enforce_red);
                }

                break;
            case (6):
            case (7):
            case (9):
            case (12):
            case (19):
            case (23):
            case (26):

            case (17):
            case (20):
            case (5):
            case (18):
            case (21):
            case (25):
            case (27):
            case (4):
            case (8):
            case (14):
                txtGPSAlertType.setText(getString(R.string.gps_alert_caution_area));

                if (GPSAlertTypeZone == 1) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_caution_area_green);
                } else if (GPSAlertTypeZone == 2) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_caution_area_orange);
                } else if (GPSAlertTypeZone == 3) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_caution_area_red);
                }

                break;
            case (28):
            case (10):
            case (11):
            case (13):
                txtGPSAlertType.setText(getString(R.string.speed_trap));
                if (GPSAlertTypeZone == 1) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_speed_trap_green);
                } else if (GPSAlertTypeZone == 2) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_speed_trap_orange);
                } else if (GPSAlertTypeZone == 3) {
                    imgGPSAlertType
                            .setBackgroundResource(R.drawable.gps_alert_speed_trap_red);
                }

                break;
            // Air-patrol and average-speed-zone types use one fixed icon each and ignore the zone.
            case (29):
            case (30):
                txtGPSAlertType.setText(getString(R.string.gps_alert_air_petrol));
                imgGPSAlertType.setBackgroundResource(R.drawable.icon_defender_airpatrol);
                break;

            case (31):
            case (32):
                txtGPSAlertType
                        .setText(this.getString(R.string.gps_alert_avg_speed_zone));
                imgGPSAlertType
                        .setBackgroundResource(R.drawable.icon_defender_avg_speed_zone);
                break;
        }
        // Every label change is followed by an immediate speed and distance refresh, so all
        // callers of setImageData also redraw those figures.
        updateSpeedAndDistance();
    }

    private void updateSpeedAndDistance() {
        // The speed comes from the location manager's latest fix and is formatted in the user's
        // units by LocationBasedUtilityMethods below.
        float currentSpeedfloat = CobraLocationManager.getInstance()
                .getCurrentLocation().getSpeed();

        Logger.i(TAG, "updateSpeedAndDistance : currentSpeedfloat :" + currentSpeedfloat);

        // Units count as metric unless the stored speed unit matches the mph string, ignoring
        // case; the same test selects metres or feet.
        boolean metric = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(
                CobraApplication.getAppContext().getString((R.string.mph)));

        // In the polling path the distance is pulled from the location manager; updateDistance
        // instead takes it from the broadcast extra.
        int distanceToThreat = CobraLocationManager.getInstance()
                .getLBADistanceToThreat(metric);

        String distanceUnits;

        if (metric) {
            distanceUnits = getString(R.string.meters);
        } else {
            distanceUnits = getString(R.string.feet);
            // scale for display in feet
            distanceToThreat = distanceToThreat * 3;
        }

        // The threshold is applied after scaling. Non-metric 10 becomes 30, which is not above 30,
        // so it shows "now"; 11 becomes 33 and shows threatIn, 33 and the feet string. Metric 31
        // shows threatIn, 31 and the metres string.
        if (distanceToThreat > 30)
        {

            txtDistanceToThreat.setText(getString(R.string.threatIn)
                    + Integer.toString(distanceToThreat) + distanceUnits);
        } else {
            txtDistanceToThreat.setText(getString(R.string.now));
        }
        txtGPSAlertSpeed.setText(LocationBasedUtilityMethods
                .getSpeedInUserSetUnits(currentSpeedfloat));
    }

    /**
     * Receives distance updates, and finishes the screen on any other
     * registered broadcast.
     */

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "CL: BroadcastReceiver: action = " + action);
            Logger.e(TAG, "CL: BroadcastReceiver: action = " + action);
            // Any registered action other than a distance update closes the screen:
            // FINISH_LBA_ALERT_DISPLAY and APP_EXIT.
            if (action.equals(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name())) {
                // The text update is posted to the updateUI handler, created on the activity's
                // thread, so it runs on a later pass of that looper instead of inside onReceive.
                updateUI.post(new Runnable() {
                    public void run() {
                        updateDistance(intent);
                    }
                });
            } else {
                // Marked finished first, so a Back press during teardown does not send
                // CANCEL_LBA_ALERT for an alert that was closed from outside.
                mAlertFinished = true;
                finish();
            }
        }
    };

    private void updateDistance(Intent intent) {
        Logger.i(TAG, "updateDistance");
        Logger.e(TAG, "CL: BroadcastReceiver: updateDistance called");
        float currentSpeedfloat = CobraLocationManager.getInstance()
                .getCurrentLocation().getSpeed();
        // Reads the distance from the broadcast's LBA_THREAT_DIST extra; a missing key gives 0,
        // which displays "now".
        int distanceToThreat = intent.getExtras().getInt(
                ConstantCodes.AlertParameters.LBA_THREAT_DIST.name());

        Boolean metric = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(
                CobraApplication.getAppContext().getString((R.string.mph)));
        String distanceUnits;

        if (metric) {
            distanceUnits = getString(R.string.meters);
        } else {
            distanceUnits = getString(R.string.feet);
            // scale for display in feet
            distanceToThreat = distanceToThreat * 3;
        }

        // Same 30-unit threshold as in updateSpeedAndDistance; the two methods differ only in
        // where the distance comes from.
        if (distanceToThreat > 30)
        {
            txtDistanceToThreat.setText(getString(R.string.threatIn)
                    + Integer.toString(distanceToThreat) + distanceUnits);
        } else {
            txtDistanceToThreat.setText(getString(R.string.now));
        }
        txtGPSAlertSpeed.setText(LocationBasedUtilityMethods
                .getSpeedInUserSetUnits(currentSpeedfloat));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the cancel button is wired to this listener; the identity check ignores any
            // other view it might be attached to.
            if (v == cancelButton)
                exitAlertScreen();
        }
    };

    private void exitAlertScreen() {
        // The guard makes repeated taps, or a tap followed by Back, broadcast the cancel only
        // once.
        if (!mAlertFinished) {
            mAlertFinished = true;
            Intent myIntent = new Intent(ConstantCodes.CobraInternalMessages.CANCEL_LBA_ALERT.name());
            // Other listeners learn that the user dismissed the alert before this activity
            // finishes.
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(myIntent);
            finish();
        }

    }

}
