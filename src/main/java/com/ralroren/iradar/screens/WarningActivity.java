/*
 * Shows a full-screen message for an address-search or directions error, chosen by the
 * "error_type" extra, with the no-internet case as the default. initialize sets the text and
 * visibility of the three message lines for that code, and in the no-GPS case makes the background
 * open the system location settings. Any touch closes the screen through dispatchTouchEvent. An
 * APP_EXIT local broadcast also closes it, through a receiver registered in onCreate and removed
 * in onDestroy. The static launch method builds and starts the intent.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.utils.ConstantCodes;
import com.google.analytics.tracking.android.EasyTracker;

public class WarningActivity extends Activity {
    private CobraApplication mainApp = null;
    private RelativeLayout bkLayout;
    TextView tvFirst, tvSecond, tvThird, tvTap;

    // Broadcast receiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        Intent startIntent = getIntent();

        // With no extra the no-internet code is used, and for it initialize keeps the layout's own
        // texts.
        int errorType = startIntent.getIntExtra("error_type", ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR);

        initialize(errorType);
        // Kept in a field because onDestroy unregisters the receiver through the same context.
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        IntentFilter finishFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, finishFilter);
    }

    private void initialize(int errorType){
    	setContentView(R.layout.warning_activity);

        tvFirst = (TextView)findViewById(R.id.tvFirst);
        tvSecond = (TextView)findViewById(R.id.tvSecond);
        tvThird = (TextView)findViewById(R.id.tvThird);
        tvTap = (TextView)findViewById(R.id.tvTap);
        // The tap hint starts hidden for every error code.
        tvTap.setVisibility(View.GONE);

       // Codes matched by no branch keep the texts as inflated, the same as the no-internet case.
       if(errorType == ConstantCodes.ADDRESS_SEARCH_NO_GPS_ERROR)
       {
          bkLayout = (RelativeLayout) findViewById(R.id.rlWarningBk);
          tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS);
          tvSecond.setText(R.string.GPS_NOT_ENABLED);
          tvThird.setVisibility(View.GONE);

          bkLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Opens the system location settings and closes this warning, so it is gone from
                  // the back stack when the user returns.
                  startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                  finish();
              }
          });
       }
       else if(errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_GPS_ACCURACY_ERROR)
       {
           tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS);
           tvSecond.setText(R.string.GPS_NOT_ACCURATE);
           tvThird.setText(R.string.CHANGE_POSITION);
       }
       else if(errorType == ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR)
       {
           // Nothing to change for this error
       }

       else if(errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_SERVER_NOT_RESPONDING_ERROR)
       {
            tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS_AT_THIS_TIME);
            tvSecond.setVisibility(View.GONE);
            tvThird.setVisibility(View.GONE);
       }
       else if(errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR)
       {
           tvFirst.setText(R.string.NO_RESULTS);
          tvSecond.setVisibility(View.GONE);
          tvThird.setVisibility(View.GONE);
           tvTap.setVisibility(View.GONE);
       }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         // Closes on any touch, starting with the first down event, and still passes the event on
         // to the views.
         finish();
         return super.dispatchTouchEvent(ev);
    }

    public static void launch(Context context, int error){
        // The intent names the action string "WarningActivity" rather than a class, so it is
        // resolved through an intent filter declared for that action.
        Intent i  = new Intent("WarningActivity");
        i.putExtra("error_type", error);
        context.startActivity(i);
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
	protected void onDestroy()
	{
		// Unregisters before super.onDestroy, through the same application context used for
		// registering.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
