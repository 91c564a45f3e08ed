/*
 * Shows the tutorial layout with a left slide-out navigation menu and keeps that menu in step with
 * app-wide state. onCreate builds the layout and menu, then registers a local broadcast receiver
 * that onDestroy unregisters. Connection messages refresh the menu header text, and
 * map-availability messages show or hide the map item. Lifecycle callbacks mark the app as
 * foreground or background, toggle the auto-lock registration and start or stop analytics
 * tracking. Menu clicks open another screen, and most of them finish this one first.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.custom.LeftSlideMenu;
import com.ralroren.iradar.custom.SlideMenuInterface;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class FullTutorialScreen extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {

	private CobraApplication mainApp = null;
	
	// the left SideSlideMenu
	private LeftSlideMenu leftSlideMenu = null;
	
	/**
	 * Gets only the three actions registered in onCreate. Connect and disconnect both just re-read
	 * the header text. Map availability is read from the shared flag, not from the intent.
	 */
	private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String payload = intent.getAction();
			if(payload.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) || payload.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ){
				refreshSlideMenuTitles();
			} else if (payload.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())){
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
				leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
			}
		}
	};
	
	/*
	 * Initialize the UI
	 */
	private void initializeControl() {
		setContentView(R.layout.tutorialscrollview);
		leftSlideMenu = (LeftSlideMenu) findViewById(R.id.tutorialLeftSlideMenu);
		// The same 333 is passed to show in onSlide.
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources()
				.getDrawable(R.drawable.logo_iradar_2x));
		// Applies the current map flag when the menu is built, since the receiver only catches
		// later changes.
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		leftSlideMenu.setMenuItemVisibility(R.id.item_map, isMapAvailable);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onPause and onResume touch the wake lock and foreground state only when this is
		// non-null.
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		
		initializeControl();
		
		IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localBluetoothReceiver, intentFilter);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Redraws the menu only if it is open at the time of the change.
		reinitSlidesIfNecessary();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Uses the same application-context manager as the registration in onCreate, so no more
		// messages reach this destroyed activity.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBluetoothReceiver);
		MemoryCleanup.unbinreferences(this, R.id.tutorialScrollViewRootView);
		System.gc();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
        if (mainApp != null){
        	WakeLockManager.getInstance().unRegisterDisableAutoLock();
        	mainApp.setAppInBackground();
        }
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	if (mainApp != null){
    		WakeLockManager.getInstance().registerDisableAutoLock();
    		mainApp.setAppInForeground();
    	}
    	
		
    }
	
    @Override
    protected void onStart() {
         super.onStart();
         
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	
    	EasyTracker.getInstance().activityStop(this);
    }
	
	/**
	 * Start the LeftSideMenu
	 * @param event
	 */
    public void onSlide(View event) {
    	// The header is set on each open because refreshSlideMenuTitles only updates a menu that
    	// is already showing.
    	leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		leftSlideMenu.show(true, this, 333, 6);
    }
    
    /**
     * Does nothing when the menu is closed or the text is unchanged. For example, a disconnect
     * broadcast that yields the same text causes no redraw. Otherwise the menu is hidden and shown
     * again without animation so the new header appears, and any exception is dropped.
     */
    private void refreshSlideMenuTitles(){
    	String textToSet = DetectorData.getConnectionText();
		if(leftSlideMenu!=null && leftSlideMenu.menuIsShown) {
			String currentText = (String)leftSlideMenu.getHeaderText();
			if(!textToSet.equals(currentText)){
				try {
					leftSlideMenu.hide(false, this, 1);
					leftSlideMenu.setHeaderText(textToSet);
					leftSlideMenu.show(false, this, 1, 6);
				} catch(Exception e) {
					// ignored
				}
			}

		}
     
    }
    
    /**
     * Hiding and showing again with animation lays the open menu out for the new configuration.
     */
    private void reinitSlidesIfNecessary(){
		if(leftSlideMenu!=null && leftSlideMenu.menuIsShown) {
			try {
				leftSlideMenu.hide(true, this, 1);
				leftSlideMenu.show(true, this, 1, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	@Override
	public void onSlideMenuItemClick(int itemId) {
		
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		Intent intent = new Intent();
		int i = itemId;
		switch (i) {
		case R.id.item_registration:
			finish();
			intent.setClass(CobraApplication.getAppContext(), EmailRegistrationActivity.class);
			startActivity(intent);
			break;

		// When the map is unavailable this screen stays on the stack, but MapViewActivity is still
		// started.
		case R.id.item_map:
			if (isMapAvailable){
				finish();
			}
			intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
			startActivity(intent);
			break;

		// Only this item and an unavailable map leave this screen open, so going back from the
		// device list returns here.
		case R.id.item_devices:
			intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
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

		case R.id.item_dashboard:
			finish();
			intent.setClass(CobraApplication.getAppContext(), DashboardActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}	
	}

}
