/*
 * Tests how MessagingService turns a Firebase RemoteMessage into a notification on a channel
 * chosen by the push type. When a screen of the app is in the foreground, the service also opens
 * an in-app dialog, and a disaster push additionally starts a location report. push builds the
 * message from key/value pairs and calls onMessageReceived on a freshly created service. The tests
 * then read the posted notifications, the started activities and services from the shadows, and
 * the server record kept by the Device rule.
 */
package elveto.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.device.AppSettings;
import elveto.activity.Device;
import elveto.activity.ui.activity.ApplicationInformationActivity;
import elveto.activity.ui.activity.MypageRegistConfirmActivity;
import elveto.activity.ui.activity.PushDialogActivity;
import elveto.activity.ui.activity.PushReceiveActivity;
import stubs.device.PlayServicesStandIn;
import stubs.server.AppServer;

/** A push arriving: Firebase's message through the push SDK to the app's notification and in-app dialog. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Rule public Device device = new Device();

    private final Application app = RuntimeEnvironment.getApplication();


    /** Delivers a push with this data (key, value, ...) as Firebase does. */
    public static void push(String... data) {
        // Pushes come at least a millisecond apart: the app keys each tap intent by the millisecond.
        try {
            // Sleeping 2 ms guarantees at least one millisecond between pushes, so tap intents
            // keyed by the millisecond cannot collide.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        RemoteMessage.Builder message = new RemoteMessage.Builder("to");
        // Arguments are read in pairs; an odd count makes data[i + 1] run past the end.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(message.build());
    }

    @Test
    public void eachPushTypePostsItsNotificationOnItsChannel() {
        push("type", "0", "alert", "news", "link_url", "https://news.example/");
        push("type", "1", "alert", "flood", "history_id", "H7");
        push("type", "2", "alert", "accident");

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(3, posted.size());
        // Indexed by push type: 0 other, 1 disaster, 2 traffic accident.
        String[] channels = {"channel_id_other", "channel_id_disaster", "channel_id_traffic_accident"};
        Intent[] taps = new Intent[3];
        for (Notification notification : posted) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(PushReceiveActivity.class.getName(), tap.getComponent().getClassName());
            // The type arrives as an int extra on the tap intent; a missing one gives -1, and
            // indexing with it throws, failing the test.
            int type = tap.getIntExtra("PushId", -1);
            taps[type] = tap;
            assertEquals(channels[type], notification.getChannelId());
            // The channel must also have been created on the manager, not only named on the
            // notification.
            assertTrue(manager.getNotificationChannel(channels[type]) != null);
        }
        assertEquals("https://news.example/", taps[0].getStringExtra("PushDialogUrl"));
        assertEquals("H7", taps[1].getStringExtra("HistoryId"));
        // With no screen of the app shown, no in-app dialog and no location report.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Nothing runs in the foreground, so no dialog activity and no location service is
        // started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aPushWithoutATypeStillPostsItsNotice() {
        // Without a type, the push falls to the "other" channel and shows its alert as the text.
        push("alert", "news");

        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("channel_id_other", posted.getChannelId());
        assertEquals("news", shadowOf(posted).getContentText().toString());
    }

    @Test
    public void inTheForegroundTheDialogShowsAndADisasterPushReportsTheLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new AppSettings(app).setUseCurrentLocation(true);
        new AppSettings(app).setDeviceId("D1");
        device.server.devices.put("D1", new AppServer.Device());
        PlayServicesStandIn.setLocation(35.68129, 139.76712);
        // Bringing up an activity puts a screen of the app in the foreground, which is what makes
        // the service show the dialog and start the report.
        Robolectric.buildActivity(ApplicationInformationActivity.class).setup();

        push("type", "1", "alert", "flood", "history_id", "H7");

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // In the dialog intent the push id is a String, unlike the int extra on the notification's
        // tap intent.
        assertEquals("1", dialog.getStringExtra("PushId"));
        assertEquals("flood", dialog.getStringExtra("Message"));
        assertEquals("H7", dialog.getStringExtra("HistoryId"));
        // The location service waits 0-5 s, takes a fix and hands it to the send service.
        device.runStartedServices();
        // Each round advances the clock one second until the location service, after its 0-5 s
        // wait, has started the send service.
        device.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).peekNextStartedService() != null;
        });
        device.runStartedServices();
        AppServer.Device reported = device.server.devices.get("D1");
        assertEquals("1", reported.sendInfo);
        // Only the prefix is checked, so the test does not depend on how many digits of 35.68129
        // are sent.
        assertTrue(reported.latitude.startsWith("35.681"));
    }

    @Test
    public void aScreenThatSuppressesPushesShowsNoDialog() {
        Robolectric.buildActivity(MypageRegistConfirmActivity.class).setup();
        // Clears the activities started while setting up the screen, so the null check below sees
        // only what the push started.
        shadowOf(app).clearNextStartedActivities();

        push("type", "0", "alert", "news");

        assertNull(shadowOf(app).getNextStartedActivity());
        // The dialog is suppressed, but the notification is still posted.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
