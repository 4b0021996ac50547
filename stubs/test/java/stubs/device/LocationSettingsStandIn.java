package stubs.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsApi;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): the location settings check as LocationServices.SettingsApi. The
 * device has GPS and network location, both switched on, so every request is satisfied (SUCCESS);
 * switched off ({@link PlayServicesStandIn#setLocationOff(boolean)}), neither is usable and the
 * answer is RESOLUTION_REQUIRED, resolved by the system's location settings.
 */
final class LocationSettingsStandIn implements SettingsApi {

    static final LocationSettingsStandIn INSTANCE = new LocationSettingsStandIn();

    private LocationSettingsStandIn() {
    }

    @Override
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        if (PlayServicesStandIn.isLocationOff()) {
            PendingIntent dialog = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return PendingResults.immediatePendingResult(new LocationSettingsResult(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, dialog),
                    new LocationSettingsStates(false, false, false, true, true, false)));
        }
        // GPS usable, network usable, BLE usable; GPS present, network present, BLE present.
        return PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS,
                new LocationSettingsStates(true, true, false, true, true, false)));
    }
}
