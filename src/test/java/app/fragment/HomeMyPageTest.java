/*
 * Tests Home for a logged-in user whose my-page lives in a WebView. Robolectric's shadow stands in
 * for the page. Before each test, the stored login, a matching account on the stub server and a
 * cookie store that tolerates about:blank are put in place. Page loads are driven by hand:
 * loaded() plays a finished page and feeds the body to the script the app evaluated. link() plays
 * a navigation request, to show which addresses and schemes the app takes over. The tests then
 * check the loaded URLs, the started intents and the stored preferences. Every page change goes
 * through about:blank first, and only after that finishes does the app load the real address.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.widget.TextView;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import app.dialog.DialogType;
import app.location.SettingsStore;
import app.preference.LoginPreferences;
import app.util.NavigationIntents;
import elveto.activity.Device;
import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.ExternalStartActivity;
import elveto.activity.ui.activity.HomeActivity;
import elveto.activity.ui.activity.LoginActivity;
import elveto.activity.ui.activity.MypageRegistConfirmActivity;
import elveto.activity.ui.activity.SettingsPushActivity;
import login.LoginError;
import model.LoginType;
import stubs.server.AppServer;

/** Home's my-page tabs for a logged-in user, and the links on the page. */
@RunWith(RobolectricTestRunner.class)
public class HomeMyPageTest {

    /**
     * The first address Home loads for the my-page top.
     */
    private static final String TOP = "https://wcs.insurance-portal.example/mfa_mypage/re_mypageapi/myp?mf=1";
    /**
     * The page id, 32 hex characters, that the my-page addresses carry.
     */
    private static final String ID = "0123456789abcdef0123456789abcdef";
    /**
     * Tab pages are this address plus a path such as "/contracts?mf=1".
     */
    private static final String WEB = "https://wcs.insurance-portal.example/mfa_mypage/re_mypageweb/" + ID;

    @Rule public Device device = new Device();

    private ActivityController<HomeActivity> screen;
    private HomeActivity home;
    private WebView web;
    private ShadowWebView page;

    /** A WebView's cookie store answers null for about:blank; Robolectric's throws. */
    static final class PageCookies extends RoboCookieManager {
        @Override
        public String getCookie(String url) {
            // Answering null for about: addresses lets the app read cookies while the page is
            // blank. Other addresses are handled by Robolectric's store.
            return url.startsWith("about:") ? null : super.getCookie(url);
        }
    }

    /** The state a login leaves (LoginController's success path), the user having chosen automatic login. */
    @Before
    public void logIn() throws ReflectiveOperationException {
        // ShadowCookieManager keeps its manager in a static field, so it is reached by reflection
        // and set on null. The replacement is made before every test.
        Field cookies = ShadowCookieManager.class.getDeclaredField("cookieManager");
        cookies.setAccessible(true);
        cookies.set(null, new PageCookies());
        // Saved credentials, session and login id, the logged-in flag and the automatic login type
        // together stand for a completed login.
        LoginPreferences login = new LoginPreferences(RuntimeEnvironment.getApplication());
        login.saveCredentials("taro@example.com", "secret1");
        login.setSessionValue("SYS0001");
        login.setStoredLoginId("SYS0001");
        login.setLoggedIn(true);
        login.setLoginType(LoginType.AUTO);
        // The stub server accepts the same credentials and id, so a silent login made again by the
        // app succeeds.
        device.server.accounts.put("taro@example.com", new AppServer.Account("secret1", "SYS0001"));
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setLastLoginDate("20261215090000");
        // and the start-up's app-setting check passed
        ((SmcPushApplication) RuntimeEnvironment.getApplication()).setAppSettingChecked(true);
    }

    private void open(Intent intent) {
        // setup() runs create, start and resume, so the page load has already begun when the
        // fields are read.
        screen = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = screen.get();
        web = home.findViewById(R.id.webView);
        page = shadowOf(web);
    }

