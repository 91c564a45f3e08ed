/*
 * Runs the email registration form: five text fields (email, first name, last name, password,
 * confirmation) and a news-updates checkbox that starts from the persisted option. Submitting
 * passes the five strings to EmailRegistrationManager.validateUserData. A PASSWORD_VALID result
 * shows a spinner, hands the data, device id and checkbox state to collectRegistrationResult and
 * disables the button; any other result paints the failing fields red and shows a message. The
 * outcome returns later as a REGISTRATION_RESULT local broadcast, which localBluetoothReceiver
 * handles by re-enabling the button, dismissing the spinner and opening LoginActivity on success.
 * Red marks survive recreation: onSaveInstanceState infers them from current colours and
 * initEditTexts repaints them.
 */
package com.dorneRa.screens;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorribex.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.RegistrationManager;
import com.dorneRa.utils.Utility;

public class EmailRegistrationActivity extends AppCompatActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {
    final String TAG = "EmailRegistrationActivity";
    /**
     * Launch intent, captured in onCreate; checkForFirstEverLaunchStartCycle reads its
     * FIRST_TIME_LAUNCH extra, so that method must not run before onCreate.
     */
    Intent startIntent;
    /**
     * True while the matching password field shows plain text. Both flags start false, as a Java
     * boolean field does without an initializer, matching the hidden-state icons set in onCreate.
     */
    boolean isCheckedPsw, isCheckedPswConf = false;
    EditText etEmail, etFirstName, etLastName, etRegPassword, etConfirmPassword;
    /**
     * Each flag is set true by its field's text watcher on any change and set back to false when
     * submitSubscription flags that field.
     */
    boolean etEmailEdited, etFirstNameEdited, etLastNameEdited, etRegPasswordEdited, etConfirmPasswordEdited;

    CheckBox tgBtnSubscriptToCobra;
    Button btnSubmit;
    /**
     * Shared error line for every validation failure; it is hidden again by any text change in any
     * of the five fields and at the start of each submit.
     */
    TextView tvSubscriptFailed;
    CobraApplication mainApp;

    ImageView ivPasswordVisibilityIconPsw, ivPasswordVisibilityIconPswConf;
    LinearLayout ivPasswordVisibilityPsw, ivPasswordVisibilityPswConf;

    /**
     * Spinner shown while a registration request is pending; the receiver dismisses it when
     * REGISTRATION_RESULT arrives.
     */
    ProgressDialog dialog;

    /**
     * Restores white text, grey hint and the plain hint without the leading asterisk on all five
     * fields. It runs only after validation passes, so stale red marks are gone before the request
     * is sent and cannot be picked up by onSaveInstanceState.
     */
    void resetfiled() {
        etEmail.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
        etEmail.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
        etEmail.setHint(getResources().getString(R.string.email));
        etRegPassword.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
        etRegPassword.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
        etRegPassword.setHint(getResources().getString(R.string.password));

        etConfirmPassword.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
        etConfirmPassword.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
        etConfirmPassword.setHint(getResources().getString(R.string.confirmPassword));

        etFirstName.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
        etFirstName.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
        etFirstName.setHint(getResources().getString(R.string.firstName));

        etLastName.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
        etLastName.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
        etLastName.setHint(getResources().getString(R.string.lastName));
    }

