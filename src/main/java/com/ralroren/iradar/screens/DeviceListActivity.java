/*
 * Shows two lists of Bluetooth devices and starts connecting or pairing when one is tapped.
 * setDeviceListNew rebuilds both lists from the BtBle default manager: bonded devices whose names
 * pass BTData.isEligibleDevice, and eligible devices that are not bonded. The lists are rebuilt on
 * create, on resume, on the manager's onDeviceFound callback and on some local broadcasts. Tapping
 * a bonded device reconnects it through the manager's hashmap calls, while tapping an unbonded one
 * starts bonding through reflection, and mPairReceiver reacts to the bond result. A slide menu
 * navigates to other screens, and the back key can ask whether to quit or go to the background,
 * posting the choice to handler.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.Helper.DeviceAdapter;
import com.ralroren.iradar.Helper.Devicemodel;
import com.ralroren.iradar.Helper.PassData;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.BtBle;
import com.ralroren.iradar.bluetooth.TaskCompleteListener;
import com.ralroren.iradar.bluetooth.TaskCompleteObserver;
import com.ralroren.iradar.custom.LeftSlideMenu;
import com.ralroren.iradar.custom.SlideMenuInterface;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists paired and other devices for connecting to a bluetooth ble alert
 * device.
 */

public class DeviceListActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener , PassData,TaskCompleteObserver {
	// Debugging
	private static final String TAG = "DeviceListActivity";
	private static final boolean DEBUG_MODE = false;

	/**
	 * Return Intent extra
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	// Member fields
	private static BluetoothAdapter mBtAdapter;
	/**
	 * These adapters are static, so every instance of this activity shares them; onCreate replaces
	 * them, and setDeviceListNew clears and refills whichever pair the most recently created
	 * instance made.
	 */
	private static DeviceAdapter pairedlistAdapter;
	private static DeviceAdapter otherDevicelistAdapter;
	public ArrayAdapter<String> mPairedDevicesArrayAdapter;
	public ArrayAdapter<String> mOtherDevicesArrayAdapter;
	ListView pairedListView, OtherListView;
	/**
	 * These lists back the adapters made in onCreate; setDeviceListNew later assigns fresh empty
	 * lists to these fields, but rows are always added through the adapters.
	 */
	ArrayList<Devicemodel> paireddataModels;
	ArrayList<Devicemodel> otherDevicedataModels;
	/**
	 * This static progress bar is only ever hidden here, in onDestroy.
	 */
	static ProgressBar Progress;
	public static boolean SMARTCORD_DEVICES_ONLY = true;
	public static String SMARTCORD_MAC_ADDRESS_PATTERN = "D8:76:0A";
	public static String SMARTCORD_MAC_ADDRESS_PATTERN2 = "B0:B4:48";

	/**
	 * These hold the name and address of the last tapped device, written by mDeviceClickListener,
	 * and start as "NA".
	 */
	static String deivcename = "NA";
	static String deviceaddress = "NA";
	static int count = 0;

	/**
	 * This is set in onCreate to the BtBle default manager; the activity registers there as an
	 * observer so onDeviceFound refreshes the lists, and it removes itself in onDestroy.
	 */
	private TaskCompleteListener mTaskListner;
	/**
	 * This is set when the instance is constructed, by casting the application context; it is used
	 * to register the local receiver and to exit the app.
	 */
	private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	public static String SMARTCORD_MAC_ADDRESS_PATTERN_1 = "D8:76:0A";
	public static String SMARTCORD_MAC_ADDRESS_PATTERN_2 = "B0:B4:48";
	public static String SMARTCORD_MAC_ADDRESS_PATTERN_3 = "00:25:CA";

