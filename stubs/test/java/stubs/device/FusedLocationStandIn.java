package stubs.device;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): the fused location provider, both as LocationServices.FusedLocationApi
 * and as the client of getFusedLocationProviderClient. The last and current location are a fresh
 * fix at the location the test set (null when none). Each update request gets a fix at once and
 * then one every interval of its LocationRequest, on its looper, until it is removed or its
 * GoogleApiClient disconnects; while the device has no location the request gets nothing.
 */
final class FusedLocationStandIn implements FusedLocationProviderApi, FusedLocationProviderClient {

    static final FusedLocationStandIn INSTANCE = new FusedLocationStandIn();

    /** Shortest time between two updates of one request, so a zero interval cannot spin. */
    private static final long MIN_INTERVAL_MILLIS = 1000;

    /** The active update requests, by the listener or callback they deliver to. */
    private static final Map<Object, Updates> UPDATES = new ConcurrentHashMap<>();

    private FusedLocationStandIn() {
    }

    // LocationServices.FusedLocationApi

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        return PlayServicesStandIn.currentFix();
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        add(listener, request, null, client);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    // LocationServices.getFusedLocationProviderClient

    @Override
    public Task<Location> getLastLocation() {
        return Tasks.forResult(PlayServicesStandIn.currentFix());
    }

    @Override
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        return Tasks.forResult(PlayServicesStandIn.currentFix());
    }

    @Override
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        return Tasks.forResult(PlayServicesStandIn.currentFix());
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        add(callback, request, looper, null);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        add(listener, request, looper, null);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        remove(callback);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationListener listener) {
        remove(listener);
        return Tasks.forResult(null);
    }

    // The device's side of update requests

    private static void add(Object receiver, LocationRequest request, Looper looper, GoogleApiClient client) {
        if (looper == null) {
            looper = Looper.myLooper();
        }
        if (looper == null) {
            throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        PlayServicesStandIn.forgetEarlierTest();
        // A second request for the same receiver replaces the first, as on the device.
        remove(receiver);
        Updates updates = new Updates(receiver, Math.max(request.getIntervalMillis(), MIN_INTERVAL_MILLIS),
                new Handler(looper), client);
        UPDATES.put(receiver, updates);
        updates.handler.post(updates);
    }

    private static void remove(Object receiver) {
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
        for (Object receiver : UPDATES.keySet()) {
            remove(receiver);
        }
    }

    /** One update request: on each run it schedules the next and delivers a fix if there is one. */
    private static final class Updates implements Runnable {

        final Object receiver;
        final long intervalMillis;
        final Handler handler;
        final GoogleApiClient client;

        Updates(Object receiver, long intervalMillis, Handler handler, GoogleApiClient client) {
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
            if (fix == null) {
                return;
            }
            if (receiver instanceof LocationListener) {
                ((LocationListener) receiver).onLocationChanged(fix);
            } else {
                ((LocationCallback) receiver).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            }
        }
    }

    // Not used by the app: not stood in.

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

    @Override
    public Task<Void> flushLocations() {
        throw notStoodIn();
    }

    @Override
    public Task<Location> getLastLocation(LastLocationRequest request) {
        throw notStoodIn();
    }

    @Override
    public Task<LocationAvailability> getLocationAvailability() {
        throw notStoodIn();
    }

    @Override
    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        throw notStoodIn();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        throw notStoodIn();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
        throw notStoodIn();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationListener listener) {
        throw notStoodIn();
    }

    @Override
    public Task<Void> setMockLocation(Location location) {
        throw notStoodIn();
    }

    @Override
    public Task<Void> setMockMode(boolean mockMode) {
        throw notStoodIn();
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        throw notStoodIn();
    }

    private static UnsupportedOperationException notStoodIn() {
        return new UnsupportedOperationException("not part of the Play services stand-in");
    }
}
