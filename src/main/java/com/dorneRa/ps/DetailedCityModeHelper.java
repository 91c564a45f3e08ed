/*
 * Sets the detector's city/highway mode, either from button presses or from vehicle speed. Each
 * setter builds a menu-mode packet for DIR_MOB_IRAD_CITY_MODE carrying one mode code, writes it
 * through BTManager, and stores the same code under that setting's name in PersistentStoreHelper.
 * Later reads of the setting therefore reflect the last mode chosen. Button variants first repaint
 * the segmented buttons so only the chosen segment shows as on. A static AtomicInteger remembers
 * the code chosen by the manual city setters and the speed-based sensitivity methods, and
 * setCityModeToLastSaved replays it; the speed-driven methods read the stored setting so they do
 * not resend the current mode.
 */
package com.dorneRa.ps;

import android.widget.Button;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds no per-instance state; every setter is static and shares only lastSelectedCityMode and the
 * persistent store.
 */
public class DetailedCityModeHelper {
	private static final String TAG = "DetailedCityModeHelper";
	// City mode values are character codes sent to the detector
	private static AtomicInteger lastSelectedCityMode = new AtomicInteger(0);
	/**
	 * Created lazily by getInstance; no other member reads it.
	 */
	private static DetailedCityModeHelper _instance = null;
	private DetailedCityModeHelper() {
		
	}
	/**
	 * Returns the code last recorded by the manual city setters or by setSensitivityAuto, or 0
	 * before any of them has run; the highway setters, setCityMode and both setAutoCityHW methods
	 * do not record here.
	 */
	public static int getLastSelectedCityMode() {
		return lastSelectedCityMode.get();
	}
	
	/**
	 * Accepts any int with no range check; setCityModeToLastSaved maps values it does not
	 * recognise to the Max mode.
	 */
	public static void setLastSelectedCityMode(int newValue) {
		lastSelectedCityMode.set(newValue);
	}
	
	
	
	/**
	 * Shows highway as selected and sends and stores code 72, the same code setSensitivityAuto
	 * logs as High; unlike the city setters it leaves lastSelectedCityMode unchanged.
	 */
	public static void setAUTOHighwaymode(Button btnCity,Button btnHighway){
		Logger.i(TAG, "setAUTOHighwaymode");
		btnCity.setBackgroundResource(R.drawable.left_off);
		btnHighway.setBackgroundResource(R.drawable.right_on);

		//set city mode packet.
		byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72);

		//send to bluetooth
		BTManager.getInstance().write(packet);

