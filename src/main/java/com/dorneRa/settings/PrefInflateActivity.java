/*
 * Activity that only shows the pref_inflate layout and finishes itself when Back is pressed.
 */
package com.dorneRa.settings;

import android.app.Activity;
import android.os.Bundle;

import com.dorneRa.R;

public class PrefInflateActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_inflate);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
