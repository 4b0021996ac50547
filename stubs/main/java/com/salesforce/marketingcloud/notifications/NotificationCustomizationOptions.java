package com.salesforce.marketingcloud.notifications;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for the push SDK, which no registry serves: the app's own hook that builds the
 * status-bar notification for each push.
 */
public final class NotificationCustomizationOptions {
    public interface NotificationBuilder {
        NotificationCompat.Builder setupNotificationBuilder(Context context, NotificationMessage message);
    }

    final NotificationBuilder builder;

    private NotificationCustomizationOptions(NotificationBuilder builder) {
        this.builder = builder;
    }

    public static NotificationCustomizationOptions create(NotificationBuilder builder) {
        return new NotificationCustomizationOptions(builder);
    }
}
