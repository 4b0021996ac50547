package app.session;

/**
 * The web session value (IWM_INFO) of the current run, kept in memory only.
 */
public final class SessionStore {

    private static String iwmInfo;

    private SessionStore() {
    }

    public static synchronized void reset() {
        iwmInfo = null;
    }

    public static synchronized void saveIwmInfo(String value) {
        iwmInfo = value;
    }
}
