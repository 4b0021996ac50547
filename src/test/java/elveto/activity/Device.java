package elveto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import stubs.device.AndroidKeyStoreProvider;
import stubs.server.AppServer;
import stubs.server.HostsRouting;

/**
 * The device a test runs on: its Android Keystore stand-in, and the app's servers (the stand-in in
 * stubs/) reached through the hosts routing. Use as {@code @Rule public Device device = new Device();}.
 */
public class Device extends ExternalResource {

    public AppServer server;

    @Override
    protected void before() throws Throwable {
        AndroidKeyStoreProvider.install();
        // Robolectric keeps the app's classes between tests: its singletons would carry the last
        // test's database and dialog into this one, and its record of the screen shown.
        for (Class<?> type : new Class<?>[] {app.location.DatabaseHelper.class, app.location.SettingsStore.class,
                app.location.LocationStore.class, app.dialog.ProgressDialogFragment.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(app.util.CurrentFragment.class, "fragment", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(app.util.CurrentFragment.class, "fragmentClass", null);
        new app.preference.LoginPreferences(org.robolectric.RuntimeEnvironment.getApplication()).setLoggedIn(false);
        app.util.ValidationUtils.resetClickTime();
        server = new AppServer();
        HostsRouting.pointAt(server);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (requests answer on worker threads); fails after 10 s.
     * The looper's clock keeps pace with the test's, so what the app posts for later runs when its time comes.
     */
    public void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10_000);
    }

    /** As {@link #waitFor(BooleanSupplier)}, failing after {@code limitMillis}. */
    public void waitFor(BooleanSupplier condition, long limitMillis) {
        long last = System.currentTimeMillis();
        long end = last + limitMillis;
        while (true) {
            long now = System.currentTimeMillis();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the device");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as the system would, the activity that {@code from} started last, and returns it. */
    public Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        return open(next);
    }

    /** Starts, as the system would, the activity that {@code intent} names, and returns it. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a request of the app and waits for its answer on the main thread; fails on a network error. */
    public <T extends api.ApiRequest> T send(T request) {
        final String[] outcome = {null};
        request.execute(new api.ApiRequest.RequestCallback() {
            @Override
            public void success(api.ApiRequest r) {
                outcome[0] = "answered";
            }

            @Override
            public void networkError() {
                outcome[0] = "network error";
            }
        });
        waitFor(() -> outcome[0] != null);
        if (!"answered".equals(outcome[0])) throw new AssertionError(request.getClass().getSimpleName() + ": " + outcome[0]);
        return request;
    }

    /** Hands the result {@code child} finished with back to {@code parent}, which started it for a result. */
    public void returnResult(Activity child, Activity parent) {
        if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The type of the alert dialog {@code activity} shows now, or null when it shows none. */
    public static app.dialog.DialogType dialogShown(androidx.fragment.app.FragmentActivity activity) {
        app.dialog.AlertDialogFragment dialog = alertShown(activity);
        return dialog == null ? null : (app.dialog.DialogType) dialog.requireArguments().getSerializable("PARAM");
    }

    /** Taps a button ({@code DialogInterface.BUTTON_POSITIVE}, ...) of the alert dialog {@code activity} shows. */
    public void tapDialog(androidx.fragment.app.FragmentActivity activity, int button) {
        app.dialog.AlertDialogFragment dialog = alertShown(activity);
        if (dialog == null) throw new AssertionError(activity.getClass().getSimpleName() + " shows no dialog");
        ((androidx.appcompat.app.AlertDialog) dialog.requireDialog()).getButton(button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static app.dialog.AlertDialogFragment alertShown(androidx.fragment.app.FragmentActivity activity) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        app.dialog.AlertDialogFragment shown = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof app.dialog.AlertDialogFragment && !fragment.isRemoving()
                    && ((app.dialog.AlertDialogFragment) fragment).getDialog() != null
                    && ((app.dialog.AlertDialogFragment) fragment).getDialog().isShowing()) {
                shown = (app.dialog.AlertDialogFragment) fragment;
            }
        }
        return shown;
    }

    /**
     * Plays the device's part for the services the app started (Robolectric runs none by itself):
     * runs each one started since the last call, an IntentService by handling its intent here, any
     * other service by its start command, until none is left; returns the intents run.
     */
    public java.util.List<Intent> runStartedServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        java.util.List<Intent> run = new java.util.ArrayList<>();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            run.add(intent);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(type)) {
                    android.app.Service service = Robolectric.buildService(type, intent).create().get();
                    java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } else {
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return run;
    }

    /** A page in {@code view} follows a link to {@code url}: the app's WebViewClient decides; true when the app takes it over. */
    public static boolean followLink(android.webkit.WebView view, String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        boolean taken = Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }
}
