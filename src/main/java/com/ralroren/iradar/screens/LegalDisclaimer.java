/*
 * Shows the legal disclaimer with Accept and Decline buttons and records the choice in the
 * "FirstBootup" preferences under "isthisfirstlaunch": 1 after accepting and 0 after declining.
 * Accept also opens email registration marked as a first launch. Both buttons close this screen.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.google.analytics.tracking.android.EasyTracker;

public class LegalDisclaimer extends Activity {
	private Button mAccept,mDecline;
	/**
	 * Shared by both button listeners; it is created in initializeControl before either listener
	 * can fire.
	 */
	SharedPreferences.Editor editor;
	
	private void initializeControl()
	{
		setContentView(R.layout.legal_disclaimer);
		mAccept=(Button)findViewById(R.id.bLDAccept);
		SharedPreferences tempSharedPreferences = getSharedPreferences( "FirstBootup", 0 );
		editor = tempSharedPreferences.edit();
		mAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( CobraApplication.getAppContext(), EmailRegistrationActivity.class );
				intent.putExtra( "FIRST_TIME_LAUNCH", true );
                startActivity(intent);
                // The flag is written after the registration screen is started but before finish;
                // commit writes it synchronously.
                editor.putInt("isthisfirstlaunch", 1);
                editor.commit();
                finish();
			}
		});
	
		mDecline=(Button)findViewById(R.id.bLDDecline);	
		mDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt("isthisfirstlaunch", 0);
                editor.commit();
				finish();
			}
		});
		
	}
	/**
	 * Runs after super.onDestroy to clear both listeners and button references.
	 */
	private void nullifyResources() {	
		mDecline.setOnClickListener(null);	
		mDecline = null;
		mAccept.setOnClickListener(null);	
		mAccept = null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeControl();
	}	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		nullifyResources();
		System.gc();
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