	/**
	 * Handles the exit and go-to-background requests
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.i(TAG, "CL: handleMessage = " + msg.what);
			// Messages come from the back-key dialog in onKeyDown. what 1 exits the app and
			// finishes this activity; what 2 resets the battery watchdog and sends the home
			// intent, leaving this activity alive behind it. Other values do nothing.
			switch (msg.what) {
			case 1: {
				Logger.d(TAG, "Exiting the application");
				mainApp.exitFromApplication();
				DeviceListActivity.this.finish();
			}
				break;
			case 2: {
				Logger.d(TAG, "App going to background");
					CobraLocationManager.getInstance().resetConserveBatteryWatchdog();

				 Intent startMain = new Intent(Intent.ACTION_MAIN);
				 startMain.addCategory(Intent.CATEGORY_HOME);
				 startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(startMain);

			}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lists must exist before the adapters are built from them below.
		paireddataModels = new ArrayList<Devicemodel>();
		otherDevicedataModels = new ArrayList<Devicemodel>();
		// Setup the window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetooth_device_list);
		// One local receiver listens for nine internal actions; mReceiver decides which of them
		// refresh the lists. onDestroy unregisters it from the same LocalBroadcastManager.
		IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);

		leftSlideMenu = (LeftSlideMenu) findViewById(R.id.btLeftSlideMenu);
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

		//Show or hide map menu item
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		// The map item follows the shared isMapAvailable flag; mReceiver applies it again on
		// MAP_AVAILABILITY_UPDATED.
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);

		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

		// Initialize the paired and other device lists
		pairedListView = (ListView) findViewById(R.id.paired_devices);
		// setDeviceListNew fetches the default adapter again if this returns null.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		pairedlistAdapter = new DeviceAdapter(paireddataModels, CobraApplication.appContext);
		pairedListView.setAdapter(pairedlistAdapter);
		// Both lists share one listener, which reads the tapped item from the adapter of the list
		// that was clicked.
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		OtherListView = (ListView) findViewById(R.id.Other_devices);
		otherDevicelistAdapter = new DeviceAdapter(otherDevicedataModels, getApplicationContext());
		OtherListView.setAdapter(otherDevicelistAdapter);
		OtherListView.setOnItemClickListener(mDeviceClickListener);

		// Registering before the first fill means that a device found from here on triggers
		// onDeviceFound.
		mTaskListner = BtBle.getDefaultManager();
		mTaskListner.registerObserver(this);

		// This is the first fill; onResume runs right after onCreate and fills the lists again.
		setDeviceListNew();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		reinitSlidesIfNecessary();

		Logger.i(TAG, "onConfigurationChanged");
	}

	/**
	 * This acts only while the menu is showing: it hides the menu and shows it again so it is laid
	 * out for the new configuration. Exceptions are logged, not thrown.
	 */
	private void reinitSlidesIfNecessary() {
		if (leftSlideMenu != null) {
			if (leftSlideMenu.menuIsShown) {
				try {
					leftSlideMenu.hide(true, this, 1);
					leftSlideMenu.show(true, this, 1, 2);
				} catch (Exception e) {
					Logger.e(TAG, e.toString());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up bonds and state changes made while the activity was
		// hidden.
		setDeviceListNew();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This removes the observer and local receiver added in onCreate; mPairReceiver is
		// registered separately and is removed only through unregreciever.
		mTaskListner.removeObserver(this);
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		System.gc();
		if (Progress != null) {
			Progress.setVisibility(View.GONE);
		}
	}

	/**
	 * A ListView only holds views for rows on screen, so the adapter index minus the first visible
	 * position gives the child; index 7 with first visible 5 gives child 2. Off-screen rows give
	 * null and are skipped. Status 0 shows red "Disconnected", 2 shows the spinner, 3 shows blue
	 * "connected", and other values leave the row unchanged.
	 */
	private void updateView(int index, int connectionstatus) {
		Logger.d("TaskFound", "DeviceAct2");

		int i = index - pairedListView.getFirstVisiblePosition();

		View v = pairedListView.getChildAt(index - pairedListView.getFirstVisiblePosition());

		if (v == null)
			return;

		TextView view = (TextView) v.findViewById(R.id.txtdevicename);

		ProgressBar status = (ProgressBar) v.findViewById(R.id.pgstatus);;

		TextView view1 = (TextView) v.findViewById(R.id.txtdeviceaddress);
		TextView txtstatus = (TextView) v.findViewById(R.id.txtDeviceStatus);

		switch (connectionstatus) {
		case 0: {
			// disconnected state
			status.setVisibility(View.GONE);
			txtstatus.setText("Disconnected");
			txtstatus.setTextColor(Color.RED);
			txtstatus.setVisibility(View.VISIBLE);
		}
			break;
		case 2: // connected progress
		{
			status.setVisibility(View.VISIBLE);
			txtstatus.setVisibility(View.GONE);
		}
			break;
		case 3: {
			status.setVisibility(View.GONE);
			txtstatus.setText("connected");
			txtstatus.setTextColor(Color.BLUE);
			txtstatus.setVisibility(View.VISIBLE);
		}
			break;

		}

	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

			// This flag is set on every tap, even when the condition below rejects the tap.
			BTManager.IS_Connect_Toast = true;

			Object object = av.getAdapter().getItem(arg2);
			Devicemodel dataModel = (Devicemodel) object;
			deivcename = dataModel.getBtdevice().getName();
			deviceaddress = dataModel.getBtdevice().getAddress();
			// A tap goes ahead when no device is stored, or when the tapped address equals the
			// stored one (ignoring case) and the state is 0, or when it differs and the state is
			// not 2. For example, with device A stored in state 2 a tap on B does nothing, and
			// with A in state 3 a tap on A also does nothing.
			if (BTData.getBtDevice() == null
					|| ((deviceaddress.toLowerCase().equals(BTData.getBtDevice().getAddress().toLowerCase()) && (BTManager.getState() == 0)) || (!deviceaddress.toLowerCase().equals(
							BTData.getBtDevice().getAddress().toLowerCase()) && (BTManager.getState() != 2)))) {

				// A bonded device is reconnected by adding its hashmap entry with 0 and then
				// updating it; an unbonded one becomes the stored BTData device, the state is set
				// to 4, and bonding starts.
				Set<BluetoothDevice> bondedDevice = BtBle.getDefaultManager().getBondedDevices();
				BTManager.reconnect(true);
				if (bondedDevice.contains(dataModel.getBtdevice())) {
					BtBle.getDefaultManager().addHashmapValues(dataModel.getBtdevice(), 0);
					BtBle.getDefaultManager().updateHashmapValues(dataModel.getBtdevice());
				} else {

					BTData.setBtDevice(dataModel.getBtdevice());
					BTManager.setState(4);
					pairDevice(dataModel.getBtdevice());
				}

				// The lists are rebuilt after either branch so the rows show the new state.
				setDeviceListNew();
			}
		}
	};
	/**
	 * This is remembered so that unregreciever removes mPairReceiver only for bond events of the
	 * device being paired.
	 */
	BluetoothDevice pairingDevice = null;

	private void pairDevice(BluetoothDevice bondingdevice) {
		pairingDevice = bondingdevice;
		IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// The bond receiver is registered on the activity at every pairing attempt. If the
		// reflective call fails, the stack trace is printed and the receiver stays registered.
		registerReceiver(mPairReceiver, intent);

		BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bondingdevice.getAddress());
		try {
			// createBond is invoked via reflection
			Method method = bluetoothDevice.getClass().getMethod("createBond", (Class[]) null);
			method.invoke(bluetoothDevice, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void unregreciever(BluetoothDevice device) {
		// Bond events for any other device leave the receiver registered.
		if (device.equals(pairingDevice)) {
			unregisterReceiver(mPairReceiver);
		}
	}

	private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// ERROR is returned when an extra is missing, so such intents match neither
				// branch.
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Only a move from BONDING to BONDED counts as success: it sets the reconnect flag
				// and state 5, unregisters the receiver and updates the hashmap. BOND_NONE sets
				// state 0, unregisters and shows a toast. Other moves, such as into BONDING, are
				// ignored and the receiver stays registered.
				if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
					BTManager.reconnect(true);
					BTManager.setState(5);
					unregreciever(device);
					BtBle.getDefaultManager().updateHashmapValues(device);

				} else if (state == BluetoothDevice.BOND_NONE) {

					BTManager.setState(0);
					unregreciever(device);
					Toast.makeText(CobraApplication.getAppContext(), "Device Pairing is Unsuccessful." + "Please Try Again or Pair from System.", Toast.LENGTH_LONG).show();

				}
			}

		}
	};

