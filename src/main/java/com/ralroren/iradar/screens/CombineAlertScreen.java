/*
 * Shows one full-screen alert that combines a location-based alert with a radar or laser alert,
 * built from the int and float extras of the intent that starts or re-targets it.
 * getExtraInformationFromIntent copies the extras into fields, and initializeControl (on create or
 * rotation) or onNewIntent then redraws the views from those fields through setImageData,
 * setAlertType and setSoundBtn. The true, false, cancel and sound buttons report the alert, close
 * the screen or send a command packet to the Bluetooth device when one is connected. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, closes the screen on finish
 * or exit messages and keeps the sound icon in step with mute messages.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.ThreatManager.Threat;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.pokemon.Pokemon;
import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.ConstantCodes.AlertParameters;
import com.ralroren.iradar.utils.ConstantCodes.CobraInternalMessages;
import com.ralroren.iradar.utils.LocationBasedUtilityMethods;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance serves a run of alerts: onNewIntent overwrites the fields and redraws in place, so
 * any view a switch branch does not touch keeps its state from the previous alert.
 */
public class CombineAlertScreen extends Activity
{
	private static final String TAG = "CombineAlertScreen";
    private Button imgSpeedWarning = null;
    private Button cancelButton = null;
    private Button soundButton = null;
    private Button btnTrue = null;
	private Button btnFalse = null;
    // Radar
    private int alertType = 0;
    /**
     * Filled from the strength extra; setSignalStrength compares it with the character codes of
     * '0' to '5', not with the integers 0 to 5.
     */
    private int signalStrength = 0;
    
    /**
     * Shown as "<value> GHz" for alert type 65. It is only overwritten when the intent carries the
     * frequency extra, so an older value lasts into later alerts.
     */
    private float alertFrequency = 0;
    /**
     * Read from Location.getSpeed, which Android gives in metres per second;
     * getSpeedInUserSetUnits formats it for display.
     */
    private float currentSpeed = 0;

    // Other
    private CobraApplication mainApp = null;
    
    // Radar
    private RelativeLayout rlAlert = null; 
    private TextView txtAlertTitle = null;
    private TextView txtAlertDetails = null;
    private TextView txtSignalStrength = null;
    private ImageView imgSignalStrength = null;
    private TextView txtLaserBand = null;
    private TextView txtSpeed = null;
    private TextView txtSpeedUnit = null;
    private ImageView imgAlerts = null;
    private ImageView imgCircle = null;
    
	private ImageView imgGPSAlertType;
	private TextView txtGPSAlertType;

	/**
	 * The type selects the setImageData branch, the zone selects the colour (1, 2 or 3) or the
	 * number shown for type 0, and the two qualifiers refine types 64 and 999.
	 */
	private int GPSAlertType, GPSAlertTypeZone, GPSAlertQualifier1, GPSAlertQualifier2;

    /**
     * Set once the screen is closing, so exitAlertScreen sends its cancel broadcast and calls
     * finish at most once per instance; the receiver sets it too when another component ends the
     * alert.
     */
    private boolean mAlertFinished = false;
    /**
     * Local record of the mute state, flipped only by updateSoundBtn; it is never read back from
     * the device.
     */
    private AtomicBoolean mIsMuteOn = new AtomicBoolean(false);
    /**
     * Set after a sound-button tap has already flipped the icon, so the matching MUTE_ALERT_RCVD
     * broadcast can be skipped once instead of flipping it back.
     */
    private boolean mSoundBtnUpdated = false;
    
