package com.cyvaren.app.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cyvaren.app.R;

/**
 * Builds and posts the chat notifications; each chat type ("daily", "medical", "group") has its
 * own channel, created on first use.
 */
public class NotificationHelper {
    private static final String CHANNEL_PREFIX = "chat_";

    /**
     * A builder titled after the chat type, with the pushed text as its body; it cancels itself
     * when tapped.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String pushType, String message) {
        // A null or empty type uses "chat_daily". Otherwise the channel id is "chat_" plus the
        // type, e.g. "medical" gives "chat_medical". An unknown type gets its own channel but the
        // daily title.
        String channelId = CHANNEL_PREFIX + (TextUtils.isEmpty(pushType) ? "daily" : pushType);
        createChannel(context, channelId, getTitle(context, pushType));
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getTitle(context, pushType))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true);
    }

    /**
     * Posts the notification under the given id, replacing an earlier one with the same id.
     */
    public static void sendNotiifcation(Context context, Notification notification, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // A notification posted with the same id replaces the one already shown.
            manager.notify(id, notification);
        }
    }

    private static String getTitle(Context context, String pushType) {
        if ("medical".equals(pushType)) {
            return context.getString(R.string.chat_notification_medical);
        } else if ("group".equals(pushType)) {
            return context.getString(R.string.chat_notification_group);
        }
        return context.getString(R.string.chat_notification_daily);
    }

    private static void createChannel(Context context, String channelId, String name) {
        // Notification channels exist only from API 26; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is left untouched, so changes the user made to it are kept.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
