/*
 * Shows a "what's new" screen titled with the app's version name. On OK it records in the
 * "FirstBootup" preferences that the screen was seen, then opens the map screen when the map is
 * available and the dashboard otherwise, and closes itself. The OK listener is attached in
 * initializeControl and cleared again in onDestroy.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.utils.Logger;
import com.google.analytics.tracking.android.EasyTracker;

public class WhatsNew extends Activity {
	private Button mAccept;
	private TextView tvTitle;
	private final String TAG = "WhatsNew";

	private void initializeControl()
	{
		setContentView(R.layout.whats_new);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		String sVersion="";
		if(tvTitle != null)
		{
			try
			{
				// If the package lookup fails, the title is still set, with no version after the
				// dash.
				sVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				Logger.i(TAG, ""+ sVersion);
			} 
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			tvTitle.setText(getString(R.string.whats_new_title)+ "- " + sVersion);
		}
		
		mAccept = (Button) findViewById(R.id.WhatsNewOK);
		mAccept.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences mSettings = null;
				SharedPreferences.Editor mEditor = null;
				mSettings = getSharedPreferences("FirstBootup", MODE_PRIVATE);
				mEditor = mSettings.edit();
				// Stores 1 under "isthisfirstlaunch". commit writes synchronously, so the value is
				// saved before the next screen starts.
				mEditor.putInt("isthisfirstlaunch", 1);
				mEditor.commit();
				Intent mainIntent = null;
				// The atomic flag is read at click time, so the destination follows its value at
				// that moment.
				if (CobraApplication.sharedInstance().isMapAvailable.get()) {
					mainIntent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
				} else {
					mainIntent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
				}
				
				
				startActivity(mainIntent);
				// Finishing removes this screen, so going back from the next screen does not
				// return here.
				finish();
			}
		});
	}
	
	/**
	 * Drops the listener and the button reference. It runs after super.onDestroy.
	 */
	private void nullifyResources() {
		mAccept.setOnClickListener(null);
		mAccept = null;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initializeControl();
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
    protected void onDestroy() {
        super.onDestroy();
        nullifyResources();
        System.gc();
    }
}
