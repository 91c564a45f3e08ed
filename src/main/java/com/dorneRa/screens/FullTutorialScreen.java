/*
 * Shows the tutorial scroll view with a left slide menu that leads to the app's other screens.
 * onCreate builds the menu and registers a local broadcast receiver, and onDestroy unregisters it.
 * Radar connect and disconnect broadcasts refresh the menu header text, and map availability
 * broadcasts show or hide the map item. Picking a menu item usually finishes this screen and
 * starts another one. Logout clears the stored login data and restarts the intro screen as a fresh
 * task. onResume and onPause switch the wake-lock registration and the app's foreground state on
 * and off as a pair.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.MemoryCleanup;

public class FullTutorialScreen extends Activity implements
    SlideMenuInterface.OnSlideMenuItemClickListener {

  private CobraApplication mainApp = null;
  private LeftSlideMenu leftSlideMenu = null;

  /**
   * Must run before any other use of leftSlideMenu, because the menu is only found after
   * setContentView inflates the layout. The map item's starting visibility comes from the shared
   * isMapAvailable flag, and the receiver keeps it up to date after that.
   */
  private void initializeControl() {
    setContentView(R.layout.tutorialscrollview);
    leftSlideMenu = findViewById(R.id.tutorialLeftSlideMenu);

    leftSlideMenu.init(this, R.menu.slidemain, this, 333);
    leftSlideMenu.setHeaderImage(CobraApplication.getAppContext()
        .getResources().getDrawable(R.drawable.logo_iradar_2x));

    boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable
        .get();

    leftSlideMenu.setMenuItemVisibility(R.id.item_map, mapAvailable);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both onPause and onResume check this field for null before they touch the wake lock or the
    // app state.
    mainApp = (CobraApplication) CobraApplication.getAppContext();
    initializeControl();

    // One filter holds all three actions, so one receiver handles them all and tells them apart by
    // the action string.
    IntentFilter mBluetoothFilter = new IntentFilter(
        ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
    mBluetoothFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
        .name());
    mBluetoothFilter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED
        .name());

    // Registering here and unregistering in onDestroy keeps the receiver alive for the whole life
    // of the activity.
    LocalBroadcastManager.getInstance(getApplicationContext())
        .registerReceiver(localBluetoothReceiver, mBluetoothFilter);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Only acts when the menu is open, so that it is laid out again for the new configuration.
    reinitSlidesIfNecessary();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(getApplicationContext())
        .unregisterReceiver(localBluetoothReceiver);
    // Runs after the receiver is unregistered, so no broadcast can reach the menu while its views
    // are being unbound.
    MemoryCleanup.unbinreferences(this, R.id.tutorialScrollViewRootView);
    System.gc();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mainApp != null) {
      WakeLockManager.getInstance().unRegisterDisableAutoLock();
      mainApp.setAppInBackground();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mainApp != null) {
      // Pairs with unRegisterDisableAutoLock in onPause, so auto-lock is turned off only while
      // this screen is in the foreground.
      WakeLockManager.getInstance().registerDisableAutoLock();
      mainApp.setAppInForeground();
    }

  }

  @Override
  protected void onStart() {
    super.onStart();

  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  public void onSlide(View view) {
    // Sets the header to the current connection text before the menu opens, so the header never
    // shows an old state.
    leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
    leftSlideMenu.show(true, this, 333, 5);

  }

  /**
   * Redraws the header only when the menu is open and the connection text has changed. It does
   * this by hiding the menu, setting the new text and showing it again. Exceptions are swallowed,
   * so a failure leaves the menu as it was.
   */
  private void refreshSlideMenuTitles() {
    final String newText = DetectorData.getConnectionText();
    if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
      if (!newText.equals(leftSlideMenu.getHeaderText())) {
        try {
          leftSlideMenu.hide(false, this, 1);
          leftSlideMenu.setHeaderText(newText);
          leftSlideMenu.show(false, this, 1, 5);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Hides and then reshows an open menu so it is drawn again with the new layout. A closed menu is
   * left as it is.
   */
  private void reinitSlidesIfNecessary() {
    if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
      try {
        leftSlideMenu.hide(true, this, 1);
        leftSlideMenu.show(true, this, 1, 5);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  public void onSlideMenuItemClick(int itemId) {

    // The flag is read again at click time, so a change that has not reached the menu's visibility
    // yet still decides what the map item does.
    boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable
        .get();
    Intent redirectIntent = new Intent();

    switch (itemId) {
    case R.id.item_map:
      // This screen is finished only when the map is available, but the map activity is started in
      // both cases.
      if (mapAvailable) {
        finish();
      }
      redirectIntent.setClass(CobraApplication.getAppContext(),
          MapViewActivity.class);
      startActivity(redirectIntent);
      overridePendingTransition(R.anim.rightto, R.anim.left);
      break;

    case R.id.item_devices:
      finish();
      redirectIntent.setClass(CobraApplication.getAppContext(),
          DeviceListActivity.class);
      startActivity(redirectIntent);
      overridePendingTransition(R.anim.rightto, R.anim.left);

      break;

    case R.id.item_store:
      finish();
      redirectIntent.setClass(CobraApplication.getAppContext(),
          InAppItemsActivity.class);
      startActivity(redirectIntent);
      overridePendingTransition(R.anim.rightto, R.anim.left);
      break;

    case R.id.item_logout:
      // Logout clears the stored credentials and user id, then sets the FirstBootup flags back to
      // 0 so the next start treats the user as logged out. apply writes these values in the
      // background.
      PersistentStoreHelper.setLoginDataSubmitted(false);
      PersistentStoreHelper.setSubmittedEmail("");
      PersistentStoreHelper.setLoginSubmittedPassword("");
      PersistentStoreHelper.setFlurryUser("");

      SharedPreferences sharedPrefFirstBootUp = getSharedPreferences(
          "FirstBootup", 0);
      SharedPreferences.Editor firstBootupEditor = sharedPrefFirstBootUp
          .edit();
      firstBootupEditor.putInt("islogin", 0);
      firstBootupEditor.putInt("isskipped", 0);

      firstBootupEditor.apply();
      finish();
      redirectIntent = new Intent(this, IntroScreenActivity.class);
      // NEW_TASK together with CLEAR_TASK makes the intro screen the only activity in the new
      // task, so Back cannot return to a logged-in screen.
      redirectIntent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
      startActivity(redirectIntent);
      break;
    case R.id.item_about:
      finish();
      redirectIntent.setClass(CobraApplication.getAppContext(),
          AboutActivity.class);
      startActivity(redirectIntent);
      overridePendingTransition(R.anim.rightto, R.anim.left);
      break;

    case R.id.item_settings:
      finish();
      redirectIntent.setClass(CobraApplication.getAppContext(),
          Preferences.class);
      startActivity(redirectIntent);
      overridePendingTransition(R.anim.rightto, R.anim.left);
      break;

    case R.id.item_get_direction:
      // Unlike the other items, this one keeps the screen open and only broadcasts a request that
      // other listeners handle.
      Intent newIntent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH
          .name());
      LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
          .sendBroadcast(newIntent);
      break;

    }

  }

  private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
          || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
        refreshSlideMenuTitles();

      }

      if (action
          .equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
        boolean mapAvailable = CobraApplication.sharedInstance().isMapAvailable
            .get();
        // Reads the shared flag instead of data from the intent, so the broadcast only signals
        // that the flag has changed.
        leftSlideMenu.setMenuItemVisibility(R.id.item_map, mapAvailable);
      }

    }

  };
}
