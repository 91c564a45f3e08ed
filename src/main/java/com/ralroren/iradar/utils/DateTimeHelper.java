/*
 * Converts between timestamps and text: it parses and formats the yyyy.MM.dd-HH:mm:ss form, builds
 * localized "time ago" strings from app resources, and checks elapsed-time windows against the
 * current clock. Units differ by method. The parser, formatter, timeSince and hasDurationElapsed
 * use epoch milliseconds, while getTimeStamp and getDaysRemainingToConnectDetector use epoch
 * seconds.
 */
package com.ralroren.iradar.utils;

import android.content.res.Resources;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeHelper {
	private static final int MILLIS_IN_SECOND=1000;
    private static final int SECONDS_IN_MINUTE = 60;
    private static final int MINUTES_IN_HOUR=60;
    private static final int HOURS_IN_DAY=24;
    private static final int HALF_DAY = 12;
    private static final int HALF_HOUR = 30;
    /**
     * Equals 2,592,000, the number of seconds in 30 days; the next field likewise gives 31,536,000
     * for 365 days.
     */
    public static long lMilliSecondsinMonth=30*24*60*60; //1 month
    public static long lMilliSecondsinYear=365*24*60*60; //1 year
    
	
	
	/**
	 * Stripping the separators turns the example below into "20040526013246", which is read as
	 * fixed four- and two-digit fields and interpreted in GMT. Input shorter than 14 digits throws
	 * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	public static long convertDateTimeStringToLongDateTime(String datetime) {
		//datetime
		//2004.05.26-01:32:46
		//handle datetime string conversion
		String newString = datetime.replace(".", "").replace("-", "").replace(":", "");
		int year=Integer.parseInt(newString.substring(0, 4));
		int month=Integer.parseInt(newString.substring(4, 6)) -1 ; //0-11 reesolution in java
		int day=Integer.parseInt(newString.substring(6, 8));
		int hourOfDay=Integer.parseInt(newString.substring(8, 10));
		int minute=Integer.parseInt(newString.substring(10, 12));
		int second=Integer.parseInt(newString.substring(12, 14));
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.set(year, month, day,hourOfDay,minute, second);
		// The calendar starts at the current instant and set(...) leaves milliseconds untouched,
		// so clearing them makes the same string always give the same value.
		cal.set(Calendar.MILLISECOND, 0);
		long fltDateTime = cal.getTimeInMillis();
		return fltDateTime;		
	}
	
	/**
	 * Uses the same pattern the parser reads, so with GMT true the output parses back to the input
	 * value with its milliseconds dropped.
	 */
	public static String convertFloatMSValuetoFormattedStringDateTime(long mDateTime,boolean GMT) {
		//convert the long value to string
		Date tempDate = new Date(mDateTime);
		String retValString="";
		SimpleDateFormat dateFormat;
		dateFormat =  new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
		//defaulting to device timezone implicitly
		if(GMT==true){
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));	
		}
		retValString = dateFormat.format(tempDate);
		return retValString;
	} 


	/**
	 * Picks a unit from the age in milliseconds and rounds to the nearest whole unit: minutes
	 * under 30 minutes, hours under 12 hours, days otherwise. Examples: 90 s gives 2 minutes, 45
	 * min rounds to 1 and uses the one-hour string, and 36 h gives 2 days. An age under 30 s, or a
	 * future time, rounds to 0 or a negative count in the minutes branch.
	 */
	public static String timeSince(long dateTime) {
		Resources res = CobraApplication.appContext.getResources();
		String interval = new String();
		  long delta = System.currentTimeMillis() - dateTime;

		  if (delta < 30*60*1000) {
		    int mins = Math.round(delta/(60*1000f));
		    if (mins == 1) {
		      interval = res.getString(R.string.about_one_minute_ago);
		    } else {
		      interval = String.format(res.getString(R.string.about_x_minutes_ago), mins);
		    }

		  } 
		  else if (delta < 12*60*60*1000) {
		    int hrs = Math.round(delta/(60*60*1000f));
		    if (hrs == 1) {
		      interval = res.getString(R.string.about_one_hour_ago);
		    } else {
		      interval = String.format(res.getString(R.string.about_x_hours_ago), hrs);
		    }

		  } 
		  else {
			    int days = Math.round(delta/(24*60*60*1000f));
			    if (days == 1) {
			      interval = res.getString(R.string.about_one_day_ago);
			    } else {
			      interval = String.format(res.getString(R.string.about_x_days_ago), days);
			    }
		  }
		  return interval;
	}
	
	/**
	 * lSnoozeDateTime is in epoch milliseconds and is unboxed, so it must be non-null; a duration
	 * of 0 is met by any time not in the future.
	 */
	public static boolean hasDurationElapsed(Long lSnoozeDateTime, int duration) {
		boolean refresh = false;
		long durationTocheckInMilliSec=0;
		//get duration (days) in milliseconds
		durationTocheckInMilliSec=(long) duration*HOURS_IN_DAY*MINUTES_IN_HOUR*SECONDS_IN_MINUTE*MILLIS_IN_SECOND;
		if((System.currentTimeMillis() - lSnoozeDateTime) >= durationTocheckInMilliSec){
			//duration elapsed since the event was snoozed
			refresh = true;
		}
		return refresh;
	}
	
	/**
	 * Seconds since the epoch as a decimal string, truncated from milliseconds.
	 */
	public static String getTimeStamp(){
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		return ts;
	}
	
	/**
	 * timestamp is in epoch seconds, and 2592000 is 30 days in seconds. Example: saved 10.5 days
	 * ago leaves 19.5 days, reported as 19 because the division truncates. Returns -1 for a zero
	 * timestamp or once 30 days have passed.
	 */
	public static int getDaysRemainingToConnectDetector(long timestamp){
		int days = -1;
		if (timestamp != 0L) {
			long saved = timestamp;
			long current = System.currentTimeMillis() / 1000L;
			long remaining = 2592000L + saved - current;
			if (remaining > 0L) {
				days = (int) (remaining / 86400L);
			}
		}
		return days;
	}
}
