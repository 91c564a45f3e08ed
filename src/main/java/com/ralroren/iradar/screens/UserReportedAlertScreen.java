/*
 * Shows a full-screen alert for a location-based threat passed in the launching intent, with the
 * threat's type label and icon, the distance to it and the current speed. Parameters read in
 * onCreate, and again in onNewIntent, fill fields that setImageData uses for the label and that
 * the real and false buttons use to send a vote with the threat ID and position. Distance and
 * speed are refreshed two ways: a handler loop that ticks once a second, started in onResume only
 * when BTManager.isBleDevice() is false and stopped in onPause, and LBA_DISTANCE_UPDATE local
 * broadcasts that carry a distance. The receiver registered in onCreate and removed in onDestroy
 * also turns THREAT_UPDATE messages into votes and closes the screen on the finish and exit
 * messages. Closing by back or cancel broadcasts CANCEL_LBA_ALERT at most once, guarded by
 * mAlertFinished.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.pokemon.Pokemon;
import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.LocationBasedUtilityMethods;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Alert screen for customized user reported alerts
 */
public class UserReportedAlertScreen extends Activity {

	private final String TAG = "UserReportedAlertScreen";

	// Polling
	// The Handler ensures that this happens on the main thread.
	Handler postSpeedAndDistanceMessageHandler = new Handler();
	/**
	 * Moves broadcast-driven distance updates onto the thread that built this activity, separately
	 * from the polling handler; both use the no-argument constructor, so each binds to the looper
	 * of the thread that constructs the activity.
	 */
	Handler updateUI = new Handler();
	/**
	 * Read by runnable on every tick; once it is false the next tick neither updates nor re-posts,
	 * so the loop ends within about a second. It is created in onCreate, before onResume can start
	 * the loop.
	 */
	private AtomicBoolean pollingSpeedAndDistance;

	/**
	 * Alert parameters from the intent: setImageData picks the label and icon from GPSAlertType
	 * and the two qualifiers, and every vote report sends threatID with latitude and longitude.
	 */
	private int GPSAlertType;
	private int GPSAlertQualifier1;
	private int GPSAlertQualifier2;
	private int threatID;
	private double latitude;
	private double longitude;

	// UI
	private ImageView imgGPSAlertType = null;
	private TextView txtGPSAlertType = null;
	private TextView txtDistanceToThreat = null;
	private TextView txtSpeedNearThreat = null;
	private TextView txtMeasurement = null;
	private Button cancelButton = null;
	private Button realButton = null;
	private Button falseButton = null;

	// Lifecycle
	private boolean mAlertFinished = false;

