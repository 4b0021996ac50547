package stubs.device;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): the advertising id service answers with this device's id
 * ({@link PlayServicesStandIn#advertisingId()}) and limit-ad-tracking off. Like the library, it
 * refuses calls from the main thread.
 */
@Implements(value = AdvertisingIdClient.class, isInAndroidSdk = false)
public class ShadowAdvertisingIdClient {

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        return new AdvertisingIdClient.Info(PlayServicesStandIn.advertisingId(), false);
    }
}
