package com.salesforce.marketingcloud.notifications;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for the push SDK, which no registry serves: shows and cancels push notifications.
 * The text of a push is its "alert" payload value.
 */
public final class NotificationManager {
    private static final String NOTIFICATION_TAG = "push";

    private NotificationManager() {
    }

    /** A builder with the app's label as title and the push's alert as text, cancelled on tap. */
    public static NotificationCompat.Builder getDefaultNotificationBuilder(Context context,
            NotificationMessage message, String channelId, int smallIconResId) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIconResId)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.payload().get("alert"))
                .setAutoCancel(true);
    }

    /**
     * The stand-in records no opens (it has no analytics backend), so the tap goes straight to
     * the app's own intent.
     */
    public static PendingIntent redirectIntentForAnalytics(Context context, PendingIntent pendingIntent,
            NotificationMessage message, boolean autoCancel) {
        return pendingIntent;
    }

    /** Removes the notification shown for the message; a null message is ignored. */
    public static void cancelNotificationMessage(Context context, NotificationMessage message) {
        android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
        if (message != null && manager != null) {
            manager.cancel(NOTIFICATION_TAG, message.notificationId());
        }
    }

    /**
     * Used by the stand-in's PushMessageManager: builds the notification with the app's hook and
     * shows it; nothing is shown when the hook gives no builder.
     */
    public static void show(Context context, NotificationCustomizationOptions options, NotificationMessage message) {
        NotificationCompat.Builder builder = options.builder.setupNotificationBuilder(context, message);
        android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
        if (builder == null || manager == null) {
            return;
        }
        manager.notify(NOTIFICATION_TAG, message.notificationId(), builder.build());
    }
}
