package com.dorneRa.Helper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dorneRa.CobraApplication;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Small helpers shared by several screens.
 */
public class ReusedMethod {

    /**
     * True when the map was the last main screen the user had open, as stored under
     * Appswitch.ISLASTMAP in the FirstBootup preferences; false when it was the dashboard or nothing
     * was stored yet.
     */
    public static boolean getLastActiveScreen(Context context) {
        return context.getSharedPreferences(Appswitch.FIRST_BOOTUP, Context.MODE_PRIVATE)
                .getBoolean(Appswitch.ISLASTMAP, false);
    }

    /**
     * Draws the drawable at its intrinsic size into a bitmap and makes a map marker icon of it.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * True when a service of this class is running in the app's process. Since Android 8
     * getRunningServices lists only the app's own services, which is all this needs.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) CobraApplication.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
