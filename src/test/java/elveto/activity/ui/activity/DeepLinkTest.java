/*
 * Opens the app's custom-scheme and web links the way the system would and checks what
 * ExternalStartActivity starts for each. open builds a browsable VIEW intent, asserts that the
 * package manager resolves it to ExternalStartActivity, and runs that activity. started then pops
 * the next started intent and checks its screen. The first test runs with no saved login, while
 * the other two first call homeShown, which saves a logged-in IDPW user and shows Home.
 * AppSettingsTest also uses homeShown and homeLink to reach screens from a logged-in Home.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.SettingsStore;
import app.preference.LoginPreferences;
import elveto.activity.Device;
import elveto.activity.R;
import login.LoginError;
import model.LoginType;

/** The app's links opened from outside (a browser, another app): each scheme ExternalStartActivity handles. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Rule public Device device = new Device();

    private final Context app = RuntimeEnvironment.getApplication();


    /** The app runs with a logged-in user's Home screen in front. */
    static HomeActivity homeShown() {
        Context app = RuntimeEnvironment.getApplication();
        LoginPreferences login = new LoginPreferences(app);
        login.saveCredentials("taro@example.com", "secret1");
        login.setLoggedIn(true);
        login.setLoginType(LoginType.IDPW);
        SettingsStore.getInstance(app).setLastLoginDate("20261215090000");
        return Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
    }

    /** The user taps a link of Home's page. */
    static void homeLink(HomeActivity home, String url) {
        Device.followLink(home.findViewById(R.id.webView), url);
    }

    /** The system resolves the VIEW intent of the link to the app's handler and starts it. */
    private ExternalStartActivity open(String link, String... extras) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Extras come as key and value pairs, so an odd count would read past the end of the
        // array.
        for (int i = 0; i < extras.length; i += 2) view.putExtra(extras[i], extras[i + 1]);
        // Resolving through the package manager checks that the manifest's intent filters route
        // this scheme to ExternalStartActivity. The link itself is used as the assertion message.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(link, ExternalStartActivity.class.getName(), handler.activityInfo.name);
        // The resolved component is set explicitly, so the activity is built with the same intent
        // the system would deliver.
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        return Robolectric.buildActivity(ExternalStartActivity.class, view).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each call to started moves on to the next
        // started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void withTheAppClosedEachLinkStartsTheAppWithWhatItCarries() {
        Intent restart = started(open("mobileagent://"), SplashActivity.class);
        // Flags are compared with equality, so the restart intent must carry exactly these two
        // flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // With no app running, the restart link carries no restart extra. The running-app test
        // checks the opposite.
        assertFalse(restart.hasExtra("KEY_RESTART_APP"));
        started(open("mobainfo://entry?status=close"), SplashActivity.class);
        started(open("mobagtmypage://mypagerestart"), SplashActivity.class);
        started(open("mbagapp://screen?id=38"), SplashActivity.class);

        // The three browse kinds hand different things to the start-up. Kind 1 keeps the link as
        // data with the browser flag, kind 2 copies the url into MypageAccountUrl, and kind 3 sets
        // the web view flag.
        Intent browse = started(open("mobatmnf://browse?kind=1&initScreen=S1"), SplashActivity.class);
        assertTrue(browse.getBooleanExtra("KEY_SCHEME_BROWSER", false));
        assertEquals("S1", browse.getData().getQueryParameter("initScreen"));
        Intent account = started(open("mobatmnf://browse?kind=2&url=https://wcs.example/acc"), SplashActivity.class);
        assertEquals("https://wcs.example/acc", account.getStringExtra("MypageAccountUrl"));
        Intent page = started(open("mobatmnf://browse?kind=3&url=https://wcs.example/p"), SplashActivity.class);
        assertTrue(page.getBooleanExtra("KEY_SCHEME_WEBVIEW", false));

        // An http link is shown by the browser, and the app starts.
        ExternalStartActivity http = Robolectric.buildActivity(ExternalStartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.insurer.example/x")).setClass(app, ExternalStartActivity.class)).setup().get();
        // The http intent is built directly rather than through open, so no resolution check is
        // made. It starts the start-up first and then a view intent for the same address.
        started(http, SplashActivity.class);
        assertEquals("https://www.insurer.example/x", shadowOf(http).getNextStartedActivity().getDataString());

        // The contract display: the start-up goes on to the contract page for the uid the sender passed.
        Intent keijyou = started(open("mobakeijyou://keijyoudisplay", "uid", "U77"), SplashActivity.class);
        assertEquals("keijyoudisplay", keijyou.getStringExtra("KEY_KEIJYOU_SCHEME_HOST"));
        // The start-up is then run with the intent it was sent, and waitFor lets its later work
        // reach the next screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, keijyou).setup().get();
        device.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity contract = device.follow(splash);
        assertEquals(KeijyouActivity.class, contract.getClass());
        assertEquals("U77", contract.getIntent().getStringExtra(KeijyouActivity.KEY_KEIJYOU_DISPLAY_UID));
    }

    @Test
    public void withTheAppRunningLinksActOnTheShownApp() {
        homeShown();
        // With the app running, the restart links all mark their start-up intent with
        // KEY_RESTART_APP.
        Intent restart = started(open("mobileagent://"), SplashActivity.class);
        assertTrue(restart.getBooleanExtra("KEY_RESTART_APP", false));
        assertTrue(started(open("mobagtmypage://mypagerestart"), SplashActivity.class).getBooleanExtra("KEY_RESTART_APP", false));
        assertTrue(started(open("mobatmnf://browse?kind=2&url=https://wcs.example/acc"), SplashActivity.class).getBooleanExtra("KEY_RESTART_APP", false));
        assertTrue(started(open("mobakeijyou://keijyoudisplay"), SplashActivity.class).getBooleanExtra("KEY_RESTART_APP", false));

        // close: the shown screen is not one that can be closed from outside, so only the link's own screen goes.
        ExternalStartActivity close = open("mobainfo://entry?status=close");
        // The handler for the close link finishes at once and starts nothing.
        assertTrue(close.isFinishing());
        assertNull(shadowOf(close).getNextStartedActivity());

        // Screen ids open their screen over Home; an id the links do not serve opens nothing.
        Intent settings = started(open("mbagapp://screen?id=38"), AppSettingsActivity.class);
        // Screen links over a running Home open their screen directly and set ScreenTransition,
        // instead of going through the start-up.
        assertTrue(settings.getBooleanExtra("ScreenTransition", false));
        // This link carries an id both in its query and as an extra, with different values.
        started(open("mbagapp://screen?id=5", "id", "24"), SettingsPhoneNumberActivity.class);
        assertNull(shadowOf(open("mbagapp://screen?id=1")).getNextStartedActivity());

        // browse kind 1: log in again, then the page opens in the browser.
        ExternalStartActivity browse = open("mobatmnf://browse?kind=1&initScreen=S1");
        // Logged in, kind 1 asks LoginActivity for a fresh login and passes initScreen on under
        // KEY_INITSCREEN.
        Intent login = started(browse, LoginActivity.class);
        assertEquals("S1", login.getStringExtra("KEY_INITSCREEN"));
        shadowOf(browse).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_LOGIN_ERROR", LoginError.NO_ERROR).putExtra("RESULT_LOGIN_URL", "https://wcs.example/s1"));
        // The browser intent opens the URL from the login result, not the link, and the handler
        // then finishes.
        assertEquals("https://wcs.example/s1", shadowOf(browse).getNextStartedActivity().getDataString());
        assertTrue(browse.isFinishing());

        // browse kind 3, back from the start-up with KEY_SCHEME_WEBVIEW: Home shows the page.
        Intent kind3 = started(open("mobatmnf://browse?kind=3&url=https://wcs.example/p"), SplashActivity.class);
        // The intent sent to the start-up is replayed to ExternalStartActivity. It now carries
        // KEY_SCHEME_WEBVIEW, so the handler goes to Home with the page address in schemeLoadUrl.
        ExternalStartActivity again = Robolectric.buildActivity(ExternalStartActivity.class,
                new Intent(kind3).setClass(app, ExternalStartActivity.class)).setup().get();
        assertEquals("https://wcs.example/p", started(again, HomeActivity.class).getStringExtra("schemeLoadUrl"));
    }

    @Test
    public void aContractLinkDuringTheStartUpOpensTheContractOnceTheStartUpGoesOn() {
        // homeShown's return value is unused; only the logged-in state and the Home screen it
        // leaves matter.
        homeShown();
        // The start-up is already running, without any link, when the contract link arrives.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup().get();
        // The handler that open builds is dropped; the check is on what the start-up that is
        // already running does next.
        open("mobakeijyou://keijyoudisplay", "uid", "U88");
        device.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity contract = device.follow(splash);
        assertEquals(KeijyouActivity.class, contract.getClass());
        assertEquals("U88", contract.getIntent().getStringExtra(KeijyouActivity.KEY_KEIJYOU_DISPLAY_UID));
    }
}
