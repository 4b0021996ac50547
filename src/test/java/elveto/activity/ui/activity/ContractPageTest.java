/*
 * Opens the contract page the way the start-up does, with a uid extra, and feeds it links through
 * Device.followLink to check its register callback. A register call that carries an account known
 * to device.server logs in and moves on to login type selection and then to phone number
 * confirmation. A mail without a password starts LoginActivity instead. open also asserts that the
 * page loaded the contract address ending in the given uid.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.preference.LoginPreferences;
import elveto.activity.Device;
import elveto.activity.R;
import model.LoginStatus;
import stubs.server.AppServer;

/** The contract page the start-up shows for a contract-display link, and its register callback. */
@RunWith(RobolectricTestRunner.class)
public class ContractPageTest {

    @Rule public Device device = new Device();

    /** The contract page as the start-up opens it for the uid U77. */
    private KeijyouActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeijyouActivity.class)
                .putExtra(KeijyouActivity.KEY_KEIJYOU_DISPLAY_UID, "U77");
        KeijyouActivity page = Robolectric.buildActivity(KeijyouActivity.class, intent).setup().get();
        assertEquals("https://contract.example/PU01/dfw/PU01/ZS3101_WC_PUB/startC.html?_ZS_gid=COMMON&_ZS_aid=RENPU020&hubapl=1&uid=U77",
                shadowOf(web(page)).getLastLoadedUrl());
        return page;
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.webview);
    }

    /** The page sends a link; true when the app took it. */
    private static boolean link(Activity page, String url) {
        return Device.followLink(web(page), url);
    }

    @Test
    public void registerWithMailAndPasswordLogsInAndGoesOn() {
        // device.server must know the account before the page registers, or the login this test
        // waits for would not complete.
        device.server.accounts.put("taro@example.com", new AppServer.Account("pw1234", "U1"));
        KeijyouActivity page = open();
        // The password link comes first and the mail link second, and both must be taken. The
        // started screen appears only later, hence the wait.
        assertTrue(link(page, "mobakeijyou://register?pass=pw1234"));
        assertTrue(link(page, "mobakeijyou://register?mail=taro@example.com"));
        device.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);

        LoginPreferences prefs = new LoginPreferences(page);
        // The stored status is checked before the select screen is followed. isLoggedIn is checked
        // only after the whole flow.
        assertEquals(LoginStatus.LOGIN_COMPLETED, prefs.getLoginStatus());
        Activity select = device.follow(page);
        assertEquals(LoginTypeSelectActivity.class, select.getClass());
        assertTrue(select.getIntent().getBooleanExtra("MypageRegistered", false));
        select.findViewById(R.id.setting_button).performClick();
        // Returning the select screen's result to the page is what makes the page start the phone
        // number confirmation and finish.
        device.returnResult(select, page);
        assertEquals(PhoneNumberSetConfirmActivity.class, device.follow(page).getClass());
        assertTrue(page.isFinishing());
        assertTrue(prefs.isLoggedIn());
    }

    @Test
    public void registerWithoutPasswordAsksForLogin() {
        KeijyouActivity page = open();
        assertTrue(link(page, "mobakeijyou://register?mail=hanako@example.com"));
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("hanako@example.com", login.getStringExtra(LoginActivity.KEY_USERID));
        // The true default makes this check fail if the BackEnabled extra is missing.
        assertFalse(login.getBooleanExtra("BackEnabled", true));
        // An ordinary web link on the contract site is not taken by the app.
        assertFalse(link(page, "https://contract.example/PU01/next.html"));
    }
}
