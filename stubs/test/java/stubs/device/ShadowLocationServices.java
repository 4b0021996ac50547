package stubs.device;

import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): LocationServices hands out the device's fused location provider
 * ({@link FusedLocationStandIn}) and location settings ({@link LocationSettingsStandIn}) through
 * its FusedLocationApi / SettingsApi fields (set after the real static initializer has run).
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {

    @Implementation
    protected static void __staticInitializer__() {
        Shadow.directInitialize(LocationServices.class);
        ReflectionHelpers.setStaticField(LocationServices.class, "FusedLocationApi", FusedLocationStandIn.INSTANCE);
        ReflectionHelpers.setStaticField(LocationServices.class, "SettingsApi", LocationSettingsStandIn.INSTANCE);
    }
}
