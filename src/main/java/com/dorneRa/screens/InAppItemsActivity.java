/*
 * Shows the product screen with a detector description, a subscribe link and a left slide menu,
 * and sends taps to a web page, a purchase screen or other app screens. onCreate builds the views,
 * registers a local broadcast receiver and logs subscription identifiers, and onDestroy
 * unregisters that receiver. The receiver refreshes the menu header on Bluetooth connect or
 * disconnect, toggles the map item when map availability changes, and stores the remaining
 * subscription days, which actionTvDetectorDesc later forwards to InAppActivity. For non-UK
 * subscriptions with an active paid Google subscription, onStart asks the server for paid
 * subscription info each time the screen becomes visible.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.RegistrationManager;

public class InAppItemsActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener
{
	public static final String TAG = "InAppItemsActivity";
	private TextView mTvDetector;
	private TextView mTvDetectorDesc;
	private TextView mTvSubscribe;
	/**
	 * Remaining days handed to InAppActivity; it keeps -2 until a SUBSCRIPTION_REMAINING_DAYS_RCVD
	 * broadcast sets it in getDaysFromIntent.
	 */
	private int mDaysRemaining = -2;

	// Left Slide menu
	private LeftSlideMenu leftSlideMenu = null;

	//-----------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);

		mTvDetectorDesc = findViewById(R.id.tvDetectorDesc);
		// UK subscriptions get no description link on this screen.
		if (SubscriptionManager.isUKSubscription())
			mTvDetectorDesc.setVisibility(View.GONE);

		mTvSubscribe = findViewById(R.id.tvSubscribe);
		SubscriptionManager.isUKSubscription();

		// Slide menu
		leftSlideMenu = findViewById(R.id.emailRegistrationLeftSlideMenu);
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

		// The map entry is shown only while the application reports a map as available;
		// MAP_AVAILABILITY_UPDATED broadcasts keep it in step afterwards.
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);

		// Register broadcast receiver
		IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		// Each action added here must also be handled in localBluetoothReceiver, which tells them
		// apart by comparing action names.
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
	    // This registration is paired with unregisterReceiver in onDestroy; without that pairing
	    // the receiver would stay registered after the screen is gone.
	    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localBluetoothReceiver, filter);

	    // Logging
		Logger.i(TAG, "Trial ID " + PersistentStoreHelper.getTrialID());
		Logger.i(TAG, "Google Receipt " + PersistentStoreHelper.getGoogleReceipt());
		Logger.i(TAG, "Active ID " + SubscriptionManager.getActiveID());
		Logger.i(TAG, "Subscription ID " + PersistentStoreHelper.getSubscriptionID());
		Logger.i(TAG, "Trial Receipt " + RegistrationManager.getTrialReceipt());
		Logger.i(TAG, "Google Subscription Receipt " + RegistrationManager.getGoogleSubscriptionReceipt());
		Logger.i(TAG, "AnonymousID " + RegistrationManager.getAnonymousID());
		Logger.i(TAG, "isSubscriptionNeeded() " + SubscriptionManager.isSubscriptionNeeded());
		Logger.i(TAG, "isPaidSubscriptionActiveFromTLTServer() " + SubscriptionManager.isPaidSubscriptionActiveFromTLTServer());
		Logger.i(TAG, "getPaidSubscriptionTLTObjectState() " + SubscriptionStateMachine.getPaidSubscriptionTLTObjectState());
		Display display = ((WindowManager)CobraApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists from API level 13; older devices fall back to the width and
        // height getters.
        if (Build.VERSION.SDK_INT >= 13)
        	display.getSize(size);
        else
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        // Smaller text on small screens
        if (size.y < 850 && size.x < 520 ||
        	size.x < 850 && size.y < 520)
        {
        	// Either orientation counts as small. A 480 x 800 portrait display gives y = 800 < 850
        	// and x = 480 < 520, so it gets smaller text. A 720 x 1280 display matches neither
        	// pair and keeps the layout's text sizes.
        	mTvDetectorDesc.setTextAppearance(this, android.R.style.TextAppearance_Small_Inverse);
        	mTvSubscribe.setTextAppearance(this, android.R.style.TextAppearance_Small_Inverse);
        	// mTvDetector is looked up only here, so it stays null on larger screens.
        	mTvDetector = findViewById(R.id.tvDetector);
        	mTvDetector.setTextAppearance(this, android.R.style.TextAppearance_Medium_Inverse);
        	mTvDetector.setTypeface(null, Typeface.BOLD);
        }
	}

	//-----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onStart()
	{
		super.onStart();

		// onStart runs each time the screen becomes visible, so the server request repeats on
		// every return to it. It runs only for non-UK subscriptions that Google reports as active.
		if (!SubscriptionManager.isUKSubscription() && SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer())
		{
			Logger.d(TAG, "CL: obtainSubscriptionDaysFromTLTServer now");
			SubscriptionManager.obtainPaidSubscriptionInfoFromTLTServer();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The slide menu was laid out for the old configuration, so an open menu is hidden and
		// shown again.
		reinitSlidesIfNecessary();
	}

	//-----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();

		// Redraws an open menu when the user comes back to this screen.
		reinitSlidesIfNecessary();
	}

	//-----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	//-----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		// Unregistered before super.onDestroy, matching the registration made in onCreate.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBluetoothReceiver);
		super.onDestroy();
	}

	//-----------------------------------------------------------------------------------------------------------------------
	public void actionActivate(View view)
	{
		// Opens the chosen URL in whichever app handles ACTION_VIEW. The branches choose by
		// subscription region and, for UK, by the current country code, which may be null.
		Intent i = new Intent(Intent.ACTION_VIEW);
		String currentCountryCode = CobraApplication.sharedInstance().currentCountryCode;
		if (!SubscriptionManager.isUKSubscription())
			i.setData(Uri.parse("http://www.product-site.example"));
		else if (currentCountryCode != null && (currentCountryCode.equals("CN") || currentCountryCode.equals("HK") ||
				currentCountryCode.equals("CHN") || currentCountryCode.equals("HKG")))
			i.setData(Uri.parse("http://www.product-site.example"));
		else
			i.setData(Uri.parse("http://www.product-site.example"));
		startActivity(i);
	}

	//-----------------------------------------------------------------------------------------------------------------------
	public void actionTvDetectorDesc(View view)
	{
		Intent i;

		// Non-UK users go to InAppActivity with the last known remaining days, which is -2 if none
		// was received; UK users go to PurchaseSubscriptionActivity.
		if (!SubscriptionManager.isUKSubscription())
		{
			i = new Intent(this, InAppActivity.class);

			Bundle b = new Bundle();
			Logger.i(TAG, "CL: intent DaysRemaining = " + mDaysRemaining);
			b.putInt("DaysRemaining", mDaysRemaining);
			i.putExtras(b);
		} else
			i = new Intent(this, PurchaseSubscriptionActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	//-----------------------------------------------------------------------------------------------------------------------
	/**
	 *  Slide interface
	 */
	@Override
	public void onSlideMenuItemClick(int itemId)
	{
		// Most destinations finish this screen first, so Back does not return here. The
		// subscription, refer-a-friend and directions items leave it running.
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		Intent intent = new Intent();
		switch(itemId) { 
			case R.id.item_devices:
				this.finish();
				intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				break;
			case R.id.item_settings:
				this.finish();
				intent.setClass(CobraApplication.getAppContext(), Preferences.class);
				startActivity(intent);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				break;
			case R.id.item_map:
				// The screen is finished only when a map is available; the map screen is started
				// in both cases.
				if (isMapAvailable)
					this.finish();
				intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				break;
			case R.id.item_subscription:
				intent.setClass(CobraApplication.getAppContext(), SpeedLimitActivity.class);
				startActivity(intent);
				break;
			case R.id.item_about:
				this.finish();
				intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				break;
			case R.id.item_refer_friend:
				intent.setClass(CobraApplication.getAppContext(), SocialActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				break;
			case R.id.item_get_direction:
				// Directions are requested by a local broadcast rather than by starting a screen;
				// this activity does not listen for START_ADDRESS_SEARCH itself.
				Intent bIntent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
			    LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(bIntent);
			    break;
			case R.id.item_logout:
				// Logout clears the stored submitted flag, email and password, then resets the
				// FirstBootup login and skip flags to 0. apply writes these changes
				// asynchronously.
				PersistentStoreHelper.setLoginDataSubmitted(false);
				PersistentStoreHelper.setSubmittedEmail("");
				PersistentStoreHelper.setLoginSubmittedPassword("");
				SharedPreferences preferences = getSharedPreferences("FirstBootup",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("islogin",0);
				edit.putInt("isskipped",0);
				edit.apply();
				this.finish();
				Intent newIntent = new Intent(this,IntroScreenActivity.class);
				// CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back
				// cannot reach a logged-in screen.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(newIntent);
				break;
		 }
	}

	//-----------------------------------------------------------------------------------------------------------------------
	public void onSlide(View v)
	{
		// The header is refreshed before showing so it matches the current connection state; a
		// menu that is already shown is left as it is.
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		if (!leftSlideMenu.menuIsShown)
			leftSlideMenu.show(true, this, 333, 4);
	}

	//------------------------------------------------------------------------------------------------
	private void refreshSlideMenuTitles()
	{
		String connectionStatus;
		connectionStatus = DetectorData.getConnectionText();
		// Rebuilds the menu only when it is open and its header differs from the current
		// connection text. Hiding it first lets the new header take effect when it is shown again,
		// and any exception from hide or show is ignored.
		if (leftSlideMenu != null &&  leftSlideMenu.menuIsShown && !connectionStatus.equals(leftSlideMenu.getHeaderText()))
			try
			{
				leftSlideMenu.hide(false, this, 1);
				leftSlideMenu.setHeaderText(connectionStatus);
				leftSlideMenu.show(false, this, 1, 4);
			} catch (Exception e) {}
	}    

	//-----------------------------------------------------------------------------------------------------------------------
	private void reinitSlidesIfNecessary()
	{
		// Called from onResume and onConfigurationChanged. It does nothing while the menu is
		// closed, and it prints but otherwise ignores exceptions.
		if (leftSlideMenu != null &&  leftSlideMenu.menuIsShown)
			try
			{
				leftSlideMenu.hide(true, this, 1);
				leftSlideMenu.show(true, this, 1, 4);
			} catch (Exception e) {e.printStackTrace();}
	}

	//---------------------------------------------------------------------------------------------------------------
	private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String broadcastMessage = intent.getAction();

			// Connection changes matter only while the menu is open, and refreshSlideMenuTitles
			// checks for that.
			if (broadcastMessage.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) ||
				broadcastMessage.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()))
            {
				refreshSlideMenuTitles();
            } else if (broadcastMessage.equals(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name()))
                getDaysFromIntent(intent);
			else if (broadcastMessage.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name()))
			{
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
				// leftSlideMenu is assigned in onCreate before the receiver is registered, so it
				// is already set when this runs.
				leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
			}
        }
	};

	//------------------------------------------------------------------------------------------------
	private void getDaysFromIntent(Intent intent)
	{
		// Leaves mDaysRemaining unchanged when the intent or its extras are missing. If the extras
		// lack a days key, Bundle.getInt yields 0.
		if (intent == null)
			return;
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		mDaysRemaining = extras.getInt("days");
		Logger.d(TAG, "CL: DaysRemaining = " + mDaysRemaining);
	}
}
