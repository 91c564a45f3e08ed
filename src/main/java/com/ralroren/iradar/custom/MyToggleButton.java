/*
 * Toggle button whose toggle() switches a detector setting over Bluetooth and then gives feedback.
 * While a non-CDR device is connected, it flips its state and sends 'o' or 'f' as a menu-mode
 * packet for the setting named by its content description, then saves that value. After that,
 * either a sound plays on the phone or a command packet is sent.
 */
package com.ralroren.iradar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.ralroren.iradar.AudioManager.AlertAudioManager;
import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.ps.PersistentStoreHelper;

public class MyToggleButton extends ToggleButton
{

	public MyToggleButton( Context context )
	{
		super( context )
		;		
	}

	public MyToggleButton( Context context, AttributeSet attrs )
	{
		super( context, attrs )
		;
	}

	public MyToggleButton( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle )
		;
	}
	
	@Override
    public void setChecked(boolean checked) {
		super.setChecked(checked);
    }
	
	 @Override
	 public void toggle() {
		 
		 // Stays ' ' when the connected branch is skipped, so the feedback below takes its off
		 // paths.
		 char toggledSetting = ' ' ;
		 	boolean played = false ;
	        
		 if ( BTData.isDeviceConnected() && (!DetectorData.isCDRModel() ))
		 {
	        super.toggle();
	        
	        if(isChecked())
				toggledSetting = 'o' ;
			else
				toggledSetting = 'f' ;
			
			// find the detector setting this toggle controls
			CommunicationProtocol.DetectorSettings soundSetting[] = CommunicationProtocol.DetectorSettings.values() ;
			for(CommunicationProtocol.DetectorSettings aSetting : soundSetting)
			{
				// This is an exact enum-name match against the content description; with no match,
				// nothing is sent or saved here.
				if(aSetting.name().equals(this.getContentDescription()))
				{
					{
						byte xBand[] = PacketProcessing.constructMenuModePacket(aSetting.getSetting(), toggledSetting) ;
						BTManager.getInstance().write(xBand);
					}
					
					PersistentStoreHelper.setDetectorSetting( aSetting.name(), toggledSetting ) ;
					// Marks that a setting matched, which suppresses the command-mode packet
					// below.
					played = true ;
				}
			}
		 }

			// When the stored voice mode equals the voice_phone string, a clip plays on the phone:
			// spoken clips if the voice-mode setting is 'v', tones otherwise.
			if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(((CobraApplication)CobraApplication.getAppContext()).getString(R.string.voice_phone)))
			{
				if(PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name())== 'v')					
				{
					if(toggledSetting=='o')
					{
						AlertAudioManager.playSound(1, R.raw.voice_on, -1);
					}
					else
					{
						AlertAudioManager.playSound(1, R.raw.voice_off, -1);
					}
				}
				else if(toggledSetting=='o')
				{						
					AlertAudioManager.playSound( 1, R.raw.tone_on, -1 ) ;
				}
				else
				{
					AlertAudioManager.playSound( 1, R.raw.tone_off, -1 ) ;
				}

			}
			else
			
			{
				// Otherwise, when no setting matched and the device is connected, command 80
				// carries the toggled value.
				if(!played)
				{
					if(BTData.isDeviceConnected())
					{
						byte packetData[] = PacketProcessing.constructCommandModePacket(80, toggledSetting) ;
						BTManager.getInstance().write(packetData);			
					}
				}
			}
	      }
	
}
