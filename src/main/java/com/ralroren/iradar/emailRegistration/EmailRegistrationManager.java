/*
 * Checks the user's registration entries and stores them for submission to the threat server.
 * validateUserData sums the result codes of every field that fails, so the caller can tell which
 * fields to flag. collectResult saves the entries in the persistent store, clears the submitted
 * flag and then calls submitCollectedUserData. That method sends the query only while the stored
 * flag is still false.
 */
package com.ralroren.iradar.emailRegistration;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailRegistrationManager {
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static EmailRegistrationManager _instance = null;

	public static EmailRegistrationManager getInstance() {
		if (_instance == null) {
			_instance = new EmailRegistrationManager();
		}
		return _instance;
	}

	private String TAG = "EmailRegistrationManager"; 
	
	/**
	 * Returns the EMAIL_VALID result if data is valid; otherwise adds the constant result of each invalid input field to it
	 * */
	public int validateUserData(String firstName, String lastname, String email) {
		// Starts from the valid code and adds one failure code per bad field. With an empty first
		// name and a bad email, the result is EMAIL_VALID + FIRST_NAME_FAILED + EMAIL_FAILED.
		int ret = ConstantCodes.EmailValidationResult.EMAIL_VALID.getResult();
		
		if (firstName.length()==0) {
			ret += ConstantCodes.EmailValidationResult.FIRST_NAME_FAILED.getResult();
		}
		if (lastname.length()==0) {
			ret += ConstantCodes.EmailValidationResult.LAST_NAME_FAILED.getResult();
		}
		// Addresses of two characters or fewer fail without running the pattern.
		if ((email.length()<=2) || (!emailIsValid(email))) {
			ret += ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
		}
		return ret;
	}
	

	public void collectResult(String firstname, String lastname, String email, String AID, Boolean receiveUpdates) {
		// The flag is cleared before the values are stored, so the submitCollectedUserData call
		// below passes its check and sends the new data.
		PersistentStoreHelper.setUserDataSubmited(false);
		PersistentStoreHelper.setSubmittedEmail(email);
		PersistentStoreHelper.setSubmittedFirstName(firstname);
		PersistentStoreHelper.setSubmittedLastName(lastname);
		PersistentStoreHelper.setAID(AID);
		PersistentStoreHelper.setSubmittedRcvUpdatesOption(receiveUpdates);
		
		submitCollectedUserData(firstname, lastname, email, receiveUpdates);
	}
	

	public void submitCollectedUserData(String firstname, String lastname, String email, Boolean receiveUpdates) {
		// The server query goes out only while the stored flag reads not-submitted.
		if (!PersistentStoreHelper.getUserDataSubmited()) {
			TLTServerHelper.getInstance().UserInformationQuery(email, firstname, lastname,receiveUpdates);
		}
	}
	
	
	

	private boolean emailIsValid(String email)
	{

		// The letter ranges are lowercase, but matching ignores case, so an address with
		// capitals also matches.
		final String patternString = "[a-z\u00d0\u00b0-\u00d1\u008f0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z\u00d0\u00b0-\u00d1\u008f0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z\u00d0\u00b0-\u00d1\u008f0-9](?:[a-z\u00d0\u00b0-\u00d1\u008f0-9-]*[a-z\u00d0\u00b0-\u00d1\u008f0-9])?\\.)+[a-z\u00d0\u00b0-\u00d1\u008f0-9](?:[a-z\u00d0\u00b0-\u00d1\u008f0-9-]*[a-z\u00d0\u00b0-\u00d1\u008f0-9])?";

		// The pattern is compiled again on each call, and matches() requires the whole string to
		// fit the pattern, not just part of it.
		Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		boolean ret = matcher.matches();
		CobraApplication appContext = (CobraApplication)CobraApplication.getAppContext();
		Logger.i(TAG, "emailIsValid returned "+Boolean.toString(ret));
		return ret;
	}
	
}
