/*
 * Tests SumatetsuzukiActivity, which shows a procedure page in a WebView and acts on the links the
 * page sends. It is opened either through a Home deep link or built directly with the page URL.
 * The register link swaps MypageRegistFragment into the contents container in place of
 * ProcedureWebFragment. The complete link opens Home, going through the login screen first when
 * logged out. Links are fed in through link, and swaps are read through shown.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragment.MypageRegistFragment;
import app.fragment.ProcedureWebFragment;
import app.preference.LoginPreferences;
import elveto.activity.Device;
import elveto.activity.R;
import login.LoginError;
import model.LoginType;
import stubs.server.AppServer;

/** The procedure page a Home page link opens, and where its callbacks lead. */
@RunWith(RobolectricTestRunner.class)
public class ProcedurePageTest {

    /**
     * The page URL carries its own query; with mpflg=1 the registration form shows at once.
     */
    private static final String PAGE = "https://e-portal.insurer.example/PR01/proc?uid=S1&mpflg=1";

    @Rule public Device device = new Device();

    private final Context app = RuntimeEnvironment.getApplication();

    /** The page sends a link; true when the app took it. */
    private static boolean link(Activity screen, String url) {
        return Device.followLink(screen.findViewById(R.id.webview), url);
    }

    private static Fragment shown(SumatetsuzukiActivity screen) {
        // Fragment transactions commit asynchronously. Running pending ones first lets
        // findFragmentById see the fragment a link has just swapped in, rather than the old one.
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    /** The procedure screen as DeepLinkRouter starts it for a Home page link of transition type 6. */
    private SumatetsuzukiActivity openFromHome() {
        HomeActivity home = DeepLinkTest.homeShown();
        // Uri.encode escapes the page URL's own ?, & and =, so mpflg=1 stays inside url instead of
        // becoming a separate parameter of the outer link. The load check below confirms the page
        // URL arrives whole.
        DeepLinkTest.homeLink(home, "mobawebview://tran?type=6&url=" + Uri.encode(PAGE));
        SumatetsuzukiActivity screen = (SumatetsuzukiActivity) device.follow(home);
        assertEquals(PAGE, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        return screen;
    }

    @Test
    public void procedureFromHomeRegisterStartAndCompletion() {
        SumatetsuzukiActivity screen = openFromHome();
        // An ordinary web link is taken by the app and handed out as a started intent with the
        // same URL.
        assertTrue(link(screen, "https://www.insurer.example/form"));
        assertEquals("https://www.insurer.example/form", shadowOf(screen).getNextStartedActivity().getDataString());

        // The page asks for the my-page registration start: its form shows at once (mpflg=1); "without my page" goes back.
        assertTrue(link(screen, "sumatetsuzuki://register?sessionid=X1"));
        assertTrue(shown(screen) instanceof MypageRegistFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.account_input_area).getVisibility());
        screen.findViewById(R.id.btn_procedure).performClick();
        assertTrue(shown(screen) instanceof ProcedureWebFragment);

        // Completed while logged in with a chosen login method: the Procedure tab of Home.
        assertTrue(link(screen, "sumatetsuzuki://complete"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HomeActivity.TabItem.Procedure, next.getSerializableExtra(HomeActivity.KEY_TAB_ITEM));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loggedOutTheFormLogsInAndCompletionAsksForLoginFirst() {
        device.server.accounts.put("hanako", new AppServer.Account("pw5678", "U5"));
        // Built directly with the page URL and flag "1" as extras, without going through Home.
        Intent intent = new Intent(app, SumatetsuzukiActivity.class)
                .putExtra("KEY_WEB_VIEW_SCHEME_URL", PAGE).putExtra("KEY_SUMAKIDOU_MPFLG", "1");
        SumatetsuzukiActivity screen = Robolectric.buildActivity(SumatetsuzukiActivity.class, intent).setup().get();
        assertTrue(link(screen, "sumatetsuzuki://register?sessionid=X1"));
        // Runs the pending swap so the form's fields exist before they are looked up.
        shown(screen);
        ((EditText) screen.findViewById(R.id.edit_id)).setText("hanako");
        ((EditText) screen.findViewById(R.id.edit_password)).setText("pw5678");
        // Logging in from the form uses the stub account. Success brings back the page fragment
        // and marks the user logged in.
        screen.findViewById(R.id.btn_mypage_procedure).performClick();
        device.waitFor(() -> shown(screen) instanceof ProcedureWebFragment);
        assertTrue(new LoginPreferences(app).isLoggedIn());

        // Marked logged out again, so the complete link must go through LoginActivity first.
        new LoginPreferences(app).setLoggedIn(false);
        assertTrue(link(screen, "sumatetsuzuki://complete"));
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With the login type reset to INIT, a successful login result opens the login-type
        // choice, and only its OK leads on to Home.
        new LoginPreferences(app).setLoginType(LoginType.INIT);
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginActivity.RESULT_LOGIN_ERROR, LoginError.NO_ERROR));
        Intent select = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginTypeSelectActivity.class.getName(), select.getComponent().getClassName());
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
