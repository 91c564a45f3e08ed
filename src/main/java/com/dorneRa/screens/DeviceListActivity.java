/*
 * Shows two Bluetooth device lists and lets the user connect to or pair with a device by tapping
 * it. setDeviceListNew fills the paired list from the bonded devices, then hands off to
 * setOtherDeviceListNew, which fills the second list from eligible devices that are not bonded.
 * The same refresh runs on create, on resume, on matching local broadcasts, when
 * BluetoothDeviceManager reports a found device through the observer callback, and after each tap.
 * Broadcast and observer registrations made in onCreate are undone in onDestroy. The back key and
 * the slide menu route to exit, background or other screens through a Handler and intents.
 */
package com.dorneRa.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorribex.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.DeviceAdapter;
import com.dorneRa.Helper.Devicemodel;
import com.dorneRa.Helper.PassData;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.TaskCompleteListener;
import com.dorneRa.Helper.TaskCompleteObserver;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired devices and the other eligible devices found nearby. Selecting a device starts
 * connecting to it, or pairing with it if it is not bonded yet.
 */
public class DeviceListActivity extends AppCompatActivity implements SlideMenuInterface.OnSlideMenuItemClickListener, PassData, TaskCompleteObserver {

    /**
     * Same 0 and 1 values the list code passes literally as the third Devicemodel argument: 1 for
     * rows in the other-devices list, 0 for the paired list.
     */
    private static final int OTHER_DEVICE = 1;
    private static final int PAIRED_DEVICE = 0;
    private static final String TAG = "DeviceListActivity";
    public ArrayAdapter<String> mOtherDevicesArrayAdapter;
    ArrayList<Devicemodel> paireddataModels, otherDevicedataModels;
    ArrayList<Devicemodel> devicedataModels;
    /**
     * Static, so every instance shares these views, and each onCreate overwrites them with its
     * own.
     */
    static ListView pairedListView, OtherListView;
    ListView ConnectedListView;
    static ProgressBar Progress;
    /**
     * Taken from the application context when the activity is constructed, so it is set before
     * onCreate runs.
     */
    private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    private static BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    /**
     * Static and replaced in each onCreate; the refresh methods and the click listener always work
     * on the adapters of the most recently created instance.
     */
    private static DeviceAdapter pairedlistAdapter, otherDevicelistAdapter;
    private TaskCompleteListener mTaskListner;
    /**
     * Receives the choice made in the back-key dialog in onKeyDown: 1 quits the application, 2
     * sends the app to the home screen.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msgMessage) {
            Logger.i(TAG, "CL: handleMessage = " +
                    msgMessage.what);
            switch (msgMessage.what) {
                case 1:
                    Logger.d(TAG, "Exiting the application");
                    mainApp.exitFromApplication();
                    finish();
                    break;
                case 2:
                    if (Logger.isDebug()) Logger.d(TAG, "App going to background");
                    // Resets the battery watchdog before the home screen comes to the front.
                    CobraLocationManager.getInstance().resetConserveBatteryWatchdog();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK is needed because the home activity runs in a different task.
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    break;
            }
        }
    };
    // The on-click listener for new device list item.
    private AdapterView.OnItemClickListener mDeviceClickListenerNew = new AdapterView.OnItemClickListener() {
        // Shared by both lists. The tapped row comes back as a Devicemodel from whichever
        // DeviceAdapter fired the event.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            try {
                Devicemodel devicemodelSelected = (Devicemodel) av.getAdapter().getItem(arg2); // Selected Item
                // A tap on the device that is already connected or connecting does nothing. A tap
                // on any other device interrupts the current link.
                if ((BTManager.getState() == ConstantCodes.STATE_CONNECTED) || (BTManager.getState() == ConstantCodes.STATE_CONNECTING)) {
                    if (BTData.getBtDevice() != null) {
                        if (BTData.getBtDevice().getAddress().equals(devicemodelSelected.getBtdevice().getAddress())) {
                            return;
                            //return without doing anything if successfully connected or in the process of connection to this device
                        }
                    }
                }
                // Resets reconnection before switching devices so that it does not reconnect to
                // the old device.
                BTManager.resetreconnection(true);
                Set<BluetoothDevice> bonded = BluetoothDeviceManager.getDefaultManager().getBondedDevices();
                // Mark the current device as disconnected before switching to the selected one
                BluetoothDeviceManager.getDefaultManager().updateHashmapValues(BTData.getBtDevice(), 0, false);
                // A bonded device is registered and updated in the manager's map so that the
                // manager connects to it. An unbonded device must be paired first.
                if (bonded.contains(devicemodelSelected.getBtdevice())) {
                    BluetoothDeviceManager.getDefaultManager().addHashmapValues(devicemodelSelected.getBtdevice(), 0);
                    BluetoothDeviceManager.getDefaultManager().updateHashmapValues(devicemodelSelected.getBtdevice());
                } else {
                    // Only one pairing may run at a time. pairDevice sets the pairing device, so
                    // later taps on unbonded devices are ignored until that value is cleared
                    // again.
                    if (BTData.getPairingDevice() == null) {    // check if some device pairing activity going on
                        BTData.setBtDevice(devicemodelSelected.getBtdevice());
                        // Marks the selected device as current with state 5 before bonding starts.
                        // Its row in the refreshed list then shows that state.
                        BTManager.setState(5);
                        pairDevice(devicemodelSelected.getBtdevice());
                    }
                }
                // Refreshes both lists so that the rows show the new current device and its state.
                setDeviceListNew();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private LeftSlideMenu leftSlideMenu = null;
    // Listens for internal Bluetooth and app messages to refresh the device lists
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Accepts the nine actions registered in onCreate. Only connect, disconnect, state-change
        // and device-info updates trigger a refresh. Volume, mixed-info and radar-settings
        // messages are matched but change nothing.
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            Logger.i(TAG, new StringBuilder("new action received:").append(actionString).toString());
            if (actionString.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) || actionString.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name()) || actionString.equals(CobraInternalMessages.VOLUME_LEVEL_CHANGE.name()) || actionString.equals(CobraInternalMessages.MIXED_INFO_CHANGED.name()) || actionString.equals(CobraInternalMessages.BT_STATE_CHANGE.name()) || actionString.equals(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name()) || actionString.equals(CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                if ((actionString.equals(CobraInternalMessages.BT_RADAR_CONNECTED.name())) || actionString.equals(CobraInternalMessages.BT_STATE_CHANGE.name())
                        || (actionString.equals(CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) || actionString.equals(CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                    setDeviceListNew();
                }
            } else if (actionString.equals(CobraInternalMessages.APP_EXIT.name())) {
                finish();
            } else if (actionString.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
                CobraApplication.sharedInstance().isMapAvailable.get();
            }
        }
    };

    /**
     * Sets the list's height to the sum of its row heights so the list can be laid out without
     * scrolling itself. Example: three rows of 48 px with a 2 px divider give 3*48 + 3*2 = 150 px.
     * Nothing changes when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so the adapter may reuse
            // one view for every measurement.
            view = mAdapter.getView(i, view, listView);

            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The width spec is UNSPECIFIED, so each row reports its natural height however wide
            // the list is.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is added per row, including after the last one.
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Rebuilds the paired list from the bonded set, then passes both the bonded list and the
     * eligible-device list to setOtherDeviceListNew. If an exception occurs, the refresh stops and
     * keeps the rows already added.
     */
    public void setDeviceListNew() {
        try {
            List<BluetoothDevice> newpaireddevices = BluetoothDeviceManager.getDefaultManager().getEligibleDevices();
            Logger.d("eligibleDevices", "eligibleDevices" + newpaireddevices.size());
            // Fetched lazily because this method can run from the receiver or the observer
            // callback as well as from onCreate.
            if (mBtAdapter == null) mBtAdapter = BluetoothAdapter.getDefaultAdapter();

            //Clear the paired list
            if (pairedlistAdapter != null) {
                pairedlistAdapter.clear();
            }

            // The bonded set is copied into a mutable list because setOtherDeviceListNew may
            // append to it.
            List<BluetoothDevice> devicelistnew = new ArrayList<BluetoothDevice>();
            Set<BluetoothDevice> pairedDevices = BluetoothDeviceManager.getDefaultManager().getBondedDevices();
            if (devicelistnew.size() == 0) {
                devicelistnew = new ArrayList<BluetoothDevice>(pairedDevices);
            }
            if (devicelistnew != null) if (devicelistnew.size() > 0) {
                for (BluetoothDevice device : devicelistnew) {
                    if (Logger.isDebug())
                        Logger.i(TAG, String.format("name: %s, addtess: %s, class: %x, major: %x, contents: %x", device.getName(), device.getAddress(), device.getBluetoothClass().getDeviceClass(), device.getBluetoothClass().getMajorDeviceClass(), device.getBluetoothClass().describeContents()));
                    // Addresses are compared rather than objects. Only the current device's row
                    // carries the live BTManager state. Every other bonded row shows state 0.
                    if (BTData.getBtDevice() != null && BTData.getBtDevice().getAddress().equals(device.getAddress())) {
                        pairedlistAdapter.add(new Devicemodel(device, BTManager.getState(), 0));
                    } else {
                        pairedlistAdapter.add(new Devicemodel(device, 0, 0));
                    }
                }
            }
            setOtherDeviceListNew(devicelistnew, newpaireddevices);
        } catch (Exception e) {

        }
    }

