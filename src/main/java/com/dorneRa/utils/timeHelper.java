package com.dorneRa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the alert history.
 */
public class timeHelper {

    /**
     * The local day of a time given as a string of epoch milliseconds, for example
     * "1718000000000" gives "Monday, June 10, 2024". Two times on the same local day give the
     * same text, so it can group rows by day.
     */
    public static String convertSimpleDayFormat(String epochMillis) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault());
        return format.format(new Date(Long.parseLong(epochMillis.trim())));
    }
}
