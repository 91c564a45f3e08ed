package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

/**
 * This class displays the store information: device purchase and
 * subscription purchase options.
 * 
 */
public class StoreInfoActivity extends Activity {

	private Button btnPurchaseSubscription = null;

	// properties
	private Button btnPurchaseInfo = null;
	private Button btnDone = null;

	// application context reference
	private CobraApplication mainApp = null;

	// local-broadcast-manager Object and BroadcastReceiver Object
	// Instances
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// This closes the screen on the APP_EXIT broadcast registered at the end of onCreate.
		@Override
		public void onReceive(Context context, Intent intent) {
			StoreInfoActivity.this.finish();
		};
	};

	/**
	 * This method is called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading the XML layout for Store Info Activity of Application
		setContentView(R.layout.store_info);

		// obtain instance reference of the application
		this.mainApp = (CobraApplication) CobraApplication.getAppContext();

		// tie up button object instances with their respective resources
		this.btnPurchaseInfo = (Button) this
				.findViewById(R.id.btnDevicePurchaseInfo);
		this.btnPurchaseInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This opens the shop page in whatever app handles ACTION_VIEW.
				String url = "https://www.shop.example/products/detection-systems";
				Logger.i("STORE", url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
			}
		});

		this.btnDone = this.findViewById(R.id.btnDoneStoreInfo);
		this.btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close the current activity
				StoreInfoActivity.this.finish();
			}
		});

		// When no subscription is needed, the button is disabled, hidden and never given a click
		// listener.
		this.btnPurchaseSubscription = (Button) this
				.findViewById(R.id.btnPurchaseSubscription);

		// check whether a subscription is needed
		if(SubscriptionManager.isSubscriptionNeeded() == false) {
			// no subscription needed, hide the purchase button
			this.btnPurchaseSubscription.setEnabled(false);
			this.btnPurchaseSubscription.setVisibility(View.GONE);
		}
		else {
			// otherwise the button opens the purchase subscription screen
			this.btnPurchaseSubscription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cannot start up an activity from a non activity context
					Intent i = new Intent(CobraApplication.getAppContext(),
							PurchaseSubscriptionActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CobraApplication.getAppContext().startActivity(i);
					// This screen closes once the purchase screen is launched, so going back from
					// there does not return here.
					StoreInfoActivity.this.finish();
				}
			});
		}

		IntentFilter mFilter = new IntentFilter(
				ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		// The receiver is registered against the application context. onDestroy must unregister it
		// through the same manager, or the manager keeps holding this finished activity.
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
		// The root view id must stay in step with the root of R.layout.store_info.
		MemoryCleanup.unbinreferences(this, R.id.storeInfoRootView);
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
		// This pairs with onResume. Each registerDisableAutoLock there needs this matching release
		// under the same null check.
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
		// This is the counterpart of onPause. Keep the guards identical so registrations and
		// releases stay balanced.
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
