package stubs.server;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Plays the part of a hosts file on the device: every http and https URL the app opens goes to
 * the {@link AppServer} on 127.0.0.1, with its path and query kept. Installed once per JVM (its
 * state sits in the system properties, since each Robolectric sandbox loads this class anew);
 * {@link #pointAt(AppServer)} chooses the server.
 */
public final class HostsRouting {

    private static final String PORT = "stubs.server.port";
    private static final String LOCAL = "stubs.server.local";

    private HostsRouting() {
    }

    public static synchronized void pointAt(AppServer server) {
        System.setProperty(PORT, String.valueOf(server.port()));
        if (System.getProperties().get(LOCAL) != null) return;
        try {
            // Taken before the factory is set, so this URL keeps the JDK's own http handler.
            System.getProperties().put(LOCAL, new URL("http://127.0.0.1/"));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) || "https".equals(protocol) ? new Handler() : null);
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // A spec with the context's protocol is opened by the context's (the JDK's) handler.
            URL local = (URL) System.getProperties().get(LOCAL);
            URLConnection connection = new URL(local, "http://127.0.0.1:" + System.getProperty(PORT) + url.getFile()).openConnection();
            // The device's HttpURLConnection lets a POST write its body without setDoOutput(true);
            // the JDK's refuses unless it is set, so it is set here as the device would allow.
            connection.setDoOutput(true);
            return connection;
        }
    }
}