    /**
     * Both the system back key and the toolbar back image end here. CLEAR_TASK together with
     * NEW_TASK starts the intro screen as the only activity in a fresh task, so the registration
     * screen cannot be returned to with back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent screenIntro = new Intent(CobraApplication.getAppContext(), IntroScreenActivity.class);
        screenIntro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screenIntro);
        overridePendingTransition(R.anim.leftto, R.anim.right);
        finish();
    }

    /**
     * Setup order matters: the inflater factory goes in before super.onCreate so it is in place
     * when setContentView inflates the layout, then views are looked up, listeners attached, saved
     * error marks restored through initEditTexts, and finally the local broadcast receiver is
     * registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Typeface font = TypefaceManager.typeface_roboto_regular(EmailRegistrationActivity.this);

        // A LayoutInflater accepts only one factory and throws if a second is set, so this one has
        // to be installed before anything else sets its own. It gives every inflated Button and
        // EditText the regular Roboto face.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            public View onCreateView(String name, Context context,
                                     AttributeSet attrs) {
                // Whatever tryInflate returns goes back unchanged apart from the typeface; a null
                // result fails both instanceof tests and is returned as null.
                View v = Utility.tryInflate(name, context, attrs);
                if (v instanceof Button)
                    ((Button) v).setTypeface(font);
                if (v instanceof EditText)
                    ((EditText) v).setTypeface(font);
                return v;
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_registration);
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        TextView tb_title = toolbar.findViewById(R.id.toolbar_title);
        ImageView imgBack = toolbar.findViewById(R.id.toolbarBack);

        tb_title.setText(getResources().getString(R.string.register_title));

        // The toolbar serves as the action bar, but its built-in title and home/up icon are
        // blanked because the title is shown in toolbar_title and back is handled by imgBack.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Kept so that registration and unregistration of the receiver go through the
        // LocalBroadcastManager of the same context.
        mainApp = (CobraApplication) CobraApplication.getAppContext();

        tgBtnSubscriptToCobra = findViewById(R.id.tgBtnSubscriptToCobra);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Only three of the five edited flags are reset here; the name flags rely on their default
        // false.
        etRegPasswordEdited = false;
        etConfirmPasswordEdited = false;
        etEmailEdited = false;

        etRegPassword = findViewById(R.id.etRegPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        etEmail = findViewById(R.id.etEmail);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        tvSubscriptFailed = findViewById(R.id.tvSubscriptFailed);

        ivPasswordVisibilityPsw = findViewById(R.id.ivPasswordVisibilityPsw);
        ivPasswordVisibilityIconPsw = findViewById(R.id.ivPasswordVisibilityIconPsw);
        ivPasswordVisibilityPswConf = findViewById(R.id.ivPasswordVisibilityPswConf);
        ivPasswordVisibilityIconPswConf = findViewById(R.id.ivPasswordVisibilityIconPswConf);

        // Both fields begin masked, so both icons start in the invisible state to agree with the
        // false visibility flags.
        ivPasswordVisibilityIconPsw.setImageResource(R.drawable.ic_pw_invisible);
        ivPasswordVisibilityIconPswConf.setImageResource(R.drawable.ic_pw_invisible);
        // Does nothing while the password field is empty. Otherwise it flips isCheckedPsw, swaps
        // the icon, and switches between PasswordTransformationMethod (masked) and null (plain
        // text), then puts the cursor after the last character; for "abc" the selection becomes 3.
        ivPasswordVisibilityPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etRegPassword.getText().length() > 0) {
                    if (isCheckedPsw) {
                        isCheckedPsw = false;
                        ivPasswordVisibilityIconPsw.setImageResource(R.drawable.ic_pw_invisible);
                        etRegPassword.setTransformationMethod(new PasswordTransformationMethod());
                        if (etRegPassword.getText().length() > 0) {
                            etRegPassword.setSelection(etRegPassword.getText().length());
                        }
                    } else {
                        isCheckedPsw = true;
                        ivPasswordVisibilityIconPsw.setImageResource(R.drawable.ic_pw_visible);
                        etRegPassword.setTransformationMethod(null);
                        if (etRegPassword.getText().length() > 0) {
                            etRegPassword.setSelection(etRegPassword.getText().length());
                        }
                    }
                }
            }
        });

        // Same toggle as above for the confirmation field, with its own flag and icon so the two
        // fields can be revealed independently.
        ivPasswordVisibilityPswConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etConfirmPassword.getText().length() > 0) {
                    if (isCheckedPswConf) {
                        isCheckedPswConf = false;
                        ivPasswordVisibilityIconPswConf.setImageResource(R.drawable.ic_pw_invisible);
                        etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                        if (etConfirmPassword.getText().length() > 0) {
                            etConfirmPassword.setSelection(etConfirmPassword.getText().length());
                        }
                    } else {
                        isCheckedPswConf = true;
                        ivPasswordVisibilityIconPswConf.setImageResource(R.drawable.ic_pw_visible);
                        etConfirmPassword.setTransformationMethod(null);
                        if (etConfirmPassword.getText().length() > 0) {
                            etConfirmPassword.setSelection(etConfirmPassword.getText().length());
                        }
                    }
                }
            }
        });

        startIntent = getIntent();
        // The checkbox reflects whatever option was last persisted, so a returning user sees the
        // earlier choice.
        boolean registeredForRecievingNewsUpdates = PersistentStoreHelper.getSubmittedRcvUpdatesOption();
        tgBtnSubscriptToCobra.setChecked(registeredForRecievingNewsUpdates);
        // Needs the saved bundle to repaint error marks after recreation, and must run after all
        // five fields have been looked up.
        initEditTexts(savedInstanceState);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSubscription(v);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Receives five in-process actions, each named by its enum constant's name(); the same
        // actions are compared by name in localBluetoothReceiver. The registration is undone in
        // onDestroy.
        IntentFilter ift = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        ift.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        ift.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        ift.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        ift.addAction(ConstantCodes.CobraInternalMessages.REGISTRATION_RESULT.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver, ift);
    }

    /**
     * For each field: focus is cleared, a touch listener makes the field focusable again and
     * returns false so the touch still reaches the EditText's own handling, and a TextWatcher
     * whitens the text before a change, hides the error line during it and, after it, sets the
     * edited flag and restores the grey plain hint if the field is non-empty.
     */
    private void initEditTexts(Bundle savedInstanceState) {
        etRegPassword.clearFocus();
        etRegPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etRegPassword.setFocusable(true);
                etRegPassword.setFocusableInTouchMode(true);
                return false;
            }
        });
        etRegPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore,
                                      int lengthAfter) {
                Logger.i(TAG, "onTextChanged First Name" + Integer.toString(start) + " " + Integer.toString(lengthAfter));
                tvSubscriptFailed.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                etRegPassword.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "afterTextChanged First Name");
                if (!etRegPasswordEdited)
                    etRegPasswordEdited = true;
                // The red asterisk hint is only cleared once the field has text; deleting back to
                // empty leaves whatever hint colour was last set.
                if (s.length()>0) {
                    etRegPassword.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etRegPassword.setHint(getResources().getString(R.string.password));
                }
            }
        });
        etConfirmPassword.clearFocus();
        etConfirmPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etConfirmPassword.setFocusable(true);
                etConfirmPassword.setFocusableInTouchMode(true);
                return false;
            }
        });
        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore,
                                      int lengthAfter) {
                tvSubscriptFailed.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                etConfirmPassword.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etConfirmPasswordEdited)
                    etConfirmPasswordEdited = true;
                if (s.length()>0) {
                    etConfirmPassword.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etConfirmPassword.setHint(getResources().getString(R.string.confirmPassword));
                }
            }
        });
        etFirstName.clearFocus();
        etFirstName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etFirstName.setFocusable(true);
                etFirstName.setFocusableInTouchMode(true);
                return false;
            }
        });
        etFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore,
                                      int lengthAfter) {
                tvSubscriptFailed.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                etFirstName.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etFirstNameEdited)
                    etFirstNameEdited = true;
                if (s.length()>0) {
                    etFirstName.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etFirstName.setHint(getResources().getString(R.string.firstName));
                }
            }
        });
        etLastName.clearFocus();
        etLastName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etLastName.setFocusable(true);
                etLastName.setFocusableInTouchMode(true);
                return false;
            }
        });
        etLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore,
                                      int lengthAfter) {
                tvSubscriptFailed.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                etLastName.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etLastNameEdited)
                    etLastNameEdited = true;
                if (s.length()>0) {
                    etLastName.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etLastName.setHint(getResources().getString(R.string.lastName));
                }
            }
        });
        etEmail.clearFocus();
        etEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etEmail.setFocusable(true);
                etEmail.setFocusableInTouchMode(true);
                return false;
            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore,
                                      int lengthAfter) {
                tvSubscriptFailed.setVisibility(View.GONE);
            }
            // Unlike the other fields, the email whitening is skipped once when wasJustSetRed is
            // raised, so a red "wrong email" text restored after recreation is not cleared by the
            // first text change that arrives.
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Keeps the red error colour for the first change after it was restored
                if(!wasJustSetRed)
                    etEmail.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
                else {
                    // The flag is consumed here, so the change after that whitens the text as
                    // usual.
                    wasJustSetRed = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!etEmailEdited)
                    etEmailEdited = true;
                if (s.length()>0) {
                    etEmail.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etEmail.setHint(getResources().getString(R.string.email));
                }
            }
        });
        // Mirrors the keys written in onSaveInstanceState; only key presence is checked, never the
        // stored boolean. Name, password and confirmation hints get the asterisk and red colour
        // only when their field is currently empty.
        if(savedInstanceState != null){
            int redColour = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);
            if(savedInstanceState.containsKey(SubscriptTvTextKey)) {
                tvSubscriptFailed.setText(savedInstanceState.getCharSequence(SubscriptTvTextKey));
                tvSubscriptFailed.setVisibility(View.VISIBLE);
            }
            if(savedInstanceState.containsKey(regPasswordFailedKey) && etRegPassword.getText().toString().length() == 0) {
                etRegPassword.setHint("*" + getResources().getString(R.string.password));
                etRegPassword.setHintTextColor(redColour);
            }
            if(savedInstanceState.containsKey(firstNameFailedKey) && etFirstName.getText().toString().length() == 0) {
                etFirstName.setHint("*" + getResources().getString(R.string.firstName));
                etFirstName.setHintTextColor(redColour);
            }
            if(savedInstanceState.containsKey(lastNameFailedKey) && etLastName.getText().toString().length() == 0) {
                etLastName.setHint("*" + getResources().getString(R.string.lastName));
                etLastName.setHintTextColor(redColour);
            }
            if(savedInstanceState.containsKey(ConfirmPasswordFailedKey)) {
                Logger.i(TAG, "etConfirmPassword text: " + etConfirmPassword.getText().toString());
                    if(etConfirmPassword.getText().toString().length() == 0) {
                        etConfirmPassword.setHint("*" + getResources().getString(R.string.confirmPassword));
                        etConfirmPassword.setHintTextColor(redColour);
                    }
            }

            // onSaveInstanceState writes the two email keys in an if/else, so at most one of them
            // is present in a bundle.
            if(savedInstanceState.containsKey(EmailNoTextKey) && etEmail.getText().toString().length() == 0) {
                etEmail.setHint("*" + getResources().getString(R.string.email));
                etEmail.setHintTextColor(redColour);
            }
            // Paints the email text red and raises wasJustSetRed so the email watcher leaves this
            // colour in place for one change.
            if(savedInstanceState.containsKey(EmailWrongKey) && etEmail.getText().toString().length() >= 0) {
                wasJustSetRed = true;
                etEmail.setTextColor(redColour);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Only logs; nothing on the screen is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.i(TAG, "onConfigurationChanged");

    }

    /**
     * Static, so it is shared by every instance of this activity and outlives a recreated
     * instance. It is raised only when restoring a wrong-email mark and cleared by the email
     * watcher, by the empty-email failure branch and by the all-fields failure branch.
     */
    private static boolean wasJustSetRed;
    /**
     * Bundle keys for the error marks; only their presence matters on restore.
     */
    static private final String SubscriptTvTextKey = "SubscriptTvTextKey";
    static private final String regPasswordFailedKey = "regPasswordFailedKey";
    static private final String ConfirmPasswordFailedKey = "ConfirmPasswordFailedKey";
    static private final String firstNameFailedKey = "firstNameFailedKey";
    static private final String lastNameFailedKey = "LastNameFailedKey";
    static private final String EmailNoTextKey = "EmailNoTextKey";
    static private final String EmailWrongKey = "EmailWrongKey";
    /**
     * Error state is read back from colours: any field whose hint colour equals the Red resource
     * is saved as failed. For email, non-empty text drawn in red saves EmailWrongKey, otherwise a
     * red hint saves EmailNoTextKey; for example "abc" in red gives EmailWrongKey, while an empty
     * field with a red "*" hint gives EmailNoTextKey.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.i(TAG, "onSaveInstanceState");
        int redColour = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);
        if (tvSubscriptFailed.getVisibility() == View.VISIBLE)
            outState.putCharSequence(SubscriptTvTextKey, tvSubscriptFailed.getText());
        if (etRegPassword.getCurrentHintTextColor() == redColour)
            outState.putBoolean(regPasswordFailedKey, true);
        if (etConfirmPassword.getCurrentHintTextColor() == redColour)
            outState.putBoolean(ConfirmPasswordFailedKey, true);
        if (etLastName.getCurrentHintTextColor() == redColour)
            outState.putBoolean(lastNameFailedKey, true);
        if (etFirstName.getCurrentHintTextColor() == redColour)
            outState.putBoolean(firstNameFailedKey, true);
        if(etEmail.getText().length() > 0 && etEmail.getCurrentTextColor() == redColour)
            outState.putBoolean(EmailWrongKey, true);
        else if (etEmail.getCurrentHintTextColor() == redColour)
            outState.putBoolean(EmailNoTextKey, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Has the (View) signature of a click handler. On a first-launch start it opens the map or
     * dashboard first; in every case this screen then finishes.
     */
    public void skipSubscription(View v)
    {
        checkForFirstEverLaunchStartCycle();
        finish();
    }

    /**
     * Validates the five fields, then either sends the request or marks failures. Exactly one
     * branch runs for a failure, and every failure ends with the error line visible.
     */
    public void submitSubscription(View v)
    {
        // Failures while hiding the keyboard or the error line are swallowed so validation still
        // runs.
        try {
            AppHelper.hideKeyboard();
            tvSubscriptFailed.setVisibility(View.GONE);
        }
        catch (Exception e){}

        boolean passedValidation = false;

        // The integer result is compared with the getResult values of
        // ConstantCodes.EmailValidationResult and with the literal -2.
        int validationResult = EmailRegistrationManager.getInstance().validateUserData(
                etEmail.getText().toString(),
                etRegPassword.getText().toString(),
                etConfirmPassword.getText().toString(),
                etFirstName.getText().toString(),
                etLastName.getText().toString());
        if(validationResult == ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult()){
            passedValidation = true;
            String deviceId = RegistrationManager.getAID();
            // Clearing the marks before the request means that a later recreation will not restore
            // stale errors.
            resetfiled();
            try {
                // Cannot be dismissed by touching outside it; if showing it fails, the exception
                // is dropped and the request is sent anyway.
                dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("Loading. Please wait...");
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
            }
            // The outcome is not returned here; it comes back as a REGISTRATION_RESULT broadcast
            // handled by localBluetoothReceiver.
            EmailRegistrationManager.getInstance().collectRegistrationResult(
                    etEmail.getText().toString(),
                    etRegPassword.getText().toString(),
                    etFirstName.getText().toString(),
                    etLastName.getText().toString(),
                    deviceId,
                    tgBtnSubscriptToCobra.isChecked());
            // Stays disabled until the receiver re-enables it, so the form cannot be submitted
            // again while a request is pending.
            btnSubmit.setEnabled(false);
        }

        int redColour = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);
        // Each single-field branch sets the asterisk hint in red, clears that field's edited flag,
        // sets a message and, except for the confirmation branch, moves focus to the field.
        if(passedValidation == false) {
            if (validationResult == ConstantCodes.EmailValidationResult.FIRST_NAME_FAILED.getResult()) {
                etFirstNameEdited = false;
                etFirstName.setHint("*" + getResources().getString(R.string.firstName));
                etFirstName.setHintTextColor(redColour);
                etFirstName.requestFocus();
                tvSubscriptFailed.setText("Invalid " + getString(R.string.firstName));
            } else if (validationResult == ConstantCodes.EmailValidationResult.LAST_NAME_FAILED.getResult()) {
                etLastNameEdited = false;
                etLastName.setHint("*" + getResources().getString(R.string.lastName));
                etLastName.setHintTextColor(redColour);
                etLastName.requestFocus();
                tvSubscriptFailed.setText("Invalid " + getString(R.string.lastName));
            } else if (validationResult == ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) {
                    // Non-empty email is shown in red text, which onSaveInstanceState saves as
                    // EmailWrongKey; empty email gets the red asterisk hint instead, and clearing
                    // wasJustSetRed lets the next edit whiten the text normally.
                    etEmailEdited = false;
                    if (etEmail.getText().length() > 0) {
                        etEmail.setTextColor(redColour);
                    } else{
                        wasJustSetRed = false;
                        etEmail.setHint("*" + getResources().getString(R.string.email));
                        etEmail.setHintTextColor(redColour);
                    }
                    tvSubscriptFailed.setText(getString(R.string.emailFailed));
                    etEmail.requestFocus();
                } else if (validationResult == ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult()
                        && validationResult != -1) {
                        etRegPasswordEdited = false;
                        etRegPassword.setHint("*" + getResources().getString(R.string.password));
                        etRegPassword.setHintTextColor(redColour);
                        etRegPassword.requestFocus();
                        tvSubscriptFailed.setText(getString(R.string.passwordFailed));
                } else if (validationResult == ConstantCodes.EmailValidationResult.CONFIRM_PASSWORD.getResult()
                        && validationResult != -1 && validationResult != -2) {
                        etConfirmPasswordEdited = false;
                        etConfirmPassword.setHint("*" + getResources().getString(R.string.confirmPassword));
                        etConfirmPassword.setHintTextColor(redColour);
                        tvSubscriptFailed.setText("Confirm " + getString(R.string.passwordFailed));
                } else if (validationResult == -2) {
                    etEmailEdited = false;
                    wasJustSetRed = false;
                    etEmail.setHint("*" + getResources().getString(R.string.email));
                    etEmail.setHintTextColor(redColour);

                    etRegPasswordEdited = false;
                    etRegPassword.setHint("*" + getResources().getString(R.string.password));
                    etRegPassword.setHintTextColor(redColour);

                    etConfirmPasswordEdited = false;
                    etConfirmPassword.setHint("*" + getResources().getString(R.string.confirmPassword));
                    etConfirmPassword.setHintTextColor(redColour);

                    etLastNameEdited = false;
                    etLastName.setHint("*" + getResources().getString(R.string.lastName));
                    etLastName.setHintTextColor(redColour);

                    etFirstNameEdited = false;
                    etFirstName.setHint("*" + getResources().getString(R.string.firstName));
                    etFirstName.setHintTextColor(redColour);
                } else {
                    etRegPasswordEdited = false;
                    etRegPassword.setHint("*" + getResources().getString(R.string.password));
                    etRegPassword.setHintTextColor(redColour);
                    etRegPassword.setTextColor(redColour);

                    etConfirmPasswordEdited = false;
                    etConfirmPassword.setHint("*" + getResources().getString(R.string.confirmPassword));
                    etConfirmPassword.setHintTextColor(redColour);
                    etConfirmPassword.setTextColor(redColour);

                    tvSubscriptFailed.setText("Passwords do not Match");
                    etRegPassword.requestFocus();
                }
            tvSubscriptFailed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread for the actions registered in onCreate. The three device actions
     * call refreshSlideMenuTitles and map availability updates are ignored. For
     * REGISTRATION_RESULT, a missing "isRegister" extra counts as failure; the button and spinner
     * are reset either way, and only success moves on to LoginActivity with the registered email.
     * Any exception, including a null action, is swallowed.
     */
    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String action = intent.getAction();
                if(action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) ||
                        action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ||
                        action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name()))
                    refreshSlideMenuTitles();
                else if(action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
                } else if(action.equals(ConstantCodes.CobraInternalMessages.REGISTRATION_RESULT.name())){
                    boolean isRegistrationSuccessful = false;
                    if(intent.hasExtra("isRegister"))
                        isRegistrationSuccessful = intent.getBooleanExtra("isRegister", false);
                    btnSubmit.setEnabled(true);
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {}
                    if(isRegistrationSuccessful) {
                        Intent detailedIntent = new Intent(CobraApplication.getAppContext(), LoginActivity.class);
                        detailedIntent.putExtra("FIRST_TIME_LAUNCH", true);
                        // The email is read from the field at the moment the broadcast arrives, so
                        // it is whatever the field holds then.
                        detailedIntent.putExtra("emailRegistered", etEmail.getText().toString());
                        startActivity(detailedIntent);

                        finish();
                    }
                }
            } catch (Exception e) { }
        }
    };
    private void refreshSlideMenuTitles()
    {

    }
    /**
     * Both conditions are needed: the extra must exist and be true. For example,
     * FIRST_TIME_LAUNCH=true with the map available opens MapViewActivity; with the map
     * unavailable it opens DashboardActivity; without the extra nothing is started.
     */
    private void checkForFirstEverLaunchStartCycle()
    {
        if(startIntent.hasExtra("FIRST_TIME_LAUNCH") &&
                startIntent.getBooleanExtra("FIRST_TIME_LAUNCH", false))
        {
            Intent serviceIntent;
            if(CobraApplication.sharedInstance().isMapAvailable.get())
                serviceIntent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
            else
                serviceIntent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);

            startActivity(serviceIntent);
            overridePendingTransition(R.anim.rightto, R.anim.left);
        }
    }
    /**
     * Unregisters through the same mainApp instance used for registration; the System.gc call is
     * only a request to the runtime.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
        System.gc();
    }
    public void onSlide(View v)
    {


    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Handles slide menu selections. For the map item this screen finishes only when the map is
     * available, but MapViewActivity is started in both cases. Alert history keeps this screen
     * open and clears the alert state preferences synchronously with commit. The remaining items
     * finish this screen and open their target. An id matching no case does nothing.
     */
    @Override
    public void onSlideMenuItemClick(int itemId)
    {
        boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
        Intent menuClickedIntent = new Intent();
        switch(itemId){
            case R.id.item_map:

                if(isMapAvailable) {
                    finish();
                }
                menuClickedIntent.setClass(CobraApplication.getAppContext(),
                        MapViewActivity.class);
                startActivity(menuClickedIntent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;

            case R.id.item_alert_history:
                menuClickedIntent.setClass(CobraApplication.getAppContext(),
                        AlertHistory.class);
                startActivity(menuClickedIntent) ;
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;

            case R.id.item_devices:
                finish();
                menuClickedIntent.setClass(CobraApplication.getAppContext(),
                        DeviceListActivity.class);
                startActivity(menuClickedIntent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;

            case R.id.item_settings:
                finish();
                menuClickedIntent.setClass(CobraApplication.getAppContext(),
                        Preferences.class);
                startActivity(menuClickedIntent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;

            case R.id.item_about:
                finish();
                menuClickedIntent.setClass(CobraApplication.getAppContext(),
                        AboutActivity.class);
                startActivity(menuClickedIntent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
        }
    }

}
