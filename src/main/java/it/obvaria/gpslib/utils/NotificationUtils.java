/*
 * Posts and cancels a single notification under the fixed id 3434, so each show replaces the
 * previous one and RemoveNotification clears it. Tapping it fires a broadcast whose action comes
 * from a string resource, limited to this app's package. From Android O, a low-importance channel
 * keyed by the package name is created before each post; older versions build the notification
 * with NotificationCompat and no channel.
 */
package it.obvaria.gpslib.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import it.obvaria.gpslibrary.R;

public class NotificationUtils {
    private Context context;
    private int mNotificationId = 3434;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void RemoveNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(mNotificationId);
    }

    /**
     * Overload that posts the notification without the ongoing flag.
     */
    public void showNotificationAlert(int drawable, String message) {
        showNotificationAlert(drawable, message, false);
    }

    public void showNotificationAlert(int drawable, String message, boolean onGoing) {
        // setPackage limits the broadcast to receivers inside this app.
        Intent intent = new Intent(context.getResources().getString(R.string.bringmetofront_broadcast_message)).setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it rather than creating another.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = null;
        Notification notification = null;
        NotificationManager notificationManager = null;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = context.getPackageName();
            String channelName = context.getResources().getString(R.string.app_name);

            // Creating a channel whose id already exists does not change it, so repeated calls
            // keep the first settings.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);

            notification = new Notification.Builder(context, channelId)
                    .setContentText(message)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(drawable)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build();
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(drawable)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Set the Notification PendingIntent
            builder.setContentIntent(contentIntent);
            notification = builder.build();
        }
        // The flag set when onGoing is true is FLAG_ONGOING_EVENT.
        if (onGoing) notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(mNotificationId, notification);
    }
}
