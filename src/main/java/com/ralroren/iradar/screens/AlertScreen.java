/*
 * Shows one detector alert full-screen, filling its title, icon, frequency and signal-strength
 * views from the alert type, strength and optional frequency carried by the launching intent, and
 * refreshes them when a later intent reaches the running screen. While resumed, a handler loop
 * reads the current location once a second and shows the speed, except for the alert types that
 * hide speed. Two report buttons update the threat validity and recolour the circle, the sound
 * button flips a mute flag and writes a command packet to the connected detector, and cancel or
 * back closes the screen. A local broadcast receiver registered in onCreate and removed in
 * onDestroy closes the screen on exit or finish messages and mirrors mute changes reported from
 * elsewhere. The mute flag is static, so every instance shares it, and onCreate resets it.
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
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.ThreatManager.Threat;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.LocationBasedUtilityMethods;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.atomic.AtomicBoolean;

public class AlertScreen extends Activity
{
	private static final String TAG = "AlertScreen";

	/**
	 * Static, so the mute state is shared by every instance of this screen; onCreate sets it
	 * false, and the sound button, setSoundBtn and the receiver's mute branch read or flip it.
	 */
	private static final AtomicBoolean isMuteOn = new AtomicBoolean (false);
	/**
	 * Guards the once-a-second speed loop: created in onCreate, set true by startPollingSpeed and
	 * false by stopPollingSpeed or for the alert types without speed; the runnable posts itself
	 * again only while it is true.
	 */
	private AtomicBoolean pollingSpeed;
	Handler postSpeedMessageHandler = new Handler();

	private TextView txtAlertTitle = null;
	private TextView txtAlertDetail = null;
	private TextView txtSignalStrength = null;
	private ImageView imgSignalStrength = null;
	private TextView txtLaserBand = null;
	private TextView txtSpeed = null;
	private TextView txtSpeedUnit = null;

	private Button btnSound			= null;
	private Button btnTrue			= null;
	private Button btnFalse			= null;
	private Button btnCancel		= null;

	private ImageView imgAlerts = null;
	private ImageView imgCircle = null;

	/**
	 * Holds the value read from the intent, except that setAlertType may overwrite 73 with 76; a
	 * missing extra reads as 0 and falls to the default display case.
	 */
	private int alertType = 0;
	/**
	 * Matched in setSignalStrength against 48 to 53; any other value leaves the strength text
	 * visible but unchanged.
	 */
	private int signalStrength = 0;
	/**
	 * Overwritten only when the intent carries a frequency extra, so a later intent without one
	 * keeps the earlier value; 0 means no frequency line is shown.
	 */
	private float alertFrequency = 0;

	/**
	 * Read once in onCreate and shown by initializeControl until the polling loop writes the speed
	 * text.
	 */
	private float currentSpeed = 0;

	private CobraApplication mainApp = null;

	/**
	 * Set once the screen is closing, whether by the receiver or by exitAlertScreen, so
	 * exitAlertScreen sends its cancel broadcast at most once.
	 */
	private boolean mAlertFinished = false;
	
	/**
	 * Runs on the main thread through postSpeedMessageHandler; each run refreshes the speed and
	 * posts itself again 1000 ms later, so the loop ends at the first run after pollingSpeed turns
	 * false. A callback already queued when polling stops still runs once and then does nothing.
	 */
	final Runnable runnable = new Runnable()
	{
		public void run() {
			if (pollingSpeed.get() == true)
			{
				Logger.i(TAG, "postDelayed");
				updateSpeed();
				postSpeedMessageHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Set when the user taps the sound button while connected; the next MUTE_ALERT_RCVD broadcast
	 * only clears it, so that broadcast does not flip the icon a second time after the tap.
	 */
	private boolean mSoundBtnUpdated = false;

	/**
	 * One listener serves all four buttons and tells them apart by comparing the view with the
	 * fields bound in initializeControl, which also attaches this listener again whenever the
	 * views are rebound.
	 */
	private View.OnClickListener buttonClickListner = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(v == btnTrue) {

				//Report the validated threat to the TLT server
				Threat.UpdateRadarValidity(68);
				Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
				// The threat report needs a position; with no location fix the validity update and
				// the red circle still happen, but nothing is reported.
				if (curLoc != null)
				{
					// The same latitude and longitude are passed as both coordinate pairs.
					TLTServerHelper.getInstance().ThreatVectorReport(
							curLoc.getLatitude() , curLoc.getLongitude(), 
							curLoc.getLatitude(),curLoc.getLongitude() , 
							64, 1, 0, 0, 0, 1, 2);
				}
				//Mark as validated
				imgCircle.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.alert_circle_red));				
			}
			else if(v == btnFalse) {
				Toast.makeText(AlertScreen.this, getString(R.string.user_report_accepted), Toast.LENGTH_SHORT).show();
				Threat.UpdateRadarValidity(67);
				//Mark as validated
				imgCircle.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.alert_circle_blue));				
				//Send the mute command to the detector
				if(BTData.isDeviceConnected())
				{
					byte[] muteAlertPacket = PacketProcessing.constructCommandModePacket(77, 0);
					BTManager.getInstance().write(muteAlertPacket);
				}
			}
			else if (v == btnSound)
			{
				// Without a connection the tap does nothing: neither the icon nor the mute flag
				// changes.
				if(BTData.isDeviceConnected())
				{					
					if (isMuteOn.get() == true)
					{
						Logger.i(TAG, "sound ON");
						btnSound.setBackgroundResource(R.drawable.sound_on);
						isMuteOn.set(false);
					}
					else
					{
						Logger.i(TAG, "sound OFF");
						btnSound.setBackgroundResource(R.drawable.sound_mute);
						isMuteOn.set(true);
					}

					// update mute state done, move to next use case
					mSoundBtnUpdated = true;

					// The same packet is sent whether muting or unmuting; the local flag only
					// decides which icon is shown.
					byte[] muteAlertPacket = PacketProcessing.constructCommandModePacket(77, 0);
					BTManager.getInstance().write(muteAlertPacket);
				}

			}
			else if (v == btnCancel)
			{
				exitAlertScreen();
			}
		}
	};

	/**
	 * Keeps the previous speed text when there is no location; otherwise converts the location's
	 * speed with getSpeedInUserSetUnits.
	 */
	private void updateSpeed(){
		Logger.i(TAG, "updateSpeed");		

		Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
		if (curLoc == null)
		{
			return;
		}
		// This local hides the field of the same name, so the field keeps the onCreate value,
		// which initializeControl shows again after a rebuild until the next poll.
		float currentSpeed = curLoc.getSpeed();
		
		txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
	}

	/**
	 * Makes the icon match isMuteOn after the views are rebuilt; while disconnected the layout's
	 * own background stays.
	 */
	private void setSoundBtn()
	{
		if(BTData.isDeviceConnected())
		{
			if (isMuteOn.get() == true)
			{
				btnSound.setBackgroundResource(R.drawable.sound_mute);
			}
			else
			{
				btnSound.setBackgroundResource(R.drawable.sound_on);

			}
		}
	}

	/**
	 * Inflates the layout afresh and rebinds every view field, so it must run before any view is
	 * touched; onCreate, onConfigurationChanged and onNewIntent (when the alert type changes) call
	 * it, and it ends by applying the alert type and sound icon to the new views.
	 */
	private void initializeControl()
	{
		Logger.i(TAG, "CL: initializeControl");
		setContentView(R.layout.alert);

		txtAlertTitle = (TextView)findViewById(R.id.txtAlertTitle);
		txtAlertDetail = (TextView)findViewById(R.id.txtAlertDetails);
		imgSignalStrength = (ImageView)findViewById(R.id.imgSignalStrength);
		txtSignalStrength = (TextView)findViewById(R.id.txtSignalStrength);

		txtLaserBand = (TextView)findViewById(R.id.txtLaserBand);
		txtSpeed = (TextView)findViewById(R.id.txtSpeed);
		txtSpeedUnit = (TextView)findViewById(R.id.txtUnit);

		btnSound = (Button)findViewById(R.id.btnSound);
		btnTrue = (Button)findViewById(R.id.btnTrue);
		btnFalse = (Button)findViewById(R.id.btnFalse);
		btnCancel = (Button)findViewById(R.id.alert_cancel_button);

		btnTrue.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.real_hover_x_alert));
		btnFalse.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.falseicon_hover_x_alert));

		btnTrue.setOnClickListener(buttonClickListner);
		btnFalse.setOnClickListener(buttonClickListner);
		btnSound.setOnClickListener(buttonClickListner);
		btnCancel.setOnClickListener(buttonClickListner);

		imgAlerts = (ImageView)findViewById(R.id.imgAlerts);
		imgCircle = (ImageView)findViewById(R.id.imgCircle);

		txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
		txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());

		// Must follow the findViewById calls, since every case in setAlertType writes to these
		// views.
		setAlertType();
		setSoundBtn();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		//Config change GUI all gui objects need to be reinitialized
		super.onConfigurationChanged(newConfig);
		// Releases the old view tree before initializeControl inflates a new one for the new
		// configuration, so the alert display survives without the activity being recreated.
		MemoryCleanup.unbinreferences(this, R.id.alertRootView);
		initializeControl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Reads the type, strength and frequency first, because initializeControl lays out the
		// screen from them.
		getExtraInformationFromIntent(intent);

		Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
		if (curLoc != null)
		{
			currentSpeed = curLoc.getSpeed();
		}

		mainApp = (CobraApplication)CobraApplication.getAppContext();

		// Created here, before onResume can call startPollingSpeed, which dereferences it.
		pollingSpeed = new AtomicBoolean(false);
		// Each new screen starts unmuted, whatever an earlier screen left in the static flag.
		isMuteOn.set(false);

		initializeControl();

		//Register for app exit, alert finish and mute broadcasts
		IntentFilter finishFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		finishFilter.addAction(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
		finishFilter.addAction(ConstantCodes.CobraInternalMessages.MUTE_ALERT_RCVD.name());
		// Registered on the application context's local broadcast manager; onDestroy unregisters
		// it through the same mainApp.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, finishFilter);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Undoes the registration from onCreate so the receiver cannot call finish or touch views
		// of a destroyed screen.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.alertRootView);
		System.gc();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (action.equals(ConstantCodes.CobraInternalMessages.MUTE_ALERT_RCVD.name()))
			{
				// Example: connected and unmuted, the user taps sound, so the icon shows mute,
				// isMuteOn becomes true and mSoundBtnUpdated true; the following broadcast only
				// clears mSoundBtnUpdated, and a later one flips the icon to on and isMuteOn to
				// false.
				if(BTData.isDeviceConnected())
				{
					//If sound button has been updated just now, and we received this broadcast again,
					//we are done with the use case, ignore the unmute packet here and wait for next button event
					if (mSoundBtnUpdated)
					{
						mSoundBtnUpdated = false;
					}
					else if (isMuteOn.get() == true)
					{
						Logger.i(TAG, "sound ON");
						btnSound.setBackgroundResource(R.drawable.sound_on);
						isMuteOn.set(false);
					}
					else
					{
						Logger.i(TAG, "sound OFF");
						btnSound.setBackgroundResource(R.drawable.sound_mute);
						isMuteOn.set(true);
					}
				}
			}
			else if (action.equals(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name()))
			{
				mAlertFinished = true;
				finish();
			}
			else
			{
				mAlertFinished = true;
				finish();
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent)
	{
		Logger.i(TAG, "CL: onNewIntent");
		super.onNewIntent(intent);
		// Holds the value after any 73 to 76 swap by setAlertType, so on an isiRadOther device a
		// repeated intent carrying 73 compares 76 with 73 and rebuilds the whole layout.
		int oldAlertType = alertType;
		getExtraInformationFromIntent(intent);

		if (oldAlertType != alertType)
		{
			initializeControl();
		}
		else
		{
			// With an unchanged type only the strength bars are refreshed; a new frequency from
			// the intent is not shown on this path.
			setSignalStrength();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		((CobraApplication)CobraApplication.getAppContext()).setAppInBackground();

		//Cancel our auto lock disable request since main app is now at background
		WakeLockManager.getInstance().unRegisterDisableAutoLock();

		//Stop the thread that gets speed
		stopPollingSpeed();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		((CobraApplication)CobraApplication.getAppContext()).setAppInForeground();

		//Signal we do not want auto lock since main app is now at foreground
		WakeLockManager.getInstance().registerDisableAutoLock();

		//Start the thread that gets speed
		startPollingSpeed();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes through exitAlertScreen, so the cancel broadcast is sent; the key is still
		// passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Logger.i(TAG, "KEYCODE_BACK");
			exitAlertScreen();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startPollingSpeed()
	{
		Logger.i(TAG, "startPollingSpeed");				
		//No speed display for emergency vehicle, road hazard, train and ProLaser III alerts
		if (alertType == 69 
				|| alertType == 79 
				|| alertType == 82 
				|| alertType == 71)
		{
			pollingSpeed.set(false);
		}
		else if (pollingSpeed.get() == false){
			pollingSpeed.set(true);

			postSpeedMessageHandler.post(runnable);
		}
	}

	private void stopPollingSpeed()
	{
		Logger.i(TAG, "stopPollingSpeed");
		pollingSpeed.set(false);
	}

	/**
	 * Hides the strength and speed views for alert types that show neither; called by the cases
	 * 71, 69, 79 and 82.
	 */
	private void setUiElementsVisibility()
	{
		imgSignalStrength.setVisibility(View.GONE);
		txtSignalStrength.setVisibility(View.GONE);
		txtSpeedUnit.setVisibility(View.GONE);
		txtSpeed.setVisibility(View.GONE);
	}

	private void setAlertType()
	{
		Logger.i(TAG, "CL: alertType = " + alertType);
		//Show a 2020 alert as a speed laser alert
		if (DetectorData.isiRadOther() && (alertType == 73))
		{
			alertType = 76;	
		}

		// The cases 65, 88, 75 and 85 show a title, an optional frequency line and the strength
		// bars; the cases that show laser_g hide the title and name the alert in txtLaserBand; 69,
		// 79, 82 and 71 also hide the strength and speed views.
		switch (alertType)
		{
		case 86:
			txtAlertDetail.setVisibility(View.INVISIBLE);
			Logger.i(TAG, "CL: txtAlertTitle.setText = " + getString(R.string.vg2_alert));
			imgAlerts.setVisibility(View.GONE);
			txtAlertTitle.setText(getString(R.string.vg2_alert));
			txtSignalStrength.setVisibility(View.GONE);
			imgSignalStrength.setVisibility(View.GONE);
			txtLaserBand.setText("");
			break;

		case 98:
			txtAlertDetail.setVisibility(View.INVISIBLE);
			Logger.i(TAG, "CL: txtAlertTitle.setText = " + getString(R.string.spector_alert));
			imgAlerts.setVisibility(View.GONE);
			txtAlertTitle.setText(getString(R.string.spector_alert));
			txtSignalStrength.setVisibility(View.GONE);
			imgSignalStrength.setVisibility(View.GONE);
			txtLaserBand.setText("");
			break;

		case 80:
			Logger.i(TAG, "CL: txtAlertTitle.setText = " + getString(R.string.pop_alert));
			txtAlertTitle.setText(getString(R.string.pop_alert));
			// Float.toString formats the value, so 24.125f is shown as "24.125 GHz".
			if(alertFrequency!=0){
				txtAlertDetail.setText(java.lang.Float.toString(alertFrequency)+ " GHz");
			} else{
				txtAlertDetail.setVisibility(View.INVISIBLE);
			}
			txtAlertDetail.setVisibility(View.INVISIBLE);
			imgAlerts.setVisibility(View.GONE);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText("");
			break;

		case 81:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_STALKER_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText(getString(R.string.stalker_alert));
			break;

		case 66:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_PROLASER_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText(getString(R.string.prolaser_alert));
			break;

		case 83:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_LISD_LASER_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText(getString(R.string.lisd_alert));
			break;

		case 74:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_ULTRALATE_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText(getString(R.string.ultralyte_alert));
			break;

		case 77:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_AMATA_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText(getString(R.string.amata_alert));
			break;

		case 115:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_STRELKA_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText(getString(R.string.K_Pulse));
			break;

		case 87:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_VOLTAGE_WARNING_ALERT setBackgroundResource = R.drawable.vw_r");
			txtAlertTitle.setVisibility(View.GONE);
			// Only the title and image change here; every other view stays as the layout was
			// inflated or as earlier calls left it.
			imgAlerts.setBackgroundResource(R.drawable.vw_r);
			break;

		case 71:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_PROLASER_III_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			setUiElementsVisibility();
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			txtLaserBand.setText(getString(R.string.prolaser_III_alert));
			break;

		case 76:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_SPEED_LASER_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText(getString(R.string.laser_alert));
			break;

		case 73:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_2020_ALERT setBackgroundResource = R.drawable.laser_g");
			txtAlertTitle.setVisibility(View.GONE);
			imgAlerts.setBackgroundResource(R.drawable.laser_g);
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
			txtLaserBand.setText(getString(R.string.twentytwenty_alert));
			break;

		case 69:
			Logger.i(TAG, "CL: setBackgroundResource = R.drawable.ev_g");
			txtAlertTitle.setVisibility(View.GONE);
			txtAlertDetail.setVisibility(View.GONE);
			setUiElementsVisibility();
			imgAlerts.setBackgroundResource(R.drawable.ev_g);
			txtLaserBand.setText(getString(R.string.emergency_vehicle));
			break;

		case 79:
			Logger.i(TAG, "CL: setBackgroundResource = (R.drawable.rh_green");
			txtAlertTitle.setVisibility(View.GONE);
			txtAlertDetail.setVisibility(View.GONE);
			setUiElementsVisibility();
			imgAlerts.setBackgroundResource(R.drawable.rh_green);
			txtLaserBand.setText(getString(R.string.road_hazard));
			break;

		case 82:
			Logger.i(TAG, "CL: DIR_IRAD_MOB_TRAIN_APPROACHING_ALERT setBackgroundResource = R.drawable.rr_green");
			txtAlertTitle.setVisibility(View.GONE);
			txtAlertDetail.setVisibility(View.GONE);
			setUiElementsVisibility();
			imgAlerts.setBackgroundResource(R.drawable.rr_green);
			txtLaserBand.setText(getString(R.string.train_approaching));
			break;

		case 65:
			Logger.i(TAG, "CL: txtAlertTitle.setText = " + getString(R.string.ka_alert));
			txtAlertTitle.setText(getString(R.string.ka_alert));
			if(alertFrequency!=0){
				txtAlertDetail.setText(java.lang.Float.toString(alertFrequency)+ " GHz");
			} else{
				txtAlertDetail.setVisibility(View.INVISIBLE);
			}
			imgAlerts.setVisibility(View.INVISIBLE);
			txtLaserBand.setText("");
			// Each radar-band case ends by filling the strength bars from signalStrength.
			setSignalStrength();
			break;

		case 88:
			Logger.i(TAG, "CL: txtAlertTitle.setText = " + getString(R.string.x_alert));
			txtAlertTitle.setText(getString(R.string.x_alert));
			if(alertFrequency!=0){
				txtAlertDetail.setText(java.lang.Float.toString(alertFrequency) + " GHz");
			} else{
				txtAlertDetail.setVisibility(View.INVISIBLE);
			}
			imgAlerts.setVisibility(View.GONE);
			txtLaserBand.setText("");
			setSignalStrength();
			break;

		case 75:
			Logger.i(TAG, "CL: txtAlertTitle.setText = " + getString(R.string.k_alert));
			txtAlertTitle.setText(getString(R.string.k_alert));
			if(alertFrequency!=0){
				txtAlertDetail.setText(java.lang.Float.toString(alertFrequency) + " GHz");
			} else{
				txtAlertDetail.setVisibility(View.INVISIBLE);
			}
			imgAlerts.setVisibility(View.INVISIBLE);
			txtLaserBand.setText("");
			setSignalStrength();
			break;

		case 85:
			Logger.i(TAG, "CL: txtAlertTitle.setText = " + getString(R.string.ku_alert));
			txtAlertTitle.setText(getString(R.string.ku_alert));
			if(alertFrequency != 0){
				txtAlertDetail.setText(java.lang.Float.toString(alertFrequency) + " GHz");
			} else{
				txtAlertDetail.setVisibility(View.INVISIBLE);
			}
			imgAlerts.setVisibility(View.INVISIBLE);
			txtLaserBand.setText("");
			setSignalStrength();
			break;

		default:
			// Unknown types, including 0 from a missing extra, keep the layout's title text and
			// only hide the strength views.
			Logger.i(TAG, "CL: default case");
			imgSignalStrength.setBackgroundDrawable(null);
			txtSignalStrength.setVisibility(View.INVISIBLE);
		}
	}

	private void setSignalStrength()
	{
		// Shown first so that every matched value below ends with visible text; 48 shows "0" with
		// no bar image.
		txtSignalStrength.setVisibility(View.VISIBLE);
		//Strength arrives as the character codes '0' to '5'
		switch (signalStrength)
		{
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

	private void getExtraInformationFromIntent(Intent intent)
	{
		// Bundle.getInt returns 0 for a missing key, so an absent type or strength reads as 0.
		Bundle intentExtras = intent.getExtras();

		alertType = intentExtras.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
		signalStrength = intentExtras.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
		// Checked so a missing frequency leaves the previous alertFrequency instead of resetting
		// it to 0.
		if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name()))
		{
			alertFrequency = intentExtras.getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
		}
	}

	private void exitAlertScreen()
	{
		// Skipped once the receiver has already closed the screen, so a finish or exit broadcast
		// never triggers a cancel broadcast.
		if (!mAlertFinished)
		{
			mAlertFinished = true;
			//Notify that we are done displaying the alert
			Intent alertIntent = new Intent (ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ALERT.name());			
			// Sent before finish so listeners learn that the alert display ended from here,
			// through cancel or back.
			LocalBroadcastManager.getInstance((CobraApplication)CobraApplication.getAppContext()).sendBroadcast(alertIntent);
			finish();
		}
	}
}
