/*
 * Dialog that shows the saved parked-car address and a button that sets the static removeLocation
 * flag and then closes the dialog. onCreate marks isShowing, fills the text from
 * RoutingState.mParkedCarLocationAddress, and registers for the local APP_EXIT broadcast so the
 * dialog closes when the app exits. The dismiss listener undoes both steps by unregistering the
 * receiver and clearing isShowing.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class CarLocationDialog extends AlertDialog implements View.OnClickListener {
	private final String TAG = "CarLocationDialog";

	/**
	 * The same application context is used for register and unregister, so both calls reach the
	 * same LocalBroadcastManager instance.
	 */
	CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	/**
	 * These flags are static and shared by all instances. isShowing is cleared on dismiss. Nothing
	 * in this class sets removeLocation back to false.
	 */
	public static AtomicBoolean isShowing = new AtomicBoolean(false);
	public static AtomicBoolean removeLocation = new AtomicBoolean(false);
	private Button removeLocationBtn;
	private TextView carLocationAddress;

	// finish message from app exit
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // dismiss() also fires the dismiss listener, so the receiver is unregistered on this
            // path too.
            dismiss();
        }
    };

	public CarLocationDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		
		// Set in onCreate rather than the constructor, so the flag turns true only when the dialog
		// is first shown.
		isShowing.set(true);
		
		setContentView(R.layout.show_car_location_activity);
		initialize();

		IntentFilter finishFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, finishFilter);

		// To unregister
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
				isShowing.set(false);
			}
		});
    }

	private void initialize() {
		removeLocationBtn = (Button) findViewById(R.id.btExit);
		removeLocationBtn.setOnClickListener(this);
		
		carLocationAddress = (TextView) findViewById(R.id.carLocationAddress);
		// The address is read once, when the view is built, so later changes to the field do not
		// appear in an open dialog.
		carLocationAddress.setText(RoutingState.mParkedCarLocationAddress);
	}

	@Override
	public void onClick(View v) {
		Logger.i(TAG, "onClick");

		// btExit sets removeLocation before dismissing, so the flag is already set when dismiss
		// listeners run. Any other view only closes the dialog.
		switch (v.getId()) {
		case R.id.btExit:
			removeLocation.set(true);
			dismiss();
			break;
		default:
			dismiss();
		}
	}

}
