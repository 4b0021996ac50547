/*
 * Posts a single notification telling the user about a device-lost error from the server, using
 * app resources for the text, icons and LED color.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import elveto.activity.R;

public class NotificationHelper {
    public static void showDeviceLostNotification(Context context) {
        // "default" is the channel LocationService creates on API 26+.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.common_error_server_device_lost));
        builder.setSmallIcon(R.drawable.pushicon_crime);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // On API 26 and above, sound, vibration and lights come from the channel settings, so
        // these calls matter only on older versions.
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        // LED on for 1000 ms and off for 7000 ms.
        builder.setLights(context.getResources().getColor(R.color.push_led_color), 1000, 7000);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            DisasterLog.logError("NotificationManager is not supported.");
            return;
        }
        // Fixed id 1, so a repeated call replaces the visible notification instead of adding
        // another. Any other notification in the app posted with id 1 is replaced too.
        manager.notify(1, builder.build());
    }
}
