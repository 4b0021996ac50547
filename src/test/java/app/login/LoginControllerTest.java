/*
 * Drives LoginController against the AppServer held by the Device rule and checks which LoginError
 * each kind of account yields and what each outcome does to LoginPreferences. Accounts go into the
 * server's map before the screen is built. Each login starts on a live
 * MypageRegistConfirmActivity, and outcome() runs the looper until the callback has set error,
 * dismissing error dialogs along the way. The error is cleared after each read, so several logins
 * in one test never see a stale result.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.AlertDialogFragment;
import app.preference.LoginPreferences;
import elveto.activity.Device;
import elveto.activity.ui.activity.MypageRegistConfirmActivity;
import login.LoginError;
import model.LoginType;
import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

    @Rule public Device device = new Device();

    private MypageRegistConfirmActivity screen;
    private LoginPreferences prefs;
    private LoginError error;
    private String url;

    /**
     * Both overloads store the error, so either completion path ends the wait in outcome(). Only
     * the two-argument overload sets the landing URL.
     */
    private final LoginController.LoginCallback callback = new LoginController.LoginCallback() {
        @Override
        public void onComplete(LoginError loginError) {
            error = loginError;
        }

        @Override
        public void onComplete(LoginError loginError, String landingUrl) {
            error = loginError;
            url = landingUrl;
        }
    };

    @Before
    public void setUp() {
        account("taro", "pw1234", "U1");
        // The flag is set on the returned object, which is the same instance stored in the
        // server's map, so the server sees it.
        account("changed", "pw", "U2").passwordChanged = true;
        screen = Robolectric.buildActivity(MypageRegistConfirmActivity.class).setup().get();
        prefs = new LoginPreferences(screen);
    }

    /**
     * Puts an account under id in the device's server and returns it, so a test can set flags such
     * as locked on it afterwards.
     */
    private AppServer.Account account(String id, String password, String userId) {
        AppServer.Account account = new AppServer.Account(password, userId);
        device.server.accounts.put(id, account);
        return account;
    }

    /** Waits for the outcome, closing each error dialog as the user would. */
    private LoginError outcome() {
        // Dismissing each AlertDialogFragment on every pass lets a login that shows an error
        // dialog go on to call back.
        device.waitFor(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AlertDialogFragment) ((AlertDialogFragment) fragment).dismiss();
            }
            return error != null;
        });
        LoginError got = error;
        // Clearing error makes the next login wait for its own result instead of returning this
        // one at once.
        error = null;
        return got;
    }

    private LoginError login(String id, String password) {
        // A fresh controller is made for every login, so no state carries over between attempts.
        new LoginController(screen).startLogin(id, password, "", false, callback);
        return outcome();
    }

    @Test
    public void maloginResultCodesMapToLoginErrors() {
        account("locked", "pw", "U3").locked = true;
        account("frozen", "pw", "U4").permanentlyLocked = true;

        assertEquals(LoginError.NO_ERROR, login("taro", "pw1234"));
        assertTrue(url.startsWith("https://portal.insurer.example/"));
        assertTrue(prefs.isLoggedIn());

        // Setting AUTO first lets the mismatch case show that a failed login logs the user out and
        // sets the type back to IDPW.
        prefs.setLoginType(LoginType.AUTO);
        assertEquals(LoginError.PASSWORD_MISMATCH, login("taro", "wrong"));
        assertFalse(prefs.isLoggedIn());
        assertEquals(LoginType.IDPW, prefs.getLoginType());
        assertEquals(LoginError.PASSWORD_CHANGED, login("changed", "pw"));
        assertEquals(LoginError.ACCOUNT_LOCK, login("locked", "pw"));
        assertEquals(LoginError.ACCOUNT_PERMANENT_LOCK, login("frozen", "pw"));
    }
}
