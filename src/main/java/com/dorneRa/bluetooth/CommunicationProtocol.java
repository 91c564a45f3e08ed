/*
 * Defines the byte and character codes exchanged with the detector over Bluetooth: frame
 * delimiters and acknowledgement codes, direction markers, command, alert and threat identifiers,
 * and the values each setting may carry. Everything is a compile-time constant except
 * DetectorSettings, whose codes sit in mutable enum fields. Many codes reuse the same byte for
 * different meanings, so a byte only has a meaning once the reader knows which field of which
 * message it came from.
 */
package com.dorneRa.bluetooth;

public class CommunicationProtocol
{
	// General Settings values
	public static final char DIR_MOB_IRAD_SETTING_OFF = 'f';
	/**
	 * On and off are the characters 'o' and 'f'; DIR_IRAD_MOB_SETTING_ON and
	 * DIR_IRAD_MOB_SETTING_OFF at the end use the same characters, so both directions share one
	 * encoding.
	 */
	public static final char DIR_MOB_IRAD_SETTING_ON = 'o';
	/**
	 * 'k' is also DIR_MOB_IRAD_SETTING_CITY_XANDK and DIR_IRAD_MOB_KILOMETERS_PER_HOUR, so its
	 * meaning depends on the setting it is sent for.
	 */
	public static final char DIR_MOB_IRAD_SETTING_KPH = 'k';

	// Detector City Settings
	public static final char DIR_MOB_IRAD_SETTING_CITY_XANDKANDKA = 'a';
	public static final char DIR_MOB_IRAD_SETTING_CITY_XANDK = 'k';
	/**
	 * 'x' is also DIR_MOB_IRAD_SETTING_CITY, a mode value rather than a city sensitivity value.
	 */
	public static final char DIR_MOB_IRAD_SETTING_CITY_X = 'x';
	/**
	 * 'm' equals DIR_MOB_IRAD_SETTING_MPH and DIR_IRAD_MOB_MILES_PER_HOUR.
	 */
	public static final char DIR_MOB_IRAD_SETTING_CITY_MAX = 'm';
	/**
	 * Shares 'a' with DIR_MOB_IRAD_SETTING_CITY_XANDKANDKA; the two can only be told apart by the
	 * setting they are sent for.
	 */
	public static final char DIR_MOB_IRAD_SETTING_FDM_ADVANCED = 'a';
	

	/**
	 * Volume levels are the characters '0' through '9' (0x30 to 0x39), so level n from 0 to 9 is
	 * sent as 0x30 + n; for example level 7 gives 0x37. No code exists for levels outside 0 to 9.
	 */
	public static final char DIR_MOB_IRAD_SETTING_VOL_0 =0x30;
	public static final char DIR_MOB_IRAD_SETTING_VOL_1 =0x31;
	public static final char DIR_MOB_IRAD_SETTING_VOL_2 =0x32;
	public static final char DIR_MOB_IRAD_SETTING_VOL_3 =0x33;
	public static final char DIR_MOB_IRAD_SETTING_VOL_4 =0x34;
	public static final char DIR_MOB_IRAD_SETTING_VOL_5 =0x35;
	public static final char DIR_MOB_IRAD_SETTING_VOL_6 =0x36;
	public static final char DIR_MOB_IRAD_SETTING_VOL_7 =0x37;
	public static final char DIR_MOB_IRAD_SETTING_VOL_8 =0x38;
	public static final char DIR_MOB_IRAD_SETTING_VOL_9 =0x39;
	/**
	 * 0x2B and 0x2D are the characters '+' and '-', which cannot collide with the digit levels
	 * above.
	 */
	public static final char DIR_MOB_IRAD_SETTING_VOL_UP =0x2B;
	public static final char DIR_MOB_IRAD_SETTING_VOL_DOWN =0x2D;

