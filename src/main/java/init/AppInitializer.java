package init;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * App-wide setup run from Application.onCreate before the push SDK is configured.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void setup(Application application) {
        // The push SDK receives its messages through Firebase Cloud Messaging.
        FirebaseApp.initializeApp(application);
    }
}
