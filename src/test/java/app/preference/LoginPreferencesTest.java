/*
 * Checks how LoginPreferences stores the login type, the login status and saved credentials, and
 * what clear() removes. The first test writes the raw int through AppPrefs under the key LoginType
 * to show that LoginPreferences reads that same entry. Values are reread through a fresh
 * LoginPreferences, so they must come from storage and not from the object's fields.
 */
package app.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPrefs;
import elveto.activity.Device;
import model.LoginStatus;
import model.LoginType;

@RunWith(RobolectricTestRunner.class)
public class LoginPreferencesTest {

    @Rule public Device device = new Device();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginTypeIsTheIntStoredUnderLoginType() {
        LoginPreferences prefs = new LoginPreferences(context);
        assertFalse(prefs.hasLoginType());
        // An empty store also reads as INIT. Only hasLoginType tells a stored INIT apart from
        // nothing stored.
        assertEquals(LoginType.INIT, prefs.getLoginType());

        // SplashActivity's upgrade step writes the raw value.
        AppPrefs.putInt(context, "LoginType", LoginType.PASSCODE.getValue());
        assertTrue(prefs.hasLoginType());
        assertEquals(LoginType.PASSCODE, prefs.getLoginType());
        prefs.setLoginType(LoginType.AUTO);
        // A new instance returns AUTO, so setLoginType wrote through to the stored entry.
        assertEquals(LoginType.AUTO, new LoginPreferences(context).getLoginType());
    }

    @Test
    public void loginStatusAndSavedLoginFollowLoginAndClear() {
        LoginPreferences prefs = new LoginPreferences(context);
        prefs.saveCredentials("taro", "pw1234");
        prefs.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
        prefs.setLoggedIn(true);
        prefs.setLoginType(LoginType.IDPW);
        assertTrue(prefs.hasSavedLogin());
        assertTrue(prefs.isLoggedIn());
        assertEquals(LoginStatus.LOGIN_COMPLETED, new LoginPreferences(context).getLoginStatus());

        prefs.clear();
        assertFalse(prefs.hasSavedLogin());
        assertFalse(prefs.isLoggedIn());
        assertEquals(LoginStatus.NOT_LOGIN, prefs.getLoginStatus());
        // clear() drops the credentials and the logged-in flag, and resets the status to
        // NOT_LOGIN, but keeps the login type.
        assertEquals(LoginType.IDPW, prefs.getLoginType());
    }
}
