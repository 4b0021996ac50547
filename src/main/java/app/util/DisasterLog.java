/*
 * Thin wrapper over android.util.Log. The public methods choose a level and a tag, "DisasterInfo"
 * unless one is passed, and funnel into log. log drops everything unless debugEnabled is true.
 * Otherwise it puts the calling class and method in front of the message.
 */
package app.util;

import android.util.Log;

public class DisasterLog {

    public enum LogLevel {
        Verbose,
        Debug,
        Info,
        Warn,
        Error,
    }

    /**
     * Defaults to false. Until it is set, every call returns at the top of log and prints nothing.
     */
    private static boolean debugEnabled;

    public static void logDebug(String message) {
        logDebugWithTag("DisasterInfo", message);
    }

    public static void logDebugWithTag(String tag, String message) {
        log(LogLevel.Debug, tag, message);
    }

    public static void logEnter() {
        log(LogLevel.Debug, "DisasterInfo", "<");
    }

    public static void logEnterMessage(String message) {
        log(LogLevel.Debug, "DisasterInfo", message + "<");
    }

    /**
     * String concatenation uses the exception's toString(), so the type and message are logged but
     * not the stack trace.
     */
    public static void logException(Exception ex) {
        logErrorWithTag("DisasterInfo", ex + "");
    }

    public static void logError(String message) {
        logErrorWithTag("DisasterInfo", message);
    }

    public static void logErrorWithTag(String tag, String message) {
        log(LogLevel.Error, tag, message);
    }

    public static void logExit() {
        log(LogLevel.Debug, "DisasterInfo", ">");
    }

    /**
     * In the new Throwable's trace, index 0 is callerPrefix, 1 is log and 2 is whatever called
     * log, so index 3 is one frame further up. For logWarnWithTag called directly, that is the app
     * caller. For logError, it is logError itself, because the chain is logError → logErrorWithTag
     * → log. The prefix therefore depends on which entry point was used. For example,
     * "app.util.Foo" and method bar give "[Foo].[bar] ".
     */
    private static String callerPrefix() {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if (3 < elements.length) {
            String[] classNames = elements[3].getClassName().split("\\.");
            return String.format("[%s].[%s] ",
                    classNames.length > 0 ? classNames[classNames.length - 1] : "UnknownClass",
                    elements[3].getMethodName());
        }
        return "";
    }

    public static void logDebugMessage(String message){
        logDebugWithTag("DisasterInfo", message);
    }

    public static void logWarn(String message) {
        logWarnWithTag("DisasterInfo", message);
    }

    public static void logWarnWithTag(String tag, String message) {
        log(LogLevel.Warn, tag, message);
    }

    private static void log(LogLevel logLevel, String tag, String message) {
        if (!debugEnabled) {
            return;
        }

        // The prefix is computed here, inside log, which fixes the frame depth counted in
        // callerPrefix.
        message = callerPrefix() + message;

        switch (logLevel) {
            case Verbose:
                Log.v(tag, message);
                break;
            case Debug:
                Log.d(tag, message);
                break;
            case Info:
                Log.i(tag, message);
                break;
            case Warn:
                Log.w(tag, message);
                break;
            case Error:
                Log.e(tag, message);
                break;
            default:
                // DO NOTHING
                break;
        }
    }
}
