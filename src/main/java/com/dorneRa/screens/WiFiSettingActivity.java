/*
 * Shows whether the device is on Wi-Fi or hosting a hotspot, and sends the user on to
 * WiFiConnectActivity or back to Preferences. setDetailofConnection is the central check: it
 * combines the SSID stored in SharedPreferenceManager, the active network from ConnectivityManager
 * and the reflected hotspot flag, then shows either the connected row or a blocking error dialog.
 * It runs on create, on resume through readSSID, and on each Wi-Fi state broadcast. Tapping the
 * connect row runs getCurrentSSID, which gates Wi-Fi on location permission and GPS before
 * redirectToScreen, and passes the hotspot name straight through.
 */
package com.dorneRa.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.SharedPreferenceManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WiFiSettingActivity extends Activity
{
	/**
	 * Assigned only in the Wi-Fi branch of getCurrentSSID; redirectToScreen and the permission
	 * callback depend on that branch having run first.
	 */
	WifiManager mainWifi;
	List<ScanResult> wifiList;
	String current_ssid = null;
	AlertDialog.Builder status_dialog;
	RelativeLayout rl_connected_wifi_detail;
	RelativeLayout rl_connect_to_wifi;
	Context mContext;
	NetworkInfo activeNetwork;


	SharedPreferenceManager prefManager;
	String TAG = "WiFiSettingActivity";
	/**
	 * Shared across showWiFiAlert calls so a hide request can dismiss the same dialog an earlier
	 * show request opened.
	 */
	AlertDialog alert = null;
	
	/**
	 * Matched in onRequestPermissionsResult to recognise the location permission request made in
	 * getCurrentSSID.
	 */
	int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
	/**
	 * Matched in onActivityResult when the user returns from the location settings screen.
	 */
	private static final int REQUEST_ENABLE_GPS = 3;
	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast without the state extra falls through as WIFI_STATE_UNKNOWN.
			int extraWifiState = intent.getIntExtra(
					WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

			switch (extraWifiState)
			{
				case WifiManager.WIFI_STATE_DISABLED:
					Logger.d(TAG, "WIFI_STATE_DISABLED");
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					Logger.d(TAG, "WIFI_STATE_DISABLING");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					Logger.d(TAG, "WIFI_STATE_ENABLED");
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					Logger.d(TAG, "WIFI_STATE_ENABLING");
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					Logger.d(TAG, "WIFI_STATE_UNKNOWN");
					break;
				default:
					break;
			}
			// The cases only log; the screen is refreshed for every state, whatever it is.
			setDetailofConnection();
		}

	};
	ConnectivityManager connManager;
	ImageView iv_connected;
	ImageView iv_more;
	TextView tv_current_ssid;


	/**
	 * Despite the name it reads, not sets: it calls getWifiApConfiguration by reflection. Any
	 * failure, including a missing method or a null configuration, is caught and leaves "NA".
	 */
	public static String setHotspotName(Context context)
	{
		String ssid = "NA";

		try
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
			WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
			ssid = config.SSID;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ssid;
	}

	void readSSID() {
		// readCharacteristic only starts an asynchronous BLE read, so the refresh below uses
		// whatever SSID is already stored.
		if (UartService.mBluetoothGatt == null)
			return;
		if (UartService.mBluetoothGatt != null)
			UartService.mBluetoothGatt.readCharacteristic(UartService.wifi_config_string_characteristicEscort);
		setDetailofConnection();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	String getSSID()
	{
		// A non-null stored value is also copied into current_ssid; null is returned as is, and
		// setDetailofConnection treats it like an empty string.
		String ssid = prefManager.getString("connected_wifi_network_ssid");
		Logger.d(TAG, "wifi setting screen SSID:" + ssid);

		if (ssid != null)
		{
			current_ssid = ssid;
		} else
		{
			ssid = null;
		}
		return ssid;

	}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_connect_list);

		mContext = this;
		prefManager = new SharedPreferenceManager(getApplicationContext());
	
		bindIDS();
		connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Wi-Fi state changes keep the screen in sync while it is visible.
		registerReceiver(WifiStateChangedReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));


		rl_connect_to_wifi.setOnClickListener(new View.OnClickListener()
		{@Override public void onClick(View view) {getCurrentSSID(mContext);}});

		// Hidden until setDetailofConnection decides whether a connection can be shown.
		rl_connected_wifi_detail.setVisibility(View.GONE);
		readSSID();
		setDetailofConnection();
	}

	/**
	 * false shows the Wi-Fi error dialog and true hides it. The dialog is created only when alert
	 * is null, so a dialog that already exists is reused. Its OK button returns to Preferences and
	 * finishes this screen. Any exception is swallowed.
	 */
	void showWiFiAlert(boolean is_cancel_alert)
	{
		try
		{
			status_dialog = new AlertDialog.Builder(this);
			status_dialog.setTitle("Wi-Fi Connect");
			status_dialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Intent intent =
                                    new Intent(getApplicationContext(), Preferences.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
						}
					});
			status_dialog.setMessage(R.string.wi_fi_error);

			if (alert == null)
				alert = status_dialog.create();
			alert.setCancelable(false);
			// Showing a dialog on a finishing activity would fail, so both branches check
			// isFinishing first.
			if (!((Activity) mContext).isFinishing() && !is_cancel_alert)
			{
				if (!alert.isShowing())
				{
					Logger.d("wifidialog", "show");
					alert.show();

				}
			}
			if (!((Activity) mContext).isFinishing() && is_cancel_alert)
			{
				if (alert.isShowing())
				{
					Logger.d("wifidialog", "hide");
					alert.dismiss();
					// Cleared so the next show builds a new dialog.
					alert = null;
				}
			}
		}catch (Exception e){}
	}

	/**
	 * With no active network, or one that is neither Wi-Fi nor a hotspot, the row is hidden and
	 * the error dialog shown. Example: Wi-Fi active, flag true, stored SSID "Home": the row shows
	 * "Home" and any open dialog is dismissed. If the flag is true but the SSID is null or empty,
	 * nothing changes. If the flag is false, the row is hidden and the dialog is left as it is.
	 */
	void setDetailofConnection()
	{
		String ssid=getSSID();
		activeNetwork = connManager.getActiveNetworkInfo();
		if(activeNetwork!=null) {
			// The reflective hotspot check runs only when the active network is not Wi-Fi.
			if ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) || (check_hotspot()))
			{
				if (prefManager.getBoolean("is_connected_to_wifi_network"))
				{
					if (ssid != null && !ssid.equals(""))
					{
						rl_connected_wifi_detail.setVisibility(View.VISIBLE);
						tv_current_ssid.setText(ssid);
						showWiFiAlert(true);
					}
				} else
				{
					rl_connected_wifi_detail.setVisibility(View.GONE);
				}

			} else
			{
				rl_connected_wifi_detail.setVisibility(View.GONE);
				showWiFiAlert(false);
			}
		}
		else
		{
			rl_connected_wifi_detail.setVisibility(View.GONE);
			showWiFiAlert(false);
		}


	}

	/**
	 * Same destination and flags as the dialog's OK button, so back always lands on an existing
	 * Preferences instance.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), Preferences.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	void bindIDS()
	{

		iv_more = findViewById(R.id.iv_more);
		iv_connected = findViewById(R.id.iv_connected);
		rl_connected_wifi_detail = findViewById(R.id.rl_connected_wifi_detail);
		tv_current_ssid = findViewById(R.id.tv_current_ssid);
		rl_connect_to_wifi = findViewById(R.id.rl_connect_to_wifi);
		// Both icons are tinted with MULTIPLY, using colours resolved through
		// CobraApplication.currentContext rather than this activity.
		Drawable img = getResources().getDrawable(R.drawable.more_arrow);
		img.setColorFilter(new PorterDuffColorFilter
				(ContextCompat.getColor(CobraApplication.currentContext, R.color.white), PorterDuff.Mode.MULTIPLY));
		iv_more.setImageDrawable(img);
		Drawable imgConnected = getResources().getDrawable(R.drawable.btn_check_buttonless_on);
		imgConnected.setColorFilter(new PorterDuffColorFilter(ContextCompat
				.getColor(CobraApplication.currentContext, R.color.text_color_red), PorterDuff.Mode.MULTIPLY));
		iv_connected.setImageDrawable(imgConnected);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		// Only the first result is checked. A grant refreshes wifiList but does not go on to the
		// GPS check or the redirect.
		if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			wifiList = mainWifi.getScanResults();
		}

	}

	/**
	 * On Wi-Fi it checks location permission, then GPS, before redirecting. On a hotspot it
	 * forwards the hotspot name. Otherwise it shows the error dialog. With no active network it
	 * does nothing.
	 */
	private String getCurrentSSID(Context context)
	{
		activeNetwork = connManager.getActiveNetworkInfo();
		Logger.e(TAG, "getCurrentSSID: "+activeNetwork);
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {


				mainWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				LocationManager lm = (LocationManager) getSystemService(
						Context.LOCATION_SERVICE);
				boolean gps_enabled = false;
				if (lm != null) {
					gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				}
				// Before API 23 there are no runtime permissions, so only the GPS state decides.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The request is made only when both location permissions are missing; either
					// one granted lets the flow continue.
					if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED
							&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION},
								PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);

					} else {
						if (!gps_enabled) {
							buildAlertMessageNoGps();
						} else {
							redirectToScreen();
						}
					}
				} else {
					if (!gps_enabled) {
						buildAlertMessageNoGps();
					} else {
						redirectToScreen();
					}
				}
			} else if (check_hotspot()) {
				if (check_hotspot()) {
					// Passed to WiFiConnectActivity with network type "hotspot", which skips the
					// scan-result lookup used for Wi-Fi.
					String ssid = setHotspotName(getApplicationContext());

					Intent intent = new Intent(getApplicationContext(), WiFiConnectActivity.class);
					intent.putExtra("SSID", ssid);
					intent.putExtra("network", "hotspot");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}


			} else
				showWiFiAlert(false);
		}
		return null;
	}

	/**
	 * Finds the scan result whose SSID matches the connected one, with quotes removed from both.
	 * Example: "\"Home\"" becomes Home. Capabilities such as "[WPA2-PSK-CCMP][ESS]" contain WPA,
	 * so the type is "wifi"; without WPA or WEP it is "open". If nothing matches, the screen stays
	 * where it is.
	 */
	void redirectToScreen()
	{
		wifiList = mainWifi.getScanResults();

		WifiInfo info = mainWifi.getConnectionInfo();

		// getSSID can return an empty string, which is skipped so no blank name is matched.
		if (info != null && !TextUtils.isEmpty(info.getSSID())) {
			current_ssid = info.getSSID();
			current_ssid = current_ssid.replaceAll("\"", "");

			if (wifiList != null) {
				for (int i = 0; i < wifiList.size(); i++) {
					ScanResult sr = wifiList.get(i);
					String ssid = sr.SSID;
					ssid = ssid.replaceAll("\"", "");
					if (current_ssid.equals(ssid)) {
						String cap = sr.capabilities;
						Logger.d(TAG, sr.SSID + " capabilities : " + cap);

						String connect_network = "open";

						if (cap.contains("WPA") || cap.contains("WEP")) {
							connect_network = "wifi";
						}
						Intent intent = new Intent(getApplicationContext(), WiFiConnectActivity.class);
						intent.putExtra("SSID", current_ssid);
						intent.putExtra("network", connect_network);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}

				}
			}
		}

	}

	/**
	 * Yes opens the system location settings for a result; No closes the dialog and finishes this
	 * screen.
	 */
	private void buildAlertMessageNoGps() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.gps_disabled))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						startActivityForResult(
								new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS);
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						finish();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Redirects whatever resultCode is, without checking GPS again. mainWifi is set, since
		// this dialog is only reached from the Wi-Fi branch.
		if (requestCode == REQUEST_ENABLE_GPS) {
			redirectToScreen();
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		readSSID();
		registerReceiver(WifiStateChangedReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Starts the analytics session that onStop ends.
		new FlurryAgent.Builder().withLogEnabled(true).build(this, "FLURRY_API_KEY");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try {

			// The receiver is unregistered here; any exception, such as unregistering a receiver
			// that is not registered, is swallowed.
			FlurryAgent.onEndSession(this);
			if (WifiStateChangedReceiver != null)
				unregisterReceiver(WifiStateChangedReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	// Hotspot state is read through the hidden WifiManager.isWifiApEnabled() via reflection
	boolean check_hotspot()
	{
		final WifiManager wifi = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Searches the runtime class's declared methods by name. If none is found or the call
		// throws, the result stays false.
		Method[] methods = wifi.getClass().getDeclaredMethods();
		boolean value = false;
		for (Method method : methods)
		{
			if (method.getName().equals("isWifiApEnabled"))
			{
				try
				{
					value = (Boolean) method.invoke(wifi);
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				} catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
			}
		}

		return value;
	}

}
