package com.salesforce.marketingcloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

/**
 * Stand-in for the push SDK, which no registry serves: the push module. It holds the device's
 * registration, the analytics hook and the push message handling. {@link #getInstance()} is
 * null until the SDK has been configured.
 */
public final class MarketingCloudSdk {
    private static final String TAG = "PushSdk";

    private static volatile MarketingCloudSdk instance;
    private static volatile int logLevel = Log.WARN;

    private final RegistrationManager registrationManager;
    private final PushMessageManager pushMessageManager;
    private final AnalyticsManager analyticsManager;

    private MarketingCloudSdk(MarketingCloudConfig config) {
        registrationManager = new RegistrationManager(config.context);
        pushMessageManager = new PushMessageManager(config.context, config.notificationOptions);
        analyticsManager = new AnalyticsManager(config.analyticsEnabled);
    }

    /**
     * Used by SFMCSdk.configure: starts the push module with the given settings. Returns null,
     * and leaves any running module in place, when the settings lack the application id, access
     * token or server URL.
     */
    public static synchronized MarketingCloudSdk start(MarketingCloudConfig config) {
        if (config == null || TextUtils.isEmpty(config.applicationId)
                || TextUtils.isEmpty(config.accessToken) || TextUtils.isEmpty(config.serverUrl)) {
            Log.e(TAG, "push module not started: incomplete configuration");
            return null;
        }
        instance = new MarketingCloudSdk(config);
        return instance;
    }

    public static MarketingCloudSdk getInstance() {
        return instance;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    /** Page views go to the log only: the stand-in has no analytics backend. */
    public static final class AnalyticsManager {
        private final boolean enabled;

        AnalyticsManager(boolean enabled) {
            this.enabled = enabled;
        }

        public void trackPageView(String url, String title) {
            if (enabled && logLevel <= Log.DEBUG) {
                Log.d(TAG, "page view " + url + " (" + title + ")");
            }
        }
    }
}
