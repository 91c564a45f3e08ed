package com.dorneRa.screens;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dorneRa.R;

/**
 * About screen opened from the slide menus: shows the app name and the installed version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView txtVersion = findViewById(R.id.about_version);
		try {
			txtVersion.setText(getString(R.string.about_version,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info only the app name is shown.
			txtVersion.setText("");
		}
	}
}
