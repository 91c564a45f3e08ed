/*
 * Shows the tutorial layout and closes it when its exit button is pressed or an APP_EXIT local
 * broadcast arrives. onCreate sets up the views and registers the receiver, and onDestroy
 * unregisters it. onResume and onPause register and unregister the auto-lock setting and mark the
 * application as in the foreground or background.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.MemoryCleanup;

public class TutorialScreen extends Activity {

	private CobraApplication mainApp = null;
	private ImageButton exitButton = null;

	/** Sets up the layout and the exit button. */
	private void initializeControl() {
		// The layout must be set before findViewById, or the exit button lookup cannot find the
		// view.
		setContentView(R.layout.tutorial);
		exitButton = findViewById(R.id.exit);
		exitButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		initializeControl();
		
		IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		// Registration here and unregistration in onDestroy are not null-guarded, so both need
		// getAppContext() to return a non-null application.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.tutorialRootView);
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mainApp != null) {
			// onPause undoes, in reverse order, what onResume sets up.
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


	/**
	 * Any APP_EXIT broadcast closes the tutorial.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    finish();
		  }
	};
}
