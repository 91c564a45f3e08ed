package com.dorneRa.powerManager;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.dorneRa.CobraApplication;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;

/**
 * Helper class to enable or disable the device's auto lock
 * <p>
 * Use {@link #getInstance()} to get the Instance of this class
 * 
 * 
 */
public class WakeLockManager {

  private static WakeLockManager _instance;

  private WakeLock wl = null;
  private PowerManager pm = null;

  /**
   * Private Constructor It will obtain Power Manager and instantiate WakeLock
   */
  private WakeLockManager() {
    CobraApplication mainApp = (CobraApplication) CobraApplication
        .getAppContext();
    pm = (PowerManager) mainApp.getSystemService(Context.POWER_SERVICE);
    // FULL_WAKE_LOCK keeps the screen on at full brightness. ON_AFTER_RELEASE lets the screen stay
    // lit a little longer after release.
    wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
        | PowerManager.ON_AFTER_RELEASE), "DoNotDimScreen");
  }

  /**
   * returns the Instance of WakeLockManager class
   * 
   * @return instance of WakeLockManager class
   */
  public static WakeLockManager getInstance() {
    if (_instance == null) {
      _instance = new WakeLockManager();
    }
    return _instance;
  }

  public void registerDisableAutoLock() {
    // Acquires only when the stored setting equals 111. Any other value leaves the lock as it is.
    if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name()) == 111) {
      // Acquires only when the lock is not held, so one release always frees it.
      if (wl != null && !wl.isHeld()) {
        wl.acquire();
      }
    }
  }

  public void unRegisterDisableAutoLock() {
    // Releases regardless of the setting. Checking isHeld avoids the exception a release of an
    // unheld lock raises.
    if (wl != null && wl.isHeld()) {
      wl.release();
    }
  }
}
