/*
 * Second-level report menu, opened from ReportLocationActivity's photo enforcement button,
 * offering speed camera and red light camera reports. Each button sends a ThreatVectorReport for
 * the current GPS fix, with start and end coordinates equal, then closes. When there is no fix
 * nothing is sent, but the screen still closes. An APP_EXIT local broadcast finishes the screen,
 * and resume and pause toggle WakeLockManager's auto-lock suppression and the application's
 * foreground flag.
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
import android.widget.ImageButton;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class ReportLocationSubMenuActivity extends Activity
{
	private CobraApplication mainApp = null;
	private ImageButton exitButton = null;
	private Button speedcamerabutton = null;
	private Button redlightcamerabutton = null;
	
	/**
	 * Registered only for APP_EXIT in onCreate, so the app-wide exit message closes this submenu.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			finish();
		}
	};
	
	/**
	 * Called from onCreate and onConfigurationChanged; each call inflates a fresh layout and
	 * rebinds both buttons.
	 */
	private void initializeControl()
	{
		setContentView(R.layout.reportlocationsubenu);

		exitButton = (ImageButton)findViewById(R.id.exit);
		
		exitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		speedcamerabutton = (Button)findViewById(R.id.speedcamera);
		// Backgrounds are set in code after inflation and override the layout's own.
		speedcamerabutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.speed_camera_hover_x));

		speedcamerabutton.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v) 
			{
				Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
				// A missing fix skips the report without feedback, but the submenu still finishes.
				if (curLoc != null)
				{
					// Both camera buttons pass 2 as the sixth argument and differ only in the
					// seventh: 2 here and 1 for the red light camera.
					TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 64, 2, 2, 0, 0, 1, 2);
				}
				finish();
			}
		});
		
		redlightcamerabutton = (Button)findViewById(R.id.redlightcamera);
		redlightcamerabutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.red_light_camera_hover_x));
		redlightcamerabutton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
				if (curLoc != null)
				{
					TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 64, 2, 1, 0, 0, 1, 2);
				}
				finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Android calls this instead of recreating the activity, so the old view tree is unbound
		// before the new one is built.
		MemoryCleanup.unbinreferences(this, R.id.reportLocationSubMenuRootView);
		initializeControl();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		mainApp = ((CobraApplication) CobraApplication.getAppContext());

		initializeControl();

		IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		// mainApp is set first because both this registration and the unregistration in onDestroy
		// use it.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.reportLocationSubMenuRootView);
		System.gc();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Releases what onResume acquires; the null check covers a pause arriving before onCreate
		// set mainApp.
		if(mainApp!=null)
		{
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		if(mainApp!=null)
		{
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
		}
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
}
