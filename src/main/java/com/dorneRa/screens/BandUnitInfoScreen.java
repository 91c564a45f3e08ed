/*
 * Shows a help page for one setting, chosen by a string extra stored under
 * "ContentDescriptionExtraStringKey". onCreate compares that key with enum names from
 * CommunicationProtocol.DetectorSettings and ConstantCodes.NonDetectorSettings, plus a few literal
 * strings, and fills in a title, up to three paragraphs and a background image. Some branches show
 * different content depending on the detector model reported by DetectorData. The screen closes
 * when its back button is pressed or when an APP_EXIT local broadcast arrives. The receiver
 * registered in onCreate is unregistered in onDestroy, and onResume and onPause switch the
 * application's foreground state and the auto-lock suppression on and off in matching pairs.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.dorneRa.utils.MemoryCleanup;

/**
 * Has no state beyond the view references and the application object; which content appears is
 * decided once in onCreate and never changes afterwards.
 */
public class BandUnitInfoScreen extends Activity {

	/**
	 * Main paragraph, which almost every branch writes into; a key that matches no branch leaves
	 * the text that the unit_information layout supplies.
	 */
	private TextView tvUnitInfo = null;
	/**
	 * Second and third paragraphs; they are hidden at the start of onCreate and only appear when a
	 * branch sets them back to VISIBLE.
	 */
	private TextView tvUnitInfo2 = null;
	private TextView tvUnitInfo3 = null;
	/**
	 * Header text, replaced by the branch that matches the launch key.
	 */
	private TextView tvUnitInfoTitle = null;
	private ImageButton imgButtonBack = null;
	/**
	 * Each branch replaces the background of this view; if no branch matches, or loading a
	 * drawable throws, the layout's background stays.
	 */
	private ImageView imgViewUnitInformation = null;
	
