/*
 * Runs one location check after a push is received and, when the device has moved, hands the
 * coordinates to SendCurrentLocationIntentService. onStartCommand checks location permission and
 * posts SERVICE_STARTED to a background HandlerThread. ServiceHandler then cancels any running
 * request, and requestLocationAfterDelay starts fused updates after a random wait of 0 to 5
 * seconds on mHandler. onLocationResult either starts a send, whose outcome returns through
 * mResultReceiver to onSendSettingReceiveResult, or posts SERVICE_ENDED at once, and SERVICE_ENDED
 * is what calls stopSelf. mCachedLocation holds the last point the server accepted; the 1 km
 * comparison reads it, and only a successful send writes it.
 */
package elveto.activity.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.LocationRequest;

import java.net.HttpURLConnection;

import app.util.DisasterLog;
import app.util.NotificationHelper;

import app.location.LocationStore;

import app.api.ApiConstants;

import app.device.AddressInfo;
import app.device.AppSettings;
import app.device.DeviceRegistrar;

import app.prefs.AppPrefs;

import receiver.SendSettingReceiver;

import elveto.activity.controller.ILocationController;
import elveto.activity.controller.LocationController;
import elveto.activity.controller.SmcPushApplication;

/**
 * プッシュ受信時の現在地を取得するサービス
 */
