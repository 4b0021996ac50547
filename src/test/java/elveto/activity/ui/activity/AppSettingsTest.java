/*
 * Checks the settings screen's rows and its log in or log out row under Robolectric. openSettings
 * reaches the screen from a Home screen built with no login, so the last row reads log in. The
 * second test logs in first through DeepLinkTest.homeShown and reaches the settings through a link
 * on Home's page. The local tap clears the click throttle and returns the intent the tap started,
 * or null when it started none. Login results are fed back with receiveResult, and the logout is
 * confirmed through Device's dialog helpers.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.DialogType;
import app.preference.LoginPreferences;
import app.util.ValidationUtils;
import elveto.activity.Device;
import elveto.activity.R;
import login.LoginError;

/** The settings menu: each row's screen or page, log in while logged out, log out while logged in. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Rule public Device device = new Device();

    /**
     * Read only at the end of the logout test, to check the stored login state after confirming.
     */
    private final LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());

    /** The settings screen as the not-logged-in Home screen opens it. */
    private AppSettingsActivity openSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        home.findViewById(R.id.app_settings_button).performClick();
        return (AppSettingsActivity) device.follow(home);
    }

    /**
     * Unlike the accident guide tests, no looper time passes here; only the stored click time is
     * reset before each click.
     */
    private static Intent tap(Activity settings, int row) {
        ValidationUtils.resetClickTime();
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreenOrPage() {
        AppSettingsActivity settings = openSettings();
        assertEquals(settings.getString(R.string.app_settings_login),
                ((TextView) settings.findViewById(R.id.text_app_settings_login_logout)).getText().toString());

        // Each row is a view id followed by either the screen class it starts or the address it
        // opens, with an optional third entry for the ItemId extra. The two InformationActivity
        // rows differ only in that extra.
        Object[][] rows = {
                {R.id.button_app_settings_push, SettingsPushActivity.class},
                {R.id.button_app_settings_security, LoginTypeSelectActivity.class},
                {R.id.button_app_settings_phone_number, SettingsPhoneNumberActivity.class},
                {R.id.button_app_settings_disaster_info, DisasterInformationActivity.class},
                {R.id.button_app_settings_app_version, ApplicationInformationActivity.class},
                {R.id.button_app_settings_terms_of_use, InformationActivity.class, 91},
                {R.id.button_app_settings_privacy_policy, InformationActivity.class, 95},
                {R.id.button_app_settings_my_page, "https://www.insurer.example/service/contractor/keiyakusyasama.html"},
                {R.id.banner_super_insurance, "https://bs.benefit-one.inc/contents/customized/tch/"}};
        for (Object[] row : rows) {
            // All rows are tapped in turn on one screen, so a tap that started a second intent
            // would leave it to be read by the next row.
            Intent started = tap(settings, (Integer) row[0]);
            if (row[1] instanceof String) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(row[1], started.getDataString());
            } else {
                assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
                // The default of -1 makes a missing ItemId fail the comparison.
                if (row.length > 2) assertEquals(row[2], started.getIntExtra("ItemId", -1));
            }
        }

        // Logged out, the last row logs in; a completed login goes on to the entry screen's two-factor login.
        Intent login = tap(settings, R.id.button_app_settings_login_logout);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(settings).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginActivity.RESULT_LOGIN_ERROR, LoginError.NO_ERROR));
        // The completed login result alone makes settings start this screen, with no further tap.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MypageRegistConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MypageRegistConfirmActivity.KEY_START_LOGIN, false));
    }

    /** Logged in, the settings come from Home's page: a link to screen 38, resolved by ExternalStartActivity. */
    @Test
    public void loggedInHomePageOpensSettingsWhereLogOutAsksFirst() {
        HomeActivity home = DeepLinkTest.homeShown();
        DeepLinkTest.homeLink(home, "mobawebview://tran?type=3&url=38");
        // The first follow is the screen the link started. Its result goes back to Home, after
        // which Home has started the settings screen that the next follow picks up.
        device.returnResult(device.follow(home), home);
        AppSettingsActivity settings = (AppSettingsActivity) device.follow(home);
        TextView label = settings.findViewById(R.id.text_app_settings_login_logout);
        assertEquals(settings.getString(R.string.app_settings_logout), label.getText().toString());

        // While logged in, the row starts nothing at first and only shows the logout confirmation
        // dialog.
        assertEquals(null, tap(settings, R.id.button_app_settings_login_logout));
        assertEquals(DialogType.SETTINGS_LOGOUT_CONFIRM, Device.dialogShown(settings));
        device.tapDialog(settings, DialogInterface.BUTTON_POSITIVE);

        // Confirming clears the stored login and switches the same label back to log in without
        // reopening the screen. Settings then starts MypageRegistConfirmActivity.
        assertFalse(prefs.isLoggedIn());
        assertEquals(settings.getString(R.string.app_settings_login), label.getText().toString());
        assertEquals(MypageRegistConfirmActivity.class, device.follow(settings).getClass());
    }
}
