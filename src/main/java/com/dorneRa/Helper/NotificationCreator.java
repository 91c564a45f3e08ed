/*
 * Builds one low-importance notification for the app and caches it in a static field. Every
 * getNotification call after the first returns that same object, whatever context is passed. On
 * Android O and later it first registers the "my_channel_01" channel, and the builder targets that
 * channel id. cancelNotificationId removes whatever is posted under NOTIFICATION_ID, the same id
 * getNotificationId hands out.
 */
package com.dorneRa.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;

public class NotificationCreator {
    private static final int NOTIFICATION_ID = 1094;
    private static Notification notification;

    public static Notification getNotification(Context context){
        if (notification == null){

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "my_channel_01";
                String channelName = "name";

                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                // A null sound keeps posts on this channel silent.
                notificationChannel.setSound(null, null);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            notification = new Notification.Builder(context, "my_channel_01")
                    .setContentTitle(CobraApplication.getAppContext().getString(R.string.foreground_main))
                    .setSmallIcon(R.drawable.ic_dornera_notifi)
                    .setContentText(CobraApplication.getAppContext().getString(R.string.foreground_subtitle))
                    .build();
        }

        return notification;
    }

    public static void cancelNotificationId(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);

    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
