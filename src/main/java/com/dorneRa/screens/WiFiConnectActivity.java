/*
 * Lets the user send a Wi-Fi network name and password for a connection attempt, then waits for a
 * broadcast with the outcome. onCreate reads the SSID and network type from the launching intent,
 * binds views, registers two receivers and installs listeners. Join runs connectionCall, which
 * shows a progress dialog, disables Join, hands the credentials to UartService and schedules
 * progressRunnable 35 seconds out. The result broadcast cancels that timeout; whichever of the two
 * runs first dismisses the progress dialog and re-enables Join. Fields such as current_ssid, pass,
 * dialog, pdCanceller and isThreadRunning carry state between these callbacks, and success moves
 * on to WiFiSettingActivity.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.SharedPreferenceManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WiFiConnectActivity extends Activity {


    private static final String TAG = "WiFiConnectActivity";
    /**
     * Action the result broadcast must carry to reach WifiConnectStateReceiver, which onCreate
     * registers with a filter for it.
     */
    public static String WIFI_STATUS_CHANGE_RECEIVER_ACTION = "com.escort.wificonnectstatus";

    EditText ssid_name,ssid_password;
    Runnable progressRunnable = null;
    Switch switch_show_password;
    TextView tv_current_ssid,layouttitle;
    TextView mJoinButton;
    RelativeLayout rlssid;
    SharedPreferenceManager prefManager;
    Context mContext;
    ProgressDialog dialog = null ;
    /**
     * current_ssid is shown and sent on connect; pass is the password sent with it; network holds
     * the type from the intent, where "open" means no password is read.
     */
    String current_ssid,pass,network;
    /**
     * Only read in progressRunnable, where -1 selects the Cancel/Retry alert.
     */
    int status=-1;
    Handler pdCanceller = null;
    NetworkInfo activeNetwork;
    ConnectivityManager connManager;
    boolean isPasswordSetOnce=false;
    /**
     * Guards progressRunnable so one timeout alert is built at a time; the result receiver, the
     * alert's buttons, onPause and onStop reset it.
     */
    boolean isThreadRunning=false;
    /**
     * Set true by showWiFiAlert and never reset, so the settings alert appears at most once per
     * activity instance.
     */
    boolean isDialogShowing=false;

    /***
     * Receives the result of the Wi-Fi connect request.
     * The "success" extra decides which result is shown.
     */
    private BroadcastReceiver WifiConnectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Stops the wait: the progress dialog closes, Join is restored and the pending timeout
            // is removed, so progressRunnable cannot show its alert after a result has arrived.
            if (dialog != null) {
                dialog.dismiss();
                mJoinButton.setEnabled(true);
                mJoinButton.setClickable(true);
                mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext,R.color.text_color_red));

                if (pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                    // Passing null clears every callback and message still queued on this handler,
                    // not only progressRunnable.
                    pdCanceller.removeCallbacksAndMessages(null);
                }
                isThreadRunning=false;
            }
            if (intent != null) {
                // A missing "success" extra counts as failure because the default is false.
                if (intent.getBooleanExtra("success", false)) {
                    // The SSID from the broadcast replaces current_ssid before it is passed on to
                    // WiFiSettingActivity.
                    current_ssid = intent.getStringExtra("SSID");
                    showBroadCastRespose(context, 1);
                } else {
                    showBroadCastRespose(context, 0);
                }
            }
        }
    };

    /***
     * To check if the hotspot enabled on mobile
     * If enabled return true , else false
     */
    boolean check_hotspot()
    {
        // Stays false when no declared method matches or when the invocation throws, since each
        // catch only prints the trace.
        boolean isOpened = false;
        WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Look up the hidden isWifiApEnabled method by reflection
        final Method[] methods = wifimanager.getClass().getDeclaredMethods();

        // If several declared methods share the name, the result of the last one invoked wins.
        for (Method method : methods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    isOpened = (Boolean) method.invoke(wifimanager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return  isOpened;
    }

    /***
     * show the current connection details on the screen
     */
    void setDetailofConnection()
    {
        // The active network is re-read on each call so a change since the last refresh is seen.
        activeNetwork = connManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Short-circuit: check_hotspot runs only when the active network is not Wi-Fi.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || check_hotspot() == true) {
                // connected to wifi
                if (current_ssid != null && !current_ssid.equals("")) {
                    tv_current_ssid.setText(current_ssid);
                }
            } else {
                // Reached when the active network is neither Wi-Fi nor a hotspot; the flag keeps
                // repeated refreshes from stacking alerts.
                if(!isDialogShowing) showWiFiAlert();
            }
        } else {
            if(!isDialogShowing) showWiFiAlert();
        }
    }

    /***
     * Logs Wi-Fi state changes and refreshes the connection details one second later
     */
    private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra falls back to WIFI_STATE_UNKNOWN, which is only logged.
            int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);


            switch (extraWifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.d(TAG, "WIFI_STATE_DISABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.d(TAG, "WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.d(TAG, "WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.d(TAG, "WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Log.d(TAG, "WIFI_STATE_UNKNOWN");
                    break;
            }

            // WIFI_STATE_CHANGED_ACTION is sticky, so registering in onCreate delivers the current
            // state at once; this refresh therefore also runs about a second after the screen
            // opens, on the main thread the receiver was called on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    setDetailofConnection();
                }
            },1000);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_connect);
        mContext = this;
        layouttitle = findViewById(R.id.layouttitle);
        // Not cancelable, so the user cannot dismiss the wait by touch or back while a connection
        // attempt is pending.
        dialog = new ProgressDialog(mContext);
        dialog.setCancelable(false);
        prefManager = new SharedPreferenceManager(mContext);
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Bundle extras = getIntent().getExtras();
        // Must run before the extras are applied, since tv_current_ssid is set just below.
        bindIDS();
        if (extras != null) {
            current_ssid = extras.getString("SSID");
            network = extras.getString("network");
            tv_current_ssid.setText(current_ssid);
        }
        // An SSID of "NA" on Android 8.0 or later reveals a name field instead; ssid_name is bound
        // only here, and the Join handler reads it under the same condition.
        if(current_ssid.equalsIgnoreCase("NA") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            tv_current_ssid.setVisibility(View.GONE);
            layouttitle.setText("Enter Network Details");
            rlssid =  findViewById(R.id.rl_ssid);
            rlssid.setVisibility(View.VISIBLE);
            ssid_name = findViewById(R.id.ssid_name);
        }
        IntentFilter intentFilter = new IntentFilter(WIFI_STATUS_CHANGE_RECEIVER_ACTION);
        // From Android 13 the receiver is registered as not exported, so only this app's
        // broadcasts reach it; older versions require senders to hold the internal permission
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(WifiConnectStateReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(WifiConnectStateReceiver, intentFilter,
                    ConstantCodes.INTERNAL_BROADCAST_PERMISSION, null);
        }
        registerReceiver(WifiStateChangedReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Open networks need no password, so Join is enabled at once; otherwise its state is
        // driven by the password watcher.
        if (network.equals("open")) {
            mJoinButton.setEnabled(true);
            mJoinButton.setClickable(true);
            ssid_password.setFocusable(true);
            mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.text_color_red));
        }
        switch_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecked masks the password, checked shows it; either way the cursor is put
                // back at the end of the text after the transformation changes.
                if (!b) {
                    ssid_password.setTransformationMethod(new PasswordTransformationMethod());
                    if(ssid_password.getText().length()>0)
                        ssid_password.setSelection(ssid_password.getText().length());
                } else {
                    ssid_password.setTransformationMethod(null);
                    if(ssid_password.getText().length()>0)
                        ssid_password.setSelection(ssid_password.getText().length());
                }
            }
        });
        ssid_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Lengths 1 to 7 disable Join, while empty or 8 and more enable it; for example
                // "abc" (3) disables it and "abcdefgh" (8) enables it.
                if((arg0.toString().length()<8) && (arg0.toString().length()!=0))
                {
                    mJoinButton.setEnabled(false);
                    mJoinButton.setClickable(false);
                    mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.dark_gray));
                }else{
                    isPasswordSetOnce=true;
                    mJoinButton.setEnabled(true);
                    mJoinButton.setClickable(true);
                    mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.text_color_red));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        /***
         * Runs when no result has arrived 35 seconds after the wifi connect call
         * It shows the options : cancel , Retry
         */
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // A second run while an alert from an earlier run is still open does nothing.
                if(!isThreadRunning) {
                    isThreadRunning=true;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        mJoinButton.setEnabled(true);
                        mJoinButton.setClickable(true);
                        mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext,R.color.text_color_red));
                    }

                    // Enabled even when the progress dialog was already gone, but clickability and
                    // color are left as they were.
                    mJoinButton.setEnabled(true);

                    String message = "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Wi-Fi Connect");
                    // Builds the alert only when status is -1; Retry clears the guard first so the
                    // next timeout can show again.
                    if (status == -1) {
                        message = "Unable to connect to " + current_ssid;
                        builder.setMessage(message);
                        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                isThreadRunning=false;
                            }
                        });
                        builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                isThreadRunning=false;
                                connectionCall();

                            }
                        });
                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                }
            }
        };

        /***
         * Method calls when user click on "join" button
         * Collect the entered values of ssid and password and pass it in function call for connection
         */
        mJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For secured networks the password field is read; when the "NA" name field is
                // showing, its text becomes the SSID to connect to.
                if (!network.equals("open")) {
                    pass = ssid_password.getText().toString();
                    if(current_ssid.equalsIgnoreCase("NA") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        current_ssid=ssid_name.getText().toString();
                } else {
                    // Open networks send an empty password.
                    pass = "";
                }
                connectionCall();

            }
        });
    }

    /***
     * Shows an alert whose OK button opens the settings screen
     * it get executed when data connection is off or we are connected to some other network
     */
    void showWiFiAlert()
    {
        // Set before the alert is built so a refresh arriving meanwhile does not open a second
        // one.
        isDialogShowing=true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            mJoinButton.setEnabled(true);
            mJoinButton.setClickable(true);
            mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.text_color_red));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Wi-Fi Connect");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Intent i = new Intent(getApplicationContext(),Preferences.class);
                // The settings screen starts in a new task with activities above it cleared, and
                // this screen finishes behind it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        builder.setMessage(R.string.wi_fi_error);
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so OK, which leaves for the settings screen, is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /***
     * Sends the ssid and password to connect and starts the 35 second timeout.
     */
    void connectionCall()
    {
        // The stored connected SSID and connected flag are cleared before each attempt and only
        // set again elsewhere.
        prefManager.setString("connected_wifi_network_ssid", "");
        prefManager.setBoolean("is_connected_to_wifi_network", false);
        // A dialog that is not showing is reused with the waiting message; if one is still showing
        // a fresh dialog is created.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setMessage(getResources().getString(R.string.connect_waiting_message));

        } else {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(getResources().getString(R.string.connect_waiting_message));

        }
        dialog.show();
        mJoinButton.setEnabled(false);
        mJoinButton.setClickable(false);
        mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext,R.color.dark_gray));
        // The credentials go to UartService; the outcome arrives later through
        // WifiConnectStateReceiver, not as a return value.
        UartService.connectToWiFiNetwork(current_ssid, pass);

        // A new handler on the main looper is made per attempt, and the receiver and lifecycle
        // callbacks cancel through this latest one.
        pdCanceller = new Handler(Looper.getMainLooper());
        // After 35000 ms without a result, progressRunnable dismisses the wait and offers Retry.
        pdCanceller.postDelayed(progressRunnable, 35000);
    }

    /***
     * Shows the result of a connection attempt.
     * status 1 opens the Wi-Fi settings screen, status 0 shows an error
     */
    void showBroadCastRespose(final Context context, int status)
    {
        String message;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The parameter shadows the status field; the receiver passes only 1 or 0.
        switch (status) {
            case 1:
                // Success hands the SSID to the settings screen and ends this one.
                Intent intent = new Intent(context, WiFiSettingActivity.class);
                intent.putExtra("SSID", current_ssid);
                startActivity(intent);
                finish();

                break;

            case 0:
                // Failure shows a single OK that restores Join to its enabled red state.
                message = "Unable to connect " + current_ssid;
                builder.setTitle("Wi-Fi Connect");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        mJoinButton.setEnabled(true);
                        mJoinButton.setClickable(true);
                        mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext,R.color.text_color_red));
                    }
                });

                builder.setMessage(message);
                AlertDialog ad = builder.create();
                ad.show();

                break;

            default:
                // Any other value offers Cancel, which restores Join, or Retry, which starts a new
                // attempt with the same SSID and password.
                message = "Unable to connect \"" + current_ssid + "\"";
                builder.setTitle("Wi-Fi Connect");
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        mJoinButton.setEnabled(true);
                        mJoinButton.setClickable(true);
                        mJoinButton.setTextColor(ContextCompat.getColor(CobraApplication.currentContext,R.color.text_color_red));
                    }
                });
                builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        connectionCall();
                    }
                });
                builder.setMessage(message);
                AlertDialog ad1 = builder.create();
                ad1.show();
                break;
        }
        // Runs after every branch, including the one that finishes the activity.
        mJoinButton.setEnabled(true);
    }

    /***
     * To bind the resources
     */
    void bindIDS() {
        // Views read throughout the class; every later use of these fields assumes this ran first.
        ssid_password = findViewById(R.id.ssid_password);
        switch_show_password = findViewById(R.id.switch_show_password);
        mJoinButton = findViewById(R.id.wifi_join);
        tv_current_ssid = findViewById(R.id.tv_current_ssid);
    }

    /***
     * Starts the Flurry analytics session
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A Flurry session is built on every start and closed in onStop.
        new FlurryAgent.Builder()
                .withLogEnabled(true).build(this, "YOUR_FLURRY_API_KEY");
    }

    /***
     * Releases the resources whenever the activity is put on background:
     * removing call backs
     * dismissing the progress dialog
     * removing broadcast receivers
     * then finishes the activity
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop");
        // Clearing the guard lets a later timeout show its alert, though the activity finishes
        // below.
        isThreadRunning=false;
        // The pending timeout is dropped so it cannot show an alert over a screen that is going
        // away.
        if (pdCanceller != null) {
            pdCanceller.removeCallbacks(progressRunnable);
            pdCanceller.removeCallbacksAndMessages(null);
        }
        if (dialog.isShowing() && dialog != null) {
            dialog.dismiss();
        }
        FlurryAgent.onEndSession(this);
        // Both receivers are registered only in onCreate, and finish below ends the activity so it
        // is never shown again without them.
        unregisterReceiver(WifiConnectStateReceiver);
        unregisterReceiver(WifiStateChangedReceiver);

        finish();
    }

    /***
     * Logs that the activity resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
    }

    /***
     * Dismisses the progress dialog and removes pending call backs when the activity is paused.
     */
    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        // Leaving the screen mid-attempt drops the wait dialog and the timeout; a result broadcast
        // can still arrive while receivers are registered.
        isThreadRunning=false;
        if (dialog.isShowing() && dialog != null) {
            dialog.dismiss();
        }
        if (pdCanceller != null) {
            pdCanceller.removeCallbacks(progressRunnable);
            pdCanceller.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    /***
     * override the back button press case for activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always leads to WiFiSettingActivity with an empty SSID in a new task with the stack
        // above it cleared.
        Intent intent =new Intent(getApplicationContext(),WiFiSettingActivity.class);
        intent.putExtra("SSID", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
