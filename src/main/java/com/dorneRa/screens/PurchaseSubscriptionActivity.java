package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

/**
 * This class is used to display the purchase options available for a user to
 * consider when purchasing a subscription: a free trial, a monthly and an
 * annual subscription.
 * 
 */
public class PurchaseSubscriptionActivity extends Activity {

	// properties
	private final String TAG = "PurchaseSubscription";
	private Button btnFreeTrial = null;
	private Button btnMonthlySubscription = null;
	private Button btnAnnualSubscription = null;
	private Button btnDone = null;

	// application context reference
	private CobraApplication mainApp = null;

	// local-broadcast-manager Object and BroadcastReceiver Object
	// Instances
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Any APP_EXIT broadcast closes this screen, so an app-wide exit also ends the purchase
		// flow.
		@Override
		public void onReceive(Context context, Intent intent) {
			PurchaseSubscriptionActivity.this.finish();
		};
	};

	/**
	 * Default construction
	 */
	public PurchaseSubscriptionActivity() {
		super();
	}

	/**
	 * This method is called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading the XML layout for Purchase Subscription Activity of Application
		setContentView(R.layout.purchasesubscription);

		// obtain instance reference of the application
		this.mainApp = (CobraApplication) CobraApplication.getAppContext();

		// tie up button object instances with their respective resources
		this.btnFreeTrial = this.findViewById(R.id.btnFreeTrial);
		this.btnFreeTrial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only states 3 and 6 stop a new trial. Every other state, including ones not
				// listed here, goes on to a fresh registration with the server.
				int stateOfFreeTrialSubscription = SubscriptionStateMachine
						.getTrialSubscriptionTLTObjectState();
				// 3: trial currently active, 6: trial already used
				if (stateOfFreeTrialSubscription == 3) {
					Toast.makeText(CobraApplication.getAppContext(),
							"Your Free Trial is currently active on this device",
							Toast.LENGTH_LONG).show();
				} else if (stateOfFreeTrialSubscription == 6) {
					Toast.makeText(CobraApplication.getAppContext(),
							"Your Free Trial has already been used for this device",
							Toast.LENGTH_LONG).show();
				} else {
					SubscriptionManager.getInstance()
							.registerTrialIDWithTLTServer();
				}
			}
		});
		this.btnMonthlySubscription = (Button) this
				.findViewById(R.id.btnMonthlySubscription);
		this.btnMonthlySubscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InAppPurchaseHelper helperObject = null;

				try {
					// The helper gets this activity as the context for the purchase. The second
					// argument picks the plan: 0 for monthly here, 1 for annual below.
					helperObject = InAppPurchaseHelper.getInstance();

					// 0: monthly subscription
					helperObject.PurchaseSubscriptionFromGoogleServer(
							PurchaseSubscriptionActivity.this,
							0);
				} catch (Exception excp) {
					// A failure is only logged at info level. The user sees no message and the
					// screen stays open.
					Logger.i(TAG, "CL: MonthlySubscription Click = "
							+ excp.getMessage());
				}
			}
		});
		this.btnAnnualSubscription = (Button) this
				.findViewById(R.id.btnAnnualSubscription);
		this.btnAnnualSubscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InAppPurchaseHelper helperObject = null;

				try {
					helperObject = InAppPurchaseHelper.getInstance();

					// 1: annual subscription
					helperObject.PurchaseSubscriptionFromGoogleServer(
							PurchaseSubscriptionActivity.this,
							1);
				} catch (Exception excp) {
					Logger.i(TAG, "CL: AnnualSubscription Click = "
							+ excp.getMessage());
				}
			}
		});
		this.btnDone = this.findViewById(R.id.btnDoneStoreInfo);
		this.btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close the current activity
				PurchaseSubscriptionActivity.this.finish();
			}
		});

		// The receiver is registered against the application context. onDestroy must unregister it
		// through the same manager, or the manager keeps holding this activity after it closes.
		IntentFilter mFilter = new IntentFilter(
				ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(this.mainApp).registerReceiver(
				mReceiver, mFilter);
	}

	/*
	 * Called from OnDestroy of activity life-cycle to unregister the
	 * LocalBroadcast receivers
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this.mainApp).unregisterReceiver(
				this.mReceiver);
		// The root view id must stay in step with the root of R.layout.purchasesubscription.
		MemoryCleanup.unbinreferences(this, R.id.purchaseSubscriptionRootView);
		System.gc();
	}

	/* Called when a Key is pressed */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle the action based on key-code
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * On pause is called when screen is not visible to user
	 */
	@Override
	protected void onPause() {
		// This pairs with onResume. Each registerDisableAutoLock there is matched by
		// unRegisterDisableAutoLock here, under the same null check, so the two stay balanced.
		super.onPause();

		// perform notifications of the view mode state
		if (this.mainApp != null) {
			// re-enable the screen auto lock timer
			WakeLockManager.getInstance().unRegisterDisableAutoLock();

			// notify to go to background mode
			this.mainApp.setAppInBackground();
		}
	}

	/**
	 * onResume is called when the screen is shown to the user.
	 */
	@Override
	protected void onResume() {
		// This is the counterpart of onPause. Keep the guard identical on both sides so
		// registrations and releases stay paired.
		super.onResume();

		// perform notifications of the view mode state
		if (this.mainApp != null) {
			// disable the screen auto lock timer
			WakeLockManager.getInstance().registerDisableAutoLock();

			// notify to go to foreground mode
			this.mainApp.setAppInForeground();
		}
	}

	/**
	 * when user sees class first time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Called when the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
