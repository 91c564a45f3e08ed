/*
 * Shows an alert screen for a threat near the current position. It takes the alert type,
 * qualifiers, threat id and coordinates from the launching intent's extras, builds the layout, and
 * listens for local broadcasts that finish the screen, update the distance or carry a vote. A
 * one-second Runnable keeps distance and speed fresh while an AtomicBoolean flag is set; onResume
 * sets it unless the Bluetooth device is BLE, and onPause clears it. The real and false buttons
 * and THREAT_UPDATE broadcasts send a vote through TLTServerHelper. Cancel and back send one
 * CANCEL_LBA_ALERT broadcast and close the screen.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes.AlertParameters;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserReportedAlertScreen extends Activity{
	private final String TAG = "UserReportedAlertScreen";
	/**
	 * Drives the polling Runnable. A no-argument Handler binds to the looper of the thread that
	 * creates the activity.
	 */
	Handler postSpeedAndDistanceMessageHandler = new Handler();
	/**
	 * Carries LBA_DISTANCE_UPDATE work from the receiver so updateDistance runs on this handler's
	 * thread.
	 */
	Handler updateUI = new Handler();
	/**
	 * Stays null until onCreate creates it, so the Runnable and the start and stop methods must
	 * not run before onCreate.
	 */
	private AtomicBoolean pollingSpeedAndDistance;
	private ImageView imgGPSAlertType = null;
	private TextView txtGPSAlertType = null;
	private TextView txtDistanceToThreat = null;
	private TextView txtSpeedNearThreat = null;
	private TextView txtMeasurement = null;
	private Button cancelButton = null;
	private Button realButton = null;
	private Button falseButton = null;
	private int GPSAlertType;  
	/**
	 * Ensures CANCEL_LBA_ALERT is broadcast at most once. The receiver's finish path also sets it,
	 * so a later back press after that path sends nothing.
	 */
	private boolean mAlertFinished = false;
	/**
	 * Together with the second qualifier, picks the title and icon in setImageData; neither
	 * qualifier is sent with a vote.
	 */
	private int GPSAlertQualifier1;
	private int GPSAlertQualifier2;
	private int threatID;
	/**
	 * The coordinates come from the intent, not from the live location. Each vote passes both
	 * pairs with these same values.
	 */
	private double latitude;
	private double longitude;
	// ************************************************************************
	// class methods
	// ************************************************************************
	// initialize the alert screen UI.
	private void initializeControl() {
		// Called from onCreate, onConfigurationChanged and onNewIntent. Each call inflates a fresh
		// view tree, so every view field and click listener is replaced and must be bound again
		// here.
		setContentView(R.layout.userreported);
		imgGPSAlertType = this.findViewById(R.id.imgGPSAlertType);
		txtGPSAlertType = this.findViewById(R.id.txtGPSAlertType);
		txtDistanceToThreat = this.findViewById(R.id.txtDistanceToThreat);
		txtSpeedNearThreat = this.findViewById(R.id.txtCurrentSpeed);
		txtMeasurement = this.findViewById(R.id.txtSpeedMeasurement);

		cancelButton = this.findViewById(R.id.gps_alert_cancel_button);
		cancelButton.setOnClickListener(buttonListener);
		realButton = this.findViewById(R.id.realid);
		realButton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.real_hover_x));
		realButton.setOnClickListener(buttonListener);
		falseButton = this.findViewById(R.id.falseid);
		falseButton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.falseicon_hover_x));
		falseButton.setOnClickListener(buttonListener);
		// The title and icon depend on GPSAlertType and the qualifiers, so those fields must be
		// set before this call.
		setImageData();
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Releases the old view tree before initializeControl inflates a new one for the new
		// configuration.
		MemoryCleanup.unbinreferences(this, R.id.userReportedRootView);
		initializeControl();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(TAG, "CL: BroadcastReceiver: onCreate called");
		// getExtras() must not be null here. A missing key falls back to Bundle's defaults of 0 or
		// 0.0.
		GPSAlertType = this.getIntent().getExtras().getInt(AlertParameters.LBA_ALERT_TYPE.name());
		GPSAlertQualifier1 = this.getIntent().getExtras().getInt(AlertParameters.THREAT_QUALIFIER_1.name());
		GPSAlertQualifier2 = this.getIntent().getExtras().getInt(AlertParameters.THREAT_QUALIFIER_2.name());
		threatID = this.getIntent().getExtras().getInt(AlertParameters.THREAT_ID.name());
		latitude = this.getIntent().getExtras().getDouble(AlertParameters.LATITUDE.name());
		longitude = this.getIntent().getExtras().getDouble(AlertParameters.LONGITUDE.name());
		// Created before onResume so the first start and stop calls have a flag to change.
		pollingSpeedAndDistance = new AtomicBoolean( false );
		initializeControl();
		IntentFilter filter = new IntentFilter( CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name() );
		filter.addAction( CobraInternalMessages.APP_EXIT.name() );
		filter.addAction( CobraInternalMessages.LBA_DISTANCE_UPDATE.name() );
		filter.addAction( CobraInternalMessages.THREAT_UPDATE.name() );
		// Registered in onCreate and unregistered in onDestroy, so broadcasts still arrive while
		// the screen is paused.
		LocalBroadcastManager.getInstance( CobraApplication.getAppContext() ).registerReceiver( mReceiver, filter );
		txtMeasurement.setText(PersistentStoreHelper.getSpeedUnits());
	}
	private void startPollingSpeedAndDistanceToThreat()
	{
		Logger.i(TAG, "startPollingSpeedAndDistanceToThreat");
		// The flag must be true before the first post, or the Runnable would return without
		// updating or re-posting.
		pollingSpeedAndDistance.set(true);
		postSpeedAndDistanceMessageHandler.post(runnable);
	}
	
	private void stopPollingSpeedAndDistanceToThreat()
	{
		Logger.i(TAG, "stopPollingSpeedAndDistanceToThreat");
		// Only clears the flag. The next pending run sees false and does not re-post, so the loop
		// ends within about a second.
		pollingSpeedAndDistance.set(false);
	}
	final Runnable runnable = new Runnable()
	{
		public void run() 
	    {
			// While polling is active, update the display and re-post this Runnable after 1 second.
			if(pollingSpeedAndDistance.get())
			{
				Logger.i(TAG, "postDelayed");
				updateSpeedAndDistance();
				postSpeedAndDistanceMessageHandler.postDelayed(this, 1 * 1000);
			}
	    }
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MemoryCleanup.unbinreferences(this, R.id.userReportedRootView);
		System.gc();
		// Balances the registration made in onCreate.
		LocalBroadcastManager.getInstance( CobraApplication.getAppContext() ).unregisterReceiver( mReceiver );
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// clean exit if back key pressed from this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.i(TAG, "KEYCODE_BACK");
			// exitAlertScreen already calls finish(), and super.onKeyDown still gets the back key
			// afterwards.
			exitAlertScreen();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		Logger.e(TAG, "CL: BroadcastReceiver: onNewIntent called");
		// The stored fields are replaced, then the layout is rebuilt so the title and icon show
		// the new type.
		GPSAlertType = intent.getExtras().getInt(AlertParameters.LBA_ALERT_TYPE.name());
		GPSAlertQualifier1 = intent.getExtras().getInt(AlertParameters.THREAT_QUALIFIER_1.name());
		GPSAlertQualifier2 = intent.getExtras().getInt(AlertParameters.THREAT_QUALIFIER_2.name());
		threatID = intent.getExtras().getInt(AlertParameters.THREAT_ID.name());
		latitude = intent.getExtras().getDouble(AlertParameters.LATITUDE.name());
		longitude = intent.getExtras().getDouble(AlertParameters.LONGITUDE.name());
		// The old views are released before initializeControl replaces them for the new alert.
		MemoryCleanup.unbinreferences(this, R.id.userReportedRootView);
		initializeControl();
		// initializeControl does not set the units label, so it is set again after the rebuild.
		txtMeasurement.setText(PersistentStoreHelper.getSpeedUnits());
	}
	private void updateSpeedAndDistance()
	{
		// The speed comes from the location manager's current fix, not from the intent.
		float speed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		Logger.i(TAG, "updateSpeedAndDistance " + speed);
		Boolean IsMetric = true;
		String measure;
		// Imperial is chosen only when the stored unit string equals the mph resource, ignoring
		// case. Any other value counts as metric.
		if(PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph)))
		{
			IsMetric = false;
		}
		int distance = CobraLocationManager.getInstance().getLBADistanceToThreat(IsMetric);
		if(IsMetric)
		{
			measure = getString(R.string.meters);
		}
		else
		{
			measure = getString(R.string.feet);
			// Example: an imperial result of 40 becomes 120 and is shown with the feet label.
			distance = distance*3;
		}
		// The polling path uses 135 as its cutoff, while updateDistance uses 30. A tripled value
		// of 120 therefore shows "now" here but a number there.
		if(distance > 135)
		{
			txtDistanceToThreat.setText(getString(R.string.threatIn) + Integer.toString(distance) + measure);
		}
		else
		{
			txtDistanceToThreat.setText(getString(R.string.now));
		}
		// The raw location speed is converted to the user's units by the utility.
		txtSpeedNearThreat.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(speed));
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		Logger.i(TAG, "onPause");
		((CobraApplication)CobraApplication.getAppContext()).setAppInBackground();
		WakeLockManager.getInstance().unRegisterDisableAutoLock();
		// Stops the loop so it does not keep updating views while the screen is paused.
		stopPollingSpeedAndDistanceToThreat();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// Refreshes the display once right away, even on BLE where no polling starts afterwards.
		updateSpeedAndDistance();
		txtMeasurement.setText(PersistentStoreHelper.getSpeedUnits());

		((CobraApplication) CobraApplication.getAppContext()).setAppInForeground();
		WakeLockManager.getInstance().registerDisableAutoLock();
		// On a BLE device the display changes after this only through LBA_DISTANCE_UPDATE
		// broadcasts.
		if(!BTManager.isBleDevice()){
			startPollingSpeedAndDistanceToThreat();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// **********************************************************************
	// Button Events
	// **********************************************************************
	// Generic listener for any button onClick event.
	private OnClickListener buttonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// *** Perform Cancel Action ***
			if (v == cancelButton) {
				exitAlertScreen();
			}
			// *** Perform Real Action ***
			else if (v == realButton) {

				// Threat types 64 and 999 are sent with 65 instead of 80. The seventh argument is 1
				// for "real" and 0 for "false". The screen stays open after either vote.
				if(GPSAlertType == 64 || GPSAlertType == 999)
				{
					// Only the seventh argument differs between real and false. Both votes reuse
					// the coordinates and threatID taken from the intent.
					TLTServerHelper.getInstance().ThreatVectorReport(latitude, longitude, latitude, longitude, 65, threatID, 1, 0, 0, 1, 2, 0, 0, "Android");
				}
				else
				{
					TLTServerHelper.getInstance().ThreatVectorReport(latitude, longitude, latitude, longitude, 80, threatID, 1, 0, 0, 1, 2, 0, 0, "Android");
				}
			}
			// *** Perform False Action ***
			else if (v == falseButton) {
				if(GPSAlertType == 64 || GPSAlertType == 999)
				{
					TLTServerHelper.getInstance().ThreatVectorReport(latitude, longitude, latitude, longitude, 65, threatID, 0, 0, 0, 1, 2, 0, 0, "Android");
				}
				else
				{
					TLTServerHelper.getInstance().ThreatVectorReport(latitude, longitude, latitude, longitude, 80, threatID, 0, 0, 0, 1, 2, 0, 0, "Android");
				}

			}
		}
	};
	/**
	 * Handles four actions. Distance updates go to updateDistance, THREAT_UPDATE sends a vote, and
	 * anything else closes the screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( final Context context, final Intent intent )
		{
			final String action = intent.getAction();
			Logger.i(TAG, "CL: BroadcastReceiver: action = " + action);
			Logger.e(TAG, "CL: BroadcastReceiver: action = " + action);
			if( action.equals( CobraInternalMessages.LBA_DISTANCE_UPDATE.name() ) )
			{
				Logger.e(TAG, "updateDistance :receive data ->"+intent.getExtras().getInt(AlertParameters.LBA_THREAT_DIST.name()));
				// The intent is captured as final, so the posted Runnable reads the same extras
				// later.
				updateUI.post(new Runnable() {
					@Override
					public void run() {
						updateDistance(intent);
					}
				});
			}
			else if (action.equals(CobraInternalMessages.THREAT_UPDATE.name()))
			{
				Logger.d(TAG, "updateDistance :THREAT_UPDATE");
				// A missing "user_vote" extra defaults to false and sends a false vote.
				boolean isUpVoted = intent.getBooleanExtra("user_vote", false);
				if(isUpVoted == true){
					if(GPSAlertType == 64 || GPSAlertType == 999)
					{
						TLTServerHelper.getInstance().ThreatVectorReport(latitude, longitude, latitude, longitude, 65, threatID, 1, 0, 0, 1, 2, 0, 0, "Android");
					}
					else
					{
						TLTServerHelper.getInstance().ThreatVectorReport(latitude, longitude, latitude, longitude, 80, threatID, 1, 0, 0, 1, 2, 0, 0, "Android");
					}				
					Logger.e(TAG, "updateDistance :THREAT_UPDATE if ");
				}else{
					Logger.e(TAG, "updateDistance :THREAT_UPDATE else ");
					if(GPSAlertType == 64 || GPSAlertType == 999)
					{
						TLTServerHelper.getInstance().ThreatVectorReport(latitude, longitude, latitude, longitude, 65, threatID, 0, 0, 0, 1, 2, 0, 0, "Android");
					}
					else
					{
						TLTServerHelper.getInstance().ThreatVectorReport(latitude, longitude, latitude, longitude, 80, threatID, 0, 0, 0, 1, 2, 0, 0, "Android");
					}				
				}
			}
			else
			{
				// Reached for FINISH_LBA_ALERT_DISPLAY or APP_EXIT. Setting the flag first stops a
				// later back or cancel from broadcasting CANCEL_LBA_ALERT.
				mAlertFinished = true;
				finish();
			}
		}
	};
	// set image based on GPS alert type.
	private void setImageData() {
		// Only type 64 changes the title and icon; every other type keeps the layout's defaults.
		if (GPSAlertType == 64) {
			if (GPSAlertQualifier1 == 1)
			{
				txtGPSAlertType.setText(getString(R.string.gps_alert_live_police));
				imgGPSAlertType.setBackgroundResource(R.drawable.police_icon_blue);
			} 
			else if (GPSAlertQualifier1 == 3)
			{
				txtGPSAlertType.setText(getString(R.string.gps_alert_caution_area));
				imgGPSAlertType.setBackgroundResource(R.drawable.caution_icon_blue);
			} 
			else if ( GPSAlertQualifier1 == 2)
			{
				// Qualifier2 values 2 and 3 give the same text and icon. Any other value leaves
				// the view unchanged.
				if ( GPSAlertQualifier2 == 1){
					txtGPSAlertType.setText(getString(R.string.gps_alert_red_light_camera));
					imgGPSAlertType.setBackgroundResource(R.drawable.photo_icon_blue);
				}else if ( GPSAlertQualifier2 == 2){
					txtGPSAlertType.setText(getString(R.string.gps_alert_speed_camera));
					imgGPSAlertType.setBackgroundResource(R.drawable.speed_icon_blue);
				}else if ( GPSAlertQualifier2 == 3){	
					txtGPSAlertType.setText(getString(R.string.gps_alert_speed_camera));
					imgGPSAlertType.setBackgroundResource(R.drawable.speed_icon_blue);
				}
			} 
			
		}
	}
	
	// exit this alert screen and send a cancel broadcast message.
	private void exitAlertScreen() {
		// The guard keeps repeated cancel or back presses from sending more than one broadcast.
		if (mAlertFinished == false) {
			mAlertFinished = true;
			Intent alertComplete = new Intent(CobraInternalMessages.CANCEL_LBA_ALERT.name());
			LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(alertComplete);
			finish();
		}
	}
	private void updateDistance(Intent i) {
		float speed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		Logger.e(TAG, "CL: BroadcastReceiver: updateDistance called");
		// The distance comes from the broadcast extra. A missing value reads as 0 and shows "now".
		int distance = i.getExtras().getInt(AlertParameters.LBA_THREAT_DIST.name());
		Logger.d(TAG, "updateDistance :"+distance);
		String measure;
		Boolean IsMetric = true;
		if(PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph)))
		{
			IsMetric = false;
		}
		if(IsMetric)
		{
			measure = getString(R.string.meters);
		}
		else
		{
			measure = getString(R.string.feet);
			// Tripled the same way as in the polling path, so the two methods stay in line apart
			// from their cutoffs.
			distance = distance*3;
		}
		// Example: a metric 31 shows the distance with the metres label, while 30 or less shows
		// "now".
		if(distance > 30)
		{
			txtDistanceToThreat.setText(getString(R.string.threatIn) + Integer.toString(distance) + measure);
		}
		else
		{
			txtDistanceToThreat.setText(getString(R.string.now));
		}
		txtSpeedNearThreat.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(speed));
	}
}
