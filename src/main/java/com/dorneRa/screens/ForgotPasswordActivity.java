/*
 * Lets the user request a password reset by email. The address is checked with
 * EmailRegistrationManager.validateEmail, and a valid address is submitted through
 * submitForgotPasswordData. The reply comes back asynchronously as a local broadcast with the
 * FORGOTPW_RESULT action, handled by a receiver that onCreate registers and onDestroy unregisters.
 * Errors appear as red field text or a red starred hint plus the tvFPFailed label, and a
 * TextWatcher clears them as the user types. onSaveInstanceState records which error state was
 * visible, and initEditTexts restores it after recreation.
 */
package com.dorneRa.screens;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorribex.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.custom.CustomFontTextView;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Utility;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    Button btnSubmit;

    EditText etforgotPWEmail;

    CustomFontTextView tvFPFailed;

    /**
     * One-shot flag: while true, the next beforeTextChanged only clears it instead of resetting
     * the text colour and hiding the error label, so a restored red state survives one text
     * change.
     */
    boolean EmailwasJustSetRed = false;
    ProgressDialog dialog = null;
    /**
     * Set by afterTextChanged on the first edit and cleared when submitForgotPW shows an email
     * error, so each new round of typing hides the error label again.
     */
    boolean etEmailEdited = false;
    int redColor;

    /**
     * Bundle keys written by onSaveInstanceState and read back in initEditTexts.
     */
    private static final String SubscriptTvTextKey = "SubscriptTvTextKey";
    private static final String EmailWrongKey = "EmailWrongKey";
    private static final String EmailNoTextKey = "EmailNoTextKey";

    private TextView tvSubscriptToCobra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate because a LayoutInflater accepts only one Factory and
        // throws if one is already set. From then on, each inflated Button and EditText gets the
        // typeface from TypefaceManager.
        final Typeface fontmedium = TypefaceManager.typeface_rooboto_medium(this);
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View v = Utility.tryInflate(name, context, attrs);
                // instanceof is false for null, so a null from tryInflate is passed straight back
                // to the inflater.
                if (v instanceof Button)
                    ((Button) v).setTypeface(fontmedium);
                if (v instanceof EditText)
                    ((EditText) v).setTypeface(fontmedium);
                return v;
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        bindIDs();
        setToolbar();
        initEditTexts(savedInstanceState);
        // The enum constant's name is the broadcast action string, and the receiver compares
        // against that same string.
        IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.FORGOTPW_RESULT.name());
        // Registered on the application context; onDestroy must unregister it or the receiver
        // outlives the activity.
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).registerReceiver(localBluetoothReceiver, filter);
        Log.e("DevTag", "" + filter.getAction(0));


        tvSubscriptToCobra = findViewById(R.id.tvSubscriptToCobra);
        tvSubscriptToCobra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support link from string resources through an external ACTION_VIEW
                // handler.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_link)));
                startActivity(intent);
            }
        });
    }

    private void bindIDs() {
        etforgotPWEmail = findViewById(R.id.etforgotPWEmail);
        tvFPFailed = findViewById(R.id.tvFPFailed);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setText(this.getResources().getString(R.string.button_submit).toUpperCase());
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle clicks for btnSubmit

                submitForgotPW();
            }
        });
    }

    private void setToolbar() {
        // Set here because setToolbar runs in onCreate before any submit; submitForgotPW uses this
        // colour for error states.
        redColor = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);
        //----------------------set toolbar ------------------------------
        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        CustomTextviewRobotoMedium toolBarText = mToolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = mToolbar.findViewById(R.id.toolbarBack);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolBarText.setText(ForgotPasswordActivity.this.getResources().getString(R.string.forgotPasswordTitle));
        setSupportActionBar(mToolbar);
        // The title is cleared and the home and up icons are hidden because the layout's own title
        // view and back image take their place.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

    }

    void submitForgotPW() {

        try {
            // Any exception here is swallowed, so a failure to hide the keyboard never blocks the
            // submission.
            AppHelper.hideKeyboard();
        } catch (Exception localException) {
        }
        String Email = etforgotPWEmail.getText().toString();

        int emailResult = EmailRegistrationManager.getInstance().validateEmail(Email);

        // Valid address: hide the old error, show a spinner that outside touches cannot dismiss,
        // then submit. The broadcast receiver dismisses the spinner.
        if (emailResult == ConstantCodes.EmailValidationResult.EMAIL_VALID.getResult()) {
            tvFPFailed.setVisibility(View.GONE);
            dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog != null) {
                dialog.show();
            }
            EmailRegistrationManager.getInstance().submitForgotPasswordData(etforgotPWEmail.getText().toString());
        }

        // A result of -1 gets the starred red hint and the SubscriptionCheckFields message
        // whatever the field holds; EmailwasJustSetRed is reset so the next keystroke clears this
        // state.
        if (emailResult == -1) {
            EmailwasJustSetRed = false;
            etforgotPWEmail.setHint("*" + this.getResources().getString(R.string.email));
            etforgotPWEmail.setHintTextColor(redColor);
            tvFPFailed.setText(ForgotPasswordActivity.this.getString(R.string.SubscriptionCheckFields));
            tvFPFailed.setVisibility(View.VISIBLE);
        } else {
            // Runs for any result other than -1 when the field hasn't been edited since the last
            // error, or whenever the result is EMAIL_FAILED.
            if (!etEmailEdited || emailResult == ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) {
                etEmailEdited = false;

                // A non-empty field turns its text red; an empty one gets the starred red hint
                // instead. onSaveInstanceState tells the two cases apart by these colours.
                if (etforgotPWEmail.getText().length() > 0) {
                    etforgotPWEmail.setTextColor(redColor);
                } else {
                    EmailwasJustSetRed = false;
                    etforgotPWEmail.setHint("*" + this.getResources().getString(R.string.email));
                    etforgotPWEmail.setHintTextColor(redColor);
                }

                tvFPFailed.setText(ForgotPasswordActivity.this.getString(R.string.emailFailed));
                tvFPFailed.setVisibility(View.VISIBLE);
            }
        }


    }

    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is dismissed first, whatever the outcome, so a failed or unparseable
            // reply never leaves the screen blocked.
            if (intent.getAction().equals(ConstantCodes.CobraInternalMessages.FORGOTPW_RESULT.name())) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }

                // A missing extra does nothing beyond dismissing the spinner. An empty string is
                // shown as a network error. Anything else is parsed as JSON.
                String result = intent.hasExtra("result") ? intent.getStringExtra("result") : null;
                if (result != null) {
                    if (!result.equals("")) {
                        try {
                            // Parse failures and missing keys are swallowed, leaving the label
                            // unchanged. JSON without a "result" key shows nothing.
                            JSONObject jsonResult = new JSONObject(result);
                            String isRegistered = null;
                            if (jsonResult.has("result"))
                                isRegistered = jsonResult.getString("result");
                            if (isRegistered != null) {
                                // Only the exact string "true" counts as success. For example,
                                // {"result":"true"} shows the reset toast, clears the field and
                                // leaves the screen.
                                if (isRegistered.equals("true")) {
                                    Toast.makeText(ForgotPasswordActivity.this, ForgotPasswordActivity.this.getResources().getString(R.string.passwordReset), Toast.LENGTH_LONG).show();
                                    tvFPFailed.setVisibility(View.GONE);
                                    // Clearing the text fires the TextWatcher, which restores the
                                    // normal colour and hides the label.
                                    etforgotPWEmail.setText("");

                                    ForgotPasswordActivity.this.onBackPressed();
                                } else {
                                    // The message shown is element 1 of the "error" array; if that
                                    // array or index is missing, the exception is swallowed and
                                    // nothing is shown.
                                    String error = jsonResult.getJSONArray("error").getString(1);
                                    tvFPFailed.setText(error);
                                    EmailwasJustSetRed = false;
                                    tvFPFailed.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (Exception ex) {

                        }
                    } else {
                        tvFPFailed.setText(ForgotPasswordActivity.this.getResources().getString(R.string.no_network_error));
                        EmailwasJustSetRed = false;
                        tvFPFailed.setVisibility(View.VISIBLE);
                    }
                }


            }

        }
    };


    private void initEditTexts(Bundle savedInstanceState) {
        etforgotPWEmail.clearFocus();
        // Returns false so the normal touch handling (cursor placement, keyboard) still runs after
        // focus is re-enabled.
        etforgotPWEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etforgotPWEmail.setFocusable(true);
                etforgotPWEmail.setFocusableInTouchMode(true);
                return false;
            }
        });

        etforgotPWEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Unless a restored red state is armed, any edit resets the text to white and
                // hides the error label; an armed flag is consumed instead.
                if (!EmailwasJustSetRed) {
                    etforgotPWEmail.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
                    tvFPFailed.setVisibility(View.GONE);

                } else {
                    EmailwasJustSetRed = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first change after an error marks the field edited and hides the label.
                if (!etEmailEdited) {
                    etEmailEdited = true;

                    tvFPFailed.setVisibility(View.GONE);
                }

                // Once text is present, the normal grey hint without the star replaces the red
                // error hint.
                if (s.length() > 0) {
                    etforgotPWEmail.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etforgotPWEmail.setHint(ForgotPasswordActivity.this.getResources().getString(R.string.email));
                }

            }
        });
        if (savedInstanceState != null) {
            // Same value as the field of the same name, which setToolbar has already set by this
            // point.
            int redColor = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);

            if (savedInstanceState.containsKey(SubscriptTvTextKey)) {
                tvFPFailed.setText(savedInstanceState.getCharSequence(SubscriptTvTextKey));
                tvFPFailed.setVisibility(View.VISIBLE);
            }
            // The starred red hint is restored only while the field is still empty at this point.
            if (savedInstanceState.containsKey(EmailNoTextKey) && etforgotPWEmail.getText().toString().length() == 0) {
                etforgotPWEmail.setHint("*" + this.getResources().getString(R.string.email));
                etforgotPWEmail.setHintTextColor(redColor);
            }
            // Restores red text and arms EmailwasJustSetRed so the first text change afterwards
            // leaves the red colour in place.
            if (savedInstanceState.containsKey(EmailWrongKey) && etforgotPWEmail.getText().toString().length() >= 0) {
                EmailwasJustSetRed = true;
                etforgotPWEmail.setTextColor(redColor);

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Colours are compared with the same Red resource that the error paths apply.
        int redColor = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);
        //Save the value of the Subscription failed textview
        if (tvFPFailed.getVisibility() == View.VISIBLE) {
            // The label text is saved only while visible, so a hidden label stays hidden after
            // recreation.
            outState.putCharSequence(SubscriptTvTextKey, tvFPFailed.getText());
        }


        // Checked in order, so at most one key is saved: red text with content wins; otherwise a
        // red hint is recorded.
        if (etforgotPWEmail.getText().length() > 0 && etforgotPWEmail.getCurrentTextColor() == redColor) {
            outState.putBoolean(EmailWrongKey, true);
        } else if (etforgotPWEmail.getCurrentHintTextColor() == redColor) {
            outState.putBoolean(EmailNoTextKey, true);
        }


        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(localBluetoothReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom exit animation and then finishes the activity, which also runs after
        // a successful reset.
        overridePendingTransition(R.anim.leftto, R.anim.right);
        finish();
    }
}
