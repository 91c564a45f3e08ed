/*
 * Shows a store information screen with three buttons. One opens a product web page through an
 * ACTION_VIEW intent, one opens the subscription purchase screen and closes this one, and one
 * simply closes the screen. The purchase button is wired up only when SubscriptionManager says a
 * subscription is needed; otherwise it is disabled and hidden. An APP_EXIT local broadcast also
 * closes the screen. While resumed it keeps auto-lock disabled and marks the app as in the
 * foreground, and onPause reverses both.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class StoreInfoActivity extends Activity {

    private Button btnPurchaseInfo = null;
    private Button btnPurchaseSubscription = null;
    private Button btnDone = null;
    /**
     * The application context, used both for the local broadcast registration and for the
     * foreground and background state calls.
     */
    private CobraApplication mainApp = null;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_info);

        mainApp = (CobraApplication)CobraApplication.getAppContext();

        btnPurchaseInfo = (Button)findViewById(R.id.btnDevicePurchaseInfo);
        btnPurchaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.vendor.example/products/detection-systems";
                Logger.i("STORE",  url);
                // An implicit ACTION_VIEW intent lets the system choose the app that opens the
                // page. startActivity is called on this activity, so no NEW_TASK flag is needed
                // here.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        btnDone = (Button)findViewById(R.id.btnDoneStoreInfo);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnPurchaseSubscription = (Button)findViewById(R.id.btnPurchaseSubscription);
        // The check runs once, at creation. If the answer changes while this screen stays open,
        // the button does not change.
        if(SubscriptionManager.isSubscriptionNeeded() == true) {
            btnPurchaseSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CobraApplication.getAppContext(), PurchaseSubscriptionActivity.class);
                    // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. This
                    // screen is then finished, so going back does not return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CobraApplication.getAppContext().startActivity(intent);
                    StoreInfoActivity.this.finish();
                }
            });
        } else {
            btnPurchaseSubscription.setEnabled(false);
            // GONE also gives up the button's space in the layout, which INVISIBLE would keep.
            // Disabling it as well ensures it cannot be clicked.
            btnPurchaseSubscription.setVisibility(View.GONE);
        }

        IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        // The receiver is registered on the application-context manager, which is the same
        // instance onDestroy unregisters from.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so a later APP_EXIT broadcast no longer
        // reaches this destroyed activity.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        MemoryCleanup.unbinreferences(this, R.id.storeInfoRootView);
        System.gc();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if(mainApp != null) {
            WakeLockManager wakeLockManager = WakeLockManager.getInstance();
            // This pairs with the registration in onResume, so the auto-lock override lasts only
            // while this screen is in front.
            wakeLockManager.unRegisterDisableAutoLock();
            mainApp.setAppInBackground();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(mainApp != null) {
            WakeLockManager wakeLockManager = WakeLockManager.getInstance();
            wakeLockManager.registerDisableAutoLock();
            // These run on each return to the front, including the first one after onCreate,
            // because each pause released them.
            mainApp.setAppInForeground();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);    // Google Analytics Monitor start.
    }


    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);    // Google Analytics Monitor Stop.
    }
}
