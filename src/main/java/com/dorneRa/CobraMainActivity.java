package com.dorneRa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorneRa.Helper.Appswitch;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.LegalDisclaimer;
import com.dorneRa.utils.Logger;

/**
 * The launcher. A first launch shows the legal disclaimer, a user who neither logged in nor skipped
 * sees the intro, and every other start is routed by Appswitch to the map or the dashboard.
 */
public class CobraMainActivity extends Activity {
	private static final String TAG = "CobraMainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences(Appswitch.FIRST_BOOTUP, 0);
		if (sharedPreferences.getInt(Appswitch.ISTHISFIRSTLAUNCH, 0) == 0) {
			Logger.d(TAG, "first launch: legal disclaimer");
			startActivity(new Intent(this, LegalDisclaimer.class));
		} else if (sharedPreferences.getInt(Appswitch.ISLOGIN, 0) == 0 && sharedPreferences.getInt(Appswitch.ISSKIPPED, 0) == 0) {
			Logger.d(TAG, "introact cobramain");
			startActivity(new Intent(this, IntroScreenActivity.class));
		} else {
			sendBroadcast(new Intent(this, Appswitch.class));
		}
		finish();
	}
}
