package stubs.device;

import static stubs.device.PlayServicesStandIn.notStoodIn;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): the fused location provider as LocationServices.FusedLocationApi.
 * Each update request gets a fix at the location the test set at once (after what the requesting
 * thread queued along with the request) and then one every interval
 * of its LocationRequest, on the requesting thread's looper, until it is removed or its
 * GoogleApiClient disconnects; while the device has no location the request gets nothing.
 */
final class FusedLocationStandIn implements FusedLocationProviderApi {

    static final FusedLocationStandIn INSTANCE = new FusedLocationStandIn();

    /** Shortest time between two updates of one request, so a zero interval cannot spin. */
    private static final long MIN_INTERVAL_MILLIS = 1000;

    /** The active update requests, by the listener they deliver to. */
    private static final Map<LocationListener, Updates> UPDATES = new ConcurrentHashMap<>();

    private FusedLocationStandIn() {
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        add(listener, request, client);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    // The device's side of update requests

    private static void add(LocationListener receiver, LocationRequest request, GoogleApiClient client) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        PlayServicesStandIn.forgetEarlierTest();
        // A second request for the same receiver replaces the first, as on the device.
        remove(receiver);
        Updates updates = new Updates(receiver, Math.max(request.getIntervalMillis(), MIN_INTERVAL_MILLIS),
                new Handler(looper), client);
        UPDATES.put(receiver, updates);
        // The device answers through a message of its own, so the first fix comes after what the
        // requesting thread queued along with its request.
        updates.handler.post(() -> updates.handler.post(updates));
    }

    private static void remove(LocationListener receiver) {
        Updates updates = UPDATES.remove(receiver);
        if (updates != null) {
            updates.handler.removeCallbacks(updates);
        }
    }

    /** Drops the requests a GoogleApiClient made; called when it disconnects. */
    static void removeAll(GoogleApiClient client) {
        for (Updates updates : UPDATES.values()) {
            if (updates.client == client) {
                remove(updates.receiver);
            }
        }
    }

    /** Drops every request; called when a new test begins. */
    static void reset() {
        for (LocationListener receiver : UPDATES.keySet()) {
            remove(receiver);
        }
    }

    /** One update request: on each run it schedules the next and delivers a fix if there is one. */
    private static final class Updates implements Runnable {

        final LocationListener receiver;
        final long intervalMillis;
        final Handler handler;
        final GoogleApiClient client;

        Updates(LocationListener receiver, long intervalMillis, Handler handler, GoogleApiClient client) {
            this.receiver = receiver;
            this.intervalMillis = intervalMillis;
            this.handler = handler;
            this.client = client;
        }

        @Override
        public void run() {
            if (UPDATES.get(receiver) != this) {
                return;
            }
            handler.postDelayed(this, intervalMillis);
            Location fix = PlayServicesStandIn.currentFix();
            if (fix != null) {
                receiver.onLocationChanged(fix);
            }
        }
    }

    // Not used by the app: not stood in.

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        throw notStoodIn();
    }

    @Override
    public PendingResult<Status> flushLocations(GoogleApiClient client) {
        throw notStoodIn();
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent intent) {
        throw notStoodIn();
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        throw notStoodIn();
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            PendingIntent intent) {
        throw notStoodIn();
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationCallback callback, Looper looper) {
        throw notStoodIn();
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener, Looper looper) {
        throw notStoodIn();
    }

    @Override
    public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
        throw notStoodIn();
    }

    @Override
    public PendingResult<Status> setMockMode(GoogleApiClient client, boolean mockMode) {
        throw notStoodIn();
    }

    @Override
    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        throw notStoodIn();
    }
}
