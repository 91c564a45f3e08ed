/*
 * Shows a full-screen alert for one detector alert and lets the driver react to it. onCreate reads
 * the alert type, strength and frequency from the launching intent. It then builds the layout
 * through initializeControl, whose setAlertType picks titles, images and visible views for the
 * type, and registers a local broadcast receiver. onNewIntent refreshes either the whole layout or
 * just the strength when another alert arrives, and between onResume and onPause a handler loop
 * refreshes the speed text each second. Button taps send threat reports, Bluetooth command packets
 * or lockout requests, and the screen closes through exitAlertScreen or a finishing broadcast,
 * with mAlertFinished ensuring the cancel broadcast goes out at most once.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.concurrent.atomic.AtomicBoolean;

public class AlertScreen extends Activity {

    // Logger
    private static final String TAG = "AlertScreen";
    // Image levels of the alert action toast
    protected static final int TOAST_IMAGE_LOCKED = 1;
    protected static final int TOAST_IMAGE_MUTED = 3;
    protected static final int TOAST_IMAGE_REPORTED = 0;
    protected static final int TOAST_IMAGE_UNLOCKED = 2;
    /**
     * Static, so the mute state is shared by every instance of this screen and outlives any one
     * activity; onCreate resets it to false, and the sound button, setSoundBtn and the mute
     * broadcast all read or flip it.
     */
    private static final AtomicBoolean isMuteOn = new AtomicBoolean(false);
    /**
     * Created while the activity is constructed on the main thread, so the speed runnable it posts
     * runs where it may touch views.
     */
    Handler postSpeedMessageHandler = new Handler();
    // Layout Variables
    // ////////////////////////////////////////////////////////////////////////////
    private TextView txtAlertTitle = null;
    private TextView txtAlertDetail = null;
    private TextView txtSignalStrength = null;
    private ImageView imgSignalStrength = null;
    private TextView txtLaserBand = null;
    private TextView txtSpeed = null;
    private TextView txtSpeedUnit = null;
    private Button btnSound = null;
    private Button btnTrue = null;
    private Button btnFalse = null;
    private Button btnLockout = null;
    private Button btnCancel = null;
    private ImageView imgAlerts = null;
    private ImageView imgCircle = null;
    // POLLING
    private AtomicBoolean pollingSpeed;
    /**
     * Alert code from the intent; setAlertType picks the layout from it and may rewrite it, and
     * onNewIntent compares the old and new codes to decide how much to rebuild.
     */
    private int alertType = 0;
    /**
     * Character code of the strength digit, see setSignalStrength; values outside its cases leave
     * the strength views as they were.
     */
    private int signalStrength = 0;
    /**
     * Frequency from the intent, or 0 when the intent has none; 0 hides the detail line, and any
     * other value is shown in GHz and sent with threat reports.
     */
    private float alertFrequency = 0;
    /**
     * Speed from the location known at onCreate, used only for the first speed text before polling
     * replaces it.
     */
    private float currentSpeed = 0;
    private CobraApplication mainApp = null;
    /**
     * Set once the screen begins finishing, by exitAlertScreen or by a finishing broadcast, so the
     * cancel broadcast and finish are not repeated.
     */
    private boolean mAlertFinished = false;
    //runnable to request speed updates
    final Runnable runnable = new Runnable() {
        // Runs on postSpeedMessageHandler: it refreshes the speed, then schedules itself 1000 ms
        // later, forming a loop that ends the first time it finds pollingSpeed false.
        public void run() {
            if (pollingSpeed.get()) {
                Logger.i(TAG, "postDelayed");
                updateSpeed();
                postSpeedMessageHandler.postDelayed(this, 1 * 1000);
            }
        }
    };
    /**
     * Set when the user taps the sound button, so the mute broadcast that follows is consumed
     * without toggling the icon a second time; the receiver clears it.
     */
    private boolean mSoundBtnUpdated = false;
    // ////////////////////////////////////////////////////////////////////////////
    // Event Handlers
    // ////////////////////////////////////////////////////////////////////////////
    private View.OnClickListener buttonClickListner = new View.OnClickListener() {
        // One listener serves all five buttons, dispatched by comparing the clicked view with each
        // button field; initializeControl replaces those fields on every build, so the comparisons
        // match the current layout.
        public void onClick(View view) {

            if (view == btnTrue) {

                // Recorded with Threat before any report is sent, and recorded even when there is
                // no location fix.
                Threat.UpdateRadarValidity(68);

                // get current location
                Location currentLocation = CobraLocationManager.getInstance()
                        .getCurrentLocation();

                // Reports need a fix; without one no report is sent, but the circle still turns
                // red. Both calls pass the current position as both coordinate pairs, together
                // with alertFrequency, and differ only in the code 64 or 68.
                if (currentLocation != null) {
                TLTServerHelper.getInstance().ThreatVectorReport(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(), 64,
                        1, 0, 0, 0, 1, 2, alertFrequency, 0, "Android");

                TLTServerHelper.getInstance().ThreatVectorReport(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        68, 1, 0, 0, 0,
                        1, 2, alertFrequency, 0, "Android");
                }

                // Change color to red
                imgCircle.setBackgroundDrawable(CobraApplication.getAppContext()
                        .getResources().getDrawable(R.drawable.alert_circle_red));
            } else if (view == btnFalse) {

                // Same steps as the other report button, but with code 67 and a single report,
                // followed by a command packet to the detector when one is connected.
                Threat.UpdateRadarValidity(67);

                // Change color to blue
                imgCircle.setBackgroundDrawable(CobraApplication.getAppContext()
                        .getResources().getDrawable(R.drawable.alert_circle_blue));

                // get current location
                Location currentLocation = CobraLocationManager.getInstance()
                        .getCurrentLocation();

                if (currentLocation != null) {
                TLTServerHelper.getInstance().ThreatVectorReport(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        67, 1, 0, 0, 0,
                        1, 2, alertFrequency, 0, "Android");
                }

                // Sends the same command packet (77, 0) as the sound button; nothing is written
                // when no device is connected.
                if (BTData.isDeviceConnected() == true) {
                    byte[] data = PacketProcessing.constructCommandModePacket(77, 0);
                    BTManager.getInstance().write(data);
                }
            } else if (view == btnSound) {
                // With no connected device the tap does nothing, so the icon and the shared mute
                // state stay unchanged.
                if (BTData.isDeviceConnected() == true) {
                    if (isMuteOn.get()) {
                        Logger.i(TAG, "sound ON");
                        btnSound.setBackgroundResource(R.drawable.sound_on);
                        isMuteOn.set(false);
                    } else {
                        Logger.i(TAG, "sound OFF");
                        btnSound.setBackgroundResource(R.drawable.sound_mute);
                        isMuteOn.set(true);
                    }
                    // Marks this toggle as coming from the screen, so the receiver skips the
                    // matching mute broadcast instead of flipping the icon back.
                    mSoundBtnUpdated = true;
                    byte[] data = PacketProcessing.constructCommandModePacket(77, 0);
                    BTManager.getInstance().write(data);
                }
            } else if (view == btnCancel) {
                // Same exit path as the back key, so the cancel broadcast is sent at most once
                // either way.
                exitAlertScreen();
            } else if (view == btnLockout) {
                lockoutClick();
            }
        }
    };

    /**
     * Toggles lockout for the alert held by AlertDisplayScreenSelector, not for this screen's own
     * fields. An alertType of 0 there means no radar alert is held, and the tap is ignored.
     * Otherwise it shows a locked or unlocked toast, sends the matching request through the
     * running RadarService and flips the stored lockedout flag.
     */
    private void lockoutClick() {
        if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 0) {
            //no radar alert to be shown
            return;
        }
        if (!AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout) {
            Logger.d("Lockoutcheck", "lockButtonPress  sendLockoutRequest");
            toastAlertAction(TOAST_IMAGE_LOCKED, getResources().getString(R.string.toast_locked));
            RadarService.mRadarService.sendLockoutRequest(false);
        } else {
            if (Logger.isDebug()) {
                Logger.d("Lockoutcheck", "lockButtonPress  sendUnlockRequest");
            }
            toastAlertAction(TOAST_IMAGE_UNLOCKED, getResources().getString(R.string.toast_unlocked));
            RadarService.mRadarService.sendUnlockRequest(false);
        }
        // Flipped here right after sending, without waiting for any response, so the next tap
        // sends the opposite request.
        AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout =
                !AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout;
    }

    /**
     * Builds a short toast with a custom view: the image level, one of the TOAST_IMAGE constants,
     * picks the picture, and the text is the given message.
     */
    void toastAlertAction(int image, String displayText) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the toast, not this activity's layout, holds the view.
        View layout = inflater.inflate(R.layout.toast_alert_action, null, false);

        ImageView imageView = layout.findViewById(R.id.image);
        imageView.setImageLevel(image);
        TextView txtOEM = layout.findViewById(R.id.text);
        txtOEM.setText(displayText);
        Toast toast = new Toast(this);

        toast.setView(layout);

        toast.setDuration(Toast.LENGTH_SHORT);

        // Centred horizontally and shifted 50 pixels down from the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 50);

        toast.show();
    }

    /**
     * Called every second by the runnable while polling. With no location fix it returns early and
     * leaves the last shown speed in place.
     */
    private void updateSpeed() {
        Logger.i(TAG, "updateSpeed");
        Location location = CobraLocationManager.getInstance().getCurrentLocation();
        if (location == null) {
            return;
        }
        float mSpeed = location.getSpeed();
        // Location speed is in metres per second; the helper turns it into text in the units the
        // user chose.
        txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(mSpeed));
    }

    /**
     * Redraws the sound icon from the shared mute state after the layout is rebuilt; with no
     * connected device the layout's default background is kept.
     */
    private void setSoundBtn() {
        if (BTData.isDeviceConnected() == true) {
            if (isMuteOn.get()) {
                btnSound.setBackgroundResource(R.drawable.sound_mute);
            } else {
                btnSound.setBackgroundResource(R.drawable.sound_on);
            }
        }
    }

    /**
     * Inflates the layout and rebinds every view field, so it can run again after a configuration
     * change or a new alert type, leaving the old views unused. It must run after
     * getExtraInformationFromIntent, because setAlertType reads alertType, signalStrength and
     * alertFrequency.
     */
    private void initializeControl() {
        Logger.i(TAG, "CL: initializeControl");
        // Inflate UI
        {
            setContentView(R.layout.alert);
        }
        //
        // Initialize UI
        {
            // Alert Title
            txtAlertTitle = findViewById(R.id.txtAlertTitle);
            // Alert Line/Details
            txtAlertDetail = findViewById(R.id.txtAlertDetails);
            // Signal Strength Image
            imgSignalStrength = findViewById(R.id.imgSignalStrength);
            //Signal Strength
            txtSignalStrength = findViewById(R.id.txtSignalStrength);
            // Laser Band
            txtLaserBand = findViewById(R.id.txtLaserBand);
            // SpeedTxt
            txtSpeed = findViewById(R.id.txtSpeed);
            // Speed Unit
            txtSpeedUnit = findViewById(R.id.txtUnit);
            // Sound Button
            btnSound = findViewById(R.id.btnSound);
            // True Button
            btnTrue = findViewById(R.id.btnTrue);
            // False Button
            btnFalse = findViewById(R.id.btnFalse);
            // Cancel Button
            btnCancel = findViewById(R.id.alert_cancel_button);
            //Lockout Button
            btnLockout = findViewById(R.id.btnLockout);

            // Backgrounds and click listeners are set in code on every build, since a freshly
            // inflated layout starts without them.
            btnTrue.setBackgroundDrawable(CobraApplication.getAppContext()
                    .getResources().getDrawable(R.drawable.real_hover_x_alert));
            btnFalse.setBackgroundDrawable(CobraApplication.getAppContext()
                    .getResources().getDrawable(R.drawable.falseicon_hover_x_alert));
            btnTrue.setOnClickListener(buttonClickListner);
            btnFalse.setOnClickListener(buttonClickListner);
            btnSound.setOnClickListener(buttonClickListner);
            btnCancel.setOnClickListener(buttonClickListner);
            btnLockout.setOnClickListener(buttonClickListner);
            // Alert Image
            imgAlerts = findViewById(R.id.imgAlerts);
            // Alert Circle
            imgCircle = findViewById(R.id.imgCircle);
            //set last avilable speed
            txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
            // sets speed text
            txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
            //set alert type settings
            setAlertType();
            //set sound btn
            setSoundBtn();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Event Listeners
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity is not recreated when this runs, so it releases the old view tree's
        // references and builds the layout again from the current fields, keeping the same alert
        // on screen.
        super.onConfigurationChanged(newConfig);
        MemoryCleanup.unbinreferences(this, R.id.alertRootView);
        this.initializeControl();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Activity Methods
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the extras must be read before initializeControl, because setAlertType
        // uses them, and pollingSpeed must exist before onResume starts the loop.
        super.onCreate(savedInstanceState);
        // get extra values from intent
        this.getExtraInformationFromIntent(this.getIntent());
        //
        Location location = CobraLocationManager.getInstance()
                .getCurrentLocation();
        if (location != null) {
            currentSpeed = location.getSpeed();
        }
        // Kept so that onDestroy unregisters the receiver with the same context used to register
        // it.
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        pollingSpeed = new AtomicBoolean(false);
        // initialize button
        isMuteOn.set(false);
        // cobra layout
        this.initializeControl();
        //start broadcast receivers
        IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT
                .name());
        // APP_EXIT and FINISH_RADAR_ALERT_DISPLAY both close the screen; MUTE_ALERT_RCVD only
        // keeps the sound icon in step.
        intentFilter.addAction(ConstantCodes.CobraInternalMessages
                .FINISH_RADAR_ALERT_DISPLAY.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages
                .MUTE_ALERT_RCVD.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver,
                intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first, so the receiver no longer touches the views that are unbound next.
        LocalBroadcastManager.getInstance(mainApp)
                .unregisterReceiver(mReceiver);
        MemoryCleanup.unbinreferences(this, R.id.alertRootView);
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.i(TAG, "CL: onNewIntent");
        super.onNewIntent(intent);
        // Saves the previous type so a change of alert can be detected after the new extras are
        // read.
        int tempAlertType = alertType;
        // get extra values from intent
        this.getExtraInformationFromIntent(intent);

        // A different type needs the full layout and setAlertType, while the same type keeps its
        // views and only updates the strength; for example, code 75 followed by code 75 with
        // strength 51 just changes the digit to "3".
        if (tempAlertType != alertType) {
            this.initializeControl();
        } else {
            // just set alert strength for same type of alert
            this.setSignalStrength();
        }
    }

    @Override
    protected void onPause() {
        // Speed polling and the wake-lock change are paired with onResume, so both are active only
        // while the screen is in front.
        super.onPause();
        ((CobraApplication) CobraApplication.getAppContext()).setAppInBackground();
        WakeLockManager.getInstance().unRegisterDisableAutoLock();
        this.stopPollingSpeed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CobraApplication) CobraApplication.getAppContext()).setAppInForeground();
        // Paired with the unregister in onPause.
        WakeLockManager.getInstance().registerDisableAutoLock();
        this.startPollingSpeed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back runs exitAlertScreen so the cancel broadcast goes out, then the key goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.i(TAG, "KEYCODE_BACK");
            exitAlertScreen();
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Starts the loop only for types that show a speed; for the four excluded codes the flag is
     * cleared, so no pending run reposts. The pollingSpeed check keeps a repeated call from
     * posting a second loop while the flag is still set.
     */
    private void startPollingSpeed() {
        Logger.i(TAG, "startPollingSpeed");
        // no speed display for emergency vehicle, road hazard, train and ProLaser III alerts
        if (alertType == 69 ||
                alertType == 79 ||
                alertType == 82 ||
                alertType == 71) {
            // These are the same codes whose setAlertType branches hide the speed views through
            // setUiElementsVisibility.
            pollingSpeed.set(false);
        } else {
            if (!pollingSpeed.get()) {
                pollingSpeed.set(true);
                // post runs the first refresh at once on the handler's thread; later ones follow
                // every second.
                postSpeedMessageHandler.post(runnable);
            }
        }
    }

    /**
     * Only clears the flag; a run already queued still executes once, finds the flag false and
     * does nothing.
     */
    private void stopPollingSpeed() {
        Logger.i(TAG, "stopPollingSpeed");
        pollingSpeed.set(false);
    }

    /**
     * Hides the signal and speed views for alerts that show neither.
     */
    private void setUiElementsVisibility() {
        imgSignalStrength.setVisibility(View.GONE);
        txtSignalStrength.setVisibility(View.GONE);
        txtSpeedUnit.setVisibility(View.GONE);
        txtSpeed.setVisibility(View.GONE);
    }

    /**
     * Configures the views for alertType. Codes 88, 75, 85 and 65 show a title, a GHz detail when
     * a frequency is known, and the strength. Codes that use the laser_g image hide the title and
     * show a band label instead. Codes 87, 69, 79 and 82 show their own images, and unknown codes
     * only hide the strength. It is called only from initializeControl, so it always starts from a
     * freshly inflated layout.
     */
    private void setAlertType() {

        Logger.i(TAG, "CL: alertType = " + alertType);

        // other iRad devices show a 2020 alert as a speed laser alert
        if (DetectorData.isiRadOther() && alertType == 73) {
            // Rewritten before the switch, so such a device takes the 76 branch, and alertType
            // stays 76 afterwards.
            alertType = 76;
        }

        // check the type of alert that is locked in
        switch (alertType) {
            // Same pattern as 75, 85 and 65: a title, a detail line or a hidden one, an empty band
            // label and the strength from setSignalStrength.
            case 88:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + this.getString(R.string.x_alert));
                txtAlertTitle.setText(this.getString(R.string.x_alert));
                if (alertFrequency != 0) {
                    // The frequency arrives in MHz: 24150 is shown as "24.15 GHz".
                    txtAlertDetail.setText(Float.toString(alertFrequency / 1000) + " GHz");
                } else {
                    txtAlertDetail.setVisibility(View.INVISIBLE);
                }
                imgAlerts.setVisibility(View.GONE);
                txtLaserBand.setText("");
                setSignalStrength();
                break;

            case 75:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + this.getString(R.string.k_alert));
                txtAlertTitle.setText(this.getString(R.string.k_alert));
                if (alertFrequency != 0) {
                    txtAlertDetail.setText(Float.toString(alertFrequency / 1000) + " GHz");
                } else {
                    txtAlertDetail.setVisibility(View.INVISIBLE);
                }
                imgAlerts.setVisibility(View.INVISIBLE);
                txtLaserBand.setText("");
                setSignalStrength();
                break;

            case 85:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + this.getString(R.string.ku_alert));
                txtAlertTitle.setText(this.getString(R.string.ku_alert));
                if (alertFrequency != 0) {
                    txtAlertDetail.setText(Float.toString(alertFrequency / 1000) + " GHz");
                } else {
                    txtAlertDetail.setVisibility(View.INVISIBLE);
                }
                imgAlerts.setVisibility(View.INVISIBLE);
                txtLaserBand.setText("");
                setSignalStrength();
                break;

            case 65:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + this.getString(R.string.ka_alert));
                txtAlertTitle.setText(this.getString(R.string.ka_alert));
                if (alertFrequency != 0) {
                    txtAlertDetail.setText(Float.toString(alertFrequency / 1000) + " GHz");
                } else {
                    txtAlertDetail.setVisibility(View.INVISIBLE);
                }
                imgAlerts.setVisibility(View.INVISIBLE);
                txtLaserBand.setText("");
                setSignalStrength();
                break;

            // Unlike the codes above, the detail line always ends hidden and no strength is shown.
            case 80:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + this.getString(R.string.pop_alert));
                txtAlertTitle.setText(this.getString(R.string.pop_alert));
                if (alertFrequency != 0) {
                    txtAlertDetail.setText(Float.toString(alertFrequency / 1000) + " GHz");
                } else {
                    txtAlertDetail.setVisibility(View.INVISIBLE);
                }
                txtAlertDetail.setVisibility(View.INVISIBLE);
                imgAlerts.setVisibility(View.GONE);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText("");
                break;
            // Codes 86 and 98 show only a title; the detail, image and strength views are hidden.
            case 86:
                txtAlertDetail.setVisibility(View.INVISIBLE);

                Logger.i(TAG, "CL: txtAlertTitle.setText = " + this.getString(R.string.vg2_alert));
                imgAlerts.setVisibility(View.GONE);
                txtAlertTitle.setText(this.getString(R.string.vg2_alert));
                txtSignalStrength.setVisibility(View.GONE);
                imgSignalStrength.setVisibility(View.GONE);
                txtLaserBand.setText("");
                break;

            case 98:
                txtAlertDetail.setVisibility(View.INVISIBLE);

                Logger.i(TAG, "CL: txtAlertTitle.setText = " + this.getString(R.string.spector_alert));
                imgAlerts.setVisibility(View.GONE);
                txtAlertTitle.setText(this.getString(R.string.spector_alert));
                txtSignalStrength.setVisibility(View.GONE);
                imgSignalStrength.setVisibility(View.GONE);
                txtLaserBand.setText("");
                break;

            // Reached only when isiRadOther is false, since on other devices 73 was rewritten to
            // 76 above.
            case 73:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_2020_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText(this.getString(R.string.twentytwenty_alert));
                break;

            case 115:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_STRELKA_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText(this.getString(R.string.K_Pulse));
                break;

            case 81:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_STALKER_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText(this.getString(R.string.stalker_alert));
                break;

            case 77:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_AMATA_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText(this.getString(R.string.amata_alert));
                break;

            case 83:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_LISD_LASER_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText(this.getString(R.string.lisd_alert));
                break;

            case 66:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_PROLASER_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText(this.getString(R.string.prolaser_alert));
                break;

            // Code 71 also hides the speed views, which matches its exclusion from speed polling.
            case 71:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_PROLASER_III_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                setUiElementsVisibility();
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                txtLaserBand.setText(this.getString(R.string.prolaser_III_alert));
                break;

            case 74:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_ULTRALATE_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText(this.getString(R.string.ultralyte_alert));
                break;

            case 76:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_SPEED_LASER_ALERT setBackgroundResource = R.drawable.laser_g");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.laser_g);
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);
                txtLaserBand.setText(this.getString(R.string.laser_alert));
                break;

            // Code 87 only swaps the title for an image; the strength and band views keep their
            // layout defaults.
            case 87:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_VOLTAGE_WARNING_ALERT setBackgroundResource = R.drawable.vw_r");
                txtAlertTitle.setVisibility(View.GONE);
                imgAlerts.setBackgroundResource(R.drawable.vw_r);
                break;

            // Codes 69, 79 and 82 hide the title, detail, strength and speed views, leaving only
            // the image and the band label.
            case 69:
                Logger.i(TAG, "CL: setBackgroundResource = R.drawable.ev_g");
                txtAlertTitle.setVisibility(View.GONE);
                txtAlertDetail.setVisibility(View.GONE);
                setUiElementsVisibility();
                imgAlerts.setBackgroundResource(R.drawable.ev_g);
                txtLaserBand.setText(this.getString(R.string.emergency_vehicle));
                break;

            case 79:
                Logger.i(TAG, "CL: setBackgroundResource = (R.drawable.rh_green");
                txtAlertTitle.setVisibility(View.GONE);
                txtAlertDetail.setVisibility(View.GONE);
                setUiElementsVisibility();
                imgAlerts.setBackgroundResource(R.drawable.rh_green);
                txtLaserBand.setText(this.getString(R.string.road_hazard));
                break;

            case 82:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_TRAIN_APPROACHING_ALERT setBackgroundResource = R.drawable.rr_green");
                txtAlertTitle.setVisibility(View.GONE);
                txtAlertDetail.setVisibility(View.GONE);
                setUiElementsVisibility();
                imgAlerts.setBackgroundResource(R.drawable.rr_green);
                txtLaserBand.setText(this.getString(R.string.train_approaching));
                break;

            // Unknown codes keep the layout's title text and only clear the strength image and
            // text.
            default:
                Logger.i(TAG, "CL: default case");
                // get rid of the signal strength image and text view
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setVisibility(View.INVISIBLE);

                break;
        }
    }

    // signal strength arrives as the characters '0' to '5'
    private void setSignalStrength() {
        // Made visible on every call; then 48 clears the image and shows "0", and 49 to 53 show
        // strength_1 to strength_5 with the digits 1 to 5. Any other value, such as 0 from a
        // missing extra, leaves the previous image and text in place.
        txtSignalStrength.setVisibility(View.VISIBLE);
        switch (signalStrength) {
            case 48:
                imgSignalStrength.setBackgroundDrawable(null);
                txtSignalStrength.setText("0");
                break;
            case 49:
                imgSignalStrength.setBackgroundResource(R.drawable.strength_1);
                txtSignalStrength.setText("1");
                break;

            case 50:
                imgSignalStrength.setBackgroundResource(R.drawable.strength_2);
                txtSignalStrength.setText("2");
                break;

            case 51:
                imgSignalStrength.setBackgroundResource(R.drawable.strength_3);
                txtSignalStrength.setText("3");
                break;

            case 52:
                imgSignalStrength.setBackgroundResource(R.drawable.strength_4);
                txtSignalStrength.setText("4");
                break;

            case 53:
                imgSignalStrength.setBackgroundResource(R.drawable.strength_5);
                txtSignalStrength.setText("5");
                break;
        }

    }

    /**
     * Copies the three alert extras into fields. getInt returns 0 for a missing type or strength,
     * and the frequency falls back to 0 when absent so no value from an earlier intent is kept.
     * The intent must carry extras, because the bundle is used without a null check.
     */
    private void getExtraInformationFromIntent(Intent callerIntent) {
        // get the extra parameters passed to the intent
        Bundle bundle = callerIntent.getExtras();

        // set the alert type
        alertType = bundle
                .getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
        // set the alert strength
        signalStrength = bundle
                .getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());

        // set the alert frequency
        if (callerIntent
                .hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())) {

            alertFrequency = bundle
                    .getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY
                            .name());
        } else {
            alertFrequency = 0;
        }
    }

    /**
     * Sends CANCEL_RADAR_ALERT and finishes, but only the first time; later calls, and calls after
     * a finishing broadcast has set mAlertFinished, do nothing.
     */
    private void exitAlertScreen() {
        if (!mAlertFinished) {
            mAlertFinished = true;
            Intent mIntent = new Intent(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ALERT.name());
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(mIntent);
            finish();
        }
    }

    // receiver to get broadcast from other modules
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Delivered on the main thread by the local broadcast manager, so it can change views
        // directly.
        @Override
        public void onReceive(Context context, Intent responseIntent) {
            // A mute broadcast flips the shared mute state and icon, unless it answers a tap on
            // the sound button, in which case it only clears mSoundBtnUpdated. Without a connected
            // device it is ignored.
            if (responseIntent.getAction().equals(ConstantCodes.CobraInternalMessages.MUTE_ALERT_RCVD
                    .name())) {
                if (BTData.isDeviceConnected() == true) {
                    if (mSoundBtnUpdated) {
                        mSoundBtnUpdated = false;
                    } else {
                        if (isMuteOn.get()) {
                            Logger.i(TAG, "sound ON");
                            btnSound.setBackgroundResource(R.drawable.sound_on);
                            isMuteOn.set(false);
                        } else {
                            Logger.i(TAG, "sound OFF");
                            btnSound.setBackgroundResource(R.drawable.sound_mute);
                            isMuteOn.set(true);
                        }
                    }
                }
            } else {
                // Any other registered action closes the screen without sending
                // CANCEL_RADAR_ALERT, and marks it finished so a later back press does not send
                // one either.
                mAlertFinished = true;
                finish();
            }
        }
    };
}