    /** The page at url finishes loading; its body is html (null for about:blank). */
    private void loaded(String url, String html) {
        // The URL is pushed into the history before the WebViewClient hears the start and the
        // finish, so the app reads it as the current page.
        page.pushEntryToHistory(url);
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebViewClient().onPageFinished(web, url);
        // The script callback is fetched after onPageFinished, so it is the one the app evaluated
        // there. Its value must be JSON-quoted, as evaluateJavascript delivers strings, which is
        // why bodies are passed as "\"<html>...</html>\"".
        if (html != null) page.getLastEvaluatedJavascriptCallback().onReceiveValue(html);
        // A condition that is true at once only lets pending work run.
        device.waitFor(() -> true);
    }

    private void tap(HomeActivity.TabItem item) {
        TabLayout tabs = home.findViewById(R.id.bottom_tab_layout);
        // The tab index is the enum's ordinal, so TabItem's order must match the order of the
        // bottom tabs.
        tabs.getTabAt(item.ordinal()).view.performClick();
        device.waitFor(() -> true);
    }

    /** The page asks the WebView to go to url; true when the app takes the link over. */
    private boolean link(String url) {
        return Device.followLink(web, url);
    }

    /** Logged in, Home shows the my-page top (its id known). */
    private void openMyPage() {
        open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Home loads about:blank first, and the top address follows only after it finishes.
        loaded("about:blank", null);
        assertEquals(TOP, page.getLastLoadedUrl());
        // The top ends on WEB, whose id the tab addresses are built on.
        loaded(WEB, "\"<html>top</html>\"");
    }

    private AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachTabLoadsItsPageOrSwitchesTheShownOne() {
        openMyPage();
        // Each row holds the tab name, the path appended to WEB, and the id of the page's own
        // navigation element that the app's script clicks.
        String[][] tabs = {{"Contracts", "/contracts?mf=1", "PageNavigationContracts"},
                {"Accident", "/accidents-claims?mf=1", "PageNavigationAccidentsClaims"},
                {"Procedure", "/procedure?mf=1", "PageNavigationProcedure"},
                {"Agency", "/agent?mf=1", "PageNavigationAgent"},
                {"Home", "?mf=1", "PageNavigationIndex"}};
        for (String[] tab : tabs) {
            tap(HomeActivity.TabItem.valueOf(tab[0]));
            // the page is shown: the fragment clicks the page's own tab; this page lacks it
            assertTrue(page.getLastEvaluatedJavascript().contains("getElementById(\"" + tab[2] + "\")"));
            // "null" says the element is missing, so the app falls back to loading the tab's
            // address, again through about:blank.
            page.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
            loaded("about:blank", null);
            assertEquals(WEB + tab[1], page.getLastLoadedUrl());
            loaded(WEB + tab[1], "\"<html>" + tab[0] + "</html>\"");
        }
        // After the loop the last load is the Home tab's WEB + "?mf=1".
        tap(HomeActivity.TabItem.Agency);
        assertTrue(page.getLastEvaluatedJavascript().contains("PageNavigationAgent"));
        // A non-null answer means the page switched tabs itself. Nothing is loaded, so the last
        // URL stays the Home tab's.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("200");
        device.waitFor(() -> true);
        assertEquals(WEB + "?mf=1", page.getLastLoadedUrl());
    }

