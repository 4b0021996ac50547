/*
 * Drives sign-up on Robolectric screens: signUpPage taps the entry screen's sign-up button,
 * follows the screen it starts and checks the URL its WebView loaded. Each test feeds
 * custom-scheme callback links into that WebView and follows the resulting screens through the
 * Device rule. The cases cover a register callback carrying a password, which ends logged in, and
 * callbacks that hand over to the login or two-factor screen.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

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
import stubs.server.AppServer;

/** Sign-up: the my-page account page from the entry screen, and its register and two-factor callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule public Device device = new Device();

    /** The entry screen's sign-up button: the account page, once the server date came. */
    private Activity signUpPage() {
        Activity confirm = Robolectric.buildActivity(MypageRegistConfirmActivity.class).setup().get();
        // Resets the double-tap guard so this click is not dropped as coming too soon after an
        // earlier one.
        ValidationUtils.resetClickTime();
        confirm.findViewById(R.id.signup_button).performClick();
        // Polls until the entry screen records a started activity, because following before that
        // would find none.
        device.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Activity signUp = device.follow(confirm);
        assertEquals("https://wcs.insurer.example/mfa_mypage/mypageweb_rp/?mf=1", shadowOf((WebView) signUp.findViewById(R.id.webview)).getLastLoadedUrl());
        return signUp;
    }

    @Test
    public void signUpThenLogInWithTheNewAccount() {
        // The stub server holds this account, so the callback's mail and password log in as user
        // U9.
        device.server.accounts.put("hanako@example.jp", new AppServer.Account("pw5678", "U9"));
        Activity signUp = signUpPage();
        // Kept to compare with the last login date that is saved after the login.
        String serverDate = signUp.getIntent().getStringExtra("ServerDate");
        assertTrue(Device.followLink(signUp.findViewById(R.id.webview), "mobamypagenew://register?mail=hanako@example.jp&pass=pw5678"));
        device.waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Activity select = device.follow(signUp);
        select.findViewById(R.id.setting_button).performClick();
        // Hands the select screen's result back to the sign-up page. After that result, the
        // sign-up page starts the phone number confirmation that the assertion below expects.
        device.returnResult(select, signUp);

        assertEquals(PhoneNumberSetConfirmActivity.class, device.follow(signUp).getClass());
        LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());
        assertEquals(LoginStatus.LOGIN_COMPLETED, prefs.getLoginStatus());
        assertEquals("U9", prefs.getUserId());
        assertEquals(serverDate, SettingsStore.getInstance(RuntimeEnvironment.getApplication()).getLastLoginDate());
    }

    @Test
    public void theRegisterAndTwoFactorCallbacksGoToTheLogin() {
        Activity signUp = signUpPage();
        // Without a pass parameter, the register callback leads to the login screen instead of
        // logging in.
        Device.followLink(signUp.findViewById(R.id.webview), "mobamypagenew://register?mail=hanako@example.jp");
        Activity confirm = device.follow(signUp);
        assertTrue(signUp.isFinishing());
        Activity login = device.follow(confirm);
        // The mail from the callback's query fills the login id field.
        assertEquals("hanako@example.jp", ((EditText) login.findViewById(R.id.editText_userId)).getText().toString());

        signUp = signUpPage();
        String serverDate = signUp.getIntent().getStringExtra("ServerDate");
        Device.followLink(signUp.findViewById(R.id.webview), "mobamypagenew://twofactorauth");
        confirm = device.follow(signUp);
        // getNextStartedActivity takes the recorded intent. That intent must carry the same
        // ServerDate the sign-up page was opened with.
        Intent twoFactor = shadowOf(confirm).getNextStartedActivity();
        assertEquals(TwoFactorAuthActivity.class.getName(), twoFactor.getComponent().getClassName());
        assertEquals(serverDate, twoFactor.getStringExtra("ServerDate"));
    }
}
