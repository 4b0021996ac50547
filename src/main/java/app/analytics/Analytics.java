/*
 * Writes screen views, events and errors as log lines through DisasterLog under one tag. The
 * Context parameters are accepted but never read, so nothing here depends on which context a
 * caller passes.
 */
package app.analytics;

import android.content.Context;

import app.util.DisasterLog;

/**
 * The app's screen and event log. No analytics service is attached: entries go to DisasterLog.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void trackScreen(Context context, String screenName) {
        DisasterLog.logDebugWithTag(TAG, "screen: " + screenName);
    }

    public static void logEvent(Context context, String event) {
        DisasterLog.logDebugWithTag(TAG, "event: " + event);
    }

    /**
     * Category and action are joined into one line, e.g. category "push" and action "on" log
     * "event: push / on".
     */
    public static void sendEvent(Context context, String category, String action) {
        DisasterLog.logDebugWithTag(TAG, "event: " + category + " / " + action);
    }

    public static void recordError(Throwable error) {
        DisasterLog.logErrorWithTag(TAG, String.valueOf(error));
    }
}
