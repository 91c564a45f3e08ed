/*
 * Shows the what's-new layout and logs the installed version name. When the user taps the accept
 * button, it stores a value of 1 under "isthisfirstlaunch" in the "FirstBootup" preferences, then
 * opens MapViewActivity if the application reports a map as available, or DashboardActivity
 * otherwise, and finishes itself.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.utils.Logger;

public class WhatsNew extends Activity {
    private final String TAG = "WhatsNew";
	private TextView tvTitle;
	private Button mAccept;

	private void initializeControl() {
		setContentView(R.layout.whats_new);
		tvTitle = findViewById(R.id.tvTitle);
        // The version name is only logged and never put into tvTitle; the null check skips the
        // lookup when the layout has no tvTitle view.
        if(tvTitle!=null) {
            String versionName;
            try {
                versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                Logger.i(TAG, versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
		 mAccept = findViewById(R.id.WhatsNewOK);
		 
		 mAccept.setOnClickListener(new View.OnClickListener() {
			 
	         @Override
	         public void onClick(View v) {
	        	        SharedPreferences.Editor edit;
	        	    	SharedPreferences preferences = getSharedPreferences("FirstBootup",MODE_PRIVATE);
	        	    	edit=preferences.edit();
	        	    	// commit() writes synchronously, so the value is stored before the next
	        	    	// activity starts.
	        	    	edit.putInt("isthisfirstlaunch", 1);
	        	    	edit.commit();

						Intent mapIntent;
						// The flag is read at tap time, so the destination follows the
						// application's state at that moment.
						boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
						if(isMapAvailable){
							mapIntent = new Intent(CobraApplication.getAppContext(),MapViewActivity.class);
						}
						else
						{
							mapIntent = new Intent(CobraApplication.getAppContext(),DashboardActivity.class);
						}
						
	        	    	startActivity(mapIntent);
	        	    	// Must come right after startActivity so the custom animation replaces the
	        	    	// default transition.
	        	    	overridePendingTransition(R.anim.rightto, R.anim.left);
	  		     		WhatsNew.this.finish();
	
	         }
	     });
	}

	/**
	 * Clears the click listener so the anonymous class no longer holds this activity after
	 * onDestroy.
	 */
	private void nullifyResources() {
		mAccept.setOnClickListener(null);
		mAccept = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			// this call is necessary for the activity to initialize as an activity.
			super.onCreate(savedInstanceState);
			//Set the content view of the activity
			initializeControl();
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        // The activity is visible to the user
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is no longer visible (it is now "stopped")
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		nullifyResources();
		System.gc();
	}
}
