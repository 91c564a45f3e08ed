// Plain stand-in for the search screen of play-services-places' PlaceAutocomplete: not served here, and the
// real one needs Google Play services. One text field; the search key looks the text up with
// android.location.Geocoder and returns the first match (RESULT_OK), or RESULT_ERROR with a Status when
// nothing is found or the geocoder fails. Needs an <activity> entry in the app manifest.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {
    /** Status codes of com.google.android.gms.common.api.CommonStatusCodes. */
    private static final int STATUS_ERROR = 13;
    private static final int STATUS_NETWORK_ERROR = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setHint(android.R.string.search_go);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        setContentView(query);
    }

    void search(String text) {
        Intent data = new Intent();
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(text, 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                    lines.append(i == 0 ? "" : ", ").append(a.getAddressLine(i));
                }
                data.putExtra(PlaceAutocomplete.EXTRA_NAME, a.getFeatureName() != null ? a.getFeatureName() : text);
                data.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, lines.toString());
                data.putExtra(PlaceAutocomplete.EXTRA_LAT, a.getLatitude());
                data.putExtra(PlaceAutocomplete.EXTRA_LNG, a.getLongitude());
                setResult(RESULT_OK, data);
            } else {
                data.putExtra(PlaceAutocomplete.EXTRA_STATUS_CODE, STATUS_ERROR);
                data.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "No place found for \"" + text + "\"");
                setResult(PlaceAutocomplete.RESULT_ERROR, data);
            }
        } catch (IOException e) {
            data.putExtra(PlaceAutocomplete.EXTRA_STATUS_CODE, STATUS_NETWORK_ERROR);
            data.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, e.getMessage());
            setResult(PlaceAutocomplete.RESULT_ERROR, data);
        }
        finish();
    }
}