	// Detector Mode Settings
	public static final char DIR_MOB_IRAD_SETTING_VOICE = 'v';
	public static final char DIR_MOB_IRAD_SETTING_TONE = 't';
	public static final char DIR_MOB_IRAD_SETTING_HIGHWAY = 'h';
	public static final char DIR_MOB_IRAD_SETTING_CITY = 'x';
	public static final char DIR_MOB_IRAD_SETTING_NOT_SET = 'n';
	public static final char DIR_MOB_IRAD_SETTING_RESTORED = 'r';
	
	// Detector Auto Mode Settings
	public static final char DIR_MOB_IRAD_SETTING_AUTO_HIGHWAY = 'H';
	/**
	 * Auto modes are upper-case letters, so 'H' here differs from the manual
	 * DIR_MOB_IRAD_SETTING_HIGHWAY 'h' only by case and comparisons must keep case.
	 */
	public static final char DIR_MOB_IRAD_SETTING_AUTO_MEDIUM = 'M';
	public static final char DIR_MOB_IRAD_SETTING_AUTO_CITY = 'C';
	
	/**
	 * Auto power-off values are ints holding the minute count from their names, with 0 for off,
	 * rather than character codes.
	 */
	public static final int DIR_MOB_IRAD_SETTING_AUTO_POWER_OFF = 0;
	public static final int DIR_MOB_IRAD_SETTING_AUTO_POWER_30MIN = 30;
	public static final int DIR_MOB_IRAD_SETTING_AUTO_POWER_60MIN = 60;
	public static final int DIR_MOB_IRAD_SETTING_AUTO_POWER_90MIN = 90;

	/**
	 * 0x38 selects bits 3 to 5 of a byte; the theme values below run from 0 to 7 and fit in three
	 * bits, the width of this mask.
	 */
	public static final int DIR_MOB_IRAD_SETTING_THEME_MASK = 0x38;
	public static final int DIR_MOB_IRAD_SETTING_THEME_NONE = 0x0;
	public static final int DIR_MOB_IRAD_SETTING_THEME_RED = 0x01;
	public static final int DIR_MOB_IRAD_SETTING_THEME_ORANGE = 0x02;
	public static final int DIR_MOB_IRAD_SETTING_THEME_GREEN = 0x03;
	public static final int DIR_MOB_IRAD_SETTING_THEME_BLUE = 0x04;
	public static final int DIR_MOB_IRAD_SETTING_THEME_WHITE = 0x05;
	/**
	 * 0x06 has no theme constant.
	 */
	public static final int DIR_MOB_IRAD_SETTING_THEME_MULTI = 0x07;

	// Detector Screen Saver Settings
	public static final int DIR_MOB_IRAD_SETTING_SCREEN_SAVER_OFF = 0x07;
	/**
	 * Screen saver codes are not ordered by time: off is 0x07, three minutes 0x03 and one minute
	 * 0x05, so they cannot be compared as durations.
	 */
	public static final int DIR_MOB_IRAD_SETTING_SCREEN_SAVER_3_MIN = 0x03;
	public static final int DIR_MOB_IRAD_SETTING_SCREEN_SAVER_1_MIN = 0x05;

	// Detector Alert Level Settings
	public static final int DIR_MOB_IRAD_SETTING_ALERT_MORE_DETAIL = 0x01;
	public static final int DIR_MOB_IRAD_SETTING_ALERT_LESS_DETAIL = 0x00;

	// Detector Units of Measure Settings
	public static final char DIR_MOB_IRAD_SETTING_MPH = 'm';

	// Detector Display Timer Settings
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_MASK = 0x07;
	/**
	 * Timer values 0x00 to 0x03 lie within DIR_MOB_IRAD_SETTING_DISP_TIMER_MASK (bits 0 to 2);
	 * masking a byte such as 0x1A with 0x07 leaves 0x02, the three-minute timer.
	 */
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_OFF = 0x00;
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_1_MIN = 0x01;
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_3_MIN = 0x02;
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_ALWAYS_ON = 0x03;

