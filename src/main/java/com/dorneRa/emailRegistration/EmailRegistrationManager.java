/*
 * Checks sign-up, login and e-mail form input and passes accepted data to TLTServerHelper queries.
 * The validate methods return one int code from ConstantCodes.EmailValidationResult, or -1, for
 * the first field that fails. The collect methods store the entered values and clear a submitted
 * flag in PersistentStoreHelper, then call the matching submit method, which queries the server
 * only while that flag is false. A single instance is created lazily on first getInstance.
 */
package com.dorneRa.emailRegistration;

import android.util.Patterns;

import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

public class EmailRegistrationManager {

    private static EmailRegistrationManager _instance = null;
    private String TAG = "EmailRegistrationManager";

    public static EmailRegistrationManager getInstance() {
        if (_instance == null)
            _instance = new EmailRegistrationManager();

        return _instance;
    }

    /**
     * Fields are checked in the order first name, last name, e-mail, password, confirmation, and
     * only the first failure is reported; all arguments must be non-null because length() is
     * called on them. Example: an empty last name together with a bad e-mail returns
     * LAST_NAME_FAILED.
     */
    public int validateUserData(String email, String password, String confirmpassword, String firstName, String lastName) {

        int tval = ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult();

        if (firstName.length() == 0) {
            if (firstName.length() == 0) {
                tval = ConstantCodes.EmailValidationResult.FIRST_NAME_FAILED.getResult();
            }
        } else if (lastName.length() == 0) {
            if (lastName.length() == 0) {
                tval = ConstantCodes.EmailValidationResult.LAST_NAME_FAILED.getResult();
            }
        } else if (email.length() <= 2 || !emailIsValid(email)) {
            if (email.length() <= 2)
                tval = ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
            else if (!emailIsValid(email))
                tval = ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
        } else if (password.length() == 0 || password.length() < 6) {
            if (password.length() == 0)
                tval = ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult();
            else if (password.length() < 6)
                tval = ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult();
        } else if (confirmpassword.length() == 0 || confirmpassword.length() < 6) {
            if (confirmpassword.length() == 0)
                tval = ConstantCodes.EmailValidationResult.CONFIRM_PASSWORD.getResult();
            else if (confirmpassword.length() < 6)
                tval = ConstantCodes.EmailValidationResult.CONFIRM_PASSWORD.getResult();
        } else {
            // The two passwords are compared only after every field passes; a mismatch yields -1
            // rather than an enum code, and a match keeps PASSWORD_VALID.
            if (!password.equals(confirmpassword))
                tval = -1;
        }
        return tval;
    }


    /**
     * Checks presence only, e-mail before password, with no format or length rules; null inputs
     * are allowed here.
     */
    public int validateLoginUserData(String email, String password) {

        int tval = ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult();

        if (email == null || email.length() == 0) {
            tval = ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
        } else if (password == null || password.length() == 0) {
            tval = ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult();
        }

        return tval;
    }

    public int validateEmail(String email) {
        int tval = ConstantCodes.EmailValidationResult.EMAIL_VALID.getResult();

        // Empty input returns -1, which differs from EMAIL_FAILED for short or malformed input;
        // null is not accepted.
        if (email.length() == 0) {
            tval = -1;
        } else if (email.length() <= 2 || !emailIsValid(email)) {
            tval = ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
        }
        return tval;
    }


    public void collectRegistrationResult(String email, String password,
                                          String firstname, String lastname, String AID, Boolean receiveUpdates) {
        // The flag is cleared before submitting, so submitCollectedRegistrationUserData does send
        // the query; the entered values are stored before any request is made.
        PersistentStoreHelper.setUserDataSubmited(false);
        Logger.d("setSubmittedEmail", "Emailregistration " + email);
        PersistentStoreHelper.setSubmittedEmail(email);
        PersistentStoreHelper.setLoginSubmittedPassword(password);
        PersistentStoreHelper.setAID(AID);
        PersistentStoreHelper.setSubmittedRcvUpdatesOption(receiveUpdates);

        submitCollectedRegistrationUserData(email, password, firstname, lastname, AID, receiveUpdates);
    }

    public void collectLoginResult(String email, String password, String AID) {
        // Clearing the login flag first lets submitLoginCollectedUserData send UserLoginQuery with
        // the stored credentials.
        PersistentStoreHelper.setLoginDataSubmitted(false);
        Logger.d("setSubmittedEmail", "Emailregistration 1 " + email);
        PersistentStoreHelper.setSubmittedEmail(email);
        PersistentStoreHelper.setLoginSubmittedPassword(password);
        PersistentStoreHelper.setAID(AID);
        Logger.i("TLTServerHelper", "collectLoginResult" + email);
        submitLoginCollectedUserData(email, password);
    }


    public void submitCollectedUserData(String firstname, String lastname, String email, Boolean receiveUpdates) {
        // Sends profile fields only, with no password or AID, and does so only while
        // getUserDataSubmited is false.
        if (!PersistentStoreHelper.getUserDataSubmited()) {
            TLTServerHelper.getInstance().UserInformationQuery(
                    email, firstname, lastname, receiveUpdates);
        }

    }

    public void submitCollectedRegistrationUserData(String email, String password,
                                                    String firstname, String lastname,
                                                    String AID, Boolean receiveUpdates) {
        if (!PersistentStoreHelper.getUserDataSubmited()) {
            TLTServerHelper.getInstance().UserRegistrationQuery(
                    email, password, firstname, lastname, AID, receiveUpdates);
        }

    }

    public void submitAccountUpdateData(boolean isNotify) {

        // If either static LoginActivity credential is missing, both are refilled from the stored
        // e-mail and password before the update query runs.
        if (LoginActivity.username == null || LoginActivity.password == null) {
            LoginActivity.username = PersistentStoreHelper.getSubmittedEmail();
            LoginActivity.password = PersistentStoreHelper.getLoginSubmittedPassword();
        }
        TLTServerHelper.getInstance().MyAccountUpdateQuery(isNotify);
    }

    public void submitLoginCollectedUserData(String userName, String password) {
        if (!PersistentStoreHelper.getLoginDataSubmitted()) {
            TLTServerHelper.getInstance().UserLoginQuery(userName, password);
        }
    }

    public void submitForgotPasswordData(String email) {
        // The e-mail is sent with the suffix :1 appended, and this call has no submitted-flag
        // check.
        TLTServerHelper.getInstance().ForgotPasswordQuery(
                email + ":1");
    }

    private boolean emailIsValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