		//update persistent store.
		PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 72);


    }

	/**
	 * Repaints the buttons the same way as setAUTOHighwaymode but sends and stores 104 instead of
	 * 72, and also leaves lastSelectedCityMode unchanged.
	 */
	public static void setHighwaymode(Button btnCity,Button btnHighway){
		Logger.i(TAG, "setHighwaymode");
		btnCity.setBackgroundResource(R.drawable.left_off);
		btnHighway.setBackgroundResource(R.drawable.right_on);

		//set city mode packet.
		byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 104);

		//send to bluetooth
		BTManager.getInstance().write(packet);

		//update persistent store.
		PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 104);


    }
	
	/**
	 * Stores 120 before any send, so with sendBTCmd false the persistent store changes while no
	 * packet goes to the detector; buttons and lastSelectedCityMode are left untouched.
	 */
	public static void setCityMode(boolean sendBTCmd) {
		Logger.i(TAG, "setCityMode");

		//update persistent store.
		PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 120);
		if(sendBTCmd)
		{
			//set city mode packet.
			byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 120);

			//send to bluetooth
			BTManager.getInstance().write(packet);
		}
	}
	
	/**
	 * Repaints the four-segment city control with X on, then delegates sending, storing and
	 * recording to the no-argument overload so both paths run identical steps.
	 */
	public static void setCityModeX(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax) {
		Logger.i(TAG, "setCityModeX");
		btnCityX.setBackgroundResource(R.drawable.left_on);
		btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
		btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
		btnCityMax.setBackgroundResource(R.drawable.right_off);
		setCityModeX();
	}
	
	public static void setCityModeX() {
		Logger.d(TAG,"setCityModeX (sans buttons)");
		//set city mode packet.
		byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 120);
		
		//send to bluetooth
		BTManager.getInstance().write(packet);
		
		//update persistent store.
		PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 120);
		// Recording 120 here lets setCityModeToLastSaved restore X mode later.
		setLastSelectedCityMode(120);
	}
	
	/**
	 * Same pattern as the X setter with the second segment on; sends, stores and records 107.
	 */
	public static void setCityModeXandK(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax) {
		Logger.i(TAG, "setCityModeXandK");
		btnCityX.setBackgroundResource(R.drawable.left_off);
		btnCityXAndK.setBackgroundResource(R.drawable.middle_on);
		btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
		btnCityMax.setBackgroundResource(R.drawable.right_off);
		
		//set city mode packet.
		byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 107);
		
		//send to bluetooth
		BTManager.getInstance().write(packet);
		
		//update persistent store.
		PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 107);
		setLastSelectedCityMode(107);
	}
	
	/**
	 * Third segment on; sends, stores and records 97.
	 */
	public static void setCityModeXandKandKa(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax) {
		Logger.i(TAG, "setCityModeXandKandKa");
		btnCityX.setBackgroundResource(R.drawable.left_off);
		btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
		btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_on);
		btnCityMax.setBackgroundResource(R.drawable.right_off);
		
		//set city mode packet.
		byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 97);
		
		//send to bluetooth
		BTManager.getInstance().write(packet);
		
		//update persistent store.
		PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 97);
		setLastSelectedCityMode(97);
	}
	
	/**
	 * Last segment on; sends, stores and records 109. It is also the fallback of
	 * setCityModeToLastSaved.
	 */
	public static void setCityModeMax(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax) {
		Logger.i(TAG, "setCityModeMax");
		btnCityX.setBackgroundResource(R.drawable.left_off);
		btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
		btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
		btnCityMax.setBackgroundResource(R.drawable.right_on);
		
		//set city mode packet.
		byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 109);
		
		//send to bluetooth
		BTManager.getInstance().write(packet);
		
		//update persistent store.
		PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 109);
		setLastSelectedCityMode(109);
	}
	public static void setCityModeToLastSaved(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax) {
		// Replays the remembered code through the matching button setter, which resends the packet
		// and rewrites the store. Before any setter runs the value is 0, which matches none of
		// 109, 120, 97 or 107, so the else branch selects Max and sends 109. Codes 67, 77 and 72
		// recorded by setSensitivityAuto fall through to Max as well.
		int lastSavedCityMode = getLastSelectedCityMode();
		Logger.i(TAG,"last saved "+Integer.toString(lastSavedCityMode));
		// The cast only feeds the log line; the branches compare the int.
		char c = (char)(lastSavedCityMode);
		Logger.i(TAG,"last saved as char "+c);
		
		if(lastSavedCityMode == 109) {
			Logger.i(TAG,"last saved city mode MAX");
			setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		} else if(lastSavedCityMode == 120) {
			Logger.i(TAG,"last saved city mode X");
			setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		} else if(lastSavedCityMode == 97) {
			Logger.i(TAG,"last saved city mode X + K + Ka");
			setCityModeXandKandKa(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		} else if(lastSavedCityMode == 107) {
			Logger.i(TAG,"last saved city mode X + K");
			setCityModeXandK(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		} else {
			Logger.i(TAG,"last saved city mode MAX (unknown");
			setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		}
	}
	
	/**
	 * Returns 1 when city code 67 was sent and 0 when highway code 72 was sent. Unlike the int
	 * overload it sends even if that code is already stored, and it does not touch
	 * lastSelectedCityMode.
	 */
	public static int setAutoCityHW() {
		boolean bringToCity = false;

		// Truncates the raw getSpeed value to int without the getSpeedInMPH conversion that
		// setSensitivityAuto applies, and compares it directly against the stored threshold.
		int currentspeed = (int)CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		int customthreshold  = PersistentStoreHelper.getAutoCityHWSpeedValue();

		// Only strictly below the threshold selects city. With a threshold of 30, a speed of 30
		// sends 72 and returns 0, while 29 sends 67 and returns 1.
		if( currentspeed < customthreshold)
		{
			bringToCity = true;
		}
		
		if(bringToCity){
			//set city mode packet.
			byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67);
			
			//send to bluetooth
			BTManager.getInstance().write(packet);
			
			//update persistent store.
			PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 67);
			return 1;
		}else {
			//set city mode packet.
			byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72);
			
			//send to bluetooth
			BTManager.getInstance().write(packet);
			
			//update persistent store.
			PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 72);
			return 0;
		}
	}

	// Picks low, medium or high sensitivity from the current speed; returns 0 for high, otherwise 1
	public static int setSensitivityAuto( boolean silentRequired)
	{
		// Starts at 1, so if the location lookup throws before a branch runs, the method returns 1
		// and nothing is sent.
		int flag = 1;
		int currentspeed = 0;
		byte[] packet;
		try 
		{

			// The MPH value is banded: up to 25 sends 67 (Low), 26 to 50 sends 77 (Medium), above
			// 50 sends 72 (High). For example, 40 MPH sends 77 and the flag stays 1.
			currentspeed = LocationBasedUtilityMethods.getSpeedInMPH(CobraLocationManager.getInstance().getCurrentLocation().getSpeed());
			if(currentspeed <= 25){
				Logger.d(TAG, "CL: auto :Low");
				//set city mode packet.
				if(!silentRequired)
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67);
				else
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67, true);

				//send to bluetooth
				BTManager.getInstance().write(packet);

				//update persistent store.
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 67);

				setLastSelectedCityMode(67);

			}else if(currentspeed <= 50){

				Logger.d(TAG, "CL: auto :Medium");
				// silentRequired only picks the builder overload with a trailing true; the stored
				// and recorded code is the same either way.
				if(!silentRequired)
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 77);
				else
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 77, true);

				//send to bluetooth
				BTManager.getInstance().write(packet);

				//update persistent store.
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 77);

				setLastSelectedCityMode(77);
			}else {
				// Cleared before the send, so if the write or store throws afterwards the method
				// still returns 0.
				flag = 0;
				Logger.d(TAG, "CL: auto :High");
				if(!silentRequired)
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72);
				else
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72, true);

				//send to bluetooth
				BTManager.getInstance().write(packet);

				//update persistent store.
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 72);
				setLastSelectedCityMode(72);
			}
		} 
		catch (Exception e) 
		{
			// keep the result chosen so far
		}

		return flag;	
	}

	
	/**
	 * Switches bands with hysteresis from two speed samples. It acts only when the stored setting
	 * is already 72, 67 or 77 and DetectorData.isStrictiRAD() is true; any other stored mode, such
	 * as 120 or 109, is left alone. Every send uses the builder with a trailing true.
	 */
	public static void setSensitivityAuto(int currentspeed, int previousspeed)
	{
		byte[] packet;
		Logger.d(TAG, "CL: In auto " + "Speed measure currentspeed "+currentspeed + ": previousspeed :" + previousspeed);

		if((PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 72 ||
				PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 67 ||
				PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 77)
				&& DetectorData.isStrictiRAD()){

			// Equal speeds match neither branch, so a steady speed never triggers a switch.
			if(currentspeed > previousspeed){
				// Each branch also requires the stored code to differ, so a new sample in the
				// current band sends nothing.
				if(currentspeed <= 25 && PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 67){
					Logger.d(TAG, "CL: In auto Speed measure : Low <=25");
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67, true);

					//send to bluetooth
					BTManager.getInstance().write(packet);

					//update persistent store.
					PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 67);
					setLastSelectedCityMode(67);
				}else if(currentspeed > 25  && currentspeed <=50 && PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 77){
					Logger.d(TAG, "CL: In auto Speed measure : medium <=50");
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 77, true);

					//send to bluetooth
					BTManager.getInstance().write(packet);

					//update persistent store.
					PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 77);
					setLastSelectedCityMode(77);
				}else if(currentspeed > 50 && PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 72 ){
					Logger.d(TAG, "CL: In auto Speed measure : High >50");
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72, true);

					//send to bluetooth
					BTManager.getInstance().write(packet);

					//update persistent store.
					PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 72);
					setLastSelectedCityMode(72);
				}
			}else if(currentspeed < previousspeed){
				// lower thresholds when slowing down
				if(currentspeed <= 20 && PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 67){
					Logger.d(TAG, "CL: In auto Speed measure : Low < 20");
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67, true);

					//send to bluetooth
					BTManager.getInstance().write(packet);

					//update persistent store.
					PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 67);
					setLastSelectedCityMode(67);
				}else if(currentspeed > 20 && currentspeed <=45 && PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 77){
					Logger.d(TAG, "CL: In auto " + "Speed measure :" + " Less than 45 and More than 20 = Medium ");
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 77, true);

					//send to bluetooth
					BTManager.getInstance().write(packet);

					//update persistent store.
					PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 77);
					setLastSelectedCityMode(77);
				}else if(currentspeed > 45 && PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 72 ){
					Logger.d(TAG, "CL: In auto Speed measure : High <45");
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72, true);

					//send to bluetooth
					BTManager.getInstance().write(packet);

					//update persistent store.
					PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 72);
					setLastSelectedCityMode(72);
				}
			}
		}
	}

	
	/**
	 * Toggles only between 67 and 72. Below customthreshold it sends 67 only if 72 is stored;
	 * otherwise it sends 72 only if 67 is stored; any other stored code, such as 77, is left
	 * unchanged. With threshold 30, stored 72 and speed 20 it sends 67. It does not update
	 * lastSelectedCityMode.
	 */
	public static void setAutoCityHW(int speed) {
		boolean bringToCity = false;
		byte[] packet;
		int customthreshold  = PersistentStoreHelper.getAutoCityHWSpeedValue();
		int autoMode = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());		
		if( speed < customthreshold)
		{
			bringToCity = true;
		}
		
		if(bringToCity) {
			//switch only if highway is currently set.
			if(autoMode == 72) {
				//set city mode packet.
				packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67, true);

				//send to bluetooth
				BTManager.getInstance().write(packet);

				//update persistent store.
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 67);
			}
		} else {
			//switch only if city is currently set.
			if(autoMode == 67) {
				//set Highway mode packet.
				packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72, true);

				//send to bluetooth
				BTManager.getInstance().write(packet);

				//update persistent store.
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 72);
			}
		}
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; none of the
	 * static setters use it.
	 */
	public DetailedCityModeHelper getInstance() {
		if(_instance == null) {
			_instance = new DetailedCityModeHelper();
		}
		return _instance;
	}
}
