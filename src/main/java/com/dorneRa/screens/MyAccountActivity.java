/*
 * Shows the signed-in account: the stored email, a subscription toggle, a logout button and a left
 * slide menu for moving to other screens. Flipping the toggle opens a modal spinner and asks
 * EmailRegistrationManager to submit the new setting; the MYACCOUNT_RESULT branch of
 * localBluetoothReceiver dismisses the spinner and parses the JSON result to set the toggle and
 * the stored subscribe flag, or undoes the flip on failure. The same receiver refreshes the
 * slide-menu header on Bluetooth radar broadcasts. bindIDS must run before the receiver is
 * registered, because it assigns mainApp, the context used both to register and, in onDestroy, to
 * unregister.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {

    final String TAG = "MyAccountActivity";
    TextView tvUserEmail;
    Button btnLogout;
    ImageButton imgBtnBack;
    ToggleButton tgBtnSubscriptToCobra;
    CobraApplication mainApp;
    ProgressDialog dialog;
    /**
     * True from the moment a toggle change sends a request until MYACCOUNT_RESULT arrives; while
     * it is true further flips are ignored, so only one request is pending at a time.
     */
    boolean accountUpdate = false;
    RelativeLayout rlSubscript;
    /**
     * Reacts to user flips only while attached; the code detaches it whenever it changes the
     * toggle itself, so its own changes never send a request.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!accountUpdate) {
                accountUpdate = true;
                submitAccountUpdate(isChecked);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        final Typeface font = TypefaceManager.typeface_roboto_regular(this);
        LayoutInflater.Factory factory = new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context,
                                     AttributeSet attrs) {
                View view = Utility.tryInflate(name, context, attrs);

                if (view instanceof Button) {

                    ((Button) view).setTypeface(font);

                }
                return view;

            }
        };

        // Set before super.onCreate because an inflater accepts a factory only once; every
        // inflated Button then gets the regular Roboto typeface.
        getLayoutInflater().setFactory(factory);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        // bindIDS also assigns mainApp, which registerReceiver below needs as its context.
        bindIDS();
        // Five actions are listened for: three Bluetooth radar events, map availability and the
        // account update result.
        IntentFilter localIntentFilter = new IntentFilter(
                ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        localIntentFilter
                .addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        localIntentFilter
                .addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        localIntentFilter
                .addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        localIntentFilter.addAction(ConstantCodes.CobraInternalMessages.MYACCOUNT_RESULT.name());
        // Registering Display view specific receiver. Receiver specific to this
        // view only.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(
                localBluetoothReceiver, localIntentFilter);

    }

    void bindIDS() {
        imgBtnBack = findViewById(R.id.my_account_back);
        tvUserEmail = findViewById(R.id.tvUserEmail);
        btnLogout = findViewById(R.id.btnLogout);
        tgBtnSubscriptToCobra = findViewById(R.id.tgBtnSubscriptToCobra);
        tvUserEmail.setText(PersistentStoreHelper.getSubmittedEmail());
        leftSlideMenu = findViewById(R.id.myAccountLeftSlideMenu);
        rlSubscript = findViewById(R.id.rlSubscript);
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(getResources().getDrawable(R.drawable.logo_iradar_2x));

        CobraApplication.sharedInstance().isMapAvailable.get();
        mainApp = (CobraApplication) CobraApplication.getAppContext();

        btnLogout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setBtnLogout();
            }
        });

        // The stored state is applied before the listener is attached, so opening the screen does
        // not send an update request.
        tgBtnSubscriptToCobra.setChecked(PersistentStoreHelper.isSubscribe());
        tgBtnSubscriptToCobra.setOnCheckedChangeListener(listener);

    }

    void submitAccountUpdate(boolean tf) {
        // The dialog is non-cancelable and ignores outside touches; it is dismissed only in the
        // MYACCOUNT_RESULT branch of the receiver.
        dialog = new ProgressDialog(this, 2);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.setMessage("Loading. Please wait...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        EmailRegistrationManager.getInstance().submitAccountUpdateData(tf);
    }

    void setBtnLogout() {

        // Logging out clears the stored login flag, email and password and resets islogin and
        // isskipped to 0 in FirstBootup; the intent flags clear the task so the intro screen
        // becomes its only activity.
        PersistentStoreHelper.setLoginDataSubmitted(false);
        PersistentStoreHelper.setSubmittedEmail("");
        PersistentStoreHelper.setLoginSubmittedPassword("");
        SharedPreferences.Editor editor = getSharedPreferences("FirstBootup", 0).edit();
        editor.putInt("islogin", 0);
        editor.putInt("isskipped", 0);
        editor.commit();
        finish();
        Intent intent = new Intent(this, IntroScreenActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    // Handles radar connection changes and account update results.
    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String str = intent.getAction();
            if (str != null) {
                if (str.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                        || str.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
                        .name())
                        || str.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE
                        .name())) {

                    refreshSlideMenuTitles();
                } else if (str.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED
                        .name())) {
                    CobraApplication.sharedInstance().isMapAvailable.get();
                } else if (str.equals(ConstantCodes.CobraInternalMessages.MYACCOUNT_RESULT.name())) {
                    // Detached while this branch may call setChecked, so those changes do not
                    // start a new request; it is reattached at the end of the branch in every
                    // case.
                    tgBtnSubscriptToCobra.setOnCheckedChangeListener(null);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                    // Cleared before parsing so the next user flip can submit again, even if
                    // parsing fails.
                    accountUpdate = false;
                    String result = null;
                    if (intent.hasExtra("result")) {
                        result = intent.getStringExtra("result");
                    }
                    // With no result extra nothing else changes and no message appears; only the
                    // dialog and the guard are reset.
                    if (result != null) {
                        if (!result.equals("")) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String resultTitles = null;
                                if (json.has("result")) {
                                    resultTitles = json.getString("result");
                                }
                                if (resultTitles != null) {
                                    // Example: {"result":"true","user":{"isnotify":true}} checks
                                    // the toggle and stores subscribe = true; a missing or false
                                    // isnotify unchecks it and stores false.
                                    if (resultTitles.equals("true")) {
                                        JSONObject users = json.getJSONObject("user");
                                        boolean tf = false;
                                        if (users.has("isnotify")) {
                                            if (users.getBoolean("isnotify")) {
                                                tf = true;
                                            }
                                        }

                                        tgBtnSubscriptToCobra.setChecked(tf);
                                        PersistentStoreHelper.setSubscribe(tf);
                                    } else {
                                        // The message is the array's second element: for
                                        // {"result":"false","error":["e","Bad email"]} the toast
                                        // reads Bad email and the toggle keeps the user's flip. A
                                        // missing array or one shorter than two elements throws
                                        // and lands in the catch below.
                                        JSONArray jarray = json.getJSONArray("error");
                                        String errorMsg = jarray.getString(1);
                                        Toast.makeText(MyAccountActivity.this, errorMsg,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                // Any parsing failure undoes the user's flip by inverting the
                                // current state and shows the no-network message; the listener is
                                // detached, so this does not resubmit.
                                tgBtnSubscriptToCobra.setChecked(!tgBtnSubscriptToCobra.isChecked());
                                Toast.makeText(MyAccountActivity.this,
                                        getResources().getString(R.string.no_network_error),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // An empty result is handled like a failure: the flip is undone and
                            // the no-network message shown.
                            tgBtnSubscriptToCobra.setChecked(!tgBtnSubscriptToCobra.isChecked());
                            Toast.makeText(MyAccountActivity.this,
                                    getResources().getString(R.string.no_network_error), Toast.LENGTH_LONG)
                                    .show();
                        }

                    }

                    tgBtnSubscriptToCobra.setOnCheckedChangeListener(listener);
                }
            }
        }
    };

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same mainApp context used at registration.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
        System.gc();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Assigned and initialised in bindIDS; the slide-menu methods below read menuIsShown from it.
     */
    private LeftSlideMenu leftSlideMenu = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reinitSlidesIfNecessary();
        Logger.i(TAG, "onConfigurationChanged");
    }

    private void reinitSlidesIfNecessary() {
        // Only an open menu is rebuilt: hiding and showing it again lays it out for the new
        // configuration, and any failure is logged as a warning rather than thrown.
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
            try {
                leftSlideMenu.hide(true, this, 1);
                leftSlideMenu.show(true, this, 1, 7);
            } catch (Exception e) {
                Logger.w(TAG, e.toString());
            }
        }
    }

    private void refreshSlideMenuTitles() {
        String newTitle = DetectorData.getConnectionText();
        // The menu is hidden and shown again only when it is open and the connection text differs
        // from the current header; failures are ignored.
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown
                && !newTitle.equals(leftSlideMenu.getHeaderText())) {
            try {
                leftSlideMenu.hide(false, this, 1);
                leftSlideMenu.setHeaderText(newTitle);
                leftSlideMenu.show(false, this, 1, 7);
            } catch (Exception e) {
            }
        }
    }

    public void onSlide(View view) {
        // The header is refreshed to the current connection text first, and the menu is shown only
        // if it is not already open.
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        if (!leftSlideMenu.menuIsShown) {
            leftSlideMenu.show(true, this, 333, 7);
        }
    }

    @Override
    public void onSlideMenuItemClick(int itemId) {
        // Devices, settings, about and logout finish this screen before leaving; alert history and
        // map keep it on the back stack; get direction only sends a START_ADDRESS_SEARCH local
        // broadcast and stays here. An id matching no case does nothing.
        boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
        Intent intent = new Intent();
        switch (itemId) {
            case R.id.item_devices: {
                finish();
                intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
            }
            break;

            case R.id.item_alert_history: {
                intent.setClass(CobraApplication.getAppContext(), AlertHistory.class);
                startActivity(intent);
                // Alert state preferences are cleared after the alert history screen is started.
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear()
                        .commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
            }
            break;

            case R.id.item_map: {
                // When no map is available the map item opens DashboardActivity instead.
                if (isMapAvailable) {
                    intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
                } else {
                    intent.setClass(CobraApplication.getAppContext(), DashboardActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
            }
            break;

            case R.id.item_get_direction: {
                Intent searchAddressIntent = new Intent(
                        ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(
                        searchAddressIntent);
            }
            break;

            case R.id.item_settings: {
                finish();
                intent.setClass(CobraApplication.getAppContext(), Preferences.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
            }
            break;

            case R.id.item_about: {
                finish();
                intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
            }
            break;
            case R.id.item_logout: {
                // Same steps as setBtnLogout: stored login data is cleared and the intro screen
                // starts in a cleared task.
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                SharedPreferences.Editor editor = getSharedPreferences("FirstBootup", 0).edit();
                editor.putInt("islogin", 0);
                editor.putInt("isskipped", 0);
                editor.commit();
                finish();
                Intent inten = new Intent(this, IntroScreenActivity.class);
                inten.setFlags(inten.FLAG_ACTIVITY_NEW_TASK | inten.FLAG_ACTIVITY_CLEAR_TASK | inten.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(inten);
            }


        }
    }
}
