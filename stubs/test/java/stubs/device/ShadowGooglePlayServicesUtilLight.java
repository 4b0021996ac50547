package stubs.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesIncorrectManifestValueException;
import com.google.android.gms.common.GooglePlayServicesMissingManifestValueException;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks (see
 * {@link PlayServicesStandIn}): the device has Play services installed, enabled and up to date.
 * Every availability check of the library (GoogleApiAvailability, GoogleApiAvailabilityLight,
 * GooglePlayServicesUtil) ends here. The app's side of the check stays: its manifest must name the
 * library's version in the com.google.android.gms.version meta-data.
 */
@Implements(value = GooglePlayServicesUtilLight.class, isInAndroidSdk = false)
public class ShadowGooglePlayServicesUtilLight {

    private static final String VERSION_META_DATA = "com.google.android.gms.version";

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (metaData == null || !metaData.containsKey(VERSION_META_DATA)) {
            throw new GooglePlayServicesMissingManifestValueException();
        }
        int version = metaData.getInt(VERSION_META_DATA);
        if (version != GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) {
            throw new GooglePlayServicesIncorrectManifestValueException(version);
        }
        return ConnectionResult.SUCCESS;
    }
}
