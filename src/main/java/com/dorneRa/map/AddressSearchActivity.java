/*
 * Lets the user choose a destination through Places autocomplete or a list of recent places, and
 * returns the text in the address field to the caller. onCreate clears the shared
 * ConstantCodes.ROUTE_PLACES and the selected place, then loads the history kept as a JSON array
 * in this activity's own preferences. An autocomplete pick lands in myPlace via onActivityResult.
 * The search button either saves that pick to history, which also sets ROUTE_PLACES, or accepts an
 * already set ROUTE_PLACES, and then performSearch finishes with RESULT_OK.
 */
package com.dorneRa.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.adapter.AdpLastPlaces;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.model.Places;
import com.dorneRa.screens.WarningActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.Utility;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSearchActivity extends AppCompatActivity {

	private final String TAG = "AddressSearchActivity";
	private TextView txtAddress;
	int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
	private Button searchBtn;
	private RecyclerView rvPSearchedPlace;

	/**
	 * Place chosen in autocomplete during this visit; null until a pick succeeds, and this decides
	 * which branch the search button takes.
	 */
	private Place myPlace;
	private CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
	private SharedPreferences spSettings;

	private ArrayList<Places> alSearchedPlaces = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		setContentView(R.layout.get_directions_layout);
		final Toolbar toolbar = findViewById(R.id.toolbargetdirections);
		CustomTextviewRobotoMedium toolbar_title = toolbar.findViewById(R.id.toolbar_title);
		final ImageView toolbarback = toolbar.findViewById(R.id.toolbarBack);

		rvPSearchedPlace = findViewById(R.id.rvPSearchedPlace);

		//onclick BACK button
		toolbarback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "Back button pressed");
				// Result code 0 is RESULT_CANCELED, so the caller sees a back press as a cancel.
				setResult(0);
				finish();
			}
		});
		toolbar_title.setText(getResources().getString(R.string.GET_DIRECTIONS));

		ConstantCodes.ROUTE_PLACES = null;
		myPlace = null;

		initialize();
		// With isAdd false the place argument is unused, so null only reloads the saved history
		// into the list.
		addNewPlace(false,null);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

		rvPSearchedPlace.setLayoutManager(layoutManager);
		openAlertHint();
	}

	private void openAlertHint() {
		try {
			spSettings = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
			// Shown only while the key is absent; it is then written as true, so later visits skip
			// the dialog. Any exception is swallowed.
			if( !spSettings.contains(getString(R.string.key_is_first_time_search) ) && !spSettings.getBoolean(getString(R.string.key_is_first_time_search), false) ) {
				Utility.showAlertDialog(AddressSearchActivity.this, getString(R.string.address_search_alert_title_attention),
						getString(R.string.address_search_alert_message_get_direction), getString(R.string.address_search_alert_fbtn_ok), "");

				//Saving Shared Preference Values.
				SharedPreferences.Editor editor = spSettings.edit();
				editor.putBoolean(getString(R.string.key_is_first_time_search), true);
				editor.apply();
				editor.commit();
			}
		}catch (Exception ex){}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		if (mainApp != null) {
			mainApp.setAppInForeground();
		}
		hideSoftKeyboard();
	}

	public void hideSoftKeyboard() {
		if(getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		Logger.i(TAG, "onPause");
		super.onPause();
		if (mainApp != null) {
			mainApp.setAppInBackground();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.i(TAG, "onDestroy");
		super.onDestroy();
	}

	private void initialize(){
		txtAddress = findViewById(R.id.txtAddress);
		txtAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If Play Services is missing or needs repair, the exception is ignored and
					// the tap has no visible effect.
					Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
							.build(AddressSearchActivity.this);
					startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
				} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
				}
			}
		});

		searchBtn = findViewById(R.id.btngetdirections);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh pick is saved to history first; otherwise an existing ROUTE_PLACES value
				// lets the search go ahead after the list is reloaded.
				if(myPlace != null) {
					addNewPlace(true,myPlace);
					performSearch();
				}else if (ConstantCodes.ROUTE_PLACES != null) {
					addNewPlace(false,myPlace);
					performSearch();
				}else
					Toast.makeText(AddressSearchActivity.this, "Please select destination area", Toast.LENGTH_LONG).show();
			}
		});
	}

	public void performSearch() {
		Logger.i(TAG, "peformSearch");
		// The warning screen is launched but the method carries on, so the result below is still
		// set and the activity finished.
		if(!NetworkHelper.isOnline()) {
			WarningActivity.launch(this, ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR);
		}
		try {
			// The payload is the field's text, which after an autocomplete pick is the place name,
			// not its address or coordinates.
			String place = txtAddress.getText().toString();
			Intent addressIntent = new Intent();
			addressIntent.putExtra("payload", place);
			setResult(RESULT_OK, addressIntent);
			finish();
		} catch (Exception e) {
			// Result code 2 marks a failure here, and the activity is left open.
			setResult(2);
			e.printStackTrace();
		}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Shadows the field until the assignment below; cancelling autocomplete keeps the
				// earlier pick. Prefixing an empty string turns the name into a String.
				Place myPlace = PlaceAutocomplete.getPlace(this, data);
				setAddressText(""+myPlace.getName());
				this.myPlace = myPlace;
			}else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {

				Status status = PlaceAutocomplete.getStatus(this, data);
				Log.i(TAG, status.getStatusMessage()+"  "+status.getStatus());
			}
		}
	}

	public void setAddressText(String addressStr){
		txtAddress.setText(addressStr);
	}


	private void addNewPlace(boolean isAdd,Place place){

		// getPreferences(MODE_PRIVATE) is a file private to this activity, separate from the
		// default preferences used by the hint.
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		try {
			JSONArray places = getJSONarray(sharedPreferences);
			if(isAdd) {
				JSONObject jsoN = new JSONObject();
				jsoN.put("latitude", place.getLatLng().latitude);
				jsoN.put("longitude", place.getLatLng().longitude);
				jsoN.put("name", place.getName());
				jsoN.put("address", place.getAddress());
				jsoN.put("id", place.getId());

				// checkISExist mutates places itself, and setJSONarray may trim it, so the loop
				// below lists the updated history including the new entry.
				JSONArray updateJSON = checkISExist(jsoN, places);
				setJSONarray(updateJSON, sharedPreferences);
			}

			alSearchedPlaces.clear();
			for (int i = 0; i < places.length(); i++) {
				JSONObject jso = (JSONObject) places.get(i);
				Places pm = getPlacesObj(jso);
				alSearchedPlaces.add(pm);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}

		// The history block is hidden when empty; nothing here makes it visible again.
		if (alSearchedPlaces.size() == 0) {
			LinearLayout isDrectionLin = findViewById(R.id.isDirectionLin);
			isDrectionLin.setVisibility(View.GONE);
		}

		rvPSearchedPlace.setAdapter(new AdpLastPlaces(AddressSearchActivity.this, alSearchedPlaces));
	}

	/**
	 * An entry with equal latitude and longitude is removed before the new one is appended, so a
	 * repeated destination moves to the end instead of appearing twice. Also sets ROUTE_PLACES to
	 * the new place.
	 */
	private JSONArray checkISExist(JSONObject jsoN,JSONArray places) throws JSONException {
		for (int i = 0; i < places.length(); i++) {
			JSONObject jso1= (JSONObject) places.getJSONObject(i);
			if((jso1.get("latitude").equals(jsoN.get("latitude")))&&
					(jso1.get("longitude").equals(jsoN.get("longitude")))){
				places.remove(i);
				break;
			}
		}

		ConstantCodes.ROUTE_PLACES = getPlacesObj(jsoN);
		places.put(jsoN);
		return places;
	}

	/**
	 * Missing keys fall back to optDouble's NaN and optString's empty string rather than throwing.
	 */
	private Places getPlacesObj(JSONObject jso){
		Places pm = new Places();
		pm.setLatitude(jso.optDouble("latitude"));
		pm.setLongitude(jso.optDouble("longitude"));
		pm.setId(jso.optString("id"));
		pm.setName(jso.optString("name"));
		pm.setAddress(jso.optString("address"));
		Log.e("places name",pm.getName());
		Log.e("places address",pm.getAddress());
		return pm;
	}

	/**
	 * No key or an empty string yields an empty array; malformed JSON throws, and addNewPlace then
	 * leaves the previous list in place.
	 */
	private JSONArray getJSONarray(SharedPreferences sharedPreferences) throws JSONException {
		JSONArray places = new JSONArray();
		if (sharedPreferences.contains("lastPlaces")) {
			String stringPlace = sharedPreferences.getString("lastPlaces", "");
			if (!stringPlace.equalsIgnoreCase("")) {
				places = new JSONArray(stringPlace);
			}
		}
		return places;
	}

	private void setJSONarray(JSONArray places,SharedPreferences sharedPreferences) throws JSONException {
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Runs after the append, so eleven entries drop to ten by removing index 0, the oldest;
		// the cap holds because one place is added per call.
		if (places.length() > 10 ) {
			places.remove(0);
		}

		editor.putString("lastPlaces", places.toString());

		editor.apply();
		editor.commit();
	}
}
