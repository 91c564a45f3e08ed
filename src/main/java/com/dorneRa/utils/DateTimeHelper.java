/*
 * Converts between detector timestamp strings and epoch milliseconds, and formats elapsed time as
 * localized "ago" strings. It also tests whether day-based periods measured from stored timestamps
 * have run out. The relative-time methods read the clock and app resources on every call. The
 * period checks take timestamps in seconds, not milliseconds.
 */
package com.dorneRa.utils;

import android.content.res.Resources;
import android.util.Log;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeHelper {

	private static final String TAG = "DateTimeHelper";
	private static final int MILLIS_IN_SECOND = 1000;
	private static final int SECONDS_IN_MINUTE = 60;
	private static final int MINUTES_IN_HOUR = 60;
	private static final int HALF_HOUR = 30;
	private static final int HALF_DAY = 12;
	private static final int HOURS_IN_DAY = 24;

	/**
	 * Holds 30 × 86,400 seconds; getDaysRemainingToConnectDetector adds it to a timestamp in
	 * seconds.
	 */
	public static long lMilliSecondsinMonth = 2592000L; //30 Days -> in seconds
	public static long lMilliSecondsinYear = 31536000L; //365 Days -> in seconds

	public static long convertDateTimeStringToLongDateTime(String dt) {
		// : in string is not possible to parse with dateformatter
		// so we fix the string manually this will not work if someone changes
		// the string returned by the detector
		dt = dt.replace(".", "");
		dt = dt.replace("-", "");
		dt = dt.replace(":", "");
		// After stripping, the string must begin with fourteen digits for year, month, day, hour,
		// minute and second, so "yyyy.MM.dd-HH:mm:ss" becomes "yyyyMMddHHmmss". Shorter input
		// throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		int lYear = Integer.parseInt(dt.substring(0, 4));
		// Calendar months start at zero, so a parsed "03" becomes 2.
		int lMonth = Integer.parseInt(dt.substring(4, 6)) - 1;
		int lDay = Integer.parseInt(dt.substring(6, 8));

		int lHours = Integer.parseInt(dt.substring(8, 10));
		int lMinutes = Integer.parseInt(dt.substring(10, 12));
		int lSeconds = Integer.parseInt(dt.substring(12, 14));

		// The fields are read as GMT, so the result does not depend on the device time zone; this
		// reverses convertFloatMSValuetoFormattedStringDateTime called with bGMT true.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calendar.set(lYear, lMonth, lDay, lHours, lMinutes, lSeconds);
		// The calendar starts at the current instant, so without this step its leftover
		// milliseconds would end up in the result.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();

	}

	public static String convertFloatMSValuetoFormattedStringDateTime(long ms, boolean bGMT) {
		Date date = new Date(ms);
		// This is the same pattern the parser above strips; when bGMT is false, the device default
		// time zone is used.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
		if (bGMT) {
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		return format.format(date);
	}

	public static String timeSince(long date) {
		Resources res = CobraApplication.appContext.getResources();
		long duration = System.currentTimeMillis() - date;
		Log.e(TAG, "timeSince: " + date);
		Log.e(TAG, "timeSince: " + duration);
		// Afficher Hours, minute seulement si il est dans les dernieres 12 h
		if (duration < MILLIS_IN_SECOND * SECONDS_IN_MINUTE * HALF_HOUR) {
			// The duration is now minus date in ms, and this branch covers anything under 30
			// minutes (1,800,000 ms). Rounding turns 90 s into 2 minutes. A future date gives a
			// negative count, which the second branch clamps to 0.
			int minutes = Math.round(duration / (float) (MILLIS_IN_SECOND * SECONDS_IN_MINUTE));
			if (minutes == 1) {
				return res.getString(R.string.about_one_minute_ago);
			} else if (minutes <= 1) {
				if (minutes < 0) {
					minutes = 0;
				}
				return String.format(res.getString(R.string.about_x_minute_ago), minutes);
			} else {
				return String.format(res.getString(R.string.about_x_minutes_ago), minutes);
			}
		} else if (duration < MILLIS_IN_SECOND * SECONDS_IN_MINUTE * MINUTES_IN_HOUR * (float) HALF_DAY) {
			// This branch covers 30 minutes up to 12 hours; rounding counts 30 minutes as 1 hour
			// and 100 minutes as 2.
			int hours = Math.round(duration / (float) (MILLIS_IN_SECOND * SECONDS_IN_MINUTE * MINUTES_IN_HOUR));
			if (hours == 1) {
				return res.getString(R.string.about_one_hour_ago);
			} else if (hours <= 1) {
				return String.format(res.getString(R.string.about_x_hour_ago), hours);
			} else {
				return String.format(res.getString(R.string.about_x_hours_ago), hours);
			}
		} else {
			// From 12 hours up, days are rounded: 12 hours gives 1 day and 36 hours gives 2.
			int days = Math.round(duration / (float) (MILLIS_IN_SECOND * SECONDS_IN_MINUTE * MINUTES_IN_HOUR * (float) HOURS_IN_DAY));
			if (days == 1) {
				return res.getString(R.string.about_one_day_ago);
			} else if (days <= 1) {
				return String.format(res.getString(R.string.about_x_day_ago), days);
			} else {
				return String.format(res.getString(R.string.about_x_days_ago), days);
			}
		}
	}

	public static String timetoSince(long date) {
		Resources res = CobraApplication.appContext.getResources();
		long duration = System.currentTimeMillis() - date;
		if (duration < MILLIS_IN_SECOND * SECONDS_IN_MINUTE * HALF_HOUR) {
			// The thresholds match timeSince, but here the count is placed before a unit string.
			// One minute or less, including future dates, returns a single fixed string.
			int minutes = Math.round(duration / (float) (MILLIS_IN_SECOND * SECONDS_IN_MINUTE));
			if (minutes <= 1) {
				return res.getString(R.string.min_ago);
			} else {
				return String.valueOf(minutes) + " " + String.format(res.getString(R.string.minutes_ago));
			}
		} else if (duration < MILLIS_IN_SECOND * SECONDS_IN_MINUTE * MINUTES_IN_HOUR * (float) HALF_DAY) {
			int hours = Math.round(duration / (float) (MILLIS_IN_SECOND * SECONDS_IN_MINUTE * MINUTES_IN_HOUR));

			if (hours <= 1) {
				return res.getString(R.string.one_hour_ago);
			} else {
				return String.valueOf(hours) + " " + String.format(res.getString(R.string.hours_ago));
			}
		} else {
			int days = Math.round(duration / (float) (MILLIS_IN_SECOND * SECONDS_IN_MINUTE * MINUTES_IN_HOUR * (float) HOURS_IN_DAY));
			if (days <= 1) {
				return res.getString(R.string.day_ago);
			} else {
				return String.valueOf(days) + " " + String.format(res.getString(R.string.days_ago));
			}
		}
	}

	public static boolean hasDurationElapsed(Long lsnoozeDatetime, int lduration) {
		long lCurrentTime = System.currentTimeMillis();
		// The 24L forces long arithmetic; 30 days is 2,592,000,000 ms, which would overflow an
		// int.
		long lSNoozeMinutes = (lduration * 24L * 60 * 60 * 1000); // days x 24 hours per day x 60 minutes per hour x 60 seconds per minute x 1000 milliseconds per second.
		// lsnoozeDatetime is unboxed here, so it must not be null; reaching the duration exactly
		// counts as elapsed.
		long lDifftime = lCurrentTime - lsnoozeDatetime;
		if (lDifftime >= lSNoozeMinutes) {
			return true;
		} else {
			return false;
		}
	}

	public static String getTimeStamp() {
		Long mLong = System.currentTimeMillis() / 1000;
		return (mLong.toString());
	}

	public static int getDaysRemainingToConnectDetector(long lTimeStamp) {
		// The timestamp is in seconds; 0 means none was stored and returns -1.
		if (lTimeStamp == 0) return -1;
		
		long lduration = (lTimeStamp + DateTimeHelper.lMilliSecondsinMonth) - (System.currentTimeMillis() / 1000);
		long daysleft = -1;

		if (lduration > 0) {
			// Integer division truncates: 2.9 days left gives 2 and less than a day gives 0. An
			// expired or exactly due period keeps -1.
			daysleft = lduration / 86400L;
		}
		return (int) daysleft;
	}

	public static boolean is4MonthPassed(long lTimeStamp) {
		if (lTimeStamp == 0) return true;
		
		long lduration = (lTimeStamp) - (System.currentTimeMillis() / 1000);
		// The division truncates toward zero, so a past timestamp gives a negative count. A
		// timestamp 120.9 days ago gives -120 and does not count as passed, while 121 days gives
		// -121 and does; a timestamp of 0 always counts as passed.
		int daysleft = (int) (lduration / 86400L);
		Logger.e(TAG, "start20MinuteHandler: " + daysleft);
		if (daysleft < -120) {
			return true;
		} else {
			return false;
		}
	}
}