	// Detector Command Settings
	public static final int DIR_MOB_IRAD_COMMAND_MODE = 0x43;
	public static final int DIR_MOB_IRAD_COMMAND_BTM_MODE = 0x45;
	public static final int DIR_MOB_IRAD_MENU_MODE = 0x4D;
	public static final int DIR_MOB_IRAD_CMD_GET_IDENTIFICATION = 0x49;
	public static final int DIR_MOB_IRAD_CMD_GET_ALLSETTINGS = 0x53;
	public static final int DIR_MOB_IRAD_ENTERING_THREAT_AREA = 0x41;
	public static final int DIR_MOB_IRAD_QUIET_DRIVE = 0x71;
	public static final int DIR_MOB_IRAD_SPEED_CONTROLLED_ZONE = 0x5A;
	public static final int DIR_MOB_IRAD_SPEED_ALERT = 0x54;
	public static final int DIR_MOB_IRAD_FDM = 0x66;
	public static final int DIR_MOB_IRAD_CMD_GET_BATTERY_VOLTAGE = 0x56;
	/**
	 * Shares 0x56 with DIR_MOB_IRAD_CMD_GET_BATTERY_VOLTAGE; only the surrounding message decides
	 * which is meant.
	 */
	public static final int DIR_MOB_IRAD_PLAY_VOICE = 0x56;
	/**
	 * 0x43 is also DIR_MOB_IRAD_COMMAND_MODE, DIR_MOB_IRAD_LBA_CAUTION_AREA,
	 * DIR_MOB_IRAD_CMD_BTM_EVENT_PARAM_CONNECTED and DIR_MOB_IRAD_THREAT_TYPE_CAUTION_AREA.
	 */
	public static final int DIR_MOB_IRAD_PLAY_CHIME = 0x43;
	public static final int DIR_MOB_IRAD_CMD_PLAY_VOICE = 0x50;
	/**
	 * 0x4D also serves as DIR_MOB_IRAD_MENU_MODE, DIR_MOB_IRAD_LBA_SPEED_TRAP and
	 * DIR_MOB_IRAD_THREAT_LEVEL_MEDIUM.
	 */
	public static final int DIR_MOB_IRAD_CMD_MUTE_ALERT = 0x4D;
	public static final int DIR_MOB_IRAD_CMD_MUTE_ALL_ALERTS = 0x6D;
	public static final int DIR_MOB_IRAD_CMD_UNMUTE_ALL_ALERTS = 0x75;
	public static final int DIR_MOB_IRAD_CMD_SET_LOCATION = 0x4C;
	/**
	 * Same byte as DIR_MOB_IRAD_SPEED_ALERT; likewise the time zone command below equals
	 * DIR_MOB_IRAD_SPEED_CONTROLLED_ZONE at 0x5A.
	 */
	public static final int DIR_MOB_IRAD_CMD_SET_DATE_TIME = 0x54;
	public static final int DIR_MOB_IRAD_CMD_SET_TIME_ZONE_DST = 0x5A;
	public static final int DIR_MOB_IRAD_CMD_UPDATE_DISPLAY_INFORMATION = 0x55;

	// Location based alerts
	public static final int DIR_MOB_IRAD_LBA_CAUTION_AREA = 0x43;
	public static final int DIR_MOB_IRAD_LBA_DING = 0x54;
	public static final int DIR_MOB_IRAD_LBA_PHOTO_ENFORCEMENT = 0x48;
	public static final int DIR_MOB_IRAD_LBA_POKEMON_USER_LOCATIONS = 0x44;
	public static final int DIR_MOB_IRAD_LBA_SPEED_TRAP = 0x4D;
	/**
	 * 0x44 is shared with the location type on the line above, so a receiver cannot tell the two
	 * apart by this byte.
	 */
	public static final int DIR_MOB_IRAD_LBA_USER_LOCATIONS = 0x44;