    /**
     * Puts eligible devices that are not in devicesnew into the other-devices list. Example:
     * bonded {A,B} and eligible {B,C} give the candidate list {C}. Exceptions end the refresh
     * quietly, as in setDeviceListNew.
     */
    public void setOtherDeviceListNew(List<BluetoothDevice> devicesnew, List<BluetoothDevice> newpaireddevices) {
        try {
            List<BluetoothDevice> devicelistnew = new ArrayList<BluetoothDevice>();
            // This list is cleared here, while the paired list is cleared by setDeviceListNew.
            // Calling this method on its own therefore appends to the paired list without clearing
            // it.
            if (otherDevicelistAdapter != null) otherDevicelistAdapter.clear();
            if (newpaireddevices.size() != 0) {
                for (int g = 0; g < newpaireddevices.size(); g++) {
                    if (devicesnew.contains(newpaireddevices.get(g)) == false) {
                        devicelistnew.add(newpaireddevices.get(g));
                    }
                }
            }
            // Appends the candidates to the caller's list, so devicesnew ends up holding both
            // bonded and candidate devices when at least one bonded device exists.
            if (BluetoothDeviceManager.getDefaultManager().getBondedDevices().size() > 0) {
                for (int h = 0; h < devicelistnew.size(); h++) {
                    if (devicesnew.contains(devicelistnew.get(h)) == false) {
                        devicesnew.add(devicelistnew.get(h));
                    }
                }
            }

            if (devicelistnew.size() > 0) {
                for (BluetoothDevice device : devicelistnew) {
                    Logger.i(TAG, String.format("name: %s, addtess: %s, class: %x, major: %x, contents: %x", device.getName(), device.getAddress(), device.getBluetoothClass().getDeviceClass(), device.getBluetoothClass().getMajorDeviceClass(), device.getBluetoothClass().describeContents()));
                    // A candidate that is the current device moves to the paired list only once it
                    // is connected. While connecting or pairing (state 5), it stays in the other
                    // list and shows that state.
                    if (BTData.getBtDevice() != null && BTData.getBtDevice().getAddress().equals(device.getAddress())) {
                        if (BTData.getBtDevice().getAddress().equals(device.getAddress()) && (BTManager.getState() == ConstantCodes.STATE_CONNECTED))
                            pairedlistAdapter.add(new Devicemodel(device, BTManager.getState(), 0));
                        else
                            otherDevicelistAdapter.add(new Devicemodel(device, BTManager.getState(), 1));
                    } else {
                        otherDevicelistAdapter.add(new Devicemodel(device, 0, 1));
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Set up the UI and background operations for scanning.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the manager's scan before any views exist. The argument 2 is passed as is.
        BluetoothDeviceManager.getDefaultManager().initscan(2);
        paireddataModels = new ArrayList<Devicemodel>();
        otherDevicedataModels = new ArrayList<Devicemodel>();
        setContentView(R.layout.bluetooth_device_list);
        IntentFilter singleItemFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        singleItemFilter.addAction(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
        singleItemFilter.addAction(CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        singleItemFilter.addAction(CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
        singleItemFilter.addAction(CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
        singleItemFilter.addAction(CobraInternalMessages.MIXED_INFO_CHANGED.name());
        singleItemFilter.addAction(CobraInternalMessages.APP_EXIT.name());
        singleItemFilter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        singleItemFilter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        // Registered on the application's LocalBroadcastManager, so only in-app broadcasts arrive.
        // onDestroy unregisters the receiver with the same instance.
        LocalBroadcastManager.getInstance(this.mainApp).registerReceiver(this.mReceiver, singleItemFilter);
        // The result stays CANCELED because no code shown here sets another one.
        setResult(RESULT_CANCELED);
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.bluetooth_device_name);
        mOtherDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.bluetooth_device_name);
        //Find and set up the ListView for paired devices
        pairedListView = findViewById(R.id.paired_devices);
        // Each adapter wraps its own model list. Adapter clear and add calls in the refresh
        // methods change these lists.
        pairedlistAdapter = new DeviceAdapter(paireddataModels, getApplicationContext());
        pairedListView.setAdapter(pairedlistAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListenerNew);
        //Find and set up the ListView for other devices
        OtherListView = findViewById(R.id.Other_devices);
        otherDevicelistAdapter = new DeviceAdapter(otherDevicedataModels, getApplicationContext());
        OtherListView.setAdapter(otherDevicelistAdapter);
        OtherListView.setOnItemClickListener(mDeviceClickListenerNew);
        // Gives a toast if the adapter is disabled. Getting the adapter or checking its state can
        // throw, and that case gives the same toast.
        try {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBtAdapter.isEnabled()) {
                AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.bt_need_to_turn));
            }
        } catch (Exception e) {
            AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.bt_need_to_turn));
        }
        mTaskListner = BluetoothDeviceManager.getDefaultManager();
        // The manager calls onDeviceFound and onConnectionCall on this activity until onDestroy
        // removes it.
        mTaskListner.registerObserver(this);
        // The first fill runs before the permission request below, so on a first launch the lists
        // may be filled before Bluetooth permissions are granted.
        setDeviceListNew();
        Toolbar toolbar = this.findViewById(R.id.toolbardevice);
        CustomTextviewRobotoMedium text = toolbar.findViewById(R.id.toolbar_title);
        ImageView imgBack = toolbar.findViewById(R.id.toolbarBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        text.setText(getResources().getString(R.string.txtDevice));
        setSupportActionBar(toolbar);
        // The standard title is blanked because the title is shown in the custom toolbar text view
        // instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Clears the notification that the background option of the back-key dialog shows.
        NotificationsManager.cancelNotification(this);
        if (!RuntimePermissionHelper.btPermissionCheck()) {
            final int permissionRequestCode = 2;
            // Requests all three Bluetooth permissions together under request code 2 if the
            // helper's check fails.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN}, permissionRequestCode);
        }


    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Refreshes on every return to the screen so bonding or connection changes made
            // elsewhere appear.
            setDeviceListNew();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.mainApp).unregisterReceiver(this.mReceiver);
        // Progress is hidden only if another part of the app has set it, because this class never
        // assigns it.
        System.gc();
        if (Progress != null) {
            Progress.setVisibility(View.GONE);
        }
        // Balances registerObserver from onCreate so the manager no longer calls back into a
        // destroyed activity.
        mTaskListner.removeObserver(this);
    }

    @Override
    public void onSlideMenuItemClick(int mItemId) {
        //To handle the slide menu item clicks
        switch (mItemId) {
            // About, map and settings close this screen before opening the next one. Alert history
            // keeps it open.
            case R.id.item_about:
                finish();
                Intent intentAbout = new Intent();
                intentAbout.setClass(CobraApplication.getAppContext(),
                        AboutActivity.class);
                startActivity(intentAbout);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;

            case R.id.item_alert_history:
                Intent intentAlertHistory = new Intent();
                intentAlertHistory.setClass(CobraApplication.getAppContext(),
                        AlertHistory.class);
                startActivity(intentAlertHistory);
                // Opening alert history also clears the saved alert-state preferences.
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_logout:
                // Logging out clears the stored credentials and resets the FirstBootup flags. It
                // then starts the intro screen in a fresh task so no earlier screen stays on the
                // back stack.
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFlurryUser("");
                SharedPreferences shareAuth = getSharedPreferences("FirstBootup", MODE_PRIVATE);
                SharedPreferences.Editor editor = shareAuth.edit();
                editor.putInt("islogin", 0);
                editor.putInt("isskipped", 0);
                editor.commit();
                finish();
                Intent intent = new Intent(DeviceListActivity.this, IntroScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.item_map:
                finish();
                Intent intentMap = new Intent();
                intentMap.setClass(CobraApplication.getAppContext(),
                        MapViewActivity.class);
                startActivity(intentMap);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_settings:
                finish();
                Intent intentPrefs = new Intent();
                intentPrefs.setClass(CobraApplication.getAppContext(),
                        Preferences.class);
                startActivity(intentPrefs);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_get_direction:
                // Only broadcasts the request. Another component in the app must be listening for
                // START_ADDRESS_SEARCH.
                Intent address = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(address);
                break;
            default:
                break;
        }
    }

    /**
     * Method called for sliding menu
     */
    public void onSlide(View view) {

        // The header is refreshed with the current connection text each time the menu is opened.
        this.leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        // The menu is shown only if it is hidden, so repeated calls do not show it again.
        if (!this.leftSlideMenu.menuIsShown) {
            this.leftSlideMenu.show(true, DeviceListActivity.this, 333, 3);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a map is available, keys, including back, get default handling. The
        // exit-or-background dialog is used only when no map is available.
        if (CobraApplication.sharedInstance().isMapAvailable.get())
            return super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.exit_or_background));
            alertDialog.setCancelable(true);
            // Quit sends message 1 to the handler, which exits the application and finishes this
            // activity.
            alertDialog.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    DeviceListActivity.this.handler.sendEmptyMessage(1);
                }
            });

            alertDialog.setNegativeButton(getString(R.string.background), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Background sends message 2, which brings up the home screen, and shows a
                    // notification that onCreate cancels on the next launch.
                    DeviceListActivity.this.handler.sendEmptyMessage(2);
                    NotificationsManager.showNotification(DeviceListActivity.this);
                    dialog.cancel();
                }
            });
            final AlertDialog alert = alertDialog.create();
            alert.show();
            // Returning true consumes the back key, so the activity is not closed before the user
            // chooses.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void passDataToActivity(String someValue) {
        // The passed value is ignored. Any call only refreshes both lists.
        setDeviceListNew();
    }

    //start pairing device
    private void pairDevice(BluetoothDevice bondingDevice) {
        // The pairing device is recorded before bonding starts. The click listener checks it to
        // refuse a second pairing.
        BTData.setPairingDevice(bondingDevice);
        // Gets a fresh device object from the default adapter by address and creates the bond on
        // it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bondingDevice.getAddress());
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            // createBond is called through reflection. Any failure is only printed, and the
            // pairing device stays set.
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceFound(boolean intialConn) {
        Log.d("TaskFound", "DeviceAct");
        // This adapter is created again if missing, although the shown refresh only uses the
        // DeviceAdapter fields.
        if (mPairedDevicesArrayAdapter == null)
            mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.bluetooth_device_name);
        setDeviceListNew();
    }

    @Override
    public void onConnectionCall() {
        Logger.d("Bluetooth Connection", "onConnectionCall() DeviceListActivity");

    }
}
