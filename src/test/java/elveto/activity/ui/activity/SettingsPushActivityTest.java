/*
 * Exercises the push settings screen by clicking its switches and answering the coded dialogs each
 * click raises. It then checks what reached the test server, the push SDK's registration
 * attributes, AppSettings, and the alarm and service shadows. open builds the screen and waits
 * until its opening sequence has saved a device id and no dialog coded 11008 is shown. click and
 * grant advance a sequence one dialog answer or permission result at a time, running started
 * services between checks, and dialog finds a shown dialog by code across two fragment types.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.salesforce.marketingcloud.MarketingCloudSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.AppSettings;
import app.dialog.AlertDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.registration.DeviceRegistrationRequest;
import elveto.activity.Device;
import elveto.activity.R;
import elveto.activity.service.LocationService;
import stubs.device.PlayServicesStandIn;

/** The push settings screen: its switches, the sequences they run and the services those start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushActivityTest {

    @Rule public Device device = new Device();


    @Test
    public void trafficAccidentAndAnnouncementSwitchesAreSavedAsPushProfileAttributes() {
        SettingsPushActivity screen = open(device);

        screen.findViewById(R.id.checkbox_receive_traffic_accident).performClick();
        click(screen, 8110, DialogInterface.BUTTON_POSITIVE); // not logged in: the warning's OK still saves
        assertEquals("true", attributes().get("enable_accident"));
        click(screen, 8119, DialogInterface.BUTTON_NEGATIVE); // offer of the system notification settings

        screen.findViewById(R.id.switch_receive_other_push).performClick();
        click(screen, 8119, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("true", attributes().get("enable_other"));

        screen.findViewById(R.id.checkbox_receive_traffic_accident).performClick();
        // Switching accident off raises no dialog here; the attribute is saved in the background,
        // so the test waits for it to turn "false" and checks that enable_other is untouched.
        device.waitFor(() -> "false".equals(attributes().get("enable_accident")));
        assertEquals("true", attributes().get("enable_other"));
    }

    @Test
    public void disasterPushIsSentForTheDeviceAndA401RegistersTheDeviceAgain() {
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        // Registers a device on the test server through the device helper, so the server knows
        // this id before the screen opens.
        String registered = device.send(new DeviceRegistrationRequest(RuntimeEnvironment.getApplication(), "seed", null)).getDeviceId();
        settings.setDeviceId(registered); // registered at the start, without its push token
        SettingsPushActivity screen = open(device);
        SwitchCompat disaster = screen.findViewById(R.id.switch_receive_disaster);

        disaster.performClick();
        click(screen, 8119, DialogInterface.BUTTON_NEGATIVE);
        String token = device.server.devices.get(registered).token; // the push token is registered first
        // The token registered on the server must be the one AppSettings keeps.
        assertTrue(token != null && token.equals(settings.getSystemToken()));
        assertEquals(Boolean.TRUE, device.server.devices.get(registered).alertEnabled);
        assertTrue(settings.isDisasterPushEnabled());
        assertTrue(disaster.isChecked());
        SwitchCompat reopened = open(device).findViewById(R.id.switch_receive_disaster); // the screen asks the server again
        assertTrue(reopened.isChecked());

        device.server.devices.clear(); // the server has lost the device: it answers 401
        disaster.performClick();
        click(screen, 8118, DialogInterface.BUTTON_POSITIVE); // recovery: the device, now without id, is registered again
        // After recovery the device has a new id that the server knows, and the switch that was
        // being turned off ends unchecked.
        assertNotEquals(registered, settings.getDeviceId());
        assertTrue(device.server.devices.containsKey(settings.getDeviceId()));
        assertFalse(disaster.isChecked());
    }

    @Test
    public void openingWithADeviceTheServerLostRegistersItAgainAndSendsTheDisasterSettingAgain() {
        SettingsPushActivity screen = open(device);
        screen.findViewById(R.id.switch_receive_disaster).performClick();
        click(screen, 8119, DialogInterface.BUTTON_NEGATIVE);
        device.server.devices.clear();

        // Built without open so the test can answer the recovery dialog coded 8118 itself.
        SettingsPushActivity reopened = Robolectric.buildActivity(SettingsPushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsPushActivity.class)).setup().get();
        click(reopened, 8118, DialogInterface.BUTTON_POSITIVE); // the settings kept on the server were lost
        String id = new AppSettings(reopened).getDeviceId();
        // The new registration carries the disaster setting the app kept locally.
        assertEquals(Boolean.TRUE, device.server.devices.get(id).alertEnabled);
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.switch_receive_disaster)).isChecked());
    }

    @Test
    public void sendCurrentLocationAsksPermissionReportsTheLocationAndStartsAndStopsTheHourlyReport() {
        SettingsPushActivity screen = open(device);
        String id = new AppSettings(screen).getDeviceId();
        PlayServicesStandIn.setLocation(35.681236, 139.767125);
        SwitchCompat location = screen.findViewById(R.id.switch_receive_location);
        // Collects the service intents run on every pass of the wait, since a later pass may not
        // run them again.
        List<Intent> ran = new ArrayList<>();

        location.performClick();
        click(screen, 11017, DialogInterface.BUTTON_POSITIVE); // what the location is used for
        grant(screen, 10504, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(screen, 11018, DialogInterface.BUTTON_POSITIVE); // background location recommended
        grant(screen, 10505, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        device.waitFor(() -> {
            ran.addAll(device.runStartedServices());
            return "1".equals(device.server.devices.get(id).sendInfo) && dialog(screen, 11008) == null;
        });
        // The latitude reaches the server with four decimals: 35.681236 becomes "35.6812".
        assertEquals("35.6812", device.server.devices.get(id).latitude);
        assertTrue(location.isChecked());
        assertTrue(ran.stream().anyMatch(i -> i.getComponent().getClassName().equals(LocationService.class.getName())));
        // One scheduled alarm stands for the hourly report named in the test.
        assertEquals(1, shadowOf(screen.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        location.performClick();
        device.waitFor(() -> {
            device.runStartedServices();
            return "0".equals(device.server.devices.get(id).sendInfo) && dialog(screen, 11008) == null;
        });
        assertFalse(location.isChecked());
        // Turning location off stops LocationService and cancels every scheduled alarm.
        assertEquals(LocationService.class.getName(), shadowOf(screen.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(screen.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    /** Opens the screen as the app does and lets its opening sequence (the device registered) run to the end. */
    public static SettingsPushActivity open(Device device) {
        SettingsPushActivity screen = Robolectric.buildActivity(SettingsPushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsPushActivity.class)).setup().get();
        // Runs started services on each pass because the opening sequence registers the device
        // through them.
        device.waitFor(() -> {
            device.runStartedServices();
            return new AppSettings(screen).hasDeviceId() && dialog(screen, 11008) == null;
        });
        return screen;
    }

    /** Waits, running the services the screen starts, until the dialog with this code shows, then presses its button. */
    private void click(FragmentActivity screen, int dialog, int button) {
        device.waitFor(() -> {
            device.runStartedServices();
            return dialog(screen, dialog) != null;
        });
        ((AlertDialog) dialog(screen, dialog).getDialog()).getButton(button).performClick();
        // An always-true wait so the button's queued work runs before the caller continues.
        device.waitFor(() -> true);
    }

    /** Answers the permission request the screen made, as the system's permission screen does: the user allows it. */
    private void grant(SettingsPushActivity screen, int requestCode, String... permissions) {
        // The screen's permission request shows up as an activity started for result; its request
        // code identifies which request it is.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(screen.getApplication()).grantPermissions(permissions);
        // The results array holds zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // permission listed counts as allowed.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[permissions.length]));
        device.waitFor(() -> true);
    }

    /** The dialog of this code on the screen, or null. */
    private static DialogFragment dialog(FragmentActivity screen, int code) {
        // Two dialog types are matched: CommonDialogFragment reports its code directly, while
        // AlertDialogFragment holds a DialogType in its PARAM argument; the first match is
        // returned.
        for (Fragment shown : screen.getSupportFragmentManager().getFragments()) {
            if (shown instanceof CommonDialogFragment && ((CommonDialogFragment) shown).getDialogType() == code
                    || shown instanceof AlertDialogFragment && ((DialogType) shown.requireArguments().getSerializable("PARAM")).getCode() == code) {
                return (DialogFragment) shown;
            }
        }
        return null;
    }

    private static Map<String, String> attributes() {
        // Reads the attributes from the Marketing Cloud SDK singleton, where the screen's switches
        // save their values.
        return MarketingCloudSdk.getInstance().getRegistrationManager().getAttributes();
    }
}
