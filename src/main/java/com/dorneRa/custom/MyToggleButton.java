/*
 * A toggle button whose toggle() pushes a detector setting change over Bluetooth and then plays
 * audio feedback. On a connected, non-CDR device it flips state, turns checked/unchecked into
 * 111/102 and finds the DetectorSettings constant whose name equals the content description. For
 * Escort devices it changes radar band enables; for others it writes a menu mode packet. Either
 * way it logs the change to Flurry and stores the value. Afterwards it plays a voice or tone sound
 * when the stored voice mode is the phone one, and otherwise sends command 80 if nothing was sent
 * yet.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.RadarBandEnable;
import com.dorneRa.settings.RadarSettingsManager;

public class MyToggleButton extends ToggleButton{

	public MyToggleButton(Context context) {
		super(context);
	}
	public MyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override 
	public void setChecked(boolean checked) {
	    super.setChecked(checked);
	}
	@Override
	public void toggle() {
		// send a packet over BT
		int v=32;	
		// Stays false when the device is disconnected, when the model is CDR, or when no constant
		// matches the content description, which lets the command 80 packet below go out.
		boolean settingSent=false;
		String flurryevent;
		// Only here is super.toggle() called, so on a disconnected or CDR device the button keeps
		// its state and v stays 32; the sound branch below then plays the off clip, because v is
		// not 111.
		if(BTData.isDeviceConnected() && !(DetectorData.isCDRModel())){
			super.toggle();
			
			// 111 and 102 are also the values stored by setDetectorSetting, and the grid adapter
			// reads 111 from the store to mean "on".
			if(isChecked()){
				v=111;
			}else{
				v=102;
			}
			if(isChecked()){
				flurryevent="On";
			}
			else{
				flurryevent="Off";
			}
			// Enum names are unique, so at most one constant matches, and only a button whose
			// content description is a DetectorSettings name sends anything here.
			CommunicationProtocol.DetectorSettings[] menuSettings = CommunicationProtocol.DetectorSettings.values();
			String settingpressed="None";
			for(CommunicationProtocol.DetectorSettings menuSetting : menuSettings)
			{
				if(menuSetting.name().equals(this.getContentDescription()))
				{
					if(BTData.getBtDevice() != null  && BTData.isEscortDevice())
					{
						// Escort devices change the band enables through the radar settings manager
						boolean enableradarsetting = (v != 102);
						// Each band is matched by its DetectorSettings name; the KA button also
						// switches the superwide KA band. Any other setting on an Escort device
						// changes no band here but is still marked as sent and stored.
						if(this.getContentDescription().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name()))
						{
							BandRadarEscort("X_BAND",enableradarsetting);
						}
						if (this.getContentDescription().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name()))
						{
							BandRadarEscort("K_BAND",enableradarsetting);	
						}
						if (this.getContentDescription().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name()))
						{
							BandRadarEscort("KA_BAND",enableradarsetting);
							BandRadarEscort("KA_BAND_SUPERWIDE",enableradarsetting);
						}
						settingSent=true;
					}
					else
					{
						// The packet carries the setting's protocol code plus 111 or 102 and is
						// written through the shared BTManager instance.
						byte[] packet=PacketProcessing.constructMenuModePacket(menuSetting.getSetting(), v);
						BTManager.getInstance().write(packet);			
						// settingpressed is only a readable label for analytics. It stays "None"
						// on the Escort path and for names that are not listed here.
						if(menuSetting.name()=="DIR_MOB_IRAD_SMART_POWER"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.smart_power);								
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_AUTO_MUTE"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.auto_mute);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_VG2"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.quiet_drive);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_X_BAND"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.x_band_settings);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_K_BAND"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.k_band_settings);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_KA_BAND"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.ka_band_settings);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_KA_BAND"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.ka_band_settings);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_KU_BAND"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.ku_alert);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_POP"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.pop_alert);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_POP"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.pop_alert);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_SAFETY_ALERT"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.safety_alert_settings);
						}
						else if(menuSetting.name()=="DIR_MOB_IRAD_VOLTAGE_WARNING"){
							settingpressed=CobraApplication.getAppContext().getString(R.string.low_voltage_settings);
						}
						// settingSent records that the setting was sent above, so the command mode
						// packet further down is not also sent.
						settingSent=true;
					}
					
					// Runs after both the Escort and the packet paths, so the stored value always
					// follows the new checked state once a constant has matched.
					FlurryManager.Flurrychangesettings(settingpressed,flurryevent,"Changed Radar Setting");
					PersistentStoreHelper.setDetectorSetting(menuSetting.name(), v);
				}
			}	
			
		}
		// The voice mode check comes first, so while voice mode is the phone setting, no command
		// 80 packet goes out even when settingSent is false.
		if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
		{
			
			// A stored voice mode value of 118 selects the spoken on/off clips; any other value
			// selects tones.
			if(PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name())==118)
			{
				if(v==111)
				{
					AlertAudioManager.playSound(1, R.raw.voice_on, -1);
				}
				else
				{
					AlertAudioManager.playSound(1, R.raw.voice_off, -1);
				}
				
			}
			else
			{
				if(v==111)
				{
					AlertAudioManager.playSound(1, R.raw.tone_on, -1);
				}
				else
				{
					AlertAudioManager.playSound(1, R.raw.tone_off, -1);
				}
			}
		}
		else if(!settingSent){
			// No setting was sent above, so send a command mode packet
			if(BTData.isDeviceConnected()){
				// Command 80 carries v and is only reached when the voice-mode branch was skipped
				// and no setting went out.
				byte[] packet=PacketProcessing.constructCommandModePacket(80, v);
				BTManager.getInstance().write(packet);	
				// Only the button described as SPEED_BASED_MUTE logs an analytics event for
				// command 80; the packet itself is sent for every button that reaches this branch.
				if(getContentDescription() == "SPEED_BASED_MUTE") {
					if(isChecked()==false) {
						flurryevent="Off";
					}
					else {
						flurryevent="On";
					}	
					String settingpressed5= CobraApplication.getAppContext().getString(R.string.speed_based_muting);
					FlurryManager.Flurrychangesettings(settingpressed5,flurryevent,"Changed Radar Setting");
				}			
				
			}
		}		
	}

	/**
	 * Walks the band enable array and, for each non-null, supported entry whose type name equals
	 * type, changes the enable at that index. For example, "KA_BAND" changes every entry of type
	 * KA_BAND.
	 */
	void BandRadarEscort(String type,boolean enable)
	{
		
		RadarBandEnable[] bandsEnables = RadarSettingsManager.getInstance().getBandEnables();
		for (int i = 0; i < bandsEnables.length; i++)
		{
			RadarBandEnable bandSetting = bandsEnables[i];
			if (bandSetting != null && bandSetting.supported && bandSetting.type.name().equals(type))
			{
				RadarSettingsManager.getInstance().changeBandEnables(RadarService.mRadarService, i, enable);
			}
		}
	}
}
