/*
 * Runs the email and password sign-in screen: it checks the input locally, passes the credentials
 * to EmailRegistrationManager, and waits for a LOGIN_RESULT local broadcast to decide whether to
 * move on. onCreate sets up the views and listeners, registers the local receiver, and may submit
 * automatically through checkintentaction. submitLogin shows a spinner and copies the typed values
 * into the static username and password fields, which the receiver reads back when login succeeds.
 * Error highlighting (red text or red starred hints) is saved to the instance-state Bundle and
 * restored in initEditTexts. Both a successful login and skipping end in
 * checkForFirstEverLaunchStartCycle, which picks the next screen before this activity finishes.
 */
package com.dorneRa.screens;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorribex.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.RegistrationManager;
import com.dorneRa.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also handles slide-menu item clicks: onSlideMenuItemClick turns a menu item id into a screen
 * change or a broadcast.
 */
public class LoginActivity extends AppCompatActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {

    Button btnSkip, btnLogin, btnSubmitFP, btnCancelFP;
    CustomTextviewRobotoMedium btnForgotPW;
    TextView tvSubscriptFailed;
    EditText etEmail, etPassword;
    Intent startIntent;
    /**
     * Static, so these outlive any one activity instance. submitLogin fills them before the
     * asynchronous request; skipSubscription blanks them; the LOGIN_RESULT handler reads password
     * when it stores the credentials.
     */
    public static String username, password;
    /**
     * Each becomes true on the first text change after a reset; submitLogin sets them back to
     * false when validation fails, so the next edit counts as a first edit again.
     */
    boolean etPasswordEdited, etEmailEdited;
    /**
     * Cached in onCreate for the validation highlights; onSaveInstanceState looks up the same Red
     * colour again to recognise which fields are highlighted.
     */
    int redColor;
    /**
     * Bundle keys written by onSaveInstanceState and read by initEditTexts. Only whether a key is
     * present matters; the stored boolean is always true.
     */
    private static final String EmailNoTextKey = "EmailNoTextKey";
    private static final String PasswordNoTextKey = "PasswordNoTextKey";
    private static final String EmailWrongKey = "EmailWrongKey";
    private static final String PasswordWrongKey = "PasswordWrongKey";
    private static final String SubscriptTvTextKey = "SubscriptTvTextKey";
    /**
     * Static one-shot guards: when red text is restored, the next beforeTextChanged consumes the
     * flag instead of turning the text white. The framework putting back saved text after
     * recreation therefore keeps the highlight.
     */
    private static boolean EmailwasJustSetRed, PasswordwasJustSetRed;
    RelativeLayout rlSkipSubmitForgotpw;

    CobraApplication mainApp;
    LinearLayout ivPasswordVisibility;
    /**
     * Copied from the FirstBootup "isskipped" preference: 1 after skipSubscription has run,
     * otherwise 0.
     */
    int skipped;
    ImageView ivPasswordVisibilityIcon;
    final String TAG = "LoginActivity";
    /**
     * Created and shown in submitLogin. The receiver dismisses it when a result broadcast arrives;
     * it stays null until the first valid submit.
     */
    ProgressDialog dialog = null;

