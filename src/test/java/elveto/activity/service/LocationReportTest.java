/*
 * Drives both background location reports against the server held by the Device rule. Each test
 * first switches on location sending from the push settings screen, which registers the device and
 * records its id. It then moves the device and triggers either the hourly alarm or a disaster
 * push. The test reads the outcome from the server's record for that id, from the app settings,
 * from the alarm manager and from the posted notifications. Reports are sent only once the device
 * has moved more than a kilometre from the last one. A 401 answer from the server deregisters the
 * device on both paths.
 */
package elveto.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.device.AppSettings;
import elveto.activity.Device;
import elveto.activity.R;
import elveto.activity.ui.activity.SettingsPushActivity;
import elveto.activity.ui.activity.SettingsPushActivityTest;
import stubs.device.PlayServicesStandIn;

/** The location reports made in the background: hourly (LocationService) and on a disaster push (PushReceivedLocationService). */
@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

    /**
     * Supplies the in-memory server, waitFor and runStartedServices that the helpers below depend
     * on.
     */
    @Rule public Device device = new Device();


    private final Application app = RuntimeEnvironment.getApplication();
    private final AppSettings settings = new AppSettings(app);
    /**
     * Set by allowLocationAt, so that helper must run before any assertion reads
     * device.server.devices.get(id).
     */
    private String id;

    @Test
    public void hourlyReportGoesOutAfterAKilometreAndA401ClearsTheDevice() {
        allowLocationAt(35.6800, 139.7600);

        // 0.005° of latitude is about 0.005 × 111 km ≈ 556 m, below the kilometre, while 35.6910
        // is 0.011° ≈ 1.22 km from the starting fix.
        moveTo(35.6850, 139.7600); // about 560 m
        fireHourlyAlarm();
        moveTo(35.6910, 139.7600); // about 1.2 km from the last report
        fireHourlyAlarm();
        // The server keeps the latitude as a string with four decimals.
        assertEquals("35.6910", device.server.devices.get(id).latitude);
        assertEquals(2, device.server.requests.stream().filter(p -> p.endsWith("/api/devices/location/")).count());

        // With its record gone, the server rejects this device id with 401.
        device.server.devices.clear(); // the server has lost the device: it answers 401
        moveTo(35.7020, 139.7600);
        fireHourlyAlarm();
        // On the 401, the app drops the device id, turns off current-location sending and cancels
        // the hourly alarm, and it also posts the device-lost notice.
        assertFalse(settings.hasDeviceId());
        assertFalse(settings.isUseCurrentLocation());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertDeviceLostNotice();
    }

    @Test
    public void aDeviceWritingDecimalCommasReportsDecimalPoints() {
        allowLocationAt(35.6800, 139.7600);
        Locale language = Locale.getDefault();
        // German formatting writes 35,6910; the server must still receive the decimal point.
        Locale.setDefault(Locale.GERMANY);
        try {
            moveTo(35.6910, 139.7600);
            fireHourlyAlarm();
        } finally {
            // The default Locale is JVM-wide, so it is restored in finally even if the alarm
            // throws.
            Locale.setDefault(language);
        }
        assertEquals("35.6910", device.server.devices.get(id).latitude);
    }

    @Test
    public void disasterPushReportsTheLocationAfterAKilometreAndA401ClearsTheDevice() {
        allowLocationAt(35.6800, 139.7600);

        // 0.015° of latitude is about 1.67 km, above the kilometre.
        moveTo(35.6950, 139.7600); // about 1.7 km
        disasterPush();
        // The push's report runs after a delay, so until keeps running services and advancing the
        // clock until the record changes.
        until(() -> "35.6950".equals(device.server.devices.get(id).latitude));

        device.server.devices.clear();
        moveTo(35.7100, 139.7600);
        disasterPush();
        until(() -> !settings.hasDeviceId());
        assertDeviceLostNotice();
    }

    /** The user turns on sending the current location in the push settings, allowing location always. */
    private void allowLocationAt(double latitude, double longitude) {
        // Background location is granted too, matching location being allowed always.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PlayServicesStandIn.setLocation(latitude, longitude);
        SettingsPushActivity screen = SettingsPushActivityTest.open(device);
        id = settings.getDeviceId();
        screen.findViewById(R.id.switch_receive_location).performClick();
        // Turning the switch on starts a service that nothing else runs, so each round runs it
        // until the server marks sendInfo as "1".
        device.waitFor(() -> { device.runStartedServices(); return "1".equals(device.server.devices.get(id).sendInfo); });
    }

    private void moveTo(double latitude, double longitude) {
        PlayServicesStandIn.setLocation(latitude, longitude);
    }

    /** The hour is up: the alarm starts the location service, which the device runs until it stops itself. */
    private void fireHourlyAlarm() {
        try {
            // The only alarm scheduled is the hourly one set up when sending was turned on; firing
            // its PendingIntent records the started service on the shadow application.
            shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // startCommand(0, 1) passes no flags and start id 1.
        LocationService service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        until(() -> shadowOf(service).isStoppedBySelf());
    }

    /** A disaster push arrives while the app is open. */
    private void disasterPush() {
        // Type "1" is a disaster push; the service handles it directly on the test thread.
        Robolectric.buildService(MessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push@example").addData("alert", "Earthquake").addData("type", "1").build());
    }

    /** Runs the services started and lets the clock go on (a push's report waits up to 5 s) until the condition holds. */
    private void until(BooleanSupplier condition) {
        device.waitFor(() -> {
            device.runStartedServices();
            // Each round advances the main looper one second, so the push's wait of up to 5 s is
            // used up within at most five or six rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    private void assertDeviceLostNotice() {
        boolean shown = false;
        for (Notification notice : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // The |= keeps the flag true once any notification carries the device-lost text.
            shown |= app.getString(R.string.common_error_server_device_lost).equals(shadowOf(notice).getContentText().toString());
        }
        assertTrue(shown);
    }
}