    @Test
    public void linksGoToPhoneMailBrowserScreensAndLogout() {
        openMyPage();
        ShadowActivity activity = shadowOf(home);
        // Phone links become ACTION_VIEW intents, while mail links use ACTION_SENDTO.
        assertTrue(link("tel:0120123456"));
        Intent next = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " tel:0120123456", next.getAction() + " " + next.getData());
        assertTrue(link("mailto:info@example.com"));
        next = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@example.com", next.getAction() + " " + next.getData());
        // A document on the portal and a foreign site both go to the browser.
        for (String url : new String[]{"https://wcs.insurance-portal.example/docs/terms.pdf", "https://www.example.org/"}) {
            assertTrue(link(url));
            next = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + url, next.getAction() + " " + next.getData());
        }
        // An api address on the portal stays in the WebView and is loaded with "?mf=1" appended.
        assertTrue(link("https://wcs.insurance-portal.example/mfa_mypage/re_mypageapi/myp/agent"));
        assertEquals("https://wcs.insurance-portal.example/mfa_mypage/re_mypageapi/myp/agent?mf=1", page.getLastLoadedUrl());
        // A page under WEB is left for the WebView to load itself, so no activity starts.
        assertFalse(link(WEB + "/contracts/detail"));
        assertNull(activity.getNextStartedActivity());

        // screen 25 (push settings) through the external-start screen and its result; the page's
        // open JS dialog is cancelled on the way
        JsResult confirm = new JsResult(result -> { });
        // The confirm is left open with a no-op callback, so the test can later check that the app
        // cancelled it.
        page.getWebChromeClient().onJsConfirm(web, WEB, "?", confirm);
        // Type 3 with screen 25 starts the external-start screen for a result. That screen
        // finishes at once, and only after its result comes back does Home start the push settings
        // screen.
        assertTrue(link("mobawebview://tran?type=3&url=25"));
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        ExternalStartActivity start = Robolectric.buildActivity(ExternalStartActivity.class, request.intent).setup().get();
        assertTrue(start.isFinishing());
        device.returnResult(start, home);
        assertEquals(SettingsPushActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(confirm).wasCancelled());

        // Logout starts the confirmation screen, finishes Home and clears the saved login.
        assertTrue(link("mobalogout://"));
        next = activity.getNextStartedActivity();
        assertEquals(MypageRegistConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(new LoginPreferences(home).hasSavedLogin());
    }

    @Test
    public void deepLinkTypesOpenBrowserPageLoginOrKeepThePassword() {
        openMyPage();
        ShadowActivity activity = shadowOf(home);
        // Type 1 decodes url and appends p1 and p2 as its query before handing it to the browser.
        assertTrue(link("mobawebview://tran?type=1&url=https%3A%2F%2Fwww.example.org%2Fa&p1=x&p2=y"));
        assertEquals("https://www.example.org/a?p1=x&p2=y", activity.getNextStartedActivity().getDataString());
        // Type 2 with method 1 loads the address with its parameters in the WebView.
        assertTrue(link("mobawebview://tran?type=2&method=1&url=" + Uri.encode(WEB + "/b") + "&p1=x"));
        assertEquals(WEB + "/b?p1=x", page.getLastLoadedUrl());
        // Without a method, type 2 loads nothing, so the last URL stays the one from the call
        // above.
        assertTrue(link("mobawebview://tran?type=2&url=" + Uri.encode(WEB + "/c")));
        assertEquals(WEB + "/b?p1=x", page.getLastLoadedUrl());
        // Type 4 starts login for a result, passing url as KEY_INITSCREEN.
        assertTrue(link("mobawebview://tran?type=4&url=SMARTNAVI2"));
        ShadowActivity.IntentForResult login = activity.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName() + " SMARTNAVI2",
                login.intent.getComponent().getClassName() + " " + login.intent.getStringExtra("KEY_INITSCREEN"));
        // Type 5 stores pass as the saved password.
        assertTrue(link("mobawebview://tran?type=5&pass=secret2"));
        assertEquals("secret2", new SettingsStore(home).getPassword());
    }

    @Test
    public void pendingScreenAddressAndLoginFollowThePage() {
        Context app = RuntimeEnvironment.getApplication();
        // a push names screen 25: Home shows the page, then the screen
        open(new Intent(app, HomeActivity.class).putExtra("ScreenTransitionPush", true)
                .putExtra("KEY_NEXT_SCREEN_INTENT", NavigationIntents.createScreenIntent(app, 25, "2")));
        // The next screen starts only once the my-page has finished, not at launch.
        loaded("about:blank", null);
        loaded(WEB, "\"<html>top</html>\"");
        assertEquals(SettingsPushActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // screen 1: the contracts page of the my-page, in the WebView
        Intent contracts = NavigationIntents.createScreenIntent(app, 1, null);
        // The screen-1 intent carries its contracts address as pushLoadUrl, and Home loads that in
        // place of the top.
        String address = contracts.getStringExtra("pushLoadUrl");
        open(contracts);
        loaded("about:blank", null);
        assertEquals(address, page.getLastLoadedUrl());

        // a foreign address opens in the browser over the my-page top
        open(new Intent(app, HomeActivity.class).putExtra("pushLoadUrl", "https://www.example.org/news"));
        // A foreign pushLoadUrl goes to the browser while the WebView still loads the top.
        loaded("about:blank", null);
        assertEquals("https://www.example.org/news", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(TOP, page.getLastLoadedUrl());

        // a push's init screen: after the page, the login; its URL opens in the browser
        open(new Intent(app, HomeActivity.class).putExtra("KEY_INITSCREEN", "SMARTNAVI2"));
        loaded("about:blank", null);
        loaded(WEB, "\"<html>top</html>\"");
        // With an init screen set, Home starts login for a result after the page, carrying the
        // same init screen.
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("SMARTNAVI2", login.intent.getStringExtra("KEY_INITSCREEN"));
        LoginActivity signIn = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        // The stored automatic login lets the login screen finish without a form. Its result then
        // makes Home open the portal's login page, with init_screen, in the browser.
        device.waitFor(signIn::isFinishing);
        device.returnResult(signIn, home);
        assertEquals("https://portal.insurer.example/mypage/dfw/customer_rp/MY/LOGIN?init_screen=SMARTNAVI2",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void authErrorPageSendsToLoginAndBackToThePage() {
        openMyPage();
        // A body containing "MYPG002" is read as an auth error and raises the dialog.
        loaded(WEB + "/contracts?mf=1", "\"<html><p>MYPG002</p></html>\"");
        AlertDialog dialog = dialog();
        assertEquals(home.getString(R.string.dialog_auth_error_message), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.waitFor(() -> true);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // This request code is how Home tells the result of this login apart from others.
        assertEquals(HomeActivity.REQUEST_CODE_AUTH_ERR_WEBVIEW, login.requestCode);

        LoginActivity signIn = (LoginActivity) device.follow(home);
        // Home is paused and stopped while login runs. The result is delivered before restart and
        // resume, the order Android uses when an activity returns.
        screen.pause().stop();
        device.waitFor(signIn::isFinishing); // automatic login: the stored account, no form
        shadowOf(home).receiveResult(login.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        screen.restart().resume();
        // On return Home starts over from about:blank and then loads the top.
        device.waitFor(() -> "about:blank".equals(page.getLastLoadedUrl()));
        loaded("about:blank", null);
        assertEquals(TOP, page.getLastLoadedUrl());
    }

    @Test
    public void aSilentLoginThatFailsOnTheNetworkLandsOnTheAccidentList() {
        openMyPage();
        // With the server stopped, the login check Home makes again on returning to the foreground
        // fails on the network.
        device.server.stop();
        screen.pause().stop(); // back from the background: the stored login is checked again
        screen.restart().resume();
        // After the network error is confirmed, Home falls back to the accident contacts and marks
        // login as required.
        device.waitFor(() -> Device.dialogShown(home) == DialogType.NETWORK_CONNECT_ERROR);
        device.tapDialog(home, DialogInterface.BUTTON_POSITIVE);
        device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("151") instanceof AccidentContactFragment);
        assertTrue(new LoginPreferences(home).isLoginRequired());
    }

    @Test
    public void offlineShowsTheErrorAndTheAccidentTabItsContacts() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so Home shows the connection error as soon as it
        // opens.
        shadowOf(network).setActiveNetworkInfo(null);
        open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AlertDialog dialog = dialog();
        assertEquals(home.getString(R.string.dialog_message_connect_error), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tap(HomeActivity.TabItem.Accident);
        AccidentContactFragment contacts = (AccidentContactFragment) home.getSupportFragmentManager().findFragmentByTag("151");
        RecyclerView grid = contacts.requireView().findViewById(R.id.accident_claim_list);
        // Offline, the grid still fills with at least one card fewer than ClaimType has values.
        assertTrue(grid.getAdapter().getItemCount() >= AccidentContactFragment.ClaimType.values().length - 1);
    }
}
