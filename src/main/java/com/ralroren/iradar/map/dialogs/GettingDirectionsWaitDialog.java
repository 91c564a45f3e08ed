/*
 * Wait dialog shown while directions are fetched. It displays the get_directions_progress layout
 * and closes itself on the local APP_EXIT broadcast. The receiver is registered in onCreate and
 * removed by the dismiss listener, so each dismissal undoes the registration made when the dialog
 * was created.
 */
package com.ralroren.iradar.map.dialogs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class GettingDirectionsWaitDialog extends AlertDialog {
	private final String TAG = "GettingDirectionsWaitDialog";
	/**
	 * Unlike the other dialogs' flags, this one belongs to the instance and is not static. It is
	 * set in the constructor, before the dialog is shown, and this class never clears it.
	 */
	AtomicBoolean isShowing = new AtomicBoolean(false);

	CobraApplication mainApp;

	// finish message from app exit
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Dismissing also runs the dismiss listener, which unregisters this receiver.
			dismiss();
		}
	};

	public GettingDirectionsWaitDialog(Context context) {
		super(context);
		// The application context is used for the broadcast manager, so registration and removal
		// reach the same LocalBroadcastManager instance.
		mainApp = (CobraApplication) CobraApplication.getAppContext();

		isShowing.set(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");

		setContentView(R.layout.get_directions_progress);

		IntentFilter finishFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, finishFilter);

		// To unregister
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
			}
		});
	}
}
