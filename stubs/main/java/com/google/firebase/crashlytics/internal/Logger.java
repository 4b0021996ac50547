package com.google.firebase.crashlytics.internal;

import android.util.Log;

/**
 * Stand-in for the old Firebase Crashlytics (17.x) internal logger, which no registry serves:
 * debug lines go to Logcat under "FirebaseCrashlytics" when that tag is loggable at DEBUG.
 */
public class Logger {
  private static final Logger DEFAULT_LOGGER = new Logger("FirebaseCrashlytics");

  private final String tag;

  private Logger(String tag) {
    this.tag = tag;
  }

  public static Logger getLogger() {
    return DEFAULT_LOGGER;
  }

  public void d(String text) {
    if (Log.isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, text);
    }
  }
}
