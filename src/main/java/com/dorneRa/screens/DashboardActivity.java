/*
 * Runs the main dashboard of the Bluetooth-connected detector. It shows speed, heading, threat
 * level or car battery, and whichever city, highway, auto or sensitivity controls suit the
 * connected model. Speed and heading reach updateUIOnNewLocationParameters on the UI thread by one
 * of two paths: a Timer that polls the location manager while no device is connected, or
 * GPS_LOCATION_UPDATE local broadcasts, which are applied only while one is connected. One local
 * BroadcastReceiver lives from onCreate to onDestroy and turns connection, mode, zone, battery,
 * map and exit events into calls to setSettings, the theme and battery painters and the slide
 * menu. Taps go through onClick, which hands mode changes to DetailedCityModeHelper and plays a
 * voice prompt, while setSettings redraws the same buttons from the stored detector setting;
 * back-key quit and background choices travel as handler messages.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.Appswitch;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.custom.SpeedometerView;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the slide menu's item listener: onCreate passes this to leftSlideMenu.init, so
 * menu taps arrive in onSlideMenuItemClick rather than onClick.
 */
public class DashboardActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener
 {
	private final String TAG="DashboardActivity";
	private SpeedometerView speedometerView;
	/**
	 * Mode buttons whose visibility and highlight are decided by setSettings from the stored city
	 * mode and the model checks. onClick dispatches by comparing the tapped view with these
	 * fields, so each must be bound in initComponents before the first tap.
	 */
	private Button btnCity, btnHighway, btnAuto, btnCityX, btnCityXAndK, btnCityXAndKAndKA,
                btnCityMax, btnSenLow, btnSenMedium, btnSenHigh, btnSenAuto;
	private TextView txtSpeed, txtSpeedUnit, txtDirection, txtBatteryOrThreatLevel;
	private RelativeLayout detailedCityLayout,relDetailedSensitivityLayout,relCityHighwayLayout;
	/**
	 * Speed poll timer. It is non-null from startSpeedPollTimer until onDestroy cancels it, and
	 * the receiver tests it for null so a disconnect does not start a second timer on top of the
	 * first.
	 */
	private Timer timer;
	public static final String SPEED_OPTION = "SPEEDOPTION";
	private float simulatedSpeedMetersPerSecond;
	/**
	 * What codes for handler; the back-key dialog in onKeyDown sends one of these two with
	 * sendEmptyMessage, and any other code is ignored by the switch.
	 */
	protected static final int EXIT_APP_COMPLETELY = 1;
	protected static final int RUN_IN_BACKGROUND_MODE = 2;

	private LeftSlideMenu leftSlideMenu = null; /**slideable menu*/
	private SpeedLimit speedLimit = null; /**speed limit box, coloured with the speed text and arc*/
	private ImageButton imgButtonMainMenu = null; /**sidebar open button*/
	private CobraApplication mainApp = null;
	private ImageView ivDashboardImage;
	private LayoutInflater inflater;
	/**
	 * Overlay shown when a mode button is tapped with no device connected; alertDialog inflates it
	 * once, and later taps only make it visible again.
	 */
	private View tmpView;
 	private ImageButton alertCloseButton;

    /**
     * Built during construction, which happens on the main thread, so this no-argument Handler
     * binds to the main Looper and both cases run on the UI thread after the dialog callback that
     * sent them has returned.
     */
    public Handler handler=new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Logger.i(TAG,"CL: handleMessage = " + msg.what);
                    switch(msg.what)
                    {
                        // Chosen by Quit in the back-key dialog: the application object is asked
                        // to exit first, then this screen finishes.
                        case EXIT_APP_COMPLETELY:
                         {
                             Logger.d(TAG, "Exiting the application");
                             mainApp.exitFromApplication();
                             finish();
                         }
                         break;

                        case RUN_IN_BACKGROUND_MODE:
                        {
                            Logger.d(TAG,"App going to background");
                            // Chosen by Background in the back-key dialog. The battery watchdog is
                            // reset as servicesInit does at start, then the home screen is brought
                            // forward; this activity is not finished, and nothing here stops the
                            // service started in servicesInit.
                            CobraLocationManager locObj = CobraLocationManager.getInstance();
                            locObj.resetConserveBatteryWatchdog();

                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            // FLAG_ACTIVITY_NEW_TASK lets the home intent start outside this
                            // activity's task instead of stacking the launcher on top of the
                            // dashboard.
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DashboardActivity.this.startActivity(startMain);
                        }
                        break;
                    }
                }
            };

	/**
	 * report location button for dashboard view
	 */
	private Button btnMarkLoc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dashboard);
            mainApp = ((CobraApplication)CobraApplication.getAppContext());

            Logger.i(TAG, "onCreate");

            // initComponents must run before SpeedLimit and the slide menu are set up, because it
            // binds every view the later calls and the receiver use. Its call to
            // reinitSlidesIfNecessary does nothing here, since leftSlideMenu is still null at this
            // point.
            initComponents();
            speedLimit = new SpeedLimit(this);
            speedLimit.init(this, "Dashboard");
            leftSlideMenu = findViewById(R.id.dashboardLeftSlideMenu);
            // The value 333 is passed through as given; onClick passes the same value to show when
            // the menu button opens the menu.
            leftSlideMenu.init(this, R.menu.slidemain, this, 333);
            leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
            // The header starts with the current connection text; refreshSlideMenuTitles and
            // onClick bring it up to date later, after connection changes and on each open.
            leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

            boolean shouldDisplayMapItemInSlideMenu = CobraApplication.sharedInstance().isMapAvailable.get();
            // The map entry is hidden unless the shared isMapAvailable flag is set; a
            // MAP_AVAILABILITY_UPDATED broadcast applies the flag again when it changes.
            leftSlideMenu.setMenuItemVisibility(R.id.item_map, shouldDisplayMapItemInSlideMenu);


            //register for bluetooth events
            IntentFilter CobraBTRadarServiceFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
            // One filter carries every action the receiver handles; an action left out here would
            // never reach onReceive, even though the receiver has a branch for it.
            CobraBTRadarServiceFilter.addAction(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name());
            CobraBTRadarServiceFilter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
            CobraBTRadarServiceFilter.addAction(ConstantCodes.CobraInternalMessages.BT_UPDATE_BATTERY.name());
            CobraBTRadarServiceFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
            CobraBTRadarServiceFilter.addAction(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name());
            CobraBTRadarServiceFilter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
            CobraBTRadarServiceFilter.addAction(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name());

            // The poll timer starts here if no device is connected at creation, or later on a
            // disconnect. It first fires after 3000 ms, then every 1000 ms. While connected,
            // speed comes from GPS_LOCATION_UPDATE broadcasts instead, which the receiver applies
            // only in that state.
            if(!BTData.isDeviceConnected())
            {
                startSpeedPollTimer();
            }

            // servicesInit starts the background service. APP_EXIT is added to the filter after
            // that but before registration, so the receiver still gets it.
            servicesInit();
            CobraBTRadarServiceFilter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
            // Registered with the application context's LocalBroadcastManager; onDestroy
            // unregisters from the same instance, so delivery stops when the activity is
            // destroyed.
            LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver, CobraBTRadarServiceFilter);
        }

	/**
	 * Creates a new Timer and overwrites the field on every call, so callers start one only when
	 * none exists: onCreate while timer is still null, and the receiver after its null check.
	 */
	private void startSpeedPollTimer()
        {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // TimerTask bodies run on the timer's own background thread, and Android views
                    // may only be changed on the main thread, so the update is posted there with
                    // runOnUiThread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateSpeedAndDirectionUI();
                        }
                    });
                }

            }, 3000, 1000);
        }

	/**
	 * Binds every view used elsewhere. The theme call near the end reads btnMarkLoc,
	 * ivDashboardImage, txtBatteryOrThreatLevel and speedometerView, so those lookups must stay
	 * above it.
	 */
	private void initComponents()
        {
            btnMarkLoc      = findViewById(R.id.btnMark);

            btnCity         = findViewById(R.id.btnCity);
            btnHighway      = findViewById(R.id.btnHighway);
            btnAuto         = findViewById(R.id.btnAuto); //9200 only

            btnCityX        = findViewById(R.id.btnCityX);
            btnCityXAndK    = findViewById(R.id.btnCityXAndK);
            btnCityXAndKAndKA = findViewById(R.id.btnCityXAndKAndKA);
            btnCityMax        = findViewById(R.id.btnCityMax);
            //irad buttons//
            btnSenLow = findViewById(R.id.btnSenLow);
            btnSenMedium = findViewById(R.id.btnSenMedium);
            btnSenHigh = findViewById(R.id.btnSenHigh);
            btnSenAuto = findViewById(R.id.btnSenAuto);

            speedometerView = findViewById(R.id.dashboardView);
            speedometerView.refreshDrawableState();
            detailedCityLayout = findViewById(R.id.relCityDetailedLayout);
            relDetailedSensitivityLayout = findViewById(R.id.relDetailedSensitivityLayout);
            relCityHighwayLayout =findViewById(R.id.relCityHighwayLayout);
            txtSpeed = findViewById(R.id.txtSpeed1);
            txtSpeedUnit = findViewById(R.id.txtSpeedUnit1);
            txtDirection = findViewById(R.id.txtDirection1);
            ivDashboardImage = findViewById(R.id.ivDashboardImage);
            txtBatteryOrThreatLevel = findViewById(R.id.txtCarBattery);

            imgButtonMainMenu = findViewById(R.id.dashboard_view_main_menu);

            // Paints the current radar zone at creation; onResume and RADAR_ZONE_CHANGED
            // broadcasts repaint it later from the same zone data.
            updateUIWithNewRadarZoneTheme(RadarZoneData.getCurrentRadarZoneType());

            reinitSlidesIfNecessary();
        }

	private void reinitSlidesIfNecessary()
        {
            // Acts only when the menu object exists and is open; it is then closed and reopened so
            // it is drawn again over the current layout. Any exception is logged and ignored,
            // leaving the menu in whatever state it reached.
            if(leftSlideMenu != null && leftSlideMenu.menuIsShown)
            {
                try
                {
                    leftSlideMenu.hide(true,DashboardActivity.this,1);
                    leftSlideMenu.show(true, DashboardActivity.this, 1, 1);
                }
                catch(Exception e)
                {
                    Logger.e(TAG,e.toString());
                }
            }
        }

	/**
	 * Resets the location manager's battery watchdog, then starts the service. startService on a
	 * service that is already running delivers another start request to it rather than creating a
	 * second instance.
	 */
	private void servicesInit()
        {
            Logger.d(TAG, "ServicesInit");
            CobraLocationManager locObj = CobraLocationManager.getInstance();
            locObj.resetConserveBatteryWatchdog();

            Intent serviceIntent = new Intent(CobraApplication.getAppContext(), CobraBTRadarService.class);
            startService(serviceIntent);
     }

	@Override
	protected void onDestroy()
        {
            super.onDestroy();
            Logger.i(TAG, "onDestroy");
            // The poll timer is cancelled first so no queued task updates views after they are
            // released further down.
            if(timer != null)
            {
                timer.cancel();
                timer = null;
            }
            {
                // Unregisters from the same LocalBroadcastManager instance that onCreate
                // registered with, so no broadcast reaches this destroyed screen.
                LocalBroadcastManager local=LocalBroadcastManager.getInstance(mainApp);
                local.unregisterReceiver(localBluetoothReceiver);
            }
            // Releases references held under the root view; nothing in this activity may touch its
            // views after this call.
            MemoryCleanup.unbinreferences(this,R.id.dashboardRootView);
            System.gc();
        }

	@Override
	protected void onPause()
        {
            super.onPause();
            Logger.i(TAG, "onPause");
            // Marks the application as in the background and removes the auto-lock registration;
            // onResume reverses both steps, so the two callbacks must stay paired.
            mainApp.setAppInBackground();
            WakeLockManager wakeLockManager = WakeLockManager.getInstance();
            wakeLockManager.unRegisterDisableAutoLock();
        }

	/**
	 * Speed arrives in meters per second, the unit Location.getSpeed returns, and bearing in
	 * degrees. The needle takes a whole number in the user's units from one helper, while the
	 * speed text is formatted from the raw value by another, and the direction text comes from the
	 * bearing.
	 */
	private void updateUIOnNewLocationParameters(float currentSpeedMetersPerSec, float bearing)
        {
            int speedInSetUnits = LocationBasedUtilityMethods.getSpeedIntInUserSetUnits(currentSpeedMetersPerSec);
            Logger.i(TAG, "updateUIOnNewLocationParameters:" + Float.toString(speedInSetUnits) + PersistentStoreHelper.getSpeedUnits());
            speedometerView.setNeedleSpeed(speedInSetUnits);
            setSpeedText(currentSpeedMetersPerSec);
            setDirectionText(bearing);
            // The speed limit box is refreshed on every speed update, whichever path delivered it:
            // the poll timer, a location broadcast or onResume.
            speedLimit.refreshspeedlimit(this);
        }

	@Override
	protected void onResume()
        {
            super.onResume();
            Logger.i(TAG, "onResume");
            // Writes false under ISLASTMAP in the FIRST_BOOTUP preferences each time this screen
            // comes to the foreground.
            getSharedPreferences(Appswitch.FIRST_BOOTUP, 0).edit().putBoolean(Appswitch.ISLASTMAP, false).apply();
            WakeLockManager wakeLockManager = WakeLockManager.getInstance();
            wakeLockManager.registerDisableAutoLock();
            // The unit label is set before the speed, so label and speed text agree if the unit
            // setting changed while the screen was away.
            setSpeedUnit();
            // Shows the last known location at once instead of waiting up to a second for the next
            // poll or broadcast.
            updateSpeedAndDirectionUI();
            mainApp.setAppInForeground();
            setSettings();
            updateUIWithNewRadarZoneTheme(RadarZoneData.getCurrentRadarZoneType());
            reinitSlidesIfNecessary();
        }

	/**
	 * Redraws the mode controls from the stored city mode. With a device connected one of four
	 * branches is chosen by model: isStrict9200Model without iRAD, CDR or CB radio without iRAD,
	 * strict iRAD, and all others. Without one, every mode control is hidden.
	 */
	private void setSettings()
        {
            Logger.d(TAG,"setSettings");
            if(BTData.isDeviceConnected())
            {
                // i holds the stored city mode as a character code, for example 120 for 'x' or 104
                // for 'h'; the log line casts it back to a char.
                int i= PersistentStoreHelper.getDetectorSetting( com.dorneRa.bluetooth.CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
                Logger.i(TAG, "Dashboard Activity last city mode: " + (char)i);
                // City and Highway are first made visible and clickable; the CDR/CB branch below
                // turns clicking off again, and the iRAD branch hides both.
                btnCity.setVisibility(View.VISIBLE);
                btnHighway.setVisibility(View.VISIBLE);
                btnCity.setClickable(true);
                btnHighway.setClickable(true);
                btnCityMax.setText(getString(R.string.max));

                if((DetectorData.isStrict9200Model()) && !(DetectorData.isStrictiRAD()))
                {
                    btnAuto.setVisibility(View.VISIBLE);
                    relDetailedSensitivityLayout.setVisibility(View.GONE);

                    if(i==(int)'x'|| (i==(int)('x')))
                    {
                        detailedCityLayout.setVisibility(View.VISIBLE);
                        btnCityX.setText(R.string.city);
                        btnCityXAndK.setVisibility(View.GONE);
                        btnCityXAndKAndKA.setVisibility(View.GONE);
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        // In this branch isStrict9200Model is true, so setHighwayBtnOff draws
                        // Highway in its middle-segment style and resets Auto to off.
                        setHighwayBtnOff(true);
                        btnCityX.setBackgroundResource(R.drawable.left_on);
                        btnCityMax.setBackgroundResource(R.drawable.right_off);
                    }
                    else if(i==(int)('m'))
                    {
                        detailedCityLayout.setVisibility(View.VISIBLE);
                        btnCityX.setText(R.string.city);
                        btnCityXAndK.setVisibility(View.GONE);
                        btnCityXAndKAndKA.setVisibility(View.GONE);
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        setHighwayBtnOff(true);
                        btnCityX.setBackgroundResource(R.drawable.left_off);
                        btnCityMax.setBackgroundResource(R.drawable.right_on);
                    }
                    if (i==(int)('h') )
                    {
                        Logger.d(TAG, "Highway Mode ON");
                        detailedCityLayout.setVisibility(View.GONE);
                        btnCity.setBackgroundResource(R.drawable.left_off);
                        setHighwayBtnOff(false);
                    }
                    else  if (i==(int)('H') || i==(int)('C') ) //Auto is set
                    {
                        Logger.d(TAG, "AUTO Highway Mode ON");
                        detailedCityLayout.setVisibility(View.GONE);
                        btnCity.setBackgroundResource(R.drawable.left_off);
                        setHighwayBtnOff(true);
                        // Auto is lit after setHighwayBtnOff(true), which has just reset it to
                        // right_off; swapping these two lines would leave Auto dark.
                        btnAuto.setBackgroundResource(R.drawable.right_on);
                    }
                }
                else if ((DetectorData.isCDRModel() || DetectorData.isCBRadioModel()) && !DetectorData.isStrictiRAD())
                {
                    // City and Highway are both drawn off and made unclickable, so the row is
                    // visible but inert; onClick also returns early for CDR models before reaching
                    // any mode handler.
                    detailedCityLayout.setVisibility(View.GONE);
                    relCityHighwayLayout.setVisibility(View.VISIBLE);
                    relDetailedSensitivityLayout.setVisibility(View.GONE);
                    btnCity.setBackgroundResource(R.drawable.left_off);
                    btnHighway.setBackgroundResource(R.drawable.right_off);
                    btnCity.setClickable(false);
                    btnHighway.setClickable(false);
                    btnAuto.setVisibility(View.GONE);
                }

                else if((DetectorData.isStrictiRAD()))
                {
                    // The sensitivity row replaces city and highway. 'x' lights Medium, 'h' High,
                    // 'H', 'C' or 'M' Auto, and 'm' Low; each test is separate, so a code matching
                    // none leaves the row as it was.
                    relCityHighwayLayout.setVisibility(View.GONE);
                    relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                    btnCity.setVisibility(View.GONE);
                    btnHighway.setVisibility(View.GONE);
                    btnAuto.setVisibility(View.GONE);

                    if(i==(int)'x' || (i==(int)('x')))
                    {
                        Logger.d(TAG, "Sensitivity Medium ON");
                        btnSenLow.setBackgroundResource(R.drawable.left_off);
                        btnSenMedium.setBackgroundResource(R.drawable.middle_on);
                        btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                        btnSenAuto.setBackgroundResource(R.drawable.right_off);
                        setHighwayBtnOff(false);
                    }
                    if (i==(int)('h'))
                    {
                        Logger.d(TAG, "Sensitivity High ON");
                        btnSenLow.setBackgroundResource(R.drawable.left_off);
                        btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                        btnSenHigh.setBackgroundResource(R.drawable.middle_on);
                        btnSenAuto.setBackgroundResource(R.drawable.right_off);
                        setHighwayBtnOff(false);
                    }
                    if (i==(int)('H') || i==(int)('C')  || i==(int)('M') )
                    {
                        Logger.d(TAG, "Sensitivity Auto ON");
                        btnSenLow.setBackgroundResource(R.drawable.left_off);
                        btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                        btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                        btnSenAuto.setBackgroundResource(R.drawable.right_on);
                    }
                    if(i==(int)('m'))
                    {
                        Logger.d(TAG, "Sensitivity Low ON");
                        btnSenLow.setBackgroundResource(R.drawable.left_on);
                        btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                        btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                        btnSenAuto.setBackgroundResource(R.drawable.right_off);
                        setHighwayBtnOff(true);
                    }
                }
                else
                {
                    // For all other models City is lit with one detailed submode: 'x' CityX, 'k' X
                    // and K, 'a' X, K and Ka, 'm' Max, each drawn with Highway off. 'h' hides the
                    // row and lights Highway, and any other code changes nothing.
                    btnAuto.setVisibility(View.GONE);
                    relDetailedSensitivityLayout.setVisibility(View.GONE);

                    if(i==(int)'x'|| (i==(int)('x')))
                    {
                        detailedCityLayout.setVisibility(View.VISIBLE);
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        btnCityX.setBackgroundResource(R.drawable.left_on);
                        btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                        btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                        btnCityMax.setBackgroundResource(R.drawable.right_off);
                        btnHighway.setBackgroundResource(R.drawable.right_off);
                    }
                    else if(i==(int)('m'))
                    {
                        detailedCityLayout.setVisibility(View.VISIBLE);
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        btnCityX.setBackgroundResource(R.drawable.left_off);
                        btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                        btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                        btnCityMax.setBackgroundResource(R.drawable.right_on);
                        btnHighway.setBackgroundResource(R.drawable.right_off);
                    }
                    else if(i==(int)'a')
                    {
                        detailedCityLayout.setVisibility(View.VISIBLE);
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        btnCityX.setBackgroundResource(R.drawable.left_off);
                        btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                        btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_on);
                        btnCityMax.setBackgroundResource(R.drawable.right_off);
                        btnHighway.setBackgroundResource(R.drawable.right_off);
                    }
                    else if(i==(int)'k')
                    {
                        detailedCityLayout.setVisibility(View.VISIBLE);
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        btnCityX.setBackgroundResource(R.drawable.left_off);
                        btnCityXAndK.setBackgroundResource(R.drawable.middle_on);
                        btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                        btnCityMax.setBackgroundResource(R.drawable.right_off);
                        btnHighway.setBackgroundResource(R.drawable.right_off);
                    }
                    else if (i==(int)('h') )
                    {
                        detailedCityLayout.setVisibility(View.GONE);
                        btnCity.setBackgroundResource(R.drawable.left_off);
                        btnHighway.setBackgroundResource(R.drawable.right_on);
                    }

                }

                // Final override: unless isAtomModel is true, the model number contains
                // I_RADAR_7800_BT_IDENTIFIER or isStrict9200Model is true, the detailed row is
                // hidden even if a branch above showed it. For example, the default branch with
                // 'x' shows the row, and this check hides it again for a model that passes none of
                // the three tests.
                if(!(DetectorData.isAtomModel()) && !DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)
                        && !DetectorData.isStrict9200Model())
                {
                    detailedCityLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // No device connected: city, highway, auto, the detailed row and the sensitivity
                // row are all hidden, so only the menu and report buttons remain active.
                detailedCityLayout.setVisibility(View.GONE);

                btnCity.setVisibility(View.GONE);
                btnHighway.setVisibility(View.GONE);
                btnAuto.setVisibility(View.GONE);
                relDetailedSensitivityLayout.setVisibility(View.GONE);
            }

	}
	
	
	/**
	 * flag true draws Highway off and false draws it on. Outside isStrict9200Model, Highway is the
	 * right-hand segment and Auto is hidden; inside it, Highway is the middle segment and Auto is
	 * reset to right_off, so a caller that wants Auto lit must set it afterwards.
	 */
	private  void setHighwayBtnOff(boolean flag)
	{
           if(!DetectorData.isStrict9200Model())
            {
               if(flag )
               {
                   btnHighway.setBackgroundResource(R.drawable.right_off);
               }
               else
               {
                   btnHighway.setBackgroundResource(R.drawable.right_on);
               }

              btnAuto.setVisibility(View.GONE);
            }
           else
            {
                if(flag )
                {
                    btnHighway.setBackgroundResource(R.drawable.middle_off);
                }
                else
                {
                    btnHighway.setBackgroundResource(R.drawable.middle_on);
                }
              btnAuto.setBackgroundResource(R.drawable.right_off);
            }
	}
	
	private void setDirectionText(float bearing)
        {
            // The helper turns the bearing in degrees into the readable heading text shown under
            // the speed.
            txtDirection.setText(LocationBasedUtilityMethods.getReadableDirectionBasedOnGPSBearing(bearing));
        }

	private void setSpeedText(float speedMetersSec)
        {
            txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(speedMetersSec));
        }
	
	private void setSpeedUnit()
	{
		txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
	}

	/**
	 * newZoneType is compared with character codes: 'B' paints amber with the medium threat text,
	 * 'D' red with high, 'C' blue with low, and 0 green with the battery text from
	 * updateBatteryUI. Any other value changes no drawable or text, but the speedometer still
	 * receives it.
	 */
	private void updateUIWithNewRadarZoneTheme(int newZoneType)
        {
            Resources resourcesHandler = CobraApplication.getAppContext().getResources();
            if (newZoneType == 'B')
            {
                btnMarkLoc.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.report_button_hover_yel_x));
                ivDashboardImage.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.dashboard_amber));
                txtBatteryOrThreatLevel.setText(getString(R.string.medium_threat));
            }
            else if (newZoneType == 'D')
            {
                btnMarkLoc.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.report_button_hover_red_x));
                ivDashboardImage.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.dashboard_red));
                txtBatteryOrThreatLevel.setText(getString(R.string.high_threat));
            }
            else if (newZoneType == 'C')
            {
                btnMarkLoc.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.report_button_hover_blu_x));
                ivDashboardImage.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.dashboard_blue));
                txtBatteryOrThreatLevel.setText(getString(R.string.low_threat));
            }
            else if (newZoneType == 0)
            {
                btnMarkLoc.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.report_button_hover_x));
                ivDashboardImage.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.dashboard_green));
                updateBatteryUI();
            }
            // The speedometer keeps the type; the battery broadcast handler reads it back with
            // getThreatType to learn whether the screen is in the no-threat state.
            speedometerView.setThreatType(newZoneType);
        }

	@Override
	public void onSlideMenuItemClick(int mainItemId)
        {
            // Each item opens its screen with an explicit intent built on the application context.
            // The dashboard stays underneath except for logout, and for the map when a map is
            // available.
            boolean shouldDisplayMapItemInSlideMenu = CobraApplication.sharedInstance().isMapAvailable.get();
            Intent intent = new Intent();
            switch (mainItemId)
            {
                case R.id.item_map:
                    if (shouldDisplayMapItemInSlideMenu)
                    {
                        // With a map available, this screen finishes before the map opens, so back
                        // from the map does not return here; otherwise the dashboard remains under
                        // it. finish() only schedules the close, so the intent below still starts.
                        finish();
                    }
                    intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
                    startActivity(intent);
                    break;

                case R.id.item_settings:
                    intent.setClass(CobraApplication.getAppContext(), UserSettingsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.item_devices:
                    intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
                    startActivity(intent);
                    break;

                case R.id.item_store:
                    intent.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.item_registration:
                    intent.setClass(CobraApplication.getAppContext(), EmailRegistrationActivity.class);
                    startActivity(intent);
                    break;

                case R.id.item_tutorial:
                    intent.setClass(CobraApplication.getAppContext(), FullTutorialScreen.class);
                    startActivity(intent);
                    break;

                case R.id.item_alert_history:
                    intent.setClass(CobraApplication.getAppContext(), AlertHistory.class);
                    startActivity(intent);
                    break;

                case R.id.item_get_direction:
                    // Handled by the map screen, like on the other screens.
                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                            .sendBroadcast(new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name()));
                    break;

                case R.id.item_refer_friend:
                    intent.setClass(CobraApplication.getAppContext(), SocialActivity.class);
                    startActivity(intent);
                    break;

                case R.id.item_about:
                    intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                    startActivity(intent);
                    break;

                case R.id.item_logout:
                    // Same logout as the other screens: clear the stored login and restart at the
                    // intro screen in a new task.
                    PersistentStoreHelper.setLoginDataSubmitted(false);
                    PersistentStoreHelper.setSubmittedEmail("");
                    PersistentStoreHelper.setLoginSubmittedPassword("");
                    PersistentStoreHelper.setFlurryUser("");
                    SharedPreferences.Editor editor = getSharedPreferences("FirstBootup", 0).edit();
                    editor.putInt("islogin", 0);
                    editor.putInt("isskipped", 0);
                    editor.apply();
                    // finish() does not end this method, so the intro screen is still started; the
                    // clear-task flags drop the rest of the task under it.
                    finish();
                    intent.setClass(DashboardActivity.this, IntroScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }

	private void refreshSlideMenuTitles()
        {
            // Touches only an open menu whose header text has changed: it is hidden, retitled and
            // shown again so the new text appears. A closed menu is left alone, because onClick
            // sets the header each time the menu button opens it. Exceptions are dropped.
            String headerText = DetectorData.getConnectionText();
            if(leftSlideMenu != null && leftSlideMenu.menuIsShown)
            {
                String previousHeaderText = (String)leftSlideMenu.getHeaderText();
                //check if header text changed
                if(!headerText.equals(previousHeaderText))
                {
                    try
                    {
                        leftSlideMenu.hide(false,DashboardActivity.this,1);
                        leftSlideMenu.setHeaderText(headerText);
                        leftSlideMenu.show(false, DashboardActivity.this, 1, 1);
                    }
                    catch(Exception e){}
                }
            }
        }


	public void onClick(View v)
        {
            // Views are matched by identity. The menu and report buttons work in any state; when
            // no device is connected, any other view shows the device alert overlay; with a CDR
            // model nothing more happens; otherwise only Buttons reach the mode handlers below.
            if(v == imgButtonMainMenu)
            {
                leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
                if(!leftSlideMenu.menuIsShown)
                {
                    leftSlideMenu.show(true, DashboardActivity.this, 333, 1);
                }
            }
            else if(v == btnMarkLoc)
            {
                Intent i = new Intent();
                i.setClass(this, ReportLocationSubMenuActivity.class);
                startActivity(i);
            }
            else if(!BTData.isDeviceConnected())
            {
                // The overlay is inflated on the first such tap and only shown again afterwards,
                // so at most one copy is added to the window.
                if(tmpView==null)
                {
                    alertDialog();
                }
                else if(tmpView!=null)
                {
                    tmpView.setVisibility(View.VISIBLE);
                }
            }
            else if(DetectorData.isCDRModel())
            {
                return;
            }
            else if(v instanceof Button)
            {
                if(v == btnCity)
                {
                    // Models that use the detailed city row get it shown, with the last saved
                    // submode restored on its four buttons; other models only light City and pass
                    // true to setCityMode.
                    if(DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)
                            || DetectorData.isStrict9200Model() || DetectorData.isiRadLegacy())
                    {
                        detailedCityLayout.setVisibility(View.VISIBLE);
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        setHighwayBtnOff(true);
                        DetailedCityModeHelper.setCityMode(false);
                        DetailedCityModeHelper.setCityModeToLastSaved(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                    }
                    else
                    {
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        setHighwayBtnOff(true);
                        DetailedCityModeHelper.setCityMode(true);
                    }
                    // With isStrict9200Model the prompt follows the last saved submode. If none
                    // was ever set, 120 (the code of 'x') is assumed and voice_city plays; a saved
                    // 'm' (109) plays voice_city_max, and any other saved value plays nothing.
                    if(DetectorData.isStrict9200Model())  {
                        int lastSelectedCityMode = DetailedCityModeHelper.getLastSelectedCityMode();
                        if(lastSelectedCityMode == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal())
                        {
                            lastSelectedCityMode = 120;/// CITY MODE X by default
                        }
                        if (lastSelectedCityMode== 120) {
                            playSoundForSetting(R.raw.voice_city);
                        } else if ( lastSelectedCityMode==(int)'m') {
                            playSoundForSetting(R.raw.voice_city_max);
                        }
                    }
                    else
                    {
                        playSoundForSetting(R.raw.voice_city);
                    }
                    // Every City tap ends with the speedometer in city mode; the Highway branch
                    // below sets it to false.
                    speedometerView.setCityMode(true);

                }

                else if(v == btnHighway)
                {
                        detailedCityLayout.setVisibility(View.GONE);
                        DetailedCityModeHelper.setHighwaymode(btnCity,btnHighway);
                        setHighwayBtnOff(false);
                        playSoundForSetting(R.raw.voice_highway);
                        speedometerView.setCityMode(false);
                }
                else if(v == btnAuto) {
                        detailedCityLayout.setVisibility(View.GONE);
                        btnCity.setBackgroundResource(R.drawable.left_off);
                        setHighwayBtnOff(true);
                        btnAuto.setBackgroundResource(R.drawable.right_on);
                        // Auto is lit after setHighwayBtnOff(true) reset it. The helper's result
                        // picks the speedometer mode: 1 gives city, any other value gives highway.
                        if (DetailedCityModeHelper.setAutoCityHW() == 1) {
                            speedometerView.setCityMode(true);
                        } else {
                            speedometerView.setCityMode(false);
                        }
                }
                else if(v == btnCityX)
                {
                        // Each submode button lets the helper redraw all four detailed buttons,
                        // then sets city mode and plays that submode's prompt; for X,
                        // isStrict9200Model uses the plain city prompt instead.
                        DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        speedometerView.setCityMode(true);
                        if (DetectorData.isStrict9200Model())
                        {
                            playSoundForSetting(R.raw.voice_city);
                        }
                        else
                        {
                            playSoundForSetting(R.raw.voice_city_x);
                        }
                }
                else if(v == btnCityXAndK)
                {
                        DetailedCityModeHelper.setCityModeXandK(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        speedometerView.setCityMode(true);
                        playSoundForSetting(R.raw.voice_city_x_k);
                }
                else if(v  == btnCityXAndKAndKA)
                {
                        DetailedCityModeHelper.setCityModeXandKandKa(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        speedometerView.setCityMode(true);
                        playSoundForSetting(R.raw.voice_city_x_k_ka);
                }
                else if(v == btnCityMax)
                {
                        DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                        speedometerView.setCityMode(true);
                        playSoundForSetting(R.raw.voice_city_max);
                }
                else if(v == btnSenAuto) {

                    if( PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != (int) ('H')
                        || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != (int) ('C')
                        || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != (int) ('M'))
                    {
                        {

                            // Lights Auto in the sensitivity row and also on btnAuto, then sets
                            // the speedometer from setSensitivityAuto(false): 1 gives city mode,
                            // any other value highway.
                            btnSenLow.setBackgroundResource(R.drawable.left_off);
                            btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                            btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                            btnSenAuto.setBackgroundResource(R.drawable.right_on);
                            playSoundForSetting(R.raw.auto);
                        }
                        btnAuto.setBackgroundResource(R.drawable.right_on);

                        int ret = DetailedCityModeHelper.setSensitivityAuto(false);
                        if (ret == 1)
                        {
                            speedometerView.setCityMode(true);
                        }
                        else
                        {
                            speedometerView.setCityMode(false);
                        }
                    }
                }
                else if(v == btnSenHigh)
                {
                    // The three sensitivity buttons reuse the mode helpers: High calls
                    // setHighwaymode, Low setCityModeMax and Medium setCityModeX. setSettings
                    // lights the same buttons for 'h', 'm' and 'x' respectively.
                    relCityHighwayLayout.setVisibility(View.GONE);
                    relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                    btnSenLow.setBackgroundResource(R.drawable.left_off);
                    btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                    btnSenHigh.setBackgroundResource(R.drawable.middle_on);
                    btnSenAuto.setBackgroundResource(R.drawable.right_off);
                    DetailedCityModeHelper.setHighwaymode(btnCity,btnHighway);
                    playSoundForSetting(R.raw.high_sensitivity);
                    setHighwayBtnOff(false);
                }
                else if(v == btnSenLow)
                {
                    relCityHighwayLayout.setVisibility(View.GONE);
                    relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                    btnSenLow.setBackgroundResource(R.drawable.left_on);
                    btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                    btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                    btnSenAuto.setBackgroundResource(R.drawable.right_off);
                    DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                    playSoundForSetting(R.raw.low_sensitivity);
                }
                else if(v == btnSenMedium)
                {
                    relCityHighwayLayout.setVisibility(View.GONE);
                    relDetailedSensitivityLayout.setVisibility(View.VISIBLE);
                    btnSenLow.setBackgroundResource(R.drawable.left_off);
                    btnSenMedium.setBackgroundResource(R.drawable.middle_on);
                    btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                    btnSenAuto.setBackgroundResource(R.drawable.right_off);
                    DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                    // The prompt for Medium depends on the model: plain city for isStrict9200Model
                    // without iRAD, the medium sensitivity prompt for iRAD, and city X for all
                    // others.
                    if (DetectorData.isStrict9200Model()&& !DetectorData.isStrictiRAD())
                    {
                        playSoundForSetting(R.raw.voice_city);
                    }
                    else
                    if(DetectorData.isStrictiRAD())
                    {
                    playSoundForSetting(R.raw.medium_sensitivity);
                    }
                    else
                    {
                        playSoundForSetting(R.raw.voice_city_x);
                    }
                }
            }
	}

	/**
	 * Adds the device alert layout over the content as a full-window view rather than as a Dialog.
	 * Its close button only hides it, so tmpView stays attached and onClick can show it again.
	 */
	private void alertDialog() {
		inflater=getLayoutInflater();
		tmpView = inflater.inflate(R.layout.iradardevicealert, null);

		// FILL_PARENT has the same value as MATCH_PARENT, so the overlay covers the whole window.
		getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The activity's findViewById searches the whole window, which now includes the overlay,
		// so the close button is found there.
		alertCloseButton=findViewById(R.id.iradar_alert_close_button);
		alertCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tmpView.setVisibility(View.GONE);
			}
		});
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.i(TAG, "onStop");
	}

	/**
	 * When a map is available, keys get default handling. Otherwise back first closes an open
	 * menu, and if none is open it asks whether to quit or run in the background. ret is true only
	 * when back was handled here, so every other key reaches the default handler.
	 */
	@Override
	public boolean onKeyDown(int code, KeyEvent event)
        {
            boolean ret = false;
            boolean shouldDisplayMapItemInSlideMenu = CobraApplication.sharedInstance().isMapAvailable.get();
            if(shouldDisplayMapItemInSlideMenu)
            {
                ret = super.onKeyDown(code, event);
            }
            else
            {
                if(code==android.view.KeyEvent.KEYCODE_BACK)
                {
                    if(leftSlideMenu != null && leftSlideMenu.menuIsShown)
                    {
                        leftSlideMenu.hide(true,this,1);
                        ret = true;
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.exit_or_background));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.quit),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // Exit is sent through the handler, so it runs on the main
                                        // thread after this dialog callback has returned.
                                        handler.sendEmptyMessage(EXIT_APP_COMPLETELY);
                                    }
                                });

                        builder.setNegativeButton(getString(R.string.background),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        handler.sendEmptyMessage(RUN_IN_BACKGROUND_MODE);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog_alert = builder.create();
                        dialog_alert.show();
                        ret = true;
                    }
                }

                if(!ret)
                {
                    ret = super.onKeyDown(code, event);
                }
            }

            return ret;
        }

	/**
	 * LocalBroadcastManager delivers on the main thread, so every branch here may change views
	 * directly.
	 */
	private BroadcastReceiver localBluetoothReceiver=new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();

            Logger.i(TAG, "Received " + action);

			if(action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) ||
					action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())||
					action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name()))
			{
				// A connection change redraws everything that depends on the device: menu title,
				// mode buttons, battery text, and speed from the last known location.
				refreshSlideMenuTitles();
				setSettings();
				updateBatteryUI();
				updateSpeedAndDirectionUI();
				// If the device has dropped and no timer exists, polling starts so the speed keeps
				// updating once location broadcasts are no longer applied.
				if(!BTData.isDeviceConnected() && timer == null)
				{
					startSpeedPollTimer();
				}

			}
            else if(action.equals(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name()))
            {
                setSettings();
            }
            else if(action.equals(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name()))
            {
                ThreatObject newObj = RadarZoneData.getCurrentRadarZoneThreatObject();
                // A zone change with no current threat object leaves the theme as it was.
                if(newObj != null)
                {
                	updateUIWithNewRadarZoneTheme(newObj.m_ThreatType);
                }
            }
            else if(action.equals(ConstantCodes.CobraInternalMessages.BT_UPDATE_BATTERY.name()))
            {
            	Logger.i(TAG,"Update battery");
                // Repaints only in the no-threat state, because otherwise the same text view shows
                // the threat level, which a voltage update must not overwrite.
                if(speedometerView.getThreatType() == 0)
                {
               	 	Logger.i(TAG,"No threat");
                    Resources resourcesHandler = CobraApplication.getAppContext().getResources();
                    btnMarkLoc.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.report_button_hover_x));
                    ivDashboardImage.setBackgroundDrawable(resourcesHandler.getDrawable(R.drawable.dashboard_green));

                    updateBatteryUI();
                }
            }
            else if(action.equals(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name()))
            {
                // Location broadcasts are used only while connected. When disconnected, the timer
                // poll updates the speed instead. The extra key must match the one
                // the sender uses.
                if(BTData.isDeviceConnected())
                {
                    Location loc = (Location) intent.getParcelableExtra("GPS_LOCATION_EXTRA");
                    if(loc != null) {
                        updateUIOnNewLocationParameters(loc.getSpeed(), loc.getBearing());
                    }
                }
            }
            else if(action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name()))
            {
            	// Finishes only this screen; other screens handle APP_EXIT on their own.
            	finish();
            }
            else if(action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name()))
            {
                boolean shouldDisplayMapItemInSlideMenu = CobraApplication.sharedInstance().isMapAvailable.get();
                // Reads the shared flag again instead of an extra, so the broadcast only signals
                // that the flag changed.
                leftSlideMenu.setMenuItemVisibility(R.id.item_map, shouldDisplayMapItemInSlideMenu);
            }
		}
	};

    private void updateBatteryUI()
    {
        // The voltage text is built first, then replaced by a dashed placeholder unless a device
        // is connected and the model is neither CDR nor isStrict9200Model. For example, a reading
        // of 12.6 shows the car battery label, 12.6 and the volts label in AntiqueWhite, while a
        // disconnected state shows the label and -- in Coral.
        String sTxtCarBattery = getString(R.string.car_battery) + " " + String.valueOf(DetectorData.getBatteryVoltage()) + " " + getString(R.string.volts);

        if(BTData.isDeviceConnected() && !DetectorData.isCDRModel() && !DetectorData.isStrict9200Model())
        {
            txtBatteryOrThreatLevel.setTextColor(getResources().getColor(R.color.AntiqueWhite));
        }
        else
        {
            txtBatteryOrThreatLevel.setTextColor(getResources().getColor(R.color.Coral));
            sTxtCarBattery = getString(R.string.car_battery) + "  --";
        }

        txtBatteryOrThreatLevel.setText(sTxtCarBattery);
    }

    private void updateSpeedAndDirectionUI()
    {
        // A null location leaves speed text, needle and direction as they were.
        Location loc = CobraLocationManager.getInstance().getCurrentLocation();
        if(loc != null)
        {
            updateUIOnNewLocationParameters(loc.getSpeed(), loc.getBearing());
        }
    }

    private void playSoundForSetting(int soundFile){
        // Prompts play only when the stored voice mode matches the voice_phone string, compared
        // without regard to case; any other voice mode plays nothing here.
        String voiceMode = PersistentStoreHelper.getVoiceModeSetting();
        if(voiceMode.equalsIgnoreCase(((CobraApplication)(CobraApplication
                .getAppContext())).getString(R.string.voice_phone))) {
            AlertAudioManager.playSound(1, soundFile, -1);
        }
    }
}