public class PushReceivedLocationService extends
		Service implements ILocationController.LocationControllerListener,
		SendSettingReceiver.SendSettingResultListener {

	private static final String LOG_TAG = "PushReceivedLocationService";

	/**
	 * MessageWhat id.
	 */
	private final static int SERVICE_STARTED = 0;
	private final static int REQUEST_LOCATION = 1;
	private final static int SERVICE_ENDED = 2;

	/**
	 * Looper of the HandlerThread made in onCreate; onDestroy quits it, which ends that thread.
	 */
	private Looper mLocationServiceLooper = null;
	private ServiceHandler mLocationServiceHandler = null;

	/**
	 * Built in onCreate with this service as listener, so location results arrive in
	 * onLocationResult; onDestroy stops, destroys and nulls it, and SERVICE_STARTED stops the
	 * service if it is already null.
	 */
	private LocationController mLocationController = null;

	/**
	 * 最後に送信記録をしたときの緯度経度を保管する
	 */
	private LocationStore mCachedLocation = null;

	/**
	 * Passed inside the send intent so SendCurrentLocationIntentService can report back; its
	 * listener is this service until onDestroy clears it.
	 */
	private SendSettingReceiver mResultReceiver = null;

	private AppSettings mSessionManager = null;

	private DeviceRegistrar mSharedPrefs = null;

	/**
	 * Created in onCreate, which runs on the main thread for a Service, and used to delay the
	 * start of location updates, so that start runs on the main thread rather than on the
	 * HandlerThread.
	 */
	private android.os.Handler mHandler = null;

	/**
	 * 2つの緯度経度間の距離を計算する
	 * @param location
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	private double getDistance(final Location location, final Double latitude, final Double longitude) {

		// results[0] receives the distance in metres; the later slots receive bearings, which this
		// method ignores.
		final float[] results = new float[3];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude,
				results);

		return results[0];
	}

	/**
	 * ランダムに待機時間を取得する
	 * 0,1,2,3,4,5の中から選ぶ
	 * @return 0,1,2,3,4,5のいずれかの数
	 */
	private int getWaitingTime() {
		// Math.random() lies in [0, 1), so the product lies in [0, 6) and the cast truncates it to
		// 0 to 5; for example 0.93 × 6 = 5.58 gives 5.
		return (int)(Math.random() * 6);
	}

	/**
	 * 前回送信したときの緯度・経度と1km離れているか？
	 * @param latitude
	 * @param longitude
	 * @return trueなら位置が変わった
	 */
	private boolean isChangedLocationData(final Double latitude, final Double longitude) {

		boolean ret = false;

		// Point last accepted by the server, or null when nothing has been saved yet.
		final Location location = mCachedLocation.getLocation();
		if(location != null) {
			// 距離を計算
			final double distance = getDistance(location, latitude, longitude);

			DisasterLog.logDebugWithTag(LOG_TAG, "distance=" + distance);
			DisasterLog.logDebugMessage("[TEST-LOG-060]Location Point：" + distance + "m");

			// The threshold is 1000 m inclusive: a move of 999.9 m returns false and leads to no
			// send, while exactly 1000 m counts as changed.
			if(distance >= 1000) {
				ret = true;
			}
		} else {
			// With no saved point there is nothing to compare against, so the first fix is treated
			// as changed.
			ret = true;
			DisasterLog.logDebugWithTag(LOG_TAG, "no saved location data");
		}

		return ret;
	}

	/**
	 * 現在地設定ONか？
	 * @return
	 */
	private boolean isCurrentLocationOn() {

		// Reads the user's current-location switch; when it is off, onLocationResult skips sending
		// entirely.
		return AppPrefs.getBoolean(getApplicationContext(), "use_current_location");
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// The service is start-only; binding is not offered.
		return null;
	}

	@Override
	public void onCreate() {
		DisasterLog.logEnterMessage("PushReceivedLocationService Start");
		super.onCreate();

		mSessionManager	= new AppSettings(getApplicationContext());
		mSharedPrefs 	= new DeviceRegistrar(getApplicationContext());

		// HandlerThread
		final HandlerThread thread = new HandlerThread("PushReceivedLocationServiceThread");
		thread.start();
		mLocationServiceLooper = thread.getLooper();
		// ServiceHandler runs on this background looper, so the SERVICE_STARTED, REQUEST_LOCATION
		// and SERVICE_ENDED steps are handled off the main thread, one at a time in posting order.
		mLocationServiceHandler = new ServiceHandler(mLocationServiceLooper);

		// Location関連
		final LocationController.Builder locationControllerBuilder
			= new LocationController.Builder(getApplicationContext());
		// Balanced power accuracy is requested; the fix feeds only the 1000 m comparison and the
		// sent coordinates, which the sending service cuts to four decimals.
		mLocationController = locationControllerBuilder.listener(this)
							.priority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).build();

		// 最後に送信した緯度経度を保管しているクラス
		mCachedLocation	= LocationStore.getInstance(getApplicationContext());

		// 現在地送信の結果受信用
		mResultReceiver	= new SendSettingReceiver(new Handler());
		mResultReceiver.setListener(this);

		mHandler = new Handler();
	}

	@Override
	public void onDestroy() {
		DisasterLog.logEnterMessage("PushReceivedLocationService End");
		super.onDestroy();

		if(mLocationController != null) {
			// Updates are stopped before destroy so that no further onLocationResult callbacks
			// reach a service that is going away.
			mLocationController.stopLocationUpdates();
			mLocationController.destroy();
			mLocationController = null;
		}

		// Clears the queued steps so that nothing is left waiting on the handler when its looper
		// is quit just below.
		mLocationServiceHandler.removeMessages(SERVICE_STARTED);
		mLocationServiceHandler.removeMessages(REQUEST_LOCATION);
		mLocationServiceHandler.removeMessages(SERVICE_ENDED);

		mLocationServiceHandler = null;
		mLocationServiceLooper.quit();
		mLocationServiceLooper = null;

		if(mResultReceiver != null) {
			// Detaching the listener keeps a send result that arrives after destruction from
			// reaching this service.
			mResultReceiver.setListener(null);
			mResultReceiver = null;
		}
		mCachedLocation = null;
		mSessionManager = null;
		mSharedPrefs = null;

		// Drops any message on mHandler whose what equals SERVICE_STARTED before the reference is
		// cleared.
		mHandler.removeMessages(SERVICE_STARTED);
		mHandler = null;
	}


	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		DisasterLog.logDebugWithTag(LOG_TAG, "flags=" + flags + " startId=" + startId);
		super.onStartCommand(intent, flags, startId);

		// A null intent, which START_STICKY allows on a restart, skips the location check and
		// posts nothing.
		if (intent != null) {
			// 位置情報サービスが許可されているときのみ、メッセージを送信する
			if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {

				DisasterLog.logDebugWithTag(LOG_TAG,
						"key=" + intent.getStringExtra("jp.co.tokiomarine.nichido.disasterinfo.key"));
				// プッシュ受信開始
				DisasterLog.logDebugWithTag(LOG_TAG,
						"Receive LOCATION_COMMAND_REQUEST! Get Location Start.");

				// The work is handed to the background thread, so onStartCommand returns without
				// waiting for a fix; either fine or coarse permission is enough to get here.
				final Message msg = mLocationServiceHandler.obtainMessage(SERVICE_STARTED);
				mLocationServiceHandler.sendMessage(msg);
			}

		}

		// START_STICKY asks the system to recreate the service if its process is killed, possibly
		// with a null intent.
		return START_STICKY;
	}

	/**
	 * 位置情報の取得完了後の処理
	 * 端末から送信する
	 * @param result 0:ただしい値が取れたときのみ
	 * @param location 位置情報
	 */
	@Override
	public void onLocationResult(final int result, final AddressInfo location) {

		// Every path below except a started send ends by posting SERVICE_ENDED, so one location
		// result ends the service unless a send is in flight.
		if(isCurrentLocationOn()) {
			// 現在地設定ON
			if(result == 0 && location != null) {
				DisasterLog.logDebugMessage("[TEST-LOG-060]Location Update：SUCCESS");
				DisasterLog.logDebugWithTag(LOG_TAG, "Latitude=" + location.getLatitude());
				DisasterLog.logDebugWithTag(LOG_TAG, "Longitude=" + location.getLongitude());
				// For example, a saved point 1.2 km away returns true and goes on toward a send,
				// while one 300 m away falls through to SERVICE_ENDED.
				if(isChangedLocationData(location.getLatitude(), location.getLongitude())) {
					DisasterLog.logDebug("Current Location and Saved Location are parted apart a distance.");
					// 設定中のオプションの見直し
					final boolean isChanging = ((SmcPushApplication)getApplication()).isCurrentLocationOffChanging();
					// While the application reports that a switch of current location to off is in
					// progress, the point is not sent and the service ends.
					if(isChanging) {
						DisasterLog.logDebugWithTag(LOG_TAG, "Current Location OFF Changing");
					} else {
						// 端末から送信
						sendCurrentLocation(location.getLatitude(), location.getLongitude());
						// The service stays alive after a send until onSendSettingReceiveResult posts
						// SERVICE_ENDED.
						return;
					}
				}
			} else {
				DisasterLog.logDebugMessage("[TEST-LOG-060]Location Update：FAILURE");
			}
		}

		// 端末からは位置情報を送信しない
		mLocationServiceHandler.sendEmptyMessage(SERVICE_ENDED);
	}

	/**
	 * 現在地送信の結果
	 */
	@Override
	public void onSendSettingReceiveResult(final int resultCode, final Bundle resultData) {
		DisasterLog.logEnter();

		// This runs before SERVICE_ENDED is posted, so the cached point and the registration state
		// are updated before the service stops.
		handleSendCurrentLocationResult(resultCode, resultData);

		mLocationServiceHandler.sendEmptyMessage(SERVICE_ENDED);

        DisasterLog.logExit();
	}

	/**
	 * 現在地送信の結果を反映する
	 * @param resultCode 送信結果
	 * @param resultData 結果データ
	 */
	private void handleSendCurrentLocationResult(final int resultCode, final Bundle resultData) {
		DisasterLog.logEnter();

		// A non-zero code means SendCurrentLocationIntentService got no usable reply; its bundle
		// then holds no result or coordinates, so nothing is recorded.
		if (resultCode != 0) {
			// 失敗時
			DisasterLog.logDebug("SendCurrentLocation Failed, Result=" + resultCode);
			return;
		} else {
			// 送信成功時
			int result = -1;
			if(resultData != null) {
				// KEY_RESULT is the result number from the server's JSON body, and it is compared
				// below against HTTP status values.
				result = resultData.getInt(ApiConstants.KEY_RESULT, -1);
			}
			DisasterLog.logDebug("SendCurrentLocation Response=" + result);
			// On 200, the coordinates echoed back by the sending service, which are the unrounded
			// values it was given, are stored, so the next 1 km check measures from them.
			if(result == HttpURLConnection.HTTP_OK) {
				// 緯度経度の記録
				final double latitude = resultData.getDouble(SendCurrentLocationIntentService.LATITUDE);
				final double longitude = resultData.getDouble(SendCurrentLocationIntentService.LONGITUDE);
				DisasterLog.logDebugWithTag(LOG_TAG, "Save Location Data.");
				mCachedLocation.saveLocation(latitude, longitude);
			} else if(result == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// A 401 result resets the local registration: the registered flag, the saved
				// device id and background location are cleared, and the user is notified. Any
				// other result changes nothing.
				mSharedPrefs.setRegistered(false);
				mSessionManager.clearDeviceId();
				mSessionManager.setBackgroundLocationEnabled(false);

				NotificationHelper.showDeviceLostNotification(getApplicationContext());
			}
		}
	}

	/**
	 * サーバーに位置情報を送信する
	 * @param latitude 緯度
	 * @param longitude 経度
	 */
	private void sendCurrentLocation(final Double latitude, final Double longitude) {
		DisasterLog.logEnter();

		// The send runs in SendCurrentLocationIntentService on its own worker thread, and
		// mResultReceiver carries the outcome back.
		final Intent intent = new Intent(getApplicationContext(), SendCurrentLocationIntentService.class);
		intent.putExtra(SendCurrentLocationIntentService.EXTRA_RECEIVER, mResultReceiver);
		intent.putExtra(SendCurrentLocationIntentService.LATITUDE, latitude);
		intent.putExtra(SendCurrentLocationIntentService.LONGITUDE, longitude);
		// SEND_INFO 1 makes the sending service require the coordinates and post them; any other
		// value sends no coordinates.
		intent.putExtra(SendCurrentLocationIntentService.SEND_INFO, 1);	// 位置情報送信
		startService(intent);

        DisasterLog.logExit();
	}

	/**
	 * 位置情報を取得するメッセージを受け取るハンドラ
	 *
	 */
	private final class ServiceHandler extends Handler {

		public ServiceHandler(final Looper looper) {
			super(looper);
		}


		@Override
		public void handleMessage(final Message msg) {

			// The steps chain from SERVICE_STARTED to REQUEST_LOCATION to the delayed start, while
			// SERVICE_ENDED arrives later from onLocationResult or onSendSettingReceiveResult.
			switch(msg.what) {

			case SERVICE_STARTED :

				// 位置情報を取得

				if(mLocationController == null) {
					DisasterLog.logDebugWithTag(LOG_TAG, "mLocationController is null");
					// Without a controller no result can arrive, so the service stops here instead
					// of waiting.
					stopSelf();
					return;
				}

				// リクエスト中なら止める
				if(mLocationController.isLocationRequesting()) {
					DisasterLog.logDebugWithTag(LOG_TAG,
							"Location Requesting  Call stopLocationUpdates");
					// Stopping first means each push begins a fresh request rather than sharing
					// one that is already running.
					mLocationController.stopLocationUpdates();
				}

				// ランダムの秒数まで待機
				mLocationServiceHandler.sendEmptyMessage(REQUEST_LOCATION);
				break;

			case REQUEST_LOCATION:

				DisasterLog.logDebugWithTag(LOG_TAG, "Random Wait...");

				requestLocationAfterDelay();

				break;

			case SERVICE_ENDED :

				// サービス停止
				DisasterLog.logDebugWithTag(LOG_TAG, "End Get Location.");

				// stopSelf with no start id stops the service even if another start command
				// arrived in the meantime.
				stopSelf();
				break;

			}

		}

	}

	/**
	 * 位置情報取得リクエスト
	 */
	private void requestLocationAfterDelay() {

		// Returns early while mHandler still holds a pending message whose what equals
		// SERVICE_STARTED.
		if(mHandler.hasMessages(SERVICE_STARTED)) {
			DisasterLog.logDebugWithTag(LOG_TAG, "already started LocationRequest");
			return;
		}

		final int waiting = getWaitingTime();	// ランダムな秒数を取得
		DisasterLog.logDebugMessage("[TEST-LOG-060]Random Time：" + waiting + " Sec");
		// The controller is started from this Runnable on mHandler after the delay; for example, a
		// draw of 3 waits 3000 ms, and a draw of 0 runs on the next pass of the main loop.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DisasterLog.logDebugWithTag(LOG_TAG,
						"Call startLocationUpdatesFusedApi");
				mLocationController.startLocationUpdatesFusedApi();
			}
		}, waiting * 1000);

	}
}
