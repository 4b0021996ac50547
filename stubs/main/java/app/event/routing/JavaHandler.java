package app.event.routing;

/**
 * Stand-in for the old Firebase Crashlytics (17.x) uploader of Java crash reports, which no
 * registry serves; the upload itself is not here.
 */
public interface JavaHandler extends RouteHandler {}
