/*
 * A full-screen speed alert that shows the current GPS speed and offers cancel and mute buttons.
 * The speed comes from CobraLocationManager on create, on rotation and on a new intent, and is
 * then updated from GPS_LOCATION_UPDATE broadcasts. Closing the screen through cancel or onStop
 * sends one CANCEL_SPEED_ALERT broadcast. Closing because of APP_EXIT or FINISH_SPEED_ALERT sends
 * none. The mAlertFinished flag decides which path ran first.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.MemoryCleanup;

public class SpeedAlertScreen extends Activity {

	private CobraApplication mainApp = null;
	private TextView tvSpeedAlert = null;
	private TextView tvSpeedUnits = null;
	private Button btnCancel = null;
	private Button btnSound = null;
	private float currentSpeed = 0.0f;
	/**
	 * Set once the alert has ended by any path. It makes exitAlertScreen send its cancel broadcast
	 * at most once, and never after an external close.
	 */
	private boolean mAlertFinished = false;

	private void updateUIOnNewSpeedParameters() {
		// The null check allows a call before initializeControl has found the text view.
		if (tvSpeedAlert != null) {
			tvSpeedAlert.setText(LocationBasedUtilityMethods
				.getSpeedInUserSetUnits(currentSpeed));
		}
	}

	private void initializeControl() {
		setContentView(R.layout.speed_alert);

		tvSpeedUnits = findViewById(R.id.tvSpeedUnits);
		tvSpeedUnits.setText(PersistentStoreHelper.getSpeedUnits());

		tvSpeedAlert = findViewById(R.id.tvSpeed);
		btnCancel = findViewById(R.id.speed_alert_cancel_button);
		btnSound = findViewById(R.id.btnSound);

		btnCancel.setOnClickListener(buttonClickListner);
		btnSound.setOnClickListener(buttonClickListner);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		MemoryCleanup.unbinreferences(this, R.id.alertRootView);

		// get new location
		Location loc = CobraLocationManager.getInstance()
			.getCurrentLocation();
		// Location.getSpeed() is in metres per second. The value is stored raw and formatted only
		// when it is displayed.
		currentSpeed = loc.getSpeed();

		initializeControl();
		updateUIOnNewSpeedParameters();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The speed is read before the layout is built, so the first updateUIOnNewSpeedParameters
		// call can show it at once.
		Location loc = CobraLocationManager.getInstance()
			.getCurrentLocation();

		currentSpeed = loc.getSpeed();

		initializeControl();
		updateUIOnNewSpeedParameters();

		// Assigned only after the layout is set up. It is used here for registering the receiver
		// and in onDestroy. onPause and onResume look up the application themselves.
		mainApp = ((CobraApplication) CobraApplication.getAppContext());

		IntentFilter filter = new IntentFilter(
			ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		// Both APP_EXIT and FINISH_SPEED_ALERT fall into the receiver's else branch, which closes
		// the screen without a cancel broadcast.
		filter.addAction(ConstantCodes.CobraInternalMessages.FINISH_SPEED_ALERT
			.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE
			.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver,
			filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(
			mReceiver);

		MemoryCleanup.unbinreferences(this, R.id.alertRootView);
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Runs when a new intent reaches the existing instance. Only the displayed speed is
		// refreshed. The layout and the mAlertFinished flag stay as they were.
		Location loc = CobraLocationManager.getInstance()
			.getCurrentLocation();
		currentSpeed = loc.getSpeed();
		updateUIOnNewSpeedParameters();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((CobraApplication) CobraApplication.getAppContext())
			.setAppInBackground();

		WakeLockManager.getInstance().unRegisterDisableAutoLock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((CobraApplication) CobraApplication.getAppContext())
			.setAppInForeground();

		WakeLockManager.getInstance().registerDisableAutoLock();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any stop, such as another screen covering this one, ends the alert as if Cancel had been
		// pressed, unless the alert has already ended.
		exitAlertScreen();
	}

	// //////////////////////////////////////////////////////////////////////////
	// ////////////////////// private methods //////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	private void exitAlertScreen() {
		// The flag is set before broadcasting, so a second call, such as the cancel button
		// followed by onStop, does nothing.
		if (!mAlertFinished) {
			mAlertFinished = true;

			// Sent on the application context's LocalBroadcastManager so that receivers outside
			// this activity get it.
			Intent intent = new Intent(
				ConstantCodes.CobraInternalMessages.CANCEL_SPEED_ALERT.name());
			LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
				.sendBroadcast(intent);

			finish();
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// ////////////////////// onClickListeners //////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	private View.OnClickListener buttonClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnCancel) {
				exitAlertScreen();
			} else if (v == btnSound) {
				// Mute works only while a device is connected. Without a connection the tap does
				// nothing and the icon stays unchanged.
				if (BTData.isDeviceConnected()) {
					// mute the audio alert on the device
					byte[] pkt = PacketProcessing
						.constructCommandModePacket(77, 0);
					BTManager.getInstance().write(pkt);

					// The icon changes right after the packet is queued. No code in this screen
					// sets it back or unmutes.
					btnSound.setBackgroundResource(R.drawable.sound_mute);
				}
			}
		}
	};

	// //////////////////////////////////////////////////////////////////////////
	// ////////////////////// BroadcastReceiver //////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A location update without the extra is ignored and leaves the shown speed unchanged.
			if (action
				.equals(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE
					.name())) {
				Location loc = intent
					.getParcelableExtra("GPS_LOCATION_EXTRA");
				if (loc != null) {
					currentSpeed = loc.getSpeed();
					updateUIOnNewSpeedParameters();
				}
			} else {
				// Marking the alert finished first stops onStop from sending CANCEL_SPEED_ALERT
				// for an alert that was ended from outside.
				mAlertFinished = true;
				finish();
			}
		}
	};
}
