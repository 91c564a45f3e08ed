/*
 * Shows the in-app items screen: a detector description and a subscribe text whose wording and
 * visibility depend on whether the subscription is a UK one, plus a left slide menu that opens
 * other screens. onCreate fills in the texts and sets up the menu. It also registers a local
 * broadcast receiver that stays registered until onDestroy. That receiver refreshes the menu
 * header on radar connect or disconnect, stores the remaining subscription days and toggles the
 * map menu item. actionTvDetectorDesc later forwards those stored days to InAppActivity, so the
 * value it passes depends on whether a days broadcast arrived first.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.ralroren.iradar.custom.LeftSlideMenu;
import com.ralroren.iradar.custom.SlideMenuInterface;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.RegistrationManager;
import com.google.analytics.tracking.android.EasyTracker;

public class InAppItemsActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {
	final public static String TAG = "InAppItemsActivity";
	private TextView mTvSubscribe,mTvDetector,mTvDetectorDesc;
	/**
	 * Holds -2 until a SUBSCRIPTION_REMAINING_DAYS_RCVD broadcast with extras arrives;
	 * actionTvDetectorDesc passes it unchanged as the "DaysRemaining" extra.
	 */
	private int mDaysRemaining=-2;
	/**
	 * Assigned in onCreate; the refresh helpers return early while it is still null.
	 */
	private LeftSlideMenu leftSlideMenu = null;
	/**
	 * Dispatches on the intent's action string, which is the name() of one of the four
	 * CobraInternalMessages constants registered in onCreate.
	 */
	private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver()
    {
        public void onReceive( Context context, Intent intent ) {
            String payload = intent.getAction();
            // Connect and disconnect lead to the same header refresh, which does nothing unless
            // the menu is currently shown.
            if( payload.equals( ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name() ) || payload.equals( ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name() ) ) {
            	refreshSlideMenuTitles();
            } else if (payload.equals(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name()))
            {
            	// Overwrites mDaysRemaining from the "days" extra; an intent without extras leaves
            	// it unchanged.
            	getDaysFromIntent(intent);
            } else if (payload.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
            	// The flag is read from the shared application state at broadcast time, not from
            	// the intent.
            	boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
            	leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_products);
		mTvDetectorDesc = (TextView)findViewById(R.id.tvDetectorDesc);
		// The string resource holds HTML, so it is parsed into styled text before display.
		mTvDetectorDesc.setText(Html.fromHtml(getString(R.string.items_lifetime)));
		// For UK subscriptions the description is hidden, even though its text was already set
		// above.
		if (SubscriptionManager.isUKSubscription())
		{
			mTvDetectorDesc.setVisibility(View.GONE);
		}
		mTvSubscribe =(TextView)findViewById(R.id.tvSubscribe);
		// Both branches parse their resource as HTML; only the choice of resource differs by
		// region.
		if (!SubscriptionManager.isUKSubscription())
		{
			mTvSubscribe.setText(Html.fromHtml(getString(R.string.items_subscribe)));
		} else
		{
			mTvSubscribe.setText(Html.fromHtml(getString(R.string.items_subscribe_uk)));
		}
		leftSlideMenu = (LeftSlideMenu)findViewById(R.id.emailRegistrationLeftSlideMenu);
		leftSlideMenu.init(this,R.menu.slidemain,this,333);
	   	leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
	   	// Header starts with the current detector connection text; onSlide and the receiver update
	   	// it later.
	   	leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
	   	boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
    	leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
	   	IntentFilter localIF = new IntentFilter( ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name() );
		localIF.addAction( ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name() );
		localIF.addAction( ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name() );
		localIF.addAction( ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name() );
		// Registered with the application context's LocalBroadcastManager, so only in-process
		// broadcasts arrive; onDestroy unregisters from the same instance.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver( localBluetoothReceiver, localIF );
		// Diagnostic logging of stored IDs and subscription flags; receipts are logged only as
		// present or absent.
		Logger.i( TAG, "Trial ID " + PersistentStoreHelper.getTrialID() );
		Logger.i( TAG, "Google Receipt present " + (PersistentStoreHelper.getGoogleReceipt() != null) );
		Logger.i( TAG, "Active ID " + SubscriptionManager.getActiveID() );
		Logger.i( TAG, "Subscription ID " + PersistentStoreHelper.getSubscriptionID() );
		Logger.i( TAG, "Trial Receipt present " + (RegistrationManager.getTrialReceipt() != null) );
		Logger.i( TAG, "Google Subscription Receipt present " + (RegistrationManager.getGoogleSubscriptionReceipt() != null) );
		Logger.i( TAG, "AnonymousID " + RegistrationManager.getAnonymousID() );
		Logger.i( TAG, "isSubscriptionNeeded() " + SubscriptionManager.isSubscriptionNeeded() );
		Logger.i("InAppItemsActivity", "isPaidSubscriptionActiveFromTLTServer() " + SubscriptionManager.isPaidSubscriptionActiveFromTLTServer());
		Logger.i("InAppItemsActivity", "getPaidSubscriptionTLTObjectState() " + SubscriptionStateMachine.getPaidSubscriptionTLTObjectState());
		
		WindowManager wm = (WindowManager) CobraApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
        Point size = new Point();

	            // Display.getSize needs API 13; older releases fall back to getWidth and
	            // getHeight.
	            if((Build.VERSION.SDK_INT >= 13)){
	                    display.getSize(size);
	            } else {
	                    size.x = display.getWidth();
	                	size.y = display.getHeight();
	            }
			// smaller text on small screens
			if ((size.y<850 && size.x<520) || (size.x<850 && size.y<520))
			{
				mTvDetectorDesc.setTextAppearance(this, android.R.style.TextAppearance_Small_Inverse);
				mTvSubscribe.setTextAppearance(this, android.R.style.TextAppearance_Small_Inverse);
				// mTvDetector is looked up only here, so it stays null on larger screens.
				mTvDetector =(TextView)findViewById(R.id.tvDetector);
				mTvDetector.setTextAppearance(this, android.R.style.TextAppearance_Medium_Inverse);
				mTvDetector.setTypeface(null, Typeface.BOLD);
			}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Only non-UK users whose paid subscription is active on the Google server trigger the
		// request to the TLT server.
		if (!SubscriptionManager.isUKSubscription() && SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer())
		{
			Logger.d(TAG,"CL: obtainSubscriptionDaysFromTLTServer now");
			SubscriptionManager.obtainPaidSubscriptionInfoFromTLTServer();
		}
		// Paired with activityStop in onStop for analytics tracking.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// An open slide menu is hidden and shown again after a configuration change; a closed one
		// is left alone.
		reinitSlidesIfNecessary();
	}
	@Override
	protected void onResume() {
		super.onResume();
		reinitSlidesIfNecessary();
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop(); 
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before super.onDestroy, matching the registration in onCreate so the
		// manager no longer holds this activity's receiver.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver( localBluetoothReceiver );
		super.onDestroy();
	}
	/**
	 * Opens an external product page with ACTION_VIEW. Non-UK users get the product page. For UK
	 * subscriptions, a current country code of CN, HK, CHN or HKG opens the China site, and any
	 * other code, including null, opens the UK partner page.
	 */
	public void actionActivate(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		String curCountryCode = CobraApplication.sharedInstance().currentCountryCode;
		if (!SubscriptionManager.isUKSubscription())
		{
			i.setData(Uri.parse("https://www.radar-vendor.example/products/detection-systems#detector"));
		} else
		{
			// The null check comes first so a missing country code falls through to the partner
			// page instead of throwing.
			if (curCountryCode != null && (curCountryCode.equals("CN") || curCountryCode.equals("HK") || curCountryCode.equals("CHN") || curCountryCode.equals("HKG")))
			{
				i.setData(Uri.parse("http://cn.radar-vendor.example"));
			} else {
				i.setData(Uri.parse("http://www.uk-partner.example/speed-trap-detection/detector.html"));
			}
		}
		startActivity(i);
	}
	/**
	 * Non-UK users go to InAppActivity with the last received days count, or -2 if no broadcast
	 * arrived. UK users go to PurchaseSubscriptionActivity with no extras.
	 */
	public void actionTvDetectorDesc(View v) {
		Intent intent;
		if (!SubscriptionManager.isUKSubscription())
		{
			 intent = new Intent( this, InAppActivity.class );
			 Bundle b = new Bundle();
			 Logger.i(TAG,"CL: intent DaysRemaining = "+mDaysRemaining);
			 b.putInt("DaysRemaining",mDaysRemaining); 
			 intent.putExtras(b); 
		} else
		{
			 intent = new Intent( this, PurchaseSubscriptionActivity.class );
		}
		// The NEW_TASK flag is set for both targets.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
	@Override
	public void onSlideMenuItemClick(int itemId) {
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		Intent intent = new Intent();
        switch (itemId) {
            
        	  case R.id.item_map:
                  if(isMapAvailable){
                    this.finish();}
          		  intent.setClass(CobraApplication.getAppContext(),MapViewActivity.class);
    	          startActivity(intent);
            	  
                  break;
        	  case R.id.item_dashboard:
            	  
              this.finish();
	          intent.setClass(CobraApplication.getAppContext(),DashboardActivity.class);
	          startActivity(intent);
                  break;
              case R.id.item_settings:
            	  this.finish();
       	          intent.setClass(CobraApplication.getAppContext(),UserSettingsActivity.class);
       	          startActivity(intent);
                  break;
        	  case R.id.item_devices:
            	  intent.setClass(CobraApplication.getAppContext(),DeviceListActivity.class);
	          	  startActivity(intent);
                  break;
        	  case R.id.item_registration:
            	  this.finish();
    	          intent.setClass(CobraApplication.getAppContext(),EmailRegistrationActivity.class);
    	          startActivity(intent);
                  break;
        	  case R.id.item_tutorial:
        		  this.finish();
	              intent.setClass(CobraApplication.getAppContext(),FullTutorialScreen.class);
	              startActivity(intent);
	              break;
            }
	}
	
	/**
	 * The header text is refreshed before the menu is shown, so an opening menu reflects the
	 * current connection state; an already shown menu only gets the new header.
	 */
	public void onSlide(View v) {
		String title = DetectorData.getConnectionText();
		leftSlideMenu.setHeaderText(title);
		if(!leftSlideMenu.menuIsShown)
			leftSlideMenu.show(true,this,333,4);
	}
	/**
	 * Acts only when the menu is open and the connection text has changed, for example after a
	 * disconnect. It hides the menu, sets the text and shows it again. Exceptions are swallowed
	 * because this runs inside the broadcast receiver.
	 */
	private void refreshSlideMenuTitles( ) {
        String textToSet = DetectorData.getConnectionText();
        if ( leftSlideMenu == null ) return;
        if ( !leftSlideMenu.menuIsShown ) return;
        String currentText = (String)leftSlideMenu.getHeaderText();
        if ( !textToSet.equals( currentText ) ) {
            //need to reset the title
            try {
                leftSlideMenu.hide( false, this, 1 );
                leftSlideMenu.setHeaderText( textToSet );
                leftSlideMenu.show( false, this, 1, 4 );
            } catch ( Exception e ) {
                // ignore, this is called from the broadcast receiver
            }
        }
    }
	/**
	 * Called from onResume and onConfigurationChanged; a missing or closed menu is left untouched,
	 * and exceptions are only printed.
	 */
	private void reinitSlidesIfNecessary() {
        if ( leftSlideMenu == null ) return;
        if ( !leftSlideMenu.menuIsShown ) return;
        try {
            leftSlideMenu.hide(true, this, 1);
            leftSlideMenu.show(true, this, 1, 4 );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
	private void getDaysFromIntent(Intent intent)
	{
		 if (intent!=null)
		 {
			 Bundle bundle = intent.getExtras();
			 if (bundle!=null)
			 {
				 // getInt returns 0 when "days" is absent from a non-null bundle, so the -2
				 // default is replaced in that case too.
				 mDaysRemaining = bundle.getInt("days");
				 Logger.d(TAG,"CL: DaysRemaining = "+mDaysRemaining);
			 }
		 }
	}
	
}