    @Override
    public void onBackPressed() {
        // The superclass call runs first, and the activity is then replaced by the intro screen
        // instead of just going back.
        super.onBackPressed();
        Logger.d("Actopen", "introact");
        Intent intent = new Intent(CobraApplication.getAppContext(), IntroScreenActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so the intro screen becomes
        // its only activity and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.leftto, R.anim.right);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        TypefaceManager.typeface_roboto_regular(this);
        final Typeface fontmedium = TypefaceManager.typeface_rooboto_medium(this);
        // LayoutInflater accepts only one factory. Installing it before super.onCreate and
        // setContentView means every view inflated from activity_login goes through it.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Only Buttons and EditTexts get the medium Roboto typeface. Any other result of
                // Utility.tryInflate is returned unchanged.
                View v = Utility.tryInflate(name, context, attrs);
                if (v instanceof Button)
                    ((Button) v).setTypeface(fontmedium);
                if (v instanceof EditText)
                    ((EditText) v).setTypeface(fontmedium);

                return v;
            }

        });


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        final CustomTextviewRobotoMedium title = toolbar.findViewById(R.id.toolbar_title);
        final ImageView toolbarBack = toolbar.findViewById(R.id.toolbarBack);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        title.setText(getResources().getString(R.string.login_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        boolean isMapLicenseAvailable = CobraApplication.sharedInstance().isMapAvailable.get();

        mainApp = (CobraApplication) CobraApplication.getAppContext();

        btnSkip = findViewById(R.id.btnSkip);
        btnLogin = findViewById(R.id.btnLogin);
        ivPasswordVisibility = findViewById(R.id.ivPasswordVisibility);
        btnCancelFP = findViewById(R.id.btnCancelFP);
        btnSubmitFP = findViewById(R.id.btnSubmitFP);
        rlSkipSubmitForgotpw = findViewById(R.id.rlSkipSubmitForgotpw);
        ivPasswordVisibilityIcon = findViewById(R.id.ivPasswordVisibilityIcon);
        // The closed-eye icon matches isChecked starting as false, so the password starts masked.
        ivPasswordVisibilityIcon.setImageResource(R.drawable.ic_pw_invisible);
        rlSkipSubmitForgotpw.setVisibility(View.GONE);

        btnForgotPW = findViewById(R.id.btnForgotPW);
        etPasswordEdited = etEmailEdited = false;
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        tvSubscriptFailed = findViewById(R.id.tvSubscriptFailed);
        // Both fields start empty. Only the prefills below can put text into the email field.
        etEmail.setText("");
        etPassword.setText("");
        redColor = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);
        startIntent = getIntent();

        SharedPreferences pref = getSharedPreferences("FirstBootup", 0);
        boolean isUpgrade = pref.getBoolean("isUpgrade", false);
        // On an upgrade the email comes from the stored key_username preference. An
        // "emailRegistered" extra, applied next, overrides it because it runs later.
        if (isUpgrade) {
            etEmail.setText(PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getString("key_username", ""));
        }
        if (startIntent != null && startIntent.getExtras() != null) {
            if (startIntent.hasExtra("emailRegistered")) {
                etEmail.setText(startIntent.getStringExtra("emailRegistered"));
            }
        }


        skipped = pref.getInt("isskipped", 0);

        ivPasswordVisibility.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle does nothing on an empty password. isChecked is true while the
                // password is shown as plain text (null transformation) and false while it is
                // masked.
                if (etPassword.getText().length() > 0) {
                    if (isChecked) {
                        isChecked = false;
                        ivPasswordVisibilityIcon.setImageResource(R.drawable.ic_pw_invisible);
                        etPassword.setTransformationMethod(new PasswordTransformationMethod());
                        if (etPassword.getText().length() > 0) {
                            // Changing the transformation re-sets the displayed text, so the
                            // cursor is moved back to the end of the password.
                            etPassword.setSelection(etPassword.getText().length());
                        }
                    } else {
                        isChecked = true;
                        ivPasswordVisibilityIcon.setImageResource(R.drawable.ic_pw_visible);
                        etPassword.setTransformationMethod(null);
                        if (etPassword.getText().length() > 0) {
                            etPassword.setSelection(etPassword.getText().length());
                        }
                    }
                }

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });



        btnForgotPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are cleared before ForgotPasswordActivity opens, so the form is empty
                // when the user comes back.
                etEmail.setText("");
                etPassword.setText("");
                startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
                overridePendingTransition(R.anim.rightto, R.anim.left);
            }
        });

        btnCancelFP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the inline forgot-password panel and throws away any message and input
                // from it.
                rlSkipSubmitForgotpw.setVisibility(View.GONE);
                tvSubscriptFailed.setVisibility(View.GONE);
                etEmail.setText("");
                etPassword.setText("");
            }
        });

        btnSubmitFP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForgotPW();
            }
        });



        // Must run after the findViewById calls above, because it attaches listeners to etEmail
        // and etPassword and restores their highlighting.
        initEditTexts(savedInstanceState);
        // The three Bluetooth actions refresh menu titles, MAP_AVAILABILITY_UPDATED only reads the
        // map flag, and LOGIN_RESULT completes a submitted login.
        IntentFilter intf = new IntentFilter(CobraInternalMessages.BT_RADAR_CONNECTED.name());
        intf.addAction(CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        intf.addAction(CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        intf.addAction(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        intf.addAction(CobraInternalMessages.LOGIN_RESULT.name());


        // Registered on the application context. onDestroy unregisters it on the same mainApp
        // context, which keeps the pair matched.
        LocalBroadcastManager.getInstance(mainApp)
                .registerReceiver(localBluetoothReceiver, intf);

        // The SUBSCRIPTION_NEW preferences file is wiped every time this screen is created.
        CobraApplication.getAppContext().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, 0).edit().clear().commit();
        // Runs last, so listeners and the LOGIN_RESULT receiver are already in place if an
        // automatic submit happens.
        checkintentaction();
    }

    /**
     * Does nothing without an "action" extra. When the extra matches the given action value, it
     * fills both fields from the "username" and "password" extras and submits them as if the login
     * button had been pressed.
     */
    private void checkintentaction() {
        Intent i = getIntent();
        String value = i.getStringExtra("action");

        if (value == null) {

            return;
        }
        if (value.equals("com.ralroren.iradar.appswitch")) {
            String username = i.getStringExtra("username");
            String password = i.getStringExtra("password");
            etEmail.setText(username);
            etPassword.setText(password);
            submitLogin();

        }

    }

    /**
     * True while the password is shown in plain text. Only the visibility toggle in onCreate
     * changes it.
     */
    boolean isChecked = false;

    /**
     * Expects the views to be bound already. savedInstanceState is null on a fresh start, and then
     * only the listeners are attached.
     */
    private void initEditTexts(Bundle savedInstanceState) {

        etEmail.clearFocus();
        etEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is turned back on when the field is touched. Returning false lets the
                // normal touch handling place the caret and open the keyboard.
                etEmail.setFocusable(true);
                etEmail.setFocusableInTouchMode(true);
                return false;
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit turns the text white again and hides the message, unless a restore has
                // just set the text red; in that case this one change only clears the flag.
                if (!EmailwasJustSetRed) {
                    etEmail.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
                    tvSubscriptFailed.setVisibility(View.GONE);
                } else {
                    EmailwasJustSetRed = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etEmailEdited) {
                    etEmailEdited = true;
                    // The email watcher hides the message on the first edit even when the field
                    // becomes empty. The password watcher below hides it only when there is text.
                    tvSubscriptFailed.setVisibility(View.GONE);
                }
                // Once there is text, the red starred hint left by a failed validation goes back
                // to the plain grey hint for whenever the field is emptied again.
                if (s.length() > 0) {

                    etEmail.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etEmail.setHint(getResources().getString(R.string.email));
                }
            }
        });

        etPassword.clearFocus();
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPassword.setFocusable(true);
                etPassword.setFocusableInTouchMode(true);
                return false;
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same one-shot guard as the email field, using PasswordwasJustSetRed.
                if (!PasswordwasJustSetRed) {
                    tvSubscriptFailed.setVisibility(View.GONE);
                    etPassword.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
                } else {
                    PasswordwasJustSetRed = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etPasswordEdited) {
                    etPasswordEdited = true;
                }
                // Once there is text, the message is hidden and the plain grey hint comes back.
                if (s.length() > 0) {
                    tvSubscriptFailed.setVisibility(View.GONE);
                    etPassword.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etPassword.setHint(getResources().getString(R.string.password));
                }
            }
        });

        // restore the error highlighting saved in onSaveInstanceState
        if (savedInstanceState != null) {
            // The red colour here matches the one onSaveInstanceState compared against, so each
            // highlight that was saved comes back the same way.
            int color = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);

            if (savedInstanceState.containsKey(SubscriptTvTextKey)) {
                tvSubscriptFailed.setText(savedInstanceState.getCharSequence(SubscriptTvTextKey));
                tvSubscriptFailed.setVisibility(View.VISIBLE);
            }
            // The starred red hint is restored only if the field is still empty when this code
            // runs.
            if (savedInstanceState.containsKey(EmailNoTextKey)) {
                if (etEmail.getText().toString().length() == 0) {
                    etEmail.setHint("*" + getResources().getString(R.string.email));
                    etEmail.setHintTextColor(color);
                }

            }
            if (savedInstanceState.containsKey(EmailWrongKey)) {
                if (etEmail.getText().toString().length() >= 0) {
                    // Raising the flag before setting the red colour protects the highlight from
                    // the next text change, such as the saved text being put back.
                    EmailwasJustSetRed = true;
                    etEmail.setTextColor(color);
                }

            }
            if (savedInstanceState.containsKey(PasswordNoTextKey)) {
                if (etPassword.getText().toString().length() == 0) {
                    etPassword.setHint("*" + getResources().getString(R.string.password));
                    etPassword.setHintTextColor(color);
                }

            }
            if (savedInstanceState.containsKey(PasswordWrongKey)) {
                if (etPassword.getText().toString().length() >= 0) {
                    PasswordwasJustSetRed = true;
                    etPassword.setTextColor(color);
                }

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        reinitSlidesIfNecessary();

        Logger.i("LoginActivity", "onConfigurationChanged");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.i("LoginActivity", "onSaveInstanceState");
        // For each field at most one key is saved, because of the else-if. For example, "a@b" in
        // red saves EmailWrongKey; an empty field with a red hint saves EmailNoTextKey; grey or
        // white saves nothing.
        int color = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);
        if (tvSubscriptFailed.getVisibility() == View.VISIBLE) {
            // The message text is saved only while it is visible; its key being present is what
            // makes initEditTexts show it again.
            outState.putCharSequence(SubscriptTvTextKey, tvSubscriptFailed.getText());
        }
        if (etEmail.getText().length() > 0 && etEmail.getCurrentTextColor() == color) {
            outState.putBoolean(EmailWrongKey, true);
        } else if (etEmail.getCurrentHintTextColor() == color) {
            outState.putBoolean(EmailNoTextKey, true);
        }

        if (etPassword.getText().length() > 0 && etPassword.getCurrentTextColor() == color) {
            outState.putBoolean(PasswordWrongKey, true);
        } else if (etPassword.getCurrentHintTextColor() == color) {
            outState.putBoolean(PasswordNoTextKey, true);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Its public (View) signature matches the form a layout's android:onClick handler needs. It
     * clears the stored credentials, writes the launch flags, then goes into the first-launch
     * cycle and finishes.
     */
    public void skipSubscription(View v) {

        PersistentStoreHelper.setLoginDataSubmitted(false);
        PersistentStoreHelper.setSubmittedEmail("");
        PersistentStoreHelper.setLoginSubmittedPassword("");
        username = "";
        password = "";


        SharedPreferences pref = getSharedPreferences("FirstBootup", 0);
        SharedPreferences.Editor editor = pref.edit();
        startIntent.putExtra("FIRST_TIME_LAUNCH", true);

        editor.putInt("isthisfirstlaunch", 1);
        editor.putInt("islogin", 1);
        editor.putInt("isskipped", 1);
        // commit writes synchronously, so checkForFirstEverLaunchStartCycle reads
        // isthisfirstlaunch as 1 right after and starts a next screen.
        editor.commit();

        checkForFirstEverLaunchStartCycle();
        finish();
    }

    void submitForgotPW() {
        try {


            // Any exception from hiding the keyboard is ignored, so a failure there never stops
            // the flow.
            AppHelper.hideKeyboard();
        } catch (Exception ex) {

        }

    }

    /**
     * Checks the typed values with validateLoginUserData. PASSWORD_VALID sends them to the server
     * asynchronously; -1 flags both fields; EMAIL_FAILED or PASSWORD_FAILED flag only that field.
     * Every failure leaves tvSubscriptFailed visible.
     */
    public void submitLogin() {

        try {
            AppHelper.hideKeyboard();

        } catch (Exception er) {

        }
        // This static flag on TLTServerHelper is cleared before every login attempt, whatever the
        // validation result.
        TLTServerHelper.issubscriptioncall = false;

        tvSubscriptFailed.setVisibility(View.GONE);

        int return_val = EmailRegistrationManager.getInstance().validateLoginUserData(etEmail.getText().toString(),
                etPassword.getText().toString());
        if (return_val == ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult()) {

            // The device id from RegistrationManager.getAID is sent with the credentials.
            String deviceId = RegistrationManager.getAID();
            tvSubscriptFailed.setVisibility(View.GONE);

            dialog = new ProgressDialog(this, 2);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog != null) {
                dialog.show();
            }
            // The static copies are made before the request, so the LOGIN_RESULT handler can store
            // the password after the activity's fields may have changed.
            username = etEmail.getText().toString();
            password = etPassword.getText().toString();
            // No result comes back here. The outcome arrives later as a LOGIN_RESULT broadcast
            // handled by localBluetoothReceiver.
            EmailRegistrationManager.getInstance().collectLoginResult(etEmail.getText().toString(),
                    etPassword.getText().toString(), deviceId);
        }
        if (return_val != ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult()) {
            if (return_val == -1) {
                // Both sets of flags are reset, so the next edit of either field clears the red
                // starred hints and the message.
                etPasswordEdited = etEmailEdited = false;
                EmailwasJustSetRed = PasswordwasJustSetRed = false;
                etEmail.setHint("*" + getResources().getString(R.string.email));
                etEmail.setHintTextColor(redColor);

                etPassword.setHint("*" + getResources().getString(R.string.password));
                etPassword.setHintTextColor(redColor);

                tvSubscriptFailed.setText(getString(R.string.SubscriptionCheckFields));
            } else {
                if (return_val == ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) {
                    etEmailEdited = false;
                    // A non-empty wrong email is shown in red text; an empty one gets a red
                    // starred hint. EmailwasJustSetRed is not raised here, so the first keystroke
                    // after this turns the text white again.
                    if (etEmail.getText().length() > 0) {
                        etEmail.setTextColor(redColor);

                    } else {
                        EmailwasJustSetRed = false;
                        etEmail.setHint("*" + getResources().getString(R.string.email));
                        etEmail.setHintTextColor(redColor);
                    }
                    tvSubscriptFailed.setText(getString(R.string.emailFailed));
                } else if (return_val == ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult()) {

                    etPasswordEdited = false;
                    // Same split for the password: red text when something was typed, a red
                    // starred hint when the field is empty.
                    if (etPassword.getText().length() > 0) {
                        etPassword.setTextColor(redColor);

                    } else {
                        PasswordwasJustSetRed = false;
                        etPassword.setHint("*" + getResources().getString(R.string.password));
                        etPassword.setHintTextColor(redColor);
                    }
                    tvSubscriptFailed.setVisibility(View.VISIBLE);
                    tvSubscriptFailed.setText(getString(R.string.passwordFailedLogin));
                }
            }
            // Runs for all failure codes, including -1, so the message chosen above is always
            // shown.
            tvSubscriptFailed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits the android:onClick (View) form. It resets both fields, the hints and the message to
     * neutral grey before opening EmailRegistrationActivity, so the form is clean when the user
     * returns.
     */
    public void redirectToRegister(View v) {


        Intent startFreeTrail = new Intent(CobraApplication.getAppContext(), EmailRegistrationActivity.class);
        etEmail.setText("");
        etPassword.setText("");
        tvSubscriptFailed.setVisibility(View.GONE);
        etEmail.setHintTextColor(getResources().getColor(R.color.LightGrey));
        etEmail.setHint(getResources().getString(R.string.email));
        etPassword.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
        etPassword.setHint(getResources().getString(R.string.password));

        startActivity(startFreeTrail);

    }


    /**
     * Purges old local threat data and resets subscriptionExpired. Only when FirstBootup
     * "isthisfirstlaunch" equals 1 does it start a subscription check and open the next screen.
     * When the flag is not 1 nothing is started here, yet both callers still finish this activity.
     */
    private void checkForFirstEverLaunchStartCycle() {
        ThreatStoreDBOpenHelper.getInstance().purgeOldLocalData();

        SharedPreferences pref = getSharedPreferences("FirstBootup", 0);


        pref.edit().putBoolean("subscriptionExpired", false).commit();
        pref.edit().putBoolean("subscriptionExpired", false).apply();


        boolean isThisFirstLaunch = pref.getInt("isthisfirstlaunch", 0) == 1;
        // This boolean from ReusedMethod.getLastActiveScreen decides, together with map
        // availability, whether the map or the dashboard opens.
        boolean keepAwake = ReusedMethod.getLastActiveScreen(LoginActivity.this);
        if (isThisFirstLaunch) {
            TLTServerHelper.getInstance().SubscriptionCheckNew();
            boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
            Intent intent = new Intent();

            // Worked cases: map available and keepAwake true opens MapViewActivity; map available
            // and keepAwake false, or no map at all, opens DashboardActivity.
            if (isMapAvailable) {
                if (keepAwake)
                    intent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
                else
                    intent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
            } else {
                intent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.rightto, R.anim.left);

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate on the same mainApp context.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
        System.gc();
    }

    /**
     * Handles the local broadcasts registered in onCreate and updates this screen in place. It
     * always runs on the main thread, so it can touch views directly.
     */
    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any Bluetooth connect, disconnect or device-info message leads to
            // refreshSlideMenuTitles.
            if (action.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name()) ||
                    action.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ||
                    action.equals(CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                refreshSlideMenuTitles();
            } else if (action.equals(CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
                boolean wasAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
            } else if (action.equals(CobraInternalMessages.LOGIN_RESULT.name())) {
                // The server reply as a JSON string. It may be null, and then the failure path
                // shows the no-internet message.
                String jsonResult = intent.getStringExtra("result");

                SharedPreferences pref = getSharedPreferences("FirstBootup", 0);
                SharedPreferences.Editor editor = pref.edit();


                // The spinner is closed first. Exceptions are ignored, so a dialog whose window is
                // already gone cannot stop the result from being handled.
                try {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    }
                } catch (Exception e) {

                }


                // Success is read from PersistentStoreHelper.getLoginDataSubmitted(), not from the
                // JSON extra. On success the password from the static field is stored, the
                // analytics user id is set, and the activity finishes.
                if (PersistentStoreHelper.getLoginDataSubmitted()) {
                    editor.putInt("islogin", 1);

                    PersistentStoreHelper.setLoginSubmittedPassword(password);
                    Logger.d("setSubmittedEmail", "loginmail " + username);
                    FlurryManager.setActiveUserId();


                    checkForFirstEverLaunchStartCycle();
                    finish();
                } else {
                    PasswordwasJustSetRed = EmailwasJustSetRed = false;
                    editor.putInt("islogin", 0);
                    // Default failure text. When online and a reply exists, it is replaced by
                    // element 1 of the "error" array: {"error":[400,"Wrong password"]} shows
                    // "Wrong password". A parse error keeps the default.
                    String result = getString(R.string.emailPasswordFailed);
                    if (NetworkHelper.isNetworkAvailable() && jsonResult != null) {
                        JSONArray jsonArray = null;
                        try {
                            JSONObject json = null;
                            json = new JSONObject(jsonResult);
                            jsonArray = json.getJSONArray("error");
                            result = (String) jsonArray.get(1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tvSubscriptFailed.setText(result);
                        tvSubscriptFailed.setVisibility(View.VISIBLE);

                    } else {
                        tvSubscriptFailed.setText(getString(R.string.NO_INTERNET_CONNECTION));
                        tvSubscriptFailed.setVisibility(View.VISIBLE);
                    }


                }
                // islogin is written as 1 or 0 on both paths before the handler returns.
                editor.commit();
            } else if (action.equals(CobraInternalMessages.FORGOTPW_RESULT.name())) {

                // Forgot-password reply: a "result" of "true" (a boolean true also reads as "true"
                // through getString) shows a toast and resets the form. Any other value shows
                // element 1 of "error". Parse errors are ignored, which leaves the screen
                // unchanged.
                try {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    }
                } catch (Exception e) {

                }


                String serverResult = null;
                if (intent.hasExtra("result")) {
                    serverResult = intent.getStringExtra("result");
                }

                if (serverResult != null) {
                    if (!serverResult.equals("")) {
                        try {
                            JSONObject json = null;
                            String dataResult = null;
                            json = new JSONObject(serverResult);
                            if (json.has("result")) {
                                dataResult = json.getString("result");
                            }
                            if (dataResult != null) {
                                if (dataResult.equals("true")) {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.passwordReset), Toast.LENGTH_LONG).show();
                                    tvSubscriptFailed.setVisibility(View.GONE);
                                    rlSkipSubmitForgotpw.setVisibility(View.GONE);
                                    etEmail.setText("");
                                    etPassword.setText("");

                                } else {
                                    JSONArray jsonArr = json.getJSONArray("error");
                                    String result = jsonArr.getString(1);
                                    tvSubscriptFailed.setText(result);
                                    EmailwasJustSetRed = false;
                                    tvSubscriptFailed.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // An empty result string is treated as a network failure and shows the
                        // no-network message.
                        tvSubscriptFailed.setText(getResources().getString(R.string.no_network_error));
                        EmailwasJustSetRed = false;
                        tvSubscriptFailed.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    };

    private void reinitSlidesIfNecessary() {
    }

    private void refreshSlideMenuTitles() {

        DetectorData.getConnectionText();

    }

    public void onSlide(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSlideMenuItemClick(int itemId) {

        // Map availability matters only for item_map: the activity finishes only when a map is
        // available, but MapViewActivity is started either way.
        boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();

        Intent intent = new Intent();
        switch (itemId) {
            case R.id.item_map: {
                if (isMapAvailable) {
                    finish();
                }
                intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            }
            case R.id.item_devices: {
                finish();
                intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            }
            case R.id.item_settings: {
                finish();
                intent.setClass(CobraApplication.getAppContext(), Preferences.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;

            }
            case R.id.item_alert_history: {

                intent.setClass(CobraApplication.getAppContext(), AlertHistory.class);
                startActivity(intent);
                // Alert history leaves this activity open and clears the alert-state preferences
                // after the history screen is requested.
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);

                break;
            }
            case R.id.item_about: {

                finish();
                intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);


                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);

                break;
            }
            case R.id.item_get_direction: {
                // Get-direction stays on this screen and only broadcasts START_ADDRESS_SEARCH for
                // whatever receiver handles it.
                Intent startAddressSearchMsg = new Intent(CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(startAddressSearchMsg);
                break;
            }
        }


    }

}