	private LeftSlideMenu leftSlideMenu = null;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "new action received:" + action);

			// Of these six actions only connected, disconnected and device-info updates refresh
			// the header and lists; volume, mixed-info and settings actions are received but
			// change nothing here.
			if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
					|| action.equals(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name()) || action.equals(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name())
					|| action.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())
					|| action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
				if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
						|| action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
					refreshSlideMenuTitles();
					setDeviceListNew();
				}

			} else if (action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
				finish();
			} else if(action.equals(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name())) {

				// Both states are read, but the refresh below runs whatever they are.
				int new_state = intent.getIntExtra("new_state", 0);
				int old_state = intent.getIntExtra("old_state", 0);

				setDeviceListNew();

			} else if (action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
				leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
			}

		}

	};

	@Override
	public void onSlideMenuItemClick(int itemId) {
		Intent intent = new Intent();

		// Each listed item finishes this activity and then starts its screen; any other id does
		// nothing.
		switch (itemId) {
		case R.id.item_map:
			finish();
			intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
			startActivity(intent);
			break;
		case R.id.item_dashboard:
			finish();
			intent.setClass(CobraApplication.getAppContext(), DashboardActivity.class);
			startActivity(intent);
			break;
		case R.id.item_settings:
			finish();
			intent.setClass(CobraApplication.getAppContext(), UserSettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.item_store:
			finish();
			intent.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
			startActivity(intent);
			break;
		case R.id.item_registration:
			finish();
			intent.setClass(CobraApplication.getAppContext(), EmailRegistrationActivity.class);
			startActivity(intent);
			break;
		case R.id.item_tutorial:
			finish();
			intent.setClass(CobraApplication.getAppContext(), FullTutorialScreen.class);
			startActivity(intent);
			break;


		}

	}

	public void onSlide(View v) {	
		// The header text is refreshed each time, but show is called only if the menu is hidden.
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		if (!leftSlideMenu.menuIsShown)
			leftSlideMenu.show(true, this, 333, 3);
	}

	private void refreshSlideMenuTitles() {	
		String textToSet = DetectorData.getConnectionText();
		// The menu is redrawn only when it is showing and the connection text has changed;
		// exceptions from hide or show are swallowed.
		if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
			String currentText = (String) leftSlideMenu.getHeaderText();
			if (!textToSet.equals(currentText))
				try {
					leftSlideMenu.hide(false, this, 1);
					leftSlideMenu.setHeaderText(textToSet);
					leftSlideMenu.show(false, this, 1, 3);

				} catch (Exception e) {

				}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		boolean ret = false;

		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		// When a map is available, every key, back included, gets the default Activity handling.
		if (isMapAvailable) {
			onKeyDown = super.onKeyDown(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
					leftSlideMenu.hide(true, this, 1);
					ret = true;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.exit_or_background));
					builder.setCancelable(true);
					builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Quit sends what 1, which exits the app through handler.
							handler.sendEmptyMessage(1);
						}
					});
					builder.setNegativeButton(getString(R.string.background), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Background sends what 2, which sends the user to the home screen
							// through handler.
							handler.sendEmptyMessage(2);
							dialog.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					ret = true;
				}
			}
			// Returning true consumes the back key, so the activity is not closed while the menu is
			// being hidden or the quit/background dialog is shown.
			onKeyDown = ret ? ret : super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	@Override
	public void passDataToActivity(String Value) {

	}

	@Override
	public void onDeviceFound(boolean intialconn) {
		Logger.d("TaskFound", "DeviceAct");
		setDeviceListNew();
	}

	@Override
	public void onConnectionCall() {

	}

	public void setDeviceListNew() {
		paireddataModels = new ArrayList<Devicemodel>();
		otherDevicedataModels = new ArrayList<Devicemodel>();

		List<BluetoothDevice> EligibleDevices = BtBle.getDefaultManager().getEligibleDevices();

		if (mBtAdapter == null)
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		if (pairedlistAdapter != null)
			pairedlistAdapter.clear();

		List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
		Set<BluetoothDevice> bondedDevice = BtBle.getDefaultManager().getBondedDevices();

		// pairedDevices was created empty just above, so this branch runs every time and the list
		// becomes a copy of the bonded set.
		if (pairedDevices.size() == 0){
			pairedDevices = new ArrayList<BluetoothDevice>(bondedDevice);
		}

		if (pairedDevices != null && pairedDevices.size() > 0) {

			for (BluetoothDevice device : pairedDevices) {

				// Only bonded devices with a non-null name accepted by BTData.isEligibleDevice are
				// shown. Only the stored BTData device carries the current BTManager state: if A
				// is stored in state 3 its row gets 3, and another bonded device B gets 0.
				if (device.getName() != null && BTData.isEligibleDevice(device.getName())) {

					if (BTData.getBtDevice() != null && BTData.getBtDevice().getAddress().equals(device.getAddress())) {

						pairedlistAdapter.add(new Devicemodel(device, BTManager.getState()));
					} else {
						pairedlistAdapter.add(new Devicemodel(device, 0));
					}

				}
			}// close first for loop for for(BluetoothDevice device : pairedDevices)

		}// close if pariedDevices != null && pairedDevices.size() > 0

		// The whole bonded copy is passed on, including devices the eligibility check left out of
		// the paired list.
		setOtherDeviceListNew(pairedDevices, EligibleDevices);

	}

	public void setOtherDeviceListNew(List<BluetoothDevice> pairedDevices, List<BluetoothDevice> EligibleDevices) {

		List<BluetoothDevice> otherDevices = new ArrayList<BluetoothDevice>();
		if (otherDevicelistAdapter != null)
			otherDevicelistAdapter.clear();

		// Eligible devices that are not paired go to the other list
		for (int devicelen = 0; devicelen < EligibleDevices.size(); devicelen++) {

			// List.contains uses BluetoothDevice.equals, which compares addresses, so an eligible
			// device that is also bonded stays out of the other list.
			if (!pairedDevices.contains(EligibleDevices.get(devicelen))) {
				otherDevices.add(EligibleDevices.get(devicelen));
			}

		}

		Set<BluetoothDevice> bondedDevice = BtBle.getDefaultManager().getBondedDevices();

		// When any device is bonded, the other devices are appended to the list passed in;
		// setDeviceListNew does not read that list after this call.
		if (bondedDevice.size() > 0) {
			for (int i = 0; i < otherDevices.size(); i++) {
				if (!pairedDevices.contains(otherDevices.get(i))) {
					pairedDevices.add(otherDevices.get(i));
				}

			}
		}

		if (otherDevices != null && otherDevices.size() > 0) {
			for (BluetoothDevice device : otherDevices) {

				// Nameless devices are skipped; unlike the paired list, no isEligibleDevice name
				// check is applied here, and the row state follows the same stored-device rule.
				if (device.getName() != null) {
					if (BTData.getBtDevice() != null && BTData.getBtDevice().getAddress().equals(device.getAddress())) {
						otherDevicelistAdapter.add(new Devicemodel(device, BTManager.getState()));
					} else {

						otherDevicelistAdapter.add(new Devicemodel(device, 0));
					}
				}
			}
		}

	}

}
