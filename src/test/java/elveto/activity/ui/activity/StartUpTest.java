package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.device.AppSettings;
import app.device.DeviceRegistrar;
import app.fragment.AccidentContactFragment;
import app.fragment.MypageRegistConfirmFragment;
import app.preference.LoginPreferences;
import app.prefs.AppPrefs;
import app.util.NavigationIntents;
import app.util.ValidationUtils;
import elveto.activity.Device;
import elveto.activity.R;
import stubs.server.AppServer;

/** The start from the launcher: SplashActivity's chain and the app-setting check. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Rule public Device device = new Device();

    private final Context app = RuntimeEnvironment.getApplication();

    /** The chain runs (push SDK registered, version saved, advertising id seed, app setting) and shows the entry screen; an older listed version does not stop it. */
    @Test
    public void appStartShowsEntryScreen() {
        device.server.versionsToUpdate.put("7.3.3", "");
        FragmentActivity confirm = (FragmentActivity) device.follow(launch(device));
        assertTrue(shown(confirm) instanceof MypageRegistConfirmFragment);
        AppSettings settings = new AppSettings(app);
        assertTrue(settings.hasNotifiedSystemToken());
        assertNotNull(settings.getSeed());
        assertEquals(NavigationIntents.getVersionName(), new DeviceRegistrar(app).getStoredVersionCode());
        assertTrue(device.server.requests.get(0).endsWith("/appsetting"));
    }

    /** An upgrade from version 4 sends the push token to the server for the stored device id. */
    @Test
    public void upgradeFromVersion4UpdatesDevice() {
        AppServer.Device registered = new AppServer.Device();
        device.server.devices.put("D1", registered);
        AppPrefs.putString(app, "versioncode", "4.2.0");
        new AppSettings(app).setDeviceId("D1");
        assertTrue(device.follow(launch(device)) instanceof MypageRegistConfirmActivity);
        assertEquals(new AppSettings(app).getSystemToken(), registered.token);
        assertNotNull(registered.token);
        assertFalse(AppPrefs.getBoolean(app, "DeviceIdUpdateFlg"));
    }

    /** The installed version listed at the server shows the update dialog, and the start goes no further than the store. */
    @Test
    public void listedVersionShowsUpdateDialog() {
        device.server.versionsToUpdate.put(NavigationIntents.getVersionName(), "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        device.waitFor(() -> dialog(splash) != null);
        TextView message = dialog(splash).getDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.dialog_forced_update_message), message.getText().toString());
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
        ok(device, dialog(splash));
        Intent store = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=elveto.activity", store.getDataString());
    }

    /** The message the server gives with the listed version is what the update dialog says. */
    @Test
    public void updateDialogSaysTheServersMessage() {
        device.server.versionsToUpdate.put(NavigationIntents.getVersionName(), "Update to go on.");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        device.waitFor(() -> dialog(splash) != null);
        TextView message = dialog(splash).getDialog().findViewById(android.R.id.message);
        assertEquals("Update to go on.", message.getText().toString());
    }

    /** A check that fails on the network shows its dialog, whose OK lands on Home's Accident tab; a saved login counts as failed. */
    @Test
    public void failedCheckLandsOnAccidentTab() {
        new LoginPreferences(RuntimeEnvironment.getApplication()).saveCredentials("taro", "pw");
        device.server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        device.waitFor(() -> dialog(splash) != null);
        ok(device, dialog(splash));
        FragmentActivity home = (FragmentActivity) device.follow(splash);
        device.waitFor(() -> shown(home) instanceof AccidentContactFragment);
        assertTrue(new LoginPreferences(home).isLoginRequired());
    }

    /** Starts the launcher activity and waits until it moves on. */
    static SplashActivity launch(Device device) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        device.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    static void ok(Device device, DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.waitFor(() -> true);
    }

    /** A user's tap, a second after the last one (the app drops taps within a second). */
    static void tap(Device device, Activity activity, int id) {
        ValidationUtils.resetClickTime();
        activity.findViewById(id).performClick();
        device.waitFor(() -> true);
    }
}
