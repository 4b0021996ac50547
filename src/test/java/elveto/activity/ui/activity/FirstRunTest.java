/*
 * Drives the first-run screens under Robolectric, from the entry screen through the login-type
 * choice, phone numbers, notification set-up and reward screen to Home, against the stub server
 * held by the Device rule. Two helpers cover the steps every test repeats: chooseAutoLogin gets
 * past the entry and login-type screens, and allow answers the screen's last permission request as
 * granted. Each test then checks what reached local storage, the device registered on the stub
 * server, or the dialog shown.
 */
package elveto.activity.ui.activity;

import static elveto.activity.ui.activity.StartUpTest.dialog;
import static elveto.activity.ui.activity.StartUpTest.launch;
import static elveto.activity.ui.activity.StartUpTest.ok;
import static elveto.activity.ui.activity.StartUpTest.shown;
import static elveto.activity.ui.activity.StartUpTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import app.device.AppSettings;
import app.device.CodeStore;
import app.dialog.DialogType;
import app.dialog.ProgressDialogFragment;
import app.prefs.AppPrefs;
import elveto.activity.Device;
import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;
import stubs.device.PlayServicesStandIn;
import stubs.server.AppServer;

/** A first run without an account, from the entry screen to Home, and the start after it. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The rule gives each test its device and stub server; device.server is read below for
     * registered devices and received requests.
     */
    @Rule public Device device = new Device();

    /**
     * The Robolectric application: its strings are compared with dialog text, and it is cast to
     * SmcPushApplication to read the push settings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** No account, auto login, phone numbers (an invalid one refused), notifications set up, reward, Home. */
    @Test
    public void withoutAccountSettingUpReachesHome() {
        // Set before launch so the set-up registers this location. The server keeps four decimals
        // by cutting, not rounding: 35.68958 becomes 35.6895, and 139.69179 becomes 139.6917
        // rather than 139.6918.
        PlayServicesStandIn.setLocation(35.68958, 139.69179);
        FragmentActivity phone = (FragmentActivity) chooseAutoLogin(device.follow(launch(device)));

        EditText mobile = phone.findViewById(R.id.mobile_number_text);
        // Too short for a mobile number. The setting button must answer with the check-failed
        // message and start no next screen, which peekNextStartedActivity returning null confirms.
        mobile.setText("090-1234");
        tap(device, phone, R.id.setting_button);
        TextView message = dialog(phone).getDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.settings_phone_number_message_check_ng), message.getText().toString());
        assertNull(Shadows.shadowOf(phone).peekNextStartedActivity());
        // A full eleven-digit number passes the check and is stored as the CodeStore C003 value.
        mobile.setText("09012345678");
        tap(device, phone, R.id.setting_button);
        assertEquals("09012345678", new CodeStore(app).getC003Value());

        FragmentActivity notification = (FragmentActivity) device.follow(phone);
        tap(device, notification, R.id.setting_button);
        // The set-up asks for the notification permission first; allow returns what was asked, so
        // index 0 is checked.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, allow(notification)[0]);
        // After notifications, a dialog explains location use. Its positive button leads to the
        // location permission request, which the second allow grants.
        device.waitFor(() -> Device.dialogShown(notification) == DialogType.COMMON_PURPOSE_USE_LOCATION);
        device.tapDialog(notification, DialogInterface.BUTTON_POSITIVE);
        allow(notification);
        // The dialog tagged 11016 follows the permissions; its OK ends the set-up, which then
        // starts the reward screen.
        device.waitFor(() -> notification.getSupportFragmentManager().findFragmentByTag("11016") != null);
        ok(device, (DialogFragment) notification.getSupportFragmentManager().findFragmentByTag("11016"));
        device.waitFor(() -> Shadows.shadowOf(notification).peekNextStartedActivity() != null);

        // The stub server keys devices by the app's device ID. The token it received must equal
        // the one the app recorded as notified, and the sendInfo and alert flags are checked as
        // set.
        AppServer.Device registered = device.server.devices.get(new AppSettings(app).getDeviceId());
        assertEquals(new AppSettings(app).getNotifiedSystemToken(), registered.token);
        assertEquals("35.6895", registered.latitude);
        assertEquals("139.6917", registered.longitude);
        assertEquals("1", registered.sendInfo);
        assertTrue(registered.alertEnabled);
        SmcPushApplication push = (SmcPushApplication) app;
        assertTrue(push.getTrafficAccidentSetting() && push.getOtherPushSetting());

        Activity reward = device.follow(notification);
        tap(device, reward, R.id.app_start_button);
        assertTrue(device.follow(reward) instanceof HomeActivity);
    }

    /** A first run that skips the steps (phone numbers not to be asked again); the next start passes every finished screen. */
    @Test
    public void secondStartSkipsWhatFirstRunFinished() {
        // Each set-up screen is skipped here, with the hidden check box ticked so phone numbers
        // are not asked again.
        Activity phone = chooseAutoLogin(device.follow(launch(device)));
        tap(device, phone, R.id.hidden_check_box);
        tap(device, phone, R.id.skip_button);
        Activity notification = device.follow(phone);
        tap(device, notification, R.id.skip_button);
        Activity reward = device.follow(notification);
        tap(device, reward, R.id.app_start_button);
        assertTrue(device.follow(reward) instanceof HomeActivity);

        // A fresh launch must now pass every finished screen without showing anything. Each screen
        // is followed to the next until Home, and shown must be null for every one on the way.
        Activity next = device.follow(launch(device));
        while (!(next instanceof HomeActivity)) {
            assertNull(next.getClass().getSimpleName() + " shows a screen", shown((FragmentActivity) next));
            next = device.follow(next);
        }
    }

    /** Notifications refused on the set-up: both push types on all the same, and the server-setting error. */
    @Test
    public void refusingNotificationsShowsTheServerSettingError() {
        Activity phone = chooseAutoLogin(device.follow(launch(device)));
        tap(device, phone, R.id.skip_button);
        FragmentActivity notification = (FragmentActivity) device.follow(phone);
        tap(device, notification, R.id.setting_button);
        // The request is answered by hand with -1, the PERMISSION_DENIED value, for its single
        // permission, instead of through allow.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(notification).getLastRequestedPermission();
        notification.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        device.waitFor(() -> Device.dialogShown(notification) == DialogType.COMMON_ERROR_SERVER_SETTING);
        SmcPushApplication push = (SmcPushApplication) app;
        // Even after the refusal, both push settings read as on.
        assertTrue(push.getTrafficAccidentSetting() && push.getOtherPushSetting());
    }

    /** The network failing while the device registers: the error's OK goes on to the next screen. */
    @Test
    public void aNetworkErrorOnTheSetUpMovesOn() {
        Activity phone = chooseAutoLogin(device.follow(launch(device)));
        tap(device, phone, R.id.skip_button);
        FragmentActivity notification = (FragmentActivity) device.follow(phone);
        // The stub server is stopped before the set-up button is tapped, so the device
        // registration after the granted permission fails with a connection error.
        device.server.stop();
        tap(device, notification, R.id.setting_button);
        allow(notification);
        device.waitFor(() -> Device.dialogShown(notification) == DialogType.NETWORK_CONNECT_ERROR);
        // The registration's progress indicator must be gone once the error dialog is up.
        assertFalse(ProgressDialogFragment.isProgressShown());
        device.tapDialog(notification, DialogInterface.BUTTON_POSITIVE);
        assertTrue(device.follow(notification) instanceof RewardActivity);
    }

    /** A pass through the set-up with the push token already registered asks nothing and updates the server. */
    @Test
    public void aRegisteredTokenGoesStraightToTheServer() {
        AppSettings settings = new AppSettings(app);
        // T1 is recorded as the token already sent and T0 as the current one. With the set-up
        // marked "Configured", opening the screen directly must skip the permission request and
        // post to the registration endpoint, after which the current token reads T1.
        settings.setNotifiedSystemToken("T1");
        settings.setSystemToken("T0");
        AppPrefs.putString(app, "NotificationSettingCompleted", "Configured");
        FragmentActivity notification = Robolectric.buildActivity(NotificationSetupActivity.class).setup().get();
        device.waitFor(() -> device.server.requests.contains("/api/devices/registration/"));
        assertNull(Shadows.shadowOf(notification).getLastRequestedPermission());
        assertEquals("T1", settings.getSystemToken());
    }

    /** The user allows what the screen asked for last, on the system's permission screen; returns what was asked. */
    private String[] allow(FragmentActivity activity) {
        // Read before the permission screen is consumed below, so its request code and permissions
        // can be echoed back to the activity.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        Shadows.shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // Granting in the shadow application makes later permission checks pass. The new int array
        // holds one zero per permission asked, and zero is PERMISSION_GRANTED.
        Shadows.shadowOf(app).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        return asked.requestedPermissions;
    }

    /** From the entry screen: continue without an account, choose auto login; returns the screen that follows. */
    private Activity chooseAutoLogin(Activity confirm) {
        // no_tmn_button continues without an account. On the login-type screen it opens, auto
        // login is selected and confirmed. Its result is then handed back to the entry screen,
        // which only then opens the following screen.
        tap(device, confirm, R.id.no_tmn_button);
        Activity select = device.follow(confirm);
        tap(device, select, R.id.auto_login_button);
        tap(device, select, R.id.setting_button);
        device.returnResult(select, confirm);
        return device.follow(confirm);
    }
}
