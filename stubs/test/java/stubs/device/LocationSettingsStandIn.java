package stubs.device;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsApi;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): the location settings check as LocationServices.SettingsApi. The
 * device has GPS and network location, both switched on, so every request is satisfied (SUCCESS).
 */
final class LocationSettingsStandIn implements SettingsApi {

    static final LocationSettingsStandIn INSTANCE = new LocationSettingsStandIn();

    private LocationSettingsStandIn() {
    }

    @Override
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        // GPS usable, network usable, BLE usable; GPS present, network present, BLE present.
        return PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS,
                new LocationSettingsStates(true, true, false, true, true, false)));
    }
}
