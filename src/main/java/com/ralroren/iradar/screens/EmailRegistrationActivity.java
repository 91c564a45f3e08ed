/*
 * Collects a first name, last name, email address and an opt-in for updates, checks them through
 * EmailRegistrationManager and passes valid data to it before closing. onCreate reads the
 * FIRST_TIME_LAUNCH extra to choose between a first-launch layout and a revisit layout, which is
 * prefilled from PersistentStoreHelper, then initEditTexts attaches watchers and restores error
 * marks that onSaveInstanceState encoded as Bundle flags. On a failed submit, submitSubscription
 * uses the validation bitmask to mark fields with a red starred hint or red text. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps the slide menu
 * header and map item current, and onDestroy stores whatever the fields hold.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.custom.LeftSlideMenu;
import com.ralroren.iradar.custom.SlideMenuInterface;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.emailRegistration.EmailRegistrationManager;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.RegistrationManager;
import com.google.analytics.tracking.android.EasyTracker;

public class EmailRegistrationActivity extends Activity implements
		SlideMenuInterface.OnSlideMenuItemClickListener {

	CobraApplication mainApp;
	
	ToggleButton tgBtnSubscriptToCobra;
	Button btnSkip;
	Button btnSubmit;
	ImageButton imgBtnBack;
	EditText etFirstName;
	/**
	 * Becomes true on the field's first text change after the watchers are attached, and is reset
	 * to false when a failed submit marks the field. A field still false at submit time is flagged
	 * even if validation accepted it.
	 */
	boolean etFirstNameEdited;
	EditText etLastName;
	boolean etLastNameEdited;
	EditText etEmail;
	boolean etEmailEdited;
	TextView tvSubscriptFailed;
	
	/**
	 * Static, so it is shared by every instance of this screen. It is set when a restored email
	 * error paints the text red, and the first beforeTextChanged call after that clears it instead
	 * of turning the text white, so the red survives exactly one text change.
	 */
	private static boolean wasJustSetRed = false;
	
	final String TAG = "EmailRegistrationActivity";
	
	/**
	 * Keys for the error state in the saved-instance Bundle. Only the presence of a key is tested,
	 * never its stored value.
	 */
	private static final String SubscriptTvTextKey = "SubscriptTvTextKey";
	private static final String FirstNameFailedKey = "FirstNameFailedKey";
	private static final String LastNameFailedKey = "LastNameFailedKey";
	private static final String EmailNoTextKey = "EmailNoTextKey";
	private static final String EmailWrongKey = "EmailWrongKey";
	
	private LeftSlideMenu leftSlideMenu = null;
	
	//app start data
	Intent startIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.email_registration);
		
		leftSlideMenu = (LeftSlideMenu) findViewById(R.id.emailRegistrationLeftSlideMenu);
		leftSlideMenu.init(this, R.menu.slidemain, this,
				333);
		leftSlideMenu.setHeaderImage(getResources().getDrawable(
				R.drawable.logo_iradar_2x));
		// The map item is shown only while the application reports a map as available;
		// localBluetoothReceiver updates it when availability changes.
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable
				.get();
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);

		mainApp = (CobraApplication) CobraApplication.getAppContext();
		
		tgBtnSubscriptToCobra = (ToggleButton)findViewById(R.id.tgBtnSubscriptToCobra);
		btnSkip = (Button)findViewById(R.id.btnSkip);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		imgBtnBack = (ImageButton)findViewById(R.id.email_registration_back);

		etFirstNameEdited = false;
		etLastNameEdited = false;
		etEmailEdited = false;
		etFirstName = (EditText)findViewById(R.id.etFirstName);
		etLastName = (EditText)findViewById(R.id.etLastName);
		etEmail = (EditText)findViewById(R.id.etEmail);
		tvSubscriptFailed = (TextView)findViewById(R.id.tvSubscriptFailed);
		
		startIntent = getIntent();
		
		// First launch hides the back button and shows Skip and Submit. Otherwise Skip is
		// relabelled Cancel and the fields are prefilled. checkForFirstEverLaunchStartCycle
		// repeats the same test to decide whether to open the main screen.
		if (startIntent.hasExtra("FIRST_TIME_LAUNCH") &&
				startIntent.getBooleanExtra("FIRST_TIME_LAUNCH", false)) {
			imgBtnBack.setVisibility(View.INVISIBLE);
			btnSkip.setVisibility(View.VISIBLE);
			btnSubmit.setVisibility(View.VISIBLE);
		} else {
			imgBtnBack.setVisibility(View.VISIBLE);
			btnSkip.setText(R.string.Cancel);

			// restore previously submitted data
            int colorWhite = getResources().getColor(R.color.White);
			// Only non-empty prefilled values are recoloured white; an empty field keeps its
			// layout colours so its hint reads normally.
			String submittedEmailAddress = PersistentStoreHelper.getSubmittedEmail();
			etEmail.setText(submittedEmailAddress);
			if (submittedEmailAddress.length() > 0) {
				etEmail.setTextColor(colorWhite);
			}
			
			String submittedFirstName = PersistentStoreHelper.getSubmittedFirstName();
			etFirstName.setText(submittedFirstName);
			if (submittedFirstName.length() > 0) {
				etFirstName.setTextColor(colorWhite);
			}
			
			String submittedLastName = PersistentStoreHelper.getSubmittedLastName();
			etLastName.setText(submittedLastName);
			if (submittedLastName.length() > 0) {
				etLastName.setTextColor(colorWhite);
			}
			
			tgBtnSubscriptToCobra.setChecked(PersistentStoreHelper.getSubmittedRcvUpdatesOption());
		}
		
		// Runs after the prefill, so the setText calls above do not reach the watchers and the
		// edited flags stay false. As a result, an untouched prefilled field counts as unedited on
		// submit.
		initEditTexts(savedInstanceState);

		IntentFilter localIntentFilter = new IntentFilter(
				ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		localIntentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		localIntentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
		localIntentFilter
		.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		// Registered through the application context's LocalBroadcastManager; onDestroy must
		// unregister the same receiver from the same manager.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(
				localBluetoothReceiver, localIntentFilter);

	}

	private void initEditTexts(Bundle b) {
		
		// Makes the field focusable when it is touched. Returning false lets the EditText still
		// handle the touch, so the cursor and keyboard behave normally.
		etFirstName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				etFirstName.setFocusable(true);
				etFirstName.setFocusableInTouchMode(true);
				return false;
			}
		});

		etFirstName.clearFocus();


		etFirstName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.i(TAG, "onTextChanged First Name" + s + Integer.toString(start) + " " + Integer.toString(count));
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Every edit resets the text colour to white, which removes any red error
				// colouring from an earlier failed submit.
				etFirstName.setTextColor(getResources().getColor(R.color.White));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Logger.i(TAG, "afterTextChanged First Name" + s + s.toString());
				if (!etFirstNameEdited) {
					etFirstNameEdited = true;
				}
				// Once the field has text, the hint goes back from the red starred error form to
				// the plain grey form, so clearing the field later shows the normal hint.
				if (s.length() > 0) {
					etFirstName.setHintTextColor(getResources().getColor(R.color.LightGrey));
					etFirstName.setHint(getResources().getString(R.string.firstName));
				}
			}
		});
		
		etLastName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				etLastName.setFocusable(true);
				etLastName.setFocusableInTouchMode(true);
				return false;
			}
		});

		etLastName.clearFocus();

		etLastName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				etLastName.setTextColor(getResources().getColor(R.color.White));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!etLastNameEdited) {
					etLastNameEdited = true;
				}
				if (s.length() > 0) {
					etLastName.setHintTextColor(getResources().getColor(R.color.LightGrey));
					etLastName.setHint(getResources().getString(R.string.lastName));
				}
			}
		});
		
		etEmail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				etEmail.setFocusable(true);
				etEmail.setFocusableInTouchMode(true);
				return false;
			}
		});

		etEmail.clearFocus();

		etEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Skips the white reset once after a restored red email. For example, after a
				// rotation with EmailWrongKey saved, the first change keeps the text red and
				// clears the flag, and the next change turns it white.
				if (!wasJustSetRed) {
					etEmail.setTextColor(getResources().getColor(R.color.White));
				} else {
					wasJustSetRed = false;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!etEmailEdited) {
					etEmailEdited = true;
				}
				if (s.length() > 0) {
					etEmail.setHintTextColor(getResources().getColor(R.color.LightGrey));
					etEmail.setHint(getResources().getString(R.string.email));
				}
			}
		});
		
		//validate views
		if (b != null) {
			int colorRed = getResources().getColor(R.color.Red);
			if (b.containsKey(SubscriptTvTextKey)) {
				tvSubscriptFailed.setText(b.getCharSequence(SubscriptTvTextKey));
				tvSubscriptFailed.setVisibility(View.VISIBLE);
			}
			if (b.containsKey(FirstNameFailedKey)) {
				if (etFirstName.getText().toString().length() == 0) {
					etFirstName.setHint("*" + getResources().getString(R.string.firstName));
					etFirstName.setHintTextColor(colorRed);
				}
			}
			if (b.containsKey(LastNameFailedKey)) {
				Logger.i(TAG, "etLastName text: " + etLastName.getText().toString());
				if (etLastName.getText().toString().length() == 0) {
					etLastName.setHint("*" + getResources().getString(R.string.lastName));
					etLastName.setHintTextColor(colorRed);
				}
			}
			if (b.containsKey(EmailNoTextKey)) {
				if (etEmail.getText().toString().length() == 0) {
					etEmail.setHint("*" + getResources().getString(R.string.email));
					etEmail.setHintTextColor(colorRed);
				}
			}
			if (b.containsKey(EmailWrongKey)) {
				if (etEmail.getText().toString().length() >= 0) {
					// Setting the flag together with the red colour keeps the email watcher's next
					// beforeTextChanged from whitening the text straight away.
					wasJustSetRed = true;
					etEmail.setTextColor(colorRed);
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
		Logger.i(TAG, "onConfigurationChanged");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle b) {
		Logger.i(TAG, "onSaveInstanceState");
		int colorRed = getResources().getColor(R.color.Red);
		// The error state is read back from the colours on screen, not kept in fields: a red hint
		// means a field was flagged. EmailWrongKey needs non-empty red text, and only when that is
		// absent is a red hint saved as EmailNoTextKey, so at most one of the two keys is written.
		if (tvSubscriptFailed.getVisibility() == View.VISIBLE) {
			b.putCharSequence(SubscriptTvTextKey, tvSubscriptFailed.getText());
		}
		if (etFirstName.getCurrentHintTextColor() == colorRed) {
			b.putBoolean(FirstNameFailedKey, true);
		}
		if (etLastName.getCurrentHintTextColor() == colorRed) {
			b.putBoolean(LastNameFailedKey, true);
		}
		if (etEmail.getText().length() > 0 && etEmail.getCurrentTextColor() == colorRed) {
			b.putBoolean(EmailWrongKey, true);
		} else if (etEmail.getCurrentHintTextColor() == colorRed) {
			b.putBoolean(EmailNoTextKey, true);
		}
		super.onSaveInstanceState(b);
	}

	private void reinitSlidesIfNecessary() {
		// When the menu is open, it is hidden and shown again so it is laid out for the new
		// configuration. Exceptions are logged rather than thrown.
		if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			try {
				leftSlideMenu.hide(true, this, 1);
				leftSlideMenu.show(true, this, 1, 5);
			} catch (Exception e) {
				Logger.w(TAG, e.toString());
			}

		}
	}

	/**
	 * The header text is refreshed on every call, but the menu is shown only if it is not already
	 * open.
	 */
	public void onSlide(View target) {
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		if (!leftSlideMenu.menuIsShown) {
			leftSlideMenu.show(true, this, 333,
					5);
		}
	}

	/**
	 * On first launch the main screen is opened before this one finishes; otherwise the screen
	 * just closes.
	 */
	public void skipSubscription(View target) {
		checkForFirstEverLaunchStartCycle();
		finish();
	}

	public void submitSubscription(View target) {
		//validate
		boolean subscriptionOk = true;
		EmailRegistrationManager emailRegistrationManager = EmailRegistrationManager.getInstance();
		// Returns EMAIL_VALID on success. Otherwise the result is tested bit by bit against
		// FIRST_NAME_FAILED, LAST_NAME_FAILED and EMAIL_FAILED below.
		int nValidationResult = emailRegistrationManager.validateUserData(etFirstName.getText().toString(),
				etLastName.getText().toString(), etEmail.getText().toString());
		if (nValidationResult == ConstantCodes.EmailValidationResult.EMAIL_VALID.getResult()) {
			// On success the data is handed over with the anonymous ID and the toggle state, the
			// main screen is started on first launch, and the screen finishes. The error block
			// below is then skipped because subscriptionOk stays true.
			String AID = RegistrationManager.getAnonymousID();
			emailRegistrationManager.collectResult(etFirstName.getText().toString(), 
					etLastName.getText().toString(), etEmail.getText().toString(), AID, tgBtnSubscriptToCobra.isChecked());
			checkForFirstEverLaunchStartCycle();
			finish();
		} else {
			subscriptionOk = false;
		}
		int colorRed = getResources().getColor(R.color.Red);
		if (!subscriptionOk) {
			// Each failing or unedited field resets its edited flag and gets a red starred hint.
			// The email block sets tvSubscriptFailed last, so its emailFailed text replaces the
			// generic SubscriptionCheckFields message whenever email is flagged.
			if (!etFirstNameEdited || (nValidationResult & ConstantCodes.EmailValidationResult.FIRST_NAME_FAILED.getResult()) != 0) {
				etFirstNameEdited = false;
				etFirstName.setHint("*" + getResources().getString(R.string.firstName));
				etFirstName.setHintTextColor(colorRed);
				tvSubscriptFailed.setText(getString(R.string.SubscriptionCheckFields));
			}
			if (!etLastNameEdited || (nValidationResult & ConstantCodes.EmailValidationResult.LAST_NAME_FAILED.getResult()) != 0) {
				etLastNameEdited = false;
				etLastName.setHint("*" + getResources().getString(R.string.lastName));
				etLastName.setHintTextColor(colorRed);
				tvSubscriptFailed.setText(getString(R.string.SubscriptionCheckFields));
			}
			if (!etEmailEdited || (nValidationResult & ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) != 0) {
				etEmailEdited = false;
				// When email validation fails and text is present, the text itself turns red. For
				// example, a result with only the EMAIL_FAILED bit and a typed address leaves the
				// names alone, reddens the address and shows emailFailed. An empty or unedited
				// email instead gets the red starred hint.
				if ((nValidationResult & ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) != 0 && etEmail.getText().length() > 0) {
					etEmail.setTextColor(colorRed);
				} else {
					// Clearing the flag stops a leftover restore state from keeping the next edit
					// red.
					wasJustSetRed = false;
					etEmail.setHint("*" + getResources().getString(R.string.email));
					etEmail.setHintTextColor(colorRed);
				}
				tvSubscriptFailed.setText(getString(R.string.emailFailed));
			}
			tvSubscriptFailed.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The same FIRST_TIME_LAUNCH test as onCreate. The map screen is opened when a map is
	 * available; otherwise the dashboard is opened.
	 */
	private void checkForFirstEverLaunchStartCycle() {
		if (startIntent.hasExtra("FIRST_TIME_LAUNCH") &&
				startIntent.getBooleanExtra("FIRST_TIME_LAUNCH", false)) {
			//start main activity
			Intent startAct;
			if (CobraApplication.sharedInstance().isMapAvailable.get()){ 
				startAct = new Intent(CobraApplication.getAppContext(),
						MapViewActivity.class);
			} else {
				startAct = new Intent(CobraApplication.getAppContext(),
						DashboardActivity.class);
			}
			startActivity(startAct);
		}
	}

	/**
	 * The three Bluetooth messages can change the connection text, so they refresh the menu
	 * header. The map message only toggles the map item's visibility.
	 */
	private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String receivedAction = intent.getAction();
			if (receivedAction
					.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
					|| receivedAction
							.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
									.name())
					|| receivedAction
							.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE
									.name())) {
				EmailRegistrationActivity.this.refreshSlideMenuTitles();
			} else if (receivedAction
					.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED
							.name())) {
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable
						.get();
				EmailRegistrationActivity.this.leftSlideMenu.setMenuItemVisibility(
						R.id.item_map, isMapAvailable);
			}
		}
	};

	/**
	 * Acts only while the menu is open and the connection text has changed. The menu is hidden,
	 * its header updated and then shown again; any exception from this sequence is ignored.
	 */
	private void refreshSlideMenuTitles() {
		String updatedText = DetectorData.getConnectionText();
		if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			String oldText = (String) leftSlideMenu.getHeaderText();
			if (!updatedText.equals(oldText)) {
				try {
					leftSlideMenu.hide(false, this, 1);
					leftSlideMenu.setHeaderText(updatedText);
					leftSlideMenu.show(false, this, 1, 5);
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {

		// record email, first, last name if any
		PersistentStoreHelper.setSubmittedFirstName(etFirstName.getText()
				.toString());
		PersistentStoreHelper.setSubmittedLastName(etLastName.getText()
				.toString());
		PersistentStoreHelper.setSubmittedEmail(etEmail.getText().toString());

		// Matches the registration in onCreate, so the receiver does not outlive this screen.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(
				localBluetoothReceiver);

		super.onDestroy();

		System.gc();
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable
				.get();
		Intent intent = new Intent();

		// Every item except map finishes this screen before opening its target. Map finishes it
		// only when a map is available, otherwise it stays on the back stack under the map screen.
		// Unknown item ids do nothing.
		switch (itemId) {
		case R.id.item_dashboard:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					DashboardActivity.class);
			startActivity(intent);
			break;
		case R.id.item_settings:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					UserSettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.item_map:
			if (isMapAvailable == true) {
				finish();
			}
			intent.setClass(CobraApplication.getAppContext(),
					MapViewActivity.class);
			startActivity(intent);
			break;
		case R.id.item_store:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					InAppItemsActivity.class);
			startActivity(intent);
			break;
		case R.id.item_tutorial:
			finish();
			intent.setClass(CobraApplication.getAppContext(),
					FullTutorialScreen.class);
			startActivity(intent);
			break;
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop, so each visible period of
		// the screen is tracked once.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
