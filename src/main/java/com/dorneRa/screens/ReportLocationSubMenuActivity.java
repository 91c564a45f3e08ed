/*
 * A small menu screen that lets the user report a speed camera or a red-light camera at the
 * current GPS position. Each button reads the current location from CobraLocationManager, sends
 * one report through TLTServerHelper and closes the screen. The screen also closes when an
 * APP_EXIT local broadcast arrives. onPause and onResume report the app's background or foreground
 * state and toggle the auto-lock setting.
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
import android.widget.ImageButton;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.MemoryCleanup;

public class ReportLocationSubMenuActivity extends Activity {

	/**
	 * Set in onCreate. onPause and onResume skip their work while it is still null.
	 */
	private CobraApplication mainApp = null;
	private ImageButton exitButton = null;
	private Button speedcamerabutton = null;
	private Button redlightcamerabutton = null;

	private void initializeControl() {

		setContentView(R.layout.reportlocationsubenu);

		exitButton = findViewById(R.id.exit);

		// Closes the screen without sending any report.
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		speedcamerabutton = findViewById(R.id.speedcamera);

		// The hover image is set in code on each layout build, so it is applied again after a
		// configuration change.
		speedcamerabutton.setBackgroundDrawable(CobraApplication.getAppContext()
			.getResources().getDrawable(R.drawable.speed_camera_hover_x));

		speedcamerabutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If anything in the report throws, the exception is dropped and finish() is not
				// reached, so the screen stays open.
				try {
					Location loc = CobraLocationManager.getInstance()
						.getCurrentLocation();

					TLTServerHelper tltServerHelper = TLTServerHelper
						.getInstance();
					// The same latitude and longitude are passed for both coordinate pairs. The
					// bearing is truncated to an int. This call differs from the red-light report
					// only in its seventh argument (2 here, 1 there).
					tltServerHelper.ThreatVectorReport(loc.getLatitude(),
							loc.getLongitude(), loc.getLatitude(),
							loc.getLongitude(), 64,
							2,
							2, 0, (int) loc.getBearing(),
							1, 2, 0F, 0,
							"Android");

					// finish this activity
					finish();
				} catch (Exception e) {

				}
			}
		});

		redlightcamerabutton = findViewById(R.id.redlightcamera);

		redlightcamerabutton.setBackgroundDrawable(CobraApplication.getAppContext()
			.getResources().getDrawable(R.drawable.red_light_camera_hover_x));

		redlightcamerabutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Location loc = CobraLocationManager.getInstance()
						.getCurrentLocation();

					TLTServerHelper tltServerHelper = TLTServerHelper
						.getInstance();
					// Same report as the speed camera button except the seventh argument, which is
					// 1 instead of 2.
					tltServerHelper.ThreatVectorReport(loc.getLatitude(),
							loc.getLongitude(), loc.getLatitude(),
							loc.getLongitude(), 64,
							2,
							1, 0, (int) loc.getBearing(),
							1, 2, 0F, 0,
							"Android");

					// finish this activity
					finish();
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * Registered only for APP_EXIT, so any delivery closes the screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// References held by the old view tree under the root view are released before the layout
		// is inflated again.
		MemoryCleanup.unbinreferences(this, R.id.reportLocationSubMenuRootView);
		initializeControl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainApp = ((CobraApplication) CobraApplication.getAppContext());

		initializeControl();

		IntentFilter filter = new IntentFilter(
			ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		// The receiver is registered on the application context's LocalBroadcastManager and must
		// be unregistered with the same instance in onDestroy.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver,
			filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Uses the same mainApp instance as the registration in onCreate.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);

		MemoryCleanup.unbinreferences(this, R.id.reportLocationSubMenuRootView);
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mainApp != null) {
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mainApp != null) {
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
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
}
