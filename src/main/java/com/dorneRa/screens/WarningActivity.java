package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.ConstantCodes;

public class WarningActivity extends Activity  {

	TextView tvFirst;
	TextView tvSecond;
	TextView tvThird;
	TextView tvTap;
	private RelativeLayout bkLayout;
	
	private CobraApplication mainApp = null;
	
	/**
	 * Method to launch this activity
	 * @param currentActivity Reference to the invoking activity
	 * @param errorType error type to be shown in dialog
	 */
	public static void launch(Context currentActivity, int errorType) {
		// The intent is resolved by its action string "WarningActivity", not by class, so that
		// action must stay matched to this screen.
		Intent intent = new Intent("WarningActivity");
		intent.putExtra("error_type", errorType);
		currentActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// this call is necessary for the activity to initialize as a activity.
		super.onCreate(savedInstanceState);
		// A missing extra falls back to the no-internet case, which keeps the layout's own texts.
		int errorType = this.getIntent().getIntExtra("error_type", ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR);
		//Set the content view of the activity
		initialize(errorType);
		mainApp = (CobraApplication)CobraApplication.getAppContext();
		// The filter's action is used for finish activity action. So this activity will end.
    	IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
    	// Registered on the application context, so an APP_EXIT broadcast sent anywhere in the app
    	// closes this screen.
    	LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
	}

	private void initialize(int errorType){
		setContentView(R.layout.warning_activity);
		tvFirst = findViewById(R.id.tvFirst);
		tvSecond = findViewById(R.id.tvSecond);
		tvThird = findViewById(R.id.tvThird);
		tvTap = findViewById(R.id.tvTap);
		// The tap hint is hidden for every error type; no branch below shows it again.
		tvTap.setVisibility(View.GONE);
		
		// An error type matching no branch changes nothing, so it looks like the no-internet case.
		if(errorType == ConstantCodes.ADDRESS_SEARCH_NO_GPS_ERROR) {
			// The background is looked up only here, because only the GPS case needs a click
			// handler.
			bkLayout = findViewById(R.id.rlWarningBk);
			tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS);
			tvSecond.setText(R.string.GPS_NOT_ENABLED);
			tvThird.setVisibility(View.GONE);
			bkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					WarningActivity.this.finish();
				}
			});
		}
		else if(errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_GPS_ACCURACY_ERROR) {
			tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS);
			tvSecond.setText(R.string.GPS_NOT_ACCURATE);
			tvThird.setText(R.string.CHANGE_POSITION);
		}
		else if(errorType == ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR) {
			// the layout's default texts are shown
		}
		else if(errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_SERVER_NOT_RESPONDING_ERROR) {
			tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS_AT_THIS_TIME);
			tvSecond.setVisibility(View.GONE);
			tvThird.setVisibility(View.GONE);
		}
		else if(errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR) {
			tvFirst.setText(R.string.NO_RESULTS);
			tvSecond.setVisibility(View.GONE);
			tvThird.setVisibility(View.GONE);
			tvTap.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch closes the screen. The event is still passed on, so in the GPS case the
		// background click still opens location settings before the screen goes.
		this.finish();
		return super.dispatchTouchEvent(ev);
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
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

	/*
	 * Finish the activity when it receives the app exit broadcast
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WarningActivity.this.finish();
		}
	};

}
