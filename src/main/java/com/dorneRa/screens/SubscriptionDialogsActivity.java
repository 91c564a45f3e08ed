/*
 * Shows a two-button subscription prompt. Its title, text, button labels, snooze settings and
 * activation type all come from the launching intent's extras. The positive button does one of two
 * things: it registers an existing monthly or annual subscription with the server, or it opens the
 * purchase screen. The negative button snoozes the reminder with the passed type and duration.
 * Either button closes the dialog, and an APP_EXIT local broadcast closes it too, through the
 * receiver that onCreate registers and onDestroy removes.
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
import android.widget.Button;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionReminderManager;
import com.dorneRa.utils.ConstantCodes;

public class SubscriptionDialogsActivity extends Activity {
    //Intent data
    private String m_strTitle;
    private String m_strText;
    private String m_strPosText;
    private String m_strNegText;
    private int m_iSnoozeType;
    private int m_iSnoozeDuration;
    private String m_strActivationType;

    //UI
    private TextView sdTitle = null;
    private TextView sdText = null;
    private Button mPositive;
    private Button mNegative;

    private CobraApplication mainApp;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_dialogs);
        //Get Bundle data
        m_strTitle = getIntent().getExtras().getString("title");
        m_strText = getIntent().getExtras().getString("text");
        m_strPosText = getIntent().getExtras().getString("postext");
        m_strNegText = getIntent().getExtras().getString("negtext");
        m_iSnoozeType = getIntent().getExtras().getInt("snoozetype");
        m_iSnoozeDuration = getIntent().getExtras().getInt("snoozeduration");
        m_strActivationType = getIntent().getExtras().getString("activation");
        //Get references for ui components
        sdTitle = findViewById(R.id.sdTitle);
        sdText = findViewById(R.id.sdText);
        mPositive = findViewById(R.id.sdPositive);
        mNegative = findViewById(R.id.sdNegative);
        //Set Button texts
        mPositive.setText(m_strPosText);
        mNegative.setText(m_strNegText);
        //Set TextView text
        sdTitle.setText(m_strTitle);
        sdText.setText(m_strText);
        //Set listeners for buttons
        mPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Check if it an activation
                boolean isActivation = (m_strActivationType.equalsIgnoreCase("monthly")||m_strActivationType.equalsIgnoreCase("annual"));
                if (isActivation) {
                    SubscriptionManager.getInstance();
                    SubscriptionManager.registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(m_strActivationType);
                } else {
                    //Go to purchase subscription screen
                    Intent intent = new Intent(CobraApplication.getAppContext(), PurchaseSubscriptionActivity.class);
                    // The activity is started from the application context, which is not an
                    // activity, so FLAG_ACTIVITY_NEW_TASK is required. EXCLUDE_FROM_RECENTS keeps
                    // the purchase screen out of the recent-apps list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    CobraApplication.getAppContext().startActivity(intent);
                }
                //After it Cancel this activity
                finish();
            }
        });
        mNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Snooze this dialog
                SubscriptionReminderManager.snoozeReminder(m_iSnoozeType, m_iSnoozeDuration);
                //Cancel this activity
                finish();
            }
        });

        // The application context is kept so that onDestroy unregisters from the same
        // LocalBroadcastManager instance that received the registration.
        mainApp = (CobraApplication)CobraApplication.getAppContext();
        IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