	// Detector Hazard levels
	public static final int DIR_MOB_IRAD_THREAT_LEVEL_NONE = 0x4E;
	/**
	 * Threat levels are letter codes rather than an ordered scale: none 0x4E, low 0x4C, medium
	 * 0x4D, high 0x48, so high is numerically the smallest and levels cannot be compared with
	 * less-than.
	 */
	public static final int DIR_MOB_IRAD_THREAT_LEVEL_LOW = 0x4C;
	public static final int DIR_MOB_IRAD_THREAT_LEVEL_MEDIUM = 0x4D;
	public static final int DIR_MOB_IRAD_THREAT_LEVEL_HIGH = 0x48;

	// Bluetooth connection commands and values
	public static final int DIR_MOB_IRAD_CMD_BTM_EVENT_PARAM_CONNECTED = 0x43;
	public static final int DIR_MOB_IRAD_CMD_BTM_EVENT_PARAM_PAIRING = 0x50;
	public static final int DIR_MOB_IRAD_CMD_BTM_EVENT_PARAM_NOT_PAIRED = 0x4E;
	/**
	 * Same value 0x50 as DIR_MOB_IRAD_CMD_BTM_EVENT_PARAM_PAIRING above.
	 */
	public static final int DIR_MOB_IRAD_CMD_BTM_EVENT_PAIRING = 0x50;

	// Conversion Mobile to device
	public static final int DIR_MOB_IRAD_THREAT_TYPE_AUTODORIA = 0x41;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_SPECS = 0x53;
	/**
	 * 0x00 marks no threat; every other threat type here is a nonzero byte.
	 */
	public static final int DIR_MOB_IRAD_THREAT_TYPE_NONE = 0x00;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_SPEED_TRAP = 0x4D;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_UNKNOWN_CAMERA = 0x63;
	/**
	 * Equal to DIR_MOB_IRAD_THREAT_TYPE_SPECS, so both types send 0x53.
	 */
	public static final int DIR_MOB_IRAD_THREAT_TYPE_SPEED_CAMERA = 0x53;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_RED_LIGHT_CAMERA = 0x4C;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_CAUTION_AREA = 0x43;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_LIVE_POLICE = 0x50;

	/**
	 * Miles (0x4D) and meters (0x6D) differ only in bit 0x20, so unit comparisons must use the
	 * whole byte.
	 */
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_FEET = 0x66;
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_YARDS = 0x79;
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_METERS = 0x6D;
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_MILES = 0x4D;
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_KILOMETERS = 0x6B;

	// IRADMOB device settings
	public enum DetectorSettings
	{
		DIR_MOB_IRAD_CITY_MODE(0x43),
		DIR_MOB_IRAD_AUTO_MUTE(0x41),
		DIR_MOB_IRAD_VOICE_MODE(0x56),
		DIR_MOB_IRAD_SMART_POWER(0x53),
		DIR_MOB_IRAD_FACTORY_RESET(0x46),
		DIR_MOB_IRAD_X_BAND(0x58),
		DIR_MOB_IRAD_K_BAND(0x4B),
		DIR_MOB_IRAD_KA_BAND(0x44),
		DIR_MOB_IRAD_POP(0x50),
		DIR_MOB_IRAD_VG2(0x51),
		DIR_MOB_IRAD_SAFETY_ALERT(0x59),
		DIR_MOB_IRAD_VOLTAGE_WARNING(0x57),
		DIR_MOB_IRAD_KU_BAND(0x55),
		DIR_MOB_IRAD_K_PULSE(0x6B),
		DIR_MOB_IRAD_VOLUME(0x76),
		DIR_MOB_IRAD_AUTO_LAUNCH(0x61),
		DIR_MOB_IRAD_STRELKA(0x73),
		DIR_MOB_IRAD_ROBOT(0x72),
		DIR_MOB_IRAD_MIX_INFO(0x62),
		DIR_MOB_IRAD_DETAIL_INFO(0x64);

		/**
		 * Not final: setSetting replaces it, and since each enum constant exists once per process,
		 * the new code is seen by every user of that constant until it is changed again or the
		 * process ends.
		 */
		private int settingValue;

