/*
 * Drives the registration web screen by clicking links in its WebView and checks which links the
 * screen keeps, which it opens as another activity, and what the custom-scheme register callbacks
 * do: the next status returns RESULT_OK with the entered mail, and the complete status shows a
 * dialog whose OK starts the confirm screen with login extras. link reports through
 * Device.followLink whether the screen handled the URL.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.device.ParcelableText;
import elveto.activity.Device;
import elveto.activity.R;

/** The user-registration page: its register links, then the entry screen's login for the registered user. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationPageTest {

    @Rule public Device device = new Device();

    private static boolean link(Activity screen, String url) {
        return Device.followLink(screen.findViewById(R.id.webview), url);
    }

    @Test
    public void registerLinksReachTheEntryScreensLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterUserInfoActivity.class)
                .putExtra("Url", "https://portal.example/mypage/dfw/regist").putExtra("MypageOpenQuery", "?q=1");
        RegisterUserInfoActivity screen = Robolectric.buildActivity(RegisterUserInfoActivity.class, intent).setup().get();
        // The loaded URL is the Url extra with the MypageOpenQuery extra appended as is, here
        // "?q=1" after the path.
        assertEquals("https://portal.example/mypage/dfw/regist?q=1", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());

        // False means the screen leaves the top page link to the WebView; the FAQ link is taken
        // and started as an activity with the same data string.
        assertFalse(link(screen, "https://portal.example/mypage/dfw/top"));
        assertTrue(link(screen, "https://portal.example/mypage/dfw/customer/common/help/faq"));
        assertEquals("https://portal.example/mypage/dfw/customer/common/help/faq", shadowOf(screen).getNextStartedActivity().getDataString());

        // The next status sets RESULT_OK and returns the mail query parameter wrapped in
        // ParcelableText under RegisterUserInfoData.
        assertTrue(link(screen, "mobagtmypage://register?status=next&mail=hanako@example.com"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("hanako@example.com", ((ParcelableText) shadowOf(screen).getResultIntent().getParcelableExtra("RegisterUserInfoData")).getText());

        // The complete status shows a dialog first; the confirm screen starts only after its
        // positive button.
        assertTrue(link(screen, "mobagtmypage://register?status=complete"));
        device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition, used so queued work from the click runs before the started
        // activity is read.
        device.waitFor(() -> true);
        Intent confirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(MypageRegistConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getBooleanExtra("KEY_START_LOGIN", false));
        assertTrue(confirm.getBooleanExtra("KEY_START_TWO_FACTOR_AUTH", false));
        assertEquals("hanako@example.com", confirm.getStringExtra("KEY_USERID"));
        assertEquals("mypageopen", confirm.getStringExtra("MypageSchemeHost"));
        assertTrue(screen.isFinishing());
    }
}
