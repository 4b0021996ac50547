package elveto.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import app.util.ValidationUtils;

/**
 * Starts the app as its host does: the launcher activity the manifest names, under Robolectric,
 * with the stand-ins from stubs/ (the device's Play services and keystore, the app's servers).
 * It follows the first-run path (continue without an account, automatic login, skip the phone
 * numbers and the notification setup, start on the reward screen) and prints, for each screen
 * reached, the activity, its fragments and the texts it shows, ending on Home.
 * <p>
 * Not one of the tests (its name matches none of surefire's test patterns); run it with
 * {@code mvn -B -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule public Device device = new Device();

    /** What the user taps on each screen of the first run, in order. */
    private static final Map<String, int[]> TAPS = Map.of(
            "MypageRegistConfirmActivity", new int[] {R.id.no_tmn_button},
            "LoginTypeSelectActivity", new int[] {R.id.auto_login_button, R.id.setting_button},
            "PhoneNumberSetConfirmActivity", new int[] {R.id.skip_button},
            "NotificationSetupActivity", new int[] {R.id.skip_button},
            "RewardActivity", new int[] {R.id.app_start_button});

    @Test
    public void start() {
        // The app's settings store leaves its cursors open; the device's leak reports would bury
        // the screens printed here.
        CloseGuard.setEnabled(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Device.open(launcher);
        // The screens below the current one that wait for its result.
        Deque<Activity> callers = new ArrayDeque<>();
        while (true) {
            Activity current = screen;
            boolean home = current.getClass().getSimpleName().equals("HomeActivity");
            device.waitFor(() -> home ? fragments(current).size() > 1
                    : Shadows.shadowOf(current).peekNextStartedActivity() != null || current.isFinishing()
                    || TAPS.containsKey(current.getClass().getSimpleName()));
            print(current);
            if (home) return;
            for (int id : TAPS.getOrDefault(current.getClass().getSimpleName(), new int[0])) {
                device.waitFor(() -> current.findViewById(id) != null);
                View view = current.findViewById(id);
                System.out.println("  > tap \"" + (view instanceof TextView ? ((TextView) view).getText() : id) + "\"");
                ValidationUtils.resetClickTime(); // a user's taps come more than a second apart
                view.performClick();
                device.waitFor(() -> true);
            }
            device.waitFor(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null || current.isFinishing());
            Intent next = Shadows.shadowOf(current).peekNextStartedActivity();
            if (next == null) {
                // Finished with a result: the screen that asked for it takes it and goes on.
                screen = callers.pop();
                device.returnResult(current, screen);
                screen = next(screen, callers);
            } else {
                screen = next(current, callers);
            }
        }
    }

    /** Starts, as the system would, the activity that {@code from} started last. */
    private Activity next(Activity from, Deque<Activity> callers) {
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(from).peekNextStartedActivityForResult();
        if (forResult != null && forResult.requestCode >= 0) {
            callers.push(from);
        }
        return device.follow(from);
    }

    private static List<Fragment> fragments(Activity activity) {
        return activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().getFragments() : new ArrayList<>();
    }

    private static void print(Activity activity) {
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName());
        for (Fragment fragment : fragments(activity)) {
            System.out.println("   fragment " + fragment.getClass().getSimpleName()
                    + (fragment instanceof DialogFragment ? " (dialog)" : ""));
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                texts(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        texts(activity.getWindow().getDecorView());
    }

    /** Prints the texts of the views shown, in layout order. */
    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString().trim();
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (!shown.isEmpty()) {
                String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") : "";
                System.out.println("   | " + mark + shown.replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }
}
