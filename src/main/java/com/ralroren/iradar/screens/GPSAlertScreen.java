/*
 * Shows a full-screen location-based alert with a threat category and zone icon, the current speed
 * and the distance to the threat. onCreate and onNewIntent read the type and zone from the intent
 * extras, and setImageData turns them into text and an image and refreshes speed and distance.
 * Distance updates arrive two ways. For non-BLE devices a one-second polling loop runs between
 * onResume and onPause, and an LBA_DISTANCE_UPDATE local broadcast carries the distance in its
 * extras. Any other registered broadcast closes the screen, while cancel or back sends
 * CANCEL_LBA_ALERT at most once.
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
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.LocationBasedUtilityMethods;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.atomic.AtomicBoolean;

public class GPSAlertScreen extends Activity {

	private final String TAG = "GPSAlertScreen";
		
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the activity.
	 */
	Handler postSpeedAndDistanceMessageHandler = new Handler();
	
	/**
	 * Moves distance broadcasts onto that same thread before they touch views.
	 */
	Handler updateUI = new Handler(); 
	
	private int GPSAlertType;

	private int GPSAlertTypeZone;
	
	/**
	 * The runnable reposts itself only while this is true, so clearing it ends the loop at the
	 * next tick.
	 */
	private AtomicBoolean pollingSpeedAndDistance;
	
	private ImageView imgGPSAlertType = null;

	private TextView txtGPSAlertType = null;

	private TextView txtGPSAlertSpeed = null;
	
	private TextView txtGpsSpeedUnit = null;

	private TextView txtDistanceToThreat = null;

	private Button cancelButton = null;
	
	/**
	 * Set by both exit paths so the cancel broadcast goes out at most once, and never after a
	 * broadcast has already closed the screen.
	 */
	private boolean mAlertFinished = false;
	
	/**
	 * Each tick refreshes the views and reschedules itself 1000 ms later.
	 */
	final Runnable runnable = new Runnable() {
	    public void run() {
	    	if(pollingSpeedAndDistance.get()){
	    		Logger.i(TAG, "postDelayed");
	            updateSpeedAndDistance(); 
	            postSpeedAndDistanceMessageHandler.postDelayed(this, 1000);
	    	}
	    }
	};
	
	private void initializeControl() {
		setContentView(R.layout.gpsalert);

		imgGPSAlertType = (ImageView)findViewById(R.id.imgGPSAlertType);
		txtGPSAlertType = (TextView)findViewById(R.id.txtGPSAlertType);
		
		txtGpsSpeedUnit = (TextView)findViewById(R.id.txtGPSAlertSpeedUnit);
		
		txtDistanceToThreat = (TextView)findViewById(R.id.txtDistanceToThreat);
		txtGPSAlertSpeed = (TextView)findViewById(R.id.txtGPSAlertSpeed);
		
		cancelButton = (Button) findViewById(R.id.gps_alert_cancel_button);
		cancelButton.setOnClickListener(buttonListener);
		
		// Also fills speed and distance, so the views have values before polling begins.
		setImageData();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The old views are unbound and the layout is inflated again. setImageData reapplies the
		// stored type and zone.
		MemoryCleanup.unbinreferences(this, R.id.gpsAlertRootView);
		
		// rebuild the layout for the new configuration
		initializeControl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.e(TAG, "CL: BroadcastReceiver: onCreate called");
		
		// Bundle.getInt gives 0 for a missing key. 0 matches no case in setImageData, so the
		// layout's default text and image stay.
		GPSAlertType = (int) getIntent().getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
		GPSAlertTypeZone = (int) getIntent().getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
		
		pollingSpeedAndDistance = new AtomicBoolean(false);
		
		initializeControl();
		
		IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name());

		
		// This application-context manager is also used for unregistering in onDestroy and for
		// sending in exitAlertScreen.
		LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).
				     registerReceiver(mReceiver, intentFilter);

	}

	private void startPollingSpeedAndDistanceToThreat(){
		Logger.i(TAG, "startPollingSpeedAndDistanceToThreat");
		pollingSpeedAndDistance.set(true);
		// Runs the first tick on the next turn of the handler's loop.
		postSpeedAndDistanceMessageHandler.post(runnable);
	}
	
	private void stopPollingSpeedAndDistanceToThreat(){
		Logger.i(TAG, "stopPollingSpeedAndDistanceToThreat");
		pollingSpeedAndDistance.set(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MemoryCleanup.unbinreferences(this, R.id.gpsAlertRootView);
		
		System.gc();
		
		LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).
							  unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Logger.e(TAG, "CL: BroadcastReceiver: onNewIntent called");
		// A new alert reusing this instance replaces the type and zone and redraws them. The
		// receiver and the polling state are left as they are.
		GPSAlertType = (int) intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
		GPSAlertTypeZone = (int) intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
		
		setImageData();		

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		((CobraApplication) CobraApplication.getAppContext()).setAppInBackground();
		WakeLockManager.getInstance().unRegisterDisableAutoLock();
		stopPollingSpeedAndDistanceToThreat();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a unit change made in settings shows up.
		txtGpsSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
		((CobraApplication) CobraApplication.getAppContext()).setAppInForeground();
		WakeLockManager.getInstance().registerDisableAutoLock();
		// BLE devices get no polling, so for them distance changes only through broadcasts or
		// setImageData.
		if(!BTManager.isBleDevice()){
			startPollingSpeedAndDistanceToThreat();		
		}
	}
	
	private void setImageData(){
		// Types fall into three groups, each with its own label. Zones 1, 2 and 3 pick green,
		// orange and red, and any other zone keeps the previous background. For example, type 10
		// with zone 3 shows the speed trap label on the red image. An unknown type changes neither
		// text nor image.
		switch (GPSAlertType) {
		case 1:
		case 2:
		case 3:
		case 15:
		case 16:
		case 22:
		case 24:
			txtGPSAlertType.setText(getString(R.string.gps_alert_photo_enforce));
			if(GPSAlertTypeZone == 1){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_photo_enforce_green);
			} else if (GPSAlertTypeZone == 2){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_photo_enforce_orange);
			} else if (GPSAlertTypeZone == 3){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_photo_enforce_red);
			}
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
			txtGPSAlertType.setText(getString(R.string.gps_alert_caution_area));
			if(GPSAlertTypeZone == 1){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_caution_area_green);
			} else if (GPSAlertTypeZone == 2){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_caution_area_orange);
			} else if (GPSAlertTypeZone == 3){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_caution_area_red);
			}
			break;
		case 10:
		case 11:
		case 13:
		case 28:
			txtGPSAlertType.setText(getString(R.string.gps_alert_speed_trap));
			if(GPSAlertTypeZone == 1){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_speed_trap_green);
			} else if (GPSAlertTypeZone == 2){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_speed_trap_orange);
			} else if (GPSAlertTypeZone == 3){
				imgGPSAlertType.setBackgroundResource(R.drawable.gps_alert_speed_trap_red);
			}

			break;
		default:
			break;
		}
		
		updateSpeedAndDistance();
	}

	private void updateSpeedAndDistance(){
		String unit;
		float currentSpeedfloat = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		Logger.i(TAG, "updateSpeedAndDistance : currentSpeedfloat :" + currentSpeedfloat);

		// Any unit setting other than the mph string counts as metric and shows meters, while mph
		// shows yards. The same flag asks the location manager for the distance in the matching
		// unit.
		Boolean inMeters = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.mph));
		
		if(inMeters){
			unit = getString(R.string.meters);
		} else
			unit = getString(R.string.yards);

		int dist = CobraLocationManager.getInstance().getLBADistanceToThreat(inMeters);
		
		// 25 or less shows the "now" text. A distance of 30 shows threatIn followed by "30" and
		// the unit, and 25 shows "now".
		if(dist > 25)
			txtDistanceToThreat.setText(getString(R.string.threatIn) + Integer.toString(dist) + unit);
		else
			txtDistanceToThreat.setText(getString(R.string.now));
			
		txtGPSAlertSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeedfloat));
	}

	private View.OnClickListener buttonListener = new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	       if(v == cancelButton) {
	    	   exitAlertScreen();
	       	}
	    }
	};

	/**
	 * Same display rule as updateSpeedAndDistance, but the distance comes from the broadcast's
	 * LBA_THREAT_DIST extra. A missing extra gives 0, which shows "now".
	 */
	private void updateDistance(Intent i){

		Logger.i(TAG, "updateDistance");
		Logger.e(TAG, "CL: BroadcastReceiver: updateDistance called");
		String unit;

		float currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		Bundle intentExtras = i.getExtras();
		int dist = (int) intentExtras.getInt(ConstantCodes.AlertParameters.LBA_THREAT_DIST.name());
		
		Boolean inMeters = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(((CobraApplication) CobraApplication.getAppContext()).getString(R.string.mph));
		
		if(inMeters){
			unit = getString(R.string.meters);
		} else
			unit = getString(R.string.yards);

		if(dist > 25)
			txtDistanceToThreat.setText(getString(R.string.threatIn) + Integer.toString(dist) + unit);
		else
			txtDistanceToThreat.setText(getString(R.string.now));
			
		txtGPSAlertSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
		
	}
	
    @Override
    protected void onStart() {
         super.onStart();
         
         EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
          super.onStop();
          
          EasyTracker.getInstance().activityStop(this);
    }
    
	// receives distance updates; any other registered message closes the alert
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			Logger.i(TAG, "CL: BroadcastReceiver: action = " + action);
			Logger.e(TAG, "CL: BroadcastReceiver: action = " + action);
			// Posting through updateUI runs updateDistance on the handler's thread. The else
			// branch covers FINISH_LBA_ALERT_DISPLAY and APP_EXIT, and sets the flag so
			// exitAlertScreen will not send a cancel.
			if (action.equals(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name())) {
				updateUI.post(new Runnable(){
					public void run() {
					updateDistance(arg1);
					}
				});
			} else {
				mAlertFinished = true;
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Sends the cancel, then still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.i(TAG, "KEYCODE_BACK");
			exitAlertScreen();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void exitAlertScreen() {
		// A second press, or a press after a broadcast has closed the screen, does nothing.
		if (!mAlertFinished) {
			mAlertFinished = true;
	 	   Intent alertIntent = new Intent(ConstantCodes.CobraInternalMessages.CANCEL_LBA_ALERT.name());
		   LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext()).
		   			sendBroadcast(alertIntent);
		   finish();
		}	
	}
}
