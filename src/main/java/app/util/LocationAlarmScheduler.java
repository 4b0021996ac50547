/*
 * Starts and stops the background location work in two ways at once: an hourly repeating alarm
 * that fires LocationService, and, on API 26 and above, a direct foreground-service start or stop.
 * Both methods build the same intent and the same request code 10002, so the alarm set in
 * startLocationService is the one stopLocationService cancels.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import elveto.activity.service.LocationService;

public class LocationAlarmScheduler {

    /**
     * 位置情報スケジュール停止
     * @param context Context
     */
    public static void stopLocationService(Context context) {
        DisasterLog.logEnter();
        Intent intentSender = new Intent(context, LocationService.class);
        intentSender.putExtra("jp.co.tokiomarine.nichido.disasterinfo.key", "jp.co.tokiomarine.nichido.disasterinfo.request_start");
        // PendingIntent matching ignores extras, so cancel finds the alarm by target service and
        // request code 10002. FLAG_MUTABLE is added on API 31 and above, where a mutability flag
        // is required. FLAG_UPDATE_CURRENT replaces the extras of an existing match.
        PendingIntent pendingIntent = PendingIntent.getService(context, 10002, intentSender, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below API 26, only the alarm is cancelled; an instance of the service that is
            // already running is not stopped here.
            context.stopService(intentSender);
        }
        DisasterLog.logExit();
    }


    /**
     * 位置情報スケジュール実行
     * @param context Context
     */
    public static void startLocationService(Context context) {
        DisasterLog.logEnter();
        Intent intentSender = new Intent(context, LocationService.class);
        intentSender.putExtra("jp.co.tokiomarine.nichido.disasterinfo.key", "jp.co.tokiomarine.nichido.disasterinfo.request_start");
        PendingIntent pendingIntent = PendingIntent.getService(context, 10002, intentSender, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // RTC is not a wakeup alarm, so the first run fires now and later runs are delivered
            // when the device is next awake. Calling again with the same PendingIntent replaces
            // the schedule rather than adding a second one.
            manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForegroundService obliges LocationService to call startForeground within a few
            // seconds, or the system stops the app.
            context.startForegroundService(intentSender);
        }
        DisasterLog.logExit();
    }
}
