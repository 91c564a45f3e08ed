/*
 * A screen where the user types a destination address and hands it back to the calling activity.
 * initialize wires up three triggers. The back button returns a cancelled result. The search
 * button, when there is text, and the keyboard's search or enter action both call performSearch,
 * which returns the text under the "payload" extra with RESULT_OK and closes the screen. The
 * entered text is saved to activity-private preferences in onPause and restored in onStart, so a
 * half-typed address survives leaving the screen. onResume and onPause also tell the application
 * object when the screen comes to the front or goes to the background.
 */
package com.ralroren.iradar.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.screens.WarningActivity;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.NetworkHelper;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Activity class used to enter and search for an address.
 * 
 */
public class AddressSearchActivity extends Activity {
	private final String TAG = "AddressSearchActivity";
	private Button backButton;
	private Button searchBtn;
	private EditText searchAddress;

	/**
	 * Preference key under which the typed address is kept between visits.
	 */
	private static final String ENTERED_DESTINATION = "DestinationString";

	private CobraApplication mainApp = (CobraApplication) CobraApplication
			.getAppContext();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");

		setContentView(R.layout.get_directions_activity);

		// Must run here because onStart, which follows onCreate, reads searchAddress.
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		if(mainApp != null) {
			mainApp.setAppInForeground();
		}
	}

	@Override
	protected void onPause() {
		Logger.i(TAG, "onPause");
		super.onPause();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		// commit() writes the preference synchronously before the pause finishes, so onStart can
		// read it when the user comes back.
		ed.putString(ENTERED_DESTINATION, searchAddress.getText().toString());
		ed.commit();

		if(mainApp != null) {
			mainApp.setAppInBackground();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.i(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Function to initialize the fields and set listeners at various places on
	 * the screen.
	 * 
	 */
	private void initialize() {
		Logger.d(TAG, "initialize");
		backButton = (Button) findViewById(R.id.btBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "Back button pressed");
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		searchAddress = (EditText) findViewById(R.id.etEnterAddress);
		searchAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// if search key or enter is pressed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							searchAddress.getWindowToken(), 0);
					performSearch();
					handled = true;
				}
				return handled;
			}
		});

		searchBtn = (Button) findViewById(R.id.ibSearch);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field never triggers a search from the button.
				if (!searchAddress.getText().toString().equals("")
						&& !searchAddress.getHint().toString()
								.equals(R.string.ENTER_STREET_ADDRESS)) {

					InputMethodManager imm = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							searchAddress.getWindowToken(), 0);
					performSearch();
				}
			}
		});
		// Opens the screen with the soft keyboard already shown, ready for typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Function to return the address entered by the user to the calling
	 * activity.
	 * 
	 */
	private void performSearch() {

		Logger.i(TAG, "peformSearch");
		// When offline, the warning screen is launched, and the code below still returns the
		// entered text.
		if (!NetworkHelper.isOnline()) {
			WarningActivity.launch(this, ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR);
		}
		try {
			String to_add = searchAddress.getText().toString();

			Intent resultIntent = new Intent();
			// The caller reads the address from the "payload" extra.
			resultIntent.putExtra("payload", to_add);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		} catch (Exception e) {
			// If building the result throws, result code 2 is set before finish() is reached.
			setResult(2);
			e.printStackTrace();
		}
	}

	/* Easy Tracker events */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);

		// Restore the last entered destination
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String editStr = prefs.getString(
				ENTERED_DESTINATION, "");
		searchAddress.setText(editStr);
		// Puts the cursor after the restored text so typing continues from its end.
		searchAddress.setSelection(editStr.length());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with activityStart in onStart, so analytics time only the span while the screen
		// is visible.
		EasyTracker.getInstance().activityStop(this);
	}
	/* Easy Tracker events end */
}
