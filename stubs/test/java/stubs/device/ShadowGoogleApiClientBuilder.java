package stubs.device;

import static stubs.device.PlayServicesStandIn.notStoodIn;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): GoogleApiClient.Builder builds a client whose connect() reaches the
 * device's Play services at once; onConnected follows on the main looper, as the real client
 * reports by default. disconnect() drops the client's location requests.
 */
@Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
public class ShadowGoogleApiClientBuilder {

    @RealObject
    private GoogleApiClient.Builder builder;

    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
        callbacks.add(listener);
        return builder;
    }

    @Implementation
    protected GoogleApiClient build() {
        // Unlike the library's build(), which refuses a builder with no API added, this gives a
        // Client whatever was added; only the connection callbacks carry over to it.
        return new Client(callbacks);
    }

    /** A client of the device's Play services; only what the app calls is stood in. */
    static final class Client extends GoogleApiClient {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<ConnectionCallbacks> callbacks;
        private volatile boolean connecting;
        private volatile boolean connected;

        private final Runnable onConnected = new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        };

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            // Connecting always succeeds here: no failure is ever reported to an
            // OnConnectionFailedListener, as the real client can report one.
            handler.post(onConnected);
        }

        @Override
        public void disconnect() {
            handler.removeCallbacks(onConnected);
            connecting = false;
            connected = false;
            FusedLocationStandIn.removeAll(this);
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public ConnectionResult blockingConnect() {
            throw notStoodIn();
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            throw notStoodIn();
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            throw notStoodIn();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw notStoodIn();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            throw notStoodIn();
        }

        @Override
        public void reconnect() {
            throw notStoodIn();
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) {
            // Throws in this stub, while the real client adds the listener to those it notifies.
            throw notStoodIn();
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
            throw notStoodIn();
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
            throw notStoodIn();
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
            throw notStoodIn();
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
            throw notStoodIn();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            throw notStoodIn();
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
            throw notStoodIn();
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            throw notStoodIn();
        }
    }
}
