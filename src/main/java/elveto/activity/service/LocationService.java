/*
 * Runs as a started service that takes a location fix, decides whether it is worth reporting, and
 * then stops itself. When location permission is granted, onStartCommand posts message 0 to
 * LocationHandler on a background HandlerThread, which starts fused location updates; the
 * controller calls back onLocationResult. The fix is sent only if the use_current_location
 * preference is on and the fix is at least 1000 m from the position held in LocationStore, or none
 * is stored. Sending means sendCurrentLocation starts SendCurrentLocationIntentService with the
 * SendSettingReceiver as reply channel, and onSendSettingReceiveResult then saves the new position
 * or unregisters the device on 401. After a location callback each outcome ends in message 1,
 * which calls stopSelf; on API 26 and above the service also goes foreground and sets an alarm to
 * start itself again an hour later.
 */
package elveto.activity.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.LocationRequest;

import java.net.HttpURLConnection;

import receiver.SendSettingReceiver;

import app.util.DisasterLog;
import app.util.NotificationHelper;

import app.location.LocationStore;

import elveto.activity.R;
import elveto.activity.controller.ILocationController;
import elveto.activity.controller.LocationController;
import elveto.activity.controller.SmcPushApplication;

import app.device.AddressInfo;
import app.device.DeviceRegistrar;
import app.device.AppSettings;

import app.prefs.AppPrefs;

import app.api.ApiConstants;

/**
 * 現在地の変更を監視して現在地を通知するサービス
 */
public class LocationService extends Service implements ILocationController.LocationControllerListener, SendSettingReceiver.SendSettingResultListener {
    /**
     * Looper of the HandlerThread made in onCreate; onDestroy quits it, which ends that thread.
     */
    private Looper looper = null;
    /**
     * Runs messages 0 and 1 on the background thread, so starting updates and stopping the service
     * happen one after the other there.
     */
    private LocationHandler handler = null;
    private LocationController locationController = null;
    /**
     * Holds the last position the server accepted. It is written after a 200 reply and read to
     * apply the 1000 m threshold.
     */
    private LocationStore locationStore = null;
    /**
     * Reply channel handed to SendCurrentLocationIntentService; its listener is this service.
     */
    private SendSettingReceiver observer = null;
    private AppSettings preferences = null;
    /**
     * Its registration flag is cleared when the server answers 401.
     */
    private DeviceRegistrar accountStore = null;

    @Override
    public void onCreate() {
        DisasterLog.logEnterMessage("LocationService Start");
        super.onCreate();

        //  Create UserPref and UserSettings
        preferences = new AppSettings(getApplicationContext());
        accountStore = new DeviceRegistrar(this.getApplicationContext());

        //  Create Handler
        HandlerThread thread = new HandlerThread("LocationServiceThread");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        thread.start();
        looper = thread.getLooper();
        handler = new LocationHandler(looper);

        //  Create Location Controller
        locationController = new LocationController.Builder(getApplicationContext())
                .listener(this)
                .priority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .build();
        locationStore = LocationStore.getInstance(getApplicationContext());

        //  リスナーの生成
        observer = new SendSettingReceiver(new Handler());
        // The Handler given to the receiver was created on the thread running onCreate, the main
        // thread, so send results arrive there rather than on the location thread.
        observer.setListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes binding fail, so the service works only as a started service.
        return null;
    }

