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
        server = new AppServer();
        HostsRouting.pointAt(server);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads); fails after 10 s. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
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
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
