/*
 * Drives push handling end to end under Robolectric: each test posts a push with
 * MessagingServiceTest.push, then taps its notification or answers its in-app dialog, and follows
 * the screens started from there. pushAndTap fires the notification's content intent and builds
 * the PushReceiveActivity it starts. until then walks the started activities through device.follow
 * until the target class or an intent with no component turns up, appending each screen's simple
 * name to path and keeping the current screen in last. Both fields persist across calls within a
 * test, so a second until appends to the same path.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.device.AppSettings;
import app.prefs.AppPrefs;
import app.preference.LoginPreferences;
import elveto.activity.Device;
import elveto.activity.service.MessagingServiceTest;
import login.LoginError;
import model.LoginStatus;
import model.LoginType;

/** What a push leads to: its notification tapped, its in-app dialog answered, a start from it. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    @Rule public Device device = new Device();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /** The screens followed so far, and the last. */
    private final List<String> path = new ArrayList<>();
    /**
     * Screen the latest until call ended on; tests read its started-for-result requests after
     * until returns.
     */
    private Activity last;


    /** A user who signed in and set up the app on an earlier run. */
    private void returningUser(boolean loggedInNow) {
        LoginPreferences login = new LoginPreferences(app);
        login.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
        login.setLoginType(LoginType.IDPW);
        login.setLoggedIn(loggedInNow);
        // These saved flags make up a setup finished on an earlier run; loggedInNow alone decides
        // whether the session is still live.
        AppPrefs.putString(app, "NotificationSettingCompleted", "Configured");
        new AppSettings(app).setDisasterPush(true);
        new AppSettings(app).setUseCurrentLocation(true);
        AppPrefs.putBoolean(app, "ShowReward", true);
    }

    /** The app shows a screen that lets pushes through. */
    private void onAScreen() {
        Robolectric.buildActivity(ApplicationInformationActivity.class).setup();
        // Drops the start of the screen itself, so the next started activity a test reads is one
        // the push caused.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Pushes this data and taps its notification, as the status bar does; returns the screen the tap opened. */
    private Activity pushAndTap(String... data) {
        MessagingServiceTest.push(data);
        // Takes the first posted notification; a test that pushes twice cancels all notifications
        // in between so that index 0 is the newest push.
        PendingIntent tap = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        // Clears earlier starts so that getNextStartedActivity below returns the tap's own start.
        shadowOf(app).clearNextStartedActivities();
        try {
            tap.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PushReceiveActivity.class.getName(), opened.getComponent().getClassName());
        // The tap only yields an intent; building the activity from it here runs its onCreate,
        // where the routing happens.
        return Robolectric.buildActivity(PushReceiveActivity.class, opened).setup().get();
    }

    /** Follows the screens the app starts from {@code from} until it starts {@code target} or leaves the app; returns that intent. */
    private Intent until(Activity from, Class<?> target) {
        last = from;
        while (true) {
            path.add(last.getClass().getSimpleName());
            final Activity at = last;
            // Starts can follow background work, so it waits for one before peeking; peek leaves
            // the intent queued for device.follow to consume.
            device.waitFor(() -> shadowOf(at).peekNextStartedActivity() != null);
            Intent next = shadowOf(at).peekNextStartedActivity();
            // An intent without a component, such as a browser VIEW intent, leaves the app and
            // ends the walk; with Activity.class as target no app screen matches, so only that
            // case ends it.
            if (next.getComponent() == null || next.getComponent().getClassName().equals(target.getName())) return next;
            last = device.follow(at);
        }
    }

    @Test
    public void anAnnouncementOpensItsLinkOrTheMyPage() {
        onAScreen();
        // Type 0 with link_url ends on a component-less ACTION_VIEW intent whose data is the link.
        Intent browser = until(pushAndTap("type", "0", "alert", "news", "link_url", "https://news.example/a"), Activity.class);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://news.example/a"), browser.getData());

        // Without this, get(0) in pushAndTap could pick the first push's notification again.
        notifications.cancelAll();
        Intent login = until(pushAndTap("type", "0", "alert", "mypage", "show_mypage", "1", "screen_id", "33"), TwoFactorAuthActivity.class);
        assertTrue(login.getBooleanExtra("PUSH_SPECIFIC_MYPAGE", false));
        // The login here is started for result with request code 0, while the accident push below
        // uses 2.
        assertEquals(0, shadowOf(last).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aDisasterPushOpensTheDisasterInformationPage() {
        onAScreen();
        Intent page = until(pushAndTap("type", "1", "alert", "flood", "history_id", "H7"), DisasterInformationActivity.class);
        assertEquals("H7", page.getStringExtra("HistoryId"));
    }

    @Test
    public void anAccidentPushFetchesTheClaimInfoAndOpensHomeWithIt() {
        returningUser(true);
        onAScreen();
        // Type 2 for a logged-in user reaches Home through the splash and a claim-info request to
        // the server.
        Intent home = until(pushAndTap("type", "2", "alert", "accident"), HomeActivity.class);
        // The server answers the claim screen of the push type asked for.
        assertEquals("2", home.getStringExtra("KEY_INITSCREEN"));
        assertTrue(device.server.requests.contains("/mfa_mypage/re_topapi/myp/get-claim-push-info"));
        assertTrue(path.contains("SplashActivity"));
    }

    @Test
    public void anAccidentPushAsksForLoginFirst() {
        returningUser(false);
        onAScreen();
        // When not logged in, a type 3 push stops at the login screen and no claim-info request is
        // made before login.
        Intent login = until(pushAndTap("type", "3", "alert", "cleared"), TwoFactorAuthActivity.class);
        assertEquals(2, shadowOf(last).getNextStartedActivityForResult().requestCode);
        assertFalse(device.server.requests.contains("/mfa_mypage/re_topapi/myp/get-claim-push-info"));

        // The login screens answer with their intent, the push's extras kept.
        shadowOf(last).receiveResult(login, Activity.RESULT_OK, new Intent(login).putExtra("RESULT_LOGIN_ERROR", LoginError.NO_ERROR));
        // The walk resumes from the screen that received the login result.
        Intent home = until(last, HomeActivity.class);
        assertEquals("3", home.getStringExtra("KEY_INITSCREEN"));
    }

    @Test
    public void aTapOnAScreenThatSuppressesPushesOpensNothing() {
        Robolectric.buildActivity(MypageRegistConfirmActivity.class).setup();
        // This push goes to a disaster page when the app is on another screen; here the receive
        // screen only finishes once the looper runs.
        Activity receive = pushAndTap("type", "1", "alert", "flood", "history_id", "H7");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receive.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The push dialog the app started, shown. */
    private FragmentActivity pushDialog(String... data) {
        MessagingServiceTest.push(data);
        // With a screen in the foreground, the push also starts the dialog screen; its intent is
        // read straight from the application's started queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity dialog = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void answer(FragmentActivity dialog, int button) {
        // Takes the first fragment as the dialog, relying on the dialog screen holding just that
        // one.
        DialogFragment shown = (DialogFragment) dialog.getSupportFragmentManager().getFragments().get(0);
        ((AlertDialog) shown.requireDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDialogsOkGoesOnToThePushScreenAndCancelClosesIt() {
        onAScreen();
        FragmentActivity dialog = pushDialog("type", "1", "alert", "flood", "history_id", "H7");
        // OK finishes the dialog, removes the notification, and starts the route to the push's
        // screen.
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
        Intent page = until(device.follow(dialog), DisasterInformationActivity.class);
        assertEquals("H7", page.getStringExtra("HistoryId"));

        // Clears starts left from the first round so the null check below sees only what cancel
        // did.
        shadowOf(app).clearNextStartedActivities();
        dialog = pushDialog("type", "2", "alert", "accident");
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Cancel leaves the notification in place and stores the close in the pushDialogClose
        // flag.
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(AppPrefs.getBoolean(app, "pushDialogClose"));
    }

    @Test
    public void aColdStartFromAPushGoesThroughSplashToItsScreen() {
        returningUser(false);
        // No onAScreen here: the tap is the first thing the app runs.
        Intent home = until(pushAndTap("type", "0", "alert", "settings", "screen_id", "25"), HomeActivity.class);
        // The push passes through PushScreenTransitionActivity twice, once before and once after
        // the splash and entry screens.
        assertEquals(List.of("PushReceiveActivity", "PushScreenTransitionActivity", "SplashActivity",
                "MypageRegistConfirmActivity", "PushScreenTransitionActivity"), path);
        // Home does not open the settings screen itself; it receives it as a parcelable intent
        // extra.
        Intent screen = home.getParcelableExtra("KEY_NEXT_SCREEN_INTENT");
        assertEquals(SettingsPushActivity.class.getName(), screen.getComponent().getClassName());
    }

}