		DetectorSettings(int settingValue)
		{
			this.settingValue = settingValue;
		}

		public int getSetting()
		{
			return settingValue;
		}

		public void setSetting(int settingValue)
		{
			this.settingValue = settingValue;
		}
	}

	// IRADMOB Android Application Protocol Definitions
	public static final int IRAD_PROTOCOL_START_CHAR = 0x24;
	public static final int IRAD_PROTOCOL_END_CHAR = 0x8D;
	public static final int IRAD_PROTOCOL_DATA_LENGTH = 27;
	/**
	 * Acknowledgement status codes; NOACK is the only zero value among them.
	 */
	public static final int IRAD_PROTOCOL_PCK_NOACK = 0x00;
	public static final int IRAD_PROTOCOL_PCK_ACK = 0x5A;
	public static final int IRAD_PROTOCOL_PCK_NOTPROCESSED = 0x44;
	public static final int IRAD_PROTOCOL_PCK_INCHECKSUM = 0x13;

	// Direction
	public static final int DIR_IRAD_MOB = 0x52;
	/**
	 * Each direction code pairs with its reverse by bit 0x20: 0x52 with 0x72, and 0x42 with 0x62.
	 */
	public static final int DIR_MOB_IRAD = 0x72;
	public static final int DIR_IRADMP_BTM = 0x42;
	public static final int DIR_BTM_IRADMP = 0x62;
	
	// Message Direction: IRADMOB to Mobile Command mode;
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_PLAY_VOICE = 0x50;
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_MUTE_ALERT = 0x4D;
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_GET_BATTERY_VOLTAGE = 0x56;
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_GET_IDENTIFICATION = 0x49;
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_GET_ALLSETTINGS = 0x53;
	public static final int DIR_IRAD_MOB_CMD_UPDATE_DISPLAY_INFORMATION = 0x55;

	// Message Direction: Mobile to IRADMOB
	public static final int DIR_IRAD_MOB_CMD_REPORT_SPEED_CAMERA = 0x53;
	public static final int DIR_IRAD_MOB_CMD_REPORT_CAUTION_AREA = 0x41;
	public static final int DIR_IRAD_MOB_CMD_REPORT_RED_LIGHT_CAMERA = 0x43;
	public static final int DIR_IRAD_MOB_CMD_REPORT_LIVE_POLICE = 0x52;

	public static final int DIR_IRAD_MOB_CMD_UNSPECIFIED_USER_REPORT = 0x75;

	public static final int DIR_IRAD_MOB_CMD_MUTE = 0x6D;
	public static final int DIR_IRAD_MOB_CMD_DISMISS = 0x64;
	/**
	 * 0x72 is also the DIR_MOB_IRAD direction byte and DIR_IRAD_MOB_ROBOT_ALERT.
	 */
	public static final int DIR_IRAD_MOB_CMD_REAL = 0x72;
	public static final int DIR_IRAD_MOB_CMD_FALSE = 0x66;

	// IRADMOB Alerts
	public static final int DIR_IRAD_MOB_ALERT_MODE = 0x41;
	/**
	 * 0x41 and 0x52 reappear below as the Ka alert and train alert codes, so a mode byte and an
	 * alert byte must each be read from its own field.
	 */
	public static final int DIR_IRAD_MOB_COMMAND_MODE = 0x43;
	public static final int DIR_IRAD_MOB_COMMAND_RESPONSE_MODE = 0x52;
	public static final int DIR_IRAD_MOB_NORMAL_MODE = 0x4E;

