/*
 * Covers ID and password login from several entry points: the login screen started by the entry
 * (confirm) screen, its server error dialogs, the checks the entry screen makes when a login was
 * saved, and Home's login when a tab needs one. Tests seed accounts on the test server, move
 * through started screens with device.follow, pass results back with device.returnResult, and
 * assert on LoginPreferences and SettingsStore. startWithSavedLogin, nextScreen and daysAgo set up
 * the saved-login starts; enter fills in the form and clicks login.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.material.tabs.TabLayout;

import app.dialog.DialogType;
import app.fragment.HomeFragment;
import app.location.SettingsStore;
import app.preference.LoginPreferences;
import app.util.ValidationUtils;
import elveto.activity.Device;
import elveto.activity.R;
import login.LoginError;
import model.LoginStatus;
import model.LoginType;
import stubs.server.AppServer;

/** Sign-in with ID and password: the login screen, its errors, the checks of a start with a saved login, and Home's silent login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule public Device device = new Device();

    /**
     * Reads the same stored login preferences the app writes, so asserts see what the screens
     * saved.
     */
    private final LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());

    /**
     * Copies the extras onto an explicit intent for the screen, so callers pass a bare Intent as a
     * bag of extras.
     */
    private <T extends Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
    }

    private static void enter(Activity login, String id, String password) {
        ((EditText) login.findViewById(R.id.editText_userId)).setText(id);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        // Called before every click, so each enter starts from a reset click time;
        // credentialErrorsShowTheirDialogAndKeepTheForm calls enter several times in a row.
        ValidationUtils.resetClickTime();
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void logInWithIdAndPasswordThenTheNextScreen() {
        device.server.accounts.put("taro", new AppServer.Account("pw1234", "U1"));
        // The not-logged-in screen asks the entry screen for a login like this.
        Activity confirm = start(MypageRegistConfirmActivity.class, new Intent().putExtra(MypageRegistConfirmActivity.KEY_START_LOGIN, true));
        // The entry screen started with KEY_START_LOGIN opens the login screen, whose result is
        // then handed back to it.
        Activity login = device.follow(confirm);
        enter(login, "taro", "pw1234");
        device.waitFor(login::isFinishing);
        device.returnResult(login, confirm);

        // After the login result, the entry screen starts a selection screen; its setting button
        // leads on to phone number setup.
        Activity select = device.follow(confirm);
        select.findViewById(R.id.setting_button).performClick();
        device.returnResult(select, confirm);

        assertEquals(PhoneNumberSetConfirmActivity.class, device.follow(confirm).getClass());
        assertEquals(LoginStatus.LOGIN_COMPLETED, prefs.getLoginStatus());
        assertEquals(LoginType.IDPW, prefs.getLoginType());
        assertEquals("U1", prefs.getUserId());
        assertTrue(prefs.hasSavedLogin());
    }

    @Test
    public void credentialErrorsShowTheirDialogAndKeepTheForm() {
        AppServer.Account changed = new AppServer.Account("pw", "U2");
        changed.passwordChanged = true;
        AppServer.Account locked = new AppServer.Account("pw", "U3");
        locked.locked = true;
        AppServer.Account frozen = new AppServer.Account("pw", "U4");
        frozen.permanentlyLocked = true;
        device.server.accounts.put("changed", changed);
        device.server.accounts.put("locked", locked);
        device.server.accounts.put("frozen", frozen);
        // Each row holds an ID, a password and the expected dialog name; the first row shows that
        // a wrong password gives the mismatch dialog even for an account marked as changed.
        String[][] cases = {{"changed", "wrong", DialogType.MYPAGE_LOGIN_LOGINID_PASSWORD_MISMATCH_ERROR.name()},
                {"changed", "pw", DialogType.MYPAGE_LOGIN_PASSWORD_CHANGED_ERROR.name()},
                {"locked", "pw", DialogType.MYPAGE_LOGIN_ACCOUNT_LOCK_ERROR.name()},
                {"frozen", "pw", DialogType.MYPAGE_LOGIN_ACCOUNT_PERMANENT_LOCK_ERROR.name()}};
        for (String[] c : cases) {
            // A fresh login screen for each case, so no state carries over from the previous row.
            FragmentActivity login = start(LoginActivity.class, new Intent().putExtra(MypageRegistConfirmActivity.KEY_START_LOGIN, true));
            enter(login, c[0], c[1]);
            device.waitFor(() -> Device.dialogShown(login) != null);
            assertEquals(c[2], Device.dialogShown(login).name());
            device.tapDialog(login, DialogInterface.BUTTON_POSITIVE);
            assertFalse(login.isFinishing());
            // After an error the password field is emptied, the screen stays open and no login is
            // saved.
            assertEquals("", ((EditText) login.findViewById(R.id.editText_password)).getText().toString());
            assertFalse(prefs.hasSavedLogin());
        }
    }

    @Test
    public void aTemporaryAccountStartsTheEntryScreenOver() {
        AppServer.Account temporary = new AppServer.Account("pw", "U5");
        // Status "1" is the case the test name calls temporary.
        temporary.status = "1";
        device.server.accounts.put("temp", temporary);
        Activity confirm = start(MypageRegistConfirmActivity.class, new Intent().putExtra(MypageRegistConfirmActivity.KEY_START_LOGIN, true));
        FragmentActivity login = (FragmentActivity) device.follow(confirm);
        enter(login, "temp", "pw");
        device.waitFor(() -> Device.dialogShown(login) == DialogType.MYPAGE_LOGIN_STATUS_CHECK_ERROR);
        device.tapDialog(login, DialogInterface.BUTTON_POSITIVE);
        // After the dialog, the login screen's result carries TEMPORARY_ACCOUNT, and the entry
        // screen reacts by starting a new instance of itself and finishing.
        assertEquals(LoginError.TEMPORARY_ACCOUNT, shadowOf(login).getResultIntent().getSerializableExtra(LoginActivity.RESULT_LOGIN_ERROR));
        device.returnResult(login, confirm);

        Intent restart = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MypageRegistConfirmActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(confirm.isFinishing());
        assertFalse(prefs.hasSavedLogin());
    }

    @Test
    public void anEmptyFieldShowsTheInputError() {
        FragmentActivity login = start(LoginActivity.class, new Intent());
        enter(login, "taro", "");
        assertEquals(DialogType.LOGIN_INPUT_ERROR, Device.dialogShown(login));
        // An empty password is rejected on the device, before any request reaches the server.
        assertTrue(device.server.requests.isEmpty());
    }

    private FragmentActivity startWithSavedLogin(String lastLoginDate) {
        // Saves credentials, AUTO login type, a completed status and the given last login date,
        // then starts the entry screen as the splash would.
        prefs.saveCredentials("taro", "pw");
        prefs.setLoginType(LoginType.AUTO);
        prefs.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setLastLoginDate(lastLoginDate);
        // The splash starts the entry screen with the extras it got, here none.
        return start(MypageRegistConfirmActivity.class, new Intent());
    }

    /** The screen {@code from} starts next, once it has started one. */
    private String nextScreen(Activity from) {
        // Waits for a start, then consumes it so a later call sees the next one.
        device.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String daysAgo(int days) {
        // The yyyyMMddHHmmss pattern sorts like a date as text, which the compareTo check in
        // aLockedLoginGoesThroughTheAccountStatusCheck relies on; days counts back from now in
        // steps of 86,400,000 ms.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    @Test
    public void aStartWithASavedLoginChecksTheSession() {
        device.server.accounts.put("taro", new AppServer.Account("pw", "U1"));
        // With a last login 183 days back, the entry screen goes to two-factor authentication
        // instead of logging in.
        assertEquals(TwoFactorAuthActivity.class.getName(), nextScreen(startWithSavedLogin(daysAgo(183))));

        // A fresh session logs in again as the login type says, here automatically.
        Activity confirm = startWithSavedLogin(daysAgo(1));
        // Waits for the entry screen's start so that follow has an intent to take.
        device.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Activity login = device.follow(confirm);
        device.waitFor(login::isFinishing);
        device.returnResult(login, confirm);
        assertEquals(PhoneNumberSetConfirmActivity.class, device.follow(confirm).getClass());
        assertTrue(prefs.isLoggedIn());
    }

    @Test
    public void aLockedLoginGoesThroughTheAccountStatusCheck() {
        AppServer.Account account = new AppServer.Account("pw", "U1");
        device.server.accounts.put("taro", account);
        // A failed earlier login makes the entry screen check the account status; a normal account
        // passes straight to phone number setup.
        prefs.setLoginFailed(true);
        assertEquals(PhoneNumberSetConfirmActivity.class.getName(), nextScreen(startWithSavedLogin(daysAgo(1))));
        // The check's server date becomes the last login date.
        assertTrue(SettingsStore.getInstance(RuntimeEnvironment.getApplication()).getLastLoginDate().compareTo(daysAgo(1)) > 0);

        // A changed password shows its dialog, and its OK leads to the login screen.
        account.passwordChanged = true;
        FragmentActivity changed = startWithSavedLogin(daysAgo(1));
        device.waitFor(() -> Device.dialogShown(changed) == DialogType.MYPAGE_LOGIN_PASSWORD_CHANGED_ERROR);
        device.tapDialog(changed, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextScreen(changed));

        account.passwordChanged = false;
        account.status = "1";
        // A temporary account shows the status dialog, then restarts the entry screen and removes
        // the saved login.
        FragmentActivity temporary = startWithSavedLogin(daysAgo(1));
        device.waitFor(() -> Device.dialogShown(temporary) == DialogType.MYPAGE_LOGIN_STATUS_CHECK_ERROR);
        device.tapDialog(temporary, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MypageRegistConfirmActivity.class.getName(), nextScreen(temporary));
        assertFalse(prefs.hasSavedLogin());
    }

    @Test
    public void aHomeTabThatNeedsALoginLogsInSilently() {
        AppServer.Account account = new AppServer.Account("pw", "U1");
        device.server.accounts.put("taro", account);
        prefs.saveCredentials("taro", "pw");
        prefs.setLoginType(LoginType.AUTO);
        prefs.setLoginFailed(true); // the login of the start failed, so Home opens on the accident tab
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.bottom_tab_layout);

        // Opening the Contracts tab starts a login that runs without a screen; the wait ends once
        // auth info is stored.
        tabs.getTabAt(HomeActivity.TabItem.Contracts.ordinal()).view.performClick();
        device.waitFor(prefs::hasAuthInfo);
        Fragment shown = null;
        // The last visible HomeFragment found is taken as the shown tab.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && fragment.isVisible()) shown = fragment;
        }
        assertEquals("Contracts", shown.requireArguments().getString("tabType"));
        // No activity started: the login happened without showing a screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        account.passwordChanged = true;
        // With the password changed, the silent login fails with its dialog, and OK starts the
        // login screen for result with REQUEST_CODE_TRY_GET_AUTH_INFO.
        tabs.getTabAt(HomeActivity.TabItem.Procedure.ordinal()).view.performClick();
        device.waitFor(() -> Device.dialogShown(home) == DialogType.MYPAGE_LOGIN_PASSWORD_CHANGED_ERROR);
        device.tapDialog(home, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(HomeActivity.REQUEST_CODE_TRY_GET_AUTH_INFO, login.requestCode);
    }
}
