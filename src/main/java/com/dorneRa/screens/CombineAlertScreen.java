/*
 * Displays a combined alert that joins a location-based alert (camera, speed trap, caution zone,
 * user report) with a radar or laser alert, using values read from the launching intent. onCreate
 * and onNewIntent both copy the intent extras into fields, and then setImageData, setAlertType and
 * setSoundBtn turn those fields into view states. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, closes the screen on finish or exit messages and keeps
 * the sound icon in step with mute messages. The cancel and back actions broadcast a request to
 * cancel both alerts, at most once per instance. The true, false and sound buttons report back to
 * the server or to the connected Bluetooth device.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.concurrent.atomic.AtomicBoolean;

public class CombineAlertScreen extends Activity 
{
	private static final String TAG = "CombineAlertScreen";
	private ImageView imgGPSAlertType;   //region AlertType Image
    private TextView txtGPSAlertType;
    private Button imgSpeedWarning = null;
    private Button cancelButton = null;
    
    // D3 View
    private Button soundButton = null, btnTrue = null, btnFalse = null;
    /**
     * Both codes come from the intent extras. alertType selects a branch in setAlertType, and
     * signalStrength selects a branch in setSignalStrength. Each is 0 when the extra is absent.
     */
    private int alertType = 0, signalStrength = 0;
    /**
     * alertFrequency is 0 when the intent carries no frequency extra, and then the Ka branch
     * leaves the details text unchanged. currentSpeed holds Location.getSpeed(), which is in
     * metres per second, and is converted only for display.
     */
    private float alertFrequency = 0, currentSpeed = 0;
    /**
     * These values are filled by getExtraInformationFromIntent. GPSAlertType picks the icon
     * family, GPSAlertTypeZone picks its colour (1, 2 or 3) or the number shown on the speed
     * warning, and the two qualifiers are read only for type 64.
     */
    private int GPSAlertType, GPSAlertTypeZone, GPSAlertQualifier1, GPSAlertQualifier2;
    private CobraApplication mainApp = null;
    private RelativeLayout rlAlert = null;
    private TextView txtAlertTitle = null, txtAlertDetails = null, txtSignalStrength = null,
    		txtLaserBand = null, txtSpeed = null, txtSpeedUnit = null;
    private ImageView imgSignalStrength = null, imgAlerts = null;
    private ImageView imgCircle = null;
    /**
     * mAlertFinished is set before finish() so that exitAlertScreen broadcasts the cancel request
     * only once. A close that the receiver already handled therefore does not echo a cancel back.
     */
    private boolean mAlertFinished = false;
    /**
     * mIsMuteOn records which sound icon is shown. It is kept across onNewIntent and configuration
     * changes, so setSoundBtn can redraw the same state.
     */
    private AtomicBoolean mIsMuteOn = new AtomicBoolean(false);
    /**
     * mSoundBtnUpdated is set when a tap has already toggled the icon locally, so the matching
     * mute broadcast that follows is consumed instead of toggling the icon a second time.
     */
    private boolean mSoundBtnUpdated = false;
    
    /**
     * Inflates the layout and binds every view field. It must finish before setImageData,
     * setAlertType and setSoundBtn run, because those methods use the fields without null checks.
     * It is also re-run after a configuration change, and then it redraws from the field values
     * already loaded.
     */
    private void initializeControl()
    {
        setContentView(R.layout.combine_alert);
        // Load image data
        imgGPSAlertType = findViewById(R.id.imgGPSAlertType);
        imgGPSAlertType.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgGPSAlertType.setVisibility(View.INVISIBLE);
        txtGPSAlertType = findViewById(R.id.txtGPSAlertType);
        imgSpeedWarning = findViewById(R.id.imgSpeedWarning);
        
        // D3
        rlAlert = findViewById(R.id.alertTxtRL);
        txtAlertTitle = findViewById(R.id.txtAlertTitle);
        txtAlertDetails = findViewById(R.id.txtAlertDetails);
        txtSignalStrength = findViewById(R.id.txtSignalStrength);
        imgSignalStrength = findViewById(R.id.imgSignalStrength);
        txtLaserBand = findViewById(R.id.txtLaserBand);
        txtSpeed = findViewById(R.id.txtSpeed);
        txtSpeedUnit = findViewById(R.id.txtUnit);
        imgAlerts = findViewById(R.id.imgAlerts);
        imgCircle = findViewById(R.id.imgCircle);
        
        // The speed is set here as well as in most setImageData branches, so that type 0 and
        // unlisted types still show a value. The helper converts metres per second into the unit
        // the user has stored.
        txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
        
        if (GPSAlertType == 0)
        {
				imgGPSAlertType.setVisibility(View.VISIBLE);
        }
        cancelButton = findViewById(R.id.gps_alert_cancel_button);
        cancelButton.setOnClickListener(buttonListener);
        
        // D3
        soundButton = findViewById(R.id.btnSound);
        soundButton.setOnClickListener(buttonListener);
        btnTrue = findViewById(R.id.btnTrue);
        btnFalse = findViewById(R.id.btnFalse);
        btnTrue.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.real_hover_x_alert));
        btnFalse.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.falseicon_hover_x_alert));
        btnTrue.setOnClickListener(buttonListener);
        btnFalse.setOnClickListener(buttonListener);
        
        // The order matters: setImageData first makes the GPS icon visible and may then hide it
        // again for type 0.
        setImageData();
        setAlertType();
        setSoundBtn();
    }

	/**
	 * Unbinds references under the old root view and then calls initializeControl, which calls
	 * setContentView again. Alert data, frequency and mute state live in fields, so the new layout
	 * shows the same alert.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rebuild the layout for the new configuration
		MemoryCleanup.unbinreferences(this, R.id.combineAlertRootView);
		initializeControl();
	}
	
	/**
	 * The extras must be read before initializeControl, because the view setup branches on them.
	 * The receiver is registered on the same LocalBroadcastManager instance that onDestroy
	 * unregisters from.
	 */
	@Override
	protected void onCreate(Bundle p_savedInstanceState) 
	{
		super.onCreate(p_savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getExtraInformationFromIntent(getIntent());
    	currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
    	mainApp = (CobraApplication) CobraApplication.getAppContext();
    	initializeControl();
    	
		// FINISH_LBA_ALERT_DISPLAY, FINISH_RADAR_ALERT_DISPLAY and APP_EXIT all reach the
		// receiver's else branch and close the screen. MUTE_ALERT_RCVD only updates the sound
		// icon.
		IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
		
		// Register the intent to receive when application exits
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.MUTE_ALERT_RCVD.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() 
	{
        Logger.i(TAG, "onDestroy");
        super.onDestroy();
        
        MemoryCleanup.unbinreferences(this, R.id.combineAlertRootView);
	    System.gc(); 
	    
        // This unregisters the receiver added in onCreate. mainApp is the same application context
        // used for registration.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
	}

	/**
	 * One listener serves all four buttons and tells them apart by reference comparison with the
	 * bound fields. After a configuration change the fields point at the new views, so the
	 * comparison still matches.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The true button confirms the alert. It updates the threat validity, sends a threat
			// vector report whose start and end position are both the current latitude and
			// longitude along with alertFrequency, and turns the circle red.
			if(v == btnTrue)
			{
				// Code for True
				Threat.UpdateRadarValidity(68);
		        // Send threat vector 
        		Location location = CobraLocationManager.getInstance().getCurrentLocation();
        		TLTServerHelper.getInstance().ThreatVectorReport(location.getLatitude(),location.getLongitude(),location.getLatitude(),location.getLongitude(),64, 1, 0, 0, 0, 1, 2, alertFrequency, 0,"Android");
		        imgCircle.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.alert_circle_red));
			}
			else if(v == btnFalse)
			{
				// Code for False
				Toast.makeText(CombineAlertScreen.this, getString(R.string.user_report_accepted), Toast.LENGTH_SHORT).show();
		        Threat.UpdateRadarValidity(67);
		        imgCircle.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.alert_circle_blue));
		        if (BTData.isDeviceConnected())
					{
						byte[] cmd = PacketProcessing.constructCommandModePacket(77,0);
	        		BTManager.getInstance().write(cmd);
					}
			}
			else if(v == cancelButton)
			{
				exitAlertScreen();
		    }
			else if(v == soundButton)
			{
				// code for mute or unmute
				if (BTData.isDeviceConnected())
				{
					byte[] cmd = PacketProcessing.constructCommandModePacket(77,0);
	        		BTManager.getInstance().write(cmd);
	        		updateSoundBtn();
	        		mSoundBtnUpdated = true;
				}
			}
		}
	};
    
	/**
	 * Handles the local broadcasts chosen in onCreate. The receiver runs on the main thread, so
	 * the view updates here need no extra dispatch.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // The icon changes only while a device is connected. If a local tap has just toggled
            // it, the flag is cleared, and this broadcast counts as the echo of that tap.
            if (intent.getAction().equals(ConstantCodes.CobraInternalMessages.MUTE_ALERT_RCVD.name()))
            {
            	if (BTData.isDeviceConnected())
            	{
            		if (mSoundBtnUpdated == true)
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
        		// mAlertFinished is set before finish() so that a later back or cancel press does
        		// not send CANCEL_BOTH_LBA_AND_RADAR_ALERT for an alert that was already closed
        		// elsewhere.
        		mAlertFinished = true;
            	finish();
            }
            
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Back runs the same exit path as the cancel button, and the result of super is still
    	// returned, so default key handling continues.
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		exitAlertScreen();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * A new alert delivered to this running instance re-reads the extras and speed and refreshes
     * the views without inflating them again. The mute state carries over from the earlier alert.
     */
    @Override
    protected void onNewIntent(Intent p_intent) 
    {
        super.onNewIntent(p_intent);
	    getExtraInformationFromIntent(p_intent);
	    currentSpeed = CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
        setImageData();
        setAlertType();
        setSoundBtn();
    }
    
    /**
     * The mainApp check covers the case where onCreate did not set it. This call is paired with
     * onResume, which marks the app as foreground and registers the disable-auto-lock request
     * again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (mainApp != null)
        {
        	mainApp.setAppInBackground();
        	WakeLockManager.getInstance().unRegisterDisableAutoLock();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (mainApp != null)
        {
        	mainApp.setAppInForeground();
        	WakeLockManager.getInstance().registerDisableAutoLock();
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * Each listed radar or laser code sets the title text, the visibility of the text block or the
     * alert image, and the signal display. Codes not listed leave the views as they were.
     */
    private void setAlertType()
    {
    	switch (alertType)
    	{
    		// Code 0 only hides the signal strength display. The titles and images from an earlier
    		// alert stay as they are.
    		case 0:
    		{
        		imgSignalStrength.setBackgroundDrawable(null);
        		txtSignalStrength.setVisibility(View.INVISIBLE);
        		break;
    		}
    		case 65:
        	{	// Ka band, shows the frequency when known
    	        txtAlertDetails.setVisibility(View.VISIBLE);
    	        rlAlert.setVisibility(View.VISIBLE);
        		txtAlertTitle.setText(getString(R.string.ka_alert));
        		// The frequency is divided by 1000 for display. For example, 34700 becomes "34.7
        		// GHz". When the frequency is 0 the details text is not changed.
        		if (alertFrequency != 0)
        		{
        			txtAlertDetails.setText(Float.toString(alertFrequency / 1000) + " GHz");
        		}
        		imgAlerts.setVisibility(View.GONE);
        		txtLaserBand.setText("");
        		setSignalStrength();
        		break;
        	}
	    	case 75:
	    	{	// Using 1-5 code...
	    		txtAlertTitle.setText(getString(R.string.k_alert));
	    		rlAlert.setVisibility(View.VISIBLE);
		        txtAlertDetails.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.GONE);
	    		txtLaserBand.setText("");
	    		setSignalStrength();
	    		break;
	    	}
	    	case 80:
	    	{
	    		txtAlertTitle.setText(getString(R.string.pop_alert));
	    		rlAlert.setVisibility(View.VISIBLE);
		        txtAlertDetails.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.GONE);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText("");
	    		break;
	    	}
	    	case 88:
	    	{	// Using 1-5 code...
	    		txtAlertTitle.setText(getString(R.string.x_alert));
	    		rlAlert.setVisibility(View.VISIBLE);
		        txtAlertDetails.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.GONE);
	    		txtLaserBand.setText("");
	    		setSignalStrength();
	    		break;
	    	}
	    	case 85:
	    	{	// Using 1-5 code...
	    		txtAlertTitle.setText(getString(R.string.ku_alert));
	    		rlAlert.setVisibility(View.VISIBLE);
		        txtAlertDetails.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.GONE);
	    		txtLaserBand.setText("");
	    		setSignalStrength();
	    		break;
	    	}
	    	case 86:
	    	{
	    		txtAlertTitle.setText(getString(R.string.vg2_alert));
	    		rlAlert.setVisibility(View.VISIBLE);
		        txtAlertDetails.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.GONE);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText("");
	    		break;
	    	}
	    	// This branch and the other image-only branches hide the text block and show imgAlerts
	    	// with a background and band label instead. The signal strength is cleared because
	    	// these alerts do not show it.
	    	case 115:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.K_Pulse));
	    		break;
	    	}
	    	case 98:
	    	{
	    		txtAlertTitle.setText(getString(R.string.spector_alert));
	    		rlAlert.setVisibility(View.VISIBLE);
		        txtAlertDetails.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.GONE);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText("");
	    		break;
	    	}
	    	case 66:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.prolaser_alert));
	    		break;
	    	}
	    	case 71:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.prolaser_III_alert));
	    		break;
	    	}
	    	case 83:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.lisd_alert));
	    		break;
	    	}
	    	case 77:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.amata_alert));
	    		break;
	    	}
	    	case 81:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.stalker_alert));
	    		break;
	    	}
	    	case 74:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.ultralyte_alert));
	    		break;
	    	}
	    	case 73:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.twentytwenty_alert));
	    		break;
	    	}
	    	case 76:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.laser_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.laser_alert));
	    		break;
	    	}
	    	case 82:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.rr_green);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		break;
	    	}
	    	// Unlike its neighbours, this branch hides the strength text but does not clear the
	    	// strength image.
	    	case 87:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.vw_r);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		break;
	    	}
	    	case 79:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.rh_green);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		txtLaserBand.setText(getString(R.string.road_hazard_2));
	    		break;
	    	}
	    	case 69:
	    	{
	    		rlAlert.setVisibility(View.GONE);
	    		imgAlerts.setVisibility(View.VISIBLE);
	    		imgAlerts.setBackgroundResource(R.drawable.ev_g);
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		break;
	    	}	    
    	}
    }
    
    
    /**
     * Chooses the GPS alert icon from GPSAlertType and colours it by GPSAlertTypeZone. The icon is
     * made visible first, and only type 0 hides it again.
     */
    private void setImageData() {

        // Show the GPS alert icon
        imgGPSAlertType.setVisibility(View.VISIBLE);

        switch (GPSAlertType) {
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
        {
        	
        	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
	    	// Only zones 1, 2 and 3 have a colour. Any other zone value leaves the previous image
	    	// in place.
	    	if (GPSAlertTypeZone == 1) {
	    		imgGPSAlertType.setImageResource(R.drawable.gps_alert_caution_area_green);
	    	} else if (GPSAlertTypeZone == 2) {
	    		imgGPSAlertType.setImageResource(R.drawable.gps_alert_caution_area_orange);
	    	} else if (GPSAlertTypeZone == 3) {
	    		imgGPSAlertType.setImageResource(R.drawable.gps_alert_caution_area_red);
	    	}
        	break;
        
        }   
        case 1:
        case 2:
        case 3:
        case 16:
        case 24:
        {
	    	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
	    	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
	    	
	    	if (GPSAlertTypeZone == 1) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_green);
        	} else if (GPSAlertTypeZone == 2) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_orange);
        	} else if (GPSAlertTypeZone == 3) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_red);
        	}
        	break;
        }
    	
        // Types 15 and 22 use the same photo enforcement icons as the group above.
        case 15:
        case 22:
        {
	    	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
	    	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
	    	if (GPSAlertTypeZone == 1) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_green);
        	} else if (GPSAlertTypeZone == 2) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_orange);
        	} else if (GPSAlertTypeZone == 3) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_photo_enforce_red);
        	}
        	break;
        
        }
        
        case 10:
        case 11:
        case 13:
        case 28:
        {
	    	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
	    	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
	    	
	    	if (GPSAlertTypeZone == 1) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_speed_trap_green);
        	} else if (GPSAlertTypeZone == 2) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_speed_trap_orange);
        	} else if (GPSAlertTypeZone == 3) {
        		imgGPSAlertType.setImageResource(R.drawable.gps_alert_speed_trap_red);
        	}
        	break;
        
        }       
        
        // Type 0 replaces the icon with the speed warning button and shows the zone value as its
        // text. For example, zone 65 is shown as "65".
        case 0:
        {
        	imgSpeedWarning.setBackgroundResource(R.drawable.gps_alert_speed_warning_red);
        	imgSpeedWarning.setVisibility(View.VISIBLE);
        	imgSpeedWarning.setText(""+GPSAlertTypeZone);
        	imgGPSAlertType.setVisibility(View.GONE);
        	break;
        
        }

        case 29:
        case 30:
        {
        	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
        	imgGPSAlertType.setImageResource(R.drawable.icon_defender_airpatrol);
        	break;
        
        }
        

        case 31:
        case 32:
        {
        	txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
        	txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
        	imgGPSAlertType.setImageResource(R.drawable.icon_defender_avg_speed_zone);
        	break;
        
        }
          // Type 64 is a user report. Qualifier 1 picks police, camera or caution, and qualifier 2
          // picks the subtype. Combinations not listed keep the previous icon and text.
          case 64:
         {
				txtSpeed.setText(LocationBasedUtilityMethods.getSpeedInUserSetUnits(currentSpeed));
				txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits());
				
				if(GPSAlertQualifier1 == 1)//User Reported Data
				{
					if(GPSAlertQualifier2 == 0 || GPSAlertQualifier2 == 1)//Police
					{
						txtGPSAlertType.setText(getString(R.string.gps_alert_stationary_cop));// icon changes to blue image with red circle
						imgGPSAlertType.setImageResource(R.drawable.ic_map_marker_userreported_police_blue_red);
						
					}
					else if(GPSAlertQualifier2 == 2)//Moving Police
					{
						txtGPSAlertType.setText(getString(R.string.gps_alert_moving_cop));// icon changes to blue image with red circle
						imgGPSAlertType.setImageResource(R.drawable.ic_map_marker_userreported_movingcop_blue_red);
					}
					
				}
				else if(GPSAlertQualifier1 == 2)//Camera
				{
					if(GPSAlertQualifier2 == 1)//Red Light Camera Only
					{
						imgGPSAlertType.setImageResource(R.drawable.ic_map_marker_userreported_redlight_blue_red);
					}				
					else if(GPSAlertQualifier2 == 2)//Speed Camera Only
					{
						imgGPSAlertType.setImageResource(R.drawable.ic_map_marker_speed_camera_blue_red);
						
					}
					else if(GPSAlertQualifier2 == 3)//Mobile Camera 
					{
						txtGPSAlertType.setText(getString(R.string.gps_alert_mobile_camera));// icon changes to blue image with red circle
						imgGPSAlertType.setImageResource(R.drawable.ic_map_mobile_camera_red_blue);

					}	
			
				}
				else if(GPSAlertQualifier1 == 3)//Caution
				{
					
					imgGPSAlertType.setImageResource(R.drawable.caution_icon_blue);
					
				}
		    		        
		        break;
	        
	        }
       
        // Unlisted types leave the icon visible with whatever image it already had.
        default:
        {
        	
        	break;
        
        }
    }
}  
    
    /**
     * Makes the strength text visible, and then each code from 48 to 53 shows the digit 0 to 5
     * with its bar image. Code 48 shows "0" with no image, and any other code hides the strength
     * display again.
     */
    private void setSignalStrength()
    {
    	txtSignalStrength.setVisibility(View.VISIBLE);
    	switch (signalStrength)
    	{
    		case 48:
    		{
    			imgSignalStrength.setBackgroundDrawable(null);
    			txtSignalStrength.setText("0");
    			break;
    		}
        	case 49:
        	{
        		imgSignalStrength.setBackgroundResource(R.drawable.strength_1);
        		txtSignalStrength.setText("1");
        		break;
        	}
	    	case 50:
	    	{
	    		imgSignalStrength.setBackgroundResource(R.drawable.strength_2);
	    		txtSignalStrength.setText("2");
	    		break;
	    	}
	    	case 51:
	    	{
	    		imgSignalStrength.setBackgroundResource(R.drawable.strength_3);
	    		txtSignalStrength.setText("3");
	    		break;
	    	}
	    	case 52:
	    	{
	    		imgSignalStrength.setBackgroundResource(R.drawable.strength_4);
	    		txtSignalStrength.setText("4");
	    		break;
	    	}
	    	case 53:
	    	{
	    		imgSignalStrength.setBackgroundResource(R.drawable.strength_5);
	    		txtSignalStrength.setText("5");
	    		break;
	    	}
	    	default:
	    	{
	    		imgSignalStrength.setBackgroundDrawable(null);
	    		txtSignalStrength.setVisibility(View.INVISIBLE);
	    		break;
	    	}
    	}
    }
    
    /**
     * Bundle.getInt returns 0 for a missing key, so an absent alert type falls into the type 0
     * branch in both setImageData and setAlertType. The frequency is checked with hasExtra so that
     * it resets to 0 instead of keeping the last alert's value.
     */
    private void getExtraInformationFromIntent(Intent p_intent) 
    {
    	Bundle extras = p_intent.getExtras();
        GPSAlertType = extras.getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
        GPSAlertTypeZone = extras.getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
        GPSAlertQualifier1 = extras.getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
        GPSAlertQualifier2 = extras.getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
        alertType = extras.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
        signalStrength = extras.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
        if (p_intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name()) == true)
        {
        	alertFrequency = extras.getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
        }
        else
        {
        	alertFrequency = 0;
        }
    }
    
    /**
     * Broadcasts CANCEL_BOTH_LBA_AND_RADAR_ALERT and then finishes. The guard makes repeated back
     * or cancel presses act only once.
     */
    private void exitAlertScreen()
    {
    	if (mAlertFinished == false)
    	{
	    	mAlertFinished = true;
	    	Intent intService = new Intent(ConstantCodes.CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name());
	    	LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intService);
	    	finish();
    	}
    }
    
    /**
     * Flips the icon and mIsMuteOn together, so that setSoundBtn can later draw the same state
     * from the flag alone.
     */
    private void updateSoundBtn()
    {
    	if (mIsMuteOn.get() == true)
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
     * Redraws the icon from mIsMuteOn without changing it. When no device is connected the button
     * keeps whatever background the layout gives it.
     */
    private void setSoundBtn()
    {
    	if (BTData.isDeviceConnected())
		{
    		if (mIsMuteOn.get() == true)
    		{
    			soundButton.setBackgroundResource(R.drawable.sound_mute);
    		}
    		else
    		{
    			soundButton.setBackgroundResource(R.drawable.sound_on);
    		}
		}
    }
}
