/*
 * Shows a warning screen for an alert type passed in the intent extras. Type 1012 shows the speed,
 * its unit and the speed warning text. Type 1006 shows the voltage warning text and blanks the
 * speed fields. A new intent delivered to the running screen replaces the shown alert. The screen
 * closes on a removeAlertFlag extra, the cancel button or an APP_EXIT local broadcast, and for
 * type 1012 also after 15 seconds. While resumed it marks the app as in the foreground and keeps
 * auto-lock disabled through WakeLockManager, and onPause reverses both.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class SpeedVoltageWarningScreen extends Activity {
    //State Variables
    private RelativeLayout relImgAlertType = null;
    private TextView txtSpeedUnit = null;
    private TextView txtSpeed = null;
    private TextView txtAlertType = null;
    private Button cancelButton = null;

    private int alertType = 0;
    private boolean removeAlertFlag = false;
    private int speed = 0;
    private String speedUnit = null;

    private CobraApplication mainApp = null;

    @SuppressWarnings("unused")
    private int alertInfo1 = 0;
    @SuppressWarnings("unused")
    private int alertInfo2 = 0;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v == cancelButton) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four extras are read before the removal check, so even a removal intent needs an
        // extras bundle.
        alertType = this.getIntent().getExtras().getInt("alertType");
        removeAlertFlag = this.getIntent().getExtras().getBoolean("removeAlertFlag");
        speed = this.getIntent().getExtras().getInt("speed");
        speedUnit = this.getIntent().getExtras().getString("speedUnit");

        // A removal request finishes at once without setting a layout, so mainApp stays null and
        // no receiver is registered. onDestroy relies on that null to skip unregistering.
        if(removeAlertFlag == true) {
            finish();
        } else {
            setContentView(R.layout.speedvoltwarning);
            mainApp = (CobraApplication)CobraApplication.getAppContext();
            if(mainApp != null) {
                mainApp.setAppInForeground();
            }
            initializeControl();

            //if speed warning alert, exit after 15 sec
            if(alertType == 1012) {
                // The Handler is created on the main thread, so the timeout's finish() runs there.
                // Only onCreate posts this timer; a 1012 alert that arrives later through
                // onNewIntent does not start another.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 15000);
            }

            IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
            LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
        }
    }


    /**
     * Looks up the views again after each setContentView, because the old references belong to the
     * replaced layout. It then reattaches the cancel listener and redraws from the current alert
     * fields.
     */
    private void initializeControl() {
        relImgAlertType = (RelativeLayout) findViewById(R.id.relImgAlertType);
        txtSpeedUnit = (TextView)findViewById(R.id.txtSpeedUnit);
        txtSpeed = (TextView)findViewById(R.id.txtSpeed);
        txtAlertType = (TextView)findViewById(R.id.txtAlertType);

        cancelButton = (Button)findViewById(R.id.gps_alert_cancel_button);
        cancelButton.setOnClickListener(buttonListener);
        updateUI();
    }


    /**
     * Any alert type other than 1012 or 1006 leaves the views as the layout defines them. speed+""
     * turns the int into text, so 65 becomes "65".
     */
    private void updateUI() {
        if(alertType == 1012) {
            relImgAlertType.setBackgroundResource(R.drawable.gps_alert_speed_warning_red);
            txtSpeed.setText(speed+"");
            txtSpeedUnit.setText(speedUnit);
            txtAlertType.setText(getString(R.string.gps_alert_speed_warning));
        } else if(alertType == 1006) {
            relImgAlertType.setBackgroundResource(R.drawable.vw_r);
            txtSpeed.setText("");
            txtSpeedUnit.setText("");
            txtAlertType.setText(getString(R.string.voltage_warning));
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this callback is delivered, the activity is not recreated, so the alert fields keep
        // their values. Inflating the layout again lets the new configuration's resources apply.
        setContentView(R.layout.speedvoltwarning);
        initializeControl();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if(mainApp != null) {
            mainApp.setAppInBackground();
            WakeLockManager wakeLockmanager = WakeLockManager.getInstance();
            // This undoes the registration made in onResume, so auto-lock stays disabled only
            // while this screen is in front.
            wakeLockmanager.unRegisterDisableAutoLock();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(mainApp != null) {
            mainApp.setAppInForeground();
            WakeLockManager wakeLockmanager = WakeLockManager.getInstance();
            wakeLockmanager.registerDisableAutoLock();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without setIntent, getIntent would still return the original launching intent, and the
        // lines below would read the old extras again.
        setIntent(intent);

        alertType = this.getIntent().getExtras().getInt("alertType");
        removeAlertFlag = this.getIntent().getExtras().getBoolean("removeAlertFlag");
        speed = this.getIntent().getExtras().getInt("speed");
        speedUnit = this.getIntent().getExtras().getString("speedUnit");

        if(removeAlertFlag == true) {
            if(mainApp != null) {
                // A removal intent that reaches the running screen marks the app as in the
                // background before closing it.
                mainApp.setAppInBackground();
            }
            finish();
        } else {
            updateUI();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);  // Google Analytics Monitor start.
    }


    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);  // Google Analytics Monitor Stop.
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered when the screen was actually shown
        if(mainApp != null) {
            LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        }
        MemoryCleanup.unbinreferences(this, R.id.reportLocationSubMenuRootView);
        System.gc();
    }
}
