package stubs.device;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): LocationServices hands out the device's fused location provider
 * ({@link FusedLocationStandIn}) and location settings ({@link LocationSettingsStandIn}), both
 * through its FusedLocationApi / SettingsApi fields (set after the real static initializer has run)
 * and through its client getters.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {

    @Implementation
    protected static void __staticInitializer__() {
        Shadow.directInitialize(LocationServices.class);
        ReflectionHelpers.setStaticField(LocationServices.class, "FusedLocationApi", FusedLocationStandIn.INSTANCE);
        ReflectionHelpers.setStaticField(LocationServices.class, "SettingsApi", LocationSettingsStandIn.INSTANCE);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return FusedLocationStandIn.INSTANCE;
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return FusedLocationStandIn.INSTANCE;
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Activity activity) {
        return LocationSettingsStandIn.INSTANCE;
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return LocationSettingsStandIn.INSTANCE;
    }
}
