package com.dorneRa.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One place for the app's debug log lines and its toasts.
 */
public class ShowLogToast {

    private static final String TAG = "ShowLogToast";

    public static void ShowLog(String message) {
        Logger.d(TAG, message);
    }

    /**
     * Shows the message as a toast; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void ShowToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
