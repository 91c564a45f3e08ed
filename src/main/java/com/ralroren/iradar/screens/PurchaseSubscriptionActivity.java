/*
 * Lets the user start a free trial or buy a monthly or annual subscription, and closes on Done or
 * when an APP_EXIT local broadcast arrives. The free-trial button reads the trial state from
 * SubscriptionStateMachine and registers a new trial only when that state is neither 3 nor 6. The
 * purchase buttons pass 0 or 1 to InAppPurchaseHelper. onResume and onPause toggle the auto-lock
 * and the application's foreground flag together, so the app is marked as in the background
 * whenever this screen is paused.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.ralroren.iradar.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class PurchaseSubscriptionActivity extends Activity {
	private final String TAG = "PurchaseSubscription";
	private Button btnFreeTrial = null;
	private Button btnMonthlySubscription = null;
	private Button btnAnnualSubscription = null;
	private Button btnDone = null;
	/**
	 * The application object; it is also the context for LocalBroadcastManager in both onCreate
	 * and onDestroy, so registering and unregistering use the same manager.
	 */
	private CobraApplication mainApp = null;
	/**
	 * Closes the screen on any broadcast it receives; only APP_EXIT is registered for it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchasesubscription);
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		btnFreeTrial = (Button)findViewById(R.id.btnFreeTrial);
		btnFreeTrial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// State 3 shows the active-trial toast and state 6 the already-used toast; any
				// other state registers the trial ID with the TLT server.
				int trialSubscriptionState = SubscriptionStateMachine.getTrialSubscriptionTLTObjectState();
				if (trialSubscriptionState == 3)
				{
					Toast.makeText(CobraApplication.getAppContext(), "Your Free Trial is currently active on this device", Toast.LENGTH_LONG).show();
				}
				else if (trialSubscriptionState == 6) {
					Toast.makeText(CobraApplication.getAppContext(), "Your Free Trial has already been used for this device", Toast.LENGTH_LONG).show();
				}
				else
				{
					 SubscriptionManager.getInstance().registerTrialIDWithTLTServer();
				}

			}
		});
		btnMonthlySubscription = (Button)findViewById(R.id.btnMonthlySubscription);
		btnMonthlySubscription.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// 0 is passed for the monthly button and 1 for the annual one below.
					// Exceptions are only logged, so a failed purchase start leaves the screen
					// unchanged with no message to the user.
					InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServer(PurchaseSubscriptionActivity.this,0);
				} catch (Exception e) {
					Logger.i(TAG, "CL: MonthlySubscription Click = " + e.getMessage());
				}

			}
		});
		btnAnnualSubscription = (Button)findViewById(R.id.btnAnnualSubscription);
		btnAnnualSubscription.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServer(PurchaseSubscriptionActivity.this,1);
				} catch (Exception e) {
					Logger.i(TAG, "CL: AnnualSubscription Click = " + e.getMessage());
				}

			}
		});
		btnDone = (Button)findViewById(R.id.btnDoneStoreInfo);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Registered in onCreate and unregistered in onDestroy, so APP_EXIT closes this screen at
		// any point between the two.
		IntentFilter intentFilter = new IntentFilter( ConstantCodes.CobraInternalMessages.APP_EXIT.name() );
		LocalBroadcastManager.getInstance( mainApp ).registerReceiver( mReceiver, intentFilter );
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance( mainApp ).unregisterReceiver( mReceiver );
		// Cleanup starts from the purchase root view after the receiver has been unregistered.
		MemoryCleanup.unbinreferences(this, R.id.purchaseSubscriptionRootView);
		System.gc();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Re-enables device auto-lock and marks the app as in the background; onResume reverses
		// both steps.
		if ( mainApp != null ) {
			// This will lock the device if the application goes
			// to the background
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if ( mainApp != null ) {
			// Keeps the device from auto-locking and marks the app as in the foreground while this
			// screen is visible.
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for analytics tracking.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop()
	{
		super.onStop(); 
		EasyTracker.getInstance().activityStop(this); 
	}
}