	// Refreshes speed and distance every second while polling is on
	final Runnable runnable = new Runnable() {
		public void run() {
			if (pollingSpeedAndDistance.get()) {
				Logger.i(TAG, "postDelayed");
				updateSpeedAndDistance();
				// Re-posting itself keeps the chain going. Stopping relies only on the flag and
				// not on removing callbacks, so a tick already queued still runs once and then
				// ends.
				postSpeedAndDistanceMessageHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Inflates the layout, rebinds every view field and click listener, then applies the type
	 * label and icon again. It runs from onCreate and after each configuration change, so view
	 * references taken anywhere else would point at a discarded view tree.
	 */
	private void initializeControl(){
		
		setContentView(R.layout.userreported);

		imgGPSAlertType = (ImageView)findViewById(R.id.imgGPSAlertType);
		txtGPSAlertType = (TextView)findViewById(R.id.txtGPSAlertType);
		txtDistanceToThreat = (TextView)findViewById(R.id.txtDistanceToThreat);
		txtSpeedNearThreat = (TextView)findViewById(R.id.txtCurrentSpeed);
		txtMeasurement = (TextView)findViewById(R.id.txtSpeedMeasurement);
		cancelButton = (Button)findViewById(R.id.gps_alert_cancel_button);
		cancelButton.setOnClickListener(buttonListener);
		realButton = (Button) findViewById(R.id.realid);
		realButton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.real_hover_x));
		realButton.setOnClickListener(buttonListener);
		falseButton = (Button) findViewById(R.id.falseid);
		falseButton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.falseicon_hover_x));
		falseButton.setOnClickListener(buttonListener);
		setImageData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		MemoryCleanup.unbinreferences(UserReportedAlertScreen.this, R.id.userReportedRootView);
		initializeControl();
	}
	
	
	// Life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Logger.e(TAG, "CL: BroadcastReceiver: onCreate called");

		// Get parameters
		GPSAlertType = (int) getIntent().getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
		// The intent must carry extras, since getExtras() is dereferenced directly. A missing int
		// key reads as 0, which setImageData matches to no type, so the layout's default label and
		// icon stay.
		GPSAlertQualifier1 = (int) getIntent().getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
		GPSAlertQualifier2 = (int) getIntent().getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
		threatID = (int) getIntent().getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
		latitude = (double) getIntent().getExtras().getDouble(ConstantCodes.AlertParameters.LATITUDE.name());
		longitude = (double) getIntent().getExtras().getDouble(ConstantCodes.AlertParameters.LONGITUDE.name());

		// Created before onResume can call startPollingSpeedAndDistanceToThreat, which sets it.
		pollingSpeedAndDistance = new AtomicBoolean(false);

		// UI
		initializeControl();
		
		// Register message receiver
		IntentFilter finishFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
		// One filter covers four actions and the receiver tells them apart by action.
		// FINISH_LBA_ALERT_DISPLAY and APP_EXIT both fall to its final branch, which closes the
		// screen.
		finishFilter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		finishFilter.addAction(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name());
		finishFilter.addAction(ConstantCodes.CobraInternalMessages.THREAT_UPDATE.name());
		LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).registerReceiver(mReceiver, finishFilter);

		//set measurement to be user set speed measurement
		txtMeasurement.setText(PersistentStoreHelper.getSpeedUnits());
	}

	/**
	 * The flag is set before posting, so the first tick, which runs on the next pass of the main
	 * loop rather than after a delay, finds polling on.
	 */
	private void startPollingSpeedAndDistanceToThreat() {
		Logger.i(TAG, "startPollingSpeedAndDistanceToThreat");

		pollingSpeedAndDistance.set(true);

		postSpeedAndDistanceMessageHandler.post(runnable);
	}

	private void stopPollingSpeedAndDistanceToThreat() {
		Logger.i(TAG, "stopPollingSpeedAndDistanceToThreat");

		pollingSpeedAndDistance.set(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MemoryCleanup.unbinreferences(UserReportedAlertScreen.this, R.id.userReportedRootView);
		System.gc();
		
		// Unregister message receiver
		LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the cancel broadcast and closes the screen, and the event still goes
		// on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back button cancels the alert and closes the screen
			Logger.i(TAG, "KEYCODE_BACK");
			exitAlertScreen();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.e(TAG, "CL: BroadcastReceiver: onNewIntent called");
		// Get parameters
		GPSAlertType = (int) intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
		// The stored fields change here, and the shown type text and icon are applied again
		// below, while the report buttons and votes use the new threatID and position.
		GPSAlertQualifier1 = (int) intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
		GPSAlertQualifier2 = (int) intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
		threatID = (int) intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
		latitude = (double) intent.getExtras().getDouble(ConstantCodes.AlertParameters.LATITUDE.name());
		longitude = (double) intent.getExtras().getDouble(ConstantCodes.AlertParameters.LONGITUDE.name());
		setImageData();
	}

	private void updateSpeedAndDistance() {
		// Speed is read from the location manager's current fix and converted to the user's units
		// for display.
		float currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
    	Logger.i(TAG, "updateSpeedAndDistance " + currentSpeed);

    	// Any speed-unit setting other than the mph string, compared case-insensitively, counts as
    	// metric: "MPH" shows yards, anything else shows meters.
    	Boolean inMeters = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.mph));
        String unit;
        if(inMeters){
        	unit = getString(R.string.meters);
        }else{
        	unit = getString(R.string.yards);
        }
                
    	// Here the distance comes from the location manager, in the unit chosen above, not from a
    	// broadcast.
    	int dist = CobraLocationManager.getInstance().getLBADistanceToThreat(inMeters);
        
    	// Distances of 25 or less show the "now" text. For example 26 shows threatIn + "26" + unit
    	// and 25 shows now; no separator is added around the number here.
    	if(dist>25){
    		txtDistanceToThreat.setText(getString(R.string.threatIn) + Integer.toString(dist) + unit);
    	}else{
			txtDistanceToThreat.setText(getString(R.string.now));
        }
    	
    	txtSpeedNearThreat.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed)); 
	}

	@Override
	protected void onPause() {
		super.onPause();

		Logger.i(TAG, "onPause");
		// Mark the app as running in the background
		((CobraApplication) CobraApplication.getAppContext()).setAppInBackground();

		// Unregister disable auto screen lock
		WakeLockManager.getInstance().unRegisterDisableAutoLock();

		// Stop the updating of distance and speed
		stopPollingSpeedAndDistanceToThreat();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");

		// One refresh happens right away, so the screen shows current values even when polling is
		// not started below.
		updateSpeedAndDistance();
		//set measurement to be user set speed measurement
		txtMeasurement.setText(PersistentStoreHelper.getSpeedUnits());
		
		// Mark the app as running in the foreground
		((CobraApplication) CobraApplication.getAppContext()).setAppInForeground();

		// Register disable auto screen lock
		WakeLockManager.getInstance().registerDisableAutoLock();

		if(!BTManager.isBleDevice())  //start live update of speed and pole distance if not bluetooth device
			startPollingSpeedAndDistanceToThreat();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics session tracking, paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	// Set the alert type text and icon
	private void setImageData(){
		// With GPSAlertType 64, qualifier1 of 1, 3 or 2 picks police, caution or camera. For
		// camera, qualifier2 of 1 picks red-light and any other value picks speed camera.
		// Qualifier1 of 999 looks up a Pokemon by qualifier2. A GPSAlertType of 999 looks up a
		// Pokemon by qualifier1. Any other combination leaves the label and icon as they were.
		if (GPSAlertType == 64)
		{	
			if(GPSAlertQualifier1 == 1)
			{
				txtGPSAlertType.setText(getString(R.string.gps_alert_live_police));
				imgGPSAlertType.setBackgroundResource(R.drawable.police_icon_blue);
			}
			else if (GPSAlertQualifier1 == 3)
			{
				txtGPSAlertType.setText(getString(R.string.gps_alert_caution_area));
				imgGPSAlertType.setBackgroundResource(R.drawable.caution_icon_blue);
			}
			else if (GPSAlertQualifier1 == 2)
			{
				if(GPSAlertQualifier2 == 1)
				{
					txtGPSAlertType.setText(getString(R.string.gps_alert_red_light_camera));
					imgGPSAlertType.setBackgroundResource(R.drawable.photo_icon_blue);
				}
				else if(GPSAlertQualifier2 == 2)
				{
					txtGPSAlertType.setText(getString(R.string.gps_alert_speed_camera));
					imgGPSAlertType.setBackgroundResource(R.drawable.speed_icon_blue);
				}
				else
				{
					txtGPSAlertType.setText(getString(R.string.gps_alert_speed_camera));
					imgGPSAlertType.setBackgroundResource(R.drawable.speed_icon_blue);
				}
			}
			else if (GPSAlertQualifier1 == 999) 
			{
				// The lookup result is dereferenced directly, so qualifier2 must be an id the
				// manager knows.
				Pokemon p1 = PokemonManager.getInstance().getPokemon(GPSAlertQualifier2);
				txtGPSAlertType.setText(p1.getName());
				imgGPSAlertType.setBackgroundResource(p1.getIconRid());
			}
		}else if (GPSAlertType == 999){
			
			Pokemon p1 = PokemonManager.getInstance().getPokemon(GPSAlertQualifier1);
			txtGPSAlertType.setText(p1.getName());
			imgGPSAlertType.setBackgroundResource(p1.getIconRid());
		}
	}
	
	/**
	 * Back and cancel can both lead here; the guard keeps CANCEL_LBA_ALERT to one broadcast per
	 * screen. A finish broadcast also sets the flag, so a screen closed that way sends none.
	 */
	private void exitAlertScreen() {
		// Cancel the alert only once
		if(!mAlertFinished) {
			mAlertFinished = true;
			
			// Cancel the alert
			Intent alertIntent = new Intent(ConstantCodes.CobraInternalMessages.CANCEL_LBA_ALERT.name());
			LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).sendBroadcast(alertIntent);

			// Close the alert
			finish();
		}
	}
	/**
	 * Uses the same display rules as updateSpeedAndDistance, but the distance is the broadcast's
	 * LBA_THREAT_DIST extra, shown with the chosen unit appended and no conversion. A missing
	 * extra reads as 0 and shows "now".
	 */
	private void updateDistance(Intent i){
		float currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		Logger.e(TAG, "CL: BroadcastReceiver: updateDistance called");
		Bundle intentExtras = i.getExtras();
		int dist = intentExtras.getInt(ConstantCodes.AlertParameters.LBA_THREAT_DIST.name());
		Logger.d(TAG, "updateDistance :" + dist);
		Boolean inMeters = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.mph));
        String unit;
        if(inMeters){
        	unit = getString(R.string.meters);
        }else{
        	unit = getString(R.string.yards);
        }

    	if(dist>25){
    		txtDistanceToThreat.setText(getString(R.string.threatIn) + Integer.toString(dist) + unit);
    	}else{
			txtDistanceToThreat.setText(getString(R.string.now));
        }
    	txtSpeedNearThreat.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
    	
	}
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clicks are told apart by identity against the stored button fields, which
			// initializeControl refreshes after each re-inflation.
			if(v == cancelButton) {
				exitAlertScreen();
			}
			else if (v == realButton) {
				// The real and false votes differ only in the seventh argument, 1 for real and 0
				// for false. The threat position is passed twice and the other numbers are fixed.
				TLTServerHelper.getInstance().ThreatVectorReport(latitude,longitude, latitude, longitude, 65, threatID, 1, 0, 0, 1, 2);
			}
			else if (v == falseButton) {
				TLTServerHelper.getInstance().ThreatVectorReport(latitude,longitude, latitude, longitude, 65, threatID, 0, 0, 0, 1, 2);
			}
		};
	}; 
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "CL: BroadcastReceiver: action = " + action);
			
			Logger.e(TAG, "CL: BroadcastReceiver: action = " + action);
			if (action.equals(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name())) {
			 Bundle intentExtras = intent.getExtras();
			 int dist = intentExtras.getInt(ConstantCodes.AlertParameters.LBA_THREAT_DIST.name());
			 Logger.e(TAG, "updateDistance :receive data ->" + dist);
			 // The view update is posted through updateUI rather than done inline. The final
			 // intent parameter is captured, so updateDistance reads the same extras.
			 updateUI.post(new Runnable(){
				public void run() {
					
					updateDistance(intent);
					}
				});
			} 
			else if(action.equals(ConstantCodes.CobraInternalMessages.THREAT_UPDATE.name())){
				Logger.d(TAG, "updateDistance :THREAT_UPDATE");
				// The user_vote extra, false when absent, chooses between the same real and false
				// reports the buttons send, using this screen's current threatID and position.
				if(intent.getBooleanExtra("user_vote",false))
				{
					TLTServerHelper.getInstance().ThreatVectorReport(latitude,longitude, latitude, longitude, 65, threatID, 1, 0, 0, 1, 2);
					Logger.e(TAG, "updateDistance :THREAT_UPDATE if ");
				}
				else
				{
					Logger.e(TAG, "updateDistance :THREAT_UPDATE else ");
					TLTServerHelper.getInstance().ThreatVectorReport(latitude,longitude, latitude, longitude, 65, threatID, 0, 0, 0, 1, 2);
				}
			
			}
			else {
				// FINISH_LBA_ALERT_DISPLAY and APP_EXIT close the screen without sending
				// CANCEL_LBA_ALERT. Setting the flag first stops a later back press from sending
				// it.
				mAlertFinished = true;
				finish();	
			}
			
		}
	};
}
