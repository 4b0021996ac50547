package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

/**
 * Stand-in for the push SDK, which no registry serves: the push module's settings as the app
 * sets them. Geofencing, inbox, PI analytics and proximity do not exist in the stand-in, so
 * their switches are accepted and have no effect.
 */
public final class MarketingCloudConfig {
    final Context context;
    final String applicationId;
    final String accessToken;
    final String serverUrl;
    final boolean analyticsEnabled;
    final NotificationCustomizationOptions notificationOptions;

    private MarketingCloudConfig(Builder builder, Context context) {
        this.context = context.getApplicationContext();
        this.applicationId = builder.applicationId;
        this.accessToken = builder.accessToken;
        this.serverUrl = builder.serverUrl;
        this.analyticsEnabled = builder.analyticsEnabled;
        this.notificationOptions = builder.notificationOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String applicationId;
        private String accessToken;
        private String serverUrl;
        private boolean analyticsEnabled;
        private NotificationCustomizationOptions notificationOptions;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /** The sender id belongs to the real push backend; the stand-in makes its own token. */
        public Builder setSenderId(String senderId) {
            return this;
        }

        public Builder setMarketingCloudServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setMid(String mid) {
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            this.analyticsEnabled = enabled;
            return this;
        }

        public Builder setGeofencingEnabled(boolean enabled) {
            return this;
        }

        public Builder setInboxEnabled(boolean enabled) {
            return this;
        }

        public Builder setPiAnalyticsEnabled(boolean enabled) {
            return this;
        }

        public Builder setProximityEnabled(boolean enabled) {
            return this;
        }

        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) {
            this.notificationOptions = options;
            return this;
        }

        public MarketingCloudConfig build(Context context) {
            return new MarketingCloudConfig(this, context);
        }
    }
}