	public static final int DIR_IRAD_MOB_KA_ALERT = 0x41;
	public static final int DIR_IRAD_MOB_K_ALERT = 0x4B;
	public static final int DIR_IRAD_MOB_KU_ALERT = 0x55;
	public static final int DIR_IRAD_MOB_X_ALERT = 0x58;
	public static final int DIR_IRAD_MOB_VG2_ALERT = 0x56;
	public static final int DIR_IRAD_MOB_POP_ALERT = 0x50;
	public static final int DIR_IRAD_MOB_PROLASER_ALERT = 0x42;
	public static final int DIR_IRAD_MOB_SPEED_LASER_ALERT = 0x4C;
	public static final int DIR_IRAD_MOB_PROLASER_III_ALERT = 0x47;
	public static final int DIR_IRAD_MOB_TRAIN_APPROACHING_ALERT = 0x52;
	public static final int DIR_IRAD_MOB_STROBE_ALERT = 0x65;

	public static final int DIR_IRAD_MOB_AMATA_ALERT = 0x4D;
	public static final int DIR_IRAD_MOB_EMER_VEHICLE_ALERT = 0x45;
	public static final int DIR_IRAD_MOB_ROAD_HAZARD_ALERT = 0x4F;
	public static final int DIR_IRAD_MOB_SPECTOR_ALERT = 0x62;
	public static final int DIR_IRAD_MOB_LISD_LASER_ALERT = 0x53;
	public static final int DIR_IRAD_MOB_K_PULSE_ALERT = 0x6B;
	public static final int DIR_IRAD_MOB_ULTRALATE_ALERT = 0x4A;
	public static final int DIR_IRAD_MOB_STALKER_ALERT = 0x51;
	public static final int DIR_IRAD_MOB_ROBOT_ALERT = 0x72;
	
	public static final int DIR_IRAD_MOB_VOLTAGE_WARNING_ALERT = 0x57;
	public static final int DIR_IRAD_MOB_VOLUME_CHANGE_ALERT = 0x76;
	public static final int DIR_IRAD_MOB_LASER_ALERT = 0x6C;
	public static final int DIR_IRAD_MOB_STRELKA_ALERT = 0x73;
	public static final int DIR_IRAD_MOB_2020_ALERT = 0x49;

	// S Series Alerts
	public static final int DIR_IRAD_S_SERIES_MOB_PLAY_BEEP = 0x42;
	public static final int DIR_IRAD_S_SERIES_MOB_PLAY_CHIME = 0x43;
	public static final int DIR_IRAD_S_SERIES_MOB_PLAY_MUTED_BEEP = 0x4D;
	public static final int DIR_IRAD_S_SERIES_MOB_PLAY_VOICE = 0x56;
	public static final int DIR_IRAD_S_SERIES_MOB_ABORT_AUDIO = 0x41;

	/**
	 * Each acknowledgement uses the same byte as the device request of the same name, for example
	 * play beep 0x42 is acknowledged with 0x42; the alert acknowledgement shares 0x41 with
	 * DIR_IRAD_S_SERIES_MOB_ABORT_AUDIO.
	 */
	public static final int DIR_MOB_IRAD_S_SERIES_PLAY_BEEP_ACK = 0x42;
	public static final int DIR_MOB_IRAD_S_SERIES_PLAY_CHIME_ACK = 0x43;
	public static final int DIR_MOB_IRAD_S_SERIES_PLAY_MUTED_BEEP_ACK = 0x4D;
	public static final int DIR_MOB_IRAD_S_SERIES_PLAY_VOICE_ACK = 0x56;
	public static final int DIR_MOB_IRAD_S_SERIES_ALERT_ACK = 0x41;
	/**
	 * 0x50 is the only code in this group without a matching device request.
	 */
	public static final int DIR_MOB_IRAD_S_SERIES_AUDIO_COMPLETE = 0x50;

	/**
	 * Same characters as the mobile-to-device constants at the top ('o', 'f', 'm', 'k'), so a
	 * setting value reads the same in both directions.
	 */
	public static final char DIR_IRAD_MOB_SETTING_ON = 'o';
	public static final char DIR_IRAD_MOB_SETTING_OFF = 'f';
	public static final char DIR_IRAD_MOB_MILES_PER_HOUR = 'm';
	public static final char DIR_IRAD_MOB_KILOMETERS_PER_HOUR = 'k';
	
}
