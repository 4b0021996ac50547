package com.salesforce.marketingcloud.messages.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push SDK, which no registry serves: takes the pushes that Firebase hands to
 * the app. A push of this SDK is a data message with an "alert" text; its data becomes the
 * NotificationMessage payload, which goes to the app's notification hook and is shown.
 */
public final class PushMessageManager {
    private static final AtomicInteger nextNotificationId =
            new AtomicInteger((int) (System.currentTimeMillis() / 1000L));

    private final Context context;
    private final NotificationCustomizationOptions options;

    /** Used by the stand-in's MarketingCloudSdk. */
    public PushMessageManager(Context context, NotificationCustomizationOptions options) {
        this.context = context;
        this.options = options;
    }

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return message != null && message.getData().containsKey("alert");
    }

    /** Returns false, and shows nothing, for a message that is not a push of this SDK. */
    public boolean handleMessage(RemoteMessage message) {
        if (!isMarketingCloudPush(message)) {
            return false;
        }
        NotificationMessage notificationMessage =
                new NotificationMessage(nextNotificationId.incrementAndGet(), message.getData());
        NotificationManager.show(context, options, notificationMessage);
        return true;
    }
}
