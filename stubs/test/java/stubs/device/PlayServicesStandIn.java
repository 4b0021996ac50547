package stubs.device;

import android.app.Application;
import android.location.Location;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Stand-in for the device's Google Play services, which Robolectric lacks. The app keeps calling
 * the real library; Robolectric shadows answer for the device's side:
 * <ul>
 * <li>{@link ShadowGooglePlayServicesUtilLight}: Play services are installed and up to date, so
 * GoogleApiAvailability.isGooglePlayServicesAvailable gives SUCCESS (the app's manifest must still
 * carry the com.google.android.gms.version meta-data, as the library checks).</li>
 * <li>{@link ShadowAdvertisingIdClient}: AdvertisingIdClient.getAdvertisingIdInfo gives this
 * device's advertising id ({@link #advertisingId()}), limit-ad-tracking off.</li>
 * <li>{@link ShadowGoogleApiClientBuilder}: a GoogleApiClient that connects (on the main looper).</li>
 * <li>{@link ShadowLocationServices}: LocationServices.FusedLocationApi / SettingsApi answer from
 * {@link FusedLocationStandIn} and {@link LocationSettingsStandIn}: location settings on, fixes at
 * the location set here.</li>
 * </ul>
 * Enable them for every test with this line in src/test/resources/robolectric.properties:
 * <pre>
 * shadows=stubs.device.ShadowGooglePlayServicesUtilLight,stubs.device.ShadowAdvertisingIdClient,stubs.device.ShadowGoogleApiClientBuilder,stubs.device.ShadowLocationServices
 * </pre>
 * (or, for one test class, {@code @Config(shadows = {ShadowGooglePlayServicesUtilLight.class,
 * ShadowAdvertisingIdClient.class, ShadowGoogleApiClientBuilder.class, ShadowLocationServices.class})};
 * Robolectric instruments the shadowed classes by itself).
 * <p>
 * A test sets the device's location with {@link #setLocation(double, double)} (or
 * {@link #setLocation(double, double, float)} for coarser fixes) or takes it away
 * with {@link #setNoLocation()}, and switches location off and on with
 * {@link #setLocationOff(boolean)}. Each test starts on a device with no location, location switched
 * on and no update requests (Robolectric runs no resetter of shadows named in the configuration, so
 * the device notices a new test by its new Application).
 */
public final class PlayServicesStandIn {

    /** Accuracy of the device's fixes, in metres. */
    static final float ACCURACY_METERS = 10f;

    private static final String ADVERTISING_ID_PROPERTY = "stubs.device.advertisingId";

    private static Location location;
    private static boolean locationOff;
    private static Application application;

    private PlayServicesStandIn() {
    }

    /** From now on the device's fused provider knows it is at this place. */
    public static synchronized void setLocation(double latitude, double longitude) {
        forgetEarlierTest();
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(ACCURACY_METERS);
        location = fix;
    }

    /** From now on the device knows it is at this place only to within this many metres. */
    public static synchronized void setLocation(double latitude, double longitude, float accuracyMeters) {
        setLocation(latitude, longitude);
        location.setAccuracy(accuracyMeters);
    }

    /** From now on the device has no fix: updates bring nothing. */
    public static synchronized void setNoLocation() {
        forgetEarlierTest();
        location = null;
    }

    /**
     * Switches the device's location off (true), or on again as the user does in the system's
     * "turn on location" dialog. While it is off, the settings check asks for that dialog.
     */
    public static synchronized void setLocationOff(boolean off) {
        forgetEarlierTest();
        locationOff = off;
    }

    static synchronized boolean isLocationOff() {
        forgetEarlierTest();
        return locationOff;
    }

    /**
     * This device's advertising id: made once, then kept for the life of the JVM (a system property,
     * so every Robolectric sandbox of the run sees the same one).
     */
    static synchronized String advertisingId() {
        String id = System.getProperty(ADVERTISING_ID_PROPERTY);
        if (id == null) {
            id = UUID.randomUUID().toString();
            System.setProperty(ADVERTISING_ID_PROPERTY, id);
        }
        return id;
    }

    /** A fresh fix at the set location, taken now; null when the device has no location. */
    static synchronized Location currentFix() {
        forgetEarlierTest();
        if (location == null) {
            return null;
        }
        Location fix = new Location(location);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** What a member of the library that the app does not call throws. */
    static UnsupportedOperationException notStoodIn() {
        return new UnsupportedOperationException("not part of the Play services stand-in");
    }

    /** Clears the device's location and update requests when a new test (a new Application) began. */
    static synchronized void forgetEarlierTest() {
        Application current = RuntimeEnvironment.getApplication();
        if (current != application) {
            application = current;
            location = null;
            locationOff = false;
            FusedLocationStandIn.reset();
        }
    }
}
