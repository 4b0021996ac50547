/*
 * Sends a crash report to the Java handler or the native handler based on its report type. The
 * return value tells the caller whether either handler accepted it.
 */
package app.event.routing;

import app.crash.ReportInfo;

public class RoutingDispatcher implements RouteHandler {

    private final JavaHandler javaHandler;
    private final NativeHandler nativeHandler;

    public RoutingDispatcher(JavaHandler javaHandler, NativeHandler nativeHandler) {
        this.javaHandler = javaHandler;
        this.nativeHandler = nativeHandler;
    }

    @Override
    public boolean route(ReportInfo reportInfo, boolean isMigrate) {
        switch (reportInfo.report.getType()) {
            case JAVA:
                javaHandler.route(reportInfo, isMigrate);
                return true;
            case NATIVE:
                nativeHandler.route(reportInfo, isMigrate);
                return true;
        }
        // Any type other than JAVA or NATIVE falls out of the switch and is reported as not
        // routed.
        return false;
    }
}