	/**
	 * Kept so that onDestroy unregisters the receiver with the same LocalBroadcastManager instance
	 * it was registered with, and so that onPause and onResume can report foreground state.
	 */
	private CobraApplication mainApp = null;
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_information);
		
		// The cast requires getAppContext to return the CobraApplication instance; any other
		// Context would throw ClassCastException here.
		mainApp = (CobraApplication)CobraApplication.getAppContext();

		// Launching intents must always carry this extra. With no extras, getExtras() returns
		// null; with no key, launchKey is null and the first equals call throws.
		String launchKey = getIntent().getExtras().getString("ContentDescriptionExtraStringKey");

		tvUnitInfo = findViewById(R.id.text_unit_information);
		tvUnitInfo2 = findViewById(R.id.text_unit_information2);
		tvUnitInfo3 = findViewById(R.id.text_unit_information3);
		tvUnitInfoTitle = findViewById(R.id.tvUnitInfoTitle);

		//Hide Text View.
		tvUnitInfo2.setVisibility(View.GONE);
		tvUnitInfo3.setVisibility(View.GONE);

		imgViewUnitInformation = findViewById(R.id.image_unit_information);

		//Unit Information for IRAD.
		if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name())){

			// On a strict iRAD model the main paragraph is forced visible and the radar image is
			// used. On a strict 9200 model the second paragraph is shown instead, with whatever
			// text the layout gives it.
			if(DetectorData.isStrictiRAD()){
				tvUnitInfo.setVisibility(View.VISIBLE);
				// getDrawable(int) and setBackgroundDrawable are deprecated, hence the
				// suppression. Any exception is swallowed here and in every similar block below,
				// so a missing drawable leaves the old background instead of ending the activity.
				try{
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable (R.drawable.unit_information_radar_resized);
					imgViewUnitInformation.setBackgroundDrawable (d);
				}catch(Exception e){}
			}else if(DetectorData.isStrict9200Model()){
				tvUnitInfo2.setVisibility(View.VISIBLE);
			}
		}

		//Unit Information for IRAD.
		if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())){

			if(DetectorData.isStrictiRAD()){

			}
		}

		//X-band information.
		if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name())){

			tvUnitInfo.setText(getString(R.string.x_band_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.x_band_settings));
		}

		//K-band unit information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name())){

			tvUnitInfo.setText(getString(R.string.k_band_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.k_band_settings));
		}

		//Ka-band unit information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())){

			tvUnitInfo.setText(getString(R.string.ka_band_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.ka_band_settings));
		}

		//Ku-band unit information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name())){

			tvUnitInfo.setText(getString(R.string.ku_band_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.ku_band_settings));
		}

		//Quiet drive information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())){

			// The VG2 key has two versions. iRAD-other and strict 9200 models get the quiet drive
			// title, two paragraphs and the photo-enforcement image. All other models get the
			// single VG2 paragraph, and the image is left unchanged.
			if((DetectorData.isiRadOther()) || (DetectorData.isStrict9200Model())){

				tvUnitInfo.setText(getString(R.string.quiet_drive_unit_information));
				tvUnitInfo2.setText(getString(R.string.quiet_drive_unit_information_parag2));
				tvUnitInfoTitle.setText(getString(R.string.quiet_drive));
				try{
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
					imgViewUnitInformation.setBackgroundDrawable (d);
				}catch(Exception e){}

				tvUnitInfo2.setVisibility(View.VISIBLE);
			}else{
				tvUnitInfo.setText(getString(R.string.vg_2_unit_information));
				tvUnitInfoTitle.setText(getString(R.string.vg2_settings));
			}
		}

		//POP information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name())){

			tvUnitInfo.setText(getString(R.string.pop_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.pop_settings));
		}

		//Safety Alert information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name())){

			tvUnitInfo.setText(getString(R.string.safety_alert_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.safety_alert_settings));
		}

		//Low car voltage warning information 
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())){

			// On a strict 9200 model the voltage-warning key shows frequency display mode content,
			// with two paragraphs and the speed-trap image. Other models show the low-voltage text
			// with the smart-power image.
			if(DetectorData.isStrict9200Model()){
				tvUnitInfo.setText(getString(R.string.freq_disp_mode_unit_information));
				tvUnitInfo2.setText(getString(R.string.freq_disp_mode_unit_information_parag2));
				tvUnitInfo2.setVisibility(View.VISIBLE);
				tvUnitInfoTitle.setText(getString(R.string.frequency_display_mode));
				try{
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable (R.drawable.speed_trap);
					imgViewUnitInformation.setBackgroundDrawable (d);
				}catch(Exception e){}

			}else{
				tvUnitInfo.setText(getString(R.string.low_car_voltage_unit_information));
				tvUnitInfoTitle.setText(getString(R.string.low_voltage_settings));
				try{
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable (R.drawable.smart_power);
					imgViewUnitInformation.setBackgroundDrawable (d);
				}catch(Exception e){}
			}
		}

		//Smart power Management information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name())){

			// The smart-power key works the same way as the branch above. A strict 9200 model gets
			// the two-paragraph auto power content, and every other model gets the single smart
			// power paragraph.
			if(DetectorData.isStrict9200Model()){
				tvUnitInfo.setText(getString(R.string.auto_power_unit_information));
				tvUnitInfo2.setText(getString(R.string.auto_power_unit_information_parag2));
				tvUnitInfo2.setVisibility(View.VISIBLE);
				tvUnitInfoTitle.setText(getString(R.string.auto_power));
				try{
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
					imgViewUnitInformation.setBackgroundDrawable (d);
				}catch(Exception e){}
			}else{
				tvUnitInfo.setText(getString(R.string.smart_power_unit_information));
				tvUnitInfoTitle.setText(getString(R.string.smart_power));

				try{
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable (R.drawable.smart_power);
					imgViewUnitInformation.setBackgroundDrawable (d);
				}catch(Exception e){}
			}
		}

		//Voice mode information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name())){

			tvUnitInfo.setText(getString(R.string.voice_mode_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.alert_method));
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//Volume information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name())){

			// Only one paragraph is used here, so the second and third text views are set to GONE
			// again after the image is applied.
			tvUnitInfo.setText(getString(R.string.detector_volume_unit_info));
			tvUnitInfoTitle.setText(getString(R.string.detector_volume));

			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
			tvUnitInfo2.setVisibility(View.GONE);
			tvUnitInfo3.setVisibility(View.GONE);
		}

		//Auto mute information.
		else if(launchKey.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name())){

			tvUnitInfo.setText(getString(R.string.auto_mute_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.auto_mute));
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//Speed warning information.
		else if(launchKey.equals(NonDetectorSettings.SPEED_WARNING_SETTING.name())){

			tvUnitInfo.setText(getString(R.string.speed_warning_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.speed_warning_settings));

			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.speed_warning);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//photo enforcement information.
		else if(launchKey.equals(NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name())){

			tvUnitInfo.setText(getString(R.string.photo_enforcement_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.photo_enforcement_settings));
			
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//Air and Petrol information.
		else if(launchKey.equals(NonDetectorSettings.AIR_PETROL_SETTING.name())){

			tvUnitInfo.setText(getString(R.string.air_petrol_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.air_petrol_settings));

			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.icon_defender_airpatrol);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//Average Speed zones information.
		else if(launchKey.equals(NonDetectorSettings.AVERAGE_SPEED_ZONE_SETTINGS.name())){

			tvUnitInfo.setText(getString(R.string.avg_speed_zone_information));
			tvUnitInfoTitle.setText(getString(R.string.avg_speed_zone_settings));
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.icon_defender_avg_speed_zone);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//Caution area information.
		else if(launchKey.equals(NonDetectorSettings.CAUTION_AREAS_SETTING.name())){

			tvUnitInfo.setText(getString(R.string.caution_area_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.caution_areas_settings));
	
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.dangerous_intersection);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//Speed Traps information.
		else if(launchKey.equals(NonDetectorSettings.SPEED_TRAP_SETTING.name())){

			tvUnitInfo.setText(getString(R.string.speed_traps_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.speed_traps_settings));
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.speed_trap);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//User Locations information.
		else if(launchKey.equals(NonDetectorSettings.USER_LOCATION_SETTING.name())){

			tvUnitInfo.setText(getString(R.string.user_location_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.user_location_settings));
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.dangerous_intersection);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}

		//Auto Start information.
		else if(launchKey.equals(NonDetectorSettings.AUTO_LAUNCH_SETTING.name())){

			// One of the branches that uses all three paragraphs; both extra views are made
			// visible after their texts and the image are set.
			tvUnitInfo.setText(getString(R.string.auto_launch_unit_information));
			tvUnitInfo2.setText(getString(R.string.auto_launch_unit_information_parag2));
			tvUnitInfo3.setText(getString(R.string.auto_launch_unit_information_parag3));
			tvUnitInfoTitle.setText(getString(R.string.title_unit_information_auto_launch));

			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.auto_launch_info);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}

			tvUnitInfo2.setVisibility(View.VISIBLE);
			tvUnitInfo3.setVisibility(View.VISIBLE);
		}

		//Background Activity information.
		else if(launchKey.equals(NonDetectorSettings.BACKGROUND_ACTIVITY.name())){

			// Also shows all three paragraphs, with the photo-enforcement image.
			tvUnitInfo.setText(getString(R.string.background_activity_unit_information));
			tvUnitInfo2.setText(getString(R.string.background_activity_unit_information_parag2));
			tvUnitInfo3.setText(getString(R.string.background_activity_unit_information_parag3));
			tvUnitInfoTitle.setText(getString(R.string.background_activity));
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}

			tvUnitInfo2.setVisibility(View.VISIBLE);
			tvUnitInfo3.setVisibility(View.VISIBLE);
		}
		else if(launchKey.equals("DETECTOR_THEME_INFO")){

			tvUnitInfo.setText(getString(R.string.colorThemeDescription));
			tvUnitInfoTitle.setText(getString(R.string.ScreenColorTheme));
			
			try{
			 @SuppressWarnings("deprecation")
			 Drawable d = getResources().getDrawable (R.drawable.background_audio);
			 imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}

			tvUnitInfo2.setVisibility(View.GONE);
			tvUnitInfo3.setVisibility(View.GONE);

		}else if(launchKey.equals("DETECTOR_TIMER_INFO")){

			// For the timer key, strict 9200 and iRAD-other models get two screen-saver
			// paragraphs. Every other model gets the single display-timer description, and both
			// extra views are hidden.
			if (DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) 
			{
				tvUnitInfo.setText(getString(R.string.screen_saver_unit_information));
				tvUnitInfo2.setText(getString(R.string.screen_saver_unit_information_parag2));
				tvUnitInfoTitle.setText(getString(R.string.screen_saver));
				try{
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
					imgViewUnitInformation.setBackgroundDrawable (d);
				}catch(Exception e){}
				
				tvUnitInfo2.setVisibility(View.VISIBLE);
			}
			else
			{
				tvUnitInfo.setText(getString(R.string.Disp_timer_desc));
				tvUnitInfoTitle.setText(getString(R.string.display_timer));
				
				try{
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable (R.drawable.smart_power);
					imgViewUnitInformation.setBackgroundDrawable (d);
				}catch(Exception e){}
				
				tvUnitInfo2.setVisibility(View.GONE);
				tvUnitInfo3.setVisibility(View.GONE);
			}

		}

		//Car Finder information.
		else if(launchKey.equals(NonDetectorSettings.CAR_FINDER_SETTING.name())){

			// Car finder sets the visibility of its extra paragraphs before loading the image, so
			// they stay visible even if the drawable fails to load.
			tvUnitInfo.setText(getString(R.string.car_finder_unit_information));
			tvUnitInfo2.setText(getString(R.string.car_finder_unit_information_parag2));
			tvUnitInfo3.setText(getString(R.string.car_finder_unit_information_parag3));
			tvUnitInfoTitle.setText(getString(R.string.title_unit_information_car_finder));
			tvUnitInfo2.setVisibility(View.VISIBLE);
			tvUnitInfo3.setVisibility(View.VISIBLE);
			
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.unit_information_car_finder_resized);
				
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}
		
		//Shared user locations information.
		else if(launchKey.equals(NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name())){
			
			tvUnitInfo.setText(getString(R.string.shared_user_locations_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.shared_user_locations));
			
			try{
				
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.unit_information_radar_resized);
				
				imgViewUnitInformation.setBackgroundDrawable (d);
			}
			catch(Exception e){}
		}
		
		//Disable Auto Lock
		else if(launchKey.equals(NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name())){

			tvUnitInfo.setText(getString(R.string.disable_auto_lock_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.disable_auto_lock));
			
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.smart_power);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}
		
		//alert audio
		else if(launchKey.equals("ALERT_AUDIO_KEY")){

			// Unlike the other branches, this text goes through Html.fromHtml, so markup inside
			// the alert_audio_information resource is rendered as styled text instead of being
			// shown literally.
			tvUnitInfo.setText(Html.fromHtml(getString(R.string.alert_audio_information)));
			tvUnitInfoTitle.setText(getString(R.string.alert_audio));
			
			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.alert_audio);
				imgViewUnitInformation.setBackgroundDrawable (d);
			}catch(Exception e){}
		}
		
		//Speed Based Volume Mute
		else if(launchKey.equals(NonDetectorSettings.SPEED_BASED_MUTE.name())){

			// Uses the main and second paragraphs; the second is made visible after the image
			// block, and the third stays hidden from the start of onCreate.
			tvUnitInfo.setText(getString(R.string.speed_based_muting_unit_information));
			tvUnitInfo2.setText(getString(R.string.speed_based_muting_unit_information_parag2));
			tvUnitInfoTitle.setText(getString(R.string.speed_based_muting));

			try{
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable (R.drawable.photo_enforcement);
				imgViewUnitInformation.setBackgroundDrawable (d);

			}catch(Exception e){};

			tvUnitInfo2.setVisibility(View.VISIBLE);
		}
		//Back button.
		imgButtonBack =findViewById(R.id.done_unit_information);
		// The back button only finishes this activity; it sends no result and saves nothing.
		imgButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		/*
		 * Finish this activity if app exit intent is broadcasted
		 */
		IntentFilter intentFilter = new IntentFilter(CobraInternalMessages.APP_EXIT.name());
		// Registered on the application's LocalBroadcastManager, so an APP_EXIT broadcast sent
		// anywhere in the process reaches this screen for as long as it exists, including while it
		// is in the background.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * This field is initialised when the object is constructed, before onCreate runs, so it is
	 * never null when it is registered or unregistered.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts to any intent that passes the APP_EXIT filter and ignores its extras.
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the same receiver instance through the same manager used in onCreate.
		// Without this, the manager would keep a reference to the finished activity through
		// mReceiver.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		
		// Runs after unregistering and is given the root view id of this layout. System.gc() below
		// is only a request, and the runtime may ignore it.
		MemoryCleanup.unbinreferences(this, R.id.unitInformationRootView);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both paths pass the event to the default handling, so the back key finishes the
			// screen in the usual way.
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Paired with onResume. It marks the app as in the background and removes this screen's
	 * auto-lock suppression, so the device can lock again while the screen is not shown.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Both calls are skipped when mainApp is null, which keeps the registration counts in step
		// with onResume, since that method has the same guard.
		if (mainApp != null) {
			mainApp.setAppInBackground();
			
			//Do re-enable auto-lock if this screen goes into the background.
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
		}
	}

	/**
	 * Registers auto-lock suppression before marking the app as in the foreground, and undoes both
	 * in onPause. Each resume therefore adds exactly one registration that the following pause
	 * removes.
	 */
	@Override
	protected void onResume() {	
		super.onResume();

		if (mainApp != null) {
			
			//Prevent auto-lock from occurrring.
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

}
