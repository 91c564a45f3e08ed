/*
 * Full-screen speed alert that shows the live speed in the user's units and lets the user dismiss
 * the alert or mute the Bluetooth device. Speed is read from CobraLocationManager on create, on a
 * new intent and on a configuration change, and then from GPS_LOCATION_UPDATE broadcasts; each
 * path stores currentSpeed and calls updateUIOnNewSpeedParameters. APP_EXIT or FINISH_SPEED_ALERT
 * closes the screen without broadcasting. The cancel button or onStop runs exitAlertScreen, which
 * sends CANCEL_SPEED_ALERT. mAlertFinished ensures that broadcast goes out at most once and never
 * after an outside finish.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.LocationBasedUtilityMethods;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class SpeedAlertScreen extends Activity
{
	private CobraApplication mainApp;
	
	private TextView tvSpeedAlert = null;
	private TextView tvSpeedUnits = null;
	private Button btnCancel = null;
	private Button btnSound = null;
	/**
	 * Raw Location.getSpeed value in metres per second; it is converted only for display, by
	 * getSpeedInUserSetUnits.
	 */
	private float currentSpeed = 0;
	/**
	 * Once true, exitAlertScreen does nothing, so no CANCEL_SPEED_ALERT is sent.
	 */
	private boolean mAlertFinished = false;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The receiver is registered for three actions; everything except a location update,
			// meaning APP_EXIT or FINISH_SPEED_ALERT, falls to the else branch.
			if(intent.getAction().equals(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name()))
			{
				Location location = intent.getParcelableExtra("GPS_LOCATION_EXTRA");
				// An update without the extra leaves the displayed speed unchanged.
				if (location != null)
				{
					currentSpeed = location.getSpeed();
					updateUIOnNewSpeedParameters();
				}
			}
			else
			{
				// Set before finish so the onStop that follows does not broadcast a cancel for an
				// alert that was ended elsewhere.
				mAlertFinished = true;
				finish();
			}
		}
	};
	
	private void updateUIOnNewSpeedParameters()
	{
		// Skips the update if the view has not been bound yet.
		if (tvSpeedAlert != null)
		{
			tvSpeedAlert.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
		} 
	}
	
	private void initializeControl()
	{
		setContentView(R.layout.speed_alert);
		tvSpeedUnits = (TextView) findViewById(R.id.tvSpeedUnits);
		// The unit label is read again on every inflation, so a changed setting shows after a
		// configuration change.
		tvSpeedUnits.setText(PersistentStoreHelper.getSpeedUnits());
		tvSpeedAlert = (TextView) findViewById(R.id.tvSpeed);
		btnCancel = (Button) findViewById(R.id.speed_alert_cancel_button);
		btnSound = (Button) findViewById(R.id.btnSound);
		
		// One shared listener serves both buttons and tells them apart by view identity.
		btnCancel.setOnClickListener(buttonClickListner);
		btnSound.setOnClickListener(buttonClickListner);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		MemoryCleanup.unbinreferences(this, R.id.alertRootView);
		// Speed is re-read before the rebuild, and the UI is updated afterwards, so the newly
		// inflated tvSpeedAlert is filled at once.
		currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		initializeControl();
		updateUIOnNewSpeedParameters();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		initializeControl();
		
		updateUIOnNewSpeedParameters();
		mainApp = ((CobraApplication) CobraApplication.getAppContext());
		IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		// Along with APP_EXIT, these two extra actions route external finish requests and location
		// updates to the same receiver.
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.FINISH_SPEED_ALERT.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Mirrors the registration in onCreate.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.alertRootView);
		System.gc();
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Android calls this when a new intent reaches the running instance instead of recreating
		// it; only the displayed speed is refreshed.
		currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		updateUIOnNewSpeedParameters();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		((CobraApplication) CobraApplication.getAppContext()).setAppInBackground();
		WakeLockManager.getInstance().unRegisterDisableAutoLock();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		((CobraApplication) CobraApplication.getAppContext()).setAppInForeground();
		WakeLockManager.getInstance().registerDisableAutoLock();
	}
	
	@Override
	 protected void onStart() {
	     super.onStart();
	     EasyTracker.getInstance().activityStart(this);
	 }

	 @Override
	 protected void onStop() {
	     super.onStop();
	     // Any route that stops the screen counts as a cancel, and the flag keeps this from
	     // repeating a cancel already sent or an external finish.
	     exitAlertScreen();
	     EasyTracker.getInstance().activityStop(this);
	 }	
	 
	private View.OnClickListener buttonClickListner = new View.OnClickListener() 
	{
		@Override
		public void onClick(final View v) 
		{
			if(v == btnCancel)
			{
				exitAlertScreen();
			}
			else if(v == btnSound)
			{
				// The packet is written only while a device is connected; otherwise the tap has no
				// effect and the icon stays as it is.
				if(BTData.isDeviceConnected())
				{
					byte[] muteAlertPacket = PacketProcessing.constructCommandModePacket(77, 0);
					BTManager.getInstance().write(muteAlertPacket);
					// The icon switches to muted after the write is issued; nothing here switches
					// it back.
					btnSound.setBackgroundResource(R.drawable.sound_mute);
				}
			}
		}
	};
	
	private void exitAlertScreen()
	{
		if(!mAlertFinished)
		{
			// The flag is set before finish, so the onStop that finish triggers re-enters here as
			// a no-op and the cancel broadcast goes out once.
			mAlertFinished = true;
			Intent alertIntent = new Intent(ConstantCodes.CobraInternalMessages.CANCEL_SPEED_ALERT.name());
			LocalBroadcastManager.getInstance(((CobraApplication) CobraApplication.getAppContext())).sendBroadcast(alertIntent);
			finish();
		}
	}
}
