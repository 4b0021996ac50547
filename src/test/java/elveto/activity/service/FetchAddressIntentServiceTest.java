/*
 * Checks which of the geocoder's candidates FetchAddressIntentService reports for one fixed
 * position, and what it sends back when no usable address exists. lookUp builds the intent the
 * service expects, with a ResultReceiver and a fix at 35.68, 139.76, and runs the service's
 * handler on the test thread. It then returns the bundle and the result code that the service
 * sent. The DeviceGeocoder shadow's static answer list and the device's network state are shared
 * by the three lookups, so their order matters: the last lookup runs with no network.
 */
package elveto.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import elveto.activity.ui.activity.AccidentContactScreensTest.DeviceGeocoder;

/** The address lookup the location screens start: which of the geocoder's candidates it reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class FetchAddressIntentServiceTest {

    @Test
    public void picksTheLongestUsableAddressAndFailsWithTheRawPosition() {
        // In the test's reading, unnamed is unusable because it carries "Unnamed Road", and
        // noPrefecture because it has no admin area; of the two usable lines, best is longer than
        // shortLine, so best is the one expected.
        Address shortLine = address("日本、〒100-0005 東京都千代田区", "東京都");
        Address unnamed = address("日本、〒100-0005 東京都千代田区丸の内 Unnamed Road", "東京都");
        Address noPrefecture = address("日本、〒100-0005 東京都千代田区丸の内1丁目9番1号", null);
        Address best = address("日本、〒100-0005 東京都千代田区丸の内1丁目", "東京都");
        DeviceGeocoder.answer = Arrays.asList(best, shortLine, unnamed, noPrefecture);
        Bundle[] result = lookUp();
        // Result code 0 marks a found address; the failures below come back as -1.
        assertEquals(0, result[1].getInt("code"));
        assertEquals(best.getAddressLine(0), ((Address) result[0].getParcelable("location_data")).getAddressLine(0));

        // An empty list still fails with -1, but the bundle keeps an Address built from the fix
        // itself, with the fix's latitude of 35.68 and no admin area.
        DeviceGeocoder.answer = Collections.emptyList(); // the geocoder knows no address here
        result = lookUp();
        assertEquals(-1, result[1].getInt("code"));
        Address raw = result[0].getParcelable("location_data");
        assertEquals(35.68, raw.getLatitude(), 1e-9);
        assertNull(raw.getAdminArea());

        // With no active network, the service sends -1 and no location_data at all, unlike the
        // empty-geocoder case above.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        result = lookUp();
        assertEquals(-1, result[1].getInt("code"));
        assertNull(result[0].getParcelable("location_data"));
    }

    /** Runs the service as LocationController starts it; returns the bundle sent and the code (under "code"). */
    private static Bundle[] lookUp() {
        // The anonymous receiver can only write into an effectively final local, so a two-slot
        // array carries the data (slot 0) and the code wrapped in a bundle (slot 1).
        Bundle[] result = new Bundle[2];
        // A ResultReceiver made with a null Handler calls onReceiveResult directly inside send(),
        // so both slots are filled before handleIntent returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                result[0] = data;
                result[1] = new Bundle();
                result[1].putInt("code", resultCode);
            }
        };
        Location fix = new Location("fused");
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchAddressIntentService.class)
                .putExtra("param_receiver", receiver).putExtra("param_location", fix);
        // handleIntent runs the service's work on the test thread instead of its worker thread.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        return result;
    }

    private static Address address(String line, String prefecture) {
        Address address = new Address(Locale.JAPAN);
        address.setAddressLine(0, line);
        address.setAdminArea(prefecture);
        return address;
    }
}
