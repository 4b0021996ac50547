/*
 * Checks the web pages of the disaster alert feature, each loaded with the device id from
 * AppSettings as a query value. The type and area pages are reached from the push settings that
 * SettingsPushActivityTest.open opens, and back handling is driven through the web view's shadow
 * history. The information page is tested twice. With device.server up, it registers the device
 * through a started service and then loads its page. With the server stopped, it shows a dialog
 * fragment and loads nothing. loaded returns the web view's last loaded address, or null if
 * nothing was loaded.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.device.AppSettings;
import elveto.activity.Device;
import elveto.activity.R;

/** The disaster pages: alert types and area (opened from the push settings) and the disaster information. */
@RunWith(RobolectricTestRunner.class)
public class DisasterPagesTest {

    @Rule public Device device = new Device();

    @Test
    public void disasterTypeAndAreaPagesOpenWithTheDeviceIdAndBackLeavesThem() {
        SettingsPushActivity settings = SettingsPushActivityTest.open(device);
        String id = new AppSettings(settings).getDeviceId();

        settings.findViewById(R.id.button_select_disaster).performClick();
        Activity types = device.follow(settings);
        String typesUrl = "https://alerts.insurance.example/setting/alert/?DEVICE_ID=" + id;
        assertEquals(typesUrl, loaded(types));
        // Back steps back from a page the settings page linked to, and leaves once on the settings page again.
        ShadowWebView page = shadowOf((WebView) types.findViewById(R.id.WebView));
        // Pushing the types address and then a help page leaves help as the current entry, so back
        // goes back within the page and the screen stays open.
        page.pushEntryToHistory(typesUrl);
        page.pushEntryToHistory("https://alerts.insurance.example/setting/alert/help");
        types.onBackPressed();
        assertFalse(types.isFinishing());
        // Pushing help and then the types address leaves the settings page current, so this back
        // press leaves the screen.
        page.pushEntryToHistory("https://alerts.insurance.example/setting/alert/help");
        page.pushEntryToHistory(typesUrl);
        types.onBackPressed();
        assertTrue(types.isFinishing());

        settings.findViewById(R.id.button_select_area).performClick();
        Activity area = device.follow(settings);
        assertEquals("https://alerts.insurance.example/setting/location/?DEVICE_ID=" + id, loaded(area));
        // No history is pushed for the area page, so one back press finishes it.
        area.onBackPressed();
        assertTrue(area.isFinishing());
    }

    @Test
    public void disasterInformationRegistersTheDeviceFirstThenLoads() {
        FragmentActivity information = openInformation();
        // Registration runs in a service the screen starts, and the page loads only after it, so
        // the test waits for runStartedServices to report a service before waiting for the load.
        device.waitFor(() -> !device.runStartedServices().isEmpty());
        device.waitFor(() -> loaded(information) != null);
        assertEquals("https://alerts.insurance.example/alerts/?DEVICE_ID=" + new AppSettings(information).getDeviceId(), loaded(information));
        // device.server keeps registered devices by id, so this confirms that the id in the page
        // address is the one that was registered.
        assertTrue(device.server.devices.containsKey(new AppSettings(information).getDeviceId()));
    }

    @Test
    public void disasterInformationShowsItsDialogWhenTheDeviceCannotBeRegistered() {
        FragmentActivity information = openInformation();
        // Stopping the server before any service runs makes the registration fail.
        device.server.stop();
        device.waitFor(() -> !device.runStartedServices().isEmpty());
        // The error dialog is found by its fragment tag, and the null from loaded confirms that no
        // page was loaded.
        device.waitFor(() -> information.getSupportFragmentManager().findFragmentByTag("6100") != null);
        assertEquals(null, loaded(information));
    }

    private static FragmentActivity openInformation() {
        return Robolectric.buildActivity(DisasterInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DisasterInformationActivity.class)).setup().get();
    }

    private static String loaded(Activity page) {
        WebView view = page.findViewById(R.id.WebView);
        // Failing here on a missing web view is clearer than a null pointer inside shadowOf.
        assertNotNull(view);
        return shadowOf(view).getLastLoadedUrl();
    }
}
