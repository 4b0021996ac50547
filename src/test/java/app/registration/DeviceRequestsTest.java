/*
 * Runs the device and alert requests against the Device rule's server and reads its devices map to
 * see what each request stored. register() asserts success and returns the id issued by the
 * server, which the update, location and alert requests then carry. A location report for an id
 * the server does not know comes back with result code 401 and counts as a failure.
 */
package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callbacks.HttpGetLoader;
import app.device.AppSettings;
import elveto.activity.Device;

@RunWith(RobolectricTestRunner.class)
public class DeviceRequestsTest {

    @Rule public Device device = new Device();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fails the test at once if registration is refused, so later steps never run with a missing
     * id.
     */
    private String register(String token) {
        DeviceRegistrationRequest registration = device.send(new DeviceRegistrationRequest(context, "seed-1", token));
        assertTrue(registration.isSuccess());
        return registration.getDeviceId();
    }

    @Test
    public void deviceRegistersUpdatesAndReportsItsLocation() {
        String id = register("token-1");
        assertEquals("token-1", device.server.devices.get(id).token);

        assertTrue(device.send(new DeviceUpdateRequest(context, id, "token-2")).isSuccess());
        assertEquals("token-2", device.server.devices.get(id).token);

        assertTrue(device.send(new LocationRegistrationRequest(context, id, "35.6812", "139.7671", "1")).isSuccess());
        assertEquals("35.6812", device.server.devices.get(id).latitude);

        // An id that was never registered takes the server's rejection path instead of a network
        // error, because send only returns when the request was answered.
        LocationRegistrationRequest lost = device.send(new LocationRegistrationRequest(context, "D-unknown", "35.0", "139.0", "1"));
        assertEquals(Integer.valueOf(401), lost.getResultCode());
        assertFalse(lost.isSuccess());
    }

    @Test
    public void alertSettingReadsBackWhatWasSet() {
        // Registration succeeds with a null token; only the returned id is used below.
        String id = register(null);
        // The GET that SettingsPushActivity loads, read as it reads it.
        Bundle args = new Bundle();
        args.putString("Url", "https://push-api.example/api/alert/setting/?DEVICE_ID=" + id);
        AppSettings settings = new AppSettings(context);
        // Writing true and then false shows that each write replaces the last one, and not just
        // that a default happens to match.
        for (boolean enabled : new boolean[] {true, false}) {
            assertTrue(device.send(new AlertSettingRequest(context, id, enabled)).isSuccess());
            // loadInBackground runs the GET on the test thread. Its Bundle holds the body under
            // Response, which AppSettings parses for the code and the enable flag.
            String response = new HttpGetLoader(context, args).loadInBackground().getString("Response");
            assertEquals(200, settings.parseJsonCode(response));
            assertEquals(enabled, settings.parseEnableFlag(response));
        }
    }
}
