package app.event.routing;

import app.crash.ReportInfo;

/**
 * Stand-in for the old Firebase Crashlytics (17.x) create-report call, which no registry serves:
 * sends one report to the server and tells whether it was taken.
 */
public interface RouteHandler {
  boolean route(ReportInfo reportInfo, boolean isMigrate);
}