    /**
     * Inflates the layout, binds every view field, attaches listeners and applies the current
     * alert fields. onConfigurationChanged calls it again after discarding the old views, so every
     * field that points at a view must be bound here.
     */
    private void initializeControl()
    {
        setContentView(R.layout.combine_alert);
        imgGPSAlertType=(ImageView) findViewById(R.id.imgGPSAlertType);
		imgGPSAlertType.setScaleType(ScaleType.CENTER_INSIDE);
		imgGPSAlertType.setVisibility(View.INVISIBLE);
		txtGPSAlertType=(TextView) findViewById(R.id.txtGPSAlertType);
		imgSpeedWarning=(Button) findViewById(R.id.imgSpeedWarning);
		rlAlert = (RelativeLayout)findViewById(R.id.alertTxtRL);
		txtAlertTitle = (TextView)findViewById(R.id.txtAlertTitle);
		txtAlertDetails = (TextView)findViewById(R.id.txtAlertDetails);
		txtSignalStrength  =(TextView)findViewById(R.id.txtSignalStrength);
		imgSignalStrength = (ImageView)findViewById(R.id.imgSignalStrength);
		txtLaserBand = (TextView)findViewById(R.id.txtLaserBand);
        txtSpeed=(TextView) findViewById(R.id.txtSpeed);
		txtSpeedUnit=(TextView) findViewById(R.id.txtUnit);
		imgAlerts = (ImageView)findViewById(R.id.imgAlerts);
		imgCircle = (ImageView)findViewById(R.id.imgCircle);

		txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
    	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
    	
    	// setImageData below makes the icon visible again and, for type 0, hides it, so the value
    	// it sets is the one that stays.
    	if(GPSAlertType == 0)
    	{
    		imgGPSAlertType.setVisibility(View.VISIBLE);
    	}

		cancelButton = (Button)findViewById(R.id.gps_alert_cancel_button);
		cancelButton.setOnClickListener(buttonListener);

		soundButton = (Button)findViewById(R.id.btnSound);
		soundButton.setOnClickListener(buttonListener);

		btnTrue = (Button)findViewById(R.id.btnTrue);
		btnFalse = (Button)findViewById(R.id.btnFalse);
		// Fixed backgrounds for the report buttons, loaded through the application context rather
		// than the activity.
		btnTrue.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.real_hover_x_alert));
		btnFalse.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.falseicon_hover_x_alert));

		btnTrue.setOnClickListener(buttonListener);
		btnFalse.setOnClickListener(buttonListener);

		// These calls only read fields, so the intent must already be parsed when
		// initializeControl runs.
		setImageData();
        setAlertType();
        setSoundBtn();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	// Releases the old view tree before inflating a fresh one; the alert fields survive in the
    	// instance, so the rebuilt screen shows the same alert after rotation.
    	MemoryCleanup.unbinreferences(this, R.id.combineAlertRootView);
    	initializeControl();
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // Must come before initializeControl, which reads the alert fields to fill the views.
        getExtraInformationFromIntent( intent );
        
    	// Uses the latest fix from CobraLocationManager; the returned Location is dereferenced
    	// directly.
    	currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
        
        mainApp = (CobraApplication)CobraApplication.getAppContext();
        initializeControl();
        
        // Three of these actions close the screen and MUTE_ALERT_RCVD only updates the sound icon;
        // see mReceiver.
        IntentFilter intFilter = new IntentFilter(CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
        intFilter.addAction(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        intFilter.addAction(CobraInternalMessages.APP_EXIT.name());
        intFilter.addAction(CobraInternalMessages.MUTE_ALERT_RCVD.name());
        // Registered on the application context; onDestroy unregisters through the same mainApp.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intFilter);
    }//end OnCreate()
    
    @Override
    protected void onDestroy()
    {
    	Logger.i(TAG, "onDestroy");
    	super.onDestroy();
    	MemoryCleanup.unbinreferences(this, R.id.combineAlertRootView);
    	System.gc();
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back goes through exitAlertScreen so the cancel broadcast is sent; the key is then still
    	// passed to the superclass.
    	if (keyCode==KeyEvent.KEYCODE_BACK)
		{
    		exitAlertScreen();
		}
		return super.onKeyDown(keyCode, event);
    }
    

    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        // A new alert reaches the running screen here: fields and speed are refreshed and the
        // views are redrawn without inflating the layout again.
        getExtraInformationFromIntent( intent );
    	currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();

    	setImageData();
        setAlertType();
        setSoundBtn();
    }// end onNewIntent()

    @Override
    protected void onPause()
    {
    	super.onPause();
    	// mainApp is set in onCreate; the check keeps these calls from running before it exists.
    	if(mainApp != null)
    	{
    		mainApp.setAppInBackground();
    		// Paired with registerDisableAutoLock in onResume, so the lock is only held while the
    		// screen is in the foreground.
    		WakeLockManager.getInstance().unRegisterDisableAutoLock(); 
    	}
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	if(mainApp != null)
    	{
    		mainApp.setAppInForeground();
    		WakeLockManager.getInstance().registerDisableAutoLock();
    	}
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();
        // Send a screen view.
        EasyTracker.getInstance().activityStart(this);
    }// end onStart()
    
    @Override
    protected void onStop() 
    {
        super.onStop();
        // Stop the analytics tracking.
        EasyTracker.getInstance().activityStop(this);
    }// end onStop()

    /**
     * Maps alertType to the radar area. Types 65, 75, 85 and 88 show the title and call
     * setSignalStrength, which is the only place rlAlert is made visible. Types 80, 86 and 98 set
     * a title but hide the strength. Most other listed types hide rlAlert and show an icon with a
     * label in txtLaserBand. An unlisted value changes nothing.
     */
    private void setAlertType( )
    {
        switch( alertType )
        {
        case 65:
        	txtAlertDetails.setVisibility(View.VISIBLE);
        	txtAlertTitle.setText(getString(R.string.ka_alert));
        	// Zero leaves the details text as it was; for example 34.7f is shown as "34.7 GHz".
        	if( alertFrequency != 0 )
        	{
                txtAlertDetails.setText( Float.toString( alertFrequency ) + " GHz" );
        	}

        	imgAlerts.setVisibility(View.GONE);
        	txtLaserBand.setText("");
        	setSignalStrength();
        	break;
        case 75:
        	txtAlertTitle.setText(getString(R.string.k_alert));
        	txtAlertDetails.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.GONE);
        	txtLaserBand.setText("");
        	setSignalStrength();
            break;
        case 80:
        	txtAlertTitle.setText(getString(R.string.pop_alert));
        	txtAlertDetails.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.GONE);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText("");
            break;
        case 85:
        	txtAlertTitle.setText(getString(R.string.ku_alert));
        	txtAlertDetails.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.GONE);
        	txtLaserBand.setText("");
        	setSignalStrength();
            break;
        case 98:
        	txtAlertTitle.setText(getString(R.string.spector_alert));
        	txtAlertDetails.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.GONE);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText("");
            break;
        // With no radar alert only the strength display is cleared; title and icon keep their
        // previous state.
        case 0:
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
        	break;
        // Laser-style alerts all follow this pattern: hide the text block, show the icon and put
        // the alert name in txtLaserBand.
        case 83:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.lisd_alert));
            break;
        case 79:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.rh_green);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.road_hazard_2));
            break;
        case 66:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.prolaser_alert));
            break;
        case 76:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.laser_alert));
            break;
        case 82:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.rr_green);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.train_approaching_2));
            break;
        case 81:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.stalker_alert));
            break;
        case 69:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.ev_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.emergency_vehicle_2));
            break;
        // Unlike the branches around it, this one leaves the signal image and the band label as
        // they were.
        case 87:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.vw_r);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
            break;
        case 88:
        	txtAlertTitle.setText(getString(R.string.x_alert));
        	txtAlertDetails.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.GONE);
        	txtLaserBand.setText("");
        	setSignalStrength();
            break;
        case 86:
        	txtAlertTitle.setText(getString(R.string.vg2_alert));
        	txtAlertDetails.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.GONE);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
        	txtLaserBand.setText("");
            break;
        case 77:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
        	txtLaserBand.setText(getString(R.string.amata_alert));
            break;
        case 73:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.twentytwenty_alert));
    		break;
        case 115:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.K_Pulse));
    		break;
        case 71:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.prolaser_III_alert));
    		break;
        case 74:
        	rlAlert.setVisibility(View.GONE);
        	imgAlerts.setVisibility(View.VISIBLE);
        	imgAlerts.setBackgroundResource(R.drawable.laser_g);
          	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
    		txtLaserBand.setText(getString(R.string.ultralyte_alert));
    		break;
    		
        }
    }
    
    /**
     * Maps GPSAlertType to the location alert label, icon and speed. The types fall into groups:
     * speed warning, photo enforcement, caution area, speed trap, user-reported location and the
     * 999 branch. The icon is made visible first so each group only has to hide it if needed. An
     * unlisted type leaves it visible with the previous text and image.
     */
    private void setImageData()
    {
    	imgGPSAlertType.setVisibility(View.VISIBLE);
    	switch(GPSAlertType)
    	{
    	case 0:
    		imgSpeedWarning.setBackgroundResource(R.drawable.gps_alert_speed_warning_red);
    		imgSpeedWarning.setVisibility(View.VISIBLE);
    		// The zone value is drawn as the button text, so zone 45 shows "45" on the red
    		// speed-warning background.
    		imgSpeedWarning.setText(""+GPSAlertTypeZone);
    		txtGPSAlertType.setText(getString(R.string.gps_alert_speed_warning_2));
       		imgGPSAlertType.setVisibility(View.GONE);
    		break;
    	case 1:
    	case 2:
    	case 3:
    	case 15:
    	case 16:
    	case 22:
    	case 24:
    		txtGPSAlertType.setText(getString(R.string.gps_alert_photo_enforce_2));
        	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
    		// Zone 1, 2 or 3 picks the green, orange or red icon; any other zone keeps the
    		// drawable from the last alert.
    		if(GPSAlertTypeZone == 1)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_green);
    			
    		}
    		else if(GPSAlertTypeZone == 2)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_orange);
    		}
    		else if(GPSAlertTypeZone == 3)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_red);
    		}
    		break;
    	case 4:
    	case 5:
    	case 6:
    	case 7:
    	case 8:
    	case 9:
    	case 12:
    	case 14:
    	case 17:
    	case 18:
    	case 19:
    	case 20:
    	case 21:
    	case 23:
    	case 25:
    	case 26:
    	case 27:
    		txtGPSAlertType.setText(getString(R.string.gps_alert_caution_area_2));
        	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
    		if(GPSAlertTypeZone == 1)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_caution_area_green);
    			
    		}
    		else if(GPSAlertTypeZone == 2)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_caution_area_orange);
    		}
    		else if(GPSAlertTypeZone == 3)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_caution_area_red);
    		}
    		break;
    	case 10:
    	case 11:
    	case 13:
    	case 28:
    		txtGPSAlertType.setText(getString(R.string.gps_alert_speed_trap_2));
        	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
    		if(GPSAlertTypeZone == 1)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_speed_trap_green);
    			
    		}
    		else if(GPSAlertTypeZone == 2)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_speed_trap_orange);
    		}
    		else if(GPSAlertTypeZone == 3)
    		{
    			imgGPSAlertType.setImageResource(R.drawable.gps_alert_speed_trap_red);
    		}
    		break;
    	case 64:
    		txtGPSAlertType.setText(getString(R.string.gps_alert_user_location_2));
        	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
        	
        	// Qualifier 1 picks the kind of user report: 1 live police, 3 caution area, 2 camera
        	// (refined by qualifier 2), 999 Pokemon.
        	if(GPSAlertQualifier1 == 1)
        	{
    			txtGPSAlertType.setText(getString(R.string.gps_alert_live_police_2));
        		imgGPSAlertType.setImageResource(R.drawable.police_icon_blue);
        	}
        	else if(GPSAlertQualifier1 == 3)
        	{
    			txtGPSAlertType.setText(getString(R.string.gps_alert_caution_area_2));
        		imgGPSAlertType.setImageResource(R.drawable.caution_icon_blue);
        	}
        	else if(GPSAlertQualifier1 == 2)
        	{
        		if(GPSAlertQualifier2 == 1)
        		{
            		txtGPSAlertType.setText(getString(R.string.gps_alert_red_light_camera_2));
            		imgGPSAlertType.setImageResource(R.drawable.photo_icon_blue);
        		}
        		else if(GPSAlertQualifier2 == 2)
        		{
            		txtGPSAlertType.setText(getString(R.string.gps_alert_speed_camera_2));
            		imgGPSAlertType.setImageResource(R.drawable.speed_icon_blue);
        		}
        		else
        		{
            		txtGPSAlertType.setText(getString(R.string.gps_alert_speed_camera_2));
            		imgGPSAlertType.setImageResource(R.drawable.speed_icon_blue);
        		}
        	}
        	else if(GPSAlertQualifier1 == 999)
        	{
        		// Under type 64 the Pokemon id comes from qualifier 2; the result of getPokemon is
        		// dereferenced without a check.
        		Pokemon p = PokemonManager.getInstance().getPokemon(GPSAlertQualifier2);
        		txtGPSAlertType.setText("Pokemon");
        		imgGPSAlertType.setImageResource(p.getIconRid());
        	}
    		break;
    	case 999:
    	{
        	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
    		// Under type 999 the id comes from qualifier 1 instead.
    		Pokemon p = PokemonManager.getInstance().getPokemon(GPSAlertQualifier1);
    		txtGPSAlertType.setText("Pokemon");
    		imgGPSAlertType.setImageResource(p.getIconRid());
    		break;
    	}
    	}
    	
    }
    
    /**
     * Makes the radar block and the strength text visible, then picks the bar image and digit from
     * signalStrength. A value outside '0' to '5' hides the text again, so for example an extra of
     * 3 shows nothing, while the code of '3' (51) shows strength_3 and "3".
     */
    private void setSignalStrength()
    {
    	txtSignalStrength.setVisibility(View.VISIBLE);
    	rlAlert.setVisibility(View.VISIBLE);
        switch( signalStrength )
        {
        // The cases are char literals, so they match the int values of the digit characters.
        case '0':
        	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setText("0");
        	break;
        case '1':
        	imgSignalStrength.setBackgroundResource(R.drawable.strength_1);
        	txtSignalStrength.setText("1");
            break;
        case '2':
        	imgSignalStrength.setBackgroundResource(R.drawable.strength_2);
        	txtSignalStrength.setText("2");
            break;
        case '3':
        	imgSignalStrength.setBackgroundResource(R.drawable.strength_3);
        	txtSignalStrength.setText("3");
            break;
        case '4':
        	imgSignalStrength.setBackgroundResource(R.drawable.strength_4);
        	txtSignalStrength.setText("4");
            break;
        case '5':
        	imgSignalStrength.setBackgroundResource(R.drawable.strength_5);
        	txtSignalStrength.setText("5");
            break;
        default:
        	imgSignalStrength.setBackgroundDrawable(null);
        	txtSignalStrength.setVisibility(View.INVISIBLE);
        	break;
    	}
    }
        
    
    /**
     * Copies every alert parameter from the intent extras into fields. The intent must carry an
     * extras bundle. Bundle.getInt returns 0 for a missing key, so an alert without LBA data lands
     * in the type 0 branch of setImageData and one without radar data lands in case 0 of
     * setAlertType.
     */
    private void getExtraInformationFromIntent( Intent intent )
    {
        Bundle intentExtras = intent.getExtras();
        GPSAlertType=intentExtras.getInt(AlertParameters.LBA_ALERT_TYPE.name());
        GPSAlertTypeZone=intentExtras.getInt(AlertParameters.LBA_ALERT_ZONE.name());
    	GPSAlertQualifier1=intentExtras.getInt(AlertParameters.THREAT_QUALIFIER_1.name());
       	GPSAlertQualifier2=intentExtras.getInt(AlertParameters.THREAT_QUALIFIER_2.name());
       	alertType = intentExtras.getInt(AlertParameters.RADAR_ALERT_TYPE.name());
       	signalStrength = intentExtras.getInt(AlertParameters.RADAR_ALERT_STRENGTH.name()); 
       	// Only the frequency is optional; without this check a missing key would reset the stored
       	// frequency to 0.
       	if(intent.hasExtra(AlertParameters.RADAR_ALERT_FREQUENCY.name()))
   		{
   			alertFrequency = intentExtras.getFloat(AlertParameters.RADAR_ALERT_FREQUENCY.name());
   		}
    }
    
	/**
	 * Tells listeners to cancel both alerts and closes the screen. mAlertFinished makes a repeated
	 * call, for example back right after cancel, do nothing.
	 */
	private void exitAlertScreen()
	{
		if( !mAlertFinished )
		{
			mAlertFinished = true;
			Intent intent = new Intent(CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name());
			LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
			finish();
		}
	}
	
	/**
	 * One listener for all four buttons, told apart by comparing the view with the bound fields.
	 * Because initializeControl rebinds these fields, the comparison still works after a rotation.
	 */
	private OnClickListener buttonListener = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			if( v == btnTrue )
			{
				Threat.UpdateRadarValidity(68);
				
				Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
				// The current position is passed as both coordinate pairs of the report; the
				// remaining arguments are fixed values.
				TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 64, 1, 0, 0, 0, 1, 2);
				imgCircle.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.alert_circle_red));
			}
			else if( v == btnFalse )
			{
				Toast.makeText(CombineAlertScreen.this, getString(R.string.user_report_accepted), Toast.LENGTH_SHORT).show();
				Threat.UpdateRadarValidity(67);
				imgCircle.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.alert_circle_blue));
				
				// The device is only written to when BTData reports a connection; without one the
				// false report still updates the circle and the validity.
				if(BTData.isDeviceConnected())
				{
					byte[] mutePacket = PacketProcessing.constructCommandModePacket(77, 0);
					BTManager.getInstance().write(mutePacket);
				}
			}//end if alert falsely reported
			else if( v == cancelButton )
			{
				exitAlertScreen();
			}
			else if( v == soundButton )
			{
				// The icon only flips when the packet is sent, so without a connection a tap does
				// nothing.
				if(BTData.isDeviceConnected())
				{
					byte[] mutePacket = PacketProcessing.constructCommandModePacket(77, 0);
					BTManager.getInstance().write(mutePacket);
					updateSoundBtn();
					mSoundBtnUpdated = true;
				}
				
			}
		}
	};
	
	/**
	 * Flips mIsMuteOn and shows the icon for the new state: true becomes false with sound_on,
	 * false becomes true with sound_mute.
	 */
	private void updateSoundBtn()
	{
		if(mIsMuteOn.get())
		{
			soundButton.setBackgroundResource(R.drawable.sound_on);
			mIsMuteOn.set(false);
		}
		else
		{
			soundButton.setBackgroundResource(R.drawable.sound_mute);
			mIsMuteOn.set(true);
		}
	}
	
	/**
	 * Shows the icon for the stored state without changing it; with no connection the button keeps
	 * whatever background it already has.
	 */
	private void setSoundBtn()
	{
		if(BTData.isDeviceConnected())
		{
			if(mIsMuteOn.get())
			{
				soundButton.setBackgroundResource(R.drawable.sound_mute);
			}
			else
			{
				soundButton.setBackgroundResource(R.drawable.sound_on);
			}
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A mute message flips the icon unless a sound-button tap already did, in which case
			// the flag is cleared so the next unprompted mute flips it again.
			if (action.equals(ConstantCodes.CobraInternalMessages.MUTE_ALERT_RCVD.name()))
			{
				if(BTData.isDeviceConnected())
				{
					// skip the toggle already done by the sound button
					if(mSoundBtnUpdated)
					{
						mSoundBtnUpdated = false;
					}
					else
					{
						updateSoundBtn();
					}
						
				}
			}
			else
			{
				// Any other registered action closes the screen without sending the cancel
				// broadcast; setting the flag keeps a later back press from sending it.
				mAlertFinished = true;
				finish();
			}
		}
	};

}