    /**
     * イベントハンドラ<br>
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DisasterLog.logDebugWithTag("LocationService", "flags=" + flags + " startId=" + startId);

        super.onStartCommand(intent, flags, startId);
        // A null intent, as when the system restarts the sticky service after killing it, skips
        // both the location request and the foreground setup.
        if (intent != null) {
            //	位置情報取得の許可状態チェック
            if (((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                    (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
                DisasterLog.logDebugWithTag("LocationService", "key=" + intent.getStringExtra("jp.co.tokiomarine.nichido.disasterinfo.key"));
                DisasterLog.logDebugWithTag("LocationService", "Receive LOCATION_COMMAND_REQUEST! Get Location Start.");
                // Fine or coarse permission alone is enough. Without either, no message 0 is
                // posted and no fix is taken on this start.
                Message message = handler.obtainMessage(0);
                handler.sendMessage(message);
            }

            //  Foreground起動の確認処理
            // Create the NotificationChannel, but only on API 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id must match the one passed to Notification.Builder below.
                String channelId = "default";

                NotificationChannel channel = new NotificationChannel(channelId, this.getApplicationContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                // Sound, lights and vibration are turned off, so this channel's notification makes
                // no noise, light or vibration.
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);

                // The same request code and start intent serve both the notification tap and the
                // alarm. FLAG_UPDATE_CURRENT makes the PendingIntent carry this start's extras.
                int requestCode = 10002;
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                // From API 31 a PendingIntent needs an explicit mutability flag; mutable is chosen
                // here.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                }
                // getService means a tap or an alarm arrives in this service's onStartCommand, not
                // in an activity.
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), requestCode, intent, flag);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId)
                            .setContentTitle(this.getApplicationContext().getString(R.string.app_name))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis());

                    Notification notification = builder.build();
                    // startForeground needs a non-zero id. Any exception it throws is swallowed,
                    // so the alarm below is still set.
                    int id = 1;
                    try {
                        startForeground(id, notification);
                    } catch (Exception e) {
                        //	Do nothing.
                    }
                }
                // RTC uses wall-clock time and does not wake the device, while
                // setAndAllowWhileIdle lets the alarm fire during Doze. 1000 * 60 * 60 is
                // 3,600,000 ms, one hour. Because the PendingIntent is the same each time, every
                // start replaces the earlier alarm and pushes the restart an hour ahead.
                int type = AlarmManager.RTC;
                long nextTriggerTime = System.currentTimeMillis() + 1000 * 60 * 60;
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.setAndAllowWhileIdle(type, nextTriggerTime, pendingIntent);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent when no start is pending; the check above handles that case.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        DisasterLog.logEnterMessage("LocationService End");
        super.onDestroy();

        //  位置情報の更新を停止
        if (locationController != null) {
            // Updates are stopped and the controller destroyed before the handler is cleared,
            // since its callback posts to the handler.
            locationController.stopLocationUpdates();
            locationController.destroy();
            locationController = null;
        }
        //  ハンドラの終了
        handler.removeMessages(0);
        // Pending start and stop messages are dropped before the looper quits and the thread ends.
        handler.removeMessages(1);
        handler = null;
        looper.quit();
        looper = null;

        //  オブザーバの終了処理
        if (observer != null) {
            // Clearing the listener unhooks this service from the receiver handed out in
            // sendCurrentLocation.
            observer.setListener(null);
            observer = null;
        }
        locationStore = null;
        preferences = null;
        accountStore = null;
    }

    /**
     * 2つの地点間の距離
     *
     * @param location 指定地点
     * @param latitude 自身の現在地： 緯度
     * @param longitude 自身の現在地： 経度
     * @return 指定した2地点間の距離（メートル）
     */
    private double distanceMeters(Location location, Double latitude, Double longitude) {
        // distanceBetween writes the distance in meters to index 0 and, when the array is long
        // enough, the initial and final bearings to 1 and 2; only the distance is used.
        float results[] = new float[3];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                latitude, longitude, results);
        return results[0];
    }

    /**
     * 自身の現在地点と前回の現在地点との距離が1Km以上離れているか確認する
     *
     * @param latitude - 緯度
     * @param longitude - 経度
     *
     * @return 1Km以上離れているか否か
     */
    private boolean isFarFromSavedLocation(Double latitude, Double longitude) {
        // Returns true when nothing is stored yet or the new fix is 1000 m or more away. Example:
        // a fix 0.01 degrees of latitude north of the stored one is about 1,110 m away and is
        // reported, while 0.005 degrees is about 555 m away and is not.
        boolean result = false;
        //  前回の現在地座標データ
        Location oldLocation = locationStore.getLocation();
        if (oldLocation == null) {
            DisasterLog.logDebugWithTag("LocationService", "no saved location data");
            //  保存されてない場合、true をセットし、現在地を通知する
            result = true;
        } else {
            double distance = distanceMeters(oldLocation, latitude, longitude);
            DisasterLog.logDebugWithTag("LocationService", "distance=" + distance);
            DisasterLog.logDebugMessage("[TEST-LOG-030]Location Point：" + distance + "m");
            if (distance >= 1000.0) {
                result = true;
            }
        }
        return result;
    }

    /**
     *  現在地測位情報更新フラグを取得
     *
     * @return 現在地測位情報を使用するか否か
     */
    private boolean isUseCurrentLocation() {
        // The setting is read each time a fix arrives, so turning it off takes effect at the next
        // callback.
        return AppPrefs.getBoolean(this.getApplicationContext(), "use_current_location");
    }

    /**
     * 現在地情報の取得結果判定
     *
     * @param result 位置情報の取得結果
     * @param location 位置情報
     */
    private void handleLocationResult(int result, AddressInfo location) {
        DisasterLog.logDebugWithTag("LocationService", "result=" + result);

        // A non-zero result or a null location counts as failure and falls through to message 1.
        if (result != 0 || location == null) {
            //	FAILURE
            DisasterLog.logDebugMessage("[TEST-LOG-020]Location Update：FAILURE");
        } else {
            //	SUCCESS
            DisasterLog.logDebugMessage("[TEST-LOG-020]Location Update：SUCCESS");
            DisasterLog.logDebugWithTag("LocationService","Latitude=" + location.getLatitude());
            DisasterLog.logDebugWithTag("LocationService","Longitude=" + location.getLongitude());
            // Every branch ends in message 1 except sendCurrentLocation. In that case stopping
            // waits for onSendSettingReceiveResult.
            if (isFarFromSavedLocation(location.getLatitude(), location.getLongitude())) {
                DisasterLog.logDebug("Current Location and Saved Location are parted apart a distance.");
                // This flag is consulted only after the distance test; while it is set, the move
                // is neither sent nor saved.
                if (((SmcPushApplication) getApplication()).isCurrentLocationOffChanging()) {
                    DisasterLog.logDebugWithTag("LocationService","Current Location OFF Changing");
                    //  手動による現在地測位情報使用設定OFFが進行中の場合には、現在地を通知せずにサービスを終了する
                    handler.sendEmptyMessage(1);
                } else {
                    //  現在地通知
                    sendCurrentLocation(location.getLatitude(), location.getLongitude());
                }
                // The return skips the trailing message 1. On the send path the service is stopped
                // from onSendSettingReceiveResult instead, and the off-changing branch has already
                // posted message 1 itself.
                return;
            }
        }
        // Reached on failure or when the fix is under 1000 m from the stored one; nothing is sent
        // or saved.
        handler.sendEmptyMessage(1);
    }

    /**
     * 現在地取得コールバックメソッド
     *
     * @param result - Request Result.
     * @param location - 現在地座標データ　
     */
    @Override
    public void onLocationResult(int result, AddressInfo location) {
        // With the preference off the fix is discarded and the service stops.
        if (isUseCurrentLocation()) {
            handleLocationResult(result, location);
            return;
        }
        //	サービス終了
        handler.sendEmptyMessage(1);
    }

    private void handleSendLocationResponse(int result, Bundle resultData)
    {
        DisasterLog.logEnter();
        // A non-zero result from the send service leaves the stored position and registration
        // unchanged; the caller still stops the service.
        if (result != 0) {
            //	FAILURE
            DisasterLog.logDebug("SendCurrentLocation Failed, Result=" + result);
            return;
        }
        //  SUCCESS

        int resultCode = -1;
        // Missing data maps to -1, which matches neither branch below.
        if (resultData != null) {
            resultCode = resultData.getInt(ApiConstants.KEY_RESULT, -1);
         }
        DisasterLog.logDebug("SendCurrentLocation Response=" + resultCode);
        if (resultCode == HttpURLConnection.HTTP_OK) {
            // The saved coordinates are the ones echoed back in the reply bundle. resultData
            // cannot be null here, because resultCode would then be -1.
            double latitude = resultData.getDouble("LATITUDE");
            double longitude = resultData.getDouble("LONGITUDE");
            DisasterLog.logDebugWithTag("LocationService", "Save Location Data.");
            locationStore.saveLocation(latitude, longitude);
        } else if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            //	401(unauthorized) (認証エラー)
            //	アカウントの登録解除
            accountStore.setRegistered(false);
            // A 401 switches off the stored device ID, current-location use, background location
            // and, when on, disaster push, after the registration flag is cleared. The user is
            // then told by a notification, and the stored position is left as it is.
            preferences.clearDeviceId();
            preferences.setUseCurrentLocation(false);
            preferences.setBackgroundLocationEnabled(false);
            if (preferences.isDisasterPushEnabled()) {
                preferences.setDisasterPush(false);
            }
            NotificationHelper.showDeviceLostNotification(getApplicationContext());
        }
    }

    /**
     *  現在地を送信します。
     *
     * @param latitude    - 現在地：　緯度
     * @param longitude   - 現在地：　経度
     */
    private void sendCurrentLocation(Double latitude, Double longitude) {
        DisasterLog.logEnter();

        //	位置情報通知要求(現在地送信)サービスを起動
        Intent intent = new Intent(getApplicationContext(), SendCurrentLocationIntentService.class);
        // The observer is the reply channel. Its listener is this service, so the reply arrives in
        // onSendSettingReceiveResult.
        intent.putExtra("receiver", observer);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        intent.putExtra("SEND_INFO", 1);
        // startService returns at once; the reply comes later through the observer into
        // onSendSettingReceiveResult.
        startService(intent);

        DisasterLog.logExit();
    }

    /**
     * 現在地送信処理の完了通知
     *
     * @param result 要求処理の結果
     * @param resultData 現在地座標データ
     */
    @Override
    public void onSendSettingReceiveResult(int result, Bundle resultData) {
        DisasterLog.logEnter();
        // The response is handled before message 1 is posted, so a 200 reply is saved before
        // stopSelf runs.
        handleSendLocationResponse(result, resultData);
        handler.sendEmptyMessage(1);
        DisasterLog.logExit();
    }


    /**
     * 位置情報取得の開始(0)と終了(1)を処理するハンドラ
     */
    private final class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //	位置情報取得開始
                    if (locationController == null) {
                        // Without a controller there is nothing to request, so the service ends at
                        // once.
                        DisasterLog.logDebugWithTag("LocationService", "mLocationController is null");
                        //	サービス終了
                        stopSelf();
                        return;
                    }
                    // Stopping any running request first means a repeated message 0 restarts
                    // updates rather than adding a second request.
                    if (locationController.isLocationRequesting()) {
                        DisasterLog.logDebugWithTag("LocationService", "Location Requesting  Call stopLocationUpdates");
                        locationController.stopLocationUpdates();
                    }
                    DisasterLog.logDebugWithTag("LocationService", "Call startLocationUpdatesFusedApi");
                    locationController.startLocationUpdatesFusedApi();
                    break;
                // stopSelf without a start id stops the service even if a newer start command
                // arrived in the meantime.
                case 1:
                    //	位置情報取得終了
                    DisasterLog.logDebugWithTag("LocationService", "End Get Location.");
                    //	サービス終了
                    stopSelf();
                    break;
                default:
                    //	No Process
                    break;
            }
        }
    }
}
