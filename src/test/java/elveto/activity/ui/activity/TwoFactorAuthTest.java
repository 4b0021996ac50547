/*
 * Walks two-factor authentication on Robolectric screens. authenticate presses the guidance's
 * start button, waits for the WebView to load the login portal, and feeds it an input callback
 * with id and password and then a twofactorauth callback. It then follows the login screen that
 * starts, waits for it to finish and returns its result to the two-factor screen. Each test hands
 * the two-factor result on to the entry screen and checks where that screen goes and what the
 * login preferences hold. The cases cover a fresh login, a saved login replaced by another user's,
 * and backing out of the passcode screen.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.SettingsStore;
import app.preference.LoginPreferences;
import app.util.ValidationUtils;
import elveto.activity.Device;
import elveto.activity.R;
import model.LoginStatus;
import model.LoginType;
import stubs.server.AppServer;

/** Two-factor authentication: guidance, the web login page and its callbacks, the user check, then the login. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorAuthTest {

    @Rule public Device device = new Device();

    /**
     * Built on the application context so the tests can seed preferences before a screen opens and
     * read what the app saved afterwards.
     */
    private final LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());

    /** On the two-factor screen: starts from the guidance, passes the web login page with id and password; returns the login screen. */
    private Activity authenticate(Activity twoFactor, String id, String password) {
        twoFactor.findViewById(R.id.btn_start).performClick();
        // The WebView appears only after start is pressed, so the wait checks for the view before
        // asking for its loaded URL.
        device.waitFor(() -> twoFactor.findViewById(R.id.WebView) != null
                && shadowOf((WebView) twoFactor.findViewById(R.id.WebView)).getLastLoadedUrl() != null);
        WebView page = twoFactor.findViewById(R.id.WebView);
        assertEquals("https://portal.insurer.example/mfa_mypage/customer/MY/mfamalogin", shadowOf(page).getLastLoadedUrl());
        assertTrue(Device.followLink(page, "mobaauth://input?loginid=" + id + "&pass=" + password));
        // Without this reset, the second callback could fall within the guard's second after the
        // first one and be dropped.
        ValidationUtils.resetClickTime(); // the user spends more than the double-tap guard's second on the page
        assertTrue(Device.followLink(page, "mobaauth://twofactorauth"));
        device.waitFor(() -> shadowOf(twoFactor).peekNextStartedActivity() != null);
        Activity login = device.follow(twoFactor);
        // The login screen finishes on its own. Its result reaches the two-factor screen only
        // through the returnResult call below.
        device.waitFor(login::isFinishing);
        device.returnResult(login, twoFactor);
        return login;
    }

    @Test
    public void logInWithTwoFactorAuthenticationFromTheEntryScreen() {
        device.server.accounts.put("taro", new AppServer.Account("pw1234", "U1"));
        Activity confirm = Robolectric.buildActivity(MypageRegistConfirmActivity.class).setup().get();
        confirm.findViewById(R.id.login_button).performClick();
        Activity twoFactor = device.follow(confirm);
        authenticate(twoFactor, "taro", "pw1234");
        // Passing the two-factor result back is what lets the entry screen move on to login type
        // selection.
        device.returnResult(twoFactor, confirm);

        assertEquals(LoginTypeSelectActivity.class, device.follow(confirm).getClass());
        assertEquals(LoginStatus.LOGIN_COMPLETED, prefs.getLoginStatus());
        assertEquals("U1", prefs.getUserId());
        // The saved last login date must be 14 characters long.
        assertTrue(SettingsStore.getInstance(RuntimeEnvironment.getApplication()).getLastLoginDate().length() == 14);
    }

    @Test
    public void theUserCheckForgetsTheLoginOfAnotherUser() {
        device.server.accounts.put("taro", new AppServer.Account("pw", "U1"));
        device.server.accounts.put("jiro", new AppServer.Account("pw2", "U2"));
        prefs.saveCredentials("taro", "pw");
        prefs.setSessionValue("U1");
        prefs.setLoginType(LoginType.AUTO);
        // Seeds a completed automatic login for U1, while the web login below is done as the
        // second account, U2.
        prefs.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
        // A saved login whose session expired long ago goes to two-factor authentication.
        Activity confirm = Robolectric.buildActivity(MypageRegistConfirmActivity.class).setup().get();
        // No button is pressed: with the saved login, the entry screen starts the next screen by
        // itself.
        device.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Activity twoFactor = device.follow(confirm);
        authenticate(twoFactor, "jiro", "pw2");
        device.returnResult(twoFactor, confirm);

        assertEquals(LoginTypeSelectActivity.class, device.follow(confirm).getClass());
        // Because the user changed, the login type falls back to INIT. The user id and the stored
        // B001 value now belong to the new user.
        assertEquals(LoginType.INIT, prefs.getLoginType());
        assertEquals("U2", prefs.getUserId());
        assertEquals("jiro", new SettingsStore(RuntimeEnvironment.getApplication()).getB001Value());
    }

    @Test
    public void backingOutOfTheLoginThatTheEntryScreenStartedShowsTheEntryScreen() {
        prefs.saveCredentials("taro", "pw1234");
        // A PASSCODE login type makes the start button open the passcode screen instead of the web
        // page.
        prefs.setLoginType(LoginType.PASSCODE);
        // As the registration page's request for two-factor authentication opens the entry screen.
        Activity confirm = Device.open(new Intent(RuntimeEnvironment.getApplication(), MypageRegistConfirmActivity.class)
                .putExtra(MypageRegistConfirmActivity.KEY_START_TWO_FACTOR_AUTH, true)
                .putExtra(MypageRegistConfirmActivity.KEY_START_LOGIN, true));
        Activity twoFactor = device.follow(confirm);
        twoFactor.findViewById(R.id.btn_start).performClick();
        device.waitFor(() -> shadowOf(twoFactor).peekNextStartedActivity() != null);
        Activity passcode = device.follow(twoFactor);
        // Backing out cancels the passcode screen. Its result is then passed up the chain:
        // passcode to two-factor, then two-factor to the entry screen.
        passcode.onBackPressed();
        device.returnResult(passcode, twoFactor);
        device.returnResult(twoFactor, confirm);

        // The entry screen shows its own layout again instead of moving on to another screen.
        assertTrue(confirm.findViewById(R.id.login_button) != null);
    }
}
