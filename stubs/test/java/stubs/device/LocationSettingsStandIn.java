package stubs.device;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsApi;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): the location settings check, both as LocationServices.SettingsApi
 * and as the client of getSettingsClient. The device has GPS and network location, both switched
 * on, so every request is satisfied (SUCCESS).
 */
final class LocationSettingsStandIn implements SettingsApi, SettingsClient {

    static final LocationSettingsStandIn INSTANCE = new LocationSettingsStandIn();

    private LocationSettingsStandIn() {
    }

    @Override
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        return PendingResults.immediatePendingResult(result());
    }

    @Override
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(new LocationSettingsResponse(result()));
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        throw new UnsupportedOperationException("not part of the Play services stand-in");
    }

    private static LocationSettingsResult result() {
        // GPS usable, network usable, BLE usable; GPS present, network present, BLE present.
        return new LocationSettingsResult(Status.RESULT_SUCCESS,
                new LocationSettingsStates(true, true, false, true, true, false));
    }
}
