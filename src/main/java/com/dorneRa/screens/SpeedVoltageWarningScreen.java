/*
 * Shows a full-screen alert whose look depends on the intent extras alertType, removeAlertFlag,
 * speed and speedUnit. onCreate and onNewIntent read the same extras, and when removeAlertFlag is
 * true the screen finishes instead of showing. Otherwise updateUI picks the background and texts
 * for the alert type. The screen closes on the cancel button or an APP_EXIT local broadcast, and
 * for type 1012 also after 15 seconds. onResume and onPause switch the application's foreground
 * state and the auto-lock registration as a pair.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.MemoryCleanup;

/**
 * This class implements the speed and voltage warning functionality
 */
public class SpeedVoltageWarningScreen extends Activity {

	private TextView txtSpeedUnit = null;
	private TextView txtSpeed = null;
	private TextView txtAlertType = null;
	private RelativeLayout relImgAlertType = null;
	private Button cancelButton = null;
	private int alertType = 0;
	private boolean removeAlertFlag = false;
	private int speed = 0;
	private String speedUnit = null;
	private CobraApplication mainApp = null;

	private int alertInfo1 = 0;
	private int alertInfo2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras() returns null when the intent carries no extras, so every launching intent
		// must supply a bundle; a missing int key reads as 0 and a missing boolean as false.
		alertType = getIntent().getExtras().getInt("alertType");
		removeAlertFlag= getIntent().getExtras().getBoolean("removeAlertFlag");
		speed = getIntent().getExtras().getInt("speed");
		speedUnit = getIntent().getExtras().getString("speedUnit");
		// If remove alert flag set then do not launch screen
		if(removeAlertFlag){
			// Finishing before setContentView means nothing is drawn, and returning here leaves
			// mainApp null, so the null-guarded work in onPause, onResume and onDestroy is
			// skipped.
			finish(); 
			return;
		}
		
		setContentView(R.layout.speedvoltwarning);
		
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		if(mainApp != null)
			mainApp.setAppInForeground();

		initializeControl();
		
		// The speed warning closes itself after 15 seconds
		if(alertType == 1012){
			// The Handler is created on the main thread, so finish() runs there 15000 ms later.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 15000);
		}
		
		IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		// The receiver is registered with mainApp and unregistered with the same instance in
		// onDestroy.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
	}
	
	/**
	 * This function is used to initialize all the UI controls 
	 */
	private void initializeControl(){
    	relImgAlertType = findViewById(R.id.relImgAlertType);
    	txtSpeedUnit = findViewById(R.id.txtSpeedUnit);
    	txtSpeed = findViewById(R.id.txtSpeed);
    	txtAlertType = findViewById(R.id.txtAlertType);
    	cancelButton = findViewById(R.id.gps_alert_cancel_button);
		cancelButton.setOnClickListener(buttonListener);		
      	updateUI();
    }

	/**
	 * This function is used to update the UI for the current alert type
	 */
	private void updateUI(){
        // Any type other than 1012 or 1006 leaves the layout's default background and texts.
        if(alertType == 1012){
    		relImgAlertType.setBackgroundResource(R.drawable.gps_alert_speed_warning_red);
    		// String concatenation turns the int into display text, e.g. speed 80 becomes "80".
    		txtSpeed.setText("" + speed);
    		txtSpeedUnit.setText(speedUnit);
        }
        else if(alertType == 1006){
    		relImgAlertType.setBackgroundResource(R.drawable.vw_r);
    		txtSpeed.setText("");
    		txtSpeedUnit.setText("");
    	}
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The new layout replaces every view, so initializeControl must run again to find the
		// views, reattach the listener and reapply the current alert data.
		setContentView(R.layout.speedvoltwarning);
		
		initializeControl();
	}
	
    
    @Override
	protected void onPause(){
		super.onPause(); 
		if(mainApp != null){
			mainApp.setAppInBackground();
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
		}
	}

    @Override
	protected void onResume(){
		super.onResume();  
		if(mainApp != null){
			mainApp.setAppInForeground();
			WakeLockManager.getInstance().registerDisableAutoLock();
    	}
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent() below would still return the intent that first launched
		// the screen.
		setIntent(intent);
		
		alertType = getIntent().getExtras().getInt("alertType");
		removeAlertFlag = getIntent().getExtras().getBoolean("removeAlertFlag");
		speed = getIntent().getExtras().getInt("speed");
		speedUnit = getIntent().getExtras().getString("speedUnit");
		// If remove alert flag set then do not launch screen
		if(removeAlertFlag){
			if(mainApp != null){
				// The app is marked as in the background before the screen closes because of the
				// remove flag.
				mainApp.setAppInBackground();
	    	}
			finish(); 
			return;
		}
		else
			updateUI();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){

		if (keyCode == KeyEvent.KEYCODE_BACK) 
			return super.onKeyDown(keyCode, event); 

		return super.onKeyDown(keyCode, event); 
	} 

	/**
	 * This function is the on start function of the super class
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * This function is the on stop function of the super class
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mainApp is null when onCreate finished early, and in that case no receiver was
		// registered.
		if(mainApp != null)
			LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.reportLocationSubMenuRootView);
		System.gc();
	}
	
	/**
	 * This function is a button click listener for the On Click event
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The check compares by identity with the current button, which initializeControl
			// replaces after a configuration change.
			if(v == cancelButton)
			{		
				finish();
			}
		}
	};
	
	
	/**
	 * Any APP_EXIT broadcast closes this screen, whatever alert it shows.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    finish();
		  }
	};

}
