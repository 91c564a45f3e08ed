/*
 * Shows a progress dialog while directions are being fetched, and dismisses it when an APP_EXIT
 * local broadcast arrives. The receiver is registered in onCreate and unregistered by the dismiss
 * listener, so each registration is paired with a removal however the dialog closes.
 */
package com.dorneRa.map.dialogs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class GettingDirectionsWaitDialog extends AlertDialog
{
	private final String TAG = "GettingDirectionsWaitDialog";
	
	CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();
	
	AtomicBoolean isShowing = new AtomicBoolean(false);
	
	public GettingDirectionsWaitDialog(Context context)
	{
		super(context);
		isShowing.set(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		
        setContentView(R.layout.get_directions_progress);
        
    	// Listen for the GUI asking to finish.
    	IntentFilter finishesFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
    	// The registration stays in place until DismissListener removes it, so the receiver
    	// outlives onCreate.
    	LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, finishesFilter);

    	setOnDismissListener(new DismissListener());
	}

	
	/**
	 * Any broadcast matching the APP_EXIT filter dismisses the dialog, which then triggers
	 * DismissListener.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			dismiss();
		}
	};
	
	private class DismissListener implements OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// This removes the registration made in onCreate. Without it, the broadcast manager
			// would keep the receiver, and through it the dialog, referenced after the dialog
			// closes.
			LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		}
	}
}
