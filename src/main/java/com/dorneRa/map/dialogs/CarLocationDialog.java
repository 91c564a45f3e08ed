/*
 * Dialog that shows the stored parked-car address and lets the user ask for that location to be
 * removed. Two static flags pass state out to other code: isShowing is true from onCreate until
 * the dialog is dismissed, and removeLocation is set when the remove button is pressed. While
 * open, it listens for the app-exit local broadcast and closes itself when that arrives. It
 * unregisters the listener in its dismiss listener.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class CarLocationDialog extends AlertDialog implements android.view.View.OnClickListener {

    private final String TAG = "CarLocationDialog";

    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Static, so every instance shares them; this class only ever sets removeLocation to true and
     * never clears it.
     */
    public static AtomicBoolean isShowing = new AtomicBoolean(false);
    public static AtomicBoolean removeLocation = new AtomicBoolean(false);

    private TextView carLocationAddress;

    private Button removeLocationBtn;

    public CarLocationDialog(Context context) {
        super(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.i(TAG, "onCreate");

        isShowing.set(true);
        // The layout must be set before initialize, because its findViewById calls would otherwise
        // return null.
        setContentView(R.layout.show_car_location_activity);

        initialize();

        IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);

        // Every way of dismissing the dialog, whether by button, broadcast or back, goes through
        // this listener, so the registration in onCreate is paired with the unregister here.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
                isShowing.set(false);
            }
        });
    }

    private void initialize() {
        removeLocationBtn = this.findViewById(R.id.btExit);
        removeLocationBtn.setOnClickListener(this);

        carLocationAddress = this.findViewById(R.id.carLocationAddress);

        carLocationAddress.setText(RoutingState.mParkedCarLocationAddress);
    }

    public void onClick(View v) {
        Logger.i(TAG, "onClick");
        switch (v.getId()) {

            // Only btExit requests removal; any other clicked view just closes the dialog.
            case R.id.btExit:
                removeLocation.set(true);
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    };

}
