/*
 * Shows an explanation page for one settings item, chosen by a string extra that the previous
 * screen passes under "ContentDescriptionExtraStringKey". onCreate compares that string with enum
 * constant names from CommunicationProtocol.DetectorSettings and
 * ConstantCodes.NonDetectorSettings, and with a few literal keys. It then fills a title, up to
 * three paragraphs and a header image, and some of these choices depend on DetectorData model
 * checks. The screen closes from its done button or when a local APP_EXIT broadcast arrives; the
 * receiver is registered at the end of onCreate and unregistered in onDestroy. The remaining
 * lifecycle callbacks report foreground and background state, switch the auto-lock hold, and
 * bracket analytics tracking.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class BandUnitInfoScreen extends Activity {
	/**
	 * One title view and three paragraph views. onCreate hides the second and third paragraphs
	 * first, and only the branches that fill them make them visible again.
	 */
	private TextView tvUnitInfo = null, tvUnitInfo2= null,  tvUnitInfo3= null, tvUnitInfoTitle = null;
	private ImageButton imgButtonBack = null;
	private ImageView imgViewUnitInformation = null;
	/**
	 * Set in onCreate and used as the context for LocalBroadcastManager when registering and
	 * unregistering, so both calls reach the same manager instance. onPause and onResume check it
	 * for null before use.
	 */
	private CobraApplication mainApp = null; // the main application
	//used for the app exit broadcast receiver
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// The filter registered in onCreate matches only the APP_EXIT action, so any broadcast
		// that reaches this method means the whole app is exiting.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes only this activity; the resulting onDestroy then unregisters this receiver.
			finish();
		}

	};

	/** Create the unit information screen.
	 * @param savedInstanceState The default bundle.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, otherwise they would find no views.
		setContentView(R.layout.unit_information);
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		// Callers must supply a non-null string under this key, because every branch below calls
		// bandIntent.equals on it; a missing extras bundle or key ends in a NullPointerException.
		// Since enum name() returns the constant's identifier, a caller passing
		// DIR_MOB_IRAD_X_BAND.name() sends "DIR_MOB_IRAD_X_BAND", and that string selects the X
		// band texts further down.
		final String bandIntent = getIntent().getExtras().getString("ContentDescriptionExtraStringKey");

		tvUnitInfo 				= (TextView) findViewById(R.id.text_unit_information);
		tvUnitInfo2 			= (TextView) findViewById(R.id.text_unit_information2);
		tvUnitInfo3 			= (TextView) findViewById(R.id.text_unit_information3);

		tvUnitInfoTitle 		= (TextView) findViewById(R.id.tvUnitInfoTitle);

		/* Set second and third paragraphs invisible */
		tvUnitInfo2.setVisibility(View.GONE);
		// Hidden by default so that single-paragraph topics show no stale layout text; later
		// branches re-enable whichever paragraphs they fill.
		tvUnitInfo3.setVisibility(View.GONE);

		/* Instantiating unit information image view */
		imgViewUnitInformation				= (ImageView) findViewById(R.id.image_unit_information);

		// set the image according to the pressed button on the previous screen
		if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name())) {

			// City mode produces one of two pages. Strict iRAD models get the sensitivity text
			// with a radar image, and other models get the filtering text. 9200 models also get a
			// second filtering paragraph.
			if(DetectorData.isStrictiRAD()) {
				tvUnitInfoTitle.setText(getString(R.string.detector_sensitivity));
				tvUnitInfo.setText(getString(R.string.detector_sensitivity_unit_information));
				/* Set first paragraph visible */
				tvUnitInfo.setVisibility(View.VISIBLE);
				// Each image assignment sits in its own try block; any exception while loading or
				// setting the drawable is swallowed, and the image keeps the background defined in
				// the layout.
				try {
					imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.unit_information_radar_resized));
				} catch(Exception ex) {}
			} else {
				tvUnitInfo.setText(getString(R.string.detector_filtering_unit_information));
				tvUnitInfoTitle.setText(getString(R.string.detector_filtering));

				if(DetectorData.isStrict9200Model()) {
					tvUnitInfo2.setText(getString(R.string.detector_filtering_unit_information_parag2));
					/* Set second paragraph visible */
					tvUnitInfo2.setVisibility(View.VISIBLE);
				}
			}
		}

		// A separate if rather than part of the chain below. For this key on a model that is not
		// strict iRAD, nothing is set, so the layout's default title and text stay on screen.
		if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())) {
			
			if(DetectorData.isStrictiRAD()) {
				tvUnitInfo.setText(getString(R.string.alert_detail_information));
				tvUnitInfoTitle.setText(getString(R.string.alert_detail));
			}
		}
		
				
		// From here on the checks form one else-if chain, so the first matching key wins. A key
		// that matches nothing leaves the layout's default text and image.
		if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) {
			tvUnitInfo.setText(getString(R.string.x_band_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.x_band_settings));
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) {
			tvUnitInfo.setText(getString(R.string.k_band_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.k_band_settings));
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) {
			tvUnitInfo.setText(getString(R.string.ka_band_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.ka_band_settings));
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name())) {
			tvUnitInfo.setText(getString(R.string.ku_band_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.ku_band_settings));
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())) {
			// The VG2 key shows quiet drive content with two paragraphs on iRadOther or 9200
			// models; every other model gets the single VG-2 paragraph and keeps the default
			// image.
			if(DetectorData.isiRadOther() || DetectorData.isStrict9200Model()) {
				tvUnitInfo.setText(getString(R.string.quiet_drive_unit_information));
				tvUnitInfo2.setText(getString(R.string.quiet_drive_unit_information_parag2));
				tvUnitInfoTitle.setText(getString(R.string.quiet_drive));
				try {
					imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
				} catch(Exception ex) {}
				/* Set second paragraph visible */
				tvUnitInfo2.setVisibility(View.VISIBLE);
			} else {
				tvUnitInfo.setText(getString(R.string.vg_2_unit_information));
				tvUnitInfoTitle.setText(getString(R.string.vg2_settings));
			}
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name())) {
			tvUnitInfo.setText(getString(R.string.pop_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.pop_settings));
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name())) {
			tvUnitInfo.setText(getString(R.string.safety_alert_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.safety_alert_settings));
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())) {
			// On 9200 models the voltage warning key shows the frequency display mode page with
			// two paragraphs. Other models get the low voltage text.
			if(DetectorData.isStrict9200Model()) {
				tvUnitInfo.setText(getString(R.string.freq_disp_mode_unit_information));
				tvUnitInfo2.setText(getString(R.string.freq_disp_mode_unit_information_parag2));
				tvUnitInfo2.setVisibility(View.VISIBLE);
				tvUnitInfoTitle.setText(getString(R.string.frequency_display_mode));
				try {
					imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.speed_trap));
				} catch(Exception ex) {}
			} else {
				tvUnitInfo.setText(getString(R.string.low_car_voltage_unit_information));
				tvUnitInfoTitle.setText(getString(R.string.low_voltage_settings));
				try {
					imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.smart_power));
				} catch(Exception ex) {}
			}

		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name())) {
			// On 9200 models the smart power key shows the auto power page with a second
			// paragraph; other models get the smart power text. Both variants set an image.
			if(DetectorData.isStrict9200Model()) {
				tvUnitInfo.setText(getString(R.string.auto_power_unit_information));
				tvUnitInfo2.setText(getString(R.string.auto_power_unit_information_parag2));
				tvUnitInfo2.setVisibility(View.VISIBLE);
				tvUnitInfoTitle.setText(getString(R.string.auto_power));

				try {
					imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
				} catch(Exception ex) {}
			} else {
				tvUnitInfo.setText(getString(R.string.smart_power_unit_information));
				tvUnitInfoTitle.setText(getString(R.string.smart_power));
				try {
					imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.smart_power));
				} catch(Exception ex) {}
			}
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name())) {
			tvUnitInfo.setText(getString(R.string.voice_mode_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.alert_method));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
			} catch(Exception ex) {}
		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name())) {
			tvUnitInfo.setText(getString(R.string.detector_volume_unit_info));
			tvUnitInfoTitle.setText(getString(R.string.detector_volume));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
			} catch(Exception ex) {}

			// Leaves only the first paragraph visible for the volume page.
			tvUnitInfo2.setVisibility(View.GONE);
			tvUnitInfo3.setVisibility(View.GONE);

		} else if (bandIntent.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name())) {
			tvUnitInfo.setText(getString(R.string.auto_mute_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.auto_mute));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
			} catch(Exception ex) {}
		} else if(bandIntent.equals(ConstantCodes.NonDetectorSettings.SPEED_WARNING_SETTING.name())){
			tvUnitInfo.setText(getString(R.string.speed_warning_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.speed_warning_settings));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.speed_warning));
			} catch(Exception ex) {}
		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.DISPLAY_POKEMON_SETTING.name())) {
			tvUnitInfo.setText(getString(R.string.display_pokemon_information));
			tvUnitInfoTitle.setText(getString(R.string.display_pokemon_settings));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pokemon_info_header));
			} catch(Exception ex) {}

		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.POKEMON_ALERTS_SETTING.name())) {
			tvUnitInfo.setText(getString(R.string.pokemon_alerts_information));
			tvUnitInfoTitle.setText(getString(R.string.pokemon_alerts_settings));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pokemon_info_header));
			} catch(Exception ex) {}

		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name())) {
			tvUnitInfo.setText(getString(R.string.photo_enforcement_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.photo_enforcement_settings));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
			} catch(Exception ex) {}

		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.CAUTION_AREAS_SETTING.name())) {
			tvUnitInfo.setText(getString(R.string.caution_area_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.caution_areas_settings));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.dangerous_intersection));
			} catch(Exception ex) {}
		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.SPEED_TRAP_SETTING.name())) {
			tvUnitInfo.setText(getString(R.string.speed_traps_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.speed_traps_settings));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.speed_trap));
			} catch(Exception ex) {}
		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.USER_LOCATION_SETTING.name())) {
			tvUnitInfo.setText(getString(R.string.user_location_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.user_location_settings));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.dangerous_intersection));
			} catch(Exception ex) {}

		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name())) {
			// Auto launch is one of the three-paragraph pages, so it fills all three text views
			// and shows both extra paragraphs below.
			tvUnitInfo.setText(getString(R.string.auto_launch_unit_information));
			tvUnitInfo2.setText(getString(R.string.auto_launch_unit_information_parag2));
			tvUnitInfo3.setText(getString(R.string.auto_launch_unit_information_parag3));
			tvUnitInfoTitle.setText(getString(R.string.title_unit_information_auto_launch));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.auto_launch_info));
			} catch(Exception ex) {}

			tvUnitInfo2.setVisibility(View.VISIBLE);
			tvUnitInfo3.setVisibility(View.VISIBLE);

		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name())) {
			tvUnitInfo.setText(getString(R.string.background_activity_unit_information));
			tvUnitInfo2.setText(getString(R.string.background_activity_unit_information_parag2));
			tvUnitInfo3.setText(getString(R.string.background_activity_unit_information_parag3));
			tvUnitInfoTitle.setText(getString(R.string.background_activity));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
			} catch(Exception ex) {}

			tvUnitInfo2.setVisibility(View.VISIBLE);
			tvUnitInfo3.setVisibility(View.VISIBLE);
		} else if(bandIntent.equals("DETECTOR_THEME_INFO")){
			tvUnitInfo.setText(getString(R.string.colorThemeDescription));

			tvUnitInfoTitle.setText(getString(R.string.ScreenColorTheme));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_audio));
			} catch(Exception ex) {}
			tvUnitInfo2.setVisibility(View.GONE);
			tvUnitInfo3.setVisibility(View.GONE);
		} else if(bandIntent.equals("DETECTOR_TIMER_INFO")){
			// The timer key shows screen saver content with two paragraphs on 9200 or iRadOther
			// models; other models get the display timer description alone.
			if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
				tvUnitInfo.setText(getString(R.string.screen_saver_unit_information));
				tvUnitInfo2.setText(getString(R.string.screen_saver_unit_information_parag2));
				tvUnitInfoTitle.setText(getString(R.string.screen_saver));
				try {
					imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
				} catch(Exception ex) {}

				tvUnitInfo2.setVisibility(View.VISIBLE);
			} else {
				tvUnitInfo.setText(getString(R.string.Disp_timer_desc));
				tvUnitInfoTitle.setText(getString(R.string.display_timer));
				try {
					imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.smart_power));
				} catch(Exception ex) {}

				tvUnitInfo2.setVisibility(View.GONE);
				tvUnitInfo3.setVisibility(View.GONE);
			}

		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name())) {
			// Car finder fills all three paragraphs and sets them visible before loading its
			// image, so a failed image load still leaves the text shown.
			tvUnitInfo.setText(getString(R.string.car_finder_unit_information));
			tvUnitInfo2.setText(getString(R.string.car_finder_unit_information_parag2));
			tvUnitInfo3.setText(getString(R.string.car_finder_unit_information_parag3));
			tvUnitInfoTitle.setText(getString(R.string.title_unit_information_car_finder));

			tvUnitInfo2.setVisibility(View.VISIBLE);
			tvUnitInfo3.setVisibility(View.VISIBLE);
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.unit_information_car_finder_resized));
			} catch(Exception ex) {}

		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name())) {
			tvUnitInfo.setText(getString(R.string.shared_user_locations_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.shared_user_locations));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.unit_information_radar_resized));
			} catch(Exception ex) {}

		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name())) {
			tvUnitInfo.setText(getString(R.string.disable_auto_lock_unit_information));
			tvUnitInfoTitle.setText(getString(R.string.disable_auto_lock));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.smart_power));
			} catch(Exception ex) {}
		} else if (bandIntent.equals("ALERT_AUDIO_KEY")){
			// Only this branch passes its string through Html.fromHtml, so markup tags inside
			// alert_audio_information render as styled text instead of appearing literally.
			tvUnitInfo.setText(Html.fromHtml(getString(R.string.alert_audio_information)));
			tvUnitInfoTitle.setText(getString(R.string.alert_audio));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.alert_audio));
			} catch(Exception ex) {}
		} else if (bandIntent.equals(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name())){
			tvUnitInfo.setText(getString(R.string.speed_based_muting_unit_information));
			tvUnitInfo2.setText(getString(R.string.speed_based_muting_unit_information_parag2));
			tvUnitInfoTitle.setText(getString(R.string.speed_based_muting));
			try {
				imgViewUnitInformation.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.photo_enforcement));
			} catch(Exception ex) {}
			// Speed based muting fills two paragraphs, so only the second is shown and the third
			// stays hidden from the defaults above.
			tvUnitInfo2.setVisibility(View.VISIBLE);
		}
		//handle the back (done) button
		imgButtonBack = (ImageButton) findViewById(R.id.done_unit_information);
		// The done button simply closes this screen; the previous screen is resumed with no result
		// returned.
		imgButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The action string is the APP_EXIT enum name. LocalBroadcastManager delivers only
		// broadcasts sent within this process through the same manager, so only an in-app APP_EXIT
		// send triggers mReceiver.
		IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//must  unregister internal Exit receiver
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		// Passes this activity and the layout's root view id to MemoryCleanup.unbinreferences,
		// then requests a garbage collection, which the VM is free to ignore.
		MemoryCleanup.unbinreferences(this,R.id.unitInformationRootView);
		System.gc();
	}
	/**
	 * Method to handle key pressing.
	 * All keys, including BACK, are passed on to the default handling.
	 * @param keyCode The key pressed code
	 * @param event The event for key pressed
	 * @return True if the key press was handled, False otherwise.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Both paths hand the key to the default handler, so BACK finishes the activity exactly as
		// any unhandled key would be processed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}


	/** Called when this activity goes to the background.
	 * This is called from the OS every time this activity goes to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// mainApp is assigned in onCreate, which runs before onPause, so this check only guards a
		// failed lookup of the application context.
		if(mainApp != null) {
			// Mirrors onResume in reverse order: the app is marked as in the background before the
			// auto-lock hold is released.
			mainApp.setAppInBackground();
			WakeLockManager.getInstance().unRegisterDisableAutoLock();//To make screen off enable (according to timer)
		}
	}

	/** Called when this activity comes back to the foreground.
	 * This is called from the OS every time this activity comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mainApp != null) {
			// The auto-lock hold is taken before the app is marked as in the foreground, the
			// reverse of the release order in onPause.
			WakeLockManager.getInstance().registerDisableAutoLock();//to store and make the screen always on
			mainApp.setAppInForeground();
		}
		
	}

	/** Called when this activity becomes visible.
	 * Starts analytics tracking for this activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here pairs with activityStop in onStop, so tracking covers only the time
		// this screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	/** Called when this activity is no longer visible.
	 * Stops analytics tracking for this activity.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the tracking period that onStart began for this activity.
		EasyTracker.getInstance().activityStop(this);
	}
}
