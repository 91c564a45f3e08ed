/*
 * Switches the detector's city/highway filtering mode and keeps the on-screen buttons, the
 * connected detector and local storage in step. A mode change builds a menu-mode packet for the
 * DIR_MOB_IRAD_CITY_MODE setting carrying a one-character mode code, writes it through BTManager,
 * and saves the same code with PersistentStoreHelper; the button variants first repaint
 * segmented-control backgrounds. The four-button city setters and both setSensitivityAuto methods
 * also record the code in a shared static value that setCityModeToLastSaved reads back. The
 * speed-driven methods compare the current speed, and often the stored setting, against thresholds
 * to choose a city, medium or highway code.
 */
package com.ralroren.iradar.ps;

import static com.ralroren.iradar.bluetooth.CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE;

import android.widget.Button;

import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTManager;
import com.ralroren.iradar.bluetooth.protocol.PacketProcessing;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.utils.LocationBasedUtilityMethods;
import com.ralroren.iradar.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class DetailedCityModeHelper {

	private static final String TAG = "DetailedCityModeHelper";
	/**
	 * Holds the character code of the last mode recorded here, as an int; atomic so a write on one
	 * thread is seen by reads on another. Its start value 0 matches no mode letter, so a restore
	 * before any selection falls through to MAX.
	 */
	private static AtomicInteger lastSelectedCityMode=new AtomicInteger(0);
	private static DetailedCityModeHelper _instance = null;
	/**
	 * Private, so instances come only from getInstance; every other member is static.
	 */
	private DetailedCityModeHelper () {
	
	}
	
	public static int getLastSelectedCityMode() {
		return lastSelectedCityMode.get();
	}

	public static void setLastSelectedCityMode(int newValue) {
		DetailedCityModeHelper.lastSelectedCityMode.set(newValue);
	}
	
	/**
	 * Sends and stores the uppercase 'H' code, the same code the speed-driven methods use for
	 * highway, unlike setHighwaymode's lowercase 'h'. Neither highway setter changes
	 * lastSelectedCityMode.
	 */
	public static void setAUTOHighwaymode(Button btnCity, Button btnHighway){
		Logger.i(TAG, "setAUTOHighwaymode");

		btnCity.setBackgroundResource(R.drawable.left_off);
		btnHighway.setBackgroundResource(R.drawable.right_on);
		byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'H');
		BTManager.getInstance().write(packet);
		PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'H');
		
	}
	
	public static void setHighwaymode(Button btnCity, Button btnHighway){
		Logger.i(TAG, "setHighwaymode");

		btnCity.setBackgroundResource(R.drawable.left_off);
		btnHighway.setBackgroundResource(R.drawable.right_on);
		byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'h');
		BTManager.getInstance().write(packet);
		PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'h');
		
	}
	
	/**
	 * Saves 'x' before the optional send, so with sendBTCmd false only the UI and storage change
	 * and the detector is left as it is. lastSelectedCityMode is not updated here.
	 */
	public static void setCityMode(Button btnCity, Button btnHighway, boolean sendBTCmd){
		Logger.i(TAG, "setCityMode");
		btnCity.setBackgroundResource(R.drawable.left_on);

		// Callers may pass the same button twice; this check stops right_off from overwriting the
		// left_on just set on it.
		if (btnCity != btnHighway) {
			btnHighway.setBackgroundResource(R.drawable.right_off);
		}
		PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'x');
		if (sendBTCmd) {
			byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'x');
			BTManager.getInstance().write(packet);
		}

	}
	

	/**
	 * Repaints so only the X segment looks selected, then delegates the send, save and record
	 * steps to the no-argument overload.
	 */
	public static void setCityModeX(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax){
		Logger.i(TAG, "setCityModeX");
		
		btnCityX.setBackgroundResource(R.drawable.left_on);
		btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
		btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
		btnCityMax.setBackgroundResource(R.drawable.right_off);
		
		setCityModeX();

	}
	
	/**
	 * Does the packet write, storage and lastSelectedCityMode update with no UI work.
	 */
	public static void setCityModeX() {
		Logger.d(TAG, "setCityModeX (sans buttons)");
		byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'x');
		BTManager.getInstance().write(packet);
		PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'x');
		// Recording 'x' here lets setCityModeToLastSaved restore X later; the other three
		// four-button setters do the same with their own codes.
		setLastSelectedCityMode((int)'x');
		
	}
	

	public static void setCityModeXandK(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax){
		Logger.i(TAG, "setCityModeXandK");
		
		btnCityX.setBackgroundResource(R.drawable.left_off);
		btnCityXAndK.setBackgroundResource(R.drawable.middle_on);
		btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
		btnCityMax.setBackgroundResource(R.drawable.right_off);		
		byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'k');
		BTManager.getInstance().write(packet);
		PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'k');
		setLastSelectedCityMode((int)'k');

	}
	

	public static void setCityModeXandKandKa(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax){
		Logger.i(TAG, "setCityModeXandKandKa");

		btnCityX.setBackgroundResource(R.drawable.left_off);
		btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
		btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_on);
		btnCityMax.setBackgroundResource(R.drawable.right_off);
		byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(), 'a');
		BTManager.getInstance().write(packet);
		PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'a');
		setLastSelectedCityMode((int)'a');
	}
	

	public static void setCityModeMax(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax){
		Logger.i(TAG, "setCityModeMax");
		
		btnCityX.setBackgroundResource(R.drawable.left_off);
		btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
		btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
		btnCityMax.setBackgroundResource(R.drawable.right_on);
		byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'm');
		BTManager.getInstance().write(packet);
		PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'm');
		setLastSelectedCityMode((int)'m');

	}
	
	/**
	 * Replays the recorded code through the matching four-button setter, so the buttons are
	 * repainted and the packet is resent. Codes 'C', 'M' and 'H' recorded by setSensitivityAuto
	 * match no branch and restore MAX, as does the start value 0.
	 */
	public static void setCityModeToLastSaved(Button btnCityX, Button btnCityXAndK, Button btnCityXAndKAndKA, Button btnCityMax){
		int cityModeToLoad = getLastSelectedCityMode();
		Logger.i(TAG, "last saved " + Integer.toString(cityModeToLoad));
		Logger.i(TAG, "last saved as char " + (char)cityModeToLoad);
		if (cityModeToLoad == 'm') {
			Logger.i(TAG, "last saved city mode MAX");

			setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		} else if (cityModeToLoad == 'x') {
			Logger.i(TAG, "last saved city mode X");

			setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		} else if (cityModeToLoad == 'a') {
			Logger.i(TAG, "last saved city mode X + K + Ka");

			setCityModeXandKandKa(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		} else if (cityModeToLoad == 'k') {
			Logger.i(TAG, "last saved city mode X + K");

			setCityModeXandK(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		} else {
			Logger.i(TAG, "last saved city mode MAX (unknown");


			setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
		}
	}

	/**
	 * Chooses city or highway from one speed reading: below the stored auto speed value sends 'C'
	 * and returns 1; equal or above sends 'H' and returns 0. The speed is cast to int, so a
	 * reading of 12.9 compares as 12; with a setting of 13 that gives city.
	 */
	public static int setAutoCityHW() 
	{
		int autoCityMode=1;
		// Calls getSpeed on getCurrentLocation's result with no check for a missing location.
		int currentSpeed=(int) CobraLocationManager.getInstance().getCurrentLocation().getSpeed();
		int speedSetting=PersistentStoreHelper.getAutoCityHWSpeedValue();
		if(currentSpeed < speedSetting)
		{
			byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'C');
			BTManager.getInstance().write(packet);
			PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'C');

		}else 
		{
			autoCityMode=0;
			byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'H');
			BTManager.getInstance().write(packet);					
			PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'H');

		}		
		return autoCityMode;
	}

	/**
	 * Maps the speed in MPH to three bands: 0 to 25 sends 'C', 26 to 50 sends 'M', above 50 sends
	 * 'H'. Returns 0 only for the highway band and 1 otherwise. isQuite selects the three-argument
	 * packet overload with true; the stored code and recorded mode are the same either way.
	 */
	public static int setSensitivityAuto(boolean isQuite) 
	{
		int autoCityMode=1;
		byte[] packet;
		int speed=LocationBasedUtilityMethods.getSpeedInMPH(CobraLocationManager.getInstance().getCurrentLocation().getSpeed());

		if(speed <=25 )
		{
			Logger.d(TAG, "CL: auto :Low");
			if(!isQuite) {
				packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'C');
			} else {
				packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'C', true);
			}
			BTManager.getInstance().write(packet);
			PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'C');					
			setLastSelectedCityMode('C');

		}else  if(speed <=50 && speed >25 )
		{
			Logger.d(TAG, "CL: auto :Medium");
			if(!isQuite) {
				packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'M');
			} else {
				packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'M', true);
			}
			BTManager.getInstance().write(packet);
			PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'M');	
			setLastSelectedCityMode('M');

		}else 	{
			autoCityMode=0;
			Logger.d(TAG, "CL: auto :High");
			if(!isQuite) {
				packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'H');
			} else {
				packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'H', true);
			}
			BTManager.getInstance().write(packet);					
			PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'H');
			setLastSelectedCityMode('H');

		}
		return autoCityMode;
	}

	

	/**
	 * Adjusts mode as speed changes, with different thresholds for rising and falling speed.
	 * Rising: up to 25 is 'C', 26 to 50 is 'M', above 50 is 'H'. Falling: up to 20 is 'C', 21 to
	 * 45 is 'M', above 45 is 'H'. So at 48 the result depends on direction: rising from 40 gives
	 * 'M', falling from 55 gives 'H'. Equal speeds change nothing.
	 */
	public static void setSensitivityAuto(int currentspeed, int previousspeed) 
	{
		Logger.d(TAG, "CL: In auto Speed measure currentspeed "+currentspeed+": previousspeed :"+previousspeed);

		// Runs only when the stored mode is already one of the auto codes 'H', 'C' or 'M' and
		// DetectorData.isStrictiRAD() is true, so a manual code such as 'x' is never overridden
		// here.
		if((PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) == 'H'  
				|| PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) == 'C'
				|| PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) == 'M') && DetectorData.isStrictiRAD())
		{
			if(currentspeed > previousspeed)
			{
				// Each branch also requires the stored mode to differ from its target, so repeated
				// calls in one band send no packets. Example: stored 'C', speed rising 24 to 30,
				// so 30 falls in 26 to 50 and the stored mode is not 'M', and 'M' is sent.
				if( currentspeed <=25 && PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) != 'C')
				{
					Logger.d(TAG, "CL: In auto Speed measure : Low <=25");
					byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'C', true);

					BTManager.getInstance().write(packet);
					PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'C');
					setLastSelectedCityMode('C');

				}else  if( currentspeed >25 && currentspeed <=50 && PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) != 'M')
				{
					Logger.d(TAG, "CL: In auto Speed measure : medium <=50");
					byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'M', true);
					BTManager.getInstance().write(packet);
					PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'M');
					setLastSelectedCityMode('M');

				}else if( currentspeed >50 && PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) != 'H')
				{
					Logger.d(TAG, "CL: In auto Speed measure : High >50");
					byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'H', true);
					BTManager.getInstance().write(packet);
					PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'H');
					setLastSelectedCityMode('H');
				}

			}else if(currentspeed < previousspeed)
			{
				// The falling thresholds sit below the rising ones, so speed hovering near a
				// rising boundary does not switch modes back and forth. Example: stored 'M', speed
				// falling 30 to 22, 22 is in 21 to 45 and 'M' is already stored, so nothing is
				// sent; falling to 20 sends 'C'.
				if( currentspeed <=20 && PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) != 'C')
				{
					Logger.d(TAG, "CL: In auto Speed measure : Low < 20");
					byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'C', true);
					BTManager.getInstance().write(packet);
					PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'C');
					setLastSelectedCityMode('C');

				}else if(currentspeed >20 &&  currentspeed <=45 && PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) != 'M')
				{
					Logger.d(TAG, "CL: In auto Speed measure : Less than 45 and More than 20 = Medium ");
					byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'M', true);
					BTManager.getInstance().write(packet);
					PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'M');
					setLastSelectedCityMode('M');

				}else if(currentspeed >45 && PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name()) != 'H')
				{
					Logger.d(TAG, "CL: In auto Speed measure : High <45");
					byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'H', true);
					BTManager.getInstance().write(packet);					
					PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'H');
					setLastSelectedCityMode('H');

				}
			}

		}
	}

	/**
	 * Toggles only between 'C' and 'H'. Below the stored speed value a stored 'H' becomes 'C'; at
	 * or above it a stored 'C' becomes 'H'. Any other stored code, such as 'x' or 'M', sends
	 * nothing. This method does not change lastSelectedCityMode.
	 */
	public static void setAutoCityHW(int speed) 
	{
		int speedSetting=PersistentStoreHelper.getAutoCityHWSpeedValue();
		int currSetting = PersistentStoreHelper.getDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name());
		if(speed <speedSetting)
		{
			if(currSetting == 'H')
			{
				byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'C', true);
				BTManager.getInstance().write(packet);
				PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'C');			
			}
		}else  if(currSetting == 'C')
		{
			byte[] packet = PacketProcessing.constructMenuModePacket(DIR_MOB_IRAD_CITY_MODE.getSetting(),  'H', true);
			BTManager.getInstance().write(packet);					
			PersistentStoreHelper.setDetectorSetting(DIR_MOB_IRAD_CITY_MODE.name(), 'H');
		}
	}

	/**
	 * Creates the instance on its first call and returns that same object afterwards.
	 */
	public DetailedCityModeHelper getInstance() {
		if (_instance == null) {
			_instance = new DetailedCityModeHelper(); 
		}
		return _instance;
	}
}
