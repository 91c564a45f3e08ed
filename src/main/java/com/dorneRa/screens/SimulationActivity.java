/*
 * Lets the user switch location simulation and a mock-location option on or off, keeping both
 * flags in default shared preferences under "simulation_on" and "MOCKLOCATION_ON". onCreate makes
 * sure LocationDriverService is running, loads the stored flags into a switch and a checkbox, and
 * attaches listeners that write each change back at once. The OK button reads both controls again,
 * saves them, and stops or starts simulation on the service before closing.
 * setAllowMocklocationvisiblity ties the checkbox's visibility and stored flag to the switch, and
 * a toggle that only acts when Logger.isDebug() is true copies a database file to external
 * storage.
 */
package com.dorneRa.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.map.LocationDriverService;
import com.dorneRa.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * 
 * 
 * This class is used to start the simulation mode of the application.
 * 
 */
public class SimulationActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView below, because requesting
		// a window feature after the content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The service is started through the application context only when it is not already
		// running; the switch and OK handlers below call into it through its static getter.
		if (!ReusedMethod.isMyServiceRunning(LocationDriverService.class)) {
			Logger.d("Services", "LocationDriverService");
			Intent intentService = new Intent(CobraApplication.getAppContext(),
					LocationDriverService.class);
			CobraApplication.getAppContext().startService(intentService);
		}

		// inflate the layout of simulation activity
		setContentView(R.layout.simulation);

		Toolbar toolbar = findViewById(R.id.toolbardevice);
		CustomTextviewRobotoMedium tv = toolbar.findViewById(R.id.toolbar_title);
		ImageView img = toolbar.findViewById(R.id.toolbarBack);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimulationActivity.this.finish();
			}
		});
		tv.setText(getResources().getString(R.string.simulate_location));
		setSupportActionBar(toolbar);
		// The support action bar's own title and home icon are cleared, so only the custom title
		// view inside the toolbar shows.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		mSettings = PreferenceManager
				.getDefaultSharedPreferences(SimulationActivity.this);
		chicagoSwitchCompat = findViewById(R.id.chicago_switch);
		exportdb = findViewById(R.id.exportdb);
		allowMocklocation = findViewById(R.id.mocklocation);
		exportdb.setVisibility(View.VISIBLE);

		// set the switch
		chicagoSwitchCompat.setSwitchTypeface(TypefaceManager.typeface_roboto_regular(SimulationActivity.this));
		chicagoSwitchCompat.setChecked(mSettings.getBoolean("simulation_on", false));

		// With simulation off, the checkbox always starts unchecked whatever MOCKLOCATION_ON
		// holds; only with simulation on is the stored mock flag shown.
		if (!mSettings.getBoolean("simulation_on", false))
			allowMocklocation.setChecked(false);
		else
			allowMocklocation.setChecked(mSettings.getBoolean("MOCKLOCATION_ON", false));

		exportdb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The export runs only when Logger.isDebug() is true and the toggle is being
				// switched on; switching it off does nothing.
				if (Logger.isDebug() && isChecked)
					exportDB();
			}
		});

		// This runs before the listeners are attached, so no checkbox listener fires. The stored
		// MOCKLOCATION_ON is then set back to the state the checkbox shows.
		setAllowMocklocationvisiblity(mSettings.getBoolean("simulation_on", false));
		mSettings.edit().putBoolean("MOCKLOCATION_ON", allowMocklocation.isChecked()).apply();

		chicagoSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			/**
			 * upon toggle callback from this switch onCheckChange event
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Showing or hiding the checkbox also writes MOCKLOCATION_ON to match the switch,
				// whether or not the checkbox is ticked, and the OK button later overwrites it
				// with the checkbox state. Switching off stops simulation at once, while switching
				// on only saves the flag and leaves the start to the OK button.
				setAllowMocklocationvisiblity(isChecked);
				if (!isChecked) // Stop simulation
					LocationDriverService.getLocationDriverService().stopSimulation();

				mSettings.edit().putBoolean("simulation_on", isChecked).apply();

			}
		});

		allowMocklocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSettings.edit().putBoolean("MOCKLOCATION_ON", isChecked).apply();
			}
		});

		okButton = ((Button) findViewById(R.id.btn_ok));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isChecked = false;
				boolean isChecked1 = false;
				isChecked = chicagoSwitchCompat.isChecked();
				isChecked1 = allowMocklocation.isChecked();
				mSettings.edit().putBoolean("simulation_on", isChecked).apply();

				mSettings.edit().putBoolean("simulation_on", isChecked).apply();
				mSettings.edit().putBoolean("MOCKLOCATION_ON", isChecked1).apply();

				// Simulation is stopped first whatever the switch shows; with the switch on,
				// startSimulation is then called only if isShutdown() reports true.
				LocationDriverService.getLocationDriverService().stopSimulation();
				if (isChecked == true) {

					if ((LocationDriverService.getLocationDriverService().isShutdown())) {
						LocationDriverService.getLocationDriverService().startSimulation();
					}
				} else {
					// With the switch off, the mock flag is forced to false, replacing the
					// checkbox value saved just above.
					mSettings.edit().putBoolean("MOCKLOCATION_ON", false).apply();
					LocationDriverService.getLocationDriverService().stopSimulation();
				}

				finish();

			}
		});
	}

	private SharedPreferences mSettings;
	private Button okButton;
	private SwitchCompat chicagoSwitchCompat;
	private SwitchCompat exportdb;
	private CheckBox allowMocklocation;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if map view is available already
		if (CobraApplication.sharedInstance().isMapAvailable.get()) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * when user sees class first time.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// remove notifications if displayed from this AppClass
		NotificationsManager.cancelNotification(SimulationActivity.this);
	}

	/**
	 * Called when the activity is no longer visible; closes it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The activity finishes as soon as it is no longer visible, so moving away closes the
		// screen instead of leaving it in the back stack.
		finish();
	}

	/**
	 * onResume is called when the screen is shown to the user.
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * On pause is called when screen is not visible to user
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Copies the database file at a fixed path under the data directory to threatstore20.db at the
	 * root of external storage, overwriting any earlier copy. Nothing happens when external
	 * storage is not writable. Any exception, such as a missing source file, only shows a "Backup
	 * Failed!" toast.
	 */
	private void exportDB() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				String currentDBPath = "//data//com.ralroren.iradar//databases//threatstore20";
				String backupDBPath = "threatstore20.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				// The transfer asks for the whole source file, src.size() bytes, written from
				// position 0 of the destination.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();

				Toast.makeText(getApplicationContext(), "Backup Successful!", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Backup Failed!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * MOCKLOCATION_ON is written equal to the argument before the visibility changes, so hiding
	 * the checkbox leaves the stored flag false and showing it sets the flag true. GONE, unlike
	 * INVISIBLE, also frees the checkbox's space in the layout.
	 */
	public void setAllowMocklocationvisiblity(boolean isvisible) {
		mSettings.edit().putBoolean("MOCKLOCATION_ON", isvisible).apply();

		if (isvisible)
			allowMocklocation.setVisibility(View.VISIBLE);
		else
			allowMocklocation.setVisibility(View.GONE);
	}

}
